package com.wellefen.vharoth;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.wellefen.vharoth.audio.SonsJavax;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.persistence.Reglages;
import com.wellefen.vharoth.persistence.Sauvegarde;

public class Game extends JFrame {
    /** Pas d'un cycle logique : 60 cycles par seconde. */
    private static final double PAS = 1.0 / 60.0;
    /**
     * 1e9 / 60, truncated. Timing counts in PAS_NS, while update receives PAS in seconds.
     */
    private static final long PAS_NS = 16_666_666L;

    private volatile boolean enMarche = true;
    private GameState gameState;
    private GamePanel gamePanel;

    public Game() {
        gameState = new GameState(System.nanoTime());
        gamePanel = new GamePanel(gameState);
        setTitle("Vharoth — Le Réveil du Dragon");
        // The window listener below stops the loop before the process exits.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setResizable(false);

        add(gamePanel);
        pack();
        setLocationRelativeTo(null);

        // Fermeture : on arrête la boucle, libère la fenêtre et quitte.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                enMarche = false;
                dispose();
                System.exit(0);
            }
        });

        demarrerBoucle();
    }

    // Cycle logique à pas fixe et cadencé sur l'horloge nanométrique ; l'affichage ne se peint qu'au rythme des mises à jour, avec un temps mort court entre les tours.
    private void demarrerBoucle() {
        Thread boucle = new Thread(() -> {
            long precedent = System.nanoTime();
            double accumulateur = 0;
            while (enMarche) {
                long maintenant = System.nanoTime();
                accumulateur += maintenant - precedent;
                precedent = maintenant;
                // Après une pause trop longue : on ne rattrape pas d'un coup,
                // on plafonne à cinq pas.
                if (accumulateur > PAS_NS * 5) {
                    accumulateur = PAS_NS * 5;
                }
                while (accumulateur >= PAS_NS) {
                    accumulateur -= PAS_NS;
                    // Each step runs on the Swing event thread, the one that paints and receives
                    // key events. gameState is read when the step runs, so steps queued before a
                    // reload act on the loaded game.
                    SwingUtilities.invokeLater(() -> {
                        // Steps still queued when the window closes do nothing.
                        if (!enMarche) return;
                        // Les entrées, puis la mise à jour d'un pas.
                        gameState.gererEntrees(gamePanel.getEntrees());
                        gameState.update(PAS, gamePanel.getEntrees());
                        // Reprise demandée : la partie sauvegardée
                        // remplace l'état courant.
                        if (gameState.veutReprendreUnePartie()) {
                            reprendreLaPartieSauvegardee();
                            // No repaint here, since the reload repaints on its own.
                            return;
                        }
                        // Quitter, depuis le menu pause.
                        if (gameState.veutQuitter()) {
                            // The intended exit is recorded before System.exit ends the process.
                            Sauvegarde.marquerSortieVoulue();
                            System.exit(0);
                        }
                        gamePanel.repaint();
                    });
                }
                // Un court temps mort entre deux tours.
                try {
                    // The short sleep keeps the thread from spinning. An interrupt restores the
                    // flag and ends the loop.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }, "boucle-de-jeu");
        // A daemon thread does not by itself keep the JVM alive.
        boucle.setDaemon(true);
        boucle.start();
    }

    /**
     * Remplace la partie en cours par celle du fichier de sauvegarde par
     * défaut. En cas d'échec, le modèle le signale et le jeu continue sur
     * sa partie courante.
     */
    private void reprendreLaPartieSauvegardee() {
        GameState charge = GameState.charger(Sauvegarde.fichierParDefaut());
        // A failed load leaves the current state and panel untouched.
        if (charge == null) {
            gameState.signalerEchecDeReprise();
            gamePanel.repaint();
            return;
        }
        // The new panel gets fresh screens and inputs for the loaded state. Focus moves to it so
        // keys reach it.
        remove(gamePanel);
        gameState = charge;
        gamePanel = new GamePanel(charge);
        add(gamePanel);
        pack();
        gamePanel.requestFocusInWindow();
        gamePanel.repaint();
    }

    public GameState getGameState() {
        return gameState;
    }

    public static void main(String[] args) {
        // Branche le son sur Java Sound.
        SonsJavax.brancher();
        // Les réglages se chargent avant l'ouverture de la fenêtre.
        Reglages.demarrer();
        SwingUtilities.invokeLater(() -> {
            // The window is built on the event thread, where Swing components belong.
            Game jeu = new Game();
            jeu.setVisible(true);
            jeu.gamePanel.requestFocusInWindow();
        });
    }
}
