/*
 * Draws the shop screen. dessinerBoutique fits a centred panel to the scene height, writes the
 * controls and the player's gold, then draws a scrolling window of rows through dessinerArticle.
 * Every Item value comes first in that list and the equipment for sale follows. A scroll bar
 * appears only when rows overflow. The bottom band shows Marn's fresh message if there is one,
 * otherwise the selected item's description, otherwise a comparison of the selected piece against
 * the piece worn in its slot, built by auMoinsUnePerte and ecartAvecLaPortee.
 */
package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;

import java.util.List;

/**
 * L'écran d'achat : le panneau se pose par {@link Pinceau}, les aplats par
 * {@link Toile}, les couleurs d'emplacement par leur table partagée.
 */
public final class EcranBoutique {

    /**
     * La boutique : articles puis équipements en vente, avec un bandeau de
     * détail ou de message en bas.
     */
    void dessinerBoutique(Toile toile, VueDeJeu etat) {
        Player joueur = etat.getPlayer();
        List<Equipement> pieces = etat.equipementsEnVente();
        Item[] items = Item.values();
        // Rows share one index space: an index below items.length is an Item, and any higher index
        // is the piece at index minus items.length.
        int total = items.length + pieces.size();

        // On cale la boutique dans l'écran.
        int largeurCadre = Gabarit.px(620);
        int hMax = CadreDeScene.hauteur() - Gabarit.px(30);
        int hautCadre = Pinceau.BORD_PANNEAU + Gabarit.surTexte(30, 16);
        int basCadre = Pinceau.BORD_PANNEAU + Pinceau.INTERLIGNE * 2 + Gabarit.px(20);
        // The rows that fit between the header and the footer, capped at total and never below 1,
        // so the panel keeps at least one row. For example, 500 free pixels with 40-pixel rows
        // give 12 rows, and a shop of 8 entries then shows 8.
        int visibles = Math.max(1, Math.min(total, (hMax - hautCadre - basCadre) / Etal.LIGNE));
        int hauteurCadre = hautCadre + Etal.LIGNE * visibles + basCadre;
        int xCadre = CadreDeScene.largeur() / 2 - largeurCadre / 2;
        int y = CadreDeScene.hauteur() / 2 - hauteurCadre / 2;
        Pinceau.panneau(toile, xCadre, y, largeurCadre, hauteurCadre);

        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        int enTete = Pinceau.premiereLigne(toile, y);
        toile.couleur(new Teinte(190, 184, 164));
        toile.texte("A : acheter   B : quitter", Etal.MARGE + xCadre, enTete);
        // The gold figure turns paler while Marn's message is fresh, echoing the purchase that
        // just changed it.
        toile.couleur(etat.laVoixDeMarnEstFraiche() ? new Teinte(255, 245, 190) : Pinceau.T_OR);
        String or = joueur.getGold() + " or";
        toile.texte(or, xCadre + largeurCadre - Etal.MARGE - toile.largeurTexte(or), enTete);

        // Clamps the stored selection to the last row, so a shorter list never points past its
        // end.
        int selection = Math.min(etat.getSelectionBoutique(), total - 1);
        // Centres the window on the selection, then clamps it to 0 through total minus visibles.
        // With total 20 and visibles 8: selection 15 gives 11, selection 19 gives 12 (the last row
        // stays at the bottom), and selection 2 gives 0.
        int premier = Math.max(0, Math.min(selection - visibles / 2, total - visibles));
        Etal etal = new Etal(xCadre, largeurCadre);
        int xAscenseur = etal.gaucheDeLAscenseur();
        int droiteDuPrix = etal.droiteDuPrix();
        int xIcone = etal.gaucheDeLIcone();
        int xTexte = etal.gaucheDuNom();
        int largeurNom = etal.largeurDuNom();

        int yListe = y + hautCadre;
        for (int rang = 0; rang < visibles; rang++) {
            int index = premier + rang;
            int ly = yListe + Etal.LIGNE * rang;
            boolean choisi = index == selection;
            // The highlight and pointer are drawn before the row's own content, so the text stays
            // on top of the translucent band.
            if (choisi) {
                toile.couleur(Pinceau.T_OR, 70 / 255.0);
                toile.rectangle(Etal.MARGE + xCadre, ly, largeurCadre - Etal.MARGE * 2, Etal.LIGNE - Gabarit.px(4));
                Pinceau.pointeur(toile, Etal.MARGE + xCadre, Etal.LIGNE / 2 + ly, true, etat.getTempsDeJeu());
            }
            if (index < items.length) {
                dessinerArticle(toile, etat, joueur, items[index], null,
                        xIcone, xTexte, largeurNom, droiteDuPrix, ly, choisi);
            } else {
                dessinerArticle(toile, etat, joueur, null, pieces.get(index - items.length),
                        xIcone, xTexte, largeurNom, droiteDuPrix, ly, choisi);
            }
        }
        // The track height drops the same 4-pixel gap as a row highlight, so the bar ends level
        // with the last visible row.
        dessinerAscenseur(toile, xAscenseur, yListe, Etal.LIGNE * visibles - Gabarit.px(4),
                premier, visibles, total);

        // Le bandeau du bas : la description, ou la voix de Marn quand elle parle.
        int yBandeau = y + hauteurCadre - basCadre + Gabarit.px(6);
        toile.couleur(Pinceau.T_BLANC, 26 / 255.0);
        toile.rectangle(xCadre + Etal.MARGE, yBandeau - Gabarit.px(6),
                largeurCadre - Etal.MARGE * 2, Math.max(1, Gabarit.px(2)));
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        if (etat.laVoixDeMarnEstFraiche()) {
            // Un résultat (achat réussi ou refusé) : la voix de Marn.
            toile.couleur(etat.getMessageBoutique().startsWith("Pas assez") ? new Teinte(240, 130, 110) : new Teinte(160, 230, 150));
            List<String> dit = Pinceau.replier(toile, etat.getMessageBoutique(), largeurCadre - Etal.MARGE * 2);
            // Only the first two wrapped lines fit in the band; any further lines are not drawn.
            for (int i = 0; i < Math.min(2, dit.size()); i++) {
                Pinceau.centrerTexte(toile, dit.get(i), CadreDeScene.largeur() / 2, yBandeau + Pinceau.INTERLIGNE * (i + 1));
            }
        } else if (selection < items.length) {
            toile.couleur(new Teinte(200, 198, 186));
            toile.texte(items[selection].description, xTexte, Pinceau.INTERLIGNE + yBandeau);
        } else {
            dessinerDetailDeLaPiece(toile, joueur, pieces.get(selection - items.length),
                    xTexte, yBandeau);
        }
    }

