package gov.velvetro.controls.fe.irm.SilverMax;

public class Override {
  int adr;

  public Override(String adr) {
    this.adr = new Integer(adr).intValue();
  }

  /**
   * halt and stop send the same instruction, 2.
   */
  public String halt() {
    String command = new String("@"+adr+" 2"+'\r');
    return command;
  }

  public String restart() {
    String command = new String("@"+adr+" 4"+'\r');
    return command;
  }

  public String ssexit() {
    String command = new String("@"+adr+" 18"+'\r'); // instruction 18
    return command;
  }

  /**
   * Instructions 17 and 18 take no arguments.
   */
  public String ssProgram() {
    String command = new String("@"+adr+" 17"+'\r');
    return command;
  }

  public String stop() {
    String command = new String("@"+adr+" 2"+'\r');
    return command;
  }
}
