/*
 * A Toile wrapper that draws images and tinted rectangles as blocks of facteur pixels, each block
 * at its own opacity. That opacity comes from the Part value at the block's cell coordinates,
 * mixed by a Melange with a 4x4 Bayer threshold to give a dithered fade. Every other call is
 * passed straight to the wrapped target, so outlines, shapes and text are drawn unchanged. The
 * colour last set is remembered so that rectangle can reissue it at scaled opacity.
 */
package com.wellefen.vharoth.render;

import java.util.List;

final class ToileTramee implements Toile {

    static final Melange MELANGE_DU_JEU = Melange.ALPHA_90;

    /**
     * Gives coverage at a cell (pixel divided by facteur); a result of 0 or less skips the block.
     */
    @FunctionalInterface
    interface Part {
        double en(int xMonde, int yMonde);
    }

    /**
     * largeur widens the ramp around each threshold, and poidsDeLaTrame is the share of dithered
     * versus plain opacity.
     */
    enum Melange {
        TRAME(1, 1.0),
        DOUCE(4, 1.0),
        ALPHA(1, 0.0),
        ALPHA_90(1, 0.10),
        ALPHA_80(1, 0.20);

        final int largeur;
        final double poidsDeLaTrame;

        Melange(final int largeur, final double poidsDeLaTrame) {
            this.largeur = largeur;
            this.poidsDeLaTrame = poidsDeLaTrame;
        }

        /**
         * part is scaled to sixteen steps against seuil. For TRAME with part 0.5: seuil 7 gives
         * (8-7-0.5)/1+0.5=1, and seuil 8 gives 0, a hard cutoff. ALPHA_90 with seuil 8 gives
         * 0.9*0.5+0.1*0=0.45. DOUCE with seuil 8 gives -0.5/4+0.5=0.375.
         */
        double opacite(final double part, final int seuil) {
            if (poidsDeLaTrame <= 0) return part;
            final double tramee = Math.max(0, Math.min(1,
                    (part * 16 - seuil - 0.5) / largeur + 0.5));
            return (1 - poidsDeLaTrame) * part + poidsDeLaTrame * tramee;
        }
    }

    private final Toile cible;
    private final Part part;
    private final int facteur;
    private final Melange melange;
    private Teinte teinte;
    private double opaciteTeinte = 1;

    ToileTramee(final Toile cible, final Part part, final int facteur,
                final Melange melange) {
        this.cible = cible;
        this.part = part;
        this.facteur = facteur;
        this.melange = melange;
    }

    ToileTramee(final Toile cible, final Part part, final int facteur) {
        this(cible, part, facteur, Melange.TRAME);
    }

    /**
     * Masking the cell coordinates with 3 repeats the threshold pattern every four cells in each
     * direction.
     */
    private double opacite(final int xMonde, final int yMonde) {
        return melange.opacite(part.en(xMonde, yMonde),
                Obscurite.BAYER[yMonde & 3][xMonde & 3]);
    }

    @Override public void image(final Planche planche, final int x, final int y) {
        imagePartielle(planche, x, y, planche.largeur(), planche.hauteur(),
                0, 0, planche.largeur(), planche.hauteur());
    }

    @Override public void image(final Planche planche, final int x, final int y,
                                final int largeur, final int hauteur) {
        imagePartielle(planche, x, y, largeur, hauteur,
                0, 0, planche.largeur(), planche.hauteur());
    }

    @Override public void imagePartielle(final Planche planche, final int x, final int y,
                                         final int largeur, final int hauteur,
                                         final int sourceX, final int sourceY,
                                         final int sourceLargeur, final int sourceHauteur) {
        // At least one block per axis, so sizes below facteur still draw. For example, width 64
        // with facteur 4 gives 16 columns, and a source width of 32 gives 2 source pixels per
        // column, block i starting at sourceX + i*32/16.
        final int colonnes = Math.max(1, largeur / facteur);
        final int lignes = Math.max(1, hauteur / facteur);
        final int sl = Math.max(1, sourceLargeur / colonnes);
        final int sh = Math.max(1, sourceHauteur / lignes);
        for (int j = 0; j < lignes; j++)
            for (int i = 0; i < colonnes; i++) {
                // Integer division maps pixels to cells, matching the cell indices that rectangle
                // uses.
                final double couverture = opacite(x / facteur + i, y / facteur + j);
                if (couverture <= 0) continue;
                cible.opaciteDessin(couverture);
                cible.imagePartielle(planche,
                        x + facteur * i, y + facteur * j, facteur, facteur,
                        sourceX + i * sourceLargeur / colonnes,
                        sourceY + j * sourceHauteur / lignes, sl, sh);
            }
        // Leaves the target's opacity at 1 once all blocks are drawn.
        cible.opaciteDessin(1);
    }

