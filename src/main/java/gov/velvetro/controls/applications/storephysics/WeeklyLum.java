/*
 * Turns accelerator luminosity readings into store-hour and integrated-luminosity summaries,
 * plots, and tab-separated tables. The static main walks back a given number of weeks, samples two
 * luminosity devices every 10 minutes, and builds weekly, daily and rolling 7-day sums of store
 * hours and luminosity. It then draws them in a two-region plot written under an OS-dependent
 * directory. On the instance side, the constructor picks a device and error from a source name,
 * and the plotOneFit overloads draw store data and fitted curves over 0–48 hours. Both overloads
 * then call dumpDataFile, which writes rows with running trapezoid integrals shaped by the
 * _skipfirst and _skiplast fields.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IFitResult;
import hep.aida.IFunction;
import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;
import hep.aida.IPlotterRegion;
import hep.aida.IPlotterStyle;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sums the weekly and daily store hours and integrated luminosity and plots them.
 * Also plots store fit results and writes them into tab delimited data files.
 */

public class WeeklyLum extends GetAllFitResults {
  /**
   * Store being processed; a 0 passed to the constructor is replaced by Store.lastStore(). It also
   * picks the D0 device and appears in the HTML heading.
   */
  protected int _currentStore = 0;
  /**
   * Integration steps are added to the partial ("skip") integral only once the point counter,
   * already incremented for the current point, reaches this value. With 3, the steps ending at
   * points 0 and 1 are left out.
   */
  protected int _skipfirst = 0;
  /**
   * In dumpDataFile the partial integral is reset to zero from point size1 - _skiplast onward. Any
   * positive value also keeps it at zero through the 48-hour extension.
   */
  protected int _skiplast = 0;
  /**
   * Hour into the store for the projection blocks in plotOneFit; 0 or less turns them off.
   */
  protected int _project = 0;
  protected double _proj_stk_rt = 0;
  protected double _proj_stash = 0;
  /**
   * Printed in the projection legend, and plotted at half its value so it fits the luminosity
   * axis.
   */
  protected double _proj_pb = 0;
  /**
   * Defaults for Linux hosts; the static initializer swaps all three prefixes for local paths on
   * any other OS.
   */
  protected static String URLPrefix = "http://fitserver.example/fitimages/currentStore";
  protected static String DirectoryPrefix =
      "/net/tomato/home/sda/fits/fitimages/currentStore";
  protected static String STYLESHEET =
      "http://decayfits.example/tevatronDecayFits/main.css";

  static {
    // Only an exact "Linux" os.name keeps the defaults; every other value takes the Windows-style
    // paths.
    String osName = System.getProperty("os.name");
    if (!osName.equals("Linux")) {
      System.out.print(
          "ExtrapolateFitResults: Assuming a Windows implementation");
      URLPrefix = "/fitimages/currentStore";
      DirectoryPrefix = "C:/wamp/www/fitimages/currentStore";
      STYLESHEET = "/tevatronDecayFits/main.css";
    }
    else {
      System.out.print("ExtrapolateFitResults: Assuming a Linux implementation");
    }
    // Finishes the line begun by either print with the URL prefix now in effect.
    System.out.println(" as " + URLPrefix);
  }

  /**
   * One-thread scheduler used by main only to force an exit after the timeout; main cancels it
   * with shutdownNow before its normal exit.
   */
  static ScheduledExecutorService scheduler = Executors.
      newScheduledThreadPool(1);
  /**
   * getExtrapolations reports the last fitted value sampled before this many hours, and the last
   * time the fit stays above LumLimit.
   */
  private static final double TimeLimit = 35.;
  private static final double LumLimit = 30.;
  /**
   * Whole-number format for the TimeLimit and LumLimit values shown in the HTML column titles.
   */
  private static final DecimalFormat NoFraction = new DecimalFormat("###0.");

  /**
   * Source names are matched case-insensitively: "both", "CDF", "D0", "Proton", and "PBar" or
   * "antiproton". Any other name throws IllegalArgumentException before a device is set.
   */
  public WeeklyLum(int store, String which, int skipfirst, int skiplast,
                      int project, double proj_stk_rt, double proj_stash) {
    super();
    if (store == 0) {
      _currentStore = Store.lastStore();
    }
    else {
      _currentStore = store;
    }
    _skipfirst = skipfirst;
    _skiplast = skiplast;
    _project = project;
    _proj_stk_rt = proj_stk_rt;
    _proj_stash = proj_stash;

    String device = "nothing";
    if (which.equalsIgnoreCase("both")) {
      // The "both" path sets the error to -1 and hands C:B0ILUM straight to the superclass
      // setDevice, leaving the local device variable unused.
      _error = -1.;
      super.setDevice("C:B0ILUM");
      System.out.println("Dumping data for the current store, " + _currentStore +
                         " for C:B0ILUM and C:D0ANLM");
    }
    else {
      if (which.equalsIgnoreCase("CDF")) {
        device = "C:B0ILUM";
        _error = 0.004;
      }
      else if (which.equalsIgnoreCase("D0")) {
        // The D0 device depends on the store number: stores 5800 and up read C:D0ANLM, earlier
        // ones C:D0ILUM.
        if (_currentStore >= 5800) {
          device = "C:D0ANLM";
        }
        else {
          device = "C:D0ILUM";
        }
        _error = 0.0015;
      }
      else if (which.equalsIgnoreCase("Proton")) {
        device = "C:FBIPNG";
        _error = 0.001;
      }
      else if (which.equalsIgnoreCase("PBar") ||
               which.equalsIgnoreCase("antiproton")) {
        device = "C:FBIANG";
        _error = 0.001;
      }
      else {
        throw new IllegalArgumentException("No such source as '" +
                                           which + "'");
      }
      setDevice(device);
      System.out.println("Dumping data for the current store, " +
                         _currentStore + " for device=" + device);
    }
  }

