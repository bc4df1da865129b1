/*
 * At parse time, endloop binds itself as endOfLoopCommand of the innermost open loop and closes
 * that parse context. At run time it jumps back to the command that owns the current runtime
 * context.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;

class EndloopCommand extends Command {

    EndloopCommand() {
        super();
    }

    void parse(Parser parser) throws ParseException, IOException {
        Context context = parser.currentContext();

        if (context.command instanceof LoopCommand)
            ((LoopCommand) context.command).endOfLoopCommand = this;
        else
            throw new ParseException("unmatched endloop command", token);

        parser.popContext();
    }

    void execute(Runtime run) throws RuntimeException {
        run.setNextCommandExecuteIndex(run.currentContext().command.commandIndex);
    }

}
