/*
 * Computes an average beam intensity for collider shots from logged device readings in a time
 * window before and after each shot. For each shot and mode, findDates picks the window from
 * save-header database queries. add2tree pulls logger data into a fresh AIDA tuple with one row
 * per time bucket, and analyze averages the acbeam column and writes a PNG plot. getIntensity runs
 * these steps in that order through shared instance state (shot, start, stop, tree, itf and the
 * evaluators), and run repeats it for every requested shot, writing one HTML summary per shot.
 */
package gov.velvetro.controls.applications.jasplots;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IEvaluator;
import hep.aida.IFilter;
import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;
import hep.aida.IPlotterStyle;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Used as a worker thread: start() processes every shot in shots; getIntensity may also be called
 * directly, and each call overwrites the shared window, tree and evaluator fields.
 */
public class RecyclerIntensity extends Thread implements DbServer.Constants {

  static final IAnalysisFactory af = IAnalysisFactory.create();
  ITupleFactory itf;

  ITree tree;

  boolean oldExists = false;
  int parset = 0;

  static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
  static SimpleDateFormat msdf = new SimpleDateFormat("MM_yyyy");
  static SimpleDateFormat dsdf = new SimpleDateFormat("MM_dd_yyyy");
  static SimpleDateFormat wsdf = new SimpleDateFormat("WW_yyyy");
  static SimpleDateFormat forDb = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
  static SimpleDateFormat forTitle = new SimpleDateFormat("MM/dd/yyyy HH:mm");

  /**
   * Created on the first retrieval and then reused by every instance, since it is static.
   */
  static DaqUser du = null;
  static double predefinedValue = -1.0;

  static void pln(Object o) {System.out.println(o);}

  /**
   * Builds the "data" tuple: one float column per device named in dlDescription plus a trailing
   * timestamp column, one row per prec-millisecond bucket between start and finish. Each
   * descriptor row is {logger, event argument, device...}; every logger is queried in turn and all
   * points are merged by bucket before any row is written.
   */
  private void add2tree(ITree tree, String[][] dlDescription, Date start, Date finish, final long prec) {

    int cnt = 0;
    final Map<String, Integer> dev2idx = new TreeMap<String, Integer>();
    // Only entries from index 2 on are devices; with devices[1] this gives (3-2)+(3-2)=2 columns
    // (acbeam, cbktln), and the timestamp goes at index 2.
    for (int i = 0; i < dlDescription.length; i++) cnt += dlDescription[i].length - 2;
    final int count = cnt;
    Class[] colClasses = new Class[cnt + 1];
    java.util.Arrays.fill(colClasses, float.class); 

    String [] names = new String[cnt + 1];

    final long t1 = start.getTime();
    // Sorted by bucket so that rows are written in time order; each array holds one slot per
    // device.
    final SortedMap<Integer, float[]> data = new TreeMap<Integer, float[]>();

    int cur = 0;
    for (int k = 0; k < dlDescription.length; k++) {
        try {
          final DataLoggerSource dls = new DataLoggerSource(dlDescription[k][0]);

          LoggerRetrievalEvent evt = new LoggerRetrievalEvent(start, finish, false, 0, 0, 0, -1, dlDescription[k][1]);

          DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new PlotCallback() {
                 public void plotData(Object request, Date timestamp, CollectionContext ctx,
                        int error, int numberPoints, long[] microSecs, short[] nanoSecs, double[] values) {
                   String devName = ((DataLoggerPlotRequest)request).getLoggedName().toLowerCase().trim().substring(2);
                   if (dev2idx.containsKey(devName)) {
                      int devIdx = dev2idx.get(devName).intValue();
                      for (int i = 0; i < numberPoints; i++) {
                         // microseconds to milliseconds, offset from start, divided into buckets:
                         // with prec=1000 a point 2500 ms after start gets key 2.
                         Integer key = new Integer((int)((microSecs[i]/1000L - t1)/prec));
                         float[] arr = null;
                         // Several readings in one bucket for the same device leave only the last
                         // one delivered.
                         if (data.containsKey(key)) arr = data.get(key);
                         else {
                            arr = new float[count]; 
                            java.util.Arrays.fill(arr, Float.NaN);
                            data.put(key, arr);
                         }
                         float value = (float)values[i];
                         // negative CBKTLN readings are shifted back into range
                         if ("cbktln".equals(devName) && (value < 0)) value += 588;
                         arr[devIdx] = value;
                      }
                   }
                }
          });

          DataLoggerRetrievalItem dlri = new DataLoggerRetrievalItem();
          // Names are registered before the job starts so the callback can resolve them; cur keeps
          // counting across descriptors so every device gets its own column.
          for (int i = 2; i < dlDescription[k].length; i++, cur++) {
            names[cur] = dlDescription[k][i].substring(2).toLowerCase();
            dev2idx.put(names[cur], new Integer(cur));
            dlri.add( new DataLoggerPlotRequest(dlDescription[k][i], dcd));
          }

          if (du == null) du = new DaqUser("aida_plots","dce06");

          DaqJob dj = new DaqJob(dls, dcd, dlri, evt, du, new DaqJobControl());
          dj.start();
          dj.waitForCompletion();
        } catch (Exception exp) {
          exp.printStackTrace();
        }
    }

