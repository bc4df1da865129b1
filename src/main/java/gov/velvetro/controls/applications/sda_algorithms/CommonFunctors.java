package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.storephysics.BunchData;
import gov.velvetro.controls.applications.storephysics.BunchDataGeneral;
import gov.velvetro.controls.applications.acctables.Acc2RecTableBuilder;
import gov.velvetro.controls.applications.acctables.FBIIntensitiesTableBuilder;
import gov.velvetro.controls.applications.acctables.SupertableIIBuilder;
import gov.velvetro.controls.applications.acctables.SupertableIVBuilder;
import gov.velvetro.controls.applications.acctables.SharedTableBuilder;
import gov.velvetro.controls.applications.acctables.TableBuilder;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.sendpost.SendPostElog;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The functors the SDA table builders share: HTML tags and number formatting, vector arithmetic
 * on per-bunch and per-transfer data, bunch data statistics, and calls into the storephysics and
 * osdaphysics classes by reflection (instances cached by class and parameters until
 * clearClassInstances). The members stand in the acctables builders (TableBuilder, whose
 * statics and nested classes this class inherits, SupertableIIBuilder, SupertableIVBuilder,
 * Acc2RecTableBuilder, FBIIntensitiesTableBuilder, SharedTableBuilder) and are reached here as
 * static members for the sda_algorithms builders; only the members below stand nowhere else.
 */
public abstract class CommonFunctors extends TableBuilder {

	public static Double dNaN = new Double(Double.NaN);

	/** Calls on instances made by reflection, cached by class and parameters (see TableBuilder.osdaPhysicsCall). */
	public static Functor osdaPhysicsCall(String className, Comparable[] params, String method) { return SharedTableBuilder.sharedOsdaPhysicsCall(className, params, method); }

	public static Functor osdaPhysicsCall(String className, Comparable[] params, String method, Integer t) { return SharedTableBuilder.sharedOsdaPhysicsCall(className, params, method, t); }

	public static Functor osdaPhysicsCall(String className, Comparable[] params, String method, Object t) { return SharedTableBuilder.sharedOsdaPhysicsCall(className, params, method, t); }

	public static Functor osdaPhysicsCall(String className, Comparable[] params, String method, Integer t, Integer t1) { return SharedTableBuilder.sharedOsdaPhysicsCall(className, params, method, t, t1); }

	public static Functor osdaPhysicsCall(String className, Comparable[] params, String method, Functor t, Integer t1) { return SharedTableBuilder.sharedOsdaPhysicsCall(className, params, method, t, t1); }

	public static Functor storePhysicsCall(String clsName, Comparable[] params, String method) { return SharedTableBuilder.sharedStorePhysicsCall(clsName, params, method); }

	public static Functor storePhysicsCall(String clsName, Comparable[] params, String method, Integer t) { return SharedTableBuilder.sharedStorePhysicsCall(clsName, params, method, t); }

	public static Functor storePhysicsCall(String clsName, Comparable[] params, String method, Object t) { return SharedTableBuilder.sharedStorePhysicsCall(clsName, params, method, t); }

	public static Functor storePhysicsCall(String clsName, Comparable[] params, String method, Integer t, Integer t1) { return SharedTableBuilder.sharedStorePhysicsCall(clsName, params, method, t, t1); }

	public static Functor storePhysicsCall(String clsName, Comparable[] params, String method, Functor t, Integer t1) { return SharedTableBuilder.sharedStorePhysicsCall(clsName, params, method, t, t1); }



    /** The builders' functors, reached where they stand (SupertableIVBuilder, SupertableIIBuilder, Acc2RecTableBuilder, FBIIntensitiesTableBuilder). */
    public static Functor lifetimesFunctor(Object shot) { return SupertableIVBuilder.lifetimesFunctor(shot); }

    public static Functor map(Object val1, Object val2) { return SupertableIVBuilder.map(val1, val2); }

    public static Functor storeFinishState(String shot) { return SupertableIIBuilder.storeFinishState(shot); }

    public static Functor firstGood(Object val1, Object val2) { return SupertableIIBuilder.firstGood(val1, val2); }

    public static Functor firstGoodStr(Object val1, Object str1, Object val2, Object str2) { return SupertableIIBuilder.firstGoodStr(val1, str1, val2, str2); }

    public static Functor firstGoodStr(Object val1, Object str1, Object val2, Object str2, Object val3, Object str3) { return SupertableIIBuilder.firstGoodStr(val1, str1, val2, str2, val3, str3); }

