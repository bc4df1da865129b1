/*
 * Builds a plot of the ratio of two luminosity devices, C:B0ILUM and C:D0FZTL, over one collider
 * store. The constructor takes the store's start and stop dates from its C:CASE data sets, sizes
 * per-minute arrays from that span and then calls plot, so an instance does all its work while
 * being constructed. plot fetches and filters both archive series, averages each into 60-second
 * bins over the window both cover, then writes an AIDA tuple file and a PNG of the ratio, and can
 * post the image. The two fetch helpers share one D44VarArkvReader, and each copies the reader's
 * times and values into its own fields right after fetching.
 */
package gov.velvetro.controls.applications.osdaphystev1;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaarchive.D44VarArkvReader;
import gov.velvetro.controls.tools.sendpost.SendPostElog;

import hep.aida.IAnalysisFactory;
import hep.aida.ICloud2D;
import hep.aida.IHistogramFactory;
import hep.aida.IPlotter;
import hep.aida.IPlotterStyle;
import hep.aida.ITree;
import hep.aida.ITreeFactory;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

/**
 * This program plots the CDF/D0 luminosity ratio over the course of a store.
 */


public class LuminosityPlot {

    /**
     * Store number as text; plot parses it as an int for the tuple's Store column, so a
     * non-numeric value ends the plotting step in its catch block.
     */
    public String theStore;
    private Store myStore;
    private java.util.Date startStore,
			  stopStore;
    private long startTime,
		 stopTime;
    private int numSets,
		timeStep;
    private double	relativeError = 0.01;   // Max. fractional change allowed between consecutive D-44 arkive values

    private D44VarArkvReader D44VArkv = null;
    /**
     * Filtered sample times and values, filled by getLumDataCDF and getLumDataD0. Times are
     * treated as seconds, since plot bins them by 60 and divides by 3600 for hours.
     */
    private long[] timeLumData = null;
    private long[] timeLumDataD0 = null;
    private double[] valLumData = null;
    private double[] valLumDataD0 = null;
    /**
     * Per-minute averages and bin-centre times in hours, one slot per minute of the store as sized
     * by the constructor; plot fills only the first timeStep slots.
     */
    private double[]	lumCDF,
			lumD0,
			timeCDF,
			timeD0;

    public LuminosityPlot(String aStore,
			  String pagenum,
			  boolean bsend) throws Exception {
	theStore = aStore;
	myStore = new Store(theStore);

	// Only the dates of the first and last C:CASE data sets are used, as the store's start and
	// stop.
	Variable tt1 = new Variable(new Case("ColliderShot", "HEP"), "C:CASE");
	Variable zeCase = myStore.getValueOfVariable(tt1);
	numSets = zeCase.numSets();
	if (numSets < 1) {
	    return;
	}
	startStore = new java.util.Date(zeCase.getDateInASet(1));
	stopStore = new java.util.Date(zeCase.getDateInASet(numSets));

	// Store length in whole minutes plus one, e.g. a 190.5-minute store gives 190 + 1 = 191 slots;
	// stores under 120 minutes are not plotted.
	int totalTime =((int)((stopStore.getTime()-startStore.getTime())/(60*1000))+1);
	if (totalTime < 120){ 
	    return;
	}
	lumCDF = new double[totalTime];
	lumD0 = new double[totalTime];
	timeCDF = new double[totalTime];
	timeD0 = new double[totalTime];

	D44VArkv = new D44VarArkvReader();

	plot( bsend, pagenum );

    }

