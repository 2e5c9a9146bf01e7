/*
 * Paints the on-screen touch controls onto a logical Toile from the zones a Tactile exposes.
 * dessiner walks the zones, skips invisible ones, and paints each as a shadow, a body disc, an
 * outer ring and an inset ring, then an inner mark: arrows for the pad, bars for PAUSE, otherwise
 * a letter from lettreDe. Pressed state comes from the Tactile, through estAppuyee for buttons and
 * directionTenue for each pad direction.
 */
package com.wellefen.vharoth.input;

import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

/**
 * Le dessin des commandes tactiles sur la toile logique. {@link #dessiner(Toile, Tactile)} ne peint
 * rien tant que le tactile n'est pas employe.
 */
public final class PaveTactile {

    private static final double OPACITE_APPUYE = 0.9215686274509803;
    private static final double OPACITE_BORD = 0.9215686274509803;
    private static final double OPACITE_CORPS = 0.7254901960784313;
    private static final double OPACITE_ENCRE = 0.9215686274509803;
    private static final Teinte CORPS = new Teinte(46, 32, 26);
    private static final Teinte CORPS_APPUYE = new Teinte(232, 176, 80);
    private static final Teinte BORD = new Teinte(216, 146, 60);
    private static final Teinte ENCRE = new Teinte(240, 226, 190);
    private static final Teinte ENCRE_APPUYEE = new Teinte(40, 28, 20);

    private PaveTactile() {}

    /** Ne montre les commandes que si le tactile est employe. */
    public static void dessiner(Toile toile, Tactile tactile) {
        dessiner(toile, tactile, false);
    }

    /**
     * @param montrer dessine les commandes meme si le tactile n'est pas employe.
     */
    public static void dessiner(Toile toile, Tactile tactile, boolean montrer) {
        // Returns before drawing anything unless the caller forces display or the touch input is
        // in use.
        if (!montrer && !tactile.estEmploye()) return;
        for (Tactile.Zone z : tactile.zones()) {
            if (z.sorte() == Tactile.Sorte.INVISIBLE) continue;
            // Discs and circles take a top-left corner and a size, so each shape starts at centre
            // minus radius; with rayon 30 the box is 60 wide and starts at x - 30.
            int d = z.rayon() * 2;
            // A pad is never shown pressed as a whole; croix marks each held direction on its own.
            boolean appuyee = z.sorte() != Tactile.Sorte.PAVE && tactile.estAppuyee(z);
            // Une ombre decalee, puis le corps, un bord et un anneau interieur en retrait.
            toile.couleur(Pinceau.T_OMBRE, 0.35294117647058826);
            // The shadow sits 3 right and 4 down from the body.
            toile.disque(z.x() - z.rayon() + 3, z.y() - z.rayon() + 4, d, d);
            toile.couleur(appuyee ? CORPS_APPUYE : CORPS, appuyee ? OPACITE_APPUYE : OPACITE_CORPS);
            toile.disque(z.x() - z.rayon(), z.y() - z.rayon(), d, d);
            // Ring thickness scales with the radius but stays at least 2; rayon 30 gives 3.
            toile.epaisseurTrait(Math.max(2, z.rayon() / 9));
            toile.couleur(BORD, OPACITE_BORD);
            toile.cercle(z.x() - z.rayon(), z.y() - z.rayon(), d, d);
            // With rayon 30 the inset is max(3, 6) = 6, so the inner ring is 48 wide.
            int retrait = Math.max(3, z.rayon() / 5);
            toile.epaisseurTrait(Math.max(1, z.rayon() / 16));
            toile.couleur(BORD, 0.43137254901960786);
            toile.cercle(z.x() - z.rayon() + retrait, z.y() - z.rayon() + retrait, d - retrait * 2, d - retrait * 2);
            toile.couleur(appuyee ? ENCRE_APPUYEE : ENCRE, OPACITE_ENCRE);
            if (z.sorte() == Tactile.Sorte.PAVE) {
                croix(toile, tactile, z);
            } else if (z.commande() == Commande.PAUSE) {
                // La pause se reconnait a ses barres plutot qu'a une lettre.
                barres(toile, z);
            } else {
                // Larger zones, radius 27 and up, get the 30-point font, others 20.
                toile.police(Toile.Fonte.COURANTE, z.rayon() >= 27 ? 30 : 20);
                // Commands without a letter get an empty string, so nothing visible is written.
                String l = lettreDe(z.commande());
                toile.texte(l, z.x() - toile.largeurTexte(l) / 2,
                        toile.baseTexteCentree(l, z.y() - z.rayon(), z.rayon() * 2));
            }
        }
        // Resets the thickness the rings changed so later drawing on the toile starts at 1.
        toile.epaisseurTrait(1);
    }

