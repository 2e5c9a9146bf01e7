/*
 * Picks the line a quest character says at each step (greeting, offer, reminder, thanks) by
 * switching on the quest and testing the game state. When a case's condition holds, a fixed
 * variant line is returned. Otherwise the text stored on the quest itself is returned:
 * `q.accueil`, `q.offre`, `q.rappel` or `q.merci`. The four functions share no fields and only
 * read `etat` through its query methods, so they can be called in any order and as often as the
 * display needs.
 */
package com.wellefen.vharoth;

/** Répliques des quêtes selon l'état de la partie : accueil, offre, rappel et
 *  remerciement. Chaque fonction est pure ; quand l'état ne change rien, elle
 *  retombe sur le texte de {@link Quete}. */
public final class ParolesQuete {

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private ParolesQuete() {
    }

    /** Le joueur a-t-il déjà accompli ce que la quête demande ? */
    private static boolean dejaSu(Quete q, GameState etat) {
        // Delegates to the quest's own completion test, so the variant for
        // `L_EAU_QUI_NE_MOUILLE_PAS` changes whenever that rule changes in `Quete`.
        return q.estAccomplie(etat);
    }

    /** Ce que le personnage dit en retrouvant le joueur, selon ce que celui-ci
     *  a déjà vu ou fait. */
    public static String accueil(Quete q, GameState etat) {
        // Each case returns its variant only when its condition is true; `default` covers every
        // quest without a greeting variant.
        return switch (q) {
            case L_EAU_QUI_NE_MOUILLE_PAS -> dejaSu(q, etat)
                    ? "Tu as vu l'étagère. Alors tu sais déjà que je ne garde pas l'eau."
                    : q.accueil;
            // Two observed water clues are enough; with one clue the stored greeting is kept.
            case CE_QUE_NILS_COMPTE -> etat.getIndicesEauObserves().size() >= 2
                    ? "Tu as déjà les mains mouillées. Je t'ai vu fouiner."
                    : q.accueil;
            // The count of observed clues is compared with the number of `IndiceEau` constants, so
            // adding a constant raises the threshold for this line too.
            case L_ENTRETIEN_COURANT -> etat.getIndicesEauObserves().size()
                    >= IndiceEau.values().length
                            ? "Entretien, c'est le mot du registre. Je ne prétends pas que ce soit encore le mot juste."
                            : q.accueil;
            case LA_VEINE_SOUS_LA_PLACE -> etat.aRegleLaConduite()
                    ? "Tu as déjà tourné la vanne, n'est-ce pas ? Je l'ai entendue d'ici."
                    : q.accueil;
            case LE_COMPTE_DE_NILS -> etat.aExamine(Interet.NUEE_DU_BOIS)
                    ? "Tu as guetté la nuée, je t'ai vu. Alors ? Combien de silences ?"
                    : q.accueil;
            case LA_GREVE -> etat.aExamine(Interet.ABREUVOIR_KAPPAS)
                    ? "Tu es déjà descendu. Alors tu as vu ce qu'il y a dans l'eau du bord."
                    : q.accueil;
            // The nested ternary tests defeat before appearance, so a defeated one gets the defeat
            // line even when it has also appeared.
            case LA_DOREE -> etat.estDoreeVaincue()
                    ? "Tu l'as eue, hein ? J'ai trouvé une aile qui brille."
                    : etat.estDoreeApparue()
                            ? "Tu l'as vue toi aussi ! Alors je mens pas."
                            : q.accueil;
            case LA_ROUTE_SURE -> etat.getMenacesRouteAbattues() > 0
                    ? "J'ai vu une coupure propre en descendant. C'était toi ?"
                    : q.accueil;
            case LE_POIDS_D_UN_FILS -> etat.aExamine(Interet.BORNE_SUD)
                    ? "Tu l'as lue, la borne. Le M, c'est Marn."
                    : q.accueil;
            case SOUS_LA_PIERRE -> etat.aExamine(Interet.ATELIER_DE_LA_VEINE)
                    ? "Tu l'as vu, l'atelier. Je le sais à ta façon de regarder ma table."
                    : q.accueil;
            case LES_TROIS_CAISSES -> etat.aExamine(Interet.REGISTRE_DES_PAYES)
                    ? "Tu as lu le registre avant que je t'en parle. Alors tu sais."
                    : q.accueil;
            case LE_QUATRIEME -> etat.aExamine(Interet.PUITS_CONDAMNE)
                    ? "Tu l'as trouvé, le quatrième. Rebouché du dedans — tu as vu ça aussi."
                    : q.accueil;
            case PAS_AVANT_SIX -> etat.filDeLEauConclu() && etat.filDesPuitsCompris()
                    ? "Tu tiens déjà les deux fils, ça se voit à ta façon de regarder le col."
                    : q.accueil;
            case LES_DEUX_AUTRES -> etat.getGardiensAbattus() >= 3
                    ? "Trois postes muets. Tu as compté sans moi — et tu as laissé le bon debout ?"
                    : q.accueil;
            // Three tiers by contracts returned: 3 or more gives the first line, 1 or 2 gives the
            // second (for example 2 → "Te revoilà…"), and 0 falls back to the stored greeting.
            case LE_COL_TIENT -> etat.getColContratsRendus() >= 3
                    ? "Encore toi. Le col te connaît mieux que le village, maintenant."
                    : etat.getColContratsRendus() > 0
                            ? "Te revoilà. La montée était plus calme, la dernière fois — grâce à qui."
                            : q.accueil;
            // The test is inverted: the stored greeting is kept only when neither spot has been
            // examined, and examining either one is enough for the variant.
            case L_AVIS_DE_BRANN -> !etat.aExamine(Interet.FOSSE_DE_LA_HALTE)
                    && !etat.aExamine(Interet.PIERRE_AUX_DORURES)
                            ? q.accueil
                            : "Tu as déjà mis la main où il fallait, je le sais. Alors tu comprends ma question.";
            default -> q.accueil;
        };
    }

