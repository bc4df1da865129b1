/*
 * For one store, one beam (proton or antiproton) and one plane, fetches five logged time series
 * through D44Variable, keeps only clean points, and fits each series with a straight line through
 * LinearFit. Index 0 to 4 ties together the name suffix in suffixVarName, the validLow/validHigh
 * range, the matching time/value array pair, the fit field and the startClock/stopClock window.
 * Public getters load lazily: the first call fetches with getData, doLinFit fits a successful
 * fetch, and both results are cached in fields for later calls. Emittance values are divided by
 * averaged SBD readings before fitting, and outResRawDat writes whichever series have been loaded
 * so far.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *  This class is written to provide models for 1.7 GHZ schottky data.
 *
 */

public class TeV1p7GHZSchottkyAver1 {
	
 private int theStore;
 private Date[]  startClock;
 private Date[]  stopClock;
 private Date startStore;
 private boolean isProton;
 private boolean isHorizontal;
 
 private double timeTune[]=null;
 private double valTune[]=null;
 
 private double timeChrom[]=null;
 private double valChrom[]=null;
 
 private double timeDp[]=null;
 private double valDp[]=null;
 
 private double timeEmitt[]=null;
 private double valEmitt[]=null;
 
 private double timeNoise[]=null;
 private double valNoise[]=null;
 
 /**
  * Accepted value ranges, indexed like suffixVarName: [0.565,0.600] for 0, [1e-5,1e-3] for 1,
  * [-5,100] for 2, [5,100] for 3 and [-150,-10] for 4; points outside are dropped.
  */
 private double validLow[]={0.565,0.00001, -5 ,5 , -150} ;
 private double validHigh[]={0.600,0.001, 100, 100, -10 };
 
 /**
  * Length in minutes of each fetch window; the constructor derives maxDelayInMinutes from it.
  */
 private int  numMinutes=120;
 private int maxDelayInMinutes=0;
 /**
  * Step in minutes by which the window slides forward when a window yields too few points.
  */
 private static final int NUMMINUTESDELAY=60;
 
 /**
  * The index of each suffix is the kVar used throughout: T=0, P=1, C=2, E=3, N=4.
  * getStartDateforGoodData and getWaitPeriodforGoodData match names by their first letter against
  * this list.
  */
 String suffixVarName[]= {"T", "P" , "C" , "E", "N"};
 
 private LinearFit fitTune=null;
 private LinearFit fitDp=null;
 private LinearFit fitChrom=null;
 private LinearFit fitEmitt=null;
 private LinearFit fitNoise=null;

 /***
  * Looks up the start of the store from the HEP collider shot case.
  */
 public TeV1p7GHZSchottkyAver1(int aStore, boolean isParticle, boolean isHor)  {
	 theStore=aStore;
	 isHorizontal=isHor;
	 isProton=isParticle;
	 startClock=new Date[suffixVarName.length];
	 stopClock=new Date[suffixVarName.length];
	 
	 Store  myStore=new Store(theStore);
	 Case ccHEP= new Case("ColliderShot","HEP");
	 Variable tt1=new Variable(ccHEP, "C:CASE");
	 Variable cClock=myStore.getValueOfVariable(tt1);
	 // The date of set 1 of the case variable becomes the store start, the origin of every fetch
	 // window and of the dt corrections in getTune and getChrom.
	 startStore= new Date(cClock.getDateInASet(1));
	 // Counts ten minutes per set and leaves room for one full window, so 30 sets give 300-120=180
	 // minutes as the largest start offset getData will search.
	 maxDelayInMinutes=(cClock.numSets()*10)-numMinutes;
 }
 


