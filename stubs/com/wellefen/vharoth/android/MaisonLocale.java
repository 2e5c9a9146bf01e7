package com.wellefen.vharoth.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in des serveurs extérieurs du jeu, sur la boucle locale : le journal distant (un POST sur
 * {@code /journal} y dépose sa ligne) et le site de mise à jour (un GET y lit le fichier posé à ce
 * chemin : manifeste ou paquet). Le jeu s'y adresse par les propriétés {@code vharoth.journal}
 * et {@code vharoth.maj}.
 */
public final class MaisonLocale implements AutoCloseable {

    private final HttpServer serveur;
    private final BlockingQueue<String> lignes = new LinkedBlockingQueue<>();
    private final Map<String, byte[]> fichiers = new ConcurrentHashMap<>();

    /** Ouvre le serveur sur un port libre de la boucle locale. */
    public MaisonLocale() throws IOException {
        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serveur.createContext("/", this::repondre);
        serveur.start();
    }

    /** L'adresse d'un chemin de ce serveur, sans barre au début ({@code "journal"}). */
    public String adresse(String chemin) {
        return "http://127.0.0.1:" + serveur.getAddress().getPort() + "/" + chemin;
    }

    /** Pose un fichier servi à ce chemin. */
    public void poser(String chemin, byte[] contenu) {
        fichiers.put("/" + chemin, contenu);
    }

    /** La prochaine ligne reçue par le journal ; null si rien n'arrive dans le délai. */
    public String ligne(long millis) throws InterruptedException {
        return lignes.poll(millis, TimeUnit.MILLISECONDS);
    }

    private void repondre(HttpExchange echange) throws IOException {
        try {
            String chemin = echange.getRequestURI().getPath();
            byte[] contenu = fichiers.get(chemin);
            if ("POST".equals(echange.getRequestMethod()) && "/journal".equals(chemin)) {
                lignes.add(new String(echange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                echange.sendResponseHeaders(204, -1);
            } else if ("GET".equals(echange.getRequestMethod()) && contenu != null) {
                echange.sendResponseHeaders(200, contenu.length);
                echange.getResponseBody().write(contenu);
            } else {
                echange.sendResponseHeaders(404, -1);
            }
        } finally {
            echange.close();
        }
    }

    @Override
    public void close() {
        serveur.stop(0);
    }
}
