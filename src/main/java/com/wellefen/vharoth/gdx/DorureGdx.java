package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;
import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.input.EntreesMultiples;
import com.wellefen.vharoth.input.Tactile;
import com.wellefen.vharoth.render.Acteur;
import com.wellefen.vharoth.render.Atelier;
import com.wellefen.vharoth.render.Atlas;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.screens.Ecrans;

import java.util.Random;

/**
 * Recette dans la vraie fenêtre : redécorer une planche déjà agrandie. On part de la planche
 * d'un squelette, on la teinte en or, puis on la teinte encore en blanc, et l'on vérifie que
 * la taille survit ; ensuite un combat contre un squelette est mené jusqu'au bout.
 */
public class DorureGdx extends ApplicationAdapter {

    private static final Teinte OR = new Teinte(255, 190, 70);
    private static final Teinte BLANC = new Teinte(255, 255, 255);

    private SpriteBatch lot;
    private PoliceGdx polices;
    private ToileGdx toile;
    private Ecrans ecrans;
    private GameState etat;
    private EntreesGdx clavier;
    private EntreesMultiples entrees;

    private int trames;
    private int echecs;
    private boolean fini;

    @Override
    public void create() {
        lot = new SpriteBatch();
        OrthographicCamera cam = new OrthographicCamera();
        // Y-down camera with a 480x320 scene, whatever the window size; the rendered scene is
        // stretched to the 1000x500 window.
        cam.setToOrtho(true, 480, 320);
        lot.setProjectionMatrix(cam.combined);
        polices = new PoliceGdx();
        toile = new ToileGdx(lot, polices, 480, 320);

        doubleTeinture();
        preparerCombat();
    }

    /** Double teinture d'une planche agrandie. Chaque étape est vérifiée et dite d'un mot,
     *  pour que la lecture du journal suffise. */
    private void doubleTeinture() {
        Atelier atelier = toile.atelier();
        Planche nue = Atlas.creature(EnemyType.SQUELETTE).plancheArret(
                atelier, Acteur.Direction.DROITE, 5);
        Planche doree = atelier.teinter(nue, OR, Pinceau.FORCE_DORURE);
        if (doree.largeur() != nue.largeur() || doree.hauteur() != nue.hauteur()) {
            System.out.println("dorure : ECHEC — la teinture perd l'agrandissement, "
                    + nue.largeur() + "x" + nue.hauteur() + " devient "
                    + doree.largeur() + "x" + doree.hauteur());
            echecs++;
        } else {
            System.out.println("dorure : la taille survit a la teinture ("
                    + doree.largeur() + "x" + doree.hauteur() + ")");
        }
        // la double teinture : l'or, puis le blanc sur la planche déjà dorée
        Planche flashee = atelier.teinter(doree, BLANC, 0.6);
        if (flashee.largeur() != nue.largeur()) {
            System.out.println("flash : ECHEC — seconde teinture, taille " + flashee.largeur()
                    + " au lieu de " + nue.largeur());
            echecs++;
        } else {
            System.out.println("flash : la seconde teinture passe, taille conservee");
        }
        // A null result is read as no visible ink left on the board.
        if (atelier.bornesVisibles(flashee) == null) {
            System.out.println("flash : ECHEC — plus d'encre lisible apres deux teintures");
            echecs++;
        }
    }

    /** Met la scène au milieu d'un combat : dans le vrai moteur, pas sur une planche isolée. */
    private void preparerCombat() {
        etat = new GameState(2026L);
        Tactile tactile = new Tactile();
        ecrans = Ecrans.pour(etat, tactile);
        clavier = new EntreesGdx(tactile, new EntreesGdx.VersScene() {
            public int x(int e) { return e / 2; }
            public int y(int e) { return e / 2; }
        });
        entrees = new EntreesMultiples(clavier, tactile);

        // passer l'accueil
        clavier.keyDown(Input.Keys.ENTER);
        pas();
        clavier.keyUp(Input.Keys.ENTER);

        // mode développeur, joueur invincible
        etat.getModeDev().basculer();
        etat.getModeDev().basculerInvincibilite();

        // The enemy is spawned on the player's own position so the fight can start without any
        // movement.
        Enemy bete = new Enemy(EnemyType.SQUELETTE,
                etat.getPlayer().getXReel(), etat.getPlayer().getYReel(), new Random(7), true);
        etat.getEnnemis().add(bete);

        // on laisse le combat s'engager tout seul
        for (int i = 0; i < 200 && etat.getMode() != GameState.Mode.COMBAT; i++) pas();
        if (etat.getMode() != GameState.Mode.COMBAT) {
            System.out.println("combat redoutable : ECHEC — le combat ne s'engage pas");
            echecs++;
            // The render loop may still run after exit is requested from create, so render checks
            // this flag and does nothing.
            fini = true;
            Gdx.app.exit();
        }
    }

    /**
     * One fixed 1/60 s step, whatever the real frame time, so results do not depend on display
     * speed.
     */
    private void pas() {
        etat.gererEntrees(entrees);
        etat.update(1.0 / 60.0, entrees);
    }

    @Override
    public void render() {
        if (fini) return;

        // une attaque toutes les 40 trames
        if (trames % 40 == 20) clavier.keyDown(Input.Keys.ENTER);
        if (trames % 40 == 21) clavier.keyUp(Input.Keys.ENTER);
        pas();

        ScreenUtils.clear(0, 0, 0, 1);
        lot.begin();
        ecrans.dessinerScene(toile, new Teinte(10, 12, 20));
        lot.end();

        // retour en exploration : le combat s'est conclu, il faut qu'une créature soit vaincue
        if (etat.getMode() == GameState.Mode.EXPLORATION && trames > 60) {
            if (etat.getEnnemisVaincus() > 0) {
                System.out.println("combat redoutable : mene jusqu'au bout, "
                        + etat.getEnnemisVaincus() + " vaincu(e) — les coups portent");
            } else {
                System.out.println("combat redoutable : ECHEC — sorti du combat sans vaincre la creature doree");
                echecs++;
            }
            fini = true;
            Gdx.app.exit();
            return;
        }
        // 3000 steps of 1/60 s is 50 s of game time.
        if (++trames >= 3000) {
            System.out.println("combat redoutable : ECHEC — pas de conclusion en 3000 trames");
            echecs++;
            fini = true;
            Gdx.app.exit();
        }
    }

    public static void main(String[] args) {
        DorureGdx recette = new DorureGdx();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(1000, 500);
        config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
        new Lwjgl3Application(recette, config);

        // The Lwjgl3Application constructor returns only when the window loop ends, so the failure
        // count is final here.
        System.out.println(recette.echecs == 0
                ? "DORURE : tout va bien"
                : "DORURE : " + recette.echecs + " echec(s)");
        System.exit(recette.echecs == 0 ? 0 : 1);
    }
}
