package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.wellefen.vharoth.input.Commande;
import com.wellefen.vharoth.input.Entrees;
import com.wellefen.vharoth.input.Tactile;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Le clavier et le pointeur libGDX branchés sur le moteur.
 *
 * <h2>Pourquoi callbacks ET état</h2>
 * Les callbacks ne perdent rien : une touche pressée-relâchée entre deux trames reste
 * visible comme front jusqu'au prochain {@link #nettoyerBordures()}.
 *
 * <h2>Le pointeur</h2>
 * Convertir un pixel de fenêtre en coordonnées de scène passe par {@link VersScene} ; le
 * résultat est confié au {@link Tactile}.
 */
public final class EntreesGdx implements InputProcessor, Entrees {

    /** Touche -> commandes. */
    private static final Map<Integer, Commande[]> TOUCHES = new HashMap<>();
    static {
        // These arrays are shared by several keys; commandesDe returns copies so callers cannot
        // alter the table.
        Commande[] haut = { Commande.HAUT };
        Commande[] gauche = { Commande.GAUCHE };
        Commande[] droite = { Commande.DROITE };

        // ZQSD, WASD et les flèches
        for (int code : new int[] { Input.Keys.Z, Input.Keys.W, Input.Keys.UP }) TOUCHES.put(code, haut);
        // S carries two commands; one press sets both of them held and both as edges.
        TOUCHES.put(Input.Keys.S, new Commande[] { Commande.BAS, Commande.SAUVEGARDER });
        TOUCHES.put(Input.Keys.DOWN, new Commande[] { Commande.BAS });
        for (int code : new int[] { Input.Keys.Q, Input.Keys.A, Input.Keys.LEFT }) TOUCHES.put(code, gauche);
        for (int code : new int[] { Input.Keys.D, Input.Keys.RIGHT }) TOUCHES.put(code, droite);

        // ENTER and E carry the same two commands in a different order; the order only changes
        // iteration, not the resulting sets.
        TOUCHES.put(Input.Keys.ENTER, new Commande[] { Commande.VALIDER, Commande.INTERAGIR });

        TOUCHES.put(Input.Keys.ESCAPE, new Commande[] { Commande.ANNULER, Commande.PAUSE });
        TOUCHES.put(Input.Keys.MENU, new Commande[] { Commande.PAUSE });

        TOUCHES.put(Input.Keys.BACK, new Commande[] { Commande.ANNULER });
        TOUCHES.put(Input.Keys.E, new Commande[] { Commande.INTERAGIR, Commande.VALIDER });

        TOUCHES.put(Input.Keys.J, new Commande[] { Commande.JOURNAL });
        TOUCHES.put(Input.Keys.F, new Commande[] { Commande.SECONDAIRE });

        TOUCHES.put(Input.Keys.R, new Commande[] { Commande.REPRENDRE });
        TOUCHES.put(Input.Keys.M, new Commande[] { Commande.SOURDINE });
    }

    /** Les commandes portées par une touche. Tableau vide pour une touche qui ne sert à rien. */
    public static Commande[] commandesDe(int code) {
        Commande[] commandes = TOUCHES.get(code);
        // A new empty array for unmapped keys, and a clone otherwise, so the shared table is never
        // exposed.
        return commandes == null ? new Commande[0] : commandes.clone();
    }

    public interface VersScene {
        int x(int xFenetre);
        int y(int yFenetre);
    }

    private final Tactile tactile;
    private final VersScene conversion;

    /**
     * Held commands follow keyDown and keyUp. Edges are only added here and are cleared only by
     * nettoyerBordures. So a key pressed and released between two frames still shows as an edge.
     */
    private final EnumSet<Commande> maintenues = EnumSet.noneOf(Commande.class);
    private final EnumSet<Commande> fronts = EnumSet.noneOf(Commande.class);

    public EntreesGdx(Tactile tactile, VersScene conversion) {
        this.tactile = tactile;
        this.conversion = conversion;
    }

    @Override
    public boolean keyDown(int keycode) {
        Commande[] commandes = TOUCHES.get(keycode);
        // Returning false for an unmapped key leaves the event to any other InputProcessor.
        if (commandes == null) return false;
        // Only a mapped key clears touch state; unmapped keys leave the touch input alone.
        tactile.oublier();             // le clavier reprend la main sur le tactile
        for (Commande commande : commandes) {
            maintenues.add(commande);
            fronts.add(commande);
        }
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        Commande[] commandes = TOUCHES.get(keycode);
        if (commandes == null) return false;
        for (Commande commande : commandes) maintenues.remove(commande);
        return true;
    }

    // Souris et doigts par le même chemin : screenX/screenY suivent le pointeur ou le doigt
    // numéro `pointer`, et c'est ce numéro qu'on transmet pour distinguer les doigts.
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        tactile.poser(pointer, conversion.x(screenX), conversion.y(screenY));
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        tactile.glisser(pointer, conversion.x(screenX), conversion.y(screenY));
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        tactile.lever(pointer);
        return true;
    }

    // Contact annulé par le système : on lève le doigt, comme un touchUp.
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        tactile.lever(pointer);
        return true;
    }

    /**
     * Typed characters, mouse moves and scrolling are reported as not handled.
     */
    @Override public boolean keyTyped(char character) { return false; }
    @Override public boolean mouseMoved(int screenX, int screenY) { return false; }
    @Override public boolean scrolled(float amountX, float amountY) { return false; }

    @Override public boolean estMaintenue(Commande commande) { return maintenues.contains(commande); }
    @Override public boolean vientDEtreAppuyee(Commande commande) { return fronts.contains(commande); }

    @Override public void nettoyerBordures() { fronts.clear(); }
}
