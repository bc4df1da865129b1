package gov.velvetro.controls.applications.storephysics;

/**
 * 
 * This class is used to test the supertable with various quantities.
 *
 * @see gov.velvetro.controls.applications.storephysics.TeVEmittVarious
 */
public class TestSupertable extends TeVEmittVarious {

/**
   Creates the test for one store.

   @param storeName the store
   @param isHor true for horizontal
   @param isProton true for protons
*/
    public TestSupertable(String storeName, boolean isHor, boolean isProton) {
      super(storeName, isHor, isProton);
    }

    /**
     * Puts an obj, newline, to System.out
     *
     * @param s object to put to System.out
     */
    public static void pln(Object s){
       System.out.println(s);
    }

    /**
     *  Used to test value prior to ramp wrt the supertable (diff
     *  printed to System.out).
     *
     * <p><b>Side Effect:</b> Prints value, supertable
     *  column, and difference to System.out.
     *
     *  @param col Desired supertable column.
     *  @param v Expected value of before ramp measurement.
     */
    public void beforeRamp(int col, double v)  {
	// The difference is computed minus supertable. For example, 21.70 against 21.59714888 gives
	// about 0.103.
	BunchData c = getItBeforeRamp(  );
	double answer = c.getAverage();
	double diff = answer - v;
	pln("Before Ramp ("+col+"):\t"+answer+
	       "\t[ST="+v+", Diff="+diff+"]");
    }

    /**
     *  Used to test value at flat top wrt the supertable (diff
     *  printed to System.out).
     *
     * <p><b>Side Effect:</b> Prints value, supertable
     *  column, and difference to System.out.
     *
     *  @param col Desired supertable column.
     *  @param v Expected value of flat top measurement.
     */
    public void flatTop(int col, double v) {
	BunchData c = getItFlatTop(  );
	double answer = c.getAverage();
	double diff = answer - v;
	pln("FlatTop     ("+col+"):\t"+answer+
	       "\t[ST="+v+", Diff="+diff+"]");
    }

    /**
     *  Used to test value after halo wrt the supertable (diff
     *  printed to System.out).
     *
     * <p><b>Side Effect:</b> Prints value, supertable
     *  column, and difference to System.out.
     *
     *  @param col Desired supertable column.
     *  @param v Expected value of remove halo measurement.
     */
    public void halo(int col, double v) {
	BunchData c = getItRemoveHalo(  );
	double answer = c.getAverage();
	double diff = answer - v;
	pln("Remove Halo ("+col+"):\t"+answer+
	       "\t[ST="+v+", Diff="+diff+"]");
    }

    /**
     * The stores to test.
     *
     */
    static public int [] stores = {4006};
    /**
     * The test columns to test for.
     *
     */
    static public int [] colNums = {100, 101, 102, 
					105, 106, 107,
				       69, 72, 75,
					86, 89, 92};

    //----====#####====----Supertable Start----====#####====----
    static public double[] stvals =
    {
	 21.59714888,  23.36502093,  24.99919144, 
	 21.79987271,  20.01769342,  17.25208545,
	 11.46097319,  13.59038617,  17.03618347,
	 12.03504816,  10.48267865,  9.983002472
    };
    //----====#####====---- Supertable End ----====#####====----

    /**
     * Main method for <code> TestSupertable </code> goes through
     *  all <code> TestSupertable.stores </code>. For each store,
     *  compares the values with the <code> TestSupertable.stvals </code>
     *  of the <code> TestSupertable.colNums </code>.
     */
    public static void main(String []argv) {
	pln("Begin");
	
	for (int i=0; i < stores.length; i++)  {
	    pln("-------- " + stores[i] + " ----------------------------------------------");
	    String s = ""+ stores[i];
	    // p = 0 is protons and t = 0 is horizontal, since (t<1) and (p<1) are passed.
	    for (int p = 0; p < 2; p++) {
		for (int t = 0; t < 2; t ++) {
		    TestSupertable testSupertable1 = 
		    new TestSupertable(s, 
				       (t<1), (p<1));
		    // Each particle/plane pair owns three consecutive entries: before ramp, flat top,
		    // halo. For example, antiproton vertical (p=1, t=1) starts at 9 and uses columns 86,
		    // 89, 92. colNums and stvals must stay paired by position with 12 entries.
		    int index = p*6+t*3;
		    testSupertable1.beforeRamp(TestSupertable.colNums[index], TestSupertable.stvals[index]);
		    index++;
		    testSupertable1.flatTop(TestSupertable.colNums[index], TestSupertable.stvals[index]);
		    index++;
		    testSupertable1.halo(TestSupertable.colNums[index], TestSupertable.stvals[index]);
		}
	    }
	}
	// Ends the JVM explicitly once all stores are compared.
	System.exit(0);
    }
}
