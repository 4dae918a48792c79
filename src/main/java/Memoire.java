/*
 * Shows a 1024-word memory as a scrolling column of Registre panels, one per address, each named
 * by its address padded to four digits and first set to Registre.BINAIRE. Reads, writes and
 * display changes go to the panel at the given child index, so the panel list itself holds the
 * memory. The menu item opens a Choix dialog, which applies one display mode to a checked address
 * range.
 */
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

// description de la memoire RAM

class Memoire extends JFrame {

  public static final int TAILLE_MEMOIRE = 1024;
  private JPanel mem;
  private JMenuBar barre;
  private JMenuItem mode;
  /**
   * Kept so the inner dialog can name this frame as the alert's parent, where this would mean the
   * dialog.
   */
  private JFrame moi = this;

  public Memoire(int largeur, int X, int Y) {
    super("Mémoire");
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setResizable(false);
    setLocation(X,Y);
    setIconImage(new ImageIcon(getClass().getResource("icone1.GIF")).getImage());
    barre = new JMenuBar();
    setJMenuBar(barre);
    mode = new JMenuItem("Mode d'affichage");
    barre.add(mode);
    mode.addActionListener(new Modifier());
    mem = new JPanel();
    JScrollPane scroll = new JScrollPane(mem);
    getContentPane().add(scroll);
    GridLayout g = new GridLayout(TAILLE_MEMOIRE,1,0,0);
    mem.setLayout(g);
    String s;
    Registre r=null;
    for(int i=0; i<TAILLE_MEMOIRE; i=i+1) {
      s = String.valueOf(i);
      // Pads to four digits, so address 7 is named 0007.
      while(s.length()<4) {
        s = new String("0").concat(s);
      }
      r = new Registre(s,largeur);
      r.choisirMode(Registre.BINAIRE);
      mem.add(r);
    }
    setSize(r.getPreferredSize().width+30,600);
    setVisible(true);
  }

  public void animer(int etat) {
    for(int i=0; i<TAILLE_MEMOIRE; i=i+1) {
      ((Registre) mem.getComponent(i)).animer(etat);
    }
  }
  
  public void inanimer() {
    for(int i=0; i<TAILLE_MEMOIRE; i=i+1) {
      ((Registre) mem.getComponent(i)).inanimer();
    }
  }

  /**
   * The address is cast to int and used as the child index, so it must be 0 to 1023, or
   * getComponent throws ArrayIndexOutOfBoundsException; the same holds for the accessors below.
   */
  public void choisirMode(long adresse, int mode) {
    ((Registre) mem.getComponent((int) adresse)).choisirMode(mode);
  }
    
  public void ecrire(long adresse, long mot) {
    ((Registre) mem.getComponent((int) adresse)).ecrire(mot);
  }

  public long lire(long adresse) {
    return ((Registre) mem.getComponent((int) adresse)).lire();
  }

  /**
   * Returns the panel rather than its value, for callers that need the Registre itself.
   */
  public Registre accesMot(long adresse) {
    return ((Registre) mem.getComponent((int) adresse));
  }
  //- MENU Mode d'affichage  --------------------------------------
  private class Modifier implements ActionListener {
    /**
     * Each click builds a new, separate Choix dialog.
     */
    public synchronized void actionPerformed(ActionEvent e) {
      new Choix();
    }
  }
  //- DIALOG Choix des adresses et du mode  ----------------------
  private class Choix extends JDialog implements ActionListener {
    //- decl ----------------------------------------------------------
    private JComboBox choixMode;
    private JTextField debut,fin;
    //- init du choix des adresses et du mode --------------------------
    public Choix() {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setLocation(mode.getLocationOnScreen().x,
                  mode.getLocationOnScreen().y+mode.getHeight());
      GridLayout gl = new GridLayout(4,1,0,0);
      getContentPane().setLayout(gl);
      getContentPane().add(new JLabel("Choix du mode d'affichage",JLabel.CENTER));
      getContentPane().add(new JLabel("Pour une plage d'adresses",JLabel.CENTER));
      JPanel jp = new JPanel();
      getContentPane().add(jp);
      jp.setLayout(new GridLayout(1,4,5,0));
      jp.add(new JLabel("depuis : ",JLabel.RIGHT));
      debut = new JTextField(4);
      jp.add(debut);
      jp.add(new JLabel("jusqu'à : ",JLabel.RIGHT));
      fin = new JTextField(4);
      jp.add(fin);
      choixMode = new JComboBox();
      choixMode.setFont(new Font("Monospaced",Font.BOLD,12));
      // Entry 0 is a prompt; the others are passed on as their index minus one, so 'Décimal non
      // signé' gives mode 0 and 'Caractère en ASCII' gives 5.
      choixMode.addItem("Choix du mode d'affichage ...");
      choixMode.addItem("Décimal non signé");
      choixMode.addItem("Décimal Signé");
      choixMode.addItem("Binaire");
      choixMode.addItem("Hexadécimal");
      choixMode.addItem("Instruction");
      choixMode.addItem("Caractère en ASCII");
      choixMode.addActionListener(this);
      getContentPane().add(choixMode);
      pack();
      setVisible(true);
      show();
    }
    //- action sur le choix -------------------------------------------
    public synchronized void actionPerformed(ActionEvent e) {
      // Picking the prompt entry does nothing and leaves the dialog open.
      if(choixMode.getSelectedIndex()!=0) {
        try {
          int a1 = Integer.parseInt(debut.getText());
          int a2 = Integer.parseInt(fin.getText());
          // Both ends must lie in 0 to 1023 and the start must not exceed the end, e.g. 10 to 5 is
          // refused.
          if(a1<0 || a1>=TAILLE_MEMOIRE || a2<0 || a2>=TAILLE_MEMOIRE || a1>a2 ) {
            new BoiteAlarme(moi,"Adresses incorrectes");
          }
          else {
            for(int a=a1; a<=a2; a=a+1) {
              choisirMode(a,choixMode.getSelectedIndex()-1);
            }
          }
        }
        catch(NumberFormatException nfe) {
          // Empty or non-numeric text ends up here with the same alert.
          new BoiteAlarme(moi,"Adresses incorrectes");
        }
        // Disposes after any real choice, valid or not; as the alert is modal, this runs only
        // after it closes.
        dispose();
      }
    }
  }
  
}
