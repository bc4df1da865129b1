/*
 * Builds one status image per accelerator area ("Linac", "Booster", "Pbar", "Stacking",
 * "Recycler", "NuMI1", "NuMI2", "MiniBooNE", "SY120") from logged device readings over the last
 * few days. For each area, doAllFits asks a D44Variable for each day's data, trying a chain of
 * data sources, then samples the reading once a minute. Each sample is rescaled so the area's
 * configured minimum maps to 0 and its maximum to 1, and up to six curves are handed to the
 * six-set plotOneFit, which draws them on a shared 0..1 axis and writes the image. One
 * GregorianCalendar is walked forward a minute per sample and pulled back a day per device, so the
 * order of those steps matters. The same six holders and six point-set variables are reused by
 * every area, and main wraps the whole run in a one-hour exit watchdog.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Utilities;

import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IFitResult;
import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;
import hep.aida.IPlotterRegion;
import hep.aida.IPlotterStyle;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Subclass of GetAllFitResults that overrides plotOneFit and doAllFits. The many _xNmin/_xNmax
 * pairs below are the raw-reading windows used to rescale each plotted curve to 0..1.
 */
public class MakeRunCoPlots extends GetAllFitResults {
  /**
   * Number of whole days reaching back from the moment doAllFits starts; every area samples 1440
   * points per day, so a set holds 1440 * _nDays points.
   */
  protected int    _nDays = 1;
  /**
   * Pairs are grouped by prefix and page: l for "Linac", b for "Booster", p for "Pbar", s for
   * "Stacking", r for "Recycler", n for "NuMI1", u for "NuMI2", m for "MiniBooNE" and y for
   * "SY120". The digit is the curve's position (p1..p6) on that page.
   */
  protected double _l1min = 30.0;
  protected double _l1max = 40.0;
  protected double _l2min =   0.0;
  protected double _l2max = 350.0;
  protected double _l3min =   0.0;
  protected double _l3max =  50.0;
  protected double _l4min =   0.0;
  protected double _l4max =  50.0;
  /**
   * With this 0.75..1.25 window a reading of 1.0 is drawn at (1.0 - 0.75) / 0.5 = 0.5, halfway up
   * the page.
   */
  protected double _l5min =   0.75;
  protected double _l5max =   1.25;

  /**
   * Windows for the six "Booster" curves, the only page besides "Stacking" that fills all six
   * slots.
   */
  protected double _b1min =   0.0;
  protected double _b1max =  20.0;
  protected double _b2min = 840.0;
  protected double _b2max = 940.0;
  protected double _b3min =   0.0;
  protected double _b3max =  20.0;
  protected double _b4min =   0.0;
  protected double _b4max =  20.0;
  protected double _b5min =   0.0;
  protected double _b5max = 500.0;
  /**
   * A reading of 90 here maps to (90 - 85) / 10 = 0.5, and anything below 85 lands under the
   * bottom of the 0..1 frame.
   */
  protected double _b6min =  85.0;
  protected double _b6max =  95.0;

  /**
   * On the "Pbar" page, the p2 and p3 windows apply to ratios of two readings, not to a raw
   * reading, so they sit near 1.
   */
  protected double _p1min =   5.0;
  protected double _p1max =  10.0;
  protected double _p2min =   0.8;
  protected double _p2max =   1.1;
  protected double _p3min =   0.8;
  protected double _p3max =   1.1;
  protected double _p4min =   0.0;
  protected double _p4max =  20.0;

  /**
   * Windows for the six "Stacking" curves.
   */
  protected double _s1min =  80.0;
  protected double _s1max = 180.0;
  protected double _s2min =   6.0;
  protected double _s2max =  32.0;
  protected double _s3min =   0.0;
  protected double _s3max =   4.0;
  protected double _s4min =   5.0;
  protected double _s4max =  30.0;
  protected double _s5min =   0.0;
  protected double _s5max = 200.0;
  protected double _s6min =   0.0;
  protected double _s6max =  40.0;

  /**
   * Windows for the four "Recycler" curves; positions 5 and 6 have no Recycler pair.
   */
  protected double _r1min =   0.0;
  protected double _r1max = 500.0;
  protected double _r2min =   0.0;
  protected double _r2max = 200.0;
  protected double _r3min =   0.0;
  protected double _r3max =  30.0;
  protected double _r4min =   0.0;
  protected double _r4max =  30.0;

  /**
   * Windows for "NuMI1"; n3 (0.9..1.0) applies to the ratio of the second device's reading to the
   * third's.
   */
  protected double _n1min =   0.0;
  protected double _n1max =  45.0;
  protected double _n2min =   0.0;
  protected double _n2max =  45.0;
  protected double _n3min =   0.9;
  protected double _n3max =   1.0;
  protected double _n4min =   0.0;
  protected double _n4max =  20.0;

  /**
   * Windows for "NuMI2"; u2 and u3 both apply to the same device's readings, giving a wide view
   * (200..300) and a second one (120..200) on the same page.
   */
  protected double _u1min =   0.0;
  protected double _u1max = 100.0;
  protected double _u2min = 200.0;
  protected double _u2max = 300.0;
  protected double _u3min = 120.0;
  protected double _u3max = 200.0;
  protected double _u4min =   0.0;
  protected double _u4max =  20.0;

  /**
   * Windows for the three "MiniBooNE" curves; m1's upper bound is far larger than the others, so
   * its raw readings are expected on a very different scale.
   */
  protected double _m1min =   0.0;
  protected double _m1max =   7.0e16;
  protected double _m2min =   0.0;
  protected double _m2max =  20.0;
  protected double _m3min =   0.0;
  protected double _m3max =  20.0;

  /**
   * Windows for the five "SY120" curves.
   */
  protected double _y1min =   0.0;
  protected double _y1max =   0.6;
  protected double _y2min =   0.0;
  protected double _y2max =   6.0e11;
  protected double _y3min =   0.0;
  protected double _y3max =   6.0e11;
  protected double _y4min =   0.0;
  protected double _y4max =   6.0e11;
  protected double _y5min =   0.0;
  protected double _y5max =  10.0;

  /**
   * Locations used for publishing; the static block below replaces all three when the platform is
   * not Linux. DirectoryPrefix is the folder that receives every six-curve image.
   */
  protected static String URLPrefix      = "http://plots.example/fitimages/currentStore";
  protected static String DirectoryPrefix = "/net/plots/home/sda/fits/fitimages/currentStore";
  protected static String STYLESHEET     = "http://web.example/tevatronDecayFits/main.css";

  static {
    // The comparison is exact, so any os.name other than "Linux" takes the other branch, including
    // other Unix-like systems.
    String osName = System.getProperty("os.name");
    if (! osName.equals("Linux") ) {
      System.out.print("MakeRunCoPlots: Assuming a Windows implementation");

      // The non-Linux prefix is a path on the local web server rather than a full URL.
      URLPrefix      = "/runcoPlots";

      DirectoryPrefix = "C:/wamp/www/tevatronDecayFits/runcoPlots";
      STYLESHEET     = "/tevatronDecayFits/main.css";
    }
    else
      System.out.print("MakeRunCoPlots: Assuming a Linux implementation");

    // Ends the line begun by one of the print calls above, so a single log line records the
    // platform guess and the chosen URL prefix.
    System.out.println(" as " + URLPrefix);
  }

  /**
   * Single-thread scheduler created when the class loads and used only by main for the timeout.
   * Executors' default threads are not daemon threads, so main has to shut it down or call
   * System.exit for the JVM to end.
   */
  static ScheduledExecutorService es = Executors.newScheduledThreadPool(1);

