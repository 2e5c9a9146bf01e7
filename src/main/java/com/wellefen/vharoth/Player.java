package com.wellefen.vharoth;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * Héros du jeu : déplacement au pixel avec collisions, caractéristiques, progression,
 * or, inventaire et équipement.
 *
 * <p>Le corps fait 12x12 pixels. Les bonus de l'équipement et du Souffle d'Ambre s'ajoutent
 * aux caractéristiques de base.</p>
 */
public class Player {

    /**
     * Pixels per second, converted from VITESSE_TUILES by GameMap.pixels; each frame moves VITESSE
     * * dt.
     */
    private static final double VITESSE = GameMap.pixels(Player.VITESSE_TUILES);
    private static final int TAILLE = 12;
    /**
     * Farthest sideways offset, in pixels, that coussin tries when rounding a corner.
     */
    private static final int COUSSIN = 4;

    /** Vitesse de base exprimée en cases par seconde. */
    public static final double VITESSE_TUILES = 4.625;

    private double x, y;
    private int maxHealth, health;
    private int maxMana, mana;
    private int level, experience;
    private int attack, defense;
    private int gold;

    // Orientation
    private int directionX = 0;
    private int directionY = 1;

    private boolean alive = true;
    private boolean enMouvement = false;
    /** Temps accumulé tant que le héros se déplace. */
    private double tempsAnim = 0;

    private final Inventory inventaire = new Inventory();
    private final Map<Equipement.Emplacement, Equipement> equipes = new EnumMap<>(Equipement.Emplacement.class);
    private final Set<Equipement> possedes = EnumSet.noneOf(Equipement.class);
    /**
     * The second wind fires once per rearm. secondSouffleJoue stays set after it fires until
     * consommerSecondSouffleJoue reads it.
     */
    private boolean secondSouffleDisponible = true;
    private boolean secondSouffleJoue;
    private boolean traverseLesMurs;
    private boolean invincible;
    private boolean souffleDAmbre;

    public Player(int startX, int startY) {
        this.x = startX;
        this.y = startY;
        this.maxHealth = 100;
        this.health = 100;
        this.maxMana = 30;
        this.mana = 30;
        this.level = 1;
        this.experience = 0;
        this.attack = 10;
        this.defense = 5;
        this.gold = 40;
        inventaire.ajouter(Item.POTION, 2);
        inventaire.ajouter(Item.ELIXIR, 1);
    }

    public void update(double dt, Entrees entrees, GameMap carte) {
        boolean haut = entrees.estMaintenue(Commande.HAUT);
        boolean bas = entrees.estMaintenue(Commande.BAS);
        boolean gauche = entrees.estMaintenue(Commande.GAUCHE);
        boolean droite = entrees.estMaintenue(Commande.DROITE);

        double dx = (droite ? 1 : 0) - (gauche ? 1 : 0);
        double dy = (bas ? 1 : 0) - (haut ? 1 : 0);

        enMouvement = dx != 0 || dy != 0;
        // With no input, the facing and the animation time keep their last values.
        if (!enMouvement) return;

        // Normaliser la diagonale : sans cela, marcher en diagonal irait plus vite.
        if (dx != 0 && dy != 0) {
            // Each axis becomes about 0.707, so the combined step keeps a length of 1.
            dx /= Math.sqrt(2);
            dy /= Math.sqrt(2);
        }
        // Facing keeps only the sign, so a diagonal still reports -1 or 1 on both axes.
        directionX = dx < 0 ? -1 : dx > 0 ? 1 : 0;
        directionY = dy < 0 ? -1 : dy > 0 ? 1 : 0;
        tempsAnim += dt;

        double pas = VITESSE * dt;

        // Déplacement par axe : l'axe X seul, puis l'axe Y seul, pour glisser le long des parois.
        double nx = x + dx * pas;
        // X is tried alone at the current y, so a blocked move cancels only the horizontal part.
        if (traverseLesMurs || carte.zonePraticable(nx, y, TAILLE, TAILLE)) {
            x = nx;
        } else if (dx != 0 && dy == 0) {
            // Coup de coude au coin : un léger décalage latéral permet de contourner l'angle.
            y += coussin(carte, nx, y, false) * Math.min(1.0, pas);
        }
        // ny is tested with the x just settled, so a diagonal blocked on X can still slide along
        // Y.
        double ny = y + dy * pas;
        if (traverseLesMurs || carte.zonePraticable(x, ny, TAILLE, TAILLE)) {
            y = ny;
        } else if (dy != 0 && dx == 0) {
            // The nudge is capped at one pixel per frame by min(1, pas), and it applies only to
            // straight moves.
            x += coussin(carte, x, ny, true) * Math.min(1.0, pas);
        }
        // This clamp holds even while walking through walls.
        x = Math.max(0, Math.min(1268.0, x));
        y = Math.max(0, Math.min(948.0, y));
    }

