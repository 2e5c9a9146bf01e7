package com.wellefen.vharoth.narrative;

import com.wellefen.vharoth.characters.Pnj;

import java.util.ArrayList;
import java.util.List;

/**
 * Les rapprochements possibles entre deux traces : chaque paire porte une déduction,
 * un degré de certitude et le PNJ qui y répond, avec une variante après le lien.
 */
public enum Rapprochement {

    LE_COMPTE_DES_BETES(Interet.NUEE_DU_BOIS, Quotidien.ARBRE_AUX_CHAUVES_SOURIS,
            "Le compte des bêtes", Certitude.HYPOTHESE,
            "Les silences de la nuée et l'arbre où Nils compte : les bêtes suivent ce que fait la Veine.",
            "Les silences de la nuée et l'arbre où Nils comptait : les bêtes suivaient ce que faisait la Veine.",
            Pnj.ENFANT, "Le compte des bêtes",
            List.of("Tu as compté avec elles. Alors on est deux.",
                    "Quand l'arbre se vide, c'est que la Veine change. Je le note aussi."),
            List.of("Tu avais compté avec elles. On était deux.",
                    "L'arbre s'est vidé pour de bon. Ce que je notais ne sert plus qu'à moi.")),

    LA_MEME_EAU(Interet.ABREUVOIR_KAPPAS, Quotidien.SECHOIR_DE_LISE,
            "La même eau", Certitude.CONCLUSION,
            "Le dépôt de la grève et le voile du linge : une seule matière, celle qui soigne et qui salit.",
            "Le dépôt de la grève et le voile du linge : une seule matière, celle qui soignait et qui salissait.",
            Pnj.LAVANDIERE, "La même eau",
            List.of("Le voile, c'est le dépôt. Sève le range ; moi, je le rince.",
                    "Les kappas boivent ce qu'on met dans les casiers. Personne ne l'avait dit comme ça."),
            List.of("Le voile, c'était le dépôt. Sève le rangeait ; moi, je le rinçais.",
                    "L'eau est claire depuis. Le linge sèche du premier coup, et je n'ai plus rien à rincer deux fois.")),

    CEUX_QU_ON_A_PAYES(Interet.REGISTRE_DES_PAYES, Interet.EFFETS_DU_POSTE,
            "Ceux qu'on a payés", Certitude.CONCLUSION,
            "Une paye non signée, des effets jamais repris : l'équipe n'est pas repartie.",
            null, Pnj.ERMITE, "Ceux qu'on a payés",
            List.of("La dernière ligne attend trois signatures, et les effets sont pliés au carré. Ils sont restés.",
                    "Ce que je suppose, et je l'écris comme tel : on les a mis aux postes. Je ne l'ai lu nulle part."),
            null),

    /**
     * The subject shown to the PNJ differs from the title here. Code that looks up by sujet must
     * not assume it equals titre.
     */
    UN_SEUL_CHANTIER(Interet.ATELIER_DE_LA_VEINE, Quotidien.BORNE_DU_PREMIER_ESCALIER,
            "Un seul chantier", Certitude.OBSERVATION,
            "Les gabarits de l'atelier et la marque en F de la borne : un seul chantier, du puits à la place.",
            null, Pnj.MAITRE, "Le mot du registre",
            List.of("Entretien, dit le registre. Des mains ont entretenu, de la borne à l'atelier.",
                    "Tu tiens les deux bouts. Je n'ai plus de mot pour te contredire."),
            null),

    /**
     * This pair has an after-link deduction but no after-link lines. After the link, the new
     * deduction shows with the old replies, because the two fallbacks are independent.
     */
    CE_QUI_BRILLE(Interet.PIERRE_AUX_DORURES, Interet.PISTE_DOREE,
            "Ce qui brille", Certitude.HYPOTHESE,
            "La résine du col et les ailes tombées : ce qui brille se prend au col, puis revient à l'arbre.",
            "La résine du col et les ailes tombées : ce qui brillait se prenait au col, puis revenait à l'arbre.",
            Pnj.ECLAIREUR, "Ce qui brille",
            List.of("Le col dore ce qui s'y frotte. Les bêtes, et le reste.",
                    "Je passais devant la pierre chaque semaine. Je ne l'avais pas rapprochée des ailes."),
            null),

    LES_PIERRES_REPRISES(Interet.PUITS_CONDAMNE, Quotidien.FONDATIONS_REPRISES,
            "Les pierres reprises", Certitude.HYPOTHESE,
            "Un puits dépouillé de son parement, un rang taillé sous le torchis : Ambre est bâtie de ce qu'on a remonté.",
            null, Pnj.ERMITE, "Les pierres reprises",
            List.of("Les mêmes biseaux, la même pierre. On n'a pas taillé deux fois.",
                    "Orin appelle ça le troisième lot : les maisons qui n'ont coûté que le transport."),
            null),

