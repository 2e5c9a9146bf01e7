package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.audio.Sons;
import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.persistence.Sauvegarde;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Le registre des quêtes du jeu : l'état de chaque quête, les compteurs
 * d'actions, les instantanés pris à l'acceptation, les ennemis vaincus par
 * espèce, le Souffle d'Ambre, les faveurs et le compte du contrat du col.
 * <p>
 * La quête suivie au HUD vit ici aussi : elle ne nomme qu'une quête en cours,
 * et c'est la trame qui sait les quêtes en cours.
 */
public final class Trame {

    /** L'état de chaque quête ; une quête absente est FERMEE. */
    private final EnumMap<Quete, GameState.EtatQuete> quetes = new EnumMap<>(Quete.class);
    /** Les compteurs généraux : ennemis vaincus, aguerris, gardiens... */
    private final EnumMap<GameState.Compteur, Integer> compteurs = new EnumMap<>(GameState.Compteur.class);
    /** Ennemis vaincus depuis le début, par espèce. */
    private final EnumMap<EnemyType, Integer> vaincusParEspece = new EnumMap<>(EnemyType.class);
    /** Instantané des vaincus par espèce à l'acceptation. */
    private final EnumMap<Quete, EnumMap<EnemyType, Integer>> departsEspece = new EnumMap<>(Quete.class);
    /** Les compteurs à l'acceptation de chaque quête — pour les actions. */
    private final EnumMap<Quete, EnumMap<GameState.Compteur, Integer>> departs = new EnumMap<>(Quete.class);
    /** Vrai une fois LE SOUFFLE rendu. */
    private boolean souffleDAmbre;
    /** Les faveurs gagnées en récompense des quêtes. */
    private final EnumSet<Faveur> faveurs = EnumSet.noneOf(Faveur.class);
    /** Combien de fois une quête répétable a été rendue. */
    private int colContratsRendus;
    /** La quête suivie au HUD. Null ⇒ {@link #queteSuivie()} prend la première de {@link #quetesEnCours()}, ou rien s'il n'y en a aucune. */
    private Quete queteSuivie;
    private final GameState etat;

    public Trame(GameState etat) {
        this.etat = etat;
    }

    /**
     * Remise à zéro pour une nouvelle partie : on oublie tout ce que la trame
     * savait.
     */
    public void recommencer() {
        quetes.clear();
        departs.clear();
        compteurs.clear();
        vaincusParEspece.clear();
        departsEspece.clear();
        souffleDAmbre = false;
        faveurs.clear();
        colContratsRendus = 0;
        // Null lets queteSuivie() fall back to the first quest in progress.
        queteSuivie = null;
    }

    /**
     * Inscrit la trame dans la sauvegarde : le Souffle, les faveurs, la quête
     * suivie, le compte du contrat, puis l'état de chaque quête, les compteurs,
     * les instantanés par quête et les vaincus par espèce.
     */
    public void ecrire(Sauvegarde s) {
        s.ecrire("souffle.ambre", souffleDAmbre);
        s.ecrire("faveurs", Sauvegarde.noms(faveurs));
        s.ecrire("quete.suivie", queteSuivie == null ? "" : queteSuivie.name());
        s.ecrire("col.contrats", colContratsRendus);
        ecrireLesQuetes(s);
    }

    /** Reprend ce qu'écrivait {@link #ecrire}. */
    public void appliquer(Sauvegarde s) {
        souffleDAmbre = s.booleen("souffle.ambre", false);
        faveurs.clear();
        faveurs.addAll(s.constantes("faveurs", Faveur.class));
        appliquerLesQuetes(s);
        // Quête suivie absente ou vide : null, et queteSuivie() prendra la première en cours.
        String suivie = s.texte("quete.suivie", "");
        // valueOf throws IllegalArgumentException on a name that is not a Quete constant. The
        // empty string written for null reads back as null.
        queteSuivie = suivie.isEmpty() ? null : Quete.valueOf(suivie);
        colContratsRendus = s.entier("col.contrats", 0);
    }

