package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.storephysics.BunchData;
import gov.velvetro.controls.applications.storephysics.BunchDataGeneral;
import gov.velvetro.controls.applications.storephysics.EmittanceData;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDADataGetter;
import gov.velvetro.controls.tools.functors.SDAFUtils;
import gov.velvetro.controls.tools.functors.TimedNumber;
import gov.velvetro.controls.tools.sendpost.SendPostElog;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * The functors the SDA table builders share: HTML tags and number formatting, vector arithmetic
 * on per-bunch and per-transfer data, bunch data statistics, and calls into the storephysics and
 * osdaphysics classes by reflection (instances cached by class and parameters until
 * clearClassInstances). The members are those of the acctables builders (TableBuilder,
 * SupertableIIBuilder, SupertableIVBuilder, Acc2RecTableBuilder, FBIIntensitiesTableBuilder),
 * gathered here as static members for the sda_algorithms builders.
 */
public class CommonFunctors {

	public static void pln(Object o)
	{
		System.out.println(o);
	}

	public static void pln(String s, Object... o)
	{
		System.out.printf(s, o);
		System.out.println();
	}

    /**
     * The date is taken at each evaluation, not at construction.
     */
    public static class CurDateFunctor
    extends AbstractFunctor
    {
        CurDateFunctor() {
            super("Current Date", new LinkedList());
        }

        public Object evaluate()
        {
            return new Date().toString();
        }
    }

    public static Functor curDateFunctor()
    {
        return new CurDateFunctor();
    }

	/**
	 * Only the two constants exist, because the constructor is private. compareTo orders FALSE
	 * before TRUE.
	 */
	public static class CBool
	implements Comparable
	{
		public static final CBool TRUE = new CBool(true);
		public static final CBool FALSE = new CBool(false);

		private CBool(boolean b) {val=b;}

		public int compareTo(Object o) {
			if ( ((CBool)o).val == this.val) {
				return 0;
			}
			else if (this.val && (! ((CBool)o).val) ) {
				return 1;
			}
			else {
				return -1;
			}
		}

		public boolean booleanValue() {return val;}

		private boolean val = true;

		public String toString()
		{
			if (val) {
				return "TRUE";
			}
			else {
				return "FALSE";
			}
		}
	}

	public static final CBool TRUE = CBool.TRUE;

	public static final CBool FALSE = CBool.FALSE;

	public static boolean alwaysCreate = false;

	 /**
	  * The first cp.length arguments are constructor parameters (parlength). Subclasses add
	  * further arguments after them.
	  */
	 public static abstract class ReflectionFunctor
	 extends AbstractFunctor
	{
		 String className;
		 String methodName;
		 int parlength = 0;
		 ReflectionFunctor(String fn, String cn, Comparable[] cp)
		 {
			 super(fn, new LinkedList());
			 className = cn;
			 addArguments(cp);
			 parlength = cp.length;
		 }

		abstract public Object evaluate();

		public Object createInstance()
		{
			Comparable[] parameters = new Comparable[parlength];
			for (int i = 0; i < parameters.length; i++) {
				parameters[i] = (Comparable) getArgument(i);
				// Functor parameters are evaluated on every call, so a changed result also changes
				// the cache key.
				if (parameters[i] instanceof Functor) {
					parameters[i] = (Comparable) ((Functor) parameters[i]).evaluate();
				}
			}
			return createInstance(parameters );
		}

		public Object createInstance(Comparable[] parameters )
		{
			// The cache key is the class name followed by the toString() of each parameter. Two
			// parameter sets with equal string forms therefore share one instance, and every
			// parameter must be non-null.
			Comparable[] key = new Comparable[parameters.length+1];
			key[0] = className;
			for(int i=1; i<key.length; i++)
			{
				key[i] = parameters[i-1].toString();
			}
			Class cl = null;
			Object instance = null;
			// With alwaysCreate set, the cache lookup is skipped, but the new instance still
			// replaces the cached one when it is put back below.
			if (OSDAInstances.containsKey(key) && (! alwaysCreate) ) {
				instance = OSDAInstances.get(key);
			}
			else {
				// Names that do not start with "gov.velvetro" are taken as simple names in the
				// osdaphysics package.
				String clname = className.startsWith("gov.velvetro")? className :
								"gov.velvetro.controls.applications.osdaphysics." + className;
				
				try {
					cl = Class.forName(clname);
				}
				catch (ClassNotFoundException cnfe) {
					throw new RuntimeException("cannot load class "+clname);
				}
				Class[] cpars = new Class[parameters.length];
				Object[] pars1 = new Object[parameters.length];
				System.arraycopy(parameters, 0, pars1, 0, pars1.length);
				
				for (int i = 0; i < parameters.length; i++) {
					cpars[i] = parameters[i].getClass();
					// CBool parameters are passed as Boolean, so constructors declared with
					// Boolean (or, on the retry, boolean) match.
					if (cpars[i].getName().equals("gov.velvetro.controls.applications.sda_algorithms.CommonFunctors$CBool")) {
						cpars[i] = Boolean.TRUE.getClass();
						pars1[i] = new Boolean(((CBool)parameters[i]).booleanValue());
					}
				}
				Constructor cr = null;
				try {
					cr = cl.getConstructor(cpars);
				}
				catch (Exception exc) {
				}
				// no constructor with wrapper types: retry with primitive parameter types
				if (cr == null) {
					// The retry maps only the wrapper types to primitives. Any other argument
					// keeps its exact runtime class, so a constructor declared with a supertype of
					// that class is never matched.
					for (int i = 0; i < parameters.length; i++) {
						Class pcl = parameters[i].getClass();
						if (pcl.getName().equals("gov.velvetro.controls.applications.sda_algorithms.CommonFunctors$CBool")) {
							cpars[i] = boolean.class;
							pars1[i] = new Boolean(((CBool) parameters[i]).booleanValue());
						}
						else if (pcl.getName().equals("java.lang.Integer")) {
							cpars[i] = Integer.TYPE;
						}
						else if (pcl.getName().equals("java.lang.Double")) {
							cpars[i] = Double.TYPE;
						}
						else if (pcl.getName().equals("java.lang.Character")) {
							cpars[i] = Character.TYPE;
						}
						else if (pcl.getName().equals("java.lang.Float")) {
							cpars[i] = Float.TYPE;
						}
						else if (pcl.getName().equals("java.lang.Boolean")) {
							cpars[i] = Boolean.TYPE;
						}
					}
					try {
						cr = cl.getConstructor(cpars);
					}
					catch (Exception exc) {
						StringBuffer sb = new StringBuffer("cannot find constructor for class ");
						sb.append(cl.getName()).append("\nwith parameters of type ");
						for (int i = 0; i < cpars.length; i++) {
							sb.append(cpars[i].getName()).append(", ");
						}
						throw new RuntimeException(sb.toString());
					}
				}
				try {
					instance = cr.newInstance(pars1);
					OSDAInstances.put(key, instance);
				}
				catch (Exception exc) {
					exc.printStackTrace();
					StringBuffer sb = new StringBuffer("cannot create instance of class ");
					sb.append(cl.getName()).append("\nwith parameters ");
					for (int i = 0; i < cpars.length; i++) {
						sb.append(parameters[i]).append(", ");
					}
					throw new RuntimeException(sb.toString());
				}
			}
			return instance;
		}
	 }

	public static class ComparableArrayComparator
	implements Comparator<Comparable[]>
	{
		public ComparableArrayComparator(){}

		private boolean direction = true;

		public ComparableArrayComparator(boolean inverseDirection)
		{
			direction = ! inverseDirection;
		}

		public boolean equals(Object obj)
		{
			return (obj instanceof ComparableArrayComparator) && (( (ComparableArrayComparator) obj).direction == direction);
		}

		/**
		 * Elements are compared in order and the first difference decides. When one array is a
		 * prefix of the other, the shorter sorts first: {"A", 1} comes before {"A", 1, 2}.
		 * Elements at the same position must be mutually comparable, or compareTo throws
		 * ClassCastException.
		 */
		public int compare(Comparable[] c1, Comparable[] c2)
		{
			int res = 0;
			for(int i=0; (i<c1.length && i<c2.length && res==0) ; i++) {
				res = c1[i].compareTo(c2[i]);
			}
			if (res == 0) {
				return c1.length<c2.length? -1 : c1.length>c2.length? 1 : 0;
			}
			else {
				return res;
			}
		}

		private static ComparableArrayComparator natural = null;
		private static ComparableArrayComparator inverse = null;

		static public Comparator<Comparable[]> getComparator () {return getComparator(true);}

		static public Comparator<Comparable[]> getComparator(boolean inv) {
			if (inv && inverse == null) {
				inverse = new ComparableArrayComparator(true);
			}
			if ( (! inv) && natural == null) {
				natural = new ComparableArrayComparator();
			}
			return inv? inverse : natural;
		}
	}

	/**
	 * A TreeMap with this comparator makes Comparable[] keys match by content. A HashMap would
	 * compare arrays by identity, and every lookup would miss.
	 */
	public static Map<Comparable[], Double> forTuple = new TreeMap<Comparable[], Double>(new ComparableArrayComparator());

	public static Map<Comparable[], Object> OSDAInstances = new TreeMap<Comparable[], Object>(new ComparableArrayComparator());

	public static Double dNaN = new Double(Double.NaN);

	/**
	 * Drops cached reflection instances and tuple values, so the next evaluation reconstructs
	 * them.
	 */
	public static void clearInstances() {
		OSDAInstances.clear();
		forTuple.clear();
	}

	/**
	 * Copies a key and puts the bunch number into its second-to-last slot; the key needs at least
	 * two entries. Example: {a, b, c, d} with bunch 5 gives {a, b, 5, d}. Slot 0 holds an
	 * aggregate and slots 1..36 hold single bunches.
	 */
	public static Comparable[] cloneKey(Comparable[] key, int bunch) {
		Comparable[] retval = new Comparable[key.length];
		for (int i = 0; i < key.length; i++) {
			retval[i] = key[i];
		}
		retval[key.length-2] = new Integer(bunch);
		return retval;
	}

