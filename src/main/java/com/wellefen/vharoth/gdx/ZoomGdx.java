package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.wellefen.vharoth.render.Atelier;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

/** Preuve GL de l'agrandissement des traces : dessin, lecture du buffer, bilan, sortie. */
public class ZoomGdx extends ApplicationAdapter {

    /**
     * The capture and the pixel scan cover exactly this window size, so both constants must match
     * the window set in main.
     */
    private static final int ECRAN_L = 640;
    private static final int ECRAN_H = 480;

    private SpriteBatch lot;
    private PoliceGdx polices;
    private AtelierGdx atelier;
    private ToileGdx ecran;
    private int echecs;

    private void faux(String quoi) {
        System.out.println("  -> " + quoi);
        echecs++;
    }

    /** Le pixel a la position logique (x, y) : le buffer garde le y inverse. */
    private static int lireLogique(Pixmap vue, int px, int py) {
        // The camera draws y-down, while the buffer is read with row 0 at the bottom, so logical
        // row py is buffer row ECRAN_H - 1 - py (row 0 reads row 479).
        return vue.getPixel(px, ECRAN_H - 1 - py);
    }

    private static boolean rouge(Pixmap p, int x, int y) {
        int c = lireLogique(p, x, y);
        // Pixmap pixels are RGBA8888, so red is the top byte and green the next one; blue is not
        // checked.
        return ((c >>> 24) & 0xFF) > 200 && ((c >>> 16) & 0xFF) < 80;
    }

    /** Controle large : tous les rouges doivent tomber dans le rectangle attendu ; la capture est liberee apres le compte. */
    private void compter(String nom, Pixmap vue, int x, int y, int l, int h) {
        int dedans = 0;
        int dehors = 0;
        for (int py = 0; py < ECRAN_H; py++) {
            for (int px = 0; px < ECRAN_L; px++) {
                if (rouge(vue, px, py)) {
                    // The rectangle is half-open: x + l and y + h are already outside.
                    if (px >= x && px < x + l && py >= y && py < y + h) {
                        dedans++;
                    } else {
                        dehors++;
                    }
                }
            }
        }
        if (dehors > 0) {
            faux(nom + " : " + dehors + " pixels rouges HORS du rectangle attendu");
        } else if (dedans < l * h * 9 / 10) {
            faux(nom + " : " + dedans + " pixels sur " + (l * h) + " attendus");
        } else {
            System.out.println("  " + nom + " : " + dedans + "/" + (l * h) + " dedans, 0 dehors");
        }
        vue.dispose();
    }

    /**
     * Capture le buffer : le lot est ferme le temps de la lecture, puis rouvert pour ne pas casser la
     * suite du dessin.
     */
    private Pixmap relire() {
        // Ending the batch flushes pending sprites to the buffer; reading without it would miss
        // what is not yet drawn.
        lot.end();
        Pixmap vue = Pixmap.createFromFrameBuffer(0, 0, ECRAN_L, ECRAN_H);
        lot.begin();
        return vue;
    }

    /** Remet le buffer a zero (et le lot dans l'etat ouvert). */
    private void nettoyer() {
        lot.end();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        lot.begin();
    }

    private void agrandissementExact() {
        nettoyer();
        ecran.agrandirTraces(2);
        ecran.couleur(new Teinte(255, 0, 0));
        ecran.rectangle(5, 7, 3, 3);
        ecran.finirAgrandissement();
        // 3x3 at (5,7) doubled gives 6x6 at (10,14).
        compter("rectangle x2", relire(), 10, 14, 6, 6);

        // Echelle restauree : un rectangle trace apres la fin de l'agrandissement reste a l'echelle 1.
        nettoyer();
        ecran.agrandirTraces(2);
        ecran.finirAgrandissement();
        ecran.couleur(new Teinte(255, 0, 0));
        ecran.rectangle(50, 40, 3, 3);
        compter("échelle 1 restaurée", relire(), 50, 40, 3, 3);
    }

    private void reportSousLEchelle() {
        nettoyer();
        ecran.agrandirTraces(2);
        ecran.decaler(4, 3);
        ecran.couleur(new Teinte(255, 0, 0));
        ecran.rectangle(1, 1, 2, 2); // 2x2, decale (4,3), agrandi 2 : couvre (10,8)-(14,12)
        ecran.decaler(-4, -3);
        ecran.finirAgrandissement();
        compter("report sous l'échelle", relire(), 10, 8, 4, 4);
    }

    private void plancheBatieDansLeBloc() {
        nettoyer();
        ecran.agrandirTraces(2);
        // Une surface construite par l'atelier pendant l'agrandissement, puis posee sur la toile agrandie.
        Atelier.Surface surface = atelier.surface(20, 10, true);
        Toile t = surface.toile();
        t.couleur(new Teinte(255, 255, 255));
        t.rectangle(0, 0, 20, 10);
        t.couleur(new Teinte(255, 0, 0));
        t.rectangle(2, 2, 4, 4);
        Planche p = surface.figer();
        ecran.image(p, 3, 1); // 40x20 : couvre (6,2)-(46,22)
        ecran.finirAgrandissement();
        // Only the red 4x4 square at (2,2) in the surface is counted, since white fails the red
        // test: placed at (3,1) and doubled, it lands at (10,6) with size 8.
        compter("planche bâtie dans le bloc", relire(), 10, 6, 8, 8);
        p.liberer();
    }

    @Override
    public void render() {
        lot.begin();
        agrandissementExact();
        reportSousLEchelle();
        plancheBatieDansLeBloc();
        lot.end();

        System.out.println(echecs == 0 ? "ZOOM GL : tout passe" : "ZOOM GL : " + echecs + " en échec");
        Gdx.app.exit();
        // Only a failure leaves a nonzero exit status.
        if (echecs > 0) {
            System.exit(1);
        }
    }

    @Override
    public void create() {
        lot = new SpriteBatch();
        OrthographicCamera cam = new OrthographicCamera();
        // true puts the origin top-left with y growing down, which is the logical space that
        // lireLogique reads back.
        cam.setToOrtho(true, ECRAN_L, ECRAN_H);
        lot.setProjectionMatrix(cam.combined);
        polices = new PoliceGdx();
        atelier = new AtelierGdx(polices, lot);
        ecran = new ToileGdx(lot, polices, atelier, ECRAN_L, ECRAN_H);
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(ECRAN_L, ECRAN_H);
        config.setTitle("recette zoom");
        new Lwjgl3Application(new ZoomGdx(), config);
    }
}
