/*
 * Checked error that carries the token where a run failed, so that toString can show the line
 * number and mark the column in the source line.
 */
package gov.velvetro.controls.tools.acl;

public class RuntimeException extends Exception {

	private static final long serialVersionUID = 1L;

	Token token;
	
	public RuntimeException(String msg, Token token, Throwable x) {
		super(msg, x);
		this.token = token;
	}

	public RuntimeException(String msg, Token token) {
		this(msg, token, null);
	}

	public RuntimeException(String msg, Throwable x) {
		this(msg, null, x);
	}

	public RuntimeException(String msg) {
		this(msg, null, null);
	}
	
	public void setToken(Token token) {
		this.token = token;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer("Runtime error: ");
		if(token != null) {
			sb.append("line ");
			sb.append(token.line);
			sb.append(": ");
			sb.append(getMessage());
			sb.append('\n');
			sb.append(token.lineText);
			sb.append('\n');
			for (int i = 0; i < token.column - 1; i++) {
				sb.append('-');
			}
			sb.append('^');
		} else {
			sb.append(getMessage());
		}
		return sb.toString();
	}

}