  //////////////////////////////////////////////////////////////////////
  //                    PLOT FIT RESULTS                              //
  //////////////////////////////////////////////////////////////////////
  /**
   * This method prepares a plot of the fit results and graphs it into the
   * defined directory.
   */
  @Override
  public void plotOneFit(String xTitle, String yTitle, String directory,
                         String fileName, IFitResult result,
                         IDataPointSet dps) {
    // Draws the data red and the fitted function blue over 0–48 hours, then writes the image. Any
    // exception during plotting is printed and swallowed, so the data file is still written
    // afterward.
    if (AidaHelper.tree == null) {
      AidaHelper.getMe();
    }
    // Requests headless AWT so the plot can be rendered and written without a display.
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
      super.setStyle(regionStyle);
      IPlotterStyle style1 = pf.createPlotterStyle();
      style1.dataStyle().markerStyle().setParameter("color", "red");
      IPlotterStyle style2 = pf.createPlotterStyle();
      style2.dataStyle().markerStyle().setParameter("color", "blue");

      plotter.region(0).setXLimits(0., 48.);
      // Y range gets 2% headroom above the largest y value; a peak of 250 gives an upper limit of
      // 255.
      double maxY = 1.02 * dps.upperExtent(1);
			  plotter.region(0).setYLimits(0., maxY);

     plotter.region(0).plot(dps, style1);
	plotter.region(0).plot(result.fittedFunction(), style2);

      plotter.region(0).style().setParameter("showStatisticsBox", "true");

      // For a user name starting with "nobody", user.home and java.io.tmpdir are pointed at fixed
      // paths before the image is written.
      if (System.getProperty("user.name").startsWith("nobody")) {
        System.setProperty("user.home",
                           "/export/users/html_write/AltLumTables");
        System.setProperty("java.io.tmpdir", "/tmp");
      }
      // Image path is directory/fileName plus the inherited GRAPHICS_FILE_TYPE extension, which is
      // also passed as the output format.
      String fullName = directory +
                        "/" + fileName + "." + GRAPHICS_FILE_TYPE;
      plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);
      System.out.println("Wrote 1 " + fullName + " at " + new java.util.Date());
      // Regions are destroyed and references dropped before gc, releasing plotter memory between
      // successive plots.
      plotter.destroyRegions();
      plotter = null;
      pf = null;
      System.gc();
    }
    catch (Exception exp) {
      System.out.println(fileName + exp);
      exp.printStackTrace();
    }

    // Runs after the try block, so the .xls table is written even if the image failed. The null
    // second set makes dumpDataFile treat dps2 as empty.
    dumpDataFile(result.fittedFunction(), null, null, null, dps, null,
                 directory + "/" + fileName);
  }

  /**
   * Plots up to four fitted functions plus many optional data sets, first integrating result1 by
   * the trapezoid rule across the data and on to 48 hours. dps1 and result1 must be non-null;
   * every other set is optional, except the integral sets in each group plotted together. The
   * annotation block runs only when dpsPb is non-null.
   */
  public void plotOneFit(String xTitle, String yTitle, String directory,
                         String fileName, IFunction result1, IFunction result2,
                         IFunction result3, IFunction result4, IDataPointSet dps1,
			 IDataPointSet dps2, IDataPointSet dpsR, IDataPointSet dpsA,
                         IDataPointSet dpsPb, IDataPointSet ilDPS,
			 IDataPointSet int1, IDataPointSet int2, IDataPointSet lumnext,
                         IDataPointSet int1r, IDataPointSet int2r, IDataPointSet lumnextr,
			 IDataPointSet int1proj, IDataPointSet int2proj,IDataPointSet lumnextproj) {
    if (AidaHelper.tree == null) {
      AidaHelper.getMe();
    }
    System.setProperty("java.awt.headless", "true");

/*
* This next bit is to calculate the integral luminosity over the time range
*/
     IDataPointSet dpsI = null;
     // One-element argument array reused for every IFunction.value call.
     double temp[] = new double[1];
     double lastLumCalc = 0.;
     // A trapezoid step of 0.5 h at an average fit of 100 adds 0.5*100*3.6 = 180 to the integral.
     double LUM_TO_NB = 60.*60./1000.;  // seconds per hour / 1000
     double integralY1 = 0.;
     double integralY1skip = 0.;
     double intnext3hr = 0.;
     double intnext3hrp = 0.;
     double lifetime24hr = 0.;
     // Initial luminosity for the lifetime comes from the first measured point. A value below 50
     // falls back to the fit's L0 parameter, and dps1 must hold at least one point.
     double initlum = dps1.point(0).coordinate(1).value();
	     if(initlum < 50.) initlum = result1.parameter("L0");
	     double lastLumCalcp = 0.;
	     // Set when the measured data ends, so that the 2.5-hour window and its marker start at
	     // the last integrated time.
	     double firstX = 0.;
     double lastX = 0;
     double thisStep;
     double x1;
     double fitY1;
        int i1 = 0;
        int size1 = dps1.size();
	int size0 = 300;
	// The buffers hold the point count plus 300. The 48-hour extension in 1/6-hour
	// steps adds up to 289 entries after the measured ones.
	size0 += size1;
        double t[] = new double[size0];
        double y[] = new double[size0];
      //
      // Integrate the fit over the measured points
      while (i1 < size1 - 1) {
        x1 = 999.;
        if (i1 < size1) {
          IDataPoint dp = dps1.point(i1);
            x1 = dp.coordinate(0).value();
         }
         // Incremented before storing, so t and y are filled from index 1 and index 0 stays zero.
         i1++;
         temp[0] = x1;
         fitY1 = result1.value(temp);
         thisStep = (x1 -lastX)*(.5*(fitY1+lastLumCalc))*LUM_TO_NB;
         integralY1 += thisStep;
           if(i1 >= _skipfirst)integralY1skip = integralY1skip + thisStep;
             t[i1] = x1;
	     // Stored divided by 50 so the integral fits on the luminosity axis, matching the "/ 50"
	     // in its legend.
	     y[i1] = integralY1skip/50.;
	   lastLumCalc = fitY1;
           lastX = x1;
           // Effective lifetime: 5/18 equals 1/3.6 and undoes LUM_TO_NB. A constant luminosity L
           // gives 24*L*3.6/L*(5/18) = 24 hours. If no sample lands strictly between 23.95 and
           // 24.05, the extension below sets it at its first step past 23.95.
           if(x1 < 24.05 && x1 > 23.95)lifetime24hr = integralY1/initlum*(5./18.);
      }

  // Extend the integral to 48 hours
  firstX = lastX;
  // Starts at the last integrated time, so the first pass has zero width and only seeds the fit
  // value. Later steps are 1/6 h: an average fit of 150 adds (1/6)*150*3.6 = 90.
  for (double moreX = lastX; moreX < 48.; moreX += (1. / 6.)) {
       temp[0] = moreX;
          fitY1 = result1.value(temp);
             thisStep = (moreX - lastX)*(.5*(fitY1+lastLumCalc))*LUM_TO_NB;
        integralY1 += thisStep;
	   // Sums only steps within 2.5 hours after the end of the data, the amount shown by the int3
	   // marker.
	   if(moreX-firstX <= 2.5)intnext3hr +=thisStep;
           // With _skiplast set, the partial integral is zeroed at every extension step, so the
           // plotted curve drops to zero past the data.
           if(_skiplast > 0)integralY1skip = 0.;
            else
              integralY1skip += thisStep;
                     t[i1] = moreX;
		       y[i1] = integralY1skip/50.;
	      lastLumCalc = fitY1;
               lastX = moreX;
        i1++;
        if(lifetime24hr == 0. && moreX > 23.95 && moreX - (1. / 6.) < 24.05)lifetime24hr = integralY1/initlum*(5./18.);
      }

DecimalFormat df2 = new DecimalFormat("####0");
// getDPSet turns the time and integral arrays into the plotted set dpsI. Its legend shows
// y[size1-1]*50, the unscaled partial integral at the last integrated point.
MinuitFits mfi = new MinuitFits(t,y,.01);
dpsI = mfi.getDPSet("Tevatron Data", "fit CDF integ lum / 50  (" +df2.format(y[size1-1]*50.) +" /nb)", 0 );


/*
* Done with the integration, now build and write the plot
*/
      try {
        IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
        IPlotter plotter = pf.create("Luminosities, 1/nb");
        plotter.createRegion();
        IPlotterRegion region1 = plotter.region(0);
        IPlotterStyle regionStyle = region1.style();
	// Statistics box is hidden when the ilDPS set is supplied and shown otherwise.
	if (ilDPS != null){
          regionStyle.setParameter("showStatisticsBox", "false");
	}
	else {
		regionStyle.setParameter("showStatisticsBox", "true");
	}
        regionStyle.xAxisStyle().setParameter("label", xTitle);
        regionStyle.yAxisStyle().setParameter("label", yTitle);
        super.setStyle(regionStyle);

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
        double maxY = 1.02 * dps1.upperExtent(1);
	// The upper limit takes 2% headroom over the larger of dps1 and dps2, then is raised to at
	// least 300. Maxima of 200 and 250 give 255, which becomes 300.
	if(dps2!= null && 1.02 * dps2.upperExtent(1) > maxY)maxY = 1.02*dps2.upperExtent(1);
		if(maxY < 300)maxY = 300;
			  plotter.region(0).setYLimits(0., maxY);

plotter.region(0).plot(dps1, style1);
	if(dps2!= null)plotter.region(0).plot(dps2, style2);
		if(dpsPb!= null)plotter.region(0).plot(dpsPb, style7);
		if (dpsA != null)plotter.region(0).plot(dpsA, style6);
		if(dpsR!=null)plotter.region(0).plot(dpsR, style3);
                // The integral curve dpsI is drawn only alongside ilDPS.
                if(dpsI!=null && ilDPS!=null)plotter.region(0).plot(dpsI,style4);
                if(ilDPS!=null)plotter.region(0).plot(ilDPS,style5);

	// result3 and result4 reuse the blue and purple styles of result1 and result2.
	plotter.region(0).plot(result1, style2);
	if(result2!=null)plotter.region(0).plot(result2, style3);
	if(result3!=null)plotter.region(0).plot(result3, style2);
	if(result4!=null)plotter.region(0).plot(result4, style3);

    if(dpsPb!=null) {
	  DecimalFormat df3 = new DecimalFormat("####0.0");
	// A single point at (10, 500) in white adds only a legend entry, showing the 24-hour lifetime
	// to one decimal.
	IDataPointSet dum3 = AidaHelper.DPSetFactory.create("dum3","Fit effective lifetime (24hr) = "+df3.format(lifetime24hr) +"hrs",2);
	dum3.addPoint();
	IDataPoint dp3 = dum3.point(0);
	dp3.coordinate(0).setValue(10.0);
        dp3.coordinate(1).setValue(500.0);
	plotter.region(0).plot(dum3,style9);

      // int2 and lumnext are plotted without null checks, so they must be supplied whenever int1
      // is.
      if(int1!=null){
      IDataPointSet int3 = AidaHelper.DPSetFactory.create("int3","fit integ lum in next 2.5 hrs /50 (" +df2.format(intnext3hr) +" /nb)",2);
	int3.addPoint();
	IDataPoint dp = int3.point(0);
        // Marker sits just before the end of the data at intnext3hr/50, with ±0.1 error bars.
        dp.coordinate(0).setValue(firstX-0.05);
	dp.coordinate(1).setErrorPlus(0.1);
	dp.coordinate(1).setErrorMinus(0.1);
        dp.coordinate(1).setValue(intnext3hr/50.);

	IDataPointSet dum2 = AidaHelper.DPSetFactory.create("dum2", "and 1.5hr penalty for shot setup :",2);
	dum2.addPoint();
	IDataPoint dp2 = dum2.point(0);
	dp2.coordinate(0).setValue(10.0);
        dp2.coordinate(1).setValue(500.0);


	// White sets are drawn only for their legend entries
	 plotter.region(0).plot(int3,style4);
	plotter.region(0).plot(int2,style9);
	plotter.region(0).plot(dum2,style9);
	plotter.region(0).plot(lumnext,style1);
	plotter.region(0).plot(int1,style2);
      }

	// int2r and lumnextr must be non-null whenever int1r is.
	if(int1r!=null){
            plotter.region(0).plot(int2r,style9);
            plotter.region(0).plot(lumnextr,style1);
            plotter.region(0).plot(int1r,style5);
	  }

        // Antiproton projection point at x = _project hours; it needs both a positive _project and
        // a non-null int1proj.
        if(_project > 0 && int1proj != null){
          IDataPointSet pb_proj = AidaHelper.DPSetFactory.create("pb_proj",
              "pbars at " + _project + " hrs into store (" +
              df2.format(_proj_pb) + " E10)", 2);
          pb_proj.addPoint();
          IDataPoint dp2 = pb_proj.point(0);
          dp2.coordinate(0).setValue(_project);
          dp2.coordinate(1).setValue(_proj_pb / 2.0);
          plotter.region(0).plot(pb_proj, style7);
        }

	// int2proj and lumnextproj must be non-null whenever int1proj is.
	if(int1proj!=null){
          plotter.region(0).plot(int2proj,style9);
          plotter.region(0).plot(lumnextproj,style1);
	  plotter.region(0).plot(int1proj,style5);
	}

	// Integrates result1 over 2.5 hours from _project in fixed 1/6-hour steps. lastLumCalcp starts
	// at 0, so the first step averages the fit with zero: a fit of 200 there adds
	// (1/6)*0.5*200*3.6 = 60.
	if(_project > 0){
	  for (double moreX = (double)_project; moreX < (double)_project+2.5; moreX += (1. / 6.)) {
            temp[0] = moreX;
            fitY1 = result1.value(temp);
            thisStep = (1. / 6.)*(.5*(fitY1+lastLumCalcp))*LUM_TO_NB;
            intnext3hrp = intnext3hrp+ thisStep;
            lastLumCalcp = fitY1;
            lastX = moreX;
	  }

	IDataPointSet int3p = AidaHelper.DPSetFactory.create("int3p","fit integ lum in next 2.5 hrs /50 (" +df2.format(intnext3hrp) +" /nb)",2);
	int3p.addPoint();
	IDataPoint dp = int3p.point(0);
        dp.coordinate(0).setValue((double)_project);
	dp.coordinate(1).setErrorPlus(0.1);
	dp.coordinate(1).setErrorMinus(0.1);
        dp.coordinate(1).setValue(intnext3hrp/50.);

	// Same legend-only label as in the int1 block, added for the projected window.
	IDataPointSet dum2 = AidaHelper.DPSetFactory.create("dum2", "and 1.5hr penalty for shot setup :",2);
	dum2.addPoint();
	IDataPoint dp2 = dum2.point(0);
	dp2.coordinate(0).setValue(10.0);
        dp2.coordinate(1).setValue(500.0);
	 plotter.region(0).plot(int3p,style4);
	 plotter.region(0).plot(dum2,style9);
	}

	 // White dummy sets that only add explanatory legend labels

		 	double dx[] = new double[2];
			double dy[] = new double[2];
			dx[0] = 10.0;
			dx[1] = 10.0;
			dy[0] = 500.0;
			dy[1] = 500.0;
			// Both legend-only sets hold two identical points at (10, 500) and are drawn in white.
			MinuitFits mfdum0 = new MinuitFits(dx,dy,0.01);
			IDataPointSet dum0 = mfdum0.getDPSet("dum0", "Some values scaled in order to fit on plot", 0.);
			MinuitFits mfdum1 = new MinuitFits(dx,dy,0.01);
			IDataPointSet dum1 = mfdum1.getDPSet("dum1", "() represent current unscaled values", 0.);
                      plotter.region(0).plot(dum0,style8);
		     plotter.region(0).plot(dum1,style9);

    } // done dumping all values

        // Same user-name check and path redirection as the single-fit overload, done before
        // writing.
        if (System.getProperty("user.name").startsWith("nobody")) {
          System.setProperty("user.home",
                             "/export/users/html_write/AltLumTables");
          System.setProperty("java.io.tmpdir", "/tmp");
        }
        String fullName = directory +
                          "/" + fileName + "." + GRAPHICS_FILE_TYPE;
        plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);
        System.out.println("Wrote 2 " + fullName + " at " + new java.util.Date());
        plotter.destroyRegions();
        plotter = null;
        pf = null;
        System.gc();
      }
      catch (Exception exp) {
        System.out.println(fileName + exp);
        exp.printStackTrace();
      }

