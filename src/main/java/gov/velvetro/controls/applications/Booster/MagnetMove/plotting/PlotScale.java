package gov.velvetro.controls.applications.Booster.MagnetMove.plotting;

/**
 * Horizontal and vertical axes of a plot can be either linear or
 * logarithmic.
 */
public class PlotScale
{
   public static final int LINEAR = 0;
   public static final int LOG10 = 1;

   public int plotScale;

   /**
    * Construct plot scale for "linear," the default.
    */
   public PlotScale()
   {
      plotScale = LINEAR;
   }

   /**
    * Construct plot scale type.
    * @param scaleType plot axis scale type (linear or logarithmic)
    */
   public PlotScale(int scaleType)
   {
      // Any int is stored; values other than LINEAR and LOG10 are not rejected.
      plotScale = scaleType;
   }

   // Base 10 logarithm
   private static final double LOG10SCALE = 1.0/Math.log(10.0);
   /**
    * Math.log gives negative infinity at zero and NaN below it, so only positive values suit a
    * LOG10 axis.
    */
   public static double log10(double value) { return (Math.log(value) * LOG10SCALE); }
   /**
    * Inverse of log10: exp10(2) is 100 up to rounding.
    */
   public static double exp10(double value) { return (Math.exp(value/LOG10SCALE)); }
}