    /** Combien de fois le contrat du col a déjà été rendu. */
    public int colContratsRendus() {
        return colContratsRendus;
    }

    /** Compte une victoire au bénéfice des quêtes de la trame : les aguerris, les gardiens, les redoutables, et l'espèce vaincue. */
    public void compterLaVictoire(Enemy ennemi, boolean presDuCol) {
        compter(GameState.Compteur.ENNEMIS_VAINCUS);
        // Only types of level 2 or more count as seasoned. Near the col, only those are counted
        // again under AGUERRIS_DU_COL.
        if (ennemi.getType().niveau >= 2) {
            compter(GameState.Compteur.ENNEMIS_AGUERRIS);
            // Un aguerri vaincu près du col compte aussi à part.
            if (presDuCol) {
                compter(GameState.Compteur.AGUERRIS_DU_COL);
            }
        }
        if (ennemi.getType().gardien) {
            compter(GameState.Compteur.GARDIENS_ABATTUS);
        }
        if (ennemi.estRedoutable()) {
            compter(GameState.Compteur.ENNEMIS_REDOUTABLES);
        }
        // This count per species is what especeDepuisAcceptation compares against the acceptance
        // snapshot.
        vaincusParEspece.merge(ennemi.getType(), 1, Integer::sum);
    }

    public GameState.EtatQuete etatDe(Quete q) {
        return quetes.getOrDefault(q, GameState.EtatQuete.FERMEE);
    }

    /** Une quête est proposable si elle est close, ses prérequis rendus, et ses conditions particulières remplies (l'insigne, la route, le lien, le poste). */
    public boolean estProposable(Quete q) {
        if (etatDe(q) != GameState.EtatQuete.FERMEE) {
            return false;
        }
        for (Quete avant : q.prerequis()) {
            if (etatDe(avant) != GameState.EtatQuete.RENDUE) {
                return false;
            }
        }
        if (q == Quete.LE_POIDS_D_UN_FILS && !etat.estInsigneRamasse()) {
            return false; // l'insigne à ramasser d'abord
        }
        if (q == Quete.LE_COL_TIENT && !etat.route().uneDescenteEstPossible()) {
            return false; // la route vers le col fermée
        }
        if (Quete.POST_LIEN.contains(q) && !etat.isLienRompu()) {
            return false; // les suites n'existent qu'une fois le lien rompu
        }
        // LE_DERNIER_POSTE is offered only while a post remains.
        return q != Quete.LE_DERNIER_POSTE || etat.posteRestant() != null;
    }

    /**
     * La quête à proposer ou à suivre auprès d'un personnage : une qui s'accomplit
     * maintenant (on la rend), sinon une proposable, sinon une en cours. La première
     * du lot prime, dans la liste du personnage. Null s'il n'a rien à offrir.
     */
    public Quete queteEnJeu(Pnj pnj) {
        for (Quete q : pnj.quetes()) {
            // An accepted quest that is complete wins over everything else, so handing in comes
            // before any new offer from the same character.
            if (etatDe(q) == GameState.EtatQuete.ACCEPTEE && q.estAccomplie(etat)) {
                return q;
            }
        }
        // Lien rompu : les suites, proposables ou en cours, passent avant le reste.
        if (etat.isLienRompu()) {
            for (Quete q : pnj.quetes()) {
                // After the bond is broken, a follow-up quest is preferred even when it is only in
                // progress, ahead of the character's other proposable quests.
                if (Quete.POST_LIEN.contains(q) && (estProposable(q) || etatDe(q) == GameState.EtatQuete.ACCEPTEE)) {
                    return q;
                }
            }
        }
        for (Quete q : pnj.quetes()) {
            if (estProposable(q)) {
                return q;
            }
        }
        for (Quete q : pnj.quetes()) {
            if (etatDe(q) == GameState.EtatQuete.ACCEPTEE) {
                return q;
            }
        }
        return null;
    }

