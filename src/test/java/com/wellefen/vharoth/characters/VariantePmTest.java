package com.wellefen.vharoth.characters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class VariantePmTest {

    @After
    public void remettre() {
        // Cleared after each test so the variant chosen here does not leak into other Player
        // instances.
        System.clearProperty("rpg.pm");
    }

    /** La variante lue dans rpg.pm décide des PM rendus au passage de niveau. */
    @Test
    public void laVarianteDecideDesPmParNiveau() {
        System.setProperty("rpg.pm", "F");
        Player f = new Player(0, 0);
        // Exactly the XP needed for one level, so the mana below is the level-two maximum.
        f.addExperience(f.xpPourProchainNiveau());
        assertEquals(VariantePm.F, f.getVariantePm());
        assertEquals(30, f.getMaxMana());

        System.clearProperty("rpg.pm");
        Player a = new Player(0, 0);
        a.addExperience(a.xpPourProchainNiveau());
        // With the property absent, the same level-up gives 36 max mana instead of 30 under F.
        assertEquals(36, a.getMaxMana());

        // La garde annoncée ne rend des PM que là où la garde en rend.
        assertTrue(VariantePm.F.gardeAnnonceeRendDesPm());
        assertFalse(VariantePm.A.gardeAnnonceeRendDesPm());
    }
}
