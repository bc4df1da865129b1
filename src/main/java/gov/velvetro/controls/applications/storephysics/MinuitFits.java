/*
 * Fits time-ordered (time, value) samples of a decaying signal to one of five model curves with an
 * AIDA chi-squared fitter, and drops points that sit far from the fitted curve before refitting. A
 * constructor copies the input arrays, setPercentError or setError fills in per-point errors, and
 * filterData can first drop out-of-range points. Each doXFit builds an IDataPointSet from the
 * accepted points through getDPSet, seeds L0 from the largest value found there, and stores the
 * fit in _result. Each doCarefulXFit then calls iterateXFit, which builds a FunctEval from the
 * fitted parameters, lets smartPointReject shrink the shared arrays, refits, and returns the
 * number of points left. All fits share _time, _value, _error, _accept and _result, so every call
 * works on whatever earlier rejections left.
 */
package gov.velvetro.controls.applications.storephysics;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IFitFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;

public class MinuitFits  {
    
    // Fits discrete (time, amplitude) points of decay curves to several
    // model functions, rejecting outlying points between fits.
    
    protected double[] _time = null;
    /**
     * Measured values, index-aligned with _time; both arrays are replaced by shorter copies
     * whenever points are filtered or rejected.
     */
    protected double[] _value = null;
    /**
     * Holds absolute errors: a fraction given to a constructor or to setPercentError is multiplied
     * by each value before it is stored here.
     */
    protected double[] _error = null;      // same order and number of elements as _time and _value
    /**
     * Filled by setPercentError with the spacing of the first two times.
     */
    protected double[] _errorY = null;     // same order and number of elements as _time and _value
    /**
     * The trimming in smartPointReject, smartPointReject0 and filterData leaves this all true, so
     * false entries appear only while a rejection pass is running.
     */
    protected boolean[] _accept = null;      // whether or not to actually use the point
    /**
     * Set to the trimmed array length by smartPointReject and smartPointReject0; the careful fit
     * methods return it.
     */
    protected int _numPointsUsed = 0;        // how many points actually used
    /**
     * A value of -1.0 means getDPSet has not run yet; getMaxValue throws in that state.
     */
    protected double _maxValue = -1.0;       // maximum value
    /**
     * Set by getDPSet from the fall-off after the largest value; -1.0 makes getEstimatedTau throw.
     */
    protected double _estimatedTau = -1.0;
    public final double DEFAULT_PERCENT_ERROR = 0.01;
    /**
     * A positive value is a fraction of each value, a negative one is an absolute error equal to
     * its magnitude; setPercentError refuses zero.
     */
    protected double _percentError = DEFAULT_PERCENT_ERROR;     // percent error to assume in each measurement
    /**
     * Example: in smartPointReject a largest value of 3.0 gives a threshold of 0.3, while 20.0
     * gives 2.0, which is then capped to 0.50.
     */
    protected double minValue = 0.50;    // upper cap on the low-value rejection threshold
    /**
     * Not read by the code in this class.
     */
    protected boolean allowNegLabda;
    
    /**
     * Starting parameter values for the fit function; every doXFit overwrites them, and
     * prettyPrint takes its parameter count from their length.
     */
    protected double[] _initialConditions = null;
    
    /**
     * Used only in the first stage of smartPointReject, where a point passes only if its
     * chi-squared is strictly below this.
     */
    protected double MaximumWeight = 7.0;    // largest weight (X**2/error**2) to allow
    /**
     * Static, so every instance shares it; each public constructor registers itself as the owner.
     */
    protected static Debug dp = new Debug(3);
    protected AidaHelper AH = AidaHelper.getMe();
    /**
     * Latest fit result; every doXFit overwrites it, and the iterate methods, the quality checks
     * and the printing methods read it.
     */
    protected IFitResult _result = null;
    protected IFitter _fitter = null;
    protected IFunction _ourFunction = null;
    /**
     * doElliottFit and doNpNLFit use all three settings; the other fits pass "Chi2" and
     * "noClone=true" as literals and take only FitterName from here.
     */
    protected String FitterName = "minuit";
    protected String FitterType = "Chi2";
    protected String FitterOptions = "noClone=true";
    /**
     * Per-instance factories; the Elliott and NpNL fits create their fitters from fitF, the others
     * from AidaHelper.fitFactory.
     */
    protected IAnalysisFactory fAnalFactory = IAnalysisFactory.create();
    protected IFitFactory fitF = fAnalFactory.createFitFactory();
    
    // Used as the maximum time when no limit is given
    private static final double REALLY_BIG_NUMBER = 9999999999.99;

    /**
     * Leaves every array null: filterData then returns 0 straight away, and a fit needs the arrays
     * to be filled first.
     */
    protected MinuitFits() {}

    /**
     * Copies both arrays, so later trimming never changes the caller's data; errors stay null
     * until setPercentError, setError or the first fit fills them. Arrays of unequal length, or
     * empty ones, throw ArithmeticException.
     */
    public MinuitFits(double[] t, double[] v) {
	if((t.length != v.length) || (t.length*v.length == 0)) {
	    throw new java.lang.ArithmeticException("Lengths of both arrays must be positive and identical!");
	}
	_time = new double[t.length];
	_value= new double[v.length];
	_accept= new boolean[t.length];
	java.util.Arrays.fill(_accept,true);
	for(int i=0; i<t.length; i++) {
	    _time[i] = t[i];
	    _value[i] = v[i];
	}
	dp.setOwner(this);
    }

    // In this constructor, numElements is the number of points that will be used.
    public MinuitFits(double[] t, double[] v, int numElements) {
	if((t.length < numElements) || (v.length < numElements)) {
	    throw new java.lang.ArithmeticException("The specified number of elements in the t and v arrays are inconsistent with the length of these arrays");
	}
	_time = new double[numElements];
	_value= new double[numElements];
	_accept = new boolean[numElements];
	java.util.Arrays.fill(_accept,true);
	for(int i=0; i<numElements; i++) {
	    _time[i] = t[i];
	    _value[i] = v[i];
	}
	dp.setOwner(this);
    }
    
    /**
     * Passes error to setPercentError: a positive value is a fraction of each value, a negative
     * one is an absolute error, and zero throws.
     */
    public MinuitFits(double[] t, double[] v, double error) {
        this(t,v);
	setPercentError(error);
    }

    
    /**
     * Each entry of e is taken as a fraction and turned into an absolute error e[i]*v[i] with its
     * sign dropped; e.g. e 0.03 with v -20 gives 0.6. _errorY stays null, so a later
     * setPercentError call reallocates both error arrays.
     */
    public MinuitFits(double[] t, double[] v, double[] e) {
	if((t.length != v.length) || (t.length != e.length) || (t.length*v.length*e.length == 0)) {
	    throw new java.lang.ArithmeticException("Lengths of all three arrays must be positive and identical!");
	}
	_time = new double[t.length];
	_value= new double[v.length];
	_error = new double[e.length];
	for(int i=0; i<t.length; i++) {
	    _time[i] = t[i];
	    _value[i] = v[i];
	    _error[i] = e[i]*v[i];
	    if(_error[i] < 0.0) {
	        _error[i] = -_error[i];     // negative error is never legal
	    }
	}
	_accept= new boolean[t.length];
	java.util.Arrays.fill(_accept,true);
	dp.setOwner(this);
    }
    
    
    /** Defaults to 7.0
	Sets the maximum chi-squared (X**2/sigma**2) allowed for a data point
        during the smartPointReject phase.  Default value is 7.0.  Points worse than that are rejected.
    */
    public void setMaximumWeight(double w) {
        // Zero or a negative weight throws, so the first-stage cut in smartPointReject always has
        // a positive bound.
        if(w > 0.0) {
	    MaximumWeight = w;
	}
	else {
	    throw new java.lang.ArithmeticException("Weight must be positive");
	}
    }
    
    
    /**
     * Only the engine name changes; every fit method reads it when it creates its fitter, so it
     * takes effect from the next fit.
     */
    public void setFitter(String s) {
        FitterName = s;
    }
    

