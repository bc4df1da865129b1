/*
 * Jump target for goto and gosub; parsing skips the rest of its command, and running it does
 * nothing.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;

public class LabelCommand extends Command
{
  void parse(Parser parser) throws ParseException, IOException
  {
    scanToEndOfCommand(parser.scan);
  }

  void execute(Runtime runtime) throws RuntimeException
  {
    /* no operation */
  }
}
