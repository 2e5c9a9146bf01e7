package com.wellefen.vharoth.characters;

import com.wellefen.vharoth.world.GameMap;
import com.wellefen.vharoth.world.Perception;

import java.util.Random;

public class Enemy {

    /** Rôle d'un ennemi dans une quête. */
    public enum RoleQuete {
        AUCUN,
        DOREE_DE_NILS,
        MANNEQUIN_D_ORIN,
        MENACE_DE_LA_ROUTE,
        BANDE_DU_PEAGE,
        FILS_DE_MARN,
        DESCENTE_DU_COL
    }

    /** Chance qu'un ennemi non boss soit redoutable à son apparition. */
    public static final double CHANCE_REDOUTABLE = 0.05;

    /** Gain relatif des PV et de l'attaque d'un ennemi redoutable. */
    private static final double GAIN_REDOUTABLE = 0.3;

    /**
     * Side of the enemy's box in pixels. It is used for the centre, for collisions and for the
     * village test.
     */
    private static final int TAILLE = 12;
    /** Vitesse d'errance, en pixels. */
    private static final double VITESSE_ERRANCE =
            GameMap.pixels(0.8125);
    /** Vitesse de poursuite, mise à l'échelle par la vitesse du type. */
    private static final double VITESSE_POURSUITE =
            GameMap.pixels(1.625);
    /** Vitesse plancher ajoutée à toute créature poursuivante, indépendamment du facteur. */
    private static final double SOCLE_POURSUITE =
            GameMap.pixels(0.9375);
    /** Distance de déclenchement de combat. */
    private static final double PORTEE_CONTACT =
            GameMap.pixels(0.8125);
    /** Rayon où une créature agressive repère le joueur et vient vers lui. */
    private static final double RAYON_AGGRO =
            Perception.aggroPx();

    /** Distance sous laquelle l'ennemi est repéré et apparaît sur la carte. */
    private static final double RAYON_REPERAGE =
            GameMap.pixels(12);

    /**
     * All four corners are tested, so no part of the box may enter the village.
     */
    private static boolean toucheLeVillage(double px, double py, GameMap carte) {
        return carte.dansLeVillage(px, py)
                || carte.dansLeVillage(px + TAILLE, py)
                || carte.dansLeVillage(px, py + TAILLE)
                || carte.dansLeVillage(px + TAILLE, py + TAILLE);
    }

    private final String name;
    private int health;
    private int maxHealth;
    private final int attaque;
    private final int defense;
    private final int level;
    /** Définition source de l'ennemi. */
    private final EnemyType type;
    /** Statut "redoutable" : nom suffixé, PV et attaque renforcés. */
    private final boolean redoutable;

    /** Position en pixels. */
    private double x;
    private double y;
    /** Direction horizontale seule (-1 = gauche, 1 = droite, 0 = aucune/verticale) pour le sprite. */
    private int directionX = 0;
    private boolean alive = true;

    /** Hasard fourni à la création (tirage redoutable, premier minuteur d'errance). */
    private final Random alea;
    /** Hasard propre au comportement, semé par la position et le type. */
    private final Random comportement;
    /** Ancre dure vers laquelle l'ennemi errant revient (voir {@link #ancrer(double, double)}). */
    private boolean ancree;
    private double erranceX;
    private double erranceY;
    private double minuteurErrance;

    private double tempsAnim;
    /** Part d'or attribuée à cet ennemi. */
    private double partDOr = 1;
    /** Rôle de quête lié à cet ennemi. */
    private RoleQuete roleQuete = RoleQuete.AUCUN;
    /** En garde : ni poursuite ni déclenchement de combat. */
    private boolean enGarde;
    /** Délai pendant lequel le contact ne déclenche pas de combat. */
    private double delaiGrace;
    /** Poursuit le joueur. */
    private boolean enPoursuite;
    /** Repéré : apparaît sur la carte. */
    private boolean reperee;

    public Enemy(EnemyType type, double x, double y, Random alea, boolean redoutable) {
        // Boxing the flag routes this call to the private constructor with a forced value. The
        // null overload draws the value at random instead.
        this(type, x, y, alea, Boolean.valueOf(redoutable));
    }

