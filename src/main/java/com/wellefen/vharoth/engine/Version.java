package com.wellefen.vharoth.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Version affichable du programme, lue dans {@code /version.txt}.
 *
 * <p>Si le fichier manque, est illisible ou vide, le libellé est
 * {@link #DE_TRAVAIL}. La deuxième ligne donne le numéro de version.</p>
 */
public final class Version {

    /** Repère affichable d’un travail non livré. */
    static final String DE_TRAVAIL = "version de travail";

    /** Chemin absolu de la ressource, ancré à la racine du classpath. */
    static final String RESSOURCE = "/version.txt";

    private static String libelle;
    private static Integer numero;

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

    /** Numéro de version installé (deuxième ligne), comparé au manifeste de mise à jour ;
     *  0 si le fichier ou le numéro manque. */
    public static synchronized int numero() {
        if (numero == null) {
            try {
                numero = Integer.parseInt(lire(2).trim());
            } catch (RuntimeException illisible) {
                numero = 0;
            }
        }
        return numero;
    }

    private static String lire() {
        return interpreter(lire(1));
    }

    /** La ligne {@code n} (à partir de 1) du fichier, null s'il manque ou s'arrête avant. */
    private static String lire(int n) {
        try (InputStream flux = Version.class.getResourceAsStream(RESSOURCE)) {
            if (flux == null) {
                return null;
            }
            BufferedReader lecteur =
                    new BufferedReader(new InputStreamReader(flux, StandardCharsets.UTF_8));
            String ligne = null;
            for (int i = 0; i < n; i++) {
                ligne = lecteur.readLine();
            }
            return ligne;
        } catch (IOException erreur) {
            return null;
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
