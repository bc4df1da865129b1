package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import gov.velvetro.controls.daq.db.DeviceNameIndex;

import java.util.Date;

/**
 * Abstract holder of the codes used in input and output descriptors, which are double arrays with
 * the type code in slot 0, rows in slot 1 and columns in slot 2, plus static helpers that name,
 * size, read and write them.
 */
public abstract class FsmDefinitions implements FsmDeviceInterface {

    
    /**
     * Constant describing the type of input<br>
     * num[0] - input type - -1<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - # values.<br>
     * num[i] - value.<br>
     */
    static public final int INPUT_IS_CONSTANT		= -1;
    /**
     * Constant describing the type of input<br>
     * num[0] - input type - -2<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - device offset. Data is t*IP*OP+im*OP+om<br>
     * num[4] - device index.<br>
     * num[5] - facility code.<br>
     * num[6] - time offset.<br>
     * num[7] - material offset.<br>
     */
    static public final int INPUT_IS_DEVICE_READING = -2;
    /**
     * Constant describing the type of input<br>
     * num[0] - input type - -3<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - offset.<br>
     * num[4] - # inputs.<br>
     * num[5] - device index.<br>
     */
    static public final int INPUT_IS_EVENT		= -3;
    /**
     * Constant describing the type of input<br>
     * num[0] - input type - -4<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - device offset. (L or R).<br>
     * num[4] - time offset.<br>
     * num[5] - material offset.<br>
     */
    static public final int INPUT_IS_DATABASE	= -4;
    /**
     * Constant describing the type of input<br>
     * num[0] - input type - -5<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - offset.<br>
     */
    static public final int INPUT_IS_SCRATCH	= -5;
    /**
     * Constant describing the type of input<br>
     * num[0] - input type - -6<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     */
    static public final int INPUT_IS_TIME		= -6;
    /**
     * Constant describing the type of input<br>
     * num[0] - input type - -7<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - minimum.<br>
     * num[4] - maximum.<br>
     */
    static public final int INPUT_IS_RANDOM		= -7;
    /**
     * Constant describing the type of input<br>
     * num[0] - input type - -8<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - offset.<br>
     */
    static public final int INPUT_IS_SOURCE_INFO	= -8;
    /**
     * Constant describing the type of input<br>
     * num[0] - input type - -9<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - default value.<br>
     * num[4] - offset.<br>
     */
    static public final int INPUT_IS_USER		= -9;
    
    /**
     * Listed in the order of the codes -1 to -9, so the name for code c sits at index -c-1;
     * INPUT_IS_EVENT (-3) gives index 2, "Event".
     */
    static public final String[] INPUT_NAMES = {
        "Constant", "Device", "Event", "DataBase", "Scratch", "Time", "Random", "Source Info", "User"
    };
    
    /**
     * Constant describing the type of output<br>
     * num[0] - output type - -1<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - offset. Data is row*NC+col<br>
     */
    static public final int OUTPUT_IS_DEVICE_READING	= -1;
    /**
     * Constant describing the type of output<br>
     * num[0] - output type - -2<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - offset. Data is t*IP*OP+im*OP+om<br>
     * num[4] - device index.<br>
     * num[5] - facility code.<br>
     * num[6] - time offset.<br>
     * num[7] - material offset.<br>
     */
    static public final int OUTPUT_IS_DEVICE_SETTING	= -2;
    /**
     * Constant describing the type of output<br>
     * num[0] - output type - -3.<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - offset.<br>
     */
    static public final int OUTPUT_IS_DATABASE			= -3;
    /**
     * Constant describing the type of output<br>
     * num[0] - output type - -4.<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - offset.<br>
     */
    static public final int OUTPUT_IS_SCRATCH			= -4;
    /**
     * Constant describing the type of output<br>
     * num[0] - output type - -5.<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     */
    static public final int OUTPUT_IS_DESTINATION_INFO	= -5;
    /**
     * Constant describing the type of output<br>
     * num[0] - output type - -6.<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     */
    static public final int OUTPUT_IS_PRINTOUT			= -6;
    /**
     * Constant describing the type of output<br>
     * num[0] - output type - -7.<br>
     * num[1] - # rows.<br>
     * num[2] - # columns.<br>
     * num[3] - offset. Data is t*IP*OP+im*OP+om<br>
     * num[4] - device index.<br>
     * num[5] - facility code.<br>
     * num[6] - low value.<br>
     * num[7] - high value.<br>
     */
    static public final int OUTPUT_IS_DEVICE_SCALED		= -7;
    
