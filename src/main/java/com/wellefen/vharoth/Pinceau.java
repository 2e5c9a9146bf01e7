package com.wellefen.vharoth;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * La boite a pinceaux procedurale : tout ce qui se dessine "a la main"
 * (cadres, barres, fondus, ambiances, textes ombres) sur une {@link
 * Toile}. Les variantes Graphics2D passent par une ToileJava2D.
 */
final class Pinceau {

    /**
     * Not read by any method of this class.
     */
    static final double FORCE_DORURE = 0.22;

    static final int TUILE = 16;

    // Palette commune a tous les ecrans.
    static final Teinte T_OR = new Teinte(255, 210, 90);
    static final Teinte T_OMBRE  = new Teinte(0, 0, 0);
    static final Teinte T_VOILE  = new Teinte(6, 8, 16);
    static final Teinte T_BLANC  = new Teinte(255, 255, 255);
    static final Teinte T_LIBELLE_DEHORS = new Teinte(235, 235, 240);

    // Couleur de dorure.
    static final Teinte T_DORURE = new Teinte(255, 190, 70);

    // Les teintes d'emplacement.
    static final Teinte[] COULEURS_EMPLACEMENT = {
        new Teinte(214, 118,  92),
        new Teinte(120, 158, 200),
        new Teinte(178, 132, 214)
    };

    static final int TAILLE_GARDIEN_MONDE = Gabarit.px(56);
    static final int TAILLE_GARDIEN_COMBAT = Gabarit.px(200);
    static final int BORD_PANNEAU = Gabarit.surTexte(15, 16);
    static final int INTERLIGNE = Gabarit.surTexte(18, 16);

    private Pinceau() {}

    /* ----- mise en page des panneaux ------------------------- */

    /** Le baseline de la premiere ligne de texte dans un panneau
     *  commencant en {@code y}. */
    static int premiereLigne(Graphics2D g2d, int y) {
        return premiereLigne(new ToileJava2D(g2d), y);
    }

    // Bord du panneau + montant de la police + marge de 2.
    static int premiereLigne(Toile toile, int y) {
        return BORD_PANNEAU + y + toile.montant() + Gabarit.px(2);
    }
    /** Hauteur d'un bloc de {@code lignes} lignes dans un panneau,
     *  bords haut et bas compris. */
    static int hauteurPour(Graphics2D g2d, int lignes) {
        return hauteurPour(new ToileJava2D(g2d), lignes);
    }

    static int hauteurPour(Toile toile, int lignes) {
        // A count of zero or less still reserves one line of ascent and descent. For three lines:
        // two borders, ascent plus descent, two interlines, then 6 px.
        return BORD_PANNEAU * 2
                + toile.montant() + toile.descendant()
                + INTERLIGNE * Math.max(0, lignes - 1)
                + Gabarit.px(6);
    }

    /* ----- cadres et fondus --------------------------------- */

    /** Fenetre de texte : un cadre dessine par {@link Cadre}. */
    static void panneau(Graphics2D g2d, int x, int y, int l, int h) {
        panneau(new ToileJava2D(g2d), x, y, l, h);
    }

    static void panneau(Toile toile, int x, int y, int l, int h) {
        Cadre.dessiner(toile, x, y, l, h, Cadre.facteur(3));
    }

    /**
     * Only forwards to the atelier, so the tint follows whatever backend produced the sprite.
     */
    static Planche teinter(Atelier atelier, Planche sprite, Teinte teinte, double force) {
        return atelier.teinter(sprite, teinte, force);
    }

    static BufferedImage teinter(BufferedImage sprite, Color couleur, double force) {
        Planche teintee = AtelierJava2D.INSTANCE.teinter(ToileJava2D.planche(sprite),
                new Teinte(couleur.getRed(), couleur.getGreen(), couleur.getBlue()), force);
        // The cast holds only while AtelierJava2D.teinter returns a ToileJava2D.Image; any other
        // planche type throws ClassCastException here.
        return ((ToileJava2D.Image) teintee).source();
    }

    static void assombrir(Graphics2D g2d, int alpha) {
        assombrir(new ToileJava2D(g2d), alpha);
    }

    static void assombrir(Toile toile, int alpha) {
        // Alpha runs 0 to 255 here, so 255 gives full opacity.
        toile.couleur(T_VOILE, alpha / 255.0);
        // Always covers the fixed 480x320 screen, whatever the toile's own size.
        toile.rectangle(0, 0, 480, 320);
    }

