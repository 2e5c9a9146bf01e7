package com.wellefen.vharoth.render;

import com.wellefen.vharoth.narrative.IndiceEau;
import com.wellefen.vharoth.narrative.Interet;
import com.wellefen.vharoth.world.Autotuileur;
import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.Interieur;
import com.wellefen.vharoth.world.PhaseMonde;
import com.wellefen.vharoth.world.Pulsation;
import com.wellefen.vharoth.world.TileType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * Dessin du terrain : sol autotuilé, murs et fondus des donjons, décor posé sur le sol,
 * eau animée de la fontaine et de la cascade.
 */
public final class AtlasTerrain {

	/** Quand vrai, ni arbres ni sous-bois ne sont dessinés. */
	public static boolean sansVegetation;

	/** Éléments de donjon, dont les tuiles de conduite. */
	static final Tileset ELEMENT = new Tileset("/tuiles/terrain/Element.png", 0);

	/** Les conduites de la source : une palette de cinq colonnes par état. */
	static final Tileset CONDUITES = new Tileset("/tuiles/terrain/Conduites.png", 0);

	/** Les animations du terrain, créées à la demande, une par identifiant. */
	static final Map<AssetCatalogue.Id, AnimationSprite> ANIMATIONS =
			new EnumMap<>(AssetCatalogue.Id.class);

	// ── Bassin de la fontaine : quatre quarts (colonne, ligne, masque d'autotuilage) ──

	static final int BASSIN_X = 0;
	static final int BASSIN_Y = 0;
	/**
	 * Each entry is a quarter offset (column, row) and an autotile mask. The masks are used with
	 * hash 0, so the basin never varies.
	 */
	static final int[][] BASSIN = {{0, 0, 0b11010000}, {1, 0, 0b01101000}, {0, 1, 0b00010110}, {1, 1, 0b00001011}};

	/** La variante d'eau pleine. */
	static final int[][] EAU_PLEINE = {{1, 1}};

	/** La teinte d'ombre posée sur les buissons du sous-bois. */
	static final Teinte OMBRE_DU_COUVERT = new Teinte(0x0E, 0x22, 0x12);

	/** Les colonnes des arbres verts de l'atlas Nature. */
	static final int[] ARBRES_VERTS = {0, 2, 6, 16, 18};

	/** Les fleurs posées sur l'herbe sucrée. */
	static final int[][] FLEURS = {{0, 11}, {1, 11}, {3, 11}, {6, 11}};

	/** Roches de montagne (Nature, rangée 17), variées selon le hachage de la case. */
	static final int[][] ROCHERS = {{17, 17}, {18, 17}, {19, 17}};

	/** L'atlas des murs du donjon, une zone par thème. */
	static final Tileset MUR_DONJON = new Tileset("/tuiles/terrain/MurDonjon.png", 0);

	/** La teinte de roche posée sous les murs du donjon. */
	public static final Teinte ROCHE = new Teinte(0x14, 0x1B, 0x1B);

	/** Le mélange de trame des fondus. */
	static final ToileTramee.Melange MELANGE = ToileTramee.MELANGE_DU_JEU;

	/** Une colonne par angle rentrant, une ligne par thème, dans l'ordre de {@link GameMap.Theme}. */
	static final Tileset RENTRANTS = new Tileset("/tuiles/terrain/MurDonjonRentrants.png", 0);

	// Pièces du mur, relatives à la zone du thème dans l'atlas.

	/** Les coins. */
	private static final int[] COIN_HG = {0, 0};
	private static final int[] COIN_HD = {4, 0};
	private static final int[] COIN_BG = {0, 4};
	private static final int[] COIN_BD = {4, 4};
	/** Les faces. */
	private static final int[] COTE_HAUT = {3, 0};
	private static final int[] COTE_BAS = {3, 4};
	private static final int[] COTE_GAUCHE = {0, 1};
	private static final int[] COTE_DROITE = {4, 1};

	private AtlasTerrain() {}

	/** Une tuile de l'atlas Nature, sans agrandissement. */
	public static Planche tuileDeNature(Atelier atelier, int colonne, int ligne) {
		return Atlas.NATURE.tuile(atelier, colonne, ligne, 1);
	}

