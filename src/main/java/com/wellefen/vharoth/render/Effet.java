package com.wellefen.vharoth.render;

import java.util.List;

/**
 * Un effet ponctuel joué par-dessus la scène, qui vit le temps de sa durée. Il peut rester sur
 * place ({@link #jouer}) ou voyager d'un point de départ à un point d'arrivée ({@link #lancer}).
 */
public final class Effet {

    /** Les types d'effet, avec leur fichier d'image, leur durée par défaut et leur facteur. */
    public enum Type {
        TRANCHE("tranche", 0.32, 4),
        TRANCHE_CROISEE("tranche-croisee", 0.34, 4),
        GRIFFE("griffe", 0.32, 4),
        BOULE_DE_FEU("boule-de-feu", 0.30, 6),
        EXPLOSION("explosion", 0.50, 4),
        HALO("halo", 0.45, 4),
        ETINCELLES("etincelles", 0.40, 4),
        FLAMMES("flammes", 0.60, 4),
        ANNEAU("anneau", 0.40, 4);

        final String fichier;
        /** Durée de l'effet joué sur place, en secondes. */
        final double duree;
        /** Facteur d'agrandissement de l'image. */
        final int facteur;

        Type(String fichier, double duree, int facteur) {
            this.fichier = fichier;
            this.duree = duree;
            this.facteur = facteur;
        }
    }

	private final Type type;
	private final int x, y;
	/** Le point d'arrivée ; égal au départ pour un effet qui ne voyage pas ({@link #jouer}). */
	private final int xArrivee, yArrivee;
	private final double duree;
	private double age;

    private Effet(Type type, int x, int y, int xArrivee, int yArrivee, double duree) {
        this.type = type;
		this.x = x;
		this.y = y;
		this.xArrivee = xArrivee;
		this.yArrivee = yArrivee;
        this.duree = duree;
    }

    /** L'effet sur place, pour la durée propre à son type. */
    public static void jouer(List<Effet> effets, Type type, int x, int y) {
        // jouer uses the type's own duration. lancer ignores it and uses the caller's duration.
        effets.add(new Effet(type, x, y, x, y, type.duree));
    }

    /** L'effet lancé de {@code (xDepart, yDepart)} vers {@code (xArrivee, yArrivee)}, sur la durée donnée. */
    public static void lancer(List<Effet> effets, Type type,
                              int xDepart, int yDepart, int xArrivee, int yArrivee, double duree) {
        effets.add(new Effet(type, xDepart, yDepart, xArrivee, yArrivee, duree));
    }

    /**
     * Age accumulates without a cap. Because avancement stops at 1, a travelling effect comes to
     * rest on its arrival point.
     */
    public void mettreAJour(double dt) { age += dt; }

    /**
     * The duration must be positive. With 0, avancement divides 0 by 0 and gives NaN before the
     * effect dies.
     */
    public boolean estMort() { return age >= duree; }

    /** Avancement de 0 (naissance) à 1 (effacement). */
    public double avancement() { return Math.min(1.0, age / duree); }

    public Type type() { return type; }

    public double age() { return age; }

    /** Vrai si le point d'arrivée diffère du point de départ. */
    public boolean voyage() { return xArrivee != x || yArrivee != y; }

    /** Position courante, interpolée entre départ et arrivée selon l'avancement. */
    public int xCourant() { return (int) (x + (xArrivee - x) * avancement()); }

    public int yCourant() { return (int) (y + (yArrivee - y) * avancement()); }
}
