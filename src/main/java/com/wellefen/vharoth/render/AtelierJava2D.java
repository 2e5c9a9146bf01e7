/*
 * Implements the image workshop with Java2D, where every sheet is a BufferedImage. Each Planche
 * passed in is cast to ToileJava2D.Image to reach its BufferedImage, so only sheets produced
 * through ToileJava2D are accepted. Each result is wrapped back with ToileJava2D.planche. Loaded
 * sheets go into a static map shared by every caller of the single INSTANCE. The other operations
 * build a new image on each call and cache nothing.
 */
package com.wellefen.vharoth.render;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** L'atelier en Java2D : les planches sont des {@link BufferedImage}. */
public final class AtelierJava2D implements Atelier {

    public static final AtelierJava2D INSTANCE = new AtelierJava2D();

    /** Planches chargées, clé = ressource, pour ne lire chaque ressource qu'une fois. Non bornée. */
    private static final Map<String, Planche> CHARGEES = new ConcurrentHashMap<>();

    private final RessourcesRendu ressources = new RessourcesRendu();

    private AtelierJava2D() { }

    @Override
    public RessourcesRendu ressources() {
        return ressources;
    }

    @Override
    public Planche charger(String ressource) {
        // computeIfAbsent reads each resource path once; later calls for the same path return the
        // same Planche object.
        return CHARGEES.computeIfAbsent(ressource, chemin -> ToileJava2D.planche(Tileset.charger(chemin)));
    }

    @Override
    public Surface surface(int largeur, int hauteur, boolean opaque) {
        // An opaque surface has no alpha channel, so everything drawn on it comes out fully
        // covering.
        BufferedImage image = new BufferedImage(largeur, hauteur,
                opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        // The Graphics2D stays open for the surface's whole life and is released only in figer;
        // drawing through the toile after figer is not supported.
        Graphics2D g = image.createGraphics();
        return new Surface() {
            private final Toile toile = new ToileJava2D(g);

            @Override
            public Toile toile() { return toile; }

            @Override
            public Planche figer() {
                g.dispose();
                return ToileJava2D.planche(image);
            }
        };
    }

    @Override
    public Planche teinter(Planche source, Teinte teinte, double force) {
        // The copy is always ARGB, whatever the source type, so the tint never loses the sprite's
        // transparency.
        BufferedImage sprite = ((ToileJava2D.Image) source).source();
        BufferedImage copie = new BufferedImage(sprite.getWidth(), sprite.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copie.createGraphics();
        try {
            g.drawImage(sprite, 0, 0, null);
            // SrcAtop : la teinte ne se dépose que là où la matière existe déjà — la découpe d'alpha
            // du sprite ne bouge pas d'un pixel.
            g.setComposite(AlphaComposite.SrcAtop);
            // force is clamped to [0, 1] and then scaled; for example, 0.5 gives round(127.5) =
            // 128 as the tint alpha.
            g.setColor(new Color(teinte.r(), teinte.v(), teinte.b(),
                    (int) Math.round(Math.max(0, Math.min(1, force)) * 255)));
            g.fillRect(0, 0, copie.getWidth(), copie.getHeight());
        } finally {
            g.dispose();
        }
        return ToileJava2D.planche(copie);
    }

    @Override
    public Planche degradeVertical(int largeur, int hauteur,
                                   Teinte haut, double opaciteHaut, Teinte bas, double opaciteBas) {
        BufferedImage image = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setPaint(new GradientPaint(0, 0, teinte(haut, opaciteHaut),
                    0, hauteur, teinte(bas, opaciteBas)));
            g.fillRect(0, 0, largeur, hauteur);
        } finally {
            g.dispose();
        }
        return ToileJava2D.planche(image);
    }

    @Override
    public Planche vignette(int largeur, int hauteur, double debut, double opaciteBord) {
        BufferedImage image = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            // The radius is 62% of the width, so a 200-pixel-wide vignette reaches full edge
            // opacity at 124 pixels from the centre. The gradient stops must increase strictly, so
            // debut must stay below 1.
            g.setPaint(new RadialGradientPaint(new Point2D.Double(largeur / 2.0, hauteur / 2.0),
                    (float) (largeur * 0.62),
                    new float[] { (float) debut, 1f },
                    new Color[] { new Color(0, 0, 0, 0),
                                  new Color(0, 0, 0, (int) Math.round(255 * opaciteBord)) }));
            g.fillRect(0, 0, largeur, hauteur);
        } finally {
            g.dispose();
        }
        return ToileJava2D.planche(image);
    }

    private static Color teinte(Teinte t, double opacite) {
        return new Color(t.r(), t.v(), t.b(),
                (int) Math.round(Math.max(0, Math.min(1, opacite)) * 255));
    }

    @Override
    public int[] bornesVisibles(Planche source) {
        BufferedImage image = ((ToileJava2D.Image) source).source();
        // x1 stays at -1 only if no pixel passes the threshold, which is why it serves as the
        // empty test at the end.
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The alpha byte must exceed 8 out of 255. On an RGB image getRGB reports alpha
                // 255, so every pixel counts as visible.
                if ((image.getRGB(x, y) >>> 24) > 8) {   // pixel visible : alpha au-dessus d'un petit seuil
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                }
            }
        }
        // All four bounds are inclusive; a single visible pixel at (3, 7) gives {3, 7, 3, 7}.
        return x1 < 0 ? null : new int[] { x0, y0, x1, y1 };
    }

    @Override
    public Planche inverser(Planche source) {
        BufferedImage image = ((ToileJava2D.Image) source).source();
        // Each colour component c becomes 255 - c, so 200 turns into 55. With a single scale
        // factor, alpha is not inverted.
        return ToileJava2D.planche(new RescaleOp(-1f, 255f, null).filter(image, null));
    }

    @Override
    public Planche agrandir(Planche source, int facteur) {
        return ToileJava2D.planche(Tileset.agrandir(((ToileJava2D.Image) source).source(), facteur));
    }

    @Override
    public Planche decouper(Planche source, int x, int y, int largeur, int hauteur) {
        // getSubimage shares its pixel data with the source sheet, so painting on the cut would
        // also change the original.
        return ToileJava2D.planche(((ToileJava2D.Image) source).source().getSubimage(x, y, largeur, hauteur));
    }
}
