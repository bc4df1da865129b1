/*
 * Wraps Math.min as a static helper for integers.
 */
package gov.velvetro.controls.webapps.codewatch2;

public class MiscUtils
{
  public static int
    min(final int i1, final int i2)
  {
    return Math.min(i1, i2);
  }
}