    /** Default is 0.01, resulting in 1% errors for each measurement */
    public void setError() {
        setPercentError(DEFAULT_PERCENT_ERROR);
    }
    
    // The Percentage error is the error of each value, stated as a fraction
    // of the value.  A negative argument sets an absolute error instead.
    public void setPercentError(double percent) {
        // The new value is stored before it is checked, so a zero argument leaves _percentError at
        // zero when the exception below is thrown.
        _percentError = percent;

	// If either array is missing, both are allocated at the current length of _value; otherwise
	// the existing arrays are reused.
	if(_error == null || _errorY == null) {
	    _error = new double[_value.length];
	    _errorY = new double[_value.length];
	}
	for(int i=0; i<_errorY.length; i++) {
	   // _errorY is just a rough guess of the time interval. CURRENTLY NOT USED
	    _errorY[i] = _time[1]-_time[0] ;
	}
        // Example: a fraction of 0.03 and a value of 40 give an error of 1.2, and an argument of
        // -0.5 gives 0.5 for every point.
        if(_percentError > 0.0) {
            dp.pln(1,"Setting all errors to "+(100.0*_percentError)+"% of each value");
	    for(int i=0; i<_value.length; i++) {
		_error[i] = _percentError * _value[i];
	    }
	}
	else if(_percentError < 0.0) {
	    dp.pln(1,"Setting all errors to "+(-_percentError));
	    for(int i=0; i<_value.length; i++) {
		_error[i] = -_percentError;
	    }
	}
	else {
	    throw new java.lang.ArithmeticException("Cannot have a percentage error of zero!");
	}
    }

    /**
     * Copies the caller's array; every doXFit replaces it with its own starting values, so it only
     * affects code that reads _initialConditions before the next fit, such as prettyPrint.
     */
    public void setInitial(double[] in) {
        _initialConditions = new double[in.length];
	System.arraycopy(in,0,_initialConditions,0,in.length);
    }

    /**
     * After this, prettyPrint needs a fit to run again, because it reads the length of this array.
     */
    public void newFit() {
        _initialConditions = null;
    }


    /** returns number of points used in fit */
    public int doCarefulElliottFit() {
    	// If the first fit throws, points that are infinite or below 1% of the largest value
    	// (threshold capped at minValue) are removed with smartPointReject0 and the fit is tried
    	// again; a second failure returns 0. The large time limit takes in every point with a
    	// smaller time.
    	try {
    	    doElliottFit();
    	}
    	catch (Exception ex) {
    	    System.out.println(" Exception: "+ex);
            int nzeros = smartPointReject0(9999999.9);
	    System.out.println(" Filtered out "+nzeros+" points and trying fit again...");
    	    try {
    		doElliottFit();
    	    }
    	    catch (Exception ex1) {
    		System.out.println(" Exception: "+ex1);
		ex1.printStackTrace();
    		return 0;
    	    }
    	}
    	
    	// Iterating is done in its own try block, separate from the initial fit.
    	try {
    	    // One rejection-and-refit pass; a quality at or below zero, or above 100, gets exactly
    	    // one more pass, and the result is kept either way.
    	    iterateElliottFit();
    	    double q = _result.quality();
    	    if(q <= 0.0 || q > 100.0) {
    		dp.pln(0,"Terrible fit quality: "+df.format(q)+" We'll try again");
    		iterateElliottFit();
    		 q = _result.quality();
    	    }
    	    dp.pln(1,"Final fit quality: "+df.format(q));
    	}
    	catch (Exception ex) {
    	    System.out.println(" Exception: "+ex);
	    ex.printStackTrace();
    	    return 0;
    	}
    	// Count of points left after the last rejection pass.
    	return _numPointsUsed;
    }

    /** returns number of points used in fit */
    public int doCarefulElliottFit(double maxWeight) {
        // A non-positive weight throws here, before any fit is tried.
        setMaximumWeight(maxWeight);
	return doCarefulElliottFit();
    }

    /*
     * Fits the accepted points to the modified exponential
     * L0*exp(-t/(TAU+C1*t**C2)).  getResults() returns the
     * most recent fit result.
     */
    public void doElliottFit() {
    	// When no errors have been set, each error defaults to 1% of its value.
    	if(_error == null) {
	    setError();
	}
        _fitter = fitF.createFitter(FitterType,FitterName,FitterOptions);
        // Building the point set also sets _maxValue and _estimatedTau, which the starting values
        // below read, so this must come first.
        IDataPointSet _dataPointSet=getDPSet(0.0);
	boolean early = false;
	// Fewer than 60 accepted points go down the two-step path with C1 tied to C2; e.g. 59 points
	// take the else branch and 60 take this one.
	if(_dataPointSet.size() < 60) {
	   early = true;
	}
    	if(!early) {
    	    _ourFunction = ElliottF.getIFunction();
    
    	    // Starting values: L0 at the largest accepted value, TAU from getEstimatedTau (never
    	    // below 10), C1 at 2.0 and C2 at 0.5.
    	    _initialConditions = new double[4];
    	    _initialConditions[0] = getMaxValue();
    	    _initialConditions[1] = getEstimatedTau();
    	    _initialConditions[2] = 2.0;
    	    _initialConditions[3] = 0.5;
	    
            System.out.println("Estimated max and tau: "+_initialConditions[0]+" & "+_initialConditions[1]);
	    // Set allowed ranges and step sizes for each parameter.
	    _fitter.fitParameterSettings("L0").setBounds(0.8*_initialConditions[0],4.0*_initialConditions[0]);
	    _fitter.fitParameterSettings("TAU").setBounds(0.5,5.0*_initialConditions[1]);
	    _fitter.fitParameterSettings("C1").setBounds(0.25,8.0);
	    _fitter.fitParameterSettings("C2").setBounds(0.2,2.0);
    	    _fitter.fitParameterSettings("L0").setStepSize(1.0);
    	    _fitter.fitParameterSettings("TAU").setStepSize(0.5);
    	    _fitter.fitParameterSettings("C1").setStepSize(0.1);
    	    _fitter.fitParameterSettings("C2").setStepSize(0.05);
    	    _ourFunction.setParameters(_initialConditions);
    	    _ourFunction.value(_time);
    	    _result = _fitter.fit(_dataPointSet, _ourFunction);
    	}
    	else {  // Small data sets: C1 is tied to C2 as 18.75*exp(-4.20*C2) for the first fit,
    	        // then set from that fit and held fixed for the second fit.
		
    	      _ourFunction = AidaHelper.functionFactory.createFunctionFromScript
	                           ("Modified Exponential Early",1,"L0*exp(-x[0]/(TAU+18.75*exp(-4.20*C2)*pow(x[0],C2)))",
				     "L0,TAU,C1,C2","Modified Exponential");
	      // TAU starts at a fixed 4.0 rather than at the estimated tau, so its upper bound below
	      // is 20; C1 gets no bounds or step size on this path.
	      _initialConditions = new double[4];
              _initialConditions[0] = getMaxValue();
              _initialConditions[1] = 4.0;
	          
              _initialConditions[2] = 999.0;
	          // Placeholder; replaced after the first fit.
              _initialConditions[3] = 0.5;
	          
              System.out.println("Estimated max and tau: "+_initialConditions[0]+" & "+_initialConditions[1]);

              // L0 has the same bounds as in the large-set path: 0.8 to 4 times the largest
              // accepted value.
              _fitter.fitParameterSettings("L0").setBounds(0.8*_initialConditions[0],4.0*_initialConditions[0]);
              _fitter.fitParameterSettings("TAU").setBounds(0.5,5.0*_initialConditions[1]);
              _fitter.fitParameterSettings("C2").setBounds(0.2,2.0);

              _fitter.fitParameterSettings("L0").setStepSize(1.0);
              _fitter.fitParameterSettings("TAU").setStepSize(0.5);
	      _fitter.fitParameterSettings("C2").setStepSize(0.05);
	      _ourFunction.setParameters(_initialConditions);
              _ourFunction.value(_time);
              _result = _fitter.fit(_dataPointSet, _ourFunction);

              // Set C1 from the fitted C2 and refit with C1 fixed.
              double fitC2 = 18.75*Math.exp(-4.20*getResults().fittedParameters()[3]);
              // Only C1 changes: L0, TAU and C2 restart from the same starting values as the first
              // fit, not from its fitted values.
              _initialConditions[2] = fitC2;
	      _ourFunction.setParameters(_initialConditions);
	      // Holds C1 at the computed value for the second fit; doElliottFit creates a new fitter
	      // on every call, so this setting does not carry over to later fits.
	      _fitter.fitParameterSettings("C1").setFixed(true);

              _ourFunction.value(_time);
              _result = _fitter.fit(_dataPointSet, _ourFunction);
    	}
	java.lang.Runtime.getRuntime().gc();
    }

    
    // -----------------------------  methods for iterating a fit ---------------------------
    
