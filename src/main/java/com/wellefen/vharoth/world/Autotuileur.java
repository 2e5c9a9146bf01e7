package com.wellefen.vharoth.world;

import java.util.HashMap;
import java.util.Map;

/**
 * L'autotuileur : il lit un masque 8 bits (les couvertures des 4 voisins directs
 * et 4 diagonaux) et le réduit aux configurations utiles (Blob 47) pour choisir
 * la cellule de la tuile dans la plage.
 */
public final class Autotuileur {

    public static final int LARGEUR_BLOC = 11;   // tuiles horizontales de la plage Blob-47
    public static final int HAUTEUR_BLOC = 6;    // tuiles verticales de la plage Blob-47

    // Couverture par voisin.
    public static final int HAUT_GAUCHE = 1, HAUT = 2, HAUT_DROITE = 4,
            GAUCHE = 8, DROITE = 16, BAS_GAUCHE = 32, BAS = 64, BAS_DROITE = 128;

    private Autotuileur() {}

    /** Les masques connectés (hors plein) → coordonnées du bloc (col, row) dans la plage. */
    private static final Map<Integer, int[]> BLOC = new HashMap<>();
    /** Plein (mur massif, aucune bordure) en face dessus, avec 2 variantes. */
    private static final int[][] PLEIN_DESSUS = {{1, 1}, {0, 4}, {1, 4}};
    /** Tuiles opaques de fond. 7 tuiles (ligne 4, 5). */
    private static final int[][] PLEIN_DESSOUS = {{2, 4}, {3, 4}, {0, 5}, {1, 5}, {2, 5}, {3, 5}, {4, 5}};

    static {
        // Cellule = [col, row], col ∈ 0..10, row ∈ 0..5.
        BLOC.put(0, new int[]{3, 3});
        BLOC.put(2, new int[]{3, 2});
        BLOC.put(8, new int[]{2, 3});
        BLOC.put(10, new int[]{7, 3});
        BLOC.put(11, new int[]{2, 2});
        BLOC.put(16, new int[]{0, 3});
        BLOC.put(18, new int[]{4, 3});
        BLOC.put(22, new int[]{0, 2});
        BLOC.put(24, new int[]{1, 3});
        BLOC.put(26, new int[]{8, 3});
        BLOC.put(27, new int[]{5, 3});
        BLOC.put(30, new int[]{6, 3});
        BLOC.put(31, new int[]{1, 2});
        BLOC.put(64, new int[]{3, 0});
        BLOC.put(66, new int[]{3, 1});
        BLOC.put(72, new int[]{7, 0});
        BLOC.put(74, new int[]{7, 4});
        BLOC.put(75, new int[]{7, 1});
        BLOC.put(80, new int[]{4, 0});
        BLOC.put(82, new int[]{4, 4});
        BLOC.put(86, new int[]{4, 1});
        BLOC.put(88, new int[]{8, 0});
        BLOC.put(90, new int[]{8, 4});
        BLOC.put(91, new int[]{10, 3});
        BLOC.put(94, new int[]{9, 3});
        BLOC.put(95, new int[]{8, 1});
        BLOC.put(104, new int[]{2, 0});
        BLOC.put(106, new int[]{7, 2});
        BLOC.put(107, new int[]{2, 1});
        BLOC.put(120, new int[]{5, 0});
        BLOC.put(122, new int[]{10, 2});
        BLOC.put(123, new int[]{5, 4});
        BLOC.put(126, new int[]{9, 1});
        BLOC.put(127, new int[]{5, 1});
        BLOC.put(208, new int[]{0, 0});
        BLOC.put(210, new int[]{4, 2});
        BLOC.put(214, new int[]{0, 1});
        BLOC.put(216, new int[]{6, 0});
        BLOC.put(218, new int[]{9, 2});
        BLOC.put(219, new int[]{9, 0});
        BLOC.put(222, new int[]{6, 4});
        BLOC.put(223, new int[]{6, 1});
        BLOC.put(248, new int[]{1, 0});
        BLOC.put(250, new int[]{8, 2});
        BLOC.put(251, new int[]{5, 2});
        BLOC.put(254, new int[]{6, 2});
    }

    /**
     * Construit le masque 8 bits. Une diagonale compte seulement si les deux orthogonaux
     * qu'elle relie sont couverts aussi.
     */
    public static int masque(boolean hg, boolean h, boolean hd, boolean g, boolean d,
                             boolean bg, boolean b, boolean bd) {
        int m = 0;
        if (h) m |= HAUT;
        if (g) m |= GAUCHE;
        if (d) m |= DROITE;
        if (b) m |= BAS;
        // A diagonal counts only when both adjoining edges are covered, so just 47 of the 256
        // masks can occur. For example, h, g and hg give 2|8|1 = 11.
        if (hg && h && g) m |= HAUT_GAUCHE;
        if (hd && h && d) m |= HAUT_DROITE;
        if (bg && b && g) m |= BAS_GAUCHE;
        if (bd && b && d) m |= BAS_DROITE;
        return m;
    }

    /** Tuile opaque de face dessus (murs pleins). */
    public static int[] tuile(int masque, int variante) {
        return tuile(masque, variante, PLEIN_DESSUS);
    }

    /** Tuile dessus, style fourni (le fond plein pour ce style, en 1re tuile). */
    public static int[] tuile(int masque, int variante, int[][] pleines) {
        // pleines must hold at least one tile, because floorMod by zero and pleines[0] both throw
        // on an empty array.
        if (masque == 0b11111111) {
            // floorMod keeps negative variants in range: -1 over 3 tiles gives index 2.
            return pleines[Math.floorMod(variante, pleines.length)];   // mur plein, sans bordure
        }
        // The table's own array is returned, so a caller that modifies it alters the table. A mask
        // masque() never yields, such as 1 (a lone diagonal), falls back to pleines[0].
        int[] bloc = BLOC.get(masque);
        return bloc != null ? bloc : pleines[0];
    }

    /** Tuile opaque de fond. */
    public static int[] fond(int variante) {
        return PLEIN_DESSOUS[Math.floorMod(variante, PLEIN_DESSOUS.length)];
    }

    /** Nombre de masques couverts par la table (hors plein). */
    public static int nombreDeMasques() {
        // This gives 46, since the full mask 255 is handled apart and makes the 47th
        // configuration.
        return BLOC.size();
    }
}
