package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.characters.Coffre;
import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Pnj;
import com.wellefen.vharoth.combat.CombatLog;
import com.wellefen.vharoth.combat.VueDuCombat;
import com.wellefen.vharoth.narrative.FaitsDuMonde;
import com.wellefen.vharoth.narrative.Faveur;
import com.wellefen.vharoth.narrative.JournalQuete;
import com.wellefen.vharoth.narrative.PointExaminable;
import com.wellefen.vharoth.narrative.Quete;
import com.wellefen.vharoth.world.GameMap;

import java.util.List;

/**
 * Ce que les écrans ont le droit de lire de la partie. Ils ne la modifient pas, à une exception près :
 * la boîte de dialogue rapporte, en se dessinant, combien de pages et de lettres elle a mises en page.
 */
public interface VueDeJeu extends FaitsDuMonde {

    /* --- La partie --- */

    GameState.Mode getMode();

    /** Le temps de jeu, en secondes : il ne court qu'en partie, pas au titre ni en pause. */
    double getTempsDeJeu();

    /** Le temps depuis le lancement, en secondes : il court toujours. */
    double getTempsGlobal();

    /** L'opacité du voile de passage, de 0 à 255. */
    int opaciteDuPassage();

    ModeDev getModeDev();

    /** La graine dont la partie est tirée. */
    long getGraineMonde();

    /* --- Le titre --- */

    /** Une partie sauvegardée attend d'être reprise. */
    boolean aUneSauvegarde();

    /** Une nouvelle partie a été demandée une fois et attend d'être confirmée (titre ou pause). */
    boolean nouvellePartieAConfirmer();

    /* --- Le monde --- */

    /** La carte où se trouve le héros : la surface ou un puits. */
    GameMap getCarte();

    Camera getCamera();

    /** Les créatures de la carte courante. */
    List<Enemy> getEnnemis();

    /** Les habitants et l'endroit où ils se tiennent. */
    List<GameState.PnjPose> pnjs();

    /** La quête à proposer, à rendre ou à suivre auprès d'un habitant (le « ! » au-dessus de sa tête), null sans rien. */
    Quete queteEnJeu(Pnj pnj);

    /** La quête peut être proposée maintenant. */
    boolean estProposable(Quete q);

    /** Les coffres de la carte courante. */
    List<Coffre> getCoffres();

    /** La tuile d'où l'on parle au marchand, {tx, ty}. */
    int[] tuileDuMarchand();

    /** L'invite de ce que A ferait ici (parler, examiner, ouvrir…), null s'il n'y a rien à portée. */
    String inviteCourante();

    /** La carte du monde est dépliée (touche Y, quand elle est sur demande). */
    boolean carteRevelee();

    /** Les messages de la partie. */
    CombatLog getJournal();

    /* --- Le combat --- */

    VueDuCombat getCombat();

    int getEnnemisVaincus();

    int getChutes();

    int getDegatsInfliges();

    int getDegatsSubis();

    /* --- Le dialogue --- */

    GameState.Dialogue getDialogue();

    int getLigneDialogue();

    int getChoixCourant();

    /** La page de la réplique courante. */
    int getPageDialogue();

    /** Les lettres de la page courante déjà révélées. */
    int getRevelationDialogue();

    /** La page courante est entièrement révélée. */
    boolean dialogueRevele();

    /** Le rendu rapporte le nombre de pages de la réplique courante et de lettres de la page courante. */
    void signalerPagesDuDialogue(int pages, int lettres);

    /* --- Les quêtes et le journal --- */

    Quete queteSuivie();

    List<Quete> quetesEnCours();

    int quetesRendues();

    boolean aLaFaveur(Faveur faveur);

    GameState.PageJournal getPageJournal();

    int getSavoirDefile();

    PointExaminable getTraceRetenue();

    String rappelDeLaTraceRetenue();

    String getMotDuRegistre();

    JournalQuete.Savoir blocCourantDuRegistre();

    /* --- La boutique --- */

    List<Equipement> equipementsEnVente();

    int prixDe(Item item);

    int getSelectionBoutique();

    String getMessageBoutique();

    boolean laVoixDeMarnEstFraiche();

    /* --- La pause et les fins --- */

    /** La ligne choisie du menu pause. */
    MenuPause getLignePause();

    /** On ne sauvegarde qu'à la fontaine du village. */
    boolean peutSauvegarder();

    /** La victoire est écrite sur le disque. */
    boolean victoireALAbri();
}
