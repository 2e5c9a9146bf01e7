package com.wellefen.vharoth.screens;

import java.util.function.Consumer;

/**
 * Relais de traces de diagnostic vers une voix facultative.
 */
public final class Diagnostic {

    /** Par qui les lignes ci-dessous sont écrites — vide quand rien ne veut les lire. */
    private static Consumer<String> voix;

    private Diagnostic() {}

    /** Oriente vers qui écrire la trace, ou la tait si nul. */
    public static void parlerPar(Consumer<String> ecrivain) {
        voix = ecrivain;
    }

    /** Note une ligne ; sans voix, l'appel ne fait que passer. */
    public static void noter(String quoi) {
        // The field is read once into a local, so a concurrent parlerPar(null) between the null
        // check and the call cannot cause a NullPointerException.
        Consumer<String> ecrivain = voix;
        if (ecrivain == null) return;
        try {
            ecrivain.accept(quoi);
        } catch (Throwable ignorée) {
            // Une voix qui échoue n'interrompt pas l'appelant.
        }
    }
}
