package gov.velvetro.controls.servers.xmlrpc.servlets.miniboone;

import java.util.Date;

// This class takes the data from the pulse register and crafts
// it into some meaningful data.
class IrmData {
    private byte[] data; 
    private int index = 0;

    int pulseCount;
    int pulseLength;
    long dateVal;
    long pulseCounterHi;
    long pulseCounterLo;
    long pulseCounter;
    long nsec;
    Date date;    
    Date receiveTimestamp;

    public IrmData(byte[] data, Date receiveTimestamp) {
	// The raw values are unsigned; they are converted
	// in get2ByteUnsignedValue and get4ByteUnsignedValue,
	// and the 4-byte ones are kept as longs so they
	// never turn negative.

        this.data = data;
        this.receiveTimestamp = receiveTimestamp;

	// The order of these reads sets the record layout: two 2-byte values, then four 4-byte values,
	// 20 bytes in all. data must hold at least that many bytes.
	pulseCount = get2ByteUnsignedValue();
	pulseLength = get2ByteUnsignedValue();
	dateVal = get4ByteUnsignedValue();
	nsec = get4ByteUnsignedValue();
	pulseCounterHi = get4ByteUnsignedValue();
	pulseCounterLo = get4ByteUnsignedValue();
	pulseCounter = pulseCounterHi;
	// dateVal is in seconds and Date wants milliseconds. The long multiply keeps large values from
	// overflowing an int.
	date = new Date(dateVal * 1000);
    }

    /**
     * The high 16-bit word comes first. For example, bytes 34 12 78 56 give hi 0x1234 and lo
     * 0x5678, so the result is 0x12345678.
     */
    private long get4ByteUnsignedValue() {
	long hi = get2ByteUnsignedValue();
	long lo = get2ByteUnsignedValue();
	return (hi << 16) + lo;
    }

    // Reads two bytes, low byte first, masking each
    // to get an unsigned byte value.
    private int get2ByteUnsignedValue() {
        int val = 0;
        // Counting ii down from 1 shifts the byte at index+1 into the high half. For example,
        // bytes 34 12 give 0x1234.
        for (int ii = 1; ii >= 0; ii--) {
            val <<= 8;
            val += 0xff & data[index + ii];
        }
        index += 2;
        return val;
    }

    public String toString() {
        String eol = System.getProperty("line.separator");
        // The full breakdown is printed only when at least one pulse was counted.
        if (pulseCount > 0) {
            return 
                "IRM Data: " + this.date + eol +
                "[pulse count "         + this.pulseCount            + "]" + eol +
                "[pulse length "        + this.pulseLength           + "]" + eol +
                "[date "                + Long.toHexString(dateVal)  + "]" + eol +
                "[nsec "                + Long.toHexString(nsec)     + "]" + eol +
                "[hi "                  + Long.toHexString(pulseCounterHi)   + "]" + eol +
                "[lo "                  + Long.toHexString(pulseCounterLo)   + "]" + eol +
                "[pulse counter "       + Long.toHexString(pulseCounter)     + "]";
        }
        else {
            return  "IRM Data: no pulses";
        }
    }
}
