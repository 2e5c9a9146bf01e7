package com.wellefen.vharoth.combat;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.render.Effet;
import com.wellefen.vharoth.render.FloatingText;
import com.wellefen.vharoth.render.Particle;

import java.util.Collections;
import java.util.List;

/** La part du combat qu'un rendu a le droit de lire. */
public interface VueDuCombat {
  boolean isInCombat();

  Enemy getCurrentEnemy();

  int getSelection();

  int getSelectionObjet();

  int getSelectionSort();

  DeroulementCombat.Phase getPhase();

  /** Le temps écoulé dans la phase, en secondes. */
  double getTimer();

  List<String> getRecompenses();

  double getFlashJoueur();

  double getFlashEnnemi();

  boolean estEnGarde();

  /** Les tours de poison du joueur. */
  int toursDePoison();

  /** Les brûlures du joueur ; aucune par défaut. */
  default List<int[]> getBrulures() {
    // The returned empty list is immutable; callers must not add to it.
    return Collections.emptyList();
  }

  /**
   * By default neither side is reported as crushed; implementations without that state need not
   * override these.
   */
  default boolean ennemiEcrase() {
    return false;
  }

  default boolean joueurEcrase() {
    return false;
  }

  double getProgression();

  double getElanJoueur();

  double getElanEnnemi();

  Equipement getPieceTrouvee();

  List<FloatingText> getEffetsEcran();

  List<Particle> getParticulesEcran();

  /** Les animations en cours à l'écran. */
  List<Effet> getAnimationsEcran();

  /** L'intention annoncée de l'ennemi. */
  String intentionAnnoncee();

  /** Le journal du combat. */
  CombatLog getCombatLog();

  /** Indique si l'option donnée est utilisable. */
  boolean optionUtilisable(int option);
}
