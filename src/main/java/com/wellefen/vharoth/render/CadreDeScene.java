package com.wellefen.vharoth.render;

/**
 * La scène logique : toute image du jeu se compose sur ce cadre de 480 × 320 pixels,
 * que chaque affichage agrandit ensuite à sa fenêtre ou à son écran.
 */
public final class CadreDeScene {

    private static final int LARGEUR = 480;
    private static final int HAUTEUR = 320;

    private CadreDeScene() {
    }

    /** Largeur de la scène, en pixels logiques. */
    public static int largeur() {
        return LARGEUR;
    }

    /** Hauteur de la scène, en pixels logiques. */
    public static int hauteur() {
        return HAUTEUR;
    }
}
