package gov.velvetro.controls.applications.synoptix.property;

import gov.velvetro.controls.service.proto.AcldProtocol;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * An ACL request.
 */
public class AclRequest {

    /**
     * The ACL ID.
     */
    public String aclID = "";

    /**
     * The file transfer mode.
     */
    public int mode = START;

    /**
     * The file operation type.
     */
    public int operation = EXECUTE;

    /**
     * The destination node.
     */
    public String destinationNode = "CENTRA";

    /**
     * The destination app name.
     */
    public String destinationTask = "ACLD";

    /**
     * The ACL request header.
     */
    public Header header = new Header();

    /**
     * The script information.
     */
    public ScriptInfo scriptInfo = new ScriptInfo();

    /**
     * ACK reply flags.
     */
    public static final int START = 1;
    public static final int COMPLETED = 2;
    public static final int CANCEL = 3;
    public static final int CANCELALL = 4;

    /**
     * Task request type.
     */
    public static final int FLAT = 1;
    /**
     * Values are 1-based: OPERATIONS and toString index with operation - 1 and parse sets type +
     * 1, so renumbering breaks them.
     */
    public static final int DATABASE = 2;
    public static final int EXECUTE = 3;

    /**
     * The default requesting node and the operation display names.
     */
    public static final int NODE = 0xb92;
    /**
     * compress sends this as a single short, so only values that fit in 16 bits survive.
     */
    public static final String[] OPERATIONS = new String[] { "Flat File", "Database", "Execute" };

    /**
     * A wrapper for the request header data.
     */
    public class Header {
        
        /**
         * The name of the program making the request.
         */
        public String requestorName = "ACLDEV";

        /**
         * The requesting node address.
         */
        public int requestorNode = NODE;
    }

    /**
     * A wrapper for the script information.
     */
    public class ScriptInfo {

        /**
         * The ACL script.
         */
        public String ACLCode = "read G:SCTIME";

        /**
         * The default data event.
         */
        public String defaultDataEvent = "";

        /**
         * Whether or not to throw an error when the data goes stale.
         */
        public boolean noStaleErrors = false;

        /**
         * Whether to handle references to array devices in the ACL script.
         */
        public boolean handleArrayDevices = false;

        /**
         * Whether any settings are performed when running the script even if the values are the same.
         */
        public boolean noSettings = true;

        /**
         * Whether to create a persistent connection.
         */
        public boolean isPersistent = false;

        /**
         * Whether to return the current value immediately.
         */
        public boolean wantImmediateReply = false;

        /**
         * The devices to do substitution on in the script.
         */
        public String[] substituteDevices = new String[0];

        /**
         * The strings to do substitution on in the script.
         */
        public String[] substituteStrings = new String[0];

        /**
         * The symbols to return.
         */
        public String[] returnSymbols = new String[] { "$_value" };
    }

