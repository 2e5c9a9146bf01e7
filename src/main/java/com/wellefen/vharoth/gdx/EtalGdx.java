/*
 * Runs the shop check in a real window. create() builds the y-down 480x320 drawing stack and a
 * seeded GameState, skips the title screen, gives the player gold and experience, places them on
 * the merchant tile and presses E until the mode is BOUTIQUE. render() presses DOWN every few
 * frames, steps the engine and draws. It also compares the live GL resource count between two
 * frames and exits after 220 frames. main turns echecs into the exit code.
 */
package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.input.EntreesMultiples;
import com.wellefen.vharoth.input.Tactile;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.screens.Ecrans;

/**
 * Recette de la boutique dans la vraie fenêtre : on ouvre l'étal du marchand, on parcourt le
 * catalogue au clavier, et l'on vérifie que la boutique reste ouverte et que les ressources
 * GL ne montent pas.
 */
public class EtalGdx extends ApplicationAdapter {

    private SpriteBatch lot;
    private PoliceGdx polices;
    private ToileGdx toile;
    private Ecrans ecrans;
    private GameState etat;
    private EntreesGdx clavier;
    private EntreesMultiples entrees;

    private int trames;
    private int echecs;
    /**
     * Stays -1 until the reading at frame 60; the >= 0 test at frame 200 skips the comparison if
     * no reading was taken.
     */
    private int vivantesReference = -1;

    @Override
    public void create() {
        lot = new SpriteBatch();
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(true, 480, 320);
        lot.setProjectionMatrix(cam.combined);
        polices = new PoliceGdx();
        toile = new ToileGdx(lot, polices, 480, 320);

        etat = new GameState(2026L);
        Tactile tactile = new Tactile();
        ecrans = Ecrans.pour(etat, tactile);
        // The window is 960x640, twice the 480x320 scene, so halving a window pixel gives the
        // scene point: a touch at (300, 200) lands at (150, 100).
        clavier = new EntreesGdx(tactile, new EntreesGdx.VersScene() {
            public int x(int e) { return e / 2; }
            public int y(int e) { return e / 2; }
        });
        entrees = new EntreesMultiples(clavier, tactile);

        // passer l'accueil, puis donner au joueur or et expérience
        clavier.keyDown(Input.Keys.ENTER);
        // The step runs while ENTER is held, so the engine sees both the held key and its edge.
        // keyUp only drops it from the held set.
        pas();
        clavier.keyUp(Input.Keys.ENTER);
        etat.getPlayer().gagnerOr(200);
        etat.getPlayer().addExperience(9000);

        // poser le héros sur la tuile du marchand
        int[] etal = etat.tuileDuMarchand();
        // The merchant position comes in tiles, so it is scaled by Pinceau.TUILE into the units
        // that setPosition takes.
        etat.getPlayer().setPosition(etal[0] * Pinceau.TUILE, etal[1] * Pinceau.TUILE);
        // interagir jusqu'à ce que la boutique s'ouvre
        for (int i = 0; i < 40 && etat.getMode() != GameState.Mode.BOUTIQUE; i++) {
            clavier.keyDown(Input.Keys.E);
            pas();
            clavier.keyUp(Input.Keys.E);
            pas();
        }
        if (etat.getMode() != GameState.Mode.BOUTIQUE) {
            System.out.println("etal : ECHEC — la boutique ne s'ouvre pas (" + etat.getMode() + ")");
            echecs++;
        }
    }

    private void pas() {
        // Input is handled before update. Each step advances a fixed 1/60 s, whatever the real
        // frame time.
        etat.gererEntrees(entrees);
        etat.update(1.0 / 60.0, entrees);
    }

    @Override
    public void render() {
        // On parcourt le catalogue au clavier, une case vers le bas toutes les 6 trames.
        if (trames % 6 == 3) {
            clavier.keyDown(Input.Keys.DOWN);
            pas();
            clavier.keyUp(Input.Keys.DOWN);
        }
        pas();

        ScreenUtils.clear(0, 0, 0, 1);
        lot.begin();
        ecrans.dessinerScene(toile, new Teinte(10, 12, 20));
        lot.end();

        // ressources GL vivantes : relevé à la trame 60, comparé à la trame 200
        if (trames == 60) {
            vivantesReference = ComptesGl.vivantes();
        } else if (trames == 200 && vivantesReference >= 0) {
            int maintenant = ComptesGl.vivantes();
            // Allows up to 8 more live resources over the 140 frames between the two readings.
            if (maintenant > vivantesReference + 8) {
                System.out.println("etal : ECHEC — les ressources montent, "
                        + vivantesReference + " puis " + maintenant
                        + "  [" + ComptesGl.etat() + "]");
                echecs++;
            } else {
                System.out.println("etal : ressources stables (" + vivantesReference + " puis " + maintenant + ")");
            }
        }

        // Incremented before the test, so exit is requested on the 221st call, after the frame
        // numbered 220 has been drawn.
        trames++;
        if (trames > 220) {
            if (etat.getMode() != GameState.Mode.BOUTIQUE) {
                System.out.println("etal : ECHEC — on est sorti de la boutique (" + etat.getMode() + ")");
                echecs++;
            } else {
                System.out.println("etal : " + trames + " trames tracees, tout le catalogue passe sous le curseur");
            }
            Gdx.app.exit();
        }
    }

    @Override
    public void dispose() {
        if (lot != null) lot.dispose();
        if (polices != null) polices.close();
    }

    public static void main(String[] args) {
        EtalGdx recette = new EtalGdx();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(960, 640);
        config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
        // This constructor runs the loop and returns only once the application has exited, so
        // echecs is final on the next line.
        new Lwjgl3Application(recette, config);

        System.out.println(recette.echecs == 0
                ? "ETAL : tout va bien"
                : "ETAL : " + recette.echecs + " echec(s)");
        System.exit(recette.echecs == 0 ? 0 : 1);
    }
}