    /** Trois barres horizontales empilees, centrees sur la zone. */
    private static void barres(Toile toile, Tactile.Zone z) {
        // With rayon 30: bars 30 wide and 5 thick, spaced max(7, 10) = 10 apart, each shifted up
        // by half its thickness to centre it.
        int demiLargeur = z.rayon() / 2;
        int epaisseur = Math.max(2, z.rayon() / 6);
        int ecart = Math.max(epaisseur + 2, z.rayon() / 3);
        for (int i = -1; i <= 1; i++) {
            toile.disque(z.x() - demiLargeur, z.y() + i * ecart - epaisseur / 2, demiLargeur * 2, epaisseur);
        }
    }

    private static void croix(Toile toile, Tactile tactile, Tactile.Zone pave) {
        // With rayon 30 the arrows sit 18 from the centre, the held-direction disc has radius
        // max(5, 7) = 7 and the triangle radius 5.
        int bras = pave.rayon() * 3 / 5;
        int r = Math.max(5, pave.rayon() / 4);
        Commande[] quatre = {Commande.HAUT, Commande.BAS, Commande.GAUCHE, Commande.DROITE};
        // Unit offsets per direction in the same order as quatre; y grows downward, so HAUT is -1.
        int[] dxs = {0, 0, -1, 1};
        int[] dys = {-1, 1, 0, 0};
        for (int i = 0; i < quatre.length; i++) {
            int cx = pave.x() + dxs[i] * bras;
            int cy = pave.y() + dys[i] * bras;
            // Une direction tenue recoit un disque sous sa fleche.
            boolean poussee = tactile.directionTenue(quatre[i]);
            if (poussee) {
                toile.couleur(CORPS_APPUYE, OPACITE_APPUYE);
                toile.disque(cx - r, cy - r, r * 2, r * 2);
            }
            toile.couleur(poussee ? ENCRE_APPUYEE : ENCRE, OPACITE_ENCRE);
            triangle(toile, quatre[i], cx, cy, r * 4 / 5);
        }
    }

    /**
     * The tip lies r from the centre in the given direction, the base r/2 on the opposite side;
     * any command other than HAUT, BAS or GAUCHE points right.
     */
    private static void triangle(Toile toile, Commande sens, int x, int y, int r) {
        int[] xs;
        int[] ys;
        switch (sens) {
            case HAUT:
                xs = new int[]{x, x - r, x + r};
                ys = new int[]{y - r, y + r / 2, y + r / 2};
                break;
            case BAS:
                xs = new int[]{x, x - r, x + r};
                ys = new int[]{y + r, y - r / 2, y - r / 2};
                break;
            case GAUCHE:
                xs = new int[]{x - r, x + r / 2, x + r / 2};
                ys = new int[]{y, y - r, y + r};
                break;
            default:
                xs = new int[]{x + r, x - r / 2, x - r / 2};
                ys = new int[]{y, y - r, y + r};
        }
        toile.polygone(xs, ys);
    }

    /**
     * VALIDER and INTERAGIR share the letter A; any other command gets an empty string.
     */
    public static String lettreDe(Commande commande) {
        switch (commande) {
            case VALIDER: return "A";
            case ANNULER: return "B";
            case INTERAGIR: return "A";
            case JOURNAL: return "X";
            case SECONDAIRE: return "Y";
            default: return "";
        }
    }
}
