/*
 * Builds and decodes a 20-byte UDP message for a module listening on port 4200. The first ten
 * bytes are five 2-byte command slots; a setter puts 1 in the low byte of its slot and writes its
 * value, little-endian, into the matching slot ten bytes later. sendData sends the whole buffer,
 * while readData sends a zeroed buffer and wraps whatever reply fills it in a new instance, whose
 * getters decode the 16-bit fields. main reads one module and prints the result.
 */
package gov.velvetro.controls.daq.items;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

class MtnRangeData {
  // public constants
  //--------------------------------------+-------------------------------------
  public static final int PORT      = 4200;

  /**
   * The two machine values that getMachineMode and getMachineString recognise; any other value
   * maps to -1 or "Invalid machine".
   */
  public static final int TEV_DAC_DELAY = 1613;
  public static final int MI_DAC_DELAY  = 838;

  public static final int TEV_MODE      = 0;  // Mode constants
  public static final int MI_MODE       = 1;


  // private constants
  //--------------------------------------+-------------------------------------
  private static final int NUM_COMMANDS = 5;
  /**
   * Five commands, each with a 2-byte flag slot and a 2-byte value slot: 2*5*2 = 20 bytes.
   */
  private static final int RAW_DATA_LENGTH = 2*NUM_COMMANDS*2;
  private static final int REPLY_TIMEOUT_MS = 2000;

  /**
   * Start of each command's flag slot; its value sits ten bytes later, e.g. SET_SWEEPS at 4 pairs
   * with SWEEPS at 14.
   */
  private static final int SET_OFFSET        =  0;
  private static final int SET_DELAY         =  2;
  private static final int SET_SWEEPS        =  4;
  private static final int SET_MACHINE       =  6;
  private static final int SET_SAVE_SETTINGS = 8;

  /**
   * Value slots read by the plain getters; OFFSET also serves as the ten-byte distance that
   * setData adds to reach them.
   */
  private static final int OFFSET            = 10;
  private static final int DELAY             = 12;
  private static final int SWEEPS            = 14;
  private static final int MACHINE           = 16;
  private static final int SAVE_SETTINGS     = 18;

  // private members
  //--------------------------------------+-------------------------------------
  private InetAddress ipAddress = null;
  /**
   * Zero-filled until a setter writes to it; the second constructor replaces it with the caller's
   * array itself.
   */
  private byte [] rawData = new byte [RAW_DATA_LENGTH];

  // constructors
  //--------------------------------------+-------------------------------------
  public MtnRangeData(InetAddress ipa) {
    ipAddress = ipa;
  }

  public MtnRangeData(InetAddress ipa, byte [] bytes) {
    ipAddress = ipa;
    // The array must hold at least 20 bytes, since getData reads up to index 19 and print loops
    // over all 20.
    rawData = bytes;
  }

  // methods
  //--------------------------------------+-------------------------------------

  // send data to the module and wait for its reply
  //--------------------------------------++-------------------------------------
  public void sendData() {

    DatagramSocket socket = null;
    // The reply lands in buf and is dropped; rawData is not updated. receive waits at most
    // REPLY_TIMEOUT_MS for a reply. Errors are only printed.
    byte[] buf = new byte[RAW_DATA_LENGTH];
    try {
      // A fresh socket on an ephemeral port each call; the finally block closes it even after a
      // failed send or a timeout.
      socket = new DatagramSocket();
      socket.setSoTimeout(REPLY_TIMEOUT_MS);
      socket.send(new DatagramPacket(rawData, rawData.length, ipAddress, PORT));
      socket.receive(new DatagramPacket(buf, buf.length));
    } catch (Exception e) { System.out.println(e); }
    finally { if (socket != null) socket.close(); }
  }


  /**
   * Sends an all-zero packet, then reuses that buffer for the reply, so after a timeout or other
   * error it still holds zeros and every field of the returned object decodes as 0.
   */
  public static MtnRangeData readData(InetAddress ipa) {

    DatagramSocket socket = null;
    byte[] buf = new byte[RAW_DATA_LENGTH];
    try {
      socket = new DatagramSocket();
      socket.setSoTimeout(REPLY_TIMEOUT_MS);
      socket.send(new DatagramPacket(buf, buf.length, ipa, PORT));
      socket.receive(new DatagramPacket(buf, buf.length));
    } catch (Exception e) { System.out.println(e); }
    finally { if (socket != null) socket.close(); }

    return new MtnRangeData(ipa, buf);
  }

