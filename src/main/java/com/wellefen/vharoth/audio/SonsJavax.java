package com.wellefen.vharoth.audio;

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

/**
 * Rendu audio réel par {@code javax.sound.sampled} : la seule classe du projet
 * qui touche l'API de bibliothèque (le reste passe par {@link Sons}).
 *
 * <p>Chaque effet est un clip chargé à la demande puis réutilisé ; les musiques
 * sont chargées par un chargeur à part, sans bloquer le thread de jeu, puis
 * gardées en clip et jouées en boucle (une seule à la fois).
 *
 * <p>Tout doit rester sans planter : une ressource absente, un format non pris
 * en charge ou un périphérique audio manquant rendent le son muet, sans
 * exception.
 */
public final class SonsJavax {

    /** Atténuation des effets, en dB. */
    private static final float VOLUME_EFFET = -6f;

    /** Atténuation de la musique, nettement sous les effets (arrière-plan). */
    private static final float VOLUME_MUSIQUE = -14f;

    /**
     * These maps are not synchronized. EFFETS is filled from the thread that calls jouer, and
     * MUSIQUES only on the loader thread.
     */
    private static final Map<Sons.Effet, Clip> EFFETS = new EnumMap<>(Sons.Effet.class);
    /**
     * A single thread runs music loads and stops in the order they were submitted. It is a daemon
     * thread so it never keeps the JVM alive.
     */
    private static final ExecutorService CHARGEUR = Executors.newSingleThreadExecutor(r -> {
        Thread fil = new Thread(r, "chargement-musique");
        fil.setDaemon(true);
        return fil;
    });
    private static final Map<Sons.Musique, Clip> MUSIQUES = new EnumMap<>(Sons.Musique.class);

    private static Clip musiqueClip;
    /**
     * volatile because the loader thread reads it to drop requests that a newer call has replaced.
     */
    private static volatile Sons.Musique musiqueCourante;
    private static volatile boolean actif = true;
    /**
     * This is decided once, when the class loads, and the system property rpg.sons=off forces it
     * off. Any exception during playback later sets it to false for good.
     */
    private static boolean disponible =
            !"off".equalsIgnoreCase(System.getProperty("rpg.sons")) && peripheriquePresent();

    private SonsJavax() {
    }

