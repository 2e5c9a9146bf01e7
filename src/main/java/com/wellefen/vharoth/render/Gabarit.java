package com.wellefen.vharoth.render;

/**
 * Les proportions du jeu : les mesures de référence ramenées à l'échelle de l'écran.
 *
 * <p>La géométrie suit {@link #ECHELLE} ; le texte suit {@link #ECHELLE_TEXTE}, jamais plus
 * petite que celle de la géométrie, et ne descend pas sous {@link #CORPS_MINIMAL}.
 */
public final class Gabarit {

    /** L'échelle de la géométrie. */
    public static final double ECHELLE = 0.5;

    /** L'échelle des corps de texte, au moins celle de la géométrie. */
    static final double ECHELLE_TEXTE = Math.max(ECHELLE, 2.0 / 3.0);

    /** Le plus petit corps de texte permis. */
    static final int CORPS_MINIMAL = 12;

    /** La largeur de référence. */
    static final int LARGEUR_REFERENCE = 960;

    private Gabarit() {
    }

    /** Une mesure de référence ramenée à l'échelle de la géométrie. */
    public static int px(int enPixelsDOrigine) {
        // Rounds half up: px(56) = 28, px(3) = 2 (1.5 goes up).
        return (int) Math.round(enPixelsDOrigine * ECHELLE);
    }

    /** Un corps de texte de référence ramené à l'échelle du texte, jamais sous {@link #CORPS_MINIMAL}. */
    public static int corps(int corpsDOrigine) {
        // The floor of 12 wins for small sizes: corps(16) = max(12, 11) = 12, corps(24) = 16.
        return Math.max(CORPS_MINIMAL, (int) Math.round(corpsDOrigine * ECHELLE_TEXTE));
    }

    /**
     * Une mesure de référence qui suit le texte : elle grandit dans le même rapport que le corps
     * {@code corpsReference} une fois passé par {@link #corps}.
     */
    public static int surTexte(int enPixelsDOrigine, int corpsReference) {
        // The ratio comes from corps, so the floor carries over: surTexte(15, 16) = 15 x 12/16 =
        // 11.25, giving 11. corpsReference must not be zero.
        return (int) Math.round(enPixelsDOrigine * ((double) corps(corpsReference) / corpsReference));
    }
}
