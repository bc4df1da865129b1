/*
 * Holds one ACL script request and converts it to and from three forms: 16-bit words packed two
 * bytes each, low byte first (compress and expand); a one-line text form (toString and parse); and
 * an AcldProtocol message (toByteArray). compress builds one short[] segment per field in a fixed
 * order, and expand reads the words back with a shared cursor in that same order, so the two lists
 * must change together. Strings travel as a word count followed by their bytes packed two per
 * word. compress returns an empty array when it fails, while expand and parse keep whatever fields
 * they set before failing.
 */
package gov.velvetro.controls.applications.fsmx.emulator.input;

import gov.velvetro.controls.service.proto.AcldProtocol;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AclRequest {
    /**
     * Values for mode, which starts as START; only compress and expand carry mode.
     */
    public final static int START = 1;
    public final static int COMPLETED = 2;
    public final static int CANCEL = 3;
    public final static int CANCELALL = 4;

    /**
     * Operation codes start at 1, so operation - 1 indexes the keyword arrays in toString and
     * parse, which list them in this same order.
     */
    public final static int FLAT = 1;
    public final static int DATABASE = 2;
    public final static int EXECUTE = 3;

    /**
     * Default requestorNode; it fits in one word, so it survives compress and expand unchanged,
     * and toString writes it as hex text that parse reads back with radix 16.
     */
    public final static int NODE = 0xB92;

    public final static String[] OPERATIONS = {"Flat File", "Database", "Execute"};

    /**
     * aclID is carried by compress and expand but not by the text form or toByteArray.
     */
    public String aclID = "";
    public int mode = START;
    public int operation = EXECUTE;

    /**
     * Destination fields travel in compress and the text form, but toByteArray does not copy them.
     */
    public String destinationNode = "CENTRA";
    public String destinationTask = "ACLD";

    public AclRequest() {
    }

    /**
     * Round-trip demonstration; with default fields and ACLCode "1234", compress yields 32 words
     * (64 bytes): 1+2 for aclID, mode and operation, 4+3 for the destinations, 4+1 for the header,
     * 3+1 for code and data event, 5 flags, 1+1 for the empty arrays and 6 for the one-symbol
     * return list, so the 32-byte print loop stays in range.
     */
    public static void main(String args[]) {
        try {
            AclRequest req = new AclRequest();
            req.scriptInfo.ACLCode = "1234";

            System.out.println("Req = " + req.scriptInfo.ACLCode);
            System.out.println("Req = " + req.destinationNode);
            System.out.println("Req = " + req.destinationTask);
            System.out.println("Req = " + req.header.requestorName);
            System.out.println("Req = " + Integer.toHexString
                (req.header.requestorNode));

            byte[] rep = req.compress();

            for (int i = 0; i < 32; i++) {
                System.out.print(" " + Integer.toHexString(rep[i]));
            }
            System.out.println();

            System.out.println("Req len = " + rep.length);

            AclRequest ans = new AclRequest();
            ans.expand(rep);
            System.out.println("Rpy = " + ans.scriptInfo.ACLCode);
            System.out.println("Rpy = " + ans.destinationNode);
            System.out.println("Rpy = " + ans.destinationTask);
            System.out.println("Rpy = " + ans.header.requestorName);
            System.out.println("Rpy = " + Integer.toHexString
                (ans.header.requestorNode));

            System.out.println(req.toString());

            req.scriptInfo.ACLCode = "This works";
            req.parse(req.toString());
            System.out.println(req.toString());
        } catch (Exception e) {}
    }

    /**
     * Each field becomes a short[] segment; a first pass sums their lengths so the result is
     * allocated once, a second copies them in, and mapShorts turns each word into two bytes.
     */
    public byte[] compress() {
        try {
            int cnt;
            List stuff = new LinkedList();

            // ACL Primitives
            stuff.add(resolve(aclID));
            // The int fields are cast to short, keeping only their low 16 bits; expand widens them
            // back with sign.
            stuff.add(new short[]{(short)mode});
            stuff.add(new short[]{(short)operation});

            // Destination tasks
            stuff.add(resolve(destinationNode));
            stuff.add(resolve(destinationTask));

            // Info
            stuff.add(resolve(header.requestorName));
            stuff.add(new short[]{(short)header.requestorNode});

            // Script info
            stuff.add(resolve(scriptInfo.ACLCode));
            stuff.add(resolve(scriptInfo.defaultDataEvent));
            // Flags travel as 1 or 0; expand treats any nonzero word as true.
            stuff.add(new short[]{scriptInfo.noStaleErrors   ? (short)1 : 0});
            stuff.add(new short[]{scriptInfo.handleArrayDevices
                                   ? (short)1 : 0});
            stuff.add(new short[]{scriptInfo.noSettings      ? (short)1 : 0});
            stuff.add(new short[]{scriptInfo.isPersistent    ? (short)1 : 0});
            stuff.add(new short[]{scriptInfo.wantImmediateReply
                                   ? (short)1 : 0});
            stuff.add(resolve(scriptInfo.substituteDevices));
            stuff.add(resolve(scriptInfo.substituteStrings));
            stuff.add(resolve(scriptInfo.returnSymbols));


            // Count the total length of the data
            cnt = 0;
            for (Iterator iter = stuff.iterator(); iter.hasNext(); ) {
                short s[] = (short[])iter.next();

                cnt += s.length;
            }

            // Allocate the array and copy in the elements
            short ret[] = new short[cnt];

            // Iterate through list again and place data
            cnt = 0;
            for (Iterator iter = stuff.iterator(); iter.hasNext(); ) {
                short s[] = (short[])iter.next();

                for (int i = 0; i < s.length; i++) {
                    ret[cnt++] = s[i];
                }
            }

            // Return bytes
            return mapShorts(ret);
        } catch (Exception e) {
        }

        // Reached only when a step above throws, so callers get an empty array rather than an
        // exception.
        return new byte[0];
    }

    /**
     * mapBytes turns the buffer back into words, which are read in exactly compress's order; if
     * the buffer is too short, the exception is swallowed, leaving fields read so far updated and
     * later ones unchanged.
     */
    public void expand(byte[] buf) {
        try {
            // A one-element array serves as a cursor that expandString and expandStrings advance
            // in place, so each read continues where the last stopped.
            int ind[] = {0};
            short[] s = mapBytes(buf);

            // ACL Primitives
            aclID          = expandString(ind, s);
            mode           = s[ind[0]++];
            operation      = s[ind[0]++];

            // Destination tasks
            destinationNode = expandString(ind, s);
            destinationTask = expandString(ind, s);

            // Info
            header.requestorName  = expandString(ind, s);
            header.requestorNode  = s[ind[0]++];

            // Script info
            scriptInfo.ACLCode              = expandString(ind, s);
            scriptInfo.defaultDataEvent     = expandString(ind, s);
            scriptInfo.noStaleErrors        = (s[ind[0]++] != 0);
            scriptInfo.handleArrayDevices   = (s[ind[0]++] != 0);
            scriptInfo.noSettings           = (s[ind[0]++] != 0);
            scriptInfo.isPersistent         = (s[ind[0]++] != 0);
            scriptInfo.wantImmediateReply   = (s[ind[0]++] != 0);
            scriptInfo.substituteDevices    = expandStrings(ind, s);
            scriptInfo.substituteStrings    = expandStrings(ind, s);
            scriptInfo.returnSymbols        = expandStrings(ind, s);
        } catch (Exception e) {}
    }


    public class Header {
        public String requestorName   = "ACLDEV";
        public int    requestorNode   = NODE;
    }

    public class ScriptInfo {
        public String ACLCode             = "read G:SCTIME";
        public String defaultDataEvent    = "";
        public boolean noStaleErrors        = false;
        public boolean handleArrayDevices   = false;
        public boolean noSettings           = true;

        public boolean isPersistent         = false;
        public boolean wantImmediateReply   = false;

        public String substituteDevices[] = {};
        public String substituteStrings[] = {};
        public String returnSymbols[]     = {"$_value"};
    }
    /**
     * Both are created with each instance before the constructor body runs, so every conversion
     * method can use them at once.
     */
    public Header header            = new Header();
    public ScriptInfo scriptInfo    = new ScriptInfo();


    ///////////////////////////////////////////////////////////////////////
    // Utilities
    ///////////////////////////////////////////////////////////////////////
    private short[] mapBytes(byte[] mdv) {
        // One word per byte pair, rounded up: 7 bytes give 3 + 1 = 4 words.
        short[] ret = new short[(mdv.length / 2) + (mdv.length % 2)];

        // Iterate through the wad to find the results
        for (int i = 0; i < ret.length; i++) {
            // index is the second byte of pair i; once it passes the end, only a single trailing
            // byte remains.
            int index = 2 * i + 1;

            // Get the data
            if (index < mdv.length) {
                byte msb = mdv[index - 1];
                byte lsb = mdv[index];
                // The first byte of each pair (held in msb) becomes the low 8 bits and the second
                // (held in lsb) the high 8 bits, each made unsigned by adding 256 when negative:
                // bytes {0x41, 0x42} give 0x42 * 256 + 0x41 = 0x4241.
                int hi = ((lsb < 0) ? (256 + lsb) : lsb);
                int lo = ((msb < 0) ? (256 + msb) : msb);

                ret[i] = (short)(hi * 256 + lo);
            } else {
                // A trailing odd byte is stored alone, sign-extended to 16 bits by the cast.
                ret[i] = (short)mdv[index - 1];
            }
        }

        // Return data
        return ret;
    }

    /**
     * Inverse of mapBytes: 0x3412 gives {0x12, 0x34}.
     */
    private byte[] mapShorts(short ret[]) {
        byte[] mdv = new byte[2 * ret.length];

        // Map the shorts to bytes
        for (int i = 0; i < ret.length; i++) {
            mdv[2 * i + 0] = (byte)(ret[i] & 0xFF);
            // The byte cast keeps only bits 8 to 15, so the sign bits filled in by the arithmetic
            // shift are dropped.
            mdv[2 * i + 1] = (byte)(ret[i] >> 8);
        }

        // Return the answer
        return mdv;
    }

    /**
     * Reads a string count, then that many strings in the layout resolve(String[]) writes; a count
     * of 0 yields an empty array.
     */
    private String[] expandStrings(int[] ind, short[] s) {
        int cnt  = s[ind[0]++];
        String[] ret = new String[cnt];

        // Place strings
        for (int i = 0; i < ret.length; i++) {
            ret[i] = expandString(ind, s);
        }

        return ret;
    }

    /**
     * Reads a word count, then splits each word back into low and high bytes with resolve(short)
     * and decodes them with the platform default charset, so the byte array is always twice the
     * word count.
     */
    private String expandString(int[] ind, short[] s) {
        byte sub[];
        int cnt  = s[ind[0]++];
        byte[] mdv = new byte[2 * cnt];

        // Copy this into the structure
        for (int i = 0; i < cnt; i++) {
            sub = resolve(s[ind[0]++]);

            mdv[2 * i + 0] = sub[0];
            mdv[2 * i + 1] = sub[1];
        }

        // Return the string
        return new String(mdv);
    }

    /**
     * Gives {low byte, high byte}, the same order mapShorts writes.
     */
    private byte[] resolve(short s) {
        return new byte[]{(byte)(s & 0xFF), (byte)(s >> 8)};
    }

    /**
     * The prefix counts words, not bytes: "CENTRA" is 6 default-charset bytes, so it becomes 4
     * words, the count 3 then three byte pairs.
     */
    private short[] resolve(String str) {
        short[] sub = mapBytes(str.getBytes());
        short[] ret = new short[1 + sub.length];

            ret[0] = (short)sub.length;
            System.arraycopy(sub, 0, ret, 1, sub.length);

        // Return the string
        return ret;
    }

    /**
     * Writes the number of strings, then each string in the resolve(String) layout, joined with
     * the same two-pass copy as compress; an empty array becomes the single word 0.
     */
    private short[] resolve(String str[]) {
        // Resolve each sub element
        List stuff = new LinkedList();

        // Add the count
        stuff.add(new short[]{(short)str.length});

        // Iterate through the strings
        for (String s : str) {
            stuff.add(resolve(s));
        }

        // Count the total length of the data
        int cnt = 0;
        for (Iterator iter = stuff.iterator(); iter.hasNext(); ) {
            short s[] = (short[])iter.next();

                cnt += s.length;
        }

        // Allocate the array and copy in the elements
        short ret[] = new short[cnt];

        // Iterate through list again and place data
        cnt = 0;
        for (Iterator iter = stuff.iterator(); iter.hasNext(); ) {
            short s[] = (short[])iter.next();

                for (int i = 0; i < s.length; i++) {
                    ret[cnt++] = s[i];
                }
        }

        // Return the answer
        return ret;
    }


    /**
     * Reads toString's format: a leading FLATFILE, DATABASE or EXECUTE keyword sets operation and
     * is followed by the ACL code up to RETURN-SYMBOLS<<<, then three <<< ... >>> comma lists,
     * then ten comma-separated fields. Fields are assigned as they are read and exceptions are
     * swallowed, so a spec failing midway leaves earlier fields changed.
     */
    public void parse(String spec) {
        try {
            String  D = ",";
            String       ops[] = {"FLATFILE","DATABASE","EXECUTE",
                                  "RETURN-SYMBOLS<<<", "SUBSTITUTE-DEVICES<<<",
                                  "SUBSTITUTE-STRINGS<<<"};
            String  remainder;
            int     cnt = 0, i, ndx[] = new int[ops.length];

            // Compute the lengths of the operations
            for (i = 0; i < ops.length; i++) {
                ndx[i] = ops[i].length();
            }

            // Get the ACL code
            for (i = cnt = 0; i < 3; i++) {
                int   st, end;

                // Got the match
                if (spec.startsWith(ops[i])) {
                    operation   = i + 1;
                    st          = spec.indexOf(ops[i]) + ops[i].length();
                    end         = spec.indexOf(ops[3]);

                    // cnt keeps the raw marker position, -1 when RETURN-SYMBOLS<<< is absent, for
                    // the check below, while end falls back to the string length so the code
                    // substring can still be taken.
                    cnt = end;
                    end = (end == -1) ? spec.length() : end;

                    // operation and ACLCode are set here, before the marker check, so a spec with
                    // a keyword but no marker still changes them.
                    scriptInfo.ACLCode = spec.substring(st, end).trim();
                    break;
                }
            }

            // We must have found an error
            if (cnt <= 0) {
                // cnt is still 0 when no keyword matched and is -1 when the marker is missing;
                // either way parsing stops.
                throw new Exception("ERROR: Parsing ACL Text");
            }

            // Get the remainder
            remainder = spec.substring(cnt + ndx[3]);

            // Get the return symbols
            int    end = remainder.indexOf(">>>");

            // The remainder begins just past the marker (cnt plus its 17 characters); symbols run
            // to the first >>>, so " $_value " trims to "$_value".
            String sym = remainder.substring(0, end).trim();

            // Empty text gives an empty array rather than split's {""}; items are not trimmed one
            // by one, so "a, b" yields "a" and " b".
            if ("".equals(sym)) {
                scriptInfo.returnSymbols = new String[0];
            } else if (sym.indexOf(D) == -1) {
                scriptInfo.returnSymbols = new String[]{sym};
            } else {
                scriptInfo.returnSymbols = sym.split(D);
            }

            // Get the substituted devices
            remainder = remainder.substring(end + 3);
            // Only the next <<< and >>> are located and the label between them is not checked, so
            // the lists are taken by position: devices second, strings third.
            i = remainder.indexOf("<<<");

            end = remainder.indexOf(">>>");
            sym = remainder.substring(i + 3, end).trim();

            if ("".equals(sym)) {
                scriptInfo.substituteDevices = new String[0];
            } else if (sym.indexOf(D) == -1) {
                scriptInfo.substituteDevices = new String[]{sym};
            } else {
                scriptInfo.substituteDevices = sym.split(D);
            }

            // Get the substituted strings
            remainder = remainder.substring(end + 3);
            i = remainder.indexOf("<<<");

            end = remainder.indexOf(">>>");
            sym = remainder.substring(i + 3, end).trim();

            if ("".equals(sym)) {
                scriptInfo.substituteStrings = new String[0];
            } else if (sym.indexOf(D) == -1) {
                scriptInfo.substituteStrings = new String[]{sym};
            } else {
                scriptInfo.substituteStrings = sym.split(D);
            }

            // Get the remainder
            String lst[] = remainder.substring(end + 3).split(D);

            // The tail splits into ten fields in toString's order, which puts noSettings before
            // handleArrayDevices, unlike compress; the default tail "
            // ,false,true,false,false,false,CENTRA,ACLD,B92,ACLDEV" gives an empty data event
            // after trimming.
            scriptInfo.defaultDataEvent   = lst[0].trim();
            // Boolean.parseBoolean yields true only for "true" in any case; other text yields
            // false.
            scriptInfo.noStaleErrors      = Boolean.parseBoolean(lst[1].trim());
            scriptInfo.noSettings         = Boolean.parseBoolean(lst[2].trim());
            scriptInfo.handleArrayDevices = Boolean.parseBoolean(lst[3].trim());
            scriptInfo.isPersistent       = Boolean.parseBoolean(lst[4].trim());
            scriptInfo.wantImmediateReply = Boolean.parseBoolean(lst[5].trim());

            destinationNode = lst[6].trim();
            destinationTask = lst[7].trim();

            // Hex text that does not parse throws here, leaving requestorName at its old value.
            header.requestorNode = Integer.parseInt(lst[8].trim(), 16);
            header.requestorName = lst[9].trim();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the text parse reads; operation must be 1 to 3, since it selects ops[operation - 1].
     * Items join with bare commas inside "<<< ... >>>", so an empty list appears as "<<<  >>>".
     */
    public String toString() {
        // Output operation
        String ops[] = {"FLATFILE ", "DATABASE ", "EXECUTE "};
        StringBuilder b  = new StringBuilder();

        // Construct the string values
        b.append(ops[operation - 1]);
        b.append(scriptInfo.ACLCode);

        b.append(" RETURN-SYMBOLS<<< ");
        for (int i = 0; i < scriptInfo.returnSymbols.length; i++) {
            b.append(((i == 0) ? "" : ","));
            b.append(scriptInfo.returnSymbols[i]);
        }
        b.append(" >>>");

        b.append(" SUBSTITUTE-DEVICES<<< ");
        for (int i = 0; i < scriptInfo.substituteDevices.length; i++) {
            b.append(((i == 0) ? "" : ","));
            b.append(scriptInfo.substituteDevices[i]);
        }
        b.append(" >>>");

        b.append(" SUBSTITUTE-STRINGS<<< ");
        for (int i = 0; i < scriptInfo.substituteStrings.length; i++) {
            b.append(((i == 0) ? "" : ","));
            b.append(scriptInfo.substituteStrings[i]);
        }
        b.append(" >>>");

        b.append(" ");
        b.append(scriptInfo.defaultDataEvent);
        b.append(",");
        b.append(scriptInfo.noStaleErrors);
        b.append(",");
        b.append(scriptInfo.noSettings);
        b.append(",");
        b.append(scriptInfo.handleArrayDevices);
        b.append(",");
        b.append(scriptInfo.isPersistent);
        b.append(",");
        b.append(scriptInfo.wantImmediateReply);

        b.append(",");
        b.append(destinationNode);
        b.append(",");
        b.append(destinationTask);
        b.append(",");
        b.append(Integer.toHexString(header.requestorNode).toUpperCase());
        b.append(",");
        b.append(header.requestorName);

        return b.toString();
    }

    /**
     * Picks the protocol request type from operation, copies header and script fields into it one
     * for one and marshals it to an in-memory stream. aclID, mode and destinations are not copied;
     * any other operation writes nothing and returns an empty array, and marshal failures reach
     * the caller.
     */
    public byte[] toByteArray() throws Exception {
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (operation == FLAT) {
                AcldProtocol.Request.ExecuteFlatFile ff = new AcldProtocol.Request.ExecuteFlatFile();

                ff.header.requestorName          = header.requestorName;
                ff.header.requestorNode          = header.requestorNode;
                ff.scriptInfo.ACLCode            = scriptInfo.ACLCode;
                ff.scriptInfo.defaultDataEvent   = scriptInfo.defaultDataEvent;
                ff.scriptInfo.noStaleErrors      = scriptInfo.noStaleErrors;
                ff.scriptInfo.handleArrayDevices = scriptInfo.handleArrayDevices;
                ff.scriptInfo.noSettings         = scriptInfo.noSettings;
                ff.scriptInfo.isPersistent       = scriptInfo.isPersistent;
                ff.scriptInfo.wantImmediateReply = scriptInfo.wantImmediateReply;
                ff.scriptInfo.substituteDevices  = scriptInfo.substituteDevices;
                ff.scriptInfo.substituteStrings  = scriptInfo.substituteStrings;
                ff.scriptInfo.returnSymbols      = scriptInfo.returnSymbols;

                ff.marshal(baos);
            } else if (operation == DATABASE) {
                AcldProtocol.Request.ExecuteDBFile db = new AcldProtocol.Request.ExecuteDBFile();

                db.header.requestorName          = header.requestorName;
                db.header.requestorNode          = header.requestorNode;
                db.scriptInfo.ACLCode            = scriptInfo.ACLCode;
                db.scriptInfo.defaultDataEvent   = scriptInfo.defaultDataEvent;
                db.scriptInfo.noStaleErrors      = scriptInfo.noStaleErrors;
                db.scriptInfo.handleArrayDevices = scriptInfo.handleArrayDevices;
                db.scriptInfo.noSettings         = scriptInfo.noSettings;
                db.scriptInfo.isPersistent       = scriptInfo.isPersistent;
                db.scriptInfo.wantImmediateReply = scriptInfo.wantImmediateReply;
                db.scriptInfo.substituteDevices  = scriptInfo.substituteDevices;
                db.scriptInfo.substituteStrings  = scriptInfo.substituteStrings;
                db.scriptInfo.returnSymbols      = scriptInfo.returnSymbols;

                db.marshal(baos);
            } else if (operation == EXECUTE) {
                AcldProtocol.Request.ExecuteCode code = new AcldProtocol.Request.ExecuteCode();

                code.header.requestorName          = header.requestorName;
                code.header.requestorNode          = header.requestorNode;
                code.scriptInfo.ACLCode            = scriptInfo.ACLCode;
                code.scriptInfo.defaultDataEvent   = scriptInfo.defaultDataEvent;
                code.scriptInfo.noStaleErrors      = scriptInfo.noStaleErrors;
                code.scriptInfo.handleArrayDevices = scriptInfo.handleArrayDevices;
                code.scriptInfo.noSettings         = scriptInfo.noSettings;
                code.scriptInfo.isPersistent       = scriptInfo.isPersistent;
                code.scriptInfo.wantImmediateReply = scriptInfo.wantImmediateReply;
                code.scriptInfo.substituteDevices  = scriptInfo.substituteDevices;
                code.scriptInfo.substituteStrings  = scriptInfo.substituteStrings;
                code.scriptInfo.returnSymbols      = scriptInfo.returnSymbols;

                code.marshal(baos);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            throw e;
        }
    }
}
