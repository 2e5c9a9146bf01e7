/*
 * Draws one frame of the combat screen from the combat view that the game state exposes, layer by
 * layer, so each later step covers the earlier ones: terrain, burns, the two actors, effects,
 * particles and floating texts, then the status text and the bottom panel. When the phase is
 * INTRO, the world is drawn last as two closing shutters over everything else. The panel picks
 * what to show on its right side from the phase: the action grid, a windowed list of spells or
 * items, the loot, or a closing message. Colour, font and opacity stay on the canvas from one call
 * to the next, so every helper sets them before it writes. Several helpers end by setting the font
 * back to corps(20), the size the panel is measured with.
 */
package com.wellefen.vharoth.screens;

import com.wellefen.vharoth.characters.Enemy;
import com.wellefen.vharoth.characters.EnemyType;
import com.wellefen.vharoth.characters.Item;
import com.wellefen.vharoth.characters.Player;
import com.wellefen.vharoth.characters.Skill;
import com.wellefen.vharoth.combat.DeroulementCombat;
import com.wellefen.vharoth.combat.SceneCombat;
import com.wellefen.vharoth.combat.VueDuCombat;
import com.wellefen.vharoth.engine.VueDeJeu;
import com.wellefen.vharoth.render.Acteur;
import com.wellefen.vharoth.render.Atlas;
import com.wellefen.vharoth.render.AtlasActeurs;
import com.wellefen.vharoth.render.CadreDeScene;
import com.wellefen.vharoth.render.Dissolution;
import com.wellefen.vharoth.render.Effet;
import com.wellefen.vharoth.render.FloatingText;
import com.wellefen.vharoth.render.Gabarit;
import com.wellefen.vharoth.render.Particle;
import com.wellefen.vharoth.render.Pinceau;
import com.wellefen.vharoth.render.Planche;
import com.wellefen.vharoth.render.PlanchesFx;
import com.wellefen.vharoth.render.Teinte;
import com.wellefen.vharoth.render.Toile;
import com.wellefen.vharoth.world.GameMap;

import java.util.ArrayList;
import java.util.List;

/**
 * L'écran du combat : le fond du terrain de la rencontre, l'ennemi à gauche et le héros à droite,
 * leurs jauges, les effets et les textes qui montent, puis le panneau du bas — le récit du combat
 * et le menu, ou le butin de la victoire. À l'entrée, le monde s'ouvre en deux sur la scène.
 */
public final class EcranCombat {

    /**
     * Shared by both health gauges; T_FOND is the empty part of every gauge.
     */
    private static final Teinte T_PV = new Teinte(206, 64, 60);
    private static final Teinte T_PM = new Teinte(72, 118, 224);
    private static final Teinte T_FOND = new Teinte(34, 22, 28);
    private static final Teinte T_ETEINT = new Teinte(130, 124, 116);
    private static final Teinte T_RECIT = new Teinte(226, 220, 200);
    private static final Teinte T_ALERTE = new Teinte(255, 170, 90);

    /** Les lignes du récit montrées dans le panneau. */
    private static final int LIGNES_DU_RECIT = 4;

    /** L'élan d'une attaque, en pixels au plus fort. */
    private static final int ELAN = Gabarit.px(90);

    /** La largeur d'une jauge du combat. */
    private static final int JAUGE = Gabarit.px(180);

    /**
     * The helpers read the clocks from this field (getTempsGlobal, getTempsDeJeu), while dessiner
     * reads the view it is given.
     */
    private final VueDeJeu etat;
    /**
     * Read only by ouvrirLeMonde, which draws the world into the two shutters of the opening.
     */
    private final RenduMonde monde;

    public EcranCombat(VueDeJeu etat, RenduMonde monde) {
        this.etat = etat;
        this.monde = monde;
    }

