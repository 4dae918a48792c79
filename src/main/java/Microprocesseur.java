import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Microprocesseur.java : modélise un microprocesseur simplifié, avec un bloc de registres,
    une UAL, un registre d'instruction, un compteur ordinal, une mémoire et une 
    unité d'entrées/sorties.
    Ce microprocesseur est capable de lire et de décoder un code binaire (une instruction dans le
    bon format), de calculer une fonction arithmétique ou logique, de comparer des valeurs, de modifier la
    valeur d'un registre ou d'un contenu d'un mot mémoire, d'effectuer un branchement, etc.
		Les signaux circulant sur les entrées-sorties sont lus ou écrits via des primitives fournies
		par la classe UE qui représente le comportement de l'Unité d'entrées-sorties.
		La classe Microprocesseur hérite de JFrame car elle crée une fenêtre graphique où apparaissent 
		les composants internes.
		Le microprocesseur lit l'instruction qui se trouve dans la mémoire à 
		l'adresse qui se trouve dans le compteur ordinal. Exécuter une instruction se ramène donc à 
		appliquer la procédure de base suivante :
		- charger l'instruction dans le registre d'instruction,
		- incrémenter le compteur ordinal (on passe à la suivante),
		- exécuter l'instruction contenue dans le registre d'instruction.
		Chacune des instructions qui modifie le déroulement normal du programme modifie alors la valeur du compteur 
		ordinal pour atteindre, le cas échéant, l'instruction souhaitée.
		L'utilisateur peut exécuter une seule instruction ou toutes les instructions jusqu'à HLT. Une 
		temporisation fournie par le simulateur ralentit l'exécution afin qu'elle soit visible. 
		Une temporisation de 0 ms correspond à la vitesse maximale, sans animation.
		L'exécution des instructions s'effectue via un catalogue de méthodes (par exemple ADD(), pour exécuter la 
		mnémonique ADD). La bonne méthode est retrouvée par introspection (réflexivité) à partir du code 
		opération, c'est pourquoi ces méthodes sont publiques et portent le nom de la mnémonique.
 */

class Microprocesseur extends JFrame implements Runnable {
	/**
	 * Width of the general registers, the UAL and the memory words. The shift and rotate
	 * instructions treat bit 31 as the top bit, which matches this width.
	 */
	public static final int TAILLE_REGISTRES = 32;//largeur des registres généraux ou UAL
  private BlocDeRegistres regs; //les registres
  private UAL ual; // L'unité arithmético-logique
  private Registre RI; // registre d'instruction
  private Registre CO; // compteur ordinal
  private Memoire memoire; // la mémoire
  private UE ue; //l'interface d'entrées-sorties et le connecteur de périphériques
  private JLabel etat; // l'état du microprocesseur
  private JLabel logo; //le logo
  private Instruction courante; //l'instruction en cours d'exécution
  private Simulateur simulateur; //Le simulateur de machine
  private volatile boolean arret; //vrai si on a choisi l'arrêt
  private Method[] toutes; // le catalogue des méthodes
  
