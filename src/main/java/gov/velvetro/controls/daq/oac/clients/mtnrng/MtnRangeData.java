/*
 * Packs and unpacks the 24-byte UDP datagram exchanged with a Mountain Range Module on port 4200.
 * The first twelve bytes hold six two-byte command slots, and a slot's first byte is set to 1 when
 * its command is requested. The last twelve bytes hold the six matching 16-bit values,
 * little-endian. A caller either builds an empty instance, calls setters and then sendData, or
 * calls readData to fetch the module's current datagram and then uses the getters. Each exchange
 * opens its own socket, sends one packet and waits for one reply.
 */
package gov.velvetro.controls.daq.oac.clients.mtnrng;

import gov.velvetro.controls.acnet.AcnetErrors;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/*==================================================================
  Description:
    This is a utility class that hides the data structure of the
    accelerator Mountain Range Module from clients.
    N.B. - the Mountain Range Module is little-endian.

  ==================================================================*/

class MtnRangeData implements MtnRangeConstants {
  public final static int PORT = 4200;

  /**
   * Six commands, each with a two-byte slot in the command area and a two-byte value in the value
   * area, give 12 + 12 = 24 bytes.
   */
  private final static int NUM_COMMANDS = 6;
  private final static int RAW_DATA_LENGTH = 
      2 * NUM_COMMANDS + 2 * NUM_COMMANDS;
  /**
   * These are the byte positions of the command slots; setData writes the flag at one of them and
   * the value twelve bytes further on.
   */
  private final static int SET_OFFSET      =  0;
  private final static int SET_DELAY       =  2;
  private final static int SET_SWEEPS      =  4;
  private final static int SET_MACHINE     =  6;
  private final static int SET_TRIGGER     =  8;
  private final static int SET_SAVE_SETTINGS =  10;
  /**
   * Value positions are the command positions plus 12. OFFSET doubles as that base in setData
   * because the offset command is slot 0, so SET_SWEEPS (4) stores its value at 4 + 12 = 16, which
   * is SWEEPS.
   */
  private final static int OFFSET       = 2 * NUM_COMMANDS;
  private final static int DELAY        = 2 * NUM_COMMANDS + 2;
  private final static int SWEEPS       = 2 * NUM_COMMANDS + 4;
  private final static int MACHINE      = 2 * NUM_COMMANDS + 6;
  private final static int TRIGGER      = 2 * NUM_COMMANDS + 8;
  private final static int SAVE_SETTINGS      = 2 * NUM_COMMANDS + 10;

  private InetAddress ipAddress = null;
  /**
   * Starts all zero, so a fresh instance carries no command flags until a setter marks one.
   */
  private byte[] rawData = new byte[RAW_DATA_LENGTH];

  public MtnRangeData(InetAddress ipAddress) {
    this.ipAddress = ipAddress;
  }

  /**
   * Keeps the given array itself rather than a copy; getters read up to index 23, so it must hold
   * at least RAW_DATA_LENGTH bytes.
   */
  public MtnRangeData(InetAddress ipAddress, byte[] rawData) {
    this.ipAddress = ipAddress;
    this.rawData = rawData;
  }

  /**
   * Sends rawData and waits up to 2 s for any reply; the reply's content is never examined.
   * Returns 0 when a reply arrives, DIO_UNAVAIL on timeout and DIO_GENERIC_ERROR on any other exception.
   */
  public int sendData()
  {
    // The reply lands here only to complete the exchange; rawData is left unchanged by it.
    byte[] incomingDatagram = new byte[RAW_DATA_LENGTH];

    //open a datagram socket & bind it to some port
    DatagramSocket so = null;
    try {
      // socket with no address & port is bound to any free local port
      so = new DatagramSocket();
    
      // create datagram packet
      DatagramPacket outgoingPackage = new DatagramPacket(rawData, 
                                                          rawData.length,
                                                          ipAddress, 
                                                          PORT);
      //send datagram
      so.send(outgoingPackage);
      System.out.println("MtnRangeData.sendData() ip="+ipAddress);

      // set a receive timeout, then receive ack
      DatagramPacket incomingPackage = new DatagramPacket(incomingDatagram,
                                                          incomingDatagram.length);
      // The timeout must be set before receive, otherwise receive would block until some packet
      // arrives.
      so.setSoTimeout(SOCKET_TIMEOUT);
      so.receive(incomingPackage);

      // no errors?
      so.close();
      return 0;
    } catch (SocketTimeoutException sockToException) {
      System.out.println(sockToException +"  "+ipAddress);
      sockToException.printStackTrace();
      so.close();
      return AcnetErrors.DIO_UNAVAIL;
    } catch (Exception e) {
      System.out.println(e +"  "+ipAddress);
      so.close();
      return AcnetErrors.DIO_GENERIC_ERROR;
    }
  }

