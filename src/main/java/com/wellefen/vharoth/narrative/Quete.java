/*
 * Defines every quest as a constant that carries its title, giver, objective, reward and four base
 * lines, with an optional repeatable flag. No progress is stored: `avancement` recomputes it on
 * each call from the `FaitsDuMonde` it is given, choosing the reading by the objective's nature,
 * and `estAccomplie` compares that number with the objective's target. `prerequis` chains quests
 * so that one is offered only after another has been handed in. `POST_LIEN` names the four quests
 * that belong after the bond is broken.
 */
package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.engine.GameState;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Les quêtes d'Ambre : leur titre, qui les donne, ce qu'elles demandent, ce
 * qu'elles rapportent, et les répliques de base — accueil, offre, rappel et
 * remerciement — que {@link ParolesQuete} ajuste selon l'état du monde.
 * Une quête se lit sur {@link FaitsDuMonde} : elle n'a pas d'état à elle.
 */
public enum Quete {

    // ——— Dame Sève : l'étagère et la conduite ———
    L_EAU_QUI_NE_MOUILLE_PAS("L'eau qui ne mouille pas", Pnj.DAME,
            Objectif.une(Objectif.Nature.RESERVE_DE_SEVE),
            new Prix(0, 30, null, null, Item.POTION, 2),
            "Tu as soif ? Ce n'est pas de l'eau que je garde, ici.",
            "Entre dans ma réserve et regarde l'étagère. Tu comprendras ce que la fontaine nous donne.",
            "L'étagère est au fond de la réserve. Regarde les casiers, pas les fioles.",
            "Tu as vu. Ce qui soigne, c'est le fond des casiers. Prends ces deux fioles, tu sais ce qu'elles coûtent."),

    /**
     * Progress here is the number of POTION items currently in the bag, not a count of potions
     * handed over. Holding two meets the target, but using one before returning drops it back to
     * 1. The prerequisite quest's Prix lists two POTION as its supplies.
     */
    LA_VEINE_SOUS_LA_PLACE("La veine sous la place", Pnj.DAME,
            Objectif.nombre(Objectif.Nature.RAPPORTER_POTIONS, 2),
            new Prix(0, 60, null, Faveur.POTIONS_BRADEES, null, 0),
            "La conduite passe sous la place. Une vanne la règle, quelque part sur la piste de l'eau.",
            "La vanne boit dans mes casiers. Rapporte-moi deux fioles, que l'étagère tienne quand on la tournera.",
            "Deux fioles. Pas pour moi : pour les casiers.",
            "Deux de plus sur l'étagère. Marn te les fera à mon prix, désormais : je le lui ai dit."),

    // ——— Nils : ce qu'il compte ———
    CE_QUE_NILS_COMPTE("Ce que Nils compte", Pnj.ENFANT,
            Objectif.nombre(Objectif.Nature.INDICES_EAU, 2),
            new Prix(15, 40, null, null, null, 0),
            "Je compte les battements. L'eau bat, comme un cœur. Personne ne me croit.",
            "Trouve deux endroits où l'eau bat pareil. Si tu trouves, je l'écris dans le carnet, et toi t'es témoin.",
            "Deux endroits. Il faut deux endroits, sinon c'est un hasard.",
            "Deux endroits, même battement. C'est écrit. Tiens, c'est tout ce que j'ai économisé."),

    /**
     * `Objectif.examiner` gives nature EXAMINER with target 1, so progress is 0 or 1 depending on
     * whether `vu` finds the wood-edge swarm examined.
     */
    LE_COMPTE_DE_NILS("Le compte de Nils", Pnj.ENFANT,
            Objectif.examiner(Interet.NUEE_DU_BOIS),
            new Prix(10, 40, null, null, null, 0),
            "Les chauves-souris se taisent d'un coup, des fois. Toutes ensemble.",
            "Va guetter la nuée à la lisière du bois. Compte les silences, et reviens me dire.",
            "La lisière du bois, à la tombée. Compte les silences.",
            "Trois silences ? Comme l'eau. Je le savais. Je le savais !"),

    /**
     * One-shot objective: progress is 1 once `estDoreeVaincue` is true, and this quest is offered
     * only after LE_COMPTE_DE_NILS.
     */
    LA_DOREE("La dorée", Pnj.ENFANT,
            Objectif.une(Objectif.Nature.DOREE),
            new Prix(30, 80, null, null, null, 0),
            "Il y en a une qui brille. Une chauve-souris dorée. Je l'ai vue, je te jure.",
            "Suis les ailes tombées derrière le bois. Si tu la trouves, bats-la — et dis à tout le monde que je mentais pas.",
            "Les ailes tombées, derrière le bois. Elle revient toujours là.",
            "Tu l'as eue ! Alors je mentais pas. Tiens, pour ta peine."),

