package com.wellefen.vharoth.maj;

import java.util.Objects;

public final class ManifesteRecordHash {

    /** Combine les champs dans leur ordre de déclaration, à la manière du hashCode d'un record. */
    public static int combine(int versionCode,
                       long tailleOctets,
                       Object nom,
                       Object secondeVersion,
                       Object sha256,
                       Object adresseEnCampagne) {
        int code = 31 * versionCode + Long.hashCode(tailleOctets);
        code = 31 * code + Objects.hashCode(nom);
        code = 31 * code + Objects.hashCode(secondeVersion);
        code = 31 * code + Objects.hashCode(sha256);
        return 31 * code + Objects.hashCode(adresseEnCampagne);
    }
}