    public Enemy(EnemyType type, double x, double y, Random alea) {
        this(type, x, y, alea, null);
    }

    private Enemy(EnemyType type, double x, double y, Random alea, Boolean redoutable) {
        this.alea = alea;
        // Graine tirée de la position et du type : deux ennemis n'errent pas pareil.
        long graine = Double.doubleToLongBits(x) * -7046029254386353131L
                ^ Double.doubleToLongBits(y) * 31L
                ^ type.ordinal();
        this.comportement = new Random(graine);
        this.type = type;
        this.x = x;
        this.y = y;
        // With null, the value is drawn from alea and a boss is never redoutable. A forced value
        // applies even to bosses, and then alea is not drawn for it.
        this.redoutable = redoutable != null ? redoutable.booleanValue()
                : !type.boss && alea.nextDouble() < CHANCE_REDOUTABLE;
        this.name = this.redoutable ? type.nom + " redoutable" : type.nom;
        // A 30% gain, rounded: attack 10 gives 13 and 25 HP gives round(32.5) = 33.
        int attaqueStat = this.redoutable ? (int) Math.round(type.attaque * (1.0 + GAIN_REDOUTABLE)) : type.attaque;
        int healthStat = this.redoutable ? (int) Math.round(type.pv * (1.0 + GAIN_REDOUTABLE)) : type.pv;
        this.health = healthStat;
        this.maxHealth = healthStat;
        this.attaque = attaqueStat;
        this.defense = type.defense;
        this.level = type.niveau;
        // The first wander decision comes after a delay in [0, 2) seconds.
        this.minuteurErrance = alea.nextDouble() * 2.0;
        this.erranceX = 0;
        this.erranceY = 0;
    }

    /**
     * Fait avancer l'ennemi d'un pas : poursuite du joueur s'il est à portée,
     * sinon errance, autour de l'ancre pour un paisible ou un ancré.
     */
    public void update(double dt, Player joueur, GameMap carte, double[] vue) {
        tempsAnim += dt;
        delaiGrace = Math.max(0, delaiGrace - dt);
        // Immobile types still animate and count down grace, but they never move, chase or become
        // spotted.
        if (type.vitesseErrance <= 0) {
            return; // immobile
        }
        double dx = (joueur.getX() + TAILLE / 2.0) - (x + TAILLE / 2.0);
        double dy = (joueur.getY() + TAILLE / 2.0) - (y + TAILLE / 2.0);
        double dist = Math.hypot(dx, dy);
        // The dist > 1e-6 test keeps the normalisation below from dividing by zero.
        boolean aportee = !paisible && !enGarde && dist > 1e-6 && dist < RAYON_AGGRO && joueur.isAlive()
                && !carte.dansLeVillage(x, y); // le village est une trêve : les mobs y lâchent la chasse
        // Dans la vue, à une marge de 8 pixels près ; sans vue, tout est visible.
        boolean visible = vue == null
                || x + TAILLE > vue[0] - 8.0
                && x < vue[0] + vue[2] + 8.0
                && y + TAILLE > vue[1] - 8.0
                && y < vue[1] + vue[3] + 8.0;
        // Une poursuite engagée continue hors de la vue ; une nouvelle exige d'être visible.
        enPoursuite = aportee && (enPoursuite || visible);
        // reperee is never reset to false.
        if (enPoursuite || dist < RAYON_REPERAGE) {
            reperee = true; // reste repéré
        }
        double vx, vy;
        if (enPoursuite) {
            // The floor is added after the scaling, so even a slow type chases at least at
            // SOCLE_POURSUITE.
            double vitesse = VITESSE_POURSUITE * type.vitesseErrance + SOCLE_POURSUITE;
            vx = (dx / dist) * vitesse;
            vy = (dy / dist) * vitesse;
        } else if (paisible) {
            // Paisible : rentre vers l'ancre, sinon alterne pauses et caps au hasard, à demi-vitesse.
            double ddx = ancreX - x;
            double ddy = ancreY - y;
            double reste = Math.hypot(ddx, ddy);
            minuteurErrance -= dt;
            // More than 24 pixels from the anchor, the enemy heads straight back. The timer keeps
            // running meanwhile.
            if (reste > 24.0) {
                erranceX = ddx / reste;
                erranceY = ddy / reste;
            } else if (minuteurErrance <= 0) {
                // Each decision lasts between 1.2 and 3.4 seconds.
                minuteurErrance = 1.2 + comportement.nextDouble() * 2.2;
                // After a pause the next decision is always a heading, and the random draw is
                // skipped. Otherwise there is a 40% chance of a heading and a 60% chance of a
                // pause.
                if (vientDeBoire || comportement.nextDouble() >= 0.6) {
                    double angle = comportement.nextDouble() * Math.PI * 2.0;
                    erranceX = Math.cos(angle);
                    erranceY = Math.sin(angle);
                    vientDeBoire = false;
                } else {
                    erranceX = 0; erranceY = 0;
                    vientDeBoire = true;
                }
            }
            vx = erranceX * VITESSE_ERRANCE * type.vitesseErrance * 0.5;
            vy = erranceY * VITESSE_ERRANCE * type.vitesseErrance * 0.5;
        } else {
            // Errance : parfois immobile, parfois un cap au hasard ; ancré, il rentre.
            minuteurErrance -= dt;
            double ddx = ancreX - x, ddy = ancreY - y;
            double d = Math.hypot(ddx, ddy);
            // Only an anchored enemy is pulled back. A free wanderer pauses 35% of the time and
            // otherwise picks any heading.
            if (ancree && d > 24.0) {
                erranceX = ddx / d; erranceY = ddy / d;
            } else if (minuteurErrance <= 0) {
                minuteurErrance = 1.2 + comportement.nextDouble() * 2.2;
                if (comportement.nextDouble() < 0.35) {
                    erranceX = 0; erranceY = 0;
                } else {
                    double a = comportement.nextDouble() * Math.PI * 2.0;
                    erranceX = Math.cos(a); erranceY = Math.sin(a);
                }
            }
            vx = erranceX * VITESSE_ERRANCE * type.vitesseErrance;
            vy = erranceY * VITESSE_ERRANCE * type.vitesseErrance;
        }
        if (vx != 0 || vy != 0) {
            // The direction only changes when the speed is above 1 pixel per second, so slow or
            // purely vertical moves give 0.
            directionX = vx < -1 ? -1 : vx > 1 ? 1 : 0;
            deplacerSiPossible(vx * dt, vy * dt, carte);
        }
    }

