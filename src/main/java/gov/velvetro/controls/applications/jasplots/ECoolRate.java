/*
 * Builds, for one Recycler shot, a table of logged device readings and fits how fast longitudinal
 * emittance shrinks while beam current stays steady. The constructor opens a new AIDA XML tree
 * named after the shot and binds one evaluator per column. run() then takes the shot's time span
 * from two database queries and fills a one-minute-binned tuple from the data loggers in add2tree.
 * After committing the tree, analyze fits the windows and writes GIF plots through project and
 * createPlot. The calls must follow that order, because analyze reads the "data" tuple that
 * add2tree creates.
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

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IEvaluator;
import hep.aida.IFilter;
import hep.aida.IPlotter;
import hep.aida.IPlotterStyle;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

import java.io.File;
import java.sql.ResultSet;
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
import java.util.SortedMap;
import java.util.TreeMap;

/** ECool Rates
 *
 */
public class ECoolRate implements DbServer.Constants, Runnable {

	/**
	 * Shared by every instance; the static project and createPlot build their factories and
	 * plotters from it.
	 */
	static final IAnalysisFactory af = IAnalysisFactory.create();
	ITupleFactory itf;
	ITree tree;
	boolean oldExists = false;
	int parset = 0;

	static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	static SimpleDateFormat msdf = new SimpleDateFormat("MM_yyyy");	
	static SimpleDateFormat dsdf = new SimpleDateFormat("MM_dd_yyyy");
	static SimpleDateFormat wsdf = new SimpleDateFormat("WW_yyyy");	
	/**
	 * Created on the first logger job in add2tree, then reused by every later job and instance.
	 */
	static DaqUser du = null;
	static double predefinedValue = -1.0;

	/**
	 * Each evaluator names a tuple column that add2tree creates; it must be initialized against
	 * that tuple before evaluateDouble is called.
	 */
	private IEvaluator dcct;
	private IEvaluator beams;
	private IEvaluator emvanm;
	private IEvaluator gvmvlt;
	private IEvaluator lemita;
	private IEvaluator tpstrv;
	private IEvaluator guncev;
	private IEvaluator timestamp;

	/**
	 * Keyed by tuple column name; project looks labels up by evaluator expression, so an
	 * expression not in this map gives a null axis label.
	 */
	private static Map<String, String> descr = new HashMap<String, String>();
	// [0]: all devices from the backup logger, [1]: devices from their own loggers
	private static final String [][][]devices;
	/**
	 * Width of one time bucket in milliseconds; 60000 makes one tuple row per minute.
	 */
	private long precision = 60000L;
	/**
	 * Only rows with DCCT below this value can start or extend a fit window.
	 */
	private static final double DCCT_MAX = -0.005;
	/**
	 * Largest change in DCCT between consecutive filtered rows that still keeps a window open.
	 */
	private static final double DCCT_DELTA = 0.0025;
	/**
	 * Set by findDates; either one left null makes run stop before reading any data.
	 */
	private Date start;
	private Date stop;
	static DecimalFormat df1;

	static {
		descr.put("dcct", "R:DCCT:   ECool DCCT BEAM CURRENT, Amp");
		descr.put("beams", "R:BEAMS:  Recycle Beam in E10, E10");
		descr.put("emvanm", "R:EMVANM: Norm pbar vert emittance, pmmr");
		descr.put("gvmvlt", "R:GVMVLT: TPS GvmV terminal V, MV");
		descr.put("lemita", "R:LEMITA: LONG EMMITANCE 90% 'A', eVs");
		descr.put("tpstrv", "R_TPSTRV: TPS TrvV, MV");
		descr.put("guncev", "R_GUNCEV: GUN Control Electrode, kV");
		devices = new String [][][] {
			{
				{"Backup", "p,30000,false", "R:DCCT", "R:BEAMS", "R:EMVANM", "R:GVMVLT", "R:LEMITA"},
				{"Sets", null, "R_TPSTRV", "R_GUNCEV"}
			},
			{
				{"ECOOL", null, "R:DCCT"},
				{"Inst2", null, "R:BEAMS"},
				{"Rcyclr", null, "R:EMVANM"},
				{"ECOOL", null, "R:GVMVLT"},
				{"Rcycl2", null, "R:LEMITA"},
				{"Sets", null, "R_TPSTRV", "R_GUNCEV"}
			}
		};
		df1 = new DecimalFormat("###.000");
	}

