/*
 * Runnable examples of the data-access API, each building its own objects and printing results to
 * standard output. Most follow the same order: create a Store from a number or string, set its
 * public flags, build a Variable from a Case plus a device name, pass it to getValueOfVariable,
 * then check isEmpty or hasError before reading values by set and index. ValidStores and
 * VarInStores carry one variable across a filtered range of stores, while D44Variable and
 * SnapShotFTPVariable fetch over a time window or a sequence. The class has no instance fields;
 * specifySetsAndIndecies changes static settings on Store and Utilities, which stay in force for
 * the rest of the process. main times one example and exits.
 */
package gov.velvetro.controls.applications.osda;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.jfree.chart.JFreeChart;

/** This class provides a convenient place to test routines. In addition, documentation
* tends to focus on routines. So, if the user wants to know how to do something, this 
* class provides a convenient place to look it up.
*/
public class Tester {

  /**
   * One minute in milliseconds. d44DiffTest multiplies it by 150 to get a 9,000,000 ms window.
   * harrys_code declares a local with the same name and value, which hides this field inside that
   * method.
   */
  static final long MINUTE = 60000;

  /**
   * The flags are assigned straight on the Store before getValueOfVariable, so they are already
   * set when the fetch runs. Reading starts only after the emptiness and error checks.
   */
  public void storeExample(int storeNumber){
    Store store = new Store(storeNumber);
    store.debug = false;
    store.testDir = "C:/SDA/test/Test1/";
    store.doOffLine = false;
    store.offLineFile = "C:/SDA/test/Test1/testEmpty.xml";
    store.setTimer(true);

    //make a variable. just specify its case and its name
    Variable b0ilum = store.getValueOfVariable(new Variable(new Case("ColliderShot", "Inject Protons"),"T:FWHPSG"));
    
    // The empty check comes first and returns, so error reporting below runs only for a variable
    // that came back with data.
    if(b0ilum.isEmpty()){
      System.out.println("no data found for " + b0ilum.name + " in store#: " + store.getName());
      return;
    }
    // hasError decides between dumping every recorded error and a single OK line; either way
    // nothing is read from the variable.
    if(b0ilum.hasError()){
      b0ilum.printAllErrors();
    }
    else{
      System.out.println("OK - no errors");
    }
  }

  /**
   * Spreads one luminosity variable over the stores held by a ValidStores, then reads it per
   * store. A VarInStores must be given a store key on every read, because it holds data for
   * several stores at once.
   */
  public void varInStoreExample(){
    boolean debug = false;
    boolean consolidated = false;
    
    boolean doOffLine = false;
    String testDir = "C:/SDA/test/Test1/";
    String offLineFile = testDir + "TestData.xml";

    ValidStores inStore = new ValidStores(1661);
    Variable lum = new Variable(new Case("ColliderShot", "HEP"), "C:B0ILUM");
    // The seven-argument constructor takes the debug, consolidation and offline settings together
    // with the file and directory, instead of having them set on a Store afterwards.
    VarInStores lumInStore = new VarInStores(lum, inStore, debug, consolidated, doOffLine, offLineFile, testDir);

    int index = 0;
    // Walks the valid stores by position, up to getNumStores. The list element is turned into a
    // String by concatenation with an empty literal, because getOneValueArrayInSet takes the store
    // as a String here.
    for(int i = 0; i < inStore.getNumStores(); i++){
      String storeNumString = "" + inStore.getValidStores().get(i);
      System.out.println("Store #: " +  storeNumString);
      //to get data from variable, MUST specify the store for which you 
      //are interested in. 
      
      //value of set 1 at index 0
      System.out.println(lumInStore.getOneValueArrayInSet(storeNumString, 1, index));
      //value of set 1 at index 36
      System.out.println(lumInStore.getOneValueArrayInSet(storeNumString, 1, 36));
    }
  }



  /**
   * Reads getDate from a newly built Variable without any store fetch. The value is treated as
   * epoch milliseconds, which is what the java.util.Date constructor on the next lines expects.
   */
  public void timeStamp(int storeNumber){
    new Utilities();
    Store store = new Store(storeNumber);
    store.debug = true;
    String testDir = "C:/SDA/test/Test1/";
    store.doOffLine = false;
    store.offLineFile = testDir + "missing.xml";
    // Timing statements are turned off while the timer stays on, so the two switches are set
    // separately on the Store.
    store.setTimingStatements(false);
    store.setTimer(true);

    //make a variable. just specify its case and its name
    Variable variable = new Variable(new Case("ColliderShot", "Pause HEP"),"C:CASE");
    System.out.println("the timestamp is: " + variable.getDate());
    // new Date(long) reads the number as milliseconds since the epoch, so the same value is
    // printed once raw and once as a calendar date.
    System.out.println("the date is: " + new Date(variable.getDate()).toString());
    return;
  }

  /**
   * Fetches a variable whose Case is given by the numeric alias 14 instead of a case name, then
   * prints the store's start and duration and the number of sets found.
   */
  public void scalarTest(int storeNumber){
    Utilities utilities = new Utilities();
    Store store = new Store(storeNumber);
    store.debug = true;
    // The store's debug flag is copied into the Utilities instance so both report with the same
    // verbosity.
    utilities.setDebug(store.debug);
    String testDir = "C:/SDA/test/consolidation/";
    store.doOffLine = false;
    store.testDir = testDir;
    store.offLineFile = testDir + "missing.xml";
    store.setTimingStatements(false);
    store.setTimer(true);

    //make a variable. just specify its case and its name
    Variable variable = store.getValueOfVariable(new Variable(new Case("ColliderShot", 14),"C:ACEF14"));
    System.out.println("Store " + store.toString() + " started on: " + store.getStart());
    System.out.println("Store " + store.toString() + " duration is: " + store.getDuration());
    // numSets is the way to ask a variable how many sets it holds; the printed label says a scalar
    // in this case gives one set.
    int size = variable.numSets();
    variable.printDebugInfo("");

    //to find out how many sets there are in a variables use numSets()
    System.out.println ("Number of sets for scalar in set with only one set: " + size);
    return;
  }

  /**
   * Only sets configuration and fetches nothing. Store.setConsolidated and
   * Utilities.setInsideFireWall are called on the class, so they are static and change behaviour
   * for every later Store and Utilities use in the process, not just this store. main calls this
   * method.
   */
  public void specifySetsAndIndecies(int storeNumber){
    new Utilities();
    Store store = new Store(storeNumber);
    store.debug = true;
    store.doOffLine = false;
    store.setTimingStatements(false);
    store.setTimer(true);
    Store.setConsolidated(false);
    Utilities.setInsideFireWall(false);
  }

