/*
 * Builds a Swing panel that plots the selected entries of a shared DrawingSetup with JFreeChart,
 * or lists their samples as a text table. The view can be a history snapshot, a filtered snapshot,
 * a data-logger query, a timer-driven real-time plot or a table. setupPanel tears down and
 * rebuilds the whole panel: the control rows, then the chart or table, then the timer, which runs
 * only in real-time view. createCurrentChart fills map with TimeSeries keyed by entry index and
 * limit keys, and the DataGenerator timer appends new points to those same series. Button,
 * combo-box, text-field and list-dialog events change view, the date range, the logger name or the
 * selected array, and most of them then call setupPanel again.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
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
import javax.swing.Timer;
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

public class GraphPanel extends GenericPanel
{
    private String id           = "";          // Plot ID
    private int device          = 0;           // Device Index
    private int datum           = 0;           // Datum Index
    /**
     * Values 1 to 4 pick an entry of the views array at index view-1; a negative value means the
     * Data Table view, and its absolute value keeps the data source that was in use.
     */
    private int view            = 1;           // View
    /**
     * The constructor moves this back by setup.nHistory seconds, so the default logger range ends
     * at construction time.
     */
    private long start          = System.currentTimeMillis();  // History Start
    private long end            = System.currentTimeMillis();  // History End
    private DrawingSetup setup  = null;        // Drawing Setup
    private boolean selected[]  = null;        // Selected

/**
 * Only the starting device is selected, so device must be below setup.getNentries(). The shared
 * setup is changed here: filtering off, logger name emptied, nPlots reset to 1.
 */
public GraphPanel(String id,int device,int datum,DrawingSetup setup,AbstractAction action)
{
    this.id       = id;
    this.device   = device;
    this.datum    = datum;
    this.setup    = setup;
    this.start   -= setup.nHistory * 1000;
 this.setup.showFiltered = false;
    selected      = new boolean[setup.getNentries()];
         selected[device] = true;
 this.setup.logger = "";
              this.setup.nPlots = 1;
    global        = action;
 setupPanel();
}

//-----------------------------------------------------------------------------

  private void mem                 (String id) {}
  /**
   * The three slots hold the data-point count, an error code parsed as an integer, and the name of
   * the source in error. Only logger views replace them; other views keep "0","0","".
   */
  private String status[] = new String[] {"0","0",""};
  private JFreeChart       chart  = null;  // Chart
  
/**
 * The order of steps matters. View 4 clears the setup's data for the selected entries before
 * plotting. Logger data is fetched before setupLowerPanel because the chart and the table read it.
 * The timer is stopped on every rebuild and restarted only for the real-time view.
 */
private void setupPanel()
{
  mem("START     ");
         status[0] = "0"; status[1] = "0"; status[2] = "";
 this.font = new Font("SansSerif", Font.BOLD, 10);
 this.action = new AbstractAction()
 {  public void actionPerformed(ActionEvent e) {action(e);} };  
  removeAll();
         chart  = null;
  setLayout(new BorderLayout());
  if ( view ==  4 ) setup.clear(selected);
  if ( view ==  3 || view ==  -3 )
     status = setup.setupDataLogger(selected,start,end);
  setupUpperPanel();
  setupLowerPanel();
          stop();
  if ( view ==  4 ) start();
  int error = Integer.parseInt(status[1]);
  // An error code of -1 means the point count went over the logger limit. Any other non-zero code
  // is shown in hex together with the name in status[2].
  if ( error != 0 ) {
  if ( error == -1 )
  JOptionPane.showMessageDialog(this,
  "WARNING: #DataPoints ( "+status[0]+" ) Exceeds "+
     DataLogger.LoggerCallback.MAX_DATA_POINTS+" : REDUCE SEARCH RANGE");
  else
  JOptionPane.showMessageDialog(this,
  "WARNING: "+status[2]+" is in error : "+Integer.toHexString(error)); }
  mem("END       ");
}

//-----------------------------------------------------------------------------

