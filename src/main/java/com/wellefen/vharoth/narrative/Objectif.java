package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.engine.GameState;

/**
 * Ce qu'une quête demande : sa nature, la cible à atteindre, et selon la
 * nature la trace à examiner ou le compteur à suivre.
 * Ce que vaut l'avancement se lit sur l'état du monde ({@link Quete#avancement}).
 */
public record Objectif(Nature nature, int cible, PointExaminable trace, GameState.Compteur compteur) {

    /** Les sortes d'objectifs. */
    public enum Nature {
        /** Rapporter des potions à l'étagère de Sève : le sac doit en tenir la cible. */
        RAPPORTER_POTIONS,
        /** Examiner une trace précise. */
        EXAMINER,
        /** Voir la réserve de Sève. */
        RESERVE_DE_SEVE,
        /** Observer des indices de la piste de l'eau. */
        INDICES_EAU,
        /** Examiner l'une des manifestations. */
        MANIFESTATIONS,
        /** Vaincre la dorée de Nils. */
        DOREE,
        /** Abattre les menaces posées sur les coupures de la route. */
        MENACES_DE_LA_ROUTE,
        /** Reposer l'insigne sur la borne sud. */
        INSIGNE,
        /** Ouvrir des caisses dans un même puits. */
        CAISSES,
        /** Tenir les deux fils : l'eau, et les puits. */
        FILS,
        /** Un compteur d'actions de la partie. */
        COMPTEUR,
        /** Abattre les bêtes que le col envoie au contrat. */
        COL,
        /** Régler le péage, d'une manière ou d'une autre. */
        PEAGE,
        /** Décider du sort de celui des hauteurs. */
        TENGU,
        /** Rapprocher des traces. */
        RAPPROCHEMENTS,
        /** Destiner les herbes. */
        HERBES,
        /** Trancher le registre. */
        REGISTRE,
        /** Trancher le dernier poste. */
        DERNIER_POSTE,
        /** Dire ce que le convoi emporte. */
        AVAL
    }

    /** Un objectif atteint en une fois. */
    static Objectif une(Nature nature) {
        return new Objectif(nature, 1, null, null);
    }

    /** Un objectif chiffré. */
    static Objectif nombre(Nature nature, int cible) {
        return new Objectif(nature, cible, null, null);
    }

    /** Examiner une trace. */
    static Objectif examiner(PointExaminable trace) {
        return new Objectif(Nature.EXAMINER, 1, trace, null);
    }

    /** Compter des actions de la partie. */
    static Objectif compter(GameState.Compteur compteur, int cible) {
        return new Objectif(Nature.COMPTEUR, cible, null, compteur);
    }
}
