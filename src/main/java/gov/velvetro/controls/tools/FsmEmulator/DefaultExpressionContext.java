/*
 * Evaluates the operators of a small matrix expression language over named values kept in three
 * maps: variables, intermediate results, and literal or string constants. computeOperator matches
 * an operator word or symbol against OPERATORS, checks the argument count, and resolves every
 * token through evaluate. evaluate looks the token up in the maps first and then asks the
 * reflection parser about globals and functions. The resolved matrices are then folded left to
 * right. Every value is handled as a row-major double array plus a dimension array, with scalars
 * broadcast against matrices and the per-element arithmetic done in operateData. Bracketed text is
 * turned into rows of character codes so that strings can travel as matrices.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;

public class DefaultExpressionContext implements Serializable, ExpressionContext
{	
	/**
	 * Help text handed out by getDescription; the evaluator never reads it, so the spellings that
	 * actually dispatch are the ones in OPERATORS.
	 */
	public final static String[] DESCRIPTION= 
	{
		"1 ) Complex Expressions : ", 
		"    #include java.lang", 
		"    #include java.io", 
		"    #define rnd{s, e}", 
		"     r = java.lang.Math.random{}", 
		"     y = s + ( ( e - s ) * r )", 
		"    #return y", 
		"    array = ( mtx 10 1 0 )", 
		"    sum   = 0", 
		"    #for   ", 
		"      i = 0; i les 10; i = i + 1;", 
		"      j = i + 1", 
		"      r = rnd{i, j}", 
		"      sum = sum + r", 
		"      array[i] = sum", 
		"    #endfor",
		"    y = array : Note -> Last Assignment Required",
		
		"2 ) y = ( A + B + ... ) : Matrix Elements Addition",
		"3 ) y = ( A - B - ... ) : Matrix Elements Subtraction",
		"4 ) y = ( A * B * ... ) : Matrix Multiplication",
		"5 ) y = ( A / B / ... ) : Matrix Elements Division ",
		"6 ) y = ( pow A B ) : Matrix Elements To The Power",
		"7 ) y = ( tall A B ... ) : Vertical Matrix Stacking By Height ",
		"7 ) y = ( wide A B ... ) : Horizontal Matrix Stacking By Width ",
		"8 ) y = ( ^ A ) : Matrix Transpose", 
		"9 ) y = ( cos A ) : Matrix Elements Cosine",
		"10) y = ( sin A ) : Matrix Elements Sine",
		"11) y = ( A eq B eq ... ) : Matrix Elements Equality Check",
		"12) y = ( A neq B neq ... ) : Matrix Elements InEquality Check",
		"13) y = ( A les B les ... ) : Matrix Elements Less Than Check",
		"14) y = ( A leq B leq ... ) : Matrix Elements Less Than Or Equal To Check",
		"15) y = ( A gt B gt ... ) : Matrix Elements Greater Than Check",
		"16) y = ( A geq B geq ... ) : Matrix Elements Greater Than Or Equal To Check",
		"17) y = ( A land B land ... ) : Matrix Elements Logically Anded",
		"18) y = ( A lor B lor ... ) : Matrix Elements Logically Ored",
		"19) y = ( not A ) : Matrix Elements Not Value",
		"20) y = ( A and B and ... ) : Matrix Elements Binary Anded",
		"21) y = ( A or B or ... ) : Matrix Elements Binary Ored",
		"22) y = ( A % B % ... ) : Matrix Elements Modulus :",
		"23) y = ( int A ) : Matrx Elements Integer values",
		"23) y = ( float A ) : Matrx Elements Float values",
		"24) y = ( mtx Nrows Ncols value ) : Generate rxc Matrix with elements = value",
		"25) y = ( idn Nrows Ncols ) : Generate rxc Identity Matrix",
		"26) y = ( A _ i ) : Return ith element of A", 
		"27) y = ( format n.m A ) : Return n x 1 char array representation of A",
		"28) y = ( min A B ... ) : Matrix Elements Minimum",
		"29) y = ( max A B ... ) : Matrix Elements Maximum",
		"30) y = ( abs A ) : Matrix Elements Absolute Value",
		"31) y = ( exp A ) : Matrix Elements Exponent Value",
		"32) y = ( log A ) : Matrix Elements Log Value",
		"33) y = ( acos A ) : Matrix Elements Inverse Cosine Value",
		"34) y = ( asin A ) : Matrix Elements Inverse Sine Value",
		"35) y = ( atan2 A B ) : Matrix Elements Inverse Tangent Value",
		"36) y = ( condif A B C) : Matrix Elements : y = (A != 0 ) ? B : C",
		"37) y = ( sub Nrows Ncols A row col  ) : Generate rxc Sub-Matrix of A[row:row+Nrows x col:col+Ncols]"
	};
	
	/**
	 * Operator spellings matched case-insensitively by computeOperator. The entry at index i
	 * dispatches code i + 1, so '+' at index 0 is PLUS_OPERATOR (1) and '<' at index 38 is
	 * LESS1_OPERATOR (39). Inserting or reordering an entry shifts every later code, so this array
	 * and the constants below must change together.
	 */
	public final static String[] OPERATORS= 
	{
		"+", 
		"-", 
		"*", 
		"/",
		"pow", 
		"tall", 
		"wide", 
		"^", 
		"sin", 
		"cos", 
		"eq", 
		"les",
		"leq", 
		"gt", 
		"geq", 
		"and", 
		"or",
		"%",
		"int",
		"mtx",
		"idn",
		"_",
		"format",
		"min",
		"max",
		"abs",
		"exp",
		"log",
		"acos",
		"asin",
		"atan2",
		"condif",
		"sub",
		
		"neq", 
		"land", 
		"lor", 
		"not",
		"float",
		
		"<",
		">",
		"<=",
		">=",
		"!=",
		"==",
		"!",
		"&&",
		"||",
		"&",
		"|"
	};
	
	/**
	 * Operator codes. 0 is the no-operator case, used when computeOperator gets a null operator;
	 * every other value is one more than the index of its spelling in OPERATORS.
	 */
	public final static int NULL_OPERATOR= 0;
	public final static int PLUS_OPERATOR= 1;
	public final static int MINUS_OPERATOR= 2;
	public final static int TIMES_OPERATOR= 3;
	public final static int DIVIDE_OPERATOR= 4;
	public final static int POWER_OPERATOR= 5;
	public final static int TALL_OPERATOR= 6;
	public final static int WIDE_OPERATOR= 7;
	public final static int TRANSPOSE_OPERATOR= 8;
	public final static int SIN_OPERATOR= 9;
	public final static int COSINE_OPERATOR= 10;
	public final static int EQUAL_OPERATOR= 11;
	public final static int LESS_OPERATOR= 12;
	public final static int LESSEQ_OPERATOR= 13;
	public final static int GREATER_OPERATOR= 14;
	public final static int GREATEREQ_OPERATOR= 15;
	public final static int AND_OPERATOR= 16;
	public final static int OR_OPERATOR= 17;
	public final static int MOD_OPERATOR= 18;
	public final static int INT_OPERATOR= 19;
	public final static int MTX_OPERATOR= 20;
	public final static int IDN_OPERATOR= 21;
	public final static int ELEMENT_OPERATOR= 22;
	public final static int FORMAT_OPERATOR= 23;
	public final static int MIN_OPERATOR= 24;
	public final static int MAX_OPERATOR= 25;
	public final static int ABS_OPERATOR= 26;
	public final static int EXP_OPERATOR= 27;
	public final static int LOG_OPERATOR= 28;
	public final static int ACOS_OPERATOR= 29;
	public final static int ASIN_OPERATOR= 30;
	public final static int ATAN_OPERATOR= 31;
	public final static int CONDIF_OPERATOR= 32;
	public final static int SUB_OPERATOR= 33;
	public final static int NEQ_OPERATOR= 34;
	public final static int LAND_OPERATOR= 35;
	public final static int LOR_OPERATOR= 36;
	public final static int NOT_OPERATOR= 37;
	public final static int FLOAT_OPERATOR= 38;	
	
	/**
	 * Codes for the symbolic spellings; each shares every case with its word operator, so '<'
	 * behaves exactly like 'les' and '&' like 'and'.
	 */
	public final static int LESS1_OPERATOR= 39;
	public final static int GREATER1_OPERATOR= 40;
	public final static int LESSEQ1_OPERATOR= 41;
	public final static int GREATEREQ1_OPERATOR= 42;
	public final static int NEQ1_OPERATOR= 43;
	public final static int EQUAL1_OPERATOR= 44;
	public final static int NOT1_OPERATOR= 45;
	public final static int LAND1_OPERATOR= 46;
	public final static int LOR1_OPERATOR= 47;
	public final static int AND1_OPERATOR= 48;
	public final static int OR1_OPERATOR= 49;
	
	/**
	 * Named variables; get searches this map first. All the maps are transient, so after Java
	 * deserialization they are null rather than empty, because field initialisers do not run then.
	 */
	private transient HashMap variables= new HashMap();
	/**
	 * Values whose trimmed name contains 'DefaultMatrixExpressionObject' (see setVariableValue);
	 * searched second and emptied by clear(false).
	 */
	private transient HashMap intermediate= new HashMap();
	/**
	 * Constants stored by setDigitValue and setStringArray; searched last. Its size also numbers
	 * the <<StringN>> keys.
	 */
	private transient HashMap digits= new HashMap();
	private transient HashMap global= new HashMap();
	/**
	 * Parser used by evaluate for names that none of the maps holds; it stays null after the
	 * no-argument constructor.
	 */
	private transient ReflectionParser reflection= null;
	private transient ExpressionObject expressionObject= null;
	
	
	public DefaultExpressionContext()
	{
	}
	
	/**
	 * Seeds the variables map from parallel key and value arrays; the parser must be set before
	 * evaluate meets any name that is not stored.
	 */
	public DefaultExpressionContext(String[] keys, ExpressionObject[] values, ReflectionParser parser)
	{
		this();
		reflection= parser;
		
		setVariables(keys, values);
	}
	
	/**
	 * Pairs keys[i] with values[i]. A values array shorter than keys throws
	 * ArrayIndexOutOfBoundsException part-way through, after the earlier pairs are already stored.
	 * A repeated key keeps the later value.
	 */
	public void setVariables(String[] keys, ExpressionObject[] values)
	{
		for(int i=0; i<keys.length; ++i)
			variables.put(keys[i], values[i]);
	}
	
	/**
	 * Returns the static array itself, not a copy.
	 */
	public static String[] getDescription()
	{
		return(DESCRIPTION);
	}
	
	public String[] getOperators()
	{
		return(OPERATORS);
	}
	
	/**
	 * Returns the live variables map, so changes made through it are seen by every lookup.
	 */
	public HashMap getVariableMap()
	{
		return(variables);
	}
	
	/**
	 * Exposes the three live lookup maps in the same order get searches them.
	 */
	public HashMap[] test()
	{
		return(new HashMap[] {variables, intermediate, digits});
	}
	
	/**
	 * Stores a constant under name. A name holding both '[' and ']' is stored by setTextArray as a
	 * row of character codes taken from the bracketed text, and value is then ignored; any other
	 * name keeps value.
	 */
	public void setDigitValue(String name, ExpressionObject value)
	{
		if(digits.containsKey(name))
			digits.remove(name);
		
		if(!setTextArray(name))
			digits.put(name, value);
	}
	
	/**
	 * Uses only the first '[' and the first ']'. For 'k[ab]' it stores a 1 x 2 matrix of the codes
	 * of 'a' and 'b' under the whole text 'k[ab]'. '[]' yields a 1 x 0 matrix, and a ']' before
	 * the '[' makes substring throw StringIndexOutOfBoundsException. Returns whether anything was
	 * stored.
	 */
	private boolean setTextArray(String text)
	{
		int[] chars= { text.indexOf("["), text.indexOf("]") };
		boolean word= ((chars[0] >= 0) && (chars[1] >= 0));
		
		if(word)
		{
			String string= text.substring(chars[0] + 1, chars[1]);
			
			int[] dims= { 1, string.length() };
			double[] array= new double[dims[1]];
			
			for(int i=0; i<dims[1]; ++i)
				array[i]= (double) string.charAt(i);
			
			digits.put(text, new DefaultMatrixExpressionObject(dims, array));
		}
		
		return(word);
	}
	
	/**
	 * Replaces each bracketed literal in exp with a generated key and stores its character codes
	 * in digits, so later token lookups resolve the literal as a 1 x n matrix. With digits empty,
	 * 'f [hi] [yo]' becomes 'f <<String1>> <<String2>>'. Each put grows digits, and that changes
	 * the number in the next key.
	 */
	public String setStringArray(String exp)
	{
		String expression= new String(exp);
		StringBuffer buffer= new StringBuffer(expression);
		int[] chars= { buffer.indexOf("["), buffer.indexOf("]") };
		boolean word= ((chars[0] >= 0) && (chars[1] >= 0));
		
		while(word)
		{
			String key= "<<String" + (digits.size() + 1) + ">>";
			String string= buffer.substring(chars[0] + 1, chars[1]);
			
			int[] dims= { 1, string.length() };
			double[] array= new double[dims[1]];
			
			for(int i=0; i<dims[1]; ++i)
				array[i]= (double) string.charAt(i);
			
			digits.put(key, new DefaultMatrixExpressionObject(dims, array));
			buffer.replace(chars[0], chars[1] + 1, key);
			
			// Brackets are searched again from the start because the replacement changes the
			// buffer length. The loop ends once either bracket is gone; a first ']' that sits
			// before the first '[' throws in substring.
			chars[0]= buffer.indexOf("[");
			chars[1]= buffer.indexOf("]");		
			word= ((chars[0] >= 0) && (chars[1] >= 0));
		}
		
		return(buffer.toString());
	}

	/**
	 * Picks the map from the trimmed name: names containing 'DefaultMatrixExpressionObject' go to
	 * intermediate, and all others go to variables. An existing entry is replaced only by a
	 * non-null value, so passing null leaves it unchanged, while an absent name is stored even
	 * with null. The result is always true.
	 */
	public boolean setVariableValue(String name, ExpressionObject value)
	{
		String key= name.trim();
		HashMap map= (key.indexOf("DefaultMatrixExpressionObject") == -1) ? variables : intermediate;
	
		if(map.containsKey(key) && (value != null))
		{
			map.remove(key);
			map.put(key, value);
		}
		
		else if(!map.containsKey(key))
			map.put(key, value);
		
		return(true);
	}
	
	/**
	 * Clears exactly one map: intermediate for false, variables for true; digits is left alone
	 * either way.
	 */
	public void clear(boolean clearVariables)
	{
		if(!clearVariables)
			intermediate.clear();
		
		else
			variables.clear();
	}
		
	/**
	 * Searches variables, then intermediate, then digits. containsKey is used, so a name stored
	 * with a null value in an earlier map returns null and hides any same-named entry further on.
	 */
	private ExpressionObject get(String name)
	{
		ExpressionObject object= variables.containsKey(name) ? (ExpressionObject) variables.get(name) : 
			intermediate.containsKey(name) ? (ExpressionObject) intermediate.get(name) :
			(ExpressionObject) digits.get(name);
		
		return(object);
	}
	
	public ExpressionObject getVariableValue(String name)
	{
		return(get(name));
	}

	/**
	 * Stored values win. Otherwise a name the parser reports as global is executed, and a name
	 * that looks like a function is evaluated, both with the three maps; anything else yields
	 * null. On a miss with no parser set, reflection.isGlobal throws NullPointerException.
	 */
	public ExpressionObject evaluate(String text) throws Exception 
	{
		HashMap[] maps= new HashMap[] {variables, intermediate, digits};
		ExpressionObject object= get(text);
		ExpressionObject value= (object == null) && reflection.isGlobal(text) ? reflection.execute(true, text, maps) : (object == null) && ReflectionParser.isFunction(text) ? 
			reflection.getFunctionValue(text, maps) : object;
		
		return(value);
	}

	/**
	 * A null opt runs the NULL_OPERATOR path, which demands exactly one token and returns its
	 * values unchanged in a new matrix. Otherwise the first case-insensitive match in OPERATORS
	 * runs with code index + 1. An unknown opt returns null without error.
	 */
	public ExpressionObject computeOperator(ExpressionObject control, String opt, String[] tokens) throws Exception 
	{
		ExpressionObject object= null;
		
		try
		{
			boolean selfTest= (opt == null);
			
			object= selfTest ? operator(NULL_OPERATOR, control, tokens) : null;
			
			for(int i=0; !selfTest && (i<OPERATORS.length); ++i)
			{
				if(opt.equalsIgnoreCase(OPERATORS[i]))
					return(operator((i + 1), control, tokens));
			}			
		}
		
		catch(Exception exception)
		{
			throw(exception);
		}
		
		return(object);
	}
	
	/**
	 * Checks the token count, resolves every token, then builds the result. MTX, IDN, CONDIF and
	 * SUB compute the whole result from their arguments in one call. Every other operator starts
	 * from the first operand, passed through singleObject when it is the only one, and folds each
	 * later operand into it with operateObjects.
	 */
	private ExpressionObject operator(int opt, ExpressionObject control, String[] tokens) throws Exception 
	{
		try
		{
			checkInputs(opt, tokens);
			
			ExpressionObject[] objects= new ExpressionObject[tokens.length];
			
			for(int i=0; i<objects.length; ++i)
				objects[i]= evaluate(tokens[i]);
			
			boolean mtx= ((opt == MTX_OPERATOR) || (opt == IDN_OPERATOR) || (opt == CONDIF_OPERATOR)  || (opt == SUB_OPERATOR));
			// Only the mtx branch reads this, where a fourth token is the step; checkInputs
			// already limits the other builders to their fixed counts.
			boolean condif= (tokens.length == 4);
			ExpressionObject object= (opt == IDN_OPERATOR) ? operateIdentityObjects(objects[0], objects[1]) :
				(opt == MTX_OPERATOR) ? operateMatrixObjects(objects[0], objects[1], objects[2], (condif ? objects[3] : null)) :
				(opt == CONDIF_OPERATOR) ? operateCondifObjects(objects[0], objects[1], objects[2]) : 
				(opt == SUB_OPERATOR) ? operateSubObjects(objects[0], objects[1], objects[2], objects[3], objects[4]) :
				(tokens.length == 1) ? singleObject(opt, objects[0]) : objects[0];
			// The fold works on whole results, strictly left to right, so (A - B - C) is (A - B) -
			// C. Comparisons do not chain: (3 les 2 les 1) first gives 0 for 3 < 2, then 0 < 1
			// gives 1.
			int j= 2;
			
			while(!mtx && (j<=tokens.length))
			{
				object= operateObjects(opt, object, objects[j - 1]);
				++j;
			}
			
			// Rewraps the result as a fresh DefaultMatrixExpressionObject that keeps the result's
			// attached object.
			return(matrix(object.getDimension(), object.compressObject(), object.getObject()));
		}
		
		catch(Exception exception)
		{
			// Every failure, including a NullPointerException from a token that nothing resolved,
			// is rethrown with the operator's spelling in front, or NULL for the no-operator path.
			throw(new Exception("Operation = " + ((opt == NULL_OPERATOR) ? "NULL" : OPERATORS[opt - 1]) + " : " + exception, exception));
		}
	}	
	
	private ExpressionObject matrix(int[] dims, double[] data, Object object)
	{
		return(new DefaultMatrixExpressionObject(dims, data, object));
	}
	
	/**
	 * min defaults to 2, and max 0 means no upper bound. So (mtx 2 2) fails with 'MATRIX : Invalid
	 * Number Of Inputs = 2', while '+' accepts any count from one upward. A null tokens array
	 * counts as zero inputs.
	 */
	private void checkInputs(int opt, String[] tokens) throws Exception
	{
		String label= "";
		int input= (tokens == null) ? 0 : tokens.length;
		int min= 2;
		int max= 0;
		
		switch(opt)
		{
			case NULL_OPERATOR: // Used when no operator is given
				label= "NULL";
				min= 1;
				max= 1;
				break;
				
			case PLUS_OPERATOR:
				label= "SUM";
				min= 1;
				break;
				
			case MINUS_OPERATOR:
				label= "MINUS";
				min= 1;
				break;
				
			case TIMES_OPERATOR:
				label= "MULTIPLY";
				min= 1;
				break;
				
			case DIVIDE_OPERATOR:
				label= "DIVIDE";
				break;
				
			case POWER_OPERATOR:
				label= "POWER";
				break;
				
			case TALL_OPERATOR:
				label= "TALL";
				min= 1;
				break;
				
			case WIDE_OPERATOR:
				label= "WIDE";
				min= 1;
				break;
				
			case TRANSPOSE_OPERATOR:
				label= "TRANSPOSE";
				max= 1;
				min= 1;
				break;
				
			case SIN_OPERATOR:
				label= "SIN";
				max= 1;
				min= 1;	
				break;
				
			case COSINE_OPERATOR:
				label= "COS";
				max= 1;
				min= 1;
				break;
				
			case EQUAL_OPERATOR: 
			case EQUAL1_OPERATOR:
				label= "EQUAL";
				min= 1;
				break;
				
			case LESS_OPERATOR: 
			case LESS1_OPERATOR:
				label= "LESS";
				min= 1;
				break;
				
			case LESSEQ_OPERATOR:
			case LESSEQ1_OPERATOR:
				label= "LESS EQUAL";
				min= 1;
				break;
				
			case GREATER_OPERATOR:
			case GREATER1_OPERATOR:
				label= "GREATER";
				min= 1;
				break;
				
			case GREATEREQ_OPERATOR:
			case GREATEREQ1_OPERATOR:
				label= "GREATER EQUAL";
				min= 1;
				break;
				
			case AND_OPERATOR:
			case AND1_OPERATOR:
				label= "AND";
				min= 1;
				break;
				
			case OR_OPERATOR:
			case OR1_OPERATOR:
				label= "OR";
				min= 1;				
				break;
				
			case MOD_OPERATOR:
				label= "MODULUS";
				min= 2;				
				break;
				
			case INT_OPERATOR:
				label= "INT";
				max= 1;
				min= 1;				
				break;
				
			case FLOAT_OPERATOR:
				label= "FLOAT";
				max= 1;
				min= 1;				
				break;
				
			case MTX_OPERATOR:
				label= "MATRIX";
				min= 3;
				max= 4;				
				break;

			case IDN_OPERATOR:
				label= "IDENTITY";
				max= 2;
				min= 2;				
				break;
				
			case ELEMENT_OPERATOR:
				label= "ELEMENT";
				max= 2;
				min= 2;				
				break;
				
			case FORMAT_OPERATOR:
				label= "FORMAT";
				max= 2;
				min= 2;				
				break;
				
			case MIN_OPERATOR:
				label= "MIN";
				min= 1;
				break;
				
			case MAX_OPERATOR:
				label= "MAX";
				min= 1;
				break;
				
			case ABS_OPERATOR:
				label= "ABS";
				max= 1;
				min= 1;
				break;
				
			case EXP_OPERATOR:
				label= "EXP";
				max= 1;
				min= 1;
				break;
				
			case LOG_OPERATOR:
				label= "LOG";
				max= 1;
				min= 1;
				break;
				
			case ACOS_OPERATOR:
				label= "ACOS";
				max= 1;
				min= 1;
				break;
				
			case ASIN_OPERATOR:
				label= "ASIN";
				max= 1;
				min= 1;
				break;
				
			case ATAN_OPERATOR:
				label= "ATAN2";
				max= 2;
				min= 2;
				break;
				
			case CONDIF_OPERATOR:
				label= "CONDIF";
				max= 3;
				min= 3;
				break;
				
			case SUB_OPERATOR:
				label= "SUB";
				max= 5;
				min= 5;
				break;
				
			case NEQ_OPERATOR:
			case NEQ1_OPERATOR:
				label= "NEQ";
				min= 1;
				break;
				
			case LAND_OPERATOR:
			case LAND1_OPERATOR:
				label= "LAND";
				min= 1;
				break;
				
			case LOR_OPERATOR:
			case LOR1_OPERATOR:
				label= "LOR";
				min= 1;
				break;
				
			case NOT_OPERATOR:
			case NOT1_OPERATOR:
				label= "NOT";
				max= 1;
				min= 1;
				break;				
		}
		
		if(((min > 0) && (input < min)) || ((max > 0) && (input > max)))
			throw(new Exception(label + " : Invalid Number Of Inputs = " + input));
	}	
	
	/**
	 * Maps an operator to the shape rule checked by the three-argument overload. type[0] selects
	 * the rule: 1 means identical dimensions, the default for element-wise operators. 2 means
	 * equal sizes past the first dimension (tall), 3 an equal first dimension (wide), 4 matching
	 * inner dimensions (multiply), and 0 no shape check. A non-zero type[1] requires every input
	 * to hold exactly that many elements.
	 */
	private void checkInputs(int operator, int[][] dims) throws Exception
	{
		String label= "";
		int[] type= new int[] {1, 0, 0, 0};
		
		switch(operator)
		{
			case NULL_OPERATOR: // Used when no operator is given
				label= "NULL";
				break;
				
			case PLUS_OPERATOR:
				label= "SUM";
				break;
				
			case MINUS_OPERATOR:
				label= "MINUS";
				break;
				
			case TIMES_OPERATOR:
				label= "MULTIPLY";
				type[0]= 4;
				break;
				
			case DIVIDE_OPERATOR:
				label= "DIVIDE";
				break;
				
			case POWER_OPERATOR:
				label= "POWER";
				break;
				
			case TALL_OPERATOR:
				label= "TALL";
				type[0]= 2;
				break;
				
			case WIDE_OPERATOR:
				label= "WIDE";
				type[0]= 3;
				break;
				
			case TRANSPOSE_OPERATOR:
				label= "TRANSPOSE";
				break;
				
			case SIN_OPERATOR:
				label= "SIN";
				break;
				
			case COSINE_OPERATOR:
				label= "COS";
				break;
				
			case EQUAL_OPERATOR: 
			case EQUAL1_OPERATOR:
				label= "EQUAL";
				break;
				
			case LESS_OPERATOR: 
			case LESS1_OPERATOR:
				label= "LESS";
				break;
				
			case LESSEQ_OPERATOR:
			case LESSEQ1_OPERATOR:
				label= "LESS EQUAL";
				break;
				
			case GREATER_OPERATOR:
			case GREATER1_OPERATOR:
				label= "GREATER";
				break;
				
			case GREATEREQ_OPERATOR:
			case GREATEREQ1_OPERATOR:
				label= "GREATER EQUAL";
				break;
				
			case AND_OPERATOR:
			case AND1_OPERATOR:
				label= "AND";
				break;
				
			case OR_OPERATOR:
			case OR1_OPERATOR:
				label= "OR";
				break;
				
			case MOD_OPERATOR:
				label= "MODULUS";
				break;
				
			case INT_OPERATOR:
				label= "INT";
				break;
				
			case FLOAT_OPERATOR:
				label= "FLOAT";
				break;
				
			case MTX_OPERATOR:
				label= "MATRIX";
				type[1]= 1;
				break;

			case IDN_OPERATOR:
				label= "IDENTITY";
				type[1]= 1;				
				break;
				
			case ELEMENT_OPERATOR:
				label= "ELEMENT";	
				type[0]= 0;
				break;
				
			case FORMAT_OPERATOR:
				label= "FORMAT";
				type[0]= 1;
				break;
				
			case MIN_OPERATOR:
				label= "MIN";
				break;
				
			case MAX_OPERATOR:
				label= "MAX";
				break;
				
			case ABS_OPERATOR:
				label= "ABS";
				break;
				
			case EXP_OPERATOR:
				label= "EXP";
				break;
				
			case LOG_OPERATOR:
				label= "LOG";
				break;
				
			case ACOS_OPERATOR:
				label= "ACOS";
				break;
				
			case ASIN_OPERATOR:
				label= "ASIN";
				break;
				
			case ATAN_OPERATOR:
				label= "ATAN2";
				break;
				
			case CONDIF_OPERATOR:
				label= "CONDIF";
				break;
				
			case SUB_OPERATOR:
				label= "SUB";
				type[0]= 0;
				break;
				
			case NEQ_OPERATOR: 
			case NEQ1_OPERATOR:
				label= "NEQ";
				break;
				
			case LAND_OPERATOR:
			case LAND1_OPERATOR:
				label= "LAND";
				break;
				
			case LOR_OPERATOR:
			case LOR1_OPERATOR:
				label= "LOR";
				break;
				
			case NOT_OPERATOR:
			case NOT1_OPERATOR:
				label= "NOT";
				break;
		}
		
		checkInputs(label, type, dims);
	}
	
	/**
	 * Compares each input with the next, so a rule holds across the whole list; all inputs must
	 * first have the same number of dimensions.
	 */
	private void checkInputs(String label, int[] type, int[][] dims) throws Exception
	{
		int i= 0;
		
		for(i=0; i<dims.length-1; ++i)
			if(dims[i].length != dims[i + 1].length)
				throw(new Exception(label + " : Mismatched Number Of Input Dimensions"));
		
		for(i=0; (type[0] == 1) && (i<dims.length-1); ++i)
		{	
			for(int j=0; j<dims[i].length; ++j)
				if(dims[i][j] != dims[i + 1][j])
					throw(new Exception(label + " : Mismatched Input Dimensions"));
		}
		
		for(i=0; (type[0] == 2) && (i<dims.length-1); ++i)
		{	
			for(int j=1; j<dims[i].length; ++j)
				if(dims[i][j] != dims[i + 1][j])
					throw(new Exception(label + " : Mismatched Input Dimensions"));
		}
		
		for(i=0; (type[0] == 3) && (i<dims.length-1); ++i)
		{	
			for(int j=0; j<1; ++j)
				if(dims[i][j] != dims[i + 1][j])
					throw(new Exception(label + " : Mismatched Input Dimensions"));
		}
		
		// Product rule: left columns must equal right rows, so 2 x 3 times 3 x 4 passes and 2 x 3
		// times 2 x 3 fails. The dimension-count test fires only when neither side is
		// two-dimensional.
		for(i=0; (type[0] == 4) && (i<dims.length-1); ++i)
		{			
			if((dims[i].length != 2) && (dims[i + 1].length != 2))
				throw(new Exception(label + " : Mismatched Number Of Input Dimensions"));
			
			if(dims[i][1] != dims[i + 1][0])
				throw(new Exception(label + " : Mismatched Input Dimensions"));
		}
		
		// The count uses only the first two dimensions; with type[1] = 1 each input must be 1 x 1.
		for(i=0; (type[1] != 0) && (i<dims.length); ++i)
		{
			int elements= dims[i][0] * dims[i][1];
			
			if(elements != type[1])
				throw(new Exception(label + " : Input Dimensions Not Equal To " + type[1]));
		}
	}	
	
	/**
	 * Applies an operator to its only operand. Reducing operators collapse the matrix to 1 x 1,
	 * and transpose reshapes it. Every other operator works element by element with left fixed at
	 * 0, so a lone '-' negates and 'int' truncates.
	 */
	private ExpressionObject singleObject(int opt, ExpressionObject object) throws Exception
	{
		boolean test= false;
		int[] dims= object.getDimension();
		double[] data= object.compressObject();
		
		switch(opt)
		{
			case PLUS_OPERATOR:	
			case TIMES_OPERATOR:
			case EQUAL_OPERATOR:
			case LESS_OPERATOR: 
			case LESSEQ_OPERATOR:
			case GREATER_OPERATOR:
			case GREATEREQ_OPERATOR:
			case AND_OPERATOR:
			case OR_OPERATOR:
			case NEQ_OPERATOR:
			case LAND_OPERATOR:
			case LOR_OPERATOR:
			case EQUAL1_OPERATOR:
			case LESS1_OPERATOR: 
			case LESSEQ1_OPERATOR:
			case GREATER1_OPERATOR:
			case GREATEREQ1_OPERATOR:
			case AND1_OPERATOR:
			case OR1_OPERATOR:		
			case NEQ1_OPERATOR:
			case LAND1_OPERATOR:
			case LOR1_OPERATOR:
			case MIN_OPERATOR:
			case MAX_OPERATOR:
			{
				// Comparisons multiply the pairwise results of neighbouring elements
				if((opt == EQUAL_OPERATOR) || (opt == LESS_OPERATOR) || (opt == LESSEQ_OPERATOR) || (opt == GREATER_OPERATOR) || 
					(opt == GREATEREQ_OPERATOR) || (opt == NEQ_OPERATOR) || 
					(opt == LAND_OPERATOR) || (opt == LOR_OPERATOR) || (opt == EQUAL1_OPERATOR) || (opt == LESS1_OPERATOR) || 
					(opt == LESSEQ1_OPERATOR) || (opt == GREATER1_OPERATOR) || (opt == GREATEREQ1_OPERATOR) || 
					(opt == NEQ1_OPERATOR) || (opt == LAND1_OPERATOR) || (opt == LOR1_OPERATOR))
					test= true;				
				
				// The result is 1 x 1 whatever the input shape.
				dims= new int[] {1, 1};
				
				// Comparison and logical reductions start at 1 and multiply in each neighbouring
				// test, so 'les' over [1 2 3] gives 1 * (1 < 2) * (2 < 3) = 1. The rest fold from
				// the first element: '+' over [1 2 3] gives 6 and 'max' gives 3. A non-comparison
				// reduction on an empty matrix throws at data[0].
				double[] result= new double[] {test ? 1 : data[0]};
				
				for(int i=1; i<data.length; ++i)
					result[0]= test ? (result[0] * operateData(opt, data[i - 1], data[i])) : operateData(opt, result[0], data[i]);
				
				data= result;
				
				break;				
			}
			
			case TRANSPOSE_OPERATOR:
			{
				// Swaps the dimensions and reads row-major, so new element (i, j) is old (j, i):
				// [a b c; d e f] (2 x 3) becomes [a d; b e; c f] (3 x 2). Only the first two
				// dimensions are used.
				int[] transposed= new int[] {dims[1], dims[0]};
				
				double[] array= new double[data.length];
				
				for(int i=0; i<dims[1]; ++i)
					for(int j=0; j<dims[0]; ++j)
						array[i * dims[0] + j]= data[j * dims[1] + i];
				
				data= array;
				dims= transposed;
				
				break;
			}
			
			default:
			{
				// Element-wise path; for the codes that reach it, operateData reads only right, so
				// the 0 passed as left has no effect.
				for(int i=0; i<data.length; ++i)
					data[i]= operateData(opt, 0, data[i]);
				
				break;
			}
		}
		
		return(matrix(dims, data, object.getObject()));
	}
	
	/**
	 * Renders right as text using a width.precision spec held in the double left, and returns the
	 * characters as codes. For spec 8.3 the width is 8 with 3 decimals, leaving 8 - 3 - 1 = 4
	 * places before the point. With right = 3.14159 the integer part '3' becomes '   3' and the
	 * fraction is cut to '141', giving '   3.141', eight codes. A spec with no decimals, such as
	 * 5.0, prints the integer part alone, right-aligned in five places.
	 */
	private double[] format(double left, double right)
	{
		String format= left + "";
		String data= right + "";
		String cdf= "";
		
		int[] nums= { 0, 0 };
		int num= 0;
		
		StringTokenizer tokens= new StringTokenizer(format, ".");
		
		while(tokens.hasMoreTokens())
			nums[num++]= Integer.parseInt( ((num == 2) ? tokens.nextToken().substring(0, 1) : tokens.nextToken()).trim() );
		
		boolean scalar= ( nums[1] == 0 );
		nums[0]= scalar ? (int) left : Math.max(nums[0] - nums[1] - 1, 0);
		
		// right's printed form is split at its point; text with no '.', such as NaN or Infinity,
		// makes index -1 and substring throws.
		int index= data.indexOf( "." );
		String[] sdata= { data.substring(0, index), data.substring(index + 1)	};
		
		if(scalar)
			cdf= getPrecision(sdata[0], nums[0], true);
		
		else		
			cdf= getPrecision(sdata[0], nums[0], true) + "." + getPrecision(sdata[1], nums[1], false);
		
		double[] dava= new double[cdf.length()];
		
		for(int i=0; i<cdf.length(); ++i)
			dava[i]= (double) cdf.charAt(i);
		
		return(dava);
	}
	
	/**
	 * Fits text to num places. With flag set it keeps the rightmost num characters and left-pads
	 * with spaces, so '12345' at 3 becomes '345' and '7' at 3 becomes '  7'. Without flag it keeps
	 * the leftmost num characters and right-pads, so '5' at 3 becomes '5  '. num = 0 returns text
	 * as it is.
	 */
	private String getPrecision(String text, int num, boolean flag)
	{
		int start= flag ? (Math.max(text.length() - num, 0)) : 0;
		int stop= flag ? 0 : (Math.min(num, text.length()));	
		String end= (num == 0) ? text : (flag ? text.substring(start) : text.substring(0, stop));
		int ess= Math.max(num - text.length(), 0);
		int k= 0;
		char[] digits= new char[ess];
		
		for(int i=0; i<ess; ++i)
			digits[k++]= ' ';
		
		String space= (ess > 0) ? new String(digits) : "";
		
		String cdf= flag ? (space + end) : (end + space);
		
		return(cdf);
	}
	
	/**
	 * Rows come from left's first element and columns from right's, both truncated to int; ones
	 * fill the leading diagonal for min(rows, cols) positions. So (idn 2 3) gives [1 0 0; 0 1 0].
	 * The j loop only repeats the same diagonal write.
	 */
	private ExpressionObject operateIdentityObjects(ExpressionObject left, ExpressionObject right) throws Exception
	{
		double[] ldata= left.compressObject();
		double[] rdata= right.compressObject();
		int rows= (int) ldata[0];
		int cols= (int) rdata[0];
		int[] dims= new int[] {rows, cols};
		double[] data= new double[rows * cols];
		
		for(int i=0; i<rows; ++i)
			for(int j=0; j<rows; ++j)
			{
				if(i<cols)
					data[i * cols + i]= 1;
			}
		
		return(matrix(dims, data, null));
	}
	
	/**
	 * Makes a matrix whose rows and cols come from the first element of the first two operands. It
	 * fills it with the third operand's first element, or, when a step is given, with value +
	 * index * step over the row-major index: (mtx 2 2 1 3) gives [1 4; 7 10].
	 */
	private ExpressionObject operateMatrixObjects(ExpressionObject left, ExpressionObject now, ExpressionObject mid, ExpressionObject right) throws Exception
	{
		double[] ldata= left.compressObject();
		double[] ndata= now.compressObject();
		double[] add= mid.compressObject();
		double[] rdata= (right == null) ? null : right.compressObject();
		int rows= (int) ldata[0];
		int cols= (int) ndata[0];
		int[] dims= new int[] {rows, cols};
		double[] data= new double[rows * cols];
		
		for(int i=0; i<data.length; ++i)
			data[i]= (right == null) ? add[0] : (add[0] + i * rdata[0]); 
		
		return(matrix(dims, data, null));
	}
	
	/**
	 * Picks B where A is non-zero and C elsewhere; a scalar A chooses all of B or all of C. A = [1
	 * 0], B = [5 6], C = [7 8] gives [5 8]. The result takes B's dimensions, so C, and A when not
	 * scalar, need at least as many elements as B.
	 */
	private ExpressionObject operateCondifObjects(ExpressionObject left, ExpressionObject now, ExpressionObject mid) throws Exception
	{
		double[] ldata= left.compressObject();
		double[] ndata= now.compressObject();
		double[] add= mid.compressObject();
		int[] dims= now.getDimension();
		double[] data= new double[ndata.length];
		
		for(int i=0; i<data.length; ++i)
			data[i]= (isScalar(left) && (ldata[0] != 0)) || (!isScalar(left) && (ldata[i] != 0)) ? ndata[i] : add[i]; 
		
		return(matrix(dims, data, null));
	}
	
	/**
	 * Copies an Nrows x Ncols window of A starting at (row, col), reading A row-major by its
	 * column count; flat positions past A's end read as 0. With A = [1 2 3; 4 5 6; 7 8 9], (sub 2
	 * 2 A 1 1) gives [5 6; 8 9]. Only the flat length is tested, so a column past A's right edge
	 * reads from the next row.
	 */
	private ExpressionObject operateSubObjects(ExpressionObject left, ExpressionObject now, ExpressionObject mid, ExpressionObject add, ExpressionObject right) throws Exception
	{
		int rows= (int) left.compressObject()[0];
		int cols= (int) now.compressObject()[0];
		double[] ldata= mid.compressObject();		
		int[] dims= mid.getDimension();
		int trows= (int) add.compressObject()[0];
		int tcols= (int) right.compressObject()[0];
		
		int[] size= new int[] {rows, cols};		
		double[] data= new double[rows * cols];
		
		for(int i=0; i<rows; ++i)
			for(int j=0; j<cols; ++j)
			{
				int index= i * cols + j;
				int lIndex= (trows + i) * dims[1] + tcols + j;
				
				data[index]= (lIndex < ldata.length) ? ldata[lIndex] : 0;
			}		
		
		return(matrix(size, data, null));
	}
	
	/**
	 * One fold step. Product, tall and wide stacking go to their helpers, while element picking
	 * and formatting build their own shapes. Every other operator broadcasts a scalar against the
	 * other operand, or, for two non-scalars, requires equal dimensions and works element by
	 * element.
	 */
	private ExpressionObject operateObjects(int opt, ExpressionObject left, ExpressionObject right) throws Exception
	{
		double[] ldata= left.compressObject();
		double[] rdata= right.compressObject();
		int[] dims= null;
		double[] data= null;
		
		if(opt == TIMES_OPERATOR)
		{
			ExpressionObject object= multiplyObjects(opt, left, right);
			dims= object.getDimension();
			data= object.compressObject();
		}
		
		else if(opt == TALL_OPERATOR)
		{
			ExpressionObject object= tallObjects(opt, left, right);
			dims= object.getDimension();
			data= object.compressObject();
		}
		
		else if(opt == WIDE_OPERATOR)
		{
			ExpressionObject object= wideObjects(opt, left, right);
			dims= object.getDimension();
			data= object.compressObject();
		}
		
		else if((opt == ELEMENT_OPERATOR) && isScalar(right))
		{	
			// Indices wrap with %, so on a 4-element A index 5 picks element 1. A fraction is
			// truncated first, and a negative index leaves a negative remainder that throws.
			int index= (int) rdata[0];
			
			dims= new int[] {1, 1};
			data= new double[] {ldata[index % ldata.length]};
		}
		
		else if(opt == ELEMENT_OPERATOR)
		{
			// A vector of indices returns a column of the picked elements in index order.
			dims= new int[] {rdata.length, 1};
			data= new double[rdata.length];
			
			for(int i=0; i<rdata.length; ++i)
			{
				int index= (int) rdata[i];
				data[i]= ldata[index % ldata.length];
			}
		}
		
		else if((opt == FORMAT_OPERATOR) && isScalar( left ))
		{
			// Every element of right uses the one spec. The lengths are summed first to size the
			// column, then format runs again to fill it, so all values end up end to end in one
			// column of character codes.
			int count= 0;
			
			for(int i=0; i<rdata.length; ++i)
				count += format(ldata[0], rdata[i]).length;
			
			dims= new int[] {count, 1};
			data= new double[count];
			count= 0;
			
			for(int i=0; i<rdata.length; ++i)
			{
				double[] array= format(ldata[0], rdata[i]);
				
				for(int k=0; k<array.length; ++k)
					data[count++]= array[k];
			}
		}
		
		else if(opt == FORMAT_OPERATOR)
		{
			// Pairs spec i with value i, so left needs at least as many elements as right.
			int count= 0;
			
			for(int i=0; i<rdata.length; ++i)
				count += format(ldata[i], rdata[i]).length;
			
			dims= new int[] {count, 1};
			
			data= new double[count];
			count= 0;
			
			for(int i=0; i<rdata.length; ++i)
			{
				double[] array= format(ldata[i], rdata[i]);
				
				for(int k=0; k<array.length; ++k)
					data[count++]= array[k];
			}
		}
		
		else if(isScalar(left))
		{
			// A scalar left is applied to every element of right, and the result keeps right's
			// shape; two 1 x 1 operands also take this branch.
			for(int i=0; i<rdata.length; ++i)
				rdata[i]= operateData(opt, ldata[0], rdata[i]);
			
			dims= right.getDimension();
			data= rdata;
		}
		
		else if(isScalar(right))		
		{
			for(int i=0; i<ldata.length; ++i)
				ldata[i]= operateData(opt, ldata[i], rdata[0]);
			
			dims= left.getDimension();
			data= ldata;
		}
		
		else
		{
			int[][] dimensions= new int[][] {left.getDimension(), right.getDimension()};	
			
			try
			{
				// Two non-scalars must match exactly for the element-wise operators that reach
				// here.
				checkInputs(opt, dimensions);				
			}
			
			catch(Exception exception)
			{				
				throw(exception);
			}
			
			for(int i=0; i<rdata.length; ++i)
				rdata[i]= operateData(opt, ldata[i], rdata[i]);
			
			dims= right.getDimension();
			data= rdata;
		}

		return(matrix(dims, data, null));
	}	
	
	/**
	 * A scalar on either side scales the other. Otherwise the result is rows(left) x cols(right),
	 * each entry summing left(i, k) * right(k, j) over k: [1 2; 3 4] times the column [5; 6] gives
	 * [17; 39].
	 */
	private ExpressionObject multiplyObjects(int opt, ExpressionObject left, ExpressionObject right) throws Exception
	{
		double[] ldata= left.compressObject();
		double[] rdata= right.compressObject();
		int[] dims= null;
		double[] data= null;
		
		if(isScalar(left))
		{
			for(int i=0; i<rdata.length; ++i)
				rdata[i]= operateData(opt, ldata[0], rdata[i]);
			
			dims= right.getDimension();
			data= rdata;
		}
		
		else if(isScalar(right))
		{
			for(int i=0; i<ldata.length; ++i)
				ldata[i]= operateData(opt, ldata[i], rdata[0]);
			
			dims= left.getDimension();
			data= ldata;
		}
		else
		{
			int[][] dimensions= new int[][] {left.getDimension(), right.getDimension()};
			
			try
			{
				checkInputs(opt, dimensions);				
			}
			
			catch(Exception exception)
			{				
				// On a shape mismatch it prints, for each operand, the last 20 characters of its
				// text, its rows and columns and up to five leading elements to standard output,
				// then rethrows.
				double[][] data1= new double[][] {left.compressObject(), right.compressObject()};
				String[] strings= new String[] {left + "", right + ""};
				int[] chars= new int[] { Math.max(strings[0].length() - 20, 0), Math.max(strings[1].length() - 20, 0) };
				
				System.out.println("Mismatched Input Dimensions Row x Col");
				System.out.print("LEFT : " + strings[0].substring(chars[0]) + " : [ " + dimensions[0][0] + "," + dimensions[0][1] + " ] : ");
				
				for(int i=0; i<Math.min(data1[0].length, 5); ++i)
					System.out.print(data1[0][i] + ",");
				
				System.out.println();
				System.out.print("RIGHT: " + strings[1].substring(chars[1]) + " : [ " + dimensions[1][0] + "," + dimensions[1][1] + " ] : " );
				
				for(int i=0; i<Math.min(data1[1].length, 5); ++i)
					System.out.print(data1[1][i] + ",");
				
				System.out.println();
				
				throw(exception);
			}
			
			dims= new int[2];
			// A new double array starts at zero, which the += accumulation below relies on.
			data= new double[dimensions[0][0] * dimensions[1][1]];
			
			dims[0]= dimensions[0][0];
			dims[1]= dimensions[1][1];
			
			for(int i=0; i<dims[0]; ++i)
				for(int j=0; j<dims[1]; ++j)
					for(int k=0; k<dimensions[0][1]; ++k)
					{
						int index= i * dims[1] + j;
						int lIndex= i * dimensions[0][1] + k;
						int rIndex= k * dims[1] + j;
						
						data[index] += ldata[lIndex] * rdata[rIndex];
					}
		}
		
		return(matrix(dims, data, null));
	}
	
	/**
	 * Stacks vertically. A scalar becomes a whole extra row, on top when it is on the left and at
	 * the bottom when on the right: 0 tall [1 2; 3 4] gives [0 0; 1 2; 3 4]. Two matrices need the
	 * same column count. Storage is row-major, so the result is simply left's elements followed by
	 * right's.
	 */
	private ExpressionObject tallObjects(int opt, ExpressionObject left, ExpressionObject right) throws Exception
	{
		double[] ldata= left.compressObject();
		double[] rdata= right.compressObject();
		int[] dims= null;
		double[] data= null;
		
		if(isScalar(left))
		{
			dims= right.getDimension();
			dims[0]= dims[0] + 1;
			data= new double[dims[0] * dims[1]];
			
			for(int i=0; i<dims[1]; ++i)
				data[i]= ldata[0];
			
			for(int i=0; i<rdata.length; ++i)
				data[i + dims[1]]= rdata[i];
		}
		
		else if(isScalar(right))
		{
			dims= left.getDimension();
			dims[0]= dims[0] + 1;
			data= new double[dims[0] * dims[1]];
			
			for(int i=0; i<ldata.length; ++i)
				data[i]= ldata[i];
			
			for(int i=0; i<dims[1]; ++i)
				data[i + ldata.length]= rdata[0];
		}
		
		else 
		{
			int[][] dimensions= new int[][] {left.getDimension(), right.getDimension()};	
			
			try
			{
				checkInputs(opt, dimensions);				
			}
			
			catch(Exception exception) 	
			{
				throw(exception);
			}
			
			dims= left.getDimension();
			dims[0]= dimensions[0][0] + dimensions[1][0];
			data= new double[dims[0] * dims[1]];

			for(int i=0; i<ldata.length; ++i)
				data[i]= ldata[i];
			
			for(int i=0; i<rdata.length; ++i)
				data[i + ldata.length]= rdata[i];
		}
		
		return(matrix(dims, data, null));
	}		
	
	/**
	 * Stacks horizontally. A scalar becomes a whole extra column, first when it is on the left and
	 * last when on the right. Two matrices need the same row count and are interleaved row by row.
	 */
	private ExpressionObject wideObjects(int opt, ExpressionObject left, ExpressionObject right) throws Exception
	{
		double[] ldata= left.compressObject();
		double[] rdata= right.compressObject();
		int[] dims= null;
		double[] data= null;
		
		if(isScalar(left))
		{
			dims= right.getDimension();
			dims[1]= dims[1] + 1;
			data= new double[dims[0] * dims[1]];
			
			for(int i=0; i<dims[0]; ++i)
				data[i * dims[1]]= ldata[0];
			
			// Each element of right moves one slot further per row already passed, plus one for
			// the new first column: for a 2 x 2 right (new width 3), elements 0..3 land at 1, 2, 4
			// and 5.
			for(int i=0; i<rdata.length; ++i)
				data[i + i / (dims[1] - 1) + 1]= rdata[i];
		}
		
		else if(isScalar(right))
		{
			dims= left.getDimension();
			dims[1]= dims[1] + 1;
			data= new double[dims[0] * dims[1]];
			
			for(int i=0; i<ldata.length; ++i)
				data[i + i / (dims[1] - 1)]= ldata[i];
			
			for(int i=0; i<dims[0]; ++i)
				data[i * dims[1] + dims[1] - 1]= rdata[0];
		}
		
		else 
		{
			int[][] dimensions= new int[][] {left.getDimension(), right.getDimension()};	
			
			try
			{
				checkInputs(opt, dimensions);				
			}
			
			catch(Exception exception) 	
			{
				throw(exception);
			}
			
			dims= left.getDimension();
			int[] cols= new int[] {dimensions[0][1], dimensions[1][1]};
			dims[1]= cols[0] + cols[1];
			data= new double[dims[0] * dims[1]];

			// A left element skips the right-hand columns of earlier rows, and a right element
			// skips left's columns of its own and earlier rows. Left [a; b] with right [1 2; 3 4]
			// (c0 = 1, c1 = 2) fills [a 1 2; b 3 4].
			for(int i=0; i<ldata.length; ++i)
				data[i + (i / cols[0]) * cols[1]]= ldata[i];
			
			for(int i=0; i<rdata.length; ++i)
				data[i + (i / cols[1] + 1) * cols[0]]= rdata[i];
		}
		
		return(matrix(dims, data, null));
	}	
	
	/**
	 * True when the product of all dimensions is 1; an empty dimension array also counts, since
	 * the product starts at 1.
	 */
	private boolean isScalar(ExpressionObject object)
	{
		int[] dims= object.getDimension();
		int elements= 1;
		
		for(int i=0; i<dims.length; ++i)
			elements *= dims[i];
		
		return(elements == 1);
	}
	
	/**
	 * Per-element kernel shared by every path; unary operators read only right. 'and' and 'or' are
	 * bitwise on long truncations, so 5.7 and 3 gives 5 & 3 = 1. 'land' tests whether the product
	 * is non-zero, and comparisons give 1 or 0. Codes without a case give 0.
	 */
	private double operateData(int opt, double left, double right) throws Exception
	{
		double data= 0;
		
		switch(opt)
		{
			case NULL_OPERATOR: // Used when no operator is given
				data= right;
				break;
				
			case PLUS_OPERATOR:
				data= left + right;
				break;
				
			case MINUS_OPERATOR:
				data= left - right;
				break;
				
			case TIMES_OPERATOR:
				data= left * right;
				break;
				
			case DIVIDE_OPERATOR:		
				data= left / right;
				break;
				
			case POWER_OPERATOR:
				data= Math.pow(left, right);;
				break;
							
			case SIN_OPERATOR:
				data= Math.sin(right);
				break;
				
			case COSINE_OPERATOR:
				data= Math.cos(right);
				break;
				
			case TRANSPOSE_OPERATOR:
			case TALL_OPERATOR:
			case WIDE_OPERATOR:
			{
				data= right;
				break;
			}
				
			case EQUAL_OPERATOR: 
			case EQUAL1_OPERATOR:
				data= (left == right) ? 1 : 0;
				break;
				
			case LESS_OPERATOR: 
			case LESS1_OPERATOR:
				data= (left < right) ? 1 : 0;
				break;
				
			case LESSEQ_OPERATOR:
			case LESSEQ1_OPERATOR:
				data= (left <= right) ? 1 : 0;
				break;
				
			case GREATER_OPERATOR:
			case GREATER1_OPERATOR:
				data= (left > right) ? 1 : 0;
				break;	
				
			case GREATEREQ_OPERATOR:
			case GREATEREQ1_OPERATOR:
				data= (left >= right) ? 1 : 0;
				break;
				
			case AND_OPERATOR:
			case AND1_OPERATOR:
				data= ((long) left) & ((long) right);
				break;
				
			case OR_OPERATOR:
			case OR1_OPERATOR:
				data= ((long) left) | ((long) right);
				break;
				
			case MOD_OPERATOR:
				// Java's floating remainder keeps the sign of left: -7 % 3 gives -1.
				data= left % right;
				break;
				
			case INT_OPERATOR:
				// The long cast truncates toward zero: -2.7 gives -2.
				data= (long) right;
				break;
				
			case FLOAT_OPERATOR:
				// Rounds to float precision, then widens back to double.
				data= (float) right;
				break;
				
			case MIN_OPERATOR:
				data= Math.min(left, right);
				break;
				
			case MAX_OPERATOR:
				data= Math.max(left, right);
				break;
				
			case ABS_OPERATOR:
				data= Math.abs(right);
				break;
				
			case EXP_OPERATOR:
				data= Math.exp(right);
				break;
				
			case LOG_OPERATOR:
				data= Math.log(right);
				break;
				
			case ACOS_OPERATOR:
				data= Math.acos(right);
				break;
				
			case ASIN_OPERATOR:
				data= Math.asin(right);
				break;
				
			case ATAN_OPERATOR:
				data= Math.atan2(left, right);
				break;
				
			case NEQ_OPERATOR: 
			case NEQ1_OPERATOR:
				data= (left != right) ? 1 : 0;
				break;
				
			case LAND_OPERATOR:
			case LAND1_OPERATOR:
				data= ((left * right) == 0) ? 0 : 1;
				break;
				
			case LOR_OPERATOR:
			case LOR1_OPERATOR:
				data= ((left != 0) || (right != 0)) ? 1 : 0;
				break;
				
			case NOT_OPERATOR:
			case NOT1_OPERATOR:
				data= (right == 0) ? 1 : 0;
				break;
		}
		
		return(data);
	}
	
	
	// Evaluates the polynomial with coefficients data (up to 256) at x = 0 .. points - 1
	public static double[] quadratic(int points, double[] data)
	{
		double[] ys= new double[points];
		boolean flag= false;
		int num= 0;
		
		// Counts coefficients by reading until an exception: num ends as the array length capped
		// at 256. A null data array is caught the same way, giving num = 0 and all-zero output.
		for(int i=0; !flag && (i<256); ++i)
		{
			try
			{
				double d= data[i];
				++num;
			}
			
			catch(Exception exception)
			{
				flag= true;
			}
		}
		
		// Math.pow(0, 0) is 1, so the constant term counts at x = 0: coefficients {1, 2, 3} over 3
		// points give 1, 6 and 17.
		for(int i=0; i<points; ++i)
			for(int j=0; j<num; ++j)
				ys[i] += ( data[j] * Math.pow(i, j) );
		
		return(ys);
	}
}