    /**
     * Main.
     */
    public static void main(String[] args) {
        try {
            AclRequest req = new AclRequest();
            req.scriptInfo.ACLCode = "1234";
            System.out.println("Req = " + req.scriptInfo.ACLCode);
            System.out.println("Req = " + req.destinationNode);
            System.out.println("Req = " + req.destinationTask);
            System.out.println("Req = " + req.header.requestorName);
            System.out.println("Req = " + Integer.toHexString(req.header.requestorNode));
            byte[] bytes = req.compress();
            // Prints the first 32 bytes. The defaults with this code compress to 32 shorts, i.e.
            // 64 bytes.
            for (int i = 0; i < 32; i++) System.out.print(" " + Integer.toHexString(bytes[i]));
            System.out.println();
            System.out.println("Req len = " + bytes.length);

            AclRequest rpy = new AclRequest();
            rpy.expand(bytes);
            System.out.println("Rpy = " + rpy.scriptInfo.ACLCode);
            System.out.println("Rpy = " + rpy.destinationNode);
            System.out.println("Rpy = " + rpy.destinationTask);
            System.out.println("Rpy = " + rpy.header.requestorName);
            System.out.println("Rpy = " + Integer.toHexString(rpy.header.requestorNode));
            
            System.out.println(req.toString());
            req.scriptInfo.ACLCode = "This works";
            // parse restores the text toString wrote, so the code reads "This works" again.
            req.parse(req.toString());
            System.out.println(req.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the request data to be sent out.
     * 
     * @return the compressed request
     */
    public byte[] compress() {
        // Fields are written in a fixed order that expand reads back one for one, so adding,
        // removing or reordering a field here needs the same change in expand. Ints are cast to
        // short, so only their low 16 bits are sent. Booleans go out as 1 or 0.
        try {

            // Construct the list of data to concatenate.
            List<short[]> data = new LinkedList<short[]>();
            data.add(resolve(aclID));
            data.add(new short[] { (short)mode });
            data.add(new short[] { (short)operation });
            data.add(resolve(destinationNode));
            data.add(resolve(destinationTask));
            data.add(resolve(header.requestorName));
            data.add(new short[] { (short)header.requestorNode });
            data.add(resolve(scriptInfo.ACLCode));
            data.add(resolve(scriptInfo.defaultDataEvent));
            data.add(new short[] { (short)(scriptInfo.noStaleErrors ? 1 : 0) });
            data.add(new short[] { (short)(scriptInfo.handleArrayDevices ? 1 : 0) });
            data.add(new short[] { (short)(scriptInfo.noSettings ? 1 : 0) });
            data.add(new short[] { (short)(scriptInfo.isPersistent ? 1 : 0) });
            data.add(new short[] { (short)(scriptInfo.wantImmediateReply ? 1 : 0) });
            data.add(resolve(scriptInfo.substituteDevices));
            data.add(resolve(scriptInfo.substituteStrings));
            data.add(resolve(scriptInfo.returnSymbols));

            // Concatenate all of the data into a single list of shorts.
            int length = 0;
            // Two passes: sum the sizes to allocate once, then copy.
            for (short[] portion : data) length += portion.length;
            short[] destination = new short[length];
            length = 0;
            for (short[] portion : data) {
                for (int i = 0; i < portion.length; i++) {
                    destination[length++] = portion[i];
                }
            }

            // Translate the list of shorts into a list of bytes and return.
            return mapShorts(destination);
        }
        catch (Exception e) {
            // Any failure, e.g. a null string field, yields an empty array rather than null.
            e.printStackTrace();
            return new byte[] {};
        }
    }

    /**
     * Expands the given byte array into message fields.
     * 
     * @param bytes the array of bytes making up the compressed message
     */
    public void expand(byte[] bytes) {
        // Any failure, such as truncated input, is swallowed. Fields read before the failure keep
        // their new values and the rest keep their old ones.
        try {
            // One-element array so expandString and expandStrings can advance the shared read
            // position.
            int[] pointer = new int[] { 0 };
            short[] data = mapBytes(bytes);
            aclID = expandString(pointer, data);
            // Read as a signed short and widened, so a value of 0x8000 or more comes back
            // negative; the same holds for requestorNode.
            mode = data[pointer[0]++];
            operation = data[pointer[0]++];
            destinationNode = expandString(pointer, data);
            destinationTask = expandString(pointer, data);
            header.requestorName = expandString(pointer, data);
            header.requestorNode = data[pointer[0]++];
            scriptInfo.ACLCode = expandString(pointer, data);
            scriptInfo.defaultDataEvent = expandString(pointer, data);
            scriptInfo.noStaleErrors = (data[pointer[0]++] != 0);
            scriptInfo.handleArrayDevices = (data[pointer[0]++] != 0);
            scriptInfo.noSettings = (data[pointer[0]++] != 0);
            scriptInfo.isPersistent = (data[pointer[0]++] != 0);
            scriptInfo.wantImmediateReply = (data[pointer[0]++] != 0);
            scriptInfo.substituteDevices = expandStrings(pointer, data);
            scriptInfo.substituteStrings = expandStrings(pointer, data);
            scriptInfo.returnSymbols = expandStrings(pointer, data);
        }
        catch (Exception e) {}
    }

    /**
     * Map the given array of bytes into a group of signed shorts.
     * 
     * @param bytes the bytes to map
     * @return the group of shorts representing the input array of bytes
     */
    private short[] mapBytes(byte[] bytes) {
        // Rounds up, e.g. 5 bytes give 3 shorts.
        short[] shorts = new short[bytes.length / 2 + bytes.length % 2];
        for (int i = 0; i < shorts.length; i++) {
            int index = 2 * i + 1;
            if (index < bytes.length) {
                byte low = bytes[index - 1];
                byte high = bytes[index];
                // Little-endian: the even byte is the low half, and each byte is taken as 0 to 255
                // before combining, e.g. low 0x34 and high 0x12 give 0x1234.
                shorts[i] = (short)(0x100 * (high < 0 ? high + 0x100 : high) + (low < 0 ? low + 0x100 : low));
            }
            else {
                // A trailing odd byte becomes a short on its own, sign-extended from the byte.
                shorts[i] = (short)bytes[index - 1];
            }
        }
        return shorts;
    }

    /**
     * Map the given array of signed shorts into a group of unsigned bytes.
     * 
     * @param shorts the shorts to map
     * @return the group of bytes representing the input array of shorts
     */
    private byte[] mapShorts(short[] shorts) {
        byte[] bytes = new byte[2 * shorts.length];
        for (int i = 0; i < shorts.length; i++) {
            // Low byte first, matching mapBytes; a non-negative short such as 0x1234 gives 0x34
            // then 0x12.
            bytes[2 * i + 0] = (byte)(shorts[i] % 0x100);
            bytes[2 * i + 1] = (byte)(shorts[i] >> 8);
        }
        return bytes;
    }

    /**
     * Returns an array of strings.
     * 
     * @param ptr the current position in the data
     * @param data the data to parse from
     * @return the array of strings
     */
    private String[] expandStrings(int[] ptr, short[] data) {

        // Construct the array of strings.
        short length = data[ptr[0]++];
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            strings[i] = expandString(ptr, data);
        }

        // Return the array of strings.
        return strings;
    }

    /**
     * Returns a string.
     * 
     * @param ptr the current position in the data
     * @param data the data to parse from
     * @return the string
     */
    private String expandString(int[] ptr, short[] data) {

        // Construct the array of bytes making up the string.
        short length = data[ptr[0]++];
        byte[] chars = new byte[2 * length];
        for (int i = 0; i < length; i++) {
            byte[] pair = resolve(data[ptr[0]++]);
            chars[2 * i + 0] = pair[0];
            chars[2 * i + 1] = pair[1];
        }

        // Return the string.
        return new String(chars);
    }

    /**
     * Resolves the given signed short value into an array of unsigned bytes.
     * 
     * @param value the short to remap
     * @return the resolved array of bytes
     */
    private byte[] resolve(short value) {
        return new byte[] { (byte)(value % 0x100), (byte)(value >> 8) };
    }

    /**
     * Resolves the given string.
     * 
     * @param value the string to resolve
     * @return the resolved string
     */
    private short[] resolve(String value) {

        // Convert the string into an array of shorts.
        short[] shorts = mapBytes(value.getBytes());

        // Place the length of the string as the first element then tack on the rest of the values.
        short[] resolution = new short[1 + shorts.length];
        // The prefix is the number of shorts, not characters, e.g. "ACLD" becomes [2, two packed
        // shorts]. The bytes come from the platform default charset.
        resolution[0] = (short)shorts.length;
        System.arraycopy(shorts, 0, resolution, 1, shorts.length);
        return resolution;
    }

    /**
     * Resolves the given string array.
     * 
     * @param values the string array to resolve
     * @return the resolved string array
     */
    private short[] resolve(String[] values) {

        // Construct the list of data to concatenate.
        List<short[]> data = new LinkedList<short[]>();
        // Layout is the count, then each length-prefixed string, e.g. {"$_value"} takes 1 + 1 + 4
        // = 6 shorts.
        data.add(new short[] { (short)values.length });

        // Construct the array of resolved strings to concatenate with the rest of the data.
        for (String value : values) {
            data.add(resolve(value));
        }

        // Concatenate all of the data into a single list of shorts.
        int length = 0;
        for (short[] portion : data) length += portion.length;
        short[] destination = new short[length];
        length = 0;
        for (short[] portion : data) {
            for (int i = 0; i < portion.length; i++) {
                destination[length++] = portion[i];
            }
        }

        // Return the resolved string array.
        return destination;
    }
    
    /**
     * Parses the given ACL text string
     * 
     * @param text the text to parse
     */
    public void parse(String text) {
        // Reads the format toString writes: a keyword, the code, three "<<< ... >>>" lists, then
        // ten comma-separated options. Any failure is swallowed, and fields assigned before it
        // keep their new values.
        try {
            String[] tokens = new String[] { "FLATFILE", "DATABASE", "EXECUTE", "RETURN-SYMBOLS<<<", "SUBSTITUTE-DEVICES<<<", "SUBSTITUTE-STRINGS<<<" };
            int[] tokenLengths = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) tokenLengths[i] = tokens[i].length();
            String code = "";
            int codeEnd = 0;
            // The text must start with the keyword, with no leading blanks.
            for (int type = 0; type < 3; type++) {
                if (!text.startsWith(tokens[type])) continue;
                operation = type + 1;
                // The code runs up to RETURN-SYMBOLS<<<, or to the end of the text if that marker
                // is missing.
                int[] bounds = new int[] { text.indexOf(tokens[type]) + tokens[type].length(), text.indexOf(tokens[3]), text.length() };
                code = text.substring(bounds[0], bounds[1] == -1 ? bounds[2] : bounds[1]).trim();
                scriptInfo.ACLCode = code;
                codeEnd = bounds[1];
                break;
            }
            // codeEnd is 0 when no keyword matched, or -1 when the marker is missing. In the
            // second case operation and ACLCode have already been changed.
            if (codeEnd <= 0) throw new Exception("ERROR: Parsing ACL Text");
            String ends = text.substring(codeEnd + tokenLengths[3]);
            int[] bounds = new int[] { 0, ends.indexOf(">>>") };
            String symbols = ends.substring(bounds[0], bounds[1]).trim();
            if ("".equals(symbols)) {
                scriptInfo.returnSymbols = new String[] {};
            }
            else if (symbols.indexOf(",") == -1) {
                scriptInfo.returnSymbols = new String[] { symbols };
            }
            else {
                // Items are split on bare commas and are not trimmed one by one, matching
                // toString, so an item containing a comma does not survive a round trip.
                scriptInfo.returnSymbols = symbols.split(",");
            }
            ends = ends.substring(bounds[1] + 3);
            // The later lists are found by the next "<<<", not by their names, so they must come
            // in the order devices, then strings.
            bounds = new int[] { ends.indexOf("<<<"), ends.indexOf(">>>") };
            String devices = ends.substring(bounds[0] + 3, bounds[1]).trim();
            if ("".equals(devices)) {
                scriptInfo.substituteDevices = new String[] {};
            }
            else if (devices.indexOf(",") == -1) {
                scriptInfo.substituteDevices = new String[] { devices };
            }
            else {
                scriptInfo.substituteDevices = devices.split(",");
            }
            ends = ends.substring(bounds[1] + 3);
            bounds = new int[] { ends.indexOf("<<<"), ends.indexOf(">>>") };
            String strings = ends.substring(bounds[0] + 3, bounds[1]).trim();
            if ("".equals(strings)) {
                scriptInfo.substituteStrings = new String[] {};
            }
            else if (strings.indexOf(",") == -1) {
                scriptInfo.substituteStrings = new String[] { strings };
            }
            else {
                scriptInfo.substituteStrings = strings.split(",");
            }
            ends = ends.substring(bounds[1] + 3);
            // A comma inside the default data event shifts every later option. Fewer than ten
            // options throws after the earlier ones are applied.
            String[] options = ends.split(",");
            scriptInfo.defaultDataEvent = options[0].trim();
            // parseBoolean gives false for anything but "true", ignoring case.
            scriptInfo.noStaleErrors = Boolean.parseBoolean(options[1].trim());
            scriptInfo.noSettings = Boolean.parseBoolean(options[2].trim());
            scriptInfo.handleArrayDevices = Boolean.parseBoolean(options[3].trim());
            scriptInfo.isPersistent = Boolean.parseBoolean(options[4].trim());
            scriptInfo.wantImmediateReply = Boolean.parseBoolean(options[5].trim());
            destinationNode = options[6].trim();
            destinationTask = options[7].trim();
            // Hex, as toString writes it.
            header.requestorNode = Integer.parseInt(options[8].trim(), 16);
            header.requestorName = options[9].trim();
        }
        catch (Exception e) {}
    }
    
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        String[] ops = new String[] { "FLATFILE ", "DATABASE ", "EXECUTE " };
        // operation must be 1 to 3 (FLAT, DATABASE, EXECUTE) or this indexing throws.
        out.append(ops[operation - 1]);
        out.append(scriptInfo.ACLCode);
        out.append(" RETURN-SYMBOLS<<< ");
        for (int i = 0; i < scriptInfo.returnSymbols.length; i++) out.append(i == 0 ? "" : ",").append(scriptInfo.returnSymbols[i]);
        out.append(" >>>");
        out.append(" SUBSTITUTE-DEVICES<<< ");
        for (int i = 0; i < scriptInfo.substituteDevices.length; i++) out.append(i == 0 ? "" : ",").append(scriptInfo.substituteDevices[i]);
        out.append(" >>>");
        out.append(" SUBSTITUTE-STRINGS<<< ");
        for (int i = 0; i < scriptInfo.substituteStrings.length; i++) out.append(i == 0 ? "" : ",").append(scriptInfo.substituteStrings[i]);
        out.append(" >>>");
        out.append(" ");
        out.append(scriptInfo.defaultDataEvent).append(",");
        // Option order here is noStaleErrors, noSettings, handleArrayDevices, unlike compress.
        // parse reads this same order.
        out.append(scriptInfo.noStaleErrors).append(",");
        out.append(scriptInfo.noSettings).append(",");
        out.append(scriptInfo.handleArrayDevices).append(",");
        out.append(scriptInfo.isPersistent).append(",");
        out.append(scriptInfo.wantImmediateReply).append(",");
        out.append(destinationNode).append(",");
        out.append(destinationTask).append(",");
        out.append(Integer.toHexString(header.requestorNode).toUpperCase()).append(",");
        out.append(header.requestorName);
        return out.toString();
    }

