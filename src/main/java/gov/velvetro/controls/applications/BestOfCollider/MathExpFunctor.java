/*
 * Parses an arithmetic text over numbers, '#'-prefixed column names, + - * / and parentheses into
 * a binary tree of functors, then evaluates that tree against a map from column name to value.
 * Construction first replaces each parenthesised group, innermost first, with a placeholder F<n>
 * whose functor is stored in the static prTree. evaluate then splits the text at one operator and
 * keeps each operand as a Double, a column name or a child functor, and compute walks that tree
 * recursively. Because prTree is static, all instances share it, and keys restart at 1 on each
 * parse.
 */
package gov.velvetro.controls.applications.BestOfCollider;

import java.util.StringTokenizer;
import java.util.TreeMap;

public class MathExpFunctor implements ExpFunctor {
    public MathExpFunctor(String exp){
        expression = exp;
        if(exp.indexOf('(')>=0 && exp.indexOf(')')>=0){
            expression = parseParentheses(exp);
        }        
        evaluate();
    }
    
    /**
     * Sets the shared static prTree, so placeholders from an outer parse stay resolvable inside
     * the group being built.
     */
    public MathExpFunctor(String exp, TreeMap<Integer,MathExpFunctor> tree){
        expression= exp;
        prTree = tree;
        if(exp.indexOf('(')>=0 && exp.indexOf(')')>=0){
            expression = parseParentheses(exp);
        }
        evaluate();
    }
    
    public String parseParentheses(String oexp){
        String exp = oexp;
        int lastIndex0 = 0;
        int lastIndex1 = 0;        
        if(prTree==null){
            prTree = new TreeMap<Integer,MathExpFunctor>();
        }
        String substring="";
        int key;
        // innermost parentheses first; each group is replaced by F<key>
        for(key=0; exp.indexOf('(')>=0; key++){
            // The rightmost '(' and the first ')' after it enclose a group with no parentheses
            // inside. For "(#a+2)*3" the group "#a+2" becomes F1 and the text becomes "F1*3".
            lastIndex0 = exp.lastIndexOf('(');
            lastIndex1 = exp.indexOf(')', lastIndex0);
            substring = exp.substring(lastIndex0+1, lastIndex1);

            // The group is built before its key is stored, so it can only refer to placeholders
            // from earlier iterations, which are already in prTree.
            MathExpFunctor aExpFunctor= new MathExpFunctor(substring, prTree);
            prTree.put(Integer.valueOf(key+1), aExpFunctor);
            exp = exp.substring(0,lastIndex0)+"F"+(key+1)+exp.substring(lastIndex1+1);
        } 
        return exp;
    }
    
