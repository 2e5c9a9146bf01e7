package com.wellefen.vharoth.gdx;

import java.util.function.Function;

public final class AtelierGdxLambda1 implements Function {
    public final AtelierGdx gdx;
    public final int x;
    public final int y;
    public final double pos;
    public final double scale;

    public AtelierGdxLambda1(AtelierGdx gdx, int x, int y, double pos, double scale) {
        this.gdx = gdx;
        this.x = x;
        this.y = y;
        this.pos = pos;
        this.scale = scale;
    }

    @Override
    public final Object apply(Object p0) {
        return gdx.lambdaTexte(x, y, pos, scale, (String) p0);
    }
}
