/*
 * Draws the quest journal on one of three pages chosen by the game state: the list of ongoing
 * quests with a notebook under it, the detail of the followed quest, and the "ce que je sais"
 * register. Each page first builds its content as lines wrapped by Pinceau.replier to the text
 * width, because the panel height is derived from the line count. It then draws a centred panel
 * capped to the frame height, a header row, and the content through Page.ecrireLaPage down to a
 * floor above the footer. Last comes a right-aligned footer of controls. Widths, ascent and
 * descent depend on the current font, so font changes come before every measurement.
 */
package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.narrative.Faveur;
import com.wellefen.vharoth.narrative.IndiceEau;
import com.wellefen.vharoth.narrative.JournalQuete;
import com.wellefen.vharoth.narrative.Quete;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

import java.util.ArrayList;
import java.util.List;

/** Le journal des quêtes : la liste, le détail d'une quête, et ce que je sais. */
public final class EcranJournal {

    /** Nombre de faits de la quête suivie cités dans la liste. */
    public static final int FAITS_AU_JOURNAL = 3;

    /* ------------------------------------------------------------------ *
     *  JOURNAL DES QUÊTES
     * ------------------------------------------------------------------ */

    void dessinerJournalDesQuetes(Toile toile, VueDeJeu etat) {
        // Any page other than DETAIL and SAVOIR draws the list.
        switch (etat.getPageJournal()) {
            case DETAIL -> dessinerLeDetailDeLaQuete(toile, etat);
            case SAVOIR -> dessinerCeQueJeSais(toile, etat);
            default -> dessinerLaListeDesQuetes(toile, etat);
        }
    }

    /* ---------------- le détail d'un contrat : enjeu, piste, faits ---------------- */

    private void dessinerLeDetailDeLaQuete(Toile toile, VueDeJeu etat) {
        Quete q = etat.queteSuivie();
        // With no followed quest, the detail page falls back to the list instead of drawing an
        // empty panel.
        if (q == null) { dessinerLaListeDesQuetes(toile, etat); return; }

        // The panel spans the frame less 8 scaled pixels per side. Text also loses both borders
        // and 12 pixels of padding per side, hence the 24.
        int largeurPanneau = CadreDeScene.largeur() - Gabarit.px(8) * 2;
        int largeurTexte = largeurPanneau - Pinceau.BORD_PANNEAU * 2 - 24;
        // The font is set before wrapping because replier measures with the current font.
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(22));

        /* Le contenu d'abord, pour ne prendre que la place qu'il lui faut. */
        List<Page.Petite> page = new ArrayList<>();
        Teinte encre = new Teinte(240, 234, 210);
        Page.bloc(page, null, Pinceau.replier(toile, JournalQuete.enjeu(q, etat), largeurTexte), encre);
        Page.bloc(page, null, Pinceau.replier(toile, "Piste : " + JournalQuete.piste(q, etat), largeurTexte), encre);
        List<String> faits = new ArrayList<>();
        for (String f : JournalQuete.faits(q, etat)) faits.addAll(Pinceau.replier(toile, f, largeurTexte));
        // The placeholder makes sure the Faits block always has at least one line.
        if (faits.isEmpty()) faits.add("Rien d'établi encore.");
        Page.bloc(page, "Faits", faits, encre);

        int interligne = Page.interligneDuCarnet(toile);
        // Height adds both borders, two INTERLIGNE for the title row, one notebook line per entry
        // plus one, another INTERLIGNE and 12 scaled pixels. It is capped at the frame height less
        // 8; the floor passed to ecrireLaPage then cuts what does not fit.
        int panneauH = Math.min(CadreDeScene.hauteur() - 8,
                Pinceau.BORD_PANNEAU * 2 + Pinceau.INTERLIGNE * 2
                        + (page.size() + 1) * interligne + Pinceau.INTERLIGNE + Gabarit.px(12));
        int px = CadreDeScene.largeur() / 2 - largeurPanneau / 2;
        int py = CadreDeScene.hauteur() / 2 - panneauH / 2;
        Pinceau.panneau(toile, px, py, largeurPanneau, panneauH);

