package com.wellefen.vharoth.gdx;

public final class ToileGdx$$ExternalSyntheticBackport0 {}
