/*
 * An empty final class with no fields, methods or constructors, so nothing in it runs.
 */
package com.wellefen.vharoth.audio;

public final class SonCatalogue$$ExternalSyntheticBackport0 {
}
