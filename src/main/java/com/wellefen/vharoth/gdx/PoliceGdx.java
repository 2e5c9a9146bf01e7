package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Toile.Fonte;

import java.util.HashMap;
import java.util.Map;

/**
 * Les polices libGDX, rastérisées par FreeType depuis la police embarquée, une par fonte et par
 * corps, à la demande. Elles sont retournées (y vers le bas), comme {@link ToileGdx} dessine.
 * À construire sur le fil GL.
 */
public final class PoliceGdx implements AutoCloseable {

    /** Les deux fontes, corps courant et enseigne, se lisent dans la même police embarquée. */
    private static final String RESSOURCE = "polices/jersey10.ttf";

    private final FreeTypeFontGenerator generateur =
            new FreeTypeFontGenerator(Gdx.files.internal(RESSOURCE));
    private final Map<String, BitmapFont> polices = new HashMap<>();

    /** La police de {@code fonte} au corps {@code corps} (en pixels), rastérisée à la première demande. */
    public BitmapFont police(Fonte fonte, int corps) {
        return polices.computeIfAbsent(fonte + ":" + corps, cle -> {
            FreeTypeFontGenerator.FreeTypeFontParameter parametres =
                    new FreeTypeFontGenerator.FreeTypeFontParameter();
            parametres.size = corps;
            parametres.flip = true;
            BitmapFont police = generateur.generateFont(parametres);
            ComptesGl.creee("police");
            return police;
        });
    }

    /** Rastérise d'avance les corps des écrans, pour qu'aucune trame n'attende FreeType. */
    public void precuire() {
        for (int corps : new int[]{16, 22, 24, 32}) {
            police(Fonte.COURANTE, Gabarit.corps(corps));
        }
        police(Fonte.COURANTE, 16);
        police(Fonte.ENSEIGNE, 28);
        police(Fonte.ENSEIGNE, Gabarit.corps(60));
    }

    @Override
    public void close() {
        for (BitmapFont police : polices.values()) {
            police.dispose();
            ComptesGl.rendue("police");
        }
        polices.clear();
        generateur.dispose();
    }
}
