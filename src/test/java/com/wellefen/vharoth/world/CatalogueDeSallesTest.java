/*
 * Checks the bundled room catalogue and the parser's refusal of bad input. The catalogue must give
 * at least SALLES_DU_CATALOGUE_PAR_POSTE rooms, each no wider than 16 and no taller than 20. A
 * placement on an unknown support must raise IllegalArgumentException, and the message must name
 * the line.
 */
package com.wellefen.vharoth.world;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class CatalogueDeSallesTest {

    /** Le catalogue livré donne au moins les cinq salles d'un poste, chacune tient dans sa cellule. */
    @Test
    public void leCatalogueLivreTientDansLesCellules() {
        List<CatalogueDeSalles.Salle> salles = CatalogueDeSalles.charger();
        assertTrue(salles.size() >= GenerateurDonjon.SALLES_DU_CATALOGUE_PAR_POSTE);
        for (CatalogueDeSalles.Salle s : salles) assertTrue(s.nom(), s.largeur() <= 16 && s.hauteur() <= 20);
    }

    @Test
    public void unSupportInconnuEstRefuse() {
        try {
            // The second line uses plafond as its support, and the message must say "ligne 2", so
            // lines are counted from 1.
            CatalogueDeSalles.lire(List.of("salle a", "pose plafond 0 0 1 1 1,1"));
            fail("support accepté");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ligne 2"));
        }
    }
}
