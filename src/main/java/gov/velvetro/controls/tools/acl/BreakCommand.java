package gov.velvetro.controls.tools.acl;

import java.io.IOException;

/**
 * Command implementation for the break statement.
 */
public class BreakCommand extends Command {
    LoopingCommand loopingCommand; // looping command to break out of (determined at parse time)

    @Override
    void parse(Parser parser) throws ParseException, IOException {
        Scanner scan = parser.scan;

        // Determine which command this value is suppose to break out of.
        Context contexts[] = parser.contextStack.toArray();
        // The array lists the innermost context first, so break binds to the nearest enclosing
        // loop.
        for (int i = 0; i < contexts.length; i++) {
            if (contexts[i].command instanceof LoopingCommand) {
                loopingCommand = (LoopingCommand)contexts[i].command;
                scanToEndOfCommand(scan);
                return;
            }
        }

        // We were not in the context of a looping command.
        throw new ParseException("break/exitloop not in context of a loop", token);
    }

    @Override
    void execute(Runtime runtime) throws RuntimeException {
        // Unwind nested contexts down to the end-of-loop context, then pop that one too so the
        // loop is left entirely.
        while (runtime.currentContext() != loopingCommand.endOfLoopCommand.context) {
            runtime.popContext();
        }
        runtime.popContext();

        // Set the next instruction to be executed to that right after
        // the looping command's end of loop command.
        runtime.setNextCommandExecuteIndex(loopingCommand.endOfLoopCommand.commandIndex + 1);
    }
}
