/*
 * Runs small assembly programs through the whole simulator, compiled, loaded and executed by
 * button clicks, then checks registers, memory, ports, the program counter and the instruction
 * register. Most tests use Banc.lancer and run at full clock speed until HLT. Two tests drive the
 * run buttons themselves to check step-by-step mode and Stop.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MicroprocesseurTest {

  @BeforeAll
  static void demarrer() throws Exception {
    Banc.demarrer();
  }

  @Test
  void exempleDuReadmeSExecuteJusquAHLT() throws Exception {
    String readme = Files.readString(Path.of("README.md"));
    // The source is the first fenced asm block of README.md: adding 7 skips the opening marker and
    // its newline, and the block ends at the next fence.
    int debut = readme.indexOf("```asm\n") + 7;
    Microprocesseur m = Banc.lancer(readme.substring(debut, readme.indexOf("```", debut)));
    assertEquals(15, Banc.lire("R0"));
    assertEquals(0, Banc.lire("R1"));
    assertEquals(16, Banc.lire("SP"));
    assertEquals(15, m.memoire().lire(17));
    assertEquals(22, m.memoire().lire(15));
    assertEquals(15, Banc.chercher(Banc.fenetre("Périphériques"), BlocDeRegistres.class).retournerRegistre(1).lire());
    assertEquals(27, m.CO().lire());
    assertEquals("HLT ", Banc.texte(m.RI()));
  }

  @Test
  void pasAPasExecuteUneInstructionParClic() throws Exception {
    // Step mode is on, so each Exécuter click runs one instruction: after the first click, CO is 1
    // and RI holds the code of LD R1,1.
    Banc.charger(Banc.compiler("pas", ".CODE\nLD R1,1\nLD R2,2\nHLT\n", true, 100));
    Banc.terminer(Banc.executer());
    assertEquals(1, Banc.micro.CO().lire());
    assertEquals(new Instruction("LD", 'R', 1, 'V', 1).code(), Banc.micro.RI().lire());
    assertEquals(1, Banc.lire("R1"));
    Banc.terminer(Banc.executer());
    assertEquals(2, Banc.micro.CO().lire());
    assertEquals(2, Banc.lire("R2"));
    assertTrue(Banc.bouton("Exécuter").isEnabled());
  }

  @Test
  void stopArreteUnProgrammeSansFin() throws Exception {
    // The clock is 98 rather than 100, and the jump never reaches HLT. The program thread must
    // therefore still be alive after 300 ms, with Exécuter disabled until Stop is clicked.
    Banc.charger(Banc.compiler("boucle", ".CODE\nboucle: JMP boucle\n", false, 98));
    List<Thread> fil = Banc.executer();
    Thread.sleep(300);
    assertTrue(fil.get(0).isAlive());
    assertFalse(Banc.bouton("Exécuter").isEnabled());
    Banc.edt(() -> Banc.bouton("Stop").doClick());
    Banc.terminer(fil);
    assertTrue(Banc.bouton("Exécuter").isEnabled());
    assertTrue(Banc.bouton("Charger un programme").isEnabled());
  }

  @Test
  void branchementsSignesEtNonSignes() throws Exception {
    // R1 = -1 is compared with 1. Signed, -1 < 1, so BLT jumps and R2 stays 0. Unsigned, R1 is
    // 4294967295, which is not below 1, so BLTU falls through and R3 becomes 1.
    Banc.lancer(".CODE\nLD R1,-1\nLD R2,0\nLD R3,0\nCMP R1,1\nBLT a\nLD R2,1\n"
              + "a: BLTU b\nLD R3,1\nb: HLT\n");
    assertEquals(0, Banc.lire("R2"));
    assertEquals(1, Banc.lire("R3"));
  }

  @Test
  void debordementsSigneEtNonSigneDeLAddition() throws Exception {
    // 2147483647 + 1 leaves the signed range, so BDEB jumps (R2 = 0), but 0x7FFFFFFF + 1 =
    // 0x80000000 carries nothing, so BDEBU falls through (R3 = 1). -1 + 1 gives a signed 0 with no
    // overflow (R5 = 1), yet 0xFFFFFFFF + 1 carries out (R6 = 0).
    Banc.lancer(".DATA\nmax DW 2147483647\n.CODE\nLD R1,max\nADD R1,1\nLD R2,0\nLD R3,0\n"
              + "BDEB a\nLD R2,1\na: BDEBU b\nLD R3,1\n"
              + "b: LD R4,-1\nADD R4,1\nLD R5,0\nLD R6,0\nBDEB c\nLD R5,1\nc: BDEBU d\nLD R6,1\nd: HLT\n");
    assertEquals(-2147483648L, Banc.lireER("R1"));
    assertEquals(0, Banc.lire("R2"));
    assertEquals(1, Banc.lire("R3"));
    assertEquals(0, Banc.lire("R4"));
    assertEquals(1, Banc.lire("R5"));
    assertEquals(0, Banc.lire("R6"));
  }

  @Test
  void multiplicationsEtDivisionsSigneesOuNon() throws Exception {
    // Read unsigned, -6 is 0xFFFFFFFA, so DIVU by 2 gives 0x7FFFFFFD = 2147483645, while DIV gives
    // -3. MULU by 2 exceeds 32 bits and sets the unsigned flag; its low word is -12, and BDEBU
    // skips LD R5,1. DIV R6,0 is expected to leave R6 at 7.
    Banc.lancer(".CODE\nLD R1,-6\nDIV R1,2\nLD R2,-6\nDIVU R2,2\nLD R3,-6\nMUL R3,-2\n"
              + "LD R4,-6\nMULU R4,2\nLD R5,0\nBDEBU a\nLD R5,1\na: LD R6,7\nDIV R6,0\nHLT\n");
    assertEquals(-3, Banc.lireER("R1"));
    assertEquals(2147483645L, Banc.lire("R2"));
    assertEquals(12, Banc.lireER("R3"));
    assertEquals(-12, Banc.lireER("R4"));
    assertEquals(0, Banc.lire("R5"));
    assertEquals(7, Banc.lire("R6"));
  }

  @Test
  void negationsEtOperationsLogiques() throws Exception {
    // NOT 5 is -6 in two's complement; 12 AND 10 is 1100 & 1010 = 1000 = 8, and 12 OR 3 is 1111 =
    // 15.
    Banc.lancer(".CODE\nLD R1,5\nNEG R1\nLD R2,5\nNOT R2\nLD R3,12\nAND R3,10\nLD R4,12\nOR R4,3\nHLT\n");
    assertEquals(-5, Banc.lireER("R1"));
    assertEquals(-6, Banc.lireER("R2"));
    assertEquals(8, Banc.lire("R3"));
    assertEquals(15, Banc.lire("R4"));
  }

  @Test
  void decalagesEtRotationsAvecLeBitSorti() throws Exception {
    // x = 0x80000001. SHL pushes out the top 1 and sets the unsigned flag, so BDEBU skips LD R2,1.
    // SHR brings in a 0 (0x40000000), SAR copies the sign bit (0xC0000000), ROL moves the top bit
    // to bit 0 (3), and ROR moves the low bit to bit 31 (0xC0000000).
    Banc.lancer(".DATA\nx DW $80000001\n.CODE\nLD R1,x\nSHL R1\nLD R2,0\nBDEBU a\nLD R2,1\n"
              + "a: LD R3,x\nSHR R3\nLD R4,x\nSAR R4\nLD R5,x\nROL R5\nLD R6,x\nROR R6\nHLT\n");
    assertEquals(2, Banc.lire("R1"));
    assertEquals(0, Banc.lire("R2"));
    assertEquals(0x40000000L, Banc.lire("R3"));
    assertEquals(0xC0000000L, Banc.lire("R4"));
    assertEquals(3, Banc.lire("R5"));
    assertEquals(0xC0000000L, Banc.lire("R6"));
  }

  @Test
  void swapEtPile() throws Exception {
    // SWAP exchanges the 16-bit halves, turning 0x12345678 into 0x56781234. PUSH leaves that value
    // in word 7, and after PULL, SP reads 8.
    Microprocesseur m = Banc.lancer(".STACK 8\n.DATA\ny DW $12345678\n.CODE\nLEA SP,STACK\nLD R1,y\n"
                                  + "SWAP R1\nPUSH R1\nLD R1,0\nPULL R2\nHLT\n");
    assertEquals(0x56781234L, Banc.lire("R2"));
    assertEquals(0x56781234L, m.memoire().lire(7));
    assertEquals(8, Banc.lire("SP"));
  }
}
