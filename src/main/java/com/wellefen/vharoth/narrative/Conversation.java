package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.audio.Sons;
import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.persistence.Sauvegarde;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

/**
 * L'état des dialogues : le dialogue ouvert, la ligne affichée, le choix sous le curseur, et les
 * réactions au monde que chaque PNJ a déjà dites. {@link #parlerA} compose ce qu'un PNJ dit selon
 * la quête en jeu avec lui, ou sinon selon ce qui est advenu.
 */
public final class Conversation {

    private GameState.Dialogue dialogue;
    private int ligne;
    private int choixCourant;

    /** Les jalons dont chaque PNJ a déjà parlé. */
    private final EnumMap<Pnj, EnumSet<Remarques.Jalon>> reactionsDites = creerReactionsDites();

    /** L'état de jeu dont ce bloc fait partie. */
    private final GameState etat;

    public Conversation(GameState etat) {
        this.etat = etat;
    }

    private static EnumMap<Pnj, EnumSet<Remarques.Jalon>> creerReactionsDites() {
        EnumMap<Pnj, EnumSet<Remarques.Jalon>> m = new EnumMap<>(Pnj.class);
        for (Pnj p : Pnj.values()) m.put(p, EnumSet.noneOf(Remarques.Jalon.class));
        return m;
    }

    /** Nouvelle partie : aucune réaction n'a encore été dite. */
    public void recommencer() {
        // Sets are cleared rather than replaced, keeping the one-set-per-Pnj rule.
        for (Pnj p : Pnj.values()) reactionsDites.get(p).clear();
    }

    /**
     * Écrit les réactions déjà dites, par PNJ.
     */
    public void ecrire(Sauvegarde s) {
        for (Pnj p : Pnj.values()) {
            s.ecrire("reactions." + p.name(), Sauvegarde.noms(reactionsDites.get(p)));
        }
    }

    /**
     * Rétablit les réactions déjà dites, par PNJ.
     */
    public void appliquer(Sauvegarde s) {
        for (Pnj p : Pnj.values()) {
            // Cleared first, so reactions from the game in progress do not merge with the loaded
            // ones.
            reactionsDites.get(p).clear();
            reactionsDites.get(p).addAll(s.constantes("reactions." + p.name(), Remarques.Jalon.class));
        }
    }

    // --- Le dialogue qu'on lit, et son choix

    /** Le dialogue ouvert, tant qu'il est affiché. */
    public GameState.Dialogue dialogue() {
        return dialogue;
    }

    /** Index de la ligne affichée dans {@link #dialogue()}. */
    public int ligne() {
        return ligne;
    }

    /** Choix sous le curseur (valable seulement si {@link GameState.Dialogue#poseUnChoix(int)} sur {@link #ligne()}). */
    public int choixCourant() {
        return choixCourant;
    }

    /**
     * Ouvre un dialogue à sa première ligne, le premier choix sous le curseur.
     */
    public void ouvrir(GameState.Dialogue dialogue) {
        this.dialogue = dialogue;
        this.ligne = 0;
        this.choixCourant = 0;
        Sons.jouer(Sons.Effet.MENU);
    }

    /**
     * Déplace le choix de {@code sens} (−1 haut, +1 bas), borné aux extrémités. Sans effet hors
     * d'un dialogue qui pose un choix sur la ligne affichée.
     */
    public void deplacerLeChoix(int sens) {
        if (dialogue == null || !dialogue.poseUnChoix(ligne)) return;
        int n = dialogue.choix().size();
        // Example: with 3 choices, cursor 2 and sens +1, min(2, 3) keeps it at 2. With 0 choices,
        // min gives -1 and max brings it back to 0.
        choixCourant = Math.max(0, Math.min(n - 1, choixCourant + sens));
        // The sound plays even when the cursor is already at an edge and did not move.
        Sons.jouer(Sons.Effet.MENU);
    }

    /**
     * Passe à la ligne suivante du dialogue.
     *
     * @return vrai seulement s'il y a une ligne où aller
     */
    public boolean avancerDUneLigne() {
        // On the last line the index stays put, and false is returned.
        if (dialogue == null || ligne + 1 >= dialogue.lignes().size()) return false;
        ligne++;
        return true;
    }

    /** Vrai quand le dialogue pose son choix sur la ligne affichée. */
    public boolean poseUnChoix() {
        return dialogue != null && dialogue.poseUnChoix(ligne);
    }

