/*
 * Runs IN and OUT through the peripheral ports, answering the input dialog from the test thread
 * while the program thread waits on it. A non-numeric answer must raise an alarm and then ask
 * again. The smallest 32-bit value must be read back unchanged as a signed number.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UETest {

  @BeforeAll
  static void demarrer() throws Exception {
    Banc.demarrer();
  }

  /* Tape la reponse dans la question affichee et la valide */
  static void repondre(String reponse) throws Exception {
    // The question is a JOptionPane inside a shown dialog; the answer is typed into its first text
    // field and confirmed with its "OK" button on the event thread.
    JOptionPane question = Banc.attendre(() -> Banc.affiche(JOptionPane.class));
    assertEquals("Valeur présente sur le port P2 :", question.getMessage());
    Banc.edt(() -> {
      Banc.chercher(question, JTextField.class).setText(reponse);
      Banc.bouton(question, "OK").doClick();
    });
  }

  @Test
  void inEtOutPassentParLesPorts() throws Exception {
    // -21 read from P2 and doubled by ADD R1,R1 gives -42 on P3.
    Banc.charger(Banc.compiler("ports", ".CODE\nIN R1,2\nADD R1,R1\nOUT R1,3\nHLT\n", false, 100));
    List<Thread> fil = Banc.executer();
    repondre("vingt");
    assertEquals("Valeur incorrecte", Banc.alarme());
    repondre("-21");
    Banc.terminer(fil);
    UE ue = (UE) Banc.fenetre("Périphériques");
    BlocDeRegistres ports = Banc.chercher(ue, BlocDeRegistres.class);
    assertEquals(-21, ports.retournerRegistre(2).lireER());
    assertEquals(-42, ports.retournerRegistre(3).lireER());
    Banc.charger(Banc.compiler("minimum", ".CODE\nIN R1,2\nHLT\n", false, 100));
    fil = Banc.executer();
    // -2147483648 is the lowest signed 32-bit value; it must pass Long.parseLong and come back
    // from lireER unchanged.
    repondre("-2147483648");
    Banc.terminer(fil);
    assertEquals(-2147483648L, ports.retournerRegistre(2).lireER());
  }
}
