package com.wellefen.vharoth;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Préférences de jeu durables, enregistrées à côté de la sauvegarde. */
public final class Reglages {

    private static boolean actif;
    private static boolean carteSurDemande;
    /** Après un échec d'écriture, on n'essaie plus d'enregistrer pour ne pas répéter les erreurs disque. */
    private static boolean enPanne;

    private Reglages() {}

    /** Vrai si la carte ne s'affiche qu'à la demande. */
    public static boolean carteSurDemande() { return carteSurDemande; }

    public static void basculerCarte() {
        // Saved on each toggle, provided writing is active.
        carteSurDemande = !carteSurDemande;
        enregistrer();
    }

    /** Fichier voisin de la sauvegarde. */
    static Path fichier() { return Sauvegarde.fichierParDefaut().resolveSibling("reglages.txt"); }

    /** Active l'écriture automatique après avoir relu les préférences existantes. */
    public static void demarrer() {
        actif = true;
        enPanne = false;
        charger();
    }

    /** Coupe l'enregistrement automatique. */
    public static void arreter() { actif = false; }

    public static void charger() {
        // Les réglages restaurent un volume déjà choisi : cette initialisation ne doit pas l'écrire.
        Sons.suspendreLaPersistance(true);
        try {
            Path f = fichier();
            // A missing file leaves the current values in place; the finally block still
            // re-enables persistence.
            if (!Files.exists(f)) return;
            for (String ligne : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                int egal = ligne.indexOf('=');
                // Lines without '=', or with '=' first, are skipped.
                if (egal <= 0) continue;
                String cle = ligne.substring(0, egal).trim();
                String valeur = ligne.substring(egal + 1).trim();
                // A non-numeric volume throws. The exception is caught below, and the remaining
                // lines are not read.
                if ("volume".equals(cle)) Sons.reglerVolume(Integer.parseInt(valeur));
                else if ("carte".equals(cle)) carteSurDemande = "demande".equals(valeur);
            }
        } catch (Throwable ignore) {
        } finally {
            Sons.suspendreLaPersistance(false);
        }
    }

    public static void enregistrer() {
        // Nothing is written before demarrer, or after a failure until demarrer clears enPanne.
        if (!actif || enPanne) return;
        try {
            Path f = fichier();
            Files.createDirectories(f.getParent());
            // The whole file is rewritten with both keys each time. Any value other than "demande"
            // reads back as permanent.
            Files.write(f, ("volume=" + Sons.volume() + System.lineSeparator()
                    + "carte=" + (carteSurDemande ? "demande" : "permanente") + System.lineSeparator())
                    .getBytes(StandardCharsets.UTF_8));
        } catch (Throwable ignore) {
            // Les réglages améliorent le confort, mais ne doivent jamais interrompre le jeu.
            enPanne = true;
        }
    }
}