  /** Constructeur. Initialise le microprocesseur (position à l'écran).
		Il commence par paramétrer l'objet graphique de type JFrame. Ensuite il crée les objets 
		qui doivent apparaître dans l'interface graphique du microprocesseur : les registres, 
		l'UAL et les affichages. Il crée la mémoire et l'unité d'entrées/sorties. 
        @param x		position en x
		@param y		position en y
		@param simulateur	le simulateur de machine
   */
	public Microprocesseur(int x, int y, Simulateur simulateur) {
		// Détermine les propriétés de la fenêtre (JFrame) : 
		// sa taille, sa position et ses composants internes
		super("Microprocesseur");// Titre de la fenêtre
		this.setResizable(false);//la taille ne peut être changée
		this.setLocation(x,y);// La position
		// Clicking the window's close button has no effect.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);//pas de réaction au bouton de fermeture
		this.setIconImage(new ImageIcon(getClass().getResource("icone1.GIF")).getImage());//l'icône
    this.simulateur=simulateur;//le simulateur
    //définition du GridBagLayout
    GridBagLayout layoutCompose=new GridBagLayout();
		GridBagConstraints grille=new GridBagConstraints();	
		this.getContentPane().setLayout(layoutCompose);
		grille.fill=GridBagConstraints.BOTH;
		grille.anchor=GridBagConstraints.WEST;
		grille.ipadx=2;
		grille.ipady=2;
		grille.insets=new Insets(0,0,0,0);
		grille.weightx=100; // Ce paramètre impose la position des composants quand
		grille.weighty=100; // on redimensionne la fenêtre.
		// Ajout des registres
		regs = new BlocDeRegistres(8);	//l'ensemble de registres
		regs.ajouterRegistre(new Registre("R0",TAILLE_REGISTRES));
		regs.ajouterRegistre(new Registre("R1",TAILLE_REGISTRES));
		regs.ajouterRegistre(new Registre("R2",TAILLE_REGISTRES));
		regs.ajouterRegistre(new Registre("R3",TAILLE_REGISTRES));
		regs.ajouterRegistre(new Registre("R4",TAILLE_REGISTRES));
		regs.ajouterRegistre(new Registre("R5",TAILLE_REGISTRES));
		regs.ajouterRegistre(new Registre("R6",TAILLE_REGISTRES));
		regs.ajouterRegistre(new Registre("SP",TAILLE_REGISTRES));
		grille.gridx=0;grille.gridy=0;grille.gridwidth=1;grille.gridheight=4;
		layoutCompose.setConstraints(regs,grille);
		this.getContentPane().add(regs);
		//Le panneau séparateur vertical
		JPanel sep=new JPanel();
		sep.setBackground(Color.black);
		sep.setPreferredSize(new Dimension(3,0));
		grille.fill=GridBagConstraints.BOTH;
		grille.gridx=1;grille.gridy=0;grille.gridwidth=1;grille.gridheight=4;
		layoutCompose.setConstraints(sep,grille);
		this.getContentPane().add(sep);
		//Le logo
		logo=new JLabel(new ImageIcon(getClass().getResource("decor.gif")));
		grille.fill=GridBagConstraints.BOTH;
		grille.gridx=2;grille.gridy=0;grille.gridwidth=1;grille.gridheight=1;
		layoutCompose.setConstraints(logo,grille);
		this.getContentPane().add(logo);
		//Le compteur ordinal
		CO=new Registre("CO",10);
		CO.choisirMode(Registre.DECIMAL_NON_SIGNE);
		grille.fill=GridBagConstraints.NONE;
		grille.anchor=GridBagConstraints.SOUTHWEST;
		grille.gridx=2;grille.gridy=1;grille.gridwidth=1;grille.gridheight=1;
		layoutCompose.setConstraints(CO,grille);
		this.getContentPane().add(CO);
        //le registre d'instruction
		RI=new Registre("RI",Instruction.TAILLE_INSTRUCTION);
		RI.choisirMode(Registre.INSTRUCTION);
		grille.anchor=GridBagConstraints.NORTH;
		grille.gridx=2;grille.gridy=2;grille.gridwidth=1;grille.gridheight=1;
		layoutCompose.setConstraints(RI,grille);
		this.getContentPane().add(RI);
		//l'affichage de l'état
		etat=new JLabel("Arrêté",JLabel.LEFT);
        etat.setForeground(Color.blue);
        grille.insets=new Insets(1,4,1,1);
        grille.fill=GridBagConstraints.BOTH;
		grille.gridx=2;grille.gridy=3;grille.gridwidth=1;grille.gridheight=1;
		layoutCompose.setConstraints(etat,grille);
		this.getContentPane().add(etat);
		grille.insets=new Insets(1,1,1,1);
		//Le panneau séparateur horizontal
		JPanel sep2=new JPanel();
		sep2.setBackground(Color.black);
		sep2.setPreferredSize(new Dimension(0,3));
		grille.fill=GridBagConstraints.BOTH;
		grille.gridx=0;grille.gridy=4;grille.gridwidth=3;grille.gridheight=1;
		layoutCompose.setConstraints(sep2,grille);
		this.getContentPane().add(sep2);
		//L'UAL
		ual=new UAL(TAILLE_REGISTRES);
		grille.insets=new Insets(5,0,0,0);
		grille.gridx=0;grille.gridy=5;grille.gridwidth=3;grille.gridheight=1;
		layoutCompose.setConstraints(ual,grille);
		this.getContentPane().add(ual);
		// getMethods() returns every public method, including those inherited from JFrame, so each
		// instruction method must be public, take no argument and carry exactly the name that
		// codeOp() returns. No other public method may share such a name, because the lookup below
		// invokes the first method whose name matches, and getMethods() promises no order.
		toutes=this.getClass().getMethods();//le catalogue des méthodes		
		pack();// Redimensionne la fenêtre selon les besoins
		setVisible(true);
        // Instancie la mémoire à droite de la fenêtre du microprocesseur
        memoire=new Memoire(TAILLE_REGISTRES,x+this.getWidth(),y);
// Instancie le panneau "périphériques" en dessous de la fenêtre du microprocesseur
        ue=new UE(x,y+this.getHeight());
        // The simulator window is shown last, after memory and the I/O unit exist.
        simulateur.setVisible(true);//rend visible le simulateur
	}
	
