package com.wellefen.vharoth.combat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

/**
 * Le carnet des combats : une ligne par tour du héros, écrite à la suite
 * d'un fichier CSV, pour comparer après coup les variantes de PM.
 */
public final class JournalDeCombat {

    /** L'entête du fichier, dans l'ordre des champs de {@link Ligne}. */
    static final String ENTETE = "combat;type;niveauEnnemi;categorie;niveauHeros;tour;"
            + "pvAvant;pvApres;pmAvant;pmApres;pvEnnemiAvant;pvEnnemiApres;pmDebutCombat;pmFinCombat;"
            + "action;coupAnnonce;bouleDeFeuDispo;degatsInfliges;degatsRecus;fin;fuite;decisionS";

    /** Un tour du héros, tel qu'il s'est joué. {@code pmFinCombat} vaut -1 hors du dernier tour. */
    public record Ligne(int combat, String type, int niveauEnnemi, String categorie,
                        int niveauHeros, int tour,
                        int pvAvant, int pvApres, int pmAvant, int pmApres,
                        int pvEnnemiAvant, int pvEnnemiApres,
                        int pmDebutCombat, int pmFinCombat,
                        String action, boolean coupAnnonce, boolean bouleDeFeuDispo,
                        int degatsInfliges, int degatsRecus,
                        boolean fin, boolean fuite, double decisionS) {

        /** La ligne au format du fichier. */
        public String enCsv() {
            return String.join(";", String.valueOf(combat), type, String.valueOf(niveauEnnemi), categorie,
                    String.valueOf(niveauHeros), String.valueOf(tour),
                    String.valueOf(pvAvant), String.valueOf(pvApres),
                    String.valueOf(pmAvant), String.valueOf(pmApres),
                    String.valueOf(pvEnnemiAvant), String.valueOf(pvEnnemiApres),
                    String.valueOf(pmDebutCombat), String.valueOf(pmFinCombat),
                    action.replace(';', ','), String.valueOf(coupAnnonce), String.valueOf(bouleDeFeuDispo),
                    String.valueOf(degatsInfliges), String.valueOf(degatsRecus),
                    String.valueOf(fin), String.valueOf(fuite),
                    String.format(Locale.ROOT, "%.2f", decisionS));
        }
    }

    private final Path fichier;
    /** Le numéro du dernier combat ouvert. */
    private int combats;

    /** Le carnet s'écrit à la suite de {@code fichier} ; l'entête est posée si le fichier est neuf. */
    public JournalDeCombat(Path fichier) {
        this.fichier = fichier;
        if (!Files.exists(fichier)) {
            ajouter(ENTETE);
        }
    }

    /** Ouvre un combat de plus et rend son numéro, à partir de 1. */
    public int nouveauCombat() {
        return ++combats;
    }

    /** Écrit un tour à la suite du carnet. */
    public void ecrire(Ligne ligne) {
        ajouter(ligne.enCsv());
    }

    private void ajouter(String texte) {
        try {
            Path dossier = fichier.toAbsolutePath().getParent();
            if (dossier != null) Files.createDirectories(dossier);
            try (Writer w = Files.newBufferedWriter(fichier, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                w.write(texte);
                w.write('\n');
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
