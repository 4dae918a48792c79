import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/* Filtre du selecteur de fichiers : accepte les repertoires et les fichiers dont l'extension a ete ajoutee */
class ExampleFileFilter extends FileFilter {

  private Vector extensions = new Vector();
  private String description;

  public void addExtension(String extension) {
    extensions.addElement(extension);
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean accept(File f) {
    // Les repertoires restent visibles pour pouvoir s'y deplacer.
    if(f.isDirectory())
      return true;
    String nom = f.getName();
    int point = nom.lastIndexOf('.');
    return point != -1 && extensions.contains(nom.substring(point+1));
  }

  public String getDescription() {
    return description;
  }

}
