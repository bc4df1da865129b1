/*
 * Holds one ACL script request: operation, mode, destination, requestor header and script options.
 * It converts the request among three forms. compress and expand form a round-trip binary
 * encoding. Every field becomes 16-bit little-endian words, a string becomes a word count followed
 * by its packed bytes, and a string array becomes a count followed by its strings. Both methods
 * must walk the fields in the same fixed order. parse reads the text form that toString writes.
 * toByteArray copies the fields into the matching AcldProtocol request and marshals it, and main
 * exercises the binary round trip.
 */
package gov.velvetro.controls.daq.oac.clients.acldev;

import gov.velvetro.controls.service.proto.AcldProtocol;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

public class AclRequest {

    /**
     * Values for mode. The constructor defaults to START, and compress and expand carry the value
     * as one word.
     */
    public static final int START          = 0x0001;
    public static final int COMPLETED      = 0x0002;
    public static final int CANCEL         = 0x0003;
    public static final int CANCELALL      = 0x0004;

    /**
     * Operation codes. parse assigns them as table position plus one, and toString indexes
     * ss[operation-1], so both tables must list FLATFILE, DATABASE, EXECUTE in this order.
     */
    public static final int FLAT     = 0x0001;
    public static final int DATABASE = 0x0002;
    public static final int EXECUTE  = 0x0003;

    /**
     * 0x09D3 is 2515 decimal, the same number Header uses as its default requestorNode.
     */
    public static final int NODE = 0x09D3;

    public String aclID;
    public int mode;
    public int operation;
    public Header header;
    public ScriptInfo scriptInfo;
    public String destinationNode;
    public String destinationTask;

    public AclRequest() {
        aclID           = "";
        mode            = START;
        operation       = EXECUTE;
        header          = new Header();
        scriptInfo      = new ScriptInfo();
        destinationNode = "CENTRA";
        destinationTask = "ACLD";
    }


