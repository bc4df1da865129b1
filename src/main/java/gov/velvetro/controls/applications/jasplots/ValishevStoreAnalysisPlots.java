/*
 * Builds an AIDA tuple of model and measured time series for one store number, plots selected
 * columns as GIF images, and writes an HTML page that shows them. The constructor opens an XML
 * AIDA tree file in the output directory and passes any usable starting values to StoreAnalysis.
 * run() fetches the data, fills and commits the tuple, calls project() once per plot, and writes
 * the page. Each project() call pulls x and y values from the tuple and hands them to createPlot()
 * for styling and output. run() can execute on its own thread via start(), with getProgress() and
 * isDone() read from outside.
 */
package gov.velvetro.controls.applications.jasplots;

import gov.velvetro.controls.applications.valishev_store_analysis.StoreAnalysis;

import hep.aida.IAnalysisFactory;
import hep.aida.IBaseStyle;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IEvaluator;
import hep.aida.IPlotter;
import hep.aida.IPlotterStyle;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;

public class ValishevStoreAnalysisPlots implements Runnable {
	/**
	 * Holds the last message passed to pln(), so a caller polling from another thread sees the
	 * current stage of run().
	 */
	String progress = "idle";
	public String getProgress(){ return progress;}
	
	/**
	 * Set true after the HTML step in run() and again in close(); run() returning early for a
	 * non-positive store leaves it false.
	 */
	boolean done = false;
	public boolean isDone() { return done;}
	
	public void start(){
		(new Thread(this)).start();
	}
	
	
	
	/**
	 * One factory shared by every instance and by the static plotting methods.
	 */
	final static  IAnalysisFactory af = IAnalysisFactory.create() ;
	/**
	 * Both itf and tree are created in the constructor and stay null if that creation throws.
	 */
	ITupleFactory itf;
	ITree tree ;

	void pln(Object o){ 
		System.out.println(o); 
		progress = o.toString();
	}
	static void err(Object o){ System.err.println(o); }

	static boolean printStyles = true;

	/**
	 * The first evaluator gives x, and each later one gives one y series, so three evaluators
	 * yield two data point sets. The tuple named "data_" plus the store must already exist in the
	 * tree, which run() ensures before calling this.
	 */
	void project(ITree tree, String title, String pictureName, IEvaluator[] iev,  
			LegendDir direction, String units) {
		ITuple tup = (ITuple)tree.find("data_" + store);

		IDataPointSet[] dps = new IDataPointSet[iev.length - 1];

		IDataPointSetFactory fac = af.createDataPointSetFactory(tree);
		for(int i = 0; i < dps.length; i++) 
			dps[i]  =  fac.create("plot", title, 2);
		
		// Each evaluator must be bound to the tuple before evaluateDouble() can read a row.
		for(IEvaluator ev:iev)
			ev.initialize(tup);
		
		int i = 0;

		tup.start() ;
		// Row counter i matches each set's point index, because every set gains exactly one point
		// per tuple row.
		while( tup.next() ) {
			final double x = iev[0].evaluateDouble() ;
			for(int j = 0; j < dps.length; j++){
				dps[j].addPoint();
				dps[j].point(i).coordinate(0).setValue( x ) ;
				dps[j].point(i).coordinate(1).setValue(iev[j+1].evaluateDouble());
			}
			i++;
		}

		createPlot(pictureName, dps, "Hours in HEP", units, title, direction);

		// The point sets were all created under the name "plot", so removing that path clears them
		// before the next projection creates its own.
		tree.rm("/plot");
	}

