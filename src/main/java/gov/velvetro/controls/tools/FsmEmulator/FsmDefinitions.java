package gov.velvetro.controls.tools.FsmEmulator;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;
import java.util.StringTokenizer;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

// Holds the FSM input, output, operation and state-name constants, plus helpers that build
// readable names and descriptions for FSM devices and inputs, and that compute the length
// of encoded input records.
public abstract class FsmDefinitions implements FsmDeviceInterface {

    // Input record types
    public static final int INPUT_IS_CONSTANT           = -1 ;
    public static final int INPUT_IS_DEVICE_READING     = -2 ;
    public static final int INPUT_IS_EVENT              = -3 ;
    public static final int INPUT_IS_DATABASE           = -4 ;
    public static final int INPUT_IS_SCRATCH            = -5 ;
    public static final int INPUT_IS_TIME               = -6 ;
    public static final int INPUT_IS_RANDOM             = -7 ;
    public static final int INPUT_IS_SOURCE_INFO        = -8 ;
    public static final int INPUT_IS_USER               = -9 ;
    public static final int INPUT_IS_PERSISTENT         = -10;
    public static final int INPUT_IS_SCALING            = -11;
    public static final int INPUT_IS_UNSCALING          = -12;
    public static final int INPUT_IS_ONESHOT            = -13;
    public static final int INPUT_IS_CALENDAR           = -14;
    public static final int INPUT_IS_STATUS             = -15;
    public static final int INPUT_IS_EXTERNAL           = -16;
    public static final int INPUT_IS_MULTISHOT          = -17;
    public static final int INPUT_IS_FILE               = -18;
    public static final int INPUT_IS_IMMEDIATE          = -19;
    public static final int INPUT_IS_XMLRPC             = -20;
    public static final int INPUT_IS_ACL                = -21;
    public static final int INPUT_IS_ACNET_MESSAGE      = -22;
    
    /**
     * The label of input code c sits at index -c - 1, so -13 reads index 12, "OneShot".
     * getInputSource and getInputText use the same index rule and clamp it to the last index of
     * this array, so the three tables must stay in the same order.
     */
    public static final String[] INPUT_NAMES = {      
                                                "Constant",        // -1
                                                "Device",          // -2
                                                "Event",           // -3
                                                "DataBase",        // -4
                                                "Scratch",         // -5
                                                "Time",            // -6
                                                "Random",          // -7
                                                "Source Info",     // -8
                                                "User",            // -9
                                                "Persistent",      // -10
                                                "Scaling Info",    // -11
                                                "UnScaling Info",  // -12
                                                "OneShot",         // -13
                                                "Calendar",        // -14
                                                "Status",          // -15
                                                "External",        // -16
                                                "MultiShot",       // -17
                                                "File",            // -18
                                                "Immediate",       // -19  
                                                "XmlRpc",          // -20  
                                                "Acl",             // -21  
                                                "Acnet Message"    // -22
    };
    
    // Output record types
    public static final int OUTPUT_IS_DEVICE_READING    = -1 ;
    public static final int OUTPUT_IS_DEVICE_SETTING    = -2 ;
    public static final int OUTPUT_IS_DATABASE          = -3 ;
    public static final int OUTPUT_IS_SCRATCH           = -4 ;
    public static final int OUTPUT_IS_DESTINATION_INFO  = -5 ;
    public static final int OUTPUT_IS_PRINTOUT          = -6 ;
    public static final int OUTPUT_IS_DEVICE_SCALED     = -7 ;
    public static final int OUTPUT_IS_ACNET_MESSAGE     = -8 ;
    public static final int OUTPUT_IS_PERSISTENT        = -9 ;
    public static final int OUTPUT_IS_OAC_READING       = -10;
    public static final int OUTPUT_IS_CLIENT_LOG        = -11;
    public static final int OUTPUT_IS_EXTERNAL          = -12;
    public static final int OUTPUT_IS_FILE              = -13;
    public static final int OUTPUT_IS_ACL               = -14;
    public static final int OUTPUT_IS_XMLRPC            = -15;

    /**
     * The label of output code c sits at index -c - 1, so -7 reads index 6, "Scaled Setting".
     * Output codes are numbered separately from input codes, so -2 here is a raw setting while
     * input code -2 is a device reading.
     */
    public static final String[] OUTPUT_NAMES = {
                                                "Reading",         // -1
                                                "Raw Setting",     // -2
                                                "DataBase",        // -3
                                                "Scratch",         // -4
                                                "Destination",     // -5                                                  
                                                "PrintOut",        // -6
                                                "Scaled Setting",  // -7
                                                "Acnet Message",   // -8                                                  
                                                "Persistent",      // -9
                                                "Oac Reading",     // -10
                                                "Client Log",      // -11
                                                "External",        // -12
                                                "File",            // -13
                                                "Acl",             // -14
                                                "XmlRpc",          // -15
    };

    /**
     * Comparison codes for a condition; OPERATION_NAMES holds the symbol of code c at index c - 1,
     * with "<" and ">" padded by a space so every entry is two characters wide.
     */
    public static final int OPERATION_IS_EQUAL          = 1 ;    // ==
    public static final int OPERATION_IS_LESS_THAN      = 2 ;    // <
    public static final int OPERATION_IS_LESS_EQUAL     = 3 ;    // <=
    public static final int OPERATION_IS_GREATER_THAN   = 4 ;    // >
    public static final int OPERATION_IS_GREATER_EQUAL  = 5 ;    // >=
    public static final int OPERATION_IS_NOT_EQUAL      = 6 ;    // !=
    
    public static final String[] OPERATION_NAMES = {
                                                "==",        // 1                                                     
                                                "< ",        // 2                                              
                                                "<=",        // 3                                              
                                                "> ",        // 4                                                     
                                                ">=",        // 5                                                     
                                                "!="         // 6
    };

    /**
     * Codes for combining conditions; MOPERATION_NAMES labels code c at index c - 1. They start at
     * 1 like the comparison codes, so the two sets share values and are told apart only by where
     * they are stored.
     */
    public static final int OPERATION_IS_TRUE           = 1 ; // TRUE
    public static final int OPERATION_IS_ANDED          = 2 ; // AND
    public static final int OPERATION_IS_NANDED         = 3 ; // not and
    public static final int OPERATION_IS_ORED           = 4 ; // OR
    public static final int OPERATION_IS_NORED          = 5 ; // not or

    /**
     * When an action runs relative to its state; WHEN_NAMES labels code c at index c - 1.
     */
    public static final int WHEN_ENTERING_STATE         = 1 ;
    public static final int WHEN_WITHIN_STATE           = 2 ;
    public static final int WHEN_EXITING_STATE          = 3 ;
    
    public static final String[] MOPERATION_NAMES = {
                                                "True",           // 1                                                     
                                                "Anded",          // 2                                              
                                                "Nanded",         // 3                                              
                                                "Ored",           // 4                                                     
                                                "Nored"           // 5                                                     
    };          

    public static final String[] WHEN_NAMES = {
                                                "On Entering State",        // 1                                                     
                                                "Within State",             // 2                                              
                                                "On Exiting State"          // 3                                                     
    };                                             

    /**
     * Action execution names, indexed by isThreaded (0 no, 1 yes). Entry 1 must not occur inside
     * entry 0, as the action text parser looks for it.
     */
    public static final String[] THREAD_NAMES = { "Sequential", "Threaded" };

    /**
     * The resource kinds an abstraction can rename: "label, isInput, type code". All of them
     * hold a device index at position 4 of their source or destination info.
     */
    public static final String[] TYPES = {
        "Device, true, " + INPUT_IS_DEVICE_READING,
        "Scaling, true, " + INPUT_IS_SCALING,
        "UnScaling, true, " + INPUT_IS_UNSCALING,
        "Raw Setting, false, " + OUTPUT_IS_DEVICE_SETTING,
        "Scaled Setting, false, " + OUTPUT_IS_DEVICE_SCALED
    };

    /**
     * Applies an abstraction to an FSM: each key is "label<SPLIT>description" of a resource kind
     * in TYPES and its value the description to use instead, i.e. the same text with another
     * device name. Matching inputs and outputs are pointed at that device. Returns the fsm.
     */
    public static FsmEmulator mapAbstraction(FsmEmulator fsm, HashMap map) {
        // Each TYPES entry splits on commas into label, input flag and code, so "Scaled Setting,
        // false, -7" gives the label "Scaled Setting", outputs, and code -7. A null or empty map
        // ends the loop before any work, and the FSM comes back untouched.
        for (int t = 0; map != null && !map.isEmpty() && t < TYPES.length; t++) {
            String[] type = TYPES[t].split(",");
            boolean isInput = Boolean.parseBoolean(type[1].trim());
            // queryObject gathers every matching input or output across nested FSMs, so one map
            // entry can repoint several resources that share a description.
            Object[] found = queryObject(fsm, isInput, Integer.parseInt(type[2].trim()));
            for (int ii = 0; ii < found.length; ii++) {
                String desc = isInput ? ((FsmInput) found[ii]).getDesc() : ((FsmOutput) found[ii]).getDesc();
                // The key joins the trimmed label, the literal <SPLIT> and the resource's current
                // description. No entry, or a value equal to the description after trimming,
                // leaves that resource alone and skips the server lookups below.
                String value = (String) map.get(type[0].trim() + "<SPLIT>" + desc);
                if (value == null || value.trim().equals(desc)) continue;
                double[] info = isInput ? ((FsmInput) found[ii]).getSourceInfo() : ((FsmOutput) found[ii]).getDestinationInfo();
                // The description is prefix + device name + size; the same prefix and size are cut
                // from the value when present.
                String name = FsmEmulator.serverInterface.mapIndexToName("Device", (int) info[4]);
                // The description is searched for the name of the device held in element 4; at is
                // where that name starts, or -1 when the name is null or absent, in which case the
                // trimmed value is taken whole as the new device name.
                int at = (name == null) ? -1 : desc.indexOf(name);
                String device = value.trim();
                // The text before and after the old name is cut from the value when the value has
                // it. For description "rDEV [2x3]", name "DEV" and value "rNEW [2x3]", at is 1, so
                // the leading "r" is cut and then the 6-character suffix, leaving "NEW".
                if (at >= 0 && device.startsWith(desc.substring(0, at))) device = device.substring(at);
                if (at >= 0 && device.endsWith(desc.substring(at + name.length()))) device = device.substring(0, device.length() - (desc.length() - at - name.length()));
                // The bare name is mapped back to a device index and written to element 4, the
                // device slot shared by every kind listed in TYPES.
                int index = FsmEmulator.serverInterface.mapNameToIndex("Device", device.trim());
                if (isInput) ((FsmInput) found[ii]).setSourceInfo(4, index);
                else ((FsmOutput) found[ii]).setDestinationInfo(4, index);
            }
        }
        // The FSM is changed in place; the returned reference is the one passed in.
        return fsm;
    }

    /**
     * Builds the name of an FSM device from its type array: the header of the type
     * followed by its fields, mostly as two-digit numbers.
     */
    public static String getFsmDeviceName(int deviceType[]) {
        // The code in element 0 is shifted to a zero-based index, floored at 0 and wrapped modulo
        // 15, so the header index stays in 0 to 14 even for code 0 or codes above 15; the switch
        // below still branches on the raw code.
        int index = Math.max(deviceType[0]-1,0)%15;
        String name = null;
        String header = FSM_DEVICE_TYPE_HEADER[index];
        
        // The code decides how many fields follow the header, each made two characters by s2d;
        // code 3 with fields {3, 1, 2, 10, 4} gives the header followed by "01021004".
        switch (deviceType[0]) {
        case 1:
        case 2:
            name = new String ( header
                          +s2d(deviceType[1])
                          +s2d(deviceType[2])
                          );
            break;
        case 3:
        case 14:
            name = new String(header 
                          +s2d(deviceType[1])
                          +s2d(deviceType[2])
                          +s2d(deviceType[3])
                          +s2d(deviceType[4])
                          );
            break;
        case 4:
        case 9:
        case 10:
        case 11:
        case 13:
            name = new String(header 
                          +s2d(deviceType[1])
                          +s2d(deviceType[2])
                          +s2d(deviceType[3])
                          +s2d(deviceType[4])
                          +s2d(deviceType[5])
                          +s2d(deviceType[6])
                          );
            break;
        case 5:
        case 6:
        case 7:
            name = new String(header 
                          +s2d(deviceType[1])
                          +s2d(deviceType[2])
                          +s2d(deviceType[3])
                          +s2d(deviceType[4])
                          +s2d(deviceType[5])
                          );
            break;
        // Codes 8 and 12 append the second field without padding, so {8, 5, 123} gives the header
        // plus "05123"; parseFsmDevice rereads that field up to the end of the name.
        case 8:
        case 12:
            name = new String(header 
                          +s2d(deviceType[1])
                          +deviceType[2]
                          );
            break;
        // Other codes leave name null, and null is returned.
        default:
             break;
        }
        return name;
    }
    
    /**
     * Makes a field exactly two characters for non-negative input: 7 gives "07", 42 gives "42",
     * and any value of 100 or more gives "ee", so large fields lose their value in device names.
     */
    private static String s2d(int num) {
        String str = null;
        if (num < 10 ) {
            str = new String("0"+num);
        } else if (num < 100) {
            str = new String(""+num);
        } else {
            str = new String("ee");
        }
        return str;
    }
    
    /**
     * Renders a number as two lowercase hex digits with a leading minus for negatives: 10 gives
     * "0a", 255 gives "ff" and -10 gives "-0a". Values of 256 or more keep only their low byte, so
     * 300 gives "2c"; getSettingMap builds its keys from these pairs.
     */
    public static String i2h(int value) {
        return value < 0 ? "-" + i2h(-value) 
                : value < 16 ? "0" + Integer.toHexString(value) : Integer.toHexString(value&0xff) ;
    }
    
    // Parses a device name back into its type array; fields that cannot be parsed stay zero.
    public static int[] parseFsmDevice(String devName) {
        // Starts from the 16-element zero array of getTypes, so fields a code does not use stay 0.
        int deviceType[] = getTypes(0,0,0,0,0,0,0);
        try { 
            String headerList[] = FSM_DEVICE_TYPE_HEADER;  
            boolean success = false;
            int i = 0;
            int offset = 0;
            // Headers are tried in order and the first prefix match wins; deviceType[0] becomes
            // its one-based position and offset the header length. With no match both stay 0 and
            // the digits are read from the start of the name.
            for (i=0; !success && i< headerList.length; i++) {
                success = devName.startsWith(headerList[i]);
                deviceType[0] =  success ? i+1 : 0;
                offset = success ? headerList[i].length() : 0;
            }  
            // The first two fields are two digits each right after the header. offset then moves
            // to the second field, so offset + 2 is where the third field starts, and the last
            // field of each code runs to the end of the name.
            deviceType[1] = Integer.parseInt(devName.substring(offset,offset+2));
            deviceType[2] = Integer.parseInt(devName.substring(offset+2,Math.min(offset+4,devName.length())));
            offset += 2;
            switch (deviceType[0]) {
            case 1:
            case 2:
                break;
            case 3:
            case 14:
                deviceType[3] = Integer.parseInt(devName.substring(offset+2,offset+4));
                deviceType[4] = Integer.parseInt(devName.substring(offset+4));
                break;
            case 4:
            case 6:
            case 9:
            case 10:
            case 11:
            case 13:
                deviceType[3] = Integer.parseInt(devName.substring(offset+2,offset+4));
                deviceType[4] = Integer.parseInt(devName.substring(offset+4,offset+6)); 
                deviceType[5] = Integer.parseInt(devName.substring(offset+6,offset+8));
                deviceType[6] = Integer.parseInt(devName.substring(offset+8));
                break; 
            case 5:
            case 7:
                deviceType[3] = Integer.parseInt(devName.substring(offset+2,offset+4));
                deviceType[4] = Integer.parseInt(devName.substring(offset+4,offset+6)); 
                deviceType[5] = Integer.parseInt(devName.substring(offset+6));
                break;   
            case 8:
            case 12:
                // Codes 8 and 12 wrote the second field unpadded, so it is reread from its start
                // to the end of the name, replacing the two-digit read above.
                deviceType[2] = Integer.parseInt(devName.substring(offset));
                break;         
            }
        } catch (Exception ex) {
        }
        // Any parse failure, such as a short name or a non-digit, lands in the empty catch, so the
        // fields read before it are returned and the rest stay 0.
        return deviceType;
    }

