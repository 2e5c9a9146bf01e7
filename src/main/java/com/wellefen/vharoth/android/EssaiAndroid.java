/*
 * Builds a diagnostic screen of text, then places a libGDX rendering view beneath it so that each
 * step of startup can be seen. Every step goes through noter, which records the line in three
 * places: the shared JOURNAL buffer shown on screen, the Android log, and a remote HTTP journal.
 * The nested Ecran adapter runs on the GL thread and reports through the same host methods, so
 * JOURNAL is read and written from two threads under its own lock. onCreate must build the layout
 * before the first noter call, because the UI update uses vue and lancerRendu adds to pile.
 */
package com.wellefen.vharoth.android;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.ScreenUtils;

/** Essai pas à pas de libGDX sur cet appareil, journalisé pas à pas.
 *  Il faut VOIR où ça s'arrête. */
public class EssaiAndroid extends AndroidApplication {

    /**
     * Default journal address, used only when the system property vharoth.journal is not set.
     */
    private static final String MAISON = "http://203.0.113.45:8421/journal";

    private TextView       vue;
    private LinearLayout   colonne;
    private FrameLayout    pile;
    /**
     * Static, so lines build up across every instance in the process; each access locks on the
     * builder itself.
     */
    private static final StringBuilder JOURNAL = new StringBuilder();

    @Override
    protected void onCreate(final Bundle etatSauve) {
        super.onCreate(etatSauve);

        // Replaces the default handler for every thread; the exception is only logged and is not
        // passed on to any earlier handler.
        Thread.setDefaultUncaughtExceptionHandler((fil, ex) ->
                noterErreur("PLANTAGE " + fil.getName(), ex));

        // pile : le texte de diagnostic par-dessus, le rendu dessous qu'on efface.
        pile = new FrameLayout(this);
        // Holds the header and the scrolling log; it stays opaque until rendering is attached.
        colonne = new LinearLayout(this);
        colonne.setOrientation(LinearLayout.VERTICAL);
        colonne.setBackgroundColor(0xFF221830);
        colonne.setPadding(32, 96, 32, 32);

        TextView tete = new TextView(this);
        tete.setText("DRAGON v12 — si vous lisez ceci, l'activité vit.");
        tete.setTextSize(18);
        tete.setTextColor(0xFFF0E0B0);
        colonne.addView(tete);

        // Selectable, so the log text can be copied off the device.
        vue = new TextView(this);
        vue.setTextSize(11);
        vue.setTextColor(0xFFFFE0A0);
        vue.setTextIsSelectable(true);
        ScrollView defile = new ScrollView(this);
        defile.addView(vue);
        colonne.addView(defile);

        pile.addView(colonne);
        setContentView(pile);

        // vue must already exist here, since noter posts a setText on it.
        noter("v12 onCreate — Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ") " + Build.MODEL);
        noter("page memoire : " + pageMemoire() + " octets");
        lancerRendu();
    }

    /**
     * Asks the OS for the page size, returning -1 if the call throws for any reason.
     */
    private static long pageMemoire() {
        try {
            return android.system.Os.sysconf(android.system.OsConstants._SC_PAGESIZE);
        } catch (Throwable t) {
            return -1;
        }
    }

    private void lancerRendu() {
        noter("bouton touche — initialisation libGDX");
        try {
            AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
            config.useImmersiveMode = false;
            // initializeForView returns a View instead of taking over the content, so the render
            // surface can sit inside pile.
            View surface = initializeForView(new Ecran(this), config);
            // FrameLayout draws children in index order, so index 0 puts the surface under
            // colonne.
            pile.addView(surface, 0);              // le rendu AU FOND, le texte par-dessus
            // fond transparent : le rendu se voit sous le texte
            colonne.setBackgroundColor(0x00000000);
            noter("surface ajoutee, fond du diagnostic rendu transparent");
        } catch (Throwable t) {
            // On failure the column keeps its opaque background and only the text shows.
            noterErreur("ECHEC initializeForView", t);
        }
    }

    void noter(final String ligne) {
        synchronized (JOURNAL) {           // le fil du rendu note aussi
            JOURNAL.append(ligne).append('\n');
        }
        android.util.Log.i("DRAGON", ligne);
        // The UI thread re-reads the whole buffer under the lock, so even a late-running post
        // shows every line noted so far.
        runOnUiThread(() -> {
            synchronized (JOURNAL) {
                vue.setText(JOURNAL.toString());
            }
        });
        // Each call starts its own sending thread; lines may reach the remote journal out of
        // order.
        telephoner(ligne);
    }

    /**
     * Walks the whole cause chain and keeps at most six stack frames per throwable. For example, a
     * wrapped exception with one cause gives two CAUSE sections of up to six frames each.
     */
    void noterErreur(final String intro, final Throwable ex) {
        StringBuilder s = new StringBuilder(intro);
        Throwable c = ex;
        while (c != null) {
            s.append("\nCAUSE : ").append(c);
            int n = 0;
            for (StackTraceElement el : c.getStackTrace()) {
                s.append("\n    ").append(el);
                if (++n == 6) break;
            }
            c = c.getCause();
        }
        noter(s.toString());
    }