    public static Functor repeat(final String f1, final Functor srcLength) { return Acc2RecTableBuilder.repeat(f1, srcLength); }

    public static Functor timeFormatEach(final String format, final Functor f) { return Acc2RecTableBuilder.timeFormatEach(format, f); }

    public static Functor timeExtract(final Functor f) { return Acc2RecTableBuilder.timeExtract(f); }

    /** The data-logger functors of one Acc2RecTableBuilder (its noDataLogger switch stays off). */
    private static Acc2RecTableBuilder acc2rec;

    private static synchronized Acc2RecTableBuilder acc2rec() {
        if (acc2rec == null) acc2rec = Acc2RecTableBuilder.getBuilder("PbarTransferShot", 0);
        return acc2rec;
    }

    public static Functor dataLoggerStateVariableBecomeLongBefore(final String varName, final double value, final double precision, final Functor fTime) { return acc2rec().dataLoggerStateVariableBecomeLongBefore(varName, value, precision, fTime); }

    public static Functor dataLoggerStateVariableBecomeBefore(final String varName, final double value, final double precision, final Functor fTime) { return acc2rec().dataLoggerStateVariableBecomeBefore(varName, value, precision, fTime); }

    public static Functor dataLoggerStateVariableBecomeAfter(final String varName, final double value, final double precision, final Functor fTime) { return acc2rec().dataLoggerStateVariableBecomeAfter(varName, value, precision, fTime); }

    public static Functor noStruct(Object o) { return FBIIntensitiesTableBuilder.noStruct(o); }

	/** Row backgrounds, name/value attribute pairs like whiteBackground. */
	public static String[] greenishBackground = {"style", "background:#F0F8F0"};

	public static String[] bluishBackground = rowBackground;

	public static HtmlTagFunctor td(Object o) {
		return htmlTag("td", o);
	}

	public static HtmlTagFunctor th(Object o) {
		return htmlTag("th", o);
	}

	public static Functor curDate() {
		return curDateFunctor();
	}

	/** Drops the cached reflection instances (see ReflectionFunctor). */
	public static void clearClassInstances() {
		SharedTableBuilder.clearSharedInstances();
	}

	/** A call of method on an instance of the fully named class (see osdaPhysicsCall). */
	public static Functor reflectionCall(String className, Comparable[] params, String method) {
		return osdaPhysicsCall(className, params, method);
	}

	public static Functor pass(Object val1, Object val2, Object val3)
	{
		Functor f = pass(val1, val2);
		f.addArgument(val3);
		return f;
	}

	/**
	 * Each element of the evaluated vector (or the single value) as text in the DecimalFormat
	 * pattern; NaN and the infinities are spelled out as by formatter. Gives a list of strings,
	 * which eHtmlTag spreads over its cells.
	 */
	public static class FormatEachFunctor extends AbstractFunctor
	{
		FormatEachFunctor(String format, Object o)
		{
			super("FormatEach", new LinkedList());
			addArgument(format);
			addArgument(o);
		}

		public Object evaluate()
		{
			DecimalFormat df = new DecimalFormat((String)getArgument(0));
			List<Object> values = unrollObject(FUtils.evaluateArgument(getArgument(1)));
			List<String> ret = new ArrayList<String>();
			for (Object o : values) {
				if (o instanceof Number) {
					double d = ((Number) o).doubleValue();
					if (Double.isNaN(d)) ret.add("NaN");
					else if (Double.isInfinite(d)) ret.add(d < 0.0 ? "-Inf" : "Inf");
					else ret.add(df.format(d));
				}
				else {
					ret.add(String.valueOf(o));
				}
			}
			return ret;
		}
	}

	public static Functor formatEach(String format, Object o) {
		return new FormatEachFunctor(format, o);
	}

	/** The evaluated per-bunch values (a vector, or a BunchData as is) as a BunchData. */
	public static class ToBunchDataFunctor extends AbstractFunctor
	{
		ToBunchDataFunctor(Object o)
		{
			super("ToBunchData", new LinkedList());
			addArgument(o);
		}

		public Object evaluate()
		{
			Object o = FUtils.evaluateArgument(getArgument(0));
			if (o instanceof BunchData) return o;
			double[] d = getArr(o);
			return new BunchDataGeneral(d, d.length);
		}
	}

	public static Functor toBunchData(Functor f) {
		return new ToBunchDataFunctor(f);
	}

