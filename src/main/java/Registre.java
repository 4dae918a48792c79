import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/* Objet graphique heritant de JPanel */
/* Simule un registre de bits numerotes de 0 (bit de poids faible) a taille-1 (bit de poids fort) */
class Registre extends JPanel
{
  private static long hazard= 0;

  /**
   * Each value equals its combo box position in Choix minus one. Reordering them changes what each
   * menu entry selects.
   */
  public static final int DECIMAL_NON_SIGNE= 0; // Les modes d'affichage
  public static final int DECIMAL_SIGNE= 1;
  public static final int BINAIRE= 2; 
  public static final int HEXADECIMAL= 3;
  public static final int INSTRUCTION= 4;
  public static final int ASCII= 5;

  private JLabel nom; // L'identifiant du registre
  private JTextField contenu; // Le zone reservee au contenu du registre
  private int mode= DECIMAL_NON_SIGNE; // Le mode d'affichage initial
  private long valeur; // la valeur stockee
  private int taille; // sa taille en bits
  private long valeurMax; // Le nombre de valeurs differentes offertes 
  private long valeurMoitie; // signification differente selon mecanisme
  private boolean anime= false; // Animation de l'affichage lors d'une lecture ou ecriture

  private boolean sauveAnime; // Permet de suspendre temporairement l'animation

  private Color coulLire= new Color(0,255,0);
  private Color coulEcrire= new Color(255,0,0);

  private int tempo; // Temps de maintien en millisecondes de la couleur en cas d'animation

  /* Constructeur : nom, taille (le reste est initialise par defaut) */
  /* Le registre est initialise a une valeur aleatoire */
  /* Le mode d'affichage est initialise a DECIMAL_NON_SIGNE */
  /* L'animation n'est pas mise en oeuvre */
  public Registre(String s, int t)
  {
    nom= new JLabel(" "+s+" ");
    // valeurMax is 2^taille and valeurMoitie is 2^(taille/2). For taille 8 they are 256 and 16, so
    // each half holds 4 bits.
    taille= t; // On calcule les valeurs maximum et moitie
    valeurMax= 1;
    for (int i= 0; i < taille; i++)
      valeurMax= valeurMax * 2;
    valeurMoitie= 1;
    for (int i= 0; i < taille / 2; i++)
      valeurMoitie= valeurMoitie * 2;
    contenu= new JTextField(taille+1);
    contenu.setOpaque(true);
    contenu.setFont(new Font("Monospaced",Font.PLAIN,12));
    contenu.setBackground(new Color(255,255,255));
    contenu.setForeground(Color.black);
    contenu.setEditable(false);
    contenu.addMouseListener(new Modifier());
    
    // Valeur aleatoire
    long val;
    Random rand;
    // After the first register, each new Random is seeded with the value drawn for the previous
    // register. The initial values of all registers therefore follow from the first draw.
    if (hazard != 0)
    	rand= new Random(hazard);
    else
    	rand= new Random();
    val= (long)(rand.nextFloat() * valeurMax);
    hazard= val;
    // The float product can round up to valeurMax itself, which is one past the largest storable
    // value.
    if (val == valeurMax)
    	val-= 1;
    modifier(val);
    
    this.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    add(nom);
    add(contenu);      
    afficher();
  }

  public long valeurMax()
  {
    return valeurMax;
  }

  public long valeurMoitie()
  {
    return valeurMoitie;
  }

  /* Active la colorisation temporaire lors d'un acces en lecture ou ecriture */
  /* te est la valeur en millisecondes de la temporisation */
  public void animer(int te)
  {
    anime= true;
    // sauveAnime remembers the setting so that desanimer can suspend animation and ranimer can
    // restore it. inanimer clears both.
    sauveAnime= true;
    tempo= te;
  }

  public void inanimer()
  {
    anime= false;
    sauveAnime= false;
  }

  public void desanimer()
  {
    anime= false;
  }

  public void ranimer()
  {
    anime= sauveAnime;
  }

  public void choisirMode(int nouvMode)
  {
    mode= nouvMode;
    afficher();
  }

  public void flashLire()
  {
    if (!anime)
      return;
    contenu.setBackground(coulLire);
    // Blocks the calling thread for tempo ms. An interrupt cuts the wait short and is ignored.
    try
    {
      Thread.sleep(tempo);
    }
    catch (InterruptedException e)
    {
    }
    contenu.setBackground(Color.white);
  }

