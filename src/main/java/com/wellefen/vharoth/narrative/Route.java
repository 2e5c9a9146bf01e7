package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.audio.Sons;
import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.persistence.Sauvegarde;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.Peuplement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Les quêtes de la route : les menaces posées sur les coupures, les
 * descentes du col, le péage tenu par la bande du grand, le Tengu des
 * hauteurs et l'insigne de la borne sud.
 */
public final class Route {

    /** Nombre de descentes que le contrat du col envoie. */
    public static final int DESCENTES_DU_CONTRAT = 2;
    /**
     * Beasts per descent, used both to check recruitable beasts and to check free places.
     */
    public static final int BETES_PAR_DESCENTE = 3;

    /** Progression de la défense du col. */
    private int colDescentesEnvoyees;
    private int colBetesAbattues;
    private int colBetesEnvoyees;

    /** Hommes qui tiennent le péage. */
    public static final int HOMMES_DU_PEAGE = 4;

    /** Le prix du péage demandé par le grand. */
    public static final int PRIX_DU_PEAGE = 60;

    /** Victoires comptées sur la route et au péage. */
    private int menacesRouteAbattues;
    private int bandeDuPeageAbattue;

    /** Comment le péage s'est réglé. */
    private GameState.IssueDuPeage issueDuPeage = GameState.IssueDuPeage.AUCUNE;

    /** Un duel contre le grand est en cours. */
    private boolean duelDuPeage;

    /** La bande entière est attaquée : les combats s'enchaînent. */
    private boolean bandeEnchainee;

    // ───── Le Tengu ─────

    /** Le Tengu a été laissé à son poste. */
    private boolean tenguEpargne;

    // ───── L'insigne ─────

    /** L'insigne a été pris sur le grand. */
    private boolean insigneRamasse;

    /** Et il a été reposé sur la borne sud. */
    private boolean insigneRepose;

    private final GameState etat;

    public Route(GameState etat) {
        this.etat = etat;
    }

    public void recommencer() {
        // This clears every quest counter and flag to the state of a new game.
        colDescentesEnvoyees = colBetesAbattues = colBetesEnvoyees = 0;
        menacesRouteAbattues = bandeDuPeageAbattue = 0;
        issueDuPeage = GameState.IssueDuPeage.AUCUNE;
        duelDuPeage = bandeEnchainee = false;
        tenguEpargne = insigneRamasse = insigneRepose = false;
    }

    /**
     * These keys must match those read in appliquer. The outcome is stored by its enum name.
     */
    public void ecrire(Sauvegarde s) {
        s.ecrire("route.menaces", menacesRouteAbattues);
        s.ecrire("peage.bande", bandeDuPeageAbattue);
        s.ecrire("peage.issue", issueDuPeage.name());
        s.ecrire("col.descentes", colDescentesEnvoyees);
        s.ecrire("col.abattues", colBetesAbattues);
        s.ecrire("col.envoyees", colBetesEnvoyees);
        s.ecrire("tengu.epargne", tenguEpargne);
        s.ecrire("insigne.ramasse", insigneRamasse);
        s.ecrire("insigne.repose", insigneRepose);
    }

    public void appliquer(Sauvegarde s) {
        // Missing keys fall back to zero or false, the same state recommencer gives.
        menacesRouteAbattues = s.entier("route.menaces", 0);
        bandeDuPeageAbattue = s.entier("peage.bande", 0);
        String issue = s.texte("peage.issue", null);
        // valueOf throws on a name that matches no constant of IssueDuPeage.
        issueDuPeage = issue != null ? GameState.IssueDuPeage.valueOf(issue)
                // Sauvegarde sans issue notée : une quête rendue vaut une
                // bande abattue.
                : etat.etatDe(Quete.LE_PEAGE) == GameState.EtatQuete.RENDUE
                        ? GameState.IssueDuPeage.BANDE : GameState.IssueDuPeage.AUCUNE;
        colDescentesEnvoyees = s.entier("col.descentes", 0);
        colBetesAbattues = s.entier("col.abattues", 0);
        colBetesEnvoyees = s.entier("col.envoyees", 0);
        tenguEpargne = s.booleen("tengu.epargne", false);
        insigneRamasse = s.booleen("insigne.ramasse", false);
        insigneRepose = s.booleen("insigne.repose", false);
    }

