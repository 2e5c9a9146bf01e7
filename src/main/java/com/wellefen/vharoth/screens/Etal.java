package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;

/**
 * La géométrie d'une ligne de la boutique, dans un cadre qui commence en {@code xCadre} et
 * mesure {@code largeurCadre} : de gauche à droite, le pointeur, l'icône, le nom, le prix, puis
 * la coulisse de l'ascenseur.
 */
record Etal(int xCadre, int largeurCadre) {

    /** La hauteur d'une ligne. */
    static final int LIGNE = Gabarit.px(44);

    /** La marge intérieure du cadre ; le pointeur se pose sur elle. */
    static final int MARGE = Gabarit.px(24);

    /** Le côté de la case de l'icône. */
    static final int ICONE = Gabarit.px(36);

    /** La place gardée à droite pour le prix et le compte. */
    private static final int COLONNE_DU_PRIX = Gabarit.px(200);

    /** La coulisse, dans la marge de droite. */
    int gaucheDeLAscenseur() {
        return xCadre + largeurCadre - MARGE / 2 - 4;
    }

    /** Le prix s'aligne à droite, avant la coulisse. */
    int droiteDuPrix() {
        return gaucheDeLAscenseur() - Gabarit.px(12);
    }

    /** L'icône vient après le pointeur. */
    int gaucheDeLIcone() {
        return xCadre + MARGE + Pinceau.largeurDuPointeur() + Gabarit.px(4);
    }

    int gaucheDuNom() {
        return gaucheDeLIcone() + ICONE + Gabarit.px(12);
    }

    /** Ce qui reste au nom entre l'icône et la colonne du prix. */
    int largeurDuNom() {
        return Math.max(0, droiteDuPrix() - COLONNE_DU_PRIX - gaucheDuNom());
    }
}