private void setupUpperPanel()
{
  JPanel       panel = new JPanel(new GridBagLayout());
  // The order of the names matches view-1, and the fifth name is the table view picked by a
  // negative view.
  String views[] = new String[]
  { "History SnapShot Plot","Filtered SnapShot Plot",
    "DataLogger Plot","RealTime Plot","Data Table"};
  GridBagConstraints c = new GridBagConstraints();

  panel.add(label(" Data Channel",100,20),grid(c,0,1,0));
  panel.add(button("Channel",getListName(),200,20),grid(c,1,2,0));
  panel.add(label(" Data View",100,20),grid(c,3,1,0));
  panel.add(box("View",views[(view < 0)?4:view - 1],views,"",
                       200,20),grid(c,4,2,0));
  panel.add(label(" ",300,20),grid(c,6,3,0));
  panel.add(button("Close","Close",100,20),grid(c,9,1,0));
  // The date-range, logger-name and Collect controls are shown only in the two logger views (3 and
  // -3).
  if ( view ==  3 || view ==  -3 )
  {
  panel.add(label(" Start Date",100,20),grid(c,0,1,1));
  panel.add(field("Start",date(1,new Date(start)),"",200,20),grid(c,1,2,1));
  panel.add(label(" End Date",100,20),grid(c,3,1,1));
  panel.add(field("End",date(1,new Date(end)),"",200,20),grid(c,4,2,1));
  panel.add(label(" Data Logger",100,20),grid(c,6,1,1));
  panel.add(field("Logger",setup.logger,"",200,20),grid(c,7,2,1));
  panel.add(button("Collect","Collect",100,20),grid(c,9,1,1));
  }
  add(panel,"North");
}

//-----------------------------------------------------------------------------

private void setupLowerPanel()
{
  // A negative view shows the text table, and any other view shows the chart inside a scroll pane.
  JScrollPane pane = (view < 0)?createDataTable():
                     new JScrollPane(createCurrentChart());
         pane.setMaximumSize(new Dimension(1000,400));
         pane.setPreferredSize(new Dimension(1000,300));
         pane.setSize(new Dimension(1000,300));
  add(pane,BorderLayout.CENTER);
}

//-----------------------------------------------------------------------------

private HashMap map = new HashMap();

/**
 * The subplots share one time axis. When isMerged is set there is a single subplot (nData 1)
 * holding a series for every selected entry; otherwise there is one subplot per selected entry,
 * each holding that entry's single series. Example: with 3 entries and entries 0 and 2 selected,
 * the unmerged case gives nData 3 and nPlots 1, skips ii=1 and yields two subplots; the merged
 * case gives one subplot with two series.
 */
