/*
 * Holds a 65534-byte array with a single cursor, pos, used for both reading and writing unsigned
 * 8-, 16- and 32-bit values, high byte first. Every read and write advances pos, and setPos moves
 * it.
 */
package gov.velvetro.controls.acnet;

class AcnetBuffer
{
    byte[] buf = new byte[65534];
    int pos = 0;

    public AcnetBuffer() { }

    public int readUint8_t() {
        return (buf[pos++] & 0xFF);
    }

    public void writeUint8_t(int v) {
        buf[pos++] = (byte)(v & 0xFF);
    }

    public int readUint16_t() {
        // Java evaluates the left operand first, so the first byte read is the high one; e.g.
        // bytes 0x12 0x34 give 0x1234.
        return ((buf[pos++] & 0xFF) << 8) + (buf[pos++] & 0xFF);
    }

    public void writeUint16_t(int v) {
        buf[pos++] = (byte)((v & 0xFF00) >> 8);
        buf[pos++] = (byte)(v & 0xFF);
    }

    public long readUint32_t() {
        // Masking with long constants keeps a high byte of 0x80 or more from making the result
        // negative.
        return ((buf[pos++] & 0xFFL) << 24) + ((buf[pos++] & 0xFFL) << 16) + ((buf[pos++] & 0xFFL) << 8) + (buf[pos++] & 0xFFL);
    }
 
    public void writeUint32_t(long v) {
        buf[pos++] = (byte)((v & 0xFF000000L) >> 24);
        buf[pos++] = (byte)((v & 0xFF0000L) >> 16);
        buf[pos++] = (byte)((v & 0xFF00L) >> 8);
        buf[pos++] = (byte)(v & 0xFFL);
    }

    public void writeBytes(byte[] v, int len, int off) {
        // A null array writes nothing and leaves pos unchanged.
        if (v != null) {
             System.arraycopy(v, off, buf, pos, len);
             pos += len;
        }
    }

    int size() {
        // Equals the cursor, i.e. bytes written since pos was last set.
        return pos;
    }

    void setPos(int pos) {
        this.pos = pos;
    }

    byte[] data() {
        // Returns the whole backing array, not just the first size() bytes.
        return buf;
    }

    public void dump() {
        for(int ii=0; ii < pos; ii++) {
            System.out.print(Integer.toHexString(buf[ii] & 0xff) + " ");
        }
        System.out.println();
    }
}