  /**
   * NDays of 0 keeps the default of one day. Whenever limit[0] is not the 999.0 sentinel, limit
   * must hold at least 82 values or an ArrayIndexOutOfBoundsException is thrown partway through
   * the copy.
   */
  public MakeRunCoPlots(int NDays, double limit[]) {
    if (NDays != 0) _nDays = NDays;
    // Exactly 999.0 in slot 0 keeps every field initializer; any other value replaces all 41
    // windows at once, with no partial override.
    if (limit[0] != 999.0) {
      // Even indices are minimums and odd indices maximums, in field order: limit[0..9] fill the
      // five l pairs.
      _l1min = limit[ 0];
      _l1max = limit[ 1];
      _l2min = limit[ 2];
      _l2max = limit[ 3];
      _l3min = limit[ 4];
      _l3max = limit[ 5];
      _l4min = limit[ 6];
      _l4max = limit[ 7];
      _l5min = limit[ 8];
      _l5max = limit[ 9];
      // limit[10..21] fill the six b pairs.
      _b1min = limit[10];
      _b1max = limit[11];
      _b2min = limit[12];
      _b2max = limit[13];
      _b3min = limit[14];
      _b3max = limit[15];
      _b4min = limit[16];
      _b4max = limit[17];
      _b5min = limit[18];
      _b5max = limit[19];
      _b6min = limit[20];
      _b6max = limit[21];
      // limit[22..29] fill the four p pairs.
      _p1min = limit[22];
      _p1max = limit[23];
      _p2min = limit[24];
      _p2max = limit[25];
      _p3min = limit[26];
      _p3max = limit[27];
      _p4min = limit[28];
      _p4max = limit[29];
      // limit[30..41] fill the six s pairs.
      _s1min = limit[30];
      _s1max = limit[31];
      _s2min = limit[32];
      _s2max = limit[33];
      _s3min = limit[34];
      _s3max = limit[35];
      _s4min = limit[36];
      _s4max = limit[37];
      _s5min = limit[38];
      _s5max = limit[39];
      _s6min = limit[40];
      _s6max = limit[41];
      // limit[42..49] fill the four r pairs.
      _r1min = limit[42];
      _r1max = limit[43];
      _r2min = limit[44];
      _r2max = limit[45];
      _r3min = limit[46];
      _r3max = limit[47];
      _r4min = limit[48];
      _r4max = limit[49];
      // limit[50..57] fill the four n pairs.
      _n1min = limit[50];
      _n1max = limit[51];
      _n2min = limit[52];
      _n2max = limit[53];
      _n3min = limit[54];
      _n3max = limit[55];
      _n4min = limit[56];
      _n4max = limit[57];
      // limit[58..65] fill the four u pairs.
      _u1min = limit[58];
      _u1max = limit[59];
      _u2min = limit[60];
      _u2max = limit[61];
      _u3min = limit[62];
      _u3max = limit[63];
      _u4min = limit[64];
      _u4max = limit[65];
      // limit[66..71] fill the three m pairs.
      _m1min = limit[66];
      _m1max = limit[67];
      _m2min = limit[68];
      _m2max = limit[69];
      _m3min = limit[70];
      _m3max = limit[71];
      // limit[72..81] fill the five y pairs; index 81 is the last slot read.
      _y1min = limit[72];
      _y1max = limit[73];
      _y2min = limit[74];
      _y2max = limit[75];
      _y3min = limit[76];
      _y3max = limit[77];
      _y4min = limit[78];
      _y4max = limit[79];
      _y5min = limit[80];
      _y5max = limit[81];
    }
  }

