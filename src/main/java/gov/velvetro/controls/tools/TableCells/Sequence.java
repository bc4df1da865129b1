/*
 * Holds a two-row table, row 0 times and row 1 values, and answers "what is the value at time t"
 * through getX4T. With fitting None or Step, getLocalX4T answers. It binary-searches the time row
 * and then interpolates, extrapolates or steps between neighbouring points. It can also reject
 * points farther than leftRange or rightRange. Any other fitting builds a RegressionAdapter on
 * first use, fits it once to the whole table and caches the coefficients until setData or
 * setFitting clears them. Several setters accept only one setting (array representation, no
 * precision, clear on each new data), so new data always replaces the old table.
 */
package gov.velvetro.controls.tools.TableCells;

import gov.velvetro.controls.tools.math.functionals.regressions.Exponent1Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent2Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent3Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent4Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent5Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent6Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Exponent7Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Hyperbolic2Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Hyperbolic3Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Hyperbolic4Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.Hyperbolic5Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.HyperbolicRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.LinearRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.LnRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.Log10Regression;
import gov.velvetro.controls.tools.math.functionals.regressions.ParabolicRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.PolinomialRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.PowRegression;
import gov.velvetro.controls.tools.math.functionals.regressions.RegressionAdapter;
import gov.velvetro.controls.tools.math.functionals.regressions.SqrtRegression;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;

public class Sequence implements Value, Serializable, Cloneable {
   /**
    * Row 0 must be sorted ascending because getLocalX4T binary-searches it, and both rows must
    * have the same length. The field is transient, so the table is not serialized.
    */
   protected transient double[][] data = null;

    public final static int DoubleArray = 0;
    public final static int DoubleArrayList = 1;
    public final static int DoubleTreeMap = 2;

    public Sequence(){
    }
    /**
     * Keeps the caller's array itself, so later changes to it show through here.
     */
    public Sequence(double[][] data){
        this.data = data;
    }
    /**
     * Wraps the two arrays without copying them: timestamp becomes row 0 and value becomes row 1.
     */
    public Sequence(double[] timestamp, double[] value){
        this.data = new double[][]{timestamp, value};
    }
    /**
     * The given array is copied into row 0 (the time row) and every entry of row 1 is NaN, so
     * every lookup on this sequence gives NaN until new data is set.
     */
    public Sequence(double[] value){
        this.data = new double[2][value.length];
        System.arraycopy(value, 0, this.data[0], 0, value.length);
        java.util.Arrays.fill(this.data[1], Double.NaN);
    }
    /**
     * Row 0 gets (secs[i] + microsecs[i]*0.001)*1e-6 and row 1 is all NaN; microsecs must be at
     * least as long as secs.
     */
    public Sequence(long[] secs, short[] microsecs){
        this.data = new double[2][secs.length];
        java.util.Arrays.fill(this.data[1], Double.NaN);
        for(int i = 0; i < secs.length; i++){
            this.data[0][i] = (secs[i] + microsecs[i]*0.001)*1.E-6;
        }
    }
    public Sequence(long[] secs, short[] microsecs, double[] values, int npoints){
        this.setAllData(secs, microsecs, values, npoints);
    }
    /**
     * Replaces the table with npoints points, where time is secs[j]*1e-6 plus microsecs[j]*1e-9
     * when microsecs is not null. All given arrays need at least npoints entries.
     */
    public void setAllData(long[] secs, short[] microsecs, double[] values, int npoints){
        this.data = new double[2][npoints];
        for(int j = 0; j < npoints; j++){
            this.data[0][j]= secs[j]*1.E-6;
            if( microsecs != null) this.data[0][j]+= microsecs[j]*1.E-9;
            this.data[1][j] = values[j];
        }
    }

