/*
 * Builds a dungeon inside a GameMap by filling it with dungeon wall, then carving fifteen rooms in
 * a 3×5 grid of cells visited in serpentine order. Some rooms come from the room catalogue and the
 * rest are random rectangles. The index of each room in carte.salles follows that visit order, and
 * every later step relies on it: consecutive rooms are joined by L-shaped two-tile tunnels, room 0
 * gets the stairs, the middle room the workshop and the last room the post's belongings. Catalogue
 * rooms of a foreign theme blend their surroundings, and each room finally gets a brazier and two
 * torches. All randomness is drawn from carte.alea, so reordering calls changes the layout for a
 * given generator state.
 */
package com.wellefen.vharoth.world;

import com.wellefen.vharoth.narrative.Interet;

final class GenerateurDonjon {
    /**
     * Index of the middle room (row 1, third cell of the serpentine); it is excluded from the
     * catalogue so it is always a random room at least 7 wide, which the conduits in poserLAtelier
     * need.
     */
    static final int CELLULE_DE_L_ATELIER = 7;
    static final int PROFONDEUR_DU_FONDU = 3;
    /**
     * Serves both as the maximum number of catalogue rooms and as the row length used to turn a
     * room index into its rank within a row.
     */
    static final int SALLES_DU_CATALOGUE_PAR_POSTE = 5;

    private GenerateurDonjon() {
    }

    /**
     * The order of the steps matters: tunnels must exist before the stairs and workshop are placed
     * over them, and fires come last because the wall-face test reads the final floor.
     */
    static void genererDonjon(GameMap carte) {
        for (int x = 0; x < GameMap.LARGEUR; x++) {
            for (int y = 0; y < GameMap.HAUTEUR; y++) {
                carte.tuiles[x][y] = TileType.MUR_DONJON;
            }
        }
        final int largeurCellule = 16;
        final int hauteurCellule = 20;
        // Keys are room indices in serpentine order, not grid coordinates.
        java.util.Map<Integer, CatalogueDeSalles.Salle> duCatalogue =
                choisirLesSallesDuCatalogue(carte, largeurCellule, hauteurCellule);
        // Trois rangées de cinq cellules, parcourues en serpentin.
        for (int ligne = 0; ligne < 3; ligne++) {
            for (int i = 0; i < 5; i++) {
                // Even rows run left to right and odd rows right to left, so consecutive indices
                // are always neighbouring cells and each tunnel stays short.
                int colonne = (ligne % 2 == 0) ? i : (4 - i);
                // carte.salles.size() is the index of the room about to be carved, because each
                // branch adds exactly one room.
                CatalogueDeSalles.Salle choisie = duCatalogue.get(carte.salles.size());
                if (choisie != null) {
                    creuserUneSalleDuCatalogue(carte, choisie, colonne * largeurCellule,
                            ligne * hauteurCellule, largeurCellule, hauteurCellule);
                } else {
                    int largeur = 7 + carte.alea.nextInt(4);
                    int hauteur = 6 + carte.alea.nextInt(4);
                    // The room keeps a margin of at least 2 tiles inside its cell: for width 10
                    // the bound is 16-10-3 = 3, so x runs from col*16+2 to col*16+4 and the room
                    // ends by col*16+13.
                    int x = colonne * largeurCellule + 2 + carte.alea.nextInt(largeurCellule - largeur - 3);
                    // Same margin vertically: for height 9 the bound is 8, so the room ends by
                    // row*20+18.
                    int y = ligne * hauteurCellule + 2 + carte.alea.nextInt(hauteurCellule - hauteur - 3);
                    carte.salles.add(new int[]{x, y, largeur, hauteur});
                    creuser(carte, x, y, largeur, hauteur);
                }
            }
        }
        // Deuxième passe : les salles du catalogue se fondent dans le décor qui les jouxte.
        fondreLesAbords(carte);
        // Each tunnel starts at the access of room i-1 that faces room i and ends at the access of
        // room i that faces back.
        for (int i = 1; i < carte.salles.size(); i++) {
            relier(carte, attache(carte, i - 1, i), attache(carte, i, i - 1));
        }
        // Room 0 has rank 0 in its row, so it is never a catalogue room and its centre is dug
        // floor.
        int[] depart = GameMap.centre(carte.salles.get(0));
        carte.escalierX = depart[0];
        carte.escalierY = depart[1];
        carte.tuiles[carte.escalierX][carte.escalierY] = TileType.ESCALIER;
        poserLAtelier(carte);
        // La dernière salle est celle du poste : on y trouve ses effets.
        poserLesEffetsDuPoste(carte);
        poserLesFeux(carte);
    }

