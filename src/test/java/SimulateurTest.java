/*
 * Checks the simulator's windows and dashboard from the outside. It covers the four frames at
 * start-up, the compiler's .mpc output and error log, loading a program and refusing an unreadable
 * one, the memory and register display modes, and the Quitter button. Every test goes through
 * Banc, so compiled files, dashboard settings and memory contents are shared between tests. Tests
 * that depend on that state set it up themselves before asserting.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SimulateurTest {

  /**
   * One data line per literal form: decimal, $ hexadecimal, % binary and a two-character string.
   * Comments containing quotes must not disturb compilation. The six data words fill addresses 0
   * to 5, so the code starts at 6.
   */
  static final String SOURCE =
      ".DATA\n"
    + "neg DW -5\n"
    + "pos DW 7\n"
    + "hex DW $1F\n"
    + "bin DW %101\n"
    + "mot DW \"Ok\" ; le \"mot\"\n"
    + ".CODE\n"
    + "ADD R1,5 ; ajoute \"5\"\n"
    + "HLT\n";

  /**
   * FOO R1 uses an unknown opcode and LD R1,[R7] an operand form the compiler rejects, so
   * compilation must fail.
   */
  static final String FAUX = ".CODE\nADD R1,5\nFOO R1\nLD R1,[R7]\nHLT\n";

  @BeforeAll
  static void demarrer() throws Exception {
    Banc.demarrer();
  }

  static String journal() {
    return Banc.chercher(Banc.fenetre("Compilateur"), JTextArea.class).getText();
  }

  @Test
  void demarrageOuvreLesQuatreFenetres() {
    for(String titre : new String[] {"Tableau de bord", "Microprocesseur", "Mémoire", "Périphériques"})
      assertNotNull(Banc.fenetre(titre), titre);
  }

  @Test
  void compilationEcritLeProgramme() throws Exception {
    File mpc = Banc.compiler("complet", SOURCE, false, 70);
    // The chooser opened by Compiler shows .asm files and hides .mpc ones, through its extension
    // filter.
    assertTrue(Banc.dernierChoix.getFileFilter().accept(new File("x.asm")));
    assertFalse(Banc.dernierChoix.getFileFilter().accept(new File("x.mpc")));
    assertTrue(journal().contains("Compilation sans erreur"));
    try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(mpc))) {
      // The .mpc file starts with the dashboard settings given to compiler (step mode off, clock
      // 70), then 6, the address of the first instruction, then the Vector of LigneExe lines.
      assertEquals(false, in.readObject());
      assertEquals(70, in.readObject());
      assertEquals(6, in.readObject());
      Vector lignes = (Vector) in.readObject();
      // Each row is type, address and content: $1F gives 31, %101 gives 5, and "Ok" takes one word
      // per character.
      long[][] attendu = {{50, 0, -5}, {51, 1, 7}, {52, 2, 31}, {53, 3, 5}, {58, 4, 'O'}, {58, 5, 'k'},
                          {60, 6, new Instruction("ADD", 'R', 1, 'V', 5).code()},
                          {60, 7, new Instruction("HLT").code()}};
      assertEquals(attendu.length, lignes.size());
      for(int i = 0; i < attendu.length; i++) {
        LigneExe l = (LigneExe) lignes.get(i);
        assertEquals(attendu[i][0], l.type());
        assertEquals(attendu[i][1], l.adresse());
        assertEquals(attendu[i][2], l.contenu());
      }
    }
  }

  @Test
  void compilationFautiveJournaliseEtNeDonneAucunProgramme() throws Exception {
    File mpc = Banc.compiler("faux", FAUX, true, 50);
    assertTrue(journal().contains("3: FOO R1\n**** Code d'opération inconnu ****"));
    assertTrue(journal().contains("4: LD R1,[R7]\n**** Opérande incorrect ****"));
    assertFalse(mpc.exists());
  }

  @Test
  void chaquePasseRepartHorsDeToutZone() throws Exception {
    // This first compile ends inside a .CODE zone. The next source opens with HLT before any
    // directive, and the error reported for it shows the zone is not carried over from the
    // previous compile.
    Banc.compiler("code", ".CODE\nHLT\n", true, 50);
    File mpc = Banc.compiler("horsZone", "HLT\n.CODE\nHLT\n", true, 50);
    assertTrue(journal().contains("1: HLT\n**** Ligne à l'extérieur d'une zone .CODE ou .DATA ****"));
    assertFalse(mpc.exists());
  }

  @Test
  void chargementPlaceLeProgramme() throws Exception {
    Banc.charger(Banc.compiler("charge", SOURCE, false, 70));
    Memoire m = Banc.micro.memoire();
    // Expected display of words 0 to 6 for each literal form: decimal, eight hex digits, 32 binary
    // digits, quoted characters and the instruction as source text.
    String[] textes = {"-5", "7", "0000001F", "00000000000000000000000000000101", "'O'", "'k'", "ADD R1,5"};
    for(int a = 0; a < textes.length; a++)
      assertEquals(textes[a], Banc.texte(m.accesMot(a)));
    // Loading sets CO to the start address and restores the step mode and clock saved in the file.
    assertEquals(6, Banc.micro.CO().lire());
    assertFalse(Banc.chercher(Banc.simulateur.getContentPane(), JCheckBox.class).isSelected());
    assertEquals(70, Banc.chercher(Banc.simulateur.getContentPane(), JSlider.class).getValue());
  }

  @Test
  void chargementSansProgrammeAlerteSansRienChanger() throws Exception {
    Banc.charger(Banc.compiler("avant", SOURCE, false, 70));
    // la compilation fautive change les reglages du tableau de bord, que le chargement doit laisser
    File vide = Banc.compiler("vide", FAUX, true, 20);
    // An ObjectOutputStream closed at once holds only the stream header, so the loader finds no
    // object to read.
    new ObjectOutputStream(new FileOutputStream(vide)).close();
    // choisir returns before the load finishes because the alarm is modal; the test closes the
    // alarm first, then waits on the latch.
    CountDownLatch fini = Banc.choisir("Charger un programme", vide);
    assertEquals("lecture d'adresse impossible", Banc.alarme());
    Banc.fin(fini);
    // CO, the step mode and clock left by the faulty compile, and the code at word 6 must all be
    // as they were before the load.
    assertEquals(6, Banc.micro.CO().lire());
    assertTrue(Banc.chercher(Banc.simulateur.getContentPane(), JCheckBox.class).isSelected());
    assertEquals(20, Banc.chercher(Banc.simulateur.getContentPane(), JSlider.class).getValue());
    assertEquals("ADD R1,5", Banc.texte(Banc.micro.memoire().accesMot(6)));
  }

  /* Ouvre le choix de la memoire, remplit les bornes et choisit le mode (index du menu) */
  static void choixMemoire(String debut, String fin, int index) throws Exception {
    JFrame memoire = (JFrame) Banc.fenetre("Mémoire");
    // The first menu item of the memory window opens the display-choice dialog.
    JMenuItem menu = Banc.chercher(memoire.getJMenuBar(), JMenuItem.class);
    Banc.edt(menu::doClick);
    JComboBox choix = Banc.attendre(() -> Banc.affiche(JComboBox.class));
    JTextField depuis = Banc.affiche(JTextField.class);
    // The end-address field is taken as the fourth child of the panel that holds the start field.
    JTextField jusqua = (JTextField) depuis.getParent().getComponent(3);
    Banc.edt(() -> { depuis.setText(debut); jusqua.setText(fin); });
    // invokeLater, not edt: the selection applies the range and may open a modal alarm, which
    // would keep invokeAndWait from returning.
    SwingUtilities.invokeLater(() -> choix.setSelectedIndex(index));
  }

  static String[] textes(int debut, int fin) {
    String[] t = new String[fin - debut + 1];
    for(int a = debut; a <= fin; a++)
      t[a - debut] = Banc.texte(Banc.micro.memoire().accesMot(a));
    return t;
  }

  @Test
  void modesDAffichageDesPlagesEtDesRegistres() throws Exception {
    Memoire m = Banc.micro.memoire();
    choixMemoire("602", "605", 4);
    // Once the combo box has vanished, the dialog has closed and the new mode has been applied.
    Banc.attendre(() -> Banc.affiche(JComboBox.class) == null);
    for(int a = 602; a <= 605; a++)
      assertEquals(String.format("%08X", m.lire(a)), Banc.texte(m.accesMot(a)));
    assertEquals(32, Banc.texte(m.accesMot(601)).length());
    assertEquals(32, Banc.texte(m.accesMot(606)).length());

    String[] avant = textes(610, 620);
    // A start above the end and a non-numeric end are both refused with the same alarm, and words
    // 610 to 620 keep the texts captured before.
    for(String[] bornes : new String[][] {{"620", "610"}, {"610", "fin"}}) {
      choixMemoire(bornes[0], bornes[1], 4);
      assertEquals("Adresses incorrectes", Banc.alarme());
      Banc.attendre(() -> Banc.affiche(JComboBox.class) == null);
      assertArrayEquals(avant, textes(610, 620));
    }

    Registre r1 = Banc.micro.registres().retournerRegistre("R1");
    JTextField champ = Banc.chercher(r1, JTextField.class);
    // A single mouse click on R1's field opens the same mode choice for that register alone, where
    // index 4 again gives eight hex digits.
    Banc.edt(() -> champ.dispatchEvent(new MouseEvent(champ, MouseEvent.MOUSE_CLICKED,
                                                      System.currentTimeMillis(), 0, 1, 1, 1, false)));
    JComboBox choix = Banc.attendre(() -> Banc.affiche(JComboBox.class));
    Banc.edt(() -> choix.setSelectedIndex(4));
    assertEquals(String.format("%08X", r1.lire()), Banc.texte(r1));
  }

  @Test
  void quitterTermineLeProgramme() throws Exception {
    // checkPermission allows every other check so the JVM keeps working while the manager is set;
    // checkExit turns System.exit into an exception that carries the status.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) { }
      public void checkExit(int statut) { throw new SecurityException("exit " + statut); }
    });
    try {
      // The exception thrown on the event thread comes back from invokeAndWait as an
      // InvocationTargetException; its cause's message shows that exit was called with status 0.
      InvocationTargetException e = assertThrows(InvocationTargetException.class,
          () -> Banc.edt(() -> Banc.bouton("Quitter le simulateur").doClick()));
      assertEquals("exit 0", e.getCause().getMessage());
    }
    finally {
      // Removed in every case so that later tests and the JVM itself can exit normally.
      System.setSecurityManager(null);
    }
  }
}