    /** Fondu vertical plein ecran (480x320), mis en cache par
     *  teintes et opacites. */
    private static final Map<String, Planche> DEGRADES = new HashMap<>();

    /**
     * The AWT alpha of each colour becomes that end's opacity in [0, 1].
     */
    static void degradeVertical(Graphics2D g2d, Color haut, Color bas) {
        degradeVertical(new ToileJava2D(g2d),
                new Teinte(haut.getRed(), haut.getGreen(),
                        haut.getBlue()), haut.getAlpha() / 255.0,
                new Teinte(bas.getRed(), bas.getGreen(),
                        bas.getBlue()), bas.getAlpha() / 255.0);
    }

    static void degradeVertical(Toile toile, Teinte haut, double opaciteHaut,
            Teinte bas, double opaciteBas) {
        // The key is built from the text form of both teintes and both opacities. Each new
        // combination keeps a 480x320 image for good, and nothing is ever evicted.
        String cle = haut + "@" + opaciteHaut + "/" + bas + "@" + opaciteBas;
        // The image comes from the atelier of the first toile that asks for this key. Later toiles
        // reuse it even if their atelier differs.
        toile.image(DEGRADES.computeIfAbsent(cle,
                k -> toile.atelier().degradeVertical(480, 320, haut, opaciteHaut,
                        bas, opaciteBas)), 0, 0);
    }

    /** Barre de jauge : le fond, la part remplie selon {@code rapport}
     *  (borne a [0, 1]) et un liseré. Le libelle ({@code null} si
     *  aucun) s'ecrit en blanc centre dans la barre, au plus gros corps
     *  qui tient dans sa hauteur, ou a droite de la barre s'il est trop
     *  large. */
    static void barre(Graphics2D g2d, int x, int y, int l, int h, double rapport,
            Color couleur, Color fond, String libelle) {
        barre(new ToileJava2D(g2d), x, y, l, h, rapport,
                new Teinte(couleur.getRed(), couleur.getGreen(), couleur.getBlue()),
                new Teinte(fond.getRed(), fond.getGreen(), fond.getBlue()), libelle);
    }

    static void barre(Toile toile, int x, int y, int l, int h, double rapport,
            Teinte couleur, Teinte fond, String libelle) {
        // Clamped so the fill never leaves the bar. A NaN ratio also ends up as an empty fill once
        // cast to int. Example: l = 200, rapport 0.333 gives 66 px (truncated).
        double max = Math.max(0, Math.min(1, rapport));
        toile.couleur(fond);
        toile.rectangle(x, y, l, h);
        toile.couleur(couleur);
        toile.rectangle(x, y, (int) (l * max), h);
        // 130/255 opacity, drawn after the fill so the outline stays on top.
        toile.couleur(T_OMBRE, 0.5098039215686274); // le liseré fin de la jauge
        toile.epaisseurTrait(1);
        toile.contour(x, y, l, h);
        if (libelle != null) {
            // Leaves the chosen font set on the toile after the call. The 4 px keep the text off
            // the top and bottom edges.
            corpsTenantDans(toile, libelle, h - 4); // la barre fixe le format
            toile.couleur(T_BLANC);
            int largeurTexte = toile.largeurTexte(libelle);
            int base = toile.baseTexteCentree(libelle, y, h);

            // Centred only if 3 px remain on each side. Otherwise the label goes 8 px right of the
            // bar, in a lighter colour, since it no longer sits on the fill.
            if (largeurTexte <= l - 6) {
                toile.texte(libelle, l / 2 + x - largeurTexte / 2, base);
            } else {
                toile.couleur(T_LIBELLE_DEHORS);
                toile.texte(libelle, x + l + 8, base);
            }
        }
    }

    /** Pose le plus gros corps (de 8 a 24, par 2) dont le texte tient
     *  dans {@code hauteur} ; 8 au minimum. */
    private static void corpsTenantDans(Toile toile, String texte, int hauteur) {
        // Stops at the first size that is too tall, which assumes height grows with the size. Even
        // when 8 is already too tall, 8 is kept.
        int retenu = 8;
        for (int corps = 8; corps <= 24; corps += 2) {
            toile.police(Toile.Fonte.COURANTE, corps);
            if (toile.hauteurTexte(texte) > hauteur) {
                break;
            }
            retenu = corps;
        }
        toile.police(Toile.Fonte.COURANTE, retenu);
    }