    public void plot(boolean bSent, String pagenum) throws Exception {

 // Calculate Lum Ratio( CDF/D0)
	try {
	    // Because of &&, the D0 fetch only happens when CDF kept more than five samples. The
	    // common window runs from the later first timestamp to the earlier last one, e.g. CDF
	    // 1000–9000 and D0 1020–8950 give 1020–8950.
	    if (this.getLumDataCDF() > 5 && this.getLumDataD0() > 5 ){
		if (timeLumData[0] > timeLumDataD0[0]) {
		    startTime = timeLumData[0];
		}else{
		    startTime = timeLumDataD0[0];
		}
		if (timeLumData[timeLumData.length-1] < timeLumDataD0[timeLumDataD0.length-1]) {
		    stopTime = timeLumData[timeLumData.length-1];
		}else{
		    stopTime = timeLumDataD0[timeLumDataD0.length-1];
		}
	    }
	    // Number of 60-second bins in the common window; the 7930 s above gives 132.
	    timeStep = (int)(stopTime - startTime)/60;
	    System.out.println("timestep "+timeStep);
	    
	    int	iTime=0, kk=0, jj=0;
	    
	    // Samples are summed into bin kk until one lies more than iTime + 60 past startTime; that
	    // sample closes the bin, which is averaged and stamped at its centre. E.g. with startTime
	    // 1020, samples at 1050 and 1075 go into bin 0, and 1085 (offset 65) closes it with time
	    // 30/3600 ≈ 0.0083 h.
	    for ( int i = 0; i < timeLumData.length; i++) {
		
		if ((int)(timeLumData[i] - startTime) > iTime + 60) {
		    lumCDF[kk] = lumCDF[kk]/jj;
		    timeCDF[kk] = ((double)(iTime+30))/3600;
		    iTime = iTime + 60;
		    kk++;
		    jj=0;
		}else{
		    lumCDF[kk] = lumCDF[kk] + valLumData[i];
		    jj++;
		}
	    }
	    // Carries the stamping on until timeStep bins exist, each 60 s after the last.
	    while (kk < timeStep) {
		lumCDF[kk] = lumCDF[kk]/jj;
		timeCDF[kk] = ((double)(iTime+30))/3600;
		iTime = iTime + 60;
		kk++;
		jj=0;
	    }
	    
	    // D0 is binned from the same startTime, so bin k of both series covers the same minute.
	    iTime=0; kk=0; jj=0;
	    for ( int i = 0; i < timeLumDataD0.length; i++) {
		
		if ((int)(timeLumDataD0[i] - startTime) > iTime + 60) {
		    lumD0[kk] = lumD0[kk]/jj;
		    timeD0[kk] = ((double)(iTime+30))/3600;
		    iTime = iTime + 60;
		    kk++;
		    jj=0;
		}else{
		    lumD0[kk] = lumD0[kk] + valLumDataD0[i];
		    jj++;
		}
	    }
	    while (kk < timeStep) {
		lumD0[kk] = lumD0[kk]/jj;
		timeD0[kk] = ((double)(iTime+30))/3600;
		iTime = iTime + 60;
		kk++;
		jj=0;
	    }
	    
	} catch (java.lang.Exception e) {
	    System.out.println("Error - on calculation " + e.getMessage());
	}
   
	try {
	    IAnalysisFactory af = IAnalysisFactory.create();
	    ITreeFactory tf = af.createTreeFactory();
	    // Tree is opened writable and created new, stored as XML at this path; the commit below
	    // writes the tuple to it.
	    ITree tree = tf.create("c://temp/lumi.aida", "xml", false, true );
	    IHistogramFactory hist = af.createHistogramFactory( tree );
            ITupleFactory tupFact = af.createTupleFactory( tree );
	    String[] columnName = new String[] {"Store", "Time", "CDF_Lum", "D0_Lum"};
	    Class[] columnTypes = new Class[] {int.class, double.class, double.class, double.class};
	    ITuple theTuple = tupFact.create("Name: Luminosity Ratio Study",
						  "Title: Luminosity Ratio",
						  columnName, columnTypes );
	    
	    IPlotter plotter = af.createPlotterFactory().create();

	    ICloud2D cloud = hist.createCloud2D("Luminosity Ratio - Store#"+theStore);
	    // Start values lie outside any plausible ratio so the first bin replaces both.
	    double ymax=0.0, ymin=100;

	    for (int i=0; i<timeStep; i++){
		if ( ymax < lumCDF[i]/lumD0[i]) {
		    ymax = lumCDF[i]/lumD0[i];
		}
		if ( ymin > lumCDF[i]/lumD0[i]) {
		    ymin = lumCDF[i]/lumD0[i];
		}
	    }
	    double ymax0[] = {0.8, 0.85, 0.90, 0.95, 1.00, 1.05, 1.10, 1.15, 1.20};
	    double ymin0[] = {0.8, 0.85, 0.90, 0.95, 1.00, 1.05, 1.10, 1.15, 1.20};
	    // Snaps the ratio range outward onto the 0.05 grid from 0.8 to 1.2, e.g. ymax 1.03 gives
	    // index 5 (1.05) and ymin 0.93 gives index 2 (0.90).
	    int ymaxIndex=(int)((ymax-0.8)/0.05)+1;
	    int yminIndex=(int)((ymin-0.8)/0.05);
	    if (ymaxIndex > 8 ) {
		System.out.println("Ratio exceed 1.2");
		ymaxIndex=8; 
	    }
	    if (yminIndex < 0) {
		System.out.println("Ratio less than 0.8");
		yminIndex = 0;
	    }
	    // Keeps both indices inside the table and the lower limit strictly under the upper one;
	    // with no bins, ymax 0 and ymin 100 end as limits 0.80 to 0.85.
	    ymaxIndex = Math.min(Math.max(ymaxIndex, 1), 8);
	    yminIndex = Math.max(Math.min(yminIndex, ymaxIndex - 1), 0);

	    for (int i=0; i<timeStep; i++){
		theTuple.fill(0, Integer.parseInt(theStore) );
		// The Time column takes the D0 bin times, which equal the CDF bin centres.
		theTuple.fill(1, timeD0[i]);
		theTuple.fill(2, lumCDF[i]);
		theTuple.fill(3, lumD0[i]);

		// Each point is time into the store in hours against CDF over D0 for that minute.
		cloud.fill(timeD0[i], lumCDF[i]/lumD0[i]);

		theTuple.addRow(      );
	    }
	    System.gc();

	    tree.commit();
	    
            plotter.destroyRegions();
            plotter.createRegion      ();
	    IPlotterStyle style            = plotter.region(0).style();
	    style.setParameter("backgroundColor", "sky blue");
	    style.setParameter("dataAreaColor", "white");
	    style.setParameter("dataAreaBorderType", "ethched");
	    style.setParameter            ("showStatisticsBox", "false");
	    style.dataStyle().setParameter("showHistogramBars", "false");
	    style.dataStyle().setParameter("showDataPoints", "true");
	    style.dataStyle().markerStyle().setShape( "triangle" );
	    style.xAxisStyle().setLabel("Time into the store [hours]");
	    style.yAxisStyle().setLabel("LCDF/LD0");
	    style.dataStyle().markerStyle().setColor("red");
	    style.dataStyle().markerStyle().setParameter("size","10");
            plotter.region(0).setYLimits( ymin0[yminIndex], ymax0[ymaxIndex] );
	    plotter.region(0).plot(cloud, style);

	    plotter.setTitle("Luminosity Ratio: LCDF/LD0");
	    // The PNG is named by store number, and the posting below reads it back from the same
	    // path.
	    plotter.writeToFile ("c://temp/LumiRatio"+theStore+".png", "png");

               if (bSent)
               {
                  // Posts to the logbook page given by pagenum only when bSent is set.
                  SendPostElog  sendPost = new SendPostElog(
                                           "elog.example", 80, false, false);
                  sendPost.sendImageFile(
                                         "c://temp/LumiRatio"+theStore+".png",
                                         "Luminosity Ratio plots.",
                                         "scrap03",
                                         pagenum,
                                         "Luminosity Ratio plots.",
                                         null );
               }

	    System.out.println(tree.storeName());
	    System.gc();

	} catch (Exception e) {
	    System.out.println( "exception caught. : " + e);
	}

    }

