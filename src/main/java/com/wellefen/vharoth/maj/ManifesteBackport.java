package com.wellefen.vharoth.maj;

public final class ManifesteBackport {
}