	/**
	 * Calls one method on a cached instance. Arguments beyond the constructor parameters are
	 * passed to that method.
	 */
	public static class OSDAPhysicsCallFunctor
	extends ReflectionFunctor
	{

		private int nPar;

		OSDAPhysicsCallFunctor( String cn,  Comparable[] cp,  String mn)
		{
			super((new StringBuffer("OSDAPhysicsCall, ")).append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
			nPar = 0;
		}

		OSDAPhysicsCallFunctor( String cn,  Comparable[] cp,  String mn, Integer p1)
		{
			super((new StringBuffer("OSDAPhysicsCall, ")).append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
			nPar = 1;
			addArgument(p1);
		}

		OSDAPhysicsCallFunctor( String cn,  Comparable[] cp,  String mn, Object p1)
		{
			super((new StringBuffer("OSDAPhysicsCall, ")).append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
			nPar = 1;
			addArgument(p1);
		}

		OSDAPhysicsCallFunctor( String cn,  Comparable[] cp,  String mn, Integer p1, Integer p2)
		{
			super((new StringBuffer("OSDAPhysicsCall, ")).append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
			nPar = 1;
			addArgument(p1);
			addArgument(p2);
		}

		OSDAPhysicsCallFunctor( String cn,  Comparable[] cp,  String mn, Functor p1, Integer p2)
		{
			super((new StringBuffer("OSDAPhysicsCall, ")).append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
			nPar = 1;
			addArgument(p1);
			addArgument(p2);
		}

		/** method name must take 0, 1, or 2 int parameters*/
		public Object evaluate()
		{
			Class cl = null;
			Object instance = null;

			// A failed construction yields NaN instead of throwing, unlike the averaging functors.
			try {
				instance = createInstance();
				cl = instance.getClass();
			}
			catch (RuntimeException exc) {
				exc.printStackTrace();
				return new Double(Double.NaN);
			}

			Method m;
			try {
				// The number of arguments beyond the constructor parameters selects the signature:
				// none, (int) or (int, int). Each extra argument must evaluate to something
				// Method.invoke can unwrap to int. nPar is used only in the error message.
				switch (nArguments() - parlength) {
					case 0:
						m = cl.getDeclaredMethod(methodName, (Class[])null);
						break;
					case 1:
						m = cl.getDeclaredMethod(methodName, int.class);
						break;
					case 2:
						m = cl.getDeclaredMethod(methodName, int.class, int.class);
						break;
					default:
						throw new RuntimeException("Can handle only 0-2 parameters!");
				}
			}
			catch (Exception exc) {
				StringBuffer sb = new StringBuffer("cannot find method ");
				sb.append(methodName).append("(int i * ").append(nPar).append(" times )");
				sb.append(" for class ").append(cl.getName());
				throw new RuntimeException(sb.toString());
			}

			// null means a call with no arguments.
			Object[] pars = nArguments() == parlength? null : new Object[nArguments() - parlength];

			for (int i = 0; i < nArguments() - parlength; i++) {
				pars[i] = FUtils.evaluateArgument(getArgument(parlength + i));
			}

			// An exception thrown by the call is returned as the result, not rethrown.
			Object ret;
			try {
				ret = m.invoke(instance, pars);
			} catch (Exception exc) {
				ret = exc;
			}
			// A double[] result is converted to a List of Double.
			if (ret instanceof double[]) {
				double[] arr = (double[]) (double[]) ret;
				ArrayList<Double> al = new ArrayList<Double>(arr.length);
				for (int i = 0; i < arr.length; i++) {
					al.add(new Double(arr[i]));
				}
				return al;
			}
			else {
				return ret;
			}
		}
	}

	public static Functor osdaPhysicsCall(String className,  Comparable[] params,  String method)
	{
		return new OSDAPhysicsCallFunctor(className, params, method);
	}

	public static Functor osdaPhysicsCall(String className,  Comparable[] params,  String method,  Integer t)
	{
		return new OSDAPhysicsCallFunctor(className, params, method, t);
	}

	public static Functor osdaPhysicsCall(String className,  Comparable[] params,  String method,  Object t)
	{
		return new OSDAPhysicsCallFunctor(className, params, method, t);
	}

	public static Functor osdaPhysicsCall(String className,  Comparable[] params,  String method,  Integer t, Integer t1)
	{
		return new OSDAPhysicsCallFunctor(className, params, method, t, t1);
	}

	public static Functor osdaPhysicsCall(String className,  Comparable[] params,  String method,  Functor t, Integer t1)
	{
		return new OSDAPhysicsCallFunctor(className, params, method, t, t1);
	}

	public static final String cs = "ColliderShot";

	public static final String pts = "PbarTransferShot";

	public static final String rs = "RecyclerShot";

	public static final Integer one = new Integer(1);

	public static final Integer minusOne = new Integer(-1);

	public static final Integer lastSet = new Integer(Integer.MAX_VALUE);

	public static final Integer zero = new Integer(0);

	public static class HtmlTagFunctor
	extends AbstractFunctor
	{
		/**
		 * "#######.000" always prints three decimals and an optional integer part: 1.5 gives
		 * "1.500" and 0.25 gives ".250".
		 */
		DecimalFormat df = new DecimalFormat("#######.000");

		String tag;
		Map<String, String> attributes;
		HtmlTagFunctor(String tag, List l)
		{
			super("HtmlTag " + tag, l);
			this.tag = tag.intern();
			attributes = new HashMap<String, String>();
		}

		private HtmlTagFunctor(String tag) {
			super("HtmlTag " + tag, new LinkedList());
			this.tag = tag.intern();
			attributes = new HashMap<String, String>();
		}


		public void addAttribute(String name, String val) {attributes.put(name, val); }

		public void setDF( DecimalFormat df) {this.df = df; }

		/**
		 * Numbers are formatted through df, or as raw doubles when df is null. No arguments gives
		 * a self-closing tag. Attribute order follows HashMap iteration, not insertion.
		 */
		public Object evaluate()
		{
			StringBuffer res = new StringBuffer();
			res.append('<').append(tag);
			Iterator iter = attributes.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry me = (Map.Entry) iter.next();
				res.append(' ').append(me.getKey().toString()).append("='").append(me.getValue()).append('\'');
			}
			if (nArguments() == 0) {
				res.append("/>\n");
			}
			else {
				res.append(">\n");
				for (int arg = 0; arg < nArguments(); arg++) {
					Object o = FUtils.evaluateArgument(getArgument(arg));
					if (o instanceof Number && df != null) {
						res.append(df.format( ( (Number) o).doubleValue()));
					}
					else if (o instanceof Number && df == null)
					{
						res.append(( (Number) o).doubleValue());
					}
					else {
						res.append(o);
					}
					res.append('\n');
				}
				res.append("</").append(tag).append('>');
			}
			return res.toString();
		}

		/**
		 * Works on the unevaluated arguments. Nested tags are rendered recursively. For other
		 * values, newlines become <br> and every whitespace character becomes &nbsp;. Nulls and
		 * blank strings are skipped.
		 */
		public String toHtml() {
			StringBuffer res = new StringBuffer();
			res.append('<').append(tag);
			Iterator iter = attributes.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry me = (Map.Entry) iter.next();
				res.append(' ').append(me.getKey().toString()).append("='").append(me.getValue()).append('\'');
			}
			if (nArguments() == 0) {
				res.append("/>\n");
			}
			else {
				res.append(">\n");
				for (int arg = 0; arg < nArguments(); arg++) {
					Object o = getArgument(arg);
					if (o instanceof HtmlTagFunctor) {
						res.append( ( (HtmlTagFunctor) o).toHtml());
					}
					else {
						if (o != null) {
							String s = o.toString();
							if (s.trim().length() > 0) {
								s = s.replaceAll("\\n", "<br>").replaceAll("\\s", "&nbsp;");
								res.append(s).append("<br>");
							}
						}
					}
				}
				res.append("</").append(tag).append('>');
			}
			return res.toString();
		}
	}

	public static HtmlTagFunctor htmlTag(String tag) {
		return new HtmlTagFunctor(tag);
	}

	public static HtmlTagFunctor htmlTag(String tag, List l) {
		return new HtmlTagFunctor(tag, l);
	}

	public static HtmlTagFunctor htmlTag(String tag, Object o) {
		HtmlTagFunctor f = new HtmlTagFunctor(tag);
		f.addArgument(o);
		return f;
	}

	public static HtmlTagFunctor htmlTag(String tag, Object... o) {
		HtmlTagFunctor f = new HtmlTagFunctor(tag);
		f.addArguments(o);
		return f;
	}

	public static HtmlTagFunctor htmlTag(String tag, String[] attr, Object[] o) {
		HtmlTagFunctor f = new HtmlTagFunctor(tag);
		if (attr != null) {
			// attr holds name/value pairs, so an odd length throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < attr.length; i += 2) {
				f.addAttribute(attr[i], attr[i + 1]);
			}
		}
		f.addArguments(o);
		return f;
	}

	public static HtmlTagFunctor htmlTag(String tag, String[] attr,  Object o) {
		HtmlTagFunctor f = new HtmlTagFunctor(tag);
		if (attr != null) {
			for (int i = 0; i < attr.length; i += 2) {
				f.addAttribute(attr[i], attr[i + 1]);
			}
		}
		f.addArgument(o);
		return f;
	}

	public static String[] whiteBackground = {"style", "background:#FFFFFF"};

	public static class FormatterFunctor extends AbstractFunctor
	{
		private FormatterFunctor(String format)
		{
			super("Formatter", new LinkedList());
			addArgument(format);
		}
		/**
		 * Argument 0 is the DecimalFormat pattern. A non-Number argument prints nothing but still
		 * gets its ", " separator. NaN and the infinities are spelled out instead of using
		 * DecimalFormat's symbols.
		 */
		public Object evaluate()
		{
			DecimalFormat df = new DecimalFormat((String)getArgument(0));
			StringBuffer sb = new StringBuffer();
			for (int n = 1; n < nArguments(); n++) {
				if (n > 1) sb.append(", ");
				Object o = FUtils.evaluateArgument(getArgument(n));
				if (o instanceof Number) {
					double d = ( (Number) o).doubleValue();
					if (Double.isNaN(d)) {
						sb.append("NaN");
					}
					else if (Double.isInfinite(d) && d < 0.0) {
						sb.append("-Inf");
					}
					else if (Double.isInfinite(d) && d > 0.0) {
						sb.append("Inf");
					}
					else {
						sb.append(df.format(d));
					}
				}
			}
			return sb.toString();
		}
	}

	public static Functor formatter(String tag, Object o)
	{
		FormatterFunctor f =  new FormatterFunctor(tag);
		f.addArgument(o);
		return f;
	}

	public static Functor formatter(String tag, Object[] o)
	{
		FormatterFunctor f =  new FormatterFunctor(tag);
		f.addArguments(o);
		return f;
	}

    public static class Nan2Zero
    extends AbstractFunctor
    {
		Nan2Zero()
		{
			super("Nan2Zero", new LinkedList());
		}

		/**
		 * NaN and infinite Numbers become the Integer 0. Arrays are not Numbers and pass through
		 * unchanged. A single argument returns the element itself; several return a list.
		 */
		public Object evaluate()
		{
			FUtils.evaluateArguments(getArguments());
			List l = getArguments();
			List ret = new LinkedList();
			Iterator iter = l.iterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				if (o instanceof Number && ( Double.isNaN( ( (Number)o).doubleValue() ) ||
					Double.isInfinite(( (Number) o).doubleValue()) ) )
				{
					ret.add(zero);
				}
				else {
					ret.add(o);
				}
			}
			if (ret.size() == 1)
				return  ret.get(0);
			else
				return ret;
		}
	}

    public static Functor nan2zero(Object val1)
	{
		Functor f = new Nan2Zero();
		f.addArgument(val1);
		return f;
    }

    public static class PassFunctor
    extends AbstractFunctor
    {

		PassFunctor()
		{
			super("PassFunctor ", new LinkedList());
		}

        public Object evaluate()
        {
			FUtils.evaluateArguments(getArguments());
			return getArguments();
        }
    }

	public static Functor pass(Object val)
	{
		Functor f = new PassFunctor();
		f.addArgument(val);
		return f;
	}

	public static Functor pass(Object val1, Object val2)
	{
		Functor f = new PassFunctor();
		f.addArgument(val1);
		f.addArgument(val2);
		return f;
	}

	public static class LastFunctor
	extends AbstractFunctor
	{
		LastFunctor()
		{
			super("LastFunctor", new LinkedList());
		}

		public Object evaluate()
		{
			FUtils.evaluateArguments(getArguments());
			// A single vector argument gives its last element (the last transfer, the last set).
			List l = unrollObject(getArguments());
			return l.get(l.size()-1);
		}
	}

	public static Functor last(Object val)
	{
		Functor f = new LastFunctor();
		f.addArgument(val);
		return f;
	}

	public static class FirstFunctor
	extends AbstractFunctor
	{
		FirstFunctor()
		{
			super("FirstFunctor", new LinkedList());
		}

		public Object evaluate()
		{
			FUtils.evaluateArguments(getArguments());
			// A single vector argument gives its first element.
			List l = unrollObject(getArguments());
			return l.get(0);
		}
	}

	public static Functor first(Object val)
	{
		Functor f = new FirstFunctor();
		f.addArgument(val);
		return f;
	}

	public static final int[][] transfer2bunch = {
		{0, 1, 2, 3}, {12, 13, 14, 15}, {24, 25, 26, 27},
		{4, 5, 6, 7}, {16, 17, 18, 19}, {28, 29, 30, 31},
		{8, 9, 10, 11}, {20, 21, 22, 23}, {32, 33, 34, 35}
	};

	public static final double EPSILON = 0.05;

	public static final int BD_AVERAGE = 0;

	public static final int BD_SUM = 1;

	public static final int BD_DATA = 2;

	public static final int BD_RMS = 3;

	public static final int BD_AVERAGE_WO_0 = 4;

    /**
     * Reads nine transfer flags: exactly 1.0 marks an accelerated transfer, and any other value a
     * recycled one. sel codes: 0 and 1 give the recycled or accelerated 36-bunch mask, 2 and 3
     * count those bunches, 4 and 5 give the 9-transfer mask, 6 and 7 count those transfers. These
     * are not the BD_ codes; BD_AVERAGE + 1 and BD_SUM + 1 below simply evaluate to 1 and 2.
     */
    public static class RecBunchesFunctor
    extends AbstractFunctor
    {
		private int sel = BD_AVERAGE;

        RecBunchesFunctor(int sel)
        {
            super("RecBunches_" + sel, new LinkedList());
			this.sel = sel;
        }

        public Object evaluate()
        {
			FUtils.evaluateArguments(getArguments());
			List l = getArguments();
			switch (sel) {
				case 0: {//rec bunches
						double[] b = new double[36];
						for (int i = 0; i < 9; i++) {
							double val = ((Number) l.get(i)).doubleValue();
							if (val == 1.0) {
								for (int j = 0; j < 4; j++) {
									b[transfer2bunch[i][j]] = sel;
								}
							}
							else {
								for (int j = 0; j < 4; j++) {
									b[transfer2bunch[i][j]] = 1 - sel;
								}
							}
						}
						return b;
				}
				case 1: { //acc bunches
						double[] b = new double[36];
						for (int i = 0; i < 9; i++) {
							double val = ((Number) l.get(i)).doubleValue();
							if (val == 1.0) {
								for (int j = 0; j < 4; j++) {
									b[transfer2bunch[i][j]] = sel;
								}
							}
							else {
								for (int j = 0; j < 4; j++) {
									b[transfer2bunch[i][j]] = 1 - sel;
								}
							}
						}
						return b;
				}
				case 2:   //# recycled bunches
				case 3:   //# accelerated bunches				
				case 6:   //# recycled transfers
				case 7:   //# accelerated transfers
				{
					// Each transfer adds 4 bunches to exactly one count. Example: with two flags
					// at 1.0, sel 3 gives 8, sel 2 gives 28, and sel 7 gives 2.
					int count = 0;
					for (int i = 0; i < 9; i++) {
						double val = ((Number) l.get(i)).doubleValue();
						if (val == 1.0) {
							count += 4*(sel % 2);
						}
						else {
							count += 4*(1-sel % 2);
						}
					}
					if (sel > 5) {
						return new Integer(count/4);
					}
					else {
						return new Integer(count);
					}
				}
				case 4: //rec transfers
				case 5: //acc transfers
				{
					double[] b = new double[9];
					for (int i = 0; i < 9; i++) {
						double val = ((Number) l.get(i)).doubleValue();
						if (val == 1.0) {
							b[i] = sel % 2;
						}
						else {
							b[i] = 1 - sel % 2;
						}
					}
					return b;
				}
				default: {
					return "Error in RecBunchFunctor!";
				}
			}
        }
    }

	public static Functor recBunches(Object o)
	{
		Functor f = new RecBunchesFunctor(0);
		f.addArgument(o);
		return f;
	}

	public static Functor nrecBunches(Object o)
	{
		Functor f = new RecBunchesFunctor(BD_SUM + 1);
		f.addArgument(o);
		return f;
	}

	public static Functor naccBunches(Object o)
	{
		Functor f = new RecBunchesFunctor(3);
		f.addArgument(o);
		return f;
	}

	public static Functor nrecTransfers(Object o)
	{
		Functor f = new RecBunchesFunctor(2 + 4);
		f.addArgument(o);
		return f;
	}

	public static Functor pbarTransDev()
	{
		return SDAFUtils.sdaData(cs, "_shot_", SDAFUtils.sdaCase("Inject Pbars"), minusOne, "V:NPBSRC", zero);
	}

	public static Functor recBunches() {return recBunches(pbarTransDev());}

	public static Functor naccBunches() {return naccBunches(pbarTransDev());}

	public static Functor nrecBunches() {return nrecBunches(pbarTransDev());}

	public static Functor nrecTransfers() {return nrecTransfers(pbarTransDev());}

	public static List<Object> unrollObject(Object o) {
		// Flattens nested double[], Object[] and List values into one list, keeping their order:
		// [1, [2, {3.0, 4.0}]] becomes [1, 2, 3.0, 4.0]. Input containers are copied, not changed.
		LinkedList<Object> l = new LinkedList<Object>();
		if (o instanceof double[]) {
			for (int i = 0; i < ((double[]) (double[]) o).length; i++) {
				l.add(new Double( ( (double[]) (double[]) o)[i]));
			}
		}
		else if (o instanceof Object[]) {
			l.addAll(Arrays.asList((Object[]) (Object[]) o));
		}
		else if (o instanceof List) {
			l.addAll( (List)o);
		}
		else {
			l.add(o);
		}
		ListIterator<Object> li = l.listIterator();
		while (li.hasNext()) {
			o = li.next();
			if ((o instanceof double[]) || (o instanceof List) || (o instanceof Object[])) {
				List<Object> ll = unrollObject(o);
				// The nested element is removed and its flat contents are inserted at the cursor.
				// Iteration then continues after them, so nothing is examined twice.
				li.remove();
				ListIterator<Object> iter = ll.listIterator();
				while (iter.hasNext()) {
					li.add(iter.next());
					iter.remove();
				}
			}
		}
		return l;
	}

	public static class WeightedSumFunctor
	extends AbstractFunctor
	{
		private int sel = 0;

		private double min = - Double.MAX_VALUE;
		private double max = Double.MAX_VALUE;

		/**
		 * The first argument holds the weights and the rest the values. They are paired by
		 * position after flattening, up to the shorter list. sel 0 is the weighted sum, 1 the
		 * weighted mean, 2 the weighted standard deviation, and 3 the weighted mean ignoring
		 * values below 5e-323 (zero and negatives). Values outside min..max are skipped.
		 */
		WeightedSumFunctor(Object w, Object e, int sel) {
			super("WeightedSumFunctor " + sel);
			this.sel = sel;
			addArgument(w);
			addArgument(e);
		}

		WeightedSumFunctor(Object w, Object e, int sel, double min, double max) {
			this(w, e, sel);
			this.min = min;
			this.max = max;
		}

		public Object evaluate() {
			try {
				double sum = 0.0;
				double count = 0.0;
				double sumsq = 0.0;
				List<Object> l = getArguments();
				Object weights = FUtils.evaluateArgument(l.remove(0));
				List<Object> wl = unrollObject(weights);
				FUtils.evaluateArguments(l);
				l = unrollObject(l);
				for (int bunch = 0; bunch < wl.size() && bunch < l.size(); bunch++) {
					// Weights below 1e-8 drop the entry entirely.
					if (((Number)wl.get(bunch)).doubleValue() < 1e-08) continue;
					Object ret = l.get(bunch);
					if (ret != null && ret instanceof Number) {
						double val = ( (Number) ret).doubleValue();
						if (Double.isNaN(val) || Double.isInfinite(val) || val > max || val < min
							|| sel == 3 && val < 5e-323){
								continue;
						}
						sum += val* ( (Number) wl.get(bunch)).doubleValue();
						sumsq += val*val* ( (Number) wl.get(bunch)).doubleValue();
						count += ( (Number) wl.get(bunch)).doubleValue();
					}
				}
				// When too few entries are usable, the result is 0.0, not NaN.
				switch (sel) {
					case 0:
						if (Double.isNaN(sum) || count <= 0.0) {
							break;
						}
						return new Double(sum);
					case 1:
					case 3:
						if (Double.isNaN(sum) || count <= 0.0) {
							break;
						}
						return new Double(sum / count);
					case 2:
						// The standard deviation needs a total weight above 1. Example: values 1
						// and 3 with weight 1 give sumsq 10, sum 4 and count 2, so sqrt(5 - 4) =
						// 1.
						if (Double.isNaN(sum) || count <= 1.0) {
							break;
						}
						return new Double(Math.sqrt(sumsq/count - sum*sum/(count*count)) );
				}
				return new Double(0.0);
			}
			catch (Exception exc) {
				exc.printStackTrace();
				return "Exception";
			}
		}
	}

	public static Functor weightedAverage(Object w, Object e)
	{
		return new WeightedSumFunctor(w, e, 1);
	}

	public static Functor weightedAverage(Object w, Object e, double min, double max)
	{
		return new WeightedSumFunctor(w, e, 1, min, max);
	}

	public static class Ignore2TransfersBunchDataAverageFunctor
	extends AbstractFunctor
	{
		private double emittMin = 0.5;
		private double emittMax = 75.0;
		private double[] weights = {1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1.,
									1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1.};

		Ignore2TransfersBunchDataAverageFunctor(Functor storePhCall)
		{
			super("Ignore2TransfersBunchDataAverageFunctor ");
			addArgument(storePhCall);
		}

		public Object evaluate()
		{
			// Accepts BunchData, double[] or a List; non-numeric list entries become NaN.
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			double[] emittances = null;
			if (o1 instanceof BunchData) {
				emittances = ( (BunchData) o1).getDoubles();
			}
			else if (o1 instanceof double[]) {
				emittances = (double[]) (double[]) o1;
			}
			else if (o1 instanceof List) {
				List l = (List) o1;
				emittances = new double[l.size()];
				for (int i = 0; i < emittances.length; i++) {
					Object o = l.get(i);
					if (o instanceof Number) {
						emittances[i] = ( (Number) o).doubleValue();
					}
					else {
						emittances[i] = Double.NaN;
					}
				}
			}

			if (getArguments().size() > 1) {
				Object v = getArgument(1);
				if (v instanceof Functor) {
					v = ( (Functor) v).evaluate();
				}
				if (v instanceof double[]) {
					weights = (double[]) (double[]) v;
				}
				else if (v instanceof List) {
					List l = (List) v;
					int i = 0;
					Iterator iter = l.iterator();

					while (iter.hasNext()) {
						Object o = iter.next();
						if (o instanceof Number) {
							weights[i] = ( (Number) o).doubleValue();
						}
						i++;
					}
				}
				else {
					System.out.println("Strange argument to Ignore2TransfersBunchDataAverageFunctor: " +
									   v.getClass().getName() + " - " + v);
				}
			}

			double sum = 0.0;
			double count = 0.0;
			double cnt = 0.0;
			double missed = 0.0;

			double[] byTransfer = new double[9];

			for (int transfer = 0; transfer<9; transfer++) {
				sum = 0.0;
				cnt = 0.0;
				for (int bunch=transfer2bunch[transfer][0]; bunch<=transfer2bunch[transfer][3]; bunch++) {
					// In getDoubles() arrays, bunch b sits at index b+1. This is the same offset
					// that BD_DATA strips, so the array needs at least 37 entries.
					double val = emittances[bunch+1]*weights[bunch];

					if (Double.isNaN(val) || Double.isInfinite(val) || 
					    val< emittMin || val>emittMax)
					{
						sum = Double.NaN; cnt += weights[bunch];
					}
					else {
						sum += val; cnt += weights[bunch];
					}

				}
				if (! Double.isNaN(sum)) {
					byTransfer[transfer] = sum/cnt;
				}
				else if (cnt > 1.0){
					byTransfer[transfer] = Double.NaN; count += 1.0;
				}
				else {
					byTransfer[transfer] = Double.NaN; missed += 1.0;
				}
			}
			if (count > 2.0) {
				return "Too many bad transfers: " + count;
			}
			else if (missed+count < 9.0) {
				sum = 0.0;
				count = 0.0;
				for (int j = 0; j<9; j++) {
					if (!Double.isNaN(byTransfer[j]) && byTransfer[j] > emittMin) {
						sum += byTransfer[j];
						count += 1.0;
					}
				}
				return new Double(sum/count);
			}
			else {
				return zero;
			}
		}
	}

	public static Functor ignore2TransfersBunchDataAverage(Functor storePhCall)
	{
		return new Ignore2TransfersBunchDataAverageFunctor(storePhCall);
	}

	/**
	 * A missing file prints a message and returns. Any other exception is printed, not thrown.
	 * Bytes are decoded with the platform default charset.
	 */
	public static void sendFileToScrapbook(String fname, String nb)
	{
		try{

			File f = new File(fname);
			if (!f.exists()) {
				pln("file does not exists!");
				return;
			}
			StringBuffer sb = new StringBuffer();
			FileInputStream fis = new FileInputStream(f);
			byte[] buffer = new byte[4096];
			while (true) {
				int l = fis.read(buffer);
				if (l < 0) break;
				sb.append(new String(buffer, 0, l));
			}

			fis.close();
			SendPostElog se = new SendPostElog("elog.example", 80, false, false);
			pln("sending to scrapbook " + nb + " file \n'" + fname + "' " + sb);
			se.sendEntry(sb.toString(), nb,
						 "last",  "acc. table builder, Sample User, test",
						 null );
			pln("file \n'" + fname + "'\nis sent to scrapbook " + nb);
			se = null;
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * test selects the "ctrl" notebook; otherwise "scrap07" is used.
	 */
	public static void sendFileToScrapbook(String fname, boolean test) {
		if (test) {
			sendFileToScrapbook(fname, "ctrl");
		}
		else {
			sendFileToScrapbook(fname, "scrap07");
		}
	}

	public static Functor bold(Object o) {
		return htmlTag("b", o);
	}

	public static Functor blue(Object o) {
		return htmlTag("font", new String[]{"color", "blue"}, o);
	}

	public static Functor green(Object o) {
		return htmlTag("font", new String[]{"color", "green"}, o);
	}

	public static class DecimalFormattingFunctor
	extends AbstractFunctor
	{
		DecimalFormat df = null;
		DecimalFormattingFunctor(String format)
		{
			super("DecimalFormat ", new LinkedList());
			df = new DecimalFormat(format);
		}

		public Object evaluate()
		{
			FUtils.evaluateArguments(getArguments());
			List<Object> l = getArguments();
			ListIterator<Object> iter = l.listIterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				if (o instanceof Number) {
					o = df.format(( (Number) o).doubleValue());
					iter.set(o);
				}
			}
			if (l.size() == 1) {
				return l.get(0);
			}
			else {
				return l;
			}
		}
	}

	/**
	 * Number arguments are replaced by formatted strings, and a single argument is returned by
	 * itself. "#######.00" makes the integer digits optional: 3.14159 gives "3.14" and 0.5 gives
	 * ".50".
	 */
	public static Functor twoDecimals(Object o)
	{
		Functor f = new DecimalFormattingFunctor("#######.00");
		f.addArgument(o);
		return f;
	}

	public static Functor oneDecimal(Object o)
	{
		Functor f = new DecimalFormattingFunctor("#######.0");
		f.addArgument(o);
		return f;
	}

	public static Functor noDecimals(Object o)
	{
		Functor f = new DecimalFormattingFunctor("#######");
		f.addArgument(o);
		return f;
	}

	 public static Functor storePhysicsCall(String clsName,  Comparable[] params,  String method)
	{
		// The storephysics package is prefixed here, so the class name must be unqualified. The
		// qualified result starts with "gov.velvetro", so createInstance uses it unchanged. The assert
		// runs only with assertions enabled.
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method);
	}

	 public static Functor storePhysicsCall( String clsName,  Comparable[] params,  String method,  Integer t)
	{
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method, t);
	}

