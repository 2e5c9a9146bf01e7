package com.wellefen.vharoth.engine;

public final class Telecommande$Capture$$ExternalSyntheticRecord0 {
  public static int m(boolean savoirEtreEnEchec, Object calculEnObservation) {
    int result = 0;
    result = 31 * result + Boolean.hashCode(savoirEtreEnEchec);
    result = 31 * result + java.util.Objects.hashCode(calculEnObservation);
    return result;
  }
}
