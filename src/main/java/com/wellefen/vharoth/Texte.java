package com.wellefen.vharoth;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;

/**
 * Le tracé de texte sur un {@link Graphics2D}.
 *
 * <p>
 * Le texte passe d'abord par {@link Transcription#transcrire}. Il est ensuite posé mot par mot : chaque mot est tracé
 * par son propre {@code drawString}, et les séparateurs avancent d'une chasse entière fixe
 * ({@link Transcription#chasse(int)}) pour le corps de la police. {@link #largeur(Graphics2D, String)} additionne les
 * mêmes avances que {@link #dessiner(Graphics2D, String, int, int)}, ce qui permet à
 * {@link #centrer(Graphics2D, String, int, int)} de centrer exactement ce qui se peint.
 *
 * <p>
 * Les métriques se lisent toujours sur la police du {@code g} qui trace.
 */
public final class Texte {

	/** Les polices chargées depuis les ressources ; une police à chasse fixe du système à défaut. */
	private static final Font COURANTE = charger("/polices/jersey10.ttf"),
			ENSEIGNE = charger("/polices/jersey10.ttf");

	private Texte() {
	}

	private static Font charger(String ressource) {
		try (InputStream flux = Texte.class.getResourceAsStream(ressource)) {
			// A missing resource and an unreadable one both fall back to a 12-point monospaced
			// font. police() resizes it anyway.
			return flux == null ? new Font(Font.MONOSPACED, Font.PLAIN, 12) : Font.createFont(Font.TRUETYPE_FONT, flux);
		} catch (IOException | FontFormatException e) {
			return new Font(Font.MONOSPACED, Font.PLAIN, 12);
		}
	}

	/** La police courante, au corps demandé. */
	public static Font police(int corps) {
		return COURANTE.deriveFont(Font.PLAIN, corps);
	}

	public static Font enseigne(int corps) {
		return ENSEIGNE.deriveFont(Font.PLAIN, corps);
	}

	/** Le texte tel qu'il sera tracé, après {@link Transcription#transcrire}. */
	public static String transcrirePour(String texte) {
		return Transcription.transcrire(texte);
	}

	/** La chasse d'un séparateur pour le corps donné. */
	public static int chassePour(int corps) {
		return Transcription.chasse(corps);
	}

	static String transcrirePourTest(String texte) {
		return Transcription.transcrire(texte);
	}

	/**
	 * La largeur du texte telle que {@link #dessiner(Graphics2D, String, int, int)} la pose : la somme des largeurs
	 * des mots, plus une chasse par séparateur, mesurée sur la police de {@code g}.
	 */
	public static int largeur(Graphics2D g, String texte) {
		String propre = Transcription.transcrire(texte);
		FontMetrics fm = g.getFontMetrics();
		int espace = chasse(g), total = 0;
		int mots = 0;
		// The -1 limit keeps trailing empty pieces. "a  b" splits into three pieces, giving two
		// separators, and "a " counts one separator.
		for (String mot : propre.split(" ", -1)) {
			total += fm.stringWidth(mot);
			mots++;
		}
		// Example with a chasse of 5: "ab cd" with word widths 12 and 14 gives 12 + 14 + 5 = 31.
		// Empty text is one empty word, width 0.
		return total + espace * Math.max(0, mots - 1);
	}

	/**
	 * Trace le texte mot par mot à partir de ({@code x}, {@code y}), {@code y} étant la ligne de base. Si les
	 * mouchards sont armés, la zone peinte et le texte y sont consignés.
	 */
	public static void dessiner(Graphics2D g, String texte, int x, int y) {
		String propre = Transcription.transcrire(texte);
		FontMetrics fm = g.getFontMetrics();
		int espace = chasse(g), curseur = x;
		boolean premier = true;
		for (String mot : propre.split(" ", -1)) {
			if (!premier)
				curseur += espace; // une chasse entière par séparateur
			premier = false;
			// un mot vide (espaces consécutifs) ne se trace pas
			if (!mot.isEmpty()) {
				g.drawString(mot, curseur, y);
				curseur += fm.stringWidth(mot);
			}
		}
		if (Mouchards.textes != null && !propre.isBlank()) {
			// The recorded width runs to the cursor, trailing separators included. Blank text is
			// not recorded.
			Mouchards.textes.add(new Mouchards.Zone(x, y - fm.getAscent(), curseur - x, fm.getAscent() + fm.getDescent()));
			if (Mouchards.libelles != null)
				Mouchards.libelles.add(propre);
		}
	}

	/**
	 * L'enveloppe visuelle du texte transcrit, à l'origine {@code (0, 0)}, dans le contexte de rendu de {@code g}.
	 */
	public static Rectangle2D encre(Graphics2D g, String texte) {
		// Measured on the whole transcribed string rather than word by word, so the horizontal
		// extent can differ from what dessiner lays out.
		return g.getFont().createGlyphVector(g.getFontRenderContext(), Transcription.transcrire(texte))
				.getVisualBounds();
	}

	/**
	 * Le même que {@link #encre(Graphics2D, String)}, rendu public.
	 */
	public static Rectangle2D encrePour(Graphics2D g, String texte) {
		return encre(g, texte);
	}

	/**
	 * La ligne de base qui centre verticalement l'encre du texte dans {@code [y, y + cellule[}. Elle peut sortir de
	 * la cellule.
	 */
	public static int baseCentree(Graphics2D g, String texte, int y, int cellule) {
		Rectangle2D r = encre(g, texte);
		// Example: a cell of 20 and an ink height of 10 with the ink top at -9 give a baseline of
		// y + 5 + 9 = y + 14.
		return (int) Math.round(y + (cellule - r.getHeight()) / 2.0 - r.getY());
	}

	/**
	 * La plus grande police, de corps pair entre 8 et 24, dont la hauteur d'encre du texte tient dans
	 * {@code hauteur} ; le corps 8 à défaut.
	 */
	public static Font policeTenantDans(Graphics2D g, String texte, int hauteur) {
		Font retenue = police(8);
		// Stops at the first size that is too tall. Text too tall even at size 8 still gets size
		// 8.
		for (int corps = 8; corps <= 24; corps += 2) {
			Font essai = police(corps);
			double h = essai.createGlyphVector(g.getFontRenderContext(), Transcription.transcrire(texte))
					.getVisualBounds().getHeight();
			if (h > hauteur)
				break;
			retenue = essai;
		}
		return retenue;
	}

	/**
	 * {@link #dessiner} centré horizontalement sur {@code cx}, d'après {@link #largeur}.
	 */
	public static void centrer(Graphics2D g, String texte, int cx, int y) {
		// Integer halving rounds the start: a width of 31 starts at cx - 15.
		dessiner(g, texte, cx - largeur(g, texte) / 2, y);
	}

	/**
	 * La chasse d'un séparateur pour la police de {@code g}.
	 */
	private static int chasse(Graphics2D g) {
		// A fractional size is truncated: 12.5 points uses the separator width of size 12.
		return Transcription.chasse((int) g.getFont().getSize2D());
	}
}
