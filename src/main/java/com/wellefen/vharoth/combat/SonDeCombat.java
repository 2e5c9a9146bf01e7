package com.wellefen.vharoth.combat;

/** Les sons nommés du combat. */
public enum SonDeCombat {
  /**
   * Declaration order fixes each constant's ordinal and the order of values().
   */
  MENU,
  CHOIX,
  ANNULER,
  OBJET,
  COUP,
  SORT,
  SOIN,
  RATE,
  CRITIQUE,
  COUP_SUBI,
  VICTOIRE,
  BUTIN;
}
