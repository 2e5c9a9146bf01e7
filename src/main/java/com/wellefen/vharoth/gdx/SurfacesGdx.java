package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.input.EntreesMultiples;
import com.wellefen.vharoth.input.Tactile;
import com.wellefen.vharoth.render.Atelier;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;
import com.wellefen.vharoth.screens.Ecrans;

/**
 * LA RECETTE DES SURFACES.
 *
 * Verifie, avec un vrai contexte OpenGL, que les surfaces hors-champ fonctionnent.
 * Deux temperaments :
 * <ul>
 *   <li><b>instantane</b> — la mere abrite une fille, se trace PAR-DESSUS, se fige : les
 *       deux taches de la mere vivent (la mere survivant a sa fille) ;</li>
 *   <li><b>fumee</b> — un premier combat joue VRAIMENT ({@link Ecrans} + {@link GameState}),
 *       sa scene est rendue puis capturee a l'ecran : l'instantane doit etre eclaire.</li>
 * </ul>
 */
public class SurfacesGdx extends ApplicationAdapter {

   private SpriteBatch lot;
   private PoliceGdx polices;
   private ToileGdx toile;
   private Ecrans ecrans;
   private GameState etat;
   private EntreesMultiples entrees;
   private EntreesGdx clavier;
   private int trames;
   private int echecs;
   private boolean fini;

   @Override
   public void create () {
      lot = new SpriteBatch();
      OrthographicCamera cam = new OrthographicCamera();
      cam.setToOrtho(true, 480, 320);
      lot.setProjectionMatrix(cam.combined);

      polices = new PoliceGdx();
      toile = new ToileGdx(lot, polices, 480, 320);

      imbrication();
      preparerPremierCombat();
   }

   // =========================================================================
   // L'INSTANTANE — une fille imbriquee dans une mere
   // =========================================================================

   private void imbrication() {
      Atelier atelier = toile.atelier();

      Atelier.Surface mere = atelier.surface(64, 32, true);
      Toile dedans = mere.toile();
      dedans.couleur(new Teinte(220, 20, 20));
      dedans.rectangle(0, 0, 64, 32);               // le vif de la mere

      Atelier.Surface fille = atelier.surface(16, 16, true);
      fille.toile().couleur(new Teinte(20, 20, 220));
      fille.toile().rectangle(0, 0, 16, 16);
      // The daughter is frozen and released while the mother is still open, so the green drawn
      // next checks that drawing returns to the mother.
      fille.figer().liberer();

      dedans.couleur(new Teinte(20, 220, 20));      // apres la fille : la moitie gauche en vert
      dedans.rectangle(0, 0, 32, 32);

      Planche resultat = mere.figer();
      Pixmap px = ((PlancheGdx) resultat).copieProcesseur();

      // a gauche le vert trace apres la fille, a droite le rouge d'avant : les deux doivent tenir
      int gauche = px.getPixel(8, 16);     // dans le vert
      int droite = px.getPixel(56, 16);    // dans le rouge

      // RGBA8888 puts red in the top byte and green at >>> 16: the left sample must be strongly
      // green and weakly red, the right one the opposite.
      boolean vertSurvit = ((gauche >>> 16) & 0xff) > 150 && ((gauche >>> 24) & 0xff) < 100;
      boolean rougeSurvit = ((droite >>> 24) & 0xff) > 150 && ((droite >>> 16) & 0xff) < 100;
      if (vertSurvit && rougeSurvit) {
         System.out.println("imbrication : la mere survit a sa fille");
      }
      else {
         System.out.printf("imbrication : ECHEC — apres la fille le trace n'atteint plus la mere"
               + " (gauche %08x, droite %08x)%n", gauche, droite);
         echecs++;
      }
      resultat.liberer();
   }

   // =========================================================================
   // LE MONDE RENDU — un vrai premier combat
   // =========================================================================

