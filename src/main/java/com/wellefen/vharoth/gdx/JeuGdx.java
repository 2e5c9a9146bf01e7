package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ScreenUtils;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.engine.Telecommande;
import com.wellefen.vharoth.input.EntreesMultiples;
import com.wellefen.vharoth.input.PaveTactile;
import com.wellefen.vharoth.input.Tactile;
import com.wellefen.vharoth.persistence.Reglages;
import com.wellefen.vharoth.persistence.Sauvegarde;
import com.wellefen.vharoth.render.Atelier;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.screens.Ecrans;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Côté libGDX du jeu : boucle à pas fixe, rendu de la scène 480x320 à
 * l'échelle entière et calque tactile dans les marges.
 */
public class JeuGdx extends ApplicationAdapter {

    /** Pas fixe : 60 tours de simulation par seconde. */
    private static final double PAS = 1.0 / 60.0;
    private static final Teinte FOND = new Teinte(10, 12, 20);

    private final long graine;

    public JeuGdx(final long graine) {
        this.graine = graine;
    }

    private GameState etat;
    private ToileGdx toile;
    private SpriteBatch lot;
    private PoliceGdx polices;
    private EntreesGdx clavier;
    private EntreesMultiples entrees;
    private Tactile tactile;
    private Ecrans ecrans;
    /** Les ordres de {@link #ordonner}, exécutés sur le fil du jeu. */
    private final Telecommande telecommande = new Telecommande();
    private double accumulateur;
    private int trames;
    /** Vue {@code glViewport} de la scène (x, y, largeur, hauteur), recalculée à chaque trame. */
    private final int[] vue = new int[4];
    /** Matrice de {@code lot} au repos : le calque {@link PaveTactile} la remplace brièvement. */
    private final Matrix4 projectionScene = new Matrix4();
    private final Matrix4 projectionEtendue = new Matrix4();

    @Override
    public void create() {
        // Reading the flag also clears it, so a deliberate quit skips resuming the snapshot on the
        // next launch only.
        final boolean sortieVoulue = Sauvegarde.sortieVoulueEtEffacer();
        final Path suspension = Sauvegarde.suspensionOuNull();
        final boolean instantanePret = suspension != null && Files.exists(suspension);
        GameState repris = null;
        if (instantanePret && !sortieVoulue) {
            repris = GameState.charger(suspension);
        }
        etat = repris != null ? repris : new GameState(graine);
        // A snapshot exists but was not loaded, either after a deliberate quit or because loading
        // failed, so the new game is told a save is present.
        if (repris == null && instantanePret) {
            etat.signalerSauvegardePresente();
        }
        tactile = new Tactile();
        ecrans = Ecrans.pour(etat, tactile);
        clavier = new EntreesGdx(tactile, new EntreesGdx.VersScene() {
            @Override public int x(final int ecranX) {
                // Maps window pixels to scene points. For example, at scale 2 with vue[0] = 40,
                // screen x 140 gives (140 - 40) * 480 / 960 = 50. vue stays all zero until the
                // first render, and max(1, …) keeps that from dividing by zero.
                return (ecranX - vue[0]) * 480 / Math.max(1, vue[2]);
            }
            @Override public int y(final int ecranY) {
                return (ecranY - vue[1]) * 320 / Math.max(1, vue[3]);
            }
        });
        entrees = new EntreesMultiples(clavier, tactile, telecommande);
        Gdx.input.setInputProcessor(clavier);
        // Without this, the Android back key would leave the app instead of reaching the game.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        SonsGdx.brancher();
        Reglages.demarrer();

        lot = new SpriteBatch();
        final OrthographicCamera camera = new OrthographicCamera();
        // The camera is y-down over the 480x320 scene, so scene coordinates match the mapping
        // above.
        camera.setToOrtho(true, 480f, 320f);
        lot.setProjectionMatrix(camera.combined);
        polices = new PoliceGdx();
        polices.precuire();
        toile = new ToileGdx(lot, polices, 480, 320);
        // This is kept so the overlay can put the scene projection back after borrowing the batch.
        projectionScene.set(lot.getProjectionMatrix());

        // With -Ddemarrer, one simulated Enter press goes through a single step before the first
        // frame.
        if (Boolean.getBoolean("demarrer")) {
            clavier.keyDown(Input.Keys.ENTER);
            etat.gererEntrees(entrees);
            etat.update(PAS, entrees);
            clavier.keyUp(Input.Keys.ENTER);
        }
    }

