import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

// unite d'entrees/sorties : les ports P0 a P7 que lisent IN et qu'ecrit OUT

class UE extends JFrame {

  private BlocDeRegistres ports;

  public UE(int X, int Y) {
    super("Périphériques");
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setResizable(false);
    setLocation(X,Y);
    setIconImage(new ImageIcon(getClass().getResource("icone1.GIF")).getImage());
    ports = new BlocDeRegistres(8);
    for(int i=0; i<8; i=i+1) {
      ports.ajouterRegistre(new Registre("P"+i,Microprocesseur.TAILLE_REGISTRES));
    }
    getContentPane().add(ports);
    pack();
    setVisible(true);
  }

  public void animer(int etat) {
    ports.animer(etat);
  }

  public void inanimer() {
    ports.inanimer();
  }

  /**
   * Demande a l'utilisateur la valeur presente sur le port, jusqu'a obtenir un nombre decimal.
   */
  public long lirePort(int port) {
    Registre registre = ports.retournerRegistre(port);
    while(true) {
      String reponse = JOptionPane.showInputDialog(this,"Valeur présente sur le port P"+port+" :");
      try {
        registre.ecrire(Long.parseLong(reponse));
        return registre.lire();
      }
      catch(NumberFormatException nfe) {
        new BoiteAlarme(this,"Valeur incorrecte");
      }
    }
  }

  public void ecrirePort(int port, int valeur) {
    ports.retournerRegistre(port).ecrire(valeur);
  }

}
