package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.persistence.Sauvegarde;
import com.wellefen.vharoth.world.GameMap;

import java.util.List;

/**
 * Les suites à trancher une fois le lien rompu : la destination des herbes, le sort du registre,
 * celui du dernier poste et ce que le convoi emporte en redescendant. Chaque décision ne se prend
 * qu'une fois et s'annonce dans le journal.
 */
public final class Apres {

    /** Valeur que {@link #posteRestant()} rend pour le poste des hauteurs ; un poste du puits est rendu par son indice. */
    public static final int POSTE_DES_HAUTEURS = -1;

    /**
     * Only the fields below change from play; this one is fixed at construction.
     */
    private final GameState etat;

    /**
     * These are the start values. The register starts at A_ECRIRE, not A_DECIDER, and every check
     * below compares against that same value.
     */
    private GameState.Herbes herbes = GameState.Herbes.A_DECIDER;
    private GameState.Registre registre = GameState.Registre.A_ECRIRE;
    private GameState.DernierPoste dernierPoste = GameState.DernierPoste.A_DECIDER;
    private boolean dernierPosteVu;
    /** Ce que le convoi emporte en redescendant. */
    private GameState.Aval aval = GameState.Aval.A_DECIDER;
    private boolean convoiVu;

    public Apres(GameState etat) { this.etat = etat; }

    /** Nouvelle partie : les questions se tranchent de nouveau. */
    public void recommencer() {
        // These must stay identical to the field initialisers, or a new game would start
        // differently from a fresh instance.
        herbes = GameState.Herbes.A_DECIDER;
        registre = GameState.Registre.A_ECRIRE;
        dernierPoste = GameState.DernierPoste.A_DECIDER;
        dernierPosteVu = false;
        aval = GameState.Aval.A_DECIDER;
        convoiVu = false;
    }

    /** Écrit les conséquences telles qu'elles sont, en noms stables. */
    public void ecrire(Sauvegarde s) {
        // Enum constant names are what gets stored. Renaming a constant makes older saves fall
        // back to its initial state when read.
        s.ecrire("herbes.destination", herbes.name());
        s.ecrire("registre.suite", registre.name());
        s.ecrire("poste.dernier", dernierPoste.name());
        s.ecrire("poste.vu", dernierPosteVu);
        s.ecrire("aval.suite", aval.name());
        s.ecrire("aval.convoiVu", convoiVu);
    }

    /** Rétablit les conséquences lues ; une valeur absente ou illisible revient à son état initial. */
    public void appliquer(Sauvegarde s) {
        // A null from constante (absent or unreadable) is replaced by the initial value, so no
        // field is ever left null.
        GameState.Herbes h = s.constante("herbes.destination", GameState.Herbes.class);
        herbes = h != null ? h : GameState.Herbes.A_DECIDER;
        GameState.Registre r = s.constante("registre.suite", GameState.Registre.class);
        registre = r != null ? r : GameState.Registre.A_ECRIRE;
        GameState.DernierPoste p = s.constante("poste.dernier", GameState.DernierPoste.class);
        dernierPoste = p != null ? p : GameState.DernierPoste.A_DECIDER;
        dernierPosteVu = s.booleen("poste.vu", false);
        GameState.Aval av = s.constante("aval.suite", GameState.Aval.class);
        aval = av != null ? av : GameState.Aval.A_DECIDER;
        convoiVu = s.booleen("aval.convoiVu", false);
    }

    /** La destination des herbes. */
    public GameState.Herbes herbes() { return herbes; }

    /** Ce que l'on fait du registre. */
    public GameState.Registre registre() { return registre; }

    /** Le sort du dernier poste gardé. */
    public GameState.DernierPoste dernierPoste() { return dernierPoste; }

    /** Ce que le convoi emporte en redescendant. */
    public GameState.Aval aval() { return aval; }

    /** Les herbes sont-elles destinées ? */
    public boolean herbesDestinees() { return herbes != GameState.Herbes.A_DECIDER; }

    /** Le registre a-t-il eu son sort ? */
    public boolean registreTranche() { return registre != GameState.Registre.A_ECRIRE; }

    /** Le dernier poste a-t-il eu son sort ? */
    public boolean dernierPosteTranche() { return dernierPoste != GameState.DernierPoste.A_DECIDER; }

    /** Le dernier poste a-t-il été vu ? */
    public boolean estDernierPosteVu() { return dernierPosteVu; }

    /** Marque le dernier poste comme vu. */
    public void marquerLeDernierPosteVu() { dernierPosteVu = true; }

    /** Le premier puits dont le gardien tient encore, par indice, ou {@link #POSTE_DES_HAUTEURS} si le tengu veille ; {@code null} si aucun poste ne tient. */
    public Integer posteRestant() {
        // The heights win over every well. The marker -1 can never clash with a well, since
        // indices start at 0.
        if (etat.tenguVeille()) return POSTE_DES_HAUTEURS;
        for (int i = 0; i < etat.getMonde().getEntrees().size(); i++) {
            if (leGardienDuPuitsTient(i)) return i;
        }
        return null;
    }

