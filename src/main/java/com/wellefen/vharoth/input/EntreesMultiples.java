package com.wellefen.vharoth.input;

/**
 * Fusion de plusieurs sources : une commande est maintenue ou vient d'etre appuyee si l'une des
 * sources le dit, et le nettoyage des fronts s'applique a toutes.
 */
public final class EntreesMultiples implements Entrees {

    private final Entrees[] sources;

    public EntreesMultiples(Entrees... sources) {
        // The array is kept as given. With no sources, both queries return false.
        this.sources = sources;
    }

    @Override
    public boolean estMaintenue(Commande commande) {
        for (Entrees e : sources) {
            if (e.estMaintenue(commande)) return true;
        }
        return false;
    }

    @Override
    public boolean vientDEtreAppuyee(Commande commande) {
        for (Entrees e : sources) {
            if (e.vientDEtreAppuyee(commande)) return true;
        }
        return false;
    }

    @Override
    public void nettoyerBordures() {
        // Every source is cleared, with no early stop, so no source keeps a front into the next
        // frame.
        for (Entrees e : sources) e.nettoyerBordures();
    }
}
