/*
 * Computes stacking figures for one store, a date range or a range of stores from two logged time
 * series: a beam value ("A:IBEAM") and a second variable that the code averages per interval and
 * divides rates by. sFindStackingParameters fetches both series through getValueOfD44Variable and
 * turns each pair of beam samples into a rate and an interval average of the second series. It
 * then filters those intervals, bins them by beam value from 0 to 300, and fits straight lines by
 * least squares with outlier cleaning. From those fits it derives zero-crossing values, a
 * log-based time-line factor and an average rate, and can write tab-separated files.
 * vStackingDataWrapper chooses between a single store, a date window or a store list, and the list
 * path uses the store-lookup helpers to pick valid stores first. The analysis factory, tree, data
 * point factory and fit function are static, so every instance shares them, while the two flags
 * and the histograms belong to each instance.
 */
package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;
import hep.aida.IHistogram2D;
import hep.aida.IProfile1D;
import hep.aida.ITree;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Instances keep the logger choice, the histogram flag and the histograms built by the latest
 * histogram-enabled run; sFindStackingParameters rebuilds those histograms and overwrites the
 * static fit objects on each such run.
 */
public class StackingData  {
         
    /**
     * Chooses the logger names sFindStackingParameters fetches from: "Arkiv" for both series when
     * true, otherwise "Mau" for the beam and "Safty" with an event string for the second series.
     */
    private boolean useArkiv = true; 
    /**
     * Turns on histogram filling and the two-pass Minuit fit; sFindStackingParameters clears it if
     * histogram setup throws, so later calls on the same instance skip histograms until it is set
     * again.
     */
    private boolean saveHists = false; 

    private static IAnalysisFactory af;
    /**
     * Static, so setMasterTree on any instance changes the tree that every instance's histogram,
     * data point and function factories are created in.
     */
    private static ITree masterTree = null;
    private static IDataPointSetFactory dpsf;
    /**
     * Line function m*x[0]+b with parameters declared in the order m, b, so index 0 of the fitted
     * parameters is the slope and index 1 the intercept.
     */
    private static IFunction fitFunc;
	 
    /**
     * Profile of rate against beam value, 300 bins of width 1 over 0 to 300, recreated by each
     * histogram-enabled run; the Minuit fit reads bin means and RMS from it.
     */
    private  IProfile1D profileHist;
    private  IHistogram2D twoDHist;
	
	  
	  public StackingData () {
	  }

    /**
     * Writes a static field, so the tree is shared by all instances rather than held per object.
     */
    public void setMasterTree(ITree mTree) {
	      masterTree = mTree;
    }
    
    public void setSaveHists(boolean sHists) {
        saveHists = sHists;
    }
    
    public boolean getSaveHists() {
        return saveHists;
    }

    public void setArkiv(boolean uArk) {
        useArkiv = uArk;
    }
    
    public boolean getArkiv() {
        return useArkiv;
    }

 
// get all values of given d44 Variable for a given start and stop time.
//
// parameters
// ----------
// sdevice 		String
// 			full name of variable
//	
// ltstart 		long
// 			start time of date range in milliseconds 
//
// ltstop 		long
// 			stop time of date range in milliseconds 
//
// return
// ------     D44VarTimeData[]

  public D44VarTimeData[] getValueOfD44Variable(long ltstart, 
                                                long ltstop,
                                                String sdevice,
                                                String sdataLogger) {

      // The start and stop arguments are epoch milliseconds and become Dates for the fetch; a
      // false result logs whether the server side failed or the variable is empty, then returns
      // null, which the caller reads as "no data".
      D44Variable var = new D44Variable();

      Date dstart = new Date(ltstart); 
      Date dstop = new Date(ltstop);  
      try {                                
         if (!var.fetchOnLineData(dstart, dstop, sdevice, sdataLogger)) {
	          if (var.servletProblem()) {
	              System.out.println("Found Servlet error");
	          } else if (var.isEmpty()) {
		           System.out.println("Found no data for " + var.getName());
	          } 	  
	          return null; 
	      }
       } catch (Exception ex) {
	        // An exception from the fetch is only printed; the method then goes on to read
	        // whatever values and times the variable holds.
	        System.out.println(ex.getMessage());
       }	
	   
       // Values and times are paired by index, and the time array sets the result length, so the
       // value array must be at least as long as the time array.
       double[] ddata = var.getAllValues(0);
       long[] ldataTime = var.getAllTimes(0);
       D44VarTimeData[] d44Data = new D44VarTimeData[ldataTime.length];

       for (int ii = 0; ii < ldataTime.length; ii++) {
          d44Data[ii] = new D44VarTimeData(ldataTime[ii], ddata[ii]);
       }	   
       return d44Data;
  } 
  
  public D44VarTimeData[] getValueOfD44Variable(long ltstart, 
                                                long ltstop,
                                                String sdevice,
                                                String sdataLogger,
                                                String seventInfo) {

      // Same flow as the four-argument overload, but passes an event string to the fetch;
      // sFindStackingParameters uses this form for the second series when useArkiv is false.
      D44Variable var = new D44Variable();

      Date dstart = new Date(ltstart); 
      Date dstop = new Date(ltstop);  
      try {                                
         if (!var.fetchOnLineData(dstart, dstop, sdevice, sdataLogger, seventInfo)) {
	          if (var.servletProblem()) {
	              System.out.println("Found Servlet error");
	          } else if (var.isEmpty()) {
		           System.out.println("Found no data for " + var.getName());
	          } 	  
	          return null; 
	      }
       } catch (Exception ex) {
	        System.out.println(ex.getMessage());
       }	
	   
       double[] ddata = var.getAllValues(0);
       long[] ldataTime = var.getAllTimes(0);
       D44VarTimeData[] d44Data = new D44VarTimeData[ldataTime.length];

       for (int ii = 0; ii < ldataTime.length; ii++) {
          d44Data[ii] = new D44VarTimeData(ldataTime[ii], ddata[ii]);
       }	   
       return d44Data;
  } 
		
