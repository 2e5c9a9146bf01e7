/*
 * Hashes a flag and four ints in order by 31-multiplier chaining; overflow wraps silently.
 */
package com.wellefen.vharoth.screens;

public final class HachageSurplomb {
    public static int combiner(boolean drapeau, int hache, int premier, int deuxieme, int troisieme) {
        return 31 * (31 * (31 * (31 * Boolean.hashCode(drapeau) + hache) + premier) + deuxieme) + troisieme;
    }
}
