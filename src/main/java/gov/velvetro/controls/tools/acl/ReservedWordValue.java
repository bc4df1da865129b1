package gov.velvetro.controls.tools.acl;

/**
 * <code>ReservedWordValue</code> is the class for storing declared ACL reserved words
 * like APP or STRING in a symbol table.
 * <p>
 * @see Value
 * @see ReservedWordCommand
 */
class ReservedWordValue extends Value {

    private static final long serialVersionUID = 1L;
	int dataType;

    public ReservedWordValue(Token token, int dataType) {
	super(token);
	this.dataType = dataType;
    }

    /**
     * The type code is set per instance by the constructor, not fixed by the class.
     */
    public int dataType() {
    	return dataType;
    }
    
	public int size() {
		return 1;
	}

	/**
	 * The index is ignored, and the word's own token text is always returned.
	 */
	public String stringValue(int index) {
		return token.text;
	}

}
