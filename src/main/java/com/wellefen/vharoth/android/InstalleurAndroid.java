package com.wellefen.vharoth.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.wellefen.vharoth.maj.Manifeste;
import com.wellefen.vharoth.maj.MiseAJour;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * L'installation sur l'appareil : téléchargement en fond, pose via
 * PackageInstaller.
 */
final class InstalleurAndroid implements MiseAJour.Installeur {

    /**
     * Action du retour système : la session d'installation y dit comment elle
     * se dénoue (acceptée, attendant l'utilisateur, refusée).
     */
    static final String ACTION = "com.wellefen.vharoth.android.INSTALLATION";

    /** L'activité qui affiche les messages et porte la pose. */
    private final Activity activite;

    /**
     * Une pose attendant l'autorisation d'installer : elle reprend dès le
     * retour de l'utilisateur.
     */
    private volatile Manifeste enAttente;

    InstalleurAndroid(Activity activite) {
        this.activite = activite;
    }

    /** L'utilisateur est de retour : reprendre la pose en souffrance. */
    void reprendreSiPermis() {
        // The volatile field is read once, so the null test and the install see the same manifest.
        Manifeste pose = enAttente;
        if (pose == null || !peutInstaller()) {
            return;
        }
        // It is cleared before installing, so a second return to the app does not start the same
        // install again.
        enAttente = null;
        dire("Installation de la v" + pose.versionCode() + "…");
        installer(pose);
    }

    @Override
    public void installer(Manifeste manifeste) {
        // Tout hors du fil du jeu : le téléchargement ne doit pas figer l'écran.
        new Thread(() -> travailler(manifeste), "mise-a-jour").start();
    }

    private void travailler(Manifeste manifeste) {
        // Sans ce droit, la pose ne peut aboutir : on le demande d'abord.
        if (!peutInstaller()) {
            // The manifest is kept for reprendreSiPermis to resume once the permission is granted.
            // A newer request replaces an older one.
            enAttente = manifeste;
            demanderLaPermission();
            return;
        }
        enAttente = null; // pose en cours
        PackageInstaller installeur =
                activite.getPackageManager().getPackageInstaller();
        // -1 means no session yet, so the catch abandons only a session that createSession
        // actually created.
        int identifiant = -1;
        try {
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // This size hint comes from the manifest. The same value bounds the download in
            // verser.
            params.setSize(manifeste.taille());
            identifiant = installeur.createSession(params);
            try (PackageInstaller.Session session = installeur.openSession(identifiant)) {
                // Abandoning on failure means a partial or mismatching file is never committed.
                if (!verser(manifeste, session)) {
                    session.abandon();
                    dire("Le téléchargement n'a pas abouti.");
                    return;
                }
                Intent retour = new Intent(ACTION)
                        .setPackage(activite.getPackageName());
                // Mutable : le système y ajoute le statut de la pose.
                int drapeaux = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_MUTABLE : 0;
                // Using the session id as request code gives each session its own PendingIntent,
                // so two commits do not share one.
                PendingIntent pendance = PendingIntent.getBroadcast(
                        activite, identifiant, retour, drapeaux);
                // After commit, the outcome arrives only through the ACTION broadcast handled in
                // Diffusion.
                session.commit(pendance.getIntentSender());
            }
        } catch (Throwable erreur) {
            // Also reached when verser throws, so a partly written session is released.
            if (identifiant >= 0) {
                try {
                    installeur.abandonSession(identifiant);
                } catch (Throwable ignore) {
                    // rien de mieux à faire
                }
            }
            dire("L'installation n'a pas pu démarrer.");
        }
    }

    /**
     * Verse le fichier téléchargé dans la session, en pesant et sommant
     * l'octet qui passe.
     *
     * @return vrai si le fichier est complet et conforme au manifeste.
     */
    private boolean verser(Manifeste manifeste, PackageInstaller.Session session)
            throws Exception {
        HttpURLConnection connexion =
                (HttpURLConnection) new URL(CanalHttp.adresseDe(manifeste.apk()))
                        .openConnection();
        connexion.setConnectTimeout(5000);
        connexion.setReadTimeout(20000);
        try {
            // Returning false here makes travailler abandon the session.
            if (connexion.getResponseCode() != 200) {
                return false;
            }
            MessageDigest somme = MessageDigest.getInstance("SHA-256");
            long recu = 0;
            try (InputStream flux = connexion.getInputStream();
                 OutputStream sortie =
                         session.openWrite("dragon", 0, manifeste.taille())) {
                byte[] tampon = new byte[65536];
                int vu;
                while ((vu = flux.read(tampon)) > 0) {
                    recu += vu;
                    // The check runs before writing, so no byte beyond the announced size reaches
                    // the session. One extra byte refuses the whole install.
                    if (recu > manifeste.taille()) {
                        return false; // plus volumineux qu'annoncé : on coupe court
                    }
                    somme.update(tampon, 0, vu);
                    sortie.write(tampon, 0, vu);
                }
                // fsync runs before the stream closes, so the written bytes are on storage before
                // commit.
                session.fsync(sortie);
            }
            // La taille et la somme annoncées font foi.
            return recu == manifeste.taille()
                    && enHexa(somme.digest()).equals(manifeste.sha256());
        } finally {
            connexion.disconnect();
        }
    }

    /**
     * The output is lower-case hex with two digits per byte, 64 characters for SHA-256; byte 0x0A
     * becomes "0a". The comparison is case-sensitive, so the manifest's sum must be lower-case
     * too.
     */
    private static String enHexa(byte[] octets) {
        StringBuilder sortie = new StringBuilder(64);
        for (byte octet : octets) {
            sortie.append(Character.forDigit((octet >> 4) & 0xF, 16));
            sortie.append(Character.forDigit(octet & 0xF, 16));
        }
        return sortie.toString();
    }

    /** Android 8 sépare les sources d'installation par application. */
    private boolean peutInstaller() {
        // Below API 26 there is no per-app permission to request, so this answers true and the
        // install goes ahead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return activite.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Ouvre l'écran d'autorisation d'installer des applications ; la pose
     * reprend au retour de l'utilisateur.
     */
    private void demanderLaPermission() {
        activite.runOnUiThread(() -> {
            try {
                Toast.makeText(activite,
                        "Autorisez Vharoth à installer des applications : la mise à jour reprendra toute seule.",
                        Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activite.startActivity(new Intent(
                            android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse(
                                    "package:" + activite.getPackageName())));
                }
            } catch (Throwable ignore) {
                // If the settings screen cannot open, a written hint is shown instead. The install
                // stays in enAttente either way.
                dire("Autorisez l'installation d'applications inconnues pour Vharoth.");
            }
        });
    }

    /**
     * Toasts must be shown on the UI thread, and dire is called from the download thread.
     */
    private void dire(String message) {
        activite.runOnUiThread(
                () -> Toast.makeText(activite, message, Toast.LENGTH_LONG).show());
    }

}
