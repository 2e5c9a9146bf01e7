package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.world.GameMap;

import java.util.Random;

/**
 * Caméra de l'aire de jeu : elle suit une cible en glissant, avec une avance
 * dans la direction engagée, bornée à la carte, et gère la secousse de l'écran.
 */
public class Camera {

    /** Raideur du glissement (ease-out exponentiel). */
    static final double RAIDEUR = 6.0;

    /**
     * Distance à parcourir dans une nouvelle direction avant d'y engager l'avance ;
     * un pas au moins aussi grand est traité comme un saut.
     */
    static final double SEUIL_ENGAGEMENT = 16.0;

    /** Vitesse maximale de variation de l'avance, par seconde. */
    static final double VITESSE_AVANCE = GameMap.pixels(5.0);

    /**
     * This random source is used only for the shake.
     */
    private final Random alea;

    /** Position du coin haut-gauche de la vue. */
    private double x, y;
    private int largeurVue;
    private int hauteurVue;
    /** Avance actuelle, et avance visée par axe. */
    private double avX, avY;
    private double avanceH, avanceV;
    // Engagement sur une direction (voir #engager).
    private int engageX, engageY;
    private int candidatX, candidatY;
    private double parcouru;
    /**
     * NaN means there is no previous target yet. The first call to engager after centring only
     * records the position and counts no movement.
     */
    private double derniereCibleX = Double.NaN, derniereCibleY = Double.NaN;

    // Secousse de l'écran.
    private double secousse;
    private static final double SAUT = 16.0;

    public Camera(int largeurVue, int hauteurVue, Random alea) {
        this.largeurVue = largeurVue;
        this.hauteurVue = hauteurVue;
        this.alea = alea;
    }

    public void redimensionnerVue(int largeur, int hauteur) {
        largeurVue = largeur;
        hauteurVue = hauteur;
    }

    public int largeurVue() {
        return largeurVue;
    }

    public int hauteurVue() {
        return hauteurVue;
    }

    /** L'avance que la caméra doit rechercher, par axe (en px). */
    public void fixerAvance(double horizontale, double verticale) {
        avanceH = horizontale;
        avanceV = verticale;
    }

    /** Avance actuellement accordée selon X (px, signée). */
    public double avanceX() {
        return avX;
    }

    /** Avance actuellement accordée selon Y (px, signée). */
    public double avanceY() {
        return avY;
    }

    /** Place immédiatement la caméra centrée sur la cible, sans glissement. */
    public void centrerImmediatement(double cibleX, double cibleY, GameMap carte) {
        // There is no sliding, and the direction engagement, the partial progress and the current
        // lead all start again from zero.
        x = bornerX(cibleX - largeurVue / 2.0, carte);
        y = bornerY(cibleY - hauteurVue / 2.0, carte);
        engageX = 0;
        engageY = 0;
        candidatX = 0;
        candidatY = 0;
        parcouru = 0.0;
        avX = 0.0;
        avY = 0.0;
        derniereCibleX = Double.NaN;
        derniereCibleY = Double.NaN;
    }

    /**
     * Glisse vers la cible décalée de l'avance, avec un ease-out exponentiel
     * ({@code 1 − e^(−raideur·dt)}).
     */
    public void suivre(double cibleX, double cibleY, double dt, GameMap carte) {
        // This must run first, because it updates engageX/engageY, which set the lead target
        // below.
        engager(cibleX, cibleY, dt);

        // L'avance rejoint peu à peu le cap de la direction engagée.
        avX = glisser(avX, avanceH * engageX, dt);
        avY = glisser(avY, avanceV * engageY, dt);

        double cibleCamX = bornerX(avX + cibleX - largeurVue / 2.0, carte);
        double cibleCamY = bornerY(cibleY + avY - hauteurVue / 2.0, carte);
        // This factor does not depend on frame rate. At dt = 1/60 it is 1 − e^(−0.1) ≈ 0.095, so
        // about 9.5% of the gap is covered per frame.
        double facteur = 1.0 - Math.exp(-RAIDEUR * dt);
        x += (cibleCamX - x) * facteur;
        y += (cibleCamY - y) * facteur;
    }