    // ——— Maître Orin : le registre ———
    L_ENTRETIEN_COURANT("L'entretien courant", Pnj.MAITRE,
            Objectif.nombre(Objectif.Nature.INDICES_EAU, IndiceEau.values().length),
            new Prix(60, 80, Equipement.EPEE_COURTE, null, null, 0),
            "Le registre dit « entretien courant » à chaque page. Je l'ai recopié sans y penser.",
            "Nils dit que l'eau bat. Suis la piste de l'eau jusqu'au bout : les quatre signes, dans l'ordre. Puis dis-moi si le mot tient.",
            "Quatre signes sur la piste de l'eau. Tu n'en as pas encore fait le tour.",
            "La conduite pulse avant la chute. Ce n'est pas de l'entretien : c'est une prise. Prends cette lame, elle dormait au registre."),

    // ——— Lise, du lavoir ———
    LA_GREVE("La grève", Pnj.LAVANDIERE,
            Objectif.examiner(Interet.ABREUVOIR_KAPPAS),
            new Prix(0, 40, null, null, Item.ELIXIR, 2),
            "Mon linge garde un voile. Les kappas de la grève boivent la même eau que moi.",
            "Descends à la grève du lac. Regarde ce qu'ils boivent, eux, et dis-moi si c'est de l'eau.",
            "La grève, au bord du lac. Les kappas ne mordent pas si on les laisse boire.",
            "Du dépôt. Ils boivent le dépôt. Je rince ça depuis des années. Prends ces fioles, je n'en ai pas l'usage."),

    // ——— Brann l'éclaireur : la route ———
    LA_ROUTE_SURE("La route sûre", Pnj.ECLAIREUR,
            Objectif.nombre(Objectif.Nature.MENACES_DE_LA_ROUTE, 3),
            new Prix(80, 100, null, null, null, 0),
            "La route sud est coupée en trois endroits. Des bêtes y ont fait leur nid.",
            "Vide les trois nids entre la borne sud et la halte. Je recoudrai la route derrière toi.",
            "Trois nids sur la route sud. Je ne recouds pas tant qu'il en reste un.",
            "La route est propre. Je la recouds dès ce soir. Voilà ta part."),

    /**
     * The target is `Route.HOMMES_DU_PEAGE`, but PEAGE progress never counts men one by one. It
     * stays at 0 until `peageResolu` is true, then jumps to the whole target, so paying, beating
     * the leader or beating the band all complete it at once.
     */
    LE_PEAGE("Le péage", Pnj.ECLAIREUR,
            Objectif.nombre(Objectif.Nature.PEAGE, Route.HOMMES_DU_PEAGE),
            new Prix(50, 100, null, Faveur.ESCALIERS_CONNUS, null, 0),
            "Au tournant, une bande tient la route. Quatre hommes, et un grand qui parle pour eux.",
            "Règle le péage : paie, bats le grand, ou la bande entière. Je ne veux plus qu'on taxe la montée.",
            "Le tournant, au-dessus de la halte. Le grand y attend, et il ne bouge pas.",
            "Le tournant est libre. Les trois escaliers des puits, je sais où ils sont : je te les marque sur ta carte."),

    /**
     * Met only when `estInsigneRepose` is true; nothing in `prerequis` gates this quest.
     */
    LE_POIDS_D_UN_FILS("Le poids d'un fils", Pnj.ECLAIREUR,
            Objectif.une(Objectif.Nature.INSIGNE),
            new Prix(0, 80, Equipement.RAPIERE, null, null, 0),
            "Cet insigne… C'est le fer de la borne sud. Il n'avait rien à faire sur le grand.",
            "Repose-le sur la borne sud. Pas pour Marn — pour le nom qui reste dessus.",
            "La borne sud, au départ de la route. Le fer y a son logement.",
            "La borne dit son nom de nouveau. Prends cette rapière : je la gardais pour un fils qui ne reviendra pas."),

