package gov.velvetro.controls.applications.lbqpm;

import cern.jdve.Axis;
import cern.jdve.Chart;
import cern.jdve.DataRangePolicy;
import cern.jdve.Style;
import cern.jdve.data.AbstractDataSet;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.event.CursorInteractionEvent;
import cern.jdve.interactor.CursorInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.CategoryStepsDefinition;
import cern.jdve.scale.DefaultStepsDefinition;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** A frame plotting the event, status and control bits over time.
 *
 */
public class EvStCnPlot extends JSimpleControlsFrame {

 private static final long serialVersionUID = 1L;
 private final int NUMBER_OF_POINTS = 360;         //number of samples in a data set
 ChartPanel eventChart;
 ChartPanel statusChart;
 ChartPanel controlChart;
 private final static String[] EVENT_NAMES               = 
                                   { "CB Stopped" ,"Beam Aborted", "Fast Abort",
				    "Voltage to Ground", "Bypass PS", "Power Supply Off",
				    "Heaters Fired", "Overcurrent", "Lead Failure",
				    "Delta di/dt", "Quench" };
 private final static String[] STATUS_NAMES              = 
				    { "UPS Frig Bad", "DNS Frig Bad", "UPS offline",
                                   "Abort", "                   Q2-4 PS", "Q3 PS", "Q5 PS", "            Q6 PS" };
 private final static String[] CONTROL_NAMES             = 
				    { "Ramp Permit", "Abort Beam", "Q2-4 Trim Permit", "Q3 Trim Permit",
				    "CE turned off", "Reboot locked out", "Turn off Q2-4", "Turn off Q3",
				    "Turn off Q5", "Turn off Q6" };
 private String title;
 int[] evData = new int[NUMBER_OF_POINTS];
 int[] stData = new int[NUMBER_OF_POINTS];
 int[] cnData = new int[NUMBER_OF_POINTS];

 /**
  * These are static, so constructing a plot replaces them; each chart panel copies them when it is
  * built, so the range policies of plots already open keep their own window. They are sample
  * indices shown at (index - 60) / 60 seconds, so the defaults 0 and 360 give -1.0 to 5.0 s.
  */
 public static int start = 0;
 public static int end = 360;

 /**
  * Constructor 
  * 
  * @param label - title of this plot
  * @param eData - the 32 bit data words for events (360 samples)
  * @param sData - the 32 bit data words for status (360 samples)
  * @param cData - the 32 bit data words for controls (360 samples)
  * @param offset - x start point
  * @param stop - x end point
  */
 public EvStCnPlot( String label, int[] eData, int[] sData, int[] cData, int offset, int stop) {
  setDefaultCloseOperation( DISPOSE_ON_CLOSE );
  setTitle( "Event/Status/Control" );
  title = label;
  // The arrays are kept by reference, not copied. Each must hold at least NUMBER_OF_POINTS words,
  // because every trace reads that many samples.
  evData = eData;       // Event data bits
  stData = sData;       // Status data bits
  cnData = cData;       // Control data bits 
  start = offset;       // the starting x point
  end = stop;           // the ending x point
  initComponents();
  setVisible( true );
  pack();
 }

