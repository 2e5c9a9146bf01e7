package com.wellefen.vharoth.narrative;

/** Faveurs que le joueur peut obtenir, chacune avec son libellé. */
public enum Faveur {

    POTIONS_BRADEES("Potions à prix d'amie"),
    ESCALIERS_CONNUS("Escaliers marqués sur la carte"),
    COFFRES_CONNUS("Coffres marqués sur la carte");

    /**
     * Label shown to the player for this favour, set once per constant.
     */
    public final String nom;

    Faveur(String nom) {
        this.nom = nom;
    }
}