    /**
     * Listed in the order of the codes -1 to -7, so the name for code c sits at index -c-1.
     */
    static public final String[] OUTPUT_NAMES = {
        "Reading", "Raw Setting", "DataBase", "Scratch", "Destination", "PrintOut", "Scaled Setting"
    };
    
    /**
     * Constant describing the type of operation for the state conditions<br>
     * num[1] = (op0==op1)
     */
    static public final int OPERATION_IS_EQUAL			= 1;
    /**
     * Constant describing the type of operation for the state conditions<br>
     * num[1] = (op0<op1)
     */
    static public final int OPERATION_IS_LESS_THAN		= 2;
    /**
     * Constant describing the type of operation for the state conditions<br>
     * num[1] = (op0<=op1)
     */
    static public final int OPERATION_IS_LESS_EQUAL		= 3;
    /**
     * Constant describing the type of operation for the state conditions<br>
     * num[1] = (op0>op1)
     */
    static public final int OPERATION_IS_GREATER_THAN	= 4;
    /**
     * Constant describing the type of operation for the state conditions<br>
     * num[1] = (op0>=op1)
     */
    static public final int OPERATION_IS_GREATER_EQUAL	= 5;
    
    /**
     * Listed in the order of the codes 1 to 5, so the symbol for code c sits at index c-1; every
     * entry is two characters wide.
     */
    static public final String[] OPERATION_NAMES = {
		"==", "< ", "<=", "> ", ">="
	};
    
    /**
     * Constant describing the type of manipulation.<br>
     * num[1] = true
     */
    static public final int OPERATION_IS_TRUE			= 1;
    /**
     * Constant describing the type of manipulation.<br>
     * num[1] = and(op[])
     */
    static public final int OPERATION_IS_ANDED			= 2;
    /**
     * Constant describing the type of manipulation.<br>
     * num[1] = nand(op[])
     */
    static public final int OPERATION_IS_NANDED			= 3;
    /**
     * Constant describing the type of manipulation.<br>
     * num[1] = or(op[])
     */
    static public final int OPERATION_IS_ORED			= 4;
    /**
     * Constant describing the type of manipulation.<br>
     * num[1] = nor(op[])
     */
    static public final int OPERATION_IS_NORED			= 5;
    
    /**
     * The id describing the condition to include when entering a state.
     */
    static public final int WHEN_ENTERING_STATE			= 1;
    /**
     * The id describing the condition to include while in a state.
     */
    static public final int WHEN_WITHIN_STATE			= 2;
    /**
     * The id describing the condition to include when exiting a state.
     */
    static public final int WHEN_EXITING_STATE			= 3;

    static public final String[] MOPERATION_NAMES = {
		"True", "Anded", "Nanded", "Ored", "Nored"
	};
    
    /**
     * The names of the ids describing the condition to include when entering, within, or exiting a state.
     */
    static public final String[] WHEN_NAMES = {
    	"On Entering State", "Within State", "On Exiting State"
    };
    