    public static final java.lang.String[]
            dataRepresentationNames = {"Array", "ArrayList", "TreeMap"};
    int dataRepresentation = DoubleArray;
    public int getDataRepresentation(){
        return dataRepresentation;
    }
    /**
     * Only DoubleArray is accepted; ArrayList and TreeMap are named in dataRepresentationNames but
     * rejected here.
     */
    public void setDataRepresentation(int representation
            ) throws IllegalArgumentException{
        if(representation == DoubleArray){
            dataRepresentation = representation;
        } else {
           throw new IllegalArgumentException(
                   "Unknown/unsupported data representation " + representation);
        }
    }
    protected double precision = 1E-6;
    /**
     * Zero is allowed, while NaN, infinities and negative values throw.
     */
    public void setPrecision(double precision
            ) throws IllegalArgumentException{
        if(Double.isNaN(precision) || Double.isInfinite(precision)
                || precision < 0){
            throw new IllegalArgumentException(
                    "Wrong/strange precision " + precision);
        }
        this.precision = precision;
    }
    public double getPrecision(){
        return precision;
    }

    protected boolean precFlag = false;
    public boolean isUsePrecision(){
        return precFlag;
    }
    /**
     * Passing true always throws, so precFlag stays false.
     */
    public void setUsePrecision(boolean flag
            ) throws IllegalArgumentException{
        if(flag){
           throw new IllegalArgumentException(
                "Precision not supperted for this sequence ");
        }
        precFlag = false;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the data array, the regression
     * adapter and the cached coefficients with the original.
     */
    public Object clone(){
        try {
            return super.clone();
        } catch (Exception e) {
            return null;
        }
    }
    public java.awt.Color getColor(){
        return java.awt.Color.black;
    }

    public double doubleValue(){
        return Double.NaN;
    }

    /**  If class does not have separate "real" data for drawing -> ignore value
     */
    public void setValue(double value){

    }
    
    public java.lang.String toString(){
        return "sequence";
    }

    protected int clearNumber = 1;
    public static final int ClearWithEachNewData = 0;
    public static final int DoNotClear = 1;
    public static final int ClearAfterNData = 2;
    public static final int ClearAfterNSeconds = 3;

    public int getClearNumber() {
        return clearNumber;
    }
    public void setClearNumber(int num) {
        this.clearNumber = DoNotClear;
    }
 public static final String[] bufBehaviourText = {
         "clear on each new data",
         "do not clear",
         "clear after n portions of data",
         "clear after n seconds"
 };
    protected int bufBehaviour = ClearWithEachNewData;
    public int getBufBehaviour() {
         return bufBehaviour;
    }
    /**
     * Only ClearWithEachNewData is accepted, which matches addData replacing the table rather than
     * appending to it.
     */
    public void setBufBehaviour(int behaviour){
         if(behaviour != ClearWithEachNewData)
             throw new java.lang.IllegalArgumentException(
              "This type of sequence can work only with ClearWithEachNewData");
         bufBehaviour = behaviour;
    }


    public double[][] getData(){
        return data;
    }

    /**
     * Clearing regressionCoeff makes the next regression lookup refit to the new table, while the
     * adapter already in regression is reused.
     */
    public void setData(double[][] data) {
        this.data = data;
        regressionCoeff = null;
    }


    /**
     * Replaces the whole table, in line with the single allowed buffer behaviour.
     */
    public void addData(double[][] value){
        setData(value);
    }
    

    /**
     * Added to t in the local lookup only; regression lookups use t unchanged.
     */
    protected double timeShift = 0.;
    public double getTimeShift(){
        return timeShift;
    }
    public void setTimeShift(double shift){
        timeShift = shift;
    }
 
    /**
     * When rangeFlag is set, local lookups return NaN if the neighbour used lies more than
     * leftRange before or rightRange after the requested time. By default each side allows 1e-5.
     */
    protected boolean rangeFlag = false;
    protected double leftRange = 1.e-5;
    protected double rightRange = 1.e-5;

    public void setRangeFlag(boolean rangeFlag) {
        this.rangeFlag = rangeFlag;
    }
    public boolean isRangeFlag(){
        return this.rangeFlag;
    }
    public void setRange(double range) {
        this.setLeftRange(range);
        this.setRightRange(range);
    }
    public void setLeftRange(double leftRange) {
        this.leftRange = leftRange;
    }
    public void setRightRange(double rightRange) {
        this.rightRange = rightRange;
    }
    public double getLeftRange() {
        return leftRange;
    }
    public double getRightRange() {
        return rightRange;
    }

    /**
     * Index i describes fitting constant i, and setFitting uses this array's length (21) as its
     * upper bound, so the list and the constants below must stay in step.
     */
    public static String[] fittingNames= {
        "None       -> use 'local' method Step or Linear",
        "Step       -> x(t) = x(t0) t0<=t",
        "Linear     -> x(t) = a*t + b",
        "Parabolic  -> x(t) = a*t^2 + b*t + c",
        "Polinomial -> x(t) = Sum a[i]*t^i, i = 0..N // you need to specify integer positive N",
        "'Power'    -> x(t) = a*x^N + b  // you need to specify double N",
        "Logarithmic(ln)    -> x(t) = a*ln(x) + b",
        "Logarithmic(log10) -> x(t) = a*log10(x) + b",
        "Square root-> x(t) = a*sqrt(t) + b",
        "Hyperbolic -> x(t) = a/t + b",
        "Hyperbolic2-> x(t) = 1/(a*t + b)",
        "Hyperbolic3-> x(t) = t/(a*t + b)",
        "Hyperbolic4-> x(t) = b/(a + t)",
            "Hyperbolic5-> x(t) = b*t/(a + t)",
        "Exponent 1 -> x(t) = a + b^t",
        "Exponent 2 -> x(t) = a*exp(b*t)",
        "Exponent 3 -> x(t) = a*10^(b*x)",
            "Exponent 4 -> x(t) = 1/(a + b*exp(-t))",
            "Exponent 5 -> x(t) = a * t^(b*t)",
            "Exponent 6 -> x(t) = a*exp(b/t)",
            "Exponent 7 -> x(t) = a*10^(b/t)"
    };

    public final static int None = 0;
    public final static int Step = 1;
    public final static int Linear = 2;
    public final static int Parabolic = 3;
    public final static int PolinomialFitting = 4;
    public final static int Power = 5;
    public final static int Ln = 6;
    public final static int Log10 = 7;
    public final static int Sqrt = 8;
    public final static int Hyperbolic = 9;
    public final static int Hyperbolic2 = 10;
    public final static int Hyperbolic3 = 11;
    public final static int Hyperbolic4 = 12;
    public final static int Hyperbolic5 = 13;
    public final static int Exponent1 = 14;
    public final static int Exponent2 = 15;
    public final static int Exponent3 = 16;
    public final static int Exponent4 = 17;
    public final static int Exponent5 = 18;
    public final static int Exponent6 = 19;
    public final static int Exponent7 = 20;

    protected int fitting = None;
    public int getFitting() {
        return fitting;
    }
    /**
     * Dropping both the adapter and its coefficients makes regressionGetX4T build and fit a new
     * adapter on the next call.
     */
    public void setFitting(int fitting) throws IllegalArgumentException{
        if(fitting < 0 || fitting >= fittingNames.length){
            throw new IllegalArgumentException(
                    "Not supported fitting algorithm " + fitting);
        }
        this.fitting = fitting;
        regression = null;
        regressionCoeff = null;
    }

    protected int localFitting = None;
    public int getLocalFitting() {
        return localFitting;
    }
    /**
     * Only 0..2 (None, Step, Linear) are allowed, and getLocalX4T treats None and Linear the same
     * way.
     */
    public void setLocalFitting(int localFitting) throws IllegalArgumentException{
        if(localFitting < 0 || localFitting >= 3){
            throw new IllegalArgumentException(
                    "Not supported local fitting algorithm " + localFitting);
        }
        this.localFitting = localFitting;
    }

    /**
     * Used as the exponent for Power and as the degree for PolinomialFitting, where it is cast to
     * int, so 3.7 gives 3. It is read only when the adapter is built, so a new value takes effect
     * after setFitting clears the cached adapter.
     */
    protected double power = 3;
    public double getFittingPower() {
        return power;
    }
    public void setFittingPower(double newPower) {
        power = newPower;
    }
    
    public static void pln(String s){System.out.println(s);}

    /**
     * Step fitting is answered by the local lookup and also writes Step into localFitting, which
     * stays there after fitting is changed back to None.
     */
    public double getX4T(double t){
        double x4t = Double.NaN;
        if(fitting == None){
            x4t = getLocalX4T(t);
        } else if(fitting == Step){
            localFitting = Step;
            x4t = getLocalX4T(t);
        } else {
            x4t = regressionGetX4T(t);
        }
        if(Double.isNaN(x4t)){
        }
        return x4t;
    }

    /**
     * Builds the adapter for the current fitting only when none is cached and keeps it until
     * setFitting. Fitting values with no case here (None, Step) give NaN.
     */
    protected double regressionGetX4T(double t){
       if((regression) == null){
           switch(fitting){
                case Linear: regression= new LinearRegression(); break;
                case Parabolic: regression=new ParabolicRegression(); break;
                case Power: regression=new PowRegression(power); break;
                case Ln: regression=new LnRegression(); break;
                case Log10: regression=new Log10Regression(); break;
                case Sqrt: regression=new SqrtRegression(); break;
                case PolinomialFitting: regression=new PolinomialRegression((int) power); break;
                case Hyperbolic: regression=new HyperbolicRegression(); break;
                case Hyperbolic2: regression=new Hyperbolic2Regression(); break;
                case Hyperbolic3: regression=new Hyperbolic3Regression(); break;
                case Hyperbolic4: regression=new Hyperbolic4Regression(); break;
                case Hyperbolic5: regression=new Hyperbolic5Regression(); break;
                case Exponent1: regression=new Exponent1Regression(); break;
                case Exponent2: regression=new Exponent2Regression(); break;
                case Exponent3: regression=new Exponent3Regression(); break;
                case Exponent4: regression=new Exponent4Regression(); break;
                case Exponent5: regression=new Exponent5Regression(); break;
                case Exponent6: regression=new Exponent6Regression(); break;
                case Exponent7: regression=new Exponent7Regression(); break;
                default:
                    return Double.NaN;
           }
       }
       return doRegression(t);
    }

    /**
     * Transient, so after deserialization it is null and is rebuilt on the next regression lookup.
     */
    protected transient RegressionAdapter regression = null;
    /**
     * Coefficients of the last fit, kept between calls so the fit runs once per table; null means
     * no fit has been done yet.
     */
    double[] regressionCoeff = null;

    /**
     * Rounds seconds to the nearest whole microsecond, e.g. 1.0000007 gives 1000001.
     */
    public long[]
            getMicros(){
        long[] micros = new long[data[0].length];
        for(int i = 0; i < micros.length; i++){
            micros[i] = (long) Math.rint(data[0][i]*1.E6);
        }
        return micros;
    }
    /**
     * Gives the remainder below the rounded microsecond, in nanoseconds, and it can be negative.
     * For 1.0000007 s the micros are 1000001, so the remainder is about -300, truncated toward
     * zero by the cast.
     */
    public short[]
            getNanos(){
        short[] nanos = new short[data[0].length];
        for(int i = 0; i < nanos.length; i++){
            nanos[i] = (short) 
                    (data[0][i]*1.E9 - Math.rint(data[0][i]*1.E6) * 1.E3);
        }
        return nanos;
    }
    /**
     * Requires data to be set.
     */
    public int getNPoints() {
        return data[0].length;
    }

    /**
     * The first call fits the adapter to row 0 against row 1 and stores its coefficients. Later
     * calls load the stored coefficients into the adapter instead of refitting. Any NaN or
     * infinite coefficient makes every result NaN.
     */
    protected double doRegression(double x4t){
        if(data == null || data.length == 0 || data[0].length == 0) return Double.NaN;
        if(regressionCoeff == null){
            regression.transform(data[0], data[1]);
            regressionCoeff = regression.getCoeff();
        } else {
            regression.setCoeff(regressionCoeff);
        }
        for(int i = 0; i < regressionCoeff.length; i++){
            if( Double.isNaN(regressionCoeff[i]) ||
                    Double.isInfinite(regressionCoeff[i]) )
                return Double.NaN;
        }
        return regression.calculate(x4t);
      }

    /**
     * On the sorted time row, an exact hit returns its own value. Otherwise the insertion point
     * picks the neighbours used by the mode in localFitting.
     */
    protected double getLocalX4T(double t){
        if(data == null || data.length == 0 || data[0].length == 0) return Double.NaN;
        double timeArgument = t + timeShift;
        int index = Arrays.binarySearch(data[0], timeArgument);

        if(index >= 0) {
            return data[1][index];
        }
        // Turns binarySearch's negative result into the insertion point: the index of the first
        // time greater than timeArgument, or the length if there is none.
        index = -index - 1;
        int p1 = 0,
                p0 = 0;
        switch(localFitting){
            case None:
            case Linear:
                p1 = index;
                p0 = index - 1;
                // For a time between two points this is linear interpolation: points (1,10) and
                // (3,30) at t=2 give (30*1 + 10*1)/2 = 20.
                if(p1 < data[0].length && p1 > 0) {
                    double t0 = data[0][p0];
                    double y0 = data[1][p0];
                    double t1 = data[0][p1];
                    double y1 = data[1][p1];
                    double res = Double.NaN;
                    if(rangeFlag && ( Math.abs(t1 - timeArgument) > rightRange ||
                            timeArgument - t0 > leftRange )) return Double.NaN;
                    if(!Double.isNaN(res=(y1*(timeArgument-t0)+y0*(t1-timeArgument))/(t1-t0)))
                        return res;
                } else if(p1 == 0) {
                    // Before the first time, extrapolates along the first two points: (1,10) and
                    // (3,30) at t=0 give (10*3 - 30*1)/2 = 0. A single point gives NaN.
                    if(data[0].length == 1) return Double.NaN;
                    double t0 = data[0][p1];
                    double y0 = data[1][p1];
                    double t1 = data[0][p1 + 1];
                    double y1 = data[1][p1 + 1];
                    double res = Double.NaN;
                    if(rangeFlag && ( t0 - timeArgument > rightRange )) return Double.NaN;
                    if(!Double.isNaN(res=(y0*(t1-timeArgument) - y1*(t0 - timeArgument))/(t1-t0)))
                        return res;
                } else {
                    // After the last time, extrapolates along the last two points: (1,10) and
                    // (3,30) at t=4 give (30*3 - 10*1)/2 = 40. This result is returned even when
                    // NaN, and a single point gives NaN.
                    if(data[0].length == 1) return Double.NaN;
                    double t0 = data[0][p0-1];
                    double y0 = data[1][p0-1];
                    double t1 = data[0][p0];
                    double y1 = data[1][p0];
                    double res = Double.NaN;
                    if(rangeFlag && ( timeArgument - t1> leftRange )) return Double.NaN;
                    if(Double.isNaN(res=(y1*(timeArgument-t0) - y0*(timeArgument - t1))/(t1-t0))){
                    }
                    return res;
                }
                // interpolation gave NaN: fall back to the step value
                break;
            // Step mode, and interior or leading interpolation that produced NaN, both reach the
            // step lookup below.
            case Step:
                break;
            default:
                return Double.NaN;                
        }
        // Takes the last point at or before the time, or the first point when the time precedes
        // all of them: times 1 and 3 at t=2 give the value at 1. The range check applies leftRange
        // to the absolute distance.
        p0 = index - 1;
        if(p0 < 0) p0 = 0;
        if(rangeFlag && (Math.abs(timeArgument - data[0][p0]) > leftRange)) return Double.NaN;
        return data[1][p0];
    }
}