        int lx = px + Pinceau.BORD_PANNEAU + 12;
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int ligne = Pinceau.premiereLigne(toile, py);
        toile.couleur(Pinceau.T_OR); toile.texte(q.titre, lx, ligne);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(new Teinte(232, 226, 200));
        // Progress is clamped to the target, so an advance of 5 on a target of 3 reads 3/3.
        String statut = "en cours  " + Math.min(q.avancement(etat), q.objectif.cible()) + "/" + q.objectif.cible();
        // Right alignment: the right inner edge less the text's own width, measured in the 16 size
        // font just set.
        toile.texte(statut, px + largeurPanneau - Pinceau.BORD_PANNEAU - 12 - toile.largeurTexte(statut), ligne);
        // The floor is the footer baseline less the ascent and descent of the 16 size font and 4
        // scaled pixels, so page lines stop above the footer.
        int limite = py + panneauH - Pinceau.BORD_PANNEAU - 6 - toile.montant() - toile.descendant() - Gabarit.px(4);
        // Content starts one INTERLIGNE plus one notebook line below the title baseline.
        Page.ecrireLaPage(toile, page, lx, ligne + Pinceau.INTERLIGNE + interligne, interligne, limite);

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(new Teinte(232, 226, 200));
        String pied = "B : revenir   X : refermer";
        toile.texte(pied, px + largeurPanneau - Pinceau.BORD_PANNEAU - 12 - toile.largeurTexte(pied),
                py + panneauH - Pinceau.BORD_PANNEAU - 6);
    }

    /* ---------------- ce que je sais : les faits établis ---------------- */

    private void dessinerCeQueJeSais(Toile toile, VueDeJeu etat) {
        List<JournalQuete.Savoir> blocs = JournalQuete.savoir(etat);
        /* Le premier bloc affiché, borné à la liste. */
        int premier = Math.max(0, Math.min(blocs.size() - 1, etat.getSavoirDefile()));

        int largeurPanneau = CadreDeScene.largeur() - Gabarit.px(8) * 2;
        int largeurTexte = largeurPanneau - Pinceau.BORD_PANNEAU * 2 - 24;
        // Wrapping measures with the notebook font, so it must be set first.
        toile.police(Toile.Fonte.COURANTE, Page.CORPS_DU_CARNET);

        /* L'entête : le rappel de la trace retenue et le mot du registre. */
        List<Page.Petite> page = new ArrayList<>();
        Teinte encre = new Teinte(240, 234, 210);
        // Lines are narrowed by the pointer gutter because the page is written shifted right by
        // that gutter at 261.
        int largeurTrace = largeurTexte - Pinceau.GOUTTIERE_POINTEUR;
        String[] entetes = { etat.rappelDeLaTraceRetenue(), etat.getMotDuRegistre() };
        for (String entete : entetes) {
            // Null header entries are skipped, so either reminder may be absent.
            if (entete == null) continue;
            for (String l : Pinceau.replier(toile, entete, largeurTrace)) {
                page.add(new Page.Petite(l, Pinceau.T_OR));
            }
        }

        // The dots mark that earlier blocks are scrolled out of view.
        if (premier > 0) {
            page.add(new Page.Petite("· · ·", new Teinte(232, 226, 200)));
        }
        boolean premierBloc = true;
        for (JournalQuete.Savoir b : blocs.subList(premier, blocs.size())) {
            List<String> lignes = new ArrayList<>();
            for (String f : b.lignes()) lignes.addAll(Pinceau.replier(toile, f, largeurTrace));
            // The block whose trace is the held trace, compared by identity, gets a bullet before
            // its title.
            boolean aLaMain = b.trace() != null && b.trace() == etat.getTraceRetenue();
            // The extra flag is true only for the first block shown.
            Page.bloc(page, (aLaMain ? "• " : "") + b.titre(), lignes, encre, premierBloc);
            premierBloc = false;
        }

        int interligne = Page.interligneDuCarnet(toile);
        int panneauH = Math.min(CadreDeScene.hauteur() - 8,
                Pinceau.BORD_PANNEAU * 2 + Pinceau.INTERLIGNE * 2
                        + (page.size() + 1) * interligne + Pinceau.INTERLIGNE + Gabarit.px(12));
        int px = CadreDeScene.largeur() / 2 - largeurPanneau / 2;
        int py = CadreDeScene.hauteur() / 2 - panneauH / 2;
        Pinceau.panneau(toile, px, py, largeurPanneau, panneauH);

        int lx = px + Pinceau.BORD_PANNEAU + 12;
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int ligne = Pinceau.premiereLigne(toile, py);
        // The tabs change the font to size 20, so the counter below resets it to 16 before
        // measuring.
        ongletsDuJournal(toile, lx, ligne, true);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(new Teinte(232, 226, 200));
        // The counter shows the 1-based index of the first block shown out of the total.
        String compte = (premier + 1) + " / " + blocs.size();
        toile.texte(compte, px + largeurPanneau - Pinceau.BORD_PANNEAU - 12 - toile.largeurTexte(compte), ligne);

        // The floor is measured with the 16 size footer font set at 255.
        int limite = py + panneauH - Pinceau.BORD_PANNEAU - 6 - toile.montant() - toile.descendant() - Gabarit.px(4);
        Page.ecrireLaPage(toile, page, lx + Pinceau.GOUTTIERE_POINTEUR,
                ligne + Pinceau.INTERLIGNE + interligne, interligne, limite, etat.getTempsDeJeu());

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(new Teinte(232, 226, 200));
        /* Les consignes ne nomment que ce qui peut arriver, et le défilement
         * n'est nommé que là où il y a à quoi défiler. */
        JournalQuete.Savoir courant = etat.blocCourantDuRegistre();
        boolean aCeQuoiPorter = courant != null && courant.trace() != null;
        String pied;
        // The order matters: a held trace overrides everything, then a current block carrying a
        // trace offers A. Scrolling is named only when more than one block exists.
        if (etat.getTraceRetenue() != null) {
            pied = "A : rapprocher   B : lâcher   ↑/↓ : défiler";
        } else if (aCeQuoiPorter) {
            pied = "A : retenir   ↑/↓ : défiler   < > : les quêtes   X : refermer";
        } else if (blocs.size() > 1) {
            pied = "↑/↓ : défiler   < > : les quêtes   X : refermer";
        } else {
            pied = "< > : les quêtes   X : refermer";
        }
        toile.texte(pied, px + largeurPanneau - Pinceau.BORD_PANNEAU - 12 - toile.largeurTexte(pied),
                py + panneauH - Pinceau.BORD_PANNEAU - 6);
    }

    // Les onglets du journal ; l'onglet actif est surligné d'or.
    private static void ongletsDuJournal(Toile toile, int lx, int ligne, boolean surLeCarnet) {
        // This sets its own font, so callers must restore theirs afterwards, as both do.
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(20));
        String[] noms = { "En cours", "Ce que je sais" };
        int x = lx;
        for (int i = 0; i < noms.length; i++) {
            // The first tab is active on the list page and the second on the register.
            boolean actif = (i == 1) == surLeCarnet;
            int largeur = toile.largeurTexte(noms[i]);
            if (actif) {
                // The highlight box spans ascent plus descent around the baseline, padded by 4
                // scaled pixels vertically and 8 horizontally.
                toile.couleur(Pinceau.T_OR, 0.1803921568627451);
                toile.rectangle(x - Gabarit.px(8), ligne - toile.montant() - Gabarit.px(4),
                        largeur + Gabarit.px(16), toile.montant() + toile.descendant() + Gabarit.px(8));
            }
            toile.couleur(actif ? Pinceau.T_OR : new Teinte(150, 144, 128));
            toile.texte(noms[i], x, ligne);
            // The next tab starts after this one's width plus a 30 scaled pixel gap.
            x += Gabarit.px(30) + largeur;
        }
    }

    private void dessinerLaListeDesQuetes(Toile toile, VueDeJeu etat) {
        List<Quete> enCours = etat.quetesEnCours();
        Quete suivie = etat.queteSuivie();

        List<String> lignes = new ArrayList<>();
        /* Au-delà de six quêtes, la fenêtre se centre sur la quête suivie. */
        final int montreLes = 6;
        int premier = 0;
        if (enCours.size() > montreLes) {
            int autour = Math.max(0, enCours.indexOf(suivie));
            // The window starts three before the followed quest, clamped to the list. With 10
            // quests and the followed one at index 8, 8-3=5 is capped to 10-6=4, showing indices 4
            // to 9. An unfound quest gives index -1, raised to 0.
            premier = Math.max(0, Math.min(autour - montreLes / 2, enCours.size() - montreLes));
        }
        if (premier > 0) lignes.add("· · ·");
        int ligneDuPointeur = -1;
        for (Quete q : enCours.subList(premier, Math.min(enCours.size(), premier + montreLes))) {
            // The pointer index is taken from the line list, so a leading dots line shifts it by
            // one.
            if (q == suivie) ligneDuPointeur = lignes.size();
            lignes.add(q.titre + "  —  " + Math.min(q.avancement(etat), q.objectif.cible())
                    + "/" + q.objectif.cible());
        }
        // Trailing dots mark quests hidden after the window.
        if (premier + montreLes < enCours.size()) lignes.add("  · · ·");
        if (enCours.isEmpty()) {
            lignes.add("Rien en cours.");
            lignes.add("Cherchez un « ! » au-dessus d'une tête.");
        }

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int largeurMax = 0;
        for (String ligne : lignes) largeurMax = Math.max(largeurMax, toile.largeurTexte(ligne));
        int largeurGarantie = 460;
        // Width is at least 460 and at most the frame less 8 scaled pixels per side. Within that
        // it fits the widest line plus the pointer gutter, both borders and 40 pixels.
        int largeur = Math.min(CadreDeScene.largeur() - Gabarit.px(8) * 2,
                Math.max(largeurGarantie, Pinceau.GOUTTIERE_POINTEUR + largeurMax
                        + Pinceau.BORD_PANNEAU * 2 + 40));
        int largeurTexte = largeur - Pinceau.BORD_PANNEAU * 2 - 24;
        /* Le détail de la quête suivie : enjeu, piste et premiers faits. */
        toile.police(Toile.Fonte.COURANTE, Page.CORPS_DU_CARNET);
        List<String> detail = new ArrayList<>();
        if (suivie != null) {
            detail.addAll(Pinceau.replier(toile, JournalQuete.enjeu(suivie, etat), largeurTexte));
            detail.addAll(Pinceau.replier(toile, "Piste : " + JournalQuete.piste(suivie, etat), largeurTexte));
            List<String> faits = JournalQuete.faits(suivie, etat);
            // At most FAITS_AU_JOURNAL facts are quoted; fewer if the quest has fewer.
            int cites = Math.min(FAITS_AU_JOURNAL, faits.size());
            for (int i = 0; i < cites; i++) detail.addAll(Pinceau.replier(toile, faits.get(i), largeurTexte));
        }
        /* Les indices de la piste d'eau observés, puis leur bilan. */
        List<String> traces = new ArrayList<>();
        for (IndiceEau i : etat.getIndicesEauObserves()) {
            traces.addAll(Pinceau.replier(toile, "· " + i.lieu + " — " + i.relecture, largeurTexte));
        }
        String bilan = etat.bilanPisteEau();
        // The water-trail summary follows the observed clues, when the state has one.
        if (bilan != null) traces.addAll(Pinceau.replier(toile, bilan, largeurTexte));

        /* Les faveurs obtenues. */
        List<String> faveurs = new ArrayList<>();
        for (Faveur f : Faveur.values()) {
            if (etat.aLaFaveur(f)) {
                faveurs.addAll(Pinceau.replier(toile, "· " + f.nom, largeurTexte));
            }
        }

        /* La hauteur se compte en interlignes de la liste et du carnet. */
        int interligne = Page.interligneDeLaListe(toile);
        int hauteurDeLaListe = lignes.size() * interligne;
        int interligneDuCarnet = Page.interligneDuCarnet(toile);
        List<Page.Petite> petites = new ArrayList<>();
        Page.bloc(petites, null, detail, new Teinte(240, 234, 210));
        Page.bloc(petites, "Piste d'eau", traces, new Teinte(196, 232, 236));
        Page.bloc(petites, "Faveurs", faveurs, new Teinte(222, 240, 210));
        // Empty lists passed to Page.bloc may add nothing; the height counts whatever entries were
        // produced, plus one line.
        int hauteurDuCarnet = (petites.size() + 1) * interligneDuCarnet;

        // This is ceiling division into INTERLIGNE rows plus 4 for header and footer. For example,
        // with a 150 pixel list, a 200 pixel notebook and an INTERLIGNE of 30, (350+29)/30 = 12,
        // giving 16 rows.
        int nombreDeLignes = (hauteurDeLaListe + hauteurDuCarnet + Pinceau.INTERLIGNE - 1)
                / Pinceau.INTERLIGNE + 4;
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(32));
        // The row count is turned into pixels under the 32 size font set just before, then capped
        // at the frame height less 8.
        int panneauH = Math.min(CadreDeScene.hauteur() - 8,
                Pinceau.hauteurPour(toile, nombreDeLignes));
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));

        int px = CadreDeScene.largeur() / 2 - largeur / 2;
        int py = CadreDeScene.hauteur() / 2 - panneauH / 2;
        Pinceau.panneau(toile, px, py, largeur, panneauH);

        int lx = px + Pinceau.BORD_PANNEAU + 12;
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(32));
        int ligne = Pinceau.premiereLigne(toile, py);
        ongletsDuJournal(toile, lx, ligne, false);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(new Teinte(232, 226, 200));
        // The count of returned quests is shown against the total number of Quete values.
        String rendues = etat.quetesRendues() + " / " + Quete.values().length + " accomplies";
        toile.texte(rendues, px + largeur - Pinceau.BORD_PANNEAU - 12 - toile.largeurTexte(rendues), ligne);

        /* Le plancher se mesure à la police des consignes. */
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        int limite = py + panneauH - Pinceau.BORD_PANNEAU - 6 - toile.montant() - toile.descendant() - Gabarit.px(4);
        /* La liste, avec le pointeur sur la quête suivie. */
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int xTexte = lx + Pinceau.GOUTTIERE_POINTEUR;
        // The list starts two INTERLIGNE below the tab baseline.
        int y = ligne + Pinceau.INTERLIGNE * 2;
        for (int i = 0; i < lignes.size(); i++) {
            if (i == ligneDuPointeur) {
                // Offsetting the baseline by half of (descent - ascent) centres the pointer on the
                // glyphs' height.
                Pinceau.pointeur(toile, lx, y + (toile.descendant() - toile.montant()) / 2, true,
                        etat.getTempsDeJeu());
            }
            toile.couleur(i == ligneDuPointeur ? Pinceau.T_OR : Pinceau.T_BLANC);
            toile.texte(lignes.get(i), xTexte, y);
            y += interligne;
        }
        // The notebook continues straight after the last list line, at the same y.
        Page.ecrireLaPage(toile, petites, lx, y, interligneDuCarnet, limite);

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(new Teinte(232, 226, 200));
        String pied;
        // The footer names quest switching only when more than one quest is ongoing, and the
        // detail key only when any is ongoing.
        if (enCours.isEmpty()) pied = "< > : ce que je sais   X : refermer";
        else if (enCours.size() > 1) pied = "A : détail   ↑/↓ : autre quête   < > : ce que je sais   X : refermer";
        else pied = "A : détail   < > : ce que je sais   X : refermer";
        toile.texte(pied, px + largeur - Pinceau.BORD_PANNEAU - 12 - toile.largeurTexte(pied),
                py + panneauH - Pinceau.BORD_PANNEAU - 6);
    }

}