    /**
     * Target 1 against a count of examined members of `Interet.MANIFESTATIONS`. Examining any
     * single one meets it, and examining more only raises the count past the target.
     */
    L_AVIS_DE_BRANN("L'avis de Brann", Pnj.ECLAIREUR,
            Objectif.une(Objectif.Nature.MANIFESTATIONS),
            new Prix(40, 70, null, null, null, 0),
            "Il se passe des choses le long de la route, et je ne sais pas les lire.",
            "Le fossé de la halte, la pierre du col. Mets la main sur l'un des deux, et donne-moi ton avis.",
            "Le fossé de la halte, ou la pierre qui suinte au col. L'un des deux suffit.",
            "Alors ça remonte d'en bas. Je le dirai aux convoyeurs. Merci de ton avis."),

    // ——— L'ermite Tal : les puits ———
    SOUS_LA_PIERRE("Sous la pierre", Pnj.ERMITE,
            Objectif.examiner(Interet.ATELIER_DE_LA_VEINE),
            new Prix(40, 80, null, null, null, 0),
            "Sous les puits, il y a un atelier. Je l'ai lu, je ne l'ai jamais vu.",
            "Descends au premier puits, à mi-profondeur. Trouve l'atelier, et dis-moi ce qu'il y a sur l'établi.",
            "L'atelier est à mi-profondeur d'un puits. Un établi, d'après le registre.",
            "Un établi, des gabarits, des coins numérotés. On entretenait, en bas. Je le consigne."),

    /**
     * Progress comes from `caissesOuvertesDansUnMemePuits`, so by that name three crates spread
     * over different shafts would not add up here.
     */
    LES_TROIS_CAISSES("Les trois caisses", Pnj.ERMITE,
            Objectif.nombre(Objectif.Nature.CAISSES, 3),
            new Prix(50, 90, null, Faveur.COFFRES_CONNUS, null, 0),
            "Le registre parle de trois caisses par puits. La paye de l'équipe, je crois.",
            "Ouvre trois caisses dans un même puits. Je veux savoir si la paye a été prise.",
            "Trois caisses, dans le même puits. Pas une ici, une là.",
            "Trois caisses pleines. Personne n'est venu chercher sa paye. Je te dirai où sont les autres coffres."),

    /**
     * Last link of the chain SOUS_LA_PIERRE, then LES_TROIS_CAISSES, then this one. It is met when
     * `vu` reports the condemned shaft examined.
     */
    LE_QUATRIEME("Le quatrième", Pnj.ERMITE,
            Objectif.examiner(Interet.PUITS_CONDAMNE),
            new Prix(60, 120, Equipement.AMULETTE_SAPHIR, null, null, 0),
            "Trois puits, dit-on. Le registre en compte quatre.",
            "Cherche le quatrième, adossé à la montagne. Dis-moi pourquoi on l'a oublié.",
            "Le quatrième puits est adossé à la montagne. Cherche un chantier bouché.",
            "Rebouché du dedans, et dépouillé de ses pierres. On ne l'a pas oublié : on l'a fermé sur eux. Garde cette amulette."),

    // ——— Kaez le veilleur : le col ———
    PAS_AVANT_SIX("Pas avant six", Pnj.VEILLEUR,
            Objectif.nombre(Objectif.Nature.FILS, 2),
            new Prix(0, 150, Equipement.HARNOIS, null, null, 0),
            "J'ai attendu six ans avant de comprendre ce que je garde. Tu n'as pas six ans.",
            "Tiens les deux fils : où va l'eau, et ce que sont les puits. Après, on parlera du col.",
            "Deux fils : l'eau, et les puits. Tu n'en tiens pas encore les deux bouts.",
            "Tu tiens les deux bouts. Alors tu sais ce qui tient le col. Prends ce harnois, il était à mon prédécesseur."),

    /**
     * Built by `Objectif.compter`, the only factory that sets a counter. Progress is
     * `etat.compteur(GARDIENS_ABATTUS)` read against 3.
     */
    LES_DEUX_AUTRES("Les deux autres", Pnj.VEILLEUR,
            Objectif.compter(GameState.Compteur.GARDIENS_ABATTUS, 3),
            new Prix(120, 200, null, null, null, 0),
            "Chaque puits a son poste. Un poste tombé, et la pression s'inverse. Tu l'as sentie ?",
            "Fais taire les postes des puits : celui-là, et les deux autres. Le lien ne tient que par eux.",
            "Trois postes au fond des puits. Compte ceux qui tiennent encore.",
            "Trois postes muets. Il reste celui des hauteurs. Celui-là, on en parlera."),

