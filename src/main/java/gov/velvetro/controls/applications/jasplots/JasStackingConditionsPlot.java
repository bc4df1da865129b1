/*
 * Builds GIF scatter plots that set logged device readings for a day, week or month beside a fixed
 * reference period, keeping the data in AIDA XML tree files. dailyWork, run by main or by the
 * timer from startMonitor, handles one parameter set (0, 1 or 2) at a time. For each set it makes
 * instances that copy a template tree, then calls generateDay, generateWeek or generateMonth,
 * which all lead to generateByDates. That method fills a tuple through add2tree from data-logger
 * jobs and passes each column pair to project, which writes the images. The reference tuple "/old"
 * is built once per template by generateOld, and the static old and oldName fields are shared by
 * every instance. Each instance must be closed so its tree is committed to the file.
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

import hep.aida.IAnalysisFactory;
import hep.aida.ICloud2D;
import hep.aida.IEvaluator;
import hep.aida.IFilter;
import hep.aida.IFitData;
import hep.aida.IFitFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IHistogramFactory;
import hep.aida.IPlotter;
import hep.aida.IPlotterStyle;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Each instance wraps one tree file. parset chooses the matching row of devices, limits, suffix,
 * pictFilter and descr, and those rows must stay aligned column by column.
 */
public class JasStackingConditionsPlot {
    
    /**
     * One analysis factory shared by all instances and by the static project method; it is set in
     * the static initializer below.
     */
    static final IAnalysisFactory af;
    ITupleFactory itf;
    ITree tree;
    boolean oldExists = false;
    /**
     * The two-argument constructor leaves this at 0. The three-argument constructor sets it only
     * after the two-argument one has run.
     */
    int parset = 0;
    