    CE_QU_ON_VEND(Quotidien.BANC_DE_LA_PLACE, Quotidien.ETAL_DE_MARN,
            "Ce qu'on vend", Certitude.OBSERVATION,
            "On parlait du dépôt sur le banc, on le vendait par prix à l'étal : Ambre a vécu de ce qu'elle puisait.",
            null, Pnj.DAME, "Ce qu'on vend",
            List.of("Marn vend ce que je range. Je compte en jours, lui en prix.",
                    "On n'a jamais dit le mot vendre. On l'a fait."),
            List.of("Marn vendait ce que je rangeais. Il ne reste rien à ranger, et il vend autre chose.",
                    "On n'a jamais dit le mot vendre. On l'a fait, des années.")),

    /**
     * EFFETS_DU_POSTE also appears in CEUX_QU_ON_A_PAYES, so this trace opens two rapprochements.
     */
    LA_CONSIGNE(Interet.EFFETS_DU_POSTE, Quotidien.CABANE_DE_KAEZ,
            "La consigne", Certitude.OBSERVATION,
            "Les effets pliés au fond du poste et la consigne clouée à la cabane : un poste, c'est quelqu'un qui reste.",
            null, Pnj.VEILLEUR, "La consigne",
            List.of("Une consigne clouée, et une gamelle au carré. Le même métier.",
                    "Eux n'ont pas eu de relève non plus. Je le sais depuis ta descente."),
            null);

    /** Le degré de certitude d'un rapprochement, et le mot qui le préfixe au carnet. */
    public enum Certitude {
        OBSERVATION("Observé"),
        HYPOTHESE("Hypothèse"),
        CONCLUSION("Conclusion");

        public final String mot;
        Certitude(String mot) { this.mot = mot; }
    }

    public final PointExaminable a;
    public final PointExaminable b;
    public final String titre;
    public final Certitude certitude;
    public final String deduction;
    /** La déduction après le lien ; null quand elle ne change pas. */
    private final String deductionApres;
    /** Le PNJ à qui parler de ce rapprochement. */
    public final Pnj interlocuteur;
    public final String sujet;
    private final List<String> reponse;
    /** Les répliques après le lien ; null quand elles ne changent pas. */
    private final List<String> reponseApres;

    /**
     * Nothing is checked here. a, b, deduction and reponse must be non-null for the accessors and
     * the List.of calls below to work. Only deductionApres and reponseApres may be null.
     */
    Rapprochement(PointExaminable a, PointExaminable b, String titre,
                  Certitude certitude, String deduction, String deductionApres,
                  Pnj interlocuteur, String sujet,
                  List<String> reponse, List<String> reponseApres) {
        this.a = a;
        this.b = b;
        this.titre = titre;
        this.certitude = certitude;
        this.deduction = deduction;
        this.deductionApres = deductionApres;
        this.interlocuteur = interlocuteur;
        this.sujet = sujet;
        this.reponse = reponse;
        this.reponseApres = reponseApres;
    }

    /** La ligne du carnet : le mot de certitude suivi de la déduction. */
    public String ligneDuCarnet(boolean apresLeLien) {
        // For example, HYPOTHESE gives "Hypothèse : " followed by the deduction.
        return certitude.mot + " : " + deduction(apresLeLien);
    }

    /** La déduction selon l'état du lien, avec repli sur la version d'avant. */
    public String deduction(boolean apresLeLien) {
        return apresLeLien && deductionApres != null ? deductionApres : deduction;
    }

    /** La déduction d'avant et, s'il y en a une, celle d'après. */
    public List<String> toutesLesDeductions() {
        // List.of rejects null elements, so deduction must never be null. The returned list cannot
        // be modified.
        return deductionApres == null ? List.of(deduction) : List.of(deduction, deductionApres);
    }

    /** Les répliques selon l'état du lien, avec repli sur celles d'avant. */
    public List<String> reponse(boolean apresLeLien) {
        // This returns the stored list itself, not a copy. For the shown constants it comes from
        // List.of and cannot be modified.
        return apresLeLien && reponseApres != null ? reponseApres : reponse;
    }

    /** Toutes les répliques, celles d'avant puis celles d'après s'il y en a. */
    public List<String> toutesLesRepliques() {
        // This is a fresh list each call, so callers may modify it without touching the stored
        // replies.
        List<String> tout = new ArrayList<>(reponse);
        if (reponseApres != null) tout.addAll(reponseApres);
        return tout;
    }

    /** La paire rapprochée, dans n'importe quel sens ; null si les deux traces ne lient rien. */
    public static Rapprochement entre(PointExaminable x, PointExaminable y) {
        // Comparison is by identity, so the arguments must be the very instances stored in the
        // pairs. A trace paired with itself gives null rather than a match.
        if (x == null || y == null || x == y) return null;
        for (Rapprochement r : values()) {
            // A pair matches in either order, and the first match in declaration order wins. A
            // trace such as EFFETS_DU_POSTE sits in two pairs, so both traces are needed to tell
            // them apart.
            if ((r.a == x && r.b == y)
                    || (r.a == y && r.b == x)) return r;
        }
        return null;
    }

    /** La trace fait-elle partie d'au moins un rapprochement ? */
    public static boolean estRapprochable(PointExaminable trace) {
        // Every shown pair has non-null traces, so a null argument returns false.
        for (Rapprochement r : values()) {
            if (r.a == trace || r.b == trace) return true;
        }
        return false;
    }
}
