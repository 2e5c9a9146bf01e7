package com.wellefen.vharoth.world;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Connexité du terrain marchable : relie les poches isolées à la composante principale
 * et décide si une empreinte couperait le monde piéton.
 */
final class Connexite {
  private Connexite() {}

  // Marque la composante principale depuis (13, 49), puis parcourt les autres poches praticables.
  // Une poche de plus de 30 tuiles, ou qui porte une porte, reçoit un passage vers la zone joignable
  // à pied ; sinon, ou si aucun passage n'est possible, ses tuiles sont comptées comme laissées.
  static void unifierLeTerrainMarchable(GameMap carte) {
    boolean[][] viables = new boolean[GameMap.LARGEUR][GameMap.HAUTEUR];
    composanteMarchable(carte, 13, 49, viables); // composante principale
    for (int tx = 0; tx < GameMap.LARGEUR; tx++) {
      for (int ty = 0; ty < GameMap.HAUTEUR; ty++) {
        if (viables[tx][ty] || !carte.tuilePraticable(tx, ty) || carte.joignableAPied(tx, ty)) {
          continue; // déjà raccordée (passages ouverts compris), ou pas une terre à pied
        }
        List<int[]> poche = composanteMarchable(carte, tx, ty, viables);
        if (poche.size() > 30 || porteUnSeuil(carte, poche)) {
          int avant = carte.tuilesDuChemin;
          // The passage starts from the pocket's first tile, which is always the seed (tx, ty).
          // The checks above make that seed walkable and unmarked, so the pocket is never empty.
          if (ouvrirUnPassageVers(carte, poche.get(0)[0], poche.get(0)[1])) {
            carte.pochesReliees++;
          } else {
            carte.tuilesDuChemin = avant; // aucun passage : on remet le compteur
            carte.pochesLaissees += poche.size();
          }
        } else {
          carte.pochesLaissees += poche.size(); // petite poche sans porte : laissée
        }
      }
    }
  }

  // Composante de tuiles praticables reliée à l'amorce, marquée dans `viables`.
  static List<int[]> composanteMarchable(GameMap carte, int sx, int sy, boolean[][] viables) {
    List<int[]> poche = new ArrayList<>();
    // An empty list comes back when the seed is out of bounds, already marked or not walkable. If
    // (13, 49) is not walkable, nothing is marked as the main component.
    if (!carte.dansLesLimites(sx, sy) || viables[sx][sy] || !carte.tuilePraticable(sx, sy)) {
      return poche;
    }
    ArrayDeque<int[]> file = new ArrayDeque<>();
    file.add(new int[] {sx, sy});
    viables[sx][sy] = true;
    while (!file.isEmpty()) {
      int[] c = file.poll();
      poche.add(c);
      for (int[] v : GameMap.COTES) {
        int tx = c[0] + v[0];
        int ty = c[1] + v[1];
        if (carte.dansLesLimites(tx, ty) && !viables[tx][ty] && carte.tuilePraticable(tx, ty)) {
          viables[tx][ty] = true;
          file.add(new int[] {tx, ty});
        }
      }
    }
    return poche;
  }

  static boolean porteUnSeuil(GameMap carte, List<int[]> poche) {
    for (int[] pair : poche) {
      if (carte.tuiles[pair[0]][pair[1]] == TileType.PORTE) {
        return true;
      }
    }
    return false;
  }

  // Coût d'ouvrir la tuile `(tx,ty)` : 0 si elle est déjà praticable, 1 pour une forêt, 2 pour
  // de l'eau, 3 pour une montagne ; -1 hors limites, sur une tuile bloquée ou occupée, ou pour
  // tout autre terrain.
  static int coutDOuverture(GameMap carte, int tx, int ty) {
    // bloquees is a flat array indexed ty * LARGEUR + tx, whereas tuiles is indexed [tx][ty].
    if (!carte.dansLesLimites(tx, ty) || carte.bloquees[ty * GameMap.LARGEUR + tx]
        || estOccupee(carte, tx, ty)) {
      return -1;
    }
    if (carte.tuilePraticable(tx, ty)) {
      return 0;
    }
    return switch (carte.tuiles[tx][ty]) {
      case FORET     -> 1;
      case EAU       -> 2;
      case MONTAGNE  -> 3;
      default        -> -1;
    };
  }

