/*
 * Draws the title screen over the world. After darkening and a gradient, the layout is built from
 * the bottom up: first the prompt lines, then the command panel above them, then the title,
 * subtitle and prologue fitted above the panel. When an update is pending, its notice takes the
 * subtitle slot. The notice's entry animation keeps its progress in two fields between frames, so
 * it advances only while it is drawn each frame. The build label and any developer-mode notice go
 * last, in the top-right corner.
 */
package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.engine.Version;
import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.maj.Manifeste;
import com.wellefen.vharoth.maj.MiseAJour;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

/** L'écran-titre et l'annonce d'une mise à jour en attente. */
public final class EcranTitre {
    /**
     * Global time seen on the previous announcement frame; the next frame's step is measured from
     * it.
     */
    private double dernierTempsVu;
    // -1 tant qu'aucune annonce n'est en cours ; sinon le temps écoulé depuis son entrée.
    private double avancementDeLEntree = -1;

    private static final double DUREE_ENTREE = 0.7;
    private static final double PERIODE_DU_BATTEMENT = 1.35;
    private static final double AMPLITUDE_DU_BATTEMENT = 0.07;
    /**
     * Caps each frame's advance, so a stall of one whole time unit moves the entry by only 1/30,
     * and a full entry needs at least 21 drawn frames.
     */
    private static final double PAS_MAXIMAL = 1.0 / 30.0;

    void dessinerTitre(Toile toile, VueDeJeu etat) {
        Pinceau.assombrir(toile, 110); // ~0.43 d'opacité
        Pinceau.degradeVertical(toile, new Teinte(8, 10, 28), 4.5 / 12.75, new Teinte(40, 16, 8), 4.5 / 12.75);
        String[] commandes = {
            "ZQSD / WASD / Flèches : se déplacer",
            "Marcher vers une créature : engager le combat",
            "A : parler, examiner, ouvrir, valider",
            "La fontaine du village restaure PV et PM",
            "Combat : ↑/↓ puis A, B pour revenir",
            "X : journal des quêtes      F1 : mode développeur",
            "Start : pause — son, sauvegarde, quitter",
            "La sauvegarde se fait à la fontaine"
        };
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int hauteurCommandes = Pinceau.hauteurPour(toile, commandes.length);
        // The panel is never narrower than 480 px, measured with the 24-pt font set just above.
        int largeurCommandes = Math.max(Gabarit.px(480), Pinceau.largeurPour(toile, commandes));

        // The 32-pt font must be active here, because the panel top below subtracts the prompt
        // line's ascent in this font.
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(32));
        // The bottom line sits 16 px above the frame's edge; with a save, the prompt moves 34 px
        // higher to leave room for the new-game line.
        int ligneReprise = CadreDeScene.hauteur() - Gabarit.px(16);
        int ligneInvite = ligneReprise;
        if (etat.aUneSauvegarde()) {
            ligneInvite -= Gabarit.px(34);
        }
        int hautCommandes = ligneInvite - toile.montant() - Gabarit.px(16) - hauteurCommandes;

