/*
 * Folds typeRafraichi and three objects into one hash, multiplying by 31 before each addition; a
 * null object adds 0.
 */
package com.wellefen.vharoth.narrative;

import java.util.Objects;

public final class ObjectifRecordHash {

    public static int combine(int typeRafraichi,
                       Object ennemi,
                       Object lieu,
                       Object chapitre) {
        int h = 31 * typeRafraichi + Objects.hashCode(ennemi);
        h = 31 * h + Objects.hashCode(lieu);
        return 31 * h + Objects.hashCode(chapitre);
    }
}
