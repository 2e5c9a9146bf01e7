package com.wellefen.vharoth.gdx;

import java.util.Map;
import java.util.TreeMap;

/**
 * Registre des ressources OpenGL : chaque création et chaque libération s'y déclare sous son genre.
 * {@link #vivantes()} donne ce qui n'est pas encore libéré, {@link #etat()} le bilan par genre.
 */
public final class ComptesGl {

    private ComptesGl() {
    }

    // Genre -> { créées, libérées }.
    private static final Map<String, int[]> REGISTRE = new TreeMap<>();

    /** Déclare une ressource créée, sous son genre. */
    public static synchronized void creee(String genre) {
        // The first declaration of a genre creates its {0, 0} pair. A null genre throws, since the
        // TreeMap sorts keys by natural order.
        REGISTRE.computeIfAbsent(genre, g -> new int[2])[0]++;
    }

    /** Déclare une ressource libérée, sous son genre. */
    public static synchronized void rendue(String genre) {
        // A release declared before any creation still creates the entry, so that genre's live
        // count goes negative.
        REGISTRE.computeIfAbsent(genre, g -> new int[2])[1]++;
    }

    /** Nombre de ressources créées et non encore libérées, tous genres confondus. */
    public static synchronized int vivantes() {
        int vives = 0;
        for (int[] compte : REGISTRE.values()) {
            vives += compte[0] - compte[1];
        }
        return vives;
    }

    /** Les vivantes d'un seul genre ; 0 pour un genre jamais déclaré. */
    public static synchronized int vivantes(String genre) {
        int[] compte = REGISTRE.get(genre);
        return compte != null ? compte[0] - compte[1] : 0;
    }

    /** Le bilan, par genre, prêt à s'afficher. */
    public static synchronized String etat() {
        StringBuilder b = new StringBuilder();
        // Genres come out in alphabetical order from the TreeMap, so the summary reads the same
        // from run to run.
        for (Map.Entry<String, int[]> e : REGISTRE.entrySet()) {
            int[] compte = e.getValue();
            if (b.length() > 0) {
                b.append(", ");
            }
            b.append(e.getKey()).append(' ').append(compte[0] - compte[1])
                .append(" (creees ").append(compte[0]).append(", rendues ").append(compte[1]).append(')');
        }
        // An empty registry yields a fixed message, never an empty string.
        return b.length() == 0 ? "aucune ressource enregistree" : b.toString();
    }
}