	/**
	 * Retourne le bloc de registres
	 * @return le bloc de registres
	 */
	public BlocDeRegistres registres() {return regs;}
	
	/**
	 * Retourne le CO
	 * @return le CO
	 */
	public Registre CO() {return CO;}
	
	/**
	 * Retourne le RI
	 * @return le RI
	 */
	public Registre RI() {return RI;}
	
	/**
	 * Retourne l'UAL
	 * @return l'UAL
	 */
	public UAL ual() {return ual;}
	
	/**
	 * Retourne la mémoire
	 * @return la mémoire
	 */
	public Memoire memoire()	{	return memoire;}
	
	/**
	 * Demande l'arrêt de l'exécution du microprocesseur ; l'instruction en cours
	 * est terminée avant l'arrêt.
	 */
	public void arreter()		{		arret=true;	}
	
    /**
     * En simulation complète, lance l'exécution de toutes les instructions
	 *	successivement ; en simulation monocycle, on exécute une seule instruction.
     */
    public void run() {
    	simulateur.desarmer();//désactive les boutons du simulateur
    	// modeExe() true means single-cycle execution.
    	if(simulateur.modeExe()) {//exécution 1 cycle
    		simulateur.led.rouge();
			logo.setIcon(new ImageIcon(getClass().getResource("decorbas.gif")));
			executerUneInstruction(simulateur.lireTempo());
			etat.setText("Arrêté");
			logo.setIcon(new ImageIcon(getClass().getResource("decor.gif")));
			simulateur.led.vert();
		}//end if(simulateur.modeExe())
		else {//exécution complète
			// The flag is reset here so that a stop requested during an earlier run does not end
			// this one at once.
			arret=false;
			simulateur.led.rouge();
			logo.setIcon(new ImageIcon(getClass().getResource("decorbas.gif")));
			while(executerUneInstruction(simulateur.lireTempo()) && !arret);
			etat.setText("Arrêté");
			simulateur.led.vert();
			logo.setIcon(new ImageIcon(getClass().getResource("decor.gif")));
		}//end else
		simulateur.rearmer();//rend les boutons opérationnels
    }//end run

    /**
     * Exécution du cycle : l'instruction pointée par le registre CO est chargée,
	 * décodée et exécutée.
	 * @param tempo la temporisation de l'animation en ms
	 * @return faux si l'instruction exécutée est HLT, vrai sinon
     */
    private boolean executerUneInstruction(int tempo) {
    	//active ou désactive l'animation de tous les composants
   		if(tempo>0) {
   			regs.animer(tempo);
   			RI.animer(tempo);
   			CO.animer(tempo);
   			memoire.animer(tempo);
   			ue.animer(tempo);
   			ual.animer(tempo);
   		}
   		else {
   			regs.inanimer();
   			RI.inanimer();
   			CO.inanimer();
   			memoire.inanimer();
   			ue.inanimer();
   			ual.inanimer();   			
   		}
   		//chargement de l'instruction
   		etat.setText("Recherche d'instruction en : "+CO.lire());
		RI.ecrire(memoire.lire(CO.lire()));//le mot mémoire pointé par le CO rentre dans RI
		//incrémente le CO
		CO.desanimer();
		// The value is read between desanimer() and ranimer(), so only the write of the
		// incremented value is animated.
		long m=CO.lire();
		CO.ranimer();
		// CO is advanced before the instruction runs. Branches therefore overwrite an already
		// incremented CO, CALL pushes the address of the next instruction, and HLT must subtract
		// 1.
		CO.ecrire(m+1);
		courante=new Instruction(RI.lire());//l'instruction en cours d'exécution
		//décodage de l'instruction
		etat.setText("Décodage : "+courante.mnemonique());
		// The pause between decoding and execution happens only when animating. An interrupt
		// merely shortens it.
		if(tempo>0)
            try{
			Thread.sleep(tempo);
		} 
            catch(InterruptedException e){}
		// An illegal instruction does not stop a full run. CO has already moved on, so execution
		// continues with the next word.
		if(courante.codeOp().equals("?")) {
			etat.setText("Instruction illégale");
			if(tempo>0)
               try{
			    Thread.sleep(tempo);
		    } 
            catch(InterruptedException e){}
			return true;
		}//end if
		//exécution
		etat.setText("Exécution : "+courante.mnemonique());
		int i;
		// The search has no bound. Every code that codeOp() can return, other than "?", must match
		// a method in the catalogue, or the index runs past the end of the array.
		for(i=0;!courante.codeOp().equals(toutes[i].getName());i++) ; 
		try {
			// Any exception thrown inside an instruction method is discarded. Effects made before
			// the throw remain, and the cycle still counts as executed.
			toutes[i].invoke(this,(Object[])null);
		} 
        catch(IllegalAccessException e) { } 
        catch(IllegalArgumentException e) { } 
        catch (InvocationTargetException e) { } 
        // Cas où l'instruction est HLT, on arrête le simulateur.
        if(courante.codeOp().equals("HLT"))
            return false;
        else
		    return true;
    }//end executerUneInstruction
    
