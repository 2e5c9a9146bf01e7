package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.wellefen.vharoth.render.Atelier;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;
import com.wellefen.vharoth.render.Transcription;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implantation libGDX de {@link Toile} : toute la géométrie se dessine sur le
 * {@link SpriteBatch} (couleur posée dans la teinte du lot, un aplat est une
 * tuile blanche mise à l'échelle), ce qui préserve l'ordre du dessin — les
 * rectangles, contours et ellipses d'un panneau passent donc entre les images
 * commandées avant et après.
 *
 * <p>Les coins arrondis sont rastérisés une fois et mis en cache par
 * dimensions. Les limites emboîtent des zones de ciseau ({@code glScissor})
 * exprimées en espace utilisateur ; les « sans limite » dépilent.
 */
public final class ToileGdx implements Toile, AutoCloseable {

    private final SpriteBatch lot;
    private final PoliceGdx polices;
    private final AtelierGdx atelier;
    private final Texture blanc;
    /** Disque doux de 64 px, étiré pour les disques et les ellipses. */
    private final Texture disque;

    private final Color couleur = new Color(1f, 1f, 1f, 1f);
    private double opaciteDessin = 1;
    private int epaisseur = 1;
    private int reportX;
    private int reportY;
    private BitmapFont police;
    /** Corps nominal de la police courante (sert à la largeur d'espace). */
    private int corpsCourant = 16;
    private final GlyphLayout mesure = new GlyphLayout();

    /** Formes rastérisées, mises en cache par dimensions, rayon et trait. */
    private final Map<String, Texture> arrondis = new HashMap<>();
    private final Map<String, Texture> arrondisContours = new HashMap<>();
    private final Map<String, Texture> anneaux = new HashMap<>();

    /** Zones de découpe empilées, en coordonnées logiques : chacune est déjà l'intersection avec la précédente. */
    private final ArrayDeque<int[]> decoupes = new ArrayDeque<>();
    /** État du ciseau GL d'avant le premier {@code limiter} : boîte [x, y, largeur, hauteur] puis actif (indice 4). */
    private final int[] ciseauAvant = new int[5];
    private final IntBuffer lecture = BufferUtils.newIntBuffer(16);

    private final int cibleLargeur;
    private final int cibleHauteur;

    ToileGdx(SpriteBatch lot, PoliceGdx polices, AtelierGdx atelier,
             int cibleLargeur, int cibleHauteur) {
        if (cibleLargeur <= 0 || cibleHauteur <= 0) {
            throw new IllegalArgumentException("dimensions logiques exigees : "
                    + cibleLargeur + "x" + cibleHauteur);
        }
        this.cibleLargeur = cibleLargeur;
        this.cibleHauteur = cibleHauteur;
        this.lot = lot;
        this.polices = polices;
        // close() releases only the textures created here. It does not touch the atelier, the
        // batch or the fonts.
        this.atelier = atelier != null ? atelier : new AtelierGdx(polices, lot);
        this.blanc = texturePleine();
        this.disque = textureDisque(64);
        this.police = polices.police(Fonte.COURANTE, 16);
    }

    /** Sans atelier fourni : un {@link AtelierGdx} est créé. */
    public ToileGdx(SpriteBatch lot, PoliceGdx polices,
                    int cibleLargeur, int cibleHauteur) {
        this(lot, polices, null, cibleLargeur, cibleHauteur);
    }

    private static Texture texturePleine() {
        Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(Color.WHITE);
        p.fill();
        Texture t = new Texture(p);
        p.dispose();
        ComptesGl.creee("toile");
        return t;
    }

    /** Disque doux de {@code cote²} pixels, antialiasé sur un pixel. */
    private static Texture textureDisque(int cote) {
        Pixmap p = new Pixmap(cote, cote, Pixmap.Format.RGBA8888);
        p.setBlending(Pixmap.Blending.None);
        double c = cote / 2.0;
        for (int y = 0; y < cote; y++) {
            for (int x = 0; x < cote; x++) {
                // Distances are measured from pixel centres. With cote 64, c is 32 and the alpha
                // fades over the last pixel before radius 32.
                double d = Math.hypot(x + 0.5 - c, y + 0.5 - c);
                double a = Math.max(0, Math.min(1, c - d));
                p.setColor(1, 1, 1, (float) a);
                p.drawPixel(x, y);
            }
        }
        Texture t = new Texture(p);
        ComptesGl.creee("toile");
        // Linear filtering smooths the 64 px disc when it is stretched. At 128 px the one-pixel
        // ramp spans about two pixels.
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        p.dispose();
        return t;
    }

    /** Couleur + opacité de dessin posées dans la teinte du lot. */
    private void appliquer() {
        // The opacity multiplies the colour's own alpha. Colour 0.5 at opacity 0.5 gives 0.25.
        lot.setColor(couleur.r, couleur.g, couleur.b, couleur.a * (float) opaciteDessin);
    }

    /** Pour les images : blanc opaque (seule l'opacité module). */
    private void appliquerImage() {
        lot.setColor(1, 1, 1, (float) opaciteDessin);
    }

    @Override
    public Atelier atelier() {
        return atelier;
    }

    @Override
    public void couleur(Teinte teinte) {
        couleur(teinte, 1.0);
    }

    @Override
    public void couleur(Teinte teinte, double opacite) {
        // Channels run from 0 to 255 and are divided down. The opacity is clamped to [0, 1].
        couleur.set(teinte.r() / 255f, teinte.v() / 255f, teinte.b() / 255f,
                (float) Math.max(0, Math.min(1, opacite)));
    }

    @Override
    public void opaciteDessin(double opacite) {
        this.opaciteDessin = Math.max(0, Math.min(1, opacite));
    }

    @Override
    public void decaler(int dx, int dy) {
        this.reportX += dx;
        this.reportY += dy;
    }

    @Override
    public void epaisseurTrait(int pixels) {
        // A thickness below 1 is raised to 1.
        this.epaisseur = Math.max(1, pixels);
    }

    @Override
    public void police(Fonte fonte, int corps) {
        this.police = polices.police(fonte, corps);
        this.corpsCourant = corps;
    }

    // --- Formes ------------------------------------------------------------

    @Override
    public void rectangle(int x, int y, int largeur, int hauteur) {
        appliquer();
        lot.draw(blanc, reportX + x, reportY + y, largeur, hauteur);
    }

    @Override
    public void contour(int x, int y, int largeur, int hauteur) {
        int e = epaisseur;
        int avant = e / 2;
        int x0 = x - avant;
        int y0 = y - avant;
        // The stroke is centred on the edges. For width 10 and trait 3, avant is 1, x0 is x-1 and
        // l is 13, so the left band covers x-1..x+1 and the right band covers x+9..x+11.
        int l = largeur + 1 + avant * 2 - (e % 2 == 0 ? 1 : 0);
        int h = hauteur + 1 + avant * 2 - (e % 2 == 0 ? 1 : 0);
        rectangle(x0, y0, l, e);
        rectangle(x0, y0 + h - e, l, e);
        rectangle(x0, y0, e, h);
        rectangle(x0 + l - e, y0, e, h);
    }

    @Override
    public void rectangleArrondi(int x, int y, int largeur, int hauteur, int rayon) {
        appliquer();
        lot.draw(arrondi(largeur, hauteur, rayon), reportX + x, reportY + y, largeur, hauteur);
    }

    /** Rectangle arrondi plein, rastérisé une fois par dimensions et rayon. */
    private Texture arrondi(int largeur, int hauteur, int rayon) {
        // The key combines size and radius, so each distinct combination keeps one texture until
        // close().
        return arrondis.computeIfAbsent(largeur + "x" + hauteur + ":" + rayon, c -> {
            // The radius is capped at half the shorter side. For 40x20 with radius 15, r becomes
            // 10.
            int r = Math.min(rayon, Math.min(largeur, hauteur) / 2);
            Pixmap p = new Pixmap(largeur, hauteur, Pixmap.Format.RGBA8888);
            // Blending is turned off so drawPixel stores the computed alpha as-is rather than
            // blending it over the transparent pixmap.
            p.setBlending(Pixmap.Blending.None);
            for (int j = 0; j < hauteur; j++) {
                for (int i = 0; i < largeur; i++) {
                    // dx is the distance from the pixel centre to the corner circle's centre, and
                    // it is 0 in the straight middle band. dy below works the same way.
                    double dx = i < r ? r - i - 0.5 : (i >= largeur - r ? i - (largeur - r) + 0.5 : 0);
                    double dy = j < r ? r - j - 0.5 : (j >= hauteur - r ? j - (hauteur - r) + 0.5 : 0);
                    double d = Math.hypot(dx, dy);
                    // The alpha ramps across one pixel around distance r, which gives the
                    // antialiased corner edge.
                    double a = Math.max(0, Math.min(1, r - d + 0.5));
                    // Pixels in the middle cross are forced opaque. With r=0 the ramp would give
                    // 0.5 there.
                    p.setColor(1, 1, 1, dx == 0 && dy == 0 ? 1 : (float) a);
                    p.drawPixel(i, j);
                }
            }
            Texture t = new Texture(p);
            ComptesGl.creee("forme");
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            p.dispose();
            return t;
        });
    }

    @Override
    public void contourArrondi(int x, int y, int largeur, int hauteur, int rayon) {
        appliquer();
        lot.draw(arrondiContour(largeur, hauteur, rayon, epaisseur),
                reportX + x, reportY + y, largeur, hauteur);
    }

    /** Contour de rectangle arrondi, rastérisé une fois par dimensions, rayon et trait. */
    private Texture arrondiContour(int largeur, int hauteur, int rayon, int trait) {
        return arrondisContours.computeIfAbsent(
                largeur + "x" + hauteur + ":" + rayon + ":" + trait, c -> {
            int r = Math.min(rayon, Math.min(largeur, hauteur) / 2);
            Pixmap p = new Pixmap(largeur, hauteur, Pixmap.Format.RGBA8888);
            p.setBlending(Pixmap.Blending.None);
            for (int j = 0; j < hauteur; j++) {
                for (int i = 0; i < largeur; i++) {
                    double dx = i < r ? r - i - 0.5 : (i >= largeur - r ? i - (largeur - r) + 0.5 : 0);
                    double dy = j < r ? r - j - 0.5 : (j >= hauteur - r ? j - (hauteur - r) + 0.5 : 0);
                    double d = Math.hypot(dx, dy);
                    double dehors = Math.max(0, Math.min(1, r - d + 0.5));
                    boolean bordureHorizontale = i < trait || i >= largeur - trait;
                    boolean bordureVerticale = j < trait || j >= hauteur - trait;
                    // Bande de largeur trait le long des bords droits.
                    double bordI = bordureHorizontale || bordureVerticale ? 1 : 0;
                    // The inner ramp sits trait pixels inside the corner arc and hollows out the
                    // rounded corners.
                    double interieur = Math.max(0, Math.min(1, r - trait - d + 0.5));
                    double a = Math.max(bordI * dehors - interieur * bordI * 0,
                            dehors - interieur);
                    // Outside the corners, only the straight bands of width trait along the edges
                    // are painted.
                    if (dx == 0 && dy == 0) a = bordI;
                    p.setColor(1, 1, 1, (float) a);
                    p.drawPixel(i, j);
                }
            }
            Texture t = new Texture(p);
            ComptesGl.creee("forme");
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            p.dispose();
            return t;
        });
    }

    @Override
    public void disque(int x, int y, int largeur, int hauteur) {
        appliquer();
        lot.draw(disque, reportX + x, reportY + y, largeur, hauteur);
    }

    @Override
    public void cercle(int x, int y, int largeur, int hauteur) {
        appliquer();
        lot.draw(anneau(largeur, hauteur, epaisseur), reportX + x, reportY + y, largeur, hauteur);
    }

    /** Anneau elliptique, rastérisé une fois par dimensions et trait. */
    private Texture anneau(int largeur, int hauteur, int trait) {
        return anneaux.computeIfAbsent(largeur + "x" + hauteur + ":" + trait, c -> {
            Pixmap p = new Pixmap(largeur, hauteur, Pixmap.Format.RGBA8888);
            p.setBlending(Pixmap.Blending.None);
            double rx = largeur / 2.0;
            double ry = hauteur / 2.0;
            for (int j = 0; j < hauteur; j++) {
                for (int i = 0; i < largeur; i++) {
                    double dx = (i + 0.5 - rx) / rx;
                    double dy = (j + 0.5 - ry) / ry;
                    double d = Math.hypot(dx, dy);
                    double bordExterieur = 1.0;
                    // The inner edge is in normalised radius. For 40x40 with trait 2 it is 1 -
                    // 4/40 = 0.9, which is 18 px from the centre.
                    double bordInterieur = 1.0 - trait * 2.0 / Math.min(largeur, hauteur);
                    // Multiplying by min(rx, ry) makes each ramp roughly one pixel wide. Taking
                    // the minimum of the two ramps leaves only the band between the edges.
                    double a = Math.min(
                            Math.max(0, Math.min(1, (bordExterieur - d) * Math.min(rx, ry))),
                            Math.max(0, Math.min(1, (d - bordInterieur) * Math.min(rx, ry))));
                    p.setColor(1, 1, 1, (float) a);
                    p.drawPixel(i, j);
                }
            }
            Texture t = new Texture(p);
            ComptesGl.creee("forme");
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            p.dispose();
            return t;
        });
    }

    @Override
    public void ellipse(double x, double y, double largeur, double hauteur) {
        appliquer();
        lot.draw(disque, (float) x + reportX, (float) y + reportY,
                (float) largeur, (float) hauteur);
    }

    @Override
    public void polygone(int[] xs, int[] ys) {
        // With empty arrays, haut stays above bas and no row is drawn.
        int haut = Integer.MAX_VALUE;
        int bas = Integer.MIN_VALUE;
        for (int y : ys) {
            haut = Math.min(haut, y);
            bas = Math.max(bas, y);
        }
        List<Integer> croisements = new ArrayList<>();
        for (int y = haut; y <= bas; y++) {
            croisements.clear();
            for (int i = 0; i < xs.length; i++) {
                int j = (i + 1) % xs.length;
                int y1 = ys[i];
                int y2 = ys[j];
                // Horizontal edges are skipped; they add no crossing and would divide by zero
                // below.
                if (y1 == y2) continue;
                // The half-open range counts a vertex shared by two edges once, which keeps the
                // crossings paired.
                if (y >= Math.min(y1, y2) && y < Math.max(y1, y2)) {
                    // Integer division truncates toward zero.
                    croisements.add(xs[i] + (y - y1) * (xs[j] - xs[i]) / (y2 - y1));
                }
            }
            Collections.sort(croisements);
            // Remplissage par paires de croisements (règle pair-impair).
            for (int k = 0; k + 1 < croisements.size(); k += 2) {
                int g = croisements.get(k);
                int d = croisements.get(k + 1);
                // Zero-width spans are skipped.
                if (d > g) rectangle(g, y, d - g, 1);
            }
        }
    }

    @Override
    public void ligne(int x1, int y1, int x2, int y2) {
        // When both ends coincide this branch is taken and the rectangle has zero width.
        if (y1 == y2) {
            rectangle(Math.min(x1, x2), y1, Math.abs(x2 - x1), epaisseur);
        } else if (x1 == x2) {
            rectangle(x1, Math.min(y1, y2), epaisseur, Math.abs(y2 - y1));
        } else {
            // Oblique : un carré du trait par pas le long de l'axe le plus long.
            int pas = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
            for (int i = 0; i <= pas; i++) {
                rectangle(x1 + Math.round((x2 - x1) * i / (float) pas),
                        y1 + Math.round((y2 - y1) * i / (float) pas), epaisseur, epaisseur);
            }
        }
    }

    // --- Images ------------------------------------------------------------

    @Override
    public void image(Planche planche, int x, int y) {
        image(planche, x, y, planche.largeur(), planche.hauteur());
    }

    @Override
    public void image(Planche planche, int x, int y, int largeur, int hauteur) {
        appliquerImage();
        // This throws ClassCastException for a Planche that is not a PlancheGdx.
        lot.draw(retournee(((PlancheGdx) planche).region()),
                reportX + x, reportY + y, largeur, hauteur);
    }

    @Override
    public void imagePartielle(Planche planche, int x, int y, int largeur, int hauteur,
                               int sourceX, int sourceY, int sourceLargeur, int sourceHauteur) {
        appliquerImage();
        // The source coordinates are relative to the planche's region, not to the whole texture.
        TextureRegion r = new TextureRegion(
                ((PlancheGdx) planche).region(),
                sourceX, sourceY, sourceLargeur, sourceHauteur);
        lot.draw(retournee(r), reportX + x, reportY + y, largeur, hauteur);
    }

    /** Copie de la région, retournée verticalement ; la source reste intacte. */
    private static TextureRegion retournee(TextureRegion source) {
        TextureRegion r = new TextureRegion(source);
        r.flip(false, true);
        return r;
    }

    // --- Texte -------------------------------------------------------------

    @Override
    public void texte(String texte, int x, int y) {
        police.setColor(couleur.r, couleur.g, couleur.b, couleur.a * (float) opaciteDessin);
        String propre = Transcription.transcrire(texte);
        // Words are drawn one by one so the space width comes from chasse(corpsCourant) rather
        // than from the font's own space glyph.
        int espace = Transcription.chasse(corpsCourant);
        int curseur = x;
        boolean premier = true;
        // The -1 limit keeps trailing empty parts, so each space, including repeated or trailing
        // ones, advances by one chasse width. For example, "a  b" splits into "a", "" and "b",
        // which gives two spaces.
        for (String mot : propre.split(" ", -1)) {
            if (!premier) curseur += espace;
            premier = false;
            if (!mot.isEmpty()) {
                // Le y reçu est une ligne de base ; montant() le recale pour BitmapFont.draw.
                police.draw(lot, mot, reportX + curseur, y + reportY - montant());
                curseur += largeurMot(mot);
            }
        }
    }

    /** Le texte agrandi autour de son ancrage (bord gauche, ligne de base), par la matrice du lot. */
    @Override
    public void texteLisse(String fragment, int x, int baseGauche, double echelle) {
        Matrix4 avant = lot.getTransformMatrix().cpy();
        // Translate, scale and translate back keep the anchor fixed. With echelle 2 and the anchor
        // at 100, a point at 110 moves to 120.
        lot.setTransformMatrix(avant.cpy().translate(reportX + x, reportY + baseGauche, 0)
                .scale((float) echelle, (float) echelle, 1).translate(-reportX - x, -reportY - baseGauche, 0));
        texte(fragment, x, baseGauche);
        lot.setTransformMatrix(avant);
    }

    @Override
    public int largeurTexte(String texte) {
        String propre = Transcription.transcrire(texte);
        int espace = Transcription.chasse(corpsCourant);
        int total = 0;
        int mots = 0;
        for (String mot : propre.split(" ", -1)) {
            total += largeurMot(mot);
            mots++;
        }
        // Spaces are counted exactly as texte() advances them. "a b " has three parts, so it adds
        // two space widths.
        return total + espace * Math.max(0, mots - 1);
    }

    /** Largeur d'un mot mesurée par le {@link GlyphLayout}, arrondie. */
    private int largeurMot(String mot) {
        if (mot.isEmpty()) return 0;
        mesure.setText(police, mot);
        return Math.round(mesure.width);
    }

    @Override
    public int montant() {
        return (int) Math.ceil(police.getCapHeight() - police.getAscent());
    }

    @Override
    public int descendant() {
        return (int) Math.ceil(-police.getDescent());
    }

    /**
     * Bornes verticales {@code [haut, bas]} de l'encre des glyphes du texte
     * ({@code yoffset} + l'ascent de la fonte), {@code [0, 0]} sans glyphe visible.
     */
    private int[] bornesEncre(String texte) {
        BitmapFont.BitmapFontData donnees = police.getData();
        float ascent = police.getAscent();
        int haut = Integer.MAX_VALUE;
        int bas = Integer.MIN_VALUE;
        for (char c : Transcription.transcrire(texte).toCharArray()) {
            BitmapFont.Glyph g = donnees.getGlyph(c);
            // Characters with no glyph or no height, such as spaces, do not widen the ink bounds.
            if (g == null || g.height == 0) continue;
            int sommet = Math.round(g.yoffset + ascent);
            haut = Math.min(haut, sommet);
            bas = Math.max(bas, sommet + g.height);
        }
        return haut > bas ? new int[]{0, 0} : new int[]{haut, bas};
    }

    @Override
    public int hauteurTexte(String texte) {
        int[] b = bornesEncre(texte);
        return b[1] - b[0];
    }

    @Override
    public int baseTexteCentree(String texte, int y, int hauteur) {
        int[] b = bornesEncre(texte);
        // With bounds [3, 13], hauteur 20 and y 100, trace is 102, so the ink top lands at 105,
        // which centres 10 px of ink in 20.
        int trace = (hauteur - (b[1] - b[0])) / 2 + y - b[0];
        return montant() + trace;
    }

    /** Transformée du lot d'avant {@code agrandirTraces}. */
    private Matrix4 transformAvantEchelle;

    @Override
    public void agrandirTraces(int facteur) {
        // The flush draws queued sprites with the transform in effect before scaling.
        lot.flush();
        transformAvantEchelle = lot.getTransformMatrix().cpy();
        // Only one matrix is saved, so a second call before finirAgrandissement replaces it and
        // calls do not nest.
        lot.setTransformMatrix(transformAvantEchelle.cpy().scale(facteur, facteur, 1));
    }

    @Override
    public void finirAgrandissement() {
        lot.flush();
        // Without a preceding agrandirTraces, this only flushes.
        if (transformAvantEchelle != null) {
            lot.setTransformMatrix(transformAvantEchelle);
            transformAvantEchelle = null;
        }
    }

    // --- Limites -----------------------------------------------------------

    /** Lit le viewport GL courant {@code [x, y, largeur, hauteur]} (espace écran/FBO). */
    private int[] viewport() {
        ((Buffer) lecture).clear();
        Gdx.gl.glGetIntegerv(com.badlogic.gdx.graphics.GL20.GL_VIEWPORT, lecture);
        return new int[]{lecture.get(0), lecture.get(1), lecture.get(2), lecture.get(3)};
    }

    /**
     * Pose physiquement le ciseau sur le rectangle utilisateur {@code r}
     * ({@code [x, y, largeur, hauteur]}) converti de l'espace utilisateur vers l'espace du FBO
     * (viewport). Plancher/plafond pour que la découpe englobe
     * la zone utilisateur à sa frontière.
     */
    private void poserLeCiseau(int[] r) {
        int[] vp = viewport();
        // This is the scale from logical units to viewport pixels. With a 1600x900 viewport and an
        // 800x450 target, sx is 2, so x=10 and width 5 become pixels 20 to 30. A rectangle at y=0
        // with height 10 becomes GL rows 880 to 900.
        double sx = vp[2] / (double) cibleLargeur;
        double sy = vp[3] / (double) cibleHauteur;
        int x0 = (int) Math.floor(vp[0] + r[0] * sx);
        int x1 = (int) Math.ceil(vp[0] + (r[0] + r[2]) * sx);
        // Y utilisateur vers le bas, Y GL vers le haut : retournement.
        int y0 = (int) Math.floor(vp[1] + (cibleHauteur - r[1] - r[3]) * sy);
        int y1 = (int) Math.ceil(vp[1] + (cibleHauteur - r[1]) * sy);
        // The sizes are clamped at zero because a rectangle pushed entirely outside the viewport
        // can make y1 or x1 fall below its start, and glScissor rejects negative sizes.
        Gdx.gl.glScissor(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
        Gdx.gl.glEnable(com.badlogic.gdx.graphics.GL20.GL_SCISSOR_TEST);
    }

    /**
     * Le ciseau d'avant le premier {@code limiter}, converti en rectangle utilisateur,
     * ou {@code null} si le ciseau d'avant était inactif. Sert d'englobante au premier
     * {@code limiter}.
     */
    private int[] ciseauExterieurEnLogique() {
        if (ciseauAvant[4] != 1) return null;
        int[] resultat = new int[4];
        int[] vp = viewport();
        double sx = vp[2] / (double) cibleLargeur;
        double sy = vp[3] / (double) cibleHauteur;
        // This inverts poserLeCiseau. Floor on the start and ceil on the sizes make the logical
        // box cover the whole outer GL box.
        resultat[0] = (int) Math.floor((ciseauAvant[0] - vp[0]) / sx);
        int l = (int) Math.ceil(ciseauAvant[2] / sx);
        int hautGl = ciseauAvant[1] + ciseauAvant[3];
        resultat[1] = (int) Math.floor(cibleHauteur - (hautGl - vp[1]) / sy);
        resultat[2] = l;
        resultat[3] = (int) Math.ceil(ciseauAvant[3] / sy);
        return resultat;
    }

    /** Intersection de deux rectangles {@code [x, y, largeur, hauteur]}, bornée à une aire non négative. */
    private static int[] intersection(int[] a, int[] b) {
        int[] resultat = new int[4];
        int x = Math.max(a[0], b[0]);
        int y = Math.max(a[1], b[1]);
        int x2 = Math.min(a[0] + a[2], b[0] + b[2]);
        int y2 = Math.min(a[1] + a[3], b[1] + b[3]);
        resultat[0] = x;
        resultat[1] = y;
        resultat[2] = Math.max(0, x2 - x);
        resultat[3] = Math.max(0, y2 - y);
        return resultat;
    }

    @Override
    public void limiter(int x, int y, int largeur, int hauteur) {
        // This flush makes sprites queued before the call render under the previous scissor rather
        // than the new one.
        lot.flush();
        // GL scissor state is captured only when the first level is pushed, so nested levels never
        // overwrite the state that sansLimite finally restores.
        if (decoupes.isEmpty()) {
            ciseauAvant[4] = Gdx.gl.glIsEnabled(com.badlogic.gdx.graphics.GL20.GL_SCISSOR_TEST) ? 1 : 0;
            if (ciseauAvant[4] == 1) {
                ((Buffer) lecture).clear();
                Gdx.gl.glGetIntegerv(com.badlogic.gdx.graphics.GL20.GL_SCISSOR_BOX, lecture);
                for (int i = 0; i < 4; i++) ciseauAvant[i] = lecture.get(i);
            }
        }
        // L'emboîtement s'accumule en logique : l'effective = intersection(sommet
        // de pile, demande) ; le ciseau GL n'en est que la projection.
        int[] demande = new int[]{reportX + x, reportY + y, largeur, hauteur};
        // The first level intersects the scissor that was already active, if any. Deeper levels
        // intersect the top of the stack, so a nested limit can only shrink the drawable area.
        int[] englobante = decoupes.isEmpty() ? ciseauExterieurEnLogique() : decoupes.peek();
        int[] effective = englobante == null ? demande : intersection(englobante, demande);
        decoupes.push(effective);
        poserLeCiseau(effective);
    }

    @Override
    public void sansLimite() {
        lot.flush();
        // A call with an empty stack pops nothing and still restores the outer state.
        if (!decoupes.isEmpty()) decoupes.pop();
        if (!decoupes.isEmpty()) {
            poserLeCiseau(decoupes.peek());
        } else if (ciseauAvant[4] == 1) {
            // The test was enabled before the first limiter and is still enabled, so restoring the
            // box alone brings back the earlier state.
            Gdx.gl.glScissor(ciseauAvant[0], ciseauAvant[1], ciseauAvant[2], ciseauAvant[3]);
        } else {
            Gdx.gl.glDisable(com.badlogic.gdx.graphics.GL20.GL_SCISSOR_TEST);
        }
    }

    /**
     * Découpe ovale par le stencil : l'ovale est tracé ligne à ligne dans le
     * stencil (couleurs masquées), puis seul le dessin à l'intérieur passe.
     */
    @Override
    public void limiterOvale(double x, double y, double largeur, double hauteur) {
        lot.flush();
        // The stencil is cleared to 0 on every call, so only one oval limit is active at a time
        // and a second call replaces the first.
        Gdx.gl.glClearStencil(0);
        Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_STENCIL_BUFFER_BIT);
        Gdx.gl.glEnable(com.badlogic.gdx.graphics.GL20.GL_STENCIL_TEST);
        Gdx.gl.glStencilFunc(com.badlogic.gdx.graphics.GL20.GL_ALWAYS, 1, 0xFF);
        Gdx.gl.glStencilOp(com.badlogic.gdx.graphics.GL20.GL_REPLACE,
                com.badlogic.gdx.graphics.GL20.GL_REPLACE,
                com.badlogic.gdx.graphics.GL20.GL_REPLACE);
        // Colour writes are masked off so the rows below mark the stencil without showing on
        // screen.
        Gdx.gl.glColorMask(false, false, false, false);
        // The batch colour is overwritten here. Every later shape calls appliquer() or
        // appliquerImage() first, so the current colour is not lost.
        lot.setColor(1, 1, 1, 1);
        double rx = largeur / 2.0;
        double ry = hauteur / 2.0;
        double cx = x + rx;
        double cy = y + ry;
        // Each row's half-width is taken at the row centre. For width 20 and height 10, a row
        // centre at dy=0.6 gives demi = 10 * 0.8 = 8, so the row is 16 px wide.
        for (int j = (int) Math.floor(y); j < Math.ceil(y + hauteur); j++) {
            double dy = (j + 0.5 - cy) / ry;
            if (Math.abs(dy) > 1) continue;
            double demi = rx * Math.sqrt(1 - dy * dy);
            lot.draw(blanc, (float) (cx - demi) + reportX, reportY + j,
                    (float) (demi * 2), 1f);
        }
        // This flush must happen while colours are still masked, or the rows would be drawn
        // visibly.
        lot.flush();
        Gdx.gl.glColorMask(true, true, true, true);
        // From here on, only fragments whose stencil value is 1, meaning inside the oval, are
        // drawn until retablirLimite.
        Gdx.gl.glStencilFunc(com.badlogic.gdx.graphics.GL20.GL_EQUAL, 1, 0xFF);
        Gdx.gl.glStencilOp(com.badlogic.gdx.graphics.GL20.GL_KEEP,
                com.badlogic.gdx.graphics.GL20.GL_KEEP,
                com.badlogic.gdx.graphics.GL20.GL_KEEP);
    }

    @Override
    public void retablirLimite() {
        lot.flush();
        // L'ovale ne touche pas au ciseau : celui des limites rectangulaires encore posées reste.
        if (decoupes.isEmpty()) Gdx.gl.glDisable(com.badlogic.gdx.graphics.GL20.GL_SCISSOR_TEST);
        Gdx.gl.glDisable(com.badlogic.gdx.graphics.GL20.GL_STENCIL_TEST);
    }

    // --- Cycle de vie ------------------------------------------------------

    @Override
    public void close() {
        // Each dispose is paired with a rendue() that matches the creee() made when the texture
        // was created.
        blanc.dispose();
        ComptesGl.rendue("toile");
        disque.dispose();
        ComptesGl.rendue("toile");
        for (Map<String, Texture> cache :
                List.of(arrondis, arrondisContours, anneaux)) {
            for (Texture t : cache.values()) {
                t.dispose();
                ComptesGl.rendue("forme");
            }
            cache.clear();
        }
    }

    // Référence à ShapeRenderer, sans autre usage dans cette classe.
    static Class<?> formesNonEmployees() {
        return ShapeRenderer.class;
    }
}