 /**
  *  Get a vector of data. 
  */
 private void getData(int kVar){

	boolean gotGoodData=false;
	Calendar aCal=Calendar.getInstance();
	// Each search begins at startStore, so setDelayForStartStore must be called before the first
	// getter to have any effect. startClock is set here even if the search later fails, which
	// keeps getStartDateforGoodData from returning null once a fetch has been tried.
	startClock[kVar]=new Date();
	startClock[kVar].setTime(startStore.getTime());
	
	while (! gotGoodData) {
	 aCal.setTime(startClock[kVar]);
	 aCal.add(Calendar.MINUTE, numMinutes);
	 stopClock[kVar]= aCal.getTime();
	 
	 // Builds the logger name from beam, plane and suffix; for example proton, horizontal and
	 // index 0 give T:TULPHT.
	 String name="T:TUL";
	 if (isProton) {
		 name+="P";
	 } else {
		 name+="A";
	 }
	 if (isHorizontal) {
		 name+="H";
	 } else {
		 name+="V";
	 }
	 
	 name+=suffixVarName[kVar];
	     D44Variable d44= new D44Variable();
         try {
			d44.fetchOnLineData(startClock[kVar], stopClock[kVar], name, "Inst2");
			int nDat=d44.getNumberOfValues();
			// With fewer than two points the window slides 60 minutes. Once the start lies more
			// than maxDelayInMinutes past startStore the loop ends and this variable's arrays stay
			// as they were, which is null on a first attempt.
			if (nDat < 2) {
				aCal.setTime(startClock[kVar]);
				aCal.add(Calendar.MINUTE,NUMMINUTESDELAY);
				startClock[kVar]=aCal.getTime();
				if ((startClock[kVar].getTime()-startStore.getTime())/60000l > maxDelayInMinutes) {
					break;  //  give up, past the end of the store
				}
				continue;
			}
			// see how many un-contaminated points we have 
			double prevVal=-1;
			int nGd=0;
			// This first pass only counts. A point is dropped when it changes by less than 1e-5
			// relative to the previous raw reading, lies within 1e-7 of zero, or falls outside its
			// valid range. prevVal starts at -1 and follows every raw point, good or not. For
			// example, 0.580001 after 0.5800 differs by about 1.7e-6 relative and is dropped.
			for (int i=0; i<nDat; i++) {
				double currentVal=d44.getOneValue(0, i);
				boolean okNow=true;
				if (Math.abs((currentVal-prevVal)/currentVal)<0.00001) {
				  okNow=false;
				}
				if (Math.abs(currentVal)<0.0000001) {
					   okNow=false;	
				}
				if (currentVal < validLow[kVar]){
					okNow=false;
				}
				if (currentVal >  validHigh[kVar]){
					okNow=false;
				}
				if (okNow) {
					nGd++;
				}
				prevVal=currentVal;
			}
			// Fewer than 100 clean points counts as a failed window, which slides forward the same
			// way as an empty one.
			if (nGd < 100 ){
			  	aCal.setTime(startClock[kVar]);	
			    aCal.add(Calendar.MINUTE,NUMMINUTESDELAY);
			    startClock[kVar]=aCal.getTime();
			    long delay=(startClock[kVar].getTime()-startStore.getTime())/60000l;
			    if (delay > maxDelayInMinutes){
			    	break;  //  give up, past the end of the store
			    }
			    continue;  //  try the next time slice.
			}
			gotGoodData=true;
			// Arrays are sized to the count from the first pass, so the second pass below must
			// apply exactly the same tests; otherwise it writes past the end or leaves trailing
			// zeros.
			switch(kVar) {
	   	        case 0: 
	   	             timeTune=new double[nGd]; 
	   	             valTune= new double[nGd];  
	   	             break;
	   	        case 1:  
	   	             timeDp=new double[nGd]; 
	   	             valDp= new double[nGd]; 
	   	             break;
	   	        case 2:
	   		         timeChrom=new double[nGd]; 
	   		         valChrom= new double[nGd]; 
	   		         break;
	   	        case 3:
	   		         timeEmitt=new double[nGd]; 
	   		         valEmitt= new double[nGd]; 
	   		         break;
	   	        case 4:
	   		         timeNoise=new double[nGd]; 
	   		         valNoise= new double[nGd]; 
	   		         break;
	   		   default:
	   			    break;
			}
			// fill the time and value arrays, skipping unusable values
	    	prevVal=-1;
			int ii=0;
			// The second pass repeats the filter and stores each accepted point, so ii ends equal
			// to nGd.
			for (int i=0; i<nDat; i++) {
				double currentVal=d44.getOneValue(0, i);
				boolean okNow=true;
				if (Math.abs((currentVal-prevVal)/currentVal)<0.00001) {
				   okNow=false;
				}
				if (Math.abs(currentVal)<0.0000001) {
					   okNow=false;	
				}
				if (currentVal <  validLow[kVar]){
					okNow=false;
				}
				if (currentVal >  validHigh[kVar]){
					okNow=false;
				}
				if (okNow) {
					double tt=d44.getRelativeTime(0, i);
					switch(kVar) {
			             case 0: 
			                timeTune[ii]=tt; 
			                valTune[ii]=currentVal;  
			                break;
			            case 1:  
			                timeDp[ii]= tt; 
			                valDp[ii]= currentVal; 
			                break;
			            case 2:
				            timeChrom[ii]= tt; 
				            valChrom[ii]= currentVal; 
				            break;
			            case 3:
				            timeEmitt[ii]= tt; 
				            valEmitt[ii]= currentVal; 
				            break;
			            case 4:
				            timeNoise[ii]= tt; 
				            valNoise[ii]= currentVal; 
				            break;
					   default:
						    break;
					}
					ii++;
				}
				prevVal=currentVal;
			}
		} catch (Exception e) {
			// Any exception from the fetch or from filling clears both arrays for this variable
			// and ends the search, so the getters report null or NaN and retry the fetch on their
			// next call.
			System.out.println(" No good D44 data for variable, bail out "+name);
			switch(kVar) {
	    	case 0: 
	    	     timeTune = null; 
	    	     valTune = null;
	    	     break;
	    	case 1:  
	    	     timeDp = null; 
	    	     valDp = null;
	    	     break;
	    	case 2:
	    		 timeChrom = null; 
		    	 valChrom = null;
		    	 break;
	    	case 3:
	    		 timeEmitt = null; 
		    	 valEmitt = null;
		    	 break;
	    	case 4:
	    		 timeNoise = null; 
		    	 valNoise = null;
		    	 break;
		   default:
		    	break;
	    	}
			return;
		}
	  } // end of outer while
 }
 
