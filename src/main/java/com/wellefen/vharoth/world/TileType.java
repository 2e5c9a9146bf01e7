/*
 * Defines each world tile kind with two display tints, a base and an alternate, plus a walkability
 * flag, all set once by the constructor and read through public final fields.
 */
package com.wellefen.vharoth.world;

import com.wellefen.vharoth.render.Teinte;

/**
 * Tuiles du monde affichees : une teinte de base, une teinte de variante, et la
 * praticabilite.
 */
public enum TileType {

    HERBE(new Teinte(74, 124, 58), new Teinte(64, 110, 50), true),
    /**
     * Its alternate tint has the same values as HERBE's base tint.
     */
    HERBE_SUCREE(new Teinte(88, 138, 66), new Teinte(74, 124, 58), true),
    FORET(new Teinte(38, 84, 44), new Teinte(30, 66, 34), false),
    EAU(new Teinte(46, 96, 158), new Teinte(38, 80, 136), false),
    RIVAGE(new Teinte(214, 190, 132), new Teinte(200, 176, 118), true),
    MONTAGNE(new Teinte(120, 114, 108), new Teinte(100, 94, 88), false),

    CHEMIN(new Teinte(168, 140, 96), new Teinte(152, 126, 84), true),
    PLACE(new Teinte(188, 172, 140), new Teinte(176, 160, 128), true),
    /**
     * Walkable even though it shows water tints, and its alternate is lighter than its base, where
     * most other tiles use a darker alternate.
     */
    FONTAINE(new Teinte(70, 150, 200), new Teinte(90, 170, 220), true),

    /**
     * Not walkable, like the wall and water tiles.
     */
    CONDUITE(new Teinte(118, 130, 112), new Teinte(92, 108, 90), false),

    SOL_ANTRE(new Teinte(74, 68, 70), new Teinte(64, 58, 60), true),
    MUR_ANTRE(new Teinte(44, 40, 44), new Teinte(36, 32, 36), false),
    SOL_DONJON(new Teinte(120, 96, 74), new Teinte(106, 84, 64), true),
    MUR_DONJON(new Teinte(58, 46, 38), new Teinte(48, 38, 32), false),

    ESCALIER(new Teinte(190, 170, 120), new Teinte(170, 150, 105), true),
    PORTE(new Teinte(96, 68, 44), new Teinte(78, 54, 34), true);

    public final Teinte couleurBase;
    public final Teinte couleurAlt;
    /**
     * False marks tiles that block movement.
     */
    public final boolean praticable;

    TileType(Teinte couleurBase, Teinte couleurAlt, boolean praticable) {
        this.couleurBase = couleurBase;
        this.couleurAlt = couleurAlt;
        this.praticable = praticable;
    }
}