    /**
     * À appeler une fois les créatures posées sur la carte : complète les
     * compteurs des quêtes rendues, relance la défense du col si elle
     * n'a rien envoyé, et repose menaces et bande pour les sauvegardes
     * d'un format antérieur à 4.
     */
    public void appliquerApresLesCreatures(Sauvegarde s) {
        // This must run after creatures are placed, because the placement methods recruit from and
        // count the current bestiary.
        if (etat.etatDe(Quete.LA_ROUTE_SURE) == GameState.EtatQuete.RENDUE) {
            // Quête rendue : toutes les menaces comptent comme abattues,
            // et la route est dégagée.
            menacesRouteAbattues = Math.max(menacesRouteAbattues, Quete.LA_ROUTE_SURE.objectif.cible());
            etat.getMonde().degagerLaRoute();
        } else if (s.entier("format.version", 0) < 4) {
            poserLesMenacesDeLaRoute();
        }
        if (etat.etatDe(Quete.LE_COL_TIENT) == GameState.EtatQuete.ACCEPTEE
                && colDescentesEnvoyees == 0 && colBetesEnvoyees == 0) {
            etat.getJournal().addMessage("Kaez, en vous revoyant : « Où en étions-nous ? Reprenons : elles descendent par trois. »");
            avancerLesDescentes();
        }
        if (etat.etatDe(Quete.LE_PEAGE) == GameState.EtatQuete.RENDUE) {
            // Taking the max keeps a higher saved count rather than lowering it.
            bandeDuPeageAbattue = Math.max(bandeDuPeageAbattue, Quete.LE_PEAGE.objectif.cible());
            // Une sauvegarde d'un format antérieur à 4 ne notait pas
            // l'insigne : la quête rendue l'a forcément ramassé.
            if (!insigneRepose && s.entier("format.version", 0) < 4) insigneRamasse = true;
        } else if (s.entier("format.version", 0) < 4) {
            poserLaBandeDuPeage(false);
        }
    }

    /** Compte une victoire selon le rôle de quête de l'ennemi abattu. */
    public void compterLaVictoire(Enemy ennemi) {
        switch (ennemi.getRoleQuete()) {
            case MENACE_DE_LA_ROUTE -> menacesRouteAbattues++;
            case BANDE_DU_PEAGE -> {
                bandeDuPeageAbattue++;
                // The BANDE outcome is set only while none is recorded, so a payment or a won duel
                // is never overwritten.
                if (bandeDuPeageAbattue >= HOMMES_DU_PEAGE
                        && issueDuPeage == GameState.IssueDuPeage.AUCUNE)
                    issueDuPeage = GameState.IssueDuPeage.BANDE;
            }
            case DESCENTE_DU_COL -> {
                colBetesAbattues++;
                avancerLesDescentes();
            }
            case FILS_DE_MARN -> {
                // The grand counts toward the band total as well as his own role.
                bandeDuPeageAbattue++;
                if (bandeDuPeageAbattue >= HOMMES_DU_PEAGE
                        && issueDuPeage == GameState.IssueDuPeage.AUCUNE)
                    issueDuPeage = GameState.IssueDuPeage.BANDE;
                // The insigne message is logged only the first time the grand falls.
                if (!insigneRamasse) {
                    insigneRamasse = true;
                    etat.getJournal().addMessage("Sur le grand, un insigne au fer descellé : la borne sud.");
                }
            }
            default -> {}
        }
    }

    public GameState.IssueDuPeage issue() {
        return issueDuPeage;
    }

    public boolean estTenguEpargne() {
        return tenguEpargne;
    }