    /**
     * Builds a device name from the header for type num[0] followed by the fields as two digits.
     * For example {3,1,2,3} gives "TRANS010203". ERROR and STATS append num[4] unpadded, so
     * {5,1,2,3,4} gives "ERROR0102034".
     */
    static public String getFsmDeviceName(int[] num) {
    	int mFsmDeviceType = num[0];
    	// Keeps the header index in 0..6: a type of 0 or below maps to 0, and a type of 8 wraps to
    	// 0.
    	int j = Math.max(mFsmDeviceType-1, 0)%FSM_MAX_DEVICE_TYPES;
    	String device = null;
    	String type = FSM_DEVICE_TYPE_HEADER[j];
		// A type outside 1..7 matches no case and the method returns null.
		switch(mFsmDeviceType) {
		case FSM_DEVICE_TYPE_ENTER:
		case FSM_DEVICE_TYPE_EXIT:
			device = new String(type + twoDigits(num[1]));
			break;
		case FSM_DEVICE_TYPE_TRANS:
			device = new String(type + twoDigits(num[1]) + twoDigits(num[2]) + twoDigits(num[3]));
			break;
		case FSM_DEVICE_TYPE_OUTPUT:
			device = new String(type + twoDigits(num[1]) + twoDigits(num[2]) + twoDigits(num[3]) + twoDigits(num[4]));
			break;
		case FSM_DEVICE_TYPE_ERROR:
			device = new String(type + twoDigits(num[1]) + twoDigits(num[2]) + twoDigits(num[3]) + num[4]);
			break;
		case FSM_DEVICE_TYPE_PRINT:
			device = new String(type + twoDigits(num[1]) + twoDigits(num[2]) + twoDigits(num[3]) + twoDigits(num[4]));
			break;
		case FSM_DEVICE_TYPE_STATS:
			device = new String(type + twoDigits(num[1]) + twoDigits(num[2]) + twoDigits(num[3]) + num[4]);
			break;
		}
		return device;
    }
    
    /**
     * Pads 0..9 to two digits and keeps 10..99 as they are. Values of 100 or more become "ee". A
     * negative value takes the first branch, so -3 gives "0-3".
     */
    private static String twoDigits(int val) {
    	String num = null;
    	if(val<10) {
    		num = new String("0" + val);
    	}
    	else if(val<100) {
    		num = new String("" + val);
    	}
    	else {
    		num = new String("ee");
    	}
    	return num;
    }
    
    /**
     * Reverses getFsmDeviceName into a 10-slot array, and any slot not parsed stays 0.
     * "OUTPUT01020304" gives {4,1,2,3,4,0,...}. If no header matches, slot 0 is 0 and parsing
     * starts at character 0.
     */
    static public int[] parseFsmDevice(String name) {
    	int[] device = {
    		0,0,0,0,0,0,0,0,0,0
    	};
    	String headers[] = FSM_DEVICE_TYPE_HEADER;
    	boolean found = false;
    	int start = 0;
    	// Stops at the first header that is a prefix of the name. Each miss resets device[0] and
    	// start, so after the loop they hold the match or 0.
    	for(int i=0;!found && i<headers.length;i++) {
    		found = name.startsWith(headers[i]);
    		device[0] = found ? i+1 : 0;
    		start = found ? headers[i].length() : 0;
    	}
    	// A field written as "ee", or any non-digit text, makes parseInt throw
    	// NumberFormatException. A name shorter than the header plus two characters throws
    	// StringIndexOutOfBoundsException.
    	device[1] = Integer.parseInt(name.substring(start,start+2));
    	
    	switch(device[0]) {
    	case FSM_DEVICE_TYPE_TRANS:
    		device[2] = Integer.parseInt(name.substring(start+2,start+4));
    		// The last field takes the rest of the string, which also reads back the unpadded
    		// final number of ERROR and STATS names.
    		device[3] = Integer.parseInt(name.substring(start+4));
    		break;
    	case FSM_DEVICE_TYPE_OUTPUT:
    		device[2] = Integer.parseInt(name.substring(start+2,start+4));
    		device[3] = Integer.parseInt(name.substring(start+4,start+6));
    		device[4] = Integer.parseInt(name.substring(start+6));
    		break;
    	case FSM_DEVICE_TYPE_ERROR:
    		device[2] = Integer.parseInt(name.substring(start+2,start+4));
    		device[3] = Integer.parseInt(name.substring(start+4,start+6));
    		device[4] = Integer.parseInt(name.substring(start+6));
    		break;
    	case FSM_DEVICE_TYPE_PRINT:
    		device[2] = Integer.parseInt(name.substring(start+2,start+4));
    		device[3] = Integer.parseInt(name.substring(start+4,start+6));
    		device[4] = Integer.parseInt(name.substring(start+6));
    		break;
    	case FSM_DEVICE_TYPE_STATS:
    		device[2] = Integer.parseInt(name.substring(start+2,start+4));
    		device[3] = Integer.parseInt(name.substring(start+4,start+6));
    		device[4] = Integer.parseInt(name.substring(start+6));
    		break;
    	}
    	return device;
    }
    
