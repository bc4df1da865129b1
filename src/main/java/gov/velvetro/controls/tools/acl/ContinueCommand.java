package gov.velvetro.controls.tools.acl;

import java.io.IOException;

/**
 * Command implementation for the continue statement which causes execution to
 * jump to the next iteration of a loop.
 */
public class ContinueCommand extends Command {
    LoopingCommand loopingCommand; // the looping command to continue for

    
    @Override
    void parse(Parser parser) throws ParseException, IOException {
        Scanner scan = parser.scan;

        // Determine which command this value is suppose to repeat for.
        Context contexts[] = parser.contextStack.toArray();
        // The innermost context comes first, so the nearest enclosing loop is chosen.
        for (int i = 0; i < contexts.length; i++) {
            if (contexts[i].command instanceof LoopingCommand) {
                loopingCommand = (LoopingCommand)contexts[i].command;
                scanToEndOfCommand(scan);
                return;
            }
        }

        // We were not in the context of a looping command.
        throw new ParseException("continue not in context of a loop", token);
    }

    
    @Override
    void execute(Runtime runtime) {
        // Unlike break, the loop's own context stays on the stack. Execution restarts at the
        // looping command itself.
        while (runtime.currentContext() != loopingCommand.context) {
            runtime.popContext();
        }
        runtime.setNextCommandExecuteIndex(loopingCommand.commandIndex);
    }
}
