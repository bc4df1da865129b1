/*
 * Builds instruction-195 command strings for one device address, parsed once from a decimal
 * string.
 */
package gov.velvetro.controls.fe.irm.SilverMax;

public class Initialization {
  int adr;

  public Initialization (String adr) {
    // A non-numeric address string throws NumberFormatException here.
    this.adr = new Integer(adr).intValue();
  }

  public String sCurve (int percentage) {
    // Instruction 195; e.g. address 16 with 50 gives "@16 195 50\r".
    return new String("@"+adr+" 195 "+percentage+'\r');
  }

}
