/*
 * Builds the surface map in place on a GameMap. A two-octave value noise first sets water, shore,
 * forest, mountain and grass. The lair disc, the village square with its fountain, three houses,
 * three roads, road cuts, one door, the water trail and the stair entrances are then stamped over
 * it in a fixed order. Later steps overwrite earlier ones, and road and trail painting skip plaza,
 * fountain and door tiles, so the order in generer decides which features survive. The noise uses
 * its own Random seeded from carte.graine, while roads and entrance picks draw from the shared
 * carte.alea, so reordering those calls changes the map produced for a given seed.
 */
package com.wellefen.vharoth.world;

import com.wellefen.vharoth.narrative.IndiceEau;
import com.wellefen.vharoth.narrative.Quotidien;

import java.util.List;
import java.util.Random;

import static com.wellefen.vharoth.world.GameMap.fleurirEnTaches;
import static com.wellefen.vharoth.world.GameMap.hash;
import static com.wellefen.vharoth.world.TileType.*;

/** Création de la carte : l'herbe purifiée, le village, les routes, l'eau. */
final class GenerateurSurface {
    private GenerateurSurface() {}

    /** Herbe purifiée vallonnée, étangs et bois, puis le village et l'eau. */
    static void generer(GameMap carte) {
        // Noise values stay within [-1, 1] after normalisation, and the bands below turn them into
        // terrain; for example, v = -0.22 falls between -0.28 and -0.19 and becomes shore, while v
        // = 0.30 becomes forest.
        double[][] bruit = bruitDeValeur(carte, 6, 0.55);
        for (var x = 0; x < GameMap.LARGEUR; x++)
            for (var y = 0; y < GameMap.HAUTEUR; y++) {
                // Grass cells whose hash is a multiple of seven become sugar grass instead, so
                // that pattern depends only on position, not on the seed.
                var v = bruit[x][y];
                if (v < -0.28) carte.tuiles[x][y] = EAU;
                else if (v < -0.19) carte.tuiles[x][y] = RIVAGE;
                else if (v > 0.46) carte.tuiles[x][y] = MONTAGNE;
                else if (v > 0.20) carte.tuiles[x][y] = FORET;
                else carte.tuiles[x][y] = hash(x, y) % 7 == 0 ? HERBE_SUCREE : HERBE;
            }
        // L'antre et ses abords d'abord, la place par-dessus ensuite
        for (var x = 0; x < GameMap.LARGEUR; x++)
            for (var y = 0; y < GameMap.HAUTEUR; y++) {
                // This is the Euclidean distance to the lair centre: under 5.2 is floor and 5.2 to
                // 6.4 is a wall ring about one tile thick, while cells beyond keep their noise
                // terrain.
                var d = Math.hypot(x - carte.antreX, y - carte.antreY);
                if (d < 5.2) carte.tuiles[x][y] = SOL_ANTRE;
                else if (d < 6.4) carte.tuiles[x][y] = MUR_ANTRE;
            }
        // An 11 by 9 block around the square is reset to grass, with sugar grass where the hash is
        // a multiple of five. This clears any water, forest or lair left by earlier passes, and
        // off-map cells are skipped.
        for (var x = carte.placeX - 5; x <= carte.placeX + 5; x++)
            for (var y = carte.placeY - 4; y <= carte.placeY + 4; y++)
                if (carte.dansLesLimites(x, y)
                        && carte.tuiles[x][y] != PLACE)
                    carte.tuiles[x][y] = hash(x, y) % 5 == 0 ? HERBE_SUCREE : HERBE;
        // The 7 by 5 plaza is written without bounds checks, so placeX must lie at least 3 tiles
        // and placeY at least 2 tiles inside the map edges.
        for (var x = carte.placeX - 3; x <= carte.placeX + 3; x++)
            for (var y = carte.placeY - 2; y <= carte.placeY + 2; y++)
                carte.tuiles[x][y] = PLACE;
        carte.tuiles[carte.placeX][carte.placeY] = FONTAINE;
        // Each house records its rectangle in carte.maisons in call order; ouvrirLaPorte refers to
        // houses by that index, and roads drawn afterwards avoid tiles under a roof.
        poserMaison(carte, 9, 44);
        poserMaison(carte, 15, 44);
        poserMaison(carte, 9, 55);
        // Only the first two roads record their steps, into tronconSud and tronconNord, and both
        // meet at (40, 30). The third road joins the same point from beside the houses without a
        // trace.
        tracerRoute(carte, 13, 45, 40, 30, carte.tronconSud);
        tracerRoute(carte, 40, 30, 68, 15, carte.tronconNord);
        tracerRoute(carte, 16, 48, 40, 30, null);
        // Cuts need tronconSud already filled by the road above, so this call must come after it.
        poserLesCoupures(carte);
        // Writes the fountain tile again at the square's centre once the roads and cuts are laid.
        carte.tuiles[carte.placeX][carte.placeY] = FONTAINE;
        // Index 1 is the second house laid, the one at (15, 44).
        ouvrirLaPorte(carte, 1, Interieur.DEPOT_DE_SEVE);
        Connexite.unifierLeTerrainMarchable(carte);
        poserPisteEau(carte);
        // L'eau a pu couper une poche : on la rattache avant les entrées
        Connexite.unifierLeTerrainMarchable(carte);
        // Entrances come after the last join because they require a tile reachable on foot and
        // must avoid the water traces just added.
        poserLesEntrees(carte);
        fleurirEnTaches(carte.tuiles);
        PlacementLieux.recalerLArbre(carte);
    }


