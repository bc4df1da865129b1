/*
 * Holds the fields of one request and converts them to and from little-endian 100-byte buffers.
 * Each setter stores a value and marks its slot in the 13-entry flag array. getSendBuffer encodes
 * flags and values into bytes 0–51, while setReplyBuffer copies a reply in, accepts it only when
 * everything after the flag words matches the request, and then decodes it into the same fields.
 */
package gov.velvetro.controls.daq.oac.clients.tevttt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Command
{
    static final int NUM_PLL = 3;
    static final int NUM_COMMANDS = 13; 
    /**
     * 13 flag shorts (26 bytes) + id (2) + dphase int (4) + 10 more shorts (20) = 52 encoded
     * bytes.
     */
    static final int COMMAND_DATA_LENGTH = 52;

    /**
     * Slots 1, 7, 9 and 12 have no setter. isSet is written only by setters and by decoding, which
     * zeroes it, so those slots are always sent as 0.
     */
    static final int SET_DPHASE_INDEX = 0;
    static final int SET_GAIN_INDEX = 2;
    static final int SET_PHASE_OFFSET_INDEX = 3;
    static final int SET_TON_INDEX = 4;
    static final int SET_TOFF_INDEX = 5;
    static final int SET_IS_RESET_INDEX = 6;
    static final int SET_IS_QUERY_INDEX = 8;
    static final int SET_GAIN_150_INDEX = 10;
    static final int SET_GAIN_980_INDEX = 11;


    static final int MAX_GAIN = 255;
 
    static boolean debug = PllReader.debug;

    private short[] isSet = new short[NUM_COMMANDS];
    private ByteBuffer sendBuffer = null;
    private ByteBuffer replyBuffer = null;

    private short id;
    private int dphase;
    private short pm;
    private short gain;
    private short phaseOffset;
    private short tOn;
    private short tOff;
    private short isReset;
    private short isSaved;
    private short isQuery;
    private short gain150;
    private short gain980;  

    Command()
    {
	sendBuffer = ByteBuffer.allocate(100); 
	sendBuffer.order(ByteOrder.LITTLE_ENDIAN);
	replyBuffer = ByteBuffer.allocate(100); 
	replyBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    int setId(int id)
    {
	// Unlike the other setters, id marks no flag slot.
	this.id = (short)id;

	return 0;
    }

    int setDphase(int dphase)
    {
	isSet[SET_DPHASE_INDEX]  = 1;
	this.dphase = dphase;

	return 0;
    }

    int setGain(int gain)
    {
	isSet[SET_GAIN_INDEX] = 1;
	// The short cast wraps values outside −32768..32767, so 40000 is stored and sent as −25536;
	// the same holds for every short setter.
	this.gain = (short)gain;

	return 0;
    }

    int setGain150(int gain150)
    {
	isSet[SET_GAIN_150_INDEX] = 1;
	this.gain150 = (short)gain150;

	return 0;
    }

    int setGain980(int gain980)
    {
	isSet[SET_GAIN_980_INDEX] = 1;
	this.gain980 = (short)gain980;

	return 0;
    }

    int setPhaseOffset(int phaseOffset)
    {
	isSet[SET_PHASE_OFFSET_INDEX] = 1;
	this.phaseOffset = (short)phaseOffset;

	return 0;
    }

    int setTon(int time)
    {
	System.out.println("\nIn PllReader.Command.setTon...tOn = " + time);
	isSet[SET_TON_INDEX] = 1;
	tOn = (short)time;

	return 0;
    }

    int setToff(int time)
    {
	isSet[SET_TOFF_INDEX] = 1;
	tOff = (short)time;

	return 0;
    }

    int setIsReset()
    {
	isSet[SET_IS_RESET_INDEX] = 1;
	isReset = 1;

	return 0;
    }

    int setIsQuery()
    {
	isSet[SET_IS_QUERY_INDEX] = 4;
	isQuery = 1;

	return 0;
    }

    int getDphase()
    {
	return dphase;
    }

    short getGain()
    {
	return gain;
    }

    short getPhaseOffset()
    {
	return phaseOffset;
    }

    short getGain150()
    {
	return gain150;
    }

    short getGain980()
    {
	return gain980;
    }

    short getTon()
    {
	return tOn;
    }

    short getToff()
    {
	return tOff;
    }

    ByteBuffer getSendBuffer()
    {
	convertToBytes();
	return sendBuffer;
    }

    // command info is packaged into the send buffer...
    byte[] convertToBytes()
    {
	// clear resets position and limit without zeroing. Bytes 52–99 are never written and stay
	// zero, yet the whole array is returned.
	sendBuffer.clear();
	for(int j = 0; j < NUM_COMMANDS; j++)     
	    sendBuffer.putShort(isSet[j]);
	sendBuffer.putShort(id);
	sendBuffer.putInt(dphase);
	sendBuffer.putShort(pm);
	sendBuffer.putShort(gain);
	sendBuffer.putShort(phaseOffset);
	sendBuffer.putShort(tOn);
	sendBuffer.putShort(tOff);
	sendBuffer.putShort(isReset);
	sendBuffer.putShort(isSaved);
	sendBuffer.putShort(isQuery);
	sendBuffer.putShort(gain150);
	sendBuffer.putShort(gain980);

	return sendBuffer.array();
    }

    void setReplyBuffer(byte[] buffer)
    {
	replyBuffer.clear();
	// A buffer longer than 100 bytes throws BufferOverflowException; a shorter one leaves the
	// previous reply's bytes beyond its length in place.
	replyBuffer.put(buffer);
	// On a mismatch no field changes, flags included, so the same request is encoded again next
	// time.
	if(checkSend()) convertFromByteBuffer(replyBuffer); 
    }

    byte[] getReplybuffer() { return replyBuffer.array(); }

    void convertFromByteBuffer(ByteBuffer buffer)
    {
	buffer.rewind();

	// extract the data from the reply buffer...
	for(int j = 0; j < NUM_COMMANDS; j++) isSet[j] = buffer.getShort();
	id = buffer.getShort();
	dphase = buffer.getInt();
	pm = buffer.getShort();
	gain = buffer.getShort();
	phaseOffset = buffer.getShort();
	tOn = buffer.getShort();
	tOff = buffer.getShort();
	isReset = buffer.getShort();
	isSaved = buffer.getShort();
	isQuery = buffer.getShort();
	gain150 = buffer.getShort();
	gain980 = buffer.getShort();
    }

    // Check for valid reply
    boolean checkSend()
    {
	boolean status = true;

	// rewind, unlike flip, keeps the limit at 100. The comparison therefore covers bytes 26–99 of
	// both buffers, including the 48 never-written bytes that the reply must also match.
	sendBuffer.rewind();
	replyBuffer.rewind();
	for(int j = 0; j < NUM_COMMANDS; j++) 
	{
	    sendBuffer.getShort();
	    // Zeroing the reply's flag words keeps them out of the comparison. A matched reply
	    // therefore decodes to all-zero flags, and the next request carries none unless a setter
	    // runs again.
	    replyBuffer.putShort((short)0);
	}

	status = sendBuffer.equals(replyBuffer);
	return status;

    }

    void printDataInReplyBuffer() { printDataInBuffer(replyBuffer); }

    /**
     * Reads in the same order as convertFromByteBuffer; a negative short prints sign-extended to
     * eight hex digits.
     */
    void printDataInBuffer(ByteBuffer buffer)
    {
	buffer.rewind();
	System.out.println("\nCommand requests in buffer:");		
    for(int j = 0; j < NUM_COMMANDS; j++) System.out.println("buffer[" + j + "] = \t 0x" + Integer.toHexString(buffer.getShort()));
	
	System.out.println("\nConverted parameter data in buffer:");
	System.out.println("id = " + buffer.getShort());
	System.out.println("dphase = " + buffer.getInt());
	System.out.println("pm = " + buffer.getShort());
	System.out.println("gain = " + buffer.getShort());
	System.out.println("phase offset = " + buffer.getShort());
	System.out.println("tOn = " + buffer.getShort());
	System.out.println("tOff = " + buffer.getShort());
	System.out.println("isReset = " + buffer.getShort());
	System.out.println("isSaved = " + buffer.getShort());
	System.out.println("isQuery = " + buffer.getShort());
	System.out.println("gain @ 150 = " + buffer.getShort());
	System.out.println("gain @ 980 = " + buffer.getShort());
    }
}
