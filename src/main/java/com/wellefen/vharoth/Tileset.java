/*
 * Cuts 16-pixel tiles out of a sprite sheet found on the classpath and enlarges each one by an
 * integer factor using nearest-neighbour copying. The constructor works out the grid size from the
 * sheet's dimensions, and the sheet image itself is read only when the first tile is requested.
 * Tiles can be delivered in two ways: as a BufferedImage, or as a Planche built through an
 * Atelier. Each way keeps its own cache, keyed by column, row and factor, so repeated requests
 * return the same stored object.
 */
package com.wellefen.vharoth;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Lecture d'une planche de tuiles de 16 px en {@link BufferedImage}, avec
 * agrandissement au plus proche voisin par facteur entier. Les tuiles decoupees
 * sont mises en cache.
 */
public final class Tileset {

    public static final int TAILLE = 16;

    private final String ressource;
    private final int marge;
    private final int colonnes;
    private final int lignes;

    private BufferedImage planche;
    private final Map<Long, BufferedImage> cache = new HashMap<>();

    /** Variante de {@code cache} pour les tuiles livrees comme {@link Planche}. */
    private final Map<Long, Planche> planches = new HashMap<>();

    /** Ecart (px) entre tuiles dans la planche. */
    public Tileset(String ressource, int marge) {
        this.ressource = ressource;
        this.marge = marge;
        int[] dim = Png.dimensions(ressource);
        // Every tile except the last takes TAILLE plus marge pixels, so adding one marge before
        // dividing counts the last tile too. For example, a sheet 84 px wide with marge 1 gives
        // (84+1)/17 = 5 columns.
        this.colonnes = (dim[0] + marge) / (TAILLE + marge);
        this.lignes = (dim[1] + marge) / (TAILLE + marge);
    }

    public Tileset(String ressource) {
        this(ressource, 1);
    }

    static BufferedImage charger(String ressource) {
        try (InputStream flux = Tileset.class.getResourceAsStream(ressource)) {
            if (flux == null) {
                throw new IllegalStateException("planche absente du classpath : " + ressource);
            }
            return ImageIO.read(flux);
        } catch (IOException e) {
            throw new IllegalStateException("planche illisible : " + ressource, e);
        }
    }

    /**
     * The sheet is loaded lazily and kept for later calls, so it is read from the classpath at
     * most once per instance.
     */
    BufferedImage planche() {
        if (planche == null) {
            planche = charger(ressource);
        }
        return planche;
    }

    public int getColonnes() {
        return colonnes;
    }

    public int getLignes() {
        return lignes;
    }

    /**
     * Tuile (col, lig), agrandie du facteur donne.
     */
    public BufferedImage tuile(int col, int lig, int facteur) {
        if (col < 0 || col >= colonnes || lig < 0 || lig >= lignes) {
            throw new IndexOutOfBoundsException(
                    ressource + " : tuile (" + col + "," + lig + ") hors planche " + colonnes + "x" + lignes);
        }
        if (facteur < 1) {
            throw new IllegalArgumentException("facteur d'agrandissement invalide : " + facteur);
        }
        // Column, row and factor are packed into separate 20-bit fields. Keys stay distinct while
        // row and factor are below 2^20. For example, (2, 3, 4) gives 2<<40 | 3<<20 | 4.
        long cle = ((long) col << 40) | ((long) lig << 20) | facteur;
        BufferedImage connue = cache.get(cle);
        if (connue != null) {
            return connue;
        }
        // The tile's origin skips one full tile plus its gap for each step. Column 2 with marge 1
        // starts at x = 34.
        BufferedImage base = planche().getSubimage((TAILLE + marge) * col,
                (TAILLE + marge) * lig, TAILLE, TAILLE);
        BufferedImage resultat = agrandir(base, facteur);
        cache.put(cle, resultat);
        return resultat;
    }

    /**
     * Tuile (col, lig) de la planche, agrandie du facteur donné : la même tuile
     * que {@link #tuile(int, int, int)}, mais livrée comme {@link Planche} par
     * l'atelier.
     */
    Planche tuile(Atelier atelier, int col, int lig, int facteur) {
        // This uses the same packing as the BufferedImage method, but stores results in the
        // separate planches map.
        long cle = ((long) col << 40) | ((long) lig << 20) | facteur;
        Planche connue = planches.get(cle);
        if (connue != null) {
            return connue;
        }
        Planche base = atelier.charger(ressource);
        Planche decoupee = atelier.decouper(base, col * (marge + TAILLE), lig * (marge + TAILLE), TAILLE, TAILLE);
        // With factor 1, the cut-out Planche is cached as it is, without an enlargement step.
        Planche resultat = facteur == 1 ? decoupee : atelier.agrandir(decoupee, facteur);
        planches.put(cle, resultat);
        return resultat;
    }

    static BufferedImage agrandir(BufferedImage source, int facteur) {
        // Even at factor 1 a fresh ARGB copy is made, because getSubimage shares its raster with
        // the whole sheet. The cached tile should not stay tied to that raster.
        if (facteur == 1) {
            BufferedImage copie = new BufferedImage(
                    source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = copie.createGraphics();
            g.drawImage(source, 0, 0, null);
            g.dispose();
            return copie;
        }
        int largeur = source.getWidth() * facteur;
        int hauteur = source.getHeight() * facteur;
        BufferedImage sortie = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int argb = source.getRGB(x, y);
                // The new ARGB image starts fully transparent, so pixels with zero alpha are
                // skipped and simply stay clear.
                if ((argb >>> 24) == 0) {
                    continue;
                }
                for (int dy = 0; dy < facteur; dy++) {
                    for (int dx = 0; dx < facteur; dx++) {
                        // Each source pixel fills a facteur-by-facteur block. At factor 3, pixel
                        // (1,2) fills x 3 to 5 and y 6 to 8.
                        sortie.setRGB(x * facteur + dx, y * facteur + dy, argb);
                    }
                }
            }
        }
        return sortie;
    }
}
