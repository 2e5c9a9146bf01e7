package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.audio.Sons;
import com.wellefen.vharoth.characters.Coffre;
import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.combat.CombatLog;
import com.wellefen.vharoth.combat.DeroulementCombat;
import com.wellefen.vharoth.combat.JournalDeCombat;
import com.wellefen.vharoth.combat.SonDeCombat;
import com.wellefen.vharoth.combat.VueDuCombat;
import com.wellefen.vharoth.input.Commande;
import com.wellefen.vharoth.input.Entrees;
import com.wellefen.vharoth.maj.MiseAJour;
import com.wellefen.vharoth.narrative.Apres;
import com.wellefen.vharoth.narrative.Conversation;
import com.wellefen.vharoth.narrative.Faveur;
import com.wellefen.vharoth.narrative.IndiceEau;
import com.wellefen.vharoth.narrative.IntentionDialogue;
import com.wellefen.vharoth.narrative.Interet;
import com.wellefen.vharoth.narrative.JournalQuete;
import com.wellefen.vharoth.narrative.PointExaminable;
import com.wellefen.vharoth.narrative.Quete;
import com.wellefen.vharoth.narrative.Quotidien;
import com.wellefen.vharoth.narrative.Rapprochement;
import com.wellefen.vharoth.narrative.Route;
import com.wellefen.vharoth.narrative.Trame;
import com.wellefen.vharoth.persistence.Reglages;
import com.wellefen.vharoth.persistence.Sauvegarde;
import com.wellefen.vharoth.world.Corps;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.Perception;
import com.wellefen.vharoth.world.Peuplement;
import com.wellefen.vharoth.world.PhaseMonde;
import com.wellefen.vharoth.world.TileType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * La partie : le héros, les lieux et leurs créatures, le combat, les blocs du récit, et le mode
 * de jeu, qui dit quel écran se montre et ce que font les commandes. Le lanceur la crée, lui
 * passe les entrées puis la fait avancer soixante fois par seconde, et la confie aux écrans
 * comme {@link VueDeJeu}. Elle écoute le combat qu'elle mène.
 */
public final class GameState implements VueDeJeu, DeroulementCombat.EcouteurCombat {

    /** Les modes de jeu : chacun a son écran et ses commandes. */
    public enum Mode { TITRE, EXPLORATION, COMBAT, BOUTIQUE, DIALOGUE, JOURNAL, PAUSE, GAME_OVER, VICTOIRE }

    /** L'état d'une quête ; une quête jamais prise est FERMEE. */
    public enum EtatQuete { FERMEE, ACCEPTEE, RENDUE }

    /** Les actions que comptent les quêtes. */
    public enum Compteur { ENNEMIS_VAINCUS, ENNEMIS_AGUERRIS, AGUERRIS_DU_COL, GARDIENS_ABATTUS, ENNEMIS_REDOUTABLES }

    /** Le sort du dernier poste gardé. */
    public enum DernierPoste { A_DECIDER, LEVE, MAINTENU, RELEVE }

    /** Où vont les herbes, le lien rompu. */
    public enum Herbes { A_DECIDER, AUX_LITS, A_LA_ROUTE, PARTAGEES }

    /** Ce que devient le registre de Tal. */
    public enum Registre { A_ECRIRE, TRANSMIS, CORRIGE, REFUSE, DISTRIBUTION }

    /** Ce que le convoi emporte en redescendant. */
    public enum Aval { A_DECIDER, LA_NOUVELLE, LES_CASIERS, LA_METHODE, CASIERS_ET_PLANS }

    /** Comment le péage s'est réglé. */
    public enum IssueDuPeage { AUCUNE, PAYE, DUEL, BANDE }

    /** Les pages du journal. */
    public enum PageJournal { LISTE, DETAIL, SAVOIR }

    /** Les lignes du livre d'or : ce qu'ont rapporté les quêtes, ce qu'ont coûté le reste. */
    public enum PosteDOr { QUETES, PEAGE, FIOLES, EQUIPEMENT }

    /** Un choix de dialogue : son libellé et ce qu'il fait une fois pris. */
    public record Choix(String libelle, Runnable action) {}

    /**
     * Un dialogue : qui parle (sans portrait quand {@code pnj} est nul), ses lignes, ce qu'il
     * demande au joueur, la quête qu'il fait accepter ou rendre à sa fermeture, et les choix
     * posés sur sa dernière ligne.
     */
    public record Dialogue(String nom, Pnj pnj, List<String> lignes, IntentionDialogue intention,
                           Quete aAccepter, Quete aRendre, List<Choix> choix) {

        public Dialogue(Pnj pnj, List<String> lignes, IntentionDialogue intention, Quete aAccepter, Quete aRendre) {
            this(pnj, lignes, intention, aAccepter, aRendre, List.of());
        }

        public Dialogue(Pnj pnj, List<String> lignes, IntentionDialogue intention, Quete aAccepter, Quete aRendre,
                        List<Choix> choix) {
            // This path reads pnj.nom, so it needs a non-null pnj. A voice without a portrait goes
            // through sansPortrait.
            this(pnj.nom, pnj, lignes, intention, aAccepter, aRendre, choix);
        }

        /** Une voix sans portrait : elle pose ses choix sur sa dernière ligne. */
        public static Dialogue sansPortrait(String nom, List<String> lignes, List<Choix> choix) {
            return new Dialogue(nom, null, lignes, IntentionDialogue.CHOIX, null, null, choix);
        }

        /** Vrai quand il y a des choix et que {@code ligne} est la dernière. */
        public boolean poseUnChoix(int ligne) {
            // Choices hang only on the last line. An empty list never poses one, whatever the
            // line.
            return !choix.isEmpty() && ligne == lignes.size() - 1;
        }
    }

    /** Un habitant et la case où il se tient. */
    public record PnjPose(Pnj pnj, int tx, int ty) {}

    /** L'étagère de Dame Sève : des casiers pleins, six au plus. */
    public static final class Reserve {
        public static final int CASIERS_MAX = 6;
        private int casiers;

        /** Range des casiers pleins, dans la limite de l'étagère. */
        public void ranger(int nombre) {
            // Clamped to 0..6, so a negative count removes casiers: 5 stored plus 3 gives 6, and 2
            // minus 5 gives 0.
            casiers = Math.max(0, Math.min(CASIERS_MAX, casiers + nombre));
        }

        /** Prend des casiers s'il y en a assez ; sinon ne touche à rien. */
        boolean prendre(int nombre) {
            // All or nothing: with 1 casier, prendre(2) fails and the shelf keeps its 1.
            if (casiers < nombre) return false;
            casiers -= nombre;
            return true;
        }
    }

    /** Ce que la partie a constaté une fois pour toutes. */
    private enum Fait { CONDUITE_REGLEE, COUT_CONSTATE, RESERVE_VUE, DOREE_APPARUE, DOREE_VAINCUE, LIEN_ROMPU }

    /** Ce que A ferait ici : l'invite qui l'annonce, et l'action. */
    private record Action(String invite, Runnable faire) {}

    /** Le format des clés écrites ; à partir de 4, les créatures s'écrivent telles quelles. */
    static final int FORMAT = 4;
    /** Vitesse de révélation d'un dialogue, en lettres par seconde. */
    static final double LETTRES_PAR_SECONDE = 45;
    /** Distance, en pixels, du centre du héros au centre d'une case qu'il peut toucher. */
    static final double PORTEE_DE_LA_MAIN = 20;
    /** Le rayon, en cases autour du poste de Kaez, où un aguerri vaincu compte pour le col. */
    static final double RAYON_DU_COL = 12;

