package com.wellefen.vharoth.characters;

import com.wellefen.vharoth.engine.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * Marn : ses répliques dépendent de l'état de la partie et de l'issue du péage.
 */
public final class Marn {

    public static final String NOM = "Marn";

    private Marn() {}

    /** Phrase d'accueil selon l'état de la partie. */
    public static String accueil(GameState etat) {
        // The convoy state is checked first and wins over the restored badge and every toll
        // outcome.
        if (etat.avalTranche()) {
            return "Le dernier convoi est descendu. Le prix marqu\u00e9 ne bouge pas.";
        }
        if (etat.estInsigneRepose()) {
            return "Le fer est revenu \u00e0 la borne. Je n'ai pas demand\u00e9 par qui.";
        }
        // Each of the four toll outcomes has its own line, and there is no default.
        return switch (etat.getIssueDuPeage()) {
            case AUCUNE -> "Regarde, touche. Ce qui vient de la route se paie d'avance.";
            case PAYE -> "Tu as pay\u00e9 au tournant, on me l'a dit. Ici, c'est le prix marqu\u00e9.";
            case DUEL -> "Tu es mont\u00e9 par le tournant. Prends ce qu'il te faut.";
            case BANDE -> "Le tournant est vide, on me l'a dit. Prends ce qu'il te faut.";
        };
    }

    /** Courtes remarques selon l'état de la partie et l'issue du péage. */
    public static List<String> remarques(GameState etat) {
        List<String> r = new ArrayList<>();
        if (etat.avalTranche()) r.add("Plus de convoi.");
        // The badge remark is added even after the convoy remark. The empty branch only blocks the
        // toll remarks.
        if (etat.estInsigneRepose()) {
            r.add("La borne dit son nom.");
        } else if (!r.isEmpty()) {
            // Le convoi passé suffit : pas d'autre remarque.
        } else {
            switch (etat.getIssueDuPeage()) {
                case PAYE -> r.add("Il tient le tournant.");
                case DUEL, BANDE -> {
                    r.add("Personne ne descend.");
                    r.add("La borne est vide.");
                }
                // This branch catches AUCUNE, the only outcome not listed above.
                default -> {
                    r.add("Tout se paie d'avance.");
                    r.add("Douze ans, la borne sud.");
                }
            }
        }
        return r;
    }
}
