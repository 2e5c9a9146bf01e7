package com.wellefen.vharoth.combat;

public final class RecompensesCombat$Butin$$ExternalSyntheticRecord0 {
  public static int m(
      boolean cree,
      int materielTotal,
      int materielJusquauPlateau,
      Object coffreLanterneOuvre) {
    int result = 0;
    result = 31 * result + Boolean.hashCode(cree);
    result = 31 * result + materielTotal;
    result = 31 * result + materielJusquauPlateau;
    result = 31 * result + java.util.Objects.hashCode(coffreLanterneOuvre);
    return result;
  }
}
