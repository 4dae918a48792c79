// depassement memoire

class DepassementMemoireException extends Exception {

  /**
   * Keeps msg as the detail text that getMessage returns.
   */
  public DepassementMemoireException(String msg) {
    super(msg);
  }
  
}
