package com.wellefen.vharoth.characters;

import java.util.Arrays;

/** Hachage à la manière d'un record, à partir des valeurs et du type. */
public final class EnregistrementHachage {

    private EnregistrementHachage() {}

    public static int hachage(Class<?> type, Object[] donnees) {
        // Mixing in the type makes equal values of different types hash differently.
        int hash = Arrays.hashCode(donnees);
        hash = hash * 31 + type.hashCode();
        return hash;
    }
}
