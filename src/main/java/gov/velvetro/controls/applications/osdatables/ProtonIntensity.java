/*
 * Builds an HTML report of beam intensities for one store. The constructor fetches each logged
 * channel through TableMaker and writes one table row per machine stage or injection to the stream
 * dos, collecting each row's total and label for a chart. Rows come out in a fixed order, and a
 * color string is passed through the helper methods so that consecutive rows mostly alternate
 * between white and #CCFFFF. The helpers and buildChart rely on dos, nf, startTime, dir,
 * reportFile and tableTitle having been set by the constructor first. buildChart saves a JPEG next
 * to the report, and the constructor embeds it before closing the page.
 */
package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.ChartMaker;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class ProtonIntensity {
    /**
     * Chart values must lie strictly between these bounds; buildChart replaces any total at or
     * outside them, such as 0.0 or 1.0e7, before plotting.
     */
    private static final double CHART_LOW_LIMIT = 0.0;
    private static final double CHART_HIGH_LIMIT = 10000000.0;	
	
    private String dir = "";
    private Store theStore;
    private PrintStream dos;
    /**
     * Number of bunch injections, and, plus one for column 0, the number of value columns in each
     * injection row; the constructor sets it back to 36.
     */
    private int numBunch = 36;
    /**
     * Assigned from tableMaker.nf, so both refer to the same formatter, and the
     * setMaximumFractionDigits(0) calls in the constructor affect every row formatted after them.
     */
    private NumberFormat nf;

    private TableMaker tableMaker = new TableMaker();

    //When this class finds a store it uses makes datafilled variables with values.
    //This instance data indicates if the class got a good store or not.  By default
    //it gets un empty Store.
    private boolean empty = true;

    //This instance date is the starting time, in sec. since 1970, of the store.
    private double startTime =  0.0;

    private String[] headings = {"Case", "Elapsed Time (sec.)", "Total"};

    //The name of the html file in which to store this report.
    private String reportFile;
	
    public boolean  makeChart = true;

    private String tableTitle;

    public String getDir() {
	return dir;
    }


    /**
     * Indicates if this class has been successfully filled with data.
     * @return true if this class contains no data.
     */
    public boolean isEmpty() {
	return empty;
    }

    /**
     * Returns the Store used to create this report.
     * @return the Store created by calling the appropriate constructor.
     */
    public Store getStore() {
	return theStore;
    }


    public void setDir(String d) {
	dir = d;
    }


    /**
     * A method to set the Store instance used by this class.
     * @param s the new Store used for our analysis.
     */
    public void setStore(Store s) {
	theStore = s;
    }


    /**
     * Writes one row per proton injection, P1 through P{numBunch}, each with a label, an
     * elapsed-time cell (blank if var has errors) and value cells for columns 0 to numBunch. With
     * data, columns past the injection number stay blank, so for ib = 3 only columns 0 to 3 get
     * values. Column 0 of each injection goes to the chart list, the color flips after every row,
     * and the next color is returned so the caller can continue the pattern.
     */
    private String printRowsForProtonSet(
	    Variable var, 
	    String color, 
	    List<Double> dataSetList, 
	    List<String> categoriesForChart) {
	for(int ib = 1; ib <= numBunch; ib++) {
	    dos.println(TableMaker.startRow(color));
	    dos.println("<td nowrap=\"true\"> Inject P" + ib + " </td>");
	    if (var.hasError()) {
		dos.println("<td>  </td>");
	    } else {
		dos.println("<td nowrap=\"true\"> " +  tableMaker.getTimeString(var, ib, startTime) + " </td>");
	    }
	    // It is all a little fishy.  Don't put anything in, put in an x or put 0.00.  For the zero value,
	    //put in zeros as pars already injected, even if no such current was measured.
	    for(int jb = 0; jb < numBunch+1; jb++) {
		// When var holds no data, columns before the injection number get an x and the rest get
		// 0.00; for ib = 3 that is x in columns 0 to 2 and 0.00 from column 3 on.
		if (var.isEmpty() ) {
		    if (jb < ib) { 
			dos.println("<td> x </td>");
		    } else {
			dos.println("<td> 0.00 </td>");
		    }
		} else if (jb > ib) {
		    dos.println("<td>  </td>");
		} else {
		    dos.println("<td> " + nf.format(var.getOneValueArrayInSet(ib,jb)) + " </td>");
		}
	    }
	    dos.println("</tr>");
	    dataSetList.add(new Double(var.getOneValueArrayInSet(ib,0)));
	    categoriesForChart.add("Inject P" + ib);
	    
	    if(color.equals("white")) {
		color="#CCFFFF";
	    } else {
		color="white";
	    }
	}
	return color;
    }

    /**
     * Same layout as the proton rows, but for nine antiproton injections, A1 to A9, with every
     * value column filled, and 0.00 in all of them when var holds no data.
     */
    private  String printRowsForAntiProtonSet(
	    Variable var, 
	    String color, 
	    List<Double> dataSetList, 
	    List<String> categoriesForChart) {
	for(int ib = 1; ib < 10; ib++) {
	    dos.println(TableMaker.startRow(color));
	    dos.println("<td nowrap=\"true\"> Inject A" + ib + " </td>");
	    if (var.hasError()) {
		dos.println("<td>  </td>");
	    } else {
		dos.println("<td nowrap=\"true\"> " +  tableMaker.getTimeString(var, ib, startTime) + " </td>");
	    }
	    for(int jb = 0; jb < numBunch+1; jb++) {
		if (var.isEmpty() ) {
			dos.println("<td> 0.00 </td>");				
		} else {
		    dos.println("<td> " + nf.format(var.getOneValueArrayInSet(ib,jb)) + " </td>");
		}
	    }
	    dos.println("</tr>");
	    dataSetList.add(new Double(var.getOneValueArrayInSet(ib,0)));
	    categoriesForChart.add("Inject A" + ib);
	    
	    if(color.equals("white")) {
		color="#CCFFFF";
	    } else {
		color="white";
	    }
	}
	return color;	
    }
    
    /**
     * The usual constructor, where we have all information:  a directory where to
     * write the output file (of course, we better have write access) and a Store id.
     * 
     * @param directory where to write the results.
     * @param htmlDir   not used.
     * @param store the Store id.
     */
    public ProtonIntensity(String directory, String htmlDir, String store) {
	List<Double> dataSetList = new ArrayList<>();
	List<String> categoriesForChart = new ArrayList<>();
	
	// Keeps directory up to one character past the last "tables"; for
	// "C:/export/users/html_write/tables/" that is index 27 plus 7 = 34, the whole string. The
	// result is the folder of the ProtonIntesityTxt.html path passed to printNewStart.
	String docDir =  directory.substring(0, directory.lastIndexOf("tables") + 7);

	Date d = new Date();

	// If the output directory is missing, the constructor returns here: empty stays true, dos
	// stays null, and no report or chart is written.
	if (!TableMaker.directoryExists(directory)) return;

	dir = directory;

	theStore = new Store(store);
	theStore.setTimingStatements(false);
	theStore.debug = false;
	// For the time being, use 36 bunches rather than the stored value.
	numBunch = 36;
	nf = tableMaker.nf;
	Variable cfbipng;
	Variable var;
	int set = 0;

	//Start the table and get the time information.
	cfbipng = tableMaker.getOneVariable("ColliderShot", "Proton Injection porch", "C:FBIPNG",theStore);
	startTime = theStore.getStartTime();

	// Set before any channel is checked, so isEmpty returns false even if every row below ends up
	// as an error row.
	empty = false;

	reportFile = dir + "ProtInt-" + store + ".html";

	tableTitle = "Proton Intesity Table" + " for Store " + store;
	
	String doc = docDir + "ProtonIntesityTxt.html";

	// Opens the report file and writes the page start; every following row goes to this stream
	// until printEnd.
	dos = tableMaker.printNewStart(reportFile, "P", headings, tableTitle, doc, startTime);


	String color = "#CCFFFF";

	// Booster
	Variable bchgb15 = tableMaker.getOneVariable("ColliderShot", "Inject Protons: Booster to MI", "B:CHGB15", theStore);
	Variable gbnch15 = tableMaker.getOneVariable("ColliderShot", "Inject Protons: Booster to MI", "G:BNCH15", theStore);
	// A failure in either Booster channel turns the whole row into an error row; this row is not
	// added to the chart lists in either case.
	if (bchgb15.hasError() || gbnch15.hasError()) {
	    bchgb15.printAllErrors();
	    gbnch15.printAllErrors();
	    tableMaker.printErrorRow(38, "Booster",  color, dos);	   
	} else {
	    double[] values = new double[gbnch15.numSets() +1];
	    for(int i = 1; i <= bchgb15.numSets(); i++) {
		// Per set, 1000 times the product of the two channels divided by 82, summed into values[0]
		// as the row total; e.g. 4.1 and 2.0 give 1000 * 8.2 / 82 = 100.
		values[i] = 1000.0 * (bchgb15.getOneValueInSets(i) * gbnch15.getOneValueInSets(i) / 82.0); 
		values[0] += values[i];
	    }
	    nf.setMaximumFractionDigits(0);
	    String elapsedTime = tableMaker.getTimeString(bchgb15,  1, startTime);
	    tableMaker.printFullRow(values, "Booster", dos, color, nf, elapsedTime);	    
	}

	color = "white";
	String title = "MI 8 Gev";
	// MI 8 gev
	Variable ip1iwg = tableMaker.getOneVariable("ColliderShot", "Inject Protons: Booster to MI", "I:P1IWG", theStore);
	if (ip1iwg.hasError()) {
	    ip1iwg.printAllErrors();
	    tableMaker.printErrorRow(38, title, color, dos);
	} else {
	    String elapsedTime = tableMaker.getTimeString(ip1iwg,  1, startTime);
	    // Sets fill slots 1 to numSets, and slot 0 accumulates their sum, which is the figure
	    // charted.
	    double[] values = new double[ip1iwg.numSets() + 1];
	    for(int i = 1; i <= ip1iwg.numSets(); i++) {
		values[i] = ip1iwg.getOneValueInSets(i);
		values[0] += values[i];
	    }
	    tableMaker.printFullRow(values, "MI 8 Gev", dos, color, nf, elapsedTime);
	    dataSetList.add(new Double(values[0]));
	    categoriesForChart.add(title);
	}

	color="#CCFFFF";
	// MI 150 Gev Flattop
	title = "MI 150 Gev - Flattop";
	Variable ip1iwg2 = tableMaker.getOneVariable("ColliderShot", "Accelerate Protons in MI", "I:P1IWG", theStore);
	if (ip1iwg2.hasError()) {
	    ip1iwg2.printAllErrors();
	    tableMaker.printErrorRow(38, title, color, dos);
	} else {
	    nf.setMaximumFractionDigits(0);	
	    String elapsedTime = tableMaker.getTimeString(ip1iwg2,  1, startTime);
	    double[] values = new double[ip1iwg2.numSets() + 1];
	    for(int i = 1; i <= ip1iwg2.numSets(); i++) {
		values[i] = ip1iwg2.getOneValueInSets(i);
		values[0] += values[i];
	    }
	    tableMaker.printFullRow(values, title, dos, color, nf, elapsedTime);
	    dataSetList.add(new Double(values[0]));
	    categoriesForChart.add(title);	    
	    
	}

	color="white";
	// MI-Tev I:P1ING
	title = "MI-Tev Injection";
	Variable ip1ing = tableMaker.getOneVariable("ColliderShot", "Inject Protons", "I:P1ING", theStore);
	if (ip1ing.hasError()) {
	    ip1ing.printAllErrors();
	    tableMaker.printErrorRow(38, title, color, dos);	
	} else {
	    nf.setMaximumFractionDigits(0);
	    String elapsedTime = tableMaker.getTimeString(ip1ing,  1, startTime);
	    double[] values = new double[ip1ing.numSets() + 1];
	    for(int i = 1; i <= ip1ing.numSets(); i++) {
		values[i] = ip1ing.getOneValueInSets(i);
		values[0] += values[i];
	    }
	    tableMaker.printFullRow(values, title, dos, color, nf, elapsedTime);    
	    dataSetList.add(new Double(values[0]));
	    categoriesForChart.add(title);		    
	}

	// On error, one error row is written per injection and color is not flipped, so it is still
	// white when the Pre helix row resets it.
	var = tableMaker.getOneVariable("ColliderShot", "Inject Protons", "C:FBIPNG", theStore);
	color="white";
	if (var.hasError()) {
	    var.printAllErrors();
	    for(int i = 1; i <= numBunch; i++) {
		tableMaker.printErrorRow(38, "Inject P" + i,  color, dos);	
	    }
	} else {
	    color = printRowsForProtonSet(var, color, dataSetList, categoriesForChart);
	}	
	
	//The C:FBIPNG channel data is read and printed out first, then the current values are read and printed.
	//As a result, one may run into the situation where they print out of order.  The color values accelerate
	//and emittance need to be predetermined, regardless of whether we read the arrays for the not.
	title = "Pre helix";
	// Pre helix always uses #CCFFFF, overriding the color the injection rows returned; On helix
	// below uses the same color because nothing flips it in between.
	color="#CCFFFF";
	if (cfbipng.hasError()) {
	    cfbipng.printAllErrors();
	    tableMaker.printErrorRow(38, title, color, dos);
	} else {
	    nf.setMaximumFractionDigits(0);
	    // set is still 0 here, and column 0 of that set is the figure charted.
	    tableMaker.printFullRow(cfbipng, title,  set, dos, startTime, color, nf);	    
	    dataSetList.add(new Double(cfbipng.getOneValueArray(0)));	    
	    categoriesForChart.add(title);		    	    
	}

	//Pbar Injection porch  C:FBIPNG
	var = tableMaker.getOneVariable("ColliderShot", "Pbar Injection porch", "C:FBIPNG", theStore);

	title = "On helix";

	if (var.hasError()) {
	    var.printAllErrors();
	    tableMaker.printErrorRow(38, title,  color, dos);
	} else {	    
	    tableMaker.printFullRow(var, title, set, dos, startTime, color, nf);
	    dataSetList.add(new Double(var.getOneValueArray(0)));	    	    
	    categoriesForChart.add(title);		    
	}


	//Inject Pbars.
	if(color.equals("white")) {
	    color="#CCFFFF";
	} else {
	    color="white";
	}

	// Color was flipped just above, so the antiproton rows start opposite to the On helix color;
	// the color they return carries into Before Ramp unchanged.
	var = tableMaker.getOneVariable("ColliderShot", "Inject Pbars", "C:FBIPNG", theStore);
	if (var.hasError()) {
	    var.printAllErrors();
	    for(int i = 1; i < 10; i++) {
		tableMaker.printErrorRow(38, "Inject A" + i,  color, dos);	
	    }
	} else {
	    color = printRowsForAntiProtonSet(var, color, dataSetList, categoriesForChart);	
	}


	//Before Ramp.
	var = tableMaker.getOneVariable("ColliderShot", "Before Ramp", "C:FBIPNG", theStore);
	title = "Before Ramp";
	if(var.hasError()) {
	    var.printAllErrors();
	    tableMaker.printErrorRow(38, title, color, dos);
	} else {
	    tableMaker.printFullRow(var, title, set, dos, startTime, color, nf);
	    dataSetList.add(new Double(var.getOneValueArray(0)));	    	    	    
	    categoriesForChart.add(title);		    
	}

	if(color.equals("white")) {
	    color="#CCFFFF";
	} else {
	    color="white";
	}
	//Accelerate
	var = tableMaker.getOneVariable("ColliderShot", "Acceleration", "C:FBIPNG", theStore);
	title = "Accelerate";
	if(var.hasError()) {
	    var.printAllErrors();
	    tableMaker.printErrorRow(38, title,  color, dos);
	} else {
	    tableMaker.printFullRow(var, title,  set, dos, startTime, color, nf);
	    dataSetList.add(new Double(var.getOneValueArray(0)));	    	    	    
	    categoriesForChart.add(title);		    
	}

	if(color.equals("white")) {
	    color="#CCFFFF";
	} else {
	    color="white";
	}
	//Squeeze
	title = "Squeeze";
	var = tableMaker.getOneVariable("ColliderShot", "Squeeze", "C:FBIPNG", theStore);
	if(var.hasError()) {
	    var.printAllErrors();
	    tableMaker.printErrorRow(38, title,  color, dos);
	} else {	    
	    tableMaker.printFullRow(var, title,  set, dos, startTime, color, nf);	    
	    dataSetList.add(new Double(var.getOneValueArray(0)));	    	    	    	    
	    categoriesForChart.add(title);		    
	}

	if(color.equals("white")) {
	    color="#CCFFFF";
	} else {
	    color="white";
	}
	//Initiate Collisions
	var = tableMaker.getOneVariable("ColliderShot", "Initiate Collisions", "C:FBIPNG", theStore);
	title = "Initiate Collisions";
	if(var.hasError()) {
	    var.printAllErrors();
	    tableMaker.printErrorRow(38, title,  color, dos);
	} else {	    	    
	    tableMaker.printFullRow(var, title,   set, dos, startTime, color, nf);	    
	    dataSetList.add(new Double(var.getOneValueArray(0)));	    	    	    	    
	    categoriesForChart.add(title);		    
	}

	if(color.equals("white")) {
	    color="#CCFFFF";
	} else {
	    color="white";
	}
	//Remove Halo
	title = "Remove Halo";
	var = tableMaker.getOneVariable("ColliderShot", "Remove Halo", "C:FBIPNG", theStore);
	// printError only reports the problem here; whether the row prints is decided by getError for
	// one set below.
	if (var.hasError()) {
	    var.printError();
	}
	// Only the last set of Remove Halo is shown: set becomes numSets when there is at least one
	// and otherwise stays 0, and the row is an error row only when that set's column 0 has an
	// error.
	if (var.numSets() > 0) {
	    set = var.numSets();
	}
	if(var.getError(set,0) != null) {
	    var.printAllErrors();
	    tableMaker.printErrorRow(38, title,  color, dos);	    
	} else {	    
	    tableMaker.printFullRow(var, title,  set, dos, startTime, color, nf);	    	    
	    dataSetList.add(new Double(var.getOneValueArrayInSet(set,0)));	    	    	    	    	    
	    categoriesForChart.add(title);		    
	}
	// Hep
	var = tableMaker.getOneVariable("ColliderShot", "HEP", "C:FBIPNG", theStore);
	if (var.hasError()) {
	    var.printError();
	}
	// One row per HEP set, titled HEP -1, HEP -2 and so on, with the color flipped before each; no
	// sets means no rows. Each set is checked on its own, so one bad set gives one error row while
	// the others still print and reach the chart.
	for(int i = 1; i <= var.numSets(); i++) {
	    if(color.equals("white")) {
		color="#CCFFFF";
	    } else {
		color="white";
	    }
	    title = "HEP -" + i;
	    if (var.getError(i,0) != null) {
		var.printAllErrors();
		tableMaker.printErrorRow(38, title,  color, dos);  
	    } else {
		tableMaker.printFullRow(var, title,  i, dos, startTime, color, nf);
		dataSetList.add(new Double(var.getOneValueArrayInSet(i,0)));	    	    	    	    	    
		categoriesForChart.add(title);		    		
	    }
	}
	
	// Runs after all rows so every total has been collected; the image tag is written before
	// printEnd finishes the page.
	if (makeChart) {
	    String imageFile = buildChart(dataSetList, categoriesForChart);
	    tableMaker.includeImage(imageFile, dos);
	}
	
	tableMaker.printEnd(dos);
    }
	
    /**
     * Copies the totals into a single-series array, replacing any value not strictly between the
     * limits with the previous plotted value, or with 0.0 at positions 0 and 1; e.g. totals 5e6,
     * 3e6, 0.0 plot as 5e6, 3e6, 3e6, while 0.0, 2e7 plot as 0.0, 0.0.
     */
    private  String buildChart(List<Double> dataSetList, List<String> categories) {
	double[][] dataset  = new double[1][dataSetList.size()];
	int j = 0;
	for(Iterator<Double> i = dataSetList.iterator(); i.hasNext();) {
	    Double item = i.next();
	    if ((item > CHART_LOW_LIMIT) && (item < CHART_HIGH_LIMIT)) {
		dataset[0][j] = item.doubleValue();
	    } else if (j > 1) {
		dataset[0][j] = dataset[0][j-1];		
	    } else {
		dataset[0][j] = CHART_LOW_LIMIT;
	    }
	    j++;
	}

	DefaultCategoryDataset chartdataset = new DefaultCategoryDataset();
	for (int i = 0; i < dataset[0].length; i++) {
	    // All points go into series 0, each keyed by its position 0, 1, 2 and so on.
	    chartdataset.setValue(Double.valueOf(dataset[0][i]), Integer.valueOf(0), Integer.valueOf(i));
	}
	
	// Plotted horizontally; the three trailing false flags turn off the legend, tooltips and URLs.
	JFreeChart chart = ChartFactory.createLineChart(tableTitle, "case", "10**9 Particles", chartdataset, 
			PlotOrientation.HORIZONTAL, false, false, false);
	
	CategoryPlot plot = chart.getCategoryPlot();
	plot.getDomainAxis();
	
	// The image name comes from the report name, e.g. ProtInt-4499.html gives ProtInt-4499.jpg; it
	// is saved in dir at 1600 by 400 pixels and returned without the directory.
	String imageFile = reportFile.substring(reportFile.lastIndexOf("ProtInt-"), reportFile.lastIndexOf(".")) + ".jpg";
	ChartMaker chartMaker = new ChartMaker();
	chartMaker.saveAsJPEG(chart, dir + imageFile, 1600, 400);	
		
	return imageFile;
    }

    /**
     * Builds the report for store 4499 into a fixed local tables directory, then exits the JVM.
     */
    public static void main(String args[]) {
	new ProtonIntensity("C:/export/users/html_write/tables/", "C:/export/users/html_write/tables/","4499");
	System.exit(0);
    }
}
