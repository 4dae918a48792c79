// repertoire des codes operation

class COP {

  /**
   * Operation mnemonics, where an opcode is its index here, so ADD is 0 and HLT is 42.
   */
  private static String[] COPS = {"ADD","SUB","MUL","MULU","DIV","DIVU","OR",
                                  "AND","LD","CMP","SWAP","NEG","NOT","PUSH",
                                  "PULL","INC","DEC","SHL","SHR","SAR","SAL",
                                  "ROL","ROR","BEQ","BNE","BGE","BGEU","BLE",
                                  "BLEU","BLT","BLTU","BGT","BGTU","BDEB",
                                  "BDEBU","JMP","CALL","LEA","ST","IN","OUT",
                                  "RET","HLT"};

  /**
   * Parallel to COPS, with one form code per opcode, e.g. index 37 (LEA) gives 2;
   * Instruction.mnemonique uses it to choose which operands to print.
   */
  private static int[] MODEADDR = {1,1,1,1,1,1,1,1,1,1,8,8,8,8,8,8,8,8,8,8,
                                   8,8,8,4,4,4,4,4,4,4,4,4,4,4,4,4,4,2,2,7,7,
                                   5,6};

  public String codeOp(int val) {
    if(val>=0 && val<COPS.length) {
      return COPS[val];
    }
    else {
      return "?";
    }
  }

  /**
   * Linear search by exact, case-sensitive match; an unknown or null name gives -1.
   */
  public int codeOp(String op) {
    int i  = 0;
    boolean trouve = false;
    while(!trouve && i<COPS.length) {
      if(COPS[i].equals(op)) {
        trouve = true;
      }
      else {
        i = i + 1;
      }
    }
    if(!trouve) {
      return -1;
    }
    else {
      return i;
    }
  }

  public int type(int val) {
    if(val>=0 && val<COPS.length) {
      return MODEADDR[val];
    }
    else {
      return -1;
    }
  }

  /**
   * An unknown name gives code -1, which type(int) maps to -1.
   */
  public int type(String op) {
    int val = codeOp(op);
    return type(val);
  }

}
