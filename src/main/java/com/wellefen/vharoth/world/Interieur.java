package com.wellefen.vharoth.world;

/**
 * Les intérieurs des maisons, chacun d'après son plan : '#' mur, '.' plancher, 't' tapis,
 * 'E' l'étagère (elle occupe sa case), 'P' la porte par où l'on ressort.
 */
public enum Interieur {
    /** Le dépôt de Dame Sève : l'étagère de la réserve au mur du fond, un tapis devant. */
    DEPOT_DE_SEVE(new int[] {0, 1}, new int[] {1, 1},
            "#########",
            "#..EEE..#",
            "#.......#",
            "#..ttt..#",
            "#..ttt..#",
            "#.......#",
            "####P####");

    private final int[] sol;
    private final int[] tapis;
    private final String[] plan;

    Interieur(int[] sol, int[] tapis, String... plan) {
        this.sol = sol;
        this.tapis = tapis;
        this.plan = plan;
    }

    public int largeur() {
        return plan[0].length();
    }

    public int hauteur() {
        return plan.length;
    }

    /** Le signe du plan en (x, y) ; hors du plan, du mur. */
    public char a(int x, int y) {
        if (x < 0 || y < 0 || y >= plan.length || x >= plan[y].length()) return '#';
        return plan[y].charAt(x);
    }

    /** La case d'atlas (SolDonjon) du tapis en (x, y), ou {@code null}. */
    public int[] tapisA(int x, int y) {
        return a(x, y) == 't' ? tapis : null;
    }

    /** La case d'atlas (SolDonjon) du plancher. */
    public int[] sol() {
        return sol;
    }

    /** La case du milieu de l'étagère, ou {@code null} s'il n'y en a pas. */
    public int[] etagere() {
        int premiere = -1;
        int derniere = -1;
        int ligne = -1;
        for (int y = 0; y < hauteur() && ligne < 0; y++) {
            for (int x = 0; x < largeur(); x++) {
                if (a(x, y) != 'E') continue;
                if (premiere < 0) premiere = x;
                derniere = x;
                ligne = y;
            }
        }
        return ligne < 0 ? null : new int[] {(premiere + derniere) / 2, ligne};
    }
}
