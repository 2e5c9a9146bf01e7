package com.wellefen.vharoth.characters;

import java.util.ArrayList;
import java.util.List;

public enum Skill {

    FRAPPE_PUISSANTE("Frappe puissante", 4, 1.8, 0, 1, false),
    SOIN("Soin", 8, 0, 2, 2, false),
    /** Réservée au niveau 3. */
    BOULE_DE_FEU("Boule de feu", 12, 2.0, 4, 3, true);

    public final String nom;
    public final int coutPm;
    /** Multiplicateur de dégâts ; 0 pour les sorts de soin. */
    public final double multiplicateur;
    /** Points rendus pour un sort de soin : soinBase + 4 × niveau du lanceur. */
    public final int soinBase;
    public final int niveauRequis;
    /** Un sort qui ne peut pas être esquivé. */
    public final boolean inesquivable;

    Skill(String nom, int coutPm, double multiplicateur, int soinBase, int niveauRequis,
          boolean inesquivable) {
        this.nom = nom;
        this.coutPm = coutPm;
        this.multiplicateur = multiplicateur;
        this.soinBase = soinBase;
        this.niveauRequis = niveauRequis;
        this.inesquivable = inesquivable;
    }

    public boolean estSortDeSoin() {
        // Healing is recognised by a multiplier of zero or less, not by soinBase, so SOIN counts
        // as a heal because its multiplier is 0.
        return multiplicateur <= 0;
    }

    public int pointsSoignes(int niveauJoueur) {
        // For example, SOIN cast at level 5 restores 2 + 4 × 5 = 22 points.
        return soinBase + 4 * niveauJoueur;
    }

    /** Sorts accessibles au niveau donné. */
    public static List<Skill> connus(int niveauJoueur) {
        List<Skill> liste = new ArrayList<>();
        // A level 2 hero gets FRAPPE_PUISSANTE and SOIN but not BOULE_DE_FEU. The list keeps
        // declaration order.
        for (Skill s : values()) if (niveauJoueur >= s.niveauRequis) liste.add(s);
        return liste;
    }
}
