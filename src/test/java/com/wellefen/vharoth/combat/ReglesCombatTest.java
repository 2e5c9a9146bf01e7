/*
 * Drives DeroulementCombat through its phases with seeded generators and checks the pure rules of
 * ReglesCombat and RecompensesCombat. Fights advance through small update steps; whenever the
 * phase is MENU, the selection moves to a fixed option and is confirmed. The helper mener caps the
 * number of steps, so a stuck fight stops the loop instead of hanging. Fixed seeds make each
 * outcome repeatable, so changing a seed or the order of draws can change which branch a test
 * reaches.
 */
package com.wellefen.vharoth.combat;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.characters.Player;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.*;

public class ReglesCombatTest {

    /** Mène le combat en choisissant toujours l'option {@code option} au menu, jusqu'à la victoire ou la défaite. */
    private static void mener(DeroulementCombat combat, int option) {
        // 20 000 steps of 0.05 s allow up to 1 000 seconds of combat time. If the cap runs out,
        // the loop simply stops and the caller's phase assertion reports the failure.
        for (int pas = 0; pas < 20_000 && combat.getPhase() != DeroulementCombat.Phase.VICTOIRE
                && combat.getPhase() != DeroulementCombat.Phase.DEFAITE; pas++) {
            // The inner loop ends only once the selection reaches option, which relies on
            // deplacerSelection cycling through every option one at a time.
            if (combat.getPhase() == DeroulementCombat.Phase.MENU) {
                while (combat.getSelection() != option) combat.deplacerSelection(1);
                combat.confirmer();
            }
            // update runs on every step, including right after confirmer, so the turn that was
            // just chosen and the enemy's reply play out between menu choices.
            combat.update(0.05);
        }
    }

    @Test
    public void unCombatGagneParLesReglesDonneSonButin() throws Exception {
        Player heros = new Player(0, 0);
        DeroulementCombat combat = new DeroulementCombat(heros, new Random(3));
        // The turn log goes to a fresh temporary directory and is read back after the fight.
        Path carnet = Files.createTempDirectory("carnet").resolve("tours.csv");
        combat.setJournal(new JournalDeCombat(carnet));
        // One-element arrays let the anonymous listener store results that the test reads once the
        // fight is over: vaincu holds the XP, then the gold.
        int[] vaincu = new int[2];
        boolean[] clos = new boolean[1];
        combat.setEcouteur(new DeroulementCombat.EcouteurCombat() {
            @Override public void ennemiVaincu(Enemy ennemi, int xp, int or) { vaincu[0] = xp; vaincu[1] = or; }
            @Override public void combatTermine(DeroulementCombat d, Enemy e, boolean victoire, boolean fuite) {
                // clos becomes true only for a victory that was not a flight.
                clos[0] = victoire && !fuite;
            }
        });
        combat.startCombat(new Enemy(EnemyType.GOBELIN, 0, 0, new Random(1), false));
        // Option 0 is chosen on every menu turn until the goblin falls.
        mener(combat, 0);

        assertEquals(DeroulementCombat.Phase.VICTOIRE, combat.getPhase());
        assertTrue(vaincu[0] > 0);
        // A new Player starts with no experience, so its total equals the XP passed to
        // ennemiVaincu.
        assertEquals(vaincu[0], heros.getExperience());
        // The 40 is the gold a new Player already holds, so the expected total is 40 plus the
        // loot's gold.
        assertEquals(40 + vaincu[1], heros.getGold());
        List<String> recompenses = combat.getRecompenses();
        assertEquals("+" + vaincu[0] + " XP", recompenses.get(0));
        assertEquals("+" + vaincu[1] + " or", recompenses.get(1));
        // Confirming on the victory screen is what fires combatTermine and lets estTermine report
        // the end.
        combat.confirmer();
        assertTrue(clos[0]);
        assertTrue(combat.estTermine());

        // Le carnet : l'entête, puis un tour du héros par ligne, le dernier marqué comme la fin.
        List<String> tours = Files.readAllLines(carnet);
        assertEquals(JournalDeCombat.ENTETE, tours.get(0));
        assertTrue(tours.size() > 1 && tours.get(1).startsWith("1;GOBELIN;"));
        // Field 19 of the last line, split on ';', is the end-of-fight flag. This index is tied to
        // the column order of JournalDeCombat.ENTETE.
        assertEquals("true", tours.get(tours.size() - 1).split(";")[19]);
    }