    /**
     * Accepte une quête : elle devient la quête suivie, on note les compteurs
     * de départ et on l'annonce au journal. Accepter LE COL TIENT ouvre la
     * défense du col.
     */
    public void accepter(Quete q) {
        quetes.put(q, GameState.EtatQuete.ACCEPTEE);
        queteSuivie = q; // le HUD suit la quête qu'on vient d'accepter
        // The counters are copied, not shared, because compteurs keeps changing after acceptance.
        // depuisAcceptation subtracts this copy: with 7 enemies beaten at acceptance and 10 now,
        // it returns 3.
        departs.put(q, new EnumMap<>(compteurs));
        departsEspece.put(q, new EnumMap<>(vaincusParEspece));
        etat.getJournal().addMessage("Nouvelle quête : " + q.titre + ".");
        if (q == Quete.LE_COL_TIENT) {
            etat.route().ouvrirLaDefenseDuCol();
        }
    }

    /**
     * Rend une quête : on la passe à RENDUE, on reprend les potions rapportées,
     * on donne l'or, l'expérience, la pièce, la faveur et les fournitures.
     * LE SOUFFLE donne le Souffle. LA ROUTE SÛRE dégage la route.
     */
    public void rendre(Quete q) {
        // Only a non-repeatable quest already RENDUE is ignored. A repeatable one pays out each
        // time it is handed in.
        if (etatDe(q) == GameState.EtatQuete.RENDUE && !q.repetable) {
            return;
        }
        // The state is set before the rewards are given. A repeatable quest is set back to FERMEE
        // at the end.
        quetes.put(q, GameState.EtatQuete.RENDUE);

        // Potions rapportées : rangées dans la réserve jusqu'à six, le surplus revient au sac.
        if (q.objectif.nature() == Objectif.Nature.RAPPORTER_POTIONS) {
            // The full target is taken from the bag first, then only the overflow is put back.
            etat.getPlayer().getInventaire().retirer(Item.POTION, q.objectif.cible());
            int place = GameState.Reserve.CASIERS_MAX - etat.reserveDeSeve();
            // place can be negative if the reserve already holds more than CASIERS_MAX, so it is
            // floored at 0. With room for 2 and a target of 5, 2 are shelved and 3 return to the
            // bag.
            int rangees = Math.min(q.objectif.cible(), Math.max(0, place));
            etat.reserve().ranger(rangees);
            if (rangees < q.objectif.cible()) {
                etat.getJournal().addMessage("L'étagère est pleine : Sève rend " + (q.objectif.cible() - rangees) + " fiole(s) au sac.");
                etat.getPlayer().getInventaire().ajouter(Item.POTION, q.objectif.cible() - rangees);
            }
        }

        Quete.Prix prix = q.prix;
        if (prix.or() > 0) {
            etat.getPlayer().gagnerOr(prix.or());
            etat.noterOr(GameState.PosteDOr.QUETES, prix.or());
        }
        if (prix.xp() > 0) {
            etat.getPlayer().addExperience(prix.xp());
        }
        // The piece is given only once. Handing the quest in again does not duplicate it.
        if (prix.piece() != null && !etat.getPlayer().possede(prix.piece())) {
            etat.getPlayer().ramasser(prix.piece());
        }
        // add returns false when the favour is already held, so the message appears only the first
        // time.
        if (prix.faveur() != null && faveurs.add(prix.faveur())) {
            etat.getJournal().addMessage("Faveur obtenue : " + prix.faveur().nom + ".");
        }
        // Certaines quêtes paient en fournitures : on les ajoute à l'inventaire du joueur.
        if (prix.fourniture() != null && prix.nombre() > 0) {
            etat.getPlayer().getInventaire().ajouter(prix.fourniture(), prix.nombre());
        }

        // LA ROUTE SÛRE dégage la route des coupures.
        if (q == Quete.LA_ROUTE_SURE && !etat.getMonde().estRouteDegagee()) {
            etat.getMonde().degagerLaRoute();
            etat.getJournal().addMessage("La route est recousue : les coupures sont rendues au chemin.");
        }

        // LE SOUFFLE donne le Souffle d'Ambre.
        if (q == Quete.LE_SOUFFLE) {
            souffleDAmbre = true;
            etat.getPlayer().recevoirLeSouffleDAmbre();
            etat.getJournal().addMessage("Le Souffle d'Ambre vous emplit. Vous êtes prêt.");
        }

        // A supply reward changes the closing message. Gold and XP are then not mentioned, even if
        // they are paid.
        if (prix.fourniture() != null) {
            etat.getJournal().addMessage(q.titre + " — accompli. " + prix.nombre() + " × " + prix.fourniture().nom + ".");
        } else {
            etat.getJournal().addMessage(q.titre + " — accomplie ! +" + prix.or() + " or, +" + prix.xp() + " XP.");
        }

        Sons.jouer(Sons.Effet.BUTIN);

        // Une quête répétable est comptée puis refermée, prête à être reprise.
        if (q.repetable) {
            colContratsRendus++;
            quetes.put(q, GameState.EtatQuete.FERMEE);
            departs.remove(q);
            departsEspece.remove(q);
        }
    }