    /**
     * Returns false without touching dest when src is null or does not exist, so the constructor
     * then creates a new tree instead of opening a copy. If the copy fails partway, it deletes the
     * partial dest and also returns false.
     */
    static boolean copyFile(String src, String dest) {
		File srcFile = src==null?null:new File(src);
		if (null == srcFile || !srcFile.exists()) {
			return false;
		}
		try {
			FileOutputStream fos = new FileOutputStream(dest);
			FileInputStream fis = new FileInputStream(srcFile);
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			for (int bytesRead; -1 != (bytesRead = fis.read(buffer));) {
				fos.write(buffer, 0, bytesRead);
			}
			fos.flush();
			fos.close();
			fis.close();
			System.out.println(src + " => " + dest);
			return true;
		} catch (Exception exc) {
			File destFile = new File(dest);
			try {
				destFile.delete();
			} catch (Exception ignore) {
			}
		}
		return false;
	}
	/**
	 * Parses the reference dates in toCompare; with a ParsePosition, parse returns null instead of
	 * throwing on bad input.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	static SimpleDateFormat msdf = new SimpleDateFormat("MM_yyyy");
	/**
	 * Month, day and year joined by underscores, used in day and week file names and in tuple
	 * titles.
	 */
	static SimpleDateFormat dsdf = new SimpleDateFormat("MM_dd_yyyy");
	static SimpleDateFormat wsdf = new SimpleDateFormat("WW_yyyy");
	/**
	 * Pads to three digits, so a beam bound of 20 becomes "020" in slice prefixes and directory
	 * names.
	 */
	static DecimalFormat df = new DecimalFormat("000");
	/**
	 * Created on the first data-logger job and then reused by every later job of every instance.
	 */
	static DaqUser du = null;
	static double predefinedValue = -1.0;
	static void pln(Object o) {
		System.out.println(o);
	}
    /**
     * Collects logged values into a new tuple named tupleName. Each dlDescription row holds a
     * source name, an event string and then device names, and each device name becomes one float
     * column, numbered in row order. A final "timestamp" column is added. Samples fall into time
     * buckets of prec milliseconds from start, so each tuple row is one bucket. Values that are
     * missing or outside the limits pair for their column are written as -1. The rmode column
     * instead repeats its last value when one is known.
     */
    private void add2tree(ITree tree, String tupleName, String[][] dlDescription, Date start, Date finish, long prec, double[] limits) {
        ITuple tuple;
        int cnt = 0;
        // Keys are lowercased device names without their first two characters, so "A:STCKRT"
        // becomes "stckrt". The callback strips logged names the same way so that the two match.
        final java.util.Map<String,Integer> dev2idx = new TreeMap<String, Integer>();
        for(int i=0; i<dlDescription.length; i++)
            cnt += dlDescription[i].length-2;
        final int count=cnt;
        Class[] colClasses = new Class[cnt+1];
        Arrays.fill(colClasses, float.class);
        final String[] names = new String[cnt+1];
        final long t1 = start.getTime();
        // Sorted by bucket index so that rows reach the tuple in time order.
        final SortedMap<Integer, float[]> data = new TreeMap<Integer, float[]>();
        // cur numbers columns across all rows, while i is reused for the device loop inside each
        // row.
        for(int i, cur=0, k=0; k<dlDescription.length; k++) {
            try {
                final DataLoggerSource dls = new DataLoggerSource(dlDescription[k][0]);
                final LoggerRetrievalEvent evt = new LoggerRetrievalEvent(start, finish, false, 0, 0, 0, -1, dlDescription[k][1]);
                final DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition( new PlotCallback() {
                    public void plotData( Object request, Date timestamp, 
                    CollectionContext context, int error, int numberPoints, long[] microSecs,
                    short[] nanoSecs, double[] values) {
                        String devName = 
                            ((DataLoggerPlotRequest)request).getLoggedName().toLowerCase().trim().substring(2);
                            
                            // Samples for device names that were never registered in dev2idx are
                            // dropped.
                            if(dev2idx.containsKey(devName)) {
                                int I = dev2idx.get(devName);
                                for(int i=0; i<numberPoints; i++) {
                                    // Microseconds divided by 1000 give milliseconds, from which
                                    // the start time is subtracted before dividing by the bucket
                                    // width. A sample 150 s after start with prec 60000 gives
                                    // 150000/60000 = 2, so it lands in bucket 2.
                                    Integer key = new Integer((int)((((microSecs[i])/1000)-t1)/prec));
                                    float[] arr = null;
                                    if(data.containsKey(key)) arr = (data.get(key));
                                    else {
                                        // A new bucket starts with every column NaN, so a device
                                        // with no sample in that bucket later becomes -1 or the
                                        // carried rmode value.
                                        arr = new float[count];
                                        Arrays.fill(arr, Float.NaN);
                                        data.put(key, arr);
                                    }
                                    // When a device has several samples in one bucket, the last
                                    // one delivered overwrites the earlier ones.
                                    arr[I] = (float)values[i];
                                }
                            }
                    }
                });
                final DataLoggerRetrievalItem dlri = new DataLoggerRetrievalItem();
                // Names and indexes are registered before the job starts, so the callback can
                // resolve every device in this row.
                for(i=2; i<dlDescription[k].length; i++, cur++) {
                    names[cur] = dlDescription[k][i].substring(2).toLowerCase();
                    dev2idx.put(names[cur], new Integer(cur));
                    dlri.add(new DataLoggerPlotRequest(dlDescription[k][i], dcd));
                }
                if(du == null)
                    du = new DaqUser("aida_plots", "dce06");
                DaqJob dj = new DaqJob(dls, dcd, dlri, evt, du, new DaqJobControl());
                // Each job is waited on before the next row is fetched. If a row throws, the
                // exception is printed and the loop goes on, which leaves that row's columns NaN.
                dj.start();
                dj.waitForCompletion();
             } catch(Exception exp) {
                 exp.printStackTrace();
             }
        }
        colClasses[count] = float.class;
        names[count] = "timestamp";
        // Maps the alternate device names that generateOld swaps in back to the usual column
        // names. This way "/old" has the same columns that the filters and other tuples use.
        for(int i=0; i<count; i++) {
            if ("stakrt".equals(names[i])){
                names[i] = "stckrt";
                pln("stakrt => stckrt");
            }else 
            if ("prdtmp".equals(names[i])) {
                names[i] = "prdctn";
                pln("prdtmp => prdctn");
            }            
        }
        pln("data.size()=" + data.size());
        // All columns are float, and the tuple is created in the tree under tupleName, for example
        // "old" or "day".
        tuple = itf.create(tupleName, tupleName, names, colClasses);
        
        Map.Entry me;
        float ts1;
        boolean wereNaNs;

        float prevRMode = Float.NaN;
        
        // Entries are removed as they are read, which empties the bucket map while rows are added.
        for(Iterator iter=data.entrySet().iterator(); iter.hasNext(); ) {
            me = ((Map.Entry)iter.next());
            iter.remove();
            // Converts the bucket index back to seconds from start: bucket 2 with prec 60000 gives
            // 2 * 60000 * 0.001 = 120.
            ts1 =  (0.001f * (float)((Integer)me.getKey()).intValue()* (float)prec);
            tuple.fill(count, ts1);
            float[] arr = ((float[])me.getValue());
            wereNaNs = false;
            for(int i=0; i<arr.length; i++) {
                // Column i is checked against limits[2i] and limits[2i+1]. For set 0, column 0 has
                // bounds 0 and 26, so a value of 30 is written as -1.
                if(!(
                Float.isNaN(arr[i]) ||
                arr[i] < limits[i*2] ||    
                arr[i] > limits[i*2+1])){
                    tuple.fill(i, arr[i]);
                }	
                else if ("rmode".equalsIgnoreCase(names[i]) && ! Float.isNaN(prevRMode)) {
                    tuple.fill(i, prevRMode);
                }
                else 
                     tuple.fill(i, -1f);
                // Updated after the fill, so the carried value always comes from an earlier bucket
                // and never from the current one.
                if("rmode".equalsIgnoreCase(names[i]) && ! Float.isNaN(arr[i]) )
                    prevRMode = arr[i];
            }
            if(! wereNaNs)
            tuple.addRow();
        }

    }
    
    
    /**
     * For parameter sets 0 and 1, finds or projects the reference cloud oldName+plotName from
     * "/old". It then projects the tupleNode tuple into traceName_plotName through the two
     * evaluators and the optional filter. If either cloud is empty, both are removed and no image
     * is written. Otherwise the reference is drawn red and the current data blue, and the plot
     * goes to pictureName with any extension replaced by ".gif". Both clouds are then removed from
     * the tree. Set 2 has no reference cloud and draws only the current data.
     */
    static void project(ITree tree, String tupleNode, String plotName, String traceName, String pictureName, IEvaluator[] iev, IFilter filter, int parSet) {
        IHistogramFactory hf = af.createHistogramFactory(tree);
        ICloud2D cloud1 = null, cloud2;
        IFitFactory fitFactory = null;
        IFitter fitter = null;
        IFitResult fres = null;
        if(parSet != 2) {
            try {
                // tree.find throws when the node is absent, and the catch builds the node. Because
                // both clouds are removed at the end, the reference is usually projected again on
                // each call.
                cloud1 = (ICloud2D)tree.find(oldName+plotName);
            } catch(Exception exc) {
                cloud1 = hf.createCloud2D(oldName+plotName, oldName+plotName);
                ITuple tup1 = (ITuple)tree.find("/old");
                // The evaluators must be bound to the tuple they read before projecting. They are
                // bound again to tup2 below, since the same evaluator objects serve both tuples.
                iev[0].initialize(tup1);
                iev[1].initialize(tup1);
                
                if(filter == null) {
                    tup1.project(cloud1, 
                    iev[0], 
                    iev[1]);
                 } else {
                     filter.initialize(tup1);
                    tup1.project(cloud1, 
                    iev[0], 
                    iev[1], 
                    filter);
                 }
            }
        } else {
            // For set 2, a least-squares fitter and, below, fit data over the current cloud are
            // created.
            fitFactory = af.createFitFactory();
            fitter = fitFactory.createFitter( "LS" );
            
        }
        // Named from the tuple title and the pair suffix, for example "dayplot_" plus the start
        // date, then "_" and "_stck_vs_prod".
        cloud2 = hf.createCloud2D(traceName+"_"+plotName, traceName+"_"+plotName);
        ITuple tup2 = (ITuple)tree.find(tupleNode);
        iev[0].initialize(tup2);
        iev[1].initialize(tup2);
        if(filter == null) {
            tup2.project(cloud2, 
            iev[0], 
            iev[1]);
        } else {
            filter.initialize(tup2);
            tup2.project(cloud2, 
            iev[0], 
            iev[1], 
            filter);
        }
        if(parSet == 2)
        {
            // With no entries in the current cloud, it is removed and no image is produced for
            // this pair.
            if(cloud2.entries() == 0) {
                tree.rm(traceName+"_"+plotName);  
                return;
            }
            IFitData fitData = fitFactory.createFitData();
            fitData.create2DConnection( cloud2, 0, 1 );

        }
        else if(cloud2.entries() == 0 || cloud1.entries() == 0) {
            tree.rm(oldName+plotName);  
            tree.rm(traceName+"_"+plotName);  
            return;
        }
        
            
        IPlotter plotter = af.createPlotterFactory().create(plotName);
        plotter.createRegion();
        IPlotterStyle regionStyle = plotter.region(0).style();
            setStyle(regionStyle);
            // The axis label is the descr entry for the evaluator's column index; for example
            // {ibeam, stckrt} puts the IBEAM text on x. An expression evaluator such as
            // bpi10d_over_tr105b gets the fixed expression text instead.
            if((iev[0] instanceof NthEvaluator)) 
                regionStyle.xAxisStyle().setLabel(descr[parSet][((NthEvaluator)iev[0]).getI()]);
            else regionStyle.xAxisStyle().setLabel("bpi10d/tr105b");
            if((iev[1] instanceof NthEvaluator)) 
                regionStyle.yAxisStyle().setLabel(descr[parSet][((NthEvaluator)iev[1]).getI()]);
            else regionStyle.yAxisStyle().setLabel("bpi10d/tr105b");
            if(parSet == 2) {
                IPlotterStyle style2 = af.createPlotterFactory().createPlotterStyle();
                style2.dataStyle().markerStyle().setParameter("color", "blue");
                try{Thread.sleep(100);}catch(Exception ignore){}
                plotter.region(0).plot(cloud2, style2);
                if(fres != null) {
                    IPlotterStyle style1 = af.createPlotterFactory().createPlotterStyle();
                    style1.dataStyle().markerStyle().setParameter("color", "red");
                    try{Thread.sleep(100);}catch(Exception ignore){}
                    plotter.region(0).plot(fres.fittedFunction(), style1);
                }
            }
            else {
            IPlotterStyle style1 = af.createPlotterFactory().createPlotterStyle();
                style1.dataStyle().markerStyle().setParameter("color", "red");
            IPlotterStyle style2 = af.createPlotterFactory().createPlotterStyle();
                style2.dataStyle().markerStyle().setParameter("color", "blue");
                String m = pictureName;
                // Takes the text from the last '/' onward and turns '_' and '/' into spaces, so
                // "/out/day_x_stck_vs_prod" gives the title " day x stck vs prod". pictureName
                // must contain '/'.
                m = m.substring(m.lastIndexOf('/')).replace('_', ' ').replace('/', ' ');
                plotter.region(0).style().setParameter("showStatisticsBox", "0");
                cloud1.setTitle("Best Stacking");
                cloud2.setTitle("Current Stacking");
                plotter.region(0).setTitle(m);
                try{Thread.sleep(100);}catch(Exception ignore){}
                plotter.region(0).plot(cloud1, style1);
                plotter.region(0).plot(cloud2, style2);
            }
            
        // Drops a trailing dot-extension, if one is present, before ".gif" is appended.
        pictureName = pictureName.replaceFirst("\\.\\w+$", "");
        try{Thread.sleep(500);}catch(Exception ignore){}
        pln("Plotting "+pictureName+".gif");
        try {
            plotter.writeToFile( pictureName+".gif" );
        } catch (Exception exp) {
            pln(pictureName);
            exp.printStackTrace();            
        }
        // Removing the clouds keeps them out of the tree file that close later commits.
        if(parSet != 2) 
            tree.rm("/"+oldName+plotName);  
        tree.rm("/"+traceName+"_"+plotName);  
    }
    
