package gov.velvetro.controls.applications.Booster.MagnetMove.plotting;

/**
 * Different plots may show different symbols at data points.
 */
public class PlotSymbol
{
   /** POINT denotes a single pixel. **/
   public static final int POINT           = 1;
   /** EKS denotes an X measure. **/
   public static final int EKS             = 2;
   /** PLUS denotes a plus sign measure **/
   public static final int PLUS            = 3;
   /** STAR denotes an asterisk measure. **/
   public static final int STAR            = 4;
   /** CIRCLE denotes an unfilled circle. **/
   public static final int CIRCLE          = 5;
   /** FILLED_CIRCLE denotes a filled circle. **/
   public static final int FILLED_CIRCLE   = 6;
   /** BOX denotes an unfilled box. **/
   public static final int BOX             = 7;
   /** FILLED_BOX denotes a filled box. **/
   public static final int FILLED_BOX      = 8;
   /** DIAMOND denotes an unfilled diamond. **/
   public static final int DIAMOND         = 9;
   /** FILLED_DIAMOND denotes a filled diamond. **/
   public static final int FILLED_DIAMOND  = 10;

   /**
    * Holds one of the constants above; numbering starts at 1, so 0 matches no symbol.
    */
   public int plotSymbol;

   /**
    * Constructs a default plot symbol of a simple point.
    */
   public PlotSymbol()
   {
      plotSymbol = POINT;
   }

   /**
    * Constructs a plot symbol of the given type.
    *
    * @param symbolType the type of symbol.
    */
   public PlotSymbol(int symbolType)
   {
      // The type is stored unchecked; values outside 1 to 10 are kept as given.
      plotSymbol = symbolType;
   }
}