	static void pln(Object o) {
		System.out.println(o);
	}

	/**
	 * Runs one DaqJob per logger row, one after another, and has each callback drop points into
	 * time buckets keyed by offset from start. Each bucket then becomes one tuple row: the device
	 * columns in row order, then a final "timestamp" column in seconds from start.
	 */
	private void add2tree(ITree tree, String [][]dlDescription, Date start, Date finish, long prec) {
		int cnt = 0;
		Map<String, Integer> dev2idx = new TreeMap<String, Integer>();
		// One column per device: each row contributes its length minus the logger name and option
		// string. For devices[1] this gives 7, plus the timestamp column.
		for(int i=0; i<dlDescription.length; i++) cnt += dlDescription[i].length-2;
		final int count = cnt;
		Class []colClasses = new Class[cnt+1];
		Arrays.fill(colClasses, float.class);
		String []names = new String[cnt+1];
		final long t1 = start.getTime();
		// Sorting by bucket index puts the tuple rows in time order.
		SortedMap<Integer, float []> data = new TreeMap<Integer, float []>();
		int cur=0;
		for(int k=0; k<dlDescription.length; k++) {
			try {
				DataLoggerSource dls = new DataLoggerSource(dlDescription[k][0]);
				LoggerRetrievalEvent evt = new LoggerRetrievalEvent(start, finish, false, 0, 0, 0, -1, dlDescription[k][1]);
				DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new PlotCallback() {
					public void plotData(Object request, Date timestamp, CollectionContext context, int error, int numberPoints, long[] microSecs, short[] nanoSecs, double[] values) {
						DataLoggerPlotRequest dlpr = (DataLoggerPlotRequest) request;
						// Strips the two-character prefix so the name matches the column key;
						// names not in dev2idx are ignored.
						String devName = dlpr.getLoggedName().toLowerCase().trim().substring(2);
						if(dev2idx.containsKey(devName)) {
							int I=dev2idx.get(devName);
							for(int i=0; i<numberPoints; i++) {
								// Bucket index is the elapsed milliseconds divided by prec. A
								// point 90 s after start with prec 60000 gives (90000/60000) = 1.
								Integer key = new Integer((int)((microSecs[i]/1000-t1)/prec));
								float []arr = null;
								if(data.containsKey(key)) {
									arr = data.get(key);
								} else {
									// A new bucket starts as NaN so devices with no point in it
									// can be told apart later.
									arr = new float[count];
									Arrays.fill(arr, Float.NaN);
									data.put(key, arr);
								}
								// A later point in the same bucket and column overwrites the
								// earlier one.
								arr[I] = (float) values[i];
							}
						}
					}
				});
				DataLoggerRetrievalItem dlri = new DataLoggerRetrievalItem();
				// cur carries across logger rows, so column indexes follow the order of devices in
				// the description.
				for(int i=2; i<dlDescription[k].length; i++, cur++) {
					names[cur] = dlDescription[k][i].substring(2).toLowerCase();
					dev2idx.put(names[cur], new Integer(cur));
					dlri.add(new DataLoggerPlotRequest(dlDescription[k][i], dcd));
				}
				if(du == null) du = new DaqUser("aida_plots", "dce06");
				DaqJob dj = new DaqJob(dls, dcd, dlri, evt, du, new DaqJobControl());
				// waitForCompletion blocks until the job ends, so the data map is complete before
				// the next logger or the tuple is built.
				dj.start();
				dj.waitForCompletion();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		colClasses[count] = float.class;
		names[count] = "timestamp";
			pln("data.size()="+data.size());
		ITuple tuple = itf.create("data", "data", names, colClasses);
		float prevTpstrv = Float.NaN;
		float prevGuncev = Float.NaN;
		Iterator iter = data.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();
			// Removing each bucket after use empties the map as the rows are written.
			iter.remove();
			// Bucket 1 with prec 60000 gives 0.001*1*60000 = 60 seconds.
			float ts1 = 0.001f*((Integer)me.getKey()).floatValue()*prec;
			tuple.fill(count, ts1);
			float []arr = (float []) me.getValue();
			boolean wereNaNs = false;
			for(int i=0; i<arr.length; i++) {
				// A missing value takes the last real value for guncev or tpstrv, 0 for dcct and
				// -1 for every other column.
				if(		Float.isNaN(arr[i]) ||
						Float.isInfinite(arr[i]) ) {
					if( (	"guncev".equalsIgnoreCase(names[i]) ) &&
							! Float.isNaN(prevGuncev) ) {
						tuple.fill(i, prevGuncev);
					} else if( (	"tpstrv".equalsIgnoreCase(names[i]) ) &&
								! Float.isNaN(prevTpstrv) ) {
						tuple.fill(i, prevTpstrv);
					} else if( "dcct".equalsIgnoreCase(names[i]) ) {
						tuple.fill(i, 0.f);
					} else {
						tuple.fill(i, -1.f);
					}
				} else tuple.fill(i, arr[i]);
				// The carried values are updated only from non-NaN readings, after the fill above
				// has used the older value.
				if(		"guncev".equalsIgnoreCase(names[i]) &&
						! Float.isNaN( arr[i] ) ) {
					prevGuncev = arr[i];
				}
				if(		"tpstrv".equalsIgnoreCase(names[i]) &&
						! Float.isNaN( arr[i] ) ) {
					prevTpstrv = arr[i];
				}
			}
			// Every column has been filled above, so each bucket adds one row.
			if(! wereNaNs) tuple.addRow();
		}
	}

