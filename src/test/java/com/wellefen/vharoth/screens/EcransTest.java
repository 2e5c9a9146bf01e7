/*
 * Plays the Swing game from the keyboard: key events go to GamePanel and GameState advances in
 * fixed 1/60 s steps. Each mode reached is drawn offscreen at 480×320 and must differ clearly from
 * the panel background. A single test walks through title, exploration, the F1 overlay, journal,
 * pause, shop, dialogue, a lost fight, game over, a won fight and victory. It moves the player
 * next to the merchant and the DAME NPC and adds enemies directly. The save location goes to a
 * fresh temporary directory before the panel is built and is cleared afterward.
 */
package com.wellefen.vharoth.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellefen.vharoth.GamePanel;
import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.persistence.Sauvegarde;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.IntBinaryOperator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Le jeu Swing joué au clavier : chaque mode dessine sa scène par-dessus le fond. */
public class EcransTest {

    private GameState etat;
    private GamePanel panneau;

    @Before
    public void preparer() throws Exception {
        Sauvegarde.fixerEmplacement(Files.createTempDirectory("vharoth-ecrans").resolve("partie.txt"));
        etat = new GameState(2026L);
        panneau = new GamePanel(etat);
    }

    @After
    public void ranger() {
        Sauvegarde.fixerEmplacement(null);
    }

    private void pas(int n) {
        for (int i = 0; i < n; i++) {
            // Each step handles input first and then updates, both reading the panel's current
            // input state.
            etat.gererEntrees(panneau.getEntrees());
            etat.update(1.0 / 60.0, panneau.getEntrees());
        }
    }

    /** Une touche frappée sur le panneau, puis le temps qu'un passage se fasse. */
    private void taper(int touche) {
        // One step runs while the key is held so the press is seen. After the release, 25 steps,
        // about 0.42 s, give the change of mode time to finish.
        panneau.keyPressed(new KeyEvent(panneau, KeyEvent.KEY_PRESSED, 0, 0, touche, KeyEvent.CHAR_UNDEFINED));
        pas(1);
        panneau.keyReleased(new KeyEvent(panneau, KeyEvent.KEY_RELEASED, 0, 0, touche, KeyEvent.CHAR_UNDEFINED));
        pas(25);
    }

    /** La scène du mode {@code attendu}, dessinée hors écran. */
    private BufferedImage scene(GameState.Mode attendu) {
        // The mode is asserted before drawing, so a wrong mode fails with its name instead of a
        // misleading pixel count.
        assertEquals(attendu, etat.getMode());
        BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        panneau.dessinerScene(g);
        g.dispose();
        return image;
    }

    /** Les pixels de {@code image} qui s'écartent nettement de {@code fond}, un pixel ou une autre image. */
    private static int ecarts(BufferedImage image, IntBinaryOperator fond) {
        int n = 0;
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 480; x++) {
                int p = image.getRGB(x, y);
                int f = fond.applyAsInt(x, y);
                // The difference is the largest of the three channel gaps. For example, 0x808080
                // against 0x606060 gives 32, which stays under the 40 threshold and is not
                // counted.
                int ecart = Math.max(Math.abs(((p >> 16) & 0xFF) - ((f >> 16) & 0xFF)),
                        Math.max(Math.abs(((p >> 8) & 0xFF) - ((f >> 8) & 0xFF)), Math.abs((p & 0xFF) - (f & 0xFF))));
                if (ecart > 40) n++;
            }
        }
        return n;
    }

    /** Les pixels de la scène qui s'écartent nettement du fond du panneau. */
    private int dessines(GameState.Mode attendu) {
        int fond = panneau.getBackground().getRGB();
        return ecarts(scene(attendu), (x, y) -> fond);
    }

    private void assertDessine(GameState.Mode mode) {
        int n = dessines(mode);
        // At least 3000 of the 153600 pixels must differ, about 2 percent of the scene.
        assertTrue(mode + " : " + n + " pixels dessinés", n > 3000);
    }

    private void attendre(GameState.Mode mode) {
        // Waits up to 300 steps, 5 s of game time, without failing; the scene call that follows
        // asserts the mode.
        for (int i = 0; i < 300 && etat.getMode() != mode; i++) pas(1);
    }

    @Test
    public void chaqueModeDessineSaScene() {
        assertDessine(GameState.Mode.TITRE);
        taper(KeyEvent.VK_ENTER);
        assertDessine(GameState.Mode.EXPLORATION);
        BufferedImage explore = scene(GameState.Mode.EXPLORATION);

        // Le mode développeur ajoute son bloc à l'exploration.
        taper(KeyEvent.VK_F1);
        // The overlay is measured against the plain exploration image pixel by pixel and must
        // change more than 1000 pixels.
        assertTrue(ecarts(scene(GameState.Mode.EXPLORATION), explore::getRGB) > 1000);
        taper(KeyEvent.VK_F1);

        taper(KeyEvent.VK_J);
        assertDessine(GameState.Mode.JOURNAL);
        taper(KeyEvent.VK_J);
        taper(KeyEvent.VK_ESCAPE);
        assertDessine(GameState.Mode.PAUSE);
        taper(KeyEvent.VK_ESCAPE);

        Player heros = etat.getPlayer();
        int[] comptoir = etat.tuileDuMarchand();
        // Tiles are 16 pixels, and the 2-pixel inset puts the player inside the merchant's tile
        // rather than on its edge.
        heros.setPosition(comptoir[0] * 16 + 2, comptoir[1] * 16 + 2);
        taper(KeyEvent.VK_E);
        assertDessine(GameState.Mode.BOUTIQUE);
        taper(KeyEvent.VK_ESCAPE);

        GameState.PnjPose pose = etat.pnjs().stream().filter(p -> p.pnj() == Pnj.DAME).findFirst().orElseThrow();
        // The player stands on the tile just below the NPC before pressing E.
        heros.setPosition(pose.tx() * 16 + 2, (pose.ty() + 1) * 16 + 2);
        taper(KeyEvent.VK_E);
        assertDessine(GameState.Mode.DIALOGUE);
        // Enter is pressed up to 40 times, stopping as soon as the dialogue closes.
        for (int i = 0; i < 40 && etat.getMode() == GameState.Mode.DIALOGUE; i++) taper(KeyEvent.VK_ENTER);

        // Un cyclope sur un héros à bout de souffle : la chute.
        heros.setHealth(1);
        // With 1 health and the cyclops placed on the player's exact position, combat starts on
        // its own; Random(7) keeps the enemy's draws repeatable.
        etat.getEnnemis().add(new Enemy(EnemyType.CYCLOPE, heros.getXReel(), heros.getYReel(), new Random(7), false));
        attendre(GameState.Mode.COMBAT);
        for (int i = 0; i < 100 && etat.getMode() == GameState.Mode.COMBAT; i++) taper(KeyEvent.VK_ENTER);
        assertDessine(GameState.Mode.GAME_OVER);
        taper(KeyEvent.VK_ENTER);

        // Un dragon à un souffle de la fin : la victoire.
        Enemy dragon = new Enemy(EnemyType.DRAGON, heros.getXReel(), heros.getYReel(), new Random(7), false);
        // The dragon starts at 1 health, so the fight should end in victory within the 60 Enter
        // presses allowed.
        dragon.setHealth(1);
        etat.getEnnemis().add(dragon);
        attendre(GameState.Mode.COMBAT);
        assertDessine(GameState.Mode.COMBAT);
        for (int i = 0; i < 60 && etat.getMode() == GameState.Mode.COMBAT; i++) taper(KeyEvent.VK_ENTER);
        assertDessine(GameState.Mode.VICTOIRE);
    }
}