 /**
  * Fits values against times only when the time array exists; the third constructor argument is a
  * fixed constant for each variable, passed to LinearFit.
  */
 private void doLinFit(int kVar)  {
		switch (kVar) {
		case 0 :  
		if (timeTune != null) {
		     fitTune= new LinearFit(valTune, timeTune, 0.0006);
		}
		break;
		case 1 :
		if (timeDp != null) {
		    fitDp= new LinearFit( valDp, timeDp, 0.00001);
		}
		break;
		case 2 :
		if (timeChrom != null) {
		fitChrom= new LinearFit( valChrom, timeChrom,  0.15);
		}
		break;
		case 3 :
		if (timeEmitt != null) {
		     fitEmitt= new LinearFit( valEmitt, timeEmitt,  0.20);
		}
		break;
		case 4 :
		if (timeNoise != null) {
		     fitNoise= new LinearFit( valNoise, timeNoise,  0.050);
		}
		
		default:
		break;
		}
}
 
 /**
  *  Normalize Emittance to SBD
  */
 private void RenormEmittWithSBD() {
	 // Uses the SBD variable of the same beam over the emittance window, so getData(3) must have
	 // run first. If getData(3) left valEmitt null, the resulting exception is caught below and
	 // only a message is printed.
	 String name="T:SBDPIS[0:0]";
	 if (! isProton) {
		 name="T:SBDAIS[0:0]";
	 } 
	 D44Variable d44=new D44Variable();
     try {
		d44.fetchOnLineData(startClock[3], stopClock[3], name, "Inst2");
		long[] timeSBD=d44.getAllTimes(0);
		// Turns SBD times into offsets from the first SBD sample, which are then compared directly
		// with timeEmitt using a tolerance of 10. Element 0 is zeroed only after this loop,
		// because the loop reads it as the origin.
		for (int k=1;k<timeSBD.length; k++) {
			timeSBD[k]-=timeSBD[0];
		}
		timeSBD[0]=0;
		double valSBD[]=d44.getAllValues(0);
		// compute the average for each emittance data point!!
		int kStart=0;
		// For each emittance point, averages all SBD samples within 10 of its time and stops
		// scanning once an SBD time is more than 10 ahead. It then divides the point by that
		// average and multiplies by 10000, so 20 over an average of 4 becomes 50000.
		for (int i=0;i<valEmitt.length;i++) {
			double timeC=timeEmitt[i];
			int nDatSBD=0;
			double valC=0;
			int kNewStart=0;
			for (int k=kStart;k<timeSBD.length;k++) {
				if (Math.abs( 1.0*timeSBD[k]-timeC ) <10.) {
					valC+=valSBD[k];
					nDatSBD++;
					if (kNewStart == 0) {
						kNewStart=k;
					}
				}
				if ( 1.0*timeSBD[k]-timeC > 10.) {
					break;
				}
			}
			// The next scan starts at this point's first matching SBD index, which relies on times
			// increasing. With no match kNewStart is 0, so the next scan restarts from the
			// beginning.
			kStart=kNewStart; 
			if (nDatSBD == 0) {
				System.out.println(" RemormEmittWith SBD:  Can not find data for time "+timeC);
			} else {
				valC=valC/nDatSBD;
				valEmitt[i]=valEmitt[i]/valC;
				 
				valEmitt[i]*=10000;
			} 
		}
	 } catch (Exception e) {
		System.out.println(" Unable to find SBD data to normalize Emittance. ");
	 }
	 return;
 }
 
 
 /**
  *  Add some delay to the start of the data collection.
  */
 public void setDelayForStartStore(int numHours)  {
	 // Shifting startStore moves every fetch window and also the reference for the give-up test
	 // and for the dt corrections in getTune and getChrom. maxDelayInMinutes is unchanged, so the
	 // search end moves later by the same number of hours.
	 Calendar aCal=Calendar.getInstance();
	 aCal.setTime(startStore);
	 aCal.add(Calendar.HOUR,numHours);
	 startStore=aCal.getTime();
 }
 