    /**
     * The only constant that passes `repetable = true`. Its target is the product of two Route
     * constants, and progress reads `colBetesAbattues`, which the case comment in `avancement`
     * says is recounted for each contract.
     */
    LE_COL_TIENT("Le col tient", Pnj.VEILLEUR,
            Objectif.nombre(Objectif.Nature.COL, Route.DESCENTES_DU_CONTRAT * Route.BETES_PAR_DESCENTE),
            new Prix(70, 90, null, null, null, 0), true,
            "Les bêtes descendent du col par trois. Seul, je n'en arrête qu'une.",
            "Tiens le col avec moi : deux descentes, trois bêtes chaque fois. Je paie au contrat.",
            "Deux descentes de trois. Le col ne tient pas tant qu'elles descendent.",
            "Le col tient. Voilà le contrat. Reviens quand elles redescendront — elles redescendent toujours."),

    /**
     * Met when the one above is spared or no longer keeping watch, so sparing him and bringing him
     * down both complete the quest.
     */
    CELUI_DES_HAUTEURS("Celui des hauteurs", Pnj.VEILLEUR,
            Objectif.une(Objectif.Nature.TENGU),
            new Prix(0, 150, null, null, null, 0),
            "Là-haut, au-dessus du col, il y en a un qui tient son poste depuis sept cents ans.",
            "Monte le voir. Le laisser veiller ou le faire descendre : c'est à toi de trancher, pas à moi.",
            "Il est toujours là-haut. Décide, et reviens me le dire.",
            "Il est descendu. Le col n'a plus personne au-dessus de lui. Ça me fait drôle."),

    // ——— Maître Orin : avant l'antre ———
    LE_SOUFFLE("Le souffle", Pnj.MAITRE,
            Objectif.nombre(Objectif.Nature.RAPPROCHEMENTS, 3),
            new Prix(0, 100, null, null, null, 0),
            "On ne monte pas à l'antre avec une épée seulement. Il faut savoir ce qu'on va rompre.",
            "Rapproche ce que tu as vu, trace contre trace, dans ton carnet. Trois liens, et je te donne ce qu'Ambre garde pour ce jour-là.",
            "Trois rapprochements dans ton carnet. Tu n'y es pas encore.",
            "Tu sais ce que tu vas rompre. Alors reçois le Souffle d'Ambre. Il n'a servi qu'une fois avant toi."),

    // ——— Après le lien ———
    L_EAU_DE_DEMAIN("L'eau de demain", Pnj.DAME,
            Objectif.une(Objectif.Nature.HERBES),
            new Prix(0, 60, null, null, null, 0),
            "La fontaine ne dépose plus rien. Il me reste des herbes, et pas assez.",
            "Dis-moi où vont les herbes : aux lits, à la route, ou moitié-moitié. Je ne veux pas choisir seule.",
            "Les herbes attendent. Où vont-elles ?",
            "C'est décidé. Personne n'aura assez. C'est ça, l'après."),

    /**
     * Like the other three post-bond quests, it falls to the default branch of `prerequis` and so
     * has no prerequisite. In this enum, membership in `POST_LIEN` is the only thing that sets it
     * apart.
     */
    LES_COMPTES_OUVERTS("Les comptes ouverts", Pnj.ERMITE,
            Objectif.une(Objectif.Nature.REGISTRE),
            new Prix(0, 60, null, null, null, 0),
            "Le registre est ouvert, et tout y est : comment on a lié les gardiens, et qui.",
            "Dis-moi ce que je recopie. Tel quel, corrigé avec le prix, ou rien de la méthode.",
            "Le registre attend. Je ne recopie rien tant que tu n'as pas dit.",
            "C'est écrit. Ce qu'on en fera, ce n'est plus à nous."),

    /**
     * One-shot objective read from `dernierPosteTranche`. It belongs to `POST_LIEN`.
     */
    LE_DERNIER_POSTE("Le dernier poste", Pnj.VEILLEUR,
            Objectif.une(Objectif.Nature.DERNIER_POSTE),
            new Prix(0, 60, null, null, null, 0),
            "Le lien est rompu, et un poste tient encore. Pour rien.",
            "Va le voir, et reviens me dire ce qu'on en fait. Je ne relève pas un poste sans l'avoir vu faire.",
            "Va voir le dernier poste. Je ne décide pas sur ouï-dire.",
            "C'est tranché. Je le note dans ma consigne."),