    private final long graine;
    private Mode mode = Mode.TITRE;
    private Lieux lieux;
    private Player player;
    private DeroulementCombat combat;
    private final Camera camera;
    private final Passage passage = new Passage();
    private final Trame trame = new Trame(this);
    private final Route route = new Route(this);
    private final Apres apres = new Apres(this);
    private final Conversation conversation = new Conversation(this);
    private final Consultation consultation = new Consultation(this);
    private final Boutique boutique = new Boutique(this);
    private final CombatLog journal = new CombatLog();
    private final ModeDev modeDev = new ModeDev();
    private final Reserve reserve = new Reserve();
    private final List<PnjPose> pnjs = new ArrayList<>();

    private final EnumSet<Fait> faits = EnumSet.noneOf(Fait.class);
    private final EnumSet<Interet> curiosites = EnumSet.noneOf(Interet.class);
    private final EnumSet<IndiceEau> indices = EnumSet.noneOf(IndiceEau.class);
    private final EnumSet<Quotidien> quotidiens = EnumSet.noneOf(Quotidien.class);
    private final EnumMap<PosteDOr, Integer> livreDOr = new EnumMap<>(PosteDOr.class);
    /** Combien de fois la piste de l'eau a été suivie. */
    private int pisteEau;
    private int chutes;
    private int degatsInfliges;
    private int degatsSubis;
    private double tempsDeJeu;
    private double tempsGlobal;

    private boolean sauvegardePresente;
    private boolean confirmation;
    private boolean veutReprendre;
    private boolean veutQuitter;
    private boolean victoireALAbri;
    private boolean carteRevelee;
    private MenuPause lignePause = MenuPause.REPRENDRE;

    private int pageDialogue;
    private int pagesDuDialogue;
    private int lettresDeLaPage;
    private double revelation;

    /** Une partie neuve tirée de la graine, au titre. */
    public GameState(long graine) {
        this.graine = graine;
        // The view starts at 480 by 320 pixels, and the dev zoom toggles between this and 240 by
        // 160. The camera has its own Random from the same seed.
        this.camera = new Camera(480, 320, new Random(graine));
        camera.fixerAvance(GameMap.pixels(Perception.AVANCE_CAMERA_TUILES),
                GameMap.pixels(Perception.AVANCE_CAMERA_VERTICALE_TUILES));
        preparerUnePartie();
        sauvegardePresente = Files.exists(Sauvegarde.fichierParDefaut());
        Sons.musique(Sons.Musique.TITRE);
    }

    /** Tire le monde de la graine et remet chaque bloc à zéro. */
    private void preparerUnePartie() {
        lieux = new Lieux(graine);
        int[] depart = lieux.monde().departDeLaMarche();
        player = new Player(depart[0] * 16 + Corps.MARGE, depart[1] * 16 + Corps.MARGE);
        // The combat stream is seeded with the game seed XOR a fixed constant. It stays
        // reproducible but differs from the streams seeded with graine alone.
        combat = new DeroulementCombat(player, new Random(graine ^ 0x5deece66dL));
        combat.setEcouteur(this);
        String carnet = System.getProperty("rpg.journal");   // le carnet des tours, pour comparer les variantes de PM
        if (carnet != null) combat.setJournal(new JournalDeCombat(Path.of(carnet)));
        // Every block is reset before the road places its threats and the toll band, so those
        // placements start from an empty state.
        trame.recommencer();
        route.recommencer();
        apres.recommencer();
        conversation.recommencer();
        consultation.recommencer();
        boutique.recommencer();
        journal.clear();
        // Written directly rather than through ranger, so the shelf empties whatever it held.
        reserve.casiers = 0;
        faits.clear();
        curiosites.clear();
        indices.clear();
        quotidiens.clear();
        livreDOr.clear();
        pisteEau = chutes = degatsInfliges = degatsSubis = 0;
        tempsDeJeu = 0;
        victoireALAbri = carteRevelee = confirmation = false;
        route.poserLesMenacesDeLaRoute();
        route.poserLaBandeDuPeage(true);
        // Inhabitants are placed after apres is reset, since the Lavandière's post depends on the
        // herbs' fate. The camera recentres last, on the hero's new position.
        placerLesHabitants();
        recentrer();
    }

    /* ====================================================================== *
     *  Chargement, sauvegarde, suspension
     * ====================================================================== */

    /** La partie écrite dans {@code fichier}, prête à jouer ; null si elle est absente ou illisible. */
    public static GameState charger(Path fichier) {
        Sauvegarde s = Sauvegarde.depuisLeDisque(fichier);
        if (s == null) return null;
        try {
            // A fresh game is built from the saved seed, so the world is regenerated and only the
            // progress is laid over it. A missing seed key gives seed 0.
            GameState etat = new GameState(s.entierLong("graine", 0));
            etat.appliquer(s);
            etat.mode = Mode.EXPLORATION;
            Sons.musique(Sons.Musique.EXPLORATION);
            return etat;
        } catch (RuntimeException illisible) {
            return null;
        }
    }

    /** La partie en clés : la sienne d'abord, puis chaque bloc la sienne. */
    private Sauvegarde ecrire() {
        passage.achever();
        Sauvegarde s = new Sauvegarde();
        s.ecrire("format.version", FORMAT);
        s.ecrire("graine", graine);
        s.ecrire("heros.x", player.getXReel());
        s.ecrire("heros.y", player.getYReel());
        s.ecrire("heros.niveau", player.getLevel());
        s.ecrire("heros.xp", player.getExperience());
        s.ecrire("heros.or", player.getGold());
        s.ecrire("heros.pv", player.getHealth());
        s.ecrire("heros.pm", player.getMana());
        s.ecrire("heros.possedes", Sauvegarde.noms(player.getPossedes()));
        // Every slot and every item is written, even when empty or zero, so each key exists for
        // the reader.
        for (Equipement.Emplacement e : Equipement.Emplacement.values()) s.ecrire("heros.porte." + e.name(), player.equipe(e));
        for (Item item : Item.values()) s.ecrire("heros.sac." + item.name(), player.getInventaire().nombre(item));
        s.ecrire("faits", Sauvegarde.noms(faits));
        s.ecrire("curiosites", Sauvegarde.noms(curiosites));
        s.ecrire("indices", Sauvegarde.noms(indices));
        s.ecrire("quotidiens", Sauvegarde.noms(quotidiens));
        // Each ledger line is written, with 0 for a line never touched.
        for (PosteDOr p : PosteDOr.values()) s.ecrire("or." + p.name(), livreDOr.getOrDefault(p, 0));
        s.ecrire("piste.eau", pisteEau);
        s.ecrire("reserve", reserve.casiers);
        s.ecrire("chutes", chutes);
        s.ecrire("degats.infliges", degatsInfliges);
        s.ecrire("degats.subis", degatsSubis);
        s.ecrire("temps", tempsDeJeu);
        lieux.ecrire(s);
        trame.ecrire(s);
        route.ecrire(s);
        apres.ecrire(s);
        conversation.ecrire(s);
        consultation.ecrire(s);
        return s;
    }

