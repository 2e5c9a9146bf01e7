package com.wellefen.vharoth.render;

/**
 * Production d'images : chargement de planches, surfaces hors-écran éphémères et transformations
 * (teinte, dégradés, miroir, agrandissement, découpe).
 */
public interface Atelier {

    /** Charge une planche par sa ressource. */
    Planche charger(String ressource);

    /**
     * Ouvre une surface éphémère : elle ne vit qu'entre son ouverture et le
     * {@link Surface#figer()} qui rend l'image peinte.
     */
    Surface surface(int largeur, int hauteur, boolean opaque);

    /**
     * Teinte {@code source} : la couleur ne se dépose que sur les pixels présents, la découpe
     * d'alpha restant intacte. {@code force} entre 0 et 1.
     */
    Planche teinter(Planche source, Teinte teinte, double force);

    /** Dégradé vertical entre {@code haut} et {@code bas}, chacun avec son opacité de 0 à 1. */
    Planche degradeVertical(int largeur, int hauteur,
                            Teinte haut, double opaciteHaut,
                            Teinte bas, double opaciteBas);

    /**
     * Vignette radiale : transparente au centre jusqu'à {@code debut} (proportion du rayon),
     * tendant vers le noir d'opacité {@code opaciteBord} au bord.
     */
    Planche vignette(int largeur, int hauteur, double debut, double opaciteBord);

    /**
     * Les bornes (x0, y0, x1, y1, coordonnées locales à la planche) des pixels visibles de
     * {@code source} ; {@code null} si la planche est entièrement transparente.
     */
    int[] bornesVisibles(Planche source);

    /** Une copie aux couleurs inversées de {@code source}. */
    Planche inverser(Planche source);

    /** Le même dessin agrandi de {@code facteur}. */
    Planche agrandir(Planche source, int facteur);

    /** Découpe rectangulaire ; la source reste intacte. */
    Planche decouper(Planche source, int x, int y, int largeur, int hauteur);

    /** Les planches dérivées (découpes, teintures) que cet atelier garde pour ceux qui dessinent. */
    RessourcesRendu ressources();

    /**
     * Comme {@link #teinter}, mais la copie est gardée par l'appelant : elle doit survivre
     * à toute purge des teintures de passage.
     */
    default Planche teinterDurablement(Planche source, Teinte teinte, double force) {
        // This default returns exactly what teinter returns. The copy lasts only as long as the
        // implementation does not purge it.
        return teinter(source, teinte, force);
    }

    /** Une surface éphémère : on dessine dessus, puis on la fige pour obtenir l'image. */
    interface Surface {

        /** La toile pour y dessiner. */
        Toile toile();

        /** Termine le dessin et rend l'image peinte. */
        Planche figer();
    }
}