    public int menacesRouteAbattues() {
        return menacesRouteAbattues;
    }

    public int bandeDuPeageAbattue() {
        return bandeDuPeageAbattue;
    }

    public boolean estInsigneRamasse() {
        return insigneRamasse;
    }

    public boolean estInsigneRepose() {
        return insigneRepose;
    }

    /** Le péage est réglé, d'une manière ou d'une autre. */
    public boolean peageResolu() {
        return issueDuPeage != GameState.IssueDuPeage.AUCUNE;
    }

    /**
     * Repose l'insigne sur la borne sud, s'il a été ramassé.
     * @return vrai si l'insigne est reposé, maintenant ou déjà.
     */
    public boolean reposerLInsigne() {
        // Repeated calls are harmless: once the insigne is put back this stays true without
        // another message or sound.
        if (insigneRepose) return true; // déjà fait
        if (!insigneRamasse) return false;
        insigneRepose = true;
        etat.getJournal().addMessage("Le fer reprend son logement. La borne sud est tenue.");
        Sons.jouer(Sons.Effet.SOIN);
        return true;
    }

    // ───── Le Tengu ─────

    /**
     * Le Tengu est-il encore en vie à la surface ? En donjon, on regarde
     * les ennemis du monde.
     */
    public boolean tenguVeille() {
        // In a dungeon, the surface enemies are read from ennemisDuMonde rather than from the
        // current list.
        List<Enemy> surface = etat.lieux().dansUnDonjon()
                ? etat.lieux().ennemisDuMonde() : etat.getEnnemis();
        for (Enemy e : surface)
            if (e.getType() == EnemyType.TENGU && e.isAlive()) return true;
        return false;
    }

    /**
     * Pose sur les coupures de la route les menaces qui manquent pour
     * atteindre la cible de la quête, en recrutant des bêtes du bestiaire.
     */
    public void poserLesMenacesDeLaRoute() {
        // Quête rendue : rien à poser.
        if (etat.etatDe(Quete.LA_ROUTE_SURE) == GameState.EtatQuete.RENDUE) return;
        final var bestiaire = etat.getEnnemis();
        final int cible = Quete.LA_ROUTE_SURE.objectif.cible();
        int vivantes = 0;                      // menaces encore debout
        for (Enemy e : bestiaire)
            if (e.getRoleQuete() == Enemy.RoleQuete.MENACE_DE_LA_ROUTE) vivantes++;
        int i = 0;
        for (int[] c : etat.getMonde().getCoupures()) {
            // Abattues et vivantes suffisent : on ne pose que le manque.
            if (menacesRouteAbattues + vivantes >= cible) break;
            // The species cycles serpent, spider, goblin by cut index. The index still advances
            // when no beast of that species is found.
            EnemyType espece = ESPECES_DES_NIDS[i++ % ESPECES_DES_NIDS.length];
            Enemy recrue = null;
            for (Enemy e : bestiaire)
                if (e.getType() == espece && e.getRoleQuete() == Enemy.RoleQuete.AUCUN
                        && !e.estPaisible()) { recrue = e; break; }
            if (recrue == null) {
                // Plus aucune bête de cette espèce : la menace compte
                // comme abattue.
                menacesRouteAbattues++;
                continue;
            }
            int[] place = etat.peuplement().tuileLibreAutour(c[0], c[1]);
            // This converts a tile to a position: tile (5, 3) gives (82, 50). The same formula is
            // used at every placement.
            double ex = place[0] * 16 + 2, ey = place[1] * 16 + 2;
            recrue.setX((int) ex); recrue.setY((int) ey);
            recrue.setRoleQuete(Enemy.RoleQuete.MENACE_DE_LA_ROUTE);
            recrue.ancrer(ex, ey);
            vivantes++;
        }
    }

    private static final EnemyType[] ESPECES_DES_NIDS =
            { EnemyType.SERPENT, EnemyType.ARAIGNEE, EnemyType.GOBELIN };