    /**
     * N'engage une nouvelle direction qu'après un parcours de
     * {@link #SEUIL_ENGAGEMENT} dans celle-ci ; un saut remet le parcours à zéro.
     */
    private void engager(double cibleX, double cibleY, double dt) {
        if (Double.isNaN(derniereCibleX)) {
            derniereCibleX = cibleX;
            derniereCibleY = cibleY;
            return;
        }
        double dx = cibleX - derniereCibleX;
        double dy = cibleY - derniereCibleY;
        derniereCibleX = cibleX;
        derniereCibleY = cibleY;
        double pas = Math.hypot(dx, dy);
        // A target that has not moved changes neither the candidate nor the progress.
        if (pas < 1e-6) {
            return;
        }
        // A jump, such as a teleport, keeps the engaged direction but cancels any progress toward
        // a new one.
        if (pas >= SEUIL_ENGAGEMENT) {
            parcouru = 0.0;
            return;
        }
        // Signs are taken with a tolerance, and a diagonal counts as a direction distinct from
        // either axis.
        int sx = dx > 1e-6 ? 1 : dx < -1e-6 ? -1 : 0;
        int sy = dy > 1e-6 ? 1 : dy < -1e-6 ? -1 : 0;
        // Continuing in the engaged direction discards any progress made toward another direction.
        if (sx == engageX && sy == engageY) {
            parcouru = 0.0;
            candidatX = sx;
            candidatY = sy;
            return;
        }
        // Changing candidate restarts the count, so only movement in one constant direction adds
        // up.
        if (sx != candidatX || sy != candidatY) {
            candidatX = sx;
            candidatY = sy;
            parcouru = 0.0;
        }
        parcouru += pas;
        // For example, at 4 px per frame a new direction is engaged on the fourth frame (4 × 4 =
        // 16).
        if (parcouru >= SEUIL_ENGAGEMENT) {
            engageX = sx;
            engageY = sy;
            parcouru = 0.0;
        }
    }

    /** Rapproche la valeur de sa cible, à vitesse bornée par {@link #VITESSE_AVANCE}. */
    private double glisser(double valeur, double cible, double dt) {
        // The lead eases toward its target at rate 8, then the step is clamped to VITESSE_AVANCE ×
        // dt per frame.
        double pas = (cible - valeur) * (1.0 - Math.exp(-8.0 * dt));
        double max = VITESSE_AVANCE * dt;
        return valeur + Math.max(-max, Math.min(max, pas));
    }

    /** Borne la caméra à la carte ; une carte plus petite que la vue est centrée. */
    private double bornerX(double v, GameMap carte) {
        double marge = carte.largeurVisiblePx() - largeurVue;
        // A negative margin means the map is narrower than the view. For a 600 px map in an 800 px
        // view, the margin is −200 and x becomes −100, leaving 100 px empty on each side.
        return marge <= 0 ? marge / 2.0 : Math.max(0.0, Math.min(marge, v));
    }

    private double bornerY(double v, GameMap carte) {
        double marge = carte.hauteurVisiblePx() - hauteurVue;
        return marge <= 0 ? marge / 2.0 : Math.max(0.0, Math.min(marge, v));
    }

    public void secouer(int puissance) {
        // Shakes do not add up; the strongest one requested wins.
        secousse = Math.max(secousse, puissance);
    }

    public void update(double dt) {
        // The shake decays at 26 px per second, so a power of 13 dies out in 0.5 s.
        secousse = Math.max(0, secousse - 26.0 * dt);
    }

    // --- Décalage de rendu (vibration de secousse). ---
    // La secousse ne s'applique qu'à l'affichage, pas à la position suivie.

    public int offsetX() {
        // Each call draws a fresh random value. The result is negated so it can be used as the
        // drawing offset, and x itself is not changed by the shake.
        return -(int) (x + (alea.nextDouble() * 2 - 1) * secousse);
    }

    public int offsetY() {
        return -(int) (y + (alea.nextDouble() * 2 - 1) * secousse);
    }

    public double getMondeX() {
        return x;
    }

    public double getMondeY() {
        return y;
    }
}