/*
* So much for plotting.  Now write the data out
*/

    dumpDataFile(result1, result2, result3, result4, dps1,dps2,directory +"/" + fileName );
  }

 /**
   * Write all data into a tab delimited file
   */
   private void dumpDataFile(
     IFunction funct1, IFunction funct2, IFunction funct3,IFunction funct4, IDataPointSet dps1, IDataPointSet dps2, String fileName) {
    // Formats with one to three decimals: 12.34567 becomes "12.346" and 5 becomes "5.0".
    DecimalFormat df = new DecimalFormat("###0.0##");
    double temp[] = new double[1];
    // The table is tab-separated text even though it is given an .xls suffix.
    fileName += ".xls";

	double lastX = 0;
	double x1,x2,y1,y2;
	double fitY1,fitY2,fitY3,fitY4;
	int size1 = dps1.size();
	int size2 = 0;
	if(dps2!=null)size2 = dps2.size();
	double thisStep,thisStep3;
    double lastLumCalc = 0.;
    double lastLumCalc3 = 0.;
    double LUM_TO_NB = 60.*60./1000.;  // seconds per hour / 1000
    double integralY1 = 0.;
    double integralY1skip = 0.;
    double integralY3 = 0.;
    double integralY3skip = 0.;

    // Row times are hours offset from this inherited start timestamp; getThisDate turns each
    // offset into a calendar string.
    java.util.Date initialDate = new java.util.Date(getDate()[1]);
    GregorianCalendar initialCalendar = new GregorianCalendar();
    initialCalendar.setTime(initialDate);
    String line;

    try {
      FileOutputStream fs = new FileOutputStream(fileName);

	// The header grows one column for funct2. With funct3 it switches to the two-device layout,
	// which also needs funct4 because rows evaluate both.
	line ="Time\tDate\tStoreData\tFitResults\tIntegral\n";
	if(funct2!=null)line="Time\tDate\tStoreData\tFitResults1\tFitResults2\tIntegral\n";
	if(funct3!=null){line="Time\tDate\tCDFLum\tModExpFitCDFLum\tModOneOverTimeCDFLum\tIntegralCDFModExp\t";
	// Extra tab reserves the partial-integral column that rows write only when a skip option is
	// set.
	if(_skipfirst>0||_skiplast>0)line+="\t";
	line+="\tD0Lum\tModExpFitD0Lum\tModOneOverTimeD0Lum\tIntegralD0ModExp\t";
	if(_skipfirst>0||_skiplast>0)line+="\t";
	line+="\tAveLum\tAveFitLum\tIntegralAve\n";
	                }
	fs.write(line.getBytes() );
   int i1 = 0;
   int i2 = 0;
    // Merges the two sets by time. The loop continues while either set has more than one point
    // left, and an exhausted set reads as x = 999 so the other always wins.
    while (i1 < size1 - 1 || i2 < size2 - 1) {
      x1 = 999.;
      y1 = 0;
      if (i1 < size1) {
        IDataPoint dp1 = dps1.point(i1);
        x1 = dp1.coordinate(0).value();
      y1 = dp1.coordinate(1).value();
      }
       x2 = 999.;
      y2 = 0;
      if (i2 < size2) {
        IDataPoint dp2 = dps2.point(i2);
        x2 = dp2.coordinate(0).value();
	y2 = dp2.coordinate(1).value();
      }
     // Times within 0.001 h share a row and both indices advance. Otherwise the earlier point gets
     // its own row with the other side's value set to 0: x1 = 1.0 and x2 = 1.5 give a row at 1.0
     // with y2 = 0.
     if (x1-x2 < -.001){x2=x1;y2=0;i1++;}
	else if(x2-x1 < -.001){x1=x2;y1=0;i2++;}
	else{
	 i1++;
         i2++;
	}
      temp[0] = x1;
      fitY1 = funct1.value(temp);
	line= df.format(x1) +"\t";
	line +=getThisDate(initialCalendar,x1);
	line+="\t"+df.format(y1) +"\t"+df.format(fitY1);
	fitY2 = 0.;
	if(funct2!=null){
	  fitY2 = funct2.value(temp);
          line+="\t"+ df.format(fitY2);
	}
          // Trapezoid from the previous row's time and fit value; both start at 0, as in
          // plotOneFit.
          thisStep = (x1 -lastX)*(.5*(fitY1+lastLumCalc))*LUM_TO_NB;
            integralY1 += thisStep;
	   if(i1 >= _skipfirst)integralY1skip = integralY1skip + thisStep;
	     if(i1 >= size1 - _skiplast)integralY1skip = 0.;
               lastLumCalc = fitY1;
	       line= line+"\t"+df.format(integralY1) +"\t";
	       if(_skipfirst>0||_skiplast>0)line+=df.format(integralY1skip);

	if(funct3!=null){
	  fitY3 = funct3.value(temp);
	  fitY4 = funct4.value(temp);
	  line+="\t"+df.format(y2)+"\t"+ df.format(fitY3) +"\t"+df.format(fitY4);
          thisStep3 =(x1 -lastX)*(.5*(fitY3+lastLumCalc3))*LUM_TO_NB;
            integralY3 += thisStep3;
	    // The second integral tests its skip limits against i2 and size2 rather than the first
	    // set's counters.
	    if(i2 >= _skipfirst)integralY3skip = integralY3skip + thisStep3;
	    if(i2 >= size2 - _skiplast)integralY3skip = 0.;
	      lastLumCalc3 = fitY3;
              line += "\t"+df.format(integralY3) +"\t";
	      if(_skipfirst>0||_skiplast>0)line+=df.format(integralY3skip);
	      // Averages treat a missing side as 0. The fit average divides the four fit values by 4,
	      // with fitY2 as 0 when funct2 is absent.
	      line += "\t"+df.format((y1+y2)/2.0)
	                +"\t"+df.format((fitY1+fitY2+fitY3+fitY4)/4.0)
	                +"\t"+df.format((integralY1+integralY3)/2.0);
	    }
    lastX = x1;
   line += "\n";
	    fs.write(line.getBytes() );
    }

   // Extends the table with fitted values to 48 hours; the data columns are written as "0". The
   // first pass repeats the last row's time with a zero-width step. The time and first fit column
   // use Double.toString, giving values like 12.166666666666666.
   for (double moreX = lastX; moreX <48; moreX += (1. / 6.)) {
       temp[0] = moreX;
          fitY1 = funct1.value(temp);
	line= moreX+"\t";
	line +=getThisDate(initialCalendar,moreX);
	line+="\t" + "0" +"\t"+fitY1;
	fitY2 = 0.;
	if(funct2!=null){
	  fitY2 = funct2.value(temp);
          line+="\t"+ df.format(fitY2);
	}
          thisStep =(moreX -lastX)*(.5*(fitY1+lastLumCalc))*LUM_TO_NB;
            integralY1 += thisStep;
           if(_skiplast > 0)integralY1skip = 0.;
            else
              integralY1skip += thisStep;

               lastLumCalc = fitY1;
	       line= line+"\t"+df.format(integralY1) +"\t";
	         if(_skipfirst>0||_skiplast>0)line+=df.format(integralY1skip);

        if(funct3!=null){
	  fitY3 = funct3.value(temp);
	  fitY4 = funct4.value(temp);
	  line+="\t" + "0" +"\t"+ df.format(fitY3) +"\t"+df.format(fitY4);
          thisStep3 = (moreX -lastX)*(.5*(fitY3+lastLumCalc3))*LUM_TO_NB;
            integralY3 += thisStep3;
	    if(_skiplast>0)integralY3skip = 0.;
            else
              integralY3skip += thisStep3;
	       lastLumCalc3 = fitY3;
	       line += "\t"+df.format(integralY3) +"\t";
	       if(_skipfirst>0||_skiplast>0)line+=df.format(integralY3skip);
	       line += "\t"+"0"+"\t"+
                     df.format((fitY1+fitY2+fitY3+fitY4)/4.0)+"\t"+df.format((integralY1+integralY3)/2.0);
         }
                lastX = moreX;
     line += "\n";
              fs.write(line.getBytes() );
      }
       fs.close();
     }catch (Exception e) {
       System.out.println("File open error for " + fileName + ": " + e + "\n");
       e.printStackTrace();
     }
   }

  /* ===========================================================*
* Effective lifetime in hours: the fitted luminosity integrated over
* the first 24 hours, divided by the initial luminosity.
*/
 public double getLifetime(IFunction result, IDataPointSet dps){

   // Integrates the fit from 0 to 24 hours in 1/6-hour steps. The zero-width first pass seeds
   // lastLumCalc with the fit at time 0, unlike the integrations in plotOneFit. initlum falls back
   // to L0 below 50.
   double temp[] = new double[1];
   double lastLumCalc = 0.;
   double LUM_TO_NB = 60.*60./1000.;  // seconds per hour / 1000
   double life24hr = 0.;
   double initlum = dps.point(0).coordinate(1).value();
	     if(initlum < 50.) initlum = result.parameter("L0");


        double lastX = 0;
	double fitY1,thisStep;

 for (double moreX = lastX; moreX <=24.; moreX += (1. / 6.)) {
       temp[0] = moreX;
          fitY1 = result.value(temp);
             thisStep = (moreX - lastX)*(.5*(fitY1+lastLumCalc))*LUM_TO_NB;
        life24hr+= thisStep;
	      lastLumCalc = fitY1;
               lastX = moreX;
      }
   // 1000/3600 cancels the 3.6 in LUM_TO_NB. A constant fit of 200 gives 24*200*3.6 = 17280, and
   // 1000*17280/200/3600 = 24 hours.
   life24hr =  1000.*life24hr/initlum/3600.;
	 return life24hr;
 }


  private String getThisDate(GregorianCalendar initialCalendar, double x) {
      // Clones so the shared starting calendar is unchanged between rows.
      Calendar cal = (Calendar) initialCalendar.clone();
      // Hours are converted to whole seconds, truncating the fraction: x = 1.5 adds 5400 seconds.
      cal.add(Calendar.SECOND, (int) (x * 60 * 60));
      // Calendar months count from 0, hence the +1. Fields are not zero-padded, so minute 5 prints
      // as "5".
      return cal.get(Calendar.MONTH) + 1 + "/" + cal.get(Calendar.DAY_OF_MONTH) +
          "/" + cal.get(Calendar.YEAR) +
          " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) +
          ":" + cal.get(Calendar.SECOND);
    }