	/** Une case de la carte : le sol, ou le décor posé dessus. */
	public static void dessinerTuile(Toile g, GameMap carte, int tx, int ty, int facteur, boolean sol) {
		// Ground and decor are separate passes, so a caller draws each cell twice, once with sol
		// true and once with it false.
		if (!sol) {
			dessinerDecor(g, carte, tx, ty, facteur);
			return;
		}
		int px = tx * Tileset.TAILLE * facteur;
		int py = ty * Tileset.TAILLE * facteur;
		TileType type = carte.tuileA(tx, ty);
		int h = GameMap.hash(tx, ty);
		switch (type) {
			case EAU -> {
				// EAU_PLEINE is the variant given for fully surrounded water.
				int[] p = Autotuileur.tuile(masque(carte, tx, ty, t -> t == TileType.EAU), h, EAU_PLEINE);
				g.image(Atlas.ONDE.tuile(g.atelier(), p[0], p[1] + Atlas.EAU_Y, facteur), px, py);
			}
			case CHEMIN, RIVAGE -> {
				int[] p = Autotuileur.tuile(masque(carte, tx, ty, AtlasTerrain::estTerre), h);
				g.image(Atlas.SOL.tuile(g.atelier(), p[0], p[1] + Atlas.TERRE_Y, facteur), px, py);
			}
			case PLACE, FONTAINE -> {
				int[] p = Autotuileur.tuile(masque(carte, tx, ty, AtlasTerrain::estPlace), h);
				g.image(Atlas.SOL.tuile(g.atelier(), p[0], p[1], facteur), px, py);
			}
			case CONDUITE -> herbe(g, h, px, py, facteur);
			case MONTAGNE -> {
				herbe(g, h, px, py, facteur);
				// Les cases couvertes par un massif n'ont pas de rocher isolé.
				if (!sousUnMassif(carte, tx, ty)) {
					// The rock varies with the cell hash but stays the same from frame to frame.
					int[] r = ROCHERS[melange(h) % ROCHERS.length];
					g.image(Atlas.NATURE.tuile(g.atelier(), r[0], r[1], facteur), px, py);
				}
			}
			case SOL_ANTRE -> g.image(Atlas.SOL.tuile(g.atelier(), 12, 18, facteur), px, py);
			case MUR_ANTRE -> g.image(Atlas.RELIEF.tuile(g.atelier(), 5, 1, facteur), px, py);
			default -> herbe(g, h, px, py, facteur);
		}
	}

	/**
	 * Le mur d'une case selon les sols qui l'entourent : pièce entière, angle rentrant,
	 * quarts ou faces.
	 */
	static void dessinerRaccord(Toile g, GameMap.Theme theme, int px, int py, int facteur,
			boolean haut, boolean bas, boolean gauche, boolean droite,
			boolean hg, boolean hd, boolean bg, boolean bd) {
		// Order matters: the whole pieces and inner corners take precedence, and the quarter and
		// face paths only handle what they leave.
		int[] entiere = pieceEntiere(haut, bas, gauche, droite, hg, hd, bg, bd);
		if (entiere != null) {
			g.image(MUR_DONJON.tuile(g.atelier(), theme.murX + entiere[0], theme.murY + entiere[1], facteur),
					px, py);
			return;
		}
		int rentrant = colonneDeLAngleRentrant(haut, bas, gauche, droite);
		if (rentrant >= 0) {
			// Un angle rentrant : sa colonne, et la ligne du thème.
			g.image(RENTRANTS.tuile(g.atelier(), rentrant, theme.ordinal(), facteur), px, py);
			return;
		}
		// Reached with no open side when pieceEntiere found nothing: 0, 3 or 4 open diagonals, or
		// two opposite ones. With every side false, quartDeMur reduces to "diagonal ? corner :
		// null", so zero open diagonals draws no wall piece at all.
		if (!haut && !bas && !gauche && !droite) {
			// Aucun côté ouvert : le mur se compose en quarts selon les diagonales.
			int t = Tileset.TAILLE * facteur;
			quart(g, theme, px, py, facteur, t, 0, 0, quartDeMur(haut, gauche, hg, COIN_BD, COTE_BAS, COTE_DROITE));
			quart(g, theme, px, py, facteur, t, 1, 0, quartDeMur(haut, droite, hd, COIN_BG, COTE_BAS, COTE_GAUCHE));
			quart(g, theme, px, py, facteur, t, 0, 1, quartDeMur(bas, gauche, bg, COIN_HD, COTE_HAUT, COTE_DROITE));
			quart(g, theme, px, py, facteur, t, 1, 1, quartDeMur(bas, droite, bd, COIN_HG, COTE_HAUT, COTE_GAUCHE));
			return;
		}
		dessinerFaces(g, theme, px, py, facteur, haut, bas, gauche, droite);
	}

	/** Une face principale, complétée par des moitiés pour les autres côtés ouverts. */
	private static void dessinerFaces(Toile g, GameMap.Theme theme, int px, int py, int facteur,
			boolean haut, boolean bas, boolean gauche, boolean droite) {
		// Priority is bottom, top, right, left. The chosen face is the one that faces the opening.
		int[] principale = bas ? COTE_HAUT : haut ? COTE_BAS : droite ? COTE_GAUCHE : COTE_DROITE;
		g.image(MUR_DONJON.tuile(g.atelier(), theme.murX + principale[0], theme.murY + principale[1], facteur), px, py);
		if (bas && haut) moitie(g, theme, px, py, facteur, COTE_BAS, 0, 0);
		// When the main face is COTE_DROITE, the left side is the only open one and is already
		// covered by it.
		if (gauche && principale != COTE_DROITE) moitie(g, theme, px, py, facteur, COTE_DROITE, 0, 1);
		if (droite && principale != COTE_GAUCHE) moitie(g, theme, px, py, facteur, COTE_GAUCHE, 1, 1);
	}

	/** Une moitié de pièce : horizontale pour le rang 0, verticale sinon. */
	private static void moitie(Toile g, GameMap.Theme theme, int px, int py, int facteur,
			int[] piece, int part, int rang) {
		int t = Tileset.TAILLE * facteur;
		int demi = t / 2;
		// Source rectangles are in the scaled plank's pixels, hence the factor on every source
		// coordinate.
		int source = Tileset.TAILLE / 2;
		Planche entiere = MUR_DONJON.tuile(g.atelier(), theme.murX + piece[0], theme.murY + piece[1], facteur);
		if (rang == 0) {
			g.imagePartielle(entiere, px, py + part * demi, t, demi,
					0, part * source * facteur, source * 2 * facteur, source * facteur);
		} else {
			g.imagePartielle(entiere, px + part * demi, py, demi, t,
					part * source * facteur, 0, source * facteur, source * 2 * facteur);
		}
	}