    /**
     * Same pattern as `accueil` but with fewer quests. For example, `LE_COMPTE_DE_NILS` varies its
     * greeting but always gives the stored offer.
     */
    public static String offre(Quete q, GameState etat) {
        return switch (q) {
            case L_EAU_QUI_NE_MOUILLE_PAS -> dejaSu(q, etat)
                    ? "L'eau mouille, comme toute eau. C'est le fond des casiers qui soigne"
                            + " — et tu le sais d'avoir vu, pas d'avoir cru."
                    : q.offre;
            // Same two-clue threshold as the greeting, so the greeting and the offer stay
            // consistent for this quest.
            case CE_QUE_NILS_COMPTE -> etat.getIndicesEauObserves().size() >= 2
                    ? "Deux endroits, même battement — tu l'as vu comme moi."
                            + " Je le note dans le carnet, et toi t'es témoin."
                    : q.offre;
            case L_ENTRETIEN_COURANT -> etat.getIndicesEauObserves().size()
                    >= IndiceEau.values().length
                            ? "Tu as les quatre signes, et dans l'ordre. La conduite avant la chute :"
                                    + " c'est un fait, pas une peur. Je le consigne."
                            : q.offre;
            case LA_VEINE_SOUS_LA_PLACE -> etat.aRegleLaConduite()
                    ? "Alors viens voir ce que ton cran de vanne prend ici."
                            + " Les casiers ne se vident pas tout seuls."
                    : q.offre;
            // Only defeat matters here; having merely seen her leaves the stored offer.
            case LA_DOREE -> etat.estDoreeVaincue()
                    ? "Alors dis-le à tout le monde : je mentais pas. C'est tout ce que je demande."
                    : q.offre;
            case LA_ROUTE_SURE -> etat.getMenacesRouteAbattues() > 0
                    ? "Il reste des nids entre la borne sud et la halte."
                            + " Finis le travail commencé, et je recouds la route."
                    : q.offre;
            case LE_POIDS_D_UN_FILS -> etat.aExamine(Interet.BORNE_SUD)
                    ? "Alors tu sais où va le fer. Repose-le. Pas pour moi — pour le nom qui reste dessus."
                    : q.offre;
            case SOUS_LA_PIERRE -> etat.aExamine(Interet.ATELIER_DE_LA_VEINE)
                    ? "Alors redis-le-moi en face : établi, gabarits, coins."
                            + " Je le consigne, et je te dois ce que je promets."
                    : q.offre;
            default -> q.offre;
        };
    }

    /**
     * Only two quests vary their reminder; all others return the stored text.
     */
    public static String rappel(Quete q, GameState etat) {
        return switch (q) {
            /* Un seul indice observé : il en faut un deuxième. */
            case CE_QUE_NILS_COMPTE -> etat.getIndicesEauObserves().size() == 1
                    ? "Une, c'est un hasard. Deux, c'est un rythme. Retourne chercher."
                    : q.rappel;
            /* Moins de deux fioles en réserve et la conduite pas encore réglée. */
            case LA_VEINE_SOUS_LA_PLACE -> etat.reserveDeSeve() < 2
                    && !etat.aRegleLaConduite()
                            ? "La vanne veut deux casiers pleins, et l'étagère ne les a pas."
                                    + " Rends-moi des fioles d'abord."
                            : q.rappel;
            default -> q.rappel;
        };
    }

