package com.wellefen.vharoth.render;

import com.wellefen.vharoth.characters.Equipement;
import com.wellefen.vharoth.characters.Item;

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

/** Les primitives de dessin de l'interface : panneaux, jauges, ombres, dégradés, vignette,
 *  pointeur et repliage des textes.
 *
 *  <p>Chaque primitive existe sur {@link Toile} ; la variante {@link Graphics2D} y est le plus
 *  souvent déléguée. */
public final class Pinceau {

    /** Le doré. */
    public static final Teinte T_OR = new Teinte(255, 210, 90);

    /** Le noir des ombres. */
    public static final Teinte T_OMBRE = new Teinte(0, 0, 0);

    /** Le blanc des libellés. */
    public static final Teinte T_BLANC = new Teinte(255, 255, 255);

    /** La teinte du voile qui assombrit l'écran. */
    static final Teinte T_VOILE = new Teinte(6, 8, 16);

    /** Le libellé d'une jauge quand il ne tient pas dans la barre et s'écrit à côté. */
    static final Teinte T_LIBELLE_DEHORS = new Teinte(235, 235, 240);

    /** Le côté d'une tuile, en pixels. */
    public static final int TUILE = 16;

    public static final double FORCE_DORURE = 0.22;

    public static final Teinte T_DORURE = new Teinte(255, 190, 70);

    public static final Teinte[] COULEURS_EMPLACEMENT = {
            new Teinte(214, 118, 92),
            new Teinte(120, 158, 200),
            new Teinte(178, 132, 214),
    };

    /**
     * px(56) = 28 at ECHELLE 0.5.
     */
    public static final int TAILLE_GARDIEN_MONDE = Gabarit.px(56);

    /**
     * px(200) = 100.
     */
    public static final int TAILLE_GARDIEN_COMBAT = Gabarit.px(200);

    // ---- la mesure des panneaux ----------------------------

    /** Le bord intérieur d'un panneau. */
    public static final int BORD_PANNEAU = Gabarit.surTexte(15, 16);

    /** L'interligne minimal d'un panneau. */
    public static final int INTERLIGNE = Gabarit.surTexte(18, 16);

    /** La place laissée au pointeur devant un choix. */
    public static final int GOUTTIERE_POINTEUR = Gabarit.surTexte(38, 24);

    /** La teinte du pointeur quand le choix n'est pas utilisable. */
    private static final Teinte T_POINTEUR_ETEINT = new Teinte(196, 194, 180);

    /** L'image du pointeur. */
    private static final String POINTEUR = "/tuiles/ui/pointeur.png";

    /**
     * 100 at ECHELLE 0.5.
     */
    public static final int LARGEUR_JAUGE = Gabarit.px(200);
    /**
     * With corps(16) = 12 the ratio is 0.75: 20 gives 15.
     */
    public static final int EPAISSEUR_PV = Gabarit.surTexte(20, 16);
    /**
     * 17 x 0.75 = 12.75, giving 13.
     */
    public static final int EPAISSEUR_PM = Gabarit.surTexte(17, 16);
    /**
     * 14 x 0.75 = 10.5, which rounds up to 11.
     */
    public static final int EPAISSEUR_XP = Gabarit.surTexte(14, 16);
    /**
     * 4 x 0.75 = 3.
     */
    public static final int ECART_JAUGE = Gabarit.surTexte(4, 16);

    /** La vignette AWT, construite une seule fois. */
    private static BufferedImage vignette;

    /** La vignette de la toile, construite une seule fois. */
    private static Planche vignetteGardee;

    /** Les dégradés plein écran déjà construits, par teintes et opacités. */
    private static final Map<String, Planche> DEGRADES = new HashMap<>();

    private Pinceau() {
    }

    /** La largeur du pointeur une fois agrandi. */
    public static int largeurDuPointeur() {
        // Uses the same factor as pointeur; at ECHELLE 0.5 the factor is 1, so the result is 22.
        return Math.max(1, Gabarit.px(2)) * 22;
    }

    // ---- l'icône d'un article --------------------

