package com.wellefen.vharoth.combat;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.characters.Grammaire;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.characters.Skill;
import com.wellefen.vharoth.render.Effet;
import com.wellefen.vharoth.render.FloatingText;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Particle;
import com.wellefen.vharoth.render.Teinte;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Le deroulement d'un combat au tour par tour.
 *
 * Implemente {@link VueDuCombat} : l'etat — la phase, les acteurs, le menu,
 * les effets — que la {@link SceneCombat} dessine. Les sons et les resultats
 * du combat passent par un {@link EcouteurCombat}.
 */
public class DeroulementCombat implements VueDuCombat {

    public enum Phase {
        INTRO, MENU, MENU_SORTS, MENU_OBJETS,
        ANIM_ATTAQUE_JOUEUR, ANIM_SORT_JOUEUR, ANIM_DEFENSE, ANIM_ENNEMI,
        VICTOIRE, DEFAITE, FUITE
    }

    /** Les options du menu, dans l'ordre d'affichage de la grille en colonnes. */
    private enum OptionMenu {
        /**
         * The declaration order is the index used by selection, by optionUtilisable and by
         * libellesDuMenu, and it sets the layout of the column grid. Reordering changes all of
         * them.
         */
        ATTAQUER("Attaquer"), DEFENDRE("Défendre"), COMPETENCES("Compétences"),
        OBJETS("Objets"), FUIR("Fuir");
        final String libelle;
        OptionMenu(String libelle) { this.libelle = libelle; }
    }

    /** Les options, dans l'ordre d'affichage. */
    public static List<String> libellesDuMenu() {
        List<String> libelles = new ArrayList<>();
        for (OptionMenu option : OptionMenu.values()) libelles.add(option.libelle);
        return libelles;
    }

    private final Player player;
    private final Random random;

    /**
     * Le carnet des combats : on y note chaque tour du heros.
     * Pose au besoin par {@link #setJournal} — null = rien n'est note.
     */
    private JournalDeCombat journal;

    /** Le numero de ce combat dans le journal, 0 sans journal. */
    private int combatDuJournal;

    /** Le n-ieme tour du heros dans ce combat, compte par le journal. */
    private int tourDuHeros;

    /** Les PM du heros en entrant en combat. */
    private int pmDebutCombat;

    /** Le recepteur des sons et des resultats du combat : null = personne n'ecoute. */
    private EcouteurCombat ecouteur;

    /**
     * Le recepteur des resultats mecaniques du combat.
     */
    public interface EcouteurCombat {
        /**
         * Demande au plateau de secouer l'ecran.
         */
        default void secouerEcran(int intensite) { }
        /**
         * Un son du combat est demande.
         */
        default void sonDemande(SonDeCombat son) { }
        /**
         * Le heros a vaincu l'ennemi : l'experience et l'or gagnes.
         */
        default void ennemiVaincu(Enemy ennemi, int xpGagnee, int orGagne) { }
        /**
         * Le heros a pare un coup annonce.
         */
        default void coupAnnoncePare() { }
        /**
         * Le heros a encaisse des degats.
         */
        default void degatsSubis(int points) { }

        /**
         * Le heros a inflige un coup.
         */
        default void degatsInfliges(int points) { }

        /**
         * Le heros a perdu le combat.
         */
        default void defaiteDuHeros() { }

        /**
         * Le combat est clos — gagne, fui ou perdu.
         */
        void combatTermine(DeroulementCombat deroulement, Enemy ennemi,
                           boolean victoire, boolean fuite);
    }

    /**
     * Le plateau branche son oreille au combat.
     */
    public void setEcouteur(EcouteurCombat ecouteur) {
        this.ecouteur = ecouteur;
    }

    public DeroulementCombat(Player player, Random random) {
        this.player = player;
        this.random = random;
    }

    /**
     * Ce que la scene sait de l'antre avant le combat : le souffle au ventre
     * change l'annonce du boss, le veilleur lie allege les coups annonces.
     */
    public void setContexteDeLAntre(boolean souffleAuVentre, boolean veilleurLie) {
        this.souffleAuVentre = souffleAuVentre;
        this.veilleurLie = veilleurLie;
    }

    /**
     * Le numero du combat en cours dans le journal (0 sans journal).
     */
    public int numeroDuCombatAuJournal() {
        return combatDuJournal;
    }

    /**
     * Le nombre de tours joues par le heros dans le combat en cours.
     */
    public int tourDuHeros() {
        return tourDuHeros;
    }

    /**
     * Branche le carnet. Un combat deja engage sans numero en recoit un.
     */
    public void setJournal(JournalDeCombat journal) {
        this.journal = journal;
        // A combat started before the journal was attached gets its number only now. Turns already
        // played were not recorded.
        if (journal != null && inCombat && combatDuJournal == 0) {
            combatDuJournal = journal.nouveauCombat();
        }
    }

    /**
     * Demande un son a l'ecouteur.
     */
    private void jouer(SonDeCombat son) {
        if (ecouteur != null) ecouteur.sonDemande(son);
    }

    /**
     * Ouvre un combat contre {@code enemy} : l'etat du combat precedent est remis a zero.
     */
    public void startCombat(Enemy enemy) {
        currentEnemy = enemy;
        inCombat = true;
        phase = Phase.INTRO;
        timer = 0;
        dureePhase = 1.0;
        selection = 0;
        selectionSort = 0;
        selectionObjet = 0;
        tourEnnemi = 0;
        paradesDuCombat = 0;
        tourDuHeros = 0;
        pmDebutCombat = player.getMana();
        tourEnCours = null;
        actionEnCours = null;
        // Each combat takes a new journal number, or 0 with no journal.
        combatDuJournal = journal != null ? journal.nouveauCombat() : 0;
        recompenses.clear();
        combatLog.clear();
        pieceTrouvee = null;
        effetsEcran.clear();
        particulesEcran.clear();
        animationsEcran.clear();
        ecrasementJoueur = 0;
        ecrasementEnnemi = 0;
        flashEnnemi = 0;
        flashJoueur = 0;
        gelRestant = 0;
        gelDeLaSeconde = 0;
        debutDeLaSeconde = 0;
        fonduEnnemi = 1;
        brulures.clear();
        intentionAnnoncee = null;
        gardeActive = false;
        toursDePoison = 0;
        morsureDuPoison = 0;
        // The second wind is available again in every combat, once per combat.
        player.rearmerSecondSouffle();

        String annonce = Grammaire.designation(enemy);
        if (enemy.getType().boss) {
            combatLog.addMessage(souffleAuVentre
                    ? "Vharoth ouvre un œil : ce qui bat dans votre poitrine est à lui."
                    : "Vharoth ouvre un œil : trois postes muets, un pas au seuil.");
            combatLog.addMessage("Le lien central le contraint encore. Vos attaques doivent rompre ce lien pour libérer Vharoth.");
            if (veilleurLie) {
                combatLog.addMessage("Là-haut, le lié retient un battement : chaque grand coup pèsera moins.");
            }
        } else if (enemy.getType().gardien) {
            // The designation must not be empty: charAt(0) would throw.
            combatLog.addMessage(Character.toUpperCase(annonce.charAt(0)) + annonce.substring(1)
                    + " ne bouge pas : il tient le sceau.");
            combatLog.addMessage("Le rompre ne se reprendra pas.");
        } else {
            combatLog.addMessage(Character.toUpperCase(annonce.charAt(0)) + annonce.substring(1) + " vous attaque !");
        }
        // INTRO always leads to MENU, so the hero acts first in every combat.
        combatLog.addMessage("Vous frappez en premier.");
    }