   private void preparerPremierCombat() {
      // Fixed seed, so every run plays the same world.
      etat = new GameState(2026L);
      Tactile tactile = new Tactile();
      ecrans = Ecrans.pour(etat, tactile);
      clavier = new EntreesGdx(tactile, new EntreesGdx.VersScene() {
         // The window is twice the scene's scale, so event coordinates are halved.
         public int x(int e) { return e / 2; }   // fenetre elargie (1000×500) : coordonnees
         public int y(int e) { return e / 2; }   // ramenees a la scene
      });
      entrees = new EntreesMultiples(clavier, tactile);

      // One step runs with Enter held, so the state sees the key before its release.
      clavier.keyDown(com.badlogic.gdx.Input.Keys.ENTER);   // un pas avec Entree enfoncee
      pas(); clavier.keyUp(com.badlogic.gdx.Input.Keys.ENTER);

      // The enemy is placed on the player and seeded so the fight starts the same way on every
      // run.
      etat.getEnnemis().add(new com.wellefen.vharoth.characters.Enemy(
            com.wellefen.vharoth.characters.EnemyType.LARVE,
            etat.getPlayer().getXReel(), etat.getPlayer().getYReel(), new java.util.Random(7L)));
      // At most 200 steps of 1/60 s, about 3.3 s of game time.
      for (int i = 0; i < 200 && etat.getMode() != GameState.Mode.COMBAT; i++) {
         pas();
      }
      if (etat.getMode() != GameState.Mode.COMBAT) {
         System.out.println("premier combat : ECHEC — le combat ne s'engage pas");
         echecs++;
         fini = true;
         com.badlogic.gdx.Gdx.app.exit();
      }
   }

   private void pas() {
      etat.gererEntrees(entrees);
      etat.update(1.0 / 60.0, entrees);
   }

   // =========================================================================
   // LA FUMEE — la scene de jeu capturee, puis verifiee eclairee
   // =========================================================================

   @Override
   public void render () {
      // Exit has been requested; nothing more is drawn.
      if (fini) return;
      ScreenUtils.clear(0f, 0f, 0f, 1f);

      lot.begin();
      ecrans.dessinerScene(toile, new Teinte(10, 12, 20));
      lot.end();

      // Only the first frame is captured; the loop still ends after the third.
      if (trames == 0) {
         // capturer l'ecran aux dimensions reelles du tampon, compter les points eclaires
         // (un sur cinq dans chaque sens) ; les 8 bits de poids faible (alpha) sont ignores
         int cadreL = com.badlogic.gdx.Gdx.graphics.getBackBufferWidth();
         int cadreH = com.badlogic.gdx.Gdx.graphics.getBackBufferHeight();
         // The back buffer can be larger than the 1000×500 window on high-density screens, hence
         // its own dimensions.
         Pixmap ecran = Pixmap.createFromFrameBuffer(0, 0, cadreL, cadreH);
         int clairs = 0;
         for (int y = 0; y < ecran.getHeight(); y += 5) {
            for (int x = 0; x < ecran.getWidth(); x += 5) {
               // Pixmap pixels are RGBA8888, so >>> 8 drops alpha and leaves 0xRRGGBB; the scene
               // background (10, 12, 20) is 0x0A0C14, below 0x101010, so it is never counted.
               if (((ecran.getPixel(x, y) >>> 8) & 0xFFFFFF) > 0x101010) clairs++;
            }
         }
         ecran.dispose();
         // At 1000×500, one sample in five each way gives 200×100 = 20000 points; 200 is 1% of
         // them.
         if (clairs > 200) {
            System.out.println("premier combat : l'instantane du monde a " + clairs
                  + " points eclaires — il n'est pas noir");
         }
         else {
            System.out.println("premier combat : ECHEC — instantane quasi noir (" + clairs
                  + " points eclaires)");
            echecs++;
         }
      }
      if (++trames >= 3) {
         System.out.println("ressources : " + ComptesGl.etat());
         fini = true;
         com.badlogic.gdx.Gdx.app.exit();
      }
   }

   public static void main (String[] args) {
      SurfacesGdx recette = new SurfacesGdx();
      com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration config =
            new com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration();
      config.setWindowedMode(1000, 500);
      // tampon avec canal alpha, profondeur 16 bits et stencil 8 bits
      config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
      // The LWJGL3 application runs its loop inside this constructor, so the failure count is read
      // only after the window has closed.
      new com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application(recette, config);
      System.out.println(recette.echecs == 0 ? "SURFACES : tout va bien"
            : "SURFACES : " + recette.echecs + " echec(s)");
      // A non-zero exit code signals at least one failure.
      System.exit(recette.echecs == 0 ? 0 : 1);
   }
}
