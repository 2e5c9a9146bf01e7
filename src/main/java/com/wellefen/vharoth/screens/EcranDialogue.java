package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.render.AtlasActeurs;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

import java.util.ArrayList;
import java.util.List;

public final class EcranDialogue {

    // --- La boîte de dialogue : portrait du PNJ à gauche, texte à droite -----------
    private static final int FACTEUR_VISAGE = 3;
    /** Nombre de lignes de texte par page de dialogue. */
    static final int LIGNES_PAR_PAGE = 4;
    private static final int MARGE_DIALOGUE = Gabarit.px(20);

    /**
     * Hauteur de la boîte de dialogue : assez pour le portrait, et pour la
     * page courante suivie de ses choix éventuels.
     */
    static int hauteurDuDialogue(Toile toile, VueDeJeu etat) {
        GameState.Dialogue dialogue = etat.getDialogue();
        if (dialogue == null) {
            return 0;
        }
        Planche visage = portraitDe(toile, dialogue);
        int lignesDeTexte = pageCourante(toile, etat, visage).size();
        int lignesDeChoix = dialogue.poseUnChoix(etat.getLigneDialogue()) ? dialogue.choix().size() : 0;
        // The box is at least as tall as the portrait. The text measure adds one line for the
        // speaker's name.
        return Math.max(
                Pinceau.BORD_PANNEAU * 2 + (visage == null ? 0 : visage.hauteur()) + 12,
                Pinceau.hauteurPour(toile, lignesDeTexte + lignesDeChoix + 1, Pinceau.interligne(toile)) + 8);
    }

    /**
     * Découpe la réplique repliée en pages de quatre lignes au plus : quand
     * la réplique continue, une page s'arrête à la dernière fin de phrase
     * qu'elle contient, ou après quatre lignes s'il n'y en a aucune.
     */
    static List<List<String>> paginer(List<String> lignes) {
        List<List<String>> pages = new ArrayList<>();
        int fin = 0;
        while (fin < lignes.size()) {
            int debut = fin;
            fin = Math.min(lignes.size(), fin + LIGNES_PAR_PAGE);
            if (fin < lignes.size()) {
                for (int i = fin - 1; i >= debut; i--) {
                    if (finitUnePhrase(lignes.get(i))) {
                        fin = i + 1;
                        break;
                    }
                }
            }
            // subList is a view of lignes, so the pages reflect any later change to that list.
            pages.add(lignes.subList(debut, fin));
        }
        return pages;
    }

    private static boolean finitUnePhrase(String ligne) {
        String texte = ligne.trim();
        return texte.endsWith(".") || texte.endsWith("!")
                || texte.endsWith("?") || texte.endsWith("…") || texte.endsWith("»");
    }

    /**
     * Les pages d'une réplique, remplies phrase par phrase tant qu'elles
     * tiennent en quatre lignes repliées à la largeur donnée. Une phrase plus
     * longue qu'une page entière est découpée par {@link #paginer}, et son
     * dernier morceau commence la page suivante.
     */
    static List<List<String>> paginerParPhrases(Toile toile, String replique, int largeur) {
        List<List<String>> pages = new ArrayList<>();
        StringBuilder page = new StringBuilder();
        for (String phrase : phrasesDe(replique)) {
            String essai = page.length() == 0 ? phrase : page + " " + phrase;
            // A sentence joins the current page only if the whole page, once rewrapped, still fits
            // in four lines.
            if (Pinceau.replier(toile, essai, largeur).size() <= LIGNES_PAR_PAGE) {
                page.setLength(0);
                page.append(essai);
                continue;
            }
            if (page.length() > 0) {
                pages.add(Pinceau.replier(toile, page.toString(), largeur));
                page.setLength(0);
            }
            List<String> seule = Pinceau.replier(toile, phrase, largeur);
            if (seule.size() <= LIGNES_PAR_PAGE) {
                page.append(phrase);
            } else {
                List<List<String>> morceaux = paginer(seule);
                // Every chunk but the last becomes a full page. The last chunk is rejoined with
                // spaces so the following sentences can be appended to it.
                pages.addAll(morceaux.subList(0, morceaux.size() - 1));
                page.append(String.join(" ", morceaux.get(morceaux.size() - 1)));
            }
        }
        if (page.length() > 0) {
            pages.add(Pinceau.replier(toile, page.toString(), largeur));
        }
        // An empty or blank replique yields no sentences. Returning one empty page keeps the
        // pages.get(...) calls of callers valid.
        return pages.isEmpty() ? List.of(List.of("")) : pages;
    }

