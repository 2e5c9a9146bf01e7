package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;
import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.input.EntreesMultiples;
import com.wellefen.vharoth.input.Tactile;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.screens.Ecrans;

import java.util.Random;

/**
 * Essai de rencontre : provoque un combat contre {@code -Dtype} (squelette par
 * défaut), le reconduit {@code -Dcombats} fois, vérifie que le décor reste
 * dessiné après chaque retour, puis juge les ressources GL vivantes. Le code de
 * sortie est non nul en cas d'anomalie.
 */
public class RencontreGdx extends ApplicationAdapter {

    /** Plafond de formes vivantes au-delà duquel le cache est jugé fautif. */
    private static final int PLAFOND_FORMES = 200;

    /** Combats à reconduire avant le verdict. */
    private final int combatsVoulus = Integer.getInteger("combats", 1);
    private int combatsFinis;
    private int echecs;
    /**
     * -1 means no reference yet, and juger then gives no verdict. With fewer than three combats,
     * it never gets one.
     */
    private int horsTeintureReference = -1;
    private int tamponsReference = -1;
    private GameState etat;
    private ToileGdx toile;
    private SpriteBatch lot;
    private PoliceGdx polices;
    private EntreesGdx clavier;
    private EntreesMultiples entrees;
    private Ecrans ecrans;
    private int trames;
    private EnemyType type;
    /** Pixels eclaires du monde au premier retour, le repere du test d'effondrement. */
    private int mondeClairReference = -1;

    @Override
    public void create() {
        // A fixed seed makes each run of the test start from the same world.
        etat = new GameState(2026L);
        Tactile tactile = new Tactile();
        ecrans = Ecrans.pour(etat, tactile);
        // La fenêtre fait 960x640 pour une scène 480x320 : les coordonnées
        // d'écran sont divisées par 2.
        clavier = new EntreesGdx(tactile, new EntreesGdx.VersScene() {
            @Override public int x(final int e) { return e / 2; }
            @Override public int y(final int e) { return e / 2; }
        });
        entrees = new EntreesMultiples(clavier, tactile);
        lot = new SpriteBatch();
        OrthographicCamera camera = new OrthographicCamera();
        camera.setToOrtho(true, 480f, 320f);
        lot.setProjectionMatrix(camera.combined);
        polices = new PoliceGdx();
        toile = new ToileGdx(lot, polices, 480, 320);
        // Une frappe d'Entrée, puis on provoque le combat.
        clavier.keyDown(Input.Keys.ENTER);
        pas();
        clavier.keyUp(Input.Keys.ENTER);
        // An unknown -Dtype name throws from valueOf before any combat.
        type = EnemyType.valueOf(System.getProperty("type", "SQUELETTE"));
        provoquer();
        System.out.println("mode : " + etat.getMode() + " contre " + type);
        precedente = System.nanoTime();
    }

    /** Fait naître une bête sur le joueur et avance jusqu'au combat (120 pas au plus). */
    private void provoquer() {
        // PV et PM remis au plein pour que le joueur tienne le combat.
        etat.getPlayer().soigner(9999);
        etat.getPlayer().restaurerPm(9999);
        // The creature spawns on the player's exact position with a fixed seed, so the encounter
        // starts within the next steps. 120 steps is two seconds at 60 Hz.
        etat.getEnnemis().add(new Enemy(type, etat.getPlayer().getXReel(),
                etat.getPlayer().getYReel(), new Random(7L)));
        for (int i = 0; i < 120 && etat.getMode() != GameState.Mode.COMBAT; i++) {
            pas();
        }
    }

    /** Un pas de simulation à 60 Hz. */
    private void pas() {
        etat.gererEntrees(entrees);
        etat.update(1.0 / 60.0, entrees);
    }

    private long precedente;

    // Début de la trame en cours, lu par le fil de garde qui signale les trames
    // lentes avec la pile du fil GL.
    private volatile long debutTrame;
    private Thread filGl;