	/**
	 * Plots iev[0] against iev[1] over the "data" tuple rows that the filter accepts, or over all
	 * rows when filter is null. The caller must already have initialized a non-null filter against
	 * that tuple.
	 */
	static void project(ITree tree, String title, String pictureName, IEvaluator []iev, IFilter filter) {
		af.createHistogramFactory(tree);
		ITuple tup = (ITuple) tree.find("data");
		IDataPointSetFactory dpsf = af.createDataPointSetFactory(tree);
		IDataPointSet dps = dpsf.create("plot", title, 2);
		iev[0].initialize(tup);
		iev[1].initialize(tup);
		// i is the index of the next point and advances only when a point is added.
		int i=0;
		tup.start() ;
		while ( tup.next() ) {
			if(filter != null) {
				if(! filter.accept()) continue;
				dps.addPoint();
				dps.point(i).coordinate(0).setValue(iev[0].evaluateDouble());
				dps.point(i).coordinate(1).setValue(iev[1].evaluateDouble());
				i++;
			} else {
				dps.addPoint();
				dps.point(i).coordinate(0).setValue(iev[0].evaluateDouble());
				dps.point(i).coordinate(1).setValue(iev[1].evaluateDouble());
				i++;
			}
		}
		createPlot(pictureName, dps, descr.get(iev[0].expression()), descr.get(iev[1].expression()));
		// Removing "plot" lets the next call create a data point set under the same name.
		tree.rm("/plot");
	}

