package com.wellefen.vharoth.world;

import com.wellefen.vharoth.render.AssetCatalogue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Le catalogue des salles du puits, lu dans {@value #RESSOURCE} : des salles dessinées à la
 * main, chacune dans son thème, avec son décor et ses accès (entrées à l'ouest, sorties à l'est).
 *
 * <p>Le fichier, ligne à ligne ({@code #} en tête : commentaire) :
 * <pre>
 * salle &lt;nom&gt;
 * murs &lt;Theme&gt;
 * sol &lt;sx&gt; &lt;sy&gt;
 * plan
 * &lt;lignes de la grille : '#' mur, '.' sol&gt;
 * fin
 * pose &lt;sol|mur|bloquant&gt; &lt;sx&gt; &lt;sy&gt; &lt;largeur&gt; &lt;hauteur&gt; &lt;x,y&gt;...
 * anime &lt;AssetCatalogue.Id&gt; &lt;x,y&gt;...
 * entree &lt;x,y&gt;...
 * sortie &lt;x,y&gt;...
 * </pre>
 */
public final class CatalogueDeSalles {

    static final String RESSOURCE = "/donjon/salles.txt";

    /** Une salle : sa grille, son thème, sa case de sol, son décor et ses accès. */
    public record Salle(String nom, List<String> plan, GameMap.Theme murs, int solX, int solY,
                        List<Pose> poses, List<Anime> animes,
                        List<int[]> entrees, List<int[]> sorties) {

        public int largeur() {
            return plan.get(0).length();
        }

        public int hauteur() {
            return plan.size();
        }

        /** Le signe de la grille en (dx, dy) ; hors de la grille, du mur. */
        public char a(int dx, int dy) {
            if (dx < 0 || dy < 0 || dx >= largeur() || dy >= hauteur()) return '#';
            return plan.get(dy).charAt(dx);
        }
    }

    /**
     * Un décor de {@code largeur × hauteur} cases, posé à chaque position : au sol (un dallage
     * d'atlas), en mur, ou bloquant (il occupe ses cases) ; (sx, sy) est sa case d'atlas en haut
     * à gauche.
     */
    public record Pose(String support, int sx, int sy, int largeur, int hauteur,
                       List<int[]> positions) {}

    /** Un élément animé ; ses cases sont bloquées. */
    public record Anime(AssetCatalogue.Id id, List<int[]> positions) {}

    private static List<Salle> salles;

    private CatalogueDeSalles() {}

    /** Les salles du catalogue, lues une fois. */
    public static synchronized List<Salle> charger() {
        if (salles != null) return salles;
        try (InputStream flux = CatalogueDeSalles.class.getResourceAsStream(RESSOURCE)) {
            if (flux == null) throw new IllegalStateException("catalogue des salles absent : " + RESSOURCE);
            List<String> lignes = new ArrayList<>();
            BufferedReader lecteur = new BufferedReader(new InputStreamReader(flux, StandardCharsets.UTF_8));
            for (String l = lecteur.readLine(); l != null; l = lecteur.readLine()) lignes.add(l);
            salles = List.copyOf(lire(lignes));
            return salles;
        } catch (IOException e) {
            throw new IllegalStateException("catalogue des salles illisible : " + RESSOURCE, e);
        }
    }

    /** Lit les salles de ces lignes ; une erreur nomme sa ligne. */
    static List<Salle> lire(List<String> lignes) {
        List<Salle> lues = new ArrayList<>();
        String nom = null;
        GameMap.Theme murs = GameMap.Theme.PIERRE;
        int[] sol = {0, 0};
        List<String> plan = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        List<Anime> animes = new ArrayList<>();
        List<int[]> entrees = new ArrayList<>();
        List<int[]> sorties = new ArrayList<>();
        boolean dansLePlan = false;
        for (int n = 0; n <= lignes.size(); n++) {
            String ligne = n < lignes.size() ? lignes.get(n).strip() : "salle";
            if (dansLePlan) {
                if (ligne.equals("fin")) dansLePlan = false;
                else plan.add(ligne);
                continue;
            }
            if (ligne.isEmpty() || ligne.startsWith("#")) continue;
            String[] mots = ligne.split("\\s+");
            try {
                switch (mots[0]) {
                    case "salle" -> {
                        if (nom != null) {
                            lues.add(new Salle(nom, List.copyOf(plan), murs, sol[0], sol[1],
                                    List.copyOf(poses), List.copyOf(animes),
                                    List.copyOf(entrees), List.copyOf(sorties)));
                        }
                        if (n == lignes.size()) break;
                        nom = mots.length > 1 ? mots[1] : "?";
                        murs = GameMap.Theme.PIERRE;
                        sol = new int[] {0, 0};
                        plan.clear();
                        poses.clear();
                        animes.clear();
                        entrees.clear();
                        sorties.clear();
                    }
                    case "murs" -> murs = GameMap.Theme.valueOf(mots[1]);
                    case "sol" -> sol = new int[] {Integer.parseInt(mots[1]), Integer.parseInt(mots[2])};
                    case "plan" -> dansLePlan = true;
                    case "pose" -> {
                        if (!List.of("sol", "mur", "bloquant").contains(mots[1]))
                            throw new IllegalArgumentException("support inconnu « " + mots[1] + " »");
                        poses.add(new Pose(mots[1], Integer.parseInt(mots[2]), Integer.parseInt(mots[3]),
                                Integer.parseInt(mots[4]), Integer.parseInt(mots[5]), positions(mots, 6)));
                    }
                    case "anime" -> animes.add(new Anime(AssetCatalogue.Id.valueOf(mots[1]), positions(mots, 2)));
                    case "entree" -> entrees.addAll(positions(mots, 1));
                    case "sortie" -> sorties.addAll(positions(mots, 1));
                    default -> throw new IllegalArgumentException("mot inconnu « " + mots[0] + " »");
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(RESSOURCE + ", ligne " + (n + 1) + " : " + e.getMessage(), e);
            }
        }
        return lues;
    }

    private static List<int[]> positions(String[] mots, int depuis) {
        List<int[]> l = new ArrayList<>();
        for (int i = depuis; i < mots.length; i++) {
            String[] xy = mots[i].split(",");
            l.add(new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
        }
        return l;
    }
}
