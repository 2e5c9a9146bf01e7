/*
 * Hashes a flag and two objects in order by 31-multiplier chaining, with null counting as zero.
 */
package com.wellefen.vharoth.screens;

import java.util.Objects;

public final class HachagePagePetite {
    public static int combiner(boolean estVrai, Object premier, Object second) {
        return 31 * (31 * Boolean.hashCode(estVrai) + Objects.hashCode(premier)) + Objects.hashCode(second);
    }
}
