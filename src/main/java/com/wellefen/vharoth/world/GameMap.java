package com.wellefen.vharoth.world;

import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.narrative.IndiceEau;
import com.wellefen.vharoth.narrative.Interet;
import com.wellefen.vharoth.narrative.PointExaminable;
import com.wellefen.vharoth.narrative.Quotidien;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * La carte : 80 × 60 tuiles de 16 pixels, ce qui s'y tient (lieux, traces d'eau, portes,
 * feux, cases bloquées) et ce qu'on peut lui demander (où l'on marche, où l'on est au
 * village, où se tiennent les habitants). Les générateurs du paquet la remplissent.
 */
public final class GameMap {

    /** Largeur et hauteur de la carte, en tuiles. */
    static final int LARGEUR = 80;
    static final int HAUTEUR = 60;
    /** Côté d'une tuile, en pixels. */
    static final int TUILE = 16;

    /** Les quatre pas orthogonaux. */
    static final int[][] COTES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /**
     * Thème des murs et du sol d'un donjon : l'origine de sa zone dans MurDonjon.png, sa case
     * de sol dans SolDonjon.png ; son rang est sa ligne dans MurDonjonRentrants.png.
     */
    public enum Theme {
        PIERRE(0, 0, 0, 0),
        BRIQUE(5, 0, 1, 0),
        MOUSSE(10, 0, 2, 0),
        BRAISE(15, 0, 3, 0);

        public final int murX;
        public final int murY;
        public final int solX;
        public final int solY;

        Theme(int murX, int murY, int solX, int solY) {
            this.murX = murX;
            this.murY = murY;
            this.solX = solX;
            this.solY = solY;
        }
    }

    /** Un point qu'on examine, posé sur la carte. */
    public record PointPose(PointExaminable point, int tx, int ty) {}

    /** Une trace de la piste de l'eau. */
    public record TraceEau(IndiceEau indice, int tx, int ty) {}

    /** La porte d'une maison, qui mène à son intérieur. */
    public record Porte(int tx, int ty, Interieur interieur) {}

    /**
     * Le fondu d'un thème autour des accès ({@code x0..y1}, en tuiles) d'une salle du
     * catalogue : plein contre les accès, nul à {@code profondeur} tuiles d'eux.
     */
    public record Fondu(Theme theme, int solX, int solY, int x0, int y0, int x1, int y1,
                        int profondeur) {

        /** La part du fondu en un pixel du monde, entre 0 et 1. */
        public double part(int xMonde, int yMonde) {
            double dx = Math.max(0, Math.max(x0 * TUILE - xMonde, xMonde - (x1 + 1) * TUILE + 1));
            double dy = Math.max(0, Math.max(y0 * TUILE - yMonde, yMonde - (y1 + 1) * TUILE + 1));
            double portee = Math.max(1, profondeur) * TUILE;
            return Math.max(0, 1 - Math.hypot(dx, dy) / portee);
        }
    }

    // ——— L'état que remplissent les générateurs ———

    final TileType[][] tuiles = new TileType[LARGEUR][HAUTEUR];
    final boolean[] bloquees = new boolean[LARGEUR * HAUTEUR];
    final Random alea;
    final long graine;

    final List<int[]> salles = new ArrayList<>();
    final List<int[]> maisons = new ArrayList<>();
    final List<int[]> entrees = new ArrayList<>();
    final List<int[]> coupures = new ArrayList<>();
    final List<int[]> tuilesCoupees = new ArrayList<>();
    final List<int[]> tronconNord = new ArrayList<>();
    final List<int[]> tronconSud = new ArrayList<>();
    final List<Porte> portes = new ArrayList<>();

    int placeX = 13;
    int placeY = 48;
    int antreX = 68;
    int antreY = 9;
    int cascadeX = -1;
    int cascadeY = -1;
    int conduiteX = -1;
    int conduiteY = -1;
    int escalierX = -1;
    int escalierY = -1;

    int tuilesDuChemin;
    int pochesReliees;
    int pochesLaissees;
    int tuilesDeLaZone;

    /** Le rang de pierres sous une façade : x, y, longueur. */
    int[] rangDePierres;

    boolean exigerJoignable = true;
    boolean rayonDeSecours;

    private final boolean donjon;
    private final Interieur interieur;
    private Theme theme = Theme.PIERRE;
    private final int largeurUtile;
    private final int hauteurUtile;
    private int departX = 13;
    private int departY = 49;

