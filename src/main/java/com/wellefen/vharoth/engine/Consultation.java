package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.audio.Sons;
import com.wellefen.vharoth.input.Commande;
import com.wellefen.vharoth.input.Entrees;
import com.wellefen.vharoth.narrative.JournalQuete;
import com.wellefen.vharoth.narrative.PointExaminable;
import com.wellefen.vharoth.narrative.Rapprochement;
import com.wellefen.vharoth.persistence.Sauvegarde;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Le journal de quête et le savoir du registre : on retient une trace, puis on
 * la rapproche d'une autre ; le joueur fait ou non le lien.
 */
public final class Consultation {

    /** Nombre de rapprochements suffisant pour l'Antre. */
    public static final int RAPPROCHEMENTS_POUR_L_ANTRE = 3;

    /** Délai avant la répétition d'un défilement maintenu, puis pas de cette répétition. */
    static final double DELAI_DE_REPETITION = 0.35;
    static final double PAS_DE_REPETITION = 0.08;

    private final GameState etat;

    private GameState.PageJournal page = GameState.PageJournal.LISTE;
    private int savoirDefile;
    private double tenueDuDefilement;
    /** La trace retenue par le joueur, en attente d'être rapprochée. */
    private PointExaminable traceRetenue;
    /** Le titre de cette trace, pour le rappel. */
    private String titreRetenu;
    /** Ce que la dernière décision du joueur a produit. */
    private String motDuRegistre;
    /** Les rapprochements déjà faits. */
    private final Set<Rapprochement> rapprochementsFaits = EnumSet.noneOf(Rapprochement.class);

    Consultation(GameState etat) {
        this.etat = etat;
    }

    void recommencer() {
        // The page and the scroll position are not reset here; ouvrir resets them.
        rapprochementsFaits.clear();
        traceRetenue = null;
        titreRetenu = null;
        motDuRegistre = null;
    }

    void ecrire(Sauvegarde s) {
        // Only the connections made are saved; a retained trace is not.
        s.ecrire("rapprochements", Sauvegarde.noms(rapprochementsFaits));
    }

    void appliquer(Sauvegarde s) {
        rapprochementsFaits.clear();
        rapprochementsFaits.addAll(s.constantes("rapprochements", Rapprochement.class));
    }

    void ouvrir() {
        page = GameState.PageJournal.LISTE;
        savoirDefile = 0;
        Sons.jouer(Sons.Effet.MENU);
    }

    /**
     * Returns true when the journal is to be closed. At most one command is handled per call, in
     * the order JOURNAL, ANNULER, VALIDER, GAUCHE/DROITE, HAUT, BAS.
     */
    boolean gererEntrees(Entrees entrees) {
        // Le journal se referme par sa propre touche.
        if (entrees.vientDEtreAppuyee(Commande.JOURNAL)) {
            // Closing always releases the retained trace.
            lacherLaTrace();
            return true;
        }
        if (entrees.vientDEtreAppuyee(Commande.ANNULER)) {
            // Remonter le fil : d'abord la trace retenue s'efface, on voit encore le savoir.
            if (page == GameState.PageJournal.SAVOIR && traceRetenue != null) {
                lacherLaTrace();
                Sons.jouer(Sons.Effet.MENU);
            } else if (page == GameState.PageJournal.LISTE) {
                return true;
            } else {
                page = GameState.PageJournal.LISTE;
                lacherLaTrace();
                Sons.jouer(Sons.Effet.MENU);
            }
        } else if (entrees.vientDEtreAppuyee(Commande.VALIDER)) {
            // Dans la liste, entrer dans le détail ; dans le registre, retenir une trace puis
            // la rapprocher d'une autre.
            if (page == GameState.PageJournal.LISTE && etat.queteSuivie() != null) {
                page = GameState.PageJournal.DETAIL;
                Sons.jouer(Sons.Effet.MENU);
            } else if (page == GameState.PageJournal.LISTE) {
                // With no followed quest, confirming on the list closes the journal just as
                // cancelling does.
                return true;
            } else if (page == GameState.PageJournal.SAVOIR) {
                retenirOuRapprocher();
            }
        } else if (entrees.vientDEtreAppuyee(Commande.GAUCHE)
                || entrees.vientDEtreAppuyee(Commande.DROITE)) {
            // Liste ↔ savoir (rien depuis le détail d'une quête).
            if (page != GameState.PageJournal.DETAIL) {
                page = page == GameState.PageJournal.SAVOIR ? GameState.PageJournal.LISTE
                        : GameState.PageJournal.SAVOIR;
                // Switching pages resets the scroll and releases the retained trace.
                savoirDefile = 0;
                lacherLaTrace();
                Sons.jouer(Sons.Effet.MENU);
            }
        } else if (entrees.vientDEtreAppuyee(Commande.HAUT)) {
            if (page == GameState.PageJournal.LISTE) {
                etat.suivreAutreQuete(-1);
            } else if (page == GameState.PageJournal.SAVOIR) {
                defilerLeSavoir(-1);
            }
        } else if (entrees.vientDEtreAppuyee(Commande.BAS)) {
            if (page == GameState.PageJournal.LISTE) {
                etat.suivreAutreQuete(1);
            } else if (page == GameState.PageJournal.SAVOIR) {
                defilerLeSavoir(1);
            }
        }
        return false;
    }

