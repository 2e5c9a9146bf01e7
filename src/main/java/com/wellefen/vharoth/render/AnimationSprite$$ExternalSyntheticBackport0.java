package com.wellefen.vharoth.render;

public final class AnimationSprite$$ExternalSyntheticBackport0 {
}
