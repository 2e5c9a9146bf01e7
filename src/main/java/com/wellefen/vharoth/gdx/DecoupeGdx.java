package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.BufferUtils;
import com.wellefen.vharoth.render.Atelier;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

import java.nio.IntBuffer;

/**
 * Recette de la géométrie de découpe ({@code limiter} / {@code sansLimite}) sur un vrai contexte
 * OpenGL : découpes simples dans une surface de l'atelier, imbrication et restauration, viewport
 * décalé et agrandi, et ciseau posé par l'appelant, respecté puis remis à l'identique.
 */
public class DecoupeGdx extends ApplicationAdapter {

    private static final int L = 200, H = 120;           // surface atelier (ratio 5:3)
    private static final int ECRAN_L = 640, ECRAN_H = 480;

    private SpriteBatch lot;
    private PoliceGdx polices;
    private ToileGdx ecran;                // dessin à l'écran, espace logique ECRAN_L×ECRAN_H
    private AtelierGdx atelier;

    private boolean aFaire;
    private boolean fini;
    private int echecs;

    /**
     * Every failed check goes through here, and the count sets the exit code.
     */
    private void faux(String quoi) {
        System.out.println("  -> " + quoi);
        echecs++;
    }

    /**
     * Peint du ROUGE sous la découpe d'un rectangle logique, sur un fond blanc opaque, fige la surface
     * et renvoie la planche.
     */
    private Planche parLaDecoupe(int x, int y, int l, int h) {
        Atelier.Surface surface = atelier.surface(L, H, true);
        Toile t = surface.toile();
        // White has a green byte of 255, so pixels left outside the clip never pass the red test.
        t.couleur(new Teinte(255, 255, 255)); t.rectangle(0, 0, L, H);     // fond opaque partout

        t.limiter(x, y, l, h);
        t.couleur(new Teinte(255, 0, 0)); t.rectangle(0, 0, L, H);      // rouge partout, rogné par la découpe
        t.sansLimite();
        return surface.figer();
    }

