/*
 * Renders the world state as journal text and holds none of its own: each method reads
 * FaitsDuMonde on every call. savoir assembles the « Ce que je sais » page as Savoir blocks,
 * marking with a trace those that can be linked. enjeu, piste and faits describe one quest: piste
 * turns to the quest's giver as soon as Quete.estAccomplie holds, and faits chooses its lines by
 * the nature of the quest's Objectif. motDeLaFin measures the rapprochements made against the full
 * enum.
 */
package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.engine.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * Ce que le journal dit des quêtes et du monde : l'enjeu d'une quête, la piste à suivre, les
 * faits établis, et la page « Ce que je sais » — les traces examinées, les rapprochements,
 * puis l'après. Aucun état ici : tout se lit sur {@link FaitsDuMonde}.
 */
public final class JournalQuete {

    /**
     * Un bloc de « Ce que je sais » : un titre, ses lignes, et la trace qu'on peut retenir pour la
     * rapprocher d'une autre (null si le bloc ne se rapproche de rien).
     */
    public record Savoir(String titre, List<String> lignes, PointExaminable trace) {
        /**
         * savoir uses this shorthand for rapprochement blocks, which carry no trace.
         */
        public Savoir(String titre, List<String> lignes) {
            this(titre, lignes, null);
        }
    }

    private JournalQuete() {
    }

    /**
     * Tout ce que je sais, dans l'ordre du carnet : les curiosités examinées, les signes de l'eau,
     * le quotidien vu, les rapprochements faits, puis l'après une fois le lien rompu. Jamais vide.
     */
    public static List<Savoir> savoir(FaitsDuMonde etat) {
        // Blocks keep a fixed order, each group in enum declaration order: examined Interet
        // constants, then observed IndiceEau, then seen Quotidien scenes, then rapprochements, and
        // the epilogue last.
        List<Savoir> blocs = new ArrayList<>();
        for (Interet i : Interet.values()) {
            if (etat.aExamine(i)) blocs.add(bloc(i, i.observation()));
        }
        for (IndiceEau i : IndiceEau.values()) {
            if (etat.aObserve(i)) blocs.add(bloc(i, i.observation()));
        }
        for (Quotidien q : Quotidien.values()) {
            // Unlike the other traces, a scene is read through the current phaseMonde, so the same
            // scene, seen once, reads differently as the world moves on.
            if (etat.aVuLeQuotidien(q)) blocs.add(bloc(q, q.lecture(etat.phaseMonde())));
        }
        for (Rapprochement r : Rapprochement.values()) {
            if (etat.aRapproche(r)) {
                // Built with the two-argument constructor, so a rapprochement can never be
                // retained for a further link. Its single line depends on whether the link is
                // broken.
                blocs.add(new Savoir(r.titre, List.of(r.ligneDuCarnet(etat.isLienRompu()))));
            }
        }
        // Appended after every trace, so the after-the-link text closes the page. Whatever
        // Epilogue returns counts toward the emptiness test below.
        blocs.addAll(Epilogue.blocs(etat));
        // The hint appears only when every group, epilogue included, added nothing; this is what
        // lets the method promise a non-empty page.
        if (blocs.isEmpty()) {
            blocs.add(new Savoir("Rien encore", List.of(
                    "Arrêtez-vous où quelque chose accroche le regard : A près d'un point pour l'examiner.")));
        }
        return blocs;
    }

    /** Le bloc d'une trace ; elle ne se retient que si elle répond à une autre. */
    private static Savoir bloc(PointExaminable p, String lecture) {
        // Capitalises only the first character of lieu, e.g. « la borne sud » gives « La borne sud
        // ». lieu must be non-empty, since charAt(0) throws on an empty string.
        String titre = Character.toUpperCase(p.lieu().charAt(0)) + p.lieu().substring(1);
        // The point itself becomes the trace only when Rapprochement.estRapprochable accepts it;
        // otherwise the block is shown but offers nothing to retain.
        return new Savoir(titre, List.of(lecture), Rapprochement.estRapprochable(p) ? p : null);
    }