    /** Une ligne de la boutique, article ou piece, une seule route. */
    private void dessinerArticle(Toile toile, VueDeJeu etat, Player joueur,
            Item item, Equipement piece, int xIcone, int xTexte, int largeurNom,
            int droiteDuPrix, int ly, boolean choisi) {
        int milieu = ly + Etal.LIGNE / 2;
        // Item prices come from the game state through prixDe, while pieces carry their own price;
        // exactly one of item or piece is non-null.
        int prix = item != null ? etat.prixDe(item) : piece.prix;
        boolean porte = piece != null && joueur.estEquipe(piece);
        boolean auCoffre = piece != null && !porte && joueur.possede(piece);
        // A piece the player already wears or stores counts as payable, so its badge is never
        // greyed out for lack of gold.
        boolean payable = prix <= joueur.getGold() || porte || auCoffre;
        Pinceau.ecussonDArticle(toile, xIcone, milieu - Etal.ICONE / 2, Etal.ICONE,
                item, piece, payable, porte, auCoffre);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        toile.couleur(porte ? new Teinte(160, 230, 150) : choisi ? new Teinte(255, 248, 224) : Pinceau.T_BLANC);
        String nom = item != null ? item.nom : piece.nom;
        toile.texte(Pinceau.tronquer(toile, nom, largeurNom),
                xTexte, (toile.montant() - toile.descendant()) / 2 + milieu + toile.descendant() / 2);

        String droite;
        Teinte couleur;
        // Worn takes priority over stored, and both replace the price; only unowned entries show a
        // cost.
        if (porte) {
            droite = "porté";
            couleur = new Teinte(160, 230, 150);
        } else if (auCoffre) {
            droite = "au coffre";
            couleur = new Teinte(150, 195, 235);
        } else if (item != null) {
            // Items also show how many the inventory holds, since they can be bought repeatedly.
            droite = prix + " or  x" + joueur.getInventaire().nombre(item);
            couleur = payable ? Pinceau.T_OR : new Teinte(170, 150, 130);
        } else {
            droite = prix + " or";
            couleur = payable ? Pinceau.T_OR : new Teinte(170, 150, 130);
        }
        toile.couleur(couleur);
        toile.texte(droite, droiteDuPrix - toile.largeurTexte(droite),
                (toile.montant() - toile.descendant()) / 2 + milieu + toile.descendant() / 2);
    }

