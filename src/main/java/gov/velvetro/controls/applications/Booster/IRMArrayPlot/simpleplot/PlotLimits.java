package gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot;

/**
 * The data range a plot series is drawn in: x from xMin to xMax, y from yMin to yMax. The
 * constructor takes them as two corners, (xMin, yMin) then (xMax, yMax). PlotPanel keeps the
 * object itself and rewrites its fields on a log axis.
 */
public class PlotLimits
{
   /** Lower x limit. **/
   public double xMin;
   /** Lower y limit. **/
   public double yMin;
   /** Upper x limit. **/
   public double xMax;
   /** Upper y limit. **/
   public double yMax;

   /**
    * Constructs limits from the lower left and upper right corners.
    */
   public PlotLimits(double xMin, double yMin, double xMax, double yMax)
   {
      this.xMin = xMin;
      this.yMin = yMin;
      this.xMax = xMax;
      this.yMax = yMax;
   }
}