    /**
     * Valide le choix courant et ferme le dialogue. Rend le {@link GameState.Choix} pris, ou
     * {@code null} si aucun choix n'est posé.
     */
    public GameState.Choix trancher() {
        // With no choice posed, the dialogue stays open and null is returned.
        if (!poseUnChoix()) return null;
        GameState.Choix pris = dialogue.choix().get(choixCourant);
        // Closed before returning. The chosen action is not run here; only the Choix is handed
        // back.
        dialogue = null;
        return pris;
    }

    /** Ferme le dialogue et rend celui qui était ouvert. */
    public GameState.Dialogue fermer() {
        GameState.Dialogue ouvert = dialogue;
        dialogue = null;
        return ouvert;
    }

    /**
     * Ouvre la conversation avec le PNJ posé : offre, remerciement, rappel ou choix selon la quête
     * en jeu avec lui, sinon une réaction au monde encore non dite ou son bavardage. Un rappel ou
     * un bavardage propose en choix les sujets qu'on peut lui demander, s'il y en a.
     */
    public void parlerA(GameState.PnjPose pose) {
        Pnj pnj = pose.pnj();
        Quete q = etat.queteEnJeu(pnj);
        List<String> lignes = new ArrayList<>();
        Quete aAccepter = null;
        Quete aRendre = null;
        IntentionDialogue intention;
        // An offer takes precedence. A quest still proposable is never treated as accepted.
        if (q != null && etat.estProposable(q)) {
            lignes.add(ParolesQuete.accueil(q, etat));
            lignes.add(ParolesQuete.offre(q, etat));
            aAccepter = q;
            intention = IntentionDialogue.OFFRE_QUETE;
        } else if (q != null && etat.etatDe(q) == GameState.EtatQuete.ACCEPTEE) {
            // Completion is checked before the per-quest choices, so an accomplished quest thanks
            // rather than reopening its decision.
            if (q.estAccomplie(etat)) {
                lignes.add(ParolesQuete.merci(q, etat));
                aRendre = q;
                intention = IntentionDialogue.REMISE_QUETE;
            } else if (q == Quete.L_EAU_DE_DEMAIN) {
                // Où vont les herbes.
                lignes.add(ParolesQuete.rappel(q, etat));
                // Choice dialogues return early: no topics are appended, and there is no quest to
                // accept or return.
                etat.ouvrirDialogue(new GameState.Dialogue(pnj, lignes, IntentionDialogue.CHOIX, null, null, List.of(
                        new GameState.Choix("Aux lits", () -> etat.destinerLesHerbes(GameState.Herbes.AUX_LITS)),
                        new GameState.Choix("À la route", () -> etat.destinerLesHerbes(GameState.Herbes.A_LA_ROUTE)),
                        new GameState.Choix("Moitié-moitié", () -> etat.destinerLesHerbes(GameState.Herbes.PARTAGEES)))));
                return;
            } else if (q == Quete.LES_COMPTES_OUVERTS) {
                // Ce que l'on fait du registre.
                lignes.add(ParolesQuete.rappel(q, etat));
                etat.ouvrirDialogue(new GameState.Dialogue(pnj, lignes, IntentionDialogue.CHOIX, null, null, List.of(
                        new GameState.Choix("Transmettre tel quel", () -> etat.trancherLeRegistre(GameState.Registre.TRANSMIS)),
                        new GameState.Choix("Corriger : dire le prix", () -> etat.trancherLeRegistre(GameState.Registre.CORRIGE)),
                        new GameState.Choix("Ne pas reproduire", () -> etat.trancherLeRegistre(GameState.Registre.REFUSE)))));
                return;
            } else if (q == Quete.LE_DERNIER_POSTE && etat.apres().estDernierPosteVu()) {
                // Le sort du dernier poste, une fois qu'on l'a vu.
                Integer poste = etat.posteRestant();
                // Unboxing only happens after the null check, so no remaining post simply means
                // the well wording.
                boolean hauteurs = poste != null && poste == Apres.POSTE_DES_HAUTEURS;
                lignes.add((hauteurs
                        ? "Tu l'as vu. Là-haut, il tient toujours — pour rien."
                        : "Tu l'as vu. Au fond, il tient toujours — pour rien.")
                        + " Brann s'est proposé pour la relève ; il attend que tu le dises.");
                etat.ouvrirDialogue(new GameState.Dialogue(pnj, lignes, IntentionDialogue.CHOIX, null, null, List.of(
                        new GameState.Choix("Lever le poste", () -> etat.trancherLeDernierPoste(GameState.DernierPoste.LEVE)),
                        new GameState.Choix("Le laisser tenir", () -> etat.trancherLeDernierPoste(GameState.DernierPoste.MAINTENU)),
                        new GameState.Choix("Brann le relève", () -> etat.trancherLeDernierPoste(GameState.DernierPoste.RELEVE)))));
                return;
            } else if (q == Quete.LES_GENS_D_EN_AVAL && etat.apres().estConvoiVu()) {
                // Les casiers et la méthode ne sont proposés que s'ils sont disponibles.
                lignes.add("Tu l'as vue. Elle redescend ce soir, avec ou sans. Dis-moi ce qui part avec elle.");
                List<GameState.Choix> choix = new ArrayList<>();
                // This option is always present, so the list is never empty. The other two use the
                // same conditions trancherLAval enforces.
                choix.add(new GameState.Choix("La nouvelle, rien d'autre", () -> etat.trancherLAval(GameState.Aval.LA_NOUVELLE)));
                if (etat.casiersPourLaRoute() > 0) choix.add(new GameState.Choix("Les casiers de la route", () -> etat.trancherLAval(GameState.Aval.LES_CASIERS)));
                if (etat.laMethodeEstCopiable()) choix.add(new GameState.Choix("La méthode, copiée", () -> etat.trancherLAval(GameState.Aval.LA_METHODE)));
                etat.ouvrirDialogue(new GameState.Dialogue(pnj, lignes, IntentionDialogue.CHOIX, null, null, choix));
                return;
            } else if (q == Quete.CELUI_DES_HAUTEURS) {
                lignes.add(ParolesQuete.rappel(q, etat));
                etat.ouvrirDialogue(new GameState.Dialogue(pnj, lignes, IntentionDialogue.CHOIX, null, null, List.of(
                        new GameState.Choix("Je le laisse veiller", etat.route()::epargnerLeTengu),
                        new GameState.Choix("J'y monte", () -> {}))));
                return;
            } else {
                lignes.add(ParolesQuete.rappel(q, etat));
                intention = IntentionDialogue.RAPPEL_QUETE;
            }
        } else {
            // Une réaction au jalon courant, dite une seule fois par PNJ ; sinon le bavardage.
            Remarques.Jalon jalon = Remarques.jalonCourant(pnj, etat);
            // A null milestone means chatter. Each milestone is told once per PNJ, is recorded
            // right after its lines, and is kept in saves.
            if (jalon != null && !reactionsDites.get(pnj).contains(jalon)) {
                Collections.addAll(lignes, Remarques.reactionDeMonde(pnj, etat));
                reactionsDites.get(pnj).add(jalon);
                intention = IntentionDialogue.REACTION_MONDE;
            } else {
                // Chatter differs before and after the link is broken.
                Collections.addAll(lignes, pnj.bavardage(etat.isLienRompu()));
                intention = IntentionDialogue.BAVARDAGE;
            }
        }
        // Only chatter and reminders gain topics. Reactions, offers and returns keep their own
        // intention.
        if (intention == IntentionDialogue.BAVARDAGE || intention == IntentionDialogue.RAPPEL_QUETE) {
            List<GameState.Choix> sujets = choixDeDemande(pnj);
            if (!sujets.isEmpty()) {
                // In this branch aAccepter and aRendre are always null, so dropping them loses
                // nothing.
                etat.ouvrirDialogue(new GameState.Dialogue(pnj, lignes, IntentionDialogue.CHOIX, null, null, sujets));
                return;
            }
        }
        // aAccepter is set only for an offer and aRendre only for a return; otherwise both are
        // null.
        etat.ouvrirDialogue(new GameState.Dialogue(pnj, lignes, intention, aAccepter, aRendre));
    }

    /** Les sujets qu'on peut demander à un PNJ, comme choix de dialogue. */
    private List<GameState.Choix> choixDeDemande(Pnj pnj) {
        List<GameState.Choix> choix = new ArrayList<>();
        for (Demandes.Sujet sujet : Demandes.sujets(pnj, etat)) choix.add(new GameState.Choix(sujet.libelle(),
                () -> etat.ouvrirDialogue(new GameState.Dialogue(pnj, sujet.reponse(), IntentionDialogue.BAVARDAGE, null, null))));
        return choix;
    }

}