	public static Functor storePhysicsCall(String clsName,  Comparable[] params,  String method,  Object t)
	{
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method, t);
	}

	public static Functor storePhysicsCall(String clsName,  Comparable[] params,  String method,  Integer t, Integer t1)
	{
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method, t, t1);
	}

	public static Functor storePhysicsCall(String clsName,  Comparable[] params,  String method,  Functor t, Integer t1)
	{
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method, t, t1);
	}

	public static final String[] BD_DESCRIPTORS = new String[]{"Average", "Sum", "Data", "RMS", "AverageWO_0"};

	public static class  BunchDataFunctor
	extends AbstractFunctor
	{
		private int op;

		BunchDataFunctor(int op)
		{
			super("BunchDataFunctor-" + BD_DESCRIPTORS[op], new LinkedList());
			this.op = op;
		}

		/**
		 * Argument 0 must evaluate to a BunchData. For EmittanceData, arguments 1 and 2 set min
		 * and max (default 0 and 1e7), both through the static setExtrema and on this instance. A
		 * non-Number bound is printed and ignored.
		 */
		public Object evaluate()
		{
			Object ret = null;

			try {
				ret = FUtils.evaluateArgument(getArgument(0));
				if (ret == null) {
					return "null!";
				}
				BunchData bd = (BunchData) ret;
				if (bd instanceof EmittanceData) {
					double min = 0.0;
					double max = 10000000.0;
					if (getArguments().size() >= 2) {
						Object o = FUtils.evaluateArgument(getArgument(1));
						if (o instanceof Number) {
							min = ( (Number) o).doubleValue();
						}
						else {
							pln(o);
						}
					}
					if (getArguments().size() >= 3) {
						Object o = FUtils.evaluateArgument(getArgument(2));
						if (o instanceof Number) {
							max = ( (Number) o).doubleValue();
						}
						else {
							pln(o);
						}
					}

					EmittanceData.setExtrema(min, max);
					((EmittanceData)bd).setMinimumMeaningful(min);
					((EmittanceData) bd).setMaximumMeaningful(max);
				}
				
				switch (op) {
					case BD_AVERAGE :
					{
						return new Double(bd.getAverage());
					}
					case BD_SUM :
					{
						return new Double(bd.getSum());
					}
					case BD_RMS :
					{
						return new Double(bd.getRMS());
					}
					// getDoubles() carries one extra entry before and one after the bunches. Both
					// are dropped, so length n gives n - 2.
					case BD_DATA :
					{
						double[] data = ((BunchData) bd).getDoubles();
						double[] data1 = new double[data.length - 2];
						System.arraycopy(data, 1, data1, 0, data1.length);
						return data1;
					}
					// Skips non-finite values and values at or below EPSILON (0.05). This runs
					// over the full array, including the two extra entries. Returns NaN when
					// nothing is left.
					case BD_AVERAGE_WO_0 :
					{
						double[] data = ((BunchData) bd).getDoubles();
						double sum = 0.0;
						double cnt = 0.0;
						for (int i = 0; i < data.length; i++) {
							if (Double.isNaN(data[i]) || Double.isInfinite(data[i]) || data[i] <= EPSILON)
							{
								continue;
							}
							sum += data[i];
							cnt += 1.0;
						}
						if (cnt > 0.0) {
							return new Double(sum/cnt);
						}
						else {
							return new Double(Double.NaN);
						}
					}
					default: {
						return "undefined operation " + op + "!";
					}
				}
			}
			catch (Exception exc) {
				exc.printStackTrace();
				pln(getArgument(0));
				pln(ret);
				if (ret instanceof Exception) {
					((Exception)ret).printStackTrace();
				}
				return ret;
			}
		}
	}

	public static Functor bunchDataAverage(Functor par, Object o)
	{
		Functor f = new BunchDataFunctor(BD_AVERAGE);
		f.addArgument(par);
		f.addArgument(o);
		return f;
	}

	public static Functor bunchDataAverageWOZeros(Functor par)
	{
		Functor f = new BunchDataFunctor(BD_AVERAGE_WO_0);
		f.addArgument(par);
		return f;
	}	

	public static Functor bunchDataAverage(Functor par)
	{
		Functor f = new BunchDataFunctor(BD_AVERAGE);
		f.addArgument(par);
		return f;
	}

	public static Functor bunchDataAverage(Functor par, double min, double max)
	{
		Functor f = bunchDataAverage(par);
		f.addArgument(new Double(min));
		f.addArgument(new Double(max));
		return f;
	}

	public static Functor bunchDataSum(Functor par)
	{
		Functor f = new BunchDataFunctor(BD_SUM);
		f.addArgument(par);
		return f;
	}	

	public static Functor bunchDataDoubles(Functor par)
	{
		Functor f =  new BunchDataFunctor(BD_DATA);
		f.addArgument(par);
		return f;
	}	

	public static class ForTupleFunctor
	extends AbstractFunctor
	{
		ForTupleFunctor() {
			super("ForTupleFunctor ", new LinkedList());
		}

		/**
		 * Arguments 1..4 form the tuple key, and its slot 2 receives the bunch: 0 holds the
		 * average and 1..36 hold bd.index(0..35). Returns the evaluated BunchData.
		 */
		public Object evaluate()
		{
			Object ret = null;

			try {
				ret = FUtils.evaluateArgument(getArgument(0));
				if (ret == null) {
					return "null!";
				}
				BunchData bd = (BunchData) ret;
				Comparable[] key = new Comparable[4];
				for (int i=0; i<4; i++) {
					key[i] = (Comparable) getArgument(i+1);
				}
				Comparable[] aKey = cloneKey(key, 0);
				forTuple.put(aKey, new Double(bd.getAverage()));
				for (int bunch=1; bunch<=36; bunch++) {
					aKey = cloneKey(key, bunch);
					forTuple.put(aKey, new Double( bd.index(bunch-1)));
				}
			}
			catch (Exception exc) {
				exc.printStackTrace();
				if (ret instanceof Exception) {
					((Exception)ret).printStackTrace();
				}
			}
			return ret;
		}
	}

	public static Functor forTuple(Functor f, Comparable[] key) {
		Functor ft =  new ForTupleFunctor();
		ft.addArgument(f);
		ft.addArguments(key);
		return ft;
	}

	/**
	 * Looks at only the first max entries. Non-finite and non-Number entries are skipped but still
	 * count toward max. Returns 0.0 when nothing is usable. Example: [1, NaN, 3] with max 36 gives
	 * 2.0.
	 */
	public static double average(List l, int max) {
		double a = 0.0;
		double cnt = 0.0;
		double idx = 0.0;
		for(Object o: l) {
			if (o instanceof Number) {
				double v = ((Number) o).doubleValue();
				if (!Double.isInfinite(v) && !Double.isNaN(v)) {
					a+= v;
					cnt += 1.0;
				}
			}
			idx += 1.0;
			if (idx >= max) {
				break;
			}
		}
		if (cnt > 0.0) {
			return a/cnt;
		}
		return 0.0;
	}

	/**
	 * A List becomes a double[] with NaN for non-numeric entries, and a single Number gives a
	 * length-1 array. Anything else gives null.
	 */
	public static double[] getArr(Object o) {
		if (o instanceof double[]) {
			return (double[]) (double[]) o;
		}
		else if (o instanceof List) {
			List l = (List) o;
			double[] d = new double[l.size()];
			for (int i = 0; i < d.length; i++) {
				Object x = l.get(i);
				if (x instanceof Number) {
					d[i] = ( (Number) x).doubleValue();
				}
				else {
					d[i] = Double.NaN;
				}
			}
			return d;
		}
		else if ( o instanceof Number) {
			return new double[] {((Number)o).doubleValue()};
		}
		else {
			return null;
		}
	}

	public static double[][] getArr2(Object o) {
		if (o instanceof double[][]) {
			return (double[][]) (double[][]) o;
		}
		else if (o instanceof List) {
			List l = (List) o;
			double[][] d = new double[l.size()][1];
			for (int i = 0; i < d.length; i++) {
				d[i] = getArr(l.get(i));
			}
			return d;
		}
		else {
			return (double[][]) null;
		}
	}

	/**
	 * An Object[] is handled as a List. Each element contributes its toString(), and any other
	 * single value becomes a one-element array.
	 */
	public static String[] getStrArr(Object o) {
		if (o instanceof Object[]) {
			o = Arrays.asList((Object[])(Object[])o);
		}
		if (o instanceof List) {
			List l = (List) o;
			String[] d = new String[l.size()];
			for (int i = 0; i < d.length; i++) {
				d[i] = l.get(i).toString();
			}
			return d;
		}
		else if (o instanceof double[]) {
			double[] l = (double[])(double[])o;
			String[] d = new String[l.length];
			for (int i = 0; i < d.length; i++) {
				d[i] = Double.toString(l[i]);
			}
			return d;
		}
		else {
			return new String[]{o.toString()};
		}
	}

	public static class VecSub
	extends AbstractFunctor
	{
		VecSub( Functor f1, Functor f2)
		{
			super("VecSub", new LinkedList());
			addArgument(f1);
			addArgument(f2);
		}

		/**
		 * A scalar becomes a length-1 array, so it only combines with another length-1 input.
		 */
		public Object evaluate()
		{
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			Object o2 = FUtils.evaluateArgument(getArgument(1));

			double[] d1 = getArr(o1);
			double[] d2 = getArr(o2);

			if (d1.length != d2.length) {
				throw new RuntimeException("different length of args: " + d1.length + ", " + d2.length);
			}
			double[] res = new double[d1.length];
			for (int i = 0; i < res.length; i++) {
				res[i] = d1[i] - d2[i];
			}
			return res;
		}
	}

	public static Functor vecSub(Functor f1, Functor f2) {return new VecSub(f1, f2);}

	public static class MultVec
	extends AbstractFunctor
	{
		MultVec(double k, Functor f1)
		{
			super("MultVec", new LinkedList());
			addArgument(new Double(k));
			addArgument(f1);
		}

		MultVec(Functor k, Functor f1)
		{
			super("MultVec", new LinkedList());
			addArgument(k);
			addArgument(f1);
		}

		public Object evaluate()
		{
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			Object o2 = FUtils.evaluateArgument(getArgument(1));
			// The first argument must evaluate to a Number; the second goes through getArr.
			double k = ((Number)o1).doubleValue();
			double[] d1 = getArr(o2);
			double[] res = new double[d1.length];
			for (int i = 0; i < res.length; i++) {
				res[i] = k*d1[i];
			}
			return res;
		}

	}

	public static Functor multVec(double k, Functor f) {
		return new MultVec(k, f);}

	public static Functor multVec(Functor k, Functor f) {
		return new MultVec(k, f);}

	public static class AddVec
	extends AbstractFunctor
	{
		AddVec(double k, Functor f1)
		{
			super("AddVec", new LinkedList());
			addArgument(new Double(k));
			addArgument(f1);
		}

		AddVec(Functor k, Functor f1)
		{
			super("AddVec", new LinkedList());
			addArgument(k);
			addArgument(f1);
		}

		public Object evaluate()
		{
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			Object o2 = FUtils.evaluateArgument(getArgument(1));
			double[] d1 = getArr(o1);
			double[] d2 = getArr(o2);

			if (d1.length != d2.length) {
				throw new RuntimeException("different length of args: " + d1.length + ", " + d2.length);
			}
			double[] res = new double[d1.length];
			for (int i = 0; i < res.length; i++) {
				res[i] = d1[i] + d2[i];
			}
			return res;
		}

	}

	public static Functor addVec(Functor k, Functor f) {return new AddVec(k, f);}

	public static Functor vecSum(Functor f1, Functor f2) {return addVec(f1, f2);}

		public static class VecDiv
	extends AbstractFunctor
	{
		VecDiv(Functor f1, Functor f2)
		{
			super("VecDiv", new LinkedList());
			addArgument(f1);
			addArgument(f2);
		}

		public Object evaluate()
		{
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			Object o2 = FUtils.evaluateArgument(getArgument(1));
			double[] d1 = getArr(o1);
			double[] d2 = getArr(o2);

			if (d1.length != d2.length) {
				throw new RuntimeException("different length of args: " + d1.length + ", " + d2.length);
			}
			double[] res = new double[d1.length];
			for (int i = 0; i < res.length; i++) {
				// IEEE division never throws here: x/0 gives Â±Infinity, and 0/0 gives NaN.
				res[i] = d1[i] / d2[i];
			}
			return res;
		}
	}

	public static Functor vecDiv(Functor f1, Functor f2) {return new VecDiv(f1, f2);}

