package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * The <code>ResizeCommand</code> class implements the resize command of the AclTcl language which
 * can be used to set the size of arrays.
 * <p>
 * Syntax: resize [-static]  <code>symbol</code>  <code>size-expression</code><br>
 * <p>
 * Qualifiers: <br> 
 *   -static    the array may no longer be resized after running this command.<br>
 */
public class ResizeCommand extends Command {

	boolean allowMoreResizing = true;
	Expression newSizeExp = null;
	Token symbolName = null;

	void parse(Parser parser) throws ParseException, IOException {
		Scanner scan = parser.scan;
		// The first non-qualifier token is the symbol name, and the rest is one size expression; a
		// third operand is rejected. Qualifiers may appear anywhere in the command.
		while (!endOfCommand(scan)) {
			if (scan.lookAheadAndEat(1)) {
				parseQualifier(scan.nextToken());
			} else {
				if (symbolName == null) {
					symbolName = scan.nextToken();
				} else {
					if (newSizeExp != null) {
						throw new ParseException("Bad resize command format", scan.lookAhead(1));
					}
					newSizeExp = new Expression(scan);
				}
			}
		}
	}

	public void parseQualifier_static() {
		allowMoreResizing = false;
	}

	/**
	 * Executes the resize command.
	 */
	void execute(Runtime runtime) throws RuntimeException, RemoteException {
		// With -static, false is passed on, so the array cannot be resized again after this
		// command.
		runtime.getSymbolValue(symbolName).resize(newSizeExp.evaluate(runtime).intValue(), allowMoreResizing);
	}

}
