/* Unite arithmetique et logique : les operandes RA et RB, le resultat RS et les deux indicateurs de debordement */
/* ER : valeurs signees (lireER), EN : valeurs non signees (lire) */
class UAL extends BlocDeRegistres {

  private Registre RA, RB, RS;
  private boolean debordementER; // debordement en signe
  private boolean debordementEN; // debordement en non signe (retenue, emprunt ou bit sorti d'un decalage)

  public UAL(int taille) {
    super(3);
    RA = new Registre("RA",taille);
    RB = new Registre("RB",taille);
    RS = new Registre("RS",taille);
    ajouterRegistre(RA);
    ajouterRegistre(RB);
    ajouterRegistre(RS);
  }

  public void ecrireRA(long valeur) { RA.ecrire(valeur); }

  public void ecrireRB(long valeur) { RB.ecrire(valeur); }

  public void remplirRA(Registre r) { RA.copier(r); }

  public long lireRS() { return RS.lire(); }

  /* Le resultat est range dans RS comme un mot de n bits, de 0 a 2^n-1 */
  private void ranger(long resultat) { RS.ecrire(resultat & (RS.valeurMax()-1)); }

  private boolean horsBornesER(long resultat) {
    return resultat < -RS.valeurMax()/2 || resultat >= RS.valeurMax()/2;
  }

  public void add() {
    long a = RA.lireER(), b = RB.lireER();
    debordementER = horsBornesER(a+b);
    debordementEN = (a & (RS.valeurMax()-1)) + (b & (RS.valeurMax()-1)) >= RS.valeurMax();
    ranger(a+b);
  }

  public void sub() {
    long a = RA.lireER(), b = RB.lireER();
    debordementER = horsBornesER(a-b);
    debordementEN = (a & (RS.valeurMax()-1)) < (b & (RS.valeurMax()-1));
    ranger(a-b);
  }

  public void cmp() { sub(); }

  public void mul() {
    long produit = RA.lireER() * RB.lireER();
    debordementER = horsBornesER(produit);
    ranger(produit);
  }

  public void mulu() {
    long a = RA.lire(), b = RB.lire();
    // a*b >= 2^n se teste sans calculer le produit, qui peut depasser un long
    debordementEN = b != 0 && a > (RS.valeurMax()-1) / b;
    ranger(a*b);
  }

  public void div() { ranger(RA.lireER() / RB.lireER()); }

  public void divu() { ranger(RA.lire() / RB.lire()); }

  public void ou() { ranger(RA.lire() | RB.lire()); }

  public void et() { ranger(RA.lire() & RB.lire()); }

  public void neg() { ranger(-RA.lire()); }

  public void non() { ranger(~RA.lire()); }

  public void positionnerDebordementEN(boolean b) { debordementEN = b; }

  public boolean egal() { return RA.lire() == RB.lire(); }

  public boolean different() { return RA.lire() != RB.lire(); }

  public boolean inf() { return RA.lireER() < RB.lireER(); }

  public boolean infe() { return RA.lireER() <= RB.lireER(); }

  public boolean sup() { return RA.lireER() > RB.lireER(); }

  public boolean supe() { return RA.lireER() >= RB.lireER(); }

  public boolean infu() { return RA.lire() < RB.lire(); }

  public boolean infeu() { return RA.lire() <= RB.lire(); }

  public boolean supu() { return RA.lire() > RB.lire(); }

  public boolean supeu() { return RA.lire() >= RB.lire(); }

  public boolean deb() { return debordementER; }

  public boolean debu() { return debordementEN; }

}