 /**
  * Insert panels into the frame 
  */
 private void initComponents() {
  setLayout( new BorderLayout() );
  setPreferredSize( new Dimension( 900, 700 ));
     
  // The type number picks both the mask table in createTrace and the chart setup in ChartPanel.
  // Names and masks are matched by index.
  eventChart = new ChartPanel(0, createDataSource(0, EVENT_NAMES, evData));
  statusChart = new ChartPanel(1, createDataSource(1, STATUS_NAMES, stData));
  controlChart = new ChartPanel(2, createDataSource(2, CONTROL_NAMES, cnData));

  controlChart.setPreferredSize( new Dimension( 700, 400 ));

  JPanel titlePanel = new JPanel();
  titlePanel.setBackground( new Color(170, 200, 250) );
  titlePanel.add( new JLabel( title ) );

  // synchronize x axes
  eventChart.chart.getXAxis().synchronizeWith( statusChart.chart.getXAxis(), true );
  statusChart.chart.getXAxis().synchronizeWith( controlChart.chart.getXAxis(), true );
  // This third link closes a ring, so a change on any chart's x axis reaches the other two.
  controlChart.chart.getXAxis().synchronizeWith( eventChart.chart.getXAxis(), true );
        
  // synchronize x cursors
  CursorInteractor eventCursor = (CursorInteractor) eventChart.chart.getInteractor( 0 );
  CursorInteractor statusCursor = (CursorInteractor) statusChart.chart.getInteractor( 0 );
  // The control chart adds its zoom interactor before its cursor, so its cursor is interactor 1.
  // The other charts hold only the cursor, at 0. Reordering the addInteractor calls breaks these
  // casts.
  CursorInteractor controlCursor = (CursorInteractor) controlChart.chart.getInteractor( 1 );
  eventCursor.synchronizeWith( statusCursor, true );
  // The cursors are chained event to status to control, with no direct event-control link.
  statusCursor.synchronizeWith( controlCursor, true );

  GridBagConstraints gridBagConstraints1 = new GridBagConstraints( 0,0, 800, 500, 1.0, 2.0, GridBagConstraints.NORTH , GridBagConstraints.BOTH , new Insets( 0, 0, 0, 0) , 0,0);
  GridBagConstraints gridBagConstraints2 = new GridBagConstraints( 0,GridBagConstraints.RELATIVE, 800, 200, 1.0, 1.5, GridBagConstraints.NORTH , GridBagConstraints.BOTH , new Insets( 0,0, 0, 0) , 0,0);
  GridBagConstraints gridBagConstraints3 = new GridBagConstraints( 0,GridBagConstraints.RELATIVE, 800, 400, 1.0, 2.1, GridBagConstraints.NORTH , GridBagConstraints.BOTH , new Insets(0, 0, 0, 0) , 0,0);

  JPanel plot = new JPanel();
  plot.setLayout(new GridBagLayout());
  plot.setBackground(new Color (170,200,250));
  plot.add(eventChart, gridBagConstraints1);
  plot.add(statusChart, gridBagConstraints2);
  plot.add(controlChart, gridBagConstraints3);

  getContentPane().setBackground( new Color( 170, 200, 250 ) );
  getContentPane().setLayout(new BorderLayout());
  getContentPane().add( titlePanel, BorderLayout.NORTH );
  getContentPane().add( plot, BorderLayout.CENTER );
 }

