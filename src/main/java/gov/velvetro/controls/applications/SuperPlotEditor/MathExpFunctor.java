/*
 * Parses an arithmetic expression over numbers, "#"-prefixed variable names and parentheses into a
 * tree of binary nodes, then evaluates that tree against a map of variable values. Each
 * constructor stores the text and replaces every innermost parenthesized group with a token
 * "F<key>", whose node is kept in the static prTree map. It then calls evaluate to split the
 * remaining text at one operator into two operands. Operands become numbers, variable names,
 * nested nodes or prTree entries, and compute walks the tree recursively, applying each node's
 * operator. Because prTree is static, every instance shares the same group map.
 */
package gov.velvetro.controls.applications.SuperPlotEditor;

import java.util.StringTokenizer;
import java.util.TreeMap;

public class MathExpFunctor implements ExpFunctor
{
    public final static int UNDEFINDED = -1;
    public final static int ADD = 1;
    public final static int SUB = 2;
    public final static int MULT = 3;
    public final static int DIV = 4;


    /**
     * Parentheses are replaced only when both '(' and ')' appear, and this must finish before
     * evaluate, which resolves "F" tokens through prTree.
     */
    public MathExpFunctor(String exp)
    {
        expression = exp;
        if((exp.indexOf('(')>=0) && (exp.indexOf(')')>=0))
            expression = parseParentheses(exp);
        evaluate();
    }

    /**
     * Assigns the given map to the shared static prTree before parsing, so groups created here are
     * stored in it.
     */
    public MathExpFunctor(String exp, TreeMap<Integer,MathExpFunctor> tree)
    {
        expression = exp;
        prTree = tree;
        if((exp.indexOf('(')>=0) && (exp.indexOf(')')>=0))
            expression = parseParentheses(exp);
        evaluate();
    }

    /**
     * Works from the last '(' outward, because the last opening parenthesis and the first ')'
     * after it always enclose a group with no parentheses inside. For "2*((3+4)-1)" the first pass
     * replaces "3+4" with F1, giving "2*(F1-1)", and the second pass replaces "F1-1" with F2,
     * giving "2*F2".
     */
    public String parseParentheses(String oexp)
    {
        String exp = oexp;
        int lastIndex0 = 0;
        int lastIndex1 = 0;
        // Creates the shared map on first use.
        if(prTree==null)
            prTree = new TreeMap<Integer,MathExpFunctor>();   
        String str = "";
        int key = 0;
        while(exp.indexOf('(')>=0)
        {
            lastIndex0 = exp.lastIndexOf('(');
            lastIndex1 = exp.indexOf(')', lastIndex0);
            str = exp.substring(lastIndex0+1, lastIndex1);
            // The group's node is built and stored before the text is rewritten, so an enclosing
            // group parsed later can reach it through its "F<key>" token.
            MathExpFunctor f = new MathExpFunctor(str, prTree);
            // Keys count from 1 within each call.
            key ++;
            prTree.put(key,f);
            exp = exp.substring(0, lastIndex0) + 'F' + key + exp.substring(lastIndex1+1);
        }
    
        return exp;
    }
   
