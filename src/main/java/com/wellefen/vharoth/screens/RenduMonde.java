package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.characters.Coffre;
import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.engine.Camera;
import com.wellefen.vharoth.engine.GameState;
import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.narrative.Quete;
import com.wellefen.vharoth.render.Acteur;
import com.wellefen.vharoth.render.Ambiance;
import com.wellefen.vharoth.render.AnimationSprite;
import com.wellefen.vharoth.render.AssetCatalogue;
import com.wellefen.vharoth.render.Atlas;
import com.wellefen.vharoth.render.AtlasActeurs;
import com.wellefen.vharoth.render.AtlasTerrain;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Halo;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.Profil;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;
import com.wellefen.vharoth.world.CatalogueDeSalles;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.Perception;
import com.wellefen.vharoth.world.PhaseMonde;
import com.wellefen.vharoth.world.TileType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Le monde vu par la caméra : le terrain en deux passes (le sol, puis le décor posé dessus), puis
 * tout ce qui se tient debout — arbres, coffres, habitants, créatures, héros — trié par sa base
 * dans la {@link FileDeRendu}, et enfin la poussière de l'air et la vignette.
 */
public final class RenduMonde {

    /** Le côté d'une tuile, en pixels. */
    private static final int TUILE = Pinceau.TUILE;

    /** Le facteur du monde. */
    private static final int FACTEUR = Atlas.FACTEUR_MONDE;

    /** La teinte du bois des coffres, de leur ferrure, de leur intérieur vide. */
    private static final Teinte T_BOIS = new Teinte(0x7A, 0x4E, 0x2A);
    private static final Teinte T_FERRURE = new Teinte(0xD8, 0xB0, 0x48);
    private static final Teinte T_VIDE = new Teinte(0x2A, 0x1C, 0x12);

    /** La teinte des pierres reprises sous une façade. */
    private static final Teinte T_PIERRE = new Teinte(0x9A, 0x92, 0x86);

    private final VueDeJeu etat;
    private final FileDeRendu file = new FileDeRendu();

    /** La poussière de l'air, recyclée d'une trame à l'autre. */
    private final List<Poussiere> poussieres = new ArrayList<>();
    /**
     * Fixed seed: the dust appears in the same sequence from one launch to the next.
     */
    private final Random alea = new Random(0x5EEDL);
    /**
     * NaN until the first frame, so that frame neither ages nor spawns dust.
     */
    private double tempsPrecedent = Double.NaN;

    /** Les animations des éléments animés des salles, une par identifiant. */
    private final Map<AssetCatalogue.Id, AnimationSprite> animations = new EnumMap<>(AssetCatalogue.Id.class);

    /**
     * Un arbre ou un buisson du sous-bois : il passe devant ce qui se tient derrière lui. Le
     * hachage de la case choisit la variante.
     */
    record Surplomb(boolean arbre, int h, int px, int py, int v) {
        void dessiner(Toile toile) {
            if (arbre) {
                AtlasTerrain.dessinerArbre(toile, px, py, v, h);
            } else {
                AtlasTerrain.dessinerSousBois(toile, h, px, py, v);
            }
        }
    }

    public RenduMonde(VueDeJeu etat) {
        this.etat = etat;
    }

