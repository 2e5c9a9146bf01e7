/*
 * Four water-trail clues, each holding the place, key prompt, first observation and second-look
 * text that PointExaminable asks for. Examining goes through GameState: effet calls
 * nourrirLaPisteEau, while dejaExamine and noter use aObserve and noterIndice, which are kept
 * apart from the aExamine and noterCuriosite calls that Interet makes.
 */
package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.engine.GameState;

/** Indice examinable de la piste de l'eau. Chaque examen nourrit la piste
 *  (via `GameState#nourrirLaPisteEau`).
 */
public enum IndiceEau implements PointExaminable {

    FLEUR_FROIDE(
            "la fleur perlée, rive du bassin",
            "A : examiner la fleur perlée",
            "Le calice est sec côté cascade, perlé côté village.",
            "La fleur reste humide du mauvais côté."),

    RACINES_SANS_PLUIE(
            "les racines du sous-bois",
            "A : toucher les racines brillantes",
            "Les racines sont mouillées. La terre autour tombe en poussière.",
            "L'humidité vient d'en dessous, pas de la pluie."),

    JOINT_REPRIS(
            "la conduite, sous la mousse",
            "A : dégager le joint sous la mousse",
            "La conduite est verte d'âge ; son joint est clair. Quelqu'un l'a rouvert.",
            "Le joint récent tient toujours. La conduite, elle, est bien plus vieille."),

    CHUTE_DECALEE(
            "la cascade et sa conduite",
            "A : comparer la chute et la conduite",
            "La conduite pulse un instant avant que la chute frappe le bassin.",
            "La pulsation précède encore l'impact de l'eau.");

    /**
     * These fields are public and also returned by the accessors below, so code may read either.
     * The constructor fixes all four values for each constant.
     */
    public final String lieu;
    public final String invite;
    public final String observation;
    public final String relecture;

    IndiceEau(String lieu, String invite, String observation, String relecture) {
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
     * This returns true whatever nourrirLaPisteEau does, so a caller can't use the result to tell
     * whether the trail changed.
     */
    @Override
    public boolean effet(GameState etat) {
        etat.nourrirLaPisteEau();
        return true;
    }

    /**
     * The constant itself is passed, so each clue is tracked on its own rather than the trail as a
     * whole.
     */
    @Override
    public boolean dejaExamine(GameState etat) { return etat.aObserve(this); }

    @Override
    public boolean noter(GameState etat) { return etat.noterIndice(this); }
}