    /** Vrai si la dernière décision d'un paisible était une pause : la suivante sera un cap. */
    private boolean vientDeBoire;

    /** Ancre (pixels) autour de laquelle erre un paisible ou un ancré. */
    private double ancreX;
    private double ancreY;

    /** Avance si la zone est praticable et hors du village, sinon rebondit ; reste dans la carte. */
    private void deplacerSiPossible(double dx, double dy, GameMap carte) {
        double nx = x + dx;
        double ny = y + dy;
        // Each axis is tested on its own, so an enemy blocked horizontally can still slide
        // vertically. A blocked axis reverses the wander heading on that axis.
        if (carte.zonePraticable(nx, y, TAILLE, TAILLE / 2) && !toucheLeVillage(nx, y, carte)) {
            x = nx;
        } else {
            erranceX = -erranceX; // rebond horizontal
        }
        if (carte.zonePraticable(x, ny, TAILLE, TAILLE / 2) && !toucheLeVillage(x, ny, carte)) {
            y = ny;
        } else {
            erranceY = -erranceY; // rebond vertical
        }
        // The position is clamped to 0..1268 by 0..948 whatever the map size.
        x = Math.max(0, Math.min(1268, x));
        y = Math.max(0, Math.min(948, y));
    }

    public double distanceAuJoueur(Player joueur) {
        double ex = x + TAILLE / 2.0;
        double ey = y + TAILLE / 2.0;
        double px = joueur.getX() + TAILLE / 2.0;
        double py = joueur.getY() + TAILLE / 2.0;
        return Math.hypot(px - ex, py - ey);
    }

    /** Contact physique sur la carte, hors paix, garde et délai de grâce. */
    public boolean peutDeclencherCombat(Player joueur) {
        // Unlike toucheLeJoueur, this honours peace, guard and the grace delay.
        if (!alive || paisible || enGarde || delaiGrace > 0) {
            return false;
        }
        return distanceAuJoueur(joueur) < PORTEE_CONTACT;
    }

