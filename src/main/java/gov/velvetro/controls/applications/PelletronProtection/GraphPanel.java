/*
 * Builds a Swing panel that plots or tabulates readings for chosen devices or capture channels,
 * and rebuilds itself whenever the source, view, channel choice or date range changes. When the
 * source index is 0, data comes from the Setup object: snapshot logs, data-logger ranges, or a
 * real-time feed appended by a Swing timer. Any other source shows a 64-channel, 512-sample
 * capture buffer read through IrmAccess. setupPanel is the single rebuild path: it resets status,
 * fills the north controls and the centre chart or table, then stops and restarts the timer.
 * createCurrentChart fills the shared series map, and the timer later appends to those same
 * entries.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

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
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The class <CODE>GraphPanel</CODE> contains graphical elements 
 * for plotting.<br> <br>
 */

public class GraphPanel extends GenericPanel {

    /**
     * Index into access.getSources(). Zero selects Setup data; any other value selects the capture
     * buffer.
     */
    private int source     = 0    ;
    /**
     * Entry index given at construction. It stays fixed and names the device in the close message
     * and in single-device chart titles.
     */
    private int channel    = 0    ;
    // 1 history snapshot, 2 filtered snapshot, 3 datalogger, 4 real time ; negative for the data table of that view
    private int view       = 1    ;
    /**
     * Start and end of the data-logger search, in epoch milliseconds, edited through the Start and
     * End fields.
     */
    private long start  = System.currentTimeMillis()         ;
    private long end    = System.currentTimeMillis()         ;

    private Setup setup = null ;
    private PeriodicReading reading = null ;
    private IrmAccess       access  = null ;
    /**
     * One flag per Setup entry marking which entries are plotted when the source is 0.
     * Capture-buffer selection is kept in access instead.
     */
    private boolean[]    selected = null ;

/**
 * Construct an MPS GUI object.
 *
 * @param  source    The index of the data source.
 * @param  channel   The value of channel.
 * @param  setup     The associated setup object.
 * @param  reading   The associated PeriodicReading object.
 * @param  access    The associated IRM access object.
 * @param  action    The associated global action.
 */
    public GraphPanel(int source, int channel, PeriodicReading reading, Setup setup,
		      IrmAccess access, AbstractAction action) {

	this.source  = source  ;
	this.channel = channel ;
	this.reading = reading ;
	this.setup   = setup   ;

	// Moves the default start back by nHistory seconds; for example, nHistory 600 puts it 600000
	// ms before now.
	start -= setup.nHistory*1000 ;

	this.setup.showFiltered = false  ;
	this.access  = access  ;
	this.access.setSelected(setup.getChannel(channel)) ;

	// Sized to the entry count so index ii matches Setup entry ii, and only the constructor's
	// channel begins selected.
	selected = new boolean[setup.getNentries()]  ;

	selected[channel] = true ;

	this.setup.logger = ""  ;
	this.setup.nPlots = 1   ;
	global = action ;

	setupPanel() ;
    }

    /**
     * Holds the data-point count, the error code as text, and the name of the item in error, as
     * returned by setupDataLogger; the defaults mean no error.
     */
    private String[] status = { "0" , "0" , "" } ;

    private JFreeChart chart = null ;

