package com.wellefen.vharoth.combat;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;

import java.util.Random;

/**
 * Les règles du combat, au d20 : le jet d'attaque et son critique, le poids
 * des coups annoncés, la garde, le venin et le drain, la fuite, et la leçon
 * du mannequin. Aucun état ici, que des règles.
 */
public final class ReglesCombat {

    /** La défense de base à franchir : le jet plus l'attaque doit atteindre 10 + défense. */
    public static final int DEFENSE_DE_BASE = 10;
    /** Un 1 naturel manque toujours, sauf un coup sans échappatoire. */
    public static final int ECHEC_NATUREL = 1;
    /** Le critique double les dégâts. */
    public static final double MULTIPLICATEUR_CRITIQUE = 2.0;

    /** Poids d'un coup annoncé selon sa famille. */
    public static final double COUP_ANNONCE = 2.0;
    public static final double COUP_ANNONCE_BRISE_GARDE = 1.5;
    public static final double COUP_ANNONCE_A_EFFET = 1.2;
    /** Le boss appuie ses coups annoncés. */
    public static final double APPUI_DU_BOSS = 1.25;
    /** Le veilleur lié retient un battement : les coups annoncés pèsent moins. */
    public static final double RETENUE_DU_VEILLEUR = 0.75;

    /** Part des dégâts d'un coup signature qui passe une résistance. */
    public static final double PART_RESISTEE = 0.6;

    /** Le venin : tours de morsure, un de moins sous la garde, et PV par morsure. */
    public static final int TOURS_DE_POISON = 3;
    public static final int MORSURE_MIN = 2;
    public static final int MORSURE_MAX = 4;

    /** Le drain : PM pris, moitié moins sous la garde. */
    public static final int PM_DRAINES = 8;

    /** Coups annoncés du mannequin à lire (parer) pour que la leçon soit prise. */
    public static final int PARADES_DE_LA_LECON = 2;

    /** La fuite réussit quand le jet, plus deux par niveau d'avance, atteint ce seuil. */
    public static final int SEUIL_DE_FUITE = 8;

    /** Le résultat d'un jet d'attaque : touché ou non, critique, le jet du d20 et les dégâts avant résistances. */
    public record Resolution(boolean touche, boolean critique, int jet, int degatsBruts) {

        /** Le hachage des champs d'une résolution, à la manière d'un record. */
        public static int hachage(
                boolean touche,
                boolean critique,
                int jet,
                int degatsBruts) {
            int result = 0;
            result = 31 * result + Boolean.hashCode(touche);
            result = 31 * result + Boolean.hashCode(critique);
            result = 31 * result + jet;
            result = 31 * result + degatsBruts;
            return result;
        }
    }

    private ReglesCombat() {
    }

    /**
     * Un jet d'attaque : le d20 plus l'attaque contre 10 plus la défense. Un jet au moins égal à
     * {@code seuilCritique} est un critique et touche toujours ; un 1 manque toujours ; un coup
     * {@code sansEchappatoire} touche quoi qu'il arrive. Les dégâts : l'attaque moins la moitié de
     * la défense, à ±20 %, fois le multiplicateur, doublés au critique ; au moins 1.
     */
    public static Resolution resoudreAttaque(Random r, int attaque, int defense, double multiplicateur,
                                             boolean sansEchappatoire, int seuilCritique) {
        // The roll ranges over 1 to 20 inclusive.
        int jet = r.nextInt(20) + 1;
        // A seuilCritique of 20 makes only a natural 20 critical. At 1 or lower every roll is
        // critical, a natural 1 included, and that 1 then hits.
        boolean critique = jet >= seuilCritique;
        // Example: attaque 12 against defense 6 needs jet + 12 ≥ 16, so any roll from 4 up hits.
        boolean touche = sansEchappatoire || critique
                || (jet > ECHEC_NATUREL && jet + attaque >= DEFENSE_DE_BASE + defense);
        // Half the defense keeps its fraction. base never drops below 1, so a weak attacker still
        // scales with the multipliers.
        double base = Math.max(1, attaque - defense / 2.0);
        // The spread is drawn even on a miss, so every call takes exactly two values from r. It
        // runs from 0.80 to 1.20 in hundredths.
        double ecart = 0.8 + r.nextInt(41) / 100.0;
        // Example: base 9, spread 1.00, multiplier 2.0 and a critical give 9 × 1 × 2 × 2 = 36.
        double degats = base * ecart * multiplicateur * (critique ? MULTIPLICATEUR_CRITIQUE : 1.0);
        // A miss always reports 0 damage, and a hit always reports at least 1.
        return new Resolution(touche, critique, jet, touche ? Math.max(1, (int) Math.round(degats)) : 0);
    }

