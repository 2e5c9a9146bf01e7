package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.PhaseMonde;

import java.util.Set;

/**
 * Le contrat de ce qu'une quête peut demander de lire sur l'état du monde.
 */
public interface FaitsDuMonde {

    boolean aRapproche(Rapprochement rapprochement);

    boolean aExamine(Interet chose);

    boolean aObserve(IndiceEau indice);

    boolean aVuLeQuotidien(Quotidien quotidien);

    boolean aConstateLeCoutDeLaConduite();

    boolean aRegleLaConduite();

    boolean aVuReserveDeSeve();

    int reserveDeSeve();

    boolean assezComprisPourLAntre();

    /** L'état d'une quête dans ce monde. */
    GameState.EtatQuete etatDe(Quete q);

    Set<Rapprochement> getRapprochements();

    Set<IndiceEau> getIndicesEauObserves();

    /**
     * This gates Epilogue.blocs. While it is false, the epilogue has no sheets.
     */
    boolean isLienRompu();

    boolean peageResolu();

    GameState.IssueDuPeage getIssueDuPeage();

    GameMap getMonde();

    Player getPlayer();

    /** Compte, pour une espèce précise, depuis l'acceptation de la quête. */
    int especeDepuisAcceptation(Quete q, EnemyType espece);

    // Fil des puits
    int caissesOuvertesDansUnMemePuits();

    boolean filDesPuitsCompris();

    boolean leGardienDuPuitsTient(int indice);

    boolean tenguVeille();

    boolean estTenguEpargne();

    // avancement des fils
    boolean herbesDestinees();

    /**
     * Together with herbesDestinees, avalTranche and dernierPosteTranche, this decides whether the
     * epilogue summary reports every decision taken.
     */
    boolean registreTranche();

    boolean avalTranche();

    /** Le poste encore tenu, null si aucun gardien ne reste lié. */
    Integer posteRestant();

    /**
     * The epilogue treats the last post as settled when this is true or when posteRestant is null.
     */
    boolean dernierPosteTranche();

    /**
     * The epilogue compares this against LEVE, RELEVE and MAINTENU. Any other value reads as a
     * liberation still pending.
     */
    GameState.DernierPoste getDernierPoste();

    /**
     * The epilogue switches on this. Values without a case there read as undecided.
     */
    GameState.Herbes getHerbes();

    GameState.Registre getRegistre();

    GameState.Aval getAval();

    int getMenacesRouteAbattues();

    int getGardiensAbattus();

    /** La valeur d'un compteur. */
    int compteur(GameState.Compteur c);

    int colBetesAbattues();

    boolean estDoreeApparue();

    boolean estDoreeVaincue();

    boolean estDernierPosteVu();

    boolean estConvoiVu();

    int getColContratsRendus();

    boolean estPuisageRouvert();

    boolean estInsigneRamasse();

    // phase du monde
    PhaseMonde phaseMonde();

    /** La valeur d'un compteur depuis l'acceptation de la quête. */
    int depuisAcceptation(Quete q, GameState.Compteur c);

    boolean estInsigneRepose();

    boolean filDeLEauConclu();

    String bilanPisteEau();
}
