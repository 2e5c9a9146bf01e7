package com.wellefen.vharoth.input;

/**
 * Ce que le monde sait lire des mains du joueur. Ne nomme ni les touches ni Swing : l'appelant ne
 * connait que les commandes. Plusieurs sources se combinent par {@link EntreesMultiples}.
 */
public interface Entrees {

    /** Vrai tant que la commande est enfoncee. */
    boolean estMaintenue(Commande commande);

    /** Vrai depuis l'enfoncement de la commande jusqu'au prochain nettoyage des fronts. */
    boolean vientDEtreAppuyee(Commande commande);

    /** Consomme les fronts ; a appeler une fois par image. Les maintiens ne sont pas touches. */
    void nettoyerBordures();
}
