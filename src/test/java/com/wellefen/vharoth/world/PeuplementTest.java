/*
 * Tests Peuplement on a surface world and on a well. Free-tile searches must skip an NPC's post
 * and any tile a creature stands on, and each tile they return must pass libre. peuplerLePuits
 * must place exactly one guardian, a CYCLOPE_DEMON on guard inside the last room, and no creature
 * in the first room.
 */
package com.wellefen.vharoth.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Pnj;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class PeuplementTest {

    /** Ni le poste d'un habitant ni la case d'une créature ne sont libres. */
    @Test
    public void uneCasePriseNEstPasLibre() {
        GameMap monde = GameMap.surface(2026L);
        List<Enemy> creatures = new ArrayList<>();
        Peuplement peuplement = new Peuplement(monde, creatures);
        int[] kaez = monde.posteDe(Pnj.VEILLEUR);
        // The search starts on the watcher's own post, which must not be returned as free.
        int[] place = peuplement.tuileLibreAutour(kaez[0], kaez[1]);
        assertFalse(place[0] == kaez[0] && place[1] == kaez[1]);
        // The orc stands at the tile origin plus Corps.MARGE, so its position divided by 16 falls
        // in that tile and the next search must skip it.
        creatures.add(new Enemy(EnemyType.ORC, place[0] * 16 + Corps.MARGE, place[1] * 16 + Corps.MARGE, new Random(1)));
        int[] autre = peuplement.tuileLibreAutour(kaez[0], kaez[1]);
        assertFalse(autre[0] == place[0] && autre[1] == place[1]);
        // Exactly three places are requested, and each one must pass libre.
        List<int[]> trois = peuplement.placesLibresAutour(autre[0], autre[1], 3);
        assertEquals(3, trois.size());
        for (int[] c : trois) assertTrue(peuplement.libre(c[0], c[1]));
    }

    /** Le gardien tient la dernière salle, en garde ; personne n'attend au pied de l'escalier. */
    @Test
    public void leGardienTientLaDerniereSalle() {
        GameMap puits = GameMap.donjon(12L, GameMap.Theme.BRIQUE);
        List<Enemy> troupe = Peuplement.peuplerLePuits(puits, 1, new Random(3));
        // Room 14 is the last of the fifteen rooms, where the guardian must be; room 0 is the
        // staircase room, which must stay empty.
        int[] poste = puits.getSalles().get(14);
        int[] escalier = puits.getSalles().get(0);
        int gardiens = 0;
        for (Enemy e : troupe) {
            // Pixel positions become tile positions by integer division by 16.
            int tx = e.getX() / 16, ty = e.getY() / 16;
            assertFalse(dans(escalier, tx, ty));
            if (e.getType().gardien) {
                gardiens++;
                assertEquals(EnemyType.CYCLOPE_DEMON, e.getType());
                assertTrue(e.estEnGarde() && dans(poste, tx, ty));
            }
        }
        assertEquals(1, gardiens);
    }

    private static boolean dans(int[] s, int x, int y) {
        // s holds x, y, width and height in tiles; the bounds are half-open, so x = s[0] + s[2]
        // lies outside.
        return x >= s[0] && x < s[0] + s[2] && y >= s[1] && y < s[1] + s[3];
    }
}