  public void flashEcrire()
  {
    if (!anime)
      return;
    contenu.setBackground(coulEcrire);
    try
    {
      Thread.sleep(tempo);
    }
    catch (InterruptedException e)
    {
    }
    contenu.setBackground(Color.white);
  }

  public void ecrire(long i)
  {
    modifier(i);
    flashEcrire();
  }

  public void copier(Registre r)
  {
    // A source no wider than this register is copied as a whole value. A wider source gives only
    // its low taille bits, written one by one without flashes.
    if (this.taille >= r.taille())
    	this.ecrire(r.lire());
    else
    { // On recopie bit par bit
    	for (int i= 0; i < this.taille; i++)
    		this.ecrireBit(i,r.lireBit(i));
    }
  }

  public void ecrireHaut(long i)
  {
    // Replaces the upper half and keeps the lower one. With 8 bits and valeur 58 (0x3A),
    // ecrireHaut(5) gives 5*16 + 10 = 90 (0x5A).
    modifier(i * valeurMoitie + valeur % valeurMoitie);
    flashEcrire();
  }

  public void ecrireBas(long i)
  {
    // Keeps the upper half and replaces the lower one. i is not masked, so a value of valeurMoitie
    // or more spills into the upper half.
    modifier((valeur / valeurMoitie) * valeurMoitie + i);
    flashEcrire();
  }

  public void ecrireBin(String chaine)
  {
    // Any character other than '1' counts as 0, and an empty string writes 0. The value goes
    // through modifier, so there is no write flash.
    long val= 0;
    for (int i= 0; i < chaine.length(); i++)
    {
      val= val * 2;
      if (chaine.charAt(i) == '1')
        val+= 1;
    }
    modifier(val);
  }
  
  /* Pour mettre un bit a 0 ou a 1 */
  /* On lit le registre en binaire, on modifie un seul bit, on le reecrit */
  /* Le bit 0 est numerote le plus a droite (poids faible) */
  public void ecrireBit(int i, boolean b)
  { if (i < 0 || i >= this.taille)
      return;
    i= this.taille - i - 1; /* numerotation inversee */
    StringBuffer s= new StringBuffer(lireBin()); /* On recupere la chaine en binaire */
    if (b)
    	s.setCharAt(i,'1'); /* On change le caractere associe au bit */
    else
    	s.setCharAt(i,'0');
    this.ecrireBin(s.toString()); /* On modifie le registre a partir de la chaine */
  }

  public long lire()
  {
      flashLire();
      // modifier never stores a negative valeur. Were one stored, adding valeurMax would give the
      // unsigned reading, so with 8 bits -128 would read as 128.
      if (valeur < 0) // Valeur negative stockee
        return valeur + valeurMax; // On le neutralise
      else
    	return valeur;
  }

  public long lireER() // Lecture en ER
  {
    flashLire();
    // The top bit is taken as the sign: with 8 bits, 200 reads as 200 - 256 = -56.
    if (lireBit(taille - 1)) // Si le bit de signe est a "1"
    	return valeur - valeurMax;
    else
    	return valeur;
  }

  public long lireHaut()
  {
    flashLire();
    return valeur / valeurMoitie;
  }

  public long lireHautER()
  {
    flashLire();
    long l= valeur / valeurMoitie;
    // The upper half takes its sign from the register's top bit: a high nibble of 12 reads as 12 -
    // 16 = -4.
    if (lireBit(taille - 1))
    	return l - valeurMoitie;
    else
    	return l;
  }

  public long lireBas()
  {
    flashLire();
    return valeur % valeurMoitie;
  }

  public long lireBasER()
  {
    flashLire();
    long l= valeur % valeurMoitie;
    // The lower half takes its sign from its own top bit, bit taille/2 - 1.
    if (lireBit(taille / 2 - 1))
    	return l - valeurMoitie;
    else 
    	return l;
  }

