/*
 * Keeps running statistics (count, mean, standard deviation and the spread of that deviation) for
 * each of a fixed number of indexed channels, and scores how far each channel's recent values sit
 * from a stored baseline or from a reference set supplied by the caller. init sizes all
 * per-channel arrays and picks one of two modes: a PointStatisticsFifo per channel, or a pair of
 * PointStatistics objects that hand over to each other to form a sliding window. addPoint feeds a
 * value into one channel and keeps that channel's baseline copied from the live statistics until
 * the baseline count reaches statWindowSize; after that the baseline holds until a caller invokes
 * resetBaseline. The compare methods turn the gap into a number of deviations, which callers test
 * against a threshold, as test1 does.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.text.DecimalFormat;

class DeviceStat {
    /**
     * One statistics object per channel, either PointStatisticsFifo or PointStatistics depending
     * on fifo, so it is typed Object and every reader casts according to the fifo flag.
     */
    Object[] statList;
    /**
     * Second accumulator per channel, used only in sliding mode: it collects the newer part of the
     * window and replaces the statList entry's contents when that entry fills. It stays null in
     * fifo mode.
     */
    PointStatistics[] futureList;
	String name;
	/**
	 * Per-channel snapshot written by resetBaseline; baseNumber also decides when addPoint stops
	 * refreshing the baseline and when the future set starts filling.
	 */
	int[] baseNumber;
	double[] baseAverage, baseStdDev, baseStdDevOfStdDev;
	/**
	 * Stays 0 until init receives a positive len; every indexed accessor checks against it and
	 * returns null for an out-of-range index.
	 */
	int length=0;
	/**
	 * Number of points per window; init raises any value below 10 to 10.
	 */
	int statWindowSize=0;
	/**
	 * Must be set before init runs, because init chooses the statistics class from it; only the
	 * four-argument constructor does so.
	 */
	boolean fifo = false;
	
	//reference data sets
	boolean referenceSetDefined;
	double[] referenceAverage, referenceStdDev, referenceStdDevOfStdDev;
	
	boolean firstBaseline;  //set this to true once first baseline is taken

	  /**
	   * Leaves the arrays unallocated and length at 0, so indexed calls return null until init is
	   * called with a positive length.
	   */
	  public DeviceStat(String sname) {
	    this.setName(sname);
	  }

	  public DeviceStat(String sname, int len) {
	    this.setName(sname);
	    // Uses a window of 10 points.
	    init(len,10);
	  }

	  public DeviceStat(String sname, int len, int stat) {
		    this.setName(sname);
		    init(len,stat);
		  }

	  public DeviceStat(String sname, int len, int stat,boolean _fifo) {
		    this.setName(sname);
		    fifo = _fifo;
		    init(len,stat);
		  }

	  
	  private void setName(String sname) {
	    name = sname;
	  }

	  /**
	   * Allocates zeroed per-channel arrays and fresh statistics objects, so calling it again
	   * discards all accumulated data. With len of 0 or less nothing is allocated and length keeps
	   * its earlier value, but the reference set and the first-baseline flag are still cleared.
	   */
	  public void init(int len, int stat) {
	    int i;
	    statWindowSize = stat;
	    // For example, init(3, 5) gives a window of 10.
	    if(statWindowSize < 10) statWindowSize = 10;
	    if(len > 0) {
	      length = len;
	      baseNumber = new int[len];
	      baseAverage = new double[len];
	      baseStdDev = new double[len];
	      baseStdDevOfStdDev = new double[len];

	      for(i = 0; i < len; i++) {
	        baseNumber[i] = 0;
	        baseAverage[i] = 0;
	        baseStdDev[i] = 0;
	        baseStdDevOfStdDev[i] = 0;
	      }
	      // Fifo mode needs no future list because each PointStatisticsFifo is built with the
	      // window size.
	      if(fifo) {
	    	  statList = new PointStatisticsFifo[len];
	    	  for(i = 0; i < len; i++) {
	  	        PointStatisticsFifo tf = new PointStatisticsFifo(statWindowSize);
	  	        statList[i] = tf;
	  	      }
	      }else {
	    	  statList = new PointStatistics[len];
	    	  futureList = new PointStatistics[len];
	    	  for(i = 0; i < len; i++) {
	    		  PointStatistics tf = new PointStatistics();
	    		  statList[i] = tf;
	    		  PointStatistics ff = new PointStatistics();
	    		  futureList[i] = ff;
	    	  }
	      }
	    }
	    referenceSetDefined = false;
	    referenceAverage = null;
	    referenceStdDev = null;
	    referenceStdDevOfStdDev = null;
	    firstBaseline = false;
	  }

	  public String getName() {
	    return name;
	  }

	  public int getLength() {
	    return length;
	  }

	  public Integer getBaseNumber(int i) {
	    if(length > 0 && i > -1 && i < length) return new Integer(baseNumber[i]);
	    return null;
	  }

	  public Double getBaseAverage(int i) {
	    if(length > 0 && i > -1 && i < length) return new Double(baseAverage[i]);
	    return null;
	  }

	  public Double getBaseStdDev(int i) {
	    if(length > 0 && i > -1 && i < length) return new Double(baseStdDev[i]);
	    return null;
	  }

	  public Double getBaseStdDevOfStdDev(int i) {
		    if(length > 0 && i > -1 && i < length) return new Double(baseStdDevOfStdDev[i]);
		    return null;
		  }

	  /**
	   * These return the stored arrays themselves, so a caller writing into them changes the
	   * baseline.
	   */
	  public double[] getBaseAverage() {
	    return baseAverage;
	  }

	  public double[] getBaseStdDev() {
	    return baseStdDev;
	  }

	  public double[] getBaseStdDevOfStdDev() {
		    return baseStdDevOfStdDev;
		  }

	  /**
	   * The caller must cast the result according to the mode the object was built in.
	   */
	  public Object getPointStat(int i) {
	    if(length > 0 && i > -1 && i < length) return statList[i];
	    return null;
	  }

	  public Integer getNumber(int i) {
	    if(length > 0 && i > -1 && i < length) {
	    	if(fifo) return ((PointStatisticsFifo)statList[i]).getNumber();
	    	return ((PointStatistics)statList[i]).getNumber();
	    }
	    return null;
	  }

	  /**
	   * Returns the Boolean from the last underlying addPoint call, or false for an out-of-range
	   * index. Because resetBaseline copies the count as well, the baseline stops following the
	   * live data once its count reaches statWindowSize; with a window of 20 that happens at the
	   * 20th point in sliding mode.
	   */
	  public Boolean addPoint(int i, double v) {
		Boolean rvalue = new Boolean(true);
	    if(length > 0 && i > -1 && i < length) {
	      
	      if (fifo) {
	    	  rvalue = ((PointStatisticsFifo)statList[i]).addPoint(v);
	      }
	      else {
	    	  //sliding window
	    	  //only add to future data set after half the window is used
	    	  if(baseNumber[i]+1 > statWindowSize/2) rvalue = futureList[i].addPoint(v);
	    	  // While the current set holds fewer than statWindowSize points, it simply grows.
	    	  if(((PointStatistics)statList[i]).getNumber().intValue() < statWindowSize) {
	    		  rvalue = ((PointStatistics)statList[i]).addPoint(v);
	    	  }else {
	    		//slide it over
	    		  PointStatistics fStat = futureList[i];
	    		  int cn = fStat.getNumber();
	    		  // setAll takes raw sums. Mean times count gives the sum, and variance times (n −
	    		  // 1) gives the sum of squared deviations: a mean of 5 over 10 points gives 50,
	    		  // and a deviation of 0.5 gives 0.25 × 9 = 2.25.
	    		  double ca = fStat.getAverage() * cn;
	    		  double cs2 = fStat.getStdDev();
	    		  double cb = cs2 * cs2 * (cn-1);
	    		  double cubeSum = fStat.getCubeSum();
	    		  double quadSum = fStat.getQuadSum();
	    		  ((PointStatistics)statList[i]).setAll(cn, ca, cb, cubeSum, quadSum);
	    		//reset future
	    		  futureList[i].reset();
	    		//now add current point
	    		  rvalue = futureList[i].addPoint(v);
	    	  }
	      }
	      
	      //see if we haven't yet completed enough turns to set a baseline
	      if(baseNumber[i] < statWindowSize) resetBaseline(i);
	      
	      return rvalue;
	    }
	    return new Boolean(false);
	  }

	  /**
	   * Returns true once, on the first call at which every channel in the lower half of the index
	   * range that holds data has a baseline count of at least statWindowSize. Channels with
	   * baseNumber 0 don't block it. For length 3, length/2 is 1, so only channel 0 is checked;
	   * for length 1 nothing is checked and the first call returns true. baseNumber must already
	   * be allocated by init. Later calls return false until init clears firstBaseline.
	   */
	  public boolean initialBaselineEvent() {
		  boolean rvalue = true;
		  if(firstBaseline) return false;
		  for(int i = 0; i < baseNumber.length; i++) {
			  //ignore the second half of the array.
			  if(baseNumber[i] < statWindowSize && i < baseNumber.length/2 && baseNumber[i] != 0) {
				  rvalue = false;
				  break;
			  }
		  }
		  if(rvalue) firstBaseline = true;
		  return rvalue;
	  }
	  
	  /**
	   * Copies the channel's current count, mean, deviation and deviation of deviation into the
	   * baseline arrays, so later comparisons measure from the new level. An out-of-range index
	   * changes nothing.
	   */
	  public void resetBaseline(int i) {
		  Integer cNumber = new Integer(0);
		  Double cAverage = new Double(0);
		  Double cStdDev = new Double(0);
		  Double cStdDevOfStdDev = new Double(0);
		  if(length > 0 && i > -1 && i < length) {
			  if(fifo) {
				  cNumber = ((PointStatisticsFifo)statList[i]).getNumber();
				  cAverage = ((PointStatisticsFifo)statList[i]).getAverage();
				  cStdDev = ((PointStatisticsFifo)statList[i]).getStdDev();
				  cStdDevOfStdDev = ((PointStatisticsFifo)statList[i]).getStdDevOfStdDev();
			  }else {
				  cNumber = ((PointStatistics)statList[i]).getNumber();
				  cAverage = ((PointStatistics)statList[i]).getAverage();
				  cStdDev = ((PointStatistics)statList[i]).getStdDev();  
				  cStdDevOfStdDev = ((PointStatistics)statList[i]).getStdDevOfStdDev();
			  }
			  baseNumber[i] = cNumber;
			  baseAverage[i] = cAverage;
			  baseStdDev[i] = cStdDev;
			  baseStdDevOfStdDev[i] = cStdDevOfStdDev;
		  }
	  }
	  
	  /**
	   * Distance of the current mean from the baseline mean, in baseline deviations: a mean of 4.6
	   * against a baseline of 4.5 with deviation 0.05 gives 2.0. It returns 0 while the baseline
	   * deviation is not positive, and null for an out-of-range index.
	   */
	  public Double compareToBaseline(int i) {
	    Double cAverage = new Double(0);
		Double rvalue = new Double(0);
	    if(length > 0 && i > -1 && i < length) {
	      if(fifo) cAverage = ((PointStatisticsFifo)statList[i]).getAverage();
	      else cAverage = ((PointStatistics)statList[i]).getAverage();
	      
	      if (baseStdDev[i] > 0) rvalue = new Double(Math.abs((cAverage - baseAverage[i])/baseStdDev[i]));

	      return rvalue;
	    }
	    return null;
	  }
	  
	  /**
	   * The same measure for the deviation, in units of the baseline deviation of deviation: |0.6
	   * − 0.5| / 0.05 gives 2.0. It returns 0 when that unit is not positive.
	   */
	  public Double compareDevToBaseline(int i) {
		    Double cStd = new Double(0);
			Double rvalue = new Double(0);
		    if(length > 0 && i > -1 && i < length) {
		      if(fifo) cStd = ((PointStatisticsFifo)statList[i]).getStdDev();
		      else cStd = ((PointStatistics)statList[i]).getStdDev();
		      
		      if (baseStdDevOfStdDev[i] > 0) rvalue = new Double(Math.abs((cStd - baseStdDev[i])/baseStdDevOfStdDev[i]));
		      
		      return rvalue;
		    }
		    return null;
		  }

	  public Double getStdDev(int i) {
	    if(length > 0 && i > -1 && i < length) {
	      if(fifo) return ((PointStatisticsFifo)statList[i]).getStdDev();
	      return ((PointStatistics)statList[i]).getStdDev();
	    }
	    return null;
	  }

	  public Double getStdDevOfStdDev(int i) {
		    if(length > 0 && i > -1 && i < length) {
		      if(fifo) return ((PointStatisticsFifo)statList[i]).getStdDevOfStdDev();
		      return ((PointStatistics)statList[i]).getStdDevOfStdDev();
		    }
		    return null;
		  }

	  public Double getAverage(int i) {
	    if(length > 0 && i > -1 && i < length) {
	      if(fifo) return ((PointStatisticsFifo)statList[i]).getAverage();
	      return ((PointStatistics)statList[i]).getAverage();
	    }
	    return null;
	  }
	  
	  /**
	   * Copies the three arrays only when each has exactly length entries, and then marks the
	   * reference set defined. Otherwise it clears the flag and returns false, and the getters
	   * then return null. All three arguments must be non-null, because their lengths are read.
	   */
	  public boolean setReferenceData(double[] average, double[] stdDev, double[] stdDevOfStdDev){
		  boolean rvalue = true;
		    if(average.length == length && stdDev.length == length && stdDevOfStdDev.length == length) {
		    	referenceAverage=new double[length];
			    referenceStdDev=new double[length];
			    referenceStdDevOfStdDev=new double[length];
		    	for(int i = 0; i < length; i++) {
		    		referenceAverage[i] = average[i];
		    		referenceStdDev[i] = stdDev[i];
		    		referenceStdDevOfStdDev[i] = stdDevOfStdDev[i];
		    	}
		    	referenceSetDefined = true;
		    	return rvalue;
		    }
		    referenceSetDefined = false;
		    return false;
	  }
	  
	  public Double getReferenceAverage(int i) {
		    if(referenceSetDefined && length > 0 && i > -1 && i < length) return new Double(referenceAverage[i]);
		    return null;
		  }

		  public Double getReferenceStdDev(int i) {
		    if(referenceSetDefined && length > 0 && i > -1 && i < length) return new Double(referenceStdDev[i]);
		    return null;
		  }

		  public Double getReferenceStdDevOfStdDev(int i) {
			    if(referenceSetDefined && length > 0 && i > -1 && i < length) return new Double(referenceStdDevOfStdDev[i]);
			    return null;
			  }
		  
		  //do not do a baseline reset when this is called
		  public Double compareToReferenceSet(int i) {
			    Double cAverage = new Double(0);
				Double rvalue = new Double(0);
				if(!referenceSetDefined) return new Double(-1);
			    if(length > 0 && i > -1 && i < length) {
			      if(fifo) cAverage = ((PointStatisticsFifo)statList[i]).getAverage();
			      else cAverage = ((PointStatistics)statList[i]).getAverage();
			      
			      if (referenceStdDev[i] > 0) rvalue = new Double(Math.abs((cAverage - referenceAverage[i])/referenceStdDev[i]));

			      return rvalue;
			    }
			    return null;
			  }
		  
		  /**
		   * Also returns −1 without a reference set. A current deviation of 0.54 against a
		   * reference of 0.5 with a deviation of deviation of 0.02 scores 2.0.
		   */
		  public Double compareDevToReferenceSet(int i) {
			    Double cStd = new Double(0);
				Double rvalue = new Double(0);
				if(!referenceSetDefined) return new Double(-1);
			    if(length > 0 && i > -1 && i < length) {
			      if(fifo) cStd = ((PointStatisticsFifo)statList[i]).getStdDev();
			      else cStd = ((PointStatistics)statList[i]).getStdDev();
			      
			      if (referenceStdDevOfStdDev[i] > 0) rvalue = new Double(Math.abs((cStd - referenceStdDev[i])/referenceStdDevOfStdDev[i]));

			      return rvalue;
			    }
			    return null;}
		  
		  /**
		   * Package-private, so only classes in this package can test for a reference set before
		   * comparing.
		   */
		  boolean getReferenceSetDefinedFlag() {
			  return referenceSetDefined;
		  }

	  /**
	   * Runs the test without drift and then with drift, first in sliding mode and then in fifo
	   * mode.
	   */
	  public static void main(String[] args) {
	    test1(0,false);
	    test1(1,false);
	    System.out.println(" ");
	    System.out.println("Now try fifo mode");
	    test1(0,true);
	    test1(1,true);
	  }

	  /**
	   * Builds a one-channel set and a three-channel set with a window of 20, then feeds 1000
	   * passes of fixed sequences. Whenever a mean moves more than one baseline deviation, the
	   * baseline is reset and a jump counted. Deviation excursions are counted separately, with a
	   * threshold of 0.15 on channel 2.
	   */
	  public static void test1(int itype, boolean flag) {
	    DeviceStat x1 = new DeviceStat("OnePoint", 1, 20, flag);
	    DeviceStat x2 = new DeviceStat("ThreePoints", 3, 20, flag);
	    
	    double[] ref2a = {4.53, 7.00, 24.51};
    	  double[] ref2s = {0.02, 0.5, 0.10};
    	  double[] ref2sds = {0.008, 0.02, 0.05};
    	  // Only x2 gets reference data, so the x1 reference block after the loop is skipped.
    	  x2.setReferenceData(ref2a, ref2s, ref2sds);
	    
	    double[] dx1 = {4.5, 4.6, 4.7, 4.8, 4.9, 5.0, 5.1, 5.2, 5.3, 5.4, 5.5};
	    double[] dx21 = {4.51, 4.52, 4.53, 4.54, 4.55};
	    double[] dx22 = {4.0, 5.0, 6.0, 7.0, 8.0, 9.0};
	    double[] dx23 = {24.51, 24.52, 24.53, 24.54, 24.55, 24.56};
	    
	    int bjump1 = 0;
	    int bjump21 = 0;
	    int bjump22 = 0;
	    int bjump23 = 0;
	    
	    int bsdev1 = 0;
	    int bsdev21 = 0;
	    int bsdev22 = 0;
	    int bsdev23 = 0;
	    
	    System.out.println(x1.getName() + ":" + x1.getLength());
	    System.out.println(x2.getName() + ":" + x2.getLength());

	    double scale = 0.0;
	    // In drift mode each pass shifts every value by j × 0.01, so pass 100 adds 1.0.
	    if (itype == 1) {
	      scale = 0.01;
	      System.out.println("Drift test");
	    }
	    DecimalFormat myFormat = new DecimalFormat("#####.###");

	    for(int j =0; j < 1000; j++) {
	      for(int i = 0; i < dx1.length; i++) {
	        x1.addPoint(0, dx1[i] + j * scale);
	        if(x1.compareToBaseline(0) > 1.0){
	        	x1.resetBaseline(0);
	    	    bjump1++;
	    	  }
	        if(x1.compareDevToBaseline(0) > 1.0) bsdev1++;
	      }

	      for(int i = 0; i < dx21.length; i++) {
	        x2.addPoint(0, dx21[i] + j * scale);
	        if(x2.compareToBaseline(0) > 1.0) {
	        	x2.resetBaseline(0);
	    	    bjump21++;
	        }
	        if(x2.compareDevToBaseline(0) > 1.0) bsdev21++;
	      }
	      for(int i = 0; i < dx22.length; i++) {
		        x2.addPoint(1, dx22[i] + j * scale);
		        if(x2.compareToBaseline(1) > 1.0) {
		        	x2.resetBaseline(1);
		    	    bjump22++;
		        }
		        if(x2.compareDevToBaseline(1) > 1.0) bsdev22++;
		      }

	      for(int i = 0; i < dx23.length; i++) {
	        x2.addPoint(2, dx23[i] + j * scale);
	        if(x2.compareToBaseline(2) > 1.0) { 
	        	x2.resetBaseline(2);
	    	    bjump23++;
	        }
	        if(x2.compareDevToBaseline(2) > 0.15) bsdev23++;
	      }
	      
	    }

	    	if(x1.getReferenceSetDefinedFlag()) {
	    		if(x1.compareToReferenceSet(0) > 1.0) System.out.println("x1 Out of tolerance with ref: "+x1.compareToReferenceSet(0));
	    		if(x1.compareDevToReferenceSet(0) > 1.0) System.out.println("x1 Out of tolerance with sddev ref: "+x1.compareDevToReferenceSet(0));
	    	}
	    	  if(x2.getReferenceSetDefinedFlag()) {
	    	  if(x2.compareToReferenceSet(0) > 1.0) System.out.println("x20 Out of tolerance with ref: "+x2.compareToReferenceSet(0));
	    	  if(x2.compareToReferenceSet(1) > 1.0) System.out.println("x21 Out of tolerance with ref: "+x2.compareToReferenceSet(1));
	    	  if(x2.compareToReferenceSet(2) > 1.0) System.out.println("x22 Out of tolerance with ref:"+x2.compareToReferenceSet(2));
	    	  if(x2.compareDevToReferenceSet(0) > 1.0) System.out.println("x20 Out of tolerance with sddev ref: "+x2.compareDevToReferenceSet(0));
	    	  if(x2.compareDevToReferenceSet(1) > 1.0) System.out.println("x22 Out of tolerance with sddev ref: "+x2.compareDevToReferenceSet(1));
	    	  if(x2.compareDevToReferenceSet(2) > 1.0) System.out.println("x23 Out of tolerance with sddev ref: "+x2.compareDevToReferenceSet(2));  	
	    	  }

	    System.out.println(x1.getName() + ": N=" + x1.getNumber(0) + " Ave=" + myFormat.format(x1.getAverage(0)) +
	    		" sigma=" + myFormat.format(x1.getStdDev(0))+" sigma of sigma="+myFormat.format(x1.getStdDevOfStdDev(0)));
	    System.out.println(x2.getName() + ": N=" + x2.getNumber(0) + " Ave=" + myFormat.format(x2.getAverage(0)) +
	    		" sigma=" + myFormat.format(x2.getStdDev(0))+" sigma of sigma="+myFormat.format(x2.getStdDevOfStdDev(0)));
	    System.out.println(x2.getName() + ": N=" + x2.getNumber(1) + " Ave=" + myFormat.format(x2.getAverage(1)) +
	    		" sigma=" + myFormat.format(x2.getStdDev(1))+" sigma of sigma="+myFormat.format(x2.getStdDevOfStdDev(1)));
	    System.out.println(x2.getName() + ": N=" + x2.getNumber(2) + " Ave=" + myFormat.format(x2.getAverage(2)) +
	    		" sigma=" + myFormat.format(x2.getStdDev(2))+" sigma of sigma="+myFormat.format(x2.getStdDevOfStdDev(2)));

	    System.out.println("bx10:" + bjump1 + ":" + myFormat.format(x1.getBaseNumber(0)) + ":" + 
	    		myFormat.format(x1.getBaseAverage(0)) + ":" + myFormat.format(x1.getBaseStdDev(0))+
	    		" sigma of sigma="+myFormat.format(x1.getStdDevOfStdDev(0)) +" dsdev="+bsdev1);
	    System.out.println("bx20:" + bjump21 + ":" + myFormat.format(x2.getBaseNumber(0)) + ":" +
	    		myFormat.format(x2.getBaseAverage(0)) + ":" + myFormat.format(x2.getBaseStdDev(0))+
	    		" sigma of sigma="+myFormat.format(x2.getStdDevOfStdDev(0)) +" dsdev="+bsdev21);
	    System.out.println("bx21:" + bjump22 + ":" + myFormat.format(x2.getBaseNumber(1)) + ":" +
	    		myFormat.format(x2.getBaseAverage(1)) + ":" + myFormat.format(x2.getBaseStdDev(1))+
	    		" sigma of sigma="+myFormat.format(x2.getStdDevOfStdDev(1)) +" dsdev="+bsdev22);
	    System.out.println("bx22:" + bjump23 + ":" + myFormat.format(x2.getBaseNumber(2)) + ":" + 
	    		myFormat.format(x2.getBaseAverage(2)) + ":" + myFormat.format(x2.getBaseStdDev(2))+
	    		" sigma of sigma="+myFormat.format(x2.getStdDevOfStdDev(2)) +" dsdev="+bsdev23);

	  }

	/**
	 * True from the call at which initialBaselineEvent returns true until init runs again.
	 */
	public boolean isBaselineSet() {
		return firstBaseline;
	}
}
