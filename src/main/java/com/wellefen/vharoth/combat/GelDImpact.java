package com.wellefen.vharoth.combat;

/** Le poids d'un coup, mesuré en images figées. */
public enum GelDImpact {
  ORDINAIRE(0),
  REDOUTABLE(5),
  CRITIQUE(7),
  MORT_DE_BOSS(10);

  /** Plafond d'images gelées par seconde de jeu. */
  public static final int PLAFOND_IMAGES_PAR_SECONDE = 15;

  public final int images;

  GelDImpact(int images) {
    this.images = images;
  }

  /** Ce poids en secondes de gel, à 60 images par seconde. */
  public double secondes() {
    // Dividing by 60.0 keeps the result fractional: CRITIQUE's 7 images give about 0.117 seconds.
    return images / 60.0;
  }
}
