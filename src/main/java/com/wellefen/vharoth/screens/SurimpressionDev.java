package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.engine.ModeDev;
import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Profil;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

/**
 * La surimpression du mode développeur : le bloc que rend {@link ModeDev#resume}, sous les jauges,
 * et, quand le profil tourne, ses mesures en bas de l'écran.
 */
public final class SurimpressionDev {

    private static final Teinte T_TITRE = new Teinte(232, 176, 72);
    private static final Teinte T_LIGNE = new Teinte(222, 230, 214);

    void dessinerModeDev(Toile toile, VueDeJeu etat) {
        ModeDev dev = etat.getModeDev();
        if (dev.estActif()) {
            bloc(toile, dev.resume(etat), Gabarit.px(12), Gabarit.px(140), Gabarit.corps(16));
        }
        if (Profil.actif()) {
            String[] lignes = Profil.lignes();
            toile.police(Toile.Fonte.COURANTE, Gabarit.corps(12));
            int hauteur = lignes.length * (toile.montant() + toile.descendant()) + Gabarit.px(12);
            bloc(toile, lignes, Gabarit.px(12), CadreDeScene.hauteur() - Gabarit.px(12) - hauteur,
                    Gabarit.corps(12));
        }
    }

    /** Des lignes sur un fond sombre ; la première, si elle est en capitales, sert de titre. */
    private static void bloc(Toile toile, String[] lignes, int x, int y, int corps) {
        toile.police(Toile.Fonte.COURANTE, corps);
        int pas = toile.montant() + toile.descendant();
        int largeur = 0;
        for (String ligne : lignes) largeur = Math.max(largeur, toile.largeurTexte(ligne));
        int marge = Gabarit.px(6);
        toile.couleur(Pinceau.T_OMBRE, 0.66);
        toile.rectangle(x, y, largeur + marge * 2, pas * lignes.length + marge * 2);
        int base = y + marge + toile.montant();
        for (int i = 0; i < lignes.length; i++) {
            boolean titre = i == 0 && lignes[i].equals(lignes[i].toUpperCase());
            toile.couleur(titre ? T_TITRE : T_LIGNE);
            toile.texte(lignes[i], x + marge, base + pas * i);
        }
    }
}
