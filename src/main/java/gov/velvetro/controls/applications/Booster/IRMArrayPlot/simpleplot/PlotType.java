/*
 * Holds how a data set is drawn: a type code and a bar width scale.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot;

public class PlotType
{
  public final static int  POINT = 1;
  public final static int  LINE = 2;
  public final static int  HISTO = 3;
  public final static int  BAR = 4;
  /**
   * VERT_HISTO and VERT_BAR reuse the codes of HISTO and BAR, so each pair is the same type.
   */
  public final static int  VERT_HISTO = 3;
  public final static int  VERT_BAR = 4;
  public final static int  HORZ_HISTO = 5;
  public final static int  HORZ_BAR = 6;

  public int  plotType;
  public double widthScale;


  public PlotType()
  {
    plotType = POINT;
    widthScale = 1.0;
  }


  public PlotType( int type )
  {
    plotType = type;
    widthScale = 1.0;
  }


  public PlotType( int type, double scale )
  {
    plotType = type;
    // Points and lines ignore the scale; other types cap it at 1.0, so (BAR, 1.5) stores 1.0 and
    // (BAR, .2) stores .2.
    if( type == POINT || type == LINE )
      widthScale = 1.0;
    else
      widthScale = (scale > 1.0 ? 1.0 : scale);
  }
}
