package com.wellefen.vharoth.input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Les commandes tactiles : des zones rondes posées sur la scène (ou dans ses marges), lues comme
 * des commandes. Les coordonnées sont celles de la scène 480 × 320 ; chaque doigt est suivi par
 * son numéro de pointeur. La croix directionnelle lit la direction du doigt par rapport à son
 * centre, huit secteurs, si bien qu'une diagonale tient deux directions.
 *
 * <p>Le dessin des zones est l'affaire de {@link PaveTactile}.
 */
public final class Tactile implements Entrees {

    /** Ce qu'est une zone, et donc comment elle se lit et se dessine. */
    public enum Sorte {
        /** La croix directionnelle : sa commande vient de la position du doigt. */
        PAVE,
        /** Un bouton rond qui porte une commande. */
        BOUTON,
        /** Le pourtour de la croix, qui la prolonge sans être dessiné. */
        INVISIBLE
    }

    /**
     * Une zone ronde de centre ({@code x}, {@code y}). La croix et son pourtour n'ont pas de
     * commande propre ({@code null}).
     */
    public record Zone(int x, int y, int rayon, Commande commande, Sorte sorte) {

        boolean contient(int px, int py) {
            long dx = px - x;
            long dy = py - y;
            return dx * dx + dy * dy <= (long) rayon * rayon;
        }

        boolean dirige() {
            return sorte != Sorte.BOUTON;
        }
    }

    /** En deçà de cette part du rayon de la croix, le doigt ne pousse dans aucune direction. */
    private static final double ZONE_MORTE = 0.25;

    /** Sinus de 22,5° : une composante au-delà tient sa direction (huit secteurs). */
    private static final double SECTEUR = 0.3827;

    /** Marge de scène, en points, à partir de laquelle les commandes passent dans les marges. */
    private static final int MARGE_LARGE = 52;

    /** Un doigt posé : sa zone (nulle s'il est hors de toute zone) et les commandes qu'il tient. */
    private static final class Doigt {
        Zone zone;
        final EnumSet<Commande> tenues = EnumSet.noneOf(Commande.class);
    }

    private final Map<Integer, Doigt> doigts = new HashMap<>();
    private final EnumSet<Commande> fronts = EnumSet.noneOf(Commande.class);
    private List<Zone> zones = List.of();
    private int marge = -1;
    private boolean employe;

    public Tactile() {
        disposer(0);
    }

    /**
     * Dispose les zones selon la marge laissée de chaque côté de la scène, en points de scène :
     * par-dessus la scène, en bas, tant qu'elle est étroite ; dans les marges, à gauche la croix,
     * à droite les boutons, quand elle atteint {@value #MARGE_LARGE} points.
     */
    public void disposer(int margeEnPointsDeScene) {
        int m = Math.max(0, margeEnPointsDeScene);
        boolean dansLesMarges = m >= MARGE_LARGE;
        if (dansLesMarges ? m == marge : marge >= 0 && marge < MARGE_LARGE) return;
        marge = m;
        List<Zone> z = new ArrayList<>();
        if (dansLesMarges) {
            int gauche = -m / 2;
            int droite = 480 + m / 2;
            int croix = Math.min(44, m / 2 - 4);
            int grand = Math.min(27, m / 2 - 4);
            int petit = Math.min(20, m / 2 - 6);
            z.add(new Zone(droite, 28, Math.min(16, petit), Commande.PAUSE, Sorte.BOUTON));
            z.add(new Zone(droite, 104, petit, Commande.JOURNAL, Sorte.BOUTON));
            z.add(new Zone(droite, 158, petit, Commande.SECONDAIRE, Sorte.BOUTON));
            z.add(new Zone(droite, 220, grand, Commande.VALIDER, Sorte.BOUTON));
            z.add(new Zone(droite, 282, petit, Commande.ANNULER, Sorte.BOUTON));
            z.add(new Zone(gauche, 240, croix, null, Sorte.PAVE));
            z.add(new Zone(gauche, 240, croix * 8 / 5, null, Sorte.INVISIBLE));
        } else {
            z.add(new Zone(458, 22, 16, Commande.PAUSE, Sorte.BOUTON));
            z.add(new Zone(446, 214, 20, Commande.JOURNAL, Sorte.BOUTON));
            z.add(new Zone(396, 246, 20, Commande.SECONDAIRE, Sorte.BOUTON));
            z.add(new Zone(446, 266, 27, Commande.VALIDER, Sorte.BOUTON));
            z.add(new Zone(400, 296, 20, Commande.ANNULER, Sorte.BOUTON));
            z.add(new Zone(60, 258, 44, null, Sorte.PAVE));
            z.add(new Zone(60, 258, 70, null, Sorte.INVISIBLE));
        }
        zones = Collections.unmodifiableList(z);
        doigts.clear();
    }

