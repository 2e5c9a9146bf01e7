package com.wellefen.vharoth.render;

/**
 * Un texte (dégâts, soins) qui monte et s'efface au-dessus d'une cible. Données pures : la
 * peinture reste l'affaire de chaque rendu.
 */
public class FloatingText {
    /** Position horizontale. */
    public final double x;
    /** Position verticale ; elle monte au fil du temps. */
    public double y;

    /** Le texte affiché. */
    private final String texte;
    /** Couleur du texte. */
    private final Teinte couleur;
    /** Taille du texte. */
    private final int taille;

    private double vie;             // secondes restantes
    private final double vieMax;
    private double vy;              // vitesse verticale (px/s)

    public FloatingText(double x, double y, String texte, Teinte couleur, int taille) {
        this.x = x;
        this.y = y;
        this.texte = texte;
        this.couleur = couleur;
        this.taille = taille;
        this.vie = 1.1;
        // vieMax equals the initial life. Opacity stays full while vie ≥ 0.66 s (1.1 × 0.6), which
        // is the first 0.44 s.
        this.vieMax = 1.1;
        this.vy = -38.0;             // vers le haut
    }

    public void update(double dt) {
        vie -= dt;
        y += vy * dt;
        // Damping is per call, not per second, so the rise depends on the update rate. At 60 calls
        // per second the speed after 1 s is about 38 × 0.92^60 ≈ 0.26 px/s.
        vy *= 0.92;                  // la montée ralentit à chaque mise à jour
    }

    /**
     * The text dies when its remaining life reaches zero or below, about 1.1 s of accumulated dt.
     */
    public boolean estMort() { return vie <= 0; }

    public String texte() { return texte; }

    public Teinte couleur() { return couleur; }

    public int taille() { return taille; }

    /** Opacité : pleine au début, puis décroissante jusqu'à 0 sur les derniers 60 % de la vie. */
    public double opacite() { return Math.max(0, Math.min(1, vie / (vieMax * 0.6))); }
}