    static void poserLesEffetsDuPoste(GameMap carte) {
        int[] salle = carte.salles.get(carte.salles.size() - 1);
        // Puts the belongings two tiles in from the room's far corner, e.g. x=66, width 8 gives
        // ex=72; Math.max keeps it from falling left of the room when it is narrow.
        int ex = Math.max(salle[0], salle[0] + salle[2] - 2);
        int ey = Math.max(salle[1], salle[1] + salle[3] - 2);
        carte.ajouterCuriosite(new GameMap.PointPose(Interet.EFFETS_DU_POSTE, ex, ey));
    }

    /** À mi-parcours, des conduites, l'atelier de la veine et le registre des payes. */
    static void poserLAtelier(GameMap carte) {
        // With fifteen rooms this is index 7, always a random room of width ≥7 and height ≥6, so
        // ex+4 and ey+1 stay inside it.
        int[] salle = carte.salles.get(carte.salles.size() / 2);
        int ex = salle[0] + 1;
        int ey = salle[1] + 1;
        carte.tuiles[ex][ey] = TileType.CONDUITE;
        carte.tuiles[ex + 1][ey] = TileType.CONDUITE;
        carte.tuiles[ex + 4][ey] = TileType.CONDUITE;
        carte.ajouterCuriosite(new GameMap.PointPose(Interet.ATELIER_DE_LA_VEINE, ex, ey + 1));
        carte.ajouterCuriosite(new GameMap.PointPose(Interet.REGISTRE_DES_PAYES, ex + 4, ey + 1));
    }

    /**
     * Braseros et torches : le brasero au tiers de la salle, les torches de préférence
     * accrochées à un mur qui montre sa face.
     */
    static void poserLesFeux(GameMap carte) {
        for (int indice = 0; indice < carte.salles.size(); indice++) {
            int[] salle = carte.salles.get(indice);
            int x = salle[0];
            int y = salle[1];
            int largeur = salle[2];
            int hauteur = salle[3];
            // Catalogue rooms place their fires from their own layout instead of the rectangle's
            // thirds.
            if (carte.salleDuCatalogue(indice) != null) {
                poserLesFeuxDUneSalleDuCatalogue(carte, carte.salleDuCatalogue(indice), x, y);
                continue;
            }
            if (largeur < 5 || hauteur < 5) {
                continue;
            }
            // Brazier one third into the room, e.g. x=34, width 9 gives bx=37.
            int bx = x + largeur / 3;
            int by = y + hauteur / 3;
            carte.ajouterFeu(bx, by, true);
            poserDeuxTorches(carte, x, y, largeur, hauteur);
        }
    }

    /** Vrai pour un mur de donjon bordé de sol au sud ou, sans sol au nord, sur un flanc. */
    static boolean murQuiMontreSaFace(GameMap carte, int tx, int ty) {
        if (!carte.dansLesLimites(tx, ty) || carte.tuileA(tx, ty) != TileType.MUR_DONJON) {
            return false;
        }
        // A wall with floor just south shows its face and is accepted at once.
        if (estDuSol(carte, tx, ty + 1)) {
            return true;
        }
        // A wall with floor to the north is rejected even if a side neighbour is floor.
        if (estDuSol(carte, tx, ty - 1)) {
            return false;
        }
        return estDuSol(carte, tx - 1, ty) || estDuSol(carte, tx + 1, ty);
    }

