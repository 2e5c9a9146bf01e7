package com.wellefen.vharoth.render;

import java.util.EnumMap;
import java.util.Map;

/**
 * Le catalogue des planches animées : pour chacune, sa ressource, la taille d'une trame, sa
 * découpe en colonnes et lignes et la durée d'une trame. Les dimensions se vérifient contre le
 * PNG quand l'animation se construit ({@link AnimationSprite}).
 */
public final class AssetCatalogue {

    /** Les planches du catalogue. */
    public enum Id {
        /** Le remous de l'eau claire, dans la vasque et sur les nappes. */
        REMOUS_EAU,
        /** Le remous ambré, une fois la pression inversée. */
        REMOUS_AMBRE,
        /** Le feu de l'âtre. */
        FEU_DE_L_ATRE,
        /** Le jet de la fontaine, dessiné à demi-taille. */
        JET_DE_FONTAINE,
        /** La fleur de condensation d'un point d'intérêt. */
        FLEUR_DE_CONDENSATION,
        /** La plante qui respire près de l'eau. */
        PLANTE_RESPIRANTE,
        /** Les trois tuiles de la cascade, de haut en bas. */
        CASCADE_HAUT,
        CASCADE_MILIEU,
        CASCADE_BAS
    }

    /**
     * Une planche : {@code colonnes × lignes} trames de {@code largeurTrame × hauteurTrame}
     * pixels, chacune tenue {@code dureeTrameMs} millisecondes.
     */
    public record Fiche(String ressource, int largeurTrame, int hauteurTrame,
                        int colonnes, int lignes, int dureeTrameMs) {

        /** Le nombre de trames de la planche. */
        public int trames() {
            return colonnes * lignes;
        }
    }

    private static final Map<Id, Fiche> FICHES = new EnumMap<>(Id.class);

    static {
        FICHES.put(Id.REMOUS_EAU, new Fiche("/tuiles/anim/remous-eau.png", 16, 16, 4, 1, 180));
        FICHES.put(Id.REMOUS_AMBRE, new Fiche("/tuiles/anim/remous-ambre.png", 16, 16, 4, 1, 220));
        FICHES.put(Id.FEU_DE_L_ATRE, new Fiche("/tuiles/anim/feu-de-l-atre.png", 16, 16, 6, 1, 100));
        FICHES.put(Id.JET_DE_FONTAINE, new Fiche("/tuiles/anim/jet-de-fontaine.png", 32, 32, 8, 1, 110));
        FICHES.put(Id.FLEUR_DE_CONDENSATION, new Fiche("/tuiles/anim/fleur-de-condensation.png", 16, 16, 4, 1, 250));
        FICHES.put(Id.PLANTE_RESPIRANTE, new Fiche("/tuiles/anim/plante-respirante.png", 16, 16, 4, 1, 300));
        FICHES.put(Id.CASCADE_HAUT, new Fiche("/tuiles/anim/cascade-haut.png", 16, 16, 4, 1, 120));
        FICHES.put(Id.CASCADE_MILIEU, new Fiche("/tuiles/anim/cascade-milieu.png", 16, 16, 4, 1, 120));
        FICHES.put(Id.CASCADE_BAS, new Fiche("/tuiles/anim/cascade-bas.png", 16, 16, 4, 1, 120));
    }

    private AssetCatalogue() {
    }

    /** La fiche de la planche {@code id}. */
    public static Fiche fiche(Id id) {
        return FICHES.get(id);
    }
}
