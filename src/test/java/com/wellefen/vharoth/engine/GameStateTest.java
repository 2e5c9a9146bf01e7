/*
 * Plays whole games through GameState with scripted inputs and no window. Each step calls
 * gererEntrees and then update at 1/60 s. Mains supplies held commands and one-step presses, and
 * nettoyerBordures clears the presses. Before each test, Sauvegarde is pointed at a temporary
 * file, the suspension is cleared and a GameState is built from a fixed seed; the default location
 * is restored afterwards. Tests then cover title, exploration, combat, dialogue, shop, pause, save
 * and reload, defeat, final victory and developer mode, asserting on the mode and the player's
 * numbers.
 */
package com.wellefen.vharoth.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.input.Commande;
import com.wellefen.vharoth.input.Entrees;
import com.wellefen.vharoth.narrative.Interet;
import com.wellefen.vharoth.persistence.Sauvegarde;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.Interieur;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** La partie menée par ses seules commandes, sans fenêtre. */
public class GameStateTest {

    /** Des mains scriptées : une commande frappée ne vaut que pour le pas suivant. */
    static final class Mains implements Entrees {
        /**
         * tenues stays set until the test clears it, like a key held down; fronts holds presses
         * meant for a single step.
         */
        final EnumSet<Commande> tenues = EnumSet.noneOf(Commande.class);
        final EnumSet<Commande> fronts = EnumSet.noneOf(Commande.class);

        @Override public boolean estMaintenue(Commande c) { return tenues.contains(c); }
        @Override public boolean vientDEtreAppuyee(Commande c) { return fronts.contains(c); }
        /**
         * Only fronts is cleared, so a press lasts one step while held keys persist.
         */
        @Override public void nettoyerBordures() { fronts.clear(); }
    }

    private final Mains mains = new Mains();
    private Path dossier;
    private GameState etat;

    @Before
    public void preparer() throws Exception {
        dossier = Files.createTempDirectory("vharoth-partie");
        // Saves go to a temporary file, so tests never read or overwrite one another's games. The
        // suspension is also reset so nothing carries over from an earlier test.
        Sauvegarde.fixerEmplacement(dossier.resolve("partie.txt"));
        Sauvegarde.fixerSuspension(null);
        // The fixed seed 2026 makes the world and its enemies repeatable, and the tile positions
        // and quest characters found below depend on that.
        etat = new GameState(2026L);
    }

    @After
    public void ranger() {
        // The save location is static and shared, so it is put back to null for the test classes
        // that run after this one.
        Sauvegarde.fixerEmplacement(null);
    }

    /**
     * In each 1/60 s step, input is handled before the state advances.
     */
    private void pas(int n) {
        for (int i = 0; i < n; i++) {
            etat.gererEntrees(mains);
            etat.update(1.0 / 60.0, mains);
        }
    }

    /** Frappe des commandes ensemble, puis laisse passer le voile d'un passage. */
    private void frapper(Commande... commandes) {
        // EnumSet.of(first, rest) receives the first command twice, which the set ignores. At
        // least one command is required, or commandes[0] throws.
        mains.fronts.addAll(EnumSet.of(commandes[0], commandes));
        pas(1);
        // The extra 25 steps (about 0.42 s) let the transition veil pass before the test checks
        // the mode.
        pas(25);
    }

    private void poserLeHeros(int tx, int ty) {
        // Tiles are 16 pixels wide; the 2-pixel offset puts the hero just inside the tile, for
        // example tile (30, 30) gives (482, 482).
        etat.getPlayer().setPosition(tx * 16 + 2, ty * 16 + 2);
    }

