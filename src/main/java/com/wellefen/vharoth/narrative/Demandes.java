/*
 * Builds the list of topics the player may raise with one NPC, from the world state alone. sujets
 * first adds that NPC's two fixed topics through demande. demande keeps a topic only when its
 * condition on FaitsDuMonde holds, and picks its before or after lines from one flag. sujets then
 * appends every rapprochement recorded in the state whose interlocutor is that NPC. Nothing is
 * stored between calls, so the list follows the state as soon as it changes, and it may be empty.
 */
package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.characters.Pnj;

import java.util.ArrayList;
import java.util.List;

/**
 * Ce qu'on peut demander à un PNJ : les sujets qu'ouvre ce que le joueur a vu,
 * et les rapprochements faits dont il a quelque chose à dire. Chaque sujet a
 * sa réponse d'avant le lien et celle d'après.
 */
public final class Demandes {

    /** Un sujet : le libellé du choix et les répliques de la réponse. */
    public record Sujet(String libelle, List<String> reponse) {
    }

    /**
     * No instances: every entry point is static and reads what it needs from its arguments.
     */
    private Demandes() {
    }

    /** Les sujets qu'on peut demander à ce PNJ maintenant ; aucun s'il n'a rien à dire de ce qu'on sait. */
    public static List<Sujet> sujets(Pnj pnj, FaitsDuMonde etat) {
        // Read once and passed to every topic, fixed and rapproché alike, so a single list never
        // mixes answers from before and after the link is broken.
        boolean apres = etat.isLienRompu();
        List<Sujet> sujets = new ArrayList<>();
        // Fixed topics come first, in the order written, before any rapprochement. A Pnj with no
        // case in this statement switch gets no fixed topic but can still get rapprochements.
        switch (pnj) {
            case MAITRE -> {
                // The two topics of one NPC are gated independently: knowing the water trail opens
                // the second topic even if the ledger was never examined, and the reverse.
                demande(sujets, etat.aExamine(Interet.REGISTRE_DES_PAYES), apres, "Le registre des payes",
                        List.of("Trois noms par page. Je n'en connais aucun, et ils sont tous d'ici.",
                                "Mon registre dit « entretien ». Le leur dit « paye ». On parle du même chantier."),
                        List.of("Trois noms par page. Tal les recopie un par un.",
                                "On leur doit une ligne à chacun. Je la leur écrirai."));
                demande(sujets, etat.filDeLEauConclu(), apres, "La piste de l'eau",
                        List.of("La conduite bat avant la chute. On ne prend pas soin de l'eau : on la prend.",
                                "J'ai recopié « entretien » quarante ans. Je ne le recopierai plus."),
                        List.of("La conduite ne bat plus. L'eau tombe comme elle veut.",
                                "Le registre neuf dira « chute », et rien d'autre."));
            }
            case DAME -> {
                demande(sujets, etat.aVuReserveDeSeve(), apres, "L'étagère",
                        List.of("Six casiers, pas un de plus. Ce que la fontaine dépose, je le range.",
                                "Une fiole, c'est un fond de casier. Personne ne demande d'où vient le fond."),
                        List.of("Six casiers, et plus rien à y ranger.",
                                "Je garde l'étagère. Les herbes s'y rangent mal, mais elles s'y rangent."));
                demande(sujets, etat.aRegleLaConduite(), apres, "La vanne",
                        List.of("Chaque cran que tu tournes, la place puise. Et mon étagère se vide d'autant.",
                                "On ne rend pas l'eau à la place sans la prendre à quelqu'un."),
                        List.of("La vanne ne prend plus rien : il n'y a plus rien à prendre.",
                                "La place boit de l'eau, maintenant. Juste de l'eau."));
            }
            case ENFANT -> {
                // Example: with NUEE_DU_BOIS examined and the link still whole, the child yields a
                // topic titled « Les silences » whose answer is the first pair of lines. Once
                // isLienRompu is true, the same call swaps in the second pair.
                demande(sujets, etat.aExamine(Interet.NUEE_DU_BOIS), apres, "Les silences",
                        List.of("Trois silences, toujours trois. Comme l'eau de la place.",
                                "Maman dit que c'est le vent. Le vent ne compte pas jusqu'à trois."),
                        List.of("Plus de silences. Plus de nuée non plus.",
                                "Je compte les jours où elles ne reviennent pas."));
                demande(sujets, etat.estDoreeApparue(), apres, "La dorée",
                        List.of("Elle brille parce qu'elle s'est frottée au col. Brann dit que tout brille, là-haut.",
                                "Je l'ai vue la première. Tu l'écriras, hein ?"),
                        List.of("Je garde son aile dans mon carnet. Elle ne brille plus beaucoup.",
                                "Il n'y a plus rien qui brille, au col."));
            }
            case ECLAIREUR -> {
                demande(sujets, etat.aExamine(Interet.BORNE_SUD), apres, "La borne sud",
                        List.of("Marn l'a tenue douze ans. Puis son fils est monté au tournant, et Marn est redescendu.",
                                "Un nom sur une borne, ça dit qui répond de la route. Celui-là ne répond plus."),
                        List.of("Quelqu'un devra la reprendre. Peut-être moi.",
                                "Une borne sans gardien, c'est une pierre."));
                // Gated on peageResolu rather than on an examined place, so this topic opens
                // through what happened at the toll, not through a trace.
                demande(sujets, etat.peageResolu(), apres, "Le grand du péage",
                        List.of("Le fils de Marn. Il taxait la montée parce qu'en bas, personne ne payait plus.",
                                "Le tournant est libre. Ça ne me rend pas plus fier."),
                        List.of("Le tournant est libre, et la route ne mène plus à rien qu'on vende.",
                                "Marn ne parle pas de lui. Je ne lui en parle pas."));
            }
            case ERMITE -> {
                demande(sujets, etat.aExamine(Interet.ATELIER_DE_LA_VEINE), apres, "L'atelier",
                        List.of("Des gabarits de conduite. Ceux qui ont creusé savaient ce qu'ils posaient.",
                                "Rangé, pas abandonné. On comptait revenir."),
                        List.of("Les gabarits servent encore : on peut réparer sans puiser.",
                                "J'y suis descendu. J'ai remis les coins dans l'ordre."));
                // Both ERMITE topics hang on examined points, so this NPC has nothing fixed to say
                // until the player has gone down to look.
                demande(sujets, etat.aExamine(Interet.PUITS_CONDAMNE), apres, "Le quatrième puits",
                        List.of("Rebouché du dedans. Quelqu'un y est resté pour fermer.",
                                "Le registre n'en dit rien. C'est ce silence-là que je lis."),
                        List.of("Rebouché du dedans. Je le note dans le registre neuf, avec son nom, si je le trouve.",
                                "Personne ne le rouvrira. C'est mieux."));
            }
            case VEILLEUR -> {
                // The only gate here that is a count: the first guardian down opens the topic, and
                // any higher count gives the same lines.
                demande(sujets, etat.getGardiensAbattus() > 0, apres, "Les postes",
                        List.of("Un poste, c'est quelqu'un qui reste. Ceux d'en bas sont restés plus que de raison.",
                                "Quand un poste tombe, la pression s'inverse. Tu l'as senti à la fontaine."),
                        List.of("Les postes sont vides. Le col se garde tout seul.",
                                "Je dors par morceaux. Vieille habitude de poste."));
                demande(sujets, etat.aExamine(Interet.PIERRE_AUX_DORURES), apres, "La pierre qui suinte",
                        List.of("La résine du col. Les bêtes viennent s'y frotter avant de descendre.",
                                "Ce qui suinte là vient d'en dessous. Comme le reste."),
                        List.of("La pierre sèche. Les bêtes ne montent plus s'y frotter.",
                                "Je la regarde sécher. C'est long, sept cents ans qui sèchent."));
            }
            case LAVANDIERE -> {
                // Opened by an everyday scene seen (aVuLeQuotidien), not by an examined point.
                demande(sujets, etat.aVuLeQuotidien(Quotidien.SECHOIR_DE_LISE), apres, "Le voile",
                        List.of("Je rince deux fois, trois fois. Le voile reste. C'est l'eau qui le laisse.",
                                "Sève dit que c'est ce qui soigne. Moi, je dis que ça salit."),
                        List.of("Plus de voile. Le linge sèche du premier coup.",
                                "Je n'ai plus à rincer deux fois. Je ne sais pas quoi faire du temps."));
                demande(sujets, etat.aExamine(Interet.ABREUVOIR_KAPPAS), apres, "Les kappas",
                        List.of("Ils ne boivent pas l'eau du lac : ils cherchent le dépôt, au bord.",
                                "Ils sont doux. Ils ont soif de la même chose que nous."),
                        List.of("Ils boivent l'eau claire, maintenant. Ils restent moins longtemps.",
                                "Ils cherchent encore, au bord. Ils ne trouvent plus."));
            }
        }
        // Les rapprochements faits dont ce PNJ a quelque chose à dire.
        for (Rapprochement r : Rapprochement.values()) {
            // A rapprochement that is made but addressed to another NPC adds nothing here. One
            // made for this NPC is offered whatever fixed topics that NPC has.
            if (r.interlocuteur == pnj && etat.aRapproche(r)) {
                // The rapprochement chooses its own before or after answer from the same flag as
                // the fixed topics.
                sujets.add(new Sujet(r.sujet, r.reponse(apres)));
            }
        }
        // A new, modifiable list on each call. It is empty when no condition held and no
        // rapprochement concerns this NPC.
        return sujets;
    }

    /** Ajoute le sujet s'il est connu, avec la réponse d'avant ou d'après le lien. */
    private static void demande(List<Sujet> sujets, boolean connu, boolean apresLeLien, String libelle,
                                List<String> avant, List<String> apres) {
        // An unknown topic is dropped, not shown in any form. The flag only picks which of the two
        // line lists becomes the answer; the caller builds both lists either way.
        if (connu) sujets.add(new Sujet(libelle, apresLeLien ? apres : avant));
    }
}
