package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.input.Tactile;
import com.wellefen.vharoth.render.Atlas;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.screens.Ecrans;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.TileType;

import java.util.HashSet;
import java.util.Set;

/**
 * Ouvre la vraie fenêtre, cadre la caméra sur une lisière de forêt du terrain généré,
 * et fait le décompte des teintes de l'image ; vérifie ensuite que les décors gardent
 * leur transparence aux coins.
 */
public class ForetGdx extends ApplicationAdapter {

    private SpriteBatch lot;
    private PoliceGdx polices;
    private ToileGdx toile;
    private Ecrans ecrans;
    private GameState etat;
    private int echecs;
    private boolean fini;

    private int trames;

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(480, 320);
        config.setTitle("recette : lisière de forêt");
        ForetGdx recette = new ForetGdx();
        new Lwjgl3Application(recette, config);
        // Exit code 1 also covers a run where the checks never ran, for example a window closed
        // before the second frame.
        if (!recette.fini || recette.echecs > 0) System.exit(1);
    }

    @Override
    public void create() {
        lot = new SpriteBatch();
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(true, 480, 320);
        lot.setProjectionMatrix(cam.combined);

        polices = new PoliceGdx();
        toile = new ToileGdx(lot, polices, 480, 320);

        etat = new GameState(2026L);
        // pas d'ennemis : le décor seul
        etat.getEnnemis().clear();
        ecrans = Ecrans.pour(etat, new Tactile());

        cadrerSurUneLisiere();
    }

    /** Trouve une case de forêt bordée d'une case praticable, et y place joueur et caméra. */
    private void cadrerSurUneLisiere() {
        GameMap carte = etat.getCarte();
        // Starting at 2 keeps tx - 1 and the other neighbour lookups inside the scanned area. Only
        // the right, left and lower neighbours are tested.
        for (int tx = 2; tx < 78; tx++) {
            for (int ty = 2; ty < 58; ty++) {
                if (carte.tuileA(tx, ty) != TileType.FORET) continue;
                boolean visible = carte.tuileA(tx + 1, ty).praticable
                        || carte.tuileA(tx - 1, ty).praticable
                        || carte.tuileA(tx, ty + 1).praticable;
                if (!visible) continue;
                etat.getPlayer().setPosition(tx * Pinceau.TUILE, ty * Pinceau.TUILE);
                etat.getCamera().centrerImmediatement(etat.getPlayer().getXReel(),
                        etat.getPlayer().getYReel(), carte);
                return;
            }
        }
        System.out.println("  -> aucune lisière trouvée");
        echecs++;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        lot.begin();
        ecrans.dessinerScene(toile, new Teinte(10, 12, 20));
        lot.end();
        // The checks below run only on the second call. That same call sets fini and exits, so
        // they run once.
        if (trames++ == 0) return;   // on laisse passer la première trame

        // le ciseau ne doit pas rester allumé après le dessin de la scène
        if (Gdx.gl.glIsEnabled(GL20.GL_SCISSOR_TEST)) {
            System.out.println("  -> le ciseau est reste allume apres le terrain");
            echecs++;
        }

        // The framebuffer is read with its origin at the bottom, so rows are flipped compared with
        // the camera.
        Pixmap vue = Pixmap.createFromFrameBuffer(0, 0, 480, 320);

        Set<Integer> teintes = new HashSet<>();
        // Sampling every third pixel gives 160 x 107 = 17,120 samples; at least 40 distinct
        // colours are required.
        for (int y = 0; y < vue.getHeight(); y += 3) {
            for (int x = 0; x < vue.getWidth(); x += 3) {
                teintes.add(vue.getPixel(x, y));
            }
        }
        vue.dispose();

        if (teintes.size() < 40) {
            System.out.println("  -> image pauvre : " + teintes.size() + " teintes");
            echecs++;
        } else {
            System.out.println("  lisière rendue, " + teintes.size() + " teintes, ciseau éteint");
        }

        transparenceDesDecors();

        fini = true;
        Gdx.app.exit();
    }

    /**
     * Dessine quelques tuiles de nature sur un fond magenta, relit l'image et vérifie que
     * leurs quatre coins sont restés magenta, c'est-à-dire transparents.
     */
    private void transparenceDesDecors() {
        int tuile = 16;
        // Any pixel still magenta after drawing was left uncovered by the tiles.
        Gdx.gl.glClearColor(1f, 0f, 1f, 1f);    // tout ce qui est magenta ne s'est pas peint
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        lot.begin();
        int[] colonnes = {0, 1, 3, 6};
        for (int i = 0; i < colonnes.length; i++) {
            // Tiles are placed 2 * 16 = 32 pixels apart from x = 20 (at 20, 52, 84 and 116), so a
            // tile-wide gap separates them.
            toile.image(Atlas.tuileDeNature(
                    toile.atelier(), colonnes[i], 11), i * 2 * tuile + 20, 20);
        }
        lot.end();
        Pixmap vue = Pixmap.createFromFrameBuffer(0, 0, 480, 320);
        int opaquesAuxCoins = 0;
        for (int i = 0; i < colonnes.length; i++) {
            // l'image relue a l'origine en bas : la ligne 20 à l'écran se lit en 300 - tuile
            int x0 = i * 2 * tuile + 20, y0 = 300 - tuile;
            int[][] coins = { {0, 0}, {tuile - 1, 0}, {0, tuile - 1}, {tuile - 1, tuile - 1} };
            for (int[] coin : coins) {
                int c = vue.getPixel(x0 + coin[0], y0 + coin[1]);
                // getPixel returns RGBA8888: red in bits 24-31, green in 16-23, blue in 8-15.
                // Magenta means high red, low green and high blue.
                boolean magenta = ((c >>> 24) & 0xFF) > 200
                        && ((c >>> 16) & 0xFF) < 60 && ((c >>> 8) & 0xFF) > 200;
                if (!magenta) opaquesAuxCoins++;
            }
        }
        vue.dispose();
        if (opaquesAuxCoins > 0) {
            System.out.println("  -> " + opaquesAuxCoins
                    + " coin(s) de sprite peints : les decors perdent leur transparence");
            echecs++;
        } else {
            System.out.println("  transparence des décors : conservée aux quatre coins");
        }
    }

    @Override
    public void dispose() {
        if (lot != null) lot.dispose();
        if (polices != null) polices.close();
    }
}
