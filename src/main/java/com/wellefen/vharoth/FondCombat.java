package com.wellefen.vharoth;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

/**
 * Le fond pixel art des écrans de combat — un panorama par terrain : ciel en
 * dégradé, silhouettes au-dessus de l'horizon, brume, puis sol en tuiles.
 * Chaque panorama est dessiné une fois puis gardé en cache.
 */
public final class FondCombat {
    private FondCombat() {}

    /**
     * With ECHELLE at 0.5, FACTEUR below is max(1, floor(1.5)) = 1, so PAS is exactly one Tileset
     * tile. Every tile in this file is drawn at that integer factor, which keeps pixels square.
     */
    private static final int COTE = 3;
    /** Multiple entier : pixel art net. */
    private static final int FACTEUR = Math.max(1,
        (int) Math.floor(Gabarit.ECHELLE * 3));
    /** Une case de panorama, à l'échelle du combat. */
    private static final int PAS = FACTEUR * Tileset.TAILLE;

    /** Tuiles (0-based) de la face de paroi et de la corniche. */
    private static final int PAROI_X = 5;
    private static final int PAROI_FACE = 6;
    private static final int PAROI_ASSISE = 7;
    private static final int PAROI_CORNICHE = 5;

    private static final int ROC_X = 15, ROC_Y = 15;
    private static final int ARBRE_X = 3, ARBRE_Y = 18;

    /**
     * haut is the sky colour at the top and bas the colour at the horizon. bas also tints the haze
     * laid over the whole sky.
     */
    public enum Decor {
        PRAIRIE(new Teinte(95, 168, 220), new Teinte(188, 224, 240)),
        FORET(new Teinte(31, 70, 52), new Teinte(103, 164, 127)),
        RIVAGE(new Teinte(111, 196, 236), new Teinte(246, 226, 172)),
        MONTAGNE(new Teinte(126, 140, 154), new Teinte(212, 218, 224)),
        VILLAGE(new Teinte(95, 168, 220), new Teinte(243, 212, 154)),
        ANTRE(new Teinte(18, 12, 14), new Teinte(66, 48, 47)),
        DONJON(new Teinte(14, 11, 12), new Teinte(44, 36, 39));

        final Teinte haut, bas;
        Decor(Teinte haut, Teinte bas) { this.haut = haut; this.bas = bas; }
    }

    /** Le panorama d'un type de case monde. */
    public static Decor decorPour(TileType terrain) {
        // Any terrain not listed falls back to PRAIRIE. A null terrain throws
        // NullPointerException, as any switch on an enum does.
        switch (terrain) {
            case EAU:
            case RIVAGE:
                return Decor.RIVAGE;
            case FORET:
                return Decor.FORET;
            case MONTAGNE:
                return Decor.MONTAGNE;
            case PLACE:
            case FONTAINE:
                return Decor.VILLAGE;
            case SOL_ANTRE:
            case MUR_ANTRE:
                return Decor.ANTRE;
            case SOL_DONJON:
            case MUR_DONJON:
            case ESCALIER:
                return Decor.DONJON;
            default:
                return Decor.PRAIRIE;
        }
    }

    /** Variante Java2D, sans thème de donjon. */
    public static void dessiner(Graphics2D g, TileType terrain,
                                int largeur, int hauteur, int horizon) {
        // A null theme makes the dungeon walls and floor fall back to PIERRE.
        dessiner(new ToileJava2D(g), terrain, null, largeur, hauteur, horizon);
    }

    /** Variante Java2D, avec le thème du donjon. */
    public static void dessiner(Graphics2D g, TileType terrain, GameMap.Theme theme,
                                int largeur, int hauteur, int horizon) {
        dessiner(new ToileJava2D(g), terrain, theme, largeur, hauteur, horizon);
    }

    /** Variante Toile, sans thème de donjon. */
    public static void dessiner(Toile g, TileType terrain,
                                int largeur, int hauteur, int horizon) {
        dessiner(g, terrain, null, largeur, hauteur, horizon);
    }

    /** Variante Toile, avec le thème du donjon. */
    public static void dessiner(Toile g, TileType terrain, GameMap.Theme theme,
                                int largeur, int hauteur, int horizon) {
        // The panorama is pasted whole at (0,0). It is rebuilt only when size, horizon or theme
        // differ from the cached values.
        g.image(tableau(g.atelier(), decorPour(terrain), theme,
            largeur, hauteur, horizon), 0, 0);
    }