    /**
     * Returns the side to nudge toward: -1 for up or left, 1 for down or right, or 0 when no
     * offset up to COUSSIN pixels is walkable. At each distance the negative side is tested first,
     * so it wins a tie.
     */
    private static int coussin(GameMap carte, double px, double py, boolean horizontal) {
        for (int o = 1; o <= COUSSIN; o++) {
            if (carte.zonePraticable(horizontal ? px - o : px, horizontal ? py : py - o, TAILLE, TAILLE)) return -1;
            if (carte.zonePraticable(horizontal ? px + o : px, horizontal ? py : py + o, TAILLE, TAILLE)) return 1;
        }
        return 0;
    }

    /**
     * Accorde le Souffle d'Ambre une seule fois : 20 PV immédiats, et un bonus durable
     * aux caractéristiques.
     */
    public void recevoirLeSouffleDAmbre() {
        if (souffleDAmbre) return;
        souffleDAmbre = true;
        // This matches the +20 max health that souffle(20) adds, so current health rises with the
        // ceiling.
        health += 20;
    }

    public boolean aLeSouffleDAmbre() { return souffleDAmbre; }

    /** La part du Souffle d'Ambre dans une caractéristique ; nulle tant qu'il n'est pas reçu. */
    private int souffle(int combien) {
        return souffleDAmbre ? combien : 0;
    }

    public void setTraverseLesMurs(boolean traverse) {
        this.traverseLesMurs = traverse;
    }

    public void setInvincible(boolean invincible) {
        this.invincible = invincible;
    }

    /** @return les dégâts réellement subis, ou 0 si le héros est invincible. */
    public int takeDamage(int damage) {
        if (invincible) return 0;
        // Any hit costs at least 1, even with a damage of 0 or less.
        int actualDamage = Math.max(1, damage);
        health -= actualDamage;
        if (health <= 0) {
            if (secondSouffleDisponible && aLePouvoir(Equipement.Pouvoir.SECOND_SOUFFLE)) {
                secondSouffleDisponible = false;
                secondSouffleJoue = true;
                // Reports only the damage that brought health down to 1. With health 10 and damage
                // 25, health becomes -15 and the reported damage is 25 - 16 = 9.
                actualDamage -= 1 - health;
                health = 1;
                return actualDamage;
            }
            // Health never stays negative. After construction, only setHealth can set alive back
            // to true.
            health = 0;
            alive = false;
        }
        return actualDamage;
    }

    public boolean aLePouvoir(Equipement.Pouvoir pouvoir) {
        for (Equipement piece : equipes.values()) {
            if (piece != null && piece.pouvoir == pouvoir) return true;
        }
        return false;
    }

    public void rearmerSecondSouffle() {
        secondSouffleDisponible = true;
        secondSouffleJoue = false;
    }

    public boolean consommerSecondSouffleJoue() {
        boolean joue = secondSouffleJoue;
        secondSouffleJoue = false;
        return joue;
    }

    public boolean isAlive() { return alive; }

    public int soigner(int quantite) {
        if (quantite <= 0) return 0;
        int avant = health;
        health = Math.min(getMaxHealth(), health + quantite);
        return health - avant;
    }

    public int restaurerPm(int quantite) {
        if (quantite <= 0) return 0;
        int avant = mana;
        mana = Math.min(getMaxMana(), mana + quantite);
        return mana - avant;
    }

    public boolean depenserPm(int cout) {
        if (mana < cout) return false;
        mana -= cout;
        return true;
    }

    /**
     * Level 1 needs 65 and level 2 needs 100. Each threshold is subtracted when passed, so
     * leftover experience carries over.
     */
    public int xpPourProchainNiveau() { return level * 35 + 30; }

    /**
     * Accorde l'expérience et monte autant de niveaux que possible, jusqu'au niveau 30.
     * Chaque montée accroît les réserves et les caractéristiques.
     */
    public boolean addExperience(int exp) {
        experience += exp;
        boolean auMoinsUne = false;
        // At level 30 the loop stops and further experience just accumulates. Current health and
        // mana rise by the same amounts as their maxima.
        while (experience >= xpPourProchainNiveau() && level < 30) {
            experience -= xpPourProchainNiveau();
            level++;
            maxHealth += 14;
            maxMana += 6;
            attack += 2;
            defense += 1;
            health += 14;
            mana += 6;
            auMoinsUne = true;
        }
        return auMoinsUne;
    }

    /**
     * Rejoue les montées de niveau jusqu'au niveau sauvegardé, puis rétablit l'expérience résiduelle.
     */
    public void restaurerProgression(int niveau, int experienceResiduelle) {
        while (level < niveau && level < 30) addExperience(xpPourProchainNiveau());
        // Each replayed call gives exactly one threshold, so one level and its stat gains are
        // applied per pass. The saved leftover then replaces whatever the replays left.
        experience = Math.max(0, experienceResiduelle);
    }