    /** Dessine le monde sous la caméra. */
    void dessiner(Toile toile) {
        long monde = Profil.ouvrir();
        GameMap carte = etat.getCarte();
        Camera camera = etat.getCamera();
        int dx = camera.offsetX();
        int dy = camera.offsetY();
        // Les cases vues, une de plus tout autour pour les arbres qui débordent.
        int tx0 = Math.max(0, Math.floorDiv(-dx, TUILE) - 1);
        int ty0 = Math.max(0, Math.floorDiv(-dy, TUILE) - 1);
        int tx1 = Math.min(79, Math.floorDiv(-dx + camera.largeurVue(), TUILE) + 1);
        // Bounds are clamped to the 80 by 60 grid. The bottom takes one more row than the other
        // edges, so what stands just below the view and rises into it is still queued.
        int ty1 = Math.min(59, Math.floorDiv(-dy + camera.hauteurVue(), TUILE) + 2);
        double temps = etat.getTempsGlobal();
        PhaseMonde phase = etat.phaseMonde();

        // Le zoom du monde (F11) resserre la vue de la caméra : la scène l'agrandit d'autant.
        int zoom = zoom(camera);
        // Scaling is set before the camera offset, so the offset is in world pixels and scaled
        // with the rest. Both are undone in reverse order at the end.
        if (zoom > 1) toile.agrandirTraces(zoom);
        toile.decaler(dx, dy);
        // Emptied before the terrain passes, because forests, houses, fires and animations are
        // queued there and must sort together with the actors added later.
        file.vider();
        long terrain = Profil.ouvrir();
        // Dungeons take a single pass and queue only fires and animations. Forest, houses, water
        // and fountain belong to the outdoor map.
        if (carte.estUnDonjon()) {
            for (int ty = ty0; ty <= ty1; ty++) {
                for (int tx = tx0; tx <= tx1; tx++) {
                    AtlasTerrain.dessinerTuileDonjon(toile, carte, tx, ty, FACTEUR);
                }
            }
        } else {
            for (int ty = ty0; ty <= ty1; ty++) {
                for (int tx = tx0; tx <= tx1; tx++) {
                    AtlasTerrain.dessinerTuile(toile, carte, tx, ty, FACTEUR, true);
                }
            }
            // Decor goes over the ground laid for every tile. Forest tiles get no decor here: they
            // are queued, or left bare when vegetation is off.
            for (int ty = ty0; ty <= ty1; ty++) {
                for (int tx = tx0; tx <= tx1; tx++) {
                    if (carte.tuileA(tx, ty) != TileType.FORET) {
                        AtlasTerrain.dessinerTuile(toile, carte, tx, ty, FACTEUR, false);
                    } else if (!AtlasTerrain.sansVegetation) {
                        // La forêt se tient debout : elle passe dans la file.
                        file.ajouter((ty + 1) * TUILE, FileDeRendu.Genre.SURPLOMB,
                                new Surplomb(AtlasTerrain.porteUnArbre(carte, tx, ty),
                                        GameMap.hash(tx, ty), tx * TUILE, ty * TUILE, FACTEUR));
                    }
                }
            }
            for (int[] maison : carte.getMaisons()) {
                // A house sorts at the bottom of the row below its anchor row, so actors on the
                // anchor row or above pass behind it.
                file.ajouter((maison[1] + 2) * TUILE, FileDeRendu.Genre.MEUBLE, maison);
            }
            if (carte.getRangDePierres() != null) {
                file.ajouter((carte.getRangDePierres()[1] + 1) * TUILE, FileDeRendu.Genre.PROP, carte.getRangDePierres());
            }
            // Running water is drawn straight onto the ground, not queued, so everything queued
            // covers it.
            AtlasTerrain.dessinerEauVivante(toile, carte, phase, temps, FACTEUR);
            AtlasTerrain.dessinerPisteEau(toile, carte, phase, etat.aRegleLaConduite(), temps, FACTEUR);
            if (carte.aUneCascade()) {
                file.ajouter((carte.getConduiteY() + 3) * TUILE, FileDeRendu.Genre.CONDUITE, carte);
            }
            // La gerbe de la fontaine jaillit du bas de la vasque.
            file.ajouter(49 * TUILE, FileDeRendu.Genre.VASQUE, carte);
        }
        // Every sort key is the pixel row of a base. Tile-bound items use the bottom edge of their
        // tile; creatures and the hero use the bottom of their box, so they interleave smoothly
        // while moving.
        for (int[] feu : carte.getFeux()) {
            file.ajouter((feu[1] + 1) * TUILE, FileDeRendu.Genre.FEU, feu);
        }
        for (CatalogueDeSalles.Anime anime : carte.getAnimes()) {
            for (int[] position : anime.positions()) {
                file.ajouter((position[1] + 1) * TUILE, FileDeRendu.Genre.TRAME, new Object[] {anime.id(), position});
            }
        }
        Profil.fermer(Profil.Poste.TERRAIN, terrain);

        long acteurs = Profil.ouvrir();
        remplirLaFile();
        // Lower bases are drawn first and end up behind.
        file.trier();
        for (int i = 0; i < file.taille(); i++) {
            dessinerElement(toile, file.genre(i), file.sujet(i), carte, phase, temps);
        }
        // Emptied again so this frame's subjects are not held until the next one.
        file.vider();
        Profil.fermer(Profil.Poste.ACTEURS, acteurs);

        long particules = Profil.ouvrir();
        dessinerLaPoussiere(toile, carte, temps);
        Profil.fermer(Profil.Poste.PARTICULES, particules);
        // The offset is removed before scaling ends, mirroring the setup. The vignette is then
        // drawn in plain scene coordinates.
        toile.decaler(-dx, -dy);
        if (zoom > 1) toile.finirAgrandissement();

        Pinceau.vignette(toile);
        Profil.fermer(Profil.Poste.MONDE, monde);
    }