    /** Reprend une partie écrite, sur le monde déjà tiré de sa graine. */
    private void appliquer(Sauvegarde s) {
        trame.appliquer(s);
        route.appliquer(s);
        lieux.appliquer(s);
        // Level and XP are restored before gear, health and PM.
        player.restaurerProgression(s.entier("heros.niveau", 1), s.entier("heros.xp", 0));
        player.restaurerOr(s.entier("heros.or", 0));
        for (Equipement piece : s.constantes("heros.possedes", Equipement.class)) player.acquerir(piece);
        for (Equipement.Emplacement e : Equipement.Emplacement.values()) {
            Equipement piece = s.constante("heros.porte." + e.name(), Equipement.class);
            if (piece != null) player.equiper(piece);
        }
        for (Item item : Item.values()) {
            // The bag is emptied before adding, so the saved count replaces the starting contents
            // instead of adding to them.
            player.getInventaire().retirer(item, player.getInventaire().nombre(item));
            player.getInventaire().ajouter(item, s.entier("heros.sac." + item.name(), 0));
        }
        if (trame.aLeSouffleDAmbre()) player.recevoirLeSouffleDAmbre();
        // Health and PM are set after level, gear and the Souffle d'Ambre. A missing key therefore
        // falls back to the maxima as they stand after those.
        player.setHealth(s.entier("heros.pv", player.getMaxHealth()));
        BancDePlaytest.fixerLesPm(this, s.entier("heros.pm", player.getMaxMana()));
        player.setPosition(s.reel("heros.x", player.getXReel()), s.reel("heros.y", player.getYReel()));
        // These add to sets already emptied by preparerUnePartie in the constructor, so only the
        // saved entries remain.
        faits.addAll(s.constantes("faits", Fait.class));
        curiosites.addAll(s.constantes("curiosites", Interet.class));
        indices.addAll(s.constantes("indices", IndiceEau.class));
        quotidiens.addAll(s.constantes("quotidiens", Quotidien.class));
        for (PosteDOr p : PosteDOr.values()) livreDOr.put(p, s.entier("or." + p.name(), 0));
        pisteEau = s.entier("piste.eau", 0);
        reserve.casiers = s.entier("reserve", 0);
        chutes = s.entier("chutes", 0);
        degatsInfliges = s.entier("degats.infliges", 0);
        degatsSubis = s.entier("degats.subis", 0);
        tempsDeJeu = s.reel("temps", 0);
        // This second pass of the road runs after lieux.appliquer, once the creatures are back in
        // place.
        route.appliquerApresLesCreatures(s);
        apres.appliquer(s);
        conversation.appliquer(s);
        consultation.appliquer(s);
        // Inhabitants are placed after apres is restored, since the Lavandière's post depends on
        // the herbs' fate.
        placerLesHabitants();
        recentrer();
    }

    /** Écrit la partie au fichier de partie ; vrai si elle y est. */
    private boolean sauvegarder() {
        try {
            // Both I/O and runtime failures are caught. A failed save returns false and leaves
            // sauvegardePresente as it was.
            ecrire().versLeDisque(Sauvegarde.fichierParDefaut());
            sauvegardePresente = true;
            journal.addMessage("Partie sauvegardée.");
            return true;
        } catch (IOException | RuntimeException echec) {
            journal.addMessage("La sauvegarde a échoué.");
            return false;
        }
    }

    /** L'instant est sûr pour reprendre : on l'écrit au fichier de suspension, s'il y en a un. */
    public void marquerSituationSure() {
        Path suspension = Sauvegarde.suspensionOuNull();
        // Nothing is written at the title or when there is no suspension file.
        if (suspension == null || mode == Mode.TITRE) return;
        try {
            ecrire().versLeDisque(suspension);
        } catch (IOException | RuntimeException echec) {
            // L'instantané manqué n'empêche pas de jouer ; le précédent reste.
        }
    }

    /** Une partie attend au disque, mais la dernière sortie était voulue : le titre propose de la reprendre. */
    public void signalerSauvegardePresente() {
        sauvegardePresente = true;
    }

    /** La reprise demandée au titre a échoué. */
    public void signalerEchecDeReprise() {
        veutReprendre = false;
        sauvegardePresente = false;
        journal.addMessage("La partie sauvegardée n'a pas pu être reprise.");
    }

    public boolean veutReprendreUnePartie() {
        return veutReprendre;
    }

    public boolean veutQuitter() {
        return veutQuitter;
    }

    /* ====================================================================== *
     *  Les entrées
     * ====================================================================== */

    /** Les commandes qui viennent d'être appuyées, selon le mode. */
    public void gererEntrees(Entrees e) {
        // Mute and the dev keys work even during a passage. Everything else waits for the passage
        // to end.
        if (e.vientDEtreAppuyee(Commande.SOURDINE)) Sons.basculerSourdine();
        gererLeModeDev(e);
        if (passage.enCours()) return;
        // A means VALIDER or INTERAGIR, and B means ANNULER.
        boolean a = e.vientDEtreAppuyee(Commande.VALIDER) || e.vientDEtreAppuyee(Commande.INTERAGIR);
        boolean b = e.vientDEtreAppuyee(Commande.ANNULER);
        switch (mode) {
            case TITRE -> {
                // && binds tighter than ||. A with a save resumes, and A without one starts. PAUSE
                // starts only when there is no save or the overwrite is confirmed. Otherwise the
                // first PAUSE only arms the confirmation, so starting over a save takes two
                // presses.
                if ((a || e.vientDEtreAppuyee(Commande.REPRENDRE)) && sauvegardePresente) veutReprendre = true;
                else if (a || e.vientDEtreAppuyee(Commande.PAUSE) && (!sauvegardePresente || confirmation)) commencer();
                else if (e.vientDEtreAppuyee(Commande.PAUSE)) confirmation = true;
                else if (e.vientDEtreAppuyee(Commande.SECONDAIRE) && MiseAJour.annonceEnAttente()) MiseAJour.installerLAnnoncee();
            }
            case EXPLORATION -> {
                // One command per step: the else-if chain takes the first one pressed.
                if (e.vientDEtreAppuyee(Commande.PAUSE)) {
                    lignePause = MenuPause.REPRENDRE;
                    confirmation = false;
                    mode = Mode.PAUSE;
                } else if (e.vientDEtreAppuyee(Commande.JOURNAL)) {
                    consultation.ouvrir();
                    mode = Mode.JOURNAL;
                } else if (e.vientDEtreAppuyee(Commande.SECONDAIRE) && Reglages.carteSurDemande()) {
                    carteRevelee = !carteRevelee;
                } else if (a) {
                    // Runs the same action the prompt announced, since inviteCourante also asks
                    // actionAPortee.
                    Action action = actionAPortee();
                    if (action != null) action.faire().run();
                }
            }
            case COMBAT -> {
                if (e.vientDEtreAppuyee(Commande.HAUT)) combat.deplacerSelection(-1);
                else if (e.vientDEtreAppuyee(Commande.BAS)) combat.deplacerSelection(1);
                else if (e.vientDEtreAppuyee(Commande.GAUCHE)) combat.changerDeColonne(-1);
                else if (e.vientDEtreAppuyee(Commande.DROITE)) combat.changerDeColonne(1);
                else if (a) combat.confirmer();
                else if (b) combat.annuler();
            }
            case DIALOGUE -> {
                if (e.vientDEtreAppuyee(Commande.HAUT)) conversation.deplacerLeChoix(-1);
                else if (e.vientDEtreAppuyee(Commande.BAS)) conversation.deplacerLeChoix(1);
                else if (a) avancerLeDialogue();
                else if (b) {
                    conversation.fermer();
                    mode = Mode.EXPLORATION;
                }
            }
            case BOUTIQUE -> {
                if (e.vientDEtreAppuyee(Commande.HAUT)) boutique.deplacerSelection(-1);
                else if (e.vientDEtreAppuyee(Commande.BAS)) boutique.deplacerSelection(1);
                else if (a) boutique.acheter();
                else if (b) mode = Mode.EXPLORATION;
            }
            case JOURNAL -> {
                if (consultation.gererEntrees(e)) mode = Mode.EXPLORATION;
            }
            case PAUSE -> gererLaPause(e, a, b);
            case GAME_OVER -> {
                // A brings the hero back through a passage. B abandons the run, rebuilds from the
                // seed and checks the disk again for a save file.
                if (a) passage.demander(this::relever);
                else if (b) {
                    preparerUnePartie();
                    sauvegardePresente = Files.exists(Sauvegarde.fichierParDefaut());
                    mode = Mode.TITRE;
                    Sons.musique(Sons.Musique.TITRE);
                }
            }
            case VICTOIRE -> {
                if (a) passage.demander(() -> {
                    ramenerAuVillage();
                    explorer();
                });
                else if (b && victoireALAbri) {
                    preparerUnePartie();
                    mode = Mode.TITRE;
                    Sons.musique(Sons.Musique.TITRE);
                } else if (b) {
                    victoireALAbri = sauvegarder();
                }
            }
        }
    }