	/** La pièce entière quand aucun côté n'est ouvert et qu'une ou deux diagonales le sont. */
	private static int[] pieceEntiere(boolean haut, boolean bas, boolean gauche, boolean droite,
			boolean hg, boolean hd, boolean bg, boolean bd) {
		int murs = (haut ? 1 : 0) + (bas ? 1 : 0) + (gauche ? 1 : 0) + (droite ? 1 : 0);
		if (murs != 0) return null;
		int coins = (hg ? 1 : 0) + (hd ? 1 : 0) + (bg ? 1 : 0) + (bd ? 1 : 0);
		// Une seule diagonale ouverte : le coin opposé.
		if (coins == 1) return bd ? COIN_HG : bg ? COIN_HD : hd ? COIN_BG : COIN_BD;
		// Deux diagonales d'un même côté : la face tournée vers elles.
		if (coins == 2) {
			if (hd && bd) return COTE_GAUCHE;
			if (hg && bg) return COTE_DROITE;
			if (hg && hd) return COTE_BAS;
			if (bg && bd) return COTE_HAUT;
		}
		return null;
	}

	/** La colonne d'angle rentrant quand un côté vertical et un côté latéral sont ouverts, -1 sinon. */
	static int colonneDeLAngleRentrant(boolean haut, boolean bas, boolean gauche, boolean droite) {
		// Mapping: bottom+right gives 0, bottom+left 1, top+right 2, top+left 3.
		int cotes = (haut ? 1 : 0) + (bas ? 1 : 0) + (gauche ? 1 : 0) + (droite ? 1 : 0);
		if (cotes == 2 && (haut || bas) && (gauche || droite)) {
			return (bas ? 0 : 2) + (droite ? 0 : 1);
		}
		return -1;
	}

	/** La pièce d'un quart de mur, selon ses deux côtés et sa diagonale. */
	private static int[] quartDeMur(boolean vertical, boolean lateral, boolean diagonale,
			int[] coin, int[] coteVertical, int[] coteLateral) {
		// Two open sides give the corner, one gives that side's face, and none falls back to the
		// diagonal.
		if (vertical && lateral) return coin;
		if (vertical) return coteVertical;
		if (lateral) return coteLateral;
		return diagonale ? coin : null;
	}

	/** Un quart de pièce du mur, rien si la pièce est nulle. */
	private static void quart(Toile g, GameMap.Theme theme, int px, int py, int facteur,
			int t, int qx, int qy, int[] piece) {
		if (piece == null) return;
		Planche entiere = MUR_DONJON.tuile(g.atelier(), theme.murX + piece[0], theme.murY + piece[1], facteur);
		int demi = t / 2;
		int source = Tileset.TAILLE / 2;
		g.imagePartielle(entiere, px + qx * demi, py + qy * demi, demi, demi,
				qx * source * facteur, qy * source * facteur, source * facteur, source * facteur);
	}

	/** Vrai si la case est dans la grille et praticable : sol, escalier ou porte. */
	static boolean estSolDonjon(GameMap carte, int tx, int ty) {
		// The bounds are a fixed 80 by 60 grid. A cell outside counts as wall, so edge walls close
		// toward the border.
		if (tx < 0 || ty < 0 || tx >= 80 || ty >= 60) return false;
		TileType t = carte.tuileA(tx, ty);
		return t == TileType.SOL_DONJON || t == TileType.ESCALIER || t == TileType.PORTE;
	}

	/** Une pièce pleine du mur. */
	public static void dessinerMurDonjon(Toile g, GameMap.Theme theme, int px, int py, int facteur) {
		g.image(MUR_DONJON.tuile(g.atelier(), theme.murX + 2, theme.murY + 4, facteur), px, py);
	}

	/** Le seuil d'une porte : des planches de bois sur le sol. */
	static void dessinerSeuil(Toile g, int px, int py, int facteur) {
		int t = Tileset.TAILLE * facteur;
		g.couleur(new Teinte(0x68, 0x4A, 0x30));
		// With t = 32, the board is 24 by 16 at (4, 8), and the planks start 0, 5 and 10 pixels
		// lower, each 2 pixels high.
		g.rectangle(px + t / 8, py + t / 4, t * 3 / 4, t / 2);
		g.couleur(new Teinte(0x92, 0x6E, 0x48));
		for (int i = 0; i < 3; i++) {
			g.rectangle(px + t / 8, py + t / 4 + i * t / 6, t * 3 / 4, t / 12);
		}
	}

	/** L'escalier : quatre marches en biais sur un fond sombre. */
	static void dessinerEscalier(Toile g, int px, int py, int facteur) {
		int t = Tileset.TAILLE * facteur;
		g.couleur(new Teinte(0x1C, 0x18, 0x14));
		g.rectangle(px + t / 8, py + t / 8, t * 3 / 4, t * 3 / 4);
		g.couleur(new Teinte(0xC4, 0xB0, 0x80));
		for (int i = 0; i < 4; i++) {
			// With t = 32, the steps shift right by 0, 2, 5 and 8 and down by 0, 6, 12 and 19, and
			// they narrow by the same horizontal shift.
			g.rectangle(px + t / 8 + i * t / 12, py + t / 8 + i * t / 5, t * 3 / 4 - i * t / 12, t / 8);
		}
	}

