package com.wellefen.vharoth.world;

import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.narrative.Interet;
import com.wellefen.vharoth.narrative.Quotidien;

import java.util.List;

// Placement des lieux sur la carte : à la lisière, sur la route ou près du
// village, sans chevaucher un autre lieu.
final class PlacementLieux {

    private PlacementLieux() {}

    // L'arbre aux chauves-souris rejoint la lisière la plus proche s'il n'a
    // plus d'arbre voisin.
    static void recalerLArbre(GameMap carte) {
        // Only the first bat tree in the list is handled. Its index is kept for
        // remplacerCuriosite.
        for (int i = 0; i < carte.curiosites().size(); i++) {
            GameMap.PointPose pose = carte.curiosites().get(i);
            if (pose.point() != Quotidien.ARBRE_AUX_CHAUVES_SOURIS) continue;
            // Déjà contre un arbre : rien à faire.
            if (voisineUnArbre(carte, pose.tx(), pose.ty())) return;
            // (-1, -1) never matches since the search skips x < 2, so no cell is excluded. If no
            // tree edge is found, the tree stays where it is.
            int[] mieux = chercherLisiere(carte, pose.tx(), pose.ty(), -1, -1, true);
            if (mieux != null) {
                carte.remplacerCuriosite(i, new GameMap.PointPose(pose.point(),
                        mieux[0], mieux[1]));
            }
            return;
        }
    }

    /**
     * Only orthogonal neighbours count; diagonals do not.
     */
    static boolean voisineUnArbre(GameMap carte, int x, int y) {
        // Une des quatre cases voisines porte-t-elle un arbre ?
        for (int[] d : new int[][] { { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 } }) {
            if (carte.porteUnArbre(x + d[0], y + d[1])) return true;
        }
        return false;
    }

    static int[] adosserALaForet(GameMap carte, int ax, int ay, int eviteX, int eviteY) {
        return adosserALaForet(carte, ax, ay, eviteX, eviteY, false);
    }

    // Case libre à la lisière la plus proche de (ax, ay). Avec chene, on
    // cherche d'abord une case voisine d'un arbre ; sinon une case voisine
    // de forêt. Sans lisière trouvée, un petit bois est planté autour de
    // l'ancre.
    static int[] adosserALaForet(GameMap carte, int ax, int ay, int eviteX, int eviteY,
            boolean chene) {
        if (chene) {
            int[] liseree = chercherLisiere(carte, ax, ay, eviteX, eviteY, true);
            if (liseree != null) return liseree;
        }
        int[] foret = chercherLisiere(carte, ax, ay, eviteX, eviteY, false);
        // planterUnBois always returns the anchor, so this method never returns null.
        return foret != null ? foret : planterUnBois(carte, ax, ay);
    }

