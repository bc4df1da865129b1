/*
 * Fits the readings of one store with several decay models, writing one HTML table per fit method
 * plus, per fit, a plot image and a tab-separated file extrapolated to 48 hours. main parses
 * options, arms an exit watchdog and calls doAllFits on an instance whose constructor picks device
 * and error. doAllFits fits bunch indexes 0 and 1 for one or two devices and calls plotOneFit,
 * which hands the same curves to dumpDataFile. Two-device runs also use earlier stores with
 * similar beam values to project the next store. setStore and setDevice switch shared state, so
 * the current store is reselected after visiting others.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.ValidStores;
import gov.velvetro.controls.applications.osda.Variable;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IFitResult;
import hep.aida.IFunction;
import hep.aida.IFunctionFactory;
import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;
import hep.aida.IPlotterRegion;
import hep.aida.IPlotterStyle;
import hep.aida.ITree;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds the run options on top of the inherited fit state: the store number, how many sets to drop
 * at each end, the projection hour, and the stack rate and stash override used for the projection.
 * _proj_pb is filled inside doAllFits and read later by the multi-curve plotOneFit, so the
 * projection label depends on doAllFits having reached that point first.
 */
public class ExtrapolateFitResults extends GetAllFitResults {
  /**
   * Store being analysed; the constructor replaces 0 with Store.lastStore(), and doAllFits passes
   * this value to setStore again after visiting earlier stores.
   */
  protected int _currentStore = 0;
  /**
   * Number of leading sets left out of the fits and of the skip integrals; it is also part of the
   * output file names, so runs with different skips write different files.
   */
  protected int _skipfirst = 0;
  /**
   * Number of trailing sets left out of the fits; when above 0 the skip integral is held at 0 for
   * the last rows and for every extrapolated step.
   */
  protected int _skiplast = 0;
  /**
   * Hour into the store at which the next-store projection is drawn; 0 turns the projection off,
   * and any value above 0 sends output files to the exclude directory.
   */
  protected int _project = 0;
  /**
   * Rate per hour added to the latest stash-plus-stack sum to carry it forward to _project; with
   * the default 24 and a gap of 10 hours the sum grows by 240.
   */
  protected double _proj_stk_rt = 0.;
  /**
   * When above 0, this value replaces the extrapolated sum outright as _proj_pb.
   */
  protected double _proj_stash = 0.;
  /**
   * Projected stash-plus-stack sum at _project, computed in doAllFits and used both to choose
   * earlier stores within 20 of it and to label the projection marker.
   */
  protected double _proj_pb = 0.;
  /**
   * Link prefix for the HTML tables; DirectoryPrefix is where files are actually written. The
   * static block below replaces all three prefixes when the JVM is not on Linux.
   */
  protected static String URLPrefix = "http://fitserver.example/fitimages/currentStore";
  protected static String DirectoryPrefix = "/net/fitserver/home/fitsuser/fits/fitimages/currentStore";
  protected static String STYLESHEET = "http://decayfits.example/tevatronDecayFits/main.css";
  static {
    String osName = System.getProperty("os.name");
    if ( ! osName.equals("Linux") ) {
      System.out.print("ExtrapolateFitResults: Assuming a Windows implementation");
      URLPrefix = "/fitimages/currentStore";
      DirectoryPrefix = "C:/wamp/www/fitimages/currentStore";
      STYLESHEET =  "/tevatronDecayFits/main.css";
    } else {
      System.out.print("ExtrapolateFitResults: Assuming a Linux implementation");       
    }
    System.out.println(" as " + URLPrefix);
  }
  
  /**
   * constructor.
   * @param store the store, 0 for the last one.
   * @param which which of the choices: CDF D0 both proton pbar
   */
  public ExtrapolateFitResults(int store, String which, int skipfirst, int skiplast, int project, double proj_stk_rt, double proj_stash) {
    // A store of 0 means the latest store.
    if (store == 0) {
      _currentStore = Store.lastStore();
    } else {
      _currentStore = store;
    }
    _skipfirst = skipfirst;
    _skiplast = skiplast;
    _project = project;
    _proj_stk_rt = proj_stk_rt;
    _proj_stash = proj_stash;
    String deviceName = "nothing";
    // The "both" choice marks itself with a negative _error, which doAllFits reads as a request to
    // fit two devices; the real per-device error is set inside that loop, and C:B0ILUM is only the
    // initial device.
    if (which.equalsIgnoreCase("both")) {
      _error = -1.;
      setDevice("C:B0ILUM");
      System.out.println("Dumping data for the current store, " + _currentStore + " for C:B0ILUM and C:D0ANLM");
    } else {
      // Each single source fixes the device name and a relative fit error; matching ignores case,
      // and the PBar branch also accepts "antiproton".
      if (which.equalsIgnoreCase("CDF")) {
        deviceName = "C:B0ILUM";
        _error = 0.004;
      } else
        if (which.equalsIgnoreCase("D0")) {
          // Stores numbered 5800 or higher use C:D0ANLM, earlier ones C:D0ILUM; doAllFits repeats
          // the same threshold when it switches devices.
          if ( _currentStore >= 5800 ) {
            deviceName = "C:D0ANLM";
          } else {
            deviceName = "C:D0ILUM";            
          }
          _error = 0.0015;
        } else 
          if (which.equalsIgnoreCase("Proton")) {
            deviceName = "C:FBIPNG";
            _error = 0.001; // 0.1%            
          } else 
            if (which.equalsIgnoreCase("PBar") || which.equalsIgnoreCase("antiproton")) {
              deviceName = "C:FBIANG";
              _error = 0.001; // 0.1%
            } else {
              // Any other source string stops construction, so no instance is built without a
              // device choice.
              throw new IllegalArgumentException("No such source as '" + which + "'");
            }
    setDevice(deviceName);
    System.out.println("Dumping data for the current store, " + _currentStore + " for device=" + deviceName);
    }
  }
  