    /** Le détail d'une pièce en vente : l'écart de puissance avec celle portée. */
    private void dessinerDetailDeLaPiece(Toile toile, Player joueur, Equipement piece,
            int xTexte, int yBandeau) {
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        // The slot colour is looked up by enum ordinal, so the shared table needs an entry for
        // every slot.
        toile.couleur(Pinceau.COULEURS_EMPLACEMENT[piece.emplacement.ordinal()]);
        toile.texte(piece.emplacement.nom, xTexte, Pinceau.INTERLIGNE + yBandeau);
        toile.couleur(new Teinte(222, 216, 192));
        toile.texte(piece.resume(), toile.largeurTexte(piece.emplacement.nom) + xTexte + Gabarit.px(16), Pinceau.INTERLIGNE + yBandeau);

        Equipement portee = joueur.equipe(piece.emplacement);
        int ligneAmorce = Pinceau.INTERLIGNE * 2 + yBandeau;
        // An identity comparison: the selected piece is exactly the one worn in that slot.
        if (piece == portee) {
            toile.couleur(new Teinte(160, 230, 150));
            toile.texte("C'est ce que tu portes.", xTexte, ligneAmorce);
        } else if (portee == null) {
            toile.couleur(new Teinte(170, 168, 158));
            toile.texte("Tu n'as rien à cet emplacement.", xTexte, ligneAmorce);
        } else {
            toile.couleur(new Teinte(170, 168, 158));
            String amorce = "Contre " + portee.nom + " : ";
            toile.texte(amorce, xTexte, ligneAmorce);
            // Orange as soon as any single bonus drops, even if the others rise.
            toile.couleur(auMoinsUnePerte(piece, portee) ? new Teinte(240, 190, 130) : new Teinte(160, 230, 150));
            toile.texte(ecartAvecLaPortee(piece, portee), toile.largeurTexte(amorce) + xTexte, ligneAmorce);
        }
    }

    /** Vrai si la pièce laisse à désirer sur au moins une caractéristique. */
    private static boolean auMoinsUnePerte(Equipement piece, Equipement portee) {
        // The piece counts as a loss if any one of its four bonuses is lower than the worn
        // piece's.
        return piece.bonusAttaque < portee.bonusAttaque
                || piece.bonusDefense < portee.bonusDefense
                || piece.bonusPvMax < portee.bonusPvMax
                || piece.bonusPmMax < portee.bonusPmMax;
    }

    /** Les écarts de bonus face à la portée, en signes. */
    private static String ecartAvecLaPortee(Equipement piece, Equipement portee) {
        StringBuilder sb = new StringBuilder();
        // Each delta is the piece's bonus minus the worn bonus, with a null worn piece counted as
        // zero.
        ajouterEcart(sb, piece.bonusAttaque - (portee == null ? 0 : portee.bonusAttaque), "att");
        ajouterEcart(sb, piece.bonusDefense - (portee == null ? 0 : portee.bonusDefense), "déf");
        ajouterEcart(sb, piece.bonusPvMax - (portee == null ? 0 : portee.bonusPvMax), "PV");
        ajouterEcart(sb, piece.bonusPmMax - (portee != null ? portee.bonusPmMax : 0), "PM");
        // For example, attack +3 and defense −1 give "+3 att, -1 déf"; when every delta is zero,
        // the fixed phrase is shown instead of an empty string.
        return sb.length() == 0 ? "rien de plus, rien de moins" : sb.toString();
    }

    private static void ajouterEcart(StringBuilder sb, int delta, String quoi) {
        // Zero deltas are skipped, and the comma only goes between entries that are kept.
        if (delta == 0) return;
        if (sb.length() > 0) sb.append(", ");
        sb.append(delta > 0 ? "+" : "-").append(Math.abs(delta)).append(' ').append(quoi);
    }

    /** La fine coulisse qui montre où l'on est dans les longues listes. */
    private void dessinerAscenseur(Toile toile, int x, int y, int hauteur,
            int premier, int visibles, int total) {
        // There is no bar when every row is already visible.
        if (total <= visibles) return;
        toile.couleur(Pinceau.T_BLANC, 26 / 255.0);
        toile.rectangle(x, y, 4, hauteur);
        // The thumb is sized by the visible share of the list, with a minimum of 18 pixels. For a
        // track of 300 pixels, 8 rows visible out of 20 give a 120-pixel thumb, and premier at 12
        // puts it at y plus 180, flush with the bottom.
        int hauteurCurseur = Math.max(18, hauteur * visibles / total);
        int yCurseur = y + (hauteur - hauteurCurseur) * premier
                / Math.max(1, total - visibles);
        toile.couleur(Pinceau.T_OR, 170 / 255.0);
        toile.rectangle(x, yCurseur, 4, hauteurCurseur);
    }
}
