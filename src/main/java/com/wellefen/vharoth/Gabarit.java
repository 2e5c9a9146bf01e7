package com.wellefen.vharoth;

/**
 * Les échelles statiques du jeu : la résolution 960×640 sert de référence
 * logique, réduite à l'affichage par un facteur fixe. Les polices se
 * réduisent moins que les blocs géométriques, avec un plancher de
 * lisibilité.
 */
public final class Gabarit {
    private Gabarit() {}

    // Largeur de la résolution logique de référence.
    static final int LARGEUR_REFERENCE = 960;
    // Le facteur appliqué aux dimensions de forme.
    static final double ECHELLE = 0.5;
    static final int CORPS_MINIMAL = 12;
    // Les polices se réduisent moins que les blocs géométriques.
    static final double ECHELLE_TEXTE = Math.max(ECHELLE, 2.0 / 3.0);

    /** Une dimension (boîte, icône, marge) à l'échelle d'affichage. */
    public static int px(int reference) {
        // Math.round rounds halves up: px(260) = 130, and px(3) = round(1.5) = 2.
        return (int) Math.round(reference * ECHELLE);
    }

    /**
     * Un corps de texte (points) à l'échelle, avec un plancher de lisibilité
     * — jamais sous ce plancher.
     */
    public static int corps(int reference) {
        // Text scales by 2/3 here. corps(24) = 16, while corps(14) would give 9 and is raised to
        // 12.
        return Math.max(CORPS_MINIMAL, (int) Math.round(reference * ECHELLE_TEXTE));
    }

    /**
     * Une dimension liée au texte, mise à l'échelle dans le même rapport
     * que le corps de référence.
     */
    static int surTexte(int reference, int corpsReference) {
        // Sizes follow the actual font. surTexte(30, 24) = 30 * 16/24 = 20, and surTexte(30, 14) =
        // round(30 * 12/14) = 26. corpsReference must not be zero.
        return (int) Math.round(reference
            * ((double) corps(corpsReference) / corpsReference));
    }
}