    /** Le grossissement entier qui amène la vue de la caméra à la taille de la scène. */
    private static int zoom(Camera camera) {
        // Integer division: a 640-pixel scene over a 320-pixel view gives 2, over a 400-pixel view
        // gives 1. The divisor and the result are both kept at least 1.
        return Math.max(1, CadreDeScene.largeur() / Math.max(1, camera.largeurVue()));
    }

    /** Coffres, habitants, marchand, créatures et héros, chacun à sa base. */
    private void remplirLaFile() {
        for (Coffre coffre : etat.getCoffres()) {
            file.ajouter((coffre.getTy() + 1) * TUILE, FileDeRendu.Genre.COFFRE, coffre);
        }
        for (GameState.PnjPose pose : etat.pnjs()) {
            file.ajouter((pose.ty() + 1) * TUILE, FileDeRendu.Genre.HABITANT, pose);
        }
        int[] marchand = etat.tuileDuMarchand();
        if (marchand != null) {
            file.ajouter((marchand[1] + 1) * TUILE, FileDeRendu.Genre.MARCHAND, marchand);
        }
        for (Enemy ennemi : etat.getEnnemis()) {
            if (ennemi.isAlive()) {
                file.ajouter(ennemi.getY() + Enemy.getTaille(), FileDeRendu.Genre.CREATURE, ennemi);
            }
        }
        Player joueur = etat.getPlayer();
        file.ajouter(joueur.getY() + Player.getTaille(), FileDeRendu.Genre.HEROS, joueur);
    }

    private void dessinerElement(Toile toile, FileDeRendu.Genre genre, Object sujet, GameMap carte,
            PhaseMonde phase, double temps) {
        switch (genre) {
            case SURPLOMB -> ((Surplomb) sujet).dessiner(toile);
            case CONDUITE -> AtlasTerrain.dessinerConduiteSource(toile, carte, phase, etat.aRegleLaConduite(), FACTEUR);
            case VASQUE -> AtlasTerrain.dessinerGerbe(toile, carte, phase, temps, FACTEUR);
            case MEUBLE -> {
                // Une maison : quatre tuiles de large, du toit (trois rangs au-dessus) au seuil.
                int[] maison = (int[]) sujet;
                Atlas.dessinerMaison(toile, maison[0] * TUILE, (maison[1] - 3) * TUILE, Atlas.MAISON_L, Atlas.MAISON_H, FACTEUR);
            }
            case PROP -> {
                int[] rang = (int[]) sujet;
                toile.couleur(T_PIERRE);
                for (int i = 0; i < rang[2]; i++) {
                    toile.rectangle((rang[0] + i) * TUILE + 2, rang[1] * TUILE + 3, TUILE - 4, TUILE / 3);
                }
            }
            case FEU -> {
                // Un brasero brûle sur sa case ; une torche, plus haut sur le mur.
                int[] feu = (int[]) sujet;
                int cx = feu[0] * TUILE + TUILE / 2;
                // When feu[2] is 1 the flame base sits two pixels above the bottom of its tile;
                // any other value puts it two thirds down the tile.
                int basY = feu[2] == 1 ? (feu[1] + 1) * TUILE - 2 : feu[1] * TUILE + TUILE * 2 / 3;
                // The glow is centred half a tile above the flame's base.
                Halo.dessiner(toile, cx, basY - TUILE / 2, temps);
                Halo.dessinerLeFeu(toile, cx, basY, temps, FACTEUR);
            }
            case TRAME -> {
                Object[] element = (Object[]) sujet;
                int[] position = (int[]) element[1];
                // One animation per identifier, created on first use and kept for the life of this
                // renderer, so every instance shares it.
                AnimationSprite animation = animations.computeIfAbsent((AssetCatalogue.Id) element[0],
                        AnimationSprite::new);
                toile.image(animation.planche(toile.atelier(), temps, FACTEUR), position[0] * TUILE, position[1] * TUILE);
            }
            case COFFRE -> dessinerCoffre(toile, (Coffre) sujet);
            case HABITANT -> dessinerHabitant(toile, (GameState.PnjPose) sujet, temps);
            case MARCHAND -> {
                int[] tuile = (int[]) sujet;
                dessinerDebout(toile, AtlasActeurs.marchand().plancheArret(toile.atelier(), Acteur.Direction.BAS, FACTEUR),
                        tuile[0] * TUILE + TUILE / 2, (tuile[1] + 1) * TUILE - 1);
            }
            case CREATURE -> dessinerCreature(toile, (Enemy) sujet);
            case HEROS -> dessinerHeros(toile, (Player) sujet);
        }
    }

