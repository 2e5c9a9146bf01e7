package com.badlogic.gdx.backends.android;

/**
 * Stand-in de {@code AndroidApplicationConfiguration} (gdx-backend-android 1.13.1) : les seuls
 * réglages que le jeu pose, avec leurs valeurs par défaut d'origine.
 */
public class AndroidApplicationConfiguration {

    /** Mode immersif : barres du système masquées. */
    public boolean useImmersiveMode = false;

    /** Bits du tampon stencil. */
    public int stencil = 0;
}