    private final List<TraceEau> traces = new ArrayList<>();
    private final List<PointPose> curiosites = new ArrayList<>();
    /** Les feux : x, y, 1 pour un brasero, 0 pour une torche. */
    private final List<int[]> feux = new ArrayList<>();
    private final Theme[] themes = new Theme[LARGEUR * HAUTEUR];
    private final int[][] dallages = new int[LARGEUR * HAUTEUR][];
    private final List<List<Fondu>> fondus = new ArrayList<>(Collections.nCopies(LARGEUR * HAUTEUR, null));
    private final Map<Integer, CatalogueDeSalles.Salle> sallesDuCatalogue = new HashMap<>();
    /** Les éléments animés des salles du catalogue, en cases de la carte. */
    private final List<CatalogueDeSalles.Anime> animes = new ArrayList<>();

    private boolean[] zone;
    private int[] lavoir;
    private boolean routeDegagee;
    private int revision;

    private GameMap(long graine, boolean donjon, Interieur interieur, int largeur, int hauteur) {
        this.graine = graine;
        this.alea = new Random(graine);
        this.donjon = donjon;
        this.interieur = interieur;
        this.largeurUtile = largeur;
        this.hauteurUtile = hauteur;
        for (TileType[] colonne : tuiles)
            java.util.Arrays.fill(colonne, donjon ? TileType.MUR_DONJON : TileType.HERBE);
    }

    /** Le monde de surface, tiré de la graine. */
    public static GameMap surface(long graine) {
        GameMap carte = new GameMap(graine, false, null, LARGEUR, HAUTEUR);
        carte.departX = carte.placeX;
        carte.departY = carte.placeY + 1;
        GenerateurSurface.generer(carte);
        return carte;
    }

    /** Un puits : quinze salles en serpentin dans le thème donné ; on y entre par l'escalier. */
    public static GameMap donjon(long graine, Theme theme) {
        GameMap carte = new GameMap(graine, true, null, LARGEUR, HAUTEUR);
        carte.theme = theme;
        GenerateurDonjon.genererDonjon(carte);
        carte.departX = carte.escalierX;
        carte.departY = carte.escalierY;
        carte.oublierLaZoneDeMarche();
        return carte;
    }

    /** L'intérieur d'une maison, bâti d'après son plan ; on en sort par la porte. */
    public static GameMap interieur(Interieur lieu) {
        GameMap carte = new GameMap(0L, true, lieu, lieu.largeur(), lieu.hauteur());
        for (int y = 0; y < lieu.hauteur(); y++) {
            for (int x = 0; x < lieu.largeur(); x++) {
                char c = lieu.a(x, y);
                carte.tuiles[x][y] = c == '#' ? TileType.MUR_DONJON
                        : c == 'P' ? TileType.PORTE : TileType.SOL_DONJON;
                if (c == 'E') carte.bloquer(x, y);
                if (c == 'P') {
                    carte.escalierX = x;
                    carte.escalierY = y;
                }
            }
        }
        carte.departX = carte.escalierX;
        carte.departY = carte.escalierY;
        return carte;
    }

    // ——— Outils ———

    /** Des tuiles en pixels. */
    public static double pixels(double tuiles) {
        return tuiles * TUILE;
    }

    /** Un hachage stable et positif de la case. */
    public static int hash(int x, int y) {
        int h = x * 374761393 + y * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return (h ^ (h >>> 16)) & 0x7fffffff;
    }

    /** Sème l'herbe sucrée par taches sur l'herbe : une tache par cellule de six, une fois sur trois. */
    static void fleurirEnTaches(TileType[][] tuiles) {
        for (int cx = 0; cx < LARGEUR; cx += 6) {
            for (int cy = 0; cy < HAUTEUR; cy += 6) {
                int h = hash(cx / 6 + 1000, cy / 6 + 1000);
                if (h % 3 != 0) continue;
                int mx = cx + h % 6;
                int my = cy + (h / 6) % 6;
                double rayon = 1.2 + (h / 36) % 3 * 0.5;
                for (int x = mx - 3; x <= mx + 3; x++) {
                    for (int y = my - 3; y <= my + 3; y++) {
                        if (x < 0 || y < 0 || x >= LARGEUR || y >= HAUTEUR) continue;
                        if (tuiles[x][y] != TileType.HERBE) continue;
                        if (Math.hypot(x - mx, y - my) <= rayon && hash(x, y) % 4 != 0)
                            tuiles[x][y] = TileType.HERBE_SUCREE;
                    }
                }
            }
        }
    }

