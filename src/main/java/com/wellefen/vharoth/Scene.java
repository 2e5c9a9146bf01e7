package com.wellefen.vharoth;

/**
 * Une scène vectorielle de démonstration : des cadres, les primitives de {@link Toile}, une image composée hors écran
 * puis inversée, et du texte en plusieurs corps.
 */
public final class Scene {

	/**
	 * Drapeau : {@code -DcadresSeuls=true} ne dessine que les deux cadres ; par défaut, la scène entière.
	 */
	public static boolean cadresSeuls = Boolean.getBoolean("cadresSeuls");

	private Scene() {
	}

	/**
	 * Dessine la scène sur {@code t}.
	 */
	public static void dessiner(Toile t) {
		// cadresSeuls is read on every call, so changing it at run time takes effect on the next
		// drawing.
		if (cadresSeuls) {
			Cadre.dessiner(t, 8, 8, 150, 90, 2);
			Cadre.dessiner(t, 170, 8, 130, 150, 3);
			return;
		}

		// les deux cadres
		Cadre.dessiner(t, 8, 8, 150, 90, 2);
		Cadre.dessiner(t, 170, 8, 130, 150, 3);

		// les primitives
		t.couleur(new Teinte(200, 60, 50));
		t.rectangle(320, 12, 60, 30);
		t.epaisseurTrait(3);
		t.couleur(new Teinte(240, 220, 120));
		t.contour(320, 50, 60, 30);
		t.couleur(new Teinte(80, 140, 220), 0.5);
		t.rectangle(320, 90, 60, 30);
		t.couleur(new Teinte(120, 210, 130));
		t.disque(320, 130, 50, 50);
		t.couleur(new Teinte(250, 240, 200));
		t.epaisseurTrait(2);
		t.cercle(380, 130, 50, 50);
		t.couleur(new Teinte(230, 150, 60));
		t.polygone(new int[] { 330, 300, 360 }, new int[] { 195, 240, 240 });
		t.couleur(new Teinte(150, 120, 220));
		t.rectangleArrondi(370, 195, 70, 45, 12);
		t.couleur(new Teinte(255, 255, 255));
		t.epaisseurTrait(1);
		t.ligne(300, 244, 440, 244);

		// une image composée hors écran, posée telle quelle puis inversée et agrandie
		Atelier.Surface hors = t.atelier().surface(64, 48, false);
		Toile dedans = hors.toile();
		dedans.couleur(new Teinte(60, 90, 160));
		dedans.rectangle(0, 0, 64, 48);
		dedans.couleur(new Teinte(240, 200, 90));
		dedans.rectangle(8, 8, 20, 32);
		dedans.couleur(new Teinte(200, 80, 70));
		dedans.rectangle(36, 8, 20, 32);
		Planche composee = hors.figer();
		t.image(composee, 300, 250);
		// The inverted copy is drawn 96 by 48: stretched 1.5 times in width from 64 and left at
		// its height.
		t.image(t.atelier().inverser(composee), 372, 250, 96, 48);

		// le texte courant en trois corps, puis l'enseigne
		int y = 180;
		int[] tailles = { 12, 16, 24 };
		for (int i = 0; i < tailles.length; i++) {
			int corps = tailles[i];
			t.police(Toile.Fonte.COURANTE, corps);
			t.couleur(new Teinte(245, 240, 225));
			t.texte("Sceaux, souffle, sommeil — 100/100 PV", 10, y);
			y += corps + 8;
		}
		t.police(Toile.Fonte.ENSEIGNE, 28);
		t.couleur(new Teinte(232, 176, 80));
		t.texte("LE REVEIL DU DRAGON", 10, y + 14);
	}
}
