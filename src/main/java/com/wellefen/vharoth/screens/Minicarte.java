package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.render.Atelier;
import com.wellefen.vharoth.render.AtelierJava2D;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;
import com.wellefen.vharoth.render.ToileJava2D;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.TileType;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Minicarte peinte une fois par carte et par échelle, puis resservie tant que la
 * révision visuelle de la carte ne change pas.
 */
final class Minicarte {

    private Minicarte() { }

    /**
     * Drops every cached planche and image of the map when its visual revision differs from the
     * one last recorded. A map seen for the first time has none recorded, so it passes here too,
     * with nothing to release.
     */
    private static void purgerSiPerime(GameMap carte) {
        Integer vue = REVISIONS.get(carte);
        if (vue != null && vue == carte.revisionVisuelle()) return;   // inchangée : on ressert
        // Planches are released explicitly before being dropped; images are only forgotten.
        Map<Cle, Planche> planches = PLANCHES.remove(carte);
        if (planches != null) for (Planche p : planches.values()) p.liberer();
        IMAGES.remove(carte);          // les images déjà tirées, périmées aussi
        REVISIONS.put(carte, carte.revisionVisuelle());
    }

    static Planche planche(Atelier atelier, GameMap carte, int echelle) {
        purgerSiPerime(carte);
        Map<Cle, Planche> parEchelle =
                PLANCHES.computeIfAbsent(carte, k -> new HashMap<>());
        // Record equality makes the same scale drawn by another atelier a separate entry.
        Cle cle = new Cle(echelle, atelier);
        Planche connue = parEchelle.get(cle);
        if (connue != null) return connue;

        // The map is 80 by 60 cases, so at scale 3 the surface is 240 by 180 pixels.
        Atelier.Surface surface = atelier.surface(80 * echelle, 60 * echelle, true);
        peindre(surface.toile(), carte, echelle);
        Planche p = surface.figer();
        parEchelle.put(cle, p);
        return p;
    }

    // Une case de la carte, un carré de côté echelle sur la minicarte.
    private static void peindre(Toile toile, GameMap carte, int echelle) {
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 60; y++) {
                toile.couleur(couleurSurLePlan(carte.tuileA(x, y)));
                toile.rectangle(x * echelle, y * echelle, echelle, echelle);
            }
    }

    /**
     * La teinte sur le plan d'une case : le sol et le mur d'antre prennent la teinte de
     * la montagne, les autres types leur propre teinte de base.
     */
    private static Teinte couleurSurLePlan(TileType t) {
        if (t == TileType.SOL_ANTRE || t == TileType.MUR_ANTRE) t = TileType.MONTAGNE;
        return t.couleurBase;
    }

    /** Une planche ne sert que l'atelier qui l'a tirée : la clé tient l'échelle et l'atelier. */
    record Cle(int echelle, Object atelier) { }

    /**
     * Weak keys: a map no longer referenced elsewhere leaves the cache along with its entries.
     */
    private static final Map<GameMap, Map<Cle, Planche>> PLANCHES = new WeakHashMap<>();

    /** Révision de la carte au dernier peignage : si elle a changé, les planches et les
     *  images sont périmées et repeintes au besoin. */
    private static final Map<GameMap, Integer> REVISIONS = new WeakHashMap<>();

    /** Une image par carte et par échelle, mémoisée comme les planches. */
    private static final Map<GameMap, Map<Integer, BufferedImage>> IMAGES =
            new WeakHashMap<>();

    static BufferedImage image(GameMap carte, int echelle) {
        purgerSiPerime(carte);     // carte changée : l'image aussi est repeinte
        Map<Integer, BufferedImage> parEchelle =
                IMAGES.computeIfAbsent(carte, k -> new HashMap<>());
        BufferedImage connue = parEchelle.get(echelle);
        if (connue != null) return connue;

        // Always painted through the Java2D atelier, whatever atelier the planche callers use, so
        // the cast below holds.
        Atelier.Surface surface = AtelierJava2D.INSTANCE.surface(80 * echelle, 60 * echelle, true);
        peindre(surface.toile(), carte, echelle);
        BufferedImage img = ((ToileJava2D.Image) surface.figer()).source();
        parEchelle.put(echelle, img);
        return img;
    }
}