    /** Ce qui est en jeu dans une quête. */
    public static String enjeu(Quete q, FaitsDuMonde etat) {
        // A switch expression with no default: every Quete constant must have a stake, so a new
        // quest fails to compile until one is written here.
        return switch (q) {
            case L_EAU_QUI_NE_MOUILLE_PAS -> "Sève garde autre chose que de l'eau. Ce qui soigne à Ambre vient de la fontaine.";
            case LA_VEINE_SOUS_LA_PLACE -> "La vanne de la conduite boit dans les casiers de Sève : l'étagère doit tenir quand on la tourne.";
            case CE_QUE_NILS_COMPTE -> "Nils dit que l'eau bat comme un cœur. Personne ne le croit.";
            case LE_COMPTE_DE_NILS -> "Les chauves-souris se taisent toutes ensemble. Nils veut savoir combien de fois.";
            case LA_DOREE -> "Une chauve-souris dorée, que seul Nils a vue. Sa parole contre celle du village.";
            case L_ENTRETIEN_COURANT -> "Le registre d'Orin dit « entretien courant ». Le mot tient-il, au bout de la piste de l'eau ?";
            case LA_GREVE -> "Le linge de Lise garde un voile. Les kappas de la grève boivent la même eau.";
            case LA_ROUTE_SURE -> "La route sud est coupée : des bêtes nichent dans les coupures.";
            case LE_PEAGE -> "Une bande taxe la montée au tournant. Un grand parle pour elle.";
            case LE_POIDS_D_UN_FILS -> "L'insigne du grand est le fer de la borne sud. Le nom dessus commence par M.";
            case L_AVIS_DE_BRANN -> "Le long de la route, des choses remontent que Brann ne sait pas lire.";
            case SOUS_LA_PIERRE -> "Le registre de Tal parle d'un atelier sous les puits. Personne ne l'a vu.";
            case LES_TROIS_CAISSES -> "Trois caisses par puits, la paye d'une équipe. A-t-elle été prise ?";
            case LE_QUATRIEME -> "On dit trois puits. Le registre en compte quatre.";
            case PAS_AVANT_SIX -> "Kaez ne parle pas du col à qui ne tient pas les deux fils : l'eau, et les puits.";
            case LES_DEUX_AUTRES -> "Chaque puits a son poste. Le lien ne tient que par eux.";
            case LE_COL_TIENT -> "Les bêtes descendent du col par trois. Kaez paie au contrat.";
            case CELUI_DES_HAUTEURS -> "Au-dessus du col, un poste tient depuis sept cents ans. Le laisser, ou le faire descendre.";
            case LE_SOUFFLE -> "On ne monte pas à l'antre sans savoir ce qu'on va rompre. Orin garde le Souffle d'Ambre pour ce jour-là.";
            case L_EAU_DE_DEMAIN -> "La fontaine ne dépose plus. Il reste des herbes, et pas assez pour tous.";
            case LES_COMPTES_OUVERTS -> "Le registre ouvert dit comment on a lié les gardiens, et qui. Tal attend de savoir quoi recopier.";
            case LE_DERNIER_POSTE -> "Le lien est rompu, et un poste tient encore, pour rien.";
            case LES_GENS_D_EN_AVAL -> "Un convoi monte de l'aval chercher un dépôt qui n'existe plus.";
        };
    }