	/** Standard deviation over the bunches (the BunchData RMS), like bunchDataAverage. */
	public static Functor bunchDataDeviation(Functor par)
	{
		return bunchDataRMS(par);
	}

	public static Functor bunchDataDeviation(Functor par, double min, double max)
	{
		Functor f = bunchDataDeviation(par);
		f.addArgument(new Double(min));
		f.addArgument(new Double(max));
		return f;
	}

	/** Average of the bunch values that are not NaN (NaN when none is left). */
	public static class AverageWONaNFunctor extends AbstractFunctor
	{
		AverageWONaNFunctor(Object o)
		{
			super("BunchDataAverageWONaN", new LinkedList());
			addArgument(o);
		}

		public Object evaluate()
		{
			Object o = FUtils.evaluateArgument(getArgument(0));
			double[] d = (o instanceof BunchData) ? ((BunchData) o).getRawDoubles() : getArr(o);
			double sum = 0.0;
			int cnt = 0;
			for (double x : d) {
				if (Double.isNaN(x)) continue;
				sum += x;
				cnt++;
			}
			return new Double(cnt > 0 ? sum / cnt : Double.NaN);
		}
	}

	public static Functor bunchDataAverageWONaN(Functor par) {
		return new AverageWONaNFunctor(par);
	}

	/**
	 * Picks from a vector by position: SECOND the element at index 1, LAST_GOOD the last finite
	 * one (NaN when there is none).
	 */
	public static class PickFunctor extends AbstractFunctor
	{
		static final int SECOND = 0, LAST_GOOD = 1;
		private final int what;

		PickFunctor(int what, Object o)
		{
			super(what == SECOND ? "Second" : "LastGood", new LinkedList());
			this.what = what;
			addArgument(o);
		}

		public Object evaluate()
		{
			List<Object> l = unrollObject(FUtils.evaluateArgument(getArgument(0)));
			if (what == SECOND) {
				return l.size() > 1 ? l.get(1) : dNaN;
			}
			for (int i = l.size() - 1; i >= 0; i--) {
				Object o = l.get(i);
				if (o instanceof Number && !Double.isNaN(((Number) o).doubleValue())
					&& !Double.isInfinite(((Number) o).doubleValue()))
					return o;
			}
			return dNaN;
		}
	}

	public static Functor second(Object o) {
		return new PickFunctor(PickFunctor.SECOND, o);
	}

	public static Functor lastGood(Object o) {
		return new PickFunctor(PickFunctor.LAST_GOOD, o);
	}

	/** The number held by a loop variable once it is substituted (0 while it is still a name). */
	public static int count(Object o) {
		o = FUtils.evaluateArgument(o);
		return (o instanceof Number) ? ((Number) o).intValue() : 0;
	}

	/**
	 * The first n elements of the vector, n being the value of the variable (truncate), or n + 1
	 * elements (truncateToNext): with proton injection n, the bunches injected so far, or those
	 * and the next one.
	 */
	public static class TruncateFunctor extends AbstractFunctor
	{
		private final int extra;

		TruncateFunctor(Object n, Object o, int extra)
		{
			super(extra == 0 ? "Truncate" : "TruncateToNext", new LinkedList());
			this.extra = extra;
			addArgument(n);
			addArgument(o);
		}

		public Object evaluate()
		{
			int n = count(getArgument(0)) + extra;
			double[] d = getArr(FUtils.evaluateArgument(getArgument(1)));
			n = Math.max(0, Math.min(n, d.length));
			return Arrays.copyOf(d, n);
		}
	}

	public static Functor truncate(String variable, Object o) {
		return new TruncateFunctor(variable, o, 0);
	}

	public static Functor truncateToNext(String variable, Object o) {
		return new TruncateFunctor(variable, o, 1);
	}

	/** The elements of the first vector followed by those of the second (or the single value). */
	public static class AttachVecFunctor extends AbstractFunctor
	{
		AttachVecFunctor(Object a, Object b)
		{
			super("AttachVec", new LinkedList());
			addArgument(a);
			addArgument(b);
		}

		public Object evaluate()
		{
			double[] a = getArr(FUtils.evaluateArgument(getArgument(0)));
			double[] b = getArr(FUtils.evaluateArgument(getArgument(1)));
			double[] r = Arrays.copyOf(a, a.length + b.length);
			System.arraycopy(b, 0, r, a.length, b.length);
			return r;
		}
	}

	public static Functor attachVec(Object a, Object b) {
		return new AttachVecFunctor(a, b);
	}

