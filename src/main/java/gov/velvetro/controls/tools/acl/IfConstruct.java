/*
 * Shared links for commands in an if chain: the opening if and the next block.
 */
package gov.velvetro.controls.tools.acl;

abstract class IfConstruct extends Command
{
  IfCommand ifCommand;
  Command nextBlock;
}
