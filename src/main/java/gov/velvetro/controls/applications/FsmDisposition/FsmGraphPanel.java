/*
 * Plots live time series on a JFreeChart combined chart, either one subplot per configured plot or
 * one merged subplot, with Setup, Start and Stop buttons. Setup holds the configuration and the
 * per-plot sample buffers. SetupPanel edits that configuration inside a dialog and writes it back
 * when the dialog closes. Start rebuilds the chart and launches DataGenerator, a Swing timer. On
 * each tick the timer drains each plot's buffered samples through Setup.getData, optionally
 * transforms them with the plot's expression, and appends them to the series registered in map
 * under the plot index. Setting samples enter through Setup.addSetting, and readings come from the
 * map returned by reading().
 */
package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.tools.FsmEmulator.ComplexExpressionParser;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * The <code>FsmGraphPanel</code> class defines a panel that plots
 * time series of configurable plots, with a setup dialog and
 * start / stop controls.
 */

public class FsmGraphPanel extends GenericPanel {

  /**
   * Shared configuration and sample buffers; SetupPanel edits this same instance and DataGenerator
   * reads it on every tick.
   */
  public Setup setup            = new Setup();
  /**
   * Series of the current chart keyed by plot index as a string ("0", "1", ...); createChart
   * refills it and DataGenerator looks series up here.
   */
  private HashMap map           = new HashMap();
  /**
   * Running timer, or null; start stops it before creating a new one so only one timer feeds the
   * chart.
   */
  private DataGenerator generator = null;
  /**
   * Open setup dialog, or null; the String-sourced Resize and Close commands in action act on it.
   */
  private JDialog setupDialog   = null;
  
// CONSTRUCTOR METHOD : FsmGraphPanel(AbstractAction);  

  public FsmGraphPanel(AbstractAction global) {
  
    this.global = global;
    setupPanel();

  } // FsmGraphPanel
  
// METHOD : setupPanel();
// 
// DESCRIPTION : This method sets up the control buttons and the chart.

  public  void setupPanel() {

    font = new Font("SansSerif", Font.BOLD, 10);

    // Routes events fired on this action to action(ActionEvent).
    action = new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        action(event);
      }
    };
            
    // Clears earlier components so start can call this again and replace the chart with a fresh
    // one.
    this.removeAll();    
    this.setLayout(new BorderLayout());
    
    setupUpperPanel();
    setupLowerPanel();
    this.revalidate();
    this.repaint();

  } // setupPanel             

// METHOD : setupUpperPanel();
// 
// DESCRIPTION : This method sets up the upper panel for the form.

  private void setupUpperPanel() {

    JPanel tempPanel = new JPanel( new GridBagLayout() );
    GridBagConstraints  grid = new GridBagConstraints();

    // Button names are matched by prefix in action, so they must keep starting with Setup, Start
    // and Stop.
    tempPanel.add(button("Setup", "Setup", 100, 20), grid( grid, 0, 1, 0) );
    tempPanel.add(button("Start", "Start", 100, 20), grid( grid, 1, 1, 0) );
    tempPanel.add(button("Stop",  "Stop",  100, 20), grid( grid, 2, 1, 0) );

    this.add( tempPanel, BorderLayout.NORTH);

  } // setupUpperPanel

// METHOD : setupLowerPanel();
// 
// DESCRIPTION : This method sets up the lower panel for the form.

  private void setupLowerPanel() {

    this.add( new JScrollPane( createChart() ) , BorderLayout.CENTER );

  } // setupLowerPanel

