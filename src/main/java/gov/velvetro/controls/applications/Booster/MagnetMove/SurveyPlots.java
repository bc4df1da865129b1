/*
 * Builds plot windows of survey values laid out around a ring of 24 periods with four short
 * straights each. Each public method replaces the `frame` field with a new `PlotWindow`, runs
 * `commonInit` to lay it out and center it, then calls one private routine that adds three, four
 * or six panels to that window. Data arrive as arrays indexed `[period][short straight]`, or
 * `[period][straight][magnet]` for the dispersion plots. Every panel collects the values it
 * accepts into a sum and a sum of squares, draws a gray horizontal line at their mean, and
 * replaces its placeholder title with the mean and rms. Which values count as missing (-999, zero
 * or non-positive) differs from routine to routine.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotAxis;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotLimits;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotPanel;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotSymbol;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotType;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotWindow;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.TickMarks;
import gov.velvetro.controls.applications.Booster.waller.utilities.PrintfFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

public  class SurveyPlots   {
      /**
       * Window that the private routines draw into; each public method creates a new one, so the
       * routines always act on the window from the most recent call.
       */
      private  PlotWindow frame;
      /**
       * Nothing in this class assigns this field, so it stays false and `commonInit` validates the
       * window instead of packing it.
       */
      private  boolean packFrame = false;

      /**
       * Indexed by short-straight number j (0..3) in `plotDispData`; each entry is multiplied by
       * 0.47196 when computing the x position.
       */
      private double gap_offset[] = {0.,1.,1.,2.};
      /**
       * Also indexed by j; each entry is multiplied by 1.17661 in the same x-position formula, so
       * only straights 2 and 3 receive this shift.
       */
      private double short_st_offset[] = {0.,0.,1.,1.};

    // Plot: vertical dispersion
    public void surveyPlotVertDisp( String title, double data[][][] ){
	// Each call creates a new window, and panels are added to it only after `commonInit` has
	// placed it.
	frame = new PlotWindow( title );
	commonInit();

	// A yscale of 4.0 gives every panel fixed y limits of -4 to +4.
	plotDispData( title, data, 4.0, "PERIOD", "MILLIMETERS", " mm" );
    }

    // Plot: roll
    public void surveyPlotVertRoll( String title, double data[][][] ){
	frame = new PlotWindow( title );
	commonInit();

	plotDispData( title, data, 4.0, "PERIOD", "MILLIRADS", " mrad" );
    }


    // Plot: Vertical Summary
    public void surveyPlotVertSummary( String title, String label[], double dh[][], double rl[][], double dv[][], double pi[][] ){
	frame = new PlotWindow( title );
	commonInit();
	verticalSummary ( label, dh, rl, dv, pi );
    }

    // Plot: radial dispersion
    public void surveyPlotHorzRDisp( String title, double data[][][] ){
	frame = new PlotWindow( title );
	commonInit();

	// The radial and S dispersion plots use ±10 limits instead of ±4.
	plotDispData( title, data, 10.0, "PERIOD", "MILLIMETERS", " mm" );
    }

    // Plot: horizontal S dispersion
    public void surveyPlotHorzSDisp( String title, double data[][][] ){
	frame = new PlotWindow( title );
	commonInit();

	plotDispData( title, data, 10.0, "PERIOD", "MILLIMETERS", " mm" );
    }

    // Plot: Horizontal Summary
    public void surveyPlotHorzSummary( String title, String label[], double rd[][], double sd[][], double mi[][] ){
	frame = new PlotWindow( title );
	commonInit();
	horizontalSummary ( label, rd, sd, mi );
    }

    // Plot: Straight Section Summary
    public void surveyPlotStraightSectSummary( String title, String label[], double vl[][], double rh[][], double hs[][] ){
	frame = new PlotWindow( title );
	commonInit();
	straightSectSummary ( label, vl, rh, hs );
    }

    // Plot: Magnet Measure 
    public  void surveyPlotMagnetMeasure( String title, String label[], 
					  double dh[][], double dv[][], double pi[][],
					  double sr[][], double sv[][], double py[][] )
    {
	frame = new PlotWindow( title, 4 );
	commonInit();
	magnetMeasure ( label, dh, dv, pi, sr, sv, py );
    }

    // Plot: Magnet Measure Summary
    public  void surveyPlotMagnetMeasureSummary( String title, String label[], 
						 double dh[][], double dv[][], double pi[][],
						 double sr[][], double sv[][], double py[][] )
    {
	frame = new PlotWindow( title, 4 );
	commonInit();
	magnetMeasureSummary ( label, dh, dv, pi, sr, sv, py );
    }


    // Common code
    private  void commonInit() {

	// The window is laid out here, before any panels have been added by the private plot routines.
	if (packFrame) 
	    frame.pack();
	else 
	    frame.validate();
    
	// Center the window
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Clamping to the screen keeps both centering offsets at zero or above. For example, a
	// 2000-pixel-wide frame on a 1920-pixel screen is placed at x = 0. Only the computed position
	// changes; the window itself is not resized here.
	Dimension frameSize  = frame.getSize();
	if (frameSize.height > screenSize.height) 
	    frameSize.height = screenSize.height;
	
	if (frameSize.width > screenSize.width) 
	    frameSize.width = screenSize.width;
	
	// Example: a 1920x1080 screen and an 800x600 frame give a location of (560, 240).
	frame.setLocation((screenSize.width - frameSize.width) / 2, 
			  (screenSize.height - frameSize.height) / 2);

    }


    // Plot Dispersion data
    private  void plotDispData( String title, double yvals[][][], double yscale, String period_label,
				 String dispersion, String units ) 
    {
       int i,j,k;
       // `yval` holds the two magnet readings of one short straight; only `mean[0]` is used.
       double xval, yval[] = new double[2], mean[] = new double[2];
       PrintfFormat perSum = new PrintfFormat( "%5.2f" );


       // Both axes are shared by all four panels; only their limits differ.
       PlotAxis xaxis = new PlotAxis( period_label, Color.blue, new TickMarks(6, 0), false );    // 6 major ticks
       PlotAxis yaxis = new PlotAxis(   dispersion, Color.blue, new TickMarks(8, 5), false );    // 8 major ticks, 5 minor ticks

       // Each panel covers six periods on the x axis. Panel `pan` runs from 1+6*pan to 7+6*pan,
       // matching the `per_no = pan*6+i` range plotted into it.
       PlotLimits pl[] = { new PlotLimits( 1.0, -yscale, 7.0, yscale),
                           new PlotLimits( 7.0, -yscale, 13.0, yscale),
			   new PlotLimits( 13.0, -yscale, 19.0, yscale),
			   new PlotLimits( 19.0, -yscale, 25.0, yscale)};

       PlotType type = new PlotType(2);
       PlotSymbol symbol = new PlotSymbol(7);

       // Declared outside the panel loop, so the mean line starts where the previous panel's line
       // ended: it spans 1 to 7, then 7 to 13, and so on.
       int mean_x = 1;
       for ( int pan=0; pan<4; pan++ ){
	 // The title is a placeholder; it is replaced with the computed statistics once every point of
	 // the panel is drawn.
	 PlotPanel panel = frame.addPlotPanel( "mean =  , rms = ", xaxis, yaxis );
         panel.addPlotAttributes( pl[pan], type, Color.blue, symbol );
         double sum   = 0.0;
         double sumsq = 0.0;
         int nval   = 0;
	 Point2D.Double meanp[] = new Point2D.Double[2];
         // The four panels together read periods 0..23, so `yvals` must supply at least 24
         // periods, 4 straights and 2 magnets.
         for ( i = 0; i < 6; i++ ) {                // PERIOD #
           int lwr_per = pan*6;	
	   int per_no = lwr_per +i;
           for ( j = 0; j < 4; j++ ) {	              // SHORT STRAIGHT #
	     Point2D.Double pointVal[] = new Point2D.Double[2];
             for ( k = 0; k < 2; k++ ) {              // MAGNET # ( 2 per short straight )
		 yval[k] =  yvals[per_no][j][k];
		 // Readings at or below -999 are neither plotted nor counted. Their slot in `pointVal` is
		 // left null.
		 if ( yval[k] > -999.00 ) {
	           // position along the ring in units of periods (19.75693 per period)
	           xval = ( per_no*19.75693 + 6.0 + short_st_offset[j]*1.17661 + ( j*2.91451 + k*2.91451 )
                                      + gap_offset[j]*0.47196 )/19.75693 + 1.0;


                   // The x position is measured in periods and starts at 1. Example: `per_no` 0, j
                   // 0, k 0 gives 6.0/19.75693 + 1 ≈ 1.304. `per_no` 0, j 3, k 1 gives (6 +
                   // 1.17661 + 4*2.91451 + 2*0.47196)/19.75693 + 1 ≈ 2.001.
                   pointVal[k] = new Point2D.Double( xval, yval[k] );
                   // The running sums cover the whole six-period panel, not a single straight;
                   // they feed the mean and rms below.
                   sum   = sum   + yval[k];
                   sumsq = sumsq + Math.pow( yval[k],2.0 );
                   nval++;
                 }
             }
              // One `drawPlot` call per short straight, passing both magnets of that straight
              // together.
              panel.drawPlot( pointVal );
          }
         }

         // If every reading in the panel was skipped, `nval` is 0 and both the mean and the rms
         // come out NaN.
         mean[0] = sum/nval;
         // The rms is the spread about the mean, sqrt(mean of squares − square of mean). Example:
         // readings 1 and 3 give sqrt(10/2 − 4) = 1.
         double rms = Math.sqrt( sumsq/nval -  Math.pow( mean[0],2.0 ) );

	 // The two points run from the panel's left edge to six periods to the right, at the height of
	 // the mean.
	 meanp[0] = new Point2D.Double( ( mean_x ), mean[0] );
	 mean_x += 6;
	 meanp[1] = new Point2D.Double( mean_x, mean[0] );

	  // Both statistics are formatted with "%5.2f" and followed by the units string, so 1.234
	  // prints as " 1.23 mm".
	  String Ptitle = title + "        mean = " + perSum.sprintf( mean[0] )+ units + " , rms = " + perSum.sprintf( rms ) + units;
          panel.drawPlot( meanp, Color.gray, new PlotSymbol(1));
	  panel.setPlotPanelTitle( Ptitle );
        }

    }

    private  void verticalSummary( String label[], double dh[][], double rl[][], double dv[][], double pi[][]  )
    {
       int i,j;
       double xval, mean[] = new double[2];
       PrintfFormat perSum = new PrintfFormat( "%5.2f" );

       // These arrays are indexed by panel number; `label[pan]` supplies the title prefix.
       String period []   =  {"PERIOD"      ,"PERIOD"   ,"PERIOD"         ,"PERIOD" };
       String units[]     =  {"MILLIMETERS" ,"MILLIRADS","MILLIRADS"      ,"MILLIRADS" };
       String disp[]      =  {" mm"         ," mrad"    ," mrad"          ," mrad" };  
       // All panels span periods 1 to 25. The last panel uses tighter ±1 limits; the other three
       // use ±4.
       PlotLimits pl[] = { new PlotLimits( 1.0, -4.0,  25.0,   4.0),
                           new PlotLimits( 1.0, -4.0,  25.0,   4.0),
			   new PlotLimits( 1.0, -4.0,  25.0,   4.0),
			   new PlotLimits( 1.0, -1.0,  25.0,   1.0)};

       PlotType type = new PlotType(1);
       PlotSymbol symbol = new PlotSymbol(8);

       for ( int pan=0; pan<4; pan++ ){
	 PlotAxis xaxis = new PlotAxis( period[pan], Color.blue, new TickMarks(24, 0),false);    // 24 major ticks
	 PlotAxis yaxis = new PlotAxis(  units[pan], Color.blue, new TickMarks(8, 5),  false);    // 8 major ticks, 5 minor ticks
	 PlotPanel panel = frame.addPlotPanel( "mean =  , rms = ", xaxis, yaxis );
         panel.addPlotAttributes( pl[pan], type, Color.blue, symbol );
         double sum   = 0.0;
         double sumsq = 0.0;
         int nval = 0;
	 // Reset inside the panel loop, so each panel's mean line spans the full 1 to 25 range.
	 int mean_x = 1;
	 Point2D.Double meanp[] = new Point2D.Double[2];
         // Every panel shows all 24 periods. All 96 values are counted, since this routine skips
         // none.
         for ( i = 0; i < 24; i++ ) {                // PERIOD #
	    int per_no = i;
	    Point2D.Double tickmarks[] = new Point2D.Double[2];
            xval = 0.0;
	    Point2D.Double pointVal[] = new Point2D.Double[4];
            for ( j = 0; j < 4; j++ ) {	              // SHORT STRAIGHT #
		 double yval1 = 0.0;
		 // The panel number selects which input array feeds this panel.
		 switch ( pan ) {
		    case 0:
		       yval1 =  dh[per_no][j];
		       break;
		    case 1:
		       yval1 =  rl[per_no][j];
		       break;
		    case 2:
		       yval1 =  dv[per_no][j];
		       break;
		    case 3:
		       yval1 =  pi[per_no][j];
		       break;
		 }
	         // Spreads the four straights across the period's unit interval. Example: period 0
	         // gives x = 1.125, 1.375, 1.625 and 1.875.
	         xval = i + ( j/4.0) + 1.0 + 0.125;
                 pointVal[j] = new Point2D.Double( xval, yval1 );
                 sum   = sum   + yval1;
                 sumsq = sumsq + Math.pow( yval1,2.0 );
                 nval++;
             }
             // The four straights of one period are drawn together, so each period is a separate
             // group of four points.
             panel.drawPlot( pointVal );

	     // After the inner loop, `xval` holds straight 3's position, so adding 0.125 lands exactly
	     // on the next period boundary (i + 2). A light gray vertical line is drawn there from the
	     // panel's bottom limit to its top.
	     tickmarks[0] = new Point2D.Double( ( xval + 0.125), pl[pan].yMin);
	     tickmarks[1] = new Point2D.Double( ( xval + 0.125), pl[pan].yMax);

	     panel.drawPlot( tickmarks, new PlotType(2), Color.lightGray, new PlotSymbol(1));

          }

         // `nval` is always 96 here, so the mean is never NaN.
         mean[0] = sum/nval;
         double rms = Math.sqrt( sumsq/nval -  Math.pow( mean[0],2.0 ) );

	 meanp[0] = new Point2D.Double( ( mean_x ), mean[0] );
	 mean_x += 24;
	 meanp[1] = new Point2D.Double( mean_x, mean[0] );

	  // The unit suffix differs per panel: " mm" for the first, " mrad" for the others.
	  String Ptitle = label[pan] + "        mean = " + perSum.sprintf( mean[0] )+ disp[pan] + " , rms = " + perSum.sprintf( rms ) + disp[pan];
          panel.drawPlot( meanp, new PlotType(2), Color.gray, new PlotSymbol(1));
	  panel.setPlotPanelTitle( Ptitle );
        }

   }

   private  void horizontalSummary( String label[], double rd[][], double sd[][], double mi[][]  )
    {
       int i,j;
       double xval, mean[] = new double[2];
       PrintfFormat perSum = new PrintfFormat( "%5.2f" );

       String period []   =  {"PERIOD"      ,"PERIOD"   ,"PERIOD"     ,"PERIOD" };
       // Per-panel labels: the first two panels are in millimeters, the last two in milliradians.
       String units[]     =  {"MILLIMETERS" ,"MILLIMETERS","MILLIRADS","MILLIRADS" };
       String disp[]      =  {" mm"         ," mm"    ," mrad"          ," mrad" };  
       // The first two panels use ±10 limits, the last two ±2; all span periods 1 to 25.
       PlotLimits pl[] = {     new PlotLimits( 1.0, -10.0, 25.0, 10.0),
                               new PlotLimits( 1.0, -10.0, 25.0, 10.0),
			       new PlotLimits( 1.0, -2.0,  25.0, 2.0),
			       new PlotLimits( 1.0, -2.0,  25.0, 2.0)};

       PlotType type = new PlotType(1);
       PlotSymbol symbol = new PlotSymbol(8);

       for ( int pan=0; pan<4; pan++ ){
	 PlotAxis xaxis = new PlotAxis( period[pan], Color.blue, new TickMarks(24, 0),false);    // 24 major ticks
	 PlotAxis yaxis = new PlotAxis(  units[pan], Color.blue, new TickMarks(8, 5),  false);    // 8 major ticks, 5 minor ticks
	 PlotPanel panel = frame.addPlotPanel( "mean =  , rms = ", xaxis, yaxis );
         panel.addPlotAttributes( pl[pan], type, Color.blue, symbol );
         double sum   = 0.0;
         double sumsq = 0.0;
         int nval = 0;
	 int mean_x = 1;
	 Point2D.Double meanp[] = new Point2D.Double[2];
         for ( i = 0; i < 24; i++ ) {                // PERIOD #
	    int per_no = i;
	    Point2D.Double tickmarks[] = new Point2D.Double[2];
            xval = 0.0;
	    Point2D.Double pointVal[] = new Point2D.Double[4];
            for ( j = 0; j < 4; j++ ) {	              // SHORT STRAIGHT #
		 double yval1 = 0.0;
		 // The panel number selects the input array, as in `verticalSummary`.
		 switch ( pan ) {
		    case 0:
		       yval1 =  rd[per_no][j];
		       break;
		    case 1:
		       yval1 =  sd[per_no][j];
		       break;
		    case 2:
		       yval1 =  mi[per_no][j];
		       break;
		 }
	         // Same x layout as the vertical summary: period + 1 + j/4 + 0.125.
	         xval = i + ( j/4.0) + 1.0 + 0.125;
                 pointVal[j] = new Point2D.Double( xval, yval1 );
                 sum   = sum   + yval1;
                 sumsq = sumsq + Math.pow( yval1,2.0 );
                 nval++;
             }
             panel.drawPlot( pointVal );

	     // A vertical boundary line is drawn at period i + 2, the right edge of this period's four
	     // points.
	     tickmarks[0] = new Point2D.Double( ( xval + 0.125), pl[pan].yMin);
	     tickmarks[1] = new Point2D.Double( ( xval + 0.125), pl[pan].yMax);

	     panel.drawPlot( tickmarks, new PlotType(2), Color.lightGray, new PlotSymbol(1));

          }

         // No values are skipped, so every panel averages 96 entries.
         mean[0] = sum/nval;
         double rms = Math.sqrt ( sumsq/nval -  Math.pow( mean[0],2.0 ) );

	 meanp[0] = new Point2D.Double( ( mean_x ), mean[0] );
	 mean_x += 24;
	 meanp[1] = new Point2D.Double( mean_x, mean[0] );

	 String Ptitle = label[pan] + "        mean = " + perSum.sprintf( mean[0] )+ disp[pan] + " , rms = " + perSum.sprintf( rms ) + disp[pan];
          panel.drawPlot( meanp, new PlotType(2), Color.gray, new PlotSymbol(1));
	  panel.setPlotPanelTitle( Ptitle );
        }

   }

   private  void straightSectSummary( String label[], double vl[][], double rh[][], double hs[][]  )
    {
       int i,j;
       double xval, mean[] = new double[2];
       PrintfFormat perSum = new PrintfFormat( "%5.2f" );
       // Means are printed with five decimals because they are in meters; the rms uses "%5.2f"
       // after conversion to millimeters.
       PrintfFormat aveSum = new PrintfFormat( "%8.5f" );

       String period []   =  {"PERIOD"      ,"PERIOD"   ,"PERIOD" };
       String units[]     =  {"METERS"      ,"METERS"   ,"METERS" };
       String disp_ave[]  =  {" meters"     ," meters"  ," meters" };  
       String disp_rms[]  =  {" mm"         ," mm"      ," mm" };  
       // Fixed, narrow y windows in meters around each quantity's expected value, one per panel.
       PlotLimits pl[] = {      new PlotLimits(1.0,  0.468, 25.0, 0.476),
                                new PlotLimits(1.0,  5.970, 25.0, 5.983),
			        new PlotLimits(1.0,  1.174, 25.0, 1.181)};
       // Each of the three panels gets its own major tick count to suit its narrow y range.
       TickMarks tm[]  = { new TickMarks(4,5),
                           new TickMarks(2,5),
                           new TickMarks(3,5)};

       PlotType type = new PlotType(1);
       PlotSymbol symbol = new PlotSymbol(8);

       // Only three panels are built, matching the three input arrays.
       for ( int pan=0; pan<3; pan++ ){
	 PlotAxis xaxis = new PlotAxis( period[pan], Color.blue, new TickMarks(24, 0),false);    // 24 major ticks
	 PlotAxis yaxis = new PlotAxis(  units[pan], Color.blue, tm[pan],  false);
	 PlotPanel panel = frame.addPlotPanel( "mean =  , rms = ", xaxis, yaxis );
         panel.addPlotAttributes( pl[pan], type, Color.blue, symbol );
         double sum   = 0.0;
         double sumsq = 0.0;
         int nval = 0;
	 int mean_x = 1;
	 Point2D.Double meanp[] = new Point2D.Double[2];
         for ( i = 0; i < 24; i++ ) {                // PERIOD #
	    int per_no = i;
            for ( j = 0; j < 4; j++ ) {	              // SHORT STRAIGHT #
	        Point2D.Double pointVal[] = new Point2D.Double[1];
		 double yval1 = 0.0;
		 switch ( pan ) {
		    case 0:
		       yval1 =  vl[per_no][j];
		       break;
		    case 1:
		       yval1 =  rh[per_no][j];
		       break;
		    case 2:
		       yval1 =  hs[per_no][j];
		       break;
		 }
		 // Only positive values are plotted and counted. Each accepted value is drawn on its own
		 // as a single point, and no period-boundary lines are drawn in this routine.
		 if ( yval1 > 0. ) {
	           xval = i + ( j/4.0) + 1.0 + 0.125;
                   pointVal[0] = new Point2D.Double( xval, yval1 );
                   sum   = sum   + yval1;
                   sumsq = sumsq + Math.pow( yval1,2.0 );
                   nval++;
		   panel.drawPlot( pointVal );
		 }
             }

          }

         // If no value in a panel is positive, `nval` is 0 and the mean and rms are NaN.
         mean[0] = sum/nval;
         // The rms is computed in meters and multiplied by 1000 for display. Example: 0.0012 m
         // prints as " 1.20 mm".
         double rms = Math.sqrt ( sumsq/nval -  Math.pow( mean[0],2.0 ) )*1000.;

	 meanp[0] = new Point2D.Double( ( mean_x ), mean[0] );
	 mean_x += 24;
	 meanp[1] = new Point2D.Double( mean_x, mean[0] );

	 // The mean and the rms use different formats and unit strings: meters for the mean,
	 // millimeters for the rms.
	 String Ptitle = label[pan] + "        mean = " + aveSum.sprintf( mean[0] )+ disp_ave[pan] + " , rms = " + perSum.sprintf( rms ) + disp_rms[pan];
          panel.drawPlot( meanp, new PlotType(2), Color.gray, new PlotSymbol(1));
	  panel.setPlotPanelTitle( Ptitle );
        }

   }

   // Magnet Measure plots

   private  void magnetMeasure( String label[], 
				double dh[][], double dv[][], double pi[][],
				double sr[][], double sv[][], double py[][] 
				) {


        double xval, mean[] = new double[2];
        // The ±999 starting values are replaced by the first accepted entry. If an array has no
        // nonzero entries, its min and max keep these values.
        double dhmin = 999.0;
        double dvmin = 999.0;
        double dhmax = -999.0;
        double dvmax = -999.0;
        
        double pimin = 999.0;
        double sbmin = 999.0;
        double pimax = -999.0;
        double sbmax = -999.0;

        double symin = 999.0;
        double pymin = 999.0;
        double symax = -999.0;
        double pymax = -999.0;

	PrintfFormat perSum = new PrintfFormat( "%5.2f" );
	PrintfFormat aveSum = new PrintfFormat( "%8.5f" );
	
	String period []   =  {"PERIOD"      ,"PERIOD"         ,"PERIOD"   ,"PERIOD"  ,"PERIOD"      ,"PERIOD" };
	String units[]     =  {"METERS"      ,"METERS"         ,"METERS"   ,"METERS"  ,"METERS"      ,"METERS" };
	String disp_ave[]  =  {" meters"     ," meters"        ," meters"  ," meters" ," meters"     ," meters" };  
	String disp_rms[]  =  {" mm"         ," mm"            ," mm"      ," mm"     ," mm"         ," mm" };  

	// This first pass finds each array's range over its nonzero entries, before any panel is
	// built. Negative entries widen the range even though the plotting pass below draws only
	// positive ones.
	for ( int i=0; i<24; i++ ) {
           for ( int j=0; j< 4; j++ ) {
             if ( dh[i][j] != 0.0 ) {
               dhmin  = Math.min( dhmin, dh[i][j] );
               dhmax  = Math.max( dhmax, dh[i][j] );
             }
             if ( dv[i][j] != 0.0 ) {
               dvmin  = Math.min( dvmin, dv[i][j] );
               dvmax  = Math.max( dvmax, dv[i][j] );
             }
             if ( pi[i][j] != 0.0 ) {
               pimin  = Math.min( pimin, pi[i][j] );
               pimax  = Math.max( pimax, pi[i][j] );
             }
             if ( sr[i][j] != 0.0 ) {
               sbmin  = Math.min( sbmin, sr[i][j] );
               sbmax  = Math.max( sbmax, sr[i][j] );
             }
             if ( sv[i][j] != 0.0 ) {
               symin  = Math.min( symin, sv[i][j] );
               symax  = Math.max( symax, sv[i][j] );
             }
             if ( py[i][j] != 0.0 ) {
               pymin  = Math.min( pymin, py[i][j] );
               pymax  = Math.max( pymax, py[i][j] );
             }
          }
        }
	// Each panel's y limits are the data range padded by 0.001 on both sides. Example: a range of
	// 0.470 to 0.474 gives limits of 0.469 to 0.475.
	PlotLimits pl[] = { new PlotLimits( 1.0, dhmin-0.001,  25.0, dhmax+0.001),
                            new PlotLimits( 1.0, dvmin-0.001,  25.0, dvmax+0.001),
			    new PlotLimits( 1.0, pimin-0.001,  25.0, pimax+0.001),
			    new PlotLimits( 1.0, sbmin-0.001,  25.0, sbmax+0.001),
			    new PlotLimits( 1.0, symin-0.001,  25.0, symax+0.001),
			    new PlotLimits( 1.0, pymin-0.001,  25.0, pymax+0.001)};
	// Panels 0 and 1 get 3 major ticks; the rest get 4.
	TickMarks tm[]  = { new TickMarks(3,5), new TickMarks(3,5), new TickMarks(4,5),
			    new TickMarks(4,5), new TickMarks(4,5), new TickMarks(4,5)};
	
	PlotType type = new PlotType(1);
	PlotSymbol symbol = new PlotSymbol(8);
	
	// Six panels are built, one per input array, in the order `dh`, `dv`, `pi`, `sr`, `sv`, `py`.
	for ( int pan=0; pan<6; pan++ ){
	    PlotAxis xaxis = new PlotAxis( period[pan], Color.blue, new TickMarks(24, 0),false);    // 24 major ticks
	    PlotAxis yaxis = new PlotAxis(  units[pan], Color.blue, tm[pan],  false);
	    PlotPanel panel = frame.addPlotPanel( "mean =  , rms = ", xaxis, yaxis );
	    panel.addPlotAttributes( pl[pan], type, Color.blue, symbol );
	    double sum   = 0.0;
	    double sumsq = 0.0;
	    int nval = 0;
	    int mean_x = 1;
	    Point2D.Double meanp[] = new Point2D.Double[2];
	    for ( int i = 0; i < 24; i++ ) {                // PERIOD #
		int per_no = i;
		Point2D.Double tickmarks[] = new Point2D.Double[2];
		xval = 0.0;
		for ( int j = 0; j < 4; j++ ) {	              // SHORT STRAIGHT #
		    Point2D.Double pointVal[] = new Point2D.Double[1];
		    double yval1 = 0.0;
		    switch ( pan ) {
			case 0:
			    yval1 =  dh[per_no][j];
			    break;
			case 1:
			    yval1 =  dv[per_no][j];
			    break;
			case 2:
			    yval1 =  pi[per_no][j];
			    break;
			case 3:
			    yval1 =  sr[per_no][j];
			    break;
			case 4:
			    yval1 =  sv[per_no][j];
			    break;
			case 5:
			    yval1 =  py[per_no][j];
			    break;
		    }

		    // `xval` is set before the positive-value test, so the boundary line below is placed
		    // correctly even when every value in the period is skipped.
		    xval = i + ( j/4.0) + 1.0 + 0.125;
		    // Only positive values are plotted and counted, one single-point draw each.
		    if ( yval1 > 0. ) {
			pointVal[0] = new Point2D.Double( xval, yval1 );
			sum   = sum   + yval1;
			sumsq = sumsq + Math.pow( yval1,2.0 );
			nval++;
			panel.drawPlot( pointVal );
		    }
		}
		// Light gray boundary line at period i + 2, spanning the data-derived limits of this
		// panel.
		tickmarks[0] = new Point2D.Double( ( xval + 0.125), pl[pan].yMin);
		tickmarks[1] = new Point2D.Double( ( xval + 0.125), pl[pan].yMax);
		panel.drawPlot( tickmarks, new PlotType(2), Color.lightGray, new PlotSymbol(1));
	    }

	    mean[0] = sum/nval;
	    // All panels are labelled in meters, so the rms is scaled by 1000 to print in millimeters.
	    double rms = Math.sqrt ( sumsq/nval -  Math.pow( mean[0],2.0 ) )*1000.;
	    
	    meanp[0] = new Point2D.Double( ( mean_x ), mean[0] );
	    mean_x += 24;
	    meanp[1] = new Point2D.Double( mean_x, mean[0] );
	    
	    String Ptitle = label[pan] + "        mean = " + aveSum.sprintf( mean[0] )+ disp_ave[pan] + " , rms = " + perSum.sprintf( rms ) + disp_rms[pan];
	    panel.drawPlot( meanp, new PlotType(2), Color.gray, new PlotSymbol(1));
	    panel.setPlotPanelTitle( Ptitle );
	}


    }


   /**
    * Same structure as `magnetMeasure`, except that -999 marks a missing value and the
    * odd-numbered panels are already in millimeters.
    */
   private  void magnetMeasureSummary( String label[], 
				double dh[][], double dv[][], double pi[][],
				double sr[][], double sv[][], double py[][] 
				) {


        double xval, mean[] = new double[2];
        double dhmin = 999.0;
        double dvmin = 999.0;
        double dhmax = -999.0;
        double dvmax = -999.0;
        
        double pimin = 999.0;
        double sbmin = 999.0;
        double pimax = -999.0;
        double sbmax = -999.0;

        double symin = 999.0;
        double pymin = 999.0;
        double symax = -999.0;
        double pymax = -999.0;

	PrintfFormat perSum = new PrintfFormat( "%5.2f" );
	PrintfFormat aveSum = new PrintfFormat( "%8.5f" );
	
	String period []   =  {"PERIOD"      ,"PERIOD"         ,"PERIOD"   ,"PERIOD"  ,"PERIOD"      ,"PERIOD" };
	String units[]     =  {"METERS"      ,"MILLIMETERS"    ,"METERS"   ,"MILLIMETERS" ,"METERS"      ,"MILLIMETERS" };
	String disp_ave[]  =  {" meters"     ," mm"            ," meters"  ," mm" ," meters"     ," mm" };  
	String disp_rms[]  =  {" mm"         ," mm"            ," mm"      ," mm"     ," mm"         ," mm" };  
	// Exactly -999 marks a missing entry. Zero and negative values count here, unlike in
	// `magnetMeasure`.
	final double IN_LIMIT = -999.0;

	// The range pass excludes exactly the -999 entries, the same ones the plotting pass skips, so
	// the limits and the plotted points agree.
	for ( int i=0; i<24; i++ ) {
           for ( int j=0; j< 4; j++ ) {
             if ( dh[i][j] != IN_LIMIT ) {
               dhmin  = Math.min( dhmin, dh[i][j] );
               dhmax  = Math.max( dhmax, dh[i][j] );
             }
             if ( dv[i][j] != IN_LIMIT ) {
               dvmin  = Math.min( dvmin, dv[i][j] );
               dvmax  = Math.max( dvmax, dv[i][j] );
             }
             if ( pi[i][j] != IN_LIMIT ) {
               pimin  = Math.min( pimin, pi[i][j] );
               pimax  = Math.max( pimax, pi[i][j] );
             }
             if ( sr[i][j] != IN_LIMIT ) {
               sbmin  = Math.min( sbmin, sr[i][j] );
               sbmax  = Math.max( sbmax, sr[i][j] );
             }
             if ( sv[i][j] != IN_LIMIT ) {
               symin  = Math.min( symin, sv[i][j] );
               symax  = Math.max( symax, sv[i][j] );
             }
             if ( py[i][j] != IN_LIMIT ) {
               pymin  = Math.min( pymin, py[i][j] );
               pymax  = Math.max( pymax, py[i][j] );
             }
          }
        }
	// Limits are padded by 0.001 in each panel's own unit: meters for even panels and millimeters
	// for odd ones.
	PlotLimits pl[] = { new PlotLimits( 1.0, dhmin-0.001,  25.0, dhmax+0.001),
                            new PlotLimits( 1.0, dvmin-0.001,  25.0, dvmax+0.001),
			    new PlotLimits( 1.0, pimin-0.001,  25.0, pimax+0.001),
			    new PlotLimits( 1.0, sbmin-0.001,  25.0, sbmax+0.001),
			    new PlotLimits( 1.0, symin-0.001,  25.0, symax+0.001),
			    new PlotLimits( 1.0, pymin-0.001,  25.0, pymax+0.001)};
	TickMarks tm[]  = { new TickMarks(3,5), new TickMarks(3,5), new TickMarks(4,5),
			    new TickMarks(4,5), new TickMarks(4,5), new TickMarks(4,5)};
	
	PlotType type = new PlotType(1);
	PlotSymbol symbol = new PlotSymbol(8);

	for ( int pan=0; pan<6; pan++ ){
	    PlotAxis xaxis = new PlotAxis( period[pan], Color.blue, new TickMarks(24, 0),false);    // 24 major ticks
	    PlotAxis yaxis = new PlotAxis(  units[pan], Color.blue, tm[pan],  false);
	    PlotPanel panel = frame.addPlotPanel( "mean =  , rms = ", xaxis, yaxis );
	    panel.addPlotAttributes( pl[pan], type, Color.blue, symbol );
	    double sum   = 0.0;
	    double sumsq = 0.0;
	    int nval = 0;
	    int mean_x = 1;
	    Point2D.Double meanp[] = new Point2D.Double[2];
	    for ( int i = 0; i < 24; i++ ) {                // PERIOD #
		int per_no = i;
		Point2D.Double tickmarks[] = new Point2D.Double[2];
		xval = 0.0;
		for ( int j = 0; j < 4; j++ ) {	              // SHORT STRAIGHT #
		    Point2D.Double pointVal[] = new Point2D.Double[1];
		    double yval1 = 0.0;
		    switch ( pan ) {
			case 0:
			    yval1 =  dh[per_no][j];
			    break;
			case 1:
			    yval1 =  dv[per_no][j];
			    break;
			case 2:
			    yval1 =  pi[per_no][j];
			    break;
			case 3:
			    yval1 =  sr[per_no][j];
			    break;
			case 4:
			    yval1 =  sv[per_no][j];
			    break;
			case 5:
			    yval1 =  py[per_no][j];
			    break;
		    }

		    xval = i + ( j/4.0) + 1.0 + 0.125;
		    // The same sentinel test as the range pass decides which values are plotted and
		    // counted.
		    if ( yval1 != IN_LIMIT ) {
			pointVal[0] = new Point2D.Double( xval, yval1 );
			sum   = sum   + yval1;
			sumsq = sumsq + Math.pow( yval1,2.0 );
			nval++;
			panel.drawPlot( pointVal );
		    }
		}
		tickmarks[0] = new Point2D.Double( ( xval + 0.125), pl[pan].yMin);
		tickmarks[1] = new Point2D.Double( ( xval + 0.125), pl[pan].yMax);
		panel.drawPlot( tickmarks, new PlotType(2), Color.lightGray, new PlotSymbol(1));
	    }

	    // If every entry of a panel is -999, `nval` is 0 and the mean and rms are NaN.
	    mean[0] = sum/nval;
	    double rms = Math.sqrt ( sumsq/nval -  Math.pow( mean[0],2.0 ) );
	    // Even panels hold meters, so only their rms is scaled. Example: 0.0005 m prints as " 0.50
	    // mm", while an odd panel's 0.50 stays 0.50 mm.
	    if ( (pan%2) == 0 ) 
		rms = rms*1000.;   // convert meters to mm
	    
	    meanp[0] = new Point2D.Double( ( mean_x ), mean[0] );
	    mean_x += 24;
	    meanp[1] = new Point2D.Double( mean_x, mean[0] );
	    
	    // The mean uses "%8.5f" in every panel, with " meters" or " mm" taken from `disp_ave`.
	    String Ptitle = label[pan] + "        mean = " + aveSum.sprintf( mean[0] )+ disp_ave[pan] + " , rms = " + perSum.sprintf( rms ) + disp_rms[pan];
	    panel.drawPlot( meanp, new PlotType(2), Color.gray, new PlotSymbol(1));
	    panel.setPlotPanelTitle( Ptitle );
	}


    }
}
