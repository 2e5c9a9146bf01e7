/*
 * Hashes three ints with the multiply-by-31 chain; inputs 1, 2, 3 give (1*31+2)*31+3 = 1026.
 */
package com.wellefen.vharoth.combat;

public final class StatureCombat$Mesure$$ExternalSyntheticRecord0 {
  public static int m(int differenceDeTaille, int effetJoueur, int effetEnnemi) {
    int result = 0;
    result = 31 * result + differenceDeTaille;
    result = 31 * result + effetJoueur;
    result = 31 * result + effetEnnemi;
    return result;
  }
}
