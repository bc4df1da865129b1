package gov.velvetro.controls.tools.expressions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Context over a map of named values, with the constants PI and E and the usual math functions.
 * Subclasses override getValue to supply their own variables and read the map as "variables".
 */
public class DefaultContext implements Context, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values set by setValue (Double), or objects set by an object context.
     */
    protected Map<String,Object> variables = new HashMap<String,Object>();

    public DefaultContext() {
    }

    /**
     * Each name gets the value at the same index.
     */
    public DefaultContext(String[] names, double[] values) {
        for (int i = 0; names != null && values != null && i < names.length && i < values.length; i++)
            setValue(names[i], values[i]);
    }

    /**
     * A set variable wins over the constants PI and E; anything else is NaN.
     */
    public double getValue(String name) {
        if (name == null) return Double.NaN;
        Object o = variables.get(name);
        if (o instanceof Number) return ((Number)o).doubleValue();
        if ("PI".equals(name)) return Math.PI;
        if ("E".equals(name)) return Math.E;
        return Double.NaN;
    }

    public void setValue(String name, double value) {
        variables.put(name, new Double(value));
    }

    /**
     * Function names are matched ignoring case. An unknown function gives NaN.
     */
    public double computeFunction(String name, double arg) {
        String fn = name == null ? "" : name.trim().toLowerCase();
        if (fn.equals("sin")) return Math.sin(arg);
        if (fn.equals("cos")) return Math.cos(arg);
        if (fn.equals("tan")) return Math.tan(arg);
        if (fn.equals("asin")) return Math.asin(arg);
        if (fn.equals("acos")) return Math.acos(arg);
        if (fn.equals("atan")) return Math.atan(arg);
        if (fn.equals("sinh")) return Math.sinh(arg);
        if (fn.equals("cosh")) return Math.cosh(arg);
        if (fn.equals("tanh")) return Math.tanh(arg);
        if (fn.equals("exp")) return Math.exp(arg);
        if (fn.equals("log") || fn.equals("ln")) return Math.log(arg);
        if (fn.equals("log10")) return Math.log10(arg);
        if (fn.equals("sqrt")) return Math.sqrt(arg);
        if (fn.equals("sqr")) return arg * arg;
        if (fn.equals("abs")) return Math.abs(arg);
        if (fn.equals("floor")) return Math.floor(arg);
        if (fn.equals("ceil")) return Math.ceil(arg);
        if (fn.equals("rint")) return Math.rint(arg);
        if (fn.equals("round")) return Math.round(arg);
        if (fn.equals("signum") || fn.equals("sign")) return Math.signum(arg);
        if (fn.equals("todegrees")) return Math.toDegrees(arg);
        if (fn.equals("toradians")) return Math.toRadians(arg);
        if (fn.equals("min") || fn.equals("max") || fn.equals("sum") || fn.equals("average")) return arg;
        return Double.NaN;
    }

    /**
     * Functions of several arguments; a single argument goes to computeFunction. An unknown
     * function, or a call with too few arguments, gives NaN.
     */
    public double computeMFunction(String name, double[] args) {
        if (args == null) args = new double[0];
        if (args.length == 1) return computeFunction(name, args[0]);
        String fn = name == null ? "" : name.trim().toLowerCase();
        if (args.length == 0) {
            if (fn.equals("random")) return Math.random();
            return Double.NaN;
        }
        if (fn.equals("min")) {
            double r = args[0];
            for (int i = 1; i < args.length; i++) r = Math.min(r, args[i]);
            return r;
        }
        if (fn.equals("max")) {
            double r = args[0];
            for (int i = 1; i < args.length; i++) r = Math.max(r, args[i]);
            return r;
        }
        if (fn.equals("sum") || fn.equals("average")) {
            double r = 0;
            for (int i = 0; i < args.length; i++) r += args[i];
            return fn.equals("sum") ? r : r / args.length;
        }
        if (args.length == 2) {
            if (fn.equals("pow")) return Math.pow(args[0], args[1]);
            if (fn.equals("atan2")) return Math.atan2(args[0], args[1]);
            if (fn.equals("hypot")) return Math.hypot(args[0], args[1]);
        }
        return Double.NaN;
    }
}