    public void restaurerOr(int montant) { gold = Math.max(0, montant); }

    public List<Skill> sortsConnus() { return Skill.connus(level); }

    public boolean gagnerOr(int montant) {
        gold += aLePouvoir(Equipement.Pouvoir.OR_DOUBLE) ? montant * 2 : montant;
        return true;
    }

    public boolean depenserOr(int montant) {
        if (gold < montant) return false;
        gold -= montant;
        return true;
    }

    private int bonus(ToIntFunction<Equipement> extracteur) {
        int total = 0;
        for (Equipement e : equipes.values()) total += extracteur.applyAsInt(e);
        return total;
    }

    public int getAttaqueDeBase() { return attack; }
    public int getDefenseDeBase() { return defense; }
    public int getPvMaxDeBase() { return maxHealth; }
    public int getPmMaxDeBase() { return maxMana; }

    /** Seuil de coup critique, abaissé par les bonus d'équipement sans descendre sous 15. */
    public int getSeuilCritique() {
        // The base threshold is 18: a total bonus of 2 gives 16, and 5 or more gives 15.
        return Math.max(15, 18 - bonus(e -> e.bonusCritique));
    }

    // ---- Équipement ----

    public void acquerir(Equipement piece) {
        possedes.add(piece);
    }

    public boolean possede(Equipement piece) { return possedes.contains(piece); }

    /**
     * Returns a copy, so changing it does not touch the owned pieces.
     */
    public Set<Equipement> getPossedes() { return EnumSet.copyOf(possedes.isEmpty() ? EnumSet.noneOf(Equipement.class) : possedes); }

    public boolean equiper(Equipement piece) {
        if (!possedes.contains(piece)) return false;
        // Replaces whatever was in that slot; the replaced piece stays owned.
        equipes.put(piece.emplacement, piece);
        // Un bonus retiré peut abaisser les plafonds : on ramène PV et PM sous les nouveaux maxima.
        health = Math.min(health, getMaxHealth());
        mana = Math.min(mana, getMaxMana());
        return true;
    }

    /**
     * Acquiert la pièce et ne l'équipe que si elle est plus chère que celle déjà portée
     * au même emplacement.
     */
    public boolean ramasser(Equipement piece) {
        acquerir(piece);
        Equipement portee = equipes.get(piece.emplacement);
        // An equal price keeps the worn piece. The new piece is still owned, and false is
        // returned.
        if (portee != null && piece.prix <= portee.prix) return false;
        return equiper(piece);
    }

    public Equipement equipe(Equipement.Emplacement emplacement) { return equipes.get(emplacement); }

    public boolean estEquipe(Equipement piece) { return equipes.get(piece.emplacement) == piece; }

    /** Coin haut-gauche du corps de 12x12, en pixels de monde. */
    public int getX() { return (int) x; }
    public int getY() { return (int) y; }
    /** Position réelle du corps, sans troncature. */
    public double getXReel() { return x; }
    public double getYReel() { return y; }

    public int getHealth() { return health; }
    /**
     * Max health includes the equipment bonuses and the Souffle's 20. Max mana gets no Souffle
     * share.
     */
    public int getMaxHealth() { return maxHealth + bonus(e -> e.bonusPvMax) + souffle(20); }
    public int getMana() { return mana; }
    public int getMaxMana() { return maxMana + bonus(e -> e.bonusPmMax); }
    public int getLevel() { return level; }
    public int getExperience() { return experience; }
    public int getAttack() { return attack + bonus(e -> e.bonusAttaque) + souffle(2); }
    public int getDefense() { return defense + bonus(e -> e.bonusDefense) + souffle(1); }
    public int getGold() { return gold; }

    public int getDirectionX() { return directionX; }
    public int getDirectionY() { return directionY; }

    /** Tourne le héros vers le bas, face à la caméra. */
    public void regarderVersLeBas() { directionX = 0; directionY = 1; }

    /** Tourne le héros vers le haut, dos à la caméra. */
    public void regarderVersLeHaut() { directionX = 0; directionY = -1; }
    public boolean estEnMouvement() { return enMouvement; }
    public double getTempsAnim() { return tempsAnim; }

    public Inventory getInventaire() { return inventaire; }

    public static int getTaille() { return TAILLE; }

    public void setHealth(int health) {
        // Clamped to 0..max, bonuses included. Setting a positive value revives the hero.
        this.health = Math.max(0, Math.min(getMaxHealth(), health));
        this.alive = this.health > 0;
    }

    /** Repositionne le corps sans vérifier les collisions. */
    public void setPosition(double px, double py) {
        this.x = px;
        this.y = py;
    }
}
