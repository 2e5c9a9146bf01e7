package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.persistence.Reglages;

/**
 * Les lignes du menu pause, dans leur ordre d'affichage, et leurs libellés.
 */
public enum MenuPause {
    REPRENDRE, SAUVEGARDER, SON, CARTE, NOUVELLE_PARTIE, QUITTER;

    /** Libellé de la ligne ; Sauvegarder et Carte suivent l'état. */
    public String libelle(VueDeJeu etat) {
        return switch (this) {
            case REPRENDRE       -> "Reprendre";
            case SAUVEGARDER     -> etat.peutSauvegarder() ? "Sauvegarder"
                                                           : "Sauvegarder — à la fontaine";
            case SON             -> "Son";
            case CARTE           -> Reglages.carteSurDemande() ? "Carte : sur demande (Y)"
                                                               : "Carte : permanente";
            case NOUVELLE_PARTIE -> "Nouvelle partie";
            case QUITTER         -> "Quitter";
        };
    }

    /** Seule la sauvegarde peut être indisponible, selon l'état. */
    public boolean disponible(VueDeJeu etat) {
        return this != SAUVEGARDER || etat.peutSauvegarder();
    }

    /** Seule la ligne Son se règle. */
    public boolean seRegle() {
        return this == SON;
    }

    /** La nouvelle partie demande une confirmation. */
    public boolean demandeConfirmation() {
        return this == NOUVELLE_PARTIE;
    }
}
