package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.render.Atelier;
import com.wellefen.vharoth.render.Atlas;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;
import com.wellefen.vharoth.render.ToileJava2D;
import com.wellefen.vharoth.world.Autotuileur;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.Maison;
import com.wellefen.vharoth.world.TileType;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

/**
 * Le fond d'un combat, choisi selon le terrain de la case : un ciel en dégradé,
 * des silhouettes au-dessus de l'horizon, un voile de brume, puis le sol tuilé
 * sous l'horizon et un liseré d'ombre. Chaque tableau est composé une fois puis
 * gardé en cache.
 */
public final class FondCombat {

  private FondCombat() {}

  /** Facteur d'agrandissement des tuiles (entier, au moins 1) et pas d'une tuile agrandie. */
  private static final int FACTEUR = Math.max(1, (int) Math.floor(1.5));
  private static final int PAS = Pinceau.TUILE * FACTEUR;

  /** Positions des tuiles dans les planches : arbres et rocs de la planche nature, parois de la planche des reliefs. */
  private static final int ARBRE_X = 3, ARBRE_Y = 18;
  private static final int PAROI_X = 5, PAROI_CORNICHE = 5, PAROI_FACE = 6, PAROI_ASSISE = 7;
  private static final int ROC_X = 15, ROC_Y = 15;
  private static final int COTE = 3;

  /** Les sept milieux reconnus, chacun avec les deux tons de son ciel. */
  public enum Decor {
    PRAIRIE(new Teinte(0x5F, 0xA8, 0xDC), new Teinte(0xBC, 0xE0, 0xF0)),
    FORET(new Teinte(0x1F, 0x46, 0x34), new Teinte(0x67, 0xA4, 0x7F)),
    RIVAGE(new Teinte(0x6F, 0xC4, 0xEC), new Teinte(0xF6, 0xE2, 0xAC)),
    MONTAGNE(new Teinte(0x7E, 0x8C, 0x9A), new Teinte(0xD4, 0xDA, 0xE0)),
    VILLAGE(new Teinte(0x5F, 0xA8, 0xDC), new Teinte(0xF3, 0xD4, 0x9A)),
    ANTRE(new Teinte(0x12, 0x0C, 0x0E), new Teinte(0x42, 0x30, 0x2F)),
    DONJON(new Teinte(0x0E, 0x0B, 0x0C), new Teinte(0x2C, 0x24, 0x27));

    /// Le ciel au faîte et à l'horizon.
    final Teinte haut, bas;

    Decor(Teinte haut, Teinte bas) {
      this.haut = haut;
      this.bas = bas;
    }
  }

  /// L'empreinte du cache : les tableaux sont recomposés si elle change.
  private static int cacheLargeur, cacheHauteur, cacheHorizon;
  private static GameMap.Theme cacheTheme;
  private static final Map<Decor, Planche> CACHE = new EnumMap<>(Decor.class);

  /** Le milieu du combat, d'après le terrain de la case où la rencontre a lieu. */
  public static Decor decorPour(TileType terrain) {
    return switch (terrain) {
      case FORET -> Decor.FORET;
      case SOL_ANTRE, MUR_ANTRE -> Decor.ANTRE;
      case SOL_DONJON, MUR_DONJON, ESCALIER -> Decor.DONJON;
      case MONTAGNE -> Decor.MONTAGNE;
      case EAU, RIVAGE -> Decor.RIVAGE;
      case PLACE, FONTAINE -> Decor.VILLAGE;
      default -> Decor.PRAIRIE;
    };
  }

  /** Dessine le fond du terrain sur un {@link Graphics2D}, sans thème. */
  public static void dessiner(Graphics2D g, TileType terrain, int l, int h, int horizon) {
    dessiner(new ToileJava2D(g), terrain, null, l, h, horizon);
  }

  public static void dessiner(
      Graphics2D g, TileType terrain, GameMap.Theme theme, int l, int h, int horizon) {
    dessiner(new ToileJava2D(g), terrain, theme, l, h, horizon);
  }

