/*
 * Runs dialogues through GameState with keys pressed one at a time: each appuyer adds a command,
 * then runs a single input and update step of 1/60 s. Each test starts a game saved in a temporary
 * folder and reaches exploration. parlerA puts the hero on a character's tile and interacts. The
 * tests then follow a quest from offer to hand-in, topics opened by what was noted, and one-time
 * reactions to world events.
 */
package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.input.Commande;
import com.wellefen.vharoth.input.Entrees;
import com.wellefen.vharoth.persistence.Sauvegarde;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.EnumSet;
import java.util.Set;

import static org.junit.Assert.*;

public class ConversationTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    /** Des touches qu'on appuie une à une. */
    private final Set<Commande> appuyees = EnumSet.noneOf(Commande.class);
    /**
     * estMaintenue is always false, since these dialogues react only to presses.
     */
    private final Entrees touches = new Entrees() {
        @Override public boolean estMaintenue(Commande c) { return false; }
        @Override public boolean vientDEtreAppuyee(Commande c) { return appuyees.contains(c); }
        @Override public void nettoyerBordures() { appuyees.clear(); }
    };

    private GameState etat;

    @Before
    public void partie() {
        Sauvegarde.fixerEmplacement(dossier.getRoot().toPath().resolve("partie.txt"));
        etat = new GameState(7);
        // One VALIDER on the title is enough to reach exploration.
        appuyer(Commande.VALIDER);
        assertEquals(GameState.Mode.EXPLORATION, etat.getMode());
    }

    private void appuyer(Commande c) {
        appuyees.add(c);
        etat.gererEntrees(touches);
        etat.update(1 / 60.0, touches);
    }

    /** Va parler au PNJ et rend le dialogue ouvert. */
    private GameState.Dialogue parlerA(Pnj pnj) {
        GameState.PnjPose pose = etat.pnjs().stream().filter(p -> p.pnj() == pnj).findFirst().orElseThrow();
        // 16-pixel tiles plus a 2-pixel offset put the hero on the character's own tile, close
        // enough to interact.
        etat.getPlayer().setPosition(pose.tx() * 16 + 2, pose.ty() * 16 + 2);
        appuyer(Commande.INTERAGIR);
        assertEquals(GameState.Mode.DIALOGUE, etat.getMode());
        return etat.getDialogue();
    }

    private void finirLeDialogue() {
        // Up to 20 VALIDER presses page through the lines, and the mode must be back to
        // exploration at the end.
        for (int i = 0; i < 20 && etat.getMode() == GameState.Mode.DIALOGUE; i++) appuyer(Commande.VALIDER);
        assertEquals(GameState.Mode.EXPLORATION, etat.getMode());
    }

    @Test
    public void uneQueteAccepteeAccomplieEtRendue() {
        Quete q = Quete.CE_QUE_NILS_COMPTE;
        GameState.Dialogue offre = parlerA(Pnj.ENFANT);
        assertEquals(IntentionDialogue.OFFRE_QUETE, offre.intention());
        assertEquals(q, offre.aAccepter());
        finirLeDialogue();
        assertEquals(GameState.EtatQuete.ACCEPTEE, etat.etatDe(q));
        assertEquals(0, q.avancement(etat));

        // The quest starts accepted with no progress. One water clue is not enough; the second
        // completes it.
        IndiceEau.FLEUR_FROIDE.noter(etat);
        assertFalse(q.estAccomplie(etat));
        IndiceEau.CHUTE_DECALEE.noter(etat);
        assertTrue(q.estAccomplie(etat));
        assertEquals("retourner voir Nils.", JournalQuete.piste(q, etat));
        assertEquals(2, JournalQuete.faits(q, etat).size());

        int or = etat.getPlayer().getGold();
        GameState.Dialogue remise = parlerA(Pnj.ENFANT);
        assertEquals(IntentionDialogue.REMISE_QUETE, remise.intention());
        assertEquals(q.merci, remise.lignes().get(0));
        finirLeDialogue();
        assertEquals(GameState.EtatQuete.RENDUE, etat.etatDe(q));
        // Handing in pays the quest's gold reward and makes the next quest from the same child
        // proposable.
        assertEquals(or + q.prix.or(), etat.getPlayer().getGold());
        // La suite de Nils s'ouvre : son prérequis est rendu.
        assertTrue(etat.estProposable(Quete.LE_COMPTE_DE_NILS));
    }

    @Test
    public void ceQuOnAVuOuvreDesSujets() {
        assertEquals(IntentionDialogue.BAVARDAGE, parlerA(Pnj.MAITRE).intention());
        finirLeDialogue();

        // Once the register is noted, small talk becomes a choice whose first topic is that
        // register.
        Interet.REGISTRE_DES_PAYES.noter(etat);
        GameState.Dialogue d = parlerA(Pnj.MAITRE);
        assertEquals(IntentionDialogue.CHOIX, d.intention());
        assertEquals("Le registre des payes", d.choix().get(0).libelle());
        // VALIDER is pressed until the dialogue object changes; the new one carries the topic's
        // answer.
        for (int i = 0; i < 20 && etat.getDialogue() == d; i++) appuyer(Commande.VALIDER);
        assertEquals(Demandes.sujets(Pnj.MAITRE, etat).get(0).reponse(), etat.getDialogue().lignes());
    }

    @Test
    public void leMondeFaitReagirUneSeuleFois() {
        assertNull(Remarques.jalonCourant(Pnj.MAITRE, etat));
        etat.getPlayer().gagnerOr(100);
        etat.route().payerLePeage();
        assertEquals(Remarques.Jalon.PEAGE_REGLE, Remarques.jalonCourant(Pnj.MAITRE, etat));

        // Paying the toll sets the milestone, so the first talk afterwards reacts to it and the
        // next one falls back to small talk.
        GameState.Dialogue reaction = parlerA(Pnj.MAITRE);
        assertEquals(IntentionDialogue.REACTION_MONDE, reaction.intention());
        assertEquals(java.util.List.of(Remarques.reactionDeMonde(Pnj.MAITRE, etat)), reaction.lignes());
        finirLeDialogue();
        assertEquals(IntentionDialogue.BAVARDAGE, parlerA(Pnj.MAITRE).intention());
    }
}
