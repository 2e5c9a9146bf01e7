/*
 * Builds the after-game journal from the world state: nothing until the bond is broken, then five
 * pages in fixed order: the overall summary, care, guardians, archives and the downstream convoy.
 * Each page's text is chosen from the state's enums and its "decided" checks, with a waiting line
 * for any choice still open. The pages are returned as an unmodifiable copy.
 */
package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.engine.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * L'après, raconté à partir de l'état du monde : chaque bloc suit les décisions prises.
 */
public final class Epilogue {
    /**
     * Private constructor: the class is used only through its static method.
     */
    private Epilogue() {
    }

    /**
     * Journal d'Ambre, vide tant que le lien n'a pas été rompu.
     * Les décisions encore à prendre y restent visibles.
     */
    public static List<JournalQuete.Savoir> blocs(FaitsDuMonde etat) {
        // Before the bond is broken, callers get an empty list, never null, so they can iterate
        // without checking.
        if (!etat.isLienRompu()) {
            return Collections.emptyList();
        }
        // Filled in page order; the order of the adds below is the order the pages are shown.
        List<JournalQuete.Savoir> feuillets = new ArrayList<>();

        // Feuillet 1 : le bilan général.
        boolean passe = etat.herbesDestinees()
                && etat.registreTranche()
                && etat.avalTranche()
                && (etat.dernierPosteTranche() || etat.posteRestant() == null);
        // The summary counts as settled only when herbs, archives and convoy are decided, and
        // either the last post is decided or no post remains. For example, with those three
        // decided but a post still held and undecided, the "still to organise" line is shown.
        feuillets.add(new JournalQuete.Savoir("Ambre demain", List.of(
                "Vharoth est vivant et libre. La fontaine ne produit plus de dépôt.",
                passe
                        ? "Les décisions sont prises. Ambre commence à vivre sans puiser dans sa force."
                        : "L'après reste à organiser : soins avec Sève, archives avec Tal, poste avec Kaez et convoi avec Brann.",
                "Ce bilan suit vos décisions. Vous pouvez continuer à parcourir le monde.")));

        // Feuillet 2 : les herbes.
        String herbes = switch (etat.getHerbes()) {
        case AUX_LITS -> "Sève a consacré les herbes aux lits. Lise est revenue au lavoir. "
                + "Aucun casier n'est réservé à la route.";
        case A_LA_ROUTE -> "Sève a réservé deux casiers à la route. Lise reste chez elle et tousse encore.";
        case PARTAGEES -> "Sève a partagé les herbes : un casier pour la route, le reste aux lits. "
                + "Lise reste chez elle.";
        // Any other herbs value gets the waiting text.
        default -> "Les herbes attendent chez Sève. Il faut décider de leur destination.";
        };
        feuillets.add(new JournalQuete.Savoir("Ambre demain — les soins", List.of(herbes)));

        // Feuillet 3 : les gardiens et le dernier poste.
        String gardiens;
        // Checked before MAINTENU. So when no post remains, every guardian is reported free, even
        // if the recorded choice is MAINTENU.
        if (etat.getDernierPoste() == GameState.DernierPoste.LEVE
                || etat.getDernierPoste() == GameState.DernierPoste.RELEVE
                || etat.posteRestant() == null) {
            gardiens = "Tous les gardiens sont libres. Aucun poste ne retient plus personne.";
        } else if (etat.getDernierPoste() == GameState.DernierPoste.MAINTENU) {
            gardiens = "Le dernier gardien est encore lié : l'ancienne décision de maintenir son poste reste inscrite.";
        } else {
            // Reached only when a post is still held and the choice is neither LEVE, RELEVE nor
            // MAINTENU.
            gardiens = "Un gardien reste lié. Kaez attend votre retour pour organiser sa libération.";
        }
        // The second line depends only on RELEVE. When no post remains, Brann is still shown on
        // the road unless the choice was RELEVE.
        feuillets.add(new JournalQuete.Savoir("Ambre demain — les gardiens", List.of(
                gardiens,
                etat.getDernierPoste() == GameState.DernierPoste.RELEVE
                        ? "Brann a rejoint Kaez au col pour surveiller les accès aux anciens postes. Il a quitté la route."
                        : "Kaez garde le col. Brann reste disponible pour la route.")));

        // Feuillet 4 : ce que les archives transmettent.
        String methode = switch (etat.getRegistre()) {
        case TRANSMIS -> "Tal a copié tous les procédés. La captation pourrait être reproduite ; "
                + "la libération ne doit pas être oubliée.";
        case CORRIGE -> "Les plans portent les noms des victimes. Cet avertissement ne retire pas le procédé de captation.";
        case DISTRIBUTION -> "Tal transmet les plans de distribution, sans la captation. Ils peuvent aider à réparer les conduites, mais ne produisent pas de remède.";
        case REFUSE -> "Tal a conservé la mémoire des victimes sans recopier les techniques des Fondeurs.";
        // Any other register value means the archives decision is still pending.
        default -> "Tal attend votre décision sur ce que les archives transmettront.";
        };
        feuillets.add(new JournalQuete.Savoir("Ambre demain — les archives", List.of(methode)));

        // Feuillet 5 : le convoi vers l'aval.
        String aval = switch (etat.getAval()) {
        case LA_NOUVELLE -> "Ysra emporte la nouvelle de la fin du dépôt. Les casiers disponibles et les archives restent à Ambre.";
        case LES_CASIERS -> "Ysra emporte la nouvelle et les casiers de la route. Les archives restent à Ambre.";
        case LA_METHODE -> "Ysra emporte la nouvelle et la copie autorisée par Tal. Les casiers disponibles restent à Ambre.";
        case CASIERS_ET_PLANS -> "Ysra emporte la nouvelle, les casiers de la route et la copie autorisée par Tal. Les lits gardent leur part.";
        default -> "Le convoi attend votre réponse. Les villages d'en aval doivent apprendre que le dépôt a cessé.";
        };
        // The second line follows avalTranche(), not the chosen convoy value. A chosen value
        // without confirmation still shows the prompt to consult Sève and Tal.
        feuillets.add(new JournalQuete.Savoir("Ambre demain — en aval", List.of(
                aval,
                etat.avalTranche()
                        ? "L'envoi est parti. Nous ne savons pas encore comment les villages s'organiseront."
                        : "Consultez Sève et Tal avant de confirmer l'envoi auprès de Brann.")));

        // Returns an unmodifiable copy, so callers cannot add or remove pages.
        return List.copyOf(feuillets);
    }
}
