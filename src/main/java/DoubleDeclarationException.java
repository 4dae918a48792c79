// etiquette definie plusieurs fois dans le programme

class DoubleDeclarationException extends Exception {

  /**
   * Checked exception; msg is kept as the message for getMessage().
   */
  public DoubleDeclarationException(String msg) {
    super(msg);
  }
  
}