    /**
     * Sets fixed font sizes, styles and colors for the region title and for the label and tick
     * text of both axes.
     */
    static void setStyle(IPlotterStyle regionStyle) {
        regionStyle.titleStyle().textStyle().setFontSize(16);
        regionStyle.titleStyle().textStyle().setColor("orange");
        regionStyle.xAxisStyle().labelStyle().setFontSize((double)12);
        regionStyle.xAxisStyle().labelStyle().setItalic(true);
        regionStyle.xAxisStyle().labelStyle().setColor("black");
        regionStyle.xAxisStyle().tickLabelStyle().setFontSize((double)10);
        regionStyle.xAxisStyle().tickLabelStyle().setBold(true);
        regionStyle.xAxisStyle().tickLabelStyle().setColor("blue");
        regionStyle.yAxisStyle().labelStyle().setFontSize((double)12);
        regionStyle.yAxisStyle().labelStyle().setItalic(true);
        regionStyle.yAxisStyle().labelStyle().setColor("brown");
        regionStyle.yAxisStyle().tickLabelStyle().setFontSize((double)10);
        regionStyle.yAxisStyle().tickLabelStyle().setBold(true);
        regionStyle.yAxisStyle().tickLabelStyle().setColor("green");
        
    }
    
    private static class NthEvaluator implements IEvaluator {
        private int I = -1;
        public NthEvaluator(int i) {
            this.I = i;
        }
        private ITuple tuple = null;
        public int getI() {return I; }

