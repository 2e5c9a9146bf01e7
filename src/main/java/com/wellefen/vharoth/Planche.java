package com.wellefen.vharoth;

/** Une planche du moteur : les dimensions d'une image chargee ou
 *  decoupee. */
public interface Planche {
    /**
     * Only the size is exposed; drawing goes through a Toile.
     */
    int largeur();
    int hauteur();

    /** Libere la planche ; ne fait rien par defaut. */
    default void liberer() {}
}