    // ───── Le col ─────
    //
    // Les bêtes descendent trois par trois autour du poste de Kaez ; la
    // descente suivante attend que la précédente soit abattue.

    public int colBetesAbattues() { return colBetesAbattues; }

    public int colDescentesEnvoyees() { return colDescentesEnvoyees; }

    /** Assez de bêtes recrutables pour une descente complète ? */
    public boolean uneDescenteEstPossible() {
        int libres = 0;
        for (Enemy e : etat.getEnnemis()) if (recrutable(e))
            if (++libres >= BETES_PAR_DESCENTE) return true;
        return false;
    }

    /** Bête de niveau 2 ou plus, sans rôle, hostile, ni gardien ni boss. */
    private static boolean recrutable(Enemy e) {
        // Level 1 beasts, quest beasts, peaceful ones, guardians and bosses are never pulled into
        // a descent.
        return e.getType().niveau >= 2 && e.getRoleQuete() == Enemy.RoleQuete.AUCUN
                && !e.estPaisible() && !e.getType().gardien && !e.getType().boss;
    }

    /** Ouvre la défense du col : compteurs à zéro, puis première descente. */
    public void ouvrirLaDefenseDuCol() {
        // The counters reset before the first descent, otherwise avancerLesDescentes would see the
        // contract as already sent.
        colDescentesEnvoyees = colBetesAbattues = colBetesEnvoyees = 0;
        // Les bêtes d'une défense précédente perdent leur rôle.
        for (Enemy e : etat.getEnnemis())
            if (e.getRoleQuete() == Enemy.RoleQuete.DESCENTE_DU_COL)
                e.setRoleQuete(Enemy.RoleQuete.AUCUN);
        avancerLesDescentes();
    }

    /**
     * Envoie la descente suivante quand toutes les bêtes envoyées sont
     * abattues, tant que le contrat n'est pas rempli.
     */
    private void avancerLesDescentes() {
        // The contract caps the defence at two descents, which is six beasts in all.
        if (colDescentesEnvoyees >= DESCENTES_DU_CONTRAT) return;
        // A descent is still in progress when not all sent beasts are dead. With 3 sent and 2
        // killed, nothing is sent.
        if (colBetesAbattues < colBetesEnvoyees) return;    // descente en cours
        if (!uneDescenteEstPossible()) return;
        faireDescendreTrois(colDescentesEnvoyees == 0
                ? "Kaez, sans se retourner : « Les voilà. Trois qui descendent, et trois derrière. Le col, c'est maintenant. »"
                : "Kaez, du haut du poste : « Ils remontent la pente. Trois autres. Tiens bon. »");
    }

    /** Relance les descentes tant que la quête du col est acceptée. */
    public void majDescentesDuCol() {
        if (etat.etatDe(Quete.LE_COL_TIENT) != GameState.EtatQuete.ACCEPTEE) return;
        avancerLesDescentes();
    }

    /** @return le nombre de bêtes envoyées. */
    private int faireDescendreTrois(String annonce) {
        GameMap monde = etat.getMonde();
        Peuplement peuplement = etat.peuplement();
        // Les bêtes descendent autour du poste de Kaez.
        int[] poste = peuplement.tuileLibreAutour(68, 17);
        List<int[]> places = placesPourUneDescente(poste[0], poste[1]);
        // Pas assez de place pour une descente complète.
        if (places.size() < BETES_PAR_DESCENTE) return 0;
        int venues = 0;
        for (Enemy e : etat.getEnnemis()) {
            // Recruitment stops at three beasts, or at the number of free places if that is fewer.
            if (venues >= BETES_PAR_DESCENTE || venues >= places.size()) break;
            if (!recrutable(e)) continue;
            int[] place = places.get(venues);
            double ex = place[0] * 16 + 2, ey = place[1] * 16 + 2;
            e.setX((int) ex); e.setY((int) ey);
            e.setRoleQuete(Enemy.RoleQuete.DESCENTE_DU_COL);
            e.ancrer(ex, ey);
            venues++;
        }
        // The announcement and counters change only when at least one beast actually came down.
        if (venues > 0) {
            colDescentesEnvoyees++;
            colBetesEnvoyees += venues;
            etat.getJournal().addMessage(annonce);
        }
        return venues;
    }

