/*
 * Counted loop: parsing reads an iteration-count expression, an optional counter variable and an
 * optional initial value after '=', then pushes a context. contextBegin evaluates these once, and
 * each execute either runs one more pass or, when the count is used up, pops the context and jumps
 * past the end of the loop. With count 3 and init 5, the body sees the counter as 5, 6 and 7, and
 * the fourth execute exits.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;

public class LoopCommand extends LoopingCommand
{
  Expression iterationExp = null;
  VariableSpec counterVar = null;
  Expression counterInit = null;
  int loopIterationCounter, counter;
  Value arrayIndexValue;

  void parse(Parser parser) throws ParseException, IOException
  {
    Scanner scan = parser.scan;
    context = parser.pushContext(new Context(this));
    iterationExp = new Expression(scan);
    if (scan.lookAhead(1).type == 39) // identifier
      counterVar = parser.getVariableSpec();
    if (scan.lookAhead(1).type == 8) // '='
    {
      scan.nextToken();
      counterInit = new Expression(scan);
    }
    scanToEndOfCommand(scan);
  }

  void contextBegin(Runtime runtime) throws RuntimeException, RemoteException
  {
    // The count is evaluated once on entry, so changes inside the body don't alter the number of
    // passes.
    loopIterationCounter = iterationExp.evaluate(runtime).intValue();

    // Set the initial value for the counter variable if any...
    if (counterVar != null)
    {
      counter = (counterInit == null) ? 0
          : counterInit.evaluate(runtime).intValue();
      // The array index is also fixed at entry and reused on every pass.
      arrayIndexValue = counterVar.getArrayIndexValue(runtime);
      runtime.setSymbolValue(counterVar.getName(), arrayIndexValue,
          new IntegerValue(counterVar.getName(), counter));
    }
  }

  void execute(Runtime runtime) throws RuntimeException
  {
    if (loopIterationCounter == 0)
    {
      runtime.popContext();
      // The +1 skips the end-of-loop command itself.
      runtime.setNextCommandExecuteIndex(endOfLoopCommand.commandIndex + 1);
    }
    else
    {
      loopIterationCounter--;
      if (counterVar != null)
      {
        // Stores the current counter, then increments it for the next pass.
        runtime.setSymbolValue(counterVar.getName(), arrayIndexValue,
            new IntegerValue(counterVar.getName(), counter++));
      }
    }
  }

  ParseException generateContextParseException()
  {
    return (new ParseException("no endloop command found", token));
  }
}
