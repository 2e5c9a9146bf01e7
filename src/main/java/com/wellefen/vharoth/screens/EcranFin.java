/*
 * Draws the two end screens, the fall and the victory, onto a Toile from the current game state.
 * Each screen paints a vertical gradient, a shadowed headline, narrative lines, the shared
 * statistics panel, one status line chosen from the state, and the A and B prompts. Both screens
 * hand the statistics to dessinerStatistiques, which sizes its panel to the widest line before
 * drawing, and the victory screen appends the closing word from JournalQuete to it. Every text
 * call uses the font and colour last set on the Toile, so each block sets both before drawing.
 */
package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.narrative.JournalQuete;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

/** Les deux fins — le tombeau et le ciel ouvert — et ce qu'emporte chacune. */
public final class EcranFin {

    /* ------------------------------------------------------------------ *
     *  GAME OVER
     * ------------------------------------------------------------------ */

    void dessinerGameOver(Toile toile, VueDeJeu etat) {
        Pinceau.degradeVertical(toile, new Teinte(30, 4, 8), 0.9215686274509803, new Teinte(8, 4, 6),
                0.9607843137254902);

        toile.police(Toile.Fonte.ENSEIGNE, Gabarit.corps(60));
        Pinceau.ombrePuisTexte(toile, new Teinte(220, 70, 60),
                CadreDeScene.largeur() / 2, Gabarit.px(170), "VOUS ÊTES TOMBÉ...");

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        toile.couleur(new Teinte(220, 200, 190));
        Pinceau.centrerTexte(toile, "Le royaume ne s'est pas arrêté. Les sceaux tiennent encore.",
                CadreDeScene.largeur() / 2, Gabarit.px(220));

        // The panel starts just below the subtitle baseline and grows with its line count, so the
        // price line and prompts sit at fixed heights beneath it.
        dessinerStatistiques(toile, etat, Gabarit.px(268));

        /* Le prix du relevage dépend de la réserve de Sève. */
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        toile.couleur(new Teinte(200, 190, 175));
        // The threshold of two matches the two casiers named in the message: a reserve of 1 or 0
        // takes the gold-only wording.
        boolean etagere = etat.reserveDeSeve() >= 2;
        Pinceau.centrerTexte(toile, etagere
                        ? "Sève prendra deux casiers de sa réserve, et une part de votre or."
                        : "Son étagère est vide : le relevage se paiera en or seul.",
                CadreDeScene.largeur() / 2, Gabarit.px(470));

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(32));
        toile.couleur(new Teinte(255, 230, 150));
        Pinceau.centrerTexte(toile, "A : reprendre au village",
                CadreDeScene.largeur() / 2, Gabarit.px(512));
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        toile.couleur(new Teinte(190, 180, 168));
        Pinceau.centrerTexte(toile, "B : abandonner la partie",
                CadreDeScene.largeur() / 2, Gabarit.px(546));
    }

    /* ------------------------------------------------------------------ *
     *  VICTOIRE
     * ------------------------------------------------------------------ */

    void dessinerVictoire(Toile toile, VueDeJeu etat) {
        Pinceau.degradeVertical(toile, new Teinte(40, 32, 6), 0.9215686274509803, new Teinte(10, 8, 4),
                0.9607843137254902);

        toile.police(Toile.Fonte.ENSEIGNE, Gabarit.corps(60));
        Pinceau.ombrePuisTexte(toile, Pinceau.T_OR,
                CadreDeScene.largeur() / 2, Gabarit.px(170), "VICTOIRE !");

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        toile.couleur(new Teinte(240, 230, 200));
        Pinceau.centrerTexte(toile, "Le lien est rompu. Vharoth est vivant et libre.",
                CadreDeScene.largeur() / 2, Gabarit.px(212));
        Pinceau.centrerTexte(toile, "À Ambre, le dépôt cesse. Les habitants ont besoin de vous.",
                CadreDeScene.largeur() / 2, Gabarit.px(240));

        /* Les statistiques, suivies du mot de la fin. */
        dessinerStatistiques(toile, etat, Gabarit.px(256), JournalQuete.motDeLaFin(etat));

        // The same flag picks both the status line and the B prompt, so the two always agree on
        // whether the write succeeded.
        boolean aLAbri = etat.victoireALAbri();
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        toile.couleur(new Teinte(200, 226, 255));
        Pinceau.centrerTexte(toile, aLAbri
                        ? "Le lien rompu est écrit : la partie est à l'abri."
                        : "Le lien rompu n'a pas pu être écrit : la partie n'est pas à l'abri.",
                CadreDeScene.largeur() / 2, Gabarit.px(490));

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(32));
        toile.couleur(new Teinte(255, 230, 150));
        Pinceau.centrerTexte(toile, "A : redescendre à Ambre",
                CadreDeScene.largeur() / 2, Gabarit.px(526));
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        toile.couleur(new Teinte(240, 230, 200));
        Pinceau.centrerTexte(toile, aLAbri ? "B : revenir au titre" : "B : réessayer l'écriture",
                CadreDeScene.largeur() / 2, Gabarit.px(568));
    }

    /**
     * Le panneau des statistiques de la partie, suivi des lignes en plus.
     * Le même panneau sert aux deux fins.
     */
    private void dessinerStatistiques(Toile toile, VueDeJeu etat, int py, String... enPlus) {
        // The cast drops any fraction, so the clock below shows whole seconds.
        int secondes = (int) etat.getTempsDeJeu();

        // The four fixed lines always come first, and the extra lines follow in the order given.
        // The fall count is added only when at least one fall happened.
        String[] lignes = java.util.stream.Stream.concat(
                java.util.stream.Stream.of(
                        "Niveau atteint : " + etat.getPlayer().getLevel(),
                        "Créatures vaincues : " + etat.getEnnemisVaincus()
                                + (etat.getChutes() > 0 ? "   ·   chutes : " + etat.getChutes() : ""),
                        "Dégâts infligés/subis : " + etat.getDegatsInfliges() + " / " + etat.getDegatsSubis(),
                        String.format("Temps de jeu : %02d:%02d", secondes / 60, secondes % 60)),
                java.util.Arrays.stream(enPlus)).toArray(String[]::new);

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int largeurPanneau = 0;
        // Widths are measured in the 24 size font set just above, which must stay the font used
        // for drawing at 117 or the panel would not fit its text.
        for (String ligne : lignes) largeurPanneau = Math.max(largeurPanneau, toile.largeurTexte(ligne));
        int marge = Gabarit.px(36);
        // The panel is the widest line plus a margin on each side, capped at the frame width less
        // 40 scaled pixels.
        int panneauW = Math.min(CadreDeScene.largeur() - Gabarit.px(40), marge * 2 + largeurPanneau);
        int panneauH = Pinceau.hauteurPour(toile, lignes.length);
        // The x position centres the panel horizontally. The height comes from Pinceau for the
        // number of lines.
        Pinceau.panneau(toile, (CadreDeScene.largeur() - panneauW) / 2, py, panneauW, panneauH);

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        toile.couleur(Pinceau.T_BLANC);
        // Lines start at the panel's first baseline and step down by one INTERLIGNE each, centred
        // on the frame.
        int laLigne = Pinceau.premiereLigne(toile, py);
        for (String ligne : lignes) {
            Pinceau.centrerTexte(toile, ligne, CadreDeScene.largeur() / 2, laLigne);
            laLigne += Pinceau.INTERLIGNE;
        }
    }

}