private JPanel createCurrentChart()
{  
   DateAxis  domain  = new DateAxis("Time");
   CombinedDomainXYPlot combiner =
                        new CombinedDomainXYPlot(domain);
   
   double min = 0,max = 0;
   domain.setAutoRange(true);
                                         
  combiner.setGap(10.0);                                        
  combiner.setOrientation(PlotOrientation.VERTICAL);
                                          
  map.clear();
 
  // Only view 2 asks the setup for filtered data.
  setup.showFiltered = (view == 2);
  setup.nPlots = setup.getNentries();
  int nData   = (setup.isMerged)?1:setup.nPlots;
  int nPlots  = (setup.isMerged)?setup.nPlots:1;
  int nFound  = 0;
  // When datum is not -1, each point's value is Setup.testBit applied to column SS_OFFS[datum]
  // with SS_BITS[datum], instead of the raw value in column 1.
  boolean isNa = datum != -1;
  for ( int ii = 0; ii < nData ; ii++ )
  { TimeSeriesCollection collection = new TimeSeriesCollection();
    boolean isOK = (!setup.isMerged)?selected[ii]:true;
    for ( int jj = 0; isOK && jj < nPlots; jj++ )
    { int    plot    = (setup.isMerged)?jj:ii;
      String plot_id = setup.getLabel(plot);
      if ( !selected[plot] ) continue;
      TimeSeries  series   = new TimeSeries(plot_id,Millisecond.class);
      boolean     isCH     = setup.isChannel(plot) || setup.isLimit(plot);
      int         chan     = setup.getChannel(plot);
      // The logger view reads the logger buffer filled by setupDataLogger, and every other view
      // reads log data.
      double[][]  data     = (view == 3)?setup.getLoggerData(plot):
                                         setup.getLogData(plot);
      // The key is the bare entry index, which DataGenerator uses to find the series again.
      map.put(""+plot,series);
      collection.addSeries(series);
      // When merged, min and max accumulate across the series. Example: ranges [0,5] and then
      // [-2,3] give min -2 and max 5. Unmerged, each entry restarts from its own range.
      min = (nFound == 0 || !setup.isMerged)?setup.getRange(plot,data,null)[0]:
                                 Math.min(setup.getRange(plot,data,null)[0],min);
      max = (nFound == 0 || !setup.isMerged)?setup.getRange(plot,data,null)[1]:
                                 Math.max(setup.getRange(plot,data,null)[1],max);
  // nFound counts value series only, not limit series, and decides the title later.
  nFound++;
             for ( int kk = 0; !isNa && kk < data.length; kk++ )
             { try { series.add(
               new Millisecond(new java.util.Date((long)data[kk][0])),
              data[kk][1]); } catch (Exception ex) {} }
        for ( int kk = 0; isNa && kk < data.length; kk++ )
             { try { double data_kk=
                Setup.testBit((int)data[kk][Setup.SS_OFFS[datum]],
                                         Setup.SS_BITS[datum]);
               series.add(
               new Millisecond(new java.util.Date((long)data[kk][0])),
              data_kk); } catch (Exception ex) {} }
        // For channel or limit entries with addLimits on, two constant series are added: low (kk
        // 0) and high (kk 1), read at index 2*chan+kk. Example: chan 3 reads indices 6 and 7. Each
        // has one point per data timestamp.
        for ( int kk = 0; setup.addLimits && isCH && kk < 2; kk++ )
        {  TimeSeries limits = new TimeSeries(
                       (kk == 0)?plot_id+" Low Limit":plot_id+" High Limit",
                       Millisecond.class);
                 for ( int ll = 0; ll < data.length; ll++ )
                 { try { limits.add(
                   new Millisecond(new java.util.Date((long)data[ll][0])),
                  setup.getLimits(plot,null)[2*chan+kk]); } catch (Exception ex) {} }
           // This key format must match the lookup in DataGenerator.actionPerformed.
           map.put("Limit"+plot+" : "+kk,limits);
           collection.addSeries(limits); } } 
    // In the unmerged case, an unselected entry gets no subplot, and its empty collection is
    // dropped.
    if ( !isOK ) continue;
    NumberAxis range = new NumberAxis((setup.isMerged)?"Merged Plots":
                                            setup.getLabel(ii));
               range.setAutoRange(true);
               // A fixed setup.range wins when its two bounds differ. Otherwise the data range is
               // used if it is not degenerate. If neither applies, the axis keeps auto range.
               if ( setup.range[0] != setup.range[1] )
               {   range.setLowerBound(setup.range[0]);
                   range.setUpperBound(setup.range[1]); }
               else
               if ( min != max )
               {   range.setLowerBound(min);
                   range.setUpperBound(max); }
    XYPlot plot = new XYPlot(collection,null,range,
                             new StandardXYItemRenderer());
       plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
    // Each subplot gets weight 1, so all subplots share the height equally.
    combiner.add(plot,1); }

   String title = (view == 4)?"Real Time Plot Of ":
                  (view == 3)?"Data Logger Plot Of ":"Snap Shot Plot Of ";

          // Exactly one plotted series gives a title naming that device and datum; anything else
          // gives "Multiple Devices".
          title+=(nFound == 1)?setup.getLabel(device,datum):"Multiple Devices";
                                      
          chart  = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, 
                                         combiner, true); 
          // Logger data is dropped once it has been copied into the series, so another logger plot
          // needs setupPanel to fetch it again.
          setup.clearLoggerData();

          return  new ChartPanel(chart,true,false,true,true,true);
}

//-----------------------------------------------------------------------------
   private DataGenerator generator = null;
   
/**
 * This Swing timer fires every setup.plotRate milliseconds on the event thread. Each tick polls
 * new samples for each selected entry and appends them to the series that createCurrentChart
 * stored in map, so the chart must be built first.
 */
