package com.wellefen.vharoth.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.wellefen.vharoth.engine.Version;
import com.wellefen.vharoth.maj.MiseAJour;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * La diffusée : le journal envoyé au réseau, et la mise à jour discrète,
 * branchée au démarrage.
 */
final class Diffusion {

    /**
     * Les adresses du journal, essayées dans l'ordre : la première qui
     * accepte le POST suffit.
     */
    private static final String[] MAISONS = {
            "http://203.0.113.10:8422/journal",
            "http://203.0.113.11:8421/journal",
    };

    /**
     * The class has only static members and no instances.
     */
    private Diffusion() {
    }

    /**
     * Envoie une ligne au journal, dans un fil à part : le réseau n'a pas à
     * attendre l'image. Chaque adresse est essayée jusqu'à une réponse 2xx ;
     * les échecs sont ignorés. La propriété {@code vharoth.journal} (adresses séparées par
     * des virgules) remplace les adresses par défaut.
     */
    static void raconter(String ligne) {
        // Each call starts its own non-daemon thread and returns at once. The return below ends
        // only that thread.
        new Thread(() -> {
            // The property is read when the thread runs. An empty value gives one empty address,
            // which fails to parse and sends nothing.
            for (String adresse : System.getProperty("vharoth.journal",
                    String.join(",", MAISONS)).split(",")) {
                HttpURLConnection courrier = null;
                try {
                    courrier = (HttpURLConnection) new URL(adresse).openConnection();
                    courrier.setRequestMethod("POST");
                    courrier.setDoOutput(true);
                    courrier.setConnectTimeout(4000);
                    courrier.setReadTimeout(4000);
                    try (OutputStream corps = courrier.getOutputStream()) {
                        corps.write(ligne.getBytes("UTF-8"));
                    }
                    int reponse = courrier.getResponseCode();
                    // Any 2xx status stops the loop, while other statuses and exceptions move on
                    // to the next address. If every address fails, the line is dropped without
                    // notice.
                    if (reponse / 100 == 2) {
                        return;
                    }
                } catch (Exception injoignable) {
                    // L'adresse suivante a sa chance.
                } finally {
                    if (courrier != null) {
                        courrier.disconnect();
                    }
                }
            }
        }).start();
    }

    static final boolean MISE_A_JOUR_INTEGREE = true;

    private static InstalleurAndroid installeur;

    /**
     * Au retour dans l'application : reprend l'installation en attente si
     * elle est désormais permise.
     */
    static void auRetour() {
        // This is null until brancher has run. Only the installer from the latest brancher call is
        // resumed.
        if (installeur != null) {
            installeur.reprendreSiPermis();
        }
    }

    static void brancher(AndroidApplication activite) {
        // The receiver is registered before the check starts, so a status broadcast from an
        // install session already finds a listener.
        ecouterLInstallation(activite);
        chercherUneMiseAJour(activite);
    }

    private static void chercherUneMiseAJour(AndroidApplication activite) {
        installeur = new InstalleurAndroid(activite);
        MiseAJour maj = new MiseAJour(new CanalHttp(), Version.numero(), installeur);
        Thread thread = new Thread(() -> {
            try {
                maj.verifier();
                // Reached only if verifier returns without throwing.
                MiseAJour.poser(maj);
            } catch (Throwable e) {
                // Une mise à jour ne doit jamais faire planter le jeu.
            }
        }, "recherche-mise-a-jour");
        // It is a daemon thread, so a slow check never keeps the process alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * L'installation se dénoue hors de l'application : le système rend la main
     * par le statut. S'il attend l'utilisateur, on lui ouvre l'écran d'accord ;
     * sinon on le prévient du succès ou du refus.
     */
    private static void ecouterLInstallation(AndroidApplication activite) {
        BroadcastReceiver receveur = new BroadcastReceiver() {
            @Override
            public void onReceive(Context contexte, Intent intention) {
                // The default -1 equals STATUS_PENDING_USER_ACTION. A broadcast without a status
                // therefore takes that branch and, lacking EXTRA_INTENT, does nothing.
                int statut = intention.getIntExtra(
                        PackageInstaller.EXTRA_STATUS, -1);
                if (statut == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent accord = intention.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (accord != null) {
                        accord.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activite.startActivity(accord);
                    }
                } else if (statut == PackageInstaller.STATUS_SUCCESS) {
                    Toast.makeText(contexte,
                            "Installée. Relancez le jeu.", Toast.LENGTH_LONG).show();
                } else {
                    String pourquoi = intention.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE);
                    Toast.makeText(contexte, "Installation refusée"
                            + (pourquoi == null ? "." : " : " + pourquoi),
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        IntentFilter filtre = new IntentFilter(InstalleurAndroid.ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver is not exported, so only broadcasts sent for this app reach it, such as
            // the session's pending intent.
            activite.registerReceiver(receveur, filtre, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Avant 33, la permission de signature tient les autres applications dehors.
            activite.registerReceiver(receveur, filtre,
                    "com.wellefen.vharoth.permission.INSTALLATION", null);
        }
    }
}
