/*
 * Holds one packet in a fixed 65534-byte array with a single cursor, pos, shared by reads and
 * writes. Multi-byte values are read and written big-endian, and every call advances pos; setPos
 * rewinds it, for example to 0 before reading back what was written.
 */
package gov.velvetro.controls.acnet.impl.java;

// Class to hold normal acnet packets
class AcnetBuffer {
    /**
     * Nothing checks bounds; going past the end throws ArrayIndexOutOfBoundsException.
     */
    byte[] buf = new byte[65534];
    int pos = 0;

    public AcnetBuffer() {
    }

    public int readUint8_t() {
        return buf[pos++] & 0xff;
    }

    public void writeUint8_t(int i) {
        buf[pos++] = (byte)(i & 0xff); 
    }

    public int readUint16_t() {
        // The two bytes combine high byte first, e.g. 0x12 then 0x34 give 0x1234.
        return ((buf[pos++] & 0xff) << 8)
             + ((buf[pos++] & 0xff) << 0);
    }

    public void writeUint16_t(int i) {
        buf[pos++] = (byte)((i & 0xff00) >> 8);
        buf[pos++] = (byte)((i & 0x00ff) >> 0);
    }

    public long readUint32_t() {
        return ((buf[pos++] & 0xffL) << 24)
             + ((buf[pos++] & 0xffL) << 16)
             + ((buf[pos++] & 0xffL) << 8) 
             + ((buf[pos++] & 0xffL) << 0); 
    }

    public void writeUint32_t(long i) {
        buf[pos++] = (byte)((i & 0xff000000) >> 24);
        buf[pos++] = (byte)((i & 0x00ff0000) >> 16);
        buf[pos++] = (byte)((i & 0x0000ff00) >> 8);
        buf[pos++] = (byte)((i & 0x000000ff) >> 0);
    }

    /**
     * A null array writes nothing and leaves pos unchanged.
     */
    public void writeBytes(byte[] bytes, int count, int offset) {
        if (bytes != null) {
            System.arraycopy(bytes, offset, buf, pos, count);
            pos += count;
        }
    }

    int size() { return pos; }  

    void setPos(int p) { pos = p; }

    /**
     * The whole backing array is returned; only the first size() bytes hold data.
     */
    byte[] data() { return buf; }

    //
    // Debug
    //
    public void dump() {
        for (int i = 0; i < pos; i++)
           System.out.print(Integer.toHexString(buf[i] & 0xff) + " ");
        System.out.println();
    }
}
