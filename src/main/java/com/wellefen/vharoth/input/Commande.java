package com.wellefen.vharoth.input;

/** Les actions du joueur, independantes des touches qui les declenchent. */
public enum Commande {
    HAUT, BAS, GAUCHE, DROITE,    // deplacement et selection
    VALIDER,
    ANNULER,
    INTERAGIR,
    JOURNAL,
    PAUSE,
    SECONDAIRE,
    SAUVEGARDER,
    REPRENDRE,
    SOURDINE,                     // couper ou rendre les sons

    // Reservees au developpement.

    DEV_BASCULER,
    DEV_VILLAGE,
    DEV_ANTRE,
    DEV_ESCALIER,
    DEV_TRAVERSER_LES_MURS,
    DEV_INVINCIBLE,
    DEV_RENCONTRES,
    DEV_NIVEAU,
    DEV_OR,
    DEV_STATURE,
    DEV_ZOOM;

    /** Vrai pour une commande reservee au developpement. */
    public boolean estDeDeveloppement() {
        // This relies on the name alone: every development command must start with DEV_, and no
        // other command may.
        return this.name().startsWith("DEV_");
    }

    /** La commande jumelle (valider et interagir), ou null s'il n'y en a pas. */
    public Commande jumelle() {
        // The pairing goes both ways; every other command returns null, so callers must check.
        switch (this) {
            case VALIDER:
                return INTERAGIR;
            case INTERAGIR:
                return VALIDER;
            default:
                return null;
        }
    }
}
