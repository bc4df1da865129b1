/*
 * At parse time, endwhile binds itself as endOfLoopCommand of the innermost open while and closes
 * that parse context. At run time it jumps back to the command that owns the current runtime
 * context.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;

class EndwhileCommand extends Command {

    EndwhileCommand() {
        super();
    }

    void parse(Parser parser) throws ParseException, IOException {
        Context context = parser.currentContext();

        if (context.command instanceof WhileCommand)
            ((WhileCommand) context.command).endOfLoopCommand = this;
        else
            throw new ParseException("unmatched endwhile command", token);

        parser.popContext();
    }

    void execute(Runtime run) throws RuntimeException {
        run.setNextCommandExecuteIndex(run.currentContext().command.commandIndex);
    }

}
