/*
 * Builds Marn's lines from the game state. accueil returns one greeting, checking avalTranche
 * first, then estInsigneRepose, then the toll outcome. remarques builds a new list on each call.
 */
package com.wellefen.vharoth;

import java.util.ArrayList;
import java.util.List;

/**
 * Répliques de Marn.
 */
public final class Marn {
    public static final String NOM = "Marn";

	/**
	 * The private constructor blocks instantiation, so the class is used only through its static
	 * members.
	 */
	private Marn() { }

    /**
     * La ligne d'accueil : l'état du monde d'abord, sinon l'issue du péage.
     */
    public static String accueil(GameState etat) {
        if (etat.avalTranche()) {
            return "Le dernier convoi est descendu. Le prix marqué ne bouge pas.";
        }
        if (etat.estInsigneRepose()) {
            return "Le fer est revenu à la borne. Je n'ai pas demandé par qui.";
        }
        // Reached only when neither the convoy nor the insignia condition holds.
        return switch (etat.getIssueDuPeage()) {
            case AUCUNE -> "Regarde, touche. Ce qui vient de la route se paie d'avance.";
            case PAYE   -> "Tu as payé au tournant, on me l'a dit. Ici, c'est le prix marqué.";
            case DUEL   -> "Tu es monté par le tournant. Prends ce qu'il te faut.";
            case BANDE  -> "Le tournant est vide, on me l'a dit. Prends ce qu'il te faut.";
        };
    }

    /** Les remarques, recalculées à chaque appel. */
    public static List<String> remarques(GameState etat) {
        List<String> lignes = new ArrayList<>();
        if (etat.avalTranche()) {
            lignes.add("Plus de convoi.");
        }
        if (etat.estInsigneRepose()) {
            lignes.add("La borne dit son nom.");
            // With the insignia restored, the list ends here; if avalTranche also holds, it is
            // ["Plus de convoi.", "La borne dit son nom."].
            return lignes;   // l'insigne reposé remplace les remarques du péage
        }
        // When only avalTranche holds, the result is just "Plus de convoi." and the toll remarks
        // are skipped.
        if (!lignes.isEmpty()) return lignes;
        switch (etat.getIssueDuPeage()) {
            case PAYE: lignes.add("Il tient le tournant."); break;
            case DUEL:
            case BANDE: lignes.add("Personne ne descend."); lignes.add("La borne est vide."); break;
            // Covers AUCUNE and any outcome not listed above.
            default: lignes.add("Tout se paie d'avance."); lignes.add("Douze ans, la borne sud."); break;
        }
        return lignes;
    }
}
