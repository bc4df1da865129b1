package gov.velvetro.controls.applications.Booster.MagnetMove.plotting;

/**
 * Different plots may show data as a collection of points, lines, a histogram,
 * or bar chart.
 */
public class PlotType
{
	/** POINT denotes points drawn at x/y coordinates. **/
   public static final int POINT = 1;
   /** LINE denotes points drawn at x/y coordinates joinded by lines. **/
   public static final int LINE  = 2;
   /** HISTO denotes  histogram consisting of a horizontal lie drawn at x greater
    * than the previous point folowed by a vertical line down or up to the next
    * point. **/
   public static final int HISTO = 3;
   /** BAR denotes a bar chart drawn from the x axis to the x/y point. **/
   public static final int BAR   = 4;

   /** Alias for HISTO. **/
   public static final int VERT_HISTO = 3;
   /** Alias for BAR. **/
   public static final int VERT_BAR   = 4;

   /** HORZ_HISTO denotes histgram drawn with vertical lines joining horizontal ones. **/
   public static final int HORZ_HISTO = 5;

   /** HORZ_BAR denotes bar drawn with lines from the y axis to the x value and then
    * to the next x value at the same y value. Both of these joined to the next y value
    * at the new x value. **/
   public static final int HORZ_BAR   = 6;

   /** Type of plot for plot series. **/
   public int plotType;

   /** Relative width of bars of bar chart as a fraction of the inter-sample interval. **/
   public double widthScale;

   /**
    * Constructs the default PlotType consisting of only scattered points.
    */
   public PlotType()
   {
      plotType = POINT;
      widthScale = 1.0;
   }
   /**
    * Constructs a PlotType of the given type.
    *
    * @param type one of the POINT, LINE, VERT_HISTO, VERT_BAR,
    * HORZ_HISTO, HORZ_BAR values.
    */
   public PlotType(int type)
   {
      // The type is stored unchecked. Because VERT_HISTO equals HISTO and VERT_BAR equals BAR, a
      // switch on plotType cannot list both names of a pair as cases.
      plotType = type;
      widthScale = 1.0;
   }
   /**
    * Constructs a PlotType to handle points, hisograms and bar charts.
    *
    * @param type one of the POINT, LINE, VERT_HISTO, VERT_BAR,
    * HORZ_HISTO, HORZ_BAR values.
    * @param relativeBarWidth factor (0 to 1) denoting fraction of between-sample
    * distance to use in bar chart computation. Values greater than 1 are
    * limited to 1. Ignored for POINT and LINE.
    */
   public PlotType(int type, double relativeBarWidth)
   {
      plotType = type;
      // POINT and LINE draw no bars, so the width argument is ignored and 1.0 kept.
      if (type == PlotType.POINT || type == PlotType.LINE)
      {
         widthScale = 1.0;
      }
      else
      {
         // Only values above 1 are clamped: 1.7 becomes 1.0, while 0.5, zero or a negative width
         // is stored as given.
         widthScale = (relativeBarWidth > 1.0) ? 1.0 : relativeBarWidth;
      }
   }
}