    /**
     * Un gardien vivant tient-il encore le puits d'indice {@code indice} ?
     *
     * <p>Vrai aussi quand la troupe du puits n'existe pas encore.
     */
    public boolean leGardienDuPuitsTient(int indice) {
        List<Enemy> troupe = etat.lieux().troupeDuPuits(indice);
        // A troop that does not exist yet counts as holding. An unspawned well can therefore be
        // returned as the remaining post.
        if (troupe == null) return true;
        // Only a living enemy whose type is a guardian keeps the post. Other survivors in the
        // troop do not.
        for (Enemy e : troupe) if (e.getType().gardien && e.isAlive()) return true;
        return false;
    }

    /**
     * Le dernier poste tient-il encore : ni levé ni relevé, et un poste reste gardé.
     */
    public boolean leDernierPosteTient() {
        // Both A_DECIDER and MAINTENU leave the post holding, as long as some post remains.
        return dernierPoste != GameState.DernierPoste.LEVE
                && dernierPoste != GameState.DernierPoste.RELEVE
                && posteRestant() != null;
    }

    /**
     * Note, une seule fois, que le dernier poste a été vu.
     *
     * <p>Les hauteurs se voient quand le tengu est à portée ; le puits, de l'intérieur ou à moins
     * d'une tuile et demie de son entrée.
     */
    public void noterLeDernierPoste() {
        // Safe to call repeatedly. It does nothing once seen, before the link is broken, or unless
        // the quest is accepted.
        if (dernierPosteVu || !etat.isLienRompu() || etat.etatDe(Quete.LE_DERNIER_POSTE) != GameState.EtatQuete.ACCEPTEE) return;
        Integer poste = posteRestant();
        if (poste == null) return;
        boolean alaporte;
        // The constant is an int, so the Integer is unboxed here. This compares values, not
        // references.
        if (poste == POSTE_DES_HAUTEURS) {
            alaporte = etat.tenguAPortee() != null;
        } else if (etat.dansUnDonjon()) {
            alaporte = etat.lieux().dansLePuits(poste);
        } else {
            int[] puits = etat.getMonde().getEntrees().get(poste);
            // Player centre in tiles minus the entrance tile centre. Example: size 12, x = 42
            // gives (42 + 6) / 16 = 3.0, and entrance tile 2 has centre 2.5, so dx = 0.5.
            double dx = (etat.getPlayer().getXReel() + Player.getTaille() / 2.0) / 16.0 - (puits[0] + 0.5);
            double dy = (etat.getPlayer().getYReel() + Player.getTaille() / 2.0) / 16.0 - (puits[1] + 0.5);
            // The limit is inclusive. dx = dy = 1 gives 1.41 and counts; dx = 1.5, dy = 0.5 gives
            // 1.58 and does not.
            alaporte = Math.hypot(dx, dy) <= 1.5;
        }
        if (!alaporte) return;
        dernierPosteVu = true;
        etat.getJournal().addMessage(poste == POSTE_DES_HAUTEURS
                ? "Là-haut, il tient toujours. Il vous a vu, et n'a pas bougé."
                : "Le puits. En bas, le dernier lié tient un poste que rien ne demande plus.");
    }

    /**
     * Tranche le dernier poste, une seule fois. {@link GameState.DernierPoste#MAINTENU} laisse
     * le poste en place.
     */
    public void trancherLeDernierPoste(GameState.DernierPoste suite) {
        // An already decided post, or an A_DECIDER argument, leaves everything untouched, with no
        // message.
        if (dernierPoste != GameState.DernierPoste.A_DECIDER || suite == GameState.DernierPoste.A_DECIDER) return;
        // Read before lifting. Once leverLePoste removes the tengu, posteRestant would no longer
        // report the heights, and the message would name the wrong post.
        Integer poste = posteRestant();
        // The null check must come first, or unboxing a missing post would throw.
        boolean hauteurs = poste != null && poste == POSTE_DES_HAUTEURS;
        dernierPoste = suite;
        // With no post remaining, the choice is still recorded and announced, but nothing is
        // lifted.
        if (suite != GameState.DernierPoste.MAINTENU && poste != null) leverLePoste(poste);
        etat.getJournal().addMessage(switch (suite) {
            case LEVE -> hauteurs
                    ? "Celui des hauteurs est descendu par l'autre versant. Il portait encore ses outils."
                    : "Le dernier lié est relâché. Ce qu'on relâche, personne ne le sait.";
            case RELEVE -> hauteurs
                    ? "Brann relève les hauteurs dans dix jours. Celui qui y veillait est descendu."
                    : "Brann relève le puits dans dix jours. Le lié s'en va — un homme libre à sa place.";
            default -> "Le dernier poste tient. Kaez le compte dans sa consigne.";
        });
        etat.placerLesHabitants();
    }

    /** Ce que le convoi emporte a-t-il été tranché ? */
    public boolean avalTranche() { return aval != GameState.Aval.A_DECIDER; }

    /** Le convoi a-t-il été vu ? */
    public boolean estConvoiVu() { return convoiVu; }

