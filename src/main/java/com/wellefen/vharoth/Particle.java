package com.wellefen.vharoth;

import java.util.List;
import java.util.Random;

/** Une particule d'effet : position, vitesse et durée de vie. Pure logique —
 *  le pas de physique, la couleur, la taille et l'opacité qui décroissent avec
 *  la vie restante ; le rendu se fait ailleurs. */
public class Particle {

    public double x;
    public double y;
    private double vx;
    private double vy;
    private double vie;
    private final double vieMax;
    private final Teinte couleur;
    private final int taille;

    /** Un éclat partant de ({@code x},{@code y}) dans une direction aléatoire,
     *  à environ {@code vitesse} px/s, vivant environ {@code duree} s. */
    public Particle(Random alea, double x, double y, double vitesse,
                    Teinte couleur, int taille, double duree) {
        double angle = alea.nextDouble() * Math.PI * 2;
        // The speed is drawn between 40% and 100% of vitesse. For vitesse 100, it falls between 40
        // and 100 px/s.
        double v = vitesse * (0.4 + alea.nextDouble() * 0.6);
        this.x = x;
        this.y = y;
        this.vx = Math.cos(angle) * v;
        // The upward bias of 0.3·vitesse makes particles rise before gravity brings them down. For
        // vitesse 100, vy shifts by −30 px/s.
        this.vy = Math.sin(angle) * v - vitesse * 0.3;
        // The lifetime is 60% to 100% of duree, and vieMax keeps that starting value as the
        // denominator for size and opacity. duree must be positive.
        this.vie = duree * (0.6 + alea.nextDouble() * 0.4);
        this.vieMax = this.vie;
        this.couleur = couleur;
        this.taille = taille;
    }

    /** Avance la particule d'un pas de {@code dt} secondes — déplacement et chute. */
    public void update(double dt) {
        vie -= dt;
        x += vx * dt;
        y += vy * dt;
        // Velocity is updated after position, so this step moves with the old vy and gravity
        // applies from the next step.
        vy += 140.0 * dt;   // un peu de gravité pour la faire retomber
    }

    public boolean estMorte() {
        return vie <= 0;
    }

    public Teinte couleur() {
        return couleur;
    }

    /** Taille affichée en pixels — décroît vers 2 avec la vie restante. */
    public int tailleActuelle() {
        // The +0.5 rounds to nearest, and once vie goes negative the floor of 2 holds the size.
        // Example: size 4 at half life gives 2.5, truncated to 2.
        return Math.max(2, (int) (taille * (vie / vieMax) + 0.5));
    }

    /** Opacité 0..1 — décroît avec la vie restante. */
    public double opacite() {
        // The clamp is needed because the last update can take vie below zero.
        return Math.max(0, Math.min(1, vie / vieMax));
    }

    /** Ajoute {@code n} particules partant du centre dans toutes les directions,
     *  dans la couleur donnée. */
    public static void explosion(Random alea, List<Particle> cible,
                                 double cx, double cy, int n, double vitesse,
                                 Teinte couleur, double duree) {
        for (int i = 0; i < n; i++) {
            cible.add(new Particle(alea, cx, cy, vitesse, couleur, 4, duree));
        }
    }
}
