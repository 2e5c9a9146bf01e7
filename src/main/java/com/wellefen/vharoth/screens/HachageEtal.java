/*
 * Folds one int into a running hash: multiply by 31, then add.
 */
package com.wellefen.vharoth.screens;

public final class HachageEtal {
    public static int combiner(int hache, int valeur) {
        return 31 * hache + valeur;
    }
}
