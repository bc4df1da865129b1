/*
 * Supplies alpha, beta and dispersion lattice functions for a detector, either from
 * GetLatticeValuesViaXML lookups or from a hard-wired table. The lookups sit in one static map
 * shared by every instance and keyed by GetLatticeValuesViaXML.predictLatticeID, so the
 * constructors and setters mostly fill that map before getLatticeFunctions reads it. When no entry
 * exists for an accelerator and case, getLatticeHash builds one on demand. Once an entry is
 * present it is reused until reset() clears the map for all instances. setUseXMLDataBase(false)
 * sends getLatticeFunctions to getLFHardWired instead.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osdaphysics.AccelerationState;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class LatticeFunctionFactory
{
  
  /**
   * Whether lattice functions are taken from the database rather than
   * from the hard-wired values.
   */
  private boolean _useXMLDataBase = true;
  
  /**
   * Static, so an entry loaded by one factory is seen by every other. An id maps to at most one
   * lookup object, and a later load with the same id replaces the earlier one.
   */
  private static HashMap<Integer, GetLatticeValuesViaXML> latticeHash = new HashMap<Integer, GetLatticeValuesViaXML>();

  /** Debugging print-outs. */
  protected static Debug dp = new Debug(0);
  
  /**
   * If you use this constructor, the database will be polled for the lattice function
   * corresponding to the current time.
   */
  public LatticeFunctionFactory() {
    // The date-based constructors fill only the key predictLatticeID(null, null). Entries for
    // specific accelerator and case keys are still built lazily on first request.
    retrieveLatticeHash(new Date());
    }
  public LatticeFunctionFactory(Store s) {
    // A null store throws NullPointerException here because getStart is called directly, unlike
    // setStore, which falls back to the current time.
    retrieveLatticeHash(s.getStart());
    }
  public LatticeFunctionFactory(Date d) {
    retrieveLatticeHash(d);
    }
  /**
   * Builds the entry for this accelerator and case at once from the given store, replacing any
   * entry already held under that id.
   */
  public LatticeFunctionFactory(Store s, Accelerator a, Case c) {
    retrieveLatticeHash(s, a, c);
    }
  
  public void setAcceleratorState(AcceleratorState as) {
    // The returned lookup is discarded. The call only ensures the map holds an entry for this
    // state's accelerator and case, loading it from the state's store if it is missing.
    getLatticeHash(as.getStore(), as.getCase(), as.getAccelerator());
    }
  public void setStore(Store s) {
    // A null store falls back to the current time rather than failing.
    if (s == null) {
      setDate(new Date());
      }
    else {
      setDate(s.getStart());
      }
    }
  public void setDate(Date d) {
    // Replaces only the entry keyed by null accelerator and case. Entries already cached for
    // specific accelerator and case keys keep their earlier data.
    retrieveLatticeHash(d);
    }
  
  public void setUseXMLDataBase(boolean v) {
    _useXMLDataBase = v;
    if (! _useXMLDataBase) {
      dp.println(1,
          "Using hard-wired lattice functions!  " + 
          "Please use the Database-based lattice functions in the future."
        );
      }
    }
  /**
   * No store is passed, so a missing entry for this accelerator and case is built with a null
   * store. The hard-wired path also gets a null store and therefore uses the last store.
   */
  public LatticeFunctions getLatticeFunctions(Detector aDetector, Case aCase, Accelerator anAccelerator)
      {
    if (_useXMLDataBase) {
      return (getLatticeHash((Store) null, aCase, anAccelerator)
        .getLatticeFunctions(aCase, anAccelerator, aDetector));
      }
    else {
      return (getLFHardWired(aDetector, aCase, anAccelerator, null));
      }
    }

  public LatticeFunctions getLatticeFunctions(Detector aDetector, AcceleratorState obj)
      {
    // Unlike the three-argument form, a missing entry here is built from the state's own store.
    if (_useXMLDataBase) {
      LatticeFunctions f = getLatticeHash(obj.getStore(), obj.getCase(), obj.getAccelerator())
              .getLatticeFunctions(obj.getCase(), obj.getAccelerator(), aDetector);
      dp.pln(3, "Returning this lattice function: '" + f + "', " + 
          "Accelerator='" + obj.getAccelerator().getName() + "', " + 
          "Case='" + obj.getCase().name + "'");
      return f;
      }
    else {
      return (getLFHardWired(aDetector, obj.getCase(), obj.getAccelerator(), null));
      }
    }

  /**
   * Returns the cached lookup for the accelerator and case id, calling retrieveLatticeHash only
   * when it is absent. The store argument therefore has no effect whenever an entry already
   * exists.
   */
  private GetLatticeValuesViaXML getLatticeHash(Store store, Case aCase, Accelerator anAccelerator) {
    int id = GetLatticeValuesViaXML.predictLatticeID(anAccelerator, aCase);
    if (! latticeHash.containsKey(id)) {
      retrieveLatticeHash(store, anAccelerator, aCase)
          ;
      }
    return latticeHash.get(id);
    }
  
  private void retrieveLatticeHash(Store s, Accelerator a, Case c) {
    int id = GetLatticeValuesViaXML.predictLatticeID(a, c);
    latticeHash.put(id, new GetLatticeValuesViaXML(s, a, c)); 
    }
  private void retrieveLatticeHash(Date d) {
    int id = GetLatticeValuesViaXML.predictLatticeID(null, null);
    latticeHash.put(id, new GetLatticeValuesViaXML(d)); 
    }
  /**
   * Clears the static map, so this affects every factory instance, and the next request for any
   * key reloads it.
   */
  public void reset() {
    latticeHash.clear();
    }
    
  /**
   * Static flag cleared after the first hard-wired call, so the warning below prints once per JVM,
   * not once per instance.
   */
  private static boolean _youNumbskull = true;
  
  /**
   * Hard-wired lattice functions for the Tevatron detectors.
   */
  private LatticeFunctions getLFHardWired(Detector aDetector, Case aCase, Accelerator anAccelerator, Store aStore) {
    if (_youNumbskull) {
      System.out.println("LatticeFunctionFactory: Using hard-wired lattice functions!" + 
        "  This mechanism is no longer supported.");
      _youNumbskull = false;
      }
    
    // Stays null for any accelerator, alias, detector or plane not matched below, so callers can
    // receive null. The two-argument LatticeFunctions built here leave alpha NaN and the plane
    // undefined.
    LatticeFunctions latticeFunctions = null;
    int caseAlias = aCase.getCaseAlias();
    // Both callers in this class pass null, so values are always chosen for Store.lastStore().
    if (aStore == null)
      aStore = new Store(Store.lastStore());  // default behavior
    int intStore = aStore.getNumber();
    if (anAccelerator.equals("TEVATRON")) {
      // The case alias splits into two ranges. Aliases 4 to 10 use one fixed set. Aliases 11 to 15
      // use a second set, in which the E11 and E17 flying wires also depend on the store number.
      // Any other alias logs and returns null.
      if ((caseAlias >= 4) && 
          (caseAlias <= 10)) {
        if (aDetector.equals("FLYING_WIRE_E11")) {
          if (aDetector.isHorizontal())
            latticeFunctions = new LatticeFunctions(86.904, 2.88);
          else if (aDetector.isVertical())
            latticeFunctions = new LatticeFunctions(101.284, -0.09);
          }
        else if (aDetector.equals("FLYING_WIRE_E17")) {
          // E17 has only a horizontal entry, so a vertical E17 detector yields null.
          if (aDetector.isHorizontal())
            latticeFunctions = new LatticeFunctions(67.6, 4.5);
          }
        else if (aDetector.equals("SYNC_LIGHT_PROTON")) {
          if (aDetector.isHorizontal())
            latticeFunctions = new LatticeFunctions(49.614, 1.93);
          else if (aDetector.isVertical())
            latticeFunctions = new LatticeFunctions(108.202, -0.243);
          }
        else if (aDetector.equals("SYNC_LIGHT_PBAR")) {
          if (aDetector.isHorizontal())
            latticeFunctions = new LatticeFunctions(31.921, 1.477);
          else if (aDetector.isVertical())
            latticeFunctions = new LatticeFunctions(100.878, -0.256);
          }
        }
      else if ((caseAlias >= 11) && 
          (caseAlias <= 15)) {
        // Store numbers in [3080, 3487) select the first value pair, and stores below or above
        // that range get the second. For example, store 3200 with the horizontal E11 detector
        // gives beta 62.892 and dispersion 2.3669, while store 3500 gives 86.183 and 2.71.
        final int COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 = 3080;
        final int COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487 = 3487;
        if (aDetector.equals("FLYING_WIRE_E11")) {
          // Without braces, each else binds to the nearest if. The store-range else belongs to the
          // inner test, and the following else-if belongs to isHorizontal.
          if (aDetector.isHorizontal())
            if (intStore>=COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 &&
                intStore<COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487) 
              latticeFunctions = new LatticeFunctions(62.892, 2.3669);
            else
              latticeFunctions = new LatticeFunctions(86.183, 2.71);
          else if (aDetector.isVertical())
            if (intStore>=COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 &&
               intStore<COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487) 
              latticeFunctions = new LatticeFunctions(97.715, 0.058691);
            else {
              latticeFunctions = new LatticeFunctions(59.4, 0.039);
              }
          }
        else if (aDetector.equals("FLYING_WIRE_E17")) {
          if (aDetector.isHorizontal())
            if (intStore>=COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 &&
                intStore<COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487) 
              latticeFunctions = new LatticeFunctions(67.31, 5.28612);
            else {
              latticeFunctions = new LatticeFunctions(64.9, 5.06);
              }
          }
        else if (aDetector.equals("SYNC_LIGHT_PROTON")) {
          if (aDetector.isHorizontal())
            latticeFunctions = new LatticeFunctions(50.005, 1.517);
          else if (aDetector.isVertical())
            latticeFunctions = new LatticeFunctions(107.862, -0.082);
          }
        else if (aDetector.equals("SYNC_LIGHT_PBAR")) {
          if (aDetector.isHorizontal())
            latticeFunctions = new LatticeFunctions(34.04, 1.182);
          else if (aDetector.isVertical())
            latticeFunctions = new LatticeFunctions(101.648, -0.045);
          }
        }
      else
         {
        dp.pln(0, ": Case is not defined properly: " + caseAlias);
        }
    } 
    else 
      {
      // Any accelerator that fails the Tevatron test ends here and returns null.
      dp.pln(0, ": " + anAccelerator + ": " + aDetector.toString() + ", yet.");
      }
    
    return (latticeFunctions);
    }
  
  /** Just for testing. */
  public static final void main(String[] argv) {
    
    boolean useDate = true;
    LatticeFunctions lf = null;
    
    Case aCase = null;
    if (useDate) {
      Date d = null;
      // Default plane code is 1025. A third argument of "V" switches it to 1026, and any other
      // value keeps 1025.
      int plane = 1025;
      if (argv.length == 0) {
        System.out.println("Usage: LatticeFunctionFactor <caseNum> <'Date'> <H/V>");
        System.exit(1);
        }
      // The first argument must parse as an int case number; a non-numeric value throws
      // NumberFormatException.
      aCase = new Case("ColliderShot", Integer.parseInt(argv[0]));
      if (argv.length > 0) {
        GregorianCalendar gc = new GregorianCalendar(2004, 1, 1);
        d = new Date(gc.getTimeInMillis());
        }
      if (argv.length > 2) {
        if (argv[2].equals("V")) plane = 1026;
        }
      Detector det = new Detector(20003, plane);
      Accelerator tev = new Accelerator(30011);
      LatticeFunctionFactory lff = new LatticeFunctionFactory(new Date());
      lf = lff.getLatticeFunctions(det, aCase, tev);
      }
    else {
      if (argv.length == 0) {
        System.out.println("Usage: LatticeFunctionFactor <caseNum> <storeNum> <H/V>");
        System.exit(1);
        }
      aCase = new Case("ColliderShot", Integer.parseInt(argv[0]));
      Store aStore = null;
      boolean useDB = true;
      int plane = 1025;
      if ((argv.length > 1) && ! argv[1].equals("0")) {
        aStore = new Store(argv[1]);
        }
      if (argv.length > 2) {
        if (argv[2].equals("V")) plane = 1026;
        }
      Detector det = new Detector(20003, plane);
      Tevatron tev = new Tevatron(aCase, aStore);
      if (useDB) {
        dp.pln(1, "Using database\n");
        LatticeFunctionFactory lff = new LatticeFunctionFactory(new Date());
        lf = lff.getLatticeFunctions(det, aCase, tev);
        }
      else {
        LatticeFunctionFactory lff = new LatticeFunctionFactory(new Date());
        lf = lff.getLatticeFunctions(det, aCase, tev);
        }
      }
    System.out.print(lf + "\n");
    // Computes the same detector's values through the osdaphysics AccelerationState for
    // comparison. Its plane is fixed at 1025 whatever the H/V argument was.
    AccelerationState as = new AccelerationState(aCase, 30011, true); 
    gov.velvetro.controls.applications.osdaphysics.LatticeFunctions lf2 = as.deriveLatticeFunctions(20003, 1025);
    System.out.println("The old-fashioned way: " + lf2.toString());
    }
  }
