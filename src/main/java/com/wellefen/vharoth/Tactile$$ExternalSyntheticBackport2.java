/*
 * Declares only an empty final class, carrying no state and no behaviour of its own.
 */
package com.wellefen.vharoth;

public final class Tactile$$ExternalSyntheticBackport2 {
}
