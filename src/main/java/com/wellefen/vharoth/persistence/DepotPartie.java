package com.wellefen.vharoth.persistence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DepotPartie {

    /**
     * Le dépôt courant, remplaçable par {@link #installer}.
     */
    private static DepotPartie courant = new DepotPartie();

    public static DepotPartie courant() {
        return courant;
    }

    /** Installe le dépôt de la session. */
    public static void installer(DepotPartie depot) {
        // This replaces the repository returned by every later courant() call.
        courant = depot;
    }

    private Path emplacementImpose;

    /** Impose l'emplacement de la partie. */
    public void fixerEmplacement(Path fichier) {
        this.emplacementImpose = fichier;
    }

    /** L'emplacement d'une partie : l'imposé s'il y en a un, sinon dans le dossier personnel. */
    public Path fichierParDefaut() {
        if (emplacementImpose != null) {
            return emplacementImpose;
        }
        // This path under user.home is used only when no location has been imposed.
        return Path.of(System.getProperty("user.home"), ".reveil-du-dragon", "partie.txt");
    }

    /** Le fichier où l'on suspend la partie.*/
    private Path suspension;

    public void fixerSuspension(Path fichier) {
        this.suspension = fichier;
    }

    /** Où l'on suspend la partie, null si l'on ne suspend rien.*/
    public Path suspensionOuNull() {
        return suspension;
    }

    /**
     * La marque de sortie voulue, à côté du fichier de suspension ; null sans suspension.
     */
    private Path marqueDeSortie() {
        // The mark is a file named sortie-voulue beside the suspension file. Without a suspension
        // there is no mark and nothing is written or read.
        return suspension == null ? null : suspension.resolveSibling("sortie-voulue");
    }

    /**
     * Marque la prochaine fermeture comme voulue.
     */
    public void marquerSortieVoulue() {
        Path marque = marqueDeSortie();
        if (marque == null) {
            return;
        }
        try {
            // The parent folder is created first, because the suspension folder may not exist yet.
            Files.createDirectories(marque.getParent());
            Files.write(marque, "1".getBytes(StandardCharsets.UTF_8));
        } catch (Throwable ignore) {
            // La marque est facultative : un échec d'écriture est ignoré.
        }
    }

    /**
     * Lit la marque puis l'efface dans le même mouvement.
     */
    public boolean sortieVoulueEtEffacer() {
        Path marque = marqueDeSortie();
        if (marque == null) {
            return false;
        }
        try {
            // deleteIfExists returns true only if the mark was present. Reading therefore consumes
            // it, and a second call returns false.
            return Files.deleteIfExists(marque);
        } catch (IOException | RuntimeException ignore) {
            // An I/O or runtime failure reads as an exit that was not intended.
            return false;
        }
    }

    public Sauvegarde lire(Path fichier) {
        return Sauvegarde.depuisLeDisque(fichier);
    }

    public void ecrire(Sauvegarde partie, Path fichier) throws IOException {
        partie.versLeDisque(fichier);
    }
}
