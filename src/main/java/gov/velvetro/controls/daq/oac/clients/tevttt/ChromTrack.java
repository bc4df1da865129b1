/*
 * Exchanges one UDP datagram at a time with a device on port 4200. The inner Command encodes its
 * fields little-endian into a 100-byte request, and sendCommand sends that request and waits for
 * one reply. The reply is decoded back into the same Command only when its bytes after the flag
 * words echo the request, and getMagnitude, getChrom and getPhaseDcOffset then read those decoded
 * fields. Every method that starts an exchange is synchronized on the instance, so a periodic
 * reader and setting calls never interleave on the shared Command.
 */
package gov.velvetro.controls.daq.oac.clients.tevttt;

import gov.velvetro.controls.acnet.AcnetErrors;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ChromTrack
{
    public final static boolean DEBUG = false;

    public final static int COMMAND_PORT = 4200;
	public final static int SOCKET_TIMEOUT = 2000;

    static final int NUM_COMMANDS = 6;
    static final int RAW_DATA_LENGTH = 20;

    // conversion constant from radians to degrees
    static final float TO_DEGREES = 57.295776F;

    private InetAddress ipAddress = null;
    private byte[] rawData = new byte[RAW_DATA_LENGTH];
    private ByteBuffer buffer;
    private Command command;
    /**
     * Divisor in calcChrom; nothing in this class changes it from 10.
     */
    private float modulationInDeg = 10;

    public ChromTrack(InetAddress ipAddress)
    {
        this.ipAddress = ipAddress;
        buffer = ByteBuffer.allocateDirect(RAW_DATA_LENGTH);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        command = new Command();
    }

    /**
     * Returns 0 on a reply, DIO_UNAVAIL if no reply arrives within 2000 ms, or DIO_GENERIC_ERROR on any other
     * failure.
     */
    public synchronized int sendCommand()
    {
	// This is the whole 100-byte backing array of the command's send buffer, not RAW_DATA_LENGTH
	// bytes. The reply is received into a separate array of the same length, so the request is
	// kept for comparison.
	rawData = command.getSendBuffer().array();
	byte[] reply = new byte[rawData.length];

        DatagramSocket socket = null;
        int status;
        try
        {
            // A fresh socket is opened and closed for each exchange, and the 2000 ms timeout makes
            // a silent device end in SocketTimeoutException rather than blocking the lock holder
            // forever.
            socket = new DatagramSocket();
	    socket.setSoTimeout(SOCKET_TIMEOUT);

            DatagramPacket sendPacket = new DatagramPacket(rawData, rawData.length, ipAddress, COMMAND_PORT);
            DatagramPacket recvPacket = new DatagramPacket(reply, reply.length);

            socket.send(sendPacket);
            // receive takes the first datagram to arrive from any sender; a longer one is
            // truncated to 100 bytes, and a shorter one leaves the rest of reply zero.
            socket.receive(recvPacket);

            socket.close();
        }
	catch(SocketTimeoutException ste)
	{
	    System.out.println(ste);
	    ste.printStackTrace();
	    socket.close();
	    status = AcnetErrors.DIO_UNAVAIL;
	    return status;
	}
        catch(Exception ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
            if(socket != null) socket.close();
            status = AcnetErrors.DIO_GENERIC_ERROR;
	    return status;
        }

	// Status 0 only means a datagram arrived; setReplyBuffer's echo check decides whether its
	// contents replace the fields.
	status = 0;

        // decompose receive buffer into member variables...
        command.setReplyBuffer(reply);
	return status;
    }

    /**
     * Sends whatever the Command holds. After a matched reply its flag words are all zero, so a
     * periodic read resends the last decoded values with no flags set.
     */
    public synchronized int readData()
    {
        return sendCommand();
    }

    public float getMagnitude()
    {
	return command.getMagnitude();
    }

    public float getChrom()
    {
	float magnitude = command.getMagnitude();
	// Example: magnitude 10 gives 10 × (0.634896 − 0.0063069) ≈ 6.286, and calcChrom then returns
	// 0.0029 × (448.575 + 1113 × 6.286 / 10) ≈ 3.33.
	float magnitudeInDeg = magnitude * (0.634896F - 0.00063069F * magnitude);
	return calcChrom(magnitudeInDeg);
    }

    private float calcChrom(float magInDeg)
    {
	// A magnitude of 0 still yields 0.0029 × 448.575 ≈ 1.30.
	return .0029F*(448.575F + 1113.0F*magInDeg/modulationInDeg);
    }

    public synchronized int sendReset()
    {
	// clear also zeroes the decoded magnitude and offset, so until a matched reply arrives
	// getMagnitude returns 0 and getChrom about 1.30.
	command.clear();
	command.setReset();
	return sendCommand();
    }

    public float getPhaseDcOffset() 
    { 
	return command.getPhaseDcOffset();  
    }

    public synchronized int setPhaseDcOffset(float value)
    {
	command.clear();
	command.setPhaseDcOffset(value);
	return sendCommand();
    }

    public void print()
    {
	command.printReplyBuffer();
    }

    /**
     * Performs a single read and ignores its status, so after a timeout the printed value comes
     * from the initial zero magnitude (about 1.30) and the dump shows an all-zero reply buffer.
     */
    public static void main(String args[])
    {
        System.out.println("Starting ChromTrack...");

        if(args.length != 1)
        {
            System.out.println("Usage: java ChromTrack <ip name/address>");
            System.exit(0);
        }

        InetAddress ipAddress = null;

        // get the IP address from the arguments
        try { ipAddress = InetAddress.getByName(args[0]); }
        catch(UnknownHostException uhe)
        {
            System.out.println(uhe);
            System.exit(-1);
        }

        System.out.println("Using IP address = " + ipAddress.getHostAddress());

	ChromTrack ct = new ChromTrack(ipAddress);
	ct.readData();
	System.out.println("\nChromaticity = " + ct.getChrom());
	ct.print();
    }

    /**
     * Request layout: six short flag words (bytes 0–11), phase DC offset and DAC gain floats,
     * phase offset and timer period ints, then isReset and isSaved shorts, ending at byte 32. A
     * reply repeats those and adds four floats and an int, ending at byte 52.
     */
    class Command
    {
        static final boolean DEBUG = false;

	static final int NUM_COMMANDS = 6;

	static final int SET_PHASE_DC_OFFSET = 0;
	static final int SET_DAC_GAIN = 1;
	static final int SET_23HZ_PHASE_OFFSET = 2;
	static final int SET_RESET = 3;
	static final int SET_SAVED = 4;
	static final int SET_TIMER_PERIOD = 5;

	private ByteBuffer sendBuffer = null;
	private ByteBuffer replyBuffer = null;

	private short[] isSet = new short[NUM_COMMANDS];

	private float phase_dc_offset;
	private float dac_gain;
	private int phase_offset;
	private int timer_period;
	private short isReset;
	private short isSaved;
	private float uf_magnitude;
	private float magnitude;
	private float phase;
	private float ph;
	private int n;

	Command()
	{
	    sendBuffer = ByteBuffer.allocate(100); 
	    sendBuffer.order(ByteOrder.LITTLE_ENDIAN);
	    replyBuffer = ByteBuffer.allocate(100); 
	    replyBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	void clear()
	{
		for(int j = 0; j < NUM_COMMANDS; j++)
			isSet[j] = 0;
		phase_dc_offset = 0.0f;
		dac_gain = 0.0f;
		phase_offset = 0;
		timer_period = 0;
		isReset = 0;
		isSaved = 0;
		uf_magnitude = 0.0f;
		magnitude = 0.0f;
		phase = 0.0f;
		ph = 0.0f;
		n = 0;
	}

	ByteBuffer getReplyBuffer()
	{
	    return replyBuffer;
	}

	float getMagnitude()
	{
	    return magnitude;
	}

	void setReset()
	{
	    isSet[SET_RESET] = 1;
	    isReset = 1;
	}

	float getPhaseDcOffset()
	{
	    return phase_dc_offset;
	}

	void setPhaseDcOffset(float value)
	{
	    isSet[SET_PHASE_DC_OFFSET] = 1;
	    phase_dc_offset = value;
	}

	/**
	 * Re-encodes on every call and leaves sendBuffer's position at 32, which checkSend's flip
	 * relies on.
	 */
	ByteBuffer getSendBuffer()
	{
	    convertToBytes();
	    return sendBuffer;
	}

 	byte[] convertToBytes()
	{
	    // clear does not zero bytes. Only bytes 0–31 are ever written, so bytes 32–99 stay zero,
	    // yet all 100 are sent.
	    sendBuffer.clear();

	    for(int j = 0; j < NUM_COMMANDS; j++) sendBuffer.putShort(isSet[j]);
            sendBuffer.putFloat(phase_dc_offset);
            sendBuffer.putFloat(dac_gain);
            sendBuffer.putInt(phase_offset);
            sendBuffer.putInt(timer_period);
            sendBuffer.putShort(isReset);
            sendBuffer.putShort(isSaved);

 	    return sendBuffer.array();
        }
 
	// extract the data from a ByteBuffer
	void convertFromByteBuffer(ByteBuffer buffer)
	{
	    buffer.rewind();

	    for(int j = 0; j < NUM_COMMANDS; j++) isSet[j] = buffer.getShort();
            phase_dc_offset = buffer.getFloat();
            dac_gain = buffer.getFloat();
            phase_offset = buffer.getInt();
            timer_period = buffer.getInt();
            isReset = buffer.getShort();
            isSaved = buffer.getShort();
            uf_magnitude = buffer.getFloat();
            magnitude = buffer.getFloat();
            phase = buffer.getFloat();
            ph = buffer.getFloat();
            n = buffer.getInt();
	}

	void setReplyBuffer(byte[] buffer)
	{
	    replyBuffer.clear();
	    replyBuffer.put(buffer);
	    // On a mismatch no field changes, flags included, so a pending command is sent again on
	    // the next exchange.
	    if(checkSend()) convertFromByteBuffer(replyBuffer);
	}

	// Check for valid reply
	boolean checkSend()
	{
	    boolean status = true;

	    // flip limits the comparison to the 32 bytes convertToBytes just wrote, so checkSend must
	    // follow a fresh getSendBuffer, as sendCommand ensures.
	    sendBuffer.flip();
	    replyBuffer.rewind();
	    for (int j = 0; j < NUM_COMMANDS; j++) 
	    {
	        sendBuffer.getShort();
	        // Zeroing the reply's flag words keeps them out of the comparison, and a matched reply
	        // therefore decodes to all-zero flags.
	        replyBuffer.putShort((short)0);
	    }

	    // equals() compares only the echoed bytes from offset 12 up to the end of the encoded request.
	    replyBuffer.limit(sendBuffer.limit());
	    status = sendBuffer.equals(replyBuffer);
	    replyBuffer.limit(replyBuffer.capacity());
	    return status;
	}


	/**
	 * Prints the first 20 bytes in hex, then rewinds and decodes the full 52-byte reply layout.
	 */
	void printDataInBuffer(ByteBuffer buffer)
	{
	    buffer.rewind();
	    System.out.println("\n   raw data:");
            for(int j = 0; j < RAW_DATA_LENGTH; j++) 
		System.out.println("byte offset " + j + " = 0x" + Integer.toHexString(0xff & buffer.get()));

	    buffer.rewind();
	    System.out.println("\nCommand requests in buffer:");		
	    for(int j = 0; j < NUM_COMMANDS; j++) System.out.println("buffer[" + j + "] = \t 0x" + Integer.toHexString(buffer.getShort()));
	
	    System.out.println("\nConverted parameter data in buffer:");
	    System.out.println("phaseDcOffset = " + buffer.getFloat());
	    System.out.println("dacGain = " + buffer.getFloat());
	    System.out.println("phaseOffset = " + buffer.getInt());
	    System.out.println("timerPeriod = 0x" + Integer.toHexString(buffer.getInt()));
	    System.out.println("isReset = " + buffer.getShort());
	    System.out.println("isSaved = " + buffer.getShort());
	    System.out.println("ufMagnitude = " + buffer.getFloat());
	    System.out.println("Magnitude = " + buffer.getFloat());
	    System.out.println("phase = " + buffer.getFloat());
	    System.out.println("ph = " + buffer.getFloat());
	    System.out.println("n = " + buffer.getInt());
	}

	void printReplyBuffer()
	{
	    printDataInBuffer(replyBuffer);
	}

    }
}
