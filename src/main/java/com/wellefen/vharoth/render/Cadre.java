package com.wellefen.vharoth.render;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Le cadre des panneaux, lu comme un 9-slice sur la planche {@link #RESSOURCE} : coins copiés
 * tels quels (agrandis du facteur), arêtes étirées, et un intérieur de parchemin peint par-dessous.
 */
public final class Cadre {

    private static final String RESSOURCE = "/tuiles/ui/cadre.png";
    /** Épaisseur d'un bord de la planche, en pixels de la source. */
    private static final int BORD = 5;

    /** Facteur d'agrandissement du cadre : la moitié de la référence, au moins 1. */
    public static int facteur(int reference) { return Math.max(1, (int) Math.round(reference * 0.5)); }

    /** Si non nulle, reçoit la zone intérieure de chaque cadre dessiné. */
    public static List<Mouchards.Zone> mouchard;

    /** Si non nulle, reçoit l'emprise totale (bords compris) de chaque cadre dessiné. */
    public static List<Mouchards.Zone> mouchardPeint;

	/** Couleur de fond de l'intérieur. */
	private static final Teinte INTERIEUR = new Teinte(86, 99, 77);

	/** Liseré du haut (ombre) et du bas (renvoi de lumière) de l'intérieur. */
	private static final Teinte OMBRE_INTERIEURE   = new Teinte(70, 64, 46);
	private static final Teinte RENVOI_INTERIEUR   = new Teinte(108, 122, 96);

    private static BufferedImage source;

    private static final Tileset PLANCHE = new Tileset(RESSOURCE, 0);

    private Cadre() { }

    private static BufferedImage source() {
        if (source == null) source = PLANCHE.tuile(0, 0, 1);
        return source;
    }

    /** Le cadre du rectangle donné, dessiné sur un {@link Graphics2D}. */
    public static void dessiner(Graphics2D g, int x, int y, int largeur, int hauteur, int facteur) {
        dessiner(new ToileJava2D(g), x, y, largeur, hauteur, facteur);
    }

    /** Le cadre du rectangle donné ; la taille est relevée au minimum nécessaire aux deux bords. */
    public static void dessiner(Toile toile, int x, int y, int largeur, int hauteur, int facteur) {
		Planche planche = toile.atelier().charger(RESSOURCE);
        // Partie étirable de la planche, entre les deux bords.
        final int centre = planche.largeur() - 2 * BORD;
        // The minimum is two borders plus one pixel. Example: facteur 3 gives 31, so the interior
        // is never empty.
        int largeurTotale = Math.max(largeur, BORD * 2 * facteur + 1);
        int hauteurTotale = Math.max(hauteur, BORD * 2 * facteur + 1);
        coin(toile, planche, 0, 0, x, y, BORD * facteur);
        // Vertical source offsets also use planche.largeur(), so the sheet is treated as square.
        coin(toile, planche, planche.largeur() - BORD, 0, x + largeurTotale - BORD * facteur, y, BORD * facteur);
        coin(toile, planche, 0, planche.largeur() - BORD, x, y + hauteurTotale - BORD * facteur, BORD * facteur);
        coin(toile, planche, planche.largeur() - BORD, planche.largeur() - BORD,
                x + largeurTotale - BORD * facteur, y + hauteurTotale - BORD * facteur, BORD * facteur);
        // The interior is measured from the raised size, so it can be larger than the caller's
        // largeur or hauteur minus the borders.
        int centreLargeur = largeurTotale - 2 * BORD * facteur;
        int centreHauteur = hauteurTotale - 2 * BORD * facteur;
        // Each edge stretches the centre strip of the sheet over the full interior length or
        // height.
        toile.imagePartielle(planche, x + BORD * facteur, y, centreLargeur, BORD * facteur,
                BORD, 0, centre, BORD);
        toile.imagePartielle(planche, x + BORD * facteur, y + hauteurTotale - BORD * facteur, centreLargeur, BORD * facteur,
                BORD, planche.largeur() - BORD, centre, BORD);
        toile.imagePartielle(planche, x, y + BORD * facteur, BORD * facteur, centreHauteur,
                0, BORD, BORD, centre);
        toile.imagePartielle(planche, x + largeurTotale - BORD * facteur, y + BORD * facteur, BORD * facteur, centreHauteur,
                planche.largeur() - BORD, BORD, BORD, centre);
        // The interior starts inside the borders, so painting it after them does not cover them.
        parchemin(toile, x + BORD * facteur, y + BORD * facteur, centreLargeur, centreHauteur, facteur);
        // This records the actual drawn interior, which may come from a raised size.
        if (mouchard != null) mouchard.add(new Mouchards.Zone(
                x + BORD * facteur, y + BORD * facteur, centreLargeur, centreHauteur));
        if (mouchardPeint != null) mouchardPeint.add(new Mouchards.Zone(x, y, largeurTotale, hauteurTotale));
    }

    /** L'intérieur : bandes horizontales s'assombrissant vers le bas, liseré en haut et en bas. */
    private static void parchemin(Toile toile, int x, int y, int l, int h, int facteur) {
        final int BANDES = 6;
        for (int i = 0; i < BANDES; i++) {
            // Both limits come from i and i+1, so the bands tile with no gap. Example: h = 100
            // gives 0, 16, 33, 50, 66, 83, 100.
            int haut = y + (h * i) / BANDES;
            int bas  = y + (h * (i + 1)) / BANDES;
            // With integer division the offsets run 4, 3, 1, 0, -2, -4 across the six bands.
            int ecart = 4 - (i * 8) / (BANDES - 1);   // de +4 en haut à -4 en bas
            toile.couleur(new Teinte(INTERIEUR.r()+ecart, INTERIEUR.v()+ecart, INTERIEUR.b()+ecart));
            toile.rectangle(x, haut, l, bas - haut);
        }
        toile.couleur(OMBRE_INTERIEURE);
        // The two edge lines are facteur pixels thick and are painted over the first and last
        // bands.
        toile.rectangle(x, y, l, facteur);
        toile.couleur(RENVOI_INTERIEUR);
        toile.rectangle(x, y + h - facteur, l, facteur);
    }

    private static void coin(Toile toile, Planche planche, int sx, int sy, int x, int y, int b) {
        toile.imagePartielle(planche, x, y, b, b, sx, sy, BORD, BORD);
    }
}
