/*
 * Heads a while loop: parse opens a parser context for the matching endwhile and then reads the
 * condition. Each execute evaluates the condition; when it is false, the runtime context is popped
 * and control jumps just past the loop's end command.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;

public class WhileCommand extends LoopingCommand
{
    Expression exp = null;

    void parse(Parser parser) throws ParseException, IOException
    {
        Scanner scan = parser.scan;

        context = parser.pushContext(new Context(this));
        exp = new Expression(scan);
        scanToEndOfCommand(scan);
    }

    void execute(Runtime rt) throws RuntimeException, RemoteException
    {
        if (!exp.evaluate(rt).booleanValue())
        {
            rt.popContext();
            rt.setNextCommandExecuteIndex(endOfLoopCommand.commandIndex + 1);
        }
    }

    ParseException generateContextParseException()
    {
        return new ParseException("no endwhile command found", token);
    }
}
