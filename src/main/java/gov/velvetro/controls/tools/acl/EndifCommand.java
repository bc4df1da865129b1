/*
 * At parse time, endif closes the open if block. It becomes the last branch's nextBlock, so a
 * false elseif jumps here. It is also recorded as the if command's endifCommand. At run time it
 * pops one runtime context.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;

class EndifCommand extends Command {

    EndifCommand() {
        super();
    }

    void parse(Parser parser) throws ParseException, IOException {
        Context context = parser.currentContext();

        if (context.command instanceof IfConstruct) {
            IfConstruct outermostIf = (IfConstruct) context.command;
            outermostIf.nextBlock = this;
            outermostIf.ifCommand.endifCommand = this;
            parser.popContext();
        } else
            throw new ParseException("endif without if", token);
    }

    void execute(Runtime run) throws RuntimeException {
        run.popContext();
    }

}
