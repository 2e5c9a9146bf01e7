/*
 * Paints through the Toile interface with ToileJava2D onto 120×80 ARGB images, then checks
 * individual pixels and counts of lit pixels. The tests cover a scaled sprite region, a filled
 * disc and measured text. They also cover the tree tiles, traced through a reflection proxy, a
 * ToileTramee wrapper with coarse cells, scaling combined with an offset, and the nesting of clip
 * limits.
 */
package com.wellefen.vharoth.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ToileJava2DTest {

    private static final Teinte BLANC = new Teinte(255, 255, 255);
    /**
     * getRGB returns opaque black with its alpha byte set, so an unpainted transparent pixel would
     * not equal this.
     */
    private static final int NOIR = 0xFF000000;

    private static BufferedImage ecran() {
        return new BufferedImage(120, 80, BufferedImage.TYPE_INT_ARGB);
    }

    /** Compte les pixels allumés (non noirs) du rectangle [x0, x1[ × [y0, y1[. */
    private static int allumes(BufferedImage image, int x0, int y0, int x1, int y1) {
        // Masking with 0xFFFFFF ignores alpha, so both transparent pixels and opaque black count
        // as unlit.
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0) n++;
        return n;
    }

    @Test
    public void uneScenePeintTexteTuileEtFormes() {
        BufferedImage image = ecran();
        Graphics2D g = image.createGraphics();
        Toile toile = new ToileJava2D(g);
        toile.couleur(Teinte.NOIR);
        // Painting the background black first makes the NOIR checks compare against paint rather
        // than transparency.
        toile.rectangle(0, 0, 120, 80);

        // Une tuile 2×2 dont seul le pixel (1, 0) est rouge, étirée ×4 depuis sa planche.
        BufferedImage feuille = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        feuille.setRGB(1, 0, 0xFFFF0000);
        // The 2×2 source is drawn into 8×8 at (10,10), so each source pixel becomes a 4×4 block.
        // Pixel (1,0) covers x 14 to 17 and y 10 to 13, which makes (15,11) red, while (11,11)
        // comes from a transparent pixel and stays black.
        toile.imagePartielle(ToileJava2D.planche(feuille), 10, 10, 8, 8, 0, 0, 2, 2);

        toile.couleur(new Teinte(0, 255, 0));
        // The disc's box spans x 40 to 49 and y 10 to 19. The centre (45,15) must be green and the
        // corner (40,10), outside the circle, must stay black.
        toile.disque(40, 10, 10, 10);

        toile.couleur(BLANC);
        toile.police(Toile.Fonte.COURANTE, 20);
        toile.texte("VHAROTH", 10, 60);
        // The assertions treat y 60 as the baseline. They expect over 40 lit pixels in the
        // 20-pixel band above it, up to this width, and none from 2 pixels past the width onward.
        int largeur = toile.largeurTexte("VHAROTH");
        g.dispose();

        assertEquals(0xFFFF0000, image.getRGB(15, 11));
        assertEquals(NOIR, image.getRGB(11, 11));
        assertEquals(0xFF00FF00, image.getRGB(45, 15));
        assertEquals(NOIR, image.getRGB(40, 10));
        assertTrue(largeur > 20);
        assertTrue(allumes(image, 10, 60 - 20, 10 + largeur, 60) > 40);
        assertEquals(0, allumes(image, 10 + largeur + 2, 35, 120, 70));
    }

    /** Les deux colonnes d'un arbre se posent côte à côte, une tuile pleine chacune. */
    @Test
    public void lArbreEtaleSesDeuxColonnes() {
        Graphics2D g = ecran().createGraphics();
        Toile vraie = new ToileJava2D(g);
        List<Integer> abscisses = new ArrayList<>();
        // The proxy records argument 1 of every image call before forwarding the call to the real
        // ToileJava2D through reflection.
        Toile toile = (Toile) Proxy.newProxyInstance(Toile.class.getClassLoader(),
                new Class<?>[] {Toile.class}, (moi, methode, args) -> {
                    if (methode.getName().equals("image")) abscisses.add((Integer) args[1]);
                    return methode.invoke(vraie, args);
                });
        AtlasTerrain.dessinerArbre(toile, 32, 32, 1, 0);
        g.dispose();
        // Both calls of each column must share an x, and the columns must sit 16 apart: 24 and 24,
        // then 40 and 40.
        assertEquals(List.of(24, 24, 40, 40), abscisses);
    }

    /** Une forme plus fine que la maille de la trame se peint quand même, bords compris. */
    @Test
    public void laTrameCouvreLesFormesPlusFinesQueSaMaille() {
        BufferedImage image = ecran();
        Graphics2D g = image.createGraphics();
        // Cell size 4 with a constant 1.0 function; the 2×6 rectangle must light exactly its 12
        // pixels, no fewer despite being thinner than a cell, and none outside it.
        Toile toile = new ToileTramee(new ToileJava2D(g), (x, y) -> 1.0, 4);
        toile.couleur(BLANC);
        toile.rectangle(10, 10, 2, 6);
        g.dispose();

        assertEquals(12, allumes(image, 0, 0, 120, 80));
    }

    @Test
    public void leDecalageSAgranditAvecLesTraces() {
        BufferedImage image = ecran();
        Graphics2D g = image.createGraphics();
        Toile toile = new ToileJava2D(g);
        toile.couleur(BLANC);
        toile.agrandirTraces(2);
        toile.decaler(4, 3);
        toile.rectangle(1, 1, 2, 2);
        toile.finirAgrandissement();
        g.dispose();

        // Both the offset and the rectangle are scaled by 2: x (1+4)×2 = 10 and y (1+3)×2 = 8,
        // with a 4×4 size, giving the 16 pixels found in [10,14[ × [8,12[ and nowhere else.
        assertEquals(16, allumes(image, 10, 8, 14, 12));
        assertEquals(16, allumes(image, 0, 0, 120, 80));
    }

    @Test
    public void sansLimiteRetireUnSeulNiveau() {
        BufferedImage image = ecran();
        Graphics2D g = image.createGraphics();
        // The Graphics arrives with its own clip at x < 100, which the Toile's limit calls must
        // not remove.
        g.clipRect(0, 0, 100, 80);
        Toile toile = new ToileJava2D(g);
        toile.couleur(BLANC);
        toile.limiter(10, 10, 60, 60);
        toile.limiter(20, 20, 100, 10);
        // Only the inner limit is removed, so the full-screen rectangle stays inside
        // (10,10,60,60): 60 × 60 = 3600 lit pixels.
        toile.sansLimite();
        toile.rectangle(0, 0, 120, 80);
        toile.sansLimite();
        toile.limiterOvale(0, 0, 10, 10);
        toile.retablirLimite();
        // After the second sansLimite and the oval limit restored away, drawing at x 110 must
        // still be cut by the Graphics' original clip, so nothing appears right of 100.
        toile.rectangle(110, 0, 10, 80);
        g.dispose();

        assertEquals(60 * 60, allumes(image, 0, 0, 100, 80));
        assertEquals(0, allumes(image, 100, 0, 120, 80));
    }
}