    /** La piste à suivre : le donneur quand l'objectif est atteint, sinon où chercher. */
    public static String piste(Quete q, FaitsDuMonde etat) {
        // Completion outranks location: once the objective is met, every quest points back to its
        // giver with « retourner voir » followed by donneur.nom.
        if (q.estAccomplie(etat)) {
            return "retourner voir " + q.donneur.nom + ".";
        }
        return switch (q) {
            case L_EAU_QUI_NE_MOUILLE_PAS -> "l'étagère, au fond de la réserve de Sève.";
            // The only hint carrying a live number, the count of POTION in the player's inventory;
            // e.g. one potion gives « (1 pour l'instant) ».
            case LA_VEINE_SOUS_LA_PLACE -> "deux fioles dans le sac, à rapporter à Sève ("
                    + etat.getPlayer().getInventaire().nombre(Item.POTION) + " pour l'instant).";
            // Both quests send the player along the same trail, from basin to waterfall.
            case CE_QUE_NILS_COMPTE, L_ENTRETIEN_COURANT -> "les signes de la piste de l'eau, du bassin à la cascade.";
            case LE_COMPTE_DE_NILS -> "la nuée, à la lisière du bois.";
            // Some hints move as the state advances: here the fallen wings give way to the golden
            // bat once estDoreeApparue holds. PAS_AVANT_SIX, LE_DERNIER_POSTE and
            // LES_GENS_D_EN_AVAL switch the same way, each on its own flag.
            case LA_DOREE -> etat.estDoreeApparue() ? "la dorée, qui s'est montrée derrière le bois."
                    : "les ailes tombées, derrière le bois.";
            case LA_GREVE -> "la grève du lac, où boivent les kappas.";
            case LA_ROUTE_SURE -> "les coupures de la route sud, entre la borne et la halte.";
            case LE_PEAGE -> "le tournant, au-dessus de la halte.";
            case LE_POIDS_D_UN_FILS -> "la borne sud, au départ de la route.";
            case L_AVIS_DE_BRANN -> "le fossé de la halte, ou la pierre qui suinte au col.";
            case SOUS_LA_PIERRE -> "l'atelier, à mi-profondeur d'un puits.";
            case LES_TROIS_CAISSES -> "les caisses d'un même puits.";
            case LE_QUATRIEME -> "un chantier bouché, adossé à la montagne.";
            // The wells are pointed to only once the water thread is concluded, so the hint leads
            // through the two threads in turn.
            case PAS_AVANT_SIX -> etat.filDeLEauConclu() ? "les puits : l'atelier, le registre et le chantier bouché."
                    : "la piste de l'eau, jusqu'au quatrième signe.";
            case LES_DEUX_AUTRES -> "les postes, au fond des puits.";
            case LE_COL_TIENT -> "le col, autour du poste de Kaez.";
            case CELUI_DES_HAUTEURS -> "les hauteurs, au-dessus du col.";
            case LE_SOUFFLE -> "le carnet : retenir une trace, puis la rapprocher d'une autre.";
            case L_EAU_DE_DEMAIN -> "Sève, qui attend de savoir où vont les herbes.";
            case LES_COMPTES_OUVERTS -> "Tal, qui attend de savoir quoi recopier.";
            case LE_DERNIER_POSTE -> etat.estDernierPosteVu() ? "Kaez, qui attend votre décision."
                    : "le dernier poste qui tient encore.";
            case LES_GENS_D_EN_AVAL -> etat.estConvoiVu() ? "Brann, qui attend ce que le convoi emporte."
                    : "le convoi, à la borne sud.";
        };
    }

