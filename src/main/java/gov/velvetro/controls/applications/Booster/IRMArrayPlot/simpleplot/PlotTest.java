/*
 * Builds two plot windows with the same layout, one fixed and one scrollable that shows two panels
 * at a time, then draws fixed test data into them. The constructor creates and centers the
 * windows, defines six axes, and adds to each window an empty panel holding three sub-panels plus
 * four plot panels, each given its limits, plot type and a color or symbol. The panels are kept in
 * static fields so that main, after constructing the object, can pass point arrays to each panel's
 * drawPlot.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

public class PlotTest
{
  /**
   * Static so that main can reach the panels the constructor builds.
   */
  private static PlotPanel panel0;
  private static PlotPanel panel1;
  private static PlotPanel panel2;
  private static PlotPanel panel3;
  private static PlotPanel panel4;
  private static PlotPanel panel10;
  private static PlotPanel panel11;
  private static PlotPanel panel12;
  private static PlotPanel panel13;
  private static PlotPanel panel14;
  private static PlotPanel subPanel1;
  private static PlotPanel subPanel2;
  private static PlotPanel subPanel3;
  private static PlotPanel subPanel11;
  private static PlotPanel subPanel12;
  private static PlotPanel subPanel13;

  private PlotWindow frame1;
  private PlotWindow frame2;
  /**
   * Fixed at false, so the constructor always takes the validate branch and keeps the size
   * PlotWindow set instead of packing.
   */
  private boolean packFrame = false;


  //Construct the application
  public PlotTest()
  {
    frame1 = new PlotWindow( "Fixed Plot Window 1" );
    // Each panel's preferred height is about the window height divided by this 2, so two panels
    // fill the view and the rest scroll.
    frame2 = new PlotWindow( "Scrollable Plot Window 2", 2 );
    //Packing of the frame reduces it to the minimum allowable size
    if( packFrame ) {
      frame1.pack();
      frame2.pack();
    }
    else {
      frame1.validate();
      frame2.validate();
    }
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame1.getSize();
    // Clamping keeps the offset from going negative: a 1000x800 frame on a 1920x1080 screen lands
    // at (460, 140), while a frame wider than the screen is placed at x 0. Only the local copy is
    // clamped; the frame's size is not changed.
    if( frameSize.height > screenSize.height ) {
      frameSize.height = screenSize.height;
    }
    if( frameSize.width > screenSize.width ) {
      frameSize.width = screenSize.width;
    }
    frame1.setLocation( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2 );
    //Center the window
    frameSize = frame2.getSize();
    if( frameSize.height > screenSize.height ) {
      frameSize.height = screenSize.height;
    }
    if( frameSize.width > screenSize.width ) {
      frameSize.width = screenSize.width;
    }
    frame2.setLocation( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2 );
    //Setup the test axes
    PlotAxis xAxis1 = new PlotAxis( "X1 Label gjpqy", Color.blue, new TickMarks( 10, 5 ), true );
    PlotAxis yAxis1 = new PlotAxis( "Y1 Label gjpqy", Color.magenta, new TickMarks( 5, 0 ), false );
    PlotAxis xAxis2 = new PlotAxis( "X2 Label gjpqy", Color.orange, new TickMarks( 20, 10 ), false );
    PlotAxis yAxis2 = new PlotAxis( "Y2 Label gjpqy", Color.red, new TickMarks( 10, 5 ), true );
    PlotAxis xAxis3 = new PlotAxis( "X1 Label gjpqy", Color.blue, new TickMarks( 5, 0 ), false );
    // yAxis3 alone gets a PlotScale and is paired with plot 4, whose y data span 1.7e-8 to 1.5e-5.
    PlotAxis yAxis3 = new PlotAxis( "Y2 Label gjpqy", Color.orange, new TickMarks( 4, 5 ), new PlotScale( 1 ), true );
    //Setup the panels of window 1
    panel0 = frame1.addEmptyPanel( "The first three panels" );
    panel1 = frame1.addPlotPanel( "Plot 1", xAxis1, yAxis1 );
    panel2 = frame1.addPlotPanel( "Plot 2", xAxis2, yAxis2 );
    panel3 = frame1.addPlotPanel( "Plot 3", xAxis1, yAxis2 );
    panel4 = frame1.addPlotPanel( "Plot 4", xAxis3, yAxis3 );
    //Set up the sub-panels
    subPanel1 = panel0.addSubPanel( new PlotPanel( frame1.getSize(), "SubPlot 1", xAxis1, yAxis1 ) );
    subPanel2 = panel0.addSubPanel( new PlotPanel( frame1.getSize(), "SubPlot 2", xAxis2, yAxis2 ) );
    subPanel3 = panel0.addSubPanel( new PlotPanel( frame1.getSize(), "SubPlot 3", xAxis1, yAxis2 ) );
    //Setup the panels, hard set the limits
    subPanel1.addPlotAttributes( new PlotLimits( 2.0, -4.0, 12.0, 16.0 ), new PlotType( PlotType.BAR, .2 ), Color.GRAY );
    // Passes null for the plot type and gives a filled-box symbol instead, as plot 2 does.
    subPanel2.addPlotAttributes( new PlotLimits( 1.0, 0.0, 10.0, 15.0 ), null, Color.RED, new PlotSymbol( PlotSymbol.FILLED_BOX ) );
    subPanel3.addPlotAttributes( new PlotLimits( 0.0, 3.5, 15.0, 21.0 ), new PlotType( PlotType.LINE ), new PlotSymbol( PlotSymbol.CIRCLE ) );
    panel1.addPlotAttributes( new PlotLimits( 2.0, -4.0, 12.0, 16.0 ), new PlotType( PlotType.BAR, .2 ), Color.GRAY );
    panel2.addPlotAttributes( new PlotLimits( 1.0, 0.0, 10.0, 15.0 ), null, Color.RED, new PlotSymbol( PlotSymbol.FILLED_BOX ) );
    panel3.addPlotAttributes( new PlotLimits( 0.0, 3.5, 15.0, 21.0 ), new PlotType( PlotType.LINE ), new PlotSymbol( PlotSymbol.CIRCLE ) );
    // Plot 4 uses a bar width scale of .1 against .2 for plot 1.
    panel4.addPlotAttributes( new PlotLimits( 0.0, 1.5e-9, 5.0, 6.0e-5 ), new PlotType( PlotType.BAR, .1 ), Color.GRAY );
    // Window 1 is shown once its panels are set up; window 2 follows the same order.
    frame1.setVisible( true );
    //Setup the panels of window 2
    panel10 = frame2.addEmptyPanel( "The first three panels" );
    panel11 = frame2.addPlotPanel( "Plot 1", xAxis1, yAxis1 );
    panel12 = frame2.addPlotPanel( "Plot 2", xAxis2, yAxis2 );
    panel13 = frame2.addPlotPanel( "Plot 3", xAxis1, yAxis2 );
    panel14 = frame2.addPlotPanel( "Plot 4", xAxis3, yAxis3 );
    //Set up the sub-panels
    subPanel11 = panel10.addSubPanel( new PlotPanel( frame2.getSize(), "SubPlot 1", xAxis1, yAxis1 ) );
    subPanel12 = panel10.addSubPanel( new PlotPanel( frame2.getSize(), "SubPlot 2", xAxis2, yAxis2 ) );
    subPanel13 = panel10.addSubPanel( new PlotPanel( frame2.getSize(), "SubPlot 3", xAxis1, yAxis2 ) );
    //Setup the panels, hard set the limits
    subPanel11.addPlotAttributes( new PlotLimits( 2.0, -4.0, 12.0, 16.0 ), new PlotType( PlotType.BAR, .2 ), Color.GRAY );
    subPanel12.addPlotAttributes( new PlotLimits( 1.0, 0.0, 10.0, 15.0 ), null, Color.RED, new PlotSymbol( PlotSymbol.FILLED_BOX ) );
    subPanel13.addPlotAttributes( new PlotLimits( 0.0, 3.5, 15.0, 21.0 ), new PlotType( PlotType.LINE ), new PlotSymbol( PlotSymbol.CIRCLE ) );
    panel11.addPlotAttributes( new PlotLimits( 2.0, -4.0, 12.0, 16.0 ), new PlotType( PlotType.BAR, .2 ), Color.GRAY );
    panel12.addPlotAttributes( new PlotLimits( 1.0, 0.0, 10.0, 15.0 ), null, Color.RED, new PlotSymbol( PlotSymbol.FILLED_BOX ) );
    panel13.addPlotAttributes( new PlotLimits( 0.0, 3.5, 15.0, 21.0 ), new PlotType( PlotType.LINE ), new PlotSymbol( PlotSymbol.CIRCLE ) );
    panel14.addPlotAttributes( new PlotLimits( 0.0, 1.5e-9, 5.0, 6.0e-5 ), new PlotType( PlotType.BAR, .1 ), Color.GRAY );
    frame2.setVisible( true );
  }


  //Main method
  public static void main( String args[] )
  {
    // PlotWindow is a framework frame, so the framework starts first.
    ApplicationManager.init(args);
    // Builds both windows and fills the static panel fields; every drawPlot call below would hit a
    // null panel if this came later.
    new PlotTest();
    //Build some test X-Y plots
    Point2D.Double[] pointPlot1 = new Point2D.Double[5];
    pointPlot1[0] = new Point2D.Double( 2.0, 4.0 );
    pointPlot1[1] = new Point2D.Double( 4.0, 6.0 );
    pointPlot1[2] = new Point2D.Double( 6.0, 8.0 );
    pointPlot1[3] = new Point2D.Double( 8.0, 10.0 );
    pointPlot1[4] = new Point2D.Double( 10.0, 12.0 );
    Point2D.Double[] pointPlot2 = new Point2D.Double[7];
    pointPlot2[0] = new Point2D.Double( 2.0, 4.0 );
    pointPlot2[1] = new Point2D.Double( 4.0, 6.0 );
    pointPlot2[2] = new Point2D.Double( 6.0, 8.0 );
    pointPlot2[3] = new Point2D.Double( 8.0, 10.0 );
    pointPlot2[4] = new Point2D.Double( 10.0, 12.0 );
    pointPlot2[5] = new Point2D.Double( 12.0, 14.0 );
    pointPlot2[6] = new Point2D.Double( 15.0, 21.0 );
    Point2D.Double[] pointPlot3 = new Point2D.Double[7];
    pointPlot3[0] = new Point2D.Double( 1.0, 5.0 );
    pointPlot3[1] = new Point2D.Double( 3.0, 7.0 );
    pointPlot3[2] = new Point2D.Double( 5.0, 9.0 );
    pointPlot3[3] = new Point2D.Double( 7.0, 11.0 );
    pointPlot3[4] = new Point2D.Double( 9.0, 13.0 );
    pointPlot3[5] = new Point2D.Double( 11.0, 15.0 );
    pointPlot3[6] = new Point2D.Double( 15.0, 3.5 );
    Point2D.Double[] pointPlot4 = new Point2D.Double[5];
    // y falls by nearly three orders of magnitude across five points, from 1.5e-5 to 1.7e-8.
    pointPlot4[0] = new Point2D.Double( 1.0, 1.5e-5 );
    pointPlot4[1] = new Point2D.Double( 2.0, 3.4e-6 );
    pointPlot4[2] = new Point2D.Double( 3.0, 3.0e-7 );
    pointPlot4[3] = new Point2D.Double( 4.0, 9.5e-8 );
    pointPlot4[4] = new Point2D.Double( 5.0, 1.7e-8 );
    //Draw the first panel subplots, using default colors
    subPanel1.drawPlot( pointPlot1 );
    subPanel2.drawPlot( pointPlot2 );
    subPanel3.drawPlot( pointPlot3 );
    //Draw the first top panel plots, using default colors
    panel1.drawPlot( pointPlot1 );
    panel2.drawPlot( pointPlot2 );
    panel3.drawPlot( pointPlot3 );
    panel4.drawPlot( pointPlot4 );
    //Add a second plot to plot panel3
    panel3.drawPlot( pointPlot2, Color.BLUE, null );
    //Draw the second panel subplots, using default colors
    subPanel11.drawPlot( pointPlot1 );
    subPanel12.drawPlot( pointPlot2 );
    subPanel13.drawPlot( pointPlot3 );
    //Draw the second top panel plots, using default colors
    panel11.drawPlot( pointPlot1 );
    panel12.drawPlot( pointPlot2 );
    panel13.drawPlot( pointPlot3 );
    panel14.drawPlot( pointPlot4 );
    //Add a second plot to plot panel13
    panel13.drawPlot( pointPlot2, Color.BLUE, null );
    //Draw a simple horizontal line on two of the panels
    Point2D.Double[] plot = new Point2D.Double[2];
    plot[0] = new Point2D.Double( 2.0, 8.0 );
    plot[1] = new Point2D.Double( 12.0, 8.0 );
    panel1.drawPlot( plot, new PlotType( PlotType.LINE ), Color.GRAY, null );
    panel11.drawPlot( plot, new PlotType( PlotType.LINE ), Color.GRAY, null );
  }
}
