/*
 * Opens an if block: parsing pushes a new context and reads the condition. At run time a true
 * condition falls through into the block and sets executedBlock, and a false one jumps to
 * nextBlock.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;

public class IfCommand extends IfConstruct
{
  Expression exp = null;
  Command endifCommand = null;
  boolean executedBlock;

  void parse(Parser parser) throws ParseException, IOException
  {
    Scanner scan = parser.scan;

    // The if command is the head of its own chain, so it points ifCommand at itself.
    ifCommand = this;

    context = parser.pushContext(new Context(this));
    exp = new Expression(scan);

    scanToEndOfCommand(scan);
  }

  void contextBegin(Runtime runtime) throws RuntimeException
  {
    // Cleared each time the context begins, so a block run on an earlier entry doesn't carry over.
    executedBlock = false;
  }

  void execute(Runtime runtime) throws RuntimeException, RemoteException
  {
    if (exp.evaluate(runtime).booleanValue())
    {
      executedBlock = true;
    }
    else
    {
      // nextBlock must already be linked before execution, or this throws a NullPointerException.
      runtime.setNextCommandExecuteIndex(nextBlock.commandIndex);
    }
  }

  ParseException generateContextParseException()
  {
    return (new ParseException("no endif command found", token));
  }
}
