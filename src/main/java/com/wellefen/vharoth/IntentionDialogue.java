package com.wellefen.vharoth;

/**
 * Famille de dialogue : chacune porte la consigne de touches affichée sous la boîte.
 */
public enum IntentionDialogue {
    /** Bavardage générique. */
    BAVARDAGE("A : terminer"),
    /** Offre de quête : acceptable (A) ou remise à plus tard (B). */
    OFFRE_QUETE("A : accepter   B : plus tard"),
    /** Rappel d'une quête active. */
    RAPPEL_QUETE("A : terminer la conversation"),
    /** Remise de quête. */
    REMISE_QUETE("A : rendre la quête"),
    /** Réaction à l'état présent du monde. */
    REACTION_MONDE("A : terminer"),
    /** Boîte à choix : ↑/↓ pour choisir, A valide, B recule. */
    CHOIX("A : valider   ↑/↓ : choisir   B : reculer");

    /**
     * The prompt is fixed per constant. BAVARDAGE and REACTION_MONDE share the same text.
     */
    private final String invite;

    IntentionDialogue(String invite) { this.invite = invite; }

    /** Consigne propre à la famille, posée sous la boîte. */
    public String invite() { return invite; }
}