    @Test
    public void unePartieDuTitreALaReprise() {
        assertEquals(GameState.Mode.TITRE, etat.getMode());
        // VALIDER and INTERAGIR pressed together leave the title and start exploring.
        frapper(Commande.VALIDER, Commande.INTERAGIR);
        assertEquals(GameState.Mode.EXPLORATION, etat.getMode());

        // Une marche vers l'est.
        Player heros = etat.getPlayer();
        double depart = heros.getXReel();
        // DROITE is held for 20 steps, then released.
        mains.tenues.add(Commande.DROITE);
        pas(20);
        mains.tenues.clear();
        assertTrue(heros.getXReel() > depart);

        // Une larve sur le héros : le combat s'engage, on frappe jusqu'à la victoire et son butin.
        int xp = heros.getExperience();
        // A larva placed exactly on the hero starts a fight within at most 200 steps.
        etat.getEnnemis().add(new Enemy(EnemyType.LARVE, heros.getXReel(), heros.getYReel(), new Random(7), false));
        for (int i = 0; i < 200 && etat.getMode() != GameState.Mode.COMBAT; i++) pas(1);
        assertEquals(GameState.Mode.COMBAT, etat.getMode());
        // Each VALIDER press costs 26 steps, and up to 60 presses are allowed to finish the fight.
        for (int i = 0; i < 60 && etat.getMode() == GameState.Mode.COMBAT; i++) frapper(Commande.VALIDER);
        assertEquals(GameState.Mode.EXPLORATION, etat.getMode());
        assertEquals(1, etat.getEnnemisVaincus());
        assertTrue(heros.getExperience() > xp);
        // The defeated larva no longer appears in the list: every enemy that remains is alive.
        assertTrue(etat.getEnnemis().stream().allMatch(Enemy::isAlive));

        // Au péage, le grand pose ses choix ; on paie.
        heros.gagnerOr(100);
        // The extra 100 gold ensures the toll can be paid before the test goes to find the quest
        // giant.
        Enemy grand = etat.getEnnemis().stream()
                .filter(e -> e.getRoleQuete() == Enemy.RoleQuete.FILS_DE_MARN).findFirst().orElseThrow();
        heros.setPosition(grand.getXReel() + 10, grand.getYReel());
        int or = heros.getGold();
        frapper(Commande.INTERAGIR);
        assertEquals(GameState.Mode.DIALOGUE, etat.getMode());
        // The toll dialogue offers three choices. VALIDER takes the first, which pays the toll and
        // costs 60 gold.
        assertEquals(3, etat.getDialogue().choix().size());
        frapper(Commande.VALIDER);
        assertEquals(GameState.Mode.EXPLORATION, etat.getMode());
        assertEquals(GameState.IssueDuPeage.PAYE, etat.getIssueDuPeage());
        assertEquals(or - 60, heros.getGold());

        // Chez Marn, une potion.
        int[] comptoir = etat.tuileDuMarchand();
        poserLeHeros(comptoir[0], comptoir[1]);
        int potions = heros.getInventaire().nombre(Item.POTION);
        frapper(Commande.INTERAGIR);
        assertEquals(GameState.Mode.BOUTIQUE, etat.getMode());
        // VALIDER buys the first entry, here a potion; ANNULER leaves the shop.
        frapper(Commande.VALIDER);
        frapper(Commande.ANNULER);
        assertEquals(GameState.Mode.EXPLORATION, etat.getMode());
        assertEquals(potions + 1, heros.getInventaire().nombre(Item.POTION));

        // À la fontaine, la partie s'écrit ; reprise, elle est la même.
        int[] pied = etat.getMonde().departDeLaMarche();
        poserLeHeros(pied[0], pied[1]);
        assertTrue(etat.peutSauvegarder());
        frapper(Commande.INTERAGIR);
        assertTrue(Files.exists(Sauvegarde.fichierParDefaut()));
        // charger reads back the file just written. Each value compared below must survive the
        // round trip, including the toll outcome and the enemy count.
        GameState reprise = GameState.charger(Sauvegarde.fichierParDefaut());
        assertNotNull(reprise);
        Player rendu = reprise.getPlayer();
        assertEquals(GameState.Mode.EXPLORATION, reprise.getMode());
        assertEquals(heros.getLevel(), rendu.getLevel());
        assertEquals(heros.getExperience(), rendu.getExperience());
        assertEquals(heros.getGold(), rendu.getGold());
        assertEquals(heros.getHealth(), rendu.getHealth());
        assertEquals(potions + 1, rendu.getInventaire().nombre(Item.POTION));
        // A delta of 0 requires the exact position to be restored.
        assertEquals(heros.getXReel(), rendu.getXReel(), 0);
        assertEquals(1, reprise.getEnnemisVaincus());
        assertEquals(GameState.IssueDuPeage.PAYE, reprise.getIssueDuPeage());
        assertEquals(etat.getEnnemis().size(), reprise.getEnnemis().size());
    }