    /** Du titre à la partie. */
    private void commencer() {
        confirmation = false;
        explorer();
    }

    /** Retour à l'exploration, sa musique reprend. */
    private void explorer() {
        mode = Mode.EXPLORATION;
        Sons.musique(Sons.Musique.EXPLORATION);
    }

    /** Le menu pause : on choisit une ligne, on la règle, on la valide. */
    private void gererLaPause(Entrees e, boolean a, boolean b) {
        MenuPause[] lignes = MenuPause.values();
        // B and PAUSE both close the menu.
        if (b || e.vientDEtreAppuyee(Commande.PAUSE)) {
            mode = Mode.EXPLORATION;
        } else if (e.vientDEtreAppuyee(Commande.HAUT) || e.vientDEtreAppuyee(Commande.BAS)) {
            int sens = e.vientDEtreAppuyee(Commande.HAUT) ? -1 : 1;
            // floorMod wraps the cursor: up from the first line lands on the last.
            lignePause = lignes[Math.floorMod(lignePause.ordinal() + sens, lignes.length)];
            // Moving the cursor disarms a pending new-game confirmation.
            confirmation = false;
            Sons.jouer(Sons.Effet.MENU);
        } else if (lignePause.seRegle() && (e.vientDEtreAppuyee(Commande.GAUCHE) || e.vientDEtreAppuyee(Commande.DROITE))) {
            Sons.reglerVolume(Sons.volume() + (e.vientDEtreAppuyee(Commande.GAUCHE) ? -1 : 1));
        } else if (a && !lignePause.disponible(this)) {
            Sons.jouer(Sons.Effet.ANNULER);
        } else if (a) {
            switch (lignePause) {
                case REPRENDRE -> mode = Mode.EXPLORATION;
                case SAUVEGARDER -> sauvegarder();
                case SON -> Sons.basculerSourdine();
                case CARTE -> Reglages.basculerCarte();
                case NOUVELLE_PARTIE -> {
                    // A new game needs two A presses on this line with no cursor move in between.
                    if (!confirmation) {
                        confirmation = true;
                        return;
                    }
                    preparerUnePartie();
                    explorer();
                }
                case QUITTER -> {
                    veutQuitter = true;
                    Reglages.arreter();
                    Sons.arreter();
                }
            }
        }
    }

    /** Les touches de fonction du mode développeur ; hors F1, seulement quand il est ouvert. */
    private void gererLeModeDev(Entrees e) {
        // F1 toggles the mode from any screen. The other dev keys act only while it is on.
        if (e.vientDEtreAppuyee(Commande.DEV_BASCULER)) modeDev.basculer();
        if (!modeDev.estActif()) return;
        if (e.vientDEtreAppuyee(Commande.DEV_TRAVERSER_LES_MURS)) modeDev.basculerTraversee();
        if (e.vientDEtreAppuyee(Commande.DEV_INVINCIBLE)) modeDev.basculerInvincibilite();
        if (e.vientDEtreAppuyee(Commande.DEV_RENCONTRES)) modeDev.basculerRencontres();
        if (e.vientDEtreAppuyee(Commande.DEV_STATURE)) modeDev.basculerStature();
        if (e.vientDEtreAppuyee(Commande.DEV_NIVEAU)) player.addExperience(player.xpPourProchainNiveau());
        if (e.vientDEtreAppuyee(Commande.DEV_OR)) player.gagnerOr(500);
        if (e.vientDEtreAppuyee(Commande.DEV_ZOOM)) {
            // Toggles between the full 480-pixel view and a half-size one.
            boolean serree = camera.largeurVue() < 480;
            camera.redimensionnerVue(serree ? 480 : 240, serree ? 320 : 160);
        }
        // Teleports need exploration with no passage under way.
        if (mode != Mode.EXPLORATION || passage.enCours()) return;
        GameMap monde = lieux.monde();
        if (e.vientDEtreAppuyee(Commande.DEV_VILLAGE)) {
            passage.demander(this::ramenerAuVillage);
        } else if (e.vientDEtreAppuyee(Commande.DEV_ANTRE)) {
            int[] antre = monde.posteDe(Pnj.VEILLEUR);
            passage.demander(() -> poserALaSurface(antre[0], antre[1] - 1));
        } else if (e.vientDEtreAppuyee(Commande.DEV_ESCALIER)) {
            // A negative index means there is no entry to cycle to.
            int i = modeDev.prochaineEntree(monde.getEntrees().size());
            if (i >= 0) passage.demander(() -> poserALaSurface(monde.getEntrees().get(i)[0], monde.getEntrees().get(i)[1] + 1));
        }
    }

    /* ====================================================================== *
     *  Le pas de simulation
     * ====================================================================== */

    /** Un pas de {@code dt} secondes ; les fronts des entrées sont consommés à la fin. */
    public void update(double dt, Entrees entrees) {
        tempsGlobal += dt;
        passage.pas();
        camera.update(dt);
        player.setTraverseLesMurs(modeDev.traverseLesMurs());
        player.setInvincible(modeDev.estInvincible());
        // tempsGlobal runs in every mode. tempsDeJeu runs only while play is live, so not at the
        // title, in pause or on the end screens.
        if (mode != Mode.TITRE && mode != Mode.PAUSE && mode != Mode.GAME_OVER && mode != Mode.VICTOIRE) {
            tempsDeJeu += dt;
        }
        switch (mode) {
            case EXPLORATION -> {
                if (!passage.enCours()) avancerLExploration(dt, entrees);
            }
            case COMBAT -> combat.update(dt);
            // At 45 letters per second, a 90-letter page takes two seconds to appear.
            case DIALOGUE -> revelation += dt * LETTRES_PAR_SECONDE;
            case BOUTIQUE -> boutique.update(dt);
            case JOURNAL -> consultation.defilerSiMaintenu(entrees, dt);
            default -> { }
        }
        // Edges are cleared last, so every handler in this step still sees the presses.
        entrees.nettoyerBordures();
    }

