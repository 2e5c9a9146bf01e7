package com.wellefen.vharoth.combat;

import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.characters.Item;

import java.util.Random;

/**
 * Ce qu'un ennemi vaincu laisse : l'expérience et l'or, parfois une fiole, le
 * trésor du dragon, et parfois sa pièce d'équipement.
 */
public final class RecompensesCombat {

    /** Chance qu'une fiole tombe d'une créature ordinaire ; un gardien en laisse toujours une. */
    public static final double CHANCE_DE_FIOLE = 0.2;
    /** Chances que la pièce d'un ennemi tombe : ordinaire, redoutable ; un gardien ou le boss la laisse toujours. */
    public static final double CHANCE_DE_PIECE = 0.1;
    public static final double CHANCE_DE_PIECE_REDOUTABLE = 0.5;

    /** Le butin d'un ennemi : l'XP, l'or, la fiole trouvée (ou null), et le trésor du dragon. */
    public record Butin(int xp, int or, Item potion, boolean tresorDuDragon) {

        /** Le hachage des champs d'un butin, à la manière d'un record. */
        public static int hachage(
                boolean tresorDuDragon,
                int xp,
                int or,
                Object potion) {
            int result = 0;
            result = 31 * result + Boolean.hashCode(tresorDuDragon);
            result = 31 * result + xp;
            result = 31 * result + or;
            result = 31 * result + java.util.Objects.hashCode(potion);
            return result;
        }
    }

    private RecompensesCombat() {
    }

    /**
     * Tire le butin d'un ennemi de ce type. L'XP suit le niveau et la carrure ; l'or suit le
     * niveau, au hasard, réduit à {@code partDOr} (les hommes du péage n'en portent qu'une part).
     * Le boss laisse son trésor.
     */
    public static Butin tirer(Random r, EnemyType type, double partDOr) {
        // Example: level 2, 20 HP and attack 5 give 20 + 5 + 5 = 30 XP. pv / 4 is integer
        // division.
        int xp = type.niveau * 10 + type.pv / 4 + type.attaque;
        // For level 2 this is 12 plus 0 to 12, so 12 to 24 gold. The bound niveau * 4 + 5 stays
        // positive for any level of 0 or more.
        int orDeBase = type.niveau * 6 + r.nextInt(type.niveau * 4 + 5);
        if (type.gardien || type.boss) orDeBase *= 3;
        // The tripling comes before the share, and rounding happens once: 36 gold at partDOr 0.5
        // gives 18.
        int or = (int) Math.round(orDeBase * partDOr);
        Item potion = null;
        // A guardian always drops a vial, and the boss never does unless it is also a guardian.
        // nextDouble is drawn only for ordinary creatures, so the random stream advances
        // differently for each kind.
        if (type.gardien || (!type.boss && r.nextDouble() < CHANCE_DE_FIOLE)) {
            // From level 3 up the vial is a super potion.
            potion = type.niveau >= 3 ? Item.SUPER_POTION : Item.POTION;
        }
        return new Butin(xp, or, potion, type.boss);
    }

    /**
     * La pièce qu'un ennemi laisse peut-être : celle de son type, si le héros ne l'a pas déjà.
     * Un gardien ou le boss la laisse toujours, un redoutable une fois sur deux, les autres
     * rarement. Null quand rien ne tombe.
     */
    public static Equipement tirerEquipement(Random r, EnemyType type, boolean redoutable, boolean butinDejaPossede) {
        // These early returns draw nothing from r, so an absent or already owned piece leaves the
        // random sequence untouched.
        if (type.butin == null || butinDejaPossede) return null;
        // A guardian or the boss draws nothing either: the piece is certain.
        if (type.gardien || type.boss) return type.butin;
        double chance = redoutable ? CHANCE_DE_PIECE_REDOUTABLE : CHANCE_DE_PIECE;
        return r.nextDouble() < chance ? type.butin : null;
    }
}
