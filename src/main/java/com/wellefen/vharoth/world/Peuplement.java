package com.wellefen.vharoth.world;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.narrative.Interet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Qui se tient où : les places libres du monde (ni décor, ni lieu, ni habitant, ni créature),
 * les bêtes de la surface et les troupes des puits.
 */
public final class Peuplement {

    /** Distance de parole, en pixels, d'un centre à l'autre. */
    public static final double PORTEE_PAROLE = GameMap.pixels(2.0);

    /** Les bêtes errantes de la surface, et combien de chaque. */
    static final EnemyType[] ERRANTS = {
        EnemyType.GLUANT, EnemyType.GLUANT, EnemyType.CHAUVE_SOURIS, EnemyType.GOBELIN,
        EnemyType.GOBELIN, EnemyType.ARAIGNEE, EnemyType.ARAIGNEE, EnemyType.SERPENT,
        EnemyType.SERPENT, EnemyType.CHAMPIGNON, EnemyType.BANDIT, EnemyType.BANDIT,
        EnemyType.ORC, EnemyType.ORC, EnemyType.SAURIEN, EnemyType.SAURIEN
    };

    /** Les bêtes de chaque puits, du premier au troisième. */
    static final EnemyType[][] TROUPES = {
        {EnemyType.GLUANT, EnemyType.CHAUVE_SOURIS, EnemyType.LARVE, EnemyType.SQUELETTE, EnemyType.CHAMPIGNON},
        {EnemyType.SQUELETTE, EnemyType.GARGOUILLE, EnemyType.SPECTRE, EnemyType.OEIL, EnemyType.DIABLOTIN},
        {EnemyType.CYCLOPE, EnemyType.CRANE_ARDENT, EnemyType.FLAMME, EnemyType.SPECTRE, EnemyType.DIABLOTIN}
    };

    /** Le gardien qui tient le poste au fond de chaque puits. */
    static final EnemyType[] GARDIENS = {EnemyType.GRAND_ESPRIT, EnemyType.CYCLOPE_DEMON, EnemyType.GRANDE_FLAMME};

    /** Pas d'errant plus près de la place que ce rayon, en tuiles. */
    static final double LOIN_DU_VILLAGE = 14;

    private final GameMap monde;
    private final List<Enemy> creatures;

    /** Le peuplement du monde de surface ; {@code creatures} est la liste vivante de ses bêtes. */
    public Peuplement(GameMap monde, List<Enemy> creatures) {
        this.monde = monde;
        this.creatures = creatures;
    }

    /** La case libre la plus proche de (tx, ty), elle comprise ; (tx, ty) si tout est pris. */
    public int[] tuileLibreAutour(int tx, int ty) {
        for (int r = 0; r <= 20; r++)
            for (int[] c : anneau(tx, ty, r))
                if (libre(c[0], c[1])) return c;
        return new int[] {tx, ty};
    }

    /** Jusqu'à {@code n} cases libres autour de (tx, ty), les plus proches d'abord. */
    public List<int[]> placesLibresAutour(int tx, int ty, int n) {
        List<int[]> places = new ArrayList<>();
        for (int r = 1; r <= 6 && places.size() < n; r++)
            for (int[] c : anneau(tx, ty, r))
                if (places.size() < n && libre(c[0], c[1])) places.add(c);
        return places;
    }

    /**
     * Une case libre : praticable, joignable à pied, ni escalier, ni porte, ni fontaine, hors des
     * lieux posés, hors du poste d'un habitant, et sans créature vivante.
     */
    boolean libre(int x, int y) {
        if (!monde.tuilePraticable(x, y) || !monde.joignableAPied(x, y)) return false;
        TileType t = monde.tuiles[x][y];
        if (t == TileType.ESCALIER || t == TileType.PORTE || t == TileType.FONTAINE) return false;
        if (Connexite.estOccupee(monde, x, y)) return false;
        for (Pnj pnj : Pnj.values()) {
            int[] p = monde.posteDe(pnj);
            if (p != null && p[0] == x && p[1] == y) return false;
        }
        for (Enemy e : creatures) {
            if (!e.isAlive()) continue;
            int ex = (int) ((e.getXReel() + Corps.DEMI) / GameMap.TUILE);
            int ey = (int) ((e.getYReel() + Corps.DEMI) / GameMap.TUILE);
            if (ex == x && ey == y) return false;
        }
        return true;
    }

