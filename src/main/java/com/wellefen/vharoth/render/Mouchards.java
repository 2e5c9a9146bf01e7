package com.wellefen.vharoth.render;

import java.util.List;

/**
 * Sondes du dessin, pour les essais : tant qu'une liste n'est pas nulle, chaque texte dessiné
 * y dépose sa zone et son libellé. Nulles, elles ne coûtent rien.
 */
public final class Mouchards {

    /** Si non nulle, reçoit la zone (encre comprise) de chaque texte dessiné. */
    public static List<Zone> textes;

    /** Si non nulle, reçoit le libellé de chaque texte dessiné, dans l'ordre. */
    public static List<String> libelles;

    private Mouchards() {
    }

    /** Une zone de la scène, en pixels : coin haut-gauche et dimensions. */
    public record Zone(int x, int y, int largeur, int hauteur) {
    }
}