    // === Etat du combat ===

    private boolean inCombat;
    private Phase phase = Phase.INTRO;

    private Enemy currentEnemy;
    private double timer;
    private double dureePhase = 0.9;

    private int selection = 0; // position dans la grille en colonnes (0..4)
    private int selectionSort = 0;
    private int selectionObjet = 0;
    private int toursDePoison;
    private int tourEnnemi; // compte les tours de l'ennemi, pour ses coups speciaux
    private int paradesDuCombat; // coups annonces pares, pour la lecon du mannequin
    private boolean souffleAuVentre;
    private boolean veilleurLie;

    /** Les PV perdus a chaque morsure du venin. */
    private int morsureDuPoison;
    private double multiplicateurEnnemi;
    private int degatsInfligesCeTour;
    private int degatsRecusCeTour;
    private EnemyType.AttaqueSpeciale intentionAnnoncee; // le coup qui part au tour suivant
    private boolean gardeActive;

    /**
     * L'attaque de l'ennemi ce tour : libelle fixe ("Attaque") ou nom de la
     * signature.
     */
    private String nomActionEnnemi;
    private ReglesCombat.Resolution resolutionEnCours;
    private Skill sortEnCours;
    private OptionMenu actionEnCours;
    private boolean actionAppliquee;

    /**
     * Ce qu'on sait d'un tour a son ouverture. N'existe que si un journal
     * est branche.
     */
    private static final class TourOuvert {
        Enemy ennemi;
        int tour;
        String action;
        int pvAvant;
        int pmAvant;
        int pvEnnemiAvant;
        boolean annonce;
        boolean bouleDispo;
        double decisionS; // le temps passe au menu avant de choisir
    }

    private TourOuvert tourEnCours;
    private double secondesAuMenu;
    private final CombatLog combatLog = new CombatLog();

    private final java.util.List<FloatingText> effetsEcran = new java.util.ArrayList<>();

    /**
     * L'elan des attaques, de 0 a 1 : l'acteur part vers l'autre et revient.
     */
    private double elanJoueur;
    private double elanEnnemi;

    private double flashEnnemi;
    private double flashJoueur;

    /** Le temps restant de l'ecrasement de chaque acteur. */
    private double ecrasementJoueur;
    private double ecrasementEnnemi;

    /** Le gel d'impact en cours, et le compte des images gelees dans la seconde. */
    private double gelRestant;
    private double gelDeLaSeconde;
    private double debutDeLaSeconde;

    /**
     * Duree de l'ecrasement d'un acteur touche, en secondes.
     */
    public static final double DUREE_ECRASEMENT_S = 0.1;

    /**
     * Nombre maximal de brulures au sol.
     */
    public static final int BRULURES_MAX = 6;
    public static final int RANGS_DU_MENU = 3;
    /**
     * Computed once, when the class is first loaded.
     */
    public static final int SOL_VISIBLE = SceneCombat.ligneSol() - Gabarit.px(30);
    private final List<Particle> particulesEcran = new ArrayList<>();
    private final List<Effet> animationsEcran = new ArrayList<>();
    private final List<int[]> brulures = new ArrayList<>();
    private double fonduEnnemi;
    private final List<String> recompenses = new ArrayList<>();

    /**
     * La piece trouvee sur le dernier ennemi vaincu. Elle a DEJA
     * été ramassée — équipée si elle améliore, au coffre sinon.
     */
    private Equipement pieceTrouvee;

    @Override
    public Equipement getPieceTrouvee() {
        return pieceTrouvee;
    }

    @Override
    public java.util.List<String> getRecompenses() {
        // The caller gets a copy. getBrulures and the effect lists, by contrast, hand out the live
        // lists.
        return new ArrayList<>(recompenses);
    }

    /**
     * Le tour s'ouvre : on note l'état de départ. Les chiffres viendront à la
     * clôture, une fois joué.
     */
    private void ouvrirLeTour(OptionMenu action, String libelle) {
        actionEnCours = action;
        degatsInfligesCeTour = 0;
        degatsRecusCeTour = 0;
        tourDuHeros++;
        // Without a journal no turn record is kept, but the turn count and per-turn damage are
        // still reset.
        if (journal == null || currentEnemy == null) {
            tourEnCours = null;
            return;
        }
        TourOuvert tour = new TourOuvert();
        tour.ennemi = currentEnemy;
        tour.tour = tourDuHeros;
        tour.action = libelle;
        tour.pvAvant = player.getHealth();
        tour.pmAvant = player.getMana();
        // Health may go below zero after a killing blow, and the journal records at least 0.
        tour.pvEnnemiAvant = Math.max(0, currentEnemy.getHealth());
        tour.annonce = intentionAnnoncee != null;
        tour.bouleDispo = player.sortsConnus().contains(Skill.BOULE_DE_FEU)
                && player.getMana() >= Skill.BOULE_DE_FEU.coutPm;
        // The decision time is taken as the turn opens, before this turn's animations add any
        // time.
        tour.decisionS = secondesAuMenu;
        tourEnCours = tour;
    }

    /**
     * Le tour se referme : l'état est relu, maintenant que les coups sont
     * tombés, puis écrit au journal.
     */
    private void cloreLeTour(boolean fin, boolean fuite) {
        TourOuvert tour = tourEnCours;
        tourEnCours = null;
        actionEnCours = null;
        if (tour == null || journal == null) return;

        // The ending PM is only recorded on the turn that ends the combat. Other turns write -1.
        journal.ecrire(new JournalDeCombat.Ligne(
                combatDuJournal,
                tour.ennemi.getType().name(), tour.ennemi.getType().niveau,
                tour.ennemi.getType().estMannequin() ? "MANNEQUIN"
                        : tour.ennemi.getType().boss ? "BOSS"
                        : tour.ennemi.getType().gardien ? "GARDIEN" : "ERRANT",
                player.getLevel(), tour.tour,
                tour.pvAvant, player.getHealth(), tour.pmAvant, player.getMana(),
                tour.pvEnnemiAvant, Math.max(0, tour.ennemi.getHealth()),
                pmDebutCombat, fin ? player.getMana() : -1,
                tour.action, tour.annonce,
                tour.bouleDispo,
                degatsInfligesCeTour, degatsRecusCeTour,
                fin, fuite, tour.decisionS));
    }

    @Override
    public boolean isInCombat() { return inCombat; }
    @Override
    public Enemy getCurrentEnemy() { return currentEnemy; }
    @Override
    public CombatLog getCombatLog() { return combatLog; }

