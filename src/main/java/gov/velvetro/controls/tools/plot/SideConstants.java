/*
 * Exposes Side.LEFT and Side.RIGHT so that implementing classes can use them unqualified.
 */
package gov.velvetro.controls.tools.plot;

public interface SideConstants {

  public static final Side LEFT  = Side.LEFT;
  public static final Side RIGHT = Side.RIGHT;
}
