package com.wellefen.vharoth.gdx;

import com.wellefen.vharoth.render.Teinte;

import java.util.function.Function;

public final class AtelierGdxLambda0 implements Function {
    public final AtelierGdx gdx;
    public final int premier;
    public final int second;
    public final Teinte teinte;
    public final double ratio;
    public final Teinte teinteFin;
    public final double ratioFin;

    public AtelierGdxLambda0(AtelierGdx gdx, int premier, int second, Teinte teinte, double ratio, Teinte teinteFin, double ratioFin) {
        this.gdx = gdx;
        this.premier = premier;
        this.second = second;
        this.teinte = teinte;
        this.ratio = ratio;
        this.teinteFin = teinteFin;
        this.ratioFin = ratioFin;
    }

    @Override
    public final Object apply(Object p0) {
        return gdx.lambdaTeinte(premier, second, teinte, ratio, teinteFin, ratioFin, (String) p0);
    }
}