    /**
     * Passe à la phase suivante, pour {@code duree} secondes.
     */
    private void passerA(Phase nouvelle, double duree) {
        // On entre au menu : le temps de décision repart à zero.
        if (nouvelle == Phase.MENU
                && phase != Phase.MENU && phase != Phase.MENU_SORTS
                && phase != Phase.MENU_OBJETS) {
            secondesAuMenu = 0;
        }
        phase = nouvelle;
        // The timer restarts at zero below, so the start of the freeze window is shifted by the
        // same amount to keep the elapsed time unchanged. For example, timer 0.7 and start 0.2
        // give 0.5 s elapsed; after the shift the start is -0.5, and with timer 0 the elapsed time
        // is still 0.5.
        debutDeLaSeconde -= timer; // la seconde du gel se compte par-delà les phases
        timer = 0;
        dureePhase = duree;
        actionAppliquee = false;
        elanJoueur = 0;
        elanEnnemi = 0;
    }

    /**
     * Fait avancer l'attaque : elle part, frappe, puis revient.
     * L'interpolation donne un mouvement doux, pas une téléportation.
     */
    private void animerElan(boolean joueurAttaque, double dt) {
        // 0 -> 1 jusqu'à 45 % de la phase, puis 1 -> 0 : l'acteur revient sur place.
        double cible = timer < dureePhase * 0.45 ? 1 : 0;
        if (joueurAttaque) {
            // Eases toward the target by a share of the gap each frame. At 1/60 s that share is
            // about 23 %. The min(1, ...) prevents overshooting when a frame lasts longer than
            // about 71 ms.
            elanJoueur += (cible - elanJoueur) * Math.min(1, 14 * dt);
        } else {
            elanEnnemi += (cible - elanEnnemi) * Math.min(1, 14 * dt);
        }
    }

    /**
     * Le nom de l'ennemi en tête de phrase.
     */
    private String sujet() {
        String d = Grammaire.designationDefinie(currentEnemy);
        return Character.toUpperCase(d.charAt(0)) + d.substring(1);
    }

    /**
     * Délègue le jet à {@link ReglesCombat}.
     */
    private ReglesCombat.Resolution resoudreAttaque(int attaque, int defense,
                                                    double multiplicateur, boolean sansEchappatoire,
                                                    int seuil) {
        return ReglesCombat.resoudreAttaque(random, attaque, defense,
                multiplicateur, sansEchappatoire, seuil);
    }

    /**
     * Garde levée : les dégâts encaissés sont réduits tant que la
     * garde tient. Elle ne dure qu'un échange.
     */
    private void preparerGarde() {
        ouvrirLeTour(OptionMenu.DEFENDRE, "Défendre");
        gardeActive = true;
        // L'attaque en cours (et sa résolution) est annulée : on se défend.
        sortEnCours = null;
        resolutionEnCours = null;
        combatLog.addMessage("Vous levez votre garde.");
        // The guard gives back its PM as soon as it is chosen. An attack gives back PM only when
        // its blow lands, hit or miss.
        rendreDesPm(player.getVariantePm().pmParGarde);
        jouer(SonDeCombat.MENU);
        effetsEcran.add(new FloatingText(SceneCombat.joueurX(), SceneCombat.JOUEUR_Y - 40,
                "EN GARDE", new Teinte(150, 200, 255), 30));
        passerA(Phase.ANIM_DEFENSE, 0.45);
    }

    /**
     * Le coup d'épée du héros : le jet est tiré ici, appliqué pendant l'animation.
     */
    private void preparerActionJoueurAttaque() {
        ouvrirLeTour(OptionMenu.ATTAQUER, "Attaquer");
        resolutionEnCours = resoudreAttaque(player.getAttack(), currentEnemy.getDefense(), 1, false,
                player.getSeuilCritique());
        sortEnCours = null;
        combatLog.addMessage("Vous brandissez votre épée...");
        jouer(SonDeCombat.COUP);
        passerA(Phase.ANIM_ATTAQUE_JOUEUR, 0.7);
    }

    /**
     * Lance un sort : coûte ses PM sur le moment, puis prépare soit les
     * dégâts (résolution au même tirage), soit le soin.
     */
    void preparerActionJoueurSort(Skill sort) {
        ouvrirLeTour(OptionMenu.COMPETENCES, sort.nom);
        // The PM are spent when the spell is cast, before its effect is applied.
        player.depenserPm(sort.coutPm);
        sortEnCours = sort;
        if (sort.estSortDeSoin()) {
            resolutionEnCours = null;
            combatLog.addMessage("Vous incantez " + sort.nom + "...");
            jouer(SonDeCombat.SOIN);
        } else {
            resolutionEnCours = resoudreAttaque(
                    player.getAttack(), currentEnemy.getDefense(),
                    sort.multiplicateur, sort.inesquivable, player.getSeuilCritique());
            combatLog.addMessage("Vous incantez " + sort.nom + " !");
            jouer(SonDeCombat.SORT);
        }
        if (sort == Skill.BOULE_DE_FEU) {
            // 0.38 s matches the delay before appliquerActionJoueur fires in update, so the
            // fireball arrives at the moment of impact.
            Effet.lancer(animationsEcran, Effet.Type.BOULE_DE_FEU,
                    SceneCombat.joueurX() - 40, SceneCombat.JOUEUR_Y,
                    SceneCombat.ennemiX(), SceneCombat.ENNEMI_Y, 0.38);
        }
        passerA(Phase.ANIM_SORT_JOUEUR, 0.85);
    }

    /**
     * Résout l'action du héros une fois l'animation engagée : écrit la
     * ligne de log, applique dégâts ou soin, met en scène l'impact.
     */
    private void appliquerActionJoueur() {
        actionAppliquee = true;
        if (actionEnCours == OptionMenu.ATTAQUER) {
            // Only a sword attack gives back PM here, whatever the roll turns out to be. Spells
            // and items do not.
            rendreDesPm(player.getVariantePm().pmParCoup);
        }

        Skill sort = sortEnCours;
        if (sort != null && sort.estSortDeSoin()) {
            int rendus = player.soigner(sort.pointsSoignes(player.getLevel()));
            combatLog.addMessage("Soin : +" + rendus + " PV.");
            effetsEcran.add(new FloatingText(SceneCombat.joueurX(), SceneCombat.JOUEUR_Y - 20,
                    "+" + rendus, new Teinte(120, 240, 130), 34));
            Particle.explosion(random, particulesEcran, SceneCombat.joueurX(), SceneCombat.JOUEUR_Y + 20,
                    14, 60, new Teinte(150, 255, 160), 0.7);
            Effet.jouer(animationsEcran, Effet.Type.HALO, SceneCombat.joueurX(), SceneCombat.JOUEUR_Y);
            Effet.jouer(animationsEcran, Effet.Type.ETINCELLES,
                    SceneCombat.joueurX(), SceneCombat.JOUEUR_Y - 24);
            return;
        }

        ReglesCombat.Resolution r = resolutionEnCours;
        if (r == null) return;

        if (!r.touche()) {
            jouer(SonDeCombat.RATE);
            combatLog.addMessage("Raté ! (jet " + r.jet() + ")");
            effetsEcran.add(new FloatingText(SceneCombat.ennemiX() + 30, SceneCombat.ENNEMI_Y,
                    "RATÉ", Teinte.GRIS_CLAIR, 28));
        } else {
            int degats = currentEnemy.takeDamage(r.degatsBruts());
            degatsInfligesCeTour += degats;
            flashEnnemi = 1;
            if (r.critique()) {
                paquetDImpact(GelDImpact.CRITIQUE, true);
                jouer(SonDeCombat.CRITIQUE);
                combatLog.addMessage("COUP CRITIQUE ! " + r.jet() + " : " + degats + " dégâts !");
                if (ecouteur != null) ecouteur.secouerEcran(9);
                effetsEcran.add(new FloatingText(SceneCombat.ennemiX(), SceneCombat.ENNEMI_Y - 42,
                        "CRITIQUE !", Teinte.JAUNE, 32));
            } else {
                combatLog.addMessage("Vous touchez (" + r.jet() + ") : " + degats + " dégâts.");
            }
            effetsEcran.add(new FloatingText(SceneCombat.ennemiX() - 10, SceneCombat.ENNEMI_Y - 8,
                    "-" + degats, new Teinte(255, 120, 90), 44));
            Effet.Type marque = sortEnCours == Skill.BOULE_DE_FEU ? Effet.Type.EXPLOSION
                    : sortEnCours == Skill.FRAPPE_PUISSANTE ? Effet.Type.TRANCHE_CROISEE
                    : Effet.Type.TRANCHE;
            Effet.jouer(animationsEcran, marque, SceneCombat.ennemiX(), SceneCombat.ENNEMI_Y);
            if (sortEnCours == Skill.BOULE_DE_FEU) marquerLeSol();
            Teinte etincelles = sortEnCours == Skill.BOULE_DE_FEU
                    ? new Teinte(255, 160, 60) : new Teinte(255, 230, 150);
            Particle.explosion(random, particulesEcran, SceneCombat.ennemiX(), SceneCombat.ENNEMI_Y + 30,
                    16, 90, etincelles, 0.6);
            if (ecouteur != null) ecouteur.degatsInfliges(degats);
        }
    }