// METHOD : createChart();
// 
// DESCRIPTION : This method builds the chart panel with one subplot per plot, or a single merged subplot.

  private JPanel createChart() {

    DateAxis xaxis = new DateAxis("Time");
    CombinedDomainXYPlot plot = new CombinedDomainXYPlot(xaxis);
    xaxis.setAutoRange(true);
    plot.setGap(10.0);
    plot.setOrientation(PlotOrientation.VERTICAL);
    // Old series are dropped here, so points plotted before a rebuild are lost.
    map.clear();
    
    // Merged gives one dataset holding all nPlots series; otherwise there are nPlots datasets of
    // one series each. For nPlots 3 that is 1x3 or 3x1, and k below picks the plot index in both
    // cases.
    int nCollection = ( setup.isMerged )?1:setup.nPlots;
    int nSeries = ( setup.isMerged )?setup.nPlots:1;
        
    for ( int i = 0; i < nCollection; i++ ) {
      TimeSeriesCollection dataset = new TimeSeriesCollection();
      for ( int j = 0; j < nSeries; j++ ) {

        int k = ( setup.isMerged )?j:i;
                
        String label = setup.getLabel(k);

        TimeSeries series = new TimeSeries( label, Millisecond.class);
        // Keyed by plot index to match the lookup in DataGenerator.actionPerformed.
        map.put(""+k,series);
        dataset.addSeries(series);
        
      } // for

      NumberAxis yaxis = new NumberAxis((setup.isMerged)?"Merged Plots":setup.getLabel(i));
      yaxis.setAutoRange(true);
      // A global low/high pair that differs overrides the per-plot range. Equal values, such as
      // the 0,0 default, fall back to plot i's range, and if that is equal too the axis keeps
      // auto-ranging. In merged mode i is 0, so the first plot's range applies.
      if ( setup.range[0] != setup.range[1] ) {
        yaxis.setLowerBound( setup.range[0] );
        yaxis.setUpperBound( setup.range[1] );
      } else if ( setup.getRange(i)[0] != setup.getRange(i)[1] ) {
        yaxis.setLowerBound( setup.getRange(i)[0] );
        yaxis.setUpperBound( setup.getRange(i)[1] );
      } // if
      XYPlot subplot = new XYPlot(dataset,null,yaxis,new StandardXYItemRenderer());
      subplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
      // Each subplot gets the same weight in the shared vertical space.
      plot.add(subplot,1);
      
    } // for

    String title = setup.title;
    JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
    
    ChartPanel chartPanel = new ChartPanel( chart, true, false, true, true, true );
        
    return chartPanel;

  } // createChart

  /**
   * Swing timer whose ticks run on the event dispatch thread every period milliseconds and move
   * buffered samples into the chart's series.
   */
  public class DataGenerator extends Timer implements ActionListener {

    public DataGenerator(int period) {
    
      super( period, null );
      
      // The timer is its own listener, so actionPerformed runs on each tick.
      this.addActionListener(this);
      
    } // Generator
    
    public void actionPerformed(ActionEvent event) {

      // For each plot, samples are pulled and removed from the buffers by getData and passed
      // through the plot's expression. They are then added as (epoch millis, value) points to the
      // series stored under the plot index in the outer panel's map.
      for ( int j=0; j<setup.nPlots; j++ ) {
        double temp[][] = execute( setup.getExpression(j), setup.getData(j) );
        int nSamples = temp.length;
        if ( nSamples > 0 ) {
          TimeSeries series = (TimeSeries)map.get(""+j);
          for ( int i=0; i<nSamples; i++ ) {
            try {
              // A point whose add throws is dropped without stopping the rest of the batch.
              series.add(new Millisecond(new Date( (long)temp[i][0] )), temp[i][1]);
            } catch(Exception e) { } // try
          } // for
        } // if
      } // for

    } // actionPerformed
    
    /**
     * Splits a multi-line expression into trimmed lines for the parser; StringTokenizer skips
     * empty lines between consecutive newlines.
     */
    private String[] getExpression(String expr) {
        
      StringTokenizer st = new StringTokenizer(expr,"\n");
      String[] outputLines = new String[st.countTokens()];
      
      int i=0;
      while( st.hasMoreTokens() ) {
        outputLines[i] = st.nextToken().trim();
        i++;
      } // while
      
      return outputLines;
    
    } // getExpression
    
    /**
     * Wraps the x and y columns as two length-by-1 matrices, in the order matching the names x.1
     * and x.2 in execute.
     */
    private ExpressionObject[] matrices(double[] x, double[] y) {
        
      int len[][] = {{x.length,1},{y.length,1}};
      
      return new DefaultMatrixExpressionObject[]{new DefaultMatrixExpressionObject(len[0],x,null),new DefaultMatrixExpressionObject(len[1],y,null)};

    } // matrices 
      
    /**
     * Returns the data unchanged when the expression is empty, there is no data, or parsing fails.
     * Otherwise the result is rebuilt from the parser's flattened output.
     */
    private double[][] execute( String execExpr, double[][] dataValue ) {
          
      double[][] retVal = dataValue;
      try {
        if ( "".equals(execExpr) || dataValue.length <= 0 ) return retVal;
        
        int len = dataValue.length;
        // The expression sees the time column as x.1 and the value column as x.2.
        String[] name = {"x.1","x.2"};
        double[] xval = new double[len];
        double[] yval = new double[len];
        for ( int i = 0; i < len; i++ ) {
          xval[i] = dataValue[i][0];
          yval[i] = dataValue[i][1];
        } // for 
        double[] values = ((ExpressionObject)(new ComplexExpressionParser().parseExpression( true, getExpression(execExpr), name, matrices(xval,yval), new HashMap() ))).compressObject();
          
        // the result holds all x values followed by all y values
        retVal = new double[values.length/2][2];
        int count = 0;
        for ( int j = 0; j < 2; j++ ) {
          // For 6 values, retVal has 3 rows: values[0..2] fill column 0 and values[3..5] fill
          // column 1.
          for ( int i = 0; i < retVal.length; i++ ) retVal[i][j] = values[count++];
        } // for
      } catch(Exception e) {
        System.out.println("ERROR: Executing Graph Parser : "+e);
      } // try  
        
      return retVal;
    
    } // execute

  } // DataGernerator

  /**
   * Current setup form; the dialog's close listener calls its close to copy edits into setup.
   */
  private SetupPanel    panel    = null;

