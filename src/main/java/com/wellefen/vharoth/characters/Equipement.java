package com.wellefen.vharoth.characters;

import java.util.ArrayList;
import java.util.List;

/**
 * Pièces d'équipement : une par emplacement, portées pour leurs bonus chiffrés et, pour
 * certaines, un pouvoir.
 */
public enum Equipement {
    // ——— Armes ———
    DAGUE      ("Dague ébréchée",     Emplacement.ARME, 30,  1, 1, 0, 0,  0, 0, "Rouillée mais maniable. +1 attaque"),
    /**
     * Each weapon's critical bonus lowers SEUIL_CRITIQUE_BASE by that much, so a bonus of 1 gives
     * 18 - 1 = 17. This matches the "critique dès 17" text, which must be edited by hand if either
     * number changes.
     */
    EPEE_COURTE("Épée courte",        Emplacement.ARME, 85,  2, 2, 0, 0,  0, 0, "L'acier honnête du village. +2 attaque"),
    HACHE      ("Hache de bûcheron",  Emplacement.ARME, 175, 4, 3, 0, 0,  0, 0, "Lourde, brutale, efficace. +3 attaque"),
    RAPIERE       ("Rapière",        Emplacement.ARME, 190, 4, 2, 0, 0,  0, 1, "Vive et précise. +2 attaque, critique dès 17"),
    LAME_ARGENT   ("Lame d'argent",  Emplacement.ARME, 300, 6, 4, 0, 0,  0, 1, "Mordante. +4 attaque, critique dès 17"),
    // ——— Armures ———
    TUNIQUE    ("Tunique de cuir",    Emplacement.ARMURE, 25,  1, 0, 1,  4,  0, 0, "Souple et discrète. +1 défense, +4 PV"),
    COTTE_MAILLES("Cotte de mailles", Emplacement.ARMURE, 80,  2, 0, 1,  8,  0, 0, "Anneaux serrés. +1 défense, +8 PV"),
    ROBE_MAGE  ("Robe de mage",       Emplacement.ARMURE, 150, 4, 0, 1,  4,  8, 0, "Tissée de fils d'argent. +1 défense, +4 PV, +8 PM"),
    HARNOIS    ("Harnois de fer",     Emplacement.ARMURE, 165, 4, 0, 2, 12,  0, 0, "Forgé pour la guerre. +2 défense, +12 PV"),
    PLATES        ("Armure de plates",Emplacement.ARMURE, 290, 6, 0, 3, 18,  0, 0, "Une forteresse portative. +3 défense, +18 PV"),
    // ——— Talismans ———
    ANNEAU_CUIVRE ("Anneau de cuivre",   Emplacement.TALISMAN, 40,  1, 0, 0,  0,  4, 0, "Un bourdonnement discret. +4 PM"),
    AMULETTE_SAPHIR("Amulette de saphir",Emplacement.TALISMAN, 110, 3, 0, 0,  0,  8, 0, "La pierre boit la fatigue. +8 PM"),
    CORNE_DIABLOTIN("Corne de diablotin",Emplacement.TALISMAN, 130, 4, 2, 0,  4,  0, 0, "Arrachée encore chaude. +2 attaque, +4 PV"),
    OEIL_VOUIVRE  ("Œil de vouivre",     Emplacement.TALISMAN, 200, 5, 0, 0,  0,  4, 1, "Il voit les failles. +4 PM, critique dès 17"),
    /**
     * A critical bonus of 2 gives a threshold of 18 - 2 = 16. The descriptions state these
     * thresholds as literal text.
     */
    COEUR_BRAISE  ("Cœur de braise",     Emplacement.TALISMAN, 340, 7, 0, 0,  0, 10, 2, "Il bat encore. +10 PM, critique dès 16"),
    // ——— Objets de boss ———
    // Jamais vendus : ils n'apparaissent pas au catalogue.
    LAME_GARDIEN   ("Lame du gardien",       Emplacement.ARME,     420, 7, 5, 0,  0,  0, 2, null, false,
            "Tremp\u00e9e dans le souffle d'un colosse. +5 attaque, critique d\u00e8s 16"),
    /**
     * Boss pieces go through the full constructor with vendue false, so catalogue never lists
     * them. Their prix still matters: ramasser compares prices to decide whether to wear a
     * picked-up piece.
     */
    CUIRASSE_GARDIEN("Cuirasse du gardien",  Emplacement.ARMURE,   400, 6, 0, 3, 12,  0, 0, null, false,
            "Une plaque arrach\u00e9e au veilleur. +3 d\u00e9fense, +12 PV"),
    ECAILLE_BASILIC("\u00c9caille de basilic", Emplacement.ARMURE, 460, 7, 0, 1,  6,  0, 0,
            Pouvoir.RESISTANCE_SIGNATURE, false,
            "Les coups d'apparat glissent dessus. +1 d\u00e9fense, +6 PV, r\u00e9sistance aux coups signature"),
    // Talismans à pouvoir, jamais vendus non plus.
    BOURSE_GLOUTON("Bourse du glouton", Emplacement.TALISMAN, 360, 7, 0,  0,  0,  4, 0,
            Pouvoir.OR_DOUBLE,      false, "Elle avale deux fois sa part. +4 PM, or doublé"),
    TALISMAN_SOUFFLE("Talisman du souffle", Emplacement.TALISMAN, 420, 7, 0, 0, 0,  6, 0,
            Pouvoir.SECOND_SOUFFLE, false, "Il vous retient une fois au bord. +6 PM, second souffle");

    /**
     * Declaration order here sets the order of catalogue: weapons, then armour, then talismans.
     */
    public enum Emplacement {
        ARME("Arme"), ARMURE("Armure"), TALISMAN("Talisman");