        // Le prologue : trois lignes.
        String[] prologue = {
            "À Ambre, la fontaine fournit le remède des habitants.",
            "Mais elle en donne de moins en moins.",
            "Sève cherche de l'aide pour comprendre pourquoi."
        };
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(32));
        int versLeSousTitre = toile.montant() + Gabarit.px(10);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int versLaMention = toile.montant() + Gabarit.px(6);
        int versLePrologue = Pinceau.INTERLIGNE + Gabarit.px(8);
        // Distance from the title baseline down to the bottom of the last prologue line, with each
        // offset measured in its own font.
        int hauteurDuHaut = (versLeSousTitre + versLaMention + versLePrologue
                + Pinceau.INTERLIGNE * (prologue.length - 1)) + toile.descendant();
        // The title stays at 140 px unless that would bring the prologue within 8 px of the panel,
        // in which case it rises.
        int baseEnseigne = Math.min(Gabarit.px(140),
                hautCommandes - Gabarit.px(8) - hauteurDuHaut);

        toile.police(Toile.Fonte.ENSEIGNE, Gabarit.corps(60));
        Pinceau.ombrePuisTexte(toile, Pinceau.T_OR, CadreDeScene.largeur() / 2, baseEnseigne, "VHAROTH");

        int y = baseEnseigne + versLeSousTitre;
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(32));
        Pinceau.ombrePuisTexte(toile, new Teinte(240, 226, 200), CadreDeScene.largeur() / 2, y, "LE RÉVEIL DU DRAGON");
        y += versLaMention;

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        // When an update is pending, its notice replaces the tagline in the same slot.
        if (!annoncerLaMiseAJour(toile, y, etat.getTempsGlobal())) {
            Pinceau.ombrePuisTexte(
                    toile, new Teinte(200, 200, 215), CadreDeScene.largeur() / 2, y, "— un mini-RPG en pixel art —");
        }
        y += versLePrologue;
        toile.couleur(new Teinte(230, 220, 200));
        for (String ligne : prologue) {
            Pinceau.centrerTexte(toile, ligne, CadreDeScene.largeur() / 2, y);
            y += Pinceau.INTERLIGNE;
        }

        // Le panneau des commandes.
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        Pinceau.panneau(toile, CadreDeScene.largeur() / 2 - largeurCommandes / 2, hautCommandes, largeurCommandes,
                hauteurCommandes);
        toile.couleur(new Teinte(222, 216, 192));
        int ligneCommande = Pinceau.premiereLigne(toile, hautCommandes);
        for (int i = 0; i < commandes.length; i++) {
            Pinceau.centrerTexte(
                    toile, commandes[i], CadreDeScene.largeur() / 2, ligneCommande + Pinceau.INTERLIGNE * i);
        }

        // Le « Appuyez sur A » respire : une simple sinusoïde sur l'alpha.
        int clignote = (int) (Math.sin(etat.getTempsGlobal() * 4.0) * 90 + 130);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(32));
        toile.couleur(new Teinte(255, 230, 150), Math.max(0, Math.min(255, clignote)) / 255.0);
        Pinceau.centrerTexte(toile, etat.aUneSauvegarde() ? "A : REPRENDRE" : "APPUYEZ SUR A",
                CadreDeScene.largeur() / 2, ligneInvite);

        // Only with a save; the line turns red while nouvellePartieAConfirmer holds.
        if (etat.aUneSauvegarde()) {
            toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
            toile.couleur(new Teinte(200, 226, 255));
            // La demande de confirmation s'annonce en rouge.
            toile.couleur(etat.nouvellePartieAConfirmer() ? new Teinte(230, 120, 110) : new Teinte(200, 226, 255));
            Pinceau.centrerTexte(toile, etat.nouvellePartieAConfirmer()
                            ? "Start encore : la partie sauvegardée sera perdue"
                            : "Start : nouvelle partie",
                    CadreDeScene.largeur() / 2, ligneReprise);
        }

        signerLeBuild(toile, etat);
    }

    /** Le build, petit et discret, dans le coin de l'écran ; en dessous, l'annonce du mode
     *  développeur s'il y en a une. */
    static void signerLeBuild(Toile toile, VueDeJeu etat) {
        String signature = Version.libelle();
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        // Right-aligned 6 px from the right edge; the shadow is the same text 1 px down and right
        // at two-thirds opacity.
        int x = CadreDeScene.largeur() - Gabarit.px(6) - toile.largeurTexte(signature);
        int y = Gabarit.px(6) + toile.montant();
        toile.couleur(Pinceau.T_OMBRE, 0.6666666666666666);
        toile.texte(signature, x + 1, y + 1);
        toile.couleur(new Teinte(184, 170, 148));
        toile.texte(signature, x, y);
        // The developer notice goes one line below the build label.
        annoncerLeModeDev(toile, etat, y + Pinceau.INTERLIGNE);
    }

    private static void annoncerLeModeDev(Toile toile, VueDeJeu etat, int y) {
        String ligne = etat.getModeDev().annonceDuTampon();
        // Null means no notice, and nothing is drawn.
        if (ligne == null) {
            return; // rien à annoncer.
        }
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        int x = CadreDeScene.largeur() - Gabarit.px(6) - toile.largeurTexte(ligne);
        toile.couleur(Pinceau.T_OMBRE, 0.6666666666666666);
        toile.texte(ligne, x + 1, y + 1);
        // Amber while developer mode is active, otherwise the build label's beige.
        toile.couleur(etat.getModeDev().estActif() ? new Teinte(232, 176, 72) : new Teinte(184, 170, 148));
        toile.texte(ligne, x, y);
    }

    /** Annonce une mise à jour en attente à la place du sous-titre. Le pas de temps est borné :
     *  un à-coup laisse l'ouverture inachevée au lieu de la sauter. */
    boolean annoncerLaMiseAJour(Toile toile, int base, double temps) {
        // With nothing pending, progress resets to -1, so a later announcement replays its entry
        // from the start.
        if (!MiseAJour.annonceEnAttente()) {
            avancementDeLEntree = -1;
            return false;
        }
        // The first frame starts at 0. Later frames add the elapsed time clamped to [0,
        // PAS_MAXIMAL], so a clock that goes backwards never rewinds the entry.
        if (avancementDeLEntree < 0) {
            avancementDeLEntree = 0;
        } else {
            avancementDeLEntree += Math.min(PAS_MAXIMAL, Math.max(0, temps - dernierTempsVu));
        }
        dernierTempsVu = temps;

        Manifeste manifeste = MiseAJour.annoncee();
        String ligne = "v" + manifeste.versionCode() + " disponible — Y pour installer";
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int large = toile.largeurTexte(ligne);
        int x = (CadreDeScene.largeur() - large) / 2;
        // Une ouverture avec un léger dépassement avant de se poser.
        double t = Math.min(1, avancementDeLEntree / DUREE_ENTREE);
        // Back-style easing: 0 at t=0 and 1 at t=1, rising above 1 before settling; t=0.8 gives 1
        // − 0.0216 + 0.0681 ≈ 1.05.
        double ouverture = 1 + 2.70158 * (t - 1) * (t - 1) * (t - 1) + 1.70158 * (t - 1) * (t - 1);
        // Once the entry is finished, the scale pulses ±0.07 with period PERIODE_DU_BATTEMENT.
        double battement = t < 1 ? 0 : AMPLITUDE_DU_BATTEMENT
                * Math.sin(2 * Math.PI * (avancementDeLEntree - DUREE_ENTREE) / PERIODE_DU_BATTEMENT);
        // The ink stays transparent until t=0.45, then rises linearly to opaque at t=1; t=0.725
        // gives 0.5.
        double encre = Math.min(1, Math.max(0, (t - 0.45) / 0.55));
        // The scale grows from 0.55 at t=0 to 1 at t=1, plus any pulse.
        double echelle = 0.45 * ouverture + 0.55 + battement;
        // The baseline shifts by the ascent times (scale − 1): with an ascent of 20 and a scale of
        // 0.55 it moves 9 px up.
        int haussee = base + (int) Math.round(toile.montant() * (echelle - 1));
        // The shadow is drawn first, at three-quarters of the ink's opacity.
        toile.couleur(Pinceau.T_OMBRE, encre * 0.75);
        toile.texteLisse(ligne, x + 1, haussee + 1, echelle);
        toile.couleur(Pinceau.T_OR, encre);
        toile.texteLisse(ligne, x, haussee, echelle);
        return true;
    }
}
