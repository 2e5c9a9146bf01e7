package com.wellefen.vharoth.input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Lit le clavier et le traduit en {@link Commande}. Le mapping est une table donnee, consultable sans
 * fenetre. Un front n'est produit qu'au premier enfoncement d'une commande qui n'etait pas maintenue.
 */
public class InputHandler implements KeyListener, Entrees {

    /** La table des touches. Une commande peut en avoir plusieurs, et une touche servir plusieurs commandes. */
    private static final Map<Commande, int[]> TOUCHES = new EnumMap<>(Commande.class);

    static {
        // Z and Q sit where W and A are on an AZERTY keyboard, so both layouts move the same way.
        TOUCHES.put(Commande.HAUT,       new int[]{KeyEvent.VK_W, KeyEvent.VK_Z, KeyEvent.VK_UP});
        TOUCHES.put(Commande.BAS,        new int[]{KeyEvent.VK_S, KeyEvent.VK_DOWN});
        TOUCHES.put(Commande.GAUCHE,     new int[]{KeyEvent.VK_A, KeyEvent.VK_Q, KeyEvent.VK_LEFT});
        TOUCHES.put(Commande.DROITE,     new int[]{KeyEvent.VK_D, KeyEvent.VK_RIGHT});
        // ENTER and E also map to INTERAGIR, so one press raises fronts for both twins.
        TOUCHES.put(Commande.VALIDER,    new int[]{KeyEvent.VK_ENTER, KeyEvent.VK_E});
        TOUCHES.put(Commande.ANNULER,    new int[]{KeyEvent.VK_ESCAPE});
        // ESCAPE is shared with ANNULER; one press raises both.
        TOUCHES.put(Commande.PAUSE,      new int[]{KeyEvent.VK_ESCAPE});
        TOUCHES.put(Commande.SECONDAIRE, new int[]{KeyEvent.VK_F});
        TOUCHES.put(Commande.INTERAGIR,  new int[]{KeyEvent.VK_E, KeyEvent.VK_ENTER});
        TOUCHES.put(Commande.JOURNAL,    new int[]{KeyEvent.VK_J});
        // S is shared with BAS, so saving also sends a downward front.
        TOUCHES.put(Commande.SAUVEGARDER, new int[]{KeyEvent.VK_S});
        TOUCHES.put(Commande.REPRENDRE,  new int[]{KeyEvent.VK_R});
        TOUCHES.put(Commande.SOURDINE,   new int[]{KeyEvent.VK_M});
        // Les raccourcis des outils de developpement, sur les touches de fonction.
        TOUCHES.put(Commande.DEV_BASCULER, new int[]{KeyEvent.VK_F1});
        TOUCHES.put(Commande.DEV_VILLAGE,  new int[]{KeyEvent.VK_F2});
        TOUCHES.put(Commande.DEV_ANTRE,    new int[]{KeyEvent.VK_F3});
        TOUCHES.put(Commande.DEV_ESCALIER, new int[]{KeyEvent.VK_F4});
        TOUCHES.put(Commande.DEV_TRAVERSER_LES_MURS, new int[]{KeyEvent.VK_F5});
        TOUCHES.put(Commande.DEV_INVINCIBLE,         new int[]{KeyEvent.VK_F6});
        TOUCHES.put(Commande.DEV_RENCONTRES,         new int[]{KeyEvent.VK_F7});
        TOUCHES.put(Commande.DEV_NIVEAU,             new int[]{KeyEvent.VK_F8});
        TOUCHES.put(Commande.DEV_OR,                 new int[]{KeyEvent.VK_F9});
        TOUCHES.put(Commande.DEV_STATURE,            new int[]{KeyEvent.VK_F10});
        TOUCHES.put(Commande.DEV_ZOOM,               new int[]{KeyEvent.VK_F11});
    }

    private final EnumSet<Commande> maintenues = EnumSet.noneOf(Commande.class);
    private final EnumSet<Commande> fronts = EnumSet.noneOf(Commande.class);

    // --- Entrees ---

    @Override
    public boolean estMaintenue(Commande commande) {
        return maintenues.contains(commande);
    }

    @Override
    public boolean vientDEtreAppuyee(Commande commande) {
        return fronts.contains(commande);
    }

    @Override
    public void nettoyerBordures() {
        fronts.clear();
    }

    // --- Points d'entree directs ---

    /** Enfonce une commande sans passer par une touche ; front seulement au premier enfoncement. */
    public void enfoncer(Commande commande) {
        // add returns false if the command is already held, so key repeat while held gives no new
        // front.
        if (maintenues.add(commande)) {
            fronts.add(commande);
        }
    }

    public void relacher(Commande commande) {
        // Fronts are left alone, so a press and release within one frame still reads as pressed
        // until nettoyerBordures.
        maintenues.remove(commande);
    }

    // --- KeyListener (seule frontiere avec Swing) ---

    @Override
    public void keyPressed(KeyEvent e) {
        for (Commande c : commandesDe(e.getKeyCode())) {
            enfoncer(c);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        for (Commande c : commandesDe(e.getKeyCode())) {
            relacher(c);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // Rien : seuls l'enfoncement et le relachement des touches comptent.
    }

    // --- Mapping, vue depuis les deux cotes ---

    /** Les commandes qu'une touche declenche (plusieurs possibles). */
    static List<Commande> commandesDe(int codeTouche) {
        List<Commande> trouvees = new ArrayList<>(2);
        // EnumMap iterates in enum order, so the result follows declaration order.
        for (Map.Entry<Commande, int[]> e : TOUCHES.entrySet()) {
            for (int code : e.getValue()) {
                if (code == codeTouche) {
                    trouvees.add(e.getKey());
                    // Stop at the first match, so a command is listed once even if a key appears
                    // twice in its array.
                    break;
                }
            }
        }
        return trouvees;
    }

    /** La touche qui declenche une commande (la premiere connue), ou -1. */
    static int toucheDe(Commande commande) {
        int[] codes = TOUCHES.get(commande);
        if (codes == null || codes.length == 0) {
            return -1;
        }
        // The first code in the array, for example VK_W for HAUT.
        return codes[0];
    }
}
