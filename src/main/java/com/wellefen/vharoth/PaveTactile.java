/*
 * Draws the on-screen touch pad through `Toile`. Unless forced, nothing is drawn when touch input
 * is not in use. Each zone except `SECONDAIRE` gets, in order, an offset shadow disc, a body disc,
 * a border circle, an inner ring and a glyph: a triangle for directions, bars for `PAUSE`, or a
 * letter. `Toile` keeps the current colour and line width between calls, so each colour is set
 * just before its shape, and the width is reset at the end.
 */
package com.wellefen.vharoth;

/** Le pavé tactile dessiné : pour chaque zone de {@link Tactile}, un disque
 *  ombré bordé d'un filet, avec la cible posée dessus (flèche, barres ou
 *  lettre). Ne dessine que via {@link Toile}. */
public final class PaveTactile {

        /**
         * Private constructor: only static drawing helpers.
         */
        private PaveTactile() {
        }

        /**
         * Colours come in released and pressed pairs, chosen per zone from
         * `tactile.estAppuyee(zone)`.
         */
        private static final Teinte CORPS = new Teinte(46, 32, 26);
        private static final Teinte CORPS_APPUYE = new Teinte(232, 176, 80);
        private static final Teinte BORD = new Teinte(216, 146, 60);
        private static final Teinte ENCRE = new Teinte(240, 226, 190);
        private static final Teinte ENCRE_APPUYEE = new Teinte(40, 28, 20);
        private static final double OPACITE_CORPS = 0.7254901960784313;
        private static final double OPACITE_APPUYE = 0.9215686274509803;
        private static final double OPACITE_BORD = 0.9215686274509803;
        private static final double OPACITE_ENCRE = 0.9215686274509803;

        /** Le pavé, s'il est employé. */
        static void dessiner(Toile toile, Tactile tactile) {
                // Passes `false`, so this overload draws only when `tactile.estEmploye()` is true.
                dessiner(toile, tactile, false);
        }

        /** Même pavé ; avec {@code toujours}, il est dessiné même quand le tactile
         *  n'est pas employé. */
        public static void dessiner(Toile toile, Tactile tactile, boolean toujours) {
                if (!toujours && !tactile.estEmploye()) {
                        return;
                }
                for (Tactile.Zone zone : tactile.zones()) {
                        if (zone.commande() == Commande.SECONDAIRE) {
                                continue; // la commande secondaire n'a pas de pavé
                        }
                        // Discs and circles take a bounding box from the top-left. With r=30 the
                        // body box is at (x-30, y-30) and 60 wide.
                        int r = zone.rayon();
                        int d = r * 2;
                        boolean appuye = tactile.estAppuyee(zone);
                        toile.couleur(new Teinte(0, 0, 0), 0.35294117647058826); // l'ombre
                        // The shadow is shifted 3 right and 4 down and drawn first, so the body
                        // covers all of it except that offset edge.
                        toile.disque(zone.x() - r + 3, zone.y() - r + 4, d, d);
                        toile.couleur(appuye ? CORPS_APPUYE : CORPS, appuye ? OPACITE_APPUYE : OPACITE_CORPS);
                        toile.disque(zone.x() - r, zone.y() - r, d, d);
                        // The border width grows with the radius but never drops below 2: r=30
                        // gives 3.
                        toile.epaisseurTrait(Math.max(2, r / 9));
                        toile.couleur(BORD, OPACITE_BORD);
                        toile.cercle(zone.x() - r, zone.y() - r, d, d);
                        // Le filet intérieur.
                        int retrait = Math.max(3, r / 5);
                        toile.epaisseurTrait(Math.max(1, r / 16));
                        toile.couleur(BORD, 0.43137254901960786);
                        // The ring is inset on every side. With r=30: retrait=max(3,6)=6, the box
                        // starts 6 px in and is 60-12=48 wide.
                        toile.cercle(zone.x() - r + retrait, zone.y() - r + retrait, d - retrait * 2, d - retrait * 2);
                        // La cible dessinée sur le pavé : flèche, barres, ou lettre.
                        toile.couleur(appuye ? ENCRE_APPUYEE : ENCRE, OPACITE_ENCRE);
                        if (estUneDirection(zone.commande())) {
                                triangle(toile, zone);
                        } else if (zone.commande() == Commande.PAUSE) {
                                barres(toile, zone);
                        } else {
                                // Large zones (radius 27 or more) get a 30-point letter, smaller
                                // ones a 20-point letter.
                                toile.police(Toile.Fonte.COURANTE, zone.rayon() >= 27 ? 30 : 20);
                                String lettre = lettreDe(zone.commande());
                                // Centred horizontally by subtracting half the text width. The
                                // baseline is centred over the zone's vertical span, from y-r over
                                // a height of 2r.
                                toile.texte(lettre, zone.x() - toile.largeurTexte(lettre) / 2,
                                        toile.baseTexteCentree(lettre, zone.y() - zone.rayon(), zone.rayon() * 2));
                        }
                }
                // Restores width 1 so drawing done after the pad is not affected by the last
                // zone's width.
                toile.epaisseurTrait(1);
        }

