/*
 * Samples the process's CPU time and resident memory from /proc/self, and the highest core
 * frequency and hottest CPU thermal zone from /sys, for a one-line status readout. Every public
 * getter first calls relire, which refreshes all values at most once per 500 ms and otherwise
 * serves the cached static fields. Each reader returns -1 on any exception or error, and the
 * getters pass that -1 through as unknown. ligne formats only the values that are known.
 */
package com.wellefen.vharoth.render;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Charge {

    /**
     * Milliseconds counted for each clock tick read from /proc/self/stat.
     */
    private static final double MS_PAR_TIC = 10.0;

    private static final long CACHE_NS = 500_000_000L;

    private static long ticsPrecedents = -1;

    private static long instantPrecedent;

    /**
     * Stays -1 until two tick samples exist, that is until the second refresh at least 500 ms
     * after the first.
     */
    private static double msProcesseurParSeconde = -1;

    private static long rssMo = -1;

    private static long luA;

    private static int megahertz = -1;

    private static int degres = -1;

    private static String[] cheminsDeFrequence;

    private static String[] cheminsDeTemperature;

    private Charge() {
    }

    /**
     * Temps processeur consommé, en millisecondes par seconde ; -1 tant qu'il est inconnu.
     */
    public static double msProcesseurParSeconde() {
        relire();
        return msProcesseurParSeconde;
    }

    /**
     * Dividing milliseconds per second by 10 gives the percentage of one core: 300 ms/s is 30 %.
     */
    public static double partDUnCoeur() {
        relire();
        return msProcesseurParSeconde < 0 ? -1 : msProcesseurParSeconde / MS_PAR_TIC;
    }

    public static long residenteMo() {
        relire();
        return rssMo;
    }

    public static int megahertz() {
        relire();
        return megahertz;
    }

    public static int degres() {
        relire();
        return degres;
    }

    /**
     * Tout en une ligne. Vide quand /proc n'existe pas.
     */
    public static String ligne() {
        relire();
        // Temperature alone does not make the line non-empty.
        if (msProcesseurParSeconde < 0 && rssMo < 0 && megahertz < 0) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        if (msProcesseurParSeconde >= 0) {
            b.append(String.format(Locale.ROOT, "cpu %4.0f ms/s (%3.0f %% d'un coeur)",
                    msProcesseurParSeconde, partDUnCoeur()));
        }
        if (rssMo >= 0) {
            // Two spaces separate items, added only when something already precedes.
            b.append(b.length() == 0 ? "" : "  ").append("rss ").append(rssMo).append(" Mo");
        }
        if (megahertz >= 0) {
            b.append(b.length() == 0 ? "" : "  ").append("coeur ").append(megahertz).append(" MHz");
        }
        if (degres >= 0) {
            b.append(b.length() == 0 ? "" : "  ").append(degres).append(" deg");
        }
        return b.toString();
    }

    private static void relire() {
        long maintenant = System.nanoTime();
        // A zero luA means no read has happened yet; otherwise a read younger than CACHE_NS keeps
        // the cached values.
        if (luA != 0 && maintenant - luA < CACHE_NS) {
            return;
        }
        luA = maintenant;

        long tics = ticsDeProcesseur();
        if (tics >= 0) {
            // The first valid sample only records a baseline, and the strict time check keeps the
            // division off zero. For example, 30 more ticks over 0.6 s give 30 × 10 / 0.6 = 500
            // ms/s.
            if (ticsPrecedents >= 0 && maintenant > instantPrecedent) {
                double secondes = (maintenant - instantPrecedent) / 1e9;
                msProcesseurParSeconde = (tics - ticsPrecedents) * MS_PAR_TIC / secondes;
            }
            ticsPrecedents = tics;
            instantPrecedent = maintenant;
        }
        rssMo = residente();
        megahertz = frequence();
        degres = temperature();
    }

    private static String lire(String chemin) throws IOException {
        return new String(Files.readAllBytes(Path.of(chemin)), StandardCharsets.UTF_8);
    }

    private static long ticsDeProcesseur() {
        try {
            // Le nom du processus peut lui-même contenir des espaces : on saute la parenthèse fermante.
            String stat = lire("/proc/self/stat");
            // After skipping ')' and the following space, the split starts at the state field, so
            // indices 11 and 12 are the user and system ticks.
            String apres = stat.substring(stat.lastIndexOf(')') + 2);
            String[] champs = apres.split(" ");
            return Long.parseLong(champs[11]) + Long.parseLong(champs[12]);
        } catch (Exception | Error tantPisMaisMonJeuEstIntact) {
            return -1;
        }
    }

    private static long residente() {
        try {
            for (String ligne : Files.readAllLines(Path.of("/proc/self/status"))) {
                if (ligne.startsWith("VmRSS:")) {
                    // Stripping every non-digit from a line like 'VmRSS: 123456 kB' leaves 123456
                    // kB, divided by 1024 to give 120 Mo.
                    return Long.parseLong(ligne.replaceAll("[^0-9]", "")) / 1024;
                }
            }
        } catch (Exception | Error echec) {
            return -1;
        }
        return -1;
    }

    private static int frequence() {
        // The first 12 cores are probed once; the resulting list, even when empty, is reused on
        // every later call.
        if (cheminsDeFrequence == null) {
            List<String> trouves = new ArrayList<>();
            for (int coeur = 0; coeur < 12; coeur++) {
                String chemin = "/sys/devices/system/cpu/cpu" + coeur + "/cpufreq/scaling_cur_freq";
                if (Files.exists(Path.of(chemin))) {
                    trouves.add(chemin);
                }
            }
            cheminsDeFrequence = trouves.toArray(new String[0]);
        }
        int meilleure = -1;
        for (String chemin : cheminsDeFrequence) {
            try {
                // scaling_cur_freq is in kHz, so dividing by 1000 gives MHz; the highest core wins
                // and unreadable files are skipped.
                meilleure = Math.max(meilleure, Integer.parseInt(lire(chemin).trim()) / 1000);
            } catch (Exception | Error tantPis) {
            }
        }
        return meilleure;
    }

    private static int temperature() {
        if (cheminsDeTemperature == null) {
            List<String> trouves = new ArrayList<>();
            for (int zone = 0; zone < 12; zone++) {
                String racine = "/sys/class/thermal/thermal_zone" + zone;
                if (Files.exists(Path.of(racine + "/temp")) && Files.exists(Path.of(racine + "/type"))) {
                    try {
                        // Only zones whose type mentions cpu are kept.
                        if (lire(racine + "/type").trim().contains("cpu")) {
                            trouves.add(racine + "/temp");
                        }
                    } catch (Exception | Error tantPis) {
                    }
                }
            }
            cheminsDeTemperature = trouves.toArray(new String[0]);
        }
        int plusChaud = -1;
        for (String chemin : cheminsDeTemperature) {
            try {
                int milli = Integer.parseInt(lire(chemin).trim());
                // Readings above 1000 are taken as millidegrees, so 54000 becomes 54; smaller
                // readings are kept as degrees.
                plusChaud = Math.max(plusChaud, milli > 1000 ? milli / 1000 : milli);
            } catch (Exception | Error tantPis) {
            }
        }
        return plusChaud;
    }
}
