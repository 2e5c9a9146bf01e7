/*
 * Folds three ints and three objects into one hash, multiplying by 31 between fields; ints add
 * directly, and null objects add 0.
 */
package com.wellefen.vharoth.narrative;

import java.util.Objects;

public final class PrixRecordHash {

    public static int combine(int or, int xp, int lingots,
                       Object objet, Object qualite, Object nombre) {
        int h = 31 * or + xp;
        h = 31 * h + lingots;
        h = 31 * h + Objects.hashCode(objet);
        h = 31 * h + Objects.hashCode(qualite);
        return 31 * h + Objects.hashCode(nombre);
    }
}
