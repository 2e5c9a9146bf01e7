package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;

/**
 * Stand-in de {@code AndroidApplication} (gdx-backend-android 1.13.1), pour faire tourner les
 * activités sous Robolectric, où la surface GL ne peut pas naître (pas d'EGL). Seuls les membres
 * appelés par le jeu sont là : l'écouteur est gardé tel quel et jamais animé ; le dessin du jeu se
 * vérifie sur bureau.
 */
public class AndroidApplication extends Activity {

    private ApplicationListener ecouteur;

    /** Garde l'écouteur et pose une vue vide à la place de la surface GL. */
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        setContentView(initializeForView(listener, config));
    }

    /** Garde l'écouteur et rend une vue vide à la place de la surface GL. */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        ecouteur = listener;
        return new View(this);
    }

    public ApplicationListener getApplicationListener() {
        return ecouteur;
    }
}
