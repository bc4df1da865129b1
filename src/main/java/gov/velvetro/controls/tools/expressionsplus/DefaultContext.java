/*
 * Holds the named values that expressions are evaluated against and applies operators to them.
 * Inputs, variables and parsed constants live in three maps, and get searches them in that order;
 * names the reflection context recognises are evaluated by it instead. A caller loads values with
 * setInput, setInputs, setVariable or setDigit, then calls compute with an operator name and
 * operand names. Each name is resolved to a MatrixData, the operator name is looked up in
 * OPERATORS to find its numeric id, and compute(int, List) checks error codes, validates operand
 * counts and shapes, and then runs an element-wise loop or a structural helper. Results are
 * row-major matrices that carry the last nonzero error code and the last non-null reference among
 * the operands.
 */
package gov.velvetro.controls.tools.expressionsplus;

import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DefaultContext implements Serializable {
    /**
     * Each id equals the first field of its OPERATORS entry; validate and compute(String, List)
     * use that field to connect the table to these constants.
     */
    public static final int NULL_OPERATOR = 0;
    public static final int PLUS_OPERATOR = 1;
    public static final int MINUS_OPERATOR = 2;
    public static final int TIMES_OPERATOR = 3;
    public static final int DIVIDE_OPERATOR = 4;
    public static final int STRING_OPERATOR = 5;
    public static final int LESS_OPERATOR = 6;
    public static final int LESS_EQUAL_OPERATOR = 7;
    public static final int GREATER_OPERATOR = 8;
    public static final int GREATER_EQUAL_OPERATOR = 9;
    public static final int EQUAL_OPERATOR = 10;
    public static final int NOT_EQUAL_OPERATOR = 11;
    public static final int TALL_OPERATOR = 12;
    public static final int WIDE_OPERATOR = 13;
    public static final int TRANSPOSE_OPERATOR = 14;
    public static final int CONDIF_OPERATOR = 15;
    public static final int LOG_AND_OPERATOR = 16;
    public static final int LOG_OR_OPERATOR = 17;
    public static final int BIT_AND_OPERATOR = 18;
    public static final int BIT_OR_OPERATOR = 19;
    public static final int INDEX_OPERATOR = 20;
    public static final int POWER_OPERATOR = 21;
    public static final int MATRIX_OPERATOR = 22;
    public static final int EVAL_OPERATOR = 23;
    /**
     * Math functions use this base plus an offset, so compute switches on operator minus
     * MATH_OPERATOR; for example, random is 1024+24=1048.
     */
    public static final int MATH_OPERATOR = 1024;
    /**
     * Each entry holds colon-separated fields: the id, the name, the minimum and maximum operand
     * counts (a maximum of 0 means no upper limit), and an alignment code read by validate.
     * compute(String, List) matches names exactly, while isOperator and functionIndex ignore case.
     */
    public static final String[] OPERATORS = {
        "0:null:0:0:0:0",
        "1:+:1:0:0:0",
        "2:-:1:0:0:0",
        "3:*:1:0:0:0",
        "4:/:1:0:0:0",
        "5:string:1:1:0:1",
        "6:<:2:2:0:0",
        "7:<=:2:2:0:0",
        "8:>:2:2:0:0",
        "9:>=:2:2:0:0",
        "10:==:2:2:0:0",
        "11:!=:2:2:0:0",
        "12:tall:1:0:1:1",
        "13:wide:1:0:2:1",
        "14:transpose:1:1:0:1",
        "15:condif:3:3:0:1",
        "16:&&:1:0:0:0",
        "17:||:1:0:0:0",
        "18:&:2:0:0:0",
        "19:|:2:0:0:0",
        "20:_:2:2:0:0",
        "21:^:2:0:0:0",
        "22:matrix:3:5:0:1",
        "23:eval:1:0:0:0",
        "1024:IEEERemainder:2:2:0:1",
        "1025:abs:1:1:0:1",
        "1026:acos:1:1:0:1",
        "1027:asin:1:1:0:1",
        "1028:atan:1:1:0:1",
        "1029:atan2:2:0:0:1",
        "1030:cbrt:1:1:0:1",
        "1031:ceil:1:1:0:1",
        "1032:copySign:2:2:0:1",
        "1033:cos:1:1:0:1",
        "1034:cosh:1:1:0:1",
        "1035:exp:1:1:0:1",
        "1036:expm1:1:1:0:1",
        "1037:floor:1:1:0:1",
        "1038:getExponent:1:1:0:1",
        "1039:hypot:2:2:0:1",
        "1040:log:1:1:0:1",
        "1041:log10:1:1:0:1",
        "1042:log1p:1:1:0:1",
        "1043:max:2:0:0:1",
        "1044:min:2:0:0:1",
        "1045:nextAfter:2:2:0:1",
        "1046:nextUp:1:1:0:1",
        "1047:pow:2:0:0:1",
        "1048:random:0:0:0:1",
        "1049:rint:1:1:0:1",
        "1050:round:1:1:0:1",
        "1051:scalb:2:2:0:1",
        "1052:signum:1:1:0:1",
        "1053:sin:1:1:0:1",
        "1054:sinh:1:1:0:1",
        "1055:sqrt:1:1:0:1",
        "1056:tan:1:1:0:1",
        "1057:tanh:1:1:0:1",
        "1058:toDegreees:1:1:0:1",
        "1058:toDegrees:1:1:0:1",
        "1059:toRadians:1:1:0:1",
        "1060:ulp:1:1:0:1"
    };

    /**
     * Inputs are keyed by generated names such as input1, error1, x.1 and e.1.
     */
    private HashMap<String,MatrixData> inputs    = new HashMap<String,MatrixData>();
    private HashMap<String,MatrixData> variables = new HashMap<String,MatrixData>();
    /**
     * Holds literals registered through setDigit, such as quoted strings, and is searched last by
     * get.
     */
    private HashMap<String,MatrixData> digits    = new HashMap<String,MatrixData>();
    /**
     * Set as a side effect of every successful isDigit call, so callers read it right after that
     * check.
     */
    private double                     lastDigit = 0;

    private void pln(String s){System.out.println(s);}

    /*
     * Default constructor
     */
    public DefaultContext() {}
    /**
     * Must stay declared after inputs and variables, because field initializers run in textual
     * order and this one is handed those maps.
     */
    private final ReflectionContext reflection = new ReflectionContext(inputs, variables);
    public ReflectionContext getReflection(){return reflection;}
	/*
     * Set an input
     */
    public void setInput(int id, MatrixData input) {
        // The first input is also reachable under the plain name "input".
        if (id == 1) {
            inputs.put("input", input);
        }
        inputs.put("input" + id, input);
        // The input's error code is stored beside it as a 1x1 matrix, so expressions can test it
        // like any other value.
        inputs.put("error" + id, MatrixData.buildMatrix(1, 1, new double[] {
                input.errorCode()
            }, 0, null));
    }

    /*
     * Set a list of inputs
     */
    public void setInputs(List<MatrixData> inputs) {
        // Numbering starts at 1 on every call, and entries from earlier calls with higher numbers
        // stay in the map.
        int id = 1;

        for (MatrixData input : inputs) {
            this.inputs.put("x." + id, input);
            this.inputs.put("e." + id, MatrixData.buildMatrix(1, 1, new double[] {
                    input.errorCode()
                }, 0, null));
            id++;
        }
    }

    /*
     * Set a variable
     */
    public void setVariable(String name, MatrixData variable)throws Exception {
        // A name such as "v[2]" that reflection does not claim is treated as an indexed assignment
        // into the existing variable v. Any failure, such as an unknown array, is rethrown with
        // the name attached.
        if(!isReflection(name) && isIndex(name)){try{
        	int[]                pos  = new int[]{name.indexOf("["),name.indexOf("]")};
        	String             array  = name.substring(0,pos[0]);
        	String             index  = name.substring(pos[0]+1,pos[1]);
        	MatrixData current_array  = get(array);
        	MatrixData current_index  = get(index);
        	// If the bracket text is not a known name, it is parsed as a literal number.
        	if(current_index==null)current_index=MatrixData.buildVector(new double[]{Double.parseDouble(index.trim())});
        	double[]         new_data = current_array.data().clone();
        	double[]           delta  = variable.data();
        	// All of the new value's data is copied in, starting at the index. For example,
        	// v=[1,2,3,4] with "v[2]" and a value of [9] gives [1,2,9,4], and the stored matrix
        	// keeps v's shape and reference.
        	System.arraycopy(delta, 0, new_data, (int)current_index.data()[0], delta.length);
        	variables.put(array, MatrixData.buildMatrix(current_array.nRows(), current_array.nCols(), new_data, 0, current_array.reference()));
        }catch(Exception x){throw new Exception("ERROR: Assigning value to indexed array "+name+" : "+x);}}
        else variables.put(name, variable);
    }

    public boolean isFunction(String token){
        return functionIndex(token)>=0;
    }
    /**
     * Returns the earliest position, ignoring case, at which any operator name is followed by "(",
     * or -1 if there is none. For "a+sin(b)", the match "sin(" gives 2.
     */
    public int functionIndex(String token){
        int pos = -1;
    	for(String operator : OPERATORS){
    		String operator_name = operator.split(":")[1].toLowerCase();
    		int    target_pos    = token.toLowerCase().indexOf(operator_name+"(");
    		if(target_pos>=0)pos = pos==-1 ? target_pos : Math.min(pos,target_pos);
    	}
    	return pos;
    }
    public boolean isOperator(String token){
    	for(String ops : OPERATORS)
            if(token.equalsIgnoreCase(ops.split(":")[1]))return true;
    	return false;
    }
    public boolean isDigit(String token){
    	try{
            // A "0x" prefix is read as a hexadecimal int, so "0x10" gives 16; anything else must
            // parse as a double.
            lastDigit = token.startsWith("0x") ? Integer.parseInt(token.substring(2).trim(),16) : Double.parseDouble(token);
            return true;
    	}catch(Exception x){return false;}
    }
    public boolean isString(String token){
    	int pos1 = token.indexOf("\"");
    	// True only when the token contains at least two double quotes.
    	int pos2 = pos1>=0&&pos1<token.length()-1 ? token.substring(pos1+1).indexOf("\"") : -1;
    	return pos1>=0&&pos2>=0;
    }
    public boolean isReflection(String token){
    	return reflection.isReflection(token);
    }
    public double lastDigit(){return lastDigit;}

    public void setDigit(String name, MatrixData value){
        // For a quoted name, the value argument is ignored and the text between the quotes is
        // stored.
        digits.put(name, isString(name) ? getStringDigit(name) : value);
    }
    private StringData getStringDigit(String token){
    	int pos1 = token.indexOf("\"");
    	int pos2 = pos1>=0&&pos1<token.length()-1 ? token.substring(pos1+1).indexOf("\"") : -1;
    	// For the token say "hi" now, pos1 is 4 and pos2 is 2, so substring(5,7) yields hi.
    	return new StringData(token.substring(pos1+1,pos1+pos2+1), 0, "");
    }
    private boolean isIndex(String name){
    	// Only the presence of the brackets is checked, not their order or content.
    	return name.indexOf("[")>=0&&name.indexOf("]")>0;
    }
    /*
     * Reset all
     */
    public void resetAll() {
        // Registered digits survive both resets.
        inputs.clear();
        variables.clear();
    }

    /*
     * Reset variables
     */
    public void resetVariables() {
        variables.clear();
    }

    /*
     * Evaluate a term
     */
    public MatrixData evaluate(String term)throws Exception{try{
    	// Reflection names take priority over the maps.
    	return reflection.isReflection(term) ? reflection.evaluate(term) : get(term);
    }catch(Exception x){throw x;}}

    private MatrixData get(String term){
       	// Inputs shadow variables of the same name, and variables shadow digits; an unknown name
       	// yields null.
       	return inputs.containsKey(term) ? inputs.get(term) : 
        	   (variables.containsKey(term) ? variables.get(term) : digits.get(term));
    }

    public MatrixData compute(String operator, List<String> variables)throws Exception{try{
        List<MatrixData> variableData = new LinkedList<MatrixData>();
        for(String variable : variables)
            variableData.add(evaluate(variable));
        // An empty or null operator applies the null entry, which copies the first operand.
        if(operator==null||"".equals(operator))return compute(NULL_OPERATOR,variableData);
        for(String ops : OPERATORS){
            String[] fields = ops.split(":");
            // Matching is case-sensitive and stops at the first table entry with the same name.
            if(fields[1].equals(operator))return compute(Integer.parseInt(fields[0].trim()),variableData);
        }
        throw new Exception("PARSER: Unable to identify Operator( "+operator+" )");
    }catch(Exception x){throw x;}}

    public MatrixData compute(int operator, List<MatrixData> variables)throws Exception{try{
	    int      maxN   = 0;
	    int      err    = 0;
	    int      nRows  = 0;
	    int      nCols  = 0;
	    // A single operand with +, -, *, /, && or || is reduced to one value instead of being
	    // passed through element-wise.
	    boolean is_1x1 = variables.size()==1&&isSingleton(operator);
	    String  errMsg = "";
	    Object  ref    = null;
	    // The result shape is the largest row and column count among the operands, and its length
	    // is the longest data array.
	    for(MatrixData e : variables){
	       	nRows  = is_1x1 ? 1 : Math.max(nRows, e.nRows());
	       	nCols  = is_1x1 ? 1 : Math.max(nCols, e.nCols());
	       	maxN   = Math.max(maxN, e.data().length);
	        err    = e.errorCode()==0 ? err : e.errorCode();
	        errMsg = e.errorCode()==0 ? errMsg : e.errorText();
	        ref    = e.reference()==null ? ref : e.reference();}
	    // An operand that already carries an error is returned as an error before any validation
	    // or arithmetic.
	    if(err!=0)return MatrixData.buildError(err, errMsg);
        validate(operator, variables);
	    if(operator==TALL_OPERATOR)  return computeTall(variables);
	    if(operator==WIDE_OPERATOR)  return computeWide(variables);
	    if(operator==TRANSPOSE_OPERATOR)   return computeTranspose(variables);
	    if(operator==CONDIF_OPERATOR)return computeCondif(variables);
	    if(operator==INDEX_OPERATOR) return computeIndex(variables);
	    if(operator==MATRIX_OPERATOR) return computeMatrix(variables);
	    if(operator==EVAL_OPERATOR) return computeEval(variables);
	    // random takes no operands and returns a fresh 1x1 value.
	    if(operator==DefaultContext.MATH_OPERATOR+24)return MatrixData.buildVector(new double[]{Math.random()});
	    double[]  result = new double[is_1x1 ? 1 : maxN];
	    // Reduction example: +([1,2,3]) gives 6, *([1,2,3]) gives 6, and -([1,2,3]) gives -6,
	    // because minus starts from 0.
	    for(int n=0; (is_1x1)&&(n<maxN); n++)
	        result[0]   = computeSingleton(operator, n, entry(variables.get(0).data(), n), result[0]);
	    // Each element is seeded from the first operand; unary math functions then replace the
	    // seed with their result.
	    for(int n=0; (!is_1x1)&&(n<maxN); n++){
	       	double   a  = entry(variables.get(0).data(), n);
	       	switch(operator){
	       		case MINUS_OPERATOR: result[n]  =  variables.size()==1 ? -a : a; break;
	       		case TALL_OPERATOR: result[n]  =  a; break;
	            default: result[n]             =  a; break;}
	        switch(operator-DefaultContext.MATH_OPERATOR){
	           case 1 : result[n] = Math.abs(a); break;
	           case 2 : result[n] = Math.acos(a); break;
	           case 3 : result[n] = Math.asin(a); break;
	           case 4 : result[n] = Math.atan(a); break;
	           case 6 : result[n] = Math.cbrt(a); break;
	           case 7 : result[n] = Math.ceil(a); break;
               case 9 : result[n] = Math.cos(a); break;
               case 10: result[n] = Math.cosh(a); break;
               case 11: result[n] = Math.exp(a); break;
               case 12: result[n] = Math.expm1(a); break;
               case 13: result[n] = Math.floor(a); break;
               case 14: result[n] = Math.getExponent(a); break;
	           case 16: result[n] = Math.log(a); break;
	           case 17: result[n] = Math.log10(a); break;
	           case 18: result[n] = Math.log1p(a); break;
	           case 22: result[n] = Math.nextUp(a); break;
                case 25: result[n] = Math.rint(a); break;
	           case 26: result[n] = Math.round(a); break;
	           case 28: result[n] = Math.signum(a); break;
	           case 29: result[n] = Math.sin(a); break;
	           case 30: result[n] = Math.sinh(a); break;
	           case 31: result[n] = Math.sqrt(a); break;
	           case 32: result[n] = Math.tan(a); break;
	           case 33: result[n] = Math.tanh(a); break;
	           case 34: result[n] = Math.toDegrees(a); break;
	           case 35: result[n] = Math.toRadians(a); break;
	           case 36: result[n] = Math.ulp(a); break;
               default:}}
        // Later operands are combined element by element, and entry wraps indices, so shorter
        // operands repeat. For example, [1,2,3]+[10] gives [11,12,13].
        for(int n=0; n<maxN; n++)
	       	for(int v=1; v<variables.size(); v++){
	            double   a  = entry(variables.get(v).data(), n);	
	       	    switch(operator){
	       	    case PLUS_OPERATOR        : result[n] += a; break;
	       		case MINUS_OPERATOR       : result[n] -= a; break;
	       		case TIMES_OPERATOR       : result[n] *= a; break;
	       		// Dividing by zero divides by 1 instead, so 5/0 gives 5.
	       		case DIVIDE_OPERATOR      : result[n] /= a == 0.0 ? 1.0 : a; break;
	       		// Comparisons and the logical operators produce 1.0 for true and 0.0 for false.
	       		case LESS_OPERATOR        : result[n]  = result[n] <  a ? 1.0 : 0.0; break;
	       		case LESS_EQUAL_OPERATOR  : result[n]  = result[n] <= a ? 1.0 : 0.0; break;
	       		case GREATER_OPERATOR     : result[n]  = result[n] >  a ? 1.0 : 0.0; break;
	       		case GREATER_EQUAL_OPERATOR : result[n]  = result[n] >= a ? 1.0 : 0.0; break;
	       		case EQUAL_OPERATOR       : result[n]  = result[n] == a ? 1.0 : 0.0; break;
	       		case NOT_EQUAL_OPERATOR   : result[n]  = result[n] != a ? 1.0 : 0.0; break;
	       		case LOG_AND_OPERATOR     : result[n]  = result[n] == 0 || a == 0 ? 0 : 1; break;
	       		case LOG_OR_OPERATOR      : result[n]  = result[n] == 0 && a == 0 ? 0 : 1; break; 
	       		// Both sides are truncated to int before the bitwise operation, so 5.9&3 gives 1.
	       		case BIT_AND_OPERATOR     : result[n]  = ((int)result[n]) & ((int)a); break; 
	       		case BIT_OR_OPERATOR      : result[n]  = ((int)result[n]) | ((int)a); break; 
	       		case POWER_OPERATOR       : result[n]  = Math.pow(result[n], a); break;
	            default:}
	       	    switch(operator-DefaultContext.MATH_OPERATOR){
	        	case 0 : result[n] = Math.IEEEremainder(result[n],a); break;
	            case 5 : result[n] = Math.atan2(result[n],a); break;
	            case 8 : result[n] = Math.copySign(result[n],a); break;
	            case 15: result[n] = Math.hypot(result[n],a); break;
	            case 19: result[n] = Math.max(result[n],a); break;
	            case 20: result[n] = Math.min(result[n],a); break;
	            case 21: result[n] = Math.nextAfter(result[n],a); break;
	            case 23: result[n] = Math.pow(result[n],a); break;
	            case 27: result[n] = Math.scalb(result[n],(int)a); break;
	            default:}}
	    // The string operator wraps the numeric result in a StringData built by
	    // StringData.transform and drops the shape.
	    return operator==DefaultContext.STRING_OPERATOR ? new StringData(StringData.transform(result), err, errMsg) : 
	            MatrixData.buildMatrix(nRows, nCols, result, err, ref);}catch(Exception x){throw x;}}

    private boolean isSingleton(int op){
    	return op==PLUS_OPERATOR||op==MINUS_OPERATOR||op==TIMES_OPERATOR||
    	       op==DIVIDE_OPERATOR||op==LOG_AND_OPERATOR||op==LOG_OR_OPERATOR;
    }
    /**
     * For * and /, the first element seeds the result; + and - start from the caller's 0. For
     * example, /([8,2,0]) gives 8/2=4, then 4/1=4.
     */
    private double computeSingleton(int operator, int n, double a, double result){
        switch(operator){
   		    case PLUS_OPERATOR   : result +=  a; break;
   		    case MINUS_OPERATOR  : result -=  a; break;
   		    case TIMES_OPERATOR  : result  = n == 0 ?  a : result*a; break;
   		    case DIVIDE_OPERATOR : result  = n == 0 ? a : (result/(a == 0 ? 1.0 : a)); break;
            case LOG_AND_OPERATOR: a       = a == 0.0 ? 0 : 1; result = n == 0 ? a : result*a; break;
            case LOG_OR_OPERATOR : a       = a == 0.0 ? 0 : 1; result = n == 0 ? a : result+a == 0.0 ? 0 : 1; break;
            default:}
        return result;         	
    }
    /**
     * Stacks operands vertically, so rows add up and data is concatenated in order; 1x2 [1,2] and
     * 1x2 [3,4] give 2x2 [1,2,3,4]. validate requires equal column counts.
     */
    private MatrixData computeTall(List<MatrixData> variables)throws Exception{try{
       	int      nRows=0,  nCols  = 0;
       	int      err              = 0;
       	Object   ref              = null;
       	for(MatrixData data : variables){
       	  	nRows    += data.nRows(); nCols  = data.nCols();
       	  	err       = data.errorCode()==0 ? err : data.errorCode();
       	  	ref       = data.reference() == null ? ref : data.reference();}
       	double[] data   = new double[nRows*nCols];
       	int      count  = 0;
       	for(MatrixData mtx : variables)
       	  	for(double v : mtx.data())
       	  	    data[count++] = v;
        return MatrixData.buildMatrix(nRows, nCols, data, err, ref);}catch(Exception x){throw x;}}

    /**
     * Places operands side by side by copying row j of each operand in turn. For example, 2x1
     * [1,2] and 2x1 [3,4] give 2x2 [1,3,2,4]. validate requires equal row counts.
     */
    private MatrixData computeWide(List<MatrixData> variables)throws Exception{
		try{
		    int      nRows     = 0,   nCols   = 0;
		    int      err       = 0;
		    Object   ref       = null;
		    for(MatrixData data : variables){
		       	nRows=data.nRows(); nCols += data.nCols();
		       	err    = data.errorCode()==0 ? err : data.errorCode();
		      	ref    = data.reference()== null ? ref : data.reference();}
		    double[] data      = new double[nRows*nCols];
		    int      count     = 0;
			for(int j=0;j<nRows;j++)
		       	for(MatrixData mtx : variables)
		   	   	    for(int i=0; i<mtx.nCols(); i++)
		   	   	  	    data[count++] = mtx.data()[mtx.nCols()*j+i];
	        return MatrixData.buildMatrix(nRows, nCols, data, err, ref);
	    }catch(Exception x){throw x;}
	}
    /**
     * Element (i,j) of the row-major input moves to position nRows*j+i. For example, 2x3
     * [1,2,3,4,5,6] becomes 3x2 [1,4,2,5,3,6].
     */
    private MatrixData computeTranspose(List<MatrixData> variables)throws Exception{
		try{
	        int      nRows        = 0,  nCols  = 0;
	        int      err          = 0;
	        Object   ref          = null;
	        for(MatrixData data : variables){
		       	nRows             = data.nRows();
		       	nCols             = data.nCols();
		       	err               = data.errorCode()==0 ? err : data.errorCode();
		       	ref               = data.reference()==null ? ref : data.reference();}
	        double[] data         = new double[nRows*nCols];
	        for(int i=0; i<nRows; i++){
	       	    for(int j=0; j<nCols; j++){
	       	  	    data[nRows*j+i] = variables.get(0).data()[nCols*i+j];}}
	        return MatrixData.buildMatrix(nCols, nRows, data, err, ref);
	    }catch(Exception x){throw x;}
	}
    /**
     * Chooses element-wise: a zero condition takes the third operand, and anything else takes the
     * second. For example, condif([1,0],[5],[7]) gives [5,7].
     */
    private MatrixData computeCondif(List<MatrixData> variables)throws Exception{
        try{
            int      nRows      = 0,   nCols = 0;
        	int      err        = 0;
        	Object   ref        = null;
        	for(MatrixData data : variables){
        		nRows           = Math.max(nRows, data.nRows());
        		nCols           = Math.max(nCols, data.nCols());
        		err             = data.errorCode()==0 ? err : data.errorCode();
        		ref             = data.reference()==null ? ref : data.reference();}
        	double[] data       = new double[nRows*nCols]; 
        	 for(int i=0; i<data.length; i++){
                double a     = entry(variables.get(0).data(), i);
                double b     = entry(variables.get(1).data(), i);
                double c     = entry(variables.get(2).data(), i);        		 
        		data[i]      = a == 0.0 ? c : b;}
        	return MatrixData.buildMatrix(nRows, nCols, data, err, ref);
         }catch(Exception x){throw x;}
    }
    /**
     * Returns the element of the first operand at the truncated, 0-based index held first in the
     * second operand. For example, [4,5,6] with [2] gives 6, and an index out of range throws.
     */
    private MatrixData computeIndex(List<MatrixData> variables)throws Exception{
	   	try{
	        int    nRows  = 1, nCols=1;
	        int    err    = 0;
	        Object ref    = null;
	       	for(MatrixData data : variables){
	       	    err    = data.errorCode()==0 ? err : data.errorCode();
	       	    ref    = data.reference() == null ? ref : data.reference();}
		    double[] data = new double[]{variables.get(0).data()[(int)variables.get(1).data()[0]]};
		    return MatrixData.buildMatrix(nRows, nCols, data, err, ref);
	    }catch(Exception x){throw x;}
	}
    /**
     * Operands are rows, columns, data, an optional fill value (default 0) and an optional skip
     * count. Data is read in row-major order from position skip onward and padded with the fill
     * value, so matrix(2,2,[1,2,3],9,1) gives [2,3,9,9].
     */
    private MatrixData computeMatrix(List<MatrixData> variables)throws Exception{try{
    	int      nRows  = (int)variables.get(0).data()[0];
    	int      nCols  = (int)variables.get(1).data()[0];
    	double[] old_data = variables.get(2).data();
    	double       def = variables.size() < 4 ? 0.0 : variables.get(3).data()[0];
    	int         skip = variables.size() < 5 ? 0 : (int)variables.get(4).data()[0];
    	int       errors = 0;
    	Object       ref = null;
       	for(MatrixData data : variables){
       	  	errors   = data.errorCode()==0 ? errors : data.errorCode();
       	  	ref      = data.reference()==null ? ref : data.reference();}
       	double[] new_data = new double[nRows*nCols];
       	for(int i=0; i<new_data.length; i++)
       		new_data[i] = i+skip < old_data.length ? old_data[i+skip] : def;
        return MatrixData.buildMatrix(nRows, nCols, new_data, errors, ref);
    }catch(Exception x){throw x;}}
    private MatrixData computeEval(List<MatrixData> variables)throws Exception{try{
    	List<MatrixData>      inputs = new LinkedList<MatrixData>();
    	DefaultContext       context = new DefaultContext();
    	// The first operand's data is turned into expression text and compiled against a new,
    	// empty context, so it sees none of this context's values; the remaining operands become
    	// its inputs.
    	Expression        expression = new Expression(context, StringData.transform(variables.get(0).data()));
    	                  inputs.addAll(variables);
    	                  inputs.remove(0);
    	return expression.compute(inputs);
    }catch(Exception x){throw x;}}

    private void validate(int operator, List<MatrixData> variables)throws Exception {
        try{
            // Ids missing from the table fall back to the null entry, which imposes no count limit
            // and uses alignment 0.
            String[] fields = "0:null:0:0:0:0".split(":");
            for(String ops : OPERATORS)if(operator==Integer.parseInt(ops.split(":")[0].trim()))fields = ops.split(":");
            int  size  = variables.size();
            int  min   = Integer.parseInt(fields[2]);
            int  max   = Integer.parseInt(fields[3]);
            int  align = Integer.parseInt(fields[4]);
            // For example, transpose allows one operand and condif exactly three.
            if(size<min||(max>0&&size>max))throw new Exception("PARSER : ( "+fields[1]+" ) inputs outside range[ "+min+","+max+" ]");
            int  r=-1, c=-1;
           	// Under alignment 0, 1x1 operands are exempt and leave the recorded shape unchanged,
           	// while other operands must match the earlier non-1x1 operands in both rows and
           	// columns. Alignment 1 checks only columns, and alignment 2 only rows, of every
           	// operand.
           	for(MatrixData mtx : variables){
           	  	boolean single = mtx.nRows() == 1 && mtx.nCols() == 1;
           	  	if(align==0&&c!=-1&&(!single)&&c!=mtx.nCols()) throw new Exception("PARSER: ( "+fields[1]+" ) : Mismatched Columns");
           	  	if(align==0&&r!=-1&&(!single)&&r!=mtx.nRows()) throw new Exception("PARSER: ( "+fields[1]+" ) : Mismatched Rows");
           	  	if(align==1&&c!=-1&&c!=mtx.nCols()) throw new Exception("PARSER: ( "+fields[1]+" ) : Mismatched Columns");
           	  	if(align==2&&r!=-1&&r!=mtx.nRows()) throw new Exception("PARSER: ( "+fields[1]+" ) : Mismatched Rows");
           	  	r = single && align==0 ? r : mtx.nRows();
           	  	c = single && align==0 ? c : mtx.nCols();}
        }catch(Exception x){throw x;}
    }
    /**
     * The index wraps cyclically, so a 1x1 operand broadcasts to every position; an empty array
     * throws ArithmeticException.
     */
    private double entry(double[] data, int idx){
    	return data[idx%data.length];
    }
}
