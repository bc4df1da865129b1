/*
 * Holds the major and minor tick counts for an axis.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot;

public class TickMarks
{
  public int minorTicks;
  public int majorTicks;


  public TickMarks()
  {
    majorTicks = 1;
    minorTicks= 1;
  }


  public TickMarks( int major, int minor )
  {
    // Counts of zero or less become 1, so (5, 0) gives 5 major and 1 minor.
    majorTicks = (major > 0 ? major : 1);
    minorTicks = (minor > 0 ? minor : 1);
  }
}