    /**
     * Les brûlures au sol, en positions d'écran.
     */
    @Override
    public List<int[]> getBrulures() { return brulures; }

    /**
     * Une brûlure par boule de feu qui touche, au sol sous l'ennemi.
     */
    private void marquerLeSol() {
        // Once six burns are placed, later fireballs leave no mark and play no flames.
        if (brulures.size() >= BRULURES_MAX) return;
        // Spreads the burns using the number of burns already placed. For 0 to 5 burns the x steps
        // are -2, 0, 2, -1, 1, -2 (times px(34)) and the y steps are -1, 1, 0, -1, 1, 0 (times
        // px(10)), so no two marks share a spot.
        int dx = (brulures.size() * 7 % 5 - 2) * Gabarit.px(34);
        int dy = (brulures.size() * 2 % 3 - 1) * Gabarit.px(10);
        brulures.add(new int[] { SceneCombat.ennemiX() + dx, SOL_VISIBLE + dy });
        Effet.jouer(animationsEcran, Effet.Type.FLAMMES,
                SceneCombat.ennemiX() + dx, SOL_VISIBLE + dy - Gabarit.px(10));
    }

    /**
     * Prépare le tour de l'ennemi : il porte le coup annoncé s'il y en a un,
     * sinon il attaque et annonce parfois son coup spécial pour le tour suivant.
     */
    private void preparerTourEnnemi() {
        tourEnnemi++;
        EnemyType.AttaqueSpeciale speciale = currentEnemy.getType().speciale;
        if (intentionAnnoncee != null) {
            // Le coup annoncé part maintenant
            nomActionEnnemi = intentionAnnoncee.nom();
            multiplicateurEnnemi = ReglesCombat.multiplicateurDuCoupAnnonce(intentionAnnoncee,
                    currentEnemy.getType().boss, veilleurLie);
            intentionAnnoncee = null;
        } else {
            nomActionEnnemi = "Attaque";
            multiplicateurEnnemi = 1.0;
            // Le coup spécial est annoncé un tour à l'avance
            if (speciale != null && (tourEnnemi + 1) % speciale.frequence() == 0) {
                intentionAnnoncee = speciale;
                combatLog.addMessage(sujet() + " se ramasse — " + libelleDeLIntention(speciale) + " au prochain tour");
            }
        }
        passerA(Phase.ANIM_ENNEMI, 0.85);
    }

    /**
     * Le libellé du coup annoncé, ou null s'il n'y en a pas.
     */
    @Override
    public String intentionAnnoncee() {
        return intentionAnnoncee == null ? null : libelleDeLIntention(intentionAnnoncee);
    }

    private static String libelleDeLIntention(EnemyType.AttaqueSpeciale speciale) {
        return ReglesCombat.libelleDeLIntention(speciale);
    }

    /**
     * La garde du héros est-elle levée ?
     */
    @Override
    public boolean estEnGarde() { return gardeActive; }

    /**
     * La famille du coup porté : celle de la signature, sinon des dégâts purs.
     */
    private EnemyType.Famille familleEnCours() {
        if (!estCoupSignature()) return EnemyType.Famille.DEGATS;
        return currentEnemy.getType().speciale.famille();
    }

    /**
     * Le coup porté est-il le coup spécial de l'ennemi ?
     */
    private boolean estCoupSignature() {
        // The signature is recognised only by comparing its name with nomActionEnnemi, which
        // preparerTourEnnemi sets to either "Attaque" or the announced move's name.
        return currentEnemy != null && currentEnemy.getType().speciale != null
                && currentEnemy.getType().speciale.nom().equals(nomActionEnnemi);
    }