  /**
   * Draws one data set with its fitted curve, writes the image as directory/fileName plus the
   * graphics extension, then writes the matching data file; an exception while plotting is only
   * printed, so the data file is still written.
   */
  @Override
  public void plotOneFit(String xTitle, String yTitle, String directory, String fileName, IFitResult result, IDataPointSet dps) {
    // Creates the shared AIDA factories on first use; every plotting path here reads
    // AidaHelper.analysisFactory.
    if (AidaHelper.tree == null) {
      AidaHelper.getMe();
    }
    // Headless mode lets the plotter render to a file without a display.
    System.setProperty("java.awt.headless", "true");
    try {
      IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
      IPlotter plotter = pf.create("Luminosities, 1/nb");
      plotter.createRegion();
      
      IPlotterRegion region1 = plotter.region(0);
      IPlotterStyle regionStyle = region1.style();
      regionStyle.setParameter("showStatisticsBox", "false");
      regionStyle.xAxisStyle().setParameter("label", xTitle);
      regionStyle.yAxisStyle().setParameter("label", yTitle);
      setStyle(regionStyle);
      
      IPlotterStyle style1 = pf.createPlotterStyle();
      style1.dataStyle().markerStyle().setParameter("color", "red");
      IPlotterStyle style2 = pf.createPlotterStyle();
      style2.dataStyle().markerStyle().setParameter("color", "blue");
      
      // The x range is fixed at 48 hours, the same horizon the data file extrapolates to.
      plotter.region(0).setXLimits(0., 48.);
      // The y limit is 2% above the highest y in the data, so the top point is not drawn on the
      // frame edge; a peak of 250 gives a limit of 255.
      double maxY = 1.02 * dps.upperExtent(1);
      plotter.region(0).setYLimits(0., maxY);
      
      plotter.region(0).plot(dps, style1);
      plotter.region(0).plot(result.fittedFunction(), style2);      
      
      plotter.region(0).style().setParameter("showStatisticsBox", "true");
      // When running as a user whose name starts with "nobody", home and temp directories are
      // pointed at fixed paths before the image is written.
      if (System.getProperty("user.name").startsWith("nobody")) {
        System.setProperty("user.home", "/export/users/html_write/AltLumTables");
        System.setProperty("java.io.tmpdir", "/tmp");
      }
      // GRAPHICS_FILE_TYPE supplies both the extension and the format name, so the two agree.
      String fullName = directory + "/" + fileName + "." + GRAPHICS_FILE_TYPE;
      plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);
      System.out.println("Wrote 1 " + fullName + " at " + new Date());
      
      // Regions are destroyed and references dropped before a garbage collection, freeing plotting
      // resources between the many plots one run makes.
      plotter.destroyRegions();
      plotter = null;
      pf = null;
      System.gc();
    } catch (Exception exp) {
      System.out.println(fileName + exp);
      exp.printStackTrace();
    }
    // Only the fitted function and the one data set are passed; the nulls make dumpDataFile write
    // the single-fit column layout.
    dumpDataFile( result.fittedFunction(), null, null, null, dps, null, directory + "/" + fileName);
  }
  
  // plots up to four fitted functions together with the data sets and the next-store projections
  public void plotOneFit(String xTitle, String yTitle,
                         String directory, String fileName, 
                         IFunction result1, IFunction result2, 
                         IFunction result3, IFunction result4, 
                         IDataPointSet dps1, IDataPointSet dps2, IDataPointSet dpsR, 
                         IDataPointSet dpsA, IDataPointSet dpsPb, IDataPointSet ilDPS, 
                         IDataPointSet int1, IDataPointSet int2, IDataPointSet lumnext,
                         IDataPointSet int1r, IDataPointSet int2r, IDataPointSet lumnextr,
                         IDataPointSet int1proj, IDataPointSet int2proj, IDataPointSet lumnextproj
      ) {
    // result1 also drives a computed integral curve: it is integrated by trapezoids over the times
    // of dps1, then in 1/6-hour steps out to 48 hours, and the running integral divided by 50
    // becomes the curve drawn only when ilDPS is given. Every next-store annotation needs dpsPb
    // non-null; int1, int1r and int1proj each switch on their own group. Afterwards the four
    // functions and the first two data sets go to dumpDataFile.
    if (AidaHelper.tree == null) {
      AidaHelper.getMe();
    }
    System.setProperty("java.awt.headless", "true");
    IDataPointSet dpsI = null;
    // Single-element argument array reused for every function evaluation.
    double [] temp = new double[1];
    double lastLumCalc = 0.;
    // A luminosity in E30 units times a span in hours times 3.6 gives an integral in /nb, as the
    // labels show; 0.5 h at an average of 190 gives 0.5 × 190 × 3.6 = 342 /nb.
    double LUM_TO_NB = 3.6;
    double integralY1 = 0.;
    double integralY1skip = 0.;
    double lifetime24hr = 0.;

    // Initial luminosity is the first measured value, but a first reading under 50 is replaced by
    // the fit parameter L0 before the lifetime divides by it.
    double initlum = dps1.point(0).coordinate(1).value();
    if (initlum < 50) {initlum = result1.parameter("L0");}

    /* integrate the fit function over the data points, then extrapolate to 48 hours */
    double lastX = 0.;
    int i1 = 0;
    int size1 = dps1.size();
    
    // The integral curve arrays hold the data steps plus the 1/6-hour extrapolation steps to 48 h.
    // They have size1 entries plus 300 for the extrapolation steps.
    int size0 = 300 + size1;
    // size0 leaves room for the data steps plus the extension: going from any start time to 48
    // hours in 1/6-hour steps takes at most 289 steps, below the 300 reserved.
    if (size1 > size0 ) { size0 = size1 ; }
    double [] t = new double[size0];
    double [] v = new double[size0];
    // The loop stops at size1-1, so it consumes points 0 through size1-2. After the increment,
    // sample i1-1 is stored at index i1, which leaves t[0] and v[0] at 0 as the origin of the
    // curve.
    while (i1 < size1-1) {
      double x1 = 999;
      if (i1 < size1) {
	IDataPoint dp1 = dps1.point(i1);
	x1 = dp1.coordinate(0).value();
      }
      i1++ ;
      temp[0] = x1;
      double fitY1 = result1.value(temp);
      // Trapezoid step between the previous and current sample; on the first sample lastX and
      // lastLumCalc are 0, so the area from time 0 averages the fit at the first sample with 0.
      double thisStep = (x1 - lastX) * (0.5 * (fitY1 + lastLumCalc)) * LUM_TO_NB ;
      integralY1 = integralY1  + thisStep;
      // i1 has already advanced, so with _skipfirst 2 the step ending at sample 0 (i1 = 1) is left
      // out and the step ending at sample 1 (i1 = 2) is counted.
      if ( i1 >= _skipfirst) {integralY1skip = integralY1skip + thisStep;}
      t[i1] = x1;
      // Divided by 50 so the integral shares the luminosity axis; the labels carry the unscaled
      // values.
      v[i1] = integralY1skip/50.;
      lastLumCalc = fitY1;
      lastX = x1;
      if (x1 < 24.05 && x1 > 23.95) {
        // The integral in /nb divided by 3.6 and by the initial luminosity gives hours. For
        // example, 7200 /nb with initlum 200 gives 7200 / 200 / 3.6 = 10 h. When no sample falls
        // within ±0.05 h of 24 h, the extension below sets it at its first step past 23.95 h.
        lifetime24hr = (integralY1  / initlum) * 1. / 3.6;
      }
    }
    // intnext3hr adds the extension steps whose time lies within 2.5 hours of the last consumed
    // data time, giving the fit's integral over the next 2.5 hours.
    double intnext3hr = 0.;
    double firstX = lastX;
    // The extension starts at lastX itself, so its first step has zero width and rewrites index
    // size1-1 with the same time; later steps advance 1/6 hour while below 48.
    for (double moreX = lastX ; moreX < 48. ; moreX += 1./6.  ) {
      temp[0] = moreX;
      double fitY1 = result1.value(temp);
      double thisStep = (moreX - lastX) * (0.5 * (fitY1 + lastLumCalc)) * LUM_TO_NB ;
      integralY1 = integralY1  + thisStep;
      if (moreX - firstX <= 2.5) {intnext3hr = intnext3hr + thisStep;}
      // With any trailing sets skipped, the skip integral is held at 0 throughout the extension,
      // so the computed curve drops to 0 beyond the data.
      if (_skiplast > 0) {
	integralY1skip = 0. ;
      } else {
	integralY1skip = integralY1skip + thisStep;
      }
      t[i1] = moreX;
      v[i1] = integralY1skip/50.;
      lastLumCalc = fitY1;
      lastX = moreX;
      // Sets the 24-hour lifetime when no data sample landed within 0.05 h of 24: the first
      // extension step with time above 23.95 whose previous step was below 24.05 sets it.
      if (lifetime24hr == 0. && moreX > 23.95 && moreX - (1. / 6.) < 24.05) {
        lifetime24hr = (integralY1  / initlum) * 1. / 3.6;
      }
      i1++ ;
    }
    // mfi turns t and v into the data point set dpsI. Its label quotes v[size1-1] times 50, the
    // skip integral at the last consumed data time, which is 0 when trailing sets are skipped
    // because the zero-width first extension step rewrites that index.
    DecimalFormat df2 = new DecimalFormat("####0");
    MinuitFits mfi = new MinuitFits(t, v, 0.01);
    dpsI = mfi.getDPSet("Tevatron Data", "fit CDF integ lum / 50  (" + df2.format(v[size1-1] * 50.) + " /nb)" , 0.);
    try {
      IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
      IPlotter plotter = pf.create("Luminosities, 1/nb");
      plotter.createRegion();
      
      IPlotterRegion region1 = plotter.region(0);
      IPlotterStyle regionStyle = region1.style();
      // The statistics box appears only when no measured integral set ilDPS is supplied.
      if (ilDPS != null) { regionStyle.setParameter("showStatisticsBox", "false"); } else { regionStyle.setParameter("showStatisticsBox", "true");}
      regionStyle.xAxisStyle().setParameter("label", xTitle);
      regionStyle.yAxisStyle().setParameter("label", yTitle);
      setStyle(regionStyle);
      
      IPlotterStyle style1 = pf.createPlotterStyle();
      style1.dataStyle().markerStyle().setParameter("color", "red");
      IPlotterStyle style2 = pf.createPlotterStyle();
      style2.dataStyle().markerStyle().setParameter("color", "blue");
      IPlotterStyle style3 = pf.createPlotterStyle();
      style3.dataStyle().markerStyle().setParameter("color", "purple");
      IPlotterStyle style4 = pf.createPlotterStyle();
      style4.dataStyle().markerStyle().setParameter("color", "green");
      IPlotterStyle style5 = pf.createPlotterStyle();
      style5.dataStyle().markerStyle().setParameter("color", "cyan");
      IPlotterStyle style6 = pf.createPlotterStyle();
      style6.dataStyle().markerStyle().setParameter("color", "orange");
      IPlotterStyle style7 = pf.createPlotterStyle();
      style7.dataStyle().markerStyle().setParameter("color", "pink");
      IPlotterStyle style8 = pf.createPlotterStyle();
      style8.dataStyle().markerStyle().setParameter("color", "white");
      IPlotterStyle style9 = pf.createPlotterStyle();
      style9.dataStyle().markerStyle().setParameter("color", "white");
      
      plotter.region(0).setXLimits(0., 48.);
      // Takes the larger of the two data sets' maxima plus 2%, but never less than 400; peaks of
      // 250 and 300 give 306, which is raised to 400.
      double maxY = 1.02 * dps1.upperExtent(1);
      if (dps2 != null && 1.02*dps2.upperExtent(1) > maxY) { maxY = 1.02 * dps2.upperExtent(1); }
      if (maxY < 400.) { maxY = 400.; }
      plotter.region(0).setYLimits(0., maxY);
      
      // Data sets are drawn first and the fitted curves after; result3 and result4 reuse the blue
      // and purple styles of result1 and result2.
      plotter.region(0).plot(dps1, style1);
      if (dps2 != null) {
        plotter.region(0).plot(dps2, style2);
      }
      if (dpsPb != null) {
        plotter.region(0).plot(dpsPb, style7);
      }
      if (dpsA != null) {
        plotter.region(0).plot(dpsA, style6);
      }
      if (dpsR != null) {
        plotter.region(0).plot(dpsR, style3);
      }
      // dpsI is drawn only together with ilDPS, so the computed integral appears beside the
      // measured one.
      if (dpsI != null && ilDPS != null) {
        plotter.region(0).plot(dpsI, style4);
      }
      if (ilDPS != null) {
        plotter.region(0).plot(ilDPS, style5);
      }
      // result1 is always plotted and must not be null; the other three curves are optional.
      plotter.region(0).plot(result1, style2);
      if (result2 != null) {
        plotter.region(0).plot(result2, style3);
      }
      if (result3 != null) {
        plotter.region(0).plot(result3, style2);
      }
      if (result4 != null) {
        plotter.region(0).plot(result4, style3);
      }
      // Each annotation is a one-point set whose title holds the text; the ones placed at (10,
      // 500) use style9, whose marker colour is white, so only the title shows in the legend.
      if (dpsPb != null) {
        DecimalFormat df3 = new DecimalFormat("####0.0");
	// The lifetime label is formatted to one decimal, e.g. 9.87 becomes 9.9.
	IDataPointSet dum3 = AidaHelper.DPSetFactory.create("dum3", "Fit effective lifetime (24hr) = " + df3.format(lifetime24hr) + "hrs", 2);
	dum3.addPoint();
	IDataPoint dp3      = dum3.point(0);
	dp3.coordinate(0).setValue(10.);
	dp3.coordinate(1).setValue(500.);
	plotter.region(0).plot(dum3, style9);
        // int1 switches on the stash-plus-stack group: the fit's integral over the next 2.5 hours,
        // plus the supplied sets int2, lumnext and int1.
        if (int1 != null) {
          IDataPointSet int3 = AidaHelper.DPSetFactory.create("int3", "fit integ lum in next 2.5 hrs /50 (" + df2.format(intnext3hr) + " /nb)", 2);
          int3.addPoint();
          IDataPoint dp      = int3.point(0);
          // Placed 0.05 h before the last consumed data time, with a fixed error bar of ±0.1 and
          // the value divided by 50 like the curve.
          dp.coordinate(0).setValue(firstX - 0.05);
          dp.coordinate(1).setErrorPlus(0.1);
          dp.coordinate(1).setErrorMinus(0.1);
          dp.coordinate(1).setValue(intnext3hr/50.);
          
          IDataPointSet dum2 = AidaHelper.DPSetFactory.create("dum2", "and 1.5hr penalty for shot setup :", 2);
          dum2.addPoint();
          IDataPoint dp2      = dum2.point(0);
          dp2.coordinate(0).setValue(10.);
          dp2.coordinate(1).setValue(500.);
          
          plotter.region(0).plot(int3, style4);
          plotter.region(0).plot(int2, style9);
          plotter.region(0).plot(dum2, style9);
          plotter.region(0).plot(lumnext, style1);
          plotter.region(0).plot(int1, style2);
        }
        // int1r switches on the group built from the stash alone: int2r, lumnextr and int1r.
        if (int1r != null) {
          plotter.region(0).plot(int2r, style9);
          plotter.region(0).plot(lumnextr, style1);
          plotter.region(0).plot(int1r, style5);
        }
        // The projected marker sits at x = _project with y at half of _proj_pb, matching the
        // halving applied to the stash and stack curves; its label shows the unscaled value.
        if (_project > 0) {if (int1proj != null) {
          IDataPointSet pb_proj = AidaHelper.DPSetFactory.create("pb_proj", "pbars at " + _project + " hrs into store (" + df2.format(_proj_pb) + " E10)", 2);
          pb_proj.addPoint();
          IDataPoint dp2      = pb_proj.point(0);
          dp2.coordinate(0).setValue(_project);
          dp2.coordinate(1).setValue(_proj_pb/2.);
          plotter.region(0).plot(pb_proj, style7);
        }}
        if (int1proj != null) {
          plotter.region(0).plot(int2proj, style9);
          plotter.region(0).plot(lumnextproj, style1);
          plotter.region(0).plot(int1proj, style5);
        }
        // The fit result1 is integrated over 2.5 hours from _project in fixed 1/6-hour widths;
        // lastLumCalcp starts at 0, so the first step averages the fit at _project with 0.
        if (_project > 0) {
          double intnext3hrp = 0.;
          double lastLumCalcp = 0.;
          for (double moreX = _project ; moreX < _project + 2.5 ; moreX += 1./6.  ) {
            temp[0] = moreX;
            double fitY1 = result1.value(temp);
            double thisStep = (1./6.) * (0.5 * (fitY1 + lastLumCalcp)) * LUM_TO_NB ;
            intnext3hrp = intnext3hrp + thisStep;
            lastLumCalcp = fitY1;
            lastX = moreX;
          }
          IDataPointSet int3p = AidaHelper.DPSetFactory.create("int3p", "fit integ lum in next 2.5 hrs /50 (" + df2.format(intnext3hrp) + " /nb)", 2);
          int3p.addPoint();
          IDataPoint dp      = int3p.point(0);
          dp.coordinate(0).setValue(_project);
          dp.coordinate(1).setErrorPlus(0.1);
          dp.coordinate(1).setErrorMinus(0.1);
          dp.coordinate(1).setValue(intnext3hrp/50.);
          
          IDataPointSet dum2 = AidaHelper.DPSetFactory.create("dum2", "and 1.5hr penalty for shot setup :", 2);
          dum2.addPoint();
          IDataPoint dp2      = dum2.point(0);
          dp2.coordinate(0).setValue(10.);
          dp2.coordinate(1).setValue(500.);
          
          plotter.region(0).plot(int3p, style4);
          plotter.region(0).plot(dum2, style9);
        }
        // Two more legend lines, each carried by a set built from the same two points at (10,
        // 500).
        double [] dx = {10., 10.};
        double [] dy = {500., 500.};
	MinuitFits mfdum0 = new MinuitFits(dx, dy, 0.01);
	IDataPointSet dum0 = mfdum0.getDPSet("dum0", "Some values scaled in order to fit on plot", 0.);
	MinuitFits mfdum1 = new MinuitFits(dx, dy, 0.01);
	IDataPointSet dum1 = mfdum1.getDPSet("dum1", "() represent current unscaled values", 0.);
        plotter.region(0).plot(dum0, style8);
        plotter.region(0).plot(dum1, style9);
      }
      
      if (System.getProperty("user.name").startsWith("nobody")) {
        System.setProperty("user.home", "/export/users/html_write/AltLumTables");
        System.setProperty("java.io.tmpdir", "/tmp");
      }
      String fullName = directory + "/" + fileName + "." + GRAPHICS_FILE_TYPE;
      plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);
      System.out.println("Wrote 2 " + fullName + " at " + new Date());
      
      plotter.destroyRegions();
      plotter = null;
      pf = null;
      System.gc();
    } catch (Exception exp) {
      System.out.println(fileName + exp);
      exp.printStackTrace();
    }
    // The data file gets no beam or projection sets; its columns come from the four functions and
    // dps1 and dps2 only.
    dumpDataFile(result1, result2, result3, result4, dps1, dps2, directory+"/"+fileName);
  }
  
  /**
   * Writes a tab-separated table with an .xls extension: one row per data time, merged from dps1
   * and dps2 by time, then rows every 1/6 hour from the last data time to 48 hours from the fits
   * alone. Each row carries elapsed hours, calendar time, measured values, fit values and running
   * trapezoid integrals in /nb. funct2 adds a second fit column; funct3 switches to the two-device
   * layout, which also needs funct4 and adds averages over both devices.
   */
  private void dumpDataFile(IFunction funct1, IFunction funct2, IFunction funct3, IFunction funct4, IDataPointSet dps1, IDataPointSet dps2, String fileName) {
    // Values keep one to three decimals, e.g. 12.3456 prints as 12.346 and 5 as 5.0.
    DecimalFormat df = new DecimalFormat("###0.0##");
    double [] temp = new double[1];
    // The extension is appended here, so callers pass the same base name used for the image.
    fileName = fileName + ".xls";
    
    double lastX = 0.;
    int size1 = dps1.size();
    int size2 = 0;
    if (dps2 != null) {
      size2 = dps2.size();
    }
    double lastLumCalc = 0.;
    double lastLumCalc3 = 0.;
    double LUM_TO_NB = 3.6;
    double integralY1 = 0.;
    double integralY1skip = 0.;
    double integralY3 = 0.;
    double integralY3skip = 0.;
    
    // getDate()[1] is the time of the first set in milliseconds; elapsed hours in every row are
    // offsets from it, turned into dates by getThisDate.
    Date initialDate = new Date(getDate()[1]);
    GregorianCalendar initialCalendar = new GregorianCalendar();
    initialCalendar.setTime(initialDate);
    
    try {
      FileOutputStream fs = new FileOutputStream(fileName);
      String line = "Time\tDate\tStoreData\tFitResults\tIntegral\n";
      if (funct2 != null) {
	line = "Time\tDate\tStoreData\tFitResults1\tFitResults2\tIntegral\n";
      }
      if (funct3 != null ) {
	line = "Time\tDate\tCDFLum\tModExpFitCDFLum\tModOneOverTimeCDFLum\tIntegralCDFModExp\t";
        // When sets are skipped, each integral column is followed by an extra skip-integral
        // column, so the header gains a tab to stay aligned.
        if (_skipfirst > 0 || _skiplast > 0) {line += "\t";}
        line += "\tD0Lum\tModExpFitD0Lum\tModOneOverTimeD0Lum\tIntegralD0ModExp\t";
        if (_skipfirst > 0 || _skiplast > 0) {line += "\t";}
        line += "\tAveLum\tAveFitLum\tIntegralAve\n";
      }
      fs.write( (line).getBytes() );
      int i1 = 0;
      int i2 = 0;
      // merge the points of both data sets by time
      while (i1 < size1 - 1 || i2 < size2 - 1) {
	double x1 = 999;
	double y1 = 0;
	if (i1 < size1) {
	  IDataPoint dp1 = dps1.point(i1);
	  x1 = dp1.coordinate(0).value();
	  y1 = dp1.coordinate(1).value();
	}
	double x2 = 999;
	double y2 = 0;
	if (i2 < size2) {
	  IDataPoint dp2 = dps2.point(i2);
	  x2 = dp2.coordinate(0).value();
	  y2 = dp2.coordinate(1).value();
	}
	// Times closer than 0.001 h count as the same and advance both sets; otherwise the earlier one
	// advances alone and the other device's value is written as 0. With times 1.000 and 1.200, the
	// row is at 1.000 with y2 = 0, and 1.200 is handled on the next pass.
	if (x1 - x2 < -0.001) {
	  x2 = x1 ;
	  y2 = 0;
	  i1++;
	} else {
	  if (x2 - x1 < -0.001) {
	    x1 = x2;
	    y1 = 0.;
	    i2++;
	  } else {
	    i1++;
	    i2++;
	  }
	}
	// After the merge x1 holds the row time in every case, so all fits are evaluated there.
	temp[0] = x1;
	double fitY1 = funct1.value(temp);
	line = df.format(x1) + "\t";
	line += getThisDate(initialCalendar, x1);
	line += "\t" + df.format(y1) + "\t" + df.format(fitY1);
        double fitY2 = 0;
        if (funct2 != null) {
          fitY2 = funct2.value(temp);
          line +=  "\t" + df.format(fitY2);
        }
        double thisStep = (x1 - lastX) * (0.5 * (fitY1 + lastLumCalc)) * LUM_TO_NB ;
        integralY1 = integralY1  + thisStep;
        if ( i1 >= _skipfirst) {integralY1skip = integralY1skip + thisStep;}
        // Once i1, already advanced, reaches size1 - _skiplast, the skip integral is set to 0;
        // with 20 points and _skiplast 3 this starts when i1 reaches 17.
        if ( i1 >= size1 - _skiplast) {integralY1skip = 0. ;}
        lastLumCalc = fitY1;
        line += "\t" + df.format(integralY1) + "\t";
        if (_skipfirst > 0 || _skiplast > 0) {line +=  df.format(integralY1skip);}
        if (funct3 != null) {
          double fitY3 = funct3.value(temp);
          double fitY4 = funct4.value(temp);
          line += "\t" + df.format(y2) + "\t" + df.format(fitY3) + "\t" + df.format(fitY4);
          // The second device's integral uses fitY3 only; fitY4 and the measured y2 appear as
          // columns but are not integrated.
          double thisStep3 = (x1 - lastX) * (0.5 * (fitY3 + lastLumCalc3)) * LUM_TO_NB ;
          integralY3 = integralY3  + thisStep3;
          if ( i2 >= _skipfirst) {integralY3skip = integralY3skip + thisStep3;}
          if ( i2 >= size2 - _skiplast) {integralY3skip = 0. ;}
          lastLumCalc3 = fitY3;
          line += "\t" + df.format(integralY3) + "\t";
          if (_skipfirst > 0 || _skiplast > 0) {line +=  df.format(integralY3skip);}
          // Averages of the measured values of both devices, of all four fit values, and of the
          // two full integrals; a merged row where one device has no sample counts that measured
          // value as 0.
          line += "\t" + df.format((y1+y2)/2.) + "\t" + df.format((fitY1+fitY2+fitY3+fitY4)/4.) + "\t" + df.format((integralY1+integralY3)/2.);
        }
        lastX = x1;
	line += "\n";
	fs.write(line.getBytes());
      }
      // extrapolate the fits after the last data point
      for (double moreX = lastX ; moreX < 48.  ; moreX += 1./6. ) {
	temp[0] = moreX;
	double fitY1 = funct1.value(temp);
	// Extrapolated rows write 0 for every measured column; the first of them repeats the last data
	// time with a zero-width step, so integrals continue from the last data row.
	line = moreX + "\t" ;
	line += getThisDate(initialCalendar, moreX);
        line += "\t" + "0" + "\t" + fitY1;
        double fitY2 = 0;
        if (funct2 != null) {
          fitY2 = funct2.value(temp);
          line +=  "\t" + df.format(fitY2);
        }
	double thisStep = (moreX - lastX) * (0.5 * (fitY1 + lastLumCalc)) * LUM_TO_NB ;
	integralY1 = integralY1  + thisStep;
	// With trailing sets skipped the skip integral stays 0 in every extrapolated row.
	if (_skiplast > 0) {
	  integralY1skip = 0. ;
	} else {
	  integralY1skip = integralY1skip + thisStep;
	}
        lastLumCalc = fitY1;
	line += "\t" + df.format(integralY1) + "\t";
        if (_skipfirst > 0 || _skiplast > 0) {line +=  df.format(integralY1skip);}
        if (funct3 != null) {
          double fitY3 = funct3.value(temp);
          double fitY4 = funct4.value(temp);
          line += "\t" + "0" + "\t" + df.format(fitY3) + "\t" + df.format(fitY4);
          double thisStep3 = (moreX - lastX) * (0.5 * (fitY3 + lastLumCalc3)) * LUM_TO_NB ;
          integralY3 = integralY3  + thisStep3;
          if (_skiplast > 0) {
            integralY3skip = 0. ;
          } else {
            integralY3skip = integralY3skip + thisStep3;
          }
          lastLumCalc3 = fitY3;
          line += "\t" + df.format(integralY3) + "\t";
          if (_skipfirst > 0 || _skiplast > 0) {line +=  df.format(integralY3skip);}
          line += "\t" + "0" + "\t" + df.format((fitY1+fitY2+fitY3+fitY4)/4.) + "\t" + df.format((integralY1+integralY3)/2.);
        }
	lastX = moreX;
	line += "\n";
	fs.write( (line).getBytes() );
      }
      // Any exception, including failure to open the file, is printed; rows written before it
      // remain in the file.
      fs.close();
    } catch(Exception e) {
      System.out.println("File open error for " + fileName + ": " + e + "\n");
      e.printStackTrace();
    }
  }
  
  /**
   * Returns an effective lifetime in hours: the fit is integrated by trapezoids from 0 to about 24
   * h in 1/6-hour steps and divided by the initial luminosity. Multiplying by 1000 and dividing by
   * 3600 equals dividing by 3.6, the same scale plotOneFit uses; an integral of 7200 with initial
   * 200 gives 1000 × 7200 / 200 / 3600 = 10 hours.
   */
  public double getLifetime(IFunction result, IDataPointSet dps) {
    double [] temp = new double[1];
    double lastLumCalc = 0.;
    double LUM_TO_NB = 3.6;
    double life24hr = 0.;

    // Same start rule as plotOneFit: a first reading under 50 falls back to L0.
    double initlum = dps.point(0).coordinate(1).value();
    if (initlum < 50) {initlum = result.parameter("L0");}

    /* integrate the fit function over the first 24 hours */
    double lastX = 0.;
    // The first pass has zero width because moreX starts equal to lastX.
    for (double moreX = lastX ; moreX <= 24. ; moreX += 1./6.  ) {
      temp[0] = moreX;
      double fitY1 = result.value(temp);
      double thisStep = (moreX - lastX) * (0.5 * (fitY1 + lastLumCalc)) * LUM_TO_NB ;
      life24hr = life24hr + thisStep;
      lastLumCalc = fitY1;
      lastX = moreX;
    }
    life24hr = 1000. * life24hr / initlum / 3600. ;
    return(life24hr);
  }
  /* get the actual date for a given time after start */
  private String getThisDate(GregorianCalendar initialCalendar, double x) {
    // The calendar is cloned so the shared start calendar is not moved. The hours become whole
    // seconds, so 1.5 h adds 5400 s; MONTH is zero-based, hence the +1, and fields print without
    // zero padding.
    Calendar cal = (Calendar) initialCalendar.clone();
    cal.add(GregorianCalendar.SECOND, (int) (x * 3600.));
    return(cal.get(GregorianCalendar.MONTH)+1 + "/" + cal.get(GregorianCalendar.DAY_OF_MONTH) + "/" + cal.get(GregorianCalendar.YEAR) +" "
           + cal.get(GregorianCalendar.HOUR_OF_DAY) + ":" + cal.get(GregorianCalendar.MINUTE) + ":" + cal.get(GregorianCalendar.SECOND)  );
  }
  
  /**
   * Starts an HTML page for one fit method; the last column headings quote TimeLimit and LumLimit,
   * the same limits getExtrapolations applies to the cells below them.
   */
  private String makeHTMLHeader (int setNum, String fitTitle) {
    String line = "<html>\n";
    line += "<head><title>Fit results for set number " + setNum + "</title>\n";
    line += "<LINK REL='STYLESHEET' HREF='"+STYLESHEET+"' TYPE='text/css'>\n";
    line += "<body>";
    line += "<h1>'" + fitTitle + "' fit for store #" + _currentStore + " set #" + setNum + "</h1>\n";
    line += "<p><a href='http://decayfits.example/tevatronDecayFits/key.html'>The description of these fits is found here</a>.</p>\n";
    line += "<table><tr><th>Device</th><th>Bunch</th><th>L0</th><th>Tau</th><th>C1</th><th>C2</th><th>Quality</th><th>Data</th><th>lifetime(24hr)</th>"
      + "<th>Lum@" + NoFraction.format(TimeLimit) + "hrs</th>"
      + "<th>Time@" + NoFraction.format(LumLimit) + "E30</th>"
      + "<th>Pts Used</th>"
      + "</tr>\n";
    return line;
  }
  
  /**
   * Closes the table opened by makeHTMLHeader and ends the page.
   */
  private String makeHTMLFooter ( ) {
    String line = "\n";
    line += "</table><hr>";
    line += "<p>Return to the <a href='/fitimages/currentStore/index.php'>Tevatron Decay Fit jump page</a> for the current store</a></p>\n";
    line += "</body></html>";
    return line;
  }
  
  /**
   * Formats the two limits in the table headings without fractional digits.
   */
  private static final DecimalFormat NoFraction = new DecimalFormat("###0.");
  
  /**
   * Returns two table cells: the fitted value at the last 1/6-hour step before TimeLimit and the
   * last step time at which the fit still exceeds LumLimit, scanning 0 to 48 hours. If the fit
   * never exceeds LumLimit the time is 0. For which other than 0 the first cell links to
   * calcLum.php with L0, TAU, C1, C2 and which as the formula, so the fit must have all four
   * parameters.
   */
  private String getExtrapolations (IFitResult result, int which) {
    IFunction funct = result.fittedFunction();
    DecimalFormat df = new DecimalFormat("###0.000");
    
    double timeOfLum = 0.;
    double lumAtTime = 0.;
    double[] y = new double[1];
    for (double x = 0. ; x < 48. ; x += 1./6. ) {
      y[0] = x;
      double fitY = funct.value(y);
      // Assigned on every step below TimeLimit, so the kept value is from the last such step,
      // about 34.83 h for a limit of 35.
      if (x < TimeLimit) {lumAtTime = fitY;}
      // Likewise timeOfLum keeps the latest step above LumLimit, not the first crossing.
      if (fitY > LumLimit) {timeOfLum = x;}
    }
    if ( which != 0) {
      double L0 = result.fittedParameter("L0");
      double TAU = result.fittedParameter("TAU");
      double C1 = result.fittedParameter("C1");
      double C2 = result.fittedParameter("C2");
      // Parameters go into the link with the default double text, so it carries full precision
      // while the cell shows three decimals.
      String args = "?L0="+L0+"&Tau="+TAU+"&C1="+C1+"&C2="+C2+"&formula="+which;
      return("<td><a href='calcLum.php"+args+"'>" + df.format(lumAtTime) + "</a></td><td>"+df.format(timeOfLum)+"</td>\n");
    } else {
      return("<td>" + df.format(lumAtTime) + "</td><td>"+df.format(timeOfLum)+"</td>\n");
    }
  }
  
  /**
   * Page titles are indexed by the same position as _allMethods when the HTML files are opened, so
   * both must list methods in the same order and _allMethods may hold at most four entries.
   */
  private String [] fitTitle = {"Modified Exponential", "One-over-time", "Modified one-over-time", "Exponential (2 hours)"};
  /**
   * Runs every fit for the current store. With toFile true it opens one HTML file per method,
   * appends rows per bunch, device and method, and closes each with a footer. For bunch indexes 0
   * and 1 and each device, set readings become hours since the first set and values, trimmed by
   * the skip options and trailing near-zero values, then fitted by every method; each fit gets a
   * plot and data file, and two-device runs add the summary plot.
   */
  @Override
  public void doAllFits(boolean toFile) {
    DecimalFormat df = new DecimalFormat("###0.00000");
    DecimalFormat df2 = new DecimalFormat("####0");
    int numdev = 1;
    // A negative _error is the marker left by the "both" constructor choice.
    if (_error < 0.) { numdev = 2;}    // option for doing both the CDF and the D0 device
    System.out.println("Working on store #" + _currentStore + " ...");
    // setStore must come before hasSomeSets and the getDate and getBunchData calls, which read the
    // selected store.
    setStore(_currentStore);
    if ( (_skipfirst > 0) || (_skiplast > 0) ) {
      System.out.println("Skipping first " + _skipfirst + " points and last " + _skiplast + " points");
    }
    if (hasSomeSets()) {
      int numSets = getNumberOfSets();
      System.out.println("Store #" + _currentStore + " currently has " + numSets + " sets.");
      
      // One stream per method; they stay null when toFile is false, and every later write checks
      // toFile.
      FileOutputStream [] fs = new FileOutputStream[_allMethods.length];
      try {
        if (toFile) {
	for(int fn = 0 ; fn < _allMethods.length ; fn++) {
          String file = DirectoryPrefix + "/set" + numSets + "_" + removeColon(_device.getName()) + "_" + _allMethods[fn] + ".html";
          // Runs with skips or a projection write to an exclude subdirectory under a name built
          // from store, skips, projection hour, rate and stash, so each parameter combination gets
          // its own file; plain runs are named by the set count.
          if ( (_skipfirst > 0) || (_skiplast > 0) || (_project > 0) ) {
            file = DirectoryPrefix + "/exclude/" + removeColon(_device.getName()) + "_" + _currentStore + "_" + _skipfirst + "_" + _skiplast + "_" + _project + "_" + df2.format(_proj_stk_rt) + "_" + df2.format(_proj_stash) + "_" +  _allMethods[fn] + ".html";
          }
          // Two-device runs name files after both devices instead of the current one.
          if (numdev == 2) {
            file = DirectoryPrefix + "/set" + numSets + "_B0ILUM_D0ANLM_" + _allMethods[fn] + ".html";
            if ( (_skipfirst > 0) || (_skiplast > 0) || (_project > 0) ) {
              file = DirectoryPrefix + "/exclude/B0ILUM_D0ANLM_" + _currentStore + "_" + _skipfirst + "_" + _skiplast + "_" + _project + "_" + df2.format(_proj_stk_rt) + "_" + df2.format(_proj_stash) + "_" +  _allMethods[fn] + ".html";
            }
          }
          fs[fn] = new FileOutputStream(file);
          String line = makeHTMLHeader(numSets, fitTitle[fn]);
	  fs[fn].write( (line).getBytes() );
	}
        }} catch (Exception e) { System.out.println("Exception caught: " + e);}
      
        try {       
          /* keep track of the fits here */
          IAnalysisFactory af = IAnalysisFactory.create();
          // The catalog lets each fitted function be registered and new functions be created from
          // it by name; the rs_e_* and rs_v_* copies get their parameters set explicitly from the
          // fit, so they keep them for the comparison and summary plots.
          ITree tree = af.createTreeFactory().create("FunctionTree.xml", "xml", false, true, "compress=no");
          IFunctionFactory funcF = af.createFunctionFactory(tree);
          IFunction rs_e_cdf = null;
          IFunction rs_v_cdf = null;
          IFunction rs_e_d0 = null;
          IFunction rs_v_d0 = null;

          IDataPointSet cdfDPS = null;
          double [] L0 = new double[2];
          double [] TAU = new double[2];
          double [] C1 = new double[2];
          double [] C2 = new double[2];
          // The beam histories are fetched over the span from the first to the last set; getDate()
          // is read at indexes 1 through numSets.
          Date initialDate = new Date(getDate()[1]);
          Date endDate     = new Date(getDate()[numSets]);
          System.out.println("date = " + initialDate + " " + endDate);
          // stash, stack and integ are fetched once per run and read only in the summary block.
          D44Variable stash = new D44Variable();
          // Each history is tried from a first source and, on any exception, from a second; if
          // both fail the exception is printed and the variable is used as constructed.
          try {
            stash.fetchOnLineData(initialDate, endDate, "R:BEAM", "E_760");
          } catch (Exception e) {
            System.out.println("Exception caught: " + e);
            try {
              stash.fetchOnLineData(initialDate, endDate, "R:BEAM", "ArkIv");
            } catch (Exception e1) {
              System.out.println("Exception caught: " + e1);
            }
          }
          D44Variable stack = new D44Variable();
          try {
            stack.fetchOnLineData(initialDate, endDate, "A:IBEAMB", "Pbar");
          } catch (Exception e) {
            System.out.println("Exception caught: " + e);
            try {
              stack.fetchOnLineData(initialDate, endDate, "A:IBEAMB", "ArkIv");
            } catch (Exception e1) {
              System.out.println("Exception caught: " + e1);
            }
          }
          D44Variable integ = new D44Variable();
          try {
            integ.fetchOnLineData(initialDate, endDate, "C:B0TLUM", "Inst1");
          } catch (Exception e) {
            System.out.println("Exception caught: " + e);
            try {
              integ.fetchOnLineData(initialDate, endDate, "C:B0TLUM", "ArkIv");
            } catch (Exception e1) {
              System.out.println("Exception caught: " + e1);
            }
          }
          // this formats the output of all fitting methods
          for (int bNum = 0 ; bNum <= 1 ; bNum++) {
            try {
              // For two devices, each pass selects device and error, then reselects the store so
              // the set data belong to that device; a single-device run keeps the constructor's
              // choice.
              for (int idev = 0 ; idev < numdev ; idev++) {
                if (numdev > 1) {
                  if (idev == 0) {
                    setDevice("C:B0ILUM");
                    _error = 0.004;
                  } else 
                    if (idev == 1) {
                      if ( _currentStore >= 5800 ) {
                        setDevice("C:D0ANLM");
                      } else {
                        setDevice("C:D0ILUM");            
                      }
                    _error = 0.0015;
                  }
                  setStore(_currentStore);
                }
                // Slot sNum-1 holds set sNum for sets 1 to numSets-1, so the last slot of each
                // array stays 0 and index numSets-2 is the latest reading, which the labels quote.
                // Times are milliseconds after the first set over 3600000, so 5400000 ms becomes
                // 1.5 h.
                double [] t = new double[numSets];
                double [] v = new double[numSets];
                double [] rVals = new double[numSets];
                double [] aVals = new double[numSets];
                double [] pb = new double[numSets];
                double [] intlum = new double[numSets];
                for(int sNum = 1 ; sNum < numSets ; sNum++) {
                  t[sNum-1] = (getDate()[sNum] - getDate()[1]) / 3600000.;
                  v[sNum-1] = getBunchData(sNum).index(bNum);
                }
                
                /* leave out the skipped points at the start and at the end */
                int setsToUse = numSets - _skipfirst - _skiplast;
                double [] tm = new double[setsToUse];
                double [] vm = new double[setsToUse];
                // Sets _skipfirst+1 through numSets-1-_skiplast fill tm and vm from index 0; with
                // 12 sets, skipfirst 2 and skiplast 1, sets 3 to 10 fill indexes 0 to 7 and the
                // last of the 9 slots stays 0.
                for(int sNum = _skipfirst + 1 ; sNum < numSets - _skiplast ; sNum++) {
                  tm[sNum - _skipfirst -1] = (getDate()[sNum] - getDate()[1]) / 3600000.;
                  vm[sNum - _skipfirst -1] = getBunchData(sNum).index(bNum);
                }
                /* reduce the number of points if we have zeros at the end */
                while (setsToUse > 0 && vm[setsToUse - 1] < 0.01 ) {
                  setsToUse--;
                  double [] t2 = new double[setsToUse];
                  double [] v2 = new double[setsToUse];
                  for(int sNum = 0 ; sNum < setsToUse ; sNum++) {
                    t2[sNum] = tm[sNum];
                    v2[sNum] = vm[sNum];
                  }
                  tm = t2;
                  vm = v2;
                }
                if (setsToUse != numSets - _skipfirst - _skiplast) {
                  System.out.println("\tStarted with " + (numSets - _skipfirst - _skiplast) + " sets, reduced it to " + setsToUse + " because there were zeros at the end");
                  // Only when trimming changed the count, fewer than 2 remaining points make
                  // continue move on to the next device iteration.
                  if (setsToUse < 2) {
                    System.out.print("\tRejected (almost) all the points -- skip to the next bunch!");
                    continue;
                  }
                }
                // Bunch index 1 is fitted with five times the device error, 0.02 instead of 0.004
                // for C:B0ILUM. originalDPS holds every set for plotting, while mf below sees only
                // the trimmed points.
                MinuitFits mf0 = new MinuitFits(t, v, (bNum == 0 ? _error : 5. * _error) );
                IDataPointSet originalDPS = mf0.getDPSet("Tevatron Data", _device.getName() + "[" + bNum + "]  (" + df2.format(v[numSets-2]) + " E30)", 0.);
                // The first device's bunch-0 data are kept for the summary plot drawn during the
                // second device's pass.
                if (bNum==0 && idev==0) {cdfDPS=originalDPS;}
                // this for the fits according to skip..
                MinuitFits mf = new MinuitFits(tm, vm, (bNum == 0 ? _error : 5. * _error) );
                int numPointsUsed = 0;
                // Starting values, when the inherited _initCond is set, are given to the trimmed
                // fit only.
                if (_initCond != null) {
                  mf.setInitial(_initCond);
                }
                // Methods are matched by name ignoring case; a name matching none of the four
                // branches still reaches the comparison check and writes an empty line.
                for (int mn = 0 ; mn < _allMethods.length ; mn++) {
                  String method = _allMethods[mn];
                  String line = "";
                  if ( method.equalsIgnoreCase("elliott")) {
                    // A return above 0 is the number of points used and marks success; 0 or less
                    // writes a "fit failed" row and no plot.
                    numPointsUsed = mf.doCarefulElliottFit();
                    if (numPointsUsed > 0 ) {
                      L0[idev] = mf.getResults().fittedParameter("L0");
                      TAU[idev] = mf.getResults().fittedParameter("TAU");
                      C1[idev] = mf.getResults().fittedParameter("C1");
                      C2[idev] = mf.getResults().fittedParameter("C2");
                      // Only bunch 0 keeps copies of this fit, one per device; the first device
                      // registers the fitted function under "elliottF", from which the second
                      // device's copy is also created.
                      if (bNum==0) {
                        if (idev==0) {
                          IFunction elliottF = mf.getResults().fittedFunction();
                          funcF.catalog().add("elliottF", elliottF);
                          String fitName = "Mod Exp";
                          rs_e_cdf = funcF.createFunctionByName(fitName, "elliottF");
                          rs_e_cdf.setParameter("L0", L0[0]);
                          rs_e_cdf.setParameter("TAU", TAU[0]);
                          rs_e_cdf.setParameter("C1", C1[0]);
                          rs_e_cdf.setParameter("C2", C2[0]);
                        } else 
                          if (idev==1) {
                            rs_e_d0 = funcF.createFunctionByName("Mod Exp D0", "elliottF");
                            rs_e_d0.setParameter("L0", L0[1]);
                            rs_e_d0.setParameter("TAU", TAU[1]);
                            rs_e_d0.setParameter("C1", C1[1]);
                            rs_e_d0.setParameter("C2", C2[1]);
                          }
                      }
                      // Plot and data files share this base name with colons removed; the table
                      // links to the .png and .xls versions under URLPrefix while the files go
                      // under DirectoryPrefix.
                      String fitPlot = removeColon("ModifiedExp_" + numSets + "_" + _device.getName() + "_" + bNum);
                      if ( (_skipfirst > 0) || (_skiplast > 0) || (_project > 0) ) {
                        fitPlot = removeColon("exclude/ModifiedExp_" + _device.getName() + "_" + _currentStore + "_" + _skipfirst + "_" + _skiplast + "_" + bNum);
                      }
                      if (toFile) {
                        line += "<tr><td>" + _device.getName() + "</td><td> " + bNum + " </td>";
                        line += "<td>" + df.format(L0[idev]) + "</td>";
                        line += "<td>" + df.format(TAU[idev]) + "</td>";
                        line += "<td>" + df.format(C1[idev]) + "</td>";
                        line += "<td>" + df.format(C2[idev]) + "</td>\n";
                        line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".png'>" + df.format(mf.getResults().quality()) + "</a></td>\n";
                        line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".xls'>Click</a></td>\n";
                        // The lifetime uses originalDPS, so its initial value is the first set
                        // even when leading sets are skipped.
                        line += "<td>" + df.format(getLifetime(mf.getResults().fittedFunction(), originalDPS)) + "</td>\n";
                        // Formula code 1 makes the extrapolated luminosity cell a link carrying
                        // the four parameters.
                        line += getExtrapolations(mf.getResults(), 1);
                        line += "<td>" + numPointsUsed + " of " + numSets + "</td>\n";
                        line += "</tr>\n";
                      }
                      plotOneFit("Hours into store " + _currentStore + " (" + numPointsUsed + "/" + numSets + " sets used/seen)", _device.getName() + "[" + bNum + "] " + _currentStore, DirectoryPrefix, fitPlot, mf.getResults(), originalDPS);
                    } else {
                      if (toFile) {
                        line += "<tr><td>" + bNum + "</td><td> </td><td> </td><td> </td><td> </td>\n";
                        line += "<td>fit failed</td>\n" + "<td> </td><td> </td>\n<td> </td><td> </td>\n<td> </td>\n"; 
                        line += "</tr>\n";
                      }
                    }
                  } else
                    if ( method.equalsIgnoreCase("vladimir")) {
                      String fitPlot = removeColon("OneOverTime_" + numSets + "_" + _device.getName() + "_" + bNum);
                      if ( (_skipfirst > 0) || (_skiplast > 0) || (_project > 0) ) {
                        fitPlot = removeColon("exclude/OneOverTime_" + _device.getName() + "_" + _currentStore + "_" + _skipfirst + "_" + _skiplast + "_" + bNum);
                      }
                      // This fit is given 25 and yields no C2, so its C2 cell is empty and its
                      // extrapolation cell is not linked.
                      numPointsUsed = mf.doCarefulVladimirFit1(25.);
                      if (numPointsUsed > 0) {
                        L0[idev] = mf.getResults().fittedParameter("L0");
                        TAU[idev] = mf.getResults().fittedParameter("TAU");
                        C1[idev] = mf.getResults().fittedParameter("C1");
                        if (toFile) {
                          line += "<tr><td>" + _device.getName() + "</td><td> " + bNum + " </td>";
                          line += "<td>" + df.format(L0[idev]) + "</td>";
                          line += "<td>" + df.format(TAU[idev]) + "</td>";
                          line += "<td>" + df.format(C1[idev]) + "</td>";
                          line += "<td></td>\n";
                          line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".png'>" + df.format(mf.getResults().quality()) + "</a></td>\n";
                          line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".xls'>Click</a></td>\n";
                          line += "<td>" + df.format(getLifetime(mf.getResults().fittedFunction(), originalDPS)) + "</td>\n";
                          line += getExtrapolations(mf.getResults(), 0);
                          line += "<td>" + numPointsUsed + " of " + numSets + "</td>\n";
                          line += "</tr>\n";
                        }
                        plotOneFit("Hours into store " + _currentStore + " (" + numPointsUsed + "/" + numSets + " sets used/seen)", _device.getName() + "[" + bNum + "] " + _currentStore, DirectoryPrefix, fitPlot, mf.getResults(), originalDPS);
                      } else {
                        if (toFile) {
                          line += "<tr><td>" + bNum + "</td><td> </td><td> </td><td> </td><td> </td>\n";
                          line += "<td>fit failed</td>\n" + "<td> </td><td> </td>\n<td> </td><td> </td>\n<td> </td>\n"; 
                          line += "</tr>\n";
                        }
                      }
                    } else
                      if ( method.equalsIgnoreCase("vladimir2")) {
                        String fitPlot = removeColon("ModOneOverTime_" + numSets + "_" + _device.getName() + "_" + bNum);
                        if ( (_skipfirst > 0) || (_skiplast > 0) || (_project > 0) ) {
                          fitPlot = removeColon("exclude/ModOneOverTime_" + _device.getName() + "_" + _currentStore + "_" + _skipfirst + "_" + _skiplast + "_" + bNum);
                        }
                        numPointsUsed = mf.doCarefulVladimirFit2();
                        if (numPointsUsed > 0) {
                          L0[idev] = mf.getResults().fittedParameter("L0");
                          TAU[idev] = mf.getResults().fittedParameter("TAU");
                          C1[idev] = mf.getResults().fittedParameter("C1");
                          C2[idev] = mf.getResults().fittedParameter("C2");
                          // Mirrors the first branch: bunch 0 keeps per-device copies, created
                          // from the function registered under "vladimir2".
                          if (bNum==0) {
                            if (idev==0) {
                              IFunction vladimir2 = mf.getResults().fittedFunction();
                              funcF.catalog().add("vladimir2", vladimir2);
                              String fitName = "Mod one-over-time";
                              rs_v_cdf = funcF.createFunctionByName(fitName, "vladimir2");
                              rs_v_cdf.setParameter("L0", L0[0]);
                              rs_v_cdf.setParameter("TAU", TAU[0]);
                              rs_v_cdf.setParameter("C1", C1[0]);
                              rs_v_cdf.setParameter("C2", C2[0]);
                            } else
                              if (idev==1) {
                                rs_v_d0 = funcF.createFunctionByName("Mod one-over-time D0", "vladimir2");
                                rs_v_d0.setParameter("L0", L0[1]);
                                rs_v_d0.setParameter("TAU", TAU[1]);
                                rs_v_d0.setParameter("C1", C1[1]);
                                rs_v_d0.setParameter("C2", C2[1]);
                              }
                          }
                          if (toFile) {
                            line += "<tr><td>" + _device.getName() + "</td><td> " + bNum + " </td>";
                            line += "<td>" + df.format(L0[idev]) + "</td>";
                            line += "<td>" + df.format(TAU[idev]) + "</td>";
                            line += "<td>" + df.format(C1[idev]) + "</td>";
                            line += "<td>" + df.format(C2[idev]) + "</td>\n";
                            line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".png'>" + df.format(mf.getResults().quality()) + "</a></td>\n";
                            line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".xls'>Click</a></td>\n";
                            line += "<td>" + df.format(getLifetime(mf.getResults().fittedFunction(), originalDPS)) + "</td>\n";
                            // Formula code 2 links the cell with this fit's four parameters.
                            line += getExtrapolations(mf.getResults(), 2);
                            line += "<td>" + numPointsUsed + " of " + numSets + "</td>\n";
                            line += "</tr>\n";
                          }
                          plotOneFit("Hours into store " + _currentStore + " (" + numPointsUsed + "/" + numSets + " sets used/seen)", _device.getName() + "[" + bNum + "] " + _currentStore, DirectoryPrefix, fitPlot, mf.getResults(), originalDPS);
                        } else {
                          if (toFile) {
                            line += "<tr><td>" + bNum + "</td><td> </td><td> </td><td> </td><td> </td>\n";
                            line += "<td>fit failed</td>\n" + "<td> </td><td> </td>\n<td> </td><td> </td>\n<td> </td>\n"; 
                            line += "</tr>\n";
                          }
                        }
                      } else
                        if ( method.equalsIgnoreCase("exp")) {
                          String fitPlot = removeColon("Exp_" + numSets + "_" + _device.getName() + "_" + bNum);
                          if ( (_skipfirst > 0) || (_skiplast > 0) || (_project > 0) ) {
                            fitPlot = removeColon("exclude/Exp_" + _device.getName() + "_" + _currentStore + "_" + _skipfirst + "_" + _skiplast + "_" + bNum);
                          }
                          // This fit is given 2. and yields only L0 and TAU, so the C1 and C2
                          // cells are empty.
                          numPointsUsed = mf.doCarefulExpFit(2.);
                          if (numPointsUsed > 0) {
                            L0[idev] = mf.getResults().fittedParameter("L0");
                            TAU[idev] = mf.getResults().fittedParameter("TAU");
                            if (toFile) {
                              line += "<tr><td>" + _device.getName() + "</td><td> " + bNum + " </td>";
                              line += "<td>" + df.format(L0[idev]) + "</td>";
                              line += "<td>" + df.format(TAU[idev]) + "</td>";
                              line += "<td></td><td></td>\n";
                              line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".png'>" + df.format(mf.getResults().quality()) + "</a></td>\n";
                              line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".xls'>Click</a></td>\n";
                              line += "<td>" + df.format(getLifetime(mf.getResults().fittedFunction(), originalDPS)) + "</td>\n";
                              line += getExtrapolations(mf.getResults(), 0);
                              line += "<td>" + numPointsUsed + " of " + numSets + "</td>\n";
                              line += "</tr>\n";
                            }
                            plotOneFit("Hours into store " + _currentStore + " (" + numPointsUsed + "/" + numSets + " sets used/seen)", _device.getName() + "[" + bNum + "] " + _currentStore, DirectoryPrefix, fitPlot, mf.getResults(), originalDPS);
                          } else {
                            if (toFile) {
                              line += "<tr><td>" + bNum + "</td><td> </td><td> </td><td> </td><td> </td>\n";
                              line += "<td>fit failed</td>\n" + "<td> </td><td> </td>\n<td> </td><td> </td>\n<td> </td>\n"; 
                              line += "</tr>\n";
                            }
                          }
                        }
                  // Checked after every method once both bunch-0 copies exist; the table row for
                  // the comparison goes only into the third method's file (mn == 2).
                  if (bNum==0 && rs_e_cdf != null && rs_v_cdf != null) {
                    String fitPlot = removeColon("Comparison_" + numSets + "_" + _device.getName() + "_" + bNum);
                    if ( (_skipfirst > 0) || (_skiplast > 0) || (_project > 0) ) {
                      fitPlot = removeColon("exclude/Comparison_" + _device.getName() + "_" + _currentStore + "_" + _skipfirst + "_" + _skiplast + "_" + bNum);
                    }
                    if ( (toFile)  && (mn == 2)) {
                      line += "<tr><td>" + _device.getName() + "</td><td colspan=\'5\'>Comparison of ModExp and Mod 1/t fits</td>";
                      line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".png'>Click</a></td>\n";
                      line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".xls'>Click</a></td>\n";
                      line += "<td colspan=\'4\'></td></tr>\n";
                    }
                    // The first device plots its own copies; any other device plots rs_e_d0 and
                    // rs_v_d0.
                    if ( idev == 0 ) {
                      plotOneFit("Hour into store " + _currentStore + " (" + numPointsUsed + "/" + numSets + " sets used/seen)", _device.getName() + "[" + bNum + "] " + _currentStore, DirectoryPrefix, fitPlot, rs_e_cdf, rs_v_cdf, null, null, originalDPS, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                    } else {
                      plotOneFit("Hour into store " + _currentStore + " (" + numPointsUsed + "/" + numSets + " sets used/seen)", _device.getName() + "[" + bNum + "] " + _currentStore, DirectoryPrefix, fitPlot, rs_e_d0, rs_v_d0, null, null, originalDPS, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                    }
                    // The summary needs both second-device copies, so it runs in the second
                    // device's pass once both of its fits have succeeded.
                    if (idev == 1 && rs_e_d0 != null && rs_v_d0 != null) {
                      try {
                        // Beam values are read at each set's own time, since initialDate plus the
                        // offset equals getDate()[sNum]. Stash and stack are halved and the
                        // integral divided by 50 to share the luminosity axis; pb is their halved
                        // sum, so 150 and 90 give pb 120 and pb[numSets-2]*2 recovers the full sum
                        // 240.
                        for (int sNum = 1; sNum < numSets; ++sNum) {
                          rVals[sNum - 1]   = 0.5 * stash.getValueNearTime(0, initialDate.getTime() + (getDate()[sNum] - getDate()[1])); 
                          aVals[sNum - 1]   = 0.5 * stack.getValueNearTime(0, initialDate.getTime() + (getDate()[sNum] - getDate()[1]));
                          intlum[sNum - 1]  = integ.getValueNearTime(0, initialDate.getTime() + (getDate()[sNum] - getDate()[1])) / 50.;
                          pb[sNum - 1]      = rVals[sNum - 1] + aVals[sNum - 1];
                        }
                        IDataPointSet rDPS    = null;
                        IDataPointSet aDPS    = null;
                        IDataPointSet pbDPS   = null;
                        IDataPointSet iDPS    = null;
                        // The beam data sets are built only for bunch 0 of the second device, each
                        // in its own try so a failure leaves only that set null.
                        if (bNum == 0 && idev == 1) {
                          MinuitFits mfr = new MinuitFits(t, rVals, 0.01);
                          try {
                            rDPS = mfr.getDPSet("Tevatron Data", "R:BEAM / 2.  (" + df2.format(rVals[numSets-2]*2.) + " E10)", 0.);
                          } catch (Exception e) {
                            System.out.println("Exception: " +e);
                            e.printStackTrace();
                          } 
                          MinuitFits mfa = new MinuitFits(t, aVals, 0.01);
                          try {
                            aDPS = mfa.getDPSet("Tevatron Data", "A:IBEAMB / 2.  (" + df2.format(aVals[numSets-2]*2.) + " E10)", 0.);
                          } catch (Exception e) {
                            System.out.println("Exception: " +e);
                            e.printStackTrace();
                          } 
                          MinuitFits mfpb = new MinuitFits(t, pb, 0.01);
                          try {
                            pbDPS = mfpb.getDPSet("Tevatron Data", "stack+stash / 2.  (" + df2.format(pb[numSets-2]*2.) + " E10)", 0.);
                          } catch (Exception e) {
                            System.out.println("Exception: " +e);
                            e.printStackTrace();
                          } 
                          MinuitFits mfil = new MinuitFits(t, intlum, 0.01);
                          try {
                            iDPS = mfil.getDPSet("Tevatron Data", "C:B0TLUM / 50  (" + df2.format(intlum[numSets-2] * 50.) + " /nb)", 0.);
                          } catch (Exception e) {
                            System.out.println("Exception: " +e);
                            e.printStackTrace();
                          } 
                        }
                        // The latest full sum plus the hours from the latest set to _project times
                        // _proj_stk_rt; 240 at 10 h with _project 20 and rate 24 gives 480. A
                        // positive _proj_stash replaces this value.
                        if (_project > 0) {
                          _proj_pb = (pb[numSets-2] * 2.) + (_project - t[numSets-2]) * _proj_stk_rt;
                          if (_proj_stash > 0. ) { _proj_pb = _proj_stash; }
                        }
                        IDataPointSet int1DPS = null;
                        IDataPointSet int2DPS = null;
                        IDataPointSet lum1DPS = null;

                        IDataPointSet int3DPS = null;
                        IDataPointSet int4DPS = null;
                        IDataPointSet lum3DPS = null;

                        IDataPointSet int5DPS = null;
                        IDataPointSet int6DPS = null;
                        IDataPointSet lum4DPS = null;

                        // History-based projections run when the latest full sum is above 100 or a
                        // projection hour is set; otherwise every next-store set stays null and
                        // the plot omits those groups.
                        if ((pb[numSets-2] * 2.) > 100. || (_project > 0) ) {
                          int nstore = 0;
                          // Three parallel lists of matching earlier stores with their stash
                          // values: list 1 matches the full sum, list 2 the stash alone, list 3
                          // the projected sum.
                          int [] storenum   = new int[300];
                          double [] storestash = new double[300];
                          int nstore2 = 0;
                          int [] storenum2   = new int[300];
                          double [] storestash2 = new double[300];
                          int nstore3 = 0;
                          int [] storenum3   = new int[300];
                          double [] storestash3 = new double[300];
                          /*
                           * Get a list of the possible stores
                           */
                          ValidStores theStores = null;
                          ValidStores theStores2 = null;
                          ValidStores theStores3 = null;
                          Utilities utils = new Utilities();
                          Document data = null;
                          // Candidates are the stores from 300 below the current one up to the one
                          // before it; each list starts from the same candidates and is pruned
                          // separately.
                          Variable theVar = new Variable(new Case("RecyclerShot", "Pbar Transfer Shot from RR to MI"),"R:BEAME4");
                          theStores =  new ValidStores(_currentStore-300,_currentStore-1);
                          theStores2 =  new ValidStores(_currentStore-300,_currentStore-1);
                          theStores3 =  new ValidStores(_currentStore-300,_currentStore-1);
                          // Removal queues are sized to the candidate count.
                          String [] storesToRemove = new String[theStores.getValidStores().size()];
                          String [] storesToRemove2 = new String[theStores2.getValidStores().size()];
                          String [] storesToRemove3 = new String[theStores3.getValidStores().size()];
                          int k = 0;
                          int k2 = 0;
                          int k3 = 0;
                          /*
                           * Loop over the list of stores to get the Variable
                           */
                          for (int s=0;s<theStores.getNumStores();s++) {
                            Variable tmpVar = new Variable(theVar.getCase(),theVar.getName());
                            String storeName = theStores.getValidStores().get(s);
                            Store currentStore = new Store(storeName);
                            boolean dataFromJob = false;
                            /* use the recycler shot to get the pbar data */
                            Store recyclerShot = new Store(utils.getRecyclerShotNumber(currentStore.getNumber()));
                            data = null;
                            data = utils.getData(recyclerShot,tmpVar);
                            // No reply removes the candidate from all three lists.
                            if (data==null) {
                              /*
                               * The job did not return anything, therefore, we have to remove this store from the list.
                               */
                              storesToRemove[k++] = storeName;
                              storesToRemove2[k2++] = storeName;
                              storesToRemove3[k3++] = storeName;
                              System.out.println("No data found for the Variable " + tmpVar.getName() + ", removing store: " + storeName);
                            } else {
                              /*
                               * We got a result - parse it.
                               */
                              tmpVar=utils.parseReply(data,tmpVar);
                              if (!tmpVar.isEmpty() && tmpVar.isArrayInSets()) {
                                // stash0 is value 0 of the first set; when value 1 of the last set
                                // is above 20 it is subtracted, so 260 and 30 give 230 while 260
                                // and 15 give 260.
                                double stashBegin = tmpVar.getOneValueArrayInSet(1, 0);
                                double stashEnd   = tmpVar.getOneValueArrayInSet(tmpVar.numSets(), 1);
                                double  stash0    = stashBegin;
                                if (stashEnd > 20.) {stash0 = stashBegin - stashEnd;}
                                // A candidate joins each list whose reference is within 20 of
                                // stash0 and is otherwise queued for removal from that list; with
                                // a full sum of 240, stash0 230 passes list 1 and 215 fails.
                                if ( Math.abs(pb[numSets-2]*2. - stash0) < 20. ) {
                                  storenum[nstore] = currentStore.getNumber();
                                  storestash[nstore] = stash0;
                                  nstore++;
                                } else {
                                  storesToRemove[k++] = storeName;
                                }
                                if ( Math.abs(rVals[numSets-2]*2. - stash0) < 20. ) {
                                  storenum2[nstore2] = currentStore.getNumber();
                                  storestash2[nstore2] = stash0;
                                  nstore2++;
                                } else {
                                  storesToRemove2[k2++] = storeName;
                                }
                                if ( Math.abs(_proj_pb - stash0) < 20. ) {
                                  storenum3[nstore3] = currentStore.getNumber();
                                  storestash3[nstore3] = stash0;
                                  nstore3++;
                                } else {
                                  storesToRemove3[k3++] = storeName;
                                }
                              }
                              // An empty parse or an error element in the reply removes the
                              // candidate from all three lists.
                              if (tmpVar.isEmpty()) {
                                /* if the data read is empty -- then we don't use that one */
                                storesToRemove[k++] = storeName;
                                storesToRemove2[k2++] = storeName;
                                storesToRemove3[k3++] = storeName;
                              } else { // we have a supposed Variable, so check further
                                if (!dataFromJob) {
                                  Element error = data.getRootElement().getChild("error");
                                  if (error!=null) {
                                    /*
                                     * we have data, but the data contained an error message. Therefore we have to remove this store from the list
                                     */
                                    tmpVar.putErrorInVar(storeName, 0, error);
                                    tmpVar.isEmpty();
                                    storesToRemove[k++] = storeName;
                                    storesToRemove2[k2++] = storeName;
                                    storesToRemove3[k3++] = storeName;
                                    System.out.println("The Variable " + tmpVar.getName() + " has an error, removing store " + storeName);
                                    System.out.println("The error is: " + tmpVar.getError().getACNetError());
                                  }
                                }
                              }             
                            }
                          }
                          /*
                           * Now read the stores to remove and remove them from the list.
                           */
                          for (int i=0;i<storesToRemove.length && storesToRemove[i]!=null;i++) {
                            theStores.getValidStores().remove(storesToRemove[i]);
                          }
                          for (int i=0;i<storesToRemove2.length && storesToRemove2[i]!=null;i++) {
                            theStores2.getValidStores().remove(storesToRemove2[i]);
                          }
                          for (int i=0;i<storesToRemove3.length && storesToRemove3[i]!=null;i++) {
                            theStores3.getValidStores().remove(storesToRemove3[i]);
                          }
                          // The next store's initial luminosity is estimated from list 1: value 0
                          // of the first set of C:D0ANLM for each store, counted only above 50, is
                          // averaged, and the smallest and largest set the error band.
                          theVar = new Variable(new Case("ColliderShot", "HEP"),"C:D0ANLM");
                          int nlum = 0;
                          double avelum = 0.;
                          double maxlum = 0.;
                          double minlum = 999.;
                          for (int s=0;s<theStores.getNumStores();s++) {
                            Variable tmpVar = new Variable(theVar.getCase(),theVar.getName());
                            String storeName = theStores.getValidStores().get(s);
                            Store currentStore = new Store(storeName);
                            data = utils.getData(currentStore,tmpVar);
                            if (data != null) {
                              /*
                               * We got a result - parse it.
                               */
                              tmpVar=utils.parseReply(data,tmpVar);
                              if (!tmpVar.isEmpty() && tmpVar.isArrayInSets()) {
                                double lum = tmpVar.getOneValueArrayInSet(1, 0);
                                if (lum > 50.0) {
                                  avelum = avelum + lum;
                                  nlum++;
                                  if (lum>maxlum) {maxlum = lum;}
                                  if (lum<minlum) {minlum = lum;}
                                }
                              }
                            }
                          }
                          // With no usable store the average comes from the latest full sum p as
                          // (1.30513 - 0.00088 p) p, so 240 gives about 262.5; with fewer than two
                          // stores the band is ±40 around the average.
                          if (nlum > 0 ) { avelum = avelum/nlum; } else { avelum = (1.30513 - 0.00088 * pb[numSets-2] * 2.) * pb[numSets-2] * 2. ;}
                          if (nlum < 2 ) { maxlum = avelum + 40.; minlum = avelum - 40.;}
                          lum1DPS = AidaHelper.DPSetFactory.create("lum1", "projected initial lum of next store (" + df2.format(avelum) + " E30)", 2);
                          lum1DPS.addPoint();
                          IDataPoint dp      = lum1DPS.point(0);
                          // The marker sits at the last fitted time of the current device's
                          // trimmed data.
                          dp.coordinate(0).setValue(tm[setsToUse-1]);
                          dp.coordinate(1).setErrorPlus(maxlum-avelum);
                          dp.coordinate(1).setErrorMinus(avelum-minlum);
                          dp.coordinate(1).setValue(avelum);

                          int nintegral = 0;
                          double aveintegral = 0.;
                          double maxintegral = 0.;
                          double minintegral = 999999.;
                          // Only list 1 stores are refitted; setStore switches the selected store,
                          // which is why the current store is selected again afterwards. Each
                          // store's bunch-0 readings are refitted and accepted when the fit
                          // quality lies between 0.001 and 2.
                          for (int s=0;s<nstore;s++) {
                            setStore(storenum[s]);
                            if (hasSomeSets()) {
                              if ( getNumberOfSets() > 1) {

                                int numSets1 = getNumberOfSets();
                                System.out.println("Store #" + storenum[s] + " is good and has " + numSets1 + " sets.");
                                for (int bNum1 = 0 ; bNum1 <= 0 ; bNum1++) {
                                  double [] t1 = new double[numSets1];
                                  double [] v1 = new double[numSets1];
                                  for(int sNum = 1 ; sNum < numSets1 ; sNum++) {
                                    t1[sNum-1] = (getDate()[sNum] - getDate()[1]) / 3600000.;
                                    v1[sNum-1] = getBunchData(sNum).index(bNum1);
                                  }
                                  MinuitFits mf1 = new MinuitFits(t1, v1, (bNum1 == 0 ? _error : 5. * _error) );

                                  mf1.getDPSet("Tevatron Data", _device.getName() + "[" + bNum + "]" , 0.);
                                  if (_initCond != null) {
                                    mf1.setInitial(_initCond);
                                  }

                                  mf1.doCarefulElliottFit();
                                  if (mf1.getResults().quality() > 1.e-3 && mf1.getResults().quality() < 2. ) {

                                    double [] temp = new double[1];
                                    double lastLumCalc = 0.;
                                    double LUM_TO_NB = 3.6;
                                    double integralY1 = 0.;
                                    double lastX = 0.;
                                    // The accepted fit is integrated over the first hour in six
                                    // 1/6-hour trapezoids, with the value at time 0 taken as 0,
                                    // giving /nb.
                                    for (int i1 = 1 ; i1 <= 6 ; i1++) {
                                      double x1 = i1 / 6.;
                                      temp[0] = x1;
                                      double fitY1 = mf1.getResults().fittedFunction().value(temp);
                                      double thisStep = (x1 - lastX) * (0.5 * (fitY1 + lastLumCalc)) * LUM_TO_NB ;
                                      integralY1 = integralY1  + thisStep;
                                      lastLumCalc = fitY1;
                                      lastX = x1;
                                    }
                                    aveintegral = aveintegral + integralY1;
                                    nintegral++;
                                    if (integralY1 > maxintegral) {maxintegral = integralY1;}
                                    if (integralY1 < minintegral) {minintegral = integralY1;}
                                  }
                                }
                              }
                            }
                          }
                          // Without accepted stores the first-hour integral falls back to 3.1
                          // times the latest full sum, 744 for 240; fewer than two gives a ±100
                          // band. Values and band are divided by 50 on the plot.
                          if (nintegral > 0) {aveintegral = aveintegral/((double) nintegral);} else { aveintegral = 3.1 * pb[numSets-2] * 2. ;}
                          if (nintegral < 2) { maxintegral = aveintegral + 100.; minintegral = aveintegral - 100.;}

                          int1DPS = AidaHelper.DPSetFactory.create("int1", "integ lum in 1st hr of next store /50 (" + df2.format(aveintegral) + " /nb)", 2);
                          int1DPS.addPoint();
                          IDataPoint dp1      = int1DPS.point(0);
                          // Offset 0.05 h to the right of the lum1 marker; the stash-only markers
                          // below sit 0.05 h to the left and at the time itself.
                          dp1.coordinate(0).setValue(tm[setsToUse-1] + 0.05);
                          dp1.coordinate(1).setErrorPlus((maxintegral-aveintegral)/50.);
                          dp1.coordinate(1).setErrorMinus((aveintegral-minintegral)/50.);
                          dp1.coordinate(1).setValue(aveintegral/50.);



                          // Caption stating how many stores were accepted and the ±20 window
                          // around the latest full sum.
                          int2DPS = AidaHelper.DPSetFactory.create("int2", "Based on " + nintegral + " stores from stash " + df2.format(pb[numSets-2]*2. - 20.) + "-" + df2.format(pb[numSets-2]*2. + 20.) + " E10", 2);
                          int2DPS.addPoint();
                          IDataPoint dp2      = int2DPS.point(0);
                          dp2.coordinate(0).setValue(10.);
                          dp2.coordinate(1).setValue(500.);


                          /* now do the recycler part */

                          setStore(_currentStore);
                          // Repeats the estimate for list 2, whose stores matched the stash alone;
                          // its fallbacks use the latest stash value rVals[numSets-2]*2 in place
                          // of the full sum.
                          theVar = new Variable(new Case("ColliderShot", "HEP"),"C:D0ANLM");
                          nlum = 0;
                          avelum = 0.;
                          maxlum = 0.;
                          minlum = 999.;
                          for (int s=0;s<theStores2.getNumStores();s++) {
                            Variable tmpVar = new Variable(theVar.getCase(),theVar.getName());
                            String storeName = theStores2.getValidStores().get(s);
                            Store currentStore = new Store(storeName);
                            data = utils.getData(currentStore,tmpVar);
                            if (data != null) {
                              /*
                               * We got a result - parse it.
                               */
                              tmpVar=utils.parseReply(data,tmpVar);
                              if (!tmpVar.isEmpty() && tmpVar.isArrayInSets()) {
                                double lum = tmpVar.getOneValueArrayInSet(1, 0);
                                if (lum > 50.0) {
                                  avelum = avelum + lum;
                                  nlum++;
                                  if (lum>maxlum) {maxlum = lum;}
                                  if (lum<minlum) {minlum = lum;}
                                }
                              }
                            }
                          }
                          if (nlum > 0 ) { avelum = avelum/nlum; } else { avelum = (1.30513 - 0.00088 * rVals[numSets-2] * 2.) * rVals[numSets-2] * 2. ;}
                          if (nlum < 2 ) { maxlum = avelum + 40.; minlum = avelum - 40.;}
                          lum3DPS = AidaHelper.DPSetFactory.create("lum3", "projected initial lum of next store (" + df2.format(avelum) + " E30)", 2);
                          lum3DPS.addPoint();
                          dp      = lum3DPS.point(0);
                          dp.coordinate(0).setValue(tm[setsToUse-1] - 0.05);
                          dp.coordinate(1).setErrorPlus(maxlum-avelum);
                          dp.coordinate(1).setErrorMinus(avelum-minlum);
                          dp.coordinate(1).setValue(avelum);

                          nintegral = 0;
                          aveintegral = 0.;
                          maxintegral = 0.;
                          minintegral = 999999.;
                          for (int s=0;s<nstore2;s++) {
                            setStore(storenum2[s]);
                            if (hasSomeSets()) {
                              if ( getNumberOfSets() > 1) {

                                int numSets1 = getNumberOfSets();
                                System.out.println("Store #" + storenum2[s] + " is good and has " + numSets1 + " sets.");
                                for (int bNum1 = 0 ; bNum1 <= 0 ; bNum1++) {
                                  double [] t1 = new double[numSets1];
                                  double [] v1 = new double[numSets1];
                                  for(int sNum = 1 ; sNum < numSets1 ; sNum++) {
                                    t1[sNum-1] = (getDate()[sNum] - getDate()[1]) / 3600000.;
                                    v1[sNum-1] = getBunchData(sNum).index(bNum1);
                                  }
                                  MinuitFits mf1 = new MinuitFits(t1, v1, (bNum1 == 0 ? _error : 5. * _error) );

                                  mf1.getDPSet("Tevatron Data", _device.getName() + "[" + bNum + "]" , 0.);
                                  if (_initCond != null) {
                                    mf1.setInitial(_initCond);
                                  }

                                  mf1.doCarefulElliottFit();
                                  if (mf1.getResults().quality() > 1.e-3 && mf1.getResults().quality() < 2. ) {
                                    double [] temp = new double[1];
                                    double lastLumCalc = 0.;
                                    double LUM_TO_NB = 3.6;
                                    double integralY1 = 0.;
                                    double lastX = 0.;
                                    for (int i1 = 1 ; i1 <= 6 ; i1++) {
                                      double x1 = i1 / 6.;
                                      temp[0] = x1;
                                      double fitY1 = mf1.getResults().fittedFunction().value(temp);
                                      double thisStep = (x1 - lastX) * (0.5 * (fitY1 + lastLumCalc)) * LUM_TO_NB ;
                                      integralY1 = integralY1  + thisStep;
                                      lastLumCalc = fitY1;
                                      lastX = x1;
                                    }
                                    aveintegral = aveintegral + integralY1;
                                    nintegral++;
                                    if (integralY1 > maxintegral) {maxintegral = integralY1;}
                                    if (integralY1 < minintegral) {minintegral = integralY1;}
                                  }
                                }
                              }
                            }
                          }
                          if (nintegral > 0) {aveintegral = aveintegral/((double) nintegral);} else { aveintegral = 3.1 * rVals[numSets-2] * 2. ;}
                          if (nintegral < 2) { maxintegral = aveintegral + 100.; minintegral = aveintegral - 100.;}

                          int3DPS = AidaHelper.DPSetFactory.create("int3", "integ lum in 1st hr of next store /50 (" + df2.format(aveintegral) + " /nb)", 2);
                          int3DPS.addPoint();
                          dp1      = int3DPS.point(0);
                          dp1.coordinate(0).setValue(tm[setsToUse-1]);
                          dp1.coordinate(1).setErrorPlus((maxintegral-aveintegral)/50.);
                          dp1.coordinate(1).setErrorMinus((aveintegral-minintegral)/50.);
                          dp1.coordinate(1).setValue(aveintegral/50.);



                          int4DPS = AidaHelper.DPSetFactory.create("int4", "Based on " + nintegral + " stores from stash " + df2.format(rVals[numSets-2]*2. - 20.) + "-" + df2.format(rVals[numSets-2]*2. + 20.) + " E10", 2);
                          int4DPS.addPoint();
                          dp2      = int4DPS.point(0);
                          dp2.coordinate(0).setValue(10.);
                          dp2.coordinate(1).setValue(500.);

                          /* now the projected beam */
                          setStore(_currentStore);
                          // The third pass uses list 3 and _proj_pb, places its markers at x =
                          // _project, and runs only when a projection hour is set.
                          if (_project > 0) { // now do the projection
                            theVar = new Variable(new Case("ColliderShot", "HEP"),"C:D0ANLM");
                            nlum = 0;
                            avelum = 0.;
                            maxlum = 0.;
                            minlum = 999.;
                            for (int s=0;s<theStores3.getNumStores();s++) {
                              Variable tmpVar = new Variable(theVar.getCase(),theVar.getName());
                              String storeName = theStores3.getValidStores().get(s);
                              Store currentStore = new Store(storeName);
                              data = utils.getData(currentStore,tmpVar);
                              if (data != null) {
                                /*
                                 * We got a result - parse it.
                                 */
                                tmpVar=utils.parseReply(data,tmpVar);
                                if (!tmpVar.isEmpty() && tmpVar.isArrayInSets()) {
                                  double lum = tmpVar.getOneValueArrayInSet(1, 0);
                                  if (lum > 50.0) {
                                    avelum = avelum + lum;
                                    nlum++;
                                    if (lum>maxlum) {maxlum = lum;}
                                    if (lum<minlum) {minlum = lum;}
                                  }
                                }
                              }
                            }
                            // The fallbacks use _proj_pb directly, since it is already a full sum.
                            if (nlum > 0 ) { avelum = avelum/nlum; } else { avelum = (1.30513 - 0.00088 * _proj_pb) * _proj_pb ;}
                            if (nlum < 2 ) { maxlum = avelum + 40.; minlum = avelum - 40.;}
                            lum4DPS = AidaHelper.DPSetFactory.create("lum4", "projected initial lum of next store (" + df2.format(avelum) + " E30)", 2);
                            lum4DPS.addPoint();
                            dp      = lum4DPS.point(0);
                            dp.coordinate(0).setValue(_project);
                            dp.coordinate(1).setErrorPlus(maxlum-avelum);
                            dp.coordinate(1).setErrorMinus(avelum-minlum);
                            dp.coordinate(1).setValue(avelum);

                            nintegral = 0;
                            aveintegral = 0.;
                            maxintegral = 0.;
                            minintegral = 999999.;
                            for (int s=0;s<nstore3;s++) {
                              setStore(storenum3[s]);
                              if (hasSomeSets()) {
                                if ( getNumberOfSets() > 1) {

                                  int numSets1 = getNumberOfSets();
                                  System.out.println("Store #" + storenum3[s] + " is good and has " + numSets1 + " sets.");
                                  for (int bNum1 = 0 ; bNum1 <= 0 ; bNum1++) {
                                    double [] t1 = new double[numSets1];
                                    double [] v1 = new double[numSets1];
                                    for(int sNum = 1 ; sNum < numSets1 ; sNum++) {
                                      t1[sNum-1] = (getDate()[sNum] - getDate()[1]) / 3600000.;
                                      v1[sNum-1] = getBunchData(sNum).index(bNum1);
                                    }
                                    MinuitFits mf1 = new MinuitFits(t1, v1, (bNum1 == 0 ? _error : 5. * _error) );

                                    mf1.getDPSet("Tevatron Data", _device.getName() + "[" + bNum + "]" , 0.);
                                    if (_initCond != null) {
                                      mf1.setInitial(_initCond);
                                    }

                                    mf1.doCarefulElliottFit();
                                    if (mf1.getResults().quality() > 1.e-3 && mf1.getResults().quality() < 2. ) {
                                      double [] temp = new double[1];
                                      double lastLumCalc = 0.;
                                      double LUM_TO_NB = 3.6;
                                      double integralY1 = 0.;
                                      double lastX = 0.;
                                      for (int i1 = 1 ; i1 <= 6 ; i1++) {
                                        double x1 = i1 / 6.;
                                        temp[0] = x1;
                                        double fitY1 = mf1.getResults().fittedFunction().value(temp);
                                        double thisStep = (x1 - lastX) * (0.5 * (fitY1 + lastLumCalc)) * LUM_TO_NB ;
                                        integralY1 = integralY1  + thisStep;
                                        lastLumCalc = fitY1;
                                        lastX = x1;
                                      }
                                      aveintegral = aveintegral + integralY1;
                                      nintegral++;
                                      if (integralY1 > maxintegral) {maxintegral = integralY1;}
                                      if (integralY1 < minintegral) {minintegral = integralY1;}
                                    }
                                  }
                                }
                              }
                            }
                            if (nintegral > 0) {aveintegral = aveintegral/((double) nintegral);} else { aveintegral = 3.1 * _proj_pb;}
                            if (nintegral < 2) { maxintegral = aveintegral + 100.; minintegral = aveintegral - 100.;}
                            System.out.println("projected " + _proj_pb + " " + nstore3 + " " + avelum + " " + nintegral + " " + aveintegral);
                            // Created under the name "int3" like the stash-only integral; the plot
                            // receives it as int1proj.
                            int5DPS = AidaHelper.DPSetFactory.create("int3", "integ lum in 1st hr of next store /50 (" + df2.format(aveintegral) + " /nb)", 2);
                            int5DPS.addPoint();
                            dp1      = int5DPS.point(0);
                            dp1.coordinate(0).setValue(_project);
                            dp1.coordinate(1).setErrorPlus((maxintegral-aveintegral)/50.);
                            dp1.coordinate(1).setErrorMinus((aveintegral-minintegral)/50.);
                            dp1.coordinate(1).setValue(aveintegral/50.);


                            int6DPS = AidaHelper.DPSetFactory.create("int6", "Based on " + nintegral + " stores from stash " + df2.format(_proj_pb - 20.) + "-" + df2.format(_proj_pb + 20.) + " E10", 2);
                            int6DPS.addPoint();
                            dp2      = int6DPS.point(0);
                            dp2.coordinate(0).setValue(10.);
                            dp2.coordinate(1).setValue(500.);
                            // Reselects the current store after visiting earlier ones so later
                            // calls read the store being analysed.
                            setStore(_currentStore);
                          }
                        }

                        // The summary base name carries both device names and, in exclude runs,
                        // every projection parameter.
                        fitPlot = removeColon("Comparison_" + numSets + "_B0ILUM_D0ANLM_" + bNum);
                        if ( (_skipfirst > 0) || (_skiplast > 0) || (_project > 0) ) {
                          fitPlot = removeColon("exclude/Comparison_B0ILUM_D0ANLM_" + _currentStore + "_" + _skipfirst + "_" + _skiplast + 
                                                "_" + _project + "_" + df2.format(_proj_stk_rt) + "_" + df2.format(_proj_stash) + "_" + bNum);
                        }
                        if (toFile) {
                          line += "<tr><td colspan=\'6\'>Comparison of ModExp and Mod 1/t fits CDF and D0</td>";
                          line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".png'>Click</a></td>\n";
                          line += "<td><a href='" + URLPrefix + "/" + fitPlot + ".xls'>Click</a></td>\n";
                          line += "<td colspan=\'4\'></td></tr>\n";
                        }
                        // A second copy named lumdecaysummary is written only for plain runs, so
                        // an exclude run does not replace it.
                        String fitPlot0 = removeColon("lumdecaysummary");
                        // The title shows the date range with a listed set of year strings and two
                        // time-zone labels removed; replaceFirst removes only the first occurrence
                        // of each year.
                        String mystring = initialDate.toString() + " - " + endDate.toString();
                        mystring = mystring.replaceFirst(" 2010","");
                        mystring = mystring.replaceFirst(" 2009","");
                        mystring = mystring.replaceFirst(" 2008","");
                        mystring = mystring.replaceFirst(" 2007","");
                        mystring = mystring.replaceFirst(" 2006","");
                        mystring = mystring.replaceFirst(" 2005","");
                        mystring = mystring.replaceFirst(" 2004","");
                        mystring = mystring.replaceFirst(" 2003","");
                        mystring = mystring.replaceFirst(" 2002","");
                        mystring = mystring.replaceAll(" CDT", "");
                        mystring = mystring.replaceAll(" CST", "");
                        if ( (_skipfirst == 0) && (_skiplast == 0) && (_project == 0) ) {
                          plotOneFit("Hour into store " + _currentStore + " (" + numPointsUsed + "/" + numSets + " sets used/seen)", "store " + _currentStore + " (" + mystring +") ", DirectoryPrefix, fitPlot0, rs_e_cdf, rs_v_cdf, rs_e_d0, rs_v_d0, cdfDPS, originalDPS, rDPS, aDPS, pbDPS, iDPS, int1DPS, int2DPS, lum1DPS, int3DPS, int4DPS, lum3DPS, int5DPS, int6DPS, lum4DPS);
                        }
                        // Argument order matches the combined plotOneFit: four functions,
                        // first-device and current data, stash, stack, sum, measured integral,
                        // then the three groups of next-store sets.
                        plotOneFit("Hour into store " + _currentStore + " (" + numPointsUsed + "/" + numSets + " sets used/seen)", "store " + _currentStore + " (" + mystring +") ", DirectoryPrefix, fitPlot, rs_e_cdf, rs_v_cdf, rs_e_d0, rs_v_d0, cdfDPS, originalDPS, rDPS, aDPS, pbDPS, iDPS, int1DPS, int2DPS, lum1DPS, int3DPS, int4DPS, lum3DPS, int5DPS, int6DPS, lum4DPS);
                        // Clearing all four copies means a later method in this pass cannot
                        // trigger the comparison or summary again until new fits set them.
                        rs_v_d0 = null;
                        rs_e_d0 = null;
                        rs_v_cdf = null;
                        rs_e_cdf = null;
                      }       catch (Exception e) {
                        System.out.println("Exception: " +e);
                        e.printStackTrace();
                      }
                    }
                    // With one device the copies are cleared right after the comparison, so it is
                    // drawn once per fitting pass in which both exist.
                    if (numdev == 1) {
                      rs_v_cdf=null;
                      rs_e_cdf=null;
                    }
                  }
                  // The row text built for this method, possibly empty, goes into that method's
                  // file.
                  if (toFile) {fs[mn].write( (line).getBytes() );}
                }
              }
            } catch (Exception e) {
              System.out.println("Exception: " +e);
              e.printStackTrace();
              System.exit(1);
            }
          }
          // Footers are written and streams closed only after both bunch passes; exceptions here
          // and in the enclosing block are ignored.
          try {
            if (toFile) {
              for(int mn = 0 ; mn < _allMethods.length ; mn++) {
                String line = makeHTMLFooter();
                fs[mn].write( (line).getBytes() );
                fs[mn].close();
              }
            }
          } catch (Exception e) {}
        } catch (Exception e) {
        }
    } else {
      System.out.println("Current store has no sets\n");
    }
  }
  
  /**
   *  Watchdog that ends the program after the timeout.
   */
  static ScheduledExecutorService es = Executors.newScheduledThreadPool(1);
  /**
   * Read by getExtrapolations and quoted in the table headings by makeHTMLHeader.
   */
  private final static double TimeLimit = 35.; // time at which to extrapolate in hours from store start
  private final static double LumLimit = 30.; // luminosity to extrapolate in E30
  /**
   * Arguments in order: source (default CDF), store (0 for the latest), leading and trailing sets
   * to skip, projection hour, stack rate, stash override, and timeout in minutes; later ones can
   * be left off only from the end. A non-numeric value throws NumberFormatException before any
   * work starts.
   */
  public static void main(String[] args) {
    String which = "CDF";
    int currentStore = 0;
    int skipfirst = 0;
    int skiplast = 0;
    int project = 0;
    double proj_stk_rt = 24.;
    double proj_stash = 0.;
    int timeout = 60; // minutes
    if ( args.length > 0 ) {
      which = args[0];
      if (args.length > 1) { currentStore = Integer.parseInt(args[1]);}
      if (args.length > 2) { skipfirst = Integer.parseInt(args[2]);}
      if (args.length > 3) { skiplast = Integer.parseInt(args[3]);}
      if (args.length > 4) { project = Integer.parseInt(args[4]);}
      // Parsed as float and widened to double, so very long decimal inputs lose digits.
      if (args.length > 5) { proj_stk_rt = Float.parseFloat(args[5]);}
      if (args.length > 6) { proj_stash = Float.parseFloat(args[6]);}
      if (args.length > 7) { timeout = Integer.parseInt(args[7]);}
    }
    // Watchdog: after the timeout, the default 60 minutes being 3600 s, the process exits with
    // status 1 whatever its progress; on normal completion shutdownNow cancels it.
    es.schedule(new Runnable() {
      @Override
      public void run() {System.exit(1);}
    },  timeout*60, TimeUnit.SECONDS );
    // The inherited insideFW flag is given to Utilities before any data fetch.
    Utilities.setInsideFireWall(insideFW);
    // The dump stays off while debug is 0; it lists the library path, all environment variables
    // and the classpath, split at colons by filter.
    int debug = 0;
    if (debug == 1) {
      System.out.println("java.library.path='"+filter(System.getProperty("java.library.path"))+"'");
      Map<String, String> env = System.getenv();
      for (String key : env.keySet()) {
        System.out.println(key +": '"+filter(env.get(key))+"'");
      }
      System.out.println("classpath='"+System.getenv("classpath")+"'");
    }
    ExtrapolateFitResults get1 = new ExtrapolateFitResults(currentStore, which, skipfirst, skiplast, project, proj_stk_rt, proj_stash);
    get1.doAllFits(true);
    es.shutdownNow();
    // currentStore is the argument value, so 0 is printed when the latest store was used.
    System.out.println("Completed fits for '" + which + "' for the store #" + currentStore);
    // An explicit exit ends the JVM even if other threads remain.
    System.exit(0);
  }

  /**
   * Puts each colon-separated entry on its own tab-indented line.
   */
  private static String filter(String string) {
    return string.replaceAll(":","\n\t");
  } 
}