    private static boolean estDuSol(GameMap carte, int tx, int ty) {
        if (!carte.dansLesLimites(tx, ty)) {
            return false;
        }
        TileType tuile = carte.tuileA(tx, ty);
        // Stairs and doors count as floor, so the tiles beside them are treated like a room's
        // edge.
        return tuile == TileType.SOL_DONJON || tuile == TileType.ESCALIER || tuile == TileType.PORTE;
    }

    /**
     * Always ends with exactly two torch positions: north wall, one flank, a second north wall as
     * fallback, then padding.
     */
    private static void poserDeuxTorches(GameMap carte, int x, int y, int largeur, int hauteur) {
        java.util.List<int[]> places = new java.util.ArrayList<>();
        // Une torche au mur nord, si l'un d'eux montre sa face (en s'écartant du tiers de la salle).
        int nord = premierMurDuRang(carte, x + largeur / 3, y - 1, largeur);
        if (nord >= 0) {
            places.add(new int[]{nord, y - 1});
        }
        // Une autre au mur d'un flanc : selon les salles, l'un ou l'autre en premier.
        int[] flancs = ((x + y) & 1) == 0
                ? new int[]{x - 1, x + largeur}
                : new int[]{x + largeur, x - 1};
        for (int colonne : flancs) {
            int ty = premierMurDeLaColonne(carte, colonne, y, hauteur);
            if (ty >= 0) {
                places.add(new int[]{colonne, ty});
                break;
            }
        }
        // À défaut, une autre au mur nord, en partant des deux tiers de la salle.
        if (places.size() < 2) {
            int autre = premierMurDuRang(carte, x + (largeur * 2) / 3, y - 1, largeur);
            // The fallback is skipped if it lands on the same column as the first north torch.
            if (autre >= 0 && (places.size() == 0 || places.get(0)[0] != autre)) {
                places.add(new int[]{autre, y - 1});
            }
        }
        // Padding uses the two-thirds column of the north row even when no wall there shows its
        // face.
        while (places.size() < 2) {
            places.add(new int[]{x + (largeur * 2) / 3, y - 1});
        }
        for (int[] place : places) {
            carte.ajouterFeu(place[0], place[1], false);
        }
    }

    /**
     * Tries depart, depart+1, depart-1, depart+2, … up to largeur tiles away; -1 means none, and
     * cannot be a real hit because out-of-map tiles always fail the face test.
     */
    private static int premierMurDuRang(GameMap carte, int depart, int ty, int largeur) {
        for (int ecart = 0; ecart < largeur; ecart++) {
            for (int sens = 1; sens >= -1; sens -= 2) {
                int tx = depart + sens * ecart;
                if (murQuiMontreSaFace(carte, tx, ty)) {
                    return tx;
                }
            }
        }
        return -1;
    }

    private static int premierMurDeLaColonne(GameMap carte, int tx, int y, int hauteur) {
        // Searches from the room's middle row outwards, first south then north, staying within
        // rows y to y+hauteur-1.
        int milieu = y + hauteur / 2;
        for (int ecart = 0; ecart < hauteur; ecart++) {
            for (int sens = 1; sens >= -1; sens -= 2) {
                int ty = milieu + sens * ecart;
                if (ty < y || ty >= y + hauteur) {
                    continue;
                }
                if (murQuiMontreSaFace(carte, tx, ty)) {
                    return ty;
                }
            }
        }
        return -1;
    }

    /** Cellules propices : ni les colonnes des bords, ni celle de l'atelier. */
    static boolean cellulePropiceAuCatalogue(int indice) {
        // Because of the serpentine, ranks 1–3 are columns 1–3 in either direction, so edge
        // columns are excluded; eligible indices are 1, 2, 3, 6, 8, 11, 12 and 13.
        int rang = indice % SALLES_DU_CATALOGUE_PAR_POSTE;
        return rang >= 1 && rang <= 3 && indice != CELLULE_DE_L_ATELIER;
    }

