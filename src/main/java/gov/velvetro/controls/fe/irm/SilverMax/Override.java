/*
 * Builds one-instruction override commands for a device address; halt() and stop() produce the
 * same instruction 2 string.
 */
package gov.velvetro.controls.fe.irm.SilverMax;

public class Override {
  int adr;

  public Override(String adr) {
    this.adr = new Integer(adr).intValue();
  }

  public String halt() {
    // For address 16, this gives "@16 2\r".
    return new String("@"+adr+" 2"+'\r');
  }

  public String restart() {
    return new String("@"+adr+" 4"+'\r');
  }

  public String ssexit() {
    return new String("@"+adr+" 18"+'\r'); // instruction 18
  }

  public String ssProgram() {
    return new String("@"+adr+" 17"+'\r');
  }

  public String stop() {
    return new String("@"+adr+" 2"+'\r');
  }
}
