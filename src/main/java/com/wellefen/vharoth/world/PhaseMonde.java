package com.wellefen.vharoth.world;

import com.wellefen.vharoth.render.AssetCatalogue;

import java.util.Optional;

/** L'état du monde vu depuis le village : le remous de la fontaine, si elle
 *  coule, et l'indice que donne le village. La phase se déduit du nombre de
 *  gardiens abattus et de la rupture du lien. */
public enum PhaseMonde {

    /** Aucun gardien abattu, lien intact. */
    AVANT_LA_FISSURE(AssetCatalogue.Id.REMOUS_EAU, true,
            "Village d'Ambre. L'eau reprend les bruits de la place."),

    /** Au moins un gardien abattu ({@link GameState#getGardiensAbattus} ≥ 1). */
    PRESSION_INVERSEE(AssetCatalogue.Id.REMOUS_AMBRE, true,
            "Village d'Ambre. L'eau remonte à contre-pente."),

    /** Trois gardiens abattus ou plus. */
    DETTE_A_NU(AssetCatalogue.Id.REMOUS_AMBRE, true,
            "Village d'Ambre. Sous la vasque, quelque chose tient les comptes."),

    /** Le lien rompu : la fontaine ne coule plus et n'a plus de remous. */
    SOURCE_MUETTE(null, false,
            "Village d'Ambre. La vasque est pleine, mais l'eau ne répond plus.");

    private final AssetCatalogue.Id remous;
    private final boolean fontaineActive;
    private final String indiceVillage;

    PhaseMonde(AssetCatalogue.Id remous, boolean fontaineActive, String indiceVillage) {
        this.remous = remous;
        this.fontaineActive = fontaineActive;
        this.indiceVillage = indiceVillage;
    }

    /** Le remous à afficher ; vide quand le lien est rompu. */
    public Optional<AssetCatalogue.Id> remous() {
        return Optional.ofNullable(remous);
    }

    /** La fontaine de la place coule-t-elle ? */
    public boolean fontaineActive() {
        return fontaineActive;
    }

    /** L'indice que le village donne dans cette phase. */
    public String indiceVillage() {
        return indiceVillage;
    }

    /** Déduit la phase ; la rupture du lien l'emporte sur les gardiens. */
    public static PhaseMonde depuis(int gardiensAbattus, boolean lienRompu) {
        if (lienRompu) {
            return SOURCE_MUETTE;
        }
        if (gardiensAbattus >= 3) {
            return DETTE_A_NU;
        }
        if (gardiensAbattus >= 1) {
            return PRESSION_INVERSEE;
        }
        return AVANT_LA_FISSURE;
    }
}