    public void marquerLeConvoiVu() { convoiVu = true; }

    /** Les casiers que le convoi peut emporter selon la destination des herbes ; aucun s'il a déjà emporté les casiers. */
    public int casiersPourLaRoute() {
        // Once the lockers have left, this drops to 0, which also blocks a second LES_CASIERS and
        // hides that choice.
        if (aval == GameState.Aval.LES_CASIERS) return 0;
        return switch (herbes) {
            // Example: A_LA_ROUTE gives 2, PARTAGEES gives 1, and AUX_LITS or A_DECIDER give 0.
            case A_LA_ROUTE -> 2;
            case PARTAGEES -> 1;
            default -> 0;
        };
    }

    /** La méthode est-elle copiable : le registre a-t-il été transmis ou corrigé ? */
    public boolean laMethodeEstCopiable() {
        return registre == GameState.Registre.TRANSMIS || registre == GameState.Registre.CORRIGE;
    }

    /**
     * Note, une seule fois, que le convoi a été vu : hors donjon, à moins d'une tuile et demie de
     * la borne sud.
     */
    public void noterLeConvoi() {
        if (convoiVu || !etat.isLienRompu() || etat.dansUnDonjon()
                || etat.etatDe(Quete.LES_GENS_D_EN_AVAL) != GameState.EtatQuete.ACCEPTEE) return;
        GameMap.PointPose poste = etat.getMonde().poseDe(Interet.BORNE_SUD);
        // If the map has no southern marker, the convoy can never be seen.
        if (poste == null) return;
        // Same tile-centre distance as for the last post: the player's centre against the marker
        // tile's centre.
        double dx = (etat.getPlayer().getXReel() + Player.getTaille() / 2.0) / 16.0 - (poste.tx() + 0.5);
        double dy = (etat.getPlayer().getYReel() + Player.getTaille() / 2.0) / 16.0 - (poste.ty() + 0.5);
        if (Math.hypot(dx, dy) <= 1.5) {
            convoiVu = true;
            etat.getJournal().addMessage("Le convoi est à la borne : deux mules, et Ysra, la convoyeuse, qui attend qu'on lui dise ce qui redescend.");
        }
    }

    /**
     * Tranche ce que le convoi emporte, une seule fois. Une option indisponible est ignorée.
     */
    public void trancherLAval(GameState.Aval suite) {
        if (aval != GameState.Aval.A_DECIDER || suite == GameState.Aval.A_DECIDER) return;
        // A refused option leaves aval at A_DECIDER and writes no message, so another choice can
        // still be made.
        if (suite == GameState.Aval.LES_CASIERS && casiersPourLaRoute() == 0) return;
        if (suite == GameState.Aval.LA_METHODE && !laMethodeEstCopiable()) return;
        aval = suite;
        etat.getJournal().addMessage(switch (suite) {
            case LES_CASIERS -> "Les casiers de la route sont partis sur les mules. Il reste les lits.";
            case LA_METHODE -> "La méthode, copiée de la main de Tal, est descendue avec le convoi.";
            default -> "Le convoi est redescendu vide, avec la nouvelle. En bas, la saison ne reviendra pas.";
        });
    }

    /** Lève le gardien du puits d'indice {@code indice}, ou, pour {@link #POSTE_DES_HAUTEURS}, retire les tengu de la surface. */
    public void leverLePoste(int indice) {
        // The heights marker is handled first, so -1 never reaches leverLeGardienDuPuits as an
        // index.
        if (indice == POSTE_DES_HAUTEURS) {
            // This removes every TENGU-type enemy on the surface, not just one.
            etat.lieux().retirerDeLaSurface(e -> e.getType() == EnemyType.TENGU);
            return;
        }
        etat.lieux().leverLeGardienDuPuits(indice);
    }

    /** Destine les herbes, une seule fois. */
    public void destinerLesHerbes(GameState.Herbes destination) {
        if (herbes != GameState.Herbes.A_DECIDER || destination == GameState.Herbes.A_DECIDER) return;
        herbes = destination;
        etat.getJournal().addMessage(switch (destination) {
            case AUX_LITS -> "Les herbes vont aux lits. Sève ne discute pas.";
            case A_LA_ROUTE -> "Les herbes vont à la route. Deux casiers, pour ceux qui passent.";
            default -> "Moitié aux lits, moitié à la route. Personne n'aura assez.";
        });
        // Runs after the field is set, so inhabitants are placed according to the new destination.
        etat.placerLesHabitants();
    }

    /** Tranche le registre, une seule fois. */
    public void trancherLeRegistre(GameState.Registre suite) {
        if (registre != GameState.Registre.A_ECRIRE || suite == GameState.Registre.A_ECRIRE) return;
        registre = suite;
        etat.getJournal().addMessage(switch (suite) {
            case TRANSMIS -> "Tal recopie la méthode, sans un mot de plus.";
            case CORRIGE -> "Tal corrige : chaque gabarit portera le nom de celui qu'on y a lié.";
            default -> "Tal laisse les gabarits au fond. Le registre neuf dira qui, jamais comment.";
        });
    }
}
