package gov.velvetro.controls.tools.acl;

import java.io.IOException;

class RetryCommand extends Command {

    void parse(Parser parser) throws IOException {
        scanToEndOfCommand(parser.scan);
    }

	void execute(Runtime runtime) {
		Context[] contextStack = runtime.getContextStack();
		// Popping i+1 contexts assumes that element 0 is the innermost context. If no on_error
		// context is on the stack, retry does nothing and execution simply continues.
		for (int i=0; i < contextStack.length; i++) {
			// find the first on_error command on the context stack
			if (contextStack[i].command instanceof OnerrorCommand) {
				/* Reset the stack and the point of execution to the command in error.
				 * The +1 is to include the "on_error" command in the context.
				 */
				for (int j=0; j < i+1; j++) {
					runtime.popContext(); 
					// Execution resumes at the command in error, so that command runs again.
					runtime.setNextCommandExecuteIndex(((OnerrorCommand)contextStack[i].command).commandInError.commandIndex);
				}
				return;
			}
		}
	}

	
}
