package com.wellefen.vharoth.render;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;

/**
 * Texte d'écran en Java2D : transcrit le texte (voir {@link Transcription}), fournit
 * les polices embarquées et dessine mot par mot, les mots séparés par la chasse
 * d'interlettre.
 *
 * L'interlettre remplace l'espace entre les mots ; {@link #largeur} la compte de la
 * même façon que {@link #dessiner}, ce qui permet de centrer avec {@link #centrer}.
 */
public final class Texte {

  /** Les deux familles : corps courant et graphie d'enseigne, lues dans la même police embarquée. */
  private static final Font COURANTE = charger("/polices/jersey10.ttf");

  /**
   * Reads the same resource as COURANTE, so enseigne and police give the same glyphs at equal
   * size.
   */
  private static final Font ENSEIGNE = charger("/polices/jersey10.ttf");

  private Texte() {}

  /** Charge une police embarquée ; une police Monospaced de corps 12 en secours. */
  private static Font charger(String ressource) {
    // getResourceAsStream yields null for a missing resource. Try-with-resources skips closing a
    // null, and the check below falls back to Monospaced.
    try (InputStream flux = Texte.class.getResourceAsStream(ressource)) {
      if (flux == null) return new Font(Font.MONOSPACED, Font.PLAIN, 12);
      // createFont returns a 1-point font. police and enseigne always resize it through
      // deriveFont.
      return Font.createFont(Font.TRUETYPE_FONT, flux);
    } catch (IOException | FontFormatException ex) {
      return new Font(Font.MONOSPACED, Font.PLAIN, 12);
    }
  }

  /** La police de corps de l'interface, au corps demandé. */
  public static Font police(int corps) {
    // Passing the style selects the (style, float size) overload. deriveFont(corps) alone would
    // read corps as a style.
    return COURANTE.deriveFont(Font.PLAIN, corps);
  }

  /** La police d'enseigne, au corps demandé. */
  public static Font enseigne(int corps) {
    return ENSEIGNE.deriveFont(Font.PLAIN, corps);
  }

  /** Le texte transcrit pour l'écran. */
  public static String transcrirePour(String texte) {
    return Transcription.transcrire(texte);
  }

  /** La chasse d'interlettre correspondant au corps de police donné. */
  public static int chassePour(int corps) {
    return Transcription.chasse(corps);
  }

  /** Accès de test à la transcription. */
  static String transcrirePourTest(String texte) {
    return Transcription.transcrire(texte);
  }

  /** Largeur du texte transcrit, interlettre compris, dans la police courante de {@code g}. */
  public static int largeur(Graphics2D g, String texte) {
    String propre = Transcription.transcrire(texte);
    FontMetrics fm = g.getFontMetrics();
    int espace = chasse(g);
    int total = 0;
    int mots = 0;
    // The -1 limit keeps trailing empty words, so n spaces always make n + 1 words and n gaps, as
    // in dessiner. "a  b" gives three words and two gaps. An empty text gives one empty word and
    // width 0.
    for (String mot : propre.split(" ", -1)) {
      total += fm.stringWidth(mot);
      mots++;
    }
    return total + espace * Math.max(0, mots - 1);
  }

  /**
   * Dessine un texte mot par mot, espacés par la chasse d'interlettre. {@code x}
   * est le bord gauche et {@code y} la ligne de base, comme {@link
   * Graphics2D#drawString}.
   *
   * <p>Quand {@link Mouchards} collecte, la zone du texte dessiné et son libellé
   * transcrit y sont ajoutés.
   */
  public static void dessiner(Graphics2D g, String texte, int x, int y) {
    String propre = Transcription.transcrire(texte);
    FontMetrics fm = g.getFontMetrics();
    int espace = chasse(g);
    int curseur = x;
    boolean premier = true;
    for (String mot : propre.split(" ", -1)) {
      // A gap is added even before an empty word, so runs of spaces widen the gap exactly as
      // largeur counts them.
      if (!premier) curseur += espace;
      premier = false;
      if (!mot.isEmpty()) {
        g.drawString(mot, curseur, y);
        curseur += fm.stringWidth(mot);
      }
    }
    // curseur - x equals what largeur returns for the same text and font.
    if (Mouchards.textes != null && !propre.isBlank()) {
      // L'emprise du texte : de l'ascendant au descendant, sur la largeur dessinée.
      Mouchards.textes.add(
          new Mouchards.Zone(
              x, y - fm.getAscent(), curseur - x, fm.getAscent() + fm.getDescent()));
      // Le texte transcrit, tel qu'affiché.
      if (Mouchards.libelles != null) Mouchards.libelles.add(propre);
    }
  }

  /**
   * L'encre réelle du texte transcrit dans la police courante de {@code g} : le
   * rectangle visuel des glyphes, relatif à la ligne de base.
   */
  public static Rectangle2D encre(Graphics2D g, String texte) {
    return g.getFont()
        .createGlyphVector(g.getFontRenderContext(), Transcription.transcrire(texte))
        .getVisualBounds();
  }

  /** Autre nom de {@link #encre}. */
  public static Rectangle2D encrePour(Graphics2D g, String texte) {
    return encre(g, texte);
  }

  /**
   * Ligne de base qui centre verticalement l'encre réelle d'un texte dans une bande
   * {@code [bandeY, bandeY + bandeHaut[}.
   */
  public static int baseCentree(Graphics2D g, String texte, int bandeY, int bandeHaut) {
    Rectangle2D r = encre(g, texte);
    // getY of the visual bounds is negative above the baseline. With a band at 100, 20 high, and
    // ink 10 high with y = -10, the result is 100 + 5 + 10 = 115, so the ink spans 105 to 115.
    return (int) Math.round(bandeY + (bandeHaut - r.getHeight()) / 2.0 - r.getY());
  }

  /**
   * Le plus grand corps, de 8 à 24 par pas de 2, dont l'encre réelle de {@code
   * texte} tient dans {@code haut} pixels ; le corps 8 au minimum.
   */
  public static Font policeTenantDans(Graphics2D g, String texte, int haut) {
    Font retenue = police(8);
    for (int corps = 8; corps <= 24; corps += 2) {
      Font essai = police(corps);
      double h = essai
          .createGlyphVector(g.getFontRenderContext(), Transcription.transcrire(texte))
          .getVisualBounds().getHeight();
      // Ink height grows with size, so the first size that overflows ends the search. Size 8 is
      // kept even when it does not fit. An empty text has height 0 and gets 24 whenever haut is
      // not negative.
      if (h > haut) break;
      retenue = essai;
    }
    return retenue;
  }

  /** Centre un texte d'écran sur {@code cx}, à la ligne de base {@code y}. */
  public static void centrer(Graphics2D g, String texte, int cx, int y) {
    // Halving truncates, so a width of 41 starts 20 px left of cx.
    dessiner(g, texte, cx - largeur(g, texte) / 2, y);
  }

  private static int chasse(Graphics2D g) {
    // The fractional size is truncated, so 10.7 gets the spacing of size 10.
    return Transcription.chasse((int) g.getFont().getSize2D());
  }
}
