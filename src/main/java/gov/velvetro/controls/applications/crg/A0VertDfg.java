/*
 * Group subclass for seven vertical devices, T:VF45 to T:VA16. Each device becomes a Physics with
 * ids 1 to 7 and is put both in physicsList, which keeps the order, and in physicsTable, which is
 * keyed by id. The group has no calculation parameters and turns off the F-to-G copy.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class A0VertDfg extends Group{

  public static final int T_VF45 = 1;
  public static final int T_VF47 = 2;
  public static final int T_VF49 = 3;
  public static final int T_VA11 = 4;
  public static final int T_VA12 = 5;
  public static final int T_VA14 = 6;
  public static final int T_VA16 = 7;
  
  /**
   * getNumCalcParams returns zero, so the group has no calculation parameters.
   */
  protected final int NUM_CH_CALC_PARAMS = 0;

  public A0VertDfg(int fileNumber, int id, String name) {
    super(fileNumber, id, name);
    hasCopyFtoG = false;
  }

  protected void initGroup() {
    Util.pln("In A0VertDfg.initGroup...");
    Physics p;

    physicsList.add(p = new Physics(id, T_VF45, "T:VF45"));
    physicsList.add(p = new Physics(id, T_VF47, "T:VF47"));
    physicsList.add(p = new Physics(id, T_VF49, "T:VF49"));
    physicsList.add(p = new Physics(id, T_VA11, "T:VA11"));
    physicsList.add(p = new Physics(id, T_VA12, "T:VA12"));
    physicsList.add(p = new Physics(id, T_VA14, "T:VA14"));
    physicsList.add(p = new Physics(id, T_VA16, "T:VA16"));

    // Add Physics to the physicsTable
    Iterator<Physics> j = physicsList.iterator();
    while(j.hasNext()) {
      p = j.next();
      physicsTable.put(new Integer(p.getId()), p);
    }
  }

  public int getNumCalcParams() { return NUM_CH_CALC_PARAMS; }
} // end class A0VertDfg
