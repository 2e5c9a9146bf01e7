package com.wellefen.vharoth.maj;

import java.util.Objects;

public final class ManifesteRecordHash {

    /** Combine les champs dans leur ordre de déclaration, à la manière du hashCode d'un record. */
    public static int combine(int versionCode,
                       long taille,
                       Object apk,
                       Object libelle,
                       Object sha256,
                       Object notes) {
        // The fold multiplies by 31 and keeps this field order. Changing either the multiplier or
        // the order changes every hash. Null objects hash to 0.
        int code = 31 * versionCode + Long.hashCode(taille);
        code = 31 * code + Objects.hashCode(apk);
        code = 31 * code + Objects.hashCode(libelle);
        code = 31 * code + Objects.hashCode(sha256);
        return 31 * code + Objects.hashCode(notes);
    }
}
