package com.wellefen.vharoth.render;

public final class Atlas {

    public static final int PLACE_X = 0, PLACE_Y = 0;

    public static final int MAISON_L = 4;
    public static final int MAISON_H = 5;
    static final int MAISON_Y = 6;

    public static final int FACTEUR_MONDE = 1;
    public static final int FACTEUR_COMBAT = Math.max(1, (int) Math.floor(4.0));

    public static final Tileset SOL = new Tileset("/tuiles/terrain/Floor.png", 0);
    public static final Tileset ONDE = new Tileset("/tuiles/terrain/Water.png", 0);
    public static final Tileset NATURE = new Tileset("/tuiles/terrain/Nature.png", 0);
    public static final Tileset RELIEF = new Tileset("/tuiles/terrain/Relief.png", 0);
    public static final Tileset SOL_DONJON = new Tileset("/tuiles/terrain/SolDonjon.png", 0);
    private Atlas() {
    }

    /**
     * Les cases des buissons, en {colonne, ligne}.
     */
    public static final int[][] BUISSONS = {
            {0, 10}, {1, 10}, {2, 10}, {3, 10},
            {4, 10}, {5, 10}, {6, 10}, {7, 10},
            {8, 10}, {9, 10}, {10, 10}, {11, 10},
    };

    public static final int EAU_X = 0, EAU_Y = 6;

    public static final int TERRE_X = 0, TERRE_Y = 7;
}