    static List<String> phrasesDe(String texte) {
        List<String> phrases = new ArrayList<>();
        StringBuilder courante = new StringBuilder();
        // Sentences are cut on words ending with ".", "!", "?", "…" or "»". Runs of whitespace
        // count as one separator.
        for (String mot : texte.trim().split("\\s+")) {
            courante.append(courante.length() == 0 ? "" : " ").append(mot);
            if (finitUnePhrase(mot)) {
                phrases.add(courante.toString());
                courante.setLength(0);
            }
        }
        if (courante.length() > 0) {
            phrases.add(courante.toString());
        }
        return phrases;
    }

    /** La page du dialogue sous les yeux : repliée à la largeur du texte, puis feuilletée. */
    private static List<String> pageCourante(Toile toile, VueDeJeu etat, Planche visage) {
        GameState.Dialogue dialogue = etat.getDialogue();
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        // An out-of-range line index falls back to the last replique.
        String replique = dialogue.lignes().get(Math.min(etat.getLigneDialogue(), dialogue.lignes().size() - 1));
        List<List<String>> pages = paginerParPhrases(toile, replique, largeurTexteDialogue(visage));
        List<String> page = pages.get(Math.min(etat.getPageDialogue(), pages.size() - 1));
        // This reports the page count and the letter count to the state every time it runs, both
        // while measuring and while drawing.
        etat.signalerPagesDuDialogue(pages.size(), lettresDe(page));
        return page;
    }

    /** Le nombre de lettres qu'une page fait défiler, espaces de repliement comptés. */
    static int lettresDe(List<String> page) {
        int n = 0;
        for (String ligne : page) {
            n += ligne.length() + 1; // + l'espace qui tenait lieu de repliement
        }
        // Counts one space per wrap. For example, ["abc", "de"] gives 4 + 3 - 1 = 5, and an empty
        // page gives 0.
        return Math.max(0, n - 1);
    }

    private static Planche portraitDe(Toile toile, GameState.Dialogue dialogue) {
        return dialogue.pnj() == null
                ? null
                : AtlasActeurs.planchePortrait(toile.atelier(), dialogue.pnj(), FACTEUR_VISAGE);
    }

    /** Abscisse du texte : après le bord du panneau, et après le portrait s'il y en a un. */
    private static int xTexteDialogue(Planche visage) {
        int x = MARGE_DIALOGUE + Pinceau.BORD_PANNEAU + 6;
        return visage == null ? x + 8 : x + visage.largeur() + 18;
    }

    /** La largeur disponible pour le texte : le panneau moins son bord et le portrait. */
    private static int largeurTexteDialogue(Planche visage) {
        // MARGE + largeur - 2 * MARGE is the panel's right edge. The border, 8 px of padding and
        // the text's start are subtracted from it.
        return MARGE_DIALOGUE + CadreDeScene.largeur() - MARGE_DIALOGUE * 2
                - Pinceau.BORD_PANNEAU - 8 - xTexteDialogue(visage);
    }

    private static List<String> lignesDuDialogue(Toile toile, VueDeJeu etat, Planche visage) {
        GameState.Dialogue dialogue = etat.getDialogue();
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        String replique = dialogue.lignes().get(Math.min(etat.getLigneDialogue(), dialogue.lignes().size() - 1));
        return Pinceau.replier(toile, replique, largeurTexteDialogue(visage));
    }

