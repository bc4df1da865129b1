/*
 * Holds one marker-shape code for a plot, taken from the ten constants; the no-argument
 * constructor picks POINT.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot;

public class PlotSymbol
{
  public final static int POINT          = 1;
  public final static int EKS            = 2;
  public final static int PLUS           = 3;
  public final static int STAR           = 4;
  public final static int CIRCLE         = 5;
  public final static int FILLED_CIRCLE  = 6;
  public final static int BOX            = 7;
  public final static int FILLED_BOX     = 8;
  public final static int DIAMOND        = 9;
  public final static int FILLED_DIAMOND = 10;

  public int plotSymbol;


  public PlotSymbol()
  {
    plotSymbol = POINT;
  }


  public PlotSymbol( int symbol )
  {
    // The value is stored unchecked, so a code outside 1 to 10 is kept as given.
    plotSymbol = symbol;
  }
}
