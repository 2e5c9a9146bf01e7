package com.wellefen.vharoth;

import java.util.ArrayList;
import java.util.List;

/**
 * Compétences apprenables.
 *
 * <p>
 * Chaque compétence est décrite par ses champs :
 * <ul>
 * <li>{@link #estSortDeSoin() multiplicateur ≤ 0} → soin = {@link #soinBase} + niveau du joueur × 4.</li>
 * <li>{@code multiplicateur > 0} → une attaque multipliée.</li>
 * </ul>
 *
 * <p>
 * Pas d'état : les compétences connues se déduisent du niveau du joueur.
 */
public enum Skill {

	/**
	 * Declaration order is the order connus returns. The required levels rise 1, 2, 3 along it.
	 */
	FRAPPE_PUISSANTE("Frappe puissante", 4, 1.8, 0, 1, false), SOIN("Soin", 8, 0.0, 2, 2, false),
	BOULE_DE_FEU("Boule de feu", 12, 2.0, 4, 3, true) ;

	public final String nom;

	/** Coût en points de magie. */
	public final int coutPm;

	/**
	 * Multiplicateur d'attaque ; ≤ 0 pour les sorts de soin.
	 */
	public final double multiplicateur;

	/**
	 * Soin avant le bonus de niveau.
	 */
	public final int soinBase;

	/** Niveau minimal du joueur pour connaître la compétence. */
	public final int niveauRequis;

	/** La compétence ne peut pas être esquivée. */
	public final boolean inesquivable;

	Skill(String nom, int coutPm, double multiplicateur, int soinBase, int niveauRequis, boolean inesquivable) {
		this.nom = nom;
		this.coutPm = coutPm;
		this.multiplicateur = multiplicateur;
		this.soinBase = soinBase;
		this.niveauRequis = niveauRequis;
		this.inesquivable = inesquivable;
	}

	public boolean estSortDeSoin() {
		return multiplicateur <= 0;
	}

	public int pointsSoignes(int niveauJoueur) {
		// Example: SOIN at player level 5 heals 2 + 5 × 4 = 22.
		return soinBase + niveauJoueur * 4;
	}

	/** Les compétences connues au niveau donné du joueur. */
	public static List<Skill> connus(int niveauJoueur) {
		List<Skill> liste = new ArrayList<>();
		for (Skill s : Skill.values()) {
			// Example: level 2 gives FRAPPE_PUISSANTE and SOIN. Any level below 1 gives an empty
			// list.
			if (niveauJoueur >= s.niveauRequis) {
				liste.add(s);
			}
		}
		return liste;
	}
}