  public static MtnRangeData readData(InetAddress ipAddress)
  {
    // One zeroed buffer serves as both the request sent and the reply received; if the reply is
    // shorter than 24 bytes, the bytes past it keep their zero request values.
    byte[] incomingDatagram = new byte[RAW_DATA_LENGTH];
    DatagramSocket so = null;

    //open a datagram socket & bind it to some port
    try {
      so = new DatagramSocket(); // socket with no address & port is bound to any free local port
      
      // send an empty request packet to the module
      DatagramPacket outgoingPackage = new DatagramPacket(incomingDatagram, 
                                                          incomingDatagram.length,
                                                          ipAddress, 
                                                          PORT);
      //send datagram
      so.send(outgoingPackage);

      // wait to receive datagram
      DatagramPacket incomingPackage = new DatagramPacket(incomingDatagram, 
                                                          incomingDatagram.length);
      so.setSoTimeout(SOCKET_TIMEOUT);  // 2 second timeout
      so.receive(incomingPackage);
      // The logged size is the socket's receive buffer size, not the length of the reply.
      System.out.println("MtnRangeData.readData() ip="+ipAddress+" size="+
        so.getReceiveBufferSize());
      so.close();
    } catch (SocketTimeoutException sockToException) {
      System.out.println(sockToException +"  "+ipAddress);
      sockToException.printStackTrace();
      so.close();
      return null;
    } catch (Exception e) {
      System.out.println(e);
      return null;
    }

    // The reply buffer is wrapped without copying, so the returned instance's getters decode
    // exactly what the module sent.
    return new MtnRangeData(ipAddress, incomingDatagram);
  }

  public void setSweeps(short sweeps)
  {
    setData(SET_SWEEPS, sweeps);
  }

  public void setDelay(short delay)
  {
    setData(SET_DELAY, delay);
  }

  public void setOffset(short offset)
  {
    setData(SET_OFFSET, offset);
  }

  public void setDacDelay(short dacDelay)
  {
    setData(SET_MACHINE, dacDelay);
  }

  public void setTrigger()
  {
    setData(SET_TRIGGER, (short)1);
  }

  public void setSaveSettings()
  {
System.out.println("MtnRangeData.setSaveSetting()");
    setData(SET_SAVE_SETTINGS, (short)0);
  }

  // marks the command as set and stores its value, little-endian, in the value area
  private void  setData(int index, short value)
  {
System.out.println("mtnrangedata.setdata()");
    // Example: setSweeps(300), with 300 = 0x012C, puts 1 at byte 4, 0x2C at byte 16 and 0x01 at
    // byte 17.
    rawData[index] = (byte)1;
    rawData[index+OFFSET] = (byte)(value & 0xFF);
    // The shift widens the short to int and the mask keeps only bits 8 to 15, so negative values
    // round-trip too: -1 is stored as 0xFF, 0xFF.
    rawData[index+OFFSET+1] = (byte)((value>>>8) & 0xFF);
  }

  private short getData(int index)
  {
    // Rebuilds a little-endian 16-bit value from two bytes. The low byte is masked to stop sign
    // extension while the high byte keeps its sign, so 0x2C, 0x01 gives 300 and 0xFF, 0xFF gives
    // -1.
    return (short) ( (rawData[index+1]<<8) + (rawData[index]&0xFF));
  }