    /** Le héros marche, les créatures bougent, et le contact engage le combat ; ceux qui gardent se laissent approcher. */
    private void avancerLExploration(double dt, Entrees entrees) {
        GameMap carte = getCarte();
        player.update(dt, entrees, carte);
        // The view rectangle is captured before the camera moves in this step.
        double[] vue = {camera.getMondeX(), camera.getMondeY(), camera.largeurVue(), camera.hauteurVue()};
        for (Enemy ennemi : getEnnemis()) ennemi.update(dt, player, carte, vue);
        camera.suivre(player.getXReel() + Corps.DEMI, player.getYReel() + Corps.DEMI, dt, carte);
        apres.noterLeDernierPoste();
        apres.noterLeConvoi();
        route.majDescentesDuCol();
        // With encounters off, creatures still move and only the contact check is skipped.
        if (modeDev.sansRencontre()) return;
        for (Enemy ennemi : getEnnemis()) {
            // The first creature in contact starts the combat, and the rest of the list is not
            // checked in this step.
            if (ennemi.peutDeclencherCombat(player)) {
                demarrerCombat(ennemi);
                return;
            }
        }
    }

    /* ====================================================================== *
     *  Ce que fait A, selon ce qui est à portée
     * ====================================================================== */

    /** La première chose à portée : une voix, ceux qui gardent, le marchand, un habitant, un coffre, un point, une case. */
    private Action actionAPortee() {
        // Priority runs from top to bottom and the first match wins. A voice in reach therefore
        // hides the merchant, doors and everything below.
        if (route.tenguAPortee() != null) return new Action("A : parler à celui des hauteurs", route::parlerAuTengu);
        if (route.chefDuPeageAPortee() != null) return new Action("A : parler au grand", route::parlerAuGrand);
        for (Enemy e : getEnnemis()) {
            // Only living creatures still on guard and within speaking range offer an action here.
            if (!e.isAlive() || !e.estEnGarde() || e.distanceAuJoueur(player) >= Peuplement.PORTEE_PAROLE) continue;
            if (e.getRoleQuete() == Enemy.RoleQuete.BANDE_DU_PEAGE) {
                return new Action("A : attaquer la bande", () -> route.attaquerLaBande(e));
            }
            if (e.getType().estMannequin()) return new Action("A : s'exercer au mannequin", () -> demarrerCombat(e));
            if (e.getType().gardien) {
                return new Action("A : rompre le sceau", () -> {
                    // The seal is lifted before the fight, so the guardian is no longer on guard
                    // afterwards.
                    e.setEnGarde(false);
                    demarrerCombat(e);
                });
            }
        }
        int[] marchand = tuileDuMarchand();
        // The merchant trades only on the surface.
        if (!lieux.dansUnDonjon() && distanceA(marchand[0], marchand[1]) <= PORTEE_DE_LA_MAIN) {
            return new Action("A : commercer", () -> {
                boutique.ouvrir();
                mode = Mode.BOUTIQUE;
            });
        }
        int[] c = caseAPortee(TileType.PORTE);
        if (c != null) {
            int[] porte = c;
            // Inside a dungeon a door leads out. On the surface it leads into its interior.
            return lieux.dansUnDonjon()
                    ? new Action("A : sortir", () -> passage.demander(this::remonter))
                    : new Action("A : entrer", () -> passage.demander(() -> entrer(porte)));
        }
        for (PnjPose pose : pnjs) {
            // Inhabitants speak only on the surface, and only strictly inside the speaking range.
            if (!lieux.dansUnDonjon() && distanceA(pose.tx(), pose.ty()) < Peuplement.PORTEE_PAROLE) {
                return new Action("A : parler à " + pose.pnj().nom, () -> conversation.parlerA(pose));
            }
        }
        for (Coffre coffre : getCoffres()) {
            if (!coffre.estOuvert() && distanceA(coffre.getTx(), coffre.getTy()) <= PORTEE_DE_LA_MAIN) {
                return new Action("A : ouvrir le coffre", () -> ouvrir(coffre));
            }
        }
        GameMap carte = getCarte();
        for (GameMap.PointPose pose : carte.getPointsExaminables()) {
            if (distanceA(pose.tx(), pose.ty()) <= PORTEE_DE_LA_MAIN) {
                return new Action(pose.point().invite(), () -> examiner(pose.point()));
            }
        }
        for (GameMap.TraceEau trace : carte.getTracesEau()) {
            if (distanceA(trace.tx(), trace.ty()) <= PORTEE_DE_LA_MAIN) {
                return new Action(trace.indice().invite(), () -> examiner(trace.indice()));
            }
        }
        c = caseAPortee(TileType.FONTAINE);
        if (c != null) return new Action("A : boire à la fontaine", this::boireALaFontaine);
        c = caseAPortee(TileType.CONDUITE);
        // The valve turns only on the surface. In a dungeon the tile offers nothing.
        if (c != null && !lieux.dansUnDonjon()) return new Action("A : tourner la vanne", this::reglerLaConduite);
        c = caseAPortee(TileType.ESCALIER);
        if (c != null) {
            int[] escalier = c;
            // In a dungeon the stairs lead back up. On the surface they lead down into their well.
            return lieux.dansUnDonjon()
                    ? new Action("A : remonter", () -> passage.demander(this::remonter))
                    : new Action("A : descendre", () -> passage.demander(() -> descendre(escalier)));
        }
        return null;
    }

    /** Distance du centre du héros au centre d'une case, en pixels. */
    private double distanceA(int tx, int ty) {
        // A tile's centre is at tx * 16 + 8. A tile beside the hero's own is 16 pixels off, inside
        // the 20-pixel reach. A diagonal one is about 22.6 pixels off, outside it.
        return Math.hypot(player.getXReel() + Corps.DEMI - (tx * 16 + 8), player.getYReel() + Corps.DEMI - (ty * 16 + 8));
    }