    /**
     * Cherche op1.
     * @return la valeur de op1
     */
    private long chercherOp1() {
		// Any mode other than 'R' is register indirect: the register holds the memory address of
		// op1.
		if(courante.modeOp1()=='R')//op1 est dans un registre
			return regs.retournerRegistre(courante.op1()).lire();
		else//on va chercher dans la mémoire
			return memoire.lire(regs.retournerRegistre(courante.op1()).lire());
    }//end chercherOp1

    /**
     * Calcule l'adressage d'op1
     * @return la zone qui contient la valeur de op1
     */
    private Registre accesOp1() {
		if(courante.modeOp1()=='R')//op1 est dans un registre
			return regs.retournerRegistre(courante.op1());
		else//on va chercher dans la mémoire
			return memoire.accesMot(regs.retournerRegistre(courante.op1()).lire());
    }//end AccesOp1

    /**
     * Range la valeur dans op1.
     * @param valeur	la valeur à ranger
     */
    private void rangerOp1(long valeur) {
		if(courante.modeOp1()=='R')//op1 est dans un registre
			regs.retournerRegistre(courante.op1()).ecrire(valeur);
		else//on va chercher dans la mémoire
			memoire.ecrire(regs.retournerRegistre(courante.op1()).lire(),valeur);
    }//end rangerOp1

    /**
     * Cherche op2.
     * @return la valeur de op2
     */
    private long chercherOp2() {
		long adresse;//la valeur d'adresse
		//le comportement dépend du modeOp2
		switch(courante.modeOp2()) {
	    	case 'R'://op2 est dans un registre
			return regs.retournerRegistre((int)courante.op2()).lire();
		case 'I'://adresse = registre + déplacement
			adresse=regs.retournerRegistre((int)courante.op2()).lire()+courante.deplacement();
			// Brings a positive address into 0..1023, the range a 10-bit CO can reach. For
			// example, 1030 becomes 6 and 2050 becomes 2. A negative address is left unchanged.
			while(adresse>=Memoire.TAILLE_MEMOIRE)
				adresse-=Memoire.TAILLE_MEMOIRE;//l'adresse est "normalisée"
			return memoire.lire(adresse);
	    	case 'A'://adresse = valeur en mémoire
			// The absolute address is used without normalisation.
			return memoire.lire(courante.adresse());
		case 'V'://op2 est une valeur immédiate
			return courante.immed();
	    default : 
		    // An unknown mode yields -1 as the operand value.
		    return -1;
		}//end switch
    }//end chercherOp2

    /**
     * Calcule l'adressage d'op2
     * @return la zone qui contient la valeur de op2 ; une zone fantôme
                pour l'adressage immédiat
     */
    private Registre accesOp2() {
		long adresse;//la valeur d'adresse
		// For the immediate mode the value is copied into this 16-bit temporary register. Writes
		// made through it are lost, and an unknown mode returns it unwritten.
		Registre fantome=new Registre("tmp",16);
		//en fonction du modeOp2
		switch(courante.modeOp2()) {
			case 'R'://op2 est dans un registre
			return regs.retournerRegistre((int)courante.op2());
			case 'I'://adresse = registre + déplacement
			adresse=regs.retournerRegistre((int)courante.op2()).lire()+courante.deplacement();
			while(adresse>=Memoire.TAILLE_MEMOIRE)
				adresse-=Memoire.TAILLE_MEMOIRE;//l'adresse est "normalisée"
			return memoire.accesMot(adresse);
			case 'A'://adresse = valeur en mémoire
			return memoire.accesMot(courante.adresse());
			case 'V'://op2 est une valeur immédiate
			fantome.ecrire(courante.immed());	
		}//end switch
		return fantome;
    }//end accesOp2
	
