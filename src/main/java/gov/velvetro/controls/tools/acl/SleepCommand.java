/*
 * Parses one expression and, when run, pauses the current thread for its integer value in
 * milliseconds.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;

class SleepCommand extends Command {
    Expression exp;
    
    @Override
    void parse(Parser parser) throws ParseException, IOException {
        exp = new Expression(parser.scan);
        scanToEndOfCommand(parser.scan);
    }
    
    @Override
    void execute(Runtime runtime) throws RuntimeException, RemoteException {
        Value value = exp.evaluate(runtime);
        try {
            // Any exception from sleeping, interruption included, is rethrown as an Error carrying
            // its message.
            Thread.sleep(value.intValue());
        } catch (Exception e) {
            throw new Error("Sleep interrupted: " + e.getMessage());
        }
    }
}