public class DataGenerator extends Timer
               implements ActionListener
{   public DataGenerator(int delay) 
    { super(delay, null);
      addActionListener(this);
    }

 public void actionPerformed(ActionEvent e)
 {
    for ( int ii = 0; ii < setup.nPlots; ii++ )
    {  if ( !selected[ii] ) continue;
       double data[][] = setup.getNewData(ii);
           int       nn = data.length;   
       // An entry with no new samples is left untouched on this tick.
       if ( nn <= 0 ) continue;
       TimeSeries series   = (TimeSeries)map.get(""+ii);
       boolean     isCH     = setup.isChannel(ii) || setup.isLimit(ii);
       int         channel  = setup.getChannel(ii);
       
       for ( int jj = 0; jj < nn; jj++ )
       { try { series.add(
                 new Millisecond(new java.util.Date((long)data[jj][0])),
                data[jj][1]); } catch (Exception ex) {} }
       // The limit series get the current limit value at each new timestamp, so the limit lines
       // keep pace with the data.
       for ( int kk = 0; setup.addLimits && isCH && kk < 2; kk++ )
       { series = (TimeSeries)map.get("Limit"+ii+" : "+kk);
         for ( int jj = 0; jj < nn; jj++ )
         { try { series.add(
                 new Millisecond(new java.util.Date((long)data[jj][0])),
                setup.getLimits(ii,null)[2*channel+kk]); } catch (Exception ex) {}} } }  } } 

/**
 * Stopping the old timer first keeps at most one generator feeding the series.
 */
private void start() { if ( generator != null ) generator.stop();
                       generator  = new DataGenerator(setup.plotRate);
                       generator.start(); }
                          
private void stop() { if ( generator != null ) generator.stop(); }

//-----------------------------------------------------------------------------

private JPanel createHistoryChart()
{  
   NumberAxis  domain  = new NumberAxis("Time (msec)");
   CombinedDomainXYPlot combiner =
                        new CombinedDomainXYPlot(domain);
   
  combiner.setGap(10.0);                                        
  combiner.setOrientation(PlotOrientation.VERTICAL);
  String title = "IRM Capture Buffer For Trip On ";
          
          JFreeChart chart  = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, 
                                         combiner, true); 

    return new ChartPanel(chart,true,false,true,true,true);
}

//-----------------------------------------------------------------------------

private JScrollPane createDataTable()
{  
   // Writes a tab-separated table with a Date and value column pair per selected entry. Row n
   // holds each entry's n-th sample, and an entry that runs out early gets blank cells. Rows stop
   // when every entry is exhausted or maxLines is reached.
   StringBuffer buffer = new StringBuffer();
   int maxLines        = 10000;
   int nLines          = 0;
   // count[ii] is the index of entry ii's next sample; it stops at data.length once the entry is
   // exhausted.
   int count[]         = new int[1024];
   HashMap logged      = new HashMap();
   
   for ( int ii = 0; ii < setup.getNentries(); ii++ )
   { if (!selected[ii]) continue;
     buffer.append("\t"+pad("Date",30)+" \t"+pad(setup.getDeviceList()[ii],30));
     // Logger views tabulate logger data, and others tabulate log data.
     logged.put(""+ii,(view != 3 && view != -3)?setup.getLogData(ii):setup.getLoggerData(ii)); }

   buffer.append("\n");
   
   // Example: entries with 2 and 3 samples give 3 rows; the first column is blank on row 3, after
   // which no count is below its length and the loop ends.
   for ( boolean isCont=true; isCont; isCont = isCont && ++nLines <= maxLines )
   {  isCont=false;
      for ( int ii = 0; ii < setup.getNentries(); ii++ )
      {  if ( !selected[ii] ) continue;
         double data[][] = (double[][])logged.get(""+ii);
         String date  = (data.length > count[ii])?
                         pad(date(1,new Date((long)data[count[ii]][0])),30):
                         pad(" ",30);
         String value = (data.length > count[ii])?
                         pad(""+data[count[ii]][1],30):
                         pad(" ",30);
          buffer.append("\t"+date+"\t"+value);
          count[ii] = (count[ii]>=data.length)?data.length:count[ii] + 1;
          isCont    = isCont || count[ii] < data.length; }
       buffer.append("\n"); }
          logged.clear();
   JTextArea area = new JTextArea(buffer.toString());
   
   // Reaching the row cap means the table was cut short.
   if (nLines >= maxLines)
       JOptionPane.showMessageDialog(this,
       "WARNING: Number of Data Points exceeds "+maxLines+" : Reduce Search Range");
    
    return  new JScrollPane(area);
}

/**
 * Truncates or right-pads text to exactly len characters. Example: pad("abc",5) gives "abc  ", and
 * pad("abcdef",3) gives "abc".
 */
private String pad(String text,int len)
{   
   String pad = "";
   for ( int ii = 0; ii < len; ii++ )
         pad += (ii < text.length())?""+text.charAt(ii):" ";
   return pad;
}

