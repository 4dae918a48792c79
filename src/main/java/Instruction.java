/**
 * Encodes one machine instruction as a 32-bit word and decodes its fields and assembly text. The
 * word is handled as a 32-character '0'/'1' string whose index 0 is the most significant bit, so
 * every field constant is a string position. The six-argument constructor stores the opcode looked
 * up in COP, operand 1's mode and register, and operand 2's mode with a value placed in a
 * mode-dependent range; the other constructors, except the one taking a raw word, supply register
 * mode and zeros. Getters rebuild the string through valbin and parse a substring, and mnemonique
 * joins them by the opcode's form code.
 */
class Instruction {

  // valeur immediate max : 16 bits

  public static final long VALEUR_IMMEDIATE_MAX = (1<<15)-1;

  // taille de l'instruction

  public static final int TAILLE_INSTRUCTION = 32;

  // zones de l'instruction dans le format de codage

  private final static int COP_DEBUT        =  0;
  /**
   * Bounds are inclusive string positions: opcode 0-7, operand 1 mode bit 8 and register 9-11,
   * operand 2 mode bits 12-13, displacement 19-28, operand 2 register 29-31, address 22-31,
   * immediate 16-31. Operand 2's register, displacement, address and immediate ranges overlap, and
   * the operand 2 mode bits decide which reading applies.
   */
  private final static int COP_FIN          =  7;
  private final static int MODE_OP1         =  8;
  private final static int OP1_DEBUT        =  9;
  private final static int OP1_FIN          = 11;
  private final static int MODE_OP2_BIT1    = 12;
  private final static int MODE_OP2_BIT2    = 13;
  private final static int OP2_DEBUT        = 29;
  private final static int OP2_FIN          = 31;
  private final static int DEPLACEMENT_DEBUT= 19;
  private final static int DEPLACEMENT_FIN  = 28;
  private final static int ADRESSE_DEBUT    = 22;
  private final static int ADRESSE_FIN      = 31;
  private final static int VALEUR_DEBUT     = 16;
  private final static int VALEUR_FIN       = 31;

  /**
   * Whole encoded word; every getter recomputes its field from this.
   */
  private long code;
  private COP codage = new COP();
  
  public Instruction(long val) {
    code = val;
  }

  public Instruction(String op) {
    // All operands are register mode and zero, e.g. HLT puts 42 in the top byte, giving code
    // 704643072.
    this(op,'R',0,'R',0,0);
  }

  public Instruction(String op, char typeop1, long valeurop1) {
    // The char and value given here fill operand 2's mode and value; operand 1 stays register
    // mode, number 0.
    this(op,'R',0,typeop1,valeurop1,0);
  }

  public Instruction(String op, char typeop2, long valeurop2, long deplacement) {
    // Same, plus a displacement, which only operand 2's 'I' mode writes.
    this(op,'R',0,typeop2,valeurop2,deplacement);
  }  

  public Instruction(String op, char typeop1, int numeroop1, char typeop2,
                     long valeurop2) {
    this(op,typeop1,numeroop1,typeop2,valeurop2,0);
  }

