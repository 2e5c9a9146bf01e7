package com.wellefen.vharoth.characters;

import java.util.EnumMap;
import java.util.Map;

/**
 * Sac du joueur : des piles d'objets ({@link Item}).
 */
public class Inventory {
    private final Map<Item, Integer> contenus = new EnumMap<>(Item.class);

    /** Ramasse des objets. */
    public void ajouter(Item item, int quantite) {
        // A new item starts at quantite, and an existing pile is added to.
        contenus.merge(item, quantite, (a, b) -> a + b);
    }

    /** Retire des objets ; échoue sans rien changer s'il n'y en a pas assez. */
    public boolean retirer(Item item, int quantite) {
        int present = contenus.getOrDefault(item, 0);
        if (present < quantite) return false;
        // The key is dropped at zero, so the map never holds empty piles and nombre still reads 0
        // through getOrDefault.
        if (present == quantite) contenus.remove(item);
        else contenus.put(item, present - quantite);
        return true;
    }

    public int nombre(Item item) {
        return contenus.getOrDefault(item, 0);
    }

    /** Utilise un objet sur le joueur : retiré uniquement s'il a eu un effet. */
    public boolean utiliser(Item item, Player joueur) {
        if (nombre(item) <= 0) return false;
        int effet = item.utiliserSur(joueur);
        // An item with no effect, such as a potion at full PV, stays in the bag.
        if (effet <= 0) return false;
        retirer(item, 1);
        return true;
    }
}
