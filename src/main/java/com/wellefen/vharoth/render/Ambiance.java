package com.wellefen.vharoth.render;

import com.wellefen.vharoth.world.TileType;

public enum Ambiance {

    /**
     * Poussière dorée : le motif par défaut, partout où le sol n'en demande pas d'autre.
     */
    POLLEN(new Teinte(255, 240, 170), 4, 3, 140, 0.12),

    /**
     * Gouttes bleutées, près de l'eau et des fontaines.
     */
    CONDENSATION(eclaircir(TileType.EAU.couleurBase, 0.62), 3, 3.4, -26, 0.14),

    /**
     * Grains de sable le long du rivage.
     */
    SABLE(TileType.RIVAGE.couleurBase, 7, 2.2, 10, 0.10),

    /**
     * Braises rousses, réservées aux antres.
     */
    BRAISE(chauffer(Teinte.ORANGE), 5, 1.6, -48, 0.11);

    /**
     * Plafond de particules en vol au même instant.
     */
    public static final int MOTES_MAX = 22;

    /**
     * Les teintes d'une goutte, de la plus claire à la plus sombre.
     */
    public static final Teinte[] RAMPE_GOUTTE = {
            bleuir(TileType.EAU.couleurBase),
            TileType.EAU.couleurBase,
            assombrir(TileType.EAU.couleurBase, 0.25),
    };

    /**
     * Le motif choisi pour chaque sol ; POLLEN sans sol ou par défaut.
     */
    public static Ambiance de(TileType sol) {
        // With no ground the default motif applies, the same as for any ground the switch does not
        // list.
        if (sol == null) {
            return POLLEN;
        }
        return switch (sol) {
            case EAU, FONTAINE -> CONDENSATION;
            case RIVAGE -> SABLE;
            case SOL_ANTRE, MUR_ANTRE -> BRAISE;
            default -> POLLEN;
        };
    }

    public final Teinte teinte;

    public final double vitesse;

    public final double duree;

    public final double gravite;

    public final double chance;

    Ambiance(Teinte teinte, double vitesse, double duree, double gravite, double chance) {
        this.teinte = teinte;
        this.vitesse = vitesse;
        this.duree = duree;
        this.gravite = gravite;
        this.chance = chance;
    }

    /**
     * Lightens each channel toward 255 unevenly: blue by 60 %, green by 20 % and red by 5 %, so
     * the drop leans blue. A blue of 100 becomes 193.
     */
    private static Teinte bleuir(Teinte source) {
        return new Teinte((int) (source.r() + (255 - source.r()) * 0.05), (int) (source.v() + (255 - source.v()) * 0.2),
                (int) (source.b() + (255 - source.b()) * 0.6));
    }

    /**
     * Scales each channel toward 0 and truncates; with part 0.25 a channel of 200 becomes 150.
     */
    private static Teinte assombrir(Teinte source, double part) {
        return new Teinte((int) (source.r() * (1.0 - part)), (int) (source.v() * (1.0 - part)),
                (int) (source.b() * (1.0 - part)));
    }

    /**
     * Moves each channel the fraction part of the way to 255; with 0.62 a channel of 100 becomes
     * 196.
     */
    private static Teinte eclaircir(Teinte source, double part) {
        return new Teinte((int) (source.r() + (255 - source.r()) * part),
                (int) (source.v() + (255 - source.v()) * part), (int) (source.b() + (255 - source.b()) * part));
    }

    /**
     * Only green drops, to three quarters by integer division, so 200 becomes 150 and the orange
     * turns redder.
     */
    private static Teinte chauffer(Teinte source) {
        return new Teinte(source.r(), source.v() * 3 / 4, source.b());
    }
}