  public Instruction(String op, char typeop1, int numeroop1, char typeop2,
                     long valeurop2, long deplacement) {
    // An unknown mnemonic gives -1, whose 32-ones binary string fills the opcode with ones, code
    // 255, which codeOp() then shows as '?'.
    int val = codage.codeOp(op);
    char tab[] = new char[TAILLE_INSTRUCTION];
    for(int i=0; i<TAILLE_INSTRUCTION; i=i+1) {
      tab[i] = '0';
    }
    String br = Integer.toBinaryString(val);
    // Pads with leading zeros until the length exceeds 7, so opcode 5 becomes 00000101; a longer
    // string keeps only its first eight characters.
    while(br.length()<=COP_FIN-COP_DEBUT) {
      br = new String("0").concat(br);
    }
    for(int i=COP_DEBUT; i<=COP_FIN; i=i+1) {
      tab[i] = br.charAt(i);
    }
    // Any operand 1 mode other than 'R' stores 1, which modeOp1 reads back as 'I'.
    if(typeop1=='R') {
      tab[MODE_OP1] = '0';
    }
    else {
      tab[MODE_OP1] = '1';
    }
    // The register number must fit three bits, 0 to 7; e.g. 5 becomes 101 at positions 9-11.
    br = Integer.toBinaryString(numeroop1);
    while(br.length()<=OP1_FIN-OP1_DEBUT) {
      br = new String("0").concat(br);
    }
    for(int i=OP1_DEBUT; i<=OP1_FIN; i=i+1) {
      tab[i] = br.charAt(i-OP1_DEBUT);
    }
    String valeurBin;
    // A typeop2 outside 'I', 'R', 'V' and 'A' writes nothing, so the mode bits stay 00 and decode
    // as register 0.
    switch (typeop2) {
      case 'I':
        tab[MODE_OP2_BIT1] = '0';
        tab[MODE_OP2_BIT2] = '1';
        // Indirect mode keeps a ten-bit displacement at 19-28 beside the three-bit base register
        // at 29-31; e.g. displacement 3 and register 2 end the word with 0000000011010.
        String deplacementBin = Long.toBinaryString(deplacement);
        while(deplacementBin.length()<=DEPLACEMENT_FIN-DEPLACEMENT_DEBUT) {
          deplacementBin = new String("0").concat(deplacementBin);
        }
        for(int i=DEPLACEMENT_DEBUT; i<=DEPLACEMENT_FIN; i=i+1) {
          tab[i] = deplacementBin.charAt(i-DEPLACEMENT_DEBUT);
        }
        valeurBin = Long.toBinaryString(valeurop2);
        while(valeurBin.length()<=OP2_FIN-OP2_DEBUT) {
          valeurBin = new String("0").concat(valeurBin);
        }
        for(int i=OP2_DEBUT; i<=OP2_FIN; i=i+1) {
          tab[i] = valeurBin.charAt(i-OP2_DEBUT);
        }
        break;
      case 'R':
        tab[MODE_OP2_BIT1] = '0';
        tab[MODE_OP2_BIT2] = '0';
        valeurBin = Long.toBinaryString(valeurop2);
        while(valeurBin.length()<=OP2_FIN-OP2_DEBUT) {
          valeurBin = new String("0").concat(valeurBin);
        }
        for(int i=OP2_DEBUT; i<=OP2_FIN; i=i+1) {
          tab[i] = valeurBin.charAt(i-OP2_DEBUT);
        }
        break;
      case 'V':
        tab[MODE_OP2_BIT1] = '1';
        tab[MODE_OP2_BIT2] = '1';
        valeurBin = Long.toBinaryString(valeurop2 & 0xFFFF);
        // The immediate fills bits 16-31, covering the OP2 and displacement positions. A negative
        // value keeps its low 16 bits, so -5 is stored as 65531.
        while(valeurBin.length()<=VALEUR_FIN-VALEUR_DEBUT) {
          valeurBin = new String("0").concat(valeurBin);
        }
        for(int i=VALEUR_DEBUT; i<=VALEUR_FIN; i=i+1) {
          tab[i] = valeurBin.charAt(i-VALEUR_DEBUT);
        }
        break;
      case 'A':
        tab[MODE_OP2_BIT1] = '1';
        tab[MODE_OP2_BIT2] = '0';
        // Address mode uses the ten bits 22-31, so addresses 0 to 1023 fit; this overlaps the low
        // displacement bits and the operand 2 register.
        valeurBin = Long.toBinaryString(valeurop2);
        while(valeurBin.length()<=ADRESSE_FIN-ADRESSE_DEBUT) {
          valeurBin = new String("0").concat(valeurBin);
        }
        for(int i=ADRESSE_DEBUT; i<=ADRESSE_FIN; i=i+1) {
          tab[i] = valeurBin.charAt(i-ADRESSE_DEBUT);
        }
        break;
    }
    code = binval(new String(tab));
  }