    /** Un personnage debout, centré sur {@code cx}, les pieds sur {@code basY}, avec son ombre. */
    private static void dessinerDebout(Toile toile, Planche image, int cx, int basY) {
        // The shadow is a third of the sprite's width, never under 3: a 24-pixel-wide sprite gets
        // 8.
        Pinceau.ombre(toile, cx, basY, Math.max(3, image.largeur() / 3));
        toile.image(image, cx - image.largeur() / 2, basY - image.hauteur());
    }

    /** Le coffre : une caisse de bois cerclée d'or ; ouvert, son couvercle bâille sur le vide. */
    private static void dessinerCoffre(Toile toile, Coffre coffre) {
        // The chest sits 2 pixels in and 4 down in its tile. Its 12 by 8 body runs from y+3 to
        // y+11 and is crossed by a band at y+6.
        int x = coffre.getTx() * TUILE + 2;
        int y = coffre.getTy() * TUILE + 4;
        Pinceau.ombre(toile, x + 6, y + 11, 6);
        toile.couleur(T_BOIS);
        toile.rectangle(x, y + 3, 12, 8);
        toile.couleur(T_FERRURE);
        toile.rectangle(x, y + 6, 12, 1);
        // Open, the top of the body shows the dark inside and the lid rises a pixel above it.
        // Closed, the lid rests on the body and a lock crosses the band.
        if (coffre.estOuvert()) {
            toile.couleur(T_VIDE);
            toile.rectangle(x + 1, y + 3, 10, 3);
            toile.couleur(T_BOIS);
            toile.rectangle(x, y - 1, 12, 3);
        } else {
            toile.couleur(T_BOIS);
            toile.rectangle(x, y, 12, 3);
            toile.couleur(T_FERRURE);
            toile.rectangle(x + 5, y + 5, 2, 3);
        }
    }

    /** Un habitant, et au-dessus de sa tête le « ! » d'une quête à prendre ou le « ? » d'une quête à rendre. */
    private void dessinerHabitant(Toile toile, GameState.PnjPose pose, double temps) {
        int cx = pose.tx() * TUILE + TUILE / 2;
        int basY = (pose.ty() + 1) * TUILE - 1;
        Planche image = AtlasActeurs.pnj(pose.pnj()).plancheArret(toile.atelier(), Acteur.Direction.BAS, FACTEUR);
        dessinerDebout(toile, image, cx, basY);
        Quete q = etat.queteEnJeu(pose.pnj());
        // "!" wins over "?". "?" shows only for an accepted quest that is already accomplished.
        String marque = q == null ? null
                : etat.estProposable(q) ? "!"
                : etat.etatDe(q) == GameState.EtatQuete.ACCEPTEE && q.estAccomplie(etat) ? "?" : null;
        if (marque != null) {
            // Math.round rounds halves up, so the bob spans -1 to 2 pixels.
            int saut = (int) Math.round(Math.sin(temps * 5.0) * 1.5);
            toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
            int x = cx - toile.largeurTexte(marque) / 2;
            int base = basY - image.hauteur() - 2 + saut;
            // The shadow copy goes one pixel down and right first, so the gold text lands on top.
            toile.couleur(Pinceau.T_OMBRE, 0.7);
            toile.texte(marque, x + 1, base + 1);
            toile.couleur(Pinceau.T_OR);
            toile.texte(marque, x, base);
        }
    }

