/* Represente un mot du programme source */
/* Type est un entier indiquant la nature du token */
/* contenu est une chaine donnant le token lui meme */
class Token
{ 
  /**
   * Type and content are stored as given, without any check.
   */
  private int type;
  private String contenu;

  /* Construit un token de type t et de contenu c */
  public Token(int t, String c)
  { 
    type= t;
    contenu= c;
  }

  public int type()
  { 
    return type;
  }

  public String contenu()
  { 
    return contenu;
  }

  /* Affiche le token */
  public void afficher()
  { 
    // Prints to standard output; a null contenu prints as null.
    System.out.println("TOKEN = "+type+":("+contenu+")");
  }
}