    /**
     * L'attaque d'un ennemi tombe : suite à l'animation engagée par
     * {@link #preparerTourEnnemi}.
     */
    private void appliquerActionEnnemi() {
        actionAppliquee = true;
        // The guard is read and then spent by this attack, whether the attack hits or misses. It
        // never lasts past one enemy strike.
        boolean gardeTenue = gardeActive;
        gardeActive = false;

        ReglesCombat.Resolution r = resoudreAttaque(currentEnemy.getAttaque(), player.getDefense(),
                multiplicateurEnnemi, false, Equipement.SEUIL_CRITIQUE_BASE);

        if (!r.touche()) {
            jouer(SonDeCombat.RATE);
            combatLog.addMessage(sujet() + " manque son attaque (jet " + r.jet() + ").");
            // A miss counts as a parry only if the guard was up and the blow was the announced
            // signature. Both the lesson count and the listener are updated.
            if (gardeTenue && estCoupSignature()) {
                combatLog.addMessage("Vous teniez la garde au bon tour.");
                paradesDuCombat++;
                if (ecouteur != null) ecouteur.coupAnnoncePare();
            }
            effetsEcran.add(new FloatingText(SceneCombat.joueurX() + 30, SceneCombat.JOUEUR_Y - 10,
                    "ESQUIVE", new Teinte(160, 220, 255), 28));
            return;
        }

        // Les résistances et la garde réduisent les dégâts ; un coup
        // brise-garde passe au travers de la garde.
        EnemyType.Famille famille = familleEnCours();
        // A guard-breaking blow gets through the guard. The guard is then counted neither as a
        // parry nor as a reduction of the family effect.
        boolean gardeFranchie = gardeTenue && famille == EnemyType.Famille.BRISE_GARDE;
        int bruts = ReglesCombat.degatsApresResistances(r.degatsBruts(),
                estCoupSignature(), player.aLePouvoir(Equipement.Pouvoir.RESISTANCE_SIGNATURE),
                gardeTenue, gardeFranchie);
        if (gardeFranchie) {
            combatLog.addMessage(nomActionEnnemi + " passe sous votre garde !");
        } else if (gardeTenue && estCoupSignature()) {
            // Some PM variants give back 4 PM for a blocked announced blow. Nothing is logged when
            // no PM were actually restored.
            int rendus = player.getVariantePm().gardeAnnonceeRendDesPm()
                    ? rendreDesPm(4) : 0;
            if (rendus > 0) {
                combatLog.addMessage("Vous encaissez le coup annoncé : +" + rendus + " PM.");
            }
            paradesDuCombat++;
            if (ecouteur != null) ecouteur.coupAnnoncePare();
        }

        // Le mannequin ne porte jamais le coup qui mettrait le héros à terre
        if (currentEnemy.getType().estMannequin() && player.getHealth() - bruts < 1) {
            combatLog.addMessage("Le mannequin retient son coup.");
            return;
        }

        int degats = player.takeDamage(bruts);
        degatsRecusCeTour += degats;
        // The family effect is weakened only when the guard held and was not broken through.
        appliquerFamille(famille, gardeTenue && !gardeFranchie);

        // Le second souffle laisse le héros à un point de vie
        if (player.consommerSecondSouffleJoue()) {
            combatLog.addMessage("Second souffle ! Vous tenez à un point de vie.");
            jouer(SonDeCombat.SOIN);
            effetsEcran.add(new FloatingText(SceneCombat.joueurX(), SceneCombat.JOUEUR_Y - 64,
                    "SECOND SOUFFLE", new Teinte(255, 230, 150), 28));
            Effet.jouer(animationsEcran, Effet.Type.HALO, SceneCombat.joueurX(), SceneCombat.JOUEUR_Y);
        }

        flashJoueur = 1;
        paquetDImpact(r.critique() ? GelDImpact.CRITIQUE
                : estCoupSignature() ? GelDImpact.REDOUTABLE : GelDImpact.ORDINAIRE, false);
        jouer(r.critique() ? SonDeCombat.CRITIQUE : SonDeCombat.COUP_SUBI);
        if (r.critique()) {
            combatLog.addMessage("Coup critique " + Grammaire.complementDe(currentEnemy.getType())
                    + " ! " + degats + " dégâts !");
            if (ecouteur != null) ecouteur.secouerEcran(10);
            effetsEcran.add(new FloatingText(SceneCombat.joueurX(), SceneCombat.JOUEUR_Y - 46,
                    "CRITIQUE !", Teinte.ORANGE, 32));
        } else if (estCoupSignature()) {
            combatLog.addMessage(nomActionEnnemi + " ! Vous subissez " + degats + " dégâts !");
            if (ecouteur != null) ecouteur.secouerEcran(7);
        } else {
            combatLog.addMessage(sujet() + " vous touche : " + degats + " dégâts.");
        }
        effetsEcran.add(new FloatingText(SceneCombat.joueurX() - 10, SceneCombat.JOUEUR_Y - 8,
                "-" + degats, new Teinte(255, 90, 90), gardeTenue ? 34 : 44));
        if (gardeTenue) {
            effetsEcran.add(new FloatingText(SceneCombat.joueurX() + 26, SceneCombat.JOUEUR_Y - 52,
                    "GARDE", new Teinte(150, 200, 255), 28));
        }

        Effet.jouer(animationsEcran, Effet.Type.GRIFFE, SceneCombat.joueurX(), SceneCombat.JOUEUR_Y);
        Teinte etincelles = estCoupSignature() ? new Teinte(255, 140, 40) : new Teinte(220, 70, 70);
        Particle.explosion(random, particulesEcran, SceneCombat.joueurX(), SceneCombat.JOUEUR_Y + 20,
                14, 80, etincelles, 0.6);
        if (ecouteur != null) ecouteur.degatsSubis(degats);
    }

    /**
     * L'effet de la famille du coup s'abat sur le héros : le venin pour une
     * altération, la perte de PM pour un drain. {@code gardeTenue} : la garde
     * couvrait le coup.
     */
    private void appliquerFamille(EnemyType.Famille famille, boolean gardeTenue) {
        switch (famille) {
            case ALTERATION ->
                // La morsure part aux tours suivants (cf. mordreSiEmpoisonne)
                    {
                        toursDePoison = ReglesCombat.toursDePoison(gardeTenue);
                        morsureDuPoison = ReglesCombat.morsureDuPoison(random);
                        combatLog.addMessage("Le venin vous gagne : " + morsureDuPoison
                                + " PV par tour pendant " + tours(toursDePoison) + ". Une potion le dissipe.");
                        effetsEcran.add(new FloatingText(SceneCombat.joueurX() + 30, SceneCombat.JOUEUR_Y - 30,
                                "EMPOISONNÉ", new Teinte(150, 230, 120), 26));
                    }
            case DRAIN ->
                // Les PM s'envolent sur le moment
                    {
                        int vol = ReglesCombat.pmDraines(gardeTenue);
                        int avant = player.getMana();
                        // The drain is capped at the current PM so the pool cannot go below zero.
                        // The loss shown is measured from the actual change, so nothing is logged
                        // at 0 PM.
                        player.depenserPm(Math.min(vol, avant));
                        int perdus = avant - player.getMana();
                        if (perdus > 0) {
                            combatLog.addMessage(nomActionEnnemi + " vous prend " + perdus + " PM.");
                            effetsEcran.add(new FloatingText(SceneCombat.joueurX() + 24, SceneCombat.JOUEUR_Y - 30,
                                    "-" + perdus + " PM", new Teinte(150, 160, 255), 28));
                        }
                    }
            default -> { /* le dégât pur se suffit */ }
        }
    }

    /**
     * La morsure du venin, à la fin du tour de l'ennemi. Le héros peut
     * mourir du poison.
     */
    private void mordreSiEmpoisonne() {
        // The counter is decremented before the bite, so the message gives the bites still to
        // come. With 1 turn left, the message ends with "et se dissipe".
        if (toursDePoison <= 0 || !player.isAlive()) return;
        toursDePoison--;
        int subis = player.takeDamage(morsureDuPoison);
        degatsRecusCeTour += subis;
        combatLog.addMessage("Le venin mord : " + subis + " PV"
                + (toursDePoison > 0 ? " (" + tours(toursDePoison) + " encore)." : ", et se dissipe."));
        effetsEcran.add(new FloatingText(SceneCombat.joueurX() - 10, SceneCombat.JOUEUR_Y - 8,
                "-" + subis, new Teinte(150, 230, 120), 30));
        if (ecouteur != null) ecouteur.degatsSubis(subis);
        // Poison can end the combat on its own, after the enemy's blow left the hero alive. The
        // turn is then closed in update, once this method returns.
        if (!player.isAlive()) {
            combatLog.addMessage("Le venin a eu raison de vous...");
            passerA(Phase.DEFAITE, 0.0);
            if (ecouteur != null) ecouteur.defaiteDuHeros();
            terminerCombat(false, false);
        }
    }

