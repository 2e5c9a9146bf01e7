/*
 * Per-frame profiler held in static state, off until actif(true) is called. Code brackets a
 * section with ouvrir and fermer, which add elapsed nanoseconds per Poste into EN_COURS, and sets
 * per-frame counters with compter, ajouter and remettreAZero. finDImage must run once per frame:
 * it moves the totals into a ring of FENETRE slots, together with the frame's work time,
 * wall-clock period and heap growth. lignes reads that window and formats averages, worst cases
 * and counters into text lines.
 */
package com.wellefen.vharoth.render;

import java.util.Arrays;

public final class Profil {

    /**
     * Number of frames kept in the ring; statistics cover at most this many recent frames.
     */
    static final int FENETRE = 60;

    /**
     * While false, ouvrir returns 0 and fermer ignores 0, so timing calls cost only a branch.
     */
    private static boolean actif;

    private static int image;
    private static long instantPrecedent;
    private static long occupeePrecedente;
    private static int remplies;

    private static final int POSTES = Poste.values().length;
    private static final int COMPTEURS = Compteur.values().length;

    /**
     * Nanoseconds per Poste per ring slot, written only by finDImage.
     */
    private static final long[][] DUREES = new long[POSTES][FENETRE];
    private static final long[] ALLOCATIONS = new long[FENETRE];
    private static final int[] RAMASSES = new int[FENETRE];
    /**
     * Per slot: IMAGE time minus EFFACE time, clamped at zero.
     */
    private static final long[] TRAVAIL = new long[FENETRE];
    /**
     * Nanoseconds between consecutive finDImage calls; the first frame after activation stores 0.
     */
    private static final long[] PERIODES = new long[FENETRE];

    /**
     * Accumulates the current frame, so several ouvrir/fermer pairs on one Poste add up.
     */
    private static final long[] EN_COURS = new long[POSTES];
    /**
     * Last value of each counter, not averaged over the window.
     */
    private static final int[] DERNIERS = new int[COMPTEURS];
    /**
     * Milliseconds per frame at the current refresh rate, 16.67 at 60 Hz.
     */
    private static double budget = 1000.0 / 60.0;
    private static int hertz = 60;

    private Profil() {}

    /**
     * Only a change of state clears the window. image and remplies are reset together, which keeps
     * the filled slots at indices 0 to remplies-1 until the ring wraps.
     */
    public static void actif(final boolean oui) {
        if (actif == oui) return;
        actif = oui;
        image = 0;
        remplies = 0;
        for (final long[] poste : DUREES) Arrays.fill(poste, 0);
        Arrays.fill(DERNIERS, 0);
        Arrays.fill(ALLOCATIONS, 0);
        Arrays.fill(RAMASSES, 0);
        Arrays.fill(TRAVAIL, 0);
        Arrays.fill(PERIODES, 0);
        occupeePrecedente = 0;
        instantPrecedent = 0;
    }

    public static boolean actif() {
        return actif;
    }

    /**
     * Ignores zero, negative and unchanged rates; for example, 144 Hz gives a budget of about 6.94
     * ms.
     */
    public static void rafraichissement(final int hz) {
        if (hz > 0 && hz != hertz) {
            hertz = hz;
            budget = 1000.0 / hz;
        }
    }

    public static long ouvrir() {
        return actif ? System.nanoTime() : 0;
    }

    /**
     * An ouverture of 0 comes from an inactive ouvrir, so the pair records nothing.
     */
    public static void fermer(final Poste poste, final long ouverture) {
        if (ouverture != 0) EN_COURS[poste.ordinal()] += System.nanoTime() - ouverture;
    }

    public static void compter(final Compteur quoi, final int combien) {
        if (actif) DERNIERS[quoi.ordinal()] = combien;
    }

    public static void ajouter(final Compteur quoi, final int combien) {
        if (actif) DERNIERS[quoi.ordinal()] += combien;
    }

    public static void remettreAZero(final Compteur quoi) {
        if (actif) DERNIERS[quoi.ordinal()] = 0;
    }