  // Ouvre le passage le moins coûteux depuis le pied d'une poche (ou une tuile voisine) jusqu'à une
  // tuile joignable à pied, en accumulant le coût de chaque terrain traversé (Dijkstra).
  // Renvoie vrai quand un tel chemin existe ; ses tuiles impraticables sont alors ouvertes.
  static boolean ouvrirUnPassageVers(GameMap carte, int sx, int sy) {
    Map<Long, Integer> cout = new HashMap<>();
    Map<Long, long[]> venuDe = new HashMap<>();
    PriorityQueue<long[]> file = new PriorityQueue<>((a, b) -> Long.compare(a[2], b[2]));
    // The seed itself and its four neighbours are tried as starts. A walkable seed starts at cost
    // 0, and a blocked or occupied start is dropped. If all five are dropped, the method returns
    // false.
    int[][] departs = new int[][] {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    for (int[] d : departs) {
      int tx = sx + d[0];
      int ty = sy + d[1];
      int c = coutDOuverture(carte, tx, ty);
      if (c >= 0) {
        cout.put(cle(tx, ty), c);
        file.add(new long[] {tx, ty, c});
      }
    }
    while (!file.isEmpty()) {
      long[] noeud = file.poll();
      int x = (int) noeud[0];
      int y = (int) noeud[1];
      if (noeud[2] > cout.getOrDefault(cle(x, y), Integer.MAX_VALUE)) {
        continue; // entrée périmée par un chemin moins cher
      }
      // Costs are never negative, so the first joinable tile popped is reached at least cost.
      // Walkable tiles cost 0, so the path may cross them freely.
      if (carte.joignableAPied(x, y)) { // relie la poche à la zone joignable
        long[] courant = {x, y};
        while (courant != null) {
          if (!carte.tuilePraticable((int) courant[0], (int) courant[1])) {
            carte.ouvrir((int) courant[0], (int) courant[1]);
          }
          // Tiles entered only as starts have no predecessor, which ends the walk back.
          courant = venuDe.get(cle((int) courant[0], (int) courant[1]));
        }
        return true;
      }
      for (int[] v : GameMap.COTES) {
        int nx = x + v[0];
        int ny = y + v[1];
        int c = coutDOuverture(carte, nx, ny);
        if (c < 0) {
          continue;
        }
        // The sum is held in a long and stored as an int.
        long total = noeud[2] + c;
        if (total < cout.getOrDefault(cle(nx, ny), Integer.MAX_VALUE)) {
          cout.put(cle(nx, ny), (int) total);
          venuDe.put(cle(nx, ny), new long[] {x, y});
          file.add(new long[] {nx, ny, total});
        }
      }
    }
    return false;
  }

  static long cle(int tx, int ty) {
    // tx goes in the high 32 bits and ty in the low 32. The mask keeps a negative ty from
    // overwriting tx. For example, cle(2, 5) = 8589934597 and cle(0, -1) = 4294967295.
    return ((long) tx << 32) | (ty & 0xffffffffL);
  }

  // Une empreinte posée couperait-elle le monde piéton ? Vrai quand, sans ses tuiles, la marche
  // depuis le départ n'atteint plus toutes les autres tuiles de la zone joignable.
  static boolean couperaitLeMonde(GameMap carte, int[] emprise) {
    carte.zoneDeMarche();
    int perdues = 0;
    // An emprise is {x0, y0, x1, y1} with both corners inclusive. For example, {3, 4, 5, 6} covers
    // 9 tiles.
    for (int ty = emprise[1]; ty <= emprise[3]; ty++) {
      for (int tx = emprise[0]; tx <= emprise[2]; tx++) {
        if (carte.joignableAPied(tx, ty)) {
          perdues++;
        }
      }
    }
    if (perdues == 0) {
      return false; // l'empreinte ne prend aucune tuile joignable
    }
    // This is a local shortcut. Only when the ring looks split is the full walk run.
    if (couronneDUnSeulTenant(carte, emprise)) {
      return false; // la couronne reste d'un seul tenant autour de l'empreinte
    }
    // The walk counts every walkable tile reached outside the footprint. A result of -1 is
    // compared the same way.
    return marcheSansLEmpreinte(carte, emprise) != carte.tuilesDeLaZone - perdues;
  }

  // Nombre de tuiles praticables atteintes depuis le départ de la marche sans traverser
  // l'empreinte ; -1 si le départ est dans l'empreinte ou impraticable.
  static int marcheSansLEmpreinte(GameMap carte, int[] e) {
    int[] depart = carte.departDeLaMarche();
    if (dansLEmpreinte(e, depart[0], depart[1]) || !carte.tuilePraticable(depart[0], depart[1])) {
      return -1;
    }
    boolean[] vue = new boolean[GameMap.LARGEUR * GameMap.HAUTEUR];
    ArrayDeque<int[]> pile = new ArrayDeque<>();
    pile.add(depart);
    vue[depart[1] * GameMap.LARGEUR + depart[0]] = true;
    // The count starts at 1 for the starting tile. poll takes from the head, but the visiting
    // order does not change the count.
    int n = 1;
    while (!pile.isEmpty()) {
      int[] c = pile.poll();
      for (int[] v : GameMap.COTES) {
        int tx = c[0] + v[0];
        int ty = c[1] + v[1];
        if (carte.dansLesLimites(tx, ty) && !vue[ty * GameMap.LARGEUR + tx]
            && carte.tuilePraticable(tx, ty) && !dansLEmpreinte(e, tx, ty)) {
          vue[ty * GameMap.LARGEUR + tx] = true;
          n++;
          pile.add(new int[] {tx, ty});
        }
      }
    }
    return n;
  }

  static boolean dansLEmpreinte(int[] e, int tx, int ty) {
    return tx >= e[0] && tx <= e[2] && ty >= e[1] && ty <= e[3];
  }

  // Une tuile déjà prise par une trace d'eau ou par l'empreinte d'une curiosité.
  static boolean estOccupee(GameMap carte, int tx, int ty) {
    for (GameMap.TraceEau t : carte.tracesEau()) {
      if (t.tx() == tx && t.ty() == ty) {
        return true;
      }
    }
    for (GameMap.PointPose p : carte.curiosites()) {
      int[] e = GameMap.empreinteDe(p.point(), p.tx(), p.ty());
      if (tx >= e[0] && tx <= e[2] && ty >= e[1] && ty <= e[3]) {
        return true;
      }
    }
    return false;
  }

  // Vrai quand toutes les tuiles praticables de la couronne autour de l'empreinte se rejoignent
  // sans traverser l'empreinte, en restant dans une fenêtre de 4 tuiles autour d'elle.
  static boolean couronneDUnSeulTenant(GameMap carte, int[] e) {
    List<int[]> ceinture = new ArrayList<>();
    for (int ty = e[1] - 1; ty <= e[3] + 1; ty++) {
      for (int tx = e[0] - 1; tx <= e[2] + 1; tx++) {
        boolean couronne = ty == e[1] - 1 || ty == e[3] + 1 || tx == e[0] - 1 || tx == e[2] + 1;
        if (couronne && carte.dansLesLimites(tx, ty) && carte.tuilePraticable(tx, ty)) {
          ceinture.add(new int[] {tx, ty});
        }
      }
    }
    // With fewer than two ring tiles there is nothing to keep joined.
    if (ceinture.size() < 2) {
      return true;
    }
    // Marge de la fenêtre de recherche autour de l'empreinte.
    final int halo = 4;
    Set<Long> vus = new HashSet<>();
    ArrayDeque<int[]> file = new ArrayDeque<>();
    file.add(ceinture.get(0));
    vus.add(cle(ceinture.get(0)[0], ceinture.get(0)[1]));
    while (!file.isEmpty()) {
      int[] c = file.poll();
      for (int[] v : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
        int tx = c[0] + v[0];
        int ty = c[1] + v[1];
        boolean dedans = dansLEmpreinte(e, tx, ty);
        boolean pres = tx >= e[0] - halo && tx <= e[2] + halo
            && ty >= e[1] - halo && ty <= e[3] + halo;
        if (dedans || !pres) {
          continue; // dans l'empreinte ou hors de la fenêtre : ignorée
        }
        // vus.add both tests and marks the tile in one step.
        if (carte.dansLesLimites(tx, ty) && carte.tuilePraticable(tx, ty) && vus.add(cle(tx, ty))) {
          file.add(new int[] {tx, ty});
        }
      }
    }
    for (int[] c : ceinture) {
      if (!vus.contains(cle(c[0], c[1]))) {
        return false;
      }
    }
    return true;
  }
}
