/*
 * Builds a text form such as Name[a=1, b=2] from a class's simple name, a semicolon-separated list
 * of field names and an array of matching values.
 */
package com.wellefen.vharoth.audio;

public final class SonCatalogue$Fiche$$ExternalSyntheticRecord1 {
  public static String m(
      Object[] getFieldValues,
      Class getClass,
      String getFieldNames) {
    String[] names;
    // An empty name string yields no names, giving just Name[]; split on an empty string would
    // return one empty name.
    if (getFieldNames.length() == 0) {
      names = new String[0];
    } else {
      names = getFieldNames.split(";");
    }
    StringBuilder builder = new StringBuilder();
    builder.append(getClass.getSimpleName()).append("[");
    // Values are matched to names by index, so the array needs at least as many entries as there
    // are names.
    for (int i = 0; i < names.length; i++) {
      builder.append(names[i]).append("=").append(getFieldValues[i]);
      if (i != names.length - 1) {
        builder.append(", ");
      }
    }
    builder.append("]");
    return builder.toString();
  }
}