    /** Rejects points far from the current fit and refits.
    @return true if any points rejected and a new fit done
    */
    private boolean iterateElliottFit() {
    	// Throws AssertionError if no fit has been stored yet.
    	if(_result == null) {
    	    throw new AssertionError("Must perform a fit before calling this iterate method");
    	}
    	// Parameters are read by position, in the order L0, TAU, C1, C2 of the function's
    	// parameter list.
    	double L0   = getResults().fittedParameters()[0];
    	double TAU = getResults().fittedParameters()[1];
    	double C1  = getResults().fittedParameters()[2];
    	double C2  = getResults().fittedParameters()[3];
    	
    	ElliottF elliott = new ElliottF(L0,TAU,C1,C2);
    	// smartPointReject trims the shared arrays in place, so doElliottFit refits only the
    	// surviving points, and a repeat call rejects from that smaller set.
    	int rejected = smartPointReject(elliott);
    	if(rejected > 0) {
    	    dp.pln(1,"Rejecting "+rejected+" points");
    	    dp.pln(1,"Refitting ...");
    	    // Refits once; whether more points should go is checked only on the next call.
    	    doElliottFit();
    	    return true;
    	}
    	else {
    	    return false;
    	}
    } // ---------------------------------------------------------------------------------
    

    /**
     * Unlike the Elliott and Vladimir #2 wrappers, a failed first fit is not retried after
     * smartPointReject0; any exception returns 0.
     */
    public int doCarefulVladimirFit1() {
    	try {
            doVladimirFit1();
            iterateVladimirFit1();
	    double q = _result.quality();
    	    if(q <= 0.0 || q > 100.0) {
    		dp.pln(0,"Terrible fit quality: "+df.format(q)+" We'll try again");
    		iterateVladimirFit1();
    		 q = _result.quality();
    	    }
    	    dp.pln(1,"Final fit quality: "+_result.quality());
        }
        catch (Exception ex) {
            System.out.println(" Exception: "+ex);
	    ex.printStackTrace();
	    return 0;
    	}
        return _numPointsUsed;
    }

    public int doCarefulVladimirFit1(double maxWeight) {
        setMaximumWeight(maxWeight);
	return doCarefulVladimirFit1();
    }

    public void doVladimirFit1() {
    	if(_error == null) {
	    setError();
	}
        _fitter = AidaHelper.fitFactory.createFitter("Chi2", FitterName,"noClone=true");
        // Three-parameter curve L0/(1+t/(TAU*C1))^C1.
        _ourFunction = Vladimir1F.getIFunction();
        IDataPointSet _dataPointSet=getDPSet(0.0);
    	// TAU starts at 10 with bounds 0 to 50, and C1 at 1 with bounds 0 to 5; L0 starts and is
    	// bounded as in the other fits.
    	_initialConditions = new double[3];
	_initialConditions[0]  = getMaxValue();
    	_initialConditions[1]  = 10.0;
        _initialConditions[2]  = 1.0;
    	
        _fitter.fitParameterSettings("L0").setBounds(0.8*_initialConditions[0],4.0*_initialConditions[0]);
        _fitter.fitParameterSettings("TAU").setBounds(0.0,5.0*_initialConditions[1]);
        _fitter.fitParameterSettings("C1").setBounds(0.0,5.0*_initialConditions[2]);
        _fitter.fitParameterSettings("L0").setStepSize(1.0);
        _fitter.fitParameterSettings("TAU").setStepSize(0.5);
        _fitter.fitParameterSettings("C1").setStepSize(0.1);
    	
    	_ourFunction.setParameters(_initialConditions);
    	_ourFunction.value(_time);
    	_result = _fitter.fit(_dataPointSet, _ourFunction);
	java.lang.Runtime.getRuntime().gc();
    }

    // ---------------------------------------------------------------------------------
    private boolean iterateVladimirFit1() {
    	if(_result == null) {
    	    throw new AssertionError("Must perform a fit before calling this iterate method");
    	}
    	// Parameters are read by name here, so the order of the parameter list does not matter.
    	double L0   = getResults().fittedParameter("L0");
    	double TAU = getResults().fittedParameter("TAU");
    	double C1  = getResults().fittedParameter("C1");
    	
    	Vladimir1F vladimir = new Vladimir1F(L0,TAU,C1);
    	int rejected = smartPointReject(vladimir);
    	if(rejected > 0) { 
	    dp.pln(1,"Rejecting "+rejected+" points (MaximumWeight="+MaximumWeight+")");
    	    dp.pln(1,"Refitting ...");
    	    doVladimirFit1();
    	    return true;
    	}
    	else {
    	    return false;
    	}
    }

    /**
     * maxTime limits both the fit and the rejection pass; any exception, including one from the
     * first fit, returns 0 with no retry.
     */
    public int doCarefulExpFit(double maxTime) {
    	try {
    	    doExpFit(maxTime);
    	    iterateExpFit(maxTime);
            double q = _result.quality();
    	    if(q <= 0.0 || q > 100.0) {
    		dp.pln(0,"Terrible fit quality: "+df.format(q)+" We'll try again");
    		iterateExpFit(maxTime);
    		 q = _result.quality();
    	    }
    	    dp.pln(1,"Final fit quality: "+_result.quality());
    	}
    	catch (Exception ex) {
    	    System.out.println(" Exp fit failed: "+ex);
    	    return 0;
    	}
        return _numPointsUsed;
    }

