/*
 * Drives the update flow end to end under Robolectric. A local site serves version.json and a
 * package, JeuAndroid runs its update search, and the tests check which announcements are offered,
 * how the install permission is asked for, and that a package whose length or SHA-256 disagrees
 * with its announcement leaves no installer session. Update threads are awaited by name before the
 * main looper is idled, so the toasts and activity starts they post become visible.
 */
package com.wellefen.vharoth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.wellefen.vharoth.engine.Version;
import com.wellefen.vharoth.maj.MiseAJour;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** La mise à jour : Diffusion → MiseAJour → CanalHttp → InstalleurAndroid, branchée par JeuAndroid. */
@RunWith(RobolectricTestRunner.class)
public class InstalleurAndroidTest {

    /**
     * The tests announce this array's length and SHA-256 through publier.
     */
    private static final byte[] PAQUET = "des octets en guise de paquet".getBytes(StandardCharsets.UTF_8);

    private MaisonLocale site;
    private PackageManager gestionnaire;

    @Before
    public void ouvrirLeSite() throws Exception {
        site = new MaisonLocale();
        System.setProperty("vharoth.journal", site.adresse("journal"));
        // Both properties must be set before the activity is built; the package sits beside
        // version.json under the name the announcement gives.
        System.setProperty("vharoth.maj", site.adresse("maj/version.json"));
        site.poser("maj/vharoth.apk", PAQUET);
        gestionnaire = RuntimeEnvironment.getApplication().getPackageManager();
    }

    @After
    public void fermerLeSite() {
        System.clearProperty("vharoth.journal");
        System.clearProperty("vharoth.maj");
        site.close();
    }

    @Test
    public void laVersionPlusRecenteEstTelechargeeVerifieeEtPosee() throws Exception {
        // Announcing one above the running version is what makes an announcement pending.
        publier(Version.numero() + 1, PAQUET.length, somme(PAQUET));
        shadowOf(gestionnaire).setCanRequestPackageInstalls(false);
        ActivityController<JeuAndroid> jeu = demarrer();
        assertTrue(MiseAJour.annonceEnAttente());

        MiseAJour.installerLAnnoncee();                  // « Y pour installer »
        attendreLaFin("mise-a-jour");
        // Sans le droit d'installer, on le demande ; la pose reprend au retour dans le jeu.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(jeu.get()).getNextStartedActivity().getAction());
        shadowOf(gestionnaire).setCanRequestPackageInstalls(true);
        jeu.pause().resume();
        // The second wait covers the install restarted by the resume; the sessions are only read
        // after it ends.
        attendreLaFin("mise-a-jour");

        List<PackageInstaller.SessionInfo> sessions =
                gestionnaire.getPackageInstaller().getAllSessions();
        assertEquals(1, sessions.size());
        // Le système rend son verdict par l'intention en attente que la session a reçue.
        Application appli = RuntimeEnvironment.getApplication();
        // FLAG_NO_CREATE returns the PendingIntent already registered under this session id
        // instead of making one, so send reaches the receiver set up for the session, and the
        // success status leads to the toast.
        PendingIntent.getBroadcast(appli, sessions.get(0).getSessionId(),
                new Intent(InstalleurAndroid.ACTION).setPackage(appli.getPackageName()),
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE)
                .send(appli, 0, new Intent().putExtra(
                        PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Installée. Relancez le jeu.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uneVersionQuiNEstPasPlusRecenteNEstPasProposee() throws Exception {
        publier(Version.numero(), PAQUET.length, somme(PAQUET));
        demarrer();
        assertFalse(MiseAJour.annonceEnAttente());
    }

    @Test
    public void unPaquetPlusLongQuAnnonceOuMalSommeEstAbandonne() throws Exception {
        shadowOf(gestionnaire).setCanRequestPackageInstalls(true);
        // Two bad announcements in turn: a length one byte short of the package, then the right
        // length with the digest of a single zero byte.
        for (Object[] annonce : new Object[][] {
                {PAQUET.length - 1L, somme(PAQUET)}, {(long) PAQUET.length, somme(new byte[1])}}) {
            publier(Version.numero() + 1, (Long) annonce[0], (String) annonce[1]);
            demarrer();
            MiseAJour.installerLAnnoncee();
            attendreLaFin("mise-a-jour");
            assertEquals("Le téléchargement n'a pas abouti.", ShadowToast.getTextOfLatestToast());
            // An empty session list shows that the rejected package never reached the package
            // installer.
            assertEquals(List.of(), gestionnaire.getPackageInstaller().getAllSessions());
        }
    }

    private void publier(int versionCode, long taille, String sha256) {
        // The announcement is a JSON object whose apk field names the file relative to
        // version.json.
        site.poser("maj/version.json", ("{\"versionCode\": " + versionCode + ", \"taille\": " + taille
                + ", \"apk\": \"vharoth.apk\", \"sha256\": \"" + sha256 + "\"}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Lance le jeu et attend la fin de sa recherche de mise à jour. */
    private static ActivityController<JeuAndroid> demarrer() throws InterruptedException {
        ActivityController<JeuAndroid> jeu = Robolectric.buildActivity(JeuAndroid.class).setup();
        attendreLaFin("recherche-mise-a-jour");
        return jeu;
    }

    /** Attend la fin des fils de ce nom, puis passe les messages qu'ils ont laissés à l'écran. */
    private static void attendreLaFin(String nom) throws InterruptedException {
        // Every live thread with this name is joined for at most 10_000 ms; a thread that has
        // already ended is not in the map and is skipped.
        for (Thread fil : Thread.getAllStackTraces().keySet()) {
            if (fil.getName().equals(nom)) {
                fil.join(10_000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String somme(byte[] octets) throws Exception {
        // Lowercase hex of the SHA-256 digest, the form publier places in the announcement.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(octets));
    }
}
