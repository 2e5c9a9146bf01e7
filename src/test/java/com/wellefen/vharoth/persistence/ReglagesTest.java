/*
 * Checks that the settings handled by Reglages persist across a stop and a restart, and that an
 * unreadable settings file is skipped without touching the value in memory. Each test first points
 * Sauvegarde at partie.txt inside a JUnit temporary folder. It then starts Reglages. The @After
 * method stops Reglages and clears the location, so each test begins unconfigured.
 */
package com.wellefen.vharoth.persistence;

import static org.junit.Assert.assertEquals;

import com.wellefen.vharoth.audio.Sons;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReglagesTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    @After
    public void remettre() {
        Reglages.arreter();
        Sauvegarde.fixerEmplacement(null);
    }

    @Test
    public void lesReglagesSurviventAuRedemarrage() throws Exception {
        Sauvegarde.fixerEmplacement(dossier.getRoot().toPath().resolve("partie.txt"));
        Reglages.demarrer();
        // The flag is read before the toggle, so the final check expects its opposite after the
        // restart.
        boolean carte = Reglages.carteSurDemande();
        Sons.reglerVolume(3);
        Reglages.basculerCarte();
        Reglages.arreter();

        // Une autre installation a tourné entre-temps : l'état en mémoire a changé.
        Sons.suspendreLaPersistance(true);
        Sons.reglerVolume(8);
        Sons.suspendreLaPersistance(false);

        Reglages.demarrer();
        assertEquals(3, Sons.volume());
        assertEquals(!carte, Reglages.carteSurDemande());
    }

    @Test
    public void unFichierIllisibleEstIgnore() throws Exception {
        Path partie = dossier.getRoot().toPath().resolve("partie.txt");
        Sauvegarde.fixerEmplacement(partie);
        // The settings file is the sibling of partie.txt, and "beaucoup" is not a number, so the
        // test expects demarrer to keep volume 6.
        Files.write(partie.resolveSibling("reglages.txt"), "volume=beaucoup\n".getBytes());
        Sons.suspendreLaPersistance(true);
        Sons.reglerVolume(6);
        Sons.suspendreLaPersistance(false);
        Reglages.demarrer();
        assertEquals(6, Sons.volume());
    }
}