	/**
	 * Two series taken at the same injections, one per batch, merged in bunch order: element i of
	 * the first goes to 2i, element i of the second to 2i + 1.
	 */
	public static class MergeVecFunctor extends AbstractFunctor
	{
		MergeVecFunctor(Object a, Object b)
		{
			super("MergeVec", new LinkedList());
			addArgument(a);
			addArgument(b);
		}

		public Object evaluate()
		{
			double[] a = getArr(FUtils.evaluateArgument(getArgument(0)));
			double[] b = getArr(FUtils.evaluateArgument(getArgument(1)));
			int n = Math.max(a.length, b.length);
			double[] r = new double[2 * n];
			for (int i = 0; i < n; i++) {
				r[2 * i] = i < a.length ? a[i] : Double.NaN;
				r[2 * i + 1] = i < b.length ? b[i] : Double.NaN;
			}
			return r;
		}
	}

	public static Functor mergeVec(Object a, Object b) {
		return new MergeVecFunctor(a, b);
	}

	/** The diagonal [i][i] of a double[][] value, as far as the rows reach. */
	public static class ExtractDiagonalFunctor extends AbstractFunctor
	{
		ExtractDiagonalFunctor(Object o)
		{
			super("ExtractDiagonal", new LinkedList());
			addArgument(o);
		}

		public Object evaluate()
		{
			Object o = FUtils.evaluateArgument(getArgument(0));
			if ( ! (o instanceof double[][]) ) {
				throw new RuntimeException("argument should be of type double [][] instead of " + (o == null ? "null" : o.getClass().getName()));
			}
			double[][] arr = (double[][]) o;
			int n = 0;
			while (n < arr.length && n < arr[n].length) n++;
			double[] r = new double[n];
			for (int i = 0; i < n; i++) r[i] = arr[i][i];
			return r;
		}
	}

	public static Functor extractDiagonal(Object o) {
		return new ExtractDiagonalFunctor(o);
	}

	/**
	 * 1.0 for the bunches that are in the machine after pbar injection n (the variable's value),
	 * 0.0 for the others; transfer k brings the bunches transfer2bunch[k - 1].
	 */
	public static class InjectedMaskFunctor extends AbstractFunctor
	{
		InjectedMaskFunctor(Object n)
		{
			super("InjectedMask", new LinkedList());
			addArgument(n);
		}

		public Object evaluate()
		{
			int n = Math.min(count(getArgument(0)), transfer2bunch.length);
			double[] mask = new double[36];
			for (int t = 0; t < n; t++)
				for (int bunch : transfer2bunch[t]) mask[bunch] = 1.0;
			return mask;
		}
	}

	public static Functor injectedMask(String variable) {
		return new InjectedMaskFunctor(variable);
	}

	/** The vector with the elements whose mask entry is 0 set to 0. */
	public static class MaskVecFunctor extends AbstractFunctor
	{
		MaskVecFunctor(Object mask, Object o)
		{
			super("MaskVec", new LinkedList());
			addArgument(mask);
			addArgument(o);
		}

		public Object evaluate()
		{
			double[] mask = getArr(FUtils.evaluateArgument(getArgument(0)));
			double[] d = getArr(FUtils.evaluateArgument(getArgument(1))).clone();
			for (int i = 0; i < d.length; i++)
				if (i >= mask.length || mask[i] == 0.0) d[i] = 0.0;
			return d;
		}
	}

	public static Functor maskVec(Object mask, Object o) {
		return new MaskVecFunctor(mask, o);
	}

	/** The text of all arguments, one after the other. */
	public static class ConcatFunctor extends AbstractFunctor
	{
		ConcatFunctor(Object[] o)
		{
			super("Concat", new LinkedList());
			addArguments(o);
		}

		public Object evaluate()
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < nArguments(); i++) {
				Object o = FUtils.evaluateArgument(getArgument(i));
				if (o != null) sb.append(o);
			}
			return sb.toString();
		}
	}

	public static Functor concat(Object... o) {
		return new ConcatFunctor(o);
	}

	/** Puts a plot (by its URL) with a title into the scrapbook notebook, as sendFileToScrapbook. */
	public static void sendPlotToScrapbook(String plotURL, String title) {
		try {
			SendPostElog se = new SendPostElog("elog.example", 80, false, false);
			String text = "<p>" + title + "</p><img src='" + plotURL + "'/>";
			pln("sending to scrapbook scrap07 plot " + plotURL);
			se.sendEntry(text, "scrap07", "last", "acc. table builder, Sample User, test", null);
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