    /**
     * Dessine l'icône d'un article centrée dans une case de côté {@code cote}, agrandie d'un facteur
     * entier. Une pièce portée est encadrée ; une pièce au coffre est marquée d'un point dans le coin.
     */
    public static void ecussonDArticle(Toile toile, int x, int y, int cote, Item item,
                                       Equipement piece, boolean payable,
                                       boolean porte, boolean auCoffre) {
        String ressource = ressourceDeLIcone(item, piece, payable);
        Planche image = toile.atelier().charger(ressource);
        // Whole-number factor only: a 16-pixel icon in a 40-pixel cell gives 2 and is drawn at 32
        // with 4 pixels each side. An icon larger than the cell keeps factor 1 and gets a negative
        // centring offset.
        int facteur = Math.max(1, cote / Math.max(image.largeur(), image.hauteur()));
        if (facteur > 1) {
            image = toile.atelier().agrandir(image, facteur);
        }
        toile.image(image, x + (cote - image.largeur()) / 2,
                y + (cote - image.hauteur()) / 2);

        // A worn piece gets the frame and never the chest mark, even when auCoffre is also true.
        if (porte) {
            toile.couleur(new Teinte(160, 230, 150));
            toile.contour(x, y, cote, cote);
        } else if (auCoffre) {
            // The mark is a sixth of the cell, at least 2 pixels, in the bottom-right corner.
            int point = Math.max(2, cote / 6);
            toile.couleur(new Teinte(150, 195, 235));
            toile.rectangle(x + cote - point, y + cote - point, point, point);
        }
    }

    private static String ressourceDeLIcone(Item item, Equipement piece,
                                            boolean payable) {
        // item takes precedence. When item is null, piece must not be null.
        if (item != null) {
            return switch (item) {
                case POTION -> "/tuiles/ui/icone-potion.png";
                case SUPER_POTION -> "/tuiles/ui/icone-super-potion.png";
                case ELIXIR -> "/tuiles/ui/icone-elixir.png";
            };
        }
        // Une pièce qu'on ne peut pas payer prend l'icône grisée.
        return switch (piece.emplacement) {
            case ARME -> payable ? "/tuiles/ui/icone-arme.png"
                    : "/tuiles/ui/icone-arme-grise.png";
            case ARMURE -> payable ? "/tuiles/ui/icone-armure.png"
                    : "/tuiles/ui/icone-armure-grisee.png";
            case TALISMAN -> payable ? "/tuiles/ui/icone-talisman.png"
                    : "/tuiles/ui/icone-talisman-grise.png";
        };
    }

    /**
     * Le texte ramené à la largeur donnée, terminé par « ... » quand il a fallu le couper.
     */
    public static String tronquer(Toile toile, String texte, int largeur) {
        if (toile.largeurTexte(texte) <= largeur) {
            return texte;
        }
        String suite = "...";
        // When largeur is narrower than the suffix, place is negative and the result is "..."
        // alone.
        int place = largeur - toile.largeurTexte(suite);
        StringBuilder sb = new StringBuilder();
        // Measures the whole prefix at each step, so the cost grows with the square of the length.
        for (int i = 0; i < texte.length(); i++) {
            sb.append(texte.charAt(i));
            if (toile.largeurTexte(sb.toString()) > place) {
                // Drops the character that made the prefix overflow.
                sb.setLength(Math.max(0, sb.length() - 1));
                break;
            }
        }
        return sb + suite;
    }

    // ---- le pointeur --------------------------------------

    /**
     * Dessine le pointeur, qui oscille horizontalement autour de {@code xc} ; il est grisé quand le
     * choix n'est pas utilisable.
     *
     * @param yMilieu le milieu vertical du pointeur.
     */
    public static void pointeur(Toile toile, int xc, int yMilieu, boolean utilisable,
                                double temps) {
        // surTexte(2, 24) = round(1.33) = 1. The oscillation has a period of 0.9 seconds.
        int amplitude = Math.max(1, Gabarit.surTexte(2, 24));
        int souffle = (int) Math.round(
                amplitude * Math.sin(2 * temps * Math.PI / 0.9));
        int x0 = xc + souffle;

        // The same factor as in largeurDuPointeur, so the two widths agree.
        int facteur = Math.max(1, Gabarit.px(2));
        Planche image = toile.atelier().charger(POINTEUR);
        if (facteur > 1) {
            image = toile.atelier().agrandir(image, facteur);
        }
        if (!utilisable) {
            // Tinted after enlarging, so the tint applies to the final pixels.
            image = toile.atelier().teinter(image, T_POINTEUR_ETEINT, 0.72);
        }
        toile.image(image, x0, yMilieu - image.hauteur() / 2);
    }

    // ---- la mise en page des panneaux --------------------------------------

    /**
     * La ligne de base de la première ligne d'un panneau commençant en {@code y}.
     */
    public static int premiereLigne(Graphics2D g2d, int y) {
        return premiereLigne(new ToileJava2D(g2d), y);
    }

