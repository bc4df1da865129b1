package gov.velvetro.controls.daq.oac.clients.tevsky;

import gov.velvetro.controls.acnet.AcnetErrors;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** Class containing SuperTrigger Module data for a udp "get" of 16 bytes from the board*/
class SuperTriggerData
{

    // Flag to turn on debug prints
    public static final boolean DEBUG = false;

    // UDP port number the board is listening to
    public static final int PORT = 4200;

    // UDP socket timeout in ms
    public static final int SOCKET_TIMEOUT = 2000;

    // Some constants from the lowest level of communication to the card
    // This data structure assumes these numbers do not change!


    // number of commands and data bytes in communication with board
    static final int NUM_COMMANDS     = 4;
    /**
     * Four commands of four bytes each make the 16-byte datagram. Bytes 0-7 hold the flag pairs at
     * SET_*, and bytes 8-15 hold the data pairs at SET_* + OFFSET.
     */
    static final int RAW_DATA_LENGTH  = 4 * NUM_COMMANDS;
    // these constants are the bytes in the data structure that need to
    // be set in a write
    static final int SET_RESET        = 0;
    static final int SET_BUCKET_ON    = 2;
    static final int SET_BUCKET_OFF   = 4;
    // these are offsets in the data structure that are used for reading
    static final int OFFSET           = 8; // offset from SET_* to data pair
    /**
     * BUCKET equals SET_BUCKET_ON + OFFSET, so the on and off commands both carry their bucket in
     * bytes 10-11.
     */
    static final int BUCKET           = 10;

    // The bytes communicated to/from the UDP port
    InetAddress ipAddress = null;
    /**
     * Starts zero-filled, so no command flag is set until a set method marks one.
     */
    byte[] rawData = new byte[RAW_DATA_LENGTH];

    // For known address only
    public SuperTriggerData(InetAddress ip_address)
    {
	ipAddress = ip_address;
    }

    // For known address and bytes
    public SuperTriggerData(InetAddress ip_address, byte[] raw_data)
    {
	ipAddress = ip_address;
	// The array itself is kept, not copied; readData hands over its receive buffer this way.
	rawData = raw_data;
    }

    // Send data to the SuperTrigger module
    public synchronized int sendData()
    {
	int status = 0;
	// The reply lands in this separate buffer and is dropped, so rawData still holds what was
	// sent. The method returns 0 on a reply and a negative code on timeout or any other failure.
	byte[] buffer = new byte[RAW_DATA_LENGTH];
	DatagramPacket sendPacket, recvPacket;
	DatagramSocket socket = null;
	try
	{
	   socket = new DatagramSocket();
	   sendPacket = new DatagramPacket(rawData, rawData.length, ipAddress, PORT);
	   socket.send(sendPacket);
	   recvPacket = new DatagramPacket(buffer, buffer.length);
	   // Without the timeout, a board that never answers would block receive forever; here the
	   // call gives up after 2 s.
	   socket.setSoTimeout(SOCKET_TIMEOUT);
	   socket.receive(recvPacket);
	   socket.close();
	}
	catch(SocketTimeoutException ste)
	{
	    System.out.println(ste);
	    ste.printStackTrace();
	    socket.close();
	    status = AcnetErrors.DIO_UNAVAIL;
	    return(status);
	}
	catch (Exception e)
	{
		System.out.println(e);
		e.printStackTrace();
		status = AcnetErrors.DIO_GENERIC_ERROR;
		return(status);
	}

	return(status);
    }

    // Read the data from the SuperTrigger module
    public static SuperTriggerData readData(InetAddress ipAddress)
    {
	byte[] buffer = new byte[RAW_DATA_LENGTH];
	DatagramPacket sendPacket, recvPacket;
	DatagramSocket socket = null;
	try
	{
	   socket = new DatagramSocket();
	   // No flag byte is set in this request. The reply is written back into the same buffer,
	   // which becomes the new object's rawData.
	   sendPacket = new DatagramPacket(buffer, buffer.length, ipAddress, PORT);
	   socket.send(sendPacket);
	   recvPacket = new DatagramPacket(buffer, buffer.length);
	   socket.setSoTimeout(SOCKET_TIMEOUT);
	   socket.receive(recvPacket);
	   socket.close();
	}
	catch(SocketTimeoutException ste)
	{
	    System.out.println(ste);
	    ste.printStackTrace();
	    socket.close();
	    return(null);
	}
	catch (Exception e)
	{
		System.out.println(e);
		return(null);
	}

	// Have data, transform it into a data class, which will
	// provide methods to use to disentagle the data
	SuperTriggerData stData = new SuperTriggerData(ipAddress, buffer);

	return(stData);
    }

    // This is a write with the reset command
    public void setReset()
    {
	setData(SET_RESET, (short) 0x1);
    }

    // This is a write with the bucket enable on
    public void setBucketOn(short bucket)
    {
	setData(SET_BUCKET_ON, bucket);
    }

    // This is a write with the bucket enable off; isn't handled via setData,
    // because the pair of bytes in the rawData byte array don't contain the
    // same data element, but rather the two bytes of bucket go into one of
    // them and the "off" byte that needs a non-zero element
    public void setBucketOff(short bucket)
    {
	rawData[SET_BUCKET_OFF] = 1;
	// Bucket 300 (0x012C) gives byte 10 = 0x2C and byte 11 = 0x01.
	rawData[BUCKET] = (byte) (bucket & 0xff); // lsb
	rawData[BUCKET + 1] = (byte) ((bucket >>> 0x08) & 0xff); // msb
    }

    // This is the general set command
    void setData(int FIELD, short word)
    {
	rawData[FIELD] = 1;
	// setData(SET_BUCKET_ON, 300) sets byte 2 = 1, byte 10 = 0x2C and byte 11 = 0x01.
	rawData[FIELD + OFFSET] = (byte) (word & 0xff);
	rawData[FIELD + OFFSET + 1] = (byte) ((word >>> 0x08) & 0xff);
    }

    // This is the generic get command; since the bytes are little endian,
    // we need to shift the second byte first
    short getData(int offset)
    {
	// The low byte is masked so it is not sign-extended, while the high byte keeps the sign. Bytes
	// {0x2C, 0x01} give 300, and {0xFF, 0x00} give 255 rather than -1.
	return((short) ((rawData[offset+1] << 8) + (rawData[offset] & 0xff)));
    }

    // Terminal print out of data
    public void print()
    {
	System.out.println("   raw data:");
	for(int j=0; j<RAW_DATA_LENGTH; ++j)
	    System.out.println("byte offset " + j + " = 0x" +
		Integer.toHexString(rawData[j]));
	System.out.println();
	System.out.println("N.B. - SuperTriggerModule is little-endian!");
	System.out.println();
    }

    /**
     * main
     * */
    public static void main(String args[])
    {
	System.out.println("Starting SuperTriggerData...");
	if(args.length!=1)
	{
	    System.out.println("Usage: java SuperTriggerData <ip name/address>");
	    System.exit(0);
	}
	InetAddress ipAddress;
	try{ipAddress = InetAddress.getByName(args[0]);}
	catch(UnknownHostException uhe) {System.out.println(uhe); System.exit(-1); return;}
	System.out.println("Using IP address = " + ipAddress.getHostAddress());

	// reading data
	SuperTriggerData udpData;
	udpData = SuperTriggerData.readData(ipAddress);
	if (udpData == null) System.exit(-1);
	udpData.print();
    }
}
