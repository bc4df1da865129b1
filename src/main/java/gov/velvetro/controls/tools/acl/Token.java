/*
 * Immutable record of one scanned lexeme: its type, the whitespace before it, its text, and the
 * line, column and full line text where it was found. Buffer contents are copied into strings.
 */
package gov.velvetro.controls.tools.acl;

class Token {
    final int type;
    final String whitespace;
    final String text;
    final int line;
    final int column;
    final String lineText;
    
    Token(int type, StringBuffer whitespace, StringBuffer text, int line, int column, String lineText) {
        this.type = type;
        this.whitespace = whitespace.toString();
        this.text = text.toString();
        this.line = line;
        this.column = column;
        this.lineText = lineText;
    }
    
    Token(int type, StringBuffer whitespace, String text, int line, int column, String lineText) {
        this.type = type;
        this.whitespace = whitespace.toString();
        this.text = text;
        this.line = line;
        this.column = column;
        this.lineText = lineText;
    }
    
    /**
     * Line and column come from the reader now, the position of the last character it read.
     */
    Token(int type, StringBuffer whitespace, String text, Scanner.InternalReader rdr) {
        this.type = type;
        this.whitespace = whitespace.toString();
        this.text = text;
        this.line = rdr.line;
        this.column = rdr.column;
        this.lineText = rdr.lineText;
    }
    
    /**
     * Builds a type 0 token with no position, for text that was not scanned from input.
     */
    Token(String text) {
        type = 0;
        whitespace = "";
        this.text = text;
        line = 0;
        column = 0;
        lineText = "";
    }
    
    @Override
    public String toString() {
        // type indexes Tokens.tokenNames directly, so it must lie within that array.
        return "(" + line + "," + column + ")" + Tokens.tokenNames[type] + " {" + text + "}";
    }
}