    /** maxWeight is largest weight allowed on a data point.*/
    public int doCarefulExpFit(double maxTime, double maxWeight) {
        setMaximumWeight(maxWeight);
	return doCarefulExpFit(maxTime);
    }
    
    
    /** Fit the data up to maxTime to an exponential equation.  
    The results of the fit are saved in _result.
    L0 is bounded around the maximum value, TAU between 0 and 20 times its initial value.
    */
    public void doExpFit(double maxTime) {
    	if(_error == null) {
	    setError();
	}
        _fitter = AidaHelper.fitFactory.createFitter("Chi2", FitterName,"noClone=true");
        _ourFunction = ExpF.getIFunction();
        // Only accepted points with a time at or below maxTime go into the fit; getDPSet treats
        // zero or a negative limit as no limit.
        IDataPointSet _dataPointSet=getDPSet(maxTime);
    	_initialConditions = new double[2];
	
	_initialConditions[0]  = getMaxValue();
    	// TAU starts at 10, so its bounds below run from 0 to 200.
    	_initialConditions[1]  = 10.0;
    	_ourFunction.setParameters(_initialConditions);
    	_ourFunction.value(_time);
	dp.pln(3,"Fit boundaries: L0 "+(0.8*_initialConditions[0])+" - "+
		 (4.0*_initialConditions[0])+", TAU 0 - "+(20.0*_initialConditions[1]));
        _fitter.fitParameterSettings("L0").setBounds(0.8*_initialConditions[0],4.0*_initialConditions[0]);
        _fitter.fitParameterSettings("TAU").setBounds(0.0,20.0*_initialConditions[1]);

        _fitter.fitParameterSettings("L0").setStepSize(1.0);
        _fitter.fitParameterSettings("TAU").setStepSize(0.5);

    	_result = _fitter.fit(_dataPointSet, _ourFunction);
	java.lang.Runtime.getRuntime().gc();
    }
    
    // ---------------------------------------------------------------------------------
    private boolean iterateExpFit(double maxTime) {
    	double L0   = getResults().fittedParameters()[0];
    	double TAU = getResults().fittedParameters()[1];
    	
    	ExpF expf = new ExpF(L0,TAU);
    	// Passing maxTime keeps the rejection pass to the same time range as the fit.
    	int rejected = smartPointReject(expf,maxTime);
    	if(rejected > 0) { 
    	    dp.pln(1,"Rejecting "+rejected+" points");
    	    dp.pln(1,"Refitting ...");
    	    doExpFit(maxTime);
    	    return true;
    	}
    	else {
    	    return false;
    	}
    } //----------------------------------------------------------------------------------
    
    
    /**
     * Same retry pattern as doCarefulElliottFit: one retry after smartPointReject0, then 0 if that
     * fails too.
     */
    public int doCarefulVladimirFit2() {
    	 try {
    	      doVladimirFit2();
    	 }
    	 catch (Exception ex) {
    	      System.out.println(" Exception: "+ex);
               int nzeros = smartPointReject0(9999999.9);
    	      System.out.println(" Filtered out "+nzeros+" points and trying fit again...");
    	      try {
    		  doVladimirFit2();
    	      }
    	      catch (Exception ex1) {
    		  System.out.println(" Exception: "+ex1);
    		  return 0;
    	      }
    	 }
    	 
    	 try {
    	    iterateVladimirFit2();
            double q = _result.quality();
    	    if(q <= 0.0 || q > 100.0) {
    		dp.pln(0,"Terrible fit quality: "+df.format(q)+" We'll try again");
    		iterateVladimirFit2();
    		 q = _result.quality();
    	    }
    	    dp.pln(1,"Final fit quality: "+_result.quality());
    	}
    	catch (Exception ex) {
    	     System.out.println(" Exception: "+ex);
    	     return 0;
    	}
    	 return _numPointsUsed;
    }

    public int doCarefulVladimirFit2(double maxWeight) {
        setMaximumWeight(maxWeight);
	return doCarefulVladimirFit2();
    }

    public void doVladimirFit2() {
    	if(_error == null) {
	    setError();
	}
        _fitter = AidaHelper.fitFactory.createFitter("Chi2",FitterName,"noClone=true");
        _ourFunction = Vladimir2F.getIFunction();
        IDataPointSet _dataPointSet=getDPSet(0.0);
    	// TAU starts at 10 with fixed bounds 0.5 to 15, C1 at 1 with bounds 0.5 to 2, and C2 at
    	// 0.02 with bounds 0 to 0.05.
    	_initialConditions = new double[4];
    	_initialConditions[0] = getMaxValue();
    	_initialConditions[1] = 10.0;
    	_initialConditions[2] = 1.0;
    	_initialConditions[3] = 0.02;

        _fitter.fitParameterSettings("L0").setBounds(0.8*_initialConditions[0],4.0*_initialConditions[0]);
        _fitter.fitParameterSettings("TAU").setBounds(0.5,15.0);
        _fitter.fitParameterSettings("C1").setBounds(0.5,2.0);

        _fitter.fitParameterSettings("C2").setBounds(0.0,0.05);
        _fitter.fitParameterSettings("L0").setStepSize(1.0);
        _fitter.fitParameterSettings("TAU").setStepSize(0.5);
        _fitter.fitParameterSettings("C1").setStepSize(0.1);
        _fitter.fitParameterSettings("C2").setStepSize(0.1);

    	_ourFunction.setParameters(_initialConditions);
    	_ourFunction.value(_time);
    	_result = _fitter.fit(_dataPointSet, _ourFunction);
	java.lang.Runtime.getRuntime().gc();
    }

    // ---------------------------------------------------------------------------------
    private boolean iterateVladimirFit2() {
    	if(_result == null) {
    	    throw new AssertionError("Must perform a fit before calling this iterate method");
    	}
    	// Parameters are read by position: L0, TAU, C1, C2.
    	double L0   = getResults().fittedParameters()[0];
	double TAU = getResults().fittedParameters()[1];
	double C1  = getResults().fittedParameters()[2];
	double C2  = getResults().fittedParameters()[3];
	
        Vladimir2F funct = new Vladimir2F(L0,TAU,C1,C2);
    	int rejected = smartPointReject(funct);
    	if(rejected > 0) { 
    	    dp.pln(1,"Rejecting "+rejected+" points");
    	    dp.pln(1,"Refitting ...");
    	    doVladimirFit2();
    	    return true;
    	}
    	else
    	{
    	    return false;
    	} // ----------------------------------------------------------------------------------
    }


    /**
     * There is no try block, so a failing fit or rejection pass throws to the caller instead of
     * returning 0.
     */
    public int doCarefulNpNLFit() {
    	doNpNLFit();
    	iterateNpNLFit();
    	double q = _result.quality();
        if(q <= 0.0 || q > 100.0) {
    	    dp.pln(0,"Terrible fit quality: "+df.format(q)+" We'll try again");
    	    iterateNpNLFit();
    	    q = _result.quality();
    	}
    	dp.pln(1,"Final fit quality: "+_result.quality());
    	return _numPointsUsed;
    }
    
    public void doNpNLFit() {
    	if(_error == null) {
	    setError();
	}
        _fitter = fitF.createFitter(FitterType,FitterName,FitterOptions);
        IDataPointSet _dataPointSet=getDPSet(0.0);
        // Decay plus a constant offset: L0*exp(-t/TAU)+C.
        _ourFunction = NpNLF.getIFunction();

    	// TAU starts at 1.0 with bounds 0 to 5, and C at 0.3 with bounds 0 to 50; C gets no step
    	// size.
    	_initialConditions = new double[3];
    	_initialConditions[0] = getMaxValue();
    	_initialConditions[1] = 1.0;
    	_initialConditions[2] = 0.3;

        System.out.println("Estimated max and tau: "+_initialConditions[0]+" & "+_initialConditions[1]);

        _fitter.fitParameterSettings("L0").setBounds(0.8*_initialConditions[0],4.0*_initialConditions[0]);
        _fitter.fitParameterSettings("TAU").setBounds(0.0,5.0*_initialConditions[1]);
        _fitter.fitParameterSettings("C").setBounds(0.0,50.0);
        _fitter.fitParameterSettings("L0").setStepSize(1.0);
        _fitter.fitParameterSettings("TAU").setStepSize(0.1);

    	_ourFunction.setParameters(_initialConditions);
    	_ourFunction.value(_time);
    	_result = _fitter.fit(_dataPointSet, _ourFunction);
	java.lang.Runtime.getRuntime().gc();
    }

