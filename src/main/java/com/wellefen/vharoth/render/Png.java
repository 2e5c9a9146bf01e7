package com.wellefen.vharoth.render;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lit les dimensions d'un PNG dans son en-tête, sans décoder l'image.
 * <p>
 * Les 24 premiers octets suffisent : la signature sur 8 octets, puis le bloc IHDR dont la
 * largeur et la hauteur occupent les octets 16 à 23, en gros-boutiste.
 */
public final class Png {

    private Png() {
    }

    /**
     * Les dimensions {largeur, hauteur} d'une ressource PNG.
     *
     * @throws IllegalStateException quand la ressource est absente, illisible ou n'est pas un PNG.
     */
    public static int[] dimensions(String ressource) {
        // An IOException on close is also reported as unreadable.
        try (InputStream flux = Png.class.getResourceAsStream(ressource)) {
            if (flux == null) {
                throw new IllegalStateException(ressource + " : ressource absente");
            }
            // A file shorter than 24 bytes gives a shorter array, which is reported as not a PNG.
            byte[] tete = flux.readNBytes(24);
            int[] dims = dimensions(tete);
            if (dims == null) {
                throw new IllegalStateException(ressource + " : pas un PNG");
            }
            return dims;
        } catch (IOException e) {
            throw new IllegalStateException(ressource + " : illisible", e);
        }
    }

    /** Les dimensions lues dans les octets de tête : {@code null} s'ils ne commencent pas un PNG. */
    public static int[] dimensions(byte[] octets) {
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};
        // Checked before any index so short input returns null rather than throwing.
        if (octets.length < 24) {
            return null;
        }
        for (int i = 0; i < signature.length; i++) {
            if (octets[i] != signature[i]) {
                return null;
            }
        }
        // Le premier bloc doit être IHDR.
        if (octets[12] != 'I' || octets[13] != 'H' || octets[14] != 'D' || octets[15] != 'R') {
            return null;
        }
        // Width at offset 16, height at offset 20.
        return new int[]{entier(octets, 16), entier(octets, 20)};
    }

    private static int entier(byte[] octets, int debut) {
        // The & 0xFF masks stop sign extension; a value above Integer.MAX_VALUE comes out
        // negative.
        return ((octets[debut] & 0xFF) << 24) | ((octets[debut + 1] & 0xFF) << 16)
                | ((octets[debut + 2] & 0xFF) << 8) | (octets[debut + 3] & 0xFF);
    }
}
