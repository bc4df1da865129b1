/*
 * Keeps one process-wide registry of Callable algorithms, each stored under a name plus a (start,
 * stop) millisecond range, and builds and prints functors that refer to them by name. On first use
 * the singleton reads class and method names from a database table and reflectively invokes each
 * static no-argument method listed there; registerBuilder does the same at runtime and records the
 * pair in the table. Access goes through FunctorMapView, which turns loose keys (a name, a list or
 * array of name, start and stop, or a full key pair) into typed keys, and resolves a point in time
 * to the narrowest stored range around it. Expression and Acc2RecExpression carry a name and a
 * shot, date or timestamp; unrolling them fetches the matching functor and appends their remaining
 * arguments. The printOut methods render a name's entries and their nested functors as indented
 * XML-like text.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.AbstractUnrollingFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.sda.Pair;
import gov.velvetro.sda.Utils;
import gov.velvetro.sda.db.fnal.SdaLightManager;
import gov.velvetro.sda.osda.SdaTimeInterval;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class AlgorithmRepository implements DbServer.Constants
  {
    private static final Integer zero = 0;
    public  static final Integer one  = 1;
    public  static final Integer nBunches = 36;
    private static final Integer lastSet  = Integer.MAX_VALUE;
    private static final Integer allSets  = -1;
    public  static final Integer minusOne = -1;

    /**
     * Creating the singleton on the first call runs every method listed in the table before the
     * map is returned.
     */
    public static SortedMap<Object,Callable> functorsMap()
      { return getInstance().getFunctorsMap(); }

    /**
     * Resolves the public no-argument method by name, runs it once, and inserts the pair into the
     * table if it is missing, so the next initialization runs it again.
     */
    public static void registerBuilder(String clazz, String method) throws Exception
      {
        getInstance().register(new Pair<String,String>(clazz, method));
      }

    private AlgorithmRepository()
      {
        Utils.pln("Initializing SDA Algorithm Repository");
        // Set before initRepository so that loaded methods which call functorsMap() or
        // getInstance() get this object instead of building a second one; the synchronized
        // getInstance is re-entrant for the loading thread.
        instance = this;
        // A failure while loading is printed and swallowed, so the instance exists even when only
        // some methods ran.
        try { initRepository(); }
        catch(Exception exc) { exc.printStackTrace(); }
        Utils.pln("SDA Algorithm Repository Initialized");
      }

    private static AlgorithmRepository instance = null;
    /**
     * Synchronized on the class, so concurrent first calls build one instance.
     */
    public synchronized static AlgorithmRepository getInstance()
      {
        if(instance == null)
            instance = new AlgorithmRepository();
        return instance;
      }
    /**
     * Drops only the reference; the next getInstance builds a fresh repository and reruns every
     * method from the table.
     */
    public synchronized static void stop()
      {
        instance = null;
      }
    public synchronized static void restart()
      {
        stop();
        getInstance();
      }

    /**
     * Pairs already invoked by this instance; consulted both while loading and on registration so
     * a pair already present is not invoked again.
     */
    private Set<Pair<Class,Method>> setClassMethod = new HashSet<Pair<Class,Method>>();

    private void initRepository() throws Exception
      {
        ResultSet rs = ADBS.executeQuery( "SELECT classname, method FROM tbolsh.sda_algorithm_repository" );
                  // The view wraps repository, which the instance initializer has already created
                  // by the time this runs.
                  functorMap = new FunctorMapView(repository);
        while(rs.next())
          {
            Pair<String,String> dbpair = new Pair<String,String>( rs.getString(1), rs.getString(2) );
            Pair<Class,Method> clm = strStr2ClassMeth( dbpair );
            // A row naming a pair already invoked is skipped.
            if(setClassMethod.contains(clm)) continue;
            // A non-static method ends the loop, as does a class or method that strStr2ClassMeth
            // cannot resolve; rows after it are not loaded, and the exception is printed by the
            // constructor.
            if(!Modifier.isStatic(clm.second().getModifiers()))
                throw new RuntimeException("Methods suppose to be static in AlgorithmRepository");
            // Errors thrown by the invoked method itself are printed with the row, and loading
            // goes on; the pair is still recorded below.
            try  { clm.second().invoke(null); }
            catch(Throwable th)
              {
                System.err.println(dbpair);
                th.printStackTrace();
              }
            setClassMethod.add(clm);
          }
       }

    /**
     * Turns a range bound into epoch milliseconds. A String is tried as a date in the default
     * locale's date format, then as an Integer, then as a Long, so "12345" becomes shot 12345
     * while "1700000000000" overflows int and is used as a timestamp. An Integer is a shot number
     * whose interval start (takeStart true) or stop (false) is returned; Long and Date give their
     * time directly, and any other object is parsed from its toString.
     */
    private Long recognize(Object o, boolean takeStart)
      {
        if(o instanceof String)
          {
            DateFormat df = DateFormat.getDateInstance();
            try  {
                Date date = df.parse(o.toString());
                    o = new Long( date.getTime() );
                 }
            catch(Throwable notParsedAsDate)
              {
                try { Integer shot = new Integer( (String)o );
                         o = shot;
                    }
                catch(Throwable notParsedAsInt)
                  {
                    try { o = new Long(o.toString()); }
                    catch(Throwable notParsedAsLong)
                      {
                        throw new RuntimeException(String.format("Cannot parse string '%s' as Date, Integer or Long to use as start", o.toString()));
                      }
                  }
              }
          }
        if(o instanceof Long) return (Long)o;
        if(o instanceof Date) return ((Date)o).getTime();
        if(o instanceof Integer)
          {
            try {
                // A shot with no interval gives null here and falls through to the exception at
                // the end; lookup errors are rethrown wrapped.
                SdaTimeInterval startShot = SdaLightManager.getInstance().getSdaTimeIntervalShots(1,new int[]{((Integer)o).intValue()}).refine(1, (Integer)o);
                if(startShot != null)
                    return takeStart ? startShot.getStart() : startShot.getStop();
                }
            catch(Throwable th) { throw new RuntimeException(th); }
          }
        else
          try { return new Long(o.toString()); }
          catch(Throwable ignore) { }
        throw new RuntimeException( String.format("Cannot recognize '%s' as Date, Integer or Long to use as start", o.toString()) );
      }

    /**
     * Default range for a key given without bounds: from 0 to the largest long.
     */
    public  static Pair<Long,Long>   begend = new Pair<Long,Long>( 0L, Long.MAX_VALUE );
    /**
     * zz and theLast serve as the low and high subMap bounds for taking the entries stored under
     * one name; since subMap excludes its upper bound, a key whose range is exactly
     * (Long.MAX_VALUE, Long.MAX_VALUE) is left out.
     */
    public  static Pair<Long,Long>       zz = new Pair<Long,Long>(0L,0L);
    public  static Pair<Long,Long>  theLast  = new Pair<Long,Long>(Long.MAX_VALUE, Long.MAX_VALUE);

    /**
     * Builds an exact repository key without consulting the repository. A full key pair is
     * returned as is and a bare name gets the begend range. A List or String[] is treated as an
     * Object[] of name, optional start and optional stop, each bound passed through recognize, so
     * {"X", 5000L} gives ("X", (5000, Long.MAX_VALUE)). Anything else gives null, which callers
     * treat as no key.
     */
    private Pair<String,Pair<Long,Long>> convertToPut( Object o )
      {
        // Only the runtime types of the elements are checked here; the generic casts are
        // unchecked.
        if(o instanceof Pair
                  && ((Pair)o).first() instanceof String
                  && ((Pair)o).second() instanceof Pair
                  && ((Pair<String,Pair<Long,Long>>)o).second().first() instanceof Long
                  && ((Pair<String,Pair<Long,Long>>)o).second().second() instanceof Long
          ) return (Pair<String,Pair<Long,Long>>)o;

        if(o instanceof String) return new Pair<String,Pair<Long,Long>>( (String)o, begend );

        if(o instanceof List) o = ((List)o).toArray();
        if(o instanceof String[]) // converting to Object[]
          {
            Object[] a = new Object[((String[])o).length];
                     for(int i = 0; i < a.length; i++) a[i] = ((String[])o)[i];
                  o = a;
          }
        if(o instanceof Object[])
          {
            Object[] arr = (Object[])o;
            // An empty array throws ArrayIndexOutOfBoundsException here.
            String property = arr[0].toString();
            Long start = begend.first();
            Long finish = begend.second();
            if(arr.length > 1) start = recognize( arr[1], true );
            if(arr.length > 2) finish = recognize( arr[2], false );
           return new Pair<String,Pair<Long,Long>>( property, new Pair<Long,Long>( start, finish ) );
          }
       return null;
      }
    public SortedMap<Object,Callable> getFunctorsMap()
      {
        return functorMap;
      }

    // Without an exact match, picks among the entries of the same name the narrowest range that strictly contains the requested one
    private Pair<String,Pair<Long,Long>> convertToFind( Object key )
      {
        // An exact key is returned untouched. Otherwise only entries of the same name are
        // searched: a single entry is taken whether or not its range covers the request, and with
        // no entries the unmatched key is returned, so get finds nothing.
        Pair<String,Pair<Long,Long>> key1 = convertToPut(key);
        if(key1 != null && !repository.containsKey(key1))
          {
                     Pair<String,Pair<Long,Long>> beg = new Pair<String,Pair<Long,Long>>(key1.first(), zz);
            Pair<String,Pair<Long,Long>> end = new Pair<String,Pair<Long,Long>>(key1.first(),  theLast);
                   SortedMap<Pair<String,Pair<Long,Long>>,Callable> sm = repository.subMap(beg,end);
            if(sm.size() == 1) return sm.firstKey();
            if(sm.size() > 0)
              {
                        Pair<String,Pair<Long,Long>> retval = null;
                Pair<Long,Long> pllIn = key1.second();
                // retval starts as the first entry without a containment test, so when no entry
                // strictly contains the request the first one of the name is returned. Containment
                // is strict, so a request (1000,1000) is not inside (1000,2000). With (0,
                // Long.MAX_VALUE) and (1000,2000) stored and a request (1500,1500), both contain
                // it and the narrower (1000,2000) is kept in either iteration order.
                for(Pair<String,Pair<Long,Long>> k : sm.keySet())
                  {
                    if(retval == null)
                      { retval = k; continue; }
                    Pair<Long,Long> pll1 = k.second();
                    Pair<Long,Long> pll2 = retval.second();
                    if(pll1.first().longValue() < pllIn.first().longValue() && pll1.second().longValue() > pllIn.second().longValue())
                      {
                        if(pll2.first().longValue() < pllIn.first().longValue() && pll2.second().longValue() > pllIn.second().longValue())
                          {
                            if((pll2.second() - pll2.first()) >
                               (pll1.second() - pll1.first())
                            ) retval = k;
                          }
                        else retval = k;
                      }
                  }
             return retval;
              }
          }
        return key1;
      }
    /**
     * Presents a typed entry under an Object key type, delegating reads and setValue to the
     * wrapped entry; equality is by identity.
     */
    private static Map.Entry<Object,Callable> toOC( final Map.Entry<Pair<String,Pair<Long,Long>>,Callable> me )
      {
             return new Map.Entry<Object,Callable>() {
                public boolean equals(Object o)
                { return o == this; }
                public Object getKey()
                  { return me.getKey(); }
                public Callable getValue()
                  { return me.getValue(); }
                public int hashCode()
                  { return me.hashCode() >> 1; }
                public Callable setValue(Callable value)
                  { return me.setValue(value); }
            };
      }

    /**
     * Backing store keyed by (name, (start, stop)); the TreeMap has no comparator, so order comes
     * from the keys' natural ordering.
     */
    private SortedMap<Pair<String,Pair<Long,Long>>,Callable> repository;
    private SortedMap<Object,Callable>                       functorMap;
    {
         repository = new TreeMap<Pair<String,Pair<Long,Long>>,Callable>();
            functorMap = null;
    }

    /**
     * Presents repository as a map with Object keys. Reads (get, containsKey, remove, headMap,
     * tailMap) resolve keys with convertToFind, so a name plus a time finds the best-covering
     * range, while put and putAll use convertToPut and store under exactly the range given. As an
     * inner class it resolves keys against the outer repository, so on a head or tail view a
     * resolved key can lie outside the view, and get then returns null.
     */
    private class FunctorMapView implements SortedMap<Object,Callable>
      {
         SortedMap<Pair<String,Pair<Long,Long>>,Callable> repository;
         { repository = null; }
         FunctorMapView(SortedMap<Pair<String,Pair<Long,Long>>,Callable> rep)
           {
             repository = rep;
             if(rep == null) throw new RuntimeException("proxied map is null!!!");
           }
          public void clear()
          { repository.clear(); }
         public boolean containsKey(Object key)
           {
             Pair<String,Pair<Long,Long>> k = convertToFind( key );
             return k != null ? repository.containsKey( k ) : false;
           }
         public boolean containsValue(Object value)
          { return repository.containsValue(value); }
         /**
          * Read-only apart from clear and setValue on its entries, both of which write through to
          * repository.
          */
         public Set<Map.Entry<Object,Callable>> entrySet()
           {
                        Set<Map.Entry<Pair<String,Pair<Long,Long>>,Callable>> res  = repository.entrySet();
                return new Set<Map.Entry<Object,Callable>>() {
                public boolean add(Map.Entry<Object,Callable> o)
                  {
                    throw new UnsupportedOperationException("the add");
                  }
                public boolean addAll(Collection<? extends Map.Entry<Object,Callable>> c)
                  {
                    throw new UnsupportedOperationException("the addAll");
                  }
                public void clear()
                  { res.clear(); }
                public boolean contains(Object o)
                  {
                    return res.contains(o);
                  }
                public boolean containsAll(Collection<?> c)
                  {
                    return res.containsAll(c);
                  }
                public boolean equals(Object o)
                  { return this == o; }
                public int hashCode()
                  { return res.hashCode()/15485863; }
                public boolean isEmpty()
                  { return res.isEmpty(); }
                public Iterator<Map.Entry<Object,Callable>> iterator()
                  {
                    final Iterator<Map.Entry<Pair<String,Pair<Long,Long>>,Callable>> iter = res.iterator();
                         return new Iterator<Map.Entry<Object,Callable>>()
                         {
                            public boolean hasNext()
                              { return iter.hasNext(); }
                            public Map.Entry<Object,Callable> next()
                              {
                                  final Map.Entry<Pair<String,Pair<Long,Long>>,Callable> me0 = iter.next();
                                        if(me0 == null) return null;
                                  Map.Entry<Object,Callable> me1 = new Map.Entry<Object,Callable>()
                                    {
                                        public boolean equals(Object o)
                                        { return o == this; }
                                        public Object getKey()
                                        { return me0.getKey(); }
                                        public Callable getValue()
                                        { return me0.getValue(); }
                                        public int hashCode()
                                        { return me0.hashCode(); }
                                        public Callable setValue(Callable value)
                                        { return me0.setValue(value); }
                                    };
                            return me1;
                              }
                        public void remove()
                          { throw new UnsupportedOperationException("the remove"); }
                      };
                  }
                public boolean remove(Object o)
                  {
                    throw new UnsupportedOperationException("the remove");
                  }
                public boolean removeAll(Collection<?> c)
                  {
                    throw new UnsupportedOperationException("the removeAll");
                  }
                public boolean retainAll(Collection<?> c)
                  {
                    throw new UnsupportedOperationException("the retainAll");
                  }
                public int size()
                  { return res.size(); }
                public Object[] toArray()
                  { return res.toArray(); }
                public <T> T[] toArray(T[] a)
                  {
                    throw new UnsupportedOperationException("the toArray(T[])");
                  }
               };
           }
         public boolean equals(Object o)
           { return o == this; }
         public Callable get(Object key)
           {
             Pair<String,Pair<Long,Long>> k = convertToFind( key );
             return k != null ? repository.get( k ) : null;
           }
          public int hashCode()
          { return repository.hashCode()/15485863; }
         public boolean isEmpty()
          { return repository.isEmpty(); }
         /**
          * Calls go straight to the backing key set, so removal writes through, while add and
          * addAll throw as they do on any TreeMap key set; the iterator yields the typed key
          * pairs.
          */
         public Set<Object> keySet()
           {
            Set res = repository.keySet();
            final Set resp = res;
            return new Set<Object>() {
               public boolean add(Object o)
               {
                return resp.add(o);
               }
               public boolean addAll(Collection<? extends Object> c)
               {
                return resp.addAll(c);
               }
               public void clear()
               { resp.clear(); }
               public boolean contains(Object o)
               {
                return resp.contains(o);
               }
               public boolean containsAll(Collection<?> c)
               {
                return resp.containsAll(c);
               }
               public boolean equals(Object o)
               { return this == o; }
               public int hashCode()
               { return resp.hashCode()/15485863; }
               public boolean isEmpty()
               { return resp.isEmpty(); }
               public Iterator<Object> iterator()
               {
                return resp.iterator();
               }
               public boolean remove(Object o)
               {
                return resp.remove(o);
               }
               public boolean removeAll(Collection<?> c)
               {
                return resp.removeAll(c);
               }
               public boolean retainAll(Collection<?> c)
               {
                return resp.retainAll(c);
               }
               public int size()
               { return resp.size(); }
               public Object[] toArray()
               {
                return resp.toArray();
               }
               public <T> T[] toArray(T[] a)
               {
                 throw new UnsupportedOperationException("the toArray(T[])");
               }
               public String toString()
               { return resp.toString(); }
            };
           }
         /**
          * A key that convertToPut cannot read is dropped and null returned, the same result as
          * storing under a new key.
          */
         public Callable put(Object key, Callable value)
           {
             Pair<String,Pair<Long,Long>> k = convertToPut( key );
             return k != null ? repository.put( k, value ) : null;
           }
         /**
          * Entries with unreadable keys are skipped; each value is cast to Callable.
          */
         public void putAll(Map t)
           {
             for(Object key : t.keySet())
               {
                 Pair<String,Pair<Long,Long>> k = convertToPut( key );
                 if( k != null )
                     repository.put( k, (Callable)t.get(key) );
                }
           }
         public Callable remove(Object key)
           {
             Pair<String,Pair<Long,Long>> k = convertToFind( key );
             return k != null ? repository.remove( k ) : null;
           }
         public int size()
           { return repository.size(); }
         public Collection<Callable> values()
           { return repository.values(); }
         public Comparator<? super Object> comparator()
           { return (Comparator)repository.comparator(); }
         public Object firstKey()
           { return repository.firstKey(); }
         public SortedMap<Object,Callable> headMap(Object key)
          {
              return new FunctorMapView( repository.headMap(convertToFind(key)) );
          }
        public Object lastKey()
        { return repository.lastKey(); }
        /**
         * Bounds are cast, not converted, so callers must pass full (name, (start, stop)) pairs,
         * as printOutName does; any other key type throws ClassCastException.
         */
        public SortedMap<Object,Callable> subMap(Object fromKey,Object toKey)
          {
            return new FunctorMapView( repository.subMap( (Pair<String,Pair<Long,Long>>)fromKey, (Pair<String,Pair<Long,Long>>)toKey) );
          }
        public SortedMap<Object,Callable> tailMap(Object key)
          {
            return new FunctorMapView( repository.tailMap(convertToFind(key)) );
          }
      }

    /**
     * getMethod with no parameter types finds only a public no-argument method, declared or
     * inherited; lookup failures propagate to the caller.
     */
    private Pair<Class,Method> strStr2ClassMeth( Pair<String,String> p ) throws Exception
      {
        Class cl = Class.forName(p.first());
        Method m = cl.getMethod(p.second());
        return new Pair<Class,Method>( cl, m );
      }
    private Pair<String,String> classMeth2StrStr( Pair<Class,Method> p ) throws Exception
      {
        return new Pair<String,String>(p.first().getName(), p.second().getName());
      }
    private  void register( Pair<String,String> pss ) throws Exception
      {
        addExpressionProducer(strStr2ClassMeth(pss));
      }

    /**
     * The pair is recorded before the method runs, so one that throws is not retried by a second
     * registration in this instance, and the table row is written only after a successful run.
     */
    private void addExpressionProducer(Pair<Class,Method> clm) throws Exception
      {
        if(setClassMethod.contains(clm)) return;
        setClassMethod.add(clm);
        Pair<String,String> pss = classMeth2StrStr(clm);
        // invoke with a null target needs a static method; for a non-static one Method.invoke
        // throws NullPointerException.
        clm.second().invoke(null);
     try {
           ResultSet rs = ADBS.executeQuery( "SELECT * FROM tbolsh.sda_algorithm_repository WHERE classname='" + pss.first() + "' AND method='" + pss.second() + "'" );
           // The insert runs only when no row matches.
           if(!rs.next())
               ADBS.executeUpdate( "INSERT INTO tbolsh.sda_algorithm_repository (classname, method) VALUES("
                  + "'" + pss.first()  + "'"
                  + ", "
                  + "'" + pss.second() + "'"
                  +  ")" );
         }
      catch(Exception exc)
         {
           throw new RuntimeException(exc);
         }
      }

    /**
     * Argument 0 is the algorithm name and argument 1 the variable name _pbar_shot_; unroll
     * accepts only an Integer, Date or Long there, so that variable has to be substituted before
     * unrolling or unroll throws.
     */
    public static Functor expressionAcc2Rec( String name, Object... parameters )
      {
           Functor e = new Acc2RecExpression();
                           e.addArgument(name);
                           e.addArgument("_pbar_shot_");
                      for(Object par : parameters)
                          e.addArgument(par);
           return e;
      }

    /**
     * Same layout as expressionAcc2Rec with the _shot_ variable, unrolled through Expression's
     * shot-interval lookup.
     */
    public static Functor expressionCS( String name, Object... parameters )
      {
           Functor e = new Expression();
                           e.addArgument(name);
                           e.addArgument("_shot_");
                      for(Object par : parameters)
                          e.addArgument(par);
           return e;
      }

    /**
     * The date is fixed when the functor is built, so unroll can use it without any substitution.
     */
    public static Functor expressionDate( String name, Date d, Object... parameters )
      {
           Functor e = new Expression();
                      e.addArgument(name);
                      e.addArgument(d);
                for(Object par : parameters)
                    e.addArgument(par);
           return e;
      }

    /**
     * The long is boxed to Long, which unroll uses directly as the lookup time.
     */
    public static Functor expressionTS( String name, long ts,  Object... parameters )
      {
           Functor e = new Expression();
                           e.addArgument(name);
                           e.addArgument(ts);
                      for(Object par : parameters)
                          e.addArgument(par);
           return e;
      }

    public static class Acc2RecExpression extends Expression
      {
        /**
         * Looks up the stored functor for the name at one instant, asked for as the range (ts,
         * ts), so the narrowest stored range strictly around ts wins. A Functor result has the
         * shot put in for _pbar_shot_ when one was given and receives this expression's arguments
         * from index 2 on; any other Callable is wrapped. With no match it logs and returns null.
         */
        public Functor unroll()
          {
            String   name = getArgument(0) . toString();
            Object    o   = getArgument(1);
            long      ts  = 0;
            Integer theShot = null;
            // A shot number becomes the start of its transfer, and the shot substitutes
            // _pbar_shot_.
            if(o instanceof Integer) ts = FrameworkHtmlTableBuilder.startOfTransfer( (theShot = (Integer)o).intValue() );
            else if(o instanceof Date) ts = ((Date)o).getTime();
            else if(o instanceof Long) ts = ((Long)o).longValue();
            else throw new RuntimeException("Cannot extract date out of '" + o + "' and because of that cannot unroll AlgorithmRepository functor for " + name);
                   // Makes sure the singleton, and so every method from the table, is loaded
                   // before the lookup.
                   AlgorithmRepository.getInstance();
            Callable cl = AlgorithmRepository.functorsMap().get( new Pair<>(name,new Pair<>(ts,ts)) );
            if(cl != null)
              {
                if(cl instanceof Functor)
                  {
                   Functor f = (Functor)cl;
                      if(theShot != null) f = FUtils.substituteVariable( "_pbar_shot_", theShot, f );
                      for(int i = 2; i < nArguments(); i++) f.addArgument(getArgument(i));
                    return f;
                  }
                else
                    return new Callable2Functor(cl);
              }
            else
                Utils.pln("cl is null? name = " + name + " o = " + o);
            return null;
          }
      }

    public static class Expression extends AbstractUnrollingFunctor
      {
         Expression() { super("Algorithm_Repository_Functor", new LinkedList<Object>()); }

            /**
             * Same lookup as Acc2RecExpression.unroll, except that a shot number becomes a time
             * through its shot interval and the shot is put in for _shot_.
             */
            public Functor unroll()
              {
                String   name = getArgument(0) . toString();
                Object    o   = getArgument(1);
                Integer theShot = null;
                long      ts  = 0;
                if(o instanceof Integer)
                  {
                    try { theShot = (Integer)o;
                          SdaTimeInterval myShot;
                          // Repeats until an interval with leaves is in hand: the refined interval
                          // is kept when it has leaves, otherwise the unrefined one is fetched; a
                          // null refined result throws, and the catch below wraps it again.
                          do {
                              myShot = SdaLightManager.getInstance().getSdaTimeIntervalShots(1,new int[]{theShot.intValue()}).refine(1, (Integer)o, 1);
                              if(myShot == null)
                                  throw new RuntimeException("Cannot find the shot " + o + " and because of that cannot unroll AlgorithmRepository functor for " + name);
                              if(myShot.getLeafs().size() == 0)
                                {
                                  try { myShot = SdaLightManager.getInstance().getSdaTimeIntervalShots(1,new int[]{theShot.intValue()}); }
                                  catch(Throwable ignore) { }
                                }
                             } while(myShot.getLeafs().size() == 0);
                          myShot = myShot.getLeafs().get(0);
                          // One second after the first leaf's start, so a stored range that begins
                          // exactly at that start still strictly contains ts in convertToFind; for
                          // a start of 5000 the lookup key is (6000, 6000).
                          ts = myShot.getStart() + 1000;
                        }
                    catch(Throwable th) { throw new RuntimeException(th); }
                  }
                else if(o instanceof Date) ts = ((Date)o).getTime();
                else if(o instanceof Long) ts = ((Long)o).longValue();
                else throw new RuntimeException("Cannot extract date out of '" + o + "' and because of that cannot unroll AlgorithmRepository functor for " + name);
                       AlgorithmRepository.getInstance();
                Callable cl = AlgorithmRepository.functorsMap().get( new Pair<String,Pair<Long,Long>>(name, new Pair<Long,Long>(ts,ts)) );
                if(cl != null)
                  {
                    if(cl instanceof Functor)
                      {
                       Functor f = (Functor)cl;
                           if(theShot != null) f = FUtils.substituteVariable( "_shot_", theShot, f );
                          for(int i = 2; i < nArguments(); i++) f.addArgument(getArgument(i));
                        return f;
                      }
                    else
                        return new Callable2Functor(cl);
                  }
                else
                    Utils.pln("cl is null? name = " + name + " o = " + o);
                return null;
              }
        }

    /**
     * Lets any Callable be used where a Functor is expected; evaluate calls it every time and
     * wraps a checked exception in RuntimeException.
     */
    public static class Callable2Functor extends AbstractFunctor
      {
        private Callable cl;
         { cl = null; }
        public Callable2Functor( Callable cl )
          {
            super("Callable2Functor");
            this.cl = cl;
          }
        public Callable getCallable()
          { return cl; }
        public Object evaluate()
          {
             try { return cl.call(); }
             catch(Exception exc) { throw new RuntimeException(exc); }
          }
        }

    /**
     * A Functor is returned as is, so an already wrapped Callable is not wrapped twice.
     */
    public static Functor callable2Functor(Callable cl)
      {
        if(cl instanceof Functor)
            return (Functor)cl;
         return new Callable2Functor(cl);
      }

    /**
     * Indentation added for each nesting level of printed output.
     */
    static String shift = "    ";

    /**
     * Prints every entry stored under the name after trimming and collapsing whitespace, so "
     * Recycler   Amount " looks up "Recycler Amount". More than one entry is wrapped in a list
     * element with its entries indented one level, and mod is written as the shot-type attribute.
     * Each value is cast to Functor, so a stored plain Callable throws ClassCastException here.
     */
    public static void printOutName( String pref, String name, String mod, PrintWriter pw ) throws IOException
      {
                       SortedMap<Object,Callable> fm = functorsMap();
                       name = name.trim().replaceAll("\\s+", " ");
         SortedMap<Object,Callable> submap = fm.subMap( new Pair<String,Pair<Long,Long>>(name, zz), new Pair<String,Pair<Long,Long>>(name, theLast) );
                       String p = pref;
         if(submap.size()>1) { pw.printf("%s<list name='%s' shot-type='%s'>\n", pref, name, mod); p += shift; }
         for(Map.Entry<Object,Callable> me : submap.entrySet())
             printOutEntry( p, (Pair<String,Pair<Long,Long>>)me.getKey(), mod, (Functor)me.getValue(), pw );
         if(submap.size()>1) pw.printf("%s</list>\n", pref);
      }
    public static void printOutEntry( String pref, Pair<String,Pair<Long,Long>> key, String mod, Functor expression, PrintWriter pw ) throws IOException
      {
        pw.printf( "%s<entry name='%s' from='%d' to='%d' shot-type='%s'>\n", pref, key.first(), key.second().first(), key.second().second(), mod );
        printOutFunctor(pref + shift, expression, pw);
        pw.printf("%s</entry>\n", pref);
      }

    /**
     * Acc2RecExpression is tested before Expression because it is a subclass and would otherwise
     * print as shot-type; both are expanded by printing the entries their name refers to.
     * Callable2Functor is likewise tested before the general Functor case and prints its
     * Callable's toString. Other objects print their toString with &nbsp; turned into spaces.
     */
    public static void printOutObject( String pref, Object o, PrintWriter pw ) throws IOException
      {
        if(o instanceof AlgorithmRepository.Acc2RecExpression)
            printOutName( pref, ((Functor)o).getArgument(0).toString(), "xfer", pw );
        else if(o instanceof AlgorithmRepository.Expression)
            printOutName( pref, ((Functor)o).getArgument(0).toString(), "shot", pw );
        else if(o instanceof AlgorithmRepository.Callable2Functor)
            pw.printf("%s<callable name='%s'/>\n", pref, ((Callable2Functor)o).getCallable());
        else if(o instanceof Functor) printOutFunctor( pref, (Functor)o, pw );
        else pw.printf("%s<object name='%s'/>\n", pref, o.toString().replaceAll("&nbsp;", " "));
      }
    /**
     * Writes the functor's name, then each argument through printOutObject one level deeper, which
     * recurses into nested functors and named references.
     */
    public static void printOutFunctor( String pref, Functor expression, PrintWriter pw ) throws IOException
      {
        pw.printf( "%s<expression name='%s'>\n", pref, expression.name() );
        for(Object o : expression.getArguments())
            printOutObject( pref + shift, o, pw );
        pw.printf("%s</expression>\n", pref);
      }

    /**
     * Loads the repository on first use and shows the printed tree for one name as transfer-typed
     * entries.
     */
    public static void main(String[] args) throws IOException
      {
        StringWriter sw = new StringWriter();
        printOutName("", "Recycler Amount Unstacked", "xfer", new PrintWriter(sw) );
        String res = sw.getBuffer().toString();
        Utils.pln( "===>\n" + res );
      }

  }