    /**
     * Fetches C:B0ILUM over the store dates and keeps the samples that pass the filter, returning
     * how many. Returns 0 when the reader is empty or reports an error; a fetch exception is only
     * printed, and the reader is then checked the same way.
     */
    private int getLumDataCDF() {

	try {
	    D44VArkv.fetchDataLumberOrServer (startStore, stopStore, "C:B0ILUM", "Inst2");
	} catch (java.lang.Exception ee1) {
	    System.out.println(" No CDF Luminosity data from D44 " );
	    System.out.println(" Device is C:B0ILUM");
	    System.out.println(" Message is " + ee1.getMessage());
	}

	if (D44VArkv.isEmpty()) return 0;
	if (D44VArkv.hasError()) return 0;
	long tt[] = D44VArkv.getAllTimes(0);
	double vv[] = D44VArkv.getAllValues(0);

	// The seed is never compared, because k = 0 skips the test and replaces it with the first
	// sample.
	double	valPrev = 0.0001;
	int	nOK = 0;
	// A sample is dropped if it differs by more than relativeError (1%) from both the last kept value
	// and the raw sample before it, or shares its timestamp with the raw sample before it. The first
	// sample is always kept. E.g. kept 100.0, then 101.5 is dropped, 100.8 is kept.
	for (int k = 0; k < tt.length; k++) {
	    if (k > 0) {
		if (Math.abs(vv[k] - valPrev) / valPrev > relativeError && Math.abs(vv[k] - vv[k - 1]) / vv[k - 1] > relativeError) continue;
		if (tt[k] == tt[k - 1]) continue;
	    }
	    valPrev = vv[k];
	    nOK++;
	}
	// The second pass repeats the exact filter with valPrev reset, so it keeps the same nOK
	// samples the arrays were sized for.
	timeLumData = new long[nOK];
	valLumData = new double[nOK];

	int kk=0;
	valPrev = 0.0001;
	for (int k = 0; k < tt.length; k++) {
	    if (k > 0) {
		if (Math.abs(vv[k] - valPrev) / valPrev > relativeError && Math.abs(vv[k] - vv[k - 1]) / vv[k - 1] > relativeError) continue;
		if (tt[k] == tt[k - 1]) continue;
	    }
	    valPrev = vv[k];

	    timeLumData[kk] = tt[k];
	    valLumData[kk] = vv[k];
	    kk++;
	}
	return nOK;
    }

