/*
 * Drives the single shared simulator from test code the way a user would. It finds windows and
 * components by title, type or button text, clicks on the Swing event thread, answers file
 * choosers and alarm boxes, and waits for the program threads to finish. Every test class calls
 * demarrer first and then reaches the microprocessor through the static micro field. Clicks that
 * may open a modal dialog go through cliquer; the caller passes the returned latch to fin
 * afterwards, so the test thread stays free to answer the dialog in between.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/* Banc d'essai : un seul Simulateur pour tous les tests, manipule comme par un utilisateur */
class Banc {

  static Simulateur simulateur;
  static Microprocesseur micro;
  static JFileChooser dernierChoix;
  private static File dossier;

  /**
   * Synchronized and guarded by the null check, so that several test classes share one simulator
   * and one temporary folder; the microprocessor is the frame titled "Microprocesseur".
   */
  static synchronized void demarrer() throws Exception {
    if(simulateur == null) {
      simulateur = new Simulateur(0,0);
      micro = (Microprocesseur) fenetre("Microprocesseur");
      dossier = Files.createTempDirectory("simulateur").toFile();
    }
  }

  /**
   * Only frames currently showing count, and the title must match exactly; returns null when none
   * does.
   */
  static Frame fenetre(String titre) {
    for(Window w : Window.getWindows())
      if(w.isShowing() && w instanceof Frame && ((Frame) w).getTitle().equals(titre))
        return (Frame) w;
    return null;
  }

  /* Premier composant du type demande dans l'arbre de c (c compris) */
  static <T> T chercher(Component c, Class<T> type) {
    // Depth first: a component is tested before its children, and the first match in child order
    // wins.
    if(type.isInstance(c))
      return type.cast(c);
    if(c instanceof Container)
      for(Component fils : ((Container) c).getComponents()) {
        T t = chercher(fils, type);
        if(t != null)
          return t;
      }
    return null;
  }

  /* Composant du type demande dans un dialogue affiche */
  static <T> T affiche(Class<T> type) {
    // Only showing dialogs are searched, so the simulator's own frames are skipped; the search
    // runs a second time to return the match.
    for(Window w : Window.getWindows())
      if(w.isShowing() && w instanceof JDialog && chercher(w, type) != null)
        return chercher(w, type);
    return null;
  }

  /**
   * Polls up to 400 times at 25 ms, about ten seconds, then fails the test. Both null and
   * Boolean.FALSE mean "not yet", so the same helper waits either for a component to appear or for
   * a boolean condition such as a dialog having closed.
   */
  static <T> T attendre(Supplier<T> condition) throws InterruptedException {
    for(int i = 0; i < 400; i++) {
      T t = condition.get();
      if(t != null && !Boolean.FALSE.equals(t))
        return t;
      Thread.sleep(25);
    }
    throw new AssertionError("attente trop longue");
  }

  /**
   * The text must match exactly, spaces included, as with " OK " in alarme.
   */
  static AbstractButton bouton(Container c, String texte) {
    if(c instanceof AbstractButton && texte.equals(((AbstractButton) c).getText()))
      return (AbstractButton) c;
    for(Component fils : c.getComponents())
      if(fils instanceof Container) {
        AbstractButton b = bouton((Container) fils, texte);
        if(b != null)
          return b;
      }
    return null;
  }

  static AbstractButton bouton(String texte) {
    return bouton(simulateur.getContentPane(), texte);
  }

  /**
   * Runs r on the event thread and blocks until it returns; an exception thrown by r comes back
   * wrapped in InvocationTargetException.
   */
  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /* Clic dont l'action peut ouvrir un dialogue modal : le loquet tombe quand l'action est finie */
  static CountDownLatch cliquer(AbstractButton b) {
    CountDownLatch fini = new CountDownLatch(1);
    // invokeLater rather than invokeAndWait: doClick runs the action on the event thread, and a
    // modal dialog opened by the action keeps it from returning, so the test thread must not block
    // on it.
    SwingUtilities.invokeLater(() -> { b.doClick(); fini.countDown(); });
    return fini;
  }