    // ---------------------------------------------------------------------------------
    private boolean iterateNpNLFit() {
    	if(_result == null) {
    	    throw new AssertionError("Must perform a fit before calling this iterate method");
    	}
    	double L0   = getResults().fittedParameters()[0];
    	double TAU = getResults().fittedParameters()[1];
    	double C  = getResults().fittedParameters()[2];
    	
    	NpNLF npnl = new NpNLF(L0,TAU,C);
    	int rejected = smartPointReject(npnl);
    	if(rejected > 0) { 
    	    dp.pln(1,"Rejecting "+rejected+" points");
    	    dp.pln(1,"Refitting ...");
    	    doNpNLFit();
    	    return true;
    	}
    	else {
    	    return false;
    	}
    } //----------------------------------------------------------------------------------
    
    /**
     * Null until the first fit; each later fit replaces it.
     */
    public IFitResult getResults() {
	return _result;
    }
    
    /** Send down one parameter, which is the maximum time.  If the max time is zero or negative, then result always includes all points */
    public IDataPointSet getDPSet(double m) {
	return getDPSet("title","label",m);
    }
    
    
    /** Send down one parameter, which is the maximum time.  If the max time is zero or negative, then result always includes all points */
    public IDataPointSet getDPSet(String title, String dataLabel, double maxTime) {
    	// Each point has two coordinates: the time, and the value with equal plus and minus errors
    	// taken from _error.
    	IDataPointSet dps=AidaHelper.DPSetFactory.create(title,dataLabel,2);
    	if(maxTime <= 0.0) {
	    maxTime = REALLY_BIG_NUMBER;
	}
	// The search starts from the first stored point whether or not it is accepted, and reads index
	// 1, so at least two points are needed.
	_maxValue = _value[0];
	double nextValue = _value[1];
	double dt = _time[1]-_time[0];
	int newIndex = 0;
	for(int i=0; i<_accept.length; i++) {
	    if(!_accept[i]) {
		continue;
	    }
	    if(!(_time[i] <= maxTime)) {
            continue;
	    }
	    dps.addPoint();
	    IDataPoint dp = dps.point(newIndex);
	    if(_error[newIndex] < 0.0) {
	        _error[newIndex] = -_error[newIndex];
	    }
	    dp.coordinate(0).setValue(_time[i]);
	    dp.coordinate(1).setValue(_value[i]);
	    dp.coordinate(1).setErrorPlus(_error[i]);
	    dp.coordinate(1).setErrorMinus(_error[i]);
	    // On each new maximum, nextValue becomes the following value (or the same one at the end
	    // of the array) and dt the time from the first point to the following one.
	    if(_value[i] > _maxValue) {
		_maxValue = _value[i];
                try {
                    nextValue = _value[i+1];
	        }
		catch (ArrayIndexOutOfBoundsException e) {
		    nextValue = _value[i];
		}
		dt = _time[Math.min(i+1,_time.length-1)]-_time[0];
	    }
	    newIndex++;
	}
	// Decay time from the drop after the peak, tau = dt*max/(max-next); e.g. max 100, next 90 and
	// dt 2 give 20. Equal values give infinity.
	_estimatedTau = 1.0/((_maxValue-nextValue)/dt/_maxValue);
	return dps;
    }
    
    /**
     * Reflects the most recent getDPSet call, including its time limit.
     */
    public double getMaxValue() {
	 if(_maxValue == -1.0) {
	     throw new java.lang.IllegalArgumentException("Must call getDPSet() before calling getMaxValue()");
	 }
	 return _maxValue;
    }

    /**
     * Clamps the estimate to at least 10 and stores the clamped value; e.g. an estimate of 4, or a
     * negative one, becomes 10.
     */
    public double getEstimatedTau() {
    	 if(_estimatedTau == -1.0) {
    	     throw new java.lang.IllegalArgumentException("Must call getDPSet() before calling getEstimatedTau()");
    	 }
	 if(_estimatedTau < 10.0) {
	     _estimatedTau = 10.0;
	 }
    	 return _estimatedTau;
    }
    
    
    public String prettyPrint() {
	// Reads the length before checking _result, so _initialConditions must be set even when no fit
	// exists; with no fit it returns an empty string.
	int nDim = _initialConditions.length;
	String retval = "";
        DecimalFormat g = new DecimalFormat("###0.000");
	if(_result != null) {
	    retval += "  Fit is valid: "+_result.isValid()+", ChiSquared="+_result.quality()+"\n";
            retval += "Param#\tName\tValue\tError\n";
	    for(int i=0; i<nDim; i++) {
                retval += i+"\t";
                retval += _result.fittedParameterNames()[i]+"\t";
                retval += g.format(_result.fittedParameters()[i])+" \t";
                retval += g.format(_result.errors()[i])+"\n";
            }
	    retval += "Covariance matrix:\n";
	    for(int i=0; i<nDim; i++) {
		for(int j=0; j<nDim; j++) {
	            retval += g.format(_result.covMatrixElement(i,j))+"\t";
		}
		retval += "\n";
	    }
	}
	return retval;
    }
    
    
    /**
     * Unlike prettyPrint, takes the parameter count from the result itself and also lists the
     * asymmetric errors, ndf and engine name.
     */
    @Override
    public String toString() {
	String retval = "MinuitFit dump:\n";
        DecimalFormat g = new DecimalFormat("###0.000");
	if(_result != null) {
	    retval += "  Minuit results: [[ "+_result.toString()+" ]]\n";
	    retval += "  Fit is valid: "+_result.isValid()+", ChiSquared="+_result.quality()+"\n";
	    retval += "Param#\tName\tValue\tError\tE+\tE-\n";
	    // This prints every fitted parameter of the fit.
	    int nPar = _result.fittedParameters().length;
	    for(int i=0; i<nPar; i++) {
	       retval += i+"\t";
	       retval += _result.fittedParameterNames()[i]+"\t";
	       retval += g.format(_result.fittedParameters()[i])+" \t";
	       retval += g.format(_result.errors()[i])+"\t";
	       retval += g.format(_result.errorsPlus()[i])+"\t";
	       retval += g.format(_result.errorsMinus()[i])+"\n";
	    }
	    retval += "Covariance matrix:\n";
	    for(int i=0; i<nPar; i++) {
	        for(int j=0; j<nPar; j++) {
	          retval += g.format(_result.covMatrixElement(i,j))+"\t";
	       }
	        retval += "\n";
	    }
	    retval += "Fitted Function: [[ "+_result.fittedFunction()+" ]]\n";
	    retval += "ndf(): "+_result.ndf()+"\n";
            retval += "Fit method name: "+_result.fitMethodName()+"\n";
            retval += "Engine name: "+_result.engineName()+"\n";
	}
	else {
	     retval += "  Minuit results: [[ null ]] \n";
	}
	
	return retval;
    }
    
