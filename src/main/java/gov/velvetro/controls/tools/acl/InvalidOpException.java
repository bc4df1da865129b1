/*
 * Thrown by value operations that don't apply to an operand's type, such as IntegerValue's bitwise
 * and/or.
 */
package gov.velvetro.controls.tools.acl;

class InvalidOpException extends Exception
{
  private static final long serialVersionUID = 1L;
}
