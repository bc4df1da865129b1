package gov.velvetro.controls.tools.functors;

import gov.velvetro.controls.db.DbServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static factory methods for functors over SDA (sequenced data acquisition)
 * data, and {@link #consolidate}, which fetches the data of every
 * {@code sdaData} functor of a set of trees in as few requests as possible
 * through the {@link SDADataGetter} and puts each value in place of its
 * functor.
 *
 * <p>SDA data is addressed by owner ("ColliderShot", "PbarTransferShot",
 * "RecyclerShot"), store (file alias), case (collection alias, see
 * {@link #sdaCase}), set ({@link #allSets}, {@link #lastSet} or a number),
 * device and array indices. Any of them may be a functor or a variable
 * (e.g. {@code "_shot_"}) that is substituted before consolidation.
 *
 * <p>After consolidation an sdaData slot holds a TimedNumber (one set, one
 * index), an array (one set or one index), a list of rows per set, an
 * "Error ..." string or "No data received!". An sdaData functor evaluated
 * without consolidation fetches its own data.
 */
public class SDAFUtils
{
  private SDAFUtils() {}

  /** Set number meaning every set of the case. */
  public static final Integer allSets = new Integer(-1);

  /** Set number meaning the last set of the case. */
  public static final Integer lastSet = new Integer(Integer.MAX_VALUE);

  public static final Integer zero = new Integer(0);

  /**
   * Case names by case number (collection alias) for each owner; null
   * until the case table was read (see {@link #sdaCase}).
   */
  public static Map csCases = null;
  public static Map pbsCases = null;
  public static Map rsCases = null;

  /** Case numbers by owner (lower case) and case name (lower case). */
  private static Map<String, Map<String, Integer>> caseNumbers = null;

  // ____________________________________________________________________
  // Functors

  /**
   * SDA data reference. Arguments: owner, store, case, set, device, first
   * index, last index (indices null: taken from the device name, else 0).
   */
  public static class SDAData extends AbstractFunctor
  {
    public SDAData(Object owner, Object store, Object sdaCase, Object set,
                   Object device, Object startIdx, Object finishIdx)
    {
      super("SDAData", new Object[] {owner, store, sdaCase, set, device, startIdx, finishIdx});
    }

    /** Fetches the data of this reference alone. */
    public Object evaluate()
    {
      Functor holder = new FUtils.Placeholder("SDAResult", new Object[] {clone()});
      consolidate(holder);
      Object o = holder.getArgument(0);
      return (o instanceof Functor) ? "No data received!" : o;
    }
  }

  /**
   * Start or finish time of a store (arguments owner, store) or of a case
   * of a store (owner, store, case), resolved by the data getter.
   */
  public static class SDATime extends AbstractFunctor
  {
    public SDATime(String name, Object [] args) { super(name, args); }

    public Object evaluate()
    {
      Functor holder = new FUtils.Placeholder("SDAResult", new Object[] {clone()});
      consolidate(holder);
      Object o = holder.getArgument(0);
      return (o instanceof Functor) ? "time not resolved" : o;
    }
  }

  /**
   * @param device  a device name, with an optional index or range such as
   *                "C:B0ILUM[6:16]"; "NAME[]" is the whole array.
   */
  public static Functor sdaData(Object owner, Object store, Object sdaCase, Object set, Object device)
  {
    return new SDAData(owner, store, sdaCase, set, device, null, null);
  }

  /** @return the element <var>index</var> of the device. */
  public static Functor sdaData(Object owner, Object store, Object sdaCase, Object set,
                                Object device, Object index)
  {
    return new SDAData(owner, store, sdaCase, set, device, index, index);
  }

  /** @return the elements <var>startIdx</var> to <var>finishIdx</var> (inclusive) of the device. */
  public static Functor sdaData(Object owner, Object store, Object sdaCase, Object set,
                                Object device, Object startIdx, Object finishIdx)
  {
    return new SDAData(owner, store, sdaCase, set, device, startIdx, finishIdx);
  }

  /**
   * @return a functor evaluating to the case number (collection alias) of
   *         the case named <var>caseName</var> of <var>owner</var>, read
   *         from the case table; a number (or numeric string) is the case
   *         number itself.
   */
  public static Functor sdaCase(Object owner, Object caseName)
  {
    return new AbstractFunctor("SDACase", new Object[] {owner, caseName}) {
      public Object evaluate()
      {
        return caseNumber(FUtils.evaluateArgument(getArgument(0)), FUtils.evaluateArgument(getArgument(1)));
      }
    };
  }

  /** @return the case <var>caseName</var> of the ColliderShot. */
  public static Functor sdaCase(Object caseName) { return sdaCase("ColliderShot", caseName); }

  /** @return the start time (Date) of a case of a ColliderShot store. */
  public static Functor caseStartTime(Object store, Object caseName)
  {
    return new SDATime("StartTime", new Object[] {"ColliderShot", store, sdaCase("ColliderShot", caseName)});
  }

  /** @return the finish time (Date) of a case of a ColliderShot store. */
  public static Functor caseFinishTime(Object store, Object caseName)
  {
    return new SDATime("FinishTime", new Object[] {"ColliderShot", store, sdaCase("ColliderShot", caseName)});
  }

  /** @return the start time of a ColliderShot store, formatted by a SimpleDateFormat pattern. */
  public static Functor shotStartTime(String pattern, Object store)
  {
    return FUtils.timeFormat(pattern, new SDATime("StartTime", new Object[] {"ColliderShot", store}));
  }

  /** @return the finish time (Date) of a ColliderShot store. */
  public static Functor shotFinishTime(Object store)
  {
    return new SDATime("FinishTime", new Object[] {"ColliderShot", store});
  }

  /**
   * @return the set of the pbar injection case that holds the pbar bunch
   *         <var>bunch</var> (1..36): pbars are injected four bunches per
   *         set, so bunches 1-4 are set 1, 5-8 set 2, ...
   */
  public static Functor pbarBunch2Set(Object bunch)
  {
    return new FUtils.MathUnaryFunctor("pbarBunch2Set", bunch) {
      public Object evaluate()
      {
        Object b = FUtils.evaluateArgument(value());
        if (!(b instanceof Number)) return b;
        return new Integer((((Number)b).intValue() - 1) / 4 + 1);
      }
    };
  }

  /**
   * @return the number of sets recorded for a case of a ColliderShot store,
   *         read from the SDA data tables.
   */
  public static Functor nSets(Object store, Object caseName)
  {
    return new FUtils.MathBinaryFunctor("nSets", store, sdaCase("ColliderShot", caseName)) {
      public Object evaluate()
      {
        Object s = FUtils.evaluateArgument(left()), c = FUtils.evaluateArgument(right());
        if (!(s instanceof Number) || !(c instanceof Number)) return new Integer(0);
        try
        {
          Connection con = DbServer.getDbServer("srdb").getConnection();
          try
          {
            PreparedStatement ps = con.prepareStatement(
              "SELECT count(DISTINCT set_alias) FROM srdb.sda_data WHERE collection_alias = ? AND file_index = "
              + "(SELECT max(file_index) FROM srdb.save_header WHERE owner SIMILAR TO ? AND file_alias = ?)");
            ps.setInt(1, ((Number)c).intValue());
            ps.setString(2, "ColliderShot");
            ps.setInt(3, ((Number)s).intValue());
            ResultSet rs = ps.executeQuery();
            int n = rs.next() ? rs.getInt(1) : 0;
            rs.close();
            ps.close();
            return new Integer(n);
          }
          finally { con.close(); }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return new Integer(0);
        }
      }
    };
  }

  // ____________________________________________________________________
  // Cases

  /** @return the case number, or an error string when the case is unknown. */
  static Object caseNumber(Object owner, Object caseName)
  {
    if (caseName instanceof Number) return new Integer(((Number)caseName).intValue());
    String name = String.valueOf(caseName).trim();
    if (name.matches("\\d+")) return new Integer(name);
    Map<String, Map<String, Integer>> cases = cases();
    Map<String, Integer> byName = (cases == null) ? null : cases.get(String.valueOf(owner).trim().toLowerCase());
    Integer ca = (byName == null) ? null : byName.get(name.toLowerCase());
    return (ca != null) ? (Object)ca : (Object)("unknown case '" + name + "' of " + owner);
  }

  /**
   * Reads the case table once: case numbers by owner and name, and the
   * case names by number of each owner ({@link #csCases}, {@link #pbsCases},
   * {@link #rsCases}).
   */
  private static synchronized Map<String, Map<String, Integer>> cases()
  {
    if (caseNumbers != null) return caseNumbers;
    Map<String, Map<String, Integer>> byOwner = new HashMap<String, Map<String, Integer>>();
    Map cs = new TreeMap(), pbs = new TreeMap(), rs = new TreeMap();
    try
    {
      ResultSet r = DbServer.getDbServer("srdb").executeQuery(
        "SELECT C.name AS caseName, U.name AS usageName, C.order_no FROM srdb.case_table AS C, srdb.usage AS U WHERE C.usage_no = U.name_key");
      while (r.next())
      {
        String owner = r.getString(2).trim(), name = r.getString(1).trim();
        Integer ca = new Integer(r.getInt(3));
        Map<String, Integer> m = byOwner.get(owner.toLowerCase());
        if (m == null) byOwner.put(owner.toLowerCase(), m = new HashMap<String, Integer>());
        m.put(name.toLowerCase(), ca);
        if ("ColliderShot".equalsIgnoreCase(owner)) cs.put(ca, name);
        else if ("PbarTransferShot".equalsIgnoreCase(owner)) pbs.put(ca, name);
        else if ("RecyclerShot".equalsIgnoreCase(owner)) rs.put(ca, name);
      }
      r.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    csCases = cs;
    pbsCases = pbs;
    rsCases = rs;
    return caseNumbers = byOwner;
  }

  // ____________________________________________________________________
  // Consolidation

  private static final Pattern RANGE = Pattern.compile("^(.*)\\[(\\d*)(?::(\\d*))?\\]$");

  /**
   * @return the request key of an sdaData functor, its arguments evaluated
   *         (variables must be substituted before).
   */
  public static SDADataKey createKey(Functor f)
  {
    Object owner = FUtils.evaluateArgument(f.getArgument(0));
    Object store = FUtils.evaluateArgument(f.getArgument(1));
    Object ca = FUtils.evaluateArgument(f.getArgument(2));
    Object set = FUtils.evaluateArgument(f.getArgument(3));
    String device = String.valueOf(FUtils.evaluateArgument(f.getArgument(4))).trim();
    Object start = FUtils.evaluateArgument(f.getArgument(5));
    Object finish = FUtils.evaluateArgument(f.getArgument(6));
    if (!(ca instanceof Number) && !(f.getArgument(2) instanceof Functor)) ca = caseNumber(owner, ca);
    if (!(store instanceof Number) || !(ca instanceof Number) || !(set instanceof Number))
      throw new RuntimeException("cannot resolve " + owner + " store " + store + " case " + ca + " set " + set);
    int s = 0, e = 0;
    Matcher m = RANGE.matcher(device);
    if (m.matches() && m.group(2).length() + (m.group(3) == null ? 0 : m.group(3).length()) > 0)
    {
      device = m.group(1);
      s = (m.group(2).length() == 0) ? 0 : Integer.parseInt(m.group(2));
      e = (m.group(3) == null) ? s : (m.group(3).length() == 0 ? Integer.MAX_VALUE : Integer.parseInt(m.group(3)));
    }
    else if (start instanceof Number)
    {
      s = ((Number)start).intValue();
      e = (finish instanceof Number) ? ((Number)finish).intValue() : s;
    }
    return new SDADataKey(String.valueOf(owner), ((Number)store).intValue(), ((Number)ca).intValue(),
                          ((Number)set).intValue(), device, s, e);
  }

  public static void consolidate(Functor f) { consolidate(new ArrayList(Collections.singletonList(f)), false); }

  public static void consolidate(List functors) { consolidate(functors, false); }

  /**
   * Fetches the data of every sdaData functor and the times of every
   * start/finish time functor below the functors of the list (loops are
   * unrolled first) and puts each value in place of its functor; functors
   * of the list itself are replaced in the list when it can be changed.
   *
   * @param extended  values are ExtendedTimedNumbers (with owner, store,
   *                  case, set and index).
   */
  public static void consolidate(List functors, boolean extended)
  {
    Functor root = new FUtils.Placeholder("consolidate", functors.toArray());
    FUtils.unrollEverything(root);

    LMap refs = new LMap();
    FUtils.collectReferences(root, refs, FUtils.functorPredicat("SDAData"));
    LMap times = new LMap();
    FUtils.collectReferences(root, times, new AbstractFunctor("timePredicat", new ArrayList()) {
      public Object evaluate()
      {
        Object o = getArgument(0);
        return Boolean.valueOf(o instanceof SDATime);
      }
    });

    if (!refs.isEmpty())
    {
      LMap crefs = new LMap(), backrefs = new LMap();
      List<SDADataKey> requests = new ArrayList<SDADataKey>();
      for (Iterator i = refs.keySet().iterator(); i.hasNext();)
      {
        Functor f = (Functor)i.next();
        SDADataKey key;
        try { key = createKey(f); }
        catch (RuntimeException e)
        {
          for (Object pset : (List)refs.get(f))
            ((Functor)((Object[])pset)[0]).setArgument(((Integer)((Object[])pset)[1]).intValue(), "Error " + e.getMessage());
          continue;
        }
        backrefs.putList(key, (List)refs.get(f));
        // a request covering neighbouring sets and indices of the same device is merged
        SDADataKey into = null;
        for (SDADataKey q : requests) if (q.canMerge(key)) { into = q; break; }
        if (into == null)
        {
          SDADataKey q = new SDADataKey(key);
          requests.add(q);
          crefs.put(q, key);
        }
        else
        {
          SDADataKey q = into.merge(key);
          requests.set(requests.indexOf(into), q);
          crefs.putList(q, (List)crefs.remove(into));
          crefs.put(q, key);
        }
      }
      if (!crefs.isEmpty())
        SDADataGetter.getInstance().putDataWhereItBelongs(crefs, backrefs, extended);
    }

    if (!times.isEmpty())
    {
      LMap resolve = new LMap();
      for (Iterator i = times.keySet().iterator(); i.hasNext();)
      {
        Functor t = (Functor)i.next();
        List psets = (List)times.get(t);
        Functor c = new SDATime(t.name(), new Object[0]);
        for (int j=0; j < t.nArguments(); j++)
        {
          Object a = FUtils.evaluateArgument(t.getArgument(j));
          if (j > 0 && a instanceof Number) a = new Integer(((Number)a).intValue());
          c.setArgument(j, a);
        }
        if (c.nArguments() > 2 && !(c.getArgument(2) instanceof Integer)
            || !(c.getArgument(1) instanceof Integer))
        {
          for (Object pset : psets)
            ((Functor)((Object[])pset)[0]).setArgument(((Integer)((Object[])pset)[1]).intValue(), "time not resolved");
          continue;
        }
        resolve.putList(c, psets);
      }
      if (!resolve.isEmpty())
      {
        try { SDADataGetter.getInstance().resolveTime(resolve); }
        catch (RuntimeException e)
        {
          System.out.println("times not resolved: " + e.getMessage());
          for (Object psets : resolve.values())
            for (Object pset : (List)psets)
              ((Functor)((Object[])pset)[0]).setArgument(((Integer)((Object[])pset)[1]).intValue(), "time not resolved");
        }
      }
    }

    for (int i=0; i < functors.size(); i++)
      if (root.getArgument(i) != functors.get(i)) functors.set(i, root.getArgument(i));
  }

  /**
   * Consolidates, then replaces each functor of the list by its value.
   */
  public static void consolidateAndEvaluate(List functors)
  {
    consolidate(functors);
    for (int i=0; i < functors.size(); i++) functors.set(i, FUtils.evaluateArgument(functors.get(i)));
  }

  // ____________________________________________________________________
  // Inspection

  /**
   * @return the variables (string arguments) that the sdaData functors use
   *         as store or set: the values a tree depends on.
   */
  public static Set collectIndependentVariables(Object f)
  {
    Set vars = new LinkedHashSet();
    for (Object d : sdaFunctors(f))
      for (int i : new int[] {1, 3})
        vars.addAll(FUtils.collectVariables(((Functor)d).getArgument(i)));
    return vars;
  }

  /** @return the case functors (sdaCase) of a tree. */
  public static Set collectSDACases(Object f)
  {
    LMap map = new LMap();
    if (f instanceof Functor) FUtils.collectReferences((Functor)f, map, FUtils.functorPredicat("SDACase"));
    return new LinkedHashSet(map.keySet());
  }

  /** @return the device names of the sdaData functors of a tree. */
  public static Set collectACNETVariables(Object f)
  {
    Set names = new LinkedHashSet();
    for (Object d : sdaFunctors(f)) names.add(((Functor)d).getArgument(4));
    return names;
  }

  private static Set sdaFunctors(Object f)
  {
    LMap map = new LMap();
    if (f instanceof Functor)
      FUtils.collectReferences(new FUtils.Placeholder("root", new Object[] {f}), map, FUtils.functorPredicat("SDAData"));
    return map.keySet();
  }
}
