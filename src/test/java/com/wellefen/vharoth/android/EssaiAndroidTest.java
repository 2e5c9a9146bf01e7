/*
 * Builds the diagnostic activity under Robolectric with the journal property aimed at a local
 * MaisonLocale, then checks both its on-screen layout and the onCreate line that reaches that
 * journal.
 */
package com.wellefen.vharoth.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EssaiAndroidTest {

    private MaisonLocale maison;

    @Before
    public void ouvrirLaMaison() throws Exception {
        maison = new MaisonLocale();
        // The property is set before any activity is built, and cleared after each test, so only
        // this test's activity journals to this house.
        System.setProperty("vharoth.journal", maison.adresse("journal"));
    }

    @After
    public void fermerLaMaison() {
        System.clearProperty("vharoth.journal");
        maison.close();
    }

    @Test
    public void leDiagnosticOuvreSaVueEtJournalise() throws Exception {
        EssaiAndroid essai = Robolectric.buildActivity(EssaiAndroid.class).setup().get();

        ViewGroup contenu = essai.findViewById(android.R.id.content);
        // The content's first child stacks two views: index 0 is the rendering and index 1 the
        // text column drawn over it.
        FrameLayout pile = (FrameLayout) contenu.getChildAt(0);
        // le rendu au fond, le texte par-dessus
        assertEquals(2, pile.getChildCount());
        LinearLayout colonne = (LinearLayout) pile.getChildAt(1);
        assertEquals("DRAGON v12 — si vous lisez ceci, l'activité vit.",
                ((TextView) colonne.getChildAt(0)).getText().toString());
        // The column's second child is a ScrollView whose first child holds the journal text.
        TextView journal = (TextView) ((ScrollView) colonne.getChildAt(1)).getChildAt(0);
        assertTrue(journal.getText().toString().contains("surface ajoutee"));
        boolean recue = false;
        // Lines are read until one starts with the onCreate prefix or ligne returns null, so any
        // earlier journal lines are skipped.
        for (String ligne = maison.ligne(5000); ligne != null && !recue; ligne = maison.ligne(5000)) {
            recue = ligne.startsWith("v12 onCreate — Android ");
        }
        assertTrue(recue);
    }
}
