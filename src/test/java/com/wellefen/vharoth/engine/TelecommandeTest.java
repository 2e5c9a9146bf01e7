/*
 * Checks Telecommande as both an order queue and an input source. recevoir may be called from
 * another thread, and appliquer, at the start of each game step, turns queued orders into presses
 * and direct effects on the state. Each step calls appliquer, then gererEntrees and update, with
 * the remote as the only input, so nothing queued acts until a step runs.
 */
package com.wellefen.vharoth.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellefen.vharoth.input.Commande;
import com.wellefen.vharoth.persistence.Sauvegarde;

import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** La télécommande : des ordres reçus sur un autre fil, exécutés au pas du jeu, par ses commandes. */
public class TelecommandeTest {

    private final Telecommande telecommande = new Telecommande();
    private GameState etat;

    @Before
    public void preparer() throws Exception {
        Sauvegarde.fixerEmplacement(Files.createTempDirectory("vharoth-partie").resolve("partie.txt"));
        etat = new GameState(2026L);
    }

    @After
    public void ranger() {
        Sauvegarde.fixerEmplacement(null);
    }

    /** Un pas du jeu, la télécommande pour seules mains. */
    private void pas(int n) {
        for (int i = 0; i < n; i++) {
            // appliquer comes first so that orders queued since the last step act within this one.
            telecommande.appliquer(etat);
            etat.gererEntrees(telecommande);
            etat.update(1.0 / 60.0, telecommande);
        }
    }

    private static void depuisUnAutreFil(Runnable envoi) throws InterruptedException {
        // join waits for the sending thread to end, so the order is queued before the test
        // continues.
        Thread android = new Thread(envoi, "android");
        android.start();
        android.join();
    }

    @Test
    public void lesOrdresDUnAutreFilSExecutentAuPasDuJeu() throws Exception {
        depuisUnAutreFil(() -> telecommande.recevoir("valider"));
        assertEquals(GameState.Mode.TITRE, etat.getMode());
        pas(30);
        assertEquals(GameState.Mode.EXPLORATION, etat.getMode());

        depuisUnAutreFil(() -> telecommande.recevoir("pm 0; capture /tmp/ecran.png"));
        // No step has run yet, so the mana order has not acted.
        assertTrue(etat.getPlayer().getMana() > 0);
        assertNull(telecommande.captureDemandee());
        pas(1);
        assertEquals(0, etat.getPlayer().getMana());
        // A pending capture is handed out once, with its path; the next call returns null.
        assertEquals(new Telecommande.Capture(false, "/tmp/ecran.png"), telecommande.captureDemandee());
        assertNull(telecommande.captureDemandee());
    }

    @Test
    public void uneCommandeEstFrappeeAutantDeFoisQuOnLeDit() {
        // recevoir returns 1 here. A count of 2 presses BAS on alternating steps with a release in
        // between, so only steps 0 and 2 see it both held and just pressed.
        assertEquals(1, telecommande.recevoir("BAS 2"));
        boolean[] tenue = new boolean[5];
        for (int i = 0; i < tenue.length; i++) {
            telecommande.appliquer(etat);
            tenue[i] = telecommande.estMaintenue(Commande.BAS) && telecommande.vientDEtreAppuyee(Commande.BAS);
            telecommande.nettoyerBordures();
        }
        assertTrue(tenue[0] && !tenue[1] && tenue[2] && !tenue[3] && !tenue[4]);
    }

    @Test
    public void validerPorteSaJumelleEtUnOrdreIncomprisEstEcarte() {
        // recevoir returns 1 for this line of three orders. valider also presses its twin,
        // INTERAGIR.
        assertEquals(1, telecommande.recevoir("voler 3; valider; capture"));
        telecommande.appliquer(etat);
        assertTrue(telecommande.vientDEtreAppuyee(Commande.INTERAGIR));
        assertFalse(telecommande.estMaintenue(Commande.BAS));
    }
}