        public double evaluateDouble() {
            return tuple.getDouble(I); 
        }

        public String expression() {
            return "just "+I+" column"; 
        }

        public void initialize( ITuple tuple ) {
            this.tuple = tuple;
        }
        
    }
        
        /**
         * The indexes follow the column order that add2tree builds from devices[0]: STCKRT,
         * PRDCTN, IBEAM, EMT3VN, EMT3HN, STCKRO, then APSMOD at 6.
         */
        private IEvaluator stckrt = new NthEvaluator(0);
        private IEvaluator prod = new NthEvaluator(1);
        private IEvaluator ibeam = new NthEvaluator(2);
        private IEvaluator vemit = new NthEvaluator(3);
        private IEvaluator hemit = new NthEvaluator(4); 
        private IEvaluator stckro = new NthEvaluator(5); 
       
        /**
         * The indexes follow devices[1]: TR105B, IC728, BPI708, BPI712, BPI734, INJFLX, BPI10D,
         * PRDCTN, IBMINJ, then APSMOD at 9.
         */
        private IEvaluator tr105b = new NthEvaluator(0);
        private IEvaluator ic728 = new NthEvaluator(1);
        private IEvaluator bpi708 = new NthEvaluator(2);
        private IEvaluator bpi712 = new NthEvaluator(3);
        private IEvaluator bpi734 = new NthEvaluator(4);
        private IEvaluator injflx = new NthEvaluator(5);
        private IEvaluator bpi10d = new NthEvaluator(6);
        private IEvaluator prdctn = new NthEvaluator(7);
        private IEvaluator ibminj = new NthEvaluator(8);
        /**
         * Built in the constructor as a tuple expression over named columns rather than as a
         * column index.
         */
        private IEvaluator bpi10d_over_tr105b;
        
        /**
         * The indexes follow devices[2]: P2PA21, P1PA21, V4PA21, H4PA21, BEAM, then RMODE at 5.
         */
        private IEvaluator p2pa21 = new NthEvaluator(0);
        private IEvaluator p1pa21 = new NthEvaluator(1);
        private IEvaluator v4pa21 = new NthEvaluator(2);
        private IEvaluator h4pa21 = new NthEvaluator(3);
        private IEvaluator rbeam = new NthEvaluator(4);
    
    /**
     * Shared by generateDay, generateWeek and generateMonth, and changed in place by each of them.
     */
    private Calendar c = Calendar.getInstance();
    private String fname;

    
    /**
     * These two bounds let any finite value pass the limits check; NaN is still rejected by its
     * own test.
     */
    private static final double NInf = -1/0.0; 
    private static final double PInf = Double.MAX_VALUE; 
    
    static{
        af = IAnalysisFactory.create();
    }
    
    /**
     * The delegated constructor runs with parset still 0 and sets precision to 60 s, so set 2 is
     * raised to 120 s here. For set 0, the loop runs from the last period down and keeps the
     * lowest index whose start lies in the future. If no period qualifies, or the set is not 0,
     * the first period is used. Both choices write static fields shared by all instances, and
     * dailyWork overrides them afterward.
     */
    public JasStackingConditionsPlot(String pattern, String fname, int ps){
        this(pattern, fname);
        parset = ps;
        if(parset == 2)
            precision = 120*1000;
        old = null;
        if(parset == 0) {
            for(int i=toCompare.length-1; i>=0; i--) {
                if(toCompare[i][0].compareTo(new Date()) > 0) {
                    old = toCompare[i]; 
                    oldName = oldNames[i]; 
                }
            }
        }
        if(old == null) {
            old = toCompare[0]; 
            oldName = oldNames[0]; 
        }
    }
    
    /**
     * If the template copy succeeds, the copied file is opened as an existing XML tree. Otherwise
     * a new tree is created there, since the last argument asks for creation. Any exception is
     * only printed, which leaves tree and itf null.
     */
    public JasStackingConditionsPlot(String pattern, String fname) {
        this.fname = fname;
        // alternative preferences to avoid writing into home
        if(System.getProperty("user.name").startsWith("nobody")) {
            System.setProperty("user.home", "/export/users/html_write/AltLumTables");
            System.setProperty("java.io.tmpdir", "/tmp");
        }
        
        try {
            
            if(copyFile(pattern, fname)) {
                tree = af.createTreeFactory().create(fname, "xml", false, false);                
                
            } else {
                tree = af.createTreeFactory().create(fname, "xml", false, true);
            }
            
            itf = af.createTupleFactory(tree);
            bpi10d_over_tr105b = itf.createEvaluator("bpi10d/tr105b");
            // parset is still 0 when this runs from either constructor, so this branch always sets
            // 60 s.
            if(parset != 2)
            precision = 60*1000;
            else
                precision = 120*1000;
            
            
        } catch(Exception exc) {
            exc.printStackTrace();
        }
    }
    