  /**
   * The getSet* getters decode two bytes of the command area, so a slot whose flag is 1 and whose
   * second byte is 0 reads as 1.
   */
  public short getSetTurns()
  {
    return getData(SET_DELAY);
  }

  public short getSetOffset()
  {
    return getData(SET_OFFSET);
  }

  public short getSetSweeps()
  {
    return getData(SET_SWEEPS);
  }

  public short getSetMachine()
  {
    return getData(SET_MACHINE);
  }

  public short getSetSaveSettings()
  {
    return getData(SET_SAVE_SETTINGS);
  }

  public short getTurns()
  {
    return getData(DELAY);
  }

  public short getOffset()
  {
    return getData(OFFSET);
  }

  public short getSweeps()
  {
    return getData(SWEEPS);
  }

  public short getMachine()
  {
    return getData(MACHINE);
  }
  
  /**
   * Reads the same MACHINE value as getMachine; setDacDelay writes the matching SET_MACHINE slot,
   * so the DAC delay and the machine code share one field.
   */
  public short getDacDelay()
  {
    return getMachine();
  }

  public short getTrigger()
  {
    return getData(TRIGGER);
  }

  public short getSaveSettings()
  {
    return getData(SAVE_SETTINGS);
  }

  /**
   * Gives the mode index that MtnRangeModule's radio buttons use: 1613 gives 0, 838 gives 1, 122
   * gives 2 and any other value gives -1.
   */
  public int getMachineMode()
  {
    switch (getMachine()) {
    case 1613:
      return 0;
    case 838:
      return 1;
    case 122:
      return 2;
    default:
      return -1;
    }
  }

  /**
   * Uses the same three codes as getMachineMode, so both switches must change together to stay in
   * step.
   */
  public String getMachineString()
  {
    switch (getMachine()) {
    case 1613:
      return "Tevatron";
    case 838:
      return "Main Injector";
    case 122:
      return "Booster";
    default:
      return "Invalid machine";
    }
  }

  public void print()
  {
    System.out.println("   raw data:");
    for (int i = 0; i < RAW_DATA_LENGTH; i++) {
      // toHexString widens the signed byte, so a byte of 0x80 or above prints as eight digits, for
      // example ffffff80.
      System.out.println("byte offset "+ i +" = 0x"+Integer.toHexString(rawData[i]));
    }
    System.out.println();
    System.out.println("N.B. - MtnRangeModule is little-endian!");
    System.out.println();
    System.out.println("# turns between sweeps = 0x"+Integer.toHexString(getTurns())+
                       " = "+getTurns());
    System.out.println("offset from BS (bkts) = 0x"+Integer.toHexString(getOffset())+
                       " = "+getOffset());
    System.out.println("# sweeps = 0x"+Integer.toHexString(getSweeps())+
                       " = "+getSweeps());
    System.out.println("machine = 0x"+Integer.toHexString(getMachine())+
                       " = "+getMachine()+" = "+getMachineString());
    System.out.println("trigger = 0x"+Integer.toHexString(getTrigger())+
                       " = "+getTrigger());
    System.out.println("save settings (irrelevant) = 0x"+Integer.toHexString(getSaveSettings())+
                       " = "+getSaveSettings());
  }

  public static void main(String[] args)
  {
    System.out.println("Starting MtnRangeData...");

    if (args.length != 1) {
      System.out.println("Usage: java MtnRangeData <ip name/address>");
      System.exit(0);
    }

    InetAddress ipAddress = null;
    try {
      ipAddress = InetAddress.getByName(args[0]);
    } catch (UnknownHostException e) {
      System.out.println(e);
      System.exit(-1);
    }
    System.out.println("Using IP address = " + ipAddress.getHostAddress());

    // read mountain range status for this ip address
    MtnRangeData rangeData = MtnRangeData.readData(ipAddress);
    if (rangeData == null) {
      System.exit(-1);
    }
    rangeData.print();

    // send a trigger
    rangeData.setTrigger();
    // The packet sent is the datagram just read with the trigger slot set, so any other flag and
    // value bytes the module returned go back with it.
    rangeData.sendData();
  }
}