	/** Un buisson assombri sous le couvert. */
	public static void dessinerSousBois(Toile g, int h, int px, int py, int facteur) {
		dessinerSousBoisBrut(g, h, px, py, facteur);
	}

	/** Un buisson de {@link Atlas#BUISSONS} teinté d'ombre, mis en cache par variante et facteur. */
	static Planche buissonSombre(Toile g, int variante, int facteur) {
		// The key is distinct for each variant and factor pair only while facteur stays below 31.
		int cle = variante * 31 + facteur;
		Map<Integer, Planche> sombres =
				g.atelier().ressources().planches(BUISSONS_SOMBRES);
		// The cache lives in the atelier's resources, so each atelier tints its own bushes once.
		Planche connue = sombres.get(cle);
		if (connue == null) {
			int[] b = Atlas.BUISSONS[variante];
			connue = g.atelier().teinterDurablement(
					Atlas.NATURE.tuile(g.atelier(), b[0], b[1], facteur), OMBRE_DU_COUVERT, 0.6);
			sombres.put(cle, connue);
		}
		return connue;
	}

	/** Le cache des buissons assombris. */
	static final RessourcesRendu.Famille<Integer> BUISSONS_SOMBRES =
			new RessourcesRendu.Famille<>("buissons sombres");

	public static void dessinerSousBoisBrut(Toile g, int h, int px, int py, int facteur) {
		g.image(buissonSombre(g, melange(h) % Atlas.BUISSONS.length, facteur), px, py);
	}

	/** Les massifs de l'atlas Nature : colonne, ligne, largeur, hauteur. */
	static final int[][] MASSIFS = {{15, 14, 2, 3}, {17, 14, 4, 3}, {21, 14, 2, 3}};

	/**
	 * Le massif dont le coin haut-gauche est en ({@code tx},{@code ty}), ou {@code null} :
	 * tiré pour une case sur quatre, et seulement si toutes ses cases sont des montagnes.
	 */
	static int[] massifAncre(GameMap carte, int tx, int ty) {
		int m = melange(GameMap.hash(tx, ty));
		// One cell in four is an anchor, and the division by 4 then picks the massif from other
		// bits of the same value.
		if (m % 4 != 0) return null;
		int[] massif = MASSIFS[(m / 4) % MASSIFS.length];
		for (int dx = 0; dx < massif[2]; dx++) {
			for (int dy = 0; dy < massif[3]; dy++) {
				if (carte.tuileA(tx + dx, ty + dy) != TileType.MONTAGNE) return null;
			}
		}
		return massif;
	}

	/** Vrai si la case est couverte par un massif ancré au-dessus ou à gauche. */
	static boolean sousUnMassif(GameMap carte, int tx, int ty) {
		// The scan reaches 3 columns left and 2 rows up because the widest massif in MASSIFS is 4
		// wide and all are 3 tall. A larger massif needs a wider scan.
		for (int ax = tx - 3; ax <= tx; ax++) {
			for (int ay = ty - 2; ay <= ty; ay++) {
				int[] massif = massifAncre(carte, ax, ay);
				if (massif != null && tx < ax + massif[2] && ty < ay + massif[3]) return true;
			}
		}
		return false;
	}

	/** Le décor posé sur le sol : massifs, fleurs, sous-bois, bassin. */
	static void dessinerDecor(Toile g, GameMap carte, int tx, int ty, int facteur) {
		TileType type = carte.tuileA(tx, ty);
		int h = GameMap.hash(tx, ty);
		int px = tx * Tileset.TAILLE * facteur;
		int py = ty * Tileset.TAILLE * facteur;

		// Un massif, dessiné en bloc depuis sa case d'ancrage.
		if (type == TileType.MONTAGNE) {
			// The whole massif is drawn from its anchor cell, so its other cells draw no rock of
			// their own in the ground pass.
			int[] massif = massifAncre(carte, tx, ty);
			if (massif != null) {
				for (int dx = 0; dx < massif[2]; dx++) {
					for (int dy = 0; dy < massif[3]; dy++) {
						g.image(Atlas.NATURE.tuile(g.atelier(), massif[0] + dx, massif[1] + dy, facteur),
								px + dx * Tileset.TAILLE * facteur, py + dy * Tileset.TAILLE * facteur);
					}
				}
			}
		// Une fleur sur l'herbe sucrée.
		} else if (type == TileType.HERBE_SUCREE) {
			int[] f = FLEURS[melange(h) % FLEURS.length];
			g.image(Atlas.NATURE.tuile(g.atelier(), f[0], f[1], facteur), px, py);
		// Le sous-bois, là où ne pousse pas d'arbre.
		} else if (type == TileType.FORET) {
			if (!sansVegetation && !porteUnArbre(carte, tx, ty)) {
				dessinerSousBois(g, h, px, py, facteur);
			}
		// Le bassin de la fontaine.
		} else if (type == TileType.FONTAINE) {
			dessinerBassin(g, px, py, facteur);
		}
	}

	/** Une tuile d'herbe. */
	static void herbe(Toile g, int h, int px, int py, int facteur) {
		int[] p = Autotuileur.fond(h);
		g.image(Atlas.SOL.tuile(g.atelier(), p[0], p[1] + Atlas.TERRE_Y, facteur), px, py);
	}

