/*
 * A Serializable record of one executable line: a type code, an address and a content word, read
 * through getters and printed by afficher.
 */
import java.io.Serializable;

// structure d'une ligne executable : type adresse(octets) contenu(long)

class LigneExe implements Serializable {

  private int type,adresse;
  private long contenu;

  public LigneExe(int type, int adresse, long contenu) {
    this.type = type;
    this.adresse= adresse;
    this.contenu = contenu;
  }

  public long adresse() {
    return adresse;
  }

  public long contenu() {
    return contenu;
  }

  public int type() {
    return type;
  }

  /**
   * Prints 'address : decimal -> binary', with the binary padded to 32 digits.
   */
  public void afficher() {
    String br = Long.toBinaryString(contenu);
    while(br.length()<Instruction.TAILLE_INSTRUCTION) {
      br = new String("0").concat(br);
    }
    System.out.println(adresse+" : "+contenu+" -> "+br);
  }
  
}
