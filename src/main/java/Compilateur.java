/*
 * Assembles a source file in two passes and shows its log in a Swing window. compiler() reads the
 * file line by line and hands each line to analyseLigne, which splits it into elements and sends
 * it to the handler for a directive, a declaration, a label or an instruction. In pass 1 the
 * handlers only record label and variable addresses. Pass 2 re-reads the file, resolves names
 * through those tables and adds encoded words to codeGenere, which is then serialized with the run
 * options into a sibling file. Both passes share adresse, zone, passe and numeroLigne, and every
 * handler moves adresse the same way in each pass, so the addresses seen in pass 2 match the ones
 * recorded in pass 1.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class Compilateur extends JFrame
{
   /**
    * Closing the window only hides it, so the same frame, with its text area, is shown again by
    * the next call to compiler().
    */
   private class GestionFenetre extends WindowAdapter
   {
      public synchronized void windowClosing ( WindowEvent e )
      {
         // hide() keeps the frame and its log, so a later compilation reuses them instead of
         // building a new window.
         Compilateur.this.hide();
      };
   };   
   
   private JTextArea texte;                // pour afficher les logs lors de la compilation
   
   private Vector tableEtiquettes;         // table vers les étiquettes générées dans une passe 1
   private Vector tableVariables;          // idem pour les variables
   private Vector codeGenere;              // table vers le code généré en passe 2
   
   private FileInputStream flotEntree;     // flot de lecture du code source
   private BufferedReader  lecture;        // idem
   
   private boolean codeOK;                 // l'assemblage a-t-il rencontré une erreur ?
   
   /**
    * Stays at -1 until a .CODE directive sets it to the address of that directive, so -1 after
    * both passes means the source had no code zone. A later .CODE overwrites an earlier one.
    */
   private Integer adresseDeLancement;
   /**
    * tempo and pasApas are kept as objects because they are written with writeObject ahead of the
    * launch address and the code.
    */
   private Integer tempo;                 
   private Boolean pasApas;
   
   /**
    * Address of the next word to place. It is reset to 0 at the start of each pass and is changed
    * only through avancerAdresse, after the word or variable at the old address has been recorded.
    */
   private int adresse;                    // adresse courante
   /**
    * Holds the token type of the last .DATA or .CODE directive, and -1 until one is met. Named
    * lines and DW or DSW lines are accepted only in the matching zone.
    */
   private int zone;                       // zone courante : CODE ou DATA ?
   
   private COP codage;                     // codes des opérations machine
   /**
    * Pass 1 only fills tableEtiquettes and tableVariables. Pass 2 only fills codeGenere. The add
    * and search helpers test this value to decide whether to act.
    */
   private int passe;                      // passe courante
   private int numeroLigne;                // ligne courante dans le fichier source
   
   /**
    * Builds a window holding only a scrolling text area and leaves it hidden until compiler()
    * shows it.
    */
   public Compilateur ()
   {
      super ( "Compilateur" );
      
      this.addWindowListener ( new GestionFenetre() );
      
      // The icon is loaded as a class resource, so icone1.GIF must sit beside this class on the
      // classpath.
      this.setIconImage ( ( new ImageIcon ( this.getClass().getResource ( "icone1.GIF" ) ) ).getImage() );
      
      GridBagLayout        layout = new GridBagLayout ();
      GridBagConstraints constraints = new GridBagConstraints ();
      
      this.getContentPane().setLayout ( layout );
      constraints.fill = constraints.BOTH;
      constraints.anchor = constraints.CENTER;
      constraints.ipadx = 2;
      constraints.ipady = 2;
      constraints.insets = new Insets ( 1, 1, 1, 1 );
      // Non-zero weights let the scroll pane take all extra space when the window is resized.
      constraints.weightx = 100.0;
      constraints.weighty = 100.0;
      
      texte = new JTextArea ( 30, 80 );

      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      JScrollPane scroll = new JScrollPane ( texte );
      layout.setConstraints ( scroll, constraints );
      this.getContentPane().add ( scroll );
      
      // pack() sizes the frame from the 30 by 80 text area before it is hidden.
      this.pack();
      this.setVisible ( false );
   }
   
   /**
    * Wraps the step-by-step flag and the delay in objects so that they can be serialized into the
    * output file.
    */
   private void options ( boolean pAp, int temporisation )
   {
      pasApas = new Boolean ( pAp );
      tempo   = new Integer ( temporisation );
   };
   
   /**
    * Entry point of a compilation. It resets all state, opens the source, prepares the output
    * file, runs pass 1 and, when pass 1 raised no error, pass 2, then writes or removes the output
    * file. Any error in opening a stream is logged and ends the call at once.
    */
   public void compiler ( File fichier, boolean pAp, int temporisation )
   {
      options ( pAp, temporisation );
       
      // Fresh tables for each call, so labels and variables from an earlier compilation never leak
      // into this one.
      tableEtiquettes = new Vector ( 1 );
      tableVariables  = new Vector ( 1 );
      codeGenere      = new Vector ( 1 );
      
      codage = new COP ();
      
      // genererErreur clears this flag, and that blocks both pass 2 and the writing of the output
      // file.
      codeOK = true;
      
      // The log is cleared by setText before anything else is appended, so each compilation shows
      // only its own messages.
      this.show ();
      
      texte.setText ( "Compilateur version 1.0 Copyright Paul Exemple - Ecole Exemple\n\n" );
      
      flotEntree = null;
      try
      {
         flotEntree = new FileInputStream ( fichier );
      }
      catch ( FileNotFoundException err2 )
      {
         texte.append ( fichier.getName() + " : lecture du fichier impossible\n" );
         return;
      };
      
      lecture = new BufferedReader ( new InputStreamReader ( flotEntree ) );
      
      // The output path is the input path with its last three characters replaced by mpc. For
      // example prog.asm gives prog.mpc. Any older file with that name is deleted first, so the
      // new one starts empty.
      File f = new File ( ( fichier.getAbsolutePath() ).substring ( 0, fichier.getAbsolutePath().length() - 3 ) + "mpc" );
      f.delete();
      try
      {
         // The output file is created before assembly starts, so a failure here stops the
         // compilation before any line is read.
         f.createNewFile();
      }
      catch ( IOException err3 )
      {
         texte.append ( f.getName() + " : création du fichier impossible\n" );
         return;
      };
      
      FileOutputStream       sortieFichier;
      try
      {
         sortieFichier = new FileOutputStream ( f );
      }
      catch ( FileNotFoundException err4 )
      {
         texte.append ( f.getName() + " : écriture dans le fichier impossible\n" );
         return;
      };
      
      ObjectOutputStream sortieObjet;      
      try
      {
         // Building the ObjectOutputStream already writes its stream header to the file, even when
         // no program is written later.
         sortieObjet = new ObjectOutputStream ( sortieFichier );
      }
      catch ( IOException err5 )
      {
         texte.append ( f.getName() + " : écriture dans le fichier impossible\n" );
         return;
      };
      
      try
      {
         String  ligne;
         
         // zone -1 means that no .CODE or .DATA directive has been met yet, and launch address -1
         // means that no .CODE directive has been met yet.
         passe            = 1;
         adresse          = 0;
         zone             = -1;
         adresseDeLancement = new Integer ( -1 );
         
         numeroLigne = 1;
         // numeroLigne counts every physical line, blank or comment lines included, so error
         // messages point to the real line of the source.
         while ( ( ligne = lecture.readLine() ) != null )
         {
            analyseLigne ( ligne );
            numeroLigne++;
         };
         
         // Pass 2 runs only if pass 1 raised no error. The file is reopened so reading starts
         // again at the first line. The label and variable tables from pass 1 are kept, while the
         // address, zone and launch address restart so that addresses are recomputed identically.
         if ( codeOK )
         {
            // The pass 1 reader is closed before the file is opened again, because BufferedReader
            // cannot go back to the first line.
            try
            {
               lecture.close();
               flotEntree.close();
            }
            catch ( IOException err6 )
            {
               texte.append ( f.getName() + " : lecture du fichier impossible\n" );
               return;
            };
            flotEntree = null;
            
            try
            {
               flotEntree = new FileInputStream ( fichier );
            }
            catch ( FileNotFoundException err7 )
            {
               texte.append ( fichier.getName() + " : lecture du fichier impossible\n" );
               return;
            };
            lecture = new BufferedReader ( new InputStreamReader ( flotEntree ) );
            
            passe   = 2;
            adresse = 0;
            zone    = -1;
            adresseDeLancement = new Integer ( -1 );
         
            numeroLigne = 1;
            while ( ( ligne = lecture.readLine() ) != null )
            {
               analyseLigne ( ligne );
               numeroLigne++;
            };
         };
      }
      catch ( IOException err8 )
      {
         texte.append ( f.getName() + " : Lecture du fichier impossible" );
         return;
      };
      
      // This check runs even after errors. A source with no .CODE directive is always reported as
      // having no code, and codeOK is then cleared so that the file is removed below.
      if ( adresseDeLancement.intValue() == -1 )
      {
         texte.append ( " Erreur : pas de code\n" );
         codeOK = false;
      }
      else if ( codeOK && codeGenere.size() > 0 )
      {
         try
         {
            // The objects are written in a fixed order: step-by-step flag, delay, launch address,
            // then the vector of LigneExe. A reader must read them back in that same order.
            sortieObjet.writeObject ( pasApas );
            sortieObjet.writeObject ( tempo );
            sortieObjet.writeObject ( adresseDeLancement );
            sortieObjet.writeObject ( codeGenere );
            texte.append ( " Compilation sans erreur : fichier " + f.getName() + " créé\n" );
         }
         catch ( IOException err9 )
         {
            texte.append ( f.getName() + " : écriture dans le fichier impossible\n" );
         };
      }
      else
         texte.append ( " La compilation a échoué : pas de fichier créé\n" );
      
      // The streams are closed on every path that reaches this point, whether the program was
      // written or not.
      try
      {
         sortieObjet.flush();
         sortieObjet.close();
         sortieFichier.close();
         
         lecture.close();
         flotEntree.close();
      }
      catch ( IOException err ) { texte.append ( f.getName() + " : écriture du fichier impossible\n" ); };
      // When no program was written, the file that holds only the stream header is removed.
      if ( !codeOK || codeGenere.size() == 0 )
         f.delete();
   };
   
   // ---------
   // ANALYSEUR
   // ---------
      
   private String nettoyage ( String ligne )
   {
      // Prepares a line for splitting on spaces and commas. It drops everything from the first
      // ';', collapses runs of spaces, and removes spaces around commas, around '+' and inside
      // brackets. After this, an operand such as [ R2 + 4 ] is one element.
      String result = ligne;
      int position = result.indexOf ( ';' );
      if ( position != -1 )
         result = result.substring ( 0, position );
      
      // For example, MOV R1 , [ R2 + 4 ] ; x becomes MOV R1,[R2+4] with a trailing space. split
      // then gives MOV, R1 and [R2+4], because String.split drops trailing empty strings.
      result = result.replaceAll ( "\\s+", " " );
      result = result.replaceAll ( "\\s,", "," );
      result = result.replaceAll ( ",\\s", "," );
      result = result.replaceAll ( "\\s\\+", "\\+" );
      result = result.replaceAll ( "\\+\\s", "\\+" );
      result = result.replaceAll ( "\\[\\s", "\\[" );
      result = result.replaceAll ( "\\s\\]", "\\]" );
      
      return result;
   }; 
   
   /**
    * Splits one source line into the array op, reads the lexical type of op[0] and, from that type
    * and the current zone, calls the matching handler. The raw line goes along so that any error
    * message can quote it.
    */
   private void analyseLigne ( String ligne )
   {
      // découpage d'une ligne en éléments séparés par des espaces ou des virgules
      
      String [] op = null;
      String   pre = null,
                ch = null,
               post = null;
      Vector elements = new Vector ( 1 );
      
      // With a quoted string, the text from the first quote to the last one before the comment is
      // kept as one element, so spaces, commas and ';' inside it survive. A quote that follows a
      // ';' lies in a comment. Only the parts before and after are cleaned and split, and empty
      // pieces left by leading spaces are dropped.
      int position = ligne.indexOf ( '\"' );
      if ( position == -1 || ligne.lastIndexOf ( ';', position ) != -1 )
         // découpage premier
      {
         // on nettoie la ligne de ses espaces multiples
         pre = nettoyage ( ligne.trim() );
         // on la coupe aux espaces et aux caractères ','
         op = pre.split ( "\\s|," );
      }
      else
         // découpage autour de la chaîne entre guillemets
      {
         // commentaire is the first ';' after the second quote, and positionFin is the last quote
         // before it. For MSG DW "a;b" ; note, the ';' inside the quotes is skipped and ch becomes
         // "a;b" with its quotes.
         int commentaire = ligne.indexOf ( ';', ligne.indexOf ( '\"', position + 1 ) + 1 );
         int positionFin = ligne.lastIndexOf ( '\"', commentaire == -1 ? ligne.length() : commentaire );
         pre = nettoyage ( ligne.substring ( 0, position ) );
         // ch keeps the surrounding quotes. The lexer receives it that way when the declaration is
         // analysed.
         ch = ligne.substring ( position, positionFin + 1 );
         post = nettoyage ( ligne.substring ( positionFin + 1 ) );
         
         String [] op1 = pre.split ( "\\s|," );
         String [] op2 = post.split ( "\\s|," );
         
         for ( int i = 0; i < op1.length; i++ )
         {
            if ( op1[i].length() != 0 )
               elements.addElement ( op1[i] );
         };
         elements.addElement ( ch );
         for ( int i = 0; i < op2.length; i++ )
         {
            if ( op2[i].length() != 0 )
               elements.addElement ( op2[i] );
         };
         
         op = new String [ elements.size() ];
         for ( int i = 0; i < op.length; i++ )
            op[i] = ( String ) elements.elementAt ( i );
            
         pre = pre + ch + post;
      };
      
      // A blank or comment-only line leaves a single empty element after the split, so it is
      // skipped without error. It still counts in numeroLigne.
      if ( op[0].length() == 0 )
         return;
         
      // Only the first element is analysed here. Each handler analyses the remaining elements
      // itself.
      Token token = ( new UniteSyntaxique ( op[0] ) ).analyse();
      
      // traitements différents selon la nature du premier élément
      // le premier résultat de l'analyseur lexical indique le type de l'élément
      
      switch ( token.type() )
      {
         // ligne commence par une directive STACK
            
         case UniteSyntaxique.STACK :
            
            this.traiterDirectiveSTACK ( token, ligne, op );
            break;
              
         // ligne commence par une directive DATA
            
         case UniteSyntaxique.DATA :
            
            this.traiterDirectiveDATA ( token, ligne, op );
            break;
            
         // ligne commence par une directive CODE
               
         case UniteSyntaxique.CODE :                                                    
                  
            this.traiterDirectiveCODE ( token, ligne, op );
            break;
                  
         // ligne commence par un identificateur : déclaration nommée ou instruction
         
         case UniteSyntaxique.NOM : 
                  
            // zone holds the token type of the last .DATA or .CODE directive.
            if ( zone == UniteSyntaxique.DATA )
               traiterDeclaration ( token, ligne, op );
            else if ( zone == UniteSyntaxique.CODE )
            {
               // The mnemonic is upper-cased before the lookup, so instruction names are accepted
               // in any case.
               if ( codage.codeOp ( token.contenu().toUpperCase() ) != -1 )
                  traiterInstruction ( token, ligne, op );
               else
                  this.genererErreur ( ligne, "Code d'opération inconnu" );
            }
            else
               this.genererErreur ( ligne, "Ligne à l'extérieur d'une zone .CODE ou .DATA" );
            break;
                  
         // ligne commence par une étiquette, éventuellement suivie d'une instruction
            
         case UniteSyntaxique.ETIQUETTE :
               
            // A label is recorded at the current address. Then the rest of the line is handled as
            // an instruction, so the label takes the address of that instruction.
            if ( zone == UniteSyntaxique.CODE )
            {
               traiterEtiquette ( token, ligne, op );
               // op2 is op without the label. For a line holding only a label it is empty, and
               // traiterInstruction then returns without error or address change.
               String [] op2 = new String [ op.length - 1 ];
               for ( int i = 0; i < op2.length; i++ )
                  op2[i] = op[i+1];
               traiterInstruction ( token, ligne, op2 );
            }
            else
               this.genererErreur ( ligne, "Définition d'étiquette hors de la zone de code" );
            break;                  
                  
         // ligne commence par DW ou DSW : déclaration de variable sans nom
                  
         case UniteSyntaxique.VARIABLE_INITIALISEE : case UniteSyntaxique.VARIABLE_NON_INITIALISEE :
                  
            // DW or DSW at the start of a line declares an unnamed variable, handled through the
            // two-argument overload with a null token.
            if ( zone == UniteSyntaxique.DATA )
               traiterDeclaration ( ligne, op );
            else
               this.genererErreur ( ligne, "Déclaration à l'extérieur d'une zone .DATA" );
            break;
                  
         // Any other first element, a bare number or register for instance, is rejected.
         default : 
            
            this.genererErreur ( ligne, "Premier terme de la ligne incorrect" );
            break;
      };
   };

   /**
    * Reserves a block of taille words at the current address, then records the name STACK at the
    * address just after that block. For example, STACK 16 at address 0 moves the address to 16 and
    * records STACK at 16. A second STACK directive fails as a duplicate name in pass 1, but its
    * address move has already happened.
    */
   private void traiterDirectiveSTACK ( Token token, String ligne, String [] op )
   {
      if ( op.length != 2 )
      {
         this.genererErreur ( ligne, "La directive " + token.contenu() + " a un seul opérande qui est la taille de la pile" );
         return;
      }
      
      // on utilise l'analyseur lexical pour analyser l'opérande
      
      Token operande = ( new UniteSyntaxique ( op[1] ) ).analyse();
      if ( operande.type() == UniteSyntaxique.DECIMAL_POSITIF )
      {
         try
         {
            // The lexer has already classed the operand as a positive decimal. parseInt can still
            // fail when the digits exceed the int range, which the NumberFormatException branch
            // reports.
            int taille = Integer.parseInt ( operande.contenu() );
            if ( taille <= 0 )
               this.genererErreur ( ligne, "Taille de pile incorrecte" );
            else
            {
               if ( adresse == -1 )
                  adresse = 0;
               // The address is moved before the name is recorded. That is why STACK points past
               // the reserved block and not at its start.
               this.avancerAdresse ( taille );
               this.ajouterVariable ( "STACK" );
            };
         }
         catch ( NumberFormatException err0 )
         {
            this.genererErreur ( ligne, "Taille de pile incorrecte ou trop grande" );
         }
         catch ( DepassementMemoireException err1 )
         {
            this.genererErreur ( ligne, err1.getMessage() ); 
         }
         catch ( DoubleDeclarationException err2 )
         {
            this.genererErreur ( ligne, "Une seule directive " + token.contenu() + " est autorisée" );
         }; 
      }
      else
         this.genererErreur ( ligne, "Taille de pile incorrecte" );
   };

   /**
    * Switches to the data zone. The directive takes no operand and changes no address.
    */
   private void traiterDirectiveDATA ( Token token, String ligne, String [] op )
   {
      if ( op.length != 1 )
         this.genererErreur ( ligne, "La directive " + token.contenu() + " n'a pas d'opérandes" );
      else
      {
         // zone stores the DATA token type, which is the value analyseLigne compares against.
         zone = token.type();
         
         if ( adresse == -1 )
            adresse = 0;
      };
   };
   
   /**
    * Switches to the code zone and records the current address as the launch address that is
    * written into the output file.
    */
   private void traiterDirectiveCODE ( Token token, String ligne, String [] op )
   {
      if ( op.length != 1 )
         this.genererErreur ( ligne, "La directive " + token.contenu() + " n'a pas d'opérandes" );
      else
      {
         zone = token.type();
          
         if ( adresse == -1 )
            adresse = 0;
            
         // Pass 2 resets the launch address and sets it again here, so the value written is the
         // address of the last .CODE directive.
         adresseDeLancement = new Integer ( adresse );
      };
   };
   
   /**
    * Handles one data declaration. With a name, op is name, DW or DSW, value. Without a name it is
    * DW or DSW, value. DW places one initialised word, or one word per character of a string. DSW
    * only advances the address by the reserved size.
    */
   private void traiterDeclaration ( Token token, String ligne, String [] op )
   {
      // si token != null, déclaration valide a priori avec une étiquette
      
      if ( ( ( op.length != 3 ) && ( token != null ) )
         ||
           ( ( op.length != 2 ) && ( token == null ) ) )
      {
         genererErreur ( ligne, "Erreur de syntaxe dans une déclaration de variable" );
         return;
      };
      
      // on utilise l'analyseur lexical
      
      UniteSyntaxique us;
      // The element holding DW or DSW sits one place further along when a name heads the line.
      if ( token != null )
         us = new UniteSyntaxique ( op[1] );
      else
         us = new UniteSyntaxique ( op[0] );
      
      Token maReponse = us.analyse();
      // DW places initialised words; DSW only reserves words.
      if ( maReponse.type() == UniteSyntaxique.VARIABLE_INITIALISEE )
      {
         // presque correcte à ce stade !
         
         if ( token != null )
            us = new UniteSyntaxique ( op[2] );
         else
            us = new UniteSyntaxique ( op[1] );
         Token maReponse1 = us.analyse();
         // For a quoted string, the name is recorded at the first character. Each character then
         // becomes one word at consecutive addresses. For example, two characters at address 20
         // give words at 20 and 21 and leave the address at 22.
         if ( maReponse1.type() == UniteSyntaxique.CHAINE )
         {
            try
            {
               if ( token != null )
                  ajouterVariable ( token.contenu() );
               
               // Each word is added before the address moves, because ajouterLigneExe records the
               // current address.
               for ( int i = 0; i < maReponse1.contenu().length(); i++ )
               {
                  this.ajouterLigneExe ( new LigneExe ( UniteSyntaxique.CARACTERE, adresse, maReponse1.contenu().charAt ( i ) ) );
                  this.avancerAdresse ( 1 );
               };
            }
            catch ( DepassementMemoireException err1 )
            {
               this.genererErreur ( ligne, err1.getMessage() ); 
            }
            catch ( DoubleDeclarationException err2 )
            {
               this.genererErreur ( ligne, "Double déclaration de " + token.contenu() ); 
            }; 
         }
         else
         {
            try
            {
               // The initial value is checked against the register width. Out-of-range or
               // non-numeric tokens end in the NumberFormatException branch, before any name is
               // recorded.
               long value = calculeValeurNumerique ( maReponse1, Microprocesseur.TAILLE_REGISTRES ); 
               
               if ( token != null )
                  ajouterVariable ( token.contenu() );
                  
               // A numeric DW takes exactly one word, whatever the width of the value.
               ajouterLigneExe ( new LigneExe ( maReponse1.type(), adresse, value ) );
               this.avancerAdresse ( 1 );
            }
            catch ( NumberFormatException err3 )
            {
               this.genererErreur ( ligne, "Valeur initiale de variable incorrecte" );
            }
            catch ( DepassementMemoireException err4 )
            {
               this.genererErreur ( ligne, err4.getMessage() ); 
            }
            catch ( DoubleDeclarationException err5 )
            {
               this.genererErreur ( ligne, "Double déclaration de " + token.contenu() ); 
            }; 
         }; 
      }
      else if ( maReponse.type() == UniteSyntaxique.VARIABLE_NON_INITIALISEE )
      {
         // presque correcte à ce stade !
         
         if ( token != null )
            us = new UniteSyntaxique ( op[2] );
         else
            us = new UniteSyntaxique ( op[1] );
         Token maReponse1 = us.analyse();
         
         try
         {
            // The reserved size is read as a 10-bit value. An unsigned decimal can therefore reach
            // 1023, and a hex value can have at most 2 digits.
            long value = calculeValeurNumerique ( maReponse1, 10 ); 
            
            // Zero or a negative size is refused, and no name is recorded for it.
            if ( value <= 0 )
               genererErreur ( ligne, "Taille de variable négative ou nulle" );
            else
            {
               if ( token != null )
                  ajouterVariable ( token.contenu() );
               
               // a priori valide
               
               int taille = ( int ) value;
               
               // The address moves only when the cast to int keeps the whole value.
               if ( taille == value )
                  this.avancerAdresse ( taille );
            }
         }
         catch ( NumberFormatException err6 )
         {
            this.genererErreur ( ligne, "Taille de variable incorrecte" );
         }
         catch ( DepassementMemoireException err7 )
         {
            this.genererErreur ( ligne, err7.getMessage() ); 
         }
         catch ( DoubleDeclarationException err8 )
         {
            this.genererErreur ( ligne, "Double déclaration de " + token.contenu() ); 
         }; 
      }
      else
         this.genererErreur ( ligne, "Une déclaration de variable se fait par DW ou DSW" );
   };
   
   /**
    * Unnamed declaration. Because the token is null, ajouterVariable is never called, so no
    * DoubleDeclarationException can reach the branches that read token.contenu().
    */
   private void traiterDeclaration ( String ligne, String [] op )
   {
      traiterDeclaration ( null, ligne, op );
   };
   
   /**
    * Records a label at the current address. Only pass 1 can report a duplicate, because
    * ajouterEtiquette does nothing in pass 2.
    */
   private void traiterEtiquette ( Token token, String ligne, String [] op )
   {
      try
      {
         this.ajouterEtiquette ( token.contenu() );
      }
      catch ( DoubleDeclarationException err )
      {
         this.genererErreur ( ligne, "Double déclaration de " + token.contenu() ); 
      }; 
   };
   
   /**
    * Checks the operand count against the type that COP gives the opcode, parses the operands and,
    * for each mode allowed by that type, emits one word and advances the address by one. In pass 1
    * ajouterInstruction adds nothing, but the address still moves, so labels after this line get
    * the same addresses in both passes.
    */
   private void traiterInstruction ( Token token, String ligne, String [] op )
   {
      // si le token est une étiquette et op.length == 0, c'est que la ligne est réduite à une étiquette seule
      // c'est valable car l'adresse de la prochaine instruction est affectée à l'étiquette :
      // correction automatique de l'erreur
      
      if ( ( token.type() == UniteSyntaxique.ETIQUETTE ) && ( op.length == 0 ) )
         return;
      
      // autres cas valides a priori
      
      String opInit = op[0].toUpperCase();
      
      // calcul du code opération
               
      UniteSyntaxique us = new UniteSyntaxique ( opInit );
      Token maReponse = us.analyse();
      // The mnemonic is looked up again here because the ETIQUETTE path reaches this method
      // without the check made in analyseLigne.
      int cop = codage.codeOp ( maReponse.contenu() );
      if ( cop == -1 )
         this.genererErreur ( ligne, " " + maReponse.contenu() + " : Code opération inconnu" );
      else
      {
         int type = codage.type ( cop );
         // Types 1, 2 and 7 need two operands. Types 4 and 8 need one. Type 6 needs none. Type 5
         // takes one or none. Other types have no count check here.
         if ( ( ( ( type == 1 ) ||
                  ( type == 2 ) ||
                  ( type == 7 ) )
                &&
                ( op.length != 3 ) )
              ||
              ( ( ( type == 4 ) ||
                  ( type == 8 ) )                
                && 
                ( op.length != 2 ) )
              ||
              ( ( type == 6 ) &&
                ( op.length != 1 ) ) )
            this.genererErreur ( ligne, "Format d'instruction incorrect" );
         else if ( ( type == 5 ) &&
                   ( op.length != 2 ) &&
                   ( op.length != 1 ) )
            this.genererErreur ( ligne, "Format d'instruction incorrect" );   
         else if ( op.length == 2 ) // un seul opérande
         {
            try
            {
               // param holds the mode, the value, the indirect displacement and the origin flag,
               // as described in analyseurDOperande2.
               long [] param = this.analyseurDOperande2 ( op[1] );
               
               // Modes 0 to 3 are register, indirect, direct and immediate. They are emitted as
               // the characters R, I, A and V.
               switch ( ( int ) param[0] )
               {
                  case 0 : if ( type != 8 )
                              this.genererErreur ( ligne, "Type d'opérande incorrect" );
                           else
                           {
                              this.ajouterInstruction ( opInit, 'R', param[1] );
                              this.avancerAdresse ( 1 );
                           };
                           break;
                 
                  case 1 : if ( type != 8 )
                              this.genererErreur ( ligne, "Type d'opérande incorrect" );
                           else
                           {
                              this.ajouterInstruction ( opInit, 'I', param[1], param[2] );
                              this.avancerAdresse ( 1 );
                           };
                           break;
                 
                  case 2 : if ( ( type != 4 ) && ( type != 8 ) )
                              this.genererErreur ( ligne, "Type d'opérande incorrect" );
                           else if ( passe == 1 )
                           {
                              // In pass 1 no name has been resolved yet, so the word is accepted
                              // and only the address moves. Because of that, forward references to
                              // later labels or variables do not fail.
                              this.ajouterInstruction ( opInit, 'A', param[1] );
                              this.avancerAdresse ( 1 );
                           }
                           else if ( ( ( type == 4 ) && ( param[3] == 0 ) )
                                     || 
                                     ( ( type == 8 ) && ( param[3] == 1 ) ) )
                              {
                                 // A type 4 opcode needs a label, whose origin flag is 0. A type 8
                                 // opcode needs a variable, whose flag is 1.
                                 this.ajouterInstruction ( opInit, 'A', param[1] );
                                 this.avancerAdresse ( 1 );
                              }
                           else if ( type == 4 )
                              this.genererErreur ( ligne, "Etiquette non définie" );
                           else
                              this.genererErreur ( ligne, "Variable non définie" );
                           break;
                 
                  // An immediate single operand is accepted only for type 5 opcodes.
                  case 3 : if ( type != 5 )
                              this.genererErreur ( ligne, "Type d'opérande incorrect" );
                           else
                           {
                              this.ajouterInstruction ( opInit, 'V', param[1] );
                              this.avancerAdresse ( 1 );
                           };
                           break;  
               };
            }
            catch ( InstructionIncorrecteException err1 )
            { this.genererErreur ( ligne, err1.getMessage() ); }
            catch ( DepassementMemoireException err2 )
            { this.genererErreur ( ligne, err2.getMessage() ); };
         }
         else if ( op.length == 3 ) // deux opérandes
         {
            // These defaults cannot reach an emitted instruction with a bad mode, because
            // analyseurDOperande1 throws for anything other than a register or [r].
            int rs = 'R',
                 r = 0;
            try
            {
               // The first of two operands must be a register or a plain [r]. Anything else throws
               // before any word is emitted.
               int [] param1 = this.analyseurDOperande1 ( op[1] );
               switch ( param1[0] )
               {
                  case UniteSyntaxique.REGISTRE : rs = 'R';
                            r = param1[1];
                            break;
                                                      
                  case UniteSyntaxique.REGISTRE_INDIRECT : rs = 'I';
                            r = param1[1];
                            break;
               };
            
               // The second operand decides which opcode types are allowed and whether the emitted
               // word carries a register, an indirect address, an address or an immediate.
               long [] param2 = this.analyseurDOperande2 ( op[2] );
               switch ( ( int ) param2[0] )
               {
                  case 0 : if ( type != 1 )
                              this.genererErreur ( ligne, "Type d'opérande incorrect" );
                           else
                           {
                              this.ajouterInstruction ( opInit, ( char ) rs, r, 'R', param2[1] );
                              this.avancerAdresse ( 1 );
                           };
                           break;
                 
                  case 1 : if ( type != 1 )
                              this.genererErreur ( ligne, "Type d'opérande incorrect" );
                           else
                           {
                              this.ajouterInstruction ( opInit, ( char ) rs, r, 'I', param2[1], param2[2] );
                              this.avancerAdresse ( 1 );
                           };
                           break;
                 
                  // A direct second operand must be a variable. In pass 1 the flag is always 1, so
                  // a label used here is reported only in pass 2.
                  case 2 : if ( ( type != 1 ) &&
                                ( type != 2 ) )
                              this.genererErreur ( ligne, "Type d'opérande incorrect" );
                           else if ( param2[3] == 1 )
                           {
                              this.ajouterInstruction ( opInit, ( char ) rs, r, 'A', param2[1] );
                              this.avancerAdresse ( 1 );
                           }
                           else
                              this.genererErreur ( ligne, "L'opérande doit être une variable" );
                           break;
                 
                  // Immediate second operands are accepted for types 1 and 7.
                  case 3 : if ( ( type != 1 ) &&
                                ( type != 7 ) )
                              this.genererErreur ( ligne, "Type d'opérande incorrect" );
                           else
                           {
                              this.ajouterInstruction ( opInit, ( char ) rs, r, 'V', param2[1] );
                              this.avancerAdresse ( 1 );
                           };
                           break;  
               };
            }
            catch ( InstructionIncorrecteException err3 )
            { this.genererErreur ( ligne, err3.getMessage() ); }
            catch ( DepassementMemoireException err4 )
            { this.genererErreur ( ligne, err4.getMessage() ); };
         }
         else
         {
            // No operand. Type 6 emits the bare opcode, and type 5 emits an immediate 0 in place
            // of the missing operand. Any other type is refused.
            if ( type == 6 )
            {
               try
               {
                  this.ajouterInstruction ( opInit );
                  this.avancerAdresse ( 1 );
               }
               catch ( DepassementMemoireException err3 )
               { this.genererErreur ( ligne, err3.getMessage() ); };
            }
            else if ( type == 5 )
            {
               try
               {
                  // A type 5 opcode written without an operand is encoded as if its operand were
                  // the immediate value 0.
                  this.ajouterInstruction ( opInit, 'V', 0 );
                  this.avancerAdresse ( 1 );
               }
               catch ( DepassementMemoireException err4 )
               { this.genererErreur ( ligne, err4.getMessage() ); };
            }
            else
               this.genererErreur ( ligne, "Type d'opérande incorrect" );  
         };
      };
   };

   
   // ---------------------
   // ACCES AUX ETIQUETTES
   // ---------------------
   
   private void ajouterEtiquette ( String etiquette )
       throws DoubleDeclarationException
   {
      // Labels are recorded only in pass 1. In pass 2 a label line is not treated as a duplicate
      // of itself.
      if ( passe == 1 )
      {
         if ( this.chercherEtiquette ( etiquette ) != -1 )
            throw new DoubleDeclarationException ( "" );
         
         // The label takes the current address, which is where the next instruction word will be
         // placed.
         tableEtiquettes.addElement ( new Etiquette ( etiquette, adresse ) );
      };
   }; 
   
   private void ajouterVariable ( String variable )
       throws DoubleDeclarationException
   {
      // Same rule as ajouterEtiquette but for the variable table. Variables and labels live in
      // separate tables, so one name can appear in both.
      if ( passe == 1 )
      {
         if ( this.chercherVariable ( variable ) != -1 )
            throw new DoubleDeclarationException ( "" );
            
         // The variable takes the current address, so each caller must call this before advancing,
         // except STACK, which calls it after.
         tableVariables.addElement ( new Etiquette ( variable, adresse ) );
      };
   }; 
   
   /**
    * Linear search for an exact, case-sensitive name match. It returns the stored address, or -1
    * when the name is absent.
    */
   private int chercherEtiquette ( String etiquette )
   {
      boolean trouve = false;
      int i = 0;
      Etiquette varIt = null;
      while ( ( trouve == false ) && ( i < tableEtiquettes.size() ) )
      {
         varIt = ( Etiquette ) tableEtiquettes.elementAt ( i );
         if ( varIt.nom().equals ( etiquette ) )
            trouve = true;
         else
            i++;
      };
      
      if ( trouve )
         return varIt.adresse();
      else
         return -1;
   };
   
   /**
    * Same search as chercherEtiquette, over the variable table.
    */
   private int chercherVariable ( String variable )
   {
      boolean trouve = false;
      int i = 0;
      Etiquette varIt = null;
      while ( ( trouve == false ) && ( i < tableVariables.size() ) )
      {
         varIt = ( Etiquette ) tableVariables.elementAt ( i );
         if ( varIt.nom().equals ( variable ) )
            trouve = true;
         else
            i++;
      };
      
      if ( trouve )
         return varIt.adresse();
      else
         return -1;
   }
   
   // ----------------------------
   // GENERATION DES LIGNES DE CODE
   // ----------------------------

   private void ajouterInstruction ( String codeop )
   {                                  
      // Each overload encodes one instruction word only in pass 2 and stores it at the current
      // address. Callers must therefore call avancerAdresse after it, not before, or every word
      // would land one address too far.
      if ( passe == 2 )
      {                
         Instruction instruction = new Instruction ( codeop );
         // The first argument of LigneExe is the kind of the line. Instruction words use 60, and
         // DW data words use the token type of their value.
         codeGenere.addElement ( new LigneExe ( 60, adresse, instruction.code() ) );
      };          
   }
   
   private void ajouterInstruction ( String codeop, char mode1, long valeur1 )
   {                                  
      if ( passe == 2 )
      {                
         Instruction instruction = new Instruction ( codeop, mode1, valeur1 );
         codeGenere.addElement ( new LigneExe ( 60, adresse, instruction.code() ) );
      };          
   }

   private void ajouterInstruction ( String codeop, char mode1, long valeur1, long valeur2 )
   {                                  
      if ( passe == 2 )
      {                
         Instruction instruction = new Instruction ( codeop, mode1, valeur1, valeur2 );
         codeGenere.addElement ( new LigneExe ( 60, adresse, instruction.code() ) );
      };          
   }

   private void ajouterInstruction ( String codeop, char mode1, int r, char mode2, long valeur2 )
   {                                  
      if ( passe == 2 )
      {                
         Instruction instruction = new Instruction ( codeop, mode1, r, mode2, valeur2 );
         codeGenere.addElement ( new LigneExe ( 60, adresse, instruction.code() ) );
      };          
   }

   private void ajouterInstruction ( String codeop, char mode1, int r, char mode2, long valeur2, long valeur3 )
   {                                  
      if ( passe == 2 )
      {                
          Instruction instruction = new Instruction ( codeop, mode1, r, mode2, valeur2, valeur3 );
         codeGenere.addElement ( new LigneExe ( 60, adresse, instruction.code() ) );
      };          
   } 
   
   /**
    * Data words from DW are added only in pass 2, like instruction words.
    */
   private void ajouterLigneExe ( LigneExe ligneExe )
   {
      if ( passe == 2 )
         codeGenere.addElement ( ligneExe );
   }  
   
   /**
    * Moves the current address by decallage words, or throws without moving it. A -1 address
    * counts as 0.
    */
   private void avancerAdresse ( int decallage )
       throws DepassementMemoireException
   { 
      if ( adresse == -1 )
         adresse = 0;
      // The new address must stay strictly below TAILLE_MEMOIRE. For example, at address 10 a size
      // of 5 is accepted only when 15 is below TAILLE_MEMOIRE.
      if ( adresse + decallage >= Memoire.TAILLE_MEMOIRE )
         throw new DepassementMemoireException ( "Dépassement de la taille de la mémoire" );
      else
         adresse += decallage;
   };
   
   /**
    * Each error clears codeOK. As a result, after pass 1 no pass 2 is run, and after pass 2 no
    * output file is kept.
    */
   private void genererErreur ( String ligne, String message )
   {
      codeOK = false;
      // numeroLigne restarts at 1 in pass 2, so the line numbers in messages match the source in
      // both passes.
      texte.append ( numeroLigne + ": " + ligne + "\n" );
      texte.append ( "**** " + message + " ****\n\n" );
   };
   
   // -----
   // Utils
   // -----
   
   private long calculeValeurNumerique ( Token maReponse, int nombreBits )
       throws NumberFormatException
   {
      // Converts a numeric token to a value bounded by nombreBits. volume is 2 to the power
      // nombreBits-1: 2147483648 for 32 bits, 32768 for 16, 512 for 10. A signed decimal must lie
      // strictly inside plus or minus volume, so -32767..32767 for 16 bits. An unsigned one runs
      // from 0 to 2*volume-1, so 0..65535 for 16 bits.
      long volume = 1;
      for ( int i = 0; i < nombreBits - 1; i++ )
         volume *= 2;
         
      long volumePlusUn = volume * 2;
      long result = 0;
      
      switch ( maReponse.type() )
      {
         case UniteSyntaxique.DECIMAL_NEGATIF : long rs = Long.parseLong ( maReponse.contenu() );
                   if ( ( rs > -volume ) && ( rs < volume ) )
                      return rs;
                   else
                      throw new NumberFormatException ( "Valeur trop grande" );
                                                  
         case UniteSyntaxique.DECIMAL_POSITIF : rs = Long.parseLong ( maReponse.contenu() );
                   if ( ( rs < volumePlusUn ) && ( rs >= 0 ) )
                      return rs;
                   else
                      throw new NumberFormatException ( "Valeur trop grande" );
                                                  
         // A hex literal may have at most nombreBits/4 digits: 4 for 16 bits, 2 for 10. Each digit
         // multiplies the result by 16 and then adds its value.
         case UniteSyntaxique.HEXADECIMAL : if ( maReponse.contenu().length() > nombreBits / 4 )
                      throw new NumberFormatException ( "Valeur trop grande" );
                   else
                   {
                      for ( int i = 0; i < maReponse.contenu().length(); i++ )
                      {
                         result *= 16;
                         // The digit 0 has no case because it adds nothing after the
                         // multiplication. For example, 1A0 gives 1, then 26, then 416.
                         switch ( maReponse.contenu().charAt ( i ) )
                         {
                            case 'A' : result += 10;
                                       break;
                            
                            case 'B' : result += 11;
                                       break;
                                       
                            case 'C' : result += 12;
                                       break;
                                       
                            case 'D' : result += 13;
                                       break;
                                       
                            case 'E' : result += 14;
                                       break;
                                       
                            case 'F' : result += 15;
                                       break;
                                       
                            case '1' : result += 1;
                                       break;
                                       
                            case '2' : result += 2;
                                       break;
                            
                            case '3' : result += 3;
                                       break;
                                       
                            case '4' : result += 4;
                                       break;
                                       
                            case '5' : result += 5;
                                       break;
                            
                            case '6' : result += 6;
                                       break;
                                       
                            case '7' : result += 7;
                                       break;
                                       
                            case '8' : result += 8;
                                       break;
                                       
                            case '9' : result += 9;
                                       break;
                         
                         };
                      };
                      return result;
                   }
         // A binary literal may have at most nombreBits digits. For example, 101 gives 1, then 2,
         // then 5.
         case UniteSyntaxique.BINAIRE : if ( maReponse.contenu().length() > nombreBits )
                      throw new NumberFormatException ( "Valeur trop grande" );
                   else
                   {
                      for ( int i = 0; i < maReponse.contenu().length(); i++ )
                      {
                         result *= 2;
                         if ( maReponse.contenu().charAt ( i ) == '1' )
                            result += 1;
                      };
                      return result;
                   }
                                          
         // A character literal yields the code of its first character, with no range check.
         case UniteSyntaxique.CARACTERE : return maReponse.contenu().charAt ( 0 ); 
         
         // Other token types, such as names or registers, are not numbers and are reported as
         // such.
         default : throw new NumberFormatException ( "Valeur non numérique" );          
      }
   };
   
   private int [] analyseurDOperande1 ( String oper )
        throws InstructionIncorrecteException
   {
      // Only a register or an indirect [r] is accepted as first operand. Any other mode,
      // [r+c] included, is refused.
      int [] result = new int[2]; // retour de format [ mode, registre ]
      Token mTok = ( new UniteSyntaxique ( oper ) ).analyse();
      // Unlike analyseurDOperande2, result[0] here is the lexer's own type constant, and
      // traiterInstruction switches on those constants.
      result[0] = mTok.type();
      if ( ( result[0] == UniteSyntaxique.REGISTRE_INDIRECT ) || ( result[0] == UniteSyntaxique.REGISTRE ) )
      {
         String mReg = mTok.contenu();
         // SP is register 7. For any other register the first character is dropped and the rest is
         // parsed, so a content such as R3 gives 3.
         if ( mReg.equals ( "SP" ) )
            result[1] = 7;
         else
         {
            try
            {                                          
               result[1] = Integer.parseInt ( mReg.substring ( 1, mReg.length() ) );
            }
            catch ( NumberFormatException err )
            { 
               throw new InstructionIncorrecteException ( "Numéro de registre incorrect" );
            }; 
         };
      }
      else
         throw new InstructionIncorrecteException ( "Mode incorrect en 1er opérande" );
         
      return result;
   }
   
   /**
    * Returns mode, value, displacement and origin flag. Modes are 0 register, 1 indirect, 2 direct
    * and 3 immediate. Register numbers follow the same rule as in analyseurDOperande1.
    */
   private long [] analyseurDOperande2 ( String oper )
        throws InstructionIncorrecteException
   {
      long [] result = new long[4]; // retour de format [ mode, ( valeurRegistre | étiquette | valeur ) ]
      // dans le cas adressage direct sur étiquette, result[3] = 0 si la valeur vient d'une étiquette,
      // et 1 si elle vient d'une variable; si adressage indirect, alors result[2] = deltaadressage
      
      Token mTok = ( new UniteSyntaxique ( oper ) ).analyse();
      // The array starts as zeros, so a plain register or plain [r] always carries displacement 0
      // and origin flag 0.
      if ( mTok.type() == UniteSyntaxique.REGISTRE )
      {
         // mode registre
         result[0] = 0;
         // déterminaison du numéro de registre
         String mReg = mTok.contenu();
         if ( mReg.equals ( "SP" ) )
            result[1] = 7;
         else
         {
            try
            {                                          
               result[1] = Long.parseLong ( mReg.substring ( 1, mReg.length() ) );
            }
            catch ( NumberFormatException err )
            { 
               throw new InstructionIncorrecteException ( "Numéro de registre incorrect" );
            }; 
         };
         
         return result;
      }
      else if ( mTok.type() == UniteSyntaxique.REGISTRE_INDIRECT )
      {
         // mode indirect [r]
         result[0] = 1;
         // déterminaison du numéro de registre
         String mReg = mTok.contenu();
         if ( mReg.equals ( "SP" ) )
            result[1] = 7;
         else
         {
            try
            {                                          
               result[1] = Long.parseLong ( mReg.substring ( 1, mReg.length() ) );
            }
            catch ( NumberFormatException err )
            { 
               throw new InstructionIncorrecteException ( "Numéro de registre incorrect" );
            }; 
         };
         
         return result;
      }
      else if ( mTok.type() == UniteSyntaxique.REGISTRE_INDIRECT_DEPLACEMENT )
      {
         // mode indirect avec déplacement [r+c]
         result[0] = 1;
         
         // [r+c] shares mode 1 with [r]. Only result[2] tells them apart. A content such as R2+4
         // is split at '+' into register 2 and displacement 4.
         String maval = mTok.contenu();
         int pos = maval.indexOf ( '+' );
         String mReg = maval.substring ( 0, pos );
         
         // détermination numéro de registre : r
         if ( mReg.equals ( "SP" ) )
            result[1] = 7;
         else
         {
            try
            {                                          
               result[1] = Long.parseLong ( mReg.substring ( 1, mReg.length() ) );
            }
            catch ( NumberFormatException err )
            { 
               throw new InstructionIncorrecteException ( "Numéro de registre incorrect" );
            }; 
         };
         
         // Everything after the first '+' is parsed as a decimal long.
         String deplace = mTok.contenu().substring ( pos + 1 );
         // détermination du déplacement c de la forme d'adressage indirect
         try
         {
            result[2] = Long.parseLong ( deplace );
         }
         catch ( NumberFormatException err )
         {
            throw new InstructionIncorrecteException ( "Déplacement de mode indirect incorrect" );
         };
                        
         // The displacement must lie from 0 to TAILLE_MEMOIRE minus 1.
         if ( result[2] >= Memoire.TAILLE_MEMOIRE )
            throw new InstructionIncorrecteException ( "Déplacement de mode indirect trop grand" );
         else if ( result[2] < 0 )
            throw new InstructionIncorrecteException ( "Déplacement de mode indirect négatif" );
         else
            return result;
      }
      else if ( mTok.type() == UniteSyntaxique.NOM ) 
      {
         // mode direct
         result[0] = 2;
         result[3] = 1; // présomption variable
         // In pass 1 the name is not looked up, so result[1] stays 0 and the flag stays 1. The
         // caller emits nothing in that pass.
         if ( passe == 2 )
         {
            // This local adresse hides the field, so looking a name up never changes the current
            // assembly address. Variables are searched before labels, so a name found in both
            // resolves as a variable.
            int adresse = this.chercherVariable ( mTok.contenu() );
            if ( adresse == -1 )
            {
               adresse = this.chercherEtiquette ( mTok.contenu() );
               result[3] = 0;
            }
            
            if ( adresse == -1 )
               throw new InstructionIncorrecteException ( "Opérande non défini" );
            else
               result[1] = adresse;
            
            // A resolved address must lie from 0 to TAILLE_MEMOIRE minus 1.
            if ( result[1] >= Memoire.TAILLE_MEMOIRE )
               throw new InstructionIncorrecteException ( "Adresse trop grande" );
            else if ( result[1] < 0 )
               throw new InstructionIncorrecteException ( "Adresse négative" );
            else
               return result;
         }
         else
            return result;
      }
      else if ( ( mTok.type() == UniteSyntaxique.DECIMAL_NEGATIF ) ||
                ( mTok.type() == UniteSyntaxique.DECIMAL_POSITIF ) ||
                ( mTok.type() == UniteSyntaxique.HEXADECIMAL ) ||
                ( mTok.type() == UniteSyntaxique.BINAIRE ) ||
                ( mTok.type() == UniteSyntaxique.CARACTERE ) )
      {
         // mode immédiat
         result[0] = 3; 
         // détermination de la valeur immédiate
         try
         {
            // Immediate values are read as 16-bit values. A signed decimal must lie strictly
            // between -32768 and 32768, and an unsigned one at most 65535.
            result[1] = calculeValeurNumerique ( mTok, 16 );
         }
         catch ( NumberFormatException err )
         {
            throw new InstructionIncorrecteException ( "Valeur incorrecte" );
         }; 
         
         // The value must also lie within plus or minus VALEUR_IMMEDIATE_MAX. A negative value
         // then gets 65536 added, so -1 becomes 65535 and -5 becomes 65531.
         if ( result[1] > Instruction.VALEUR_IMMEDIATE_MAX )
            throw new InstructionIncorrecteException ( "Valeur trop grande" );
         else if ( result[1] < -Instruction.VALEUR_IMMEDIATE_MAX )
            throw new InstructionIncorrecteException ( "Valeur négative trop petite" );
         else if ( result[1] < 0 )
            result[1] += 65536;     
         
         return result;
      }
      else
         throw new InstructionIncorrecteException ( "Opérande incorrect" );
   };
};
