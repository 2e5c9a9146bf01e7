/*
 * Combines six values of any type into one int hash using the usual multiply-by-31 chain, so equal
 * inputs in the same order give equal results.
 */
package com.wellefen.vharoth.audio;

public final class SonCatalogue$Fiche$$ExternalSyntheticRecord0 {
  public static int m(
      Object reference,
      Object e,
      Object t,
      Object rng,
      Object piano,
      Object can) {
    int result = 0;
    // Objects.hashCode turns a null argument into 0 instead of throwing.
    result = 31 * result + java.util.Objects.hashCode(reference);
    result = 31 * result + java.util.Objects.hashCode(e);
    result = 31 * result + java.util.Objects.hashCode(t);
    result = 31 * result + java.util.Objects.hashCode(rng);
    result = 31 * result + java.util.Objects.hashCode(piano);
    result = 31 * result + java.util.Objects.hashCode(can);
    return result;
  }
}
