package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.engine.Camera;
import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.persistence.Reglages;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Profil;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;
import com.wellefen.vharoth.world.GameMap;

import java.util.List;

/**
 * L'affichage tête haute de l'exploration : les jauges du héros, la minicarte, la bande du bas
 * (ce que A ferait ici, et le dernier message de la partie) et la carte dépliée.
 */
public final class Hud {

    /** Les teintes des jauges et de leur fond. */
    private static final Teinte T_PV = new Teinte(206, 64, 60);
    private static final Teinte T_PM = new Teinte(72, 118, 224);
    private static final Teinte T_XP = new Teinte(232, 192, 74);
    private static final Teinte T_FOND = new Teinte(34, 22, 28);

    /** La marge de l'affichage au bord de l'écran. */
    private static final int BORD = Gabarit.px(12);

    /** L'échelle de la minicarte et celle de la carte dépliée. */
    private static final int ECHELLE_MINICARTE = 1;
    private static final int ECHELLE_CARTE = 4;

    /** Le temps pendant lequel un message de la partie reste à l'écran, en secondes. */
    private static final double DUREE_MESSAGE = 4.0;

    private final RenduMonde monde;

    /** Le dernier message vu, et quand il est apparu. */
    private String dernierMessage;
    private int messagesVus = -1;
    private double apparition;

    Hud(RenduMonde monde) {
        this.monde = monde;
    }

    /** Les jauges en haut à gauche, l'or et le niveau dessous ; la minicarte en haut à droite. */
    void dessinerHud(Toile toile, VueDeJeu etat) {
        long hud = Profil.ouvrir();
        long jauges = Profil.ouvrir();
        Player joueur = etat.getPlayer();
        int x = BORD;
        int y = BORD;
        Pinceau.barre(toile, x, y, Pinceau.LARGEUR_JAUGE, Pinceau.EPAISSEUR_PV,
                (double) joueur.getHealth() / joueur.getMaxHealth(), T_PV, T_FOND,
                "PV " + joueur.getHealth() + "/" + joueur.getMaxHealth());
        y += Pinceau.EPAISSEUR_PV + Pinceau.ECART_JAUGE;
        Pinceau.barre(toile, x, y, Pinceau.LARGEUR_JAUGE, Pinceau.EPAISSEUR_PM,
                (double) joueur.getMana() / Math.max(1, joueur.getMaxMana()), T_PM, T_FOND,
                "PM " + joueur.getMana() + "/" + joueur.getMaxMana());
        y += Pinceau.EPAISSEUR_PM + Pinceau.ECART_JAUGE;
        Pinceau.barre(toile, x, y, Pinceau.LARGEUR_JAUGE, Pinceau.EPAISSEUR_XP,
                (double) joueur.getExperience() / Math.max(1, joueur.xpPourProchainNiveau()), T_XP, T_FOND,
                null);
        y += Pinceau.EPAISSEUR_XP + Pinceau.ECART_JAUGE;

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        String bilan = "niv. " + joueur.getLevel() + "   " + joueur.getGold() + " or";
        int base = y + toile.montant();
        toile.couleur(Pinceau.T_OMBRE, 0.7);
        toile.texte(bilan, x + 1, base + 1);
        toile.couleur(Pinceau.T_OR);
        toile.texte(bilan, x, base);
        Profil.fermer(Profil.Poste.JAUGES, jauges);

        // Sur demande, la carte ne se montre qu'à la touche Y : pas de minicarte permanente.
        if (!Reglages.carteSurDemande()) {
            long minicarte = Profil.ouvrir();
            Planche plan = Minicarte.planche(toile.atelier(), etat.getCarte(), ECHELLE_MINICARTE);
            int px = CadreDeScene.largeur() - BORD - plan.largeur();
            dessinerLePlan(toile, etat, plan, px, BORD, ECHELLE_MINICARTE);
            Profil.fermer(Profil.Poste.MINICARTE, minicarte);
        }
        Profil.fermer(Profil.Poste.HUD, hud);
    }

    /**
     * Un plan de la carte à l'échelle donnée : bordé, avec le cadre de la vue, les créatures
     * repérées et le héros, qui clignote.
     */
    private void dessinerLePlan(Toile toile, VueDeJeu etat, Planche plan, int x, int y, int echelle) {
        toile.couleur(Pinceau.T_OMBRE, 0.7);
        toile.rectangle(x - 2, y - 2, plan.largeur() + 4, plan.hauteur() + 4);
        toile.image(plan, x, y);
        toile.couleur(new Teinte(222, 216, 192));
        toile.epaisseurTrait(1);
        toile.contour(x - 1, y - 1, plan.largeur() + 1, plan.hauteur() + 1);

        int pas = Pinceau.TUILE;
        Camera camera = etat.getCamera();
        toile.couleur(Pinceau.T_BLANC, 0.5);
        toile.contour(x + (int) (camera.getMondeX() * echelle / pas), y + (int) (camera.getMondeY() * echelle / pas),
                camera.largeurVue() * echelle / pas, camera.hauteurVue() * echelle / pas);

        int point = Math.max(2, echelle);
        toile.couleur(new Teinte(230, 80, 70));
        for (Enemy ennemi : etat.getEnnemis()) {
            if (!ennemi.isAlive() || !ennemi.apparaitSurLaCarte()) continue;
            toile.rectangle(x + ennemi.getX() * echelle / pas, y + ennemi.getY() * echelle / pas, point, point);
        }
        Player joueur = etat.getPlayer();
        boolean allume = Math.sin(etat.getTempsGlobal() * 2 * Math.PI / 0.8) >= -0.3;
        toile.couleur(allume ? Pinceau.T_BLANC : Pinceau.T_OR);
        toile.rectangle(x + (joueur.getX() + Player.getTaille() / 2) * echelle / pas - point / 2,
                y + (joueur.getY() + Player.getTaille() / 2) * echelle / pas - point / 2, point, point);
    }

