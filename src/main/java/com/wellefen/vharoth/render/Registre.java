package com.wellefen.vharoth.render;

/**
 * Les teintes nommées que partagent plusieurs dessins.
 */
final class Registre {

    /** L'éclair pâle posé sur les eaux au plus fort d'une pulsation. */
    static final Teinte CHOC = new Teinte(214, 236, 255);

    private Registre() {
    }
}
