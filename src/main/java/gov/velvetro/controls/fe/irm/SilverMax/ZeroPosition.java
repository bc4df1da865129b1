/*
 * Builds the instruction 145 command for one address; address 16 gives "@16 145".
 */
package gov.velvetro.controls.fe.irm.SilverMax;

public class ZeroPosition {
  int adr;

  public ZeroPosition(String adr) {
    this.adr = new Integer(adr).intValue();
  }

  public String zeroPosition() {
    return new String("@"+adr+" 145");
  }
}
