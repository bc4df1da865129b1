/*
 * Group subclass for seven horizontal devices, T:HF44 to T:HA15. Each device becomes a Physics
 * with ids 1 to 7 and is put both in physicsList, which keeps the order, and in physicsTable,
 * which is keyed by id. The group has no calculation parameters and turns off the F-to-G copy.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class A0HorzDfg extends Group{

  public static final int T_HF44 = 1;
  public static final int T_HF46 = 2;
  public static final int T_HF48 = 3;
  public static final int T_HF49 = 4;
  public static final int T_HA11 = 5;
  public static final int T_HA13 = 6;
  public static final int T_HA15 = 7;

  /**
   * getNumCalcParams returns zero, so the group has no calculation parameters.
   */
  protected final int NUM_CH_CALC_PARAMS = 0;

  public A0HorzDfg(int fileNumber, int id, String name) {
    super(fileNumber, id, name);
    hasCopyFtoG = false;
  }

  protected void initGroup() {
    Util.pln("In A0HorzDfg.initGroup...");
    Physics p;

    physicsList.add(p = new Physics(id, T_HF44, "T:HF44"));
    physicsList.add(p = new Physics(id, T_HF46, "T:HF46"));
    physicsList.add(p = new Physics(id, T_HF48, "T:HF48"));
    physicsList.add(p = new Physics(id, T_HF49, "T:HF49"));
    physicsList.add(p = new Physics(id, T_HA11, "T:HA11"));
    physicsList.add(p = new Physics(id, T_HA13, "T:HA13"));
    physicsList.add(p = new Physics(id, T_HA15, "T:HA15"));

    // Add Physics to the physicsTable
    Iterator<Physics> j = physicsList.iterator();
    while(j.hasNext()) {
      p = j.next();
      physicsTable.put(new Integer(p.getId()), p);
    }
  }

  public int getNumCalcParams() { return NUM_CH_CALC_PARAMS; }

} // end class A0HorzDfg