// METHOD : action(ActionEvent);
// 
// DESCRIPTION : This method decides what happens when an action event occurs.

  private void action(ActionEvent event) {
    
    Object source = event.getSource();
    if ( source instanceof JButton ) {
      JButton button = (JButton)source;
      String name = button.getName();
      // Each Setup press discards any open dialog and builds a new one from the current setup.
      if ( name.startsWith("Setup") ) {
        if ( setupDialog != null ) {
          setupDialog.setVisible(false);
          setupDialog = null;
        } // if
        setupDialog = new JDialog( frameIt(getParent()) );
        panel = new SetupPanel(setup,action);
        setupDialog.addWindowListener( new WindowAdapter() { 
          // Closing the window from its frame writes the form back into setup.
          public void windowClosing(WindowEvent event) { panel.close(); } 
        } );
        setupDialog.getContentPane().add(panel);
        setupDialog.pack();
        setupDialog.setLocationRelativeTo(button);
        setupDialog.setVisible(true);
      } else if ( name.startsWith("Start") ) {
        start();
      } else if ( name.startsWith("Stop") ) {
        stop();
      } // if
    } else if ( source instanceof String ) {
      // Commands named by a String source: Resize repacks the dialog after its form is rebuilt,
      // and Close hides and forgets it. Both expect a dialog to be open.
      String name = (String)source;
      if ( name.startsWith("Resize") ) {
        setupDialog.pack();
        setupDialog.validate();
        setupDialog.repaint();
      } else if ( name.startsWith("Close") ) {
        setupDialog.setVisible(false);
        setupDialog = null;
      } // if
    } // if
    
  } // action 

  /**
   * Order matters: setup() refreshes plot types, and the old timer stops before setupPanel
   * replaces the series map. Only then does a new timer start reading from that map.
   */
  public void start() {
  
    setup.isStarted = true;
    setup.setup();
    if ( generator != null ) generator.stop();
    setupPanel();
    generator = new DataGenerator(setup.period);
    generator.start();
    global("Start");
  
  } // start
  
  /**
   * Stops sampling but leaves the chart and its plotted points in place.
   */
  public void stop() {

    if ( generator != null ) generator.stop();
    setup.isStarted = false;
    global("Stop");
  
  } // stop

