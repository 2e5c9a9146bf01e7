/*
 * Holds the everyday spots the player can examine. Each constant carries a place name, a button
 * prompt and three sentences, and lecture picks one of those sentences from the world phase. The
 * GameState-aware observation and relecture both go through lecture, so a first look and a repeat
 * look show the same phase sentence. Whether a spot has been seen is kept in GameState, not in the
 * enum.
 */
package com.wellefen.vharoth;

/**
 * Petits points du quotidien que le joueur peut examiner. Chacun a trois phrases : avant la
 * rupture, après la rupture, et après le lien, choisies selon la phase du monde.
 */
public enum Quotidien implements PointExaminable {

    /**
     * Built with the five-string constructor, so width and height are 0 and aUnDecor returns
     * false; HALLE_CLOSE is the same.
     */
    ARBRE_AUX_CHAUVES_SOURIS(
            "l'arbre à chauves-souris, à la lisière",
            "A : regarder l'arbre",
            "Des dizaines pendues aux branches, serrées. C'est là que Nils compte.",
            "Elles pendent encore, mais moins serrées. Nils dit qu'il en manque.",
            "L'arbre est vide. Elles sont parties avec le reste."),

    /**
     * Width 3 and height 1, so aUnDecor returns true for this spot.
     */
    PALISSADE(3, 1,
            "la palissade, au bord de la place",
            "A : regarder la palissade",
            "Des pieux liés serré, refaits par endroits. Le village se tient là.",
            "Un pieu neuf. Quelqu'un a réparé, cette semaine, sans rien dire.",
            "Deux pieux manquent. Personne ne les a remplacés."),

    HALLE_CLOSE("la halle close",
            "A : regarder la halle",
            "Volets clos, porte barrée. On y tenait marché, avant que Marn ne tienne seul.",
            "La barre est en place. Rien ne bouge derrière les volets.",
            "Un volet est ouvert. Quelqu'un a regardé dedans, et n'a rien trouvé."),

    BANC_DE_LA_PLACE(1, 1,
            "le banc de la place",
            "A : s'asseoir un instant",
            "Le bois est usé au milieu, à la place de deux personnes. On y parle du dépôt.",
            "Une seule place est usée, maintenant. L'autre attend.",
            "Le banc est libre. On y parle de l'eau, qui ne dépose plus rien."),

    ETAL_DE_MARN(2, 1,
            "l'étal de Marn",
            "A : regarder l'étal",
            "Des fioles rangées par prix, une balance, un fer à marquer sans manche.",
            "La balance est là. Le fer à marquer n'y est plus.",
            "L'étal est plein. Marn a repris les prix d'avant."),

    SECHOIR_DE_LISE(5, 2,
            "le séchoir, près du lavoir",
            "A : toucher le linge",
            "Le linge pend, encore humide. Il sèche mal, et il garde un voile.",
            "Le fil est vide. Le linge n'est pas revenu.",
            "Le linge pend, sec, sans voile. Il sent l'eau claire."),

    BORNE_DU_PREMIER_ESCALIER(1, 2,
            "la borne, devant le premier puits",
            "A : lire la borne",
            "Une marque en F, et un chiffre effacé. Tal en a relevé trois pareilles.",
            "La marque est la même. Ce qu'elle gardait ne tient plus.",
            "La marque est là. Ce qu'elle gardait n'est plus à garder."),

    QUILLES_DE_LA_HALTE(2, 1,
            "le jeu de quilles de la halte",
            "A : redresser une quille",
            "Neuf quilles, une boule de bois. Les convoyeurs jouaient ici en attendant.",
            "Les quilles sont couchées. Personne n'attend plus à la halte.",
            "Quelqu'un les a redressées. Les convois passeront à nouveau."),

    STELE_AU_COL(1, 3,
            "la stèle du col",
            "A : lire la stèle",
            "Une pierre dressée, sans nom. Des fleurs séchées au pied, pas de cette année.",
            "Des fleurs fraîches au pied. Quelqu'un est monté jusqu'ici.",
            "La stèle penche. Le col ne retient plus rien."),

    CABANE_DE_KAEZ(3, 3,
            "la cabane de Kaez",
            "A : regarder la cabane",
            "Un toit de planches, un lit de camp, une consigne clouée à la porte.",
            "La consigne est toujours clouée. Le lit n'est plus fait.",
            "La porte est ouverte. Le lit de camp est plié.");

    private final int largeur;
    private final int hauteur;
    /**
     * Each constant's last three strings arrive in this order: before the rupture, after the
     * rupture, after the bond.
     */
    private final String lieu, invite, avant, apresLaRupture, apresLeLien;

    Quotidien(String lieu, String invite, String avant, String apresLaRupture, String apresLeLien) {
        // Spots with no size get 0 for both width and height, which marks them as having no decor.
        this(0, 0, lieu, invite, avant, apresLaRupture, apresLeLien);
    }

    Quotidien(int largeur, int hauteur, String lieu, String invite,
              String avant, String apresLaRupture, String apresLeLien) {
        this.largeur = largeur;
        this.hauteur = hauteur;
        this.lieu = lieu;
        this.invite = invite;
        this.avant = avant;
        this.apresLaRupture = apresLaRupture;
        this.apresLeLien = apresLeLien;
    }

    /** Vrai lorsque ce point a un décor, c'est-à-dire une largeur non nulle. */
    public boolean aUnDecor() { return largeur > 0; }
    /**
     * aUnDecor checks only the width, so a non-zero height alone would not count as decor.
     */
    public int largeur() { return largeur; }
    public int hauteur() { return hauteur; }

    /** La phrase qui correspond à la phase du monde. */
    public String lecture(PhaseMonde phase) {
        // A switch expression with no default must cover every PhaseMonde constant, so adding a
        // phase will not compile until it is given a sentence here.
        return switch (phase) {
            case AVANT_LA_FISSURE -> avant;
            // The two middle phases share one sentence, so the text changes only on entering
            // PRESSION_INVERSEE and again on SOURCE_MUETTE.
            case PRESSION_INVERSEE, DETTE_A_NU -> apresLaRupture;
            case SOURCE_MUETTE -> apresLeLien;
        };
    }

    @Override public String lieu() { return lieu; }
    @Override public String invite() { return invite; }
    /**
     * Without a GameState, both the first and the repeat look fall back to the pre-rupture
     * sentence, whatever the current phase.
     */
    @Override public String observation() { return avant; }
    @Override public String relecture() { return avant; }
    /**
     * The phase is read at each call, so the same spot shows a new sentence once the world moves
     * on, even if it was already examined.
     */
    @Override public String observation(GameState etat) { return lecture(etat.phaseMonde()); }
    @Override public String relecture(GameState etat) { return lecture(etat.phaseMonde()); }
    /**
     * Both the seen check and the recording go to GameState, keyed by this constant.
     */
    @Override public boolean dejaExamine(GameState etat) { return etat.aVuLeQuotidien(this); }
    @Override public boolean noter(GameState etat) { return etat.noterLeQuotidien(this); }
}
