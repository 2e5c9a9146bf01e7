/*
 * Builds the world renderer, combat screen, keyboard handler and screen dispatcher around one
 * shared GameState, and merges keyboard and mouse-as-touch input into the single Entrees source
 * that getEntrees returns. Each paint draws the whole scene into a fixed 480×320 buffer, then
 * enlarges it by the largest whole factor that fits, centred in the panel, with nearest-neighbour
 * interpolation. Mouse positions go through the inverse of that mapping, so touch coordinates land
 * in the same 480×320 frame as the drawing. A key press clears the touch state before the keyboard
 * handler sees it.
 */
package com.wellefen.vharoth;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.input.Entrees;
import com.wellefen.vharoth.input.EntreesMultiples;
import com.wellefen.vharoth.input.InputHandler;
import com.wellefen.vharoth.input.Tactile;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.ToileJava2D;
import com.wellefen.vharoth.screens.EcranCombat;
import com.wellefen.vharoth.screens.Ecrans;
import com.wellefen.vharoth.screens.RenduMonde;

public class GamePanel extends JPanel implements KeyListener {

  /**
   * Created on the first paint and then reused; its size never changes because the scene is always
   * 480×320.
   */
  private BufferedImage tampon;

  private final Tactile tactile = new Tactile();
  private final GameState etat;
  private final RenduMonde monde;
  private final EcranCombat combat;
  private final InputHandler clavier;
  private final EntreesMultiples toutesLesEntrees;
  private final Ecrans ecrans;

  public GamePanel(GameState etat) {
    this.etat = etat;

    monde = new RenduMonde(etat);
    combat = new EcranCombat(etat, monde);
    clavier = new InputHandler();
    // Both sources sit behind this one object, so whatever reads getEntrees sees keyboard and
    // touch together.
    toutesLesEntrees = new EntreesMultiples(clavier, tactile);
    ecrans = new Ecrans(etat, monde, combat, tactile);

    brancherLeTactile();

    // Taille 2x
    setPreferredSize(new Dimension(480 * 2, 320 * 2));
    setBackground(new Color(10, 12, 20));
    // Needed for the panel to receive the key events it registers for on the next line.
    setFocusable(true);
    addKeyListener(this);
  }

  public Entrees getEntrees() {
    return toutesLesEntrees;
  }

  public InputHandler getClavier() {
    return clavier;
  }

  /**
   * Branche la souris sur le tactile : appui, glissé et relâche, en
   * coordonnées de la scène 480×320.
   */
  private void brancherLeTactile() {
    java.awt.event.MouseAdapter souris =
        new java.awt.event.MouseAdapter() {
          @Override
          public void mousePressed(java.awt.event.MouseEvent e) {
            // Every mouse event uses pointer 0, so the mouse behaves as a single finger.
            tactile.poser(
                0,
                versScene(e.getX(), true),
                versScene(e.getY(), false));
          }

          @Override
          public void mouseDragged(java.awt.event.MouseEvent e) {
            tactile.glisser(
                0,
                versScene(e.getX(), true),
                versScene(e.getY(), false));
          }

          @Override
          public void mouseReleased(java.awt.event.MouseEvent e) {
            tactile.lever(0);
          }
        };
    addMouseListener(souris);
    addMouseMotionListener(souris);
  }

  /** Une abscisse ou ordonnée d'écran, ramenée dans le repère virtuel 480×320. */
  private int versScene(int coordonnee, boolean horizontale) {
    // Worked example: in a 1000×700 panel the factor is 2 and the horizontal margin is (1000 −
    // 960) / 2 = 20, so screen x 500 maps to (500 − 20) / 2 = 240. Points in the margins are not
    // clamped and can fall outside 0–479 or 0–319.
    int facteur = facteurDAffichage();
    int marge =
        horizontale
            ? (getWidth() - facteur * 480) / 2
            : (getHeight() - facteur * 320) / 2;
    return (coordonnee - marge) / facteur;
  }

  /** Le grossissement entier le plus grand qui tient dans la fenêtre. */
  private int facteurDAffichage() {
    // The floor of 1 keeps the divisor in versScene from being zero when the panel is smaller than
    // 480×320, for example before layout. In that case the scene is drawn at 1× and can overflow
    // the panel.
    return Math.max(
        1, Math.min(getWidth() / 480, getHeight() / 320));
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // Une saisie clavier efface l'état tactile.
    tactile.oublier();
    clavier.keyPressed(e);
  }

  @Override
  public void keyReleased(KeyEvent e) {
    clavier.keyReleased(e);
  }

  @Override
  public void keyTyped(KeyEvent e) {}

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D fenetre = (Graphics2D) g;
    int facteur = facteurDAffichage();
    int l = 480 * facteur;
    int h = 320 * facteur;
    // La scène se dessine en 480×320 ; on l'agrandit d'un facteur entier, au plus proche voisin : pixel art net.
    if (tampon == null) {
      tampon = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
    }
    Graphics2D g2d = tampon.createGraphics();
    try {
      // The whole scene is redrawn on each paint. The finally block releases the buffer's graphics
      // even if drawing throws.
      dessinerScene(g2d);
    } finally {
      g2d.dispose();
    }
    fenetre.setRenderingHint(
        RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    // This offset must match the margin computed in versScene, or clicks will stop lining up with
    // what is drawn.
    fenetre.drawImage(tampon, (getWidth() - l) / 2, (getHeight() - h) / 2, l, h, null);
  }

  /**
   * Compose toute la scène sur le graphique donné.
   */
  public void dessinerScene(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    // The panel's background colour is handed to the screens as their clear colour.
    ecrans.dessinerScene(new ToileJava2D(g), Teinte.de(getBackground()));
  }
}