    @Test
    public void auTitreUneSauvegardeSeRepriseEtUneNouvellePartieSeConfirme() throws Exception {
        // A file holding only the version line is enough for a new GameState to report an existing
        // save.
        Files.writeString(Sauvegarde.fichierParDefaut(), "version=" + Sauvegarde.VERSION);
        etat = new GameState(2026L);
        assertTrue(etat.aUneSauvegarde());
        // With a save present, the first PAUSE on the title only asks to confirm a new game; the
        // second PAUSE starts it.
        frapper(Commande.PAUSE);
        assertTrue(etat.nouvellePartieAConfirmer());
        assertEquals(GameState.Mode.TITRE, etat.getMode());
        frapper(Commande.PAUSE);
        assertEquals(GameState.Mode.EXPLORATION, etat.getMode());

        etat = new GameState(2026L);
        // On a fresh title with a save, VALIDER records the wish to resume and the mode stays
        // TITRE.
        frapper(Commande.VALIDER);
        assertTrue(etat.veutReprendreUnePartie());
        assertEquals(GameState.Mode.TITRE, etat.getMode());
    }

    @Test
    public void uneChuteSeRelevesAuVillageContreDeLOr() {
        frapper(Commande.VALIDER);
        Player heros = etat.getPlayer();
        // At 1 health against a cyclops, repeated VALIDER presses are expected to end in defeat.
        heros.setHealth(1);
        int or = heros.getGold();
        etat.getEnnemis().add(new Enemy(EnemyType.CYCLOPE, heros.getXReel(), heros.getYReel(), new Random(7), false));
        for (int i = 0; i < 200 && etat.getMode() == GameState.Mode.EXPLORATION; i++) pas(1);
        for (int i = 0; i < 100 && etat.getMode() == GameState.Mode.COMBAT; i++) frapper(Commande.VALIDER);
        assertEquals(GameState.Mode.GAME_OVER, etat.getMode());
        frapper(Commande.VALIDER);
        assertEquals(GameState.Mode.EXPLORATION, etat.getMode());
        assertEquals(1, etat.getChutes());
        // A fall takes half the gold, rounded down: with 45 gold, 22 are lost and 23 remain.
        assertEquals(or - or / 2, heros.getGold());
        assertEquals(heros.getMaxHealth(), heros.getHealth());
        int[] pied = etat.getMonde().departDeLaMarche();
        // The hero comes back within two tiles of the march's start, with full health.
        assertTrue(Math.abs(heros.getX() / 16 - pied[0]) <= 2 && Math.abs(heros.getY() / 16 - pied[1]) <= 2);
    }

    @Test
    public void vharothVaincuRompLeLienEtLaVictoireSEcrit() {
        frapper(Commande.VALIDER);
        Enemy vharoth = etat.getEnnemis().stream()
                .filter(e -> e.getType() == EnemyType.DRAGON).findFirst().orElseThrow();
        // At 1 health the dragon falls to the first hit that lands.
        vharoth.setHealth(1);
        etat.getPlayer().setPosition(vharoth.getXReel(), vharoth.getYReel());
        for (int i = 0; i < 200 && etat.getMode() == GameState.Mode.EXPLORATION; i++) pas(1);
        for (int i = 0; i < 60 && etat.getMode() == GameState.Mode.COMBAT; i++) frapper(Commande.VALIDER);
        assertEquals(GameState.Mode.VICTOIRE, etat.getMode());
        assertTrue(etat.isLienRompu());
        assertTrue(etat.victoireALAbri());
        // The victory is written to the save: reloading the default file still reports the bond as
        // broken.
        assertTrue(GameState.charger(Sauvegarde.fichierParDefaut()).isLienRompu());
    }