    /** Le poids d'un coup annoncé : selon sa famille, appuyé par le boss, allégé si le veilleur est lié. */
    public static double multiplicateurDuCoupAnnonce(EnemyType.AttaqueSpeciale s, boolean boss, boolean veilleurLie) {
        // Every family other than DEGATS and BRISE_GARDE weighs 1.2.
        double poids = switch (s.famille()) {
            case DEGATS -> COUP_ANNONCE;
            case BRISE_GARDE -> COUP_ANNONCE_BRISE_GARDE;
            default -> COUP_ANNONCE_A_EFFET;
        };
        if (boss) poids *= APPUI_DU_BOSS;
        // The two factors stack. A DEGATS blow from the boss while the watcher is bound weighs 2.0
        // × 1.25 × 0.75 = 1.875.
        if (veilleurLie) poids *= RETENUE_DU_VEILLEUR;
        return poids;
    }

    /** Le libellé du coup annoncé : son nom, et ce qu'il fait quand ce n'est pas que frapper. */
    public static String libelleDeLIntention(EnemyType.AttaqueSpeciale s) {
        return s.nom() + switch (s.famille()) {
            case ALTERATION -> " (venin)";
            case DRAIN -> " (vole des PM)";
            case BRISE_GARDE -> " (brise la garde)";
            default -> "";
        };
    }

    /**
     * Les dégâts qui restent : un coup signature est réduit par la résistance aux signatures, et une
     * garde tenue divise le reste par deux, sauf si le coup l'a franchie. Au moins 1.
     */
    public static int degatsApresResistances(int bruts, boolean coupSignature, boolean resisteSignature,
                                             boolean gardeTenue, boolean gardeFranchie) {
        double reste = bruts;
        // Resistance applies first, and rounding happens once at the end: 10 raw becomes 6, then 3
        // under a held guard.
        if (coupSignature && resisteSignature) reste *= PART_RESISTEE;
        if (gardeTenue && !gardeFranchie) reste /= 2;
        // Even 0 raw damage comes out as 1.
        return Math.max(1, (int) Math.round(reste));
    }

    /** Les tours de venin : un de moins quand la garde couvrait le coup. */
    public static int toursDePoison(boolean gardeTenue) {
        // Three turns, or two under the guard.
        return gardeTenue ? TOURS_DE_POISON - 1 : TOURS_DE_POISON;
    }

    /** Les PV qu'ôte chaque morsure du venin. */
    public static int morsureDuPoison(Random r) {
        // Uniform over 2, 3 and 4 inclusive.
        return MORSURE_MIN + r.nextInt(MORSURE_MAX - MORSURE_MIN + 1);
    }

    /** Les PM que prend un drain : moitié moins sous la garde. */
    public static int pmDraines(boolean gardeTenue) {
        // Integer halving: 8 becomes 4.
        return gardeTenue ? PM_DRAINES / 2 : PM_DRAINES;
    }

    /** « 1 tour », « 2 tours ». */
    public static String tours(int n) {
        // 0 and 1 both take the singular.
        return n + (n > 1 ? " tours" : " tour");
    }

    /** Le mannequin cède quand le héros a paré ses deux coups annoncés ; aucun autre ennemi ne donne de leçon. */
    public static boolean laLeconEstPrise(Enemy e, int parades) {
        // A null enemy gives false rather than failing.
        return e != null && e.getType().estMannequin() && parades >= PARADES_DE_LA_LECON;
    }

    /** On fuit tout, sauf le boss. */
    public static boolean peutFuir(Enemy e) {
        // A null enemy cannot be fled.
        return e != null && !e.getType().boss;
    }

    /** La fuite : le jet, plus deux par niveau d'avance sur l'ennemi (moins deux par niveau de retard), contre le seuil. */
    public static boolean fuiteReussie(int jet, int niveauHeros, int niveauEnnemi) {
        // Example: a level 3 hero against level 5 needs a roll of 12 or more. Three levels ahead
        // lowers the need to 2.
        return jet + 2 * (niveauHeros - niveauEnnemi) >= SEUIL_DE_FUITE;
    }
}