    @Override
    public void render() {
        // The clamp is 0.25 s, so after a stall at most 15 steps run (0.25 * 60) instead of an
        // unbounded catch-up.
        accumulateur += Math.min(Gdx.graphics.getDeltaTime(), 0.25);
        while (accumulateur >= PAS) {
            // Remote orders are applied at the start of each step, on this thread only.
            telecommande.appliquer(etat);
            etat.gererEntrees(entrees);
            etat.update(PAS, entrees);
            accumulateur -= PAS;
        }
        if (etat.veutReprendreUnePartie()) {
            // Sans instantané, ou instantané refusé, on reprend la partie au
            // disque ; à défaut, on signale l'échec.
            GameState repris = null;
            final Path instantane = Sauvegarde.suspensionOuNull();
            if (instantane != null && Files.exists(instantane)) {
                repris = GameState.charger(instantane);
            }
            if (repris == null) {
                repris = GameState.charger(Sauvegarde.fichierParDefaut());
            }
            if (repris != null) {
                // The state and its screens are replaced together, because Ecrans.pour binds the
                // screens to one state.
                etat = repris;
                ecrans = Ecrans.pour(etat, tactile);
            } else {
                etat.signalerEchecDeReprise();
            }
        }
        if (etat.veutQuitter()) {
            Sauvegarde.marquerSortieVoulue();
            Gdx.app.exit();
        }

        // On efface tout l'écran en noir, puis on dessine la scène 480x320 à
        // la meilleure échelle entière, centrée.
        final int largeurEcran = Gdx.graphics.getBackBufferWidth();
        final int hauteurEcran = Gdx.graphics.getBackBufferHeight();
        // For example, a 1920x1080 buffer gives min(4, 3) = 3, a 1440x960 scene and offsets (240,
        // 60). A window smaller than 480x320 still gets scale 1.
        final int echelle = Math.max(1, Math.min(largeurEcran / 480, hauteurEcran / 320));
        vue[2] = echelle * 480;
        vue[3] = echelle * 320;
        vue[0] = (largeurEcran - vue[2]) / 2;
        vue[1] = (hauteurEcran - vue[3]) / 2;
        // The clear uses the full viewport so the margins turn black. The scene viewport then
        // takes its place.
        Gdx.gl.glViewport(0, 0, largeurEcran, hauteurEcran);
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // GL counts y from the bottom, while vue[1] is an offset from the top.
        Gdx.gl.glViewport(vue[0], hauteurEcran - vue[1] - vue[3], vue[2], vue[3]);
        lot.begin();
        ecrans.dessinerScene(toile, FOND);
        lot.end();

        // Le calque tactile hors scène : dessiné à part, avec sa propre projection
        // étendue (-vue/echelle → (largeurEcran - vue)/echelle en x, sur toute la hauteur) et
        // un viewport qui couvre l'écran entier. La projection de la scène est
        // restaurée ensuite. Seulement si la marge fait au moins 52 points.
        final int margeScene = vue[0] / echelle;
        // The margin is passed on even when it is too narrow to draw in, so the touch layout
        // always matches the frame. At scale 3, 240 / 3 = 80 points, which is at least 52.
        tactile.disposer(margeScene);
        if (margeScene >= 52) {
            Gdx.gl.glViewport(0, 0, largeurEcran, hauteurEcran);
            // The negative height flips y downward. In the 1920x1080 example, x runs from -80 over
            // 640 points and y from -20 to 340, so scene points 0..480 x 0..320 land on the scene
            // area.
            projectionEtendue.setToOrtho2D(
                    -(float) vue[0] / echelle, (float) (hauteurEcran - vue[1]) / echelle,
                    (float) largeurEcran / echelle, -(float) hauteurEcran / echelle);
            lot.setProjectionMatrix(projectionEtendue);
            lot.begin();
            PaveTactile.dessiner(toile, tactile, true);
            lot.end();
            // This must be restored, because the next frame draws the scene with whatever
            // projection the batch holds.
            lot.setProjectionMatrix(projectionScene);
        }
        // Purge des teintures en trop une fois la trame dessinée.
        if (toile.atelier() instanceof AtelierGdx) {
            ((AtelierGdx) toile.atelier()).purgerTeintures();
        }

        final Telecommande.Capture demandee = telecommande.captureDemandee();
        if (demandee != null) {
            // The read happens after both passes are drawn, so the image includes the touch
            // overlay. The final true flips the rows, which come bottom-up.
            final Pixmap p = Pixmap.createFromFrameBuffer(0, 0, largeurEcran, hauteurEcran);
            PixmapIO.writePNG(Gdx.files.absolute(demandee.fichier()), p, -1, true);
            p.dispose();
            if (demandee.quitter()) {
                Gdx.app.exit();
            }
        }

        final String capture = System.getProperty("capture");
        final int tramesVoulues = Integer.getInteger("capture.trames", 90);
        // The counter only advances while -Dcapture is set, so the exit happens at exactly frame
        // capture.trames (90 by default).
        if (capture != null && ++trames == tramesVoulues) {
            // Capture de l'écran entier en PNG après le nombre de trames voulu, puis sortie.
            final Pixmap p = ScreenUtils.getFrameBufferPixmap(0, 0, largeurEcran, hauteurEcran);
            // Le tampon se lit du bas vers le haut : l'image est retournée à l'écriture.
            PixmapIO.writePNG(Gdx.files.absolute(capture), p, -1, true);
            p.dispose();
            Gdx.app.exit();
        }
    }

    /**
     * Un ordre de télécommande, depuis n'importe quel fil (celui d'Android pour une diffusion) :
     * il attend le prochain pas du jeu pour s'exécuter.
     */
    public void ordonner(final String ordre) {
        telecommande.recevoir(ordre);
    }

    @Override
    public void pause() {
        // pause can arrive before create has built the state.
        if (etat != null) {
            etat.marquerSituationSure();
        }
    }

    @Override
    public void dispose() {
        // Each resource is checked for null because dispose can follow a create that stopped
        // partway.
        if (toile != null) {
            toile.close();
            if (toile.atelier() instanceof AtelierGdx) {
                ((AtelierGdx) toile.atelier()).fermer();
            }
        }
        if (lot != null) {
            lot.dispose();
        }
        if (polices != null) {
            polices.close();
        }
    }
}