    /**
     * Le mot qui suit le compte de tours : « 1 tour », « 2 tours ».
     */
    public static String tours(int combien) { return ReglesCombat.tours(combien); }

    /** Les tours de poison qu'il reste à souffrir. */
    @Override
    public int toursDePoison() { return toursDePoison; }

    /**
     * La leçon du mannequin est-elle prise ?
     */
    private boolean laLeconEstPrise() {
        return ReglesCombat.laLeconEstPrise(currentEnemy, paradesDuCombat);
    }

    /**
     * L'ennemi tombe : un son, des particules, le récit, l'XP du
     * héros, et l'enchaînement vers la victoire.
     */
    private void entrerVictoire() {
        cloreLeTour(true, false);
        jouer(SonDeCombat.VICTOIRE);
        // The training dummy gives no loot, no XP and no gold. The listener is still told of its
        // defeat, with zeros.
        if (currentEnemy.getType().estMannequin()) {
            // L'exercice n'a rien d'un combat : ni butin, ni XP, ni or
            combatLog.addMessage(laLeconEstPrise()
                    ? "Le mannequin s'arrête net. Vous avez lu ses deux coups."
                    : "Le mannequin se démonte. Orin ne dira rien, mais il l'a vu.");
            recompenses.clear();
            recompenses.add("La leçon, et rien d'autre");
            pieceTrouvee = null;
            if (ecouteur != null) ecouteur.ennemiVaincu(currentEnemy, 0, 0);
            fonduEnnemi = 1;
            passerA(Phase.VICTOIRE, 0.0);
            return;
        }

        if (currentEnemy.getType().boss) {
            paquetDImpact(GelDImpact.MORT_DE_BOSS, true);
            combatLog.addMessage("Le lien cède.");
            combatLog.addMessage("Vharoth est vivant et libre. Le réseau ne prendra plus sa force.");
        } else {
            combatLog.addMessage(Grammaire.estVaincu(currentEnemy) + " !");
        }

        // Le butin est tiré au hasard
        EnemyType type = currentEnemy.getType();
        RecompensesCombat.Butin butin = RecompensesCombat.tirer(random, type,
                currentEnemy.getPartDOr());
        // The rewards are cleared before filling. The equipment drawn below adds its own line
        // after the XP and gold.
        recompenses.clear();
        recompenses.add("+" + butin.xp() + " XP");
        recompenses.add("+" + butin.or() + " or");
        if (butin.potion() != null) {
            player.getInventaire().ajouter(butin.potion(), 1);
            recompenses.add(butin.potion().nom + " reçue");
        }
        if (butin.tresorDuDragon()) {
            player.getInventaire().ajouter(Item.SUPER_POTION, 2);
            player.getInventaire().ajouter(Item.ELIXIR, 2);
            recompenses.add("Trésor du dragon débloqué");
        }
        // Une pièce d'équipement peut tomber aussi
        pieceTrouvee = tirerButinDEquipement(type, currentEnemy.estRedoutable());
        // XP and gold are granted after the loot draw, so player.possede reflects the pieces owned
        // before this fight.
        player.addExperience(butin.xp());
        player.gagnerOr(butin.or());
        if (ecouteur != null) ecouteur.ennemiVaincu(currentEnemy, butin.xp(), butin.or());
        fonduEnnemi = 1;
        Particle.explosion(random, particulesEcran, SceneCombat.ennemiX(), SceneCombat.ENNEMI_Y + 30,
                40, 120, new Teinte(255, 210, 90), 1.0);
        passerA(Phase.VICTOIRE, 0.0);
    }

    /**
     * Tire une pièce d'équipement du butin et la ramasse ; null si rien ne tombe.
     */
    private Equipement tirerButinDEquipement(EnemyType type, boolean redoutable) {
        Equipement piece = RecompensesCombat.tirerEquipement(random, type, redoutable,
                type.butin != null && player.possede(type.butin));
        if (piece == null) return null;
        boolean porte = player.ramasser(piece);
        jouer(SonDeCombat.BUTIN);
        recompenses.add(piece.nom + (porte ? " — équipé !" : " — au coffre"));
        combatLog.addMessage("Butin : " + piece.nom + " (" + piece.resume() + ")"
                + (porte ? " — vous l'équipez aussitôt." : " — vous le rangez."));
        return piece;
    }

    // === Navigation des menus ===

    /**
     * Nombre de colonnes d'une grille de {@code n} options, rangées par 3 :
     * cinq options → deux colonnes. Jusqu'à trois options, il n'y a qu'une colonne.
     */
    public static int colonnesPour(int n) { return Math.max(1, (n + RANGS_DU_MENU - 1) / RANGS_DU_MENU); }

    /**
     * Dans quelle colonne tombe l'index {@code index}.
     */
    public static int colonneDe(int index) { return index / RANGS_DU_MENU; }

    /**
     * Le rang (0..2) de l'index {@code index} dans sa colonne.
     */
    public static int rangDe(int index) { return index % RANGS_DU_MENU; }

    /**
     * Déplace la sélection de colonne (gauche/droite), sans sortir de la grille.
     * Le rang est conservé ; la colonne de destination boucle. Ne fait rien
     * quand la grille tient sur une seule colonne (trois options au plus).
     */
    public void changerDeColonne(int delta) {
        if (phase != Phase.MENU) return;
        int n = OptionMenu.values().length;
        int colonnes = colonnesPour(n);
        if (colonnes < 2) return;
        int col = colonneDe(selection);
        int rang = rangDe(selection);
        // Wraps the column in both directions. With column 0, delta -1 and 2 columns: -1 % 2 is
        // -1, plus 2 is 1, and 1 % 2 is 1.
        int visee = ((col + delta) % colonnes + colonnes) % colonnes;
        // A rank that does not exist in the target column falls back to the last option. From
        // index 2 moving right, 1 × 3 + 2 gives 5, which is clamped to 4 (Fuir).
        int cible = Math.min(visee * RANGS_DU_MENU + rang, n - 1);
        if (cible != selection) {
            selection = cible;
            jouer(SonDeCombat.MENU);
        }
    }

    public void deplacerSelection(int delta) {
        if (phase == Phase.MENU) {
            int n = OptionMenu.values().length;
            int avant = selection;
            // The double modulo keeps the result non-negative, because Java's % keeps the sign of
            // the dividend. From 0 with delta -1 and n 5, this gives 4.
            selection = ((selection + delta) % n + n) % n;
            if (selection != avant) jouer(SonDeCombat.MENU);
        } else if (phase == Phase.MENU_SORTS) {
            // Math.max(1, ...) avoids a modulo by zero when no spell is known.
            int n = Math.max(1, player.sortsConnus().size());
            int avant = selectionSort;
            selectionSort = ((selectionSort + delta) % n + n) % n;
            if (selectionSort != avant) jouer(SonDeCombat.MENU);
        } else if (phase == Phase.MENU_OBJETS) {
            int n = Math.max(1, Item.values().length);
            int avant = selectionObjet;
            selectionObjet = ((selectionObjet + delta) % n + n) % n;
            if (selectionObjet != avant) jouer(SonDeCombat.MENU);
        }
    }

