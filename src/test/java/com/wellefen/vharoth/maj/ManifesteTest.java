/*
 * Checks that Manifeste.lire returns null for no input, an HTML error page, and a JSON text it
 * does not accept.
 */
package com.wellefen.vharoth.maj;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ManifesteTest {

    @Test
    public void unManifesteIllisibleNeDonneRien() {
        assertNull(Manifeste.lire(null));                                   // canal muet
        assertNull(Manifeste.lire("<html>502 Bad Gateway</html>"));
        assertNull(Manifeste.lire("{\"versionCode\": 13, \"taille\": 10, \"apk\": \"v13.apk\"}"));
    }
}
