/*
 * Computes the tree parsed by Expression, but through object(), which hands every operand,
 * operator and call to an ObjectContext and returns whatever the context yields. Numbers in the
 * text become Doubles. A null from the context flows into the next operator, and that operator's
 * context method decides what null means.
 */
package gov.velvetro.controls.tools.expressions;

/**
 * An Expression that can also be computed over objects: the ObjectContext supplies the variables
 * as objects and defines every operator and function on them. Numbers in the text are Doubles.
 */
public class ObjectExpression extends Expression {

    private static final long serialVersionUID = 1L;

    public ObjectExpression() {
        super();
    }

    public ObjectExpression(String expression) {
        super(expression);
    }

    /**
     * @return the context's result; null when nothing was parsed
     */
    public Object computeObject(ObjectContext context) {
        if (root == null) return null;
        return object(root, context);
    }

    private Object object(Node n, ObjectContext c) {
        if (n instanceof Num) return new Double(((Num)n).value);
        if (n instanceof Var) return c.getObjectValue(((Var)n).name);
        if (n instanceof Unary) {
            Object a = object(((Unary)n).arg, c);
            // Negation is computed as 0 - a through subObjects, so with DefaultObjectContext "-X"
            // gives null for a non-numeric X.
            return ((Unary)n).op == '-' ? c.subObjects(new Double(0.0), a) : a;
        }
        if (n instanceof Call) {
            Call f = (Call)n;
            if (f.args.length == 0) return c.computeObjectFunction(f.name, null);
            // To the context, a one-argument call whose argument computes to null looks the same
            // as a call with no argument.
            if (f.args.length == 1) return c.computeObjectFunction(f.name, object(f.args[0], c));
            Object[] a = new Object[f.args.length];
            for (int i = 0; i < a.length; i++) a[i] = object(f.args[i], c);
            return c.computeObjectMFunction(f.name, a);
        }
        Binary b = (Binary)n;
        Object l = object(b.left, c);
        Object r = object(b.right, c);
        switch (b.op) {
            case "+": return c.addObjects(l, r);
            case "-": return c.subObjects(l, r);
            case "*": return c.mulObjects(l, r);
            case "/": return c.divObjects(l, r);
            case "^": return c.powObjects(l, r);
            case "<": return c.lessObjects(l, r);
            case ">": return c.greaterObjects(l, r);
            case "==": return c.equalObjects(l, r);
            // <= and >= ask both comparisons, and if either one is null the answer is null. With
            // DefaultObjectContext, a number against a String gives null here even though == gives
            // false.
            case "<=": return either(c.lessObjects(l, r), c.equalObjects(l, r));
            case ">=": return either(c.greaterObjects(l, r), c.equalObjects(l, r));
            case "!=": {
                Boolean e = c.equalObjects(l, r);
                // A null equality stays null rather than becoming true.
                return e == null ? null : Boolean.valueOf(!e.booleanValue());
            }
            default: return null;
        }
    }

    private static Boolean either(Boolean a, Boolean b) {
        if (a == null || b == null) return null;
        return Boolean.valueOf(a.booleanValue() || b.booleanValue());
    }
}
