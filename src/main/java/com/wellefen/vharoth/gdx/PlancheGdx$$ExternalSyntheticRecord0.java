package com.wellefen.vharoth.gdx;

public final class PlancheGdx$$ExternalSyntheticRecord0 {
  public static int m(
      boolean rive, int ota, Object fadeIn, Object fadeTailIn, Object fadeOut, Object fadeTailOut) {
    int result = 0;
    result = 31 * result + Boolean.hashCode(rive);
    result = 31 * result + ota;
    result = 31 * result + java.util.Objects.hashCode(fadeIn);
    result = 31 * result + java.util.Objects.hashCode(fadeTailIn);
    result = 31 * result + java.util.Objects.hashCode(fadeOut);
    result = 31 * result + java.util.Objects.hashCode(fadeTailOut);
    return result;
  }
}
