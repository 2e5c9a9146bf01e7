package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Le jeu libGDX sur le bureau : la scène 480x320 à l'échelle 2, tampon avec pochoir pour les
 * découpes ovales. Accepte {@code -Ddemarrer=true}, {@code -Dcapture=<fichier.png>} et
 * {@code -Dcapture.trames=N} (voir {@link JeuGdx}).
 */
public final class LanceurBureau {

    private LanceurBureau() {
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(960, 640);
        config.setTitle("Vharoth");
        // RGBA 8 bits, profondeur 16, pochoir 8, sans multiéchantillonnage
        config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
        new Lwjgl3Application(new JeuGdx(System.nanoTime()), config);
    }
}
