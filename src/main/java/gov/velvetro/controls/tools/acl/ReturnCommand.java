/*
 * Ends a gosub or onerror block: it finds the first context-stack entry opened by either command,
 * pops that many contexts plus one, and resumes just after the gosub or after the command that
 * failed.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;

class ReturnCommand extends Command {

	void parse(Parser parser) throws ParseException, IOException {
		scanToEndOfCommand(parser.scan);
	}

	void execute(Runtime rt) throws RuntimeException {
		Context[] cstack = rt.getContextStack();
		for (int i = 0; i < cstack.length; i++) {
			if (cstack[i].command instanceof GosubCommand) { 
				for (int j = 0; j <= i; j++) {
					rt.popContext();
					rt.setNextCommandExecuteIndex(cstack[i].command.commandIndex + 1);
				}
				break;
			} else if (cstack[i].command instanceof OnerrorCommand) { 
				for (int j = 0; j <= i; j++) {
					rt.popContext();
					rt.setNextCommandExecuteIndex(((OnerrorCommand)cstack[i].command).commandInError.commandIndex + 1);
				}
				break;
			}
		}
	}

}