// PUBLIC CLASS : Setup

  public class Setup {

    public String title = "";
    public int type = 0;
    /**
     * Timer interval in milliseconds, used when start creates the DataGenerator.
     */
    public int period   = 5000;
    public int update   = 1000;
    public double[] range = {0.0,0.0};
    public int nPoints  = 30;
    public boolean isMerged = false;
    public boolean isStarted = false;
    public boolean isOutput = false;
    public int nPlots = 0;
    /**
     * One Object[] per plot holding the label, the expression String and a double[2] low/high
     * range, as created by SetupPanel.updatePlots.
     */
    public Vector plot = new Vector();
    /**
     * Readings keyed by index:attr:i1:i2 from getType; each value is an Object[] whose element 1
     * is a Vector of {time, value} pairs.
     */
    protected HashMap reading = new HashMap();
    /**
     * Setting buffers keyed by plot index string, each a Vector of {time, value} pairs capped at
     * nPoints entries.
     */
    protected HashMap setting = new HashMap();
    /**
     * Plot label mapped to the int[] returned by getType.
     */
    protected HashMap map = new HashMap();
    /**
     * Output plots as {label, index string} pairs, built by setup().
     */
    protected Vector out = new Vector();

// METHOD : reading();
// 
// DESCRIPTION : This method get the reading datastructure.

    public HashMap reading() {
    
      return reading;
    
    } // reading
    
// METHOD : map();
// 
// DESCRIPTION : This method get the map datastructure.

    public HashMap map() {
    
      return map;
    
    } // map

// METHOD : getLabel();
// 
// DESCRIPTION : This method returns the label for a plot.

    public String getLabel(int i) {
    
      return (String)((Object[])plot.get(i))[0];
    
    } // getLabel

// METHOD : getRange();
// 
// DESCRIPTION : This method returns the range for a plot.

    public double[] getRange(int i) {

      Object[] objects = (Object[])plot.get(i);
      // Accepts entries where the range sits at index 1 as well as the usual index 2.
      return (objects[1] instanceof double[])?(double[])objects[1]:(double[])objects[2];
    
    } // getRange

// METHOD : getExpression();
// 
// DESCRIPTION : This method returns the expression for a plot.

    public String getExpression(int i) {
    
      Object[] objects = (Object[])plot.get(i);
      // A non-String at index 1 gives an empty expression, which execute treats as no transform.
      return (objects[1] instanceof String)?(String)objects[1]:"";
    
    } // getExpression

// METHOD : setup();

    public void setup() {
      // Rebuilds the type lookup and output list from scratch; start calls this before sampling,
      // so label edits take effect.
      map.clear();
      out.clear();
      synchronized(reading) {reading.clear();}
      synchronized(setting) {setting.clear();}
      isOutput = false;
      for (int i = 0; i < nPlots; i++) {
        int[] settings = getType(getLabel(i));
        // isOutput becomes true when at least one plot resolves to type 1.
        isOutput = isOutput || settings[0] == 1;
        map.put(getLabel(i),settings);
        if ( settings[0] == 1 ) {
          Object[] temp = {getLabel(i),""+i};
          out.add(temp);
        } // if
      } // for
      
    } // setup
    
    public int[] getType(String key) {
    
// type, index, attr, i1, i2, i3, i4 
// type: 1 = output, 2 = input
    
      int[] temp = {1,0,0,0,0,0,0};
      
      // Defaults to type 1 with index 0. Any exception, such as a label shorter than two
      // characters or a non-numeric bracket index, returns whatever was filled so far.
      try {
        
        // The attribute depends only on whether the raw key contains a colon.
        temp[2] = (key.indexOf(":")==-1)?13:12;
        
        int[] pos = {key.indexOf("["), key.indexOf("]")};
        if ( pos[0] == -1 && pos[1] == -1 ) {
        
          // Every occurrence of the key's second character becomes a colon before the lookup.
          key = key.replace( key.charAt(1), ':' );
          temp[1] = FsmEmulator.serverInterface.mapNameToIndex("Device", key);

        } else {
        
          // For ab[3], pos is {2,4} and stays valid because replace keeps the length. The key
          // becomes a:[3], the device a: is looked up, and i1 is 3.
          key = key.replace( key.charAt(1), ':' );
          temp[1] = FsmEmulator.serverInterface.mapNameToIndex("Device", key.substring(0,pos[0]));
          temp[3] =  Integer.parseInt( key.substring(pos[0]+1,pos[1]) );

        } // if

        // A device index above zero marks the plot as an input (type 2); otherwise it stays an
        // output.
        temp[0] = (temp[1] > 0)?2:temp[0];
        
      } catch(Exception e) { } // try
       
      return temp;
      
    } // getType
    
    /**
     * Appends value j to an output plot's buffer when parameter j contains one of the plot's
     * comma-separated label tokens. Each value is stamped time+10*j, so values sharing one time
     * stay distinct. A buffer keeps at most nPoints entries and drops the oldest, and the returned
     * flag is the last comparison made.
     */
    public boolean addSetting(String[] param, double time, double[] values) {
    
      boolean isOK = false;
      
      int size = out.size();

      for ( int i=0; i<size; i++ ) {

        String label = (String)((Object[])out.get(i))[0];
        String index = (String)((Object[])out.get(i))[1];
        Vector settings = (Vector)setting.get(index);
        settings = ( settings == null )?new Vector():settings;
        
        for ( int j=0; j<param.length; j++ ) {
          isOK = isFound(param[j],label);
          if ( isOK ) {
            settings.add( new double[]{time+10*j,values[j]} );
            if ( settings.size() > nPoints ) settings.remove(0);
          } // if
        } // for
        
        // Putting the buffer back also creates it on first use.
        setting.remove(index);
        setting.put(index,settings);
        
      } // for 
      
      return isOK;    
    
    } // addSetting

    /**
     * Substring test that is true when any trimmed comma-separated token of settings occurs in
     * found; an empty settings string has no tokens and gives false.
     */
    private boolean isFound(String found, String settings) {
    
      boolean isFound = false;
      
      StringTokenizer st = new StringTokenizer(settings,",");
      while ( !isFound && st.hasMoreTokens() ) {
        isFound = ( found.indexOf( st.nextToken().trim() ) >= 0 );
      } // while
    
      return isFound;
      
    } // isFound
    
    /**
     * Returns and clears the samples buffered for plot i, so each sample is plotted once; an
     * unknown or unmatched type gives an empty array.
     */
    public double[][] getData(int i) {
    
      double[][] temp = new double[0][];
      Object[] objects;
      // Resolves the type lazily, so plots added after setup() still get one.
      int[] key = (int[])map.get( getLabel(i) );
      if ( key == null ) {
        key = getType( getLabel(i) );
        map.put( getLabel(i), key );
      } // if
      switch( key[0] ) {
        case 1: // Settings
          synchronized(setting) {
            Vector vector = (Vector)setting.get(""+i);
            temp = ( vector == null )?temp:new double[vector.size()][2];
            for ( int j=0; j<temp.length; j++ ) {
              // Rows are the buffered arrays themselves, not copies.
              temp[j] = (double[])vector.get(j);
            } // for 
            if ( vector != null ) vector.clear();
          } // synchronized 
          break;
        case 2: // Readings
          synchronized(reading) {
            // The reading key is built from the getType fields index:attr:i1:i2.
            objects = (Object[])reading.get( key[1]+":"+key[2]+":"+key[3]+":"+key[4] );
            Vector vector = ( objects == null )?null:(Vector)objects[1];
            temp = ( vector == null )?temp:new double[vector.size()][2];
            for ( int j=0; j<temp.length; j++ ) {
              temp[j] = (double[])vector.get(j);
            } // for 
            if ( vector != null ) vector.clear();
          } // synchronized
          break;
      } // switch
      
      return temp;
    
    } // getData

  } // Setup

