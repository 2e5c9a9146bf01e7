package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.engine.GameState;

/**
 * Un endroit où le joueur peut s'arrêter et regarder.
 */
public interface PointExaminable {

    /** Le nom du point. */
    String name();

    /** Le lieu où l'on trouve le point. */
    String lieu();

    /** Ce qu'on lit du point, selon l'état du jeu ; par défaut, l'observation simple. */
    default String observation(final GameState etat) {
        // Ignores the state. Implementations whose text changes with the game override this
        // overload.
        return observation();
    }

    /** Ce qu'on relit du point, selon l'état du jeu ; par défaut, la relecture simple. */
    default String relecture(final GameState etat) {
        return relecture();
    }

    /** L'effet d'un examen sur le jeu — par défaut : aucun, et l'examen réussit. */
    default boolean effet(final GameState etat) {
        // Examining succeeds and changes nothing unless an implementation overrides this.
        return true;
    }

    /** L'invite d'action. */
    String invite();

    /** Ce qui se lit à la première fois. */
    String observation();

    /** Ce qui se lit aux fois suivantes. */
    String relecture();

    boolean dejaExamine(GameState etat);

    /** Consigne le point comme examiné. */
    boolean noter(GameState etat);
}
