/*
 * Parses RFC 2254 filter strings into filters made by a supplied FilterFactory, and offers static
 * helpers to escape and unescape value text. parse wraps the whole string in a Tokenizer, a window
 * over one shared char array. Each Tokenizer decides whether its text is bracketed or a bare
 * comparison, cuts bracketed sub-windows with readToken and recurses into them, so factory calls
 * happen children first. Attribute and value text are passed to the factory trimmed but not
 * unescaped.
 */
package gov.velvetro.controls.tools.rfc2254;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parser for the RFC2254 filter expressions.
 *
 */
public class SearchStringParser<T extends Filter> {
	/**
	 * Matches at the window start an optional &, | or ! and then an opening bracket. For "&(a=1)"
	 * group 1 is & and end()-1 is the bracket's index.
	 */
	private static final Pattern TOKEN_P = Pattern.compile("\\s*([&|!]?)\\s*\\("); //$NON-NLS-1$
	/**
	 * Must match the whole window. The lazy attribute stops at the first =, ~=, >= or <=, and the
	 * trimmed rest is the value, so " cn >= 5 " gives cn, > and 5.
	 */
	private static final Pattern FILTER_P = Pattern.compile("\\s*([^()]+?)\\s*([~<>]?)=\\s*([^()]+?)\\s*"); //$NON-NLS-1$
	private static final Pattern ESCALE_P = Pattern.compile("\\\\([0-9a-fA-F]{2})"); //$NON-NLS-1$

	private final FilterFactory<T> factory;

	public SearchStringParser(FilterFactory<T> factory) {
		this.factory = factory;
	}

	public T parse(String expr) throws FilterException {
		char[] data = expr.toCharArray();
		return new Tokenizer(data, 0, data.length).createFilter();
	}

	/**
	 * Each backslash-plus-two-hex-digit escape becomes its character. An escaped asterisk is left
	 * as written, because continue skips appendReplacement, so it stays distinct from a wildcard
	 * *. For example, a\28b\2a becomes a(b\2a.
	 */
	public static String unescape(String str) {
		StringBuffer buf = new StringBuffer();
		Matcher matcher = ESCALE_P.matcher(str);
		while (matcher.find()) {
			int code = Integer.parseInt(matcher.group(1), 16);
			String repl;
			switch (code) {
			case '\\' :
				repl = "\\\\"; //$NON-NLS-1$
				break;
			case '*' :
				continue;
			default :
				repl = Matcher.quoteReplacement(Character.toString((char) code));
			}
			matcher.appendReplacement(buf, repl);
		}
		matcher.appendTail(buf);
		return buf.toString();
	}