    /** Les faits établis pour une quête, du plus solide au plus récent. */
    public static List<String> faits(Quete q, FaitsDuMonde etat) {
        // Lines are chosen by the nature of the quest's Objectif and filled from its cible, trace
        // or compteur. The list can be empty, e.g. for EXAMINER before the trace is seen.
        List<String> faits = new ArrayList<>();
        Objectif o = q.objectif;
        // A statement switch: every Nature constant has a case, but a new constant would compile
        // with no case and yield no facts.
        switch (o.nature()) {
            case RAPPORTER_POTIONS -> {
                // Always shown, even at zero, as a count out of the six shelves.
                faits.add("Casiers sur l'étagère : " + etat.reserveDeSeve() + " / 6.");
                if (etat.aRegleLaConduite()) faits.add("La vanne est tournée : la place puise de nouveau.");
                if (etat.aConstateLeCoutDeLaConduite()) faits.add("Chaque cran de vanne prend un casier à l'étagère.");
            }
            case EXAMINER -> {
                if (Quete.vu(o.trace(), etat)) faits.add(o.trace().observation());
            }
            case RESERVE_DE_SEVE -> {
                if (etat.aVuReserveDeSeve()) faits.add("L'étagère range le dépôt de la fontaine, casier par casier.");
            }
            case INDICES_EAU -> {
                for (IndiceEau i : IndiceEau.values()) if (etat.aObserve(i)) faits.add(i.observation);
            }
            case MANIFESTATIONS -> {
                for (Interet i : Interet.MANIFESTATIONS) if (etat.aExamine(i)) faits.add(i.observation());
            }
            case DOREE -> {
                if (etat.estDoreeApparue()) faits.add("La dorée s'est montrée : Nils ne mentait pas.");
                if (etat.estDoreeVaincue()) faits.add("La dorée est tombée. Une aile brille dans le carnet de Nils.");
            }
            // Math.min caps the shown count at the target, e.g. five nests cleared with a target
            // of three prints « 3 / 3 ». The same cap is used for crates, posts and col beasts.
            case MENACES_DE_LA_ROUTE -> faits.add("Nids vidés sur la route : "
                    + Math.min(etat.getMenacesRouteAbattues(), o.cible()) + " / " + o.cible() + ".");
            case INSIGNE -> {
                if (etat.aExamine(Interet.BORNE_SUD)) faits.add(Interet.BORNE_SUD.observation());
                if (etat.estInsigneRamasse()) faits.add("L'insigne était sur le grand du péage.");
                if (etat.estInsigneRepose()) faits.add("Le fer a repris son logement.");
            }
            case CAISSES -> {
                faits.add("Caisses ouvertes dans un même puits : "
                        + Math.min(etat.caissesOuvertesDansUnMemePuits(), o.cible()) + " / " + o.cible() + ".");
                if (etat.aExamine(Interet.REGISTRE_DES_PAYES)) faits.add(Interet.REGISTRE_DES_PAYES.observation());
            }
            case FILS -> {
                if (etat.filDeLEauConclu()) faits.add("Le fil de l'eau : la conduite bat avant la chute.");
                if (etat.filDesPuitsCompris()) faits.add("Le fil des puits : on y entretenait, on y payait, et on l'a refermé.");
            }
            // Which counter is read comes from the objective built by Objectif.compter.
            case COMPTEUR -> faits.add("Postes muets : " + Math.min(etat.compteur(o.compteur()), o.cible()) + " / " + o.cible() + ".");
            case COL -> faits.add("Bêtes abattues au col : " + Math.min(etat.colBetesAbattues(), o.cible()) + " / " + o.cible() + ".");
            // The inner default covers every outcome other than the three named, including an
            // unresolved toll, and shows the band still holding the turn.
            case PEAGE -> faits.add(switch (etat.getIssueDuPeage()) {
                case PAYE -> "Le péage est payé : la bande a levé le camp.";
                case DUEL -> "Le grand est tombé en duel ; les autres ont fui.";
                case BANDE -> "La bande entière est tombée.";
                default -> "La bande tient toujours le tournant.";
            });
            case TENGU -> {
                // Sparing is tested first, so a spared one never reads as fallen; if neither
                // holds, no fact is listed.
                if (etat.estTenguEpargne()) faits.add("Vous l'avez laissé veiller.");
                else if (!etat.tenguVeille()) faits.add("Celui des hauteurs est tombé.");
            }
            case RAPPROCHEMENTS -> {
                for (Rapprochement r : Rapprochement.values()) {
                    if (etat.aRapproche(r)) faits.add(r.ligneDuCarnet(etat.isLienRompu()));
                }
            }
            case HERBES -> {
                // Any choice other than the undecided value counts; which destination was chosen
                // is not told here.
                if (etat.getHerbes() != GameState.Herbes.A_DECIDER) faits.add("Les herbes sont destinées.");
            }
            case REGISTRE -> {
                if (etat.getRegistre() != GameState.Registre.A_ECRIRE) faits.add("Le registre a son sort.");
            }
            case DERNIER_POSTE -> {
                if (etat.estDernierPosteVu()) faits.add("Le dernier poste tient encore, pour rien.");
            }
            case AVAL -> {
                if (etat.estConvoiVu()) faits.add("Le convoi attend à la borne sud : deux mules, et Ysra.");
            }
        }
        return faits;
    }

    /** Le mot de la fin, sous les statistiques de la victoire. */
    public static String motDeLaFin(FaitsDuMonde etat) {
        // Compares the rapprochements made with the enum's full length, e.g. 2 made while
        // Rapprochement declares 5 gives « Traces rapprochées : 2 / 5. ». Reaching or passing the
        // length takes the first message.
        int rapproches = etat.getRapprochements().size();
        if (rapproches >= Rapprochement.values().length) {
            return "Vous avez tout rapproché avant de rompre. Ambre saura ce qu'elle a payé.";
        }
        if (rapproches > 0) {
            return "Traces rapprochées : " + rapproches + " / " + Rapprochement.values().length
                    + ". Le reste, Ambre l'apprendra sans vous.";
        }
        // Only when no rapprochement was made at all.
        return "Vous avez rompu sans rien rapprocher. Ambre devra comprendre seule.";
    }
}
