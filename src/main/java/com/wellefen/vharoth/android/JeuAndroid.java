package com.wellefen.vharoth.android;

import android.os.Build;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.wellefen.vharoth.engine.Version;
import com.wellefen.vharoth.gdx.JeuGdx;
import com.wellefen.vharoth.persistence.Sauvegarde;

/** Activité du jeu : lance JeuGdx et signale démarrages et plantages au journal
 *  distant. */
public class JeuAndroid extends AndroidApplication {

    /** Le gestionnaire du système, rendu à la fin de l'activité : une activité recréée ne s'y enchaîne pas. */
    private Thread.UncaughtExceptionHandler systeme;

    @Override
    protected void onCreate(final Bundle etatSauve) {
        super.onCreate(etatSauve);
        // Kept so the crash path can hand over to it and onDestroy can put it back.
        systeme = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((fil, ex) -> {
            StringBuilder s = new StringBuilder("PLANTAGE jeu ").append(fil.getName());
            Throwable c = ex;
            while (c != null) {
                s.append("\nCAUSE : ").append(c);
                int n = 0;
                for (StackTraceElement el : c.getStackTrace()) {
                    s.append("\n    ").append(el);
                    if (++n == 6) break;
                }
                c = c.getCause();
            }
            // Sent before the handover, because the system handler ends the process.
            Diffusion.raconter(s.toString());
            // puis le système, qui tue le processus au lieu de le laisser figé
            if (systeme != null) systeme.uncaughtException(fil, ex);
        });
        // la partie va avec l'appli ; le hasard, lui, est FRAIS
        Sauvegarde.fixerEmplacement(
                getFilesDir().toPath().resolve("partie.txt"));
        Sauvegarde.fixerSuspension(
                getFilesDir().toPath().resolve("suspension.txt"));
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;        // l'écran nous appartient
        // tampon stencil de 8 bits
        config.stencil = 8;
        // A new seed on every launch, so the random draws never repeat from one run to the next.
        JeuGdx jeu = new JeuGdx(System.nanoTime());
        initialize(jeu, config);
        Diffusion.raconter("jeu demarre " + Version.libelle()
                + " — " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        // Runs after the start line, so any report of the previous death follows it in the log.
        rapporterMortPrecedente();
        Diffusion.brancher(this);
        TelecommandeAndroid.brancher(this, jeu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Diffusion.auRetour();
    }

    @Override
    protected void onDestroy() {
        // The remote control is detached and the handler restored before super.onDestroy.
        TelecommandeAndroid.debrancher(this);
        Thread.setDefaultUncaughtExceptionHandler(systeme);
        super.onDestroy();
    }

    /** Signale la plus récente sortie anormale du jeu pas encore envoyée, lue dans le
     *  registre du système, avec la pile des fils main et GLThread quand elle existe. */
    private void rapporterMortPrecedente() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;   // getHistoricalProcessExitReasons : API 30+
        try {
            java.nio.file.Path marque = getFilesDir().toPath().resolve("derniere-mort.txt");
            // 0 lets every returned record count as unseen.
            long depuis = 0;
            try {
                depuis = Long.parseLong(new String(
                        java.nio.file.Files.readAllBytes(marque), "UTF-8").trim());
            } catch (Exception jamais) { /* premier lancement, ou marque abîmée → tout lire */ }
            android.app.ActivityManager am = (android.app.ActivityManager)
                    getSystemService(ACTIVITY_SERVICE);
            java.util.List<android.app.ApplicationExitInfo> morts =
                    am.getHistoricalProcessExitReasons(getPackageName(), 0, 3);
            for (android.app.ApplicationExitInfo mort : morts) {
                // Records at or before the stored timestamp were already reported.
                if (mort.getTimestamp() <= depuis) continue;
                // Une sortie « normale » (REASON_EXIT_SELF : on a quitté seul) n'est pas un
                // plantage — ni à crier au réveil, ni à marquer comme vue.
                if (mort.getReason() == android.app.ApplicationExitInfo.REASON_EXIT_SELF) continue;
                StringBuilder s = new StringBuilder("MORT PRECEDENTE : ")
                        .append(mort.getDescription())
                        .append(" (raison ").append(mort.getReason())
                        .append(", ").append(new java.text.SimpleDateFormat("HH:mm:ss")
                                .format(new java.util.Date(mort.getTimestamp()))).append(')');
                // la pile (getTraceInputStream, texte anr-info/tombstone)
                try (java.io.InputStream flux = mort.getTraceInputStream()) {
                    if (flux != null) {
                        // ne garder que les fils main et GLThread, 60 lignes au plus
                        java.io.BufferedReader lecteur = new java.io.BufferedReader(
                                new java.io.InputStreamReader(flux));
                        String ligne;
                        int gardees = 0;
                        boolean bloc = false;
                        // A line starting with a quote opens a thread block; the block stays kept
                        // or skipped until the next header, and the whole trace stops at 60 kept
                        // lines.
                        while ((ligne = lecteur.readLine()) != null && gardees < 60) {
                            if (ligne.startsWith("\"")) {                  // entête de fil
                                bloc = ligne.contains("\"main\"")
                                        || ligne.contains("GLThread");
                            }
                            if (bloc) { s.append('\n').append(ligne); ++gardees; }
                        }
                    }
                } catch (Exception illisible) {
                    // la pile ne s'est pas laissée lire : la fiche inscrit déjà la RAISON
                }
                // marquée vue AVANT l'envoi : un réseau muet ne la rejoue pas au réveil
                java.nio.file.Files.write(marque,
                        Long.toString(mort.getTimestamp()).getBytes("UTF-8"));
                Diffusion.raconter(s.toString());
                // At most one death is reported per launch.
                break;
            }
        } catch (Throwable inconnu) {
            // l'outil de diagnostic ne tue jamais ce qu'il diagnostique
        }
    }

    private static final String[] MAISONS = {
        "http://203.0.113.200:8422/journal",        // le VPS
        "http://203.0.113.45:8421/journal"          // le PC — si le VPS se tait
    };

    /** Envoie la ligne au premier journal qui l'accepte : le VPS, et seulement s'il se
     *  tait, le PC. Le texte part en UTF-8. */
    private void telephoner(final String ligne) {
        new Thread(() -> {
            for (String maison : MAISONS) {
                java.net.HttpURLConnection co = null;
                try {
                    co = (java.net.HttpURLConnection) new java.net.URL(maison).openConnection();
                    co.setRequestMethod("POST");
                    co.setDoOutput(true);
                    co.setConnectTimeout(4000);
                    co.setReadTimeout(4000);
                    try (java.io.OutputStream corps = co.getOutputStream()) {
                        corps.write(ligne.getBytes("UTF-8"));
                    }
                    int code = co.getResponseCode();
                    if (code / 100 == 2) return;     // reçu : assez
                } catch (Exception silence) { /* la maison suivante */ }
                finally { if (co != null) co.disconnect(); }
            }
        }).start();
    }
}