    /** Le centre d'un rectangle {x, y, largeur, hauteur}. */
    static int[] centre(int[] rect) {
        return new int[] {rect[0] + rect[2] / 2, rect[1] + rect[3] / 2};
    }

    /**
     * L'empreinte {x0, y0, x1, y1} d'un point ancré en (tx, ty) : sa case, ou le décor d'un lieu
     * du quotidien, centré sur l'ancre et posé sur la rangée de l'ancre.
     */
    static int[] empreinteDe(PointExaminable p, int tx, int ty) {
        if (p instanceof Quotidien q && q.aUnDecor()) {
            int x0 = tx - (q.largeur() - 1) / 2;
            return new int[] {x0, ty - q.hauteur() + 1, x0 + q.largeur() - 1, ty};
        }
        return new int[] {tx, ty, tx, ty};
    }

    /** La famille de sol : herbe, terre, place, ou la tuile elle-même. */
    static int famille(TileType t) {
        return switch (t) {
            case HERBE, HERBE_SUCREE -> -1;
            case CHEMIN, RIVAGE -> -2;
            case PLACE, FONTAINE -> -3;
            default -> t.ordinal();
        };
    }

    // ——— Les tuiles ———

    public boolean dansLesLimites(int x, int y) {
        return x >= 0 && y >= 0 && x < LARGEUR && y < HAUTEUR;
    }

    /** La tuile en (x, y) ; hors de la carte, celle du bord le plus proche. */
    public TileType tuileA(int x, int y) {
        return tuiles[Math.max(0, Math.min(LARGEUR - 1, x))][Math.max(0, Math.min(HAUTEUR - 1, y))];
    }

    /** Dans la carte, praticable, et rien n'y est posé qui bloque. */
    public boolean tuilePraticable(int x, int y) {
        return dansLesLimites(x, y) && tuiles[x][y].praticable && !bloquees[y * LARGEUR + x];
    }

    /** Le rectangle de pixels ne touche que des tuiles praticables. */
    public boolean zonePraticable(double x, double y, int largeur, int hauteur) {
        int x0 = (int) Math.floor(x / TUILE);
        int y0 = (int) Math.floor(y / TUILE);
        int x1 = (int) Math.floor((x + largeur - 1e-6) / TUILE);
        int y1 = (int) Math.floor((y + hauteur - 1e-6) / TUILE);
        for (int tx = x0; tx <= x1; tx++)
            for (int ty = y0; ty <= y1; ty++)
                if (!tuilePraticable(tx, ty)) return false;
        return true;
    }

    void bloquer(int x, int y) {
        if (!dansLesLimites(x, y)) return;
        bloquees[y * LARGEUR + x] = true;
        oublierLaZoneDeMarche();
    }

    public boolean estBloquee(int x, int y) {
        return dansLesLimites(x, y) && bloquees[y * LARGEUR + x];
    }

    /** Perce une tuile qui barre (forêt, eau, montagne) : elle devient chemin. */
    void ouvrir(int x, int y) {
        if (!dansLesLimites(x, y) || tuiles[x][y].praticable) return;
        tuiles[x][y] = TileType.CHEMIN;
        tuilesDuChemin++;
        oublierLaZoneDeMarche();
    }

    /** Les tuiles ont changé : la zone de marche se recalculera, les planches se repeindront. */
    void oublierLaZoneDeMarche() {
        zone = null;
        revision++;
    }

    /** Change à chaque modification des tuiles. */
    public int revisionVisuelle() {
        return revision;
    }

    // ——— La marche ———

    /** La case d'où part la marche : au pied de la fontaine, à l'escalier, à la porte. */
    public int[] departDeLaMarche() {
        return new int[] {departX, departY};
    }

    /** Les tuiles joignables à pied depuis le départ de la marche. */
    void zoneDeMarche() {
        if (zone != null) return;
        zone = new boolean[LARGEUR * HAUTEUR];
        tuilesDeLaZone = 0;
        if (!tuilePraticable(departX, departY)) return;
        ArrayDeque<int[]> file = new ArrayDeque<>();
        file.add(new int[] {departX, departY});
        zone[departY * LARGEUR + departX] = true;
        while (!file.isEmpty()) {
            int[] c = file.poll();
            tuilesDeLaZone++;
            for (int[] v : COTES) {
                int tx = c[0] + v[0];
                int ty = c[1] + v[1];
                if (tuilePraticable(tx, ty) && !zone[ty * LARGEUR + tx]) {
                    zone[ty * LARGEUR + tx] = true;
                    file.add(new int[] {tx, ty});
                }
            }
        }
    }

