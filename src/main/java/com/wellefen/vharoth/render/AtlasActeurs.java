/*
 * Maps the hero, the merchant, each creature type and each NPC to the Acteur whose sheet resource
 * draws it, and hands those actors to the renderer. Creature actors are fixed once in a static
 * block, four of them built with Acteur.bande from the guardian folder. NPC actors are built
 * lazily on first request and kept in HABITANTS, so later calls return the same instance.
 * prechargerLesActeurs walks all of them to load their sheets through an Atelier ahead of use, and
 * facteurPour and planchePortrait derive scaled sheets from that same Atelier.
 */
package com.wellefen.vharoth.render;

import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Pnj;

import java.util.EnumMap;
import java.util.Map;

public final class AtlasActeurs {

    /**
     * L'acteur de chaque type de créature.
     */
    static final Map<EnemyType, Acteur> CREATURES = new EnumMap<>(EnemyType.class);

    static final Acteur HEROS = new Acteur("/tuiles/acteurs/heros.png");

    static final Acteur MARCHAND = new Acteur("/tuiles/acteurs/marchand.png");

    static {
        CREATURES.put(EnemyType.GLUANT, new Acteur("/tuiles/acteurs/gluant.png"));
        CREATURES.put(EnemyType.CHAUVE_SOURIS, new Acteur("/tuiles/acteurs/chauve-souris.png"));
        CREATURES.put(EnemyType.GOBELIN, new Acteur("/tuiles/acteurs/gobelin.png"));
        CREATURES.put(EnemyType.ARAIGNEE, new Acteur("/tuiles/acteurs/araignee.png"));
        CREATURES.put(EnemyType.SQUELETTE, new Acteur("/tuiles/acteurs/squelette.png"));
        CREATURES.put(EnemyType.BANDIT, new Acteur("/tuiles/acteurs/bandit.png"));
        CREATURES.put(EnemyType.ORC, new Acteur("/tuiles/acteurs/orc.png"));
        CREATURES.put(EnemyType.GARGOUILLE, new Acteur("/tuiles/acteurs/gargouille.png"));
        CREATURES.put(EnemyType.DIABLOTIN, new Acteur("/tuiles/acteurs/diablotin.png"));
        CREATURES.put(EnemyType.SPECTRE, new Acteur("/tuiles/acteurs/spectre.png"));
        CREATURES.put(EnemyType.CYCLOPE, new Acteur("/tuiles/acteurs/cyclope.png"));
        CREATURES.put(EnemyType.LARVE, new Acteur("/tuiles/acteurs/larve.png"));
        CREATURES.put(EnemyType.CHAMPIGNON, new Acteur("/tuiles/acteurs/champignon.png"));
        CREATURES.put(EnemyType.SERPENT, new Acteur("/tuiles/acteurs/serpent.png"));
        CREATURES.put(EnemyType.KAPPA, new Acteur("/tuiles/acteurs/kappa.png"));
        CREATURES.put(EnemyType.SAURIEN, new Acteur("/tuiles/acteurs/saurien.png"));
        CREATURES.put(EnemyType.CRANE_ARDENT, new Acteur("/tuiles/acteurs/crane.png"));
        CREATURES.put(EnemyType.OEIL, new Acteur("/tuiles/acteurs/oeil.png"));
        CREATURES.put(EnemyType.FLAMME, new Acteur("/tuiles/acteurs/flamme.png"));
        CREATURES.put(EnemyType.DRAGON, new Acteur("/tuiles/acteurs/dragon.png"));
        CREATURES.put(EnemyType.MANNEQUIN, new Acteur("/tuiles/acteurs/mannequin.png"));
        CREATURES.put(EnemyType.GRAND_ESPRIT, Acteur.bande("/tuiles/gardiens/grand-esprit.png"));
        CREATURES.put(EnemyType.CYCLOPE_DEMON, Acteur.bande("/tuiles/gardiens/cyclope-demon.png"));
        CREATURES.put(EnemyType.GRANDE_FLAMME, Acteur.bande("/tuiles/gardiens/grande-flamme.png"));
        CREATURES.put(EnemyType.TENGU, Acteur.bande("/tuiles/gardiens/tengu.png"));
    }

    private AtlasActeurs() {
    }

    /**
     * Le facteur entier, au moins 1, qui amène la planche d'une créature à environ {@code cibleFinale} pixels.
     */
    public static int facteurPour(Atelier atelier, EnemyType type, int cibleFinale) {
        // Rounds the ratio of target size to the creature sheet's side and floors it at 1: with a
        // target of 64, a side of 16 gives 4, a side of 48 gives round(1.33) = 1, and a side of
        // 200 gives round(0.32) = 0, raised to 1.
        return Math.max(1, Math.round((float) cibleFinale / creature(type).cote(atelier)));
    }

    /**
     * Les acteurs des PNJ, créés à la demande.
     */
    static final Map<Pnj, Acteur> HABITANTS = new EnumMap<>(Pnj.class);

    /**
     * Les visages des PNJ.
     */
    static final Map<Pnj, Tileset> VISAGES = new EnumMap<>(Pnj.class);
    /**
     * Loads the portrait sheet named after the NPC's fichier; at factor 1 the loaded sheet itself
     * is returned, any other factor goes through atelier.agrandir.
     */
    public static Planche planchePortrait(Atelier atelier, Pnj pnj, int facteur) {
        String ressource = "/tuiles/portraits/" + pnj.fichier + ".png";
        Planche entiere = atelier.charger(ressource);
        return facteur == 1 ? entiere : atelier.agrandir(entiere, facteur);
    }
    /**
     * La créature du type demandé, ou {@code null} s'il n'a pas encore son acteur.
     */
    public static Acteur creature(EnemyType type) {
        return CREATURES.get(type);
    }

    /**
     * Charge d'avance les planches du héros, du marchand, des créatures et des PNJ.
     */
    public static void prechargerLesActeurs(Atelier atelier) {
        atelier.charger(HEROS.ressource());
        atelier.charger(MARCHAND.ressource());
        // Creature types missing from CREATURES are skipped rather than loaded.
        for (EnemyType type : EnemyType.values()) {
            Acteur acteur = creature(type);
            if (acteur != null) {
                atelier.charger(acteur.ressource());
            }
        }
        // Going through pnj() also creates and stores each NPC's actor, so after preloading
        // HABITANTS holds every Pnj.
        for (Pnj pnj : Pnj.values()) {
            atelier.charger(pnj(pnj).ressource());
        }
    }

    public static Acteur heros() {
        return HEROS;
    }

    public static Acteur marchand() {
        return MARCHAND;
    }

    /**
     * L'acteur d'un PNJ, créé à la première demande.
     */
    public static Acteur pnj(Pnj pnj) {
        // computeIfAbsent keys on the enum constant, so each NPC gets a single Acteur whose path
        // comes from its fichier field.
        return HABITANTS.computeIfAbsent(pnj, p -> new Acteur("/tuiles/pnj/" + p.fichier + ".png"));
    }
}
