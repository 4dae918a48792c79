/*
 * Builds the control window: a clock-speed slider, buttons to run and stop the processor, a
 * step-by-step checkbox, an LED, and buttons to load a compiled file, compile an assembly source
 * or quit. Running hands the shared Microprocesseur to a new thread, and stopping calls its
 * arreter. Loading reads a filtered object stream in a fixed order: step mode, slider value, start
 * address, then a Vector of LigneExe cells. The processor is built last and receives this frame.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

/* Boite de dialogue pour permettre a l'utilisateur de controler son ordinateur et charger des programmes */
class Simulateur extends JFrame
{
  private JButton charger;
  private JButton lancer;
  private JButton stop;
  private JButton compiler;
  private JButton quitter;
  private JCheckBox pasApas;
  /**
   * Left public, unlike the other controls, so code outside this class can reach the LED.
   */
  public LED led;
  private JSlider horloge;
  private Compilateur compilo;
  /**
   * Holds this frame so the inner listeners can use it as the parent of dialogs and alerts, since
   * their own this is the listener; it is set near the end of the constructor.
   */
  private Simulateur moi;

  private Microprocesseur microprocesseur;

  /**
   * Closing the window ends the whole JVM, including any processor thread still running.
   */
  private class GestionFenetre extends WindowAdapter
  { public synchronized void windowClosing(WindowEvent e)
    { System.exit(0);
    }
  }

  private class ActionQuitter implements ActionListener
  { public synchronized void actionPerformed(ActionEvent e)
  { System.exit(0);
  }
  }

  /**
   * Each click starts a new thread on the same processor object, so the Swing event thread is not
   * blocked while a program runs.
   */
  private class ActionExecuter implements ActionListener
  { public synchronized void actionPerformed(ActionEvent e)
    { new Thread(microprocesseur).start();
    }
  }

  private class ActionStopper implements ActionListener
  { public synchronized void actionPerformed(ActionEvent e)
    { microprocesseur.arreter();
    }
  }

  private class ActionCompiler implements ActionListener
  { public synchronized void actionPerformed(ActionEvent e)
    {
      String repertoireCourant = System.getProperty("user.dir");
      JFileChooser fileChooser = new JFileChooser(repertoireCourant);
      fileChooser.setAcceptAllFileFilterUsed(false);
      fileChooser.setDialogTitle("Fichier à compiler");
      ExampleFileFilter filtre = new ExampleFileFilter();
      filtre.addExtension("asm");
      filtre.setDescription("Fichiers sources assembleur");
      fileChooser.setFileFilter(filtre);
      fileChooser.setMultiSelectionEnabled(false);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      // Only APPROVE_OPTION does anything; cancel or error reaches the empty default.
      switch(fileChooser.showOpenDialog(moi))
      { case JFileChooser.APPROVE_OPTION:
      {
        File fichier = fileChooser.getSelectedFile();
        // The compiler receives the current step mode and slider position along with the chosen
        // file.
        compilo.compiler(fichier, modeExe(), horloge.getValue());
      }
      default:
    }
  }
  }

