/*
 * Static factories build functor objects whose evaluate() first evaluates their arguments through
 * FUtils and then acts on the results. The actions are writing a value into a thinlet widget's
 * text, returning the argument list, storing a key and value into a map, converting to a double,
 * averaging blocks of n samples, or range-checking a number. The factories return private nested
 * types, so callers keep only the returned reference and call evaluate on it later. Every functor
 * except ThrowFunctor returns a value after evaluation, so results can feed further functors.
 */
package gov.velvetro.controls.applications.thinlet.functors;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

public class ThinletFunctorUtils {
	
	/**
	 * Throwing here keeps the class a holder of static factories only.
	 */
	private ThinletFunctorUtils(){
		throw new RuntimeException("This class should not be instanciated!");
	}
	
	/**
	 * The target widget is either given directly as cntrl, or given as name and resolved through
	 * thinlet.find on the first evaluate, then cached in cntrl.
	 */
	private static class SetTextFunctor extends AbstractFunctor {
		
		private String name = null;
		private NumberFormat df = null;
		private Object cntrl  = null;
		private CommonThinlet thinlet  = null;
		
		SetTextFunctor(CommonThinlet t,Object control) {
			// The default format keeps three decimals, so 2.5 is shown as "2.500".
			this(t, control, new DecimalFormat("######.000"));
			thinlet = t;
		}
		
		SetTextFunctor(CommonThinlet t, Object control, NumberFormat df){
			super("SetTextFunctor", new java.util.LinkedList());
			cntrl = control;
			this.df = df;
			thinlet = t;
		}
		
		SetTextFunctor(CommonThinlet t, String control){
			this(t, control, new DecimalFormat("######.000"));
			thinlet = t;
		}
		
		SetTextFunctor(CommonThinlet t, String control, NumberFormat df){
			super("SetTextFunctor", new java.util.LinkedList());
			name = control;
			this.df = df;
			thinlet = t;
		}
		
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			
			Object o = getArgument(0);
			
			// If find returns null, the lookup is retried on the next evaluation and no text is
			// written this time.
			if (cntrl == null){
				cntrl = thinlet.find(name);
			}
			
			if (cntrl != null) {
				// Numbers are formatted through df as doubles; any other value is written with
				// toString.
				if (o instanceof Number)
					thinlet.setString(cntrl, "text",df.format(((Number)o).doubleValue()));
				else
					thinlet.setString(cntrl, "text",o.toString());
			}
			// The argument is returned unchanged, so the functor can sit inside a larger
			// expression.
			return o;
		}
	}
	
	public static SetTextFunctor setTextByName(CommonThinlet t, String control, Object expr){
		SetTextFunctor f = new SetTextFunctor(t, control);
		f.setArgument(0, expr);
		return f;
	}
	
	public static SetTextFunctor setTextByName(CommonThinlet t, String control, NumberFormat df, Object expr){
		SetTextFunctor f = new SetTextFunctor(t, control, df);
		f.setArgument(0, expr);
		return f;
	}

	public static SetTextFunctor setTextForObject(CommonThinlet t, Object control, Object expr){
		SetTextFunctor f = new SetTextFunctor(t,control);
		f.setArgument(0, expr);
		return f;
	}
	
	public static SetTextFunctor setTextForObject(CommonThinlet t,Object control, NumberFormat df, Object expr){
		SetTextFunctor f = new SetTextFunctor(t, control, df);
		f.setArgument(0, expr);
		return f;
	}
	
	
	
	/**
	 * The result is the functor's own argument list after each entry has been evaluated, not a
	 * copy.
	 */
	private static class Lister extends AbstractFunctor {

		Lister(){
			super("Lister", new ArrayList());
		}
		
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			return getArguments();
		}
	}
	
	public static Lister lister(){
		return new Lister();
	}
	
	private static class PutIntoMap extends AbstractFunctor {
		
		private Map<Object,Object> map;

		PutIntoMap(Map<Object,Object> map, Object key, Object expr){
			super("put into map", new LinkedList());
			this.map = map;
			addArgument(key);
			addArgument(expr);
		}
		
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			Object key = getArgument(0);
			Object value = getArgument(1);
			// A repeated key overwrites the earlier value; the stored value is also the result.
			map.put(key,value);
			return value;
		}
		
	}

	
	public static PutIntoMap putIntoMap(Map<Object,Object> map, Object key, Object expr){
		return new PutIntoMap(map, key, expr);
	}
	
	private static class ExtractNumber extends AbstractFunctor {

		ExtractNumber(Object o) {
			super("ExtractNumber", new LinkedList());
			addArgument(o);
		}
		
		
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			Object value = getArgument(0);
			// NaN remains the result for anything that is neither a Number nor a parsable String,
			// e.g. " 4.5 " trims to 4.5 while "abc" gives NaN.
			double val = Double.NaN;
			if (value instanceof Number) {
				val = ((Number)value).doubleValue();
			} else if (value instanceof String) {
				try {
				val = Double.parseDouble( ((String)value).trim() );
				} catch(Exception ignore){}
			}
			return new Double(val);
		} 
	}
	
	public static ExtractNumber extractNumber(Object o){
		return new ExtractNumber(o);
	}
	
	private static class Averager extends AbstractFunctor {
		
		private static class State {
			double count = 0.0;
			double sum = 0.0;
			double limit = 5.0;
		}
		
		/**
		 * Running sum and count belong to this instance and are reset after each completed block.
		 */
		State state = new State();

		Averager(int n, Object o) {
			super("Averager", new LinkedList());
			addArgument(o);
			state.limit = n;
		}
		
		
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			Object value = getArgument(0);
			double val = Double.NaN;
			// Null, non-numbers, NaN and infinities return null and are not counted toward the
			// block.
			if (value != null && value instanceof Number) {
				val = ((Number)value).doubleValue();
				if ( Double.isInfinite(val) || Double.isNaN(val))
					return null;
				
			}else{
				return null;
			}
			state.sum += val;
			state.count += 1.0;
			// With n=3 and inputs 1, 2, 6, the first two calls return null and the third returns
			// 3.0, after which sum and count restart at zero.
			if (state.limit == state.count){
				val = (state.sum/state.count);
				state.count = 0.0;
				state.sum = 0.0;
				return new Double(val);
			}
			return null;
		} 
	}
	
	public static Averager averager(int n, Object o){
		return new Averager(n, o);
	}
	

	private static class ThrowFunctor extends AbstractFunctor {
		
		private double limit = 1.0;

		ThrowFunctor(double limit, Object o) {
			super("Throw", new LinkedList());
			addArgument(o);
			this.limit = limit;
		}
		
		
		/**
		 * Argument 0 is checked as it is stored; a finite number inside the limits is passed
		 * through, anything else throws.
		 */
		public Object evaluate() {
			Object value = getArgument(0);
			double val = Double.NaN;
			if (value != null && value instanceof Number) {
				val = ((Number)value).doubleValue();
				if ( Double.isInfinite(val) || Double.isNaN(val))
					throw new RuntimeException("Value is not a NaN or Infinite!");
				
				// The bounds are inclusive: with limit 1.0, 1.0 and 0.8 pass while -1.2 throws.
				if (( val > limit ) || (val < -limit ))
					throw new RuntimeException("Value is out of range value:"+value+" limit:"+limit);
				
			}else{
				throw new RuntimeException("Value is not a Number or null!");
			}
			return value;
		} 
	}
	
	public static ThrowFunctor thrower(double limit, Object o){
		return new ThrowFunctor(limit, o);
	}

}