  /**
   * Fetches two variables under the same Case from one store and, for each, prints the date of set
   * 171 and the set count, then dumps errors and debug output for the second.
   */
  public void variableExample(int storeNumber){
    new Utilities();
    Store store = new Store(storeNumber);
    store.debug = true;
    String testDir = "C:/SDA/test/Test1/";
    store.doOffLine = false;
    store.offLineFile = testDir + "missing.xml";
    store.setTimingStatements(false);
    store.setTimer(true);
    
    //make a variable. just specify its case and its name
    Variable d0fztl = store.getValueOfVariable(new Variable(new Case("ColliderShot",
								     "HEP"),"C:D0FZTL"));
    System.out.println("D0FZTL");
    System.out.println("Date for set 171 is: " + d0fztl.getDateInASet(171));
    System.out.println("number of sets = " + d0fztl.numSets());

    System.out.println("B0ILUM");
    Variable b0ilum = store.getValueOfVariable(new Variable(new Case("ColliderShot",
								     "HEP"),"C:B0ILUM"));
    System.out.println("Date for set 171 is: " + b0ilum.getDateInASet(171));
    System.out.println("number of sets = " + b0ilum.numSets());
    
    b0ilum.printAllErrors();

    b0ilum.printDebugInfo("");
    int size = b0ilum.numSets();
    System.out.println("size of sets: " + size);
  }


  /**
   * Reads the timestamp of set 9 as a long after a store fetch, then prints the variable's debug
   * dump.
   */
  public void testSetVar(int storeNumber){
    Store store = new Store(storeNumber);
    store.debug = true;
    Case c = new Case("ColliderShot", "Inject Pbars");
    Variable var = store.getValueOfVariable(new Variable(c, "A:IBEAMB"));
    long t = var.getDateInASet(9);
    System.out.println("the time in set 9 is: " + t);
    var.printDebugInfo("");
    
  }

  /**
   * The one-element array only supplies the set number for the printed message; set[0] is 1, the
   * same set passed to getError.
   */
  public void errorTest(int storeNumber){
    Store store = new Store(storeNumber);
    store.debug = true;

    int sets = 1;
    int[] set = new int[sets];
    set[0] = 1;
    Case c = new Case("ColliderShot", "HEP");
    Variable var = store.getValueOfVariable(new Variable(c, "C:B0ILUM"));
    if(var.hasError()){
      var.printAllErrors();
      // getError can return null, and the code treats null as no error recorded at that set and
      // index instead of dereferencing it.
      DBError error = var.getError(1,0);
      if(error == null){
	System.out.println("no error in set: " + set[0]);
      }
      else{
	int errorSet = error.getSet();
	System.out.println("Set in error = " + errorSet);
      }
    }
    var.printDebugInfo("");
    return;
  }

  /**
   * Reads one element, index 37 of set 55, together with that set's timestamp, which is printed
   * with an ms unit.
   */
  public void testLargeTransmit(int storeNumber){
    Store store = new Store(storeNumber);
    store.debug = true;
    
    Case c = new Case("ColliderShot", "HEP");
    Variable transmit = store.getValueOfVariable(new Variable(c, "C:FBIANG"));
    double value = transmit.getOneValueArrayInSet(55, 37);
    long t = transmit.getDateInASet(55);
    System.out.println("The time for " + transmit.name + " is: " + t + " ms.");
    System.out.println("The value for " + transmit.name +
		       " in case " + transmit.getCaseName() +
		       " is: " + value);
  }
    
  /**
   * Fetches three variables with different Cases in one getValueOfVariables call. vars[0] is read
   * directly afterwards and the return value is not kept, so the example relies on the batch fetch
   * filling the array's Variable objects in place.
   */
  public void severalVariables(int storeNumber){
    //prepare an array of variables
    Variable[] vars = new Variable[3];
    vars[0] = new Variable(new Case("ColliderShot", "HEP"),"C:B0ILUM");
    vars[1] = new Variable(new Case("ColliderShot", "Before Ramp"),"C:FBIANG");
    vars[2] = new Variable(new Case("ColliderShot", "Inject Pbars"),"A:IBEAMB");

    Store store = new Store(storeNumber);
    store.debug = true;
    
    store.getValueOfVariables(vars);
    vars[0].printDebugInfo("");
    double value = vars[0].getOneValueArrayInSet(50, 30);
    System.out.println("The value for " + vars[0].name +
		       " in case " + vars[0].getCaseName() +
		       " is: " + value);
  }
  
