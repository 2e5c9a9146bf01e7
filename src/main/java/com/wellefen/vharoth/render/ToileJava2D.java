package com.wellefen.vharoth.render;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * La toile en Java2D, posée sur un {@link Graphics2D}. Elle reste mince : la couleur, la police,
 * le trait et l'opacité vivent sur le graphique lui-même, si bien que plusieurs toiles posées
 * tour à tour sur le même graphique se suivent sans rien perdre. Seuls le décalage, la pile des
 * limites et le repère d'avant l'agrandissement sont propres à la toile.
 *
 * <p>Le décalage s'ajoute aux coordonnées avant l'agrandissement, comme sur la toile libGDX :
 * après {@code agrandirTraces(2)} puis {@code decaler(4, 3)}, le point (1, 1) tombe en (10, 8).
 */
public final class ToileJava2D implements Toile {

    /** Une planche Java2D : une {@link BufferedImage}. */
    public record Image(BufferedImage source) implements Planche {

        @Override
        public int largeur() {
            return source.getWidth();
        }

        @Override
        public int hauteur() {
            return source.getHeight();
        }
    }

    /** Une limite posée : le repère et la découpe du graphique d'avant elle. */
    private record Limite(AffineTransform repere, Shape decoupe) {
    }

    private final Graphics2D g;
    private int reportX;
    private int reportY;
    private final Deque<Limite> limites = new ArrayDeque<>();
    private AffineTransform repereAvantAgrandissement;

    public ToileJava2D(Graphics2D g) {
        this.g = g;
    }

    /** La planche qui porte {@code image}. */
    public static Planche planche(BufferedImage image) {
        return new Image(image);
    }

    @Override
    public void couleur(Teinte teinte, double alpha) {
        g.setColor(new Color(teinte.r(), teinte.v(), teinte.b(),
                (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255)));
    }

    @Override
    public void couleur(Teinte teinte) {
        couleur(teinte, 1.0);
    }