    /**
     * Two-decimal format used in log messages.
     */
    static private final DecimalFormat df = new DecimalFormat("###0.00");
    /** Decides whether to accept or reject a point for fitting.
    Rejects points with infinite values, points below the low value threshold, and
    points with X**2/error**2 >= MaximumWeight.
    If that rejects more than a quarter of the points, the chisq cut is replaced by
    biggest_chisq/100.  If that still rejects too many, points that drop below half of the
    previous accepted value are rejected instead (requires points sorted in time order).
    If that also rejects too many, only infinite and too-small points are rejected.
    */
    public int smartPointReject(FunctEval f) {
    	// The time limit is large enough to take in every point with a smaller time.
    	return smartPointReject(f, 9999999.9);
    }

    
    // The arrays are resized to hold only the accepted points
    public int smartPointReject(FunctEval f, double maxTime) {
    	int nPtsOK = 0;
    	int nReject = 0;
    	double sumChisq = 0.0;
    	// A fresh all-false mask; a point is set true only when it passes a stage.
    	_accept = new boolean[_time.length];
    	java.util.Arrays.fill(_accept,false);
    	// Next, get the maximum and minimum values for use below
    	double vmax = 0.0;
    	double vmin = 99999.0;
    	// The loop stops at the first time past maxTime, so the extremes come from the points
    	// before it; this assumes times increase.
    	for(int i=0; i<_time.length; i++) {
	    if(!(_time[i] <= maxTime)) {
	        break;
	    }
            if(_value[i] > vmax) {
    		vmax = _value[i];
            }
            if(_value[i] < vmin) {
    		vmin = _value[i];
    	    }
	}
	double minV = 0.0;
	if(vmin >= 0.0) {
    	    // Take out values below 10% of the maximum, capped at minValue
	    minV = 0.1 * vmax;
	}
	// If any value is negative the threshold stays at 0 and only infinities are cut; otherwise it
	// is 10% of the largest value, capped: 3.0 gives 0.3, 20.0 gives 0.50.
	if(minV > minValue) {
	    minV = minValue;
	}
	
	double biggest = 0.0;
    	for(int i=0; i<_time.length; i++) {
	    if(!(_time[i] <= maxTime)) {
	        break;
	    }
    	    // Points failing the size or infinity test count as rejects but do not feed biggest.
    	    if((Math.abs(_value[i]) >= minV) && !Double.isInfinite(_value[i]) ) {
                double vv = f.evaluate(_time[i]);
                // Chi-squared of one point, ((value - model)/error)^2; e.g. value 52, model 50 and
                // error 1 give 4, which passes the default cut of 7.
                double chisq = Math.pow((_value[i]-vv)/_error[i],2.0);
                if(chisq < MaximumWeight) {
    		    _accept[i] = true;
    		    nPtsOK++;
		    sumChisq += chisq;
                }
                else {
		    dp.pln(4,"Reject pt #"+i+": (chisq, t, v, e, eval): ("+
		             df.format(chisq)+", "+df.format(_time[i])+
    		             ", "+df.format(_value[i])+", "+df.format(_error[i])+
		             ", "+df.format(vv)+")");
                    nReject++;
                }
		// biggest includes rejected points, so the fallback cut below is set by the worst point
		// seen.
		if(chisq > biggest) {
		     biggest = chisq;
		}
            }
            else {
                nReject++;
    	    }
        }
	
	
	// More than a quarter rejected, using integer division, triggers the looser cut.
	if((nReject > _time.length/4)) {  
	    // Next, accept only points with chisq smaller than biggest_chisq/100.
	    // If there are still too many rejects, we sweep for a big drop in values.
	    dp.pln(0,"Would reject "+nReject+" points from straight chisq cut.  "+
	            "That is more than one-fourth of all the points!");
	    java.util.Arrays.fill(_accept,false);
	    nPtsOK = 0;
	    nReject = 0;
    	    for(int i=0; i<_time.length; i++) {
	        if(!(_time[i] <= maxTime)) {
		    break;
		}
    	        if((Math.abs(_value[i]) >= minV) && !Double.isInfinite(_value[i]) ) {
                    double vv = f.evaluate(_time[i]);
                    double chisq = Math.pow((_value[i]-vv)/_error[i],2.0);
                    // Example: if the worst point had a chi-squared of 900, points below 9 pass.
                    if(chisq < biggest/100.0) {
    			_accept[i] = true;
    			nPtsOK++;
			sumChisq += chisq;
                    }
                    else {
		        dp.pln(4,"Re-reject pt #"+i+": value="+df.format(_value[i])+
		          ", chisq ("+df.format(chisq)+") bigger than biggest/100");
                        nReject++;
    	             }
    	        }
    	        else {
		    dp.pln(4,"Re-reject pt #"+i+", value ("+ df.format(_value[i])+ 
		      ") is too big or too small");
                    nReject++;
                }
	    }
	    if((nReject > _time.length/4)) {
	        dp.pln(0,"Would reject "+nReject+" point via biggest_chisq/100 criterion.  "+
		         "That is still too many points--look for a sudden dropoff");
	        java.util.Arrays.fill(_accept,false);
	        nPtsOK = 0;
	        nReject = 0;
	        // Sentinel meaning no point has been accepted yet.
	        double lastValue = -99999.9;
	    
    	        for(int i=0; i<_time.length; i++) {
	            if(!(_time[i] <= maxTime)) {
		        break;
		    }
		    // Reject a point whose value is less than half of the
		    // previous accepted value
		    
    	            if((Math.abs(_value[i]) >= minV) && !Double.isInfinite(_value[i]) ) {
		        // The first point passing the value cut is accepted and sets lastValue. After that, a point
		        // below half the last accepted value is rejected; after 40, anything under 20
		        // goes.
		        if(lastValue != -99999.9) {
			    // Example: after an accepted 10, a 4.9 is rejected, while a 6 is accepted and
			    // becomes the new reference, so gradual decay passes but a sudden halving does
			    // not.
			    if(_value[i] < 0.5*lastValue) {
			        dp.pln(4,"Re-RE-reject pt #"+i+", value ("+df.format(_value[i])+
		                  "), previous value ("+ df.format(lastValue)+")");
                                nReject++;
			    }
			    else {
                                nPtsOK++;
		                lastValue = _value[i];
				_accept[i] = true;
			    }
			}
			else {
                                nPtsOK++;
		            lastValue = _value[i];
				_accept[i] = true;
			}
		    }
		    else {
                        nReject++;
		    }
		}
	    
    	        if(nReject > _time.length/4) {
		    // Give up on the other criteria: throw away only infinite points
		    // and those that are not above minV
		    java.util.Arrays.fill(_accept,true);
	            dp.pln(0,"Would reject "+nReject+" point via 'big drop' criterion.  "+
		         "That is *still* too many points.  \n\tSo we will throw away only the "+
			    "points that are infinite or are less than "+minV);
                    nPtsOK = 0;
                    nReject = 0;
    	            for(int i=0; i<_time.length; i++) {
	                if(!(_time[i] <= maxTime)) {
		            break;
		        }
    	                // In this stage a value exactly equal to minV counts as too small.
    	                if((Math.abs(_value[i]) <= minV) || Double.isInfinite(_value[i]) ) {
		            nReject++;
			    _accept[i] = false;
		            dp.pln(4,"Re-re-*RE*-reject pt #"+i);
			}
			else {
                            nPtsOK++;
			    _accept[i] = true;
			}
		    }
		}
	    }
	}
	
	// Now trim the arrays down to the accepted points. The last stage keeps the points past
	// maxTime, so they are counted from _accept.
	nPtsOK = 0;
	// Counts from the mask rather than from nPtsOK, so points past maxTime that the last stage
	// kept are included.
	for(int i=0; i<_accept.length; i++) if(_accept[i]) nPtsOK++;
    	double[] temp_t = new double[nPtsOK];
	double[] temp_v = new double[nPtsOK];
	double[] temp_e = new double[nPtsOK];
	boolean[] temp_a = new boolean[nPtsOK];
	java.util.Arrays.fill(temp_a,true);
	int iNew = 0;
	
	// Time, value and error are copied from the same index, so the three arrays stay aligned.
	for(int i=0; i<_time.length; i++) {
	    if(!_accept[i]) continue;
	    temp_t[iNew] = _time[i];
	    temp_v[iNew] = _value[i];
	    temp_e[iNew] = _error[i];
	    iNew++;
	}
	_time =  temp_t;
	_value = temp_v;
	_error = temp_e;
	_accept = temp_a;
	
	// Every careful wrapper returns this count.
	_numPointsUsed = _time.length;
	
	// nReject counts only the last stage that ran, not every point dropped from the arrays.
	return nReject;
    }
    
    
    
    
    /** Rejects points with infinite values and points below 1 percent of the maximum
    (threshold capped at minValue), then trims the arrays to the accepted points.
    */
    public int smartPointReject0(double maxTime) {
    	// Unlike smartPointReject, this does not evaluate any model, so it can run before a fit
    	// exists.
    	int nPtsOK = 0;
    	int nReject = 0;
    	_accept = new boolean[_time.length];
    	java.util.Arrays.fill(_accept,false);

    	// Next, get the maximum and minimum values for use below
    	double vmax = 0.0;
    	double vmin = 99999.0;
    	for(int i=0; i<_time.length; i++) {
	    if(!(_time[i] <= maxTime)) {
	        break;  // Be very careful all times are in order
	    }
            if(_value[i] > vmax) {
                vmax = _value[i];
            }
            if(_value[i] < vmin) {
                vmin = _value[i];
    	    }
	}
	double minV = 0.0;
	if(vmin >= 0.0) {
	    // 1% here against 10% in smartPointReject, so fewer small points go; e.g. a largest value
	    // of 30 gives a threshold of 0.3.
	    minV = 0.01 * vmax;
	}
	if(minV > minValue) {
	    minV = minValue;
	}
	
    	for(int i=0; i<_time.length; i++) {
	    if(!(_time[i] <= maxTime)) {
	        break;  // Be very careful all times are in order
	    }
    	    if((Math.abs(_value[i]) >= minV) && !Double.isInfinite(_value[i]) ) {
    		_accept[i] = true;
    	        nPtsOK++;
    	    }
    	    else {
                nReject++;
            }
        }
	
	// Now trim the arrays down to the accepted points
    	double[] temp_t = new double[_time.length-nReject];
	double[] temp_v = new double[_time.length-nReject];
	double[] temp_e = new double[_time.length-nReject];
	boolean[] temp_a = new boolean[_time.length-nReject];
	java.util.Arrays.fill(temp_a,true);
	int iNew = 0;
	
	for(int i=0; i<_time.length; i++) {
	    if(!_accept[i]) continue;
	    temp_t[iNew] = _time[i];
	    temp_v[iNew] = _value[i];
	    temp_e[iNew] = _error[i];
	    iNew++;
	}
	_time =  temp_t;
	_value = temp_v;
	_error = temp_e;
	_accept = temp_a;
	
	// Every careful wrapper returns this count after a later rejection pass.
	_numPointsUsed = _time.length;
	
	return nReject;
    }
    
    
    