    /** La piste vers l'eau : jalons dégagés, chute, conduite, puis les
     *  traces d'eau le long du chemin. */
    static void poserPisteEau(GameMap carte) {
        // The first three milestones are offset from the square, moving up and to the right: for a
        // square at (20, 40) they would be (26, 38), (28, 35) and (31, 32).
        var fleur = new int[] {carte.placeX + 6, carte.placeY - 2};
        var plante = new int[] {carte.placeX + 8, carte.placeY - 5};
        var joint = new int[] {carte.placeX + 11, carte.placeY - 8};
        // The falls and conduit sit at fixed coordinates, falls at (28, 34) and conduit top-left
        // at (30, 35), so the trail ends at (28, 39) below the basin and then at (31, 39) under
        // the conduit.
        carte.cascadeX = 28;
        carte.cascadeY = 34;
        carte.conduiteX = carte.cascadeX + 2;
        carte.conduiteY = carte.cascadeY + 1;
        var cascadeSommet = new int[] {carte.cascadeX, carte.cascadeY + 5};
        var conduiteSortie = new int[] {carte.conduiteX + 1, carte.conduiteY + 4};
        // The trail starts at (17, 47), beside the houses, and each pair of consecutive milestones
        // is cleared in turn, giving five segments.
        var jalons = new int[][] {
            {13 + 4, 48 - 1},
            fleur, plante, joint, cascadeSommet, conduiteSortie
        };
        for (var i = 1; i < jalons.length; i++)
            degagerPiste(carte, jalons[i - 1][0], jalons[i - 1][1],
                    jalons[i][0], jalons[i][1]);
        // Rocher + bassin de la chute
        for (var x = carte.cascadeX - 3; x <= carte.cascadeX + 1; x++)
            for (var y = carte.cascadeY; y <= carte.cascadeY + 1; y++)
                carte.tuiles[x][y] = MONTAGNE;
        // The rock covers x 25 to 29 on rows 34 and 35, and the basin covers x 27 to 29 on rows 37
        // and 38, leaving row 36 between them. Both are written after the trail, so they override
        // its grass.
        for (var x = carte.cascadeX - 1; x <= carte.cascadeX + 1; x++)
            for (var y = carte.cascadeY + 3; y <= carte.cascadeY + 4; y++)
                carte.tuiles[x][y] = EAU;
        // La conduite, avec une rangée d'herbe à son pied
        for (var x = carte.conduiteX; x < carte.conduiteX + 5; x++) {
            // The conduit fills x 30 to 34 over rows 35 to 37, and row 38 below each of those
            // columns is set to grass.
            for (var y = carte.conduiteY; y < carte.conduiteY + 3; y++)
                carte.tuiles[x][y] = CONDUITE;
            carte.tuiles[x][carte.conduiteY + 3] = HERBE;
        }
        // Each of the four clues is recorded at its tile: the first three sit on trail milestones
        // and the last on the conduit's bottom row at (30, 37).
        carte.ajouterTraceEau(new GameMap.TraceEau(
                IndiceEau.FLEUR_FROIDE, fleur[0], fleur[1]));
        carte.ajouterTraceEau(new GameMap.TraceEau(
                IndiceEau.RACINES_SANS_PLUIE, plante[0], plante[1]));
        carte.ajouterTraceEau(new GameMap.TraceEau(
                IndiceEau.JOINT_REPRIS, joint[0], joint[1]));
        carte.ajouterTraceEau(new GameMap.TraceEau(
                IndiceEau.CHUTE_DECALEE,
                carte.conduiteX, carte.conduiteY + 2));
        // Curiosities are placed relative to the plant milestone.
        PlacementLieux.poserLesCuriosites(carte, plante[0], plante[1]);
        carte.oublierLaZoneDeMarche();
    }