	/**
	 * Draws the points in a single styled region as red markers joined by blue lines, then writes
	 * them as a GIF.
	 */
	static void createPlot(String pictureName, IDataPointSet dps, String xDescr, String yDescr) {
		IPlotter plotter;
		plotter = af.createPlotterFactory().create("plot");
		plotter.createRegion();
		IPlotterStyle regionStyle = plotter.region(0).style();
		setStyle(regionStyle);
		regionStyle.xAxisStyle().setLabel(xDescr);
		regionStyle.yAxisStyle().setLabel(yDescr);
		IPlotterStyle style = af.createPlotterFactory().createPlotterStyle();
		style.dataStyle().markerStyle().setParameter("color", "red");
		style.dataStyle().setParameter("connectDataPoints", "true");
		style.dataStyle().setParameter("lineBetweenPointsColor", "blue");
		style.dataStyle().lineStyle().setLineType("solid");
		style.dataStyle().lineStyle().setThickness(2);
		try { Thread.sleep(100); } catch (Exception ignore) {}
		plotter.region(0).plot(dps, style);
		try { Thread.sleep(1000); } catch (Exception ignore) {}
		// Drops a trailing extension before ".gif" is added, so "661.png" becomes "661". Names
		// built from suffix have no dot in their last part and are unchanged.
		pictureName = pictureName.replaceFirst("\\.\\w+$", "");
		// A write failure prints the name and stack trace and is not rethrown.
		try { plotter.writeToFile(pictureName+".gif"); } catch(Exception exp) {pln(pictureName); exp.printStackTrace(); }
	}

	/**
	 * Sets font size, style and color for the title, axis labels and tick labels.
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
	 * Used as file_alias in the database query and as the file name prefix for the tree and plots.
	 */
	private int shot;

