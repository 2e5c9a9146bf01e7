package com.wellefen.vharoth.render;

import java.util.List;
import java.util.Random;

/** Une particule : un petit carré tracé sur le canevas, propulsé puis aspiré par la
 *  gravité et qui s'efface avec le temps. Pas de sprite, pas d'image, juste un rectangle plein. */
public class Particle {

    public double x, y;
    private double vx, vy;
    private double vie;
    private final double vieMax;
    private final Teinte couleur;
    private final int taille;

    public Particle(Random alea, double x, double y, double vitesse, Teinte couleur, int taille,
                    double duree) {
        // Direction is uniform over the full circle.
        double angle = alea.nextDouble() * Math.PI * 2.0;       // direction n'importe où
        // Speed is between 40% and 100% of vitesse.
        double puissance = vitesse * (0.4 + alea.nextDouble() * 0.6);
        this.x = x;
        this.y = y;
        this.vx = Math.cos(angle) * puissance;
        // y grows downward, since gravity adds to vy, so subtracting lifts the particle at the
        // start.
        this.vy = Math.sin(angle) * puissance - vitesse * 0.3;  // mini-remontée initiale
        // Life is between 60% and 100% of duree; vieMax keeps the start value for the size and
        // opacity ratios.
        this.vie = duree * (0.6 + alea.nextDouble() * 0.4);
        this.vieMax = this.vie;
        this.couleur = couleur;
        this.taille = taille;
    }

    /** Fait vivre la particule : avance, applique la gravité, vieillit, mais ne touche à aucune teinte. */
    public void update(double dt) {
        // Position moves with the old velocity before gravity is added for this step.
        vie -= dt;
        x += vx * dt;
        y += vy * dt;
        vy += 140.0 * dt;  // gravité, en pixels/s² — les éclats retombent
    }

    public boolean estMorte() {
        return vie <= 0;
    }

    public Teinte couleur() {
        return couleur;
    }

    /** Taille en pixels à l'instant présent = taille déclarée x (vie/vieMax), jamais moins de 2. */
    public int tailleActuelle() {
        // The + 0.5 rounds: taille 4 at half life gives 2; the floor of 2 keeps a dying particle
        // visible.
        return Math.max(2, (int) (taille * (vie / vieMax) + 0.5));
    }

    /** Opacité entre 0 (éteinte) et 1 (vive, solide) — chute linéairement avec la vie restante. */
    public double opacite() {
        // Clamped because vie goes below zero on the last update.
        return Math.max(0.0, Math.min(1.0, vie / vieMax));
    }

    /** Lance une explosion : {@code nombre} particules de la couleur donnée, dans n'importe quelle direction. */
    public static void explosion(Random alea, List<Particle> cible, double x, double y,
                                 int nombre, double vitesse, Teinte couleur, double duree) {
        for (int i = 0; i < nombre; i++) {
            cible.add(new Particle(alea, x, y, vitesse, couleur, 4, duree));
        }
    }
}