 /**
  *  Get the Linear fit for the Tune  data, do the fit if need be.
  */
 public LinearFit getLinearFitForTune() {
	// Tries the fetch only when no data are cached and returns null if it still fails; a failed
	// fetch is retried on each later call.
	if (timeTune == null ){
		getData(0);
	}
	if (timeTune == null ){
		return null;
	}
	 if (fitTune == null ){
	      doLinFit(0);
	 }
	 return fitTune;
 }
 
 /**
  *  Get the Linear fit for the Chrom data, do the fit if need be.
  */
 public LinearFit getLinearFitForChrom() {
	if (timeChrom == null ){
		getData(2);
	}
	if (timeChrom == null ){
		return null;
	}
	 if (fitChrom == null ){
	      doLinFit(2);
	 }
	 return fitChrom;
 }
 
 /**
  *  Get the Linear fit for the Dp data, do the fit if need be.
  */
 public LinearFit getLinearFitForMomSpread() {
	if (timeDp == null ){
		getData(1);
	}
	if (timeDp == null ){
		return null;
	}
	 if (fitDp == null ){
	      doLinFit(1);
	 }
	 return fitDp;
 }
 
 
 /**
  *  Get the Linear fit for the emittance.
  */
 public LinearFit getLinearFitForEmittance() {
	if (timeEmitt == null ){
		getData(3);
		// Normalization runs only right after a fetch, so cached emittance values are divided by
		// SBD once and the fit below uses the normalized values.
		RenormEmittWithSBD();
	}
	if (timeEmitt == null ){
		return null;
	}
	 if (fitEmitt == null ){
	      doLinFit(3);
	 }
	 return fitEmitt;
 }
 
 /**
  *  Get the Linear fit for the beam noise level
  */
 public LinearFit getLinearFitForNoiseLevel() {
	if (timeNoise == null ){
		getData(4);
	}
	if (timeNoise == null ){
		return null;
	}
	 if (fitNoise == null ){
	      doLinFit(4);
	 }
	 return fitNoise;
 }
 
