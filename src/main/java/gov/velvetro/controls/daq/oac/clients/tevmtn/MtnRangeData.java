/*
 * Packs and unpacks the 24-byte UDP datagram exchanged with a mountain range module on port 4200,
 * and gives one-shot send and query calls for it. The first 12 bytes hold one two-byte slot per
 * command, and setData sets the first byte of a slot to 1 to flag that command. The last 12 bytes
 * hold the matching 16-bit little-endian values, each at its slot offset plus 12. A writer builds
 * an instance, calls one or more setters and then sendData. A reader calls readData, which returns
 * a new instance wrapping the reply, and then decodes it with the getters.
 */
package gov.velvetro.controls.daq.oac.clients.tevmtn;

import gov.velvetro.controls.acnet.AcnetErrors;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class MtnRangeData implements MtnRangeConstants
{
    public static final int PORT = 4200;

    private static final int NUM_COMMANDS = 6;
    /**
     * 2 × 6 × 16 / 8 = 24 bytes: six 2-byte flag slots followed by six 2-byte value slots.
     */
    private static final int RAW_DATA_LENGTH = 2 * NUM_COMMANDS * Short.SIZE / Byte.SIZE;

    // data
    private static final int SET_OFFSET = 0;
    private static final int SET_DELAY = 2;
    private static final int SET_SWEEPS = 4;
    private static final int SET_MACHINE = 6;
    private static final int SET_TRIGGER = 8;
    private static final int SET_SAVE_SETTINGS = 10;
    /**
     * Value offsets: each is its SET_ counterpart plus 12, which is where setData writes the
     * value.
     */
    private static final int OFFSET = 12;
    private static final int DELAY = 14;
    private static final int SWEEPS = 16;
    private static final int MACHINE = 18;
    private static final int TRIGGER = 20;
    private static final int SAVE_SETTINGS = 22;

    private InetAddress ipAddress = null;
    /**
     * Starts all zero, so a fresh instance has no command flag set until a setter marks one; the
     * two-argument constructor replaces this array with the caller's array itself.
     */
    private byte[] rawData = new byte[RAW_DATA_LENGTH];


    public MtnRangeData(InetAddress ipAddress) {
	this.ipAddress = ipAddress;
    }


    public MtnRangeData(InetAddress ipAddress, byte[] rawData) {
	this.ipAddress = ipAddress;
	this.rawData = rawData;
    }


    /**
     * Returns 0 once any reply arrives within 2 s, DIO_UNAVAIL on a timeout and DIO_GENERIC_ERROR on any other
     * failure. The content of the reply is not examined.
     */
    public int sendData() {
	int status = 0;

	byte [] buffer = new byte[RAW_DATA_LENGTH];

	DatagramSocket socket = null;
	try {

	    socket = new DatagramSocket();

	    // send the command
	    DatagramPacket sendPacket = new DatagramPacket(rawData, rawData.length, ipAddress, PORT);
	    socket.send(sendPacket);

	    // read (reply)
	    DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
	    // The timeout is applied after the send and before receive, the only call that blocks;
	    // SOCKET_TIMEOUT comes from MtnRangeConstants.
	    socket.setSoTimeout(SOCKET_TIMEOUT);  // ms
	    socket.receive(recvPacket);

	    socket.close();

	} catch (SocketTimeoutException s1) {
	    System.out.println(s1 + "  " + ipAddress);
	    s1.printStackTrace();
	    socket.close();
	    status = AcnetErrors.DIO_UNAVAIL;

	} catch (Exception e) {
	    System.out.println(e + "  " + ipAddress);
	    status = AcnetErrors.DIO_GENERIC_ERROR;
	}

	return status;
    }


    /**
     * Sends a 24-byte request in which every byte is zero, so no command flag is set, and reuses
     * the same buffer for the reply. Returns null on a timeout or any other exception, otherwise a
     * new instance wrapping the reply bytes. A reply shorter than 24 bytes leaves the rest of the
     * buffer at zero.
     */
    public static MtnRangeData readData(InetAddress ipAddress) {
	byte [] buffer = new byte[RAW_DATA_LENGTH];

	DatagramSocket socket = null;
	try {

	    socket = new DatagramSocket();

	    // send the command
	    DatagramPacket sendPacket = new DatagramPacket(buffer, buffer.length, ipAddress, PORT);
	    socket.send(sendPacket);

	    // read (reply)
	    DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
	    socket.setSoTimeout(SOCKET_TIMEOUT);  // ms
	    socket.receive(recvPacket);

	    socket.close();

	} catch (SocketTimeoutException s1) {
	    System.out.println(s1 + "  " + ipAddress);
	    s1.printStackTrace();
	    socket.close();
	    return null;
	} catch (Exception e) {
	    System.out.println(e);
	    return null;
	}

	return new MtnRangeData(ipAddress, buffer);
    }


    public void setSweeps(short sweeps) {
	setData(SET_SWEEPS, sweeps);
    }


    public void setDelay(short delay) {
	setData(SET_DELAY, delay);
    }


    public void setOffset(short offset) {
	setData(SET_OFFSET, offset);
    }


    public void setDacDelay(short delay) {
	setData(SET_MACHINE, delay);
    }


    public void setTrigger() {
	setData(SET_TRIGGER, (short)1);
    }


    /**
     * Sets the flag at byte 10 with a value of 0, whereas setTrigger writes a value of 1.
     */
    public void setSaveSettings() {
	setData(SET_SAVE_SETTINGS, (short)0);
    }


    /**
     * Marks the command's flag byte at FIELD and stores the value little-endian 12 bytes further
     * on. For example, setSweeps(300) sets rawData[4] = 1, rawData[16] = 0x2C and rawData[17] =
     * 0x01.
     */
    private void setData(int FIELD, short value) {
	rawData[FIELD] = (byte)1; // set flag
	rawData[FIELD + NUM_COMMANDS*Short.SIZE/Byte.SIZE] = (byte)(value & 0x00FF);
	rawData[FIELD + NUM_COMMANDS*Short.SIZE/Byte.SIZE + 1] = (byte)((value >>> 8) & 0x00FF);
    }


    private short getData(int offset) {
	// Decodes a little-endian short. The high byte is sign-extended before the shift and the low
	// byte is masked, so bytes 0x2C, 0x01 give 300 and bytes 0xFF, 0xFF give -256 + 255 = -1.
	return (short)( (rawData[offset+1] << 8) + (rawData[offset] & 0xFF) );
    }


    /**
     * The getSet… getters read the two bytes at a SET_ slot, not the value slot 12 bytes further
     * on.
     */
    public short getSetTurns() {
	return getData(SET_DELAY);
    }


    public short getSetOffset() {
	return getData(SET_OFFSET);
    }


    public short getSetSweeps() {
	return getData(SET_SWEEPS);
    }


    public short getSetMachine() {
	return getData(SET_MACHINE);
    }


    public short getSetSaveSettings() {
	return getData(SET_SAVE_SETTINGS);
    }


    public short getTurns() {
	return getData(DELAY);
    }


    public short getOffset() {
	return getData(OFFSET);
    }


    public short getSweeps() {
	return getData(SWEEPS);
    }


    public short getMachine() {
	return getData(MACHINE);
    }


    /**
     * DAC delay and machine share one value slot, bytes 18–19, which setDacDelay also writes.
     */
    public short getDacDelay() {
	return getMachine();
    }


    public short getTrigger() {
	return getData(TRIGGER);
    }


    public short getSaveSettings() {
	return getData(SAVE_SETTINGS);
    }


    /**
     * Maps the DAC delay to the mode index that MtnRangeModule uses for its radio buttons: 1613
     * gives 0, 838 gives 1, 122 gives 2, and any other value gives -1.
     */
    public int getMachineMode() {
	short machine = getMachine();

	switch (machine) {

	case 1613:  // Tevatron DAC delay
	    return 0;

	case 838:   // Main Injector DAC delay
	    return 1;

	case 122:   // Booster DAC delay
	    return 2;
	}

	return -1;
    }


    public String getMachineString() {
	short machine = getMachine();

	switch (machine) {

	case 1613:
	    return "Tevatron";

	case 838:
	    return "Main Injector";

	case 122:
	    return "Booster";
	}

	return "Invalid machine";
    }


    public void print() {
	System.out.println("   raw data:");
	for (int j = 0; j < RAW_DATA_LENGTH; j++)
	    System.out.println("byte offset " + j + " = 0x" + Integer.toHexString(rawData[j]));
	System.out.println();
	System.out.println("N.B. - MtnRangeModule is little-endian!");
	System.out.println();
	System.out.println("# turns between sweeps = 0x" + Integer.toHexString(getTurns()) + " = " + getTurns());
	System.out.println("offset from BS (bkts) = 0x" + Integer.toHexString(getOffset()) + " = " + getOffset());
	System.out.println("# sweeps = 0x" + Integer.toHexString(getSweeps()) + " = " + getSweeps());
	System.out.println("machine = 0x" + Integer.toHexString(getMachine()) + " = " + getMachine() + " = " + getMachineString() );
	System.out.println("trigger = 0x" + Integer.toHexString(getTrigger()) + " = " + getTrigger());
	System.out.println("save settings (irrelevant) = 0x" + Integer.toHexString(getSaveSettings()) + " = " + getSaveSettings());
    }


    /**
     * Command-line probe: it resolves the host, queries and prints the module state, then sends a
     * trigger.
     */
    public static void main(String[] args) {

	System.out.println("Starting MtnRangeData...");

	if (args.length != 1) {
	    System.out.println("Usage: java MtnRangeData <ip name/address>");
	    System.exit(0);
	}


	// arguments
	InetAddress ipAddress = null;
	try {
	    ipAddress = InetAddress.getByName(args[0]);
	} catch (UnknownHostException e) {
	    System.out.println(e);
	    System.exit(-1);
	}

	System.out.println("Using IP address = " + ipAddress.getHostAddress());


	MtnRangeData mtnRangeData = MtnRangeData.readData(ipAddress);
	if (mtnRangeData == null) {
	    System.exit(-1);
	}
	mtnRangeData.print();

	// The read-back instance is reused, so the bytes from the reply are sent along with the new
	// trigger flag at byte 8 and value at bytes 20–21.
	mtnRangeData.setTrigger();
	mtnRangeData.sendData();
    }
}