    /** Rend la planche sous la projection du harnais, la libère, relit et renvoie l'image. */
    private Pixmap reporterEtRelire(Planche p) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);                          // efface tout reliquat de l'épreuve précédente
        lot.begin();
        ecran.image(p, 0, 0);
        lot.end();
        // The planche is freed only after lot.end() has flushed the draw that samples it.
        p.liberer();
        return Pixmap.createFromFrameBuffer(0, 0, ECRAN_L, ECRAN_H);
    }

    /** Colonne logique px, ligne logique py : le framebuffer est à l'envers du modèle. */
    private static int lireLogique(Pixmap vue, int px, int py) { return vue.getPixel(px, ECRAN_H - 1 - py); }

    private static boolean rouge(Pixmap p, int x, int y) {
        int c = lireLogique(p, x, y);
        // In RGBA8888, red is the top byte and green the next one. The thresholds also accept
        // pixels that are not pure red.
        return ((c >>> 24) & 0xFF) > 200 && ((c >>> 16) & 0xFF) < 80;     // R fort, V faible
    }

    /** Compte les pixels rouges dedans et dehors de la découpe, d'après l'image relue du framebuffer. */
    private void eprouver(String nom, int x, int y, int l, int h) {
        Pixmap vue = reporterEtRelire(parLaDecoupe(x, y, l, h));
        int dedans = 0, dehors = 0;
        for (int py = 0; py < H; py++) {
            for (int px = 0; px < L; px++) {
                // This is a half-open rectangle, covering columns x to x + l − 1 and rows y to y +
                // h − 1. Only the 200×120 surface is scanned.
                boolean attendu = px >= x && px < x + l && py >= y && py < y + h;
                if (rouge(vue, px, py)) {
                    if (attendu) dedans++; else dehors++;
                }
            }
        }
        vue.dispose();
        // rien dehors, et au moins 90 % de la découpe en rouge
        int surface = l * h;
        if (dehors > 0) faux(nom + " : " + dehors + " pixels peints HORS de la découpe");
        else if (dedans < surface * 9 / 10) faux(nom + " : seulement " + dedans + " pixels sur " + surface
                + " — la découpe a mangé ce qu'elle devait laisser passer");
        else System.out.println("  " + nom + " : " + dedans + "/" + surface + " dedans, 0 dehors");
    }

    @Override
    public void create() {
        lot = new SpriteBatch();
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(true, ECRAN_L, ECRAN_H);
        lot.setProjectionMatrix(cam.combined);
        polices = new PoliceGdx();
        atelier = new AtelierGdx(polices, lot);
        ecran = new ToileGdx(lot, polices, ECRAN_L, ECRAN_H);
        aFaire = true;
    }

    private void epreuves() {
        // deux bandes horizontales, l'une en haut, l'autre en bas : une découpe retournée en y se voit
        eprouver("bande haute", 20, 8, 150, 24);
        // Flipping the upper band in y gives 120 − 8 − 24 = 88, exactly the lower band. A flipped
        // clip would therefore paint only outside the expected area.
        eprouver("bande basse", 20, 88, 150, 24);
        // coins : la découpe touche les bords de la surface
        eprouver("coin haut-gauche", 0, 0, 40, 20);
        eprouver("coin bas-droit", 160, 100, 40, 20);

        // Order matters here: viewportDecaleEtAgrandi restores the full viewport and projection
        // that ciseauPreexistant then draws with.
        imbrication();
        viewportDecaleEtAgrandi();
        ciseauPreexistant();
    }

    /**
     * La découpe de « bande haute », mais sous un viewport décalé à (80,60) et agrandi ×2 sur un monde
     * logique 200×120 : la découpe doit suivre le décalage et l'échelle du viewport.
     */
    private void viewportDecaleEtAgrandi() {
        // 150 × 24 × 4 = 14400 screen pixels, of which at least 12960 must be red.
        final int aire = 150 * 24 * 4;         // aire de la découpe à l'écran : ×2 sur chaque axe
        final int vx = 80, vy = 60;            // origine du viewport, en pixels du framebuffer
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);    // fond noir avant le dessin

        // This viewport is 400×240 pixels from (80, 60), so every logical unit becomes 2×2 pixels.
        Gdx.gl.glViewport(vx, vy, L * 2, H * 2);
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(true, L, H);                 // la caméra suit le monde logique du viewport
        lot.setProjectionMatrix(cam.combined);
        ToileGdx t = new ToileGdx(lot, polices, L, H);
        lot.begin();
        t.couleur(new Teinte(255, 255, 255)); t.rectangle(0, 0, L, H);    // fond blanc opaque
        t.limiter(20, 8, 150, 24);                                    // même bande que « bande haute »
        t.couleur(new Teinte(255, 0, 0)); t.rectangle(0, 0, L, H);
        t.sansLimite();
        lot.end();

        Pixmap vue = Pixmap.createFromFrameBuffer(0, 0, ECRAN_L, ECRAN_H);
        int dehors = 0, dedans = 0;
        for (int py = 0; py < ECRAN_H; py++) {
            for (int px = 0; px < ECRAN_L; px++) {
                // These are raw pixmap rows, counted from the bottom. The flip is done in the
                // expected rectangle instead of through lireLogique.
                int c = vue.getPixel(px, py);
                boolean estRouge = ((c >>> 24) & 0xFF) > 200 && ((c >>> 16) & 0xFF) < 80;
                // rectangle logique (20,8,150,24) → ×2 sur chaque axe, décalé de (vx,vy) ;
                // les lignes relues partent du bas, d'où y logique retourné par rapport à H
                boolean attendu = px >= vx + 20 * 2
                        && px < vx + 170 * 2
                        && py >= vy + (H - 32) * 2
                        && py < vy + (H - 8) * 2;
                // The expected region spans columns 120–419 and pixmap rows 236–283.
                if (estRouge && attendu) dedans++; else if (estRouge) dehors++;
            }
        }
        vue.dispose();
        if (dehors > 0) faux("viewport décalé ×2 : " + dehors + " pixels hors de la découpe attendue");
        else if (dedans < aire * 9 / 10) faux("viewport décalé ×2 : seulement " + dedans + " pixels sur " + aire
                + " — la découpe est trop petite, l'échelle du viewport est ignorée");
        else System.out.println("  viewport décalé ×2 : " + dedans + "/" + aire + " dedans, 0 dehors");

        // Restore the full window viewport and projection; otherwise the lot would keep the
        // 200×120 camera for the next test.
        Gdx.gl.glViewport(0, 0, ECRAN_L, ECRAN_H);
        OrthographicCamera plein = new OrthographicCamera();
        plein.setToOrtho(true, ECRAN_L, ECRAN_H);
        lot.setProjectionMatrix(plein.combined);
    }

    /**
     * Un appelant pose son ciseau par {@code glScissor} brut avant de peindre par {@link ToileGdx}. On
     * vérifie, contre le framebuffer et contre l'état GL, qu'on ne peint pas hors de lui et qu'on le
     * remet tel qu'on l'a trouvé.
     */
    private void ciseauPreexistant() {
        // le ciseau de l'appelant, en pixels du framebuffer
        final int cx = 100, cy = 200, cl = 120, ch = 60;

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glEnable(GL30.GL_SCISSOR_TEST);
        // glScissor takes framebuffer pixels from the bottom-left, the same orientation as the
        // pixmap rows, so dansLeCiseau needs no flip.
        Gdx.gl.glScissor(cx, cy, cl, ch);
        ToileGdx t = new ToileGdx(lot, polices, ECRAN_L, ECRAN_H);
        lot.begin();
        // The clip covers the whole screen, so any red outside the caller's box can only come from
        // the toile ignoring or replacing that box.
        t.limiter(0, 0, ECRAN_L, ECRAN_H);
        t.couleur(new Teinte(255, 0, 0));
        t.rectangle(0, 0, ECRAN_L, ECRAN_H);
        t.sansLimite();
        lot.end();

        Pixmap vue = Pixmap.createFromFrameBuffer(0, 0, ECRAN_L, ECRAN_H);
        int echappes = 0;
        for (int py = 0; py < ECRAN_H; py++) {
            for (int px = 0; px < ECRAN_L; px++) {
                int c = vue.getPixel(px, py);
                boolean estRouge = ((c >>> 24) & 0xFF) > 200 && ((c >>> 16) & 0xFF) < 80;
                boolean dansLeCiseau = px >= cx && px < cx + cl && py >= cy && py < cy + ch;
                if (estRouge && !dansLeCiseau) echappes++;
            }
        }
        vue.dispose();
        if (echappes > 0) faux("ciseau préexistant : " + echappes + " pixels peints hors du ciseau de l'appelant");

        // This is read after sansLimite, and the box must match the caller's values exactly.
        IntBuffer boite = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL30.GL_SCISSOR_BOX, boite);
        if (boite.get(0) != cx || boite.get(1) != cy || boite.get(2) != cl || boite.get(3) != ch) {
            faux("ciseau préexistant : boîte rendue " + boite.get(0) + "," + boite.get(1) + " "
                    + boite.get(2) + "x" + boite.get(3) + " au lieu de " + cx + "," + cy + " " + cl + "x" + ch);
        } else if (echappes == 0) {
            System.out.println("  ciseau préexistant : respecté pendant, restauré après");
        }
        Gdx.gl.glDisable(GL30.GL_SCISSOR_TEST);
    }

    /**
     * La découpe est une pile : imbriquée dans l'englobante, elle la restreint ; dépilée, elle rend
     * l'englobante, non l'absence de découpe. Après le dernier dépilage, le ciseau doit être éteint.
     */
    private void imbrication() {
        final int cl = 100, ch = 60;                 // découpe englobante, à (20,20)
        // The outer clip spans 20–119 × 20–79 and the inner one 60–159 × 40–99, so their
        // intersection is 60–119 × 40–79.
        final int cx = 60, cy = 40, il = 100, ih = 60;  // découpe imbriquée, qui déborde de l'englobante

        Atelier.Surface surface = atelier.surface(L, H, true);
        Toile t = surface.toile();
        t.couleur(new Teinte(255, 255, 255)); t.rectangle(0, 0, L, H);     // fond opaque partout
        t.limiter(20, 20, cl, ch);
        t.limiter(cx, cy, il, ih);
        t.couleur(new Teinte(0, 0, 255)); t.rectangle(0, 0, L, H);      // bleu, rogné par l'intersection
        t.sansLimite();                      // dépile l'imbriquée : l'englobante revient
        t.couleur(new Teinte(0, 255, 0)); t.rectangle(0, 0, L, H);      // le vert ne doit peindre que dans l'englobante
        t.sansLimite();
        Planche p = surface.figer();

        Pixmap vue = reporterEtRelire(p);
        int bleuHorsIntersection = 0, vertHorsExterieur = 0;
        for (int py = 0; py < H; py++) {
            for (int px = 0; px < L; px++) {
                int c = lireLogique(vue, px, py);
                // Both colours require red under 80, which excludes the white background. Green
                // later covers the whole outer clip, so blue survives only where it escaped that
                // clip.
                boolean bleu = ((c >>> 8) & 0xFF) > 200 && ((c >>> 24) & 0xFF) < 80;
                boolean vert = ((c >>> 16) & 0xFF) > 200 && ((c >>> 24) & 0xFF) < 80;
                boolean dansIntersection = px >= cx && px < 20 + cl && py >= cy && py < 20 + ch;
                boolean dansExterieur = px >= 20 && px < 20 + cl && py >= 20 && py < 20 + ch;
                if (bleu && !dansIntersection) bleuHorsIntersection++;
                if (vert && !dansExterieur) vertHorsExterieur++;
            }
        }
        vue.dispose();
        if (bleuHorsIntersection > 0) faux("imbrication : " + bleuHorsIntersection + " pixels hors de l'intersection — "
                + "la découpe imbriquée a remplacé l'englobante au lieu de la restreindre");
        else if (vertHorsExterieur > 0) faux("restauration : " + vertHorsExterieur + " pixels hors de la découpe englobante — "
                + "sansLimite() a rendu l'état de construction au lieu de la découpe précédente");
        else System.out.println("  imbrication et restauration : correctes");

        // Two limiter calls were balanced by two sansLimite calls, so the clip stack is empty at
        // this point.
        if (Gdx.gl.glIsEnabled(GL30.GL_SCISSOR_TEST))
            faux("le ciseau reste allumé après la dernière restauration");
    }

    @Override
    public void render() {
        // The tests run on the first frame only; any later frame just requests exit again.
        if (!aFaire) { Gdx.app.exit(); return; }
        aFaire = false;
        epreuves();
        // fini is set only if every test returned without throwing; otherwise main exits with 1.
        fini = true;
        Gdx.app.exit();
    }

    @Override
    public void dispose() {
        if (atelier != null) atelier.fermer();
        if (lot != null) lot.dispose();
        if (polices != null) polices.close();
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(ECRAN_L, ECRAN_H);
        config.setTitle("recette : géométrie du ciseau");
        DecoupeGdx recette = new DecoupeGdx();
        new Lwjgl3Application(recette, config);
        // code de sortie non nul si les épreuves n'ont pas abouti ou ont échoué
        if (!recette.fini || recette.echecs > 0) System.exit(1);
    }
}