    /** Une case de ce type à portée de main, ou null. */
    private int[] caseAPortee(TileType type) {
        // Scans the 3 by 3 block around the hero's tile, row by row from the top left, and returns
        // the first match. When he stands centred, only his own tile and the orthogonal neighbours
        // fall within reach.
        int cx = (int) ((player.getXReel() + Corps.DEMI) / 16);
        int cy = (int) ((player.getYReel() + Corps.DEMI) / 16);
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (getCarte().tuileA(cx + dx, cy + dy) == type && distanceA(cx + dx, cy + dy) <= PORTEE_DE_LA_MAIN) {
                    return new int[] {cx + dx, cy + dy};
                }
            }
        }
        return null;
    }

    /** Examine un point : on lit ce qu'il montre, son effet joue, et s'il réussit le point est noté. */
    private void examiner(PointExaminable point) {
        // The text is chosen before the effect runs, so the first examination shows the
        // observation.
        journal.addMessage(point.dejaExamine(this) ? point.relecture(this) : point.observation(this));
        // A point is noted only when its effect reports success.
        if (point.effet(this)) point.noter(this);
    }

    private void ouvrir(Coffre coffre) {
        for (String ligne : coffre.ouvrir(player)) journal.addMessage(ligne);
        Sons.jouer(Sons.Effet.BUTIN);
    }

    /** La fontaine restaure PV et PM tant qu'elle coule, et la partie s'y sauvegarde. */
    private void boireALaFontaine() {
        if (phaseMonde().fontaineActive()) {
            player.soigner(player.getMaxHealth());
            player.restaurerPm(player.getMaxMana());
            Sons.jouer(Sons.Effet.SOIN);
            journal.addMessage("L'eau de la fontaine vous rend vos forces.");
        } else {
            journal.addMessage("La vasque est pleine, mais l'eau ne répond plus.");
        }
        // The game is saved whether or not the fountain still flows.
        sauvegarder();
    }

    /** La vanne de la conduite ne tourne qu'en prenant deux casiers pleins à l'étagère de Sève. */
    private void reglerLaConduite() {
        if (faits.contains(Fait.CONDUITE_REGLEE)) {
            journal.addMessage("La vanne tient son cran. L'eau descend plus lente vers la place.");
        } else if (!reserve.prendre(2)) {
            journal.addMessage("La vanne ne tourne pas à vide : il lui faut deux casiers pleins de l'étagère de Sève.");
        } else {
            faits.add(Fait.CONDUITE_REGLEE);
            Sons.jouer(Sons.Effet.VALIDER);
            journal.addMessage("La vanne tourne d'un cran. Au village, deux casiers se vident.");
        }
    }

    /* ====================================================================== *
     *  Les passages d'un lieu à l'autre
     * ====================================================================== */

    /** Descend par l'escalier de surface dans le puits qu'il ouvre. */
    private void descendre(int[] escalier) {
        List<int[]> entrees = lieux.monde().getEntrees();
        for (int i = 0; i < entrees.size(); i++) {
            // The well index is the position of the matching entry in the surface list.
            if (entrees.get(i)[0] == escalier[0] && entrees.get(i)[1] == escalier[1]) lieux.entrerDansLePuits(i);
        }
        poserAuDepart();
        player.regarderVersLeBas();
    }

    /** Entre par une porte dans l'intérieur qu'elle ouvre ; l'étagère de Sève se voit en entrant. */
    private void entrer(int[] porte) {
        for (GameMap.Porte p : lieux.monde().getPortes()) {
            if (p.tx() == porte[0] && p.ty() == porte[1]) lieux.entrerDans(p.interieur());
        }
        poserAuDepart();
        player.regarderVersLeHaut();
        // The shelf counts as seen on entering any interior. The cost is noted only if the valve
        // was already turned.
        faits.add(Fait.RESERVE_VUE);
        if (faits.contains(Fait.CONDUITE_REGLEE)) faits.add(Fait.COUT_CONSTATE);
        journal.addMessage("L'étagère de Sève : " + reserve.casiers + " casier(s) plein(s) sur " + Reserve.CASIERS_MAX + ".");
    }

    /** Remonte à la surface, devant l'escalier ou la porte par où l'on était entré. */
    private void remonter() {
        int[] sortie = lieux.revenirALaSurface();
        // The hero reappears one row below the exit, then on the nearest free tile.
        poserALaSurface(sortie[0], sortie[1] + 1);
        player.regarderVersLeBas();
    }

    /** Le héros au pied de la fontaine du village. */
    private void ramenerAuVillage() {
        int[] depart = lieux.monde().departDeLaMarche();
        poserALaSurface(depart[0], depart[1]);
    }

    /** Le héros à la surface, sur une case libre près de (tx, ty). */
    private void poserALaSurface(int tx, int ty) {
        lieux.revenirALaSurface();
        int[] place = peuplement().tuileLibreAutour(tx, ty);
        player.setPosition(place[0] * 16 + Corps.MARGE, place[1] * 16 + Corps.MARGE);
        recentrer();
    }

    /** Le héros au départ de la carte courante : l'escalier d'un puits, la porte d'un intérieur. */
    private void poserAuDepart() {
        int[] depart = getCarte().departDeLaMarche();
        player.setPosition(depart[0] * 16 + Corps.MARGE, depart[1] * 16 + Corps.MARGE);
        recentrer();
    }

    private void recentrer() {
        camera.centrerImmediatement(player.getXReel() + Corps.DEMI, player.getYReel() + Corps.DEMI, getCarte());
    }

    /** Après une chute : Sève relève le héros au village, contre deux casiers et une part de l'or, ou l'or seul. */
    private void relever() {
        // The fall is counted even when the hero has no gold.
        chutes++;
        boolean casiers = reserve.prendre(2);
        // With two casiers the price is a quarter of the gold, otherwise half, rounded down: 100
        // gold costs 25 or 50.
        int prix = player.getGold() / (casiers ? 4 : 2);
        player.depenserOr(prix);
        player.setHealth(player.getMaxHealth());
        player.restaurerPm(player.getMaxMana());
        ramenerAuVillage();
        journal.addMessage(casiers
                ? "Sève vous a relevé : deux casiers de sa réserve, et " + prix + " or."
                : "Sève vous a relevé, contre " + prix + " or.");
        explorer();
    }

    /* ====================================================================== *
     *  Le combat
     * ====================================================================== */

    /** Engage le combat contre {@code ennemi}. */
    public void demarrerCombat(Enemy ennemi) {
        combat.setContexteDeLAntre(player.aLeSouffleDAmbre(), tenguVeille());
        combat.startCombat(ennemi);
        mode = Mode.COMBAT;
        Sons.musique(ennemi.getType().boss ? Sons.Musique.DRAGON : Sons.Musique.COMBAT);
    }

    @Override
    public void secouerEcran(int intensite) {
        camera.secouer(intensite);
    }

    @Override
    public void sonDemande(SonDeCombat son) {
        // Each SonDeCombat name must match an Effet constant, or valueOf throws.
        Sons.jouer(Sons.Effet.valueOf(son.name()));
    }

    @Override
    public void ennemiVaincu(Enemy ennemi, int xpGagnee, int orGagne) {
        if (ennemi.getType().estMannequin()) return; // un exercice, pas une victoire
        int[] col = lieux.monde().posteDe(Pnj.VEILLEUR);
        // A victory counts for the pass only on the surface and within 12 tiles of the watcher's
        // post. The enemy's pixel position is converted to tiles without a centre offset.
        trame.compterLaVictoire(ennemi, !lieux.dansUnDonjon()
                && Math.hypot(ennemi.getX() / 16.0 - col[0], ennemi.getY() / 16.0 - col[1]) <= RAYON_DU_COL);
        route.compterLaVictoire(ennemi);
        if (ennemi.getRoleQuete() == Enemy.RoleQuete.DOREE_DE_NILS) faits.add(Fait.DOREE_VAINCUE);
        if (ennemi.getType().boss) faits.add(Fait.LIEN_ROMPU);
    }

    @Override
    public void degatsSubis(int points) {
        degatsSubis += points;
    }

    @Override
    public void degatsInfliges(int points) {
        degatsInfliges += points;
    }

    /** Le combat clos : la chute, la victoire sur Vharoth, la suite du péage, ou le retour au monde. */
    @Override
    public void combatTermine(DeroulementCombat deroulement, Enemy ennemi, boolean victoire, boolean fuite) {
        // The dummy is stood up before the dead are removed, so it stays on the map.
        if (ennemi.getType().estMannequin()) ennemi.remettreDebout();
        getEnnemis().removeIf(e -> !e.isAlive());
        // A loss without flight ends the game, and nothing after this runs.
        if (!victoire && !fuite) {
            mode = Mode.GAME_OVER;
            return;
        }
        // Three seconds of grace keep the same creature from engaging again at once.
        ennemi.accorderDelaiGrace(3.0);
        // The toll's sequel takes precedence over every other outcome, including the boss victory.
        if (route.suiteDuPeage(victoire)) return;
        if (victoire && ennemi.getType().boss) {
            // The victory is saved at once, and victoireALAbri then decides what B does on the
            // victory screen.
            victoireALAbri = sauvegarder();
            mode = Mode.VICTOIRE;
            return;
        }
        explorer();
    }

    /* ====================================================================== *
     *  Le dialogue
     * ====================================================================== */

    /** Ouvre un dialogue, à sa première page. */
    public void ouvrirDialogue(Dialogue d) {
        conversation.ouvrir(d);
        pageDialogue = 0;
        revelation = 0;
        mode = Mode.DIALOGUE;
    }

    /**
     * A dans un dialogue : révèle toute la page, puis tourne la page, puis passe à la réplique
     * suivante ; sur un choix, le prend. À la fin, la quête est acceptée ou rendue.
     */
    private void avancerLeDialogue() {
        // Each A does exactly one thing: reveal the page, turn it, take the choice, move to the
        // next line, or close.
        if (!dialogueRevele()) {
            revelation = lettresDeLaPage;
        } else if (pageDialogue + 1 < pagesDuDialogue) {
            pageDialogue++;
            revelation = 0;
        } else if (conversation.poseUnChoix()) {
            Sons.jouer(Sons.Effet.CHOIX);
            conversation.trancher().action().run();
            // The choice's action may open another dialogue or change mode. Exploration resumes
            // only if it did neither and the conversation is closed.
            if (mode == Mode.DIALOGUE && conversation.dialogue() == null) explorer();
        } else if (conversation.avancerDUneLigne()) {
            pageDialogue = 0;
            revelation = 0;
        } else {
            // The quest is accepted or returned only when the dialogue closes past its last line,
            // not when it is dismissed with B.
            Dialogue d = conversation.fermer();
            if (d.aAccepter() != null) trame.accepter(d.aAccepter());
            if (d.aRendre() != null) trame.rendre(d.aRendre());
            mode = Mode.EXPLORATION;
        }
    }

    @Override
    public void signalerPagesDuDialogue(int pages, int lettres) {
        pagesDuDialogue = pages;
        lettresDeLaPage = lettres;
    }

    @Override public Dialogue getDialogue() { return conversation.dialogue(); }
    @Override public int getLigneDialogue() { return conversation.ligne(); }
    @Override public int getChoixCourant() { return conversation.choixCourant(); }
    @Override public int getPageDialogue() { return pageDialogue; }
    @Override public int getRevelationDialogue() { return (int) revelation; }
    @Override public boolean dialogueRevele() { return revelation >= lettresDeLaPage; }

    /* ====================================================================== *
     *  Les lieux et les habitants
     * ====================================================================== */

    /** Place chaque habitant à son poste ; Lise reste au village quand les herbes vont à la route. */
    public void placerLesHabitants() {
        pnjs.clear();
        GameMap monde = lieux.monde();
        for (Pnj pnj : Pnj.values()) {
            int[] poste = monde.posteDe(pnj);
            // When the herbs go to the road, the Lavandière stands one tile to the right of the
            // Maître's tile, with his offset removed.
            if (pnj == Pnj.LAVANDIERE && apres.herbes() == Herbes.A_LA_ROUTE) {
                int[] maitre = monde.posteDe(Pnj.MAITRE);
                poste = new int[] {maitre[0] - Pnj.MAITRE.decalageX + 1, maitre[1] - Pnj.MAITRE.decalageY};
            }
            // An inhabitant without a post is left out.
            if (poste != null) pnjs.add(new PnjPose(pnj, poste[0], poste[1]));
        }
    }

    @Override public List<PnjPose> pnjs() { return pnjs; }
    @Override public GameMap getCarte() { return lieux.carte(); }
    @Override public GameMap getMonde() { return lieux.monde(); }
    @Override public Camera getCamera() { return camera; }
    @Override public List<Enemy> getEnnemis() { return lieux.ennemis(); }
    @Override public List<Coffre> getCoffres() { return lieux.coffres(); }
    public Lieux lieux() { return lieux; }
    public Peuplement peuplement() { return lieux.peuplement(); }
    public boolean dansUnDonjon() { return lieux.dansUnDonjon(); }

    /** Le comptoir de Marn, sur la place : on commerce à une case de lui. */
    @Override public int[] tuileDuMarchand() { return new int[] {11, 46}; }

    @Override
    public String inviteCourante() {
        Action action = mode == Mode.EXPLORATION ? actionAPortee() : null;
        return action == null ? null : action.invite();
    }

    @Override public boolean carteRevelee() { return carteRevelee; }
    @Override public CombatLog getJournal() { return journal; }
    @Override public long getGraineMonde() { return graine; }

    /* ====================================================================== *
     *  Ce que la partie sait : les points, la piste de l'eau, la dorée, le lien
     * ====================================================================== */

    @Override public boolean aExamine(Interet chose) { return curiosites.contains(chose); }
    /**
     * Returns true only the first time a thing is noted.
     */
    public boolean noterCuriosite(Interet chose) { return curiosites.add(chose); }
    @Override public boolean aObserve(IndiceEau indice) { return indices.contains(indice); }
    public boolean noterIndice(IndiceEau indice) { return indices.add(indice); }
    @Override public boolean aVuLeQuotidien(Quotidien q) { return quotidiens.contains(q); }
    public boolean noterLeQuotidien(Quotidien q) { return quotidiens.add(q); }
    @Override public Set<IndiceEau> getIndicesEauObserves() { return indices; }

    /** Chaque examen d'un indice suit la piste de l'eau un peu plus loin. */
    public void nourrirLaPisteEau() {
        pisteEau++;
    }

    /** Les quatre signes relevés : la conduite bat avant la chute. */
    @Override public boolean filDeLEauConclu() { return indices.size() == IndiceEau.values().length; }

    @Override
    public String bilanPisteEau() {
        // No summary until the trail has been followed at least once.
        if (pisteEau == 0) return null;
        return "Piste de l'eau : " + indices.size() + " signe(s) sur " + IndiceEau.values().length
                + (filDeLEauConclu() ? " — la conduite bat avant la chute." : ".");
    }

    /** L'atelier, le registre et le puits condamné vus : on sait ce qu'étaient les puits. */
    @Override
    public boolean filDesPuitsCompris() {
        return curiosites.containsAll(EnumSet.of(Interet.ATELIER_DE_LA_VEINE, Interet.REGISTRE_DES_PAYES,
                Interet.PUITS_CONDAMNE));
    }

    @Override public int caissesOuvertesDansUnMemePuits() { return lieux.caissesOuvertesDansUnMemePuits(); }
    @Override public boolean aRegleLaConduite() { return faits.contains(Fait.CONDUITE_REGLEE); }
    @Override public boolean aConstateLeCoutDeLaConduite() { return faits.contains(Fait.COUT_CONSTATE); }
    @Override public boolean aVuReserveDeSeve() { return faits.contains(Fait.RESERVE_VUE); }
    /** La vanne réglée, la place puise de nouveau à la fontaine tant qu'elle coule. */
    @Override public boolean estPuisageRouvert() { return aRegleLaConduite() && phaseMonde().fontaineActive(); }
    @Override public int reserveDeSeve() { return reserve.casiers; }
    public Reserve reserve() { return reserve; }

    /**
     * Les ailes tombées lèvent la dorée de Nils : une chauve-souris redoutable, au bois.
     * @return vrai si elle est levée, maintenant ou déjà.
     */
    public boolean leverLaDoree() {
        // Once the dorée is raised, this returns true without adding a second one.
        if (faits.contains(Fait.DOREE_APPARUE)) return true;
        // In a dungeon nothing is raised and the fact stays unset, so a later call on the surface
        // can still raise it.
        if (lieux.dansUnDonjon()) return false;
        GameMap.PointPose ailes = lieux.monde().poseDe(Interet.PISTE_DOREE);
        int[] place = peuplement().tuileLibreAutour(ailes.tx() + 1, ailes.ty());
        // Its Random uses the game seed, so it starts from the same sequence in every run of this
        // world.
        Enemy doree = new Enemy(EnemyType.CHAUVE_SOURIS, place[0] * 16 + Corps.MARGE, place[1] * 16 + Corps.MARGE,
                new Random(graine), true);
        doree.setRoleQuete(Enemy.RoleQuete.DOREE_DE_NILS);
        doree.accorderDelaiGrace(1.5);
        getEnnemis().add(doree);
        faits.add(Fait.DOREE_APPARUE);
        journal.addMessage("Un battement d'or sort du bois : la dorée de Nils !");
        return true;
    }

    @Override public boolean estDoreeApparue() { return faits.contains(Fait.DOREE_APPARUE); }
    @Override public boolean estDoreeVaincue() { return faits.contains(Fait.DOREE_VAINCUE); }
    @Override public boolean isLienRompu() { return faits.contains(Fait.LIEN_ROMPU); }

    @Override
    public PhaseMonde phaseMonde() {
        return PhaseMonde.depuis(getGardiensAbattus(), isLienRompu());
    }

    /* ====================================================================== *
     *  Les quêtes, le journal, le livre d'or
     * ====================================================================== */

    @Override public EtatQuete etatDe(Quete q) { return trame.etatDe(q); }
    public boolean estProposable(Quete q) { return trame.estProposable(q); }
    public Quete queteEnJeu(Pnj pnj) { return trame.queteEnJeu(pnj); }
    @Override public Quete queteSuivie() { return trame.queteSuivie(); }
    @Override public List<Quete> quetesEnCours() { return trame.quetesEnCours(); }
    @Override public int quetesRendues() { return trame.quetesRendues(); }
    public void suivreAutreQuete(int sens) { trame.suivreAutreQuete(sens); }
    @Override public int getColContratsRendus() { return trame.colContratsRendus(); }
    @Override public boolean aLaFaveur(Faveur faveur) { return trame.aLaFaveur(faveur); }
    @Override public int compteur(Compteur c) { return trame.compteur(c); }
    @Override public int depuisAcceptation(Quete q, Compteur c) { return trame.depuisAcceptation(q, c); }
    @Override public int especeDepuisAcceptation(Quete q, EnemyType espece) { return trame.especeDepuisAcceptation(q, espece); }
    @Override public int getEnnemisVaincus() { return trame.compteur(Compteur.ENNEMIS_VAINCUS); }
    @Override public int getGardiensAbattus() { return trame.compteur(Compteur.GARDIENS_ABATTUS); }

    /** Note une entrée ou une sortie d'or à sa ligne du livre. */
    public void noterOr(PosteDOr poste, int montant) {
        // Amounts add up per line. A line never noted stays absent here and is written as 0.
        livreDOr.merge(poste, montant, (cumul, ajout) -> cumul + ajout);
    }

    @Override public PageJournal getPageJournal() { return consultation.page(); }
    @Override public int getSavoirDefile() { return consultation.savoirDefile(); }
    @Override public PointExaminable getTraceRetenue() { return consultation.traceRetenue(); }
    @Override public String rappelDeLaTraceRetenue() { return consultation.rappelDeLaTraceRetenue(); }
    @Override public String getMotDuRegistre() { return consultation.motDuRegistre(); }
    @Override public JournalQuete.Savoir blocCourantDuRegistre() { return consultation.blocCourantDuRegistre(); }
    @Override public boolean aRapproche(Rapprochement rapprochement) { return consultation.aRapproche(rapprochement); }
    @Override public Set<Rapprochement> getRapprochements() { return consultation.rapprochements(); }
    @Override public boolean assezComprisPourLAntre() { return consultation.assezComprisPourLAntre(); }

    /* ====================================================================== *
     *  La route et l'après
     * ====================================================================== */

    public Route route() { return route; }
    public Apres apres() { return apres; }
    @Override public IssueDuPeage getIssueDuPeage() { return route.issue(); }
    @Override public boolean peageResolu() { return route.peageResolu(); }
    @Override public int getMenacesRouteAbattues() { return route.menacesRouteAbattues(); }
    @Override public int colBetesAbattues() { return route.colBetesAbattues(); }
    @Override public boolean estInsigneRamasse() { return route.estInsigneRamasse(); }
    @Override public boolean estInsigneRepose() { return route.estInsigneRepose(); }
    public boolean reposerLInsigne() { return route.reposerLInsigne(); }
    @Override public boolean tenguVeille() { return route.tenguVeille(); }
    @Override public boolean estTenguEpargne() { return route.estTenguEpargne(); }
    public Enemy tenguAPortee() { return route.tenguAPortee(); }

    @Override public Herbes getHerbes() { return apres.herbes(); }
    @Override public Registre getRegistre() { return apres.registre(); }
    @Override public DernierPoste getDernierPoste() { return apres.dernierPoste(); }
    @Override public Aval getAval() { return apres.aval(); }
    @Override public boolean herbesDestinees() { return apres.herbesDestinees(); }
    @Override public boolean registreTranche() { return apres.registreTranche(); }
    @Override public boolean dernierPosteTranche() { return apres.dernierPosteTranche(); }
    @Override public boolean avalTranche() { return apres.avalTranche(); }
    @Override public boolean estDernierPosteVu() { return apres.estDernierPosteVu(); }
    @Override public boolean estConvoiVu() { return apres.estConvoiVu(); }
    @Override public Integer posteRestant() { return apres.posteRestant(); }
    @Override public boolean leGardienDuPuitsTient(int indice) { return apres.leGardienDuPuitsTient(indice); }
    public int casiersPourLaRoute() { return apres.casiersPourLaRoute(); }
    public boolean laMethodeEstCopiable() { return apres.laMethodeEstCopiable(); }
    public void destinerLesHerbes(Herbes h) { apres.destinerLesHerbes(h); }
    public void trancherLeRegistre(Registre r) { apres.trancherLeRegistre(r); }
    public void trancherLeDernierPoste(DernierPoste p) { apres.trancherLeDernierPoste(p); }
    public void trancherLAval(Aval a) { apres.trancherLAval(a); }

    /* ====================================================================== *
     *  La boutique, la pause, les fins, et le reste de la vue
     * ====================================================================== */

    @Override public List<Equipement> equipementsEnVente() { return boutique.equipementsEnVente(); }
    @Override public int prixDe(Item item) { return boutique.prixDe(item); }
    @Override public int getSelectionBoutique() { return boutique.selection(); }
    @Override public String getMessageBoutique() { return boutique.message(); }
    @Override public boolean laVoixDeMarnEstFraiche() { return boutique.voixFraiche(); }

    @Override public MenuPause getLignePause() { return lignePause; }

    /** On ne sauvegarde qu'à la fontaine du village. */
    @Override
    public boolean peutSauvegarder() {
        // Saving needs the surface and a fountain tile within reach.
        return !lieux.dansUnDonjon() && caseAPortee(TileType.FONTAINE) != null;
    }

    @Override public boolean victoireALAbri() { return victoireALAbri; }
    @Override public int getChutes() { return chutes; }
    @Override public int getDegatsInfliges() { return degatsInfliges; }
    @Override public int getDegatsSubis() { return degatsSubis; }

    @Override public Mode getMode() { return mode; }
    @Override public Player getPlayer() { return player; }
    @Override public VueDuCombat getCombat() { return combat; }
    @Override public ModeDev getModeDev() { return modeDev; }
    @Override public double getTempsDeJeu() { return tempsDeJeu; }
    @Override public double getTempsGlobal() { return tempsGlobal; }
    @Override public int opaciteDuPassage() { return passage.opacite(); }
    @Override public boolean aUneSauvegarde() { return sauvegardePresente; }
    @Override public boolean nouvellePartieAConfirmer() { return confirmation; }
}