    @Test
    public void leMannequinCedeQuandSesDeuxCoupsSontPares() {
        Player heros = new Player(0, 0);
        DeroulementCombat combat = new DeroulementCombat(heros, new Random(5));
        combat.startCombat(new Enemy(EnemyType.MANNEQUIN, 0, 0, new Random(1)));
        mener(combat, 1); // toujours en garde : on lit ses coups, on ne le frappe pas

        assertEquals(DeroulementCombat.Phase.VICTOIRE, combat.getPhase());
        // The training dummy yields a single lesson line as its reward and grants no experience.
        assertEquals(List.of("La leçon, et rien d'autre"), combat.getRecompenses());
        assertEquals(0, heros.getExperience());
        assertTrue(heros.isAlive());
    }

    @Test
    public void onNeFuitPasLeBoss() {
        Player heros = new Player(0, 0);
        DeroulementCombat combat = new DeroulementCombat(heros, new Random(2));
        combat.startCombat(new Enemy(EnemyType.DRAGON, 0, 0, new Random(1)));
        // Option 4 is flight, and it is already marked unusable against the dragon before the
        // first menu appears.
        assertFalse(combat.optionUtilisable(4));
        while (combat.getPhase() != DeroulementCombat.Phase.MENU) combat.update(0.1);
        while (combat.getSelection() != 4) combat.deplacerSelection(1);
        combat.confirmer();
        // Confirming the refused option does not spend the turn: the phase stays MENU, and the
        // last log message explains the refusal.
        assertEquals(DeroulementCombat.Phase.MENU, combat.getPhase());
        List<String> log = combat.getCombatLog().getMessages();
        assertTrue(log.get(log.size() - 1).startsWith("Impossible de fuir"));

        // The same DeroulementCombat can start a new fight, and against an ordinary goblin option
        // 4 becomes usable again.
        combat.startCombat(new Enemy(EnemyType.GOBELIN, 0, 0, new Random(1)));
        assertTrue(combat.optionUtilisable(4));
        // Two fixed argument sets pin the flight check: (4, 3, 1) succeeds and (7, 1, 1) fails.
        assertTrue(ReglesCombat.fuiteReussie(4, 3, 1));
        assertFalse(ReglesCombat.fuiteReussie(7, 1, 1));
    }

    /** Le plafond du gel se compte par seconde de combat : il revient une fois la seconde passée. */
    @Test
    public void leGelDImpactRevientLaSecondeSuivante() {
        DeroulementCombat combat = new DeroulementCombat(new Player(0, 0), new Random(5));
        combat.startCombat(new Enemy(EnemyType.MANNEQUIN, 0, 0, new Random(1)));
        while (combat.getPhase() != DeroulementCombat.Phase.MENU) combat.update(0.05);
        // Sixty steps of 0.05 s spend three seconds of combat time on the menu before any freeze
        // is requested.
        for (int i = 0; i < 60; i++) combat.update(0.05);   // trois secondes à choisir
        combat.geler(GelDImpact.CRITIQUE);
        combat.geler(GelDImpact.CRITIQUE);                    // 14 images : la seconde est pleine
        // After two critical freezes the budget for this second is used up, but the freeze itself
        // is still running.
        assertTrue(combat.estGele());
        while (combat.estGele()) combat.update(0.05);
        // The freeze has just ended within the same second, so a third critical request is refused
        // by the per-second cap.
        combat.geler(GelDImpact.CRITIQUE);
        assertFalse(combat.estGele());

        while (combat.getSelection() != 1) combat.deplacerSelection(1);
        combat.confirmer();                                   // la garde, puis le coup du mannequin
        combat.update(0.05);
        while (combat.getPhase() != DeroulementCombat.Phase.MENU) combat.update(0.05);
        // Twenty-two more steps of 0.05 s (1.1 s) carry the clock into a new second, so the cap
        // has room again and the freeze takes hold.
        for (int i = 0; i < 22; i++) combat.update(0.05);
        combat.geler(GelDImpact.CRITIQUE);
        assertTrue(combat.estGele());
    }

