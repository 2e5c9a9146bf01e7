package com.wellefen.vharoth.persistence;

import com.wellefen.vharoth.audio.Sons;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Préférences de l'installation (volume, mode d'affichage de la carte), séparées de la partie
 * sauvegardée : elles valent quelle que soit la partie chargée. Rangées dans {@code reglages.txt},
 * à côté du fichier de partie.
 *
 * <p>Tolérant aux pannes : un fichier illisible est ignoré, et un échec d'écriture coupe
 * l'enregistrement jusqu'au prochain {@link #demarrer()}, sans jamais empêcher le jeu de tourner.
 */
public final class Reglages {

    private static boolean actif;
    private static boolean enPanne;

    private static boolean carteSurDemande;

    /** Vrai si la carte ne s'affiche que sur demande, faux si elle reste affichée en permanence. */
    public static boolean carteSurDemande() { return carteSurDemande; }

    /** Bascule entre les deux modes d'affichage de la carte et l'enregistre. */
    public static void basculerCarte() {
        // XOR with true flips the flag.
        carteSurDemande ^= true;
        enregistrer();
    }

    private Reglages() { }

    /** Le fichier, {@code reglages.txt} dans le même dossier que {@link Sauvegarde#fichierParDefaut()}. */
    static Path fichier() {
        return Sauvegarde.fichierParDefaut().resolveSibling("reglages.txt");
    }

    /**
     * À l'allumage du jeu : active l'enregistrement automatique, lève une éventuelle panne
     * précédente, puis charge et applique les réglages mémorisés.
     */
    public static void demarrer() {
        actif = true;
        enPanne = false;
        charger();
    }

    /** À l'extinction du jeu : plus rien ne se réécrit. */
    public static void arreter() {
        actif = false;
    }

    /**
     * Lit le fichier et applique les réglages mémorisés. La persistance des sons est suspendue
     * pendant la lecture, pour que l'application du volume ne déclenche pas de réécriture.
     */
    public static void charger() {
        // This must come before the first reglerVolume. The finally block lifts the suspension
        // again even when reading or parsing fails.
        Sons.suspendreLaPersistance(true);
        try {
            Path f = fichier();
            if (Files.exists(f)) {
                for (String ligne : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                    int egal = ligne.indexOf('=');
                    // This skips lines without '=' and lines that start with '=', which would have
                    // an empty key.
                    if (egal <= 0) continue;
                    String cle = ligne.substring(0, egal).trim();
                    String valeur = ligne.substring(egal + 1).trim();
                    if ("volume".equals(cle)) {
                        // A non-numeric volume throws, and the catch below swallows it. Any keys
                        // after that line in the file are then left unapplied.
                        Sons.reglerVolume(Integer.parseInt(valeur));
                    } else if ("carte".equals(cle)) {
                        // Any value other than "demande", including an empty one, selects the
                        // permanent map.
                        carteSurDemande = "demande".equals(valeur);
                    }
                }
            }
        } catch (Throwable ignore) {
            // Fichier illisible : on garde les réglages en cours.
        } finally {
            Sons.suspendreLaPersistance(false);
        }
    }

    /** Réécrit le fichier avec le volume et le mode de carte en vigueur. */
    public static void enregistrer() {
        // One failed write sets enPanne. Every later call is then silent until demarrer() clears
        // it.
        if (!actif || enPanne) return;
        try {
            Path f = fichier();
            Files.createDirectories(f.getParent());
            // The whole file is rewritten with just these two keys. Unknown lines read by charger
            // are dropped.
            Files.write(f, ("volume=" + Sons.volume() + System.lineSeparator() + "carte="
                    + (carteSurDemande ? "demande" : "permanente") + System.lineSeparator())
                    .getBytes(StandardCharsets.UTF_8));
        } catch (Throwable ignore) {
            enPanne = true;
        }
    }
}