    /** Call this BEFORE calling smartPointReject().
    Do all the simple cuts with this routine.
    * @param lowLimit     - Low acceptable limit.  All values below this limit are dropped
    * @param highLimit    - High acceptable limit.  All values above this limit are dropped
    * @param maxBeginFactor - Factor to multiply the average of the first few in-range values by;
    *                           values above the result are dropped
    * @return The number of points retained, or 0 if fewer than 3 remain
    */
    public int filterData(double lowLimit, double highLimit, double maxBeginFactor) {
	int nOK = 0;
	double vAverBeg = 0.0;
	// No data means nothing is retained.
	if(_time == null) {
	    return 0;
	}

	// Put this at the start so it isn't thrown off by a first point that is too high
	for(int k=1; k<_time.length; k++) {
	    if((_value[k] < lowLimit) || (_value[k] > highLimit)) {
	        continue;
	    }
	    nOK++;
	    vAverBeg += _value[k];
	    if(nOK > 5) {  
	        break;
	    }
	}
	// With fewer than three usable values, _time and _value are set to null and 0 is returned;
	// _error and _accept are left as they were.
	if(nOK < 3) {
	    _time = null;
	    _value = null;
	    return 0;
	}
	vAverBeg = maxBeginFactor * vAverBeg/nOK;
        
	nOK = 0;
	// Copies of the old arrays are kept because the fields are cleared and rebuilt below.
	double[] tt = new double[_time.length];
	double[] vv = new double[_value.length];
	for(int k=0; k<_time.length; k++) {
	    tt[k] = _time[k];
	    vv[k] = _value[k];
            if((_value[k] < lowLimit) || (_value[k] > highLimit)) {
    	        continue;
            }
            if(_value[k] > vAverBeg) {
	        continue;
            }
            nOK++;
	}

	// Errors are filled from the full-length values before the fields are cleared, so ee lines up
	// with tt and vv.
	if(_error == null) {
	    setError();
	}
	// If fewer than three points pass, the arrays stay null and this instance has nothing left to
	// fit.
	_time = null;
	_value = null;
	if(nOK < 3) {   // should be at least 3 points
	    return 0;
	}
	double[] ee = _error;
	_time = new double[nOK];
	_value = new double[nOK];
	_error = new double[nOK];
	_accept = new boolean[nOK];
	java.util.Arrays.fill(_accept,true);
	int k1 = 0;
	// Applies the same two tests as the counting loop, so exactly nOK points are copied together
	// with their errors.
	for(int k=0; k<tt.length; k++) {
            if((vv[k] < lowLimit) || (vv[k] > highLimit)) {
    	        continue;
            }
            if(vv[k] > vAverBeg) {
	        continue;
            }
	    _time[k1] = tt[k];
	    _value[k1] = vv[k];
	    _error[k1] = ee[k];
	    k1++;
	}

	return nOK;

    }



    // *****************************************************************

    // Data structures for passing functions
    public interface FunctEval {
        /**
         * Evaluates the model with fixed parameters at time t; smartPointReject compares this to
         * each measured value.
         */
        public double evaluate(double t);
	
	/** Returns the actual function from which you create an IFunction */
	public String functionString();
	
	/** returns parameter list encoded into a string: "L0,TAU,C1,C2" */
	public String parameterString();
    }


    /**
     * Plain decay L0*exp(-t/Tau); e.g. L0 100 and Tau 10 at t 10 give about 36.8.
     */
    static class ExpF implements FunctEval {
    private double L0;
    private double Tau;
    
	/**
	 * A single fit function for the whole class, created on first use; each fit that uses it
	 * overwrites its parameters.
	 */
	private static IFunction _funct = null;
	
        public ExpF(double l0, double tau) {
    	L0    = l0;
    	Tau = tau;
        }
        
        public double evaluate(double t) {
    	return L0 * Math.exp(-t/Tau);
        }
	
		public String functionString() {
			return "L0*exp(-x[0]/TAU)";
		}
	
		public String parameterString() {
			return "L0,TAU";
		}

		
		public static IFunction getIFunction()
		{
			if(_funct == null)
			{
				_funct = AidaHelper.functionFactory.createFunctionFromScript
				  ("Exponential",1,"L0*exp(-x[0]/TAU)","L0,TAU","Modified Exponential");
			}
			return _funct;
		}

    }
    
    
    /**
     * Decay whose time constant grows with time, Tau + C1*t^C2; e.g. Tau 5, C1 2 and C2 0.5 at t 4
     * give T = 9, so the value is L0*exp(-4/9).
     */
    static class ElliottF implements FunctEval {
	private double L0;
	private double Tau;
	private double C1;
	private double C2;
	
	/**
	 * Created on first use and then shared; the early path of doElliottFit builds its own function
	 * instead.
	 */
	private static IFunction _funct = null;
	
        public ElliottF(double l0, double tau, double c1, double c2) {
	    L0    = l0;
	    Tau = tau;
	    C1 = c1;
	    C2 = c2;
        }
        
        public double evaluate(double t) {
	    double T = Tau + C1*Math.pow(t,C2);
	    double retval = L0 * Math.exp(-t/T);
	    return retval;
        }
	
	public String functionString() {
	    return "L0*exp(-x[0]/(TAU+C1*pow(x[0],C2))";
	}
	
	public String parameterString() {
	    return "L0,TAU,C1,C2";
	}

