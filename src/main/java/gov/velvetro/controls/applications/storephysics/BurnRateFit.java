/*
 * Computes per-bunch beam burn rates for one store and writes them as plot images. The constructor
 * resolves the store (0 means the latest, which also turns on writes to a shared currentStore
 * directory) and sets the starting device. doAllFits then works through the 37 bunches. For each
 * bunch it reads the intensity and two luminosity devices through the inherited setDevice,
 * setStore and getBunchData sequence, fits each luminosity decay, splits the measured intensity
 * loss into luminous and non-luminous parts, and hands the data sets and curves to plotOneFit. A
 * histogram of the early non-luminous rate per bunch is drawn at the end as a summary, and main
 * runs one such job under a watchdog that ends the process after a timeout.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPointSet;
import hep.aida.IFitResult;
import hep.aida.IFunction;
import hep.aida.IFunctionFactory;
import hep.aida.IHistogram1D;
import hep.aida.IHistogramFactory;
import hep.aida.IPlotter;
import hep.aida.IPlotterFactory;
import hep.aida.IPlotterRegion;
import hep.aida.IPlotterStyle;
import hep.aida.ITree;
import hep.aida.ITreeFactory;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Relies on the inherited setDevice, setStore, getBunchData, getDate and getNumberOfSets; data is
 * read only after a device and then the store have been set.
 */
