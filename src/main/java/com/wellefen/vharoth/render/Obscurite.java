package com.wellefen.vharoth.render;

/**
 * L'obscurité tramée : une part d'ombre entre 0 et 1 se rend par une trame ordonnée 4 × 4,
 * chaque pixel du monde ne s'allumant qu'au-dessus de son seuil.
 */
final class Obscurite {

    /** Seuils de la trame ordonnée (Bayer), de 0 à 15, indexés {@code [y & 3][x & 3]}. */
    static final int[][] BAYER = {
            {0, 8, 2, 10},
            {12, 4, 14, 6},
            {3, 11, 1, 9},
            {15, 7, 13, 5},
    };

    private Obscurite() {
    }
}