//-----------------------------------------------------------------------------

   public void populate() {}

/**
 * Dispatches on the name prefix of the source component.
 */
private void action(ActionEvent e)
{  Object src = e.getSource();
   if ( src instanceof JButton )
   {JButton button = (JButton)src;
    String name = button.getName();
    // Closing stops the timer and drops the series, then reports "Closed:"+id through the global
    // action.
    if ( name.startsWith("Close")   ) { stop(); map.clear(); global("Closed:"+id); }
    else if ( name.startsWith("Channel") ) setupList(button.getX(),button.getY());
    else if ( name.startsWith("Collect") ) setupPanel(); }
   else if ( src instanceof JComboBox )
   {JComboBox box = (JComboBox)src;
    String name = box.getName();
    if ( name.startsWith("View") ) 
    { view = (box.getSelectedIndex() == 4)?-view:box.getSelectedIndex() + 1;
      setupPanel(); } }
   else if ( src instanceof JTextField )
   {JTextField field = (JTextField)src;
    String name = field.getName();
    // A field that fails to parse keeps its old value and is not selected. New dates and logger
    // names take effect only on the next rebuild, such as Collect.
    try 
    { if ( name.startsWith("Start") ) start=parse(1,field.getText().trim()); 
      else if ( name.startsWith("End") ) end=parse(1,field.getText().trim());
      else if ( name.startsWith("Logger") ) setup.logger=field.getText().trim();
      field.selectAll(); }
    catch (Exception ex) {} }
}

//-----------------------------------------------------------------------------

   private JDialog dialog = null;

/**
 * Only one list dialog is open at a time. The dialog opens 20 pixels below the button, preselects
 * the current selection, and rebuilds the panel whenever a selection change settles.
 */
private void setupList(int x,int y)
{  closeDialog();
   Point   g = getLocationOnScreen();
   Point   p = new Point(g.x+x,g.y+y+20);
   JList          list =  new JList(getListNames());
   JScrollPane    pane = new JScrollPane(list);
   dialog = new JDialog(frameIt(getParent()));
   list.setSelectedIndices(getListIndices());
   list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
   list.setLayoutOrientation(JList.VERTICAL); 
   list.addListSelectionListener(new ListSelectionListener() 
                        {   public void valueChanged(ListSelectionEvent e)
           {   changed(e); } } );
   pane.setPreferredSize(new Dimension(300,200));
   dialog.getContentPane().add(pane);
   dialog.pack();
   dialog.setLocation(p);
   dialog.setVisible(true);
}

private void closeDialog() {
        if ( dialog != null ) { dialog.setVisible(false); dialog = null; } }        

/**
 * Pairs key-list and device-list entries by position, as "id : device".
 */
private String[] getListNames()
{  String names[] = new String[setup.getKeyList().length];
   for ( int ii = 0; ii < names.length; ii++ )
         names[ii] = DrawingSetup.getId(setup.getKeyList()[ii])+
                        " : "+setup.getDeviceList()[ii];
   return names;
}

/**
 * The first pass counts the selected entries so the array can be sized; the second pass fills it
 * in ascending order.
 */
private int[] getListIndices()
{
  int size = 0;
  for ( int ii = 0; ii < setup.getNentries(); ii++) if ( selected[ii] ) size++;
  int indices[] = new int[size]; int jj = 0;
  for ( int ii = 0; ii < setup.getNentries(); ii++) if ( selected[ii] ) indices[jj++] = ii;
  return indices;
}

/**
 * The button text is empty with no selection, the entry name with one selection, or "Multiple
 * Devices" with more.
 */
private String getListName()
{  String name = "";
   int indices[] = getListIndices();
   if ( indices.length != 0 ) name = (indices.length==1)?getListNames()[indices[0]]:"Multiple Devices";
   return name;
}

/**
 * Intermediate adjusting events are ignored. The new array is built from scratch, so deselected
 * entries drop out, and an empty selection plots nothing.
 */
private void changed(ListSelectionEvent e)
{   JList list = (JList)  e.getSource();
    if (!e.getValueIsAdjusting())
    { int indices[]  = list.getSelectedIndices();
      boolean select[]  = new boolean[setup.getNentries()];
      for ( int ii = 0; ii < indices.length; ii++ ) select[indices[ii]] = true;
      selected = select; setupPanel(); }
}   

}

////////////////////////////////////////////////////////////////////////////////