    @Override
    public void opaciteDessin(double alpha) {
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                (float) Math.max(0, Math.min(1, alpha))));
    }

    // --- Formes ------------------------------------------------------------

    @Override
    public void rectangle(int x, int y, int largeur, int hauteur) {
        g.fillRect(reportX + x, reportY + y, largeur, hauteur);
    }

    /** Le contour couvre (largeur + 1) × (hauteur + 1), le trait centré sur le bord. */
    @Override
    public void contour(int x, int y, int largeur, int hauteur) {
        int e = epaisseur();
        int avant = e / 2;
        int x0 = x - avant;
        int y0 = y - avant;
        int l = largeur + 1 + avant * 2 - (e % 2 == 0 ? 1 : 0);
        int h = hauteur + 1 + avant * 2 - (e % 2 == 0 ? 1 : 0);
        rectangle(x0, y0, l, e);
        rectangle(x0, y0 + h - e, l, e);
        rectangle(x0, y0, e, h);
        rectangle(x0 + l - e, y0, e, h);
    }

    /** Le dernier argument est le rayon des coins. */
    @Override
    public void rectangleArrondi(int x, int y, int largeur, int hauteur, int rayon) {
        g.fillRoundRect(reportX + x, reportY + y, largeur, hauteur, 2 * rayon, 2 * rayon);
    }

    /** Le trait tient dans la boîte ; le dernier argument est le rayon des coins. */
    @Override
    public void contourArrondi(int x, int y, int largeur, int hauteur, int rayon) {
        double e = epaisseur();
        g.draw(new RoundRectangle2D.Double(reportX + x + e / 2, reportY + y + e / 2,
                largeur - e, hauteur - e, Math.max(0, 2 * rayon - e), Math.max(0, 2 * rayon - e)));
    }

    @Override
    public void disque(int x, int y, int largeur, int hauteur) {
        g.fillOval(reportX + x, reportY + y, largeur, hauteur);
    }

    /** L'anneau inscrit dans la boîte, de l'épaisseur du trait. */
    @Override
    public void cercle(int x, int y, int largeur, int hauteur) {
        double e = epaisseur();
        g.draw(new Ellipse2D.Double(reportX + x + e / 2, reportY + y + e / 2, largeur - e, hauteur - e));
    }

    @Override
    public void ellipse(double x, double y, double largeur, double hauteur) {
        g.fill(new Ellipse2D.Double(reportX + x, reportY + y, largeur, hauteur));
    }

    @Override
    public void polygone(int[] xs, int[] ys) {
        int[] px = new int[xs.length];
        int[] py = new int[ys.length];
        for (int i = 0; i < xs.length; i++) px[i] = reportX + xs[i];
        for (int i = 0; i < ys.length; i++) py[i] = reportY + ys[i];
        g.fillPolygon(px, py, Math.min(px.length, py.length));
    }

    @Override
    public void ligne(int x1, int y1, int x2, int y2) {
        g.drawLine(reportX + x1, reportY + y1, reportX + x2, reportY + y2);
    }

    @Override
    public void epaisseurTrait(int epaisseur) {
        g.setStroke(new BasicStroke(Math.max(1, epaisseur)));
    }

    /** L'épaisseur du trait posé sur le graphique. */
    private int epaisseur() {
        return g.getStroke() instanceof BasicStroke trait ? Math.max(1, Math.round(trait.getLineWidth())) : 1;
    }

    // --- Texte -------------------------------------------------------------

    @Override
    public void police(Fonte fonte, int pixels) {
        g.setFont(fonte == Fonte.ENSEIGNE ? Texte.enseigne(pixels) : Texte.police(pixels));
    }

    @Override
    public void texte(String fragment, int x, int baseGauche) {
        Texte.dessiner(g, fragment, reportX + x, reportY + baseGauche);
    }

    /** Le texte agrandi autour de son point d'ancrage (bord gauche, ligne de base), lissé. */
    @Override
    public void texteLisse(String fragment, int x, int baseGauche, double echelle) {
        AffineTransform repere = g.getTransform();
        Object lissage = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        try {
            g.translate(reportX + x, reportY + baseGauche);
            g.scale(echelle, echelle);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Texte.dessiner(g, fragment, 0, 0);
        } finally {
            g.setTransform(repere);
            if (lissage != null) g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, lissage);
        }
    }

    @Override
    public int largeurTexte(String fragment) {
        return Texte.largeur(g, fragment);
    }

    @Override
    public int hauteurTexte(String fragment) {
        return (int) Math.ceil(Texte.encre(g, fragment).getHeight());
    }

    @Override
    public int baseTexteCentree(String fragment, int bandeY, int bandeHaut) {
        return Texte.baseCentree(g, fragment, bandeY, bandeHaut);
    }

    @Override
    public int montant() {
        return g.getFontMetrics().getAscent();
    }

    @Override
    public int descendant() {
        return g.getFontMetrics().getDescent();
    }

    // --- Images ------------------------------------------------------------

    @Override
    public void image(Planche image, int x, int y, int largeur, int hauteur) {
        g.drawImage(((Image) image).source(), reportX + x, reportY + y, largeur, hauteur, null);
    }

    @Override
    public void image(Planche image, int x, int y) {
        g.drawImage(((Image) image).source(), reportX + x, reportY + y, null);
    }

    @Override
    public void imageLissee(Planche image, int x, int y, int largeur, int hauteur) {
        Object avant = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        try {
            image(image, x, y, largeur, hauteur);
        } finally {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    avant != null ? avant : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        }
    }

    @Override
    public void imagePartielle(Planche image, int x, int y, int largeur, int hauteur,
                               int sourceX, int sourceY, int sourceLargeur, int sourceHauteur) {
        int dx = reportX + x;
        int dy = reportY + y;
        g.drawImage(((Image) image).source(), dx, dy, dx + largeur, dy + hauteur,
                sourceX, sourceY, sourceX + sourceLargeur, sourceY + sourceHauteur, null);
    }

    // --- Repère et limites -------------------------------------------------

    @Override
    public void decaler(int dx, int dy) {
        reportX += dx;
        reportY += dy;
    }

    /** Pose une limite par-dessus les précédentes (et celle que le graphique avait déjà). */
    @Override
    public void limiter(int x, int y, int largeur, int hauteur) {
        limites.push(new Limite(g.getTransform(), g.getClip()));
        g.clip(new Rectangle(reportX + x, reportY + y, largeur, hauteur));
    }

    @Override
    public void limiterOvale(double x, double y, double largeur, double hauteur) {
        limites.push(new Limite(g.getTransform(), g.getClip()));
        g.clip(new Ellipse2D.Double(reportX + x, reportY + y, largeur, hauteur));
    }

    @Override
    public void retablirLimite() {
        depiler();
    }

    @Override
    public void sansLimite() {
        depiler();
    }

    /** Rend au graphique la découpe d'avant la dernière limite, lue dans son repère d'alors. */
    private void depiler() {
        if (limites.isEmpty()) return;
        Limite avant = limites.pop();
        AffineTransform courant = g.getTransform();
        g.setTransform(avant.repere());
        g.setClip(avant.decoupe());
        g.setTransform(courant);
    }

    @Override
    public void agrandirTraces(int facteur) {
        repereAvantAgrandissement = g.getTransform();
        g.scale(facteur, facteur);
    }

    @Override
    public void finirAgrandissement() {
        if (repereAvantAgrandissement != null) {
            g.setTransform(repereAvantAgrandissement);
            repereAvantAgrandissement = null;
        }
    }

    @Override
    public Atelier atelier() {
        return AtelierJava2D.INSTANCE;
    }
}
