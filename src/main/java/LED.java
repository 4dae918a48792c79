/*
 * Draws a round indicator light in a square panel of the given size, starting green; rouge and
 * vert swap its colour and request a repaint.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

class LED extends JPanel {

  private Color couleur,fond;
  
  public LED(int taille, Color arriere) {
    setPreferredSize(new Dimension(taille,taille));
    fond = arriere;
    setBackground(fond);
    vert();
  }

  /**
   * Clears to the background colour, fills a circle inset 2 pixels, outlines it in a darker shade
   * with a 2-pixel stroke, then adds a small white highlight right of centre.
   */
  public void paint(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setColor(fond);
    g2d.fillRect(0,0,getWidth(),getHeight());
    g2d.setColor(couleur);
    g2d.fillOval(2,2,getWidth()-4,getHeight()-4);
    g2d.setColor(couleur.darker());
    g2d.setStroke(new BasicStroke(2));    
    g2d.drawOval(2,2,getWidth()-4,getHeight()-4);
    g2d.setColor(Color.white);
    g2d.fillOval((getWidth()-4)*2/3,getHeight()/2-4,5,6);
  }

  public void rouge() {
    couleur = new Color(255,0,0);
    repaint();
  }

  public void vert() {
    couleur = new Color(0,230,0);
    repaint();
  }
  
}
