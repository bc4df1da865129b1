package gov.velvetro.controls.applications.osda;

import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.ExtendedTimedNumber;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDADataGetter;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Requests are not filled as they are registered. registerRequest queues a FillVariable and
 * returns an FEVariable. The first read of any FEVariable still marked unread runs
 * doAllAccumulatedRequests, which fills every queued request in one batch.
 */
class FunctorEngine {

   private static int curStore = -1;   //initialize to -1 since we use that for debugging as well
                                       //later if the class initialization works as we want it to
                                       //then perhaps we can validate store is > 0 to make
                                       //sure code does not run with curStore undefined
   private static final String darkUrl = "http://data.example/SDAViewersServlets/dark";

   //freeze in caching
   private static final int MAX_ENTRIES = 256;
   /**
    * The default LinkedHashMap keeps insertion order and gets do not reorder it. Once a put brings
    * the map past 256 entries, the earliest inserted key is dropped, however often it was read.
    */
   private static Map<String, Variable> cache =
         new LinkedHashMap<String, Variable>() {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
               return size() > MAX_ENTRIES;
            }
         };
         
   /**
    * Maps a pending-batch size to how many times it was seen; a cache hit is counted as size 0. A
    * TreeMap so that distribution() can take lastKey as the largest size.
    */
   private static Map<Integer, Integer> distribution = new TreeMap<Integer, Integer>();

   //kill the default constructor
   private FunctorEngine() {}
   
   static
   List<FillVariable> requests = new LinkedList<FillVariable>();

   /**
    * Registers a data request for the variable and returns the variable that will receive the data.
    * A request that resolves to a single functor is first looked up in the cache.
    * 
    * The substance of an SDAFunctor is the ability to create a key so that consolidations can create a tree.
    * however bad argument so forth might still produce a functor with a key.  That's not crucial.
    * 
    * The request is only filled when the returned variable is first read.
    * */
   
   static
   Variable registerRequest(Store store, Variable var_in, String setString, String indices) {
      ++nVar;
      long t = System.currentTimeMillis();

      List<Functor> fl = getSDAFunctors(store, var_in, setString, indices);

      Variable res = null;
      // Only a single-functor request has a cache key. Requests that expand to several functors
      // always get a new variable and are always queued.
      if(fl.size() == 1) { //a single functor can be looked up in the cache
         
         //search for key in cache, if it is found set res
         //to found thing
         
         //see if it is in the cache
         Functor f = fl.get(0);
         String key = SDAFUtils.createKey(f).toString(); //canonical form
         
         // Same lock as the static synchronized doAllAccumulatedRequests, which is the method that
         // fills the cache.
         synchronized(FunctorEngine.class) {
            if(cache.containsKey(key)) {
               inc(0);
               ++cacheHits;
               res = cache.get(key) ;
            }
         }
         
         // On a miss the new variable is queued unfilled. The cache only ever holds variables that
         // have already been evaluated.
         if(res == null) {  //not created yet
            
            res = new FEVariable(var_in.getCase(), var_in.getName());
            // The store name must parse as an int, or NumberFormatException is thrown here.
            requests.add(new FillVariable(res, Integer.parseInt(store.getName()), fl.get(0)));
         }
      } else {
         res = new FEVariable(var_in.getCase(), var_in.getName());
         requests.add(new FillVariable(res, Integer.parseInt(store.getName()), fl));
      }
      acc += System.currentTimeMillis() - t;
      // acc sums all engine time, while accFB only sums time spent building requests. Both are in
      // milliseconds.
      accFB += System.currentTimeMillis() - t;
      return res;
   }
   
   /**
    * Reads the current store over HTTP again on every evaluation; -1 on failure.
    */
   static class CurShot extends AbstractFunctor {
      CurShot() {
         super("CurShot", new LinkedList());
      }

      @Override
      public Object evaluate() {
         return new Integer(readCurStore());
      }
   }
   

   private static long rcsCount = 0;
   /**
    * To test for the store number:
    * 1. open the webpage
    * 2. read in one line which will be all the webpage content
    * 3. parse the text into an int
    * 
    * we will use a LineNumberReader with one readline to get this value.
    * */
   public static int readCurStore() {
      long t = System.currentTimeMillis();
       try {
           URL url = new URL(darkUrl);
           InputStream is = url.openStream();
           LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is));
           String line = lnr.readLine();
           lnr.close();
           // A null first line or non-numeric text also lands in the catch, because parseInt
           // throws on both.
           curStore = Integer.parseInt(line);
       } catch (Exception e) {
          e.printStackTrace();
          // After a failed read, -1 differs from every store a request carries unless that store
          // is -1. doAllAccumulatedRequests then treats all those results as cacheable.
          curStore = -1;
       }
       rcsCount += System.currentTimeMillis() - t;
       return curStore;
   }
   
   public static CurShot curShot() {
      return new CurShot();
   }
   
   /**
    * This does no data checking, it passes on into the system what it gets and trusts previous code
    * to have made a proper list of ExtendedTimedNumbers or Exception messages.
    * */
   static
   class FillVariable extends AbstractFunctor {
      /**
       * This curStore shadows the static one. Inside evaluate it is the store of this request, not
       * the current store.
       */
      private Variable theVar;
      private int curStore;
      private Object key;
      
      FillVariable(/*internal*/ Variable vari, int cstore, List<Functor> list_in) {
         super("FillVariable", list_in);
         theVar = vari;
         curStore = cstore;
         key = null;    //several functors, so no cache key
      }
      
      FillVariable(/*internal*/ Variable vari, int cstore, Functor f) {
         super("FillVariable", new LinkedList());
         theVar = vari;
         addArgument(f);
         curStore = cstore;
         // Only this constructor sets a key, so only single-functor results can enter the cache.
         key = SDAFUtils.createKey(f);          //cache key of the single functor
      }
      

      /**
       * Evaluates the arguments, determines the shape of the variable (scalar, array,
       * scalar in sets or array in sets) from the values of the requested store and fills it.
       * An empty result with errors marks the variable with an error; records in sets
       * that got no value are marked with an error as well.
       * */
      @Override
      public Object evaluate() {
         // Cleared before anything else, because the calls below on theVar (isScalar and so on)
         // would otherwise start another roll-up from inside this one.
         if(theVar instanceof FEVariable)
            ((FEVariable)theVar).notRead = false;    //Prime the pump!
         if(getArguments().size() == 0)
            return null;
         
         List args = this.getArguments();
         //this evaluates everything.
         FUtils.evaluateArguments(args);
         
         /**
          * Compute max number of records by current store. 
          * */
         boolean empty = true;
         //important point is maxSetIdx and maxIndex are array bound values!
         int maxSetIdx = -1;
         int maxIndex = -1;
         boolean noError = true;
         // First pass only finds bounds, over values whose store (getFA) equals this request's
         // store. Non-value entries other than "No data received!" count as errors.
         Iterator it = args.iterator();
         Object e;
         while(it.hasNext()) {
            e = it.next();
            
            //check for intrinsic error.
            if(!(e instanceof ExtendedTimedNumber)) {
               if(!("No data received!".equals(e))) {
                  noError = false;
               }
               continue;
            }
            
            ExtendedTimedNumber etn = (ExtendedTimedNumber) e;
            if(curStore != etn.getFA()) // etn.getFA() is store, should be cur store
               continue;
            empty = false;
            if(etn.getSA() > maxSetIdx)
               maxSetIdx = etn.getSA();
            if(etn.getIdx() > maxIndex) //look at all arrays for max value
               maxIndex= etn.getIdx();
         }
         // maxIndex holds the highest index seen. It becomes a count only above 0: indices 0..4
         // give 4, then 5 elements. A lone index 0 stays 0, which means a scalar. Sets are
         // numbered from 1, so the highest set number already equals the count: sets 1..3 give 3.
         if(maxIndex > 0) {
            ++ maxIndex;   //we only keep ++ when array size is > 1, otherwise we have a scalar type variable
         }
         if(empty) {
            theVar.setEmpty(true);
         } 
         
         // Errors only matter when no value of this store arrived. With some data the variable is
         // still filled.
         if(noError == false && empty) {  //empty makes this have no useable data
            theVar.setEmpty(true);
            theVar.putErrorInVar(Integer.toString(curStore), 0, "NO VALUE");
            return theVar;
         }
         //set up the variable the number of records and the maximum record size.
         //this assigns the array types that the values are put into.
         if(maxSetIdx > 0 && maxIndex > 0) {
            theVar.setSizeSetsArray(maxSetIdx, maxIndex);
         } else if(maxSetIdx > 0 && maxIndex == 0) {
            theVar.setSizeSets(maxSetIdx);
         } else if(maxSetIdx <= 0 && maxIndex > 0) {
            theVar.setSizeArray(maxIndex);
         } else if(maxSetIdx <= 0 && maxIndex == 0) {
            theVar.setIsScalar();
         } else if(!empty && (maxSetIdx <= 0 || maxIndex < 0)) {
            System.out.println("Could not determine variable type");   //There is an error in the input data, do nothing
         }
         
         if(empty)
            return theVar;

         boolean[] mapRead;
         if(theVar.isScalar() || theVar.isArray()) {
            // Slot 0 is unused for sets, so the array is one longer than the set count. A set
            // index beyond it throws inside the try below, and that value is skipped.
            mapRead = new boolean[2];
         } else {
            mapRead = new boolean[theVar.numSets()+1];
         }
         
         Arrays.fill(mapRead, false); //mark all records as unread, we will put errors into any record not filled instead
         it = args.iterator();
         while(it.hasNext()) { //missing records are flagged after this loop
            e = it.next();
            it.remove();   //remove as looked
            
            if(!(e instanceof ExtendedTimedNumber)) {
               continue;
            }
            
            ExtendedTimedNumber etn = (ExtendedTimedNumber) e;

            if(curStore != etn.getFA())
               continue;
            
            try {
               // The record is marked read before its value is stored. A value whose store throws
               // is therefore neither kept nor flagged NO VALUE.
               mapRead[etn.getSA()] = true;//we need to have the variable data completed as well

               if(theVar.isArrayInSets()) {
                  theVar.setOneValueArrayInSet(etn.getSA(), etn.getIdx(), etn.doubleValue(), etn.time() );
               } else if(theVar.isArray()) {
                  theVar.setOneValueArray(etn.getIdx(), etn.doubleValue(), etn.time());
               } else if(theVar.isScalarInSets()) {
                  theVar.setOneValueInSets(etn.getSA(), etn.doubleValue(), etn.time());
               } else if(theVar.isScalar()) {
                  theVar.setVal(etn.doubleValue(), etn.time());
               }
            } catch (Exception e1) {
               //ignore
            }
         }
         if(theVar.isArrayInSets() || theVar.isScalarInSets()) { //NOTE: we would not be here if the size were not known by the var count and record data.
            // Starts at 1 because set numbers start at 1. Only set-shaped variables get per-set NO
            // VALUE errors.
            for(int i = 1; i < mapRead.length; i++) {
               if(mapRead[i] == false) {//no data is present here
                  theVar.putErrorInVar(Integer.toString(curStore), i, "NO VALUE");
               }
            }
         }
         
         return theVar;
      }
      
   }


   /**
    * This class is just a regular variable with code added in method prefixes to complete(ROLL UP) all accumulated requests
    * at variable read.
    * */
   static class FEVariable extends Variable {

      FEVariable(Case c, String name) {
         super(c, name);
      }
      boolean notRead = true;
      
      
      @Override
      public DBError getError(int set, int index) {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getError(set, index);
      }
      
      @Override
      public String getErrorString(int set, int index) {
         if(notRead)
            doAllAccumulatedRequests();    
         return super.getErrorString(set, index);
      }
      
      @Override
      public void printError() {
         if(notRead)
            doAllAccumulatedRequests();
         super.printError();
      }
      
      @Override
      public String printAllErrors() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.printAllErrors();
      }
      
      @Override
      public int numSets() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.numSets();
      }
      
      @Override
      public int getSizeArray() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getSizeArray();
      }
      @Override
      public boolean isArray() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.isArray();
      }

      @Override
      public boolean isScalarInSets() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.isScalarInSets();
      }
      @Override
      public boolean isScalar() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.isScalar();
      }
      @Override
      public boolean isArrayInSets() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.isArrayInSets();
      }
      
      @Override
      public boolean hasError() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.hasError();
      }
      
      @Override
      public double getVal() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getVal();
      }
      
      @Override
      public double[] getValsInSets() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getValsInSets();
      }
      
      @Override
      public double[] getValsArray() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getValsArray();
      }
      @Override
      public double[][] getValsArrayInSets() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getValsArrayInSets();
      }
      
      @Override
      public double getOneValueInSets(int set) {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getOneValueInSets(set);
      }
      
      @Override
      public double getOneValueArray(int index) {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getOneValueArray(index);
      }
      
      @Override
      public double getOneValueArrayInSet(int set, int index) {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getOneValueArrayInSet(set, index);
      }
      
      
      @Override
      public long getDate() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getDate();
      }
      
      @Override
      public long[] getDatesAllSets() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getDatesAllSets();
      }
      
      @Override
      public long getDateInASet(int set) {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getDateInASet(set);
      }
      @Override
      public int getSizeSets() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.numSets();
      }
      @Override
      public boolean getIsScalar() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.isScalar();
      }
      @Override
      public boolean getIsScalarInSets() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.isScalarInSets();
      }
      @Override
      public boolean getIsArray() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.isArray();
      }
      @Override
      public boolean getIsArrayInSets() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.isArrayInSets();
      }
      @Override
      public List<DBError> getErrorList() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.getErrorList();
      }
      
      @Override
      public boolean isEmpty() {
         if(notRead)
            doAllAccumulatedRequests();
         return super.isEmpty();
      }
      
   }
   
   /**
    * Times are in milliseconds.
    */
   static long acc = 0, accFB = 0, accRq = 0;
   static int cacheHits = 0, nReq = 0, nVar = 0;
   static int errorCount = 0;
   
   /**
    * Here, we read the current store, consolidate and evaluate all accumulated requests,
    * and cache scalar results of stores other than the current one.
    * 
    * blow away the working list but keep the cache.
    * */

   static synchronized void doAllAccumulatedRequests() {
      long t = System.currentTimeMillis();
      ++nReq;
      inc(requests.size());
      
      //the current store decides which results may be cached
      readCurStore();
      
      SDAFUtils.consolidate(requests, true);
      
      Iterator it = requests.iterator();
      while(it.hasNext()) {
         FillVariable fv = (FillVariable) it.next();
         // Removed before evaluating, so a nested roll-up only sees what is still pending.
         it.remove();
         if(fv == null)
            continue;
         Variable v_2 = (Variable)fv.evaluate();
         if(v_2 == null)
            continue;
         
         if(cachingEnabled) {
            // Results of the current store are never cached, so they are fetched again on every
            // request. Only scalar and scalar-in-sets results are kept.
            if(fv.key != null && curStore != fv.curStore) {
               if(v_2.isScalar() || v_2.isScalarInSets()) //only cache scalars types
                  cache.put(fv.key.toString(), v_2);
            }
         }
         
         if(v_2.hasError())
            ++errorCount;
      }
      acc += System.currentTimeMillis() - t;
      accRq += System.currentTimeMillis() - t;
   }
   
   static final Integer one = new Integer(1);

   static boolean cachingEnabled = true;
   static boolean isCachingEnabled() {
      return cachingEnabled;
   }
   /**
    * Disabling also empties the cache; enabling does not refill it.
    */
   static void setCachingEnabled(boolean b) {
      cachingEnabled = b;
      if(!cachingEnabled)
         clearCache();
   }
   
   public static long getTimeInEngine() {
      return acc;
   }
   
   public static long getTimeInRequests() {
      return accRq;
   }
   
   public static long getTimeBuildRequests() {
      return accFB;
   }
   
   public static long getTimeReadCurStore() {
      return rcsCount;
   }
   
   public static void clearDistribution() {
      distribution.clear();
      // Resets the timers and the distribution. cacheHits, nReq, nVar and errorCount keep
      // counting.
      acc = accFB = accRq = rcsCount = 0;
   }
   
   public static void clearCache() {
      cache.clear();
   }
   
   /**
    * Dense form of the distribution: index is the batch size, value is the count. For example
    * {0:2, 3:1} gives [2, 0, 0, 1].
    */
   public static int[] distribution() {
      if(distribution == null || distribution.size() == 0)
         return new int[0];
      
      SortedMap<Integer, Integer> a = (SortedMap) distribution;
      int max = a.lastKey().intValue() + 1;
      int[] res = new int[max];
      Arrays.fill(res, 0);
      for(int i = 0; i < max; ++i) {
         Integer in = new Integer(i);
         if(!distribution.containsKey(in))
            continue;
         
         res[i] = distribution.get(in).intValue();
      }
      return res;
   }
   
   private static void inc(int i) {
      Integer ii = new Integer(i);
      if(!distribution.containsKey(ii)) {
         distribution.put(ii, one);
      } else {
         distribution.put(ii, new Integer(distribution.get(ii).intValue() + 1));
      }
   }
   
   private static void printLine(boolean b) {
      System.out.println(b);
   }
   private static void printLine(Object s) {
      System.out.println(s);
   }
   
   private static void print(Object s) {
      System.out.print(s);
   }

   
   private static Pattern pattern = Pattern.compile( "(((\\d+)\\s*(-|:)\\s*\\(d+))|(\\d+)|(last)", Pattern.CASE_INSENSITIVE);
   
   /**
    * Java functor based implementation
    * 
    * There is a functor for each combination of set and index triple.
    * */
   private static List<Functor> getSDAFunctors(Store store, Variable var, String i_set, String indexArr) {
      List<Functor> res = new LinkedList<Functor>();
      Integer tmp;
      int i;
      
      i_set = i_set.intern();
      indexArr = indexArr.intern();
      
      List<Integer> sets = Utilities.parseSetArgument(i_set);
      List indices = Utilities.parseIndicesArgument(indexArr, var.getName());

      Case c = var.getCase();
      if(sets.size() == 1 && indices.size() == 1) {
         res.add(SDAFUtils.sdaData(c.getOwner(), 
                                   new Integer(store.getName()), 
                                   new Integer(c.getCaseAlias()), 
                                   (Object) sets.get(0), 
                                   (String) indices.get(0), 
                                   (Integer) indices.get(1), 
                                   (Integer) indices.get(2)));
      } else {
         Iterator it = sets.iterator();
         while(it.hasNext()) {
            tmp = (Integer) it.next();
            // indices is a flat list of triples (String, Integer, Integer). One functor is made
            // per set and triple: 2 sets and 6 entries give 4 functors.
            for(i = 0; i < indices.size(); i += 3) {
               res.add(SDAFUtils.sdaData(c.getOwner(), 
                                         new Integer(store.getName()), 
                                         new Integer(c.getCaseAlias()), 
                                         (Object) tmp, 
                                         (String) indices.get(0 + i), 
                                         (Integer) indices.get(1 + i), 
                                         (Integer) indices.get(2 + i)));
            }
         }
      }
      return res;
   }
   
   /**
    * Three variables for each of two stores. Each group of three is filled in one batch on the
    * first print.
    */
   public static void main(String[] args) {
      SDADataGetter.setUseJobs(false);
      Variable fbipNG, b0ilum, ibeam;
      fbipNG = new Variable(new Case("ColliderShot", "HEP"), "C:FBIPNG");
      b0ilum = new Variable(new Case("ColliderShot", "HEP"), "C:B0ILUM");
      ibeam = new Variable(new Case("ColliderShot", "HEP"), "A:IBEAM");
      
      Store s = new Store("3130");
      Variable v1 = registerRequest(s, fbipNG, Variable.ALL, Variable.ALL);
      Variable v2 = registerRequest(s, b0ilum, Variable.ALL, Variable.ALL);
      Variable v3 = registerRequest(s, ibeam, Variable.ALL, Variable.ALL);
      
      printLine(v1.isArrayInSets());
      printLine(v2.isArrayInSets());
      printLine(v3.isArrayInSets()+", "+v3.isScalarInSets());
      
      s = new Store("3361");
      v1 = registerRequest(s, fbipNG, Variable.ALL, Variable.ALL);
      v2 = registerRequest(s, b0ilum, Variable.ALL, Variable.ALL);
      v3 = registerRequest(s, ibeam, Variable.ALL, Variable.ALL);
      
      printLine(v1.isArrayInSets());
      printLine(v2.isArrayInSets());
      printLine(v3.isArrayInSets()+", "+v3.isScalarInSets());

      int[] a = distribution();
      for(int i = 0; i < a.length; ++i) {
         print(""+a[i]);
      }
      printLine("");
      
      printLine(""+getTimeReadCurStore());

      
      System.exit(0);
   }
   
}
