package com.wellefen.vharoth.engine;

import com.wellefen.vharoth.input.Commande;
import com.wellefen.vharoth.input.Entrees;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * La télécommande : des ordres en texte, reçus sur n'importe quel fil, exécutés sur le fil du
 * jeu par {@link #appliquer(GameState)}, à chaque pas, avant la lecture des entrées.
 *
 * <p>Un ordre est un verbe suivi au besoin d'un nombre ou d'un mot :
 * <ul>
 *   <li>le nom d'une {@link Commande} ({@code valider}, {@code bas 3}) : la commande est appuyée
 *       autant de fois, un pas enfoncée puis un pas relâchée — le jeu la lit comme le clavier,
 *       sa jumelle avec elle ;</li>
 *   <li>{@code pm 12} : les PM du joueur calés par le {@link BancDePlaytest} ;</li>
 *   <li>{@code capture <fichier.png>} : une capture d'écran à la fin de la trame ;
 *       {@code derniere-capture <fichier.png>} la prend puis quitte le jeu.</li>
 * </ul>
 * Plusieurs ordres se séparent par des {@code ;}. Un ordre incompris est écarté dès sa réception.
 */
public final class Telecommande implements Entrees {

    /** Un ordre lu : son nombre (1 s'il n'en dit pas), son verbe, et son mot s'il en a un. */
    public record Ordre(int nombre, String verbe, String mot) {

        /** L'ordre d'une ligne, ou {@code null} si la ligne n'en dit aucun que l'on sache faire. */
        public static Ordre lire(String ligne) {
            // Blank lines never reach here because recevoir skips them, so the first word is
            // always the verb. Its case is ignored, so "Bas 3" and "bas 3" read the same.
            String[] mots = ligne.trim().split("\\s+");
            String verbe = mots[0].toLowerCase(Locale.ROOT);
            int nombre = 1;
            String mot = null;
            // Every later word is looked at. The last one that parses as an integer wins, and so
            // does the last one that doesn't. For "bas 3 5", nombre is 5.
            for (int i = 1; i < mots.length; i++) {
                try {
                    // "-2" parses and is then refused below by the nombre >= 0 test. A number too
                    // large for an int fails to parse and becomes the mot instead.
                    nombre = Integer.parseInt(mots[i]);
                } catch (NumberFormatException pasUnNombre) {
                    mot = mots[i];
                }
            }
            // The && binds tighter than the ||, so only the two capture verbs need a mot. A
            // command name or "pm" is understood with or without one.
            boolean compris = commande(verbe) != null || verbe.equals("pm")
                    || (verbe.equals("capture") || verbe.equals("derniere-capture")) && mot != null;
            // Zero is accepted: "valider 0" is kept but queues no keystroke.
            return compris && nombre >= 0 ? new Ordre(nombre, verbe, mot) : null;
        }

        /** Le hachage des champs d'un ordre, à la manière d'un record. */
        public static int hachage(int nombre, Object verbe, Object mot) {
            int result = 0;
            result = 31 * result + nombre;
            result = 31 * result + java.util.Objects.hashCode(verbe);
            result = 31 * result + java.util.Objects.hashCode(mot);
            return result;
        }
    }

    /** Une capture d'écran demandée : faut-il quitter après, et le fichier PNG. */
    public record Capture(boolean quitter, String fichier) {

        /** Le hachage des champs d'une capture, à la manière d'un record. */
        public static int hachage(boolean quitter, Object fichier) {
            int result = 0;
            result = 31 * result + Boolean.hashCode(quitter);
            result = 31 * result + java.util.Objects.hashCode(fichier);
            return result;
        }
    }

    /**
     * Only this queue is shared with other threads, because recevoir may run on any of them. The
     * fields below are touched only from appliquer and the Entrees methods, on the game thread.
     */
    private final Queue<Ordre> recus = new ConcurrentLinkedQueue<>();
    /** Les frappes à venir, une commande par frappe. */
    private final Queue<Commande> frappes = new ArrayDeque<>();
    private Commande enfoncee;
    private Commande front;
    private Capture capture;

    /** La commande que nomme un verbe, ou {@code null}. */
    private static Commande commande(String verbe) {
        for (Commande c : Commande.values()) {
            if (c.name().equalsIgnoreCase(verbe)) return c;
        }
        return null;
    }

    /**
     * Reçoit un texte d'ordres, depuis n'importe quel fil ; rend le nombre d'ordres retenus.
     * Rien n'est exécuté ici.
     */
    public int recevoir(String texte) {
        int retenus = 0;
        for (String ligne : texte.split(";")) {
            if (ligne.isBlank()) continue;
            Ordre ordre = Ordre.lire(ligne);
            if (ordre == null) {
                System.err.println("telecommande : ordre incompris, ecarte : " + ligne.trim());
            } else {
                recus.add(ordre);
                retenus++;
            }
        }
        return retenus;
    }

    /**
     * Sur le fil du jeu, une fois par pas : exécute les ordres arrivés, puis avance les frappes
     * (une commande enfoncée le temps d'un pas, relâchée le pas suivant).
     */
    public void appliquer(GameState etat) {
        for (Ordre ordre = recus.poll(); ordre != null; ordre = recus.poll()) {
            switch (ordre.verbe()) {
                // Orders run in the order they arrived, so "pm 5;pm 9" leaves 9.
                case "pm" -> BancDePlaytest.fixerLesPm(etat, ordre.nombre());
                case "capture", "derniere-capture" ->
                        capture = new Capture(ordre.verbe().equals("derniere-capture"), ordre.mot());
                default -> {
                    // lire only accepts a verb outside pm and the captures if it names a Commande,
                    // so this lookup is never null here.
                    for (int i = 0; i < ordre.nombre(); i++) frappes.add(commande(ordre.verbe()));
                }
            }
        }
        // Press and release alternate, so "bas 3" takes six steps: held for one, released for the
        // next, three times.
        if (enfoncee != null) {
            enfoncee = null;
        } else if (!frappes.isEmpty()) {
            enfoncee = frappes.poll();
            // front stays set until nettoyerBordures clears it, so vientDEtreAppuyee is true only
            // for the step of the press.
            front = enfoncee;
        }
    }

    /** La capture demandée depuis le dernier appel, ou {@code null} ; elle n'est rendue qu'une fois. */
    public Capture captureDemandee() {
        Capture demandee = capture;
        capture = null;
        return demandee;
    }

    private static boolean porte(Commande tenue, Commande commande) {
        // Holding a command also reports its twin as held. The reverse holds only if the twin's
        // own jumelle points back.
        return tenue != null && (tenue == commande || tenue.jumelle() == commande);
    }

    @Override
    public boolean estMaintenue(Commande commande) {
        return porte(enfoncee, commande);
    }

    @Override
    public boolean vientDEtreAppuyee(Commande commande) {
        return porte(front, commande);
    }

    @Override
    public void nettoyerBordures() {
        front = null;
    }
}