    /* ----- textes centres et ombres ------------------------- */

    /** Texte centre sur {@code cx}. */
    static void centrerTexte(Graphics2D g2d, String texte, int cx, int y) {
        Texte.centrer(g2d, texte, cx, y);
    }

    static void centrerTexte(Toile toile, String texte, int cx, int y) {
        toile.texte(texte, cx - toile.largeurTexte(texte) / 2, y);
    }

    /** Texte centre avec son ombre decalee. */
    static void ombrePuisTexte(Graphics2D g2d, Color couleur, int cx, int y,
            String texte) {
        // The shadow is drawn first, 3 px down-right, so the text covers it. The Graphics2D is
        // left on the text colour.
        g2d.setColor(new Color(0, 0, 0, 170));
        centrerTexte(g2d, texte, cx + 3, y + 3);
        g2d.setColor(couleur);
        centrerTexte(g2d, texte, cx, y);
    }

    static void ombrePuisTexte(Toile toile, Teinte couleur, int cx, int y,
            String texte) {
        // 170/255, matching the AWT variant above.
        toile.couleur(T_OMBRE, 0.6666666666666666); // ombre(170)
        centrerTexte(toile, texte, cx + 3, y + 3);
        toile.couleur(couleur);
        centrerTexte(toile, texte, cx, y);
    }

    /** Ombre portee : une ellipse noire semi-transparente. */
    static void ombre(Graphics2D g, int centreX, int basY, int rayon) {
        ombre(new ToileJava2D(g), centreX, basY, rayon);
    }

    static void ombre(Toile toile, int centreX, int basY, int rayon) {
        toile.couleur(T_OMBRE, 0.27450980392156865); // ombre(70)
        // The box is 2*rayon wide and rayon high, centred vertically on basY. With rayon 10, it
        // spans basY-5 to basY+5.
        toile.disque(centreX - rayon, basY - rayon / 2, rayon * 2, rayon);
    }

    /** Assombrissement des bords de l'ecran, calcule une fois pour
     *  toutes. */
    private static BufferedImage vignette;
    private static Planche vignetteGardee;

    static void vignette(Graphics2D g2d) {
        vignette(new ToileJava2D(g2d));
    }

    static void vignette(Toile toile) {
        // Built once by the first toile's atelier and reused for every later toile. It uses the
        // same stops as vignetteAWT: clear up to 0.55, reaching alpha 110 at the edge.
        if (vignetteGardee == null) {
            vignetteGardee = toile.atelier().vignette(480, 320, 0.55, 110 / 255.0);
        }
        toile.image(vignetteGardee, 0, 0);
    }

