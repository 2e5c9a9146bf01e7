/*
 * Declares an empty final class with no fields or methods.
 */
package com.wellefen.vharoth;

public final class JournalQuete$$ExternalSyntheticBackport2 {
}
