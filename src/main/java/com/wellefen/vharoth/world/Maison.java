package com.wellefen.vharoth.world;

/**
 * Gabarit des maisons du village.
 */
public final class Maison {

    public static final int LARGEUR = 4;
    public static final int HAUTEUR = 5;

    public static final int PORTE = 1;

    private Maison() { }
}