  /** Dessine le fond du terrain sur une {@link Toile}, sans thème. */
  public static void dessiner(Toile g, TileType terrain, int l, int h, int horizon) {
    dessiner(g, terrain, null, l, h, horizon);
  }

  public static void dessiner(Toile g, TileType terrain, GameMap.Theme theme, int l, int h, int horizon) {
    g.image(tableau(g.atelier(), decorPour(terrain), theme, l, h, horizon), 0, 0);
  }

  /**
   * Le tableau d'un milieu : ciel, silhouettes, brume, sol et liseré, composé une
   * fois puis rejoué depuis le cache. Le cache est vidé quand le cadre, l'horizon
   * ou le thème change.
   */
  private static Planche tableau(
      Atelier atelier, Decor decor, GameMap.Theme theme, int l, int h, int horizon) {
    // Theme is compared by identity. A null theme counts as its own value.
    if (l != cacheLargeur || h != cacheHauteur || horizon != cacheHorizon || theme != cacheTheme) {
      // Planches are released before their references are dropped.
      CACHE.values().forEach(Planche::liberer);
      CACHE.clear();
      cacheLargeur = l;
      cacheHauteur = h;
      cacheHorizon = horizon;
      cacheTheme = theme;
    }
    // One tableau per Decor under the current footprint. The atelier is not part of the key, so a
    // tableau made by one atelier is returned to later callers that pass another.
    return CACHE.computeIfAbsent(
        decor,
        d -> {
          Atelier.Surface surface = atelier.surface(l, h, true);
          Toile g = surface.toile();
          // Order matters. brume veils the silhouettes drawn before it, sol is drawn over whatever
          // reaches below the horizon, and the liseré lies over the sol.
          ciel(g, d, l, horizon);
          silhouettes(g, d, theme, l, horizon);
          brume(g, d, l, horizon);
          sol(g, d, theme, l, h, horizon);
          liseré(g, l, horizon);
          return surface.figer();
        });
  }

  /// Le ciel : le dégradé du milieu, du faîte à l'horizon.
  private static void ciel(Toile g, Decor d, int l, int horizon) {
    g.image(g.atelier().degradeVertical(l, horizon, d.haut, 1.0, d.bas, 1.0), 0, 0);
  }