 /**
  *  returns the store start date. VarName is not used.
  */
  public Date getStartDateforStore(String VarName) {
	  return startStore;
  }
 
 
 /**
  *  Start date for the good Schottky data 
  */
 public Date getStartDateforGoodData(String VarName) {
   // Matches by first letter, so "Tune" maps to index 0 and "Chrom" to index 2; a name matching no
   // suffix returns null.
   int kVar=-1;
   for (int k=0; k<suffixVarName.length; k++){
	   if (VarName.startsWith(suffixVarName[k])) {
		   kVar=k;
		   break;
	   }
   }
   if (kVar == -1) {
	   return null;
   }
   return startClock[kVar];
 }
 
 /**
  *   Wait (for good data) in hours
  */
 public double getWaitPeriodforGoodData(String VarName){
   int kVar=-1;
   for (int k=0; k<suffixVarName.length; k++){
	   if (VarName.startsWith(suffixVarName[k])) {
		   kVar=k;
		   break;
	   }
   }
   if (kVar == -1) {
	   return Double.NaN;
   }
   // Needs getData to have run for this index, since startClock entries stay null until then; 5400
   // s between store start and good data gives 1.5 hours.
   long dt=(startClock[kVar].getTime()-startStore.getTime())/1000l;
   return dt/3600.;
 }

 
 /**
  *  Tune intercept of the fit, corrected back to the store start when the
  *  good data started more than 2 sec later.
  */
 public double getTune()  {
		if (timeTune == null ) {
			getData(0);
		}
		if (timeTune == null ){
			return Double.NaN;
		}
		if (fitTune == null ){
			 doLinFit(0);
		}
        if (fitTune == null) {
        	return Double.NaN;
        }
        // With an intercept of 0.585, a slope of 1e-7 per second and dt=3600, the result is
        // 0.585-0.00036=0.58464. dt is measured from startStore, which includes any delay set by
        // setDelayForStartStore.
        double tune=fitTune.getInt0();
        // dt is in seconds. When good data began more than 2 s after the store start, the
        // intercept is shifted by getSlope()*dt.
        long dt=(startClock[0].getTime()-startStore.getTime())/1000l;;
        if (dt>2) {
        	tune-=fitTune.getSlope()*dt;
        }
        return tune;
 }
 
 /**
  *  get tune slope in /hour
  */
 public double getTuneSlope() {
	 if (timeTune == null ) {
			getData(0);
		}
		if (timeTune == null ){
			return Double.NaN;
		}
		if (fitTune == null ){
			 doLinFit(0);
		}
       if (fitTune == null) {
       	return Double.NaN;
       }
      
       // Scales the per-second slope to per hour, so 1e-7 becomes 3.6e-4.
       return fitTune.getSlope()*3600.;
	 
 }
 
 /**
  *  get chrom value
  */
 public double getChrom() {
	 if (timeChrom == null ) {
			getData(2);
	 }
	 if (timeChrom == null ){
			return Double.NaN;
	}
	if (fitChrom == null ){
			 doLinFit(2);
	}
    if (fitChrom == null) {
       	return Double.NaN;
    }
    double chrom=fitChrom.getInt0();
    // Applies the same correction as getTune, using the chromaticity fit and the window start
    // startClock[2].
    long dt=(startClock[2].getTime()-startStore.getTime())/1000l;;
    if (dt>2) {
        	chrom-=fitChrom.getSlope()*dt;
    }
    return chrom;
 }
 