	/** Le bassin de la fontaine : quatre quarts centrés sur la case. */
	static void dessinerBassin(Toile g, int px, int py, int facteur) {
		int t = Tileset.TAILLE * facteur;
		// The four quarters are shifted half a tile up and left, so together they cover a 2x2 area
		// centred on the cell.
		for (int[] coin : BASSIN) {
			int[] p = Autotuileur.tuile(coin[2], 0);
			g.image(Atlas.ONDE.tuile(g.atelier(), p[0], p[1], facteur),
					(BASSIN_X + coin[0]) * t + px - t / 2, (BASSIN_Y + coin[1]) * t + py - t / 2);
		}
	}

	/** L'eau animée du bassin de la fontaine, limitée à un ovale, hors des donjons. */
	public static void dessinerEauVivante(Toile g, GameMap carte, PhaseMonde phase, double temps, int facteur) {
		// Both early returns happen before limiterOvale, so every clip set here is restored by
		// retablirLimite.
		if (carte.estUnDonjon()) return;
		// Sans remous, l'eau n'est pas animée.
		AssetCatalogue.Id id = phase.remous().orElse(null);
		if (id == null) return;
		AnimationSprite animation = ANIMATIONS.computeIfAbsent(id, AnimationSprite::new);
		int t = Tileset.TAILLE * facteur;
		// La fontaine est en (13, 48).
		int x = 13 * t - t / 2;
		int y = 48 * t - t / 2;
		// The oval is inset t/6 on each side, so the diameter is 2t - t/3. With t = 32, x = 400,
		// ox is about 405.3 and the diameter is about 58.7.
		double ox = x + t / 6.0;
		double oy = y + t / 6.0;
		double diametre = 2 * t - t / 3.0;
		g.limiterOvale(ox, oy, diametre, diametre);
		double anime = Pulsation.tempsAnime(phase, temps);
		// Quarters are offset by 0, 0.12, 0.24 and 0.36 in the order top-left, top-right,
		// bottom-left, bottom-right.
		for (int dx = 0; dx < 2; dx++) {
			for (int dy = 0; dy < 2; dy++) {
				// Chaque quart décale son animation.
				g.image(animation.planche(g.atelier(), anime + (dy * 2 + dx) * 0.12, facteur),
						x + dx * t, y + dy * t);
			}
		}
		// The veil is drawn before the clip is restored, so it stays inside the oval.
		dessinerLeVoile(g, phase, temps, ox, oy, diametre, diametre);
		g.retablirLimite();
	}

	/** Durée d'un jet de la fontaine, d'après ses trames et leur cadence. */
	public static double dureeDeLaGerbe() {
		AssetCatalogue.Fiche fiche = AssetCatalogue.fiche(AssetCatalogue.Id.JET_DE_FONTAINE);
		// For example, 8 frames at 100 ms each give 0.8 s.
		return fiche.trames() * fiche.dureeTrameMs() / 1000.0;
	}

	/** Opacité de la gerbe. */
	private static final double OPACITE_GERBE = 0.72;

	/** Décalage horizontal de la gerbe, en pixels. */
	private static final int ECART_GERBE = 1;

	/** La gerbe de la fontaine : un jet toutes les 1,5 s, dessiné à demi-taille. */
	public static void dessinerGerbe(Toile g, GameMap carte, PhaseMonde phase, double temps, int facteur) {
		if (carte.estUnDonjon() || Pulsation.estUnManque(phase, temps)) return;
		// Java's % keeps the sign of a negative time, hence the correction into [0, 1.5).
		double tau = temps % 1.5;
		if (tau < 0) tau += 1.5;
		// The jet plays at the start of each 1.5 s cycle, and nothing is drawn for the rest of it.
		if (tau >= dureeDeLaGerbe()) return;
		AnimationSprite gerbe = ANIMATIONS.computeIfAbsent(
				AssetCatalogue.Id.JET_DE_FONTAINE, AnimationSprite::new);
		AssetCatalogue.Fiche fiche = AssetCatalogue.fiche(AssetCatalogue.Id.JET_DE_FONTAINE);
		// The clamp keeps the frame index below the frame count when rounding reaches it.
		int trame = Math.min(fiche.trames() - 1, (int) (tau / dureeDeLaGerbe() * fiche.trames()));
		Planche image = gerbe.plancheTrame(g.atelier(), trame, facteur);
		int t = Tileset.TAILLE * facteur;
		// The drawing is scaled to half the plank's size.
		int l = image.largeur() / 2;
		int h = image.hauteur() / 2;
		// Centrée sur la fontaine en largeur, le pied un tiers de tuile sous son haut.
		int x = 13 * t + t / 2 - l / 2 - ECART_GERBE;
		// The jet's foot is a third of a tile below the top of the fountain cell.
		int y = 48 * t + t / 3 - h;
		g.opaciteDessin(OPACITE_GERBE);
		g.image(image, x, y, l, h);
		// Opacity is put back to 1.0, not to whatever it was before.
		g.opaciteDessin(1.0);
	}

	/** Le voile posé sur les eaux, selon l'intensité de la phase. */
	static void dessinerLeVoile(Toile g, PhaseMonde phase, double temps, double x, double y, double largeur, double hauteur) {
		double i = Pulsation.intensite(phase, temps);
		if (i <= 0) return;
		g.couleur(Registre.CHOC, 0.70 * i);
		g.ellipse(x, y, largeur, hauteur);
	}