  /** Les silhouettes propres à chaque milieu, peintes au-dessus de l'horizon. */
  private static void silhouettes(
      Toile g, Decor d, GameMap.Theme theme, int l, int horizon) {
    // A bosquet is three tiles high. Placed at pied - 3 × PAS, it ends PAS / 3 below the horizon,
    // where sol is painted over it later.
    int pied = horizon + PAS / 3;
    switch (d) {
      case PRAIRIE -> {
        // Des bosquets espacés, puis une frise de buissons juste au-dessus de l'horizon.
        for (int i = 0; i * 230 < PAS * 3 + l; i++)
          bosquet(g, 0, 0, i * 230 + 20 + grain(i) % 60, pied - PAS * 3, ARBRE_X, ARBRE_Y);
        for (int i = 0; i * 104 < l; i++) {
          // Different multipliers of i give separate draws for the bush choice and its offset.
          int[] b = Atlas.BUISSONS[grain(i * 3) % Atlas.BUISSONS.length];
          g.image(Atlas.NATURE.tuile(g.atelier(), b[0], b[1], FACTEUR), i * 104 + grain(i * 5) % 46,
              horizon - PAS + 6);
        }
      }
      case FORET -> {
        // Deux rangées de bosquets serrés : la plus haute en retrait, l'autre au pied.
        for (int i = 0; i * 100 < PAS * 3 + l; i++)
          bosquet(g, 15, 0, i * 100 - 60 + grain(i) % 30,
              pied - PAS * 3 - 24 - grain(i * 7) % 16, ARBRE_X, ARBRE_Y);
        for (int i = 0; i * 116 < PAS * 3 + l; i++)
          bosquet(g, 0, 0, i * 116 - 30 + grain(i * 3) % 24, pied - PAS * 3, ARBRE_X, ARBRE_Y);
      }
      case RIVAGE -> {
        // Quatre rangées de vagues décalées d'une demi-tuile, voilées de bleu vers le haut.
        for (int ligne = 0; ligne < 4; ligne++) {
          // Rows fill the band from horizon - 4 × PAS up to the horizon, top row first.
          int y = horizon - (4 - ligne) * PAS;
          // Starting at -PAS keeps the left edge covered when odd rows shift right by PAS / 2.
          for (int x = -PAS; x < l; x += PAS)
            g.image(Atlas.ONDE.tuile(g.atelier(), 1, 7, FACTEUR), ligne % 2 * PAS / 2 + x, y);
          // Veil opacity per row, top to bottom. The row touching the horizon stays unveiled.
          int[] voile = {110, 70, 34, 0};
          if (voile[ligne] > 0) {
            g.couleur(new Teinte(16, 52, 104), voile[ligne] / 255.0);
            g.rectangle(0, y, l, PAS);
          }
        }
        // Des reflets blancs sur l'eau.
        g.couleur(new Teinte(255, 255, 255), 110 / 255.0);
        for (int i = 0; i * 74 < l; i++) {
          int y = horizon - PAS * 2 - grain(i * 13) % PAS;
          g.rectangle(i * 74 + grain(i) % 40, y, 14 + grain(i * 5) % 22, 3);
        }
        // La grève au bord de l'horizon, bordée d'écume.
        g.couleur(new Teinte(0xF3, 0xEF, 0xDB));
        // The strand covers the last 10 px above the horizon. The foam strips, from horizon - 16
        // and 6 high, end exactly where the strand begins.
        g.rectangle(0, horizon - 10, l, 10);
        g.couleur(new Teinte(255, 255, 255), 160 / 255.0);
        for (int i = 0; i * 46 < l; i++)
          g.rectangle(i * 46 + grain(i * 3) % 20, horizon - 16, 22 + grain(i * 7) % 18, 6);
      }
      case VILLAGE -> {
        // Une rangée de maisons posées sur l'horizon.
        int grossissement = Math.max(1, (int) Math.floor(1));
        int hauteurMaison = grossissement * 80;
        int pas = Gabarit.px(260);
        for (int i = 0; i * pas < Gabarit.px(160) + l; i++)
          Atlas.dessinerMaison(g, i * pas - Gabarit.px(60), horizon - hauteurMaison, Maison.LARGEUR, Maison.HAUTEUR, grossissement);
      }
      case ANTRE -> {
        // Quatre rangées de paroi : corniche, deux faces, assise.
        int[] rangs = {PAROI_CORNICHE, PAROI_FACE, PAROI_FACE, PAROI_ASSISE};
        for (int ligne = 0; ligne < rangs.length; ligne++)
          for (int x = -PAS; x < l; x += PAS)
            g.image(Atlas.RELIEF.tuile(g.atelier(), PAROI_X, rangs[ligne], FACTEUR), x,
                horizon - (rangs.length - ligne) * PAS);
      }
      case MONTAGNE -> {
        // Des amas de rocs sur l'horizon.
        for (int i = 0; i * 150 < PAS * 3 + l; i++)
          bosquet(g, 0, 0, i * 150 - 70 + grain(i) % 40,
              pied - PAS * 3 + 20 + grain(i * 11) % 26, ROC_X, ROC_Y);
      }
      case DONJON -> {
        // La paroi du thème sur quatre rangées, entre le ciel et le sol.
        GameMap.Theme t = theme == null ? GameMap.Theme.PIERRE : theme;
        for (int ligne = 0; ligne < 4; ligne++)
          for (int x = -PAS; x < l; x += PAS)
            Atlas.dessinerMurDonjon(g, t, x, horizon - (4 - ligne) * PAS, FACTEUR);
      }
    }
  }

