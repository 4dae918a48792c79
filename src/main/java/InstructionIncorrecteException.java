// operation inconnue

class InstructionIncorrecteException extends Exception {

  /**
   * Keeps msg as the detail text that getMessage returns.
   */
  public InstructionIncorrecteException(String msg) {
    super(msg);
  }
  
}