	/** La piste de l'eau : remous des points d'intérêt et des traces, puis la cascade. */
	public static void dessinerPisteEau(Toile g, GameMap carte, PhaseMonde phase, boolean conduiteReglee, double temps, int facteur) {
		if (!carte.aUneCascade()) return;
		int t = Tileset.TAILLE * facteur;
		// Every element of the track shares this phase-adjusted time, with fixed offsets so they
		// do not pulse together.
		double tempsLieu = tempsCascade(phase, conduiteReglee, temps);
		for (GameMap.PointPose pose : carte.getPointsExaminables()) {
			if (!(pose.point() instanceof Interet)) continue;
			// The 0.31 offset puts points of interest out of step with the traces.
			dessinerNappeIndice(g, phase, tempsLieu + 0.31, facteur, pose.tx() * t, pose.ty() * t, t);
		}
		for (GameMap.TraceEau trace : carte.getTracesEau()) {
			int px = trace.tx() * t;
			int py = trace.ty() * t;
			// Chaque trace a son remous, sauf la chute décalée.
			if (trace.indice() != IndiceEau.CHUTE_DECALEE) dessinerNappeIndice(g, phase, tempsLieu, facteur, px, py, t);
			if (trace.indice() == IndiceEau.FLEUR_FROIDE) {
				dessinerAnimeCentre(g, AssetCatalogue.Id.FLEUR_DE_CONDENSATION, tempsLieu, facteur, px, py, t);
			} else if (trace.indice() == IndiceEau.RACINES_SANS_PLUIE) {
				dessinerAnimeCentre(g, AssetCatalogue.Id.PLANTE_RESPIRANTE, 0.17 + tempsLieu, facteur, px, py, t);
			} else if (trace.indice() == IndiceEau.JOINT_REPRIS) {
				g.image(CONDUITES.tuile(g.atelier(), paletteConduite(phase, conduiteReglee), 2, facteur), px, py);
			}
		}
		int x = carte.getCascadeX() * t;
		int y = carte.getCascadeY() * t;
		// Les trois tuiles de la cascade — haut, milieu, bas — chacune décalée dans son cycle.
		dessinerTrameAnimee(g, AssetCatalogue.Id.CASCADE_HAUT, phase, tempsLieu, facteur, x, y);
		dessinerTrameAnimee(g, AssetCatalogue.Id.CASCADE_MILIEU, phase, tempsLieu + 0.08, facteur, x, y + t);
		dessinerTrameAnimee(g, AssetCatalogue.Id.CASCADE_BAS, phase, tempsLieu + 0.16, facteur, x, y + 2 * t);
	}

	/** Le remous d'une nappe, limité à un ovale dans le bas de la case. */
	public static void dessinerNappeIndice(Toile g, PhaseMonde phase, double temps, int facteur, int px, int py, int t) {
		AssetCatalogue.Id id = phase.remous().orElse(null);
		if (id == null) return;
		double ox = px + t / 8.0;
		double oy = py + t * 5 / 8.0;
		double largeur = t * 3 / 4.0;
		double hauteur = t / 3.0;
		g.limiterOvale(ox, oy, largeur, hauteur);
		AnimationSprite animation = ANIMATIONS.computeIfAbsent(id, AnimationSprite::new);
		g.image(animation.planche(g.atelier(), Pulsation.tempsAnime(phase, temps), facteur), px, py);
		dessinerLeVoile(g, phase, temps, ox, oy, largeur, hauteur);
		g.retablirLimite();
	}

	/** Une animation centrée en largeur et posée au bas de la case. */
	static void dessinerAnimeCentre(Toile g, AssetCatalogue.Id id, double temps, int facteur, int px, int py, int t) {
		AnimationSprite animation = ANIMATIONS.computeIfAbsent(id, AnimationSprite::new);
		Planche image = animation.planche(g.atelier(), temps, facteur);
		g.image(image, px + (t - image.largeur()) / 2, py + t - image.hauteur());
	}

	/** Une tuile de la cascade : animée, figée quand la source est muette. */
	static void dessinerTrameAnimee(Toile g, AssetCatalogue.Id id, PhaseMonde phase, double temps,
			int facteur, int x, int y) {
		AnimationSprite animation = ANIMATIONS.computeIfAbsent(id, AnimationSprite::new);
		// La source muette fige la chute sur sa première trame.
		Planche image = phase == PhaseMonde.SOURCE_MUETTE
				? animation.plancheTrame(g.atelier(), 0, facteur)
				: animation.planche(g.atelier(), temps, facteur);
		g.image(image, x, y);
	}

	/** La conduite de la source, cinq tuiles sur trois, dans la palette de la phase. */
	public static void dessinerConduiteSource(Toile g, GameMap carte, PhaseMonde phase, boolean conduiteReglee, int facteur) {
		if (!carte.aUneCascade()) return;
		int t = Tileset.TAILLE * facteur;
		int origine = paletteConduite(phase, conduiteReglee);
		for (int dx = 0; dx < 5; dx++) {
			for (int dy = 0; dy < 3; dy++) {
				g.image(CONDUITES.tuile(g.atelier(), origine + dx, dy, facteur),
						(carte.getConduiteX() + dx) * t, (carte.getConduiteY() + dy) * t);
			}
		}
	}