 /**
  * Create a trace with type = 0,1 or 2; ycoor = the index of the status/control/event bit mask; and name = label
  * 
  * @param type 0 = events, 1 = status, 2 = controls
  * @param ycoor the y index
  * @param name
  * @param length
  * @param idata
  * @return
  */
 private DataSet createTrace( int type, double ycoor, String name, int length, int[] idata ) {

   // j counts matching samples in the first pass and k is the write position in the second. Both
   // end at the number of samples with the bit set.
   int j = 0;
   int k = 0;

   DefaultDataSet ds = null;

   //This array will store masks for each bit.
   int[] evMasks = {0x00010000,0x00020000,0x00040000,0x00100000,
            0x01000000,0x02000000,0x08000000,0x10000000,0x20000000,0x40000000,0x80000000};

   // Entry i masks the bit for STATUS_NAMES[i].
   int[] stMasks = {0x00010000,0x00020000,0x00040000,0x00200000,2,4,8,16};

   // Entry i masks the bit for CONTROL_NAMES[i].
   int[] cnMasks = {0x00100000,0x00400000,0x01000000,0x02000000,0x04000000,0x08000000,2,4,8,16};

    double[] data;
    double[] xdata;
   
   //Each case first counts the samples that have the bit set,
   //then stores a point for each of them.

   switch (type)
   {
   case 0:                                                   //events
		  for (int i=0; i<length; i++) {
		     if ((idata[i] & evMasks[(int)ycoor]) != 0 )
		       j++;
		  }
		  // Sized from the first pass, so the data set holds only the samples where the bit is
		  // set. A bit never set gives an empty data set.
		  data = new double[j];
		  xdata = new double[j];
		  for (int i=0; i<length; i++) {
		    if ((idata[i] & evMasks[(int)ycoor]) != 0 ) {
                      // Rows sit two units apart. Bit 10 plots at y = 20, inside the fixed -1 to
                      // 21 event range.
                      data[k] = ycoor* 2.0;                // data y
		      // Sample i is at (i - 60) / 60 seconds. Sample 0 is -1.0 s, sample 60 is 0.0 s and
		      // sample 359 is about 4.98 s.
		      xdata[k] = new Double(i)/(60.0)-1.0;    // data x
                      k++;
		    }
		  }
		  ds = new DefaultDataSet(name, xdata, data);
		  break;
		  
   case 1:                                                   //status
		  for (int i=0; i<length; i++) {
		     if ((idata[i] & stMasks[(int)ycoor]) != 0 )
		       j++;
		  }
		  data = new double[j];
		  xdata = new double[j];
		  for (int i=0; i<length; i++) {
		    if ((idata[i] & stMasks[(int)ycoor]) != 0 ) {
		      // The last status bit, 7, plots at y = 14, inside the -1 to 15 range.
		      data[k] = ycoor* 2.0;                 // data y
                      xdata[k] = new Double(i)/(60.0)-1.0;     // data x
                      k++;
		    }
		  }
		  ds = new DefaultDataSet(name, xdata, data);
		  break;
		  
   case 2:                                                   //controls
		  for (int i=0; i<length; i++) {
		    if ((idata[i] & cnMasks[(int)ycoor]) != 0 ) 
		      j++;
		  }
                  data = new double[j];
		  xdata = new double[j];
		  for (int i=0; i<length; i++) {
		    if ((idata[i] & cnMasks[(int)ycoor]) != 0 ) {
		      // The last control bit, 9, plots at y = 18, inside the -1 to 19 range.
		      data[k] = ycoor* 2.0;                 // data y
		      xdata[k] = new Double(i)/(60.0)-1.0;     // data x
		      k++;
		    }
                  }
		  ds = new DefaultDataSet(name, xdata, data);
		  break;
		
   default: break;
   }
   return ds;
 } // end method createTrace


 /**
  * Create a set of traces to plot 
  * 
  * @param type 0 = events, 1 = status, 2 = controls
  * @param names the trace names
  * @param data the data words
  * @return a data source
  */
 private DataSource createDataSource(int type, String[] names, int[] data) {
  DefaultDataSource ds = new DefaultDataSource();
  int[] idata = new int[NUMBER_OF_POINTS];
  idata = data;

  for (int i = 0; i < names.length; i++) {
   // The loop index becomes ycoor, so trace i carries the i-th name and uses the i-th mask.
   ds.addDataSet(createTrace(type, i, names[i], NUMBER_OF_POINTS, idata));
  }
  return ds;
 } // end method createDataSource

 /**
   * A JPanel containing a chart, with a table model tracking the cursor values.
 */
  private static class ChartPanel extends JPanel implements ChartInteractionListener {

   private static final long serialVersionUID = 1L;
   private Chart chart;
   private int chartType = 0;
   // Copies of the outer window, taken when this panel is built, for the range policies.
   private final int start = EvStCnPlot.start;
   private final int end = EvStCnPlot.end;
   private JTable table;
   private CategoryStepsDefinition stepper;
   private DefaultStepsDefinition xstepper;

   /**
    * Constructor
    * @param type - 0 = events, 1 = status, 2 = controls
    * @param dataSource - contains the event, status and control data
    */
   public ChartPanel(int type, DataSource dataSource) {
    chartType = type;
    initComponent();
    setDataSource( dataSource );
   }

   /**
    * fill the table 
    * @param dataSource - contains the event, status and control data
    */
   private void setDataSource( DataSource dataSource ) {
    chart.setDataSource( dataSource );
    ((PlotsTableModel) table.getModel()).setDataSource( dataSource );
   }

   /**
    * Passes the new cursor value to the table
    */
   public void interactionPerformed( ChartInteractionEvent evt ) {
    ((PlotsTableModel) table.getModel()).setCurrentValue( ((CursorInteractionEvent) (Object) evt).getCurrentValue() );
   }

