package com.wellefen.vharoth;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/*
 * Les trames des effets : chaque feuille de /tuiles/fx est une bande de
 * trames carrees, dont le cote est la hauteur de la feuille. Le
 * decoupage se fait une fois, au premier emploi.
 */
final class PlanchesFx {

    private PlanchesFx() {}

    // Les trames decoupees, par type d'effet.
    private static final Map<Effet.Type, BufferedImage[]> PLANCHES
            = new EnumMap<>(Effet.Type.class);

    static BufferedImage[] trames(Effet.Type type) {
        // Empty arrays are cached too, so a missing or unreadable sheet is never retried. Columns
        // beyond the last whole square are dropped. Example: 96x32 gives three 32 px frames.
        return PLANCHES.computeIfAbsent(type, t -> {
            try (InputStream flux = PlanchesFx.class
                    .getResourceAsStream("/tuiles/fx/" + t.fichier + ".png")) {
                if (flux == null) {
                    return new BufferedImage[0];
                }
                BufferedImage feuille = ImageIO.read(flux);
                int cote = feuille.getHeight();
                BufferedImage[] trames
                        = new BufferedImage[feuille.getWidth() / cote];
                for (int i = 0; i < trames.length; i++) {
                    trames[i] = sous(feuille, i * cote, 0, cote, cote);
                }
                return trames;
            } catch (IOException e) {
                return new BufferedImage[0];
            }
        });
    }

    /** Le nombre de trames d'une feuille d'effet, d'apres les
     *  dimensions du PNG ; 0 si elles ne se lisent pas. */
    static int nombreDeTrames(Effet.Type type) {
        try {
            int[] dimensions = Png.dimensions("/tuiles/fx/" + type.fichier + ".png");
            // Integer division: a sheet narrower than it is tall counts 0 frames.
            return dimensions[0] / dimensions[1];
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** La trame de {@code effet} selon son avancement (en boucle s'il
     *  voyage), centree sur sa position courante. */
    static void dessiner(Toile toile, Effet effet) {
        String ressource = "/tuiles/fx/" + effet.type().fichier + ".png";
        // Unlike nombreDeTrames, a failure to read the dimensions is not caught here.
        int[] dimensions = Png.dimensions(ressource); // (largeur, hauteur)
        int cote = dimensions[1];
        int nombre = dimensions[0] / cote;
        // Guards the modulo and the nombre - 1 below against zero.
        if (nombre == 0) {
            return;
        }
        // A travelling effect advances 16 frames per unit of age and wraps: age 0.5 with 6 frames
        // gives 8 % 6 = 2. Otherwise avancement 1.0 is held on the last frame.
        int index = effet.voyage()
                ? (int) (effet.age() * 16) % nombre // le voyage boucle
                : Math.min(nombre - 1, (int) (effet.avancement() * nombre));
        // la feuille entiere chargee, la trame choisie decoupee
        Planche entiere = toile.atelier().charger(ressource);
        Planche trame = toile.atelier().decouper(entiere, index * cote, 0, cote, cote);
        // Frames are square, so both sides scale by the same factor, and the position is the
        // centre.
        int l = effet.type().facteur * cote;
        int h = effet.type().facteur * cote;
        toile.image(trame, effet.xCourant() - l / 2,
                effet.yCourant() - h / 2, l, h);
    }

    /** Meme dessin sur un Graphics2D, par les trames en cache. */
    static void dessiner(Graphics2D g, Effet effet) {
        BufferedImage[] trames = trames(effet.type());
        if (trames.length == 0) {
            return;
        }
        int index = effet.voyage()
                ? (int) (effet.age() * 16) % trames.length
                : Math.min(trames.length - 1,
                        (int) (effet.avancement() * trames.length));
        BufferedImage trame = trames[index];
        int l = trame.getWidth() * effet.type().facteur;
        int h = trame.getHeight() * effet.type().facteur;
        g.drawImage(trame, effet.xCourant() - l / 2,
                effet.yCourant() - h / 2, l, h, null);
    }

    private static BufferedImage sous(BufferedImage source,
            int x, int y, int l, int h) {
        // Relies on AtelierJava2D returning a ToileJava2D.Image.
        return ((ToileJava2D.Image)
                AtelierJava2D.INSTANCE.decouper(
                        ToileJava2D.planche(source), x, y, l, h)).source();
    }
}
