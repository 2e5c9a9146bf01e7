/*
 * Holds the game's non-player characters as enum constants. Each has a display name, a file key,
 * the post where it stands and an offset from that post. quetes() finds a character's quests by
 * scanning every Quete for the ones whose giver is this constant. bavardage gives each character
 * two fixed lines, picked by whether the link has been made yet.
 */
package com.wellefen.vharoth.characters;

import com.wellefen.vharoth.narrative.Quete;

import java.util.ArrayList;
import java.util.List;

public enum Pnj {

    MAITRE("Maître Orin", "maitre", Poste.VILLAGE, -3, -3),
    DAME("Dame Sève", "dame", Poste.VILLAGE, 4, -2),
    ENFANT("Nils", "enfant", Poste.VILLAGE, 1, 3),
    ECLAIREUR("Brann l'éclaireur", "eclaireur", Poste.ROUTE, 0, 0),
    ERMITE("L'ermite Tal", "ermite", Poste.PREMIER_ESCALIER, 2, 1),
    VEILLEUR("Kaez le veilleur", "veilleur", Poste.ANTRE, 0, 8),
    LAVANDIERE("Lise, du lavoir", "lavandiere", Poste.LAVOIR, 1, 0);

    public final String nom;
    public final String fichier;
    /**
     * Every Poste value is used here, and VILLAGE hosts three characters, so the offset is what
     * keeps characters at the same post apart.
     */
    public final Poste poste;
    /** Décalage par rapport au poste. */
    public final int decalageX;
    /**
     * Read together with decalageX, for example VEILLEUR stands 0 across and 8 down from ANTRE,
     * and ECLAIREUR stands on its post itself.
     */
    public final int decalageY;

    Pnj(String nom, String fichier, Poste poste, int decalageX, int decalageY) {
        this.nom = nom;
        this.fichier = fichier;
        this.poste = poste;
        this.decalageX = decalageX;
        this.decalageY = decalageY;
    }

    /** Les quêtes que ce personnage donne. */
    public List<Quete> quetes() {
        // A new list is built on each call, so callers may change it freely, and it is empty when
        // no quest names this character as giver.
        List<Quete> siennes = new ArrayList<>();
        // Identity comparison is enough because both sides are enum constants, and the result
        // follows Quete's declaration order.
        for (Quete q : Quete.values()) if (q.donneur == this) siennes.add(q);
        return siennes;
    }

    /** Ce qu'on vous dit avant le lien. */
    public String[] bavardage() {
        // Delegates with false, so callers that don't track the link always get the
        // before-the-link lines.
        return bavardage(false);
    }

    /**
     * Ce qu'on vous dit. Chacun a deux voix : l'une avant le lien, l'autre après.
     */
    public String[] bavardage(boolean apresLeLien) {
        // Both switch expressions cover all seven constants without a default, so a new constant
        // won't compile until it gets a case in each.
        if (apresLeLien) {
            return switch (this) {
                // Each case builds a fresh two-line array, so a caller that edits the returned
                // array doesn't change what the next call returns.
                case MAITRE -> new String[]{
                        "Le registre neuf compte les jours sans la fontaine. "
                                + "C'est un autre registre.",
                        "Reviens quand tu auras vu du pays. Je note toujours "
                                + "ce qui rentre."};
                case DAME -> new String[]{
                        "Les herbes se rangent moins bien que le dépôt. "
                                + "Elles se comptent mieux.",
                        "Entre, si tu veux. Il n'y a plus rien à y prendre."};
                case ENFANT -> new String[]{
                        "J'ai un carnet neuf. Le vieux est plein de silences.",
                        "Quand je serai grand, je compterai autre chose."};
                case ECLAIREUR -> new String[]{
                        "La borne sud a besoin de quelqu'un. Peut-être moi.",
                        "La route est longue. Elle ne rôde plus."};
                case ERMITE -> new String[]{
                        "Je lis moins. J'écris. C'est une autre fatigue.",
                        "Les puits sont des chantiers finis, et je le note."};
                case VEILLEUR -> new String[]{
                        "Je dors par morceaux. Le col se garde tout seul, "
                                + "maintenant.",
                        "Nul ne passe sans que je l'aie vu. Vieille habitude."};
                case LAVANDIERE -> new String[]{
                        "L'eau est claire. Je rince une fois.",
                        "Le battoir, c'est le bras. L'eau, c'est de l'eau."};
            };
        }
        // Reached only when apresLeLien is false, since the branch above always returns.
        return switch (this) {
            case MAITRE -> new String[]{
                    "Le registre dit « entretien ». C'est le mot que j'ai "
                            + "reçu, pas celui que je choisirais aujourd'hui.",
                    "Reviens quand tu auras vu du pays. Je note aussi ce qui "
                            + "rentre."};
            case DAME -> new String[]{
                    "Ce que la fontaine dépose, je le range. Entre, tu verras "
                            + "combien.",
                    "Une fiole rendue, c'est un lit que je n'ai pas à dresser."};
            case ENFANT -> new String[]{
                    "Quarante et une chauves-souris cette semaine. Maman dit "
                            + "que je compte trop.",
                    "Quand je serai grand, j'aurai une épée aussi."};
            case ECLAIREUR -> new String[]{
                    "Marn tenait la borne sud, avant. Quelqu'un devrait la "
                            + "reprendre.",
                    "Garde l'œil sur les fourrés entre ici et la halte."};
            case ERMITE -> new String[]{
                    "Quinze salles par puits. Des marques d'outils sur chaque "
                            + "porte.",
                    "Ceux qui ont creusé tenaient des registres. J'en ai lu."};
            case VEILLEUR -> new String[]{
                    "Vharoth respire, là-haut. Je le sens au col quand le "
                            + "souffle tombe.",
                    "Nul ne passe sans que je l'aie vu redescendre au moins "
                            + "une fois."};
            case LAVANDIERE -> new String[]{
                    "Le linge sèche mal, cette saison. L'eau laisse un voile.",
                    "Le battoir, c'est le bras. Le reste, c'est l'eau qui "
                            + "décide."};
        };
    }

    /** Le lieu où se tient le personnage. */
    public enum Poste {
        VILLAGE, ROUTE, PREMIER_ESCALIER, ANTRE, LAVOIR
    }
}