    public boolean estEnGarde() { return enGarde; }
    public void setEnGarde(boolean enGarde) { this.enGarde = enGarde; }

    /** Vrai pour un ennemi vivant au contact, sans tenir compte de la paix, de la garde ni du délai de grâce. */
    public boolean toucheLeJoueur(Player joueur) {
        return alive && distanceAuJoueur(joueur) < PORTEE_CONTACT;
    }

    /** Vrai pour les bandits du péage ou les fils de Marn. */
    public boolean tientLePeage() {
        return roleQuete == RoleQuete.BANDE_DU_PEAGE
                || roleQuete == RoleQuete.FILS_DE_MARN;
    }

    public int takeDamage(int damage) {
        // At least 1 damage always lands, even for 0 or negative input. The value returned can be
        // larger than the health that was left.
        int actualDamage = Math.max(1, damage);
        health -= actualDamage;
        if (health <= 0) {
            health = 0;
            alive = false;
        }
        return actualDamage;
    }

    public int getAttaque() {
        return attaque;
    }

    /** Abscisse en pixels monde (précision sous-pixel). */
    public double getXReel() { return x; }

    /** Ordonnée en pixels monde (précision sous-pixel). */
    public double getYReel() { return y; }

    public int getX() {
        return (int) x;
    }

    public int getY() {
        return (int) y;
    }

    public int getHealth() {
        return health;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public int getDefense() {
        return defense;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Restores full health and life. The name, stats and anchor are unchanged.
     */
    public void remettreDebout() {
        this.health = maxHealth;
        this.alive = true;
    }

    private boolean paisible;

    public boolean estPaisible() {
        return paisible;
    }

    public double getAncreX() { return ancreX; }
    public double getAncreY() { return ancreY; }

    /** Fixe l'ancre sans ancrer l'ennemi. */
    public void fixerAncre(double x, double y) {
        // Does not set ancree, so a non-peaceful wanderer is not pulled back to this point.
        this.ancreX = x;
        this.ancreY = y;
    }

    /** Vrai si l'ancre est une attache dure. */
    public boolean estAncree() { return ancree; }

    /** Ancre dure : l'ennemi errant y revient quand il s'en éloigne. */
    public void ancrer(double x, double y) {
        this.ancree = true;
        this.ancreX = x;
        this.ancreY = y;
    }

    public void setPaisible(boolean paisible) {
        this.paisible = paisible;
        // L'ancre d'un paisible est l'endroit où il se trouve.
        if (paisible) {
            // Turning peaceful overwrites any earlier anchor. Turning it off keeps the anchor.
            ancreX = x;
            ancreY = y;
        }
    }

    public RoleQuete getRoleQuete() { return roleQuete; }
    public void setRoleQuete(RoleQuete roleQuete) { this.roleQuete = roleQuete; }

    public void setPartDOr(double partDOr) { this.partDOr = partDOr; }
    public double getPartDOr() { return partDOr; }

    /** Vrai pour un ennemi redoutable. */
    public boolean estRedoutable() { return redoutable; }

    public EnemyType getType() { return type; }

    /** -1 gauche · 1 droite · 0 immobile : oriente le sprite. */
    public int getDirectionX() { return directionX; }

    /** Vrai quand il poursuit le joueur. */
    public boolean estEnPoursuite() { return enPoursuite; }

    /** Vrai dès que l'ennemi a été repéré. */
    public boolean apparaitSurLaCarte() { return reperee; }

    public double getTempsAnim() { return tempsAnim; }
    public static int getTaille() { return TAILLE; }

    /**
     * Positions set here are whole pixels, so any sub-pixel part is lost.
     */
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }

    /** Pose les PV, bornés ; à 0, l'ennemi meurt. */
    public void setHealth(int health) {
        // Clamped to 0..maxHealth: -5 gives 0 and kills the enemy, and any value above 0 brings it
        // back to life.
        this.health = Math.max(0, Math.min(maxHealth, health));
        this.alive = this.health > 0;
    }

    /** Délai de grâce : {@link #peutDeclencherCombat} reste faux jusqu'à l'échéance. */
    public void accorderDelaiGrace(double secondes) { this.delaiGrace = secondes; }
}
