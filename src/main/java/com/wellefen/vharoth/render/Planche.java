package com.wellefen.vharoth.render;

/**
 * Une image, indépendante de la bibliothèque graphique qui la porte.
 */
public interface Planche {

    int largeur();

    int hauteur();

    /**
     * Libère les ressources de l'image. Par défaut, rien à faire.
     */
    default void liberer() {
    }
}