    public static int premiereLigne(Toile toile, int y) {
        // The top border, then the font ascent, then 1 more pixel, give the first baseline.
        return BORD_PANNEAU + y + toile.montant() + Gabarit.px(2);
    }

    /**
     * L'interligne d'un panneau : jamais moins que la hauteur d'une ligne de la police courante.
     */
    public static int interligne(Toile toile) {
        // The fixed spacing is kept unless the font's ascent plus descent is taller.
        return Math.max(INTERLIGNE, toile.montant() + toile.descendant());
    }

    /**
     * La hauteur d'un panneau de {@code lignes} lignes.
     */
    public static int hauteurPour(Graphics2D g2d, int lignes) {
        return hauteurPour(new ToileJava2D(g2d), lignes);
    }

    public static int hauteurPour(Toile toile, int lignes) {
        return hauteurPour(toile, lignes, INTERLIGNE);
    }

    /**
     * Même calcul, au pas donné entre deux lignes.
     */
    public static int hauteurPour(Toile toile, int lignes, int pas) {
        // Zero lines count as one. With 3 lines at pas 14: 2 x BORD_PANNEAU + ascent + descent +
        // 28 + 3.
        return 2 * BORD_PANNEAU + toile.montant() + toile.descendant()
                + Math.max(0, lignes - 1) * pas + Gabarit.px(6);
    }

    // ---- panneaux, jauges et effets ------

    public static void panneau(Graphics2D g2d, int x, int y, int l, int h) {
        panneau(new ToileJava2D(g2d), x, y, l, h);
    }

    /** Un panneau encadré. */
    public static void panneau(Toile toile, int x, int y, int l, int h) {
        Cadre.dessiner(toile, x, y, l, h, Cadre.facteur(3));
    }

    public static Planche teinter(Atelier atelier, Planche sprite, Teinte teinte, double force) {
        return atelier.teinter(sprite, teinte, force);
    }

    public static BufferedImage teinter(BufferedImage sprite, Color couleur, double force) {
        Planche teintee = AtelierJava2D.INSTANCE.teinter(ToileJava2D.planche(sprite),
                new Teinte(couleur.getRed(), couleur.getGreen(), couleur.getBlue()), force);
        // The cast relies on the Java2D workshop returning a ToileJava2D.Image.
        return ((ToileJava2D.Image) teintee).source();
    }

    public static void barre(Graphics2D g2d, int x, int y, int l, int h, double rapport, Color couleur, Color fond,
                             String libelle) {
        barre(new ToileJava2D(g2d), x, y, l, h, rapport,
                new Teinte(couleur.getRed(), couleur.getGreen(), couleur.getBlue()),
                new Teinte(fond.getRed(), fond.getGreen(), fond.getBlue()), libelle);
    }

    /**
     * Une jauge remplie à {@code rapport} (borné à [0, 1]). Le libellé est centré dans la barre
     * s'il y tient, sinon écrit à sa droite.
     */
    public static void barre(Toile toile, int x, int y, int l, int h, double rapport, Teinte couleur, Teinte fond,
                             String libelle) {
        // The ratio is clamped so the fill never spills past the bar or goes negative. Its width
        // is truncated.
        double part = Math.max(0.0, Math.min(1.0, rapport));
        toile.couleur(fond);
        toile.rectangle(x, y, l, h);
        toile.couleur(couleur);
        toile.rectangle(x, y, (int) (l * part), h);
        // The outline is drawn after the fill so it stays on top.
        toile.couleur(T_OMBRE, 130 / 255.0);
        toile.epaisseurTrait(1);
        toile.contour(x, y, l, h);
        if (libelle != null) {
            // Leaves 2 pixels above and below. It also leaves the chosen font set on the toile for
            // the rest of the call.
            corpsTenantDans(toile, libelle, h - 4);
            toile.couleur(T_BLANC);
            int largeurTexte = toile.largeurTexte(libelle);
            int base = toile.baseTexteCentree(libelle, y, h);
            // Needs 3 pixels of slack on each side to stay inside.
            if (largeurTexte <= l - 6) {
                toile.texte(libelle, x + l / 2 - largeurTexte / 2, base);
            } else {
                toile.couleur(T_LIBELLE_DEHORS);
                // Written 8 pixels past the right end, in a paler colour than the white used
                // inside.
                toile.texte(libelle, x + l + 8, base);
            }
        }
    }

