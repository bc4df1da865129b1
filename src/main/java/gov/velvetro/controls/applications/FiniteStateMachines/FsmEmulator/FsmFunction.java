/*
 * Holds a user-defined function made of expression strings and FsmInput objects, flattened to and
 * from a double array and evaluated with a DefaultExpressionParser. The flat record is id,
 * expression count and input count, then 20 doubles per expression, then each input's own record.
 * expand reads this layout, compress writes it, and getLength gives its size. Evaluation parses
 * the expressions against the inputs' names and current values, then computes with fresh input
 * values on each call.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

public class FsmFunction implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These transient fields are skipped by Java serialization, so a deserialized function has a
	 * null parser and name until they are set again, and parseExpression rebuilds the parser.
	 */
	private transient int id = 0;
	private transient int functionIndex = 0;
	private transient String name = null;
	private transient DefaultExpressionParser functionParser = null;

	private int nInputs = 0;
	private int nExpressions = 0;
	private FsmInput[] input = null;
	private String[] expression = null;
	
	public FsmFunction() { }
	
	public FsmFunction(int index) {
		functionIndex = index;
		name = new String("Function");
	}
	
	/**
	 * Reads from position i and returns the position just past the last double consumed, so
	 * records can be chained. For example, with 2 expressions, 3 + 40 = 43 doubles come before the
	 * first input's record. A conversion exception is printed and reading continues.
	 */
	public int expand(double[] num, int i) {
		id = (int)num[i++];
		nExpressions = (int)num[i++];
		nInputs = (int)num[i++];
		// each expression occupies 80/4 = 20 doubles
		double[] nums = new double[nExpressions*80/4];
		for(int k=0;k<nums.length;k++) {
			nums[k] = num[i++];
		}
		try {
			expression = Conversions.convertDoublesToStrings(nums);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		input = new FsmInput[nInputs];
		for(int k=0;k<nInputs;k++) {
			input[k] = new FsmInput(k);
			i = input[k].expand(num,i);
		}
		return i;
	}
	
	/**
	 * The array is sized by getLength, which counts 20 doubles per expression to match the slot
	 * size that expand reads.
	 */
	public double[] compress() {
		int j = 0;
		double[] num = new double[ getLength() ];
		num[j++] = id;
		num[j++] = nExpressions;
		num[j++] = nInputs;
		try {
			double[] nums = Conversions.convertStringsToDoubles(expression);
			for(int k=0;k<nums.length;k++) {
				num[j++] = nums[k];
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		for(int k=0;k<nInputs;k++) {
			double[] nums = input[k].compress();
			for(int i=0;i<nums.length;i++) {
				num[j++] = nums[i];
			}
		}
		return num;
	}
	
	/**
	 * For example, 1 expression and 2 inputs of length 6 each give 3 + 20 + 12 = 35.
	 */
	public int getLength() {
		int len = 3;
		for(int k=0;k<nExpressions;k++) {
			len += 20;
		}
		for(int k=0;k<nInputs;k++) {
			len += input[k].getLength();
		}
		return len;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String s) {
		name = s;
	}
	
	public int getNinputs() {
		return nInputs;
	}
	
	public int getNexpressions() {
		return nExpressions;
	}
	
	/**
	 * The index wraps modulo the count, and with zero expressions the modulo throws
	 * ArithmeticException.
	 */
	public String getExpression(int i) {
		return expression[i%nExpressions];
	}
	
	public FsmInput getInput(int i) {
		return input[i%nInputs];
	}
	
	public int getIndex() {
		return functionIndex;
	}
	
	public void setIndex(int i) {
		functionIndex = i;
	}
	
	public String toString() {
		return name;
	}
	
	public Object execute(boolean setup) throws Exception {
		Object answer = null;
		try {
			answer = parseExpression(setup);
		}
		catch(Exception e) {
			throw e;
		}
		return answer;
	}
	
	public Object parseExpression(boolean setup) throws Exception
	{
		try {
			// An existing parser is reused only when setup is true; otherwise the expressions are
			// parsed again before computing.
			if(functionParser==null || !setup) {
				setupFunctionParser(setup);
			}
		}
		catch(Exception e) {
			throw e;
		}
		Object answer = null;
		try {
			String[] iname = new String[nInputs];
			ExpressionObject[] inum = new ExpressionObject[nInputs];
			// Each input is executed again here, so compute sees its current value rather than the
			// value captured at parse time.
			for(int i=0;i<nInputs;i++) {
				iname[i] = input[i].getParserDescription();
				inum[i] = (ExpressionObject)input[i].execute(setup);
			}
			answer = functionParser.compute(iname, inum);
		}
		catch(Exception e) {
			throw e;
		}
		return answer;
	}

	public void setupFunctionParser(boolean setup) throws Exception
	{
		if(functionParser==null) {
			functionParser = new DefaultExpressionParser(false);
		}
		try {
			String[] iname = new String[nInputs];
			ExpressionObject[] inum = new ExpressionObject[nInputs];
			for(int i=0;i<nInputs;i++) {
				iname[i] = input[i].getParserDescription();
				inum[i] = (ExpressionObject)input[i].execute(setup);
			}
			String[] expr = new String[nExpressions];
			for(int i=0;i<nExpressions;i++) {
				expr[i] = new String(expression[i]);
			}
			functionParser.parse(new DefaultExpressionContext(iname,inum),expr);
		}
		catch(Exception e) {
			throw e;
		}
	}

	/**
	 * A new function starts with the expression " y = (x.1 + x.2) " and two initialised inputs.
	 */
	public void init() {
		addExpressions(1);
		addInputs(2);
	}
	
	public void delete() {
		deleteExpressions(null);
		deleteInputs(null);
	}
	
	/**
	 * delete() runs first, so this function's own inputs get their delete call before being
	 * replaced by new FsmInput copies numbered 0 to n-1.
	 */
	public void copy(FsmFunction f) {
		delete();
		nExpressions = f.getNexpressions();
		nInputs = f.getNinputs();
		expression = new String[nExpressions];
		input = new FsmInput[nInputs];
		for(int i=0;i<nExpressions;i++) {
			expression[i] = new String(f.getExpression(i));
		}
		for(int i=0;i<nInputs;i++) {
			input[i] = new FsmInput(i);
			input[i].copy(f.getInput(i));
		}
	}
	
	public void addExpressions(int n) {
		if(n<=0) {
			return;
		}
		String[] temp = new String[nExpressions+n];
		for(int i=0;i<nExpressions+n;i++) {
			if(i<nExpressions) {
				temp[i] = expression[i];
			}
			else {
				temp[i] = new String(" y = (x.1 + x.2) ");
			}
		}
		nExpressions += n;
		expression = temp;
	}
	
	/**
	 * A null index removes every expression. Indices wrap modulo the count, and nulling the same
	 * slot twice is harmless. Survivors are compacted in their original order: deleting {1} from
	 * [e0,e1,e2] leaves [e0,e2].
	 */
	public void deleteExpressions(int[] index) {
		if(index==null) {
			index= new int[nExpressions];
			for(int i=0;i<nExpressions;i++) {
				index[i] = i;
			}
		}
		for(int i=0;index!=null && i<index.length;i++) {
			int k = index[i]%nExpressions;
			expression[k] = null;
		}
		int nn = 0;
		for(int k=0;k<nExpressions;k++) {
			nn += expression[k]!=null ? 1:0;
		}
		String[] temp = new String[nn];
		nn = 0;
		for(int k=0;k<nExpressions;k++) {
			if(expression[k]!=null) {
				temp[nn++] = expression[k];
			}
		}
		nExpressions = nn;
		expression = temp;
	}
	
	public void setExpression(int i, String s) {
		expression[i%nExpressions] = new String(s);
	}
	
	/**
	 * Appended inputs take their array position as index and are initialised before use.
	 */
	public void addInputs(int n) {
		if(n<=0) {
			return;
		}
		FsmInput[] temp = new FsmInput[nInputs+n];
		for(int i=0;i<nInputs+n;i++) {
			if(i<nInputs) {
				temp[i] = input[i];
			}
			else {
				temp[i] = new FsmInput(i);
				temp[i].init();
			}
		}
		nInputs += n;
		input = temp;
	}
	
	/**
	 * Works like deleteExpressions, but each removed input also has delete called on it, and
	 * survivors are renumbered with setIndex so indices stay 0 to n-1.
	 */
	public void deleteInputs(int[] index) {
		if(index==null) {
			index= new int[nInputs];
			for(int i=0;i<nInputs;i++) {
				index[i] = i;
			}
		}
		for(int i=0;index!=null && i<index.length;i++) {
			int k = index[i]%nInputs;
			input[k].delete();
			input[k] = null;
		}
		int nn = 0;
		for(int k=0;k<nInputs;k++) {
			nn += input[k]!=null ? 1:0;
		}
		FsmInput[] temp = new FsmInput[nn];
		nn = 0;
		for(int k=0;k<nInputs;k++) {
			if(input[k]!=null) {
				input[k].setIndex(nn);
				temp[nn++] = input[k];
			}
		}
		nInputs = nn;
		input = temp;
	}
}
