/*
 * Builds the instruction 193 command that reads a range of analog channels from the device at adr.
 */
package gov.velvetro.controls.fe.irm.SilverMax;

public class IO {
  int adr = 16;
  int ari = 193; // adc read instruction #

  public IO(int adr) {
    this.adr = adr;
  }

  public String analogRead(int first, int last) {
    // For example, analogRead(0, 3) at address 16 gives "@16 193 0 3\n", ending in a newline.
    return new String("@"+adr+" "+ari+" "+first+" "+last+"\n");
  }
}