  /* Retourne la valeur d'un des bits du registre */
  /* i est la position recherchee */
  /* Le bit 0 est numerote a droite (poids le plus faible) */
  public boolean lireBit(int i)
  {
    // An index outside 0..taille-1 reads as 0 without error.
    if (i < 0 || i >= taille)
      return false;
    
    // lireBin puts bit taille-1 first, so bit i sits at string index taille-1-i.
    i= taille - i - 1; /* numerotation inversee */
    if (lireBin().charAt(i) == '1')
      return true;
    else
      return false;
  }

  /* Retourne une chaine donnant le contenu binaire du registre */
  public String lireBin()
  {
	  String c;
	  for (c= Long.toBinaryString(valeur); c.length() < taille; c= new String("0").concat(c));
	  // Padding to taille digits and then keeping the last taille characters also trims the
	  // 64-digit form of a negative valeur to the register width.
	  return c.substring(c.length()-taille);
  }

  /* Retourne une chaine donnant le contenu hexadecimal du registre */
  public String lireHex()
  {
	  String c;
	  // Only taille/4 hex digits are kept, which is 2 for 8 bits. When taille is not a multiple of
	  // 4, the leftover top bits are not shown.
	  for (c= Long.toHexString(valeur); c.length() < taille / 4; c= new String("0").concat(c));
	  return c.substring(c.length()-taille / 4).toUpperCase();
  }

  public String nom()
  {
    return nom.getText().trim();
  }

  public int taille()
  {
    return taille;
  }

  public boolean positif() // Vrai si le contenu est interprete comme positif
  {
    return !lireBit(taille - 1); // Vrai si le bit de signe est nul
  }

  /* Pour modification de la valeur (sans animation) */
  /* Les depassements de capacite sont traites */
  private void modifier(long i)
  {
	  // Inputs at or above valeurMax are reduced modulo valeurMax, so with 8 bits 300 is stored as
	  // 44. Inputs at or below -(valeurMax/2) are brought back into 0..valeurMax-1; with 8 bits,
	  // -128 is stored as 128.
	  if (i >= valeurMax || i <= - (valeurMax / 2)) // Depassement de capacite
	  { if (i >= valeurMax)
		  this.valeur= i % valeurMax;
	  else 
		  this.valeur= (i % valeurMax + valeurMax) % valeurMax;
		  afficher();
	  } 
	  else // Valeur acceptee	 
	  { if (i < 0)
	      valeur= valeurMax + i; // Toute valeur negative rentre dans le calcul modulo
		else
		valeur= i;
		  afficher();
	  }
  }

  private void afficher()
  {
    switch (mode)
    {
      // lire and lireER trigger the read flash when animation is on, so redrawing in these two
      // modes also pauses.
      case DECIMAL_NON_SIGNE: contenu.setText(String.valueOf(lire())); break;
      case DECIMAL_SIGNE:  contenu.setText(String.valueOf(lireER())); break;
      case BINAIRE:  contenu.setText(lireBin());  break;
      case HEXADECIMAL:  contenu.setText(lireHex());  break;
      case INSTRUCTION: // On affiche le mnemonique de l'instruction
      { Instruction i= new Instruction(valeur);
      	contenu.setText(i.mnemonique());
        break;
      }
      case ASCII:
      { if (valeur < 0 || valeur > 255)
      	  contenu.setText("Code non ASCII");
        else
        { char[] tabChar= new char[1];
          tabChar[0]= (char)valeur; 
          contenu.setText("'" + new String(tabChar) + "'");
        }
        break;
      }
    }
  }

  private class Modifier extends MouseAdapter
  {
    public synchronized void mouseClicked(MouseEvent e)
    {
      new Choix();
    }
  }

  private class Choix extends JDialog implements ActionListener
  {
    private JComboBox choixMode;

    public Choix()
    {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // The dialog opens just below the register field on screen.
      setLocation(contenu.getLocationOnScreen().x,contenu.getLocationOnScreen().y+contenu.getHeight());
      choixMode= new JComboBox();
      choixMode.setFont(new Font("Monospaced",Font.BOLD,12));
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

    public synchronized void actionPerformed(ActionEvent e)
    {
      int i= choixMode.getSelectedIndex();
      // Index 0 is the prompt line and leaves the dialog open. Entries 1 to 6 map to modes 0 to 5,
      // so the mode constants must keep the order of this list.
      if (i != 0)
      { choisirMode(i-1);
        dispose();
      }
    }
  }
}
