package com.wellefen.vharoth.world;

/** Dimensions du corps physique (hitbox). */
public final class Corps {
    public static final int TAILLE = 12;            // largeur/hauteur du corps
    /**
     * Dividing by 2.0 keeps odd sizes exact; 12 gives 6.0.
     */
    public static final double DEMI = TAILLE / 2.0;
    public static final int MARGE = 2;
    public static final int JEU = 4;

    private Corps() {}
}
