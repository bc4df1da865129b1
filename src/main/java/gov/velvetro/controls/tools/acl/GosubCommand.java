/*
 * Reads a label name while parsing, resolves it to its LabelCommand in parseComplete, and at run
 * time jumps to that label's command index.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;

public class GosubCommand extends Command
{
  Token labelName;
  Context contextStack[];
  LabelCommand labelCommand = null;

  void parse(Parser parser) throws ParseException, IOException
  {
    Scanner scan = parser.scan;

    labelName = scan.nextToken();

    context = new Context(this);

    scanToEndOfCommand(scan);

  }

  void parseComplete(Parser parser) throws ParseException
  {
    // An unknown label is reported against the label token itself, not the gosub command.
    labelCommand = parser.getLabel(labelName.text);
    if (labelCommand == null)
    {
      throw new ParseException("label '" + labelName.text + "' not found",
          labelName);
    }
  }

  void execute(Runtime runtime) throws RuntimeException
  {
    // Only the next command index changes; no runtime context is popped here, unlike GotoCommand.
    runtime.setNextCommandExecuteIndex(labelCommand.commandIndex);
  }
}
