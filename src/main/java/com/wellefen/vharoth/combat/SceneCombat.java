package com.wellefen.vharoth.combat;

import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;

/**
 * Constantes de composition de la scène de combat, exprimées en pixels de
 * référence du gabarit (voir {@link com.wellefen.vharoth.render.Gabarit}).
 * L'ennemi est à gauche, le héros à droite.
 */
public final class SceneCombat {

    /** Position de l'ennemi (pixels de référence). */
    public static final int ENNEMI_X = Gabarit.px(250), ENNEMI_Y = Gabarit.px(268);
    /** Position du héros, à droite (pixels de référence). */
    public static final int JOUEUR_X = Gabarit.px(706), JOUEUR_Y = Gabarit.px(268);
    /** Ligne d'horizon. */
    public static final int HORIZON = Gabarit.px(250);
    /** Ligne où commence le sol du combat. */
    public static final int LIGNE_SOL = Gabarit.px(352);

    /** Le cadre de référence des positions ci-dessus. */
    static final int LARGEUR_REFERENCE = Gabarit.px(960), HAUTEUR_REFERENCE = Gabarit.px(640);

    /**
     * This class only holds constants and is never instantiated.
     */
    private SceneCombat() {
    }

    /** L'abscisse du héros dans le cadre courant : la même part de la largeur. */
    public static int joueurX() {
        // Multiplying before dividing keeps the integer result exact up to a single truncation. In
        // a frame exactly as wide as the reference, the position is unchanged.
        return JOUEUR_X * CadreDeScene.largeur() / LARGEUR_REFERENCE;
    }

    /** L'abscisse de l'ennemi dans le cadre courant : la même part de la largeur. */
    public static int ennemiX() {
        return ENNEMI_X * CadreDeScene.largeur() / LARGEUR_REFERENCE;
    }

    /** La ligne du sol dans le cadre courant : la même part de la hauteur. */
    public static int ligneSol() {
        // The same proportional scaling applies vertically, against the reference height.
        return LIGNE_SOL * CadreDeScene.hauteur() / HAUTEUR_REFERENCE;
    }
}
