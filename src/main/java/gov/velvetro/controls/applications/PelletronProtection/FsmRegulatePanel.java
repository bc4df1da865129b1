/*
 * Shows data for the entries held by the shared Setup object, either as stacked time-series charts
 * or as a tab-separated text table, and lets a verified user stop or restart the Fsm through a
 * Settings control call. Every control change goes through action(), which updates view, timId,
 * the date range or the logger name and then calls setupPanel() to rebuild the whole panel.
 * setupPanel picks the data source by view: 1 and 2 are snapshots, 3 is the data logger, 4 is real
 * time, and a negative value shows a table of the same data. Only in real time does it start the
 * DataGenerator timer, which appends new points to the series kept in map.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.applications.PelletronModeController.Security;
import gov.velvetro.controls.applications.PelletronModeController.Settings;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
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

public class FsmRegulatePanel extends GenericPanel {
  private Setup setup = null;
  private Security security = null;
  /**
   * Display mode: 1 history snapshot, 2 filtered snapshot, 3 data logger, 4 real time; a negative
   * value shows the table for the mode of the same magnitude.
   */
  private int view = 1;
  /**
   * A single index shared by all three Time boxes; choosing in any one rebuilds the panel with
   * that index selected in each.
   */
  private int timId = 0;
  /**
   * One flag per Setup entry, sized in the constructor; only flagged entries are plotted,
   * tabulated or updated.
   */
  private boolean[] selected = null;
  /**
   * Logger search range in epoch milliseconds, edited through the Start and End fields and used
   * only when view is 3 or -3.
   */
  private long start = System.currentTimeMillis();
  private long end = System.currentTimeMillis();



  public FsmRegulatePanel(Setup setup, Security security, AbstractAction global) {
    this.setup = setup; this.security = security; this.global = global;
    // Moves the start back by nHistory seconds, e.g. nHistory 3600 puts it one hour before now.
    start -= (long) (setup.nHistory * 1000);   // Subtract Data History Time
    this.setup.logger = "";
    this.setup.nPlots = 2;
    this.setup.showFiltered = false;
    // The two named entries are selected by default, so a new panel opens on those plots.
    selected = new boolean[setup.getNentries()];
    selected[setup.getIndex(".NRG")] = true;
    selected[setup.getIndex(".TPSTRV")] = true;
    setupPanel();
  }



  private JFreeChart chart = null;
    
  /**
   * Rebuilds the panel from scratch for the current view, so it runs after every change to view,
   * timId or the logger range.
   */
  private void setupPanel() { 
    System.gc();
    // Logger status as {point count, error code, device name}; the default zeros keep both dialogs
    // below silent for views other than 3.
    String status[] = { "0", "0", "" };

    font = new Font("SansSerif", Font.BOLD, 10);
    // Recreated on each rebuild; the widget helpers attach this action, so it must exist before
    // the upper panel is built.
    action = new AbstractAction() {
            public void actionPerformed(ActionEvent event) { action(event); } };
                                                                                                              
    removeAll();
    chart = null;
    setLayout(new BorderLayout());

    // Real time starts from a cleared Setup buffer for the selected entries before the chart is
    // built.
    if(view == 4) { setup.clear(selected); }
    if(view == 3 || view == -3) { status = setup.setupDataLogger(selected, start, end); }
    setupUpperPanel();
    setupLowerPanel();

    // Any running timer is stopped first so that only the real time view keeps one; start() then
    // ties a fresh timer to the series just built.
    stop();
    if(view == 4) { start(); }
    int error = Integer.parseInt(status[1]);
    // Error -1 means too many points were requested; any other nonzero code is shown in hex with
    // the device from status[2], e.g. 255 shows as ff.
    if(error == -1) {
      JOptionPane.showMessageDialog(this, "WARNING: #DataPoints ( " + status[0] +
           " ) Exceeds " + DataLogger.LoggerCallback.MAX_DATA_POINTS + " : REDUCE SEARCH RANGE");
    } else if(error != 0) {
      JOptionPane.showMessageDialog(this,
           "WARNING: " + status[2] + " is in error : " + Integer.toHexString(error));
    }
    System.gc();
  }



  private void setupUpperPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    // Rows 0 to 2 of times fill the three Time boxes; timId picks the item shown selected in each.
    String times[][] = setup.getTimes(setup.regName, 1L, System.currentTimeMillis());
    String views[] = { "History SnapShot Plot", "Filtered SnapShot Plot", "DataLogger Plot",
                       "RealTime Plot", "Data Table" };
                                                                                                        
    panel.add(button("Start", "Start", 100, 20),                          grid(c, 0, 1, 0));
    panel.add(box("Time0", times[0][timId], times[0], "", 100, 20),       grid(c, 1, 1, 0));
    panel.add(label(" Updated", 100, 20),                                 grid(c, 2, 1, 0));
    panel.add(box("Time1", times[1][timId], times[1], "", 100, 20),       grid(c, 3, 1, 0));
    panel.add(button("Stop", "Stop", 100, 20),                            grid(c, 4, 1, 0));
    panel.add(box("Time2", times[2][timId], times[2], "", 100, 20),       grid(c, 5, 1, 0));
    panel.add(label(" Data View", 100, 20),                               grid(c, 6, 1, 0));
    // Negative views show the Data Table item; otherwise view 1 to 4 maps to items 0 to 3.
    panel.add(box("View", views[view < 0 ? 4 : view -1], views, "", 200, 20), grid(c, 7, 2, 0));
    panel.add(button("Close", "Close", 100, 20),                          grid(c, 9, 1, 0));

    // The second row, holding the logger range, name and Collect button, appears only in the
    // logger views.
    if(view == 3 || view == -3) {
      panel.add(label(" Start Date", 100, 20),                            grid(c, 0, 1, 1));
      panel.add(field("Start", date(1, new Date(start)),"", 200, 20),     grid(c, 1, 2, 1));
      panel.add(label(" End Date", 100, 20),                              grid(c, 3, 1, 1));
      panel.add(field("End", date(1, new Date(end)),    "", 200, 20),     grid(c, 4, 2, 1));
      panel.add(label(" Data Logger", 100, 20),                           grid(c, 6, 1, 1));
      panel.add(field("Logger", setup.logger, "", 200, 20),               grid(c, 7, 2, 1));
      panel.add(button("Collect", "Collect", 100, 20),                    grid(c, 9, 1, 1));
    }
                                                                                                              
    add(panel, "North");
  }



  private void setupLowerPanel() {
    add((view < 0 ? createDataTable() : new JScrollPane(createCurrentChart())), "Center");
  }



  /**
   * Maps an entry index as a string, such as "3", to its TimeSeries so DataGenerator can append to
   * it; this field is separate from the inherited map used by the widget helpers.
   */
  private HashMap map = new HashMap();

  /**
   * Builds one chart on a shared time axis: in merged mode every selected entry goes into one
   * subplot; otherwise each selected entry gets its own subplot.
   */
  private JPanel createCurrentChart() {
    DateAxis domain = new DateAxis("Time");
    CombinedDomainXYPlot plot = new CombinedDomainXYPlot(domain);
    double min = 0, max = 0;

    domain.setAutoRange(true);
    plot.setGap(10.0);
    plot.setOrientation(PlotOrientation.VERTICAL);
    map.clear();

    setup.showFiltered = (view == 2);
    setup.nPlots = setup.getNentries();
    // Merged mode runs one outer pass with nMult inner passes; unmerged mode runs one inner pass
    // per entry. With 5 entries that is 1x5 or 5x1 passes.
    int nPlots   = (setup.isMerged ? 1 : setup.nPlots);
    int nMult    = (setup.isMerged ? setup.nPlots : 1);
    int nFound   = 0;

    for(int ii=0; ii<nPlots; ii++) {
      TimeSeriesCollection dataset = new TimeSeriesCollection();
      boolean isSel = (setup.isMerged ? true : selected[ii]);

      for(int jj=0; isSel && jj<nMult; jj++) {
        int plt = (setup.isMerged ? jj : ii);
        String label = setup.getLabel(plt);

        if(selected[plt]) {
          TimeSeries series = new TimeSeries(label, Millisecond.class);
          double[][] data  = (view == 3 ? setup.getLoggerData(plt) : setup.getLogData(plt));
          map.put(""+plt, series);
          dataset.addSeries(series);

          // When unmerged, each subplot takes the range of its own series. When merged, the first
          // series sets min and max and later ones widen them, e.g. ranges 0..5 and -2..3 give
          // -2..5.
          min = (nFound == 0 || !setup.isMerged ? setup.getRange(plt, data, new double[2])[0] :
                            Math.min(setup.getRange(plt, data, new double[2])[0], min));
          max = (nFound == 0 || !setup.isMerged ? setup.getRange(plt, data, new double[2])[1] :
                            Math.max(setup.getRange(plt, data, new double[2])[1], max));
          nFound++;

          // Each row of data is {time in ms, value}; a point that TimeSeries rejects is skipped.
          for(int kk=0; kk<data.length; kk++) {
            try { series.add(new Millisecond(new Date((long) data[kk][0])), data[kk][1]);
            } catch(Exception ex) { }
          }
        }
      }

      if(isSel) {
        NumberAxis range = new NumberAxis(setup.isMerged ? "Merged Plots" : setup.getLabel(ii));
        range.setAutoRange(true);
        // A non-degenerate fixed range in setup overrides the computed one; if both are degenerate
        // the axis keeps auto range.
        if(setup.range[0] != setup.range[1]) {
          range.setLowerBound(setup.range[0]);
          range.setUpperBound(setup.range[1]);
        } else if(min != max) {
          range.setLowerBound(min);
          range.setUpperBound(max);
        }
        XYPlot subplot = new XYPlot(dataset, null, range, new StandardXYItemRenderer());
        subplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.add(subplot, 1);
      }
    }

    // The title names the first device from getDeviceList only when exactly one series was found.
    String title = (view == 4 ? "Real Time Plot Of " : (view == 3 ? "Data Logger Plot Of " : "Snap Shot Plot Of "))
                   + (nFound == 1 ? setup.getDeviceList()[0] : "Multiple Devices");
    chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
    return new ChartPanel(chart, true, false, true, true, true);
  }



  /** DataGenerator generates new real time data periodically */
  private DataGenerator generator = null;

  /**
   * Swing timer that notifies itself every period ms; each tick appends the points from getNewData
   * to the series built for each selected entry.
   */
  public class DataGenerator extends Timer implements ActionListener {
    public DataGenerator(int period) {
      super(period, null);
      addActionListener(this);
    }
                                                                                                                            
    public void actionPerformed(ActionEvent event) {
      for(int ii=0; ii<setup.nPlots; ii++) {
        if(selected[ii]) {
          double[][] data = setup.getNewData(ii);
          int nn = data.length;

          if(nn > 0) {
            // The series comes from createCurrentChart; the timer runs only in view 4, after that
            // chart is built.
            TimeSeries series = (TimeSeries) map.get(""+ii);
            for(int jj=0; jj<nn; jj++) {
              try { series.add(new Millisecond(new Date((long) data[jj][0])), data[jj][1]);
              } catch(Exception ex) { }
            }
          }
        }
      }
    }
  }



  /**
   * Replaces any existing timer so only one runs, with plotRate as its period in milliseconds.
   */
  private void start() { if(generator != null) { generator.stop(); }
                         generator = new DataGenerator(setup.plotRate); generator.start(); }
  private void stop()  { if(generator != null) { generator.stop(); } }



  /**
   * Gives each selected entry a date and value column pair and fills the rows by stepping a cursor
   * through each entry's data in parallel. It uses logger data for views 3 and -3 and log data
   * otherwise.
   */
  private JScrollPane createDataTable() {
    StringBuffer buffer = new StringBuffer();
    int maxLines        = 10000;
    int nLines          = 0;
    int count[]         = new int[1024];
    HashMap logged      = new HashMap();

    for(int ii=0; ii<setup.getNentries(); ii++) {
      if(selected[ii]) {
        buffer.append("\t" + pad("Date", 30) + " \t" + pad(setup.getDeviceList()[ii], 30));
        logged.put("" + ii, (view != 3 && view != -3 ? setup.getLogData(ii) : setup.getLoggerData(ii)));
      }
    }
    buffer.append("\n");

    // Each pass writes one row; an exhausted entry prints blanks and its cursor stays at
    // data.length. E.g. entries with 3 and 1 points give 3 rows, the last two blank for the short
    // one.
    for(boolean isCont=true; isCont; ) {
     isCont   = false;
     for(int ii=0; ii<setup.getNentries(); ii++) {
       if(selected[ii]) {
         double[][] data = (double[][]) logged.get("" + ii);
         String date   = (data.length > count[ii] ? pad(date(1, new Date((long) data[count[ii]][0])), 30) : pad(" ", 30));
         String value  = (data.length > count[ii] ? pad("" + data[count[ii]][1], 30) : pad(" ", 30));
         buffer.append("\t" + date + "\t" + value);
         count[ii] = (count[ii] >= data.length ? data.length : count[ii]+1);
         isCont = isCont || (count[ii] < data.length);
       }
     }
     buffer.append("\n");
     // nLines counts only while rows remain, so output stops after about maxLines rows and the
     // warning below fires.
     isCont = isCont && ++nLines <= maxLines;
    }
    logged.clear();

    JTextArea area = new JTextArea(buffer.toString());
    if(nLines >= maxLines) { JOptionPane.showMessageDialog(this,
      "WARNING: Number of Data Points exceeds 10000 : Reduce Search Range"); }
                                                                                                                            
    return new JScrollPane(area);
  }



  /**
   * Truncates or right-pads with spaces to exactly len characters, e.g. pad("abc", 5) is "abc  "
   * and pad("abcdef", 3) is "abc".
   */
  private String pad(String text, int len) {
    String pad = "";
    for(int ii=0; ii<len; ii++) { pad += (ii < text.length() ? ("" + text.charAt(ii)) : " "); }
    return pad;
  }



  /**
   * Dispatches by widget type first, so the Start button and the Start date field, which share a
   * name, stay distinct; it then dispatches by name prefix.
   */
  private void action(ActionEvent event) {
    Object src = event.getSource();

    if(src instanceof JButton) {
      JButton  button = (JButton) src; String  name = button.getName();
      // Close stops the timer, drops the series and tells the owner through the global action.
      if(name.startsWith("Close"))       { stop(); map.clear(); global("Closed:.REGFSM"); }
      else if(name.startsWith("Start"))  { startFsm(); }
      else if(name.startsWith("Stop"))   { stopFsm(); }
      else if(name.startsWith("Collect")) { setupPanel(); }
    } else if(src instanceof JComboBox) {
      // Choosing Data Table negates view so the table shows the current mode's data, and choosing
      // it again flips it back.
      JComboBox  box  = (JComboBox) src; String name = box.getName();
      if(name.startsWith("Time"))       { timId = box.getSelectedIndex(); setupPanel(); }
      else if(name.startsWith("View"))  { view = (box.getSelectedIndex() == 4 ? -view : box.getSelectedIndex()+1); setupPanel(); }
    } else if(src instanceof JTextField) {
      JTextField field = (JTextField) src; String name = field.getName();
      // Start, End and Logger edits only store values, which take effect when Collect rebuilds the
      // panel; an unparsable date keeps the old value and skips selectAll.
      try {
        if(name.startsWith("Start"))        { start = parse(1, field.getText().trim()); }
        else if(name.startsWith("End"))     { end = parse(1, field.getText().trim()); }
        else if(name.startsWith("Logger"))  { setup.logger = field.getText().trim(); }
        field.selectAll();
      } catch(Exception ex) { }
    }
  }



  /**
   * Requires security level 0 and a confirmation before sending control value 2; a nonzero status
   * is shown in hex, and success is logged through the global action.
   */
  private void startFsm() {
    if(!security.isVerified(0)) {
      JOptionPane.showMessageDialog(this, "User does not have this privilege"); return;
    }
    if(JOptionPane.showConfirmDialog(this, "Restart Fsm?") != JOptionPane.YES_OPTION) { return; }
    try {
      Settings settings = new Settings((DaqUser) ApplicationManager.getDaqUser(true));
      int status = settings.control(225637, 2);
                                                                                                                            
      if(status != 0) {
        JOptionPane.showMessageDialog(this, "Setting Failed : " + Integer.toHexString(status));
      } else {
        global("Log:Fsm Restarted");
      }
    } catch(Exception ex) { JOptionPane.showMessageDialog(this, ex); }
  }



  /**
   * Applies the same checks as startFsm but sends control value 1 and logs the stop.
   */
  private void stopFsm() {
    if(!security.isVerified(0)) {
      JOptionPane.showMessageDialog(this, "User does not have this privilege"); return;
    }
    if(JOptionPane.showConfirmDialog(this, "Stop Fsm?") != JOptionPane.YES_OPTION) { return; }
    try {
      Settings settings = new Settings((DaqUser) ApplicationManager.getDaqUser(true));
      int status = settings.control(225637, 1);
                                                                                                                            
      if(status != 0) {
        JOptionPane.showMessageDialog(this, "Setting Failed : " + Integer.toHexString(status));
      } else {
        global("Log:Fsm Stopped");
      }
    } catch(Exception ex) { JOptionPane.showMessageDialog(this, ex); }
  }



  private double[] hold(double[] data) {
    Vector vec = new Vector();
    for(int ii=0; ii<1024; ii++) {
      int    jj   = 5*ii + 1;
      int    kk   = (ii == 1023 ? jj : 5*(ii+1) + 1);
      double t1   = (data[jj+0] > 0 ? data[jj+0]+1 : 0);
      double[] add1 = { t1, data[jj+1], data[jj+2], data[jj+3], data[jj+4] };
      double[] add2 = { data[kk+0], data[jj+1], data[jj+2], data[jj+3], data[jj+4] };
      for(int ll=0; ll<add1.length; ll++) { vec.add("" + add1[ll]); }
      for(int ll=0; ll<add2.length; ll++) { vec.add("" + add2[ll]); }
    }
                                                                                                                            
    double[] hold = new double[vec.size()+1];
    hold[0] = vec.size();
    for(int ii=1; ii<hold.length; ii++) { hold[ii] = Double.parseDouble((String)vec.get(ii-1)); }
    return hold;
  }
}