  @Override
  public void plotOneFit(String xTitle, String yTitle, String directory, String fileName, IFitResult result, IDataPointSet dps) {

    // A null tree marks the shared AidaHelper as not yet set up; getMe fills in the factories that
    // are used right below.
    if (AidaHelper.tree == null) AidaHelper.getMe();
    // Set before any plotter is created so the image can be rendered without a display.
    System.setProperty("java.awt.headless","true");
     
    try {

      // A fresh plotter factory and plotter are made on each call; nothing is kept between pages.
      IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
      IPlotter plotter = pf.create("Luminosities, 1/nb");
      plotter.createRegion();
      // For the current page region, set the title of
      // the x and y axes, as well as a few other plot attributes.
      IPlotterRegion region1 = plotter.region(0);
      IPlotterStyle regionStyle = region1.style();
      // The statistics box stays off while the axes are styled and is switched on only after both
      // items are plotted.
      regionStyle.setParameter("showStatisticsBox","false");
      regionStyle.xAxisStyle().setParameter("label", xTitle);
      regionStyle.yAxisStyle().setParameter("label", yTitle);
      // Applies the inherited setStyle after the axis labels, so anything it sets on the region
      // style comes last.
      setStyle(regionStyle);

      // Draw the data series in red and the fitted function in blue

      IPlotterStyle style1 = pf.createPlotterStyle();
      // Two separate styles let the points and the fitted curve be told apart: data in red, fit in
      // blue.
      style1.dataStyle().markerStyle().setParameter("color", "red");
      IPlotterStyle style2 = pf.createPlotterStyle();
      style2.dataStyle().markerStyle().setParameter("color", "blue");

      // The 0..48 window is fixed, so points with x beyond 48 fall outside the frame.
      plotter.region(0).setXLimits(0.0, 48.0);
      // upperExtent(1) is the largest value on the second (y) coordinate. The 2% headroom keeps
      // the top point off the frame edge: a maximum of 50 gives a top limit of 51.
      double maxY = dps.upperExtent(1);
      maxY = 1.02 * maxY;
      plotter.region(0).setYLimits(0.0, maxY);
      // The data is drawn first, so the fitted function is drawn over it.
      plotter.region(0).plot(dps, style1);
      plotter.region(0).plot(result.fittedFunction(), style2);
      plotter.region(0).style().setParameter("showStatisticsBox","true");

      // Only a process whose user name starts with "nobody" gets the home and temp-directory
      // properties rewritten, and this happens before writeToFile runs.
      if (System.getProperty("user.name").startsWith("nobody")) {
        // redirect the home and temp directories when running as nobody
        System.setProperty("user.home","/export/users/html_write/AltLumTables");
        System.setProperty("java.io.tmpdir","/tmp");
      }

      // GRAPHICS_FILE_TYPE, from the superclass, serves as both the file extension and the format
      // passed to writeToFile, so the two always agree.
      String fullName = directory + "/" + fileName + "." + GRAPHICS_FILE_TYPE;
      plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);
      // The "1" tag tells this overload's log lines apart from the six-curve overload's "2".
      System.out.println("Wrote " + "1 " +  fullName + " at " + new Date());
      // Regions are destroyed and references dropped before the next page is built; System.gc is
      // only a request to the JVM.
      plotter.destroyRegions();
      plotter = null;
      pf = null;
      System.gc();

    } catch (Exception exp) {
      // The file name comes first so the log shows which page failed.
      System.out.println(fileName + exp);
      exp.printStackTrace();
    }

  }

  /**
   * Draws up to six point sets, already scaled to 0..1, on one page in fixed colours by position,
   * and writes the image to DirectoryPrefix/fileName. Null sets are skipped, which lets areas with
   * fewer than six curves reuse the same call. xTitle becomes the x-axis label; doAllFits passes
   * the sampled time span there.
   */
  public void plotOneFit(IDataPointSet p1, double min1, double max1,
                         IDataPointSet p2, double min2, double max2,
                         IDataPointSet p3, double min3, double max3,
                         IDataPointSet p4, double min4, double max4,
                         IDataPointSet p5, double min5, double max5,
                         IDataPointSet p6, double min6, double max6,
                         String xTitle, String fileName) {

    // Same lazy setup of the shared AidaHelper as in the other overload.
    if (AidaHelper.tree == null) AidaHelper.getMe();
    System.setProperty("java.awt.headless","true");
     
    try {

      IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
      // Builds a new plotter with one region for every page.
      IPlotter plotter = pf.create("premeeting plots");
      plotter.createRegion();
      // For the current page region, set the title of
      // the x and y axes, as well as a few other plot attributes.
      IPlotterRegion region1 = plotter.region(0);
      IPlotterStyle regionStyle = region1.style();
      regionStyle.setParameter("showStatisticsBox","false");
      regionStyle.xAxisStyle().setParameter("label", xTitle);
      // Every curve here holds a fraction of its own window, not raw units, so one numeric y scale
      // cannot describe them all. The axis gets an empty label and its tick labels are drawn in
      // white.
      regionStyle.yAxisStyle().setParameter("label", "");
      regionStyle.yAxisStyle().tickLabelStyle().setParameter("color","white");
      // The inherited setStyle runs after the labels and tick colour are set.
      setStyle(regionStyle);

      // Set the symbol

      IPlotterStyle style1 = pf.createPlotterStyle();
      style1.dataStyle().markerStyle().setParameter("color", "green");
      IPlotterStyle style2 = pf.createPlotterStyle();
      style2.dataStyle().markerStyle().setParameter("color",  "cyan");
      IPlotterStyle style3 = pf.createPlotterStyle();
      style3.dataStyle().markerStyle().setParameter("color",  "orange");
      IPlotterStyle style4 = pf.createPlotterStyle();
      style4.dataStyle().markerStyle().setParameter("color",  "red");
      IPlotterStyle style5 = pf.createPlotterStyle();
      style5.dataStyle().markerStyle().setParameter("color",  "blue");
      IPlotterStyle style6 = pf.createPlotterStyle();
      style6.dataStyle().markerStyle().setParameter("color",  "purple");
      IPlotterStyle style7 = pf.createPlotterStyle();
      style7.dataStyle().markerStyle().setParameter("color",  "pink");
      IPlotterStyle style8 = pf.createPlotterStyle();
      style8.dataStyle().markerStyle().setParameter("color",  "white");
      IPlotterStyle style9 = pf.createPlotterStyle();
      style9.dataStyle().markerStyle().setParameter("color",  "white");

      // Size 2 is set on the six styles that are passed to plot.
      style1.dataStyle().markerStyle().setParameter("size",  "2");
      style2.dataStyle().markerStyle().setParameter("size",  "2");
      style3.dataStyle().markerStyle().setParameter("size",  "2");
      style4.dataStyle().markerStyle().setParameter("size",  "2");
      style5.dataStyle().markerStyle().setParameter("size",  "2");
      style6.dataStyle().markerStyle().setParameter("size",  "2");
      
      // The fixed 0..1 range matches doAllFits' rescaling, so a reading at its window's minimum
      // sits on the bottom edge and one at its maximum sits on the top. Out-of-window values fall
      // outside the frame. The x range is not set and is left to the plotter.
      plotter.region(0).setYLimits(0.0, 1.0);
      // Each set is drawn only if present; later slots are drawn over earlier ones where they
      // overlap.
      if (p1 != null) plotter.region(0).plot(p1, style1);
      if (p2 != null) plotter.region(0).plot(p2, style2);
      if (p3 != null) plotter.region(0).plot(p3, style3);
      if (p4 != null) plotter.region(0).plot(p4, style4);
      if (p5 != null) plotter.region(0).plot(p5, style5);
      if (p6 != null) plotter.region(0).plot(p6, style6);

      if (System.getProperty("user.name").startsWith("nobody")) {
        // redirect the home and temp directories when running as nobody
        System.setProperty("user.home","/export/users/html_write/AltLumTables");
        System.setProperty("java.io.tmpdir","/tmp");
      }

      // The output folder is the class-wide DirectoryPrefix chosen by the static block. A fileName
      // of "Linac" produces DirectoryPrefix/Linac plus the graphics extension.
      String fullName = DirectoryPrefix + "/" + fileName + "." + GRAPHICS_FILE_TYPE;
      plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);
      System.out.println("Wrote " + "2 " +  fullName + " at " + new Date());
      plotter.destroyRegions();
      plotter = null;
      pf = null;
      System.gc();

    } catch (Exception exp) {
      // The failure is logged with the page name and not rethrown, so doAllFits carries on with
      // the next area.
      System.out.println(fileName + exp);
      exp.printStackTrace();
    }

  }

  /**
   * Returns the calendar time x hours after initialCalendar as month/day/year hour:minute:second.
   * The calendar is cloned first so the caller's copy is not moved.
   */
  private String getThisDate(GregorianCalendar initialCalendar, double x) {

    Calendar cal = (Calendar) initialCalendar.clone();
    // Hours become whole seconds by truncation: x = 1.5 adds 5400 seconds, and x = 0.0004 gives
    // 1.44, which truncates to 1 second.
    cal.add(Calendar.SECOND, (int) (x * 3600.0));

    // Calendar.MONTH is zero-based, hence the +1 (index 2 prints as 3). Fields are not
    // zero-padded, so five minutes prints as "5", not "05".
    return (cal.get(Calendar.MONTH)+1) + "/"
         +  cal.get(Calendar.DATE) + "/"
         +  cal.get(Calendar.YEAR) + " "
         +  cal.get(Calendar.HOUR_OF_DAY) + ":"
         +  cal.get(Calendar.MINUTE)  + ":"
         +  cal.get(Calendar.SECOND);

  }

  /**
   * Fixed class-wide limits of 35.0 and 30.0.
   */
  static private final double TimeLimit = 35.0;
  static private final double LumLimit  = 30.0;

  /**
   * The pattern ends in a decimal point with no fraction digits, so DecimalFormat rounds to a
   * whole number and always shows the point: 12.7 formats as "13.".
   */
  static private final DecimalFormat NoFraction = new DecimalFormat("###0.");

  @Override
  public void doAllFits(boolean toFile) {

    // Sets up the shared AidaHelper, whose DPSetFactory creates every point set below.
    if (AidaHelper.tree == null) AidaHelper.getMe();
    // fmt5 keeps five decimal places and fmtN none.
    DecimalFormat fmt5 = new DecimalFormat("###0.00000");
    DecimalFormat fmtN = new DecimalFormat("####0");

    // The window ends at the moment this method starts and begins _nDays calendar days earlier. A
    // two-day run started at 10:00 covers from 10:00 two days before until now.
    Date endDate = new Date();
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(endDate);
    cal.add(Calendar.DAY_OF_MONTH, -_nDays);
    // After this line cal sits at the window start, the state every area's loop expects when it
    // begins.
    Date initialDate = cal.getTime();
    System.out.println("date = " + initialDate + " " + endDate);

    // Built once from the two Date strings and used as the x-axis title of every page, so all
    // pages carry the same span.
    String timerange = initialDate + " - " + endDate;

    ///////////////////////////////////////////////////////////////////////////
    // Linac Status
    //
    D44Variable L1 = new D44Variable();
    // The six holders are shared by every area and every day: each block reloads one for its
    // device and then reads from it.
    D44Variable L2 = new D44Variable();
    D44Variable L3 = new D44Variable();
    D44Variable L4 = new D44Variable();
    D44Variable L5 = new D44Variable();
    D44Variable L6 = new D44Variable();

    // Every set is created with two dimensions: coordinate 0 is hours since the window start,
    // coordinate 1 is the rescaled reading. The second argument is the set's title.
    IDataPointSet p1 = AidaHelper.DPSetFactory.create("l1", "L:D7TOR",   2);
    double min1 = _l1min;
    double max1 = _l1max;
    IDataPointSet p2 = AidaHelper.DPSetFactory.create("l2", "L:TUNRAD",   2);
    double min2 = _l2min;
    double max2 = _l2max;
    IDataPointSet p3 = AidaHelper.DPSetFactory.create("l3", "L:D7LMSM",  2);
    double min3 = _l3min;
    double max3 = _l3max;
    IDataPointSet p4 = AidaHelper.DPSetFactory.create("l4", "L:T12CHP", 2);
    double min4 = _l4min;
    double max4 = _l4max;
    IDataPointSet p5 = AidaHelper.DPSetFactory.create("l5", "B:BL400M",    2);
    double min5 = _l5min;
    double max5 = _l5max;
    // The Linac page has five curves; p6 stays null so plotOneFit skips slot 6, and min6/max6 only
    // fill the argument list.
    IDataPointSet p6 = null;
    double min6 = 0.0;
    double max6 = 1.0;

    // n1..n6 are used only for logging what each fetch returned, except that n1 is then
    // overwritten and used as the per-day sample count.
    int n1;
    int n2;
    int n3;
    int n4;
    int n5;
    int n6;
    // One pass per day; at the end of each pass cal has advanced exactly one day, so the next
    // pass's startDate follows on.
    for (int j=0; j<_nDays; j++) {
      // define the date range
      Date startDate = cal.getTime();
      cal.add(Calendar.DAY_OF_MONTH, 1);
      Date stopDate = cal.getTime();
      System.out.println("date = " + startDate + " " + stopDate);
      cal.add(Calendar.DAY_OF_MONTH, -1);

      // check the various data sources until we get data to analyze
      try { L1.fetchOnLineData(startDate, stopDate, "L:D7TOR",  "Mau"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      // Each nested call runs only if the one before it threw. Here four sources are tried in
      // turn, the last being "ArkIv". If every call throws, nothing reloads L1, and the loop below
      // still reads from it as it stands.
      try { L1.fetchOnLineData(startDate, stopDate, "L:D7TOR",  "Lina2"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      try { L1.fetchOnLineData(startDate, stopDate, "L:D7TOR",  "Linac"); } catch (Exception e2) { System.out.println("Exception caught: " + e2);
      try { L1.fetchOnLineData(startDate, stopDate, "L:D7TOR",  "ArkIv"); } catch (Exception e3) { System.out.println("Exception caught: " + e3);
      }}}}
      // The count actually fetched is logged but not used to bound the loop.
      n1 = L1.getNumberOfValues();
      System.out.println("n1=" + n1);
// The loop bound is forced to 1440, the number of minutes in a day, whatever the fetch returned.
// All other devices this day use the same n1, so every set gains exactly 1440 points per day.
n1 = 1440;
      // Each pass moves cal forward one minute before reading, so the loop leaves cal one full day
      // later. That is why each following device block steps cal back a day.
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        // point(j*n1+i) is the point just added only because the set starts empty and gains
        // exactly 1440 points per day. For example j = 1, i = 30 gives index 1470.
        p1.addPoint();
        IDataPoint dp = p1.point(j*n1+i);
        // x is hours since the window start: index 1470 gives 24.5 hours. The whole window
        // therefore spans 0 to 24 * _nDays on the x axis.
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        // Reads the value nearest the current minute's epoch milliseconds, using index 0 of the
        // holder.
        double y = L1.getValueNearTime(0, iDate.getTime());
// Out-of-window readings are only reported: device, window and value. They are still stored below.
if (y < min1 || y > max1) System.out.println("L:D7TOR " + min1 + " " + max1 + " " + y);
        // Rescales into the 0..1 page scale: with the 30..40 default, 35 becomes 0.5 and 42
        // becomes 1.2, above the frame. If min equals max the division gives an infinite or NaN
        // value rather than an exception.
        dp.coordinate(1).setValue((y - min1)/(max1 - min1));
      }

      // Rewinds the day the L1 loop consumed. Fetching does not read cal, so whether the rewind
      // comes before or after the fetch, as in later blocks, makes no difference.
      cal.add(Calendar.DAY_OF_MONTH, -1);
      // This device has a two-step chain: its own source first, then "ArkIv" only if that throws.
      try { L2.fetchOnLineData(startDate, stopDate, "L:TUNRAD",   "Linac"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L2.fetchOnLineData(startDate, stopDate, "L:TUNRAD",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n2 = L2.getNumberOfValues();
      System.out.println("n2=" + n2);
      // The bound is n1 (1440), not n2, so every curve gets the same number of points whatever its
      // fetch returned.
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p2.addPoint();
        IDataPoint dp = p2.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L2.getValueNearTime(0, iDate.getTime());
if (y < min2 || y > max2) System.out.println("L:TUNRAD " + min2 + " " + max2 + " " + y);
        dp.coordinate(1).setValue((y - min2)/(max2 - min2));
      }

      try { L3.fetchOnLineData(startDate, stopDate, "L:D7LMSM",   "Bstr"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L3.fetchOnLineData(startDate, stopDate, "L:D7LMSM",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n3 = L3.getNumberOfValues();
      System.out.println("n3=" + n3);
      // Rewinds the day the previous loop consumed, so this device is sampled over the same 1440
      // minutes.
      cal.add(Calendar.DAY_OF_MONTH, -1);
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p3.addPoint();
        IDataPoint dp = p3.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L3.getValueNearTime(0, iDate.getTime());
if (y < min3 || y > max3) System.out.println("L:D7LMSM " + min3 + " " + max3 + " " + y);
        dp.coordinate(1).setValue((y - min3)/(max3 - min3));
      }

      try { L4.fetchOnLineData(startDate, stopDate, "L:T12CHP",   "Lina2"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L4.fetchOnLineData(startDate, stopDate, "L:T12CHP",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n4 = L4.getNumberOfValues();
      System.out.println("n4=" + n4);
      // Same rewind-then-sample pattern for the fourth Linac device.
      cal.add(Calendar.DAY_OF_MONTH, -1);
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p4.addPoint();
        IDataPoint dp = p4.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L4.getValueNearTime(0, iDate.getTime());
if (y < min4 || y > max4) System.out.println("L:T12CHP " + min4 + " " + max4 + " " + y);
        dp.coordinate(1).setValue((y - min4)/(max4 - min4));
      }

      // The fifth Linac curve uses "LLRF" as its first source.
      try { L5.fetchOnLineData(startDate, stopDate, "B:BL400M",   "LLRF");  } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L5.fetchOnLineData(startDate, stopDate, "B:BL400M",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n5 = L5.getNumberOfValues();
      System.out.println("n5=" + n5);
      // After this last loop cal sits at the next day's start, which the day loop relies on.
      cal.add(Calendar.DAY_OF_MONTH, -1);
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p5.addPoint();
        IDataPoint dp = p5.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L5.getValueNearTime(0, iDate.getTime());
if (y < min5 || y > max5) System.out.println("B:BL400M " + min5 + " " + max5 + " " + y);
        dp.coordinate(1).setValue((y - min5)/(max5 - min5));
      }

    }

    // Each set holds 1440 * _nDays points when it is drawn, and the image is written as "Linac".
    // The x axis is labelled with the overall time span.
    plotOneFit(p1, min1, max1,
               p2, min2, max2,
               p3, min3, max3,
               p4, min4, max4,
               p5, min5, max5,
               p6, min6, max6,
               timerange, "Linac");

    // Dropping the references after plotting leaves each area to create its own sets. Because p5
    // and p6 are nulled too, later areas that assign fewer sets pass null in those slots.
    p1 = null;
    p2 = null;
    p3 = null;
    p4 = null;
    p5 = null;
    p6 = null;

    ///////////////////////////////////////////////////////////////////////////
    // Booster Status
    //
    cal.add(Calendar.DAY_OF_MONTH, -_nDays);
    // The rewind just before this line undoes the _nDays days the previous area's day loop
    // advanced, so every area samples the same window. The set names "l1".."l6" are reused in
    // every area.
    p1 = AidaHelper.DPSetFactory.create("l1", "G:TURN14",  2);
    p2 = AidaHelper.DPSetFactory.create("l2", "B:RFSUMC",  2);
    p3 = AidaHelper.DPSetFactory.create("l3", "G:TURN1D",  2);
    p4 = AidaHelper.DPSetFactory.create("l4", "G:TURN19",  2);
    p5 = AidaHelper.DPSetFactory.create("l5", "B:BPL5MA",  2);
    p6 = AidaHelper.DPSetFactory.create("l6", "B:BOOEFF",  2);

    // Same per-day structure as Linac, with all six holders in use.
    for (int j=0; j<_nDays; j++) {
      // define the date range
      Date startDate = cal.getTime();
      cal.add(Calendar.DAY_OF_MONTH, 1);
      Date stopDate = cal.getTime();
      System.out.println("date = " + startDate + " " + stopDate);
      cal.add(Calendar.DAY_OF_MONTH, -1);

      // Two-step chain with "ArkIv" as the fallback, as for every device from here on.
      try { L1.fetchOnLineData(startDate, stopDate, "G:TURN14",  "Mau"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L1.fetchOnLineData(startDate, stopDate, "G:TURN14",  "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n1 = L1.getNumberOfValues();
      System.out.println("n1=" + n1);
// Forced to 1440 again, so the sample count and point indexing match the Linac page.
n1 = 1440;
      // Windows are reloaded inside the day loop, before the first sample that uses them. This
      // also overwrites the Linac values the variables still held.
      min1 = _b1min;
      max1 = _b1max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p1.addPoint();
        IDataPoint dp = p1.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L1.getValueNearTime(0, iDate.getTime());
if (y < min1 || y > max1) System.out.println("G:TURN14 " + min1 + " " + max1 + " " + y);
        dp.coordinate(1).setValue((y - min1)/(max1 - min1));
      }

      try { L2.fetchOnLineData(startDate, stopDate, "B:RFSUMC",   "Bstr"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L2.fetchOnLineData(startDate, stopDate, "B:RFSUMC",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n2 = L2.getNumberOfValues();
      System.out.println("n2=" + n2);
      // Rewinds the day the first Booster loop consumed.
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min2 = _b2min;
      max2 = _b2max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p2.addPoint();
        IDataPoint dp = p2.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L2.getValueNearTime(0, iDate.getTime());
if (y < min2 || y > max2) System.out.println("B:RFSUMC " + min2 + " " + max2 + " " + y);
        dp.coordinate(1).setValue((y - min2)/(max2 - min2));
      }

      // The third Booster device draws on "MBoon" first.
      try { L3.fetchOnLineData(startDate, stopDate, "G:TURN1D",   "MBoon"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L3.fetchOnLineData(startDate, stopDate, "G:TURN1D",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n3 = L3.getNumberOfValues();
      System.out.println("n3=" + n3);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min3 = _b3min;
      max3 = _b3max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p3.addPoint();
        IDataPoint dp = p3.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L3.getValueNearTime(0, iDate.getTime());
if (y < min3 || y > max3) System.out.println("G:TURN1D " + min3 + " " + max3 + " " + y);
        dp.coordinate(1).setValue((y - min3)/(max3 - min3));
      }

      try { L4.fetchOnLineData(startDate, stopDate, "G:TURN19",   "Mau"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L4.fetchOnLineData(startDate, stopDate, "G:TURN19",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n4 = L4.getNumberOfValues();
      System.out.println("n4=" + n4);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min4 = _b4min;
      max4 = _b4max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p4.addPoint();
        IDataPoint dp = p4.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L4.getValueNearTime(0, iDate.getTime());
if (y < min4 || y > max4) System.out.println("G:TURN19 " + min4 + " " + max4 + " " + y);
        dp.coordinate(1).setValue((y - min4)/(max4 - min4));
      }

      try { L5.fetchOnLineData(startDate, stopDate, "B:BPL5MA",   "Mau"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L5.fetchOnLineData(startDate, stopDate, "B:BPL5MA",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n5 = L5.getNumberOfValues();
      System.out.println("n5=" + n5);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min5 = _b5min;
      max5 = _b5max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p5.addPoint();
        IDataPoint dp = p5.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L5.getValueNearTime(0, iDate.getTime());
if (y < min5 || y > max5) System.out.println("B:BPL5MA " + min5 + " " + max5 + " " + y);
        dp.coordinate(1).setValue((y - min5)/(max5 - min5));
      }

      // L6 is filled only here and on the Stacking page.
      try { L6.fetchOnLineData(startDate, stopDate, "B:BOOEFF",   "MBoon"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L6.fetchOnLineData(startDate, stopDate, "B:BOOEFF",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n6 = L6.getNumberOfValues();
      System.out.println("n6=" + n6);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      // The sixth window comes from the b6 pair (85..95), so only readings in that narrow band
      // fall inside the frame.
      min6 = _b6min;
      max6 = _b6max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p6.addPoint();
        IDataPoint dp = p6.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L6.getValueNearTime(0, iDate.getTime());
if (y < min6 || y > max6) System.out.println("B:BOOEFF " + min6 + " " + max6 + " " + y);
        dp.coordinate(1).setValue((y - min6)/(max6 - min6));
      }

    }

    // Writes the six-curve "Booster" page.
    plotOneFit(p1, min1, max1,
               p2, min2, max2,
               p3, min3, max3,
               p4, min4, max4,
               p5, min5, max5,
               p6, min6, max6,
               timerange, "Booster");

    p1 = null;
    p2 = null;
    p3 = null;
    p4 = null;
    p5 = null;
    p6 = null;

    ///////////////////////////////////////////////////////////////////////////
    // Pbar Production Status
    //
    cal.add(Calendar.DAY_OF_MONTH, -_nDays);
    // The Pbar page fills slots 1..4 only; p5 and p6 are still null from the clearing above, so
    // plotOneFit skips them.
    p1 = AidaHelper.DPSetFactory.create("l1", "M:TR105B",         2);
    // Sets 2 and 3 are titled as ratios: they hold the first device's reading divided by another
    // device's reading at the same minute.
    p2 = AidaHelper.DPSetFactory.create("l2", "M:TR105B/I:14SUM9", 2);
    p3 = AidaHelper.DPSetFactory.create("l3", "M:TR105B/I:14SUM3", 2);
    p4 = AidaHelper.DPSetFactory.create("l4", "G:TURN14",          2);

    for (int j=0; j<_nDays; j++) {
      // define the date range
      Date startDate = cal.getTime();
      cal.add(Calendar.DAY_OF_MONTH, 1);
      Date stopDate = cal.getTime();
      System.out.println("date = " + startDate + " " + stopDate);
      cal.add(Calendar.DAY_OF_MONTH, -1);

      // L1 is loaded first on purpose: the p2 and p3 loops below divide L1's values, so L1 must
      // hold this day's data before they run.
      try { L1.fetchOnLineData(startDate, stopDate, "M:TR105B",   "MInj"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L1.fetchOnLineData(startDate, stopDate, "M:TR105B",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n1 = L1.getNumberOfValues();
      System.out.println("n1=" + n1);
// Same forced 1440 samples per day.
n1 = 1440;
      min1 = _p1min;
      max1 = _p1max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p1.addPoint();
        IDataPoint dp = p1.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L1.getValueNearTime(0, iDate.getTime());
// Unlike other devices, an out-of-window reading at or below 0.01 is not reported, which keeps
// near-zero readings out of the log. Every value is still stored.
if (((y < min1) || (y > max1)) && (y > 0.01)) System.out.println("M:TR105B " + min1 + " " + max1 + " " + y);
          dp.coordinate(1).setValue((y - min1)/(max1 - min1));
      }

      try { L2.fetchOnLineData(startDate, stopDate, "I:14SUM9",   "MInj"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L2.fetchOnLineData(startDate, stopDate, "I:14SUM9",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n2 = L2.getNumberOfValues();
      System.out.println("n2=" + n2);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min2 = _p2min;
      max2 = _p2max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p2.addPoint(); // add point
        IDataPoint dp = p2.point(j*n1+i); // get the point just added
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        // y starts at 0 and the lookup is guarded, so a lookup that throws leaves y at 0 for this
        // minute.
        double y = 0.0;
        try {
          y = L2.getValueNearTime(0, iDate.getTime());
        } catch (Exception e) { System.out.println("Exception caught: " + e);
        }
        // Only a positive denominator is divided into L1's reading at the same minute; zero,
        // negative or failed lookups give 0. For example L1 = 8 and L2 = 8.5 give 0.941, which
        // rescales with 0.8..1.1 to (0.941 - 0.8) / 0.3 ≈ 0.47. A ratio of 0 rescales to about
        // -2.67, well below the frame.
        if (y > 0.0) y = L1.getValueNearTime(0, iDate.getTime())/y;
        else         y = 0.0;
if (y < min2 || y > max2) System.out.println("I:14SUM9 " + min2 + " " + max2 + " " + y);
        dp.coordinate(1).setValue((y - min2)/(max2 - min2));
// Prints every tenth sample (144 lines per day): index, epoch milliseconds and ratio.
if (i%10 == 0) System.out.println(i + " " + iDate.getTime() + " " + y);
      }

      try { L3.fetchOnLineData(startDate, stopDate, "I:14SUM3",   "MInj"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L3.fetchOnLineData(startDate, stopDate, "I:14SUM3",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n3 = L3.getNumberOfValues();
      System.out.println("n3=" + n3);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min3 = _p3min;
      max3 = _p3max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p3.addPoint();
        IDataPoint dp = p3.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = 0.0;
        try {
          y = L3.getValueNearTime(0, iDate.getTime());
        } catch (Exception e) { System.out.println("Exception caught: " + e);
        }
        // Same positive-only division as above, with L3 as the denominator; L1 still holds this
        // day's data from its earlier fetch.
        if (y > 0.0) y = L1.getValueNearTime(0, iDate.getTime())/y;
        else         y = 0.0;
if (y < min3 || y > max3) System.out.println("I:14SUM3 " + min3 + " " + max3 + " " + y);
        dp.coordinate(1).setValue((y - min3)/(max3 - min3));
      }

      // The same device as the Booster page's first curve, fetched again and scaled with the p4
      // window.
      try { L4.fetchOnLineData(startDate, stopDate, "G:TURN14",   "Mau"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L4.fetchOnLineData(startDate, stopDate, "G:TURN14",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n4 = L4.getNumberOfValues();
      System.out.println("n4=" + n4);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min4 = _p4min;
      max4 = _p4max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p4.addPoint();
        IDataPoint dp = p4.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L4.getValueNearTime(0, iDate.getTime());
if (y < min4 || y > max4) System.out.println("G:TURN14 " + min4 + " " + max4 + " " + y);
        dp.coordinate(1).setValue((y - min4)/(max4 - min4));
      }

    }

    // Slots 5 and 6 are null here, so only four curves are drawn on "Pbar".
    plotOneFit(p1, min1, max1,
               p2, min2, max2,
               p3, min3, max3,
               p4, min4, max4,
               p5, min5, max5,
               p6, min6, max6,
               timerange, "Pbar");

    p1 = null;
    p2 = null;
    p3 = null;
    p4 = null;
    p5 = null;
    p6 = null;

    ///////////////////////////////////////////////////////////////////////////
    // Stacking Status
    //
    cal.add(Calendar.DAY_OF_MONTH, -_nDays);
    // The Stacking page fills all six slots.
    p1 = AidaHelper.DPSetFactory.create("l1", "D:TGTCHK",   2);
    p2 = AidaHelper.DPSetFactory.create("l2", "A:STCKRT",   2);
    p3 = AidaHelper.DPSetFactory.create("l3", "A:EMT3HN",   2);
    p4 = AidaHelper.DPSetFactory.create("l4", "A:PRDCTN",   2);
    p5 = AidaHelper.DPSetFactory.create("l5", "A:IBEAMB",   2);
    p6 = AidaHelper.DPSetFactory.create("l6", "Z:PRDCTD",   2);

    for (int j=0; j<_nDays; j++) {
      // define the date range
      Date startDate = cal.getTime();
      cal.add(Calendar.DAY_OF_MONTH, 1);
      Date stopDate = cal.getTime();
      System.out.println("date = " + startDate + " " + stopDate);
      cal.add(Calendar.DAY_OF_MONTH, -1);

      // The first Stacking curve tries "E_864" before the fallback.
      try { L1.fetchOnLineData(startDate, stopDate, "D:TGTCHK",   "E_864"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L1.fetchOnLineData(startDate, stopDate, "D:TGTCHK",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n1 = L1.getNumberOfValues();
      System.out.println("n1=" + n1);
      // Same forced 1440 samples per day.
      n1 = 1440;
      min1 = _s1min;
      max1 = _s1max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p1.addPoint();
        IDataPoint dp = p1.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L1.getValueNearTime(0, iDate.getTime());
if (y < min1 || y > max1) System.out.println("D:TGTCHK " + min1 + " " + max1 + " " + y);
        dp.coordinate(1).setValue((y - min1)/(max1 - min1));
      }

      // Most Stacking devices use "PbarEH" as their first source.
      try { L2.fetchOnLineData(startDate, stopDate, "A:STCKRT",   "PbarEH"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L2.fetchOnLineData(startDate, stopDate, "A:STCKRT",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n2 = L2.getNumberOfValues();
      System.out.println("n2=" + n2);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min2 = _s2min;
      max2 = _s2max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p2.addPoint();
        IDataPoint dp = p2.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L2.getValueNearTime(0, iDate.getTime());
if (y < min2 || y > max2) System.out.println("A:STCKRT " + min2 + " " + max2 + " " + y);
        dp.coordinate(1).setValue((y - min2)/(max2 - min2));
      }

      try { L3.fetchOnLineData(startDate, stopDate, "A:EMT3HN",   "PbarEH"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L3.fetchOnLineData(startDate, stopDate, "A:EMT3HN",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n3 = L3.getNumberOfValues();
      System.out.println("n3=" + n3);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min3 = _s3min;
      max3 = _s3max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p3.addPoint();
        IDataPoint dp = p3.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L3.getValueNearTime(0, iDate.getTime());
if (y < min3 || y > max3) System.out.println("A:EMT3HN " + min3 + " " + max3 + " " + y);
        dp.coordinate(1).setValue((y - min3)/(max3 - min3));
      }

      try { L4.fetchOnLineData(startDate, stopDate, "A:PRDCTN",   "PbarEH"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L4.fetchOnLineData(startDate, stopDate, "A:PRDCTN",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n4 = L4.getNumberOfValues();
      System.out.println("n4=" + n4);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min4 = _s4min;
      max4 = _s4max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p4.addPoint();
        IDataPoint dp = p4.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L4.getValueNearTime(0, iDate.getTime());
if (y < min4 || y > max4) System.out.println("A:PRDCTN " + min4 + " " + max4 + " " + y);
        dp.coordinate(1).setValue((y - min4)/(max4 - min4));
      }

      // The fifth Stacking device tries "Pbar" first instead of "PbarEH".
      try { L5.fetchOnLineData(startDate, stopDate, "A:IBEAMB",   "Pbar"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L5.fetchOnLineData(startDate, stopDate, "A:IBEAMB",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n5 = L5.getNumberOfValues();
      System.out.println("n5=" + n5);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min5 = _s5min;
      max5 = _s5max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p5.addPoint();
        IDataPoint dp = p5.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L5.getValueNearTime(0, iDate.getTime());
if (y < min5 || y > max5) System.out.println("A:IBEAMB " + min5 + " " + max5 + " " + y);
        dp.coordinate(1).setValue((y - min5)/(max5 - min5));
      }

      try { L6.fetchOnLineData(startDate, stopDate, "Z:PRDCTD",   "PbarEH"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L6.fetchOnLineData(startDate, stopDate, "Z:PRDCTD",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n6 = L6.getNumberOfValues();
      System.out.println("n6=" + n6);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min6 = _s6min;
      max6 = _s6max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p6.addPoint();
        IDataPoint dp = p6.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L6.getValueNearTime(0, iDate.getTime());
if (y < min6 || y > max6) System.out.println("Z:PRDCTD " + min6 + " " + max6 + " " + y);
        dp.coordinate(1).setValue((y - min6)/(max6 - min6));
      }

    }

    // Writes the six-curve "Stacking" page.
    plotOneFit(p1, min1, max1,
               p2, min2, max2,
               p3, min3, max3,
               p4, min4, max4,
               p5, min5, max5,
               p6, min6, max6,
               timerange, "Stacking");

    p1 = null;
    p2 = null;
    p3 = null;
    p4 = null;
    p5 = null;
    p6 = null;

    ///////////////////////////////////////////////////////////////////////////
    // Recycler Status
    //
    cal.add(Calendar.DAY_OF_MONTH, -_nDays);
    // The Recycler page fills slots 1..4; slots 5 and 6 stay null from the clearing above.
    p1 = AidaHelper.DPSetFactory.create("l1", "R:BEAM",   2);
    p2 = AidaHelper.DPSetFactory.create("l2", "R:LEMITA", 2);
    p3 = AidaHelper.DPSetFactory.create("l3", "R:EMHANM", 2);
    p4 = AidaHelper.DPSetFactory.create("l4", "R:EMVANM", 2);

    for (int j=0; j<_nDays; j++) {
      // define the date range
      Date startDate = cal.getTime();
      cal.add(Calendar.DAY_OF_MONTH, 1);
      Date stopDate = cal.getTime();
      System.out.println("date = " + startDate + " " + stopDate);
      cal.add(Calendar.DAY_OF_MONTH, -1);

      // The first Recycler curve tries "E_760" before the fallback.
      try { L1.fetchOnLineData(startDate, stopDate, "R:BEAM",   "E_760"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L1.fetchOnLineData(startDate, stopDate, "R:BEAM",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n1 = L1.getNumberOfValues();
      System.out.println("n1=" + n1);
      // Same forced 1440 samples per day.
      n1 = 1440;
      min1 = _r1min;
      max1 = _r1max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p1.addPoint();
        IDataPoint dp = p1.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L1.getValueNearTime(0, iDate.getTime());
if (y < min1 || y > max1) System.out.println("R:BEAM " + min1 + " " + max1 + " " + y);
        dp.coordinate(1).setValue((y - min1)/(max1 - min1));
      }

      try { L2.fetchOnLineData(startDate, stopDate, "R:LEMITA",   "Rcycl2"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L2.fetchOnLineData(startDate, stopDate, "R:LEMITA",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n2 = L2.getNumberOfValues();
      System.out.println("n2=" + n2);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min2 = _r2min;
      max2 = _r2max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p2.addPoint();
        IDataPoint dp = p2.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L2.getValueNearTime(0, iDate.getTime());
if (y < min2 || y > max2) System.out.println("R:LEMITA " + min2 + " " + max2 + " " + y);
        dp.coordinate(1).setValue((y - min2)/(max2 - min2));
      }

      // The two emittance-named devices both try "RunCo" first.
      try { L3.fetchOnLineData(startDate, stopDate, "R:EMHANM",   "RunCo"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L3.fetchOnLineData(startDate, stopDate, "R:EMHANM",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n3 = L3.getNumberOfValues();
      System.out.println("n3=" + n3);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min3 = _r3min;
      max3 = _r3max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p3.addPoint();
        IDataPoint dp = p3.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L3.getValueNearTime(0, iDate.getTime());
if (y < min3 || y > max3) System.out.println("R:EMHANM " + min3 + " " + max3 + " " + y);
        dp.coordinate(1).setValue((y - min3)/(max3 - min3));
      }

      try { L4.fetchOnLineData(startDate, stopDate, "R:EMVANM",   "RunCo"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L4.fetchOnLineData(startDate, stopDate, "R:EMVANM",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n4 = L4.getNumberOfValues();
      System.out.println("n4=" + n4);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min4 = _r4min;
      max4 = _r4max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p4.addPoint();
        IDataPoint dp = p4.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L4.getValueNearTime(0, iDate.getTime());
if (y < min4 || y > max4) System.out.println("R:EMVANM " + min4 + " " + max4 + " " + y);
        dp.coordinate(1).setValue((y - min4)/(max4 - min4));
      }

    }

    // Writes the four-curve "Recycler" page.
    plotOneFit(p1, min1, max1,
               p2, min2, max2,
               p3, min3, max3,
               p4, min4, max4,
               p5, min5, max5,
               p6, min6, max6,
               timerange, "Recycler");

    p1 = null;
    p2 = null;
    p3 = null;
    p4 = null;
    p5 = null;
    p6 = null;

    ///////////////////////////////////////////////////////////////////////////
    // NuMI Status
    //
    cal.add(Calendar.DAY_OF_MONTH, -_nDays);
    // NuMI1 fills slots 1..4, and the third set is titled as a ratio of two devices.
    p1 = AidaHelper.DPSetFactory.create("l1", "I:BEAM23[5]",       2);
    p2 = AidaHelper.DPSetFactory.create("l2", "E:TOR101",         2);
    p3 = AidaHelper.DPSetFactory.create("l3", "E:TOR101/I:19SUM3",2);
    p4 = AidaHelper.DPSetFactory.create("l4", "G:TURN19",         2);

    for (int j=0; j<_nDays; j++) {
      // define the date range
      Date startDate = cal.getTime();
      cal.add(Calendar.DAY_OF_MONTH, 1);
      Date stopDate = cal.getTime();
      System.out.println("date = " + startDate + " " + stopDate);
      cal.add(Calendar.DAY_OF_MONTH, -1);

      // The first NuMI1 curve tries "MInj" before the fallback.
      try { L1.fetchOnLineData(startDate, stopDate, "I:BEAM23[5]",   "MInj"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L1.fetchOnLineData(startDate, stopDate, "I:BEAM23[5]",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n1 = L1.getNumberOfValues();
      System.out.println("n1=" + n1);
      // Same forced 1440 samples per day.
      n1 = 1440;
      min1 = _n1min;
      max1 = _n1max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p1.addPoint();
        IDataPoint dp = p1.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L1.getValueNearTime(0, iDate.getTime());
if (y < min1 || y > max1) System.out.println("I:BEAM23[5] " + min1 + " " + max1 + " " + y);
        dp.coordinate(1).setValue((y - min1)/(max1 - min1));
      }

      // L2 is fetched before L3 on purpose: the third curve below divides L2's readings by L3's.
      try { L2.fetchOnLineData(startDate, stopDate, "E:TOR101",   "Clock"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L2.fetchOnLineData(startDate, stopDate, "E:TOR101",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n2 = L2.getNumberOfValues();
      System.out.println("n2=" + n2);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min2 = _n2min;
      max2 = _n2max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p2.addPoint();
        IDataPoint dp = p2.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L2.getValueNearTime(0, iDate.getTime());
if (y < min2 || y > max2) System.out.println("E:TOR101 " + min2 + " " + max2 + " " + y);
        dp.coordinate(1).setValue((y - min2)/(max2 - min2));
      }

      // Only L3 is fetched here; the numerator comes from L2, already loaded for this day.
      try { L3.fetchOnLineData(startDate, stopDate, "I:19SUM3",   "MInj"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L3.fetchOnLineData(startDate, stopDate, "I:19SUM3",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n3 = L3.getNumberOfValues();
      System.out.println("n3=" + n3);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min3 = _n3min;
      max3 = _n3max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p3.addPoint();
        IDataPoint dp = p3.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L3.getValueNearTime(0, iDate.getTime());
        // For example L2 = 30 and L3 = 31.5 give 0.952, which rescales with 0.9..1.0 to (0.952 -
        // 0.9) / 0.1 = 0.52. A zero or negative L3 reading yields 0, which rescales to -9, far
        // below the frame.
        if (y > 0.0) y = L2.getValueNearTime(0, iDate.getTime())/y;
        else         y = 0.0;
if (y < min3 || y > max3) System.out.println("I:19SUM3 " + min3 + " " + max3 + " " + y);
        dp.coordinate(1).setValue((y - min3)/(max3 - min3));
      }

      try { L4.fetchOnLineData(startDate, stopDate, "G:TURN19",   "Mau"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L4.fetchOnLineData(startDate, stopDate, "G:TURN19",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n4 = L4.getNumberOfValues();
      System.out.println("n4=" + n4);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min4 = _n4min;
      max4 = _n4max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p4.addPoint();
        IDataPoint dp = p4.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L4.getValueNearTime(0, iDate.getTime());
if (y < min4 || y > max4) System.out.println("G:TURN19 " + min4 + " " + max4 + " " + y);
        dp.coordinate(1).setValue((y - min4)/(max4 - min4));
      }

    }

    // Writes the four-curve "NuMI1" page.
    plotOneFit(p1, min1, max1,
               p2, min2, max2,
               p3, min3, max3,
               p4, min4, max4,
               p5, min5, max5,
               p6, min6, max6,
               timerange, "NuMI1");

    p1 = null;
    p2 = null;
    p3 = null;
    p4 = null;
    p5 = null;
    p6 = null;

    ///////////////////////////////////////////////////////////////////////////
    // NuMI Status
    //
    cal.add(Calendar.DAY_OF_MONTH, -_nDays);
    // Sets 2 and 3 share one device title because both are filled from the same holder, L2, under
    // two different windows.
    p1 = AidaHelper.DPSetFactory.create("l1", "E:TOR101",  2);
    p2 = AidaHelper.DPSetFactory.create("l2", "E:TGTPWR",  2);
    p3 = AidaHelper.DPSetFactory.create("l3", "E:TGTPWR",  2);
    p4 = AidaHelper.DPSetFactory.create("l4", "E:BPSM20",  2);

    for (int j=0; j<_nDays; j++) {
      // define the date range
      Date startDate = cal.getTime();
      cal.add(Calendar.DAY_OF_MONTH, 1);
      Date stopDate = cal.getTime();
      System.out.println("date = " + startDate + " " + stopDate);
      cal.add(Calendar.DAY_OF_MONTH, -1);

      // The first NuMI2 curve tries "Ctrls" before the fallback.
      try { L1.fetchOnLineData(startDate, stopDate, "E:TOR101",   "Ctrls"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L1.fetchOnLineData(startDate, stopDate, "E:TOR101",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n1 = L1.getNumberOfValues();
      System.out.println("n1=" + n1);
      // Same forced 1440 samples per day.
      n1 = 1440;
      min1 = _u1min;
      max1 = _u1max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p1.addPoint();
        IDataPoint dp = p1.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L1.getValueNearTime(0, iDate.getTime());
if (y < min1 || y > max1) System.out.println("E:TOR101 " + min1 + " " + max1 + " " + y);
        dp.coordinate(1).setValue((y - min1)/(max1 - min1));
      }

      // L2 loaded here also feeds the third curve, so this fetch must stay ahead of that loop.
      try { L2.fetchOnLineData(startDate, stopDate, "E:TGTPWR",   "Clock"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L2.fetchOnLineData(startDate, stopDate, "E:TGTPWR",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n2 = L2.getNumberOfValues();
      System.out.println("n2=" + n2);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min2 = _u2min;
      max2 = _u2max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p2.addPoint();
        IDataPoint dp = p2.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L2.getValueNearTime(0, iDate.getTime());
if (y < min2 || y > max2) System.out.println("E:TGTPWR " + min2 + " " + max2 + " " + y);
        dp.coordinate(1).setValue((y - min2)/(max2 - min2));
      }

      // same data as above, plotted against a second range
      cal.add(Calendar.DAY_OF_MONTH, -1);
      // No fetch happens for this curve: it reads L2 again, so it depends on the fetch two blocks
      // up. The rewind before it is still needed because the p2 loop advanced cal a day.
      min3 = _u3min;
      max3 = _u3max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p3.addPoint();
        IDataPoint dp = p3.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L2.getValueNearTime(0, iDate.getTime());
if (y < min3 || y > max3) System.out.println("E:TGTPWR " + min3 + " " + max3 + " " + y);
        dp.coordinate(1).setValue((y - min3)/(max3 - min3));
      }

      // Slot 4 uses its own holder and source chain.
      try { L4.fetchOnLineData(startDate, stopDate, "E:BPSM20",   "Clock"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L4.fetchOnLineData(startDate, stopDate, "E:BPSM20",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n4 = L4.getNumberOfValues();
      System.out.println("n4=" + n4);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min4 = _u4min;
      max4 = _u4max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p4.addPoint();
        IDataPoint dp = p4.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L4.getValueNearTime(0, iDate.getTime());
if (y < min4 || y > max4) System.out.println("E:BPSM20 " + min4 + " " + max4 + " " + y);
        dp.coordinate(1).setValue((y - min4)/(max4 - min4));
      }

    }

    // Writes the four-curve "NuMI2" page.
    plotOneFit(p1, min1, max1,
               p2, min2, max2,
               p3, min3, max3,
               p4, min4, max4,
               p5, min5, max5,
               p6, min6, max6,
               timerange, "NuMI2");

    p1 = null;
    p2 = null;
    p3 = null;
    p4 = null;
    p5 = null;
    p6 = null;

    ///////////////////////////////////////////////////////////////////////////
    // Mini Status
    //
    cal.add(Calendar.DAY_OF_MONTH, -_nDays);
    // MiniBooNE fills slots 1..3 only; slots 4..6 are null from the clearing above.
    p1 = AidaHelper.DPSetFactory.create("l1", "E:MBRATE",  2);
    p2 = AidaHelper.DPSetFactory.create("l2", "G:REQMBE",  2);
    p3 = AidaHelper.DPSetFactory.create("l3", "G:TURN1D",  2);

    for (int j=0; j<_nDays; j++) {
      // define the date range
      Date startDate = cal.getTime();
      cal.add(Calendar.DAY_OF_MONTH, 1);
      Date stopDate = cal.getTime();
      System.out.println("date = " + startDate + " " + stopDate);
      cal.add(Calendar.DAY_OF_MONTH, -1);

      // All three MiniBooNE devices try "MBoon" first.
      try { L1.fetchOnLineData(startDate, stopDate, "E:MBRATE",   "MBoon"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L1.fetchOnLineData(startDate, stopDate, "E:MBRATE",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n1 = L1.getNumberOfValues();
      System.out.println("n1=" + n1);
      // Same forced 1440 samples per day.
      n1 = 1440;
      min1 = _m1min;
      max1 = _m1max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p1.addPoint();
        IDataPoint dp = p1.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L1.getValueNearTime(0, iDate.getTime());
if (y < min1 || y > max1) System.out.println("E:MBRATE " + min1 + " " + max1 + " " + y);
        dp.coordinate(1).setValue((y - min1)/(max1 - min1));
      }

      try { L2.fetchOnLineData(startDate, stopDate, "G:REQMBE",   "MBoon"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L2.fetchOnLineData(startDate, stopDate, "G:REQMBE",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n2 = L2.getNumberOfValues();
      System.out.println("n2=" + n2);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min2 = _m2min;
      max2 = _m2max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p2.addPoint();
        IDataPoint dp = p2.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L2.getValueNearTime(0, iDate.getTime());
if (y < min2 || y > max2) System.out.println("G:REQMBE " + min2 + " " + max2 + " " + y);
        dp.coordinate(1).setValue((y - min2)/(max2 - min2));
      }

      try { L3.fetchOnLineData(startDate, stopDate, "G:TURN1D",   "MBoon"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L3.fetchOnLineData(startDate, stopDate, "G:TURN1D",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n3 = L3.getNumberOfValues();
      System.out.println("n3=" + n3);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min3 = _m3min;
      max3 = _m3max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p3.addPoint();
        IDataPoint dp = p3.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L3.getValueNearTime(0, iDate.getTime());
if (y < min3 || y > max3) System.out.println("G:TURN1D " + min3 + " " + max3 + " " + y);
        dp.coordinate(1).setValue((y - min3)/(max3 - min3));
      }

    }

    // Writes the three-curve "MiniBooNE" page.
    plotOneFit(p1, min1, max1,
               p2, min2, max2,
               p3, min3, max3,
               p4, min4, max4,
               p5, min5, max5,
               p6, min6, max6,
               timerange, "MiniBooNE");

    p1 = null;
    p2 = null;
    p3 = null;
    p4 = null;
    p5 = null;
    p6 = null;

    ///////////////////////////////////////////////////////////////////////////
    // Safety Status
    //
    cal.add(Calendar.DAY_OF_MONTH, -_nDays);
    // The last page fills slots 1..5; p6 stays null.
    p1 = AidaHelper.DPSetFactory.create("l1", "I:BEAM21[5]",   2);
    p2 = AidaHelper.DPSetFactory.create("l2", "S:F1SEM",   2);
    p3 = AidaHelper.DPSetFactory.create("l3", "F:MC6IC",   2);
    p4 = AidaHelper.DPSetFactory.create("l4", "F:MW1SEM",  2);
    p5 = AidaHelper.DPSetFactory.create("l5", "E:UTR01", 2);

    for (int j=0; j<_nDays; j++) {
      // define the date range
      Date startDate = cal.getTime();
      cal.add(Calendar.DAY_OF_MONTH, 1);
      Date stopDate = cal.getTime();
      System.out.println("date = " + startDate + " " + stopDate);
      cal.add(Calendar.DAY_OF_MONTH, -1);

      // The first SY120 curve tries "MInj" before the fallback.
      try { L1.fetchOnLineData(startDate, stopDate, "I:BEAM21[5]",   "MInj"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L1.fetchOnLineData(startDate, stopDate, "I:BEAM21[5]",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n1 = L1.getNumberOfValues();
      System.out.println("n1=" + n1);
      // Same forced 1440 samples per day.
      n1 = 1440;
      min1 = _y1min;
      max1 = _y1max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p1.addPoint();
        IDataPoint dp = p1.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        // The lookup is guarded, so a throw leaves y at 0. With the default 0..0.6 window that
        // draws at the bottom edge and is not reported as out of range.
        double y = 0.0;
        try {
          y = L1.getValueNearTime(0, iDate.getTime());
        } catch (Exception e) { System.out.println("Exception caught: " + e);
        }
if (y < min1 || y > max1) System.out.println("I:BEAM21[5] " + min1 + " " + max1 + " " + y);
        dp.coordinate(1).setValue((y - min1)/(max1 - min1));
      }

      // Three SY120 devices try "Safty" first.
      try { L2.fetchOnLineData(startDate, stopDate, "S:F1SEM",   "Safty"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L2.fetchOnLineData(startDate, stopDate, "S:F1SEM",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n2 = L2.getNumberOfValues();
      System.out.println("n2=" + n2);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min2 = _y2min;
      max2 = _y2max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p2.addPoint();
        IDataPoint dp = p2.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L2.getValueNearTime(0, iDate.getTime());
if (y < min2 || y > max2) System.out.println("S:F1SEM " + min2 + " " + max2 + " " + y);
        dp.coordinate(1).setValue((y - min2)/(max2 - min2));
      }

      try { L3.fetchOnLineData(startDate, stopDate, "F:MC6IC",   "Safty"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L3.fetchOnLineData(startDate, stopDate, "F:MC6IC",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n3 = L3.getNumberOfValues();
      System.out.println("n3=" + n3);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min3 = _y3min;
      max3 = _y3max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p3.addPoint();
        IDataPoint dp = p3.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L3.getValueNearTime(0, iDate.getTime());
if (y < min3 || y > max3) System.out.println("F:MC6IC " + min3 + " " + max3 + " " + y);
        dp.coordinate(1).setValue((y - min3)/(max3 - min3));
      }

      try { L4.fetchOnLineData(startDate, stopDate, "F:MW1SEM",   "Safty"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L4.fetchOnLineData(startDate, stopDate, "F:MW1SEM",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n4 = L4.getNumberOfValues();
      System.out.println("n4=" + n4);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min4 = _y4min;
      max4 = _y4max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p4.addPoint();
        IDataPoint dp = p4.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L4.getValueNearTime(0, iDate.getTime());
if (y < min4 || y > max4) System.out.println("F:MW1SEM " + min4 + " " + max4 + " " + y);
        dp.coordinate(1).setValue((y - min4)/(max4 - min4));
      }

      // The fifth SY120 curve tries "Inst1" first.
      try { L5.fetchOnLineData(startDate, stopDate, "E:UTR01",   "Inst1"); } catch (Exception e) { System.out.println("Exception caught: " + e);
      try { L5.fetchOnLineData(startDate, stopDate, "E:UTR01",   "ArkIv"); } catch (Exception e1) { System.out.println("Exception caught: " + e1);
      }}
      n5 = L5.getNumberOfValues();
      System.out.println("n5=" + n5);
      cal.add(Calendar.DAY_OF_MONTH, -1);
      min5 = _y5min;
      max5 = _y5max;
      for (int i=0; i<n1; i++) {
        cal.add(Calendar.MINUTE, 1);
        Date iDate = cal.getTime();
        p5.addPoint();
        IDataPoint dp = p5.point(j*n1+i);
        dp.coordinate(0).setValue((double) (j*n1+i)/60.0);
        double y = L5.getValueNearTime(0, iDate.getTime());
if (y < min5 || y > max5) System.out.println("E:UTR01 " + min5 + " " + max5 + " " + y);
        dp.coordinate(1).setValue((y - min5)/(max5 - min5));
      }

    }

    // Writes the five-curve "SY120" page, the last one.
    plotOneFit(p1, min1, max1,
               p2, min2, max2,
               p3, min3, max3,
               p4, min4, max4,
               p5, min5, max5,
               p6, min6, max6,
               timerange, "SY120");

    // After this last clearing no point set is referenced by the method.
    p1 = null;
    p2 = null;
    p3 = null;
    p4 = null;
    p5 = null;
    p6 = null;

  }
 
  /**
   * Command line: first argument is the day count, and the remaining arguments, if any, are range
   * values. Exit status is 0 after all pages finish, or 1 if the watchdog fires first.
   */
  public static void main(String[] args) {
    // Timeout in minutes; converted to seconds for the scheduler below (60 * 60 = 3600).
    int timeout = 60;
    int nDays = 1;
    // Integer.parseInt throws on a non-numeric first argument. A value of 0 makes the constructor
    // keep its default of one day.
    if (args.length > 0) nDays   = Integer.parseInt(args[0]); 
    // Sized to the 82 slots the constructor copies.
    double[] limit = new double[82];
    // Setting the sentinel before parsing means a day-count-only run keeps all default windows.
    limit[0] = 999.0; // sentinel: stays only when no limits are given
    // args[1] lands in limit[0], so any range argument overwrites the sentinel. Slots beyond the
    // last argument stay 0.0, and more than 82 range values throw. Values pass through float
    // precision, so 0.1 becomes 0.10000000149011612.
    for (int i=1; i<args.length; i++) limit[i-1] = Float.parseFloat(args[i]);
    // The watchdog ends the JVM with status 1 once the timeout elapses, even while doAllFits is
    // still fetching or plotting.
    es.schedule(new Runnable() {
        @Override
        public void run() { System.exit(1); }
    }, timeout * 60, TimeUnit.SECONDS);
    
    // Hands the inherited insideFW flag to Utilities before any data is fetched.
    Utilities.setInsideFireWall(insideFW);

    // Hard-coded to 0, so the environment dump below runs only when this value is edited.
    int debug = 0; // set to 1 to display the environment variables
    if (debug == 1 ) {
        // The library path and every environment value are passed through filter so each path
        // entry prints on its own line.
        System.out.println("java.library.path='" + filter(System.getProperty("java.library.path")) + "'");
        Map<String, String> env = System.getenv();
        for (String key : env.keySet()) System.out.println(key + ": '" + filter(env.get(key)) + "'");
        System.out.println("classpath='" + System.getenv("classpath") + "'");
    }
    // The limits array is read only in the constructor, so all windows are fixed before doAllFits
    // starts.
    MakeRunCoPlots get = new MakeRunCoPlots(nDays,limit);
    get.doAllFits(true);
    // Cancels the pending watchdog so it cannot fire during shutdown, then exits with status 0.
    es.shutdownNow();
    System.out.println("Completed plots");
    System.exit(0);
  }
  
  // puts each path entry on its own line
  private static String filter(String string){ return string.replaceAll(":", "\n\t"); }

}
