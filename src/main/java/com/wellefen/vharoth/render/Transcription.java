package com.wellefen.vharoth.render;

/**
 * La transcription des caractères typographiques en équivalents simples pour
 * l'écran, et la chasse d'interlettre selon le corps.
 */
public final class Transcription {

  /** Rapport de la chasse d'interlettre au corps. */
  public static final double CHASSE_ESPACE = 0.30;

  private Transcription() {}

  /**
   * Transcrit toute chaîne pour le rendu : les guillemets français deviennent des
   * guillemets droits, les tirets longs des tirets brefs, les flèches et symboles
   * des équivalents simples ; {@code null} donne une chaîne vide.
   */
  public static String transcrire(String texte) {
    if (texte == null) return "";
    // Four chars of headroom. Expansions such as "..." or "haut" lengthen the output, and the
    // builder grows past that as needed.
    StringBuilder sortie = new StringBuilder(texte.length() + 4);
    for (int i = 0; i < texte.length(); i++) {
      char c = texte.charAt(i);
      // Works on UTF-16 units. Every mapped character is a single unit, so surrogate pairs pass
      // through unchanged.
      switch (c) {
        case '«', '»' -> sortie.append('"');
        case '–', '—' -> sortie.append('-');
        case '’' -> sortie.append('\'');
        case '…' -> sortie.append("...");
        case '×' -> sortie.append('x');
        case '·' -> sortie.append('-');
        case '↑' -> sortie.append("haut");
        case '↓' -> sortie.append("bas");
        case '→', '▶' -> sortie.append('>');
        case 'Œ' -> sortie.append("OE");
        case 'œ' -> sortie.append("oe");
        case '♪' -> sortie.append('*');
        default -> sortie.append(c);
      }
    }
    return sortie.toString();
  }

  /** La chasse d'interlettre pour un corps donné (jamais moins de 2 px). */
  public static int chasse(int corps) {
    // Size 10 gives 3. Size 5 rounds 1.5 up to 2. Size 4 gives 1, which is raised to 2.
    return Math.max(2, (int) Math.round(corps * CHASSE_ESPACE));
  }
}