    /**
     * Same fetch, filter and two passes as getLumDataCDF, for C:D0FZTL, filling the D0 arrays.
     */
    private int getLumDataD0() {

	try {
	    D44VArkv.fetchDataLumberOrServer (startStore, stopStore, "C:D0FZTL", "Inst2");
	} catch (java.lang.Exception ee1) {
	    System.out.println(" No D0 Luminosity data from D44 " );
	    System.out.println(" Device is C:D0FZTL");
	    System.out.println(" Message is " + ee1.getMessage());
	}

	if (D44VArkv.isEmpty()) return 0;
	if (D44VArkv.hasError()) return 0;
	long tt[] = D44VArkv.getAllTimes(0);
	double vv[] = D44VArkv.getAllValues(0);

	double	valPrev = 0.0001;
	int	nOK = 0;
	for (int k = 0; k < tt.length; k++) {
	    if (k > 0) {
		if (Math.abs(vv[k] - valPrev) / valPrev > relativeError && Math.abs(vv[k] - vv[k - 1]) / vv[k - 1] > relativeError) continue;
		if (tt[k] == tt[k - 1]) continue;
	    }
	    valPrev = vv[k];
	    nOK++;
	}
	timeLumDataD0 = new long[nOK];
	valLumDataD0 = new double[nOK];

	int kk=0;
	valPrev = 0.0001;
	for (int k = 0; k < tt.length; k++) {
	    if (k > 0) {
		if (Math.abs(vv[k] - valPrev) / valPrev > relativeError && Math.abs(vv[k] - vv[k - 1]) / vv[k - 1] > relativeError) continue;
		if (tt[k] == tt[k - 1]) continue;
	    }
	    valPrev = vv[k];

	    timeLumDataD0[kk] = tt[k];
	    valLumDataD0[kk] = vv[k];
	    kk++;
	}
	return nOK;
    }

    /**
     * Runs the whole job for store 3924 with logbook page 394 and posting off, after marking the
     * session as inside the firewall.
     */
    public static void main(String args[]) {

	try { 
	    gov.velvetro.controls.applications.osda.Utilities.setInsideFireWall( true );
	    System.out.println(" inside firewall is: " +
                    gov.velvetro.controls.applications.osda.Utilities.isInsideFireWall() );

	    System.out.println("starting program");
	    LuminosityPlot aLum = new LuminosityPlot("3924", "394", false);

	} catch (Exception oops) {
	    oops.printStackTrace();
	    System.out.println("oops! : " + oops);
	}

    }

}
