package com.wellefen.vharoth.audio;

import com.wellefen.vharoth.persistence.Reglages;

/**
 * Façade audio : vocabulaire de jeu (effets, musiques) sans aucune API de
 * bibliothèque. Le rendu réel est branché derrière l'interface
 * {@link HautParleur} (implémentée via {@code javax.sound} dans
 * {@code SonsJavax}) ; tant qu'aucun rendu n'est branché, chaque appel est une
 * opération nulle et le jeu reste muet, jamais bloqué.
 *
 * <p>Les ressources sont livrées sous {@code /sons/effets/<nom>.wav} et
 * {@code /sons/musiques/<nom>}{@value Musique#EXTENSION}.
 */
public final class Sons {

    /** Effets courts, chargés d'un coup en mémoire (un seul clip chacun, réutilisé). */
    public enum Effet {
        COUP("coup"),
        CRITIQUE("critique"),
        RATE("rate"),
        COUP_SUBI("coup_subi"),
        SORT("sort"),
        SOIN("soin"),
        OBJET("objet"),
        OR("or"),
        MENU("menu"),
        CHOIX("choix"),
        VALIDER("valider"),
        ANNULER("annuler"),
        ALERTE("alerte"),
        NIVEAU("niveau"),
        VICTOIRE("victoire"),
        DEFAITE("defaite"),
        BUTIN("butin");

        public final String fichier;

        Effet(String fichier) {
            this.fichier = fichier;
        }
    }

    /**
     * Musiques, jouées en boucle. {@code reprise} : la musique reprend là où elle
     * s'était arrêtée au lieu de repartir du début.
     */
    public enum Musique {
        TITRE("titre", true),
        EXPLORATION("exploration", true),
        COMBAT("combat", false),
        DRAGON("dragon", false);

        public static final String EXTENSION = ".ogg";

        public final String fichier;
        public final boolean reprise;

        Musique(String fichier, boolean reprise) {
            this.fichier = fichier;
            this.reprise = reprise;
        }
    }

    /** Le rendu réel des sons, fourni par {@code SonsJavax}. */
    public interface HautParleur {
        void jouer(Effet effet);

        void musique(Musique musique);

        void arreter();

        void reglerVolume(float entre0Et1);

        void basculerSourdine();

        boolean estEnSourdine();

        boolean estDisponible();
    }

    /** Nombre de crans du réglage de volume (0 = silence). */
    public static final int VOLUME_MAXIMUM = 10;

    private static HautParleur hautParleur;
    private static int volume = VOLUME_MAXIMUM;
    private static boolean sourdineVoulue;
    private static int volumeAvantSourdine = VOLUME_MAXIMUM;
    private static boolean persistance = true;

    private Sons() {
    }

    /** Branche (ou débranche, avec {@code null}) le rendu des sons. */
    public static void brancher(HautParleur rendu) {
        // The field is assigned before the null check, so passing null really unplugs the renderer
        // and every later call becomes a no-op.
        hautParleur = rendu;
        if (rendu == null) {
            return;
        }
        // This only mutes a renderer that should be muted. It never unmutes one, so a renderer
        // that arrives already muted stays muted while sourdineVoulue is false.
        if (sourdineVoulue && !rendu.estEnSourdine()) {
            rendu.basculerSourdine();
        }
        // The renderer gets a fraction, not a notch: notch 7 gives 7 / 10 = 0.7.
        rendu.reglerVolume(volume / (float) VOLUME_MAXIMUM);
    }

    /** Joue un effet court (rien s'il n'y a pas de rendu). */
    public static void jouer(Effet effet) {
        // The field is read once, so the null check and the call use the same renderer even if
        // brancher runs in between. The same pattern is used in musique, arreter and reglerVolume.
        HautParleur rendu = hautParleur;
        if (rendu != null) {
            rendu.jouer(effet);
        }
    }

    /** Change la musique. */
    public static void musique(Musique musique) {
        HautParleur rendu = hautParleur;
        if (rendu != null) {
            rendu.musique(musique);
        }
    }

    /** Coupe la diffusion en cours. */
    public static void arreter() {
        HautParleur rendu = hautParleur;
        if (rendu != null) {
            rendu.arreter();
        }
    }

    /** Active ou coupe l'enregistrement du volume dans les réglages. */
    public static void suspendreLaPersistance(boolean suspendre) {
        persistance = !suspendre;
    }

    /** Volume courant, de 0 à {@link #VOLUME_MAXIMUM}. */
    public static int volume() {
        return volume;
    }

    /** Règle le volume par crans (borné), persiste et applique au rendu. */
    public static void reglerVolume(int cran) {
        // Clamped to 0..VOLUME_MAXIMUM: -3 gives 0 and 15 gives 10. An unchanged value returns
        // early, so nothing is saved and the renderer is not touched.
        int borne = Math.max(0, Math.min(VOLUME_MAXIMUM, cran));
        if (borne == volume) {
            return;
        }
        volume = borne;
        // Notch 0 is the only way to ask for mute. Any nonzero notch clears the request.
        sourdineVoulue = volume == 0;
        if (persistance) {
            // This runs after volume is updated, so the saved value is the new one. While
            // persistence is suspended the change is applied but not saved.
            Reglages.enregistrer();
        }
        HautParleur rendu = hautParleur;
        if (rendu == null) {
            return;
        }
        // basculerSourdine is a toggle, so it is only called when the renderer's state differs
        // from the wanted one.
        if (rendu.estEnSourdine() != sourdineVoulue) {
            rendu.basculerSourdine();
        }
        rendu.reglerVolume(volume / (float) VOLUME_MAXIMUM);
    }

    /** Coupe/rétablit le son en gardant le volume choisi pour le retour. */
    public static void basculerSourdine() {
        // Muting remembers the notch to return to: 6 goes to 0, then back to 6. If the volume was
        // set to 0 directly, unmuting goes back to the last remembered notch, which is
        // VOLUME_MAXIMUM at first.
        if (volume > 0) {
            volumeAvantSourdine = volume;
            reglerVolume(0);
        } else {
            reglerVolume(volumeAvantSourdine);
        }
    }

    /** {@code true} si le son est coupé (volontairement ou par le rendu). */
    public static boolean estEnSourdine() {
        // This is true if either the player asked for mute or the renderer is muted on its own.
        return sourdineVoulue || (hautParleur != null && hautParleur.estEnSourdine());
    }

    /** Vrai seulement si le son peut réellement être entendu. */
    public static boolean estDisponible() {
        return hautParleur != null && hautParleur.estDisponible();
    }
}