    /**
     * One suffix per pair: index i matches pairs[i] and pictFilter[parset][i]. It is added to both
     * cloud names and image file names.
     */
    static String[][] suffix = new String[][] {
        {"_stck_vs_prod", "_stck_vs_ibeam", "_prod_vs_ibeam", "_vert_vs_hor", "_ibeam_vs_stckro", "_hor_vs_ibeam", "_vert_vs_ibeam"}, 
        {"_BPI708_vs_Tr105B", "_BPI712_vs_Tr105B", "_IC728_vs_Tr105B", "_BPI734_vs_Tr105B", "_INJFLX_vs_Tr105B", "_BPI10D_vs_Tr105B", "_BPI10D_over_Tr105B_vs_Tr105B", "_D_PRDCTN_vs_Tr105B", "_IBMINJ_vs_Tr105B"},
        {"_p2pa21_vs_beam", "_p1pa21_vs_beam", "_v4pa21_vs_beam", "_h4pa21_vs_beam"}
    };
    
    /**
     * Each entry starts with "&&" so that it can be appended to the beam filter built in
     * generateByDates. The names must match tuple column names, for example emt3hn from A:EMT3HN.
     */
    private static final String[][] pictFilter = new String[][] {
        {
            "&& stckrt>=0 && stckrt<=26 && prdctn>=0 && prdctn<=30", 
            "&& stckrt>=0 && stckrt<=26 && prdctn>=0 && prdctn<=30",
            "&& stckrt>=0 && stckrt<=26 && prdctn>=0 && prdctn<=30",  
            "&& stckrt>=0 && stckrt<=26 && prdctn>=0 && prdctn<=30 && emt3hn>=0 && emt3hn<=2.6 && emt3vn>=0 && emt3vn<=2.4", 
            "&& stckrt>=0 && stckrt<=26 && prdctn>=0 && prdctn<=30 && stckro>0 && stckro<200",
            "&& stckrt>=0 && stckrt<=26 && prdctn>=0 && prdctn<=30 && emt3hn>=0 && emt3hn<=2.6",
            "&& stckrt>=0 && stckrt<=26 && prdctn>=0 && prdctn<=30 && emt3vn>=0 && emt3vn<=2.4"
        },
        {
            "&& bpi708>=0 && bpi708 <= 150000", "&& bpi712>=0 && bpi712 <= 100000",
            "&& ic728>=0 && ic728 <= 8", "&& bpi734>=0 && bpi734 <= 150000",
            "&& injflx>=0 && injflx <= 26", "&& bpi10d>=0 && bpi10d <= 20000",
            "&& (bpi10d/tr105b)>=0 && (bpi10d/tr105b)<3200",
            "&& prdctn>=0 && prdctn<=26", "&& ibminj>=0 && ibminj<=26"
        },
        {
		"&& p2pa21>=0 && p2pa21 <=20",      
		"&& p1pa21>=0 && p1pa21 <=20", "&& v4pa21>=0 && v4pa21 <=20",     
		"&& h4pa21>=0 && h4pa21 <=20"
        }
    };
    
    /**
     * Axis labels, indexed by parameter set and then by tuple column index.
     */
    private static final String[][] descr = {
        {"A:STCKRT: pbars stacking rate, mA/h",
         "A:PRDCTN: pbars per P at Tr105B, E-6", "A:IBEAM: ACC 1ma=10**10pbar, mA",
         "Ver 300 MHz Emit/A:IBEAM, pimm", "Hor 300 MHz Emit/A:IBEAM, pimm",
         "A:STCKAV/A:STCKCT Ratio ", "AntiProt High-level mode, fsmS"
        },
        {
        "AP1 PQ9B Beam Toroid, E12",
        "AP2 IQ28 ION CHAMBER, E09",
        "BPM 708 (AP2) intensity, McG", "BPM 712 (AP2) intensity, McG",
        "BPM 734 (AP2) intensity, McG", "Debuncher Injection Flux",
        "D10QD BPM intensity, McG", "Deb Pbars/p on Target, E-6",
        "Stail mon inject beam, e07",
        "AntiProt High-level mode, fsmS"
        }, 
        {
            "R:P2PA21, Recycler MI21 Attenuator",
            "R:P1PA21, Recycler MI21 Attenuator",
            "R:V4PA21, Recycler MI21 Attenuator",
            "R:H4PA21, Recycler MI21 Attenuator",
            "Recycler Beam Current",
            "Recycler Particle mode"
        }
    };
    
    /**
     * Each row gives a data source, an event string and then device names, and their order fixes
     * the tuple column order. The last row of each set supplies the mode column, apsmod or rmode,
     * that the beam filters test.
     */
    private static final String[][][] devices = {
        {
            {"Backup", "e,00,e,0", "A:STCKRT", "A:PRDCTN"},
            {"Backup", "p,60000,true", "A:IBEAM", "A:EMT3VN", "A:EMT3HN"}, 
            {"Backup", "e,00,e,0", "A:STCKRO"},
            {"Backup", null, "V:APSMOD"}
        },
        
        {
            {"Backup", "e,81,e,500", "M:TR105B", "D:IC728"},
            {"Backup", "e,90,h,1000", "D:BPI708", "D:BPI712", "D:BPI734"},
            {"Backup", "e,81,e,500", "D:INJFLX" },
            {"Backup", "e,80,e,0", "D:BPI10D" },
            {"Backup", "e,00,e,0", "D:PRDCTN"},
            {"Backup", "e,90,e,0", "A:IBMINJ"},
            {"Backup", null, "V:APSMOD"}
        },
        {
            {"Backup", "p,120000,false", "R:P2PA21", "R:P1PA21", "R:V4PA21", "R:H4PA21", "R:BEAM"},
            {"Backup", null, "V:RMODE"}
        }
    };
    