    /**
     * With the default fields, compress yields 32 words (64 bytes), so the loop printing the first
     * 32 bytes stays in range.
     */
    public static void main(String argv[]) {
        try {
            AclRequest ar3 = new AclRequest();
            ar3.scriptInfo.ACLCode = "1234";

            System.out.println("Req = " + ar3.scriptInfo.ACLCode);
            System.out.println("Req = " + ar3.destinationNode);
            System.out.println("Req = " + ar3.destinationTask);
            System.out.println("Req = " + ar3.header.requestorName);
            System.out.println("Req = " + Integer.toHexString(ar3.header.requestorNode));

            byte[] sar3 = ar3.compress();

            for(int i=0; i<32;i++) {
                System.out.print(" "+Integer.toHexString(sar3[i]));
            }
            System.out.println();
            System.out.println("Req len = " + sar3.length);

            AclRequest ar4 = new AclRequest();
            ar4.expand(sar3);

            System.out.println("Rpy = " + ar4.scriptInfo.ACLCode);
            System.out.println("Rpy = " + ar4.destinationNode);
            System.out.println("Rpy = " + ar4.destinationTask);
            System.out.println("Rpy = " + ar4.header.requestorName);
            System.out.println("Rpy = " + Integer.toHexString(ar4.header.requestorNode));
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * A null string or array field makes resolve throw. The catch prints the stack trace and
     * returns an empty array instead of propagating the exception.
     */
    public byte[] compress() {
        try {
            // This order is the wire layout that expand reads back. Adding, removing or reordering
            // an entry here without the same change in expand breaks decoding.
            List<short[]> list = new LinkedList<short[]>();
            list.add(resolve(aclID));
            list.add(new short[]{(short)mode});
            list.add(new short[]{(short)operation});
            list.add(resolve(destinationNode));
            list.add(resolve(destinationTask));
            list.add(resolve(header.requestorName));
            list.add(new short[]{(short)header.requestorNode});
            list.add(resolve(scriptInfo.ACLCode));
            list.add(resolve(scriptInfo.defaultDataEvent));
            // Each boolean takes a whole word, 1 for true and 0 for false.
            list.add(new short[]{scriptInfo.noStaleErrors ? (short)0x0001 : (short)0x0000});
            list.add(new short[]{scriptInfo.handleArrayDevices ? (short)0x0001 : (short)0x0000});
            list.add(new short[]{scriptInfo.noSettings ? (short)0x0001 : (short)0x0000});
            list.add(new short[]{scriptInfo.isPersistent ? (short)0x0001 : (short)0x0000});
            list.add(new short[]{scriptInfo.wantImmediateReply ? (short)0x0001 : (short)0x0000});
            list.add(resolve(scriptInfo.substituteDevices));
            list.add(resolve(scriptInfo.substituteStrings));
            list.add(resolve(scriptInfo.returnSymbols));

            // Totals the word counts so the per-field arrays can be concatenated into one array.
            int size = 0;
            for(short[] ss : list) size += ss.length;

            short[] shortArray = new short[size];
            int index = 0;
            for(short[] ss : list) {
                for(short s : ss) {
                    shortArray[index++] = s;
                }
            }
            return mapShorts(shortArray);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return new byte[0];
    }


    /**
     * index is a one-element array so the helper methods can advance a cursor the caller shares.
     * Truncated or malformed input throws and is silently dropped. Fields decoded before the
     * failure keep their new values, and the rest keep their old ones.
     */
    public void expand(byte[] byteArray) {
        try {
            int[] index = new int[]{0};
            short[] shortArray = mapBytes(byteArray);
            aclID               = expandString(index, shortArray);
            mode                = (int)shortArray[index[0]++];
            operation           = (int)shortArray[index[0]++];
            destinationNode     = expandString(index, shortArray);
            destinationTask     = expandString(index, shortArray);
            header.requestorName= expandString(index, shortArray);
            header.requestorNode= (int)shortArray[index[0]++];
            scriptInfo.ACLCode= expandString(index, shortArray);
            scriptInfo.defaultDataEvent   = expandString(index, shortArray);
            // Any nonzero word decodes as true, not just 1.
            scriptInfo.noStaleErrors= (shortArray[index[0]++] != 0) ? true : false;
            scriptInfo.handleArrayDevices   = (shortArray[index[0]++] != 0) ? true : false;
            scriptInfo.noSettings        = (shortArray[index[0]++] != 0) ? true : false;
            scriptInfo.isPersistent      = (shortArray[index[0]++] != 0) ? true : false;
            scriptInfo.wantImmediateReply= (shortArray[index[0]++] != 0) ? true : false;
            scriptInfo.substituteDevices  = expandStrings(index, shortArray);
            scriptInfo.substituteStrings  = expandStrings(index, shortArray);
            scriptInfo.returnSymbols      = expandStrings(index, shortArray);
        }
        catch(Exception ex) {}
    }


    /**
     * Pairs bytes little-endian: byte 2i is the low half and byte 2i+1 the high half. For example,
     * {0x34, 0x12} gives 0x1234. For an odd length the last byte fills a word on its own, and the
     * (short) cast sign-extends it. A 3-byte input gives 2 words.
     */
    private short[] mapBytes(byte[] byteArray) {
        int shortLength = (byteArray.length / 2) + (byteArray.length % 2);
        short[] shortArray = new short[shortLength];
        for(int i=0; i < shortArray.length; i++) {
            int index = 2*i + 1;
            if(index < byteArray.length) {
                byte lsb = byteArray[index-1];
                byte msb = byteArray[index];
                // Adding 256 to a negative byte maps it to its unsigned value 0..255. A result
                // above 32767 wraps to a negative short, which mapShorts and resolve(short) split
                // back into the same two bytes.
                short s = (short)(((msb < 0 ? 256 + msb : msb)*256) +
                                   (lsb < 0 ? 256 + lsb : lsb)); 
                shortArray[i] = s;
            }
            else {
                shortArray[i] = (short)byteArray[index-1];
            }
        }
        return shortArray;
    }


    /**
     * The inverse of mapBytes, writing the low byte first. For example, 0x1234 becomes {0x34,
     * 0x12}, so the output is always twice the word count.
     */
    private byte[] mapShorts(short[] shortArray) {
        byte[] byteArray = new byte[2*shortArray.length];
        for(int i=0; i < shortArray.length; i++) {
            byteArray[2*i+0] = (byte)(shortArray[i] & 0xFF);
            byteArray[2*i+1] = (byte)((shortArray[i] >> 8) & 0xFF);
        }
        return byteArray;
    }


    /**
     * Reads the count word written by resolve(String[]), then that many length-prefixed strings,
     * advancing the shared cursor past all of them.
     */
    private String[] expandStrings(int[] index, short[] shortArray) {
        int count = (int)shortArray[index[0]++];
        String[] stringArray = new String[count];
        for(int i=0; i < count; i++) {
            stringArray[i] = expandString(index, shortArray);
        }
        return stringArray;
    }


    /**
     * The prefix counts words, not bytes, so the rebuilt byte array always has an even length. It
     * is decoded with the platform default charset, the same one resolve(String) used to encode
     * it.
     */
    private String expandString(int[] index, short[] shortArray) {
        int count = (int)shortArray[index[0]++];
        byte[] byteArray = new byte[2*count];
        for(int i=0; i < count; i++) {
            byte[] ba = resolve(shortArray[index[0]++]);
            byteArray[2*i+0] = ba[0];
            byteArray[2*i+1] = ba[1];
        }
        return new String(byteArray);
    }

    
    /**
     * Splits a word into {low, high} bytes, the same order mapShorts uses.
     */
    private byte[] resolve(short s) {
        return new byte[]{(byte)(s & 0xFF), (byte)((s >> 8) & 0xFF)};
    }


    /**
     * Prefixes the packed bytes with their word count. For example, "ACLD" gives {2, 0x4341,
     * 0x444C}.
     */
    private short[] resolve(String s) {
        short[] sa = mapBytes(s.getBytes());
        short[] sas = new short[sa.length + 1];
        sas[0] = (short)sa.length;
        System.arraycopy(sa, 0, sas, 1, sa.length);
        return sas;
    }


    /**
     * Writes the element count as one word, followed by each string in its own length-prefixed
     * form. An empty array therefore encodes as the single word 0.
     */
    private short[] resolve(String[] ss) {
        List<short[]> list = new LinkedList<short[]>();
        list.add(new short[]{(short)ss.length});
        for(String s : ss) {
            list.add(resolve(s));
        }
        int size = 0;
        for(short[] s : list) size += s.length;
        short[] shortArray = new short[size];
        int index = 0;
        for(short[] ss2 : list) {
            for(short s : ss2) {
                shortArray[index++] = s;
            }
        }
        return shortArray;
    }


    /**
     * Expects the layout toString produces: a FLATFILE, DATABASE or EXECUTE prefix with the code,
     * three "<<< ... >>>" lists, then ten comma-separated trailing fields. Any exception is
     * swallowed, and fields assigned before the failure keep their new values.
     */
    public void parse(String aclText) {
        try {
            int i;
            int start = 0;
            int[] index;
            int[] length;
            String[] ss;
            String[] aclCodes = new String[]{"FLATFILE", "DATABASE", "EXECUTE",
                    "RETURN-SYMBOLS<<<",
                    "SUBSTITUTE-DEVICES<<<",
                    "SUBSTITUTE-STRINGS<<<"};
            // Only length[3] is read later. index is reused as scratch positions throughout.
            length = new int[aclCodes.length];
            index  = new int[aclCodes.length];
            for(i=0; i < aclCodes.length; i++) {
                length[i] = aclCodes[i].length();
            }

            String code = "";
            // Only the first three table entries are prefixes, and the first one that matches
            // decides the operation.
            for(i=0; i < 3; i++) {
                if(aclText.startsWith(aclCodes[i])) {
                    operation = i+1;
                    index[0] = aclText.indexOf(aclCodes[i]) + aclCodes[i].length();
                    index[1] = aclText.indexOf(aclCodes[3]);
                    index[2] = aclText.length();
                    // The code runs from just after the prefix to the RETURN-SYMBOLS marker, or to
                    // the end of the text when that marker is absent.
                    code = aclText.substring(index[0], (index[1] == -1) ? index[2] : index[1]).trim();
                    scriptInfo.ACLCode = code;
                    start = index[1];
                    break;
                }
            }
            // no known prefix, or no RETURN-SYMBOLS section
            if(start <= 0)
                throw new Exception("ERROR: Parsing ACL Text");
            // Skips past the RETURN-SYMBOLS marker. The first ">>>" after it closes the symbol
            // list.
            aclText = aclText.substring(start + length[3]);
            index[0] = 0;
            index[1] = aclText.indexOf(">>>");
            code = aclText.substring(index[0], index[1]).trim();
            // Blank text gives an empty array and text without a comma gives one element. split
            // does not trim, so "a, b" yields "a" and " b".
            if("".equals(code)) {
                ss = new String[0];
            }
            else if (code.indexOf(",") == -1) {
                ss = new String[]{code};
            }
            else {
                ss = code.split(",");
            }
            scriptInfo.returnSymbols = ss;
            aclText = aclText.substring(index[1] + 3);
            // The next list is located by the next "<<<" whatever its label. Devices must
            // therefore precede strings, as they do in toString.
            index[0] = aclText.indexOf("<<<");
            index[1] = aclText.indexOf(">>>");
            code = aclText.substring(index[0]+3, index[1]).trim();
            if("".equals(code)) {
                ss = new String[0];
            }
            else if (code.indexOf(",") == -1) {
                ss = new String[]{code};
            }
            else {
                ss = code.split(",");
            }
            scriptInfo.substituteDevices = ss;
            aclText = aclText.substring(index[1] + 3);
            index[0] = aclText.indexOf("<<<");
            index[1] = aclText.indexOf(">>>");
            code = aclText.substring(index[0]+3, index[1]).trim();
            if("".equals(code)) {
                ss = new String[0];
            }
            else if (code.indexOf(",") == -1) {
                ss = new String[]{code};
            }
            else {
                ss = code.split(",");
            }
            scriptInfo.substituteStrings = ss;
            // Everything after the last ">>>" must hold at least ten comma-separated fields. With
            // fewer, the index out of range is swallowed, and the fields before it are already
            // set.
            code = aclText.substring(index[1] + 3);
            ss = code.split(",");
            scriptInfo.defaultDataEvent = ss[0].trim();
            // Boolean.parseBoolean returns true only for "true", ignoring case. Any other text
            // reads as false.
            scriptInfo.noStaleErrors= Boolean.parseBoolean(ss[1].trim());
            scriptInfo.noSettings       = Boolean.parseBoolean(ss[2].trim());
            scriptInfo.handleArrayDevices  = Boolean.parseBoolean(ss[3].trim());
            scriptInfo.isPersistent     = Boolean.parseBoolean(ss[4].trim());
            scriptInfo.wantImmediateReply=Boolean.parseBoolean(ss[5].trim());
            destinationNode             = ss[6].trim();
            destinationTask             = ss[7].trim();
            // The requestor node is read as hex, matching toString. For example, "9D3" gives 2515.
            header.requestorNode        = Integer.parseInt(ss[8].trim(),16);
            header.requestorName        = ss[9].trim();
        }
        catch(Exception ex) {}
    }


    /**
     * operation must be 1..3, or indexing ss throws. The defaults give "EXECUTE read G:SCTIME
     * RETURN-SYMBOLS<<< $_value >>> SUBSTITUTE-DEVICES<<<  >>> SUBSTITUTE-STRINGS<<<  >>>
     * ,false,true,false,false,false,CENTRA,ACLD,9D3,ACLDEV".
     */
    @Override
    public String toString() {
        String ss[] = new String[]{"FLATFILE ", "DATABASE ", "EXECUTE "};
        StringBuilder sb = new StringBuilder();
        sb.append(ss[operation-1]).append(scriptInfo.ACLCode).append(" RETURN-SYMBOLS<<< ");
        for(int i=0; i < scriptInfo.returnSymbols.length; i++) {
            sb.append((i==0) ? "" : ",").append(scriptInfo.returnSymbols[i]);
        }
        sb.append(" >>>").append(" SUBSTITUTE-DEVICES<<< ");
        for(int i=0; i < scriptInfo.substituteDevices.length; i++) {
            sb.append((i==0) ? "" : ",").append(scriptInfo.substituteDevices[i]);
        }
        sb.append(" >>>").append(" SUBSTITUTE-STRINGS<<< ");
        for(int i=0; i < scriptInfo.substituteStrings.length; i++) {
            sb.append((i==0) ? "" : ",").append(scriptInfo.substituteStrings[i]);
        }
        sb.append(" >>>").append(" ").append(scriptInfo.defaultDataEvent);
        // The booleans are written in the order noStaleErrors, noSettings, handleArrayDevices, and
        // parse reads them back in the same order. This differs from the binary order in compress.
        sb.append(",").append(scriptInfo.noStaleErrors);
        sb.append(",").append(scriptInfo.noSettings);
        sb.append(",").append(scriptInfo.handleArrayDevices);
        sb.append(",").append(scriptInfo.isPersistent);
        sb.append(",").append(scriptInfo.wantImmediateReply);
        sb.append(",").append(destinationNode);
        sb.append(",").append(destinationTask);
        sb.append(",").append(Integer.toHexString(header.requestorNode).toUpperCase());
        sb.append(",").append(header.requestorName);

        return sb.toString();
    }


    /**
     * Picks the protocol request class from operation and copies the header and script fields into
     * it. aclID, mode and the destination fields are not part of it. An operation outside 1..3
     * marshals nothing and returns an empty array.
     */
    public byte[] toByteArray() throws Exception {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if(operation == FLAT) {
                final AcldProtocol.Request.ExecuteFlatFile request = new AcldProtocol.Request.ExecuteFlatFile();
                request.header.requestorName     = this.header.requestorName;
                request.header.requestorNode     = this.header.requestorNode;
                request.scriptInfo.ACLCode           = this.scriptInfo.ACLCode;
                request.scriptInfo.defaultDataEvent = this.scriptInfo.defaultDataEvent;
                request.scriptInfo.noStaleErrors     = this.scriptInfo.noStaleErrors;
                request.scriptInfo.handleArrayDevices = this.scriptInfo.handleArrayDevices;
                request.scriptInfo.noSettings        = this.scriptInfo.noSettings;
                request.scriptInfo.isPersistent      = this.scriptInfo.isPersistent;
                request.scriptInfo.wantImmediateReply= this.scriptInfo.wantImmediateReply;
                request.scriptInfo.substituteDevices = this.scriptInfo.substituteDevices;
                request.scriptInfo.substituteStrings = this.scriptInfo.substituteStrings;
                request.scriptInfo.returnSymbols     = this.scriptInfo.returnSymbols;

                request.marshal(baos);
            }
            else if(operation == DATABASE) {
                final AcldProtocol.Request.ExecuteDBFile request = new AcldProtocol.Request.ExecuteDBFile();
                request.header.requestorName     = this.header.requestorName;
                request.header.requestorNode     = this.header.requestorNode;
                request.scriptInfo.ACLCode           = this.scriptInfo.ACLCode;
                request.scriptInfo.defaultDataEvent = this.scriptInfo.defaultDataEvent;
                request.scriptInfo.noStaleErrors     = this.scriptInfo.noStaleErrors;
                request.scriptInfo.handleArrayDevices = this.scriptInfo.handleArrayDevices;
                request.scriptInfo.noSettings        = this.scriptInfo.noSettings;
                request.scriptInfo.isPersistent      = this.scriptInfo.isPersistent;
                request.scriptInfo.wantImmediateReply= this.scriptInfo.wantImmediateReply;
                request.scriptInfo.substituteDevices = this.scriptInfo.substituteDevices;
                request.scriptInfo.substituteStrings = this.scriptInfo.substituteStrings;
                request.scriptInfo.returnSymbols     = this.scriptInfo.returnSymbols;

                request.marshal(baos);
            }
            else if(operation == EXECUTE) {
                final AcldProtocol.Request.ExecuteCode request = new AcldProtocol.Request.ExecuteCode();
                request.header.requestorName     = this.header.requestorName;
                request.header.requestorNode     = this.header.requestorNode;
                request.scriptInfo.ACLCode           = this.scriptInfo.ACLCode;
                request.scriptInfo.defaultDataEvent = this.scriptInfo.defaultDataEvent;
                request.scriptInfo.noStaleErrors     = this.scriptInfo.noStaleErrors;
                request.scriptInfo.handleArrayDevices = this.scriptInfo.handleArrayDevices;
                request.scriptInfo.noSettings        = this.scriptInfo.noSettings;
                request.scriptInfo.isPersistent      = this.scriptInfo.isPersistent;
                request.scriptInfo.wantImmediateReply= this.scriptInfo.wantImmediateReply;
                request.scriptInfo.substituteDevices = this.scriptInfo.substituteDevices;
                request.scriptInfo.substituteStrings = this.scriptInfo.substituteStrings;
                request.scriptInfo.returnSymbols     = this.scriptInfo.returnSymbols;

                request.marshal(baos);
            }
            // Returns only what the chosen request's marshal wrote into the stream.
            return baos.toByteArray();
        }
        catch(Exception ex) {
            throw ex;
        }
    }


    /**
     * A non-static inner class, so each Header needs an enclosing AclRequest. Its default node
     * 2515 equals NODE.
     */
    public class Header {
        public String requestorName;
        public int requestorNode;

        public Header() {
            requestorName = "ACLDEV";
            requestorNode = 2515;
        }
    }


    /**
     * compress, toString and resolve read these arrays element by element, so they must be
     * non-null. The constructor starts them empty, apart from one return symbol.
     */
    public class ScriptInfo {
        public String ACLCode;
        public String defaultDataEvent;
        public boolean noStaleErrors;
        public boolean handleArrayDevices;
        public boolean noSettings;
        public boolean isPersistent;
        public boolean wantImmediateReply;
        public String[] substituteDevices;
        public String[] substituteStrings;
        public String[] returnSymbols;

        public ScriptInfo() {
            ACLCode               = "read G:SCTIME";
            defaultDataEvent      = "";
            noStaleErrors         = false;
            handleArrayDevices       = false;
            noSettings            = true;
            isPersistent          = false;
            wantImmediateReply    = false;
            substituteDevices     = new String[0];
            substituteStrings     = new String[0];
            returnSymbols         = new String[]{"$_value"};
        }
    }
}
