package com.wellefen.vharoth.render;

import java.util.List;

/**
 * La surface de dessin, sans dépendance à AWT : formes pleines et contours, texte
 * dans les polices d'identité, images ({@link Planche}), limites de dessin et
 * agrandissement.
 */
public interface Toile {

  /** Pose la teinte courante avec une opacité explicite (1.0 = opaque). */
  void couleur(Teinte teinte, double alpha);

  /** Pose la teinte courante. */
  void couleur(Teinte teinte);

  // ── Géométries pleines (la teinte courante) ────────────────────────────

  void rectangle(int x, int y, int largeur, int hauteur);

  void cercle(int x, int y, int largeur, int hauteur);

  void disque(int x, int y, int largeur, int hauteur);

  /** Ellipse pleine inscrite dans la boîte (coin haut-gauche, largeur, hauteur). */
  void ellipse(double x, double y, double largeur, double hauteur);

  // ── Géométries en contour ──────────────────────────────────────────────

  void contour(int x, int y, int largeur, int hauteur);

  void contourArrondi(int x, int y, int largeur, int hauteur, int rayon);

  void ligne(int x1, int y1, int x2, int y2);

  /** L'épaisseur des traits de contour et des lignes. */
  void epaisseurTrait(int epaisseur);

  /** Rectangle plein aux coins arrondis. */
  void rectangleArrondi(int x, int y, int largeur, int hauteur, int rayon);

  /** Polygone plein. */
  void polygone(int[] xs, int[] ys);

  // ── Texte (la police posée d'abord par {@link #police}) ───────────────

  void police(Fonte fonte, int pixels);

  /** Un fragment de texte dessiné depuis le bord gauche, sur la ligne de base donnée. */
  void texte(String fragment, int x, int baseGauche);

  /**
   * Measured in the font last set by police.
   */
  int largeurTexte(String fragment);

  /**
   * Un texte replié en lignes d'au plus {@code largeurPx} pixels dans la police courante ; les
   * sauts de ligne du texte sont gardés.
   */
  default List<String> replier(String texte, int largeurPx) {
    // Wrapping measures through this toile, so police must be set first. A different font moves
    // the line breaks.
    return Pinceau.replier(this, texte, largeurPx);
  }

  /**
   * Un fragment de texte à l'échelle {@code echelle} de la police courante, depuis le bord gauche
   * et sur la ligne de base donnés. Par défaut, à sa taille, si la toile ne sait pas mieux faire.
   */
  default void texteLisse(String fragment, int x, int baseGauche, double echelle) {
    // echelle is ignored here. Only implementations that override this method scale the text.
    texte(fragment, x, baseGauche);
  }

  /**
   * Measured in the font last set by police.
   */
  int hauteurTexte(String fragment);

  /**
   * Ligne de base qui centre l'encre d'un fragment dans une bande {@code [bandeY,
   * bandeY + bandeHaut[}.
   */
  int baseTexteCentree(String fragment, int bandeY, int bandeHaut);

  // ── Images ─────────────────────────────────────────────────────────────

  /** Image entière étirée dans la boîte. */
  void image(Planche image, int x, int y, int largeur, int hauteur);

  /** Image entière en place, à sa taille. */
  void image(Planche image, int x, int y);

  /**
   * Image entière étirée avec lissage, si la toile sait le faire ; par défaut, comme
   * {@link #image(Planche,int,int,int,int)}.
   */
  default void imageLissee(Planche image, int x, int y, int largeur, int hauteur) {
    // Smoothing is dropped here; the result is the same stretch as image.
    image(image, x, y, largeur, hauteur);
  }

  /** Portion source d'une image étirée dans la boîte. */
  void imagePartielle(
      Planche image,
      int x,
      int y,
      int largeur,
      int hauteur,
      int sourceX,
      int sourceY,
      int sourceLargeur,
      int sourceHauteur);

  // ── Repère et limites ──────────────────────────────────────────────────

  /** Décale l'origine du repère courant de (dx, dy). */
  void decaler(int dx, int dy);

  /** Restreint le dessin au rectangle donné. */
  void limiter(int x, int y, int largeur, int hauteur);

  /** Restreint le dessin à l'ellipse inscrite dans la boîte. */
  void limiterOvale(double x, double y, double largeur, double hauteur);

  /** Clôt la limite ovale posée par {@link #limiterOvale}. */
  void retablirLimite();

  /** Retire la dernière limite posée par {@link #limiter} et rétablit celle d'avant. */
  void sansLimite();

  /** Opacité appliquée aux dessins suivants, de 0 à 1. */
  void opaciteDessin(double alpha);

  /**
   * Agrandit d'un facteur entier tout ce qui est dessiné ensuite, jusqu'à {@link
   * #finirAgrandissement}.
   */
  void agrandirTraces(int facteur);

  /** Clôt l'agrandissement ouvert par {@link #agrandirTraces}. */
  void finirAgrandissement();

  /** L'atelier qui fabrique les planches pour cette toile. */
  Atelier atelier();

  /** Hauteur au-dessus de la ligne de base dans la police courante. */
  int montant();

  /** Descente sous la ligne de base dans la police courante, en nombre positif. */
  int descendant();

  /** Les polices d'identité. */
  enum Fonte {
    /** Le corps courant. */
    COURANTE,
    /** La graphie d'enseigne. */
    ENSEIGNE
  }
}
