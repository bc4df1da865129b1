/*
 * Jumps to a label that must lie in a context enclosing the goto. Parsing keeps a copy of the
 * parser's context stack; parseComplete resolves the label and checks that its context is in that
 * copy; execution pops runtime contexts until the label's context is current, then jumps.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;

public class GotoCommand extends Command 
{
	Token labelName;
	Context contextStack[];
	LabelCommand labelCommand = null;
	
	void parse(Parser parser) throws ParseException,IOException {
		
		Scanner scan = parser.scan;
		labelName = scan.nextToken();
		// A copy of the stack as it stands at this goto, used later to check that the label's
		// context encloses it.
		contextStack = parser.contextStack.toArray();
		scanToEndOfCommand(scan);
	}

	void parseComplete(Parser parser) throws ParseException {
		labelCommand = parser.getLabel(labelName.text);
		if (labelCommand != null) {
			int i;
			for (i=0;i<contextStack.length;i++) {
				if (contextStack[i] == labelCommand.context) {
					break;
				}
			}
			// The loop ran to the end without a match, so the label sits in a context that doesn't
			// enclose the goto.
			if (i == contextStack.length) {
				throw new ParseException("goto label out of context", token);
			}
		} else {
			throw new ParseException("label '"+labelName.text+"' not found", labelName);
		}
	}
	

	void execute(Runtime runtime) throws RuntimeException {
		// This relies on the label's context being on the runtime stack; parseComplete only
		// accepts labels whose context enclosed the goto when it was parsed.
		while (runtime.currentContext() != labelCommand.context) {
            runtime.popContext();
		}
		runtime.setNextCommandExecuteIndex(labelCommand.commandIndex);
	}
}