    @Override
    public void render() {
        // Fil de garde, daemon : toutes les 40 ms, imprime la pile du fil GL
        // si la trame en cours dure plus de 80 ms.
        if (filGl == null) {
            filGl = Thread.currentThread();
            // The daemon thread reads debutTrame every 40 ms. A frame over 80 ms, about five
            // frames at 60 Hz, is reported again on each poll while it lasts. 0 means no frame has
            // started yet.
            Thread garde = new Thread(() -> {
                while (true) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                    long d = debutTrame;
                    if (d != 0 && System.nanoTime() - d > 80_000_000L) {
                        StackTraceElement[] pile = filGl.getStackTrace();
                        StringBuilder b = new StringBuilder("TRAME LENTE, pile :");
                        for (int i = 0; i < Math.min(8, pile.length); i++) {
                            b.append("\n    ").append(pile[i]);
                        }
                        System.out.println(b);
                    }
                }
            }, "garde");
            garde.setDaemon(true);
            garde.start();
        }
        // The volatile write is what lets the guard thread see the new start time.
        debutTrame = System.nanoTime();
        long avant = debutTrame;
        // Une frappe d'Entrée toutes les 40 trames fait avancer le combat.
        if (trames % 40 == 20) {
            clavier.keyDown(Input.Keys.ENTER);
        }
        if (trames % 40 == 21) {
            clavier.keyUp(Input.Keys.ENTER);
        }
        pas();
        ScreenUtils.clear(0f, 0f, 0f, 1f);
        lot.begin();
        ecrans.dessinerScene(toile, new Teinte(10, 12, 20));
        lot.end();
        // Only the step and the draw are timed, not the buffer swap.
        long duree = (System.nanoTime() - avant) / 1_000_000;
        // On n'imprime que les trames lentes.
        if (duree > 100) {
            System.out.println("trame " + trames + " : " + duree + " ms  (mode " + etat.getMode() + ")");
        }

