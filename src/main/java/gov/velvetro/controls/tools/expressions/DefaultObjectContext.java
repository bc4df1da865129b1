/*
 * Connects ObjectExpression to the numeric functions inherited from DefaultContext. Each object
 * operation checks its operands with haveDoubleVal, converts them with doubleVal, then does the
 * double arithmetic or calls computeFunction or computeMFunction, and wraps the answer in a Double
 * or a Boolean. getObjectValue and setObjectValue share the inherited variables map with getValue,
 * so a Double stored by either setter reads back through both getters. An operand without a
 * numeric value makes the operation return null instead of throwing.
 */
package gov.velvetro.controls.tools.expressions;

/**
 * Object context whose objects are numbers: every operator and function works on the numeric
 * values (haveDoubleVal/doubleVal, which subclasses widen) and gives a Double. Arguments without
 * a numeric value give null; comparisons give Boolean.
 */
public class DefaultObjectContext extends DefaultContext implements ObjectContext {

    private static final long serialVersionUID = 1L;

    public DefaultObjectContext() {
        super();
    }

    public DefaultObjectContext(String[] names, double[] values) {
        super(names, values);
    }

    /**
     * Null is not numeric, so any operator given a null operand returns null.
     */
    public boolean haveDoubleVal(Object arg) {
        return arg instanceof Number || arg instanceof Boolean;
    }

    /**
     * Numbers give their value, Boolean gives 1 or 0, anything else NaN.
     */
    public double doubleVal(Object arg) {
        if (arg instanceof Number) return ((Number)arg).doubleValue();
        if (arg instanceof Boolean) return ((Boolean)arg).booleanValue() ? 1.0 : 0.0;
        return Double.NaN;
    }

    /**
     * The stored object when there is one, otherwise getValue as a Double.
     */
    public Object getObjectValue(String name) {
        // The check uses containsKey rather than a null test, so a name stored with a null value
        // returns null. An unknown name gives a Double holding NaN, and PI or E give their
        // constants.
        if (name != null && variables.containsKey(name)) return variables.get(name);
        return new Double(getValue(name));
    }

    public void setObjectValue(String name, Object value) {
        variables.put(name, value);
    }

    public Object computeObjectFunction(String name, Object arg) {
        // A null argument is handled as a call with no arguments, so only "random" gives a number
        // and any other name gives a Double holding NaN.
        if (arg == null) return new Double(computeMFunction(name, new double[0]));
        if (!haveDoubleVal(arg)) return null;
        return new Double(computeFunction(name, doubleVal(arg)));
    }

    public Object computeObjectMFunction(String name, Object[] args) {
        // A null array counts as no arguments. The first non-numeric argument ends the loop and
        // makes the result null.
        double[] d = new double[args == null ? 0 : args.length];
        for (int i = 0; i < d.length; i++) {
            if (!haveDoubleVal(args[i])) return null;
            d[i] = doubleVal(args[i]);
        }
        return new Double(computeMFunction(name, d));
    }

    public Object addObjects(Object arg1, Object arg2) {
        if (!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return null;
        return new Double(doubleVal(arg1) + doubleVal(arg2));
    }

    public Object subObjects(Object arg1, Object arg2) {
        if (!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return null;
        return new Double(doubleVal(arg1) - doubleVal(arg2));
    }

    public Object mulObjects(Object arg1, Object arg2) {
        if (!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return null;
        return new Double(doubleVal(arg1) * doubleVal(arg2));
    }

    public Object divObjects(Object arg1, Object arg2) {
        if (!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return null;
        // Division follows double rules, so 1 / 0 gives Infinity and 0 / 0 gives NaN.
        return new Double(doubleVal(arg1) / doubleVal(arg2));
    }

    public Object powObjects(Object arg1, Object arg2) {
        if (!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return null;
        return new Double(Math.pow(doubleVal(arg1), doubleVal(arg2)));
    }

    public Boolean lessObjects(Object arg1, Object arg2) {
        if (!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return null;
        return Boolean.valueOf(doubleVal(arg1) < doubleVal(arg2));
    }

    public Boolean greaterObjects(Object arg1, Object arg2) {
        if (!(haveDoubleVal(arg1) && haveDoubleVal(arg2))) return null;
        return Boolean.valueOf(doubleVal(arg1) > doubleVal(arg2));
    }

    /**
     * Numbers are compared by value, other objects with equals.
     */
    public Boolean equalObjects(Object arg1, Object arg2) {
        // Numeric operands, Booleans included, compare as doubles, so Double 1.0 equals Boolean
        // true, and NaN never equals itself. A number against a non-numeric object falls through
        // to equals and gives false, while null against a non-numeric object gives null.
        if (haveDoubleVal(arg1) && haveDoubleVal(arg2)) return Boolean.valueOf(doubleVal(arg1) == doubleVal(arg2));
        if (arg1 == null || arg2 == null) return null;
        return Boolean.valueOf(arg1.equals(arg2));
    }
}
