package com.wellefen.vharoth.world;

/**
 * Arithmétique pure de la pulsation : battements lumineux et créneaux sombres selon la phase du monde.
 */
public final class Pulsation {

    /** Durée d'un battement lumineux. */
    public static final double BATTEMENT_S = 0.40;

    /** Largeur d'un créneau (battement + phase sombre) : les battements durent moitié moins. */
    public static final double CRENEAU_S = 0.80;

    /** Durée de la rampe d'allumage du cristal. */
    private static final double MONTEE_S = 0.08;

    private Pulsation() {}

    /** Deux battements par cycle, aucun quand la source est muette. */
    public static int battements(PhaseMonde phase) {
        return phase == PhaseMonde.SOURCE_MUETTE ? 0 : 2;
    }

    /** Nombre de créneaux sombres par cycle selon la phase. */
    public static int manques(PhaseMonde phase) {
        return switch (phase) {
            case SOURCE_MUETTE -> 0;
            case DETTE_A_NU -> 2;
            default -> 1;
        };
    }

    /** Une source muette garde une période d'une seconde, sans aucun battement. */
    public static double periode(PhaseMonde phase) {
        int creneaux = battements(phase) + manques(phase);
        return creneaux == 0 ? 1.0 : creneaux * CRENEAU_S;
    }

    /** Ramène tout instant (positif ou négatif) à une position dans le cycle courant. */
    private static double dansLeCycle(PhaseMonde phase, double temps) {
        double p = periode(phase);
        double t = temps % p;
        return t < 0 ? t + p : t;
    }

    /** Vrai lorsque l'instant tombe dans un créneau sombre. */
    public static boolean estUnManque(PhaseMonde phase, double temps) {
        if (battements(phase) == 0) return true;
        int creneau = (int) (dansLeCycle(phase, temps) / CRENEAU_S);
        return creneau >= battements(phase);
    }

    /**
     * Intensité visuelle du cristal dans [0,1] ; elle monte rapidement, puis s'éteint à la fin du battement.
     */
    public static double intensite(PhaseMonde phase, double temps) {
        if (estUnManque(phase, temps)) return 0;
        double tau = dansLeCycle(phase, temps) % CRENEAU_S;
        if (tau < MONTEE_S) return tau / MONTEE_S;
        double descente = (tau - MONTEE_S) / (BATTEMENT_S - MONTEE_S);
        return Math.max(0, 1.0 - descente);
    }

    /**
     * Temps cumulé passé dans les battements lumineux ; il s'arrête pendant les phases sombres et reprend au battement suivant.
     */
    public static double tempsAnime(PhaseMonde phase, double temps) {
        int battements = battements(phase);
        if (battements == 0) return 0;
        double p = periode(phase);
        double cycles = Math.floor(temps / p);
        double tau = temps - cycles * p;
        double actifParCycle = battements * BATTEMENT_S;
        double actif = 0;
        for (int i = 0; i < battements; i++) {
            double debut = i * CRENEAU_S;
            if (tau <= debut) break;
            actif += Math.min(BATTEMENT_S, tau - debut);
        }
        return cycles * actifParCycle + actif;
    }
}
