package com.wellefen.vharoth.render;

import java.awt.Color;

/**
 * Une couleur opaque (rouge, vert, bleu de 0 à 255), indépendante de la bibliothèque graphique.
 * L'opacité se donne à part, au moment de peindre ({@link Toile#couleur(Teinte, double)}).
 */
public record Teinte(int r, int v, int b) {

    public static final Teinte NOIR = new Teinte(0, 0, 0);
    public static final Teinte ORANGE = new Teinte(255, 200, 0);
    public static final Teinte JAUNE = new Teinte(255, 255, 0);
    public static final Teinte GRIS_CLAIR = new Teinte(192, 192, 192);

    public Teinte {
        if ((r | v | b) < 0 || r > 255 || v > 255 || b > 255) {
            throw new IllegalArgumentException("composante hors de 0..255 : " + r + ", " + v + ", " + b);
        }
    }

    /** La teinte d'une couleur AWT ; son opacité est laissée de côté. */
    public static Teinte de(Color couleur) {
        return new Teinte(couleur.getRed(), couleur.getGreen(), couleur.getBlue());
    }
}
