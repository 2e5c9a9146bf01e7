/*
 * Checks the French wording Grammaire builds for enemies: an indefinite designation, the defeat
 * message with elided article and gender agreement, the "de" complement contracted per species,
 * and a definite designation that gives the dragon its proper name with no article. All of these
 * enemies draw from one seeded Random.
 */
package com.wellefen.vharoth.characters;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class GrammaireTest {

    /** Article, élision et accord suivent l'espèce ; un nom propre n'a pas d'article. */
    @Test
    public void lArticleSuitLEspece() {
        // Each Enemy built below takes its draws from this one generator in turn, so adding or
        // reordering constructions changes what the later ones receive.
        Random r = new Random(1);
        assertEquals("une araignée redoutable",
                Grammaire.designation(new Enemy(EnemyType.ARAIGNEE, 0, 0, r, true)));
        assertEquals("L'araignée est vaincue", Grammaire.estVaincu(new Enemy(EnemyType.ARAIGNEE, 0, 0, r, false)));
        assertEquals("Le gobelin est vaincu", Grammaire.estVaincu(new Enemy(EnemyType.GOBELIN, 0, 0, r, false)));
        assertEquals("du gobelin", Grammaire.complementDe(EnemyType.GOBELIN));
        assertEquals("de l'orc", Grammaire.complementDe(EnemyType.ORC));
        assertEquals("de la gargouille", Grammaire.complementDe(EnemyType.GARGOUILLE));
        assertEquals("Vharoth", Grammaire.designationDefinie(new Enemy(EnemyType.DRAGON, 0, 0, r)));
    }
}
