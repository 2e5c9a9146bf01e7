package com.wellefen.vharoth.render;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Les planches d'effets : chaque effet est une bande horizontale de trames carrées, aussi hautes
 * que la planche, dans {@code /tuiles/fx/}.
 */
public final class PlanchesFx {

    private PlanchesFx() {
    }

    /**
     * Les trames découpées de {@code type}, gardées après le premier chargement. Une planche absente
     * ou illisible donne un tableau vide.
     */
    static BufferedImage[] trames(Effet.Type type) {
        // The result is cached per type, failures included: a missing sheet stays an empty array
        // and is not retried.
        return PLANCHES.computeIfAbsent(type, t -> {
            try (InputStream flux = PlanchesFx.class
                    .getResourceAsStream("/tuiles/fx/" + t.fichier + ".png")) {
                if (flux == null) {
                    return new BufferedImage[0];
                }
                BufferedImage feuille = ImageIO.read(flux);
                int cote = feuille.getHeight();
                // Width divided by height, truncated: a 96 x 32 sheet gives 3 frames. Extra
                // columns are ignored.
                BufferedImage[] trames = new BufferedImage[feuille.getWidth() / cote];
                for (int i = 0; i < trames.length; i++) {
                    trames[i] = sous(feuille, i * cote, 0, cote, cote);
                }
                return trames;
            } catch (IOException e) {
                return new BufferedImage[0];
            }
        });
    }

    /**
     * Le nombre de trames de la planche, lu dans l'en-tête du PNG ; 0 si elle est absente ou illisible.
     */
    static int nombreDeTrames(Effet.Type type) {
        try {
            int[] dims = Png.dimensions("/tuiles/fx/" + type.fichier + ".png");
            // A zero height throws ArithmeticException, which is also caught and gives 0.
            return dims[0] / dims[1];
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Dessine la trame courante de l'effet, centrée sur sa position.
     */
    public static void dessiner(Toile toile, Effet effet) {
        String ressource = "/tuiles/fx/" + effet.type().fichier + ".png";
        // Unlike nombreDeTrames, a missing or unreadable sheet throws IllegalStateException here.
        // The header is read again on every call.
        int[] dims = Png.dimensions(ressource);
        int cote = dims[1];
        int nombre = dims[0] / cote;
        if (nombre == 0) {
            return;
        }
        // Un effet en vol boucle sur ses trames à 16 par seconde ; sinon la trame suit l'avancement.
        int indice = effet.voyage()
                ? (int) (effet.age() * 16.0) % nombre
                : Math.min(nombre - 1, (int) (effet.avancement() * nombre));
        Planche entiere = toile.atelier().charger(ressource);
        Planche trame = toile.atelier().decouper(entiere, indice * cote, 0, cote, cote);
        // Frames are square, so both sides get the same factor.
        int l = effet.type().facteur * cote;
        int h = effet.type().facteur * cote;
        // Centred on the current position, drawn at the enlarged size.
        toile.image(trame, effet.xCourant() - l / 2, effet.yCourant() - h / 2, l, h);
    }

    public static void dessiner(Graphics2D g, Effet effet) {
        BufferedImage[] trames = trames(effet.type());
        if (trames.length == 0) {
            return;
        }
        int indice;
        if (effet.voyage()) {
            // En vol : boucle sur les trames à 16 par seconde.
            indice = (int) (effet.age() * 16.0) % trames.length;
        } else {
            indice = Math.min(trames.length - 1, (int) (effet.avancement() * trames.length));
        }
        BufferedImage trame = trames[indice];
        int l = trame.getWidth() * effet.type().facteur;
        int h = trame.getHeight() * effet.type().facteur;
        g.drawImage(trame, effet.xCourant() - l / 2, effet.yCourant() - h / 2, l, h, null);
    }

    private static BufferedImage sous(BufferedImage source, int x, int y, int l, int h) {
        return ((ToileJava2D.Image) AtelierJava2D.INSTANCE.decouper(
                ToileJava2D.planche(source), x, y, l, h)).source();
    }

    private static final Map<Effet.Type, BufferedImage[]> PLANCHES = new EnumMap<>(Effet.Type.class);
}
