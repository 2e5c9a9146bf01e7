package com.wellefen.vharoth.narrative;

public final class Rapprochement$$ExternalSyntheticBackport3 {
}
