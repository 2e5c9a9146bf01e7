package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.characters.Player;

/** Les réglages du banc de playtest. */
public final class BancDePlaytest {
  private BancDePlaytest() {}

  /**
   * Cale les PM du joueur sur la valeur voulue, bornée entre 0 et le maximum de mana, et rend la
   * valeur obtenue.
   */
  public static int fixerLesPm(GameState etat, int voulu) {
    Player j = etat.getPlayer();
    // Clamps before adjusting: wanting 120 with a maximum of 80 gives 80, and a negative wish
    // gives 0.
    int cible = Math.max(0, Math.min(voulu, j.getMaxMana()));
    // Mana only ever moves through spending or restoring, never by being set directly.
    if (j.getMana() > cible) j.depenserPm(j.getMana() - cible);
    else if (j.getMana() < cible) j.restaurerPm(cible - j.getMana());
    return j.getMana();
  }
}
