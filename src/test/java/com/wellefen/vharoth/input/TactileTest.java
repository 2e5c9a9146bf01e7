/*
 * Checks the touch layer. Tactile lays out zones (a directional pad and buttons), each with a
 * centre and a radius, and turns finger ids that are placed, slid and lifted into commands. Those
 * commands are read directly or through EntreesMultiples. Tests find zones by kind and command,
 * then touch points computed from a zone's centre and radius.
 */
package com.wellefen.vharoth.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TactileTest {

    /**
     * The pad is found with a null command. A missing zone fails with its kind and command in the
     * message.
     */
    private static Tactile.Zone zone(Tactile tactile, Tactile.Sorte sorte, Commande commande) {
        for (Tactile.Zone z : tactile.zones()) {
            if (z.sorte() == sorte && z.commande() == commande) return z;
        }
        throw new AssertionError("zone absente : " + sorte + " " + commande);
    }

    @Test
    public void unAppuiSurUnBoutonDonneSaCommande() {
        Tactile tactile = new Tactile();
        Entrees entrees = new EntreesMultiples(tactile);
        for (Commande commande : new Commande[] {Commande.VALIDER, Commande.ANNULER, Commande.JOURNAL,
                Commande.SECONDAIRE, Commande.PAUSE}) {
            Tactile.Zone z = zone(tactile, Tactile.Sorte.BOUTON, commande);
            // Half a radius to the right of centre still lies on the button. Finger id 3 is
            // arbitrary, as long as lever uses the same id.
            tactile.poser(3, z.x() + z.rayon() / 2, z.y());
            assertTrue(commande + " vient d'être appuyée", entrees.vientDEtreAppuyee(commande));
            assertTrue(entrees.estMaintenue(commande));
            assertTrue(tactile.estAppuyee(z));
            tactile.lever(3);
            // After lifting, clearing the edges removes both the held state and the press.
            entrees.nettoyerBordures();
            assertFalse(entrees.estMaintenue(commande));
            assertFalse(entrees.vientDEtreAppuyee(commande));
        }
        // Le bouton marqué A vaut aussi pour interagir.
        Tactile.Zone a = zone(tactile, Tactile.Sorte.BOUTON, Commande.VALIDER);
        assertEquals("A", PaveTactile.lettreDe(a.commande()));
        tactile.poser(0, a.x(), a.y());
        // The A button also holds INTERAGIR, and a touch marks the layer as in use.
        assertTrue(tactile.estMaintenue(Commande.INTERAGIR));
        assertTrue(tactile.estEmploye());
    }

    @Test
    public void laCroixLitLaDirectionDuDoigt() {
        Tactile tactile = new Tactile();
        Tactile.Zone croix = zone(tactile, Tactile.Sorte.PAVE, null);
        int r = croix.rayon();
        // Three quarters of the radius above the centre holds HAUT and no other direction.
        tactile.poser(1, croix.x(), croix.y() - r * 3 / 4);
        assertTrue(tactile.directionTenue(Commande.HAUT));
        assertTrue(tactile.vientDEtreAppuyee(Commande.HAUT));
        assertFalse(tactile.estMaintenue(Commande.DROITE));

        // Une diagonale tient deux directions, même hors de la croix ; le centre n'en tient aucune.
        tactile.glisser(1, croix.x() + r + 10, croix.y() + r + 10);
        assertTrue(tactile.estMaintenue(Commande.DROITE));
        assertTrue(tactile.estMaintenue(Commande.BAS));
        assertFalse(tactile.estMaintenue(Commande.HAUT));
        // One pixel from the centre falls in the neutral middle, so no direction is held.
        tactile.glisser(1, croix.x() + 1, croix.y());
        for (Commande c : new Commande[] {Commande.HAUT, Commande.BAS, Commande.GAUCHE, Commande.DROITE})
            assertFalse(tactile.directionTenue(c));
    }

    @Test
    public void leClavierReprendLaMainEtLesMargesAccueillentLePave() {
        Tactile tactile = new Tactile();
        Tactile.Zone a = zone(tactile, Tactile.Sorte.BOUTON, Commande.VALIDER);
        tactile.poser(0, a.x(), a.y());
        // oublier lets go of the finger and hands control back: the layer is no longer in use and
        // nothing is held.
        tactile.oublier();
        assertFalse(tactile.estEmploye());
        assertFalse(tactile.estMaintenue(Commande.VALIDER));

        // With disposer(60), the pad's centre moves to a negative x and the pause button beyond x
        // = 480, and a touch there still registers.
        tactile.disposer(60);
        assertTrue(zone(tactile, Tactile.Sorte.PAVE, null).x() < 0);
        Tactile.Zone pause = zone(tactile, Tactile.Sorte.BOUTON, Commande.PAUSE);
        assertTrue(pause.x() > 480);
        tactile.poser(0, pause.x(), pause.y());
        assertTrue(tactile.vientDEtreAppuyee(Commande.PAUSE));
    }
}
