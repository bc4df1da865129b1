/*
 * Evaluates formula functions and arithmetic on Sequence values, whose data holds x values in row
 * 0 and y values in row 1, and hands every other operand to TableCellsContext. One-argument
 * functions either reduce the finite y values to a Double or return a new Sequence built from a
 * copy, so the operand is left unchanged. Multi-argument functions keep running state per integer
 * key in transient maps, so repeated calls with the same key build up statistics, histogram counts
 * or buffered FFT input across chunks. The grid set through setArg is shared state: histogramm
 * samples at it and sequence-with-sequence arithmetic resamples both operands onto it, so setArg
 * must be called first.
 */
package gov.velvetro.controls.tools.TableCells;

import gov.velvetro.controls.tools.comparators.IgnoreCaseComparator;
import gov.velvetro.controls.tools.math.FourierTransforms;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements functions of sequences. Extends the TableCellsContext
 */
public class DefaultSequenceContext extends TableCellsContext
{
    /**
     * Grid of x positions used by histogramm and by sequence-with-sequence arithmetic; it stays
     * null until a setArg overload runs.
     */
    double[] arg=null;
    public void setArg(double[] arg)
    {
	// Keeps the caller's array itself, not a copy, so later changes to it show through.
	this.arg=arg;
	return;
    }
    /**
     * Builds the grid from count paired entries: each sec value is scaled by 1e-6 and, when msec
     * is given, msec times 1e-9 is added; e.g. sec 2000000 with msec 500 gives 2.0000005. Both
     * arrays need at least count entries.
     */
    public void setArg(long[] sec,short[] msec,int count)
    {
	arg=new double[count];
	for(int i=0;i<count;i++) {
	    arg[i]=sec[i]*1e-6;
	    if(msec!=null) arg[i]+=msec[i]*1e-9;
	}
	return;
    }
    public DefaultSequenceContext()
    {
	// variables comes from TableCellsContext; this TreeMap orders and matches its keys through
	// IgnoreCaseComparator.
	variables=new TreeMap<String,Object>(new IgnoreCaseComparator());
	return;
    }
    public static void pln(String s)
    {
	System.out.println(s);
    }
    /**
     * For a Sequence, the upper-cased, trimmed name picks the function; any other operand goes to
     * the superclass. A name matched by no branch falls through and returns an unchanged copy of
     * the Sequence.
     */
    public Object computeObjectFunction(String fName,Object obj)
    {
	if(obj instanceof Sequence) {
	    double[][] dat=((Sequence)obj).data;
	    String fn=fName.toUpperCase().trim();
	    double A=0;
	    double sA=0;
	    int cnt=0;
	    // The aggregates skip NaN and infinite y values and return NaN when none remain.
	    if(fn.equals("AVERAGE")) {
		for(int i=0;i<dat[1].length;i++) {
		    if(Double.isNaN(dat[1][i])||Double.isInfinite(dat[1][i])) continue;
		    A+=dat[1][i];
		    cnt++;
		}
		if(cnt!=0) return new Double(A/cnt);
		else return new Double(Double.NaN);
	    }else if(fn.equals("SIGMA")) {
		for(int i=0;i<dat[1].length;i++) {
		    if(Double.isNaN(dat[1][i])||Double.isInfinite(dat[1][i])) continue;
		    A+=dat[1][i];
		    sA+=dat[1][i]*dat[1][i];
		    cnt++;
		}
		if(cnt!=0) {
		    A=A/cnt;
		    // Population standard deviation as sqrt(mean squared minus mean of squares); the abs
		    // keeps a small negative difference from rounding away from sqrt. E.g. y 1,2,3: mean
		    // 2, mean of squares 14/3, sqrt(14/3-4) ≈ 0.816.
		    double ret=Math.sqrt(Math.abs(A*A-sA/cnt));
		    return new Double(ret);
		}else {
		    return new Double(Double.NaN);
		}
	    }else if(fn.equals("SUM")) {
		for(int i=0;i<dat[1].length;i++) {
		    if(Double.isNaN(dat[1][i])||Double.isInfinite(dat[1][i])) continue;
		    A+=dat[1][i];
		    cnt++;
		}
		if(cnt!=0) return new Double(A);
		else return new Double(Double.NaN);
	    }else if(fn.equals("PRODUCT")) {
		double prod=1;
		for(int i=0;i<dat[1].length;i++) {
		    if(Double.isNaN(dat[1][i])||Double.isInfinite(dat[1][i])) continue;
		    prod*=dat[1][i];
		    cnt++;
		}
		if(cnt!=0) return new Double(prod);
		else return new Double(Double.NaN);
	    }else if(fn.equals("MIN")) {
		// With no finite values, MIN returns positive infinity and MAX negative infinity, not NaN.
		double min=Double.POSITIVE_INFINITY;
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			if(dat[1][i]<min) min=dat[1][i];
		}
		return new Double(min);
	    }else if(fn.equals("MAX")) {
		double max=Double.NEGATIVE_INFINITY;
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			if(dat[1][i]>max) max=dat[1][i];
		}
		return new Double(max);
	    }else {
		// Every element-wise function below works on this deep copy, so the caller's Sequence is
		// left unchanged; each row is sized by row 0's length.
		double[][] sdat=new double[dat.length][dat[0].length];
		for(int i=0;i<sdat.length;i++) {
		    System.arraycopy(dat[i],0,sdat[i],0,sdat[i].length);
		}
		dat=sdat;
		obj=new Sequence(dat);
	    }
	    // Element-wise functions change only finite y values; NaN and infinite entries and all x
	    // values pass through as they are.
	    if(fn.equals("SIN")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.sin(dat[1][i]);
		}
	    }else if(fn.equals("COS")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.cos(dat[1][i]);
		}
	    }else if(fn.equals("ASIN")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.asin(dat[1][i]);
		}
	    }else if(fn.equals("ACOS")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.acos(dat[1][i]);
		}
	    }else if(fn.equals("TAN")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.tan(dat[1][i]);
		}
	    }else if(fn.equals("ATAN")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.atan(dat[1][i]);
		}
	    }else if(fn.equals("LN")||fn.equals("LOG")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.log(dat[1][i]);
		}
	    }else if(fn.equals("EXP")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.exp(dat[1][i]);
		}
	    }else if(fn.equals("LOG10")) {
		// Base-ten logarithm obtained by multiplying the natural log by 1/ln 10.
		double alog=1/Math.log(10.);
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.log(dat[1][i])*alog;
		}
	    }else if(fn.equals("SQRT")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.sqrt(dat[1][i]);
		}
	    }else if(fn.equals("SQR")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=dat[1][i]*dat[1][i];
		}
	    }else if(fn.equals("ABS")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.abs(dat[1][i]);
		}
	    }else if(fn.equals("FLOOR")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.floor(dat[1][i]);
		}
	    }else if(fn.equals("CEIL")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.ceil(dat[1][i]);
		}
	    }else if(fn.equals("RINT")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.rint(dat[1][i]);
		}
	    }else if(fn.equals("TODEGREES")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.toDegrees(dat[1][i]);
		}
	    }else if(fn.equals("TORADIANS")) {
		for(int i=0;i<dat[1].length;i++) {
		    if((!(Double.isNaN(dat[1][i])))&&(!Double.isInfinite(dat[1][i])))
			dat[1][i]=Math.toRadians(dat[1][i]);
		}
	    }else if(fn.equals("INTEGRATE")) {
		// Each output point is a Simpson's-rule integral over one window of three samples, placed
		// at the window's right end; results are not cumulative. E.g. x 0,1,2 and y 0,1,4 give
		// (0+4+4)*2/6 = 8/3 at x 2. The output has two fewer points than the input.
		double[] x=new double[dat[0].length-2];
		double[] y=new double[dat[1].length-2];
		for(int i=0;i<x.length;i++) {
		    x[i]=dat[0][i+2];
		    y[i]=(dat[1][i]+4.*dat[1][i+1]+dat[1][i+2])*(dat[0][i+2]-dat[0][i])/6.;
		}
		return new Sequence(x,y);
	    }else if(fn.equals("DIFF")) {
		// Central difference at each window's middle sample: the slope between the two outer
		// points.
		double[] x=new double[dat[0].length-2];
		double[] y=new double[dat[1].length-2];
		for(int i=0;i<x.length;i++) {
		    x[i]=dat[0][i+1];
		    y[i]=(dat[1][i+2]-dat[1][i])/(dat[0][i+2]-dat[0][i]);
		}
		return new Sequence(x,y);
	    }else if(fn.equals("DIFF2")) {
		double[] x=new double[dat[0].length-2];
		double[] y=new double[dat[1].length-2];
		for(int i=0;i<x.length;i++) {
		    x[i]=dat[0][i+1];
		    // For even spacing h, (x[i+2]-x[i]) squared is 4h², so the factor 4 leaves the usual
		    // (y0-2y1+y2)/h²; e.g. y 0,1,4 at x 0,1,2 gives 2.
		    y[i]=4.*(dat[1][i+2]+dat[1][i]-2.*dat[1][i+1])/sqr(dat[0][i+2]-dat[0][i]);
		}
		return new Sequence(x,y);
	    }else if(fn.equals("FFT_POWER")) {
		double[] d=new double[dat[1].length];
		// l becomes the largest power of two below the data length: 8 values give 4 and 10 give 8.
		// Only the first l values are checked and transformed.
		int l=1;
		while(l<d.length) l*=2;
		l/=2;
		System.arraycopy(dat[1],0,d,0,d.length);
		for(int i=0;i<l;i++) {
		    if((Double.isNaN(d[i]))||(Double.isInfinite(d[i]))) {
			pln("Cannot perform FFT - data with NaN!");
			return nanAndString;
		    }
		}
		// rdft transforms d in place; the reads below take d[0] as the zero term, d[1] as the term
		// at index l/2, and each pair d[2i], d[2i+1] as the two parts of bin i.
		FourierTransforms.rdft(l,1,d);
		double[] po=new double[l/2+1];
		double[] w=new double[l/2+1];
		double max=0;
		po[0]=Math.abs(d[0]);
		if(po[0]>max) max=po[0];
		w[0]=0;
		for(int i=1;i<po.length-1;i++) {
		    po[i]=Math.sqrt(sqr(d[2*i])+sqr(d[2*i+1]));
		    if(po[i]>max) max=po[i];
		    w[i]=i;
		}
		po[po.length-1]=Math.abs(d[1]);
		if(po[po.length-1]>max) max=po[po.length-1];
		w[w.length-1]=w.length-1;
		// Converts magnitudes to decibels relative to the largest, 20*log10(po/max), so the peak
		// bin is 0 and weaker bins are negative; a zero magnitude becomes negative infinity. The x
		// values are bin indices.
		double mlog=Math.log(max);
		double alog=20./Math.log(10.);
		for(int i=0;i<po.length;i++) po[i]=alog*(Math.log(po[i])-mlog);

		return new Sequence(w,po);
	    }
	    // Returns the copy, already changed in place by whichever element-wise branch matched.
	    return (Sequence)obj;
	}else {
	    return super.computeObjectFunction(fName,obj);
	}
    }
    public double sqr(double a)
    {
	return a*a;
    }
    /**
     * Running state per integer key for the multi-argument functions. Being transient, these maps
     * are skipped by Java serialization, and each branch below re-creates one it finds null.
     */
    transient HashMap integrals=new HashMap();
    transient HashMap averages=new HashMap();
    transient HashMap sigmas=new HashMap();
    transient HashMap sums=new HashMap();
    transient HashMap ffts=new HashMap();
    transient HashMap histogramms=new HashMap();
    /**
     * Key set by startWork or by fft_power and read by the put calls later in the same
     * computeObjectMFunction call.
     */
    protected Integer mapIndex=null;
    /**
     * Checks the shared argument shape (numeric key, then Sequence) and returns the stored
     * accumulator for that key, or a new zeroed array of len entries; null means the shape was
     * wrong. A new array is not stored here, because the caller puts it after updating. The key is
     * truncated to int, so 2.9 and 2 share state.
     */
    double[] startWork(Object[] arg,Map map,int len)
    {
	if(arg.length<2) return null;
	if(!(  (arg[0] instanceof Double)||
	       (arg[0] instanceof FormattedDouble))
	   )
	    return null;
	mapIndex=new Integer((int)doubleVal(arg[0]));
	if(!(arg[1] instanceof Sequence))  return null;
	double[] w=null;
	if(map.containsKey(mapIndex)) {
	    w=(double[])map.get(mapIndex);
	}else {
	    w=new double[len];
	    Arrays.fill(w,0,len-1,0.);
	}
	return w;
    }
    /**
     * Dispatches on the lower-cased, trimmed name, and unknown names go to the superclass. Calls
     * with the same first-argument key share state, so results cover every chunk seen so far for
     * that key.
     */
    public Object computeObjectMFunction(String name,Object[] arg)
    {
	String fName=name.toLowerCase().trim();
	double[] work=null;
	// fft_power(key, l, sequence) buffers y values per key and transforms exactly l values once
	// enough have arrived; until then it returns nanAndString.
	if(fName.equals("fft_power")) {
	    if(arg.length!=3) return null;
	    if(!
	       (
		(
		 (arg[0] instanceof Double)||
		 (arg[0] instanceof FormattedDouble)
		) && (
		      (arg[1] instanceof Double)||
		      (arg[1] instanceof FormattedDouble)
		      )&&(
			  (arg[2] instanceof Sequence)
			  )                           
		)
	       )
	    {
		pln("cond 1");
		return nanAndString;
	    }
	    if(ffts==null) ffts=new HashMap();
	    mapIndex=new Integer((int)doubleVal(arg[0]));
	    int l=(int)doubleVal(arg[1]);
	    Sequence seq=(Sequence)arg[2];
	    double[] dat=seq.getData()[1];
	    // Works on a copy, so the buffered remainder never shares storage with the caller's
	    // Sequence.
	    double[] d=new double[dat.length];
	    System.arraycopy(dat,0,d,0,d.length);
	    // With a buffer present, input too short to fill l is appended and the call waits;
	    // otherwise l values are cut out and the rest is stored for the next call.
	    if(ffts.containsKey(mapIndex)) {
		double[] last=(double[])ffts.get(mapIndex);
		if(last==null) last=new double[0];
		// try to concatenate
		if(d.length+last.length<l) {
		    // concatenate ...
		    double[] dat2=new double[d.length+last.length];
		    System.arraycopy(last,0,dat2,0,last.length);
		    System.arraycopy(d,0,dat2,last.length,d.length);
		    ffts.put(mapIndex,dat2);
		    return nanAndString;
		}else {
		    // A stored remainder longer than l is joined with a short new chunk before cutting.
		    if(last.length>l && d.length<l) {
			double[] all=new double[last.length+d.length];
			System.arraycopy(last,0,all,0,last.length);
			System.arraycopy(d,0,all,last.length,d.length);
			d=all;
			last=new double[0];
		    }
		    // When the combined length exceeds 2*l, the first l values of d are transformed and
		    // the remainder of d is stored.
		    if(d.length+last.length>2*l) {
			dat=new double[l];
			System.arraycopy(d,0,dat,0,dat.length);
			double[] rest=new double[d.length-l];
			System.arraycopy(d,dat.length,rest,0,rest.length);
			ffts.put(mapIndex,rest);
		    }else {
			// Otherwise the stored values lead and d fills the block: with l 8, 3 stored and 6 new
			// values, 3+5 are transformed and d's last value is kept.
			double[] dat2=new double[l];
			System.arraycopy(last,0,dat2,0,last.length);
			System.arraycopy(d,0,dat2,last.length,l-last.length);
			dat=dat2;
			double[] rest=new double[d.length+last.length-l];
			System.arraycopy(d,l-last.length,rest,0,rest.length);
			ffts.put(mapIndex,rest);
		    }
		}
	    }else {
		// First call for a key: an exact block is used with nothing kept, a longer one is split,
		// and a shorter one is stored while the call returns nanAndString.
		if(d.length==l) {
		    dat=d;
		    ffts.put(mapIndex,null);
		}else if(d.length>l) {
		    dat=new double[l];
		    System.arraycopy(d,0,dat,0,dat.length);
		    double[] rest=new double[d.length-l];
		    System.arraycopy(d,dat.length,rest,0,rest.length);
		    ffts.put(mapIndex,rest);
		}else {
		    ffts.put(mapIndex,d);
		    return nanAndString;
		}
	    }
	    // The same decibel spectrum as the one-argument FFT_POWER, here computed over the l
	    // assembled values.
	    for(int i=0;i<l;i++) {
		if((Double.isNaN(dat[i]))||(Double.isInfinite(dat[i]))) {
		    pln("Cannot perform FFT - data with NaN!");
		    return nanAndString;
		}
	    }
	    FourierTransforms.rdft(l,1,dat);
	    double[] po=new double[l/2+1];
	    double[] w=new double[l/2+1];
	    double max=0;
	    po[0]=Math.abs(dat[0]);
	    if(po[0]>max) max=po[0];
	    w[0]=0;
	    for(int i=1;i<po.length-1;i++) {
		po[i]=Math.sqrt(sqr(dat[2*i])+sqr(dat[2*i+1]));
		if(po[i]>max) max=po[i];
		w[i]=i;
	    }
	    po[po.length-1]=Math.abs(dat[1]);
	    if(po[po.length-1]>max) max=po[po.length-1];
	    w[w.length-1]=w.length-1;
	    double mlog=Math.log(max);
	    double alog=20./Math.log(10.);
	    for(int i=0;i<po.length;i++) po[i]=alog*(Math.log(po[i])-mlog);
	    return new Sequence(w,po);
	}else if(fName.equals("histogramm")) {
	    if(histogramms==null) histogramms=new HashMap();
	    // Each accumulator size fixes its layout: histogramm 2 marks an unset histogram, average
	    // holds sum and count, sigma holds sum, sum of squares and count, and sum holds the sum;
	    // integrate stores its one slot without using it.
	    work=startWork(arg,histogramms,2);
	}else if(fName.equals("integrate")) {
	    if(integrals==null) integrals=new HashMap();
	    work=startWork(arg,integrals,1);
	}else if(fName.equals("average")) {
	    if(averages==null) averages=new HashMap();
	    work=startWork(arg,averages,2);
	}else if(fName.equals("sigma")) {
	    if(sigmas==null) sigmas=new HashMap();
	    work=startWork(arg,sigmas,3);
	}else if(fName.equals("sum")) {
	    if(sums==null) sums=new HashMap();
	    work=startWork(arg,sums,1);
	}else {
	    return super.computeObjectMFunction(name,arg);
	}
	// startWork returned null because the key or Sequence argument had the wrong type or was
	// missing.
	if(work==null) return nanAndString;
	Sequence seq=(Sequence)arg[1];
	int offset=0;
	// offset is always 0 here, so this matches the one-argument INTEGRATE and carries no state
	// across calls.
	if(fName.equals("integrate")) {
	    double[] dx=new double[seq.getData()[0].length];
	    double[] dy=new double[seq.getData()[1].length];
	    System.arraycopy(seq.getData()[0],0,dx,0,dx.length);
	    System.arraycopy(seq.getData()[1],0,dy,0,dy.length);
	    double[] x=new double[dx.length-2-offset];
	    double[] y=new double[dy.length-2-offset];
	    for(int i=0;i<x.length;i++) {
		x[i]=dx[i+2];
		y[i]=(dy[i]+4.*dy[i+1]+dy[i+2])*(dx[i+2]-dx[i])/6.;
	    }
	    integrals.put(mapIndex,work);
	    return new Sequence(x,y);
	}else if(fName.equals("average")) {
	    double[] dy=new double[seq.getData()[1].length];
	    System.arraycopy(seq.getData()[1],0,dy,0,dy.length);
	    for(int i=0;i<dy.length;i++) {
		double v=dy[i];
		if(Double.isInfinite(v)||Double.isNaN(v)) continue;
		work[0]+=v;
		work[1]+=1.;
	    }
	    averages.put(mapIndex,work);
	    // With no finite value seen yet for this key, the running sum, still 0, is returned
	    // instead of a mean.
	    if(work[1]<1.) return new Double(work[0]);
	    else return new Double(work[0]/work[1]);
	} else if(fName.equals("sigma")) {
	    double[] dy=new double[seq.getData()[1].length];
	    System.arraycopy(seq.getData()[1],0,dy,0,dy.length);
	    for(int i=0;i<dy.length;i++) {
		double v=dy[i];
		if(Double.isInfinite(v)||Double.isNaN(v)) continue;
		work[0]+=v;
		work[1]+=v*v;
		work[2]+=1.;
	    }
	    // With nothing counted, the call returns early without storing the accumulator.
	    if(work[2]<1.) return new Double(work[0]);
	    sigmas.put(mapIndex,work);
	    double av=work[0]/work[2];
	    double sA=work[1]/work[2];
	    // Same population formula as SIGMA, over every finite value seen so far for this key.
	    double ret=Math.sqrt(Math.abs(av*av-sA));
	    return new Double(ret);
	} else if(fName.equals("sum")) {
	    double[] dy=new double[seq.getData()[1].length];
	    System.arraycopy(seq.getData()[1],0,dy,0,dy.length);
	    for(int i=0;i<dy.length;i++) {
		double v=dy[i];
		if(Double.isInfinite(v)||Double.isNaN(v)) continue;
		work[0]+=v;
	    }
	    sums.put(mapIndex,work);
	    return new Double(work[0]);
	} else if(fName.equals("histogramm")) {
	    double[] dy=new double[seq.getData()[1].length];
	    System.arraycopy(seq.getData()[1],0,dy,0,dy.length);
	    // A length-2 slot has never been set up; the argument count chooses how the range is set,
	    // and the array becomes min, max, underflow count, numbins bins, overflow count.
	    if(work.length==2) {
		// work uninitialised
		switch (arg.length) {
		    // Range taken from the min and max of this chunk's finite values.
		    case 3: // (numbins)
			{
			    work=new double[(int)doubleVal(arg[2])+4];
			    Arrays.fill(work,0.);
			    work[0]=Double.MAX_VALUE;
			    work[1]=-Double.MAX_VALUE;
			    for(int i=0;i<dy.length;i++) {
				if(Double.isNaN(dy[i])||Double.isInfinite(dy[i])) continue;
				if(dy[i]<work[0]) work[0]=dy[i];
				if(dy[i]>work[1]) work[1]=dy[i];
			    }
			}
			break;
		    case 4: // (binlen,numbins)
			{
			    int numbins=(int)doubleVal(arg[3]);
			    // Range centred on this chunk's mean: mean 10, binlen 0.5 and 4 bins give 9 to 11.
			    double av=0.,apc=0.,binlen=doubleVal(arg[2]);
			    if(numbins<1||binlen<=0.) return nanAndString;
			    work=new double[numbins+4];
			    Arrays.fill(work,0.);
			    work[0]=Double.MAX_VALUE;
			    work[1]=-Double.MAX_VALUE;
			    for(int i=0;i<dy.length;i++) {
				if(Double.isNaN(dy[i])||Double.isInfinite(dy[i])) continue;
				av+=dy[i];apc+=1.;
			    }
			    av=av/apc;
			    work[0]=av-binlen*numbins*.5;
			    work[1]=av+binlen*numbins*.5;
			}
			break;
		    // Range given directly as minval and maxval.
		    case 5: // (minval,maxval,numbins)
			work=new double[(int)doubleVal(arg[4])+4];
			Arrays.fill(work,0.);
			work[0]=doubleVal(arg[2]);
			work[1]=doubleVal(arg[3]);
			break;
		}
	    }
	    // Length 2 here means the argument count matched no case; equal bounds would make the bin
	    // width zero.
	    if((work.length==2) || (work[0]==work[1]) ) {
		return nanAndString;
	    }
	    double minVal=work[0];
	    double maxVal=work[1];
	    // Bin width; e.g. 9 to 11 over 4 bins gives 0.5.
	    double dx=(maxVal-minVal)/(work.length-4.);
	    // Counts the sequence as sampled by getX4T at each grid point from setArg, not its raw y
	    // values. A value equal to maxVal maps one past the last bin, into the overflow slot.
	    for(int i=0;i<this.arg.length;i++) {
		double v=seq.getX4T(this.arg[i]);
		if(Double.isInfinite(v)||Double.isNaN(v)) continue;
		if(v<minVal) work[2]++;
		else if(v>maxVal) work[work.length-1]++;
		else work[3+(int)((v-minVal)/dx)]++;
	    }
	    histogramms.put(mapIndex,work);
	    // The result drops min and max: row 1 is underflow, bins, overflow; row 0 puts underflow
	    // at minVal-dx, each bin at its lower edge and overflow at maxVal, e.g. 8.5, 9, 9.5, 10,
	    // 10.5, 11. Counts are then scaled to fractions of their total.
	    double[][] result=new double[2][work.length-2];
	    System.arraycopy(work,2,result[1],0,result[1].length);
	    double tot=0;
	    for(int i=0;i<result[0].length;i++) {
		result[0][i]=minVal+(i-1.)*dx;
		// Prints the underflow position to standard output.
		if(i==0) pln(""+result[0][i]);
		tot+=result[1][i];
	    }
	    tot=1/tot;
	    for(int i=0;i<result[1].length;i++) result[1][i]*=tot;
	    return new Sequence(result);
	}
	return nanAndString;
    }
    /**
     * Scalar plus Sequence adds the finite scalar to a copy of every y value; Sequence plus
     * Sequence builds a new Sequence on the setArg grid, each y being both operands sampled there
     * by getX4T and added.
     */
    public Object addObjects(Object X,Object Y)
    {
	if((X instanceof Sequence)||(Y instanceof Sequence)) {
	    // Swapping is allowed because addition commutes; it leaves the Sequence in Y.
	    if((X instanceof Sequence)&&(!(Y instanceof Sequence))) { // X<->Y
		Object tmp=X;X=Y;Y=tmp;
	    }
	    if((!(X instanceof Sequence))&&(Y instanceof Sequence)) {
		if(!haveDoubleVal(X)) return nanAndString;
		double x=doubleVal(X);
		if(Double.isNaN(x)||Double.isInfinite(x)) return nanAndString;
		Sequence y=(Sequence)Y;
		double[][] d=new double[2][y.getData()[0].length];
		System.arraycopy(y.getData()[0],0,d[0],0,d[0].length);
		System.arraycopy(y.getData()[1],0,d[1],0,d[1].length);
		for(int i=0;i<d[0].length;i++) {
		    d[1][i]+=x;
		}
		return new Sequence(d);
	    }else {
		// Both operands are sequences, so the result uses the grid from setArg, which must already
		// be set.
		double[][] d=new double[2][arg.length];
		System.arraycopy(arg,0,d[0],0,d[0].length);
		Sequence y=(Sequence)Y;
		Sequence x=(Sequence)X;
		for(int i=0;i<d[0].length;i++) {
		    d[1][i]=y.getX4T(d[0][i])+x.getX4T(d[0][i]);
		}
		return new Sequence(d);
	    }
	}else {
	   return super.addObjects(X,Y);
	}
    }
    /**
     * vz records a swap: after the Sequence moves into Y, x-y is negated so the operand order is
     * kept. E.g. a Sequence value 5 minus 2 becomes -(2-5) = 3.
     */
    public Object subObjects(Object X,Object Y)
    {
	double vz=1.;
	if((X instanceof Sequence)||(Y instanceof Sequence)) {
	    if((X instanceof Sequence)&&(!(Y instanceof Sequence))) {
		Object tmp=X;X=Y;Y=tmp;
		vz=-1.;
	    }
	    if((!(X instanceof Sequence))&&(Y instanceof Sequence)) {
		if(!haveDoubleVal(X)) return nanAndString;
		double x=doubleVal(X);
		if(Double.isNaN(x)||Double.isInfinite(x)) return nanAndString;
		Sequence y=(Sequence)Y;
		double[][] d=new double[2][y.getData()[0].length];
		System.arraycopy(y.getData()[0],0,d[0],0,d[0].length);
		System.arraycopy(y.getData()[1],0,d[1],0,d[1].length);
		for(int i=0;i<d[0].length;i++) {
		    d[1][i]=vz*(x-d[1][i]);
		}
		return new Sequence(d);
	    }else {
		double[][] d=new double[2][arg.length];
		System.arraycopy(arg,0,d[0],0,d[0].length);
		Sequence y=(Sequence)Y;
		Sequence x=(Sequence)X;
		for(int i=0;i<d[0].length;i++) {
		    d[1][i]=x.getX4T(d[0][i])-y.getX4T(d[0][i]);
		}
		return new Sequence(d);
	    }
	}else {
	   return super.subObjects(X,Y);
	}
    }
    /**
     * Same scheme as addObjects, with products in place of sums.
     */
    public Object mulObjects(Object X,Object Y)
    {
	if((X instanceof Sequence)||(Y instanceof Sequence)) {
	    if((X instanceof Sequence)&&(!(Y instanceof Sequence))) { // X<->Y
		Object tmp=X;X=Y;Y=tmp;
	    }

	    if((!(X instanceof Sequence))&&(Y instanceof Sequence)) {
		if(!haveDoubleVal(X)) return nanAndString;
		double x=doubleVal(X);
		if(Double.isNaN(x)||Double.isInfinite(x)) return nanAndString;
		Sequence y=(Sequence)Y;
		double[][] d=new double[2][y.getData()[0].length];
		System.arraycopy(y.getData()[0],0,d[0],0,d[0].length);
		System.arraycopy(y.getData()[1],0,d[1],0,d[1].length);
		for(int i=0;i<d[0].length;i++) {
		    d[1][i]*=x;
		}
		return new Sequence(d);
	    }else {
		double[][] d=new double[2][arg.length];
		System.arraycopy(arg,0,d[0],0,d[0].length);
		Sequence y=(Sequence)Y;
		Sequence x=(Sequence)X;
		for(int i=0;i<d[0].length;i++) {
		    d[1][i]=y.getX4T(d[0][i])*x.getX4T(d[0][i]);
		}
		return new Sequence(d);
	    }
	}else {
	   return super.mulObjects(X,Y);
	}
    }
    /**
     * typ 1 means scalar divided by Sequence, giving x/y per point; typ 0 means Sequence divided
     * by scalar after the swap, done by multiplying with 1/x: 6 divided by 2 becomes 6*0.5 = 3.
     */
    public Object divObjects(Object X,Object Y)
    {
	int typ=1;
	if((X instanceof Sequence)||(Y instanceof Sequence)) {
	    if((X instanceof Sequence)&&(!(Y instanceof Sequence))) { // X<->Y
		Object tmp=X;X=Y;Y=tmp;
		typ=0;
	    }

	    if((!(X instanceof Sequence))&&(Y instanceof Sequence)) {
		if(!haveDoubleVal(X)) return nanAndString;
		double x=doubleVal(X);
		if(Double.isNaN(x)||Double.isInfinite(x)) return nanAndString;
		Sequence y=(Sequence)Y;
		double[][] d=new double[2][y.getData()[0].length];
		System.arraycopy(y.getData()[0],0,d[0],0,d[0].length);
		System.arraycopy(y.getData()[1],0,d[1],0,d[1].length);
		if(typ!=0) {
		    for(int i=0;i<d[0].length;i++) d[1][i]=x/d[1][i];
		}else {
		    x=1./x;
		    for(int i=0;i<d[0].length;i++) d[1][i]*=x;
		}
		return new Sequence(d);
	    }else {
		double[][] d=new double[2][arg.length];
		System.arraycopy(arg,0,d[0],0,d[0].length);
		Sequence y=(Sequence)Y;
		Sequence x=(Sequence)X;
		for(int i=0;i<d[0].length;i++) {
		    // Pointwise quotient on the setArg grid; a zero divisor yields an infinite or NaN
		    // value by IEEE floating-point rules.
		    d[1][i]=x.getX4T(d[0][i])/y.getX4T(d[0][i]);
		}
		return new Sequence(d);
	    }
	}else {
	   return super.divObjects(X,Y);
	}
    }
}
