package gov.velvetro.controls.daq.oac.clients.reads;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** READSMessage contains data to transfer from the Expert System to Redis.
 * 
 */

public class READSMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Wire length is 24 bytes of header (4+4+2+2+2+2+1+1+2+2+1+1), plus 260 ints (1040 bytes) and
	 * 520 floats (2080 bytes), giving 3144. Change it together with any field or array size.
	 */
	public static final int SIZE = 3144;

	public int timestampSeconds = 0; // MI Node p2_TimestampSeconds
	public int syncUSeconds = 0; // MI Node p3_SyncUSeconds
	public short timestampMSeconds = 0; // MI Node p4_TimestampMSeconds
	public short miBeam = 0; // MI Node p5_MiBeam
	public short miRamp = 0; // MI Node p6_MiRamp
	public short miState = 0; // MI Node p7_MiState
	public byte miResetEvent = 0; // MI Node p8_MiResetEvent
	public byte miStatusEvent = 0; // MI Node p9_MiStatusEvent
	public short rrBeam = 0; // RR Node p10_RrBeam
	public short rrState = 0; // RR Node p11_RrState
	public byte rrResetEvent = 0; // RR Node p12_RrResetEvent
	public byte rrStatusEvent = 0; // RR Node p13_RrStatusEvent
	/**
	 * These default sizes are what deserialize fills, so they set how many values are read.
	 */
	public int[] channel_sums = new int[260]; // Channel Sums
	public float[] inferences = new float[520]; // Beamlet Inferences
	
	/**
	 * Creates a READSMessage object.
	 *
	 * @param p2_TimestampSeconds Timestamp in seconds.
	 * @param p3_syncUSeconds Beam sync event in microseconds.
	 * @param p4_TimestampMSeconds milliseconds on top of the supplied seconds value.
	 * @param p5_MiBeam MI node Beam
	 * @param p6_MiRamp MI Node Ramp 
	 * @param p7_MiState MI Node State
	 * @param p8_MiResetEvent MI Node Reset Event
	 * @param p9_MiStatusEvent MI Node Stat Event
	 * @param p10_RrBeam RR Node Beam
	 * @param p11_RrState RR Node State
	 * @param p12_RrResetEvent RR Node Reset Event
	 * @param p13_RrStatusEvent RR Node State Event
	 * 
	 * @param channel_sums Channel Sums
	 * @param inferences Beamlet Inferences
	 */
	public READSMessage(int p2_TimestampSeconds,
			int p3_syncUSeconds,
			short p4_TimestampMSeconds,
			short p5_MiBeam,
			short p6_MiRamp,
			short p7_MiState,
			byte p8_MiResetEvent,
			byte p9_MiStatusEvent,
			short p10_RrBeam,
			short p11_RrState,
			byte p12_RrResetEvent,
			byte p13_RrStatusEvent,
			int[] channel_sums,
			float[] inferences) {
		this.timestampSeconds = p2_TimestampSeconds;	// MI Node p2_TimestampSeconds
		this.syncUSeconds = p3_syncUSeconds;			// MI Node p3_SyncUSeconds
		this.timestampMSeconds = p4_TimestampMSeconds;	// MI Node p4_TimestampMSeconds
		this.miBeam = p5_MiBeam;						// MI Node p5_MiBeam
		this.miRamp = p6_MiRamp;						// MI Node p6_MiRamp
		this.miState = p7_MiState;						// MI Node p7_MiState
		this.miResetEvent = p8_MiResetEvent;			// MI Node p8_MiResetEvent
		this.miStatusEvent = p9_MiStatusEvent;			// MI Node p9_MiStatusEvent
		this.rrBeam = p10_RrBeam;						// RR Node p10_RrBeam
		this.rrState = p11_RrState;						// RR Node p11_RrState
		this.rrResetEvent = p12_RrResetEvent;			// RR Node p12_RrResetEvent
		this.rrStatusEvent = p13_RrStatusEvent;			// RR Node p13_RrStatusEvent
		// Arrays are stored as passed, not copied. serialize writes every element, so more than
		// 260 sums or 520 inferences overflow the SIZE buffer.
		this.channel_sums = channel_sums;				// Channel Sums
		this.inferences = inferences;					// Beamlet Inferences
		
	}
	/**
	 * Creates an empty READSMessage object.
	 *
	 */
	public READSMessage() {
	}

	/**
	 * Deserialize bytes into a READSMessage object.
	 *
	 * @param buffer The bytes to deserialize.
	 *
	 * @return The READSMessage object.
	 *
	 * @throws IOException When there is an error during deserialization.
	 */
	public static READSMessage deserialize(byte[] buffer) throws IOException {
        
		// Input shorter than SIZE throws BufferUnderflowException rather than IOException. Bytes
		// beyond SIZE are ignored.
		if (buffer == null) {
            throw new IOException("Byte array is null!");
        }
		READSMessage message = new READSMessage();
		ByteBuffer inputBuffer = ByteBuffer.wrap(buffer);
		// Big-endian, matching the ByteBuffer default that serialize relies on.
		inputBuffer.order(ByteOrder.BIG_ENDIAN);        
		// Read order must mirror serialize field for field, because the wire carries no tags or
		// lengths.
		message.timestampSeconds = inputBuffer.getInt();
		message.syncUSeconds = inputBuffer.getInt();
		message.timestampMSeconds = inputBuffer.getShort();
		message.miBeam = inputBuffer.getShort();
		message.miRamp = inputBuffer.getShort();
		message.miState = inputBuffer.getShort();
		message.miResetEvent = inputBuffer.get();
		message.miStatusEvent = inputBuffer.get();
		message.rrBeam = inputBuffer.getShort();
		message.rrState = inputBuffer.getShort();
		message.rrResetEvent = inputBuffer.get();
		message.rrStatusEvent = inputBuffer.get();
		for(int i=0; i < message.channel_sums.length; i++)
			message.channel_sums[i] = inputBuffer.getInt();
		for(int i=0; i < message.inferences.length; i++)
			message.inferences[i] = inputBuffer.getFloat();
		return message;
	}
	/**
	 * Rebuilds a float from bytes taken in the order 1, 0, 3, 2, which swaps the two bytes within
	 * each 16-bit half.
	 */
	private static Float swap(byte[] bytes) {       
		return Float.intBitsToFloat((bytes[1] & 0xFF) << 24 |
								    (bytes[0] & 0xFF) << 16 |
								    (bytes[3] & 0xFF) << 8  |
								    (bytes[2] & 0xFF) << 0);
	}
    private static Float swap(Float aFloat) {  
    	Float bFloat = null;
    	ByteBuffer byteBuffer = ByteBuffer.allocate(4);
    	byteBuffer.putFloat(aFloat);
    	bFloat = READSMessage.swap(byteBuffer.array());
    	return bFloat;
      }
	/**
	 * Serialize a READSMessage object into bytes.
	 *
	 * @param message The READSMessage object to serialize.
	 *
	 * @return The bytes from serialization.
	 *
	 * @throws IOException When there is an error during serialization.
	 */
	public static byte[] serialize(READSMessage message) throws IOException {
		if (message == null) {
            throw new IOException("Message is null!");
        }
		// A freshly allocated buffer is big-endian and zero-filled, so shorter arrays leave
		// trailing zeros up to SIZE.
		ByteBuffer buffer = ByteBuffer.allocate(SIZE);
		buffer.position(0);
		buffer.putInt(message.timestampSeconds);
		buffer.putInt(message.syncUSeconds);
		buffer.putShort(message.timestampMSeconds);
		buffer.putShort(message.miBeam);
		buffer.putShort(message.miRamp);
		buffer.putShort(message.miState);
		buffer.put(message.miResetEvent);
		buffer.put(message.miStatusEvent);
		buffer.putShort(message.rrBeam);
		buffer.putShort(message.rrState);
		buffer.put(message.rrResetEvent);
		buffer.put(message.rrStatusEvent);
		for(int i=0; i < message.channel_sums.length; i++)
			buffer.putInt(message.channel_sums[i]);
		for(int i=0; i < message.inferences.length; i++)
			buffer.putFloat(message.inferences[i]);
		return buffer.array();
	}
	@Override
	public String toString() {
		return  String.format(
					"%1$d,\n%2$d,\n%3$d,\n%4$d,\n%5$d,\n%6$d,\n%7$d,\n%8$d,\n%9$d,\n%10$d,\n%11$d,\n%12$d,\n%13$s,\n%14$s",
					timestampSeconds,
					syncUSeconds,
					timestampMSeconds,
					miBeam,
					miRamp,
					miState,
					miResetEvent,
					miStatusEvent,
					rrBeam,
					rrState,
					rrResetEvent,
					rrStatusEvent,
					Arrays.toString(channel_sums),
					Arrays.toString(inferences)
				);
	}
}