    /** Borne du premier escalier : à gauche de la première entrée. */
    static void poserLaBorneDuPremierEscalier(GameMap carte) {
        // With no entrance placed, no marker is set; otherwise it goes three tiles left of and one
        // below the first recorded entrance.
        if (!carte.entrees.isEmpty()) {
            PlacementLieux.poserUnLieu(carte,
                    Quotidien.BORNE_DU_PREMIER_ESCALIER,
                    carte.entrees.get(0)[0] - 3, carte.entrees.get(0)[1] + 1);
        }
    }

    /** Trace une piste entre deux jalons, herbe sucrée sur l'herbe. */
    static void degagerPiste(GameMap carte, int x1, int y1, int x2, int y2) {
        // The step count is the larger axis difference, so consecutive points never skip a tile.
        // From (0, 0) to (3, 1), pas is 3 and rounding gives (0, 0), (1, 0), (2, 1), (3, 1); equal
        // endpoints give one point.
        var pas = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (var i = 0; i <= pas; i++) {
            double p = pas == 0 ? 0 : i / (double) pas;
            var x = (int) Math.round(x1 + (x2 - x1) * p);
            var y = (int) Math.round(y1 + (y2 - y1) * p);
            // Each point is widened to a 2 by 2 block toward +x and +y, so the trail is two tiles
            // wide. Plaza, fountain and door tiles are kept, and everything else, water and walls
            // included, becomes grass, with sugar grass where the hash is a multiple of four.
            for (var dx = 0; dx <= 1; dx++)
                for (var dy = 0; dy <= 1; dy++) {
                    var tx = x + dx;
                    var ty = y + dy;
                    if (!carte.dansLesLimites(tx, ty)) continue;
                    var actuel = carte.tuiles[tx][ty];
                    if (actuel != PLACE && actuel != FONTAINE && actuel != PORTE)
                        carte.tuiles[tx][ty] = hash(tx, ty) % 4 == 0 ? HERBE_SUCREE : HERBE;
                }
        }
        carte.oublierLaZoneDeMarche();
    }

    /** Trois anneaux autour de la place, une entrée au plus sur chacun,
     *  sur l'herbe joignable, loin de l'antre et hors des traces d'eau. */
    static void poserLesEntrees(GameMap carte) {
        var anneaux = new int[][]{{20, 28}, {30, 40}, {42, 56}};
        for (var anneau : anneaux) {
            // Each ring gets up to 300 random draws, and the first tile that is grass or sugar
            // grass, reachable, at least 8 from the lair and off every water trace becomes a
            // stair. If none passes, that ring gets no entrance, so entrees may hold fewer than
            // three.
            for (var essai = 0; essai < 300; essai++) {
                var t = carte.tuileAleatoirePraticable(carte.alea,
                        carte.placeX, carte.placeY, anneau[0], anneau[1]);
                if ((carte.tuiles[t[0]][t[1]] != HERBE
                                && carte.tuiles[t[0]][t[1]] != HERBE_SUCREE)
                        || !carte.joignableAPied(t[0], t[1])
                        || Math.hypot(t[0] - carte.antreX, t[1] - carte.antreY) < 8
                        || carte.tracesEau().stream().anyMatch(
                                trace -> trace.tx() == t[0] && trace.ty() == t[1]))
                    continue;
                carte.tuiles[t[0]][t[1]] = ESCALIER;
                carte.entrees.add(new int[]{t[0], t[1]});
                break;
            }
        }
        poserLaBorneDuPremierEscalier(carte);
        carte.oublierLaZoneDeMarche();
    }

