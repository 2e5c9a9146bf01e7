package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

import java.util.List;

/**
 * Le carnet du journal : des petites lignes en petits caractères, regroupées en blocs titrés,
 * puis écrites à la suite jusqu'au plancher du panneau.
 */
final class Page {

    /** Le corps du carnet. */
    static final int CORPS_DU_CARNET = Gabarit.corps(22);

    /** Le corps de la liste des quêtes. */
    private static final int CORPS_DE_LA_LISTE = Gabarit.corps(24);

    /** La teinte des titres de bloc. */
    private static final Teinte T_TITRE = new Teinte(232, 206, 140);

    private Page() {
    }

    /** Une ligne du carnet ; marquée, elle porte le pointeur. */
    record Petite(boolean marquee, String texte, Teinte teinte) {
        Petite(String texte, Teinte teinte) {
            this(false, texte, teinte);
        }
    }

    /** Ajoute un bloc, sans pointeur ; un bloc sans ligne n'est pas écrit. */
    static void bloc(List<Petite> page, String titre, List<String> lignes, Teinte encre) {
        bloc(page, titre, lignes, encre, false);
    }

    /**
     * Ajoute un bloc : une ligne blanche s'il en suit un autre, son titre s'il en a un, puis ses
     * lignes. Le titre du premier bloc porte le pointeur.
     */
    static void bloc(List<Petite> page, String titre, List<String> lignes, Teinte encre,
            boolean premierBloc) {
        if (lignes.isEmpty()) return;
        if (!page.isEmpty()) page.add(new Petite("", encre));
        if (titre != null) page.add(new Petite(premierBloc, titre, T_TITRE));
        for (String ligne : lignes) page.add(new Petite(ligne, encre));
    }

    /** L'interligne du carnet ; la police du carnet reste posée. */
    static int interligneDuCarnet(Toile toile) {
        toile.police(Toile.Fonte.COURANTE, CORPS_DU_CARNET);
        return toile.montant() + toile.descendant() + Gabarit.px(2);
    }

    /** L'interligne de la liste des quêtes ; la police de la liste reste posée. */
    static int interligneDeLaListe(Toile toile) {
        toile.police(Toile.Fonte.COURANTE, CORPS_DE_LA_LISTE);
        return Pinceau.interligne(toile);
    }

    /** Écrit la page à partir de la ligne de base {@code y}, sans passer le plancher. */
    static void ecrireLaPage(Toile toile, List<Petite> page, int x, int y, int pas, int limite) {
        ecrireLaPage(toile, page, x, y, pas, limite, -1);
    }

    /**
     * Même écriture ; les lignes marquées portent le pointeur dans la gouttière, à gauche de
     * {@code x}, animé au temps donné. Une page qui déborde finit sur « · · · ».
     */
    static void ecrireLaPage(Toile toile, List<Petite> page, int x, int y, int pas, int limite,
            double temps) {
        toile.police(Toile.Fonte.COURANTE, CORPS_DU_CARNET);
        for (int i = 0; i < page.size(); i++) {
            Petite petite = page.get(i);
            if (y > limite || (y + pas > limite && i < page.size() - 1)) {
                toile.couleur(Pinceau.T_BLANC, 0.6);
                toile.texte("· · ·", x, Math.min(y, limite));
                return;
            }
            if (petite.marquee() && temps >= 0) {
                Pinceau.pointeur(toile, x - Pinceau.GOUTTIERE_POINTEUR,
                        y + (toile.descendant() - toile.montant()) / 2, true, temps);
                toile.police(Toile.Fonte.COURANTE, CORPS_DU_CARNET);
            }
            toile.couleur(petite.teinte());
            toile.texte(petite.texte(), x, y);
            y += pas;
        }
    }
}