        public final String nom;
        Emplacement(String nom) { this.nom = nom; }
    }

    /**
     * Effet qui sort du simple bonus chiffré ; il ne vaut que tant que la pièce est portée.
     *
     * <ul>
     *   <li>{@link #OR_DOUBLE} double l'or gagné.</li>
     *   <li>{@link #SECOND_SOUFFLE} retient le joueur une fois à 1 PV au lieu du K.O.</li>
     *   <li>{@link #RESISTANCE_SIGNATURE} résiste aux coups signature.</li>
     * </ul>
     */
    public enum Pouvoir {
        OR_DOUBLE("or doubl\u00e9"), SECOND_SOUFFLE("second souffle"),
        RESISTANCE_SIGNATURE("r\u00e9sistance aux coups signature");
        public final String nom;
        Pouvoir(String nom) { this.nom = nom; }
    }

    // Seuil de base du coup critique, et plancher que les bonus de critique ne franchissent pas.
    public static final int SEUIL_CRITIQUE_BASE = 18;
    /**
     * The floor matters once bonuses stack across slots. LAME_GARDIEN plus COEUR_BRAISE gives 18 -
     * 4 = 14, which Player raises to 15.
     */
    public static final int SEUIL_CRITIQUE_MINIMUM = 15;

    /** Faux : la pièce n'apparaît jamais dans {@code catalogue}. */
    public final boolean vendue;

    /** {@code null} : seul le bonus chiffré compte. */
    public final Pouvoir pouvoir;

    public final String nom;
    public final Emplacement emplacement;
    public final int prix;
    public final int niveauRequis;
    public final int bonusAttaque;
    public final int bonusDefense;
    public final int bonusPvMax;
    public final int bonusPmMax;
    /** Recul posé sur {@link #SEUIL_CRITIQUE_BASE} quand la pièce est tenue. */
    public final int bonusCritique;
    public final String description;

    /**
     * This constructor makes a piece with no power that is sold.
     */
    Equipement(String nom, Emplacement emplacement, int prix, int niveauRequis,
               int bonusAttaque, int bonusDefense, int bonusPvMax, int bonusPmMax,
               int bonusCritique, String description) {
        this(nom, emplacement, prix, niveauRequis, bonusAttaque, bonusDefense, bonusPvMax, bonusPmMax,
                bonusCritique, null, description);
    }

    /**
     * This constructor makes a piece that is sold and has the given power, which may be null.
     */
    Equipement(String nom, Emplacement emplacement, int prix, int niveauRequis,
               int bonusAttaque, int bonusDefense, int bonusPvMax, int bonusPmMax,
               int bonusCritique, Pouvoir pouvoir, String description) {
        this(nom, emplacement, prix, niveauRequis, bonusAttaque, bonusDefense, bonusPvMax, bonusPmMax,
                bonusCritique, pouvoir, true, description);
    }

    /**
     * Every other constructor ends here, and only this one can set vendue to false.
     */
    Equipement(String nom, Emplacement emplacement, int prix, int niveauRequis,
               int bonusAttaque, int bonusDefense, int bonusPvMax, int bonusPmMax,
               int bonusCritique, Pouvoir pouvoir, boolean vendue, String description) {
        this.vendue = vendue;
        this.pouvoir = pouvoir;
        this.nom = nom;
        this.emplacement = emplacement;
        this.prix = prix;
        this.niveauRequis = niveauRequis;
        this.bonusAttaque = bonusAttaque;
        this.bonusDefense = bonusDefense;
        this.bonusPvMax = bonusPvMax;
        this.bonusPmMax = bonusPmMax;
        this.bonusCritique = bonusCritique;
        this.description = description;
    }

    /** Toutes les pièces d'un emplacement, vendues ou non. */
    public static List<Equipement> parEmplacement(Emplacement emplacement) {
        // The list follows enum declaration order. An emplacement that matches nothing, including
        // null, gives an empty list.
        List<Equipement> liste = new ArrayList<>();
        for (Equipement e : values()) {
            if (e.emplacement == emplacement) liste.add(e);
        }
        return liste;
    }

    /** Les pièces vendues accessibles au niveau du joueur, rangées par emplacement. */
    public static List<Equipement> catalogue(int niveauJoueur) {
        List<Equipement> liste = new ArrayList<>();
        for (Emplacement emplacement : Emplacement.values()) {
            for (Equipement e : parEmplacement(emplacement)) {
                // A level-1 player sees only DAGUE, TUNIQUE and ANNEAU_CUIVRE.
                if (e.vendue && niveauJoueur >= e.niveauRequis) liste.add(e);
            }
        }
        return liste;
    }

    /** Gains chiffrés, critique compris dès qu'il existe. */
    public String resume() {
        StringBuilder sb = new StringBuilder();
        // The first entry needs no separator, so it is appended directly. A piece with no positive
        // bonus gives an empty string.
        if (bonusAttaque > 0) sb.append('+').append(bonusAttaque).append(" att");
        if (bonusDefense > 0) ajouter(sb, "+" + bonusDefense + " déf");
        if (bonusPvMax > 0)   ajouter(sb, "+" + bonusPvMax + " PV");
        if (bonusPmMax > 0)   ajouter(sb, "+" + bonusPmMax + " PM");
        // This shows the piece's own threshold, not clamped and not combined with other pieces.
        // RAPIERE gives "+2 att · crit 17".
        if (bonusCritique > 0) ajouter(sb, "crit " + (SEUIL_CRITIQUE_BASE - bonusCritique));
        return sb.toString();
    }

    private static void ajouter(StringBuilder sb, String texte) {
        // The separator goes only between entries, never before the first.
        if (sb.length() > 0) sb.append(" · ");
        sb.append(texte);
    }
}
