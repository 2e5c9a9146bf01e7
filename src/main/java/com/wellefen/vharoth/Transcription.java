/*
 * Rewrites text one character at a time, replacing typographic signs with plain ASCII equivalents
 * or short words. A null input gives an empty string. It also computes the blank space between
 * words from a font size.
 */
package com.wellefen.vharoth;

/**
 * Remplace les signes typographiques par des équivalents simples ou des mots.
 */
public final class Transcription {

    private Transcription() {
    }

    public static String transcrire(String texte) {
        if (texte == null) {
            return "";
        }
        // Four extra characters of capacity give headroom because some replacements make the text
        // longer, such as the ellipsis becoming three dots or the up arrow becoming "haut".
        StringBuilder sortie = new StringBuilder(texte.length() + 4);
        for (int i = 0; i < texte.length(); i++) {
            char c = texte.charAt(i);
            // Any character not listed is copied unchanged. Each char is handled alone, so a
            // surrogate pair passes through as its two halves.
            switch (c) {
                case '«':
                case '»':
                    sortie.append('"');
                    break;
                case '–':
                case '—':
                    sortie.append('-');
                    break;
                case '…':
                    sortie.append("...");
                    break;
                case '♪':
                    sortie.append('*');
                    break;
                case '’':
                    sortie.append('\'');
                    break;

                case '·':
                    sortie.append('-');
                    break;
                case '→':
                case '▶':
                    sortie.append('>');
                    break;
                case '×':
                    sortie.append('x');
                    break;
                case '↑':
                    sortie.append("haut");
                    break;
                case '↓':
                    sortie.append("bas");
                    break;

                case 'Œ':
                    sortie.append("OE");
                    break;
                case 'œ':
                    sortie.append("oe");
                    break;
                default:
                    sortie.append(c);
            }
        }
        return sortie.toString();
    }

    /**
     * Fraction du corps réservée à la chasse entre deux mots.
     */
    public static final double CHASSE_ESPACE = 0.30;

    /**
     * Blanc posé entre deux mots, selon la chasse du corps, avec un plancher de
     * deux pixels.
     */
    public static int chasse(int corps) {
        // A size of 12 gives 3.6, which rounds to 4. A size of 3 gives 0.9, which rounds to 1, so
        // the floor of 2 applies instead.
        return Math.max(2, (int) Math.round(corps * CHASSE_ESPACE));
    }
}
