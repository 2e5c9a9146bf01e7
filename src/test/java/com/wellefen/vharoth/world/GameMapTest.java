package com.wellefen.vharoth.world;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Les règles de la carte sur lesquelles reposent la marche, la route et le rendu des puits. */
public class GameMapTest {

    /** Les trois coupures sont hors du village, sur la route du sud ; dégagée, la route redevient chemin. */
    @Test
    public void laRouteCoupeeSeRecoud() {
        // Fixed seed 5, so the cuts land in the same places on every run.
        GameMap carte = GameMap.surface(5L);
        assertEquals(3, carte.getCoupures().size());
        for (int[] c : carte.getCoupures()) {
            // Cuts are in tiles, while dansLeVillage takes pixels, hence ×16.
            assertFalse(carte.dansLeVillage(c[0] * 16, c[1] * 16));
            assertTrue(carte.tronconSud.stream().anyMatch(t -> t[0] == c[0] && t[1] == c[1]));
        }
        // Les coupures restées en herbe (le décor posé ensuite a pu en prendre) redeviennent chemin.
        java.util.List<int[]> enHerbe = carte.tuilesCoupees.stream()
                .filter(t -> GameMap.famille(carte.tuileA(t[0], t[1])) == GameMap.famille(TileType.HERBE)).toList();
        // Without at least one cut still in grass, the loop below would prove nothing.
        assertFalse(enHerbe.isEmpty());
        // The visual revision is read before clearing the road, so the change can be checked
        // afterwards.
        int revision = carte.revisionVisuelle();
        carte.degagerLaRoute();
        assertTrue(carte.estRouteDegagee());
        for (int[] t : enHerbe) assertEquals(TileType.CHEMIN, carte.tuileA(t[0], t[1]));
        assertNotEquals(revision, carte.revisionVisuelle()); // la minicarte se repeint
    }

    /** On ressort du dépôt par sa porte ; l'étagère occupe ses cases, d'un pixel près. */
    @Test
    public void leDepotSeParcourtJusquALaPorte() {
        GameMap depot = GameMap.interieur(Interieur.DEPOT_DE_SEVE);
        assertArrayEquals(new int[] {4, 6}, depot.departDeLaMarche());
        assertEquals(TileType.PORTE, depot.tuileA(4, 6));
        assertTrue(depot.joignableAPied(1, 1));
        assertFalse(depot.joignableAPied(4, 1)); // l'étagère
        // A 12×12 box at tile (2, 2) stays clear of the shelf.
        assertTrue(depot.zonePraticable(2 * 16, 2 * 16, 12, 12));
        assertFalse(depot.zonePraticable(2 * 16 + 5, 1 * 16 + 10, 12, 12)); // déborde d'un pixel sur l'étagère
        assertFalse(depot.zonePraticable(-1, 2 * 16, 12, 12)); // hors de la carte
        assertTrue(depot.largeurVisiblePx() < 480); // plus petite que la vue : la caméra la centre
    }

    /** Le fondu est plein contre les accès et s'éteint à sa profondeur. */
    @Test
    public void leFonduSEteintASaProfondeur() {
        // Three points of the fade: full at x 168, half at 136, zero at 112.
        GameMap.Fondu f = new GameMap.Fondu(GameMap.Theme.MOUSSE, 2, 0, 10, 4, 10, 5, 3);
        assertEquals(1.0, f.part(10 * 16 + 8, 5 * 16), 1e-9);
        assertEquals(0.5, f.part(10 * 16 - 24, 4 * 16 + 3), 1e-9);
        assertEquals(0.0, f.part(10 * 16 - 48, 4 * 16), 1e-9);
    }
}