    colClasses[count] = float.class;
    names[count] = "timestamp";

    pln("data.size()=" + data.size());

    // Named "data" because analyze and project look the tuple up by that name.
    ITuple tuple = itf.create("data", "data", names, colClasses);
    float prevTpstrv = Float.NaN;
    float prevGuncev = Float.NaN;

    // Each bucket is removed once written, so data is empty afterwards.
    for (Iterator iter = data.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry me = (Map.Entry)iter.next();
      iter.remove();
      // Bucket start in seconds from start: key 2 with prec=1000 gives 0.001*2*1000 = 2.0.
      float ts1 = 0.001f * ((Integer)me.getKey()).intValue() * prec;
      tuple.fill(count, ts1);
      float[] arr = ((float[])me.getValue());
      boolean wereNaNs = false;
      for (int i = 0; i < arr.length; i++) {
         // Gaps are filled so every row is complete: guncev and tpstrv repeat their last real
         // value, dcct gets 0, and any other device, including acbeam, gets -1.
         if (Float.isNaN(arr[i]) || Float.isInfinite(arr[i])) {
            if (("guncev".equalsIgnoreCase(names[i])) && !Float.isNaN(prevGuncev)) {
               tuple.fill(i, prevGuncev);
            } else if (("tpstrv".equalsIgnoreCase(names[i])) && !Float.isNaN(prevTpstrv)) {
               tuple.fill(i, prevTpstrv);
            } else if ("dcct".equalsIgnoreCase(names[i])) {
               tuple.fill(i, 0.0f);
            } else tuple.fill(i, -1.0f);
         } else tuple.fill(i, arr[i]);
         // The carried value survives across rows and is updated only by real readings.
         if ("guncev".equalsIgnoreCase(names[i]) && !Float.isNaN(arr[i])) prevGuncev = arr[i];
         if ("tpstrv".equalsIgnoreCase(names[i]) && !Float.isNaN(arr[i])) prevTpstrv = arr[i];

      } 
      if (!wereNaNs) tuple.addRow();
    }
  }

  /**
   * Plots two tuple expressions against each other into pictureName. With a filter, only rows it
   * accepts are plotted; without one, all rows are. The caller must have initialized the filter
   * against the "data" tuple, since it is not initialized here.
   */
  static void project(ITree tree, String title, String pictureName, IEvaluator[] iev, IFilter filter) {

    af.createHistogramFactory(tree);
    ITuple tup = (ITuple)tree.find("data");
    IDataPointSetFactory dpsf = af.createDataPointSetFactory(tree);
    IDataPointSet dps = dpsf.create("plot", title, 2);
    iev[0].initialize(tup);
    iev[1].initialize(tup);

    int i = 0;
    // The first loop handles the filtered case and the second the unfiltered case; i keeps
    // counting so points are appended after each other.
    for (tup.start(); tup.next(); ) {
      if (filter == null || !filter.accept()) continue;
      dps.addPoint(); 
      dps.point(i).coordinate(0).setValue(iev[0].evaluateDouble());
      dps.point(i).coordinate(1).setValue(iev[1].evaluateDouble());
      i++;
    }
    for (tup.start(); tup.next(); ) {
      if (filter != null) continue;
      dps.addPoint(); 
      dps.point(i).coordinate(0).setValue(iev[0].evaluateDouble());
      dps.point(i).coordinate(1).setValue(iev[1].evaluateDouble());
      i++;
    }


    // Axis labels come from descr by expression; an expression missing there gives a null label.
    createPlot(pictureName, new IDataPointSet[] {dps}, 
                descr.get(iev[0].expression()), 
          descr.get(iev[1].expression()));
    // Removing the set keeps the tree holding only "data" between calls.
    tree.rm("/plot");

  }

  /**
   * Each data set consumes two entries (marker and line), so these four colors cover at most two
   * sets.
   */
  static String[] colors = new String[] {"red", "blue", "green", "black"};

  /**
   * Created per tree in createTree and bound to the tuple in analyze.
   */
  private IEvaluator acbeam;
  private IEvaluator timestamp;
  private IEvaluator cbktln;

  /**
   * Draws all sets in one region and writes the result as a PNG next to pictureName. The first set
   * gets red markers with a blue line, the second green markers with a black line.
   */
  static void createPlot(String pictureName, IDataPointSet[] arr,  String xDescr, String yDescr) {

    IPlotterFactory plotFactory = af.createPlotterFactory();
    IPlotter plotter = plotFactory.create("plot");
    plotter.createRegion();

    IPlotterStyle regionStyle = plotter.region(0).style();
    setStyle( regionStyle );
    regionStyle.xAxisStyle().setLabel(xDescr);
    regionStyle.yAxisStyle().setLabel(yDescr);

    int idx = 0;
    for (IDataPointSet dps : arr) {
      IPlotterStyle style = af.createPlotterFactory().createPlotterStyle();
      style.dataStyle().markerStyle().setParameter("color", colors[idx++]);
      style.dataStyle().setParameter("connectDataPoints", "true");
      style.dataStyle().setParameter("lineBetweenPointsColor", colors[idx++]);
      style.dataStyle().lineStyle().setLineType("solid");
      style.dataStyle().lineStyle().setThickness(2);
      try { Thread.sleep(100); } catch (Exception ignore) { }
      plotter.region(0).plot(dps, style);
    }
 
    try { Thread.sleep(1000); } catch (Exception ignore) { }

    // Strips a trailing extension so that "/d/x.gif" becomes "/d/x.png"; names without one, such
    // as "before_5234_RecInt", stay as given.
    pictureName = pictureName.replaceFirst("\\.\\w+$", "");
    try {
      plotter.writeToFile(pictureName + ".png");
    } catch (Exception exp) {
      pln( pictureName);exp.printStackTrace();
    }
  }


  /**
   * Applies the shared title and axis fonts and colors to a region.
   */
  static void setStyle(IPlotterStyle regionStyle) {
    regionStyle.titleStyle().textStyle().setFontSize(16);
    regionStyle.titleStyle().textStyle().setColor("orange");
    regionStyle.xAxisStyle().labelStyle().setFontSize(12);
    regionStyle.xAxisStyle().labelStyle().setItalic(true);
    regionStyle.xAxisStyle().labelStyle().setColor("black");
    regionStyle.xAxisStyle().tickLabelStyle().setFontSize(10);
    regionStyle.xAxisStyle().tickLabelStyle().setBold(true);
    regionStyle.xAxisStyle().tickLabelStyle().setColor("blue");
    regionStyle.yAxisStyle().labelStyle().setFontSize(12);
    regionStyle.yAxisStyle().labelStyle().setItalic(true);
    regionStyle.yAxisStyle().labelStyle().setColor("brown");
    regionStyle.yAxisStyle().tickLabelStyle().setFontSize(10);
    regionStyle.yAxisStyle().tickLabelStyle().setBold(true);
    regionStyle.yAxisStyle().tickLabelStyle().setColor("green");
  }

  private Calendar c = Calendar.getInstance();

  /**
   * shot is the one being processed; shots is kept sorted, so run handles them in ascending order.
   */
  private int shot;
  SortedSet<Integer> shots;

  /**
   * Opens a new writable XML tree file for the current shot, creating it, and rebuilds the tuple
   * factory and evaluators on it. For "before" and shot 5234 the file is dir + "before_5234.aida".
   */
  private void createTree(String nameModifier) {
    try {
      tree = af.createTreeFactory().create(dir + nameModifier 
                                                + "_" + shot + ".aida", "xml", false, true);
      itf = af.createTupleFactory(tree);
      acbeam = itf.createEvaluator("acbeam");
      cbktln = itf.createEvaluator("cbktln");
      timestamp = itf.createEvaluator("timestamp");
      // Resets the bucket width to 1000 ms for every new tree.
      precision = 1000;
    } catch (Exception exc) {exc.printStackTrace();}
  }


  /**
   * The shots are copied into a sorted set and the smallest becomes the current shot; an empty set
   * makes first() throw.
   */
  public RecyclerIntensity(Set<Integer> shots) {
      File fdir = new File(dir);
      if (!fdir.exists()) fdir.mkdirs();
      // When running as a "nobody" account, home and temp directories are redirected to fixed
      // writable paths.
      if (System.getProperty("user.name").startsWith("nobody")) {
         System.setProperty("user.home", "/export/users/html_write/ECoolRates");
         System.setProperty("java.io.tmpdir", "/tmp");  
      }

      tree = null;

      this.shots = new TreeSet<Integer>(shots);
      shot = this.shots.first().intValue();
  }


  /**
   * Single-shot variant; shots holds just this shot so run handles it alone.
   */
  public RecyclerIntensity(int shot) {
      File fdir = new File(dir);
      if (!fdir.exists()) fdir.mkdirs();
      this.shot = shot;
      if (System.getProperty("user.name").startsWith("nobody")) {
         System.setProperty("user.home", "/export/users/html_write/ECoolRates");
         System.setProperty("java.io.tmpdir", "/tmp");  
      }

      tree = null;

      shots = new TreeSet<Integer>();
      shots.add(shot);
  }


  static String[] suffix = new String[] {"_acbeam_vs_time","_gvmvlt_vs_time" };

  /**
   * In before mode only rows with acbeam above 20 are averaged; after mode has no filter and uses
   * stable-interval detection instead.
   */
  private static final String beforeFilter = "acbeam>20";
  private static final String afterFilter = null;
  private static Map<String, String> descr = new HashMap<String, String>();
  static { 
     descr.put("acbeam", "R:ACBEAM: Recycler Beam E10 ");
  }

  /**
   * Two alternative device layouts for add2tree; getIntensity uses devices[1], which reads each
   * device through its own descriptor.
   */
  private static final String[][][] devices = new String[][][] {
     {{"Backup", "p,1000,true", "R:ACBEAM", "R:CBKTLN"}},
     {{"Inst2", "p,1000,true", "R:ACBEAM"},{"Inst2",null,"R:CBKTLN"}},
  };


  /**
   * Bucket width in milliseconds for add2tree.
   */
  private long precision = 1000;

  /**
   * Maximum distance from the running mean for a point to stay in the current stable interval.
   */
  private static final double INT_DELTA = 1;

  private Date start;
  private Date stop;

  /**
   * Passed as the set selector to SDAFUtils.sdaData in run.
   */
  private static final Integer allSets = new Integer(-1);

  /**
   * Sets start and stop for the current shot. Mode is chosen by substring match, so any text
   * containing "before" takes the first branch. Query failures are printed and leave the window
   * unset: start stays null and getIntensity returns NaN.
   */
  private void findDates(String when) {

     ResultSet rs = null;
     start=stop=null;
 
     if (when.toLowerCase().indexOf("before") >= 0) try {
         rs = BDBS.executeQuery("SELECT file_index, start_time FROM " + 
              "finstrom.save_header WHERE " +
                "file_alias=" + shot + " AND " +
                "owner like 'ColliderShot' ORDER BY file_index DESC");
         if (!rs.next()) throw new RuntimeException("Find dates "+when+" for "+shot+" - cannot find this shot in save header!");
         int fileIndex = rs.getInt(1);
         // Window ends 5 minutes after the latest matching collider shot record starts.
         stop = new Date(rs.getTimestamp(2).getTime() + 5 * 60 * 1000);
         rs.close();
         rs = BDBS.executeQuery("SELECT stop_time, file_index FROM " + 
              "finstrom.save_header WHERE " +
                "file_index < " + fileIndex + " AND " +
                "owner like 'PbarTransferShot' AND title like '.1....67...' " +
                "ORDER BY file_index DESC");
         if (!rs.next()) throw new RuntimeException("Find dates "+when+" for "+shot+" - cannot find the prev. transfer shot in save header!");
         // Window starts 5 minutes after the previous matching transfer ends: a transfer ending
         // 10:00 and a collider start at 12:00 give 10:05 to 12:05, which the one-hour cap then
         // turns into 11:05 to 12:05.
         start =  new Date(rs.getTimestamp(1).getTime() + 5 * 60 * 1000);

         pln("Pbar fileIndex = " + rs.getInt(2) + " Collider fileIndex = " + fileIndex);
         // limit the window to one hour
         if ((stop.getTime() - start.getTime()) > 3600 * 1000) start = new Date(stop.getTime() - 3600 * 1000);
         rs.close();
         pln("start " + start + "    stop " + stop);
    } catch (Exception ignore) { ignore.printStackTrace();} finally {if (rs != null) {
          try { rs.close(); rs = null; } catch (Exception ign)  {}
      }}
    else if (when.toLowerCase().indexOf("after") >= 0) try {
         rs = BDBS.executeQuery("SELECT file_index FROM " + 
              "finstrom.save_header WHERE " +
                "file_alias=" + shot + " AND " +
                "owner like 'ColliderShot' ORDER BY file_index DESC");
         if (!rs.next()) throw new RuntimeException("Find dates "+when+" for "+shot+" - cannot find this shot in save header!");
         int fileIndex = rs.getInt(1);
         pln("fileindex=" + fileIndex);
         rs.close();

         rs = BDBS.executeQuery("SELECT max(timestamp) FROM " + 
              "finstrom.sda_data WHERE " +
                "file_index=" + fileIndex + " AND " +
                "collection_alias=6");
         if (!rs.next()) throw new RuntimeException("Find dates "+when+" for "+shot+" - cannot find the Pbar Injection for this shot");
         Timestamp maxTimestamp = rs.getTimestamp(1);
         pln(maxTimestamp);
         // Window starts 1 minute before the last data timestamp of collection 6 for this shot's
         // file.
         start = new Date( rs.getTimestamp(1).getTime() - 1 * 60 * 1000); 
         rs.close();

         // Printed for logging only; the query executed next selects by file_index instead.
         pln("SELECT start_time FROM " + 
                "finstrom.save_header WHERE " +
                "start_time > '" + forDb.format(start) + "' AND owner like 'PbarTransferShot' " +
                "ORDER BY file_index DESC");
         rs = BDBS.executeQuery("SELECT start_time, file_index FROM " + 
                "finstrom.save_header WHERE " +
                "file_index > " + fileIndex + 
                " AND owner like 'PbarTransferShot' AND title like '.1....67...' " + "ORDER BY file_index");
         if (rs.next()) {           
            // Stops 1 minute after the next matching transfer starts; with none yet, the window
            // runs to now, and the one-hour cap below moves stop back to start + 1 hour.
            stop = new Date( rs.getTimestamp(1).getTime() + 1 * 60 * 1000);
         } else {
            stop = new Date();
         }
         // limit the window to one hour
         if ((stop.getTime() - start.getTime()) > 3600 * 1000) stop = new Date(start.getTime() + 3600 * 1000);
         rs.close();
    } catch (Exception ignore) { ignore.printStackTrace();} finally {if (rs != null) {
         try { rs.close(); rs = null; } catch (Exception ign)  {}
       }}
    else throw new RuntimeException("Do not understand when: '"+when+"'");
  }

  /**
   * Averages acbeam over the tuple and plots all points against the ones used. Before mode
   * averages every row passing the filter. After mode keeps only the longest run of consecutive
   * points that stay within INT_DELTA of their running mean. Returns sum/count, which is NaN when
   * no point was accepted.
   */
  private double analyze(String when, String comment) {

    ITuple tuple = (ITuple)tree.find("data");

    // Only an exact "before" in any case selects before mode; any other value takes the after
    // path.
    boolean before = "before".equalsIgnoreCase(when);

    String filterStr = (before)? beforeFilter: afterFilter;

    IFilter filter = null;
    if (filterStr != null && filterStr.trim().length() > 0) {
       filter = itf.createFilter(filterStr);
       filter.initialize(tuple);
    }
    acbeam.initialize(tuple);
    cbktln.initialize(tuple);
    timestamp.initialize(tuple);

    double curGvmvlt = Double.NaN;
    double curInt = Double.NaN;
    double prevInt = 0;

    double sumInt = 0;
    double startTs = Double.NaN;
    double stopTs = Double.NaN;
    double tSum = 0;
    int count = 0;
    int tCnt = 0;

    IDataPointSetFactory dpsf = af.createDataPointSetFactory(tree);
    IDataPointSet acc = dpsf.create("accepted", "Intensity Points used in averaging", 2);
    IDataPointSet all = dpsf.create("all", "Intensity Points NOT used in averaging", 2);
    List<double[]> interval = null;
    List<double[]> longestInterval = null;

    for (tuple.start(); tuple.next(); ) {
      double ts = timestamp.evaluateDouble();
      curInt = ((Double)acbeam.evaluateDouble()).doubleValue();
      // Every row goes into "all", whether or not it is averaged.
      all.addPoint();
      all.point(all.size() - 1).coordinate(0).setValue(ts); 
      all.point(all.size() - 1).coordinate(1).setValue(curInt);

      if (before) {
          if ((filter != null) && !filter.accept()) continue;
          sumInt += curInt;
          count++;
          acc.addPoint();
          acc.point(acc.size() - 1).coordinate(0).setValue(ts); 
          acc.point(acc.size() - 1).coordinate(1).setValue(curInt);
      } else {
         if ((filter != null) && !filter.accept()) continue;
         // a point too far from the running mean ends the current stable interval
         if ((tCnt != 0) && !(Math.abs(curInt - (tSum/tCnt)) < INT_DELTA)) {
             // The mean test fails for NaN too, so NaN also ends an interval. An ended interval is
             // cleared only if it has more than 4 points and is not the current longest.
             if ((interval != null) && (interval.size() > 4) && (longestInterval != null) && (longestInterval != interval)) {
                 interval.clear();
             }
             // The breaking point itself is not kept; the next point starts a new interval,
             // because tCnt is 0.
             interval = null;
             prevInt = curInt;
             tSum = 0;
             tCnt = 0; 
         } else {
            if (interval == null) {
                interval = new ArrayList<double[]>();
                startTs = ts;
            }
            interval.add(new double[] {ts, curInt, curGvmvlt});
            stopTs = ts;
            prevInt = curInt;
            tSum += curInt;
            tCnt++;
         }
         // The longest run is replaced only when the current one grows strictly larger, so ties
         // keep the earlier run. Example: after a 5-point run, a new run becomes longest at its
         // 6th point, the old one is cleared, and later points keep growing the same list.
         if ((longestInterval != null) && ((interval == null) || (longestInterval == interval) || (interval.size() <= longestInterval.size()))) continue;
         if (longestInterval != null) longestInterval.clear();
         longestInterval = interval; 
      }
    }
    // The average comes only from the longest stable run; in before mode acc and sumInt were
    // already filled in the loop.
    if (!before) if (longestInterval != null) {
         for (double[] v: longestInterval) {
             acc.addPoint();
             acc.point(acc.size() - 1).coordinate(0).setValue(v[0]);
             acc.point(acc.size() - 1).coordinate(1).setValue(v[1]);
             sumInt += v[1];
             count++;
         }
    }
    
    if ((all.size() > 0) || (acc.size() > 0)) {
       // The picture is dir + when + "_" + shot + "_RecInt", so createPlot writes for example
       // before_5234_RecInt.png.
       createPlot(dir + when + "_" + shot + "_RecInt", 
                new IDataPointSet[] {all, acc},
                "Average Intensity = " + (sumInt/count) + " " + comment, "Intensity");
    }
    return sumInt/count;
  }

  /**
   * Full pipeline for the current shot: window lookup, new tree, data retrieval with devices[1],
   * commit, then analysis. Returns NaN when shot is not positive or no start time was found.
   */
  public double getIntensity(String when) {
      if (shot <= 0) return Double.NaN;
      start = stop = null;
      findDates(when);
      if (start == null) return Double.NaN;
      c.setTime(new Date());
      java.util.Calendar cstop = java.util.Calendar.getInstance();
      cstop.setTime(stop);
      pln(when + " " + shot +  " " + start + " " + stop);
      createTree(when);
      add2tree(tree, devices[1], start, stop, precision);
      try {
         tree.commit();
      } catch  (Exception exp) {
           exp.printStackTrace();
      }
      
      pln("Rec Intensity for " + when + " - data collected!");
      double val =  analyze(when, forTitle.format(start) + " - " + forTitle.format(stop));
      pln("Rec Intensity for " + when + " = " + val);
      return val;
  }

  public double getIntensityBefore() {return getIntensity("before");}

  public double getIntensityAfter() {return getIntensity("after");}

  /**
   * Sets the shot field and runs the pipeline for it; only this overload is synchronized.
   */
  public synchronized double getIntensity(String when, int shot) {
     this.shot = shot;
     return getIntensity(when);
  }

  /**
   * Status text updated by run and polled from another thread, as main does.
   */
  private String progress = "doing nothing";

  private void setProgress(String s) {progress=s;}

  public String getProgress() {return progress;}

  /**
   * Set once run has processed all shots, just before the tree is closed.
   */
  private boolean done = false;

  static DecimalFormat df1 = new DecimalFormat("###.000");

  /**
   * Output directory for trees, plots and HTML; constructors create it, and main replaces it.
   */
  public static String dir = "/export/users/html_write/JasPlots/RecIntensity/";

  public boolean isDone() {return done;}


  /**
   * For each shot in ascending order, computes the before and after averages and an SDA-based
   * value. Writes "before-after" and that value to dir/<shot>.html. A failure for one shot is
   * printed and the loop continues with the next.
   */
  public void run() {
    try {
        for (Iterator iter = shots.iterator(); iter.hasNext(); ) {
           int sh = ((Integer)iter.next()).intValue();
           shot = sh;
           setProgress("Working with "+shot+" before");
           double before = getIntensity("before");
           setProgress("Working with "+shot+" after");
           double after = getIntensity("after");
           try {
              // Sums I:BEAMS over the SDA data keyed by -sh-1000000 (for 5234, -1005234) and
              // scales it by 1/0.95.
              Functor f = FUtils.mult(1. / 0.95, 
                        FUtils.add( SDAFUtils.sdaData(
                              "ColliderShot", new Integer(-sh - 1000000), 
                               SDAFUtils.sdaCase("RecyclerShot","Pbar Transfer Shot from RR to MI"), allSets, "I:BEAMS")
                                 )
                             );
              SDAFUtils.consolidate(f);
              double mi8Intensity = ((Number)f.evaluate()).doubleValue();
              FileOutputStream fos = new FileOutputStream(dir + shot + ".html");
              fos.write(String.format("<p>Before-after = %g,  &nbsp;&nbsp;&nbsp;&nbsp;"
                   + "   MI_8GeV/0.95 = %g </p>",(before-after), mi8Intensity).getBytes());
              fos.close();
           } catch (Exception exc) {exc.printStackTrace();}   
       }
    } catch (Exception exc) {exc.printStackTrace();}   
    // Reached even after exceptions, so pollers always see completion.
    done = true;
    setProgress("Done: " + shots);
    close();
  }

  /**
   * Commits and closes the current tree; any exception, including a null tree, is ignored.
   */
  public void close() {
     try {
        tree.commit();
        tree.close();
        tree = null;
     } catch (Exception exp) {}
  }

  public void finalize() {
      if (tree != null) close();
  }

  /**
   * Parses shot numbers separated by commas or whitespace. "5234, 5240" splits into "5234", "" and
   * "5240"; the empty token fails to parse and is skipped. Duplicates collapse in the set, and
   * input with no valid number throws.
   */
  public static RecyclerIntensity getBuilder(String shots) {
     String[] transfers = shots.split(",|\\s+");
     Set<Integer> set = new TreeSet<Integer>();
     for (String transfer : transfers) {
        try {
            Integer tr = new Integer(transfer);
            set.add(tr);
        } catch (Exception ignore) {}
     }
     if (set.size() > 0) return new RecyclerIntensity(set);
     throw new RuntimeException("incorrect input parameter: '" + shots + "'");
  }

  /**
   * Runs one shot on a worker thread, printing progress every minute until it reports done, then
   * exits.
   */
  public static void main(String[] argv) throws ParseException  {

    dir = "/home/user/JasPlots/RecIntensity/";
    
    RecyclerIntensity rint = getBuilder("5234"); 

    rint.start();
    while (!rint.isDone()) { 
       pln(rint.getProgress());
       try { Thread.sleep(60000); } catch (Exception exc) {}
    }
    System.exit(0);
  }
}