// PUBLIC CLASS : SetupPanel
 
  public class SetupPanel extends GenericPanel {

    /**
     * setup.type indexes this array for the type box's initial choice.
     */
    public String[] TYPE = { "Line", "Bar" };

    private Setup    setup    = null;

    /**
     * Edits the given setup in place; global receives the Resize request sent after the plot count
     * changes.
     */
    public SetupPanel(Setup setup, AbstractAction global) {
    
      this.setup = setup;
      this.global = global;
      setupPanel();

    } // SetupPanel

    public void setupPanel() {    

      map          = new HashMap();
      
      font = new Font("SansSerif", Font.BOLD, 10);

      action = new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          actionS(event);
        }
      };

      this.removeAll();    
      this.setLayout(new BorderLayout());
      
      setupTopPanel();
      setupBotPanel();
      this.revalidate();
      this.repaint();

    } // setupPanel

    private void setupTopPanel() {

      JPanel tempPanel = new JPanel( new GridBagLayout() );
      GridBagConstraints grid = new GridBagConstraints();

      tempPanel.add( label("Title", 200, 20), grid( grid, 0, 1, 0 ) );
      // Component names such as Title, Period, Update, Range0 and Range1 are how close finds each
      // control, so they must match there.
      tempPanel.add( field("Title", ""+setup.title, ""+setup.title, 200, 20), grid( grid, 1, 1, 0 ) );

      tempPanel.add( label("Graph Type", 200, 20), grid( grid, 0, 1, 1) );
      tempPanel.add( box("Type", TYPE[setup.type], TYPE, "", 200, 20), grid( grid, 1, 1, 1) );

      // The Update Period row edits period, the timer interval, while the Reading Period row edits
      // update.
      tempPanel.add( label("Update Period", 200, 20), grid( grid, 0, 1, 2 ) );
      tempPanel.add( field("Period", ""+setup.period, ""+setup.period, 200, 20), grid( grid, 1, 1, 2 ) );
      tempPanel.add( label("Reading Period", 200, 20), grid( grid, 0, 1, 3 ) );
      tempPanel.add( field("Update", ""+setup.update, ""+setup.update, 200, 20), grid( grid, 1, 1, 3 ) );
      tempPanel.add( label("Low Limit", 200, 20), grid( grid, 0, 1, 4 ) );
      tempPanel.add( field("Range0", ""+setup.range[0], ""+setup.range[0], 200, 20), grid( grid, 1, 1, 4 ) );
      tempPanel.add( label("High Limit", 200, 20), grid( grid, 0, 1, 5 ) );
      tempPanel.add( field("Range1", ""+setup.range[1], ""+setup.range[1], 200, 20), grid( grid, 1, 1, 5 ) );

      tempPanel.add( label("Merged Plots", 200, 20), grid( grid, 0, 1, 6 ) );
      // Merge is a toggle whose Yes or No text is read back as isMerged.
      tempPanel.add( button("Merge", ((setup.isMerged)?"Yes":"No"),200, 20), grid( grid, 1, 1, 6 ) );

      tempPanel.add( label("History Range (secs)", 200, 20), grid( grid, 0, 1, 7 ) );
      tempPanel.add( field("nPoints", ""+setup.nPoints, ""+setup.nPoints, 200, 20), grid( grid, 1, 1, 7) );

      tempPanel.add( label("Number Of Plots", 200, 20), grid( grid, 0, 1, 8 ) );
      tempPanel.add( field("nPlots", ""+setup.nPlots, ""+setup.nPlots, 200, 20), grid( grid, 1, 1, 8) );

      this.add( tempPanel, BorderLayout.NORTH );

    } // setupTopPanel( )

    private void setupBotPanel() {

      JPanel botPanel = new JPanel( new GridBagLayout() );
      GridBagConstraints grid = new GridBagConstraints();

      JTextPane pane;
      for ( int i=0; i<setup.nPlots; i++ ) {
        // Each plot uses two grid rows: 2i for its label and range fields, and 2i+1 for its
        // expression editor spanning four columns.
        int j = 2*i;
        int nlines = FsmDefinitions.count( setup.getExpression(i), "\n" )+1;   
        pane = new JTextPane();
        FsmParseDialog.setupPane( pane, setup.getExpression(i) );
        botPanel.add(label("Plot "+(i+1), 100, 20), grid( grid, 0, 1, j ) );
        botPanel.add(field("Plot"+i, setup.getLabel(i), setup.getLabel(i), 100, 20), grid( grid, 1, 1, j ) );
        botPanel.add(field("EntryRange0"+i, setup.getRange(i)[0]+"", setup.getRange(i)[0]+"", 100, 20), grid( grid, 2, 1, j ) );
        botPanel.add(field("EntryRange1"+i, setup.getRange(i)[1]+"", setup.getRange(i)[1]+"", 100, 20), grid( grid, 3, 1, j ) );
        // Editor height is 25 pixels per expression line with a minimum of 50, so a 3-line
        // expression gets 75.
        botPanel.add(scroll("Expr"+i, pane,  400, Math.max( 25*nlines, 50) ), grid( grid, 0, 4, j+1) );
      } // for

      this.add( new JScrollPane(botPanel), BorderLayout.CENTER );

    } // setupBottomPanel( )

    /**
     * Copies the form into setup in field order. A parse failure stops the copy there, leaves
     * later values unchanged and prints the error.
     */
    public void close() {

      try { 
        setup.title          = ((JTextField)get("Title")).getText().trim();
        setup.period         = Integer.parseInt(((JTextField)get("Period")).getText().trim());
        setup.nPoints        = Integer.parseInt(((JTextField)get("nPoints")).getText().trim());
        setup.update         = Integer.parseInt(((JTextField)get("Update")).getText().trim());
        setup.range[0]       = Double.parseDouble(((JTextField)get("Range0")).getText().trim());
        setup.range[1]       = Double.parseDouble(((JTextField)get("Range1")).getText().trim());
        setup.isMerged       = "Yes".equals(((JButton)get("Merge")).getText().trim());
        int nplots           = Integer.parseInt(((JTextField)get("nPlots")).getText().trim());
        // Must run before nPlots is updated, since updatePlots removes from the end using the old
        // count.
        updatePlots( nplots-setup.nPlots );
        // Only plots that had fields in this form are read back. Going from 2 to 4 without
        // pressing Enter adds two blank plots and reads fields for the first two.
        int nfields          = Math.min( setup.nPlots, nplots );
        setup.nPlots         = nplots;

        double[] dvals = null;
        Object[] objects = null; 
        // plot now has nPlots entries. Only the plots shown in the dialog are read back from
        // their fields.
        for ( int i=0; i < nfields; i++ ) {
          objects      = (Object[])setup.plot.get(i);
          objects[0]     = ((JTextField)get("Plot"+i)).getText().trim();
          objects[1]     = ((JTextPane)get("Expr"+i)).getText().trim();
          dvals         = (double[])objects[2];
          dvals[0]       = Double.parseDouble(((JTextField)get("EntryRange0"+i)).getText().trim());
          dvals[1]       = Double.parseDouble(((JTextField)get("EntryRange1"+i)).getText().trim());
          objects[2]     = dvals;
        }

      } catch(Exception e) {
        e.printStackTrace();
      }
    
    } // close
    
    /**
     * Enter in the nPlots field resizes the plot list, rebuilds the form and sends Resize so the
     * dialog repacks; other fields just select their text. A button press flips its Yes/No text.
     */
    private void actionS(ActionEvent event) {

      Object source = event.getSource();

      if ( source instanceof JTextField ) {
        JTextField field = (JTextField)source;
        if ( field.getName().startsWith("nPlots") ) {
          int nplots = Integer.parseInt(field.getText().trim());
          updatePlots( nplots-setup.nPlots );
          setup.nPlots = nplots;
          setupPanel();
          global("Resize");
        } // if
        field.selectAll();
      } else if ( source instanceof JButton ) {
        JButton button = (JButton)source;
        button.setText( "Yes".equals(button.getText().trim())?"No":"Yes" );      
      } // if
        
    } // actionS

    /**
     * Grows the list with blank {label, expression, range} entries or removes from the end: with
     * nPlots 5 and n = -2 it removes indexes 4 then 3. Callers pass the change relative to nPlots
     * before assigning the new value.
     */
    private void updatePlots(int n) {

      if ( n > 0 ) {
        for ( int i=0; i<n; i++ ) setup.plot.add(new Object[]{"","",new double[2]});
      } else if ( n < 0 ) {
        for ( int i=0; i<-n; i++ ) setup.plot.removeElementAt(setup.nPlots-1-i);
      } // if
    
    } // updatePlots

  } // SetupPanel

} // FsmGraphPanel
