/*
 * Holds an axis scale choice, linear or base-10 log, plus static helpers that convert values to
 * and from base-10 exponents.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot;

public class PlotScale
{
    public static final int LINEAR = 0;
    public static final int LOG10  = 1;
    
    private static final double LOG10SCALE = 1.0d/(Math.log(10.0d));

    public int plotScale;

    public PlotScale()
    {
        plotScale = LINEAR;
    }

    public PlotScale(int scale)
    {
        plotScale = scale;
    }
    
    public static double log10(double input)
    {
        return Math.log(input) * LOG10SCALE;
    }
    
    /**
     * Inverse of log10, for example exp10(2) gives about 100.
     */
    public static double exp10(double input)
    {
        return Math.exp(input/LOG10SCALE);
    }
}
