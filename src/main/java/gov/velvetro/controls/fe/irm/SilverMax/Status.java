/*
 * Holds instruction numbers and builds the clear-poll and status-word commands for one address;
 * each call also stores its string in command.
 */
package gov.velvetro.controls.fe.irm.SilverMax;

public class Status {
  int clearPoll=1;
  int poll = 0;
  int ioRead = 21;
  int statusWord = 20;
  int prgmBuffer = 6;
  int revision = 5;
  String command;
  /**
   * The constructor always replaces this default of 16 with the parsed address.
   */
  int adr=16;

  public Status(String adr) {
    this.adr = new Integer(adr).intValue();
  }

  public String clearPoll() {
    // For address 16, this gives "@16 1\r".
    command = new String("@"+adr+" "+clearPoll+'\r');
    return command;
  }

 
  public String statusWord() {
    command = new String("@"+adr+" "+statusWord+'\r');
    return command;
  }
}
