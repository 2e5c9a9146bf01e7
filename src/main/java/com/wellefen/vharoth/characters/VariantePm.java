package com.wellefen.vharoth.characters;

import java.util.Locale;

/**
 * La variante des points de mana : combien de points sont rendus par niveau gagné, par coup porté
 * et par garde annoncée.
 */
public enum VariantePm {
  /** Mana rendue au passage de niveau. */
  A(6, 0, 0),
  /** Mana rendue au coup porté et à la garde. */
  F(0, 4, 6);

  /** Points rendus par niveau gagné. */
  public final int pmParNiveau;

  /** Points rendus par coup porté (0 = pas de source au coup). */
  public final int pmParCoup;

  /** Points rendus par garde annoncée (0 = pas de source en garde). */
  public final int pmParGarde;

  VariantePm(int pmParNiveau, int pmParCoup, int pmParGarde) {
    this.pmParNiveau = pmParNiveau;
    this.pmParCoup = pmParCoup;
    this.pmParGarde = pmParGarde;
  }

  /** {@code true} pour la variante {@link #F} : une garde annoncée rend des PM. */
  public boolean gardeAnnonceeRendDesPm() {
    // Only F has a nonzero guard gain, so this is true for F alone.
    return pmParGarde > 0;
  }

  /**
   * Lit la valeur de la clé {@code rpg.pm} (A ou F). Absente ou vide → {@link #A} ; une valeur
   * inconnue est refusée.
   */
  public static VariantePm depuisLaPropriete(String valeur) {
    if (valeur == null || valeur.trim().isEmpty()) return A;
    // The root locale keeps upper-casing independent of the system language, so "f" and " F " both
    // give F.
    String nom = valeur.trim().toUpperCase(Locale.ROOT);
    for (VariantePm v : values()) if (v.name().equals(nom)) return v;
    // The message echoes the raw value before trimming.
    throw new IllegalArgumentException("rpg.pm : A ou F, pas « " + valeur + " »");
  }
}