    public boolean joignableAPied(int x, int y) {
        zoneDeMarche();
        return dansLesLimites(x, y) && zone[y * LARGEUR + x];
    }

    /** Une case praticable tirée dans l'anneau de rayons [rMin, rMax] ; le centre à défaut. */
    int[] tuileAleatoirePraticable(Random r, int cx, int cy, int rMin, int rMax) {
        for (int essai = 0; essai < 200; essai++) {
            double angle = r.nextDouble() * Math.PI * 2;
            double rayon = rMin + r.nextDouble() * (rMax - rMin);
            int x = cx + (int) Math.round(Math.cos(angle) * rayon);
            int y = cy + (int) Math.round(Math.sin(angle) * rayon);
            if (tuilePraticable(x, y)) return new int[] {x, y};
        }
        for (int x = 0; x < LARGEUR; x++)
            for (int y = 0; y < HAUTEUR; y++) {
                double d = Math.hypot(x - cx, y - cy);
                if (d >= rMin && d <= rMax && tuilePraticable(x, y)) return new int[] {x, y};
            }
        return new int[] {cx, cy};
    }

    public double largeurVisiblePx() {
        return pixels(largeurUtile);
    }

    public double hauteurVisiblePx() {
        return pixels(hauteurUtile);
    }

    // ——— Le village et ses habitants ———

    /** Le village, trêve des créatures : un pixel du monde dans le rectangle autour de la place. */
    public boolean dansLeVillage(double px, double py) {
        if (donjon) return false;
        double tx = px / TUILE;
        double ty = py / TUILE;
        return tx >= placeX - 6 && tx < placeX + 8 && ty >= placeY - 9 && ty < placeY + 10;
    }

    /** Sous le toit d'une maison : sa largeur, sur les rangées de la façade au faîte. */
    boolean sousUnToit(int x, int y) {
        for (int[] m : maisons) {
            if (x >= m[0] && x < m[0] + Maison.LARGEUR
                    && y > m[1] + 1 - Maison.HAUTEUR && y <= m[1] + 1) return true;
        }
        return false;
    }

    /** La case où se tient un habitant, ou {@code null} hors de la surface ou sans son poste. */
    public int[] posteDe(Pnj pnj) {
        if (donjon) return null;
        int[] ancre = switch (pnj.poste) {
            case VILLAGE -> new int[] {placeX, placeY};
            case ANTRE -> new int[] {antreX, antreY};
            case ROUTE -> new int[] {40, 28};
            case PREMIER_ESCALIER -> entrees.isEmpty() ? null : entrees.get(0);
            case LAVOIR -> pointDuLavoirSiPose();
        };
        return ancre == null ? null : new int[] {ancre[0] + pnj.decalageX, ancre[1] + pnj.decalageY};
    }

    /** À une case au plus d'un habitant (du village seulement, si demandé). */
    boolean colleAUnHabitant(int x, int y, boolean duVillage) {
        for (Pnj pnj : Pnj.values()) {
            if (duVillage && pnj.poste != Pnj.Poste.VILLAGE) continue;
            int[] p = posteDe(pnj);
            if (p != null && Math.max(Math.abs(x - p[0]), Math.abs(y - p[1])) <= 1) return true;
        }
        return false;
    }

    /** À {@code rayon} cases au plus d'un habitant. */
    boolean presDUnHabitant(int x, int y, int rayon) {
        for (Pnj pnj : Pnj.values()) {
            int[] p = posteDe(pnj);
            if (p != null && Math.max(Math.abs(x - p[0]), Math.abs(y - p[1])) <= rayon) return true;
        }
        return false;
    }

    // ——— Le décor de la surface ———

    /** Une forêt qui porte un arbre ; les autres cases de forêt sont du sous-bois. */
    public boolean porteUnArbre(int x, int y) {
        return dansLesLimites(x, y) && tuiles[x][y] == TileType.FORET
                && ((x + y) & 1) == 0 && hash(x, y) % 5 != 0;
    }

    public boolean aUneCascade() {
        return !donjon && cascadeX >= 0;
    }

    public int getCascadeX() { return cascadeX; }
    public int getCascadeY() { return cascadeY; }
    public int getConduiteX() { return conduiteX; }
    public int getConduiteY() { return conduiteY; }

