/*
 * Turns expression text into a tree of Num, Var, Unary, Binary and Call nodes with a
 * recursive-descent parser. There is one method per precedence level, from parseComparison down to
 * parsePrimary, and each reads the transient src and pos cursor through peek. Variable names are
 * collected into vars as the parser meets them, and a completed parse stores the tree in root.
 * compute walks that tree with value, asking the Context for variables and functions, and
 * ObjectExpression walks the same tree over objects. Until parse succeeds, compute gives NaN.
 */
package gov.velvetro.controls.tools.expressions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An arithmetic expression over named variables, parsed once and computed against a Context.
 * <p>
 * Grammar, loosest binding first: comparisons (&lt; &gt; &lt;= &gt;= == = !=, giving 1 or 0),
 * + and -, * and /, unary - and +, ^ (right associative), then numbers, bracketed expressions,
 * function calls "name(arg,...)" and variables.
 * <p>
 * Variable names are device-like: a letter, '_' or '$' first, then letters, digits and
 * <code>_ : \ ? . $ # @ |</code>, with bracketed parts kept whole ("A:XY[3]", "ROW[child]",
 * "T:A0UPTM:0:8", "DEV?CASE:last"); a '*' right after ':' belongs to the name ("DEV?CASE:*").
 */
public class Expression implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A parsed node; the tree is computed by Expression and ObjectExpression. */
    protected static abstract class Node implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    protected static class Num extends Node {
        private static final long serialVersionUID = 1L;
        final double value;
        Num(double value) { this.value = value; }
    }

    protected static class Var extends Node {
        private static final long serialVersionUID = 1L;
        final String name;
        Var(String name) { this.name = name; }
    }

    protected static class Unary extends Node {
        private static final long serialVersionUID = 1L;
        final char op;
        final Node arg;
        Unary(char op, Node arg) { this.op = op; this.arg = arg; }
    }

    protected static class Binary extends Node {
        private static final long serialVersionUID = 1L;
        /**
         * op holds one of + - * / ^ < > <= >= == !=, and a "=" in the text is stored as "==".
         */
        final String op;
        final Node left, right;
        Binary(String op, Node left, Node right) { this.op = op; this.left = left; this.right = right; }
    }

    protected static class Call extends Node {
        private static final long serialVersionUID = 1L;
        final String name;
        final Node[] args;
        Call(String name, Node[] args) { this.name = name; this.args = args; }
    }

    protected String text = null;
    protected Node root = null;
    /**
     * A LinkedHashSet keeps first-use order and drops repeats, so "A+A*B" gives A, B.
     */
    protected Set<String> vars = new LinkedHashSet<String>();

    // parser state
    private transient String src;
    /**
     * src and pos are the parse cursor and only parse sets them. They are transient while root is
     * serialized, so a deserialized expression computes without reparsing.
     */
    private transient int pos;

    public Expression() {
    }

    /**
     * Parses the text; a syntax error throws IllegalArgumentException.
     */
    public Expression(String expression) {
        parse(expression);
    }

    /**
     * Replaces this expression with the parsed text. A syntax error throws
     * IllegalArgumentException and leaves the expression empty.
     */
    public void parse(String expression) {
        // root is reset before anything can throw, so a failed parse leaves no tree and compute
        // returns NaN.
        text = expression;
        root = null;
        vars = new LinkedHashSet<String>();
        if (expression == null) throw new IllegalArgumentException("no expression");
        src = expression;
        pos = 0;
        Node n = parseComparison();
        skipBlanks();
        // The grammar can stop before the end of the text, and leftover text is an error. For "A
        // B" the tree is just A and pos stops at 2, giving "unexpected 'B' at 2".
        if (pos < src.length()) {
            vars = new LinkedHashSet<String>();
            throw new IllegalArgumentException("unexpected '" + src.charAt(pos) + "' at " + pos + " in " + expression);
        }
        root = n;
    }

    /**
     * @return the distinct variable names in order of first use (function names excluded)
     */
    public Object[] getVars() {
        return vars.toArray();
    }

    /**
     * Computes with a DefaultContext: only the constants PI and E are known.
     */
    public double compute() {
        return compute(new DefaultContext());
    }

    /**
     * @return the value; NaN when nothing was parsed
     */
    public double compute(Context context) {
        if (root == null) return Double.NaN;
        return value(root, context);
    }

    public String toString() {
        return text == null ? "" : text;
    }

    // ------------------------------------------------------------- numeric computation

    private double value(Node n, Context c) {
        if (n instanceof Num) return ((Num)n).value;
        if (n instanceof Var) return c.getValue(((Var)n).name);
        if (n instanceof Unary) {
            double a = value(((Unary)n).arg, c);
            return ((Unary)n).op == '-' ? -a : a;
        }
        if (n instanceof Call) {
            Call f = (Call)n;
            double[] a = new double[f.args.length];
            for (int i = 0; i < a.length; i++) a[i] = value(f.args[i], c);
            // One argument goes to computeFunction, and zero or several go to computeMFunction, so
            // "random()" sends an empty array.
            if (a.length == 1) return c.computeFunction(f.name, a[0]);
            return c.computeMFunction(f.name, a);
        }
        Binary b = (Binary)n;
        // Both sides are always computed, comparisons included, with no short-circuit.
        double l = value(b.left, c);
        double r = value(b.right, c);
        switch (b.op) {
            case "+": return l + r;
            case "-": return l - r;
            case "*": return l * r;
            case "/": return l / r;
            case "^": return Math.pow(l, r);
            // Comparisons yield 1 or 0. Any comparison involving NaN gives 0, except !=, which
            // gives 1.
            case "<": return l < r ? 1 : 0;
            case ">": return l > r ? 1 : 0;
            case "<=": return l <= r ? 1 : 0;
            case ">=": return l >= r ? 1 : 0;
            case "==": return l == r ? 1 : 0;
            case "!=": return l != r ? 1 : 0;
            default: return Double.NaN;
        }
    }

    // ------------------------------------------------------------- parser

    private void skipBlanks() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++;
    }

    /**
     * Skips blanks and leaves pos at the token without consuming it. The caller advances pos by
     * the token's length.
     */
    private boolean peek(String s) {
        skipBlanks();
        return src.startsWith(s, pos);
    }

    /**
     * The exception is built with the current pos and thrown by the caller, so the message points
     * at where parsing stopped.
     */
    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at " + pos + " in " + src);
    }

    private Node parseComparison() {
        Node left = parseSum();
        // Two-character operators are tried first, so "<=" is not read as "<" followed by "=B".
        // Only one comparison is taken: in "A<B<C" the second '<' is left over and parse rejects
        // it.
        String[] ops = {"<=", ">=", "==", "!=", "<", ">", "="};
        for (String op : ops) {
            if (peek(op)) {
                pos += op.length();
                Node right = parseSum();
                return new Binary(op.equals("=") ? "==" : op, left, right);
            }
        }
        return left;
    }

    private Node parseSum() {
        Node left = parseProduct();
        while (true) {
            // The loop builds left-leaning nodes, so "A-B-C" is (A-B)-C.
            if (peek("+")) { pos++; left = new Binary("+", left, parseProduct()); }
            else if (peek("-")) { pos++; left = new Binary("-", left, parseProduct()); }
            else return left;
        }
    }

    private Node parseProduct() {
        Node left = parseUnary();
        while (true) {
            if (peek("*")) { pos++; left = new Binary("*", left, parseUnary()); }
            else if (peek("/")) { pos++; left = new Binary("/", left, parseUnary()); }
            else return left;
        }
    }

    /**
     * Unary minus wraps parsePower, so it binds looser than ^ and "-2^2" is -(2^2) = -4. A unary
     * plus creates no node.
     */
    private Node parseUnary() {
        if (peek("-")) { pos++; return new Unary('-', parseUnary()); }
        if (peek("+")) { pos++; return parseUnary(); }
        return parsePower();
    }

    private Node parsePower() {
        Node base = parsePrimary();
        if (peek("^")) {
            pos++;
            // The exponent is parsed by parseUnary, which reaches parsePower again. This gives
            // right associativity and signed exponents: "2^3^2" is 2^9 = 512, and "2^-1" is 0.5.
            return new Binary("^", base, parseUnary());
        }
        return base;
    }

    private Node parsePrimary() {
        skipBlanks();
        if (pos >= src.length()) throw error("operand expected");
        char ch = src.charAt(pos);
        if (ch == '(') {
            pos++;
            Node n = parseComparison();
            if (!peek(")")) throw error("')' expected");
            pos++;
            return n;
        }
        // A leading '.' counts as a number only when a digit follows it, so ".5" is 0.5.
        if (Character.isDigit(ch) || (ch == '.' && pos + 1 < src.length() && Character.isDigit(src.charAt(pos + 1))))
            return parseNumber();
        if (Character.isLetter(ch) || ch == '_' || ch == '$') {
            String name = parseName();
            // A name followed by '(' is a call, even with blanks in between, and the name is not
            // added to vars. Empty brackets give a call with no arguments, and "f(A,)" fails on
            // the ')'.
            if (peek("(")) {
                pos++;
                List<Node> args = new ArrayList<Node>();
                if (!peek(")")) {
                    args.add(parseComparison());
                    while (peek(",")) {
                        pos++;
                        args.add(parseComparison());
                    }
                }
                if (!peek(")")) throw error("')' expected");
                pos++;
                return new Call(name, args.toArray(new Node[args.size()]));
            }
            vars.add(name);
            return new Var(name);
        }
        throw error("unexpected '" + ch + "'");
    }

    private Node parseNumber() {
        int start = pos;
        while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) pos++;
        // An exponent is taken only when a digit follows the e and its optional sign. "2e3" is
        // 2000, while in "2e" the number ends at 2 and the leftover 'e' is rejected.
        if (pos < src.length() && (src.charAt(pos) == 'e' || src.charAt(pos) == 'E')) {
            int p = pos + 1;
            if (p < src.length() && (src.charAt(p) == '+' || src.charAt(p) == '-')) p++;
            if (p < src.length() && Character.isDigit(src.charAt(p))) {
                pos = p;
                while (pos < src.length() && Character.isDigit(src.charAt(pos))) pos++;
            }
        }
        try {
            return new Num(Double.parseDouble(src.substring(start, pos)));
        } catch (NumberFormatException e) {
            throw error("bad number '" + src.substring(start, pos) + "'");
        }
    }

    private String parseName() {
        int start = pos;
        while (pos < src.length()) {
            char ch = src.charAt(pos);
            if (Character.isLetterOrDigit(ch) || "_:\\?.$#@|".indexOf(ch) >= 0) {
                pos++;
            } else if (ch == '*' && src.charAt(pos - 1) == ':') {
                pos++;
            } else if (ch == '[') {
                // Everything up to the first ']' is kept, blanks and operators included, so "ROW[a
                // + b]" is one name. Brackets do not nest.
                int close = src.indexOf(']', pos);
                if (close < 0) throw error("']' expected");
                pos = close + 1;
            } else {
                break;
            }
        }
        return src.substring(start, pos);
    }
}