    @Test
    public void leJetDAttaque() {
        for (int graine = 0; graine < 500; graine++) {
            // Five hundred seeds sweep the d20 roll with fixed arguments. The assertion on
            // critique shows that 18 is the critical threshold: a roll of 18 to 20 is critical,
            // and 1 always misses.
            ReglesCombat.Resolution r = ReglesCombat.resoudreAttaque(new Random(graine), 10, 5, 1, false, 18);
            assertTrue(r.jet() >= 1 && r.jet() <= 20);
            assertEquals(r.jet() >= 18, r.critique());
            if (r.jet() == 1) assertFalse(r.touche());
            if (r.critique()) assertTrue(r.touche());
            assertEquals(r.touche(), r.degatsBruts() > 0);
            // With the boolean set to true, the same seed hits even with 1 and 50 as the first two
            // values.
            assertTrue(ReglesCombat.resoudreAttaque(new Random(graine), 1, 50, 1, true, 18).touche());
        }
    }

    @Test
    public void laGardeEtLaResistanceAllegentLesCoups() {
        // From 20 damage: the first and third flags together halve it to 10, and adding the fourth
        // flag cancels that halving (20). The first and second flags give 12, while the second
        // flag alone, without the first, leaves 20.
        assertEquals(10, ReglesCombat.degatsApresResistances(20, true, false, true, false));
        assertEquals(20, ReglesCombat.degatsApresResistances(20, true, false, true, true));
        assertEquals(12, ReglesCombat.degatsApresResistances(20, true, true, false, false));
        assertEquals(20, ReglesCombat.degatsApresResistances(20, false, true, false, false));
        // These pairs check only the ordering: true gives fewer poison turns and fewer drained PM
        // than false.
        assertTrue(ReglesCombat.toursDePoison(true) < ReglesCombat.toursDePoison(false));
        assertTrue(ReglesCombat.pmDraines(true) < ReglesCombat.pmDraines(false));
        // tours uses the singular for 1 and the plural for 3.
        assertEquals("1 tour", ReglesCombat.tours(1));
        assertEquals("3 tours", ReglesCombat.tours(3));
    }

    @Test
    public void leButin() {
        // With a factor of 1, the dragon's loot carries its treasure and no potion, while a
        // bandit's loot never has the treasure.
        RecompensesCombat.Butin dragon = RecompensesCombat.tirer(new Random(1), EnemyType.DRAGON, 1);
        assertTrue(dragon.tresorDuDragon());
        assertNull(dragon.potion());
        assertFalse(RecompensesCombat.tirer(new Random(1), EnemyType.BANDIT, 1).tresorDuDragon());
        // The third argument scales gold: from the same seed, 0.35 yields less gold than 1.
        assertTrue(RecompensesCombat.tirer(new Random(1), EnemyType.BANDIT, 0.35).or()
                < RecompensesCombat.tirer(new Random(1), EnemyType.BANDIT, 1).or());

        // With both flags false, seed 1 gives LAME_GARDIEN from the demon cyclops. Setting the
        // fourth argument to true gives null, and so does a goblin with the third argument set to
        // true.
        assertEquals(Equipement.LAME_GARDIEN,
                RecompensesCombat.tirerEquipement(new Random(1), EnemyType.CYCLOPE_DEMON, false, false));
        assertNull(RecompensesCombat.tirerEquipement(new Random(1), EnemyType.CYCLOPE_DEMON, false, true));
        assertNull(RecompensesCombat.tirerEquipement(new Random(1), EnemyType.GOBELIN, true, false));
    }
}