  /**
   * Registers are touched only after the three header objects are read, and memory only after the
   * whole Vector is read. A read error in the Vector therefore leaves CO already written but
   * memory unchanged.
   */
  private class ActionCharger implements ActionListener
  { public synchronized void actionPerformed(ActionEvent e)
    {
      String repertoireCourant = System.getProperty("user.dir");
      JFileChooser fileChooser = new JFileChooser(repertoireCourant);
      fileChooser.setAcceptAllFileFilterUsed(false);
      fileChooser.setDialogTitle("Fichier à charger");
      ExampleFileFilter filtre = new ExampleFileFilter();
      filtre.addExtension("mpc");
      filtre.setDescription("Fichiers compilés");
      fileChooser.setFileFilter(filtre);
      fileChooser.setMultiSelectionEnabled(false);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      switch(fileChooser.showOpenDialog(moi))
      { case JFileChooser.APPROVE_OPTION:
        File fichier = fileChooser.getSelectedFile();
        // Declared outside the try blocks so every later failure path can close the file.
        FileInputStream fls = null;
        try
        { fls = new FileInputStream(fichier);
        }
        catch (FileNotFoundException ex)
        { return;
        }
        ObjectInputStream objInput = null;
        try
        { objInput = new ObjectInputStream(fls);
          // The filter is set before the first readObject, so every object in the file, nested
          // ones included, passes through filtrerClasse; a rejected class makes readObject throw
          // an IOException handled below.
          objInput.setObjectInputFilter(Simulateur::filtrerClasse);
        }
        catch(IOException ex)
        { new BoiteAlarme(moi, "création de flot impossible");
          try { fls.close(); } catch(IOException ex2) { }
          return;
        }
        try
        { pasApas.setSelected((Boolean) objInput.readObject());
          horloge.setValue(((Integer) objInput.readObject()).intValue());
          int adresseDepart = ((Integer) objInput.readObject()).intValue();
          // Animation is switched off before the write so the load does not flash the register.
          microprocesseur.CO().inanimer();
          microprocesseur.CO().ecrire(adresseDepart);
          microprocesseur.CO().choisirMode(Registre.DECIMAL_NON_SIGNE);
        }
        catch(IOException ex)
        { new BoiteAlarme(moi, "lecture d'adresse impossible");
          try { fls.close(); } catch(IOException ex2) { }
          return;
        }
        catch(ClassNotFoundException ex)
        { new BoiteAlarme(moi, "problème de classe");
          try { fls.close(); } catch(IOException ex2) { }
          return;
        }
        Vector vector = null;
        try
        { vector = (Vector) objInput.readObject();
          // Closing the file stream here ends the read once the Vector is in hand; objInput is not
          // used again.
          fls.close();
        }
        catch (IOException ex)
        { new BoiteAlarme(moi, "lecture du fichier impossible");
          try { fls.close(); } catch(IOException ex2) { }
          return;
        }
        catch(ClassNotFoundException ex)
        { new BoiteAlarme(moi, "problème de classe");
          try { fls.close(); } catch(IOException ex2) { }
          return;
        }
        // Each entry writes its content at its own address, then picks that cell's display mode
        // from the entry type.
        for (int i = 0; i < vector.size(); i++)
        { LigneExe ligneExe = (LigneExe) vector.elementAt(i);

          microprocesseur.memoire().inanimer();
          microprocesseur.memoire().ecrire(ligneExe.adresse(), ligneExe.contenu());
          // Le mode d'affichage de la case memoire depend du type de la ligne
          switch (ligneExe.type())
          {
            case UniteSyntaxique.DECIMAL_NEGATIF: microprocesseur.memoire().choisirMode(ligneExe.adresse(), Registre.DECIMAL_SIGNE); break;
            case UniteSyntaxique.DECIMAL_POSITIF: microprocesseur.memoire().choisirMode(ligneExe.adresse(), Registre.DECIMAL_NON_SIGNE); break;
            case UniteSyntaxique.HEXADECIMAL: microprocesseur.memoire().choisirMode(ligneExe.adresse(), Registre.HEXADECIMAL); break;
            case UniteSyntaxique.BINAIRE: microprocesseur.memoire().choisirMode(ligneExe.adresse(), Registre.BINAIRE); break;
            case UniteSyntaxique.CARACTERE: microprocesseur.memoire().choisirMode(ligneExe.adresse(), Registre.ASCII); break;
            // Lines of type 60 are shown as instruction mnemonics.
            case 60: microprocesseur.memoire().choisirMode(ligneExe.adresse(), Registre.INSTRUCTION); break;
            // Any type not matched above is shown as unsigned decimal.
            default: microprocesseur.memoire().choisirMode(ligneExe.adresse(), Registre.DECIMAL_NON_SIGNE); break;
          }
        }
      }
    }
  }