    @Test
    public void laPauseNeSauvegardeQuALaFontaineEtQuitteSurDemande() {
        frapper(Commande.VALIDER);
        // Tile (30, 30) is away from the fountain, so the save line below must not write anything.
        poserLeHeros(30, 30);
        frapper(Commande.PAUSE);
        assertEquals(GameState.Mode.PAUSE, etat.getMode());
        // Lines are reached by stepping: one BAS lands on SAUVEGARDER, and two HAUT from there
        // land on QUITTER.
        frapper(Commande.BAS);
        assertEquals(MenuPause.SAUVEGARDER, etat.getLignePause());
        frapper(Commande.VALIDER);
        assertFalse(Files.exists(Sauvegarde.fichierParDefaut()));
        frapper(Commande.HAUT);
        frapper(Commande.HAUT);
        assertEquals(MenuPause.QUITTER, etat.getLignePause());
        frapper(Commande.VALIDER);
        assertTrue(etat.veutQuitter());
    }

    @Test
    public void unPointNestNoteQueSiSonEffetReussit() {
        frapper(Commande.VALIDER);
        GameMap.PointPose borne = etat.getMonde().poseDe(Interet.BORNE_SUD);
        poserLeHeros(borne.tx(), borne.ty());
        frapper(Commande.INTERAGIR);
        // While the stone's effect fails, it is not marked. Once the victory over the giant is
        // counted, the same interaction succeeds, marks the stone and puts the insignia back.
        assertFalse(etat.aExamine(Interet.BORNE_SUD));
        Enemy grand = etat.getEnnemis().stream()
                .filter(e -> e.getRoleQuete() == Enemy.RoleQuete.FILS_DE_MARN).findFirst().orElseThrow();
        etat.route().compterLaVictoire(grand);
        frapper(Commande.INTERAGIR);
        assertTrue(etat.aExamine(Interet.BORNE_SUD));
        assertTrue(etat.estInsigneRepose());
    }

    @Test
    public void laVanneNeTourneQuAvecDeuxCasiers() {
        frapper(Commande.VALIDER);
        GameMap monde = etat.getMonde();
        poserLeHeros(monde.getConduiteX() + 2, monde.getConduiteY() + 3);
        frapper(Commande.INTERAGIR);
        assertFalse(etat.aRegleLaConduite());
        // With two units stored, the valve turns and uses up the whole reserve, which drops to 0.
        etat.reserve().ranger(2);
        frapper(Commande.INTERAGIR);
        assertTrue(etat.aRegleLaConduite());
        assertEquals(0, etat.reserveDeSeve());
    }

    @Test
    public void devantLaPorteDeSeveOnEntreDansSaReserve() {
        frapper(Commande.VALIDER);
        GameMap.Porte porte = etat.getMonde().getPortes().get(0);
        assertEquals(Interieur.DEPOT_DE_SEVE, porte.interieur());
        // One tile below the door shows the enter prompt. Interacting moves the hero inside, where
        // the prompt becomes the exit prompt.
        poserLeHeros(porte.tx(), porte.ty() + 1);
        assertEquals("A : entrer", etat.inviteCourante());
        frapper(Commande.INTERAGIR);
        assertTrue(etat.lieux().dansUnDonjon());
        assertEquals("A : sortir", etat.inviteCourante());
    }

    @Test
    public void leModeDeveloppeurSOuvreEtDonneDeLOr() {
        // While the mode is off, DEV_OR leaves the 40 starting gold as it is and no announcement
        // exists. Once the mode is switched on, DEV_OR adds 500.
        assertNull(etat.getModeDev().annonceDuTampon());
        frapper(Commande.DEV_OR);
        assertEquals(40, etat.getPlayer().getGold());
        frapper(Commande.DEV_BASCULER);
        assertTrue(etat.getModeDev().estActif());
        assertNotNull(etat.getModeDev().annonceDuTampon());
        frapper(Commande.DEV_OR);
        assertEquals(540, etat.getPlayer().getGold());
    }
}
