package gov.velvetro.controls.acnet;

/**
 * An ACNET message body: a byte buffer written and read in sequence, little-endian as ACNET
 * carries its words. Writes go at the put index and reads come from the get index.
 */
public class AcnetMessage
{
    private byte[] message;
    private int putIndex = 0;
    private int getIndex = 0;
    private int length = 0;

    /**
     * An empty message of the given capacity, to be written.
     */
    public AcnetMessage(int size)
    {
        message = new byte[Math.max(size, 0)];
    }

    /**
     * A message to read, holding the first length bytes of data (the array is shared).
     */
    public AcnetMessage(byte[] data, int length)
    {
        message = (data == null) ? new byte[0] : data;
        this.length = Math.min(Math.max(length, 0), message.length);
        this.putIndex = this.length;
    }

    public AcnetMessage(byte[] data)
    {
        this(data, data == null ? 0 : data.length);
    }

    private void room(int n)
    {
        if (putIndex + n > message.length) {
            byte[] b = new byte[Math.max(message.length * 2, putIndex + n)];
            System.arraycopy(message, 0, b, 0, message.length);
            message = b;
        }
    }

    private void wrote()
    {
        if (putIndex > length)
            length = putIndex;
    }

    public byte[] getMessage()
    {
        return message;
    }

    /** The number of bytes the message holds. */
    public int getMessageSize()
    {
        return length;
    }

    public int getPutIndex()
    {
        return putIndex;
    }

    public void setPutIndex(int index)
    {
        putIndex = index;
    }

    public int getGetIndex()
    {
        return getIndex;
    }

    /** Skips n bytes of the message, rounded up to a whole number of 16-bit words. */
    public void setGetIndexSkipEven(int n)
    {
        getIndex += (n + 1) & ~1;
    }

    /** The read index, as getGetIndex. */
    public int getIndex()
    {
        return getIndex;
    }

    public void setGetIndex(int index)
    {
        getIndex = index;
    }

    /** The bytes still to read. */
    public int getRemaining()
    {
        return length - getIndex;
    }

    public void putNextByte(byte b)
    {
        room(1);
        message[putIndex++] = b;
        wrote();
    }

    /** One byte: 1 for true, 0 for false. */
    public void putNextBoolean(boolean b)
    {
        putNextByte(b ? (byte) 1 : (byte) 0);
    }

    public void putNextShort(short s)
    {
        putNextLong(s, 2);
    }

    public void putNextInt(int i)
    {
        putNextLong(i, 4);
    }

    public void putNextLong(long l)
    {
        putNextLong(l, 8);
    }

    /** Writes the low n bytes of l, low byte first. */
    public void putNextLong(long l, int n)
    {
        room(n);
        for (int k = 0; k < n; k++)
            message[putIndex++] = (byte) (l >> (8 * k));
        wrote();
    }

    public void putNextFloat(float f)
    {
        putNextInt(Float.floatToIntBits(f));
    }

    public void putNextDouble(double d)
    {
        putNextLong(Double.doubleToLongBits(d));
    }

    /** n copies of one byte, e.g. blank or zero fill of a fixed field. */
    public void putNextBytes(byte b, int n)
    {
        for (int i = 0; i < n; i++)
            putNextByte(b);
    }

    /** The 8 bytes of a device's SSDN. */
    public void putNextSsdn(byte[] ssdn)
    {
        putNextBytes(ssdn, 8);
    }

    /**
     * Pads the message with a zero byte if its length is odd, as ACNET sends whole 16-bit words.
     * @return the (even) message length
     */
    public int makeEven()
    {
        if ((putIndex & 1) != 0)
            putNextByte((byte) 0);
        return putIndex;
    }

    public void putNextBytes(byte[] bytes, int n)
    {
        putNextBytes(bytes, 0, n);
    }

    public void putNextBytes(byte[] bytes, int offset, int n)
    {
        room(n);
        System.arraycopy(bytes, offset, message, putIndex, n);
        putIndex += n;
        wrote();
    }

    /**
     * A string as its byte count (an int) and its bytes, padded with a zero to an even length.
     */
    public void putNextIntString(String s)
    {
        byte[] b = (s == null) ? new byte[0] : s.getBytes();
        putNextInt(b.length);
        putNextBytes(b, b.length);
        if ((b.length & 1) != 0)
            putNextByte((byte) 0);
    }

    public byte getNextByte()
    {
        return message[getIndex++];
    }

    /** One byte, true unless zero. */
    public boolean getNextBoolean()
    {
        return getNextByte() != 0;
    }

    public short getNextShort()
    {
        return (short) getNextLong(2);
    }

    public int getNextInt()
    {
        return (int) getNextLong(4);
    }

    public long getNextLong()
    {
        return getNextLong(8);
    }

    /** Reads n bytes, low byte first, sign-extended from the highest. */
    public long getNextLong(int n)
    {
        long l = 0;
        for (int k = 0; k < n; k++)
            l |= (message[getIndex++] & 0xffL) << (8 * k);
        if (n > 0 && n < 8)
            l = (l << (64 - 8 * n)) >> (64 - 8 * n);
        return l;
    }

    public float getNextFloat()
    {
        return Float.intBitsToFloat(getNextInt());
    }

    public double getNextDouble()
    {
        return Double.longBitsToDouble(getNextLong());
    }

    public void getNextBytes(byte[] bytes, int n)
    {
        getNextBytes(bytes, 0, n);
    }

    public void getNextBytes(byte[] bytes, int offset, int n)
    {
        System.arraycopy(message, getIndex, bytes, offset, n);
        getIndex += n;
    }

    public String getNextIntString()
    {
        int n = getNextInt();
        String s = new String(message, getIndex, n);
        getIndex += n + (n & 1);
        return s;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer("AcnetMessage size: " + length + " put: " + putIndex + " get: " + getIndex);
        for (int k = 0; k < Math.min(length, 32); k++)
            sb.append(k == 0 ? " [" : " ").append(String.format("%02x", message[k] & 0xff));
        if (length > 0)
            sb.append(length > 32 ? " ...]" : "]");
        return sb.toString();
    }
}