    /**
     * Evaluates the mathematical expression.
     */
    @Override
    public void evaluate(){
        // + and - are split before * and /, so they bind loosest: "2*3+4" splits at '+' and "2*3"
        // becomes a sub-functor. The split is at the last + or -, so the left operand holds the rest.
        StringTokenizer st = new StringTokenizer(expression, "+-", true);
        if(st.countTokens()>=3){ // contains + or -
            // Splitting at the last operator gives left association: "2-3-4" becomes (2-3) minus
            // 4, giving -5.
            int opIndex = Math.max(expression.lastIndexOf('+'), expression.lastIndexOf('-'));
            String s1 = expression.substring(0, opIndex).trim();
            String s2 = expression.substring(opIndex, opIndex+1);
            String s3 = expression.substring(opIndex+1).trim();
            mode=s2.equals("+")? ADD : SUB;
            // An operand that still contains an operator becomes a child functor; a lone token is
            // a column name if it starts with '#', a placeholder if it starts with 'F', and
            // otherwise a number.
            st = new StringTokenizer(s1, "+-/*", true);
            if(st.countTokens()>1){
                argu1 = new MathExpFunctor(s1);
            }else{
                if(s1.startsWith("#")){
                    argu1 = s1; // column name
                }else if(s1.startsWith("F")){
                    int key = Integer.parseInt(s1.substring(1));
                    // The placeholder is resolved to its functor object now, so a later parse that
                    // reuses the same key in prTree leaves this tree unchanged.
                    argu1 = prTree.get(key);
                }else{
                    argu1 = new Double(s1);
                }
            }
            
            st = new StringTokenizer(s3, "+-/*", true);
            if(st.countTokens()>1){
                argu2 = new MathExpFunctor(s3);
            }else{ 
                if(s3.startsWith("#")){
                    argu2 = s3;
                }else if(s3.startsWith("F")){
                    int key = Integer.parseInt(s3.substring(1));
                    argu2 = prTree.get(key);
                }else{
                    argu2 = new Double(s3);
                }
            }
        }else{            
            // With no + or -, the split is at the last * or /. A lone operand such as "#a" is
            // added to zero.
            st = new StringTokenizer(expression, "/*", true);
            if(st.countTokens()>=3){
                int opIndex = Math.max(expression.lastIndexOf('*'), expression.lastIndexOf('/'));
                String s1 = expression.substring(0, opIndex).trim();
                String s2 = expression.substring(opIndex, opIndex+1);
                String s3 = expression.substring(opIndex+1).trim();
                mode=s2.equals("*")? MULT : DIV;
                st = new StringTokenizer(s1, "+-/*", true);
                if(st.countTokens()>1){
                    argu1 = new MathExpFunctor(s1);
                }else{
                    if(s1.startsWith("#")){
                        argu1 = s1;
                    }else if(s1.startsWith("F")){
                        int key = Integer.parseInt(s1.substring(1));
                        argu1 = prTree.get(key);
                    }else{
                        argu1 = new Double(s1);
                    }
                }

                st = new StringTokenizer(s3, "+-/*", true);
                if(st.countTokens()>1){
                    argu2 = new MathExpFunctor(s3);
                }else{ 
                    if(s3.startsWith("#")){
                        argu2 = s3;
                    }else if(s3.startsWith("F")){
                        int key = Integer.parseInt(s3.substring(1));
                        argu2 = prTree.get(key);
                    }else{
                        argu2 = new Double(s3);
                    }
                }
            }else if(new StringTokenizer(expression, "+-/*", true).countTokens()==1){
                String s1 = expression.trim();
                mode = ADD;
                argu2 = new Double(0.0);
                if(s1.startsWith("#")){
                    argu1 = s1;
                }else if(s1.startsWith("F")){
                    int key = Integer.parseInt(s1.substring(1));
                    argu1 = prTree.get(key);
                }else{
                    argu1 = new Double(s1);
                }
            }
        }
    }
    
    /**
     * Get result for the calculation.
     * @return the result of the calculation.
     */ 
    @Override
    public double compute(TreeMap<String,Double> tree) throws Exception{
        double v1;
        if(argu1 instanceof Double){
            v1 = ((Double)argu1).doubleValue();
        }else if(argu1 instanceof String){
            // Column names are looked up with their '#' prefix, so the map's keys must include it;
            // a name absent from the map gives null, and unboxing it throws.
            v1 = tree.get((String)argu1).doubleValue();            
        }else if(argu1 instanceof MathExpFunctor){
            v1 = ((MathExpFunctor)argu1).compute(tree);
        }else{
            pt("error argument 1: "+argu1);
            throw new Exception("argument1");
        }
        double v2;
        if(argu2 instanceof Double){
            v2 = ((Double)argu2).doubleValue();
        }else if(argu2 instanceof String){
            v2 = tree.get((String)argu2).doubleValue();
        }else if(argu2 instanceof MathExpFunctor){
            v2 = ((MathExpFunctor)argu2).compute(tree);
        }else{
            pt("error argument 2: "+argu2);
            throw new Exception("argument2");
        }
        
        switch(mode){
            case ADD:
                return v1+v2;
            case SUB:
                return v1-v2;
            case MULT:
                return v1*v2;
            case DIV:
                // Division by exactly zero throws instead of returning infinity or NaN.
                if(v2==0){
                    pt("divident is 0");
                    throw new Exception("divident is 0");
                }
                return v1/v2;
            default:
                return 0.0;
        }
    }
    
    public static void pt(String msg){
        if(classBugs){
            System.out.println(msg);
        }
    }
    
    private String expression =null;
    /**
     * Stays -1, the value of UNDEFINDED, until evaluate picks an operator.
     */
    private int mode =-1;
    private Object argu1;
    private Object argu2;

    static public final int UNDEFINDED =-1;
    static public final int ADD =1;
    static public final int SUB =2;
    static public final int MULT =3;
    static public final int DIV =4;
    
    public static boolean classBugs =false;
    /**
     * Shared by every instance and never cleared; parseParentheses creates it only while it is
     * null.
     */
    public static TreeMap<Integer,MathExpFunctor> prTree =null;
}
