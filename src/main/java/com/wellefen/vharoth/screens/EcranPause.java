/*
 * Draws the pause menu as a panel centred on the scene. It first measures the entry labels, the
 * confirmation warning and the key-hint footer at their own font sizes to set the panel's width
 * and height. It then draws the title, one line per MenuPause entry with the pointer on the chosen
 * one, the warning when a new game awaits confirmation, and the footer. The font lives on the
 * toile, so each measurement sets its size first.
 */
package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.audio.Sons;
import com.wellefen.vharoth.engine.MenuPause;
import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

/** Le menu de pause : une ligne par entrée du {@link MenuPause}, le pointeur sur la ligne choisie. */
public final class EcranPause {

    private static final Teinte T_ETEINT = new Teinte(150, 144, 128);

    void dessinerMenuPause(Toile toile, VueDeJeu etat) {
        MenuPause[] lignes = MenuPause.values();
        String[] libelles = new String[lignes.length];
        for (int i = 0; i < lignes.length; i++) {
            libelles[i] = libelle(lignes[i], etat);
        }
        MenuPause choisie = etat.getLignePause();
        boolean aConfirmer = etat.nouvellePartieAConfirmer();
        String confirmation = "A encore : la partie en cours sera perdue";
        String pied = choisie.seRegle() ? "< > : régler   A : couper   B : reprendre" : "A : choisir   B : reprendre";

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        // The width is at least px(420), widened to the widest label at size 24 plus the pointer
        // gutter and a 12-pixel margin; the 16-size hint lines can widen it further.
        int largeur = Math.max(Gabarit.px(420),
                Pinceau.largeurPour(toile, libelles) + Pinceau.GOUTTIERE_POINTEUR + Gabarit.px(12));
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        largeur = Math.max(largeur, Pinceau.largeurPour(toile, confirmation, pied));
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        // The height reserves four rows beyond the entries.
        int hauteur = Pinceau.hauteurPour(toile, lignes.length + 4);
        // With a width of 420 on the 480-wide scene, x = 240 - 210 = 30.
        int x = CadreDeScene.largeur() / 2 - largeur / 2;
        int y = CadreDeScene.hauteur() / 2 - hauteur / 2;
        Pinceau.panneau(toile, x, y, largeur, hauteur);

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(32));
        int ligne = Pinceau.premiereLigne(toile, y);
        toile.couleur(Pinceau.T_OR);
        Pinceau.centrerTexte(toile, "PAUSE", CadreDeScene.largeur() / 2, ligne);

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int lx = x + Pinceau.BORD_PANNEAU + Gabarit.px(12);
        ligne += Pinceau.INTERLIGNE + Gabarit.px(12);
        for (int i = 0; i < lignes.length; i++) {
            MenuPause m = lignes[i];
            boolean prise = m == choisie;
            boolean disponible = m.disponible(etat);
            if (prise) {
                // Adding (descent - ascent) / 2, which is negative, to the baseline raises the
                // pointer to the middle of the text.
                Pinceau.pointeur(toile, lx, ligne + (toile.descendant() - toile.montant()) / 2, disponible,
                        etat.getTempsGlobal());
                // The font is set to 24 again after the pointer, so the label does not depend on
                // what the pointer left on the toile.
                toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
            }
            // An unavailable entry stays dimmed even when it is chosen.
            toile.couleur(!disponible ? T_ETEINT : prise ? Pinceau.T_OR : Pinceau.T_BLANC);
            toile.texte(libelles[i], lx + Pinceau.GOUTTIERE_POINTEUR, ligne);
            ligne += Pinceau.INTERLIGNE;
        }

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        int bas = y + hauteur - Pinceau.BORD_PANNEAU - 6;
        // The warning sits one text height above the footer baseline.
        if (aConfirmer) {
            toile.couleur(new Teinte(230, 120, 110));
            Pinceau.centrerTexte(toile, confirmation, CadreDeScene.largeur() / 2,
                    bas - toile.montant() - toile.descendant());
        }
        toile.couleur(new Teinte(232, 226, 200));
        Pinceau.centrerTexte(toile, pied, CadreDeScene.largeur() / 2, bas);
    }

    /** Le libellé d'une ligne ; celle du son montre le volume, ou « coupé ». */
    private static String libelle(MenuPause ligne, VueDeJeu etat) {
        // Only the sound line gets a suffix with the volume or the muted state.
        if (ligne != MenuPause.SON) {
            return ligne.libelle(etat);
        }
        return ligne.libelle(etat) + " : " + (Sons.estEnSourdine() ? "coupé"
                : Sons.volume() + " / " + Sons.VOLUME_MAXIMUM);
    }
}