    /**
     * Requests a garbage collection, then prints free, total and max heap in units of 1000 bytes,
     * along with the current point count.
     */
    private void mem(String id) {

	long n = 1000 ;

	System.gc() ;

	System.out.println(id + " : " + new java.util.Date() + " : " + status[0] + " : " + (int)(Runtime.getRuntime().freeMemory()/n) +
			   " : " + (int)(Runtime.getRuntime().totalMemory()/n) + " : " + (int)(Runtime.getRuntime().maxMemory()/n) );

    }

/**
 * Create the overall GUI panel.
 *
 */
    private void setupPanel() { 

	mem("START     ") ;

	// Resets status so a rebuild that skips the data logger does not report the previous
	// collection's error again.
	status[0] = "0" ;
	status[1] = "0" ;
	status[2] = "" ;

	font = new Font("SansSerif", Font.BOLD, 10) ; 

	action = new AbstractAction() { public void actionPerformed(ActionEvent e) { action(e) ; } } ;

	// Discards the old components and chart so each rebuild starts from an empty panel.
	removeAll()  ;
        chart = null ;

	setLayout(new BorderLayout()) ;

	// Real-time plots start from cleared buffers for the selected entries.
	if( source == 0 && view == 4 ){ setup.clear(selected) ; }

	if( source == 0 && (view == 3 || view == -3) ){
	    // The data-logger view and its table both collect the start-to-end range here, before the
	    // lower panel reads the logger data.
	    status = setup.setupDataLogger(selected, start, end) ;
	}

	setupUpperPanel() ;
	setupLowerPanel() ;

	// Always stops the old timer; only the real-time view restarts it, and only after the chart
	// has rebuilt the map that the timer writes into.
	stop() ;

	if( source == 0 && view == 4 ){ start() ; }

	// An error code of -1 means the point limit was exceeded; any other nonzero code is shown in
	// hex with the item named in status[2].
	int error = Integer.parseInt(status[1]) ;

	if( error == -1 )
	    JOptionPane.showMessageDialog(this,"WARNING: #DataPoints ( " +
					  status[0] + " ) Exceeds " + DataLogger.LoggerCallback.MAX_DATA_POINTS + " : REDUCE SEARCH RANGE") ;
	else if( error != 0 )
	    JOptionPane.showMessageDialog(this,"WARNING: " + status[2] + " is in error : " + Integer.toHexString(error)) ;

	mem("END       ") ;
    }

    private void setupUpperPanel() {

	JPanel panel = new JPanel(new GridBagLayout()) ;

	String[] views = {"History SnapShot Plot","Filtered SnapShot Plot","DataLogger Plot","RealTime Plot","Data Table"} ;

	GridBagConstraints c = new GridBagConstraints() ; 

	panel.add(label(" Data Source",100,20)                  ,grid(c,0,1,0)) ;
	panel.add(box("Source",access.getSources()[source],access.getSources(),"",200,20),grid(c,1,2,0)) ;

	panel.add(label(" Data Channel",100,20)                 ,grid(c,3,1,0)) ;
	panel.add(button("Channel",getListName(),200,20)            ,grid(c,4,2,0)) ;

	panel.add(label(" Data View",100,20)                ,grid(c,6,1,0)) ;
	// Views 1 to 4 map to combo indices 0 to 3, and any negative view shows as index 4, "Data
	// Table".
	panel.add(box("View",views[view<0?4:view-1],views,"",200,20),grid(c,7,2,0)) ;

	panel.add(button("Close","Close",100,20)                   ,grid(c,9,1,0)) ;

        // The second row, with the date range, logger name and Collect button, appears only for
        // the data-logger plot or its table.
        if( view == 3 || view == -3 ){
	  panel.add(label(" Start Date",100,20)                     ,grid(c,0,1,1)) ;
	  panel.add(field("Start",GenericPanel.date(1,new java.util.Date(start)),"",200,20),grid(c,1,2,1)) ;

	  panel.add(label(" End Date",100,20)                     ,grid(c,3,1,1)) ;
	  panel.add(field("End",GenericPanel.date(1,new java.util.Date(end)),"",200,20),grid(c,4,2,1)) ;

	  panel.add(label(" Data Logger",100,20)                     ,grid(c,6,1,1)) ;
	  panel.add(field("Logger",setup.logger,"",200,20),grid(c,7,2,1)) ;

	  panel.add(button("Collect","Collect",100,20)                     ,grid(c,9,1,1)) ;
	}

	add(panel,"North") ;
    }

    private void setupLowerPanel() {

	// A negative view gives the text table; otherwise source 0 gives the time chart and any other
	// source gives the capture-buffer chart.
	add((view<0 ? createDataTable() : new JScrollPane(source == 0 ? createCurrentChart() : createHistoryChart())) ,"Center") ;

    }

    /**
     * Maps an entry index string to its data series, and "Limit<index> : 0|1" to its low and high
     * limit series, so the timer can find them.
     */
    private HashMap map = new HashMap() ;

    private JPanel createCurrentChart() { 

      CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new DateAxis("Time"));
        double            min = 0.0 ;
        double            max = 0.0 ;

      ((DateAxis)plot.getDomainAxis()).setAutoRange(true) ; 
      plot.setGap(10.0);
      plot.setOrientation(PlotOrientation.VERTICAL);

      map.clear() ;

      // The filtered snapshot is view 2; other views turn the filter off.
      setup.showFiltered = view == 2 ;

      setup.nPlots = setup.getNentries() ;

