package com.wellefen.vharoth.android;

import com.wellefen.vharoth.engine.Version;
import com.wellefen.vharoth.maj.MiseAJour;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Le canal Internet des mises à jour : un fichier JSON statique lu en HTTPS.
 * Sans SDK : un serveur suffit.
 */
final class CanalHttp implements MiseAJour.Canal {

    /**
     * Le manifeste ; les fichiers qu'il cite sont posés à côté de lui.
     */
    static final String MANIFESTE = "https://maj.example/version.json";

    /** L'adresse du manifeste : {@link #MANIFESTE}, ou la propriété {@code vharoth.maj}. */
    static String manifeste() {
        // The system property takes precedence over MANIFESTE, so both the manifest and the files
        // beside it can be pointed at another server without rebuilding.
        return System.getProperty("vharoth.maj", MANIFESTE);
    }

    /** Un plafond à la lecture du manifeste. */
    private static final int PLAFOND = 64 * 1024;

    /**
     * These values are in milliseconds. They bound how long a dead server can hold the caller: 3 s
     * to connect, then 5 s per blocking read.
     */
    private static final int DELAI_CONNEXION = 3000;

    private static final int DELAI_LECTURE = 5000;

    @Override
    public String lireLeManifeste() {
        HttpURLConnection connexion = null;
        try {
            connexion = (HttpURLConnection) new URL(manifeste()).openConnection();
            connexion.setConnectTimeout(DELAI_CONNEXION);
            connexion.setReadTimeout(DELAI_LECTURE);
            connexion.setRequestProperty("User-Agent",
                    "Vharoth/" + Version.numero());
            // Any status other than 200 yields null, which is the same answer as a network
            // failure.
            if (connexion.getResponseCode() != 200) {
                return null;
            }
            try (InputStream flux = connexion.getInputStream()) {
                ByteArrayOutputStream sortie = new ByteArrayOutputStream();
                byte[] tampon = new byte[4096];
                int vu;
                // The cap is checked before each write, so the text can exceed PLAFOND by up to
                // one buffer, at most 65,535 + 4,096 bytes. An oversized manifest comes back
                // truncated, not refused.
                while ((vu = flux.read(tampon)) > 0 && sortie.size() < PLAFOND) {
                    sortie.write(tampon, 0, vu);
                }
                // The bytes are decoded as UTF-8 whatever charset the server declares.
                return new String(sortie.toByteArray(), "UTF-8");
            }
        } catch (Throwable e) {
            // Lecture seule : une panne de réseau n'a pas à se faire remarquer.
            return null;
        } finally {
            if (connexion != null) {
                connexion.disconnect();
            }
        }
    }

    /** L'adresse d'un fichier posé à côté du manifeste. */
    static String adresseDe(String chemin) {
        String manifeste = manifeste();
        int dernierSlash = manifeste.lastIndexOf('/');
        return manifeste.substring(0, dernierSlash + 1) + chemin;
    }
}