    /**
     * Two bounds per column, low then high, so each row is twice its set's column count: 14 for 7,
     * 20 for 10 and 12 for 6.
     */
    private static final double[][] limits = {
        { 0, 26, 0, 30, 0,  300, 0, 2.4, 0, 2.6, NInf, PInf, NInf, PInf},
        { 0, 10, 0,  8, 0, 150000, 0, 100000, 0, 150000, 0, 26, 0, 20000, 0, 26, 0, 26, NInf, PInf},
        { 0, 20, 0, 20, 0, 20, 0, 20, 0, 200, NInf, PInf}
    };
    
	/**
	 * The width of one add2tree time bucket in milliseconds.
	 */
	private long precision = 60*1000;
    /**
     * Start and end of the reference period. The field is static, so every instance reads whatever
     * was assigned last.
     */
    private static Date[] old;
    private static String oldName;
    /**
     * The candidate reference periods, each a start and end pair, chosen by the constructor or by
     * dailyWork.
     */
    private static Date [][] toCompare = {
        {
            sdf.parse("06/01/2004", new ParsePosition(0)), 
            sdf.parse("07/01/2004", new ParsePosition(0))
        },
        {
            sdf.parse("03/01/2005", new ParsePosition(0)), 
            sdf.parse("04/01/2005", new ParsePosition(0))
        },
        {
            sdf.parse("02/10/2006", new ParsePosition(0)), 
            sdf.parse("02/16/2006", new ParsePosition(0))
        }
    };
    
    /**
     * Parallel to toCompare; used as the name prefix of reference clouds.
     */
    private static String[] oldNames = {"June_2004_", "March_2005", "Feb_10_06_to_Feb_15_06_"};
    
    private static float kBPI10D = 1;
    
    /**
     * For sets 0 and 1, builds the "/old" tuple over the reference period only when tree.find does
     * not find one. Set 0's first device row briefly takes alternate names for the retrieval and
     * is restored afterward; add2tree renames those columns back. Set 2 does nothing.
     */
    public void generateOld() {
		if(parset != 2) 
        try {
            tree.find("/old");
        } catch(Exception exc) {
            devices[0][0][2] = "A:STAKRT";
            devices[0][0][3] = "Z:PRDTMP";
            System.out.println(old[0]+" - "+old[1]);
            add2tree(tree, "old" , devices[parset], old[0],  old[1], precision, limits[parset]);
            devices[0][0][2] = "A:STCKRT";
            devices[0][0][3] = "A:PRDCTN";
        }
    }
    
    /**
     * Covers local midnight through 23:59:59.999 of the given day, and the name uses only the
     * start date.
     */
    public void generateDay(Date day, String pictureName) {
        Date d;
        c.setTime(day);
        c.set(c.HOUR_OF_DAY, 0);
        c.set(c.MINUTE, 0);
        c.set(c.SECOND, 0);
        c.set(c.MILLISECOND, 0);
        
        day = c.getTime();
        
        c.set(c.HOUR_OF_DAY, 23);
        c.set(c.MINUTE, 59);
        c.set(c.SECOND, 59);
        c.set(c.MILLISECOND, 999);
        d = c.getTime();
        generateByDates("day", day, d, dsdf, null, pictureName);
    }

    /**
     * The end is the given moment, unchanged. If that day falls in the current week of the year,
     * the start is exactly 7*24 hours earlier. Otherwise the start steps back to the preceding
     * Sunday at the same time of day, or stays put if the day is already a Sunday. Both dates go
     * into the name.
     */
    public void generateWeek(Date day, String pictureName) {
        Date  d1 = day;
        Date  d2 = day;
        c.setTime(new Date());
        int w = c.get(c.WEEK_OF_YEAR);
        c.setTime(day);
        if(w == c.get(c.WEEK_OF_YEAR)) {
            c.add(c.HOUR_OF_DAY, -7*24);
        } else {
            while(c.get(c.DAY_OF_WEEK) != c.SUNDAY) {
                c.add(c.DAY_OF_MONTH, -1);
            }
        }
        d1 = c.getTime();
        generateByDates("week", d1, d2, dsdf, dsdf, pictureName);
    }

    /**
     * Runs from local midnight on the 1st to local midnight on the 1st of the next month; the name
     * holds only the month and year.
     */
    public void generateMonth(Date day, String pictureName) {
        c.setTime(day);
        c.set(c.DAY_OF_MONTH, 1);             
        c.set(c.HOUR_OF_DAY, 0);
        c.set(c.MINUTE, 0);
        c.set(c.SECOND, 0);
        c.set(c.MILLISECOND, 0);
        day = c.getTime();
        c.add(c.MONTH, 1);
        generateByDates("month", day, c.getTime(), msdf, null, pictureName);
    }
    
    /**
     * Built on the first generateByDates call for this instance's parset. Each entry is {x, y},
     * matched by index with suffix and pictFilter.
     */
    private IEvaluator[][] pairs = null;
    