    /** Places libres autour du poste pour une descente. */
    List<int[]> placesPourUneDescente(int tx, int ty) {
        return etat.peuplement().placesLibresAutour(tx, ty, BETES_PAR_DESCENTE);
    }

    // ───── Le péage du tournant ─────

    /**
     * Pose les hommes du péage qui manquent : le grand d'abord s'il n'est
     * pas déjà là ou tombé, puis des bandits. En partie neuve, chaque
     * homme créé retire un orc puis un saurien du bestiaire.
     */
    public void poserLaBandeDuPeage(boolean partieNeuve) {
        // Quête rendue : personne à poser.
        if (etat.etatDe(Quete.LE_PEAGE) == GameState.EtatQuete.RENDUE) return;
        final var peuplement = etat.peuplement();
        final var bestiaire = etat.getEnnemis();
        // The generator is seeded from the world seed, so the same world gives the same created
        // bandits on every call.
        Random aleaRoute = new Random(
                etat.getGraineMonde() ^ 0x9e3779b97f4a7c15L);
        int crees = 0;
        int cible = HOMMES_DU_PEAGE;
        // The insigne is only set when the grand falls, or for old saves with the quest turned in.
        // Starting from it keeps a fallen grand from being created again.
        boolean filsPresent = insigneRamasse;           // insigne ramassé : le grand est déjà tombé
        int vivants = 0;
        for (Enemy e : bestiaire)
            if (e.getRoleQuete() == Enemy.RoleQuete.BANDE_DU_PEAGE) vivants++;
            else if (e.getRoleQuete() == Enemy.RoleQuete.FILS_DE_MARN) { vivants++; filsPresent = true; }
        int[] peage = etat.getMonde().pointDuPeage();
        int[][] postes = {{0, 0}, {2, 0}, {0, 2}, {2, 2}};
        int poste = 0;
        // At most four posts are tried per call, so the loop can end below the target if earlier
        // men already fill it.
        while (vivants + bandeDuPeageAbattue < cible && poste < postes.length) {
            int[] place = peuplement.tuileLibreAutour(
                    peage[0] + postes[poste][0], peage[1] + postes[poste][1]);
            poste++;
            double ex = place[0] * 16 + 2, ey = place[1] * 16 + 2;
            Enemy enemy;
            if (filsPresent) { // le grand est là : un bandit de plus
                enemy = null;
                for (Enemy e : bestiaire)
                    if (e.getType() == EnemyType.BANDIT && e.getRoleQuete() == Enemy.RoleQuete.AUCUN
                            && !e.estPaisible()) { enemy = e; break; }
                if (enemy == null) {
                    enemy = new Enemy(EnemyType.BANDIT, ex, ey, aleaRoute);
                    enemy.setPartDOr(0.35);
                    bestiaire.add(enemy);
                    crees++;
                }
                enemy.setX((int) ex); enemy.setY((int) ey);
                enemy.setRoleQuete(Enemy.RoleQuete.BANDE_DU_PEAGE);
                enemy.setEnGarde(true);
            } else {
                enemy = new Enemy(EnemyType.BANDIT, ex, ey, aleaRoute, true);
                enemy.setPartDOr(0.35);
                enemy.setRoleQuete(Enemy.RoleQuete.FILS_DE_MARN);
                enemy.setEnGarde(true);
                bestiaire.add(enemy);
                filsPresent = true; // les suivants sont de simples bandits
                crees++;
            }
            enemy.ancrer(ex, ey);
            vivants++;
        }
        // En partie neuve, chaque homme créé prend la place d'une bête
        // du bestiaire : un orc, puis un saurien.
        if (partieNeuve) {
            EnemyType[] reclus = {EnemyType.ORC, EnemyType.SAURIEN};
            // Removals are capped at two, one orc then one saurien, however many men were created.
            // A third or fourth created man removes nothing.
            for (int i = 0; i < crees && i < reclus.length; i++) {
                EnemyType espece = reclus[i];
                // An anonymous class is used instead of a lambda because the predicate needs the
                // mutable flag. Each removeIf call removes at most the first matching beast, even
                // if several match.
                bestiaire.removeIf(new Predicate<Enemy>() {
                    private boolean fait;
                    @Override
                    public boolean test(Enemy e) {
                        if (!fait && e.getType() == espece
                                && e.getRoleQuete() == Enemy.RoleQuete.AUCUN && !e.estPaisible()) {
                            fait = true;
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    public List<Enemy> hommesDuPeage() {
        List<Enemy> hommes = new ArrayList<>();
        for (Enemy e : etat.getEnnemis())
            if (e.tientLePeage() && e.isAlive()) hommes.add(e);
        return hommes;
    }

    /** Le Tengu à portée de parole — nul en donjon. */
    public Enemy tenguAPortee() {
        // In a dungeon, no Tengu is ever in speaking range.
        if (etat.dansUnDonjon()) return null;
        for (Enemy e : etat.getEnnemis())
            if (e.getType() == EnemyType.TENGU && e.isAlive() && e.estEnGarde()
                    && e.distanceAuJoueur(etat.getPlayer()) < Peuplement.PORTEE_PAROLE)
                return e;
        return null;
    }

    /** Ouvre le dialogue avec le Tengu s'il est à portée. */
    public void parlerAuTengu() {
        Enemy tengu = etat.tenguAPortee();
        if (tengu == null) return;
        List<GameState.Choix> choix = new ArrayList<>();
        choix.add(new GameState.Choix("Le laisser veiller", this::epargnerLeTengu));
        choix.add(new GameState.Choix("Le faire descendre", () -> {
            tengu.setEnGarde(false);
            etat.demarrerCombat(tengu);
        }));
        choix.add(new GameState.Choix("Reculer", () -> {}));
        etat.ouvrirDialogue(GameState.Dialogue.sansPortrait("Celui des hauteurs", List.of(
                "Il ne bouge pas. Ses outils pendent à sa ceinture, usés jusqu'au bois. Il vous regarde monter, et il attend."),
                choix));
    }

    /** Laisse le Tengu à son poste. */
    public void epargnerLeTengu() {
        // A second call logs nothing.
        if (tenguEpargne) return;
        tenguEpargne = true;
        etat.getJournal().addMessage("Vous redescendez. Là-haut, il tient toujours son poste.");
    }

    /**
     * Le grand à portée de parole, vivant et en garde — nul en donjon ou
     * quand le péage est réglé.
     */
    public Enemy chefDuPeageAPortee() {
        // Once the toll is settled the grand no longer offers a dialogue.
        if (etat.dansUnDonjon() || peageResolu()) return null;
        for (Enemy e : etat.getEnnemis())
            if (e.getRoleQuete() == Enemy.RoleQuete.FILS_DE_MARN && e.isAlive()
                    && e.estEnGarde() && e.distanceAuJoueur(etat.getPlayer()) < Peuplement.PORTEE_PAROLE)
                return e;
        return null;
    }

    /* ───── Le grand du péage ───── */

    /** Ouvre le dialogue avec le grand : payer, le provoquer ou reculer. */
    public void parlerAuGrand() {
        Enemy chef = chefDuPeageAPortee();
        if (chef == null) return;
        List<GameState.Choix> choix = new ArrayList<>();
        // With 45 gold, manque is 15 and the choice only logs the shortfall. The amount is fixed
        // when the dialogue opens.
        int manque = PRIX_DU_PEAGE - etat.getPlayer().getGold();
        if (manque <= 0)
            choix.add(new GameState.Choix("Payer " + PRIX_DU_PEAGE + " or", this::payerLePeage));
        else
            choix.add(new GameState.Choix("Payer " + PRIX_DU_PEAGE + " or (il t'en manque " + manque + ")",
                    () -> etat.getJournal().addMessage("Le grand compte. Il te manque " + manque + " or.")));
        choix.add(new GameState.Choix("Le provoquer en duel", () -> provoquerLeGrand(chef)));
        choix.add(new GameState.Choix("Reculer", () -> {}));
        etat.ouvrirDialogue(GameState.Dialogue.sansPortrait("Le grand", List.of(
                "Personne ne monte sans payer. " + PRIX_DU_PEAGE + " pièces, et la route est à toi. Ou ton fer, si tu y tiens."), choix));
    }

    public void payerLePeage() {
        boolean paye = etat.getPlayer().depenserOr(PRIX_DU_PEAGE);
        if (paye) etat.noterOr(GameState.PosteDOr.PEAGE, PRIX_DU_PEAGE);
        // The outcome changes only after a successful payment, and the gold is recorded before
        // that.
        if (!paye) return; // pas assez d'or
        issueDuPeage = GameState.IssueDuPeage.PAYE;
        // Payée, toute la bande quitte le péage.
        etat.getEnnemis().removeIf(Enemy::tientLePeage);
        etat.getJournal().addMessage("Le grand empoche. La bande lève le camp : le tournant est libre.");
        Sons.jouer(Sons.Effet.OR);
    }

    /** Duel contre le grand seul ; la suite se règle dans {@link #suiteDuPeage}. */
    public void provoquerLeGrand(Enemy chef) {
        // The flag must be set before the fight starts so that suiteDuPeage treats its end as a
        // duel.
        duelDuPeage = true;
        chef.setEnGarde(false);
        etat.getJournal().addMessage("Le grand pose son sac. Les trois autres reculent d'un pas.");
        etat.demarrerCombat(chef);
    }

    /** Toute la bande quitte sa garde et les combats s'enchaînent :
     *  voir {@link #suiteDuPeage}. */
    public void attaquerLaBande(Enemy premier) {
        // This is set before the first fight so each victory chains to the next man.
        bandeEnchainee = true;
        for (Enemy homme : hommesDuPeage()) homme.setEnGarde(false);
        etat.getJournal().addMessage("La bande entière se lève. Quatre, sans reprendre souffle.");
        etat.demarrerCombat(premier);
    }

    /** Suite d'un combat au péage : un duel gagné chasse la bande, un duel
     *  perdu la fait quitter sa garde ; contre la bande entière, chaque
     *  victoire lance le combat contre l'homme suivant.
     *  @return true si un nouveau combat est lancé. */
    public boolean suiteDuPeage(boolean victoire) {
        // A duel takes precedence and clears its flag at once, so a later fight is not read as a
        // duel.
        if (duelDuPeage) {
            duelDuPeage = false;
            if (victoire) {
                issueDuPeage = GameState.IssueDuPeage.DUEL;
                // Le grand tombé, les autres quittent le péage.
                etat.getEnnemis().removeIf(e -> e.getRoleQuete() == Enemy.RoleQuete.BANDE_DU_PEAGE);
                etat.getJournal().addMessage("Le grand est tombé. Les trois autres ont fui sans se retourner.");
            } else {
                // A lost duel leaves the band in place but off guard.
                for (Enemy homme : hommesDuPeage()) homme.setEnGarde(false);
            }
            return false;
        }
        if (bandeEnchainee) {
            if (victoire) {
                List<Enemy> restants = hommesDuPeage();
                if (!restants.isEmpty()) {
                    // The next opponent is the first living man in bestiary order.
                    etat.demarrerCombat(restants.get(0)); // homme suivant
                    return true;
                }
            }
            // A defeat, or no men left, ends the chain.
            bandeEnchainee = false;
        }
        return false;
    }
}
