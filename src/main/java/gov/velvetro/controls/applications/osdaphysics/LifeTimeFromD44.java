/*
 * Fetches one logged channel over a time window through the D44Variable base, turns it into time
 * offsets from the first sample plus values, and fits a lifetime with SimpleLifeTime. The time
 * axis is fitted as-is, as its square root, or as a power found by a golden-section search. The
 * shared state is the pair timeData/valData, the latest fit myLife, and lifeExponent, which
 * records the time power of that fit. A constructor loads the data and does a first fit.
 * filterData can then trim the data, after which a fit method must be called again. The getters
 * read myLife and use lifeExponent to convert lambda back.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LifeTimeFromD44 extends D44Variable {
	
	public static final int numBunch = 36;
	
	/**
	 * Null until a fit succeeds; each fit method clears it first, so after a failed fit the
	 * getters return NaN.
	 */
	private SimpleLifeTime myLife = null;
	
	/**
	 * Held unscaled between calls; every method that scales the times unscales them again before
	 * returning.
	 */
	private double [] timeData = null;
	private double [] valData = null;
	
	/**
	 * A value of 1 means linear and 0.5 means square root; any other value is a general power.
	 * Each comparison uses a tolerance of 0.001.
	 */
	private double lifeExponent = 1.0;
	/**
	 * Passed to every SimpleLifeTime fit; doOneNonLinearFit lowers it to 0.1 only for its search
	 * probes.
	 */
	private double relativeError = 0.05;
	
	private Util1 utilTmp;

    // Constructors
    //=============
    public LifeTimeFromD44( Date start, Date stop, boolean isParticle, char devType, int jb) throws Exception{
    	super();
    	// With fewer than three distinct timestamps, no fit is made, so getLife() returns null.
    	if( !getRawData( start, stop,  isParticle, devType, jb) ) return;
        lifeExponent = 1.0;
        doOneLinFit();
        utilTmp = new Util1();
    }
    
    public LifeTimeFromD44 (boolean allowNegative, Date start, Date stop, boolean isParticle, char devType, int jb) throws Exception{
        super();
        // Set before loading because only doOneLinFit passes this flag on to SimpleLifeTime.
        this.allowNegative = allowNegative;
        if( !getRawData( start, stop,  isParticle, devType, jb) ) return;
        lifeExponent = 1.0;
        doOneLinFit();
        utilTmp = new Util1();
    }
    
    public LifeTimeFromD44( Date start, Date stop, boolean isParticle, char devType, int jb, boolean sqrtFlag) throws Exception{
    	super();
    	if( !getRawData( start, stop,  isParticle, devType, jb) ) return;
    	// The sqrt fit runs on sqrt-scaled time and the data is unscaled afterwards, but
    	// lifeExponent stays 0.5 so the getters convert lambda back.
    	if(sqrtFlag) doOneSqrtFit();
    	else doOneLinFit();
        utilTmp = new Util1();
    }
    //=========================
    private boolean allowNegative = false;
    /**
     * Throws when the window is longer than 10 days (864,000,000 ms). Otherwise it picks a device
     * name from isParticle and devType, fetches it, and fills timeData/valData. Returns false when
     * fewer than three distinct times exist.
     */
    private boolean getRawData( Date start, Date stop, boolean isParticle, char devType, int jb) throws Exception{
    	if( Math.abs(stop.getTime() - start.getTime() ) > 10*24*3600*1000L ){
    		System.out.println("timespan too large: start = " + start +" stop=" + stop);
    		throw new Exception();
    	}
    	String device = "";
    	boolean devIsScalar = false;
    	if( devType == 'B'  || devType == 'S' || devType == 'Z') devIsScalar = true;
    	// For these types jb becomes -1, so jb0 is 0 and the array index used is 0.
    	if( devType =='C' || devType == 'L') jb = -1;
    	if(isParticle){
    		device = "C:FBIPNG";
    		if( devType == 'W') device = "C:FBIPWG";
    		else if( devType == 'D') device = "T:SBDPIS";
    		else if( devType == 'B') device = "T:BEAM";
    		else if( devType == 'S') device = "T:IBEAMS";
    		else if( devType == 'L') device = "T:SBDPWS";
    		else if( devType == 'C') device = "C:B0ILUM";
    		else if( devType == 'Z') device = "C:D0FZTL";
    	}else{
    		device = "C:FBIANG";
    		if( devType == 'W') device = "C:FBIAWG";
    		else if( devType == 'D') device = "T:SBDAIS";
    		else if( devType == 'B') device = "T:BEAM";
    		else if( devType == 'S') device = "T:IBEAMS";
    		else if( devType == 'L') device = "T:SBDAWS";
    		else if( devType == 'C') device = "C:B0ILUM";
    		else if( devType == 'Z') device = "C:D0FZTL";
    	}
	    long [] tt = null;
	    double [] vv = null;
	    int jb0 = jb + 1;
	    // For example, jb = 3 gives the suffix "[4:4]" and reads row 4 below.
	    if( !devIsScalar )device = device + "[" + jb0 + ":" + jb0 + "]";
	    
	    Date dNow = new Date();
	    long lNow = dNow.getTime();
	    // A stop time more than three days in the past reads the "Backup" source; anything newer
	    // reads "Inst2".
	    if( lNow - stop.getTime() > 3*24*3600*1000L ){	    
	    	this.fetchOnLineData(start,stop,device,"Backup");
	    }else  if( devType != 'W' ){
	    	this.fetchOnLineData(start,stop,device,"Inst2");
	    }else{
	    	this.fetchOnLineData(start,stop,device,"Inst2");
	    }
	    if( !devIsScalar ){
	    	 tt = this.getAllTimes()[jb0];
	    	 vv = this.getAllValues()[jb0];
	    }else{
	    	 tt = this.getAllTimes(jb0);
	    	 vv = this.getAllValues(jb0);
	    }
	     if( timeData != null ){
	    	 timeData = null;
	    	 valData = null;
	    }
	    
	    // Counts the first sample plus each sample whose time differs from the one just before it.
	    // For example, times 0,0,5,5,9 give 3. Only adjacent repeats are dropped.
	    int nOK = 1;
	    for( int k=1; k< tt.length; k++){ 
	    	if(tt[k-1] != tt[k]) nOK++;
	    }
	    timeData = new double[nOK];
	    valData = new double [nOK];
	    // The arrays are allocated before this check, so short data is still held even though no
	    // fit follows.
	    if( nOK < 3) return false;
	    timeData[0] = 0.;
	    int k1 = 1;
	    valData[0] = vv[0];
	    for( int k=1; k< tt.length; k++){ 
	    	if(tt[k-1] != tt[k]) {
	    		// Offsets are taken from tt[0] and divided by 3600; the first kept value sits at
	    		// time 0.
	    		double ttt = (tt[k] - tt[0]) /3600.;
	    		timeData[k1] = ttt;
	    		valData[k1] = vv[k];
	    		k1++;
	    	}
	    }
	    return true;
    }
  
    /**
     * Raises each time to lifeExponent in place, with no change for an exponent of 1. For example,
     * with 0.5 a time of 4 becomes 2.
     */
    private void scaleTime(){
    	if( Math.abs(lifeExponent - 1.) < 0.001 ) {
    		return;
    	}
    		
    	boolean isSqrt = (Math.abs(lifeExponent - 0.5) < 0.001);
    	for( int k = 0; k < timeData.length; k++){
    		double tt = timeData[k];
    		if( isSqrt) timeData[k] = Math.sqrt(tt);
    		else timeData[k] = Math.pow(tt, lifeExponent);
    	}
    }
    
    /**
     * Must run with the same lifeExponent as the preceding scaleTime; for 0.5 it squares, so 2
     * returns to 4.
     */
    private void unScaleTime(){
    	if( Math.abs(lifeExponent - 1.) < 0.001 ) return;
    	boolean isSqrt = (Math.abs(lifeExponent - 0.5) < 0.001);
    	for( int k = 0; k < timeData.length; k++){
    		double tt = timeData[k];
    		if( isSqrt) timeData[k] = tt*tt;
    		else timeData[k] = Math.pow(tt, 1./lifeExponent);
    	}
    }
    
    /**
     * Returns the chi-square of a trial fit on time^expNew. It leaves lifeExponent at expNew and
     * myLife at that trial fit.
     */
    private double aNLFit(double expNew ){
    	// will do a non-linear fit, in the lifetime "grows" like a power law of the average loss rate. 
    	// expNew would then be the power
    	myLife = null;
    	// we do not know the present state of the time scaling;
    	// we will assume the time data is unscaled, scale it to "expNew" and unscale it after the fit
    	lifeExponent = expNew;
    	scaleTime();
    	
    	// This three-argument constructor does not receive allowNegative.
    	myLife = new SimpleLifeTime( valData, timeData, this.relativeError); 
    	double chiSq = myLife.getChiSq();
    	unScaleTime();
    	return chiSq;
    }
    
    /**
     * Drops points outside [lowLimit, highLimit] and points above maxFactAver times an early
     * average, then returns the count kept. It does not refit, so myLife still describes the old
     * data until a fit method runs.
     */
    public int filterData( double lowLimit, double highLimit, double maxFactAver ){
    	int nOK = 0;
    	double vAverBeg = 0.;
    	if ( timeData == null) return 0;
    	// The average starts at index 1 and stops once six in-range values are summed. For
    	// example, an average of 15 with a factor of 1.2 gives a cutoff of 18.
    	for( int k = 1; k < timeData.length; k++){
    		if(valData[k] < lowLimit) continue;
    		if(valData[k] > highLimit) continue;
    		nOK++;
    		vAverBeg += valData[k];
    		if( nOK > 5) break;
    	}
    	// With fewer than three usable early values, all data is cleared and 0 is returned.
    	if( nOK < 3){
    	  this.timeData = null;
    	  this.valData = null;
    	  return 0;
    	}
    	vAverBeg = maxFactAver* vAverBeg/nOK;
    	nOK = 0;
       // The copies are needed because the fields are nulled before the new, shorter arrays are
       // built. This second pass includes index 0.
       double [] tt = new double[timeData.length];
       double [] vv = new double [valData.length];
       for( int k = 0; k < timeData.length; k++){
    	   tt[k] = timeData[k];
    	   vv[k] = valData[k]; 	  
    	   if(valData[k] < lowLimit) continue;
       	   if(valData[k] > highLimit) continue;
       	   if( valData[k] > vAverBeg) continue;
       	   nOK++;
       }
       this.timeData = null;
       this.valData = null;
       // Returns 0 with timeData and valData left null.
       if( nOK < 3){
   	    return 0;
   	   }
   	   timeData = new double[nOK];
   	   valData = new double [nOK];
       int k1 = 0;
       for( int k = 0; k < tt.length; k++){
    	    if(vv[k] < lowLimit) continue;
         	if(vv[k] > highLimit) continue;
         	if(vv[k] > vAverBeg) continue;
    	    timeData[k1] = tt[k];
    	    valData[k1] = vv[k];
    	    k1++;
       }
       return nOK;
    }
   
    
    public boolean doOneLinFit(){
    	myLife = null;
    	// Set before the checks, so even a failed call leaves the exponent at 1.
    	lifeExponent = 1.;
    	if( timeData == null) return false;
    	if( timeData.length < 3) return false;
    	myLife = new SimpleLifeTime(valData, timeData,this.relativeError, this.allowNegative);
    	return true;
    }
    
    public boolean doOneSqrtFit(){
    	myLife = null;
    	// These checks come before lifeExponent is set, so a failed call keeps the previous
    	// exponent.
    	if( timeData == null) return false;
    	if( timeData.length < 3) return false;
    	// time data is unscaled on entry; scale it with sqrt.
    	lifeExponent = 0.5;
    	scaleTime();
    	lifeExponent = 0.5;
    	myLife = new SimpleLifeTime(valData, timeData,this.relativeError);
    	unScaleTime();
    	return true;
    }
    
    /**
     * Runs a golden-section search for the time exponent in [0.1, 1.5], with a probe fit through
     * aNLFit at each step. It needs at least four points and ends with a full refit at the best
     * exponent.
     */
    public boolean doOneNonLinearFit( boolean debugIsOn ){
    	double origErrRel = this.relativeError;
    	myLife = null;
    	if( timeData == null) return false;
    	if( timeData.length < 4) return false;
    	// this will do a simple golden mean search on the parameter space of the a in lam = lam_0 *I0**a
    	// where we shall assume that the search space will be 0.1 to 1.5
    	// we will work with variables x0, x1, x2, x3...with the final min. ending up as x1 or x2
    	// and where the allowed "a" values are between x0 and x3...
    	// name some magic numbers...
    	double RMagic = 0.61803399;
    	double CMagic = 1. - RMagic;
    	// Raised only for the search; it is restored before the final fit.
    	this.relativeError = 0.1;
    	// x2 = 0.5 + 0.382*1.0, about 0.882.
    	double x0 = 0.1, x3 = 1.5, x1 = 0.5, x2 = x1 + CMagic*(x3 - x1);
    	double f1 = aNLFit(x1);
    	if(debugIsOn){
    		System.out.println(" Non-Linear fit, with "+ timeData.length + " Pts");
    		// myLife here is the fit just made by aNLFit(x1).
    		System.out.println(" Chisquare Value for Sqrt Lifetime = " + f1 + "Number of Rejected Pts " + myLife.getNumberRejectedPts() );
    	}
    	double f2 = aNLFit(x2);
    	if(debugIsOn){
    		System.out.println(" Chisquare Value for exp = " + x2 + " = " + f2 + "Number of Rejected Pts " + myLife.getNumberRejectedPts());
    	}
    	// Stops when the bracket width falls below 0.001 times the sum of the inner points; with
    	// x1 and x2 near 1, that is about 0.002.
    	while ( Math.abs(x3 - x0) > 0.001 * ( Math.abs(x1) + Math.abs(x2) ) ){
    		// A lower value at x2 drops [x0, x1] and probes a new x2; otherwise [x2, x3] is
    		// dropped and a new x1 is probed. Only one fit is made per pass.
    		if( f2 < f1){ // case 1.
    		   x0 = x1; x1 = x2; x2 = RMagic*x1 + CMagic*x3; f1 = f2; 
    		   f2 = aNLFit(x2);
    		}else{ // case 2
    			// shift to the left
    			x3 = x2; x2 = x1; x1 = RMagic*x2 + CMagic* x0; f2 = f1; f1 = aNLFit(x1);
    		}
    		if(debugIsOn){
    			System.out.println(" Four Pts = " + x0 + "  " +x1 + "  "+x2+"  "+x3);
    			System.out.println(" Chisquare Value  = " + f2 + "Number of Rejected Pts " + myLife.getNumberRejectedPts());
    		}
    	}
    	// we will take the smaller of (x1, f1), (x2, f2) to be the best 
    	double bestExp = 0.1;
    	// The initial 0.1 is always replaced by x1 or x2.
    	if( f1 < f2) {bestExp = x1;}
    	else bestExp = x2;
    	
    	// Redo things with this "best value"
    	// set lifeExponent -> redo the timeData...
    	lifeExponent = bestExp;
    	// lifeExponent stays at bestExp afterwards, so the getters convert lambda with it.
    	scaleTime();
    	this.relativeError = origErrRel;
    	this.myLife = new SimpleLifeTime( valData, timeData, this.relativeError);
    	// but do leave things unscaled:
    	unScaleTime();
    	return true;
    }
    
    public SimpleLifeTime getLife(){ return this.myLife; }
    
    /**
     * Undoes the time power by raising the fitted lambda to 1/lifeExponent. For example, an
     * exponent of 0.5 and a fitted 3 give 9.
     */
    public double getLambda() { 
    	if (myLife == null) return Double.NaN;
    	double lambda = myLife.getLambda();
    	if( Math.abs(lifeExponent - 1.) < 0.001 ) return lambda;
    	return Math.pow(lambda, 1./lifeExponent);
    }
    
    public double getSigLambda(){
    	if (myLife == null) return Double.NaN;
    	double sigLambda = myLife.getSigLambda();
    	double lambda = myLife.getLambda();
    	if( Math.abs(lifeExponent - 1.) < 0.001 ) return sigLambda;
    	// Propagates the error through the derivative of lambda^(1/a), which is
    	// (1/a)·lambda^(1/a−1). For example, a = 0.5, lambda = 3 and sigma = 0.1 give 2·3·0.1 =
    	// 0.6.
    	return (1./lifeExponent )* Math.pow(lambda, 1./lifeExponent - 1.)* myLife.getSigLambda();
    }
    
    /**
     * Returned as fitted, with no exponent conversion.
     */
    public double getInt0() { 
    	if (myLife == null) return Double.NaN;
    	return myLife.getInt0();
    }
    public double getSigInt0(){
    	if (myLife == null) return Double.NaN;
    	return myLife.getSigInt0();
    }
    
    public double getChiSq(){
    	if (myLife == null) return Double.NaN;
    	return myLife.getChiSq();
    }
    
    public double getLifeExponent(){
    	return lifeExponent;
    }
    
    public void deleteRawData(){
    	timeData = null;
    	valData = null;
    }
    
    /**
     * Writes at most 5000 rows, with times to 5 fraction digits and values to 3. It only writes
     * when both a fit and data exist.
     */
    public void writeData(String dirPath, String fName ){
    	if( myLife == null || timeData == null ) return;
    	String text = " time  \t Value \n ";
	    NumberFormat nf = NumberFormat.getNumberInstance();
	    nf.setMaximumFractionDigits(3);
	    NumberFormat nf4 = NumberFormat.getNumberInstance();
	    nf4.setMaximumFractionDigits(5);
    	for(int k = 0; k < timeData.length; k++){
    		text += " " + nf4.format(timeData[k]);
    		text += "\t " + nf.format(valData[k] );
    		text += "\n";
    		if( k + 1 >= 5000 ) break;
    	}
    	utilTmp.spitItOut(dirPath,fName, text);
    }
    public void writeCheckData(String dirPath, String fName ){
    	if( myLife == null || timeData == null ) return;
    	String text = " time  \t Value \n ";
	    NumberFormat nf = NumberFormat.getNumberInstance();
	    nf.setMaximumFractionDigits(3);
	    NumberFormat nf4 = NumberFormat.getNumberInstance();
	    nf4.setMaximumFractionDigits(5);
    	for(int k = 0; k < timeData.length; k++){
    		// Skips a point whose change from the previous raw point exceeds 10% of its own value.
    		// For example, 100 after 85 gives 0.15 and is skipped. The comparison uses the
    		// previous index even when that point was itself skipped.
    		if( k != 0 && (Math.abs(valData[k]- valData[k-1])/valData[k] > 0.1) ) continue;
    		text += " " + nf4.format(timeData[k]);
    		text += "\t " + nf.format(valData[k] );
    		text += "\n";
    		// The limit counts indexes scanned, not rows written.
    		if( k + 1 >= 5000 ) break;
    	}
    	utilTmp.spitItOut(dirPath,fName, text);
    }
    
    // Test procedure
    //=================================================================
    public static void main(String [] args){
    	// lets us something like June 5, or June 9 2003...
    	SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy hh:mm:ss (SSS)" );
    	Date dStart = new Date();
    	Date dStop = new Date();
    	
    	try {  
    		dStart = sdf.parse( "06/07/2003 08:05:11 (000)" );
    	}catch ( Exception exc1){
    		System.out.println( " Bad Start date.. ");
    		System.exit(2);
    	}
     	try {  
    		dStop = sdf.parse( "06/07/2003 08:26:00 (000)" );
    	}catch ( Exception exc2){
    		System.out.println( " Bad Stop date.. ");
    		System.exit(2);
    	}
    	System.out.print( " Testing D44LifeTime , start =" +  dStart.toString() + " stop " + dStop.toString() );
    	String dirPath = "C:\\SDA\\data7\\LifeProt150\\Studies\\";
    	String fileOutName = "L_Jun7_150.txt";
    	File ftmp = new File(dirPath ,fileOutName);
    	if( ftmp.exists() ) ftmp.delete();
    	FileWriter fOut=null;
    	try{
    		fOut = new FileWriter( dirPath + fileOutName);
        }catch( Exception exc){
    	   System.out.println( " Could not open output  File, check directory path name " + dirPath );
    	   return;
       }
        String text1 = " bunch \t LinLife \t sLinLife \t sqrtLife \t errSqrtLife ";
        text1 += " \t expLife \t sExpLife \t ExpExp \n";
    	try{
    		fOut.write(text1); 
    	}catch( Exception exc2){
    		System.out.println( " Could not write to  File, i/o problem " + fileOutName );
    		return;
    	}
    	// Give the format specifiers
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(3);
    	// For bunches 0 and 1, runs a linear fit, filtering, a linear refit, a square-root fit and
    	// the non-linear search. Each bunch's results are written as one tab-separated row.
    	for( int jb = 0; jb < 2; jb++ ){
    	   System.out.println(" For Bunch "  + jb );
    	   System.out.println(" ...... ");
    	   LifeTimeFromD44 d44lt = null;
    	   try{
    	   // A false sqrtFlag makes the constructor do a linear fit.
    	   d44lt = new LifeTimeFromD44(dStart, dStop, true, 'N', jb, false);
    	    }catch( Exception eAll){
    		 System.out.println(" Exception in LifeTimeFromD44, message is " + eAll.getMessage());
    	   }
    	   if( d44lt == null || d44lt.getLife() == null){
    		  System.out.println(" No data! ");
    		  // Ends the whole run at the first bunch without data.
    		  return;
    	   }
    	   System.out.println( " Chisq of LinearFit " + d44lt.getLife().getChiSq() );
    	   double linLife = d44lt.getLife().getLambda();
    	   double errLinLife = d44lt.getLife().getSigLambda();
    	   System.out.println(" LifeTime  " + linLife + " +- "+ errLinLife);
    	   // Keeps values in [5, 300] that are no more than 1.2 times the early average.
    	   int nGdPts = d44lt.filterData( 5., 300., 1.2);
    	   System.out.println(" Number of Pts after filtering " + nGdPts);
    	   d44lt.doOneLinFit();
    	   linLife = d44lt.getLife().getLambda();
      	   errLinLife = d44lt.getLife().getSigLambda();
    	   System.out.println( " Chisq of LinearFit, after filtering  " + d44lt.getLife().getChiSq() );
    	   System.out.println(" LifeTime  " + d44lt.getLife().getLambda() + " +- "+ d44lt.getLife().getSigLambda());
    	   String dirPath2 = "C:\\SDA\\data7\\LifeProt150\\Raw2\\Test77\\";
    	   String file00 = "d" + jb + "-9999.txt";
    	   d44lt.writeCheckData(dirPath2, file00);
    	   d44lt.doOneSqrtFit();
    	   // getLife().getLambda() is the value on the square-root time scale; getLambda() on the
    	   // next lines is the converted one.
    	   double sqrLife = d44lt.getLife().getLambda();
    	   double errSqrLife = d44lt.getLife().getSigLambda();
    	   System.out.println(" Chisq of Sqrt Fit " + d44lt.getLife().getChiSq() );
    	   System.out.println(" LifeTime  "  + d44lt.getLambda() + " +- "+ d44lt.getSigLambda() );
    	   
    	   d44lt.doOneNonLinearFit(false);
    	   // These are fitted on the time^exponent scale, unconverted, and are the values recorded
    	   // in the table row.
    	   double expLife = d44lt.getLife().getLambda();
    	   double errExpLife = d44lt.getLife().getSigLambda();
    	   double expExp = d44lt.getLifeExponent();
    	   System.out.println(" Chisq of Non Linear Fit " + d44lt.getLife().getChiSq() );
    	   System.out.println(" LifeTime  " + d44lt.getLambda() + " +- "+ d44lt.getSigLambda());
    	   System.out.println(" Exponent  = " +  d44lt.getLifeExponent() );
    	   // Releases only the arrays; getters and getLife() still work from myLife.
    	   d44lt.deleteRawData();
    	   String text2 = " " + jb + "\t " + nf.format(linLife);
    	   text2 += "\t " + nf.format(errLinLife);
    	   text2 += "\t " +  nf.format(sqrLife);
    	   text2 += "\t " + nf.format(errSqrLife);
    	   text2 += "\t " + nf.format(expLife);
    	   text2 += "\t " + nf.format(errExpLife );
    	   text2 += "\t " + nf.format(expExp);
    	   text2 += "\n";
    	   try{
    		   fOut.write(text2);
    	   }catch( Exception exc2){
    	       System.out.println( " Could not write to  File, i/o problem " + fileOutName );
    	       return;
    	   }
    	}// bunch number
    	try{
    		fOut.close();
    	}catch(Exception exc3){
    	}
	}
}
