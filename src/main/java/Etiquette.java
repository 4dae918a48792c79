// Structure de description d'une etiquette (posee / rencontree)

class Etiquette {

  private String nom;
  private int    adresse;

  /**
   * Label name and address, both fixed once built.
   */
  public Etiquette(String nom, int adresse) {
    this.adresse = adresse;
    this.nom = nom;
  }
  
  public int adresse() {
    return adresse;
  }

  public String nom() {
    return nom;
  }

  /**
   * Prints one line 'nom : adresse', e.g. 'fin : 40', to standard output.
   */
  public void affiche() {
    System.out.println(nom+" : "+adresse);
  }
  
}
