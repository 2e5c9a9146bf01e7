package com.wellefen.vharoth.narrative;

/** Ce qu'un nœud demande au joueur : conversation simple, offre, rendu,
 *  réaction, ou vrai menu de choix, avec le libellé des touches.
 */
public enum IntentionDialogue {

    BAVARDAGE("A : terminer"),
    OFFRE_QUETE("A : accepter   B : plus tard"),
    RAPPEL_QUETE("A : terminer la conversation"),
    REMISE_QUETE("A : rendre la quête"),
    REACTION_MONDE("A : terminer"),
    /**
     * Only CHOIX names arrow keys; OFFRE_QUETE and CHOIX are the only ones that also bind B.
     */
    CHOIX("A : valider   ↑/↓ : choisir   B : reculer");

    private final String invite;

    IntentionDialogue(String invite) {
        this.invite = invite;
    }

    public String invite() {
        return invite;
    }
}
