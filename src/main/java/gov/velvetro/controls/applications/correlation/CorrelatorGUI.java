package gov.velvetro.controls.applications.correlation;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.renderer.ScatterChartRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Correlator display: a scatter chart with one data set per trace (Y channel against X channel)
 * and a message area below it.
 */
public class CorrelatorGUI extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final Chart chart = new Chart();
  private final DefaultDataSource source = new DefaultDataSource();
  private final Map<String, DefaultDataSet> traces = new HashMap<String, DefaultDataSet>();
  private final JTextArea messages = new JTextArea( 6, 60 );

  public CorrelatorGUI() {
    super( new BorderLayout() );
    ScatterChartRenderer renderer = new ScatterChartRenderer();
    renderer.setDataSource( source );
    chart.addRenderer( renderer );
    chart.setLegendVisible( true );
    chart.setPreferredSize( new Dimension( 600, 400 ) );
    messages.setEditable( false );
    JSplitPane split = new JSplitPane( JSplitPane.VERTICAL_SPLIT, chart, new JScrollPane( messages ) );
    split.setResizeWeight( 1.0 );
    add( split, BorderLayout.CENTER );
  }

  /**
   * Creates a frame holding a new CorrelatorGUI as the first component of its content pane.
   */
  public static JFrame createFrame() {
    JFrame frame = new JFrame( "Correlator" );
    frame.getContentPane().add( new CorrelatorGUI(), 0 );
    frame.pack();
    frame.setVisible( true );
    return frame;
  }

  /** The window this GUI stands in. */
  public Window getFrame() {
    return SwingUtilities.getWindowAncestor( this );
  }

  /**
   * Adds a point to the trace of the channel names {Y, X}.
   */
  public void addDot( final String[] chnNames, final double[] point ) {
    final String key = chnNames[ 0 ] + "(" + chnNames[ 1 ] + ")";
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        DefaultDataSet ds = traces.get( key );
        if ( ds == null ) {
          ds = new DefaultDataSet( key );
          traces.put( key, ds );
          source.addDataSet( ds );
        }
        ds.add( point[ 0 ], point[ 1 ] );
      }
    } );
  }

  public void append( final String s ) {
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        messages.append( s );
      }
    } );
  }
}