    /** Les zones, dans l'ordre où elles se disputent un doigt : les boutons avant la croix. */
    public List<Zone> zones() {
        return zones;
    }

    /** Un doigt se pose en ({@code x}, {@code y}). */
    public void poser(int pointeur, int x, int y) {
        employe = true;
        Doigt doigt = new Doigt();
        doigts.put(pointeur, doigt);
        doigt.zone = zoneEn(x, y);
        lire(doigt, x, y);
    }

    /**
     * Un doigt glisse : sur la croix, il continue de diriger même hors d'elle ; sur un bouton,
     * il passe au bouton qu'il rejoint, ou ne tient plus rien entre deux boutons.
     */
    public void glisser(int pointeur, int x, int y) {
        Doigt doigt = doigts.get(pointeur);
        if (doigt == null) {
            poser(pointeur, x, y);
            return;
        }
        if (doigt.zone == null || !doigt.zone.dirige()) {
            Zone ici = zoneEn(x, y);
            doigt.zone = ici != null && ici.dirige() ? null : ici;
        }
        lire(doigt, x, y);
    }

    /** Le doigt se lève : ses commandes sont relâchées. */
    public void lever(int pointeur) {
        doigts.remove(pointeur);
    }

    /** Le clavier reprend la main : les doigts sont oubliés et le pavé n'est plus montré. */
    public void oublier() {
        doigts.clear();
        employe = false;
    }

    /** Vrai dès qu'un doigt a touché l'écran, jusqu'à ce que le clavier reprenne la main. */
    public boolean estEmploye() {
        return employe;
    }

    /** Vrai si un doigt tient cette zone. */
    public boolean estAppuyee(Zone zone) {
        for (Doigt doigt : doigts.values()) {
            if (zone.equals(doigt.zone)) return true;
        }
        return false;
    }

    /** Vrai si un doigt sur la croix pousse dans cette direction. */
    public boolean directionTenue(Commande direction) {
        for (Doigt doigt : doigts.values()) {
            if (doigt.zone != null && doigt.zone.dirige() && doigt.tenues.contains(direction)) return true;
        }
        return false;
    }

    @Override
    public boolean estMaintenue(Commande commande) {
        for (Doigt doigt : doigts.values()) {
            if (doigt.tenues.contains(commande)) return true;
        }
        return false;
    }

    @Override
    public boolean vientDEtreAppuyee(Commande commande) {
        return fronts.contains(commande);
    }

    @Override
    public void nettoyerBordures() {
        fronts.clear();
    }

    /** La première zone qui contient le point, ou {@code null}. */
    private Zone zoneEn(int x, int y) {
        for (Zone zone : zones) {
            if (zone.contient(x, y)) return zone;
        }
        return null;
    }

    /** Recalcule les commandes tenues par le doigt en ({@code x}, {@code y}) ; les nouvelles font un front. */
    private void lire(Doigt doigt, int x, int y) {
        EnumSet<Commande> tenues = EnumSet.noneOf(Commande.class);
        Zone zone = doigt.zone;
        if (zone != null && zone.dirige()) {
            Zone croix = croix();
            double dx = x - croix.x();
            double dy = y - croix.y();
            double distance = Math.hypot(dx, dy);
            if (distance > croix.rayon() * ZONE_MORTE) {
                if (dx < -distance * SECTEUR) tenues.add(Commande.GAUCHE);
                if (dx > distance * SECTEUR) tenues.add(Commande.DROITE);
                if (dy < -distance * SECTEUR) tenues.add(Commande.HAUT);
                if (dy > distance * SECTEUR) tenues.add(Commande.BAS);
            }
        } else if (zone != null) {
            tenues.add(zone.commande());
            // Le bouton A vaut pour valider comme pour interagir.
            if (zone.commande().jumelle() != null) tenues.add(zone.commande().jumelle());
        }
        for (Commande c : tenues) {
            if (!doigt.tenues.contains(c) && !estMaintenue(c)) fronts.add(c);
        }
        doigt.tenues.clear();
        doigt.tenues.addAll(tenues);
    }

    /** La croix visible, dont le centre sert aussi à son pourtour. */
    private Zone croix() {
        for (Zone zone : zones) {
            if (zone.sorte() == Sorte.PAVE) return zone;
        }
        throw new IllegalStateException("aucune croix disposée");
    }
}