    /** Une créature : les gardiens à leur taille, les redoutables dorés. */
    private static void dessinerCreature(Toile toile, Enemy ennemi) {
        Acteur acteur = AtlasActeurs.creature(ennemi.getType());
        // A type without an actor is not drawn at all, shadow included.
        if (acteur == null) return;
        // Guardians take a factor from the atelier to reach the guardian world size; the others
        // use the world factor.
        int facteur = ennemi.getType().gardien
                ? AtlasActeurs.facteurPour(toile.atelier(), ennemi.getType(), Pinceau.TAILLE_GARDIEN_MONDE)
                : FACTEUR;
        Acteur.Direction regard = ennemi.getDirectionX() < 0 ? Acteur.Direction.GAUCHE : Acteur.Direction.DROITE;
        Planche image = acteur.planche(toile.atelier(), regard, ennemi.getTempsAnim(), facteur);
        if (ennemi.estRedoutable()) {
            image = toile.atelier().teinter(image, Pinceau.T_DORURE, Pinceau.FORCE_DORURE);
        }
        dessinerDebout(toile, image, ennemi.getX() + Enemy.getTaille() / 2, ennemi.getY() + Enemy.getTaille());
    }

    /** Le héros, à sa stature d'origine, ou ramené à 16×24 net ou lissé (mode développeur, F10). */
    private void dessinerHeros(Toile toile, Player joueur) {
        Acteur.Direction regard = Acteur.Direction.de(joueur.getDirectionX(), joueur.getDirectionY());
        Planche image = joueur.estEnMouvement()
                ? AtlasActeurs.heros().planche(toile.atelier(), regard, joueur.getTempsAnim(), FACTEUR)
                : AtlasActeurs.heros().plancheArret(toile.atelier(), regard, FACTEUR);
        int cx = joueur.getX() + Player.getTaille() / 2;
        int basY = joueur.getY() + Player.getTaille();
        int stature = etat.getModeDev().stature();
        if (stature == 0) {
            dessinerDebout(toile, image, cx, basY);
            return;
        }
        // The forced box is always 16 by 24, so the shadow has a fixed width of 5.
        Pinceau.ombre(toile, cx, basY, 5);
        if (stature == 1) {
            toile.image(image, cx - 8, basY - 24, 16, 24);
        } else {
            toile.imageLissee(image, cx - 8, basY - 24, 16, 24);
        }
    }

    /* ------------------------------------------------------------------ *
     *  LA POUSSIÈRE DE L'AIR
     * ------------------------------------------------------------------ */

    /** Une poussière de l'air : elle dérive, monte ou tombe selon l'ambiance, puis s'éteint. */
    private static final class Poussiere {
        double x, y, vx, vy, vie;
        final double vieMax;
        final Ambiance ambiance;

        Poussiere(Ambiance ambiance, double x, double y, double vx, double vie) {
            this.ambiance = ambiance;
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vie = vie;
            this.vieMax = vie;
        }
    }

    /** Avance la poussière du temps écoulé depuis la trame d'avant, en fait naître, puis la peint. */
    private void dessinerLaPoussiere(Toile toile, GameMap carte, double temps) {
        // The step is clamped to 0 to 0.1 seconds, so after a pause or a clock going back, dust
        // moves at most a tenth of a second.
        double dt = Double.isNaN(tempsPrecedent) ? 0 : Math.max(0, Math.min(0.1, temps - tempsPrecedent));
        tempsPrecedent = temps;
        Player joueur = etat.getPlayer();
        int ptx = (joueur.getX() + Player.getTaille() / 2) / TUILE;
        int pty = (joueur.getY() + Player.getTaille() / 2) / TUILE;
        Ambiance ambiance = carte.estUnDonjon() ? Ambiance.BRAISE : Ambiance.de(carte.tuileA(ptx, pty));
        // At most one new mote per frame, none past the cap, and each frame is gated by the
        // ambience's chance.
        if (dt > 0 && poussieres.size() < Ambiance.MOTES_MAX && alea.nextDouble() < ambiance.chance) {
            Camera camera = etat.getCamera();
            double x = camera.getMondeX() + alea.nextDouble() * camera.largeurVue();
            double y = camera.getMondeY() + alea.nextDouble() * camera.hauteurVue();
            double vx = (alea.nextDouble() * 2 - 1) * ambiance.vitesse;
            // Motes spawn anywhere in the camera's world view and live 60 to 100 % of the ambience
            // duration.
            poussieres.add(new Poussiere(ambiance, x, y, vx, ambiance.duree * (0.6 + alea.nextDouble() * 0.4)));
        }
        // The loop runs backwards so removing by index does not skip the next mote.
        for (int i = poussieres.size() - 1; i >= 0; i--) {
            Poussiere p = poussieres.get(i);
            p.vie -= dt;
            if (p.vie <= 0) {
                poussieres.remove(i);
                continue;
            }
            p.vy += p.ambiance.gravite * dt * 0.1;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            // Age runs 0 to 1. Opacity is 0.32 at age 0.1, a full 0.8 from 0.25 to 0.75, then
            // falls back.
            double age = 1 - p.vie / p.vieMax;
            // Elle s'allume, puis s'éteint : pleine au milieu de sa vie.
            double opacite = Math.min(1, Math.min(age, 1 - age) * 4) * 0.8;
            // The index is clamped because an age reaching 1 would give the array length.
            Teinte teinte = p.ambiance == Ambiance.CONDENSATION
                    ? Ambiance.RAMPE_GOUTTE[Math.min(Ambiance.RAMPE_GOUTTE.length - 1,
                            (int) (age * Ambiance.RAMPE_GOUTTE.length))]
                    : p.ambiance.teinte;
            toile.couleur(teinte, opacite);
            toile.rectangle((int) p.x, (int) p.y, 1, 1);
        }
    }

