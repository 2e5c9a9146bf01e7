package com.wellefen.vharoth.input;

/**
 * Convertit les axes analogiques d'une manette en quatre touches directionnelles, enfoncées quand
 * l'axe dépasse le seuil et relâchées sinon.
 */
public final class CroixAnalogique {

  public static final float SEUIL = 0.5f;

  /** Le receveur des touches enfoncées et relâchées. */
  public interface Sortie {
    void enfoncer(int touche);

    void relacher(int touche);
  }

  // dans l'ordre : GAUCHE · DROITE · HAUT · BAS
  private final int[] touches;
  private final boolean[] tenues = new boolean[4];
  private final Sortie sortie;

  public CroixAnalogique(Sortie sortie, int gauche, int droite, int haut, int bas) {
    this.sortie = sortie;
    this.touches = new int[] {gauche, droite, haut, bas};
  }

  /** Met à jour les quatre directions d'après les axes ; seuls les changements sont émis. */
  public void majAxes(float hx, float vy) {
    // Strictly beyond the threshold, so exactly 0.5 stays released, and opposite directions can
    // never both be pressed.
    majUne(0, hx < -SEUIL);
    majUne(1, hx > SEUIL);
    majUne(2, vy < -SEUIL);
    majUne(3, vy > SEUIL);
  }

  /** Relâche toutes les directions tenues. */
  public void tousRelaches() {
    // A release is emitted only for directions currently held.
    for (int i = 0; i < 4; i++) majUne(i, false);
  }

  private void majUne(int i, boolean enfonce) {
    // An unchanged state emits nothing, so repeated calls with the same axes never repeat presses.
    if (tenues[i] == enfonce) return;
    tenues[i] = enfonce;
    if (enfonce) sortie.enfoncer(touches[i]);
    else sortie.relacher(touches[i]);
  }

  /** Le plus engagé des deux axes — pas leur somme. */
  public static float plusEngage(float x, float y) {
    // Ties go to x and the sign is kept: (0.3, -0.8) gives -0.8.
    return Math.abs(x) >= Math.abs(y) ? x : y;
  }
}
