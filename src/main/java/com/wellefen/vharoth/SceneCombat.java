package com.wellefen.vharoth;

/**
 * Géométrie de la scène 2D du combat : les positions des deux protagonistes et les lignes du décor, en unités de
 * {@link Gabarit}.
 */
public final class SceneCombat {

	/** Abscisse du monstre. */
	public static final int ENNEMI_X = Gabarit.px(250);

	/** Ordonnée du monstre. */
	public static final int ENNEMI_Y = Gabarit.px(268);

	/** Abscisse du joueur. */
	public static final int JOUEUR_X = Gabarit.px(706);

	/**
	 * Ordinate of the player. It has the same value as ENNEMI_Y, so both figures share one line.
	 */
	public static final int JOUEUR_Y = Gabarit.px(268);

	/** Ligne d'horizon de la scène. */
	public static final int HORIZON = Gabarit.px(250);

	/** Ligne du sol. */
	public static final int LIGNE_SOL = Gabarit.px(352);

	private SceneCombat() {
	}
}
