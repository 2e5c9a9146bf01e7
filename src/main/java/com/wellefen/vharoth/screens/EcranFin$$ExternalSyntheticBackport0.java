package com.wellefen.vharoth.screens;

public final class EcranFin$$ExternalSyntheticBackport0 {
}
