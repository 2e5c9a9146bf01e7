/*
 * Folds an object's hash into a running hash; null contributes zero.
 */
package com.wellefen.vharoth.screens;

import java.util.Objects;

public final class HachageMinicarteCle {
    public static int combiner(int hache, Object objet) {
        return 31 * hache + Objects.hashCode(objet);
    }
}
