package com.wellefen.vharoth.world;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellefen.vharoth.narrative.Interet;

import java.util.ArrayDeque;

import org.junit.Test;

/** Le monde et les puits tirés d'une graine, et ce que la connexité promet à la marche. */
public class GenerationTest {

    @Test
    public void laMemeGraineDonneLeMemeMonde() {
        GameMap a = GameMap.surface(2026L);
        GameMap b = GameMap.surface(2026L);
        assertTrue(memesTuiles(a, b));
        assertEquals(a.getPointsExaminables(), b.getPointsExaminables());
        for (int i = 0; i < a.getEntrees().size(); i++)
            assertArrayEquals(a.getEntrees().get(i), b.getEntrees().get(i));
        // A different seed must change at least one tile, so a generator that gave the same output
        // for every seed would fail here.
        assertFalse(memesTuiles(a, GameMap.surface(2027L)));

        GameMap p = GameMap.donjon(7L, GameMap.Theme.MOUSSE);
        GameMap q = GameMap.donjon(7L, GameMap.Theme.MOUSSE);
        assertTrue(memesTuiles(p, q));
        assertEquals(p.getFeux().size(), q.getFeux().size());
    }

    /**
     * Toute poche de plus de 30 tuiles, ou qui porte une porte, est reliée au départ de la marche ;
     * les entrées des puits et les lieux posés sur le sol joignable le restent.
     */
    @Test
    public void toutCeQuiCompteSeJointAPied() {
        for (long graine : new long[] {1L, 2026L, 99L}) {
            GameMap carte = GameMap.surface(graine);
            // One flag per tile of the 80 by 60 grid, indexed y * 80 + x, the same layout poche
            // uses.
            boolean[] vu = new boolean[80 * 60];
            for (int x = 0; x < 80; x++)
                for (int y = 0; y < 60; y++) {
                    // Only walkable tiles that are not yet seen and not reachable start a fill,
                    // and poche marks every tile it visits, so each isolated pocket is measured
                    // once.
                    if (vu[y * 80 + x] || !carte.tuilePraticable(x, y) || carte.joignableAPied(x, y)) continue;
                    int[] poche = poche(carte, x, y, vu);
                    assertTrue("poche isolée de " + poche[0] + " tuiles", poche[0] <= 30);
                    assertEquals("porte isolée", 0, poche[1]);
                }
            assertEquals(3, carte.getEntrees().size());
            for (int[] e : carte.getEntrees()) assertTrue(carte.joignableAPied(e[0], e[1]));
            GameMap.Porte porte = carte.getPortes().get(0);
            assertTrue(carte.joignableAPied(porte.tx(), porte.ty()));
            assertTrue(carte.joignableAPied(68, 9)); // l'antre, au bout du tronçon nord
        }
    }

    /**
     * Les routes passent à côté des maisons sans les percer ; le lavoir et les lieux de tous les
     * jours se posent même sans abreuvoir (la graine 184 n'a pas de rivage qui en porte un).
     */
    @Test
    public void lesMaisonsRestentEntieresEtLeLavoirSePoseSansAbreuvoir() {
        for (long graine : new long[] {2026L, 184L}) {
            GameMap carte = GameMap.surface(graine);
            for (int[] m : carte.getMaisons())
                for (int x = m[0]; x < m[0] + Maison.LARGEUR; x++)
                    for (int y = m[1] + 2 - Maison.HAUTEUR; y < m[1] + 2; y++)
                        assertTrue("maison percée en " + x + "," + y, carte.tuileA(x, y) == TileType.MONTAGNE
                                || carte.tuileA(x, y) == TileType.PORTE);
            assertNotNull(carte.poseDe(Interet.LAVOIR));
        }
        // Seed 184 has no trough, so the wash house found above cannot depend on one.
        assertNull(GameMap.surface(184L).poseDe(Interet.ABREUVOIR_KAPPAS));
    }

    /** Les quinze salles du puits se joignent depuis l'escalier, cinq viennent du catalogue. */
    @Test
    public void lesSallesDuPuitsSeJoignentDepuisLEscalier() {
        GameMap puits = GameMap.donjon(31L, GameMap.Theme.PIERRE);
        int[] depart = puits.departDeLaMarche();
        assertEquals(TileType.ESCALIER, puits.tuileA(depart[0], depart[1]));
        assertEquals(15, puits.getSalles().size());
        int duCatalogue = 0;
        for (int i = 0; i < 15; i++) {
            if (puits.salleDuCatalogue(i) != null) duCatalogue++;
            int[] s = puits.getSalles().get(i);
            boolean atteinte = false;
            for (int x = s[0]; x < s[0] + s[2]; x++)
                for (int y = s[1]; y < s[1] + s[3]; y++) atteinte |= puits.joignableAPied(x, y);
            assertTrue("salle " + i + " hors d'atteinte", atteinte);
        }
        assertEquals(GenerateurDonjon.SALLES_DU_CATALOGUE_PAR_POSTE, duCatalogue);
        // Tile (13, 48), multiplied by 16.
        assertFalse(puits.dansLeVillage(13 * 16, 48 * 16)); // pas de trêve sous terre
    }

    private static boolean memesTuiles(GameMap a, GameMap b) {
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 60; y++)
                if (a.tuileA(x, y) != b.tuileA(x, y)) return false;
        return true;
    }

    /** Taille de la poche praticable de (x, y), et nombre de portes qu'elle porte. */
    private static int[] poche(GameMap carte, int x, int y, boolean[] vu) {
        int[] r = new int[2];
        ArrayDeque<int[]> file = new ArrayDeque<>();
        file.add(new int[] {x, y});
        // Marking a tile when it is queued rather than when it is taken out keeps it from being
        // queued and counted twice.
        vu[y * 80 + x] = true;
        while (!file.isEmpty()) {
            int[] c = file.poll();
            r[0]++;
            if (carte.tuileA(c[0], c[1]) == TileType.PORTE) r[1]++;
            for (int[] v : GameMap.COTES) {
                int tx = c[0] + v[0], ty = c[1] + v[1];
                // tuilePraticable is checked first, so vu is indexed only for tiles it accepts;
                // neighbours of edge tiles lie outside the grid.
                if (carte.tuilePraticable(tx, ty) && !vu[ty * 80 + tx]) {
                    vu[ty * 80 + tx] = true;
                    file.add(new int[] {tx, ty});
                }
            }
        }
        return r;
    }
}