	/**
	 * Two sets are titled as a model/measured pair; any other count is titled as four sets, pbar
	 * then proton. Even-indexed sets (the model series) get the red style1 and odd ones the blue
	 * style2.
	 */
	static void createPlot(String pictureName,
			IDataPointSet[] dps, String xDescr, String units, String title, LegendDir direction) {
		IPlotter plotter = af.createPlotterFactory().create("plot");
		plotter.createRegion();
		IPlotterStyle regionStyle = plotter.region(0).style();
		setStyle(regionStyle);

		plotter.region(0).style().setParameter("showStatisticsBox", "false");
		plotter.region(0).style().setParameter("dataAreaBorderType", "line");

		if(printStyles){
			printStyles = false;
		}

		if(dps.length == 2){
			dps[0].setTitle("Model");
			dps[1].setTitle("SDA");
		}else{
			dps[0].setTitle("Model Pbar");
			dps[1].setTitle("SDA Pbar");
			dps[2].setTitle("Model Proton");
			dps[3].setTitle("SDA Proton");
		}

		plotter.region(0).setTitle(title);
		regionStyle.xAxisStyle().setLabel(xDescr);
		regionStyle.yAxisStyle().setLabel(units);

		IPlotterStyle style1 = af.createPlotterFactory().createPlotterStyle();
		style1.dataStyle().markerStyle().setParameter("color", "red");
		style1.dataStyle().setParameter("connectDataPoints", "true");
		style1.dataStyle().lineStyle().setLineType("solid");
		style1.dataStyle().lineStyle().setThickness(3);

		IPlotterStyle style2 = af.createPlotterFactory().createPlotterStyle();
		style2.dataStyle().markerStyle().setParameter("color", "blue");
		style2.dataStyle().setParameter("connectDataPoints", "true");
		style2.dataStyle().setParameter("lineBetweenPointsColor", "blue");
		style2.dataStyle().lineStyle().setLineType("solid");
		style2.dataStyle().lineStyle().setThickness(3);

		try{Thread.sleep(100);}catch(Exception ignore){}


		// With the one-second pause per set, a four-set plot such as bunch length takes about 4.1
		// seconds before it is written.
		for(int i = 0; i < dps.length; i++) {
			plotter.region(0).plot(dps[i], i%2 == 0?style1:style2);

			try{Thread.sleep(1000);}catch(Exception ignore){}
			
		}

		// Drops a trailing dot-and-word extension, so "a/plot.png" becomes "a/plot" and then
		// "a/plot.gif"; names built in run() have no extension and pass through unchanged.
		pictureName = pictureName.replaceFirst("\\.\\w+$", "");

		// A write failure is only reported, so run() still goes on and links the image in the
		// HTML.
		try{
			plotter.writeToFile( pictureName + ".gif" );
		}catch(Exception exp){
			err(pictureName);
			exp.printStackTrace();
		}
	}

	/**
	 * Sets font size, style and color for the title, both axis labels and both tick label sets of
	 * one region.
	 */
	static void setStyle(IPlotterStyle regionStyle){
		regionStyle.titleStyle().textStyle().setFontSize(16);
		regionStyle.titleStyle().textStyle().setColor("orange");

		regionStyle.xAxisStyle().labelStyle().setFontSize( 12 );
		regionStyle.xAxisStyle().labelStyle().setItalic(true);
		regionStyle.xAxisStyle().labelStyle().setColor("black");

		regionStyle.xAxisStyle().tickLabelStyle().setFontSize( 10 );
		regionStyle.xAxisStyle().tickLabelStyle().setBold(true);
		regionStyle.xAxisStyle().tickLabelStyle().setColor("blue");

		regionStyle.yAxisStyle().labelStyle().setFontSize( 12 );
		regionStyle.yAxisStyle().labelStyle().setItalic(true);
		regionStyle.yAxisStyle().labelStyle().setColor("brown");

		regionStyle.yAxisStyle().tickLabelStyle().setFontSize( 10 );
		regionStyle.yAxisStyle().tickLabelStyle().setBold(true);
		regionStyle.yAxisStyle().tickLabelStyle().setColor("green");
	}

	/**
	 * Prints each parameter the style accepts with the options AIDA lists for it.
	 */
	static void printStyle(IBaseStyle style) {
		for (String par : style.availableParameters()) {
			System.out.println("Parameter " + par + " options: " + Arrays.toString(style.availableParameterOptions(par)));
		}
	}

	private StoreAnalysis sa = null;
	private int store;
	private String outDir;



	enum LegendDir { Right, Left}

	/**
	 * The shorter constructors pass NaN for any starting value they lack, which the guards in the
	 * full constructor then skip.
	 */
	public ValishevStoreAnalysisPlots(int shot, double hea, double  vea) {
		this("/export/users/html_write/valishev_store_analysis/",shot,hea,vea,Double.NaN,Double.NaN);
	}

	public ValishevStoreAnalysisPlots(String dir,  int shot) {
		this(dir,shot,Double.NaN,Double.NaN,Double.NaN,Double.NaN);
	}


	public ValishevStoreAnalysisPlots(String dir,  int shot, double hea, double  vea) {
		this(dir,shot,hea,vea,Double.NaN,Double.NaN);
	}

