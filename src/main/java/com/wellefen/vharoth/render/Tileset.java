package com.wellefen.vharoth.render;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Accès aux tuiles de 16 px d'une planche (tileset), indexées colonne puis ligne
 * en partant du coin haut-gauche, séparées par une marge (1 px par défaut). Les
 * tuiles sont extraites puis, au besoin, agrandies au facteur demandé.
 *
 * <p>Deux chemins coexistent, chacun avec son cache : {@link
 * #tuile(int,int,int)} rend une {@code BufferedImage}, la planche étant lue au
 * premier usage ; {@link #tuile(Atelier,int,int,int)} rend une {@code Planche}
 * fabriquée par l'{@link Atelier}.
 */
public final class Tileset {

  /** Dimension nominale d'une tuile, en pixels. */
  public static final int TAILLE = 16;

  private BufferedImage planche;
  private final Map<Long, BufferedImage> cache = new HashMap<>();
  private final Map<Long, Planche> planches = new HashMap<>();
  private final int marge;
  private final String ressource;
  private final int colonnes;
  private final int lignes;

  /** Dimensions lues depuis le PNG {@code ressource}, avec la marge donnée. */
  public Tileset(String ressource, int marge) {
    this.marge = marge;
    this.ressource = ressource;
    int[] dims = Png.dimensions(ressource);
    // No margin follows the last tile, hence the added marge. Five 16 px tiles with 1 px margins
    // make 84 px, and (84 + 1) / 17 = 5. Leftover pixels that cannot hold a whole tile are
    // ignored.
    this.colonnes = (dims[0] + marge) / (marge + TAILLE);
    this.lignes = (dims[1] + marge) / (marge + TAILLE);
  }

  /** Dimensions lues depuis le PNG {@code ressource}, avec une marge de 1. */
  public Tileset(String ressource) {
    this(ressource, 1);
  }

  /** Décodage du PNG depuis le classpath. */
  static BufferedImage charger(String ressource) {
    try (InputStream flux = Tileset.class.getResourceAsStream(ressource)) {
      if (flux == null) {
        throw new IllegalStateException("planche absente du classpath : " + ressource);
      }
      return ImageIO.read(flux);
    } catch (IOException ex) {
      throw new IllegalStateException("planche illisible : " + ressource, ex);
    }
  }

  /** La planche entière, lue au premier usage. */
  BufferedImage planche() {
    // Decoded on the first call only. A missing or unreadable sheet throws IllegalStateException
    // here, not in the constructor.
    if (planche == null) planche = charger(ressource);
    return planche;
  }

  public int getColonnes() {
    return colonnes;
  }

  public int getLignes() {
    return lignes;
  }

  /** La tuile en colonne {@code colonne}, ligne {@code ligne}, à l'échelle {@code facteur} (≥ 1). */
  public BufferedImage tuile(int colonne, int ligne, int facteur) {
    if (colonne < 0 || colonne >= colonnes || ligne < 0 || ligne >= lignes) {
      throw new IndexOutOfBoundsException(
          ressource
              + " : tuile ("
              + colonne
              + ","
              + ligne
              + ") hors planche "
              + colonnes
              + "x"
              + lignes);
    }
    if (facteur < 1) throw new IllegalArgumentException("facteur d'agrandissement invalide : " + facteur);

    // Column sits above bit 40, line in bits 20 to 39, factor in bits 0 to 19. Keys stay distinct
    // while line and factor are non-negative and below 2^20, which the checks above ensure for the
    // indices.
    long cle = ((long) colonne << 40) | ((long) ligne << 20) | facteur;
    BufferedImage connue = cache.get(cle);
    // The cached image is shared: every call with the same key gets the same instance.
    if (connue != null) return connue;

    // getSubimage shares the sheet's pixels. agrandir always builds a new image, even at factor 1,
    // so the cached tile does not hang on the sheet raster.
    BufferedImage brute =
        planche().getSubimage(colonne * (marge + TAILLE), ligne * (marge + TAILLE), TAILLE, TAILLE);
    BufferedImage resultat = agrandir(brute, facteur);
    cache.put(cle, resultat);
    return resultat;
  }

  /**
   * La tuile en colonne {@code colonne}, ligne {@code ligne}, à l'échelle {@code
   * facteur}, découpée par {@link Atelier#decouper} puis agrandie par {@link
   * Atelier#agrandir} quand le facteur n'est pas 1.
   */
  public Planche tuile(Atelier atelier, int colonne, int ligne, int facteur) {
    // Same key layout as tuile(int,int,int), in a separate cache. Indices and factor are used as
    // given.
    long cle = ((long) colonne << 40) | ((long) ligne << 20) | facteur;
    Planche connue = planches.get(cle);
    if (connue != null) return connue;

    Planche entiere = atelier.charger(ressource);
    Planche decoupee =
        atelier.decouper(
            entiere, colonne * (marge + TAILLE), ligne * (marge + TAILLE), TAILLE, TAILLE);
    // At factor 1 the cut tile itself is cached, without a copy.
    Planche resultat = (facteur == 1) ? decoupee : atelier.agrandir(decoupee, facteur);
    planches.put(cle, resultat);
    return resultat;
  }

  /** Agrandissement exact par réplication de pixel ; les pixels transparents restent vides, et le facteur 1 rend une copie. */
  static BufferedImage agrandir(BufferedImage source, int facteur) {
    if (facteur == 1) {
      BufferedImage copie =
          new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = copie.createGraphics();
      g.drawImage(source, 0, 0, null);
      g.dispose();
      return copie;
    }
    int l = source.getWidth() * facteur;
    int h = source.getHeight() * facteur;
    // A new TYPE_INT_ARGB image starts fully transparent, so skipped pixels stay empty. A 16 px
    // tile at factor 3 gives 48 × 48.
    BufferedImage sortie = new BufferedImage(l, h, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < source.getHeight(); y++) {
      for (int x = 0; x < source.getWidth(); x++) {
        int argb = source.getRGB(x, y);
        // Only pixels with alpha 0 are skipped. Partly transparent pixels are copied with their
        // alpha.
        if ((argb >>> 24) == 0) continue;
        for (int dy = 0; dy < facteur; dy++) {
          for (int dx = 0; dx < facteur; dx++) {
            sortie.setRGB(x * facteur + dx, y * facteur + dy, argb);
          }
        }
      }
    }
    return sortie;
  }
}
