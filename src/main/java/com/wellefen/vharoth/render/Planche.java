package com.wellefen.vharoth.render;

/**
 * Une image, indépendante de la bibliothèque graphique qui la porte.
 */
public interface Planche {

    int largeur();

    int hauteur();

    /** Le facteur d'agrandissement déjà appliqué à l'image. Par défaut, 1. */
    default int facteur() {
        // Returns 1 unless an implementation records an enlargement.
        return 1;
    }

    /**
     * Libère les ressources de l'image. Par défaut, rien à faire.
     */
    default void liberer() {
    }
}
