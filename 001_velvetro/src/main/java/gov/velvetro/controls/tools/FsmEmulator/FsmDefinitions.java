package gov.velvetro.controls.tools.FsmEmulator;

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
     * Indexed by -type-1, so INPUT_IS_EVENT (-3) names "Event" at index 2; a new input type needs
     * its name appended here in the same order.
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
     * Indexed by -type-1, e.g. OUTPUT_IS_DEVICE_SCALED (-7) gives index 6, "Scaled Setting".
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
     * Comparison codes start at 1; OPERATION_NAMES is indexed by code-1.
     */
    public static final int OPERATION_IS_EQUAL          = 1 ;    // ==
    public static final int OPERATION_IS_LESS_THAN      = 2 ;    // <
    public static final int OPERATION_IS_LESS_EQUAL     = 3 ;    // <=
    public static final int OPERATION_IS_GREATER_THAN   = 4 ;    // >
    public static final int OPERATION_IS_GREATER_EQUAL  = 5 ;    // >=
    public static final int OPERATION_IS_NOT_EQUAL      = 6 ;    // !=
    
    /**
     * Single-character operators carry a trailing space, so every name is two characters wide.
     */
    public static final String[] OPERATION_NAMES = {
                                                "==",        // 1                                                     
                                                "< ",        // 2                                              
                                                "<=",        // 3                                              
                                                "> ",        // 4                                                     
                                                ">=",        // 5                                                     
                                                "!="         // 6
    };

    /**
     * These combine codes reuse 1..5 and overlap the comparison codes, so which table applies
     * depends on the field being read, not the value.
     */
    public static final int OPERATION_IS_TRUE           = 1 ; // TRUE
    public static final int OPERATION_IS_ANDED          = 2 ; // AND
    public static final int OPERATION_IS_NANDED         = 3 ; // not and
    public static final int OPERATION_IS_ORED           = 4 ; // OR
    public static final int OPERATION_IS_NORED          = 5 ; // not or

    /**
     * WHEN_NAMES is indexed by code-1.
     */
    public static final int WHEN_ENTERING_STATE         = 1 ;
    public static final int WHEN_WITHIN_STATE           = 2 ;
    public static final int WHEN_EXITING_STATE          = 3 ;
    
    /**
     * Indexed by combine code-1, e.g. OPERATION_IS_NORED (5) gives "Nored".
     */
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
     * Builds the name of an FSM device from its type array: the header of the type
     * followed by its fields, mostly as two-digit numbers.
     */
    public static String getFsmDeviceName(int deviceType[]) {
        // Types 0 and below fall to header 0, and values above 15 wrap, e.g. type 16 gives index
        // 0, so the header index stays within 0..14. Types outside 1..14 still reach the default
        // branch and give null.
        int index = Math.max(deviceType[0]-1,0)%15;
        String name = null;
        String header = FSM_DEVICE_TYPE_HEADER[index];
        
        // Each group of types has a fixed field count; deviceType must hold that many entries
        // after index 0, seven in all for the six-field group.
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
        // The last field of types 8 and 12 is appended as a plain number, not padded to two
        // digits, so it can be any width; e.g. fields 3 and 123 give the header plus "03123".
        case 8:
        case 12:
            name = new String(header 
                          +s2d(deviceType[1])
                          +deviceType[2]
                          );
            break;
        default:
             break;
        }
        return name;
    }
    
    /**
     * Pads to two characters: 7 gives "07" and 42 gives "42". Values of 100 or more give "ee", so
     * every field keeps its width. Negatives take the first branch, e.g. -5 gives "0-5".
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
     * Values 0..15 give two hex digits (10 gives "0a"). Larger values show only the low byte, e.g.
     * 0x1ab gives "ab". Negatives get a leading minus on the magnitude.
     */
    public static String i2h(int value) {
        return value < 0 ? "-" + i2h(-value) 
                : value < 16 ? "0" + Integer.toHexString(value) : Integer.toHexString(value&0xff) ;
    }
    
    // Parses a device name back into its type array; fields that cannot be parsed stay zero.
    public static int[] parseFsmDevice(String devName) {
        int deviceType[] = getTypes(0,0,0,0,0,0,0);
        try { 
            String headerList[] = FSM_DEVICE_TYPE_HEADER;  
            boolean success = false;
            int i = 0;
            int offset = 0;
            // The first header that prefixes the name wins, so the order of FSM_DEVICE_TYPE_HEADER
            // decides between two headers where one starts the other. With no match the type stays
            // 0 and parsing starts at offset 0.
            for (i=0; !success && i< headerList.length; i++) {
                success = devName.startsWith(headerList[i]);
                deviceType[0] =  success ? i+1 : 0;
                offset = success ? headerList[i].length() : 0;
            }  
            // Fields are read by position after the header as fixed two-digit slices; only the
            // last field of each type runs to the end of the string.
            deviceType[1] = Integer.parseInt(devName.substring(offset,offset+2));
            deviceType[2] = Integer.parseInt(devName.substring(offset+4,offset+6));
            offset += 2;
            // Type 0, or a type with no case here, keeps only fields 1 and 2.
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
                deviceType[3] = Integer.parseInt(devName.substring(offset));
                break;         
            }
        } catch (Exception ex) {
        }
        return deviceType;
    }

    /**
     * Input record layout used here: [0] type, [1] rows, [2] columns, then type-specific values
     * from [3]. A type with no case returns "".
     */
    public static String getInputDescription(double[] input) {
        String name = "";
        int    type = (int)input[0];
        int     row = (int)input[1];
        int     col = (int)input[2];
        // The size is shown only when there is not exactly one element, e.g. 2x3 gives " [2x3]"
        // and 1x1 gives "".
        String  dim = row*col == 1 ? "" : " ["+row +"x"+col+"]";
        switch (type) {
        case INPUT_IS_CONSTANT: {
            if (row*col>1) {
                name = new String("Constant" + dim);
            } else {
                // A single constant shows the first nine characters of its double text, e.g.
                // 3.14159265 gives "3.1415926".
                String str = String.valueOf(input[4]);
                name = new String(str.substring(0,Math.min(9,str.length())));
            }
            break;
        }
        case INPUT_IS_DEVICE_READING: {
            int dev_index = (int)input[4];
            int rsb_index = (int)input[5];
            String reading = null; 
            // The reading kind is matched by its position in the list returned for "Readings":
            // first gives r, second s, third b, anything else ?. The scaling, unscaling, one-shot,
            // multi-shot and immediate cases use the same positions with their own prefixes.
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
            // Event index 0 or 1 prints the raw device index in hex. Above that the index is
            // mapped to a device name, still after the "Event0x" prefix.
            if (event_index <=1) {
                name = new String("Event0x"+Integer.toHexString(dev_index) + dim);
            } else {
                String devName = gov.velvetro.controls.tools.FsmEmulator.FsmEmulator.serverInterface.mapIndexToName("Device",dev_index);
                name = new String("Event0x" + devName + dim);
            }
            break;
        }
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
            // Unlike the other offset-style inputs, Persistent takes its offset from [4].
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
            // Exactly 0.0 in [4] means Transition; any other value means Fsm.
            String isTrans = (input[4] == 0.0) ? "Transition" : "Fsm";
            int which_fsm = (int)input[5];
            int offset = (int)input[6];
            String whichFsm = " ( "+which_fsm + " )";
            name = new String ("External " + isTrans + dim + whichFsm);
            break;
        }
        case INPUT_IS_STATUS: {
            int which_fsm = (int)input[4];
            int which_dev = (int)input[5];
            int which_reg = (int)input[6];
            int which_inp = (int)input[7];
            int which_opt = (int)input[8];
            // The FSM number is printed as stored, while device, register, input and option are
            // shown one-based. The option is left out when the FSM number is 3, e.g. fsm 3, dev 0,
            // reg 1, inp 2 give "Status 03010203".
            name = new String ("Status " +s2d(which_fsm)+s2d(which_dev+1)+s2d(which_reg+1)+s2d(which_inp+1)+(which_fsm==3?"":s2d(which_opt+1)) + dim);
            break;
        }
       }
        return name;
    }

    /**
     * Returns how many doubles the input record starting at data[inputIndex] occupies, counting
     * the type, rows and columns words that make the base of 3.
     */
    public static int getInputLength(double[] data, int inputIndex) {
        int length = 3;
        // After this increment inputIndex points at the rows word, so each later offset is one
        // less than its position from the record start.
        int index = (int)data[inputIndex++];       
        switch (index) {
        case INPUT_IS_CONSTANT:  {
            // The header, plus rows times columns values, plus one more word, e.g. 2x3 gives 3+6+1
            // = 10.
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
            // The line count sits seven words after the record start. Each line takes 80
            // characters stored four per word, 20 words a line, e.g. 2 lines give 3+5+40 = 48.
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
            // The length comes from expand, given the record start (inputIndex-1); its result less
            // the record start is used as the record length.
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
            // Same pattern as the ACNET and ACL cases, but XmlRpc.expand takes the array first and
            // the record start second.
            length = new XmlRpc(index).expand(data, inputIndex-1) - inputIndex+1; 
            break;
        }
        default:        {
            // A length of 0 for an unknown type means a loop stepping through records by this
            // value would not advance.
            length = 0;
            break;
        }
        }
        return length;
    }
}
