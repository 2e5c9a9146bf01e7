/*
 * Runs the merchant's screen as one list: every Item value first, then the equipment that
 * Equipement.catalogue offers for the player's current level. The selection is a single index into
 * that list, and acheter splits it back into an item or a piece. Each purchase goes through the
 * player's depenserOr, and only a successful one is logged with noterOr under FIOLES or
 * EQUIPEMENT. Every action rewrites the shared message and restarts its timer, which voixFraiche
 * reports while it stays positive.
 */
package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.audio.Sons;
import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Marn;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.narrative.Faveur;

import java.util.List;

/**
 * Le marchand et ce qu'il vend : les consommables, puis les pièces
 * d'équipement à la mesure du héros.
 */
public final class Boutique {

    private final GameState etat;
    private int selection;
    private String message = "";
    /**
     * Seconds left before the current message stops counting as fresh; update lowers it toward
     * zero.
     */
    private double tempsMessage;

    Boutique(GameState etat) {
        this.etat = etat;
    }

    /**
     * Only the cursor is reset; the message and its timer stay as they were.
     */
    void recommencer() {
        selection = 0;
    }

    void ouvrir() {
        // The equipment part depends on the player's level, so the cursor is pulled back inside
        // the list's current size before use.
        selection = Math.min(selection, tailleCatalogue() - 1);
        message = Marn.accueil(etat);
        tempsMessage = 3.0;
    }

    void update(double dt) {
        tempsMessage = Math.max(0, tempsMessage - dt);
    }

    void deplacerSelection(int pas) {
        // Only the sign of pas counts, and zero moves forward, so each call moves one row at most,
        // and at either end the cursor stays where it is.
        selection = pas < 0 ? Math.max(0, selection - 1) : Math.min(tailleCatalogue() - 1, selection + 1);
        // Zeroing the timer ends the greeting's freshness as soon as the player browses.
        tempsMessage = 0;
        Sons.jouer(Sons.Effet.MENU);
    }

    public int selection() {
        return selection;
    }

    public String message() {
        return message;
    }

    public boolean voixFraiche() {
        return tempsMessage > 0;
    }

    public List<Equipement> equipementsEnVente() {
        return Equipement.catalogue(etat.getPlayer().getLevel());
    }

    /** Les consommables puis les pièces à la mesure du héros. */
    public int tailleCatalogue() {
        return Item.values().length + equipementsEnVente().size();
    }

    void acheter() {
        etat.marquerSituationSure();
        Item[] items = Item.values();
        // With N items, indices 0 to N−1 are consumables, and index N+1 is equipment index 1.
        if (selection < items.length) {
            acheterConsommable(items[selection]);
        } else {
            List<Equipement> pieces = equipementsEnVente();
            int index = selection - items.length;
            // The equipment index is checked against the list as it is now, so an out-of-range
            // cursor buys nothing.
            if (index >= 0 && index < pieces.size()) acheterOuPorter(pieces.get(index));
        }
        // Set after every attempt, failed ones too, so the refusal message also shows as fresh.
        tempsMessage = 2.0;
    }

    /** Prix d'un consommable ; les fioles de PV sont bradées avec la faveur. */
    public int prixDe(Item item) {
        if (item.categorie == Item.Categorie.PV
                && etat.aLaFaveur(Faveur.POTIONS_BRADEES)) {
            // Integer division rounds the discounted price down, so 10 gold becomes 20/3 = 6, and
            // 1 gold would become 0, which the floor of 1 keeps from being free.
            return Math.max(1, item.prix * 2 / 3);
        }
        return item.prix;
    }

    private void acheterConsommable(Item item) {
        Player player = etat.getPlayer();
        int prix = prixDe(item);
        // On a refused payment, nothing is recorded and the inventory is unchanged.
        if (player.depenserOr(prix)) {
            etat.noterOr(GameState.PosteDOr.FIOLES, prix);
            player.getInventaire().ajouter(item, 1);
            message = item.nom + " achetée ! Or restant : " + player.getGold();
            Sons.jouer(Sons.Effet.OR);
        } else {
            message = "Pas assez d'or (" + prix + " nécessaires).";
            Sons.jouer(Sons.Effet.ANNULER);
        }
    }

    /**
     * Si le héros possède déjà la pièce, il l'équipe ; sinon il l'achète et
     * l'équipe, s'il en a les moyens.
     */
    private void acheterOuPorter(Equipement piece) {
        Player player = etat.getPlayer();
        // A piece already worn costs nothing and plays no sound.
        if (player.estEquipe(piece)) {
            message = piece.nom + " est déjà à votre ceinture.";
        } else if (player.possede(piece)) {
            player.equiper(piece);
            message = piece.nom + " équipé — " + piece.resume();
            etat.getJournal().addMessage("Vous changez d'équipement : " + piece.nom + ".");
        } else if (player.depenserOr(piece.prix)) {
            etat.noterOr(GameState.PosteDOr.EQUIPEMENT, piece.prix);
            player.acquerir(piece);
            player.equiper(piece);
            Sons.jouer(Sons.Effet.OR);
            message = piece.nom + " acheté et équipé ! Or restant : " + player.getGold();
            etat.getJournal().addMessage("Le marchand vous cède " + piece.nom + " (" + piece.resume() + ").");
        } else {
            // Unlike the consumable branch, this refusal plays no sound.
            message = "Pas assez d'or (" + piece.prix + " nécessaires).";
        }
    }
}
