package com.wellefen.vharoth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Version affichable du programme, lue dans {@code /version.txt}.
 *
 * <p>Si le fichier manque, est illisible ou vide, le libellé est
 * {@link #DE_TRAVAIL}.</p>
 */
public final class Version {

    /** Repère affichable d’un travail non livré. */
    static final String DE_TRAVAIL = "version de travail";

    /** Chemin absolu de la ressource, ancré à la racine du classpath. */
    static final String RESSOURCE = "/version.txt";

    private static String libelle;

    private Version() {
        /* utilitaire statique : pas d’instance */
    }

    /** Libellé à afficher, lu et mémorisé au premier appel. */
    public static synchronized String libelle() {
        if (libelle == null) {
            libelle = lire();
        }
        return libelle;
    }

    private static String lire() {
        try (InputStream flux = Version.class.getResourceAsStream(RESSOURCE)) {
            if (flux == null) {
                return DE_TRAVAIL;
            }
            BufferedReader lecteur =
                    new BufferedReader(new InputStreamReader(flux, StandardCharsets.UTF_8));
            return interpreter(lecteur.readLine());
        } catch (IOException erreur) {
            return DE_TRAVAIL;
        }
    }

    /** Première ligne, rognée, comme libellé ; repli si elle manque ou est vide. */
    static String interpreter(String ligne) {
        if (ligne == null) {
            return DE_TRAVAIL;
        }
        String coupee = ligne.trim();
        return coupee.length() == 0 ? DE_TRAVAIL : coupee;
    }
}