    /**
     * Records {tx, ty, width, 2} and fills a block Maison.LARGEUR wide, whose bottom row is ty +
     * 1, extending Maison.HAUTEUR rows upward. The fill uses mountain tiles, and off-map cells are
     * skipped.
     */
    static void poserMaison(GameMap carte, int tx, int ty) {
        carte.maisons.add(new int[]{tx, ty, Maison.LARGEUR, 2});
        for (var x = tx; x < tx + Maison.LARGEUR; x++)
            for (var y = ty + 2 - Maison.HAUTEUR; y < ty + 2; y++)
                if (carte.dansLesLimites(x, y)) carte.tuiles[x][y] = MONTAGNE;
        carte.oublierLaZoneDeMarche();
    }

    /** Perce la porte de la maison donnée et la relie à son intérieur. */
    static void ouvrirLaPorte(GameMap carte, int indiceMaison, Interieur interieur) {
        var m = carte.maisons.get(indiceMaison);
        // The door sits on the house's bottom row, ty + 1, Maison.PORTE columns from its left
        // edge, replacing one of the mountain tiles laid by poserMaison; the index must exist in
        // carte.maisons.
        var px = m[0] + Maison.PORTE;
        var py = m[1] + 1;
        carte.tuiles[px][py] = PORTE;
        carte.portes.add(new GameMap.Porte(px, py, interieur));
        carte.oublierLaZoneDeMarche();
    }

    /** Marche aléatoire biaisée d'une extrémité à l'autre (piste 2 cases). */
    static void tracerRoute(GameMap carte, int x1, int y1, int x2, int y2, List<int[]> trace) {
        var x = x1;
        var y = y1;
        var halte = carte.alea.nextInt(6) + 6;
        while (x != x2 || y != y2) {
            if (halte-- <= 0) halte = carte.alea.nextInt(6) + 6;
            // Each step moves one tile on one axis: along x when x still differs and either y is
            // done or a coin flip from carte.alea says so, otherwise along y. A route therefore
            // takes exactly |dx| + |dy| steps, so (13, 45) to (40, 30) takes 27 + 15 = 42.
            if (x != x2 && (y == y2 || carte.alea.nextBoolean())) x += Integer.signum(x2 - x);
            else if (y != y2) y += Integer.signum(y2 - y);
            // The trace gets each position after its move, so it excludes the start and ends on
            // the goal; equal endpoints draw and record nothing.
            if (trace != null) trace.add(new int[]{x, y});
            // This uses the same 2 by 2 brush as the trail, painting road except over plaza,
            // fountain, door, lair floor, or tiles for which sousUnToit is true.
            for (var dx = 0; dx <= 1; dx++)
                for (var dy = 0; dy <= 1; dy++) {
                    var tx = x + dx;
                    var ty = y + dy;
                    if (!carte.dansLesLimites(tx, ty)) continue;
                    if (carte.tuiles[tx][ty] != PLACE && carte.tuiles[tx][ty] != FONTAINE
                            && carte.tuiles[tx][ty] != PORTE && carte.tuiles[tx][ty] != SOL_ANTRE
                            && !carte.sousUnToit(tx, ty))
                        carte.tuiles[tx][ty] = CHEMIN;
                }
        }
        carte.oublierLaZoneDeMarche();
    }