    /**
     * getCombat() must return a view here, because it is dereferenced at once. A null current
     * enemy just drops the enemy sprite and its status block.
     */
    void dessiner(Toile toile, VueDeJeu etat) {
        VueDuCombat combat = etat.getCombat();
        Player joueur = etat.getPlayer();
        Enemy ennemi = combat.getCurrentEnemy();

        // Le fond, d'après la case où se tient le héros.
        GameMap carte = etat.getCarte();
        // Picks the tile under the centre of the hero, not under the top-left corner. For
        // instance, with x = 100, a size of 16 and tiles of 16, (100 + 8) / 16 gives column 6.
        int tx = (joueur.getX() + Player.getTaille() / 2) / Pinceau.TUILE;
        int ty = (joueur.getY() + Player.getTaille() / 2) / Pinceau.TUILE;
        // The tile theme is passed only on dungeon maps; elsewhere the background gets null.
        FondCombat.dessiner(toile, carte.tuileA(tx, ty), carte.estUnDonjon() ? carte.themeA(tx, ty) : null,
                CadreDeScene.largeur(), CadreDeScene.hauteur(), SceneCombat.HORIZON);

        // Les brûlures laissées au sol.
        for (int[] brulure : combat.getBrulures()) {
            // Each burn holds its centre as {x, y}, and a flat 40 × 12 dark disc (scaled by
            // Gabarit) is centred on it at 0.45 opacity.
            toile.couleur(new Teinte(24, 14, 10), 0.45);
            toile.disque(brulure[0] - Gabarit.px(20), brulure[1] - Gabarit.px(6), Gabarit.px(40), Gabarit.px(12));
        }

        if (ennemi != null) {
            dessinerEnnemi(toile, combat, ennemi);
        }
        dessinerHeros(toile, combat, joueur);

        // Effects come after both actors so they cover them, and the gauges come after the effects
        // so they stay readable.
        for (Effet effet : combat.getAnimationsEcran()) {
            PlanchesFx.dessiner(toile, effet);
        }
        for (Particle particule : combat.getParticulesEcran()) {
            Pinceau.particule(toile, particule);
        }
        for (FloatingText texte : combat.getEffetsEcran()) {
            Pinceau.texteFlottant(toile, texte);
        }

        if (ennemi != null) {
            dessinerLEtatDeLEnnemi(toile, combat, ennemi);
        }
        dessinerLEtatDuHeros(toile, combat, joueur);
        dessinerLePanneau(toile, combat, joueur);

        // Runs last, so the shutters hide the whole scene while they close.
        if (combat.getPhase() == DeroulementCombat.Phase.INTRO) {
            ouvrirLeMonde(toile, combat.getProgression());
        }
    }

    /**
     * L'entrée en combat : le monde, encore là, s'ouvre en deux volets sur la scène pendant la
     * première moitié de l'introduction.
     */
    private void ouvrirLeMonde(Toile toile, double progression) {
        // Doubling the progress makes the shutters finish halfway through the intro, and the
        // method returns early from then on. volet = demi × (1 − o²) shrinks slowly at first, then
        // faster. With a height of 320 (demi = 160) and a progress of 0.25, o = 0.5 and volet =
        // round(160 × 0.75) = 120. The top band is then rows 0 to 120 and the bottom band rows 200
        // to 320.
        double ouverture = Math.min(1, progression * 2);
        if (ouverture >= 1) return;
        int largeur = CadreDeScene.largeur();
        int demi = CadreDeScene.hauteur() / 2;
        int volet = (int) Math.round(demi * (1 - ouverture * ouverture));
        // Each limit must be popped before the next one is set. Limits stack and intersect, and
        // two bands that do not overlap would leave nothing to draw.
        toile.limiter(0, 0, largeur, volet);
        monde.dessiner(toile);
        toile.sansLimite();
        toile.limiter(0, 2 * demi - volet, largeur, volet);
        monde.dessiner(toile);
        toile.sansLimite();
        toile.couleur(Pinceau.T_OMBRE, 0.8);
        // A 2-pixel dark seam on the inner edge of each shutter: the top one ends at volet, the
        // bottom one starts at 2·demi − volet.
        toile.rectangle(0, volet - 2, largeur, 2);
        toile.rectangle(0, 2 * demi - volet, largeur, 2);
    }