  /**
   * Rebuilds the word as 32 characters with leading zeros so field positions line up; each getter
   * below calls this anew.
   */
  public String valbin() {
    String br = Long.toBinaryString(code);
    while(br.length()<TAILLE_INSTRUCTION) {
      br = new String("0").concat(br);
    }
    return br;
  }

  /**
   * Reads the string most significant digit first, doubling and adding 1 per '1'; any other
   * character counts as 0. E.g. '101' gives 1, then 2, then 5.
   */
  private long binval(String s) {
    long resultat = 0;
    for(int i=0; i<s.length(); i=i+1) {
      resultat = 2 * resultat;
      if(s.charAt(i)=='1') {
        resultat = resultat +1;
      }
    }
    return resultat;
  }

  public long code() {
    return code;
  }

  public String codeOp() {
    int op = (int) binval(valbin().substring(COP_DEBUT,COP_FIN+1));
    return codage.codeOp(op);
  }

  public int codeOperation() {
    return (int) binval(valbin().substring(COP_DEBUT,COP_FIN+1));
  }

  public int type() {
    int op = (int) binval(valbin().substring(COP_DEBUT,COP_FIN+1));
    return codage.type(op);
  }

  public char modeOp1() {
    if(valbin().charAt(MODE_OP1)=='0') {
      return 'R';
    }
    else {
      return 'I';
    }
  }

  public int op1() {
    return (int) binval(valbin().substring(OP1_DEBUT,OP1_FIN+1));
  }

  /**
   * The two mode bits map 00 to 'R', 01 to 'I', 10 to 'A' and 11 to 'V', matching the
   * constructor's switch.
   */
  public char modeOp2() {
    String s = valbin();
    if(s.charAt(MODE_OP2_BIT1)=='0') {
      if(s.charAt(MODE_OP2_BIT2)=='0') {
        return 'R';
      }
      else {
        return 'I';
      }
    }
    else {
      if(s.charAt(MODE_OP2_BIT2)=='0') {
        return 'A';
      }
      else {
        return 'V';
      }
    }
  }

  public long op2() {
    return binval(valbin().substring(OP2_DEBUT,OP2_FIN+1));
  }

  /**
   * These raw field reads ignore the mode, so only the one matching modeOp2() carries meaning.
   */
  public long deplacement() {
    return binval(valbin().substring(DEPLACEMENT_DEBUT,DEPLACEMENT_FIN+1));
  }

  public long adresse() {
    return binval(valbin().substring(ADRESSE_DEBUT,ADRESSE_FIN+1));
  }

  /**
   * Reads bits 16-31 as a signed 16-bit value: above 32767 it subtracts 65536, so 65531 gives -5
   * and 32767 stays 32767.
   */
  public long immed() {
    long resultat = binval(valbin().substring(VALEUR_DEBUT,VALEUR_FIN+1));
    if(resultat>VALEUR_IMMEDIATE_MAX) {
      return resultat-(1<<16);
    }
    else {
      return resultat;
    }
  }

