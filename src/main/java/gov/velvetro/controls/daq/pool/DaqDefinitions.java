/*
 * Holds constants for request pooling, message overhead and size limits, plus static lookups that
 * turn a property index into a display name or a DRF name and build a DRF string from a request
 * and its event.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

/**
 * Definitions used for WhatDaq pooling, kept here rather than in WhatDaq
 * itself.
 */
public class DaqDefinitions {

	/** Non-Broadcast FTD */
	public static final int ONESHOT_FTD = 0;
	/** Broadcast FTD is a negative ftd. */
	public static final short EVENT_FTD_MASK = (short) 0x8000;
	/** Legal series of FTDs for one shots */
	public static final int ONESHOT_FTD_FAMILY = 49152;
	/** FTD for global broadcast from soft globals */
	public final static int SOFT_GLOBAL_EVENT = 40960;
	/** Size of ServiceSpecificDataNode Overhead */
	public static final int SSDN_SIZE = 8;
	public static final int TERSE_EVENT_STRING_LENGTH = 54;

	/**
	 * Pooler request codes; every value in this group is distinct.
	 */
	public static final int POOLER_CONSOLIDATION_REQUEST = 1;
	public static final int POOLER_HEARTBEAT_REQUEST = 2;
	public static final int RETDAT_POOLER_CONSOLIDATION_REQUEST = 3;
	public static final int SETDAT_POOLER_CONSOLIDATION_REQUEST = 4;
	public static final int POOLER_WHO_DIPI_REQUEST = 8;
	public static final int POOLER_WHO_NODE_REQUEST = 9;
	public static final int POOLER_WHO_NODE_ALL_REQUESTS = 11;
	public static final int POOLER_WHO_NODE_ONE_REQUEST = 12;

	/**
	 * GETS32_REQUEST, SETS32_REQUEST and GETS32_REPLY all share the value 1, so a code alone
	 * cannot tell them apart; only SETS32_REPLY differs.
	 */
	public static final int GETS32_REQUEST = 1;
	public static final int SETS32_REQUEST = 1;
	public static final int GETS32_REPLY = 1;
	public static final int SETS32_REPLY = 2;

	public static final int FRONT_END_PING_FTD = 15001;
	public static final int FRONT_END_PERIODIC = 60000;


	/**
	 *  Offsets for amount of overhead associated with sending data across in these
	 *  service calls.
	 */

	public static final int RETDAT_FIXED_REQUEST_HEADER_OVERHEAD = 8;
	public static final int SETDAT_FIXED_REQUEST_HEADER_OVERHEAD = 8;
	public static final int RETDAT_REQUEST_HEADER_OVERHEAD = 8;
	public static final int SETDAT_REQUEST_HEADER_OVERHEAD = 8;
	public static final int SETDAT_REQUEST_OVERHEAD = 4;
	/**
	 * Derived as 8 - 2, giving 6.
	 */
	public static final int RETDAT_REQUEST_OVERHEAD =
		RETDAT_FIXED_REQUEST_HEADER_OVERHEAD - 2;

	/**
	 * Both device overheads come to 16.
	 */
	public static final int RETDAT_DEVICE_OVERHEAD = 8 + 8;
	public static final int SETDAT_DEVICE_OVERHEAD = 2 + 14;

	public static final int SETDAT_REPLY_OVERHEAD = 2;
	public static final int RETDAT_REPLY_OVERHEAD = 0;
	public static final int RETDAT_STATUS_OVERHEAD = 2;
	public static final int SETDAT_STATUS_OVERHEAD = 2;
	/**
	 * 8 + 10 gives 18, and the SETS32 header reuses that value.
	 */
	public static final int GETS32_REQUEST_HEADER_OVERHEAD =
		SSDN_SIZE + 10;
	public static final int SETS32_REQUEST_HEADER_OVERHEAD =
		GETS32_REQUEST_HEADER_OVERHEAD;
	/**
	 * 20 per device and 34 per reply, each shared by the GETS32 and SETS32 forms.
	 */
	public static final int GETS32_DEVICE_OVERHEAD = 18 + 2;
	public static final int SETS32_DEVICE_OVERHEAD = GETS32_DEVICE_OVERHEAD;
	public static final int SETS32_REPLY_OVERHEAD = 16 + 18;
	public static final int GETS32_REPLY_OVERHEAD = SETS32_REPLY_OVERHEAD;
	public static final int GETS32_STATUS_OVERHEAD = 2;
	public static final int SETS32_STATUS_OVERHEAD = GETS32_STATUS_OVERHEAD;

	/**
	 * Both message limits are 8450.
	 */
	public static final int MAX_ACNET_MSG_SIZE = 8450;
	public static final int MAX_FORW_MSG_SIZE = 8450;

	/** Map the byte property index to a String name */
	public static String property(int i) {
		// Index 21 has no case, so 21, any index above 22 and any negative index all return
		// Unknown.
		switch (i) {
			case 	0 :
				return ("Null");
			case 	1 :
				return ("AnalogAlarmBlock");
			case 	2 :
				return ("AnalogAlarmText");
			case 	3 :
				return ("BasicControl");
			case 	4 :
				return ("BasicStatus");
			case 	5 :
				return ("DigitalAlarmBlock");
			case 	6 :
				return ("DigitalAlarmText");
			case 	7 :
				return ("ExtendedStatus");
			case 	8 :
				return ("ExtendedText");
			case 	9 :
				return ("Family");
			case 	10 :
				return ("Name");
			case 	11 :
				return ("Node");
			case 	12 :
				return ("Reading");
			case 	13 :
				return ("Setting");
			case 	14 :
				return ("Sibling");
			case 	15 :
				return ("Text");
			case 	16 :
				return ("AlarmIndex");
			case 	17 :
				return ("Save");
			case 	18 :
				return ("VirtualMachineDeviceIndex");
			case 	19 :
				return ("ProtectionMask");
			case 	20 :
				return ("Broken");
			case 	22 :
				return ("BitStatus");
			default :
				return ("Unknown");
		}
	}

	/** Map the byte property index to its DRF name */
	public static String drfProperty(int i) {
		// Only six indices have DRF names; every other index, including 0 and 22, gives UNKNOWN,
		// and toDRF still builds a string with it.
		switch (i) {
			case 	1 :
				return ("ANALOG");
			case 	3 :
				return ("CONTROL");
			case 	4 :
				return ("STATUS");
			case 	5 :
				return ("DIGITAL");
			case 	12 :
				return ("READING");
			case 	13 :
				return ("SETTING");
		}
		return ("UNKNOWN");
	}

	/** Return the Data Request String format for this property description. */
	public static String toDRF(WhatDaq wd, DataEvent dataEvent) {
		// Device Z:XMLRPC, property 12, offset 0 and length 4 give Z:XMLRPC.READING{0:4}.RAW@
		// followed by the event's terse string; dataEvent must not be null.
		return wd.getDeviceName()
			+ "."
			+ drfProperty(wd.getPropertyIndex())
			+ "{"
			+ wd.getOffset()
			+ ":"
			+ wd.getLength()
			+ "}"
			+ ".RAW"
			+ "@"
			+ dataEvent.toTerseString();
	}
}