	/** Creates the AIDA tree file and the evaluators for the given shot */
	public ECoolRate(int shot) {
		// Output files go under dir, so it is created when missing.
		File fdir = new File(dir);
		if(! fdir.exists()) fdir.mkdirs();
		this.shot = shot;
		if(System.getProperties().getProperty("user.name").startsWith("nobody")) {
			System.setProperty("user.home", "/export/users/html_write/ECoolRates");
			System.setProperty("java.io.tmpdir", "/tmp");
		} 
		try {
			// The flags open the XML store writable and newly created, at dir+shot+".aida".
			tree = af.createTreeFactory().create(dir+shot+".aida", "xml", false, true);
			itf = af.createTupleFactory(tree);
			// If anything here throws, the trace is printed and construction goes on with the
			// remaining fields still null.
			dcct = itf.createEvaluator("dcct");
			beams = itf.createEvaluator("beams");
			emvanm = itf.createEvaluator("emvanm");
			gvmvlt = itf.createEvaluator("gvmvlt");
			lemita = itf.createEvaluator("lemita");
			tpstrv = itf.createEvaluator("tpstrv");
			guncev = itf.createEvaluator("guncev");
			timestamp = itf.createEvaluator("timestamp");

			precision = 60000L;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Takes the latest save_header entry for the shot. start is its start time minus three hours,
	 * and stop is the earliest sda_data timestamp for that file in collection 7. When no header is
	 * found, both stay null.
	 */
	private void findDates() {
		ResultSet rs = null;
		int fileIndex;
		start = null;
		stop = null;
		try {
			rs = BDBS.executeQuery(
				"SELECT file_index, start_time FROM finstrom.save_header WHERE file_alias="+shot+
						" AND owner like 'RecyclerShot' AND title like '%7890%' ORDER BY file_index DESC" );
			// Rows come in descending file_index, so the first row is the newest file.
			if (rs.next()) {
				fileIndex = rs.getInt(1);
				// A header start of 10:00 gives a start of 07:00.
				start = new Date( rs.getTimestamp(2).getTime() - 3*60*60*1000L ); // subtract 3 hours
				rs.close();

				rs = BDBS.executeQuery(
					"SELECT min(timestamp) FROM finstrom.sda_data WHERE file_index="+fileIndex+
					" AND collection_alias=7" );
				if (rs.next()) {
					stop = new Date( rs.getTimestamp(1).getTime() );
				}
				rs.close();
				rs = null;
			}
		} catch(Exception ignore) {
			ignore.printStackTrace();
		} finally {
			// Closes the result set when an exception left it open.
			if (rs != null) {
				try {rs.close();rs=null;} catch(Exception ignore){}
			}
		}
	}

	/**
	 * Accepts rows with lemita below 300 and gvmvlt strictly between 4.3 and 4.325. The interval
	 * filters in analyze extend this string.
	 */
	private static final String filterStr = "lemita<300 && gvmvlt>4.3 && gvmvlt<4.325";

	/**
	 * Splits filtered rows into windows of steady, negative DCCT and fits ln(lemita) linearly
	 * against seconds since window start. Each qualifying window adds an average-DCCT versus
	 * time-constant point and an interval. Whole-shot plots and per-interval plots follow.
	 */
	private void analyze() {
		ITuple tuple = (ITuple) tree.find("data");
		IFilter filter = itf.createFilter(filterStr);
		filter.initialize(tuple);
		dcct.initialize(tuple);
		lemita.initialize(tuple);
		guncev.initialize(tuple);
		timestamp.initialize(tuple);
		double curDcct=Double.NaN, prevDcct=0;
		double startTs=Double.NaN, stopTs=Double.NaN;
		// sums for the least-squares fit of log(lemita) against time in a window of steady DCCT
		double a=0, b=0, c=0, d=0, t;
		int count = 0;
		double averDcct = 0;
		// Each entry holds window start, window stop, fitted emittance at start, time constant in
		// hours and average DCCT.
		List<double []>intervals = new ArrayList<double []>(8);
		IDataPointSet dps = af.createDataPointSetFactory(tree).create("dependency", "Ecooling Rate vs DCCT", 2);
		tuple.start(); ;
		while ( tuple.next() ) {
			if( filter.accept() ) {
				double ts = timestamp.evaluateDouble();
				curDcct = dcct.evaluateDouble();
				// A row extends an open window only while DCCT stays below DCCT_MAX and within
				// DCCT_DELTA of the previous filtered row; any other row closes it. A window still
				// open when the rows run out is not fitted.
				if(		count > 0 &&
						curDcct<DCCT_MAX &&
						curDcct<=prevDcct+DCCT_DELTA &&
						curDcct>=prevDcct-DCCT_DELTA ) {
					// a, b, c and d are the sums of x, y, x² and xy, with x = ts-startTs and y =
					// ln(lemita).
					a += (ts-startTs);
					b += t = Math.log(lemita.evaluateDouble());
					c += (ts-startTs)*(ts-startTs);
					d += t*(ts-startTs);
					averDcct += curDcct;
					count ++;
					stopTs = ts;
				} else {
					// Only windows of more than 10 rows are fitted.
					if( count > 10 ) {
						// Least-squares slope: (Σx·Σy − n·Σxy)/((Σx)² − n·Σx²), in inverse
						// seconds.
						double b1 = (a*b - count*d)/(a*a-count*c);
						// Exponent of the fitted intercept, which is the fitted lemita at window
						// start.
						double b0 = Math.exp( (b-b1*a)/count );
						if( b1 < 0.0 ) {
							dps.addPoint();
							dps.point(dps.size()-1).coordinate(0).setValue(averDcct/count);
							// A slope of -1e-4 per second gives 1/(3600*-1e-4) ≈ -2.78 hours.
							dps.point(dps.size()-1).coordinate(1).setValue(1./(3600.*b1));
							intervals.add( new double [] {startTs, stopTs, b0, 1./(3600.*b1), averDcct/count} );
							pln("end of old time window, count = "+count);
						}
					}
					count = 0;
					startTs = Double.NaN;
					stopTs = Double.NaN;
					a=0;b=0;c=0;d=0;
					averDcct = 0;
					// The row that closed the window opens a new one when DCCT is low enough. Its
					// x is 0, so only b and count change.
					if(curDcct < DCCT_MAX) {
						startTs = ts;
						b += t = Math.log(lemita.evaluateDouble());
						averDcct += curDcct;
						count++;
						pln("new possible time window");
					}
				}
				// Updated on every accepted row, so the next delta check compares neighbours in
				// the filtered sequence.
				prevDcct = curDcct;
			}
		}
		if(dps.size() > 0)
		createPlot(dir+shot+"_RateVsDcct", dps, "Averate Dcct Current", "Ecool Rate, houres");
		project(tree, "DCCT", dir+shot+suffix[0], new IEvaluator[] { timestamp, dcct }, filter);
		project(tree, "Longitudinal Emittance", dir+shot+suffix[1], new IEvaluator[] { timestamp, lemita }, filter);
		project(tree, "Vertical Emittance", dir+shot+suffix[2], new IEvaluator[] { timestamp, emvanm }, filter);

		for(int i=0; i<intervals.size(); i++) {
			double []arr = intervals.get(i);
			// Limits the base filter to the interval's timestamp range, passing the bounds as
			// text.
			IFilter ifilter = itf.createFilter(filterStr+" && timestamp>="+arr[0]+" && timestamp<="+arr[1]);
			ifilter.initialize(tuple);
			project(tree, "DCCT", dir+shot+suffix[0] +"_"+i, new IEvaluator[] { timestamp, dcct }, ifilter);
			// The title carries the fitted start emittance and the time constant, both with three
			// decimals.
			project(tree, "Longitudinal Emittance LE_0="+df1.format(arr[2])+" Tau="+df1.format(arr[3])+" houres", dir+shot+suffix[1] +"_"+i, new IEvaluator[] { timestamp, lemita }, ifilter);
			project(tree, "Vertical Emittance", dir+shot+suffix[2] +"_"+i, new IEvaluator[] { timestamp, emvanm }, ifilter);
		}
	}

	/**
	 * File name endings for the three projections, indexed 0 to 2; per-interval plots append "_"
	 * and the interval index.
	 */
	static String suffix[] = new String [] {
		"_dcct_vs_time",
		"_lemita_vs_time",
		"_emvanm_vs_time",
	};

	/**
	 * Does nothing for shot numbers of zero or less, or when findDates finds no span. It reads
	 * each device from its own logger, then commits the tree so the tuple is saved before
	 * analysis.
	 */
	public void run() {
		if(shot <= 0) return;
		findDates();
		if(start == null || stop == null) return;
		        
		c.setTime(new Date());
		Calendar cstop = Calendar.getInstance();
		cstop.setTime(stop);
	
		add2tree(tree, devices[1], start, stop, precision);
	
		
		try {
			tree.commit();
		} catch(Exception exp) {exp.printStackTrace(); }
		pln("Tree commited!");
		analyze();
		pln("ECool Rates done!");
	}

	/**
	 * Nulling tree after closing lets finalize skip a second close.
	 */
	public void close() {
		try {
			tree.commit();
			tree.close();
			tree = null;
		} catch(Exception exp) {exp.printStackTrace(); }
	}
	
	public void finalize() {
		if(tree != null) close();
	}
	
	/**
	 * Tree and plot names are concatenated straight onto this, so it must end with a separator.
	 */
	public static String dir = "/export/users/html_write/JasPlots/ECoolRates/";
	
	/**
	 * Points dir at another folder, then processes four shots in turn, each with its own tree
	 * file.
	 */
	public static void main(String []argv) throws ParseException {
		dir = "/home/jdoe/JasPlots/ECoolRate/";
		int []shots = new int [] {661, 665, 675, 677};
		for(int idx = 0; idx<shots.length; idx++) {
			ECoolRate ecr = new ECoolRate(shots[idx]);
			ecr.run();
		}
		System.exit(0);
	}

}