    /** Le remerciement, qui suit le choix fait par le joueur quand la quête
     *  en comporte un. */
    public static String merci(Quete q, GameState etat) {
        // Quests with a choice switch again on the recorded choice. Each inner `default` returns
        // the stored thanks for any other constant, and each inner switch needs a non-null choice
        // value.
        return switch (q) {
            // Each herb choice has its own thanks; any other value of `getHerbes` gets the stored
            // text.
            case L_EAU_DE_DEMAIN -> switch (etat.getHerbes()) {
                case AUX_LITS -> "Aux lits, donc. Lise est revenue au lavoir ce matin."
                        + " Ne compte plus sur mon fond pour toi.";
                case A_LA_ROUTE -> "À la route. Deux casiers pour ceux qui passent —"
                        + " et Lise reste ici, elle tousse. Tu l'as décidé, pas moi.";
                case PARTAGEES -> "Moitié-moitié. Un casier pour la route, le reste aux lits."
                        + " Personne n'aura assez. C'est ça, l'après.";
                default -> q.merci;
            };
            // One line per register decision; this same decision also changes the `LA_METHODE`
            // thanks below.
            case LES_COMPTES_OUVERTS -> switch (etat.getRegistre()) {
                case TRANSMIS -> "Recopié, sans un mot de plus. Ceux qui liront sauront faire."
                        + " J'espère qu'ils sauront aussi s'abstenir.";
                case CORRIGE -> "Corrigé. Chaque gabarit porte le nom de celui qu'on y a lié."
                        + " On saura faire — et ce que ça coûte.";
                case REFUSE -> "Laissé au fond. Le registre neuf dit qui, et pourquoi."
                        + " Jamais comment. Orin n'a pas aimé. Moi, j'ai dormi.";
                default -> q.merci;
            };
            // One line per decision about the last post; any other value keeps the stored thanks.
            case LE_DERNIER_POSTE -> switch (etat.getDernierPoste()) {
                case RELEVE -> "Une relève. Brann monte dans dix jours — un homme libre à la place d'un lié."
                        + " Sept cents ans que ce mot n'avait pas servi ici.";
                case MAINTENU -> "Il tient. Alors je le compte dans ma consigne :"
                        + " le col, et lui. Dix jours, et je monte le voir. Une tournée, pas une relève.";
                case LEVE -> "Levé. Ce qu'on a relâché, personne ne le sait — moi non plus."
                        + " Quatre sur quatre, et plus rien qui demande à tenir.";
                default -> q.merci;
            };
            /* La méthode transmise dit aussi son prix si le registre a été corrigé. */
            case LES_GENS_D_EN_AVAL -> switch (etat.getAval()) {
                case LES_CASIERS -> "Les casiers de la route sur les mules —"
                        + " ce que Sève avait mis de côté. Ça fera un hiver, pas deux."
                        + " Ysra a dit merci. Je ne l'avais jamais entendue le dire.";
                // The sentence is built when called: a `CORRIGE` register adds the clause about
                // names on the templates, and any other register value gives the other ending.
                case LA_METHODE -> "La méthode, copiée de la main de Tal. Ysra l'a rangée sans la lire."
                        + " En bas," + (etat.getRegistre() == GameState.Registre.CORRIGE
                                ? " ils sauront faire — et chaque gabarit porte un nom :"
                                        + " ils sauront ce que ça coûte."
                                : " ils sauront faire. Ce que ça coûte, la copie ne le dit pas.");
                case LA_NOUVELLE -> "Vide, et la nouvelle. Ysra n'a rien dit ; elle a chargé"
                        + " les mules et pris la pente. En bas, ils sauront demain"
                        + " que la saison ne reviendra pas.";
                default -> q.merci;
            };
            // Thanks vary only when `tenguVeille()` is true; otherwise the stored text is used.
            case CELUI_DES_HAUTEURS -> etat.tenguVeille()
                    ? "Tu l'as laissé. Sept cents ans, et il tient toujours son poste."
                            + " Personne ne l'a relevé, et il ne descend pas. Lui."
                    : q.merci;
            // Only the `PAYE` outcome has its own line; every other outcome of the toll keeps the
            // stored thanks.
            case LE_PEAGE -> etat.getIssueDuPeage() == GameState.IssueDuPeage.PAYE
                    ? "Payé ? Alors il vit, et il tient un péage. Le grand, c'est le fils de Marn."
                            + " Les trois escaliers, je sais où ils sont."
                    : q.merci;
            default -> q.merci;
        };
    }

}