	public ValishevStoreAnalysisPlots(String dir,  int shot, double hea, double  vea, double hep, double vep){
		final File fdir = new File(dir);
		// The directory is created first because the tree file is written inside it.
		if(!fdir.exists()) fdir.mkdirs();

		store = shot;
		outDir = dir;

		// Only for a user name starting with "nobody" are the home and temp directories
		// overridden, before the tree factory runs.
		if(System.getProperty("user.name" ).startsWith("nobody") ){
			System.setProperty("user.home", "/export/users/html_write/valishev_store_analysis");
			System.setProperty("java.io.tmpdir", "/tmp");
		}

		try{
			// The directory string is joined straight to the store number, so it must end with a
			// separator: "/out/" and 4929 give "/out/4929.aida". The tree is opened writable and
			// created new.
			tree =  af.createTreeFactory().create(dir+shot+".aida", "xml", false, true);
			itf = af.createTupleFactory(tree);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		sa = new StoreAnalysis(shot);
		// A value reaches its setter only if it is finite and above Double.MIN_VALUE, so NaN,
		// infinity, zero and negatives are never passed on.
		if(!Double.isNaN(hea) && !Double.isInfinite(hea) && hea > Double.MIN_VALUE) sa.setHorizontalEmittanceAntiproton(hea);
		if(!Double.isNaN(vea) && !Double.isInfinite(vea) && vea > Double.MIN_VALUE) sa.setVerticalEmittanceAntiproton(vea);
		if(!Double.isNaN(hep) && !Double.isInfinite(hep) && hep > Double.MIN_VALUE) sa.setHorizontalEmittanceProton(hep);
		if(!Double.isNaN(vep) && !Double.isInfinite(vep) && vep > Double.MIN_VALUE) sa.setVerticalEmittanceProton(vep);
	}

	/**
	 * Seventeen tuple columns: "hours" at index 0, then columns 1 to 16 filled from output rows 0
	 * to 15 in this order.
	 */
	static String[]	names = {
		"hours",
		"model_luminosity",
		"model_n_pbar",
		"model_n_p",
		"model_pbar_blen",
		"model_p_blen",
		"real_luminosity",
		"real_n_pbar",
		"real_n_p",
		"real_pbar_blen",
		"real_p_blen",
		"model_size_pbar",
		"model_size_p",
		"real_size_pbar",
		"real_size_p",
		"model_integral_lum",
		"real_integral_lum"
	};

	public void run() {
		if(store <= 0) return;
		final String dir = outDir;

		pln("Taking data.");
		// The output is indexed [quantity][sample]; sample 0 is never copied since the fill loop
		// starts at 1.
		double[][] std = sa.getStdOutput();
		pln("Data received. Filling tree.");
		Class[] colClasses = new Class[17];
		Arrays.fill(colClasses, double.class);
		ITuple tuple =  itf.create("data_" + store, "Store " + store, names, colClasses);
		for(int set = 1; set < std[0].length; set += 1){
			// Sample index over 6 gives hours: sample 3 becomes 0.5 and sample 12 becomes 2.0.
			tuple.fill(0,set/6d);//every 10min fill tree 
			for(int j = 0; j < 16; j++)
				tuple.fill(j+1, std[j][set]);
			tuple.addRow();
		}
		try{
			// Committing writes the filled tuple to the .aida file before plotting starts.
			tree.commit();
		} catch( Exception exp ) { 
			exp.printStackTrace();
		}
		pln("Tree commited. Plotting.");

		// Image and HTML paths, like the tree file, use the directory given to the constructor.
		try {		
			// All six projections share one try, so an exception in one skips every plot after it,
			// while the HTML is still written.
			project(tree,  "Pbar Intensity / bunch",		dir + "pbar_intensity_" + store,
					new IEvaluator[]{itf.createEvaluator("hours"), itf.createEvaluator("model_n_pbar"), itf.createEvaluator("real_n_pbar")},LegendDir.Right,"");
			project(tree,  "Luminosity ",		dir + "luminosity_" + store,
					new IEvaluator[]{itf.createEvaluator("hours"), itf.createEvaluator("model_luminosity"), itf.createEvaluator("real_luminosity")},LegendDir.Right,
					"          Luminosity (cm^-2 s^-1)");
			project(tree,  "Proton Intensity / bunch",		dir + "proton_intensity_" + store,
					new IEvaluator[]{itf.createEvaluator("hours"), itf.createEvaluator("model_n_p"), itf.createEvaluator("real_n_p")},LegendDir.Right,"");
			project(tree,  "Bunch Length",			 		dir + "bunch_length_" + store,
					new IEvaluator[]{itf.createEvaluator("hours"), itf.createEvaluator("model_pbar_blen"), itf.createEvaluator("real_pbar_blen"), 
						itf.createEvaluator("model_p_blen"), itf.createEvaluator("real_p_blen")},  
						LegendDir.Left,"Bunch Length (cm)");
			project(tree,  "Vertical Beam Size",			 dir + "v_beam_size_" + store,
					new IEvaluator[]{itf.createEvaluator("hours"), itf.createEvaluator("model_size_pbar"), itf.createEvaluator("real_size_pbar"), 
						itf.createEvaluator("model_size_p"), itf.createEvaluator("real_size_p")},
						LegendDir.Left,"Vertical Beam Size (mm)");
			project(tree, "Luminosity Intergal", 		dir + "luminosity_int_" + store,
					new IEvaluator[]{itf.createEvaluator("hours"), itf.createEvaluator("model_integral_lum"), itf.createEvaluator("real_integral_lum")},
					LegendDir.Left,"Luminosity Integral (pb)");
		} catch (Exception exc) {
			pln("Valishev store analysis plots error projecting for store " + store + " at " + new Date());
			exc.printStackTrace(); 
		}
		pln("Writing html files..");

		// Image sources are bare file names, which resolve because the images and the page are
		// both written to the same directory.
		StringBuilder sb = new StringBuilder();
		Formatter html = new Formatter(sb);
		html.format("<html>\n<head>\n<title>Valishev Store Analysis for store %d</title>\n", store);
		html.format("<link rel='stylesheet' type='text/css' href='http://www-bd.example/controls/public/jstyle.css'/>\n");
		html.format("</head><body style='color:navy'>\n\t<h1>Store %d</h1>\n", store);
		html.format("<h3 align='center'>Initial Emittances: Hor. Pbar: %5.1f, Vert. Pbar: %5.1f, Hor. P: %5.1f, Vert. P: %5.1f,</h3>\n",
				sa.getHorizontalEmittanceAntiproton(),sa.getVerticalEmittanceAntiproton(),
				sa.getHorizontalEmittanceProton(),sa.getVerticalEmittanceProton());
		html.format("\t<table cellpadding='4' border='0'>\n\t\t<tr align='center'>\n");
		html.format("\t\t\t<td><img src='proton_intensity_%d.gif'/></td>\n", store);
		html.format("\t\t\t<td><img src='pbar_intensity_%d.gif'/></td>\n", store);
		html.format("\t\t</tr><tr align='center'>\n");
		html.format("\t\t\t<td><img src='luminosity_%d.gif'/></td>\n", store);
		html.format("\t\t\t<td><img src='luminosity_int_%d.gif'/></td>\n", store);
		html.format("\t\t</tr><tr align='center'>\n");
		html.format("\t\t\t<td><img src='bunch_length_%d.gif'/></td>\n", store);
		html.format("\t\t\t<td><img src='v_beam_size_%d.gif'/></td>\n", store);
		html.format("\t\t</tr>\n\t</table>\n</body>\n</html>\n");

		try{
			// Any failure opening or writing the page is dropped without a message, and run() goes
			// on to finish.
			FileOutputStream fos = new FileOutputStream( dir + "vsa_"+store+".html");
			fos.write(sb.toString().getBytes());
			fos.close();
		}catch(Exception exc){
		}

		pln("Valishev Store Analysis finished!");		

		// done is set before close(), and close() sets it again even if committing or closing
		// throws.
		done = true;

		close();
	}

	/**
	 * Commits once more, closes the tree and nulls it, which keeps finalize() from closing it a
	 * second time.
	 */
	public void close(){
		try{
			tree.commit() ;
			tree.close();
			tree = null;
		} 
		catch( Exception exp ) { 
			exp.printStackTrace();	
		} 
		finally{ done = true; }
	}

	public void finalize() {
		if(tree != null) close();
	}

	/**
	 * Only main() reads this field, passing it explicitly to the constructor; instances use the
	 * directory they were given.
	 */
	public static String dir = "/export/users/html_write/valishev_store_analysis/";

	/**
	 * Runs each store in turn on the calling thread rather than through start(), then ends the JVM
	 * with System.exit(0).
	 */
	public static void main(String[] argv) {

		dir = "/home/user/ValishevStoreAnalysis/";

		int[] shots = {4929};
		
		for(int idx = 0; idx < shots.length; idx++){
			ValishevStoreAnalysisPlots vasp = new ValishevStoreAnalysisPlots(dir, shots[idx]);
			vasp.run() ;
		}
		System.exit(0);
	}
}