    /**
     * Range dans op2.
     * @param valeur	la valeur à ranger
     */
    private void rangerOp2(long valeur) {
		long adresse;//la valeur d'adresse

		// Immediate mode ('V') and unknown modes store nothing, so an immediate destination is
		// silently ignored.
		switch(courante.modeOp2()) {
			case 'R'://op2 est dans un registre
			regs.retournerRegistre((int)courante.op2()).ecrire(valeur);
			break;
			case 'I'://adresse = registre + déplacement
			adresse=regs.retournerRegistre((int)courante.op2()).lire()+courante.deplacement();
			while(adresse>=Memoire.TAILLE_MEMOIRE)
				adresse-=Memoire.TAILLE_MEMOIRE;//l'adresse est "normalisée"
			memoire.ecrire(adresse,valeur);
			break;
			case 'A'://adresse = valeur en mémoire
			// Unlike mode 'I', the absolute address is not normalised.
			memoire.ecrire(courante.adresse(),valeur);	
		}//end switch
    }//end rangerOp2
    
    /**
     * Celle-ci et les suivantes sont les méthodes associées aux
	 * instructions du microprocesseur.
	 * La procédure exécute l'instruction ADD op1, op2 : additionne op1 et op2
	 * et range la valeur dans op1.
	 */
	public void ADD() {
		ual.ecrireRA(chercherOp1());//l'opérande 1
		ual.ecrireRB(chercherOp2());//l'opérande 2
		ual.add();//l'addition
		rangerOp1(ual.lireRS());//range la valeur dans op1
   	}
   	
   	/**
   	 * La procédure exécute l'instruction SUB op1, op2 : soustrait la valeur de op2
	 * à la valeur de op1. Le résultat est rangé dans op1.
   	 */
   	public void SUB() {
		ual.ecrireRA(chercherOp1());//l'opérande 1
		ual.ecrireRB(chercherOp2());//l'opérande 2
		ual.sub();//la soustraction
		rangerOp1(ual.lireRS());//range la valeur dans op1
   	}
   	
   	/**
   	 * La procédure exécute l'instruction MUL op1, op2 : multiplie la valeur de op1
	 * par op2. Le résultat est rangé dans op1.
   	 */
   	public void MUL() {
		ual.ecrireRA(chercherOp1());//l'opérande 1
		ual.ecrireRB(chercherOp2());//l'opérande 2
		ual.mul();//la multiplication
		rangerOp1(ual.lireRS());//range la valeur dans op1
   	}
   	
   	/**
   	 * La procédure exécute l'instruction MULU op1, op2 : multiplie la valeur non signée de op1
	 * par op2. Le résultat est rangé dans op1.
   	 */
   	public void MULU() {
		ual.ecrireRA(chercherOp1());//l'opérande 1
		ual.ecrireRB(chercherOp2());//l'opérande 2
		ual.mulu();//la multiplication
		rangerOp1(ual.lireRS());//range la valeur dans op1
   	}
   	
   	/**
   	 * La procédure exécute l'instruction DIV op1, op2 : divise la valeur de op1
	 * par op2. Le résultat est rangé dans op1.
   	 */
   	public void DIV() {
		ual.ecrireRA(chercherOp1());//l'opérande 1
		ual.ecrireRB(chercherOp2());//l'opérande 2
		ual.div();//la division
		rangerOp1(ual.lireRS());//range la valeur dans op1
   	}
   	
   	/**
   	 * La procédure exécute l'instruction DIVU op1, op2 : divise la valeur non signée de op1
	 * par op2. Le résultat est rangé dans op1.
   	 */
   	public void DIVU() {
		ual.ecrireRA(chercherOp1());//l'opérande 1
		ual.ecrireRB(chercherOp2());//l'opérande 2
		ual.divu();//la division
		rangerOp1(ual.lireRS());//range la valeur dans op1
   	}
   	
   	/**
   	 * La procédure exécute l'instruction OR op1, op2 : effectue un "OU" entre
	 *  la valeur de op1 et la valeur de op2. Le résultat est rangé dans op1.
   	 */
   	public void OR() {
		ual.ecrireRA(chercherOp1());//l'opérande 1
		ual.ecrireRB(chercherOp2());//l'opérande 2
		ual.ou();//le ou logique
		rangerOp1(ual.lireRS());//range la valeur dans op1
   	}
   	
   	/**
   	 * La procédure exécute l'instruction AND op1, op2 : effectue un "ET" entre
	 *  la valeur de op1 et la valeur de op2. Le résultat est rangé dans op1.
   	 */
   	public void AND() {
		ual.ecrireRA(chercherOp1());//l'opérande 1
		ual.ecrireRB(chercherOp2());//l'opérande 2
		ual.et();//le et logique
		rangerOp1(ual.lireRS());//range la valeur dans op1
   	}
   	
