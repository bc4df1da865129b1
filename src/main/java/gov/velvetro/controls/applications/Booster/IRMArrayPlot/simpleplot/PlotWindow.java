package gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot;

import gov.velvetro.controls.framework.AbstractControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

//Window to hold plot panels
public class PlotWindow extends AbstractControlsFrame
{
  /**
   * Fractions of the screen size used for the window; at 1.0 the window is exactly screen sized.
   */
  private final static double XSCREEN_PERCENT = 1.0;
  private final static double YSCREEN_PERCENT = 1.0;

  private boolean scrollableWindow;
  private int visiblePanels;
  private String windowTitle;
  private Dimension windowSize;
  private JPanel contentPane;
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel contentPanel = new JPanel();
  private GridLayout gridLayout1 = new GridLayout();
  private ActionMap actionMap = getActionMap();
/**
 * PlotWindow
 * Creates a scrollable window to hold the plot panels
 */
  public PlotWindow( String title, int rows )
  {
    // Both fields must be set before plotWindow runs, which reads scrollableWindow to choose a
    // scroll pane.
    scrollableWindow = true;
    visiblePanels = rows;
    plotWindow( title );
  }
/**
 * PlotWindow
 * Creates a fixed window for the plot panels, sized to XSCREEN_PERCENT x YSCREEN_PERCENT of the screen
 */
  public PlotWindow( String title )
  {
    scrollableWindow = false;
    visiblePanels = 1;
    plotWindow( title );
  }

  @Override
  public Dimension getDefaultSize()
  {
    return windowSize;
  }

  @Override
  protected void jbInit() throws Exception {}

  public void addMenuAction( Object key, Action action )
  {
    actionMap.put( key, action );
  }

  private void plotWindow( String title )
  {
    windowTitle = title;
    gridLayout1.setColumns( 1 );
    gridLayout1.setHgap( 4 );
    // Zero rows with one column lets the grid grow a row for every panel added.
    gridLayout1.setRows( 0 );
    gridLayout1.setVgap( 4 );
    contentPane = (JPanel)this.getContentPane();
    contentPane.setLayout( borderLayout1 );
    contentPanel.setLayout( gridLayout1 );
    contentPanel.setBackground( Color.white );
    //Generate scrollable window for the panels
    if( scrollableWindow ) {
      JScrollPane scrollPane = new JScrollPane( contentPanel );
      contentPane.add( scrollPane );
    }
    else
      contentPane.add( contentPanel );
    //Size the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    double  xval = (double)screenSize.width * XSCREEN_PERCENT;
    double  yval = (double)screenSize.height * YSCREEN_PERCENT;
    // The cast truncates; a 1920x1080 screen at 1.0 gives a 1920x1080 window.
    windowSize = new Dimension( (int)xval, (int)yval );
    setSize( windowSize );
    //Set the window title
    setTitle( windowTitle );
  }

  public PlotPanel addEmptyPanel( String title )
  {
    return addPlotPanel( title, null, null );
  }
/**
 * addPlotPanel
 * Adds a PlotPanel to the window. For scrollable windows, the panel height is fixed
 * Returns a PlotPanel to be drawn on later
 */
  public PlotPanel addPlotPanel( String title, PlotAxis xAxis, PlotAxis yAxis )
  {
    // Every panel is built with the full window size before any preferred size is set.
    PlotPanel plotPanel = (PlotPanel)contentPanel.add( new PlotPanel( windowSize, title, xAxis, yAxis ) );
    if( scrollableWindow ) {
      //Size the PlotPanel
      double  xval = windowSize.getWidth() - 26.0;
      double  yval = (windowSize.getHeight() - 64.0) / visiblePanels;
      plotPanel.setPreferredSize( new Dimension( (int)xval, (int)yval ) );
    }
    return plotPanel;
  }
}