    /**
     * With no tint set, the rectangle is drawn plainly. Otherwise edge blocks are clipped: width
     * 10 with facteur 4 draws blocks 4, 4 and 2 wide.
     */
    @Override public void rectangle(final int x, final int y, final int largeur, final int hauteur) {
        if (teinte == null) {
            cible.rectangle(x, y, largeur, hauteur);
            return;
        }
        for (int j = 0; j * facteur < hauteur; j++)
            for (int i = 0; i * facteur < largeur; i++) {
                final double couverture = opacite(x / facteur + i, y / facteur + j);
                if (couverture <= 0) continue;
                cible.couleur(teinte, opaciteTeinte * couverture);
                cible.rectangle(x + facteur * i, y + facteur * j,
                        Math.min(facteur, largeur - facteur * i), Math.min(facteur, hauteur - facteur * j));
            }
        // Puts back the tint at its base opacity after the per-block scaling.
        cible.couleur(teinte, opaciteTeinte);
    }

    @Override public Atelier atelier() { return cible.atelier(); }

    /**
     * Setting a colour also resets the base opacity used by rectangle to 1.
     */
    @Override public void couleur(final Teinte teinte) {
        this.teinte = teinte;
        this.opaciteTeinte = 1;
        cible.couleur(teinte);
    }

    @Override public void couleur(final Teinte teinte, final double opacite) {
        this.teinte = teinte;
        this.opaciteTeinte = opacite;
        cible.couleur(teinte, opacite);
    }

    @Override public void epaisseurTrait(final int pixels) { cible.epaisseurTrait(pixels); }
    @Override public void decaler(final int dx, final int dy) { cible.decaler(dx, dy); }
    @Override public void police(final Fonte fonte, final int corps) { cible.police(fonte, corps); }
    @Override public void opaciteDessin(final double opacite) { cible.opaciteDessin(opacite); }

    @Override public void contour(final int x, final int y, final int largeur, final int hauteur) {
        cible.contour(x, y, largeur, hauteur);
    }
    @Override public void rectangleArrondi(final int x, final int y, final int largeur,
                                           final int hauteur, final int rayon) {
        cible.rectangleArrondi(x, y, largeur, hauteur, rayon);
    }
    @Override public void contourArrondi(final int x, final int y, final int largeur,
                                         final int hauteur, final int rayon) {
        cible.contourArrondi(x, y, largeur, hauteur, rayon);
    }
    @Override public void disque(final int x, final int y, final int largeur, final int hauteur) {
        cible.disque(x, y, largeur, hauteur);
    }
    @Override public void cercle(final int x, final int y, final int largeur, final int hauteur) {
        cible.cercle(x, y, largeur, hauteur);
    }
    @Override public void ellipse(final double x, final double y, final double largeur,
                                  final double hauteur) {
        cible.ellipse(x, y, largeur, hauteur);
    }
    @Override public void polygone(final int[] xs, final int[] ys) {
        cible.polygone(xs, ys);
    }
    @Override public void ligne(final int x1, final int y1, final int x2, final int y2) {
        cible.ligne(x1, y1, x2, y2);
    }

    @Override public void texte(final String texte, final int x, final int y) {
        cible.texte(texte, x, y);
    }
    @Override public int largeurTexte(final String texte) { return cible.largeurTexte(texte); }
    @Override public List<String> replier(final String texte, final int largeurPx) {
        return cible.replier(texte, largeurPx);
    }
    @Override public int montant() { return cible.montant(); }
    @Override public int descendant() { return cible.descendant(); }
    @Override public int hauteurTexte(final String texte) { return cible.hauteurTexte(texte); }
    @Override public int baseTexteCentree(final String texte, final int y, final int hauteur) {
        return cible.baseTexteCentree(texte, y, hauteur);
    }

    @Override public void agrandirTraces(final int facteur) { cible.agrandirTraces(facteur); }
    @Override public void finirAgrandissement() { cible.finirAgrandissement(); }
    @Override public void limiter(final int x, final int y, final int largeur,
                                  final int hauteur) {
        cible.limiter(x, y, largeur, hauteur);
    }
    @Override public void sansLimite() { cible.sansLimite(); }
    @Override public void limiterOvale(final double x, final double y, final double largeur,
                                       final double hauteur) {
        cible.limiterOvale(x, y, largeur, hauteur);
    }
    @Override public void retablirLimite() { cible.retablirLimite(); }
}
