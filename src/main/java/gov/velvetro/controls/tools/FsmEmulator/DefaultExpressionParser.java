/*
 * Parses bracketed arithmetic expressions into n-ary trees, one per expression, and evaluates them
 * through an ExpressionContext that holds every named value. parse builds the trees: parseNary
 * splits the text into tokens, each '(' opens a node, an operator becomes the node's contents, and
 * numbers, bracketed names and other tokens become leaves. compute walks each tree bottom-up. At
 * each node it asks the context to apply the operator to the children's names, and it stores the
 * result under a generated name. It then copies the last tree's result into a clone of the
 * prototype object. parse must run before compute; both share the trees, prototype, context and
 * target names held in the transient fields.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class DefaultExpressionParser implements Serializable,ExpressionParser
{
	/**
	 * Token classes returned by evaluateToken; 0 means none of these and sends the token to the
	 * default case of parseNary.
	 */
	public static final int TOKEN_OPEN		= 1;
	public static final int TOKEN_CLOSE		= 2;
	public static final int TOKEN_OPERATOR	= 3;
	public static final int TOKEN_DIGIT		= 4;
	public static final int TOKEN_STRING		= 5;

	/**
	 * Numeric value of the last token isDigit accepted; the digit case of parseNary reads it right
	 * after evaluateToken, so the two steps must stay adjacent.
	 */
	private transient double 				doubleValue			=	0.0;
	/**
	 * Number of expressions and so of parse trees: 1 after the single-expression parse, the array
	 * length after the array parse.
	 */
	private transient int					numberOfTrees		=	0;
	/**
	 * Index of the tree parseNary fills; the array parse also uses it as its loop counter.
	 */
	private transient int 					parseTreeIndex		=	0;

	/**
	 * Assignment targets, one per tree, or null after the single-expression parse, in which case
	 * compute assigns nothing.
	 */
	private transient String[]        		intermediateEntries =	null;

	private transient ExpressionContext     expressionContext   =	null;

	/**
	 * Prototype value cloned for every numeric literal and for the final result, and handed to
	 * computeOperator.
	 */
	private transient ExpressionObject		computedObject		=	null;

	/**
	 * One root per expression, allocated by the first '(' that parseNary meets.
	 */
	private transient ParseNaryTree[]		parseNaryTree		=	null;

	/**
	 * Node of an n-ary tree: an inner node holds its operator in contents, and a leaf holds a
	 * token or a name the context knows.
	 */
	public class ParseNaryTree implements Serializable
{
	public transient ParseNaryTree		parent	= null;
	public transient Vector				children= null;
	public transient Object				contents= null;

