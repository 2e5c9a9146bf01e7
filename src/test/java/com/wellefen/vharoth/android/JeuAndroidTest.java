/*
 * Starts JeuAndroid under Robolectric with a local MaisonLocale as its journal and update site,
 * and checks startup, crash reporting, the reporting of earlier abnormal exits, and remote
 * commands. Journal lines arrive in order through ligne, so each test skips or collects lines by
 * their prefix. The journal property lists a closed port first, so every line the tests read has
 * gone through the second address.
 */
package com.wellefen.vharoth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Intent;
import android.os.Looper;

import com.wellefen.vharoth.engine.Telecommande;
import com.wellefen.vharoth.engine.Version;
import com.wellefen.vharoth.gdx.JeuGdx;
import com.wellefen.vharoth.persistence.Sauvegarde;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class JeuAndroidTest {

    private MaisonLocale maison;

    @Before
    public void ouvrirLaMaison() throws Exception {
        maison = new MaisonLocale();
        int ferme;
        // Binding port 0 on loopback lets the system pick a free port; closing the socket at once
        // leaves that port with no listener, so connections to it are refused.
        try (ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ferme = libre.getLocalPort();
        }
        // La première adresse refuse : les lignes doivent passer par la seconde.
        System.setProperty("vharoth.journal",
                "http://127.0.0.1:" + ferme + "/journal," + maison.adresse("journal"));
        System.setProperty("vharoth.maj", maison.adresse("version.json"));
    }

    @After
    public void fermerLaMaison() {
        System.clearProperty("vharoth.journal");
        System.clearProperty("vharoth.maj");
        maison.close();
    }

    @Test
    public void leJeuDemarreEtLeDitAuJournal() throws Exception {
        JeuAndroid activite = Robolectric.buildActivity(JeuAndroid.class).setup().get();

        // The save paths must resolve under the activity's files directory, which shows that
        // startup pointed Sauvegarde there.
        assertTrue(activite.getApplicationListener() instanceof JeuGdx);
        Path dossier = activite.getFilesDir().toPath();
        assertEquals(dossier.resolve("partie.txt"), Sauvegarde.fichierParDefaut());
        assertEquals(dossier.resolve("suspension.txt"), Sauvegarde.suspensionOuNull());
        assertTrue(maison.ligne(5000).startsWith("jeu demarre " + Version.libelle() + " — "));
    }

    @Test
    public void unPlantageEstRacontePuisRenduAuSysteme() throws Exception {
        // The JVM-wide default handler is replaced, so the previous one is kept and restored in
        // finally.
        Thread.UncaughtExceptionHandler avant = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> rendus = new ArrayList<>();
        Thread.UncaughtExceptionHandler systeme = (fil, ex) -> rendus.add(ex);
        Thread.setDefaultUncaughtExceptionHandler(systeme);
        try {
            ActivityController<JeuAndroid> controle = Robolectric.buildActivity(JeuAndroid.class).setup();
            assertTrue(maison.ligne(5000).startsWith("jeu demarre "));
            IllegalStateException panne = new IllegalStateException("panne au combat");
            // This calls the handler JeuAndroid installed, which must pass the throwable on to
            // systeme, the handler in place before the activity started.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), panne);
            assertEquals(List.of(panne), rendus);
            String ligne;
            // Lines ahead of the crash report are skipped until the PLANTAGE line appears.
            do {
                ligne = maison.ligne(5000);
            } while (!ligne.startsWith("PLANTAGE jeu "));
            assertTrue(ligne.contains("CAUSE : " + panne));
            controle.destroy();   // une activité recréée ne s'enchaîne pas à la précédente
            // After destroy the default handler is systeme again, so a later activity wraps
            // systeme and not the destroyed activity's handler.
            assertSame(systeme, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(avant);
        }
    }

    @Test
    public void uneMortAnormaleEstRaconteeUneSeuleFois() throws Exception {
        ActivityManager am = RuntimeEnvironment.getApplication()
                .getSystemService(ActivityManager.class);
        String paquet = RuntimeEnvironment.getApplication().getPackageName();
        // Two recorded exits: a crash at 1000 with a trace of two threads, and a voluntary exit at
        // 2000. Only the crash is expected in the journal, and only the main thread's frames from
        // its trace.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(paquet).setTimestamp(1000)
                .setReason(ApplicationExitInfo.REASON_CRASH).setDescription("plantage au combat")
                .setTraceInputStream(new ByteArrayInputStream(
                        "\"main\" prio=5\n  at Combat.frapper\n\"autre\" prio=5\n  at Ailleurs.rien\n"
                                .getBytes(StandardCharsets.UTF_8)))
                .build());
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(paquet).setTimestamp(2000)
                .setReason(ApplicationExitInfo.REASON_EXIT_SELF).setDescription("sortie voulue")
                .build());

        Robolectric.buildActivity(JeuAndroid.class).setup();
        List<String> morts = mortsRacontees();
        assertEquals(1, morts.size());
        assertTrue(morts.get(0).startsWith("MORT PRECEDENTE : plantage au combat (raison "
                + ApplicationExitInfo.REASON_CRASH));
        assertTrue(morts.get(0).contains("Combat.frapper"));
        assertFalse(morts.get(0).contains("Ailleurs.rien"));

        // Au lancement suivant, elle est déjà vue.
        Robolectric.buildActivity(JeuAndroid.class).setup();
        assertEquals(List.of(), mortsRacontees());
    }

    @Test
    public void lesOrdresDeLaTelecommandeArriventAuJeu() throws Exception {
        Intent lancement = new Intent(RuntimeEnvironment.getApplication(), JeuAndroid.class)
                .putExtra(TelecommandeAndroid.EXTRA, "capture lancement.png");
        ActivityController<JeuAndroid> controle =
                Robolectric.buildActivity(JeuAndroid.class, lancement).setup();
        JeuAndroid activite = controle.get();
        // Le fil du jeu ne tourne pas ici (pas de GL) : ses pas sont joués à la main.
        Field champ = JeuGdx.class.getDeclaredField("telecommande");
        champ.setAccessible(true);
        Telecommande telecommande = (Telecommande) champ.get(activite.getApplicationListener());
        // One game step played by hand takes the order carried in the launch intent's extra.
        telecommande.appliquer(null);
        assertEquals(new Telecommande.Capture(false, "lancement.png"), telecommande.captureDemandee());

        activite.sendBroadcast(new Intent(TelecommandeAndroid.ACTION)
                .putExtra(TelecommandeAndroid.EXTRA, "derniere-capture diffusion.png"));
        activite.sendBroadcast(new Intent(TelecommandeAndroid.ACTION));   // sans ordre : rien
        // Idling the main looper delivers the broadcasts queued by sendBroadcast.
        shadowOf(Looper.getMainLooper()).idle();
        telecommande.appliquer(null);
        // The capture order gives Capture(false, …), and derniere-capture gives Capture(true, …).
        assertEquals(new Telecommande.Capture(true, "diffusion.png"), telecommande.captureDemandee());

        // After destroy the receiver no longer takes broadcasts, so this order never reaches the
        // telecommande and no capture is pending.
        controle.destroy();
        activite.sendBroadcast(new Intent(TelecommandeAndroid.ACTION)
                .putExtra(TelecommandeAndroid.EXTRA, "capture apres.png"));
        shadowOf(Looper.getMainLooper()).idle();
        telecommande.appliquer(null);
        assertNull(telecommande.captureDemandee());
    }

    /** Les lignes « MORT PRECEDENTE » reçues, le démarrage une fois arrivé. */
    private List<String> mortsRacontees() throws InterruptedException {
        List<String> morts = new ArrayList<>();
        boolean demarrage = false;
        // Each line is awaited with 5000 until the startup line has been seen and then with 500,
        // and the loop ends when ligne returns null, so MORT lines sent around startup are all
        // collected.
        for (String ligne = maison.ligne(5000); ligne != null;
                ligne = maison.ligne(demarrage ? 500 : 5000)) {
            demarrage |= ligne.startsWith("jeu demarre ");
            if (ligne.startsWith("MORT PRECEDENTE")) {
                morts.add(ligne);
            }
        }
        return morts;
    }
}
