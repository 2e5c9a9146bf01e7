package com.wellefen.vharoth.world;

/** Les distances et délais de perception des ennemis. */
public final class Perception {

        private Perception() {
        }

        /** Distance d'aggro, en tuiles. */
        public static final double AGGRO_TUILES = 2.5;

        public static final double AVANCE_CAMERA_TUILES = 2.5;

        public static final double AVANCE_CAMERA_VERTICALE_TUILES = 1.5;

        public static final double ERRANCE_LA_PLUS_RAPIDE = 1.3;

        /** Distance de plaque, en tuiles. */
        public static final double PLAQUE_TUILES = 6.2;

        public static double aggroPx() {
                return GameMap.pixels(AGGRO_TUILES);
        }

        public static double plaquePx() {
                return GameMap.pixels(PLAQUE_TUILES);
        }

        /** Délai nominal, en secondes. */
        public static final double DELAI_NOMINAL_S = 0.8;

        public static double delaiNominal() {
                return DELAI_NOMINAL_S;
        }

        /** Le délai dans le pire cas possible, en secondes. */
        public static double delaiLePirePossible() {
                return 0.6244725738396625;
        }

}
