/*
 * Turns bracketed arithmetic text into parse trees and evaluates them against an
 * ExpressionContext. parse checks each expression's brackets in preParse, then builds one tree per
 * expression, binary or n-ary as chosen in the constructor. Numeric literals are wrapped in clones
 * of a prototype object and stored in the context under generated names. compute walks each tree
 * bottom-up, asks the context to apply each node's operator to its operands' names, and stores
 * every intermediate result back in the context by name, so values pass between nodes and between
 * trees only through the context. parse must run before compute, which reads the trees, counts and
 * context that parse leaves in the fields.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class DefaultExpressionParser implements Serializable, ExpressionParser {
	private static final long serialVersionUID = 1L;
	/**
	 * Token kinds returned by evaluateToken; constants and variable names both map to
	 * TOKEN_VARIABLE, and 0 marks an unrecognized token that the parse loops ignore.
	 */
	public static final int TOKEN_OPEN     =  1;
	public static final int TOKEN_CLOSE    =  2;
	public static final int TOKEN_VARIABLE =  3;
	public static final int TOKEN_OPERATOR =  4;
	public static final int TOKEN_DIGIT    =  5;
	
	/**
	 * Scratch value set by isDigit as a side effect and read by the TOKEN_DIGIT branch right after
	 * evaluateToken, so the two must stay paired.
	 */
	private	transient double doubleValue = 0.;
	
	/**
	 * All parse state is transient, so a deserialized parser holds default values and must be
	 * parsed again before compute.
	 */
	private transient boolean 				isBinaryTree = false;
	private transient int		  				parseObjectCount = 0;
	private transient int		  				numberOfTrees = 0;
	/**
	 * Slot of the tree currently being built; parseBinary and parseNary create that slot's root on
	 * its first open bracket.
	 */
	private transient int		  				parseTreeIndex = 0;
	/**
	 * Target names of "name=(expression)" entries, one per tree; it stays null after a
	 * single-expression parse, which tells compute not to store tree results under names.
	 */
	private transient String[]	  			intermediateEntries = null;
	private transient ExpressionContext 	expressionContext = null;
	/**
	 * Prototype cloned for every literal and for the final result; parse takes it from the
	 * context's value for a null name.
	 */
	private transient ExpressionObject 		computedObject = null;
	private transient ParseBinaryTree[] 	parseBinaryTree = null;
	private transient ParseNaryTree[]  	parseNaryTree = null;
	private transient String[]					constants = null;
	private transient String[]					operators = null;
	private transient String[]					variables = null;
		
	public  DefaultExpressionParser(boolean isBinaryTree)
	{
		this.isBinaryTree = isBinaryTree;
		this.parseBinaryTree = null;
		this.parseNaryTree = null;
		this.numberOfTrees = 0;
		this.parseObjectCount = 0;
		this.intermediateEntries = null;
	}
		
	/**
	 * Node of a binary parse tree: an inner node holds its operator string in contents, and a leaf
	 * holds a variable or generated literal name.
	 */
	public class ParseBinaryTree implements Serializable {
		private static final long serialVersionUID = 1L;
		public transient ParseBinaryTree parent;
		public transient ParseBinaryTree leftChild;
		public transient ParseBinaryTree rightChild;
		public transient Object contents;
		
		public  ParseBinaryTree()
		{
			this.parent = null;
			this.leftChild = null;
			this.rightChild = null;
			this.contents = null;
		}
		
		
		public  ParseBinaryTree(ParseBinaryTree parent, ParseBinaryTree leftChild, ParseBinaryTree rightChild, Object contents)
		{
			this.parent = parent;
			this.leftChild = leftChild;
			this.rightChild = rightChild;
			this.contents = contents;
		}

		
		/**
		 * Fills the left slot first, then the right, and returns the attached node; a third
		 * operand under one bracket pair throws.
		 */
		public ParseBinaryTree add(ParseBinaryTree leftChild) throws Exception {
			if (this.leftChild == null) {
				this.leftChild = leftChild;
				return this.leftChild;
			}
			else if (this.rightChild == null) {
				this.rightChild = leftChild;
				return this.rightChild;
			}
			throw new Exception("Non Binary Tree");
		}
	}

	
	/**
	 * Node of an n-ary parse tree; children stays null on leaves, which is how evaluateNaryTree
	 * recognizes them.
	 */
	public class ParseNaryTree implements Serializable {
		private static final long serialVersionUID = 1L;
		public 	transient ParseNaryTree 		parent;
		public 	transient Vector<ParseNaryTree>  children;
		public 	transient Object						contents;
		
		public  ParseNaryTree()
		{
			this.parent = null;
			this.children = null;
			this.contents = null;
		}
		
		
		public  ParseNaryTree(ParseNaryTree parent, Vector<ParseNaryTree> children, Object contents)
		{
			this.parent = parent;
			this.children = children;
			this.contents = contents;
		}

		
		/**
		 * Creates the child list on first use and returns the added node, so an open bracket can
		 * descend into it.
		 */
		@SuppressWarnings("rawtypes")
		public ParseNaryTree add(ParseNaryTree tree) throws Exception {
			if (this.children == null)
				this.children = new Vector();
			this.children.add(tree);
			return tree;
		}
	}

	
	/**
	 * Text starting with "0x" is read as hex through Conversions, anything else through
	 * Double.parseDouble; any parse failure means not a number. The parsed value is left in
	 * doubleValue.
	 */
	private boolean isDigit(String text)
	{
		try {
			if (text.startsWith("0x"))
				this.doubleValue = Conversions.convertStringToHexDouble(text.substring(2).trim());
			else
				this.doubleValue = Double.parseDouble(text);
		}
		catch(Exception e) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Matches names case-insensitively against the trimmed context entries; isOperator and
	 * isVariable below work the same way.
	 */
	private boolean isConstant(String name)
	{
		for (int i = 0; i < this.constants.length; ++i)
			if (name.equalsIgnoreCase(this.constants[i].trim()))
				return true;
		return false;
	}
	
	
	private boolean isOperator(String name)
	{
		for (int i = 0; i < this.operators.length; ++i)
			if (name.equalsIgnoreCase(this.operators[i].trim()))
				return true;
		return false;
	}
	
	
	private boolean isVariable(String name)
	{
		for (int i = 0; i < this.variables.length; ++i)
			if (name.equalsIgnoreCase(this.variables[i].trim()))
				return true;
		return false;
	}
	
	
	/**
	 * Checks run in a fixed order, so text that parses as a number is a literal even if it is also
	 * listed as a name, and a name listed both as variable and operator is treated as a variable.
	 */
	private int evaluateToken(String text)
	{
		if (text.equalsIgnoreCase("("))
			return TOKEN_OPEN;
		else if (text.equalsIgnoreCase(")"))
			return TOKEN_CLOSE;
		else if (isDigit(text))
			return TOKEN_DIGIT;
		else if (isConstant(text))
			return TOKEN_VARIABLE;
		else if (isVariable(text))
			return TOKEN_VARIABLE;
		else if (isOperator(text))
			return TOKEN_OPERATOR;
		return 0;
	}
	
	
	private void parseBinary(String expression) throws Exception
	{		
		// Delimiters come back as tokens; whitespace is an unrecognized token and is skipped.
		// Because '-' is a delimiter, "-1" splits into an operator and the literal 1.
		StringTokenizer 	st = new StringTokenizer(expression, "\r\n\t() +-/*", true);
		ParseBinaryTree	pt = null;
		try {
			// Example "(x+y)": '(' creates the root, x and y become its left and right leaves, '+'
			// sets its contents, and ')' leaves pt at the root.
			while (st.hasMoreTokens()) {
				String	text = st.nextToken();
				switch (evaluateToken(text))
				{
				case TOKEN_OPEN:
					// The array is sized from numberOfTrees on the first open bracket of the first
					// expression and reused for later trees.
					if (this.parseBinaryTree == null)
						this.parseBinaryTree = new ParseBinaryTree[this.numberOfTrees];
					// The first open bracket of an expression creates that tree's root; each later
					// one adds a child under the current node and descends into it.
					if (this.parseBinaryTree[this.parseTreeIndex] == null) {
						this.parseBinaryTree[this.parseTreeIndex] = new ParseBinaryTree();
						pt = this.parseBinaryTree[this.parseTreeIndex];
					}
					else
						pt = pt.add(new ParseBinaryTree(pt, null, null, null));
					break;
				case TOKEN_CLOSE:
					// Closing moves up one level; at the root it stays put.
					if (pt.parent != null)
						pt = pt.parent;
					break;
				case TOKEN_VARIABLE:
					pt.add(new ParseBinaryTree(pt, null, null, text));
					break;
				case TOKEN_OPERATOR:
					String	operator = text;
					// Each node takes one operator: in "(x+y-z)" the '-' finds '+' already set and
					// throws.
					if (pt.contents != null)
						throw new Exception("Multiple Operators Per Node Found");
					pt.contents = operator;
					break;
				case TOKEN_DIGIT:
					// A literal becomes a 1x1 clone of the prototype, registered in the context
					// under its own toString text, so evaluation can look it up like any variable.
					ExpressionObject	object = (ExpressionObject) this.computedObject.clone();
					int[]						dimension = {1, 1};
					double[]					values = { this.doubleValue };
					object.setDimension(dimension);
					object.expandObject(values);
					String						name = String.valueOf(object);
					this.expressionContext.setVariableValue(name, object);
					pt.add(new ParseBinaryTree(pt, null, null, name));
					break;
				}
			}
		}
		catch(Exception e) {
			throw e;
		}
	}
	
	
	private void parseNary(String expression) throws Exception
	{		
		StringTokenizer 	st = new StringTokenizer(expression, "\r\n\t() +-/*", true);
		ParseNaryTree		pt = null;
		try {
			while (st.hasMoreTokens()) {
				String	text = st.nextToken();
				switch (evaluateToken(text))
				{
				case TOKEN_OPEN:
					if (this.parseNaryTree == null)
						this.parseNaryTree = new ParseNaryTree[this.numberOfTrees];
					if (this.parseNaryTree[this.parseTreeIndex] == null) {
						this.parseNaryTree[this.parseTreeIndex] = new ParseNaryTree();
						pt = this.parseNaryTree[this.parseTreeIndex];
					}
					else
						pt = pt.add(new ParseNaryTree(pt, null, null));
					break;
				case TOKEN_CLOSE:
					if (pt.parent != null)
						pt = pt.parent;
					break;
				case TOKEN_VARIABLE:
					pt.add(new ParseNaryTree(pt, null, text));
					break;
				case TOKEN_OPERATOR:
					String	operator = text;
					// Unlike the binary form, repeating the same operator is allowed, so "(a+b+c)"
					// gives one '+' node with three children; a different operator inside the same
					// brackets throws.
					if (pt.contents != null && !pt.contents.equals(operator))
						throw new Exception("Multiple Operators Per Node Found");
					pt.contents = operator;
					break;
				case TOKEN_DIGIT:
					ExpressionObject	object = (ExpressionObject) this.computedObject.clone();
					int[]						dimension = {1, 1};
					double[]					values = { this.doubleValue };
					object.setDimension(dimension);
					object.expandObject(values);
					String					name = String.valueOf(object);
					this.expressionContext.setVariableValue(name, object);
					pt.add(new ParseNaryTree(pt, null, name));
					break;
				}
			}
		}
		catch(Exception e) {
			throw e;
		}
	}
	
	
	/**
	 * Only validates brackets; the text is returned unchanged.
	 */
	private String preParse(String expression) throws Exception {
		try {
			countBrackets(expression);
		}
		catch(Exception e) {
			throw e;
		}
		return expression;		
	}

	
	/**
	 * Counts brackets left to right and throws as soon as closes outnumber opens, so "(x))" fails
	 * at its last character. Afterwards it demands at least one pair and equal totals; a null or
	 * empty expression fails on the missing open bracket.
	 */
	private void countBrackets(String expression) throws Exception
	{
		int 	open = 0;
		int	close = 0;
		for (int i = 0; expression != null && i < expression.length(); ++i) {
			open += expression.substring(i).startsWith("(") ? 1 : 0;
			close += expression.substring(i).startsWith(")") ? 1 : 0;
			if (close > open)
				throw new Exception("PARSER : Missing Open ,Brackets");
		}
		
		if (open == 0)
			throw new Exception ("PARSER : Require At Least One Open Bracket");			
		if (close == 0)
			throw new Exception ("PARSER : Require At Least One Close Bracket");			
		if (open > close)
			throw new Exception ("PARSER : Too Many Open Brackets");
		if (open < close)
			throw new Exception ("PARSER : Too Many Close Brackets");
	}
	
	
	/**
	 * Prepares one expression as a single tree with no target name.
	 */
	public void parse(ExpressionContext expressionContext, String expression) throws Exception
	{
		if (expressionContext == null)
			this.expressionContext = new DefaultExpressionContext();
		else
			this.expressionContext = expressionContext;
		// A null name asks the context for a prototype; without one, a matrix with dimension {0,
		// 0} and no values is used.
		this.computedObject = this.expressionContext.getVariableValue(null);
		this.computedObject = this.computedObject == null ? new DefaultMatrixExpressionObject(new int[2], new double[1]) : this.computedObject;
		
		// The name lists are read once here, so names added to the context later are not
		// recognized by this parse.
		this.constants = this.expressionContext.getConstants();
		this.operators = this.expressionContext.getOperators();
		this.variables = this.expressionContext.getVariableNames();
		
    	// Earlier trees are dropped so each parse starts fresh.
    	this.parseBinaryTree = null;
    	this.parseNaryTree = null;
		this.intermediateEntries = null;
		this.numberOfTrees = 1;
		this.parseTreeIndex = 0;
		
		try {
			if (this.isBinaryTree)
				parseBinary(preParse(expression));
			else
				parseNary(preParse(expression));				
		}
		catch(Exception e) {
			throw e;
		}
	}
	
		
	/**
	 * Prepares a list of "name=(expression)" entries as one tree each, evaluated in list order by
	 * compute.
	 */
	public void parse(ExpressionContext expressionContext, String expressions[]) throws Exception
	{
		if (expressionContext == null)
			this.expressionContext = new DefaultExpressionContext();
		else
			this.expressionContext = expressionContext;
		this.computedObject = this.expressionContext.getVariableValue(null);
		this.computedObject = this.computedObject == null ? new DefaultMatrixExpressionObject(new int[2], new double[1]) : this.computedObject;
		
		this.constants = this.expressionContext.getConstants();
		this.operators = this.expressionContext.getOperators();

		this.parseObjectCount = 0;

		this.parseBinaryTree = null;
    	this.parseNaryTree = null;
		this.numberOfTrees = expressions.length;
		this.intermediateEntries = new String[numberOfTrees];
		
		try {
			// Each entry has the form "name=(expression)"
			for (this.parseTreeIndex = 0; this.parseTreeIndex < this.numberOfTrees; ++this.parseTreeIndex) {
				// Splits on '=': the trimmed text before it is the target name, and the text after
				// it must pass the bracket check. An entry without '=' throws
				// NoSuchElementException from the second nextToken.
				StringTokenizer	st = new StringTokenizer(expressions[this.parseTreeIndex], "=", false);
				this.intermediateEntries[this.parseTreeIndex] = st.nextToken().trim();
				String 				expression = preParse(st.nextToken());
				// Registering the target with a null value before reloading the variable list lets
				// later entries use this name as a variable, as "p=(u/z)" uses u in main; an entry
				// can only name targets defined before it.
				this.expressionContext.setVariableValue(this.intermediateEntries[this.parseTreeIndex], (ExpressionObject) null);
				this.variables = this.expressionContext.getVariableNames();
				if (this.isBinaryTree)
					parseBinary(expression);				
				else
					parseNary(expression);				
			}
		}
		catch(Exception e) {
			throw e;
		}
	}

	
	/**
	 * Binds objects[i] to variables[i] in the context, then evaluates; the object count drives the
	 * loop, so variables needs at least as many names.
	 */
	public ExpressionObject compute(String[] variables, Object[] objects) throws Exception {
		for (int i = 0; i < objects.length; ++i) {
			ExpressionObject	object = (ExpressionObject) objects[i];
			this.expressionContext.setVariableValue(variables[i], object);
		}
		try {
			return compute();
		}
		catch(Exception e) {
			throw e;
		}
	}
	
	
	/**
	 * Evaluates trees in parse order and returns a clone of the prototype given the last tree's
	 * dimension and the values from its compressObject.
	 */
	public ExpressionObject compute() throws Exception
	{
		Object 					varName = null;
		ExpressionObject 		object = null;
		this.parseObjectCount = 0;

		for (int i = 0; i < this.numberOfTrees; ++i) {
			try {
				if (this.isBinaryTree)
					varName = evaluateBinaryTree(this.parseBinaryTree[i]);
				else
					varName = evaluateNaryTree(this.parseNaryTree[i]);
			}
			catch(Exception e) {
				throw e;
			}
			object = this.expressionContext.getVariableValue((String) varName);
			// Storing each result under its entry name is what lets later trees read it.
			if (this.intermediateEntries != null)
				this.expressionContext.setVariableValue(this.intermediateEntries[i], object);
		}
		ExpressionObject 		result = (ExpressionObject) this.computedObject.clone();
		result.setDimension(object.getDimension());
		result.expandObject(object.compressObject());
		return result;
	}
	
	
	/**
	 * Returns a name, not a value: a leaf yields its stored name, while an inner node evaluates
	 * both children, has the context apply its operator to their names, stores the result under
	 * the result's toString text and returns that name. A node with only a left child reaches the
	 * null check on its right side and throws.
	 */
	private Object evaluateBinaryTree(ParseBinaryTree pt) throws Exception
	{
		Object 		varName = null;
		ExpressionObject 		object = null;
		Object[]	objects = null;
		String[]	varNames = null;
		
		if (pt == null)
			throw new Exception("Evaluating Empty Parse Tree");				
		if (pt.leftChild == null && pt.rightChild == null)
			return pt.contents;		
		objects = new Object[2];
		varNames = new String[2];	
		
		try {
			objects[0] =  evaluateBinaryTree(pt.leftChild);
			objects[1] =  evaluateBinaryTree(pt.rightChild);
			
			varNames[0] = (String) objects[0];
			varNames[1] = (String) objects[1];
			object = this.expressionContext.computeOperator(this.computedObject, (String) pt.contents, varNames);
			varName = object.toString();
			this.expressionContext.setVariableValue((String) varName, object);
			return varName;
		}
		catch(Exception e) {
			throw e;
		}
	}
	

	/**
	 * Same scheme with any number of operands, passed to computeOperator in child order.
	 */
	@SuppressWarnings("rawtypes")
	private Object evaluateNaryTree(ParseNaryTree pt) throws Exception
	{
		Object 		varName = null;
		ExpressionObject 		object = null;
		Iterator		it = null;
		String[]	varNames = null;
		
		if (pt == null)
			throw new Exception("Evaluating Empty Parse Tree");				
		if (pt.children == null)
			return pt.contents;
		varNames = new String[pt.children.size()];	
		it = pt.children.iterator();
		
		try {
			for (int i = 0; it.hasNext(); ++i) {
				varNames[i] = (String) evaluateNaryTree((ParseNaryTree) it.next());
			}
			object = this.expressionContext.computeOperator(this.computedObject, (String) pt.contents, varNames);
			varName = object.toString();
			this.expressionContext.setVariableValue((String) varName, object);
			return varName;
		}
		catch(Exception e) {
			throw e;
		}
	}
	

	/**
	 * Demo that binds x, y and z to 2x2 matrices, parses three chained entries with the n-ary
	 * parser and prints the four values of q, the last entry.
	 */
	public static void main(String args[])
	{
		String[] variableNames = {  "x", "y", "z" };
		String[] expressions = {
										"u=(x+y)",
										"p=(u/z)",
										"q=(((u/z)+p)-(p/u))",
		};
		
		int dimension1[] = { 2, 2 }; 
		double values1[] = { 1., 2., 3., 4. }; 
		double values2[] = { 5., 6., 7., 8. }; 
		double values3[] = { -1., -2., -3., 0. }; 
		
		class MyObject extends DefaultMatrixExpressionObject {
			private static final long serialVersionUID = 1L;
					
			public MyObject()
			{
			}
			
			
			public MyObject(int dimension[], double values[])
			{
				super(dimension, values);
			}
		}

		MyObject variableValues[] = new MyObject[3];
		variableValues[0] = new MyObject(dimension1, values1);
		variableValues[1] = new MyObject(dimension1, values2);
		variableValues[2] = new MyObject(dimension1, values3);
		
		DefaultExpressionParser parser = new DefaultExpressionParser(false);
		
		try {
				parser.parse(new DefaultExpressionContext(variableNames, variableValues), expressions);
		}
		catch(Exception e) {
			System.out.println(e);
		}
		double values[] = null;
		try {
			values = ((MyObject) parser.compute()).compressObject();
			for (int i = 0; i < 4; ++i)
				System.out.println(values[i]);
		}
		catch(Exception e) {
			System.out.println(e);
		}
		
	}
}
