package com.wellefen.vharoth.render;

/**
 * La planche d'un personnage. Une planche ordinaire range une colonne par orientation
 * ({@link Direction}, dans l'ordre bas, haut, gauche, droite) et une ligne par pas de la marche,
 * la première ligne étant la pose à l'arrêt. Une {@linkplain #bande(String) bande} (les gardiens)
 * aligne ses trames carrées sur une seule ligne, sans orientation.
 *
 * <p>La planche n'est lue qu'au premier dessin, par l'atelier de la toile ; les trames découpées
 * et agrandies restent dans les ressources de cet atelier.
 */
public final class Acteur {

    /** L'orientation du personnage, qui choisit la colonne de la planche. */
    public enum Direction {
        BAS, HAUT, GAUCHE, DROITE;

        /**
         * L'orientation d'un déplacement {@code (dx, dy)} : le sens horizontal l'emporte,
         * et l'immobile regarde vers le bas.
         */
        public static Direction de(int dx, int dy) {
            if (dx < 0) return GAUCHE;
            if (dx > 0) return DROITE;
            return dy < 0 ? HAUT : BAS;
        }
    }

    /** Durée d'une trame de la marche ou d'une bande, en secondes. */
    public static final double DUREE_TRAME = 0.15;

    private static final int ORIENTATIONS = Direction.values().length;

    private final String ressource;
    private final boolean bande;

    /** Une planche à quatre orientations, lue depuis la ressource {@code ressource}. */
    public Acteur(String ressource) {
        this(ressource, false);
    }

    private Acteur(String ressource, boolean bande) {
        this.ressource = ressource;
        this.bande = bande;
    }

    /** Une bande : des trames carrées côte à côte, jouées en boucle quelle que soit l'orientation. */
    public static Acteur bande(String ressource) {
        return new Acteur(ressource, true);
    }

    public String ressource() {
        return ressource;
    }

    /** Le côté d'une trame, en pixels de la planche. */
    public int cote(Atelier atelier) {
        Planche entiere = atelier.charger(ressource);
        return bande ? entiere.hauteur() : entiere.largeur() / ORIENTATIONS;
    }

    /** Le nombre de trames d'une orientation (ou de la bande). */
    public int trames(Atelier atelier) {
        Planche entiere = atelier.charger(ressource);
        int cote = cote(atelier);
        return Math.max(1, bande ? entiere.largeur() / cote : entiere.hauteur() / cote);
    }

    /** La pose à l'arrêt dans l'orientation {@code direction}, agrandie de {@code facteur}. */
    public Planche plancheArret(Atelier atelier, Direction direction, int facteur) {
        return trame(atelier, direction, 0, facteur);
    }

    /**
     * La trame qui peint l'instant {@code tempsAnim} (en secondes) de la marche dans
     * l'orientation {@code direction}, agrandie de {@code facteur}.
     */
    public Planche planche(Atelier atelier, Direction direction, double tempsAnim, int facteur) {
        int rang = (int) Math.floorMod((long) Math.floor(tempsAnim / DUREE_TRAME), (long) trames(atelier));
        return trame(atelier, direction, rang, facteur);
    }

    /** La trame de rang {@code rang} dans l'orientation {@code direction}, gardée par l'atelier. */
    Planche trame(Atelier atelier, Direction direction, int rang, int facteur) {
        if (facteur < 1) throw new IllegalArgumentException("facteur d'agrandissement invalide : " + facteur);
        int colonne = bande ? 0 : direction.ordinal();
        long cle = ((long) rang << 40) | ((long) colonne << 20) | facteur;
        PlanchesParCle cache = atelier.ressources().decoupes(this);
        Planche connue = cache.get(cle);
        if (connue != null) return connue;
        int cote = cote(atelier);
        int x = bande ? rang * cote : colonne * cote;
        int y = bande ? 0 : rang * cote;
        Planche decoupee = atelier.decouper(atelier.charger(ressource), x, y, cote, cote);
        Planche resultat = facteur == 1 ? decoupee : atelier.agrandir(decoupee, facteur);
        cache.put(cle, resultat);
        return resultat;
    }
}