  // Stacking rate calculator.
  // Stack rate is fitted linearly against stack size; the zero stack size
  // stacking rate and the zero stacking rate stack size come from that fit.
  //
  // "ddataCutFact" tells which binned stack rate values will be excluded and
  // which will be fitted.
  //
    public StackingParameters sFindStackingParameters(int istore, 
                                                      boolean bstoreInterval,
                                                      boolean bplotIt,
	                                              double dstackRateMax,
	                                              double dminTor109,
	                                              double dmaxInterval,
	                                              String sdateStart,
	                                              String sdateStop,
	                                              String spath,
	                                              double ddataCutFact) {           
	
        // Both window ends are epoch milliseconds. In store mode the window runs from the previous
        // valid store's start to this store's start and is cut to the last two days; otherwise
        // both ends are parsed from the date strings, and a parse failure yields 0.
        long ltstore;
        long ltprevStore;
        if (bstoreInterval == true) {
	       ltstore = lfindStartDateofStore(istore);
	       ltprevStore = lfindStartDateofPrevStore(istore);
	       // look back at most two days
	       if (ltprevStore < (ltstore - 172800000L)) {
	           // Example: a store starting at 500000000 ms with a previous store at 100000000 ms
	           // gets ltprevStore = 500000000 - 172800000 = 327200000.
	           ltprevStore = (ltstore - 172800000L);
	       	}
	   	   		
        } else {
	       ltstore = lconvertStringDateToSecs(sdateStop);
	       ltprevStore = lconvertStringDateToSecs(sdateStart);
        }						  

        // The result starts from these constructor values, so the early return below hands back a
        // result that carries only the store number and window end.
        StackingParameters stackParameters = 
           new StackingParameters(
           istore, ltstore, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
		
        // Histogram setup parses sdateStart and sdateStop only to build titles. Any exception here
        // disables histograms for the rest of this call and for later calls on this instance.
        if (saveHists){
	        try {
	            af = IAnalysisFactory.create();
			    SimpleDateFormat dateFormat = 
			        new SimpleDateFormat("ddMMMyy HHmm");
		        SimpleDateFormat sdf = 
		            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		        Date start = sdf.parse(sdateStart);
		        Date stop = sdf.parse(sdateStop);

	            String hTitle = new StringBuffer().append( 
			        "Profile Store ").append(istore).append(" ") 
			        .append(dateFormat.format(start))
			        .append(" ").append(dateFormat.format(stop)).toString();
		          		        	            
	            // 300 bins over 0 to 300 gives bins of width 1 centred at i+0.5; the Minuit passes
	            // use that centre as the x value.
	            profileHist = 
	                af.createHistogramFactory(masterTree)
		            .createProfile1D(hTitle, 300, 0.0, 300.0);						
	            hTitle = new StringBuffer().append("2dHist Store ")
		        .append(istore).append(" ") 
		        .append(dateFormat.format(start))
		        .append(" ").append(dateFormat.format(stop)).toString();					
	                twoDHist = 
	                    af.createHistogramFactory(masterTree)
		            .createHistogram2D(hTitle, 
		            300, 0.0, 300.0, 50, 0.0, 25.0);
	            System.out.println("made hists for store " + istore);
	            // One row per profile bin, holding the bin mean and the bin RMS, filled during the
	            // Minuit passes.
	            stackParameters.profileData = 
	                new double[300][2];
	            stackParameters.profileBinSize = 1;
	            dpsf = af.createDataPointSetFactory(masterTree);
	            fitFunc = af.createFunctionFactory(masterTree)
		            .createFunctionFromScript("initial values", 1, "m*x[0]+b", 
		            "m,b", "stack rate");	
	        }  catch (Exception e) {
	       	    e.printStackTrace();
	            saveHists = false;
		}
	}
	
// start by getting the d44 data
        D44VarTimeData[] daibeam = null;
        D44VarTimeData[] dmtor109 = null;
        
        // The window is the same for both series, so each beam interval can be matched against
        // samples of the second series taken in that same time span.
        if (useArkiv) {
            daibeam = getValueOfD44Variable(ltprevStore, ltstore, "A:IBEAM", "Arkiv");
            dmtor109 = getValueOfD44Variable(ltprevStore, ltstore, "M:TR105B", "Arkiv");
        } else {
            daibeam = getValueOfD44Variable(ltprevStore, ltstore, "A:IBEAM", "Mau");
            dmtor109 = getValueOfD44Variable(ltprevStore, ltstore, 
                                             "M:TR105B",
                                             "Safty",
                                              "e,81,e,200");
        }
       
        // If either fetch reported failure, no rates can be formed, so the partly filled result is
        // returned at once.
        if (daibeam == null || dmtor109 == null) {
            return stackParameters;
        }

        // Four arrays run parallel to the beam samples, and entry ii describes the interval that
        // ends at beam sample ii. Index 0 has no previous sample and stays a zero placeholder that
        // the later loops skip by starting at 1.
        D44VarTimeData[] dastckrt = new D44VarTimeData[daibeam.length];
        D44VarTimeData[] daprdctn = new D44VarTimeData[daibeam.length];
        D44VarTimeData[] dmtor109Avg = new D44VarTimeData[daibeam.length];
        D44VarTimeData[] dminterval = new D44VarTimeData[daibeam.length];

        dastckrt[0] = new D44VarTimeData(daibeam[0].ltime, 0.0);
        daprdctn[0] = new D44VarTimeData(daibeam[0].ltime, 0.0);
        dmtor109Avg[0] = new D44VarTimeData(daibeam[0].ltime, 0.0);
        dminterval[0] = new D44VarTimeData(daibeam[0].ltime, 0.0);
        
	   // computed available values at each A:Beam time
	   // and compute the average M:Tor109 value for the same interval
	   
        for (int ii = 1; ii < daibeam.length; ii++) {
           dastckrt[ii] = new D44VarTimeData(daibeam[ii].ltime, 0.0);
           daprdctn[ii] = new D44VarTimeData(daibeam[ii].ltime, 0.0);
           dmtor109Avg[ii] = new D44VarTimeData(daibeam[ii].ltime, 0.0);
           dminterval[ii] = new D44VarTimeData(daibeam[ii].ltime, 0.0);

           // The rate is 3600 times the beam change over the time difference. Example: a rise of
           // 0.5 over a time difference of 1800 gives 3600 * 0.5 / 1800 = 1.0; a falling beam
           // gives a negative rate, which the filters below reject.
           dastckrt[ii].ddata = (3600.0 * (daibeam[ii].ddata - daibeam[ii - 1].ddata) /
           (daibeam[ii].ltime - daibeam[ii - 1].ltime));
        		         	   	        	   	
           // The two ifindIndex calls give the first samples of the second series at or after the
           // previous and the current beam times, so indices imstart to imstop-1 are the samples
           // taken inside this interval.
           int imstart = ifindIndex(daibeam[ii - 1].ltime, dmtor109);	
           int imstop = ifindIndex(daibeam[ii].ltime, dmtor109);

           dminterval[ii].ddata = imstop - imstart;
           dmtor109Avg[ii].ddata = 0.0;
           daprdctn[ii].ddata = 0.0;

           if (dminterval[ii].ddata > 0 ) {
               for (int ij = imstart; ij < imstop; ij++) { 
                   dmtor109Avg[ii].ddata += dmtor109[ij].ddata;
               }
               // This uses the plain sum of the second series, so it must run before the sum is
               // turned into an average on the next statement.
               daprdctn[ii].ddata = (10000.0 * (daibeam[ii].ddata - 
                       daibeam[ii - 1].ddata) /
                       dmtor109Avg[ii].ddata);		
		    
               dmtor109Avg[ii].ddata =
                       dmtor109Avg[ii].ddata /
                       dminterval[ii].ddata;
           	}
           // The interval time span is divided by the number of samples in it. With zero samples
           // this double division gives Infinity, or NaN for a zero span, and both fail every
           // later "< dmaxInterval" test, so such intervals are never used.
           dminterval[ii].ddata = (daibeam[ii].ltime - 
                                daibeam[ii - 1].ltime) / dminterval[ii].ddata;
        }
	   
// compute the overall average		
// use only averages that are valid	
        stackParameters.dmtor109avg = 0.0;
        stackParameters.daprdctnavg = 0.0;
        double dcount = 0;

        for (int ii = 1; ii < daibeam.length; ii++) {
          // An interval counts only if its average is above dminTor109, its per-sample spacing is
          // below dmaxInterval, and its rate is strictly between 0 and dstackRateMax. The binning
          // loop uses the same test, while the max/min stack search and the plot arrays accept a
          // rate of exactly 0.
          if (dmtor109Avg[ii].ddata > dminTor109 && dminterval[ii].ddata < dmaxInterval 
             && dastckrt[ii].ddata < dstackRateMax && dastckrt[ii].ddata > 0.0) {				             	    
              stackParameters.dmtor109avg += dmtor109Avg[ii].ddata;
              stackParameters.daprdctnavg += daprdctn[ii].ddata;
              dcount ++;
          }
        }

        // With no qualifying interval both averages stay 0.0 rather than dividing by zero.
        if (dcount > 0.0) {        
	       stackParameters.dmtor109avg = 
	           stackParameters.dmtor109avg / dcount;
	       stackParameters.daprdctnavg = 
	           stackParameters.daprdctnavg / dcount;
        }
	   
        // 301 bins indexed 0 to 300: bin ij collects beam values in [ij-0.5, ij+0.5), so 12.3 goes
        // to bin 12 and 12.5 to bin 13. Beam values outside [-0.5, 300.5) fall in no bin.
        double[] dstckRtBin = new double[301];
        double[] dnormStckRtBin = new double[301];
		
// now lets bin the data in A:Ibeam bins.
// In this case 0-300mA in steps of 1.0 mA.
	   
        double daibLower = 0.0;
        double daibUpper = 0.0;
	   
        for (int ij = 0; ij < 301; ij++) {
           daibLower = ij - 0.5;
           daibUpper = ij + 0.5;		
           // The count is reset for each bin because each bin holds a mean, not a sum, once its
           // loop ends.
           dcount = 0.0;
           dstckRtBin[ij] = 0.0;
           dnormStckRtBin[ij] = 0.0;
		
           for (int ii = 1; ii < daibeam.length; ii++) { 
	      if (dmtor109Avg[ii].ddata > dminTor109 && dminterval[ii].ddata < dmaxInterval 
	          && dastckrt[ii].ddata < dstackRateMax && dastckrt[ii].ddata > 0.0) {				   	    
		   if ((daibLower <= daibeam[ii].ddata) && (daibeam[ii].ddata < daibUpper)) {
		       dstckRtBin[ij] += dastckrt[ii].ddata;
		       // The normalized bin holds the rate divided by that interval's average of the
		       // second series, so it is a mean of per-interval ratios, not a ratio of the two bin
		       // means.
		       dnormStckRtBin[ij] += (dastckrt[ii].ddata / dmtor109Avg[ii].ddata);
                	  dcount++;
		    }
		    if (saveHists) {
		        profileHist.fill(daibeam[ii].ddata,dastckrt[ii].ddata);
	                twoDHist.fill(daibeam[ii].ddata,dastckrt[ii].ddata);
		    }
            }
	}
			
        // A bin with no qualifying interval stays 0.0; every fit below treats a bin value of 0 or
        // less as absent, which is also how cleaning drops a bin.
        if(dcount > 0.0) {		
            dstckRtBin[ij] = dstckRtBin[ij] / dcount;		
            dnormStckRtBin[ij] = dnormStckRtBin[ij] / dcount;	
      	    }
        }

        String title = "Stack Rate vs Stack Size";
        IDataPointSet dataPointSet = null;
        double yfit=0.0, xx=0.0;	    
        IDataPointSet dataPointSet2 = null; 
        IFitResult results = null; 
        int goodPoint = 0;
        
        // First Minuit pass: only profile bins with a positive mean and an RMS above 0.001 become
        // points, at x = i + 0.5 with the RMS as a symmetric y error. goodPoint tracks the index
        // of the point just added.
        if (saveHists) {// lets get Minuit to fit too
            dataPointSet = dpsf.create(title, title, 2);
            int iBin = profileHist.axis().bins();
		
            for (int i = 0; i < iBin; i++) {
	       stackParameters.profileData[i][0] = profileHist.binHeight(i);
	       stackParameters.profileData[i][1] = profileHist.binRms(i);
	       if (profileHist.binHeight(i) > 0.0 && profileHist.binRms(i) > 0.001) {		    
	           xx=0.5 + i;
	           dataPointSet.addPoint();
	           IDataPoint dp = dataPointSet.point(goodPoint);
	           dp.coordinate(0).setValue(xx);
	           dp.coordinate(1).setValue(profileHist.binHeight(i));
	           dp.coordinate(1).setErrorPlus(profileHist.binRms(i));
	           dp.coordinate(1).setErrorMinus(profileHist.binRms(i));
	           goodPoint++;	
	       }
	   }
	   IFitter fitter = af.createFitFactory().createFitter("Chi2", "minuit");
	 
	   results = fitter.fit(dataPointSet, fitFunc);
	   double[] fitR = results.fittedParameters();
	   double[] fitE = results.errors();	     

 	   // Indices 0 and 1 of minuitResults and minuitErrors hold slope and intercept from the first
 	   // pass; the second pass stores the same pair at 2 and 3.
 	   stackParameters.minuitResults[0] = fitR[0];
	   stackParameters.minuitResults[1] = fitR[1];
 	   stackParameters.minuitErrors[0] = fitE[0];
	   stackParameters.minuitErrors[1] = fitE[1];
			         
	   title = "Stack Rate vs Stack Size Pass 2";
	   dataPointSet2 = dpsf.create(title, title, 2);
	   goodPoint = 0;	   
	   for (int i = 0; i < iBin; i++) {
		    stackParameters.profileData[i][0] = profileHist.binHeight(i);
		    stackParameters.profileData[i][1] = profileHist.binRms(i);
		    xx=0.5 + i;
		    // Pass 2 keeps bins whose mean exceeds 75% of the pass-1 line. Example: slope -0.05
		    // and intercept 10 give yfit = 10 - 0.05 * 100.5 = 4.975 at bin 100, so that bin needs
		    // a mean above 3.73.
		    yfit = fitR[1]+xx*fitR[0];
		    if (profileHist.binHeight(i) > (0.75 * yfit) && profileHist.binRms(i) > 0.0 ) {		    
	                dataPointSet2.addPoint();
	                IDataPoint dp = dataPointSet2.point(goodPoint);
	                dp.coordinate(0).setValue(xx);
	                dp.coordinate(1).setValue(profileHist.binHeight(i));
	                dp.coordinate(1).setErrorPlus(profileHist.binRms(i));
	                dp.coordinate(1).setErrorMinus(profileHist.binRms(i));
	                goodPoint++;	
		    } 
	        }		
	        results = fitter.fit(dataPointSet2, fitFunc);
	        fitR = results.fittedParameters();
	        fitE = results.errors();	       

 	        stackParameters.minuitResults[2] = fitR[0];
		stackParameters.minuitResults[3] = fitR[1];
 	        stackParameters.minuitErrors[2] = fitE[0];
		stackParameters.minuitErrors[3] = fitE[1];
		
	}
			
	// fit strait line to binned averages
	double dymi = 0.0;
	double dymiXmi = 0.0;
	double dxmi = 0.0;
	double dxmiXmi = 0.0;
	double dslope = 0.0;
	dcount = 0;
	double daib = 0.0;
	
        // Ordinary least squares over the non-empty bins, with x the bin index and y the bin mean.
        // Slope = (Σxy - ΣxΣy/n) / (Σx² - (Σx)²/n) and intercept = (Σy - slope Σx) / n; the
        // zero-stack rate is the intercept and the zero-rate stack size is -intercept / slope.
        for (int ii = 0; ii < 301; ii++) {		
            if (dstckRtBin[ii] > 0.0) {
                daib = ii;
                dymi += dstckRtBin[ii];
                dymiXmi += (dstckRtBin[ii] * daib);
                dxmi += daib;
                dxmiXmi += (daib * daib);
                dcount++;
            }
        }

	if (dcount > 0.0) {
	    // Example: bin 0 = 10 and bin 100 = 5 give n = 2, Σy = 15, Σxy = 500, Σx = 100 and Σx² =
	    // 10000. The slope is (500 - 750) / (10000 - 5000) = -0.05, the intercept is (15 + 5) / 2
	    // = 10, and the zero-rate stack size is -10 / -0.05 = 200.
	    dslope = ((dymiXmi - (dymi * dxmi / dcount)) / (dxmiXmi - (dxmi * dxmi / dcount))); 
	    stackParameters.dzeroStackStackingRate = (dymi - dslope * dxmi) / dcount;
	    stackParameters.dzeroStackingRateStackSize =
		 -stackParameters.dzeroStackStackingRate / dslope;
	} else {
	    stackParameters.dzeroStackStackingRate = 0.0;
	    stackParameters.dzeroStackingRateStackSize = 0.0;
	}	

	// now clean up data: drop bins whose relative deviation from the
	// line y * (1 - x/z) exceeds ddataCutFact / 2
	// where x = stack size in mA
	// where y = zero stack stacking rate
	// where z = zero stacking rate stack size

	double dstackRateFit = 0.0;

	// Each bin's relative deviation |(fit - bin) / fit| is checked against half the cut factor.
	// Example: cut 0.4, fit 8, bin 6 gives 2/8 = 0.25 > 0.2, so the bin is zeroed. An empty bin
	// has deviation 1 and stays zero either way.
	for (int ii = 0; ii < 301; ii++) {
	    daib = ii;
	    dstackRateFit =
		 (stackParameters.dzeroStackStackingRate * 
	          (1.0 - (daib / stackParameters.dzeroStackingRateStackSize)));
          dstackRateFit = 
	        ((dstackRateFit - dstckRtBin[ii]) / dstackRateFit);
	    if (dstackRateFit < 0.0) {
	        dstackRateFit = -dstackRateFit;
	    } 
	    if (dstackRateFit > (ddataCutFact / 2.0)) {
                dstckRtBin[ii] = 0.0;
            }
        }
	

	// now recompute slope for cleaned data

	dymi = 0.0;
	dymiXmi = 0.0;
	dxmi = 0.0;
	dxmiXmi = 0.0;
	dcount = 0;

	// The refit uses only the bins that survived cleaning and overwrites the first full-range
	// result, so the stored full-range values come from the cleaned data.
	for (int ii = 0; ii < 301; ii++) {
	    if (dstckRtBin[ii] > 0.0) {
                daib = ii;
	         dymi += dstckRtBin[ii];
                 dymiXmi += (dstckRtBin[ii] * daib);
                 dxmi += daib;
                 dxmiXmi += (daib * daib);
                 dcount++;
             }
	}

	if (dcount > 0.0) {
	    dslope = ((dymiXmi - (dymi * dxmi / dcount)) / (dxmiXmi - (dxmi * dxmi / dcount))); 
	    stackParameters.dzeroStackStackingRate = (dymi - dslope * dxmi) / dcount;
	    stackParameters.dzeroStackingRateStackSize =
		    -stackParameters.dzeroStackStackingRate / dslope;
	} else {
	    stackParameters.dzeroStackStackingRate = 0.0;
	    stackParameters.dzeroStackingRateStackSize = 0.0;
	}	
	
// fit strait line to binned averages
// using ranges 80 to 300 mA
// note that we will need to redo the cleaning with this fit

	dymi = 0.0;
	dymiXmi = 0.0;
	dxmi = 0.0;
	dxmiXmi = 0.0;
	dslope = 0.0;
	dcount = 0;
	daib = 0.0;

	// Same fit restricted to bins 80 to 300. It reads dstckRtBin after the full-range cleaning, so
	// bins already dropped there stay out of this fit, and moving this block earlier would change
	// its result.
	for (int ii = 80; ii < 301; ii++) {
	    if (dstckRtBin[ii] > 0.0) {
                daib = ii;
	        dymi += dstckRtBin[ii];
                dymiXmi += (dstckRtBin[ii] * daib);
                dxmi += daib;
                dxmiXmi += (daib * daib);
                dcount++;
	    }
	}

	if (dcount > 0.0) {
	    dslope = ((dymiXmi - (dymi * dxmi / dcount)) / (dxmiXmi - (dxmi * dxmi / dcount)));
		 
	    stackParameters.dzeroStackStackingRategt80 = (dymi - dslope * dxmi) / dcount;
	    stackParameters.dzeroStackingRateStackSizegt80 =
		-stackParameters.dzeroStackStackingRategt80 / dslope;
	} else {
	    stackParameters.dzeroStackStackingRategt80 = 0.0;
	    stackParameters.dzeroStackingRateStackSizegt80 = 0.0;
	}
					
// now clean up data against the 80 to 300 mA fit

	dstackRateFit = 0.0;

	// This cleaning touches only bins 80 to 300 against the gt80 line. Lower bins keep their
	// values, but no later step reads dstckRtBin except the plot arrays.
	for (int ii = 80; ii < 301; ii++) {
	    daib = ii;
	    dstackRateFit =
		(stackParameters.dzeroStackStackingRategt80 * 
	        (1.0 - (daib / stackParameters.dzeroStackingRateStackSizegt80)));
            dstackRateFit = 
	        (dstackRateFit - dstckRtBin[ii]) / dstackRateFit;
	    if (dstackRateFit < 0.0) {
	        dstackRateFit = -dstackRateFit;
	    } 
	    if (dstackRateFit > (ddataCutFact / 2.0)) {
                dstckRtBin[ii] = 0.0;
            }
	}
	

	// now recompute slope for cleaned data

	dymi = 0.0;
	dymiXmi = 0.0;
	dxmi = 0.0;
	dxmiXmi = 0.0;
	dcount = 0;

	for (int ii = 80; ii < 301; ii++) {
	    if (dstckRtBin[ii] > 0.0) {
                daib = ii;
	        dymi += dstckRtBin[ii];
                dymiXmi += (dstckRtBin[ii] * daib);
                dxmi += daib;
                dxmiXmi += (daib * daib);
                dcount++;
        }
	}

	if (dcount > 0.0) {
	    dslope = ((dymiXmi - (dymi * dxmi / dcount)) / (dxmiXmi - (dxmi * dxmi / dcount)));
	 
	    stackParameters.dzeroStackStackingRategt80 = (dymi - dslope * dxmi) / dcount;
	    stackParameters.dzeroStackingRateStackSizegt80 =
		-stackParameters.dzeroStackStackingRategt80 / dslope;
	} else {
	    stackParameters.dzeroStackStackingRategt80 = 0.0;
	    stackParameters.dzeroStackingRateStackSizegt80 = 0.0;
	}

   	// fit strait line to binned averages normalized to protons on target
   	
	dymi = 0.0;
	dymiXmi = 0.0;
	dxmi = 0.0;
	dxmiXmi = 0.0;
	dslope = 0.0;
	dcount = 0;

       // Same fit-clean-refit sequence on the normalized bins; it works on its own array, so the
       // raw-rate cleaning above does not remove any normalized bin.
       for (int ii = 0; ii < 301; ii++) {
		
	    if (dnormStckRtBin[ii] > 0.0) {
                daib = ii;
	        dymi += dnormStckRtBin[ii];
                dymiXmi += (dnormStckRtBin[ii] * daib);
                dxmi += daib;
                dxmiXmi += (daib * daib);
                dcount++;
            }
       }

		
	if (dcount > 0.0) {
	    dslope = ((dymiXmi - (dymi * dxmi / dcount)) / (dxmiXmi - (dxmi * dxmi / dcount)));
		 
	    stackParameters.dzeroStackStackingRatePerProton = (dymi - dslope * dxmi) / dcount;
	    stackParameters.dzeroStackingRateStackSizePerProton =
		-stackParameters.dzeroStackStackingRatePerProton / dslope;
	} else {
	    stackParameters.dzeroStackStackingRatePerProton = 0.0;
	    stackParameters.dzeroStackingRateStackSizePerProton = 0.0;
	}

   // now clean up normalized data

	for (int ii = 0; ii < 301; ii++) {
		daib = ii;
		dstackRateFit =
		    (stackParameters.dzeroStackStackingRatePerProton * 
	            (1.0 - (daib / stackParameters.dzeroStackingRateStackSizePerProton)));
                dstackRateFit = 
	                (dstackRateFit - dnormStckRtBin[ii]) / dstackRateFit;
		if (dstackRateFit < 0.0) {
		    dstackRateFit = -dstackRateFit;
	    	} 
		if (dstackRateFit > (ddataCutFact / 2.0)) {
		    dnormStckRtBin[ii] = 0.0;
		}
	}
		
	// now recompute slope for the normalized stack rate for cleaned data

	dymi = 0.0;
	dymiXmi = 0.0;
	dxmi = 0.0;
	dxmiXmi = 0.0;
	dslope = 0.0;
	dcount = 0;

	for (int ii = 0; ii < 301; ii++) {
	    if (dnormStckRtBin[ii] > 0.0) {
                daib = ii;
	        dymi += dnormStckRtBin[ii];
                dymiXmi += (dnormStckRtBin[ii] * daib);
                dxmi += daib;
                dxmiXmi += (daib * daib);
                dcount++;
            }
	}

	if (dcount > 0.0) {
	    dslope = ((dymiXmi - (dymi * dxmi / dcount)) / 
	              (dxmiXmi - (dxmi * dxmi / dcount))); 
	    stackParameters.dzeroStackStackingRatePerProton = 
	        (dymi - dslope * dxmi) / dcount;
	    stackParameters.dzeroStackingRateStackSizePerProton =
		     -stackParameters.dzeroStackStackingRatePerProton / dslope;
	} else {
	    stackParameters.dzeroStackStackingRatePerProton = 0.0;
	    stackParameters.dzeroStackingRateStackSizePerProton = 0.0;
	}
		
        // By this point dslope holds the slope of the last refit, which is the normalized one, not
        // the slope behind the raw zero-stack rate printed next to it.
        System.out.println(
            stackParameters.istore+" Morgan " +
            stackParameters.dzeroStackStackingRate + " " + 
            dslope + " minuit "+ 
            stackParameters.minuitResults[1] +" +/- "+ 
            stackParameters.minuitErrors[1] + " "+ 
            stackParameters.minuitResults[0] + "+/-" + 
            stackParameters.minuitErrors[0] + " minuit2 "+ 
            stackParameters.minuitResults[3] +" +/- "+ 
            stackParameters.minuitErrors[3] + " "+ 
            stackParameters.minuitResults[2] + " +/- " + 
            stackParameters.minuitErrors[2]);		
			
	// find the largest stack so we can use it later for efficiency
	// and the smallest stack
		
        double dmaxStack = 0.0;
        // Strict ">" keeps the earliest sample that reaches the largest beam value. If no sample
        // qualifies, dmaxStack stays 0 with index 1, and the factor guard below then decides
        // whether the later steps run.
        int imaxStackIndex = 1;
		
        for (int ii = 1; ii < daibeam.length; ii++) {           
            if (dmtor109Avg[ii].ddata > dminTor109 && dminterval[ii].ddata < dmaxInterval
                && dastckrt[ii].ddata < dstackRateMax && 
                dastckrt[ii].ddata >= 0.0 && daibeam[ii].ddata > dmaxStack) {
                dmaxStack = daibeam[ii].ddata;
                imaxStackIndex = ii;           
            }
        }
        double dminStack = dmaxStack;
        int iminStackIndex = imaxStackIndex;
		
        // The minimum is searched only before the maximum's index, so it is never later in time
        // than the maximum. This keeps the time span non-negative and makes the dx5/dy5 length
        // imax - imin + 1 at least 1.
        for (int ii = 1; ii < imaxStackIndex; ii++) {           
            if (dmtor109Avg[ii].ddata > dminTor109 && dminterval[ii].ddata < dmaxInterval
                && dastckrt[ii].ddata < dstackRateMax && 
                dastckrt[ii].ddata  >= 0.0 && daibeam[ii].ddata < dminStack) {
                dminStack = daibeam[ii].ddata;
                iminStackIndex = ii;
            }
        }

        // Requiring the zero-rate size to exceed the largest stack keeps both differences
        // positive, so the log argument is valid and the denominator is non-zero.
        if (stackParameters.dzeroStackingRateStackSize > dmaxStack) {
            stackParameters.dtimeLineFactor =
                        (stackParameters.dzeroStackingRateStackSize - dminStack) / 
                        (stackParameters.dzeroStackingRateStackSize - dmaxStack);

            // For a rate R0(1 - x/Z), the time to grow from min to max is (Z/R0)·ln((Z - min)/(Z -
            // max)), so the factor is 100 times that ideal time over the measured hours. Example:
            // Z = 200, min = 20, max = 110, R0 = 10 and 10 hours give 100 * ln 2 * 200 / (10 * 10)
            // ≈ 138.6.
            stackParameters.dtimeLineFactor = Math.log(stackParameters.dtimeLineFactor);		

            double ddeltaTime = (double)(daibeam[imaxStackIndex].ltime -
                        daibeam[iminStackIndex].ltime);
                        
            // The time difference is divided by 3600 before use; the plot axis below labels this
            // value as hours.
            ddeltaTime = ddeltaTime / 3600.0;
            stackParameters.dtimeLineFactor = 100.0 * stackParameters.dtimeLineFactor *
                        stackParameters.dzeroStackingRateStackSize /  
                        (stackParameters.dzeroStackStackingRate * ddeltaTime);			  
                        
            // Example: growing from 20 to 110 over 10 hours gives an average rate of 9.0.
            stackParameters.daverageStackingRate = (dmaxStack - dminStack) / ddeltaTime;
            			  		  
            stackParameters.dmaxstacksize = dmaxStack;
        } else {		
            // Only the factor is reset here; the average rate and largest stack keep the values
            // the constructor gave them.
            stackParameters.dtimeLineFactor = 0.0;
        }
			
        // dcount is the count of non-empty bins in the last normalized refit, so plots and the
        // per-store file are produced only when that fit used at least two bins.
        if (bplotIt && dcount > 1) {
            // Three-row arrays hold one series per row: row 0 the filtered per-interval values,
            // row 1 the fitted lines evaluated at every beam value, and row 2 the binned means.
            double[][] dx = new double[3][daibeam.length];
            double[][] dy = new double[3][daibeam.length];
            double[][] dy2 = new double[3][daibeam.length];
	        double[][] dy3 = new double[1][daibeam.length];
            double[][] dy4 = new double[1][daibeam.length];
            double[][] dx5 = new double[1][imaxStackIndex - iminStackIndex + 1];
            double[][] dy5 = new double[1][imaxStackIndex - iminStackIndex + 1];
		
            for (int ii = 0; ii < daibeam.length; ii++) {           
                dx[0][ii] = daibeam[ii].ddata;
                if (dmtor109Avg[ii].ddata > dminTor109 && dminterval[ii].ddata < dmaxInterval
                && dastckrt[ii].ddata < dstackRateMax && dastckrt[ii].ddata  >= 0.0) {
                    dy[0][ii] = dastckrt[ii].ddata;
                    dy2[0][ii] = (dastckrt[ii].ddata / dmtor109Avg[ii].ddata);
		            dy3[0][ii] = dmtor109Avg[ii].ddata;
		            dy4[0][ii] = dminterval[ii].ddata;
                } else {
                    dy[0][ii] = 0.0;
                    dy2[0][ii] = 0.0;
		            dy3[0][ii] = 0.0;
		            dy4[0][ii] = 0.0;	
                }
            }	
			
            for (int ii = 0; ii < daibeam.length; ii++) {           
                dx[1][ii] = daibeam[ii].ddata;
                dy[1][ii] = stackParameters.dzeroStackStackingRate * 
                            (1.0 - (daibeam[ii].ddata / 
                            stackParameters.dzeroStackingRateStackSize));
                dy2[1][ii] = stackParameters.dzeroStackStackingRatePerProton * 
                            (1.0 - (daibeam[ii].ddata / 
                            stackParameters.dzeroStackingRateStackSizePerProton));
            }
		
            for (int ii = 0; ii < daibeam.length; ii++) {           
                dx[2][ii] = 0.0;
                dy[2][ii] = 0.0;
                dy2[2][ii] = 0.0;
            }
		
            // Row 2 has only daibeam.length slots, so the 301 binned means are copied only when
            // there are more beam samples than bins; otherwise that row stays all zeros. Raw and
            // normalized means share the dx row.
            if (daibeam.length > 301) {
                for (int ii = 0; ii < 301; ii++) {
                    if (dstckRtBin[ii] > 0.0) {
                        dx[2][ii] = ii;
                        dy[2][ii] = dstckRtBin[ii];
                    }

                    if (dnormStckRtBin[ii] > 0.0) {
                        dx[2][ii] = ii;
                        dy2[2][ii] = dnormStckRtBin[ii];
                    }
                }     	 
            }  
            
//  Now the stack size versus time from the smallest to the largest stack
		
            for (int ii = 0; ii <= imaxStackIndex - iminStackIndex; ii++) { 
                // x is the time since the smallest stack, divided by 3600, and y is the beam value
                // for each sample from the smallest to the largest stack.
                dx5[0][ii] = daibeam[iminStackIndex + ii].ltime - daibeam[iminStackIndex].ltime;
                dx5[0][ii] = dx5[0][ii] / 3600.0;
                dy5[0][ii] = daibeam[iminStackIndex + ii].ddata;
            }	
		
            // The pattern prints at most two decimals and no trailing zeros, so 3.14159 becomes
            // "3.14" and 5.0 becomes "5".
            DecimalFormat myFormatter = new DecimalFormat("########.##");
            String szssr = myFormatter.format(stackParameters.dzeroStackStackingRate);
            String smaxStack = myFormatter.format(stackParameters.dzeroStackingRateStackSize);
            String snormZssr = myFormatter.format(stackParameters.dzeroStackStackingRatePerProton);
            String snormMaxStack = 
                myFormatter.format(stackParameters.dzeroStackingRateStackSizePerProton);
            String stimeLineFactor = myFormatter.format(stackParameters.dtimeLineFactor);
            String title1 = new StringBuffer().append("ZSSR = ").append(szssr)
			    .append(" mA/hr Max Stack = ").append(smaxStack)
			    .append(" mA K = ").append(stimeLineFactor)
			    .append(" %").toString();
            String legend1 = new StringBuffer().append("   For Store ").append(istore).toString();		
            // Each call passes the x rows, the y rows, the number of series, the points per
            // series, the titles, the axis labels, a file name and the output directory.
            vPlotXY(dx, dy, 3, daibeam.length, title1 + legend1 , 
                legend1, "Stack Size (mA)", "Stacking Rate (mA/Hr)", 
                "StackRateVsStackSize.jpg", spath);		
            String title2  = new StringBuffer().append("NZSSR = ").append(snormZssr)
			    .append(" mA/hr Max Stack = ").append(snormMaxStack)
			    .append(" mA").toString();
            vPlotXY(dx, dy2, 3, daibeam.length, title2 + legend1 , 
                legend1, "Stack Size (mA)", "Normalized Stacking Rate (mA/Hr)", 
                "NormStackRateVsStackSize.jpg", spath);	
            String title3 = "M:TOR109";	
            vPlotXY(dx, dy3, 1, daibeam.length, title3 + legend1 , 
                legend1, "Stack Size (mA)", "M:TOR109 (E12)", 
                "ProtonsVsStackSize.jpg", spath);	
            String title4 = "Stacking Interval";			
            vPlotXY(dx, dy4, 1, daibeam.length, title4 + legend1 , 
                legend1, "Stack Size (mA)", "Stacking Interval (Secs.)",
                 "StackInterval.jpg", spath);			
            vPlotXY(dx5, dy5, 1, imaxStackIndex - iminStackIndex + 1, title1 + legend1 , 
                legend1, "Stack (mA)", "Time  (Hrs.)", 
                "StackvsTime.jpg", spath);
                
            Date dprevStore = new Date(ltprevStore);
            Date dStore = new Date(ltstore);
                                
            System.out.println("Store = " + istore + " Start Time = " +
                    dprevStore.toString() +
                    " Stop time = " + dStore.toString());
			
            try{
                 String sfile = "StoreStacking"+ istore + ".dat";          
                 // The path and file name are joined as plain strings, so spath must end with a
                 // separator. The file gets a header line and one tab-separated row with the same
                 // columns vprintStoreDataToFile writes.
                 File foutputFile = new File(spath+sfile);
                 FileWriter out;
                 out = new FileWriter(foutputFile);				
                 out.write("Store\tDate\tExcel Date"+
                "\tZero Stacking Rate Stack Size"+
                "\tZero Stacking Rate StackSize Per Proton"+
                "\tZero Stack Stacking Rate"+
                "\tZero Stack Stacking Rate Per Proton"+
                "\tAverage Protons on Target"+
                "\tTime line Factor"+
                "\tAverage Stacking Rate\n");			 
                out.write(istore +"\t"+ sdate(ltstore) +
		    "\t" + dexcelDate(ltstore) +
		    "\t" + stackParameters.dzeroStackingRateStackSize +  
		    "\t" +stackParameters.dzeroStackingRateStackSizePerProton +
		    "\t" +stackParameters.dzeroStackStackingRate +
		    "\t" +stackParameters.dzeroStackStackingRatePerProton +
		    "\t" +stackParameters.dmtor109avg +
		    "\t" +stackParameters.dtimeLineFactor +
		    "\t" +stackParameters.daverageStackingRate +
		    "\n");                       

                 out.close();
            } catch (Exception ex) {
                  // Write failures are only printed; the computed parameters are still returned.
                  System.out.println(ex.getMessage());
            }
        }
       		
        return stackParameters;

        } 

  /**
   * Linear scan for the first sample whose time is at or after ltime; if none is, it returns the
   * last index. Example: times 10, 20, 30 give 2 for 25 and also 2 for 40. An empty array returns
   * -1.
   */
  public int ifindIndex(long ltime, D44VarTimeData[] d44VarTimeData) {
     int iindex = 0;
     boolean bfound = false;
     int iarrayLength = d44VarTimeData.length;
     while (iindex < iarrayLength && !bfound) {
           if (d44VarTimeData[iindex].ltime >= ltime) {
	         bfound = true;
	   } else {
	         iindex++;
	   }
     }
     // now if we did not find it set the index to the last element
     if (iindex == iarrayLength) {
	   iindex = iindex - 1;
     }
     return iindex;
    }
	
  public long lfindStartDateofStore(int istore) {
	     	// Looks up one variable of the given store through the Case/Variable/Store classes and
	     	// returns getDateInASet(1). Callers treat 10 or less as "no start time" and otherwise
	     	// use the value as epoch milliseconds.
	     	Case hep = new Case("ColliderShot", "HEP");
        	Variable myVar = new Variable(hep, "C:FILE");
            Store myStore = new Store(istore);
            Variable var = myStore.getValueOfVariable(myVar);
            return var.getDateInASet(1);
    }
  public long lfindStartDateofPrevStore(int istore) {

	     // Steps back one store number at a time until a start time of at least 10 is found,
	     // trying at most 100 earlier stores. If none qualifies, the last value looked up is
	     // returned.
	     int iprevStore = istore;
             long ltime = 0L;
	     int icount = 0;
	     while (ltime < 10L && icount < 100) {
	           iprevStore = iprevStore - 1;
	           ltime = lfindStartDateofStore(iprevStore);
		   icount++;
	     }
 	     return ltime;
    }
  public boolean bvalidStore(int istore) {
	     boolean bvalidStore = false;
	     // A store is valid when its looked-up start time is above 10, the same threshold
	     // iListOfValidStores relies on through this method.
	     long ltime = lfindStartDateofStore(istore);

	     if (ltime > 10L) {
		 bvalidStore = true;
	     } else {
		 bvalidStore = false;
	     }
	     return bvalidStore;
    }
  public int[] iListOfValidStores(int istoreStart , int istoreStop) {     
	    
	     int ii;
	   int inum_stores = 0;
	    // Valid store numbers are gathered in a fixed buffer of 10000 and then copied to an
	    // exact-size array, so the range must yield at most 10000 valid stores.
	    int[] istoreListTemp =  new int[10000];    
	    int[] istoreList = null;
	    
	     for (ii = 0; ii < 10000; ii++) {
		   istoreListTemp[ii] = 0;
	     }
	     
	     for (int istore = istoreStart ; istore <= istoreStop ; istore++) {
	          
	          if (bvalidStore(istore)){
	              istoreListTemp[inum_stores] = istore;
		      inum_stores++;
		      System.out.println("Store "+istore+" is a valid store");
		  }
	     }
		
	     // Returns null, not an empty array, when no store in the range is valid;
	     // vStackingParamsForStoreList checks for that null.
	     if (inum_stores == 0) {
		return null;	
	     }
	     istoreList = new int[inum_stores];
	     for (ii = 0; ii < inum_stores; ii++) {
	          istoreList[ii] = istoreListTemp[ii];
          }
	     return istoreList;
    }  
	 /**
	  * Both arrays are read by the same index, so stackParameters must hold at least
	  * istoreList.length entries in matching order. Each row's date columns come from that entry's
	  * ltstore, and IOExceptions go to the caller.
	  */
	 public void vprintStoreDataToFile(int[] istoreList , 
	                                   StackingParameters[] stackParameters,
	                                   String spath) throws IOException {
	     String sfile = "StoreStacking.dat";
	     File foutputFile = new File(spath+sfile);
	     FileWriter out;
	     out = new FileWriter(foutputFile);				
	     out.write("Store\tDate\tExcel Date"+
	     "\tZero Stacking Rate Stack Size"+
	     "\tZero Stacking Rate StackSize Per Proton"+
	     "\tZero Stack Stacking Rate"+
	     "\tZero Stack Stacking Rate Per Proton"+
	     "\tAverage Protons on Target"+
	     "\tTime line Factor"+
	     "\tAverage Stacking Rate\n");
	     for (int ii = 0; ii < istoreList.length; ii++) {
	         out.write(istoreList[ii]+"\t"+
	         sdate(stackParameters[ii].ltstore) +
		     "\t" + dexcelDate(stackParameters[ii].ltstore) +
		     "\t" + stackParameters[ii].dzeroStackingRateStackSize +  
		     "\t" + stackParameters[ii].dzeroStackingRateStackSizePerProton +
		     "\t" + stackParameters[ii].dzeroStackStackingRate +
		     "\t" + stackParameters[ii].dzeroStackStackingRatePerProton +
		     "\t" + stackParameters[ii].dmtor109avg +
		     "\t" + stackParameters[ii].dtimeLineFactor +
		     "\t" + stackParameters[ii].daverageStackingRate +
		     "\n");  
	     }
	     out.close();
    }

    /**
     * Formats with Date.toString, which uses the JVM's default time zone.
     */
    public String sdate(long lmilliSeconds) {
        Date dstore = new Date(lmilliSeconds);
        return dstore.toString();
    }

    public void vPlotXY(double[][] dx,
                        double[][] dy,
                        int iseriesCount,
	                int iitemCount,
	                String stitle,
	                String slegend,
	                String sxAxisLabel,
	                String syAxisLabel,
	                String sfileName,
	                String spath) {
	 }

	 public void vStackingParamsForStoreList(int istoreStart , 
	                                         int istoreStop ,
                                                 double dstackRateMax,
	                                         double dminTor109,
	                                         double dmaxInterval,
	                                         String spath,
	                                         double ddataCutFact) {

	     // Checks every store number in the range first, then runs each valid store in
	     // store-interval mode with plotting off. Because store mode ignores the date strings for
	     // the window, blank strings are passed for them.
	     int[] istoreList = iListOfValidStores(istoreStart, istoreStop);	     	    
	     if (istoreList == null) {
		 // do nothing
	     } else {
	         Date dstoreStart = new Date(lfindStartDateofStore(istoreList[0]));
		 Date dstoreStop = 
	         new Date(lfindStartDateofStore(istoreList[istoreList.length - 1]));				

		 System.out.println("Analyzing "+istoreList.length+" stores");
		 System.out.println("Start Store "+istoreList[0]+" at "+dstoreStart.toString());
		 System.out.println("End   Store "+istoreList[istoreList.length - 1]+" at "+ 
		                                   dstoreStop.toString());
                  
		 StackingParameters[] stackParameters = 
	             new StackingParameters[istoreList.length];
			     for (int ii = 0; ii < istoreList.length; ii++) {
	         System.out.println("Processing store " +
	         istoreList[ii]);
	         stackParameters[ii] = sFindStackingParameters(istoreList[ii],
	                                                       true,
	                                                       false,
	                                                       dstackRateMax,
	                                                       dminTor109,
	                                                       dmaxInterval,
	                                                       " ", 
	                                                       " ",  	
	                                                       spath,	
	                                                       ddataCutFact);			
	         System.out.println("Store "+istoreList[ii]+
		           " Stack Rate                 = "+ 
		           stackParameters[ii].dzeroStackStackingRate+
		           " mA/hr Stack size            = "
		           +stackParameters[ii].dzeroStackingRateStackSize+
		           " mA");
		System.out.println("Store "+istoreList[ii]+
	           " Stack Rate per Proton      = "+
		    stackParameters[ii].dzeroStackStackingRatePerProton+
		    " mA/hr Stack size per Proton = "+
		    stackParameters[ii].dzeroStackingRateStackSizePerProton+
		    " mA");
		System.out.println("Store "+istoreList[ii]+
		    " Proton Intensity on Target = "+
		    stackParameters[ii].dmtor109avg+" E12");
	        System.out.println("Store "+istoreList[ii]+
	            " Time Line Efficiency       = "+
		    stackParameters[ii].dtimeLineFactor+" %");	
		System.out.println("Store "+istoreList[ii]+
		    " Average Stacking Rate      = "+
		    stackParameters[ii].daverageStackingRate+" mA/hr");		    	  	
	      }
	      try { 
	         // The summary file goes to the same directory as any per-store files; a failure is
	         // only printed.
	         vprintStoreDataToFile(istoreList, stackParameters, spath); 
	      } catch (Exception ex) {
	        System.out.println(ex.getMessage());
	      }
	
                  double[][] dx = new double[1][istoreList.length];
		  double[][] dy = new double[1][istoreList.length];		
		  for (int ii = 0; ii < istoreList.length; ii++) {
		        dx[0][ii] = istoreList[ii];
		        dy[0][ii] = stackParameters[ii].dzeroStackStackingRate;
		  }
	 }     
    }
    
  public long lconvertStringDateToSecs(String sdate) {
	    Date start = null;   
            SimpleDateFormat sdf =
		        new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");		
	     // The pattern ends with a millisecond field in parentheses, so " (000)" is appended to
	     // make input like "01/31/2020 13:45:00" parse. The result is epoch milliseconds, or 0 on
	     // a parse failure.
	     String  sdateTotal = sdate + " (000)";	      
	    try {
	         start = sdf.parse(sdateTotal);
	    } catch (Exception ex) {
	         ex.printStackTrace();
	         start = new Date(0L);
	         return 0L;
	    }
	    return start.getTime();
    }
    public double dexcelDate(long ltime) {
	     double dtime = ltime;
	     // Milliseconds are divided by 8.64E7, the number of milliseconds in a day, and a fixed
	     // day offset is added. Example: 8.64E7 gives 1 + 25568.75 = 25569.75.
	     dtime = dtime / 8.64E7;
	     dtime = dtime + 25568.75;
	     return dtime;
    }
    public void vStackingDataWrapper(int icalcType,
                                     int istoreStart, 
                                     int istoreStop,
                                     double dstackRateMax,
				                     double dminTor109,
				                     double dmaxInterval,                                 
				                     String sdateStart,
				                     String sdateStop,                                 
				                     String spath,
				                     double ddataCutFact) {
      // Type 0 analyses the single store istoreStart with plots, type 1 analyses the date window
      // with plots, and type 2 runs the whole store range. Any other type does nothing, and types
      // 0 and 1 discard the returned parameters after their files are written.
      if (icalcType == 0) {
	       StackingParameters stackParameters = new StackingParameters();
	       stackParameters = sFindStackingParameters(istoreStart,
	                                                 true,
	                                                 true,
	                                                 dstackRateMax,
	                                                 dminTor109,
	                                                 dmaxInterval,
	                                                 " ",  
	                                                 " ",                                     
	                                                 spath ,
	                                                 ddataCutFact);
       }		  
       if (icalcType == 1) {
	       StackingParameters stackParameters = new StackingParameters();
	       stackParameters = sFindStackingParameters(istoreStart,
	                                                 false,
	                                                 true,
	                                                 dstackRateMax,
	                                                 dminTor109,
	                                                 dmaxInterval,
	                                                 sdateStart, 
	                                                 sdateStop,                                     
	                                                 spath,
	                                                 ddataCutFact);
      }
      if (icalcType == 2) {
	        vStackingParamsForStoreList(istoreStart, 
	                                   istoreStop,
	                                   dstackRateMax,   
	                                   dminTor109,   			
	                                   dmaxInterval,   			
	                                   spath,
	                                   ddataCutFact);	
	    }
    }

}
