package com.wellefen.vharoth.engine;

public final class Telecommande$Ordre$$ExternalSyntheticRecord0 {
  public static int m(int hauteur, Object portee, Object action) {
    int result = 0;
    result = 31 * result + hauteur;
    result = 31 * result + java.util.Objects.hashCode(portee);
    result = 31 * result + java.util.Objects.hashCode(action);
    return result;
  }
}
