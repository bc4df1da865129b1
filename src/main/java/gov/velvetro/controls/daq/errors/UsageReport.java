/*
 * Has no state, and toString returns null rather than a string.
 */
package gov.velvetro.controls.daq.errors;

public class
UsageReport
{
  public String toString() {
    return null;
  }
}
