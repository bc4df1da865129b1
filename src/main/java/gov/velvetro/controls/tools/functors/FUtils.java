package gov.velvetro.controls.tools.functors;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static factory methods for functors, and the utilities that walk functor
 * trees (evaluation, variable substitution, loop unrolling, reference
 * collection).
 *
 * <p>Values: a functor evaluates to a Number, a Boolean, a Date, a String,
 * a List (or array) of values, or an error object (anything else). Any
 * argument may be a functor, which is evaluated first.
 *
 * <p>Arithmetic ({@link #add}, {@link #sub}, {@link #mult}, {@link #div},
 * {@link #mod}, {@link #sqr}, {@link #sqrt}) works element by element when
 * an argument is a list or array, with scalars applied to every element;
 * {@link #add} and {@link #mult} of a single argument sum (multiply) its
 * elements. A value that is not a number counts as NaN.
 *
 * <p>Variables are strings (e.g. {@code "_shot_"}, {@code "bunch"}) left
 * as arguments and replaced by {@link #substituteVariable} or by the
 * loops {@link #forLoop} and {@link #foreach}.
 */
public class FUtils
{
  private FUtils() {}

  // ____________________________________________________________________
  // Base functors

  /**
   * A named functor that holds arguments to be filled in or read by others
   * (data references such as "ACNETData", or plain groups of functors).
   * Evaluating it evaluates its arguments in place and returns them as a
   * list.
   */
  public static class Placeholder extends AbstractFunctor
  {
    public Placeholder(String name) { super(name, new ArrayList()); }
    public Placeholder(String name, List args) { super(name, args); }
    public Placeholder(String name, Object [] args) { super(name, args); }

    public Object evaluate()
    {
      if (getArguments() == null) return new ArrayList();
      evaluateArguments(getArguments());
      return getArguments();
    }
  }

  /**
   * A functor of one argument, {@link #value()}. Subclasses implement
   * evaluate().
   */
  public static abstract class MathUnaryFunctor extends AbstractFunctor
  {
    public MathUnaryFunctor(String name, Object value)
    {
      super(name, new ArrayList());
      setArgument(0, value);
    }

    /** @return the (unevaluated) argument. */
    public Object value() { return getArgument(0); }
  }

  /**
   * A functor of two arguments, {@link #left()} and {@link #right()}.
   * Subclasses implement evaluate().
   */
  public static abstract class MathBinaryFunctor extends AbstractFunctor
  {
    public MathBinaryFunctor(String name, Object left, Object right)
    {
      super(name, new ArrayList());
      setArgument(0, left);
      setArgument(1, right);
    }

    /** @return the (unevaluated) first argument. */
    public Object left() { return getArgument(0); }

    /** @return the (unevaluated) second argument. */
    public Object right() { return getArgument(1); }
  }

  /**
   * A named constant: evaluates to its only argument.
   * {@link #substituteConstants} replaces it by its value.
   */
  public static class Constant extends AbstractFunctor
  {
    public Constant(String name, Object value)
    {
      super(name, new ArrayList());
      setArgument(0, value);
    }

    public Object evaluate() { return evaluateArgument(getArgument(0)); }
  }

  /** The computation of an {@link Operation}, on evaluated arguments. */
  interface Calc { Object apply(List values); }

  /**
   * A functor that evaluates its arguments (into a copy) and applies a
   * computation to them.
   */
  static class Operation extends AbstractFunctor
  {
    private final Calc calc;

    Operation(String name, Object [] args, Calc calc)
    {
      super(name, args);
      this.calc = calc;
    }

    public Object evaluate()
    {
      List values = new ArrayList();
      for (int i=0; i < nArguments(); i++) values.add(evaluateArgument(getArgument(i)));
      return calc.apply(values);
    }
  }

  /**
   * A loop over the values of a variable: unrolls into a Placeholder that
   * holds one copy of the body per value, with the variable substituted.
   * Arguments: variable name, values (a list, an array or a variable that
   * is substituted later), body.
   */
  public static class Loop extends AbstractUnrollingFunctor
  {
    public Loop(String name, String variable, Object values, Object body)
    {
      super(name, new ArrayList());
      setArgument(0, variable);
      setArgument(1, values);
      setArgument(2, body);
    }

    public Functor unroll()
    {
      String var = (String)getArgument(0);
      List values = toList(evaluateArgument(getArgument(1)));
      Object body = getArgument(2);
      List copies = new ArrayList();
      for (Object value : values) copies.add(substitute(var, value, body));
      return new Placeholder(name(), copies);
    }
  }

  // ____________________________________________________________________
  // Evaluation

  /**
   * @return the value of <var>o</var>: the result of evaluate() if it is a
   *         functor, <var>o</var> itself otherwise.
   */
  public static Object evaluateArgument(Object o)
  {
    return (o instanceof Functor) ? ((Functor)o).evaluate() : o;
  }

  /**
   * Replaces each functor of the list by its value, in place.
   *
   * @return the same list.
   */
  public static List evaluateArguments(List args)
  {
    if (args == null) return null;
    for (int i=0; i < args.size(); i++) args.set(i, evaluateArgument(args.get(i)));
    return args;
  }

  /**
   * Replaces each functor of the array by its value, in place.
   *
   * @return the same array.
   */
  public static Object [] evaluateArguments(Object [] args)
  {
    for (int i=0; i < args.length; i++) args[i] = evaluateArgument(args[i]);
    return args;
  }

  // ____________________________________________________________________
  // Constants

  public static Functor constant(String name, Object value) { return new Constant(name, value); }

  public static Functor constant(String name, double value) { return new Constant(name, new Double(value)); }

  public static Functor PI() { return constant("PI", Math.PI); }

  // ____________________________________________________________________
  // Arithmetic

  public static Functor add(Object... args)
  {
    return new Operation("add", args, new Calc() {
      public Object apply(List v) { return fold(v, '+'); }
    });
  }

  public static Functor add(List args) { return add(args.toArray()); }

  public static Functor sub(Object a, Object b)
  {
    return new Operation("sub", new Object[] {a, b}, new Calc() {
      public Object apply(List v) { return binary(v.get(0), v.get(1), '-'); }
    });
  }

  public static Functor mult(Object... args)
  {
    return new Operation("mult", args, new Calc() {
      public Object apply(List v) { return fold(v, '*'); }
    });
  }

  public static Functor mult(List args) { return mult(args.toArray()); }

  public static Functor div(Object a, Object b)
  {
    return new Operation("div", new Object[] {a, b}, new Calc() {
      public Object apply(List v) { return binary(v.get(0), v.get(1), '/'); }
    });
  }

  public static Functor mod(Object a, Object b)
  {
    return new Operation("mod", new Object[] {a, b}, new Calc() {
      public Object apply(List v) { return binary(v.get(0), v.get(1), '%'); }
    });
  }

  public static Functor sqr(Object a)
  {
    return new Operation("sqr", new Object[] {a}, new Calc() {
      public Object apply(List v) { return binary(v.get(0), v.get(0), '*'); }
    });
  }

  public static Functor sqrt(Object a)
  {
    return new Operation("sqrt", new Object[] {a}, new Calc() {
      public Object apply(List v) { return unary(v.get(0)); }
    });
  }

  /**
   * @return the element by element product of two vectors (a scalar is
   *         applied to every element).
   */
  public static Functor vectorMult(Object a, Object b)
  {
    return new Operation("vectorMult", new Object[] {a, b}, new Calc() {
      public Object apply(List v) { return binary(v.get(0), v.get(1), '*'); }
    });
  }

  // ____________________________________________________________________
  // Comparisons and selection

  public static Functor lt(Object a, Object b) { return compare("lt", a, b); }
  public static Functor gt(Object a, Object b) { return compare("gt", a, b); }
  public static Functor ge(Object a, Object b) { return compare("ge", a, b); }
  public static Functor eq(Object a, Object b) { return compare("eq", a, b); }

  private static Functor compare(final String op, Object a, Object b)
  {
    return new Operation(op, new Object[] {a, b}, new Calc() {
      public Object apply(List v)
      {
        Object x = v.get(0), y = v.get(1);
        if ("eq".equals(op) && !(x instanceof Number && y instanceof Number))
          return Boolean.valueOf(x == null ? y == null : x.equals(y));
        double dx = toDouble(x), dy = toDouble(y);
        if ("lt".equals(op)) return Boolean.valueOf(dx < dy);
        if ("gt".equals(op)) return Boolean.valueOf(dx > dy);
        if ("ge".equals(op)) return Boolean.valueOf(dx >= dy);
        return Boolean.valueOf(dx == dy);
      }
    });
  }

  /**
   * @return a functor that evaluates <var>condition</var> and then only
   *         <var>ifTrue</var> or only <var>ifFalse</var>. A condition is
   *         true if it is Boolean.TRUE or a non-zero number.
   */
  public static Functor selector(Object condition, Object ifTrue, Object ifFalse)
  {
    return new AbstractFunctor("selector", new Object[] {condition, ifTrue, ifFalse}) {
      public Object evaluate()
      {
        Object c = evaluateArgument(getArgument(0));
        boolean t = (c instanceof Boolean) ? ((Boolean)c).booleanValue()
                  : (c instanceof Number) && ((Number)c).doubleValue() != 0.0;
        return evaluateArgument(getArgument(t ? 1 : 2));
      }
    };
  }

  // ____________________________________________________________________
  // Statistics (over all values of all arguments, lists flattened)

  public static Functor average(Object... args) { return statistic("average", args, false, false, false); }
  public static Functor average(List args) { return average(args.toArray()); }
  public static Functor averageWONaN(Object... args) { return statistic("averageWONaN", args, true, false, false); }
  public static Functor averageWONaN(List args) { return averageWONaN(args.toArray()); }
  public static Functor averageWOZero(Object... args) { return statistic("averageWOZero", args, true, true, false); }
  public static Functor averageWOZero(List args) { return averageWOZero(args.toArray()); }
  public static Functor deviation(Object... args) { return statistic("deviation", args, true, false, true); }
  public static Functor deviation(List args) { return deviation(args.toArray()); }
  public static Functor deviationWOZero(Object... args) { return statistic("deviationWOZero", args, true, true, true); }
  public static Functor deviationWOZero(List args) { return deviationWOZero(args.toArray()); }

  private static Functor statistic(String name, Object [] args,
                                   final boolean skipNaN, final boolean skipZero, final boolean deviation)
  {
    return new Operation(name, args, new Calc() {
      public Object apply(List v)
      {
        List<Double> xs = numbers(v, skipNaN, skipZero);
        if (xs.isEmpty()) return new Double(Double.NaN);
        double sum = 0;
        for (double x : xs) sum += x;
        double mean = sum / xs.size();
        if (!deviation) return new Double(mean);
        if (xs.size() < 2) return new Double(0.0);
        double ss = 0;
        for (double x : xs) ss += (x - mean) * (x - mean);
        return new Double(Math.sqrt(ss / (xs.size() - 1)));
      }
    });
  }

  /**
   * @return the sum of all numeric values, skipping NaN and values that are
   *         not numbers (errors).
   */
  public static Functor sumIgnoreErrors(Object... args)
  {
    return new Operation("sumIgnoreErrors", args, new Calc() {
      public Object apply(List v)
      {
        double sum = 0;
        for (double x : numbers(v, true, false)) sum += x;
        return new Double(sum);
      }
    });
  }

  public static Functor max(Object... args)
  {
    return new Operation("max", args, new Calc() {
      public Object apply(List v)
      {
        double m = Double.NaN;
        for (double x : numbers(v, true, false)) if (Double.isNaN(m) || x > m) m = x;
        return new Double(m);
      }
    });
  }

  /**
   * @return the elements <var>from</var> to <var>to</var> (inclusive) of a
   *         list value.
   */
  public static Functor subList(Object from, Object to, Object list)
  {
    return new Operation("subList", new Object[] {from, to, list}, new Calc() {
      public Object apply(List v)
      {
        List l = toList(v.get(2));
        int f = Math.max(0, (int)toDouble(v.get(0)));
        int t = Math.min(l.size() - 1, (int)toDouble(v.get(1)));
        return (f > t) ? new ArrayList() : new ArrayList(l.subList(f, t + 1));
      }
    });
  }

  // ____________________________________________________________________
  // Time

  private static final Pattern DELTA = Pattern.compile("(\\d+)([dhms])");

  /**
   * @return the time <var>time</var> plus <var>delta</var>, a sum of
   *         days, hours, minutes and seconds such as {@code "2h5m"}.
   */
  public static Functor timeAdd(Object time, Object delta)
  {
    return new Operation("timeAdd", new Object[] {time, delta}, new Calc() {
      public Object apply(List v)
      {
        Date d = toDate(v.get(0));
        if (d == null) return v.get(0);
        return new Date(d.getTime() + toMillis(v.get(1)));
      }
    });
  }

  /** @return the earlier of two times. */
  public static Functor timeMin(Object a, Object b)
  {
    return new Operation("timeMin", new Object[] {a, b}, new Calc() {
      public Object apply(List v)
      {
        Date x = toDate(v.get(0)), y = toDate(v.get(1));
        if (x == null) return y;
        if (y == null) return x;
        return x.before(y) ? x : y;
      }
    });
  }

  /** @return the milliseconds from time <var>a</var> to time <var>b</var>. */
  public static Functor timeDiff(Object a, Object b)
  {
    return new Operation("timeDiff", new Object[] {a, b}, new Calc() {
      public Object apply(List v)
      {
        Date x = toDate(v.get(0)), y = toDate(v.get(1));
        if (x == null || y == null) return new Double(Double.NaN);
        return new Long(y.getTime() - x.getTime());
      }
    });
  }

  /** @return a time formatted by a SimpleDateFormat pattern. */
  public static Functor timeFormat(String pattern, Object time)
  {
    return new Operation("timeFormat", new Object[] {pattern, time}, new Calc() {
      public Object apply(List v)
      {
        Date d = toDate(v.get(1));
        return (d == null) ? String.valueOf(v.get(1)) : new SimpleDateFormat((String)v.get(0)).format(d);
      }
    });
  }

  /** @return milliseconds as hours, formatted by a DecimalFormat pattern. */
  public static Functor formatTimeAsDoubleH(String pattern, Object millis) { return formatTime("formatTimeAsDoubleH", pattern, millis, 3600000.0); }

  /** @return milliseconds as minutes, formatted by a DecimalFormat pattern. */
  public static Functor formatTimeAsDoubleM(String pattern, Object millis) { return formatTime("formatTimeAsDoubleM", pattern, millis, 60000.0); }

  private static Functor formatTime(String name, String pattern, Object millis, final double unit)
  {
    return new Operation(name, new Object[] {pattern, millis}, new Calc() {
      public Object apply(List v)
      {
        double ms = toDouble(v.get(1));
        return Double.isNaN(ms) ? String.valueOf(v.get(1)) : new DecimalFormat((String)v.get(0)).format(ms / unit);
      }
    });
  }

  // ____________________________________________________________________
  // Loops and variables

  public static Functor forLoop(String variable, int from, int to, Object body) { return forLoop(variable, from, to, 1, body); }

  /** @return a loop of <var>variable</var> from <var>from</var> to <var>to</var> inclusive. */
  public static Functor forLoop(String variable, int from, int to, int step, Object body)
  {
    List values = new ArrayList();
    for (int i=from; (step > 0) ? i <= to : i >= to; i += step) values.add(new Integer(i));
    return new Loop("forLoop", variable, values, body);
  }

  public static Functor foreach(String variable, Object [] values, Object body) { return new Loop("foreach", variable, new ArrayList(Arrays.asList(values)), body); }

  /**
   * @param values   a list, an array, or a variable (or functor) whose
   *                 value is the list.
   */
  public static Functor foreach(String variable, Object values, Object body) { return new Loop("foreach", variable, values, body); }

  /**
   * @return a copy of <var>f</var> with every argument equal to
   *         <var>variable</var> replaced by <var>value</var>, at any depth;
   *         <var>f</var> itself is not changed.
   */
  public static Functor substituteVariable(String variable, Object value, Functor f)
  {
    return (Functor)substitute(variable, value, f);
  }

  public static Object substituteVariable(String variable, Object value, Object f)
  {
    return substitute(variable, value, f);
  }

  private static Object substitute(String variable, Object value, Object o)
  {
    if (variable.equals(o)) return value;
    if (!(o instanceof Functor)) return o;
    Functor copy = (Functor)((Functor)o).clone();
    for (int i=0; i < copy.nArguments(); i++)
      copy.setArgument(i, substitute(variable, value, copy.getArgument(i)));
    return copy;
  }

  /** @return the variables (string arguments) of a functor tree. */
  public static Set collectVariables(Object f)
  {
    Set vars = new LinkedHashSet();
    collectVariables(f, vars);
    return vars;
  }

  private static void collectVariables(Object o, Set vars)
  {
    if (o instanceof String) vars.add(o);
    else if (o instanceof Functor)
      for (int i=0; i < ((Functor)o).nArguments(); i++) collectVariables(((Functor)o).getArgument(i), vars);
  }

  /** Replaces, in place, each loop below <var>f</var> by its unrolled form. */
  public static void unrollLoops(Functor f)
  {
    for (int i=0; i < f.nArguments(); i++)
    {
      Object a = f.getArgument(i);
      if (a instanceof Loop) { a = ((Loop)a).unroll(); f.setArgument(i, a); }
      if (a instanceof Functor) unrollLoops((Functor)a);
    }
  }

  /**
   * Unrolls every unrolling functor (loops included) of the tree.
   *
   * @return the unrolled tree (a new root if <var>f</var> itself unrolls).
   */
  public static Object unrollEverything(Object f)
  {
    while (f instanceof AbstractUnrollingFunctor) f = ((AbstractUnrollingFunctor)f).unroll();
    if (f instanceof Functor)
    {
      Functor fn = (Functor)f;
      for (int i=0; i < fn.nArguments(); i++) fn.setArgument(i, unrollEverything(fn.getArgument(i)));
    }
    return f;
  }

  /** Replaces, in place, each {@link Constant} below <var>f</var> by its value. */
  public static void substituteConstants(Functor f)
  {
    for (int i=0; i < f.nArguments(); i++)
    {
      Object a = f.getArgument(i);
      if (a instanceof Constant) f.setArgument(i, a = ((Constant)a).evaluate());
      if (a instanceof Functor) substituteConstants((Functor)a);
    }
  }

  // ____________________________________________________________________
  // References

  /**
   * Walks the tree of <var>f</var> and, for every argument that the
   * predicate accepts, adds {@code {functor, argumentIndex}} to
   * <var>map</var> under the argument. The predicate receives the argument
   * as its argument 0 and must evaluate to Boolean.TRUE to accept it.
   */
  public static void collectReferences(Functor f, LMap map, Functor predicate)
  {
    for (int i=0; i < f.nArguments(); i++)
    {
      Object a = f.getArgument(i);
      predicate.setArgument(0, a);
      if (Boolean.TRUE.equals(predicate.evaluate())) map.put(a, new Object[] {f, new Integer(i)});
      if (a instanceof Functor) collectReferences((Functor)a, map, predicate);
    }
  }

  /** @return a predicate accepting strings that match <var>p</var>. */
  public static Functor regexPredicat(final Pattern p)
  {
    return new AbstractFunctor("regexPredicat", new ArrayList()) {
      public Object evaluate()
      {
        Object o = getArgument(0);
        return Boolean.valueOf(o instanceof String && p.matcher((String)o).matches());
      }
    };
  }

  /** @return a predicate accepting functors named <var>name</var>. */
  public static Functor functorPredicat(final String name)
  {
    return new AbstractFunctor("functorPredicat", new ArrayList()) {
      public Object evaluate()
      {
        Object o = getArgument(0);
        return Boolean.valueOf(o instanceof Functor && name.equals(((Functor)o).name()));
      }
    };
  }

  // ____________________________________________________________________
  // Value helpers

  /** @return the number as a double; NaN for anything that is not a number. */
  static double toDouble(Object o)
  {
    if (o instanceof Number) return ((Number)o).doubleValue();
    if (o instanceof Boolean) return ((Boolean)o).booleanValue() ? 1.0 : 0.0;
    if (o instanceof Date) return ((Date)o).getTime();
    return Double.NaN;
  }

  /** @return a list or array value as a List, anything else as a one-element list. */
  static List toList(Object o)
  {
    if (o instanceof List) return (List)o;
    if (o != null && o.getClass().isArray())
    {
      List l = new ArrayList();
      for (int i=0; i < Array.getLength(o); i++) l.add(Array.get(o, i));
      return l;
    }
    List l = new ArrayList();
    l.add(o);
    return l;
  }

  private static boolean isVector(Object o) { return o instanceof List || (o != null && o.getClass().isArray()); }

  /** All values, lists flattened, as doubles (non-numbers as NaN), optionally without NaN or zero. */
  static List<Double> numbers(List values, boolean skipNaN, boolean skipZero)
  {
    List<Double> out = new ArrayList<Double>();
    for (Object o : values)
    {
      if (isVector(o)) { out.addAll(numbers(toList(o), skipNaN, skipZero)); continue; }
      double d = toDouble(o);
      if (skipNaN && Double.isNaN(d)) continue;
      if (skipZero && d == 0.0) continue;
      out.add(d);
    }
    return out;
  }

  /** Folds the values with op; a single value is reduced over its elements. */
  private static Object fold(List v, char op)
  {
    if (v.isEmpty()) return new Double(op == '*' ? 1.0 : 0.0);
    if (v.size() == 1)
    {
      Object o = v.get(0);
      if (!isVector(o)) return new Double(toDouble(o));
      v = toList(o);
      if (v.isEmpty()) return new Double(op == '*' ? 1.0 : 0.0);
    }
    Object acc = v.get(0);
    for (int i=1; i < v.size(); i++) acc = binary(acc, v.get(i), op);
    return isVector(acc) ? acc : new Double(toDouble(acc));
  }

  /** Applies op to two values, element by element for lists and arrays. */
  static Object binary(Object a, Object b, char op)
  {
    if (isVector(a) || isVector(b))
    {
      List la = isVector(a) ? toList(a) : null, lb = isVector(b) ? toList(b) : null;
      int n = (la != null && lb != null) ? Math.min(la.size(), lb.size()) : (la != null ? la.size() : lb.size());
      List out = new ArrayList();
      for (int i=0; i < n; i++) out.add(binary(la != null ? la.get(i) : a, lb != null ? lb.get(i) : b, op));
      return out;
    }
    double x = toDouble(a), y = toDouble(b);
    switch (op)
    {
      case '+': return new Double(x + y);
      case '-': return new Double(x - y);
      case '*': return new Double(x * y);
      case '/': return new Double(x / y);
      default:  return new Double(x % y);
    }
  }

  private static Object unary(Object a)
  {
    if (isVector(a))
    {
      List out = new ArrayList();
      for (Object o : toList(a)) out.add(unary(o));
      return out;
    }
    return new Double(Math.sqrt(toDouble(a)));
  }

  private static Date toDate(Object o)
  {
    if (o instanceof Date) return (Date)o;
    if (o instanceof Number) return new Date(((Number)o).longValue());
    return null;
  }

  private static long toMillis(Object delta)
  {
    if (delta instanceof Number) return ((Number)delta).longValue();
    long ms = 0;
    Matcher m = DELTA.matcher(String.valueOf(delta).toLowerCase());
    while (m.find())
    {
      long n = Long.parseLong(m.group(1));
      switch (m.group(2).charAt(0))
      {
        case 'd': ms += n * 86400000L; break;
        case 'h': ms += n * 3600000L; break;
        case 'm': ms += n * 60000L; break;
        default:  ms += n * 1000L;
      }
    }
    return ms;
  }
}