  /**
   * Returns only '?' for an unknown opcode; otherwise the mnemonic and a space, then operands
   * chosen by the form code. E.g. ADD with operand 1 register 1 and operand 2 indirect on register
   * 2 with displacement 3 gives 'ADD R1,[R2+3]'.
   */
  public String mnemonique() {
    String resultat = codeOp();
    if(!resultat.equals("?")) resultat = resultat.concat(" ");
    else return resultat;
    switch(codage.type((int) binval(valbin().substring(COP_DEBUT,COP_FIN+1)))) {
      case 1:
        switch(modeOp1()) {
          case 'I': 
            resultat = resultat.concat("[");
            // Register 7 prints as SP, in every operand position below.
            if(op1()!=7) resultat = resultat.concat("R"+String.valueOf( op1() ) );
            else resultat = resultat.concat("SP");
            resultat = resultat.concat("]").concat(",");
            break;
          case 'R':
            if(op1()!=7) resultat = resultat.concat("R"+String.valueOf( op1()) );
            else resultat = resultat.concat("SP");
            resultat = resultat.concat(",");
            break;
        }
        switch(modeOp2()) {
          case 'I':
            resultat = resultat.concat("[");
            if(op2()!=7) resultat = resultat.concat("R"+String.valueOf( op2()) );
            else resultat = resultat.concat("SP");
            // A zero displacement is left out, giving '[R2]' rather than '[R2+0]'.
            if(deplacement()!=0) resultat = resultat.concat("+"+String.valueOf(deplacement()) );
            resultat = resultat.concat("]");
            break;
          case 'R':
            if(op2()!=7) resultat = resultat.concat("R"+String.valueOf( op2()) );
            else resultat = resultat.concat("SP");
            break;
          case 'V':
            resultat = resultat.concat(String.valueOf(immed()) );
            break;
          case 'A':
            resultat = resultat.concat("mem(");
            resultat = resultat.concat(String.valueOf(adresse()));
            resultat = resultat.concat(")");
            break;
        }
        break;
      // Form 2 shows operand 1 then the ten-bit address as mem(n), whatever operand 2's mode bits
      // say.
      case 2:
        switch(modeOp1()) {
          case 'I': 
            resultat = resultat.concat("[");
            if(op1()!=7) resultat = resultat.concat("R"+String.valueOf( op1() ) );
            else resultat = resultat.concat("SP");
            resultat = resultat.concat("]").concat(",");
            break;
          case 'R':
            if(op1()!=7) resultat = resultat.concat("R"+String.valueOf( op1()) );
            else resultat = resultat.concat("SP");
            resultat = resultat.concat(",");
            break;
        }
        resultat = resultat.concat("mem(");
        resultat = resultat.concat(String.valueOf(adresse()));
        resultat = resultat.concat(")");
        break;
      case 4:
        resultat = resultat.concat(String.valueOf(adresse()));
        break;
      case 5:
        // Inside this case type() is 5, so the immediate is appended only when non-zero: 'RET '
        // versus 'RET 4'.
        if(type()==6 || (type()==5 && immed()!=0)) resultat = resultat.concat(String.valueOf(immed()));
        break;
      case 6:
        break;
      case 7:
        switch(modeOp1()) {
          case 'I': 
            resultat = resultat.concat("[");
            if(op1()!=7) resultat = resultat.concat("R"+String.valueOf( op1() ) );
            else resultat = resultat.concat("SP");
            resultat = resultat.concat("]").concat(",");
            break;
          case 'R':
            if(op1()!=7) resultat = resultat.concat("R"+String.valueOf( op1()) );
            else resultat = resultat.concat("SP");
            resultat = resultat.concat(",");
            break;
        }
        resultat = resultat.concat(String.valueOf(immed()) );
        break;
      // Form 8 shows operand 2 only; its 'V' mode has no branch and adds nothing.
      case 8:
        switch(modeOp2()) {
          case 'I':
            resultat = resultat.concat("[");
            if(op2()!=7) resultat = resultat.concat("R"+String.valueOf( op2()) );
            else resultat = resultat.concat("SP");
            if(deplacement()!=0) resultat = resultat.concat("+"+String.valueOf(deplacement()) );
            resultat = resultat.concat("]");
            break;
          case 'R':
            if(op2()!=7) resultat = resultat.concat("R"+String.valueOf( op2()) );
            else resultat = resultat.concat("SP");
            break;
          case 'A':
            resultat = resultat.concat("mem(");
            resultat = resultat.concat(String.valueOf(adresse()));
            resultat = resultat.concat(")");
            break;
        }
        break;
        // A form code absent from this switch appends '?' after the mnemonic.
        default:
          resultat = resultat.concat("?");
          break;
    }
    return resultat;
  }
  
}
