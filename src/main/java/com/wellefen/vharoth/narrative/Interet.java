/*
 * Ten examinable points of interest, each holding the place, key prompt, first observation and
 * second-look text that PointExaminable asks for. PISTE_DOREE and BORNE_SUD give their own effet,
 * which passes on the result of a GameState call; the other eight keep the effet that
 * PointExaminable supplies. Two static read-only sets group three underground constants and two
 * counted as manifestations. They are built after the constants exist, and changing them through
 * their views throws UnsupportedOperationException. Whether a point was seen, and its recording,
 * go through aExamine and noterCuriosite, kept apart from the calls IndiceEau makes.
 */
package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.engine.GameState;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Point d'intérêt examinable ; certains ont un effet propre via
 *  `effet(GameState)`.
 */
public enum Interet implements PointExaminable {

    ABREUVOIR_KAPPAS(
            "la grève du lac",
            "A : regarder ce qu'ils boivent",
            "Un dépôt laiteux trouble l'eau du bord. Les kappas ne boivent pas l'eau : ils cherchent le dépôt.",
            "L'eau du bord reste laiteuse. Ils boivent comme nous buvons."),

    NUEE_DU_BOIS(
            "la lisière du bois",
            "A : guetter la nuée",
            "La nuée s'arrête d'un bloc — trois battements de silence — puis repart.",
            "La nuée bat toujours. Trois silences, comme à la place."),

    /**
     * The constant body makes PISTE_DOREE an anonymous subclass, so its getClass() is not
     * Interet.class; use getDeclaringClass() when comparing by class.
     */
    PISTE_DOREE(
            "les ailes tombées, derrière le bois",
            "A : suivre les ailes tombées",
            "Des ailes au sol, toutes au même endroit. L'une d'elles a un reflet d'or.",
            "Les ailes sont toujours là. La dorée revient ici, Nils a raison.") {
        @Override
        public boolean effet(GameState etat) {
            // This returns whatever leverLaDoree reports instead of a fixed value, so the caller
            // sees the outcome of that call.
            return etat.leverLaDoree();
        }
    },

    BORNE_SUD(
            "la borne sud, au départ de la route",
            "A : examiner la borne",
            "Le fer de l'insigne est descellé. Un nom à demi effacé commence par M.",
            "La borne tient. Le fer a retrouvé son logement.") {
        @Override
        public boolean effet(GameState etat) {
            // It follows the same pattern as PISTE_DOREE: the result of reposerLInsigne becomes
            // the result of the examination effect.
            return etat.reposerLInsigne();
        }
    },

    /**
     * FOSSE_DE_LA_HALTE belongs to MANIFESTATIONS together with PIERRE_AUX_DORURES; none of the
     * other eight constants are in that set.
     */
    FOSSE_DE_LA_HALTE(
            "le fossé de la halte",
            "A : toucher l'eau du fossé",
            "L'eau du fossé remonte, tiède, à contre-pente. Rien ne l'y pousse d'en haut.",
            "Le fossé sourd toujours. La pente n'y peut rien : ça vient d'en bas."),

    PIERRE_AUX_DORURES(
            "la pierre qui suinte, au col",
            "A : examiner la pierre",
            "La pierre sue une résine claire. Des poils, des plumes collées : on s'y frotte.",
            "La résine perle encore. Les bêtes qui brillent viennent d'ici."),

    /**
     * ATELIER_DE_LA_VEINE is listed in SOUTERRAINES with REGISTRE_DES_PAYES and EFFETS_DU_POSTE. A
     * new underground point joins that set only if it is added there explicitly.
     */
    ATELIER_DE_LA_VEINE(
            "l'atelier, à mi-profondeur du puits",
            "A : examiner l'établi",
            "Un établi, des gabarits de conduite, des coins numérotés. Rangés, pas abandonnés.",
            "Les gabarits épousent la conduite de la place. On entretenait, ici."),

    REGISTRE_DES_PAYES(
            "le registre, à l'atelier du puits",
            "A : lire le registre",
            "Un registre relié. Trois noms par page, trois parts par ligne. La dernière page n'est pas signée.",
            "La dernière ligne attend trois signatures qui ne sont pas venues."),

    PUITS_CONDAMNE(
            "le puits condamné, adossé à la montagne",
            "A : regarder le chantier bouché",
            "Le puits s'arrête à dix toises. Rebouché du dedans — et son parement manque : on a remonté les pierres de taille.",
            "Rebouché du dedans, et dépouillé de ses pierres. Personne n'est ressorti par là."),

    LAVOIR(
            "le lavoir, au bord de l'eau",
            "A : regarder le lavoir",
            "Une pierre plate, usée au milieu. Le linge y sèche mal : l'eau laisse un voile, et le voile reste.",
            "Le linge sèche toujours mal ici. Le voile est le même."),

    EFFETS_DU_POSTE(
            "les effets du poste, au fond de la salle",
            "A : regarder les effets",
            "Une gamelle, une couverture pliée au carré, deux sabots côte à côte. Rangés. Personne n'a fui d'ici.",
            "Les effets sont toujours pliés. Personne n'est venu les reprendre.");

    /** Les curiosités souterraines. */
    public static final Set<Interet> SOUTERRAINES =
            Collections.unmodifiableSet(EnumSet.of(ATELIER_DE_LA_VEINE,
                    REGISTRE_DES_PAYES, EFFETS_DU_POSTE));

    /** Les curiosités comptées comme manifestations. */
    public static final Set<Interet> MANIFESTATIONS =
            Collections.unmodifiableSet(EnumSet.of(FOSSE_DE_LA_HALTE, PIERRE_AUX_DORURES));

    /**
     * These fields are private, unlike the public fields of IndiceEau, so the accessors below are
     * the only way to read these texts from outside.
     */
    private final String lieu;
    private final String invite;
    private final String observation;
    private final String relecture;

    Interet(String lieu, String invite, String observation, String relecture) {
        this.lieu = lieu;
        this.invite = invite;
        this.observation = observation;
        this.relecture = relecture;
    }

    @Override public String lieu() { return lieu; }
    @Override public String invite() { return invite; }
    @Override public String observation() { return observation; }
    @Override public String relecture() { return relecture; }

    /**
     * The constant itself is passed, so each point is recorded separately from the others.
     */
    @Override
    public boolean dejaExamine(GameState etat) { return etat.aExamine(this); }

    /**
     * noterCuriosite receives the constant, and its boolean result is returned unchanged.
     */
    @Override
    public boolean noter(GameState etat) { return etat.noterCuriosite(this); }
}
