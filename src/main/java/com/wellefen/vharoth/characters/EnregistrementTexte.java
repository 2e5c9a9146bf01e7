/*
 * Builds a record-style string from the type's simple name and the names in a semicolon-separated
 * list, each paired with the value at the same index in the array.
 */
package com.wellefen.vharoth.characters;

/** Texte à la manière d'un record : {@code Type[nom=valeur, ...]}. */
public final class EnregistrementTexte {

    private EnregistrementTexte() {}

    public static String texte(Object[] donnees, Class<?> type, String noms) {
        // With empty names the result is just "Type[]". Otherwise the array needs at least as many
        // values as there are names. For example, "a;b" with {1, 2} gives "Type[a=1, b=2]".
        String[] nombreNoms = (noms.length() == 0) ? new String[0] : noms.split(";");
        StringBuilder sb = new StringBuilder();
        sb.append(type.getSimpleName()).append("[");

        for (int i = 0; i < nombreNoms.length; i += 1) {
            sb.append(nombreNoms[i]).append("=").append(donnees[i]);
            if (i != nombreNoms.length - 1) {
                sb.append(", ");
            }
        }

        return sb.append("]").toString();
    }
}
