package com.wellefen.vharoth.characters;

public final class Grammaire$Forme$$ExternalSyntheticBackport0 {
}