    /**
     * Builds an AcldProtocol message instead of the compress layout; aclID, mode and the
     * destination fields are not part of it. An operation outside 1 to 3 marshals nothing and
     * returns an empty array.
     */
    public byte[] toByteArray() throws Exception {

        try {

            // Creates a new byte array output stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Constructs the protocol message for the requested operation from the ACL Request.
            if (operation == FLAT) {
                AcldProtocol.Request.ExecuteFlatFile egObject = new AcldProtocol.Request.ExecuteFlatFile();
                egObject.header.requestorName = header.requestorName;
                egObject.header.requestorNode = header.requestorNode;
                egObject.scriptInfo.ACLCode = scriptInfo.ACLCode;
                egObject.scriptInfo.defaultDataEvent = scriptInfo.defaultDataEvent;
                egObject.scriptInfo.noStaleErrors = scriptInfo.noStaleErrors;
                egObject.scriptInfo.handleArrayDevices = scriptInfo.handleArrayDevices;
                egObject.scriptInfo.noSettings = scriptInfo.noSettings;
                egObject.scriptInfo.isPersistent = scriptInfo.isPersistent;
                egObject.scriptInfo.wantImmediateReply = scriptInfo.wantImmediateReply;
                // The arrays are assigned, not copied, so the message shares them with this
                // request.
                egObject.scriptInfo.substituteDevices = scriptInfo.substituteDevices;
                egObject.scriptInfo.substituteStrings = scriptInfo.substituteStrings;
                egObject.scriptInfo.returnSymbols = scriptInfo.returnSymbols;
                egObject.marshal(baos);
            }
            else if (operation == DATABASE) {
                AcldProtocol.Request.ExecuteDBFile edObject = new AcldProtocol.Request.ExecuteDBFile();
                edObject.header.requestorName = header.requestorName;
                edObject.header.requestorNode = header.requestorNode;
                edObject.scriptInfo.ACLCode = scriptInfo.ACLCode;
                edObject.scriptInfo.defaultDataEvent = scriptInfo.defaultDataEvent;
                edObject.scriptInfo.noStaleErrors = scriptInfo.noStaleErrors;
                edObject.scriptInfo.handleArrayDevices = scriptInfo.handleArrayDevices;
                edObject.scriptInfo.noSettings = scriptInfo.noSettings;
                edObject.scriptInfo.isPersistent = scriptInfo.isPersistent;
                edObject.scriptInfo.wantImmediateReply = scriptInfo.wantImmediateReply;
                edObject.scriptInfo.substituteDevices = scriptInfo.substituteDevices;
                edObject.scriptInfo.substituteStrings = scriptInfo.substituteStrings;
                edObject.scriptInfo.returnSymbols = scriptInfo.returnSymbols;
                edObject.marshal(baos);
            }
            else if (operation == EXECUTE) {
                AcldProtocol.Request.ExecuteCode ecObject = new AcldProtocol.Request.ExecuteCode();
                ecObject.header.requestorName = header.requestorName;
                ecObject.header.requestorNode = header.requestorNode;
                ecObject.scriptInfo.ACLCode = scriptInfo.ACLCode;
                ecObject.scriptInfo.defaultDataEvent = scriptInfo.defaultDataEvent;
                ecObject.scriptInfo.noStaleErrors = scriptInfo.noStaleErrors;
                ecObject.scriptInfo.handleArrayDevices = scriptInfo.handleArrayDevices;
                ecObject.scriptInfo.noSettings = scriptInfo.noSettings;
                ecObject.scriptInfo.isPersistent = scriptInfo.isPersistent;
                ecObject.scriptInfo.wantImmediateReply = scriptInfo.wantImmediateReply;
                ecObject.scriptInfo.substituteDevices = scriptInfo.substituteDevices;
                ecObject.scriptInfo.substituteStrings = scriptInfo.substituteStrings;
                ecObject.scriptInfo.returnSymbols = scriptInfo.returnSymbols;
                ecObject.marshal(baos);
            }

            // Return the message converted into a byte array.
            return baos.toByteArray();
        }
        catch (Exception except) {
            throw except;
        }
    }
}