    public GameState.PageJournal page() {
        return page;
    }

    public int savoirDefile() {
        return savoirDefile;
    }

    /** Le seuil de rapprochements pour l'Antre, atteint ou non. */
    public boolean assezComprisPourLAntre() {
        return rapprochementsFaits.size() >= RAPPROCHEMENTS_POUR_L_ANTRE;
    }

    public boolean aRapproche(Rapprochement r) {
        return rapprochementsFaits.contains(r);
    }

    public Set<Rapprochement> rapprochements() {
        // This is a read-only view, so later connections show up in it.
        return Collections.unmodifiableSet(rapprochementsFaits);
    }

    public PointExaminable traceRetenue() {
        return traceRetenue;
    }

    public String rappelDeLaTraceRetenue() {
        return traceRetenue == null ? null
                : "Retenu : " + titreRetenu + " — cherchez ce qui lui répond.";
    }

    public String motDuRegistre() {
        return motDuRegistre;
    }

    public JournalQuete.Savoir blocCourantDuRegistre() {
        List<JournalQuete.Savoir> savoir = JournalQuete.savoir(etat);
        if (savoir.isEmpty()) {
            return null;
        }
        // The knowledge list can be shorter than when savoirDefile was set, so the index is
        // clamped into it.
        return savoir.get(Math.max(0, Math.min(savoir.size() - 1, savoirDefile)));
    }

    /**
     * Retient la trace du bloc courant, ou, si une trace est déjà retenue, tente
     * de la rapprocher de celle-ci.
     */
    public void retenirOuRapprocher() {
        JournalQuete.Savoir bloc = blocCourantDuRegistre();
        // A block without a trace can be neither retained nor connected.
        if (bloc == null || bloc.trace() == null) {
            motDuRegistre = "Rien à rapprocher ici.";
            return;
        }
        if (traceRetenue == null) {
            traceRetenue = bloc.trace();
            titreRetenu = bloc.titre();
            motDuRegistre = null;
            Sons.jouer(Sons.Effet.MENU);
            return;
        }
        // Traces are compared by identity, so selecting the same block twice is refused.
        if (traceRetenue == bloc.trace()) {
            motDuRegistre = "Déjà retenue. Cherchez une autre trace.";
            return;
        }
        // entre returns null when the two traces do not answer each other, and the retained trace
        // then stays held so the player can try another.
        Rapprochement trouve = Rapprochement.entre(traceRetenue, bloc.trace());
        if (trouve == null) {
            motDuRegistre = "Ces deux-là ne se répondent pas.";
            return;
        }
        // The trace is released as soon as the pair matches, even if that connection was already
        // made.
        traceRetenue = null;
        titreRetenu = null;
        if (rapprochementsFaits.contains(trouve)) {
            motDuRegistre = "Déjà rapproché : " + trouve.titre + ".";
        } else {
            rapprocher(trouve);
            motDuRegistre = "Rapproché : " + trouve.titre + ". "
                    + trouve.interlocuteur.nom + " aurait quelque chose à en dire.";
            Sons.jouer(Sons.Effet.VALIDER);
        }
    }

    public void rapprocher(Rapprochement r) {
        // A duplicate is ignored, so the journal never gets the same two lines twice.
        if (!rapprochementsFaits.add(r)) {
            return;
        }
        etat.getJournal().addMessage(r.ligneDuCarnet(etat.isLienRompu()));
        etat.getJournal().addMessage(r.interlocuteur.nom + " aurait quelque chose à en dire.");
    }

    public void lacherLaTrace() {
        traceRetenue = null;
        titreRetenu = null;
        motDuRegistre = null;
    }

    public void defilerLeSavoir(int sens) {
        defilerLeSavoir(sens, true);
    }

    /** Défile d'un bloc, avec ou sans son. */
    private void defilerLeSavoir(int sens, boolean son) {
        int blocs = JournalQuete.savoir(etat).size();
        // With an empty list the upper bound is 0, so the index stays 0.
        int suivant = Math.max(0, Math.min(Math.max(0, blocs - 1), savoirDefile + sens));
        if (suivant != savoirDefile) {
            savoirDefile = suivant;
            motDuRegistre = null;
            if (son) {
                Sons.jouer(Sons.Effet.MENU);
            }
        }
    }

    /**
     * Défile tant que l'on tient la touche, après un délai, sans jouer le son à
     * chaque cran.
     */
    void defilerSiMaintenu(Entrees entrees, double dt) {
        // Repetition only applies on the knowledge page. If both keys are held, BAS wins.
        int sens = page == GameState.PageJournal.SAVOIR
                ? (entrees.estMaintenue(Commande.BAS) ? 1
                        : entrees.estMaintenue(Commande.HAUT) ? -1 : 0)
                : 0;
        if (sens == 0) {
            // Releasing the key resets the delay, so the next hold waits the full 0.35 s again.
            tenueDuDefilement = 0;
            return;
        }
        tenueDuDefilement += dt;
        if (tenueDuDefilement >= DELAI_DE_REPETITION) {
            // Subtracting one step instead of resetting keeps the counter just under the
            // threshold. The first repeat comes at 0.35 s and then one every 0.08 s, with at most
            // one step per call even when dt is large.
            tenueDuDefilement -= PAS_DE_REPETITION;
            defilerLeSavoir(sens, false);
        }
    }
}
