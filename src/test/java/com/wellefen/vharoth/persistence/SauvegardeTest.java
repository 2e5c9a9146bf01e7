/*
 * Tests the save format on disk. A file written key by key must read back with the same typed
 * values, and a missing key must give the default. Files from another version, absent files and
 * damaged files must all read as null. The "intended exit" marker must read true once and then be
 * cleared.
 */
package com.wellefen.vharoth.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SauvegardeTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    @Test
    public void unePartieEcriteSeRelitALIdentique() throws Exception {
        // The sous directory does not exist yet, so versLeDisque is expected to create the parent
        // directories.
        Path fichier = dossier.getRoot().toPath().resolve("sous/partie.txt");
        Sauvegarde partie = new Sauvegarde();
        // 123456789012 exceeds the int maximum of 2147483647, so this checks that a long survives
        // the round trip without truncation.
        partie.ecrire("graine", 123456789012L);
        partie.ecrire("joueur.pv", 17);
        partie.ecrire("joueur.x", 2.5);
        partie.ecrire("route.ouverte", true);
        partie.ecrire("unite", TimeUnit.SECONDS);
        // The constants are written as their names through noms, and constantes must return them
        // in the same order, DAYS before HOURS.
        partie.ecrire("unites", Sauvegarde.noms(List.of(TimeUnit.DAYS, TimeUnit.HOURS)));
        partie.versLeDisque(fichier);

        Sauvegarde lue = Sauvegarde.depuisLeDisque(fichier);
        assertEquals(123456789012L, lue.entierLong("graine", 0));
        assertEquals(17, lue.entier("joueur.pv", 0));
        assertEquals(2.5, lue.reel("joueur.x", 0), 0);
        assertTrue(lue.booleen("route.ouverte", false));
        assertEquals(TimeUnit.SECONDS, lue.constante("unite", TimeUnit.class));
        assertEquals(List.of(TimeUnit.DAYS, TimeUnit.HOURS), lue.constantes("unites", TimeUnit.class));
        // A key that was never written yields the given default, 9 here.
        assertEquals(9, lue.entier("absente", 9));
    }

    @Test
    public void unFichierDUnAutreFormatEstRefuse() throws Exception {
        Path ancien = dossier.newFile("ancienne.txt").toPath();
        Files.write(ancien, "version=1\ngraine=3\n".getBytes(StandardCharsets.ISO_8859_1));
        // A version=1 header is enough to reject the file, and a path that does not exist also
        // reads as null rather than throwing.
        assertNull(Sauvegarde.depuisLeDisque(ancien));
        assertNull(Sauvegarde.depuisLeDisque(dossier.getRoot().toPath().resolve("absente.txt")));
        // Un fichier abîmé : un échappement unicode sans ses quatre chiffres.
        Files.write(ancien, ("version=" + Sauvegarde.VERSION + "\nnom=\\u12\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        // The header carries the current VERSION, yet the broken escape alone must make the whole
        // read return null, not a partial save.
        assertNull(Sauvegarde.depuisLeDisque(ancien));
    }

    @Test
    public void laMarqueDeSortieVoulueNeSeLitQuUneFois() throws Exception {
        // The marker file is redirected to the temporary folder, and the finally block resets it
        // to null so other tests use the default.
        Sauvegarde.fixerSuspension(dossier.getRoot().toPath().resolve("suspension.txt"));
        try {
            assertFalse(Sauvegarde.sortieVoulueEtEffacer());
            Sauvegarde.marquerSortieVoulue();
            assertTrue(Sauvegarde.sortieVoulueEtEffacer());
            // Reading the marker clears it, so the second read finds nothing.
            assertFalse(Sauvegarde.sortieVoulueEtEffacer());
        } finally {
            Sauvegarde.fixerSuspension(null);
        }
    }
}
