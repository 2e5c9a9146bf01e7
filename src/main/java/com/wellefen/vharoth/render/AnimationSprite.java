package com.wellefen.vharoth.render;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Une animation lue sur une planche : une seule ligne de trames de même taille, jouées en boucle
 * à cadence fixe (la durée d'une trame vient de la fiche du catalogue).
 */
public final class AnimationSprite {

    private final AssetCatalogue.Fiche fiche;
    private BufferedImage planche;
    /**
     * Entries are never evicted. The cache grows with each distinct frame and factor pair.
     */
    private final Map<Long, BufferedImage> cache = new HashMap<>();

    public AnimationSprite(AssetCatalogue.Id id) {
        this.fiche = AssetCatalogue.fiche(id);
        // The expected sheet width is one frame times the column count. Example: 32 px × 6 columns
        // = 192 px.
        int largeurAttendue = fiche.largeurTrame() * fiche.colonnes();
        // Une fiche incohérente avec sa planche échoue dès la construction, pas au premier affichage.
        if (fiche.lignes() != 1 || fiche.dureeTrameMs() < 1) {
            throw new IllegalStateException(id + " : cette planche n'est pas une animation");
        }
        // Only the PNG's size is read here; the image itself loads lazily in planche().
        int[] dimensions = Png.dimensions(fiche.ressource());
        if (dimensions[0] != largeurAttendue || dimensions[1] != fiche.hauteurTrame()) {
            throw new IllegalStateException(id + " : découpe " + largeurAttendue + "x"
                    + fiche.hauteurTrame() + " incompatible avec la planche "
                    + dimensions[0] + "x" + dimensions[1]);
        }
    }

    private BufferedImage planche() {
        if (planche == null) {
            planche = Tileset.charger(fiche.ressource());
        }
        return planche;
    }

    /**
     * Trame qui peint l'instant {@code tempsMillis} : le nombre de trames entières écoulées,
     * replié sur le nombre de trames de la boucle.
     */
    public int indexTrame(long tempsMillis) {
        // floorDiv and floorMod keep negative times inside the loop. Example: 100 ms frames, 8
        // frames, t = 1250 gives step 12, frame 4; t = -1 gives step -1, frame 7.
        long pas = Math.floorDiv(tempsMillis, fiche.dureeTrameMs());
        return Math.floorMod(pas, fiche.trames());
    }

    /** Planche qui peint l'instant {@code tempsSecondes}, déjà agrandie de {@code facteur}. */
    public Planche planche(Atelier atelier, double tempsSecondes, int facteur) {
        // floor before the cast rounds toward minus infinity, so negative times step back
        // consistently with indexTrame.
        long tempsMillis = (long) Math.floor(1000.0 * tempsSecondes);
        return plancheTrame(atelier, indexTrame(tempsMillis), facteur);
    }

    /** La trame {@code index} découpée par l'atelier, agrandie de {@code facteur} si besoin. */
    Planche plancheTrame(Atelier atelier, int index, int facteur) {
        Planche entiere = atelier.charger(fiche.ressource());
        Planche trame = atelier.decouper(entiere,
                index * fiche.largeurTrame(), 0, fiche.largeurTrame(), fiche.hauteurTrame());
        return facteur == 1 ? trame : atelier.agrandir(trame, facteur);
    }

    /** Image qui peint l'instant {@code tempsSecondes}, déjà agrandie de {@code facteur}. */
    public BufferedImage image(double tempsSecondes, int facteur) {
        long tempsMillis = (long) Math.floor(1000.0 * tempsSecondes);
        return trame(indexTrame(tempsMillis), facteur);
    }

    /** La trame {@code index} déjà agrandie de {@code facteur}, gardée en cache par trame et facteur. */
    BufferedImage trame(int index, int facteur) {
        if (facteur < 1) throw new IllegalArgumentException("facteur d'agrandissement invalide : " + facteur);
        // Normalising makes index 10 and index 2 of an 8-frame loop share one cache entry.
        int indexNormalise = Math.floorMod(index, fiche.trames());
        // The index goes in the high 32 bits and the factor in the low 32. The mask stops sign
        // extension. Example: index 2, factor 3 gives 0x0000000200000003.
        long cle = ((long) indexNormalise << 32) | (facteur & 0xffffffffL);
        return cache.computeIfAbsent(cle,
                c -> Tileset.agrandir(planche().getSubimage(
                        fiche.largeurTrame() * indexNormalise, 0,
                        fiche.largeurTrame(), fiche.hauteurTrame()), facteur));
    }
}
