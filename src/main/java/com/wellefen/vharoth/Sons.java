package com.wellefen.vharoth;

/**
 * Les effets sonores et les fonds musicaux du jeu.
 *
 * <p>Un geste de jeu {@linkplain #jouer joue} un {@link Effet} ou {@linkplain #musique change de fond}, sans savoir
 * comment le son sort ; le {@link HautParleur} qui s'en charge arrive par {@link #brancher}, et {@link SonsJavax} en
 * fournit un avec {@code javax.sound.sampled}. Sans haut-parleur branché, rien ne sonne.
 */
public final class Sons {

	private Sons() {
	}

	/** Le dispositif sonore d'une plateforme. */
	public interface HautParleur {
		void jouer(Effet effet);

		void musique(Musique musique);

		void arreter();

		/** @param rapport le {@link #volume()} ramené à {@code [0 ; 1]}. */
		void reglerVolume(float rapport);

		void basculerSourdine();

		boolean estEnSourdine();

		/** {@code false} quand le dispositif ne peut pas produire de son. */
		boolean estDisponible();
	}

	/**
	 * Les effets à jouer : les coups, les alertes, les clics de menu.
	 */
	public enum Effet {
		COUP("coup"), CRITIQUE("critique"), RATE("rate"), COUP_SUBI("coup_subi"), SORT("sort"), SOIN("soin"),
		OBJET("objet"), OR("or"),
		MENU("menu"), VALIDER("valider"), ANNULER("annuler"),
		ALERTE("alerte"),
		NIVEAU("niveau"), VICTOIRE("victoire"), DEFAITE("defaite"), BUTIN("butin");

		public final String fichier;

		Effet(String fichier) {
			this.fichier = fichier;
		}
	}

	public enum Musique {
		TITRE("titre", true),
		EXPLORATION("exploration", true),
		COMBAT("combat", false),
		DRAGON("dragon", false);

		/** L'extension des fichiers de musique. */
		public static final String EXTENSION = ".ogg";

		public final String fichier;
		/** {@code true} = la piste reprend là où elle s'était arrêtée, sinon elle repart du début. */
		public final boolean reprise;

		Musique(String fichier, boolean reprise) {
			this.fichier = fichier;
			this.reprise = reprise;
		}
	}

	/** Le {@link HautParleur} branché, ou {@code null} tant qu'aucun ne l'est (voir {@link #brancher}). */
	private static HautParleur hautParleur;

	/** Le volume maximal, en crans. */
	public static final int VOLUME_MAXIMUM = 10;

	/** Le volume courant, dans [0 ; {@link #VOLUME_MAXIMUM}]. */
	private static int volume = VOLUME_MAXIMUM;
	/** {@code false} tant que la persistance est suspendue : les changements de volume ne sont alors pas enregistrés. */
	private static boolean persistance = true;

	private static int volumeAvantSourdine = VOLUME_MAXIMUM;
	/** La sourdine voulue (volume à 0) : elle est appliquée au {@link HautParleur} même branché plus tard. */
	private static boolean sourdineVoulue;

	public static void brancher(HautParleur leHautParleur) {
		// Null unplugs the speaker, and later calls then play nothing.
		hautParleur = leHautParleur;
		if (leHautParleur != null) {
			// l'état local fait foi : on le remet au haut-parleur
			if (sourdineVoulue && !leHautParleur.estEnSourdine()) {
				// Toggled only when the states differ, because the speaker offers a toggle rather
				// than a setter.
				leHautParleur.basculerSourdine();
			}
			leHautParleur.reglerVolume(volume / (float) VOLUME_MAXIMUM);
		}
	}

	public static void jouer(Effet effet) {
		if (hautParleur != null) {
			hautParleur.jouer(effet);
		}
	}

	public static void musique(Musique musique) {
		if (hautParleur != null) {
			hautParleur.musique(musique);
		}
	}

	public static void arreter() {
		if (hautParleur != null) {
			hautParleur.arreter();
		}
	}

	/** Le volume courant, sourdine comprise. */
	public static int volume() {
		return volume;
	}

	/** Suspend ou rétablit l'enregistrement des réglages à chaque changement de volume. */
	static void suspendreLaPersistance(boolean suspendue) {
		persistance = !suspendue;
	}

	/** Pose le volume ({@code 0} valant sourdine) et l'applique au haut-parleur. */
	public static void reglerVolume(int valeur) {
		// Clamped: 15 becomes 10 and -3 becomes 0. An unchanged value returns before saving or
		// touching the speaker.
		int vise = Math.max(0, Math.min(VOLUME_MAXIMUM, valeur));
		if (vise == volume) {
			return;
		}
		volume = vise;
		sourdineVoulue = vise == 0;
		if (persistance) {
			// The save runs even when no speaker is plugged.
			Reglages.enregistrer();
		}
		if (hautParleur == null) {
			return; // le volume sera appliqué au branchement (cf. brancher())
		}
		if (hautParleur.estEnSourdine() != sourdineVoulue) {
			hautParleur.basculerSourdine();
		}
		// Example: volume 7 sends 0.7 to the speaker.
		hautParleur.reglerVolume(vise / (float) VOLUME_MAXIMUM);
	}

	/** Coupe le son, ou le rend au dernier volume entendu s'il était coupé. */
	public static void basculerSourdine() {
		if (volume > 0) {
			// Remembers the level to return to. At 7, muting stores 7 and the next toggle restores
			// 7. If the volume was set to 0 directly, the toggle restores the last stored level,
			// which is the maximum at start.
			volumeAvantSourdine = volume;
			reglerVolume(0);
		} else {
			reglerVolume(volumeAvantSourdine);
		}
	}

	public static boolean estEnSourdine() {
		// True when the mute is wanted locally, or when the speaker reports its own mute.
		return sourdineVoulue || (hautParleur != null && hautParleur.estEnSourdine());
	}

	public static boolean estDisponible() {
		return hautParleur != null && hautParleur.estDisponible();
	}
}
