package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.world.GameMap;

/** Bloc du mode développeur et ses commutateurs. Le bloc ne fait que garder
 *  l'état ; l'appelant lit les touches et affiche ce qu'{@link #resume}
 *  retourne. Tout est éteint par défaut ; les commutateurs sont des bascules,
 *  sauf la stature (F10) qui cycle sur trois valeurs. */
public final class ModeDev {

    private boolean actif;
    private boolean traverse;
    private boolean invincible;
    private boolean sansRencontre;
    /** 0 = d'origine, 1 = 16×24 nette, 2 = 16×24 lissée (F10). */
    private int stature;
    /** Compteur pour le défilement des entrées. */
    private int prochaineEntree;
    /** L'annonce de la dernière ouverture ou fermeture du bloc ; null avant la première. */
    private String tampon;

    /** Ouvre ou ferme le bloc. À la fermeture, les commutateurs de traversée,
     *  d'invincibilité et de rencontres retombent à zéro. */
    public void basculer() {
        actif = !actif;
        if (!actif) {
            traverse = false;
            invincible = false;
            sansRencontre = false;
        }
        tampon = actif ? "MODE DÉVELOPPEUR" : "mode développeur fermé";
    }

    /** La ligne gardée en tampon, annoncée sous la signature du build ; null s'il n'y en a pas. */
    public String annonceDuTampon() {
        return tampon;
    }

    public boolean estActif() {
        return actif;
    }

    public boolean traverseLesMurs() {
        return actif && traverse;
    }

    public boolean estInvincible() {
        return actif && invincible;
    }

    public boolean sansRencontre() {
        return actif && sansRencontre;
    }

    /** F5 : traverser les murs. */
    public void basculerTraversee() {
        traverse = !traverse;
    }

    /** F6 : invincibilité. */
    public void basculerInvincibilite() {
        invincible = !invincible;
    }

    /** F7 : coupe ou rétablit les rencontres. */
    public void basculerRencontres() {
        sansRencontre = !sansRencontre;
    }

    /** F10 : cycle d'origine → nette → lissée → d'origine. */
    public void basculerStature() {
        stature = (stature + 1) % 3;
    }

    public int stature() {
        return stature;
    }

    /** Prochain indice parmi {@code taille} entrées, par cycle déterministe ;
     *  -1 s'il n'y en a aucune. */
    public int prochaineEntree(int taille) {
        if (taille <= 0) {
            return -1;
        }
        int idx = Math.floorMod(prochaineEntree, taille);
        prochaineEntree = idx + 1;
        return idx;
    }

    /** Les lignes du bloc : état de la partie, puis les commutateurs. */
    public String[] resume(VueDeJeu etat) {
        Player joueur = etat.getPlayer();
        GameMap carte = etat.getCarte();
        // Tuile sous le centre du joueur (tuiles de 16 px).
        int tx = (joueur.getX() + Player.getTaille() / 2) / 16;
        int ty = (joueur.getY() + Player.getTaille() / 2) / 16;
        return new String[]{
                "MODE DÉVELOPPEUR",
                "graine de partie " + etat.getGraineMonde(),
                "tuile " + tx + ", " + ty + " — " + carte.tuileA(tx, ty),
                (carte.estUnDonjon() ? "donjon " + carte.getTheme() : "surface")
                        + " — " + etat.getEnnemis().size() + " créatures",
                "",
                "F2 village    F3 antre    F4 escalier",
                "F5 traverser  " + (traverse ? "OUI" : "non"),
                "F6 invincible " + (invincible ? "OUI" : "non"),
                "F7 rencontres " + (sansRencontre ? "coupées" : "actives"),
                "F8 +1 niveau  F9 +500 or",
                "F11 zoom du monde (essai)",
                "F10 stature " + (stature == 1 ? "16×24 nette"
                        : stature == 2 ? "16×24 lissée" : "d'origine")
        };
    }
}
