package com.wellefen.vharoth;

/**
 * Surface de dessin sur laquelle s'écrivent les scènes.
 */
public interface Toile {
        void couleur(Teinte couleur);

        void couleur(Teinte couleur, double alpha);

        /**
         * Dessine une image mise à l'échelle, lissée si la toile le sait ; par
         * défaut, comme {@link #image(Planche, int, int, int, int)}.
         */
        default void imageLissee(Planche source, int x, int y, int largeur, int hauteur) {
            // Fallback for surfaces that cannot smooth: the same scaled image is drawn without
            // smoothing.
            image(source, x, y, largeur, hauteur);
        }

        void decaler(int dx, int dy);

        void epaisseurTrait(int epaisseur);

        /** Agrandit les tracés qui suivent du facteur donné. */
        void agrandirTraces(int facteur);

        /** Termine l'agrandissement ouvert par {@link #agrandirTraces}. */
        void finirAgrandissement();

        /** Restreint le dessin au rectangle donné. */
        void limiter(int x, int y, int largeur, int hauteur);

        /** Lève toute limite de dessin. */
        void sansLimite();

        /** Remet la limite d'avant {@link #limiter}. */
        void retablirLimite();

        /**
         * Unlike the other shapes, it takes double coordinates.
         */
        void ellipse(double x, double y, double largeur, double hauteur);

        void disque(int x, int y, int largeur, int hauteur);

        void cercle(int x, int y, int largeur, int hauteur);

        void contour(int x, int y, int largeur, int hauteur);

        void rectangle(int x, int y, int largeur, int hauteur);

        void rectangleArrondi(int x, int y, int largeur, int hauteur, int arc);

        void contourArrondi(int x, int y, int largeur, int hauteur, int arc);

        /** Restreint le dessin à l'ellipse inscrite dans le rectangle donné. */
        void limiterOvale(double x, double y, double largeur, double hauteur);

        /**
         * Supplies the Atelier that loads, cuts and scales Planche images, as the Planche variant
         * of Tileset.tuile expects.
         */
        Atelier atelier();

        void image(Planche source, int x, int y);

        void image(Planche source, int x, int y, int largeur, int hauteur);

        /** Dessine une partie de la planche source dans le rectangle cible. */
        void imagePartielle(Planche source, int x, int y, int largeur, int hauteur,
                int sx, int sy, int sLargeur, int sHauteur);

        void polygone(int[] x, int[] y);

        /** Opacité appliquée aux dessins qui suivent. */
        void opaciteDessin(double alpha);

        void police(Fonte fonte, int taille);

        int baseTexteCentree(String texte, int milieuX, int baseline);

        int largeurTexte(String texte);

        int descendant();

        void texte(String texte, int x, int y);

        int hauteurTexte(String texte);

        void ligne(int x1, int y1, int x2, int y2);

        int montant();

        /**
         * The two typefaces that police can select.
         */
        enum Fonte {
            COURANTE,
            ENSEIGNE
        }
}