    /* ---------------------------------------------------------------
     * Cache : un panorama par décor, vidé dès que les dimensions,
     * l'horizon ou le thème changent.
     * --------------------------------------------------------------- */

    private static final Map<Decor, Planche> CACHE
        = new EnumMap<>(Decor.class);
    /**
     * These describe every panorama currently in CACHE, since all decors in it were drawn with the
     * same values.
     */
    private static int cacheLargeur, cacheHauteur, cacheHorizon;
    /** Le sol et les murs du donjon dépendent du thème. */
    private static GameMap.Theme cacheTheme;

    private static Planche tableau(Atelier atelier, Decor decor, GameMap.Theme theme,
                                   int largeur, int hauteur, int horizon) {
        // Any change drops every decor, not just the requested one, because all were drawn for the
        // old size, horizon and theme.
        if (largeur != cacheLargeur || hauteur != cacheHauteur
            || horizon != cacheHorizon || theme != cacheTheme) {
            // Each surface is released before the map forgets it.
            CACHE.values().forEach(Planche::liberer);
            CACHE.clear();
            cacheLargeur = largeur;
            cacheHauteur = hauteur;
            cacheHorizon = horizon;
            cacheTheme = theme;
        }
        // Layer order matters. The haze goes over the silhouettes to push them back, and the
        // ground is painted after them so it hides what hangs below the horizon. The edge shadow
        // comes last, over the seam.
        return CACHE.computeIfAbsent(decor, d -> {
            Atelier.Surface surface = atelier.surface(largeur, hauteur, true);
            Toile g = surface.toile();
            ciel(g, d, largeur, horizon);
            silhouettes(g, d, theme, largeur, horizon);
            brume(g, d, largeur, horizon);
            sol(g, d, theme, largeur, hauteur, horizon);
            liseré(g, largeur, horizon);
            return surface.figer();
        });
    }

    private static void ciel(Toile g, Decor decor, int largeur, int horizon) {
        g.image(g.atelier().degradeVertical(largeur, horizon,
            decor.haut, 1.0, decor.bas, 1.0), 0, 0);
    }