public class BurnRateFit extends GetAllFitResults
        {
        /**
         * Store number actually used; a requested 0 is replaced by the latest store in the
         * constructor.
         */
        protected int _currentStore = 0;
        /**
         * True only when the latest store was requested; every image is then also written under a
         * fixed name, without the store number, in the currentStore subdirectory.
         */
        protected boolean _current = false;

        /**
         * Defaults for a Linux host; the static block below replaces all three for any other OS.
         */
        protected static String URLPrefix = "http://plots.example/fitimages/currentStore";
        protected static String DirectoryPrefix = "/net/plots/home/sda/fits/fitimages/";
        protected static String STYLESHEET = "http://styles.example/tevatronDecayFits/main.css";
        static
        {
        String OSName = System.getProperty("os.name");
        // Only an os.name exactly equal to Linux keeps the defaults; any other value switches to
        // local Windows-style paths.
        if (!OSName.equals("Linux"))
                {
                System.out.print("BurnRateFit: Assuming a Windows implementation");
                URLPrefix = "/fitimages/currentStore";
                DirectoryPrefix = "C:/wamp/www/fitimages/";
                STYLESHEET = "/tevatronDecayFits/main.css"; // for internal wampserver testing
                }
        else
                System.out.print("BurnRateFit: Assuming a Linux implementation");
        // Completes the message started by whichever print call ran above.
        System.out.println(" as " + URLPrefix);
        }

        /**
         * Source names match case-insensitively. An unknown name throws before setDevice is
         * reached. Each known name sets the inherited _error to that source's relative error.
         */
        public BurnRateFit(int store, String which, int skipfirst, int skiplast)
                {
                // Store 0 asks for the newest store; this is also what turns on the currentStore
                // copies of the images.
                if (store == 0)
                        {
                        _currentStore = Store.lastStore();
                        _current = true;
                        }
                else
                        _currentStore = store;
                String device = "nothing";
                if (which.equalsIgnoreCase("CDF"))
                        {
                        device = "C:B0ILUM";
                        _error = 0.004;
                        }
                else if (which.equalsIgnoreCase("D0"))
                        {
                        // This test uses the resolved _currentStore, so store 0 means the
                        // latest store.
                        if (_currentStore >= 5800)
                                device = "C:D0ANLM";
                        else
                                device = "C:D0ILUM";
                        _error = 0.0015;
                        }
                else if (which.equalsIgnoreCase("Proton"))
                        {
                        device = "C:FBIPNG";
                        _error = 0.001;
                        }
                else if (which.equalsIgnoreCase("PBar") || which.equalsIgnoreCase("antiproton"))
                    {
                    device = "C:FBIANG";
                    _error = 0.001;
                    }
                else
                        throw new IllegalArgumentException("No such source as '" + which + "'");
                // doAllFits uses this device to choose between pbar and proton mode; CDF and D0
                // end up in proton mode.
                setDevice(device);
                System.out.println("Dumping data for the current store, " + _currentStore + " for device=" + device);
                }

        /**
         * Draws up to three data sets and three curves in one region and writes the image.
         * directory must end with a path separator because names are appended to it directly. dps
         * and dps2 are read unconditionally, while dps3, result1, myfunct and myfunct2 may be null
         * and are then skipped. Any exception is printed and swallowed, so a failed plot does not
         * stop the caller's bunch loop.
         */
        public void plotOneFit(String xTitle, String yTitle, String directory, String fileName,
                               IFitResult result1,
                               IDataPointSet dps, IDataPointSet dps2, IDataPointSet dps3,
                               IFunction myfunct, IFunction myfunct2)
                {
                // Initialises the shared AIDA objects on first use; AidaHelper.analysisFactory is
                // used just below.
                if (AidaHelper.tree == null)
                        AidaHelper.getMe();
                // Force batch running ... AWT will still create images if graphics not available
                System.setProperty("java.awt.headless", "true");
                try {
                        // create a plotter, region, and style
                        IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
                        IPlotter plotter = pf.create("Luminosities, 1/nb");
                        plotter.createRegion();
                        IPlotterRegion region1 = plotter.region(0);
                        IPlotterStyle regionStyle = region1.style();
                        regionStyle.setParameter("showStatisticsBox", "false");
                        regionStyle.xAxisStyle().setParameter("label", xTitle);
                        regionStyle.xAxisStyle().lineStyle().setParameter("color", "black");
                        regionStyle.yAxisStyle().setParameter("label", yTitle);
                        regionStyle.yAxisStyle().lineStyle().setParameter("color", "black");
                        setStyle(regionStyle);

                        // create a style for the points and the fit
                        IPlotterStyle style1 = pf.createPlotterStyle();
                        // Blue squares for the total loss and its fit, red circles for the
                        // luminous part, green triangles for the non-luminous part, and magenta
                        // for the extra curves; black is kept for the zero line.
                        style1.dataStyle().markerStyle().setColor("blue");
                        style1.dataStyle().markerStyle().setShape("fillSquare");
                        style1.dataStyle().lineStyle().setColor("blue");
                        IPlotterStyle style2 = pf.createPlotterStyle();
                        style2.dataStyle().markerStyle().setColor("red");
                        style2.dataStyle().markerStyle().setShape("openCircle");
                        style2.dataStyle().lineStyle().setColor("green");
                        IPlotterStyle style3 = pf.createPlotterStyle();
                        style3.dataStyle().markerStyle().setColor("green");
                        style3.dataStyle().markerStyle().setShape("triangle");
                        style3.dataStyle().lineStyle().setColor("magenta");
                        IPlotterStyle style4 = pf.createPlotterStyle();
                        style4.dataStyle().lineStyle().setColor("black");

                        // The X range runs 25% beyond the last point of dps but never under 30
                        // hours: a last point at 20 gives 25, raised to 30, while one at 40 gives
                        // 50.
                        double maxX = 1.25 * dps.upperExtent(0);
                        if (maxX < 30)
                                maxX = 30.0;
                        plotter.region(0).setXLimits(0, maxX);
                        // The top of the Y range is the largest upper extent of all sets, plus 2%.
                        double maxY = dps.upperExtent(1);
                        if (dps2.upperExtent(1) > maxY)
                                maxY = dps2.upperExtent(1);
                        if (dps3 != null)
                                if (dps3.upperExtent(1) > maxY)
                                        maxY = dps3.upperExtent(1);
                        maxY = 1.02 * maxY;
                        // The bottom uses only dps2 and dps3, scaled by 1.02 so negative minima
                        // move further down, then capped at 0. A minimum of -5 gives -5.1; a
                        // minimum of 3 gives 3.06 and then 0.
                        double minY = dps2.lowerExtent(1);
                        if (dps3 != null)
                                if (dps3.lowerExtent(1) < minY)
                                        minY = dps3.lowerExtent(1);
                        minY = 1.02 * minY;
                        if (minY > 0)
                                minY = 0;
                        plotter.region(0).setYLimits(minY, maxY);
                        plotter.region(0).plot(dps, style1);
                        plotter.region(0).plot(dps2, style2);
                        if (dps3 != null)
                                plotter.region(0).plot(dps3, style3);
                        if (result1 != null)
                                plotter.region(0).plot(result1.fittedFunction(), style1);
                        if (myfunct != null)
                                plotter.region(0).plot(myfunct, style3);
                        if (myfunct2 != null)
                                plotter.region(0).plot(myfunct2, style3);

                        // plot a horizontal line at zero
                        IAnalysisFactory af = IAnalysisFactory.create();
                        ITreeFactory treeFactory = af.createTreeFactory();
                        ITree tree = treeFactory.create("FunctionTree.xml", "xml", false, true, "compress=no");
                        IFunctionFactory funcF = af.createFunctionFactory(tree);
                        // A fresh writable XML-backed function tree is built on each call just for
                        // this line; p0 with its single parameter set to 0 draws y = 0.
                        IFunction line0 = funcF.createFunctionByName("zero", "p0");
                        double[] zero = new double[1];
                        zero[0] = 0;
                        line0.setParameters(zero);
                        plotter.region(0).plot(line0, style4);
                        plotter.region(0).style().setParameter("showStatisticsBox", "true");

                        // Under an account whose name starts with nobody, the home and temp
                        // directories are redirected before the image writer runs.
                        if (System.getProperty("user.name").startsWith("nobody"))
                             {
                             System.setProperty("user.home", "/export/users/html_write/AltLumTables");
                             System.setProperty("java.io.tmpdir", "/tmp");
                             }
                        // With _current set, the image is first written under a fixed name in
                        // currentStore. It is then always written under a per-store directory with
                        // the store number in the file name, e.g.
                        // prefix/6000/ModifiedExp_PBURN_5_6000 plus the graphics extension.
                        String fullName = directory + "currentStore/" + fileName + "." + GRAPHICS_FILE_TYPE;
                        if (_current)
                             {
                             plotter.writeToFile(fullName,GRAPHICS_FILE_TYPE);
                             System.out.println("Wrote 2 " + fullName + " at " + new Date());
                             }
                        directory = directory + _currentStore;
                        File f = new File(directory);
                        // mkdir creates only the final level, so the prefix directory must already
                        // exist for the write below to succeed.
                        if (!f.exists())
                                f.mkdir();
                        fullName = directory + "/" + fileName + "_" + _currentStore + "." + GRAPHICS_FILE_TYPE;
                        plotter.writeToFile(fullName, GRAPHICS_FILE_TYPE);
                        System.out.println("Wrote 2 " + fullName + " at " + new Date());

                        // Regions are destroyed and a collection is requested after every plot,
                        // which doAllFits triggers once per bunch.
                        plotter.destroyRegions();
                        plotter = null;
                        pf = null;
                        System.gc();

          } catch (Exception exp)
                {
          System.out.println(fileName + exp);
          exp.printStackTrace();
          }
          }


        /**
         * Runs only when the store has sets; otherwise it prints a message. Each bunch is
         * processed in its own try block, so an exception in one bunch is printed and the loop
         * continues with the next. The summary is drawn afterwards from whatever bins got filled.
         */
        @Override
        public void doAllFits(boolean toFile) {
            // Turns a per-interval quantity into a per-hour one; the loss loop multiplies by it
            // and the histogram fill divides it back out.
            double convert = 6.0;

            System.out.println("Working on store #" + _currentStore + " ...");
            setStore(_currentStore);
            if (hasSomeSets()) {
                int numSets = getNumberOfSets();
                System.out.println("Store #" + _currentStore + " currently has " + numSets + " sets.");

                //************ Make a histogram of burn rates
                IAnalysisFactory af = IAnalysisFactory.create();
                ITreeFactory treeFactory = af.createTreeFactory();
                ITree tree = treeFactory.create();
                IHistogramFactory hf = af.createHistogramFactory(tree);
                // 37 unit-wide bins centred on 0 through 36, one per bunch number.
                IHistogram1D burnhist = hf.createHistogram1D("burnhist", 37, -0.5, 36.5);
                // cross section used to convert luminosity into particle loss
                double crosssect = 0.00007;
                String plotdevice = getDevice();
                int ppbar = 0;  // default is to plot proton burn rates
                // Pbar mode follows from the device the constructor set for PBar; any other
                // device, including the luminosity ones, is replaced by the proton intensity
                // device.
                if (plotdevice == "C:FBIANG")
                    {
                    ppbar = 1;
                    burnhist.setTitle("Non-luminous pbar burn rate averaged over first 2 hours of store " + _currentStore);
                    }
                else
                    {
                    plotdevice = "C:FBIPNG";
                    burnhist.setTitle("Non-luminous proton burn rate averaged over first 2 hours of store " + _currentStore);
                    }
                // Initial antiproton and proton intensities, shown in the summary axis label.
                setDevice("C:FBIANG");
                setStore(_currentStore);
                // Element 0 of set 1 is taken as the initial intensity. Every read in this method
                // follows the same order: setDevice, then setStore for the same store, then
                // getBunchData.
                double pbarInit = getBunchData(1).index(0);

                setDevice("C:FBIPNG");
                setStore(_currentStore);
                double protonInit = getBunchData(1).index(0);

                //**** Loop over the 37 bunches and fit the burn rates for each
                for (int bNum = 0; bNum <=36; bNum++) {
                    try {

                        // This is the bunch number from which to retrieve luminosity
                        // measurements.  For pbars, we need to mod it from the ACNET bunch.
                        int pbarcdf = bNum;
                        int pbard0 = bNum;

                        if (ppbar == 1)
                    {
                    // Pbar bunch b is read from luminosity bunch b+12 for CDF and b+24 for D0,
                    // wrapped so that 37 becomes 1: b=30 gives 6 and 18, b=5 gives 17 and 29.
                    // Index 0 is never shifted.
                    pbarcdf = bNum + 12;
                    if (pbarcdf > 36)
                        pbarcdf = pbarcdf - 36;
                    pbard0 = bNum + 24;
                    if (pbard0 > 36)
                        pbard0 = pbard0 - 36;
                    if (bNum == 0)
                        {
                        pbarcdf = 0;
                        pbard0 = 0;
                        }
                    }

                        setDevice(plotdevice);
                        setStore(_currentStore);
                        // Set 0 is skipped in every array, so index i holds set i+1.
                        double Np[] = new double[numSets - 1];
                        for (int sNum = 1; sNum<numSets; sNum++)
                            Np[sNum-1] = getBunchData(sNum).index(bNum);

                        setDevice("C:B0ILUM");
                        setStore(_currentStore);
                        double tcdf[] = new double[numSets - 1];
                        double Lcdf[] = new double[numSets - 1];
                        for (int sNum = 1; sNum<numSets; sNum++)
                            {
                            // Times are hours since set 1, converted from millisecond dates, so
                            // the first time is always 0.
                            tcdf[sNum-1] = (getDate()[sNum] - getDate()[1]) / 3600000.;
                            if (ppbar == 0)
                                Lcdf[sNum-1] = getBunchData(sNum).index(bNum);
                            else
                                Lcdf[sNum-1] = getBunchData(sNum).index(pbarcdf);
                            }

                        // Same store threshold the constructor uses to pick the D0 device.
                        if (_currentStore >= 5800)
                            setDevice("C:D0ANLM");
                        else
                            setDevice("C:D0ILUM");
                        setStore(_currentStore);
                        double td0[] = new double[numSets - 1];
                        double Ld0[] = new double[numSets - 1];
                        for (int sNum = 1; sNum<numSets; sNum++)
                            {
                            td0[sNum-1] = (getDate()[sNum] - getDate()[1]) / 3600000.;
                            if (ppbar == 0)
                                Ld0[sNum-1] = getBunchData(sNum).index(bNum);
                            else
                                Ld0[sNum-1] = getBunchData(sNum).index(pbard0);
                        // Older stores get a chain of correction factors, each a polynomial or
                        // exponential in the raw D0 value. The thresholds nest, so a lower store
                        // number collects every factor above it: store 4500 gets only the first
                        // factor, store 3700 gets all five.
                        double Ld0c;
                        Ld0c = Ld0[sNum-1];
                        if (_currentStore <= 4666)
                            {
                            Ld0c *= 1.125 * (1 - 0.000171*Ld0[sNum-1] + 0.000000249*Math.pow(Ld0[sNum-1],2));
                            if (_currentStore <= 4460)
                                {
                                Ld0c *= 0.9959 * (1.017 - 0.000935*Ld0[sNum-1] + 0.00000741*Math.pow(Ld0[sNum-1],2));
                                if ( _currentStore <= 4044)
                                    {
                                    Ld0c *= 0.9944773571643739 * (0.998 * Math.exp(0.000015*Math.pow(Ld0[sNum-1],2)));
                                    if ( _currentStore <= 3862)
                                        {
                                        Ld0c *= 0.9985864297253635 * (1.000 + 0.000704*Ld0[sNum-1] + 0.00000837*Math.pow(Ld0[sNum-1],2) - 0.000000188*Math.pow(Ld0[sNum-1],3));
                                        if ( _currentStore <= 3745)
                                            Ld0c *= 1.020709201213347;
                                        }
                                    }
                                }
                            }
                        // The corrected value replaces the raw one, so both the D0 fit and the
                        // loss loop see corrected luminosity.
                        Ld0[sNum-1] = Ld0c;
                        }


                        // Set when either luminosity fit's quality exceeds 20; the loss loop then
                        // subtracts the measured luminous loss instead of the fitted one.
                        boolean badfit = false;

                        // minuit CDF fit and unpack
                        MinuitFits mfcdf = new MinuitFits(tcdf, Lcdf, 0.004);
                        // The fixed relative errors 0.004 and 0.0015 are the same values the
                        // constructor puts in _error for CDF and D0.
                        int np = mfcdf.doCarefulElliottFit();
                        double L0cdf = mfcdf.getResults().fittedParameter("L0");
                        double TAUcdf = mfcdf.getResults().fittedParameter("TAU");
                        double C1cdf = mfcdf.getResults().fittedParameter("C1");
                        double C2cdf = mfcdf.getResults().fittedParameter("C2");
                        if (mfcdf.getResults().quality() > 20)
                            badfit = true;

                        // minuit D0 fit and unpack
                        MinuitFits mfd0 = new MinuitFits(td0, Ld0, 0.0015);
                        np = mfd0.doCarefulElliottFit();
                        double L0d0 = mfd0.getResults().fittedParameter("L0");
                        double TAUd0 = mfd0.getResults().fittedParameter("TAU");
                        double C1d0 = mfd0.getResults().fittedParameter("C1");
                        double C2d0 = mfd0.getResults().fittedParameter("C2");
                        if (mfd0.getResults().quality() > 20)
                            badfit = true;

                        // create the expected luminous loss using result of CDF and D0 luminosity fits
                        ITreeFactory treeF = af.createTreeFactory();
                        // The two fitted curves are registered in a catalog under fcdf and fd0 so
                        // they can be summed by name.
                        ITree tree1 = treeF.create("FunctionTree.xml", "xml", false, true, "compress=no");
                        IFunctionFactory funcF = af.createFunctionFactory(tree1);

                        IFunction fcdf = mfcdf.getResults().fittedFunction();
                        funcF.catalog().add("fcdf", fcdf);

                        IFunction fd0 = mfd0.getResults().fittedFunction();
                        funcF.catalog().add("fd0", fd0);

                        // In the sum, the second component's parameters carry the suffix _1. Only
                        // L0 is rescaled, by convert*600*crosssect = 6*600*0.00007 = 0.252, to
                        // give per-hour particle loss; the decay-shape parameters are copied
                        // unchanged.
                        IFunction Rlum = funcF.createFunctionByName("lum_fit", "fcdf + fd0");

                        Rlum.setParameter("L0", convert*10.0*60.0*crosssect*L0cdf);
                        Rlum.setParameter("TAU", TAUcdf);
                        Rlum.setParameter("C1", C1cdf);
                        Rlum.setParameter("C2", C2cdf);

                        Rlum.setParameter("L0_1", convert*10.0*60.0*crosssect*L0d0);
                        Rlum.setParameter("TAU_1", TAUd0);
                        Rlum.setParameter("C1_1", C1d0);
                        Rlum.setParameter("C2_1", C2d0);

                        mfcdf = null;
                        mfd0 = null;


                        // One entry per interval between consecutive sets, so one fewer than the
                        // luminosity arrays. With numSets of 1 the size is -1 and the allocation
                        // throws, which the per-bunch catch reports.
                        int setsToUse = numSets - 2;
                        double tm[] = new double[setsToUse];
                        double Nplos[] = new double[setsToUse];
                        double eplos[] = new double[setsToUse];
                        double NpL[] = new double[setsToUse];
                        double epL[] = new double[setsToUse];
                        double NpNL[] = new double[setsToUse];
                        double epNL[] = new double[setsToUse];
                        double ppbarError = 0.001;
                        String ppbarName = "proton";

                        if (ppbar == 1)
                            {
                            ppbarError = 0.001;
                            ppbarName = "pbar";
                            }

                    // For interval i (set i+1 to set i+2), Nplos is the intensity drop. NpL is the
                    // luminous loss: the trapezoid average of the summed CDF and D0 luminosities
                    // times 600*crosssect. eplos and epL are their relative errors, and equal
                    // readings make Nplos 0, so eplos becomes infinite or NaN.
                    for (int sNum = 1; sNum<numSets-1; sNum++)
                            {
                            Nplos[sNum-1] = Np[sNum-1] - Np[sNum];
                            eplos[sNum-1] = ppbarError*Math.sqrt(Np[sNum-1]*Np[sNum-1] +Np[sNum]*Np[sNum])/Nplos[sNum-1];
                            NpL[sNum-1] = 600.*crosssect*(Lcdf[sNum-1] + Ld0[sNum-1] + Lcdf[sNum] + Ld0[sNum])/2.;
                            epL[sNum-1] = 600.*crosssect/2.*Math.sqrt(Math.pow(0.004*Lcdf[sNum-1],2) + Math.pow(0.0015*Ld0[sNum-1],2) + Math.pow(0.004*Lcdf[sNum],2) + Math.pow(0.0015*Ld0[sNum],2) )/NpL[sNum-1];
                            // Both losses become per hour only after their relative errors are
                            // computed; a relative error is unchanged by the scaling.
                            Nplos[sNum-1] *= convert; //per hr
                            NpL[sNum-1] *= convert;
                            // Rlumv is the same trapezoid average taken from the fitted curves
                            // L0*exp(-t/(TAU + C1*t^C2)) at the interval's two ends, already in
                            // per-hour units. Both terms are evaluated at the CDF times.
                            double Rlumv = convert*10.0*60.0*crosssect*(L0cdf*Math.exp(-tcdf[sNum-1]/(TAUcdf+C1cdf*Math.pow(tcdf[sNum-1],C2cdf))) + L0d0*Math.exp(-tcdf[sNum-1]/(TAUd0+C1d0*Math.pow(tcdf[sNum-1],C2d0))) + L0cdf*Math.exp(-tcdf[sNum]/(TAUcdf+C1cdf*Math.pow(tcdf[sNum],C2cdf))) + L0d0*Math.exp(-tcdf[sNum]/(TAUd0+C1d0*Math.pow(tcdf[sNum],C2d0))))/2.;
                            NpNL[sNum-1] = Nplos[sNum-1] - Rlumv;


                            if (badfit)
                                    NpNL[sNum-1] = Nplos[sNum-1] - NpL[sNum-1];

                            // Absolute errors are combined in quadrature and divided by NpNL, so
                            // epNL is relative and takes NpNL's sign.
                            epNL[sNum-1] = Math.sqrt(Math.pow(eplos[sNum-1]*Nplos[sNum-1],2) + Math.pow(epL[sNum-1]*NpL[sNum-1],2))/NpNL[sNum-1];
                            // Each interval is plotted at its end time.
                            tm[sNum-1] = tcdf[sNum];
                            // Only intervals ending before 2.1 hours add to the summary. The
                            // weight undoes convert and divides by the 2-hour span and by the
                            // first intensity Np[0], in percent, so the summed weights give an
                            // average %/hr. With Np[0]=300 and twelve intervals each losing 1, the
                            // bin gets 12/2/300*100 = 2.
                            if (tm[sNum-1] < 2.1)
                                burnhist.fill(bNum,NpNL[sNum-1]/convert/2./Np[0]*100.0);

                            }

                        IDataPointSet DPSp;
                        // These MinuitFits objects are used here only to build plottable data
                        // point sets from the arrays.
                        MinuitFits mfplos = new MinuitFits(tm, Nplos, eplos);
                        DPSp = mfplos.getDPSet("Tevatron Data",ppbarName + " burn [" + bNum + "]", 0.0);
                        mfplos = null;

                        IDataPointSet DPSpNL;
                        int numPointsUsed = 0;
                        // These stay 0 in pbar mode because no non-luminous fit is run;
                        // numPointsUsed then shows as 0 in the axis title.
                        double L0_NpNL = 0.0;
                        double TAU_NpNL = 0.0;
                        double C_NpNL = 0.0;

                        MinuitFits mfpNL = new MinuitFits(tm, NpNL, epNL);
                        if (ppbar == 0)         // only fit the non-luminous burn for protons
                            numPointsUsed = mfpNL.doCarefulNpNLFit();

                        DPSpNL = mfpNL.getDPSet("Tevatron Data",ppbarName + " non-lum [" + bNum + "]", 0.0);
                        IDataPointSet DPSpL;
                        if (ppbar == 0)
                          {
                          L0_NpNL = mfpNL.getResults().fittedParameter("L0");
                          TAU_NpNL = mfpNL.getResults().fittedParameter("TAU");
                          C_NpNL = mfpNL.getResults().fittedParameter("C");
                          }

                        MinuitFits mfpL = new MinuitFits(tm, NpL, epL);
                        DPSpL = mfpL.getDPSet("Tevatron Data",ppbarName + " luminous [" + bNum + "]", 0.0);
                            if (ppbar == 0)
                            {
                            IFunction fnpnl = mfpNL.getResults().fittedFunction();
                            funcF.catalog().add("fnpnl", fnpnl);

                            // Total predicted loss is the two luminosity terms plus the
                            // non-luminous fit. The fit's parameters take the suffix _2, except C,
                            // which keeps its name.
                            IFunction Nploss = funcF.createFunctionByName("lum + non-lum fits", "fcdf + fd0 + fnpnl");

                            Nploss.setParameter("L0", convert*10.0*60.0*crosssect*L0cdf);
                            Nploss.setParameter("TAU", TAUcdf);
                            Nploss.setParameter("C1", C1cdf);
                            Nploss.setParameter("C2", C2cdf);

                            Nploss.setParameter("L0_1", convert*10.0*60.0*crosssect*L0d0);
                            Nploss.setParameter("TAU_1", TAUd0);
                            Nploss.setParameter("C1_1", C1d0);
                            Nploss.setParameter("C2_1", C2d0);

                            Nploss.setParameter("L0_2", L0_NpNL);
                            Nploss.setParameter("TAU_2", TAU_NpNL);
                            Nploss.setParameter("C", C_NpNL);

                            // In proton mode the blue curve is the non-luminous fit and the
                            // magenta curves are the total and the luminous prediction. Pbar mode
                            // passes no fit result and only the luminous prediction.
                            plotOneFit("Hours into store " + _currentStore + " ("+numPointsUsed+"/"+numSets+" sets used/seen)", "PROTON BURN (10^9/hr) bunch["+bNum+"] "  + _currentStore,
                                                   DirectoryPrefix, "ModifiedExp_PBURN_" + bNum, mfpNL.getResults(), DPSp, DPSpL, DPSpNL,
                                                   Nploss, Rlum);
                            }
                        else
                            plotOneFit("Hours into store " + _currentStore + " ("+numPointsUsed+"/"+numSets+" sets used/seen)", "PBAR BURN (10^9/hr) bunch["+bNum+"] "  + _currentStore,
                                                   DirectoryPrefix, "ModifiedExp_ABURN_" + bNum, null, DPSp, DPSpL, DPSpNL,
                                                   Rlum, null);
                        mfpNL = null;
                        fcdf = null;
                        fd0 = null;
                        Rlum = null;
                        DPSp = null;
                        DPSpL = null;
                        DPSpNL = null;
                    }
                    catch(Exception e)
                        {
                        System.out.println("Exception: " + e);
                        e.printStackTrace();
                        }
                }

                //***************  plot summary of burn rates
                IPlotterFactory pf = AidaHelper.analysisFactory.createPlotterFactory();
                // The summary plots the histogram filled across all bunches; a bunch that threw
                // before its loss loop leaves its bin at 0.
                IPlotter plotter = pf.create("Burn rate summary");
                plotter.createRegion();
                IPlotterRegion region1 = plotter.region(0);
                IPlotterStyle regionStyle = region1.style();
                regionStyle.setParameter("showStatisticsBox", "false");
                regionStyle.xAxisStyle().setParameter("label", "bunch");
                regionStyle.xAxisStyle().lineStyle().setParameter("color", "black");

                // Initial pbar and proton intensities are shown on the graph for reference.
                DecimalFormat df = new DecimalFormat("####0");

                // ####0 prints a whole number with no grouping, e.g. 285.6 as 286.
                regionStyle.yAxisStyle().setParameter("label", "%/hr  (init proton intensity " + df.format(protonInit) + "E9, init pbar intensity " + df.format(pbarInit) + "E9)");

                regionStyle.yAxisStyle().lineStyle().setParameter("color", "black");
                regionStyle.dataStyle().lineStyle().setParameter("color", "white");
                region1.style().dataStyle().setParameter("showErrorBars", "false");

                // The range runs 5% beyond the extreme bins, with the bottom capped at 0 and the
                // top raised to at least 1: bins from 0.2 to 0.6 give 0 to 1.
                double maxY = 1.05*burnhist.maxBinHeight();
                double minY = 1.05*burnhist.minBinHeight();
                if (minY > 0)
                    minY = 0;
                if (maxY < 1)
                    maxY = 1;

                region1.setYLimits(minY, maxY);
                region1.plot(burnhist);

                // As in plotOneFit, the summary goes under a fixed name in currentStore only for
                // the latest store, then always under the store number. Each write has its own
                // catch, so a failure in the first does not prevent the second.
                String fileName = "";
                if (ppbar == 0)
                    fileName = "BunchSummary_PBURN." + GRAPHICS_FILE_TYPE;
                else
                    fileName = "BunchSummary_ABURN." + GRAPHICS_FILE_TYPE;

                if (_current)
                     {
                     try {
                         plotter.writeToFile(DirectoryPrefix + "currentStore/" + fileName,GRAPHICS_FILE_TYPE);
                         System.out.println("Wrote " + fileName + " at " + new Date());
                     } catch (Exception exp) {
                         System.out.println(fileName + exp);
                         exp.printStackTrace();
                         }
                     }

                 if (ppbar == 0)
                     fileName = "BunchSummary_PBURN_" + _currentStore + "." + GRAPHICS_FILE_TYPE;
                 else
                     fileName = "BunchSummary_ABURN_" + _currentStore + "." + GRAPHICS_FILE_TYPE;
                 // DirectoryPrefix ends with a separator, so this is the prefix plus the store
                 // number; mkdir creates only that last level.
                 String directory = DirectoryPrefix + _currentStore;
                 File f = new File(directory);
                 if (!f.exists())
                     f.mkdir();
                 try {
                     plotter.writeToFile(directory + "/" + fileName,GRAPHICS_FILE_TYPE);
                     System.out.println("Wrote " + fileName + " at " + new Date());
                     } catch (Exception exp) {
                         System.out.println(fileName + exp);
                         exp.printStackTrace();
                         }

                 plotter.destroyRegions();
                 plotter = null;
                 pf = null;
             }
            else
                System.out.println("Current store has no sets\n");
        }


    /**
     * Single-thread scheduler used only for the watchdog in main.
     */
    static ScheduledExecutorService es = Executors.newScheduledThreadPool(1);


    /**
     * Arguments are optional and positional: source name, store number (0 for latest), skipfirst,
     * skiplast and timeout in minutes. A non-numeric value throws NumberFormatException before any
     * work starts.
     */
    public static void main(String[] args) {
        String which = "CDF";
        int currentStore = 0;
        int skipfirst = 0;
        int skiplast = 0;
        int timeout = 60;       // minutes

        if (args.length > 0) {
            which = args[0];
            if (args.length > 1) {
                currentStore = Integer.parseInt(args[1]);
                if (args.length > 2)
                    skipfirst = Integer.parseInt(args[2]);
                    if (args.length > 3)
                        skiplast = Integer.parseInt(args[3]);
                        if (args.length > 4)
                            timeout = Integer.parseInt(args[4]);
            }
        }
        // Watchdog: if the fits have not finished after the timeout, the process exits with status
        // 1. On success, shutdownNow cancels it and the process exits with 0. The default of 60
        // minutes gives 3600 seconds.
        es.schedule(new Runnable() {
            @Override
            public void run() {
                System.exit(1);
            }
        }, timeout*60, TimeUnit.SECONDS);
        Utilities.setInsideFireWall(insideFW);
        // Prints the library path, environment and classpath when debug is set to 1.
        int debug = 0;
        if (debug == 1) {
            System.out.println("java.library.path='"+filter(System.getProperty("java.library.path"))+"'");
            Map<String, String> env = System.getenv();
            for (String  key : env.keySet()) {
                System.out.println(key+": '"+filter(env.get(key))+"'");
            }
            System.out.println("classpath='"+System.getenv("classpath")+"'");
        }

        // The constructor resolves store 0, but the completion message below prints the requested
        // number, so it shows 0 for the latest store.
        BurnRateFit get1 = new BurnRateFit(currentStore, which, skipfirst, skiplast);
        get1.doAllFits(true);

        es.shutdownNow();
        System.out.println("Completed fits for '"+which+"' for the store #"+currentStore);
        System.exit(0);
    }
    /**
     * Puts each colon-separated path entry on its own indented line; replaceAll treats the colon
     * as a regex, which matches it literally.
     */
    private static String filter(String string) {
        return string.replaceAll(":","\n\t");
    }
}