    /* ============ Compteurs ============ */

    /** La valeur d'un compteur, zéro s'il n'a jamais été compté. */
    public int compteur(GameState.Compteur c) {
        return compteurs.getOrDefault(c, 0);
    }

    /** Compte une action de plus. */
    public void compter(GameState.Compteur c) {
        compteurs.merge(c, 1, Integer::sum);
    }

    /** Combien d'actions depuis l'acceptation de la quête ; 0 sans point de départ noté. */
    public int depuisAcceptation(Quete q, GameState.Compteur c) {
        EnumMap<GameState.Compteur, Integer> depart = departs.get(q);
        return depart != null ? compteur(c) - depart.getOrDefault(c, 0) : 0;
    }

    /** Combien d'une espèce ont été vaincus depuis l'acceptation ; 0 sans point de départ noté. */
    public int especeDepuisAcceptation(Quete q, EnemyType espece) {
        EnumMap<EnemyType, Integer> depart = departsEspece.get(q);
        if (depart == null) {
            return 0;
        }
        return vaincusParEspece.getOrDefault(espece, 0) - depart.getOrDefault(espece, 0);
    }

    /* ============ Drapeaux ============ */

    /** Lit si le Souffle d'Ambre a été reçu. */
    public boolean aLeSouffleDAmbre() {
        return souffleDAmbre;
    }

    /** Lit si une faveur a été gagnée. */
    public boolean aLaFaveur(Faveur f) {
        return faveurs.contains(f);
    }

    /** Combien de quêtes ont été rendues. */
    public int quetesRendues() {
        int n = 0;
        for (Quete q : Quete.values()) {
            if (etatDe(q) == GameState.EtatQuete.RENDUE) {
                n++;
            }
        }
        return n;
    }

    /** La quête suivie au HUD — à défaut, la première en cours ; à défaut, null. */
    public Quete queteSuivie() {
        if (queteSuivie != null && etatDe(queteSuivie) == GameState.EtatQuete.ACCEPTEE) {
            return queteSuivie;
        }
        List<Quete> enCours = quetesEnCours();
        // The getter also repairs the field: a followed quest that is no longer ACCEPTEE is
        // replaced by the first one in progress, or null.
        queteSuivie = enCours.isEmpty() ? null : enCours.get(0);
        return queteSuivie;
    }

    /**
     * Passe à une autre quête en cours, sens +1 ou -1, en faisant le tour de la liste.
     * Sont du tour toutes les quêtes ACCEPTEE.
     */
    public void suivreAutreQuete(int sens) {
        List<Quete> enCours = quetesEnCours();
        if (enCours.isEmpty()) {
            return;
        }
        // queteSuivie() returns a quest from enCours whenever the list is non-empty, so i is not
        // expected to be -1. The guard still falls back to 0.
        int i = enCours.indexOf(queteSuivie());
        // Adding size keeps the index non-negative when sens is -1. With 3 quests at index 0, (0 -
        // 1 + 3) % 3 = 2 wraps to the last. This only holds for steps no larger than the list.
        queteSuivie = enCours.get(((i < 0 ? 0 : i) + sens + enCours.size()) % enCours.size());
        Sons.jouer(Sons.Effet.MENU);
    }