    /**
     * Le relief lointain, dessiné au-dessus de l'horizon selon le décor.
     */
    private static void silhouettes(Toile g, Decor decor, GameMap.Theme theme,
                                    int largeur, int horizon) {
        // Le pied des bosquets, un peu sous l'horizon.
        int pied = horizon + PAS / 3;
        // A grove is three tiles tall, so a top at pied - 3*PAS leaves its base PAS/3 below the
        // horizon, where the ground covers it.
        switch (decor) {
            case VILLAGE: {
                // Une rangée de maisons.
                int grossissement = Math.max(1, (int) Math.floor(Gabarit.ECHELLE * 2));
                // With ECHELLE 0.5, grossissement is 1, so houses stand 80 px above the horizon.
                // The spacing is px(260) = 130 and the first house starts at -px(60) = -30.
                int hauteurMaison = grossissement * 80;
                int pas = Gabarit.px(260);
                // The bound adds px(160) to the width, so houses keep coming until past the right
                // edge.
                for (int i = 0; i * pas < Gabarit.px(160) + largeur; i++) {
                    Atlas.dessinerMaison(g, i * pas - Gabarit.px(60),
                        horizon - hauteurMaison, 4, 5, grossissement);
                }
                break;
            }
            case PRAIRIE: {
                // Des bosquets espacés jusqu'à l'horizon…
                for (int i = 0; i * 230 < PAS * 3 + largeur; i++) {
                    // grain(i) % 60 shifts each grove by 0 to 59 px, the same amount on every
                    // rebuild.
                    bosquet(g, 0, 0, i * 230 + 20 + grain(i) % 60,
                        pied - PAS * 3, ARBRE_X, ARBRE_Y);
                }
                // … et des buissons en premier plan.
                for (int i = 0; i * 104 < largeur; i++) {
                    // grain is never negative, so the index always lands inside Atlas.BUISSONS.
                    int[] b = Atlas.BUISSONS[grain(i * 3) % Atlas.BUISSONS.length];
                    g.image(Atlas.NATURE.tuile(g.atelier(), b[0], b[1], FACTEUR),
                        i * 104 + grain(i * 5) % 46, horizon - PAS + 6);
                }
                break;
            }
            case FORET: {
                // Deux rangées de bosquets serrés, la plus lointaine plus haute.
                for (int i = 0; i * 100 < PAS * 3 + largeur; i++) {
                    // The back row sits 24 to 39 px higher and is drawn first, so the front row
                    // overlaps it.
                    bosquet(g, ROC_X, 0, i * 100 - 60 + grain(i) % 30,
                        pied - PAS * 3 - 24 - grain(i * 7) % 16, ARBRE_X, ARBRE_Y);
                }
                for (int i = 0; i * 116 < PAS * 3 + largeur; i++) {
                    bosquet(g, 0, 0, i * 116 - 30 + grain(i * 3) % 24,
                        pied - PAS * 3, ARBRE_X, ARBRE_Y);
                }
                break;
            }
            case MONTAGNE: {
                // Des blocs d'une autre tuile, semés un peu plus bas.
                for (int i = 0; i * 150 < PAS * 3 + largeur; i++) {
                    // Rocks sit 20 to 45 px lower than groves would.
                    bosquet(g, 0, 0, i * 150 - 70 + grain(i) % 40,
                        pied - PAS * 3 + 20 + grain(i * 11) % 26, ROC_X, ROC_Y);
                }
                break;
            }
            case RIVAGE: {
                // Rang par rang, la mer s'assombrit vers le large
                // jusqu'à la petite plage qui borde le combat.
                int[] voile = {110, 70, 34, 0};
                for (int ligne = 0; ligne < 4; ligne++) {
                    // The four rows fill the band from horizon - 4*PAS up to the horizon.
                    int y = horizon - (4 - ligne) * PAS;
                    // Starting one tile left means odd rows, shifted half a tile right, leave no
                    // gap at the left edge.
                    for (int x = -PAS; x < largeur; x += PAS) {
                        g.image(Atlas.ONDE.tuile(g.atelier(), 1, 7, FACTEUR),
                            ((ligne % 2) * PAS) / 2 + x, y);
                    }
                    if (voile[ligne] > 0) {
                        g.couleur(new Teinte(16, 52, 104),
                            voile[ligne] / 255.0);
                        g.rectangle(0, y, largeur, PAS);
                    }
                }
                // La mousse du large, quelques traînées blanchies.
                g.couleur(new Teinte(255, 255, 255), 110 / 255.0);
                for (int i = 0; i * 74 < largeur; i++) {
                    // Foam streaks fall between two and three tiles above the horizon.
                    int y = horizon - PAS * 2 - grain(i * 13) % PAS;
                    g.rectangle(i * 74 + grain(i) % 40, y,
                        14 + grain(i * 5) % 22, 3);
                }
                // La petite plage au pied de la mer, et son écume.
                g.couleur(new Teinte(243, 239, 219));
                // The beach covers the bottom 10 px of the last wave row.
                g.rectangle(0, horizon - 10, largeur, 10);
                g.couleur(new Teinte(255, 255, 255), 160 / 255.0);
                for (int i = 0; i * 46 < largeur; i++) {
                    g.rectangle(i * 46 + grain(i * 3) % 20,
                        horizon - 16, 22 + grain(i * 7) % 18, 6);
                }
                break;
            }
            case DONJON: {
                // La salle vue de profil : des rangées de mur,
                // teintées selon le thème.
                GameMap.Theme t = theme == null ? GameMap.Theme.PIERRE : theme;
                for (int ligne = 0; ligne < 4; ligne++) {
                    for (int x = -PAS; x < largeur; x += PAS) {
                        Atlas.dessinerMurDonjon(g, t, x,
                            horizon - (4 - ligne) * PAS, FACTEUR);
                    }
                }
                break;
            }
            case ANTRE: {
                // Des rangées de paroi rocheuse jusqu'à l'horizon.
                int[] rangs = {PAROI_X, PAROI_FACE, PAROI_FACE, PAROI_ASSISE};
                // Rows stack upward, and the last one, PAROI_ASSISE, ends exactly on the horizon.
                for (int ligne = 0; ligne < rangs.length; ligne++) {
                    for (int x = -PAS; x < largeur; x += PAS) {
                        g.image(Atlas.RELIEF.tuile(g.atelier(),
                            PAROI_X, rangs[ligne], FACTEUR),
                            x, horizon - (rangs.length - ligne) * PAS);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Un bosquet : un bloc de 3×3 tuiles de nature, coin haut-gauche en
     * ({@code x0}, {@code y0}).
     */
    private static void bosquet(Toile g, int decalX, int decalY,
                                int x0, int y0, int tx, int ty) {
        // The block covers a 3*PAS square, drawn column by column.
        for (int dx = 0; dx < 3; dx++) {
            for (int dy = 0; dy < 3; dy++) {
                g.image(Atlas.NATURE.tuile(g.atelier(),
                        tx + dx, ty + dy, FACTEUR),
                    x0 + PAS * dx, y0 + PAS * dy);
            }
        }
    }

    /** Un voile uniforme de la teinte basse sur tout le ciel. */
    private static void brume(Toile g, Decor decor, int largeur, int horizon) {
        // Alpha 70/255, about 0.27, covers the silhouettes too.
        g.couleur(decor.bas, 70 / 255.0);
        g.rectangle(0, 0, largeur, horizon);
    }

    /**
     * Le sol, case par case, de l'horizon jusqu'en bas.
     */
    private static void sol(Toile g, Decor decor, GameMap.Theme theme, int largeur,
                            int hauteur, int horizon) {
        // The last row and column may run past hauteur and largeur.
        for (int y = horizon, ligne = 0; y < hauteur; y += PAS, ligne++) {
            for (int x = 0, colonne = 0; x < largeur; x += PAS, colonne++) {
                // The seed ligne * 31 + colonne gives each cell a fixed variant, so a rebuilt
                // panorama has the same ground.
                g.image(plancheDeSol(g.atelier(), decor, theme, grain(ligne * 31 + colonne)), x, y);
            }
        }
    }

    /**
     * Must pick the same tiles as tuileDeSol for each decor. A null theme means PIERRE.
     */
    private static Planche plancheDeSol(Atelier atelier, Decor decor, GameMap.Theme theme, int variante) {
        switch (decor) {
            case RIVAGE:
            case VILLAGE: {
                int[] p = Autotuileur.tuile(255, variante);
                return Atlas.SOL.tuile(atelier, p[0], p[1], FACTEUR);
            }
            case ANTRE:
                return Atlas.SOL.tuile(atelier, 12, 18, FACTEUR);
            case DONJON:
                return Atlas.SOL_DONJON.tuile(atelier,
                    (theme == null ? GameMap.Theme.PIERRE : theme).solX,
                    (theme == null ? GameMap.Theme.PIERRE : theme).solY, FACTEUR);
            default: {                                                  // variante de fond, 7 rangs plus bas
                int[] p = Autotuileur.fond(variante);
                return Atlas.SOL.tuile(atelier, p[0], p[1] + 7, FACTEUR);
            }
        }
    }

    /** La même tuile de sol, en image AWT. */
    private static BufferedImage tuileDeSol(Decor decor, GameMap.Theme theme, int variante) {
        switch (decor) {
            case RIVAGE:
            case VILLAGE: {
                int[] p = Autotuileur.tuile(255, variante);
                return Atlas.SOL.tuile(p[0], p[1], FACTEUR);
            }
            case ANTRE:
                return Atlas.SOL.tuile(12, 18, FACTEUR);
            case DONJON:
                return Atlas.tuileSolDonjon(theme == null ? GameMap.Theme.PIERRE : theme, FACTEUR);
            default: {
                int[] p = Autotuileur.fond(variante);
                return Atlas.SOL.tuile(p[0], p[1] + 7, FACTEUR);
            }
        }
    }

    /** Une ombre au ras de l'horizon, qui détache le sol du fond. */
    private static void liseré(Toile g, int largeur, int horizon) {
        // A 3 px band at 90/255, then a 4 px band at 40/255: the shadow fades over 7 px below the
        // horizon.
        g.couleur(new Teinte(0, 0, 0), 90 / 255.0);
        g.rectangle(0, horizon, largeur, 3);
        g.couleur(new Teinte(0, 0, 0), 40 / 255.0);
        g.rectangle(0, horizon + 3, largeur, 4);
    }

    /** Un grain déterministe pour disperser les motifs sans scintillement. */
    private static int grain(int i) {
        // int multiplication wraps silently in Java, which the mixing relies on. Negative inputs
        // work as well.
        int h = i * 0x9E3779B9;
        h = (h ^ (h >>> 15)) * 0x85EBCA6B;
        // Clearing the sign bit keeps the result in 0..Integer.MAX_VALUE, so grain(i) % n always
        // falls in 0..n-1.
        return (h ^ (h >>> 13)) & 0x7FFFFFFF;
    }
}
