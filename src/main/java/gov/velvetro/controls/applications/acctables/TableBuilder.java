/*
 * Builds report tables from small functor objects that compute values when evaluated. Factory
 * methods return Functor trees: evaluating one fetches physics data, aggregates it over bunches or
 * transfers, and renders the result as formatted numbers or HTML fragments. Physics values come
 * through reflection: ReflectionFunctor subclasses instantiate a class named by a string, cache
 * the instance in OSDAInstances, and call named methods on it, either once or per bunch. State
 * shared between evaluations lives in three places: OSDAInstances for created objects, forTuple
 * for per-bunch values keyed by Comparable arrays, and a name-keyed context map for cached
 * temporary values; clearInstances and clearVariables reset them. Concrete subclasses supply run
 * as the thread body and build their tables from these factories.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osdaphysics.AccelerationState;
import gov.velvetro.controls.applications.osdaphysics.Constants;
import gov.velvetro.controls.applications.osdaphysics.Emittance;
import gov.velvetro.controls.applications.storephysics.BunchData;
import gov.velvetro.controls.applications.storephysics.EmittanceData;
import gov.velvetro.controls.applications.storephysics.VariableHash;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;
import gov.velvetro.controls.tools.sendpost.SendPostElog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

public abstract class TableBuilder extends Thread
{
	/**
	 * Thread body supplied by each concrete builder; it is expected to assemble and evaluate the
	 * tables using the factories below.
	 */
	public abstract void run();

	/**
	 * Prints one object on its own line; the static helper used for diagnostics throughout this
	 * class.
	 */
	static public void pln(Object o)
	{
		System.out.println(o);
	}

	/**
	 * printf with the given format and arguments, followed by a line break because printf adds
	 * none.
	 */
	static public void pln(String s, Object... o)
	{
		System.out.printf(s, o);
		System.out.println();
	}

	/**
	 * Without an argument the store number is -1.
	 */
	public TableBuilder()
	{
		store = -1;
	}

	public TableBuilder(int store)
	{
		this.store = store;
	}

	int store;


    /**
     * Functor with no arguments whose value is the current time as formatted by Date.toString,
     * taken anew at each evaluation rather than at construction.
     */
    private static class CurDateFunctor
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
	 * Comparable boolean with exactly two instances, TRUE and FALSE, so boolean constructor
	 * parameters can sit in the Comparable[] arrays given to the reflection functors and in their
	 * cache keys. createInstance converts it to Boolean or boolean before invoking a constructor.
	 */
	static public class CBool
	implements Comparable
	{
		public static final CBool TRUE = new CBool(true);
		public static final CBool FALSE = new CBool(false);

		private CBool(boolean b) {val=b;}

		/**
		 * Orders FALSE before TRUE. The argument must be a CBool or the cast throws
		 * ClassCastException; a null argument throws NullPointerException.
		 */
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

	/**
	 * Shortcuts so parameter arrays in table definitions can write TRUE and FALSE directly.
	 */
	static public final CBool TRUE = CBool.TRUE;
	static public final CBool FALSE = CBool.FALSE;

	/**
	 * When true, createInstance builds a new object on every call instead of reusing a cached one;
	 * the new object still replaces the cache entry under the same key.
	 */
	private boolean alwaysCreate = false;
	public void setAlwaysCreate(boolean f) {alwaysCreate = f;}
	public boolean isAlwaysCreate() {return alwaysCreate;}


	 /**
	  * Base for functors that call into a class named by a string. The constructor stores the
	  * class name and appends the constructor parameters as the first parlength arguments;
	  * subclasses append further arguments after them (method arguments, tuple keys or weights)
	  * and address those from index parlength on. Being an inner class, it shares the enclosing
	  * builder's instance cache, forTuple map and alwaysCreate flag.
	  */
	 abstract class ReflectionFunctor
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

		/**
		 * Reads the first parlength arguments and evaluates any Functor among them, so constructor
		 * parameters can be computed at evaluation time; an evaluated value that is not Comparable
		 * fails the cast.
		 */
		public Object createInstance()
		{
			Comparable[] parameters = new Comparable[parlength];
			for (int i = 0; i < parameters.length; i++) {
				parameters[i] = (Comparable) getArgument(i);
				if (parameters[i] instanceof Functor) {
					parameters[i] = (Comparable) ((Functor) parameters[i]).evaluate();
				}
			}
			return createInstance(parameters );
		}

		/**
		 * Returns the cached instance when an equal key exists and alwaysCreate is off. Otherwise
		 * it resolves the class, finds a public constructor, builds a new object and caches it.
		 * Class lookup, constructor lookup and construction failures surface as RuntimeExceptions
		 * with descriptive messages.
		 */
		public Object createInstance(Comparable[] parameters )
		{
			// The cache key is the class name followed by each parameter's toString, for example
			// {"Foo", "26", "TRUE"}, so parameters that print the same share one instance. A null
			// parameter throws NullPointerException here.
			Comparable[] key = new Comparable[parameters.length+1];
			key[0] = className;
			for(int i=1; i<key.length; i++)
			{
				key[i] = parameters[i-1].toString();
			}
			Class cl = null;
			Object instance = null;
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
				// cpars holds the parameter classes used to look up the constructor and pars1 the
				// values actually passed; both start from the runtime classes and values of the
				// parameters.
				Class[] cpars = new Class[parameters.length];
				Object[] pars1 = new Object[parameters.length];
				System.arraycopy(parameters, 0, pars1, 0, pars1.length);
				
				for (int i = 0; i < parameters.length; i++) {
					cpars[i] = parameters[i].getClass();
					// No constructor declares CBool, so it is looked up as Boolean and passed as a
					// Boolean value.
					if (cpars[i].getName().equals("gov.velvetro.controls.applications.acctables.TableBuilder$CBool")) {
						cpars[i] = Boolean.TRUE.getClass();
						pars1[i] = new Boolean(((CBool)parameters[i]).booleanValue());
					}
				}
				Constructor cr = null;
				try {
					// getConstructor matches only public constructors whose declared types equal
					// these classes exactly. A constructor taking int therefore fails here for an
					// Integer parameter, and that failure is left to the retry below.
					cr = cl.getConstructor(cpars);
				}
				catch (Exception exc) {
				}
				// no constructor with wrapper types: retry with primitive parameter types
				if (cr == null) {
					// The second attempt maps every wrapper to its primitive type, for
					// constructors declared with int, double, char, float or boolean; other
					// classes keep the type from the first attempt. A constructor that mixes
					// wrapper and primitive parameters matches neither attempt.
					for (int i = 0; i < parameters.length; i++) {
						Class pcl = parameters[i].getClass();
						if (pcl.getName().equals("gov.velvetro.controls.applications.acctables.TableBuilder$CBool")) {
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
					// newInstance unboxes the wrapper values in pars1 for primitive parameters; an
					// instance is cached only after it has been built.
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

	/**
	 * Orders Comparable arrays element by element, then by length, so arrays can serve as TreeMap
	 * keys. Arrays compare by identity in hash-based maps, so two content-equal keys would not
	 * match there.
	 */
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
		 * Lexicographic comparison: the first unequal pair decides, and if one array is a prefix
		 * of the other, the shorter sorts first. Example: {"a", 1} against {"a", 2} gives a
		 * negative value, and {"a", 1} against {"a", 1, 0} gives -1. Elements at the same position
		 * must be mutually comparable: a String against an Integer throws ClassCastException, and
		 * a null element throws NullPointerException.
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

		/**
		 * The no-argument form returns the instance built with inverseDirection true.
		 */
		static public Comparator<Comparable[]> getComparator () {return getComparator(true);}

		/**
		 * Each of the two shared instances is created on first request and the same object is
		 * returned afterwards.
		 */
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
	 * Per-bunch values written by the average and tuple functors. A key is a Comparable array
	 * whose second-to-last element is a bunch slot: 0 holds the aggregate and 1..36 hold single
	 * bunches, as set by cloneKey.
	 */
	Map<Comparable[], Double> forTuple = new TreeMap<Comparable[], Double>(new ComparableArrayComparator());

	/**
	 * Cache of reflectively created objects, keyed by class name plus parameter strings; filled by
	 * createInstance and emptied by clearInstances.
	 */
	Map<Comparable[], Object> OSDAInstances = new TreeMap<Comparable[], Object>(new ComparableArrayComparator());


	/**
	 * Shared NaN used as the placeholder value in forTuple and in pre-filled lists.
	 */
	static private Double dNaN = new Double(Double.NaN);

	/**
	 * Empties both maps, so the next evaluation recreates every reflected object and forTuple
	 * holds only new results.
	 */
	void clearInstances() {
		OSDAInstances.clear();
		forTuple.clear();
	}

	/**
	 * Copies key and replaces its second-to-last element with the bunch number; for example {"a",
	 * "b", "x", "y"} with bunch 3 becomes {"a", "b", 3, "y"}. A fresh array is needed because a
	 * key already stored in a TreeMap must not change. A key shorter than two elements throws.
	 */
	static Comparable[] cloneKey(Comparable[] key, int bunch) {
		Comparable[] retval = new Comparable[key.length];
		for (int i = 0; i < key.length; i++) {
			retval[i] = key[i];
		}
		retval[key.length-2] = new Integer(bunch);
		return retval;
	}


/* *************************************************************************************************
 * 
 * functors table
 *
 * *************************************************************************************************/

	private class OSDAPhysicsAverageFunctor
	extends ReflectionFunctor
	{

		/**
		 * Inclusive bunch range passed to the method. Every constructor except the from/to one
		 * uses 0..35, that is 36 bunches.
		 */
		private int from, to;
		/**
		 * true gives the mean of the accepted values, false their sum.
		 */
		private boolean aver = true;

		public boolean isNonNegative() {
			return nonNegative;
		}

		public void setNonNegative(boolean nonNegative) {
			this.nonNegative = nonNegative;
		}

		/**
		 * When set, negative values are left out of sum and count; they are still stored in
		 * forTuple.
		 */
		private boolean nonNegative = false;
		/**
		 * Consulted only for sums: when set, the sum of the accepted values is returned even if
		 * some bunches were rejected.
		 */
		private boolean ignoreBadInSum = false;

		public void setIgnoreBadInSum(boolean ignoreBadInSum) {
			this.ignoreBadInSum = ignoreBadInSum;
		}


		OSDAPhysicsAverageFunctor( String cn,  Comparable[] cp,  String mn, boolean average)
		{
			super((new StringBuffer()).append("OSDAPhysicsAverage, ").append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
			from = 0;   to = 35;
			aver = average;
		}

		OSDAPhysicsAverageFunctor( String cn,  Comparable[] cp,  String mn)
		{
			super((new StringBuffer()).append("OSDAPhysicsAverage, ").append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
			from = 0;   to = 35;
		}

		OSDAPhysicsAverageFunctor( String cn,  Comparable[] cp,  String mn, Comparable[] aKey)
		{
			super((new StringBuffer()).append("OSDAPhysicsAverage, ").append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
			from = 0;   to = 35;
		}

		OSDAPhysicsAverageFunctor( String cn,  Comparable[] cp,  String mn, int from, int to)
		{
			super((new StringBuffer()).append("OSDAPhysicsAverage, ").append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
			this.from = from;   this.to = to;
		}


		/** method name must take one int parameter (bunch) */
		public Object evaluate()
		{
			// The instance comes from createInstance, so the same object is reused across
			// evaluations unless alwaysCreate is set or the instances have been cleared.
			Class cl = null;
			Object instance = null;

			instance = createInstance();

			cl = instance.getClass();
			Method m;
			try {
				// getDeclaredMethod sees only methods declared by the instance's own class, not
				// inherited ones, and the method must take a single int.
				m = cl.getDeclaredMethod(methodName, int.class);
			}
			catch (Exception exc) {
				StringBuffer sb = new StringBuffer("cannot find method ");
				sb.append(methodName).append("(int i)").append(" for class ").append(cl.getName());
				throw new RuntimeException(sb.toString());
			}

			double sum = 0.0;
			double count = 0.0;

			// Arguments beyond the constructor parameters form a forTuple key; without them
			// nothing is written to forTuple.
			Comparable[] aKey = null;
			if (getArguments().size() > parlength) {
				aKey = new Comparable[getArguments().size() - parlength];
			}
			if (aKey != null) {
				for (int i = 0; i < aKey.length; i++) {
					aKey[i] = (Comparable) getArgument(parlength + i);
				}
			}

			for (int i = from; i <= to; i++) {
				if (aKey != null) {
					// Bunch i is stored under slot i + 1, so the slots run 1..36 for the default
					// range. NaN is written first so that a failed call or a non-numeric result
					// still leaves an entry.
					aKey = cloneKey(aKey, i + 1);
					forTuple.put(aKey, dNaN);
				}
				Object ret;
				try {
					// A failing call (an invoked method's own failure arrives as
					// InvocationTargetException) is printed and skipped; it counts neither as a
					// value nor as a rejected bunch.
					ret = m.invoke(instance, new Integer(i));
				} catch (Exception exc) {
					pln(exc);
					continue;
				}
				// Non-numeric results are ignored. NaN and infinite values are never summed, but a
				// numeric value is stored in forTuple whether accepted or not.
				if (ret != null && ret instanceof Number) {
					double val = ( (Number) ret).doubleValue();
					if (nonNegative && (!Double.isNaN(val)) && (!Double.isInfinite(val)) && val >= 0.0) {
						sum += val;
						count += 1.0;
					}
					else if (!nonNegative && (!Double.isNaN(val)) && (!Double.isInfinite(val))) {
						sum += val;
						count += 1.0;
					}
					if (aKey != null) {
						forTuple.put(aKey, new Double(val));
					}
				}
			}
			// Slot 0 holds the aggregate. It stays NaN when the method returns the message string
			// below.
			if (aKey != null) {
				aKey = cloneKey(aKey, 0);
				forTuple.put(aKey, dNaN);
			}

			// A message string is returned instead of a number when nothing was accepted or the
			// sum overflowed to infinity.
			if (Double.isNaN(sum) || Double.isInfinite(sum) || count < 1.0) {
				return "Count is 0 in averaging/sum";
			}

			Double res = null;
			if (aver) {
				res = new Double(sum / count);
			}
			else if (ignoreBadInSum) {
				res = new Double(sum);
			}
			else {
				// A plain sum requires every bunch in the range to have contributed. Example:
				// range 0..35 with 34 accepted values gives NaN here, the sum of the 34 with
				// ignoreBadInSum, and sum / 34 in average mode.
				if (count == to - from + 1) {
					res = new Double(sum);
				}
				else {
					res = new Double(Double.NaN);
				}
			}
			if (aKey != null) {
				forTuple.put(aKey, res);
			}
			return res;
		}
	}


	/**
	 * Mean over bunches 0..35 of method(int) on the reflected instance.
	 */
	Functor osdaPhysicsAverage(String clsName,  Comparable[] params,  String method)
	{
		return new OSDAPhysicsAverageFunctor(clsName, params, method);
	}


	/**
	 * Also records every bunch value and the mean in forTuple under key, whose second-to-last
	 * element is replaced by the bunch slot.
	 */
	Functor osdaPhysicsAverage( String className,  Comparable[] params,  String method, Comparable[] key)
	{
		Functor f = new OSDAPhysicsAverageFunctor(className, params, method);
		f.addArguments(key);
		return f;
	}


	/**
	 * Mean over bunches f..t inclusive.
	 */
	Functor osdaPhysicsAverage( String className,  Comparable[] params,  String method, int f, int t)
	{
		return new OSDAPhysicsAverageFunctor(className, params, method, f, t);
	}


	/**
	 * Sum over bunches 0..35; NaN unless every bunch returned an accepted number.
	 */
	Functor osdaPhysicsSum( String className,  Comparable[] params,  String method)
	{
		return new OSDAPhysicsAverageFunctor(className, params, method, false);
	}

	/**
	 * Sum over the accepted bunches, ignoring rejected ones.
	 */
	Functor osdaPhysicsSumIB( String className,  Comparable[] params,  String method)
	{
		OSDAPhysicsAverageFunctor f = new OSDAPhysicsAverageFunctor(className, params, method, false);
		f.setIgnoreBadInSum(true);
		return f;
	}


	/**
	 * Mean over bunches 0..35, leaving out negative values.
	 */
	Functor nnOsdaPhysicsAverage(String className,  Comparable[] params,  String method)
	{
		OSDAPhysicsAverageFunctor f = new OSDAPhysicsAverageFunctor(className, params, method);
		f.setNonNegative(true);
		return f;
	}

	Functor nnOsdaPhysicsAverage(String className,  Comparable[] params,  String method, Comparable[] key)
	{
		OSDAPhysicsAverageFunctor f = new OSDAPhysicsAverageFunctor(className, params, method);
		f.setNonNegative(true);
		f.addArguments(key);
		return f;
	}


	Functor nnOsdaPhysicsAverage(String className,  Comparable[] params,  String method, int from, int to)
	{
		OSDAPhysicsAverageFunctor f = new OSDAPhysicsAverageFunctor(className, params, method, from, to);
		f.setNonNegative(true);
		return f;
	}

	/**
	 * Sum that skips negative values; since a skipped bunch lowers the count, any negative value
	 * makes the result NaN.
	 */
	Functor nnOsdaPhysicsSum( String className,  Comparable[] params,  String method)
	{
		OSDAPhysicsAverageFunctor f = new OSDAPhysicsAverageFunctor(className, params, method, false);
		f.setNonNegative(true);
		return f;
	}


	/**
	 * Inverse-variance weighted mean over bunches 0..35: each value v from methodName(int) is
	 * weighted by 1/e^2, with e from the error method me(int).
	 */
	private  class OSDAPhysicsWeightedAverage
	extends ReflectionFunctor
	{

		private int from, to;
		/**
		 * Name of the method returning each bunch's error; like the value method it must take one
		 * int and be declared on the instance's own class.
		 */
		private String me;

		OSDAPhysicsWeightedAverage( String cn,  Comparable[] cp,  String mn, String me)
		{
			super((new StringBuffer("OSDAPhysicsWeightedAverage, ")).append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn; this.me = me;
			from = 0;   to = 35;
		}


		/** method name must take one int parameter (bunch) */
		public Object evaluate()
		{
			Class cl = null;
			Object instance = null;

			instance = createInstance();

			cl = instance.getClass();
			Method m;
			try {
				m = cl.getDeclaredMethod(methodName, int.class);
			}
			catch (Exception exc) {
				StringBuffer sb = new StringBuffer("cannot find method ");
				sb.append(methodName).append("(int i)");
				sb.append(" for class ").append(cl.getName());
				throw new RuntimeException(sb.toString());
			}
			Method m1;
			try {
				m1 = cl.getDeclaredMethod(me, int.class);
			}
			catch (Exception exc) {
				StringBuffer sb = new StringBuffer("cannot find method ");
				sb.append(me).append("(int i)");
				sb.append(" for class ").append(cl.getName());
				throw new RuntimeException(sb.toString());
			}

			double sum = 0.0;
			double count = 0.0;

			for (int i = from; i <= to; i++) {
				Object val, err;
				try {
					val = m.invoke(instance, new Integer(i));
				}
				catch (Exception exc) {
					continue;
				}
				try {
					err = m1.invoke(instance, new Integer(i));
				}
				catch (Exception exc) {
					continue;
				}
				if (val != null && val instanceof Number &&
					err != null && err instanceof Number) {
					double v = ( (Number) val).doubleValue();
					double e = ( (Number) err).doubleValue();
					// Example: v = 2 with e = 1 weighs 1, and v = 4 with e = 0.5 weighs 4, giving
					// (2 + 16) / 5 = 3.6. An error of 0 yields an infinite weight, and the test
					// below skips that bunch.
					e = 1./(e*e);
					if ((!Double.isNaN(v)) && (!Double.isInfinite(v)) &&
						(!Double.isNaN(e)) && (!Double.isInfinite(e))) {
						sum += v*e;
						count += e;
					}
				}
			}
			// 1e-323 is close to the smallest positive double, so this only catches a total weight
			// of zero, i.e. no bunch accepted.
			if (Double.isNaN(sum) || Double.isInfinite(sum) || count < 1e-323) {
				return "Count is 0 in weighted averaging";
			}
			return new Double(sum / count);
		}
	}


	/**
	 * Weighted mean of method(int) with errors from methError(int), over bunches 0..35.
	 */
	Functor osdaPhysicsWeightedAverage(String className,  Comparable[] params,  String method,  String methError)
	{
		return new OSDAPhysicsWeightedAverage(className, params, method, methError);
	}



	/**
	 * Weighted mean like OSDAPhysicsWeightedAverage, but with one instance per bunch instead of
	 * one method call per bunch.
	 */
	private  class OSDAPhysicsWeightedAverageLC
	extends ReflectionFunctor
	{

		/**
		 * Bunch range for which separate instances are built; 0..35 unless set through the from/to
		 * factory.
		 */
		private int from, to;
		private String me;

		OSDAPhysicsWeightedAverageLC( String cn,  Comparable[] cp,  String mn, String me)
		{
			super((new StringBuffer("OSDAPhysicsWeightedAverageLC, ")).append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn; this.me = me;
			from = 0;   to = 35;
		}


		/** one instance per bunch: a "bunch" constructor parameter is replaced by the bunch number;
		 *  the value and error methods take no parameters */
		public Object evaluate()
		{
			// A constructor parameter equal to the string "bunch" becomes the bunch number, and
			// Functor parameters are evaluated again for each bunch. Because the bunch number is
			// part of the parameters, createInstance caches one instance per bunch.
			double sum = 0.0;
			double count = 0.0;
			Class cl = null;
			Method m = null, m1 = null;
			for (int bunch = from; bunch <= to; bunch++) {
				Comparable[] parameters = new Comparable[parlength];
				for (int i = 0; i < parameters.length; i++) {
					parameters[i] = (Comparable) getArgument(i);
					if (parameters[i] instanceof String && "bunch".equals(parameters[i])) {
						parameters[i] = new Integer(bunch);
					}
					else if (parameters[i] instanceof Functor) {
						parameters[i] = (Comparable) ( (Functor) parameters[i]).evaluate();
					}
				}

				Object instance = null;

				instance = createInstance(parameters);

				// The value and error methods are resolved once, from the class of the first
				// instance, and reused for all later bunches; they take no parameters.
				if (cl == null) {
					cl = instance.getClass();
				}
				if (m == null) {
					try {
						m = cl.getDeclaredMethod(methodName, (Class[])null);
					}
					catch (Exception exc) {
						StringBuffer sb = new StringBuffer("cannot find method ");
						sb.append(methodName).append("(int i)");
						sb.append(" for class ").append(cl.getName());
						throw new RuntimeException(sb.toString());
					}
				}
				if (m1 == null) {
					try {
						m1 = cl.getDeclaredMethod(me, (Class[])null);
					}
					catch (Exception exc) {
						StringBuffer sb = new StringBuffer("cannot find method ");
						sb.append(me).append("(int i)");
						sb.append(" for class ").append(cl.getName());
						throw new RuntimeException(sb.toString());
					}
				}

				Object val, err;
				try {
					// A failing call prints its stack trace and the bunch number, then skips the
					// bunch.
					val = m.invoke(instance, (Object[])null);
				}
				catch (Exception exc) {
					exc.printStackTrace();
					pln("" + bunch);
					continue;
				}
				try {
					err = m1.invoke(instance, (Object[])null);
				}
				catch (Exception exc) {
					exc.printStackTrace();
					pln("" + bunch);
					continue;
				}
				if (val != null && val instanceof Number &&
					err != null && err instanceof Number) {
					double v = ( (Number) val).doubleValue();
					double e = ( (Number) err).doubleValue();
					// Same 1/e^2 weighting as the per-bunch-method variant; only the value is
					// screened for NaN or infinity before it enters the sums.
					e = 1./(e*e);
					if ((!Double.isNaN(v)) && (!Double.isInfinite(v))) {
						sum += v*e;
						count += e;
					}
				}
			}
			if (Double.isNaN(sum) || Double.isInfinite(sum) || count < 1e-323) {
				return "Count is 0 in weighted averaging";
			}
			return new Double(sum / count);
		}
	}


	/**
	 * Weighted mean over bunches 0..35, one instance per bunch.
	 */
	Functor osdaPhysicsWeightedAverageLC(String className,  Comparable[] params,  String method,  String methError)
	{
		return new OSDAPhysicsWeightedAverageLC(className, params, method, methError);
	}

	/**
	 * Same over bunches from..to inclusive; the range fields are set directly after construction.
	 */
	Functor osdaPhysicsWeightedAverageLC(String className,  Comparable[] params,  String method,  String methError, int from, int to)
	{
		OSDAPhysicsWeightedAverageLC f = new OSDAPhysicsWeightedAverageLC(className, params, method, methError);
		f.from = from; f.to = to;
		return f;
	}


	/**
	 * Calls one named method on the reflected instance and returns its result, with 0, 1 or 2
	 * method arguments taken from the arguments that follow the constructor parameters.
	 */
	private  class OSDAPhysicsCallFunctor
	extends ReflectionFunctor
	{

		/**
		 * Used only in the error message; the method's arity comes from the argument count.
		 */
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
				// The number of extra arguments selects the signature: none, (int) or (int, int).
				// The exception from the default case is caught below and rethrown with the
				// "cannot find method" message.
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

			// With no extra arguments pars stays null, which invoke accepts for a method without
			// parameters.
			Object[] pars = nArguments() == parlength? null : new Object[nArguments() - parlength];

			for (int i = 0; i < nArguments() - parlength; i++) {
				// Extra arguments are evaluated here. invoke unwraps an Integer for an int
				// parameter; a value that cannot convert to int makes the call fail, and that
				// failure is handled as the next step describes.
				pars[i] = FUtils.evaluateArgument(getArgument(parlength + i));
			}

			Object ret;
			try {
				ret = m.invoke(instance, pars);
			} catch (Exception exc) {
				// An exception from the call is returned as the value instead of being thrown, so
				// it shows up in the table output.
				ret = exc;
			}
			// double[] results become a list of Doubles; any other result, including null, is
			// returned as it is.
			if (ret instanceof double[]) {
				double[] arr = (double[]) ret;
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


	/**
	 * Calls the no-argument method.
	 */
	Functor osdaPhysicsCall(String className,  Comparable[] params,  String method)
	{
		return new OSDAPhysicsCallFunctor(className, params, method);
	}

	/**
	 * Calls method(int) with t.
	 */
	Functor osdaPhysicsCall(String className,  Comparable[] params,  String method,  Integer t)
	{
		return new OSDAPhysicsCallFunctor(className, params, method, t);
	}

	/**
	 * One method argument given as an Object and evaluated at call time; it must yield a value
	 * invoke can pass as int.
	 */
	Functor osdaPhysicsCall(String className,  Comparable[] params,  String method,  Object t)
	{
		return new OSDAPhysicsCallFunctor(className, params, method, t);
	}

	/**
	 * Calls method(int, int).
	 */
	Functor osdaPhysicsCall(String className,  Comparable[] params,  String method,  Integer t, Integer t1)
	{
		return new OSDAPhysicsCallFunctor(className, params, method, t, t1);
	}

	/**
	 * Calls method(int, int) with the first argument evaluated from a Functor.
	 */
	Functor osdaPhysicsCall(String className,  Comparable[] params,  String method,  Functor t, Integer t1)
	{
		return new OSDAPhysicsCallFunctor(className, params, method, t, t1);
	}


/* =================================================================================================== */

	public String getProgress() {return progress;}

	/**
	 * Last progress text recorded by setProgress; read through getProgress.
	 */
	String progress = "not started yet";

	/**
	 * Evaluates to the empty string and prints as empty, so it can sit in a table as an invisible
	 * cell that records progress when the table is evaluated.
	 */
	private class ProgressFunctor
	extends AbstractFunctor
	{
		ProgressFunctor(String prg) {
			super("Progress", new LinkedList());
			addArgument(prg);
		}

		public Object evaluate()
		{
			setProgress(getArgument(0).toString());
			return "";
		}

		public String toString() {return "";}
	}

	Functor progressFunctor(String prg) {return new ProgressFunctor(prg);}

	/**
	 * When true, each progress text is also printed to standard output.
	 */
	boolean printProgress = true;

	/**
	 * Case names for data sources; cs is the one used by pbarTransDev.
	 */
	static final String cs = "ColliderShot";
	static final String pts = "PbarTransferShot";
	static final String rs = "RecyclerShot";

	void setProgress(String prg) {
		progress = prg;
		if (printProgress) {
			System.out.println(prg);
		}
	}

/* ============================================================================================================================ */

	private static class MILongitudinalEmittance extends AbstractFunctor
	{
		/**
		 * The default form returns the mean over bunches rather than the per-bunch list.
		 */
		MILongitudinalEmittance(String where, String particle, Object shot) {
			this(where, particle, shot, false);
		}

		private boolean list = false;

		/**
		 * Arguments are the location label, the particle name and the shot number; needList
		 * selects the per-bunch list as the result.
		 */
		MILongitudinalEmittance(String where, String particle, Object shot, boolean needList) {
			super("MILongitudinalEmittance", new LinkedList());
			addArgument(where);
			addArgument(particle);
			addArgument(shot);
			list = needList;
		}

		public Object evaluate()
		{
			// Reads raw emittance data for one shot at one of two locations and returns the mean
			// over bunches, a per-bunch list, or a message string on failure.
			String errMessage = null;
			String where = (String) getArgument(0);
			boolean proton = true;

			// The particle must be "proton" or "pbar", compared case-insensitively; anything else
			// throws.
			if ("proton".equalsIgnoreCase( (String) getArgument(1))) {
				proton = true;
			}
			else if ("pbar".equalsIgnoreCase( (String) getArgument(1))) {
				proton = false;
			}
			else {
				throw new RuntimeException("PbarMILongitudinalEmittance particle is " + getArgument(1) +
										   "\nI know how to handle 'proton' and 'pbar'!");
			}
			// The shot argument must be a Number; its decimal string names the store.
			int shot = ( (Number) getArgument(2)).intValue();
			AccelerationState aState;
			// Only the two location labels below are accepted; the case number and state constant
			// are fixed per location and particle.
			if ("MI 8 GeV".equals(where)) {
				aState = new AccelerationState(new Case("ColliderShot", proton ? 26 : 6),
											   30007, proton);
			}
			else if ("MI 150 GeV".equals(where)) {
				aState = new AccelerationState(new Case("ColliderShot", proton ? 26 : 6),
											   30010, proton);
			}
			else {
				throw new RuntimeException("Unknown 'where' to compute Emittance " + where);
			}
			int[] aDetector = aState.deriveDetector(1027);
			Emittance emittance = new Emittance(new Store(Integer.toString(shot)), aState, aDetector[0],
												1027);
			double sum = 0.0;
			double count = 0.0;
			// A fetch failure and an unexpected number of data sets both leave an error message
			// and no values.
			if (!emittance.fetchFrontEndDataForRawEmittance()) {
				errMessage = "ERROR: in fetching emittance.";
			}
			else {
				int nrs = emittance.getNumberOfRawDataSets();
				// Protons need one data set per default bunch, pbars exactly 9.
				if (nrs != (proton ? Constants.getDefaultNumBunches() : 9)) {
					errMessage = "ERROR: to few sets";
				}
				else {
					// The list starts with NaN for every default bunch, so bunches without data
					// stay NaN.
					List<Double> retList = list? new ArrayList<Double>(Constants.getDefaultNumBunches()) : null;
					for (int i = 0; list && i < Constants.getDefaultNumBunches(); i++) {
						retList.add(dNaN);
					}
					gov.velvetro.controls.applications.osdaphysics.EmittanceData[] eData = emittance.getRawData();
					// Data sets are read from index 1 up to nrs; element 0 of the raw data array
					// is not read.
					for (int ns = 1; ns <= nrs; ns++) {
						double[] tmp = eData[ns].getBunchEmittanceValues();
						if (proton) {
							// Proton set ns supplies the value of bunch ns - 1 only.
							double val = tmp[ns - 1];
							if (!Double.isNaN(val)) {
								if (list) {
									retList.set(ns - 1, new Double(val));
								}
								else {
									sum += val;
									count += 1.0;
								}
							}
						}
						else {
							// A pbar set supplies the bunches listed by getPbarInjectionSetBunches
							// for that set.
							int[] tb = AccelerationState.getPbarInjectionSetBunches(ns);
							for (int j = 0; j < tb.length; j++) {
								double val = tmp[tb[j]];
								if (!Double.isNaN(val)) {
									if (list) {
										retList.set(tb[j], new Double(val));
									}
									else {
										sum += val;
										count += 1.0;
									}
								}
							}
						}
					}
					// In list mode the list is returned even if every entry is still NaN.
					if (list) {
						return retList;
					}
				}
			}
			// Mean of the non-NaN values; with none, the fetch or count error message if one was
			// set, otherwise a generic message.
			if (count > 0.0) {
				return new Double(sum / count);
			}
			else if (errMessage != null) {
				return errMessage;
			}
			else {
				return "no values or error";
			}
		}
	}

	Functor pbarMILongitudinalEmittanceList(String where, Object shot) {return new MILongitudinalEmittance(where, "pbar", shot, true);}

	Functor pbarMILongitudinalEmittance(String where, Object shot) {return new MILongitudinalEmittance(where, "pbar", shot);}

	Functor protonMILongitudinalEmittance(String where, Object shot) {return new MILongitudinalEmittance(where, "proton", shot);}

	/**
	 * Name-to-value store for TempVariable; a name keeps its first computed value until it is
	 * cleared.
	 */
	private Map<String, Object> context = new HashMap<String, Object>();

	public void clearVariable(String name) {context.remove(name);}
	/**
	 * Also clears the VariableHash caches.
	 */
	public void clearVariables() {context.clear();VariableHash.clearCaches();}
	public void putVariable(String name, Object o) {context.put(name, o);}
	public Object getVariable(String name) {return context.get(name);}

	/**
	 * Lazily computed named value. The first evaluation under a name evaluates the expression and
	 * stores the result in context; later evaluations under the same name return the stored value
	 * without evaluating their own expression, even from a different TempVariable.
	 */
	private class TempVariable
	extends AbstractFunctor
	{
		TempVariable(String name, Object expr)
		{
			super("Temp variable " + name, new LinkedList());
			this.name = name;
			addArgument(expr);
		}

		private String name;

		public Object evaluate()
		{
			// Presence is tested with containsKey, so a stored null also counts as computed.
			if (context.containsKey(name)) {
				return context.get(name);
			}
			else {
				Object o = FUtils.evaluateArgument(getArgument(0));
				context.put(name, o);
				return o;
			}
		}
	}

	Functor tempVariable(String name, Object expr) {return new TempVariable(name, expr);}


/* ============================== HTML ============================================================ */

	public final static Integer one = new Integer(1);

	public final static Integer minusOne = new Integer(-1);

	public final static Integer lastSet = new Integer(Integer.MAX_VALUE);

	/**
	 * Integer 0 returned by Nan2Zero for bad numbers and by the transfer-average functors when no
	 * transfer is usable.
	 */
	public final static Integer zero = new Integer(0);

	/**
	 * Functor that renders an HTML element around its evaluated arguments, formatting numbers with
	 * df; toHtml renders the unevaluated arguments instead.
	 */
	public static class HtmlTagFunctor
	extends AbstractFunctor
	{
		/**
		 * Numbers print with three decimals and no forced leading zero, e.g. 3.14159 as 3.142 and
		 * 0.5 as .500; setDF(null) prints the raw double.
		 */
		DecimalFormat df = new DecimalFormat("#######.000");

		String tag;
		Map<String, String> attributes;
		/**
		 * Takes l as the argument list, so its elements become the element's content.
		 */
		protected HtmlTagFunctor(String tag, List l)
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

		public Object evaluate()
		{
			// Attributes appear in HashMap iteration order, with values placed between single
			// quotes as given. With no arguments the tag is self-closing; otherwise each evaluated
			// argument is written on its own line and a closing tag follows.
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

	/**
	 * A single object argument picks this overload rather than the varargs one.
	 */
	public static HtmlTagFunctor htmlTag(String tag, Object o) {
		HtmlTagFunctor f = new HtmlTagFunctor(tag);
		f.addArgument(o);
		return f;
	}

	/**
	 * Each element of o becomes a separate content argument.
	 */
	public static HtmlTagFunctor htmlTag(String tag, Object... o) {
		HtmlTagFunctor f = new HtmlTagFunctor(tag);
		f.addArguments(o);
		return f;
	}

	/**
	 * attr holds name/value pairs, e.g. {"style", "background:#F0F0F8"}; an odd length throws
	 * ArrayIndexOutOfBoundsException, and null means no attributes.
	 */
	public static HtmlTagFunctor htmlTag(String tag, String[] attr, Object[] o) {
		HtmlTagFunctor f = new HtmlTagFunctor(tag);
		if (attr != null) {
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

	/**
	 * Ready-made style attribute pairs for htmlTag and eHtmlTag.
	 */
	public static String[] rowBackground = {"style", "background:#F0F0F8"};
	public static String[] whiteBackground = {"style", "background:#FFFFFF"};


	/**
	 * The first argument is the DecimalFormat pattern; the remaining ones are evaluated and
	 * written comma-separated, with NaN and infinities spelled out instead of formatted.
	 */
	static class FormatterFunctor extends AbstractFunctor
	{
		private FormatterFunctor(String format)
		{
			super("Formatter", new LinkedList());
			addArgument(format);
		}
		public Object evaluate()
		{
			DecimalFormat df = new DecimalFormat((String)getArgument(0));
			StringBuffer sb = new StringBuffer();
			// The separator is added before the value is examined, so a non-numeric argument,
			// which is dropped, still leaves its comma. Example with pattern "0.0": 1.25 and NaN
			// give "1.2, NaN", because DecimalFormat rounds half to even.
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

	/**
	 * tag is the format pattern.
	 */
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


/*=========================================================================== */

    protected static class DebugPrintFunctor
    extends AbstractFunctor
    {

        private String text = null;

        DebugPrintFunctor(String text)
        {
            super("DebugPrintFunctor " + text, new LinkedList());
            this.text = text;
        }

        /**
         * Evaluates the arguments, prints the label and then the argument list, and returns that
         * list.
         */
        public Object evaluate()
        {
			FUtils.evaluateArguments(getArguments());
            pln(text);
			Object o = getArguments();
			if (o instanceof double[]) {
				double[] arr = (double[]) o;
				System.out.print("[");
				for (int i = 0; i < arr.length; i++) {
					if (i == 0) {
						System.out.print(arr[i]);
					}
					else {
						System.out.print(", " + arr[i]);
					}
				}
				System.out.println("]");
			}
			else {
				pln(o);
			}
			return o;
        }
    }

    protected static  Functor debug(String text, Object val)
    {
        Functor f = new DebugPrintFunctor(text);
        f.addArgument(val);
        return f;
    }

/*=========================================================================== */

    protected static class Nan2Zero
    extends AbstractFunctor
    {
		Nan2Zero()
		{
			super("Nan2Zero", new LinkedList());
		}

		/**
		 * Replaces NaN and infinite numbers in the evaluated argument list with the shared Integer
		 * zero; other elements pass unchanged. Example: [1.5, NaN] gives [1.5, 0].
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
			// A one-element result is returned bare instead of as a list.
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

/*=========================================================================== */

    protected static class PassFunctor
    extends AbstractFunctor
    {

		PassFunctor()
		{
			super("PassFunctor ", new LinkedList());
		}

        /**
         * Returns the evaluated argument list itself, not unwrapped even for a single argument.
         */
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

/*=========================================================================== */

	protected static class LastFunctor
	extends AbstractFunctor
	{
		LastFunctor()
		{
			super("LastFunctor", new LinkedList());
		}

		/**
		 * Returns the last element of the evaluated argument list; an empty list throws.
		 */
		public Object evaluate()
		{
			FUtils.evaluateArguments(getArguments());
			List l = getArguments();
			return l.get(l.size()-1);
		}
	}

	public static Functor last(Object val)
	{
		Functor f = new LastFunctor();
		f.addArgument(val);
		return f;
	}

/*=========================================================================== */

	protected static class FirstFunctor
	extends AbstractFunctor
	{
		FirstFunctor()
		{
			super("FirstFunctor", new LinkedList());
		}

		/**
		 * Returns the first element of the evaluated argument list; an empty list throws.
		 */
		public Object evaluate()
		{
			FUtils.evaluateArguments(getArguments());
			List l = getArguments();
			return l.get(0);
		}
	}

	public static Functor first(Object val)
	{
		Functor f = new FirstFunctor();
		f.addArgument(val);
		return f;
	}


/* ============================ Recycler Transfers ============================================================= */

	protected static final int[][] transfer2bunch = {
		{0, 1, 2, 3}, {12, 13, 14, 15}, {24, 25, 26, 27},
		{4, 5, 6, 7}, {16, 17, 18, 19}, {28, 29, 30, 31},
		{8, 9, 10, 11}, {20, 21, 22, 23}, {32, 33, 34, 35}
	};

	/**
	 * Threshold at or below which BD_AVERAGE_WO_0 treats a value as zero.
	 */
	public static final double EPSILON = 0.05;

	/**
	 * Operation codes of BunchDataFunctor and indexes into BD_DESCRIPTORS. RecBunchesFunctor uses
	 * its own selectors 0..7, which some factories below write as sums of these constants.
	 */
	public static final int BD_AVERAGE = 0;
	public static final int BD_SUM = 1;
	public static final int BD_DATA = 2;
	public static final int BD_RMS = 3;
	public static final int BD_AVERAGE_WO_0 = 4;


    /**
     * Turns nine per-transfer flags into bunch masks, transfer masks or counts. transfer2bunch
     * lists each transfer's four bunches in rows of consecutive numbers: transfer 1 covers bunches
     * 0..3, transfer 2 covers 12..15, transfer 4 covers 4..7, and each of the 36 bunches appears
     * exactly once.
     */
    protected static class RecBunchesFunctor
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
			// The evaluated argument list must hold at least nine numeric entries, one per
			// transfer.
			List l = getArguments();
			switch (sel) {
				// Selector 0: bunches of unflagged transfers get 1 and those of flagged transfers
				// 0; selector 1 is the reverse.
				case 0: {//rec bunches
						double[] b = new double[36];
						for (int i = 0; i < 9; i++) {
							// A flag is set only when the value equals 1.0 exactly; any other
							// value, including 0 and NaN, counts as unflagged.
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
					// Even selectors count unflagged transfers and odd ones flagged transfers,
					// four bunches each; selectors 6 and 7 divide by four to count transfers.
					// Example: flags on transfers 1 and 3 only give 28 for selector 2, 8 for 3, 7
					// for 6 and 2 for 7.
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
					// Per-transfer mask: selector 4 marks unflagged transfers with 1, selector 5
					// flagged ones.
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

	protected static Functor accBunches(Object o)
	{
		// BD_AVERAGE + 1 is 1, the flagged-bunch mask.
		Functor f = new RecBunchesFunctor(BD_AVERAGE + 1);
		f.addArgument(o);
		return f;
	}

	public static Functor nrecBunches(Object o)
	{
		// BD_SUM + 1 is 2, the number of bunches in unflagged transfers.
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

	protected static Functor recTransfers(Object o)
	{
		Functor f = new RecBunchesFunctor(4);
		f.addArgument(o);
		return f;
	}

	protected static Functor accTransfers(Object o)
	{
		// 2 + 3 is 5, the flagged-transfer mask.
		Functor f = new RecBunchesFunctor(2 + 3);
		f.addArgument(o);
		return f;
	}

	public static Functor nrecTransfers(Object o)
	{
		// Selector 6, the number of unflagged transfers.
		Functor f = new RecBunchesFunctor(2 + 4);
		f.addArgument(o);
		return f;
	}

	protected static Functor naccTransfers(Object o)
	{
		// Selector 7, the number of flagged transfers.
		Functor f = new RecBunchesFunctor(2 + 5);
		f.addArgument(o);
		return f;
	}

	/**
	 * Data functor fed to the no-argument factories below as their per-transfer flags; its
	 * arguments are passed to SDAFUtils.sdaData unchanged.
	 */
	public static Functor pbarTransDev()
	{
		return SDAFUtils.sdaData(cs, "_shot_", SDAFUtils.sdaCase("Inject Pbars"), minusOne, "V:NPBSRC", zero);
	}

	protected static Functor accTransfers() {return accTransfers(pbarTransDev());}

	protected static Functor recTransfers() {return recTransfers(pbarTransDev());}

	protected static Functor accBunches() {return accBunches(pbarTransDev());}

	public static Functor recBunches() {return recBunches(pbarTransDev());}

	public static Functor naccBunches() {return naccBunches(pbarTransDev());}

	public static Functor nrecBunches() {return nrecBunches(pbarTransDev());}

	protected static Functor naccTransfers() {return naccTransfers(pbarTransDev());}

	public static Functor nrecTransfers() {return nrecTransfers(pbarTransDev());}

/*=========================================================================== */

    protected  class Indexer
    extends AbstractFunctor
    {

		/**
		 * Position read from the evaluated argument list, counted from 0.
		 */
		int idx;
        Indexer(int idx)
        {
            super("Indexer_" + idx, new LinkedList());
			this.idx = idx;
        }

        /**
         * Returns element idx of the evaluated argument list, or a message string if idx is past
         * its end; a negative idx throws.
         */
        public Object evaluate()
        {
			FUtils.evaluateArguments(getArguments());
			List l = getArguments();
			if (idx < l.size()) {
				return l.get(idx);
			}
			return "Index out of bounds!";
        }
    }

	protected Functor indexer(int i, Object o)
	{
		Functor f = new Indexer(i);
		f.addArgument(o);
		return f;
	}

	/**
	 * i is 1-based. The value is cached under "accTransfer" + i, so the flags are read once per
	 * name until the variables are cleared.
	 */
	protected Functor accTransfer(int i) {return tempVariable("accTransfer" + i, indexer(i-1, accTransfers()));}

	protected Functor recTransfer(int i) {return tempVariable("recTransfer" + i, indexer(i-1, recTransfers()));}



/*---------------------------------------------------------------------------------------------------------------*/

	

	static protected List<Object> unrollObject(Object o) {
		// Flattens double[], Object[] and List values, nested to any depth, into one list; a
		// double[] becomes Doubles and any other object stays one element. Example: [1, [2, 3],
		// {4.0, 5.0}] becomes [1, 2, 3, 4.0, 5.0].
		LinkedList<Object> l = new LinkedList<Object>();
		if (o instanceof double[]) {
			for (int i = 0; i < ((double[]) o).length; i++) {
				l.add(new Double( ( (double[]) o)[i]));
			}
		}
		else if (o instanceof Object[]) {
			l.addAll(Arrays.asList((Object[]) o));
		}
		else if (o instanceof List) {
			l.addAll( (List)o);
		}
		else {
			l.add(o);
		}
		// Nested containers are replaced in place: the element is removed and its flattened
		// contents inserted at the cursor. Inserted items land before the cursor, so they are not
		// visited again, and being already flat they need no further pass.
		ListIterator<Object> li = l.listIterator();
		while (li.hasNext()) {
			o = li.next();
			if ((o instanceof double[]) || (o instanceof List) || (o instanceof Object[])) {
				List<Object> ll = unrollObject(o);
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

	/**
	 * Aggregates values with per-bunch weights. The first argument evaluates to the weights and
	 * the others to the values; both are flattened by unrollObject and matched by position up to
	 * the shorter length. sel 0 gives the weighted sum, 1 the weighted mean, 2 the weighted
	 * standard deviation, and 3 the weighted mean of values not below 5e-323, which drops zeros
	 * and negatives.
	 */
	protected static class WeightedSumFunctor
	extends AbstractFunctor
	{
		private int sel = 0;

		/**
		 * Values outside [min, max] are skipped; by default every finite value passes.
		 */
		private double min = - Double.MAX_VALUE;
		private double max = Double.MAX_VALUE;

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
					// Bunches with weight below 1e-08 are skipped, so 0/1 weights act as a mask;
					// each weight must be a Number.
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
				// sel 2 computes sqrt(E[x^2] - E[x]^2) from the weighted moments. Example: weights
				// [1, 0, 1] and values [2, 9, 4] give sum 6, mean 3 and deviation sqrt(10 - 9) =
				// 1. Too little data yields 0.0 rather than NaN.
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
						// The deviation needs a total weight above 1.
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

	protected static Functor weightedSum(Object w, Object e)
	{
		return new WeightedSumFunctor(w, e, 0);
	}

	public static Functor weightedAverage(Object w, Object e)
	{
		return new WeightedSumFunctor(w, e, 1);
	}

	public static Functor weightedAverage(Object w, Object e, double min, double max)
	{
		return new WeightedSumFunctor(w, e, 1, min, max);
	}

	protected static Functor weightedAverageWOZero(Object w, Object e)
	{
		return new WeightedSumFunctor(w, e, 3);
	}

	protected static Functor weightedDev(Object w, Object e)
	{
		return new WeightedSumFunctor(w, e, 2);
	}

	/**
	 * Weighted mean of method(int) over bunches 0..35 of a reflected instance, with the weights as
	 * the last argument. A single non-finite value or a value outside [0.5, 40] discards the whole
	 * result, which is then 0.0.
	 */
	protected class WeightedOsdaPhysicsAverageFunctor
	extends ReflectionFunctor
	{
		private double emittMin = 0.5;
		private double emittMax = 40.0;

		WeightedOsdaPhysicsAverageFunctor( String cn,  Comparable[] cp,  String mn)
		{
			super((new StringBuffer("Ignore2TransfersAverageEmittanceFunctor, ")).append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
		}

		@Override
		public Object evaluate()
		{
			Class cl = null;
			Object instance = null;

			List<Object> l = getArguments();
			// The weights argument is taken from the end of the argument list before
			// createInstance reads the first parlength arguments; the weights must unroll to at
			// least 36 entries.
			Object weights = FUtils.evaluateArgument(l.remove(l.size()-1));
			List<Object> wl = unrollObject(weights);

			instance = createInstance();

			cl = instance.getClass();
			Method m;
			try {
				m = cl.getDeclaredMethod(methodName, int.class);
			}
			catch (Exception exc) {
				StringBuffer sb = new StringBuffer("cannot find method ");
				sb.append(methodName).append("(int i)").append( " for class ").append(cl.getName());
				throw new RuntimeException(sb.toString());
			}

			double sum = 0.0;
			double count = 0.0;
			for (int bunch = 0; bunch<36; bunch++) {
				if (((Number)wl.get(bunch)).doubleValue() < 1e-08) continue;
				Object ret;
				try {
					ret = m.invoke(instance, new Integer(bunch));
				} catch (Exception exc) {
					continue;
				}
				if (ret != null && ret instanceof Number) {
					double val = ((Number) ret).doubleValue();
					// A bad value ends the loop with sum NaN, so the method returns 0.0.
					if (Double.isNaN(val) || Double.isInfinite(val) || val < emittMin || val > emittMax)
					{
						sum = Double.NaN;
						break;
					}
					sum += val*( (Number) wl.get(bunch)).doubleValue();
					count += ( (Number) wl.get(bunch)).doubleValue();
				}
			}
			if (Double.isNaN(sum) || count <= 0.0) {
				return new Double(0.0);
			}
			return new Double(sum / count);
		}
	}
	/**
	 * o supplies the 36 weights.
	 */
	protected Functor weightedOsdaPhysicsAverage(String cn, Comparable[] cp, String mn, Object o)
	{
		Functor f = new WeightedOsdaPhysicsAverageFunctor(cn, cp, mn);
		f.addArgument(o);
		return f;
	}

	/**
	 * Averages method(int) per transfer of four bunches, then over transfers, tolerating up to two
	 * bad transfers. A transfer fails when a weighted value is non-finite or outside [0.5, 75]; it
	 * counts as bad if its weights add up to more than 1, otherwise as missed. A weight of 0 gives
	 * a weighted value of 0, below 0.5, so zero-weighted bunches fail without adding weight.
	 */
	protected class Ignore2TransfersAverageEmittanceFunctor
	extends ReflectionFunctor
	{
		private double emittMin = 0.5;
		private double emittMax = 75.0;
		/**
		 * Default weight 1 for all 36 bunches. The field keeps whatever weights were last
		 * supplied, and a list argument overwrites the current array entry by entry.
		 */
		private double[] weights = {1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1.,
									1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1., 1.,1.};

		Ignore2TransfersAverageEmittanceFunctor( String cn,  Comparable[] cp,  String mn)
		{
			super((new StringBuffer("Ignore2TransfersAverageEmittanceFunctor, ")).append(cn).append(", ").append(mn).toString(), cn, cp);
			methodName = mn;
		}

		@Override
		public Object evaluate()
		{
			Class cl = null;
			Object instance = null;

			instance = createInstance();

			cl = instance.getClass();
			
			// An argument after the constructor parameters supplies weights: a double[] replaces
			// the array, a list writes its numeric entries from index 0 on, and other types are
			// reported and ignored.
			if (getArguments().size() > parlength) {
				Object v = getArgument(parlength);
				if (v instanceof Functor) {
					v = ( (Functor) v).evaluate();
				}
				if (v instanceof double[]) {
					weights = (double[]) v;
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
					System.out.println("Strange argument to Ignore2TransfersAverageEmittanceFunctor: " +
									   v.getClass().getName() + " - " + v);
				}
			}

			Method m;
			try {
				m = cl.getDeclaredMethod(methodName, int.class);
			}
			catch (Exception exc) {
				StringBuffer sb = new StringBuffer("cannot find method ");
				sb.append(methodName).append("(int i)").append( " for class ").append(cl.getName());
				throw new RuntimeException(sb.toString());
			}

			double sum = 0.0;
			double count = 0.0;
			double cnt = 0.0;
			double missed = 0.0;

			double[] byTransfer = new double[9];

			for (int transfer = 0; transfer<9; transfer++) {
				sum = 0.0;
				cnt = 0.0;
				// The bunches of a transfer are the four consecutive numbers from its
				// transfer2bunch row.
				for (int bunch=transfer2bunch[transfer][0]; bunch<=transfer2bunch[transfer][3]; bunch++) {
					Object ret;
					try {
						ret = m.invoke(instance, new Integer(bunch));
					} catch (Exception exc) {
						continue;
					}
					if (ret != null && ret instanceof Number) {
						// Values are multiplied by their weight before the range test, and cnt
						// sums the weights; with all four weights 1, sum / cnt is the plain mean
						// of the transfer.
						double val = ((Number) ret).doubleValue()*weights[bunch];
						if (Double.isNaN(val) || Double.isInfinite(val) || 
						    val< emittMin || val>emittMax)
						{
							sum = Double.NaN; cnt += weights[bunch];
						}
						else {
							sum += val; cnt += weights[bunch];
						}
					}
				}
				// A finite sum gives the transfer mean; a failure counts as bad when cnt exceeds 1
				// and as missed otherwise. Example: weights 0 on all four bunches give cnt 0, so
				// the transfer is missed. A transfer where no call returned a number keeps sum 0
				// and stores 0/0 = NaN without being counted either way.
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
			// More than two bad transfers return a message string. If some transfer is neither bad
			// nor missed, the result is the mean of the finite transfer means above 0.5; e.g. 7
			// good and 2 bad transfers give the mean of the 7. If all nine are bad or missed the
			// result is Integer 0, and with no mean above 0.5 the division is 0/0, giving NaN.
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

	protected Functor ignore2TransfersAverageEmittance( String className,  Comparable[] params,  String method)
	{
		return new Ignore2TransfersAverageEmittanceFunctor(className, params, method);
	}

	/**
	 * w supplies the bunch weights and is evaluated at each evaluation.
	 */
	protected Functor ignore2TransfersAverageEmittanceW(String className,   Comparable[] params,  String method, Object w)
	{
		Functor f =  new Ignore2TransfersAverageEmittanceFunctor(className, params, method);
		f.addArgument(w);
		return f;
	}


	/**
	 * Same per-transfer scheme as Ignore2TransfersAverageEmittanceFunctor, but the values come
	 * from an evaluated argument: a BunchData's doubles, a double[] or a list with non-numbers
	 * read as NaN. Any other type leaves the array null, and the loop throws NullPointerException.
	 */
	protected static class Ignore2TransfersBunchDataAverageFunctor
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
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			double[] emittances = null;
			if (o1 instanceof BunchData) {
				emittances = ( (BunchData) o1).getDoubles();
			}
			else if (o1 instanceof double[]) {
				emittances = (double[]) o1;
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
					weights = (double[]) v;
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
					// Values are read at bunch + 1, so entry 0 is skipped and the array needs at
					// least 37 entries; BD_DATA strips the same leading entry.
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

	protected Functor ignore2TransfersBunchDataAverageW(Functor storePhCall, Object w)
	{
		Functor f = new Ignore2TransfersBunchDataAverageFunctor(storePhCall);
		f.addArgument(w);
		return f;
	}


	/**
	 * Reads the whole file into a string, decoding each 4096-byte chunk with the platform default
	 * charset, and posts it as an entry in the named notebook through SendPostElog on a fixed host
	 * and port 80. Errors are printed and not rethrown; a missing file only prints a message.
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
	 * test selects the test notebook instead of the regular one.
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


	/**
	 * Wraps o in a font element with the colour as attribute.
	 */
	public static Functor blue(Object o) {
		return htmlTag("font", new String[]{"color", "blue"}, o);
	}

	public static Functor green(Object o) {
		return htmlTag("font", new String[]{"color", "green"}, o);
	}

/*===================================================*/

	private static class DecimalFormattingFunctor
	extends AbstractFunctor
	{
		DecimalFormat df = null;
		DecimalFormattingFunctor(String format)
		{
			super("DecimalFormat ", new LinkedList());
			df = new DecimalFormat(format);
		}

		/**
		 * Replaces each number in the evaluated argument list with its formatted string and leaves
		 * other elements as they are. A single element is returned bare, otherwise the whole list.
		 */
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

	public static Functor twoDecimals(Object o)
	{
		// Examples: 3.14159 gives "3.14", and 0.5 gives ".50" because the integer digits are
		// optional.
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
		// Rounds half to even: 2.5 gives "2" and 3.5 gives "4".
		Functor f = new DecimalFormattingFunctor("#######");
		f.addArgument(o);
		return f;
	}

/*------------------------- storephysics ---------------------------------*/

	 Functor storePhysicsCall(String clsName,  Comparable[] params,  String method)
	{
		// The storephysics package is prefixed here, so the class name must be unqualified. The
		// qualified result starts with "gov.velvetro", so createInstance uses it unchanged. The assert
		// runs only with assertions enabled.
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method);
	}


	 /**
	  * Same prefixing as the no-argument form, with one method argument.
	  */
	 Functor storePhysicsCall( String clsName,  Comparable[] params,  String method,  Integer t)
	{
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method, t);
	}

	Functor storePhysicsCall(String clsName,  Comparable[] params,  String method,  Object t)
	{
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method, t);
	}

	Functor storePhysicsCall(String clsName,  Comparable[] params,  String method,  Integer t, Integer t1)
	{
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method, t, t1);
	}

	Functor storePhysicsCall(String clsName,  Comparable[] params,  String method,  Functor t, Integer t1)
	{
		assert clsName.indexOf('.') < 0;
		return osdaPhysicsCall("gov.velvetro.controls.applications.storephysics." + clsName, params, method, t, t1);
	}


	/**
	 * Mean over bunches 0..35 like osdaPhysicsAverage, for a storephysics class.
	 */
	Functor storePhysicsAverage( String className,  Comparable[] params,  String method)
	{
		assert className.indexOf('.') < 0;
		return osdaPhysicsAverage("gov.velvetro.controls.applications.storephysics." + className, params, method);
	}

	Functor storePhysicsSum( String className,  Comparable[] params,  String method)
	{
		assert className.indexOf('.') < 0;
		return osdaPhysicsSum("gov.velvetro.controls.applications.storephysics." + className, params, method);
	}

	Functor storePhysicsSumIB( String className,  Comparable[] params,  String method)
	{
		assert className.indexOf('.') < 0;
		return osdaPhysicsSumIB("gov.velvetro.controls.applications.storephysics." + className, params, method);
	}

/*------------------------ BunchData------------------------------------------------*/

	public final static String[] BD_DESCRIPTORS = new String[]{"Average", "Sum", "Data", "RMS", "AverageWO_0"};

	/**
	 * Applies one BD_ operation to an evaluated BunchData argument. For EmittanceData, optional
	 * second and third arguments give the meaningful minimum and maximum (0 and 10000000 by
	 * default); they are set class-wide through the static setExtrema and on the object itself
	 * before the operation runs.
	 */
	public static class  BunchDataFunctor
	extends AbstractFunctor
	{
		private int op;

		BunchDataFunctor(int op)
		{
			// op must lie in 0..4, or the descriptor lookup throws here at construction.
			super("BunchDataFunctor-" + BD_DESCRIPTORS[op], new LinkedList());
			this.op = op;
		}

		public Object evaluate()
		{
			Object ret = null;

			try {
				ret = FUtils.evaluateArgument(getArgument(0));
				if (ret == null) {
					return "null!";
				}
				// A value that is not BunchData fails this cast; the catch below prints it and
				// returns it as the result.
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

					// Non-numeric bound arguments are printed and the default bound is kept.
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
					case BD_DATA :
					{
						double[] data = bd.getDoubles();
						// Drops the first and last entries of getDoubles, so 38 doubles give 36
						// values.
						double[] data1 = new double[data.length - 2];
						System.arraycopy(data, 1, data1, 0, data1.length);
						return data1;
					}
					case BD_AVERAGE_WO_0 :
					{
						// Mean of every getDoubles entry, the first and last included, that is
						// finite and above EPSILON; e.g. {0.02, 2, 4} gives 3. With none left the
						// result is NaN.
						double[] data = bd.getDoubles();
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
				// Returns the evaluated argument, or null if evaluation threw, so the failing
				// input shows up in the output.
				return ret;
			}
		}
	}
	
	/**
	 * o becomes the minimum only; the maximum stays 10000000.
	 */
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
	
	/**
	 * min and max bound the meaningful values of an EmittanceData input.
	 */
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

	public static Functor bunchDataRMS(Functor par)
	{
		Functor f = new BunchDataFunctor(BD_RMS);
		f.addArgument(par);
		return f;
	}	

	public static Functor bunchDataDoubles(Functor par)
	{
		Functor f =  new BunchDataFunctor(BD_DATA);
		f.addArgument(par);
		return f;
	}	

	/**
	 * Stores a BunchData in forTuple. The four arguments after the data form the key, whose third
	 * slot becomes 0 for the average and 1..36 for each bunch's value from index(bunch - 1).
	 * Example: key {a, b, c, d} yields {a, b, 0, d} through {a, b, 36, d}. Returns the evaluated
	 * data.
	 */
	class ForTupleFunctor
	extends AbstractFunctor
	{
		ForTupleFunctor() {
			super("ForTupleFunctor ", new LinkedList());
		}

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

	/**
	 * key must have four elements, since the functor reads exactly four key arguments.
	 */
	public Functor forTuple(Functor f, Comparable[] key) {
		Functor ft =  new ForTupleFunctor();
		ft.addArgument(f);
		ft.addArguments(key);
		return ft;
	}

	/**
	 * Like ForTupleFunctor but from raw numbers: four key arguments, then the data as a double[],
	 * a list, or the remaining arguments 4..39 taken unevaluated. Slot 0 receives the mean of the
	 * finite values among the first 36.
	 */
	class ForTupleRawFunctor
	extends AbstractFunctor
	{
		ForTupleRawFunctor() {
			super("ForTupleRawFunctor ", new LinkedList());
		}

		public Object evaluate()
		{
			Object ret = null;

			try {
				List l = null;
				Comparable[] key = new Comparable[4];
				for (int i=0; i<4; i++) {
					key[i] = (Comparable) getArgument(i);
				}
				Object o = FUtils.evaluateArgument(getArgument(4));
				if (o instanceof double[]) {
					l = unrollObject(o);
				}
				else if (o instanceof List) {
					l = (List)o;
				}
				else {
					l = new ArrayList(36);
					for (int i=4; i<40 && i<nArguments(); i++) {
						l.add(getArgument(i));
					}
				}
				ret = l;
				double a = average(l, 36);
				Comparable[] aKey = cloneKey(key, 0);
				forTuple.put(aKey, new Double(a));
				for (int bunch=1; bunch<=36; bunch++) {
					aKey = cloneKey(key, bunch);
					// Each of the first 36 entries must be a Number; otherwise the exception is
					// caught and returned, and the entries already written stay in forTuple.
					forTuple.put(aKey, new Double( ((Number) l.get(bunch-1)).doubleValue()));
				}
			}
			catch (Exception exc) {
				exc.printStackTrace();
				ret = exc;
			}
			return ret;
		}
	}

	public Functor forTupleRaw(Comparable[] key, Functor f) {
		Functor ft = new ForTupleRawFunctor();
		ft.addArguments(key);
		ft.addArgument(f);
		return ft;
	}


	/**
	 * Mean of the finite numbers among the first max elements, where non-numbers still count
	 * toward max; 0.0 when there are none. Example: [1, NaN, 3] with max 36 gives 2.
	 */
	private static double average(List l, int max) {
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
	 * Returns a double[] unchanged, converts a list with NaN for non-numbers, and wraps a single
	 * number; any other value gives null.
	 */
	public static double[] getArr(Object o) {
		if (o instanceof double[]) {
			return (double[]) o;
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


	/**
	 * Builds one row per list element through getArr. The placeholder rows of length 1 are
	 * replaced, so rows may differ in length or be null.
	 */
	static double[][] getArr2(Object o) {
		if (o instanceof double[][]) {
			return (double[][]) o;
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
	 * String form of each element: an Object[] is treated as a list, doubles go through
	 * Double.toString, and anything else becomes one string. A null element, or a null o, throws
	 * NullPointerException.
	 */
	static String[] getStrArr(Object o) {
		if (o instanceof Object[]) {
			o = Arrays.asList((Object[])o);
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
			double[] l = (double[])o;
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

	/**
	 * Boxes a double[], converts a list with toArray, and wraps anything else as a single element.
	 */
	static Object[] getObjArr(Object o) {
		if (o instanceof double[]) {
			Object[] oo = new Object[((double[])o).length];
			for (int i=0; i<oo.length; i++) {
				oo[i] = new Double(((double[])o)[i]);
			}
			return oo;
		}
		else if (o instanceof List) {
			return ((List) o).toArray();
		}
		else {
			return new Object[]{o};
		}
	}

/* -------------------------------------------------------------------------------------*/

	private static class VecSub
	extends AbstractFunctor
	{
		VecSub( Functor f1, Functor f2)
		{
			super("VecSub", new LinkedList());
			addArgument(f1);
			addArgument(f2);
		}

		/**
		 * Elementwise d1 - d2. Both values go through getArr, so a single number is a one-element
		 * vector; lengths must match, and a value getArr cannot convert gives null and a
		 * NullPointerException.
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

/* ======================================================================================================*/

	private static class MultVec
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

		/**
		 * Scales the vector by k; the first argument must evaluate to a Number.
		 */
		public Object evaluate()
		{
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			Object o2 = FUtils.evaluateArgument(getArgument(1));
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

/* ======================================================================================================*/

	private static class AddVec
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

		/**
		 * Elementwise sum under the same rules as VecSub. Because getArr turns a number into a
		 * one-element array, the constant k from the double constructor only matches a one-element
		 * vector.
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
				res[i] = d1[i] + d2[i];
			}
			return res;
		}

	}

	public static Functor addVec(Functor k, Functor f) {return new AddVec(k, f);}
	public static Functor vecSum(Functor f1, Functor f2) {return addVec(f1, f2);}

/* ======================================================================================================*/
		
		private static class VecDiv
	extends AbstractFunctor
	{
		VecDiv(Functor f1, Functor f2)
		{
			super("VecDiv", new LinkedList());
			addArgument(f1);
			addArgument(f2);
		}

		/**
		 * Elementwise quotient in IEEE arithmetic: dividing by 0 gives an infinity, or NaN for
		 * 0/0, rather than an exception.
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
				res[i] = d1[i] / d2[i];
			}
			return res;
		}
	}

	public static Functor vecDiv(Functor f1, Functor f2) {return new VecDiv(f1, f2);}


/* ======================================================================================================*/
	private static String[] colors = {null, "green", "blue", "red", "yellow", "black"};

	/**
	 * HTML element that lays its values out in groups of cnt. double[] arguments are first
	 * expanded into single Doubles, each group is wrapped in its own copy of the tag, and the
	 * value at position k of a group is coloured by colors[k]. colors has six entries with none at
	 * position 0, so cnt can be at most 6.
	 */
	private static class ExpHtmlTagFunctor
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
			while (liter.hasNext()) {
				Object o = liter.next();
				if (o instanceof double[]) {
					double[] d = (double[])o;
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
					// A new group reopens the tag with its attributes; the previous group was
					// closed after its last value. Example with cnt 2 and values 1, 2, 3, 4: tag,
					// 1, green 2, close, tag, 3, green 4, close.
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
					// When the value count is not a multiple of cnt, the last group gets no
					// closing tag.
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
/* ======================================================================================================*/

	private static class ShuffleIn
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
		 * Interleaves three series element by element and appends their means: d1[0], d2[0],
		 * d3[0], d1[1], and so on, then one mean per series. An argument that getArr cannot turn
		 * into numbers, such as a string, contributes its string form at each position and "." as
		 * its mean.
		 */
		public Object evaluate()
		{
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			Object o2 = FUtils.evaluateArgument(getArgument(1));
			Object o3 = FUtils.evaluateArgument(getArgument(2));

			double[] d1 = getArr(o1);
			double[] d2 = getArr(o2);
			double[] d3 = getArr(o3);

			// Lengths are compared only when all three arguments are numeric. The first numeric
			// one sets the number of rows, and with none numeric d3.length throws.
			if (d1 != null && d2 != null && d3 != null && (d1.length != d2.length || d1.length != d3.length)) {
				throw new RuntimeException("different length of args: " + d1.length + ", " + d2.length+ ", " + d3.length);
			}

			double[][] d = (double[][])null;

			int l = 3;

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
			// l counts three values per row plus the three means.
			l = 3 + 3*(int)cnt;  // arrays lengths + averages

			// cnt now holds 1/n, so adding cnt times each value builds the mean; with n = 2 half
			// of each value is added.
			cnt = 1./cnt;

			String[][] s = new String[][]{
				getStrArr(o1),
				getStrArr(o2),
				getStrArr(o3)
			};

			// Non-numeric series are padded with a NaN row, which the loop below replaces with
			// their strings.
			if (d1 != null && d2 != null && d3 != null) {
				d = new double[][]{d1, d2,d3};
			}
			else {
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
			// Example: d1 = [1, 3], the string "x" and d3 = [5, 7] give [1.0, x, 5.0, 3.0, x, 7.0,
			// 2.0, ., 6.0]. A NaN entry is replaced by the matching string, or by the first string
			// when the string array is shorter; it adds nothing to the mean, which still divides
			// by the full length.
			for (int i = 0; i < l-3; i++) {
				if (!Double.isNaN(d[i % 3][i / 3])) {
					res.add(new Double(d[i % 3][i / 3]));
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

/* ======================================================================================================*/

	private static class MatSum
	extends AbstractFunctor
	{
		MatSum(Functor f1)
		{
			super("MatSum", new LinkedList());
			addArgument(f1);
		}

		public Object evaluate()
		{
			// Treats the value of the argument (a list, e.g. of a loop) as rows and sums each column
			// over the length of the first row, so a shorter row throws.
			double[][] d1 = getArr2(FUtils.evaluateArgument(getArgument(0)));
			// Example: rows [1, 2] and [3, 4] give [4.0, 6.0]; an empty list makes d1[0] throw.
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

/* ======================================================================================================*/

	private static class RecDiff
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
			// One argument gives neighbour differences, e.g. [1, 4, 9] gives [3, 5]. Two
			// equal-length arguments give d2[i] - d1[i + 1], e.g. d1 = [1, 4, 9] and d2 = [2, 5,
			// 9] give [-2, -4].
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

/* ======================================================================================================*/

	private static class X
	extends AbstractFunctor
	{
		X(Object[] f1, Functor srcLength)
		{
			super("X", new LinkedList());
			addArgument(f1);
			addArgument(srcLength);
		}

		/**
		 * Repeats the entries of the first argument once per element of the second, each block
		 * followed by a label; e.g. {"a", "b"} with a two-element source gives [a, b, Transfer #1,
		 * a, b, Transfer #2]. The first argument must evaluate to an Object[] or a List.
		 */
		public Object evaluate()
		{
			Object o1 = FUtils.evaluateArgument(getArgument(0));
			Object o2 = FUtils.evaluateArgument(getArgument(1));
			int l = getArr(o2).length;
			List<Object> ol = null;
			if (o1 instanceof Object[]) {
				ol = Arrays.asList((Object[])o1);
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

}
