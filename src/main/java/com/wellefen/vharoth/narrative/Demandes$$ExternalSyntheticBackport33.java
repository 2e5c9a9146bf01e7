package com.wellefen.vharoth.narrative;

public final class Demandes$$ExternalSyntheticBackport33 {}