    /** Choisit le plus grand corps, de 8 à 24 par pas de 2, où le texte tient dans la hauteur donnée. */
    private static void corpsTenantDans(Toile toile, String texte, int hauteur) {
        // When even size 8 does not fit, 8 is still used.
        int retenu = 8;
        for (int corps = 8; corps <= 24; corps += 2) {
            toile.police(Toile.Fonte.COURANTE, corps);
            // Stops at the first size that overflows, so this relies on text height growing with
            // size.
            if (toile.hauteurTexte(texte) > hauteur) {
                break;
            }
            retenu = corps;
        }
        toile.police(Toile.Fonte.COURANTE, retenu);
    }

    public static void assombrir(Graphics2D g2d, int alpha) {
        assombrir(new ToileJava2D(g2d), alpha);
    }

    /** Couvre tout l'écran du voile, à l'opacité {@code alpha} sur 255. */
    public static void assombrir(Toile toile, int alpha) {
        // alpha runs from 0 to 255: 128 gives about 0.5.
        toile.couleur(T_VOILE, alpha / 255.0);
        toile.rectangle(0, 0, CadreDeScene.largeur(), CadreDeScene.hauteur());
    }

    public static void degradeVertical(Graphics2D g2d, Color haut, Color bas) {
        degradeVertical(new ToileJava2D(g2d), new Teinte(haut.getRed(), haut.getGreen(), haut.getBlue()),
                haut.getAlpha() / 255.0, new Teinte(bas.getRed(), bas.getGreen(), bas.getBlue()),
                bas.getAlpha() / 255.0);
    }

    /** Un dégradé vertical plein écran ; chaque dégradé n'est construit qu'une fois. */
    public static void degradeVertical(Toile toile, Teinte haut, double opaciteHaut, Teinte bas, double opaciteBas) {
        // The key is built from the Teinte text and the opacities, so equal keys share one image.
        // The image is built at the screen size of its first use and kept after that.
        String cle = haut + "@" + opaciteHaut + "/" + bas + "@" + opaciteBas;
        toile.image(DEGRADES.computeIfAbsent(cle,
                k -> toile.atelier().degradeVertical(CadreDeScene.largeur(), CadreDeScene.hauteur(), haut, opaciteHaut, bas, opaciteBas)), 0, 0);
    }

    public static void centrerTexte(Graphics2D g2d, String texte, int cx, int y) {
        Texte.centrer(g2d, texte, cx, y);
    }

    public static void centrerTexte(Toile toile, String texte, int cx, int y) {
        toile.texte(texte, cx - toile.largeurTexte(texte) / 2, y);
    }

    public static void ombrePuisTexte(Graphics2D g2d, Color couleur, int cx, int y, String texte) {
        g2d.setColor(new Color(0, 0, 0, 170));
        centrerTexte(g2d, texte, cx + 3, y + 3);
        g2d.setColor(couleur);
        centrerTexte(g2d, texte, cx, y);
    }

    /** Un texte centré, précédé de son ombre décalée de 3 pixels. */
    public static void ombrePuisTexte(Toile toile, Teinte couleur, int cx, int y, String texte) {
        // The shadow goes first so the text covers it.
        toile.couleur(T_OMBRE, 170 / 255.0);
        centrerTexte(toile, texte, cx + 3, y + 3);
        toile.couleur(couleur);
        centrerTexte(toile, texte, cx, y);
    }

    public static void ombre(Graphics2D g, int centreX, int basY, int rayon) {
        ombre(new ToileJava2D(g), centreX, basY, rayon);
    }

    /** L'ombre ovale posée au sol sous un personnage. */
    public static void ombre(Toile toile, int centreX, int basY, int rayon) {
        toile.couleur(T_OMBRE, 70 / 255.0);
        // The oval is 2 x rayon wide and rayon tall, centred vertically on basY.
        toile.disque(centreX - rayon, basY - rayon / 2, rayon * 2, rayon);
    }

    public static void vignette(Graphics2D g2d) {
        vignette(new ToileJava2D(g2d));
    }

    /** Assombrit les bords de l'écran ; la vignette n'est construite qu'une fois. */
    public static void vignette(Toile toile) {
        if (vignetteGardee == null) {
            // Built at the screen size and atelier of the first call.
            vignetteGardee = toile.atelier().vignette(CadreDeScene.largeur(), CadreDeScene.hauteur(), 0.55, 110 / 255.0);
        }
        toile.image(vignetteGardee, 0, 0);
    }