    /** Le lavoir : le lieu posé, sinon une case de rive joignable près de l'abreuvoir des Kappas. */
    int[] pointDuLavoir() {
        int[] pose = pointDuLavoirSiPose();
        return pose != null ? pose : new int[] {placeX + 4, placeY + 4};
    }

    private int[] pointDuLavoirSiPose() {
        PointPose pose = poseDe(Interet.LAVOIR);
        if (pose != null) return new int[] {pose.tx(), pose.ty()};
        if (lavoir != null) return lavoir;
        PointPose abreuvoir = poseDe(Interet.ABREUVOIR_KAPPAS);
        if (abreuvoir == null) return null;
        // Au plus près de l'abreuvoir, à deux cases au moins, du côté du village d'abord.
        int[] mieux = null;
        double meilleur = Double.POSITIVE_INFINITY;
        for (int dx = -5; dx <= 5; dx++) {
            for (int dy = -5; dy <= 5; dy++) {
                int x = abreuvoir.tx() + dx;
                int y = abreuvoir.ty() + dy;
                int d = Math.max(Math.abs(dx), Math.abs(dy));
                if (d < 2 || !tuilePraticable(x, y) || !joignableAPied(x, y)) continue;
                if (Connexite.estOccupee(this, x, y)) continue;
                double note = d * 10 + (tuiles[x][y] == TileType.RIVAGE ? 0 : 15)
                        + Math.hypot(x - placeX, y - placeY) / 10;
                if (note < meilleur) {
                    meilleur = note;
                    mieux = new int[] {x, y};
                }
            }
        }
        lavoir = mieux != null ? mieux : new int[] {abreuvoir.tx(), abreuvoir.ty()};
        return lavoir;
    }

    /** La case à la fraction donnée de la partie d'un tracé hors du village, ou {@code null}. */
    int[] pointHorsVillage(List<int[]> troncon, double fraction) {
        List<int[]> dehors = new ArrayList<>();
        for (int[] c : troncon)
            if (!dansLeVillage(c[0] * TUILE, c[1] * TUILE)) dehors.add(c);
        if (dehors.isEmpty()) return null;
        int i = (int) Math.round(Math.max(0, Math.min(1, fraction)) * (dehors.size() - 1));
        return dehors.get(i);
    }

    /** Le péage : au tournant, sur le premier tiers de la montée vers le col. */
    public int[] pointDuPeage() {
        int[] p = pointHorsVillage(tronconNord, 0.3);
        return p != null ? p : new int[] {40, 30};
    }

    public List<int[]> getEntrees() {
        return Collections.unmodifiableList(entrees);
    }

    public List<int[]> getCoupures() {
        return Collections.unmodifiableList(coupures);
    }

    public List<Porte> getPortes() {
        return Collections.unmodifiableList(portes);
    }

    public List<int[]> getMaisons() {
        return Collections.unmodifiableList(maisons);
    }

    /** Le rang de pierres sous une façade (x, y, longueur), ou {@code null}. */
    public int[] getRangDePierres() {
        return rangDePierres;
    }

    /** Les coupures de la route sont rendues au chemin. */
    public void degagerLaRoute() {
        // Les fleurs ont pu pousser sur l'herbe des coupures ; le décor posé depuis reste.
        for (int[] c : tuilesCoupees)
            if (famille(tuiles[c[0]][c[1]]) == famille(TileType.HERBE)) tuiles[c[0]][c[1]] = TileType.CHEMIN;
        routeDegagee = true;
        oublierLaZoneDeMarche();
    }

    public boolean estRouteDegagee() {
        return routeDegagee;
    }

    // ——— Les lieux et les traces ———

    void ajouterTraceEau(TraceEau trace) {
        traces.add(trace);
    }

    List<TraceEau> tracesEau() {
        return traces;
    }

    public List<TraceEau> getTracesEau() {
        return Collections.unmodifiableList(traces);
    }

    List<PointPose> curiosites() {
        return curiosites;
    }

    public List<PointPose> getPointsExaminables() {
        return Collections.unmodifiableList(curiosites);
    }

    void ajouterCuriosite(PointPose pose) {
        curiosites.add(pose);
    }

    void remplacerCuriosite(int indice, PointPose pose) {
        curiosites.set(indice, pose);
    }