    /**
     * Applique l'option surlignée, ou conclut le combat en victoire.
     */
    public void confirmer() {
        // The confirm sound plays even when the choice is then refused, for example a spell the
        // hero lacks PM for.
        if (phase == Phase.MENU || phase == Phase.MENU_SORTS || phase == Phase.MENU_OBJETS) {
            jouer(SonDeCombat.CHOIX);
        }
        switch (phase) {
            case MENU -> {
                // selection must stay within 0..4. deplacerSelection and changerDeColonne keep it
                // there.
                switch (OptionMenu.values()[selection]) {
                    case ATTAQUER -> preparerActionJoueurAttaque();
                    case DEFENDRE -> preparerGarde();
                    case COMPETENCES -> {
                        if (player.sortsConnus().isEmpty()) {
                            combatLog.addMessage("Vous ne connaissez encore aucun sort.");
                            return;
                        }
                        passerA(Phase.MENU_SORTS, 0.0);
                    }
                    case OBJETS -> passerA(Phase.MENU_OBJETS, 0.0);
                    case FUIR -> tenterFuite();
                }
            }
            case MENU_SORTS -> {
                List<Skill> sorts = player.sortsConnus();
                if (sorts.isEmpty()) { passerA(Phase.MENU, 0.0); return; }
                // Clamped in case the spell list got shorter since the cursor was last moved.
                Skill sort = sorts.get(Math.min(selectionSort, sorts.size() - 1));
                if (player.getMana() < sort.coutPm) {
                    combatLog.addMessage("Pas assez de PM pour " + sort.nom + " !");
                    return;
                }
                preparerActionJoueurSort(sort);
            }
            case MENU_OBJETS -> {
                // The cursor indexes every Item value, including those the hero does not own.
                // Empty ones are refused below.
                Item item = Item.values()[selectionObjet];
                if (player.getInventaire().nombre(item) <= 0) {
                    combatLog.addMessage("Vous n'avez plus de " + item.nom.toLowerCase() + ".");
                    return;
                }
                ouvrirLeTour(OptionMenu.OBJETS, item.nom);
                if (!player.getInventaire().utiliser(item, player)) {
                    // ouvrirLeTour already counted the turn and reset the per-turn damage. Undoing
                    // the count leaves the menu as if nothing was chosen.
                    tourEnCours = null; // l'acte ne compte pas
                    tourDuHeros--;
                    combatLog.addMessage("Inutile : vos PV/PM sont déjà au maximum.");
                    return;
                }
                combatLog.addMessage("Vous utilisez " + item.nom + ".");
                // Any PV-category item also cures the poison, even when it restores few PV.
                if (item.categorie == Item.Categorie.PV && toursDePoison > 0) {
                    toursDePoison = 0;
                    combatLog.addMessage("Le remède dissipe le venin.");
                }
                jouer(SonDeCombat.OBJET);
                effetsEcran.add(new FloatingText(SceneCombat.joueurX(), SceneCombat.JOUEUR_Y - 20,
                        item.categorie == Item.Categorie.PV ? "+PV" : "+PM", new Teinte(120, 240, 130), 32));
                // Utiliser un objet prend le tour.
                sortEnCours = null;
                resolutionEnCours = null;
                // Items reuse the spell animation phase. Both sortEnCours and resolutionEnCours
                // are null, so the impact step does nothing and the enemy's turn follows.
                passerA(Phase.ANIM_SORT_JOUEUR, 0.6);
            }
            // Leaving the victory screen is the only way the combat ends with victoire set to
            // true.
            case VICTOIRE -> terminerCombat(true, false);
            default -> {}
        }
    }

    /**
     * Le héros est-il dans un sous-menu (sorts, objets) ?
     */
    public boolean dansUnSousMenu() {
        return phase == Phase.MENU_SORTS || phase == Phase.MENU_OBJETS;
    }

    /**
     * Referme le sous-menu ouvert, pour revenir au menu de combat.
     */
    public void annuler() {
        if (phase == Phase.MENU_SORTS || phase == Phase.MENU_OBJETS) {
            jouer(SonDeCombat.ANNULER);
            passerA(Phase.MENU, 0.0);
        }
    }

    // === La fuite ===

    /**
     * Le héros peut-il fuir cet ennemi ? (cf. {@link ReglesCombat#peutFuir})
     */
    public boolean peutFuir() {
        return ReglesCombat.peutFuir(currentEnemy);
    }

    /**
     * Une option est utilisable si elle existe ; Fuir ne l'est que quand on
     * peut fuir.
     */
    @Override
    public boolean optionUtilisable(int index) {
        OptionMenu[] options = OptionMenu.values();
        if (index < 0 || index >= options.length) return false;
        return options[index] != OptionMenu.FUIR || peutFuir();
    }

    private void tenterFuite() {
        if (!peutFuir()) {
            jouer(SonDeCombat.ANNULER);
            combatLog.addMessage("Impossible de fuir : le dragon barre la sortie.");
            return;
        }
        ouvrirLeTour(OptionMenu.FUIR, "Fuir");
        // A d20 roll, from 1 to 20.
        int jet = random.nextInt(20) + 1;
        if (ReglesCombat.fuiteReussie(jet, player.getLevel(),
                currentEnemy.getLevel())) {
            combatLog.addMessage("Vous prenez la fuite (jet " + jet + ") !");
            // The escape shows for 0.8 s before the combat ends.
            passerA(Phase.FUITE, 0.8);
        } else {
            combatLog.addMessage("Fuite manquée (jet " + jet + ") !");
            // A failed escape hands the turn to the enemy. The open turn is closed after the
            // enemy's blow, like any other turn.
            preparerTourEnnemi();
        }
    }

    /**
     * Restaure des PM et dit combien ont été rendus.
     */
    private int rendreDesPm(int combien) {
        if (combien <= 0) return 0;
        int rendus = player.restaurerPm(combien);
        if (rendus > 0) {
            effetsEcran.add(new FloatingText(SceneCombat.joueurX() + 26, SceneCombat.JOUEUR_Y - 68,
                    "+" + rendus + " PM", new Teinte(120, 180, 255), 26));
        }
        return rendus;
    }

    /** Clôt le combat et prévient l'écouteur ; une fuite clôt aussi le tour en cours. */
    private void terminerCombat(boolean victoire, boolean fuite) {
        // Only an escape closes the turn here. Victory closes it in entrerVictoire and defeat
        // closes it in update.
        if (fuite) {
            cloreLeTour(true, true);
        }
        // The enemy is kept in a local before the field is cleared, so the listener still receives
        // it.
        Enemy ennemi = currentEnemy;
        inCombat = false;
        currentEnemy = null;
        if (ecouteur != null) {
            ecouteur.combatTermine(this, ennemi, victoire, fuite);
        }
    }

    // === Boucle d'update ===

