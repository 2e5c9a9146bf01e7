package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.wellefen.vharoth.render.Atelier;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.RessourcesRendu;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * L'atelier libGDX : les planches sont des régions de texture ({@link PlancheGdx}).
 *
 * <p>Les surfaces sont des {@link FrameBuffer} qui s'emboîtent : chacune retient, à son
 * ouverture, le framebuffer, le viewport, le ciseau, le pochoir et l'état du lot qu'elle
 * remplace, et les rend tels quels en se figeant — on peut donc en ouvrir une dans un
 * {@code lot.begin()}, sous un {@code agrandirTraces}, ou dans une autre surface.
 *
 * <p>Les teintures de passage vivent dans un cache borné ({@link #purgerTeintures()}) ; les
 * dégradés et les vignettes, redemandés à chaque trame, sont gardés par clé. Chaque texture
 * se déclare à {@link ComptesGl} sous son genre : {@code planche}, {@code tampon},
 * {@code teinture}.
 */
public final class AtelierGdx implements Atelier {

    /** Teintures de passage au-delà desquelles les moins récemment servies sont rendues. */
    private static final int PLAFOND_TEINTURES = 256;

    private final PoliceGdx polices;
    private final SpriteBatch lot;
    private final RessourcesRendu ressources = new RessourcesRendu();

    /** Planches chargées, clé = ressource ; l'atelier en est le propriétaire. */
    private final Map<String, PlancheGdx> chargees = new HashMap<>();
    /** Dégradés et vignettes, clé = leurs paramètres. */
    private final Map<String, Planche> degrades = new HashMap<>();
    private final Map<String, Planche> vignettes = new HashMap<>();
    /** Teintures de passage, dans l'ordre des accès : la plus ancienne sort la première. */
    private final Map<List<Object>, PlancheGdx> teintures = new LinkedHashMap<>(16, 0.75f, true);

    public AtelierGdx(PoliceGdx polices, SpriteBatch lot) {
        this.polices = polices;
        this.lot = lot;
    }

    @Override
    public RessourcesRendu ressources() {
        return ressources;
    }

    @Override
    public Planche charger(String ressource) {
        // The cache keeps the owning planche, and callers only get a view, so their liberer frees
        // nothing. A leading "/" is stripped because internal paths are relative.
        return chargees.computeIfAbsent(ressource, chemin -> {
            Pixmap lue = new Pixmap(Gdx.files.internal(chemin.startsWith("/") ? chemin.substring(1) : chemin));
            return depuis(lue, 1, "planche");
        }).vue();
    }

    /**
     * Une planche propriétaire de la texture tirée de {@code image} (ramenée en RGBA), qui est
     * ensuite rendue.
     */
    private static PlancheGdx depuis(Pixmap image, int facteur, String genre) {
        // Whatever the format, the pixmap passed in is disposed before returning: either here
        // after conversion, or below as rgba. The caller must not use it afterwards.
        Pixmap rgba = image;
        if (image.getFormat() != Pixmap.Format.RGBA8888) {
            rgba = new Pixmap(image.getWidth(), image.getHeight(), Pixmap.Format.RGBA8888);
            // With blending off, the copy keeps each source pixel's alpha as is instead of
            // compositing it onto the blank pixmap.
            rgba.setBlending(Pixmap.Blending.None);
            rgba.drawPixmap(image, 0, 0);
            image.dispose();
        }
        Texture t = new Texture(rgba);
        rgba.dispose();
        // Nearest filtering keeps pixels sharp when facteur enlarges the planche at draw time.
        t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        ComptesGl.creee(genre);
        // Owner with no tampon, so liberer disposes this texture and decrements the "planche"
        // count declared just above.
        return new PlancheGdx(true, facteur, new TextureRegion(t), t, null, genre);
    }

    @Override
    public Surface surface(int largeur, int hauteur, boolean opaque) {
        return new SurfaceGdx(largeur, hauteur, opaque);
    }

    /** Une surface ouverte : ce qu'elle a remplacé, rendu à {@link #figer()}. */
    private final class SurfaceGdx implements Surface {

        private final FrameBuffer tampon;
        private final ToileGdx toile;
        private final boolean lotOuvertIci;
        private final int framebufferAvant;
        private final int[] viewportAvant = new int[4];
        private final int[] ciseauAvant = new int[4];
        private final boolean ciseauActif;
        private final boolean pochoirActif;
        private final Matrix4 projectionAvant;
        private final Matrix4 transformAvant;
        private final Color couleurAvant;
        private final int[] melangeAvant;

        SurfaceGdx(int largeur, int hauteur, boolean opaque) {
            // Pending draws must land in the current target before the framebuffer changes under
            // them.
            if (lot.isDrawing()) lot.flush();
            // One buffer is reused for every query below; only the first value, or the first four,
            // are read back.
            IntBuffer lu = BufferUtils.newIntBuffer(16);
            Gdx.gl.glGetIntegerv(GL20.GL_FRAMEBUFFER_BINDING, lu);
            framebufferAvant = lu.get(0);
            Gdx.gl.glGetIntegerv(GL20.GL_VIEWPORT, lu);
            for (int i = 0; i < 4; i++) viewportAvant[i] = lu.get(i);
            Gdx.gl.glGetIntegerv(GL20.GL_SCISSOR_BOX, lu);
            for (int i = 0; i < 4; i++) ciseauAvant[i] = lu.get(i);
            ciseauActif = Gdx.gl.glIsEnabled(GL20.GL_SCISSOR_TEST);
            pochoirActif = Gdx.gl.glIsEnabled(GL20.GL_STENCIL_TEST);
            projectionAvant = lot.getProjectionMatrix().cpy();
            transformAvant = lot.getTransformMatrix().cpy();
            couleurAvant = lot.getColor().cpy();
            melangeAvant = new int[]{lot.getBlendSrcFunc(), lot.getBlendDstFunc(),
                    lot.getBlendSrcFuncAlpha(), lot.getBlendDstFuncAlpha()};

            // Le pochoir sert à limiterOvale sur la toile de la surface.
            tampon = new FrameBuffer(Pixmap.Format.RGBA8888, largeur, hauteur, false, true);
            ComptesGl.creee("tampon");
            tampon.bind();
            Gdx.gl.glViewport(0, 0, largeur, hauteur);
            // The caller's scissor and stencil tests would otherwise clip drawing into the new
            // surface; figer restores them.
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
            // A transparent surface starts at alpha 0 and an opaque one at alpha 1, with black
            // colour in both cases.
            Gdx.gl.glClearColor(0f, 0f, 0f, opaque ? 1f : 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            // Repère y vers le bas à la taille de la surface, sans l'agrandissement de l'appelant ;
            // l'alpha s'accumule en « par-dessus », une surface opaque le reste.
            OrthographicCamera camera = new OrthographicCamera();
            // true gives a y-down frame, which is why figer has to flip the resulting region.
            camera.setToOrtho(true, largeur, hauteur);
            lot.setProjectionMatrix(camera.combined);
            lot.setTransformMatrix(new Matrix4());
            // Alpha uses ONE, ONE_MINUS_SRC_ALPHA. Over an opaque destination with alpha 1, a
            // source alpha a gives a + 1·(1−a) = 1, so the surface stays opaque.
            lot.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA,
                    GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            // If the batch was already open, it is left open and only flushed in figer, so the
            // caller's own begin/end stays paired.
            lotOuvertIci = !lot.isDrawing();
            if (lotOuvertIci) lot.begin();
            toile = new ToileGdx(lot, polices, AtelierGdx.this, largeur, hauteur);
        }

        @Override
        public Toile toile() {
            return toile;
        }

        @Override
        public Planche figer() {
            // Drawing must reach the tampon before the previous framebuffer is bound again.
            if (lotOuvertIci) lot.end(); else lot.flush();
            toile.close();
            Gdx.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, framebufferAvant);
            Gdx.gl.glViewport(viewportAvant[0], viewportAvant[1], viewportAvant[2], viewportAvant[3]);
            Gdx.gl.glScissor(ciseauAvant[0], ciseauAvant[1], ciseauAvant[2], ciseauAvant[3]);
            if (ciseauActif) Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST); else Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            if (pochoirActif) Gdx.gl.glEnable(GL20.GL_STENCIL_TEST); else Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
            lot.setProjectionMatrix(projectionAvant);
            lot.setTransformMatrix(transformAvant);
            lot.setColor(couleurAvant);
            lot.setBlendFunctionSeparate(melangeAvant[0], melangeAvant[1], melangeAvant[2], melangeAvant[3]);

            Texture t = tampon.getColorBufferTexture();
            t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            // Le tampon garde le haut de l'image en dernière ligne : la région à l'endroit est retournée.
            TextureRegion region = new TextureRegion(t);
            region.flip(false, true);
            // Owner through its tampon: liberer disposes the framebuffer, which disposes its
            // colour texture with it.
            return new PlancheGdx(true, 1, region, t, tampon, "tampon");
        }
    }

    @Override
    public Planche teinter(Planche source, Teinte teinte, double force) {
        // The key is built from all three values, with force boxed. A hit through get also marks
        // the entry as the most recently served.
        PlancheGdx connue = teintures.get(List.of(source, teinte, force));
        if (connue == null) {
            connue = teinte((PlancheGdx) source, teinte, force, "teinture");
            teintures.put(List.of(source, teinte, force), connue);
            // The new entry is the most recent, so the purge evicts older ones and keeps the size
            // at the ceiling.
            if (teintures.size() > PLAFOND_TEINTURES) purgerTeintures();
        }
        // The cache keeps ownership: a caller's liberer on this view does nothing, and only the
        // purge or fermer frees it.
        return connue.vue();
    }

    @Override
    public Planche teinterDurablement(Planche source, Teinte teinte, double force) {
        // Not cached: the caller gets the owner and must call liberer on it.
        return teinte((PlancheGdx) source, teinte, force, "planche");
    }

    /**
     * La couleur posée en SrcAtop sur chaque pixel présent : la découpe d'alpha ne bouge pas, et
     * l'agrandissement de la source est gardé.
     */
    private static PlancheGdx teinte(PlancheGdx source, Teinte teinte, double force, String genre) {
        // force is clamped to [0, 1]. For example, red 0.2 toward a tint of 255 at force 0.5 gives
        // 0.2 + (1 − 0.2)·0.5 = 0.6. Alpha is never touched.
        float f = (float) Math.max(0, Math.min(1, force));
        // pixels() returns a fresh copy, so it is edited in place and then handed to depuis, which
        // disposes it.
        Pixmap p = source.pixels();
        Color c = new Color();
        for (int y = 0; y < p.getHeight(); y++) {
            for (int x = 0; x < p.getWidth(); x++) {
                Color.rgba8888ToColor(c, p.getPixel(x, y));
                c.r += (teinte.r() / 255f - c.r) * f;
                c.g += (teinte.v() / 255f - c.g) * f;
                c.b += (teinte.b() / 255f - c.b) * f;
                p.drawPixel(x, y, Color.rgba8888(c));
            }
        }
        // The source's facteur is kept, so the new texture stays at base resolution and is
        // rendered at the same size.
        return depuis(p, source.facteur(), genre);
    }

    /**
     * Rend les teintures de passage les moins récemment servies au-delà du plafond. Le lot est
     * vidé d'abord : aucune texture ne part avec un dessin encore en attente.
     */
    public void purgerTeintures() {
        // Below the ceiling, return at once without forcing a flush of the batch.
        if (teintures.size() <= PLAFOND_TEINTURES) return;
        if (lot.isDrawing()) lot.flush();
        Iterator<PlancheGdx> it = teintures.values().iterator();
        // Eviction follows access order, oldest first. Removing through the iterator keeps the map
        // and the iteration consistent.
        while (teintures.size() > PLAFOND_TEINTURES) {
            it.next().liberer();
            it.remove();
        }
    }

    @Override
    public Planche degradeVertical(int largeur, int hauteur,
                                   Teinte haut, double opaciteHaut, Teinte bas, double opaciteBas) {
        // Every parameter is in the key, as strings, so different sizes or colours get separate
        // textures.
        String cle = largeur + "x" + hauteur + ":" + haut + ":" + opaciteHaut + ":" + bas + ":" + opaciteBas;
        return ((PlancheGdx) degrades.computeIfAbsent(cle,
                new FabriqueDeDegrade(this, largeur, hauteur, haut, opaciteHaut, bas, opaciteBas))).vue();
    }

    /** Fait, pour sa clé, le dégradé vertical de {@link #degradeVertical} qui manque au cache. */
    private static final class FabriqueDeDegrade implements Function<String, Planche> {
        private final AtelierGdx atelier;
        private final int largeur;
        private final int hauteur;
        private final Teinte haut;
        private final double opaciteHaut;
        private final Teinte bas;
        private final double opaciteBas;

        FabriqueDeDegrade(AtelierGdx atelier, int largeur, int hauteur, Teinte haut, double opaciteHaut, Teinte bas, double opaciteBas) {
            this.atelier = atelier;
            this.largeur = largeur;
            this.hauteur = hauteur;
            this.haut = haut;
            this.opaciteHaut = opaciteHaut;
            this.bas = bas;
            this.opaciteBas = opaciteBas;
        }

        @Override
        public Planche apply(String cle) {
            return atelier.calculerDegrade(largeur, hauteur, haut, opaciteHaut, bas, opaciteBas, cle);
        }
    }

    /** Le dégradé de {@link #degradeVertical}, calculé ligne à ligne au centre des pixels. */
    Planche calculerDegrade(int largeur, int hauteur, Teinte haut, double opaciteHaut,
                            Teinte bas, double opaciteBas, String cle) {
        Pixmap p = new Pixmap(largeur, hauteur, Pixmap.Format.RGBA8888);
        // Blending off makes each row write its alpha as is, instead of compositing it onto the
        // transparent pixmap.
        p.setBlending(Pixmap.Blending.None);
        for (int y = 0; y < hauteur; y++) {
            // Sampled at pixel centres: with hauteur 4, k is 0.125, 0.375, 0.625 and 0.875, so
            // neither end colour is reached exactly.
            float k = (y + 0.5f) / hauteur;
            p.setColor(melange(haut.r(), bas.r(), k), melange(haut.v(), bas.v(), k),
                    melange(haut.b(), bas.b(), k),
                    (float) (opaciteHaut + (opaciteBas - opaciteHaut) * k));
            p.drawLine(0, y, largeur - 1, y);
        }
        return depuis(p, 1, "planche");
    }

    private static float melange(int de, int vers, float k) {
        return (de + (vers - de) * k) / 255f;
    }

    @Override
    public Planche vignette(int largeur, int hauteur, double debut, double opaciteBord) {
        String cle = largeur + "x" + hauteur + ":" + debut + ":" + opaciteBord;
        return ((PlancheGdx) vignettes.computeIfAbsent(cle,
                new FabriqueDeVignette(this, largeur, hauteur, debut, opaciteBord))).vue();
    }

    /** Fait, pour sa clé, la vignette de {@link #vignette} qui manque au cache. */
    private static final class FabriqueDeVignette implements Function<String, Planche> {
        private final AtelierGdx atelier;
        private final int largeur;
        private final int hauteur;
        private final double debut;
        private final double opaciteBord;

        FabriqueDeVignette(AtelierGdx atelier, int largeur, int hauteur, double debut, double opaciteBord) {
            this.atelier = atelier;
            this.largeur = largeur;
            this.hauteur = hauteur;
            this.debut = debut;
            this.opaciteBord = opaciteBord;
        }

        @Override
        public Planche apply(String cle) {
            return atelier.calculerVignette(largeur, hauteur, debut, opaciteBord, cle);
        }
    }

    /**
     * La vignette de {@link #vignette} : noir transparent jusqu'à {@code debut} du rayon (0,62 de
     * la largeur, comme l'atelier Java2D), puis de plus en plus opaque jusqu'au bord et au-delà.
     */
    Planche calculerVignette(int largeur, int hauteur, double debut, double opaciteBord, String cle) {
        Pixmap p = new Pixmap(largeur, hauteur, Pixmap.Format.RGBA8888);
        p.setBlending(Pixmap.Blending.None);
        double rayon = largeur * 0.62;
        for (int y = 0; y < hauteur; y++) {
            for (int x = 0; x < largeur; x++) {
                // d is the distance from the centre in units of rayon. With a width of 100 and a
                // height of 60, rayon is 62; the corner pixel sits about 57.6 away, so d ≈ 0.93.
                double d = Math.hypot(x + 0.5 - largeur / 2.0, y + 0.5 - hauteur / 2.0) / rayon;
                // k rises from 0 at debut to 1 at d = 1, then stays at 1. With debut 0.5 and d
                // 0.93, k ≈ 0.86.
                double k = Math.max(0, Math.min(1, (d - debut) / (1 - debut)));
                p.setColor(0, 0, 0, (float) (k * opaciteBord));
                p.drawPixel(x, y);
            }
        }
        return depuis(p, 1, "planche");
    }

    @Override
    public int[] bornesVisibles(Planche source) {
        PlancheGdx planche = (PlancheGdx) source;
        Pixmap p = planche.pixels();
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
        for (int y = 0; y < p.getHeight(); y++) {
            for (int x = 0; x < p.getWidth(); x++) {
                // In RGBA8888 the low byte is alpha, so only alpha 9 to 255 counts as visible.
                if ((p.getPixel(x, y) & 0xFF) > 8) {   // pixel visible : alpha au-dessus d'un petit seuil
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                }
            }
        }
        // pixels() made a copy for this scan alone.
        p.dispose();
        int f = planche.facteur();
        // The bounds are inclusive and in rendered size: with facteur 3, texel x 2 covers 6 to 8.
        // null if no pixel is visible.
        return x1 < 0 ? null : new int[]{x0 * f, y0 * f, x1 * f + f - 1, y1 * f + f - 1};
    }

    @Override
    public Planche inverser(Planche source) {
        PlancheGdx planche = (PlancheGdx) source;
        Pixmap p = planche.pixels();
        for (int y = 0; y < p.getHeight(); y++) {
            for (int x = 0; x < p.getWidth(); x++) {
                int c = p.getPixel(x, y);
                // ~c flips every bit; the mask keeps the flipped RGB and puts back the original
                // alpha. 0x336699FF becomes 0xCC9966FF.
                p.drawPixel(x, y, ~c & 0xFFFFFF00 | c & 0xFF);
            }
        }
        return depuis(p, planche.facteur(), "planche");
    }

    @Override
    public Planche agrandir(Planche source, int facteur) {
        PlancheGdx planche = (PlancheGdx) source;
        // A view of the same texture: factors multiply, so 2 and then 3 gives 6. Nothing is
        // copied.
        return new PlancheGdx(false, planche.facteur() * facteur, planche.region(),
                planche.texture(), planche.tampon(), planche.genre());
    }

    /** Découpe en coordonnées de la planche, ramenées à sa texture (alignées sur son facteur). */
    @Override
    public Planche decouper(Planche source, int x, int y, int largeur, int hauteur) {
        PlancheGdx planche = (PlancheGdx) source;
        TextureRegion r = planche.region();
        int f = planche.facteur();
        // du and dv are the span of one texel in UV units.
        float du = (r.getU2() - r.getU()) / r.getRegionWidth();
        float dv = (r.getV2() - r.getV()) / r.getRegionHeight();
        // x / f is integer division, so both edges round down to a texel. With f 4, x 6 and width
        // 5, the cut covers texels 1 and 2.
        TextureRegion decoupe = new TextureRegion(r.getTexture(),
                r.getU() + x / f * du, r.getV() + y / f * dv,
                r.getU() + (x + largeur) / f * du, r.getV() + (y + hauteur) / f * dv);
        return new PlancheGdx(false, f, decoupe, planche.texture(), planche.tampon(), planche.genre());
    }

    /** Rend tout ce que l'atelier possède : chargées, dégradés, vignettes, teintures, ressources. */
    public void fermer() {
        // Draws still queued must be sent before their textures go.
        if (lot.isDrawing()) lot.flush();
        ressources.fermer();
        chargees.values().forEach(Planche::liberer);
        // Clearing after freeing means a second fermer finds nothing left to free.
        chargees.clear();
        degrades.values().forEach(Planche::liberer);
        degrades.clear();
        vignettes.values().forEach(Planche::liberer);
        vignettes.clear();
        teintures.values().forEach(Planche::liberer);
        teintures.clear();
    }
}