      // Merged mode draws one subplot holding every selected entry; otherwise there is one subplot
      // per entry. With 3 entries, merged gives nplots 1 and nmult 3, unmerged gives nplots 3 and
      // nmult 1.
      int nplots = setup.isMerged ?    1 : setup.nPlots ;
      int nmult  = setup.isMerged ? setup.nPlots : 1    ;
      int nfound = 0 ;

      for( int ii=0 ; ii<nplots ; ii++ ){

	TimeSeriesCollection dataset = new TimeSeriesCollection();

	// In merged mode the outer pass always runs and selection is checked per entry inside.
	boolean issel = setup.isMerged ? true : selected[ii];

	for( int jj=0 ; issel && jj<nmult ; jj++ ){

	  int plt = setup.isMerged ? jj : ii ;

	  String label = setup.getLabel(plt) ;

	  if( selected[plt] ){

	    TimeSeries series = new TimeSeries(label, Millisecond.class) ;

	    boolean isch = setup.isChannel(plt) || setup.isLimit(plt) ;
	    int     chan = setup.getChannel(plt) ;

	    // The data-logger plot reads the range collected in setupPanel; other views read the
	    // snapshot log.
	    double[][] data = view == 3 ? setup.getLoggerData(plt) : setup.getLogData(plt) ;

	    map.put("" + plt, series) ;

	    dataset.addSeries(series);

	    // In merged mode min and max widen across every series found; otherwise each entry sets
	    // its own subplot's bounds.
	    min = nfound != 0 && setup.isMerged ? Math.min(setup.getRange(plt,data,access.getLimits())[0],min) : 
	                                                        setup.getRange(plt,data,access.getLimits())[0] ;
	    max = nfound != 0 && setup.isMerged ? Math.max(setup.getRange(plt,data,access.getLimits())[1],max) :
	                                                        setup.getRange(plt,data,access.getLimits())[1] ;

	    nfound++ ;

	    for( int kk=0 ; kk<data.length ; kk++ )
	      try { series.add(new Millisecond(new java.util.Date((long)data[kk][0])),data[kk][1]) ; } catch(Exception ex){}

	    // Limit lines are added only when enabled and the entry is a channel or limit. Each one
	    // repeats a constant value at the data timestamps, at index 2*chan for low and 2*chan+1
	    // for high.
	    for( int kk=0 ; setup.addLimits && isch && kk<2 ; kk++ ){
	      TimeSeries limits = new TimeSeries(kk == 0 ? label + " Low Limit" : label + " High Limit", Millisecond.class) ;
	      for( int ll=0 ; ll<data.length ; ll++ )
	        try { limits.add(new Millisecond(new java.util.Date((long)data[ll][0])),setup.getLimits(plt,access.getLimits())[2*chan+kk]) ; }
	                    catch(Exception ex){}
	      map.put("Limit" + plt + " : " + kk, limits) ;
	      dataset.addSeries(limits);
	    }
	  }
	}

	if( issel ){ 

	  NumberAxis range = new NumberAxis(setup.isMerged ? "Merged Plots" : setup.getLabel(ii) ) ;
	  range.setAutoRange(true) ; 

	  // A configured fixed range takes priority. Failing that, the computed min and max are used.
	  // If both are degenerate, auto-range applies.
	  if( setup.range[0] != setup.range[1] ){
	    range.setLowerBound(setup.range[0]) ;
	    range.setUpperBound(setup.range[1]) ;
	  }
	  else if( min != max ){
	    range.setLowerBound(min) ;
	    range.setUpperBound(max) ;
	  }
	
	  XYPlot subplot = new XYPlot(dataset , null , range , new StandardXYItemRenderer());
	  subplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT) ;
	  plot.add(subplot,1);
	}
      }

      // The title reads "Multiple Devices" unless exactly one series was plotted.
      String title = (view == 4 ? "Real Time Plot Of " : (view == 3 ? "Data Logger Plot Of " : "Snap Shot Plot Of ")) + 
	             (nfound == 1 ? setup.getDeviceList()[channel] : "Multiple Devices") ;

      chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true) ;

      // Logger data has been copied into series, so it is released here.
      setup.clearLoggerData() ;

      return new ChartPanel(chart , true , false , true , true , true) ;
    }

    private DataGenerator generator = null ;

    /**
     * A Swing timer whose ticks run on the event thread, so appending to chart series is done on
     * the same thread that paints them.
     */
    public class DataGenerator extends javax.swing.Timer implements ActionListener {

	public DataGenerator(int period) { 
	  super(period,null) ; 
	  addActionListener(this) ;
	}

        public void actionPerformed(ActionEvent e) {

	    // Loops up to nPlots, which createCurrentChart set to the entry count. It only appends to
	    // series that chart registered in the map.
	    for( int ii=0 ; ii<setup.nPlots ; ii++ ){

	      if( selected[ii] ){

		// Only readings newer than the last tick are expected here; an empty result leaves the
		// series unchanged.
		double[][] data = setup.getNewData(ii) ;

		int nn = data.length ;

		if( nn > 0 ){

		  TimeSeries series = (TimeSeries)map.get("" + ii) ;

		  boolean isch = setup.isChannel(ii) || setup.isLimit(ii) ;
		  int     chan = setup.getChannel(ii) ;

		  for( int jj=0 ; jj<nn ; jj++ ){
		    try { series.add(new Millisecond(new java.util.Date((long)data[jj][0])),data[jj][1]) ; } catch(Exception ex){}
		  }

		  for( int kk=0 ; setup.addLimits && isch && kk<2 ; kk++ ){
		    series = (TimeSeries)map.get("Limit" + ii + " : " + kk) ;
		    for( int jj=0 ; jj<nn ; jj++ ){
		      try { series.add(new Millisecond(new java.util.Date((long)data[jj][0])),setup.getLimits(ii,access.getLimits())[2*chan+kk]) ; }
		    catch(Exception ex){}
		    }
		  }
		}
	      }
	    }
	}
    }

    private void start() { 
        // Stops any running timer before making a new one, so two timers never feed the same
        // series.
        if( generator != null )generator.stop() ;
        generator = new DataGenerator(setup.plotRate) ;
	generator.start() ; 
    }

    private void stop()  { 
        if( generator != null )generator.stop() ; 
    }

    private JPanel createHistoryChart()
    { 
	// The x axis is a sample offset in ms rather than a date, because the capture buffer is
	// indexed relative to the trip.
	CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new NumberAxis("Time (msec)"));
	plot.setGap(10.0);
	plot.setOrientation(PlotOrientation.VERTICAL);

	// The capture buffer always has 64 channels, whatever the Setup entry count is.
	setup.nPlots = 64 ;

	for( int ii=0 ; ii<setup.nPlots ; ii++ ){

	  if( access.getSelected()[ii] ){

	    XYSeriesCollection dataset = new XYSeriesCollection();

	    int num = 3 ;

	    for( int jj=0 ; jj<num ; jj++ ){

	      String label = jj == 0 ? "Channel " + ii : (jj==1 ? "Low Limit" : "High Limit") ;

	      XYSeries plotseries = new XYSeries(label) ;

	      // Each channel has 512 samples in one flat array at 512*channel+sample. x = sample-400
	      // puts sample 400 at 0, so x runs from -400 to 111.
	      for( int kk=0 ; kk<512 ; kk++ ){
		double x = kk-400 ;
		// Series 0 is the samples. Series 1 and 2 are flat lines at the channel's low limit (index
		// 2*ii) and high limit (index 2*ii+1).
		double y = jj == 0 ? access.getData()[512*ii+kk] : (jj == 1 ? access.getLimits(2*ii+0) : access.getLimits(2*ii+1)) ;
		plotseries.add(x,y);
	      }

	      dataset.addSeries(plotseries);

	    }
	    XYPlot subplot = new XYPlot(dataset , null , new NumberAxis("Channel " + ii) , new StandardXYItemRenderer());
	    subplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT) ;
	    plot.add(subplot,1);
	  }
	}

	String title = "IRM Capture Buffer For Trip On " + new java.util.Date(access.getTimeStamp(source)) ;

        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true) ;

        return new ChartPanel(chart , true , false , true , true , true) ;
    }

    private JScrollPane createDataTable() {

      StringBuffer buffer = new StringBuffer() ;

      final int maxlines = 10000 ;

      int  nlines = 0 ;

      // Per-entry read cursor into that entry's data rows.
      int[] count = new int[1024] ;

      HashMap logged = new HashMap() ;

      for( int ii=0 ; source == 0 && ii<setup.getNentries() ; ii++ ){
	if( selected[ii] ){
	  buffer.append("\t" + pad("Date",30) + " \t" + pad(setup.getDeviceList()[ii],30)) ;
	  // The table reads the same data as the plot view it was opened from: logger data for views 3
	  // and -3, snapshot log data otherwise.
	  logged.put("" + ii,view != 3 && view != -3 ? setup.getLogData(ii) : setup.getLoggerData(ii)) ;
	}
      }
      for( int ii=0 ; source != 0 && ii<64 ; ii++ ){
	if( access.getSelected()[ii] ){
	  buffer.append("\t" + pad("Time (ms)",30) + "\t" + pad("Channel " + ii,30)) ;
	}
      }
      buffer.append("\n") ;

      // The row-merging loop runs only for Setup data; capture-buffer rows are written by the
      // fixed 512-row loop below.
      boolean iscont = source == 0 ? true : false ;

      while( iscont ){

	iscont = false ;

	for( int ii=0 ; ii<setup.getNentries() ; ii++ ){
	  if( selected[ii] ){
	    double[][] data = (double[][])logged.get("" + ii) ;
	    // Entries with fewer rows print blank cells once used up. With two entries of 2 and 4
	    // rows, the table has 4 rows and the first column is blank in rows 3 and 4.
	    String date  = data.length > count[ii] ? pad(GenericPanel.date(1,new java.util.Date((long)data[count[ii]][0])),30) : pad(" ",30) ;
	    String value = data.length > count[ii] ? pad("" + data[count[ii]][1],30) : pad(" ",30) ; 
	    buffer.append("\t" + date + "\t" + value) ;
	    // The cursor stops at the data length, so a short entry keeps printing blanks without
	    // running past its array.
	    count[ii] = count[ii] >= data.length ? data.length : count[ii]+1 ;
	    iscont = iscont || count[ii] < data.length ;
	  }
	}
	buffer.append("\n") ;
	// Stops once no entry has rows left or the line count passes maxlines.
	iscont = iscont && ++nlines <= maxlines ;
      }

      logged.clear() ;

      // One row per sample, with the offset sample-400 beside each selected channel's value,
      // matching the history chart's x axis.
      for( int ii=0 ; source != 0 && ii<512 ; ii++ ){
	for( int jj=0 ; jj<64 ; jj++ ){
	  if( access.getSelected()[jj] ){
	    buffer.append("\t" + pad(""+(ii-400),30) + "\t " + pad(""+access.getData()[512*jj+ii],30)) ;
	  }
	}
	buffer.append("\n") ;
      }

      JTextArea area = new JTextArea(buffer.toString()) ;

      if( nlines >= maxlines )
	  JOptionPane.showMessageDialog(this,"WARNING: Number of Data Points exceeds 10000 : Reduce Search Range") ;

      return  new JScrollPane(area) ;
    }

    /**
     * Truncates or right-pads to exactly len characters. For example, pad("Date",6) gives "Date  "
     * and pad("abcdef",3) gives "abc".
     */
    private String pad(String text, int len){

      String pad = "" ;

      for( int ii=0 ; ii<len ; ii++ ) pad += ii < text.length() ? "" + text.charAt(ii) : " " ;

      return pad ;
    }

    public void populate(){
      // A failure is printed and then ignored, so the panel still rebuilds with whatever data
      // access holds.
      try{ access.populate(source-2) ; } catch(Exception ex){ ex.printStackTrace() ; }
    }

    private void action(ActionEvent e) {

	Object src = e.getSource() ;

	if( src instanceof JButton ){

	    JButton button = (JButton)src ;

	    String name = button.getName() ;

	    // Buttons and boxes are told apart by the name prefix set when they were built.
	    if( name.startsWith("Close") ){

	      // Stops the timer and drops the series before telling the global action that this panel
	      // is closed.
	      stop() ;
	      map.clear() ;
	      global("Closed:" + setup.getKeyList()[channel]) ;

	    }
	    else if( name.startsWith("Channel") )setupList(button.getX(),button.getY()) ;
	    else if( name.startsWith("Collect")) setupPanel() ;

	}
	else if( src instanceof JComboBox ){

	  JComboBox  box  = (JComboBox)src ;

	  String name = box.getName() ;

	  if( name.startsWith("Source") ){
	    // Closes any open channel list first, because its names and indices belong to the old
	    // source.
	    source = box.getSelectedIndex() ;
            closeDialog() ;
	    populate() ;
	    setupPanel() ;
	  }
	  else if( name.startsWith("View") ){
	    // Choosing "Data Table" negates the current view, so the table keeps that view's data
	    // source. The other items map index 0 to 3 onto views 1 to 4.
	    view = box.getSelectedIndex() == 4 ? -view : box.getSelectedIndex()+1 ;
	    setupPanel() ;
	  }
	}
	else if( src instanceof JTextField ){

	  JTextField     field = (JTextField)src ;

	  String name = field.getName() ;

	  // Date and logger edits only store values; nothing is collected until Collect rebuilds the
	  // panel. A parse failure returns before selectAll and leaves the old value in place.
	  try{
	    if( name.startsWith("Start") ){
	      start = GenericPanel.parse(1,field.getText().trim()) ;
	    }
	    else if( name.startsWith("End") ){
	      end = GenericPanel.parse(1,field.getText().trim()) ;
	    }
	    else if( name.startsWith("Logger") ){
	      setup.logger = field.getText().trim() ;
	    }
	    field.selectAll() ;
	  }
	  catch(Exception ex){ return ; }
	}
    }

    private JDialog dialog = null ;

    private void setupList(int x , int y) {

        // Only one channel list is open at a time.
        closeDialog() ;

	Point g = getLocationOnScreen() ;

        // Places the popup just below the Channel button, in screen coordinates.
        final Point p = new Point(g.x+x,g.y+y+20) ;

        final  JList list = new JList(getListNames()) ;
                final JScrollPane pane = new JScrollPane(list) ;

                dialog = new JDialog(frameIt(getParent())) ;

                list.setSelectedIndices(getListIndices()) ; 
                list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                list.setLayoutOrientation(JList.VERTICAL);
                list.addListSelectionListener(new ListSelectionListener() { public void valueChanged(ListSelectionEvent e) { changed(e) ; } } );
		pane.setPreferredSize(new Dimension(300,200));
    
		dialog.getContentPane().add(pane) ;
		dialog.pack() ;

		dialog.setLocation(p) ;
    		dialog.setVisible(true);
    }

    private void closeDialog() {

        if( dialog != null ){
              dialog.setVisible(false) ;
              dialog = null ;
        }
    }

    private String[] getListNames(){

        // Setup entries are listed as "id : device"; the capture buffer uses the channel names
        // from access.
        String[] names = source == 0 ? new String[setup.getKeyList().length] : access.getChannelNames(true) ;

        for( int ii=0 ; source == 0 && ii<names.length ; ii++ )
	    names[ii] = Setup.getId(setup.getKeyList()[ii]) + " : " + setup.getDeviceList()[ii] ;

        return names ;
    }

    private int[] getListIndices(){

        int size = 0 ;
        // Two passes over the selection: the first counts, so the array is sized exactly, and the
        // second fills it in ascending order.
        for( int ii=0 ; ii<(source == 0 ? setup.getNentries() : 64) ; ii++ ) 
	    if( ( source == 0 && selected[ii]) || ( source > 0 && access.getSelected()[ii]) )size++ ;

        int[] indices = new int[size] ; 

        for( int ii=0, jj=0 ; ii<(source == 0 ? setup.getNentries() : 64) ; ii++ ) 
		    if( ( source == 0 && selected[ii]) || ( source > 0 && access.getSelected()[ii]) )indices[jj++] = ii ;

	return indices ;
    }

    private String getListName(){

        String name = "" ;
        int[] indices = getListIndices() ;

        if( indices.length != 0 ){    
	  // The button shows the single selected name, a "Multiple" label, or an empty string when
	  // nothing is selected.
	  if( indices.length == 1 ){ name = getListNames()[indices[0]] ; }
	  else{  
	    name = source == 0 ? "Multiple Devices" : "Multiple Channels" ;
	  }
	}
        return name ;
    }

    private void changed(ListSelectionEvent e){

                JList list = (JList)e.getSource() ;

                // Events fired while the selection is still being dragged are ignored, so the
                // panel rebuilds once per finished change.
                if( !e.getValueIsAdjusting() ){

		    int[] indices = list.getSelectedIndices() ;

		    // A fresh array means entries left out of the list selection become unselected.
		    boolean[] selected = new boolean[source == 0 ? setup.getNentries() : 64] ;

		    for( int ii=0 ; ii<indices.length ; ii++ ) selected[indices[ii]] = true ;

		    if( source == 0 ){ this.selected =  selected ;                    }
		    else             { access.setSelected(selected) ; }

		    setupPanel() ;
                }
    }
}