 /**
  *  get Chrom  slope in /hour
  */
 public double getChromSlope() {
	 if (timeChrom == null ) {
			getData(2);
	 }
	 if (timeChrom == null ){
			return Double.NaN;
	}
	if (fitChrom == null ){
			 doLinFit(2);
	}
    if (fitChrom == null) {
       	return Double.NaN;
    }
    return fitChrom.getSlope()*3600.;
 }
 
 
 /**
  * Write the raw data to a text file; suffix is added to the file name.
  */
  public void outResRawDat(String suffix) {
	  // The header lists only series the getters have already loaded. With none loaded, text ends
	  // as a space plus a newline, two characters, so the length test returns early.
	  String text=" ";
	  if (timeTune != null) {
		  text =" time-Tune \t valTune ";
	  }
	  if (timeDp != null) {
		  text+=" \t time-Dp \t dP/P";
	  }
	  if (timeChrom != null) {
		  text+=" \t time-Chrom \t Chrom";
	  }
	  if (timeEmitt != null) {
		  text+=" \t time-Emitt  \t Emitt ";
	  }
	  if (timeNoise != null) {
		  text+=" \t time-Noise \t Noise ";
	  }
	  text+="\n";
	  if (text.length() < 10) {   //   No data generated yet
		  return;
	  }
	  
	  // getNumberInstance uses the default locale, so values may carry grouping separators; in an
	  // English locale a time of 1234.5 prints as 1,234.5.
	  NumberFormat nf5=NumberFormat.getNumberInstance();
	  nf5.setMaximumFractionDigits(5);
	  NumberFormat nf1=NumberFormat.getNumberInstance();
	  nf1.setMaximumFractionDigits(1);
	  NumberFormat nf3=NumberFormat.getNumberInstance();
	  nf3.setMaximumFractionDigits(3);
	  
	  // Rows run to the longest loaded series, and shorter series are padded with blank
	  // tab-separated cells so later columns stay aligned.
	  int nMax=-1;
	  if (timeTune != null) nMax=timeTune.length;
	  if (timeDp != null)   if(nMax < timeDp.length)      nMax=timeDp.length;
	  if (timeChrom != null) if(nMax < timeChrom.length)  nMax=timeChrom.length;
	  if (timeEmitt != null) if(nMax < timeEmitt.length)  nMax=timeEmitt.length;
	  if (timeNoise != null) if(nMax < timeNoise.length)  nMax=timeNoise.length;
	  System.out.println(" Printing "+nMax+" rows... ");
	  for (int i=0; i <nMax; i++) {
		  if (timeTune != null && i < timeTune.length) {
			  text+=" "+nf1.format(timeTune[i]);
			  text+="\t "+nf5.format(valTune[i]);
		  } else if (timeTune != null) {
			  text+=" \t ";
		  }
		  if (timeDp != null && i < timeDp.length) {
			  text+="\t  "+nf1.format(timeDp[i]);
			  text+="\t "+nf3.format(10000*valDp[i]);
		  } else if (timeDp != null) {
			  text+="\t  \t ";
		  }
		  if (timeChrom != null && i < timeChrom.length) {
			  text+="\t "+nf1.format(timeChrom[i]);
			  text+="\t "+nf1.format(valChrom[i]);
		  } else if (timeChrom != null) {
			  text+="\t  \t ";
		  }
		  if (timeEmitt != null && i < timeEmitt.length)  {
			  text+="\t "+nf1.format(timeEmitt[i]);
			  text+="\t "+nf1.format(valEmitt[i]);
		  } else if (timeEmitt != null) {
			  text+="\t  \t";
		  }
		  if (timeNoise != null && i <timeNoise.length) {
			  text+="\t "+nf1.format(timeNoise[i]);
			  text+="\t "+nf1.format(valNoise[i]);
		  } else  if (timeNoise != null) {
			  text+="\t  \t";
		  }
		  text+=" \n";
	  }
	  // out the text to a file
	  String dirPath="C:\\SDA\\data8\\Shottky1p7\\";
	  String file00="";
	  if (isProton){
	     if (isHorizontal) {
		   file00="PH-";
	     } else {
	       file00="PV-";
	      }
	    } else {
	    if (isHorizontal) {
	      file00="AH-";
	     } else {
	      file00="AV-";
	    }
	  }
	  // The file name joins the beam/plane code, the store and the suffix; proton horizontal store
	  // 3564 with suffix -1- gives PH-3564-1-.txt in the fixed directory.
	  file00+=theStore;
	  if (suffix != null) file00+=suffix;
	  file00+=".txt";
	  Util1 utilTmp = new Util1();
	  utilTmp.spitItOut(dirPath, file00, text);
  } 