/**
 * Empty override, so calling doAllFits on this class does nothing.
 */
@Override
public void doAllFits(boolean i){}

/**
 * Builds the page head, stylesheet link and heading, then opens a 12-column table whose rows come
 * from elsewhere. makeHTMLFooter closes that table.
 */
private String makeHTMLHeader(int setNum,String fitTitle) {
        String line = "<html>\n";
        line += "<head><title>Fit results for set number "+setNum+"</title>\n";
	line += "<LINK REL='STYLESHEET' HREF='" + STYLESHEET + "' TYPE='text/css'>\n";
        line += "<body>";
        line += "<h1>'"+fitTitle+"' fit for store #"+_currentStore+" set #"+setNum+"</h1>\n";
        line +=
        "<p><a href='http://decayfits.example/tevatronDecayFits/key.html'>The description of these fits is found here</a>.</p>\n";
        line += "<table><tr><th>Device</th><th>Bunch</th>"+
                "<th>L0</th><th>Tau</th><th>C1</th><th>C2</th>"+
                "<th>Quality</th><th>Data</th>"+
                "<th>lifetime(24hr)</th><th>Lum@"+NoFraction.format(TimeLimit) +"hrs</th><th>Time@"+NoFraction.format(LumLimit) +"E30</th>"+
                "<th>Pts Used</th></tr>\n";
        return line;
    }

    /**
     * Closes the table opened by makeHTMLHeader and ends the page.
     */
    private String makeHTMLFooter() {
        String line = "\n";
        line += "</table><hr>";
        line +=
        "<p>Return to the <a href='/fitimages/currentStore/index.php'>Tevatron Decay Fit jump page</a> for the current store</a></p>\n";
        line += "</body></html>";
        return line;
    }

    /**
     * Display names for four fit formulas.
     */
    private String[] fitTitle = {"Modified Exponential", "One-over-time",
                                "Modified one-over-time",
                                "Exponential (2 hours)"};

 /**
  * Samples the fit every 1/6 h over 0–48 hours, keeping the last value sampled before TimeLimit
  * and the last time the fit exceeds LumLimit (0 if it never does). A fit crossing 30 at 20.1 h
  * gives 20.0. A nonzero which links the luminosity cell to calcLum.php with the fitted parameters
  * and formula number.
  */
 private String getExtrapolations(IFitResult result,int which){

   // This does an extrapolation based on the fit
        IFunction funct = result.fittedFunction();
		DecimalFormat df = new DecimalFormat(
	    		    			    "###0.000");
	double timeOfLum = 0.;
	double lumAtTime = 0.;
        double y[] = new double[1];
        for (double x = 0; x < 48.; x += (1. / 6.)) {
          y[0] = x;
          double fitY = funct.value(y);
		 if (x < TimeLimit) lumAtTime = fitY;
          if (fitY > LumLimit) timeOfLum = x;
        }
      	if(which != 0){
          double L0 = result.fittedParameter("L0");
     	  double TAU = result.fittedParameter("TAU");
          double C1 = result.fittedParameter("C1");
    	  double C2 = result.fittedParameter("C2");

	   String args = "?L0=" + L0 + "&Tau=" + TAU + "&C1=" + C1 +
                                "&C2=" + C2 + "&formula=" + which;
          return "<td><a href='calcLum.php" + args + "'>" +
                df.format(lumAtTime) + "</a></td><td>" +df.format(timeOfLum) +
                "</td>\n";
	}
	else
        return "<td>" + df.format(lumAtTime) + "</td><td>" +df.format(timeOfLum) +
                "</td>\n";
     }

	/**
	 * Positional arguments are hourOfDay, weeks, skipfirst, skiplast, project, projection rate,
	 * stash and timeout in minutes. A missing argument keeps its default, and a malformed one
	 * throws NumberFormatException. which and currentStore are fixed and only appear in the final
	 * message.
	 */
	public static void main(String args[]){
	 String which = "CDF";
	 int hourOfDay=999;
	 int numberOfWeeks=53;
	 int currentStore=0;
	 int skipfirst=0;
	 int skiplast=0;
	 int project=0;
	 double proj_stk_rt=24.;
         double proj_stash = 0;
	 int timeout=60;

         if (args.length > 0) {
        hourOfDay = Integer.parseInt(args[0]);
        if (args.length > 1) {
          numberOfWeeks = Integer.parseInt(args[1]);
        }
        if (args.length > 2) {
          skipfirst = Integer.parseInt(args[2]);
        }
        if (args.length > 3) {
          skiplast = Integer.parseInt(args[3]);
        }
        if (args.length > 4) {
          project = Integer.parseInt(args[4]);
        }
        if (args.length > 5) {
          // Parsed as float and widened to double.
          proj_stk_rt = Float.parseFloat(args[5]);
        }
        if (args.length > 6) {
          proj_stash = Float.parseFloat(args[6]);
        }
        if (args.length > 7) {
          timeout = Integer.parseInt(args[7]);
        }
          }

		// Exit if the run takes longer than the timeout (minutes)
		scheduler.schedule(
                      new Runnable() {
                        @Override
                        public void run(){System.exit(1);}
                      }, timeout*60, TimeUnit.SECONDS);

                Utilities.setInsideFireWall(insideFW);
                // Fixed at 0; setting it to 1 prints the library path and environment with
                // colon-separated entries split onto lines.
                int debug=0;
		if (debug == 1){
			 System.out.println("java.library.path='"+filter(System.getProperty("java.library.path"))+"'");
                         Map<String,String> env = System.getenv();
			 for (String key : env.keySet()){
                                System.out.println(key+": '"+filter(env.get(key))+"'");
			 }
                         System.out.println("classpath='"+System.getenv("classpath")+"'");
		}
		// A 10-minute step at an average of 100 adds 600*100*1e-6 = 0.06.
		double LUM_TO_PB = 1./1000000.;
	    Date endDate = new Date();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(endDate);
		// An hour below 24 moves the end to that hour on the hour. The default of 999 keeps the
		// current time.
		if(hourOfDay < 24){
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND,0);
		}
		endDate = cal.getTime();
		int interval = numberOfWeeks;
		// The first window is the oldest week, and later windows move forward 7 days each. With 3
		// weeks the windows are now-21..now-14, now-14..now-7 and now-7..now days; cal stays equal
		// to initialDate at each week's start.
		cal.add(Calendar.DAY_OF_MONTH,-(interval-1)*7);
        endDate = cal.getTime();
		cal.add(Calendar.DAY_OF_MONTH,-7);
		Date initialDate = cal.getTime();
        GregorianCalendar cal2 = new GregorianCalendar();
		// Cutoff that selects C:D0ANLM for windows ending after it and C:D0ILUM otherwise.
		cal2.set(2007,12,13);
		Date d0date = cal2.getTime();
		Date thisDate = initialDate;
	   double [] weeklyStoreHours;
	   double [] weeklyIntLum;
	   double [] weeklyStoreHoursDaily;
	   double [] weeklyIntLumDaily;
       double [] dailyStoreHours;
	   double [] dailyIntLum;
	   weeklyStoreHours = new double[interval];
	   weeklyIntLum= new double[interval];
	   weeklyStoreHoursDaily = new double[interval*7];
	   weeklyIntLumDaily = new double[interval*7];
		   dailyStoreHours = new double[interval*7];
		   dailyIntLum = new double[interval*7];
		   // Ten-minute sampling step: 7*24*60/10 = 1008 samples per week.
		   int step=10;
		   for(int j=0;j<interval;j++){
			   System.out.println(initialDate+" "+endDate );
	    D44Variable b0ilum = new D44Variable();
            try {
                // Reads the archive source first and falls back to the experiment's own source
                // only after an exception.
                b0ilum.fetchOnLineData(initialDate, endDate, "C:B0ILUM", "ArkIv");
            } catch( Exception e ) {
               System.out.println("Exception caught: " + e);
               try {
                   b0ilum.fetchOnLineData(initialDate, endDate, "C:B0ILUM", "CDF");
                } catch( Exception e1 ) {
                    System.out.println("Exception caught: " + e1); 
                }
            }
            D44Variable d0anlm = new D44Variable();
	    if(endDate.after(d0date)){
			    try {
                d0anlm.fetchOnLineData(initialDate, endDate, "C:D0ANLM", "ArkIv");
            } catch( Exception e ) {
               System.out.println("Exception caught: " + e);
               try {
                   d0anlm.fetchOnLineData(initialDate, endDate, "C:D0ANLM", "D0");
                } catch( Exception e1 ) {
                    System.out.println("Exception caught: " + e1); 
                }
            }
	    } else { // earlier data use C:D0ILUM instead
		    try {
                d0anlm.fetchOnLineData(initialDate, endDate, "C:D0ILUM", "ArkIv");
            } catch( Exception e ) {
               System.out.println("Exception caught: " + e);
               try {
                   d0anlm.fetchOnLineData(initialDate, endDate, "C:D0ILUM", "D0");
                } catch( Exception e1 ) {
                    System.out.println("Exception caught: " + e1); 
                }
            }
	    }
		        boolean fixed = false;
		        for(int i= 0; i< 7*24*60/step; i++){
			int iweek = j;
			if(iweek >= 0){
			  // Day index across the whole span: week 1, sample 300 gives 7 + 3000/1440 = 9.
			  int iday = iweek*7+i*step/24/60;
		    double cdflum = b0ilum.getValueNearTime(0,thisDate.getTime());
		    double d0lum = d0anlm.getValueNearTime(0,thisDate.getTime());
		     // A sample counts as store time only when the CDF value exceeds 20. The luminosity
		     // added is the average of the two devices.
		     if(cdflum >20.){
			     weeklyStoreHours[iweek]+=step/60.;
                 weeklyIntLum[iweek] += LUM_TO_PB*step*60.*(cdflum+d0lum)/2.;//convert to # pb
				 // Daily values are multiplied by 7 so that one day reads on the same scale as a
				 // weekly total.
				 dailyIntLum[iday] += 7.* LUM_TO_PB*step*60.*(cdflum+d0lum)/2.;
				 dailyStoreHours[iday] += 7*step/60.;
				 // Each sample is added to its own day and the next six, clipped at the array end.
				 // Each entry therefore holds the sum of that day and the six before it.
				 for (int ii=0;ii<7;ii++){
					 if(iday + ii <interval*7 ) {
				         weeklyStoreHoursDaily[iday + ii]+=step/60.;
				         weeklyIntLumDaily[iday + ii] +=LUM_TO_PB*step*60.*(cdflum+d0lum)/2.;
                     };
				 }
		     }
		     // set(year, month, day) keeps the time of day at construction, so the window is one
		     // day long starting at the current clock time. The fixed flag limits the addition of
		     // 17.6 hours and 8.463 to once per weekly window.
		     GregorianCalendar cal3 = new GregorianCalendar();
		     cal3.set(2010,2,12);
		     GregorianCalendar cal4 = new GregorianCalendar();
		     cal4.set(2010,2,13);
			 if (!fixed && thisDate.compareTo(cal3.getTime())>=0 && thisDate.compareTo(cal4.getTime())<0){//fill in the missing CDF+D0 values for 3/12/10
				 fixed = true;
                                 weeklyStoreHours[iweek]+=19.-1.4;
				 weeklyIntLum[iweek] += 8.463;
			 }
	    // cal and thisDate advance together, so after 1008 steps cal sits at the window end for
	    // the week shift below.
	    cal.add(Calendar.MINUTE,step);
	    thisDate = cal.getTime();
			}
		}
    cal.add(Calendar.DAY_OF_MONTH,7);
    endDate = cal.getTime();
    cal.add(Calendar.DAY_OF_MONTH,-7);
    initialDate = cal.getTime();
			   System.out.println(j + " "+weeklyStoreHours[j]+ " "+ weeklyIntLum[j]);
		   }
		   for(int i=0;i<interval*7;i++){
			   System.out.println(i +" "+weeklyStoreHoursDaily[i]+ " "+ weeklyIntLumDaily[i] +" "+dailyStoreHours[i]+ " "+ dailyIntLum[i]);
		   }
		   for(int i=0;i<interval;i++){
                   System.out.println(i +" "+weeklyStoreHours[i]+ " "+ weeklyIntLum[i] );
		   }

		   System.out.println( 7 +" ");

		   if (AidaHelper.tree == null) {
                      AidaHelper.getMe();
		   }
                   System.setProperty("java.awt.headless", "true");

				   try {
					   IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
					   IPlotter plotter = pf.create("Luminosities, 1/nb");
					   // Region 0 holds luminosity and region 1 store hours; each gets its own
					   // axis labels.
					   plotter.createRegions(1, 2);
					   IPlotterRegion region = plotter.region(0);
					   IPlotterRegion region1 = plotter.region(1);
					   IPlotterStyle regionStyle = region.style();
					   region1.style().setParameter("showStatisticsBox", "false");
					   region1.style().xAxisStyle().setParameter("label", "date");
			                   region1.style().yAxisStyle().setParameter("label", "store hours");
					   region.style().setParameter("showStatisticsBox", "false");
					   region.style().xAxisStyle().setParameter("label", "date");
			                   region.style().yAxisStyle().setParameter("label", "integrated luminosity (1/pb)");
					   setStyle(regionStyle);

					   IPlotterStyle style1 = pf.createPlotterStyle();
					   style1.dataStyle().markerStyle().setParameter("color", "red");
					   style1.dataStyle().lineStyle().setParameter("color", "red");
					   IPlotterStyle style2 = pf.createPlotterStyle();
					   style2.dataStyle().markerStyle().setParameter("color", "blue");
					   IDataPointSet wsh = AidaHelper.DPSetFactory.create("wsh", "weekly", 2);
					   IDataPointSet wil = AidaHelper.DPSetFactory.create("wil", "weekly", 2);


					   // Weekly points sit at day (week+1)*7 with ±3-day bars: week 0 is drawn at
					   // day 7, spanning days 4 to 10.
					   for(int iweek=0;iweek<interval;iweek++){
					   wsh.addPoint();
					   IDataPoint dp = wsh.point(iweek);
					   dp.coordinate(0).setValue((iweek+1)*7);
					   dp.coordinate(0).setErrorPlus(3);
                       dp.coordinate(0).setErrorMinus(3);
                       dp.coordinate(1).setValue(weeklyStoreHours[iweek]);
					   wil.addPoint();
					   IDataPoint dp1 = wil.point(iweek);
					   dp1.coordinate(0).setValue((iweek+1)*7);
					   dp1.coordinate(0).setErrorPlus(3);
                       dp1.coordinate(0).setErrorMinus(3);
                       dp1.coordinate(1).setValue(weeklyIntLum[iweek]);
					   }
					   // Vertical markers at the first day of each month
					   IDataPointSet month = AidaHelper.DPSetFactory.create("month", " ", 2);
					   IDataPointSet monthl = AidaHelper.DPSetFactory.create("month", " ", 2);
					   int imonth=0;
					   endDate = new Date();
					   // Walks the days from midnight 7*interval days ago; day 1 of each month
					   // gets a marker at iday - 0.5. The marker runs from -10 up 178 on the hours
					   // plot and from -5 up 85 on the luminosity plot, past their axis tops.
					   cal.setTime(endDate);
			           cal.set(Calendar.HOUR_OF_DAY, 0);
     		                   cal.set(Calendar.MINUTE, 0);
					   cal.set(Calendar.SECOND,0);
					   cal.add(Calendar.DAY_OF_MONTH,-7*interval);
					   for(int iday=0;iday<interval*7; iday++){
						   if(cal.get(Calendar.DAY_OF_MONTH) == 1){
							   System.out.println(cal.get(Calendar.MONTH) +" "+cal.get(Calendar.DAY_OF_MONTH)+" "+iday+" "+imonth);
							   month.addPoint();
							   IDataPoint dp = month.point(imonth);
							   dp.coordinate(0).setValue(iday-.5);
							   dp.coordinate(1).setErrorPlus(178);
							   dp.coordinate(1).setErrorMinus(0);
							   dp.coordinate(1).setValue(-10.);
							   monthl.addPoint();
							   IDataPoint dpl = monthl.point(imonth);
							   dpl.coordinate(0).setValue(iday-.5);
							   dpl.coordinate(1).setErrorPlus(85);
							   dpl.coordinate(1).setErrorMinus(0);
							   dpl.coordinate(1).setValue(-5.);
							   imonth ++;
						   }
			cal.add(Calendar.DAY_OF_MONTH,1);
					   }

					   plotter.region(1).plot(wsh,style2);
					   plotter.region(1).plot(month);
					   plotter.region(0).plot(wil,style1);
					   plotter.region(0).plot(monthl);
					   IDataPointSet wshd = AidaHelper.DPSetFactory.create("wshd", "daily x7", 2);
					   IDataPointSet wild = AidaHelper.DPSetFactory.create("wild", "daily x7", 2);
					   // Daily ×7 totals, one point per day at x = iday with ±0.5 bars.
					   for(int iday=0;iday<interval*7; iday++){
					   wshd.addPoint();
					   IDataPoint dp = wshd.point(iday);
					   dp.coordinate(0).setValue(iday);
					   dp.coordinate(0).setErrorPlus(.5);
                       dp.coordinate(0).setErrorMinus(.5);
                       dp.coordinate(1).setValue(dailyStoreHours[iday]);
					   wild.addPoint();
					   IDataPoint dp1 = wild.point(iday);
					   dp1.coordinate(0).setValue(iday);
					   dp1.coordinate(0).setErrorPlus(.5);
                       dp1.coordinate(0).setErrorMinus(.5);
                       dp1.coordinate(1).setValue(dailyIntLum[iday]);
					   }
					   // 168 is the number of hours in a week; the luminosity axis is fixed at
					   // 0–80.
					   plotter.region(1).setYLimits(0., 168.);
			                   double maxY = 80.;
			  				  plotter.region(0).setYLimits(0., maxY);

					   // Written under the OS-dependent DirectoryPrefix chosen in the static
					   // initializer.
					   String fullName = DirectoryPrefix +
							   "/" + "weeklylumstorehrs" + "." + GRAPHICS_FILE_TYPE;

					   plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);
					   System.out.println("Wrote 1 " + fullName + " at " + new java.util.Date());
					   plotter.destroyRegions();
					   plotter = null;
					   pf = null;
					   System.gc();
				   }
				   catch (Exception exp) {
					   System.out.println(exp);
					   exp.printStackTrace();
				   }
		// Cancels the pending timeout exit before exiting normally with status 0.
		scheduler.shutdownNow();
		System.out.println("Completed fits for '" +
				which + "' for the store #" + currentStore);
		System.exit(0);
	}

	private static String filter(String string){
                // Splits colon-separated path lists onto tab-indented lines; the argument must be
                // non-null.
                return string.replaceAll(":","\n\t");
	}

}
