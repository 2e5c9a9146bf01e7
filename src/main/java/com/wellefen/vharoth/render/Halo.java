package com.wellefen.vharoth.render;

import java.util.function.Supplier;

public final class Halo {

    public static final int FLAMME_X = 1;

    public static final int BAS_DE_LA_GUEULE = 23;

    /**
     * The animation is only built on first use, not when Halo is loaded.
     */
    private static final Supplier<AnimationSprite> FEU = new Supplier<AnimationSprite>() {
        private AnimationSprite cache;

        @Override
        public AnimationSprite get() {
            if (cache == null) {
                cache = new AnimationSprite(AssetCatalogue.Id.FEU_DE_L_ATRE);
            }
            return cache;
        }
    };

    /**
     * À l'échelle, la trame fait {@code LARGEUR × HAUTEUR}, l'opacité oscille de {@link #CREUX} à {@link #CRETE}.
     */
    public static final int LARGEUR = 22, HAUTEUR = 12;
    public static final double CREUX = 0.22, CRETE = 0.62;

    /**
     * Période de la lueur, en secondes.
     */
    public static final double PERIODE_S = 1.1;

    /**
     * Rang de la trame dans la planche du halo.
     */
    public static final int TRAME = 2;

    private Halo() {
    }

    public static void dessinerLeFeu(Toile toile, int cx, int basY, double temps, int facteur) {
        Planche image = FEU.get().planche(toile.atelier(), temps, facteur);
        /* La base pose sur le bas de l'âtre. */
        toile.image(image, cx - image.largeur() / 2, basY - image.hauteur());
    }

    /**
     * Teinte chaude du halo : la dorure éclaircie.
     */
    public static final Teinte CHALEUR = eclaircir(Pinceau.T_DORURE, 0.55);

    private static Teinte eclaircir(Teinte source, double part) {
        return new Teinte((int) (source.r() + (255 - source.r()) * part),
                (int) (source.v() + (255 - source.v()) * part), (int) (source.b() + (255 - source.b()) * part));
    }

    public static double opacite(double temps) {
        // The sine is mapped to 0..1 and then smoothed by 3x² − 2x³, which lingers near both ends.
        // At time 0 it gives 0.5, so an opacity of 0.42.
        double brut = Math.sin(temps * 2 * Math.PI / PERIODE_S) * 0.5 + 0.5;
        double adouci = brut * brut * (3 - 2 * brut);
        return CREUX + (CRETE - CREUX) * adouci;
    }

    public static void dessiner(Toile toile, int cx, int cy, double temps) {
        /* On prend la taille à la source plutôt que d'en recopier l'entier : s'il bouge, le halo suit. */
        Planche entiere = toile.atelier().charger("/tuiles/fx/halo.png");
        // Frames are square, with a side equal to the sheet's second dimension. Frame TRAME starts
        // at TRAME × cote, which is 64 for a side of 32.
        int cote = Png.dimensions("/tuiles/fx/halo.png")[1];
        /* La trame d'abord, teintée ensuite : on ne recolorie pas une image à chaque trame du halo. */
        PlanchesParCle cache = toile.atelier().ressources().decoupes(Halo.class);
        // Key 0 holds the raw frame and key 1 the tinted one; both live in the cache kept for
        // Halo.class.
        Planche trame = cache.get(0L);
        if (trame == null) {
            trame = toile.atelier().decouper(entiere, TRAME * cote, 0, cote, cote);
            cache.put(0L, trame);
        }
        Planche chaude = cache.get(1L);
        if (chaude == null) {
            chaude = toile.atelier().teinterDurablement(trame, CHALEUR, 0.55);
            cache.put(1L, chaude);
        }

        toile.opaciteDessin(opacite(temps));
        // The frame is stretched to LARGEUR × HAUTEUR and centred on (cx, cy), whatever its source
        // size.
        toile.image(chaude, cx - LARGEUR / 2, cy - HAUTEUR / 2, LARGEUR, HAUTEUR);
        // Opacity goes back to full, otherwise everything drawn afterwards would keep the halo's
        // opacity.
        toile.opaciteDessin(1.0);
    }
}