    /**
     * One-shot objective read from `avalTranche`. It belongs to `POST_LIEN`.
     */
    LES_GENS_D_EN_AVAL("Les gens d'en aval", Pnj.ECLAIREUR,
            Objectif.une(Objectif.Nature.AVAL),
            new Prix(0, 60, null, null, null, 0),
            "Un convoi monte de l'aval. Ils venaient chercher le dépôt. Il n'y en aura plus.",
            "Retrouve la convoyeuse à la borne sud, et dis-lui ce qui redescend avec elle.",
            "Le convoi attend à la borne sud. Ysra ne partira pas sans réponse.",
            "Le convoi est redescendu. En bas, ils sauront.");

    /** Ce que rapporte une quête : l'or, l'expérience, une pièce, une faveur, et des fournitures en nombre. */
    public record Prix(int or, int xp, Equipement piece, Faveur faveur, Item fourniture, int nombre) {
    }

    /** Les quêtes qui n'existent qu'une fois le lien rompu. */
    public static final Set<Quete> POST_LIEN = Collections.unmodifiableSet(EnumSet.of(
            L_EAU_DE_DEMAIN, LES_COMPTES_OUVERTS, LE_DERNIER_POSTE, LES_GENS_D_EN_AVAL));

    /**
     * Display title shown for the quest.
     */
    public final String titre;
    /** Le personnage qui donne la quête. */
    public final Pnj donneur;
    /**
     * The objective's nature selects the branch of `avancement`, and its `cible` is the threshold
     * used by `estAccomplie`.
     */
    public final Objectif objectif;
    /**
     * Reward bundle. Null fields mean no item or favour, and `nombre` is 0 whenever `fourniture`
     * is null.
     */
    public final Prix prix;
    /** Une quête répétable se referme une fois rendue, prête à être reprise. */
    public final boolean repetable;
    /**
     * The four base lines, in the order every constant passes them: greeting, offer, reminder,
     * thanks.
     */
    public final String accueil;
    public final String offre;
    public final String rappel;
    public final String merci;

    /**
     * Constructor used by every constant except LE_COL_TIENT. It fixes `repetable` to false.
     */
    Quete(String titre, Pnj donneur, Objectif objectif, Prix prix,
          String accueil, String offre, String rappel, String merci) {
        // Delegating keeps a single place where fields are assigned, so a new field needs adding
        // only to the full constructor.
        this(titre, donneur, objectif, prix, false, accueil, offre, rappel, merci);
    }

    /**
     * Full constructor. The flag sits between `prix` and the lines, which is why LE_COL_TIENT
     * passes `true` right after its Prix.
     */
    Quete(String titre, Pnj donneur, Objectif objectif, Prix prix, boolean repetable,
          String accueil, String offre, String rappel, String merci) {
        this.titre = titre;
        this.donneur = donneur;
        this.objectif = objectif;
        this.prix = prix;
        this.repetable = repetable;
        this.accueil = accueil;
        this.offre = offre;
        this.rappel = rappel;
        this.merci = merci;
    }

    /** Les quêtes à rendre avant que celle-ci soit proposée. */
    public Set<Quete> prerequis() {
        // Returns a fresh EnumSet on each call, so a caller may change the result without
        // affecting later calls. Every quest here has at most one prerequisite.
        return switch (this) {
            case LA_VEINE_SOUS_LA_PLACE -> EnumSet.of(L_EAU_QUI_NE_MOUILLE_PAS);
            // CE_QUE_NILS_COMPTE opens two branches: the child's next quest and the registre quest
            // of Maître Orin.
            case LE_COMPTE_DE_NILS, L_ENTRETIEN_COURANT -> EnumSet.of(CE_QUE_NILS_COMPTE);
            case LA_DOREE -> EnumSet.of(LE_COMPTE_DE_NILS);
            // LA_ROUTE_SURE unlocks the toll and Brann's opinion. LE_POIDS_D_UN_FILS is not gated
            // here.
            case LE_PEAGE, L_AVIS_DE_BRANN -> EnumSet.of(LA_ROUTE_SURE);
            case LES_TROIS_CAISSES -> EnumSet.of(SOUS_LA_PIERRE);
            case LE_QUATRIEME -> EnumSet.of(LES_TROIS_CAISSES);
            // PAS_AVANT_SIX opens both the shaft posts and the final quest LE_SOUFFLE.
            // CELUI_DES_HAUTEURS waits one step further, after LES_DEUX_AUTRES.
            case LES_DEUX_AUTRES, LE_SOUFFLE -> EnumSet.of(PAS_AVANT_SIX);
            case CELUI_DES_HAUTEURS -> EnumSet.of(LES_DEUX_AUTRES);
            // The first quest of each giver line and all four POST_LIEN quests land here with an
            // empty set.
            default -> EnumSet.noneOf(Quete.class);
        };
    }

