/*
 * Parses an optional expression after the exit command and, when run, passes that expression's
 * integer value to run.exit, or 0 when none was given.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;

public class ExitCommand extends Command{

    Expression exp = null;

    void parse(Parser p)
            throws ParseException, IOException{
        Scanner scan = p.scan;
        if(!endOfCommand(scan)){
            exp = new Expression(scan);
        }
    }

    void execute(Runtime run)
            throws RuntimeException, RemoteException{
        run.exit(exp == null ? 0 : exp.evaluate(run).intValue());
    }
}
