/*
 * Reads a node's binary descriptor table (3) and value table (2), and appends one line per 16-byte
 * row to the shared static buffer: row number, name, and the 16-bit value as four hex digits.
 * isDone blocks until run has finished and then returns the buffer.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

/**
 * Reads both the BDESC table and the binary values, writing them to
 * sbuf, a static StringBuffer.
 *
 */
public class GetBinaryDesc extends Thread {
    DescriptorText descText;
    String node;
    static StringBuffer sbuf = new StringBuffer();
    boolean done = false;

    public GetBinaryDesc(String node) {
        this.node = node;
    }
    public void run() {
        descText = new DescriptorText(null, node, 3);
        byte[] descBuf =  descText.getBuffer();
        // tableSize is static in DescriptorText, so it must be read here, before the next
        // constructor overwrites it.
        int rowIndex = descText.tableSize()/16;
        descText = new DescriptorText(null, node, 2);
        byte[] valueBuf = descText.getBuffer();
        for (int i=0; i<rowIndex; i++) {
            if (i < 16) sbuf.append("000");
            else if (i < 256 )sbuf.append("00");
                else if (i < 4096)sbuf.append("0");
            sbuf.append(Integer.toHexString(i)+": ");
            String line;
            if (descBuf[i*16] == 0)
                line = new String("                ");
            else
                line =new String(descBuf, i*16, 16);
            sbuf.append(line);
            // Row i takes its value from bytes 4i and 4i+1, big-endian.
            int binaryValue = ((valueBuf[i*4]&0xFF)<<8)+
            (valueBuf[i*4+1]&0xFF);
            sbuf.append("  ");
            if (binaryValue < 16) sbuf.append("000");
            else if (binaryValue < 256) sbuf.append("00");
                else if (binaryValue < 4096) sbuf.append("0");
            sbuf.append(Integer.toHexString(binaryValue).toUpperCase());
            sbuf.append("\n");
        }
        done = true;
    }
    /**
     * Polls every 100 ms; because sbuf is static, it returns the text from all runs so far.
     */
    public String isDone() {
        while (!done) {
            try {
                Thread.sleep(100);
            } catch  (Exception e) {}
        }
        return sbuf.toString();
    }

    public static void main(String args[]) {
        new GetBinaryDesc("593").run();
        System.out.print(sbuf.toString());
    }
}
