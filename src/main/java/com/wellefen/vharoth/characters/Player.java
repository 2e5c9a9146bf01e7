package com.wellefen.vharoth.characters;

import com.wellefen.vharoth.input.Commande;
import com.wellefen.vharoth.input.Entrees;
import com.wellefen.vharoth.world.GameMap;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

public class Player {
    /**
     * The hitbox is a square TAILLE pixels wide, passed as both width and height to every
     * zonePraticable test.
     */
    private static final int TAILLE = 12;
    /** Vitesse de croisière, en tuiles par seconde. */
    public static final double VITESSE_TUILES = 4.625;

    /**
     * Tiles per second are converted to pixels per second once, and each frame scales the result
     * by dt.
     */
    private static final double VITESSE = GameMap.pixels(VITESSE_TUILES);

    /** Décalage maximal, en pixels, cherché de part et d'autre pour contourner un obstacle. */
    private static final int COUSSIN = 4;

    // Position en pixels (réels, pour un déplacement fluide)
    private double x;
    private double y;

    private boolean traverseLesMurs;
    private boolean invincible;

    private boolean alive = true;

    // Animation
    private boolean enMouvement = false;
    private double tempsAnim = 0.0;

    // Statistiques
    private int health;
    private int maxHealth;
    private int mana;
    private int maxMana;
    private int level;
    private int experience;
    private int attack;
    private int defense;
    private int gold;

    // Orientation : -1 gauche, 0 centre, 1 droite / -1 haut, 0 centre, 1 bas
    private int directionX = 0;
    private int directionY = 1;

    /** Le sac d'objets ; l'équipement porté est rangé à part, une pièce par emplacement. */
    private final Inventory inventaire = new Inventory();
    private final Map<Equipement.Emplacement, Equipement> equipes = new EnumMap<>(Equipement.Emplacement.class);
    private final Set<Equipement> possedes = EnumSet.noneOf(Equipement.class);

    /** Le second souffle ne sert qu'une fois jusqu'au prochain réarmement. */
    private boolean secondSouffleDisponible = true;
    /** Vrai une fois que le second souffle a retenu le joueur, jusqu'à sa lecture. */
    private boolean secondSouffleJoue;
    /** Le souffle d'ambre : +20 PV max, +2 attaque, +1 défense. */
    private boolean souffleDAmbre;
    /** La variante des PM, lue dans la propriété {@code rpg.pm} (A par défaut). */
    private final VariantePm variantePm = VariantePm.depuisLaPropriete(System.getProperty("rpg.pm"));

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
        // When standing still, direction and tempsAnim are left untouched, so the last facing is
        // kept.
        if (!enMouvement) return;
        // Diagonale à vitesse constante
        if (dx != 0 && dy != 0) { dx /= Math.sqrt(2); dy /= Math.sqrt(2); }
        // Orientation (vers le regard) et animation
        directionX = dx < 0 ? -1 : (dx > 0 ? 1 : 0);
        directionY = dy < 0 ? -1 : (dy > 0 ? 1 : 0);
        tempsAnim += dt;