    /**
     * La bande du bas : le dernier message de la partie tant qu'il est frais, puis ce que A
     * ferait ici.
     */
    void dessinerBandeDuBas(Toile toile, VueDeJeu etat) {
        int bas = CadreDeScene.hauteur() - BORD;
        String invite = etat.inviteCourante();
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(20));
        if (invite != null) {
            bas = bandeau(toile, invite, bas, new Teinte(222, 240, 210)) - Gabarit.px(8);
        }
        String message = messageFrais(etat);
        if (message != null) {
            List<String> lignes = Pinceau.replier(toile, message, CadreDeScene.largeur() - BORD * 6);
            for (int i = lignes.size() - 1; i >= 0; i--) {
                bas = bandeau(toile, lignes.get(i), bas, new Teinte(240, 234, 210));
            }
        }
    }

    /** Une ligne centrée sur un fond sombre, posée au-dessus de {@code bas} ; rend le haut du fond. */
    private static int bandeau(Toile toile, String ligne, int bas, Teinte teinte) {
        int largeur = toile.largeurTexte(ligne) + Gabarit.px(24);
        int hauteur = toile.montant() + toile.descendant() + Gabarit.px(8);
        int x = CadreDeScene.largeur() / 2 - largeur / 2;
        int y = bas - hauteur;
        toile.couleur(Pinceau.T_OMBRE, 0.6);
        toile.rectangleArrondi(x, y, largeur, hauteur, 3);
        toile.couleur(teinte);
        toile.texte(ligne, x + Gabarit.px(12), toile.baseTexteCentree(ligne, y, hauteur));
        return y;
    }

    /** Le dernier message de la partie, s'il est arrivé il y a moins de {@link #DUREE_MESSAGE}. */
    private String messageFrais(VueDeJeu etat) {
        List<String> messages = etat.getJournal().getMessages();
        double maintenant = etat.getTempsGlobal();
        String dernier = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        if (messages.size() != messagesVus || !java.util.Objects.equals(dernier, dernierMessage)) {
            // Le premier coup d'œil ne rejoue pas les messages d'avant.
            apparition = messagesVus < 0 ? maintenant - DUREE_MESSAGE : maintenant;
            messagesVus = messages.size();
            dernierMessage = dernier;
        }
        return dernier != null && maintenant - apparition < DUREE_MESSAGE ? dernier : null;
    }

    /** La carte dépliée au milieu de l'écran, quand le joueur l'a demandée (Y). */
    void dessinerCarteRevelee(Toile toile, VueDeJeu etat) {
        if (!etat.carteRevelee()) return;
        GameMap carte = etat.getCarte();
        Planche plan = Minicarte.planche(toile.atelier(), carte, ECHELLE_CARTE);
        int echelle = ECHELLE_CARTE;
        int largeur = plan.largeur();
        int hauteur = plan.hauteur();
        // Le plan tient dans l'écran, bord compris.
        while ((largeur + Pinceau.BORD_PANNEAU * 2 > CadreDeScene.largeur()
                || hauteur + Pinceau.BORD_PANNEAU * 2 + Gabarit.px(40) > CadreDeScene.hauteur()) && echelle > 1) {
            echelle--;
            plan = Minicarte.planche(toile.atelier(), carte, echelle);
            largeur = plan.largeur();
            hauteur = plan.hauteur();
        }
        Pinceau.assombrir(toile, 120);
        int pw = largeur + Pinceau.BORD_PANNEAU * 2;
        int ph = hauteur + Pinceau.BORD_PANNEAU * 2 + Gabarit.px(28);
        int px = CadreDeScene.largeur() / 2 - pw / 2;
        int py = CadreDeScene.hauteur() / 2 - ph / 2;
        Pinceau.panneau(toile, px, py, pw, ph);
        dessinerLePlan(toile, etat, plan, px + Pinceau.BORD_PANNEAU, py + Pinceau.BORD_PANNEAU, echelle);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(new Teinte(232, 226, 200));
        String pied = "Y : replier la carte";
        toile.texte(pied, px + pw - Pinceau.BORD_PANNEAU - toile.largeurTexte(pied),
                py + Pinceau.BORD_PANNEAU + hauteur + Gabarit.px(8) + toile.montant());
    }
}