    /* ------------------------------------------------------------------ *
     *  LA PLAQUE DE RENCONTRE
     * ------------------------------------------------------------------ */

    /**
     * La plaque de la créature hostile la plus proche, quand elle est à portée de plaque : son
     * nom et son niveau, teinté selon l'écart avec celui du héros.
     */
    void dessinerPlaqueDeRencontre(Toile toile, VueDeJeu etat) {
        Player joueur = etat.getPlayer();
        Enemy proche = null;
        // The search starts at the plate range, so only enemies within it qualify. With <=, a tie
        // goes to the enemy later in the list.
        double meilleure = Perception.plaquePx();
        for (Enemy ennemi : etat.getEnnemis()) {
            if (!ennemi.isAlive() || ennemi.estPaisible() || ennemi.getType().estMannequin()) continue;
            double d = ennemi.distanceAuJoueur(joueur);
            if (d <= meilleure) {
                meilleure = d;
                proche = ennemi;
            }
        }
        if (proche == null) return;

        Camera camera = etat.getCamera();
        String nom = proche.getName();
        String niveau = "niv. " + proche.getLevel();
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        int largeur = toile.largeurTexte(nom) + toile.largeurTexte(niveau) + Gabarit.px(40);
        int hauteur = toile.montant() + toile.descendant() + Gabarit.px(8);
        int zoom = zoom(camera);
        // The plate is drawn without the world offset or scaling, so it converts by hand: world
        // position plus offset, then times the zoom.
        int cx = (proche.getX() + Enemy.getTaille() / 2 + camera.offsetX()) * zoom;
        int haut = (proche.getY() + camera.offsetY()) * zoom - Gabarit.px(40) - hauteur;
        // Kept 2 pixels inside the left and right edges and below the top; the bottom is not
        // clamped.
        int x = Math.max(2, Math.min(CadreDeScene.largeur() - largeur - 2, cx - largeur / 2));
        int y = Math.max(2, haut);

        toile.couleur(Pinceau.T_OMBRE, 0.62);
        toile.rectangleArrondi(x, y, largeur, hauteur, 3);
        int ecart = proche.getLevel() - joueur.getLevel();
        // Gilding beats the level colours. Otherwise an enemy 2 or more levels above the hero
        // reads red, 2 or more below reads green, else white: level 7 against a level-5 hero is
        // red.
        toile.couleur(proche.estRedoutable() ? Pinceau.T_DORURE
                : ecart >= 2 ? new Teinte(240, 120, 100)
                : ecart <= -2 ? new Teinte(170, 200, 170) : Pinceau.T_BLANC);
        toile.epaisseurTrait(1);
        toile.contourArrondi(x, y, largeur, hauteur, 3);
        int base = toile.baseTexteCentree(nom, y, hauteur);
        toile.texte(nom, x + Gabarit.px(12), base);
        toile.couleur(new Teinte(210, 204, 186));
        toile.texte(niveau, x + largeur - Gabarit.px(12) - toile.largeurTexte(niveau), base);
    }
}