    /** L'ennemi à gauche, tourné vers le héros : élan, éclair, écrasement, et sa dissolution une fois vaincu. */
    private void dessinerEnnemi(Toile toile, VueDuCombat combat, Enemy ennemi) {
        EnemyType type = ennemi.getType();
        Acteur acteur = AtlasActeurs.creature(type);
        // With no actor for this type, nothing is drawn, not even the shadow.
        if (acteur == null) return;
        // Guardians and bosses get a scale computed to reach TAILLE_GARDIEN_COMBAT; every other
        // enemy uses the plain combat scale.
        int facteur = type.gardien || type.boss
                ? AtlasActeurs.facteurPour(toile.atelier(), type, Pinceau.TAILLE_GARDIEN_COMBAT)
                : Atlas.FACTEUR_COMBAT;
        Planche image = acteur.planche(toile.atelier(), Acteur.Direction.DROITE, etat.getTempsGlobal(), facteur);
        // The gold tint goes on before any hit flash, so the flash whitens the gilded sprite.
        if (ennemi.estRedoutable()) {
            image = toile.atelier().teinter(image, Pinceau.T_DORURE, Pinceau.FORCE_DORURE);
        }
        // The lunge adds to x, so the enemy moves right toward the hero; the hero's lunge
        // subtracts. The product is truncated by the int cast.
        int cx = SceneCombat.ennemiX() + (int) (combat.getElanEnnemi() * ELAN);
        int sol = SceneCombat.ligneSol();
        Pinceau.ombre(toile, cx, sol, image.largeur() / 3);
        // Once the enemy is beaten, the dissolution takes the place of the pose at the same
        // top-left corner. The flash and the squash are skipped, but the shadow is still drawn.
        if (combat.getPhase() == DeroulementCombat.Phase.VICTOIRE) {
            Dissolution.dessiner(toile, image, cx - image.largeur() / 2, sol - image.hauteur(), type,
                    combat.getTimer());
            return;
        }
        if (combat.getFlashEnnemi() > 0) {
            // The whitening is capped at 0.6, reached when the flash value is 1 or more.
            image = toile.atelier().teinter(image, Pinceau.T_BLANC, 0.6 * Math.min(1, combat.getFlashEnnemi()));
        }
        dessinerPose(toile, image, cx, sol, combat.ennemiEcrase());
    }

    /** Le héros à droite, tourné vers l'ennemi. */
    private void dessinerHeros(Toile toile, VueDuCombat combat, Player joueur) {
        Planche image = AtlasActeurs.heros().plancheArret(toile.atelier(), Acteur.Direction.GAUCHE,
                Atlas.FACTEUR_COMBAT);
        if (combat.getFlashJoueur() > 0) {
            image = toile.atelier().teinter(image, Pinceau.T_BLANC, 0.6 * Math.min(1, combat.getFlashJoueur()));
        }
        int cx = SceneCombat.joueurX() - (int) (combat.getElanJoueur() * ELAN);
        int sol = SceneCombat.ligneSol();
        Pinceau.ombre(toile, cx, sol, image.largeur() / 3);
        // The faded pose marks defeat. Opacity is set back to 1.0 right after, because it stays on
        // the canvas and would fade every later layer.
        if (combat.getPhase() == DeroulementCombat.Phase.DEFAITE) {
            toile.opaciteDessin(0.45);
        }
        dessinerPose(toile, image, cx, sol, combat.joueurEcrase());
        toile.opaciteDessin(1.0);
    }

    /** Une pose centrée sur {@code cx}, les pieds au sol ; écrasée, elle s'élargit et se tasse. */
    private static void dessinerPose(Toile toile, Planche image, int cx, int sol, boolean ecrase) {
        // The new size is computed before the anchor, so a squashed pose stays centred on cx with
        // its feet on sol. A 64 × 64 image becomes 7360/100 = 73 wide and 5440/100 = 54 high.
        int largeur = image.largeur();
        int hauteur = image.hauteur();
        if (ecrase) {
            largeur = largeur * 115 / 100;
            hauteur = hauteur * 85 / 100;
        }
        toile.image(image, cx - largeur / 2, sol - hauteur, largeur, hauteur);
    }