  /**
   * Un bloc de 3×3 tuiles de la planche nature, à partir de la tuile ({@code tx},
   * {@code ty}) ; les deux premiers entiers ne servent pas.
   */
  private static void bosquet(
      Toile g, int inutiliseX, int inutiliseY, int x, int y, int tx, int ty) {
    for (int dx = 0; dx < 3; dx++)
      for (int dy = 0; dy < 3; dy++)
        g.image(Atlas.NATURE.tuile(g.atelier(), tx + dx, ty + dy, FACTEUR), PAS * dx + x, PAS * dy + y);
  }

  /// La brume : un voile de la teinte d'horizon sur tout le ciel.
  private static void brume(Toile g, Decor d, int l, int horizon) {
    g.couleur(d.bas, 70 / 255.0);
    g.rectangle(0, 0, l, horizon);
  }

  /** Le sol, tuilé de l'horizon au bas du cadre, une variante tirée par case. */
  private static void sol(Toile g, Decor decor, GameMap.Theme theme, int l, int h, int horizon) {
    // The variant depends only on the grid cell (v, u), so every recomposition matches. The last
    // row and column may reach past h and l.
    for (int y = horizon, v = 0; y < h; y += PAS, v++)
      for (int x = 0, u = 0; x < l; x += PAS, u++)
        g.image(
            plancheDeSol(
                g.atelier(), decor, theme, grain(v * 31 + u)),
            x,
            y);
  }

  /** La tuile de sol d'un milieu, pour une variante donnée. */
  private static Planche plancheDeSol(Atelier atelier, Decor d, GameMap.Theme theme, int variante) {
    return switch (d) {
      case RIVAGE, VILLAGE -> { int[] p = Autotuileur.tuile(255, variante);
        yield Atlas.SOL.tuile(atelier, p[0], p[1], FACTEUR); }
      case DONJON -> Atlas.SOL_DONJON.tuile(atelier, (theme==null?GameMap.Theme.PIERRE:theme).solX, (theme==null?GameMap.Theme.PIERRE:theme).solY, FACTEUR);
      case ANTRE -> Atlas.SOL.tuile(atelier, 12, 18, FACTEUR);
      default -> { int[] p = Autotuileur.fond(variante); yield Atlas.SOL.tuile(atelier, p[0], p[1] + 7, FACTEUR); }
    };
  }

  /** Équivalent en {@link BufferedImage} de {@link #plancheDeSol}. */
  @SuppressWarnings("unused")
  private static BufferedImage tuileDeSol(Decor d, GameMap.Theme theme, int variante) {
    return switch (d) {
      case RIVAGE, VILLAGE -> { int[] p = Autotuileur.tuile(255, variante);
        yield Atlas.SOL.tuile(p[0], p[1], FACTEUR); }
      case DONJON -> Atlas.tuileSolDonjon(theme==null?GameMap.Theme.PIERRE:theme, FACTEUR);
      case ANTRE -> Atlas.SOL.tuile(12, 18, FACTEUR);
      default -> { int[] p = Autotuileur.fond(variante); yield Atlas.SOL.tuile(p[0], p[1] + 7, FACTEUR); }
    };
  }

  /// Le liseré d'horizon : une bande sombre de 3 px, puis une ombre plus légère de 4 px.
  private static void liseré(Toile g, int l, int horizon) {
    // Two bands totalling 7 px below the horizon, painted over the sol.
    g.couleur(Pinceau.T_OMBRE, 90 / 255.0);
    g.rectangle(0, horizon, l, 3);
    g.couleur(Pinceau.T_OMBRE, 40 / 255.0);
    g.rectangle(0, horizon + 3, l, 4);
  }

  /// Mélange entier déterministe, toujours positif.
  private static int grain(int i) {
    // int multiplication wraps modulo 2^32. The mask clears the sign bit, so grain(i) % n always
    // lies between 0 and n - 1. grain(0) is 0.
    int h = i * 0x9E3779B9;
    h = (h ^ (h >>> 15)) * 0x85EBCA6B;
    h ^= h >>> 13;
    return h & 0x7FFFFFFF;
  }
}