    /** Envoie la ligne au journal distant, dans un fil à part. Une erreur réseau est
     *  ignorée : le journal de l'écran reste. */
    private void telephoner(final String ligne) {
        new Thread(() -> {
            java.net.HttpURLConnection co = null;
            try {
                co = (java.net.HttpURLConnection)
                        new java.net.URL(System.getProperty("vharoth.journal", MAISON)
                                .split(",")[0]).openConnection();
                co.setRequestMethod("POST");
                co.setDoOutput(true);
                co.setConnectTimeout(4000);
                co.setReadTimeout(4000);
                try (java.io.OutputStream corps = co.getOutputStream()) {
                    corps.write(ligne.getBytes("UTF-8"));
                }
                // Reading the response code makes the request actually go out and wait for a
                // reply; the body is never read.
                co.getResponseCode();
            } catch (Exception trop) {
                // pas de réseau : le journal de l'écran reste, et c'est tout.
            } finally {
                if (co != null) co.disconnect();
            }
        }).start();
    }

    /** La classe du rendu, dans sa bulle : si elle échoue, c'est noté aussi
     *  au lieu de tuer l'activité. */
    static class Ecran extends ApplicationAdapter {
        private final EssaiAndroid hote;
        Ecran(EssaiAndroid hote) { this.hote = hote; }

        /**
         * These stay null until create gets that far; render checks only batch.
         */
        private SpriteBatch batch; private BitmapFont fonte;
        private Texture sol, carre;
        private int trames;

        @Override
        public void create() {
            try {
                hote.noter("create : GL " + Gdx.gl.glGetString(GL20.GL_VERSION));
                hote.noter("surface " + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
                batch = new SpriteBatch();
                // A 1×1 white texture that the batch colour tints, so it can draw solid rectangles
                // of any size.
                Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                pm.setColor(Color.WHITE);
                pm.fill();
                carre = new Texture(pm);
                pm.dispose();
                sol = new Texture(Gdx.files.internal("tuiles/terrain/Floor.png"));
                // Nearest filtering keeps the 16 px tiles sharp when they are drawn at 32 px.
                sol.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                FreeTypeFontGenerator generateur = new FreeTypeFontGenerator(
                        Gdx.files.internal("polices/jersey10.ttf"));
                FreeTypeFontGenerator.FreeTypeFontParameter reglages =
                        new FreeTypeFontGenerator.FreeTypeFontParameter();
                reglages.size = 16;
                reglages.flip = true;                       // notre repère écran : y vers le bas
                fonte = generateur.generateFont(reglages);
                generateur.dispose();
                OrthographicCamera camera = new OrthographicCamera();
                // Coordinates are in 480×320 virtual units, whatever the real surface size.
                camera.setToOrtho(true, 480, 320);          // y vers le bas, COMME L'ÉCRAN
                batch.setProjectionMatrix(camera.combined);
                hote.noter("create termine — planche, fonte, batch prets");
            } catch (Throwable t) {
                // Fields assigned before the failing step stay set; render returns early only
                // while batch is still null.
                hote.noterErreur("ECHEC create", t);
            }
        }

        @Override
        public void render() {
            try {
                ScreenUtils.clear(0.15f, 0.05f, 0.25f, 1f);
                // The clear comes first, so the purple background shows even when create failed.
                if (batch == null) return;
                batch.begin();
                // un rectangle OCRE dessiné par-dessus le fond : si on le voit, le dessin marche.
                batch.setColor(1f, 0.7f, 0.2f, 1f);
                batch.draw(carre, 20, 20, 200, 40);
                batch.setColor(1f, 1f, 1f, 1f);
                // la vraie planche : des tuiles de 16 px dessinées en 32 px
                for (int ligne = 0; ligne < 4; ligne++)
                    for (int col = 0; col < 8; col++) {
                        // Picks a 16 px cell from the sheet's first 4×4 grid. For example, col 5
                        // and ligne 2 give x=16, y=32.
                        TextureRegion tombee = new TextureRegion(sol,
                                (col % 4) * 16, (ligne % 4) * 16, 16, 16);
                        // With the y-down camera, an unflipped region would be drawn upside down.
                        tombee.flip(false, true);           // l'image se pose à l'endroit
                        // The 34 px step leaves a 2 px gap between 32 px tiles: col 7 starts at
                        // x=258.
                        batch.draw(tombee, 20 + col * 34, 80 + ligne * 34, 32, 32);
                    }
                // le texte, par-dessus les tuiles
                fonte.setColor(1f, 0.92f, 0.72f, 1f);
                fonte.draw(batch, "Dragon v12 — rendu vivant", 20, 230);
                batch.end();
                // The frame count passes 30 only once, so this message is logged a single time.
                if (++trames == 30)
                    hote.noter("30 trames rendues, " + Gdx.graphics.getFramesPerSecond()
                            + " img/s");
            } catch (Throwable t) {
                // The frame counter also guards error reporting. Only a failure before any frame
                // was counted is logged, and the increment stops the same failure from being
                // logged every frame.
                if (trames++ == 0) hote.noterErreur("ECHEC render", t);
            }
        }
    }
}
