/*
 * Shows a modal error dialog over a given frame, with a red message and an OK button that hides
 * it. Because the dialog is modal, setVisible(true) at the end of the constructor blocks, so
 * creating one waits until the user dismisses it.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

// boite dialog affichant la bonne raison de l'alerte !

public class BoiteAlarme extends JDialog implements ActionListener {
  
  private JButton ok;
  private JLabel  erreur;

  BoiteAlarme(JFrame F, String msg) {
    super(F,"ATTENTION",true);
    getContentPane().setLayout(new GridLayout(2,1,3,0));
    erreur = new JLabel(" "+msg+" ",JLabel.CENTER);
    erreur.setFont(new Font("Times", Font.PLAIN, 18));
    erreur.setForeground(Color.red);
    getContentPane().add(erreur);
    ok = new JButton(" OK ");
    getContentPane().add(ok);
    ok.addActionListener(this);
    // Places the dialog at the frame's left edge, 30 pixels below its top.
    setLocation(F.getLocationOnScreen().x,F.getLocationOnScreen().y+30);
    pack();
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getSource()==ok) {
      setVisible(false);
    }
  }
}
