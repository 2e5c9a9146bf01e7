package com.wellefen.vharoth.input;

public final class Tactile$$ExternalSyntheticBackport1 {}