    static java.util.Map<Integer, CatalogueDeSalles.Salle> choisirLesSallesDuCatalogue(
            GameMap carte, int largeurCellule, int hauteurCellule) {
        java.util.List<Integer> cellules = new java.util.ArrayList<>();
        for (int i = 0; i < 15; i++) {
            if (cellulePropiceAuCatalogue(i)) {
                cellules.add(i);
            }
        }
        java.util.List<CatalogueDeSalles.Salle> archetypes = new java.util.ArrayList<>();
        for (CatalogueDeSalles.Salle s : CatalogueDeSalles.charger()) {
            // Only layouts that fit a whole cell are kept.
            if (s.largeur() <= largeurCellule && s.hauteur() <= hauteurCellule) {
                archetypes.add(s);
            }
        }
        // Both lists are shuffled with carte.alea, so the chosen cells and layouts depend on the
        // map's generator state.
        java.util.Collections.shuffle(cellules, carte.alea);
        java.util.Collections.shuffle(archetypes, carte.alea);
        java.util.Map<Integer, CatalogueDeSalles.Salle> choix = new java.util.TreeMap<>();
        // At most five of the eight eligible cells receive a catalogue room.
        int nombre = Math.min(SALLES_DU_CATALOGUE_PAR_POSTE, cellules.size());
        for (int k = 0; k < nombre && archetypes.size() > 0; k++) {
            // If fewer than five layouts fit, they are reused in turn through k % size; with none,
            // the map stays empty and every room is random.
            choix.put(cellules.get(k), archetypes.get(k % archetypes.size()));
        }
        return choix;
    }

    static void creuserUneSalleDuCatalogue(GameMap carte, CatalogueDeSalles.Salle salle,
                                           int cx, int cy, int largeurCellule,
                                           int hauteurCellule) {
        // Centres the layout in its cell, e.g. width 11 in a 16-wide cell gives an offset of
        // (16-11)/2 = 2.
        int x = cx + (largeurCellule - salle.largeur()) / 2;
        int y = cy + (hauteurCellule - salle.hauteur()) / 2;
        creuserDuCatalogue(carte, salle, x, y);
    }