	/**
	 * Returns a short label for an input descriptor. An unknown type returns the empty string.
	 */
	public static String getInputDescription(double[] input) {
		String name = "";
		int type = (int)input[0];
		int nrows = (int)input[1];
		int ncols = (int)input[2];
		switch(type) {
		case FsmDefinitions.INPUT_IS_CONSTANT:
			// A single constant shows its value cut to 5 characters, so 3.14159 shows as "3.141".
			// Larger constants show their size instead.
			if((nrows*ncols)>1) {
				name = new String("Constant [" + nrows + "x" + ncols + "]");
			}
			else {
				String num = "" + input[4];
				name = new String(num.substring(0, Math.min(5, num.length())));
			}
			break;
		case FsmDefinitions.INPUT_IS_DEVICE_READING:
			int index = (int)input[4];
			int facility = (int)input[5];
			String fc = null;
			// Maps the facility code in input[5] to a one-letter prefix. Any other code gives "?".
			if(facility==12) {
				fc = "r";
			}
			else if(facility==13) {
				fc = "s";
			}
			else if(facility==4) {
				fc = "b";
			}
			else {
				fc = "?";
			}
			String dev = DeviceNameIndex.deviceIndexToName(index);
			name = new String(fc + dev + " [" + nrows + "x" + ncols + "]");
			break;
		case FsmDefinitions.INPUT_IS_EVENT:
			// For events, facility is read from slot 4 and index from slot 5. A facility of 1 or
			// less shows the index in hex, so 255 gives "Event0xff [1x1]".
			facility = (int)input[4];
			index = (int)input[5];
			if(facility<=1) {
				dev = "0x" + Integer.toHexString(index);
				name = new String("Event" + dev + " [" + nrows + "x" + ncols + "]");
			}
			else {
				dev = DeviceNameIndex.deviceIndexToName(index);
				name = new String(dev + " [" + nrows + "x" + ncols + "]");
			}
			break;
		case FsmDefinitions.INPUT_IS_DATABASE:
			name = new String("DataBase" + " [" + nrows + "x" + ncols + "]");
			break;
		case FsmDefinitions.INPUT_IS_SCRATCH:
			int offset = (int)input[3];
			name = new String("Scratch" + " [" + nrows + "x" + ncols + "]" + " ( " + offset + " )");
			break;
		case FsmDefinitions.INPUT_IS_TIME:
			name = new String("Time" + " [" + nrows + "x" + ncols + "]");
			break;
		case FsmDefinitions.INPUT_IS_RANDOM:
			String l = "" + input[3];
			String u = "" + input[4];
			name = new String("Random" + " [" + nrows + "x" + ncols + "]" + " ( " + l + " - " + u + " )");
			break;
		case FsmDefinitions.INPUT_IS_SOURCE_INFO:
			offset = (int)input[3];
			name = new String("Source Info" + " [" + nrows + "x" + ncols + "]" + " ( " + offset + " )");
			break;
		case FsmDefinitions.INPUT_IS_USER:
			offset = (int)input[3];
			name = new String("User" + " [" + nrows + "x" + ncols + "]" + " ( " + offset + " )");
			break;
		}
		return name;
	}
	
	
	/**
	 * Returns how many doubles the input descriptor starting at index takes up, so the caller can
	 * step to the next one. A type with no case keeps the default of 3 (type, rows, columns).
	 */
	public static int getInputLength(double[] input, int index) {
		int length = 3;
		// The post-increment leaves index pointing at rows, so input[index+1] is columns.
		int type = (int)input[index++];
		switch(type) {
		case FsmDefinitions.INPUT_IS_CONSTANT:
			// Header plus one slot per value plus the count slot. A 2x3 constant takes 3+6+1 = 10.
			length += (int)(input[index]*input[index+1]) + 1;
			break;
		case FsmDefinitions.INPUT_IS_DEVICE_READING:
			length = 8;
			break;
		case FsmDefinitions.INPUT_IS_EVENT:
			length = 6;
			break;
		case FsmDefinitions.INPUT_IS_RANDOM:
			length = 5;
			break;
		case FsmDefinitions.INPUT_IS_SCRATCH:
		case FsmDefinitions.INPUT_IS_SOURCE_INFO:
			length = 4;
			break;
		case FsmDefinitions.INPUT_IS_USER:
			length = 5;
			break;
		}
		return length;
	}
	
	
	/**
	 * Returns rows*cols values for the input. When source is false, the device, event, scratch,
	 * source-info and user kinds return 1,2,3,... instead of reading the arrays. An unknown type
	 * returns zeros.
	 */
	public static double[] getInputData(boolean source, double[] input, double[] scratch, double[] reading, double[] event, double[] user) {
		double[] data = null;
		int type = (int)input[0];
		int nrows = 0;
		// Holds the total element count, rows*cols, and not the column count. A 2x3 input gives 6.
		int ncols = (int)input[1]*(int)input[2];
		int offset = 0;
		data = new double[ncols];
		switch(type) {
		case FsmDefinitions.INPUT_IS_CONSTANT:
			for(int i=0;i<ncols;i++, offset++) {
				// Constant values start at slot 4, after the count in slot 3.
				data[i] = input[4+i];
			}
			break;
		case FsmDefinitions.INPUT_IS_DEVICE_READING:
			offset = (int)input[3];
			for(int i=0;i<ncols;i++, offset++) {
				// Reads reading[input[3]+i]. The array must hold offset+rows*cols entries or an
				// ArrayIndexOutOfBoundsException is thrown.
				data[i] = source ? reading[offset] : (i+1);
			}
			break;
		case FsmDefinitions.INPUT_IS_EVENT:
			offset = (int)input[3];
			for(int i=0;i<ncols;i++, offset++) {
				data[i] = source ? event[offset] : (i+1);
			}
			break;
		case FsmDefinitions.INPUT_IS_RANDOM:
			double min = input[3];
			double max = input[4];
			for(int i=0;i<ncols;i++, offset++) {
				// Uniform in [min, max) because Math.random returns values in [0, 1).
				data[i] = min + (max-min)*Math.random();
			}
			break;
		case FsmDefinitions.INPUT_IS_SCRATCH:
			offset = (int)input[3];
			for(int i=0;i<ncols;i++, offset++) {
				data[i] = source ? scratch[offset] : (i+1);
			}
			break;
		case FsmDefinitions.INPUT_IS_TIME:
			// Every element gets the same wall-clock time in milliseconds, stored as a double.
			long time = new Date().getTime();
			for(int i=0;i<ncols;i++, offset++) {
				data[i] = time;
			}
			break;
		case FsmDefinitions.INPUT_IS_SOURCE_INFO:
			// This kind is sized by the whole descriptor length and not by rows*cols, and it reads
			// scratch from input[3].
			data = new double[input.length];
			offset = (int)input[3];
			for(int i=0;i<data.length;i++, offset++) {
				data[i] = source ? scratch[offset] : (i+1);
			}
			double[] info = new double[input.length];
			for(int i=0;i<input.length;i++) {
				info[i] = input[i];
			}
			int n = Math.min(input.length,data.length);
			for(int i=data.length;i<n;i++) {
				input[i] = data[i];
			}
			if(input[0]!=type) {
				data = getInputData(source, info, scratch, reading, event, user);
			}
			break;
		case FsmDefinitions.INPUT_IS_USER:
			// The user kind takes its offset from slot 4, because slot 3 holds the default value.
			offset = (int)input[4];
			for(int i=0;i<ncols;i++, offset++) {
				data[i] = source ? user[offset] : (i+1);
			}
			break;
		}
		return data;
	}
	
	
	/**
	 * Returns how many doubles the output descriptor at index takes up. Unlike getInputLength, it
	 * reads the type at index itself. A type with no case keeps 4.
	 */
	public static int getOutputLength(double[] output, int index) {
		int length = 4;
		int type = (int)output[index];
		switch(type) {
		case FsmDefinitions.OUTPUT_IS_DEVICE_READING:
			length = 3;
			break;
		case FsmDefinitions.OUTPUT_IS_DEVICE_SETTING:
			length = 9;
			break;
		case FsmDefinitions.OUTPUT_IS_PRINTOUT:
		case FsmDefinitions.OUTPUT_IS_SCRATCH:
			length = 4;
			break;
		case FsmDefinitions.OUTPUT_IS_DEVICE_SCALED:
			length = 8;
			break;
		}
		return length;
	}
	
