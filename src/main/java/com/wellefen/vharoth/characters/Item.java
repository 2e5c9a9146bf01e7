package com.wellefen.vharoth.characters;

/** Objet du sac : l'effet s'applique sur le joueur à l'utilisation. */
public enum Item {
    /**
     * prix is the shop cost and valeur is the amount restored. They are independent numbers.
     */
    POTION      ("Potion",       "Rend 50 PV",  30, Categorie.PV, 50),
    SUPER_POTION("Super potion", "Rend 120 PV", 80, Categorie.PV, 120),
    ELIXIR      ("Élixir",       "Rend 30 PM",  25, Categorie.PM, 30);

    public enum Categorie {PV, PM}

    public final String nom;
    public final String description;
    public final int prix;
    public final Categorie categorie;
    public final int valeur;

    Item(String nom, String description, int prix, Categorie categorie, int valeur) {
        this.nom = nom;
        this.description = description;
        this.prix = prix;
        this.categorie = categorie;
        this.valeur = valeur;
    }

    /** Applique l'effet ; renvoie le gain réel (0 si sans effet, p. ex. PV déjà au max). */
    public int utiliserSur(Player joueur) {
        // This switch expression has no default, so adding a Categorie will not compile until it
        // gets a case.
        return switch (categorie) {
            case PV -> joueur.soigner(valeur);
            case PM -> joueur.restaurerPm(valeur);
        };
    }
}