   	/**
   	 * La procédure exécute l'instruction LD op1, op2 : charge dans op1 la
	 *  valeur de op2.
   	 */
   	public void LD() {
			rangerOp1(chercherOp2());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction CMP op1, op2 : compare op1 et op2
	 * dans l'UAL sans ranger de résultat ; les branchements conditionnels
	 * utilisent ensuite le résultat de la comparaison.
   	 */
   	public void CMP() {
			ual.ecrireRA(chercherOp1());//l'opérande 1
			ual.ecrireRB(chercherOp2());//l'opérande 2
			ual.cmp();//la comparaison
   	}
   	
   	/**
   	 * La procédure exécute l'instruction SWAP op2 : permute la moitié de poids
	 * faible et la moitié de poids fort de op2.
   	 */
   	public void SWAP() {
			// tmp has the width of op2. With a 32-bit register holding 0x12345678 and 16-bit
			// halves, the stored result is 0x56781234.
			Registre tmp=new Registre("tmp",accesOp2().taille());
			tmp.ecrireHaut(accesOp2().lireBas());
			tmp.ecrireBas(accesOp2().lireHaut());
			rangerOp2(tmp.lire());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction NEG op2 : complémente à 2 la valeur de
	 *  op2.
   	 */
   	public void NEG() {
			ual.ecrireRA(chercherOp2());//l'opérande 1
			ual.neg();//la négation
			rangerOp2(ual.lireRS());//range la valeur dans op2
   	}
   	
   	/**
   	 * La procédure exécute l'instruction NOT op2 : complémente à 1 la valeur de
	 *  op2.
   	 */
   	public void NOT() {
			ual.ecrireRA(chercherOp2());//l'opérande 1
			ual.non();//la négation
			rangerOp2(ual.lireRS());//range la valeur dans op2
   	}
   	
   	/**
   	 * La procédure exécute l'instruction PUSH op2 : empile la valeur de op2 dans
	 *  la pile en mémoire.
   	 */
   	public void PUSH() {
   		// The stack grows downward and SP points at the last word pushed. With SP=1000, a PUSH
   		// leaves SP=999 and writes the value to address 999. op2 is read after the decrement, so
   		// an op2 based on SP sees the new value.
   		regs.retournerRegistre("SP").ecrire(regs.retournerRegistre("SP").lire()-1);
			memoire.ecrire(regs.retournerRegistre("SP").lire(),chercherOp2());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction PULL op2 : dépile le mot au sommet de
	 * la pile en mémoire. Elle charge la valeur de ce mot dans op2.
	 	 */
   	public void PULL() {
		// The word is read at SP and stored before SP moves. If op2 is SP itself, the increment
		// applies to the value just pulled.
		rangerOp2(memoire.lire(regs.retournerRegistre("SP").lire()));
		regs.retournerRegistre("SP").ecrire(regs.retournerRegistre("SP").lire()+1);		
   	}
   	
   	/**
   	 * La procédure exécute l'instruction INC op2 : incrémente la valeur de op2
   	 */
	public void INC() {
			// The increment goes through the UAL, so it overwrites RA, RB and RS.
			ual.ecrireRA(chercherOp2());//l'opérande 1
			ual.ecrireRB(1);//l'opérande 2
			ual.add();//l'addition
			rangerOp2(ual.lireRS());//range la valeur dans op2
	}
   	/**
   	 * La procédure exécute l'instruction DEC op2 : décrémente la valeur de op2
   	 */
	public void DEC() {
			ual.ecrireRA(chercherOp2());//l'opérande 1
			ual.ecrireRB(1);//l'opérande 2
			ual.sub();//la soustraction
			rangerOp2(ual.lireRS());//range la valeur dans op2
	}
   	/**
   	 * La procédure exécute l'instruction SHL op2 : décale à gauche d'un bit la valeur 
   	 * de op2
   	 */
	public void SHL() {
			// The flag receives bit 31 before the shift, which is the bit shifted out.
			ual.positionnerDebordementEN(accesOp2().lireBit(31));//pour le flag de débordement
			rangerOp2(chercherOp2()<<1);
	}
   	/**
   	 * La procédure exécute l'instruction SHR op2 : décale à droite d'un bit la valeur de 
   	 * op2
   	 */
	public void SHR() {
			// The flag receives bit 0, which is the bit shifted out.
			ual.positionnerDebordementEN(accesOp2().lireBit(0));//pour le flag de débordement
            rangerOp2(chercherOp2()>>1);
	}
   	/**
   	 * La procédure exécute l'instruction SAR op2 : décale à droite d'un bit la valeur de 
   	 * op2 ; le bit de signe ne change pas
   	 */
	public void SAR() {
			ual.positionnerDebordementEN(accesOp2().lireBit(0));//pour le flag de débordement
            // The sign must be read before the shifted value is stored, and is written back into
            // bit 31 after the store.
            boolean signe=accesOp2().lireBit(31);
			rangerOp2(chercherOp2()>>1);
            accesOp2().ecrireBit(31,signe);//pour "allumer" ou "éteindre" le bit de signe
	}
   	/**
   	 * La procédure exécute l'instruction SAL op2 : décale à gauche d'un bit la valeur de 
   	 * op2
   	 */
	public void SAL() {
            // SAL is exactly SHL, including the setting of the overflow flag.
            SHL();
	}
   	/**
   	 * La procédure exécute l'instruction ROL op2 : décale à gauche d'un bit la valeur de 
   	 * op2 ; le bit de poids fort se retrouve en poids faible
   	 */
	public void ROL() {//l'accès comme pour shl
    		// Bit 31 is captured before the shift and then re-inserted into bit 0. In immediate
    		// mode the write reaches a fresh temporary register, so it has no effect.
    		boolean tmp=accesOp2().lireBit(31);
			ual.positionnerDebordementEN(tmp);//pour le flag de débordement
			rangerOp2(chercherOp2()<<1);
			accesOp2().ecrireBit(0,tmp);//le bit de poids fort se retrouve en poids faible
	}
   	/**
   	 * La procédure exécute l'instruction ROR op2 : décale à droite d'un bit la valeur de 
   	 * op2 ; le bit de poids faible se retrouve en poids fort
   	 */
	public void ROR() {//l'accès comme pour shr
    		// Bit 0 is captured before the shift and then re-inserted into bit 31.
    		boolean tmp=accesOp2().lireBit(0);
			ual.positionnerDebordementEN(tmp);//pour le flag de débordement
			rangerOp2(chercherOp2()>>1);
			accesOp2().ecrireBit(31,tmp);//le bit de poids faible se retrouve en poids fort
	}

   	/**
   	 * La procédure exécute l'instruction BEQ adresse : branche vers l'adresse si
	 * l'égalité a été détectée par l'UAL.
   	 */
   	public void BEQ() {
		// The branches test whatever state the UAL holds at that moment. An instruction that uses
		// the UAL between CMP and the branch, such as INC, DEC or RET, replaces the compared
		// operands.
		if(ual.egal())//en cas d'égalité entre op1 et op2
			CO.ecrire(courante.adresse());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction BNE adresse : branche vers l'adresse si
	 * la différence a été détectée par l'UAL.
   	 */
   	public void BNE() {
		if(ual.different())//en cas de différence entre op1 et op2
			CO.ecrire(courante.adresse());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction BGE adresse : branche vers l'adresse si
	 * l'UAL a détecté que op1 >= op2.
   	 */
   	public void BGE() {
		if(ual.supe())//en cas de supériorité ou d'égalité entre op1 et op2
			CO.ecrire(courante.adresse());
   	}

   	/**
   	 * La procédure exécute l'instruction BGEU adresse : branche vers l'adresse si
	 * l'UAL a détecté que op1 >= op2 en non signé.
   	 */
   	public void BGEU() {
		if(ual.supeu())//en cas de supériorité non signée ou d'égalité entre op1 et op2
			CO.ecrire(courante.adresse());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction BLE adresse : branche vers l'adresse si
	 * l'UAL a détecté que op1 <= op2.
   	 */
   	public void BLE() {
		if(ual.infe())//en cas d'infériorité ou d'égalité entre op1 et op2
			CO.ecrire(courante.adresse());
   	}

   	/**
   	 * La procédure exécute l'instruction BLEU adresse : branche vers l'adresse si
	 * l'UAL a détecté que op1 <= op2 en non signé.
   	 */
   	public void BLEU() {
		if(ual.infeu())//en cas d'infériorité non signée ou d'égalité entre op1 et op2
			CO.ecrire(courante.adresse());
   	}

   	/**
   	 * La procédure exécute l'instruction BLT adresse : branche vers l'adresse si
	 * l'UAL a détecté que op1 < op2.
   	 */
   	public void BLT() {
		if(ual.inf())//en cas d'infériorité entre op1 et op2
			CO.ecrire(courante.adresse());
   	}

   	/**
   	 * La procédure exécute l'instruction BLTU adresse : branche vers l'adresse si
	 * l'UAL a détecté que op1 < op2 en non signé.
   	 */
   	public void BLTU() {
		if(ual.infu())//en cas d'infériorité non signée entre op1 et op2
			CO.ecrire(courante.adresse());
   	}

   	/**
   	 * La procédure exécute l'instruction BGT adresse : branche vers l'adresse si
	 * l'UAL a détecté que op1 > op2.
   	 */
   	public void BGT() {
		if(ual.sup())//en cas de supériorité entre op1 et op2
			CO.ecrire(courante.adresse());
   	}

   	/**
   	 * La procédure exécute l'instruction BGTU adresse : branche vers l'adresse si
	 * l'UAL a détecté que op1 > op2 en non signé.
   	 */
   	public void BGTU() {
		if(ual.supu())//en cas de supériorité non signée entre op1 et op2
			CO.ecrire(courante.adresse());
   	}

   	/**
   	 * La procédure exécute l'instruction BDEB adresse : branche vers l'adresse si
   	 * la condition deb de l'UAL est vraie.
   	 */
   	public void BDEB() {
		if(ual.deb())
			CO.ecrire(courante.adresse());
   	}

   	/**
   	 * La procédure exécute l'instruction BDEBU adresse : branche vers l'adresse si
   	 * la condition debu de l'UAL est vraie.
   	 */
   	public void BDEBU() {
		if(ual.debu())
			CO.ecrire(courante.adresse());
   	}

   	/**
   	 * La procédure exécute l'instruction JMP adresse : ne fait que changer la valeur
	 * du compteur ordinal
   	 */
   	public void JMP() {
			CO.ecrire(courante.adresse());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction CALL adresse : range le compteur
	 * ordinal de l'instruction suivante dans la pile et branche ensuite à
	 * l'adresse (adresse de routine).
   	 */
   	public void CALL() {
			// Same layout as PUSH. The saved CO already points after the CALL, and RET reads it
			// back from the top of the stack.
			regs.retournerRegistre("SP").ecrire(regs.retournerRegistre("SP").lire()-1);
			memoire.ecrire(regs.retournerRegistre("SP").lire(),CO.lire());
			CO.ecrire(courante.adresse());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction LEA op1, adresse : charge l'adresse
	 * dans op1.
   	 */
   	public void LEA() {
		rangerOp1(courante.adresse());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction ST op1, op2 : range la valeur de l'op1
	 * dans op2.
   	 */
   	public void ST() {
		rangerOp2(chercherOp1());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction IN op1, port : lit la valeur du port (par une
	 * primitive fournie avec le type UE) et la range dans op1.
   	 */
   	public void IN() {
		// The port number comes from the immediate field, cast to int.
		rangerOp1(ue.lirePort((int)courante.immed()));
   	}
   	
   	/**
   	 * La procédure exécute l'instruction OUT op1, port : écrit la valeur de l'op1
	  dans le port.
   	 */
   	public void OUT() {
		// The cast to int keeps only the low 32 bits of op1.
		ue.ecrirePort((int)courante.immed(),(int)chercherOp1());
   	}
   	
   	/**
   	 * La procédure exécute l'instruction RET op2 : restaure l'adresse de retour
	 * mise automatiquement dans le sommet de pile lors de l'instruction CALL
	 * et charge le compteur ordinal avec cette adresse.
	* Après le retour, elle dépile autant de mots que la valeur de op2.
   	 */
   	public void RET() {
		// Pops the return address, then adds op2 to SP through the UAL. With SP=995 and op2=2, SP
		// becomes 996 after the pop and 998 at the end.
		CO.ecrire(memoire.lire(regs.retournerRegistre("SP").lire()));
		regs.retournerRegistre("SP").ecrire(regs.retournerRegistre("SP").lire()+1);
        ual.remplirRA(regs.retournerRegistre("SP"));
		// RET overwrites RA, RB and RS. Any comparison left in the UAL by an earlier CMP is
		// replaced.
		ual.ecrireRB(chercherOp2());
		ual.add();
		regs.retournerRegistre("SP").ecrire(ual.lireRS());
   	}
   	   		
        /**   
        *  La procédure exécute l'instruction HLT : décrémente le CO de 1, car il a été incrémenté
        * lors du chargement ; le CO pointe ainsi sur l'instruction HLT.
        */
        public void HLT()       {       CO.ecrire(CO.lire()-1);}

}//end Microprocesseur