    /** Le nom de l'ennemi, sa jauge, et le coup qu'il annonce. */
    private void dessinerLEtatDeLEnnemi(Toile toile, VueDuCombat combat, Enemy ennemi) {
        int x = Gabarit.px(24);
        int y = Gabarit.px(20);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(24));
        // The baseline is placed one ascent below y, so the top of the text sits at y. Each line
        // is drawn twice: a shadow at (+1, +1) with 0.7 opacity, then the text itself.
        int base = y + toile.montant();
        toile.couleur(Pinceau.T_OMBRE, 0.7);
        toile.texte(ennemi.getName(), x + 1, base + 1);
        toile.couleur(ennemi.estRedoutable() ? Pinceau.T_DORURE : Pinceau.T_BLANC);
        toile.texte(ennemi.getName(), x, base);
        // The name is measured while the size-24 font is still set, so the level lands just after
        // the name's real width.
        int xNiveau = x + toile.largeurTexte(ennemi.getName()) + Gabarit.px(16);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        String niveau = "niv. " + ennemi.getLevel();
        toile.couleur(Pinceau.T_OMBRE, 0.7);
        toile.texte(niveau, xNiveau + 1, base + 1);
        toile.couleur(new Teinte(210, 204, 186));
        toile.texte(niveau, xNiveau, base);
        // The gauge starts 6 scaled pixels under the bottom of the name line, descent included.
        int yJauge = base + toile.descendant() + Gabarit.px(6);
        // Health is clamped at 0 for both the fill and the label. A maximum of 0 is read as 1, so
        // the division never divides by zero.
        Pinceau.barre(toile, x, yJauge, JAUGE, Pinceau.EPAISSEUR_PM,
                (double) Math.max(0, ennemi.getHealth()) / Math.max(1, ennemi.getMaxHealth()), T_PV, T_FOND,
                Math.max(0, ennemi.getHealth()) + "/" + ennemi.getMaxHealth());
        String intention = combat.intentionAnnoncee();
        // No announced intention means no warning line.
        if (intention != null) {
            toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
            int ligne = yJauge + Pinceau.EPAISSEUR_PM + Gabarit.px(6) + toile.montant();
            toile.couleur(Pinceau.T_OMBRE, 0.7);
            toile.texte("Il prépare : " + intention, x + 1, ligne + 1);
            toile.couleur(T_ALERTE);
            toile.texte("Il prépare : " + intention, x, ligne);
        }
    }

    /** Les jauges du héros, sa garde et son poison. */
    private void dessinerLEtatDuHeros(Toile toile, VueDuCombat combat, Player joueur) {
        // Right-aligned: the gauge ends 24 scaled pixels from the right edge of the scene.
        int x = CadreDeScene.largeur() - Gabarit.px(24) - JAUGE;
        int y = Gabarit.px(20);
        Pinceau.barre(toile, x, y, JAUGE, Pinceau.EPAISSEUR_PV,
                (double) joueur.getHealth() / joueur.getMaxHealth(), T_PV, T_FOND,
                "PV " + joueur.getHealth() + "/" + joueur.getMaxHealth());
        y += Pinceau.EPAISSEUR_PV + Pinceau.ECART_JAUGE;
        // A max mana of 0 gives a divisor of 1, and the gauge shows empty.
        Pinceau.barre(toile, x, y, JAUGE, Pinceau.EPAISSEUR_PM,
                (double) joueur.getMana() / Math.max(1, joueur.getMaxMana()), T_PM, T_FOND,
                "PM " + joueur.getMana() + "/" + joueur.getMaxMana());
        y += Pinceau.EPAISSEUR_PM + Gabarit.px(6);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        List<String> etats = new ArrayList<>();
        if (combat.estEnGarde()) etats.add("En garde");
        if (combat.toursDePoison() > 0) etats.add("Empoisonné : " + DeroulementCombat.tours(combat.toursDePoison()));
        for (String ligne : etats) {
            // y moves one full line down before each status, so the first baseline sits one line
            // below the gauge's bottom margin. The colour is chosen by the line's prefix.
            y += toile.montant() + toile.descendant();
            toile.couleur(Pinceau.T_OMBRE, 0.7);
            toile.texte(ligne, x + 1, y + 1);
            toile.couleur(ligne.startsWith("En garde") ? new Teinte(160, 210, 240) : new Teinte(170, 230, 120));
            toile.texte(ligne, x, y);
        }
    }

    /** Le panneau du bas : le récit à gauche ; à droite le menu, ou le butin et l'issue. */
    private void dessinerLePanneau(Toile toile, VueDuCombat combat, Player joueur) {
        int marge = Gabarit.px(8);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(20));
        // The line step and the panel height are measured with the font set just before, so that
        // call must come first.
        int pas = Pinceau.interligne(toile);
        int hauteur = Pinceau.hauteurPour(toile, LIGNES_DU_RECIT, pas);
        int y = CadreDeScene.hauteur() - marge - hauteur;
        int largeurMenu = Gabarit.px(360);
        // The menu has a fixed width, and the story pane takes the rest of the scene width minus
        // three margins: left, between and right.
        int largeurRecit = CadreDeScene.largeur() - marge * 3 - largeurMenu;
        int xMenu = marge * 2 + largeurRecit;
        Pinceau.panneau(toile, marge, y, largeurRecit, hauteur);
        Pinceau.panneau(toile, xMenu, y, largeurMenu, hauteur);

        // Le récit : les dernières lignes, la plus récente en bas.
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(20));
        int xRecit = marge + Pinceau.BORD_PANNEAU + Gabarit.px(8);
        int largeurTexte = largeurRecit - Pinceau.BORD_PANNEAU * 2 - Gabarit.px(16);
        List<String> lignes = new ArrayList<>();
        // Every message is wrapped before the last four lines are taken, so one long message can
        // fill the whole pane. The subList start is clamped at 0 when there are fewer lines than
        // that.
        for (String message : combat.getCombatLog().getMessages()) {
            lignes.addAll(Pinceau.replier(toile, message, largeurTexte));
        }
        int premiere = Pinceau.premiereLigne(toile, y);
        List<String> vues = lignes.subList(Math.max(0, lignes.size() - LIGNES_DU_RECIT), lignes.size());
        for (int i = 0; i < vues.size(); i++) {
            // The newest line is plain white at full opacity; older lines are dimmer at 0.8.
            toile.couleur(i == vues.size() - 1 ? Pinceau.T_BLANC : T_RECIT, i == vues.size() - 1 ? 1.0 : 0.8);
            toile.texte(vues.get(i), xRecit, premiere + pas * i);
        }

        // The pointer gutter is added here, so list text lines up with the menu text, which adds
        // the same gutter.
        int xOption = xMenu + Pinceau.BORD_PANNEAU + Pinceau.GOUTTIERE_POINTEUR;
        switch (combat.getPhase()) {
            case MENU -> dessinerLeMenu(toile, combat, xMenu, largeurMenu, premiere, pas);
            case MENU_SORTS -> {
                List<String> noms = new ArrayList<>();
                List<Boolean> possibles = new ArrayList<>();
                for (Skill sort : joueur.sortsConnus()) {
                    noms.add(sort.nom + "  " + sort.coutPm + " PM");
                    // Spells that cost more mana than the hero has are still listed, but greyed
                    // out.
                    possibles.add(joueur.getMana() >= sort.coutPm);
                }
                dessinerUneListe(toile, noms, possibles, combat.getSelectionSort(), xOption, premiere, pas);
            }
            case MENU_OBJETS -> {
                List<String> noms = new ArrayList<>();
                List<Boolean> possibles = new ArrayList<>();
                // Every item kind is listed, including those with a count of 0, which are greyed
                // out.
                for (Item item : Item.values()) {
                    int nombre = joueur.getInventaire().nombre(item);
                    noms.add(item.nom + "  x" + nombre);
                    possibles.add(nombre > 0);
                }
                dessinerUneListe(toile, noms, possibles, combat.getSelectionObjet(), xOption, premiere, pas);
            }
            case VICTOIRE -> dessinerLeButin(toile, combat, xMenu, largeurMenu, premiere, pas);
            case DEFAITE, FUITE -> {
                toile.couleur(T_ALERTE);
                toile.texte(combat.getPhase() == DeroulementCombat.Phase.FUITE ? "Vous fuyez..." : "Vous tombez...",
                        xOption, premiere);
            }
            // Any other phase shows a greyed ellipsis where the menu would be.
            default -> {
                toile.couleur(T_ETEINT);
                toile.texte("...", xOption, premiere);
            }
        }
    }

    /** La grille du menu, rangée par colonnes de trois. */
    private void dessinerLeMenu(Toile toile, VueDuCombat combat, int xMenu, int largeurMenu, int premiere, int pas) {
        List<String> options = DeroulementCombat.libellesDuMenu();
        int colonnes = DeroulementCombat.colonnesPour(options.size());
        // Columns split the inner width evenly; DeroulementCombat maps each index to its column
        // and row.
        int largeurColonne = (largeurMenu - Pinceau.BORD_PANNEAU * 2) / colonnes;
        for (int i = 0; i < options.size(); i++) {
            int x = xMenu + Pinceau.BORD_PANNEAU + DeroulementCombat.colonneDe(i) * largeurColonne;
            int ligne = premiere + pas * DeroulementCombat.rangDe(i);
            boolean choisie = i == combat.getSelection();
            boolean utilisable = combat.optionUtilisable(i);
            if (choisie) {
                // The pointer is centred on the text line: baseline + (descent − ascent)/2. With
                // an ascent of 12 and a descent of 4, that is 4 pixels above the baseline.
                Pinceau.pointeur(toile, x, ligne + (toile.descendant() - toile.montant()) / 2, utilisable,
                        etat.getTempsDeJeu());
                toile.police(Toile.Fonte.COURANTE, Gabarit.corps(20));
            }
            // Being unusable wins over being selected: a selected option that cannot be used stays
            // grey.
            toile.couleur(!utilisable ? T_ETEINT : choisie ? Pinceau.T_OR : Pinceau.T_BLANC);
            toile.texte(options.get(i), x + Pinceau.GOUTTIERE_POINTEUR, ligne);
        }
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(T_ETEINT);
        toile.texte("A : choisir", xMenu + Pinceau.BORD_PANNEAU + Pinceau.GOUTTIERE_POINTEUR,
                premiere + pas * DeroulementCombat.RANGS_DU_MENU);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(20));
    }

    /** Une liste à une colonne (sorts, objets), fenêtrée autour du choix. */
    private void dessinerUneListe(Toile toile, List<String> noms, List<Boolean> possibles, int selection,
            int x, int premiere, int pas) {
        if (noms.isEmpty()) {
            toile.couleur(T_ETEINT);
            toile.texte("Rien.", x, premiere);
            return;
        }
        int rangs = DeroulementCombat.RANGS_DU_MENU;
        // The window starts at selection − rangs/2, clamped to [0, size − rangs]. With 3 rows and
        // 10 names, selection 9 gives min(8, 7) = 7, so rows 7 to 9 show. Selection 0 gives −1,
        // raised to 0. With 2 names the upper bound is −1, and max raises the start to 0.
        int debut = Math.max(0, Math.min(selection - rangs / 2, noms.size() - rangs));
        for (int rang = 0; rang < rangs && debut + rang < noms.size(); rang++) {
            int i = debut + rang;
            int ligne = premiere + pas * rang;
            boolean choisie = i == selection;
            if (choisie) {
                // x already includes the gutter here, so the pointer is drawn that far to its
                // left.
                Pinceau.pointeur(toile, x - Pinceau.GOUTTIERE_POINTEUR,
                        ligne + (toile.descendant() - toile.montant()) / 2, possibles.get(i), etat.getTempsDeJeu());
                toile.police(Toile.Fonte.COURANTE, Gabarit.corps(20));
            }
            toile.couleur(!possibles.get(i) ? T_ETEINT : choisie ? Pinceau.T_OR : Pinceau.T_BLANC);
            toile.texte(noms.get(i), x, ligne);
        }
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(T_ETEINT);
        toile.texte("A : utiliser   B : revenir", x, premiere + pas * rangs);
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(20));
    }

    /** Le butin de la victoire, l'écusson de la pièce trouvée, et l'invite à continuer. */
    private void dessinerLeButin(Toile toile, VueDuCombat combat, int xMenu, int largeurMenu, int premiere, int pas) {
        int x = xMenu + Pinceau.BORD_PANNEAU + Gabarit.px(8);
        toile.couleur(Pinceau.T_OR);
        toile.texte("Victoire !", x, premiere);
        List<String> recompenses = combat.getRecompenses();
        // The crest is a square two lines high whose top matches the top of the second line. When
        // a piece is found, the reward text shifts right past the crest.
        int cote = pas * 2;
        int xTexte = combat.getPieceTrouvee() != null ? x + cote + Gabarit.px(12) : x;
        if (combat.getPieceTrouvee() != null) {
            Pinceau.ecussonDArticle(toile, x, premiere + pas - toile.montant(), cote, null,
                    combat.getPieceTrouvee(), true, false, false);
            toile.police(Toile.Fonte.COURANTE, Gabarit.corps(20));
        }
        // Rewards are cut to fit between the text start and the inner right edge of the menu pane.
        int largeur = xMenu + largeurMenu - Pinceau.BORD_PANNEAU - xTexte;
        // Deux lignes de butin : l'expérience, puis l'or et le reste à la suite.
        toile.couleur(Pinceau.T_BLANC);
        if (!recompenses.isEmpty()) {
            toile.texte(Pinceau.tronquer(toile, recompenses.get(0), largeur), xTexte, premiere + pas);
        }
        if (recompenses.size() > 1) {
            // The rewards after the first are joined by two spaces on the third line.
            toile.texte(Pinceau.tronquer(toile, String.join("  ", recompenses.subList(1, recompenses.size())),
                    largeur), xTexte, premiere + pas * 2);
        }
        toile.police(Toile.Fonte.COURANTE, Gabarit.corps(16));
        toile.couleur(new Teinte(255, 230, 150));
        String invite = "A : continuer";
        // Right-aligned against the inner edge, measured after the switch to the size-16 font it
        // is drawn in.
        toile.texte(invite, xMenu + largeurMenu - Pinceau.BORD_PANNEAU - toile.largeurTexte(invite),
                premiere + pas * DeroulementCombat.RANGS_DU_MENU);
    }
}
