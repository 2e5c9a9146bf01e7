package com.wellefen.vharoth.narrative;

public final class Conversation$$ExternalSyntheticBackport2 {}
