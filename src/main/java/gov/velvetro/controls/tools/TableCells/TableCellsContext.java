/*
 * Extends an expression context so that table cell objects can take part in arithmetic and
 * function calls. Each operation turns its operands into doubles, trying the parent's conversion
 * first and Value.doubleValue second. The result is wrapped in a new FormattedDouble. If any
 * operand cannot be converted, the shared nanAndString object is returned instead.
 */
package gov.velvetro.controls.tools.TableCells;

import gov.velvetro.controls.tools.expressions.DefaultObjectContext;

public class TableCellsContext extends DefaultObjectContext {

    /**
     * Any Value counts as numeric, even one such as Sequence whose doubleValue is NaN.
     */
    public boolean haveDoubleVal(Object arg){
        return super.haveDoubleVal(arg) || arg instanceof Value;
    }
    /**
     * When both conversions apply, the parent's wins; anything neither can convert gives NaN.
     */
    public double doubleVal (Object arg){
        if(super.haveDoubleVal(arg)) return super.doubleVal(arg);
        if(arg instanceof Value) return ((Value)arg).doubleValue();
        return Double.NaN;
    }

    public TableCellsContext () {
        super();
    }
    public TableCellsContext (String [] names, double [] values) {
        super(names,values);
    }

    public Object getObjectValue (String name) {
        return variables.get(name);
    }

    public void setObjectValue (String name, Object value) {
        variables.put(name,value);
    }

    public Object computeObjectFunction (String functionName, Object arg) {
        if(!haveDoubleVal(arg)) return nanAndString;
        return new FormattedDouble(super.computeFunction(functionName, doubleVal(arg)));
    }
    /**
     * Stops at the first argument that cannot be converted; an empty argv passes an empty array to
     * the parent.
     */
    public Object computeObjectMFunction (String functionName, Object[] argv){
        double[] tmp = new double[argv.length];
        for(int i = 0; i < argv.length; i++){
            if(!haveDoubleVal(argv[i])) return nanAndString;
            tmp[i] = doubleVal(argv[i]);
        }
        return new FormattedDouble(super.computeMFunction(functionName, tmp));
    }
    public Object addObjects (Object arg1, Object arg2) {
        if(!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return nanAndString;
        return new FormattedDouble(doubleVal(arg1)+doubleVal(arg2));
    }

    public Object subObjects (Object arg1, Object arg2) {
        if(!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return nanAndString;
        return new FormattedDouble(doubleVal(arg1)-doubleVal(arg2));
    }

    public Object mulObjects (Object arg1, Object arg2) {
        if(!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return nanAndString;
        return new FormattedDouble(doubleVal(arg1)*doubleVal(arg2));
    }

    public Object divObjects (Object arg1, Object arg2) {
        if(!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return nanAndString;
        return new FormattedDouble(doubleVal(arg1)/doubleVal(arg2));
    }

    public Object powObjects (Object arg1, Object arg2) {
        if(!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return nanAndString;
        return new FormattedDouble(Math.pow(doubleVal(arg1),doubleVal(arg2)));
    }

    /**
     * The same instance is returned for every failed operation, so callers always get this one
     * object back.
     */
    static NanAndString nanAndString = new NanAndString("wrong arguments");
}
