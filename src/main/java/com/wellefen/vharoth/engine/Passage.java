package com.wellefen.vharoth.engine;

/**
 * Le voile d'un passage : il se ferme, le travail demandé s'exécute, puis le voile se rouvre. Le
 * rendu dessine le voile d'après {@link #opacite()}.
 */
public final class Passage {

  static final int IMAGES_DE_FERMETURE = 10;
  static final int IMAGES_D_OUVERTURE = 12;

  public enum Phase { AUCUNE, FERMETURE, OUVERTURE }

  private Phase phase = Phase.AUCUNE;
  private int image;
  private Runnable travail; // exécuté à la fin de la fermeture

  public boolean enCours() {
    return phase != Phase.AUCUNE;
  }

  public Phase phase() {
    return phase;
  }

  /** Demande un passage ; exécute {@code travail} à la fin de la fermeture. Refus si un autre court. */
  public boolean demander(Runnable travail) {
    // Refused while a passage runs, so pending work is never replaced or dropped.
    if (travail == null || enCours()) return false;
    this.travail = travail;
    phase = Phase.FERMETURE;
    image = 0;
    return true;
  }

  /** Avance le passage d'une image. */
  public void pas() {
    switch (phase) {
      case FERMETURE -> {
        if (++image >= IMAGES_DE_FERMETURE) {
          // Clearing the work and switching phase before running it means a re-entrant pas or
          // achever cannot run it twice.
          Runnable w = travail;
          travail = null;
          phase = Phase.OUVERTURE;
          image = 0;
          if (w != null) w.run();
        }
      }
      case OUVERTURE -> { if (++image >= IMAGES_D_OUVERTURE) { phase = Phase.AUCUNE; image = 0; } }
      default -> {}
    }
  }

  /** Opacité du voile à cette image (0..255) — croissante en fermeture, décroissante à l'ouverture. */
  public int opacite() {
    return switch (phase) {
      // Image 5 of 10 gives 127; closing peaks at 229, and full 255 shows on the first opening
      // image.
      case FERMETURE -> image * 255 / IMAGES_DE_FERMETURE;
      // Image 6 of 12 gives 128.
      case OUVERTURE -> 255 - image * 255 / IMAGES_D_OUVERTURE;
      case AUCUNE -> 0;
    };
  }

  /** Termine le passage sur-le-champ et exécute le travail encore en attente. */
  public void achever() {
    // Works from any phase; with no work pending it only resets the state.
    Runnable w = travail;
    travail = null;
    phase = Phase.AUCUNE;
    image = 0;
    if (w != null) w.run();
  }
}