	/**
	 * Returns a short label for an output descriptor. An unknown type returns null, unlike
	 * getInputDescription.
	 */
	static public String getOutputDescription(double[] output) {
		String name = null;
		int type = (int)output[0];
		int nrows = (int)output[1];
		int ncols = (int)output[2];
		switch(type) {
		case FsmDefinitions.OUTPUT_IS_DEVICE_READING:
			name = new String("Reading" + " [" + nrows + "x" + ncols + "]");
			break;
		case FsmDefinitions.OUTPUT_IS_DEVICE_SETTING:
			int index = (int)output[4];
			int facility = (int)output[5];
			String fc = null;
			// Maps the facility code in output[5] to a prefix: 13 gives "s", 3 gives "c", and
			// anything else gives "?".
			if(facility==13) {
				fc = "s";
			}
			else if(facility==3) {
				fc = "c";
			}
			else {
				fc = "?";
			}
			String dev = DeviceNameIndex.deviceIndexToName(index);
			name = new String(fc + dev + " [" + nrows + "x" + ncols + "]");
			break;
		case FsmDefinitions.OUTPUT_IS_DESTINATION_INFO:
			name = new String("Destination" + " [" + nrows + "x" + ncols + "]");
			break;
		case FsmDefinitions.OUTPUT_IS_DATABASE:
			name = new String("DataBase" + " [" + nrows + "x" + ncols + "]");
			break;
		case FsmDefinitions.OUTPUT_IS_SCRATCH:
			int offset = (int)output[3];
			name = new String("Scratch" + " [" + nrows + "x" + ncols + "]" + " ( " + offset + " )");
			break;
		case FsmDefinitions.OUTPUT_IS_PRINTOUT:
			name = new String("Printout" + " [" + nrows + "x" + ncols + "]");
			break;
		case FsmDefinitions.OUTPUT_IS_DEVICE_SCALED:
			index = (int)output[4];
			facility = (int)output[5];
			fc = null;
			if(facility==13) {
				fc = "s";
			}
			else if(facility==3) {
				fc = "c";
			}
			else {
				fc = "?";
			}
			dev = DeviceNameIndex.deviceIndexToName(index);
			name = new String(fc + dev + " [" + nrows + "x" + ncols + "]");
			break;
		}
		return name;
	}
	
	
	/**
	 * Only the scratch kind writes anything here. The device, printout and scaled kinds only set
	 * the returned flag to true. In every other case the incoming retry value is returned
	 * unchanged.
	 */
	public static boolean setOutputData(double[] output, boolean retry, double[] data, double[] scratch) {
		int offset = 0;
		// Null data forces type 0, which matches no case, so nothing is touched.
		int type = data==null ? 0 : (int)output[0];
		int ncols = (int)(output[1]*output[2]);
		switch(type) {
		case FsmDefinitions.OUTPUT_IS_DEVICE_READING:
			retry = true;
			break;
		case FsmDefinitions.OUTPUT_IS_DEVICE_SETTING:
			retry = true;
			break;
		case FsmDefinitions.OUTPUT_IS_DESTINATION_INFO:
			// The data array is treated as a descriptor of its own. When its slot 0 names a
			// different type, a copy is dispatched again as the output. A copy whose slot 0 is -5
			// is not dispatched again, which stops the recursion.
			double[] source = new double[data.length];
			for(int i=0, n=source.length;i<n;i++) {
				source[i] = data[i];
			}
			if(source[0]!=type) {
				retry = setOutputData(source, retry, data, scratch);
			}
			break;
		case FsmDefinitions.OUTPUT_IS_SCRATCH:
			offset = (int)output[3];
			for(int i=0;i<ncols;i++) {
				// Scratch must hold output[3]+rows*cols entries.
				scratch[offset+i] = data[i];
			}
			break;
		case FsmDefinitions.OUTPUT_IS_PRINTOUT:
			retry = true;
			break;
		case FsmDefinitions.OUTPUT_IS_DEVICE_SCALED:
			retry = true;
			break;
		}
		return retry;
	} 
}
