/*
 * Turns AWT key events into game commands and tracks two sets: the commands whose key is down, and
 * the commands newly pressed since the last clearing of edges. keyPressed and keyReleased look up
 * every command bound to the event's key code in the static table, then press or release each one.
 * A press records an edge only when the command was not already held, so a key held down and
 * repeating gives a single edge. Readers poll estMaintenue and vientDEtreAppuyee, and an edge
 * stays visible until nettoyerBordures is called.
 */
package com.wellefen.vharoth;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class InputHandler implements KeyListener, Entrees {

    // Touches par défaut de chaque commande ; un même code peut servir plusieurs commandes.
    private static final Map<Commande, int[]> TOUCHES = new EnumMap<>(Commande.class);
    static {
        TOUCHES.put(Commande.HAUT,      new int[]{KeyEvent.VK_W, KeyEvent.VK_Z, KeyEvent.VK_UP});
        TOUCHES.put(Commande.BAS,       new int[]{KeyEvent.VK_S, KeyEvent.VK_DOWN});
        TOUCHES.put(Commande.GAUCHE,    new int[]{KeyEvent.VK_A, KeyEvent.VK_Q, KeyEvent.VK_LEFT});
        TOUCHES.put(Commande.DROITE,    new int[]{KeyEvent.VK_D, KeyEvent.VK_RIGHT});
        TOUCHES.put(Commande.VALIDER,   new int[]{KeyEvent.VK_ENTER, KeyEvent.VK_E});
        TOUCHES.put(Commande.ANNULER,   new int[]{KeyEvent.VK_ESCAPE});
        // ESCAPE is also bound to ANNULER, so commandesDe returns both commands for it and one
        // Escape press sets both at once.
        TOUCHES.put(Commande.PAUSE,     new int[]{KeyEvent.VK_ESCAPE});
        TOUCHES.put(Commande.SECONDAIRE, new int[]{KeyEvent.VK_F});
        // VALIDER lists ENTER first and INTERAGIR lists E first; toucheDe reports the first code
        // of each array, so the order inside an array matters.
        TOUCHES.put(Commande.INTERAGIR, new int[]{KeyEvent.VK_E, KeyEvent.VK_ENTER});
        TOUCHES.put(Commande.JOURNAL,   new int[]{KeyEvent.VK_J});
        // S is also bound to BAS, so pressing S raises both BAS and SAUVEGARDER.
        TOUCHES.put(Commande.SAUVEGARDER, new int[]{KeyEvent.VK_S});
        TOUCHES.put(Commande.REPRENDRE,   new int[]{KeyEvent.VK_R});
        TOUCHES.put(Commande.SOURDINE,    new int[]{KeyEvent.VK_M});
        // Outils de vérification, sur les touches de fonction.
        TOUCHES.put(Commande.DEV_BASCULER,            new int[]{KeyEvent.VK_F1});
        TOUCHES.put(Commande.DEV_VILLAGE,             new int[]{KeyEvent.VK_F2});
        TOUCHES.put(Commande.DEV_ANTRE,               new int[]{KeyEvent.VK_F3});
        TOUCHES.put(Commande.DEV_ESCALIER,            new int[]{KeyEvent.VK_F4});
        TOUCHES.put(Commande.DEV_TRAVERSER_LES_MURS,  new int[]{KeyEvent.VK_F5});
        TOUCHES.put(Commande.DEV_INVINCIBLE,          new int[]{KeyEvent.VK_F6});
        TOUCHES.put(Commande.DEV_RENCONTRES,          new int[]{KeyEvent.VK_F7});
        TOUCHES.put(Commande.DEV_NIVEAU,              new int[]{KeyEvent.VK_F8});
        TOUCHES.put(Commande.DEV_OR,                  new int[]{KeyEvent.VK_F9});
        TOUCHES.put(Commande.DEV_STATURE,             new int[]{KeyEvent.VK_F10});
        TOUCHES.put(Commande.DEV_ZOOM,                new int[]{KeyEvent.VK_F11});
    }

    /**
     * Commands whose key is currently down; filled by enfoncer and emptied by relacher.
     */
    private final EnumSet<Commande> maintenues = EnumSet.noneOf(Commande.class);
    /**
     * Commands pressed since the last nettoyerBordures; release does not remove them, so a press
     * and release between two clears still reads as one press.
     */
    private final EnumSet<Commande> fronts = EnumSet.noneOf(Commande.class);

    @Override public boolean estMaintenue(Commande c) { return maintenues.contains(c); }

    @Override public boolean vientDEtreAppuyee(Commande c) { return fronts.contains(c); }

    /**
     * Clears only the edges; held commands stay in maintenues.
     */
    @Override public void nettoyerBordures() { fronts.clear(); }

    /** Enfonce une commande ; le front n'est noté qu'au premier appui. */
    void enfoncer(Commande c) { if (maintenues.add(c)) fronts.add(c); }
    void relacher(Commande c) { maintenues.remove(c); }

    /**
     * Ignored, because commands follow key codes from press and release events only.
     */
    @Override public void keyTyped(KeyEvent e) { }

    @Override
    public void keyPressed(KeyEvent e) {
        for (Commande c : commandesDe(e.getKeyCode())) enfoncer(c);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        for (Commande c : commandesDe(e.getKeyCode())) relacher(c);
    }

    /** Toutes les commandes liées à un code de touche : un même code peut en porter
     *  plusieurs, qui sont alors enfoncées ensemble. */
    static List<Commande> commandesDe(int codeTouche) {
        // An initial capacity of 2 matches the most commands any one code carries in the table,
        // such as ESCAPE, E, ENTER or S.
        List<Commande> trouvees = new ArrayList<>(2);
        // EnumMap iterates in Commande declaration order, so the result follows that order, not
        // the order of the puts.
        for (Map.Entry<Commande, int[]> e : TOUCHES.entrySet())
            for (int code : e.getValue()) {
                // The break stops at the first match inside one command's array, so each command
                // is added at most once.
                if (code == codeTouche) { trouvees.add(e.getKey()); break; }
            }
        return trouvees;
    }

    /** Première touche d'une commande, ou -1 si elle n'en a pas. */
    static int toucheDe(Commande c) {
        int[] codes = TOUCHES.get(c);
        // Returns -1 for an unbound command or an empty array; for example, toucheDe(HAUT) gives
        // VK_W.
        return codes == null || codes.length == 0 ? -1 : codes[0];
    }
}
