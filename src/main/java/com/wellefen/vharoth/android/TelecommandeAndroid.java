package com.wellefen.vharoth.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.wellefen.vharoth.gdx.JeuGdx;

/**
 * La télécommande : des ordres reçus par diffusion, ou portés par l'intention
 * de lancement, sont transmis au jeu.
 *
 * <ul>
 *   <li>{@code adb shell am broadcast -a com.wellefen.vharoth.TELECOMMANDE --es ordre <ordre>}
 *       pour un ordre en cours de partie.</li>
 * </ul>
 */
final class TelecommandeAndroid {

    static final String ACTION = "com.wellefen.vharoth.TELECOMMANDE";

    static final String EXTRA = "ordre";

    /**
     * Only the latest receiver is held here. debrancher unregisters that one.
     */
    private static BroadcastReceiver recepteur;

    private TelecommandeAndroid() {
    }

    static void brancher(AndroidApplication activite, final JeuGdx jeu) {
        recepteur = new BroadcastReceiver() {
            @Override
            public void onReceive(Context contexte, Intent intention) {
                // Pas d'extra, pas d'ordre.
                String ordre = intention.getStringExtra(EXTRA);
                if (ordre != null) {
                    jeu.ordonner(ordre);
                }
            }
        };
        IntentFilter filtre = new IntentFilter(ACTION);
        // From API 33 a runtime receiver must declare whether it is exported. It is exported so
        // that broadcasts sent through adb reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // EXPORTED : les ordres viennent de l'extérieur de l'application (adb).
            activite.registerReceiver(recepteur, filtre,
                    Context.RECEIVER_EXPORTED);
        } else {
            activite.registerReceiver(recepteur, filtre);
        }
        // L'ordre peut aussi venir avec l'intention de lancement
        // (« am start --es ordre ... »).
        Intent ouverture = activite.getIntent();
        // getIntent may return null. An order carried by the launch intent is applied once, after
        // the receiver is registered.
        String ordreDOuverture =
                ouverture == null ? null : ouverture.getStringExtra(EXTRA);
        if (ordreDOuverture != null) {
            jeu.ordonner(ordreDOuverture);
        }
    }

    static void debrancher(AndroidApplication activite) {
        if (recepteur != null) {
            try {
                // Unregistering an unknown receiver throws IllegalArgumentException. Catching it
                // lets debrancher run twice without failing.
                activite.unregisterReceiver(recepteur);
            } catch (IllegalArgumentException dejaParti) {
                // déjà désinscrit
            }
            // Clearing the field makes a later debrancher call do nothing.
            recepteur = null;
        }
    }
}