	public ParseNaryTree()
	{
		parent		= null;
		children	= null;
		contents	= null;
	}
	public ParseNaryTree(ParseNaryTree parent, Vector children, Object contents)
{
	this.parent		= parent;
	this.children	= children;
	this.contents	= contents;
}
	/**
	 * Creates the child list on first use and returns the child so the caller can descend into it.
	 */
	public ParseNaryTree add(ParseNaryTree child) throws Exception
{
	if(children == null) children = new Vector();

	children.add(child);

	return(child);
}
}
	/**
	* indicate whether current token is a digit?
	* @return (true/false)
	*/
	private boolean isDigit(String token)
{
	// Reads a '0x' prefix as hexadecimal through Conversions and anything else with
	// Double.parseDouble; an empty token throws and counts as not a digit.
	try{
		doubleValue = token.startsWith("0x") ?
				Conversions.convertStringToHexDouble(token.substring(2).trim()) : Double.parseDouble(token);
		return(true);
	} catch(Exception e) { return(false);}
}
	/**
	* indicate whether current token is an operator?
	* @return (true/false)
	*/
	private boolean isOperator(String token)
{
	int i;

	// Matches the context's operators case-insensitively, with their surrounding spaces trimmed.
	for(i=0;i<expressionContext.getOperators().length;i++)
	if(token.equalsIgnoreCase(expressionContext.getOperators()[i].trim())) return(true);

	return(false);
}
	/**
	* indicate whether current token is a string?
	* @return (true/false)
	*/
	private boolean isString(String token)
{
	// A token counts as a bracketed name when it holds both '[' and ']', in any order or position.
	int[]	 nPos	= new int[]{
		token.indexOf("[") ,
		token.indexOf("]") };

	return(nPos[0] >= 0 && nPos[1] >= 0);
}

	private int evaluateToken(String token)
{
	// Order settles overlaps: brackets first, then numbers, so an operator spelled as a number
	// reads as a number, then bracketed names, then operators.
	if(token.equalsIgnoreCase("("))	return(TOKEN_OPEN);
	if(token.equalsIgnoreCase(")"))	return(TOKEN_CLOSE);
	if(isDigit   (token))			return(TOKEN_DIGIT);
	if(isString  (token))			return(TOKEN_STRING);
	if(isOperator(token))			return(TOKEN_OPERATOR);

	return(0);
}

   private void parseNary(String strExpression) throws Exception
  {
	   // Delimiters come back as tokens, so brackets and one-character operators arrive alone;
	   // whitespace trims to an empty token that the default case skips.
	   StringTokenizer tokens = new StringTokenizer(strExpression, "\r\n\t() +-/*_^", true);
	   ParseNaryTree node= null;

	   try
	  {
		  while(tokens.hasMoreTokens())
		 {
			   String  token = tokens.nextToken().trim();
			   String operator;

			   int nToken = evaluateToken(token);
			   switch(nToken)
			  {
				   case TOKEN_OPEN:

					   // The first '(' of a tree makes its root and later ones open a child of the
					   // current node, so every other token needs a '(' before it.
					   if(parseNaryTree == null) parseNaryTree = new ParseNaryTree[numberOfTrees];

					   if(parseNaryTree[parseTreeIndex] == null)
					  {
							parseNaryTree[parseTreeIndex] = new ParseNaryTree();
							node = parseNaryTree[parseTreeIndex];
					  }
					   else	node = node.add(new ParseNaryTree(node, null, null));

					   break;

				   case TOKEN_CLOSE:

					   // Climbing stops at the root, so an extra ')' leaves the current node at
					   // the root.
					   if(node.parent != null) node = node.parent;

					   break;

				   case TOKEN_OPERATOR:

					   operator = token;
					   // Once a node holds 'min', later operators in it become leaf arguments, and
					   // a 'min' after another operator does too; any other second operator is
					   // rejected, e.g. '(a + b - c)' throws while '(a + b + c)' gives one '+'
					   // node with three leaves.
					   if(node.contents != null && (node.contents.equals("min")
							   || operator			    .equals("min")))
						   node.add(new ParseNaryTree(node, null, token));
					   else
					  {
						   if((node.contents != null) && (node.contents.equals(operator) != true))
							   throw new Exception("Multiple Operators Per Node Found");

						   node.contents = operator;
					  }
					   break;

				case TOKEN_DIGIT:
				case TOKEN_STRING:

					ExpressionObject digitObject;
					String			 digitToken;

					if(nToken == TOKEN_DIGIT)
					{
							// Each literal becomes a 1 by 1 clone of the prototype, registered
							// under its own string form, which is also the leaf's name.
							digitObject	= (ExpressionObject)computedObject.clone();

							int 	nDim[]	= new int[]{ 1, 1};
							double  nVal[]	= new double[]{ doubleValue };

							digitObject.setDimension(nDim);
							digitObject.expandObject(nVal);

							digitToken= String.valueOf(digitObject);

							expressionContext.setDigitValue(digitToken, digitObject);
					}
					else
					{
							// Bracketed names are registered as themselves with no value.
							digitObject = null;
							digitToken = token;
							expressionContext.setDigitValue(digitToken, digitObject);
					}

						node.add(new ParseNaryTree(node, null, digitToken));
						break;
					 default:

						// Empty tokens from whitespace are dropped; anything else, such as a
						// variable name, becomes a leaf.
						if((token == null) || (token.length() == 0) == true) break;
						node.add(new ParseNaryTree(node, null, token));
						break;
			  }
		 }
	  } catch (Exception e) { throw e;}
  }

   private String preParse(String strExpression) throws Exception
  {
		// Only validates the brackets and returns the text unchanged.
		try { countBrackets(strExpression);}

		catch(Exception e) { throw e;}

		return(strExpression);
  }

   	private void countBrackets(String expression) throws Exception
{
  	// Text holding '[' and a ']' past its first character skips all bracket checks.
  	boolean	 isString    	= ((expression != null) && (expression.indexOf("[") >= 0) && (expression.indexOf("]")) > 0);

  	int	 nOpenBracket	= (!isString) ?  0 : 1;
  	int	 nCloseBracket	= (!isString) ?  0 : 1;
  	int	 i;

  	if(!isString)
	{
		// Every prefix is checked, so a ')' ahead of its '(' fails at once: in '(a))' the second
		// ')' makes closes 2 against opens 1. A null or bracket-free expression fails for lacking
		// an open bracket.
		for(i=0;(expression != null) && i < expression.length();i++)
		{
             nOpenBracket  += (expression.substring(i).startsWith("(")) ? 1 : 0;
             nCloseBracket += (expression.substring(i).startsWith(")")) ? 1 : 0;

             if(nCloseBracket > nOpenBracket) throw new Exception("PARSER : Missing Open ,Brackets");
		}

		if(nOpenBracket  == 0) throw new Exception("PARSER : Require At Least One Open Bracket");
		if(nCloseBracket == 0) throw new Exception("PARSER : Require At Least One Close Bracket");

		if(nOpenBracket  >  nCloseBracket) throw new Exception("PARSER : Too Many Open Brackets");
		if(nOpenBracket  <  nCloseBracket) throw new Exception("PARSER : Too Many Close Brackets");
	}
}

   public DefaultExpressionParser()
  {
	   parseNaryTree       = null;
	   numberOfTrees       = 0;
	   intermediateEntries = null;
  }

  	public void parse(ExpressionContext expressionContext, String expression) throws Exception
  {
	  // Uses the given context, else keeps the current one, else creates a
	  // DefaultExpressionContext.
	  this.expressionContext = (expressionContext == null && this.expressionContext == null) ?
			  new DefaultExpressionContext() : (expressionContext != null) ? expressionContext : this.expressionContext;

	  // The context's value for a null name is the prototype; without one, a matrix object with
	  // dimensions {0,0}, and so no values, is used.
	  computedObject         = this.expressionContext.getVariableValue(null);
	  computedObject		 = (computedObject == null) ? new DefaultMatrixExpressionObject(new int[2], new double[1]):computedObject;

	  parseNaryTree		     = null;
	  intermediateEntries    = null;

	  // One tree and no target names, so compute returns the tree's value without assigning it.
	  numberOfTrees		     = 1;
	  parseTreeIndex         = 0;

	  try { parseNary(preParse(expression));}

	  catch(Exception e) { throw e;}
  }

  public void parse(ExpressionContext expressionContext, String expressionArray[]) throws Exception
  {
	 this.expressionContext = (expressionContext == null && this.expressionContext == null) ?
			 new DefaultExpressionContext() : (expressionContext != null) ? expressionContext : this.expressionContext;

	 computedObject         = this.expressionContext.getVariableValue(null);
	 computedObject         = (computedObject == null) ? new DefaultMatrixExpressionObject(new int[2], new double[1]):computedObject;

	 parseNaryTree		    = null;
	 // A null array gives zero trees, and compute then returns a bare clone of the prototype.
	 numberOfTrees          = ((expressionArray == null)) ? 0 : expressionArray.length;
	 intermediateEntries    = new String[numberOfTrees];

	 try
	 {
		  for(parseTreeIndex=0;parseTreeIndex < numberOfTrees;parseTreeIndex++)
		 {
			 // Each entry must read 'target = expression'. Encoding hides comparison operators
			 // first so only the assignment '=' splits the entry, and without an '=' the second
			 // nextToken throws.
			 StringTokenizer tokenizer = new StringTokenizer(preparse(true, expressionArray[parseTreeIndex]), "=");

			 intermediateEntries[parseTreeIndex] = preparse(false, tokenizer.nextToken().trim());

			 ExpressionContext context = this.expressionContext;
			 // The context's setStringArray rewrites the right side before the bracket check.
			 String	 expression = ((DefaultExpressionContext)context).setStringArray(preparse(false, tokenizer.nextToken()));

			 expression = preParse(expression);
			 // Registers the target with no value before its tree is built; for 'name[index]' the
			 // name and index are registered as well.
			 setIntermediate(intermediateEntries[parseTreeIndex], (ExpressionObject)null);
			 parseNary(expression);
		 }
	 } catch (Exception e) { throw e;}
   }

   // Encoding hides comparison operators (and '=' inside array subscripts on the right side)
   // so that only the assignment '=' remains; decoding restores them.
   private String preparse(boolean isEncode, String expression)
  {
		String strExpression   = new String(expression);
		String signReplace[]	= new String[]{"==", "!=", "<=", ">=", "="  };
		String nameReplace[]	= new String[]{"<<equals>>", "<<not_equals>>", "<<less_than>>", "<<greater_than>>", "<<equal>>"};

		int i;
		// Encoding skips the last pair, a plain '=', and decoding restores all five; the names
		// hold no '=', so the split in parse sees none of the hidden signs.
		int nMax = (isEncode) ? signReplace.length-1 : signReplace.length;
		for(i=0;i<nMax;i++) strExpression = (isEncode) ? strExpression.replaceAll(signReplace[i], nameReplace[i]) :
				                                         strExpression.replaceAll(nameReplace[i], signReplace[i]);
		int nPos[]	= new int[]{ strExpression.indexOf("=") ,
						strExpression.indexOf("[") , strExpression.indexOf("]")};

		// Array form means the first '=' comes before both '[' and ']'.
		boolean isArray= (nPos[0] >= 0 && nPos[1] >= 0 && nPos[2] >= 0 &&
		(nPos[1] > nPos[0]) && (nPos[2] > nPos[0]));

		// Example: 'a = b[k=1]' encodes to 'a = b[k<<equal>>1]', leaving only the assignment '='.
		if((isEncode == true) && isArray)
	   {
			String rightString = strExpression.substring(nPos[0]+1);
			String leftString  = strExpression.substring(0, nPos[0]+1);

			strExpression =  leftString + rightString.replaceAll(signReplace[4], nameReplace[4]);
	   }

		return(strExpression);
  }

  public ExpressionObject compute(String resultArray[], Object valueArray[]) throws Exception
  {
	  // valueArray must be an ExpressionObject array at runtime, or the cast throws.
	  expressionContext.setVariables(resultArray, (ExpressionObject[])valueArray);

	  try { return(compute());}

	  catch(Exception e) { throw e;}
  }

  public ExpressionObject compute() throws Exception
  {
	ExpressionObject resultExpression	= null;
	ExpressionObject computedResult		= null;
	String           	      resultString      = null;

	int i;

	try
   {
	   // Trees run in order, and each result is assigned to its target before the next tree runs,
	   // so later expressions can read earlier targets.
	   for(i=0;i < numberOfTrees;i++)
	   {
		   try{ resultString = (String) evaluateNaryTree(parseNaryTree[i]);}

		   catch(Exception e) { throw e;}

		   resultExpression = expressionContext.getVariableValue(resultString);
		   if(intermediateEntries != null) setIntermediate(intermediateEntries[i], resultExpression);
	   }

	   // The result is a fresh clone of the prototype carrying the last tree's dimensions, values
	   // and attached object; with no trees it is the bare clone.
	   computedResult = (ExpressionObject)computedObject.clone();

	   if(resultExpression != null)
	   {
		   computedResult.setDimension(resultExpression.getDimension());
		   computedResult.expandObject(resultExpression.compressObject());
		   computedResult.setObject   (resultExpression.getObject());
	   }

	   ((DefaultExpressionContext)expressionContext).clear(false);

   } catch (Exception e) { throw e;}

	return(computedResult);
  }

   private Object evaluateNaryTree(ParseNaryTree root) throws Exception
  {
		ExpressionObject expressionObject = null;

		// A null root throws, and a leaf returns its stored name.
		if(root == null) throw new Exception("Evaluating Empty Parse Tree");
		if(root.children == null) { return(root.contents);}

		String strArray[] = new String[root.children.size()];

		try
	   {
			Iterator iterator = root.children.iterator();

			int i=0;
			while(iterator.hasNext())
		   {
					Object node = evaluateNaryTree((ParseNaryTree)iterator.next());

					strArray[i++] = (String)node;
		   }

			// The context applies the node's operator to the child names in order; the result is
			// stored under its own string form, which becomes this node's name for its parent.
			expressionObject = expressionContext.computeOperator(computedObject, (String)root.contents, strArray);
			String expressionName = expressionObject.toString();

			expressionContext.setVariableValue(expressionName, expressionObject);
			return(expressionName);
	   } catch(Exception e) { throw e;}
  }

   private void setIntermediate(String resultString, ExpressionObject resultExpression) throws Exception
  {
		// Any failure, such as a target array the context lacks, is rethrown with the target name
		// in its message.
		try
	   {
			ExpressionObject currentExpression = null;

			double[][] currentValues   =	null;

			int left_index = 0;

			int nPos[]	= new int[]{
			resultString.indexOf("["),
			resultString.indexOf("]"),
			resultString.indexOf(":")
			};

			// A target with '[' after its first character and a ']' is an indexed write; with no
			// value, as during parse, the array name, the index name and the full target are all
			// registered empty.
			if((nPos[0] > 0 && nPos[1] > 0) && resultExpression == null)
		   {
					String resultName = resultString.substring(0, nPos[0]).trim();
					String indexName  = resultString.substring(nPos[0]+1, nPos[1]).trim();

					expressionContext.setVariableValue(resultName, resultExpression);
					expressionContext.setVariableValue(indexName, resultExpression);
					expressionContext.setVariableValue(resultString, resultExpression);
		   }
			else if(nPos[0] > 0 && nPos[1] > 0)
		   {
					String resultName = resultString.substring(0, nPos[0]).trim();
					String indexName  = resultString.substring(nPos[0]+1, nPos[1]).trim();

					currentExpression = expressionContext.getVariableValue(resultName);

					ExpressionObject indexExpression = expressionContext.getVariableValue(indexName);

					currentValues		= new double[][]{ currentExpression.compressObject() ,
							(indexExpression == null) ? null: indexExpression.compressObject(), resultExpression.compressObject() };

					// A known index variable supplies its first value; otherwise the index text
					// must be an integer literal.
					left_index    = (indexExpression == null) ? Integer.parseInt(indexName) : (int)currentValues[1][0];

					// Result values overwrite the target from left_index on: x = [0,0,0,0] with
					// target 'x[1]' and result [5,6] gives [0,5,6,0]; running past the end throws.
					for(int i=0;i<currentValues[2].length;i++)
				   {
						currentValues[0][left_index + i] = currentValues[2][i];
				   }
					// expandObject keeps the target's own dimensions, so its size does not change.
					currentExpression.expandObject(currentValues[0]);

					expressionContext.setVariableValue(resultName, currentExpression);
		   }
			else expressionContext.setVariableValue(resultString, resultExpression);
	   } catch (Exception e) { throw new Exception("Setting Variable = " + resultString + " : " + e, e);}
  }

   public ExpressionContext getContext() { return(expressionContext);}

   public void setContext(ExpressionContext context) { expressionContext = context;}

   /**
    * Sets variables in the context without evaluating, as compute(String[], Object[]) does before
    * it computes.
    */
   public void updateContext(String[] resultArray, Object[] valueArray)
  {
		  expressionContext.setVariables(resultArray, (ExpressionObject[])valueArray);
  }

   private transient int nestLevel = 0;
   public  int getNested      ()
   { return(nestLevel);}
   public  void setNested (int nestLevel)
   { this.nestLevel = nestLevel;}

   private transient int operation = 0;

   public int getOperation      ()
   { return(operation);}
   public void setOperation (int operation)
   { this.operation = operation;}

  private transient int parserType = 0;

  public int getType   ()
  { return(parserType);}
  public void setType  (int type)
  { this.parserType = type;}

  /**
   * Drops the trees; compute needs a new parse after this.
   */
  public void delete()
  { parseNaryTree = null;}
}