        double pas = VITESSE * dt;
        // Mouvements indépendants x et y : on glisse au long du mur. Si l'axe solo est face à un
        // pilier étroit, le joueur se recentre d'un pixel vers le passage : cela évite de frotter
        // contre un coin alors que la zone est parfaitement atteignable.
        double nx = x + dx * pas;
        if (traverseLesMurs || carte.zonePraticable(nx, y, TAILLE, TAILLE)) x = nx;
        else if (dx != 0 && dy == 0) y += coussin(carte, nx, y, false) * Math.min(1.0, pas);
        double ny = y + dy * pas;
        if (traverseLesMurs || carte.zonePraticable(x, ny, TAILLE, TAILLE)) y = ny;
        else if (dy != 0 && dx == 0) x += coussin(carte, x, ny, true) * Math.min(1.0, pas);
        x = Math.max(0, Math.min(1268.0, x));
        y = Math.max(0, Math.min(948.0, y));
    }

    /**
     * Offsets 1 to COUSSIN are tried, with the negative side tested first at each distance. The
     * result is a direction of -1, 1 or 0, never a distance. With horizontal true the shift is
     * along x.
     */
    private static int coussin(GameMap carte, double px, double py, boolean horizontal) {
        for (int offset = 1; offset <= COUSSIN; offset++) {
            if (carte.zonePraticable(horizontal ? px - offset : px, horizontal ? py : py - offset, TAILLE, TAILLE)) return -1;
            if (carte.zonePraticable(horizontal ? px + offset : px, horizontal ? py : py + offset, TAILLE, TAILLE)) return 1;
        }
        return 0;
    }

    /** Accorde le Souffle d'ambre une seule fois, avec 20 PV rendus sur-le-champ. */
    public void recevoirLeSouffleDAmbre() {
        if (souffleDAmbre) return;
        souffleDAmbre = true;
        // health is raised without clamping. The cap also rises by 20 through souffle(20), so
        // health stays within it.
        health += 20;
    }
    
    public boolean aLeSouffleDAmbre() { return souffleDAmbre; }

    public VariantePm getVariantePm() { return variantePm; }
    private int souffle(int bonus) { return souffleDAmbre ? bonus : 0; }

    public void setTraverseLesMurs(boolean traverse) { this.traverseLesMurs = traverse; }

    public void setInvincible(boolean invincible) { this.invincible = invincible; }

    public int takeDamage(int damage) {
        if (invincible) return 0;
        // Tout coup ôte au moins 1 PV.
        int actualDamage = Math.max(1, damage);
        health -= actualDamage;
        if (health <= 0) {
            // This fires only once until rearmerSecondSouffle, and only while a worn piece carries
            // the power.
            if (secondSouffleDisponible && aLePouvoir(Equipement.Pouvoir.SECOND_SOUFFLE)) {
                secondSouffleDisponible = false;
                secondSouffleJoue = true;
                // Le joueur reste à 1 PV : seuls les PV réellement perdus sont comptés.
                actualDamage -= 1 - health;
                health = 1;
                return actualDamage;
            }
            health = 0;
            alive = false;
        }
        return actualDamage;
    }

    /** Le joueur porte-t-il une pièce à ce pouvoir ? */
    public boolean aLePouvoir(Equipement.Pouvoir pouvoir) {
        for (Equipement piece : equipes.values()) {
            // If several worn pieces share the power, the effect does not stack.
            if (piece != null && piece.pouvoir == pouvoir) return true;
        }
        return false;
    }

    /** Rend le second souffle disponible. */
    public void rearmerSecondSouffle() {
        this.secondSouffleDisponible = true;
        this.secondSouffleJoue = false;
    }

    /** Indique si le second souffle a joué depuis la dernière lecture, puis l'efface. */
    public boolean consommerSecondSouffleJoue() {
        boolean joue = secondSouffleJoue;
        this.secondSouffleJoue = false; // consommé
        return joue;
    }

    public boolean isAlive() {
        return alive;
    }

    /** Soin : renvoie les PV effectivement rendus (0 si déjà au maximum). */
    public int soigner(int quantite) {
        if (quantite <= 0) return 0;
        int avant = health;
        // The cap includes gear and the amber breath, so taking off gear can make some healing
        // impossible.
        health = Math.min(getMaxHealth(), health + quantite);
        return health - avant;
    }

    /** Retrouve des PM : renvoie ce qui a été réellement rendu. */
    public int restaurerPm(int quantite) {
        if (quantite <= 0) return 0;
        int avant = mana;
        mana = Math.min(getMaxMana(), mana + quantite);
        return mana - avant;
    }

    /** Consomme de manière atomique : sans PM suffisants, aucun effet n'est appliqué. */
    public boolean depenserPm(int cout) {
        // PM are spent only when mana ≥ cout. Otherwise nothing changes.
        if (mana < cout) return false;
        mana -= cout;
        return true;
    }

    /** Seuil exact pour passer du niveau courant au suivant. */
    public int xpPourProchainNiveau() {
        // Level 1 needs 65 XP and level 2 needs 100.
        return 30 + level * 35;
    }

    /** Ajoute de l'XP et monte de niveau autant de fois que le cumul l'exige. */
    public boolean addExperience(int exp) {
        experience += exp;
        boolean auMoinsUne = false;
        // Level stops at 30. From then on, experience keeps growing past the threshold.
        while (experience >= xpPourProchainNiveau() && level < 30) {
            experience -= xpPourProchainNiveau();
            level++;
            maxHealth += 14;
            maxMana += variantePm.pmParNiveau;
            attack += 2;
            defense += 1;
            // Current PV and PM rise by the same amounts as their caps, so the missing amount
            // stays the same.
            health += 14;
            mana += variantePm.pmParNiveau;
            auMoinsUne = true;
        }
        return auMoinsUne;
    }

    /** Remonte jusqu'au niveau sauvegardé, puis pose l'XP résiduelle. */
    public void restaurerProgression(int niveau, int experienceResiduelle) {
        while (level < niveau && level < 30) addExperience(xpPourProchainNiveau());
        experience = Math.max(0, experienceResiduelle);
    }

    public void restaurerOr(int montant) {
        gold = Math.max(0, montant);
    }

    /** Sorts connus au niveau courant. */
    public List<Skill> sortsConnus() {
        return Skill.connus(level);
    }

    public boolean gagnerOr(int montant) {
        // With OR_DOUBLE worn, 15 gold found becomes 30. This always returns true.
        gold += aLePouvoir(Equipement.Pouvoir.OR_DOUBLE) ? montant * 2 : montant;
        return true;
    }

    public boolean depenserOr(int montant) {
        if (gold < montant) return false;
        gold -= montant;
        return true;
    }

    /** Somme d'un bonus sur toutes les pièces portées. */
    private int bonus(ToIntFunction<Equipement> extracteur) {
        int total = 0;
        for (Equipement e : equipes.values()) total += extracteur.applyAsInt(e);
        return total;
    }

    public int getAttaqueDeBase() { return attack; }
    public int getDefenseDeBase() { return defense; }
    public int getPvMaxDeBase() { return maxHealth; }
    public int getPmMaxDeBase() { return maxMana; }
    /** Seuil du coup critique, abaissé par l'équipement sans passer sous le minimum. */
    public int getSeuilCritique() {
        return Math.max(Equipement.SEUIL_CRITIQUE_MINIMUM,
                Equipement.SEUIL_CRITIQUE_BASE - bonus(e -> e.bonusCritique));
    }

    public void acquerir(Equipement piece) { possedes.add(piece); }
    public boolean possede(Equipement piece) { return possedes.contains(piece); }
    /**
     * This returns a copy, so callers cannot change the owned set.
     */
    public Set<Equipement> getPossedes() { return EnumSet.copyOf(possedes.isEmpty() ? EnumSet.noneOf(Equipement.class) : possedes); }

    /** Enfile une pièce possédée à son emplacement, remplaçant celle qui y était, et borne les jauges au nouveau max. */
    public boolean equiper(Equipement piece) {
        // A piece that is not owned is refused before any slot changes.
        if (!possedes.contains(piece)) return false;
        equipes.put(piece.emplacement, piece);
        // The replaced piece may have given a higher cap. Swapping PLATES for TUNIQUE lowers max
        // PV by 14, so both gauges are clamped.
        health = Math.min(health, getMaxHealth());
        mana = Math.min(mana, getMaxMana());
        return true;
    }

    /**
     * Acquiert une pièce ramassée, et l'enfile si elle coûte plus cher que celle de
     * l'emplacement (ou si l'emplacement est libre).
     */
    public boolean ramasser(Equipement piece) {
        // The piece is owned even when it is not worn.
        acquerir(piece);
        Equipement portee = equipes.get(piece.emplacement);
        // Price is the only criterion, and an equal price does not replace the worn piece.
        if (portee != null && piece.prix <= portee.prix) return false; // déjà à la place, ou mieux
        return equiper(piece);
    }

    public Equipement equipe(Equipement.Emplacement emplacement) { return equipes.get(emplacement); }
    public boolean estEquipe(Equipement piece) { return equipes.get(piece.emplacement) == piece; }

    // Getters
    /** Position en pixels, tronquée à l'entier. */
    public int getX() { return (int) x; }
    public int getY() { return (int) y; }
    public double getXReel() { return x; }
    public double getYReel() { return y; }
    public int getHealth() { return health; }
    /**
     * Max PV adds base, gear bonuses and 20 from the amber breath.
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
    public void regarderVersLeBas() { directionX = 0; directionY = 1; }
    public void regarderVersLeHaut() { directionX = 0; directionY = -1; }

    public boolean estEnMouvement() { return enMouvement; }
    public double getTempsAnim() { return tempsAnim; }

    public Inventory getInventaire() { return inventaire; }

    public static int getTaille() { return TAILLE; }
    
    // Setters
    public void setHealth(int health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); this.alive = this.health > 0; }

    public void setPosition(double x, double y) { this.x = x; this.y = y; }
}