    /** Pose un point ; le décor d'un lieu du quotidien bloque son empreinte. */
    void poser(PointExaminable p, int x, int y) {
        curiosites.add(new PointPose(p, x, y));
        if (PlacementLieux.barreLeSol(p)) {
            int[] e = empreinteDe(p, x, y);
            for (int tx = e[0]; tx <= e[2]; tx++)
                for (int ty = e[1]; ty <= e[3]; ty++) bloquer(tx, ty);
        }
    }

    /** Où ce point a été posé, ou {@code null}. */
    public PointPose poseDe(PointExaminable p) {
        for (PointPose pose : curiosites)
            if (pose.point() == p) return pose;
        return null;
    }

    // ——— Les donjons ———

    public boolean estUnDonjon() {
        return donjon;
    }

    public Interieur getInterieur() {
        return interieur;
    }

    public Theme getTheme() {
        return theme;
    }

    /** Les salles du puits {x, y, largeur, hauteur}, dans l'ordre du serpentin. */
    public List<int[]> getSalles() {
        return Collections.unmodifiableList(salles);
    }

    /** Un brasero, ou une torche au mur ; le brasero occupe sa case. */
    void ajouterFeu(int x, int y, boolean brasero) {
        feux.add(new int[] {x, y, brasero ? 1 : 0});
        if (brasero) bloquer(x, y);
    }

    /** Les feux : x, y, et 1 pour un brasero, 0 pour une torche. */
    public List<int[]> getFeux() {
        return Collections.unmodifiableList(feux);
    }

    CatalogueDeSalles.Salle salleDuCatalogue(int indice) {
        return sallesDuCatalogue.get(indice);
    }

    void noterSalleDuCatalogue(int indice, CatalogueDeSalles.Salle salle) {
        sallesDuCatalogue.put(indice, salle);
    }

    /**
     * Implante le décor d'une salle du catalogue posée en (x, y) : ses objets bloquants se
     * dessinent par leur case d'atlas, ses éléments animés sont retenus en cases de la carte.
     */
    void implanter(CatalogueDeSalles.Salle salle, int x, int y) {
        for (CatalogueDeSalles.Pose pose : salle.poses()) {
            if (!pose.support().equals("bloquant")) continue;
            for (int[] pos : pose.positions())
                for (int dy = 0; dy < pose.hauteur(); dy++)
                    for (int dx = 0; dx < pose.largeur(); dx++)
                        poserDallage(x + pos[0] + dx, y + pos[1] + dy, pose.sx() + dx, pose.sy() + dy);
        }
        for (CatalogueDeSalles.Anime anime : salle.animes()) {
            List<int[]> cases = new ArrayList<>();
            for (int[] pos : anime.positions()) cases.add(new int[] {x + pos[0], y + pos[1]});
            animes.add(new CatalogueDeSalles.Anime(anime.id(), cases));
        }
    }

    /** Les éléments animés des salles du catalogue, en cases de la carte. */
    public List<CatalogueDeSalles.Anime> getAnimes() {
        return Collections.unmodifiableList(animes);
    }

    /** Le thème d'une case : celui de sa salle du catalogue, sinon celui du bloc. */
    public Theme themeA(int x, int y) {
        if (!dansLesLimites(x, y)) return theme;
        Theme t = themes[y * LARGEUR + x];
        return t != null ? t : theme;
    }

    void poserZoneDeTheme(int x, int y, int largeur, int hauteur, Theme t) {
        for (int tx = x; tx < x + largeur; tx++)
            for (int ty = y; ty < y + hauteur; ty++)
                if (dansLesLimites(tx, ty)) themes[ty * LARGEUR + tx] = t;
    }

    void poserDallage(int x, int y, int sx, int sy) {
        if (dansLesLimites(x, y)) dallages[y * LARGEUR + x] = new int[] {sx, sy};
    }

    /** La case d'atlas du sol posé ici, ou {@code null} pour le sol du thème. */
    public int[] dallageA(int x, int y) {
        return dansLesLimites(x, y) ? dallages[y * LARGEUR + x] : null;
    }

    void poserFondu(int x, int y, Fondu f) {
        if (!dansLesLimites(x, y)) return;
        int i = y * LARGEUR + x;
        if (fondus.get(i) == null) fondus.set(i, new ArrayList<>());
        fondus.get(i).add(f);
    }

    /** Les fondus posés sur la case, dans leur ordre ; vide s'il n'y en a pas. */
    public List<Fondu> fondusA(int x, int y) {
        List<Fondu> l = dansLesLimites(x, y) ? fondus.get(y * LARGEUR + x) : null;
        return l == null ? List.of() : Collections.unmodifiableList(l);
    }
}