    // Premier anneau autour de (ax, ay) qui offre une case libre à la
    // lisière, ou null. exigerLisiere : un arbre voisin est exigé ; sinon
    // une tuile de forêt voisine suffit.
    static int[] chercherLisiere(GameMap carte, int ax, int ay, int eviteX, int eviteY,
            boolean exigerLisiere) {
        // Largeur et hauteur de la carte.
        int rayonMax = Math.max(GameMap.LARGEUR, GameMap.HAUTEUR);
        // Ring r holds the cells at Chebyshev distance r, and r = 0 tests the anchor itself.
        // Within a ring, the smallest dx wins, then the smallest dy.
        for (int r = 0; r <= rayonMax; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    if (Math.max(Math.abs(dx), Math.abs(dy)) != r) continue;
                    int x = ax + dx, y = ay + dy;
                    // The two-cell margin keeps x±1 and y±1 between 1 and 78 or 58, so the
                    // neighbour lookups in tuiles below need no bounds check.
                    if (x < 2 || y < 2 || x >= 78
                            || y >= 58) continue;
                    // The avoided cell stops two points from landing on the same tile.
                    if (x == eviteX && y == eviteY) continue;
                    if (!carte.tuilePraticable(x, y)) continue;
                    if (Connexite.estOccupee(carte, x, y)) continue;
                    // Joignable à pied si la carte l'exige.
                    if (carte.exigerJoignable && !carte.joignableAPied(x, y)) continue;
                    if (exigerLisiere) {
                        if (voisineUnArbre(carte, x, y)) return new int[] { x, y };
                    } else {
                        for (int[] voisin : new int[][] {
                                { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 } }) {
                            if (carte.tuiles[x + voisin[0]][y + voisin[1]] == TileType.FORET) {
                                return new int[] { x, y };
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    // Aucune lisière trouvée : l'ancre devient de l'herbe et trois arbres au
    // plus sont plantés autour d'elle.
    static int[] planterUnBois(GameMap carte, int ax, int ay) {
        // The anchor is returned as grass without testing whether it is occupied or reachable.
        carte.tuiles[ax][ay] = TileType.HERBE;
        int plantes = 0;
        // The whole square is rescanned at each r. Cells planted earlier are now FORET and fail
        // the grass test, so none is counted twice.
        for (int r = 1; r <= 4 && plantes < 3; r++) {
            for (int dx = -r; dx <= r && plantes < 3; dx++) {
                for (int dy = -r; dy <= r && plantes < 3; dy++) {
                    int x = ax + dx, y = ay + dy;
                    if (x < 2 || y < 2 || x >= 78
                            || y >= 58) continue;
                    if (dx == 0 && dy == 0) continue;
                    TileType t = carte.tuiles[x][y];
                    if (t != TileType.HERBE && t != TileType.HERBE_SUCREE) continue;
                    int libres = 0;
                    for (int[] d : new int[][] {
                            { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 } }) {
                        if (carte.tuilePraticable(x + d[0], y + d[1])) libres++;
                    }
                    // On ne plante que là où les quatre voisins sont praticables.
                    if (libres >= 4) {
                        carte.tuiles[x][y] = TileType.FORET;
                        plantes++;
                    }
                }
            }
        }
        // The tiles just changed, so the stored walking zone is dropped before any later
        // reachability test.
        carte.oublierLaZoneDeMarche();
        return new int[] { ax, ay };
    }

    // Trop près d'un habitant du village pour y poser un lieu.
    static boolean colleAUnHabitantDuVillage(GameMap carte, int tx, int ty) {
        return carte.colleAUnHabitant(tx, ty, true);
    }

    // Case praticable, libre, ni fontaine, ni escalier, ni porte, et joignable
    // à pied si la carte l'exige.
    static boolean tuileAccueille(GameMap carte, int x, int y) {
        // Bounds are checked first so the tuiles lookups below stay inside the array.
        if (!carte.dansLesLimites(x, y)) return false;
        if (!carte.tuilePraticable(x, y) || Connexite.estOccupee(carte, x, y)) return false;
        if (carte.tuiles[x][y] == TileType.FONTAINE || carte.tuiles[x][y] == TileType.ESCALIER
                || carte.tuiles[x][y] == TileType.PORTE) return false;
        if (carte.exigerJoignable && !carte.joignableAPied(x, y)) return false;
        return true;
    }

    // Un lieu du quotidien avec un décor occupe le sol et peut barrer le
    // passage ; les autres lieux, non.
    static boolean barreLeSol(com.wellefen.vharoth.narrative.PointExaminable point) {
        // Anything that is not a Quotidien never blocks.
        if (point instanceof com.wellefen.vharoth.narrative.Quotidien q) return q.aUnDecor();
        return false;
    }

    // Cette case est-elle sur une trace d'eau ou juste à côté ?
    static boolean presDUneTraceDEau(GameMap carte, int x, int y) {
        for (GameMap.TraceEau t : carte.tracesEau()) {
            // This is Chebyshev distance: the trace cell and its eight neighbours. With a trace at
            // (10, 10), (11, 11) is refused and (12, 10) is accepted.
            int d = Math.max(Math.abs(x - t.tx()), Math.abs(y - t.ty()));
            if (d <= 1) return true;
        }
        return false;
    }

    // Trop près de deux points fixes de la carte ou de l'abreuvoir des Kappas.
    static boolean tropPresDUnLieuVivant(GameMap carte, int x, int y) {
        // A distance under 4 covers the 7×7 square around (68, 9); under 2 covers the 3×3 square
        // around (13, 48).
        if (Math.max(Math.abs(x - 68), Math.abs(y - 9)) < 4) return true;
        if (Math.max(Math.abs(x - 13), Math.abs(y - 48)) < 2) return true;
        for (GameMap.PointPose p : carte.curiosites()) {
            if (p.point() == Interet.ABREUVOIR_KAPPAS
                    && Math.max(Math.abs(x - p.tx()), Math.abs(y - p.ty())) < 4) return true;
        }
        return false;
    }

    // L'empreinte du lieu ancré en (tx, ty) tient-elle ici : cases libres,
    // loin des habitants, des toits, des lieux habités et des traces d'eau,
    // sans toucher un autre lieu ? Avec solUniforme, toute l'empreinte est de
    // la même famille de sol que l'ancre.
    static boolean empreinteLibre(GameMap carte,
            com.wellefen.vharoth.narrative.PointExaminable point, int tx, int ty, TileType sol,
            boolean solUniforme) {
        if (!tuileAccueille(carte, tx, ty)) return false;
        // sol is checked against the anchor tile only. The footprint loop instead compares each
        // cell's soil family with the anchor's.
        if (sol != null && carte.tuiles[tx][ty] != sol) return false;
        // L'ancre reste à deux cases au moins d'un habitant.
        if (carte.presDUnHabitant(tx, ty, 2)) return false;
        // The bounds are read as inclusive: x from b[0] to b[2], y from b[1] to b[3].
        int[] b = GameMap.empreinteDe(point, tx, ty);
        for (int y = b[1]; y <= b[3]; y++) {
            for (int x = b[0]; x <= b[2]; x++) {
                if (!tuileAccueille(carte, x, y)) return false;
                if (solUniforme && GameMap.famille(carte.tuiles[x][y])
                        != GameMap.famille(carte.tuiles[tx][ty])) return false;
                // Footprint cells need one clear cell from residents, while the anchor needed two.
                if (carte.presDUnHabitant(x, y, 1)) return false;
                if (carte.sousUnToit(x, y)) return false;
                if (tropPresDUnLieuVivant(carte, x, y)) return false;
                if (presDUneTraceDEau(carte, x, y)) return false;
            }
        }
        // Aucun autre lieu à touche-touche.
        for (GameMap.PointPose autre : carte.curiosites()) {
            int[] a = GameMap.empreinteDe(autre.point(), autre.tx(), autre.ty());
            // Both rectangles are grown by one cell and must not overlap, so at least one empty
            // cell separates them, diagonals included. For example, if a spans x 5..5 and b spans
            // x 6..6, then 4 <= 6 and 5 <= 5, so they touch; with b at x 7..7, 6 <= 5 fails and
            // the x axis is clear.
            if (a[0] - 1 <= b[2] && b[0] - 1 <= a[2]
                    && a[1] - 1 <= b[3] && b[1] - 1 <= a[3]) return false;
        }
        // La case au sud de l'ancre doit être praticable, et le pourtour de
        // l'empreinte d'un seul tenant.
        if (!carte.dansLesLimites(tx, ty + 1) || !carte.tuilePraticable(tx, ty + 1)) {
            return false;
        }
        return com.wellefen.vharoth.world.Connexite.couronneDUnSeulTenant(carte, b);
    }

    // Une porte se trouve-t-elle sur la maison ou tout autour ?
    static boolean porteDans(GameMap carte, int[] maison) {
        // With maison {x, y, w, h} = {10, 20, 4, 3}, doors at x 9..14 and y 19..24 count.
        for (GameMap.Porte p : carte.portes) {
            if (p.tx() >= maison[0] - 1 && p.tx() <= maison[0] + maison[2]
                    && p.ty() >= maison[1] - 1 && p.ty() <= maison[1] + maison[3] + 1) {
                return true;
            }
        }
        return false;
    }

    // Pose le lieu devant la façade sud de la maison, au plus près du
    // milieu, et range un rang de pierres de trois cases sous la façade.
    static boolean poserSurLaFacade(GameMap carte,
            com.wellefen.vharoth.narrative.PointExaminable point, int[] maison) {
        // This uses integer halving: a width of 5 from x = 10 gives a middle of 12. Row y + h is
        // the first row south of the wall.
        int milieu = maison[0] + maison[2] / 2;
        int rangLibre = maison[1] + maison[3]; // juste au sud du mur
        // The three cells of the stone row must be clear before any spot is tried.
        if (!solLibrePourLeRang(carte, milieu, rangLibre)) return false;
        // Cette rangée, puis celle d'en dessous.
        for (int rang = 0; rang <= 1; rang++) {
            // The middle is tried first, then left and right in turn, out to two cells.
            for (int dx : new int[] { 0, -1, 1, -2, 2 }) {
                int tx = milieu + dx, ty = rangLibre + rang;
                if (!carte.dansLesLimites(tx, ty) || !carte.tuilePraticable(tx, ty)) continue;
                if (carte.presDUnHabitant(tx, ty, 1)) continue;
                if (dejaUnPoint(carte, tx, ty)) continue;
                if (presDuComptoir(carte, tx, ty)) continue;
                if (carte.tuiles[tx][ty] == TileType.ESCALIER
                        || carte.tuiles[tx][ty] == TileType.FONTAINE) continue;
                // Reachability is required here whatever exigerJoignable says.
                if (!carte.joignableAPied(tx, ty)) continue;
                if (couperait(carte, point, tx, ty)) continue;
                // The stone row always starts one cell left of the middle on the first row below
                // the wall, even when the point lands on the second row. It is set only on
                // success.
                carte.rangDePierres = new int[] { milieu - 1, rangLibre, 3 };
                carte.poser(point, tx, ty);
                return true;
            }
        }
        return false;
    }

    // À une case au plus du comptoir.
    static boolean presDuComptoir(GameMap carte, int tx, int ty) {
        // Within one cell means the 3×3 square around (11, 46).
        return Math.max(Math.abs(tx - 11),
                Math.abs(ty - 46)) <= 1;
    }

    /**
     * The three cells from milieu − 1 to milieu + 1 on row ty must be in bounds and walkable, and
     * must be neither stairs nor fountain.
     */
    static boolean solLibrePourLeRang(GameMap carte, int milieu, int ty) {
        for (int dx = -1; dx <= 1; dx++) {
            if (!carte.dansLesLimites(milieu + dx, ty)
                    || !carte.tuilePraticable(milieu + dx, ty)
                    || carte.tuiles[milieu + dx][ty] == TileType.ESCALIER
                    || carte.tuiles[milieu + dx][ty] == TileType.FONTAINE) return false;
        }
        return true;
    }

    /**
     * Only anchors match; a footprint that covers (tx, ty) does not count.
     */
    static boolean dejaUnPoint(GameMap carte, int tx, int ty) {
        for (GameMap.PointPose p : carte.curiosites()) {
            if (p.tx() == tx && p.ty() == ty) return true;
        }
        return false;
    }

    // Pose un lieu au plus près de (tx, ty), sur n'importe quel sol.
    static void poserUnLieu(GameMap carte, com.wellefen.vharoth.narrative.PointExaminable point,
            int tx, int ty) {
        poserUnLieu(carte, point, tx, ty, null);
    }

    // Trois essais : d'abord normalement, puis avec un rayon de recherche
    // élargi, enfin sans exiger que la case soit joignable à pied.
    static void poserUnLieu(GameMap carte, com.wellefen.vharoth.narrative.PointExaminable point,
            int tx, int ty, TileType sol) {
        // poserUnLieuSiPossible returns nothing, so success is read from the growth of curiosites.
        // If all three attempts fail, the point is not placed and no error is raised.
        int avant = carte.curiosites().size();
        poserUnLieuSiPossible(carte, point, tx, ty, sol);
        if (carte.curiosites().size() > avant) return;
        carte.rayonDeSecours = true;
        try {
            poserUnLieuSiPossible(carte, point, tx, ty, sol);
        } finally {
            carte.rayonDeSecours = false;
        }
        if (carte.curiosites().size() > avant) return;
        // Dernier essai : on renonce à la jonction à pied.
        carte.exigerJoignable = false;
        try {
            poserUnLieuSiPossible(carte, point, tx, ty, sol);
        } finally {
            carte.exigerJoignable = true;
        }
    }

    static void poserUnLieuSiPossible(GameMap carte,
            com.wellefen.vharoth.narrative.PointExaminable point, int tx, int ty,
            TileType sol) {
        // The fallback below checks only the anchor cell, not a whole footprint. It scans row by
        // row out to 16 rings, or 40 with rayonDeSecours.
        if (poserParEmpreinte(carte, point, tx, ty, sol)) return;
        for (int r = 0; r < (carte.rayonDeSecours ? 40 : 16); r++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.max(Math.abs(dx), Math.abs(dy)) != r && r > 0) continue;
                    int x = tx + dx, y = ty + dy;
                    if (!tuileAccueille(carte, x, y)) continue;
                    if (colleAUnHabitantDuVillage(carte, x, y)) continue;
                    if (couperait(carte, point, x, y)) continue;
                    carte.poser(point, x, y);
                    return;
                }
            }
        }
    }

    // Pose par empreinte entière, en anneaux autour de (tx, ty).
    static boolean poserParEmpreinte(GameMap carte,
            com.wellefen.vharoth.narrative.PointExaminable point, int tx, int ty, TileType sol) {
        // The first place found on mixed soil is kept while uniform soil is still sought.
        int[] secours = null;
        int rayonDuSecours = -1;
        // Un sol uniforme d'abord ; la première place au sol mêlé est gardée
        // de côté.
        for (int r = 0; r < 40; r++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.max(Math.abs(dx), Math.abs(dy)) != r && r > 0) continue;
                    if (empreinteLibre(carte, point, tx + dx, ty + dy, sol, true)
                            && !couperait(carte, point, tx + dx, ty + dy)) {
                        carte.poser(point, tx + dx, ty + dy);
                        return true;
                    }
                    if (secours == null
                            && empreinteLibre(carte, point, tx + dx, ty + dy, sol, false)
                            && !couperait(carte, point, tx + dx, ty + dy)) {
                        secours = new int[] { tx + dx, ty + dy };
                        rayonDuSecours = r;
                    }
                }
            }
            // Trois anneaux de plus sans sol uniforme : on prend la place
            // gardée de côté.
            if (secours != null && r >= rayonDuSecours + 3) {
                carte.poser(point, secours[0], secours[1]);
                return true;
            }
        }
        // The search ran out before three more rings had passed, so the kept place is used anyway.
        if (secours != null) {
            carte.poser(point, secours[0], secours[1]);
            return true;
        }
        // Rien sur le sol demandé : on retente sur n'importe quel sol.
        if (sol != null && poserParEmpreinte(carte, point, tx, ty, null)) {
            return true;
        }
        return false;
    }

    // Poser ce lieu ici couperait-il le monde en morceaux ?
    static boolean couperait(GameMap carte,
            com.wellefen.vharoth.narrative.PointExaminable point, int tx, int ty) {
        // Connectivity is only tested for points that block the ground.
        return barreLeSol(point)
                && com.wellefen.vharoth.world.Connexite.couperaitLeMonde(
                carte, GameMap.empreinteDe(point, tx, ty));
    }

    // Une case praticable collée à une montagne : le puits condamné s'y enfonce.
    static int[] adosserALaMontagne(GameMap carte, int ax, int ay) {
        // Each r scans the full square, not just its ring. Inner cells have already failed, so the
        // first hit still lies on the nearest ring.
        for (int r = 0; r < 16; r++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    int x = ax + dx, y = ay + dy;
                    if (!carte.dansLesLimites(x, y) || !carte.tuilePraticable(x, y)) continue;
                    if (Connexite.estOccupee(carte, x, y)) continue;
                    if (colleAUnHabitantDuVillage(carte, x, y)) continue;
                    // Joignable à pied si la carte l'exige.
                    if (carte.exigerJoignable && !carte.joignableAPied(x, y)) continue;
                    for (int[] m : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
                        if (carte.dansLesLimites(x + m[0], y + m[1])
                                && carte.tuiles[x + m[0]][y + m[1]] == TileType.MONTAGNE) {
                            return new int[] { x, y };
                        }
                    }
                }
            }
        }
        return null;
    }

    // Les lieux du quotidien de la vallée.
    static void poserLeQuotidien(GameMap carte) {
        // Le puits condamné adossé à la montagne, le long du tronçon nord.
        int[] scelle = null;
        // The fractions move out from 0.72 by turns. A null from pointHorsVillage moves on to the
        // next fraction.
        for (double f : new double[] { 0.72, 0.6, 0.8, 0.5, 0.9, 0.4 }) {
            int[] ref = carte.pointHorsVillage(carte.tronconNord, f);
            if (ref != null) {
                scelle = adosserALaMontagne(carte, ref[0], ref[1]);
                if (scelle != null) break;
            }
        }
        // This is a fixed fallback anchor; if it finds no mountain either, no sealed well is
        // added. The well is added directly, with no footprint or overlap checks.
        if (scelle == null) scelle = adosserALaMontagne(carte,
                68, 15);
        if (scelle != null) {
            carte.ajouterCuriosite(new GameMap.PointPose(Interet.PUITS_CONDAMNE,
                    scelle[0], scelle[1]));
        }

        // L'arbre aux chauves-souris, à la lisière, contre un arbre si possible.
        int[] lisiere = adosserALaForet(carte, 15,
                55, -1, -1, true);
        // This is never null, because adosserALaForet falls back to planting a wood. poserUnLieu
        // may still move the point.
        poserUnLieu(carte, Quotidien.ARBRE_AUX_CHAUVES_SOURIS, lisiere[0], lisiere[1]);

        poserUnLieu(carte, Quotidien.PALISSADE, 13, 54);

        // La halle close, devant la maison la plus éloignée de la dame.
        int[] halle = null;
        double plusLoin = -1;
        // Distances are measured from each house's corner (maison[0], maison[1]). On a tie, the
        // strict > keeps the first house.
        double dameX = 13 + Pnj.DAME.decalageX;
        double dameY = 48 + Pnj.DAME.decalageY;
        for (int[] maison : carte.maisons) {
            double d = Math.hypot(maison[0] - dameX, maison[1] - dameY);
            if (d > plusLoin) {
                plusLoin = d;
                halle = maison;
            }
        }
        if (halle != null) {
            // The target is the second row south of the wall. It is skipped when there are no
            // houses.
            poserUnLieu(carte, Quotidien.HALLE_CLOSE, halle[0] + halle[2] / 2, halle[1] + halle[3] + 1);
        }
        // Les fondations reprises, devant une autre maison sans porte
        // autour, la plus proche du centre du village d'abord.
        java.util.List<int[]> candidates = new java.util.ArrayList<>();
        for (int[] maison : carte.maisons) {
            // This is an identity comparison: only the hall's own array is excluded.
            if (maison == halle) continue;
            if (porteDans(carte, maison)) continue;
            candidates.add(maison);
        }
        // Candidates are sorted by corner distance to (13, 48). List.sort is stable, so ties keep
        // map order.
        candidates.sort((a, b) -> Double.compare(
                Math.hypot(a[0] - 13, a[1] - 48),
                Math.hypot(b[0] - 13, b[1] - 48)));
        boolean fondationsPosees = false;
        for (int[] maison : candidates) {
            if (poserSurLaFacade(carte, Quotidien.FONDATIONS_REPRISES, maison)) {
                fondationsPosees = true;
                break;
            }
        }
        // The point is anchored on the first row south of the nearest candidate's wall. With no
        // candidates, no fondations are placed.
        if (!fondationsPosees && !candidates.isEmpty()) { // aucune façade libre :
            int[] maison = candidates.get(0); // au plus près de la plus proche
            poserUnLieu(carte, Quotidien.FONDATIONS_REPRISES,
                    maison[0] + maison[2] / 2, maison[1] + maison[3]);
        }

        // Le banc sur la place, l'étal à côté.
        poserUnLieu(carte, Quotidien.BANC_DE_LA_PLACE, 11,
                50, com.wellefen.vharoth.world.TileType.PLACE);
        poserUnLieu(carte, Quotidien.ETAL_DE_MARN, 10, 48);
        // Le séchoir, juste au nord du lavoir.
        int[] lavoir = carte.pointDuLavoir();
        poserUnLieu(carte, Quotidien.SECHOIR_DE_LISE, lavoir[0], lavoir[1] - 2);
        // Les quilles, près de la halte.
        int[] halte = {40, 28};
        poserUnLieu(carte, Quotidien.QUILLES_DE_LA_HALTE, halte[0] - 3, halte[1] + 2);
        // La stèle, au col, vers le bout du tronçon nord.
        int[] sousLeCol = carte.pointHorsVillage(carte.tronconNord, 0.9);
        if (sousLeCol != null) {
            poserUnLieu(carte, Quotidien.STELE_AU_COL, sousLeCol[0] + 2, sousLeCol[1]);
        }
        poserUnLieu(carte, Quotidien.CABANE_DE_KAEZ, 64, 17);
    }

    // Si l'idéal n'est pas joignable à pied, la case joignable du tronçon
    // la plus proche de lui le long de la route ; sinon l'idéal lui-même.
    static int[] surLaRoute(GameMap carte, List<int[]> troncon, int[] ideal) {
        // A null ideal or an empty section is returned unchanged and unchecked.
        if (ideal == null || troncon.isEmpty()) return ideal;
        if (carte.joignableAPied(ideal[0], ideal[1])) return ideal;
        // Position de l'idéal dans le tronçon (le début s'il n'y est pas),
        // puis on s'en écarte de part et d'autre.
        int i0 = 0;
        for (int i = 0; i < troncon.size(); i++) {
            // This is an exact coordinate match on the first occurrence.
            if (troncon.get(i)[0] == ideal[0] && troncon.get(i)[1] == ideal[1]) { i0 = i; break; }
        }
        // Earlier cells win ties: with i0 = 5 the order is 4, 6, 3, 7 and so on.
        for (int d = 1; d < troncon.size(); d++) {
            for (int s : new int[] { -1, 1 }) {
                int i = i0 + s * d;
                if (i < 0 || i >= troncon.size()) continue;
                int[] c = troncon.get(i);
                if (carte.joignableAPied(c[0], c[1])) return c;
            }
        }
        return ideal; // aucune case joignable sur le tronçon
    }

    // Les curiosités de la vallée, à partir du point d'ancrage (aX, aY).
    static void poserLesCuriosites(GameMap carte, int aX, int aY) {
        // La Nuée et la Piste Dorée, à la lisière, sur deux cases distinctes.
        int[] nuee = adosserALaForet(carte, aX + 2, aY + 1, -1, -1);
        // The second search skips the cell found by the first.
        int[] doree = adosserALaForet(carte, aX + 3, aY - 2, nuee[0], nuee[1]);
        // Both points are added directly, with no footprint or overlap checks.
        carte.ajouterCuriosite(new GameMap.PointPose(Interet.NUEE_DU_BOIS, nuee[0], nuee[1]));
        carte.ajouterCuriosite(new GameMap.PointPose(Interet.PISTE_DOREE, doree[0], doree[1]));

        // La borne au départ du tronçon sud.
        int[] borne = surLaRoute(carte, carte.tronconSud, carte.pointHorsVillage(carte.tronconSud, 0.0));
        if (borne != null) {
            carte.ajouterCuriosite(new GameMap.PointPose(Interet.BORNE_SUD, borne[0], borne[1]));
        }
        // La fosse, neuf pas avant la fin du tronçon sud.
        if (!carte.tronconSud.isEmpty()) {
            int[] halte = surLaRoute(carte, carte.tronconSud,
                    carte.tronconSud.get(Math.max(0, carte.tronconSud.size() - 9)));
            carte.ajouterCuriosite(new GameMap.PointPose(Interet.FOSSE_DE_LA_HALTE,
                    halte[0], halte[1]));
        }
        int[] pierre = surLaRoute(carte, carte.tronconNord,
                carte.pointHorsVillage(carte.tronconNord, 0.6));
        if (pierre != null) {
            carte.ajouterCuriosite(new GameMap.PointPose(Interet.PIERRE_AUX_DORURES,
                    pierre[0], pierre[1]));
        }

        // L'abreuvoir des Kappas : la case de rivage joignable hors du
        // village la plus proche du centre, sans en être trop près.
        int meilleurX = -1, meilleurY = -1;
        double meilleureDist = Double.POSITIVE_INFINITY;
        // The two-cell margin keeps the 5×5 water count below inside the array.
        for (int x = 2; x < 78; x++) {
            for (int y = 2; y < 58; y++) {
                if (carte.tuiles[x][y] != TileType.RIVAGE) continue;
                if (!carte.tuilePraticable(x, y)) continue;
                if (!carte.joignableAPied(x, y)) continue;
                // dansLeVillage takes pixel coordinates, hence the TUILE factor.
                if (carte.dansLeVillage(x * GameMap.TUILE, y * GameMap.TUILE)) continue;
                if (Math.hypot(x - 13, y - 48) < 7.5) continue;
                // Assez d'eau autour : au moins six cases d'eau dans le carré 5×5.
                int eau = 0;
                for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) {
                    if (carte.tuiles[x + dx][y + dy] == TileType.EAU) eau++;
                }
                if (eau < 6) continue;
                double d = Math.hypot(x - 13, y - 48);
                // The strict < keeps the first of equal distances, scanning x then y.
                if (d < meilleureDist) { meilleureDist = d; meilleurX = x; meilleurY = y; }
            }
        }
        // -1 means no shore cell qualified, and no abreuvoir is added.
        if (meilleurX >= 0) {
            carte.ajouterCuriosite(new GameMap.PointPose(Interet.ABREUVOIR_KAPPAS, meilleurX, meilleurY));
        }
        int[] lavoir = carte.pointDuLavoir();
        carte.ajouterCuriosite(new GameMap.PointPose(Interet.LAVOIR, lavoir[0], lavoir[1]));
        // This runs after the abreuvoir is added because tropPresDUnLieuVivant keeps places four
        // cells from it. It also runs after the points added directly, since the overlap test in
        // empreinteLibre only sees points already in curiosites.
        poserLeQuotidien(carte);
    }
}