 /**
  * main test
  */
  public static void main(String[] argv) {
   // Runs proton then antiproton for both planes with a one-hour delay. Repeated getter calls
   // reuse the cached data and fits, and the emittance and noise getters are called so their
   // series appear in the output file.
   int aStore=3564;
   int numHourDelay=1;
   int kPlane=0;
   
   for (kPlane=0; kPlane<2; kPlane++){
	   boolean isHorizontal=(kPlane == 0);
	   if (isHorizontal) {
		 System.out.println(" Proton Horizontal ");
	   } else {
		 System.out.println( " Proton Vertical ");	   
	   }	   
		   // test proton
	   
	   TeV1p7GHZSchottkyAver1 t1=new TeV1p7GHZSchottkyAver1(aStore, true, isHorizontal);
	    
	   t1.setDelayForStartStore(numHourDelay);
	   
	   if (Double.isNaN(t1.getTune())) {
		  System.out.println(" No result for Tunes ");
	   } else {
		   
		   // getLinearFitForTune cannot return null here, because getTune returned a number only
		   // after the fit existed.
		   System.out.println(" Tune value "+t1.getTune()+" Error "+t1.getLinearFitForTune().getSigInt0());
		   System.out.println(" Tune Slope "+t1.getTuneSlope()+" Error "+3600*t1.getLinearFitForTune().getSigSlope());
		   System.out.println(" Chisq of fit "+t1.getLinearFitForTune().getChiSq());
		   System.out.println(" Date for start  = "+t1.getStartDateforGoodData("Tune").toString());
	   }
	
       if (Double.isNaN(t1.getChrom())) {
		  System.out.println(" No result for Chromaticity ");
	   } else {
		   System.out.println(" Chrom value "+t1.getChrom()+" Error "+t1.getLinearFitForChrom().getSigInt0());
		   System.out.println(" Chrom Slope "+t1.getChromSlope()+"  Error "+3600*t1.getLinearFitForChrom().getSigSlope());
		   System.out.println(" Chisq of fit "+t1.getLinearFitForChrom().getChiSq());
		   System.out.println(" Date for start  = "+t1.getStartDateforGoodData("Chrom").toString());
	   }
       LinearFit eFitEmitt=t1.getLinearFitForEmittance();
       LinearFit eFitNoise=t1.getLinearFitForNoiseLevel();
       t1.outResRawDat("-"+numHourDelay+"-");
	   
       
       // test pbar   
       if (isHorizontal) {
      	 System.out.println(" Pbar Horizontal ");
       } else {
     	  System.out.println( " Pbar Vertical ");	   
       }
       
       t1=new TeV1p7GHZSchottkyAver1(aStore, false, isHorizontal);
	    
	   t1.setDelayForStartStore(numHourDelay);
	   
	   if (Double.isNaN(t1.getTune())) {
		  System.out.println(" No result for Tunes ");
	   } else {
		   
		   System.out.println(" Tune value "+t1.getTune()+" Error "+t1.getLinearFitForTune().getSigInt0());
		   System.out.println(" Tune Slope "+t1.getTuneSlope()+" Error "+3600*t1.getLinearFitForTune().getSigSlope());
		   System.out.println(" Chisq of fit "+t1.getLinearFitForTune().getChiSq());
		   System.out.println(" Date for start  = "+t1.getStartDateforGoodData("Tune").toString());
	   }
	
       if (Double.isNaN(t1.getChrom())) {
		  System.out.println(" No result for Chromaticity ");
	   } else {
		   System.out.println(" Chrom value "+t1.getChrom()+" Error "+t1.getLinearFitForChrom().getSigInt0());
		   System.out.println(" Chrom Slope "+t1.getChromSlope()+" Error "+3600*t1.getLinearFitForChrom().getSigSlope());
		   System.out.println(" Chisq of fit "+t1.getLinearFitForChrom().getChiSq());
		   System.out.println(" Date for start  = "+t1.getStartDateforGoodData("Chrom").toString());
	   }
       eFitEmitt=t1.getLinearFitForEmittance();
       eFitNoise=t1.getLinearFitForNoiseLevel();
       t1.outResRawDat("-"+numHourDelay+"-");
	   
       // Reports the wait for the antiproton tune of the current plane; startClock[0] is set
       // because getTune already ran getData(0).
       System.out.println("  Time waiting for good data "+t1.getWaitPeriodforGoodData("Tune"));
	}
  }
}