    /** Les quêtes en cours, dans l'ordre du registre : le tour que visite {@link #suivreAutreQuete}. */
    public List<Quete> quetesEnCours() {
        List<Quete> liste = new ArrayList<>();
        for (Quete q : Quete.values()) {
            if (etatDe(q) == GameState.EtatQuete.ACCEPTEE) {
                liste.add(q);
            }
        }
        return liste;
    }

    /* ============ Les clés : état d'une quête et point de départ des objectifs d'action ============ */

    private void ecrireLesQuetes(Sauvegarde s) {
        for (Quete q : Quete.values()) {
            // Every quest's state is written, FERMEE included, so reading back sets every entry.
            s.ecrire("quete." + q.name(), etatDe(q));
            EnumMap<GameState.Compteur, Integer> depart = departs.get(q);
            if (depart != null) {
                for (GameState.Compteur c : GameState.Compteur.values()) {
                    // Every counter is written for a quest with a snapshot, defaulting to 0. So
                    // reading back finds at least one key and restores that snapshot.
                    s.ecrire("depart." + q.name() + "." + c.name(), depart.getOrDefault(c, 0).intValue());
                }
            }
            EnumMap<EnemyType, Integer> espece = departsEspece.get(q);
            if (espece != null) {
                for (Map.Entry<EnemyType, Integer> e : espece.entrySet()) {
                    // Only species present at acceptance are written. On reading, a missing
                    // species stays absent and counts as 0 through getOrDefault.
                    s.ecrire("departEspece." + q.name() + "." + e.getKey().name(), e.getValue().intValue());
                }
            }
        }
        for (GameState.Compteur c : GameState.Compteur.values()) {
            s.ecrire("compteur." + c.name(), compteurs.getOrDefault(c, 0).intValue());
        }
        for (Map.Entry<EnemyType, Integer> e : vaincusParEspece.entrySet()) {
            s.ecrire("espece." + e.getKey().name(), e.getValue().intValue());
        }
    }

    private void appliquerLesQuetes(Sauvegarde s) {
        // Les quêtes : leur état, et s'il y a, le point de départ des objectifs d'action.
        for (Quete q : Quete.values()) {
            GameState.EtatQuete etatLu = s.constante("quete." + q.name(), GameState.EtatQuete.class);
            // A missing or unreadable state falls back to FERMEE, like an absent entry in etatDe.
            quetes.put(q, etatLu == null ? GameState.EtatQuete.FERMEE : etatLu);
            EnumMap<GameState.Compteur, Integer> depart = new EnumMap<>(GameState.Compteur.class);
            boolean trouve = false;
            for (GameState.Compteur c : GameState.Compteur.values()) {
                // -1 marks a missing key, since a real starting count is never negative. A quest
                // with no key found gets no snapshot, and depuisAcceptation then returns 0 for it.
                int v = s.entier("depart." + q.name() + "." + c.name(), -1);
                if (v >= 0) {
                    depart.put(c, v);
                    trouve = true;
                }
            }
            if (trouve) {
                departs.put(q, depart);
            }
            EnumMap<EnemyType, Integer> espece = new EnumMap<>(EnemyType.class);
            boolean trouveEspece = false;
            for (EnemyType t : EnemyType.values()) {
                int v = s.entier("departEspece." + q.name() + "." + t.name(), -1);
                if (v >= 0) {
                    espece.put(t, v);
                    trouveEspece = true;
                }
            }
            if (trouveEspece) {
                departsEspece.put(q, espece);
            }
        }
        // Every counter is stored, zeros included, so the map holds one entry per Compteur after
        // loading.
        compteurs.clear();
        for (GameState.Compteur c : GameState.Compteur.values()) {
            compteurs.put(c, s.entier("compteur." + c.name(), 0));
        }
        vaincusParEspece.clear();
        for (EnemyType t : EnemyType.values()) {
            int v = s.entier("espece." + t.name(), 0);
            // Species at 0 are left out, as they are when no kill was ever counted.
            if (v > 0) {
                vaincusParEspece.put(t, v);
            }
        }
    }
}
