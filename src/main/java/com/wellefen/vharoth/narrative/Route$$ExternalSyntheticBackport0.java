package com.wellefen.vharoth.narrative;

public final class Route$$ExternalSyntheticBackport0 {
}
