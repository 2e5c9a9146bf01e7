package com.wellefen.vharoth.maj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Le manifeste publié d'une version : son numéro, le paquet posé à côté du manifeste, sa taille
 * et sa somme SHA-256 (hexadécimal en minuscules), qui font foi au téléchargement.
 *
 * @param versionCode numéro de la version publiée, comparé au numéro installé
 * @param taille      taille exacte du paquet, en octets
 * @param apk         chemin du paquet, relatif au dossier du manifeste
 * @param libelle     libellé affichable de la version, null s'il manque
 * @param sha256      somme SHA-256 du paquet
 * @param notes       notes de version, null si elles manquent
 */
public record Manifeste(int versionCode, long taille, String apk, String libelle,
                        String sha256, String notes) {

    /** Lit le texte JSON publié ; null s'il manque, n'est pas lisible ou qu'un champ requis fait défaut. */
    public static Manifeste lire(String texte) {
        if (texte == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(texte);
            return new Manifeste(json.getInt("versionCode"), json.getLong("taille"),
                    json.getString("apk"), json.optString("libelle", null),
                    json.getString("sha256"), json.optString("notes", null));
        } catch (JSONException illisible) {
            return null;
        }
    }
}
