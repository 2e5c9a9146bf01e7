package com.wellefen.vharoth.characters;

/**
 * Le bestiaire : nom, niveau, statistiques, allure d'errance, rang (Vharoth, gardiens des
 * postes) et, pour certains, un coup signature annoncé et une pièce de butin.
 */
public enum EnemyType {
    // ——— Les bêtes de la vallée et des puits ———
    GLUANT       ("Gluant",         1, 22,  7,  2, 0.6),
    CHAUVE_SOURIS("Chauve-souris",  1, 18,  8,  1, 1.3,
            new AttaqueSpeciale("Succion", 3, Famille.DRAIN)),
    GOBELIN      ("Gobelin",        1, 28,  9,  3, 1.0),
    ARAIGNEE     ("Araignée",       1, 24,  9,  2, 1.1,
            new AttaqueSpeciale("Morsure venimeuse", 3, Famille.ALTERATION)),
    SQUELETTE    ("Squelette",      2, 40, 12,  5, 0.8),
    BANDIT       ("Bandit",         2, 38, 12,  4, 1.0,
            new AttaqueSpeciale("Coup de gourdin", 3, Famille.BRISE_GARDE)),
    ORC          ("Orc",            2, 55, 14,  6, 0.9,
            new AttaqueSpeciale("Charge", 4, Famille.DEGATS)),
    GARGOUILLE   ("Gargouille",     3, 60, 15,  9, 0.5,
            new AttaqueSpeciale("Poids de pierre", 4, Famille.BRISE_GARDE)),
    DIABLOTIN    ("Diablotin",      3, 45, 16,  5, 1.3,
            new AttaqueSpeciale("Braise", 3, Famille.ALTERATION), Equipement.CORNE_DIABLOTIN),
    SPECTRE      ("Spectre",        3, 50, 15,  6, 1.0,
            new AttaqueSpeciale("Étreinte glacée", 3, Famille.DRAIN)),
    CYCLOPE      ("Cyclope",        4, 80, 18,  8, 0.7,
            new AttaqueSpeciale("Massue", 4, Famille.BRISE_GARDE)),
    LARVE        ("Larve",          1, 16,  6,  1, 0.5),
    CHAMPIGNON   ("Champignon",     1, 20,  6,  2, 0.0,
            new AttaqueSpeciale("Spores", 3, Famille.ALTERATION)),
    SERPENT      ("Serpent",        1, 22,  9,  2, 1.2,
            new AttaqueSpeciale("Morsure venimeuse", 3, Famille.ALTERATION)),
    KAPPA        ("Kappa",          2, 42, 11,  6, 0.8),
    SAURIEN      ("Saurien",        2, 48, 13,  6, 1.0,
            new AttaqueSpeciale("Coup de queue", 4, Famille.BRISE_GARDE), Equipement.ECAILLE_BASILIC),
    CRANE_ARDENT ("Crâne ardent",   4, 55, 18,  6, 1.2,
            new AttaqueSpeciale("Rire de braise", 3, Famille.ALTERATION)),
    OEIL         ("Œil",            3, 40, 15,  4, 0.9,
            new AttaqueSpeciale("Regard vide", 3, Famille.DRAIN)),
    FLAMME       ("Flamme",         3, 38, 16,  3, 1.3,
            new AttaqueSpeciale("Embrasement", 3, Famille.ALTERATION)),
    // ——— Vharoth, au fond de l'antre ———
    DRAGON       ("Vharoth",       10, 400, 30, 14, 0.0, true, false,
            new AttaqueSpeciale("Souffle du lien", 3, Famille.DEGATS), null),
    // ——— Le mannequin d'Orin : il annonce son coup pour apprendre la garde ———
    MANNEQUIN    ("Mannequin",      1, 30,  4,  1, 0.0,
            new AttaqueSpeciale("Coup de balancier", 3, Famille.DEGATS)),
    // ——— Les gardiens des postes : ils tiennent le sceau et ne bougent pas ———
    GRAND_ESPRIT ("Grand Esprit",   6, 160, 22, 10, 0.0, false, true,
            new AttaqueSpeciale("Souffle des profondeurs", 3, Famille.DRAIN), Equipement.CUIRASSE_GARDIEN),
    CYCLOPE_DEMON("Cyclope démon",  7, 190, 25, 11, 0.0, false, true,
            new AttaqueSpeciale("Écrasement", 3, Famille.BRISE_GARDE), Equipement.LAME_GARDIEN),
    GRANDE_FLAMME("Grande Flamme",  7, 170, 26,  9, 0.0, false, true,
            new AttaqueSpeciale("Brasier", 3, Famille.ALTERATION), Equipement.BOURSE_GLOUTON),
    TENGU        ("Tengu",          8, 200, 27, 12, 0.0, false, true,
            new AttaqueSpeciale("Bourrasque", 3, Famille.BRISE_GARDE), Equipement.TALISMAN_SOUFFLE);

    /** Ce que fait un coup signature en plus de ses dégâts. */
    public enum Famille {
        /** Des dégâts, sans plus. */
        DEGATS,
        /** Un venin qui mord aux tours suivants. */
        ALTERATION,
        /** Des PM qui s'envolent. */
        DRAIN,
        /** Il passe la garde. */
        BRISE_GARDE
    }

    /** Le coup signature, annoncé un tour à l'avance, tous les {@code frequence} tours de l'ennemi. */
    public record AttaqueSpeciale(String nom, int frequence, Famille famille) {}

    public final String nom;
    public final int niveau;
    public final int pv;
    public final int attaque;
    public final int defense;
    /** Facteur de vitesse ; 0 : ne bouge jamais. */
    public final double vitesseErrance;
    /** Vharoth. */
    public final boolean boss;
    /** Gardien d'un poste. */
    public final boolean gardien;
    /** {@code null} : pas de coup signature. */
    public final AttaqueSpeciale speciale;
    /** {@code null} : pas de pièce propre à l'espèce. */
    public final Equipement butin;

    EnemyType(String nom, int niveau, int pv, int attaque, int defense, double vitesseErrance) {
        this(nom, niveau, pv, attaque, defense, vitesseErrance, false, false, null, null);
    }

    EnemyType(String nom, int niveau, int pv, int attaque, int defense, double vitesseErrance,
              AttaqueSpeciale speciale) {
        this(nom, niveau, pv, attaque, defense, vitesseErrance, false, false, speciale, null);
    }

    EnemyType(String nom, int niveau, int pv, int attaque, int defense, double vitesseErrance,
              AttaqueSpeciale speciale, Equipement butin) {
        this(nom, niveau, pv, attaque, defense, vitesseErrance, false, false, speciale, butin);
    }

    EnemyType(String nom, int niveau, int pv, int attaque, int defense, double vitesseErrance,
              boolean boss, boolean gardien, AttaqueSpeciale speciale, Equipement butin) {
        this.nom = nom;
        this.niveau = niveau;
        this.pv = pv;
        this.attaque = attaque;
        this.defense = defense;
        this.vitesseErrance = vitesseErrance;
        this.boss = boss;
        this.gardien = gardien;
        this.speciale = speciale;
        this.butin = butin;
    }

    /** Le mannequin d'entraînement d'Orin. */
    public boolean estMannequin() {
        return this == MANNEQUIN;
    }
}