    /** L'objectif est-il atteint dans ce monde ? */
    public boolean estAccomplie(FaitsDuMonde etat) {
        // Uses >= so overshooting still counts. For example, three potions in the bag against a
        // target of 2 gives 3 >= 2, which is met.
        return avancement(etat) >= objectif.cible();
    }

    /** Où en est l'objectif dans ce monde, à comparer à sa cible. */
    public int avancement(FaitsDuMonde etat) {
        // A switch expression over an enum with no default must cover every constant. Adding a
        // Nature therefore fails to compile until a case is added here.
        return switch (objectif.nature()) {
            // Reads the live inventory count, so this value can go down between two calls.
            case RAPPORTER_POTIONS -> etat.getPlayer().getInventaire().nombre(Item.POTION);
            // Delegates to `vu`, which dispatches on the trace's concrete type.
            case EXAMINER -> vu(objectif.trace(), etat) ? 1 : 0;
            // One-shot flag turned into 0 or 1, matching the target of 1 from `Objectif.une`.
            case RESERVE_DE_SEVE -> etat.aVuReserveDeSeve() ? 1 : 0;
            // CE_QUE_NILS_COMPTE (target 2) and L_ENTRETIEN_COURANT (target equal to the number of
            // IndiceEau values) read the same set. Observing every sign therefore satisfies both.
            case INDICES_EAU -> etat.getIndicesEauObserves().size();
            // Counts how many manifestations have been examined. The objective's target is 1, so
            // any single one is enough.
            case MANIFESTATIONS -> {
                int vues = 0;
                for (Interet i : Interet.MANIFESTATIONS) if (etat.aExamine(i)) vues++;
                yield vues;
            }
            case DOREE -> etat.estDoreeVaincue() ? 1 : 0;
            case MENACES_DE_LA_ROUTE -> etat.getMenacesRouteAbattues();
            case INSIGNE -> etat.estInsigneRepose() ? 1 : 0;
            // The fact is read as a ready-made number. This enum does not compute it from
            // individual crates.
            case CAISSES -> etat.caissesOuvertesDansUnMemePuits();
            // Sums two flags into a value from 0 to 2. With PAS_AVANT_SIX's target of 2, only
            // holding both threads meets it.
            case FILS -> (etat.filDeLEauConclu() ? 1 : 0) + (etat.filDesPuitsCompris() ? 1 : 0);
            // `objectif.compteur()` is non-null only for objectives built by `compter`, which is
            // also the only factory producing nature COMPTEUR.
            case COMPTEUR -> etat.compteur(objectif.compteur());
            // La défense du col recompte à chaque contrat.
            case COL -> etat.colBetesAbattues();
            // Réglé, d'une manière ou d'une autre : la bande entière compte.
            case PEAGE -> etat.peageResolu() ? objectif.cible() : 0;
            // Laissé à son poste, ou tombé.
            case TENGU -> etat.estTenguEpargne() || !etat.tenguVeille() ? 1 : 0;
            // The size of the set of links drawn in the notebook; LE_SOUFFLE asks for 3.
            case RAPPROCHEMENTS -> etat.getRapprochements().size();
            // This and the next three are one-shot decisions: each flag maps to 1 once the choice
            // is made.
            case HERBES -> etat.herbesDestinees() ? 1 : 0;
            case REGISTRE -> etat.registreTranche() ? 1 : 0;
            case DERNIER_POSTE -> etat.dernierPosteTranche() ? 1 : 0;
            case AVAL -> etat.avalTranche() ? 1 : 0;
        };
    }

    /** Une trace a-t-elle déjà été examinée, quelle que soit sa sorte ? */
    static boolean vu(PointExaminable trace, FaitsDuMonde etat) {
        // Pattern matching checks the three known trace kinds in turn, each against its own kind
        // of record in the world.
        if (trace instanceof Interet i) return etat.aExamine(i);
        if (trace instanceof IndiceEau i) return etat.aObserve(i);
        if (trace instanceof Quotidien q) return etat.aVuLeQuotidien(q);
        // Any other PointExaminable type, or a null trace, reads as never seen, so an EXAMINER
        // objective with such a trace can never complete.
        return false;
    }
}