    public static void finDImage() {
        if (!actif) return;
        // Moves the frame's accumulators into the current slot and clears them for the next frame.
        for (int p = 0; p < POSTES; p++) {
            DUREES[p][image] = EN_COURS[p];
            EN_COURS[p] = 0;
        }
        TRAVAIL[image] = Math.max(0,
                DUREES[Poste.IMAGE.ordinal()][image]
                - DUREES[Poste.EFFACE.ordinal()][image]);
        final long maintenant = System.nanoTime();
        // With no earlier instant, the period is 0; moyenneDe skips it because it ignores
        // non-positive entries.
        PERIODES[image] = instantPrecedent == 0
                ? 0 : maintenant - instantPrecedent;
        instantPrecedent = maintenant;
        final Runtime r = Runtime.getRuntime();
        final long occupee = r.totalMemory() - r.freeMemory();
        // The first frame only records a baseline. After that, a shrinking heap marks this frame
        // as having one collection and records zero allocation, while growth is recorded as
        // allocation.
        if (occupeePrecedente != 0) {
            final long delta = occupee - occupeePrecedente;
            ALLOCATIONS[image] = Math.max(0, delta);
            RAMASSES[image] = delta < 0 ? 1 : 0;
        }
        occupeePrecedente = occupee;
        // Advancing past slot 59 wraps to 0 and overwrites the oldest frame; remplies stops at
        // FENETRE.
        image = (image + 1) % FENETRE;
        remplies = Math.min(FENETRE, remplies + 1);
    }

    /**
     * Mean over the filled slots, in milliseconds; for example, slots of 2, 4 and 6 ms give 4.0.
     */
    public static double moyenne(final Poste poste) {
        if (remplies == 0) return 0;
        long somme = 0;
        for (int i = 0; i < remplies; i++) somme += DUREES[poste.ordinal()][i];
        return (double) somme / remplies / 1_000_000.0;
    }

    public static double pire(final Poste poste) {
        long max = 0;
        for (int i = 0; i < remplies; i++) {
            max = Math.max(max, DUREES[poste.ordinal()][i]);
        }
        return max / 1_000_000.0;
    }

    public static int dernier(final Compteur quoi) {
        return DERNIERS[quoi.ordinal()];
    }

    public static long memoireMo() {
        final Runtime r = Runtime.getRuntime();
        return (r.totalMemory() - r.freeMemory()) / (1024 * 1024);
    }

    /**
     * Unlike moyenne, this divides only by the number of positive entries, so frames that recorded
     * 0 do not lower the mean. The long division truncates to whole nanoseconds before scaling to
     * milliseconds.
     */
    private static double moyenneDe(final long[] serie) {
        if (remplies == 0) return 0;
        long somme = 0;
        int n = 0;
        for (int i = 0; i < remplies; i++)
            if (serie[i] > 0) {
                somme += serie[i];
                n++;
            }
        return n == 0 ? 0 : somme / n / 1_000_000.0;
    }

    private static double pireDe(final long[] serie) {
        long pire = 0;
        for (int i = 0; i < remplies; i++) pire = Math.max(pire, serie[i]);
        return pire / 1_000_000.0;
    }

    /**
     * Returns 0 when fewer than two slots are filled; on ties the earliest slot wins.
     */
    private static int indexDuPireTravail() {
        int pire = 0;
        for (int i = 1; i < remplies; i++) {
            if (TRAVAIL[i] > TRAVAIL[pire]) pire = i;
        }
        return pire;
    }

    private static double surCetteImage(final Poste poste, final int i) {
        return remplies == 0 ? 0 : DUREES[poste.ordinal()][i] / 1_000_000.0;
    }

    /**
     * Counts window frames whose work time, in milliseconds, exceeds budget.
     */
    private static int depassements() {
        int n = 0;
        for (int i = 0; i < remplies; i++)
            if (TRAVAIL[i] / 1_000_000.0 > budget) n++;
        return n;
    }

    /**
     * Mean allocated bytes per frame, converted to KiB with integer division.
     */
    private static long allocationKo() {
        if (remplies == 0) return 0;
        long somme = 0;
        for (int i = 0; i < remplies; i++) somme += ALLOCATIONS[i];
        return somme / remplies / 1024;
    }

    /**
     * Number of window frames on which the heap shrank.
     */
    private static int ramasses() {
        int n = 0;
        for (int i = 0; i < remplies; i++) n += RAMASSES[i];
        return n;
    }