  /**
   * Lays out nine rows in a two-column GridBagLayout, reusing one constraints object. Each
   * component takes the fill and anchor last set before it.
   */
  public Simulateur(int positionX, int positionY)
  { super("Tableau de bord");
    setResizable(false);
    setLocation(positionX,positionY);
    addWindowListener(new GestionFenetre());
    setIconImage(new ImageIcon(getClass().getResource("icone1.GIF")).getImage());
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    getContentPane().setLayout(gridbag);

    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.WEST;
    c.ipadx = 2; c.ipady = 2;
    c.insets = new Insets(1,1,1,1);
    c.weightx = 100.0; c.weighty = 100.0;

    JLabel titre = new JLabel("Réglage de la vitesse d'horloge", SwingConstants.CENTER);
    c.gridx = 0; c.gridy = 0; c.gridwidth = 2; c.gridheight = 1;
    gridbag.setConstraints(titre,c);
    getContentPane().add(titre);

    // lireTempo turns the position into a cycle time of (maximum minus value) times 20 ms: at the
    // initial 50 that gives (100-50)*20 = 1000 ms, and at 100 it gives 0.
    horloge = new JSlider(JSlider.HORIZONTAL,0,100,50);
    c.gridx = 0; c.gridy = 1; c.gridwidth = 2; c.gridheight = 1;
    gridbag.setConstraints(horloge,c);
    getContentPane().add(horloge);

    lancer = new JButton("Exécuter");
    lancer.addActionListener(new ActionExecuter());
    c.gridx = 0; c.gridy = 2; c.gridwidth = 1; c.gridheight = 1;
    gridbag.setConstraints(lancer,c);
    getContentPane().add(lancer);

    pasApas = new JCheckBox("Mode pas à pas", true);
    c.gridx = 1; c.gridy = 2; c.gridwidth = 1; c.gridheight = 1;
    gridbag.setConstraints(pasApas,c);
    getContentPane().add(pasApas);

    stop = new JButton("Stop");
    stop.addActionListener(new ActionStopper());
    c.gridx = 0; c.gridy = 3; c.gridwidth = 1; c.gridheight = 1;
    gridbag.setConstraints(stop,c);
    getContentPane().add(stop);

    led = new LED(20,getBackground());
    // The LED is neither stretched nor left-aligned, so these two settings are restored to BOTH
    // and WEST for the following rows.
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridx = 1; c.gridy = 3; c.gridwidth = 1; c.gridheight = 1;
    gridbag.setConstraints(led,c);
    getContentPane().add(led);

    JPanel barre = new JPanel();
    barre.setBackground(Color.black);
    barre.setPreferredSize(new Dimension(0,3));
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0; c.gridy = 4; c.gridwidth = 2; c.gridheight = 1;
    gridbag.setConstraints(barre,c);
    getContentPane().add(barre);

    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.WEST;
    charger = new JButton("Charger un programme");
    charger.addActionListener(new ActionCharger());
    c.gridx = 0; c.gridy = 5; c.gridwidth = 2; c.gridheight = 1;
    gridbag.setConstraints(charger,c);
    getContentPane().add(charger);

    compiler = new JButton("Compiler un programme");
    compiler.addActionListener(new ActionCompiler());
    c.gridx = 0; c.gridy = 6; c.gridwidth = 2; c.gridheight = 1;
    gridbag.setConstraints(compiler,c);
    getContentPane().add(compiler);

    quitter = new JButton("Quitter le simulateur");
    quitter.addActionListener(new ActionQuitter());
    c.gridx = 0; c.gridy = 7; c.gridwidth = 2; c.gridheight = 1;
    gridbag.setConstraints(quitter,c);
    getContentPane().add(quitter);

    JLabel credit = new JLabel("A. AUTEUR - Universite Exemple", SwingConstants.CENTER);
    credit.setFont(new Font("Times", Font.ITALIC, 10));
    credit.setForeground(Color.blue);
    c.gridx = 0; c.gridy = 8; c.gridwidth = 2; c.gridheight = 1;
    gridbag.setConstraints(credit,c);
    getContentPane().add(credit);

    compilo = new Compilateur();
    // pack runs before the processor is built, so getWidth gives the final width and the processor
    // window opens just to the right of this one.
    pack();
    moi = this;
    microprocesseur = new Microprocesseur(positionX + getWidth(), positionY, this);  // positionne a droite de l'interface
  }

  /* Classes admises dans un fichier compile : types de base, Vector et classes du simulateur */
  private static ObjectInputFilter.Status filtrerClasse(ObjectInputFilter.FilterInfo info)
  { Class<?> classe = info.serialClass();
    // serialClass is null when the filter checks only limits such as depth or reference counts,
    // and UNDECIDED leaves those to the stream.
    if (classe == null)
      return ObjectInputFilter.Status.UNDECIDED;
    // Arrays are unwrapped to their element type, so Integer[][] is judged as Integer.
    while (classe.isArray())
      classe = classe.getComponentType();
    // With no package declaration, getPackageName gives an empty string, so every class in the
    // unnamed package is accepted along with primitives, Vector and java.lang.
    if (classe.isPrimitive() || classe == Vector.class
        || classe.getPackageName().equals("java.lang")
        || classe.getPackageName().equals(Simulateur.class.getPackageName()))
      return ObjectInputFilter.Status.ALLOWED;
    // Anything else, for example a java.util class other than Vector, is refused and stops the
    // read.
    return ObjectInputFilter.Status.REJECTED;
  }

  /* Neutralise tous les boutons pendant l'execution d'un programme */
  public void desarmer()
  { charger.setEnabled(false);
    // Stop and the clock slider stay enabled, so a running program can still be halted or slowed.
    lancer.setEnabled(false);
    compiler.setEnabled(false);
    pasApas.setEnabled(false);
  }

  /* Reactualise tous les boutons a la fin de l'execution d'un programme */
  public void rearmer()
  { charger.setEnabled(true);
    // Re-enables exactly the four controls that desarmer turned off.
    lancer.setEnabled(true);
    compiler.setEnabled(true);
    pasApas.setEnabled(true);
  }

  /* Temps de repetition d'un cycle en ms */
  public int lireTempo()
  { return (horloge.getMaximum() - horloge.getValue()) * 20;
  }

  /**
   * True while the step-by-step box is ticked; a loaded file can set this box.
   */
  public boolean modeExe()
  { return pasApas.isSelected();
  }

  /**
   * Opens the window at the screen origin, with the processor window placed right after it.
   */
  public static void main(String[] args)
  { new Simulateur(0,0);
  }
}
