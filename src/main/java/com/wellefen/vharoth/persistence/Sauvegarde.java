package com.wellefen.vharoth.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Sauvegarde de la partie, au format {@link Properties}, versionnée ({@link #VERSION}) : une
 * sauvegarde d'une autre version est refusée à la lecture.
 *
 * <p>L'écriture est atomique : tout s'écrit dans un fichier temporaire (même dossier), puis
 * remplace le fichier cible d'un coup ({@code ATOMIC_MOVE} avec repli si le système refuse).
 *
 * <p>L'emplacement par défaut peut être imposé ({@link #fixerEmplacement}), et un fichier de
 * suspension peut être désigné ({@link #fixerSuspension}), à côté duquel se pose la marque de
 * sortie voulue.
 */
public final class Sauvegarde {

    /** Version du format. */
    public static final int VERSION = 2;

    /** Si non nul, remplace l'emplacement par défaut ({@link #fichierParDefaut()}). */
    private static Path emplacementImpose;

    /**
     * Passing null brings back the default location under user.home.
     */
    public static void fixerEmplacement(Path fichier) {
        emplacementImpose = fichier;
    }

    private final Properties props;

    /** Fichier de suspension, ou {@code null} s'il n'y en a pas. */
    private static Path suspension;

    public static void fixerSuspension(Path fichier) {
        suspension = fichier;
    }

    public static Path suspensionOuNull() {
        return suspension;
    }

    /** La marque de sortie voulue, à côté du fichier de suspension ; {@code null} sans suspension. */
    private static Path marqueDeSortie() {
        return suspension == null ? null : suspension.resolveSibling("sortie-voulue");
    }

    public static void marquerSortieVoulue() {
        Path marque = marqueDeSortie();
        if (marque == null) return;
        try {
            Files.createDirectories(marque.getParent());
            // The content is never read back. Only the file's existence counts.
            Files.write(marque, "1".getBytes(StandardCharsets.UTF_8));
        } catch (Throwable ignore) {
            // Marque perdue : sans conséquence pour la partie.
        }
    }

    /** Vrai si la marque existait ; elle est effacée au passage. */
    public static boolean sortieVoulueEtEffacer() {
        Path marque = marqueDeSortie();
        if (marque == null) return false;
        try {
            // deleteIfExists is true only if this call removed the file, so testing and erasing
            // are one step. A second call returns false.
            return Files.deleteIfExists(marque);
        } catch (IOException | RuntimeException ignore) {
            return false;
        }
    }

    /**
     * L'emplacement de la partie : l'emplacement imposé s'il y en a un, sinon un dossier sous le
     * {@code user.home} de la machine.
     */
    public static Path fichierParDefaut() {
        if (emplacementImpose != null) return emplacementImpose;
        return Path.of(System.getProperty("user.home"), ".reveil-du-dragon", "partie.txt");
    }

    /** Prépare une sauvegarde avec la version courante pré-remplie. */
    public Sauvegarde() {
        props = new Properties();
        // Setting this makes a fresh save pass the version check in depuisLeDisque. Writing the
        // "version" key through ecrire would overwrite it.
        props.setProperty("version", Integer.toString(VERSION));
    }

    private Sauvegarde(Properties props) {
        this.props = props;
    }

    public void ecrire(String cle, String valeur) {
        props.setProperty(cle, valeur);
    }

    public void ecrire(String cle, int valeur) {
        props.setProperty(cle, Integer.toString(valeur));
    }

    public void ecrire(String cle, long valeur) {
        props.setProperty(cle, Long.toString(valeur));
    }

    public void ecrire(String cle, double valeur) {
        props.setProperty(cle, Double.toString(valeur));
    }

    public void ecrire(String cle, boolean valeur) {
        props.setProperty(cle, Boolean.toString(valeur));
    }

    /** Enregistre le nom d'une constante d'énum. */
    public void ecrire(String cle, Enum<?> valeur) {
        // A null constant is stored as "". constante reads "" back as null, so null survives the
        // round trip.
        props.setProperty(cle, valeur == null ? "" : valeur.name());
    }

    /** Encode une liste de constantes d'énum (séparées par des virgules). */
    public static String noms(Collection<? extends Enum<?>> valeurs) {
        StringBuilder sb = new StringBuilder();
        for (Enum<?> v : valeurs) {
            // A comma goes only between names, and an empty collection gives "". Example: [A, B]
            // gives "A,B".
            sb.append(sb.length() == 0 ? "" : ",").append(v.name());
        }
        return sb.toString();
    }

    /** Encode une liste d'indices (entiers, séparés par des virgules). */
    public static String indices(Collection<Integer> valeurs) {
        StringBuilder sb = new StringBuilder();
        for (Integer v : valeurs) {
            sb.append(sb.length() == 0 ? "" : ",").append(v);
        }
        return sb.toString();
    }

    // ───────────────────────────────────────── lecture ─────────────────────────────────────────

    public String texte(String cle, String defaut) {
        return props.getProperty(cle, defaut);
    }

    public int entier(String cle, int defaut) {
        try {
            // The default is passed as text, so a missing key parses back to defaut. A non-numeric
            // stored value also falls back to defaut.
            return Integer.parseInt(props.getProperty(cle, Integer.toString(defaut)));
        } catch (NumberFormatException e) {
            return defaut;
        }
    }

    public long entierLong(String cle, long defaut) {
        try {
            return Long.parseLong(props.getProperty(cle, Long.toString(defaut)));
        } catch (NumberFormatException e) {
            return defaut;
        }
    }

    public double reel(String cle, double defaut) {
        try {
            return Double.parseDouble(props.getProperty(cle, Double.toString(defaut)));
        } catch (NumberFormatException e) {
            return defaut;
        }
    }

    public boolean booleen(String cle, boolean defaut) {
        String v = props.getProperty(cle);
        // Only a missing key yields defaut. Any stored value other than "true" (case ignored)
        // reads as false.
        return v == null ? defaut : Boolean.parseBoolean(v);
    }

    /** Lit une constante d'énum ; {@code null} si absente ou inconnue. */
    public <E extends Enum<E>> E constante(String cle, Class<E> type) {
        String v = props.getProperty(cle);
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            return Enum.valueOf(type, v);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Lit une liste de constantes d'énum (les inconnues sont ignorées). */
    public <E extends Enum<E>> List<E> constantes(String cle, Class<E> type) {
        List<E> liste = new ArrayList<>();
        // An absent key gives "", which splits to [""]. The blank test then turns it into an empty
        // list.
        for (String nom : texte(cle, "").split(",")) {
            if (!nom.isBlank()) {
                try {
                    // Trimming lets "A, B" parse the same as "A,B".
                    liste.add(Enum.valueOf(type, nom.trim()));
                } catch (IllegalArgumentException ignore) {
                    // constante inconnue : on l'oublie sans bruit
                }
            }
        }
        return liste;
    }

    // ───────────────────────────────────────── disque ─────────────────────────────────────────

    /** Écrit la sauvegarde de manière atomique (creates parents, temp, rename). */
    public void versLeDisque(Path fichier) throws IOException {
        // toAbsolutePath makes a bare file name still have a parent folder to create and hold the
        // temporary file.
        Path dossier = fichier.toAbsolutePath().getParent();
        Files.createDirectories(dossier);
        // The temporary file sits in the same folder, so the move stays on one file system and
        // ATOMIC_MOVE can apply.
        Path provisoire = Files.createTempFile(dossier, "partie", ".tmp");
        try {
            try (OutputStream flux = Files.newOutputStream(provisoire)) {
                props.store(flux, "Vharoth — Le Réveil du Dragon : partie sauvegardée");
            }
            try {
                Files.move(provisoire, fichier, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // This fallback replaces the target without the atomic guarantee.
                Files.move(provisoire, fichier, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temporary file no longer exists, so this does nothing.
            // It only cleans up after a failure.
            Files.deleteIfExists(provisoire);   // un échec ne laisse pas de provisoire derrière lui
        }
    }

    /**
     * Lit la sauvegarde en {@code fichier}. Retourne {@code null} si absent, illisible, ou issu
     * d'une autre version du format.
     */
    public static Sauvegarde depuisLeDisque(Path fichier) {
        // A null, absent or unreadable path yields null rather than an exception.
        if (fichier == null || !Files.isReadable(fichier)) {
            return null;
        }
        Properties lues = new Properties();
        try (InputStream flux = Files.newInputStream(fichier)) {
            lues.load(flux);
        } catch (IOException | IllegalArgumentException e) {
            return null;   // illisible, ou un échappement unicode mal formé
        }
        Sauvegarde sauvegarde = new Sauvegarde(lues);
        // A missing or non-numeric version reads as -1, so that save is refused too.
        if (sauvegarde.entier("version", -1) != VERSION) {
            return null;
        }
        return sauvegarde;
    }
}