	/** Le temps de la cascade selon la phase : inchangé, ralenti ou figé. */
	static double tempsCascade(PhaseMonde phase, boolean conduiteReglee, double temps) {
		// A regulated conduit changes the timing only before the fissure.
		if (conduiteReglee && phase == PhaseMonde.AVANT_LA_FISSURE) return temps * 0.72;
		// The switch has no default, so a new PhaseMonde constant will not compile until it gets a
		// case here.
		return switch (phase) {
			case AVANT_LA_FISSURE -> temps;
			case DETTE_A_NU       -> temps * 0.38;
			case SOURCE_MUETTE    -> 0.0;
			case PRESSION_INVERSEE -> temps * 0.72;
		};
	}

	/** La première colonne de la palette de la conduite selon la phase ; réglée, elle prend la première palette. */
	static int paletteConduite(PhaseMonde phase, boolean conduiteReglee) {
		// Palettes start at columns 0, 5 and 10, five columns each. Before the fissure, a
		// regulated conduit uses the same palette as PRESSION_INVERSEE.
		if (conduiteReglee && phase == PhaseMonde.AVANT_LA_FISSURE) return 0;
		return switch (phase) {
			case AVANT_LA_FISSURE, SOURCE_MUETTE -> 5;
			case PRESSION_INVERSEE -> 0;
			case DETTE_A_NU    -> 10;
		};
	}

	/** Vrai si la case porte un arbre et que la végétation est dessinée. */
	public static boolean porteUnArbre(GameMap carte, int tx, int ty) {
		return !sansVegetation && carte.porteUnArbre(tx, ty);
	}

	/** Un arbre de deux tuiles sur deux, décalé d'une demi-tuile à gauche et d'une tuile vers le haut. */
	public static void dessinerArbre(Toile g, int px, int py, int facteur, int h) {
		// The tree spans from px - t/2 to px + 3t/2 and from py - t to py + t.
		int t = Tileset.TAILLE * facteur;
		int colonne = colonneArbre(h);
		for (int dx = 0; dx < 2; dx++) {
			for (int dy = 0; dy < 2; dy++) {
				g.image(Atlas.NATURE.tuile(g.atelier(), colonne + dx, ARBRE_Y + dy, facteur),
						px + dx * t - t / 2, py + (dy - 1) * t);
			}
		}
	}

	/** La colonne de l'arbre tirée du hachage : un arbre mort sur vingt-quatre, sinon un vert. */
	public static int colonneArbre(int h) {
		// Offsetting the input keeps the tree draw from reusing melange(h), which already picks
		// bushes, flowers and rocks for the cell.
		int m = melange(h + 0x9E3779B9);
		if (m % 24 == 0) return ARBRE_MORT;
		// Out of ten non-dead draws, seven give ARBRES_VERTS[0], two give [3] and one gives [4].
		int rang = m % 10;
		return rang < 7 ? ARBRES_VERTS[0] : rang < 9 ? ARBRES_VERTS[3] : ARBRES_VERTS[4];
	}

	static final int ARBRE_Y = 0;
	static final int ARBRE_MORT = 4;

	/** Chemin et rivage s'autotuilent comme un même matériau. */
	static boolean estTerre(TileType t) {
		return t == TileType.CHEMIN || t == TileType.RIVAGE;
	}

	static boolean estPlace(TileType t) {
		return t == TileType.PLACE || t == TileType.FONTAINE;
	}

	/** Le masque d'une case contre ce qui l'environne, selon le prédicat du matériau. */
	static int masque(GameMap carte, int tx, int ty, Predicate<TileType> meme) {
		// Neighbours are passed in reading order: the top row left to right, then left and right,
		// then the bottom row.
		BiPredicate<Integer, Integer> voisin = (x, y) -> meme.test(carte.tuileA(x, y));
		return Autotuileur.masque(voisin.test(tx - 1, ty - 1), voisin.test(tx, ty - 1), voisin.test(tx + 1, ty - 1),
				voisin.test(tx - 1, ty),                            voisin.test(tx + 1, ty),
				voisin.test(tx - 1, ty + 1), voisin.test(tx, ty + 1), voisin.test(tx + 1, ty + 1));
	}

	/** Dessine une case de donjon selon son thème, avec le mélange de trame du jeu. */
	public static void dessinerTuileDonjon(Toile g, GameMap carte, int tx, int ty, int facteur) {
		dessinerTuileDonjon(g, carte, tx, ty, facteur, MELANGE);
	}