   private void initComponent() {
    setLayout( new BorderLayout() );
	   setPreferredSize( new Dimension( 900, 700 ));

    ScatterChartRenderer renderRed = new ScatterChartRenderer();
    ScatterChartRenderer renderBlue = new ScatterChartRenderer();
    ScatterChartRenderer renderGreen = new ScatterChartRenderer();
    
    chart = new Chart();
    chart.setXScaleTitle("Time (seconds)");
    table = new JTable( new PlotsTableModel( null ) );

    chart.setXGridVisible(true);

    // setting the renderer colours
    for ( int i = 0; i < 15; i++ ) {
     renderRed.setStyle( i, new Style( Color.RED ) );
     renderGreen.setStyle( i, new Style( Color.GREEN ));
     renderBlue.setStyle( i, new Style( Color.BLUE ));
    }
    ZoomInteractor cnZoom = new ZoomInteractor();
    // The cursor is created for every chart type but added last, after any zoom interactor.
    final CursorInteractor cursorInteractor = new CursorInteractor(true);
    // The cursor starts at -0.5 s, which is sample 30 under the (i - 60) / 60 mapping.
    cursorInteractor.setValue(-0.5);
    cnZoom.setXZoomAllowed(true);
    cnZoom.setYZoomAllowed(false);
    // Zoom is on x only, so y stays on the fixed category range.
    cnZoom.setOutOfRangeZoomAllowed(true);


    // event plot
    if (chartType == 0) {
		chart.setYScaleTitle("EVENTS");
		stepper = new CategoryStepsDefinition(true,EVENT_NAMES);
		xstepper = new DefaultStepsDefinition();
		xstepper.setStepUnit(10);
		chart.getXScale().setStepsDefinition(xstepper);
		chart.getXScale().setTitleVisible(false);
                chart.setXScaleVisible(true); 
		chart.addRenderer(renderBlue);
		chart.setDataRangePolicy(new EventDataRangePolicy());
		// The range -1 to 21 leaves one unit of margin around the rows at y = 0 to 20.
		chart.getYAxis().setRange( new DataRange( -1.0, 21.0 ) );
		chart.getYAxis().setAutoRange(false);   
    } 

    // status plot
    if (chartType == 1) {
		chart.setYScaleTitle("STATUS");
		stepper = new CategoryStepsDefinition(true,STATUS_NAMES);
		xstepper = new DefaultStepsDefinition();
		xstepper.setStepUnit(10);
		chart.getXScale().setStepsDefinition(xstepper);
		chart.setXScaleVisible(true);
		chart.setXScaleTitle("");
		chart.addRenderer(renderRed);
		chart.setDataRangePolicy(new StatusDataRangePolicy());
		chart.getYAxis().setRange( new DataRange( -1.0, 15.0 ) );
		chart.getYAxis().setAutoRange(false);   
    }                

    // control plot
    if (chartType == 2) {
		setBackground(new Color(170,200,250));
		chart.setHeaderText("zoom on plot below: ");
		chart.getHeader().setFont(new Font("TimesRoman", Font.ITALIC, 12));
		chart.getHeader().setForeground(Color.blue);
		chart.getHeader().setLayout(new BorderLayout());
		chart.setYScaleTitle("CONTROL");
		stepper = new CategoryStepsDefinition(true,CONTROL_NAMES);
		chart.getXScale().setTitleVisible(true);
                chart.setXScaleVisible(true); 
		chart.addRenderer(renderGreen);
		chart.setDataRangePolicy(new ControlDataRangePolicy());
		chart.getYAxis().setRange( new DataRange( -1.0, 19.0 ) );
		chart.getYAxis().setAutoRange(false);   
		// This is added before the cursor, which is why initComponents reads this chart's cursor
		// as interactor 1.
		chart.addInteractor(cnZoom);
     } 
     cursorInteractor.setValueLabelVisible(true);
     // this is a cursor line across the plot
     chart.addInteractor( cursorInteractor );
     // stepper is set only in the type branches. A type other than 0, 1 or 2 leaves it null here.
     chart.getYScale().setStepsDefinition( stepper );

     // borders
     chart.getArea().setLeftMargin( 130 );
     chart.getArea().setRightMargin( 5 );
     chart.getArea().setBackground( new Color( 170, 200, 250 ));
     add( chart, BorderLayout.CENTER );
   } // end method initComponent
   
