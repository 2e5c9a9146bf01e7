package com.wellefen.vharoth;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import com.wellefen.vharoth.Sons.Effet;
import com.wellefen.vharoth.Sons.Musique;

/**
 * Le haut-parleur {@code javax.sound.sampled} de {@link Sons}.
 *
 * <p>Chaque effet et chaque musique est chargé en {@link Clip} une seule fois par {@link #charger}, puis rejoué.
 * Les musiques se chargent sur un fil à part.
 */
public final class SonsJavax {

	/** Atténuations en décibels. */
	private static final float VOLUME_EFFET = -6f;
	private static final float VOLUME_MUSIQUE = -14f;

	/** Les clips des effets, rejoués depuis le début à chaque fois. */
	private static final Map<Effet, Clip> EFFETS = new EnumMap<>(Effet.class);

	/**
	 * Cleared by the mute. It is read by the calling thread and by the loader thread, hence
	 * volatile.
	 */
	private static volatile boolean actif = true;

	/**
	 * Le fil démon qui charge et lance les musiques, pour ne pas bloquer l'appelant.
	 */
	private static final ExecutorService SONS_CHARGEUR =
			Executors.newSingleThreadExecutor(tache -> {
				Thread fil = new Thread(tache, "chargement-musique");
				fil.setDaemon(true);
				return fil;
			});

	/** Les clips des musiques déjà chargées. */
	private static final Map<Musique, Clip> MUSIQUES = new EnumMap<>(Musique.class);
	private static Clip musiqueClip;
	private static volatile Musique musiqueCourante;

	/** {@code -Drpg.sons=off} coupe le son ; sinon il faut un périphérique audio. */
	private static boolean disponible = !"off".equalsIgnoreCase(System.getProperty("rpg.sons"))
			&& peripheriquePresent();

	/** Branche ce haut-parleur dans {@link Sons}. */
	public static void brancher() {
		Sons.brancher(new Sons.HautParleur() {
			@Override
			public void jouer(Sons.Effet effet) {
				SonsJavax.jouer(effet);
			}

			@Override
			public void musique(Sons.Musique musique) {
				SonsJavax.musique(musique);
			}

			@Override
			public void arreter() {
				SonsJavax.arreter();
			}

			@Override
			public void reglerVolume(float rapport) {
				// sans effet ici
			}

			@Override
			public void basculerSourdine() {
				SonsJavax.basculerSourdine();
			}

			@Override
			public boolean estEnSourdine() {
				return SonsJavax.estEnSourdine();
			}

			@Override
			public boolean estDisponible() {
				return SonsJavax.estDisponible();
			}
		});
	}

	private SonsJavax() {
	}

	/**
	 * La machine sait-elle produire du son ?
	 */
	private static boolean peripheriquePresent() {
		try {
			return AudioSystem.getMixerInfo().length > 0 && AudioSystem.getClip() != null;
		} catch (Exception | LinkageError e) {
			// pas d'audio : l'application se lance sans son
			return false;
		}
	}

	public static void jouer(Effet effet) {
		if (!disponible || !actif) {
			return;
		}
		try {
			// computeIfAbsent stores nothing when charger returns null, so a missing effect is
			// looked up again on every play.
			Clip clip = EFFETS.computeIfAbsent(effet, leEffet -> charger("/sons/effets/" + leEffet.fichier + ".wav", VOLUME_EFFET));
			if (clip != null) {
				// Stopping and rewinding first lets a quick repeat restart the effect instead of
				// being ignored while the clip still plays.
				clip.stop();
				clip.setFramePosition(0);
				clip.start();
			}
		} catch (Exception e) {
			disponible = false;
		}
	}

	public static void musique(Musique musique) {
		// Requesting the music that is already current does nothing, so it is not restarted.
		if (!disponible || musique == musiqueCourante) {
			return;
		}
		// Set before the task runs, so a later request can supersede this one while it loads.
		musiqueCourante = musique;
		SONS_CHARGEUR.submit(() -> {
			try {
				arreterMusique();
				if (!actif || musique != musiqueCourante) {
					return; // entre-temps on a coupé le son, ou demandé autre chose
				}
				// MUSIQUES is touched only on the single loader thread, so it needs no lock.
				Clip clip = MUSIQUES.get(musique);
				if (clip == null) {
					clip = charger("/sons/musiques/" + musique.fichier + Musique.EXTENSION, VOLUME_MUSIQUE);
					if (clip == null) {
						return;
					}
					MUSIQUES.put(musique, clip);
				}
				// la demande, ou la sourdine, a pu changer pendant le chargement
				synchronized (SonsJavax.class) {
					if (actif && musique == musiqueCourante) {
						// Tracks without reprise restart from the beginning. The others resume
						// where stop left them.
						if (!musique.reprise) {
							clip.setFramePosition(0);
						}
						musiqueClip = clip;
						clip.loop(Clip.LOOP_CONTINUOUSLY);
					}
				}
			} catch (Exception e) {
				disponible = false;
			}
		});
	}

	public static void arreter() {
		// Cleared at once, so a request for the same music after stopping is not ignored.
		musiqueCourante = null;
		SONS_CHARGEUR.submit(SonsJavax::arreterMusique);
	}

	/** Arrête la musique en cours, s'il y en a une. */
	private static synchronized void arreterMusique() {
		if (musiqueClip != null) {
			musiqueClip.stop();
			musiqueClip = null;
		}
	}

	public static void basculerSourdine() {
		// Muting stops the music directly. Unmuting resubmits the music that was current.
		actif ^= true;
		if (!actif) {
			arreterMusique();
		} else if (musiqueCourante != null) {
			// relance la musique demandée ; musique() ignorerait la même musique, d'où la remise à null
			Musique m = musiqueCourante;
			musiqueCourante = null;
			musique(m);
		}
	}

	public static boolean estEnSourdine() {
		return !actif;
	}

	public static boolean estDisponible() {
		return disponible;
	}

	private static Clip charger(String ressource, float volume) {
		try (InputStream brut = Sons.class.getResourceAsStream(ressource)) {
			if (brut == null) {
				return null; // ressource absente : pas de son pour elle
			}
			try (AudioInputStream source = AudioSystem.getAudioInputStream(new BufferedInputStream(brut))) {
				AudioFormat depart = source.getFormat();
				// décodé vers du PCM signé 16 bits, petit-boutiste
				AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, depart.getSampleRate(), 16,
						depart.getChannels(), depart.getChannels() * 2, depart.getSampleRate(), false);
				try (AudioInputStream flux = AudioSystem.getAudioInputStream(pcm, source)) {
					Clip clip = AudioSystem.getClip();
					clip.open(flux);
					reglerVolume(clip, volume);
					return clip;
				}
			}
		} catch (Exception e) {
			return null; // un fichier illisible ne coupe pas le son du reste
		}
	}

	private static void reglerVolume(Clip clip, float decibels) {
		try {
			FloatControl controle = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
			// The gain is clamped to what the line accepts. Example: -14 dB on a control whose
			// minimum is -10 gives -10.
			float borne = Math.max(controle.getMinimum(), Math.min(controle.getMaximum(), decibels));
			controle.setValue(borne);
		} catch (IllegalArgumentException e) {
			// pas de contrôle de gain : le clip garde son volume
		}
	}
}