  /**
   * Fetches one device over a parsed interval, then walks consecutive samples so each step can
   * compare a time with the one before it. Parse or fetch failures are caught together and only
   * printed.
   */
  public void D44SequenceTest(){
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
    try {
      D44Variable beam = new D44Variable();
      beam.setDebug(true);
      beam.setDebugDir("C:/SDA/test/D44/example/");
      
      Date start = df.parse("05/29/2002 00:00:00 (000)");
      Date stop = df.parse("05/30/2002 00:00:00 (000)");
      
      System.out.println("fetching B0ilum from "+start+" to "+stop);
      beam.fetchOnLineData(start, stop, "C:B0ILUM", "ARKIV");
      
      long time0 = 0;
      long time1 = 0;
      long diff = 0;
	    
      // Values are read from element 0, and times are read with the same running index, so vals[i]
      // and getTime(i) describe the same sample.
      double[] vals = beam.getAllValues(0);
      int length = vals.length;
      // Starting at 1 keeps getTime(i-1) in range. With fewer than two values the loop body never
      // runs.
      for(int i=1; i<length; i++) {
	time0 = beam.getTime(i-1);
	time1 = beam.getTime(i);
	// getTime is multiplied by 1000 before building a Date, so the times it returns are in
	// seconds.
	Date d = new Date(time1*1000);    // make a full date from a timestamp
	System.out.println(d+" "+vals[i]+" "+beam.getTime(i)+" "+i);
	// diff is in seconds as well. For example, times 1000 and 1015 give 15, which passes the
	// greater-than-10 test when the value also lies strictly between 0 and 30.
	diff = time1 - time0;
	if((diff > 10) && (vals[i] < 30) && (vals[i] > 0)) {
	  new Date(time1*1000);
	}
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
    
    
  /**
   * Builds a ValidStores over an inclusive store range, attaches a condition for each of two
   * variables, then builds a VarInStores on the filtered set. Only vars[0] and vars[1] are filled;
   * the other twelve slots stay null and are never read.
   */
  public void OutOfBoundsProblem(){
    int storeStart = 1653;
    int storeEnd = 1656;
    Variable[] vars = new Variable[14];
    vars[0] = new Variable(new Case("ColliderShot", "HEP"), "C:B0ILUM");
    vars[1] = new Variable(new Case("ColliderShot", 6), "A:IBEAMB");

    // Conditions are added before any VarInStores is built on okStores, so the store set is
    // already constrained when the variable is spread over it.
    ValidStores okStores = new ValidStores(storeStart, storeEnd);
    okStores.addCondition(vars[0], 2.0, 2000.0, 1, 0);
    okStores.addCondition(vars[1], 60.0, 300.0, 1, 0);
    new VarInStores(vars[0], okStores);
  }
  
  /**
   * Runs the same fetch twice on one D44Variable and checks emptiness after each, returning at the
   * first empty result. If any exception is thrown, the stack trace is printed and the process
   * ends with status 0.
   */
  public void D44_exceptions(){
    D44Variable fnal = new D44Variable();
    fnal.setDebug(true);
    fnal.setDebugDir("C:/SDA/test/D44/current/");
    fnal.setOffline(false);
    fnal.setOffLineFile("C:/SDA/test/D44/current/reply.xml");

    try {
      //examine an interval
      SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
      Date start = df.parse("05/14/2003 16:43:45 (036)");
      Date stop = df.parse("05/14/2003 19:03:45 (096)");
    
      System.out.println("fetching IBEAM from " + start + " to " + stop);
      fnal.fetchOnLineData(start, stop, "C:B0ILUM[5:5]", "Backup");
      if(fnal.isEmpty()){
	System.out.println("The variable is empty " + fnal.getName());
	return; 
      }
      else{
	System.out.println("The variable is not empty " + fnal.getName());
      }
      fnal.fetchOnLineData(start, stop, "C:B0ILUM[5:5]", "Backup");
      if(fnal.isEmpty()){
	System.out.println("The variable is empty " + fnal.getName());
	return; 
      }
      else{
	System.out.println("The variable is not empty " + fnal.getName());
      }
    }
    
    catch(Exception exception) {
      exception.printStackTrace();
      // System.exit stops the JVM here, so the emptiness check and the read calls after the catch
      // run only when the try block finished normally.
      System.exit(0);
    } 
    // Checked again before the read calls, so getAllValues, getLastIndex and getAllTimes are only
    // reached on a variable that holds data.
    if(fnal.isEmpty()){
      System.out.println("The variable is empty " + fnal.getName());
      return; 
    }
    fnal.getAllValues(0);
    fnal.getLastIndex();
    fnal.getAllTimes(5);
  }
    
  /**
   * Fetches one device over the hour ending now, 3,600,000 ms = 60 × 60 × 1000, and prints its
   * table. Any exception is caught and nothing is printed.
   */
  public void temperature(){
    new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
    try{
      D44Variable tmp = new D44Variable();
      
      //examine an interval
      Date stop = new Date(); // now
      Date start = new Date(stop.getTime()-3600000); 	// one hour ago
      
      tmp.fetchOnLineData(start, stop, "M:OUTTMP", "ArkIv");
      tmp.printTable("", false);
    }
    
    catch(Exception exception) {
    }  
  }
  
  /**
   * Builds the Store from a String rather than an int and reads the fetched scalar with getVal.
   * The returned Variable is assigned back to v before reading.
   */
  public void pauseHepCase(){
    Store s = new Store("3197");
    Case c = new Case("ColliderShot", "Pause HEP");
    Variable v = new Variable(c,"C:CASE");
    v = s.getValueOfVariable(v);
    System.out.println("The value of PauseHEP is: " + v.getVal());
  }
  
  /**
   * Fetches a ten-minute window, 600,000 ms, for element 19 only, then asks for the nearest time
   * to a point after the window, a point before it and a point inside it. For the inside point it
   * also asks for the nearest value.
   */
  public void D44Test(){
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
    
    D44Variable fnal = new D44Variable();
    
    try
      {
	Date stop = df.parse("03/28/2004 01:38:43 (000)");
	Date start = new Date(stop.getTime()-600000); // ten minutes before stop
	fnal.setDebug(true);
	fnal.fetchOnLineData(start, stop, "T:SBDPWS[19:19]", "Backup");

	// get time of end
	Date futureStop = df.parse("03/30/2004 05:38:43 (000)");
	long futureTime = futureStop.getTime();
	// The query time is passed in milliseconds from Date.getTime, while the result is multiplied
	// by 1000 before printing, so the found time comes back in seconds.
	long timestamp = fnal.getTimeNearTime(19, futureTime);
	Date futureDate = new Date(futureTime);
	System.out.println("Looked for: "+futureDate);
	System.out.println("Found     : "+new Date(timestamp*1000));
	System.out.println("");
	    
	// get time of front
	futureStop = df.parse("03/01/2004 05:38:43 (000)");
	futureTime = futureStop.getTime();
	timestamp = fnal.getTimeNearTime(19, futureTime);
	futureDate = new Date(futureTime);
	System.out.println("Looked for: "+futureDate);
	System.out.println("Found     : "+new Date(timestamp*1000));
	System.out.println("");
	
	// get time and value inside the interval
	futureStop = df.parse("03/28/2004 01:29:43 (000)");
	futureTime = futureStop.getTime();
	timestamp = fnal.getTimeNearTime(19, futureTime);
	double value = fnal.getValueNearTime(19, futureTime);
	futureDate = new Date(futureTime);
	System.out.println("Looked for: "+futureDate);
	System.out.println("Found     : "+new Date(timestamp*1000));
	System.out.println("the Value near time is: " + value);
	System.out.println("");
		
	// print the table
	fnal.printTable("", true);	
      }
    
    catch(Exception exception)
      {
	exception.printStackTrace();
      }
    // Runs once, for i = 19, the single element named in the fetch range. It sits after the catch,
    // so it also runs when the fetch failed.
    for(int i = 19; i < 20; i++){
      int length = fnal.getAllTimes(i).length;
      int sizeOfarray = fnal.getAllValues(i).length;
      System.out.println("set " + i + ": times = " + length + 
			 " values = " + sizeOfarray);
    }
  }
  
  /**
   * A tour of D44Variable: fetch the last two hours (7,200,000 ms), stop on a servlet problem or
   * empty data, print the table, list every time and value of element 0, then look up the nearest
   * time and value to a parsed instant and read the first three samples of the first index.
   */
  public void D44Example(){
    
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
    
    try
      {
	D44Variable fnal = new D44Variable();
	fnal.setDebug(true);
	fnal.setDebugDir("C:/SDA/test/D44/example/");
	//examine an interval
	Date stop = new Date(); // now
	Date start = new Date(stop.getTime()-7200000); // two hours ago
	
	System.out.println("Start = "+start.toString());
	System.out.println("Stop = "+stop.toString());    
	fnal.fetchOnLineData(start, stop, "C:B0ILUM[18:18]", "Backup");
	
	
	//check for errors
	if(fnal.servletProblem()){
	  System.out.println("Found Servlet error");
	      return; 
	}
	if(fnal.isEmpty()){
	  System.out.println("Found no data for " + fnal.getName());
	  return; 
	}
	else{
	  System.out.println("No error in " + fnal.getName());
	}
	
	//print the table
	fnal.verbose(false);
	fnal.printTable("", false);
	
	//get the times and respective values
	long[] times = fnal.getAllTimes(0);
	double[] vals = fnal.getAllValues(0);
	
	//display them
	for (int i=0; i<times.length; i++){
	  System.out.println((new Date(times[i]*1000)).toString()+": "+vals[i]);
	}
	//number of values in an index
	System.out.println("Number of Values is : " + fnal.getNumberOfValues(1));
	
	//number of indexes in variable
	System.out.println("Number of Elements is : " + fnal.getNumberOfElements());
	System.out.println("");
	
	//get a value and time near by looking for the nearest neighbor
	String timeToLookFor = "06/24/2002 8:15:00 (000)";
	Date futureDate = df.parse(timeToLookFor);
	System.out.println("The time nearest the time: " + futureDate.getTime() + " is: " + 
			   fnal.getTimeNearTime(5,futureDate.getTime()));
	System.out.println("The value nearest the time: " + futureDate.getTime() + 
			   " is: " + fnal.getValueNearTime(5,futureDate.getTime()));
	System.out.println("");
	//get the first value
	int firstIndex = fnal.getFirstIndex();
	System.out.println("The first value is: " + fnal.getOneValue(firstIndex,0));
	System.out.println("The time of the first value is: " + fnal.getTime(firstIndex,0));
	System.out.println("The relative time of the first value is: " + fnal.getRelativeTime(firstIndex,0));
	System.out.println("The second value is: " + fnal.getOneValue(firstIndex,1));
	System.out.println("The time of the second value is: " + fnal.getTime(firstIndex,1));
	System.out.println("The relative time of the second value is: " + fnal.getRelativeTime(firstIndex,1));
	System.out.println("The third value is: " + fnal.getOneValue(firstIndex,2));
	System.out.println("The time of the third value is: " + fnal.getTime(firstIndex,2));
	System.out.println("The relative time of the third value is: " + fnal.getRelativeTime(firstIndex,2));
	System.out.println();
	
	fnal.printTable("", false);
      }
    catch(Exception exception){
      System.out.println("Failed in main routine.");
      exception.printStackTrace();
    }
    
  }

  /**
   * Filters a store range with two conditions, then reads luminosity and a second device for each
   * store that remains. The six-argument VarInStores constructor is built before the empty check,
   * while the second VarInStores uses the short constructor.
   */
  public void luminosityExample(){
    
    boolean debug = true;
    
    boolean doOffLine = false;
    String testDir = "C:/SDA/test/Test2";
    String offLineFile = "";

    Variable[] condition = new Variable[2];
    condition[0] = new Variable(new Case("ColliderShot", "HEP"), "C:B0ILUM");
    condition[1] = new Variable(new Case("ColliderShot", 6), "A:IBEAMB");

    ValidStores okStores = new ValidStores( 1300, 1507);
    okStores.addCondition(condition[0], 2.0, 2000.0, 1, 0);
    okStores.addCondition(condition[1], 60.0, 300.0, 1, 0);
    
    VarInStores lumInStore = new VarInStores(condition[0], okStores, debug, doOffLine, offLineFile, testDir);
    
    // If no store meets the conditions, the method returns before the second VarInStores is built
    // and before any per-store read.
    if(okStores.getNumStores() == 0){
      System.out.println("no data found");
      return;
    }
    VarInStores protonInStore = new VarInStores(condition[1], okStores);
    
    //to get data from a VarInStores, MUST specify the store for which you 
    //are interested in. 
    Iterator iter = okStores.getValidStores().iterator();
    
    // The loop count and the iterator walk the same collection, so next() is called exactly size()
    // times. The (String) cast requires every stored element to be a String; any other type throws
    // ClassCastException.
    for(int i = 0; i < okStores.getValidStores().size(); i++){
      String storeNum = (String)iter.next();
      
      double value = lumInStore.getOneValueArrayInSet(storeNum, 1, 0);
      // This device is read with getOneValueInSets, by store and set only, while luminosity is
      // read with getOneValueArrayInSet, which also takes an index.
      double proton = protonInStore.getOneValueInSets(storeNum, 1);
      System.out.println("For Store " + storeNum + " luminosity of " + value + " from " + proton + " mA");
    }
  }
  
  /**
   * Fetches two devices over the same parsed window into separate D44Variables, then copies each
   * one's times, relative to its own first sample, and its values into two-row Double arrays. Date
   * parsing has its own try, so a bad date returns before any fetch is attempted.
   */
  public void D44Example2(){
    
    D44Variable fnal = new D44Variable();
    D44Variable fnal2 = new D44Variable();
    
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
    
    Date start;
    Date stop;
    
    try{
      // get two dates
      start = df.parse("07/15/2002 12:00:00 (000)");
      stop = df.parse("07/16/2002 12:00:00 (000)");
    }
    catch(Exception parseException){
      System.out.println("Date parse exception.");
      return;
    }
    
    try{
      fnal.fetchOnLineData(start, stop, "A:IBEAM", "Pbar");
      if(fnal.isEmpty()){
	System.out.println("Found no data for " + fnal.getName());
	return; 
      }

      fnal2.fetchOnLineData(start, stop, "A:STCKRT", "Pbar");
      
      //check for errors
      if(fnal2.isEmpty()){
	System.out.println("Found no data for " + fnal2.getName());
	return; 
      }
      
    }
    catch(Exception retrieveException){
      retrieveException.printStackTrace();
      return;
    }
    
    // fnal should have ibeam data and fnal2 stckrt data
    
    double[] iblenV=fnal.getAllValues(0);
    int iblen=iblenV.length;
    double[] stcklenV=fnal2.getAllValues(0);
    int stcklen=stcklenV.length;
    // The arrays are sized to the longer series. For example, 120 and 80 samples give a width of
    // 120, and the last 40 slots of the shorter row stay null.
    int arraylen=0;
    if(stcklen>iblen){arraylen=stcklen;}
    else{arraylen=iblen;}
    Double[][] dataout=new Double[2][arraylen];
    Double[][] datain=new Double[2][arraylen];
    System.out.println("iblen = " + iblen + " stcklen = " + stcklen);
    
    for(int i=0;i<iblen;i++){
      System.out.println("Ibeam: Time "+fnal.getTime(i)+" mA  "+iblenV[i]);
      // Subtracting getTime(0) makes the first entry 0 and every later one the offset from it.
      dataout[0][i] = new Double((double) (fnal.getTime(i)-fnal.getTime(0)));
      datain[0][i] = new Double(iblenV[i]);
    }
    for(int i=0;i<stcklen;i++){
      System.out.println("Stckrt: Time "+fnal2.getTime(i)+" mA/hour "+stcklenV[i]);
      dataout[1][i] = new Double((double) (fnal2.getTime(i)-fnal2.getTime(0)));
      datain[1][i] = new Double(stcklenV[i]);
    }
  }

  /**
   * Prints index 289 of sets 1 through 36 of one variable, fetched under a named Case.
   */
  public void lorenzoTest(){
    Store s = new Store(1624);
    Case c = new Case ("ColliderShot", "Inject Protons");
    Variable v = s.getValueOfVariable(new Variable(c, "I:WHEP03"));
    // Sets are numbered from 1 here and the bound is inclusive, so exactly 36 reads are made.
    for(int j = 1; j <= 36; j++){
      double E = v.getOneValueArrayInSet(j, 289);
      System.out.println(" E[" + j + "][289] is: " + E);
    }
  }

  /**
   * The Case name contains a colon. isDefined is checked before fetching, so an unknown case
   * prints a message instead of triggering a fetch.
   */
  public void lorenzoTest2(){
    Store s = new Store(1624);
    Case c = new Case ("ColliderShot", "Inject Protons: Booster to MI");
    if(c.isDefined){
      Variable v = s.getValueOfVariable(new Variable(c, "I:WHEP02"));
      for(int j = 1; j <= 36; j++){
	double go = v.getOneValueArrayInSet(j, 144);
	System.out.println(go);
      }
    }
    else{
      System.out.println("The case :ColliderShot:Inject Protons: Booster to MI is not defined");
    }
  }

  /**
   * getPbarTransferShot returns another Store, whose name is printed.
   */
  public void getAPbarTransferShot(int storeNumber){
    Store s = new Store(storeNumber);
    Store copy = s.getPbarTransferShot();
    System.out.println("The PbarTransferShot is: " + copy.getName());

    new Case("PbarTransferShot", "Transfer pbars from Accum to MI");
    
  }

  /**
   * Converts a store number into the matching transfer shot number through Utilities, then builds
   * the Store from that number. The variable is fetched only when the Case is defined.
   */
  public void pBarTransfer(){
    Utilities utilities = new Utilities();
    int store = 1737;
    int pbarshotnumber = utilities.getPbarTransferShotNumber(store);
    
    Store s = new Store(pbarshotnumber);
    s.debug = true;
    String testDir = "C:/SDA/test/Test1/";
    s.testDir = testDir;
    
    Case c = new Case("PbarTransferShot", "Transfer pbars from Accum to MI");
    if(c.isDefined){
      Variable v = s.getValueOfVariable(new Variable(c, "G:SCTIME"));
      System.out.println("Is the var empty? " + v.isEmpty());
      System.out.println("Is there an error? " + v.hasError());
      v.printDebugInfo("");
    }
    else{
      System.out.println("The case:PbarTransferShot, Set up: is not defined");
    }
  }

  /**
   * deviceList is given null, a store number, a case name and -1. Its result exposes
   * getRootElement, which is handed together with a fresh buffer from allocateXMLBuffer to
   * printDebugInfo for printing.
   */
  public void deviceListTest(){
    Utilities u = new Utilities();
    u.printDebugInfo("", false, "deviceList",
		     u.deviceList(null, 1737, "Proton Injection porch", -1).getRootElement(),
		     u.allocateXMLBuffer());
  }

  /**
   * Prints a current variable beside its replacement with a per-row delta. The scale applied to
   * the current value depends on its shape: ×100 for scalar-in-sets, ×2 for arrays. A variable of
   * any other shape prints nothing.
   */
  private void printComparison(Variable current, Variable replacement, PrintStream out){
    // Minimum and maximum fraction digits are both 2, so every number prints with exactly two
    // decimals. For example, a current value of 0.1234 becomes 12.34, a replacement of 12.3 prints
    // 12.30, and the delta prints 0.04.
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);
    if(current.isScalarInSets()){
      out.println("The current device : " + current.getCaseName() + " --> " +
		  current.getName() + " *100");
      out.println("The replacement device: " + replacement.getCaseName() + " --> " +
		  replacement.getName());
      // Compares the fixed sets 1 through 9, whatever the set count of either variable is.
      for(int i = 1; i <= 9; i++){
	String value1 = nf.format(current.getOneValueInSets(i) * 100) ;
	String value2 = nf.format(replacement.getOneValueInSets(i));
	String delta = nf.format((current.getOneValueInSets(i) * 100) - replacement.getOneValueInSets(i));
	out.println("set# " + i + " current value = " + value1  + "\t\t replacement = " + 
		    value2 + "\t\t delta = " + delta);
      }
    }
    else if(current.isArray()){
      out.println("The current device : " + current.getCaseName() + " --> " +
		  current.getName() + "*2");
      out.println("The replacement device: " + replacement.getCaseName() + " --> " +
		  replacement.getName());
      // The bound comes from the current variable only, and the replacement is read at the same
      // indexes.
      for(int i = 0; i < current.getSizeArray(); i++){
	String value1 = nf.format(current.getOneValueArray(i) * 2);
	String value2 = nf.format(replacement.getOneValueArray(i));
	String delta = nf.format((current.getOneValueArray(i) * 2) - replacement.getOneValueArray(i));
	out.println("index# " + i + " current value = " + value1  + "\t\treplacement = " + 
		    value2 + "\t\t delta = " + delta);
      }
    }
  }


  /**
   * Writes three comparisons to a text file, each pairing a current device with its replacement,
   * two of them drawn from the transfer shot store. Output starts as System.out and is switched to
   * the file only when the stream opens; if opening fails, the trace is printed and output stays
   * on the console.
   */
  public void replaceDevice(){
    PrintStream out = System.out;
    try{
      File file = new File("C:/SDA/test/Test1/replace.txt");
      FileOutputStream fos = new FileOutputStream(file);
      out = new PrintStream(fos);
    }
    catch(Exception e){
      e.printStackTrace();
    }
    int collider = 1748;

    //create a store object
    Store s = new Store(collider);

    // The transfer shot number is looked up from the collider store number, so the replacement
    // variables come from a different Store than the current ones.
    int pbarshot = (new Utilities()).getPbarTransferShotNumber(collider);
    Store pbarStore = new Store(pbarshot);

    //setup a case for C:PNGSUM
    Case injectionPorch = new Case("ColliderShot", "Proton Injection porch");
    //create a Variable
    Variable currentVariable = new Variable(injectionPorch, "C:PNGSUM");
    //fetch the data
    s.getValueOfVariable(currentVariable);

    //setup a case for C:FBIPNG
    Variable replacement = new Variable(new Case("ColliderShot", "Proton Injection porch"),
					"C:FBIPNG");
    // The return value of getValueOfVariable is not kept, so printComparison relies on
    // currentVariable and replacement being filled in place.
    s.getValueOfVariable(replacement);
    printComparison(currentVariable, replacement, out);
	   
    //compare the pbar injection against the pbar transfer shot
    currentVariable = new Variable(new Case("ColliderShot",
					    "Inject Pbars"), "I:IBEAM3");
    replacement = new Variable(new Case("PbarTransferShot",
					"Transfer pbars from Accum to MI"), "I:IBEAMS");
    s.getValueOfVariable(currentVariable);
    pbarStore.getValueOfVariable(replacement);

    printComparison(currentVariable, replacement, out);
	   
    //now check pbar
    currentVariable = new Variable(new Case("ColliderShot",
					    "Inject Pbars"), "I:IBEAM6");
    s.getValueOfVariable(currentVariable);
    replacement = new Variable(new Case("PbarTransferShot",
					"Accelerate pbars in the MI"), "I:IBEAMS");
    pbarStore.getValueOfVariable(replacement);
    printComparison(currentVariable, replacement, out);
  }
  
  /**
   * Averages a vector that holds NaN at positions 0 and 2. The three finite entries sum to 282.78
   * and their mean is 94.26; a plain floating-point sum including NaN would give NaN.
   */
  public void newAverage(){
    Utilities util = new Utilities();
    double[] array = new double[5];
    array[0] = Double.NaN;
    array[1] = 6.14;
    array[2] = Double.NaN;
    array[3] = 19.69;
    array[4] = 256.95;
    double average = util.averageVector(array, true, true);
    System.out.println("The Average is : " + average);
  }

  public void testStoreForDate(){    
    try{
      String dateString = "Apr-09-2003";
      // Pattern MMM-dd-yyyy reads a month abbreviation, which SimpleDateFormat matches against the
      // default locale's month names.
      SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
      Date date = sdf.parse(dateString);
      
      int store = (new Utilities()).findStoreForDate(date);
      System.out.println("The store for " + dateString + " is: " + store);
    }
    catch(Exception e){
      e.printStackTrace();
    }
    return;
  }
  
  /**
   * Looks up the transfer shot number for a fixed store and prints it; any exception is printed
   * and the method returns normally.
   */
  public void testPbarTransferShot(){
    try{
      int storeNumber = 1764;
      int number = (new Utilities()).getPbarTransferShotNumber(storeNumber);
      System.out.println("the PBarSHot number is : " + number);
    }
    catch(Exception e){
      e.printStackTrace();
    }
    return;
  }

  /**
   * Fetches a scalar case variable for one store and reads it with getVal, assigning the returned
   * Variable back to v first.
   */
  public void testPauseHep(){
    Case c = new Case("ColliderShot", "Pause HEP");
    Variable v = new Variable(c, "C:CASE");
    int storeNumber = 1779;
    Store s = new Store(storeNumber);
    s.debug = true;
    String testDir = "C:/SDA/test/Test1/";
    s.testDir = testDir;

    v = s.getValueOfVariable(v);
    double value = v.getVal();
    System.out.println("The value is " + value);
    return;
  }



  /**
   * The checks treat the table from buildCaseList as mapping alias strings to case names: names
   * are looked up with containsValue, aliases with containsKey.
   */
  public void caseList(){
    String lookFor = "HEP";
    int alias = 4;
    Hashtable caseList = Case.buildCaseList("ColliderShot");
    if(caseList.containsValue(lookFor)){
      System.out.println(lookFor + " is a valid case. ");
    }
    // The int alias is turned into a String first, because Hashtable compares keys with equals,
    // and an Integer 4 never equals the String "4".
    if(caseList.containsKey(new String("" + alias))){
      System.out.println(alias + " is a valid case alias. ");
    }
    return;
  }

  /**
   * Builds Cases from every pairing of a known and an unknown family name with an int alias or a
   * String name, printing isDefined for each, so construction itself does not throw on an unknown
   * case.
   */
  public void invalidCase(){
    Case t = new Case("ColliderShot", 77);
    System.out.println("Is defined ? " + t.isDefined);
    t = new Case("wrong", 77);
    System.out.println("Is defined ? " + t.isDefined);
    t = new Case("ColliderShot", "77");
    System.out.println("Is defined ? " + t.isDefined);
    t = new Case("wrong", "77");
    System.out.println("Is defined ? " + t.isDefined);
    t = new Case("ColliderShot", 14);
    System.out.println("Is defined ? " + t.isDefined);
    return;
  }

  /**
   * Fetches three variables in one call, then reads each one according to its shape. value keeps
   * the previous result when none of the four shape tests matches, so such a variable prints the
   * value left by the earlier one.
   */
  public void variablesForOneStore(int storeNumber){
    Variable [] variables = new Variable[3];
    variables[0] = new Variable(new Case("ColliderShot", "HEP"), "C:B0ILUM");
    variables[1] = new Variable(new Case("ColliderShot", "HEP"), "C:CASE");
    variables[2] = new Variable(new Case("ColliderShot", "Inject Pbars"), "C:CASE");
    Store s = new Store(storeNumber);
    //here is where the store gets the data.
    s.getValueOfVariables(variables);
    int in = 50;
    int set = 30;
    double value = 0;
    // The shape tests run in a fixed order, array, scalar, array-in-sets, scalar-in-sets, and only
    // the first match is read.
    for(int i = 0; i < variables.length; i++){
      if(variables[i].isArray()){
	//get data by index
	value = variables[i].getOneValueArray(in);
      }
      else if(variables[i].isScalar()){
	//get a scalar value
	value = variables[i].getVal();
      }
      else if(variables[i].isArrayInSets()){
	//get data by set and index.
	value = variables[i].getOneValueArrayInSet(set, in);
      }
      else if(variables[i].isScalarInSets()){
	//get the value of set 1
	value = variables[i].getOneValueInSets(1);
      }
      
      System.out.println("The value of " + variables[i].getName() + " is: " + 
			 value);
    }
    
    // This variable is fetched on its own and read at set 1. The return value of
    // getValueOfVariable is not kept, so the read relies on vCase being filled in place.
    Variable vCase = new Variable(new Case("ColliderShot", "HEP"), "C:CASE");
    s.getValueOfVariable(vCase);
    value = vCase.getOneValueInSets(1);
    System.out.println("The value of " + vCase.getName() + " is: " + value );
  }
  
  /**
   * Fetches one device for a sequence number and Case with the last argument 100, checks for an
   * error before checking for emptiness, prints the table, then looks up the nearest time and
   * value to a time given as a double.
   */
  public void SnapShotTest(){
    SnapShotFTPVariable varSnp=new SnapShotFTPVariable();
    Case c=new Case("ColliderShot","Inject Protons");
    new Case("ColliderShot","Acceleration");
    varSnp.offLine = false;
    varSnp.setDebug(true);
    int whichSequence = 2321;
    varSnp.verbose(false);
    varSnp.fetchOnLineData("C:FBIPNG", whichSequence, c,100);
    if(varSnp.hasError()){
      System.out.println("Error is: " + varSnp.getError().getACNetError());
      return;
    }
    if(varSnp.isEmpty()){
      System.out.println("Variable is empty");
      return;
    }
    else{
      varSnp.printTable("", false);
    }
    double timeToSearchFor = 1026013698;
    System.out.println("The time near time 1026013698 = " + 
		       varSnp.getTimeNearTime(timeToSearchFor));
    System.out.println("The value near time 1026013698 = " + 
		       varSnp.getValueNearTime(timeToSearchFor));
  }
  
  /**
   * Fetches one device like SnapShotTest, but with last argument 101, then reads a single time,
   * nearest-time lookups and the full time and value tables.
   */
  public void FTPTest(){
    SnapShotFTPVariable varSnp=new SnapShotFTPVariable();
    Case c=new Case("ColliderShot","Pbar Injection porch");
    varSnp.offLine = false;
    varSnp.setDebug(true);
    int whichSequence = 2321;
    varSnp.verbose(false);
    varSnp.fetchOnLineData("T:IBEAM", whichSequence, c,101);
    if(varSnp.hasError()){
      System.out.println("Error is: " + varSnp.getError().getACNetError());
      return;
    }
    if(varSnp.isEmpty()){
      System.out.println("Variable is empty");
      return;
    }

    System.out.println("The time for time findex 7 = " + varSnp.getTime(7));
    
    double timeToSearchFor = 1034471466;
    System.out.println("The time near time 1034471466 = " + 
		       varSnp.getTimeNearTime(timeToSearchFor));
    System.out.println("The value near time 1034471466 = " + 
		       varSnp.getValueNearTime(timeToSearchFor));
    
    //get the array of times.
    double [][] times = varSnp.getAllTimes();
    // Each row's own length bounds the inner loop, so rows of different lengths are walked without
    // going out of range.
    for(int i = 0; i < times.length; i++){
      for(int j = 0; j < times[i].length; j++){
	System.out.println("Time of [" + i + "][" + j + "] is " + times[i][j]);
      }
    }

    //get the array of values
    double [][] values = varSnp.getAllValues();
    for(int i = 0; i < values.length; i++){
      for(int j = 0; j < values[i].length; j++){
	System.out.println("Value of [" + i + "][" + j + "] is " + values[i][j]);
      }
    }
  }

  /**
   * Fetches one device for sequence 1 and prints its table only when data came back.
   */
  public void SnapTestBOPLoss(){
    SnapShotFTPVariable varSnp=new SnapShotFTPVariable();
    varSnp.setDebug(true);
    varSnp.fetchOnLineData("C:B0PLOS",1, (new Case("ColliderShot", "Squeeze")),100);
    if(varSnp.isEmpty()){
      System.out.println(" No Data  For Proton Loss...");
      return;
    }
    varSnp.printTable("",false);
  }
  /**
   * Collects luminosity from set 1, index 0 for each store in an inclusive range, skipping stores
   * with no data, and charts store number against value. The range gives 1896 - 1875 + 1 = 22
   * slots.
   */
  public void chartExample(){
    int startStore = 1875;//first store
    int endStore = 1896;//last store
    double [][] luminosity = new double[2][endStore - startStore + 1];//one set of coordiantes
    double lum = 0;
    int count = 0;
    Store s = null;
    Variable hep = null;
    Case c = new Case("ColliderShot", "HEP");
    for(int i = startStore; i <= endStore; i++){
      s = new Store(i);
      s.debug = true;
      //get the variable
      hep = new Variable(c, "C:B0ILUM");
      hep = s.getValueOfVariable(hep);
      if(!hep.isEmpty()){
	//get the value
	lum = hep.getOneValueArrayInSet(1, 0);
	System.out.println("Luminosity at store " + i + " is " + lum);
	luminosity[0][count] = i;
	// The post-increment writes the store number and the value into the same slot before count
	// moves on.
	luminosity[1][count++] = lum;
      }
    }
    //create the series
    double [][] array = new double[2][count];
    for(int i = 0; i < count; i++){
      array[0][i] = luminosity[0][i];
      array[1][i] = luminosity[1][i];
    }
    String title = "Luminosity for stores: " + startStore + " to " + endStore;
    ChartMaker chart = new ChartMaker();
    JFreeChart jfchart = chart.buildChart(array, title, "CDF", "store #",
					  "Luminosity in inverse Pico Barns");
    chart.draw(jfchart);
    // The chart is shown with draw and also written as a 600 × 400 JPEG under the given file name.
    chart.saveAsJPEG(jfchart, "LuminosityOverStores.jpg", 600, 400);
  }

  /**
   * Same fetch-and-inspect flow as pBarTransfer, but with a Case from a different family and a
   * small store number. The variable is fetched only when the Case is defined.
   */
  public void recycler(){
    int collider = 78;
    new Utilities();
    Store u = new Store(collider);
    
    u.debug = true;
    String testDir = "C:/SDA/test/Test1/";
    u.testDir = testDir;
    
    Case c = new Case("RecyclerShot", "Pbar Transfer Shot from RR to MI");
    if(c.isDefined){
      Variable v = u.getValueOfVariable(new Variable(c, "R:CASE"));
      System.out.println("Is the var empty? " + v.isEmpty());
      System.out.println("Is there an error? " + v.hasError());
      v.printDebugInfo("");
    }
    else{
      System.out.println("The case:RecyclerShot, Pbar Transfer Shot from MI to RR: is not defined");
    }
  }

  /**
   * Reports an undefined Case but still goes on to fetch, so hasError is what signals the failed
   * lookup.
   */
  public void caseError(){
    String alias = "2318";
    Store s = new Store(alias);

    Case c = new Case("ColliderShot", "Inject Protons");
    if(!c.isDefined){
      System.out.println("Case is not defined.");
    }
    boolean problems = s.getValueOfVariable(new Variable(c, "C:CASE")).hasError();
    if(problems){
      System.out.println("ERROR: Can not fine C:CASE");
    }
  }
  /**
   * Fetches one variable for a store built from a String and prints whether any error was
   * recorded.
   */
  public void store2420(){
    String alias = "2420";
    Store s = new Store(alias);
    s.debug = true;
    Case c = new Case("ColliderShot", "HEP");
    if(!c.isDefined){
      System.out.println("Case is not defined.");
    }
    boolean problems = s.getValueOfVariable(new Variable(c, "C:B0ILUM")).hasError();
    if(problems){
      System.out.println("ERROR");
    }
    else{
      System.out.println("no error");
    }
  }
  /**
   * Fetches a one-minute window that starts now, so stop is now + 60,000 ms. Both an error and an
   * empty result print getError().getACNetError(), and printTable runs afterwards in every case
   * that does not throw.
   */
  public void harrys_code(){
    Date start;
    Date stop;
    long MINUTE = 60000;
    long DURATION = 1*MINUTE;
    
    new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");

    start = new Date();
    stop = new Date();
    long now = start.getTime();
    stop.setTime(now + DURATION);
    System.out.println("Start time is: " + start.toString());
    System.out.println("Stop time is: " + stop.toString());

    D44Variable fnal = new D44Variable();
    fnal.setDebug(true);
    fnal.setDebugDir("C:/SDA/test/tester/");
    try {
      String var = "T:SLHRTB[0:0]";
      String aliasName = "Inst3";
      fnal.fetchOnLineData(start, stop, var, aliasName);

      //check for errors
      if(fnal.hasError()){
	System.out.println(fnal.getError().getACNetError());
      }
      else if(fnal.isEmpty()){
	System.out.println(fnal.getError().getACNetError());
      }
      fnal.printTable("", false);
    }
    catch(Exception e){
      e.printStackTrace();
      System.out.println("Problems with fetchOnLineData");
    }
  }

  /**
   * The range is inclusive; when start is greater than end, nothing is printed.
   */
  public void storeComplete(int start, int end){
    for(int num = start; num <= end; num++){
      Store s = new Store(num);
      System.out.print("Store: " + num);
      System.out.print(" complete: " + s.isComplete());
      System.out.print(" ,valid: " + s.isValid() + "\n\n");
    }
  }

  /**
   * Fetches elements 0 through 36 over the 150 minutes ending at a parsed instant and writes the
   * table to a named file, then fetches the same device through a Store so the two sources can be
   * set side by side.
   */
  public void d44DiffTest(){
    System.out.println("Now in buildD44Test");
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
    
    D44Variable fnal = new D44Variable();
    fnal.setDebug(true);
    fnal.setDebugDir("C:/SDA/test/D44/example/");
    int storeNumber = 2985;
    Store store = new Store(storeNumber);
    Variable hep = new Variable(new Case("ColliderShot", "HEP"), "C:B0ILUM");
    String outDir = "D44Test.txt";
    try{
      //examine an interval of two and a half hours
      Date query = df.parse("09/04/2003 4:00:00 (000)");
      // MINUTE × 150 = 9,000,000 ms, which is two and a half hours, and start is that far before
      // the query time.
      long MS = MINUTE*150;
      Date start = new Date(query.getTime() - MS);
      fnal.fetchOnLineData(start, query, "C:B0ILUM[0:36]", "Backup");
      fnal.printTable(outDir, true);
      store.getValueOfVariable(hep);
      
    }
    catch(Exception exception)
      {
	exception.printStackTrace();
      }  
  }

  /**
   * Builds Cases from differently spelled and capitalised names and prints the name and alias each
   * one resolves to.
   */
  public void testCase(){
    new Store("3277");
    Case c = new Case("ColliderShot", "Proton injection tune up");
    System.out.println("The case name is: " + c.name);
    System.out.println("The case number: " + c.getCaseAlias());

    c = new Case("ColliderShot", "Proton injection Tuneup");
    System.out.println("The case name is: " + c.name);
    System.out.println("The case number: " + c.getCaseAlias());

    c = new Case("ColliderShot", "pause hep");
    System.out.println("The case name is: " + c.name);
    System.out.println("The case number: " + c.getCaseAlias());

    c = new Case("ColliderShot", "PAUSEhep");
    System.out.println("The case name is: " + c.name);
    System.out.println("The case number: " + c.getCaseAlias());
    
  }
  /**
   * Prints the start, duration, validity and completeness of a store. The Case is only checked for
   * being defined and is not used for a fetch.
   */
  public void storeTimes(int storeNumber){
    Store s = new Store(storeNumber);
    Case c = new Case("ColliderShot", "HEP");
    if(!c.isDefined){
      System.out.println("Case is not defined.");
    }
    System.out.println("Store " + storeNumber + " started at: " + s.getStart());
    System.out.println("Store " + storeNumber + " lasted for: " + s.getDuration());
    System.out.println("Store " + storeNumber + " is valid: " + s.isValid());
    System.out.println("Store " + storeNumber + " is complete: " + s.isComplete());
  }

  /**
   * Looks for the first set whose index 0 value exceeds 0.5, then prints the date of set 1. Sets
   * are read from 1 up to, but not including, numSets.
   */
  public void checkSetTimes(int storeNumber){
    Store s = new Store(storeNumber);
    
    Case c = new Case("ColliderShot", "HEP");
    Variable b0ilum = new Variable(c, "C:B0ILUM");
    b0ilum = s.getValueOfVariable(b0ilum);
    Variable d0ilum = new Variable(c, "C:D0ILUM");
    s.getValueOfVariable(d0ilum);
    int numSets = b0ilum.numSets();
    int sequence = -1;
    
    //find the first set that has B0ILUM > 0.5
    for(int i = 1; i < numSets; i++){
      double val = b0ilum.getOneValueArrayInSet(i, 0);
      // For example, values 0.2 in set 1 and 0.7 in set 2 stop the loop with sequence = 2; if no
      // set qualifies, sequence stays -1.
      if(val > 0.5){
	sequence = i;
	break;
      }
    }

    long date = b0ilum.getDateInASet(1);
    System.out.println("The date in set 1 for store " + storeNumber + " is: " + new Date(date));
  }

  /**
   * Builds two Variables for the same device but fetches only the first.
   */
  public void notReadTest(int collider){
    Store s = new Store(collider);
    
    Case c = new Case("ColliderShot", "HEP");
    Variable b0ilum = new Variable(c, "C:B0ILUM");
    Variable d0ilum = new Variable(c, "C:B0ILUM");
    s.getValueOfVariable(b0ilum);
  }
  
  /**
   * Fetches six devices under one Case in order and returns at the first one that comes back
   * empty, so a later device is fetched only if every earlier one had data. Each fetch wraps a
   * fresh Variable.
   */
  public void restructureTiming(){
    Store s = new Store(2985);

    Case pbarInjection = new Case("ColliderShot", "Inject Pbars");
    new Date();

    if(s.getValueOfVariable(new Variable(pbarInjection, "A:IBEAMB")).isEmpty()){
      return;
    }

    if(s.getValueOfVariable(new Variable(pbarInjection, "A:IBEAM2")).isEmpty()){
      return;
    }

    if(s.getValueOfVariable(new Variable(pbarInjection, "I:A1ING")).isEmpty()){
      return;
    }

    if(s.getValueOfVariable(new Variable(pbarInjection, "I:A2ING")).isEmpty()){
      return;
    }

    if(s.getValueOfVariable(new Variable(pbarInjection, "I:A3ING")).isEmpty()){
      return;
    }

    if(s.getValueOfVariable(new Variable(pbarInjection, "I:A4ING")).isEmpty()){
      return;
    }
  }
  /**
   * Sorts set-selection strings into single number, range, collection, LAST or ALL, using
   * String.matches, which must match the whole string. The tests run in order and the first match
   * wins. A string that fits none of them gets a usage message, and the process exits.
   */
  public static void patternTester(){
    String patterns [] = {
      "1,3,5",
      "1,3",
      "1 - 5",
      "1:5",
      "10 : 15",
      "3  ", 
      "33  ", 
      "65", 
      Variable.ALL, 
      Variable.LAST, 
      "23141234 435"};

    String tmp = "";
    for(int i = 0; i < patterns.length; i++){
      System.out.print("The string " + patterns[i] + ": \t\t");
      // Only this form allows spaces around the digits, so "3  " counts as a single number. The
      // range form needs digits at both ends, with optional spaces around - or :, so both "1 - 5"
      // and "10 : 15" match it.
      if(patterns[i].matches("\\s*\\d+\\s*")){
	System.out.println("found single number");
      }
      else if(patterns[i].matches("\\d+\\s*(-|:)\\s*\\d+")){
	System.out.println("found range");
      }
      else if(patterns[i].matches("\\d+(\\s*,\\s*\\d+)+")){
	System.out.println("found collection");
      }
      else if(patterns[i].matches(Variable.LAST)){
	System.out.println("found " + Variable.LAST);
      }
      else if(patterns[i].matches(Variable.ALL)){
	System.out.println("found " + Variable.ALL);
      }
      else{
	tmp = "\nThe specified set paramter \"" + patterns[i] + "\" is incorrect. ";
	tmp = tmp + "\nPlease use the syntax:\n \t\"n\" for a single number,\n\t\"n-m\" for a range";
	tmp = tmp + " \n\t\"n,m,o,p\" for a collection\n\t\"Variable.LAST\" for the last set\n\t\"";
	tmp = tmp + "Variable.ALL\" for all sets\n";
	System.out.println(tmp);
	// Exiting with -1 ends the JVM, so the remaining patterns are never tested and no caller gets
	// control back.
	System.exit(-1);
      }
    }
  }

  /**
   * Runs one example and prints the elapsed wall-clock time in milliseconds, then calls
   * System.exit(0), which ends the process even if other threads are still running.
   */
  public static void main(String[] args){
    Tester t = new Tester();
    long now = System.currentTimeMillis();
    int storeNumber = 4044;
    t.specifySetsAndIndecies(storeNumber);
    
    System.out.println("Time it took: " + (System.currentTimeMillis() - now));
    System.exit(0);
  }
}
