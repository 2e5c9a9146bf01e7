package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.characters.Coffre;
import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.persistence.Sauvegarde;
import com.wellefen.vharoth.world.Corps;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.Interieur;
import com.wellefen.vharoth.world.Peuplement;
import com.wellefen.vharoth.world.TileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Les lieux de la partie : la surface et ses bêtes, les puits tirés à la première descente avec
 * leur troupe et leurs trois caisses, l'intérieur où l'on est entré ; et celui où se tient le héros.
 */
public final class Lieux {

    /** Le héros est à la surface ; sinon dans un intérieur, ou dans le puits de cet indice. */
    static final int SURFACE = -1;
    static final int INTERIEUR = -2;

    /** Le thème de chaque puits, du premier au troisième. */
    private static final GameMap.Theme[] THEMES = {GameMap.Theme.MOUSSE, GameMap.Theme.PIERRE, GameMap.Theme.BRAISE};
    /** Les salles du serpentin où attendent les trois caisses d'un puits : la paye de l'équipe. */
    private static final int[] SALLES_DES_CAISSES = {3, 9, 12};

    private final long graine;
    private final GameMap monde;
    private final List<Enemy> ennemisDuMonde = new ArrayList<>();
    private final Peuplement peuplement;
    private final GameMap[] puits;
    private final List<List<Enemy>> troupes = new ArrayList<>();
    private final List<List<Coffre>> caisses = new ArrayList<>();
    /** Personne dans un intérieur. */
    private final List<Enemy> personne = new ArrayList<>();
    private Interieur interieur;
    private GameMap carteInterieure;
    private int lieu = SURFACE;

    /** Le monde de surface tiré de la graine et peuplé : ses bêtes, Vharoth à l'antre, le mannequin d'Orin. */
    Lieux(long graine) {
        this.graine = graine;
        monde = GameMap.surface(graine);
        peuplement = new Peuplement(monde, ennemisDuMonde);
        Random alea = new Random(graine * 31 + 7);
        peuplement.peuplerLaSurface(alea);
        int[] kaez = monde.posteDe(Pnj.VEILLEUR);
        int[] antre = peuplement.tuileLibreAutour(kaez[0] - Pnj.VEILLEUR.decalageX, kaez[1] - Pnj.VEILLEUR.decalageY);
        ennemisDuMonde.add(new Enemy(EnemyType.DRAGON, pixel(antre[0]), pixel(antre[1]), alea, false));
        int[] orin = monde.posteDe(Pnj.MAITRE);
        int[] piquet = peuplement.tuileLibreAutour(orin[0] + 2, orin[1]);
        Enemy mannequin = new Enemy(EnemyType.MANNEQUIN, pixel(piquet[0]), pixel(piquet[1]), alea, false);
        mannequin.setRoleQuete(Enemy.RoleQuete.MANNEQUIN_D_ORIN);
        mannequin.setEnGarde(true);
        ennemisDuMonde.add(mannequin);
        puits = new GameMap[monde.getEntrees().size()];
        for (int i = 0; i < puits.length; i++) {
            troupes.add(null);
            caisses.add(null);
        }
    }

    private static double pixel(int t) {
        return t * 16 + Corps.MARGE;
    }

    /** Le puits d'indice {@code i}, tiré, peuplé et garni à la première demande. */
    private GameMap puits(int i) {
        if (puits[i] == null) {
            long graineDuPuits = graine * 31 + 101 + i;
            puits[i] = GameMap.donjon(graineDuPuits, THEMES[i % THEMES.length]);
            troupes.set(i, Peuplement.peuplerLePuits(puits[i], i, new Random(graineDuPuits)));
            caisses.set(i, poserLesCaisses(puits[i], i));
        }
        return puits[i];
    }

    /** Trois caisses par puits, au fond de leur salle : de l'or, et une fiole dans la deuxième. */
    private static List<Coffre> poserLesCaisses(GameMap carte, int indice) {
        List<Coffre> liste = new ArrayList<>();
        for (int k = 0; k < SALLES_DES_CAISSES.length && SALLES_DES_CAISSES[k] < carte.getSalles().size(); k++) {
            int[] s = carte.getSalles().get(SALLES_DES_CAISSES[k]);
            trouver:
            for (int y = s[1]; y < s[1] + s[3]; y++) {
                for (int x = s[0] + s[2] - 1; x >= s[0]; x--) {
                    if (carte.tuileA(x, y) != TileType.SOL_DONJON || !carte.tuilePraticable(x, y)
                            || !carte.joignableAPied(x, y)) continue;
                    liste.add(new Coffre(x, y, 20 + 15 * indice, null, k == 1 ? Item.POTION : null));
                    break trouver;
                }
            }
        }
        return liste;
    }

    /* --- Où est le héros --- */

    /** La carte où se tient le héros. */
    GameMap carte() {
        return lieu == SURFACE ? monde : lieu == INTERIEUR ? carteInterieure : puits[lieu];
    }

    GameMap monde() {
        return monde;
    }

    Peuplement peuplement() {
        return peuplement;
    }

    /** Les créatures de la carte courante. */
    List<Enemy> ennemis() {
        return lieu == SURFACE ? ennemisDuMonde : lieu == INTERIEUR ? personne : troupes.get(lieu);
    }

    /** Les coffres de la carte courante : il n'y en a qu'au fond des puits. */
    List<Coffre> coffres() {
        return lieu >= 0 ? caisses.get(lieu) : Collections.emptyList();
    }

    /** Hors de la surface : dans un puits ou sous un toit. */
    public boolean dansUnDonjon() {
        return lieu != SURFACE;
    }