    /** Coupe le tronçon sud en trois points hors du village : le chemin
     *  coupé redevient de l'herbe et ses cases sont retenues. */
    static void poserLesCoupures(GameMap carte) {
        // Without a recorded south segment nothing is cut, and the method returns before any other
        // call.
        if (carte.tronconSud.isEmpty()) return;
        double[] fractions = {0.35, 0.6, 0.85};
        for (var i = 0; i < fractions.length; i++) {
            var fraction = fractions[i];
            // pointHorsVillage is asked for a point for each fraction; a null result skips that
            // cut, and the remaining fractions still run.
            var point = carte.pointHorsVillage(carte.tronconSud, fraction);
            if (point == null) continue;
            // The point is recorded even if none of its four tiles is road; only road tiles of the
            // 2 by 2 block turn back to grass and are stored in tuilesCoupees.
            carte.coupures.add(point);
            for (var dx = 0; dx <= 1; dx++)
                for (var dy = 0; dy <= 1; dy++) {
                    var tx = point[0] + dx;
                    var ty = point[1] + dy;
                    if (carte.dansLesLimites(tx, ty)
                            && carte.tuiles[tx][ty] == CHEMIN) {
                        carte.tuiles[tx][ty] = HERBE;
                        carte.tuilesCoupees.add(new int[]{tx, ty});
                    }
                }
        }
        carte.oublierLaZoneDeMarche();
    }

    /** Bruit : valeurs pseudo-aléatoires sur une grille, lissage cubique. */
    static double[][] bruitDeValeur(GameMap carte, int periode, double persistance) {
        // There are two octaves, with steps of 6 then 3 tiles when periode is 6 and weights of 1
        // then 0.55. The sum is divided by 1.55, keeping results within [-1, 1], and periode must
        // be at least 2 or the second step is zero.
        var resultat = new double[GameMap.LARGEUR][GameMap.HAUTEUR];
        double amplitudeTotale = 0;
        double amplitude = 1;
        for (var octave = 0; octave < 2; octave++) {
            var pas = periode >> octave;
            // The two extra lattice columns and rows keep x0 + 1 and y0 + 1 in range for the last
            // map tiles.
            int nx = GameMap.LARGEUR / pas + 2;
            int ny = GameMap.HAUTEUR / pas + 2;
            var lattice = new double[nx][ny];
            // Each octave has its own Random seeded from carte.graine plus octave times 7919, so
            // the noise is fixed by the seed and never draws from carte.alea.
            var generateur = new Random(carte.graine + octave * 7919);
            for (double[] ligne : lattice)
                for (var k = 0; k < ligne.length; k++) ligne[k] = generateur.nextDouble() * 2 - 1;
            for (var x = 0; x < GameMap.LARGEUR; x++)
                for (var y = 0; y < GameMap.HAUTEUR; y++) {
                    // With pas 6, x = 7 gives gx of about 1.167, x0 = 1 and a fraction of 0.167,
                    // which is smoothed to about 0.074.
                    var gx = x / (double) pas;
                    var gy = y / (double) pas;
                    var x0 = (int) Math.floor(gx);
                    var y0 = (int) Math.floor(gy);
                    var fx = lisser(gx - x0);
                    var fy = lisser(gy - y0);
                    var v = bilineaire(lattice[x0][y0], lattice[x0 + 1][y0],
                            lattice[x0][y0 + 1], lattice[x0 + 1][y0 + 1], fx, fy);
                    resultat[x][y] += v * amplitude;
                }
            amplitudeTotale += amplitude;
            amplitude *= persistance;
        }
        for (var x = 0; x < GameMap.LARGEUR; x++)
            for (var y = 0; y < GameMap.HAUTEUR; y++) resultat[x][y] /= amplitudeTotale;
        return resultat;
    }

    static double lisser(double t) {
        // Smoothstep maps 0 to 0, 0.5 to 0.5 and 1 to 1 with zero slope at both ends, so the noise
        // has no creases at lattice points.
        return t * t * (3 - 2 * t);
    }

    static double bilineaire(double a, double b, double c, double d, double fx, double fy) {
        // Corners a and b lie on row y0, and c and d on row y0 + 1. Interpolation runs along x on
        // both rows, then between the rows along y; for example, fx = 0.5 and fy = 0 give (a + b)
        // / 2.
        var haut = a + (b - a) * fx;
        var bas = c + (d - c) * fx;
        return haut + (bas - haut) * fy;
    }
}
