/*
 * Holds one function: a list of expression strings evaluated over a list of FsmInput sources, plus
 * packing to and from a flat double array. expand reads a header, then 20 doubles per expression,
 * then each input's own block. compress writes the same layout after fitExpressions has split long
 * lines, and getLength gives its size. setupParser and execute collect each input's objects under
 * the names "x.N" and "e.N", where setInputObjects may replace the "x.N" objects, and pass them
 * with the setGlobal map to one lazily created ComplexExpressionParser. The editing methods resize
 * each array and its count together.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.HashMap;

public class FsmFunction implements Serializable {
    static final long serialVersionUID = 0;

    /**
     * Default limit on the total doubles the result cache may hold; execute divides it by the
     * per-entry size to get an entry limit.
     */
    public static final int MAX_CACHED_SIZE        = 1024;
    /**
     * Hard cap on cached entries, and also the capacity of the scratch array in fitExpressions, so
     * at most 1024 lines can result from splitting.
     */
    public static final int MAX_CACHED_ENTRIES     = 1024;
    /**
     * Default largest entry size, in doubles, that may be cached.
     */
    public static final int MAX_CACHED_ENTRY_SIZE  = 512;
    /**
     * Default minimum parse time in milliseconds, measured with System.currentTimeMillis, before a
     * result is worth caching.
     */
    public static final long MIN_CACHED_DURATION    = 205;
    /**
     * transient variables are not serialized
     */
    transient private int id                        = 0;
    transient private int functionIndex             = 0;
    transient private String  name                  = null;
    /**
     * Passed on to FsmDefinitions.executeInputs when inputs are refreshed.
     */
    transient private FsmDeviceInterface fsmDeviceInterface  = null;
    /**
     * Created on first use, reused by later calls, and dropped by release and delete.
     */
    transient private ComplexExpressionParser functionParser = null;
    /**
     * Handed unchanged to every parser call.
     */
    transient private HashMap  global               = null;

    /**
     * non-transient variables, serialized
     */     
    private int  nInputs                            = 0;
    /**
     * The loops use these counters rather than the array lengths, so each must equal the length of
     * its array.
     */
    private int  nExpressions                       = 0;
    private FsmInput[]  input                       = null;
    private String[]  expression                    = null;

    public FsmFunction() {
    }
    public FsmFunction(int functionIndex) {
        this.functionIndex = functionIndex;
        this.name          = new String("Function");
    }

    /**
     * Reads this function from data starting at pos and returns the position just past it.
     * Example: 2 expressions and 1 input consume 3 header slots plus 40 text slots before the
     * input's block, whose length FsmInput.expand works out itself. If the text conversion throws,
     * the error is printed and expression keeps its old value, while pos has still moved past the
     * text.
     */
    public int expand(double[] data, int pos) {
        id           = (int)data[pos++];
        nExpressions = (int)data[pos++];
        nInputs      = (int)data[pos++];
        double[] dummy     = new double[nExpressions * 80 / 4];
        for (int i = 0; i < dummy.length; i++)
             dummy[i] = data[pos++];
        try {
            expression = Conversions.convertDoublesToStrings(dummy);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }

        this.input = new FsmInput[nInputs];
        for (int i = 0; i < nInputs; i++) {
            input[i] = new FsmInput(i);
            pos = input[i].expand(data, pos);
        }
        return pos;
    }

    /**
     * Packs the function into a new array in expand's layout. fitExpressions runs first, so the
     * count in slot 1, the buffer size from getLength and the text written all describe the same
     * split lines. Each FsmInput.compress may replace that input's sourceInfo.
     */
    public double[] compress() {
        fitExpressions();
        int pos = 0;
        double[] data = new double[this.getLength()];
        data[pos++]    = id;
        data[pos++]    = nExpressions;
        data[pos++]    = nInputs;
        try {
            double[] dummy = Conversions.convertStringsToDoubles(expression);     
            for (int i = 0; i < dummy.length; i++) 
                 data[pos++] = dummy[i];
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < nInputs; i++) {
            double[] dummy = input[i].compress();
            for (int j = 0; j < dummy.length; j++) 
                 data[pos++] = dummy[j];
        }
        return data;
    }
    /**
     * Splits expressions longer than 80 characters into continued pieces ending with "...".
     */
    public void fitExpressions() {
        // Pieces collect in a scratch array; expression is replaced only when some line was split,
        // which is the only way n can exceed nExpressions.
        int n = 0;
        String[] dummy = new String[MAX_CACHED_ENTRIES];
        for (int i = 0; i < nExpressions; i++) {
            String s       = expression[i];
            int modulus    = s.length();
            int maxLen     = 80;
            if (modulus <= maxLen)
                dummy[n++] = s;
            else {
                // Split pieces hold 77 characters so the added "..." makes 80. Example: a
                // 160-character line gives mod 6 and nn 3, so the pieces are [0,77)+"...",
                // [77,154)+"..." and [154,160). A 154-character line gives mod 0 and two full
                // pieces, the last without "...".
                maxLen  = maxLen - 3;
                int mod = modulus % maxLen;
                int nn  = (mod == 0) ? modulus / maxLen : (modulus / maxLen) + 1;
                for (int k = 0; k < nn; k++) {
                     boolean last   = (k == nn - 1);
                     int j1         =  k * maxLen;
                     int j2         = last && (mod > 0) ? j1 + mod : j1 + maxLen;
                     String append  = last ? "" : "...";
                     dummy[n++]     = s.substring(j1, j2) + append;
                }
            }
        }
        if (n > nExpressions) {
            nExpressions = n;
            expression   = new String[n];
            for (int i = 0; i < n; i++)
               expression[i] = dummy[i];
        }
    }

    /**
     * Three header slots, plus 20 per expression, plus each input's getLength. Before
     * fitExpressions runs, the count covers only the unsplit lines.
     */
    public int getLength() {
        int length = 3;
        for (int i = 0; i < nExpressions; i++) 
             length = length + 80 / 4;
        for (int i = 0; i < nInputs; i++) 
             length = length + input[i].getLength();
        return length;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNinputs() {
        return this.nInputs;
    }

    public int getNexpressions() {
        return this.nExpressions;
    }

    /**
     * The index wraps modulo the count: 5 with 3 expressions returns expression 2. With no
     * expressions the modulo throws ArithmeticException.
     */
    public String getExpression(int ind) {
        return this.expression[ind % this.nExpressions];
    }

    public String[] getExpression() {
        return this.expression;
    }

    /**
     * Wraps the index modulo the input count, just as getExpression(int) does.
     */
    public FsmInput getInput(int ind) {
        return this.input[ind % this.nInputs];  
    }

    public int getIndex() {
        return this.functionIndex;
    }

    public void setIndex(int functionIndex) {
        this.functionIndex = functionIndex;
    }

    public String toString() {
        return this.name;
    } 

    public void setData(FsmDeviceInterface fsmDeviceInterface) {
        this.fsmDeviceInterface = fsmDeviceInterface;
    }

    /**
     * The one-argument execute passes this flag to the four-argument one.
     */
    protected transient boolean enableCache = true;

    private transient boolean isCached             = false;
    private transient int maxCachedEntries         = 0;
    private transient int maxCachedSize            = MAX_CACHED_SIZE;
    private transient int maxCachedEntrySize       = MAX_CACHED_ENTRY_SIZE;
    private transient long minCachedDuration       = MIN_CACHED_DURATION;

    /**
     * Last parse result. execute returns it; reset and release clear it.
     */
    private transient Object  savedCompute         = null;
    /**
     * Maps getKey strings to parse results.
     */
    private transient HashMap cachedSet            = null;

    /**
     * Sets the enable flag and the limits only; execute works out the entry limit
     * maxCachedEntries.
     */
    public void setupCache(boolean en, int maxCachedEntrySize, int maxCachedSize, long minCachedDuration) {
        this.enableCache       = en;
        this.maxCachedEntrySize= maxCachedEntrySize;
        this.maxCachedSize     = maxCachedSize;
        this.minCachedDuration = minCachedDuration;
    }
    public void enableCache(boolean en) {
    	this.enableCache                 = en;
    }

    public void setCache(int maxCachedSize) {
    	this.maxCachedSize     = maxCachedSize;
    }

    private transient ExpressionObject[] inputObjects = null;
    /**
     * A non-null entry i replaces input i's "x.N" object in setupParser and in execute calls with
     * compute false; "e.N" objects are never replaced. A non-null array needs at least nInputs
     * entries.
     */
    public void setInputObjects(ExpressionObject[] inputObject) {
    	this.inputObjects         = inputObject;
    }

    /**
     * Slot 2i gets "x.(i+1)" and the first object that input i returns for compute false, and slot
     * 2i+1 gets "e.(i+1)" and the second. The parser is created once and then kept.
     */
    public void setupParser() throws Exception {
        try {
            this.functionParser = (functionParser == null) ? new ComplexExpressionParser() : functionParser;
            String[] parserDescription = new String[2 * nInputs];
            ExpressionObject[]       eo  = new ExpressionObject[2 * nInputs];
            for (int i = 0; i < nInputs; i++) {
                Object[] pair = (Object[])input[i].execute(false);
                parserDescription[2 * i + 0] = input[i].getParserDescription();
                parserDescription[2 * i + 1] = input[i].getErrorDescription ();
                eo[2 * i + 0]                = (ExpressionObject)pair[0];
                eo[2 * i + 1]                = (ExpressionObject)pair[1];

            }
            for (int i = 0;  (inputObjects != null) && (i < nInputs); i++) {
                 eo[2 * i + 0] = inputObjects[i] != null ? inputObjects[i] : eo[2 * i + 0]; 
            }
            functionParser.setupComplexParser(expression, parserDescription, eo, global);
        }
        catch (Exception e) {
            throw e;
        }
    }
    /**
     * FsmDefinitions.executeInputs fills the names and objects in place first. Replacement objects
     * from setInputObjects apply only when compute is false, so a compute pass works on the
     * freshly read inputs.
     */
    public Object execute(boolean compute) throws Exception {
    	try {
           String[] parserDescription = new String[2 * nInputs];
           ExpressionObject[]       eo= new ExpressionObject[2 * nInputs];
           //
           // Handle I/O overhead
           executeInputs(compute, parserDescription, eo);
           for (int i = 0; (!compute) && (inputObjects != null) && (i < nInputs); i++) {
                eo[2 * i + 0] = inputObjects[i] != null ? inputObjects[i] : eo[2 * i + 0]; 
           }
           //
           // Handle Compute overhead
           return execute(compute, enableCache, parserDescription, eo);
      }
      catch (Exception e) {
           throw e;
      }
    }

    /**
     * isCached is reset on entry and the local cached starts false and never changes, so the
     * lookup branch and the final put never run. Every call parses with the given names and
     * objects, stores the result in savedCompute and returns it. inputCond is false only when
     * compute is true and a result already exists; with no inputs that case takes the middle
     * branch, which parses again as well.
     */
    public Object execute(boolean compute, boolean enableCache, String[] parserDescription, ExpressionObject[] eo) throws Exception {
    	boolean cached      = false;
    	isCached            = false;
        try {
	        boolean inputCond = !((savedCompute != null) && compute);
	        String key        = isCached ? getKey(eo) : "";
	        if (compute && isCached && cachedSet.containsKey(key)) 
	            savedCompute  = cachedSet.get(key);
	        else if (!inputCond && (nInputs <= 0)) {
	            if (!cached) {
	                this.functionParser             = (functionParser == null) ? new ComplexExpressionParser() : functionParser;
	                savedCompute  = functionParser.parseExpression(compute, expression, parserDescription, eo, global);
	            }
	        }
	        //
	        // Create cache list and add to cache
	        else {
	        	// duration is the parse time in milliseconds, compared with minCachedDuration.
	        	long t0 = System.currentTimeMillis();
	            this.functionParser = (functionParser == null) ? new ComplexExpressionParser() : functionParser;
	            savedCompute  = functionParser.parseExpression(compute, expression, parserDescription, eo, global);
	            long duration = System.currentTimeMillis() - t0;
	            //
	            // The following code is disabled
	            //
	            int maxDoubles  = 0;
	            if (cached && inputCond && (nInputs > 0)) {
	                maxDoubles      = getSize(eo); 
	                // Example: maxCachedSize 1024 and 8 doubles of input give min(128, 1024) = 128
	                // entries.
	                maxCachedEntries= Math.min(maxCachedSize / maxDoubles, MAX_CACHED_ENTRIES);
	                isCached        = ((maxDoubles <= maxCachedEntrySize) && (maxCachedEntries > 1));
	            }
	            //
	            isCached   = isCached && cached && (!inputCond || (duration > minCachedDuration));
	            key        = (isCached && inputCond) ? getKey(eo) : key;
	            cachedSet  = (isCached && inputCond) ? new HashMap() : cachedSet;
	            //
	            if (isCached && (cachedSet.size() >= maxCachedEntries)) cachedSet.clear();
	            if (isCached) cachedSet.put(key, savedCompute);
	        }
	        return savedCompute;
	     }
	     catch (Exception e) {
	         throw e;
	     }
    }

    /**
     * Fills parserDescription and eo in place for the caller.
     */
    private void executeInputs(boolean compute, String[] parserDescription, ExpressionObject[] eo) throws Exception {
    	try {
           FsmDefinitions.executeInputs(compute, fsmDeviceInterface, nInputs, input, parserDescription, eo);
        }
        catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * functionParser is null until setupParser or execute has run, and calling this before then
     * throws NullPointerException.
     */
    public DefaultExpressionContext test() {
        return functionParser.test();
    }

    /**
     * Frees the parser and the saved result but keeps expressions and inputs, unlike delete.
     */
    public void release() {
        if (functionParser != null) functionParser.delete();
        functionParser  = null;
        savedCompute    = null;
    }

    /**
     * Sums the lengths of each object's compressObject array; on an exception it prints the error
     * and returns the partial sum.
     */
    private int getSize(ExpressionObject[] eo) {
        int size = 0;
        try {
            for (int i = 0; i < eo.length; i++) {
            	 double[] sp = eo[i].compressObject();
                 size += sp.length;
            }
        }
        catch (Exception e) {
            System.out.println("Getting Cache Size " + e);
        }
        return size;
    }

    /**
     * Joins every double's text with no separator; on an exception it prints the error and returns
     * the key built so far.
     */
    private String getKey(ExpressionObject[] eo) {
        StringBuffer sb = new StringBuffer();
        try {
            for (int i = 0; i < eo.length; i++) {
	             double[] sp = eo[i].compressObject();
                 for (int j = 0; j < sp.length; j++) sb.append(sp[j]);
            }
        }
        catch (Exception e) {
             e.printStackTrace();
        }
        return sb.toString();
    }

    public void setGlobal(HashMap global) {
        this.global = global;
    }

    /**
     * Clears only the saved result; the parser and cache are kept.
     */
    public void reset() {
        savedCompute    = null;
    }

    /**
     * The default expression refers to x.1 and x.2, which are exactly the names the two default
     * inputs receive from getParserDescription.
     */
    public void init() {
        this.delete();
        addExpressions(1);
        addInputs(2);
    }

    /**
     * Empties both lists, clearing each input's sourceInfo, and frees the parser; name, id, global
     * and cache settings stay.
     */
    public void delete() {
        deleteExpressions(null);
        deleteInputs(null);
        if (functionParser != null) {
            functionParser.delete();
            functionParser = null;
        }
    }

    /**
     * Deep-copies the expressions and inputs of sf in place of the current ones; id, name, global,
     * parser and cache settings are not taken.
     */
    public void copy(FsmFunction sf) {
        this.delete();
        nExpressions = sf.getNexpressions();
        nInputs      = sf.getNinputs();
        expression   = new String[nExpressions];
        input        = new FsmInput[nInputs];
        for (int i = 0; i < nExpressions; i++) expression[i] = new String(sf.getExpression(i));
        for (int i = 0; i < nInputs; i++) {
             input[i] = new FsmInput(i);
             input[i].copy(sf.getInput(i));
        }
    }

    /**
     * Appends N copies of the default expression; N of zero or less changes nothing.
     */
    public void addExpressions(int N) {
        if (N <= 0) return;
        String[] expression2 = new String[nExpressions + N];
        for (int i = 0; i < nExpressions + N; i++) {
             if (i < nExpressions) {
                 expression2[i] = expression[i];
             }
             else {
                 expression2[i] = new String(" y = (x.1 + x.2) ");
             }
        }
        nExpressions = nExpressions + N;
        expression   = expression2;
    }
    /**
     * Deletes the given expressions, or all of them when ind is null.
     */
    public void deleteExpressions(int[] ind) {
        // Indices are reduced modulo the count and nulled first, so repeats do no harm; the
        // survivors are then packed in order. Example: 4 expressions and ind {1, 5} remove only
        // expression 1.
        if (ind == null) {
            ind = new int[nExpressions];
            for (int i = 0; i < nExpressions; i++) ind[i] = i;
        }
        for (int i = 0; (ind != null) && (i < ind.length); i++) {
             int index = ind[i] % nExpressions;
             expression[index] = null;
        }
        int count = 0;
        for (int i = 0; i < nExpressions; i++) count += (expression[i] != null) ? 1 : 0;
        String[] exp2 = new String[count];
        count = 0;
        for (int i = 0; i < nExpressions; i++) {
          if (expression[i] != null)
             exp2[count++] = expression[i];
        }
        nExpressions = count;
        expression   = exp2;
    }

    /**
     * The index wraps modulo the count, and the stored value is a new String.
     */
    public void setExpression(int i, String s) {
        i = i % nExpressions;
        expression[i] = new String(s);
    }

    /**
     * Each new input gets its array position as its index and a default source from FsmInput.init.
     */
    public void addInputs(int N) {
        if (N <= 0) return;
        FsmInput[] input2 = new FsmInput[nInputs + N];
        for (int i = 0; i < nInputs + N; i++) {
             if (i < nInputs) {
                 input2[i] = input[i];
             }
             else {
                 input2[i] = new FsmInput(i);
                 input2[i].init();
             }
        }
        nInputs = nInputs + N;
        input   = input2;
    }
    /**
     * Deletes the given inputs, or all of them when ind is null, and renumbers the rest.
     */
    public void deleteInputs(int[] ind) {
        // Survivors are renumbered from 0, so their parser names shift: removing input 0 of three
        // makes the old x.2 and x.3 answer as x.1 and x.2.
        if (ind == null) {
            ind = new int[nInputs];
            for (int i = 0; i < nInputs; i++) ind[i] = i;
        }
        for (int i = 0; (ind != null) && (i < ind.length); i++) {
             int index  = ind[i] % nInputs;
             input[index].delete();
             input[index] = null;
        }
        int count = 0;
        for (int i = 0; i < nInputs; i++) count += (input[i] != null) ? 1 : 0;
        FsmInput[] input2 = new FsmInput[count];
        count = 0;
        for (int i = 0; i < nInputs; i++) {
          if (input[i] != null) {
              input[i].setIndex(count);
              input2[count++] = input[i];
          }
        }
        nInputs = count;
        input   = input2;
    }
}