  // setter methods - endianness of the setter methods is handled here
  //--------------------------------------+-------------------------------------
  public void setSweeps( short sweeps )       { setData (SET_SWEEPS, sweeps);      }
  public void setDelay( short delay )         { setData (SET_DELAY, delay);        }
  public void setOffset( short offset )       { setData (SET_OFFSET, offset);      }
  /**
   * The DAC delay is stored in the machine slot, which getMachine and getMachineMode read back.
   */
  public void setDacDelay( short dacDelay )   { setData (SET_MACHINE, dacDelay); }
  /**
   * Only the flag matters here; the value written is 0.
   */
  public void setSaveSettings()               { setData (SET_SAVE_SETTINGS, (short) 0); }
  //--------------------------------------+-------------------------------------
  private void setData( int index, short value) {
    // Only the low flag byte is written; the high byte keeps whatever it held.
    rawData[index] = (byte)1;
    // Low byte first: a value of 0x1234 writes 0x34, then 0x12.
    rawData[index+OFFSET] = (byte) ((value) & 0xFF);
    rawData[index+OFFSET+1] = (byte) ((value >>> 8) & 0xFF);
  }
  //--------------------------------------+-------------------------------------
  private short getData (int index) {
    // The high byte keeps its sign through the shift and the low byte is masked to stay unsigned:
    // bytes 0x34,0x12 give 0x1234, and 0xFF,0xFF give -256+255 = -1.
    return((short) ((rawData[index+1]<<8) + (rawData[index]&0xFF)) );
  }
  //--------------------------------------+-------------------------------------
  public short getSetTurns         ()    { return (getData ( SET_DELAY )); }
  public short getSetOffset        ()    { return (getData( SET_OFFSET )); }
  public short getSetSweeps        ()    { return (getData( SET_SWEEPS)); }
  public short getSetMachine        ()   { return (getData( SET_MACHINE )); }
  public short getSetSaveSettings  ()    { return (getData( SET_SAVE_SETTINGS )); }
  //--------------------------------------+-------------------------------------
  public short getTurns     ()    { return (getData( DELAY )); }
  public short getOffset    ()    { return (getData( OFFSET )); }
  public short getSweeps    ()    { return (getData( SWEEPS )); }
  //--------------------------------------+-------------------------------------
  public short getMachine  ()     { return (getData( MACHINE )); }
  /**
   * Same field as getMachine, since setDacDelay writes the machine slot.
   */
  public short getDacDelay ()    { return getMachine(); }

  public short getSaveSettings  ()  { return (getData( SAVE_SETTINGS )); }
  //--------------------------------------+-------------------------------------
  public int getMachineMode  ()
  {
    // Any other value, including 0 from a failed read, yields -1.
    switch (getMachine())
    {
      case TEV_DAC_DELAY:
        return TEV_MODE;
      case MI_DAC_DELAY:
        return MI_MODE;
      default:
        return -1;
    }
  }
  //--------------------------------------+-------------------------------------
  public String getMachineString  ()
  {
    // Same test as getMachineMode, returning a display label instead of a code.
    switch (getMachine())
    {
      case TEV_DAC_DELAY:
        return "Tevatron";
      case MI_DAC_DELAY:
        return "Main Injector";
      default:
        return "Invalid machine";
    }
  }
  //--------------------------------------+-------------------------------------
  public void print() {
    // --- print raw byte values
    System.out.println("   raw data:");
    for (int ii=0; ii<RAW_DATA_LENGTH; ii++) {
      // Integer.toHexString widens the signed byte first, so bytes 0x80 and above print as eight
      // digits, e.g. ffffff80.
      System.out.println("byte offset " + ii + " = 0x" + Integer.toHexString(rawData[ii]));
    }

    System.out.println();
    System.out.println("N.B. - MtnRangeModule is little-endian!");
    System.out.println();
    System.out.println("# turns between sweeps = 0x" + Integer.toHexString(getTurns()) + " = " + getTurns());
    System.out.println("offset from BS (bkts) = 0x" + Integer.toHexString(getOffset()) + " = " + getOffset());
    System.out.println("# sweeps = 0x" + Integer.toHexString(getSweeps()) + " = " + getSweeps());
    System.out.println("machine = 0x" + Integer.toHexString(getMachine()) + " = " + getMachine() + " = " + getMachineString());
    System.out.println("save settings (irrelevant) = 0x" + Integer.toHexString(getSaveSettings()) + " = " + getSaveSettings());
  }

  // -- test
  //--------------------------------------+-------------------------------------
  public static void main(String[] args) {

    System.out.println("Starting MtnRangeData...");

    // Exactly one host name or address is required; otherwise usage is printed and the exit status
    // is 0.
    if (args.length != 1) {
      System.out.println("Usage: java MtnRangeData <ip name/address>");
      System.exit(0);
    }

    InetAddress ip =  null;
    try {
      // Resolves a name or parses a literal address; an unresolvable host exits with status -1.
      ip = InetAddress.getByName(args[0]);
    }catch (UnknownHostException e) {System.out.println(e); System.exit(-1); }
    System.out.println("Using IP address = " + ip.getHostAddress());

    // Blocks until the module replies or the wait times out.
    MtnRangeData data = MtnRangeData.readData(ip);
    data.print();

  }
}