    private static void vignetteAWT(Graphics2D g2d) {
        if (vignette == null) {
            vignette = new BufferedImage(CadreDeScene.largeur(), CadreDeScene.hauteur(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D vg = vignette.createGraphics();
            vg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            vg.setPaint(new RadialGradientPaint(new Point2D.Double(240.0, 160.0), 297.6f, new float[]{0.55f, 1.0f},
                    new Color[]{new Color(0, 0, 0, 0), new Color(0, 0, 0, 110)}));
            vg.fillRect(0, 0, CadreDeScene.largeur(), CadreDeScene.hauteur());
            vg.dispose();
        }
        g2d.drawImage(vignette, 0, 0, null);
    }

    /** Replie le texte en lignes d'au plus {@code largeurPx} pixels ; chaque « \n » ouvre un paragraphe. */
    public static List<String> replier(Toile toile, String texte, int largeurPx) {
        List<String> lignes = new ArrayList<>();
        // An empty paragraph yields no line, so blank lines between paragraphs disappear.
        for (String paragraphe : texte.split("\n")) {
            StringBuilder courant = new StringBuilder();
            for (String mot : paragraphe.split(" ")) {
                // The first word goes in even when it is wider than the limit, so a long word is
                // never split.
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

    /** Replie le texte en lignes d'au plus {@code largeur} caractères. */
    public static List<String> replier(String texte, int largeur) {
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

    /** La largeur d'un panneau qui contient les lignes données. */
    public static int largeurPour(Toile toile, String... lignes) {
        int large = 0;
        for (String l : lignes) {
            large = Math.max(large, toile.largeurTexte(l));
        }
        // Adds both borders plus px(12) = 6 pixels of slack.
        return BORD_PANNEAU * 2 + large + Gabarit.px(12);
    }

    public static int largeurPour(Graphics2D g, String... lignes) {
        int large = 0;
        for (String l : lignes) {
            large = Math.max(large, Texte.largeur(g, l));
        }
        return BORD_PANNEAU * 2 + large + Gabarit.px(12);
    }

    /**
     * La couleur AWT d'une teinte, à l'opacité bornée à [0, 1].
     */
    static Color couleur(Teinte teinte, double opacite) {
        return new Color(teinte.r(), teinte.v(), teinte.b(),
                (int) Math.round(Math.max(0d, Math.min(1d, opacite)) * 255.0));
    }

    static Color couleur(Teinte teinte) {
        return new Color(teinte.r(), teinte.v(), teinte.b());
    }

    /** Dessine une particule sur la toile. */
    public static void particule(Toile toile, Particle p) {
        toile.couleur(p.couleur(), p.opacite());
        int t = p.tailleActuelle();
        // Positions are truncated, not rounded.
        toile.rectangle((int) p.x, (int) p.y, t, t);
    }

    /** Dessine un texte flottant et son ombre sur la toile. */
    public static void texteFlottant(Toile toile, FloatingText t) {
        double opacite = t.opacite();
        // A faded text is skipped entirely, shadow included.
        if (opacite <= 0) {
            return;
        }
        // Rounds to the nearest multiple of 4, with ties going up: 13 gives 12, 14 gives 16.
        toile.police(Toile.Fonte.COURANTE, (t.taille() + 2) / 4 * 4);
        toile.couleur(Pinceau.T_OMBRE, opacite);
        // The shadow is offset by 1 pixel here, not the 3 used by ombrePuisTexte.
        toile.texte(t.texte(), (int) t.x + 1, (int) t.y + 1);
        toile.couleur(t.couleur(), opacite);
        toile.texte(t.texte(), (int) t.x, (int) t.y);
    }

    /** Dessine une particule sur un Graphics2D. */
    public static void particule(Graphics2D g, Particle p) {
        g.setColor(couleur(p.couleur(), p.opacite()));
        int t = p.tailleActuelle();
        g.fillRect((int) p.x, (int) p.y, t, t);
    }

    /** Dessine un texte flottant et son ombre sur un Graphics2D. */
    public static void texteFlottant(Graphics2D g, FloatingText t) {
        double opacite = t.opacite();
        if (opacite <= 0) {
            return;
        }
        g.setFont(Texte.police(t.taille()));
        g.setColor(couleur(Teinte.NOIR, opacite));
        Texte.dessiner(g, t.texte(), (int) t.x + 1, (int) t.y + 1);
        g.setColor(couleur(t.couleur(), opacite));
        Texte.dessiner(g, t.texte(), (int) t.x, (int) t.y);
    }
}