   class EventDataRangePolicy implements DataRangePolicy {

    public DataRange computeDataRange(Chart chart, Axis axis, DataRange range) {

	    DataRange evDataRange = range;
	    // Type 1 gets the time window from this panel's start and end, e.g. start 120 and end 240
	    // give 1.0 to 3.0 s. Type 2 gets a fixed span covering the rows.
	    if (axis.getType() == 1)
	      evDataRange = new DataRange(new Double((double)(start-60)/(double)60).doubleValue(), new Double((double)(end-60)/(double)60).doubleValue());
	    if (axis.getType() == 2) {
		evDataRange = new DataRange(0.0, 21.0);
	    }
	    return evDataRange;
    }
   }

   class StatusDataRangePolicy implements DataRangePolicy {

    public DataRange computeDataRange(Chart chart, Axis axis, DataRange range) {

	    DataRange stDataRange = range;
	    if (axis.getType() == 1)
	      stDataRange = new DataRange(new Double((double)(start-60)/(double)60).doubleValue(), new Double((double)(end-60)/(double)60).doubleValue());
	    if (axis.getType() == 2) {
		stDataRange = new DataRange(0.0, 15.0);
	    }
	    return stDataRange;
    }
   }

   class ControlDataRangePolicy implements DataRangePolicy {

	public DataRange computeDataRange(Chart chart, Axis axis, DataRange range) {

	    DataRange cnDataRange = range;

	    if (axis.getType() == 1)
	      cnDataRange = new DataRange(new Double((double)(start-60)/(double)60).doubleValue(), new Double((double)(end-60)/(double)60).doubleValue());
	    if (axis.getType() == 2) {
		cnDataRange = new DataRange(0.0, 19.0);
	    }
	    return cnDataRange;
	   }
	 }



   /**
   * The table model for the table containing 2 columns:
   * - the data set name
   * - the data value for the current x-value
   */
   private class PlotsTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    private String[] COLUMN_NAMES = {"Name", "Value"};
    private DataSource dataSource;
    private double currentValue;

    /**
     * Constructor
     * @param dataSource -
     */
    private PlotsTableModel(DataSource dataSource) {
     setDataSource(dataSource);
    }

    /**
     * x-value has changed
     * @param currentValue the new x-value
     */
    private void setCurrentValue(double currentValue) {
     this.currentValue = currentValue;
     // The check avoids firing an update for rows 0 to -1 when there are no data sets.
     if (dataSource != null && dataSource.getDataSetsCount() > 0) {
      super.fireTableRowsUpdated(0, dataSource.getDataSetsCount() - 1);
     }
    }

    /**
     * Set a data source
     * @param ds the data source to use
     */
    private void setDataSource(DataSource ds) {
     this.dataSource = ds;
     if (dataSource != null && dataSource.getDataSetsCount() > 0) {
      super.fireTableRowsUpdated(0, dataSource.getDataSetsCount() - 1);
     }
    }

    public int getColumnCount() {
     return COLUMN_NAMES.length;
    }

    public String getColumnName(int column) {
     return COLUMN_NAMES[column];
    }

    public int getRowCount() {
     return dataSource != null ? dataSource.getDataSetsCount() : 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

     // This is only called for rows below getRowCount, which is 0 while dataSource is null.
     AbstractDataSet ds = (AbstractDataSet) dataSource.getDataSet(rowIndex);

     if (columnIndex == 0) {
      return ds.getName();
     } else {
      // The cursor value is turned into a point index of this trace. Column 1 shows that point's
      // y, the row position, not the raw data word.
      int index = ds.getDataPointIndex( currentValue );
      return new Double(ds.getY(index));
     }
    }

   }

  }
}