    /**
     * Builds a display label from a source record: element 0 is the code, 1 and 2 the rows and
     * columns, and later elements depend on the kind. Device kinds look their names up through
     * FsmEmulator.serverInterface.
     */
    public static String getInputDescription(double[] input) {
        String name = "";
        int    type = (int)input[0];
        int     row = (int)input[1];
        int     col = (int)input[2];
        // A 2x3 input adds " [2x3]"; a 1x1 input adds nothing, so scalars show the bare label.
        String  dim = row*col == 1 ? "" : " ["+row +"x"+col+"]";
        switch (type) {
        case INPUT_IS_CONSTANT: {
            // A scalar constant shows its value cut to nine characters, so 3.14159265 shows as
            // "3.1415926"; larger constants show "Constant" with their size instead of values.
            if (row*col>1) {
                name = new String("Constant" + dim);
            } else {
                String str = String.valueOf(input[4]);
                name = new String(str.substring(0,Math.min(9,str.length())));
            }
            break;
        }
        case INPUT_IS_DEVICE_READING: {
            int dev_index = (int)input[4];
            int rsb_index = (int)input[5];
            String reading = null; 
            // Element 5 is compared with the first three "Readings" codes the server reports to
            // choose r, s or b, and anything else shows "?". Element 4 is the device index, shown
            // by name.
            if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[0]) {
                reading = "r";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[1]) {
                reading ="s";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[2]) {
                reading = "b";
            } else {
                reading = "?";
            }
            String device = gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.mapIndexToName("Device",dev_index);
            name = new String(reading+device+dim);
            break;
        }
        case INPUT_IS_EVENT: {
            int event_index = (int)input[4];
            int dev_index = (int)input[5];
            // For an event index of 1 or less, element 5 is shown as a hex number, so the default
            // event record {-3, 1, 1, 0, 0, 41} shows "Event0x29". A larger index makes element 5
            // a device index, shown by name after the same prefix.
            if (event_index <=1) {
                name = new String("Event0x"+Integer.toHexString(dev_index) + dim);
            } else {
                String devName = gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.mapIndexToName("Device",dev_index);
                name = new String("Event0x" + devName + dim);
            }
            break;
        }
        // Scratch, source info, user, calendar, Acnet message, Acl and XmlRpc labels show the key
        // from element 3 in parentheses, e.g. "Scratch ( 12 )" for a 1x1 input with key 12.
        case INPUT_IS_SCRATCH: {
            int offset = (int)input[3];
            name = new String("Scratch" + dim + " ( "+offset + " )");
            break;           
        } 
        case INPUT_IS_DATABASE: {
            name = new String("DataBase" + dim);
            break;            
        }
        case INPUT_IS_TIME: {
            name = new String("Time" + dim);
            break;
        }
        case INPUT_IS_SOURCE_INFO: {
            int offset = (int)input[3];
            name = new String("Source Info" + dim + " ( "+offset + " )");
            break;
        }
        case INPUT_IS_USER: {
            int offset = (int)input[3];
            name = new String("User" + dim + " ( "+offset + " )");
            break;
        }
        case INPUT_IS_RANDOM: {
            // The bounds in elements 3 and 4 print as doubles, so the default random record {-7,
            // 1, 1, 0, 1} shows "Random ( 0.0 _ 1.0 )".
            String low  = ""+input[3];
            String high = ""+input[4];
            name = new String("Random" + dim + " ( "+low + " _ "+high+ " )");
            break;
        }
        case INPUT_IS_SCALING: {
            int dev_index = (int)input[4];
            int rsb_index = (int)input[5];
            String reading = "?"; 
            if (rsb_index== gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[0]) {
                reading = "scale r";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[1]) {
                reading ="scale s";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[2]) {
                reading = "scale b";
            } else {
                reading = "???????";
            }
            String device = gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.mapIndexToName("Device",dev_index);
            name = new String( reading + device + dim);
            break;
        }
        case INPUT_IS_UNSCALING: {
            int dev_index = (int)input[4];
            int rsb_index = (int)input[5];
            String reading = "?"; 
            if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[0]) {
                reading = "unscale r";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[1]) {
                reading ="unscale s";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[2]) {
                reading = "unscale b";
            } else {
                reading = "?????????";
            }
            String device = gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.mapIndexToName("Device",dev_index);
            name = new String(reading + device + dim);
            break;
        }
        // One-shot, multishot and immediate readings use the prefixes 1, n and i before r, s or b,
        // so a one-shot reading shows "1r" followed by the device name.
        case INPUT_IS_ONESHOT: {
            int dev_index = (int)input[4];
            int rsb_index = (int)input[5];
            String reading = "";    
            if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[0]) {
                reading = "1r";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[1]) {
                reading ="1s";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[2]) {
                reading = "1b";
            } else {
                reading = "??";
            }
            String device = gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.mapIndexToName("Device",dev_index);
            name = new String(reading+device + dim);
            break;
        }
        case INPUT_IS_MULTISHOT: {
            int dev_index = (int)input[4];
            int rsb_index = (int)input[5];
            String reading = "";    
            if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[0]) {
                reading = "nr";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[1]) {
                reading ="ns";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[2]) {
                reading = "nb";
            } else {
                reading = "??";
            }
            String device = gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.mapIndexToName("Device",dev_index);
            name = new String(reading+device + dim);
            break;
        }
        case INPUT_IS_IMMEDIATE: {
            int dev_index = (int)input[4];
            int rsb_index = (int)input[5];
            String reading = "";    
            if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[0]) {
                reading = "ir";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[1]) {
                reading ="is";
            } else if (rsb_index == gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.getTypes("Readings")[2]) {
                reading = "ib";
            } else {
                reading = "??";
            }
            String device = gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.mapIndexToName("Device",dev_index);
            name = new String(reading+device + dim);
            break;
        }
        case INPUT_IS_CALENDAR: {
            int offset = (int)input[3];
            name = new String("Calendar" + dim + " ( "+offset + " )");
            break;
        }
        case INPUT_IS_PERSISTENT: {
            // The persistent label takes its key from element 4.
            int offset = (int)input[4];
            name = new String("Persistent" + dim + " ( "+offset + " )");
            break;
        }
        case INPUT_IS_ACNET_MESSAGE: {
            int offset = (int)input[3];
            name = new String("Acnet Message" + dim + " ( "+offset + " )");
            break;
        }
        case INPUT_IS_ACL: {
            int offset = (int)input[3];
            name = new String("Acl" + dim + " ( "+offset + " )");
            break;
        }     
        case INPUT_IS_XMLRPC: {
            int offset = (int)input[3];
            name = new String("XmlRpc" + dim + " ( "+offset + " )");
            break;
        }
        case INPUT_IS_FILE: {
            name = new String("File" + dim);
            break;           
        } 
        case INPUT_IS_EXTERNAL: {
            // Element 4 equal to 0 marks a transition message and anything else a whole-FSM one;
            // element 5 is the FSM number shown in parentheses.
            String isTrans = (input[4] == 0.0) ? "Transition" : "Fsm";
            int which_fsm = (int)input[5];
            int offset = (int)input[6];
            String whichFsm = " ( "+which_fsm + " )";
            name = new String ("External " + isTrans + dim + whichFsm);
            break;
        }
        // Elements 4 to 8 print as two-digit fields, adding 1 to all but the first so zero-based
        // indices print from 01, and element 4 equal to 3 drops the last field. Elements {1, 0, 2,
        // 0, 1} give "Status 0101030102".
        case INPUT_IS_STATUS: {
            int which_fsm = (int)input[4];
            int which_dev = (int)input[5];
            int which_reg = (int)input[6];
            int which_inp = (int)input[7];
            int which_opt = (int)input[8];
            name = new String ("Status " +s2d(which_fsm)+s2d(which_dev+1)+s2d(which_reg+1)+s2d(which_inp+1)+(which_fsm==3?"":s2d(which_opt+1)) + dim);
            break;
        }
       }
        // Codes outside -1 to -22 match no case and return the empty string.
        return name;
    }

    /**
     * Returns how many doubles the input record at data[inputIndex] takes in a packed stream. The
     * starting 3 covers code, rows and columns, and each kind adds its extra fields; callers step
     * from record to record by adding the result, and a 0 for an unknown code tells the
     * source-info walk in getInputData to stop.
     */
    public static int getInputLength(double[] data, int inputIndex) {
        int length = 3;
        int index = (int)data[inputIndex++];       
        switch (index) {
        case INPUT_IS_CONSTANT:  {
            // After the increment inputIndex points at the rows, so a 2x3 constant takes 3 + 6 + 1
            // = 10 doubles: header, key slot and six values.
            length = length  + (int)(data[inputIndex]*data[inputIndex+1]) + 1;
            break;
        }
        case INPUT_IS_DEVICE_READING: {
            length += 8;
            break;
        }
        case INPUT_IS_EVENT: {
            length += 3;
            break;
        }
        case INPUT_IS_SCRATCH: 
        case INPUT_IS_CALENDAR:
        case INPUT_IS_SOURCE_INFO: {
            length += 1;
            break;       
        }
        case INPUT_IS_DATABASE: {
            // The line count sits at record element 7 (inputIndex + 6 after the increment), and
            // each 80-character line takes 80 / 4 = 20 doubles, so 2 lines give 3 + 5 + 40 = 48,
            // matching expand, which reads the text from element 8.
            int numLines = (int)data[inputIndex+6];
            length = length + 5 + ((numLines*80)/4);
            break;
        }
        case INPUT_IS_TIME: {     
            break;
        }
        case INPUT_IS_RANDOM: {   
            length += 2;
            break;
        }
        case INPUT_IS_SCALING: {
            length += 7;
            break;
        } 
        case INPUT_IS_UNSCALING: {
            length += 5;
            break;
        } 
        case INPUT_IS_ONESHOT: {
            length += 8;
            break;
        }
        case INPUT_IS_MULTISHOT: {
            length += 9;
            break;
        }
        case INPUT_IS_IMMEDIATE: {
            length += 8;
            break;
        }
        case INPUT_IS_USER:
        case INPUT_IS_PERSISTENT: {   
            length += 2;
            break;
        }
        case INPUT_IS_ACNET_MESSAGE: {
            // Acnet, Acl and XmlRpc records vary in length, so a new object decodes the record
            // from its start; the end index that expand returns minus the start, inputIndex - 1,
            // is the length.
            length = new RunAcnet(INPUT_IS_ACNET_MESSAGE).expand(inputIndex-1, data)-inputIndex+1; 
            break;
        }
        case INPUT_IS_ACL: {
            length = new RunAcl(INPUT_IS_ACL).expand(inputIndex-1, data)-inputIndex+1; 
            break;
        }
        case INPUT_IS_FILE: {
            int numLines = (int)data[inputIndex+6];
            length = length + 5 + ((numLines*80)/4);
            break;
        }
        case INPUT_IS_EXTERNAL: {
            length += 4;
            break;
        }
        case INPUT_IS_STATUS: {
            length += 6;
            break;
        }  
        case INPUT_IS_XMLRPC: {
            // XmlRpc.expand takes the array first and the index second, the reverse of RunAcl and
            // RunAcnet.
            length = new XmlRpc(index).expand(data, inputIndex-1) - inputIndex+1; 
            break;
        }
        default:        {
            length = 0;
            break;
        }
        }
        return length;
    }


	 /**
		Each input source starts with { type, nRows, nCols, ... }; the type is -1 minus
		its index in INPUT_NAMES, so -1 is a constant and -22 an Acnet message.
	 */

	public static double[][] getInputSource()
	{
		// One default record per input code, in code order, so row i serves code -(i + 1). The
		// device kinds carry preset device and property fields in elements 4 and 5, and the last
		// three rows come from the encoders of the nested classes and are longer than the rest.
		double[][] source =
		{
			{ -1,  1, 1, 0, 1 },																		// constant
			{ -2,  1, 1, 0, 125609, 12,	// device reading
								0, 0, 0, 0, 0 },
			{ -3,  1, 1, 0, 0, 41 },																// event reading
			{ -4,  1, 1, 0, 1, 0, 0, 0 },																// database query
			{ -5,  1, 1, 0 },																// scratch reference
			{ -6,  1, 1 },																				// system time
			{ -7,  1, 1, 0, 1 },																// random values
			{ -8,  1, 1, 0 },																			// source information
			{ -9,  1, 1, 0, 0 },																		// user input
			{ -10,  1, 1, 0, 0 },																		// persistent storage reading
			{ -11,  1, 1, 0, 125609, 12, 0, 0, 1, 0 },	// scaled device reading
			{ -12,  1, 1, 0, 125609, 12, 1, 0 },		// unscaled device reading
			{ -13,  1, 1, 0, 125609, 12, 0, 0, 0, 0, 1 },		// oneshot device reading on demand
			{ -14,  1, 1, 1 },																			// calendar function
			{ -15,  1, 1, 0, 1, 0, 0, 0, 0 },																		// status information
			{ -16,  1, 1, 0, 0, 0, 0 },																		// external change information
			{ -17,  1, 1, 0, 125609, 12, 0, 0, 0, 0, 0, 1 },	// multiple device request - on demand
			{ -18,  1, 1, 0, 1, 0, 0, 0 },																				// file input
			{ -19,  1, 1, 0, 125609, 12, 0, 0, 0, 0, 0 }, // immediate device reading
			new XmlRpc( -20 ).compress(),																					// Xml Rpc
			new RunAcl( -21 ).compress(),
			new RunAcnet( -22 ).compress()
		};
		// The array literal builds new rows on each call, so callers may edit a returned default
		// without changing later ones.
		return source;
	}


	public static double[] getInputSource( int type )
	{
		// Code c maps to row -c - 1, clamped to the last index, so -5 gives row 4, the scratch
		// default, and codes below -22 get the Acnet row.
		int index = Math.min( -type-1, INPUT_NAMES.length-1 );
		return getInputSource()[index];
	}


	public static String[] getInputText()
	{
		String[] text = { "Scalar or array (in nxm matrix format) value(s)",
					"Reading, setting or status values (scalar or array)",
						"Number of event firings within fsm period",
					"Database query performed with specified SQL string",
					"Scratch area ( Local Memory) referenced by ( key ) in parentheses",
					"Time in milliseconds",
					"Random value within specified range",
					"Input type defined by scratch area ( key )",
					"Client generated input referenced by ( key )",
					"Persistent scratch area referenced by ( key )",
					"Device scaling applied to scratch area ",
					"Device Unscaling applied to scratch area",
					"Oneshot scalar/array device reading",
					"Calendar functions defined by ( key )",
					"Returned fsm input and output errors",
					"Received messages from External Fsms",
					"Device readings/settings/status on Demand",
					"File System Read - Return array of characters",
					"Immediate scalar/array device reading",
					"XmlRpc Connection to Remote task", "ACL Request for data",
					"ACNET Connection to Remote task"
		};
		return text;
	}


	public static String getInputText( int type )
	{
		// Uses the same index rule as getInputSource, so -6 reads entry 5, the time text.
		int index = Math.min( -type-1, INPUT_NAMES.length-1 );
		return getInputText()[index];
	}


	/**
	 * Builds the value and error matrices for one input from the run's source sets, returning them
	 * as a pair in that order.
	 */
	public static Object[] getInputData( boolean isServerDriven, double[] sourceInfo, double[][][] inputData, FsmDeviceInterface device, HashMap map, int identity )
	{
		int nRows = (int) sourceInfo[1];
		int nCols = (int) sourceInfo[2];
		int[] dim = { nRows, nCols };

		// Values always come from row 0 of every source set, which rows picks out before the
		// positional reader runs.
		double[] data = getInputData( isServerDriven, sourceInfo, rows( inputData, 0 ), device, identity );
		// Row 1 of a buffered source holds its per-element errors; the other sources carry none.
		boolean isBuffered = java.util.Arrays.asList( -2, -3, -4, -9, -10, -11, -12, -13, -16, -17, -18 ).contains( (int) sourceInfo[0] );
		// Errors are read only when server driven and the code is one of the buffered kinds listed
		// above; they use the same offset and size, so values from offset 8 of row 0 pair with
		// errors from offset 8 of row 1. Otherwise the error matrix is all zeros.
		double[] errors = ( isServerDriven && isBuffered ) ? getInputData( true, sourceInfo, rows( inputData, 1 ), null, identity ) : new double[nRows * nCols];
		Object obj = null;
		// A server-driven scratch input also picks up the object stored under its key by
		// setOutputData, so a non-numeric result written by a scratch output reaches inputs with
		// the same key.
		if( isServerDriven && sourceInfo[0] == -5 )
			obj = map.get( new Integer( (int) sourceInfo[3] ) );

		// Both matrices share the rows x cols shape taken from the record.
		return new Object[] { new DefaultMatrixExpressionObject( dim, data, obj ), new DefaultMatrixExpressionObject( dim, errors ) };
	}


	/**
	 * Row r (0 values, 1 errors) of each source set, in the slot order of FsmEmulator.setData;
	 * a missing set gives a null row.
	 */
	private static double[][] rows( double[][][] inputData, int r )
	{
		// With no input data the result has 13 null rows, the count the positional reader expects;
		// otherwise there is one row per set, null where a set is missing or has no row r.
		double[][] row = new double[( inputData == null ) ? 13 : inputData.length][];
		for( int ii = 0; inputData != null && ii < inputData.length; ii++ )
			row[ii] = ( inputData[ii] == null || inputData[ii].length <= r ) ? null : inputData[ii][r];
		return row;
	}


	/** The value row of a device reply (row 0), or null. */
	private static double[] values( double[][] reply )
	{
		// Only row 0 of a device reply is used; a null or empty reply gives null, which the
		// readers below turn into zeros or, where they take its length, into an exception their
		// case catches.
		return ( reply == null || reply.length == 0 ) ? null : reply[0];
	}


	/**
	 * Reads every input of a function: slot 2i gets the value named x.(i+1), slot 2i+1 the
	 * error named e.(i+1).
	 */
	public static void executeInputs( boolean compute, FsmDeviceInterface device, int nInputs, FsmInput[] input, String[] parserDescription, ExpressionObject[] eo ) throws Exception
	{
		// The arrays must hold 2 * nInputs entries. The compute flag goes to every input
		// unchanged, and an exception from any input stops the loop and propagates, leaving later
		// slots as they were.
		for( int i = 0; i < nInputs; i++ )
		{
			Object[] pair = (Object[]) input[i].execute( compute );
			parserDescription[2 * i + 0] = input[i].getParserDescription();
			parserDescription[2 * i + 1] = input[i].getErrorDescription();
			eo[2 * i + 0] = (ExpressionObject) pair[0];
			eo[2 * i + 1] = (ExpressionObject) pair[1];
		}
	}


	public static double[] getInputData( boolean isServerDriven, double[] sourceInfo, double[][] data, FsmDeviceInterface device, int identity )
	{
		// A null set becomes 13 empty rows. Rows are passed by position: 0 device, 1 event, 2
		// user, 3 database, 4 scratch, 5 persistent, 6 scaling, 7 unscaling, 8 one-shot, 9 status,
		// 10 external, 11 multishot, 12 file.
		data = ( data == null ) ? new double[13][0] : data;
		return getInputData( isServerDriven, sourceInfo, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11], data[12], device, identity );
	}


	/**
	 * Fills nRows * nCols values for one input. Server driven, the buffered kinds copy from their
	 * buffer starting at the record's offset; otherwise most kinds give the ramp 1, 2, 3, ... in
	 * place of live data. Time, random and calendar values are produced either way.
	 */
	private static double[] getInputData( boolean isServerDriven, double[] sourceInfo,
		double[] inputDeviceData, double[] inputEventData, double[] inputUserData, double[] inputDataBaseData,
		double[] scratchData, double[] inputPersistentData, double[] inputScalingData, double[] inputUnScalingData,
		double[] inputOneShotData, double[] statusData, double[] inputExternalData, double[] inputMultiShotData, double[] inputFileData, FsmDeviceInterface device, int identity )
	{
		int type = (int) sourceInfo[0];
		int val_index = 0;
		int offset = 0;

		int nRows = (int) sourceInfo[1];
		int nCols = (int) sourceInfo[2];
		int nValues = nRows * nCols;
		double[] data = new double[nValues];

		switch( type )
		{
			// Constants are stored inline from element 4, so the 1x2 constant {-1, 1, 2, 0, 5, 7}
			// yields {5, 7} whether or not server driven.
			case -1:	// constant values

				// source -> { type, nRows, nCols, 0, ( value[#Values] ) }
				for( ; val_index < nValues; val_index++ )
					data[val_index] = sourceInfo[ 4 + val_index ];

				break;
			// With offset 10 and a 1x3 size, server-driven values are inputDeviceData[10] to [12];
			// otherwise {1, 2, 3}. The buffer must reach offset + size.
			case -2:	// device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputDeviceData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -3:	// event
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputEventData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -4:	// database
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] =  ( isServerDriven ) ? inputDataBaseData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -5:	// scratch data index
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? scratchData[offset + val_index] : (double) ( val_index + 1 );
				break;
			// The clock is read once, so every element carries the same millisecond time.
			case -6:	// system time in milliseconds
			{
				long time = System.currentTimeMillis( );
				for( ; val_index < nValues; val_index++ )
					data[val_index] = (double) time;
				break;
			}
			// Each element draws its own uniform value in [low, high), so low 2 and high 4 give
			// values from 2 up to but not including 4.
			case -7:	// random double in specified range
			{
				double low = sourceInfo[3];
				double high = sourceInfo[4];
				for( ; val_index < nValues; val_index++ )
				{
					double rnd = low + ( high - low ) * Math.random( );
					data[val_index] = rnd;
				}
				break;
			}
			// The record is decoded from the start of sourceInfo, its text form has %-markers
			// filled from scratch at the decoded offset, and the result is parsed back before the
			// device call. A shorter reply is padded with zeros, and any exception leaves the
			// unfilled elements at 0.
			case -22:
				try
				{
					RunAcnet acnet = new RunAcnet( -22 );
					acnet.expand( 0, sourceInfo );

					String text = acnet.toString();
					text = parseData( isServerDriven, text, acnet.offset, scratchData );
					acnet.parse( text );

					double[] d = values( device.retrieveAcnetData( identity, acnet ) );
					for( ; val_index < nValues; val_index++ )
						data[val_index] = ( isServerDriven ) ? ( ( val_index < d.length ) ? d[val_index] : 0 ) : (double) ( val_index + 1 );
				}
				catch( Exception ex )
				{
				}
				break;
			case -21:
				try
				{
					RunAcl acl = new RunAcl( -21 );
					acl.expand( 0, sourceInfo );

					String text = acl.toString();
					text = parseData( isServerDriven, text, acl.offset, scratchData );
					acl.parse( text );

					double[] d = values( device.retrieveAclData( identity, acl ) );
					for( ; val_index < nValues; val_index++ )
						data[val_index] = ( isServerDriven ) ? ( ( val_index < d.length ) ? d[val_index] : 0 ) : (double) ( val_index + 1 );
				}
				catch( Exception ex )
				{
				}
				break;
			// Not server driven, d stays null and the ramp is written; server driven, the url,
			// function and typed arguments from parseXmlRpc go to the device.
			case -20:
				try
				{
					offset = (int) sourceInfo[3];
					XmlRpc xmlrpc = new XmlRpc( type );
					xmlrpc.expand( sourceInfo, 0 );
					Vector input = xmlrpc.parseXmlRpc( isServerDriven, offset, scratchData );
					double[] d =  ( isServerDriven ) ? values( device.retrieveXmlRpcData( identity, xmlrpc.url, xmlrpc.function, input ) ) : null;
					for( ; val_index < nValues; val_index++ )
						data[val_index] =  ( isServerDriven ) ? ( ( val_index < d.length ) ? d[val_index] : 0 ) : (double) ( val_index + 1 );
				}
				catch( Exception ex )
				{
				}
				break;
			// Elements 4 to 9 of the record go to the device as the request fields; the reply is
			// copied from its start, whatever the offset in element 3.
			case -19:	// immediate device reading

				try
				{
					double[] d =  ( isServerDriven )
						? values( device.retrieveImmediateData( identity, (int) sourceInfo[4], (int) sourceInfo[5], (int) sourceInfo[6], (int) sourceInfo[7], (int) sourceInfo[8], (int) sourceInfo[9] ) )
						: null;
					offset = (int) sourceInfo[3];
					for( ; val_index < nValues; val_index++ )
						data[val_index] = ( isServerDriven ) ? ( ( val_index < d.length ) ? d[val_index] : 0 ) : (double) ( val_index + 1 );
				}
				catch( Exception ex ) { }

				break;
			case -18:	// file read
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputFileData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -17:	// multishot device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputMultiShotData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -16:	// external device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputExternalData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -15:	// status information
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? statusData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -13:	// oneshot device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputOneShotData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -12:	// unscaled device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputUnScalingData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -11:	// scaled device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputScalingData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -10:	// persistent device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputPersistentData[offset + val_index]	: (double) ( val_index + 1 );
				break;
			// Element 3 is used as a java.util.Calendar field number, so the default record's 1
			// (Calendar.YEAR) fills every element with the current year; a field number Calendar
			// rejects throws and leaves zeros.
			case -14:	// calendar function
				try
				{
					Calendar cal = Calendar.getInstance( );
					double d = cal.get( (int) sourceInfo[3] );
					for( ; val_index < nValues; val_index++ )
						data[val_index] = d;
				}
				catch( Exception ex ) { }
				break;
			case -9:	// user input reference
				// User input reads its buffer offset from element 4 rather than element 3.
				offset = (int) sourceInfo[4];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputUserData[offset + val_index] : (double) ( val_index + 1 );
				break;
			// Element 3 points into scratch at a run of packed input records. Each is measured by
			// getInputLength, its first 16 fields copied, and its values appended to data in
			// order, until nValues values are produced or a record is invalid. One-shot and
			// multishot records are only collected here and fetched together after the loop.
			case -8:	// source information
				try
				{
					int dat_index = 0;

					// Parameter tables by field: row ii holds field ii and column nP the record
					// number, so intParams[4] lists every record's element 4 for the combined
					// requests; they hold up to 0x1000 records of 16 fields.
					double[][] doubleParams = new double[16][0x1000];
					int[][] intParams = new int[16][0x1000];
					int nP = 0;		// number of parameter sets collected so far

					boolean isValid = true;

					offset = (int) sourceInfo[3];

					while( isServerDriven && isValid && ( val_index < nValues ) )
					{
						int calc = getInputLength( scratchData, offset );
						int length = Math.min( calc, 16 );
						int[] prm = new int[length];
						double[] drm = new double[length];
						double[] d = null;

						// A zero length, the result for an unknown code, or a record running past
						// the end of scratch marks the record invalid and ends the walk without
						// copying it.
						isValid = ( calc > 0 ) && ( offset + length-1 < scratchData.length );

						int sel = ( isValid ) ? (int) scratchData[offset] : 0;

						for( int ii = 0; isValid && ii < length; ii++ )
						{
							intParams[ii][nP] = prm[ii] = (int) scratchData[offset + ii];
						}
						for( int ii = 0; isValid && ii < length; ii++ )		// save doubles as well
						{
							doubleParams[ii][nP] = drm[ii] = scratchData[offset + ii];
						}
						// nP counts only valid records and becomes the request count passed to the
						// combined calls below.
						nP = ( isValid ) ? ( nP + 1 ) : nP;

						switch( sel )
						{
							// Kinds fetched record by record write prm[1] * prm[2] values each,
							// using 0 where the reply is null or shorter than that.
							case -3:	// event reading
								d = values( device.retrieveEventData( identity, drm ) );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							// A scratch record copies from scratch at its own element 3, so a
							// nested record can point anywhere in scratch.
							case -5:	// scratch area reference
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = scratchData[prm[3] + ii];
								break;
							case -7:	// random values
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( drm[3] + ( drm[4] - drm[3] ) * Math.random( ) );
								break;
							case -10:	// persistent area reading
								d = values( device.retrievePersistentData( identity, prm[4] ) );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							// The values to scale are read from scratch at the record's element 9,
							// and elements 4 to 8 go to the device as request fields.
							case -11:	// scaled device reading
								drm = new double[prm[1] * prm[2]];
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									drm[ii] = scratchData[prm[9] + ii];
								d = values( device.retrieveScaledData( identity, prm[4], prm[5], prm[6], prm[7], prm[8], drm ) );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							// Unscaling reads its values from the record's element 7 and passes
							// elements 4 to 6.
							case -12:	// unscaled device reading
								drm = new double[prm[1] * prm[2]];
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									drm[ii] = scratchData[prm[7] + ii];
								d = values( device.retrieveUnScaledData( identity, prm[4], prm[5], prm[6], drm ) );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							case -14:	// calendar function
								try
								{
									Calendar cal = Calendar.getInstance( );
									double v = cal.get( prm[3] );
									for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
										data[dat_index++] = v;
								}
								catch( Exception ex1 ) { }
								break;
							case -16:	// external tasks input data
								d = values( device.retrieveExternalData( identity ) );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							// Multishot records add no values inside the loop, and one-shot
							// records match no case; both are only gathered into intParams for the
							// combined request after it.
							case -17:	// multiple device reading
								break;
						}

						// val_index grows by each valid record's size, so records of 2x1 and 1x3
						// fill a 5-element input in two steps.
						val_index += ( isValid ) ? ( prm[1] * prm[2] ) : 0;
						offset += length;
					}

					// now get ready for assembling the data
					offset = (int) sourceInfo[3];
					// Only the first record's code decides whether a combined request runs: -13 or
					// -17 sends the collected fields of all nP records in one call.
					int flag = ( isServerDriven ) ? (int) scratchData[offset] : 0;

					switch( flag )
					{
						case -13:	// oneshot device reading - needs to be performed after all the parameter calculations
							// Row 10 of intParams is overwritten with each record's rows * cols
							// before the call, so the device receives per-record sizes there;
							// values then continue from dat_index.
							for( int ii = 0; ii < nP; ii++ )
								intParams[10][ii] = intParams[1][ii] * intParams[2][ii];
							double[] d = values( device.retrieveOneShotData( identity, nP, intParams[4], intParams[5], intParams[6], intParams[7], intParams[8], intParams[9], intParams[10] ) );
							for( int ii = 0; ii < nValues; ii++ )
								data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
							break;
						case -17:	// multi shot device reading
							// For multishot the sizes go into row 11, and row 10 keeps each
							// record's own element 10.
							for( int ii = 0; ii < nP; ii++ )
								intParams[11][ii] = intParams[1][ii] * intParams[2][ii];

							d = values( device.retrieveMultiShotData( identity, nP, intParams[4], intParams[5], intParams[6], intParams[7], intParams[8], intParams[9], intParams[10], intParams[11] ) );
							for( int ii = 0; ii < nValues; ii++ )
								data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
							break;
					}

				}
				catch( Exception ex )
				{
					// Failures here are printed and not rethrown, so the values filled before the
					// failure are returned and the rest stay 0.
					System.out.println( "Exception : Source Input : " + ex );
					ex.printStackTrace();

				}
				break;

		}

		return( data );

	}



	/**
	 * Counts the doubles taken by the output record at dat_index, giving each code's total
	 * outright rather than adding to a base. 0 marks an unknown code, which ends the destination
	 * walk in setOutputData.
	 */
	public static int getOutputLength( double[] rawData, int dat_index )
	{
		int length = 4;
		int type = (int) rawData[dat_index];
		switch( type )
		{
			case -1:		// reading
				length = 3;
				break;
			case -2:		// device info
				length = 9;
				break;
			case -3:		// database query
				// The SQL line count is element 3 and every 80-character line takes 20 doubles, so
				// 1 line gives 4 + 20 = 24, matching expand, which reads the text from element 4.
				int nSql = (int) rawData[dat_index + 3];
				length = 4 + ( ( nSql * 80 ) / 4 );
				break;
			case -5:		// destination info
				// Destination, log and file records keep their line count in element 4 with text
				// from element 5, so 2 lines give 5 + 40 = 45.
				int nDst = (int) rawData[dat_index + 4];
				length = 5 + ( ( nDst * 80 ) / 4 );
				break;
			case -6:		// printout
			case -4:		// reference to scratch area
			case -9:		// persistent
				length = 4;
				break;
			case -7:		// device setting
				length = 8;
				break;
			case -8:		// acnet interface
				// Acnet and Acl lengths come from decoding the record: the end index returned by
				// expand minus the start.
				length = new RunAcnet( -8 ).expand( dat_index, rawData ) - dat_index;
				break;
			case -10:		// oac reading
				length = 5;
				break;
			case -11:		// log
				int nTxt = (int) rawData[dat_index + 4];
				length = 5 + ( ( nTxt * 80 ) / 4 );
				break;
			case -12:		// external output
				length = 7;
				break;
			case -13:		// file
				int nLines2 = (int) rawData[dat_index + 4];
				length = 5 + ( ( nLines2 * 80 ) / 4 );
				break;
			case -14:		// Acl interface
				length = new RunAcl( -14 ).expand( dat_index, rawData ) - dat_index;
				break;
			case -15:		// Xml Rpc interface
				length = new XmlRpc( -15 ).expand( rawData, dat_index ) - dat_index;
				break;
			default:
				length = 0;
				break;
		}
		return length;
	}


	/**
	 * Builds a display label for an output record in the same style as getInputDescription, with
	 * the size suffix only for non-1x1 outputs.
	 */
	public static String getOutputDescription( double[] destination )
	{
		String desc = null;
		int type = (int) destination[0];
		int nRows = (int) destination[1];
		int nCols = (int) destination[2];
		String dim = ( ( nRows * nCols ) == 1 ) ? "" : " [" + nRows + "x" + nCols + "]";
		switch( type )
		{
			case -1:
				desc = new String( "Reading" + dim );
				break;
			case -2:
				int di = (int) destination[4];
				int pi = (int) destination[5];
				String prop = null;
				// The property in element 5 is compared with the first two "Settings" codes the
				// server reports, giving "rs" or "rc" for raw settings and, below, "s" or "c" for
				// scaled ones; anything else shows a question mark.
				if( pi == FsmEmulator.serverInterface.getTypes( "Settings" )[0] )
					prop = "rs";
				else if( pi == FsmEmulator.serverInterface.getTypes( "Settings" )[1] )
					prop = "rc";
				else
					prop = "r?";
				String name = FsmEmulator.serverInterface.mapIndexToName( "Device", di );
				desc = new String( prop + name + dim );
				break;
			case -3:
				desc = new String( "DataBase" + dim );
				break;
			case -4:
				int offset = (int) destination[3];
				desc = new String( "Scratch" + dim + " ( " + offset + " )" );
				break;
			case -5:
				offset = (int) destination[3];
				desc = new String( "Destination" + dim + " ( " + offset + " )" );
				break;
			case -6:
				desc = new String( "PrintOut" + dim );
				break;
			case -7:
				di = (int) destination[4];
				pi = (int) destination[5];
				prop = null;
				if( pi == FsmEmulator.serverInterface.getTypes( "Settings" )[0] )
					prop = "s";
				else if( pi == FsmEmulator.serverInterface.getTypes( "Settings" )[1] )
					prop = "c";
				else
					prop = "?";
				name = FsmEmulator.serverInterface.mapIndexToName( "Device", di );
				desc = new String( prop + name + dim );
				break;
			case -8:
				offset = (int) destination[3];
				desc = new String( "Acnet Message" + dim + " ( " + offset + " )" );
				break;
			case -9:
				offset = (int) destination[3];
				desc = new String( "Persistent" + dim + " ( " + offset + " )" );
				break;
			case -10:
				desc = new String( "Oac Reading" + dim );
				break;
			case -11:
				// Client log records keep a device index in element 3, shown by name after "Log ".
				di = (int) destination[3];
				name = FsmEmulator.serverInterface.mapIndexToName( "Device", di );
				desc = new String( "Log " + name + dim );
				break;
			case -12:
				// Element 4 equal to 0 shows "Transition", anything else "Fsm"; element 6 is the
				// target FSM shown in parentheses.
				String typ = ( destination[4] == 0 ) ? "Transition" : "Fsm";
				int from = (int) destination[5];
				int to = (int) destination[6];
				String target = " ( " + to + " )";
				desc = new String( "External " + typ + dim + target );
				break;
			case -13:
				desc = new String( "File" + dim );
				break;
			case -14:
				offset = (int) destination[3];
				desc = new String( "Acl" + dim + " ( " + offset + " )" );
				break;
			case -15:
				offset = (int) destination[3];
				desc = new String( "XmlRpc" + dim + " ( " + offset + " )" );
				break;
		}
		// Codes outside -1 to -15 return null, where the input version returns an empty string.
		return( desc );
	}


     // default destination parameters, one entry per output type ( -1 .. -15 )

    public static double[][] getOutputDestination()
    {
        // One default record per output code, row -c - 1; the -8, -14 and -15 rows come from the
        // encoders of the nested classes and are longer than the rest.
        double[][] dest =
 {               {-1.,                 1,    1                                        },   // go to main client buffer
          {-2.,  1,        1,  0,        125609,  13,                    0,   0, 0     },   //  -2, raw settings
          {-3.,  1,        1,  0                                                         },   //  -3, database, sql string
          {-4.,  1,        1,  0                                                         },   //  -4, scratch area array deposit
          {-5.,  1,        1,  0,        0                                               },   //  -5, destination outputs
          {-6.,  1,        1,  0                                                         },   //  -6, print output
          {-7.,  1,        1,  0,        125609,  13,           0,   0                   },   //  -7, scaled settings
                     new RunAcnet( -8).compress(),                                             //  -8, acnet message, acnet buffer
          {-9.,  1,        1,  0                                                         },   //  -9, -PERSISTENT, path index
         {-10., 1,        1,  0,          0                                              },   // -10, Oac reading
         {-11., 1,        1,  125609, 0                                                  },   //-11, clientlog
         {-12., 1,        1,  0,          0,   0,  0                                     },   //-12, output external solution
         {-13., 1,        1,  0,          0                                              },   //-13, file output
               new RunAcl(-14).compress(),                                                   //-14, RunAcl
               new XmlRpc(-15).compress()                                                    //-15, XmlRpc
     };
     return dest;
    }


    public static double[] getOutputDestination( int type )
    {
        // Code c maps to row -c - 1, clamped to the last index of OUTPUT_NAMES, so -4 gives the
        // scratch default.
        int index = Math.min( -type-1, OUTPUT_NAMES.length-1 );
        return getOutputDestination()[index];
    }


     // displayable output descriptions

    public static String[] getOutputText()
    {
        String[] text =
     {          "Computed outputs are sent to client machine",
       "Outputs sent as raw device settings",
            "Database Insert is performed with specified SQL String and outputs",
              "Scratch area is written using ( key ) in parentheses", // [3]
                 "Output type is defined in scratch area referenced by ( key )",
                "Output data is sent to System.out on client machine",
           "Outputs sent as scaled device settings",
              "Acnet Message is sent with specified acnet buffer",
                 "Persistent scratch area is written to using ( key )",
                   "Output values with specified locator are sent to client",
                    "Output values are logged in specified devices and loggers",
                       "Output values are sent to specified External Fsm",
                         "Output values are sent to File System",
                              "Acl Script retrieved from filename is executed"
      };
      return text;
    }


    public static String getOutputText( int type )
    {
        int index = Math.min( -type-1, OUTPUT_NAMES.length-1 );
        return getOutputText()[index];
    }


     // output processing

    public static void setOutputData( FsmDeviceInterface device, double[] destinationInfo,
         ExpressionObject computed, HashMap map, // can be null
             double[] scratchData, double[] statusData, int[] from, String text )
    {
        // A scratch output whose result carries a non-numeric object stores it under the scratch
        // key in element 3, where getInputData finds it for scratch inputs with that key; the
        // numbers then go through the array version. computed must not be null.
        if ( map!=null && computed.getObject() != null && destinationInfo[0] == -4 ) {
             map.put( new Integer( (int)destinationInfo[3] ), computed.getObject() );
        }
        setOutputData( device, destinationInfo, computed.compressObject(), scratchData, statusData, from, text  ) ;
    }


    public static void setOutputData( FsmDeviceInterface device, double[] destinationInfo,
         double[] data, double[] scratchData, double[] statusData, int[] from, String text )
    {
        // A null data array sets type to 0, which no case matches, so nothing is written or sent.
        int type = ( data == null ) ? 0 : (int)destinationInfo[0];
        int   offset = 0,
              nValues = (int)( destinationInfo[1]*destinationInfo[2] ),
              val_index = 0;

          // from is the output's row from buildStatusMapping: element 7 is its slot in statusData,
          // where the device cases store failure codes from translateException, and elements 0, 1,
          // 3, 4 and 5 become the sender fields of getTypes.
          switch ( type )
          {
              // Scratch writes copy rows * cols values to scratch from the offset in element 3;
              // scratch must reach offset + count, the bound getScratchDataSize computes.
              case  -4:
                  offset = (int)destinationInfo[3];
                  while ( val_index < nValues ) {  // write into array
                      scratchData[offset+val_index] = data[val_index];
                      val_index++;
                  }
                  break;
              // Arguments are parsed from data itself, with %-markers read from index 0. Element 4
              // is reused as a reply size: only when it is positive is the reply copied to scratch
              // at element 3, up to the smaller of reply length and that size and never past the
              // end of scratch.
              case -15:
                 try {
                    int[] deviceTypes = getTypes( 4, from[0], from[1], from[3], from[4], from[5], 0 );
                    offset = (int)destinationInfo[3];
                    nValues = (int)destinationInfo[4];     // scratch area size if zero or negative no output made
                    boolean isScr = nValues > 0;
                    XmlRpc xmlrpc = new XmlRpc( type );
                    xmlrpc.expand( destinationInfo, 0 );
                    Vector input = xmlrpc.parseXmlRpc( true, 0, data );
                    double[] d = device.transmitXmlRpcData( deviceTypes, xmlrpc.url, xmlrpc.function, input );
                    while ( isScr && d!=null && val_index<Math.min( d.length, nValues ) ) {  // write into array
                        if ( (offset+val_index) < scratchData.length )
                        scratchData[offset+val_index] = d[val_index];
                        val_index++;
                    }
                 } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                 break;
              // The Acl text comes from the caller, not the record, with %-markers filled from
              // data before parsing; the reply is copied back to scratch under the same size rule
              // as XmlRpc.
              case -14:
                 try {
                    int[] deviceTypes = getTypes( 4, from[0], from[1], from[3], from[4], from[5], 0 );
                    offset = (int)destinationInfo[3];
                    nValues = (int)destinationInfo[4];     // scratch area size if zero or negative no output made
                    boolean isScr = nValues > 0;
                    RunAcl acl = new RunAcl( type );
                    acl.parse( parseData( true, text, 0, data ) );
                    double[] d = device.transmitAclData( deviceTypes, acl, data );
                    while ( isScr && d!=null && val_index<Math.min( d.length, nValues ) ) {  // write into array
                        if ( (offset+val_index) < scratchData.length )
                        scratchData[offset+val_index] = d[val_index];
                        val_index++;
                    }
                 } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                 break;
              // The text and values go to the device as given. The first getTypes argument differs
              // by kind: 15 file, 13 external, 12 log, 11 Oac reading, 10 Acnet, 9 persistent and
              // database, 8 settings, 6 printout, and 4 reading, XmlRpc and Acl.
              case -13:
                 try {                    // file output
                    int[] deviceTypes = getTypes( 15, from[0], from[1], from[3], from[4], from[5], 0 );
                    device.transmitFileData(  deviceTypes, text, data );
                 } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                 break;
              case -12:
                  try {
                      int[]  deviceTypes = getTypes( 13, from[0], from[1], from[3], from[4], from[5], 0 );
                      int isolution = from[0];
                      // The sender's from[0] is passed as the solution and element 6 of the record
                      // as the target.
                      int focus     = (int)destinationInfo[6];
                      device.transmitExternalData( deviceTypes, isolution, focus, data );
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
              case -11:
                  try {
                      int[]  deviceTypes = getTypes( 12, from[0], from[1], from[3], from[4], from[5], 0 );
                      // Every value is logged against the one device index held in element 3.
                      int[] dis = new int[data.length];
                      for ( int ii=0; ii<dis.length; ii++ ) dis[ii] = (int)destinationInfo[3];
                      device.transmitClientLog( deviceTypes, text, dis, data );  // text
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
              case -10:
                  try {
                   int out_index = (int)destinationInfo[3];
                   int  loc_index = (int)destinationInfo[4];
                   // Elements 3 and 4 of the record replace the last two sender fields in the
                   // device types.
                   int[] deviceTypes = getTypes( 11, from[0], from[1], from[3], from[4], out_index, loc_index );
                   device.transmitUserData( deviceTypes, 0, data );
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
              case  -9:       // persistent
                  try {
                      int[]  deviceTypes = getTypes( 9, from[0], from[1], from[3], from[4], from[5], 0 );
                      offset = (int)destinationInfo[3];
                      device.transmitPersistentData( deviceTypes, offset, data );
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
              case  -8:
                  try {                    // acnet message
                      int[]  deviceTypes = getTypes( 10, from[0], from[1], from[3], from[4], from[5], 0 );
                      offset = (int)destinationInfo[3];
                      nValues = (int)destinationInfo[4];     // scratch area size if zero or negative no output made
                      boolean isScr = nValues > 0;
                      RunAcnet acnet = new RunAcnet( type );
                      acnet.parse( parseData( true, text, 0, data ) );
                      double[] d = device.transmitAcnetData( deviceTypes, acnet, data );
                      while ( isScr && d!=null && val_index<Math.min( d.length, nValues ) ) {  // write into array
                          if ( (offset+val_index) < scratchData.length )
                          scratchData[offset+val_index] = d[val_index];
                          val_index++;
                      }
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
            // Sends one request: device, property, offset and length from elements 4 to 7 and the
            // values as a rows x cols matrix. The first error code is stored in the output's
            // status slot whether it reports success or failure.
            case  -7:     // Scaled Settings
                try {
                    int[]  deviceTypes = getTypes( 8, from[0], from[1], from[3], from[4], from[5], 0 );
                    int[] dis = new int[] { (int)destinationInfo[4] };
                    int[] pis = new int[] { (int)destinationInfo[5] };
                    int[] offsets = new int[] { (int)destinationInfo[6] };
                    int[] lengths = new int[] { (int)destinationInfo[7] };
                    int[] dim = new int[] { (int)destinationInfo[1], (int)destinationInfo[2] };
                    DefaultMatrixExpressionObject[] matrices = new DefaultMatrixExpressionObject[] {
                                                                          new DefaultMatrixExpressionObject( dim, data )  };
                    int[] errors = device.transmitScaledSettings( deviceTypes, dis, pis, offsets, lengths, matrices );
                    statusData[from[7]] = errors[0];
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            case  -3:
                try {
                    int[]  deviceTypes = getTypes( 9, from[0], from[1], from[3], from[4], from[5], 0 );
                    device.transmitDataBaseData( deviceTypes, text, data );
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            // Raw settings send the same fields as scaled ones plus element 8 as the mins entry.
            case  -2:
                try {
                    int[]  deviceTypes = getTypes(  8, from[0], from[1], from[3], from[4], from[5], 0 );
                    int[] dis = new int[] { (int)destinationInfo[4] };
                    int[] pis = new int[] { (int)destinationInfo[5] };
                    int[] offsets = new int[] { (int)destinationInfo[6] };
                    int[] lengths = new int[] { (int)destinationInfo[7] };
                    int[] mins = new int[] { (int)destinationInfo[8] };
                    int[] dim = new int[] { (int)destinationInfo[1], (int)destinationInfo[2] };
                    DefaultMatrixExpressionObject[] matrices = new DefaultMatrixExpressionObject[] {
                                                                          new DefaultMatrixExpressionObject( dim, data )  };
                    int[] errors = device.transmitRawSettings( deviceTypes, dis, pis, offsets, lengths, mins, matrices );
                    statusData[from[7]] = errors[0];
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            case  -6:
                try {
                    int[]  deviceTypes = getTypes( 6, from[0], from[1], from[3], from[4], from[5], 0 );
                    device.transmitUserData( deviceTypes, 0, data );
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            case   -1:
                try {
                    int[]  deviceTypes = getTypes( 4, from[0], from[1], from[3], from[4], from[5], 0 );
                    device.transmitUserData( deviceTypes, 0, data );
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            // Element 3 points to packed output records in scratch. Each is measured and copied,
            // then given the next slice of data sized by its rows * cols and cut at the values
            // left; the walk ends when values run out or a record is invalid.
            case   -5:
                try {
                    boolean isValid = true;
                    offset = (int)destinationInfo[3];
                    while ( isValid && val_index<nValues ) {
                        int calc = getOutputLength( scratchData, offset );
                        int length = calc<=16 ? calc : 16;
                        isValid = calc > 0 && offset+length-1<scratchData.length;
                        int sel = isValid ? (int)scratchData[offset] : 0;
                        int[] prm = new int[length];
                        double[] drm = new double[length];
                        for ( int ii=0; isValid && ii<length; ii++ ) prm[ii] = (int)scratchData[offset+ii];
                        for ( int ii=0; isValid && ii<length; ii++ ) drm[ii] = scratchData[offset+ii];
                        // With nValues 5 and records of 1x3 and 2x2, the first gets values 0 to 2
                        // and the second only values 3 and 4, a dlen of 2.
                        int dlen = isValid ? Math.min( prm[1]*prm[2], nValues-val_index ) : 0;
                        double[] d = new double[dlen];
                        for ( int ii=0; ii<dlen; ii++ ) d [ii] = data[val_index+ii];

                        switch ( sel )
                        {
                            case -12:
                                try {
                                    int[]  deviceTypes = getTypes( 13, from[0], from[1], from[3], from[4], from[5], 0 );
                                    device.transmitExternalData( deviceTypes, from[0], prm[6], d );
                                } catch ( Exception ex ) {
                                    // A failure inside a record is translated with the record's
                                    // own code, so a failed raw setting record reports the
                                    // settings error rather than the destination one.
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -11:
                                try {
                                    int[]  deviceTypes = getTypes( 12, from[0], from[1], from[3], from[4], from[5], 0 );
                                    int[] dis = new int[dlen];
                                    for ( int kk=0; kk<dlen; kk++ ) dis[kk] = (int)scratchData[prm[3] + kk];
                                    device.transmitClientLog( deviceTypes, text, dis, d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -10:
                                try {
                                    int[]  deviceTypes = getTypes( 11, from[0], from[1], from[3], from[4], prm[3], prm[4] );
                                    device.transmitUserData( deviceTypes, 0, d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -9:
                                try {
                                    int[]  deviceTypes = getTypes( 9, from[0], from[1], from[3], from[4], from[5], 0 );
                                    device.transmitPersistentData( deviceTypes, prm[3], d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            // A scratch record writes its slice to scratch at its own element 3.
                            case -4:
                                for ( int v_index=0; v_index<dlen; v_index++ ) scratchData[prm[3]+v_index] = d[v_index];
                                break;
                            case -7:
                                try {
                                    int[]  deviceTypes = getTypes( 8, from[0], from[1], from[3], from[4], from[5], 0 );
                                    int[] dis = new int[] { prm[4] };
                                    int[] pis = new int[] { prm[5] };
                                    int[] offsets = new int[] { prm[6] };
                                    int[] lengths = new int[] { prm[7] };
                                    int[] dim = new int[] { prm[1], prm[2] };
                                    DefaultMatrixExpressionObject[] matrices = new DefaultMatrixExpressionObject[] {
                                                                          new DefaultMatrixExpressionObject( dim, d )  };
                                    int[] errors = device.transmitScaledSettings( deviceTypes, dis, pis, offsets, lengths,
                                                                        matrices );
                                    statusData[from[7]] = errors[0];
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );}
                                break;
                            case -2:
                                try {
                                    int[]  deviceTypes = getTypes(  8, from[0], from[1], from[3], from[4], from[5], 0 );
                                    int[] dis = new int[] { prm[4] };
                                    int[] pis = new int[] { prm[5] };
                                    int[] offsets = new int[] { prm[6] };
                                    int[] lengths = new int[] { prm[7] };
                                    int[] mins = new int[] { prm[8] };
                                    int[] dim = new int[] { prm[1], prm[2] };
                                    DefaultMatrixExpressionObject[] matrices = new DefaultMatrixExpressionObject[] {
                                                                          new DefaultMatrixExpressionObject( dim, d )  };
                                    int[] errors = device.transmitRawSettings( deviceTypes, dis, pis, offsets, lengths, mins,
                                                                      matrices );
                                    statusData[from[7]] = errors[0];
                                } catch ( Exception ex ) {
                                     statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -6:
                                try {
                                    int[]  deviceTypes = getTypes( 6, from[0], from[1], from[3], from[4], from[5], 0 );
                                    device.transmitUserData( deviceTypes, 0, d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -1:
                                try {
                                    int[]  deviceTypes = getTypes( 4, from[0], from[1], from[3], from[4], from[5], 0 );
                                    device.transmitUserData( deviceTypes, 0, d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            default:          break;
                        }
                        val_index += dlen;            // advance index into data
                        offset    += length;          // advance index into parameters
                    }
                } catch ( Exception ex )
                 {
                    // Anything escaping the walk, such as a record that is too short, is
                    // translated under code -5, which translateException maps to its default
                    // error.
                    statusData[from[7]] = translateException( type, ex );
                    System.out.println( "Exception : Destination Output : " + ex );
                 }
                        break;
          }
    }


    /**
     * Packs seven fields into a 16-element array with the rest 0; parseFsmDevice starts from such
     * an array, and the transmit calls receive one as the sender description.
     */
    public static int[] getTypes( int t0, int t1, int t2, int t3, int t4, int t5, int t6 )
    {
        int[] types = new int[] { t0,  t1,  t2,  t3,  t4,  t5,  t6, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        return( types );
    }


    /**
     * Turns a record's text payload back into a string. Text kinds hold a line count and then 20
     * doubles per 80-character line, which Conversions turns back into strings that are joined;
     * XmlRpc, Acl and Acnet records return their toString form. Other codes return null, and a
     * decoding failure returns the text joined before it.
     */
    public static String expand( boolean isInput, double[] data )
    {
        int type = (int)data[0];
        String text = null;
      
        if ( isInput && type == -4 ) {  // scratch input text
            text = "";
            try {
                // Database inputs keep the line count at element 7 and text from element 8,
                // matching the 3 + 5 header in getInputLength.
                int nSql = (int)data[7];
                double[] sqlData = new double[nSql*80/4];
                for ( int index=0; index<sqlData.length; index++ ) sqlData[index] = data[index+8];
                String[] sqls = Conversions.convertDoublesToStrings( sqlData );
                for ( int index=0; index<sqls.length; index++ )
                {
                    text = text.concat( sqls[index] );
                }
            } catch ( Exception ex ) {;}
        }
        else if ( isInput && type == -18 ) {  // text lines
            text = "";
            try {
                // File inputs keep the line count at element 4 and text from element 5.
                int nLines = (int)data[4];
                double[] linData = new double[nLines*80/4];
                for ( int index=0; index<linData.length; index++ ) linData[index] = data[index+5];
                String[] lines = Conversions.convertDoublesToStrings( linData );
                for ( int index=0; index<lines.length; index++ )
                {
                    text = text.concat( lines[index] );
                }
            } catch ( Exception ex ) {;}
        }
        else if ( isInput && type == -20 ) {  // interpret XmlRpc
            text = "";
            try {
                XmlRpc xmlrpc = new XmlRpc( type );
                xmlrpc.expand( data, 0 );
                text = xmlrpc.toString();
            } catch ( Exception ex ) {;}
        }
        else if ( isInput && type == -21 ) {  // interpret run acl script
            text = "";
            try {
                RunAcl acl = new RunAcl( type );
                acl.expand( 0, data );
                text = acl.toString();
            } catch ( Exception ex ) {;}
        }
        else if ( isInput && type == -22 ) {  // interpret acnet request
            text = "";
            try {
                RunAcnet acnet = new RunAcnet( type );
                acnet.expand( 0, data );
                text = acnet.toString();
            } catch ( Exception ex ) {;}
        }
        else if ( !isInput ) {
            if ( type == -3 ) {  // database output sql string
                text = "";
                try {
                    // Database outputs keep the line count at element 3 and text from element 4,
                    // matching getOutputLength.
                    int nSql = (int)data[3];
                    double[] sqlData = new double[nSql*80/4];
                    for ( int index=0; index<sqlData.length; index++ )
                    {
                        sqlData[index] = data[index+4];
                    }
                    String[] sqls = Conversions.convertDoublesToStrings( sqlData );
                    for ( int index=0; index<sqls.length; index++ )
                    {
                        text = text.concat( sqls[index] );
                    }
                } catch ( Exception ex ) {;}
            }
            else if ( type == -13 ) {  // file output
                text = "";
                try {
                    int nLines = (int)data[4];
                    double[] linData = new double[nLines*80/4];
                    for ( int index=0; index<linData.length; index++ ) linData[index] = data[index+5];
                    String[] lines = Conversions.convertDoublesToStrings( linData );
                    for ( int index=0; index<lines.length; index++ )
                    {
                        text = text.concat( lines[index] );
                    }
                } catch ( Exception ex ) {;}
            }
            else if ( type == -14 ) {  // Acl script
                text = "";
                    try {
                    RunAcl acl = new RunAcl( type );
                     acl.expand( 0, data );
                    text = acl.toString();
                } catch ( Exception ex ) {;}
            }
            else if ( type == -8 ) {  // Acnet message
                text = "";
                    try {
                    RunAcnet acnet = new RunAcnet( type );
                     acnet.expand( 0, data );
                    text = acnet.toString();
                } catch ( Exception ex ) {;}
            }
            else if ( type == -5 ) {  // destinations
                text = "";
                try {
                    int nTxt = (int)data[4];
                    double[] txtData = new double[nTxt*80/4];
                    for ( int index=0; index<txtData.length; index++ )
                    {
                        txtData[index] = data[index+5];
                    }
                    String[] lines = Conversions.convertDoublesToStrings( txtData );
                    for ( int index=0; index<lines.length; index++ )
                    {
                        text = text.concat( lines[index] );
                    }
                } catch ( Exception ex ) {;}
            }
            else if ( type == -11 ) {  // client log message
                text = "";
                try {
                    int nTxt = (int)data[4];
                    double[] txtData = new double[nTxt*80/4];
                    for ( int index=0; index<txtData.length; index++ )
                    {
                        txtData[index] = data[index+5];
                    }
                    String[] lines = Conversions.convertDoublesToStrings( txtData );
                    for ( int index=0; index<lines.length; index++ )
                    {
                        text = text.concat( lines[index] );
                    }
                } catch ( Exception ex ) {;}
            }
        }
        return text;
    }


    /**
     * Splits text into 80-character lines, always making text.length() / 80 + 1 lines, so 160
     * characters give three lines, the last empty. Conversions packs the lines into doubles; null
     * text or a failure gives an empty array.
     */
    public static double[] compress( String text )
    {
        int nTxt  = text==null ? 0 : (text.length()/80) + 1;
        String[] lines = new String[nTxt];
        double[] data = new double[0];
        try {
            for ( int index=0; index<nTxt; index++ ) {
                int start = 80*index;
                int end   = Math.min( 80*(index+1), text.length() );
                lines[index] = new String( text.substring( start, end ) );
            }
            data = Conversions.convertStringsToDoubles( lines );
        } catch ( Exception ex ) {;}
        return data;
    }

	
	/**
	 * Expands bracketed repeat counts: each "[n]" is removed and the text up to the next "[" is
	 * appended n times with a trailing space, the first run also taking the text before the first
	 * bracket. "A[2]B[1]C" gives "AB AB C ", and text without both brackets comes back trimmed
	 * with newlines as spaces.
	 */
	public static String expandSql(String sqlText) {
		String text = sqlText.trim().replaceAll("\n"," ");				
		boolean isFound = text.indexOf("[") != -1 && text.indexOf("]") != -1;
		StringBuffer found = new StringBuffer(isFound ? "" : text);
		while (isFound) {
			StringBuffer buffer = new StringBuffer(text);								
			if (buffer.indexOf("[") >= 0) {
				int start = buffer.indexOf("[");
				int end = buffer.indexOf("]");
				int num = Integer.parseInt(buffer.substring(start + 1,end).trim());
				buffer.replace(start,end + 1,"");
				buffer = new StringBuffer(buffer.toString());
				start = buffer.indexOf("[");
				String repeat = start == -1 ? buffer.toString() : buffer.substring(0,start);				
				for (int ii = 0; ii < num; ii++) 
					found.append(repeat + " ");
				text = start == -1 ? text : buffer.substring(start);
				isFound = start >= 0;
			}
			else isFound = false;
		}
		return found.toString();
	}

	
	/**
	 * Fills %-markers in SQL with values from data. Input text is used with newlines as spaces,
	 * output text is first expanded by expandSql, and only the first bracketed group is removed
	 * before scanning.
	 */
	public static String parseSql(boolean isInput, String sqlText, double[] data) {
		String text = isInput ?
			sqlText.trim().replaceAll("\n"," ") : expandSql(sqlText.trim());
		StringBuffer buffer = new StringBuffer(text);
		// With no data the scan loop does not run and the text is returned as it stands after the
		// bracket removal.
		boolean isContinue = data != null && data.length > 0;
		if (buffer.indexOf("[") >= 0) {					
			int start = buffer.indexOf("[");
			int end = buffer.indexOf("]");			
			buffer.replace(start,end+1,"");
		}
		text = buffer.toString();
		StringBuffer parsed = isContinue ? new StringBuffer() : new StringBuffer(text);
		boolean isPercent = false;
		int nDigits = 0;
		// dat_index is a one-element array so digitParse can advance the shared data position from
		// one marker to the next.
		int[] dat_index = {0};
		int[] digits = new int[8];		
		for (int chr_index = 0; isContinue && chr_index < text.length(); chr_index++) {
			char c = text.charAt(chr_index);					
			// After "%", digits build a count and the next d, f, l, c or s emits that many values
			// through digitParse, so "%3d" writes three ints; any other character inside a marker
			// is dropped.
			if (c == '%') {
				isPercent = true;
				nDigits = 0;
				for (int ii = 0; ii < 8; ii++) digits[ii] = 0;	
			}						
			else if (isPercent) {
				boolean isDigit = true;
				try {
					int n = Integer.parseInt(""+c);					
					digits[nDigits++] = n;
				}
				catch (Exception ex) {isDigit=false;}
				if (!isDigit) {
					if (c == 'd') {
						isPercent = false;
						parsed.append(digitParse(1,nDigits,digits,dat_index,data));						
					}
					else if (c == 'f') {
						isPercent = false;
						parsed.append(digitParse(2,nDigits,digits,dat_index,data));						
					}
					else if (c == 'l') {
						isPercent = false;
						parsed.append(digitParse(3,nDigits,digits,dat_index,data));						
					}
					else if (c == 'c' || c == 's') {
						isPercent = false;
						parsed.append(digitParse(4,nDigits,digits,dat_index,data));
					}
				}
			}			
			else {
				try {
					parsed.append(c);
				}
				catch (Exception ex) {}
			}
		}
		return parsed.toString();
	}

	
	/**
	 * Turns the digit list into a count, so digits {1, 2} give 12, and a count of 0 or 1 writes
	 * one value. Types are 1 int, 2 float, 3 double and 4 char; numbers are joined by " , " while
	 * chars are joined directly and quoted, so "%3c" over 65, 66, 67 gives "ABC" in double quotes
	 * and "%2d" over 1, 2 gives "1 , 2".
	 */
	private static String digitParse(int type, int nDigits, int[] digits, int[] index, double[] data) {
		String value = "";
		int dat_index = index[0];
		int n = 0;
		for (int ii = 0; ii < nDigits; ii++)
			n += digits[ii] * (int)Math.pow(10.0,nDigits - ii - 1);	
		if (n <= 1) {
			value = type == 1 ? 
				""+(int)data[dat_index++] : type == 2 ? 
					""+(float)data[dat_index++] : type == 3 ?
						""+data[dat_index++] : 
							""+(char)(int)data[dat_index++];								
		}
		else {
			String add = type == 4 ? "" : " , ";
			for (int ii = 0; ii < n; ii++) {
				String v = ii < n - 1 ?
					type == 1 ? ""+(int)data[dat_index++] + add :
						type == 2 ? ""+(float)data[dat_index++] + add :
							type == 3 ? ""+data[dat_index++] + add :
								""+(char)(int)data[dat_index++] : 
							type == 1 ? 
								""+(int)data[dat_index++] :
									type == 2 ? 
										""+(float)data[dat_index++] :
											type == 3 ?				
												""+data[dat_index++] :
													""+(char)(int)data[dat_index++];
				value = value.concat(v);
			}		
		}
		index[0] = dat_index;
		return type == 4 ? "\"" + value + "\"" : value;		
	}


	/**
	 * Lists the inputs named by #-tokens between the first "[" and the next "]" as (type, index)
	 * pairs. Any failure, including missing brackets, gives an empty array.
	 */
	public static int[] parseSql(String sqlText) {
		try {
			String text = getSubString(sqlText.trim().replaceAll("\n"," "),1,"[",1,1,"]",1);
			int nInputs = 0;
			int[] inputs = new int[128*1024];						
			StringTokenizer tokenizer = new StringTokenizer(text," ");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.startsWith("#")) {				
					StringTokenizer nzer = new StringTokenizer(token.substring(1),"csifldg");
					// The type is the position in c, s, i, f, l, d, g of the first of those
					// letters, taken in that order, that the token contains; the letters also
					// split the token into its numbers.
					int type = getType(token);								
					int[] find = {-1,-1};
					int num = 0;
					while (nzer.hasMoreTokens()) {
						String tken = nzer.nextToken();								
						find[num++] = Integer.parseInt(tken.trim());	
					}
					// One number n gives a single entry at n; two numbers m and n give m entries
					// from n, so "#3i5" adds (2, 5), (2, 6) and (2, 7). Types up to 5 count
					// indices directly, while type 6 uses 1024 * n + k.
					find[1] = num == 1 ? find[0] : find[1];
					find[0] = num == 1 ? 1 : find[0];
					for (int index = 0; index < find[0]; index++) {					
						inputs[2 * nInputs + 0] = type;
						inputs[2 * nInputs + 1] = type <= 5 ? find[1]+index: 1024 * find[1] + index;
						nInputs++;
					}				
				}
			}
			int[] fndInputs = new int[2 * nInputs];
			for (int index = 0; index < 2 * nInputs; index++)
				fndInputs[index] = inputs[index];
			return fndInputs;
		}
		catch (Exception ex) {}
		return new int[0];
	}

	
	/**
	 * Builds message bytes: spaces and line breaks are dropped, other characters copied as single
	 * bytes, and each "%" marker of count and letter emits count values from data encoded by
	 * getBytes, a missing or 0 count meaning 1. "%2s" over {1, 258} gives bytes 1, 0, 2, 1; more
	 * than 4096 bytes prints the exception and returns an empty array.
	 */
	public static byte[] parseAcnet(String text, double[] data) {		
		try {
			String message = text.replaceAll("\n","").replaceAll("\r","");
			byte[] bytes = new byte[4*1024];
			boolean isData = false;		
			boolean isDigit = false;	
			boolean isChar = false;
			int[] digits = new int[8];
			int nDigits = 0;	
			int nBytes = 0;
			int dat_index = 0;
			for (int index = 0; index < message.length(); index++) {
				char datum = message.charAt(index);
				switch (datum) {
					case ' ' : break;
					case '%' :
						isData = true;
						isDigit = true;
						nDigits = 0;
						for (int ii = 0; ii < 8; ii++) 
							digits[ii] = 0;
						break;
					default :
						if (isData) {	
							try {
								int n = Integer.parseInt(""+datum);
								digits[nDigits++] = n;
							}
							catch (Exception ex1) {isDigit = false;}		
							int type = getType(""+datum);
							if (type != -1 && !isDigit) {
								isData = false;
								int n = 0;
								for (int ii = 0; ii < nDigits; ii++)
									n += digits[ii] * (int)Math.pow(10.0,nDigits - ii - 1);
								// Characters inside a marker that are neither digits nor type
								// letters are dropped without ending the marker.
								n = Math.max(n,1);
								for (int ii = 0; ii < n; ii++) {
									byte[] value = getBytes(type,data[dat_index++]);
									for (int jj = 0; jj < value.length; jj++)
										bytes[nBytes++] = value[jj];																						
								}
							}
							break;
						}
						bytes[nBytes++] = (byte)datum;															
						break;				
				}
			}
			byte[] buffer = new byte[nBytes];
			for (int index = 0; index < nBytes; index++)
				buffer[index] = bytes[index];
			return buffer;			
		}
		catch (Exception ex) {System.out.println(ex);}		
		return new byte[0];
	}

	
	/**
	 * Returns the source or destination type code held in the first element of an input or output
	 * description (e.g. -4 for a database query); the code is the element's integer part.
	 */
	public static int type(double x) {
		return (int) x;
	}


	/**
	 * Returns the position in c, s, i, f, l, d, g of the first of these letters found anywhere in
	 * the text, checked in that order, or -1; "#2d" gives 5.
	 */
	private static int getType(String text) {
		int type = -1;
		String[] types = {"c","s","i","f","l","d","g"};
		boolean isFound = false;
		for (int index = 0; !isFound && index < types.length; index++) {
			isFound = text.indexOf(types[index]) >= 0;
			type = isFound ? index : type;
		}
		return type;
	}

	
	/**
	 * Encodes a value little-endian: c one byte, s two, i four, f four, l and d eight, g one. f
	 * stores the float bits of four times the value with its 16-bit halves swapped, d the raw
	 * double bits, and the rest truncate the value to a long.
	 */
	private static byte[] getBytes(int type, double value) {		
		long lvalue = type <= 2 ? (long)value :
			type == 3 ? (long)Float.floatToIntBits((float)(4.0 * value)) :
				type == 4 ? (long)value : 
					type == 5 ? Double.doubleToRawLongBits(value) : (long)value;		
		int length = type == 0 ? 1 : type == 1 ? 2 : 
			type <= 3 ? 4 : type <= 5 ? 8 : 1;
		byte[] bytes = new byte[length];
		for (int index = 0; index < length; index++) {
			bytes[index] = (byte)(lvalue % 256);
			lvalue >>= 8;
		}
		return type == 3 ? swap(bytes) : bytes;
	}

	
	/**
	 * Exchanges the two 16-bit halves of a 4-byte array, so bytes {a, b, c, d} become {c, d, a,
	 * b}; getBytes calls it for type f.
	 */
	private static byte[] swap(byte[] input) {
		byte[] output = new byte[input.length];
		output[0] = input[2];
		output[1] = input[3];
		output[2] = input[0];
		output[3] = input[1];
		return output;		
	}


	// Find the substring between the nth occurrences of two search strings
	public static String getSubString(String text, int offset, String find1,
			int nth1, String find2, int nth2) throws Exception {
		try {
			// Uses the same offset for both ends of the substring.
			return getSubString(text, offset, find1, nth1, offset, find2, nth2);
		} catch (Exception ex) {
			throw ex;
		}
	}


	// Find the substring between the nth occurrences of two search strings
	public static String getSubString(String text, int offset1, String find1,
			int nth1, int offset2, String find2, int nth2) throws Exception {
		try {
			// found1 is the position of the nth find1 and found2 that of the nth find2 counted
			// from just after found1, so the end index works out to just before find2 when offset2
			// is 1. With offsets 3 and 1, "[A]xy[/A]" searched for "[A]" and "[/A]" yields "xy".
			int found1 = findNth(text, find1, nth1);
			int found2 = findNth(text, found1, find2, nth2);
			String findText = text.substring(found1 + offset1, found1 + found2
					- offset2 + 2);
			return findText;
		} catch (Exception ex) {
			throw ex;
		}
	}


	// Return the start and end indices of a sub string
	public static int[] getSubIndices(String text, int offset1, String find1,
			int nth1, int offset2, String find2, int nth2) throws Exception {

		try {
			int found1 = findNth(text, find1, nth1);
			int found2 = findNth(text, found1, find2, nth2);
			// Returns the start and end that getSubString would pass to substring, for the same
			// arguments.
			int[] index = { found1 + offset1, found1 + found2 - offset2 + 2 };
			return index;
		} catch (Exception ex) {
			throw ex;
		}
	}


	private static int findNth(String text, String find, int nth)
			throws Exception {
		return findNth(text, -1, find, nth);
	}


	// Return the index of the nth occurrence of find
	private static int findNth(String searchText, int offset, String find,
			int nth) throws Exception {
		// Searches the text after offset, -1 meaning all of it, and returns the nth match's index
		// relative to that start. A null find returns 0 for nth 0 and otherwise the last index; no
		// nth match throws an Exception naming nth, find and the text.
		String text = searchText.substring(offset + 1);
		int fnd_index = find == null ? nth == 0 ? 0 : text.length() - 1 : -1;
		int nth_index = 0;
		int start = -1;
		boolean isDone = find == null;
		while (!isDone) {
			start = text.indexOf(find, start + 1);
			nth_index = start >= 0 ? nth_index + 1 : nth_index;
			fnd_index = start >= 0 && nth_index == nth ? start : fnd_index;
			isDone = start < 0 || fnd_index != -1;
		}
		if (fnd_index == -1)
			throw new Exception("Can't Find " + nth + " th " + find + " In "
					+ text);
		return fnd_index;
	}


	// Return the number of occurrences of find
	public static int count(String text, String find) {
		// Counts overlapping matches, since each search restarts one past the last match start:
		// "aa" occurs 2 times in "aaa".
		int count = 0;
		int start = text.indexOf(find);
		while (start >= 0) {
			start = text.indexOf(find, start + 1);
			count++;
		}
		return count;
	}


	// Return the search string after booleans and text are substituted
	public static String replace(String search1, String selected1,
			boolean isSelected, boolean isFirst, String old1, String replace1) {		
		// Empty old or new text returns the search text unchanged. Parentheses, brackets and
		// newlines are swapped for tokens before replaceFirst or replaceAll, so those characters
		// match literally, and place swaps them back; other regex characters in old keep their
		// regex meaning. With isSelected only the selected text is edited, then its occurrences in
		// the search text are replaced by the edited copy.
		if ("".equals(old1) || "".equals(replace1))
			return search1;
		String old = replace(old1);
		String replace = replace(replace1);
		String search = replace(search1);
		String text = isSelected ? replace(selected1) : search;
		String replacement = isFirst ? new String(text.replaceFirst(
				old, replace)) : new String(text.replaceAll(old,
						replace));
		String replaced = isSelected ? new String(search.replaceAll(
				text, replacement)) : replacement;
		return place(replaced);
	}


	// Replace special characters for searches. Characters are:
	// "(" => "<<op>>" Left parenthesis
	// ")" => "<<cp>>" Right parenthesis
	// "[" => "<<ob>>" Left bracket
	// "]" => "<<cb>>" Right bracket
	// "\n" => "<<n>>" Return character
	private static String replace(String text) {
		// Uses String.replace, so every occurrence is swapped literally without regex handling.
		String find[] = { "(", ")", "[", "]", "\n" };
		String repl[] = { "<<op>>", "<<cp>>", "<<ob>>", "<<cb>>", "<<n>>" };
		for (int ii = 0; ii < find.length; ii++)
			text = text.replace(find[ii], repl[ii]);
		return text;
	}


	/**
	 * Reverses replace; the tokens contain no regex metacharacters, so replaceAll matches them
	 * literally.
	 */
	private static String place(String text) {
		String find[] = { "(", ")", "[", "]", "\n" };
		String repl[] = { "<<op>>", "<<cp>>", "<<ob>>", "<<cb>>", "<<n>>" };
		for (int ii = 0; ii < find.length; ii++)
			text = text.replaceAll(repl[ii], find[ii]);
		return text;
	}


	/**
	 * The exception itself is not inspected; the code alone picks the error: -7 and -2 give Errors
	 * entry 1, -10, -9, -4 and -3 entry 2, -8 entry 3, -12 and -11 entry 4, and any other code
	 * entry 0.
	 */
	public static double translateException(int type, Exception ex) {
		// Translate standard and FSM exceptions to the server's error codes
		double exception = FsmEmulator.serverInterface.getTypes("Errors")[0];
		switch (type) {
			case -7: case -2:
				exception = 
					FsmEmulator.serverInterface.getTypes("Errors")[1]; break;
			case -10: case -9: case -4: case -3:
				exception = 
					FsmEmulator.serverInterface.getTypes("Errors")[2]; break;
			case -8:
				exception = 
					FsmEmulator.serverInterface.getTypes("Errors")[3]; break;
			case -12: case -11: 
				exception = 
					FsmEmulator.serverInterface.getTypes("Errors")[4]; break;																	
		}
		return exception;
	}

	

	/**
	 * Sorts the row references in place with an exchange sort of n(n - 1) / 2 comparisons, so the
	 * caller's array is the one reordered and returned. The sort is not stable: ascending keys 2,
	 * 2, 1 end as 1, then the second 2, then the first.
	 */
	public static double[][] order(double[][] data, int index) {
		// The order array is treated as a 1D array and ordered by the
		// magnitude of data[ii][index-1] or data[ii][-index-1]
		// for increasing or decreasing indices relative to 0.
		boolean isInc = index > 0;
		int kk = isInc ? index - 1 : -index-1;
		for (int ii = 0; data != null && ii < data.length-1; ii++) {
			for (int jj = ii+1; jj < data.length; jj++) {
				boolean isSwitched = isInc ? data[ii][kk] > data[jj][kk] :
					data[ii][kk] < data[jj][kk];
				if (isSwitched) {
					double[] temp = data[ii];
					data[ii] = data[jj];
					data[jj] = temp;
				}
			}
		}
		return data;
	}

	
	/**
	 * Runs the same comparisons on a copy of the row references and returns the original row
	 * numbers in sorted order, leaving data untouched: keys 5, 1 and 3 sorted ascending give {1,
	 * 2, 0}.
	 */
	public static int[] ordered(double[][] data, int index) {
		// The order array is treated as a 1D array and ordered by the
		// magnitude of data[ii][index-1] or data[ii][-index-1]
		// for increasing or decreasing indices relative to 0.		
		// An ordered array with increasing indices listed is returned.
		int[] ordered = new int[data == null ? 0 : data.length];
		double[][] copy = new double[ordered.length][];
		boolean isInc = index > 0;		
		int kk = isInc ? index - 1 : -index - 1;
		for (int ii = 0; ii < ordered.length; ii++) {
			ordered[ii] = ii;
			copy[ii] = data[ii];
		}		
		for (int ii = 0; ii < copy.length-1; ii++) {
			for (int jj = ii+1; jj < copy.length; jj++) {
				boolean isSwitched = isInc ? copy[ii][kk] > copy[jj][kk] :
					copy[ii][kk] < copy[jj][kk];
				if (isSwitched) {
					double[] temp = copy[ii];
					int idx = ordered[ii];
					copy[ii] = copy[jj];
					copy[jj] = temp;
					ordered[ii] = ordered[jj];
					ordered[jj] = idx;
				}
			}
		}		
		return ordered;
	}

	
	// Create the local transmit attributes
	public static boolean[] getOacTransmit(boolean isPn, boolean isGr) {
		// Sets positions 3, 4 and 10 true, 2 and 6 from isGr and 12 from isPn; the other positions
		// stay false.
		boolean[] transmit = new boolean[15];
		transmit[2] = isGr;
		transmit[6] = isGr;
		transmit[3] = true;
		transmit[10] = true;
		transmit[4] = true;
		transmit[12] = isPn;
		return transmit;
	}


	public static boolean[] getTransmit(boolean isDemo) {
		// Create the remote transmit attributes
		boolean[] transmit = new boolean[15];
		// All 15 positions start true, and position 13 then follows isDemo.
		for (int ii = 0; ii < transmit.length; ii++)
			transmit[ii] = true;
		transmit[13] = isDemo;
		return transmit;
	}

	
	/**
	 * Removes rows equal element by element to an earlier row, keeping first occurrences in order.
	 * Duplicates are marked by emptying them, so rows that were empty to begin with are dropped as
	 * well; null or a single row is returned as is.
	 */
	public static double[][] unique(double[][] data) {		
		if (data != null && data.length > 1) {
			int nFound = 0;
			double[][] found = new double[data.length][];
			for (int ii = 0; ii < data.length; ii++)
				found[ii] = data[ii];	
			for (int ii = 0; ii < found.length-1; ii++) {
				for (int jj = ii+1; jj < found.length; jj++) {				
					boolean isUnique = found[ii].length != found[jj].length; 
					for (int kk = 0; !isUnique && kk < found[ii].length; kk++)
						isUnique = found[ii][kk] != found[jj][kk];	
					if (!isUnique) found[jj] = new double[0];
				}
			}
			for (int ii = 0; ii < found.length; ii++) {
				if (found[ii].length != 0) found[nFound++] = found[ii];
			}
			double[][] unique = new double[nFound][];
			for (int ii = 0; ii < nFound; ii++) unique[ii] = found[ii]; 
			return unique;
		}
		return data;
	}

	
	/**
	 * true selects inputs (0) and false outputs (1).
	 */
	public static Object[] queryObject(FsmEmulator fsm, boolean isInput, double type) {
		return queryObject(fsm,isInput ? 0 : 1,type);
	}

	
	/**
	 * Walks depth first: for each state, the objects of its nested FSM come first, then the state
	 * itself when states are selected, then each transition's nested FSM and condition inputs,
	 * then each action's nested FSM, condition inputs, outputs and the inputs of each output's
	 * function. buildInfo and buildStatusMapping line up the results of queryObject, query and
	 * queryWhere by index, so the walks must keep this order.
	 */
	public static Object[] queryObject(FsmEmulator fsm, int select, double type) {
		/* 
		 * Find all FsmResources, i.e. either FsmInput or FsmOutput
		 * of a certain type (or of a certain type and ID)
		 * 
		 * select = 0 => Return All FsmInput
		 *          1 => Return All FsmOutput
		 *          2 => Return All FsmState
		 *         -1 => Return all FsmResource, i.e. FsmInput or FsmOutput
		 * 
		 */
		boolean isInput = select == 0 || select == -1;
		boolean isOutput = select == 1 || select == -1;
		boolean isState = select == 2;
		boolean isAll = type == 0;
		// The collector holds 65536 entries; each recursive call returns a trimmed array that is
		// appended here.
		Object[] data = new Object[64*1024];
		int nData = 0;
		for (int sta_index = 0; sta_index < fsm.getNstates(); sta_index++) {
			FsmState state = fsm.getState(sta_index);						
			boolean isStateFsm = state.getFsm() != null;						 
			// Objects in state Fsms
			if (isStateFsm) {
				Object[] found = queryObject(state.getFsm(),select,type);
				for (int ii = 0; ii < found.length; ii++) data[nData++] = found[ii];
			}			
			// State Objects 
			if (isState) data[nData++] = state;
			// Transition Inputs (and their Fsms)
			for (int trn_index = 0; trn_index < state.getNtransitions(); trn_index++) {
				FsmTransition trans = state.getTransition(trn_index);
				FsmMultipleConditions mCond = trans.getMultipleConditions();				
				// Transition Fsms
				boolean isFsm = mCond.getFsm() != null;
				if (isFsm) {
					Object[] found = queryObject(mCond.getFsm(),select,type);
					for (int ii = 0; ii < found.length; ii++) data[nData++] = found[ii];
				}	
				// Transition Inupts
				for (int cnd_index = 0; isInput && cnd_index < mCond.getNconditions(); cnd_index++) {
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index).getInput(inp_index).getSourceInfo();
						// Both inputs of every condition are checked, and a type of 0 matches any
						// code.
						if (isAll || source[0] == type)
							data[nData++] = mCond.getCondition(cnd_index).getInput(inp_index);
					}
				}				
			}			
			// Action Inputs and Outputs
			for (int act_index = 0; act_index < state.getNactions(); act_index++) {
				FsmAction act = state.getAction(act_index);				
				FsmMultipleConditions mCond = act.getMultipleConditions();
				// Action Fsms
				boolean isFsm = mCond.getFsm() != null;
				if (isFsm) {
					Object[] found = queryObject(mCond.getFsm(),select,type);
					for (int ii = 0; ii < found.length; ii++) data[nData++] = found[ii];
				}
				// Action Inputs
				for (int cnd_index = 0; isInput && cnd_index < mCond.getNconditions(); cnd_index++) {				
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index).getInput(inp_index).getSourceInfo();
						if (isAll || source[0] == type)												
							data[nData++] = mCond.getCondition(cnd_index).getInput(inp_index);
					}
				}
				// Outputs
				for (int out_index = 0; out_index < act.getNoutputs(); out_index++) {
					double[] dest = act.getOutput(out_index).getDestinationInfo();	
					if (isOutput && (isAll || dest[0] == type))
						data[nData++] = act.getOutput(out_index);					
					// Function Inputs
					FsmFunction funct = act.getOutput(out_index).getFunction();
					for (int inp_index = 0; isInput && inp_index < funct.getNinputs(); inp_index++) {
						double[] source = funct.getInput(inp_index).getSourceInfo();
						if (isAll || source[0] == type)														
							data[nData++] = funct.getInput(inp_index);
					}					
				}
			}			
		}
		Object[] query = new Object[nData];
		for (int ii = 0; ii < nData; ii++) query[ii] = data[ii];
		return query;
	}

	
	public static int[][] queryWhere(int level, FsmEmulator fsm, boolean isInput, double type) {
		return queryWhere(level,fsm,isInput ? 0 : 1,type);
	}


	/**
	 * Method to query on the where addresses of all data
	 * 
	 * @param level
	 *            the nested level of the FSM that is being queried
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param select
	 *            0 if you want the inputs, 1 if you want the outputs or -1
	 *            for a combination.
	 * @param type
	 *            only return the where addresses of the setpoints or readbacks
	 *            or 0 for all.
	 * 
	 * @return FSM Entity where addresses.
	 */
	public static int[][] queryWhere(int level, FsmEmulator fsm, int select,
			double type) {
		boolean isInput = (select == 0 || select == -1);
		boolean isOutput = (select == 1 || select == -1);
		boolean isState = (select == 2);
		boolean isAll = (type == 0);
		int[][] data = new int[65536][];
		int nData = 0;
		for (int sta_index = 0; sta_index < fsm.getNstates(); sta_index++) {
			FsmState state = fsm.getState(sta_index);
			boolean isStateFsm = (state.getFsm() != null);
			if (isStateFsm) {
				int[][] found = queryWhere(level + 1, state.getFsm(), select,
						type);
				for (int ii = 0; ii < found.length; ii++)
					data[nData++] = found[ii];
			}
			for (int trn_index = 0; trn_index < state.getNtransitions(); trn_index++) {
				FsmTransition trans = state.getTransition(trn_index);
				FsmMultipleConditions mCond = trans.getMultipleConditions();
				boolean isFsm = (mCond.getFsm() != null);
				if (isFsm) {
					int[][] found = queryWhere(level + 1, mCond.getFsm(),
							select, type);
					for (int ii = 0; ii < found.length; ii++)
						data[nData++] = found[ii];
				}
				for (int cnd_index = 0; isInput
						&& cnd_index < mCond.getNconditions(); cnd_index++) {
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index)
								.getInput(inp_index).getSourceInfo();
						// Each location is {kind, level, state, transition or action, condition or
						// output, input, rows, cols}; kind 0 is a transition condition input, 1 an
						// action condition input, 2 an output and 3 a function input. Nested FSMs
						// report level + 1 with their own state numbers counted from 0.
						int[] locn = { 0, level, sta_index, trn_index,
								cnd_index, inp_index, (int) source[1],
								(int) source[2] };
						if (isAll || source[0] == type)
							data[nData++] = locn;
					}
				}
			}
			for (int act_index = 0; act_index < state.getNactions(); act_index++) {
				FsmAction act = state.getAction(act_index);
				FsmMultipleConditions mCond = act.getMultipleConditions();
				boolean isFsm = (mCond.getFsm() != null);
				if (isFsm) {
					int[][] found = queryWhere(level + 1, mCond.getFsm(),
							select, type);
					for (int ii = 0; ii < found.length; ii++)
						data[nData++] = found[ii];
				}
				for (int cnd_index = 0; isInput
						&& cnd_index < mCond.getNconditions(); cnd_index++) {
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index)
								.getInput(inp_index).getSourceInfo();
						int[] locn = { 1, level, sta_index, act_index,
								cnd_index, inp_index, (int) source[1],
								(int) source[2] };
						if (isAll || source[0] == type)
							data[nData++] = locn;
					}
				}
				for (int out_index = 0; out_index < act.getNoutputs(); out_index++) {
					double[] dest = act.getOutput(out_index)
							.getDestinationInfo();
					// Output locations put 0 in the input position.
					int[] lcn = { 2, level, sta_index, act_index, out_index, 0,
							(int) dest[1], (int) dest[2] };
					if (isOutput && (isAll || dest[0] == type))
						data[nData++] = lcn;
					FsmFunction funct = act.getOutput(out_index).getFunction();
					for (int inp_index = 0; isInput
							&& inp_index < funct.getNinputs(); inp_index++) {
						double[] source = funct.getInput(inp_index)
								.getSourceInfo();
						int[] locn = { 3, level, sta_index, act_index,
								out_index, inp_index, (int) source[1],
								(int) source[2] };
						if (isAll || source[0] == type)
							data[nData++] = locn;
					}
				}
			}
		}
		int[][] query = new int[nData][];
		for (int ii = 0; ii < nData; ii++)
			query[ii] = data[ii];
		return query;
	}


	/**
	 * Method to query on the data source/destination information of all data
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param isInput
	 *            true if you want the inputs, false if you want the outputs
	 * @param type
	 *            only return the source/destination information of the
	 *            setpoints or readbacks or 0 if you want all.
	 * 
	 * @return FSM Entity source/destination information.
	 */
	public static double[][] query(FsmEmulator fsm, boolean isInput, double type) {
		return query(fsm, (isInput) ? 0 : 1, type);
	}


	/**
	 * Method to query on the data source/destination information of all data
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param select
	 *            0 if you want the inputs, 1 if you want the outputs, 2 if you
	 *            want the states or -1 for a combination (->inputs and
	 *            outputs).
	 * @param type
	 *            only return the source/destination information of the
	 *            setpoints or readbacks or 0 if you want all.
	 * 
	 * @return FSM Entity source/destination information
	 */
	public static double[][] query(FsmEmulator fsm, int select, double type) {
		// Each row is the source or destination info of the matching object, in queryObject order.
		Object[] data = queryObject(fsm, select, type);
		double[][] query = new double[data.length][];
		for (int ii = 0; ii < data.length; ii++)
			query[ii] = (data[ii] instanceof FsmInput)
					? ((FsmInput) data[ii]).getSourceInfo() : ((FsmOutput) data[ii]).getDestinationInfo();
		return query;
	}


	/**
	 * Method to query on the sql of all data
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried.
	 * @param isInput
	 *            true if you want the inputs, false if you want the outputs.
	 * @param type
	 *            only return the source/destination information of the
	 *            setpoints or readbacks or 0 if you want all.
	 * 
	 * @return an array of string arrays. Each string array contains the sql
	 *         defining the source/destination of the data. The 1st element is
	 *         the data name, the 2nd the sql; for outputs the remaining
	 *         elements are the member names.
	 */
	public static String[][] queryString(FsmEmulator fsm, boolean isInput,
			double type) {
		return queryString(fsm, (isInput) ? 0 : 1, type);
	}


	/**
	 * Method to query on the sql of all data
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried.
	 * @param select
	 *            0 if you want the inputs, 1 if you want the outputs, 2 if you
	 *            want the states or -1 for a combination (->inputs and
	 *            outputs).
	 * @param type
	 *            only return the source/destination information of the
	 *            setpoints or readbacks or 0 if you want all.
	 * 
	 * @return an array of string arrays. Each string array contains the sql
	 *         defining the source/destination of the data. The 1st element is
	 *         the name of the data, the 2nd the sql; for outputs the
	 *         remaining elements are the member names.
	 */
	public static String[][] queryString(FsmEmulator fsm, int select,
			double type) {
		// Outputs add rows * cols member names after the name and SQL, so a 2x2 output yields six
		// strings.
		Object[] data = queryObject(fsm, select, type);
		String[][] query = new String[data.length][];
		for (int ii = 0; ii < data.length; ii++)
			if (data[ii] instanceof FsmInput) {
				String[] found = { ((FsmInput) data[ii]).getName(),
						((FsmInput) data[ii]).getSqlText() };
				query[ii] = found;
			} else {
				int size = (int) (((FsmOutput) data[ii])
						.getDestinationInfo(1)
						* ((FsmOutput) data[ii])
								.getDestinationInfo(2));
				int len = 2 + size;
				String[] found = new String[len];
				for (int jj = 0; jj < len; jj++)
					found[jj] = (jj == 0) ? ((FsmOutput) data[ii]).getName()
							: ((jj == 1) ? ((FsmOutput) data[ii]).getSqlText() : ((FsmOutput) data[ii]).getName(jj - 2));
				query[ii] = found;
			}
		return query;
	}


	/**
	 * Method to set the data values of an fac
	 * 
	 * @param fsm
	 *            the top level FSM of the queried FAC
	 * @param fsmDeviceInterface
	 *            a reference to its parent FsmDeviceInterface class to relate
	 *            the send/receiver current values
	 * @param data
	 *            the current data values for all the inputs and outputs
	 * @param map
	 *            the HashMap containing the device/data names.
	 */
	public static void setData(FsmEmulator fsm,
			FsmDeviceInterface fsmDeviceInterface, double[][][] data,
			HashMap map) {
		// Inputs are set first, then outputs, then states; states receive only the scratch data (slot 4).
		Object[][] query = {
				queryObject(fsm, 0, 0),
				queryObject(fsm, 1, 0),
				queryObject(fsm, 2, 0) };
		for (int ii = 0; ii < query.length; ii++)
			for (int jj = 0; jj < query[ii].length; jj++)
				if (ii == 0)
					((FsmInput) query[ii][jj]).setData(fsmDeviceInterface,
							data, map);
				else if (ii == 1)
					((FsmOutput) query[ii][jj]).setData(fsmDeviceInterface,
							data, map);
				else
					((FsmState) query[ii][jj]).setData(fsmDeviceInterface,
							data[4][0]);
	}


	/**
	 * Build a list of the unique devices that are being used or set by this
	 * FSM.
	 * 
	 * @param fsm
	 *            the top level FSM that belongs to the FAC
	 * @param sourceType
	 *            the source type.
	 * @param nDevices
	 *            this is an internal parameter which does the recursive
	 *            function. Use zero when you call this method.
	 * @param deviceSource
	 *            the table of unique device sources, 256 elements per device.
	 * @param nEntries
	 *            the cumulative number of entries per device.
	 * @param level
	 *            this is an internal parameter which does the recursive
	 *            function. Use zero when you call this method.
	 * @param current
	 *            this is an internal parameter which does the recursive
	 *            function. Use 0 when you call this method.
	 * 
	 * @return a complete list of unique devices (no duplicates).
	 */
	public static double[] buildUniqueDeviceSource(FsmEmulator fsm,
			int sourceType, int nDevices, double[] deviceSource,
			double[] nEntries, int level, int current) {
		// deviceSource is a table of 256-double blocks, one per unique device: the source info at
		// the block start, then, from block position source.length + 1, a zero-ended list of where
		// addresses. getNdevices counts blocks up to the first that starts with 0, so codes must
		// be non-zero. Each matching input's element 3 is set to its offset in the shared value
		// buffer.
		double check = sourceType;

		// loop over all the states
		for (int sta_index = 0; sta_index < fsm.getNstates(); sta_index++) {
			// Where addresses of every state in FSMs nested under this state are gathered here and
			// added to the where list of each device found in this state's transitions and
			// actions.
			double[] nestedWhere = new double[256];
			// look in all the conditions source
			FsmState state = fsm.getState(sta_index);
			boolean isStateFsm = (state.getFsm() != null);
			if (isStateFsm) {
				getNestedWhere(state.getFsm(), level + 1, sta_index,
						nestedWhere);
				// The recursion fills deviceSource in place and returns it; the count and
				// cumulative offsets are then recomputed from the table, since the nested call
				// added devices of its own.
				deviceSource = buildUniqueDeviceSource(state.getFsm(),
						sourceType, nDevices, deviceSource, nEntries,
						level + 1, sta_index);
				nDevices = getNdevices(deviceSource);
				nEntries = getNentries(deviceSource);
			}
			for (int trn_index = 0; trn_index < state.getNtransitions(); trn_index++) {
				FsmTransition trans = state.getTransition(trn_index);
				FsmMultipleConditions mCond = trans.getMultipleConditions();
				boolean isFsm = (mCond.getFsm() != null);
				if (isFsm) {
					getNestedWhere(mCond.getFsm(), level + 1, sta_index,
							nestedWhere);
					deviceSource = buildUniqueDeviceSource(mCond.getFsm(),
							sourceType, nDevices, deviceSource, nEntries,
							level + 1, sta_index);
					nDevices = getNdevices(deviceSource);
					nEntries = getNentries(deviceSource);
				}
				for (int cnd_index = 0; cnd_index < mCond.getNconditions(); cnd_index++)
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index)
								.getInput(inp_index).getSourceInfo();
						// When collecting device readings (-2), immediate readings (-19) join the
						// same table, and their where address is stored negated to mark them.
						boolean isImmd = (sourceType == -2
								&& source[0] == -19.0);
						boolean found = (source[0] == check)
								|| isImmd;
						int mult = isImmd ? -1 : 1;
						if (found) {
							// findDuplicateSourceIndex compares the device, property, offset and
							// length fields, so two inputs reading the same device slice share one
							// block and one buffer offset.
							int foundIndex = findDuplicateSourceIndex(
									sourceType, source, deviceSource);
							if (foundIndex == -1) {
								for (int index = 0; index < source.length; index++)
									deviceSource[nDevices
											* 256
											+ index] = source[index];
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
								// A new device's offset is the sum of rows * cols over the blocks
								// before it: after devices of 2x3 and 1x4, the new one gets 6 + 4
								// = 10.
								double sumIndex = 0;
								for (int index = 0; index < nDevices; index++)
									sumIndex += deviceSource[index
											* 256
											+ 1]
											* deviceSource[index
													* 256
													+ 2];
								nEntries[nDevices] = sumIndex;
								mCond.getCondition(cnd_index)
										.getInput(inp_index)
										.setSourceInfo(3, sumIndex);
								nDevices++;
							} else {
								// A repeated device reuses the offset recorded for its block; only
								// its where addresses are added.
								double sumIndex = nEntries[foundIndex];
								mCond.getCondition(cnd_index)
										.getInput(inp_index)
										.setSourceInfo(3, sumIndex);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
							}
						}
					}
			}
			for (int act_index = 0; act_index < state.getNactions(); act_index++) {
				FsmAction act = state.getAction(act_index);
				FsmMultipleConditions mCond = act.getMultipleConditions();
				boolean isFsm = (mCond.getFsm() != null);
				if (isFsm) {
					getNestedWhere(mCond.getFsm(), level + 1, sta_index,
							nestedWhere);
					deviceSource = buildUniqueDeviceSource(mCond.getFsm(),
							sourceType, nDevices, deviceSource, nEntries,
							level + 1, sta_index);
					nDevices = getNdevices(deviceSource);
					nEntries = getNentries(deviceSource);
				}
				// look in all inputs for the conditions
				for (int cnd_index = 0; cnd_index < mCond.getNconditions(); cnd_index++)
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						// Action condition inputs follow the same rules as transition condition
						// inputs.
						double[] source = mCond.getCondition(cnd_index)
								.getInput(inp_index).getSourceInfo();
						boolean isImmd = (sourceType == -2
								&& source[0] == -19.0);

						boolean found = (source[0] == check)
								|| isImmd;
						int mult = isImmd ? -1 : 1;
						if (found) {
							int foundIndex = findDuplicateSourceIndex(
									sourceType, source, deviceSource);
							if (foundIndex == -1) {
								for (int index = 0; index < source.length; index++)
									deviceSource[nDevices
											* 256
											+ index] = source[index];
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
								double sumIndex = 0;
								for (int index = 0; index < nDevices; index++)
									sumIndex += deviceSource[index
											* 256
											+ 1]
											* deviceSource[index
													* 256
													+ 2];
								nEntries[nDevices] = sumIndex;
								mCond.getCondition(cnd_index)
										.getInput(inp_index)
										.setSourceInfo(3, sumIndex);
								nDevices++;
							} else {
								double sumIndex = nEntries[foundIndex];
								mCond.getCondition(cnd_index)
										.getInput(inp_index)
										.setSourceInfo(3, sumIndex);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
							}
						}
					}
				for (int out_index = 0; out_index < act.getNoutputs(); out_index++) {
					FsmFunction funct = act.getOutput(out_index).getFunction();
					// look in all inputs for the functions
					for (int inp_index = 0; inp_index < funct.getNinputs(); inp_index++) {
						// Function inputs follow the same rules, with the offset written through
						// the function's input.
						double[] source = funct.getInput(inp_index)
								.getSourceInfo();
						boolean isImmd = (sourceType == -2
								&& source[0] == -19.0);
						boolean found = (source[0] == check)
								|| isImmd;
						int mult = isImmd ? -1 : 1;
						if (found) {
							int foundIndex = findDuplicateSourceIndex(
									sourceType, source, deviceSource);
							if (foundIndex == -1) {
								for (int index = 0; index < source.length; index++)
									deviceSource[nDevices
											* 256
											+ index] = source[index];
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
								double sumIndex = 0;
								for (int index = 0; index < nDevices; index++)
									sumIndex += deviceSource[index
											* 256
											+ 1]
											* deviceSource[index
													* 256
													+ 2];
								nEntries[nDevices] = sumIndex;
								funct.getInput(inp_index).setSourceInfo(3,
										sumIndex);
								nDevices++;
							} else {
								double sumIndex = nEntries[foundIndex];
								funct.getInput(inp_index).setSourceInfo(3,
										sumIndex);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
							}
						}
					}
				}
			}
		}

		return deviceSource;
	}


	/**
	 * Return the number of unique devices for the data source or data
	 * destination.
	 * 
	 * @param deviceSource
	 *            the list of unique device sources
	 * 
	 * @return the number of unique device sources
	 */
	public static int getNdevices(double[] deviceSource) {
		// Scans at most 256 blocks, so deviceSource needs 65536 elements; the first block starting
		// with 0 ends the count.
		int nDevices = 0;
		boolean isEnd = false;
		for (int index = 0; !isEnd && index < 256; index++) {
			isEnd = (deviceSource[index * 256] == 0);
			nDevices = isEnd ? nDevices : nDevices + 1;
		}
		return nDevices;
	}


	/**
	 * Return the cumulative number of entries (members * dimensions) of the
	 * preceding devices for each data source or data destination
	 * 
	 * @param deviceSource
	 *            the list of unique device sources
	 * 
	 * @return the number of entries
	 */
	public static double[] getNentries(double[] deviceSource) {
		int nEntry = 0;
		int nDevices = getNdevices(deviceSource);
		double[] nEntries = new double[1024];
		// Element i holds the sum of the products of devices 0 to i - 1, and element 0 stays 0; for
		// example, devices of 6, 4 and 2 entries give {0, 6, 10, 0, ...}.
		for (int index = 1; index < nDevices; index++)
			nEntries[index] = nEntries[index - 1] + deviceSource[(index - 1)
					* 256 + 1]
					* deviceSource[(index - 1)
							* 256
							+ 2];
		return nEntries;
	}


	/**
	 * Find an output of the given type.
	 * 
	 * @param fsm
	 *            a reference to the FSM entity being queried
	 * @param type
	 *            the type of output that you want to find
	 * 
	 * @return the type if an output with the specified type exists.
	 *         Otherwise it returns 0.
	 */
	public static double findOutputType(FsmEmulator fsm, double type) {
		// Searches the actions of each state and FSMs nested directly under states, not those
		// under transitions or actions, and stops at the first output with the code.
		double fndType = 0;
		boolean isFound = false;
		for (int sta_index = 0; !isFound && sta_index < fsm
				.getNstates(); sta_index++) {
			boolean isFsm = (fsm.getState(sta_index).getFsm() != null);
			if (isFsm) {
				fndType = findOutputType(fsm.getState(sta_index).getFsm(),
						type);
				isFound = (fndType == type);
			}
			for (int act_index = 0; !isFound && act_index < fsm.getState(
					sta_index).getNactions(); act_index++)
				// look in all the outputs
				for (int out_index = 0; !isFound && out_index < fsm.getState(
						sta_index).getAction(act_index)
						.getNoutputs(); out_index++) {
					fndType = fsm.getState(sta_index).getAction(act_index)
							.getOutput(out_index).getDestinationInfo(0);
					isFound = (fndType == type);
				}
		}
		return isFound ? fndType : 0;
	}


	/**
	 * Method to query on whether the same data source already exists.
	 * 
	 * @param type
	 *            the source type.
	 * @param source
	 *            the new data source to compare to.
	 * @param deviceSource
	 *            the list of all unique data sources
	 * 
	 * @return the index to the entry in the table that matches. If not matched,
	 *         then -1.
	 */
	private static int findDuplicateSourceIndex(int type, double[] source,
			double[] deviceSource) {
		// Compares device (element 4) and property (element 5) plus offset and length at elements
		// 6 and 7, or at 4 and 5 when type is -3, against every block, returning the first match
		// or -1.
		int nDevices = getNdevices(deviceSource);
		int foundIndex = -1;
		int dis_index = 4;
		int pis_index = 5;
		int off_index = (type == -3) ? 4 : 6;
		int len_index = (type == -3) ? 5 : 7;
		boolean isFound = false;
		for (int index = 0; !isFound && index < nDevices; index++) {
			isFound = (source[dis_index] == deviceSource[index
					* 256 + dis_index])
					&& (source[pis_index] == deviceSource[index
							* 256 + pis_index])
					&& (source[off_index] == deviceSource[index
							* 256 + off_index])
					&& (source[len_index] == deviceSource[index
							* 256 + len_index]);
			foundIndex = isFound ? index : foundIndex;
		}
		return foundIndex;
	}


	/**
	 * Method to get a 'where' address
	 * 
	 * @param level1
	 *            the nested level to the parent of the lower level of this
	 *            state.
	 * @param state1
	 *            this is the state identification of the parent's parent of the
	 *            lower level of this state.
	 * @param level0
	 *            the nested level of the higher level of this state.
	 * @param state0
	 *            this is the state identification of the parent of the higher
	 *            level of this state.
	 * 
	 * @return the 'where' address
	 */
	public static int getWhere(int level1, int state1, int level0, int state0) {
		// Packs a location into one number: getWhere(1, 2, 0, 3) = 256 * (65536 + 512 + 0) + 3 + 1
		// = 16908292. The + 1 keeps addresses non-zero, since 0 ends where lists. A negative
		// level0 keeps only state1, so getWhere(0, 5, -1, 0) gives 6.
		if (level0 < 0) {
			state0 = state1;
			state1 = level0 = level1 = 0;
		}
		return 256 * (65536 * level1 + 256 * state1 + level0) + state0 + 1;
	}


	/**
	 * Method to find the next 'free' array element to insert a where
	 * address.
	 * 
	 * @param where
	 *            the where addresses
	 * 
	 * @return the index of a free where address.
	 */
	private static int getWhereIndex(double[] where) {
		// Returns the first zero slot, or the last index when none is zero, in which case the
		// caller writes over that last entry.
		boolean isFound = false;
		int index = 0;
		for (int whe_index = 0; !isFound && whe_index < where.length; whe_index++) {
			isFound = (where[whe_index] == 0);
			index = whe_index;
		}
		return index;
	}


	/**
	 * Method to add where addresses to the end of a data source.
	 * 
	 * @param src_index
	 *            the index to the start of the where addresses in the source
	 *            array
	 * @param source
	 *            the list of all unique data sources
	 * @param where
	 *            the where addresses
	 */
	public static void addWhere(int src_index, double[] source, double[] where) {
		for (int index = 0; where != null && index < where.length; index++)
			addWhere(src_index, source, where[index]);
	}


	/**
	 * Method to add where addresses to the end of a data source.
	 * 
	 * @param src_index
	 *            the index to the start of the where addresses in the source
	 *            array
	 * @param source
	 *            the list of all unique data sources
	 * @param where
	 *            the where address index. Zero indicates the end of addresses.
	 */
	public static void addWhere(int src_index, double[] source, double where) {
		// Checks at most 200 slots from src_index: the address is written into the first empty
		// slot unless it already appears before it, so each address is stored once. Zero is
		// ignored, and when the range is full the address is dropped.
		int end = src_index + Math.min(200, source.length - src_index);
		boolean isFound = (where == 0.0);
		for (int index = src_index; !isFound && index < end; index++) {
			isFound = (where == source[index]) || (source[index] == 0);
			if (isFound)
				source[index] = where;
		}
	}


	/**
	 * Public method to build a list of nested where addresses.
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param level
	 *            the level that the current fsm belongs to
	 * @param state
	 *            the state that this FSM is nested to
	 * @param where
	 *            the where addresses (compounded nested levels, state
	 *            identification and continuous address index from other
	 *            levels).
	 */
	public static void getNestedWhere(FsmEmulator fsm, int level, int state,
			double[] where) {
		// Adds one address per state, with level + 1 and the state index inside and level and the
		// parent state outside, then recurses at level + 1 into FSMs nested under states,
		// transitions and actions.
		for (int sta_index = 0; sta_index < fsm.getNstates(); sta_index++) {
			int index = getWhereIndex(where);
			where[index] = getWhere(level + 1, sta_index, level, state);
			if (fsm.getState(sta_index).getFsm() != null)
				getNestedWhere(fsm.getState(sta_index).getFsm(), level + 1,
						sta_index, where);
			for (int trn_index = 0; trn_index < fsm.getState(sta_index)
					.getNtransitions(); trn_index++) {
				// look in the conditions of all transitions
				FsmTransition trans = fsm.getState(sta_index)
						.getTransition(trn_index);
				FsmMultipleConditions mCond = trans.getMultipleConditions();
				if (mCond.getFsm() != null) {
					getNestedWhere(mCond.getFsm(), level + 1, sta_index, where);
				}
			}
			for (int act_index = 0; act_index < fsm.getState(sta_index)
					.getNactions(); act_index++) {
				FsmAction action = fsm.getState(sta_index).getAction(
						act_index);
				FsmMultipleConditions mCond = action.getMultipleConditions();
				if (mCond.getFsm() != null)
					getNestedWhere(mCond.getFsm(), level + 1, sta_index, where);
			}
		}
	}


	/**
	 * Public method to return the maximum scratch size for the entire fsm.
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param size
	 *            the default scratch size to start with.
	 * 
	 * @return the maximum size of the maximum scratch size for the entire fsm.
	 */
	public static double getScratchDataSize(FsmEmulator fsm, double size) {
		// Returns the largest end position in scratch, or size when larger: scratch inputs need
		// offset + rows * cols, database inputs elements 5 + 6, scaling inputs element 9 + size,
		// unscaling inputs element 7 + size, scratch outputs element 3 + size. A 2x2 scratch input
		// at offset 10 needs 14.
		double[][][] data = {
				query(fsm, true, 0),
				query(fsm, false, -4.0) };
		for (int ii = 0; ii < data.length; ii++)
			for (int jj = 0; jj < data[ii].length; jj++)
				if (ii == 0 && data[ii][jj][0] == -5.0)
					size = Math.max(size, data[ii][jj][1] * data[ii][jj][2]
							+ data[ii][jj][3]);
				else if (ii == 0 && data[ii][jj][0] == -4.0)
					size = Math.max(size, data[ii][jj][5] + data[ii][jj][6]);
				else if (ii == 0 && data[ii][jj][0] == -11.0)
					size = Math.max(size, data[ii][jj][1] * data[ii][jj][2]
							+ data[ii][jj][9]);
				else if (ii == 0 && data[ii][jj][0] == -12.0)
					size = Math.max(size, data[ii][jj][1] * data[ii][jj][2]
							+ data[ii][jj][7]);
				else if (ii == 1)
					size = Math.max(size, data[ii][jj][1] * data[ii][jj][2]
							+ data[ii][jj][3]);
		return size;
	}


	/**
	 * Public method to produce a static list of commands.
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param type
	 *            only return the source/destination information of the
	 *            inputs of this type.
	 * @param level
	 *            the level starting from zero that allows you to differentiate
	 *            between parallel nested fsms.
	 * @param nInfo
	 *            the actual number of used entries in info + the current
	 *            cumulative commands number of pending commands for all
	 *            previous levels/fsms
	 * @param info
	 *            the list of commands
	 * @param sql
	 *            the list of text for the sql string
	 * 
	 * @return the actual number of used entries in info + the current
	 *         cumulative commands number of pending commands for all previous
	 *         levels/fsms
	 */
	public static int[] buildInfo(FsmEmulator fsm, double type, int level,
			int[] nInfo, int[][] info, String sql[]) {
		// For each input of the type, copies up to 16 record fields into a command row, then sets
		// element 0 to 256 * level + state + 1, element 3 to the buffer offset (rows * cols summed
		// over earlier commands), element 14 to its position among all inputs and outputs, and
		// element 15 to 0; the input's own element 3 gets the same offset. nInfo[0] counts
		// commands, nInfo[1] every object visited.
		int offset = getNextOffset(info, nInfo[0]);
		Object[] objects = queryObject(fsm, -1, 0);
		double[][] data = query(fsm, -1, 0);
		int[][] where = queryWhere(0, fsm, -1, 0);
		for (int ii = 0; ii < objects.length; ii++) {
			if (objects[ii] instanceof FsmInput
					&& data[ii][0] == type) {
				String text = ((FsmInput) objects[ii]).getSqlText();
				int length = Math.min(data[ii].length, 16);
				for (int jj = 0; jj < length; jj++)
					info[nInfo[0]][jj] = (int) data[ii][jj];
				info[nInfo[0]][0] = 256 * where[ii][1]
						+ where[ii][2] + 1;
				info[nInfo[0]][3] = offset;
				info[nInfo[0]][14] = nInfo[1];
				info[nInfo[0]][15] = 0;
				sql[nInfo[0]] = ((text == null) ? "" : new String(text));
				((FsmInput) objects[ii]).setSourceInfo(3, offset);
				offset = getNextOffset(info, ++nInfo[0]);
			}
			nInfo[1]++;
		}
		return nInfo;
	}


	/**
	 * Method to return the next 'free' offset in the list of commands
	 * 
	 * @param info
	 *            the list of commands
	 * @param nInfo
	 *            the actual number of used entries in info
	 * 
	 * @return the offset
	 */
	private static int getNextOffset(int[][] info, int nInfo) {
		// Sums rows * cols (fields 1 and 2) over the first nInfo commands, so commands of 1x4 and
		// 2x2 put the next one at 8.
		int offset = 0;
		for (int index = 0; index < nInfo; index++)
			offset += info[index][1]
					* info[index][2];
		return offset;
	}


  /**
   * Gives every input and output one status row, numbered on from nStatus: {FSM id, level, kind +
   * 1, state, transition or action, the next two location fields, row number, then for -2 and -13
   * records the last four location fields, else zeros}. Inputs receive the FSM id, outputs the
   * whole row as from[], whose element 7 is their slot in setOutputData; status must hold every
   * row.
   */
  public static int buildStatusMapping (FsmEmulator fsm, int level, int nStatus, int[][] status) {
    int id = fsm.getId();
    Object[][] objects      = new Object[][]   {queryObject(fsm,true,0),queryObject(fsm,false,0)};
    double[][][] data       = new double[][][] {query(fsm,true,0),query(fsm,false,0)};
    int[][][] where         = new int[][][]    {queryWhere(0,fsm,true,0),queryWhere(0,fsm,false,0)};
    for (int ii=0;ii<objects.length;ii++) {
      for (int jj=0;jj<objects[ii].length;jj++) {
        boolean isDev = (data[ii][jj][0]==-2.0)||(data[ii][jj][0]==-13.0);
        int[] row = where[ii][jj];
        int[] devRow = new int[] {(isDev?row[4]:0),(isDev?row[5]:0),(isDev?row[6]:0),(isDev?row[7]:0)};
        int[] stat = new int[] {id,row[1],row[0]+1,row[2],row[3],row[4],row[5],nStatus,devRow[0],devRow[1],devRow[2],devRow[3]};
        status[nStatus++] = stat; // add to reference status list
        if (ii==0) ((FsmInput)objects[ii][jj]).setIdentity(id);    // set identity for input reference
        else       ((FsmOutput)objects[ii][jj]).setFrom(stat); // set identity for output reference
      }
    }
    return nStatus;
  }


  public static void setStatusIndices (FsmEmulator fsm, int[][] status) {
    // For each status input (-15), elements 4 to 8 are matched against fields 2 to 6 of the status
    // rows, and the matching row number goes into element 3, the offset getInputData reads status
    // data from; no match stores 0.
    Object[] inputs = queryObject(fsm,true,-15.0);
    for (int ii=0;ii<inputs.length;ii++) {
      int[] find = new int[5];
      for (int jj=0;jj<find.length;jj++) find[jj] = (int)((FsmInput)inputs[ii]).getSourceInfo(jj+4);
      ((FsmInput)inputs[ii]).setSourceInfo(3,getStatusIndex(status,find));
    }
  }


  private static int getStatusIndex (int[][] status, int[] find) {
    int index = 0;
    boolean isFound = false;
    for (;!isFound&&index<status.length;index++) {
      isFound = true;
      for (int fnd_index=0;fnd_index<find.length;fnd_index++) isFound = (isFound&&(find[fnd_index]==status[index][fnd_index+2]));
    }
    // The loop increments index once more after the match, hence index - 1.
    return isFound?index-1:0;
  }


  /**
   * Passes the cache settings to every output function, recursing only into FSMs nested under
   * states.
   */
  public static void setupCache (FsmEmulator fsm, boolean enable, int maxEntrySize, int maxSize, long minDuration) {
    for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
      FsmState state = fsm.getState(sta_index);
      if (state.getFsm()!=null) setupCache(state.getFsm(),enable,maxEntrySize,maxSize,minDuration);
      for (int act_index=0;act_index<state.getNactions();act_index++) {
        FsmAction act = state.getAction(act_index);
        for (int out_index=0;out_index<act.getNoutputs();out_index++) act.getOutput(out_index).getFunction().setupCache(enable,maxEntrySize,maxSize,minDuration);
      }
    }
  }


  /**
   * Reads space-separated hex tokens and splits each absolute value into bytes: byte 0 the
   * element, 1 the output, 2 the action, 3 the state, and byte 4 of the signed value the thread
   * field, so "1020304" gives state 1, action 2, output 3, element 4, thread 0. Rows keep the
   * first nCols of these; null or empty text gives no rows, and a bad token leaves it and later
   * rows zero.
   */
  public static int[][] parse (String parseString, int nCols) {
    int[][] indices = new int[0][nCols];
    try {
      if (parseString==null) throw new Exception("PARSER : Null String");
      StringTokenizer tokenizer = new StringTokenizer(parseString," ");
      int index = 0; int size = tokenizer.countTokens(); indices = new int[size][nCols];
      if (size==0) throw new Exception("PARSER : Empty String");
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        long value = Long.parseLong(token, 16); long avalue = Math.abs(value); long n = (long)Math.pow(256,4);
        int ele_index = (int)(avalue/(long)Math.pow(256,0)%(long)256); int out_index = (int)(avalue/(long)Math.pow(256,1)%(long)256); int act_index = (int)(avalue/(long)Math.pow(256,2)%(long)256); int sta_index = (int)(avalue/(long)Math.pow(256,3)%(long)256); int thd_index = (int)(value/n%(long)256);
        int[] found = new int[] {sta_index,act_index,out_index,ele_index,thd_index};
        for (int ii=0;ii<nCols;ii++) indices[index][ii] = found[ii];
        index++;
      }
    }
    catch (Exception ex) {
    }
    return indices;
  }


  /**
   * True when some row matches type from field 1 on, a 0 in the row matching anything; no rows
   * gives false, and the row {1, 0} matches any type whose field 1 is 1.
   */
  public static boolean isDataTransmitted (int[] type, int[][] indices) {
    boolean isTransmitted = false;
    for (int index=0;!isTransmitted&&index<indices.length;index++) {
      isTransmitted = true;
      for (int trn_index=0;isTransmitted&&trn_index<indices[index].length;trn_index++) isTransmitted = (indices[index][trn_index]==0)||(indices[index][trn_index]==type[trn_index+1]);
    }
    return isTransmitted;
  }


  /**
   * Each input of fsm ends up receiving the list built with type 2 or 4 and each output the list
   * built with type 1 or 3.
   */
  public static void setNestedIndices (boolean isPlace, int index, String header, FsmEmulator fsm, String[] names, FsmEmulator[] fsms) {
    Object[][] inputs  = getIndices(isPlace?1:3,index,names,fsms);
    Object[][] outputs = getIndices(isPlace?2:4,index,names,fsms);
    setNestedIndices(fsm,true,header,outputs,inputs);
  }


  public static void setNestedIndices (FsmEmulator fsm, boolean isNested, String header, Object[][] inputs, Object[][] outputs) {
    // Every input and output receives {nested flag, header, list}.
    Object[] in = new Object[] {new Boolean(isNested),header,inputs};
    Object[] out = new Object[]{new Boolean(isNested),header,outputs};
    Object[] inps  = queryObject(fsm,true,0);
    Object[] outs = queryObject(fsm,false,0);
    for (int ii=0;ii<inps.length;ii++) ((FsmInput)inps[ii]).set(in);
    for (int ii=0;ii<outs.length;ii++) ((FsmOutput)outs[ii]).set(out);
  }


  public static double[][] getIndices (FsmEmulator fsm, boolean isInput) {
    // External inputs (-16) or external outputs (-12) with duplicate records removed.
    double[][] query = unique(query(fsm,isInput,isInput?-16.0:-12.0));
    return query;
  }


  /**
   * Types 1 and 3 query inputs and 2 and 4 outputs; 1 and 2 set the place flag. Each FSM adds one
   * row per external record whose from (element 5, inputs) or to (element 6, outputs) equals
   * index: {type, FSM position, name, first seven record fields}. An FSM with none adds a default
   * 1x1 row with element 4 from the place flag and from or to set to its position.
   */
  public static Object[][] getIndices (int type, int index, String[] names, FsmEmulator[] fsms) {
    boolean isInput = ((type==1)||(type==3));
    boolean isPlace = ((type==1)||(type==2));
    Vector<double[][]> vector = new Vector<double[][]>();
    int size = 0;
    for (int ii=0;ii<fsms.length;ii++) {
      double[][] query = getIndices(fsms[ii],isInput);
      size = size + (((query==null)||(query.length==0))?1:query.length); // if empty, need 1 row
      vector.add(query);
    }
    Object[][] indices = new Object[size][10];
    int nn = 0;
    for (int ii=0;ii<fsms.length;ii++) {
      double[][] query = vector.get(ii);
      boolean isFound = false;
      for (int jj=0;(query!=null)&&(jj<query.length);jj++) {
        int from = (int)query[jj][5]; int to = (int)query[jj][6];
        boolean found = ((isInput&&index==from)||(!isInput&&index==to));
        if (found) {
          isFound = true;
          indices[nn][0] = new Integer(type);
          indices[nn][1] = new Integer(ii);
          indices[nn][2] = names[ii];
          for (int kk=0;kk<7;kk++) indices[nn][kk+3] = new Integer((int)query[jj][kk]);
          nn++;
        }
      }
      // if empty...
      if (!isFound) {
        Object[] add = new Object[] {new Integer(type),new Integer(ii),names[ii],new Integer(0),new Integer(1),new Integer(1),new Integer(0),new Integer(1*(isPlace?1:0)),new Integer(isInput?ii:0),new Integer(isInput?0:ii)};
        indices[nn++] = add;
      }
    }
    Object[][] found = new Object[nn][10];
    for (int ii=0;ii<nn;ii++) found[ii] = indices[ii];
    return found;
  }


  /**
   * States with a positive FSM id and no nested FSM load it from the server under "Fsm:Data:" plus
   * the id, expand it one level deeper, resolve its own nested FSMs first and then attach it. A
   * failure prints a stack trace and stops loading the remaining states.
   */
  public static void setupNestedFsms (FsmEmulator fsm, int nestedFsmLevel, FsmDeviceInterface fsmDeviceInterface) {
    try {
      for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
        int fsmId = fsm.getState(sta_index).getFsmId();
        if ((fsmId>0)&&(fsm.getState(sta_index).getFsm()==null)) {
          double[] data = (double[])FsmEmulator.serverInterface.getFsmData("Fsm:Data:"+fsmId);
          FsmEmulator nested = new FsmEmulator(nestedFsmLevel+1);
          nested.expand(data,0);
          setupNestedFsms(nested,nestedFsmLevel+1,fsmDeviceInterface);
          fsm.getState(sta_index).setNestedFsm(nested);
        } // end if
      } // end for (sta_index)
    } // end try
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Sets the interface on fsm and, at any depth, on every FSM nested under its states, transitions
   * and actions.
   */
  public static void setupDeviceInterface (FsmEmulator fsm, FsmDeviceInterface fsmDeviceInterface) {
    fsm.setDeviceInterface(fsmDeviceInterface);
    for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
      if (fsm.getState(sta_index).getFsm()!=null) setupDeviceInterface(fsm.getState(sta_index).getFsm(),fsmDeviceInterface);
      for (int trn_index=0;trn_index<fsm.getState(sta_index).getNtransitions();trn_index++) if (fsm.getState(sta_index).getTransition(trn_index).getMultipleConditions().getFsm()!=null) setupDeviceInterface(fsm.getState(sta_index).getTransition(trn_index).getMultipleConditions().getFsm(),fsmDeviceInterface);
      for (int act_index=0;act_index<fsm.getState(sta_index).getNactions();act_index++) if (fsm.getState(sta_index).getAction(act_index).getMultipleConditions().getFsm()!=null) setupDeviceInterface(fsm.getState(sta_index).getAction(act_index).getMultipleConditions().getFsm(),fsmDeviceInterface);
    }
  }


  /**
   * Every state found by queryObject, including those of nested FSMs, gets the same header.
   */
  public static void setHeader (FsmEmulator fsm, FsmEmulator header) {
    Object[] states = queryObject(fsm,2,0.0);
    for (int ii=0;ii<states.length;ii++) ((FsmState)states[ii]).setHeader(header);
  }


  /**
   * Collects the unique devices of the type and builds a flat table of n ints per device: idx1
   * fields copied from each block starting at idx2, and at position idx3, if positive, its element
   * count. size totals the counts and data is a buffer of that size; with no devices src and data
   * stay null and size is 0. buildUniqueDeviceSource also sets each input's buffer offset.
   */
  public static Object[] setupObjectInputs (int type, FsmEmulator fsm, int n, int idx1, int idx2, int idx3) {
    int size = 0;
    int[] src = null;
    double[] data = null;
    int nObjects = 0;
    double[] objectSource = new double[262144];
    double[] nEntries     = new double[1024];
    objectSource = buildUniqueDeviceSource(fsm,type,nObjects,objectSource,nEntries,0,0);
    nObjects = getNdevices(objectSource);
    if (nObjects>0) {
      src = new int[n*nObjects];
      for (int dev_index=0;dev_index<nObjects;dev_index++) {
        for (int index=0;index<idx1;index++) src[n*dev_index+index] = (int)objectSource[256*dev_index+index+idx2]; // device number
        if (idx3>0) src[n*dev_index+idx3] = (int)(objectSource[256*dev_index+1]*objectSource[256*dev_index+2]); // # elements
        size += (int)(objectSource[256*dev_index+1]*objectSource[256*dev_index+2]);
      }
      data = new double[size];
    }
    Object[] object = {new Integer(size),src,data};
    return object;
  }


  public static Object[] setupObjectInputs (int type, FsmEmulator fsm, int o_idx, int idx1, int idx2) {
    // Inputs of the type are sorted by column idx1 (one-based, negative for descending), and runs
    // of adjacent rows with equal o_idx values share one slot sized to their largest member;
    // element idx2 of every row gets the slot start. Runs of sizes {2, 3} and {4} take slots at 0
    // and 3, for a size of 7.
    double[][] data = order(query(fsm,true,type),idx1);
    double size = 0;
    double off = 0;
    int[][] src = new int[data.length][2];
    int ii = 0;
    while ((data!=null)&&(ii<data.length)) {
      int nn = 0;
      double max = data[ii][1]*data[ii][2];
      boolean isEnded = (ii==data.length-1)||(data[ii][o_idx]!=data[ii+1][o_idx]); // test for end of current local list
      for (int jj=ii+1;!isEnded&&(jj<data.length);jj++) {
        isEnded = data[ii][o_idx]!=data[jj][o_idx];
        max = isEnded?max:Math.max(data[jj][1]*data[jj][2],max);
        nn += (isEnded)?0:1;
      }
      for (int jj=0;jj<nn+1;jj++) {
        src[ii][0] = (int)data[ii][o_idx];
        src[ii][1] = (int)off;
        data[ii][idx2] = off;
        ii++;
      }
      off += max;
      size += max;
    }
    Object[] object = {new Integer((int)size),src,new double[(int)size]};
    return object;
  }


  /**
   * Runs buildInfo from level 0 with room for 1024 commands, trims to the used count and sizes the
   * buffer to the summed rows * cols; returns {size, command rows, SQL texts, buffer}.
   */
  public static Object[] setupObjectInputs (int type, FsmEmulator fsm) {
    int[][] info = new int[1024][16];
    String[] sql = new String[1024];
    int size = 0;
    int[] nInfo = buildInfo(fsm,type,0,new int[2],info,sql); // 0 - level
    int[][] objectInfo = new int[nInfo[0]][16];
    String[] objectSql = new String[nInfo[0]];
    for (int index=0;index<nInfo[0];index++) {
      objectInfo[index] = info[index];
      objectSql[index] = sql[index];
      size += info[index][1]*info[index][2];
    }
    double[] inputObjectData = new double[size];
    Object[] object = {new Integer(size),objectInfo,objectSql,inputObjectData};
    return object;
  }


  /**
   * Fetches server limits for every device and property in use, then adjusts element 7 of each
   * record, and for kinds with a minimum element 8 or 9, from the default length (limit field 2)
   * and the maximum (field 3).
   */
  public static void updateLengths (FsmEmulator fsm) {
    try {
    Vector cache = getDeviceCache(fsm,new Vector());
    int size = cache.size();
    Vector prm = new Vector();
    for (int ii=0;ii<size;ii++) prm.add((String)cache.get(ii)+":0:0"); // offset & length
    Vector limits = (Vector)FsmEmulator.serverInterface.execute("getLimits:Device",prm);
    HashMap found = new HashMap();
    size = limits.size();
    for (int ii=0;ii<size;ii++) {
      int[] lim = (int[])limits.get(ii);
      String key = lim[0]+":"+lim[1];
      found.put(key,new Integer(ii));
    }
    // The seven passes cover inputs -2, -13, -17, -11 and -19 and outputs -2 and -7; the
    // raw-setting output pass keeps its minimum at element 8, the others at 9, and -11 inputs and
    // -7 outputs have none.
    int[] types = {-2,-13,-17,-11,-19,-2,-7};
    boolean[] isInput = {true,true,true,true,true,false,false};
    boolean[] isMin   = {true,true,true,false,true,true,false};
    for (int ii=0;ii<types.length;ii++) {
      double[][] data = query(fsm,isInput[ii],types[ii]);
      for (int jj=0;jj<data.length;jj++) {
        String key = (int)data[jj][4]+":"+(int)data[jj][5];
        // A device missing from the limits makes the unboxing throw, which ends the whole update
        // with a printed stack trace.
        int idx = (Integer)found.get(key); int nData = Math.max((int)(data[jj][1]*data[jj][2]),1); int midx = (ii==5)?8:9;
        int maxLen = ((int[])limits.get(idx))[3]; int defLen = ((int[])limits.get(idx))[2];
        // All tests use the original element 7. With default 4, maximum 16 and a 1x2 record, a
        // length of 0 is raised to 4 and then to 2 * 4 = 8, and a length of 6 is not a multiple of
        // 4, so it also ends at 8.
        boolean addLen = (data[jj][7]<=0)||((int)data[jj][7]<defLen);
        boolean addMin = isMin[ii]?(data[jj][midx]<=0)||((int)data[jj][midx]!=defLen):false;
        boolean addMlt = (data[jj][7]%defLen!=0)&&(!addLen);
        boolean addHgh = (nData*defLen>data[jj][7]);
        boolean addMax = (data[jj][7]>maxLen);
        data[jj][7] = addLen?defLen:data[jj][7];
        data[jj][7] = addMlt?Math.min(nData*defLen,maxLen):data[jj][7];
        data[jj][7] = addHgh?Math.min(nData*defLen,maxLen):data[jj][7];
        data[jj][7] = addMax?maxLen:data[jj][7];
        if (isMin[ii]) data[jj][midx] = addMin?defLen:data[jj][midx];
      }
    }
    } // end try
    catch (Exception ex) {
      ex.printStackTrace();
    } // end catch
  }


  /**
   * Adds "device : property" keys from elements 4 and 5 of the same seven record groups as
   * updateLengths, skipping keys already present, and returns the vector passed in.
   */
  public static Vector getDeviceCache (FsmEmulator fsm, Vector cache) {
    try {
    int[] types = {-2,-13,-17,-11,-19,-2,-7};
    boolean[] isInput = {true,true,true,true,true,false,false};
    for (int ii=0;ii<types.length;ii++) {
      double[][] data = query(fsm,isInput[ii],types[ii]);
      int size = data.length;
      for (int jj=0;jj<size;jj++) {
        String key = (int)data[jj][4]+" : "+(int)data[jj][5];
        if (!cache.contains(key)) {
          cache.add(key);
        }
      }
    }
    } // end try
    catch (Exception ex) {
      ex.printStackTrace();
    } // end catch
    return cache;
  }


  /**
   * Hands the map to every output function, recursing only into FSMs nested under states.
   */
  public static void setGlobal (FsmEmulator fsm, HashMap map) {
    for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
      FsmState state = fsm.getState(sta_index);
      if (state.getFsm()!=null) setGlobal(state.getFsm(),map);
      for (int act_index=0;act_index<state.getNactions();act_index++) {
        FsmAction act = state.getAction(act_index);
        for (int out_index=0;out_index<act.getNoutputs();out_index++) act.getOutput(out_index).getFunction().setGlobal(map);
      }
    }
  }


  public static void mapGlobal (FsmEmulator fsm, HashMap map) {
    for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
      FsmState state = fsm.getState(sta_index);
      if (state.getFsm()!=null) mapGlobal(state.getFsm(),map);
      for (int act_index=0;act_index<state.getNactions();act_index++) {
        FsmAction act = state.getAction(act_index);
        for (int out_index=0;out_index<act.getNoutputs();out_index++) {
          try {
            mapGlobal(act.getOutput(out_index).getFunction(),map);
          }
          catch (Exception ex) {
          }
        }
      }
    }
  }


  /**
   * Lifts each #define ... #return block out of a function. The first pass registers, under
   * getGlobalKey's key, a new function that sets each declared variable from x.1, x.2 and so on,
   * runs the body lines and ends with "y = y" for the #return name y; keys already in the map are
   * kept. The second pass collects every line from each #define to its #return, returns them as
   * {line number, text} pairs and deletes them from the function.
   */
  public static Object[][] mapGlobal (FsmFunction function, HashMap map) throws Exception {
    String[] expr = function.getExpression();
    String key = ""; String[] vars = null;
    boolean isStart = false; boolean isEnd = false;
    int[] line = new int[] {-1,-1};
    for (int ii=0;ii<expr.length;ii++) {
      isStart = (expr[ii].indexOf("#define")>=0); isEnd = (expr[ii].indexOf("#return")>=0);
      line[0] = isStart?ii+1:line[0];           // set start
      line[1] = isEnd?ii:line[1];               // set end
      key = isStart?getGlobalKey(expr[ii]):key;
      vars = isStart?getGlobalVar(expr[ii]):vars;
      if (isEnd&&(!map.containsKey(key))) {
        // For "#define f{a,b}", "c = a+b", "#return c", the new function's lines are "a = x.1", "b
        // = x.2", "c = a+b" and "c = c".
        FsmFunction funct = new FsmFunction(); int nLines = line[1]-line[0]+vars.length; String y = expr[ii].substring(expr[ii].indexOf("#return")+7).trim();
        String[] lines = new String[nLines+1];
        for (int jj=0;jj<vars.length;jj++) lines[jj] = new String(vars[jj]+" = x."+(jj+1));
        for (int jj=vars.length,kk=0;jj<nLines;jj++,kk++) lines[jj] = new String(expr[line[0]+kk]);
        funct.addExpressions(nLines+1);
        for (int jj=0;jj<nLines;jj++) funct.setExpression(jj,lines[jj]);
        // set return
        funct.setExpression(nLines,y+" = "+y);
        map.put(key,funct);
      }
    }
    Vector nn = new Vector();
    // Here the range starts at the #define line itself, so the definition, body and #return line
    // are all removed.
    for (int ii=0;ii<expr.length;ii++) {
      isStart = (expr[ii].indexOf("#define")>=0); isEnd = (expr[ii].indexOf("#return")>=0);
      line[0] = isStart?ii:line[0];           // set start
      line[1] = isEnd?ii:line[1];               // set end
      for (int jj=0;isEnd&&(jj<=line[1]-line[0]);jj++) nn.add(new Integer(line[0]+jj));
    }
    int[] idx = new int[nn.size()]; Object[][] data = new Object[nn.size()][2];
    for (int ii=0;ii<idx.length;ii++) idx[ii] = ((Integer)nn.get(ii)).intValue();
    for (int ii=0;ii<idx.length;ii++) {
      data[ii][0] = new Integer(idx[ii]);
      data[ii][1] = new String(function.getExpression(idx[ii]));
    }
    function.deleteExpressions(idx);
    return data;
  }


  /**
   * For "#define f{a,b}" returns "f:2", the name before "{" and the comma count plus one; text
   * without both braces gives an empty key.
   */
  public static String getGlobalKey (String text) {
    String name = text.indexOf("#define")>=0?text.substring(text.indexOf("#define")+7):text;
    int[] ii = new int[] {name.indexOf("{"),name.indexOf("}")};
    String sub = (ii[0]!=-1)&&(ii[1]!=-1)?name.substring(ii[0],ii[1]):"";
    int nVar = (ii[0]!=-1)&&(ii[1]!=-1)?("".equals(sub)?0:Math.max(count(sub,",")+1,1)):0;
    String key = (ii[0]!=-1)&&(ii[1]!=-1)?name.substring(0,ii[0]).trim()+":"+nVar:"";
    return key;
  }


  /**
   * Returns the trimmed comma-separated names between the first "{" and "}", so "f{a, b}" gives
   * {"a", "b"}. The write position is the total token count minus the tokens still left.
   */
  public static String[] getGlobalVar (String text) {
    int[] ii = new int[] {text.indexOf("{"),text.indexOf("}")};
    String sub = (ii[0]!=-1)&&(ii[1]!=-1)?text.substring(ii[0]+1,ii[1]):"";
    int nVar = (ii[0]!=-1)&&(ii[1]!=-1)?("".equals(sub)?0:Math.max(count(sub,",")+1,1)):0;
    String[] var = new String[nVar];
    for (StringTokenizer nzer=new StringTokenizer(sub,","),nn=new StringTokenizer(sub,",");nzer.hasMoreTokens();) var[nn.countTokens()-nzer.countTokens()] = nzer.nextToken().trim();
    return var;
  }


  /**
   * Sets up the parsers of the functions of all outputs.
   * 
   * 
   * @param fsm The owning Fsm.
   */
  public static void setupParser(FsmEmulator fsm) {
    // A function whose parser setup throws is skipped and the others still run.
    Object[] outputs = queryObject(fsm, false, 0.0);
    for (int ii = 0; ii < outputs.length; ii++) {
      try {
        ((FsmOutput) outputs[ii]).getFunction().setupParser();
      }
      catch (Exception ex) {
      }
    }
  }


  /**
   * Fills in the sizes of inputs whose size is 0 from the device limits.
   * 
   * 
   * @param dis Device Indices.
   * @param pis Device Properties.
   * @param off Offsets.
   * @param len Sizes.
   * @return The sizes.
   */
  public static int[] getLengths(int[] dis, int[] pis, int[] off, int[] len) {
    // Only entries of length 0 are sent, as "device:property:offset:0", and replies are matched to
    // them by position, with reply field 2 taken as the length. A failed call leaves the remaining
    // lengths 0; len is changed in place and returned.
    int[] idx = new int[len.length];
    int nn = 0;
    Vector find = new Vector();

    // maps for all inputs with length 0.
    for (int ii = 0; ii < dis.length; ii++) {
      if (len[ii] == 0) {
        find.add(dis[ii] + ":" + pis[ii] + ":" + off[ii] + ":" + len[ii]);
        idx[nn++] = ii;
      }
    }

    // 1. Loop for all inputs set to 0 and gets their limit if available.
    // 2. Reset the maps size correctly.
    try {
      Vector vector = (nn == 0) ? null : (Vector) FsmEmulator.serverInterface.execute("getLimits:Device", find);
      for (int ii = 0; ii < nn; ii++) {
        len[idx[ii]] = ((int[]) vector.get(ii))[2];
      }
    }
    catch (Exception ex) {
    }
    return len;
  }


  /**
   * Reads a file into an array of doubles.
   * @param text The complete path and name of the file.
   * @return An array of doubles with the file contents.
   * @throws Exception
   */
  public static double[] readFile(String text) throws Exception {
    return readFile(true, text);
  }


  /**
   * Reads a file into an array of doubles either as separate characters
   * or text values separated by spaces.
   * @param isChar true to read the characters as separate values.
   * @param text The complete path and name of the file.
   * @return An array of doubles with the file contents.
   * @throws Exception
   */
  public static double[] readFile(boolean isChar, String text) throws Exception {
    // Reads every line and ends each with "\n". In character mode each char becomes one double, so
    // a file holding "ab" gives {97, 98, 10}; otherwise the text is split on spaces and each
    // trimmed token parsed, so "1 2.5 3" gives {1, 2.5, 3}. A missing file gives an empty array
    // and a bad token a partly filled one, as the inner catch swallows both.
    try {
      double[] data = new double[0];

      try {
        // get the file name.
        String output = "";
        String file = text.trim();

        // read in the file.
        BufferedReader inputStream = null;
        try {
          inputStream = new BufferedReader(new FileReader(file));

          // read in the file.
          String c = "";
          while ((c = inputStream.readLine()) != null) {
            output = output.concat(c + "\n");
          }
        }
        finally {
          // close file input stream.
          if (inputStream != null) {
            inputStream.close();
          }
        }

        // get the text.
        if (isChar) {
          data = new double[output.length()];
          for (int ii = 0; ii < data.length; ii++) {
            data[ii] = output.charAt(ii);
          }
        }
        else {
          StringTokenizer nzer = new StringTokenizer(output, " ");
          data = new double[nzer.countTokens()];
          int nn = 0;
          while (nzer.hasMoreTokens()) {
            data[nn++] = Double.parseDouble(nzer.nextToken().trim());
          }
        }
      }
      catch (Exception ex) {
      }
      return data;
    }
    catch (Exception ex) {
      throw ex;
    }
  }


  /**
   * Writes text to a file.
   * @param text The complete path and name of the file and the data to be written.
   * @throws Exception
   */
  public static void writeFile(String text) throws Exception {
    // The first line of text is the file path and the rest, trimmed, is the content; FileWriter
    // replaces an existing file. Text with no second part throws NoSuchElementException.
    try {
      // get the file name and text.
      StringTokenizer nzer = new StringTokenizer(text, "\n");
      String file = nzer.nextToken().trim();
      String data = nzer.nextToken("").trim();

      // write out the file.
      FileWriter outputStream = null;
      try {
        outputStream = new FileWriter(file);

        // write the data.
        outputStream.write(data);

      }
      finally {
        // close file output stream.
        if (outputStream != null) {
          outputStream.close();
        }

      }
    }
    catch (Exception ex) {
      throw ex;
    }
  }


  /**
   * Gets the settings hashmap for the specified Fsm.
   *
   * @param fsmId The Fsm Id.
   * @return A map of setting keys to device, property, offset and size.
   */
  public static HashMap getSettingMap(int fsmId) throws Exception {
    // Keeps repository rows with a positive device index (column 0), a settings property (column
    // 1), FSM id (column 3) equal to fsmId and a non-zero column 5. The first pass asks the server
    // for each kept device's default length; the second pass maps a key from column 4 to {device,
    // property, 0, length}, taking lengths in the same order. Any failure is rethrown.
    HashMap map = new HashMap();

    // read the repository.
    try {
      String[][] oacs = (String[][]) FsmEmulator.serverInterface.queryRepository("getOac", null);
      int[] lens = new int[oacs.length];
      int[] mins = new int[oacs.length];

      // get sizes for input settings.
      Vector param = new Vector(0);
      for (int ii = 0; ii < oacs.length; ii++) {
        int di = Integer.parseInt(oacs[ii][0].trim());
        int pi = Integer.parseInt(oacs[ii][1].trim());
        int id = Integer.parseInt(oacs[ii][3].trim());
        int ac = Integer.parseInt(oacs[ii][5].trim());
        if (di <= 0 || ac == 0 || id != fsmId || !(pi == FsmEmulator.serverInterface.getTypes("Settings")[0] || pi == FsmEmulator.serverInterface.getTypes("Settings")[1])) {
          continue;
        }

        // get device names for device/property maps.
        param.add(di + ":" + pi + ":" + 0 + ":" + 0);
      }
      Vector vector = (Vector) FsmEmulator.serverInterface.execute("getLimits:Device", param);
      int nDevices = 0;
      for (int ii = 0; ii < vector.size(); ii++) {
        lens[nDevices] = ((int[]) vector.get(ii))[2];
        mins[nDevices] = ((int[]) vector.get(ii))[2];
        nDevices++;
      }

      // fill the map.
      nDevices = 0;
      for (int ii = 0; ii < oacs.length; ii++) {
        int di = Integer.parseInt(oacs[ii][0].trim());
        int pi = Integer.parseInt(oacs[ii][1].trim());
        int id = Integer.parseInt(oacs[ii][3].trim());
        int ac = Integer.parseInt(oacs[ii][5].trim());
        if (di <= 0 || ac == 0 || id != fsmId || !(pi == FsmEmulator.serverInterface.getTypes("Settings")[0] || pi == FsmEmulator.serverInterface.getTypes("Settings")[1])) {
          continue;
        }

        // get device names for device/property maps.
        int set = Integer.parseInt(oacs[ii][4].trim(), 16);
        int aset = Math.abs(set);
        // Column 4 is read as hex and split into three byte fields, so "10203" becomes {1, 2, 3}
        // and the key "010203".
        int[] ind = new int[] {set / 0x10000, aset / 0x100 % 0x100, aset % 0x100};
        String key = i2h(ind[0]) + i2h(ind[1]) + i2h(ind[2]);
        int[] what = new int[] {di, pi, 0, lens[nDevices]};
        map.put(key, what);
        nDevices++;
      }
    }
    catch (Exception ex) {
      throw ex;
    }
    return map;
  }


  /**
   * Sets the offsets of the scratch inputs and outputs.
   *
   * @param fsm The owning Fsm.
   */
  public static void setScratchOffsets(FsmEmulator fsm) {

    // query repository entries.
    double[][][] data = new double[][][] {query(fsm, true, -5.0), query(fsm, false, -4.0)};
    // Lays scratch inputs and then scratch outputs end to end: element 3 of each row becomes the
    // running total, so inputs of 2x2 and 1x3 get offsets 0 and 4 and the next starts at 7.
    int index = 0;
    for (int ii = 0; ii < data.length; ii++) {
      for (int jj = 0; jj < data[ii].length; jj++) {
        data[ii][jj][3] = index;
        index += (int) (data[ii][jj][1] * data[ii][jj][2]);
      }
    }
  }


  /**
   * Calculates the scatch offset for the specified parameter.
   *
   * @param fsm The owning Fsm.
   * @param text The parameter whose offset is to be found.
   */
  public static int calculateScratchOffset(FsmEmulator fsm, String text) {
    // Picks a scratch offset for a name such as "gain[2x3]" or "gain(12)". An explicit "(n)" wins;
    // otherwise a scratch input or output with that name gives its offset; otherwise a gap among
    // the occupied (offset, size) slots is chosen: before the first, between two, or after the
    // last. With slots (4, 2) and (10, 3), a size of 3 gets 0 and a size of 4 gets 13; no slots
    // gives 0.
    int offset = 0;

    // parse the dimension.
    int[] idx = {text.indexOf("("), text.indexOf(")"), text.indexOf("["), text.indexOf("]")};
    // The name ends at "[" if present, otherwise at "(".
    String name = (idx[2] >= 0) ? text.substring(0, idx[2]).trim() : (idx[0] >= 0) ? text.substring(0, idx[0]).trim() : text;
    int[] dim = new int[] {1, 1};
    if (idx[2] >= 0 && idx[3] >= 0) {
      try {
        String sub = text.substring(idx[2] + 1, idx[3]).trim();
        StringTokenizer nzer = new StringTokenizer(sub, "xX");
        dim[0] = Integer.parseInt(nzer.nextToken().trim());
        dim[1] = Integer.parseInt(nzer.nextToken().trim());
      }
      catch (Exception ex) {
      }
    }

    // parse out the array offset from the name.
    if (idx[0] >= 0 && idx[1] >= 0) {
      offset = Integer.parseInt(text.substring(idx[0] + 1, idx[1]).trim());
    }
    else {

      // check if there was a specified on in the repository.
      HashMap names = getScratchNames(fsm);
      if (names.containsKey(name)) {
        offset = ((Integer) names.get(name)).intValue();
      }
      else {

        // get scratch available slots.
        Vector slots = getScratchSlots(fsm);
        for (int ii = 0; ii < slots.size(); ii++) {
          int[] in = (int[]) slots.get(ii);
        }

        // check if we can append to beginning of pool.
        boolean found = false;
        // The gap before the first slot must be strictly larger than the size needed.
        if (!found && slots.size() > 0) {
          int[] elem = (int[]) slots.firstElement();
          found = dim[0] * dim[1] < elem[0];
          offset = (found) ? 0 : offset;
        }

        // check if we can fit in between any slots.
        for (int ii = 0; !found && ii < slots.size() - 1; ii++) {
          int[][] elem = new int[][] {(int[]) slots.get(ii), (int[]) slots.get(ii + 1)};
          found = ((elem[0][0] + elem[0][1] < elem[1][0]) && (elem[0][0] + elem[0][1] + dim[0] * dim[1] < elem[1][0]));
          offset = (found) ? elem[0][0] + elem[0][1] : offset;
        }

        // get the final scratch occupied slot and append to the end.
        if (!found && slots.size() > 0) {
          int[] elem = (int[]) slots.lastElement();
          offset = elem[0] + elem[1];
        }
      }
    }
    return offset;
  }


  /**
   * Gets a hashmap of scratch names and their scratch offsets from the scratch
   * repository entries.
   *
   * @param fsm The owning Fsm.
   * @return A HashMap of names to scratch offsets.
   */
  public static HashMap getScratchNames(FsmEmulator fsm) {
    // Outputs are added after inputs, so an output sharing an input's trimmed name replaces its
    // offset.
    HashMap map = new HashMap();

    // query repository entries.
    Object[][] data = new Object[][] {queryObject(fsm, true, -5.0), queryObject(fsm, false, -4.0)};
    for (int ii = 0; ii < data.length; ii++) {
      for (int jj = 0; jj < data[ii].length; jj++) {
        if (ii == 0) {
          FsmInput input = (FsmInput) data[ii][jj];
          map.put(input.getName().trim(), new Integer((int) input.getSourceInfo(3)));
        }
        else {
          FsmOutput output = (FsmOutput) data[ii][jj];
          map.put(output.getName().trim(), new Integer((int) output.getDestinationInfo(3)));
        }
      }
    }
    return map;
  }


  /**
   * Gets a Vector containing the sizes for a particular Fsm.
   *
   * @param fsm The owning Fsm.
   * @return A Vector containing the size information.
   */
  public static Vector getScratchSlots(FsmEmulator fsm) {
    // Returns {offset, size} pairs of scratch inputs and outputs, ordered by offset through add.
    Vector map = new Vector();

    // query repository entries.
    double[][][] data = new double[][][] {query(fsm, true, -5.0), query(fsm, false, -4.0)};
    for (int ii = 0; ii < data.length; ii++) {
      for (int jj = 0; jj < data[ii].length; jj++) {
        int[] add = new int[] {(int) data[ii][jj][3], (int) (data[ii][jj][1] * data[ii][jj][2])};
        map = add(map, add);
      }
    }
    return map;
  }


  /**
   * Adds a new size element to the sorted Vector.
   *
   * @param map The sorted Vector of scratch size elements.
   * @param data The size element to add.
   */
  public static Vector add(Vector map, int[] data) {
    // Builds and returns a new Vector, leaving map unchanged; when no element has a larger offset,
    // data goes at the end.
    Vector sort = new Vector();
    Object[] elem = map.toArray();
    boolean isAdded = false;
    for (int ii = 0; elem != null && ii < elem.length; ii++) {
      int[] in = (int[]) elem[ii];
      if (!isAdded && in[0] > data[0]) {
        isAdded = true;
        sort.add(data);
      }
      else {
        sort.add(in);
      }
    }
    if (!isAdded) {
      sort.add(data);
    }
    return sort;
  }


  /**
   * Removes any array designation in a parameter name.
   */
  public static String trim(String text) {
    // Cuts the text at the first of "(", ")", "[", "]" or ",", so "gain[2x3]" gives "gain"; null
    // gives "".
    String trim = (text == null) ? "" : text.trim();
    if (!"".equals(trim) && trim != null) {
      int min = trim.length();
      String[] idx = new String[] {"(", ")", "[", "]", ","};
      for (int ii = 0; ii < idx.length; ii++) {
        int jj = trim.indexOf(idx[ii]);
        if (jj >= 0) {
          min = Math.min(jj, min);
        }
      }
      trim = trim.substring(0, min).trim();
    }
    return trim;
  }


  /**
   * Parses any data objects into text.
   */
  public static String parseData(boolean isServerDriven, String text, int index, double[] data) {

    // get output to print.
    String parse = new String(text);
    // Replaces each "%" marker of count and letter with count values taken from data starting at
    // index and advancing across markers: c writes chars with no separator, s, i, f and d write
    // short, int, float and double values each after a space. Not server driven, the data position
    // itself is written instead. "x%2i" over {7, 8} gives "x 7 8"; text without "%" comes back as
    // is.
    int nn = index;
    StringBuffer buffer = new StringBuffer();

    // skip parsing.
    if (parse.indexOf("%") == -1) {
      return parse;
    }

    // parse the correct amount of data.
    try {
      char[] array = text.toCharArray();

      // search the string.
      for (int ii = 0; ii < array.length;) {

        // get to the first "%".
        if (array[ii] != '%') {
          buffer.append("" + array[ii++]);
        }

        // find the subsequent data definitions.
        else {
          // The count digits are required: a marker without them fails to parse, and the whole
          // text comes back unchanged after a printed stack trace.
          Vector find = find(array, ii + 1);
          int idx = Integer.parseInt((String) find.get(0));
          int num = Integer.parseInt((String) find.get(1));
          int typ = Integer.parseInt((String) find.get(2));

          // get the data and convert to text.
          for (int jj = 0; jj < num; jj++) {
            double dat = (isServerDriven) ? data[nn] : nn;
            String txt = (typ == 1) ? "" : " ";
            switch (typ) {
              case 1:
                txt += (char) dat;
                break;
              case 2:
                txt += (short) dat;
                break;
              case 3:
                txt += (int) dat;
                break;
              case 4:
                txt += (float) dat;
                break;
              case 5:
                txt += dat;
                break;
            }

            // append the text.
            char[] arr = txt.toCharArray();
            for (int kk = 0; kk < arr.length; kk++) {
              buffer.append("" + arr[kk]);
            }
            nn++;
          }
          ii = idx;
        }
      }
      parse = buffer.toString();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return parse;
  }


  /**
   * Searches from index in the array for a data marker.
   *
   * @param array The array to search.
   * @param index The index to start and find typically the value after the "%".
   */
  private static Vector find(char[] array, int index) {
    // Collects the digits after "%" and returns {index just past the type letter, the digit text,
    // the letter's type code}; for "%12f" starting at the 1 this gives 4, "12" and 4. Digits
    // running to the end of the array give an empty result.
    Vector find = new Vector();
    try {
      boolean found = true;
      String num = "";
      int idx = index;
      for (int ii = index; found && ii < array.length; ii++) {
        String txt = "" + array[ii];
        found = array[ii] >= '0' && array[ii] <= '9';
        num += (found) ? txt : "";
        idx = (found) ? ii : idx;
      }
      if (!found) {
        find.add("" + (idx + 2));
        find.add(num);
        find.add("" + types(array[idx + 1]));
      }
    }
    catch (Exception ex) {
    }
    return find;
  }


  /**
   * Gets the type describing the data to convert.
   *
   * 1. "c" - character,
   * 2. "s" - 16 bit integer,
   * 3. "i" - 32 bit integer,
   * 4. "f" - 32 bit floating point,
   * 5. "d" - 64 bit floating point.
   *
   * @param ctype The index character of the type.
   */
  private static int types(char ctype) {
    // Any other letter gives 0, which parseData writes as a lone space per value.
    int type = 0;
    char[] types = new char[] {'c', 's', 'i', 'f', 'd'};
    boolean found = false;
    for (int ii = 0; ii < types.length; ii++) {
      found = ("" + ctype).equals("" + types[ii]);
      type = (found) ? ii + 1 : type;
    }
    return type;
  }


  /**
   * Make sure the bytes have an even size.
   *
   * @param bytes The bytes to fix.
   */
  private static byte[] pad(byte[] bytes) {
    // Appends a zero byte to an odd-length array, so 5 bytes become 6; even-length or null input
    // comes back as is.
    boolean doPad = (bytes != null && bytes.length % 2 == 1);
    byte[] padded = bytes;

    // pad with a zero as the last byte.
    if (doPad) {
      padded = new byte[bytes.length + 1];
      for (int ii = 0; ii < bytes.length; ii++) {
        padded[ii] = bytes[ii];
      }
    }
    return padded;
  }


  /**
   * Sets the User Input properties.
   *
   * @param display The end-user display.
   * @param job The job handle.
   */
  public static void setUserInputs(FsmDisplay display, Object job) {
    // Only inputs with a 1 in the first unused entry are sent, and only when their first widget
    // array holds a non-zero value; an all-zero or absent array is skipped. A failing send skips
    // that input alone.
    try {
      // get any altered user inputs.
      for (int ii = 0; ii < display.getNinputs(); ii++) {
        FsmDisplay.UserInput input = display.getUserInput(ii);

        // send the command only if the unused array has a 1.
        if (input.getUnused()[0] == 1) {
          boolean isZero = true;
          double[] data = (double[]) input.getWidgits().get(0);

          // if any non 0 exists send.
          for (int jj = 0; isZero && data != null && jj < data.length; jj++) {
            isZero = (data[jj] == 0.0);
          }
          if (!isZero) {
            try {
              input.setData(data);
              input.send(job);
            }
            catch (Exception ex1) {
            }
          }
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * XmlRpc holder.
   */
  public static class XmlRpc {
    /**
     * Tag names for XmlRpc arguments, written "<<#name#>>" before each argument's text and matched
     * against the lowercased text; a name's position is the type code objects and object switch
     * on.
     */
    public static String[] TYPES = new String[] {"byte", "short", "int", "float", "double", "char[]", "short[]", "int[]", "float[]", "double[]", "string", "byte()[]", "short()[]", "integer()[]", "float()[]", "double()[]", "string[]"};
    public int typecode = 1;
    public int[] unused = new int[16];
    public int type = 0;
    public int nRows = 1;
    public int nCols = 1;
    public int offset = 0;
    public int nValues = 0;
    public String url = "xmlrpc.example/xmlrpc/Accelerator";
    public String function = "getReading";
    public String inputs = "<<#String#>>M:OUTTMP";

    /**
     * Constructs an XmlRpc object.
     */
    public XmlRpc(int type) {
      this.type = type;
    }

    /**
     * Compresses the Xmlrpc.
     */
    public double[] compress() {

      // convert to characters.
      char[][] values = new char[][] {url.toCharArray(), function.toCharArray(), inputs.toCharArray()};

      // create and compress.
      double[] data = new double[values[0].length + values[1].length + values[2].length + 25];
      // Layout: type, rows, cols, offset, nValues, typecode, 16 unused values, then url, function
      // and inputs each as a length followed by one char per double; the 22 header values and 3
      // lengths make the + 25.
      data[0] = type;
      data[1] = nRows;
      data[2] = nCols;
      data[3] = offset;
      data[4] = nValues;
      data[5] = typecode;
      for (int ii = 0; ii < 16; ii++) {
        data[ii + 6] = unused[ii];
      }

      // count for the data.
      int nn = 22;
      for (int ii = 0; ii < values.length; ii++) {
        data[nn++] = values[ii].length;
        for (int jj = 0; jj < values[ii].length; jj++) {
          data[nn++] = values[ii][jj];
        }
      }
      return data;
    }

    /**
     * Expands from an original compression.  See Method
     * compress.
     *
     * @param data The data to expand from.
     * @param index The offset in the data to start.
     */
    public int expand(double[] data, int index) {

      // get header.
      typecode = (int) data[index++];
      // Reads typecode, the 16 unused values, type, rows, cols, offset and nValues, then three
      // length-prefixed strings, and returns the index just past the last char, which callers use
      // to measure the record.
      for (int ii = 0; ii < 16; ii++) {
        unused[ii] = (int) data[index++];
      }
      type = (int) data[index++];
      nRows = (int) data[index++];
      nCols = (int) data[index++];
      offset = (int) data[index++];
      nValues = (int) data[index++];

      // get url.
      int len = (int) data[index++];
      char[] array = new char[len];
      for (int ii = 0; ii < len; ii++) {
        array[ii] = (char) data[index++];
      }
      url = new String(array);

      // get function
      len = (int) data[index++];
      array = new char[len];
      for (int ii = 0; ii < len; ii++) {
        array[ii] = (char) data[index++];
      }
      function = new String(array);

      // get inputs.
      len = (int) data[index++];
      array = new char[len];
      for (int ii = 0; ii < len; ii++) {
        array[ii] = (char) data[index++];
      }
      inputs = new String(array);
      return index;
    }

    /**
     * Converts the xmlrpc to text.
     */
    @Override
    public String toString() {
      // Joins the trimmed url, function and inputs with single spaces, the form parse splits
      // again.
      return url.trim() + " " + function.trim() + " " + inputs.trim();
    }

    /**
     * Parses a string into the xml compressed form.
     *
     * @param text The XmlRpc as text.
     */
    public int parse(String text) {

      // fill in variables.
      if (text == null) {
        return compress().length;
      }
      // The first token becomes url, the second function, and the rest are joined into inputs each
      // followed by a space; the encoded length is returned. Null text keeps the current fields.
      StringTokenizer nzer = new StringTokenizer(text, " ");
      int nn = 0;
      url = "";
      function = "";
      inputs = "";
      while (nzer.hasMoreTokens()) {
        String token = nzer.nextToken().trim();
        if (nn == 0) {
          url = token;
        }
        else if (nn == 1) {
          function = token;
        }
        else {
          inputs = inputs.concat(token + " ");
        }
        nn++;
      }
      return compress().length;
    }

    /**
     * Parses the text version into an xml-parsed vector of parameters.
     *
     * @param isServerDriven Flag for whether to use the data (if true) or the offset (if ! true).
     * @param offset The offset to get data from.
     * @param data The data to use if isServerDriven is true (else ignore).
     */
    public Vector parseXmlRpc(boolean isServerDriven, int offset, double[] data) {
      // Fills %-markers from data, or with positions when not server driven, before parsing; then
      // inputs is split at each type tag and the text up to the next tag becomes one argument
      // converted by objects. "<<#int#>>5 <<#double#>>1 2" yields the int 5 and an array of the
      // doubles 1.0 and 2.0.
      parse(FsmDefinitions.parseData(isServerDriven, toString(), offset, data));
      Vector input = new Vector();
      try {
        String text = new String(inputs);
        int[] index = new int[] {-1, -1, -1};
        boolean isEnded = false;
        while (!isEnded) {

          // find the new entry.
          int[] find = find(text);

          // found new entry and its first.
          if (find[0] >= 0 && index[0] == -1) {
            index[0] = find[0];
            index[1] = find[1];
            index[2] = find[2];
            text = text.substring(find[1]);
          }

          // found new entry and subsequent, so add the last entry.
          else if (find[0] >= 0) {
            String param = inputs.substring(index[1], index[1] + find[0]);
            input.add(objects(index[2], param));
            index[0] = index[1] + find[0];
            index[1] += find[1];
            index[2] = find[2];
            text = text.substring(find[1]);
          }

          // no new entry, so end.
          else if (index[0] == -1) {
            isEnded = true;
          }

          // no new entry but prior, so end.
          else {
            isEnded = true;
            String param = inputs.substring(index[1]);
            input.add(objects(index[2], param));
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      return input;
    }

    /**
     * Finds the type of input.
     *
     * @param text The String to search.
     */
    private int[] find(String text) {
      // Returns {start, end, type index} of the earliest tag in the text, or three -1 values when
      // there is none.
      int[] index = new int[] {-1, -1, -1};
      for (int ii = 0; ii < TYPES.length; ii++) {
        String type = "<<#" + TYPES[ii] + "#>>";
        int idx = text.toLowerCase().indexOf(type);
        if (idx >= 0 && (index[0] == -1 || idx < index[0])) {
          index[0] = idx;
          index[1] = index[0] + type.length();
          index[2] = ii;
        }
      }
      return index;
    }

    /**
     * Converts the inputs into an object.
     *
     * @param type The data type that is associated with the inputs
     * @param text The data as text.
     */
    private Object objects(int type, String text) {
      // Type 10 returns the text as given; one token of a type below 5 returns that value alone,
      // and anything else returns an Object array with one converted entry per space-separated
      // token.
      StringTokenizer nzer = new StringTokenizer(text, " ");
      Object[] objs = new Object[nzer.countTokens()];
      int ii = 0;
      while (nzer.hasMoreTokens()) {
        String token = nzer.nextToken().trim();
        objs[ii] = object(type, token);
        ii++;
      }

      // return the sub-objects.
      Object obj = (type == 10) ? "" : null;
      for (int ii1 = 0; type == 10 && ii1 < objs.length; ii1++) {
        String add = (ii1 < objs.length - 1) ? " " : "";
        obj = (String) obj + (String) objs[ii1] + add;
      }
      return (type == 10) ? text : ((objs.length == 1 && type < 5) ? objs[0] : objs);
    }

    /**
     * Converts a text value into an object of the given type.
     *
     * @param type The data type that is associated with the inputs
     * @param text The data as text.
     */
    private Object object(int type, String text) {
      // Codes 0 to 9 yield primitive values boxed as Byte, Short, Integer, Float or Double, with n
      // and n + 5 parsed alike; 11 to 15 build the wrapper objects directly; 10 keeps the text;
      // any other code, such as 16, returns a plain Object. Bad numbers throw
      // NumberFormatException.
      Object object = new Object();
      switch (type) {
        // scalars.

        case 5:
        case 0:
          object = new Byte(text).byteValue();
          break;
        case 6:
        case 1:
          object = new Short(text).shortValue();
          break;
        case 7:
        case 2:
          object = new Integer(text).intValue();
          break;
        case 8:
        case 3:
          object = new Float(text).floatValue();
          break;
        case 9:
        case 4:
          object = new Double(text).doubleValue();
          break;

        // strings.

        case 10:
          object = new String(text);
          break;

        // arrays.

        case 11:
          object = new Byte(text);
          break;
        case 12:
          object = new Short(text);
          break;
        case 13:
          object = new Integer(text);
          break;
        case 14:
          object = new Float(text);
          break;
        case 15:
          object = new Double(text);
          break;
      }
      return object;
    }

    /**
     * Converts an XmlRpc to its paramer types and values.
     *
     * @return The list of pairs (type code plus parameter text).
     */
    public Vector query() {
      // Makes the same tag walk as parseXmlRpc but without filling markers or converting,
      // returning each argument as {type index as text, raw argument text}.
      Vector query = new Vector();
      try {
        String text = new String(inputs);
        int[] index = new int[] {-1, -1, -1};
        boolean isEnded = false;
        while (!isEnded) {

          // find the new entry.
          int[] find = find(text);

          // found new entry and its first.
          if (find[0] >= 0 && index[0] == -1) {
            index[0] = find[0];
            index[1] = find[1];
            index[2] = find[2];
            text = text.substring(find[1]);
          }

          // found new entry and subsequent, so add the last entry.
          else if (find[0] >= 0) {
            String param = inputs.substring(index[1], index[1] + find[0]);
            String[] add = new String[] {"" + index[2], param};
            query.add(add);
            index[0] = index[1] + find[0];
            index[1] += find[1];
            index[2] = find[2];
            text = text.substring(find[1]);
          }

          // no new entry, so end.
          else if (index[0] == -1) {
            isEnded = true;
          }

          // no new entry but prior, so end.
          else {
            isEnded = true;
            String param = inputs.substring(index[1]);
            String[] add = new String[] {"" + index[2], param};
            query.add(add);
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      return query;
    }

    /**
     * Converts an Object result into a double array.
     *
     * @param result The Xmlrpc result.
     */
    public static double[] data(Object result) {
      // Delegates to Conversions.convertObjectToDoubles.
      return Conversions.convertObjectToDoubles(result);
    }

  }


	//***********************************************************************
	// Stores an ACL run request: copies its fields to and from a string array and a double
	// array, renders and parses a tagged text form, and marshals itself through the server interface.
	//***********************************************************************
	public static class RunAcl {

		//***********************************************************************
		public static String[] OPERATIONS = new String[] {
			"Execute code",
			"Execute Database",
    		"Execute File",
		};

	    public int typecode = 1;  //typecode is inserted here before compressing
	    
	    public int[] unused = new int[16];
	    
	    public int type = 0;
	    public int nRows = 1;
	    public int nCols = 1;
	    public int offset = 0;
	    public int nValues = 0;
	    public int operation = 0;                     // 0:execute code, 1:execute database, 2:execute file
	    public String nodeFrom = "DCE09";
	    public String taskFrom = "FSMACL";
	    public String nodeTo = "CENTRA";
	    public String taskTo = "ACLD";
	    public String defaultDataEvent = "";
	    public boolean noStaleErrors = false;         // true:suppress errors
	    public boolean handleArrayDevices = false;
	    public boolean noSettings = true;
	    public boolean isPersistent = false;
	    public boolean wantImmediateReply = false;
	    public String substituteDevices[] = new String[0];  // devices specified in the acl program
	    public String substituteStrings[] = new String[0];  // substitute these strings for the devices
	    public String returnSymbols[] = new String[0];
	    public String ACLCode = "read M:OUTTMP"; 

	    //*************************************************
	    public int getLength() {
			// Size of the compressed form: 32 covers 7 header values, 16 unused values, 5 flags, 3
			// list counts and the code length; each of the 5 names and each list entry takes 80
			// chars, and the code one double per char.
			return 32 + (5 + substituteDevices.length + substituteStrings.length + returnSymbols.length)*80 + (ACLCode.toCharArray()).length;
	    }

	    //*************************************************
	    public RunAcl(int type) {this.type = type;}

	    //*************************************************
	    public String[] getContents() {
	    	// Positions 13 to 15 hold the three lists joined with trailing spaces, and setContents
	    	// splits them on spaces, so an entry must contain no spaces to come back as one entry.
	    	String contents[] = new String[] {
	    			nodeFrom, taskFrom, nodeTo, taskTo,
	    			""+offset, ""+nValues, ""+operation,
	    			""+defaultDataEvent, ""+noStaleErrors,
	    			""+handleArrayDevices, ""+noSettings,
	    			""+isPersistent, ""+wantImmediateReply,
	    			"", "", "",
	    			ACLCode		
	    	};
	    	for(int ii=0; ii<substituteDevices.length; ii++) contents[13] += substituteDevices[ii] + " ";
	    	for(int ii=0; ii<substituteStrings.length; ii++) contents[14] += substituteStrings[ii] + " ";
	    	for(int ii=0; ii<returnSymbols.length; ii++) contents[15] += returnSymbols[ii] + " ";
	    	return contents;
	    }
	    
	    //*************************************************
	    public void setContents(String[] contents) {
	    	nodeFrom = contents[0];
	    	taskFrom = contents[1];
	    	nodeTo = contents[2];
	    	taskTo = contents[3];
	    	offset = Integer.parseInt(contents[4].trim());
	    	nValues = Integer.parseInt(contents[5].trim());
	    	operation = Integer.parseInt(contents[6].trim());
	    	defaultDataEvent = contents[7];
	    	noStaleErrors = Boolean.parseBoolean(contents[8].trim());
			handleArrayDevices = Boolean.parseBoolean(contents[9].trim());
			noSettings = Boolean.parseBoolean(contents[10].trim());
			isPersistent = Boolean.parseBoolean(contents[11].trim());
			wantImmediateReply = Boolean.parseBoolean(contents[12].trim());
			
			// An empty list field keeps the current array rather than clearing it.
			if(!"".equals(contents[13].trim())) {
				StringTokenizer nzer = new StringTokenizer(contents[13].trim(),  " ");
				substituteDevices = new String[nzer.countTokens()];
				for(int ii=0; nzer.hasMoreTokens(); ) substituteDevices[ii++] = nzer.nextToken().trim();
			}
			
			if(!"".equals(contents[14].trim())) {
				StringTokenizer nzer = new StringTokenizer(contents[14].trim(),  " ");
				substituteStrings = new String[nzer.countTokens()];
				for(int ii=0; nzer.hasMoreTokens(); ) substituteStrings[ii++] = nzer.nextToken().trim();
			}

			if(!"".equals(contents[15].trim())) {
				StringTokenizer nzer = new StringTokenizer(contents[15].trim(),  " ");
				returnSymbols = new String[nzer.countTokens()];
				for(int ii=0; nzer.hasMoreTokens(); ) returnSymbols[ii++] = nzer.nextToken().trim();
			}
	    	
	    	ACLCode = contents[16];
	    }
	    
	    //*************************************************
	    // The expand complements the compress.
	    //*************************************************
	    public int expand(int nData, double[] data) {
			// Names and list entries are fixed 80-char blocks, so trimming strips the space
			// padding along with any leading or trailing spaces of the value. A short array prints
			// a stack trace and returns the index reached.
			try {
			    int size = 0;
			    char[] array = new char[80];
			    type = (int) data[nData++];
			    nRows = (int) data[nData++];
			    nCols = (int) data[nData++];
			    offset = (int) data[nData++];
			    nValues = (int) data[nData++];
			    operation = (int) data[nData++];
			    typecode = (int) data[nData++];
			    for(int ii=0; ii<16; ii++) unused[ii] = (int) data[nData++];
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; nodeFrom = (new String(array)).trim();
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; taskFrom = (new String(array)).trim();
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; nodeTo = (new String(array)).trim();
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; taskTo = (new String(array)).trim();
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; defaultDataEvent = (new String(array)).trim();
			    noStaleErrors = data[nData++] > 0;
			    handleArrayDevices = data[nData++] > 0;
			    noSettings = data[nData++] > 0;
			    isPersistent = data[nData++] > 0;
			    wantImmediateReply = data[nData++] > 0;
			    
			    size = (int) data[nData++];
			    substituteDevices = new String[size];
			    for(int ii=0; ii<size; ii++) {
			    	for(int jj=0; jj<80; jj++) array[jj] = (char) data[nData++];
			    	substituteDevices[ii] = (new String(array)).trim();
			    }
			    
			    size = (int) data[nData++];
			    substituteStrings = new String[size];
			    for(int ii=0; ii<size; ii++) {
			    	for(int jj=0; jj<80; jj++) array[jj] = (char) data[nData++];
			    	substituteStrings[ii] = (new String(array)).trim();
			    }
			    
			    size = (int) data[nData++];
			    returnSymbols = new String[size];
			    for(int ii=0; ii<size; ii++) {
			    	for(int jj=0; jj<80; jj++) array[jj] = (char) data[nData++];
			    	returnSymbols[ii] = (new String(array)).trim();
			    }
			    
			    size = (int) data[nData++];
			    array = new char[size];
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++];
			    ACLCode = (new String(array)).trim();
		}catch(Exception ex) {
		    ex.printStackTrace();
		}
		return nData;
	    }
	    
	    //*************************************************
	    public double[] compress() {
			int nData = 0;
			// Names and list entries are padded with spaces (32.0) to 80 chars, and longer ones
			// are cut at 80; only the code is written at its full length.
			double[] data = new double[getLength()];
			try {
			    char[] array = null;
			    data[nData++] = type;
			    data[nData++] = nRows;
			    data[nData++] = nCols;
			    data[nData++] = offset;
			    data[nData++] = nValues;
			    data[nData++] = operation;
			    data[nData++] = typecode;
			    for(int ii=0; ii<16; ii++) data[nData++] = unused[ii];
			    array = nodeFrom.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    array = taskFrom.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    array = nodeTo.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    array = taskTo.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    array = defaultDataEvent.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    data[nData++] = noStaleErrors ? 1 : 0;
			    data[nData++] = handleArrayDevices ? 1 : 0;
			    data[nData++] = noSettings ? 1 : 0;
			    data[nData++] = isPersistent ? 1 : 0;
			    data[nData++] = wantImmediateReply ? 1 : 0;
			    
			    data[nData++] = substituteDevices == null ? 0 : substituteDevices.length;
			    for(int ii=0; substituteDevices != null && ii<substituteDevices.length; ii++) {array = substituteDevices[ii].toCharArray(); for(int jj=0; jj<80; jj++) data[nData++] = jj < array.length ? array[jj] : 32.0;}
			    
			    data[nData++] = substituteStrings == null ? 0 : substituteStrings.length;
			    for(int ii=0; substituteStrings != null && ii<substituteStrings.length; ii++) {array = substituteStrings[ii].toCharArray(); for(int jj=0; jj<80; jj++) data[nData++] = jj < array.length ? array[jj] : 32.0;}
			    
			    data[nData++] = returnSymbols == null ? 0 : returnSymbols.length;
			    for(int ii=0; returnSymbols != null && ii<returnSymbols.length; ii++) {array = returnSymbols[ii].toCharArray(); for(int jj=0; jj<80; jj++) data[nData++] = jj < array.length ? array[jj] : 32.0;}
			    
			    array = ACLCode.toCharArray(); data[nData++] = array.length; for(int ii=0; ii<array.length; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			}catch(Exception ex) {
			    ex.printStackTrace();
			}
			return data;
	    }
	    
	    //*************************************************
		@Override
		public String toString() {
			// Writes each field as [NAME]value[/NAME] on its own line, in find order; list fields
			// write one tagged line per entry and nothing when empty.
			String eol = "\n";
			StringBuffer buffer = new StringBuffer();
			String find[] = new String[] {
				"NODEFROM", "TASKFROM", "NODETO", "TASKTO",
				"OFFSET", "NVALUES", "OPERATION",
				"ACLCODE", "DEFAULTDATAEVENT", 
				"NOSTALEERRORS", "HANDLEARRAYDEVICES", "NOSETTINGS",
				"ISPERSISTENT", "WANTIMMEDIATEREPLY",
				"SUBSTITUTEDEVICES", "SUBSTITUTESTRINGS", "RETURNSYMBOLS",
			};
			
			for(int ii=0; ii<find.length; ii++) {
				String start = "[" + find[ii] + "]";
				String end = "[/" + find[ii] + "]";
				String add = "";
				switch(ii) {
				case 0:	add = start + nodeFrom + end;	break;
				case 1:	add = start + taskFrom + end;	break;
				case 2:	add = start + nodeTo + end;	break;
				case 3:	add = start + taskTo + end;	break;
				case 4:	add = start + offset + end;	break; 
				case 5:	add = start + nValues + end;	break;
				case 6:	add = start + operation + end;	break;
				case 7:	add = start + ACLCode + end;	break;
				case 8:	add = start + defaultDataEvent + end;	break;
				case 9:	add = start + noStaleErrors + end;	break;
				case 10: add = start + handleArrayDevices + end;	break;
				case 11: add = start + noSettings + end;	break;
				case 12: add = start + isPersistent + end;	break;
				case 13: add = start + wantImmediateReply + end;	break;
				case 14: for(int jj=0; jj<substituteDevices.length; jj++) add += start + substituteDevices[jj] + end + eol; break;
				case 15: for(int jj=0; jj<substituteStrings.length; jj++) add += start + substituteStrings[jj] + end + eol; break;
				case 16: for(int jj=0; jj<returnSymbols.length; jj++) add += start + returnSymbols[jj] + end + eol; break;
				};
				if(!"".equals(add)) buffer.append(add + eol);
			}
			return buffer.toString();
		}
		
		//**************************************************************************************
		public void parse(String text) {
			// Every occurrence of each tag is read: scalar fields keep the last non-empty one,
			// list fields collect all non-empty ones in order and replace the lists even when none
			// are found. Null or empty text changes nothing.
			try {
				if(text == null || "".equals(text)) return;
				
				Vector data[] = new Vector[] {new Vector(), new Vector(), new Vector(),};
				String find[] = new String[] {
					"NODEFROM", "TASKFROM", "NODETO", "TASKTO",
					"OFFSET", "NVALUES", "OPERATION",
					"ACLCODE", "DEFAULTDATAEVENT", 
					"NOSTALEERRORS", "HANDLEARRAYDEVICES", "NOSETTINGS",
					"ISPERSISTENT", "WANTIMMEDIATEREPLY",
					"SUBSTITUTEDEVICES", "SUBSTITUTESTRINGS", "RETURNSYMBOLS",
				};
					
				for(int ii=0; ii<find.length; ii++) {
					String start = "[" + find[ii] + "]";
					String end = "[/" + find[ii] + "]";
					int count = FsmDefinitions.count(text, start);
					for(int nth=1; nth<=count; nth++) {
						String found = "";
						// Takes the text between the nth start tag and the first end tag after it.
						try{found = FsmDefinitions.getSubString(text, start.length(), start, nth, 1, end, 1);}catch(Exception ex1){}
						int sel = "".equals(found) ? -1 : ii; 
						switch(sel) {
						case 0:	nodeFrom = found;	break;
						case 1:	taskFrom = found;	break;
						case 2:	nodeTo = found;	break;
						case 3:	taskTo = found;	break;
						case 4:	offset = Integer.parseInt(found);	break; 
						case 5:	nValues = Integer.parseInt(found);	break;
						case 6:	operation = Integer.parseInt(found);	break;
						case 7:	ACLCode = found;	break;
						case 8:	defaultDataEvent = found;	break;
						case 9:	noStaleErrors = Boolean.parseBoolean(found);	break;
						case 10: handleArrayDevices = Boolean.parseBoolean(found);	break;
						case 11: noSettings = Boolean.parseBoolean(found);	break;
						case 12: isPersistent = Boolean.parseBoolean(found);	break;
						case 13: wantImmediateReply = Boolean.parseBoolean(found);	break;
						case 14: data[0].add(found);	break;
						case 15: data[1].add(found);	break;
						case 16: data[2].add(found);	break;
						};	
					}				
				}
				
				substituteDevices = new String[data[0].size()];
				for(int ii=0; ii<substituteDevices.length; ii++) substituteDevices[ii] = (String) data[0].get(ii);

				substituteStrings = new String[data[1].size()];
				for(int ii=0; ii<substituteStrings.length; ii++) substituteStrings[ii] = (String) data[1].get(ii);

				returnSymbols = new String[data[2].size()];
				for(int ii=0; ii<returnSymbols.length; ii++) returnSymbols[ii] = (String) data[2].get(ii);

					
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
	    //*************************************************
		public byte[] compressBytes() {
			byte[] bytes = new byte[0];
			try {
				// The server marshals this object under "MarshalAcl", and an odd-length result
				// gets a zero pad byte; any failure gives an empty array.
				bytes = (byte[]) FsmEmulator.serverInterface.execute("MarshalAcl", this);
				bytes = FsmDefinitions.pad(bytes);
				
			}catch(Exception ex) {ex.printStackTrace();}
			return bytes;
		}
		

	    
	}


	/**
	 * The RunAcnet class holds an ACNET message definition.
	 * The expand method restores the fields from an array of double values,
	 * the compress method writes them to such an array.
	 */
	public static class RunAcnet {
		
		public int typecode = 1;
		public int[] unused = new int[16];
		
		public int type = 0;
		public int nRows = 1;
		public int nCols = 1;
		public String nodeFrom = "DCE09";
		public String taskFrom = "FSMACN";
		public String nodeTo   = "CENTRA";
		public String taskTo   = "STATES";
		public int offset  = 0x0;
		public int nValues = 0;
		public int timeout = 1000;
		public boolean isUsm  = false;
		public boolean isMult = false;
		public boolean isTout = false;
		public boolean isMout = false;
		public String message = "%iFsmSet";
		
		public RunAcnet(int type) {
			this.type = type;
		}
		
		public String[] getContents() {
			String[] contents = {nodeFrom, taskFrom, nodeTo, taskTo, "" + offset, "" + nValues, "" + timeout, "" + isUsm, "" + isMult, "" + isTout, "" + isMout, message};
			return contents;
		}
		
		public void setContents(String[] contents) {
			nodeFrom = contents[0];
			taskFrom = contents[1];
			nodeTo   = contents[2];
			taskTo   = contents[3];
			offset   = Integer.parseInt(contents[4].trim());
			nValues  = Integer.parseInt(contents[5].trim());
			timeout  = Integer.parseInt(contents[6].trim());
			isUsm    = Boolean.parseBoolean(contents[7].trim());
			isMult   = Boolean.parseBoolean(contents[8].trim());
			isTout   = Boolean.parseBoolean(contents[9].trim());
			isMout   = Boolean.parseBoolean(contents[10].trim());
			message  = contents[11];
		}

		/**
		 * Reads type, rows, cols, offset, nValues, timeout, four flags, typecode, 16 unused
		 * values, four 80-char names, then the message length and chars, the order compress
		 * writes; the returned index past the message serves getInputLength and getOutputLength as
		 * the record end.
		 */
		public int expand(int nData, double [] data) {
			
			try {
				int size = 0;
				char[] array = new char[80];
				
				    type = (int) data[nData++];
				   nRows = (int) data[nData++]; nCols = (int) data[nData++];
				  offset = (int) data[nData++]; nValues = (int) data[nData++]; timeout = (int) data[nData++];
				   isUsm = data[nData++] > 0.0; isMult = data[nData++] > 0.0; isTout = data[nData++] > 0.0; isMout = data[nData++] > 0.0;
				typecode = (int) data[nData++]; 
				for (int ii=0; ii<16; ii++) unused[ii] = (int) data[nData++]; 

				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++]; nodeFrom = new String(array).trim();
				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++]; taskFrom = new String(array).trim();
				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++];   nodeTo = new String(array).trim();
				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++];   taskTo = new String(array).trim();

				size = (int) data[nData++];
				array = new char[size];
				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++]; message = new String(array).trim();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return nData;
		}
		
		public double[] compress() {
			
			int nData = 0;
			// getLength sizes the array from the current message, so the array is exactly filled.
			double[] data = new double[ RunAcnet.this.getLength() ];
			
			try {
				char[] array = null;
			
				data[nData++]     =    type;
				data[nData++]     =   nRows; data[nData++] = nCols;
				data[nData++]     =  offset; data[nData++] = nValues; data[nData++] = timeout;
				data[nData++]     =   isUsm ? 1.0 : 0.0; data[nData++] = isMult ? 1.0 : 0.0; 
				data[nData++]     =   isTout ? 1.0 : 0.0; data[nData++] = isMout ? 1.0 : 0.0;
				data[nData++]     = typecode;
				for (int ii=0; ii<16; ii++)	data[nData++] = unused[ii];
				
				array = nodeFrom.toCharArray();
				for (int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;
				
				array = taskFrom.toCharArray();
				for (int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;

				array = nodeTo.toCharArray();
				for (int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;

				array = taskTo.toCharArray();
				for (int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;
				
				array = message.toCharArray();
				data[nData++] = array.length;
				for (int ii=0; ii<array.length; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;
			
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return data;
			
		}
		
		/**
		 * For an 8-character message the total is 11 + 16 + 320 + 1 + 8 = 356.
		 */
		public int getLength() {
			int length = 0;
			
			length += 11;                   // type, sizes, options and typecode
			length += 16;                   // int unused[16]
			length += 80 + 80 + 80 + 80;    // node and task names
			length += 1;                    // message size
			length += message.toCharArray().length;
			
			return length;
		}
		
		@Override
		public String toString() {
			
			String eol = "\n";
			StringBuffer buffer = new StringBuffer();
			
			// Unlike RunAcl, a tagged line is written for every field, one per line.
			String[] find = {"NODEFROM", "TASKFROM", "NODETO", "TASKTO", "OFFSET", "NVALUES", "TIMEOUT", "ISUSM", "ISMULT", "ISTOUT", "ISMOUT", "MESSAGE"};
			
			for (int ii=0; ii<find.length; ii++) {
				
				String start  = "[" + find[ii] + "]";
				String end    = "[/" + find[ii] + "]";
				String add    = "";
				
				switch (ii) {
					case 0: add = start + nodeFrom + end; break;
					case 1: add = start + taskFrom + end; break;
					case 2: add = start + nodeTo + end; break;
					case 3: add = start + taskTo + end; break;
					case 4: add = start + offset + end; break;
					case 5: add = start + nValues + end; break;
					case 6: add = start + timeout + end; break;
					case 7: add = start + isUsm + end; break;
					case 8: add = start + isMult + end; break;
					case 9: add = start + isTout + end; break;
					case 10: add = start + isMout + end; break;
					case 11: add = start + message + end; break;
				}
				
				buffer.append(add + eol);
			}
			
			return buffer.toString();
		}
		
		/**
		 * Only the first occurrence of each tag is read; a missing or empty one keeps the field,
		 * and a non-numeric value for a number field stops parsing with a printed stack trace.
		 */
		public void parse(String fullString) {

			try {
				if (fullString == null) return;
				if ("".equals(fullString)) return;
				
				String[] find = {"NODEFROM", "TASKFROM", "NODETO", "TASKTO", "OFFSET", "NVALUES", "TIMEOUT", "ISUSM", "ISMULT", "ISTOUT", "ISMOUT", "MESSAGE"};

				for (int ii=0; ii<find.length; ii++) {
					
					String start  = "[" + find[ii] + "]";
					String end    = "[/" + find[ii] + "]";
					String found  = "";
					try {
						found = FsmDefinitions.getSubString(fullString, start.length(), start, 1, 1, end, 1);
					} catch (Exception ignore) {
					}
					
					
					switch ("".equals(found) ? -1 : ii ) {
						case 0: nodeFrom = found; break;
						case 1: taskFrom = found; break;
						case 2: nodeTo = found; break;
						case 3: taskTo = found; break;
						case 4: offset = Integer.parseInt(found); break;
						case 5: nValues = Integer.parseInt(found); break;
						case 6: timeout = Integer.parseInt(found); break;
						case 7: isUsm = Boolean.parseBoolean(found); break;
						case 8: isMult = Boolean.parseBoolean(found); break;
						case 9: isTout = Boolean.parseBoolean(found); break;
						case 10: isMout = Boolean.parseBoolean(found); break;
						case 11: message = found; break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		/**
		 * Sends the message text as bytes in the platform's default charset, padded to an even
		 * length; unlike RunAcl it neither goes through the server nor fills markers.
		 */
		public byte[] compressBytes() {
			byte[] bytes = new byte[0];
			
			try {
			bytes = FsmDefinitions.pad( message.getBytes() );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return bytes;
		}
	}
}
