package com.wellefen.vharoth.characters;

public final class Grammaire$Forme$$ExternalSyntheticRecord1 {
  public static int m(
      boolean cPluriel, boolean fPluriel, Object cSing, Object cPlur, Object fPlur) {
    int result = 0;
    result = 31 * result + Boolean.hashCode(cPluriel);
    result = 31 * result + Boolean.hashCode(fPluriel);
    result = 31 * result + java.util.Objects.hashCode(cSing);
    result = 31 * result + java.util.Objects.hashCode(cPlur);
    result = 31 * result + java.util.Objects.hashCode(fPlur);
    return result;
  }
}
