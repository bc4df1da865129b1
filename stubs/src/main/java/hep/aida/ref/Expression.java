/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * Parses and evaluates the expressions of scripted functions, tuple evaluators and filters:
 * numbers, names (x[i] with an index), + - * / ^, comparisons, && || !, parentheses and the
 * functions exp log log10 sqrt pow abs sin cos tan asin acos atan atan2 min max. A true
 * comparison is 1, false is 0.
 */
package hep.aida.ref;

import java.util.ArrayList;
import java.util.List;

public final class Expression {
	/** Gives the value of a name (index -1 when the name has no [index]). */
	public interface Variables {
		double get(String name, int index);
	}

	private interface Node {
		double eval(Variables v);
	}

	private final String text;
	private final Node root;
	private final List<String> names = new ArrayList<String>();
	private int pos;

	public Expression(String text) {
		this.text = text;
		root = parseOr();
		skipSpaces();
		if (pos < text.length())
			throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' at " + pos + " in: " + text);
	}

	public String text() {
		return text;
	}

	/** The names the expression uses, in order of first use. */
	public List<String> names() {
		return names;
	}

	public double evaluate(Variables v) {
		return root.eval(v);
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean eat(String s) {
		skipSpaces();
		if (text.startsWith(s, pos)) {
			pos += s.length();
			return true;
		}
		return false;
	}

	private Node parseOr() {
		Node l = parseAnd();
		while (eat("||")) {
			Node a = l, b = parseAnd();
			l = v -> a.eval(v) != 0 || b.eval(v) != 0 ? 1 : 0;
		}
		return l;
	}

	private Node parseAnd() {
		Node l = parseCompare();
		while (eat("&&")) {
			Node a = l, b = parseCompare();
			l = v -> a.eval(v) != 0 && b.eval(v) != 0 ? 1 : 0;
		}
		return l;
	}

	private Node parseCompare() {
		Node l = parseSum();
		while (true) {
			Node a = l;
			if (eat("==")) {
				Node b = parseSum();
				l = v -> a.eval(v) == b.eval(v) ? 1 : 0;
			} else if (eat("!=")) {
				Node b = parseSum();
				l = v -> a.eval(v) != b.eval(v) ? 1 : 0;
			} else if (eat("<=")) {
				Node b = parseSum();
				l = v -> a.eval(v) <= b.eval(v) ? 1 : 0;
			} else if (eat(">=")) {
				Node b = parseSum();
				l = v -> a.eval(v) >= b.eval(v) ? 1 : 0;
			} else if (eat("<")) {
				Node b = parseSum();
				l = v -> a.eval(v) < b.eval(v) ? 1 : 0;
			} else if (eat(">")) {
				Node b = parseSum();
				l = v -> a.eval(v) > b.eval(v) ? 1 : 0;
			} else
				return l;
		}
	}

	private Node parseSum() {
		Node l = parseProduct();
		while (true) {
			Node a = l;
			if (eat("+")) {
				Node b = parseProduct();
				l = v -> a.eval(v) + b.eval(v);
			} else if (eat("-")) {
				Node b = parseProduct();
				l = v -> a.eval(v) - b.eval(v);
			} else
				return l;
		}
	}

	private Node parseProduct() {
		Node l = parseUnary();
		while (true) {
			Node a = l;
			if (eat("*")) {
				Node b = parseUnary();
				l = v -> a.eval(v) * b.eval(v);
			} else if (eat("/")) {
				Node b = parseUnary();
				l = v -> a.eval(v) / b.eval(v);
			} else
				return l;
		}
	}

	private Node parseUnary() {
		if (eat("-")) {
			Node a = parseUnary();
			return v -> -a.eval(v);
		}
		if (eat("+"))
			return parseUnary();
		if (eat("!")) {
			Node a = parseUnary();
			return v -> a.eval(v) == 0 ? 1 : 0;
		}
		Node base = parsePrimary();
		if (eat("^")) {
			Node e = parseUnary();
			return v -> Math.pow(base.eval(v), e.eval(v));
		}
		return base;
	}

	private Node parsePrimary() {
		skipSpaces();
		if (eat("(")) {
			Node n = parseOr();
			expect(")");
			return n;
		}
		int start = pos;
		if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
				pos++;
			if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
				pos++;
				if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
					pos++;
				while (pos < text.length() && Character.isDigit(text.charAt(pos)))
					pos++;
			}
			double d = Double.parseDouble(text.substring(start, pos));
			return v -> d;
		}
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		if (start == pos)
			throw new IllegalArgumentException("Syntax error at " + pos + " in: " + text);
		String name = text.substring(start, pos);
		if (eat("(")) {
			List<Node> args = new ArrayList<Node>();
			if (!eat(")")) {
				do
					args.add(parseOr());
				while (eat(","));
				expect(")");
			}
			return function(name, args);
		}
		int index = -1;
		if (eat("[")) {
			skipSpaces();
			int s = pos;
			while (pos < text.length() && Character.isDigit(text.charAt(pos)))
				pos++;
			index = Integer.parseInt(text.substring(s, pos));
			expect("]");
		}
		if (!names.contains(name))
			names.add(name);
		final int i = index;
		return v -> v.get(name, i);
	}

	private void expect(String s) {
		if (!eat(s))
			throw new IllegalArgumentException("Expected '" + s + "' at " + pos + " in: " + text);
	}

	private Node function(String name, List<Node> a) {
		Node x = a.isEmpty() ? null : a.get(0), y = a.size() > 1 ? a.get(1) : null;
		switch (name) {
		case "exp":
			return v -> Math.exp(x.eval(v));
		case "log":
			return v -> Math.log(x.eval(v));
		case "log10":
			return v -> Math.log10(x.eval(v));
		case "sqrt":
			return v -> Math.sqrt(x.eval(v));
		case "abs":
			return v -> Math.abs(x.eval(v));
		case "sin":
			return v -> Math.sin(x.eval(v));
		case "cos":
			return v -> Math.cos(x.eval(v));
		case "tan":
			return v -> Math.tan(x.eval(v));
		case "asin":
			return v -> Math.asin(x.eval(v));
		case "acos":
			return v -> Math.acos(x.eval(v));
		case "atan":
			return v -> Math.atan(x.eval(v));
		case "pow":
			return v -> Math.pow(x.eval(v), y.eval(v));
		case "atan2":
			return v -> Math.atan2(x.eval(v), y.eval(v));
		case "min":
			return v -> Math.min(x.eval(v), y.eval(v));
		case "max":
			return v -> Math.max(x.eval(v), y.eval(v));
		default:
			throw new IllegalArgumentException("Unknown function " + name + " in: " + text);
		}
	}
}