    /** Branche le rendu réel auprès de {@link Sons}. */
    public static void brancher() {
        Sons.brancher(
                new Sons.HautParleur() {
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
                    public void reglerVolume(float entre0Et1) {
                        // Le volume n'est pas appliqué : seule la sourdine compte ici.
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

    private static boolean peripheriquePresent() {
        try {
            // LinkageError is caught as well, so a missing native audio layer leaves the game
            // silent instead of crashing it.
            return AudioSystem.getMixerInfo().length > 0 && AudioSystem.getClip() != null;
        } catch (Exception | LinkageError ex) {
            return false;
        }
    }

    /** Joue un effet, chargé à la demande puis réutilisé. */
    public static void jouer(Sons.Effet effet) {
        if (!disponible || !actif) {
            return;
        }
        try {
            // When charger returns null, computeIfAbsent records no mapping, so a missing effect
            // is looked up again on every call.
            Clip clip = EFFETS.computeIfAbsent(effet,
                    e -> charger("/sons/effets/" + e.fichier + ".wav", VOLUME_EFFET));
            if (clip == null) {
                return;
            }
            // A clip that is still playing ignores start(). Stopping and rewinding first makes a
            // repeated effect restart from the beginning.
            clip.stop();
            clip.setFramePosition(0);
            clip.start();
        } catch (Exception ex) {
            disponible = false;
        }
    }

    /** Change la musique ; le décodage se fait à part du thread de jeu. */
    public static void musique(Sons.Musique musique) {
        // musiqueCourante is set right away on the calling thread, so a later call replaces this
        // request before its load task even runs.
        if (!disponible || musique == musiqueCourante) {
            return;
        }
        musiqueCourante = musique;
        CHARGEUR.submit(() -> {
            try {
                // The old music stops first, so it is silenced even if the new load then fails or
                // is abandoned.
                arreterMusique();
                // This check comes before decoding, so a request that has already been replaced
                // costs no load.
                if (!actif || musique != musiqueCourante) {
                    return; // muet entre-temps, ou une autre musique a pris le relais
                }
                Clip clip = MUSIQUES.get(musique);
                if (clip == null) {
                    clip = charger("/sons/musiques/" + musique.fichier + Sons.Musique.EXTENSION, VOLUME_MUSIQUE);
                    if (clip == null) {
                        return;
                    }
                    MUSIQUES.put(musique, clip);
                }
                // La sourdine a pu tomber pendant le chargement : vérifiée sous le verrou de l'arrêt.
                synchronized (SonsJavax.class) {
                    if (!actif || musique != musiqueCourante) {
                        return;
                    }
                    // Music with reprise keeps the frame position from its last stop. Other music
                    // restarts from frame 0.
                    if (!musique.reprise) {
                        clip.setFramePosition(0);
                    }
                    musiqueClip = clip;
                    clip.loop(Clip.LOOP_CONTINUOUSLY);
                }
            } catch (Exception ex) {
                disponible = false;
            }
        });
    }

    public static void arreter() {
        // Clearing this synchronously makes any pending load task see a mismatch and give up. The
        // stop is queued behind those tasks.
        musiqueCourante = null;
        CHARGEUR.submit(SonsJavax::arreterMusique);
    }

    /**
     * This uses the same class lock as the final check in musique, so a mute cannot slip in
     * between that check and loop().
     */
    private static synchronized void arreterMusique() {
        if (musiqueClip != null) {
            musiqueClip.stop();
            musiqueClip = null;
        }
    }

    public static void basculerSourdine() {
        // Muting stops the music at once on the caller's thread. Unmuting submits the remembered
        // music again, and if there is none, musique(null) returns without doing anything.
        actif = !actif;
        if (!actif) {
            arreterMusique();
        } else {
            Sons.Musique aReprendre = musiqueCourante;
            musiqueCourante = null; // sinon musique() ignorerait la même musique
            musique(aReprendre);
        }
    }

    public static boolean estEnSourdine() {
        return !actif;
    }

    public static boolean estDisponible() {
        return disponible;
    }

    /**
     * Returns null for a missing resource or any failure, and callers treat null as silence.
     */
    private static Clip charger(String cheminRessource, float gainDb) {
        try (InputStream brut = Sons.class.getResourceAsStream(cheminRessource)) {
            if (brut == null) {
                return null;
            }
            try (AudioInputStream source = AudioSystem.getAudioInputStream(new BufferedInputStream(brut))) {
                // Conversion en PCM signé 16 bits, que Clip sait ouvrir.
                AudioFormat depart = source.getFormat();
                // 16-bit frames take 2 bytes per channel: stereo gives 4-byte frames. The frame
                // rate equals the sample rate, and the data is little-endian.
                AudioFormat pcm = new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        depart.getSampleRate(),
                        16,
                        depart.getChannels(),
                        depart.getChannels() * 2,
                        depart.getSampleRate(),
                        false);
                try (AudioInputStream pcmSigne = AudioSystem.getAudioInputStream(pcm, source)) {
                    Clip clip = AudioSystem.getClip();
                    clip.open(pcmSigne);
                    reglerVolume(clip, gainDb);
                    return clip;
                }
            }
        } catch (Exception ex) {
            // Format illisible ou périphérique absent : on reste simplement muet.
            return null;
        }
    }

    /** Applique le gain, borné à ce que le contrôle accepte. */
    private static void reglerVolume(Clip clip, float gainDb) {
        try {
            FloatControl maitre = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            // The gain is clamped to the control's range, so a value outside it is reduced instead
            // of throwing.
            maitre.setValue(Math.max(maitre.getMinimum(), Math.min(maitre.getMaximum(), gainDb)));
        } catch (IllegalArgumentException contrôleAbsent) {
            // Ce clip n'a pas de gain maître ; tant pis pour le volume, pas pour le jeu.
        }
    }
}