        private static boolean estUneDirection(Commande c) {
                return c == Commande.HAUT || c == Commande.BAS || c == Commande.GAUCHE || c == Commande.DROITE;
        }

        /** Pause : trois barres horizontales empilées. */
        private static void barres(Toile toile, Tactile.Zone zone) {
                // With r=30: demi=15, epais=5, ecart=max(7,10)=10. Three bars 30 wide and 5 tall
                // sit at y-10, y and y+10, each raised by epais/2=2 to centre it.
                int demi = zone.rayon() / 2;
                int epais = Math.max(2, zone.rayon() / 6);
                int ecart = Math.max(epais + 2, zone.rayon() / 3);
                for (int i = -1; i <= 1; i++) {
                        toile.disque(zone.x() - demi, zone.y() + i * ecart - epais / 2, demi * 2, epais);
                }
        }

        /** Flèche directionnelle : un triangle pointé vers la direction. */
        private static void triangle(Toile toile, Tactile.Zone zone) {
                // The tip sits t from the centre and the base t/2 on the other side. With r=30,
                // t=18: `HAUT` has its tip at y-18 and its base at y+9, spanning x±18.
                int t = zone.rayon() * 3 / 5;
                int[] px;
                int[] py;
                switch (zone.commande()) {
                case HAUT -> {
                        px = new int[] { zone.x(), zone.x() - t, zone.x() + t };
                        py = new int[] { zone.y() - t, zone.y() + t / 2, zone.y() + t / 2 };
                }
                case BAS -> {
                        px = new int[] { zone.x(), zone.x() - t, zone.x() + t };
                        py = new int[] { zone.y() + t, zone.y() - t / 2, zone.y() - t / 2 };
                }
                case GAUCHE -> {
                        px = new int[] { zone.x() - t, zone.x() + t / 2, zone.x() + t / 2 };
                        py = new int[] { zone.y(), zone.y() - t, zone.y() + t };
                }
                // `default` handles `DROITE`: it is only reached for directions, since the caller
                // filters with `estUneDirection`.
                default -> {
                        px = new int[] { zone.x() + t, zone.x() - t / 2, zone.x() - t / 2 };
                        py = new int[] { zone.y(), zone.y() - t, zone.y() + t };
                }
                }
                toile.polygone(px, py);
        }

        /** La lettre de manette affichée sur la cible. */
        static String lettreDe(Commande commande) {
                // `VALIDER` and `INTERAGIR` share "A". Any other command gets an empty string, so
                // its pad is drawn without a glyph.
                return switch (commande) {
                case VALIDER, INTERAGIR -> "A";
                case ANNULER -> "B";
                case JOURNAL -> "X";
                default -> ""; // pas de lettre
                };
        }
}
