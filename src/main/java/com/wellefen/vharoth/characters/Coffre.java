package com.wellefen.vharoth.characters;

import java.util.ArrayList;
import java.util.List;

/**
 * Coffre posé sur une case de la carte : de l'or, un objet et une pièce
 * d'équipement, chacun facultatif. Une fois ouvert, il reste vide.
 */
public final class Coffre {

    private final int tx;
    private final int ty;
    private final int or;
    private final Equipement piece;
    private final Item objet;
    private boolean ouvert;

    public Coffre(int tx, int ty, int or, Equipement piece, Item objet) {
        this.tx = tx;
        this.ty = ty;
        this.or = or;
        this.piece = piece;
        this.objet = objet;
    }

    public int getTx() {
        return tx;
    }

    public int getTy() {
        return ty;
    }

    /** L'or contenu, sans ouvrir le coffre. */
    public int orEspere() {
        return or;
    }

    /** Marque le coffre comme ouvert sans rien donner. */
    public void marquerOuvert() {
        ouvert = true;
    }

    public boolean estOuvert() {
        return ouvert;
    }

    public Equipement getPiece() {
        return piece;
    }

    /** Centre du coffre en pixels. */
    public double centreX() {
        // Tiles are 16 pixels and the centre is 8 pixels in: tile 3 gives 56.0.
        return tx * 16 + 8.0;
    }

    public double centreY() {
        return ty * 16 + 8.0;
    }

    /** Ouvre le coffre : or, objet et équipement vont au joueur. */
    public List<String> ouvrir(Player joueur) {
        List<String> sorties = new ArrayList<>();
        if (ouvert) {
            return sorties;
        }
        // The chest is marked open before anything is handed out, so a second call returns an
        // empty list.
        ouvert = true;
        if (or > 0) {
            int avant = joueur.getGold();
            joueur.gagnerOr(or);
            // The message reports the gold the player actually gained, measured before and after,
            // not the raw or value.
            sorties.add("Le coffre contient " + (joueur.getGold() - avant) + " or.");
        }
        if (objet != null) {
            joueur.getInventaire().ajouter(objet, 1);
            sorties.add(objet.nom + " trouvée dans le coffre.");
        }
        // A piece the player already owns is skipped with no message. When ramasser returns false,
        // the piece is reported as going to the chest.
        if (piece != null && !joueur.possede(piece)) {
            boolean equipee = joueur.ramasser(piece);
            sorties.add(piece.nom + (equipee ? " — équipé !" : " — au coffre") + " (" + piece.resume() + ")");
        }
        return sorties;
    }
}
