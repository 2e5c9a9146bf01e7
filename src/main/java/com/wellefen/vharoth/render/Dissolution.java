package com.wellefen.vharoth.render;

import com.wellefen.vharoth.characters.EnemyType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

public final class Dissolution {

    private Dissolution() {
    }

    public static final int COTE = 8;

    public static final int CASES = COTE * COTE;

    public static final double DUREE_S = 1.0;

    public static final double DUREE_GARDIEN_S = 1.8;

    public static final double BRAISE_S = 0.3;

    /**
     * The arrays are shared between callers and must not be changed.
     */
    private static final Map<EnemyType, int[]> ORDRES = new EnumMap<>(EnemyType.class);

    /**
     * L'ordre de disparition d'un type : un tirage figé la première fois qu'on le demande.
     */
    public static int[] ordre(EnemyType type) {
        return ORDRES.computeIfAbsent(type, t -> {
            // A fixed seed from the ordinal gives the same order on every run. Reordering
            // EnemyType changes every order.
            Random alea = new Random(t.ordinal() * 2654435761L + 1_013_904_223L);
            int[] rang = new int[CASES];
            for (int i = 0; i < CASES; i++) {
                rang[i] = i;
            }
            /* Fisher-Yates : chaque permutation aussi probable, prévisible pour le même type. */
            for (int i = CASES - 1; i > 0; i--) {
                int j = alea.nextInt(i + 1);
                int temp = rang[i];
                rang[i] = rang[j];
                rang[j] = temp;
            }
            return rang;
        });
    }

    /**
     * Boss et gardiens se dissolvent plus lentement.
     */
    public static double duree(EnemyType type) {
        return type.boss || type.gardien ? DUREE_GARDIEN_S : DUREE_S;
    }

    /**
     * Combien de carrés ont disparu au temps écoulé (borné : avant, rien ; après, tous).
     */
    public static int parties(EnemyType type, double ecoule) {
        double part = Math.max(0, Math.min(1, ecoule / duree(type)));
        // The count is truncated: half of a 1 s dissolve hides 32 squares, and 0.9 s of a 1.8 s
        // one also hides 32.
        return (int) (CASES * part);
    }

    public static boolean finie(EnemyType type, double ecoule) {
        return parties(type, ecoule) >= CASES;
    }

    /**
     * Dessine la créature, les carreaux de l'ordre déjà gagnés par le vide.
     */
    public static void dessiner(Toile toile, Planche image, int x, int y, EnemyType type, double ecoule) {
        int l = image.largeur(), h = image.hauteur();
        int parties = parties(type, ecoule);
        // Once every square is gone nothing is drawn, embers included.
        if (parties >= CASES) {
            return;
        }
        int[] rang = ordre(type);
        /* Sur un boss ou un gardien, chaque carreau disparu laisse une braise. */
        boolean braises = type.boss || type.gardien;
        double duree = duree(type);


        int pas = image.facteur();
        // Cell edges are cut in source pixels and then multiplied by the factor, so they fall on
        // whole enlarged pixels. An image 48 wide at factor 2 gives lt 24, and the second cell
        // starts at 6. With fewer than 8 source pixels some cells are empty and are skipped.
        int lt = l / pas, ht = h / pas;
        for (int cy = 0; cy < COTE; cy++) {
            for (int cx = 0; cx < COTE; cx++) {
                int i = cy * COTE + cx;
                int x0 = cx * lt / COTE * pas, x1 = (cx + 1) * lt / COTE * pas;
                int y0 = cy * ht / COTE * pas, y1 = (cy + 1) * ht / COTE * pas;
                if (x1 <= x0 || y1 <= y0) {
                    continue;
                }
                if (rang[i] >= parties) {
                    toile.image(toile.atelier().decouper(image, x0, y0, x1 - x0, y1 - y0),
                            x + x0, y + y0, x1 - x0, y1 - y0);
                } else if (braises) {
                    // The square of rank k vanished at k × duree / CASES seconds, so this is its
                    // age.
                    dessinerLaBraise(toile, x + x0, y + y0, x1 - x0, y1 - y0, ecoule - rang[i] * duree / CASES);
                }
            }
        }
    }

    /**
     * La braise d'un carreau disparu : un carré qui rétrécit et monte pendant {@link #BRAISE_S} secondes.
     */
    private static void dessinerLaBraise(Toile toile, int x, int y, int l, int h, double age) {
        if (age < 0 || age > BRAISE_S) {
            return;
        }
        // At age 0.15 s, reste is 0.5: the ember has half the side and is raised by half the
        // height.
        double reste = 1 - age / BRAISE_S;
        int cote = Math.max(1, (int) (Math.min(l, h) * reste));
        int monte = (int) (h * (1 - reste));
        toile.couleur(Ambiance.BRAISE.teinte, reste);
        toile.rectangle(x + (l - cote) / 2, y - monte + (h - cote) / 2, cote, cote);
    }

}
