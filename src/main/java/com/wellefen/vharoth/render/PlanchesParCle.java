/*
 * Maps long keys to Planche values in an open-addressing table with linear probing, where LIBRE
 * marks an empty slot and so cannot be used as a key. The table size starts at 32 and only
 * doubles, so masking with length minus one always yields a valid slot. put grows the table before
 * it becomes half full. Entries are never removed one by one; vider empties the whole table at
 * once.
 */
package com.wellefen.vharoth.render;

import java.util.Arrays;
import java.util.function.Consumer;

public final class PlanchesParCle {

    private static final long LIBRE = Long.MIN_VALUE;
    private int taille;
    private long[] cles = new long[32];
    private Planche[] planches = new Planche[32];

    public PlanchesParCle() {
        Arrays.fill(cles, LIBRE);
    }

    public Planche get(final long cle) {
        for (int i = case_(cle); cles[i] != LIBRE; i = i + 1 & (cles.length - 1)) {
            if (cles[i] == cle) return planches[i];
        }
        return null;
    }

    public void put(final long cle, final Planche planche) {
        if (cle == LIBRE) throw new IllegalArgumentException("cle reservee");
        // Growth keeps at most half the slots in use, so every probe loop in get and put reaches a
        // LIBRE slot and ends. For example, with 32 slots, adding a 17th key gives 17*2=34>32,
        // which doubles the table first.
        if ((taille + 1) * 2 > cles.length) agrandir();
        int i = case_(cle);
        while (cles[i] != LIBRE && cles[i] != cle) i = i + 1 & (cles.length - 1);
        if (cles[i] == LIBRE) taille++;
        cles[i] = cle;
        planches[i] = planche;
    }

    public int taille() {
        return taille;
    }

    public void chacune(final Consumer<Planche> action) {
        for (int i = 0; i < cles.length; i++)
            if (cles[i] != LIBRE) action.accept(planches[i]);
    }

    public void vider() {
        Arrays.fill(cles, LIBRE);
        Arrays.fill(planches, null);
        taille = 0;
    }

    // Hachage multiplicatif (nombre d'or), sondage lineaire ensuite.
    private int case_(final long cle) {
        // The key is multiplied by the constant and the bits from 32 upward are masked down to a
        // slot index.
        return (int) (cle * 0x9E3779B97F4A7C15L >>> 32) & (cles.length - 1);
    }

    private void agrandir() {
        final long[] anciennesCles = cles;
        final Planche[] anciennesPlanches = planches;
        cles = new long[anciennesCles.length * 2];
        planches = new Planche[cles.length];
        Arrays.fill(cles, LIBRE);
        // taille is reset here because put counts each reinserted key again as it meets a LIBRE
        // slot.
        taille = 0;
        for (int i = 0; i < anciennesCles.length; i++)
            if (anciennesCles[i] != LIBRE) put(anciennesCles[i], anciennesPlanches[i]);
    }
}
