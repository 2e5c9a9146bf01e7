/*
 * Caches render resources per frame: one PlanchesParCle per catalogue object and one Planche map
 * per Famille, each created on first request. oublierLesDerivees only drops the cached entries,
 * while fermer first calls liberer on each Planche and then drops them. taille sums the entries
 * across both kinds of cache.
 */
package com.wellefen.vharoth.render;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RessourcesRendu {

    /**
     * Keyed by object identity, so two equal but distinct catalogues get separate tables.
     */
    private final Map<Object, PlanchesParCle> decoupes = new IdentityHashMap<>();
    private final Map<Famille<?>, Map<Object, Planche>> familles = new LinkedHashMap<>();

    public PlanchesParCle decoupes(final Object catalogue) {
        PlanchesParCle p = decoupes.get(catalogue);
        if (p == null) {
            p = new PlanchesParCle();
            decoupes.put(catalogue, p);
        }
        return p;
    }

    /**
     * The unchecked cast holds because each map is only reached through its own Famille<K>.
     */
    @SuppressWarnings("unchecked")
    public <K> Map<K, Planche> planches(final Famille<K> famille) {
        return (Map<K, Planche>) (Map<?, ?>)
                familles.computeIfAbsent(famille, f -> new HashMap<>());
    }

    public void oublierLesDerivees() {
        decoupes.values().forEach(PlanchesParCle::vider);
        familles.values().forEach(Map::clear);
    }

    public void fermer() {
        decoupes.values().forEach(p -> p.chacune(Planche::liberer));
        familles.values().forEach(
                t -> t.values().forEach(Planche::liberer));
        oublierLesDerivees();
    }

    public int taille() {
        int n = 0;
        for (final PlanchesParCle p : decoupes.values()) n += p.taille();
        for (final Map<Object, Planche> t : familles.values()) n += t.size();
        return n;
    }

    /**
     * Without an equals override, each Famille instance is its own key, even when two share a
     * name.
     */
    public static final class Famille<K> {
        private final String nom;
        public Famille(final String nom) { this.nom = nom; }
        @Override public String toString() { return nom; }
    }
}
