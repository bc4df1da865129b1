/*
 * Fits decay curves for one data source over a range of stores, then publishes each fit as a plot
 * image plus either database rows or tab-separated text files. The constructor maps a source name
 * to a device and a per-point error. doAllFits walks the stores from _firstStore up to but not
 * including _lastStore, builds time/value arrays for each bunch from the inherited store data,
 * trims near-zero values off the end and runs four fit methods on each bunch. Parameters go
 * through a lazily opened shared connection or to one file per method, and plotOneFit draws each
 * fit. main fits one store into the database.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import hep.aida.IDataPointSet;
import hep.aida.IFitResult;
import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;
import hep.aida.IPlotterStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Date;

public class GetAllFitResults extends GetDeviceAllSets {
    protected static Debug dp = new Debug(3);
    protected double[] _initCond   = null;

    /**
     * Per-point errors for each source; the constructor copies the matching one into _error, which
     * doAllFits hands to every fit.
     */
    protected static final double cdfLuminosityError  = 0.004;
    protected static final double d0LuminosityError   = 0.0015;
    protected static final double pbarIntensityError  = 0.001;
    protected static final double protonIntensityError = 0.001;
    /**
     * Starts at 0 but is replaced by the static block at the bottom from the system property
     * decays.numBunches. doAllFits fits bunches 0 through this value inclusive.
     */
    private static           int  NUM_BUNCHES         = 0;
    /**
     * Stays 0 for the no-argument and Variable constructors, since only the source-name
     * constructor assigns it.
     */
    protected double _error = 0;
    protected int _firstStore;
    protected int _lastStore;
    /**
     * Threshold for the end-of-store trim in doAllFits: trailing values below 0.01 are dropped
     * before fitting.
     */
    protected final double ReallySmallValue = 0.01;
    /**
     * The order here fixes both the order in which the fits run on each bunch and the index of
     * each method's output file in doAllFits. Each name must match one of the equalsIgnoreCase
     * branches there.
     */
    protected String _allMethods[] = { "elliott", "vladimir", "vladimir2", "exp" };

    /**
     * Per-store subfolders are appended to both prefixes in doAllFits. These initial values hold
     * on Linux; the static block replaces them on any other OS, because static blocks run after
     * the field initializers that come before them.
     */
    protected static String URL_PREFIX         = "http://fits.example/fitimages/";
    protected static String DIR_PREFIX         = "/home/sda/fits/fitimages/";
    protected static String GRAPHICS_FILE_TYPE = "png";
    protected static String STYLESHEET         = "http://styles.example/tevatronDecayFits/main.css";

    // Change this AT YOUR PERIL!
    protected static boolean insideFW = true;

    /**
     * The no-argument and Variable constructors leave both store bounds at 0, so doAllFits loops
     * over no stores unless they are set some other way.
     */
    public GetAllFitResults() {}

    public GetAllFitResults(Variable var) {
        super(var);
    }

    // Call with the names "CDF", "D0", "Proton", or "PBar"
    public GetAllFitResults(int store, int lastStore, String which) {
        // _firstStore must be set before the source checks, because the D0 branch chooses its
        // device by this store number.
        _firstStore = store;
        _lastStore  = lastStore;

        String deviceName = "nothing";

        if (which.equalsIgnoreCase("CDF")) {
            deviceName = "C:B0ILUM";
            _error = cdfLuminosityError;
        } else if (which.equalsIgnoreCase("D0")) {
		    // The D0 device depends on the first store only. For example, store 5799 gives
		    // C:D0ILUM and store 5800 gives C:D0ANLM, even when the range later crosses 5800.
		    if (_firstStore >= 5800)
        		deviceName = "C:D0ANLM";
			else
				deviceName = "C:D0ILUM";
            _error = d0LuminosityError;
        } else if (which.equalsIgnoreCase("Proton")) {
            deviceName = "C:FBIPNG";
            _error = protonIntensityError;
        } else if (which.equalsIgnoreCase("PBar") || which.equalsIgnoreCase("anitproton")) {
            deviceName = "C:FBIANG";
            _error = pbarIntensityError;
        } else {
            throw new IllegalArgumentException("No such source as '" + which + "'");
        }

        // The device is fixed here, before any store is chosen. doAllFits later reads its name
        // through _device for file names, plot titles and the dataSource column.
        setDevice(deviceName);

        // _lastStore is exclusive, so the message prints _lastStore - 1 as the last store that
        // doAllFits will visit.
        System.out.println("Dumping data for the stores " + _firstStore + " through " + (_lastStore -1) +
                           " for device=" + deviceName);
    }

    public GetAllFitResults(int store, String which) {
        // Makes a range of exactly one store, because doAllFits stops before _lastStore.
        this(store, store + 1, which);
    }

    /**
     * Plot the data points together with the fitted function and write the image to a file.
     */
    public void plotOneFit(String xTitle, String yTitle, String directory, String fileName, IFitResult result,
                           IDataPointSet dps) {
        // AidaHelper.getMe is called only while AidaHelper.tree is null, and it runs before
        // AidaHelper.analysisFactory is used below.
        if (AidaHelper.tree == null)
            AidaHelper.getMe();

        // Headless mode lets the plotter render images with no display attached. It has to be set
        // before any AWT toolkit is first created in this JVM.
        System.setProperty("java.awt.headless", "true");

        // mkdir creates only the last level of the path, so DIR_PREFIX itself must already exist.
        // If it doesn't, the write below throws and the catch at the end reports it.
        File f = new File(directory);
        if (!f.exists())
            f.mkdir();

        try {
            IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
            IPlotter        plotter = pf.create("Luminosities, 1/nb");

            plotter.createRegion();

            IPlotterStyle regionStyle = plotter.region(0).style();

            // The statistics box is off while the style and both data sets are applied, and it is
            // switched on again once both are plotted.
            regionStyle.setParameter("showStatisticsBox", "false");
            regionStyle.xAxisStyle().setParameter("label", xTitle);
            regionStyle.yAxisStyle().setParameter("label", yTitle);

            // Fonts and colors are applied after the axis labels. setStyle touches only label and
            // title styles, so it leaves the label text alone.
            setStyle(regionStyle);

            IPlotterStyle style1 = pf.createPlotterStyle();  // for the points
            style1.dataStyle().markerStyle().setParameter("color", "red");

            IPlotterStyle style2 = pf.createPlotterStyle();  // for the fitted curve
            style2.dataStyle().markerStyle().setParameter("color", "blue");

            // The points and the fitted function share region 0: the red style goes to the data
            // points and the blue style to the curve taken from the same IFitResult.
            plotter.region(0).plot(dps, style1);
            plotter.region(0).plot(result.fittedFunction(), style2);

            plotter.region(0).style().setParameter("showStatisticsBox", "true");

            // When running as 'nobody', point the home and temp directories at usable locations
            if (System.getProperty("user.name").startsWith("nobody")) {
                System.setProperty("user.home", "/export/users/html_write/AltLumTables");
                System.setProperty("java.io.tmpdir", "/tmp");
            }
            // The name is built as directory/fileName.extension, for example
            // dir/Exp_7754_C_B0ILUM_0.png. The URL stored by doAllFits points at this same name.
            String fullName = directory + "/" + fileName + "." + GRAPHICS_FILE_TYPE;

            plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);

            System.out.println("Wrote " + fullName + " at " + new Date());
            // Regions are cleared and references dropped after each image because doAllFits calls
            // this once per bunch and method, which can be many plots in one run.
            plotter.destroyRegions();
            plotter = null;
            pf      = null;
            System.gc();
        } catch (Exception exp) {
            // Any failure is printed and swallowed, so one bad plot does not stop doAllFits from
            // moving on to the next fit.
            System.out.println(fileName + exp);
            exp.printStackTrace();
        }
    }

    protected String removeColon(String fileName) {
        // Swaps every colon for an underscore so names can be used for files and URLs. For
        // example, Exp_7754_C:B0ILUM_0 becomes Exp_7754_C_B0ILUM_0.
        return fileName.replace(":", "_");
    }

    /**
     * Set the style of a region of a plotter.  Yes, pretty ugly.
     */
    static void setStyle(IPlotterStyle regionStyle) {
        // Style of the region as a whole...
        regionStyle.titleStyle().textStyle().setFontSize(16.0);
        // Only fonts, italic or bold flags and colors are set here. plotOneFit sets the axis label
        // text and the statistics box itself.
        regionStyle.titleStyle().textStyle().setColor("orange");

        // X-axis region
        regionStyle.xAxisStyle().labelStyle().setFontSize(12.0);
        regionStyle.xAxisStyle().labelStyle().setItalic(true);
        regionStyle.xAxisStyle().labelStyle().setColor("black");

        regionStyle.xAxisStyle().tickLabelStyle().setFontSize(10.0);
        regionStyle.xAxisStyle().tickLabelStyle().setBold(true);
        regionStyle.xAxisStyle().tickLabelStyle().setColor("blue");

        // And the Y-axis
        regionStyle.yAxisStyle().labelStyle().setFontSize(12.0);
        regionStyle.yAxisStyle().labelStyle().setItalic(true);
        regionStyle.yAxisStyle().labelStyle().setColor("brown");

        regionStyle.yAxisStyle().tickLabelStyle().setFontSize(10.0);
        regionStyle.yAxisStyle().tickLabelStyle().setBold(true);
        regionStyle.yAxisStyle().tickLabelStyle().setColor("green");
    }

    /**
     * Held across calls so the database is opened at most once for each instance.
     */
    protected java.sql.Connection _connection = null;

    /**
     * Returns the cached connection if there is one. Otherwise it loads the MySQL JDBC driver by
     * reflection and opens a connection. Either failure ends the JVM with System.exit(1), so
     * callers never see an exception from here.
     */
    public java.sql.Connection dbConnection() {
        if (_connection != null) {
            return _connection;
        }

        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Can't load driver, it seems: " + ex);
            System.exit(1);
        }

        try {
            // The URL names no database; doAllFits selects one with a USE statement before
            // touching any table.
            _connection = DriverManager.getConnection("jdbc:mysql://localhost/?user=tevatron&password=CHANGE_ME");
            return _connection;
        } catch (SQLException ex) {
            // handle any errors
            System.out.println("SQLException: " + ex.getMessage());
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("VendorError: " + ex.getErrorCode());
            ex.printStackTrace();
            System.exit(1);
        }

        // Reached only to satisfy the compiler, since both failure paths above exit the JVM.
        return null;
    }

    /**
     * With toFile false, results go to database tables through one shared Statement. With toFile
     * true, no statement is made and each store gets one output file per fit method instead.
     */
    public void doAllFits(boolean toFile) {
        java.sql.Connection conn      = dbConnection();
        Statement                 stmt = null;
        ResultSet                 rs   = null;

        if (!toFile) {
            try {
                stmt = conn.createStatement();
                // USE Fits must run before any other query, because the later SELECT, DELETE and
                // INSERT statements name their tables without a database prefix.
                rs   = stmt.executeQuery("USE Fits");
            } catch (SQLException ex) {
                ex.printStackTrace();
                System.out.println("Excpetion: " + ex);
                System.exit(1);
            }
        }

        for (int iStore = _firstStore; iStore < _lastStore; iStore++) {
            System.out.println("Working on store #" + iStore + " ...");
            // URLPrefix and directory both end in the store number. The URL saved in the database
            // is URLPrefix + plot name + .png, which matches plotOneFit's file only while
            // GRAPHICS_FILE_TYPE stays png.
            String URLPrefix = URL_PREFIX + iStore + "/";
            String directory = DIR_PREFIX + iStore;
            // The store is selected before the inherited set queries below (hasSomeSets,
            // getNumberOfSets, getDate, getBunchData), which read the selected store.
            setStore(iStore);

            if (hasSomeSets()) {
                int numSets = getNumberOfSets();
                // Keeps the untrimmed count, because numSets shrinks during each bunch's trim and
                // has to be restored for the next bunch.
                final int allSets = numSets;
                System.out.println("Store #" + iStore + " is good and has " + numSets + " sets.");

		// Add an entry into the table
		if (!toFile) {
		try {
		    // A Stores row is inserted only when the count is 0, so running the same store again
		    // adds no duplicate. Errors here are printed and ignored.
		    rs = stmt.executeQuery("SELECT COUNT(*) FROM Stores WHERE store=" + iStore);
		    rs.first();
		    int num = rs.getInt(1);
		    if (num == 0) {
		    	stmt.executeUpdate("INSERT INTO Stores VALUES (" + iStore + ")");
		    }
		} catch (SQLException e) { System.err.println("Exception ignored (1): " + e); }
		}

                try {
                    // The file array is parallel to _allMethods. In database mode its entries stay
                    // null and are never touched.
                    FileOutputStream[] fs = new FileOutputStream[_allMethods.length];

                    if (toFile) {
                        for (int fn = 0; fn < _allMethods.length; fn++)
                            fs[fn] = new FileOutputStream(iStore + "_" + _device.getName() + "_" + _allMethods[fn] + ".fits");
                    }

                    // Five decimals on every value. For example, 12.3456789 is written as
                    // 12.34568.
                    DecimalFormat    df = new DecimalFormat("###0.00000");
                    // Inclusive upper bound: with the default NUM_BUNCHES of 0 only bunch 0 is
                    // fitted, and with decays.numBunches=36 there are 37 passes.
                    for (int bNum = 0; bNum <= NUM_BUNCHES; bNum++) {
                        numSets = allSets;
                        double[] t = new double[numSets];
                        double[] v = new double[numSets];

                        for (int sNum = 1; sNum < numSets; sNum++) {
                            // Set 0 is skipped: element k holds set k+1, with time in hours since
                            // set 1, assuming getDate is in milliseconds. For example, a set
                            // 5,400,000 ms after set 1 gives 1.5.
                            t[sNum - 1] = (getDate()[sNum] - getDate()[1]) / (1000d * 60d * 60d);
                            v[sNum - 1] = getBunchData(sNum).index(bNum);
                        }

                        // Often there are a bunch of data points near the end of the
                        // store(s) where the value of the given data goes to zero.  We
                        // are actually more interested in the beginning of the store
                        // anyway so we will trim the end points from the data we work with.
                        int holdIt = numSets;
                        // The trim runs before the fit because zeros near the end of a store would
                        // pull the fit down. Each pass drops the last point and copies the rest
                        // into new arrays one shorter. numSets is reset to the full count at the
                        // start of each bunch, so every bunch of the same store is trimmed alone.
                        while (numSets > 0 && v[numSets - 1] < ReallySmallValue) {
                            // The fill loop writes only indices 0 to numSets-2, so the last slot
                            // still holds Java's default 0.0. That means the trim always removes
                            // at least this entry whenever numSets is above 0.
                            numSets--;

                            double[] t2 = new double[numSets];
                            double[] v2 = new double[numSets];

                            for (int sNum = 0; sNum < numSets; sNum++) {
                                t2[sNum] = t[sNum];
                                v2[sNum] = v[sNum];
                            }

                            t = t2;
                            v = v2;
                        }

                        // For example, starting with 120 sets and ending with 95 prints that 120
                        // were reduced to 95.
                        if (holdIt != numSets) {
                            System.out.println("\tStarted with " + holdIt + " sets, reduced it to " + numSets +
                                               " because there were zeros at the end");
                        }

                        // A bunch whose values are all below the threshold gets no fit, no plot,
                        // no database row and no file line.
                        if (numSets == 0)
                            continue;

                        // time, value, error
                        MinuitFits       mf = new MinuitFits(t, v,
                                (bNum == 0)
                                ? _error
                                : (10 * 0.5) * _error);
                        // The fitter above gets _error for bunch 0 and five times it for any other
                        // bunch, so CDF's 0.004 becomes 0.02. This data point set is taken before
                        // any fit and is drawn on all four plots of the bunch.
                        IDataPointSet originalDPS = mf.getDPSet("Tevatron Data", _device.getName() + "[" + bNum + "]", 0d);
                        int              numPointsUsed = 0;

                        // The same initial conditions are given once per bunch, before all four
                        // fits run on this one MinuitFits object.
                        if (_initCond != null)
                            mf.setInitial(_initCond);

                        for (int mn = 0; mn < _allMethods.length; mn++) {
                            String method = _allMethods[mn];
                            // Each output line starts with the bunch number. The chosen method
                            // appends its parameters, and the quality is added at the end of the
                            // loop.
                            String line   = "" + bNum;

                            // Parameters are read from getResults right after the matching fit
                            // call. L0, TAU, C1 and C2 go to columns 4 to 7, and the quality goes
                            // to column 8.
                            if (method.equalsIgnoreCase("elliott")) {
                                numPointsUsed = mf.doCarefulElliottFit();

                                double L0   = mf.getResults().fittedParameter("L0");
                                double TAU  = mf.getResults().fittedParameter("TAU");
                                double C1   = mf.getResults().fittedParameter("C1");
                                double C2   = mf.getResults().fittedParameter("C2");
                                String fitPlot = removeColon("ModifiedExp_" + iStore + "_" + _device.getName() + "_" + bNum);

                                if (toFile) {
                                    line += "\t" + df.format(L0);
                                    line += "\t" + df.format(TAU);
                                    line += "\t" + df.format(C1);
                                    line += "\t" + df.format(C2);
                                } else {
                                    // L0, TAU, C1, C2, and quality
                                    try {
                                	// Each value is replaced by deleting the row keyed on column,
                                	// store, bunch and dataSource and then inserting a new one. A
                                	// failed DELETE is printed and ignored, but a failed INSERT is
                                	// thrown to the outer catch, which ends the JVM.
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=4 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (2): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=4,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(L0));

                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=5 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (3): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=5,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(TAU));

                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=6 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (4): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=6,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(C1));

                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=7 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (5): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=7,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(C2));

                                    // The quality row also carries the URL of this fit's plot,
                                    // which is the only row per method that stores one.
                                    String q = df.format(mf.getResults().quality());
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=8 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
			            } catch (SQLException se) { System.err.println("Exception ignored (6): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=8,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + q + ",URL='" +
						       URLPrefix + fitPlot + ".png'");
                                }

                                // The x label shows points after trimming against points the fit
                                // reported using, for example (95/80 sets seen/used). The title
                                // repeats the store number.
                                plotOneFit("Hours into store (" + numSets + "/" + numPointsUsed + " sets seen/used)",
                                           "Store " + iStore + " " + _device.getName() + "[" + bNum + "] for store " +
                                           iStore, directory, fitPlot, mf.getResults(), originalDPS);
                            } else if (method.equalsIgnoreCase("vladimir")) {
                                String fitPlot = removeColon("OneOverTime_" + iStore + "_" + _device.getName() + "_" + bNum);
                                // L0, TAU and C1 from this fit go to columns 9 to 11, and its
                                // quality and plot URL go to column 12.
                                numPointsUsed = mf.doCarefulVladimirFit1(25.0d);

                                double L0  = mf.getResults().fittedParameter("L0");
                                double TAU = mf.getResults().fittedParameter("TAU");
                                double C1  = mf.getResults().fittedParameter("C1");

                                if (toFile) {
                                    line += "\t" + df.format(L0);
                                    line += "\t" + df.format(TAU);
                                    line += "\t" + df.format(C1);
                                } else {
                                    // L0, TAU, C1, and quality
                                    try {
				        stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=9 AND store=" + iStore +
							   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (6): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=9,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(L0));

                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=10 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (7): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=10,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(TAU));
                                    
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=11 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (8): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=11,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(C1));
                                    
                                    String q = df.format(mf.getResults().quality());
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=12 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (9): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=12,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + q + ",URL='" +
						       URLPrefix + fitPlot + ".png'");
                                }

                                plotOneFit("Hours into store (" + numSets + "/" + numPointsUsed + " sets seen/used)",
                                           "Store " + iStore + " " + _device.getName() + "[" + bNum + "] for store " +
                                           iStore, directory, fitPlot, mf.getResults(), originalDPS);
                            } else if (method.equalsIgnoreCase("vladimir2")) {
                                String fitPlot = removeColon("ModOneOverTime_" + iStore + "_" + _device.getName() + "_" + bNum);
                                // L0, TAU, C1 and C2 go to columns 13 to 16, and the quality and
                                // plot URL go to column 17.
                                numPointsUsed = mf.doCarefulVladimirFit2();

                                double L0  = mf.getResults().fittedParameter("L0");
                                double TAU = mf.getResults().fittedParameter("TAU");
                                double C1  = mf.getResults().fittedParameter("C1");
                                double C2  = mf.getResults().fittedParameter("C2");

                                if (toFile) {
                                    line += "\t" + df.format(L0);
                                    line += "\t" + df.format(TAU);
                                    line += "\t" + df.format(C1);
                                    line += "\t" + df.format(C2);
                                } else {
                                    // L0, TAU, C1, C2, and quality
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=13 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (10): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=13,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(L0));
                                    
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=14 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (11): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=14,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(TAU));
                                    
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=15 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (12): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=15,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(C1));
                                    
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=16 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (13): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=16,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(C2));
                                    
                                    String q = df.format(mf.getResults().quality());
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=17 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (14): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=17,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + q + ",URL='" +
						       URLPrefix + fitPlot + ".png'");
                                }

                                plotOneFit("Hours into store (" + numSets + "/" + numPointsUsed + " sets seen/used)",
                                           "Store " + iStore + " " + _device.getName() + "[" + bNum + "] for store " +
                                           iStore, directory, fitPlot, mf.getResults(), originalDPS);
                            } else if (method.equalsIgnoreCase("exp")) {
                                String fitPlot = removeColon("Exp_" + iStore + "_" + _device.getName() + "_" + bNum);
                                // L0 and TAU go to columns 1 and 2, and the quality and plot URL
                                // go to column 3, so the four methods together fill columns 1 to
                                // 17 for each bunch.
                                numPointsUsed = mf.doCarefulExpFit(2.0d);

                                double L0   = mf.getResults().fittedParameter("L0");
                                double TAU  = mf.getResults().fittedParameter("TAU");

                                if (toFile) {
                                    line += "\t" + df.format(L0);
                                    line += "\t" + df.format(TAU);
                                } else {
                                    // L0, TAU, and quality
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=1 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (15): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=1,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(L0));
                                    
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=2 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (16): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=2,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + df.format(TAU));
                                    
                                    String q = df.format(mf.getResults().quality());
                                    try {
                                	stmt.executeUpdate("DELETE FROM TableData WHERE columnNumber=3 AND store=" + iStore +
			    					   " AND bunchNumber=" + bNum + " AND dataSource='" + _device.getName() + "'");
                                    } catch (SQLException se) { System.err.println("Exception ignored (17): " + se); }
                                    stmt.executeUpdate("INSERT INTO TableData set columnNumber=3,store=" + iStore + ",bunchNumber=" +
						       bNum + ",dataSource='" + _device.getName() + "'" + ",Value=" + q + ",URL='" +
						       URLPrefix + fitPlot + ".png'");
                                }

                                plotOneFit("Hours into store (" + numSets + "/" + numPointsUsed + " sets seen/used)",
                                           "Store " + iStore + " " + _device.getName() + "[" + bNum + "] for store " +
                                           iStore, directory, fitPlot, mf.getResults(), originalDPS);
                            }

                            if (toFile) {
                                // The file line ends with the latest fit's quality. An exp line
                                // reads, for example, 0, 1.23450, 10.00000 and 0.95000 separated
                                // by tabs.
                                line += "\t" + df.format(mf.getResults().quality());
                                line += "\n";
                                fs[mn].write(line.getBytes());
                            }
                        }
                    }

                    // Files are closed only after every bunch of the store, so each method's file
                    // holds one line per bunch that survived the trim.
                    if (toFile) {
                        for (int mn = 0; mn < _allMethods.length; mn++) {
                            fs[mn].close();
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the store's work ends the JVM, including a failed INSERT or
                    // file write. Stores after this one are not processed.
                    System.out.println("Exception: " + e);
                    e.printStackTrace();
                    System.exit(1);
                }
            } else {
                // A store without sets is logged and skipped, and the loop goes on to the next
                // store number.
                System.err.println("No sets for store " + iStore + ": good store? " + isGoodStore() +
                                   ", num sets: " + getNumberOfSets());
            }
        }
    }

    public static void main(String[] args) {
        // insideFW has already been set by the static block, which sets it to false on Linux.
        Utilities.setInsideFireWall(insideFW);

        int sw = 0;

        // sw is fixed at 0, so this branch, which lists the plotter style parameter names and
        // exits, runs only if that value is changed.
        if (sw == 1) {
            AidaHelper.getMe();

            IPlotterFactory pf      = AidaHelper.analysisFactory.createPlotterFactory();
            IPlotter        plotter = pf.create("Luminosities, 1/nb");

            plotter.createRegion();

            IPlotterStyle    regionStyle = plotter.region(0).style();
            String           pars[]      = regionStyle.availableParameters();

            for (String s : pars)
                System.out.println("Region: " + s);

            pars = regionStyle.xAxisStyle().availableParameters();

            for (String s : pars)
                System.out.println("xAxisStyle: " + s);

            IPlotterStyle style1 = pf.createPlotterStyle();

            pars = style1.availableParameters();

            for (String s : pars)
                System.out.println("PlotterStyle: " + s);

            System.out.println("Done.");
            System.exit(0);
        }

        // Defaults are used when arguments are missing. The first argument replaces the store
        // number and the second the source name, for example 7800 D0.
        int      iStore   = 7754;
        String   which    = "CDF";
        String[] allStuff = {"CDF", "D0", "Proton", "PBar"};

        if (args.length > 0)
            iStore = Integer.parseInt(args[0]);

        if (args.length > 1)
            which = args[1];

        // The one-store constructor limits the run to iStore alone. An unknown source name throws
        // from the constructor before any fitting.
        GetAllFitResults get1 = new GetAllFitResults(iStore, which);

        // Write the results to the database rather than to files
        get1.doAllFits(false);
        System.out.println("Completed fits for '" + which + "' for store " + iStore);
        System.exit(0);
    }

    static {
        // This block runs when the class loads, which is after the field initializers above and
        // before main. Its assignments are therefore the values that the rest of the class sees.
        String osName = System.getProperty("os.name");

        // Any OS name other than exactly Linux is treated as Windows and gets local paths instead
        // of the initial prefixes.
        if (!osName.equals("Linux")) {
            System.out.print("GetAllFitResults: Assuming a Windows implementation");
            URL_PREFIX = "/fitimages/";
            DIR_PREFIX = "C:/wamp/www/fitimages/";
            STYLESHEET = "/tevatronDecayFits/main.css";
        } else {
            // Only the Linux branch changes insideFW; on other systems it stays true when main
            // passes it to Utilities.
            insideFW   = false;
            System.out.print("GetAllFitResults: Assuming a Linux implementation");
        }

        System.out.println(" as " + URL_PREFIX);
        // The current value, 0, is the default when decays.numBunches is not set. A value that
        // isn't an integer makes parseInt throw while the class loads.
        NUM_BUNCHES = Integer.parseInt(System.getProperty("decays.numBunches", "" + NUM_BUNCHES));
        System.out.println("Performing the fit for bunch number 0 through number " + NUM_BUNCHES +
                           ".  Change this with the system property 'decays.numBunches'");
    }
}