    /**
     * Fills a tuple named after the period, then projects every pair. pictName must contain
     * File.separatorChar and is split into a directory and a base file name.
     */
    public void generateByDates(String name, Date day, Date d, SimpleDateFormat df1, SimpleDateFormat df2, String pictName){
        add2tree(tree, name, devices[parset], day, d, precision, limits[parset]);
        String datename = name+"plot_"+df1.format(day);
        if(df2 != null) datename+="_"+df2.format(d);
        String pname = name+"_plot";
        String tname = "/"+name;
        // Images for the full range go into this directory, and beam slices go into subdirectories
        // of it.
        String pictDir = pictName.substring(0, pictName.lastIndexOf(File.separatorChar));
        String pictFile = pictName.substring(pictName.lastIndexOf(File.separatorChar)+1);
       
        if(pairs == null) {
            switch(parset) {
                case 0:
                pairs = new IEvaluator[][] {
                {stckrt, prod}, 
                {ibeam, stckrt},
                {ibeam, prod},
                {hemit, vemit},
                {ibeam, stckro},
                {ibeam, hemit},
                {ibeam, vemit},
                };
                break;
                case 1:
                pairs = new IEvaluator[][] {
                {tr105b, bpi708}, 
                {tr105b, bpi712},
                {tr105b, ic728},
                {tr105b, bpi734},
                {tr105b, injflx},
                {tr105b, bpi10d},
                {tr105b, bpi10d_over_tr105b},
                {tr105b, prdctn},
                {tr105b, ibminj},
                };
                break;
                case 2:
                    pairs = new IEvaluator[][] {
                        {rbeam, p2pa21}, 
                        {rbeam, p1pa21},
                        {rbeam, v4pa21},
                        {rbeam, h4pa21},
                    };
                    break;
            }
        }
        if(parset == 0 || parset == 2) {
            // the first pass (ib < 0) covers the whole beam range, the others 20-unit slices
            for(double ib=-20; ib<(parset == 0?240:200); ib+=20) {
                String filterBeam;
                String pref;
                File dir;
                if(ib < 0){
                	if(parset == 0) {
						filterBeam = "ibeam>=0 && ibeam<=300 && apsmod == 7 ";
					}
					else {
						filterBeam = "beam>=0 && beam<=200 && rmode == 2 ";
					}
                    pref = "";
                    dir = new File(pictDir);
                }
                else {
                	if(parset == 0) {
						filterBeam = "ibeam>="+ib+" && ibeam<"+(ib+20)+" && apsmod == 7 ";
					}
                	else {
						filterBeam = "beam>="+ib+" && beam<"+(ib+20)+" && rmode == 2 ";
					}
                    // For ib = 20 the prefix is "020_040_" and the images go to the "020-040"
                    // subdirectory, with that slice selected by beam from 20 up to but excluding
                    // 40.
                    pref = df.format(ib)+"_"+df.format(ib+20)+"_";
                    dir = new File(pictDir+File.separator+df.format(ib)+"-"+df.format(ib+20));
                }
                if(!dir.exists())
                    dir.mkdirs();
                String pn =  dir.getAbsolutePath() + File.separator + pictFile;
                for (int i = 0; i < pairs.length; i++) {
                    project(tree, tname, pref+suffix[parset][i], datename, pn+suffix[parset][i], pairs[i], itf.createFilter(filterBeam + pictFilter[parset][i]), parset);
                }
            }
        }
        else {
            // Set 1 runs a single pass, filtered on tr105b from 0 to 12 and apsmod 7.
            String filterBeam = "tr105b>=0 && tr105b<=12 && apsmod==7 ";
            String pref = "";
            File dir = new File(pictDir);
            if(!dir.exists()) dir.mkdirs();
            String pn = dir.getAbsolutePath() + File.separator + pictFile;
            for (int i = 0; i < pairs.length; i++) {
                pln("projecting "+suffix[parset][i]);
                project(tree, tname, pref+suffix[parset][i], datename, pn+suffix[parset][i], pairs[i], itf.createFilter(filterBeam + pictFilter[parset][i]), parset);
            }
            
        }
        if(parset == 2) {// excel output for recycler
            // Combines the full beam range and rmode 2 with the first four set-2 pair filters, so
            // that only rows passing every check are written.
            StringBuffer sb = new StringBuffer("beam>=0 && beam<=200 && rmode==2 ");
            for(int i=0; i<4; i++) {
                sb.append(' ').append(pictFilter[2][i]);
            }
            IFilter filter = itf.createFilter(sb.toString());
            ITuple tuple = (ITuple)tree.find(tname);
            filter.initialize(tuple);
            sb = new StringBuffer(datename);
            // Writes tab-separated text: the tuple title, a row of column names, then one row of
            // float values for each accepted tuple row. The file path is fname with its extension
            // replaced by ".xls".
            sb.append('\n').append(tuple.columnName(0));            
            for(int i=1; i<tuple.columns(); i++) {
                sb.append('\t').append(tuple.columnName(i));
            }
            tuple.start();
            while(tuple.next()) {
                if(filter.accept()) {
                    sb.append('\n').append(tuple.getFloat(0));
                    for(int i=1; i<tuple.columns(); i++) {
                        sb.append('\t').append(tuple.getFloat(i));
                    }
                }
            }
            try {
                FileOutputStream fos = new FileOutputStream(fname.replaceAll(".aida", ".xls"));
                fos.write(sb.toString().getBytes());
                fos.close();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            
        } 
        
    }
    
    /**
     * commit writes the tree to its file before close. Exceptions are ignored, and tree is set to
     * null so that finalize does not close it again.
     */
    public void close() {
        try {
            tree.commit();
            tree.close();
            tree = null;
        } catch(Exception exp)
        {
            
        }
    }
    
    /**
     * Commits and closes a tree that was never closed explicitly when the instance is collected.
     */
    public void finalize() {
        if(tree != null)
            close();
    }
    
    /**
     * Only one timer is kept; startMonitor cancels any earlier one before starting a new one.
     */
    private static Timer timer = null;
    
    public static void startMonitor() {
        if(timer != null) timer.cancel();
        timer = new Timer();
        
        // Checks the clock every 60 s after a first delay of 60 s, and runs the three sets in
        // order on a tick that falls in the 4:30 minute. All three calls share one Calendar, which
        // dailyWork returns to its starting time.
        timer.schedule(new TimerTask () {
            public void run() {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                if(c.get(Calendar.HOUR_OF_DAY) == 4 && c.get(Calendar.MINUTE) == 30) {
                    dailyWork(c, 0);
                    dailyWork(c, 1);
                    dailyWork(c, 2);
                }
            }
        }, 60000, 60000);
        System.out.println("daemon started");
        
    }
    
    public static void stop() {
        if(timer != null) timer.cancel();
        timer = null;
    }

    
    /**
     * The output directory for each parameter set, each of which also holds that set's
     * template.aida.
     */
    public static String[] dirName = {
        "/export/users/html_write/JasPlots/DS1/", 
        "/export/users/html_write/JasPlots/DS2/",
        "/export/users/html_write/JasPlots/Rec1/"
    };

    
    /**
     * Chooses as reference the latest toCompare period that ended before c, or the first period if
     * none did. For sets 0 and 1, it builds the template with "/old" when the template is missing.
     * It then writes the previous day's data and images, and also the week when that day is a
     * Saturday or c is today. On the 1st of a month it also writes the whole previous month. c is
     * shifted back and forth by 24 hours but ends at its starting value.
     */
    public static void dailyWork(Calendar c, int parSet) {
        File template = new File(dirName[parSet]+"template.aida");
        System.out.println("parset=="+parSet+", template "+template.exists()+" path is '"+template.getAbsolutePath()+"'");
        Date[] olds = null;
        String oldName = null;
        Date start = c.getTime();
        for(int i=toCompare.length-1; i>=0; i--) {
            if(toCompare[i][1].getTime() < start.getTime() ) {
                olds = toCompare[i];
                oldName = oldNames[i];
                break;
            }
        }
        if(olds == null) {
            olds = toCompare[0];
            oldName = oldNames[0];
        } 
        if(!template.exists() && parSet != 2) {
            // A null pattern makes copyFile fail, so a new tree is created in the template file,
            // and closing it commits "/old" there.
            JasStackingConditionsPlot tm = new JasStackingConditionsPlot(null, template.getAbsolutePath(), parSet);
            // Assigns the static reference fields through the instance, overriding the choice the
            // constructor made.
            tm.old = olds;
            tm.oldName = oldName;
            tm.generateOld();
            tm.close();
            tm = null;
        }
        System.out.println("Daily work "+parSet+" for "+c.getTime());
        Calendar c1 = (Calendar)c.clone();
        c1.setTime(new Date());
        // Compared before c is shifted, so this is true when c falls on the current calendar date.
        boolean today = c1.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH) &&
                        c1.get(Calendar.MONTH) == c.get(Calendar.MONTH) &&
                        c1.get(Calendar.YEAR) == c.get(Calendar.YEAR);
                        
        
        File dir = new File(dirName[parSet]);
        if(!dir.exists()) dir.mkdirs();
        // Steps back to the previous day, which is the period that the day and week files cover.
        c.add(Calendar.HOUR_OF_DAY, -24);
        JasStackingConditionsPlot plots = new JasStackingConditionsPlot(template.getAbsolutePath(),
            dir.getAbsolutePath() + "/data_" + dsdf.format(c.getTime()) + ".aida", parSet);
        plots.old = olds;
        plots.oldName = oldName;
        plots.generateDay(c.getTime(), dir.getAbsolutePath() + "/day_" + dsdf.format(c.getTime()));
        plots.close();
        if(c.get(c.DAY_OF_WEEK) == c.SATURDAY || today) {
            plots = new JasStackingConditionsPlot(template.getAbsolutePath(),
                dir.getAbsolutePath() + "/week_" + c.get(c.WEEK_OF_YEAR) + "_" + c.get(c.YEAR) + ".aida", parSet);
            plots.old = olds;
            plots.oldName = oldName;
            plots.generateWeek(c.getTime(), dir.getAbsolutePath() + "/week_" + c.get(c.WEEK_OF_YEAR) + "_" + c.get(c.YEAR));
            plots.close();
        }
        c.add(Calendar.HOUR_OF_DAY, 24);
        // After restoring c, a 1st of the month means yesterday was the last day of the previous
        // month. generateMonth then covers that whole month from yesterday's date.
        if(c.get(c.DAY_OF_MONTH) == 1) {
            c.add(Calendar.HOUR_OF_DAY, -24);
            plots = new JasStackingConditionsPlot(template.getAbsolutePath(),
                dir.getAbsolutePath() + "/month_" + (c.get(c.MONTH)+1) + "_" + c.get(c.YEAR) + ".aida", parSet);
            plots.old = olds;
            plots.oldName = oldName;
            plots.generateMonth(c.getTime(), dir.getAbsolutePath() + "/month_" + (c.get(c.MONTH)+1) + "_" + c.get(c.YEAR));
            plots.close();
            c.add(Calendar.HOUR_OF_DAY, 24);
        }
        
    }
    
    /**
     * Replaces the output directories, runs sets 0 and 1 once for the current time without
     * starting the timer, and then exits.
     */
    public static void main(String[] argv) throws ParseException {
        dirName = new String[] { "/home/plotuser/JasPlots/DS1/", 
                                   "/home/plotuser/JasPlots/DS2/",
                                   "/home/plotuser/JasPlots/Rec1/" };
        
        Calendar c = Calendar.getInstance();
        dailyWork(c, 0);
        dailyWork(c, 1);
        System.exit(0);
    }
}
