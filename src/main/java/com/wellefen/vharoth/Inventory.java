package com.wellefen.vharoth;

import java.util.EnumMap;
import java.util.Map;

/**
 * Counts per item. An item missing from the map counts as zero.
 */
public class Inventory {
    private final Map<Item, Integer> contenus = new EnumMap<>(Item.class);

    public void ajouter(Item item, int quantite) {
        contenus.merge(item, quantite, Integer::sum);
    }

    /** Retire sans utiliser ; faux si la quantité présente ne suffit pas. */
    public boolean retirer(Item item, int quantite) {
        int present = contenus.getOrDefault(item, 0);
        if (present < quantite) return false;
        // Removing the entry at zero means the map never keeps an exact-zero count after a
        // withdrawal.
        if (present == quantite) contenus.remove(item);
        else contenus.put(item, present - quantite);
        return true;
    }

    public int nombre(Item item) {
        return contenus.getOrDefault(item, 0);
    }

    /** Applique l'effet et consomme. Retourne vrai si l'objet a servi. */
    public boolean utiliser(Item item, Player joueur) {
        if (nombre(item) <= 0) return false;
        int effet = item.utiliserSur(joueur);
        // Nothing is consumed when the effect returns zero or less. The effect is applied before
        // the removal, and only after the stock check.
        if (effet <= 0) return false;
        retirer(item, 1);
        return true;
    }
}
