/*
 * At parse time, else must sit inside an open if or elseif block. It links that block's nextBlock
 * to itself and replaces the block's context with its own, so endif can close it later. At run
 * time it falls into its block only if no earlier branch ran; otherwise it jumps to the endif.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;

class ElseCommand extends IfConstruct {
    void parse(Parser parser) throws ParseException, IOException {
        Scanner scan = parser.scan;
        Context context = parser.currentContext();

        // This check must come first because ElseCommand is itself an IfConstruct; without it, a
        // second else would be accepted.
        if (context.command instanceof ElseCommand)
            throw new ParseException(
                    "only one else allowed in an if command block", token);
        else if (context.command instanceof IfConstruct) {
            IfConstruct construct = (IfConstruct) context.command;
            ifCommand = construct.ifCommand;
            construct.nextBlock = this;
            parser.popContext();
            this.context = parser.pushContext(new Context(this));

            scanToEndOfCommand(scan);
        } else
            throw new ParseException("else without if", token);
    }

    ParseException generateContextParseException() {
        return new ParseException("no endif command found", token);
    }

    void execute(Runtime run) throws RuntimeException, RemoteException {
        // No earlier branch ran, so this block is marked as taken and execution falls through into
        // it.
        if (ifCommand.executedBlock == false) {
            ifCommand.executedBlock = true;
        } else {
            run.setNextCommandExecuteIndex(ifCommand.endifCommand.commandIndex);
        }
    }
}
