/*
 * Maps the server's numeric module ids to named types with display labels. getByCode resolves an
 * id, toString shows the label, and getFileName derives the cached image file name from the
 * constant's name.
 */
package com.caltedor.xxetxy.data_loader;

public enum ModuleType {
    ACCUEIL(0, "Accueil"),
    FLYER(1, "Flyer"),
    PRODUITS(2, "Produits"),
    PANIER(3, "Panier"),
    PHOTOS(4, "Photos"),
    VIDEOS(5, "Videos"),
    ENSEIGNES(6, "Enseignes"),
    ACTUALITES(7, "Actualites"),
    LIVRE_DE_OR(8, "Livre d'or"),
    RESERVATION(9, "Reservation"),
    INFORMATIONS(10, "Informations"),
    TEXTE(11, "Texte"),
    QUIZZ(12, "Quizz"),
    ACTIVER_CALCUL_POIDS(13, "Activer le calcul du poids id\u00e9al"),
    ACTIVER_CALCUL_TAILLE(14, "Activer le calcul du m2"),
    ACTIVER_CALCUL_POURBOIRE(15, "Activer le calcul de pourboire"),
    TEXTES_FORMATE(16, "Textes Formate");

    int code;

    String label;

    ModuleType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
    
    /**
     * Scans all 17 constants in order and returns null for any code without a match, such as 17 or
     * -1, so callers must check for null.
     */
    public static ModuleType getByCode(int code) {
        for (ModuleType module : values()) {
            if(module.getCode() == code) {
                return module;
            }
        }
        return null;
    }

    /**
     * For example, LIVRE_DE_OR gives "livre_de_or.png"; it uses the constant name rather than the
     * label, so the name never contains spaces or apostrophes.
     */
    public String getFileName() {
        return new StringBuilder(name().toLowerCase()).append(".png").toString();
    }
}
