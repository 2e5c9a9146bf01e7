package com.wellefen.vharoth;

/**
 * Contrat commun des points du décor que le joueur peut examiner.
 */
public interface PointExaminable {

    /** Le nom du lieu examiné. */
    String lieu();

    /** Le texte du bouton d'action. */
    String invite();

    /** La phrase du premier regard. */
    String observation();

    /** La phrase lue lors d'un nouvel examen. */
    String relecture();

    /**
     * La phrase du premier regard selon l'état du jeu.
     *
     * <p>Par défaut, la phrase simple.</p>
     */
    default String observation(GameState etat) { return observation(); }

    /** La phrase d'un nouvel examen selon l'état du jeu ; par défaut, la phrase simple. */
    default String relecture(GameState etat) { return relecture(); }

    /**
     * Applique l'effet de l'examen.
     *
     * <p>Par défaut, aucun effet ; renvoie true.</p>
     */
    default boolean effet(GameState etat) { return true; }

    /** Vrai si ce point a déjà été examiné. */
    boolean dejaExamine(GameState etat);

    /** Enregistre l'examen de ce point dans l'état du jeu. */
    boolean noter(GameState etat);

    /** Nom stable du point. */
    String name();
}
