/*
 * Builds the instruction 11 command that writes a value into a register on the device at adr.
 */
package gov.velvetro.controls.fe.irm.SilverMax;

public class DataReg {
  int adr;

  public DataReg(String adr) {
    // The address must be a decimal integer, or the constructor throws NumberFormatException.
    this.adr = new Integer(adr).intValue();
  }

  public String setReg(int register, int value) {
    // For example, adr 16 with setReg(3, 100) gives "@16 11 3 100\r".
    return new String("@"+adr+" 11 "+register+" "+value+'\r');
  }
}