        // The first second is skipped. provoquer then puts the mode back to combat, so one return
        // is counted only once.
        if (trames > 60 && etat.getMode() == GameState.Mode.EXPLORATION) {
            combatsFinis++;
            System.out.println("combat " + combatsFinis + " fini, trame " + trames
                    + ", ressources vivantes : " + ComptesGl.vivantes()
                    + "  [" + ComptesGl.etat() + "]");
            verifierLeMonde();
            // Le troisième retour donne le repère : au-delà, les ressources ne
            // doivent plus monter.
            if (combatsFinis == 3) {
                horsTeintureReference = horsTeinture();
                tamponsReference = ComptesGl.vivantes("tampon");
            }
            if (combatsFinis >= combatsVoulus) {
                juger();
                System.out.println("fin : " + trames + " trames, mode " + etat.getMode());
                Gdx.app.exit();
            } else {
                provoquer();
            }
        }
        // Garde-fou : 900 trames par combat voulu.
        if (++trames >= 900L * Math.max(1, combatsVoulus)) {
            System.out.println("fin (garde-fou) : " + trames + " trames, mode " + etat.getMode()
                    + ", combats finis " + combatsFinis);
            echecs++;
            Gdx.app.exit();
        }
    }

    /**
     * Compte les points éclairés de la scène après chaque retour de combat. Le
     * premier retour donne le repère ; moins de la moitié ensuite est un échec,
     * et la zone est écrite en PNG.
     */
    private void verifierLeMonde() {
        // Zone de la scène dans le tampon arrière, à l'échelle entière, centrée.
        int largeurTampon = Gdx.graphics.getBackBufferWidth();
        int hauteurTampon = Gdx.graphics.getBackBufferHeight();
        // This uses the same centring as the game. In the 960x640 window the scale is 2, so the
        // zone is the whole buffer.
        int entier = Math.max(1, Math.min(largeurTampon / 480, hauteurTampon / 320));
        int zoneL = Math.min(largeurTampon, entier * 480);
        int zoneH = Math.min(hauteurTampon, entier * 320);
        int zoneX = (largeurTampon - zoneL) / 2;
        int zoneY = (hauteurTampon - zoneH) / 2;
        Pixmap zone = Pixmap.createFromFrameBuffer(zoneX, zoneY, zoneL, zoneH);
        int clairs = 0;
        // Every fifth pixel is sampled on both axes, giving 192 x 128 = 24576 samples at 960x640.
        for (int y = 0; y < zone.getHeight(); y += 5) {
            for (int x = 0; x < zone.getWidth(); x += 5) {
                // RGBA8888 lu comme entier 0xRRGGBBAA : on jette alpha.
                if ((zone.getPixel(x, y) >>> 8) > 0x181818) {
                    clairs++;
                }
            }
        }
        // Whatever count the first return gives becomes the reference. A reference of 0 or 1 means
        // the later check can never fail.
        if (mondeClairReference < 0) {
            mondeClairReference = clairs;
            zone.dispose();
            return;
        }
        if (clairs < mondeClairReference / 2) {
            // Le tampon est lu de bas en haut : on retourne les lignes avant
            // d'écrire le PNG.
            String chemin = "monde-effondre-combat" + combatsFinis + ".png";
            try {
                Pixmap droit = new Pixmap(zone.getWidth(), zone.getHeight(), Pixmap.Format.RGBA8888);
                droit.setBlending(Pixmap.Blending.None);
                for (int y = 0; y < zone.getHeight(); y++) {
                    // The rows are copied in reverse, one per row, because the buffer reads
                    // bottom-up.
                    droit.drawPixmap(zone, 0, y, 0, zone.getHeight() - 1 - y, zone.getWidth(), 1);
                }
                PixmapIO.writePNG(Gdx.files.local(chemin), droit);
                droit.dispose();
            } catch (Exception ignore) {
                // le compte rendu, lui, n'attend pas l'image
            }
            System.out.println("ECHEC : le decor s'est effondre apres le combat "
                    + combatsFinis + " — " + clairs
                    + " points eclaires contre " + mondeClairReference
                    + " au premier retour ; cliche : " + chemin);
            echecs++;
        }
        zone.dispose();
    }

    /** Ressources vivantes hors teintures et formes, qui ne doivent plus grandir une fois le régime établi. */
    private static int horsTeinture() {
        return ComptesGl.vivantes()
                - ComptesGl.vivantes("teinture")
                - ComptesGl.vivantes("forme");
    }

    /**
     * Le verdict : tampons et ressources hors teintures comparés au repère du
     * troisième retour, formes et teintures bornées. Rien si le repère manque.
     */
    private void juger() {
        if (horsTeintureReference < 0) {
            return;
        }
        int tampons = ComptesGl.vivantes("tampon");
        if (tampons > tamponsReference) {
            System.out.println("ECHEC : les tampons montent, "
                    + tamponsReference + " -> " + tampons
                    + " — un FrameBuffer fuit par combat");
            echecs++;
        }
        int horsTeinture = horsTeinture();
        if (horsTeinture > horsTeintureReference) {
            System.out.println("ECHEC : hors teintures, les ressources montent, "
                    + horsTeintureReference + " -> " + horsTeinture
                    + " — quelque chose fuit derriere le cache");
            echecs++;
        }
        int formes = ComptesGl.vivantes("forme");
        // Shapes may go up to 200 and tints up to 300. Past those limits the caches count as
        // failing to evict.
        if (formes > PLAFOND_FORMES) {
            System.out.println("ECHEC : " + formes
                    + " formes vivantes — un gabarit par combat, ce n'est plus un cache");
            echecs++;
        }
        int teintures = ComptesGl.vivantes("teinture");
        if (teintures > 300) {
            System.out.println("ECHEC : " + teintures + " teintures vivantes — le plafond ne purge plus");
            echecs++;
        }
        System.out.println(echecs == 0
                ? "RESSOURCES : stables (hors teintures " + horsTeinture
                        + ", tampons " + tampons
                        + ", teintures " + teintures + ")"
                : "RESSOURCES : " + echecs + " anomalie(s)");
    }

    public static void main(String[] args) {
        RencontreGdx recette = new RencontreGdx();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(960, 640);
        // Tampon arrière RGBA 8 bits, profondeur 16, pochoir 8, sans multi-échantillonnage.
        config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
        new Lwjgl3Application(recette, config);
        // Code de sortie non nul en cas d'anomalie.
        System.exit(recette.echecs == 0 ? 0 : 1);
    }
}
