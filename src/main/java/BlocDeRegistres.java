/*
 * Holds a fixed column of Registre panels, one per grid row, filled in order by ajouterRegistre
 * and found by index or name; the state methods pass one call to every slot, so all nb must be
 * filled first.
 */
import java.awt.GridLayout;

import javax.swing.JPanel;

class BlocDeRegistres extends JPanel {

  private Registre[] tableau;
  private int courant;
  
  public BlocDeRegistres(int nb) { // creer une colonne de nb Registres
    tableau = new Registre[nb];
    courant = 0;
    GridLayout grille = new GridLayout(nb,1,0,0);
    this.setLayout(grille);
  }

  public void ajouterRegistre(Registre nouveau) {
    // Each call takes the next free slot, so more than nb calls throw.
    tableau[courant] = nouveau;
    add(tableau[courant]);
    courant = courant + 1;
  }

  public Registre retournerRegistre(int i) {
    return tableau[i];
  }

  public Registre retournerRegistre(String adr) {
    int i=0;
    // With no matching name, i runs past the filled slots and the lookup throws.
    while ( ! tableau[i].nom().equals(adr) ) {
      i = i + 1;
    }
    return tableau[i];
  }

  public void animer(int niveau) {
    for(int i=0; i<tableau.length; i=i+1)
      tableau[i].animer(niveau);
  }

  public void inanimer() {
    for(int i=0; i<tableau.length; i=i+1)
      tableau[i].inanimer();
  }

  public void ranimer() {
    for(int i=0; i<tableau.length; i=i+1)
      tableau[i].ranimer();
  }
  
  public void desanimer() {
    for(int i=0; i<tableau.length; i=i+1)
      tableau[i].desanimer();
  }
  
}
