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
import com.badlogic.gdx.utils.ScreenUtils;
import com.wellefen.vharoth.screens.FondCombat;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.TileType;

import java.nio.IntBuffer;

/**
 * Passe le décor de combat de chaque terrain, puis du donjon pour chaque thème, par
 * {@link FondCombat#dessiner} dans une vraie {@link ToileGdx}, un décor par image.
 *
 * <p>La fenêtre fait 1000×500 ; la vue de dessin suit le ratio de l'écran décor (480×320) et se
 * centre dans la fenêtre, bandes noires à gauche et à droite. Chaque décor est relu du framebuffer et
 * vérifié trois fois : l'image de la vue n'est pas uniforme, le viewport est intact après le dessin,
 * et la bande noire de gauche n'a reçu aucun pixel.
 */
public class DecorsGdx extends ApplicationAdapter {

    private static final int FENETRE_L = 1000;
    private static final int FENETRE_H = 500;

    private SpriteBatch lot;
    private PoliceGdx polices;
    private ToileGdx toile;

    // Les décors se disputent un seul framebuffer : on en rend UN par rendu, puis on le relit.
    private int index;
    private int echecs;
    private int rendus;

    @Override
    public void create() {
        lot = new SpriteBatch();

        // espace écran décor : 480×320, axe y vers le bas
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(true, 480, 320);
        lot.setProjectionMatrix(cam.combined);

        polices = new PoliceGdx();
        toile = new ToileGdx(lot, polices, 480, 320);

        System.out.println("ressources au depart : " + ComptesGl.etat());
    }

    /** Efface la fenêtre, rend le décor qui vient, puis RELIT l'image peinte. */
    @Override
    public void render() {
        // chaque terrain, puis le donjon décliné par thème
        TileType[] terrains = TileType.values();
        GameMap.Theme[] themes = GameMap.Theme.values();
        int nb = terrains.length + themes.length;
        // index moves on by one each frame, whether the decor succeeded or failed. Once every
        // terrain and theme is done, the summary is printed and exit is requested.
        if (index >= nb) {
            System.out.println("fin : " + rendus + " decors rendus, " + echecs + " echec(s)");
            System.out.println("ressources vivantes : " + ComptesGl.etat());
            Gdx.app.exit();
            return;
        }
        // 500 × 480 / 320 = 750, already even; vueX = (1000 − 750) / 2 = 125, so each black band
        // is 125 pixels wide.
        int vueL = (FENETRE_H * 480 / 320) & ~1;
        // largeur de vue PAIRE : les deux bandes noires reçoivent la même largeur
        int vueX = (FENETRE_L - vueL) / 2;

        // la vue suit le ratio de l'écran décor et se centre, bandes noires de part et d'autre
        Gdx.gl.glViewport(vueX, 0, vueL, FENETRE_H);

        // glClear ignores the viewport, so the whole window, bands included, starts black every
        // frame.
        ScreenUtils.clear(0f, 0f, 0f, 1f);

        // sol ou thème donjon
        TileType terrain;
        GameMap.Theme theme;
        String quoi;
        if (index < terrains.length) {
            terrain = terrains[index];
            theme = null;
            quoi = terrain + " (" + FondCombat.decorPour(terrain) + ")";
        } else {
            // Every dungeon theme is drawn on the SOL_DONJON terrain.
            terrain = TileType.SOL_DONJON;
            theme = themes[index - terrains.length];
            quoi = "DONJON theme " + theme;
        }

        try {
            lot.begin();
            FondCombat.dessiner(toile, terrain, theme, 480, 320, 128);
            lot.end();
        } catch (Throwable e) {
            // le lot resté ouvert ferait échouer le begin() du décor suivant
            if (lot.isDrawing()) lot.end();
            System.out.println("decor " + quoi + " : ECHEC — " + e);
            echecs++;
            index++;
            return;
        }

        // le viewport doit être intact après le dessin
        IntBuffer vue = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL30.GL_VIEWPORT, vue);
        boolean viewportIntact = vue.get(0) == vueX && vue.get(1) == 0 && vue.get(2) == vueL && vue.get(3) == FENETRE_H;

        // l'image de la vue ne doit pas être uniforme : échantillonnée tous les 7 pixels
        Pixmap ecran = Pixmap.createFromFrameBuffer(vueX, 0, vueL, FENETRE_H);
        // The reference pixel sits at (375, 125) in the view. Sampling on a 7-pixel grid can miss
        // variation finer than that grid.
        int premier = ecran.getPixel(vueL / 2, FENETRE_H / 4);
        boolean varie = false;
        for (int y = 0; y < FENETRE_H && !varie; y += 7) {
            for (int x = 0; x < vueL; x += 7) {
                if (ecran.getPixel(x, y) != premier) {
                    varie = true;
                    break;
                }
            }
        }
        ecran.dispose();

        // la bande noire de gauche doit rester noire (RVB nul) : relue tous les 5 pixels, jusqu'à vueX-2
        boolean bandeNoire = true;
        if (vueX > 2) {
            // A width of vueX − 1 stops one column short of the view. With three columns of band
            // or fewer (vueX ≤ 2), the check is skipped and bandeNoire stays true.
            Pixmap bande = Pixmap.createFromFrameBuffer(0, 0, vueX - 1, FENETRE_H);
            for (int y = 0; y < FENETRE_H && bandeNoire; y += 5) {
                for (int x = 0; x < vueX - 1; x += 5) {
                    // Pixels are RGBA8888: shifting out the low byte drops alpha, so only the
                    // colour channels are tested.
                    if ((bande.getPixel(x, y) >>> 8) != 0) {
                        bandeNoire = false;
                        break;
                    }
                }
            }
            bande.dispose();
        }

        // The decor counts as rendered only if all three checks hold; any miss counts as a
        // failure.
        boolean bon = varie && viewportIntact && bandeNoire;
        System.out.println("decor " + quoi + " : " + (bon ? "rendu" : "SUSPECT")
                + (varie ? "" : " [image uniforme]")
                + (viewportIntact ? "" :
                         " [viewport perdu : " + vue.get(0) + "," + vue.get(1) + " " + vue.get(2) + "x" + vue.get(3) + "]")
                + (bandeNoire ? "" : " [decor deborde dans la bande noire]"));
        if (bon) {
            rendus++;
        } else {
            echecs++;
        }

        index++;
    }

    @Override
    public void dispose() {
        // The null checks cover a dispose that runs without create having completed.
        if (lot != null) lot.dispose();
        if (polices != null) polices.close();
    }

    public static void main(String[] args) {
        DecorsGdx recette = new DecorsGdx();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(FENETRE_L, FENETRE_H);
        // RGBA 8 bits, profondeur 16, stencil 8, sans multiéchantillonnage
        config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
        // The LWJGL3 application constructor runs the loop and returns only after exit, so echecs
        // is final when it is read below.
        new Lwjgl3Application(recette, config);
        // le code de sortie signale les échecs
        System.exit(recette.echecs == 0 ? 0 : 1);
    }
}
