package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.wellefen.vharoth.audio.Sons;

import java.util.EnumMap;
import java.util.Map;

/**
 * Diffuse les sons par libGDX : les effets sont chargés à la demande, les
 * musiques ouvertes à la demande et gardées pour la reprise. Au premier échec
 * de lecture, le son se coupe sans arrêter le jeu.
 */
public final class SonsGdx implements Sons.HautParleur {

    /** Ouvre la musique d'une piste. */
    interface Lecteurs {
        Music ouvrir(Sons.Musique piste);
    }

    private static final float VOLUME_EFFET = 0.5f;
    private static final float VOLUME_MUSIQUE = 0.2f;

    private final Lecteurs lecteurs;

    /**
     * The opener can be replaced. The public constructor reads tracks from
     * sons/musiques/<fichier>.ogg.
     */
    SonsGdx(final Lecteurs lecteurs) {
        this.lecteurs = lecteurs;
    }

    /** Coupe le son après un échec, et ne le signale qu'une fois. */
    private void renoncerAuSon(final String quoi, final Throwable cause) {
        // Nothing sets disponible back to true, so sound stays off for the rest of the run.
        if (disponible) {
            disponible = false;
            Gdx.app.error("SONS", "le son s'arrete ici — " + quoi + " : " + cause, cause);
        }
    }

    public SonsGdx() {
        this(piste -> Gdx.audio.newMusic(
                Gdx.files.internal("sons/musiques/" + piste.fichier + ".ogg")));
    }

    /** Branche ce haut-parleur sur {@link Sons}. */
    public static void brancher() {
        Sons.brancher(new SonsGdx());
    }

    /** Effets chargés au premier usage. */
    private final Map<Sons.Effet, Sound> effets = new EnumMap<>(Sons.Effet.class);
    /** Musiques ouvertes, gardées pour la reprise. */
    private final Map<Sons.Musique, Music> musiques = new EnumMap<>(Sons.Musique.class);
    private Sons.Musique musiqueCourante;
    /** Faux en sourdine. */
    private boolean actif = true;
    /** Faux après un échec de lecture : le son reste coupé. */
    private boolean disponible = true;
    private float rapport = 1f;

    @Override
    public void jouer(final Sons.Effet effet) {
        if (!actif || !disponible) {
            return;
        }
        try {
            // Each effect is loaded once and kept. Volume scales from 0.5 down by rapport.
            effets.computeIfAbsent(effet, e -> Gdx.audio.newSound(
                    Gdx.files.internal("sons/effets/" + e.fichier + ".wav")))
                    .play(VOLUME_EFFET * rapport);
        } catch (final Throwable inaudible) {
            renoncerAuSon("effet " + effet, inaudible);
        }
    }

    @Override
    public void musique(final Sons.Musique musique) {
        // The same track asked for twice is ignored, even while muted.
        if (musique == musiqueCourante) {
            return; // déjà en cours
        }
        arreterMusique();
        // The track is recorded before the mute and availability checks, so turning mute off can
        // start it again.
        musiqueCourante = musique;
        if (!actif || musique == null) {
            return;
        }
        if (!disponible) {
            return;
        }
        try {
            final Music morceau = musiques.computeIfAbsent(musique, lecteurs::ouvrir);
            // Tracks marked reprise continue from their paused position. Others restart from the
            // beginning.
            if (!musique.reprise) {
                morceau.stop(); // repart du début
            }
            morceau.setLooping(true);
            morceau.setVolume(VOLUME_MUSIQUE * rapport);
            morceau.play();
        } catch (final Throwable silencieuse) {
            renoncerAuSon("musique " + musique, silencieuse);
        }
    }

    @Override
    public void arreter() {
        arreterMusique();
        // Le morceau reste en mémoire, mais la prochaine {@link #musique}
        // le rejoue au lieu de le croire déjà en cours.
        musiqueCourante = null;
    }

    private void arreterMusique() {
        if (musiqueCourante != null) {
            final Music morceau = musiques.get(musiqueCourante);
            if (morceau != null) {
                // Pause, pas stop : une musique en reprise repart où elle était.
                morceau.pause();
            }
        }
    }

    @Override
    public void basculerSourdine() {
        actif = !actif;
        if (!actif) {
            arreterMusique();
        } else {
            // Clearing the current track first gets past the same-track check above.
            final Sons.Musique remise = musiqueCourante;
            musiqueCourante = null; // pour que musique() ne la croie pas déjà en cours
            musique(remise);
        }
    }

    @Override
    public void reglerVolume(final float valeur) {
        // The value is clamped to 0..1. The current music changes now, and effects pick it up on
        // their next play.
        rapport = Math.max(0f, Math.min(1f, valeur));
        final Music morceau = musiqueCourante == null ? null : musiques.get(musiqueCourante);
        if (morceau != null) {
            morceau.setVolume(VOLUME_MUSIQUE * rapport);
        }
    }

    @Override
    public boolean estEnSourdine() {
        return !actif;
    }

    @Override
    public boolean estDisponible() {
        return disponible;
    }
}