    private static void vignetteAWT(Graphics2D g2d) {
        if (vignette == null) {
            vignette = new BufferedImage(480, 320,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D vg = vignette.createGraphics();
            vg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            // Centred on the middle of the 480x320 screen. It stays transparent inside 55% of the
            // radius, then darkens to alpha 110 at the radius.
            vg.setPaint(new RadialGradientPaint(
                    new Point2D.Double(240, 160), 297.6f,
                    new float[]{0.55f, 1f},
                    new Color[]{new Color(0, 0, 0, 0),
                        new Color(0, 0, 0, 110)}));
            vg.fillRect(0, 0, 480, 320);
            vg.dispose();
        }
        g2d.drawImage(vignette, 0, 0, null);
    }

    /* ----- le repli du texte -------------------------------- */

    /** Replie un texte (les "\n" forces restent) pour tenir dans
     *  {@code largeurPx} pixels, mesures par la toile. */
    static List<String> replier(Toile toile, String texte, int largeurPx) {
        List<String> lignes = new ArrayList<>();
        // Empty paragraphs yield no line, so blank lines between "\n" vanish. A word wider than
        // the limit is never cut and sits alone on its line.
        for (String paragraphe : texte.split("\n")) {
            StringBuilder courant = new StringBuilder();
            for (String mot : paragraphe.split(" ")) {
                if (courant.length() == 0) {
                    courant.append(mot);
                } else if (toile.largeurTexte(courant + " " + mot) <= largeurPx) {
                    courant.append(' ').append(mot);
                } else {
                    lignes.add(courant.toString());
                    courant = new StringBuilder(mot);
                }
            }
            if (courant.length() > 0) {
                lignes.add(courant.toString());
            }
        }

        return lignes;
    }

    // Meme repli, la largeur comptee en caracteres.
    static List<String> replier(String texte, int largeur) {
        List<String> lignes = new ArrayList<>();
        for (String paragraphe : texte.split("\n")) {
            StringBuilder courant = new StringBuilder();
            for (String mot : paragraphe.split(" ")) {
                if (courant.length() == 0) {
                    courant.append(mot);
                } else if (courant.length() + 1 + mot.length() <= largeur) {
                    courant.append(' ').append(mot);
                } else {
                    lignes.add(courant.toString());
                    courant = new StringBuilder(mot);
                }
            }
            if (courant.length() > 0) {
                lignes.add(courant.toString());
            }
        }

        return lignes;
    }

    /** Largeur d'un panneau qui habille une liste de lignes :
     *  bords + plus large texte + marge (12). */
    static int largeurPour(Toile toile, String... lignes) {
        int large = 0;
        for (String l : lignes) {
            large = Math.max(large, toile.largeurTexte(l));
        }

        // With no lines, the result is just both borders and the 12 px margin.
        return BORD_PANNEAU * 2 + large + Gabarit.px(12);
    }

    static int largeurPour(Graphics2D g, String... lignes) {
        int large = 0;
        for (String l : lignes) {
            large = Math.max(large, Texte.largeur(g, l));
        }

        return BORD_PANNEAU * 2 + large + Gabarit.px(12);
    }

    /* ----- conversions AWT ----------------------------------- */

    /** Une teinte en {@link Color} AWT, l'opacite bornee a [0, 1]. */
    static Color couleur(Teinte teinte, double opacite) {
        // Opacity 0.5 gives round(127.5) = 128.
        return new Color(teinte.r(), teinte.v(), teinte.b(),
                (int) Math.round(Math.max(0, Math.min(1, opacite)) * 255));
    }

    static Color couleur(Teinte teinte) {
        return new Color(teinte.r(), teinte.v(), teinte.b());
    }

    static void particule(Toile toile, Particle p) {
        toile.couleur(p.couleur(), p.opacite());
        int t = p.tailleActuelle();
        // The position is truncated toward zero, so -0.5 lands on 0.
        toile.rectangle((int) p.x, (int) p.y, t, t);
    }

    static void texteFlottant(Toile toile, FloatingText t) {
        double opacite = t.opacite();
        // Nothing is drawn and the font is left unchanged when the text has faded out.
        if (opacite <= 0) {
            return;
        }
        // Corps arrondi au multiple de 4 le plus proche.
        toile.police(Toile.Fonte.COURANTE, (t.taille() + 2) / 4 * 4);
        toile.couleur(T_OMBRE, opacite);
        // A 1 px shadow at the same opacity, drawn before the text.
        toile.texte(t.texte(), (int) t.x + 1, (int) t.y + 1);
        toile.couleur(t.couleur(), opacite);
        toile.texte(t.texte(), (int) t.x, (int) t.y);
    }

    // Variantes AWT.
    static void particule(Graphics2D g, Particle p) {
        g.setColor(couleur(p.couleur(), p.opacite()));
        int t = p.tailleActuelle();
        g.fillRect((int) p.x, (int) p.y, t, t);
    }

    static void texteFlottant(Graphics2D g, FloatingText t) {
        double opacite = t.opacite();
        if (opacite <= 0) {
            return;
        }
        // Here the size is passed as is, with no rounding to a multiple of 4.
        g.setFont(Texte.police(t.taille()));
        g.setColor(couleur(Teinte.NOIR, opacite));
        Texte.dessiner(g, t.texte(), (int) t.x + 1, (int) t.y + 1);
        g.setColor(couleur(t.couleur(), opacite));
        Texte.dessiner(g, t.texte(), (int) t.x, (int) t.y);
    }

    /* ----- dimensions des jauges ----------------------------- */

    static final int LARGEUR_JAUGE = Gabarit.px(200);
    static final int EPAISSEUR_PV = Gabarit.surTexte(20, 16);
    static final int EPAISSEUR_PM = Gabarit.surTexte(17, 16);
    static final int EPAISSEUR_XP = Gabarit.surTexte(14, 16);
    static final int ECART_JAUGE = Gabarit.surTexte(4, 16);

}
