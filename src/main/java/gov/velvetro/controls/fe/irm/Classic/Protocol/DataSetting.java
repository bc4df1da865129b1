/*
 * Holds no state; the constructor does nothing.
 */
package gov.velvetro.controls.fe.irm.Classic.Protocol;

public class DataSetting {

  public DataSetting() {
  }

}
