package com.wellefen.vharoth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Le contenu de la sauvegarde, lisible et écrivable.
 *
 * <p>
 * C'est un {@link Properties} sur le disque. Les données restent des primitives, des textes et des noms de constantes.
 *
 * <p>
 * Le {@link #VERSION format} du fichier est vérifié à la lecture : un fichier d'une autre version n'est pas relu.
 */
public final class Sauvegarde {

	/**
	 * Le format du fichier. Une sauvegarde dont la version diffère est refusée.
	 */
	public static final int VERSION = 2;

	/**
	 * L'emplacement imposé au lancement, à la place du défaut.
	 */
	private static Path emplacementImpose;

	/**
	 * Le fichier de la suspension, s'il est connu.
	 */
	private static Path suspension;

	/**
	 * Fixe le fichier de la suspension — voir {@link #suspension}.
	 */
	public static void fixerSuspension(Path fichier) {
		suspension = fichier;
	}

	/**
	 * Le fichier de la suspension, ou {@code null} s'il n'a pas été fixé.
	 */
	public static Path suspensionOuNull() {
		return suspension;
	}

	/**
	 * Impose le fichier de la partie, à la place du défaut de {@link #fichierParDefaut()}.
	 */
	public static void fixerEmplacement(Path fichier) {
		emplacementImpose = fichier;
	}

	/**
	 * Le jalon qu'une sortie voulue pose à côté de la suspension, ou {@code null} sans suspension connue.
	 */
	private static Path marqueDeSortie() {
		// The mark is a file named sortie-voulue in the same directory as the suspension file.
		return suspension == null ? null : suspension.resolveSibling("sortie-voulue");
	}

	/**
	 * Pose le jalon de sortie à côté de la suspension. Un échec est ignoré.
	 */
	public static void marquerSortieVoulue() {
		Path marque = marqueDeSortie();
		if (marque == null)
			return;
		try {
			Files.createDirectories(marque.getParent());
			// Any failure is swallowed, even one thrown as an Error, so the caller never learns
			// whether the mark was laid.
			Files.write(marque, "1".getBytes(StandardCharsets.UTF_8));
		} catch (Throwable echec) {
			// pas de jalon
		}
	}

	/**
	 * {@code true} si le jalon de sortie existait — et le jalon est effacé du même coup.
	 */
	public static boolean sortieVoulueEtEffacer() {
		Path marque = marqueDeSortie();
		if (marque == null)
			return false;
		try {
			// Reading and deleting happen in one call, so a second call returns false until the
			// mark is laid again.
			return Files.deleteIfExists(marque);
		} catch (IOException | RuntimeException echec) {
			return false;
		}
	}

	/**
	 * Le fichier de la partie : celui imposé au lancement s'il y en a un, sinon {@code partie.txt} dans
	 * {@code .reveil-du-dragon} sous le dossier de l'utilisateur.
	 */
	public static Path fichierParDefaut() {
		if (emplacementImpose != null) {
			return emplacementImpose;
		}
		// user.home is read on every call, and an imposed location always wins over it.
		return Path.of(System.getProperty("user.home"), ".reveil-du-dragon", "partie.txt");
	}

	private final Properties props;

	/**
	 * Un sac vide, portant la version du format.
	 */
	Sauvegarde() {
		this.props = new Properties();
		// Written first so that every image carries the format version that depuisLeDisque checks.
		props.setProperty("version", Integer.toString(VERSION));
	}

	private Sauvegarde(Properties props) {
		this.props = props;
	}

	void ecrire(String cle, String valeur) {
		props.setProperty(cle, valeur);
	}

	void ecrire(String cle, int valeur) {
		props.setProperty(cle, Integer.toString(valeur));
	}

	void ecrire(String cle, long valeur) {
		props.setProperty(cle, Long.toString(valeur));
	}

	void ecrire(String cle, double valeur) {
		props.setProperty(cle, Double.toString(valeur));
	}

	void ecrire(String cle, boolean valeur) {
		props.setProperty(cle, Boolean.toString(valeur));
	}

	/** Une constante sous son nom, ou un texte vide pour {@code null}. */
	void ecrire(String cle, Enum<?> valeur) {
		// Null is stored as an empty string, which constante reads back as null, so the pair
		// round-trips.
		props.setProperty(cle, valeur == null ? "" : valeur.name());
	}

	String texte(String cle, String defaut) {
		return props.getProperty(cle, defaut);
	}

	int entier(String cle, int defaut) {
		try {
			// A missing key parses the default's own text. A present but malformed value also
			// falls back to the default.
			return Integer.parseInt(props.getProperty(cle, Integer.toString(defaut)));
		} catch (NumberFormatException e) {
			return defaut;
		}
	}

	long entierLong(String cle, long defaut) {
		try {
			return Long.parseLong(props.getProperty(cle, Long.toString(defaut)));
		} catch (NumberFormatException e) {
			return defaut;
		}
	}

	double reel(String cle, double defaut) {
		try {
			return Double.parseDouble(props.getProperty(cle, Double.toString(defaut)));
		} catch (NumberFormatException e) {
			return defaut;
		}
	}

	boolean booleen(String cle, boolean defaut) {
		String v = props.getProperty(cle);
		// Only "true", in any case, reads as true. Any other present value, such as "1" or "yes",
		// reads as false.
		return v == null ? defaut : Boolean.parseBoolean(v);
	}

	/**
	 * La constante nommée sous la clé, ou {@code null} si la clé manque, est vide ou ne nomme aucune constante.
	 */
	<E extends Enum<E>> E constante(String cle, Class<E> type) {
		String v = props.getProperty(cle);
		if (v == null || v.isEmpty()) {
			return null;
		}
		try {
			// The stored text must match the constant name exactly, case included.
			return Enum.valueOf(type, v);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Écrit cette image à {@code fichier}, avec un commentaire d'en-tête.
	 *
	 * <p>
	 * L'image part en entier dans un fichier provisoire du même dossier, qui remplace ensuite le fichier visé —
	 * atomiquement si le système le permet, sinon par un simple déplacement.
	 */
	void versLeDisque(Path fichier) throws IOException {
		// Made absolute so that a bare file name still has a parent directory.
		Path dossier = fichier.toAbsolutePath().getParent();
		Files.createDirectories(dossier);
		// The temporary file sits in the target's directory, so the move stays on one file system
		// and can be atomic.
		Path provisoire = Files.createTempFile(dossier, "partie", ".tmp");
		try {
			try (OutputStream flux = Files.newOutputStream(provisoire)) {
				props.store(flux, "Vharoth — Le Réveil du Dragon : partie sauvegardée");
			}
			try {
				// REPLACE_EXISTING overwrites an older save. With an atomic move, readers see
				// either the old file or the whole new one.
				Files.move(provisoire, fichier, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				Files.move(provisoire, fichier, StandardCopyOption.REPLACE_EXISTING);
			}
		} finally {
			Files.deleteIfExists(provisoire); // un échec ne laisse pas de provisoire derrière lui
		}
	}

	/**
	 * L'image du fichier à {@code fichier}, ou {@code null} si la partie n'y est pas : aucune, illisible, ou d'une
	 * autre version de format.
	 */
	static Sauvegarde depuisLeDisque(Path fichier) {
		if (fichier == null || !Files.isReadable(fichier)) {
			return null;
		}
		Properties lues = new Properties();
		try (InputStream flux = Files.newInputStream(fichier)) {
			lues.load(flux);
		} catch (IOException | IllegalArgumentException e) {
			return null; // illisible, ou un échappement unicode mal formé
		}
		Sauvegarde s = new Sauvegarde(lues);
		// A missing version reads as -1, so a file without one is refused too.
		if (s.entier("version", -1) != VERSION) {
			return null; // un fichier d'une autre version : on ne le devine pas
		}
		return s;
	}
}