    void dessinerDialogue(Toile toile, VueDeJeu etat) {
        GameState.Dialogue dialogue = etat.getDialogue();
        if (dialogue == null) {
            return;
        }
        Pinceau.assombrir(toile, 90);
        Planche visage = portraitDe(toile, dialogue);
        List<String> lignes = pageCourante(toile, etat, visage);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int largeur = CadreDeScene.largeur() - MARGE_DIALOGUE * 2;
        int hauteur = hauteurDuDialogue(toile, etat);
        int x = MARGE_DIALOGUE;
        int y = CadreDeScene.hauteur() - MARGE_DIALOGUE - hauteur;
        Pinceau.panneau(toile, x, y, largeur, hauteur);

        if (visage != null) {
            int xVisage = Pinceau.BORD_PANNEAU + x + 6;
            int yVisage = y + (hauteur - visage.hauteur()) / 2;
            toile.couleur(Pinceau.T_OMBRE, 90 / 255.0);
            toile.rectangle(xVisage - 3, yVisage - 3, visage.largeur() + 6, visage.hauteur() + 6);
            toile.image(visage, xVisage, yVisage);
        }

        // Le texte part à droite du portrait : nom en couleur, puis la réplique.
        int xTexte = xTexteDialogue(visage);
        int ligne = Pinceau.premiereLigne(toile, y);
        toile.couleur(Pinceau.T_OR);
        toile.texte(dialogue.nom(), xTexte, ligne);
        toile.couleur(Pinceau.T_BLANC);
        int pas = Pinceau.interligne(toile);
        int reste = etat.getRevelationDialogue();
        for (int i = 0; i < lignes.size() && reste > 0; i++) {
            String ligneAffichee = lignes.get(i);
            toile.texte(reste >= ligneAffichee.length() ? ligneAffichee : ligneAffichee.substring(0, reste), xTexte, ligne + pas * (i + 1));
            // Each line consumes its length plus one, matching lettresDe, so the text is fully
            // revealed exactly when the counter reaches that count.
            reste -= ligneAffichee.length() + 1; // + l'espace qui tenait lieu de repliement
        }

        if (dialogue.poseUnChoix(etat.getLigneDialogue())) {
            int base = ligne + pas * (lignes.size() + 1);
            for (int i = 0; i < dialogue.choix().size(); i++) {
                boolean pris = i == etat.getChoixCourant();
                int ligneChoix = base + pas * i;
                if (pris) {
                    Pinceau.pointeur(toile, xTexte, ligneChoix + (toile.descendant() - toile.montant()) / 2, true, etat.getTempsDeJeu());
                }
                toile.couleur(pris ? Pinceau.T_OR : Pinceau.T_BLANC);
                toile.texte(dialogue.choix().get(i).libelle(), xTexte + Pinceau.GOUTTIERE_POINTEUR, ligneChoix);
            }
        }
        // The continuation arrow and the prompt appear only once the page is fully revealed.
        if (!etat.dialogueRevele()) {
            return;
        }
        int xDroite = x + largeur - Pinceau.BORD_PANNEAU - 8;
        int yBas = y + hauteur - Pinceau.BORD_PANNEAU - 6;
        // Encore une page pour cette réplique : la flèche clignotante l'annonce ;
        // sinon, l'invite à poursuivre.
        String repliqueEntiere = dialogue.lignes().get(Math.min(etat.getLigneDialogue(), dialogue.lignes().size() - 1));
        // The replique is paginated again to learn whether pages remain after the current one.
        int pagesDeCetteReplique = paginerParPhrases(toile, repliqueEntiere, largeurTexteDialogue(visage)).size();
        if (etat.getPageDialogue() + 1 < pagesDeCetteReplique) {
            dessinerLeSigneDeSuite(toile, xDroite, yBas, etat.getTempsDeJeu());
            return;
        }
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(new Teinte(222, 240, 210));
        // On the last replique, the dialogue's own prompt replaces "A : suite".
        boolean derniere = etat.getLigneDialogue() >= dialogue.lignes().size() - 1;
        String invite = derniere ? dialogue.intention().invite() : "A : suite";
        toile.texte(invite, xDroite - toile.largeurTexte(invite), yBas);
    }

    /** Le petit triangle « ▼ » qui clignote au bas de la boîte quand ça continue. */
    static void dessinerLeSigneDeSuite(Toile toile, int xDroite, int yBas, double temps) {
        // Allumé pendant la moitié positive d'une période de 0,9 s.
        boolean allume = Math.sin(2 * temps * Math.PI / 0.9) >= 0;
        // The sine is non-negative for the first 0.45 s of each 0.9 s period.
        if (!allume) {
            return;
        }
        int largeur = 10;
        int hauteurTriangle = 6;
        toile.couleur(new Teinte(222, 240, 210));
        toile.polygone(
                new int[] { xDroite - largeur, xDroite, xDroite - largeur / 2 },
                new int[] { yBas - hauteurTriangle, yBas - hauteurTriangle, yBas });
    }
}