    /**
     * Les bêtes d'une partie neuve : les errants loin du village, trois kappas paisibles à leur
     * abreuvoir, et le Tengu en garde sur les hauteurs, au-dessus du col. Elles sont ajoutées à
     * la liste vivante.
     */
    public void peuplerLaSurface(Random alea) {
        for (EnemyType espece : ERRANTS) {
            for (int essai = 0; essai < 200; essai++) {
                int x = 2 + alea.nextInt(GameMap.LARGEUR - 4);
                int y = 2 + alea.nextInt(GameMap.HAUTEUR - 4);
                if (Math.hypot(x - monde.placeX, y - monde.placeY) < LOIN_DU_VILLAGE
                        || Math.hypot(x - monde.antreX, y - monde.antreY) < 8 || !libre(x, y)) continue;
                creatures.add(new Enemy(espece, pixel(x), pixel(y), alea));
                break;
            }
        }
        GameMap.PointPose abreuvoir = monde.poseDe(Interet.ABREUVOIR_KAPPAS);
        if (abreuvoir != null) {
            for (int[] c : placesLibresAutour(abreuvoir.tx(), abreuvoir.ty(), 3)) {
                Enemy kappa = new Enemy(EnemyType.KAPPA, pixel(c[0]), pixel(c[1]), alea, false);
                kappa.setPaisible(true);
                creatures.add(kappa);
            }
        }
        int[] col = monde.pointHorsVillage(monde.tronconNord, 0.9);
        int[] hauteur = col == null ? tuileLibreAutour(monde.antreX - 10, monde.antreY)
                : tuileLibreAutour(col[0] - 4, col[1] - 3);
        Enemy tengu = new Enemy(EnemyType.TENGU, pixel(hauteur[0]), pixel(hauteur[1]), alea, false);
        tengu.setEnGarde(true);
        creatures.add(tengu);
    }

    /**
     * La troupe d'un puits : deux bêtes de son rang par salle, hors de la salle de l'escalier,
     * et son gardien, en garde, dans la dernière salle, celle du poste.
     */
    public static List<Enemy> peuplerLePuits(GameMap puits, int indice, Random alea) {
        List<Enemy> troupe = new ArrayList<>();
        EnemyType[] especes = TROUPES[Math.floorMod(indice, TROUPES.length)];
        List<int[]> salles = puits.salles;
        for (int i = 1; i < salles.size(); i++) {
            int[] s = salles.get(i);
            boolean poste = i == salles.size() - 1;
            int nombre = poste ? 1 : 2;
            for (int k = 0; k < nombre; k++) {
                for (int essai = 0; essai < 60; essai++) {
                    int x = s[0] + alea.nextInt(s[2]);
                    int y = s[1] + alea.nextInt(s[3]);
                    if (!puits.tuilePraticable(x, y) || !puits.joignableAPied(x, y)
                            || puits.tuiles[x][y] != TileType.SOL_DONJON || occupee(troupe, x, y)) continue;
                    if (poste) {
                        Enemy gardien = new Enemy(GARDIENS[Math.floorMod(indice, GARDIENS.length)],
                                pixel(x), pixel(y), alea, false);
                        gardien.setEnGarde(true);
                        troupe.add(gardien);
                    } else {
                        troupe.add(new Enemy(especes[alea.nextInt(especes.length)], pixel(x), pixel(y), alea));
                    }
                    break;
                }
            }
        }
        return troupe;
    }

    private static boolean occupee(List<Enemy> troupe, int x, int y) {
        for (Enemy e : troupe)
            if ((int) (e.getXReel() / GameMap.TUILE) == x && (int) (e.getYReel() / GameMap.TUILE) == y) return true;
        return false;
    }

    /** Le coin d'une créature posée sur la case. */
    private static double pixel(int t) {
        return t * GameMap.TUILE + Corps.MARGE;
    }

    /** Les cases à la distance {@code r} (en anneau carré) de (tx, ty). */
    private static List<int[]> anneau(int tx, int ty, int r) {
        List<int[]> cases = new ArrayList<>();
        for (int dy = -r; dy <= r; dy++)
            for (int dx = -r; dx <= r; dx++)
                if (Math.max(Math.abs(dx), Math.abs(dy)) == r) cases.add(new int[] {tx + dx, ty + dy});
        return cases;
    }
}
