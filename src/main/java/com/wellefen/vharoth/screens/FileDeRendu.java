package com.wellefen.vharoth.screens;

import java.util.Arrays;

/**
 * La file d'affichage de la scène : quatre tableaux parallèles, recyclés d'une trame à l'autre et
 * triés par base d'affichage ; la clé empaquette base et index pour trier sur les deux à la fois.
 */
final class FileDeRendu {
    private static final int CAPACITE_INITIALE = 64;

    private int taille;
    private int[] bases = new int[CAPACITE_INITIALE];
    private Genre[] genres = new Genre[CAPACITE_INITIALE];
    private Object[] sujets = new Object[CAPACITE_INITIALE];
    private long[] cles = new long[CAPACITE_INITIALE];

    /**
     * Only slots up to taille are cleared, since later slots were never filled this frame or were
     * cleared before.
     */
    void vider() {
        // Oublier les sujets de la trame pour ne pas les retenir.
        Arrays.fill(sujets, 0, taille, null);
        taille = 0;
    }

    void ajouter(int base, Genre genre, Object sujet) {
        if (taille == bases.length) {
            // Since CAPACITE_INITIALE is 64, doubling never starts from zero.
            int neuve = taille * 2; // doublement amorti.
            bases = Arrays.copyOf(bases, neuve);
            genres = Arrays.copyOf(genres, neuve);
            sujets = Arrays.copyOf(sujets, neuve);
            cles = Arrays.copyOf(cles, neuve);
        }
        bases[taille] = base;
        genres[taille] = genre;
        sujets[taille] = sujet;
        taille++;
    }

    /** Trie les éléments ajoutés par base croissante ; l'index d'origine départage les égalités. */
    void trier() {
        for (int i = 0; i < taille; i++) {
            // Base goes in the high 32 bits and the index in the low 32. Example: base 3, index 5
            // → (3 << 32) | 5. Negative bases sort first, and equal bases keep insertion order.
            cles[i] = (((long) bases[i]) << 32) | i;
        }
        Arrays.sort(cles, 0, taille);
    }

    int taille() {
        return taille;
    }

    /**
     * i is a position in sorted order. It is valid only after trier and before the next ajouter.
     */
    Genre genre(int i) {
        return genres[rang(i)];
    }

    Object sujet(int i) {
        return sujets[rang(i)];
    }

    int base(int i) {
        return bases[rang(i)];
    }

    private int rang(int i) {
        // The low 32 bits recover the original index.
        return (int) cles[i];
    }

    /** Le genre d'un élément à dessiner. */
    enum Genre {
        VASQUE,
        CONDUITE,
        SURPLOMB,
        MEUBLE,
        PROP,
        COFFRE,
        FEU,
        TRAME,
        HABITANT,
        MARCHAND,
        CREATURE,
        HEROS
    }
}
