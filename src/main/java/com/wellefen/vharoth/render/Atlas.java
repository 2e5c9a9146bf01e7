package com.wellefen.vharoth.render;

import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.world.GameMap;

import java.awt.image.BufferedImage;

public final class Atlas {

    public static final int PLACE_X = 0, PLACE_Y = 0;

    public static final int MAISON_L = 4;
    public static final int MAISON_H = 5;
    /**
     * The house tiles start on this row of the Relief sheet, at column PLACE_X.
     */
    static final int MAISON_Y = 6;

    public static final int FACTEUR_MONDE = 1;
    public static final int FACTEUR_COMBAT = 4;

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

    /** L'acteur d'un type de créature (voir {@link AtlasActeurs#creature}). */
    public static Acteur creature(EnemyType type) {
        return AtlasActeurs.creature(type);
    }

    /** Une tuile de l'atlas Nature, sans agrandissement (voir {@link AtlasTerrain#tuileDeNature}). */
    public static Planche tuileDeNature(Atelier atelier, int colonne, int ligne) {
        return AtlasTerrain.tuileDeNature(atelier, colonne, ligne);
    }

    /** Une pièce pleine du mur de donjon (voir {@link AtlasTerrain#dessinerMurDonjon}). */
    public static void dessinerMurDonjon(Toile g, GameMap.Theme theme, int px, int py, int facteur) {
        AtlasTerrain.dessinerMurDonjon(g, theme, px, py, facteur);
    }

    /**
     * Une maison de {@code largeur × hauteur} tuiles, son coin haut-gauche en ({@code x}, {@code y}),
     * lue à partir de la ligne {@link #MAISON_Y} de l'atlas Relief et agrandie de {@code grossissement}.
     */
    public static void dessinerMaison(Toile g, int x, int y, int largeur, int hauteur, int grossissement) {
        // One destination step per tile, so with grossissement 4 the tiles land four times
        // Tileset.TAILLE apart.
        int t = Tileset.TAILLE * grossissement;
        for (int dx = 0; dx < largeur; dx++) {
            for (int dy = 0; dy < hauteur; dy++) {
                // Source column and row follow dx and dy, so the house must lie in the sheet as
                // one whole block of largeur × hauteur tiles.
                g.image(RELIEF.tuile(g.atelier(), PLACE_X + dx, MAISON_Y + dy, grossissement), x + dx * t, y + dy * t);
            }
        }
    }

    /** La tuile de sol d'un thème de donjon, en image Java2D agrandie de {@code facteur}. */
    public static BufferedImage tuileSolDonjon(GameMap.Theme theme, int facteur) {
        // Goes through the Tileset directly and needs no Atelier; the theme gives the tile's
        // column and row.
        return SOL_DONJON.tuile(theme.solX, theme.solY, facteur);
    }
}
