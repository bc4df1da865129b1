/*
 * Overlays the current store's luminosity data with the decay curves fitted to other stores whose
 * stored starting value was close, and writes an HTML page of plot links per fit method. main
 * reads a source and store, arms a watchdog that exits after a timeout, then runs doAllFits(true).
 * doAllFits reads the store's sets into a MyDataPointSet and queries the Fits database for similar
 * stores. It wraps each store's stored parameters in a MyIFunction and passes data and functions
 * to plotOneFit. The inner classes are small AIDA interface implementations, so computed points
 * and curves can go to the plotter.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import hep.aida.IAnnotation;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IFitResult;
import hep.aida.IFunction;
import hep.aida.IMeasurement;
import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;
import hep.aida.IPlotterRegion;
import hep.aida.IPlotterStyle;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OverlayFitResults extends GetAllFitResults
{
  /**
   * Single-thread scheduler that main uses for its watchdog task; shutdownNow in main cancels that
   * task after a normal run, so the timeout exit only fires on a run that overruns.
   */
  static ScheduledExecutorService es = Executors.newScheduledThreadPool(1);

  /**
   * An IFunction-implementing class so that I can pass a function defined by
   * MinuitFits to plotOneFit()
   */
  public class MyIFunction implements IFunction
  {
    /**
     * Fixed at four: the name array, the parameter array and every index loop here assume exactly
     * L0, TAU, C1 and C2 in that order.
     */
    private final static int NUM_PARAMS = 4;

    String title = null;
    String[] parameterNames = { "L0", "TAU", "C1", "C2" };
    double parameters[] = new double[NUM_PARAMS];
    /**
     * Does the real evaluation; value() passes x to it and never reads the parameters array, so
     * changing the parameters does not move the plotted curve.
     */
    MinuitFits.FunctEval fe = null;

    /**
     * Takes only the title from base; the curve comes from fe, and the four numbers are kept so
     * parameter(name) can report them, as plotOneFit does when it logs L0. A null base title
     * becomes "Fit".
     */
    public MyIFunction(IFunction base, MinuitFits.FunctEval fe, double L0, double TAU, double C1, double C2)
    {
      super();
      title = base.title();
      if (title == null) {
        title = "Fit";
      }

      this.fe = fe;

      parameters[0] = L0;
      parameters[1] = TAU;
      parameters[2] = C1;
      parameters[3] = C2;
    }

    @Override
    public String title()
    {
      return title;
    }

    public void setTitle(String title) throws IllegalArgumentException
    {
      this.title = title;
    }

    @Override
    public double value(double[] x)
    {
      // Only x[0] is read, matching dimension() of 1.
      return fe.evaluate(x[0]);
    }

    public int dimension()
    {
      return 1;
    }

    /**
     * Returns true for any argument without comparing anything.
     */
    public boolean isEqual(IFunction function)
    {
      dp.pln(0, "equal() called");
      return true;
    }

    /**
     * No gradient is offered: providesGradient() is false and this returns null, so callers must
     * not rely on it.
     */
    public double[] gradient(double[] x)
    {
      dp.pln(0, "gradient(double[]) called");
      return null;
    }

    public boolean providesGradient()
    {
      return false;
    }

    /**
     * These return the fit parameter names, not names for the x variable.
     */
    public String variableName(int index)
    {
      return parameterNames[index];
    }

    public String[] variableNames()
    {
      return parameterNames;
    }

    @Override
    public void setParameters(double[] values) throws IllegalArgumentException
    {
      dp.pln(1, "setParameters(double []) called");
      // Replaces the array reference, so later reads see the caller's array; parameter(name) still
      // indexes four entries, so an array shorter than four can make a lookup throw.
      parameters = values;
    }

    public double[] parameters()
    {
      return parameters;
    }

    public int numberOfParameters()
    {
      return NUM_PARAMS;
    }

    public String[] parameterNames()
    {
      return parameterNames;
    }

    @Override
    public void setParameter(String name, double value) throws IllegalArgumentException
    {
      // The value is ignored; only setParameters() changes the stored numbers.
      dp.pln(1, "setParameter(String, double) called");
    }

    @Override
    public double parameter(String name)
    {
      // Case-insensitive match against the four names, so "tau" returns parameters[1]; an unknown
      // name throws IllegalArgumentException.
      dp.pln(5, "parameter(" + name + ") called");

      for (int i = 0; i < NUM_PARAMS; i++) {
        if (parameterNames[i].equalsIgnoreCase(name)) {
          dp.pln(5, "\treturning [" + i + "] " + parameters[i]);
          return parameters[i];
        }
      }

      throw new IllegalArgumentException("No parameter named " + name);
    }

    /**
     * Same case-insensitive search as parameter(), but an unknown name yields 0, the index of L0,
     * instead of throwing.
     */
    public int indexOfParameter(String name)
    {
      dp.pln(0, "indexOfParameter(String) called");
      for (int i = 0; i < NUM_PARAMS; i++) {
        if (parameterNames[i].equalsIgnoreCase(name)) {
          return i;
        }
      }

      return 0;
    }

    /**
     * The annotation, codelet string and normalization parameter are all reported as null.
     */
    public IAnnotation annotation()
    {
      dp.pln(0, "annotation called");
      return null;
    }

    public String codeletString()
    {
      dp.pln(0, "codletString called");
      return null;
    }

    public String normalizationParameter()
    {
      dp.pln(0, "nromalizationParameter() called");
      return null;
    }
  }

  /**
   * An IMeasurement-implementing class simply a container for value
   */
  public class MyMeasurement implements IMeasurement
  {
    /**
     * Errors start at 0 and change only through the setters; MyDataPoint only ever sets the value.
     */
    double value = 0;
    double errorPlus = 0;
    double errorMinus = 0;

    public MyMeasurement(double v)
    {
      super();
      value = v;
    }

    @Override
    public double value()
    {
      return value;
    }

    public double errorPlus()
    {
      return errorPlus;
    }

    public double errorMinus()
    {
      return errorMinus;
    }

    @Override
    public void setValue(double newValue) throws IllegalArgumentException
    {
      value = newValue;
    }

    @Override
    public void setErrorPlus(double errorPlus) throws IllegalArgumentException
    {
      this.errorPlus = errorPlus;
    }

    @Override
    public void setErrorMinus(double errorMinus) throws IllegalArgumentException
    {
      this.errorMinus = errorMinus;
    }
  }

  /**
   * An IDataPoint-implementing class which is just an x-y pair, implemented as
   * IMeasurements
   */
  public class MyDataPoint implements IDataPoint
  {
    /**
     * Both coordinates exist from construction, so coordinate() never returns null and the
     * no-argument constructor yields the point (0, 0).
     */
    private MyMeasurement myX = new MyMeasurement(0);
    private MyMeasurement myY = new MyMeasurement(0);

    public MyDataPoint()
    {
      super();
      // Maybe we'll fill these in later
    }

    public MyDataPoint(double x, double y)
    {
      super();
      myX.setValue(x);
      myY.setValue(y);
    }

    public int dimension()
    {
      return 2;
    }

    @Override
    public IMeasurement coordinate(int index)
    {
      // Index 0 is x; every other index, including out-of-range ones, returns y.
      return (index == 0) ? myX : myY;
    }
  }

  /**
   * Our own IDataPointSet implementation, holding a list of x-y points.
   */
  public class MyDataPointSet implements IDataPointSet
  {
    private String myTitle = null;
    /**
     * Vector with initial capacity 0 that grows one slot per add; insertion order is point order,
     * which is the order doAllFits adds the sets in.
     */
    private Vector<IDataPoint> dataPoint = new Vector<IDataPoint>(0, 1);

    public MyDataPointSet(String title)
    {
      super();
      setTitle(title);
    }

    public IAnnotation annotation()
    {
      dp.pln(3, "annotation");
      return null;
    }

    public String title()
    {
      return myTitle;
    }

    public void setTitle(String title) throws IllegalArgumentException
    {
      myTitle = title;
    }

    public int dimension()
    {
      return 2;
    }

    public void clear()
    {
      dp.pln(2, "clear");
      dataPoint.clear();
    }

    public int size()
    {
      return dataPoint.size();
    }

    public IDataPoint point(int index)
    {
      return dataPoint.get(index);
    }

    /**
     * The bulk coordinate setters, the scale methods and the no-argument addPoint() only log;
     * points enter the set solely through addPoint(IDataPoint).
     */
    public void setCoordinate(int coordinate, double[] values, double[] errors) throws IllegalArgumentException
    {
      dp.pln(0, "MyDataPointSet.setCoordinate(3 args) called");
    }

    public void setCoordinate(int coordinate, double[] values, double[] errorsPlus, double[] errorsMinus) throws IllegalArgumentException
    {
      dp.pln(0, "MyDataPointSet.setCoordinate(4 args) called");
    }

    public IDataPoint addPoint() throws RuntimeException
    {
      dp.pln(0, "MyDataPoint.addPoint called");
      return null;
    }

    public void addPoint(IDataPoint point) throws IllegalArgumentException
    {
      dataPoint.add(point);
    }

    public void removePoint(int index) throws IllegalArgumentException
    {
      // Vector.remove shifts every later point down by one, so their indexes change.
      dataPoint.remove(index);
    }

    /**
     * Linear scan of one coordinate starting from point 0, so the set must hold at least one point
     * or Vector.get(0) throws ArrayIndexOutOfBoundsException; dimensions above 1 are rejected
     * first. With y values 3, 1, 2, dimension 1 gives 1.
     */
    public double lowerExtent(int dimension) throws IllegalArgumentException
    {
      if (dimension > 1) {
        throw new IllegalArgumentException("No dimension number " + dimension);
      }

      if (dimension == 0) {
        // time
        double min = dataPoint.get(0).coordinate(dimension).value();
        for (IDataPoint p : dataPoint) {
          if (p.coordinate(dimension).value() < min) {
            min = p.coordinate(dimension).value();
          }
        }
        return min;
      }
      else {
        // Lumi
        double min = dataPoint.get(0).coordinate(dimension).value();
        for (IDataPoint p : dataPoint) {
          if (p.coordinate(dimension).value() < min) {
            min = p.coordinate(dimension).value();
          }
        }
        return min;
      }
    }

    /**
     * Mirror of lowerExtent keeping the largest value; plotOneFit uses dimension 1 to size the y
     * axis, so an empty data set ends plotOneFit in its catch block without writing a file.
     */
    public double upperExtent(int dimension) throws IllegalArgumentException
    {
      if (dimension > 1) {
        throw new IllegalArgumentException("No dimension number " + dimension);
      }

      if (dimension == 0) {
        // time
        double max = dataPoint.get(0).coordinate(dimension).value();
        for (IDataPoint p : dataPoint) {
          if (p.coordinate(dimension).value() > max) {
            max = p.coordinate(dimension).value();
          }
        }
        return max;
      }
      else {
        // Lumi
        double max = dataPoint.get(0).coordinate(dimension).value();
        for (IDataPoint p : dataPoint) {
          if (p.coordinate(dimension).value() > max) {
            max = p.coordinate(dimension).value();
          }
        }
        return max;
      }
    }

    public void scale(double factor) throws IllegalArgumentException
    {
      dp.pln(0, "MyDataPointSet.scale(" + factor + ") called");
    }

    public void scaleValues(double factor) throws IllegalArgumentException
    {
      dp.pln(0, "MyDataPointSet.scaleValues(" + factor + ") called");
    }

    public void scaleErrors(double factor) throws IllegalArgumentException
    {
      dp.pln(0, "MyDataPointSet.scaleErrors(" + factor + ") called");
    }
  }

  // -----------------------
  // Begin OverlayFitResults
  // -----------------------
  protected int _currentStore = 0; // Default uses current store
  /**
   * Per-store output locations, each the inherited prefix plus "currentStore/", set in the
   * constructor; the DIR form is where files are written and the URL form is what the HTML links
   * point at.
   */
  protected String Current_URL_PREFIX = null;
  protected String Current_DIR_PREFIX = null;

  private static final double TimeLimit = 35;
  /**
   * getExtrapolations reports the last sampled time at which the fit is still above this value.
   */
  private static final double LumLimit = 30;

  /**
   * Store 0 means the latest store from Store.lastStore(). The source name picks the device and an
   * _error value case-insensitively; an unrecognized name throws IllegalArgumentException before
   * any device is set.
   */
  public OverlayFitResults(int store, String which)
  {
    if (store == 0) {
      _currentStore = Store.lastStore();
    }
    else {
      _currentStore = store;
    }

    String device = "nothing";
    if (which.equalsIgnoreCase("CDF")) {
      device = "C:B0ILUM";
      _error = 0.004;
    }
    else if (which.equalsIgnoreCase("D0")) {
      device = "C:D0ILUM";
      _error = 0.0015;
    }
    else if (which.equalsIgnoreCase("Proton")) {
      device = "C:FBIPNG";
      _error = 0.001;
    }
    else if (which.equalsIgnoreCase("PBar") || which.equalsIgnoreCase("anitproton")) {
      device = "C:FBIANG";
      _error = 0.001;
    }
    else {
      throw new IllegalArgumentException("No such source as '" + which + "'");
    }
    setDevice(device);

    Current_DIR_PREFIX = DIR_PREFIX + "currentStore/";
    Current_URL_PREFIX = URL_PREFIX + "currentStore/";

    dp.pln(0, "Dumping data for the current store, " + _currentStore + " for device=" + device);
  }

  /**
   * Create graphics file for the passed-in title and set
   * 
   * @param xTitle
   *          - The x title of the graph
   * @param yTitle
   *          - The y title of the graph
   * @param directory
   *          - The directory path to write to
   * @param fileName
   *          - The leaf name of the resulting graphics file
   * @param functs
   *          - The vector of fitted functions to use
   * @param dps
   *          - The data point set from which to draw
   */
  public void plotOneFit(String xTitle, String yTitle, String directory, String fileName, Vector<IFunction> functs,
      IDataPointSet dps)
  {
    // Calls AidaHelper.getMe() while its tree is still null, so analysisFactory is in place before
    // the plotter factory is requested; headless mode is set before any plotter is created, so no
    // display is needed.
    if (AidaHelper.tree == null) {
      AidaHelper.getMe();
    }
    System.setProperty("java.awt.headless", "true");

    try {
      IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
      IPlotter plotter = pf.create("Luminosities, 1/nb");
      plotter.createRegion();

      IPlotterRegion region1 = plotter.region(0);
      IPlotterStyle regionStyle = region1.style();
      // The statistics box is turned off while styling and turned back on after all curves are
      // plotted.
      regionStyle.setParameter("showStatisticsBox", "false");
      regionStyle.xAxisStyle().setParameter("label", xTitle);
      regionStyle.yAxisStyle().setParameter("label", yTitle);
      setStyle(regionStyle);

      // Set the style of the data points
      IPlotterStyle style1 = pf.createPlotterStyle();
      style1.dataStyle().markerStyle().setParameter("color", "red");
      // The x axis is fixed at 0 to 48 hours; y runs from 0 to 2 percent above the largest data
      // value, so a peak of 200 gives 204.
      plotter.region(0).setXLimits(0, 48);
      double maxY = 1.02 * dps.upperExtent(1);
      plotter.region(0).setYLimits(0, maxY);
      plotter.region(0).plot(dps, style1);

      // Draw in the fit using a different style
      for (IFunction f : functs) {
        dp.pln(2, "Adding function " + f.title() + ", L0=" + f.parameter("L0"));
        IPlotterStyle style = pf.createPlotterStyle();
         style.dataStyle().markerStyle().setParameter("color", "blue");
        plotter.region(0).plot(f, style);
      }

      plotter.region(0).style().setParameter("showStatisticsBox", "true");

      // So plotter knows where it is, by default
      if (System.getProperty("user.name").startsWith("nobody")) {
        System.setProperty("user.home", "/export/users/html_write/AltLumTables");
        System.setProperty("java.io.tmpdir", "/tmp");
      }

      // The graphics file type serves both as the file extension and as the format passed to
      // writeToFile.
      String fullName = directory + "/" + fileName + "." + GRAPHICS_FILE_TYPE;
      plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);
      dp.pln(0, "Wrote 1 " + fullName + " at " + new java.util.Date());
      // Regions are destroyed and the references cleared before a collection is requested; any
      // exception in the whole block is only logged, so the caller continues without the file.
      plotter.destroyRegions();
      plotter = null;
      pf = null;

      System.gc();
    }
    catch (Exception exp) {
      dp.pln(0, fileName + exp);
      exp.printStackTrace();
    }
    return;
  }

  /**
   * Writes tab-separated rows of time, measured value and one or two fit values to fileName plus
   * ".xls". It then continues the fit alone past the last data time in steps of 1/6 up to 48, with
   * 0 in the data column. When result2 is null, the fourth column is left out. Errors are printed,
   * not thrown.
   */
  private void dumpDataFile(IFitResult result1, IFitResult result2, IDataPointSet dps, String fileName)
  {
    DecimalFormat df = new DecimalFormat("###0.0##");
    double[] temp = new double[1];
    IFunction funct1 = result1.fittedFunction();
    IFunction funct2 = null;
    if (result2 != null) {
      funct2 = result2.fittedFunction();
    }

    fileName += ".xls";
    double lastX = 0;

    int size = dps.size();
    try {
      FileOutputStream fs = new FileOutputStream(removeColon(fileName));

      String line = "Time\tStoreData\tFitResults\n";
      fs.write(line.getBytes());

      // First do the data
      for (int i = 0; i < size; i++) {
        IDataPoint dp = dps.point(i);

        // lastX tracks the latest x written, so the extension loop below starts where the data
        // stopped; with no points it starts at 0.
        double x = lastX = dp.coordinate(0).value();
        double y = dp.coordinate(1).value();

        temp[0] = x;
        double fitY1 = funct1.value(temp);

        line = df.format(x) + "\t" + df.format(y) + "\t" + df.format(fitY1);
        if (funct2 != null) {
          double fitY2 = funct2.value(temp);
          line += "\t" + df.format(fitY2);
        }
        line += "\n";
        fs.write(line.getBytes());
      }

      // Now write out to "infinity"
      for (double moreX = lastX; moreX < 48; moreX += 1.0 / 6) {
        temp[0] = moreX;
        double fitY1 = funct1.value(temp);
        line = moreX + "\t" + "0" + "\t" + fitY1;
        if (funct2 != null) {
          double fitY2 = funct2.value(temp);
          line += "\t" + df.format(fitY2);
        }
        line += "\n";
        fs.write(line.getBytes());
      }

      fs.close();
    }
    catch (Exception e) {
      System.out.println("File open error for " + fileName + ": " + e + "\n");
      e.printStackTrace();
    }
  }

  private final static DecimalFormat NoFraction = new DecimalFormat("###0.");

  /**
   * Starts one method's page: a title with the set number, the shared stylesheet, and a heading
   * naming the fit title, current store and set number. doAllFits writes it once into each file it
   * opens, before any links.
   */
  private String makeHTMLHeader(int setNum, String fitTitle)
  {
    String line = "<html>\n";
    line += "<head><title>Fit results for set number " + setNum + "</title>\n";
    line += "<LINK REL='STYLESHEET' HREF='" + STYLESHEET + "' TYPE='text/css'>\n";
    line += "<body>";
    line += "<h1>Comparison to Similar Stores of '" + fitTitle + "' fit for store #" + _currentStore + " at set #" + setNum
        + "</h1>\n";
    line += "<p><a href='http://fits.example/tevatronDecayFits/key.html'>The description of these fits is found here</a>"
        + ".</p>\n";
    return line;
  }

  /**
   * Closes the page with a table end tag, a link back to the current-store page, and the body and
   * html end tags; doAllFits writes it just before closing each file.
   */
  private String makeHTMLFooter()
  {
    String line = "\n";
    line += "</table><hr>";
    line += "<p>Return to the <a href='/fitimages/currentStore/index.php'>"
        + "Tevatron Decay Fit jump page</a> for the current store</a></p>\n";
    line += "</body></html>";
    return line;
  }

  /**
   * Return HTML table cells with the fitted luminosity at 35 hours and the last
   * time the fit stays above the luminosity limit.
   * 
   * @param result
   *          - The IFitResult object to use
   * @param which
   *          - The formula number for the calcLum link; 0 means no link
   * @return An HTML-capable String
   */
  private String getExtrapolations(IFitResult result, int which)
  {
    // Samples the fit every 1/6 from 0 up to 48. lumAtTime keeps the sample just below 35.
    // timeOfLum keeps the last sample above LumLimit, so a curve that climbs back above 30 late
    // reports that late time, and one never above 30 reports 0.
    IFunction funct = result.fittedFunction();
    DecimalFormat df = new DecimalFormat("###0.000");

    double timeOfLum = 0;
    double lumAtTime = 0;
    double y[] = new double[1];
    double STEP_SIZE = 1.0 / 6;
    for (double x = 0; x < 48; x += STEP_SIZE) {
      y[0] = x;
      double fitY = funct.value(y);
      if (x < 35) {
        lumAtTime = fitY;
      }
      if (fitY > LumLimit) {
        timeOfLum = x;
      }
    }

    // A nonzero which adds a calcLum.php link whose query string carries the four fitted
    // parameters and the formula number, so with which 2 the query ends in "&formula=2".
    if (which != 0) {
      double L0 = result.fittedParameter("L0");
      double TAU = result.fittedParameter("TAU");
      double C1 = result.fittedParameter("C1");
      double C2 = result.fittedParameter("C2");
      String args = "?L0=" + L0 + "&Tau=" + TAU + "&C1=" + C1 + "&C2=" + C2 + "&formula=" + which;
      return "<td><a href='calcLum.php" + args + "'>" + df.format(lumAtTime) + "</a></td><td>" + df.format(timeOfLum)
          + "</td>\n";
    }

    return "<td>" + df.format(lumAtTime) + "</td><td>" + df.format(timeOfLum) + "</td>\n";
  }

  /**
   * Titles for the page headings, picked by the same position as the method in _allMethods.
   */
  private String fitTitle[] = { "Modified Exponential", "One-over-time", "Modified one-over-time",
      "Exponential (2 hours)", };

  /**
   * Only logs when the store has no sets. A failed "USE Fits" statement ends the process with
   * status 1, as does any exception while the data is built or plotted below.
   */
  @Override
  public void doAllFits(boolean toFile)
  {
    // Starting half-width of the similarity window, as a fraction of the first measured value: 5
    // percent.
    double StartDelta = 0.05;

    dp.pln(0, "Working on store #" + _currentStore + " ...");
    java.sql.Connection connection = dbConnection();
    Statement stmt = null;
    ResultSet rs = null;
    try {
    stmt = connection.createStatement();
    rs = stmt.executeQuery("USE Fits");
    }
    catch (SQLException ex) {
      dp.pln(0, "Excpetion: " + ex);
      System.exit(1);
    }
    setStore(_currentStore);

    if (hasSomeSets() == true) {
      int numSets = getNumberOfSets();
      dp.pln(0, "Store #" + _currentStore + " currently has " + numSets + " sets.");
      // One slot per method in _allMethods; only elliott and vladimir2 get a stream, and only when
      // toFile is true. Every other slot stays null and is skipped when writing.
      FileOutputStream[] fs = new FileOutputStream[_allMethods.length];

      try {
        if (toFile == true) {

          for (int fn = 0; fn < _allMethods.length; fn++) {

            if (_allMethods[fn].equalsIgnoreCase("elliott") || _allMethods[fn].equalsIgnoreCase("vladimir2")) {

              // The name is the per-store directory plus a removeColon-processed leaf built from
              // set count, device name and method, ending in .html. An exception while opening any
              // file is logged and leaves the later slots null.
              String fileName = Current_DIR_PREFIX + removeColon("/similar_set" + numSets + "_" + _device.getName() + "_" + _allMethods[fn])
                  + ".html";
              fs[fn] = new FileOutputStream(fileName);
              String line = makeHTMLHeader(numSets, fitTitle[fn]);
              fs[fn].write(line.getBytes());
            }
          }
        }
      }
      catch (Exception e) {
        dp.pln(0, "Exception caught: " + e);
      }
      String datePattern = "yyyy-MM-dd HH:mm";
      SimpleDateFormat dateFmt = new SimpleDateFormat(datePattern);
      // The run time, to the minute, becomes part of the data set title.
      String myString = dateFmt.format(new Date());

      MyDataPointSet myData = new MyDataPointSet("Store " + _currentStore + " (" + numSets + ") " + myString);
      DecimalFormat dataDecimal = new DecimalFormat("###0.00000");
      String line = "";
      // Only bunch number 0 is read and plotted.
      int bNum = 0;
      try {
        // Set 1 is the time origin: set sNum sits at its date minus set 1's date, converted from
        // milliseconds to hours, so 90 minutes after set 1 gives 1.5. Sets 1 to numSets-1 fill
        // slots 0 to numSets-2; the final slot stays 0 and is not plotted.
        double[] t = new double[numSets];
        double[] v = new double[numSets];
        for (int sNum = 1; sNum < numSets; sNum++) {
          t[sNum - 1] = (getDate()[sNum] - getDate()[1]) / (60.0 * 60 * 1000);
          v[sNum - 1] = getBunchData(sNum).index(bNum);
          myData.addPoint(new MyDataPoint(t[sNum - 1], v[sNum - 1]));
        }

        // The first set's value is the reference that similar stores are matched against.
        double L0_data = v[0];

        for (int mn = 0; mn < _allMethods.length; mn++) {
          String method = _allMethods[mn];
          line = "";

          double delta = StartDelta;

          Vector<Integer> stores = new Vector<Integer>(0, 1);

          int tries = 0;
          // This loop exits when a query returns between 4 and 7 stores, or after five tries,
          // keeping the last query's stores. Each try clears the list before querying. Too few
          // widens the window by 0.01; too many halves
          // it. With L0_data = 100 and delta 0.05, the first window is 95 to 105; halving gives
          // 97.5 to 102.5.
          while (((stores.size() < 4) || (stores.size() > 7)) && (tries < 5)) {
            tries++;
            stores.clear();
            double min = L0_data * (1 - delta);
            double max = L0_data * (1 + delta);
            // Matches on stored column 4 of bunch 0 for this device, the same column the elliott
            // branch reads as L0.
            String queryStore = "select store from TableData where columnNumber=4 and bunchNumber=0"
                + " and dataSource=\"" + getDevice() + "\" and value>" + min + " AND value<" + max + ";";
            rs = stmt.executeQuery(queryStore);
            while (rs.next()) {
              stores.add(rs.getInt(1));
            }
            if (stores.size() < 4) {
              delta += .01;
              continue;
            }
            else if (stores.size() > 7) {
              delta /= 2;
              continue;
            }
          }

          dp.pln(1, "Got " + stores.size() + " stores on " + tries + " tries in OverlayFitResults.doAllFits()");

          // OK, here we try and figure out how to get values from the query
          // database
          String fitPlot = null;
          // Columns firstCol to lastCol hold five stored values per store; elliott uses 4 to 8 and
          // vladimir2 uses 13 to 17. Any other method is skipped, so its file slot gets no link.
          int firstCol = 4;
          int lastCol = 8;
          if (method.equalsIgnoreCase("elliott")) {
            fitPlot = "Similar_ModExp_" + numSets + "_" + _device.getName() + "_" + bNum;
            firstCol = 4;
            lastCol = 8;
          }
          else if (method.equalsIgnoreCase("vladimir2")) {
            fitPlot = "Similar_ModOneOverTime_" + numSets + "_" + _device.getName() + "_" + bNum;
            firstCol = 13;
            lastCol = 17;
          }
          else {
            dp.pln(1, "Don't care about fit results from " + method);
            continue;
          }
          fitPlot = removeColon(fitPlot);

          Vector<IFunction> mfrVector = new Vector<IFunction>();

          // Prototype function used only for its title; the per-store curves are built below from
          // the stored parameters.
          IFunction f = (method.equalsIgnoreCase("vladimir2")) ? MinuitFits.Vladimir2F.getIFunction() : MinuitFits.ElliottF
              .getIFunction();

          String storeList = " ( ";
          for (Iterator<Integer> iterator = stores.iterator(); iterator.hasNext();) {
            int store = iterator.next().intValue();

            storeList += store + " ";
            // ORDER BY columnNumber makes the rows come back as L0, TAU, C1, C2 and a fifth value,
            // which is read but not used; the code assumes all five rows exist for the store.
            String query = "select value,columnNumber from TableData where store=" + store + " and columnNumber>="
                + firstCol + " and columnNumber<=" + lastCol + " and bunchNumber=0 and dataSource=\"" + getDevice()
                + "\" ORDER BY columnNumber;";
            rs = stmt.executeQuery(query);

            rs.first();
            double L0 = rs.getDouble(1);
            rs.next();
            double TAU = rs.getDouble(1);
            rs.next();
            double C1 = rs.getDouble(1);
            rs.next();
            double C2 = rs.getDouble(1);
            rs.next();
            rs.getDouble(1);

            MinuitFits.FunctEval fe = (method.equalsIgnoreCase("vladimir2")) ? new MinuitFits.Vladimir2F(L0, TAU, C1, C2)
                : new MinuitFits.ElliottF(L0, TAU, C1, C2);

            // Each store adds one curve to the overlay, in the order the similarity query returned
            // the stores.
            IFunction storeFunct = new MyIFunction(f, fe, L0, TAU, C1, C2);
            mfrVector.add(storeFunct);
          }

          storeList += ")";
          // The y label lists the matched stores in parentheses, so stores 101, 102 and 103 give "
          // ( 101 102 103 )".
          plotOneFit("Hours into store " + _currentStore + " (" + numSets + " sets)", _device.getName() + "[" + bNum + "] "
              + _currentStore + storeList, Current_DIR_PREFIX, fitPlot, mfrVector, myData);

          // The link uses the URL prefix, while the image was written under the DIR prefix with
          // the same leaf name.
          line += "<p><a href='" + Current_URL_PREFIX + "/" + fitPlot + "." + GRAPHICS_FILE_TYPE + "'>Click here for the graphic</a></p>\n";

          if (fs[mn] != null) {
            fs[mn].write(line.getBytes());
          }

        }
      }
      catch (Exception e) {
        dp.pln(0, "Exception: " + e);
        e.printStackTrace();
        System.exit(1);
      }

      // Close the HTML file off
      try {
        // Files are closed only here, after all methods are done; exceptions while writing footers
        // are discarded.
        if (toFile == true) {
          for (int mn = 0; mn < _allMethods.length; mn++) {
            // Only the methods handled above have an open file
            if (fs[mn] == null) {
              continue;
            }
            line = makeHTMLFooter();
            fs[mn].write(line.getBytes());
            fs[mn].close();
          }
        }
      }
      catch (Exception e) {
      }
    }
    else {
      dp.pln(0, "Current store has no sets\n");
    }

    return;
  }

  /**
   * Arguments are source, store number and timeout in minutes. A source without a store prints
   * usage and exits with 1; with no arguments the defaults are CDF, the latest store and 5
   * minutes.
   */
  public static void main(String[] args)
  {
    Utilities.setInsideFireWall(insideFW);

    String which = "CDF";
    int currentStore = 0; // Default behavior, use current

    // Default to 5 minute timeout. Args is in minutes. Timeout wants seconds.
    int timeout = 5;

    if (args.length > 0) {
      which = args[0];
      if (args.length > 1) {
        currentStore = Integer.parseInt(args[1]);
      }
      else {
        System.out.println("Usage: OverlayFitResults [CDF|D0] <storeNumber>");
        System.exit(1);
      }

      if (args.length > 2) {
        timeout = Integer.parseInt(args[2]);
      }
    }

    // Even when no store is passed in, use the current
    if (currentStore == 0) {
      // A store of 0 is resolved here as well as in the constructor, so the real store number is
      // used from here on.
      currentStore = Store.lastStore();
    }

    // Watchdog: after the timeout, converted from minutes to seconds (5 becomes 300), the process
    // exits with status 1 whether or not doAllFits has finished; shutdownNow below cancels it
    // after a normal run.
    es.schedule(new Runnable()
    {
      public void run()
      {
        System.exit(1);
      }
    }, timeout * 60, TimeUnit.SECONDS);

    dp.pln(0, "Starting OverlayFitsResults for '" + which + "' / " + currentStore);
    AidaHelper.getMe();

    int debug = 0;
    if (debug == 1) {
      dp.pln(0, "java.library.path='" + filter(System.getProperty("java.library.path")) + "'");
      Map<String, String> env = System.getenv();
      for (String key : env.keySet()) {
        dp.pln(0, key + ": '" + filter(env.get(key)) + "'");
      }

      dp.pln(0, "classpath='" + System.getenv("classpath") + "'");
    }

    OverlayFitResults get1 = new OverlayFitResults(currentStore, which);
    get1.doAllFits(true);

    es.shutdownNow();
    dp.pln(0, "Completed OverlayFitResults for '" + which + "' / " + currentStore);
    System.exit(0);
  }

  /**
   * Puts each colon-separated entry on its own indented line, so "a:b" becomes "a", a newline, a
   * tab and "b".
   */
  private static String filter(String string)
  {
    return string.replaceAll(":", "\n\t");
  }
}
