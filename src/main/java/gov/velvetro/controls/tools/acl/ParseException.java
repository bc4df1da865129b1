package gov.velvetro.controls.tools.acl;

/**
 * The <code>ParseException</code> is thrown by a <code>Parser</code> whenever an error is detected.
 * <p>
 * @see         Parser
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	Token token;
    
    public ParseException(String message, Token token, Throwable e) {
	super(message, e);
	this.token = token;
    }

    public ParseException(String message, Token token) {
    	this(message, token, null);
	}

	/**
     * Converts the <code>ParseException</code> to its <code>String</code> representation.
     * 
     * @return  The <code>String</code> representation.
     */
    public String toString() {
	StringBuffer buf = new StringBuffer("Error: line ");
	// With a token, the line text is printed with a caret under the column. For example, column 5
	// gives "----^". Without a token, only the message follows the prefix.
	if (token != null) {

	    buf.append(token.line);
	    buf.append(": ");
	    buf.append(this.getMessage());
	    buf.append('\n');
	    buf.append(token.lineText);
	    buf.append('\n');
	    // The column is 1-based, so column - 1 dashes put the caret under the offending character.
	    for (int i = 0; i < token.column - 1; i++) {
	    buf.append('-');
	    }
	    buf.append('^');
	} else {
	    buf.append(this.getMessage());
	}
	return buf.toString();
    }

}
