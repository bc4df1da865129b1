/*
 * Parses each expression up to the end of the command, then at run time prints each one's string
 * value in order on one line, with no separator between them, and ends the line.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

public class PrintCommand extends Command {

    static final int ST_SEEKING     = 0;
    static final int ST_QUALIFIER   = 1;

    Scanner scan;
    ArrayList<Expression> expressions = new ArrayList<Expression>();

    void parse(Parser parser) throws ParseException, IOException {
	scan = parser.scan;

	while (!endOfCommand(scan)) {
	    expressions.add(new Expression(scan));
	}
    }

    void execute(Runtime runtime) throws RuntimeException, RemoteException {
	for (int i = 0; i < expressions.size(); i++) {
	    runtime.out.print(expressions.get(i).evaluate(runtime).stringValue());
	}
   		runtime.out.println();
    }

}