    /** Creuse la salle du catalogue à cette position et y place ce qu'elle donne. */
    static void creuserDuCatalogue(GameMap carte, CatalogueDeSalles.Salle salle, int x, int y) {
        // La salle se bâtit dans son thème.
        carte.poserZoneDeTheme(x, y, salle.largeur(), salle.hauteur(), salle.murs());
        for (int dy = 0; dy < salle.hauteur(); dy++) {
            for (int dx = 0; dx < salle.largeur(); dx++) {
                // '#' cells stay as the initial dungeon wall; every other layout character becomes
                // floor with the room's paving.
                if (salle.a(dx, dy) == '#' || !carte.dansLesLimites(x + dx, y + dy)) {
                    continue;
                }
                carte.tuiles[x + dx][y + dy] = TileType.SOL_DONJON;
                carte.poserDallage(x + dx, y + dy, salle.solX(), salle.solY());
            }
        }
        for (CatalogueDeSalles.Pose pose : salle.poses()) {
            for (int[] pos : pose.positions()) {
                int tx = x + pos[0];
                int ty = y + pos[1];
                // Poses with an unknown support are ignored.
                switch (pose.support()) {
                    case "sol":
                        for (int dy = 0; dy < pose.hauteur(); dy++) {
                            for (int dx = 0; dx < pose.largeur(); dx++) {
                                carte.poserDallage(tx + dx, ty + dy,
                                        pose.sx() + dx, pose.sy() + dy);
                            }
                        }
                        break;
                    case "mur":
                        for (int dy = 0; dy < pose.hauteur(); dy++) {
                            for (int dx = 0; dx < pose.largeur(); dx++) {
                                // Wall poses are applied after the floor pass, so they override
                                // dug floor.
                                carte.tuiles[tx + dx][ty + dy] = TileType.MUR_DONJON;
                            }
                        }
                        break;
                    case "bloquant":
                        for (int dy = 0; dy < pose.hauteur(); dy++) {
                            for (int dx = 0; dx < pose.largeur(); dx++) {
                                carte.bloquer(tx + dx, ty + dy);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Les cases des éléments animés sont bloquées.
        for (CatalogueDeSalles.Anime anime : salle.animes()) {
            for (int[] pos : anime.positions()) {
                carte.bloquer(x + pos[0], y + pos[1]);
            }
        }
        carte.implanter(salle, x, y);
        // The index is noted before the rectangle is added, so it equals the index the rectangle
        // takes on the next line.
        carte.noterSalleDuCatalogue(carte.salles.size(), salle);
        carte.salles.add(new int[]{x, y, salle.largeur(), salle.hauteur()});
    }

    /**
     * Une salle du catalogue d'un autre thème que le bloc : autour de ses entrées et de ses
     * sorties, le décor du bloc se fond vers celui de la salle.
     */
    static void fondreLesAbords(GameMap carte) {
        for (int i = 0; i < carte.salles.size(); i++) {
            CatalogueDeSalles.Salle salle = carte.salleDuCatalogue(i);
            // Rooms whose walls share the map's theme need no transition.
            if (salle == null || salle.murs() == carte.getTheme()) {
                continue; // jumelle du bloc : rien à fondre
            }
            int[] rect = carte.salles.get(i);
            for (int cote = 0; cote < 2; cote++) {
                java.util.List<int[]> ports = cote == 0 ? salle.entrees() : salle.sorties();
                // Entrances blend towards the west (-1) and exits towards the east (+1), matching
                // how attache picks accesses.
                int dehors = cote == 0 ? -1 : 1;
                int x0 = Integer.MAX_VALUE;
                int y0 = Integer.MAX_VALUE;
                int x1 = Integer.MIN_VALUE;
                int y1 = Integer.MIN_VALUE;
                // The bounding box of every port of this side, in map coordinates.
                for (int[] port : ports) {
                    x0 = Math.min(x0, rect[0] + port[0]);
                    y0 = Math.min(y0, rect[1] + port[1]);
                    x1 = Math.max(x1, rect[0] + port[0]);
                    y1 = Math.max(y1, rect[1] + port[1]);
                }
                // La profondeur, au plus PROFONDEUR_DU_FONDU, se réduit là où le terrain
                // quitte le thème du bloc.
                int profondeur = PROFONDEUR_DU_FONDU;
                // The depth is the smallest free run over all rows of the box, measured from its
                // west or east edge.
                for (int py = y0; py <= y1; py++) {
                    profondeur = Math.min(profondeur,
                            couloirLibre(carte, dehors < 0 ? x0 : x1, py, dehors));
                }
                GameMap.Fondu fondu = new GameMap.Fondu(salle.murs(), salle.solX(), salle.solY(),
                        x0, y0, x1, y1, profondeur);
                fondreAutour(carte, rect, fondu);
            }
        }
    }

    /** Combien de cases du thème du bloc s'étendent depuis l'accès, dans ce sens (entre 1 et PROFONDEUR_DU_FONDU). */
    private static int couloirLibre(GameMap carte, int depart, int y, int sens) {
        // Counts outward tiles of the map's theme: for example, if d=1 and d=2 match and d=3 does
        // not, the result is 2; a mismatch at d=1 still gives 1.
        for (int d = 1; d <= PROFONDEUR_DU_FONDU; d++) {
            int tx = depart + sens * d;
            if (!carte.dansLesLimites(tx, y) || carte.themeA(tx, y) != carte.getTheme()) {
                return Math.max(1, d - 1);
            }
        }
        return PROFONDEUR_DU_FONDU;
    }

    private static void fondreAutour(GameMap carte, int[] rect, GameMap.Fondu fondu) {
        int marge = fondu.profondeur();
        // The box grows by the depth in every direction, but tiles inside the room or already of
        // another theme are left alone.
        for (int ty = fondu.y0() - marge; ty <= fondu.y1() + marge; ty++) {
            for (int tx = fondu.x0() - marge; tx <= fondu.x1() + marge; tx++) {
                boolean dedans = tx >= rect[0] && tx < rect[0] + rect[2]
                        && ty >= rect[1] && ty < rect[1] + rect[3];
                if (!dedans && carte.dansLesLimites(tx, ty)
                        && carte.themeA(tx, ty) == carte.getTheme()) {
                    carte.poserFondu(tx, ty, fondu);
                }
            }
        }
    }

    /**
     * Case de départ d'un tunnel. Pour une salle ordinaire, c'est son centre ; pour une
     * salle du catalogue, c'est l'accès qui regarde vers {@code versIndice}.
     */
    static int[] attache(GameMap carte, int indice, int versIndice) {
        CatalogueDeSalles.Salle salle = carte.salleDuCatalogue(indice);
        int[] rect = carte.salles.get(indice);
        if (salle == null) {
            return GameMap.centre(rect);
        }
        // Compares the neighbour's centre with the room's horizontal middle to decide whether the
        // tunnel should leave by the west side.
        boolean versLOuest = GameMap.centre(carte.salles.get(versIndice))[0] < rect[0] + rect[2] / 2;
        // Only the first entrance or exit is used as the attachment point.
        int[] port = (versLOuest ? salle.entrees() : salle.sorties()).get(0);
        // Le tunnel part de la case juste devant l'accès.
        return new int[]{rect[0] + port[0] + (versLOuest ? -1 : 1), rect[1] + port[1]};
    }

    /** Un brasero et deux torches dans une salle du catalogue. */
    static void poserLesFeuxDUneSalleDuCatalogue(GameMap carte, CatalogueDeSalles.Salle salle,
                                                 int x, int y) {
        int cx = salle.largeur() / 2;
        int cy = salle.hauteur() / 2;
        // Le brasero occupe le centre s'il est libre, sinon la place marchable la plus proche.
        for (int rayon = 0; rayon < salle.hauteur(); rayon++) {
            for (int dy = -rayon; dy <= rayon; dy++) {
                for (int dx = -rayon; dx <= rayon; dx++) {
                    int lx = cx + dx;
                    int ly = cy + dy;
                    // The layout's outer ring is skipped, since it is treated as the room's
                    // border.
                    if (lx <= 0 || ly <= 0 || lx >= salle.largeur() - 1 || ly >= salle.hauteur() - 1) {
                        continue;
                    }
                    if (salle.a(lx, ly) != '.' || carte.estBloquee(x + lx, y + ly)) {
                        continue;
                    }
                    carte.ajouterFeu(x + lx, y + ly, true);
                    // Torches search the rectangle inside that ring, so the walls they look for
                    // are the layout's own borders.
                    poserDeuxTorches(carte, x + 1, y + 1, salle.largeur() - 2, salle.hauteur() - 2);
                    return;
                }
            }
        }
    }

    static void creuser(GameMap carte, int x, int y, int largeur, int hauteur) {
        for (int dx = 0; dx < largeur; dx++) {
            for (int dy = 0; dy < hauteur; dy++) {
                if (carte.dansLesLimites(x + dx, y + dy)) {
                    carte.tuiles[x + dx][y + dy] = TileType.SOL_DONJON;
                }
            }
        }
    }

    /**
     * Digs horizontally along a's row, then vertically along b's column, starting tile included.
     */
    static void relier(GameMap carte, int[] a, int[] b) {
        int x = a[0];
        int y = a[1];
        percer(carte, x, y);
        while (x != b[0]) {
            x += Integer.signum(b[0] - x);
            percer(carte, x, y);
        }
        while (y != b[1]) {
            y += Integer.signum(b[1] - y);
            percer(carte, x, y);
        }
    }

    static void percer(GameMap carte, int x, int y) {
        for (int dy = 0; dy <= 1; dy++) {
            // Tunnels are two tiles tall (y and y+1), and only dungeon wall is turned into floor,
            // so floor and other tile types along the way are left unchanged.
            if (carte.dansLesLimites(x, y + dy) && carte.tuiles[x][y + dy] == TileType.MUR_DONJON) {
                carte.tuiles[x][y + dy] = TileType.SOL_DONJON;
            }
        }
    }
}