	static void dessinerTuileDonjon(Toile g, GameMap carte, int tx, int ty, int facteur,
			ToileTramee.Melange melange) {
		GameMap.Theme theme = carte.themeA(tx, ty);
		// Only the base pass paints the rock background, so rock never shows through the dither of
		// a fondu.
		dessinerMatiere(g, carte, tx, ty, facteur, theme, solDe(carte, tx, ty, theme), true);
		// Les fondus se posent par-dessus, chacun tramé selon son poids.
		List<GameMap.Fondu> fondus = carte.fondusA(tx, ty);
		// Each fondu is a dithered layer over the previous ones, and its weight from poidsCompose
		// assumes exactly this drawing order.
		for (int rang = 0; rang < fondus.size(); rang++) {
			GameMap.Fondu fondu = fondus.get(rang);
			// The lambda needs its own effectively final copy of the rank.
			final int lequel = rang;
			ToileTramee tramee = new ToileTramee(g,
					(mx, my) -> poidsCompose(fondus, lequel, mx, my), facteur, melange);
			int[] solFondu = new int[]{fondu.solX(), fondu.solY()};
			dessinerMatiere(tramee, carte, tx, ty, facteur, fondu.theme(), solFondu, false);
		}
		int t = Tileset.TAILLE * facteur;
		int px = tx * t;
		int py = ty * t;
		TileType type = carte.tuileA(tx, ty);
		if (type == TileType.ESCALIER) {
			dessinerEscalier(g, px, py, facteur);
		} else if (type == TileType.PORTE) {
			dessinerSeuil(g, px, py, facteur);
		// La conduite : une tuile de tuyau si une voisine de la ligne en est une, une tuile isolée sinon.
		} else if (type == TileType.CONDUITE) {
			boolean aGauche = carte.tuileA(tx - 1, ty) == TileType.CONDUITE;
			boolean aDroite = carte.tuileA(tx + 1, ty) == TileType.CONDUITE;
			if (aGauche || aDroite) {
				// A right neighbour takes precedence and gives column 11, and a left neighbour
				// alone gives 13.
				g.image(ELEMENT.tuile(g.atelier(), aDroite ? 11 : 13, 1, facteur), px, py);
			} else {
				g.image(ELEMENT.tuile(g.atelier(), 5, 10, facteur), px, py);
			}
		}
	}

	/**
	 * Le poids d'un fondu en un point : sa part, ramenée à un total d'au plus un, puis rapportée
	 * à ce que lui laissent les fondus posés par-dessus.
	 */
	private static double poidsCompose(List<GameMap.Fondu> fondus, int lequel, int mx, int my) {
		// Worked example with parts 0.6 (rank 0) and 0.8 (rank 1): sum 1.4 gives scale about
		// 0.714. Rank 1 gets 0.571. Rank 0 gets 0.429 / (1 - 0.571) = 1.0, because it only shows
		// through the 0.429 that rank 1 leaves.
		double somme = 0;
		for (int i = 0; i < fondus.size(); i++) somme += fondus.get(i).part(mx, my);
		if (somme <= 0) return 0;
		double echelle = somme > 1 ? 1.0 / somme : 1.0;
		double dessus = 0;
		// Only higher ranks count as "above", which relies on the fondus being drawn in list
		// order.
		for (int i = lequel + 1; i < fondus.size(); i++) dessus += fondus.get(i).part(mx, my) * echelle;
		// The dessus >= 1 guard also avoids dividing by zero when the layers above take the whole
		// point.
		return dessus >= 1 ? 0 : fondus.get(lequel).part(mx, my) * echelle / (1.0 - dessus);
	}

	/** Le sol de la case : le tapis du lieu, sinon le dallage, sinon le sol du lieu, sinon celui du thème. */
	private static int[] solDe(GameMap carte, int tx, int ty, GameMap.Theme theme) {
		Interieur lieu = carte.getInterieur();
		int[] tapis = lieu == null ? null : lieu.tapisA(tx, ty);
		int[] dallage = carte.dallageA(tx, ty);
		// A tapis is looked up only when the map has an interior.
		return tapis != null ? tapis : dallage != null ? dallage
				: lieu != null ? lieu.sol() : new int[]{theme.solX, theme.solY};
	}

	/**
	 * La matière d'une case : son sol, ou son mur raccordé aux sols voisins ; avec {@code roche},
	 * le fond de roche est posé sous le mur.
	 */
	private static void dessinerMatiere(Toile g, GameMap carte, int tx, int ty, int facteur,
			GameMap.Theme theme, int[] sol, boolean roche) {
		int t = Tileset.TAILLE * facteur;
		int px = tx * t;
		int py = ty * t;
		// Every non-wall type gets the floor, including stairs, doors and conduits, whose overlays
		// come later.
		if (carte.tuileA(tx, ty) != TileType.MUR_DONJON) {
			g.image(Atlas.SOL_DONJON.tuile(g.atelier(), sol[0], sol[1], facteur), px, py);
			return;
		}
		if (roche) {
			g.couleur(ROCHE);
			g.rectangle(px, py, t, t);
		}
		// Only straight neighbours count as open sides. The diagonals only matter when no side is
		// open.
		boolean haut = estSolDonjon(carte, tx, ty - 1);
		boolean bas = estSolDonjon(carte, tx, ty + 1);
		boolean gauche = estSolDonjon(carte, tx - 1, ty);
		boolean droite = estSolDonjon(carte, tx + 1, ty);
		dessinerRaccord(g, theme, px, py, facteur, haut, bas, gauche, droite,
				estSolDonjon(carte, tx - 1, ty - 1), estSolDonjon(carte, tx + 1, ty - 1),
				estSolDonjon(carte, tx - 1, ty + 1), estSolDonjon(carte, tx + 1, ty + 1));
	}

	/** Mélange les bits d'un hachage ; le résultat est positif. */
	static int melange(int h) {
		// Same mixing steps as the MurmurHash3 32-bit finalizer, so neighbouring cells with close
		// hashes still get unrelated values.
		h = (h ^ (h >>> 16)) * 0x85ebca6b;
		h = (h ^ (h >>> 13)) * 0xc2b2ae35;
		h = h ^ (h >>> 16);
		// Shifting out the sign bit keeps the result non-negative, so every "melange(h) % n" in
		// this class is a valid index from 0 to n-1.
		return (h >>> 1); // valeur positive
	}

}