    /** Dans le puits d'indice donné. */
    public boolean dansLePuits(Integer indice) {
        return indice != null && indice >= 0 && lieu == indice;
    }

    public List<Enemy> ennemisDuMonde() {
        return ennemisDuMonde;
    }

    /** La troupe d'un puits, ou {@code null} si l'on n'y est jamais descendu. */
    public List<Enemy> troupeDuPuits(int indice) {
        return troupes.get(indice);
    }

    public void retirerDeLaSurface(Predicate<Enemy> lesquels) {
        ennemisDuMonde.removeIf(lesquels);
    }

    /** Le gardien du puits quitte son poste. */
    public void leverLeGardienDuPuits(int indice) {
        puits(indice);
        troupes.get(indice).removeIf(e -> e.getType().gardien);
    }

    /** Le plus de caisses ouvertes dans un même puits. */
    int caissesOuvertesDansUnMemePuits() {
        int plus = 0;
        for (List<Coffre> liste : caisses) {
            int ouvertes = 0;
            if (liste != null) for (Coffre c : liste) if (c.estOuvert()) ouvertes++;
            plus = Math.max(plus, ouvertes);
        }
        return plus;
    }

    /* --- Les passages --- */

    void entrerDansLePuits(int indice) {
        puits(indice);
        lieu = indice;
    }

    void entrerDans(Interieur piece) {
        interieur = piece;
        carteInterieure = GameMap.interieur(piece);
        lieu = INTERIEUR;
    }

    /** Revient à la surface ; rend la case par où l'on était entré : l'escalier du puits, la porte. */
    int[] revenirALaSurface() {
        int[] sortie = monde.departDeLaMarche();
        if (lieu >= 0) sortie = monde.getEntrees().get(lieu);
        for (GameMap.Porte p : monde.getPortes()) {
            if (lieu == INTERIEUR && p.interieur() == interieur) sortie = new int[] {p.tx(), p.ty()};
        }
        lieu = SURFACE;
        return sortie;
    }

    /* --- La sauvegarde : le lieu, les créatures telles qu'elles sont, les caisses ouvertes --- */

    void ecrire(Sauvegarde s) {
        s.ecrire("lieu", lieu);
        s.ecrire("interieur", interieur);
        s.ecrire("creatures.monde", ecrireLesCreatures(ennemisDuMonde));
        for (int i = 0; i < puits.length; i++) {
            if (puits[i] == null) continue;
            s.ecrire("creatures.puits." + i, ecrireLesCreatures(troupes.get(i)));
            List<Integer> ouvertes = new ArrayList<>();
            for (int k = 0; k < caisses.get(i).size(); k++) if (caisses.get(i).get(k).estOuvert()) ouvertes.add(k);
            s.ecrire("caisses.puits." + i, Sauvegarde.indices(ouvertes));
        }
    }

    void appliquer(Sauvegarde s) {
        lireLesCreatures(s.texte("creatures.monde", ""), ennemisDuMonde);
        for (int i = 0; i < puits.length; i++) {
            String troupe = s.texte("creatures.puits." + i, null);
            if (troupe == null) continue;
            puits(i);
            lireLesCreatures(troupe, troupes.get(i));
            for (String k : s.texte("caisses.puits." + i, "").split(",")) {
                if (!k.isBlank()) caisses.get(i).get(Integer.parseInt(k.trim())).marquerOuvert();
            }
        }
        int ou = s.entier("lieu", SURFACE);
        Interieur piece = s.constante("interieur", Interieur.class);
        if (ou == INTERIEUR && piece != null) entrerDans(piece);
        else if (ou >= 0 && ou < puits.length) entrerDansLePuits(ou);
    }

    /** Une créature par bloc : espèce, position, PV, rôle, garde, rang, part d'or, ancre, paix. */
    private static String ecrireLesCreatures(List<Enemy> liste) {
        StringBuilder sb = new StringBuilder();
        for (Enemy e : liste) {
            if (!e.isAlive()) continue;
            sb.append(sb.length() == 0 ? "" : "|").append(String.join(";", e.getType().name(),
                    Double.toString(e.getXReel()), Double.toString(e.getYReel()), Integer.toString(e.getHealth()),
                    e.getRoleQuete().name(), Boolean.toString(e.estEnGarde()), Boolean.toString(e.estRedoutable()),
                    Double.toString(e.getPartDOr()), Boolean.toString(e.estAncree()), Double.toString(e.getAncreX()),
                    Double.toString(e.getAncreY()), Boolean.toString(e.estPaisible())));
        }
        return sb.toString();
    }

    private static void lireLesCreatures(String texte, List<Enemy> liste) {
        liste.clear();
        for (String bloc : texte.split("\\|")) {
            if (bloc.isBlank()) continue;
            String[] c = bloc.split(";");
            Enemy e = new Enemy(EnemyType.valueOf(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[2]),
                    new Random(0), Boolean.parseBoolean(c[6]));
            e.setHealth(Integer.parseInt(c[3]));
            e.setRoleQuete(Enemy.RoleQuete.valueOf(c[4]));
            e.setEnGarde(Boolean.parseBoolean(c[5]));
            e.setPartDOr(Double.parseDouble(c[7]));
            e.setPaisible(Boolean.parseBoolean(c[11]));
            if (Boolean.parseBoolean(c[8])) e.ancrer(Double.parseDouble(c[9]), Double.parseDouble(c[10]));
            else e.fixerAncre(Double.parseDouble(c[9]), Double.parseDouble(c[10]));
            liste.add(e);
        }
    }
}
