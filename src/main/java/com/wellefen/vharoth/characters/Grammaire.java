package com.wellefen.vharoth.characters;

import java.util.EnumMap;
import java.util.Map;

/**
 * Le français du journal de combat : l'article, l'élision et l'accord de chaque espèce
 * (« une araignée », « l'orc », « du gobelin », « La gargouille est vaincue »).
 */
public final class Grammaire {

    /**
     * La forme d'une espèce : son genre, son élision, son nom courant (en minuscules, ou propre)
     * et ses articles indéfini et défini ; un nom propre n'a pas d'article.
     */
    record Forme(boolean feminin, boolean elision, String nom, String indefini, String defini) {

        static Forme masculin(String nom) {
            // Masculine nouns without elision take "un " and "le ". The trailing space is part of
            // the article, so the article joins the name directly.
            return new Forme(false, false, nom, "un ", "le ");
        }

        static Forme feminin(String nom) {
            return new Forme(true, false, nom, "une ", "la ");
        }

        static Forme elide(boolean feminin, String nom) {
            // An elided noun keeps its gendered indefinite article but shares "l'", with no space,
            // as in "l'orc" and "l'araignée".
            return new Forme(feminin, true, nom, feminin ? "une " : "un ", "l'");
        }

        static Forme propre(String nom) {
            // With empty articles every article-based form reduces to the bare name, and
            // complementDe gives "de Vharoth".
            return new Forme(false, false, nom, "", "");
        }

        /** Le hachage des champs d'une forme, à la manière d'un record. */
        public static int hachage(
                boolean feminin, boolean elision, Object nom, Object indefini, Object defini) {
            // Combines the fields in declaration order with the factor 31, starting from 0.
            // Boolean.hashCode gives 1231 or 1237 and a null field counts 0, so all false and null
            // give 1179246944.
            int result = 0;
            result = 31 * result + Boolean.hashCode(feminin);
            result = 31 * result + Boolean.hashCode(elision);
            result = 31 * result + java.util.Objects.hashCode(nom);
            result = 31 * result + java.util.Objects.hashCode(indefini);
            result = 31 * result + java.util.Objects.hashCode(defini);
            return result;
        }
    }

    private static final Map<EnemyType, Forme> FORMES = new EnumMap<>(EnemyType.class);

    static {
        FORMES.put(EnemyType.GLUANT, Forme.masculin("gluant"));
        FORMES.put(EnemyType.CHAUVE_SOURIS, Forme.feminin("chauve-souris"));
        FORMES.put(EnemyType.GOBELIN, Forme.masculin("gobelin"));
        FORMES.put(EnemyType.ARAIGNEE, Forme.elide(true, "araignée"));
        FORMES.put(EnemyType.SQUELETTE, Forme.masculin("squelette"));
        FORMES.put(EnemyType.BANDIT, Forme.masculin("bandit"));
        FORMES.put(EnemyType.ORC, Forme.elide(false, "orc"));
        FORMES.put(EnemyType.GARGOUILLE, Forme.feminin("gargouille"));
        FORMES.put(EnemyType.DIABLOTIN, Forme.masculin("diablotin"));
        FORMES.put(EnemyType.SPECTRE, Forme.masculin("spectre"));
        FORMES.put(EnemyType.CYCLOPE, Forme.masculin("cyclope"));
        FORMES.put(EnemyType.LARVE, Forme.feminin("larve"));
        FORMES.put(EnemyType.CHAMPIGNON, Forme.masculin("champignon"));
        FORMES.put(EnemyType.SERPENT, Forme.masculin("serpent"));
        FORMES.put(EnemyType.KAPPA, Forme.masculin("kappa"));
        FORMES.put(EnemyType.SAURIEN, Forme.masculin("saurien"));
        FORMES.put(EnemyType.CRANE_ARDENT, Forme.masculin("crâne ardent"));
        FORMES.put(EnemyType.OEIL, Forme.elide(false, "œil"));
        FORMES.put(EnemyType.FLAMME, Forme.feminin("flamme"));
        FORMES.put(EnemyType.DRAGON, Forme.propre("Vharoth"));
        FORMES.put(EnemyType.MANNEQUIN, Forme.masculin("mannequin"));
        FORMES.put(EnemyType.GRAND_ESPRIT, Forme.masculin("Grand Esprit"));
        FORMES.put(EnemyType.CYCLOPE_DEMON, Forme.masculin("cyclope démon"));
        FORMES.put(EnemyType.GRANDE_FLAMME, Forme.feminin("Grande Flamme"));
        FORMES.put(EnemyType.TENGU, Forme.masculin("Tengu"));
    }

    private Grammaire() {}

    static Forme forme(EnemyType type) {
        Forme f = FORMES.get(type);
        // A type absent from FORMES falls back to a masculine, lowercase form of its nom, with no
        // elision.
        return f != null ? f : Forme.masculin(type.nom.toLowerCase(java.util.Locale.ROOT));
    }

    /** Le nom, suivi de « redoutable » pour un ennemi redoutable. */
    private static String nom(Enemy e) {
        return forme(e.getType()).nom() + (e.estRedoutable() ? " redoutable" : "");
    }

    /** « un gobelin », « une araignée redoutable », « Vharoth ». */
    public static String designation(Enemy e) {
        return forme(e.getType()).indefini() + nom(e);
    }

    /** « le gobelin », « l'araignée », « Vharoth ». */
    public static String designationDefinie(Enemy e) {
        return forme(e.getType()).defini() + nom(e);
    }

    /** « du gobelin », « de la gargouille », « de l'orc », « de Vharoth ». */
    public static String complementDe(EnemyType t) {
        Forme f = forme(t);
        // Only the masculine "le " contracts to "du ". "la " and "l'" keep "de " in front, and an
        // empty article leaves a bare "de ".
        return (f.defini().equals("le ") ? "du " : "de " + f.defini()) + f.nom();
    }

    /** « Le gobelin est vaincu », « L'araignée est vaincue ». */
    public static String estVaincu(Enemy e) {
        String sujet = designationDefinie(e);
        // Only the first letter is raised, so "l'araignée" becomes "L'araignée" and a proper noun
        // is unchanged. Agreement follows the gender alone, not "redoutable".
        return Character.toUpperCase(sujet.charAt(0)) + sujet.substring(1)
                + (forme(e.getType()).feminin() ? " est vaincue" : " est vaincu");
    }
}
