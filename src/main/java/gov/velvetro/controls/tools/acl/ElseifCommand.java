/*
 * At parse time, elseif attaches itself after an open if or elseif block, takes over that block's
 * context and parses its own condition. At run time it either evaluates the condition or skips
 * straight to the endif. A false condition jumps to nextBlock, which is the next elseif, the else
 * or the endif.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;

class ElseifCommand extends IfConstruct {

    Expression exp;

    ElseifCommand() {
        super();
    }

    void parse(Parser parser) throws ParseException, IOException {
        Scanner scan = parser.scan;
        Context context = parser.currentContext();

        // Tested before the IfConstruct case because ElseCommand is an IfConstruct too; this
        // rejects an elseif that follows else.
        if (context.command instanceof ElseCommand)
            throw new ParseException("else must be last in an if command block",
                    token);
        else if (context.command instanceof IfConstruct) {
            IfConstruct construct = (IfConstruct) context.command;
            ifCommand = construct.ifCommand;
            construct.nextBlock = this;
            parser.popContext();
            this.context = parser.pushContext(new Context(this));

            // get elseif expression
            exp = new Expression(scan);

            scanToEndOfCommand(scan);
        } else
            throw new ParseException("elseif without if", token);
    }

    ParseException generateContextParseException() {
        return new ParseException("no endif command found", token);
    }

    /**
     * If an earlier branch already ran, the condition is not evaluated at all and control jumps to
     * the endif.
     */
    void execute(Runtime run) throws RuntimeException, RemoteException {
        if (ifCommand.executedBlock == false) {
            if (exp.evaluate(run).booleanValue() == true)
                ifCommand.executedBlock = true;
            else
                run.setNextCommandExecuteIndex(nextBlock.commandIndex);
        } else
            run.setNextCommandExecuteIndex(ifCommand.endifCommand.commandIndex);
    }
}
