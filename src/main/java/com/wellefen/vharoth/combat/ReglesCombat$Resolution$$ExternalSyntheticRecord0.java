package com.wellefen.vharoth.combat;

public final class ReglesCombat$Resolution$$ExternalSyntheticRecord0 {
  public static int m(
      boolean estIncapable,
      boolean decouvert,
      int degatsSubis,
      int manaGagnee) {
    int result = 0;
    result = 31 * result + Boolean.hashCode(estIncapable);
    result = 31 * result + Boolean.hashCode(decouvert);
    result = 31 * result + degatsSubis;
    result = 31 * result + manaGagnee;
    return result;
  }
}