  static void fin(CountDownLatch fini) throws InterruptedException {
    // Fails if the clicked action has not finished within 20 seconds.
    assertTrue(fini.await(20, TimeUnit.SECONDS));
  }

  /* Repond au selecteur de fichiers ouvert par le bouton */
  static CountDownLatch choisir(String texteBouton, File fichier) throws Exception {
    CountDownLatch fini = cliquer(bouton(texteBouton));
    dernierChoix = attendre(() -> affiche(JFileChooser.class));
    // Both calls run on the event thread; approveSelection closes the chooser so that the action
    // behind the button goes on with the chosen file.
    edt(() -> { dernierChoix.setSelectedFile(fichier); dernierChoix.approveSelection(); });
    return fini;
  }

  /* Ferme la boite d'alarme affichee et rend son message */
  static String alarme() throws Exception {
    BoiteAlarme boite = attendre(() -> {
      for(Window w : Window.getWindows())
        if(w.isShowing() && w instanceof BoiteAlarme)
          return (BoiteAlarme) w;
      return null;
    });
    // The message is the text of the first label in the box, trimmed; clicking its " OK " button
    // then closes the box.
    String message = chercher(boite, JLabel.class).getText().trim();
    edt(() -> bouton(boite.getContentPane(), " OK ").doClick());
    return message;
  }

  static void regler(boolean pasApas, int horloge) throws Exception {
    edt(() -> {
      // The first check box and the first slider of the dashboard are taken as the step-by-step
      // switch and the clock setting.
      chercher(simulateur.getContentPane(), JCheckBox.class).setSelected(pasApas);
      chercher(simulateur.getContentPane(), JSlider.class).setValue(horloge);
    });
  }

  /* Compile le source par le bouton du tableau de bord et rend le fichier .mpc */
  static File compiler(String nom, String source, boolean pasApas, int horloge) throws Exception {
    regler(pasApas, horloge);
    // Each source is written under its own name in the temporary folder. The returned .mpc file
    // exists only if the compiler wrote it, which the tests check after a faulty compile.
    File asm = new File(dossier, nom + ".asm");
    Files.writeString(asm.toPath(), source);
    fin(choisir("Compiler un programme", asm));
    return new File(dossier, nom + ".mpc");
  }

  static void charger(File mpc) throws Exception {
    fin(choisir("Charger un programme", mpc));
  }

  /* Clic sur Exécuter : rend le fil d'execution lance */
  static List<Thread> executer() throws Exception {
    // Threads alive before the click are left out, so the result holds only new threads whose
    // default name begins with "Thread-". Because the click runs through invokeAndWait, a thread
    // it starts is already present in the second snapshot.
    Set<Thread> avant = Thread.getAllStackTraces().keySet();
    edt(() -> bouton("Exécuter").doClick());
    List<Thread> nouveaux = new ArrayList<>();
    for(Thread t : Thread.getAllStackTraces().keySet())
      if(!avant.contains(t) && t.getName().startsWith("Thread-"))
        nouveaux.add(t);
    return nouveaux;
  }

  static void terminer(List<Thread> fils) throws Exception {
    for(Thread t : fils) {
      t.join(20000);
      assertFalse(t.isAlive());
    }
    // An empty task on the event thread lets updates queued by the program thread reach the
    // display before the caller asserts on it.
    edt(() -> { });
  }

  /* Compile, charge et execute jusqu'a HLT, horloge au maximum */
  static Microprocesseur lancer(String source) throws Exception {
    charger(compiler("programme", source, false, 100));
    terminer(executer());
    return micro;
  }

  /**
   * lire gives the register's unsigned value and lireER its signed one.
   */
  static long lire(String registre) {
    return micro.registres().retournerRegistre(registre).lire();
  }

  static long lireER(String registre) {
    return micro.registres().retournerRegistre(registre).lireER();
  }

  /**
   * A register's displayed text is that of the first text field inside its component; the test
   * fails if there is none.
   */
  static String texte(Registre r) {
    JTextField champ = chercher(r, JTextField.class);
    assertNotNull(champ);
    return champ.getText();
  }
}
