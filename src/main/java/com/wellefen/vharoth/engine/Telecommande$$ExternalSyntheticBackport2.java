package com.wellefen.vharoth.engine;

public final class Telecommande$$ExternalSyntheticBackport2 {
}