/* ======================================================================================================*/
	public static String[] colors = {null, "green", "blue", "red", "yellow", "black"};

	/**
	 * Each group of cnt items gets its own tag, and double[] arguments are expanded into single
	 * items. The item at position p in a group is wrapped in colors[p] (none, green, blue, red,
	 * yellow, black), so cnt above 6 throws. Example: cnt 2 with 1, 2, 3, 4 gives one tag holding
	 * 1 and green 2, then one holding 3 and green 4.
	 */
	public static class ExpHtmlTagFunctor
	extends HtmlTagFunctor
	{
		ExpHtmlTagFunctor(String tag) {this(tag, 1);}

		ExpHtmlTagFunctor(String tag, List l) {this(tag, l, 1);}

		ExpHtmlTagFunctor(String tag, int cnt) {
			super(tag, new LinkedList());
			this.cnt = cnt;
		}

		ExpHtmlTagFunctor(String tag, List l, int cnt) {
			super(tag, l);
			this.cnt = cnt;
		}

		int cnt = 1;

		public Object evaluate()
		{
			FUtils.evaluateArguments(getArguments());
			StringBuilder res = new StringBuilder();
			res.append('<').append(tag);
			Iterator iter = attributes.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry me = (Map.Entry) iter.next();
				res.append(' ').append(me.getKey().toString()).append("='").append(me.getValue()).append('\'');
			}
			List<Object> args = getArguments();
			ListIterator<Object> liter = args.listIterator();
			// Arrays are expanded before counting, so each double entry counts as one item.
			while (liter.hasNext()) {
				Object o = liter.next();
				if (o instanceof double[]) {
					double[] d = (double[])(double[])o;
					liter.remove();
					for (int i=0; i<d.length; i++) {
						liter.add(new Double(d[i]));
					}
				}
			}
			if (nArguments() == 0) {
				res.append("/>\n");
			}
			else {
				res.append(">\n");
				for (int arg = 0; arg < nArguments(); arg++) {
					if (arg != 0 && arg % cnt == 0 ) {
						res.append('<').append(tag);
						Iterator iter1 = attributes.entrySet().iterator();
						while (iter1.hasNext()) {
							Map.Entry me = (Map.Entry) iter1.next();
							res.append(' ').append(me.getKey().toString()).append("='").append(
								me.getValue()).append('\'');
						}
						res.append('>');
					}
					if (colors[arg % cnt] != null) {
						res.append("<font color='").append(colors[arg % cnt]).append("'>");
					}
					Object o = getArgument(arg);
					if (o instanceof Number) {
						if (df != null) {
							res.append(' ').append(df.format(((Number) o).doubleValue())).append(' ');
						}
						else {
							res.append(' ').append(((Number) o).doubleValue()).append(' ');
						}
					}
					else {
						res.append(' ').append(o).append(' ');
					}
					if (colors[arg % cnt] != null) {
						res.append("</font>");
					}
					res.append("<br/>");
					if (arg % cnt == cnt - 1) {
						res.append('\n').append("</").append(tag).append('>');
					}
				}
			}
			return res.toString();
		}

		public String toHtml() {
			StringBuffer res = new StringBuffer();
			res.append('<').append(tag);
			Iterator iter = attributes.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry me = (Map.Entry) iter.next();
				res.append(' ').append(me.getKey().toString()).append("='").append(me.getValue()).append('\'');
			}
			if (nArguments() == 0) {
				res.append("/>\n");
			}
			else {
				res.append(">\n");
				for (int arg = 0; arg < nArguments(); arg++) {
					if (arg != 0) {
						res.append("</").append(tag).append('>');
					}
					Object o = getArgument(arg);
					if (o instanceof HtmlTagFunctor) {
						res.append( ( (HtmlTagFunctor) o).toHtml());
					}
					else {
						if (o != null) {
							String s = o.toString();
							if (s.trim().length() > 0) {
								s = s.replaceAll("\\n", "<br>").replaceAll("\\s", "&nbsp;");
								res.append(s).append("<br>");
							}
						}
					}
					res.append("</").append(tag).append('>');
				}
			}
			return res.toString();
		}
	}

	public static HtmlTagFunctor eHtmlTag(String tag, int cnt)
	{return new ExpHtmlTagFunctor(tag);}

	public static HtmlTagFunctor eHtmlTag(String tag, List l, int cnt)
	{return new ExpHtmlTagFunctor(tag, l, cnt);}

	public static HtmlTagFunctor eHtmlTag(String tag, Object o, int cnt) {
		HtmlTagFunctor f = new ExpHtmlTagFunctor(tag, cnt);
		f.addArgument(o);
		return f;
	}

	public static HtmlTagFunctor eHtmlTag(String tag, Object o) {
		HtmlTagFunctor f = new ExpHtmlTagFunctor(tag, 1);
		f.addArgument(o);
		return f;
	}

	public static HtmlTagFunctor eHtmlTag(String tag, Object[] o, int cnt) {
		HtmlTagFunctor f = new ExpHtmlTagFunctor(tag, cnt);
		f.addArguments(o);
		return f;
	}

	public static HtmlTagFunctor eHtmlTag(String tag, String[] attr, Object[] o, int cnt) {
		HtmlTagFunctor f = new ExpHtmlTagFunctor(tag, cnt);
		f.addArguments(o);
		if (attr != null) {
			for (int i = 0; i < attr.length; i += 2) {
				f.addAttribute(attr[i], attr[i + 1]);
			}
		}
		return f;
	}

	public static HtmlTagFunctor eHtmlTag(String tag, String[] attr,  Object o, int cnt) {
		HtmlTagFunctor f = new ExpHtmlTagFunctor(tag, cnt);
		f.addArgument(o);
		if (attr != null) {
			for (int i = 0; i < attr.length; i += 2) {
				f.addAttribute(attr[i], attr[i + 1]);
			}
		}
		return f;
	}

	public static HtmlTagFunctor eHtmlTag(String tag, String[] attr,  Object o) {
		HtmlTagFunctor f = new ExpHtmlTagFunctor(tag, 1);
		f.addArgument(o);
		if (attr != null) {
			for (int i = 0; i < attr.length; i += 2) {
				f.addAttribute(attr[i], attr[i + 1]);
			}
		}
		return f;
	}

	public static class ShuffleIn
	extends AbstractFunctor
	{
		ShuffleIn( Functor f1, Object f2, Object f3)
		{
			super("ShuffleIn", new LinkedList());
			addArgument(f1);
			addArgument(f2);
			addArgument(f3);
		}

		/**
		 * Interleaves three columns as d1[0], d2[0], d3[0], d1[1], ... and then appends their
		 * three averages. The result has 3n+3 entries, e.g. 9 for n = 2.
		 */
		public Object evaluate()
		{
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			Object o2 = FUtils.evaluateArgument(getArgument(1));
			Object o3 = FUtils.evaluateArgument(getArgument(2));

			double[] d1 = getArr(o1);
			double[] d2 = getArr(o2);
			double[] d3 = getArr(o3);

			if (d1 != null && d2 != null && d3 != null && (d1.length != d2.length || d1.length != d3.length)) {
				throw new RuntimeException("different length of args: " + d1.length + ", " + d2.length+ ", " + d3.length);
			}

			double[][] d = (double[][])null;

			int l = 3;

			// n is taken from the first numeric input. Lengths are compared only when all three
			// inputs are numeric.
			double cnt = 0.0;
			if (d1 != null) {
				cnt = d1.length;
			}
			else if (d2 != null) {
				cnt = d2.length;
			}
			else {
				cnt = d3.length;
			}
			l = 3 + 3*(int)cnt;  // arrays lengths + averages

			cnt = 1./cnt;

			String[][] s = new String[][]{
				getStrArr(o1),
				getStrArr(o2),
				getStrArr(o3)
			};

			if (d1 != null && d2 != null && d3 != null) {
				d = new double[][]{d1, d2,d3};
			}
			else {
				// Missing numeric inputs are filled with NaN. A NaN entry is shown in string form:
				// the matching element of getStrArr, or its first element when that array is
				// shorter, so one text argument repeats in every row.
				double[] d0 = new double[l/3];
				Arrays.fill(d0, Double.NaN);
				d = new double[][]{d0, d0,d0};

				if (d1 != null) {
					d[0] = d1;
				}
				if (d2 != null) {
					d[1] = d2;
				}
				if (d3 != null) {
					d[2] = d3;
				}
			}

			double[] ave = new double[]{0., 0., 0.};

			List<Comparable> res = new ArrayList<Comparable>(l);
			for (int i = 0; i < l-3; i++) {
				if (!Double.isNaN(d[i % 3][i / 3])) {
					res.add(new Double(d[i % 3][i / 3]));
					// The average multiplies by 1/n, so NaN entries are left out of the sum but
					// still counted in n: {2, NaN} averages to 1.0. A non-numeric input's average
					// is shown as ".".
					ave[i % 3] += cnt*d[i % 3][i / 3];
				}
				else if (s[i % 3].length > i / 3) {
					res.add(s[i % 3][i / 3]);}
				else {
					res.add(s[i % 3][0]);}
			}
			if (d1 != null) {
				res.add(new Double(ave[0]));
			}
			else { res.add(".");}
			if (d2 != null) {
				res.add(new Double(ave[1]));
			}
			else { res.add(".");}
			if (d3 != null) {
				res.add(new Double(ave[2]));
			}
			else { res.add(".");}

			return res;
		}
	}

	public static Functor shuffleIn( Functor f1, Object f2, Object f3) {return new ShuffleIn(f1, f2, f3);}

	public static class MatSum
	extends AbstractFunctor
	{
		MatSum(Functor f1)
		{
			super("MatSum", new LinkedList());
			addArgument(f1);
		}

		public Object evaluate()
		{
			// Treats the argument list as rows and sums each column over the length of the first
			// row, so a shorter row throws.
			double[][] d1 = getArr2(getArguments());
			double[] res = new double[d1[0].length];
			for (int i = 0; i < res.length; i++) {
				res[i] = 0.0;
				for (int j = 0; j < d1.length; j++) {
					res[i] += d1[j][i];
				}
			}
			return res;
		}
	}

	public static Functor matSum(Functor f1) {
		return new MatSum(f1);
		}

	public static class RecDiff
	extends AbstractFunctor
	{
		RecDiff(Functor f1)
		{
			super("RecDiff", new LinkedList());
			addArgument(f1);
		}

		RecDiff(Functor f1, Functor f2) {
			super("RecDiff", new LinkedList());
			addArgument(f1);
			addArgument(f2);
		}

		public Object evaluate()
		{
			// With one argument the result is the successive differences d[i+1] - d[i]: [1, 4, 9]
			// gives [3, 5]. With two it is d2[i] - d1[i+1]: d1 = [1, 4, 9] and d2 = [2, 5, 7] give
			// [-2, -4].
			switch (getArguments().size()) {
				case 1: {
					Object o1 = FUtils.evaluateArgument(getArgument(0));
					double[] d1 = getArr(o1);
					if (d1.length < 2) {
						throw new RuntimeException("recDiff: input array is too short");
					}
					double[] res = new double[d1.length - 1];
					for (int i = 0; i < res.length; i++) {
						res[i] = d1[i+1] - d1[i];
					}
					return res;
				}
				case 2: {
					Object o1 = FUtils.evaluateArgument(getArgument(0));
					Object o2 = FUtils.evaluateArgument(getArgument(1));

					double[] d1 = getArr(o1);
					double[] d2 = getArr(o2);

					if (d1.length != d2.length) {
						throw new RuntimeException("different length of args: " + d1.length + ", " + d2.length);
					}
					double[] res = new double[d1.length - 1];
					for (int i = 0; i < res.length; i++) {
						res[i] = d2[i] - d1[i+1];
					}
					return res;
				}
				default: {
					throw new RuntimeException("recDiff accepts only 1 or 2 arguments!");
				}
			}
		}
	}

	public static Functor recDiff(Functor f1, Functor f2) {return new RecDiff(f1, f2);}

	public static Functor recDiff(Functor f1) {return new RecDiff(f1);}

	public static class X
	extends AbstractFunctor
	{
		X(Object[] f1, Functor srcLength)
		{
			super("X", new LinkedList());
			addArgument(f1);
			addArgument(srcLength);
		}

		/**
		 * Repeats the labels followed by "Transfer #k", once per element of srcLength, which is
		 * used only for its length. Example: {"a", "b"} with length 2 gives a, b, Transfer #1, a,
		 * b, Transfer #2.
		 */
		public Object evaluate()
		{
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			Object o2 = FUtils.evaluateArgument(getArgument(1));
			int l = getArr(o2).length;
			List<Object> ol = null;
			if (o1 instanceof Object[]) {
				ol = Arrays.asList((Object[])(Object[])o1);
			}
			else {
				ol = (List<Object>)o1;
			}
			List<Object> res = new ArrayList<Object>(l*4);
			for (int i = 0; i < l; i++) {
				for (int j=0; j< ol.size(); j++){
					res.add(ol.get(j));
				}
				res.add("Transfer #" + (i+1));
			}
			return res;
		}
	}

	public static Functor x(Object[] f1, Functor srcLength) {
		return new X(f1, srcLength);
		}

    /**
     * Fetches a tab-separated lifetime table over HTTP. Returns the row for the store given as
     * argument 0, as a map from column header to value in header order.
     */
    public static class ElliotLifetimesFunctor extends AbstractFunctor
    {

        ElliotLifetimesFunctor()
        {
            super("ElliotLifetimesFunctor", new java.util.LinkedList());
        }

        Map<String, Double> result = null;

        @Override
        public Object evaluate()
        {
            // Only a non-null map is cached. A missing store or a failed fetch sends a new request
            // on the next evaluate.
            if (result != null) return result;
            FUtils.evaluateArguments(getArguments());
            List l = getArguments();
            Map<Integer, LinkedTreeMap<String, Double>> theTable = new TreeMap();
            String[] columns = null;
            try
            {
                URL url = new URL("http://bd-web.example/tevatronDecayFits/show.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.connect();
                PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream()));
                // Form body: the store goes into astore and the other fields are fixed. println
                // appends a line terminator after the body.
                out.println("bunch=0&fit=0&source=C:B0ILUM&stores=0&astore="+l.get(0)+"&fileType=tab&submit=Go");
                out.flush();
                out.close();
                LineNumberReader lnr = new LineNumberReader(new InputStreamReader(conn.getInputStream()));
                String line = lnr.readLine();
                while (line != null)
                {
                    line = line.trim();
                    // markup lines are skipped
                    if (!line.startsWith("<"))
                    {
                        // The first non-markup line is taken as the header; every later line is
                        // data.
                        if (columns == null)
                        {
                            columns = line.split("\t");
                        }
                        else
                        {
                            String[] values = line.split("\t");
                            Integer store;
                            try
                            {
                                // A row whose first field is not an integer is skipped.
                                store = new Integer(values[0]);
                            }
                            catch (Exception exc)
                            {
                                store = null;
                            }
                            if (store != null)
                            {
                                LinkedTreeMap<String, Double> vals = new LinkedTreeMap();
                                // Values are paired with headers up to the shorter of the two. A
                                // value that is not a number throws, and the whole fetch then
                                // reports an error.
                                for (int i = 1; i < values.length && i < columns.length; i++)
                                {
                                    vals.put(columns[i], new Double(values[i]));
                                }
                                // A later row for the same store replaces an earlier one.
                                theTable.put(store, vals);
                            }
                        }
                    }
                    line = lnr.readLine();
                }
                conn.disconnect();
            }
            catch (Exception exc)
            {
                // The error text names the store, and nothing is cached.
                return "Error readng the URL for store " + l.get(0);
            }
            // The key is rebuilt from the argument's text, so an Integer or a String store both
            // match. Returns null when the table has no row for the store.
            return result = theTable.get(new Integer(l.get(0).toString()));
        }
    }

    public static Functor lifetimesFunctor(Object shot)
    {
        Functor f = new ElliotLifetimesFunctor();
        f.addArgument(shot);
        return f;
    }

    /**
     * Looks up argument 1 in the Map given as argument 0, returning null when the key is absent.
     * Argument 0 must be a Map or the cast fails.
     */
    public static class MapFunctor extends AbstractFunctor
    {

        MapFunctor()
        {
            super("MapFunctor", new java.util.LinkedList());
        }

        @Override
        public Object evaluate()
        {
            FUtils.evaluateArguments(getArguments());
            List l = getArguments();
            Map m = (Map)l.get(0);
            return m.get(l.get(1));
        }        
    }

    public static Functor map(Object val1, Object val2)
    {
        Functor f = new MapFunctor();
        f.addArgument(val1);
        f.addArgument(val2);
        return f;
    }

    /**
     * A TreeMap that also records keys in first-insertion order. Change entries only through put,
     * putAll, remove and clear, which keep the order list in step with the map.
     */
    public static class LinkedTreeMap<K,V> extends TreeMap<K,V>
    {
        public LinkedTreeMap() {}
        
        public LinkedTreeMap(Comparator<? super K> c)
        {
            super(c);
        }
        
        private LinkedList<K> l = new LinkedList();

        public List<K> getList()
        {
            // A read-only view, so later changes made through the map show up in it.
            return Collections.unmodifiableList(l);
        }
        
        @Override
        public void clear()
        {
            super.clear();
            l.clear();
        }
        
        @Override
        public V put(K key, V value)
        {
            // Re-putting an existing key keeps its original position: putting 5, 2, 5 gives the
            // list [5, 2].
            if (!containsKey(key)) l.add(key);
            return super.put(key, value);
        }
        
        @Override
        public void putAll(Map<? extends K,? extends  V> t) 
        {
            // Routed through put so every new key reaches the order list.
            for (Map.Entry<? extends K,? extends V> me : t.entrySet())
                put(me.getKey(),me.getValue());
        }
        
        @Override
        public V remove(Object key)
        {
            // An absent key returns null and leaves the list untouched.
            if (containsKey(key))
            {
                l.remove(key);
                return super.remove(key);
            }
            return null;
        }
    }

	public static class StoreFinishState extends AbstractFunctor {
		StoreFinishState() {
			super("StoreFinishState", new LinkedList());
		}
		public Object evaluate() {
			 FUtils.evaluateArguments(getArguments());
			 pln(getArguments());
			 // Argument 1 is the T:XXX4E reading. Its "No data received!" text marks the store as
			 // not finished before any flags are compared.
			 if ( "No data received!".equalsIgnoreCase(getArgument(1).toString()) ) {
				return "Not Completed";
			 }
			 Object [] devices = new Object[]{getArgument(1), getArgument(2), getArgument(3), getArgument(4)};
			 // A reading that is missing or not a Number becomes Integer.MIN_VALUE. This never
			 // equals 0, 1 or 15, so a missing V:CLDRST yields "Abort" unless a quench pattern
			 // matched first.
			 int [] values = new int[] {
					 ( devices[0] != null && devices[0] instanceof Number ) ? ((Number) devices[0]).intValue() : Integer.MIN_VALUE,
					 ( devices[1] != null && devices[1] instanceof Number ) ? ((Number) devices[1]).intValue() : Integer.MIN_VALUE,
					 ( devices[2] != null && devices[2] instanceof Number ) ? ((Number) devices[2]).intValue() : Integer.MIN_VALUE,
					 ( devices[3] != null && devices[3] instanceof Number ) ? ((Number) devices[3]).intValue() : Integer.MIN_VALUE
			 };
			 // Quench flags are checked before anything else, so any quench pattern wins over the
			 // V:CLDRST test. "Normal" needs V:CLDRST 15, no quench flags and T:XXXCE equal to 1.
			 // Any other combination with V:CLDRST 15 is "Unknown".
			 if        ( values[0] == 1 && values[1] == 0  ) {
				 return "TevQuench";
			 } else if ( values[0] == 0 && values[1] == 1  ) {
				 return "LowBetaQuench";
			 } else if ( values[0] == 1 && values[1] == 1  ) {
				 return "TotalQuench";
			 }  
			 if ( values[3] != 15 ) {
				 return "Abort";
			 }
			 if ( values[3] == 15 && values[0] == 0 && values[1] == 0 && values[2] == 1  ) {
				 return "Normal";
			 }
			 return "Unknown";
		}
	}

	/**
	 * Argument order matters to StoreFinishState.evaluate: 0 finish time, 1 T:XXX4E, 2 T:XXX5E, 3
	 * T:XXXCE, 4 V:CLDRST. All are the last set of the Abort case.
	 */
	public static Functor storeFinishState(String shot) {
		Functor f = new StoreFinishState();
		f.addArgument(SDAFUtils.shotFinishTime(shot));
		f.addArgument(SDAFUtils.sdaData           ("ColliderShot", shot, SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet,    "T:XXX4E", zero));
		f.addArgument(SDAFUtils.sdaData           ("ColliderShot", shot, SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet,    "T:XXX5E", zero));
		f.addArgument(SDAFUtils.sdaData           ("ColliderShot", shot, SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet,    "T:XXXCE", zero));
		f.addArgument(SDAFUtils.sdaData           ("ColliderShot", shot, SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet,    "V:CLDRST" , zero));
		return f;
	}

	public static class FirstGoodFunctor extends AbstractFunctor {
		FirstGoodFunctor() {
			super("FirstGoodFunctor", new LinkedList());
		}
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			List l = getArguments();
			for(Iterator iter = l.iterator(); iter.hasNext();) {
				String s = iter.next().toString().trim();
				try {
					double d = Double.parseDouble(s.replace(',', '.'));
					// Returns the first argument whose text parses, with comma taken as decimal
					// point, to a number strictly between 0 and 720. The original text is
					// returned, so "3,50" comes back unchanged. If none qualifies, the last
					// argument is returned as text.
					if (!Double.isNaN(d) && d > 0 && d < 720) {
						return s;
					}
				} catch ( Exception ignore ) {}
				// If no argument qualifies, the last argument is returned even when it is out of
				// range.
				if ( ! iter.hasNext() ) { // return last argument
					return s;
				}
			}
			// Reached only when there are no arguments at all.
			return "not defined";
		}
	}

	public static Functor firstGood(Object val1, Object val2) {
		Functor f = new FirstGoodFunctor();
		f.addArgument(val1);
		f.addArgument(val2);
		return f;
    }

	public static class FirstGoodStrFunctor extends AbstractFunctor {
		FirstGoodStrFunctor() {
			super("FirstGoodStrFunctor", new LinkedList());
		}
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			List l = getArguments();
			for(Iterator iter = l.iterator(); iter.hasNext();) {
				Object o = iter.next();
				// A single-element list is unwrapped, so a one-value data result is tested by its
				// value and not by the list's text.
				if ( o instanceof List && ((List) o).size() == 1 ) {
					o = ((List) o).get(0);
				}
				String s = o.toString().trim();
				// Arguments are read in (value, label) pairs. An odd count makes this second
				// next() throw NoSuchElementException.
				o = iter.next();
				try {
					double d = Double.parseDouble(s.replace(',', '.'));
					// The label of the first pair whose value parses as a positive number is
					// returned. If no pair qualifies, the label of the last pair is returned, so
					// the result is always a label and never the value.
					if (!Double.isNaN(d) && d > 0) {
						return o;
					}
				} catch ( Exception ignore ) {}
				if ( ! iter.hasNext() ) { // return last argument
					return o;
				}
			}
			return "not defined";
		}
	}

	public static Functor firstGoodStr(Object val1, Object str1, Object val2, Object str2) {
		Functor f = new FirstGoodStrFunctor();
		f.addArgument(val1);
		f.addArgument(str1);
		f.addArgument(val2);
		f.addArgument(str2);
		return f;
    }

	/**
	 * Adds a third (value, label) pair. The pairs are tried in the order given.
	 */
	public static Functor firstGoodStr(Object val1, Object str1, Object val2, Object str2, Object val3, Object str3) {
		Functor f = firstGoodStr(val1, str1, val2, str2);
		f.addArgument(val3);
		f.addArgument(str3);
		return f;
    }

    /**
     * Yields a list holding the evaluated first argument once for each element of the second
     * argument's array, so a constant label fills one cell per transfer set. For example, a source
     * with three readings gives three copies.
     */
    public static class Repeat extends AbstractFunctor {

        Repeat(final String f1, final Functor srcLength) {

            super("Repeat", new LinkedList());

            addArgument(f1);
            addArgument(srcLength);
        }

        @Override
        public Object evaluate() {

            final Object o1 = FUtils.evaluateArgument(getArgument(0));
            final Object o2 = FUtils.evaluateArgument(getArgument(1));
            // Only the length of the evaluated second argument is used; its values are ignored.
            final int l = getArr(o2).length;
            final List retval = new ArrayList<>(l);
            for(int i = 0; i < l; i++) retval.add(o1);
            return retval;
        }
    }

    public static Functor repeat(final String f1, final Functor srcLength) { return new Repeat(f1, srcLength); }

    public static boolean noDataLogger = false;

    public static class TimeFormatter extends AbstractFunctor {

        public TimeFormatter(Object expr) { this("HH:mm:ss", expr); }

        public TimeFormatter(final String format, Object expr) {

            super("TimeExtractor", new LinkedList());
            addArgument(format);
            addArgument(expr);
        }

        public Object formatValue(Object o) {

            if(o instanceof TimedNumber) {
                // A blank format falls back to Date.toString for times and to seconds for plain
                // numbers, so 1500 gives 1.5 sec. A non-blank format treats a plain number as
                // epoch milliseconds.
                if(getArgument(0).toString().trim().length() == 0) return new Date(((TimedNumber)o).time()).toString();
                // A new SimpleDateFormat is made on every call, since that class is not
                // thread-safe and so none is shared.
                final SimpleDateFormat sdf = new SimpleDateFormat(getArgument(0).toString());
                return sdf.format(new Date(((TimedNumber)o).time()));
            }
            else if(o instanceof Date) {
                if(getArgument(0).toString().trim().length() == 0) return o.toString();
                final SimpleDateFormat sdf = new SimpleDateFormat(getArgument(0).toString());
                return sdf.format((Date)o);
            }
            else if(o instanceof Number) {
                if(getArgument(0).toString().trim().length() == 0) return ((Number)o).doubleValue()*0.001+" sec";
                final SimpleDateFormat sdf = new SimpleDateFormat(getArgument(0).toString());
                return sdf.format(new Date(((Number)o).longValue()));
            }
            else if(o instanceof Collection) {
                // Collections are formatted element by element and recursively, so nested lists
                // keep their shape.
                final List retval = new ArrayList();
                for(Iterator iter = ((Collection)o).iterator(); iter.hasNext();)
                retval.add(formatValue(iter.next()));
                return retval;
            }
            else return "cannot format time";
        }

        @Override
        public Object evaluate() { return formatValue(FUtils.evaluateArgument(getArgument(1)));}
    }

    public static Functor timeFormatEach(final String format, final Functor f) { return new TimeFormatter(format, f); }

    public static class TimeExtract extends AbstractFunctor {

        public TimeExtract(Object expr) {

            super("TimeExtractor", new LinkedList());
            addArgument(expr);
        }

        @Override
        public Object evaluate() {

            final Object o = FUtils.evaluateArgument(getArgument(0));
            // Turns a time into a Long: a TimedNumber gives its time, a Date its milliseconds, and
            // a Number its long value. Anything else, including null, gives null.
            if(o instanceof TimedNumber) return new Long(((TimedNumber)o).time());
            else if(o instanceof Date) return new Long(((Date)o).getTime());
            else if(o instanceof Number) return new Long(((Number)o).longValue());
            else return null;
        }
    }

    public static Functor timeExtract(final Functor f) { return new TimeExtract(f); }

    public static enum DataLoggerFunctorOps { BECOME_BEFORE, BECOME_AFTER; }

    /**
     * Finds when a data-logger variable reached a value within a precision and stayed there,
     * searching before or after a given time. Its arguments are, in order: device name, value,
     * precision and time.
     */
    public static class DataLoggerFunctor extends AbstractFunctor {

        private DataLoggerFunctorOps op;
        long factor = 0;
        /**
         * Hours searched on one side of the given time. The default is 3;
         * dataLoggerStateVariableBecomeLongBefore raises it to 28.
         */
        long houres = 3; 

        DataLoggerFunctor(DataLoggerFunctorOps _op) {

            super("DataLoggerFunctor_" + _op, new LinkedList());
            op = _op;
        }

        @Override
        public Object evaluate() {

            // With the data logger disabled, every such cell yields this string instead of a Long,
            // and its arguments are never evaluated.
            if(noDataLogger) return "DataLogger disabled";
            // Arguments are evaluated first. After that, argument 0 must be the device name String
            // and arguments 1 to 3 must be Numbers, or the casts below throw. The null that
            // timeExtract returns for an unsupported type makes longValue throw.
            FUtils.evaluateArguments(getArguments());
            pln(getArguments());
            switch(op) {
                // The op alone picks the window side. factor is set to 1 for BECOME_AFTER and
                // keeps its initial 0 for BECOME_BEFORE, since op never changes on an instance.
                case BECOME_AFTER: { factor = 1; break; }
                case BECOME_BEFORE: { break; }
                default: return null;
            }

            final String devName = (String)getArgument(0);
            final Number n = (Number)getArgument(1);
            final Number prec = (Number)getArgument(2);
            final Number uLimit = (Number)getArgument(3);
            pln(devName + ", " + n + ", " + prec + ", " + uLimit);
            // The lookup always uses the State logger and the literal event string null. The
            // result is the time found by the scan, or 0.
            return new Long(
                    timeWhenDataLoggerVariableBecomeVal(devName, "State", "null", n.doubleValue(),
                                                        prec.doubleValue(),
                                                        uLimit.longValue())
                );
        }

        public long timeWhenDataLoggerVariableBecomeVal(final String devName, final String logger, final String evt, final double value, final double prec, final long uLimit) {

            // The search window lies houres hours to one side of uLimit, in milliseconds. Factor 0
            // (before) gives uLimit minus houres hours up to uLimit; factor 1 (after) gives uLimit
            // up to uLimit plus houres hours. With houres 3 the span is 3*60*60*1000 = 10,800,000
            // ms; with 28 it is 100,800,000 ms.
            final long t1 = uLimit - (long)(1 - factor)*houres*60*60*1000;
            final long t2 = uLimit + (long)factor*houres*60*60*1000;
            // eqTime starts just below neTime, so the first in-band sample becomes the candidate
            // start. neTime tracks the latest out-of-band sample. eqTime moves only while it is
            // older than neTime, so it ends up marking the start of the newest in-band run.
            long eqTime = t1 - 1;
            long neTime = t1;
            ObjectInputStream ois = null;
            boolean nodata = true;
            int old = 0;

            try {
                URL url = new URL("http://datalogger-host.example/D44/binary?start=" + t1 + "&finish=" + t2 + "&devices=" + devName + "&loggers=" + logger + "&events=" + evt);

                // resolveClass admits only double[] ([D) and long[] ([J), and every proxy is
                // refused. Any other class in the stream raises InvalidClassException, which the
                // generic catch prints before the partial result is returned.
                ois = new ObjectInputStream(new GZIPInputStream(url.openStream())) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        final String name = desc.getName();
                        if(!"[D".equals(name) && !"[J".equals(name))
                            throw new InvalidClassException(name, "unexpected type in datalogger stream");
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("proxy", "unexpected type in datalogger stream");
                    }
                };
                // Each block holds an int, which is read and discarded, then a double[] of values
                // and a long[] of timestamps. The stream carries no block count, so the loop ends
                // only through EOFException, which is the normal end. Any other exception is
                // printed, and the samples scanned before it still decide the result.
                while(true) {
                    ois.readInt();
                    final double[] rawdata = (double[])ois.readObject();
                    final long[] ms = (long[])ois.readObject();
                    nodata = false;
                    long ts = 0;

                    // values and timestamps arrive delta-encoded
                    for(int j = 0; j < rawdata.length; j++) {
                        // Decoding is cumulative, in place, and restarts with every block: deltas
                        // 5, 1, -2 become 5, 6, 4. Timestamps are decoded the same way, and both
                        // arrays are assumed to have the same length.
                        if(j != 0) {
                            rawdata[j] +=rawdata[j-1];
                            ms[j] +=ms[j-1];
                        }
                        ts = ms[j]/1000;
                        // Worked case with value 7 and prec 0.5: readings 12 at 100, 7 at 200 and
                        // 7.2 at 300 give neTime 100 and eqTime 200. A later 12 at 400 pushes
                        // neTime past eqTime, which makes the result 0. A further in-band reading
                        // such as 7 at 500 moves eqTime to 500.
                        if(Math.abs(rawdata[j] - value) <= prec) {
                            if(eqTime < neTime) eqTime = ts;
                        } 
                        else {
                            if(neTime < ts) neTime = ts;
                        }          
                    }
                }
            } 
            catch(EOFException exc) { }
            catch(Exception exc) { exc.printStackTrace(); }
            finally {
                if(ois != null) { 
                    try { ois.close(); } 
                    catch(Exception eee) {} 
                }
                ois = null;
            }
            if(nodata) return 0l;
            // A result of 0 means one of two things: no block was read, or the variable was out of
            // band after its last in-band run. Otherwise the start of the final in-band run is
            // returned. A tie between neTime and eqTime counts as in band.
            if(neTime > eqTime) return 0l;
            else return eqTime;
        }
    }

    /**
     * Used for the stacking time row. The anchor is 60000 ms before the moment V:APSMOD reached
     * 12, and the search runs 28 hours back from there.
     */
    public static Functor dataLoggerStateVariableBecomeLongBefore(final String varName, final double value, final double precision, final Functor fTime) {

        final DataLoggerFunctor f = new DataLoggerFunctor(DataLoggerFunctorOps.BECOME_BEFORE);
        f.houres = 28;
        f.addArgument(varName);
        f.addArgument(new Double(value));
        f.addArgument(new Double(precision));
        f.addArgument(fTime);
        return f;
    }

    public static Functor dataLoggerStateVariableBecomeBefore(final String varName, final double value, final double precision, final Functor fTime) {

        final Functor f = new DataLoggerFunctor(DataLoggerFunctorOps.BECOME_BEFORE);
        f.addArgument(varName);
        f.addArgument(new Double(value));
        f.addArgument(new Double(precision));
        f.addArgument(fTime);
        return f;
    }

    public static Functor dataLoggerStateVariableBecomeAfter(final String varName, final double value, final double precision, final Functor fTime) {

        final Functor f = new DataLoggerFunctor(DataLoggerFunctorOps.BECOME_AFTER);
        f.addArgument(varName);
        f.addArgument(new Double(value));
        f.addArgument(new Double(precision));
        f.addArgument(fTime);
        return f;
    }

    /**
     * Passes a String or Number result through unchanged and turns anything else, including null,
     * into ".". This keeps efficiency cells showing "." instead of an object's text.
     */
    public static class NoStruct extends AbstractFunctor {
       NoStruct() {super("NoStruct ",new LinkedList());}
       public String toString() {
             // If the inherited toString throws, "." is printed instead.
             try {
               String s = super.toString().trim();
               return s;
             }
             catch (Exception exc) {}
             return ".";
       }

       public Object evaluate() {
          Object o = FUtils.evaluateArgument(getArgument(0));
          if (o != null && o instanceof String) return o;
          if (o != null && o instanceof Number) return o;
          return ".";
       }
    }

    public static Functor noStruct(Object o) {
        Functor ns = new NoStruct();
        ns.addArgument(o);
        return ns;
    }

	/** Row backgrounds, name/value attribute pairs like whiteBackground. */
	public static String[] greenishBackground = {"style", "background:#F0F8F0"};

	public static String[] bluishBackground = {"style", "background:#F0F0F8"};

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
		clearInstances();
	}

	/** A call of method on an instance of the fully named class (see osdaPhysicsCall). */
	public static Functor reflectionCall(String className, Comparable[] params, String method) {
		return osdaPhysicsCall(className, params, method);
	}

	public static Functor pass(Object val1, Object val2, Object val3)
	{
		Functor f = new PassFunctor();
		f.addArgument(val1);
		f.addArgument(val2);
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
		Functor f = new BunchDataFunctor(BD_RMS);
		f.addArgument(par);
		return f;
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
