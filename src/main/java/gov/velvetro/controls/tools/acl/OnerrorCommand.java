package gov.velvetro.controls.tools.acl;

import java.io.IOException;

/**
 * The <code>OnerrorCommand</code> class represents the AclTcl <code>on_error</code> command, which
 * sets the error handler command of the current context.
 * <p>
 * Qualifiers:<br>
 *   -show_errors  Show errors<br>
 * <p>
 * @see         Command
 */
public class OnerrorCommand extends Command {

    /** The name of the label to go if an error is detected. */
    Token      labelName  = null;
    LabelCommand labelCommand = null;
    Command    commandInError = null;
    boolean    showErrors = false;

    /**
     * The command gets its own Context so that RetryCommand can find it on the runtime context
     * stack. Qualifiers may come before or after the single label name; a second name is rejected.
     */
    void parse(Parser parser) throws ParseException, IOException {
	Scanner scan = parser.scan;
	context = new Context(this);
	while (!endOfCommand(scan)) {
	    if (scan.lookAheadAndEat(1)) {
		parseQualifier(scan.nextToken());
	    } else if (labelName == null) {
		labelName = scan.nextToken();
		log.finest("label: " + scan.lookAhead(1));
	    } else {
		throw new ParseException("unknown input", scan.nextToken());
	    }
	}
	if (labelName == null) throw new ParseException("no label specified", token);
    }

    public void parseQualifier_show_errors() throws ParseException, IOException {
	showErrors = true;
    }

    /**
     * This runs after every command has been parsed, so on_error may name a label defined later in
     * the source.
     */
    void parseComplete(Parser parser) throws ParseException {
	labelCommand = parser.getLabel(labelName.text);
	if (labelCommand == null) {
	    throw new ParseException("label '" + labelName.text + "' not found", labelName);
	}
    }

    /**
     * Only registers this command as the handler; nothing is jumped to here.
     */
    void execute(Runtime runtime) {
	runtime.setErrorHandlerCommand(this);
    }

}
