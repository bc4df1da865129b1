/*
 * Base for loop commands, holding the end-of-loop command that exits jump past.
 */
package gov.velvetro.controls.tools.acl;

abstract class LoopingCommand extends Command
{
  Command endOfLoopCommand = null;
}
