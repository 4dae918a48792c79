class UniteSyntaxique { 

	// on va stocker la ligne en cours de traitement
	private String ligne; 
	
	//	Constantes à l'usage du programme appelant
	
	public static final int ERREUR 					= 0;
	public static final int STACK 					= 10; // .STACK
	public static final int DATA 					= 20; // .DATA
	public static final int CODE 					= 30; // .CODE
	public static final int REGISTRE				= 40; // R0 ... R6 et SP
	public static final int REGISTRE_INDIRECT 		= 41; // [R0] ou [R1] ou [R2] ou [R3] ou [R4] ou [R5] ou [R6] ou [SP]
	public static final int REGISTRE_INDIRECT_DEPLACEMENT = 42; // [REG+n] (REG = R0..R6, ou SP, n entier décimal)
	public static final int DECIMAL_NEGATIF			= 50; // Entier négatif : - suivi de chiffres
	public static final int DECIMAL_POSITIF			= 51; // Entier positif : chiffres uniquement
	public static final int HEXADECIMAL				= 52; // $... suivi de chiffres hexadécimaux
	public static final int BINAIRE					= 53; // %... suivi de 0 et de 1
	public static final int CARACTERE				= 58; // '...' un seul caractère entre apostrophes
	public static final int CHAINE					= 59; // "..." (tout sauf le guillemet fermant")
	public static final int NOM						= 60; // identifiant
	public static final int ETIQUETTE				= 70; // nom suivi de ':'
	public static final int VARIABLE_INITIALISEE	= 80; // DW
	public static final int VARIABLE_NON_INITIALISEE= 81; // DSW
	
	// texte est la ligne de texte à analyser
	public UniteSyntaxique(String texte) { 
		// Constructeur paramètré de la classe
		// l'instance garde la ligne en cours de traitement
		this.ligne = texte;
		
	} 

	/**
	 * Classifies the whole string as one unit from its first character and returns at the first
	 * match. An empty string gives ERREUR before charAt(0) is reached.
	 */
	public Token analyse() { 
		// méthode qui détermine le type de l'unité contenue dans la ligne
		
		if (ligne.length() == 0)
			return new Token(ERREUR, ligne);
		
		switch(ligne.charAt(0)) 
			{ 
			case '"':
				if (ligne.length() < 2) {
					return new Token(ERREUR, ligne);
				}
				// The tail keeps the closing quote, so it needs more than one character. For
				// example "ab" in quotes gives the tail ab" and then CHAINE with the value ab,
				// while an empty pair of quotes gives ERREUR.
				String chaine = ligne.substring(1, ligne.length()); 
				// This valide is scoped to the whole switch block, so the later cases reuse it and
				// reset it to true before each scan.
				boolean valide = true; // Par défaut, lors du parcours tout sera conforme au type CHAINE
				if (chaine.length() > 1) { // On a au moins un caractère avant le " fermant
					if (chaine.charAt(chaine.length()-1) == '"')
						return new Token(CHAINE, chaine.substring(0,chaine.length()-1)); 
					else
						return new Token(ERREUR, chaine);
				} else {
					return new Token(ERREUR, chaine);
				}
			case '.': 
				// Directives are compared in upper case, so .data and .Data both give DATA.
				String dot = ligne.substring(1).toUpperCase(); 
				if (dot.equals("STACK")) return new Token(STACK, dot); 
				else if (dot.equals("DATA")) return new Token(DATA, dot); 
				else if (dot.equals("CODE")) return new Token(CODE, dot); 
				else return new Token(ERREUR, dot); 
			case '\'':
				// Only the exact form 'x' of three characters is accepted, and the token holds
				// just x.
				if (ligne.length()==3) {
					if ((ligne.charAt(2) == '\'')) {
						return new Token(CARACTERE, ligne.substring(1,2)); 
					}else {
						return new Token(ERREUR, ligne.substring(1));
					}
				} else {
					return new Token(ERREUR, ligne.substring(1));
				} 
			case '$':
				// Upper-casing lets a-f pass the digit test, and the token holds the upper-case
				// form. At least two digits are required, so $F is an error and $0F is accepted.
				String hexa = ligne.substring(1).toUpperCase();
				valide = true; // Par défaut, lors du parcours tout sera conforme au type HEXADECIMAL
				if (hexa.length() > 1) { // Il faut au moins deux chiffres après le $
					for (int i=0; i<hexa.length(); ++i) {
						char c = hexa.charAt(i);
						valide = valide && ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F'));
					}
					if (valide)
						return new Token(HEXADECIMAL, hexa); 
					else
						return new Token(ERREUR, hexa);
				} else {
					return new Token(ERREUR, hexa);
				}
			case '%':
				String binaire = ligne.substring(1);
				valide = true; // Par défaut, lors du parcours tout sera conforme au type BINAIRE
				// As with hexadecimal, a single digit such as %1 is an error, while %01 is
				// accepted.
				if (binaire.length() > 1) { // Il faut au moins deux chiffres après le %
					for (int i=0; i<binaire.length(); ++i) {
						char c = binaire.charAt(i);
						valide = valide && (c == '0' || c == '1');
					}
					if (valide)
						return new Token(BINAIRE, binaire); 
					else
						return new Token(ERREUR, binaire);
				} else {
					return new Token(ERREUR, binaire);
				}
			case '[':
				// The shortest valid operand is [R0], which has four characters.
				if (ligne.length() < 4) {
					return new Token(ERREUR, ligne);
				}
				String registre = ligne.substring(1, ligne.length()).trim(); 
				int crochet_ferme=0;
				// The closing bracket must end the operand, so [R1]x is an error.
				if((crochet_ferme = registre.indexOf(']')) == registre.length() - 1) {
					// Upper-casing makes [sp] yield SP.
					String reg1 = registre.substring(0, crochet_ferme).toUpperCase();
					if (reg1.length() == 2) {
						if (reg1.equals("R0") || reg1.equals("R1") || reg1.equals("R2") || reg1.equals("R3") ||
							reg1.equals("R4") || reg1.equals("R5") || reg1.equals("R6") || reg1.equals("SP")) 
							return new Token(REGISTRE_INDIRECT, reg1); 
						else
							return new Token(ERREUR, ligne);
					} else {
						int plus=0;
						if ((plus = reg1.indexOf('+')) != -1) {
							// For [R1+12] the prefix is R1 and the displacement is 12. Only
							// unsigned decimal digits are accepted, with no spaces around the +.
							String suite = reg1.substring(plus+1);
							String prefixe = reg1.substring(0, plus);
							if (prefixe.equals("R0") || prefixe.equals("R1") || prefixe.equals("R2") || prefixe.equals("R3") ||
								prefixe.equals("R4") || prefixe.equals("R5") || prefixe.equals("R6") || prefixe.equals("SP")) {
								valide = true; // Par défaut, lors du parcours tout sera conforme au type DECIMAL
								if (suite.length() >= 1) { // Le déplacement doit comporter au moins un chiffre
									for (int i=0; i<suite.length(); ++i) {
										char c = suite.charAt(i);
										valide = valide && (c >= '0' && c <= '9');
									}
									if (valide)
										return new Token(REGISTRE_INDIRECT_DEPLACEMENT, prefixe+"+"+suite); 
									else
										return new Token(ERREUR, ligne);
								} else {
									return new Token(ERREUR, ligne);
								}
							} else 
								return new Token(ERREUR, ligne); 
						} else
							return new Token(ERREUR, ligne); 
					}
				} else
					return new Token(ERREUR, ligne); 
			} 
			// commun aux cas qui restent 
		
		//cas à analyser : nombres décimaux, registres, DW, DSW, étiquettes et noms
		String nombre = ligne; // Par défaut le terme à analyser c'est celui fourni
		char premier = ligne.charAt(0);
		boolean negatif = false;
		// A lone - is an error, -12 gives DECIMAL_NEGATIF with the value -12, and 12a gives
		// ERREUR.
		if ((premier >= '0' && premier <= '9') || premier == '-' ) { // Soit le premier est un chiffre, soit c'est un -
			if (premier == '-') { // On va tester de deux manières différentes les - et les non
				negatif = true;
				if (ligne.length() < 2) {
					return new Token(ERREUR, ligne); // Ca serait seulement un - et derrière rien, donc c'est une erreur
				}
				nombre = ligne.substring(1); // On met à jour le terme à analyser pour ne pas avoir le - à l'intérieur
			}
			// This is a new variable, since the switch block's valide is out of scope here.
			boolean valide = true; // Par de manière générale chaque cas va tester la sortie possible d'un terme du bon type
							// La classe est en ERREUR de base si on n'arrive pas à trouver cas par cas si elle est valide
			if (nombre.length() >= 1) { // On peut avoir soit un ou le - au début soit un nombre
				for (int i=0; i<nombre.length(); ++i) {
					char c = nombre.charAt(i);
					valide = valide && (c >= '0' && c <= '9');
				}
				if (valide) { // Si le booléen n'a pas été mis à ERREUR alors le terme analysé était bien du bon type
					if (negatif)
						return new Token(DECIMAL_NEGATIF, "-"+nombre); 
					else
						return new Token(DECIMAL_POSITIF, nombre); 
				} else {
					return new Token(ERREUR, nombre);
				}
			} else {
				return new Token(ERREUR, nombre); // Ca serait un - et derrière juste rien
			}
		}
		// Deuxième test : comparaison avec la chaîne "R0" "R1" "R2" "R3" "R4" "R5" "R6" "SP", à positionner
		// en majuscules dans le token (utilise ligne.toUpperCase())
		String registre = ligne.toUpperCase(); 
		// Registers are tested after numbers and before names, so r3 becomes the register R3 and
		// can never be a name.
		if (registre.equals("R0") || registre.equals("R1") || registre.equals("R2") || registre.equals("R3") ||
			registre.equals("R4") || registre.equals("R5") || registre.equals("R6") || registre.equals("SP")) 
			return new Token(REGISTRE, registre); 
		
		// Si les deux tests ont échoué -> 3 possibilités 
		// 1. la ligne est la chaîne "DW" 
		if (registre.equals("DW")) return new Token(VARIABLE_INITIALISEE, registre); 
		// 2. la ligne est la chaîne "DSW" 
		if (registre.equals("DSW")) return new Token(VARIABLE_NON_INITIALISEE, registre); 
		// 3. la ligne est un nom 
		// la ligne se termine par ":" -> étiquette
		// (faire très attention : une étiquette ne suit
		// pas les mêmes règles syntaxiques qu'un nom)
		if (ligne.charAt(ligne.length() - 1) == ':') {
			int n_char = ligne.length();
			if (n_char > 1) {
				// The colon is removed and spaces are trimmed, so "boucle :" gives boucle. A lone
				// : is an error.
				String etiquette = ligne.substring(0, ligne.length() - 1).trim(); 
				// ligne.length() récupère la longueur de la chaîne
				// ATTENTION : les : sont comptés dans la longueur de la chaîne
				// donc il faut les retirer
				return new Token(ETIQUETTE, etiquette);
			}
			else 
				return new Token(ERREUR, ligne);
		}
		// En cas d'échec c'est le nom brut qui sera repris
		return new Token(NOM, ligne.trim()); 
		// ce n'est pas une étiquette -> nom
	}
}
