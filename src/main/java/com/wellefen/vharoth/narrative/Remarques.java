/*
 * Picks the latest world milestone from the state and returns one NPC's lines about it.
 * jalonCourant ranks the state from the strongest sign down: broken link, then world phase, then
 * the toll. reactionDeMonde turns the result into lines with two nested switches, milestone first,
 * then NPC. Nothing is remembered here, so the same state and NPC always give the same lines.
 */
package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.characters.Pnj;

/**
 * Les réactions des habitants à ce qui advient dans le monde : le péage réglé,
 * le premier poste tombé, trois postes muets, le lien rompu. Chaque PNJ dit sa
 * réaction au jalon courant une seule fois (la conversation s'en souvient).
 */
public final class Remarques {

    /** Les jalons du monde, du premier au dernier atteint. */
    public enum Jalon {
        /**
         * Declared in the order the world reaches them. jalonCourant does not compare these
         * positions; it tests the conditions from the last one back.
         */
        PEAGE_REGLE,
        PREMIER_POSTE_MUET,
        TROIS_POSTES_MUETS,
        LIEN_ROMPU
    }

    private Remarques() {
    }

    /** Le dernier jalon atteint, null si rien n'est encore advenu. */
    public static Jalon jalonCourant(Pnj pnj, FaitsDuMonde etat) {
        // Tested first, so a broken link hides every earlier milestone whatever the phase.
        if (etat.isLienRompu()) return Jalon.LIEN_ROMPU;
        // Example: phase PRESSION_INVERSEE gives PREMIER_POSTE_MUET even when the toll is settled.
        // The toll shows only for a phase other than the two named, and null comes back when the
        // toll is still unresolved.
        return switch (etat.phaseMonde()) {
            case DETTE_A_NU -> Jalon.TROIS_POSTES_MUETS;
            case PRESSION_INVERSEE -> Jalon.PREMIER_POSTE_MUET;
            default -> etat.peageResolu() ? Jalon.PEAGE_REGLE : null;
        };
    }

    /** Ce que ce PNJ dit du jalon courant ; rien s'il n'y a pas de jalon. */
    public static String[] reactionDeMonde(Pnj pnj, FaitsDuMonde etat) {
        Jalon jalon = jalonCourant(pnj, etat);
        // An empty array rather than null, so callers can loop over the result without a check.
        if (jalon == null) return new String[0];
        // Both levels are switch expressions without default, so every Jalon and every Pnj
        // constant must have lines; a new NPC or milestone fails to compile until its lines are
        // written here.
        return switch (jalon) {
            // Chosen only when the link holds and the phase is neither DETTE_A_NU nor
            // PRESSION_INVERSEE.
            case PEAGE_REGLE -> switch (pnj) {
                case MAITRE -> new String[]{"Le tournant est libre, me dit-on. Je l'inscris : la route monte de nouveau."};
                case DAME -> new String[]{"Les convoyeurs repasseront. Ils demanderont des fioles, comme avant."};
                case ENFANT -> new String[]{"T'as vu le grand ? Il est grand comment ?"};
                case ECLAIREUR -> new String[]{"Le tournant est libre. Je peux redescendre sans compter mes pièces."};
                case ERMITE -> new String[]{"La route libre, les puits sont plus près. Ce n'est pas toujours une bonne nouvelle."};
                case VEILLEUR -> new String[]{"La bande est partie. Le col, lui, n'a rien remarqué."};
                case LAVANDIERE -> new String[]{"Marn n'a rien dit de la journée. Il a plié son linge deux fois."};
            };
            case PREMIER_POSTE_MUET -> switch (pnj) {
                case MAITRE -> new String[]{"L'eau de la place remonte à contre-pente. Le registre n'a pas de mot pour ça."};
                // Some reactions hold two lines, returned in array order.
                case DAME -> new String[]{"Le dépôt a changé de couleur, ce matin. Ambré.",
                        "Je le range quand même. Je ne sais pas faire autrement."};
                case ENFANT -> new String[]{"Les silences sont plus longs. Quatre, des fois."};
                case ECLAIREUR -> new String[]{"Le fossé de la halte déborde vers le haut. J'ai jamais vu ça."};
                case ERMITE -> new String[]{"Un poste s'est tu. Le registre disait qu'ils tenaient ensemble.",
                        "S'il en tombe un, les autres portent plus."};
                case VEILLEUR -> new String[]{"Un poste muet. J'ai senti le col respirer autrement."};
                case LAVANDIERE -> new String[]{"Le voile est plus épais. L'eau tire vers le jaune."};
            };
            case TROIS_POSTES_MUETS -> switch (pnj) {
                case MAITRE -> new String[]{"Trois postes muets. Sous la vasque, quelque chose tient encore les comptes."};
                case DAME -> new String[]{"L'étagère ne se remplit plus comme avant.",
                        "Ce que je rangeais, c'était eux. Je le sais, maintenant."};
                case ENFANT -> new String[]{"L'arbre se vide. Je compte les chauves-souris qui restent."};
                case ECLAIREUR -> new String[]{"La route est calme. Trop. Les bêtes montent vers le col."};
                case ERMITE -> new String[]{"Trois sur quatre. Il reste celui des hauteurs, et le lien."};
                case VEILLEUR -> new String[]{"Trois postes muets. Il ne reste que le lien — et celui d'en haut."};
                case LAVANDIERE -> new String[]{"L'eau bat sous le lavoir. Je le sens dans le battoir."};
            };
            case LIEN_ROMPU -> switch (pnj) {
                case MAITRE -> new String[]{"Le lien est rompu. J'ouvre un registre neuf, et la première ligne est pour toi."};
                case DAME -> new String[]{"La fontaine ne dépose plus rien. Il faudra soigner autrement.",
                        "Avec des herbes, et pas assez."};
                case ENFANT -> new String[]{"Vharoth est libre ? Il est parti où ?"};
                case ECLAIREUR -> new String[]{"Un convoi monte de l'aval. Ils ne savent pas encore."};
                case ERMITE -> new String[]{"Le lien est rompu, et le registre est ouvert. Il faudra décider ce qu'on en recopie."};
                case VEILLEUR -> new String[]{"Le souffle ne tombe plus sur le col. Je ne sais pas quoi garder, maintenant."};
                case LAVANDIERE -> new String[]{"L'eau est claire. Je l'ai rincée une fois, et c'était fini."};
            };
        };
    }
}
