/*
 * Fetches stored shot data for one emittance variable and eight per-batch MI variables through the
 * osda classes, then draws two JFreeChart PNG charts of MI coalescing efficiency, each efficiency
 * being 100 × an NG value / a WG value for one batch and transfer. main reads the arguments, calls
 * fetchSDAData(60) once, and then calls both chart methods. fetchSDAData fills the shared
 * VarInStores fields and the two store-number Vectors, and both chart methods read only those, so
 * they must run after it. Each chart method returns gSUCCESS or -1 and writes one chart to every
 * path in the array it is given.
 */
package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.ValidStores;
import gov.velvetro.controls.applications.osda.VarInStores;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StatisticalLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Plots_From_SDA {

	/**
	 * Status value that main compares each chart method's result against; every failure path in
	 * this class returns -1 instead.
	 */
	private static int gSUCCESS = 0;
	/**
	 * Stays true unless the first argument is exactly "false"; while true, both output directories
	 * are "testing/" relative to the working directory and outputPath is ignored.
	 */
	private static boolean testing = true;
	
	/**
	 * Gates the output of pt.
	 */
	public static boolean classBugs = true;

	/**
	 * Base directory, replaced by the trimmed second argument; "today/" and "FY10/" are appended
	 * straight to it, so a replacement needs its trailing separator.
	 */
	private static String outputPath = "/export/engines/files/pplot/"; 
	
	/**
	 * Variable definitions built in fetchSDAData; the VarInStores fields below hold the values
	 * fetched for them.
	 */
	private Variable 	rLongEVar=null,
						miNG1Var=null,
						miNG2Var=null,
						miNG3Var=null,
						miNG4Var=null,
						miWG1Var=null,
						miWG2Var=null,
						miWG3Var=null,
						miWG4Var=null;
	
	/**
	 * recentStores spans recycler shot numbers and feeds rLongE and the WG values, while ngStores
	 * spans store numbers and feeds the NG values, so each efficiency divides values looked up
	 * under two different keys.
	 */
	private ValidStores recentStores=null;
	private VarInStores rLongE=null; 
	private VarInStores miWG1=null; 
	private VarInStores miWG2=null; 
	private VarInStores miWG3=null; 
	private VarInStores miWG4=null; 
	private ValidStores ngStores=null;
	private VarInStores miNG3=null;
	private VarInStores miNG2=null;
	private VarInStores miNG4=null;
	private VarInStores miNG1=null;
	
    /**
     * Valid-store lists from the two ValidStores, read as Strings and parsed with new Integer; the
     * chart methods take the last element as the newest entry.
     */
    private Vector vStores=null, vngStores=null;
    
    /**
     * Set from Store.lastStore() in fetchSDAData and stepped down during its shot search; the
     * first chart only prints it.
     */
    private int lastStore=0;
 	/**
 	 * Used by the second chart to match a store to its recycler shot; fetchSDAData uses a local
 	 * instance of its own.
 	 */
 	private Utilities util = new Utilities();

	/**
	 * Reads the arguments, fetches data once, then builds both charts, printing a success or
	 * failure line with the time after each.
	 */
	public static void main(String[] args) {
		System.out.println("Hello World!");
		
		int status = 0;
		int aLength = args.length;
		if (aLength>0){
			String testingStr = args[0];
			if(testingStr.equals("false")){
				testing = false;
			}else{
				testing = true;
			}
		}
		
		if(aLength>1){
			outputPath = args[1];
			outputPath = outputPath.trim();
			pt("change output path to " + outputPath);
		}
		
		// Set before any fetch so every Variable and VarInStores is built after the static setting
		// is in place.
		new Utilities();
		Utilities.setInsideFireWall(false);
		
		SimpleDateFormat dFormat = new SimpleDateFormat ("MM/dd/yyyy");
    	Date today = new Date();
    	// dPath is now plus 86400000 ms, one day; dNow formats today as two-digit day, abbreviated
    	// month name and two-digit year, and names the dated output folder.
    	Date dPath = new Date(today.getTime()+86400000L);
		SimpleDateFormat dPathFormat = new SimpleDateFormat ("ddMMMyy");
		String dStr = dPathFormat.format(dPath);
		String dSend = dFormat.format(today);
		String dNow = dPathFormat.format(today);
		long tPath = dPath.getTime();
		
		
//		Dir structure of a run
//		/export/engines/files
//			pplot
//				today
//				FY10
//					10sep10
    	
    	
    	Plots_From_SDA makePlots = new Plots_From_SDA();
    	// Fetches a window of 60 shots and stores back from the newest; the chart methods depend
    	// on the fields this fills.
    	makePlots.fetchSDAData(60);
    	
    	// LAST SHOT MI COALESING EFFICIENCY vs RECYCLER LONGITUDINAL EMITTANCE
        // READY for NEXT" plot

    	status=0;
    	// Index 0 is a fixed "today/" folder whose files are replaced on each run; index 1 is a
    	// per-day folder under FY10, both holding the same file names.
    	String filePath[] = new String[2];
		if(testing){
    		filePath[0]="testing/";
    		System.out.println("writing to testing/");
    	}else{
    		filePath[0] = outputPath+"today/";
    	}
    	if(testing){
    		filePath[1]="testing/";
    	}else{
    		filePath[1] = outputPath+"FY10/"+dNow+"/";
    	}
    	
		
		String fileName[] = new String[2];
		fileName[0] = filePath[0] + "LastShotMICoalEffvsRecLongE.png";
		fileName[1] = filePath[1] + "LastShotMICoalEffvsRecLongE.png";
		
    	// An exception escaping the chart method is turned into status -1 so the message below
    	// still prints.
    	try{
    		status = makePlots.createLastShotMICoalEffvsRecLongEChart(fileName);
    	}catch (Exception e){
    		e.printStackTrace();
    		status = -1;
    	}
    	Date now = new Date();
    	if(status==gSUCCESS){
    		System.out.println("Successfully created Last Shot MICoalEff vs Rec Long E Chart at " + now);
    	}else{
    		System.out.println("Failure in creating Last Shot MICoalEff vs Rec Long E Chart with code = " + status
    				+ " at " + now);
    	}
    	
    	//  AVERAGE LONGITUDINAL EMITTANCE AND COAL EFFICIENCY vs TRANSFER NUMBER
        // for AP2"

    	
    	
		fileName[0] = filePath[0] + "AveLongEandCoalEffvsTransferNumber.png";
		fileName[1] = filePath[1] + "AveLongEandCoalEffvsTransferNumber.png";
		
    	try{
    		status = makePlots.createRecLongEandMICoalEffvsTransferNumberChart(fileName);
    	}catch (Exception e){
    		e.printStackTrace();
    		status = -1;
    	}
    	now = new Date();
    	if(status==gSUCCESS){
    		System.out.println("Successfully created Last Shot MICoalEff vs Rec Long E Chart at " + now);
    	}else{
    		System.out.println("Failure in creating Last Shot MICoalEff vs Rec Long E Chart with code = " + status
    				+ " at " + now);
    	}
    	
    	// Exits with 0 whatever the chart statuses were.
    	System.exit(0);
	}
	
	
	/**
	 * Prints msg with a leading tab, only while classBugs is true.
	 */
	public static void pt(String msg) {
		
    	if(classBugs==true){
    		System.out.println("\t" + msg);
    	}
	}	


	//  LAST SHOT MI COALESING EFFICIENCY vs RECYCLER LONGITUDINAL EMITTANCE READY for NEXT...
	public int createLastShotMICoalEffvsRecLongEChart(String[] fileName) {

    	// find the last NG shot
    	// find the rec longE shot's recycler Long E
    	try{
	    	// Both lists must hold at least one entry; if fetchSDAData failed and left them null,
	    	// the NullPointerException is caught below and -1 is returned.
	    	if(vStores.size()<=0 || vngStores.size()<=0){
	    		System.out.println("No Valid stores for MI Coal Eff vs Recycler Long E data in range "
	    				+ (lastStore-20) + " -  " + lastStore);
	    		return -1;
	    	}
	
	    		// cStore is the newest recycler shot and ngStore the newest store; they are paired
	    		// by position in their lists, not matched through getRecyclerShotNumber as in the
	    		// other chart.
	    		Integer storeNumber = new Integer((String) vStores.get(vStores.size()-1));
	    		int rsNumber = storeNumber.intValue();
	    		
	    		String cStore = (String) vStores.get(vStores.size()-1);
	    		
	    		int nTransfers = rLongE.numSets(cStore);
	    		String ngStore = (String) vngStores.get(vngStores.size()-1);
	    		// Sized nTransfers+1 so that the index equals the transfer number, which runs from
	    		// 1 to nTransfers.
	    		XYSeries seriesN[] = new XYSeries[nTransfers+1];
	    		double eff1;
	
	    		double sumEff=0;
	    		int nsumEff=0;
	    		double sumLongE=0;
	    		
	    		// For each transfer the x value is element 0 of that transfer's emittance set, and
	    		// up to four batch efficiencies are plotted at that same x.
	    		for (int i=1; i<nTransfers+1; i++){ // transfer number
	    			seriesN[i]=new XYSeries("Transfer "+i);
	
	    			double rle = rLongE.getOneValueArrayInSet(cStore,i,0);
	    			sumLongE += rle;
	    				
	        		// Each batch sits in its own try, so a failed lookup drops only that batch's
	        		// point and the others are still plotted.
	        		try{
	        			// Example: an NG value of 45 over a WG value of 50 gives 90.0; a NaN
	        			// result is still added as a point but kept out of the average.
	        			eff1 = 100.0 * miNG1.getOneValueInSets(ngStore, i) / miWG1.getOneValueInSets(cStore, i);
	        			seriesN[i].add(rle,eff1);


	        			if(!Double.isNaN(eff1)){
	        				sumEff += eff1;
	        				nsumEff++;
	        			}
	        			
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	        		try{
	        			eff1 = 100.0 * miNG2.getOneValueInSets(ngStore, i) / miWG2.getOneValueInSets(cStore, i);
	        			seriesN[i].add(rle,eff1);
	        			if(!Double.isNaN(eff1)){
	        				sumEff += eff1;
	        				nsumEff++;
	        			}
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	
	        		try{
	        			eff1 = 100.0 * miNG3.getOneValueInSets(ngStore, i) / miWG3.getOneValueInSets(cStore, i);
	        			seriesN[i].add(rle,eff1);
	        			if(!Double.isNaN(eff1)){
	        				sumEff += eff1;
	        				nsumEff++;
	        			}
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	
	        		try{
	        			eff1 = 100.0 * miNG4.getOneValueInSets(ngStore, i) / miWG4.getOneValueInSets(cStore, i);
	        			seriesN[i].add(rle,eff1);
	        			if(!Double.isNaN(eff1)){
	        				sumEff += eff1;
	        				nsumEff++;
	        			}
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	
	
	    			
	    		}
	
	    		// The first series seeds the collection; if nTransfers is 0 there is no
	    		// seriesN[1], the index exception is caught below, and the method returns -1.
	    		XYSeriesCollection dataEmit = new XYSeriesCollection (seriesN[1]);
	    		for (int i=2; i<nTransfers+1; i++){
	    			dataEmit.addSeries(seriesN[i]);
	    		}
		    	
	
		    	ValueAxis xAxis = new NumberAxis ("Pbar Longitudinal Emittance (eV-sec) ");
		    	NumberAxis valueAxis = new NumberAxis("MI Coalescing Efficiency (%)");
		  		// Plot built with a null renderer and then given a shapes-only renderer with tool
		  		// tips, so the points are not joined by lines.
		  		XYPlot lumPotPlot = new XYPlot (dataEmit, xAxis, valueAxis, null);
		  		lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
		  	
		  		String title = "Coalescing Efficiency Recycler Shot " + cStore + " TeV Store " + ngStore;
		  	
		  		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
		  	
		    	DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
		    	
		    	// Average over the efficiencies that were not NaN; the pattern keeps two decimals,
		    	// so 87.456 prints as 87.46, and with no valid efficiencies the 0/0 gives NaN.
		    	String annotation = "Average Coalesing Efficiency = " + df2.format(sumEff/nsumEff);
	    		// Both notes sit at fixed data coordinates (x 0.4, y 20 and 10) and show only when
	    		// the auto-ranged axes include those points.
	    		XYAnnotation textNote = new XYTextAnnotation(annotation, 0.4, 20.0);
	    		lumPotPlot.addAnnotation(textNote);
	    		// Divides by nTransfers because every transfer's emittance was added to sumLongE,
	    		// with no NaN check.
	    		annotation = "Average Longitudinal Emittance = " + df2.format(sumLongE/nTransfers);
	    		textNote = new XYTextAnnotation(annotation, 0.4, 10.0);
	    		lumPotPlot.addAnnotation(textNote);
	    		
	    		// Writes the same 600×400 chart to each path; an unwritable path throws, which
	    		// ends the method with -1.
	    		for(int i=0;i<fileName.length; i++){
		    		File  file; 
					file = new File (fileName[i]);
		    		FileOutputStream fos = new FileOutputStream (file);
		    		ChartUtilities.writeChartAsPNG (fos, chart, 600, 400);
	    		}
		  
		  	    
    	}catch (Exception ex){
    		ex.printStackTrace();
    		return -1;
    	}
		return gSUCCESS;
	}
	
	//  AVERAGE LONGITUDINAL EMITTANCE AND COAL EFFICIENCY vs TRANSFER NUMBER
	// for AP2
	public int createRecLongEandMICoalEffvsTransferNumberChart(String[] fileName) {

		// one point per transfer: the x axis is the transfer number, the
		// y axes are the longitudinal emittance and the coalescing efficiency.
		
		try{
			// Arrays sized 9 hold transfer numbers 1–9 at indices 0–8; any store's transfer count
			// is capped at 9 below.
			double[] meansLongE = new double[9];
			double[] rmsLongE  = new double[9];
			double fullmeanLongE = 0;
			double fullrmsLongE = 0;
			double[] meansCoalEff = new double[9];
			double[] rmsCoalEff  = new double[9];
			double fullmeanCoalEff = 0;
			double fullrmsCoalEff = 0;
			double[] sumLongE = new double[9];
			double[] sumEff = new double[9];
			double fullsumLongE = 0;
			double fullsumEff = 0;
			int nfullEff = 0;
			int[] nsumEff = new int[9];
			int nTransfers = 0;
			int maxTransfers = 0;
			int[] nsumLongE = new int[9];
			int nfullLongE = 0;
			
			for (int j=0;j<9;j++){
				sumLongE[j] = 0;
				sumEff[j] = 0;
				nsumEff[j] = 0;
			}
			
			// Covers the ten newest entries of vngStores (size-1 down to size-10); with fewer than
			// ten entries the index goes negative, the exception is caught below, and the method
			// returns -1.
			for (int i=1;i<11;i++) {
	    		String cStore = " ";
	    		String ngStore = " ";
	    		int whichvStore = -1;
	    		int whichvngStore = -1;
				// Scans vStores from newest to oldest for the recycler shot that util maps this
				// store to; setting j to -2 ends the scan at the first match, and with no match
				// cStore and ngStore stay a single space.
				for(int j = vStores.size()-1; j>-1; j--){
		    		Integer storeNumber = new Integer((String) vStores.get(j));
		    		int rsNumber = storeNumber.intValue();
		    		storeNumber = new Integer((String) vngStores.get(vngStores.size()-i));
		    		int sNumber = storeNumber.intValue();
		    		if(rsNumber == util.getRecyclerShotNumber(sNumber)){
			    		cStore = (String) vStores.get(j);
			    		ngStore = (String) vngStores.get(vngStores.size()-i);
			    		whichvStore = j;
			    		whichvngStore = vngStores.size()-i;
			    		// matching recycler shot found, stop searching
			    		j = -2;
		    		}
				}
	    		
	    		// Overwritten for every store; maxTransfers keeps the largest count for the loops
	    		// after this one.
	    		nTransfers = rLongE.numSets(cStore);
	    		if(nTransfers>9){
	    			nTransfers = 9;
	    		}
	    		if(nTransfers>maxTransfers){
	    			maxTransfers = nTransfers;
	    		}
	
		    		// First pass: every emittance is summed and counted, while an efficiency
		    		// counts only if it is not NaN and lies strictly between 0 and 100.
		    		for (int j=1; j<nTransfers+1; j++){ // transfer number
		    			double rle = rLongE.getOneValueArrayInSet(cStore,j,0);
		    			double eff1;
		     			sumLongE[j-1] += rle;
		     			nsumLongE[j-1]++;
		    			fullsumLongE += rle;
		    			nfullLongE++;
		        		try{
		        			eff1 = 100.0 * miNG1.getOneValueInSets(ngStore, j) / miWG1.getOneValueInSets(cStore, j);
		        			if(!Double.isNaN(eff1) && eff1<100 && eff1>0){
		        				sumEff[j-1] += eff1;
		        				nsumEff[j-1]++;
		        				fullsumEff += eff1;
		        				nfullEff++;
		        				// Trace line: store index i, batch number, emittance, efficiency,
		        				// then the running sum and count for this transfer.
		        				System.out.println(i + " 1 " + rle+ " " + eff1+ " " + sumEff[j-1]+ " " + nsumEff[j-1]);
		        			}
		        		}catch(Exception e){
		        			e.printStackTrace();
		        		}
		        		try{
		        			eff1 = 100.0 * miNG2.getOneValueInSets(ngStore, j) / miWG2.getOneValueInSets(cStore, j);
		        			if(!Double.isNaN(eff1) && eff1<100 && eff1>0){
		        				sumEff[j-1] += eff1;
		        				nsumEff[j-1]++;
		        				fullsumEff += eff1;
		        				nfullEff++;
		        				System.out.println(i + " 2 " + rle+ " " + eff1+ " " + sumEff[j-1]+ " " + nsumEff[j-1]);
		        			}
		        		}catch(Exception e){
		        			e.printStackTrace();
		        		}
		        		try{
		        			eff1 = 100.0 * miNG3.getOneValueInSets(ngStore, j) / miWG3.getOneValueInSets(cStore, j);
		        			if(!Double.isNaN(eff1) && eff1<100 && eff1>0){
		        				sumEff[j-1] += eff1;
		        				nsumEff[j-1]++;
		        				fullsumEff += eff1;
		        				nfullEff++;
		        				System.out.println(i + " 3 " + rle+ " " + eff1+ " " + sumEff[j-1]+ " " + nsumEff[j-1]);
		        			}
		        		}catch(Exception e){
		        			e.printStackTrace();
		        		}
		        		try{
		        			eff1 = 100.0 * miNG4.getOneValueInSets(ngStore, j) / miWG4.getOneValueInSets(cStore, j);
		        			if(!Double.isNaN(eff1) && eff1<100 && eff1>0){
		        				sumEff[j-1] += eff1;
		        				nsumEff[j-1]++;
		        				fullsumEff += eff1;
		        				nfullEff++;
		        				System.out.println(i + " 4 " + rle+ " " + eff1+ " " + sumEff[j-1]+ " " + nsumEff[j-1]);
		        			}
		        		}catch(Exception e){
		        			e.printStackTrace();
		        		}
		    			
		    		}
			}
    		for (int j=1; j<maxTransfers+1; j++){
    			// Emittance and efficiency are each divided by the number of values actually
    			// summed for this transfer. For example, a sum of 12.0 over ten stores
    			// gives 1.2.
    			meansLongE[j-1] = sumLongE[j-1]/nsumLongE[j-1];
    			meansCoalEff[j-1] = sumEff[j-1]/nsumEff[j-1];
    			System.out.println("Average "+ meansLongE[j-1] + " " + sumLongE[j-1] + 
    					" " +meansCoalEff[j-1] + " " + sumEff[j-1]);
    			// Sums and efficiency counts are cleared so the second pass can reuse the arrays
    			// for squared deviations; nsumLongE is kept because the second pass does not
    			// recount emittances and the rms step below divides by it.
    			sumLongE[j-1] = 0;
    			sumEff[j-1] = 0;
    			nsumEff[j-1] =0;
    		}
    		// Sum / number of emittance values, e.g. 108.0 / 90 = 1.2.
    		fullmeanLongE = fullsumLongE/nfullLongE;
    		fullmeanCoalEff = fullsumEff/nfullEff;
			// nfullLongE is kept for the same reason, while nfullEff is rebuilt by the second pass
			// using the same filter.
			nfullEff  = 0;
			fullsumLongE = 0;
			fullsumEff = 0;
    		
			// Second pass repeats the same store pairing and filters, so the same values are
			// measured against the means found above.
			for (int i=1;i<11;i++) {
	    		String cStore = " ";
	    		String ngStore = " ";
	    		int whichvStore = -1;
	    		int whichvngStore = -1;
				for(int j = vStores.size()-1; j>-1; j--){
		    		Integer storeNumber = new Integer((String) vStores.get(j));
		    		int rsNumber = storeNumber.intValue();
		    		storeNumber = new Integer((String) vngStores.get(vngStores.size()-i));
		    		int sNumber = storeNumber.intValue();
		    		if(rsNumber == util.getRecyclerShotNumber(sNumber)){
			    		cStore = (String) vStores.get(j);
			    		ngStore = (String) vngStores.get(vngStores.size()-i);
			    		whichvStore = j;
			    		whichvngStore = vngStores.size()-i;
			    		j = -2;
		    		}
				}
	    		
	    		nTransfers = rLongE.numSets(cStore);
	    		if(nTransfers>9){
	    			nTransfers = 9;
	    		}
	    		for (int j=1; j<nTransfers+1; j++){ // transfer number
	    			double rle = rLongE.getOneValueArrayInSet(cStore,j,0);
	    			double eff1;
	    			// Squared deviation from this transfer's mean and from the overall mean; with
	    			// a mean of 1.2, an emittance of 1.5 adds 0.09.
	    			sumLongE[j-1] += Math.pow(rle-meansLongE[j-1],2.0);
	    			fullsumLongE += Math.pow(rle-fullmeanLongE,2.0);
	        		try{
	        			eff1 = 100.0 * miNG1.getOneValueInSets(ngStore, j) / miWG1.getOneValueInSets(cStore, j);
	        			if(!Double.isNaN(eff1) && eff1<100 && eff1>0){
	        				sumEff[j-1] += Math.pow(eff1-meansCoalEff[j-1],2.0);
	        				nsumEff[j-1]++;
	        				fullsumEff += Math.pow(eff1-fullmeanCoalEff,2.0);
	        				nfullEff++;
	        			}
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	        		try{
	        			eff1 = 100.0 * miNG2.getOneValueInSets(ngStore, j) / miWG2.getOneValueInSets(cStore, j);
	        			if(!Double.isNaN(eff1) && eff1<100 && eff1>0){
	        				sumEff[j-1] += Math.pow(eff1-meansCoalEff[j-1],2.0);
	        				nsumEff[j-1]++;
	        				fullsumEff += Math.pow(eff1-fullmeanCoalEff,2.0);
	        				nfullEff++;
	        			}
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	        		try{
	        			eff1 = 100.0 * miNG3.getOneValueInSets(ngStore, j) / miWG3.getOneValueInSets(cStore, j);
	        			if(!Double.isNaN(eff1) && eff1<100 && eff1>0){
	        				sumEff[j-1] += Math.pow(eff1-meansCoalEff[j-1],2.0);
	        				nsumEff[j-1]++;
	        				fullsumEff += Math.pow(eff1-fullmeanCoalEff,2.0);
	        				nfullEff++;
	        			}
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	        		try{
	        			eff1 = 100.0 * miNG4.getOneValueInSets(ngStore, j) / miWG4.getOneValueInSets(cStore, j);
	        			if(!Double.isNaN(eff1) && eff1<100 && eff1>0){
	        				sumEff[j-1] += Math.pow(eff1-meansCoalEff[j-1],2.0);
	        				nsumEff[j-1]++;
	        				fullsumEff += Math.pow(eff1-fullmeanCoalEff,2.0);
	        				nfullEff++;
	        			}
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	    			
	    		}
			}
	  		for (int j=0;j<maxTransfers;j++){
	  			// Sample standard deviation with n-1 from this transfer's count: 9 for ten stores.
	  			// A count of 1 divides by zero, giving infinity or NaN.
	  			rmsLongE[j] = Math.sqrt(sumLongE[j]/(nsumLongE[j]-1));		
	  			rmsCoalEff[j] = Math.sqrt(sumEff[j]/(nsumEff[j]-1));		
	  		}
	  		// n-1 over all emittance values, e.g. 90 - 1 = 89.
	  		fullrmsLongE = Math.sqrt(fullsumLongE/(nfullLongE -1));		
	  		fullrmsCoalEff = Math.sqrt(fullsumEff/(nfullEff - 1));		

	  		// Each dataset holds a mean and standard deviation per category, drawn as a shape with
	  		// an error bar.
	  		DefaultStatisticalCategoryDataset resultsLE = new DefaultStatisticalCategoryDataset ();
	  		DefaultStatisticalCategoryDataset resultsCE = new DefaultStatisticalCategoryDataset ();
	  		
	  		// All nine categories are always added; transfers beyond maxTransfers show 0 with zero
	  		// error.
	  		for (int i=0;i<9;i++) {
		  		String colKey = "#"+Integer.toString(i+1);
	  			resultsLE.add(meansLongE[i], rmsLongE[i], "Long Emittance", colKey);
	  			resultsCE.add(meansCoalEff[i], rmsCoalEff[i], "Coalescing Efficiency", colKey);
		    	System.out.println("Transfer " + i + " longE " + meansLongE[i] + " +/- "+ rmsLongE[i] +
		    			" coalEff " + meansCoalEff[i] + " +/- "+ rmsCoalEff[i]); 
	  		}
	  		
  			// A tenth category, "1-9", follows the nine transfers and shows the overall mean and
  			// rms across all of them.
  			resultsLE.add(fullmeanLongE, fullrmsLongE, "Long Emittance", "1-9");
  			resultsCE.add(fullmeanCoalEff, fullrmsCoalEff, "Coalescing Efficiency", "1-9");


	  		CategoryAxis xAxis =  new CategoryAxis("Transfer Number");
	  		xAxis.setVisible(true);
	  		ValueAxis yAxis =  new NumberAxis("Longitudinal Emittance (eV-sec)");
	  		ValueAxis yAxis2 =  new NumberAxis("Coalescing Efficiency (%)");
	  		// Make renderer
	  		CategoryItemRenderer renderer = new StatisticalLineAndShapeRenderer();

	  		// Emittance uses the primary left axis; the efficiency dataset is put at index 1 and
	  		// mapped to range axis 1, so it gets its own scale.
	  		CategoryPlot plot = new CategoryPlot(resultsLE, xAxis, yAxis, renderer);
	  		StatisticalLineAndShapeRenderer lRenderer = 
	  			(StatisticalLineAndShapeRenderer) plot.getRenderer();	
	  		// Lines are turned off on both renderers so each category shows only its point and
	  		// error bar.
	  		lRenderer.setLinesVisible(false);
	  	    
	  		// second dataset
	  		StatisticalLineAndShapeRenderer  rend2 = 
	  			new StatisticalLineAndShapeRenderer ();
	  		rend2.setLinesVisible (false);
	  		plot.setDataset(1, resultsCE);
	  		plot.setRenderer(1, rend2);
	  		plot.setRangeAxis(1, yAxis2);
	  		plot.mapDatasetToRangeAxis(1, 1);
	  		
	  		
	  		String title = "Average Long Emittance vs Transfer Number";
	  		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
	  		
	  		// Writes the same 600×400 chart to every path in fileName.
	  		for(int i=0;i<fileName.length; i++){

	  			File  file; 
				file = new File (fileName[i]);
	    		FileOutputStream fos = new FileOutputStream (file);
	    		ChartUtilities.writeChartAsPNG (fos, chart, 600, 400);
	  		}

		}catch (Exception ex){
			ex.printStackTrace();
			return -1;
		}
		
		
		return gSUCCESS;
	}
	

	
	/**
	 * Builds the nine Variable definitions, locates the newest store that has a recycler shot, and
	 * fetches everything within howFarBack of it into the shared fields; returns gSUCCESS, or -1
	 * after any exception, which can leave later fields null.
	 */
	public int fetchSDAData(int howFarBack){


	    try		{ 
	
	    	/* spawn the variables */
	 
	    	// long emittance
	        	rLongEVar = new Variable(new Case("RecyclerShot",7), "R:LNGEMT");
	    	
	    	// MI coalescing efficiency - transfer number
	    	// need separate vars for each of 4 possible Booster Batches.
	    	miNG1Var = new Variable(new Case("ColliderShot",6), "I:A1ING"); 
	    	miNG2Var = new Variable(new Case("ColliderShot",6), "I:A2ING");
	    	miNG3Var = new Variable(new Case("ColliderShot",6), "I:A3ING");
	    	miNG4Var = new Variable(new Case("ColliderShot",6), "I:A4ING");
	    	miWG1Var = new Variable(new Case("RecyclerShot",8), "I:A1IWG");
	    	miWG2Var = new Variable(new Case("RecyclerShot",8), "I:A2IWG");
	    	miWG3Var = new Variable(new Case("RecyclerShot",8), "I:A3IWG");
	    	miWG4Var = new Variable(new Case("RecyclerShot",8), "I:A4IWG");
	    	
	
	    	/* find the first qualifying recycler shot */
	    	lastStore = Store.lastStore ();
	    	Utilities util = new Utilities();
 
	    	int recShot = 0;
 
	    	while(recShot<1){
	    		System.out.println("finding recycler shot and store " + recShot + " " + lastStore);
	    		recShot = util.getRecyclerShotNumber(lastStore);
	    		lastStore--;
	    		System.out.println("finding recycler shot and store " + recShot + " " + lastStore);
	    	}
	    	// Recycler shots from recShot-howFarBack to recShot; the condition on rLongEVar is
	    	// added before any VarInStores is built from recentStores.
	    	recentStores = new ValidStores (recShot-howFarBack, recShot);
	    	recentStores.addCondition (rLongEVar, 0.1,  10.0,    1, 0);
	
	    	System.out.println("fetching rLongE");
	    	rLongE =  new VarInStores (rLongEVar, recentStores);
	    	
	    	System.out.println("fetching miWG1");
	    	miWG1 = new VarInStores(miWG1Var,recentStores);
	    	System.out.println("fetching miWG2");
	    	miWG2 = new VarInStores(miWG2Var,recentStores);
	    	System.out.println("fetching miWG3");
	    	miWG3 = new VarInStores(miWG3Var,recentStores);
	    	System.out.println("fetching miWG4");
	    	miWG4 = new VarInStores(miWG4Var,recentStores);
	  
	    		// lastStore+1 puts back the store where the search stopped; in the example the
	    		// range is 38 to 99, which includes store 99.
	    		ngStores = new ValidStores(lastStore-howFarBack,lastStore+1);
	    		
				System.out.println("fetching miNG3");
	    		miNG3 = new VarInStores(miNG3Var, ngStores);
				System.out.println("fetching miNG2");
	    		miNG2 = new VarInStores(miNG2Var, ngStores);
				System.out.println("fetching miNG4");
	    		miNG4 = new VarInStores(miNG4Var, ngStores);
				System.out.println("fetching miNG1");
	    		miNG1 = new VarInStores(miNG1Var, ngStores);
	        	// Read only after all fetches have succeeded, so either both lists are set or the
	        	// chart methods find them null.
	        	vStores = recentStores.getValidStores();
	    		vngStores = ngStores.getValidStores();
	
	    		
	     }
	    catch	( Exception ex )
		    {
		    	ex.printStackTrace();
		        return -1;
		    }
		return gSUCCESS;
	}

}