    /**
     * Avance le combat de {@code dt} secondes.
     */
    public void update(double dt) {
        // Pendant un gel d'impact, rien n'avance.
        if (gelRestant > 0) {
            // While frozen, nothing else in the combat moves: no timer, no fades, no particles.
            // Any part of dt beyond the end of the freeze is not carried over to the next frame.
            gelRestant -= dt;
            // Clamps floating-point residue so that a leftover of almost zero does not freeze one
            // more frame.
            if (gelRestant < 1e-9) gelRestant = 0;
            return;
        }
        timer += dt;
        // Le temps passé au menu avant de choisir.
        if (phase == Phase.MENU || phase == Phase.MENU_SORTS || phase == Phase.MENU_OBJETS) {
            secondesAuMenu += dt;
        }
        // Les flashs s'estompent indépendamment de la phase.
        flashEnnemi = Math.max(0, flashEnnemi - dt * 4);
        flashJoueur = Math.max(0, flashJoueur - dt * 4);
        effetsEcran.removeIf(FloatingText::estMort);
        particulesEcran.removeIf(Particle::estMorte);
        animationsEcran.removeIf(Effet::estMort);
        for (Effet effet : animationsEcran) effet.mettreAJour(dt);
        ecrasementJoueur = Math.max(0, ecrasementJoueur - dt);
        ecrasementEnnemi = Math.max(0, ecrasementEnnemi - dt);
        for (FloatingText ft : effetsEcran) ft.update(dt);
        for (Particle p : particulesEcran) p.update(dt);

        switch (phase) {
            case INTRO -> {
                // The intro lasts 1.0 s, as set by startCombat.
                if (timer >= dureePhase) passerA(Phase.MENU, 0.0);
            }
            case MENU, MENU_SORTS, MENU_OBJETS -> {
                // La phase attend le choix du joueur.
            }
            case ANIM_ATTAQUE_JOUEUR, ANIM_SORT_JOUEUR -> {
                animerElan(true, dt);
                // Fires once per phase, because passerA resets actionAppliquee. With dureePhase
                // 0.7 the blow lands at 0.38 s, well before the enemy's turn begins.
                if (!actionAppliquee && timer >= 0.38) appliquerActionJoueur();
                if (timer >= dureePhase) {
                    // currentEnemy can be null if the combat was ended during this phase. In that
                    // case the enemy's turn is prepared instead of a victory.
                    if (currentEnemy != null && !currentEnemy.isAlive()) entrerVictoire();
                    else preparerTourEnnemi();
                }
            }
            case ANIM_DEFENSE -> {
                if (timer >= dureePhase) preparerTourEnnemi();
            }
            case ANIM_ENNEMI -> {
                animerElan(false, dt);
                // The enemy's blow lands at 0.42 s of its 0.85 s phase, while the lunge is still
                // going out.
                if (!actionAppliquee && timer >= 0.42) appliquerActionEnnemi();
                if (timer >= dureePhase) {
                    if (player.isAlive()) {
                        mordreSiEmpoisonne();
                        if (!player.isAlive()) {
                            // The combat may already be ended here by the poison, with
                            // currentEnemy set to null. The journal line still works because the
                            // open turn holds its own reference to the enemy.
                            cloreLeTour(true, false);
                        } else if (laLeconEstPrise()) {
                            // La leçon est prise : le mannequin cède
                            entrerVictoire();
                        } else {
                            cloreLeTour(false, false);
                            passerA(Phase.MENU, 0.0);
                        }
                    } else {
                        cloreLeTour(true, false);
                        combatLog.addMessage("Vous êtes tombé au combat...");
                        passerA(Phase.DEFAITE, 0.0);
                        if (ecouteur != null) ecouteur.defaiteDuHeros();
                        terminerCombat(false, false);
                    }
                }
            }
            case VICTOIRE -> {
                // Attend que le joueur confirme pour quitter.
            }
            case FUITE -> {
                if (timer >= dureePhase) {
                    terminerCombat(false, true);
                }
            }
        }
    }

    // === Accesseurs ===

    @Override
    public Phase getPhase() { return phase; }
    @Override
    public double getTimer() { return timer; }
    @Override
    public int getSelection() { return selection; }
    @Override
    public int getSelectionSort() { return selectionSort; }
    @Override
    public int getSelectionObjet() { return selectionObjet; }

    // === Gel et écrasement ===

    /**
     * Fige le combat le temps d'un impact, dans la limite de 15 images
     * gelées par seconde de jeu.
     */
    void geler(GelDImpact evenement) {
        // An event with no frames to freeze is ignored.
        if (evenement == null || evenement.images <= 0) return;
        // A new one-second window opens once a full second has passed since the last one. The
        // count of frozen frames restarts with it.
        if (timer - debutDeLaSeconde >= 1.0) {
            debutDeLaSeconde = timer;
            gelDeLaSeconde = 0;
        }
        // An impact that would go over the per-second cap is dropped entirely, with no partial
        // freeze. Its frames are not counted either.
        if (gelDeLaSeconde + evenement.images > GelDImpact.PLAFOND_IMAGES_PAR_SECONDE) return;
        gelDeLaSeconde += evenement.images;
        // Overlapping freezes do not add up. The longer remaining freeze wins.
        gelRestant = Math.max(gelRestant, evenement.secondes());
    }

    /**
     * Un impact : le gel, un anneau et l'écrasement de l'acteur touché.
     */
    void paquetDImpact(GelDImpact evenement, boolean surLEnnemi) {
        // Without any frozen frames, the ring and the squash are skipped as well.
        if (evenement == null || evenement.images <= 0) return;
        geler(evenement);
        Effet.jouer(animationsEcran, Effet.Type.ANNEAU,
                surLEnnemi ? SceneCombat.ennemiX() : SceneCombat.joueurX(),
                surLEnnemi ? SceneCombat.ENNEMI_Y : SceneCombat.JOUEUR_Y);
        if (surLEnnemi) {
            ecrasementEnnemi = DUREE_ECRASEMENT_S;
        } else {
            ecrasementJoueur = DUREE_ECRASEMENT_S;
        }
    }

    @Override
    public boolean ennemiEcrase() { return ecrasementEnnemi > 0; }
    @Override
    public boolean joueurEcrase() { return ecrasementJoueur > 0; }

    /**
     * Le combat est-il figé par un impact ?
     */
    public boolean estGele() { return gelRestant > 0; }

    @Override
    public double getFlashEnnemi() { return flashEnnemi; }
    @Override
    public double getFlashJoueur() { return flashJoueur; }
    @Override
    public double getElanJoueur() { return elanJoueur; }
    @Override
    public double getElanEnnemi() { return elanEnnemi; }
    public String getNomActionEnnemi() { return nomActionEnnemi; }

    @Override
    public List<FloatingText> getEffetsEcran() { return effetsEcran; }
    @Override
    public List<Particle> getParticulesEcran() { return particulesEcran; }
    @Override
    public List<Effet> getAnimationsEcran() { return animationsEcran; }

    /**
     * Le timer rapporté à la durée de la phase, dans [0..1] (0 si durée nulle).
     */
    @Override
    public double getProgression() {
        // Phases that wait for input have a duration of 0, so they always report 0.
        return dureePhase <= 0 ? 0 : Math.min(1, timer / dureePhase);
    }

    /**
     * {@code true} quand le combat est terminé.
     */
    public boolean estTermine() { return !inCombat; }
}