	/**
	 * a*(b) becomes a\2a\28b\29.
	 */
	public static String escape(String str) {
		StringBuilder buf = new StringBuilder();
		for (char ch : str.toCharArray()) {
			switch (ch) {
			case '\\':
				buf.append("\\5c"); //$NON-NLS-1$
				break;
			case '*':
				buf.append("\\2a"); //$NON-NLS-1$
				break;
			case '(':
				buf.append("\\28"); //$NON-NLS-1$
				break;
			case ')':
				buf.append("\\29"); //$NON-NLS-1$
				break;
			case '\0':
				buf.append("\\00"); //$NON-NLS-1$
				break;
			default:
				buf.append(ch);
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Offsets passed between these methods are relative to the window. FilterException offsets add
	 * this.offset to give a position in the full string.
	 */
	private class Tokenizer implements CharSequence {
		private final char[] data;
		private final int offset;
		private final int length;

		Tokenizer(char[] data, int offset, int length) {
			this.data = data;
			this.offset = offset;
			this.length = length;
		}

		/**
		 * A window that starts with a bracket is treated as composite even with no operator, so a
		 * top-level "(a=1)" is unwrapped first and its contents parsed again.
		 */
		T createFilter() throws FilterException {
			{
				Matcher matcher = TOKEN_P.matcher(this);
				if (matcher.lookingAt()) {
					return createCompositeFilter(matcher.group(1), matcher.end() - 1);
				}
			}
			{
				Matcher matcher = FILTER_P.matcher(this);
				if (matcher.matches()) {
					return createAtomicFilter(matcher.group(2), matcher.group(1), matcher.group(3));
				}
			}
			throw new FilterException("Invalid expression syntax: \"" + this + "\"", offset); //$NON-NLS-1$ //$NON-NLS-2$
		}

		private T createAtomicFilter(String op, String attr, String value) throws FilterException {
			if (op.isEmpty()) {
				return factory.createEqualFilter(attr, value);
			}
			switch (op.charAt(0)) {
			case '~' :
				return factory.createApproxFilter(attr, value);
			case '>' :
				return factory.createGreaterFilter(attr, value);
			case '<':
				return factory.createLessFilter(attr, value);
			}
			throw new IllegalArgumentException("Invalid filter type: " + op); //$NON-NLS-1$
		}

		private T createCompositeFilter(String op, int offset) throws FilterException {
			if (op.isEmpty()) {
				return parseOneFilter(offset);
			}
			switch (op.charAt(0)) {
			case '!':
				return factory.createNotFilter(parseOneFilter(offset));
			case '&':
				return factory.createAndFilter(parseFilterList(offset));
			case '|':
				return factory.createOrFilter(parseFilterList(offset));
			}
			throw new IllegalArgumentException("Invalid filter operation: " + op); //$NON-NLS-1$
		}

		private T parseOneFilter(int offset) throws FilterException {
			Tokenizer tk1 = readToken(offset);
			// Skips both brackets of the first token. Anything bracketed after it is an error, so
			// "(a=1)(b=2)" at top level fails at offset 6, the b.
			Tokenizer tk2 = readToken(offset + tk1.length() + 2);
			if (tk2 != null) {
				throw new FilterException("Unexpected token: \"" + tk2 + "\"", this.offset + offset + tk1.length() + 3); //$NON-NLS-2$ //$NON-NLS-1$
			}
			return tk1.createFilter();
		}

		private List<T> parseFilterList(int offset) throws FilterException {
			List<T> filters = new ArrayList<T>();
			Tokenizer tk;
			do {
				tk = readToken(offset);
				if (tk != null) {
					filters.add(tk.createFilter());
					// The token's window-relative start plus its length lands on its closing
					// bracket, and the +1 resumes after it. In "&(a=1)(b=2)" the next search
					// starts at 6.
					offset = tk.offset - this.offset + tk.length + 1;
				}
			} while (tk != null);
			return filters;
		}

		/**
		 * Returns the contents of the next bracket pair, or null when only whitespace is left. An
		 * unmatched bracket or "()" throws.
		 */
		private Tokenizer readToken(int offset) throws FilterException {
			int start, end;
			start = findOpenBracket(offset);
			if (start == -1) {
				return null;
			}
			end = findCloseBracket(start + 1);
			if (end == -1) {
				throw new FilterException("Close bracket expected", this.offset + length); //$NON-NLS-1$
			}
			if (end - start == 1) {
				throw new FilterException("Empty expression", this.offset + start); //$NON-NLS-1$
			}
			return subSequence(start + 1, end);
		}

		/**
		 * Only whitespace may come before the bracket, so "&(a=1) x" throws at the x.
		 */
		private int findOpenBracket(int offset) throws FilterException {
			char ch;
			for (int i = offset; i < length; ++i) {
				ch = data[i + this.offset];
				if (ch == '(') {
					return i;
				}
				if (!Character.isWhitespace(ch)) {
					throw new FilterException("Invalid character: \"" + ch + "\"", this.offset + i); //$NON-NLS-2$ //$NON-NLS-1$
				}
			}
			return -1;
		}

		/**
		 * Counts nested brackets from just after an opening bracket and returns the index of the
		 * bracket that closes it, or -1.
		 */
		private int findCloseBracket(int offset) {
			int level = 0;
			char ch;
			for (int i = offset; i < length; ++i) {
				ch = data[i + this.offset];
				if (ch == '(') {
					++level;
				} else if (ch == ')') {
					if (level-- == 0) {
						return i;
					}
				}
			}
			return -1;
		}

		@Override
		public int length() {
			return length;
		}

		@Override
		public char charAt(int index) {
			return data[offset + index];
		}

		@Override
		public Tokenizer subSequence(int start, int end) {
			return new Tokenizer(data, offset + start, end - start);
		}

		@Override
		public String toString() {
			return new String(data, offset, length);
		}
	}
}
