package com.wellefen.vharoth.maj;

/**
 * Orchestrateur de la boucle passive de mise à jour.
 */
public final class MiseAJour {


    /** Délai minimal entre deux vérifications, en secondes. */
      public static final long DELAI_ENTRE_DEUX_VERIFICATIONS = 86_400L;

    /** Source du temps, en secondes. */
    public interface Horloge {
        long secondes();
    }

    /**
     * Lecteur de manifeste.
     */
    public interface Canal {
        /** Le texte du manifeste publié. */
        String lireLeManifeste();
    }

    /**
     * Installeur du paquet proposé.
     */
    public interface Installeur {
        /** Installe le paquet proposé. */
        void installer(Manifeste paquet);
    }

    /** La boucle vivante, utilisée par les appels statiques. */
  private static MiseAJour courante;
  /**
   * This is set only by verifier and cleared only when an install fails. An older or equal
   * manifest leaves it as it is.
   */
  private Manifeste proposee;

    /** Pose la boucle vivante. */
  public static void poser(MiseAJour maj) {
      courante = maj;
  }

    /** Une proposition attend le regard du joueur.*/
  public static boolean annonceEnAttente() {
      return courante != null && courante.aQuelqueChoseAProposer();
  }

    /** La proposée, null quand aucune proposition ou encore si la boucle n'est pas vivante.*/
  public static Manifeste annoncee() {
      return courante == null ? null : courante.proposee();
  }

    /**
     * Installe la version annoncée via l'installeur de la boucle vivante.
     * Si l'installation lève, l'annonce est rejetée.
     */
  public static void installerLAnnoncee() {
      // Nothing happens without a live loop, a proposal and an installer. The two-argument
      // constructor leaves the installer null.
      if (courante == null || courante.proposee == null || courante.installeur == null) {
          return;
      }
      try {
          courante.installeur.installer(courante.proposee);
      } catch (Throwable amorceRatee) {
          // The proposal is dropped after a failed install, so annonceEnAttente turns false until
          // a later verifier finds a newer version.
          courante.proposee = null;
      }
  }

  private final Canal canal;
  private final int versionInstallee;
  private final Installeur installeur;

    /**Boucle sans installeur*/
  public MiseAJour(Canal canal, int versionInstallee) {
      this(canal, versionInstallee, null);
  }

    /** Construit la boucle derrière son canal. */
   public MiseAJour(Canal canal, int versionInstallee, Installeur installeur) {
        this.canal = canal;
        this.versionInstallee = versionInstallee;
        this.installeur = installeur;
   }

    /**Consulte le manifeste et compare la version publiée à celle installée*/
    public void verifier() {
        // With no positive installed version, the check is skipped and nothing is ever proposed.
        if (versionInstallee <= 0) {
            return; // Rien à comparer, pas de numéro installé.
            }
        Manifeste lu;
        try {
            lu = Manifeste.lire(canal.lireLeManifeste());
        } catch (Throwable horsConnexion) {
            return; // Canal injoignable ou lecture ratée : on ne propose rien.
        }
        if (lu == null) {
            return; // Manifeste illisible.
            }
        // Only a strictly greater versionCode is kept. An equal or older one does not clear an
        // earlier proposal.
        if (lu.versionCode() > versionInstallee) {
            proposee = lu; // Une version plus récente existe : on la propose sans l'installer.
        }
    }

    /** Une version plus récente attend le regard du joueur ? */
    public boolean aQuelqueChoseAProposer() {
        return proposee != null;
    }

    /** La proposition retenue, null tant qu'il n'y a rien à proposer. */
    public Manifeste proposee() {
        return proposee;
    }
}
