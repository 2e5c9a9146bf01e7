package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.input.PaveTactile;
import com.wellefen.vharoth.input.Tactile;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

/** Façade des écrans : elle garde les collaborateurs spécialisés — {@link SurimpressionDev},
 *  {@link EcranDialogue}, {@link EcranPause}, {@link EcranJournal}, {@link EcranBoutique},
 *  {@link EcranTitre}, {@link EcranFin}, {@link RenduMonde}, {@link EcranCombat}, {@link Hud} — et
 *  ne fait que choisir lequel dessiner selon le mode de jeu. */
public final class Ecrans {
    /** La surimpression du mode développeur. */
    private final SurimpressionDev dev = new SurimpressionDev();

    /** La boîte de dialogue. */
    private final EcranDialogue dialogue = new EcranDialogue();

    /** Le menu de pause. */
    private final EcranPause pause = new EcranPause();

    /** Le journal des quêtes. */
    private final EcranJournal journal = new EcranJournal();

    /** La boutique. */
    private final EcranBoutique boutique = new EcranBoutique();

    private final EcranTitre titre = new EcranTitre();

    /** Les écrans de clôture, le Game Over et la Victoire. */
    private final EcranFin fin = new EcranFin();

    private final VueDeJeu etat;
    private final RenduMonde monde;
    private final EcranCombat combat;
    private final Tactile tactile;
    private final Hud hud;

    /**
     * The HUD is built on the same world renderer as the scene.
     */
    public Ecrans(VueDeJeu etat, RenduMonde monde, EcranCombat combat, Tactile tactile) {
        this.etat = etat;
        this.monde = monde;
        this.combat = combat;
        this.tactile = tactile;
        this.hud = new Hud(monde);
    }

    /**
     * The combat screen shares this RenduMonde with the world view and the HUD.
     */
    public static Ecrans pour(VueDeJeu etat, Tactile tactile) {
        RenduMonde monde = new RenduMonde(etat);
        return new Ecrans(etat, monde, new EcranCombat(etat, monde), tactile);
    }

    public Hud hud() {
        return hud;
    }

    /**
     * Dessine la scène du mode courant sur le fond donné, puis le voile du passage
     * et le pavé tactile.
     */
    public void dessinerScene(Toile toile, Teinte fond) {
        // The whole frame is filled first, so modes that draw no world start on this colour.
        toile.couleur(fond);
        toile.rectangle(0, 0, CadreDeScene.largeur(), CadreDeScene.hauteur());
        switch (etat.getMode()) {
            case TITRE -> {
                monde.dessiner(toile);
                titre.dessinerTitre(toile, etat);
            }
            case EXPLORATION -> {
                monde.dessiner(toile);
                hud.dessinerHud(toile, etat);
                plaquePardessusLeHud(toile, etat);
                dev.dessinerModeDev(toile, etat);     // avant le fondu : l'éditeur aussi s'efface au noir
            }
            case COMBAT -> combat.dessiner(toile, etat);
            case BOUTIQUE -> {
                monde.dessiner(toile);
                // The darkening rises with the menu: 120 for the shop, 130 for the journal, 150
                // for pause, out of 255.
                Pinceau.assombrir(toile, 120);
                boutique.dessinerBoutique(toile, etat);
            }
            case DIALOGUE -> {
                monde.dessiner(toile);
                hud.dessinerHud(toile, etat);
                plaquePardessusLeHud(toile, etat);
                dialogue.dessinerDialogue(toile, etat);
            }
            case JOURNAL -> {
                monde.dessiner(toile);
                Pinceau.assombrir(toile, 130);
                journal.dessinerJournalDesQuetes(toile, etat);
            }
            case PAUSE -> {
                monde.dessiner(toile);
                Pinceau.assombrir(toile, 150);
                pause.dessinerMenuPause(toile, etat);
            }
            case GAME_OVER -> fin.dessinerGameOver(toile, etat);
            case VICTOIRE -> fin.dessinerVictoire(toile, etat);
        }
        // The transition veil comes after every mode, so it covers any screen.
        int voile = etat.opaciteDuPassage();
        if (voile > 0) {
            Pinceau.assombrir(toile, voile);
        }
        // The touch pad is drawn last, so it stays visible above the veil.
        PaveTactile.dessiner(toile, tactile);
    }

    /** La plaque de rencontre, la bande du bas et la carte révélée, par-dessus le HUD. */
    private void plaquePardessusLeHud(Toile toile, VueDeJeu etat) {
        // Each layer is drawn over the one before: encounter plate, bottom band, then the map.
        monde.dessinerPlaqueDeRencontre(toile, etat);
        hud.dessinerBandeDuBas(toile, etat);
        hud.dessinerCarteRevelee(toile, etat);
    }
}