    /**
     * Returns an empty array when inactive. Derived figures subtract nested sections and clamp at
     * zero: decor is MONDE minus VOILE, dansLaScene is SCENE minus decor, VOILE and HUD, and reste
     * is IMAGE minus the other top-level sections.
     */
    public static String[] lignes() {
        if (!actif) return new String[0];
        final double image = moyenne(Poste.IMAGE);
        final double voile = moyenne(Poste.VOILE);
        // For example, MONDE 5.0 ms and VOILE 1.5 ms give decor 3.5 ms; if VOILE exceeds MONDE,
        // the result is 0.
        final double decor = Math.max(0, moyenne(Poste.MONDE) - voile);
        final double hud = moyenne(Poste.HUD);
        final double simu = moyenne(Poste.SIMULATION);
        final double scene = moyenne(Poste.SCENE);
        final double dansLaScene =
                Math.max(0, scene - decor - voile - hud);
        final double reste =
                Math.max(0, image - scene - simu
                        - moyenne(Poste.GEOMETRIE)
                        - moyenne(Poste.ENVOI)
                        - moyenne(Poste.COMMANDES)
                        - moyenne(Poste.EFFACE));
        final double periode = moyenneDe(PERIODES);
        final int pireImage = indexDuPireTravail();
        return new String[] {
                String.format("travail %4.1f ms  pire %4.1f  depasse %d sur %d",
                        moyenneDe(TRAVAIL), pireDe(TRAVAIL),
                        depassements(), Math.max(1, remplies)),
                String.format("reel %3.0f img/s  periode %4.1f  pire %4.1f  budget %.1f",
                        periode > 0 ? 1000.0 / periode : 0,
                        periode, pireDe(PERIODES), budget),
                String.format("image %4.1f  pire %4.1f  attente %4.1f  %d Hz  %d Mo",
                        image, pire(Poste.IMAGE), moyenne(Poste.EFFACE),
                        hertz, memoireMo()),
                String.format("decor %.1f  voile %.1f  hud %.1f  simu %.1f  musique %.1f",
                        decor, voile, hud, simu, moyenne(Poste.MUSIQUE)),
                String.format("terrain %.1f  acteurs %.1f  particules %.1f  minicarte %.1f  jauges %.1f  monde+ %.1f",
                        moyenne(Poste.TERRAIN), moyenne(Poste.ACTEURS),
                        moyenne(Poste.PARTICULES), moyenne(Poste.MINICARTE),
                        moyenne(Poste.JAUGES),
                        Math.max(0, moyenne(Poste.MONDE) - voile
                                - moyenne(Poste.TERRAIN)
                                - moyenne(Poste.ACTEURS)
                                - moyenne(Poste.PARTICULES))),
                String.format("scene %.1f (dont %.1f ailleurs)  envoi %.1f  lots %d (monde %d, hud %d)",
                        scene, dansLaScene, moyenne(Poste.ENVOI),
                        dernier(Compteur.LOTS_ENVOYES),
                        dernier(Compteur.LOTS_APRES_LE_MONDE),
                        Math.max(0, dernier(Compteur.LOTS_ENVOYES)
                                - dernier(Compteur.LOTS_APRES_LE_MONDE))),
                String.format("envois : terrain %d  acteurs %d  particules %d  voile %d  hud %d",
                        dernier(Compteur.LOTS_TERRAIN),
                        dernier(Compteur.LOTS_ACTEURS),
                        dernier(Compteur.LOTS_PARTICULES),
                        dernier(Compteur.LOTS_VOILE),
                        Math.max(0, dernier(Compteur.LOTS_ENVOYES)
                                - dernier(Compteur.LOTS_APRES_LE_MONDE))),
                String.format("commandes %.1f  geometrie %.1f  reste %.1f",
                        moyenne(Poste.COMMANDES), moyenne(Poste.GEOMETRIE), reste),
                Charge.ligne(),
                String.format("alloc %d Ko/img  ramasses %d/s",
                        allocationKo(), ramasses()),
                String.format("pire img : scene %.1f  voile %.1f  hud %.1f  %d Ko",
                        surCetteImage(Poste.SCENE, pireImage),
                        surCetteImage(Poste.VOILE, pireImage),
                        surCetteImage(Poste.HUD, pireImage),
                        remplies == 0 ? 0
                                : ALLOCATIONS[pireImage] / 1024),
                String.format("voile : %d unies, %d au pixel, %d dessin%s",
                        dernier(Compteur.CASES_UNIES),
                        dernier(Compteur.CASES_MIXTES),
                        dernier(Compteur.APPELS_DE_DESSIN),
                        dernier(Compteur.APPELS_DE_DESSIN) > 1 ? "s" : "")};
    }

    /**
     * Timed sections; some sit inside others, such as VOILE within MONDE and MONDE within SCENE,
     * as the subtractions in lignes assume.
     */
    public enum Poste {
        IMAGE, SIMULATION, SCENE, MONDE, VOILE, HUD, ENVOI, COMMANDES, GEOMETRIE,
        TERRAIN, ACTEURS, PARTICULES, MINICARTE, JAUGES, EFFACE, MUSIQUE
    }

    /**
     * Per-frame counts reported by lignes through dernier.
     */
    public enum Compteur {
        CASES_UNIES, CASES_MIXTES, PIXELS_DU_VOILE, APPELS_DE_DESSIN,
        LOTS_ENVOYES, LOTS_APRES_LE_MONDE, LOTS_TERRAIN,
        LOTS_ACTEURS, LOTS_PARTICULES, LOTS_VOILE
    }

}