    /**
     * Splitting on + or - is tried before * or /, so multiplication and division bind tighter:
     * "2*3+4" becomes "2*3" and "4". The split is at the last operator, so the left operand holds
     * the rest. A single operand is added to zero.
     */
    public void evaluate()
    {
        StringTokenizer st = new StringTokenizer(expression,"+-",true);
        // With "+" and "-" returned as tokens, three or more tokens means an additive operator
        // sits between two pieces of text.
        if(st.countTokens() >= 3)
        {
            // Taking the last + or - makes repeated operators group from the left: "5-2-1" splits
            // into "5-2" and "1", giving (5-2)-1 = 2 rather than 5-(2-1) = 4.
            int opIndex = Math.max(expression.lastIndexOf('+'), expression.lastIndexOf('-'));
            String argument1 = expression.substring(0, opIndex).trim();
            String operater = expression.substring(opIndex, opIndex+1);
            String argument2 = expression.substring(opIndex+1).trim();
            mode = operater.equals("+")? ADD:SUB;
            StringTokenizer st1 = new StringTokenizer(argument1, "+-/*",true);
            // More than one token means the operand still contains an operator, so it becomes a
            // nested node; its "F" tokens still resolve because prTree is static. Otherwise a "#"
            // operand stays a name looked up at compute time, and anything else must parse as a
            // double.
            if(st1.countTokens()>1)
                argu1 = new MathExpFunctor(argument1);
            else if(argument1.startsWith("#"))
                argu1 = argument1;
            else if(argument1.startsWith("F"))
            {
                // A "F<key>" operand stands for a parenthesized group already parsed into prTree,
                // and the digits after "F" are its key.
                int key = Integer.parseInt(argument1.substring(1));
                argu1 = prTree.get(key);
            }
            else
                argu1 = new Double(argument1);
            // The right operand is classified the same way as the left.
            st1 = new StringTokenizer(argument2, "+-/*",true);
            if(st1.countTokens()>1)
                argu2 = new MathExpFunctor(argument2);
            else if(argument2.startsWith("#"))
                argu2 = argument2;
            else if(argument2.startsWith("F"))
            {
                int key = Integer.parseInt(argument2.substring(1));
                argu2 = prTree.get(key);
            }
            else
                argu2 = new Double(argument2);
        }
        else
        {
            // With no additive operator at this level, * and / are tried, and the same
            // last-operator rule makes "8/4/2" mean (8/4)/2 = 1.
            st = new StringTokenizer(expression,"/*",true);
            if(st.countTokens() >= 3)
            {
                int opIndex = Math.max(expression.lastIndexOf('*'), expression.lastIndexOf('/'));
                String argument1 = expression.substring(0, opIndex).trim();
                String operater = expression.substring(opIndex, opIndex+1);
                String argument2 = expression.substring(opIndex+1).trim();
                mode = operater.equals("*")? MULT:DIV;
                StringTokenizer st1 = new StringTokenizer(argument1, "+-*/",true);
                if(st1.countTokens()>1)
                    argu1 = new MathExpFunctor(argument1);
                else if(argument1.startsWith("#"))
                    argu1 = argument1;
                else if(argument1.startsWith("F"))
                {
                    int key = Integer.parseInt(argument1.substring(1));
                    argu1 = prTree.get(key);
                }
                else
                    argu1 = new Double(argument1);
                st1 = new StringTokenizer(argument2, "+-*/",true);
                if(st1.countTokens()>1)
                    argu2 = new MathExpFunctor(argument2);
                else if(argument2.startsWith("#"))
                    argu2 = argument2;
                else if(argument2.startsWith("F"))
                {
                    int key = Integer.parseInt(argument2.substring(1));
                    argu2 = prTree.get(key);
                }
                else
                    argu2 = new Double(argument2);
            }
            else if(new StringTokenizer(expression, "+-*/",true).countTokens()==1)
            {
                String argument1 = expression.trim();
                mode = ADD;
                // Pairing the operand with zero under ADD lets compute handle a bare value like
                // any other node: "7" computes as 7 + 0 = 7.
                argu2 = new Double(0.0);
                if(argument1.startsWith("#"))
                    argu1 = argument1;
                else if(argument1.startsWith("F"))
                {
                    int key = Integer.parseInt(argument1.substring(1));
                    argu1 = prTree.get(key);
                }
                else
                    argu1 = new Double(argument1);
            }
        }
    }
    
    /**
     * Resolves each operand to a double and then applies mode: a number is used directly, a "#"
     * name goes through valTree, and a node is computed recursively. Both operands are resolved
     * before the operator, so an error in either stops the whole evaluation.
     */
    public double compute(TreeMap<String, Double> valTree) throws Exception
    {
        double val1 = 0;
        double val2 = 0;
        if(argu1 instanceof Double)
            val1 = ((Double)argu1).doubleValue();
        else if(argu1 instanceof String)
        {
            // The key is the full name including its "#" prefix; a name absent from valTree yields
            // a null Double, and unboxing it throws.
            Double d = valTree.get((String)argu1);
            val1 = d.doubleValue();
        }
        else if(argu1 instanceof MathExpFunctor)
            val1 = ((MathExpFunctor)argu1).compute(valTree);
        else 
        {
            // Any other operand, such as the null left by unmatched text, is reported and
            // rejected.
            pt("error argument 1: "+ argu1);
            throw new Exception("argument1");
        }
    
        if(argu2 instanceof Double)
            val2 = ((Double)argu2).doubleValue();
        else if(argu2 instanceof String)
        {
            Double d = valTree.get((String)argu2);
            val2 = d.doubleValue();
        }
        else if(argu2 instanceof MathExpFunctor)
            val2 = ((MathExpFunctor)argu2).compute(valTree);
        else 
        {
            pt("error argument 2: "+ argu2);
            throw new Exception("argument2");
        }
    
        double returnVal = 0;
    
        switch(mode)
        {
            case ADD:
                 returnVal = val1+val2;
                break;
            case SUB:
                returnVal = val1-val2;
                break;
            case MULT:
                 returnVal = val1*val2;
                break;
            case DIV:
            // Only an exact zero divisor is rejected; a tiny nonzero one still divides.
            if(val2 == 0)
            {
                pt("divident is 0");
			    throw new Exception("divident is 0");
            }
            else
                returnVal = val1/val2;
            break;       
        }
   
        return returnVal;
        
    }
 
    
    /**
     * Debug output, printed only when classBugs is true.
     */
    public static void pt(String msg)
    {
        if(classBugs)
            System.out.println(msg);
    }

    /**
     * Text left after parenthesized groups are replaced by "F<key>" tokens; evaluate splits this
     * string.
     */
    private String expression = null;
  	/**
  	 * Holds ADD, SUB, MULT or DIV once evaluate matches a branch, and otherwise stays UNDEFINDED.
  	 */
  	private int      mode = UNDEFINDED;  
    /**
     * Each operand is a Double, a "#" name String or a MathExpFunctor, and compute dispatches on
     * that runtime type.
     */
    private Object argu1;
    private Object argu2;

    
    public static boolean classBugs = false;

    /**
     * Shared by all instances: maps each integer key to its parenthesized group's node, read back
     * when an operand is "F<key>".
     */
    public static TreeMap<Integer,MathExpFunctor> prTree = null; 

}
