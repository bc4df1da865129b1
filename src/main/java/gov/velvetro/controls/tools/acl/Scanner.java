/*
 * Turns a character stream into Token objects for the parser. tokenize reads characters through
 * InternalReader, a line-based reader with one character of pushback and line and column tracking,
 * and runs a small state machine that appends one or more tokens to queuedTokens. nextToken,
 * lookAhead, lookAheadAndEat and pushbackToken all work on that shared queue, so tokens scanned
 * early for lookahead are handed out later in order. Words and dot operators are looked up in the
 * static tokenMap, and unknown words get a generic identifier type. End of input yields a token
 * whose type also stops lookAhead and showTokens.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.items.DeviceRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.LinkedList;

public class Scanner implements Tokens {

    /**
     * Maps exact, case-sensitive spellings to token types, with dot operators stored including
     * both dots. Several words share one type (alarming, good and bypassed; on, off, ready and the
     * rest), so only the token text tells them apart.
     */
    static Hashtable<String, Integer> tokenMap = new Hashtable<String, Integer>();

	static {
		// keyword and dot-operator token types
		tokenMap.put(".and.",  new Integer(20));
		tokenMap.put(".eq.",   new Integer(8));
		tokenMap.put(".xor.",  new Integer(18));
		tokenMap.put(".or.",   new Integer(19));
		tokenMap.put(".ne.",   new Integer(21));
		tokenMap.put(".gt.",   new Integer(22));
		tokenMap.put(".ge.",   new Integer(23));
		tokenMap.put(".lt.",   new Integer(24));
		tokenMap.put(".le.",   new Integer(25));

		tokenMap.put("sin",    new Integer(29));
		tokenMap.put("cos",    new Integer(30));
		tokenMap.put("tan",    new Integer(31));
		tokenMap.put("min",    new Integer(32));
		tokenMap.put("max",    new Integer(33));
		tokenMap.put("abs",    new Integer(34));
		tokenMap.put("sqrt",   new Integer(35));
		
		tokenMap.put("sizeof",  new Integer(40));
		tokenMap.put("is",      new Integer(41));
		tokenMap.put("isnot",   new Integer(43));
		tokenMap.put("alarming",new Integer(42));
		tokenMap.put("good",    new Integer(42));
		tokenMap.put("bypassed",new Integer(42));
		tokenMap.put("on",      new Integer(50));
		tokenMap.put("off",     new Integer(50));
		tokenMap.put("ready",   new Integer(50));
		tokenMap.put("tripped", new Integer(50));
		tokenMap.put("remote",  new Integer(50));
		tokenMap.put("local",   new Integer(50));
		tokenMap.put("positive",new Integer(50));
		tokenMap.put("negative",new Integer(50));
		tokenMap.put("ramping", new Integer(50));
		tokenMap.put("ramp",    new Integer(50));
		tokenMap.put("dc",      new Integer(50));
	}
	
	/**
	 * States of tokenize; each call starts in ST_SEEKING and ends once its token is queued.
	 */
	static final int ST_SEEKING = 0;
	static final int ST_COMMENT = 1;
	static final int ST_IDENTIFIER = 2;
	static final int ST_STRING = 3;
	static final int ST_NUMBER = 4;
	static final int ST_DOT_OP = 5;
	static final int ST_DEVICE = 6;
	static final int ST_FIELD = 7;
	
	int state;
	InternalReader rdr;
	/**
	 * Tokens already scanned but not yet consumed; lookAhead fills it and nextToken drains it from
	 * the front.
	 */
	LinkedList<Token> queuedTokens = new LinkedList<Token>();
	
	public Scanner(InputStream inStream) {
		rdr = new InternalReader(inStream);
	}
	
	public Scanner(String str) {
		rdr = new InternalReader(new StringReader(str));
	}
	
	/**
	 * Prints every remaining token, queued ones first, up to and including the end-of-input token.
	 */
	public void showTokens() throws Exception {
		Token token = null;
		do {
			token = nextToken();
			System.out.println(token);
		} while (token.type != 4);
	}
	
	// limit 1 based
	Token lookAhead(int limit) throws IOException {
		// Returns the limit-th unconsumed token without consuming it, scanning only as far as
		// needed; e.g. lookAhead(3) on an empty queue tokenizes until three tokens are queued, but
		// stops and returns the end-of-input token if that is queued first.
		assert limit > 0;
		-- limit;
		if (limit < queuedTokens.size()) return queuedTokens.get(limit);
		while (limit >= queuedTokens.size()) {
			// One tokenize call can queue two tokens, so the loop re-checks the size rather than
			// counting calls.
			tokenize();
			Token lastToken = queuedTokens.getLast();
			if (lastToken.type == 4) return lastToken;
		}
		return queuedTokens.get(limit);
	}
	
	/**
	 * Consumes the next token only when its type matches, so an optional token can be tested and
	 * skipped in one step.
	 */
	boolean lookAheadAndEat(int type) throws IOException {
		if (lookAhead(1).type == type) {
            nextToken();
            return true;
		}
		return false;
	}
	
	/**
	 * The token goes to the front, so the next nextToken or lookAhead(1) returns it again.
	 */
	void pushbackToken(Token token) {
		queuedTokens.addFirst(token);
	}
	
	/**
	 * Every tokenize path queues at least one token before returning, so removeFirst always finds
	 * an element here.
	 */
	Token nextToken() throws IOException {
		if (queuedTokens.size() == 0) {
			tokenize();
		}
		return queuedTokens.removeFirst();
	}
	
	/**
	 * Scans one token from the reader and queues it with the spaces and tabs that preceded it.
	 * Single-character tokens take line and column from the reader when queued; longer ones use
	 * col, captured at their first character.
	 */
	private void tokenize() throws IOException {
		int c0, c1;
		int col = rdr.column;
		StringBuffer tok = new StringBuffer();
		// Spaces and tabs skipped before the token, stored in the token's whitespace field.
		StringBuffer ws = new StringBuffer();
		
		state = ST_SEEKING;
		for (;;) {
			c0 = rdr.read();
			
			switch (state) {
			case ST_COMMENT:
				// A '#' comment runs to the end of the line and then yields the same type as a
				// bare newline, so a commented line ends like any other.
				if (c0 == '\n') {
					queuedTokens.addLast(new Token(3, ws, "", rdr));
					return;
				}
				else if (c0 == -1) {
					queuedTokens.addLast(new Token(4, ws, "", rdr));
					return;
				}
				break;
			case ST_SEEKING:
				switch (c0) {
				case -1:
					queuedTokens.addLast(new Token(4, ws, "", rdr));
					return;
				case '{': queuedTokens.addLast(new Token(48, ws, "{", rdr)); return;
				case '+': queuedTokens.addLast(new Token(9, ws, "+", rdr)); return;
				case '&': 
					c1 = rdr.read();
					// Two-character operators read one more character and push it back when it
					// does not complete the pair; && gets the same type as .and., while a lone &
					// gets its own.
					if (c1 == '&') queuedTokens.addLast(new Token(20, ws, "&&", rdr));
					else {
						rdr.unread();
						queuedTokens.addLast(new Token(44, ws, "&", rdr));
					}
					return;
				// <= and < share types with .le. and .lt., and on the next case >= and > share
				// them with .ge. and .gt.
				case '<': 
					c1 = rdr.read();
					if (c1 == '<') queuedTokens.addLast(new Token(27, ws, "<<", rdr));
					else if (c1 == '=') queuedTokens.addLast(new Token(25, ws, "<=", rdr));
					else {
						rdr.unread();
						queuedTokens.addLast(new Token(24, ws, "<", rdr));
					}
					return;
				case '>': 
					c1 = rdr.read();
					if (c1 == '>') queuedTokens.addLast(new Token(28, ws, ">>", rdr));
					else if (c1 == '=') queuedTokens.addLast(new Token(23, ws, ">=", rdr));
					else {
						rdr.unread();
						queuedTokens.addLast(new Token(22, ws, ">", rdr));
					}
					return;
				case '}': queuedTokens.addLast(new Token(49, ws, "}", rdr)); return;
				case '\n':queuedTokens.addLast(new Token(3, ws, "", rdr)); return;
				// A dot may start a dot operator such as .and., a number such as .5, or a lone dot
				// before a field name; ST_DOT_OP chooses.
				case '.':
					col = rdr.column;
					tok.append((char) c0);
					state = ST_DOT_OP;
					break;
				case '[': queuedTokens.addLast(new Token(37, ws, "[", rdr)); return;
				case ']': queuedTokens.addLast(new Token(38, ws, "]", rdr)); return;
				case '=': 
					c1 = rdr.read();
					// Both = and == yield the same type as .eq., so the scanner does not
					// distinguish them.
					if (c1 == '=') queuedTokens.addLast(new Token(8, ws, "==", rdr));
					else {
						rdr.unread();
						queuedTokens.addLast(new Token(8, ws, "=", rdr));
					}
					return;
					
				// The opening quote is dropped and never becomes part of the token text.
				case '"': col = rdr.column; state = ST_STRING; break;
				case '^': queuedTokens.addLast(new Token(16, ws, "^", rdr)); return;
				case ':': queuedTokens.addLast(new Token(13, ws, ":", rdr)); return;
				case '(': queuedTokens.addLast(new Token(6, ws, "(", rdr)); return;
				case ')': queuedTokens.addLast(new Token(7, ws, ")", rdr)); return;
				case '!':
					c1 = rdr.read();
					// != shares its type with .ne.; a lone ! has its own.
					if (c1 == '=') queuedTokens.addLast(new Token(21, ws, "!=", rdr));
					else {
						rdr.unread();
						queuedTokens.addLast(new Token(36, ws, "!", rdr));
					}
					return;
				case '|':
					c1 = rdr.read();
					if (c1 == '|') queuedTokens.addLast(new Token(19, ws, "||", rdr));
					else {
						rdr.unread();
						queuedTokens.addLast(new Token(45, ws, "|", rdr));
					}
					return;
				case ';': queuedTokens.addLast(new Token(14, ws, ";", rdr)); return;
				case ',': queuedTokens.addLast(new Token(17, ws, ",", rdr)); return;
				case '\\': queuedTokens.addLast(new Token(2, ws, "\\", rdr)); return;
				case '-': queuedTokens.addLast(new Token(10, ws, "-", rdr)); return;
				case '/': queuedTokens.addLast(new Token(1, ws, "/", rdr)); return;
				case '*': queuedTokens.addLast(new Token(11, ws, "*", rdr)); return;
				case '%': queuedTokens.addLast(new Token(15, ws, "%", rdr)); return;
				
				case ' ': case '\t':
					ws.append((char) c0);
					break;
				case '#':
					state = ST_COMMENT;
					break;
				// A character that cannot start an identifier or a number, such as '@' or '~', is
				// skipped without producing any token.
				default:
					col = rdr.column;
					if (validIdentifierStartChar(c0)) {
						tok.append((char) c0);
						state = ST_IDENTIFIER;
					}
					else if (validNumberStartChar(c0)) {
						tok.append((char) c0);
						state = ST_NUMBER;
					}
					break;
				}
				break;
				
			case ST_IDENTIFIER:
				// If the second character passes DeviceRequest.validPropertyChar, the word is
				// scanned as a device name instead; only the second position is checked.
				if ((tok.length() == 1) && DeviceRequest.validPropertyChar(c0)) {
					tok.append((char) c0);
					state = ST_DEVICE;
				}
				else if (validIdentifierChar(c0)) {
					tok.append((char) c0);
				}
				else {
					// The terminating character is pushed back so the next call starts with it.
					rdr.unread();
					// Exact-spelling lookup, so unknown words and differently cased keywords such
					// as SIN get the generic identifier type.
					Integer symbol = tokenMap.get(tok.toString());
					queuedTokens.addLast(new Token((symbol != null) ? symbol.intValue() : 39, ws, tok, rdr.line, col, rdr.lineText));
					return;
				}
				break;
				
			case ST_NUMBER:
				// Digits, x, X, '.' and hex letters are accepted in any order, so 0x1F and 12.5
				// are single tokens, while 10g splits into the number 10 and the identifier g.
				if (validNumberChar(c0)) {
					tok.append((char) c0);
				}
				else {
					rdr.unread();
					queuedTokens.addLast(new Token(12, ws, tok, rdr.line, col, rdr.lineText));
					return;
				}
				break;
				
			case ST_STRING:
				// Text runs to the next quote or end of input with no escape handling; an unclosed
				// string keeps a '\n' for each line it crosses.
				if ((c0 == '"') || (c0 == -1)) {
					queuedTokens.addLast(new Token(5, ws, tok, rdr.line, col, rdr.lineText));
					return;
				}
				else {
					tok.append((char) c0);
				}
				break;
				
			case ST_DOT_OP:
				if (validDotOpChar(c0)) {
					tok.append((char) c0);
				}
				else {
					// A dot followed by a number character restarts as a number, so .5 becomes the
					// single number token .5; any other follower leaves the dot as a token by
					// itself.
					if (tok.length() == 1) {
						// only a dot so far; put back the following char
						rdr.unread();
						
						// switch to a number
						if (validNumberChar(c0)) state = ST_NUMBER;
						else {
							queuedTokens.addLast(new Token(26, ws, tok, rdr.line, col, rdr.lineText));
							return;
						}
					} else {
						String opStr = tok.toString();
						// Map keys end with a dot, so a closing dot is needed for a match. The
						// closing dot is consumed but left out of the text, giving .and for .and.;
						// .and followed by a space does not match.
						if (c0 == '.') opStr += ".";
						Integer symbol = tokenMap.get(opStr);
						if (symbol == null) {
							// unrecognised dotop, emit the dot and scan the rest as a field
							rdr.unread();
							// Example: .foo( queues a lone dot and then, in ST_FIELD within this
							// same call, the field foo, with col moved one past the dot.
							queuedTokens.addLast(new Token(26, ws, ".", rdr.line, col, rdr.lineText));
							tok.deleteCharAt(0);
							++ col;
							state = ST_FIELD;
						} else {
							queuedTokens.addLast(new Token(symbol.intValue(), ws, tok, rdr.line, col, rdr.lineText));
							return;
						}
					}
				}
				break;
				
			case ST_FIELD:
				if (validFieldChar(c0)) {
					tok.append((char) c0);
				} else {
					rdr.unread();
					queuedTokens.addLast(new Token(51, ws, tok, rdr.line, col, rdr.lineText));
					return;
				}
				break;
				
			case ST_DEVICE:
				if (validDeviceChar(c0)) {
					tok.append((char) c0);
				} else {
					rdr.unread();
					queuedTokens.addLast(new Token(46, ws, tok, rdr.line, col, rdr.lineText));
					return;
				}
				break;
			}
		}
	}
	
	boolean validFieldChar(int ch) {
		if ((ch >= 'a') && (ch <= 'z')) return true;
		if ((ch >= 'A') && (ch <= 'Z')) return true;
		if ((ch >= '0') && (ch <= '9')) return true;
        if ((ch == '_') || (ch == '@')) return true;
		return false;
	}
	
	boolean validDotOpChar(int ch) {
		if ((ch >= 'a') && (ch <= 'z')) return true;
		if ((ch >= 'A') && (ch <= 'Z')) return true;
		return false;
	}
	
	boolean validNumberStartChar(int ch) {
		if ((ch >= '0') && (ch <= '9')) return true;
		return false;
	}
	
	boolean validNumberChar(int ch) {
		if ((ch >= '0') && (ch <= '9')) return true;
		if ((ch == 'x') || (ch == 'X') || (ch == '.')) return true;
		if ((ch >= 'a') && (ch <= 'f')) return true;
		if ((ch >= 'A') && (ch <= 'F')) return true;
		return false;
	}
	
	boolean validIdentifierStartChar(int ch) {
		if ((ch >= 'a') && (ch <= 'z')) return true;
		if ((ch >= 'A') && (ch <= 'Z')) return true;
		if ((ch == '_') || (ch == '$')) return true;
		return false;
	}
	
	/**
	 * Continuation characters include digits and '@' but not '$', which is accepted only as a
	 * first character.
	 */
	boolean validIdentifierChar(int ch) {
		if ((ch >= 'a') && (ch <= 'z')) return true;
		if ((ch >= 'A') && (ch <= 'Z')) return true;
		if ((ch >= '0') && (ch <= '9')) return true;
        if ((ch == '_') || (ch == '@')) return true;
		return false;
	}
	
	/**
	 * Device names continue with letters, digits and '_' after their first two characters.
	 */
	boolean validDeviceChar(int ch) {
		if ((ch >= 'a') && (ch <= 'z')) return true;
		if ((ch >= 'A') && (ch <= 'Z')) return true;
		if ((ch >= '0') && (ch <= '9')) return true;
		if (ch == '_') return true;
		return false;
	}
	
	/**
	 * Hands out the source one character at a time, line by line, with a '\n' after each line
	 * whatever terminator readLine removed. It tracks the 1-based line number, the column of the
	 * last character returned and that line's text for tokens.
	 */
	class InternalReader extends BufferedReader {
		String lineText = null;
		int charIndex = 1;
		int lastChar = 0;
		boolean unread = false;
		int line = 0;
		int column = 0;
		
		public InternalReader(java.io.InputStream inStream) {
			super(new InputStreamReader(inStream));
		}

		public InternalReader(Reader rdr) {
			super(rdr);
		}

		@Override
		public int read() throws IOException {
			// A pending unread replays lastChar without moving charIndex, line or column.
			if (unread) {
				unread = false;
				return lastChar;
			}
			// Loads the next line only after the synthesized newline of the current one has been
			// returned; an empty line yields just '\n'.
			if (lineText == null || (charIndex > lineText.length())) {
				charIndex = 0;
				if ((lineText = readLine()) == null) return -1;
				++ line;
				column = 0;
			}
			// An index equal to the length stands for the line end; for the line ab, reads give a,
			// b and then '\n' at column 3.
			if (charIndex == lineText.length()) {
				lastChar = '\n';
			} else {
				lastChar = lineText.charAt(charIndex);
			}
			++ charIndex;
			++ column;
			return lastChar;
		}
		
		/**
		 * Only one character of pushback exists: a second unread before any read throws, so each
		 * tokenize step reads again before it unreads again.
		 */
		public void unread() throws IOException {
			if (unread) throw new IOException("Can only unread 1 char");
			unread = true;
		}
	}
	
	public static void main(String[] args) throws Exception {
		Scanner scanner = new Scanner(new FileInputStream(new File(args[0])));
		// Fills the queue first, so showTokens prints queued tokens before scanning the rest.
		scanner.lookAhead(50);
		scanner.showTokens();
	}
}