	public static IFunction getIFunction()
	{
	    if(_funct == null)
	    {
		_funct = AidaHelper.functionFactory.createFunctionFromScript
		  ("Modified Exponential",1,"L0*exp(-x[0]/(TAU+C1*pow(x[0],C2)))","L0,TAU,C1,C2","Modified Exponential");
	    }
	    return _funct;
	}
    }
    

    /**
     * Decay plus a constant offset C, so the curve levels off at C rather than at zero.
     */
    static class NpNLF implements FunctEval {
	private double L0;
	private double Tau;
	private double C;
	
		private static IFunction _funct = null;
	
        public NpNLF(double l0, double tau, double c) {
	    L0    = l0;
	    Tau = tau;
	    C = c;
        }
        
        public double evaluate(double t) {
	    double retval = L0 * Math.exp(-t/Tau) + C;
	    return retval;
        }
	
		public String functionString() {
		    return "L0*exp(-x[0]/TAU)+C";
		}

		public String parameterString() {
		    return "L0,TAU,C";
		}

		public static IFunction getIFunction()
		{
			if(_funct == null)
			{
				_funct = AidaHelper.functionFactory.createFunctionFromScript
				  ("Exp plus Const",1,"L0*exp(-x[0]/TAU)+C","L0,TAU,C","Exp plus Const");
			}
			return _funct;
		}

    }
    
    /**
     * L0/(1 + t/(Tau*C1))^C1; e.g. Tau 10 and C1 1 at t 10 give L0/2.
     */
    static class Vladimir1F implements FunctEval {
	private double L0;
	private double Tau;
	private double C1;
	
	private static IFunction _funct = null;
	
        public Vladimir1F(double l0, double tau, double c1) {
	    L0    = l0;
	    Tau = tau;
	    C1 = c1;
        }
        
        public double evaluate(double t) {
	    return L0 / (Math.pow(1+t/(Tau*C1),C1));
        }
	
	public String functionString() {
	    return "L0/(pow(1+x[0]/(TAU*C1),C1))";
	}

	public String parameterString() {
	    return "L0,TAU,C1";
	}

	public static IFunction getIFunction()
	{
	    if(_funct == null)
	    {
	       _funct = AidaHelper.functionFactory.createFunctionFromScript
	          ("One-over-(one-plus-time)",1,"L0/(pow(1+x[0]/(TAU*C1),C1))","L0,TAU,C1","One-over-time, from derivation");
	    }
	    return _funct;
	}
    }

    
    /**
     * Like Vladimir1F, but the exponent C1 + C2*t grows with time; with C2 at 0 it gives the same
     * value as Vladimir1F.
     */
    static class Vladimir2F implements FunctEval {
        private double L0;
        private double Tau;
        private double C1;
        private double C2;
	
	private static IFunction _funct = null;
	
        public Vladimir2F(double l0, double tau, double c1, double c2) {
	    L0    = l0;
	    Tau = tau;
	    C1 = c1;
	    C2 = c2;
        }
        
        public double evaluate(double t) {
	    // Example: C1 1 and C2 0.02 at t 50 give an exponent of 2.
	    double x = C1 + C2*t;
	    return L0 / (Math.pow(1+t/(Tau*C1),x));
        }
	
	public String functionString() {
	    return "L0/(pow(1+x[0]/(TAU*C1),C1+x[0]*C2))";
	}

	public String parameterString() {
	    return "L0,TAU,C1,C2";
	}

	public static IFunction getIFunction()
	{
	    if(_funct == null)
	    {
	       _funct = AidaHelper.functionFactory.createFunctionFromScript
	          ("Modified one-over-time",1,"L0/(pow(1+x[0]/(TAU*C1),C1+x[0]*C2))","L0,TAU,C1,C2","Modified 1/time");
	    }
	    return _funct;
	}

    }
    
    // ------------------------------------------------------------------------------
    
    // For testing, this gets all data from a file
    public static void main(String[] args) {
    	// Reads whitespace-separated time and value pairs from the named file, up to 20000 of
    	// them, then filters them and runs the Elliott fit, one rejection pass and both Vladimir
    	// fits, printing each result.
    	if(args.length < 1) {
    	    System.out.println("Must specify a file name that contains the data to fit!");
    	    System.exit(1);
    	}
    	BufferedReader reader = null;
    	String fileName = args[0];
    	try {
            reader = new BufferedReader(new FileReader(fileName));
    	} catch (Exception ex) {
            // If opening fails only a message is printed; reading from the null reader below then
            // throws, and the outer handler catches it.
            System.out.println(" FileReader Exception: "+ex+", File: "+fileName);
    	}
    	final int MAX = 20000;
    	double times[] = new double[MAX];
    	double values[] = new double[MAX];
    	int index = 0;
    	int lineNum = 0;
    	String line = null;
    	int numBad = 0;
    	try {
    	    for(; (line=reader.readLine()) != null && index < MAX ; ) {
    		lineNum++;
    		String[] fields = line.split("[ \t\n\f\r]+");
    		// Lines that do not split into exactly two fields count as bad; after 50 lines, a bad
    		// fraction above 10% ends the program, e.g. 6 bad lines out of 51 is about 0.118.
    		if(fields.length != 2) {
    		    System.out.println("Garbled or misunderstood line at line #"+lineNum+": "+line);
    		    numBad++;
                double fractionBad = (double) numBad/lineNum;
                if(lineNum > 50 && (fractionBad > 0.1)) {
		            System.out.println("Fraction of bad lines is too high ("+
		              fractionBad+"="+numBad+"/"+lineNum+"). Aborting");
                    System.exit(1);
                }
		    continue;
    		}
    		try {
    		    double time = Double.parseDouble(fields[0]);
    		    double valu = Double.parseDouble(fields[1]);
    		    times[index] = time;
    		    values[index++] = valu;
    		}
    		catch (NumberFormatException nfex) {
    		    // Lines with two fields that do not parse are skipped without being counted as
    		    // bad.
    		    continue;   // Nothing to do but skip the point
    		}
    	    }
	}
	catch (Exception ex) {
	    System.out.println("Exception: "+ex);
	    ex.printStackTrace();
	}
	System.out.println("Done proccessing input file at line number "+lineNum);

	
	// Copy over just the points that were read
	double[] truncTimes = new double[index];
	double[] truncVals  = new double[index];
	System.arraycopy(times,0,truncTimes,0,index);
	System.arraycopy(values,0,truncVals,0,index);
	
	// A positive fraction, so each error is 3% of its value.
	MinuitFits minuitFits1 = new MinuitFits(truncTimes,truncVals,0.03);   // 3% error each point

	// First, just filter the data quickly
	int numPoints = minuitFits1.filterData(0.01,500.0,2.0);
    	System.out.println("Fitting to "+numPoints+" points. Rejected "+(index-numPoints)+" points, so far.");
	// Called without the careful wrapper, so an exception here stops the program.
	minuitFits1.doElliottFit();
	System.out.println("Elliott fit:\n"+ minuitFits1.prettyPrint());
        // Tightens the cut from 7 to 5 before the single rejection pass.
        minuitFits1.setMaximumWeight(5.0);
	if(minuitFits1.iterateElliottFit()) {
	    System.out.println("Elliott fit, iterated:\n"+minuitFits1.prettyPrint());
	}

	// This fit and the next run on the arrays as trimmed by the Elliott rejection pass.
	minuitFits1.doVladimirFit1();
	System.out.println("Vladimir #1 fits:\n"+minuitFits1.prettyPrint());
	
	minuitFits1.doVladimirFit2();
	System.out.println("Vladimir #2 fits:\n"+minuitFits1.prettyPrint());
	
    }

    //-------------------------------------------------------------------------

}
