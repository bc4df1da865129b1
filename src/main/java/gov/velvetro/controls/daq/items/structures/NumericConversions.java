/*
 * Holds the integer codes used by numeric conversions, plus two static lookups over the
 * conversion-type codes. The code groups are option flags, conversion parameters and their set
 * actions, directions, fundamental data types, conversion types with their menu variants,
 * justification choices, field lengths and float bounds. numericFundamentalType turns a conversion
 * type into the DATA_TYPE code it is held as, and getDataTypeDescription turns one into the text
 * of its constant name. Every field is a static final primitive, so neither lookup reads or writes
 * mutable state, and they can be called in any order. The only side effect is the console line
 * printed for an unsupported code. Each switch lists its own cases, so a code can be known to one
 * lookup and not the other.
 */
package gov.velvetro.controls.daq.items.structures;

/**
 * This class contains the constants for the numeric data conversions and formats, along with
 * helpers that describe the conversion types.
 * <p/>
 * The conversions use the notion of a fundamental type. This is an intrinsic data type such as
 * float, signed 32 bit, etc. All non-fundamental types are converted to their fundamental form
 * prior to value conversion.
 */

public class NumericConversions {

	/**
	 * NONE is zero and the other two options sit in separate bits (1 and 2), so both can be
	 * carried in one int by OR-ing them to 3 without either masking the other.
	 */
	public static final int NUMERIC_OPT_NONE = 0;
	public static final int NUMERIC_OPT_FLOAT_LIMITS = 1;
	public static final int NUMERIC_OPT_ALLOW_TRUNCATED = 2;

	/* Conversion parameters.
	 */
	public static final int CNV_FLOAT_EXP_LIMITS = 1;
	/**
	 * Parameter selectors run from 1 to 5, starting with CNV_FLOAT_EXP_LIMITS at 1, so zero never
	 * names a parameter in this group.
	 */
	public static final int CNV_DOUBLE_EXP_LIMITS = 2;
	public static final int CNV_CONVERSION_RADIX = 3;
	public static final int CNV_FLOAT_PRECISION = 4;
	public static final int CNV_FORCE_PLUS_SIGN = 5;

	/* The following are actions for the setting the conversion parameter.
	*/
	public static final int CNV_SET_PARAM = 0;
	/**
	 * CNV_SET_PARAM is 0 and CNV_INIT_PARAM is 1, which equals CNV_FLOAT_EXP_LIMITS, so an action
	 * code and a parameter selector cannot be told apart by value alone and have to be carried in
	 * separate arguments or fields.
	 */
	public static final int CNV_INIT_PARAM = 1;

	/* Default values for conversion parameters.
	 */
	public static final int CNV_DEFAULT_RADIX = -1;
	/**
	 * Both defaults are -1, a negative sentinel that cannot be mistaken for a positive radix or a
	 * positive digit count.
	 */
	public static final int CNV_DEFAULT_FLOAT_PRECISION = -1;

	/* conversion direction.
	 */
	public static final int NUMERIC_CNV_TO_INP = 1;
	/**
	 * Direction codes are 1 and 2, with zero left unused; the same two numbers are also
	 * CNV_INIT_PARAM and CNV_DOUBLE_EXP_LIMITS, so what a 1 or 2 means depends on the slot it is
	 * passed in.
	 */
	public static final int NUMERIC_INP_TO_CNV = 2;

	/**
	 * These are the fundamental types that numericFundamentalType returns. It never returns
	 * DATA_TYPE_UNKNOWN, the two error codes, the variable length binary array, date time, money,
	 * image or text codes, or the UTC, CLINKS and local time codes. Value 5 is not assigned, since
	 * the numbering runs 4 then 6.
	 */
	public static final int DATA_TYPE_UNKNOWN = 0;
	public static final int DATA_TYPE_BYTE = 1;
	public static final int DATA_TYPE_SHORT = 2;
	public static final int DATA_TYPE_LONG = 3;
	public static final int DATA_TYPE_LONG_LONG = 4;
	/**
	 * Unsigned codes 6, 7, 8 and 31 pair with signed codes 1, 2, 3 and 4. numericFundamentalType
	 * picks the unsigned one for the width-named hex and octal conversions, e.g. CNV_SHORT_HEX (2)
	 * gives 7 while CNV_SHORT (0) gives 2.
	 */
	public static final int DATA_TYPE_UNSIGNED_BYTE = 6;
	public static final int DATA_TYPE_UNSIGNED_SHORT = 7;
	public static final int DATA_TYPE_UNSIGNED_LONG = 8;
	/**
	 * CNV_FLOAT, CNV_EXP and CNV_FLOAT_EXP all resolve to 9, and CNV_DOUBLE, CNV_DOUBLE_EXP and
	 * CNV_EXP_DOUBLE all resolve to 10, so the exponent variants keep the width of their plain
	 * form.
	 */
	public static final int DATA_TYPE_FLOAT = 9;
	public static final int DATA_TYPE_DOUBLE = 10;
	public static final int DATA_TYPE_BINARY_ARRAY = 11;
	public static final int DATA_TYPE_STRING = 12;
	public static final int DATA_TYPE_XCHAR_STRING = 13;
	public static final int DATA_TYPE_ARRAY_DEVICE = 14;
	public static final int DATA_TYPE_STATE_VALUE = 15;
	public static final int DATA_TYPE_DATA_EVENT = 16;
	public static final int DATA_TYPE_SDA_CASE_VALUE = 17;
	public static final int DATA_TYPE_SDA_FILE_VALUE = 18;
	public static final int DATA_TYPE_DATA_SOURCE = 19;
	public static final int DATA_TYPE_ARRAY_DEVICE_EXT = 20;
	public static final int DATA_TYPE_FIXED_LENGTH_STRING = 21;
	public static final int DATA_TYPE_ERROR = 22;
	public static final int DATA_TYPE_INT_ERROR = 23;
	public static final int DATA_TYPE_DEVICE_VALUE = 24;

	public static final int DATA_TYPE_VARIABLE_LENGTH_BINARY_ARRAY = 25;
	public static final int DATA_TYPE_DATE_TIME = 26;
	public static final int DATA_TYPE_MONEY = 27;
	public static final int DATA_TYPE_IMAGE = 28;
	public static final int DATA_TYPE_TEXT = 29;

	public static final int DATA_TYPE_FOREIGN_DATA_TYPE = 30;
	/**
	 * The unsigned 64-bit code is 31 rather than sitting beside the other unsigned widths, so a
	 * test for the contiguous block 6 to 8 does not include it.
	 */
	public static final int DATA_TYPE_UNSIGNED_LONG_LONG = 31;

	public static final int DATA_TYPE_UTC_TIME = 32;
	/**
	 * GMT is an alias of UTC, both 32, so a switch over data types can name only one of them;
	 * listing both would be a duplicate case label and fail to compile.
	 */
	public static final int DATA_TYPE_GMT_TIME = DATA_TYPE_UTC_TIME;
	public static final int DATA_TYPE_CLINKS_TIME = 33;

	public static final int DATA_TYPE_LOCAL_TIME = 34;

/* Conversion type definitions. For each individual setting value.
*/

	public static final int CNV_SHORT = 0;
	/**
	 * The INTEGER_ and REAL_ names are aliases sharing values with the primary names, so both
	 * lookups treat them identically; getDataTypeDescription(CNV_INTEGER_2) returns "CNV_SHORT"
	 * because the only case for 0 is CNV_SHORT.
	 */
	public static final int CNV_INTEGER_2 = CNV_SHORT;
	public static final int CNV_LONG = 1;
	public static final int CNV_INTEGER_4 = CNV_LONG;

	public static final int CNV_SHORT_HEX = 2;
	public static final int CNV_INTEGER_2_HEX = CNV_SHORT_HEX;
	public static final int CNV_LONG_HEX = 3;
	public static final int CNV_INTEGER_4_HEX = CNV_LONG_HEX;
	/**
	 * CNV_HEX (4) resolves to the signed DATA_TYPE_BYTE, whereas CNV_BYTE_HEX (13) resolves to
	 * DATA_TYPE_UNSIGNED_BYTE.
	 */
	public static final int CNV_HEX = 4;
	public static final int CNV_FLOAT = 5;
	public static final int CNV_REAL_4 = CNV_FLOAT;
	public static final int CNV_EXP = 6;
	public static final int CNV_DOUBLE = 7;
	public static final int CNV_REAL_8 = CNV_DOUBLE;

	/**
	 * CNV_CHAR resolves to DATA_TYPE_STRING (12) and CNV_XCHAR to DATA_TYPE_XCHAR_STRING (13),
	 * while CNV_LOGICAL, CNV_COLOR and CNV_ENUMERATED below all resolve to DATA_TYPE_LONG.
	 */
	public static final int CNV_CHAR = 8;
	public static final int CNV_XCHAR = 9;
	public static final int CNV_LOGICAL = 10;
	public static final int CNV_COLOR = 11;

	public static final int CNV_ENUMERATED = 12;

	/**
	 * In numericFundamentalType, CNV_FTD and CNV_NODE resolve to unsigned short, CNV_DBPROP to
	 * signed short, CNV_DEVICE and CNV_WINDOW to DATA_TYPE_LONG, and CNV_PAGE to the fixed length
	 * string type.
	 */
	public static final int CNV_BYTE_HEX = 13;
	public static final int CNV_FTD = 14;
	public static final int CNV_NODE = 15;
	public static final int CNV_DBPROP = 16;
	public static final int CNV_DEVICE = 17;
	public static final int CNV_PAGE = 18;
	public static final int CNV_NODE_CONSOLE = 19;
	public static final int CNV_WINDOW = 20;
	/**
	 * CNV_ERROR and CNV_SHORT_ERROR both resolve to signed short, while CNV_SYSTEM_ERROR and
	 * CNV_RTL_ERROR resolve to DATA_TYPE_LONG.
	 */
	public static final int CNV_ERROR = 21;
	public static final int CNV_SHORT_ERROR = 22;
	public static final int CNV_FLOAT_EXP = 23;

	/**
	 * CNV_BYTE gives the signed byte type and CNV_UBYTE the unsigned byte; CNV_USHORT and
	 * CNV_ULONG give the unsigned short and unsigned long types.
	 */
	public static final int CNV_BYTE = 24;
	public static final int CNV_UBYTE = 25;
	public static final int CNV_USHORT = 26;
	public static final int CNV_ULONG = 27;
	public static final int CNV_HEX_STRING = 28;
	/**
	 * Every CLINKS and CTIME code listed in numericFundamentalType, including the DATEONLY,
	 * TIMEONLY, cross-format, suppress and UTC variants, resolves to DATA_TYPE_UNSIGNED_LONG
	 * rather than to DATA_TYPE_CLINKS_TIME or DATA_TYPE_UTC_TIME.
	 */
	public static final int CNV_CLINKS = 29;
	public static final int CNV_SYSTEM_ERROR = 30;
	public static final int CNV_RAD50 = 31;
	public static final int CNV_CTIME = 32;
	public static final int CNV_DOUBLE_EXP = 33;
	public static final int CNV_USERNAME = 34;

	/**
	 * These node codes, the later MOOC to PSEUDO, GPIB to VACUUM and MADC ones, and their listed
	 * menu codes resolve to unsigned short; CNV_NODE_SYSTEM through CNV_NODE_OPSYS instead resolve
	 * to DATA_TYPE_LONG.
	 */
	public static final int CNV_NODE_FRONTEND_ALL = 35;
	public static final int CNV_NODE_FRONTEND = 36;
	public static final int CNV_NODE_CENTRALVAX = 37;
	public static final int CNV_SR_SYSTEM = 38;
	public static final int CNV_NODE_OPERATIONAL = 39;

	/**
	 * CNV_SDA_CASE and CNV_SDA_DIR resolve to DATA_TYPE_LONG, whereas CNV_EXT_SDA_CASE and
	 * CNV_EXT_SDA_SUBCASE resolve to DATA_TYPE_SDA_CASE_VALUE.
	 */
	public static final int CNV_SDA_CASE = 40;
	public static final int CNV_SDA_DIR = 41;

	/**
	 * All four console slot codes, including the wildcard form at 237, resolve to DATA_TYPE_LONG.
	 */
	public static final int CNV_CONSOLE_SLOT = 42;
	public static final int CNV_CONSOLE_PA_SLOT = 43;
	public static final int CNV_CONSOLE_SA_SLOT = 44;

	public static final int CNV_TV_WINDOW = 45;
	public static final int CNV_GRAPHIC_WINDOW = 46;

	public static final int CNV_CLINKS_DATEONLY = 47;
	public static final int CNV_CLINKS_TIMEONLY = 48;
	public static final int CNV_CTIME_DATEONLY = 49;
	public static final int CNV_CTIME_TIMEONLY = 50;

	/**
	 * CNV_LONG_DEVICE resolves to DATA_TYPE_ARRAY_DEVICE, as do the C-style long, full and
	 * previous device forms.
	 */
	public static final int CNV_LONG_DEVICE = 51;

	/**
	 * CNV_SHARED_LOG_FILE resolves to the fixed length string type, while the three LEX file and
	 * object codes resolve to DATA_TYPE_STRING.
	 */
	public static final int CNV_SHARED_LOG_FILE = 52;
	public static final int CNV_LEX_DRAW_FILE = 53;
	public static final int CNV_LEX_PROG_FILE = 54;
	public static final int CNV_LEX_OBJECT = 55;

	/**
	 * CNV_SSDN resolves to DATA_TYPE_BINARY_ARRAY, the same fundamental type as CNV_EMC,
	 * CNV_HEX_STRING and CNV_HEX_BIG_ENDIAN.
	 */
	public static final int CNV_SSDN = 56;

	public static final int CNV_DEVICE_DESCRIPTION = 57;
	public static final int CNV_SAVE_LIST = 58;

	public static final int CNV_DEVICE_TYPE = 59;
	public static final int CNV_DEVICE_CLASS = 60;
	public static final int CNV_READING_FTD = 61;
	public static final int CNV_DEVICE_READING = 62;
	public static final int CNV_DEVICE_SETTING = 63;
	public static final int CNV_DEVICE_STATUS = 64;

	public static final int CNV_ANALOG_ALARM_STATUS = 65;
	public static final int CNV_ANALOG_ALARM_ENABLE = 66;

	public static final int CNV_READING_UNITS_TEXT = 67;
	public static final int CNV_SETTING_UNITS_TEXT = 68;

	public static final int CNV_ALARM_MINIMUM = 69;
	public static final int CNV_ALARM_MAXIMUM = 70;

	public static final int CNV_DIG_ALARM_NOMINAL = 71;
	public static final int CNV_DIG_ALARM_MASK = 72;

	public static final int CNV_DEVICE_TYPE_LONG = 73;

	public static final int CNV_DIG_ALARM_STATUS = 74;
	public static final int CNV_DIG_ALARM_ENABLE = 75;

	public static final int CNV_BROKEN_STATUS = 76;

	public static final int CNV_ALARM_NOMINAL = 77;
	public static final int CNV_ALARM_TOLERANCE = 78;

	public static final int CNV_DEVICE_INDEX = 79;

	public static final int CNV_CRATE = 80;
	public static final int CNV_SLOT = 81;

	public static final int CNV_DEVICE_DRIVER = 82;
	public static final int CNV_UNITS_TEXT = 83;

	public static final int CNV_NEXT_SIBLING = 84;
	public static final int CNV_PREVIOUS_SIBLING = 85;

	public static final int CNV_FIRST_AUDIT_AUTHOR = 86;
	public static final int CNV_LAST_AUDIT_AUTHOR = 87;
	public static final int CNV_FIRST_AUDIT_DATE = 88;
	public static final int CNV_LAST_AUDIT_DATE = 89;
	public static final int CNV_PROTECTION_MASK = 90;

	public static final int CNV_ANALOG_EMC = 91;
	public static final int CNV_DIGITAL_EMC = 92;
	public static final int CNV_EMC = 93;
	public static final int CNV_VIRTUAL_MACHINE = 94;

	public static final int CNV_ANALOG_ALARM_TEXT = 95;
	public static final int CNV_ANALOG_ALARM_PRIORITY = 96;

	public static final int CNV_MADC_CHANNEL = 97;
	public static final int CNV_SETTING_FTD = 98;

	public static final int CNV_SAVE_CODE = 99;
	public static final int CNV_DISPLAY_CODE = 100;

	/**
	 * Conversion codes jump from 100 to 201 because 101 to 200 hold the _MENU codes below, which
	 * resume at 701. Conversion and menu codes therefore never share a value and can stand side by
	 * side as labels in one switch.
	 */
	public static final int CNV_PRIMARY_TRANSFORM = 201;
	public static final int CNV_COMMON_TRANSFORM = 202;

	public static final int CNV_DEFAULT_SIZE = 203;
	public static final int CNV_MAXIMUM_SIZE = 204;

	public static final int CNV_HEX_BIG_ENDIAN = 205;
	public static final int CNV_PA_GRAPHIC_WINDOW = 206;

	/**
	 * CNV_TRIMMED_STRING resolves to DATA_TYPE_STRING, the same as CNV_FILE_NAME, CNV_SWITCH and
	 * CNV_USER_EMAIL_ADDRESS.
	 */
	public static final int CNV_TRIMMED_STRING = 207;

	public static final int CNV_LJ_NODE = 208;
	public static final int CNV_LJ_NODE_ID = 209;
	public static final int CNV_RTL_ERROR = 210;
	/**
	 * CNV_HHMMSS resolves to DATA_TYPE_UNSIGNED_LONG, while CNV_CONSOLE_NUMBER, CNV_MACHINE and
	 * the CNV and INP type codes resolve to DATA_TYPE_LONG.
	 */
	public static final int CNV_HHMMSS = 211;

	public static final int CNV_CONSOLE_NUMBER = 212;
	public static final int CNV_MACHINE = 213;
	public static final int CNV_CNV_TYPE = 214;
	public static final int CNV_INP_TYPE = 215;
	public static final int CNV_CLOCK_EVENT = 216;
	public static final int CNV_SCALING_CONSTANT = 217;
	public static final int CNV_SCALING_SIZE = 218;
	public static final int CNV_DISPLAY_FORMAT = 219;
	public static final int CNV_DISPLAY_LENGTH = 220;
	public static final int CNV_NOTIFY_CATEGORY = 221;
	public static final int CNV_NOTIFY_PRIORITY = 222;
	public static final int CNV_NOTIFY_DATA_TYPE = 223;
	public static final int CNV_SAVE_PROPERTIES = 224;
	public static final int CNV_SAVE_MASK = 225;

	public static final int CNV_PRIMARY_TRANSFORM_LONG = 226;
	public static final int CNV_COMMON_TRANSFORM_LONG = 227;
	public static final int CNV_MDAT_FRAME = 228;
	public static final int CNV_MDAT_FRAME_LONG = 229;
	public static final int CNV_CLOCK_EVENT_LONG = 230;
	public static final int CNV_MACHINE_LONG = 231;
	/**
	 * CNV_STATE_DEVICE resolves to DATA_TYPE_LONG, but CNV_STATE_VALUE has its own
	 * DATA_TYPE_STATE_VALUE and CNV_DATA_EVENT its own DATA_TYPE_DATA_EVENT.
	 */
	public static final int CNV_SIMPLE_CLOCK_EVENT = 232;
	public static final int CNV_SIMPLE_MDAT_FRAME = 233;
	public static final int CNV_STATE_DEVICE = 234;
	public static final int CNV_STATE_VALUE = 235;
	public static final int CNV_DATA_EVENT = 236;
	public static final int CNV_CONSOLE_SLOT_WILD = 237;
	public static final int CNV_BIT_MASK = 238;
	public static final int CNV_EXT_SDA_CASE = 239;
	public static final int CNV_SDA_USAGE = 240;
	public static final int CNV_EXT_SDA_SUBCASE = 241;
	public static final int CNV_SDA_FILE = 242;
	public static final int CNV_SR_FILE = 243;
	public static final int CNV_NODE_MOOC = 244;
	public static final int CNV_NODE_IRM = 245;
	public static final int CNV_NODE_DAE_FE = 246;
	public static final int CNV_NODE_LCS = 247;
	public static final int CNV_NODE_PSEUDO = 248;
	/**
	 * CNV_SHORT_OCTAL resolves to unsigned short like CNV_SHORT_HEX, while CNV_BINARY (250)
	 * resolves to the signed DATA_TYPE_BYTE.
	 */
	public static final int CNV_SHORT_OCTAL = 249;
	public static final int CNV_BINARY = 250;
	/**
	 * CNV_STATE_EVENT and CNV_TCLK_EVENT resolve to DATA_TYPE_DATA_EVENT, whereas the clock, MIBS,
	 * RRBS and TVBS event codes listed in the switch resolve to DATA_TYPE_LONG.
	 */
	public static final int CNV_STATE_EVENT = 251;
	public static final int CNV_TCLK_EVENT = 252;
	public static final int CNV_CTIME_FMT_CLINKS = 253;
	public static final int CNV_CLINKS_FMT_CTIME = 254;

	public static final int CNV_FTP_CLASS = 255;
	public static final int CNV_SNP_CLASS = 256;
	public static final int CNV_LEX_DRAW_IMAGE = 257;
	public static final int CNV_COMPARATOR = 258;

	/**
	 * The non-EXT C-style device forms resolve to DATA_TYPE_ARRAY_DEVICE and the _EXT forms at
	 * 282, 373 and 376 to DATA_TYPE_ARRAY_DEVICE_EXT.
	 */
	public static final int CNV_C_STYLE_LONG_DEVICE = 259;
	public static final int CNV_FERMI_NAME = 260;
	public static final int CNV_DATA_SOURCE = 261;
	public static final int CNV_ATOMIC_SIZE = 262;
	public static final int CNV_MADC_NUMBER = 263;
	public static final int CNV_DEVICE_DATA_TYPE = 264;
	public static final int CNV_IS_MOTOR_CONTROLLER = 265;
	public static final int CNV_IS_CONTROLLED_SET = 266;
	public static final int CNV_DEVICE_DATA_TYPE_ID = 267;
	public static final int CNV_PRIMARY_TRANSFORM_INDEX = 268;
	public static final int CNV_COMMON_TRANSFORM_INDEX = 269;
	public static final int CNV_FTP_CLASS_INDEX = 270;
	public static final int CNV_SNP_CLASS_INDEX = 271;
	public static final int CNV_NODE_GPIB = 272;
	public static final int CNV_NODE_BPM = 273;
	public static final int CNV_NODE_FRIG = 274;
	public static final int CNV_NODE_MOTION_CONTROL = 275;
	public static final int CNV_NODE_QPM = 276;
	public static final int CNV_NODE_SWIC = 277;
	public static final int CNV_NODE_VACUUM = 278;

	/**
	 * Both GMT time codes resolve to DATA_TYPE_UNSIGNED_LONG, the same as the CLINKS and CTIME
	 * codes.
	 */
	public static final int CNV_GMT_TIME = 279;
	public static final int CNV_GMT_TIME_FMT_CLINKS = 280;
	public static final int CNV_ALARM_LIST = 281;
	public static final int CNV_C_STYLE_DEVICE_EXT = 282;
	public static final int CNV_FERMI_INDEX = 283;

	public static final int CNV_SAVE_LIST_NUMBER = 284;
	public static final int CNV_ALARM_LIST_NUMBER = 285;
	/**
	 * For the logical codes the width prefix picks the type: CNV_BYTE_LOGICAL gives byte,
	 * CNV_SHORT_LOGICAL gives short, and plain CNV_LOGICAL gives DATA_TYPE_LONG.
	 */
	public static final int CNV_BYTE_LOGICAL = 286;
	public static final int CNV_SHORT_LOGICAL = 287;
	public static final int CNV_BYTE_ENUMERATED = 288;
	public static final int CNV_SHORT_ENUMERATED = 289;
	public static final int CNV_FLOAT_ENUMERATED = 290;
	/**
	 * CNV_DEVICE_NAME and CNV_FIXED_LENGTH_STRING both resolve to the fixed length string type,
	 * unlike CNV_DEVICE_FULL_NAME, which resolves to DATA_TYPE_LONG.
	 */
	public static final int CNV_DEVICE_NAME = 291;
	public static final int CNV_FIXED_LENGTH_STRING = 292;
	public static final int CNV_GRAPHIC_COLOR = 293;
	public static final int CNV_NODE_SYSTEM = 294;
	public static final int CNV_NODE_HARDWARE = 295;
	public static final int CNV_NODE_SOFTWARE = 296;
	public static final int CNV_NODE_STATUS = 297;
	public static final int CNV_NODE_AREA = 298;
	public static final int CNV_NODE_OPSYS = 299;
	/**
	 * CNV_WIRE_CHAMBER_STATUS and its menu code resolve to the signed DATA_TYPE_BYTE.
	 */
	public static final int CNV_WIRE_CHAMBER_STATUS = 300;
	public static final int CNV_MIBS_EVENT = 301;
	public static final int CNV_RRBS_EVENT = 302;
	public static final int CNV_TVBS_EVENT = 303;
	public static final int CNV_STATE_FTD_INDEX = 304;
	public static final int CNV_ALARM_HANDLER_CODE = 305;
	public static final int CNV_ALARM_HANDLER_NUMBER = 306;
	public static final int CNV_ANALOG_ALARM_DISPLAY = 307;
	public static final int CNV_ANALOG_ALARM_LOGGING = 308;
	public static final int CNV_DIGITAL_ALARM_DISPLAY = 309;
	public static final int CNV_DIGITAL_ALARM_LOGGING = 310;
	public static final int CNV_ALARM_SOUND_ID = 311;
	public static final int CNV_ALARM_SPEECH_ID = 312;
	public static final int CNV_FILE_NAME = 313;
	public static final int CNV_CONTROLLING_DEVICE = 314;
	public static final int CNV_DEVICE_EXPRESSION = 315;

	public static final int CNV_ALARM_LIMIT_TYPE = 316;
	public static final int CNV_ANALOG_ALARM_LIMIT_LENGTH = 317;
	public static final int CNV_DIGITAL_ALARM_LIMIT_LENGTH = 318;
	public static final int CNV_ALARM_LIMIT_DATA_TYPE = 319;
	public static final int CNV_MIBS_EVENT_LONG = 320;
	public static final int CNV_RRBS_EVENT_LONG = 321;
	public static final int CNV_ANALOG_ABORT_STATUS = 322;
	public static final int CNV_ANALOG_ABORT_ENABLE = 323;
	public static final int CNV_DIGITAL_ABORT_STATUS = 324;
	public static final int CNV_DIGITAL_ABORT_ENABLE = 325;
	public static final int CNV_ANALOG_TRIES_NEEDED = 326;
	public static final int CNV_ANALOG_TRIES_NOW = 327;
	public static final int CNV_DIGITAL_TRIES_NEEDED = 328;
	public static final int CNV_DIGITAL_TRIES_NOW = 329;
	public static final int CNV_ALARM_HI_LOW_STATUS = 330;

	public static final int CNV_ANALOG_ALARM_FTD = 331;
	public static final int CNV_DIGITAL_ALARM_FTD = 332;
	public static final int CNV_ANALOG_POST_METHOD = 333;
	public static final int CNV_DIGITAL_POST_METHOD = 334;
	public static final int CNV_DESIRED_ALARM_LIMIT_TYPE = 335;
	public static final int CNV_ANALOG_ALARM_EVENT_1 = 336;
	public static final int CNV_ANALOG_ALARM_EVENT_2 = 337;
	public static final int CNV_DIGITAL_ALARM_EVENT_1 = 338;
	public static final int CNV_DIGITAL_ALARM_EVENT_2 = 339;
	public static final int CNV_NUM_ELEMENTS = 340;
	public static final int CNV_ANALOG_ALARM_FLAGS = 341;
	public static final int CNV_DIGITAL_ALARM_FLAGS = 342;
	public static final int CNV_ANALOG_ALARM_DATA = 343;
	public static final int CNV_DIGITAL_ALARM_DATA = 344;
	public static final int CNV_ALARM_CONTROL_LIST = 345;
	public static final int CNV_CONSOLE_CLASS = 346;

	/**
	 * CNV_IP_ADDRESS and CNV_IP_NAME both resolve to DATA_TYPE_UNSIGNED_LONG, while
	 * CNV_USER_EMAIL_ADDRESS resolves to DATA_TYPE_STRING.
	 */
	public static final int CNV_IP_ADDRESS = 347;
	public static final int CNV_IP_NAME = 348;
	public static final int CNV_USER_EMAIL_ADDRESS = 349;
	public static final int CNV_USER_ACKNOWLEDGE = 350;

	public static final int CNV_TRUNK_NODE = 351;

	public static final int CNV_DEVICE_DB_SETTING = 352;
	public static final int CNV_DEVICE_DB_RAW_SETTING = 353;
	public static final int CNV_DEVICE_DB_CONTROL = 354;
	public static final int CNV_DEVICE_DB_RAW_CONTROL = 355;
	public static final int CNV_DEVICE_DB_ANALOG_ALARM = 356;
	public static final int CNV_DEVICE_DB_DIGITAL_ALARM = 357;
	public static final int CNV_DEVICE_RAW_READING = 358;
	public static final int CNV_DEVICE_PRIMARY_READING = 359;
	public static final int CNV_DEVICE_RAW_SETTING = 360;
	public static final int CNV_DEVICE_PRIMARY_SETTING = 361;
	public static final int CNV_DEVICE_RAW_STATUS = 362;
	public static final int CNV_ERROR_CATEGORY = 363;

	/**
	 * Both LJ user directory and file codes resolve to the fixed length string type, and
	 * CNV_DEVICE_VALUE has its own DATA_TYPE_DEVICE_VALUE.
	 */
	public static final int CNV_LJ_USER_DIRECTORY = 364;
	public static final int CNV_LJ_USER_FILE = 365;
	public static final int CNV_DEVICE_VALUE = 366;
	public static final int CNV_EXP_DOUBLE = 367;
	public static final int CNV_NODE_MADC = 368;
	public static final int CNV_NODE_MADC_SUPPORT = 369;

	public static final int CNV_DEVICE_FULL_NAME = 370;
	public static final int CNV_DEVICE_FULL_DESCRIPTION = 371;
	public static final int CNV_C_STYLE_DEVICE_FULL = 372;
	public static final int CNV_C_STYLE_DEVICE_FULL_EXT = 373;
	public static final int CNV_DEVICE_PREV_NAME = 374;
	public static final int CNV_C_STYLE_DEVICE_PREV = 375;
	public static final int CNV_C_STYLE_DEVICE_PREV_EXT = 376;

	/**
	 * CNV_SWITCH resolves to DATA_TYPE_STRING and CNV_PACKED_TV_COLOR to DATA_TYPE_LONG like the
	 * other color codes; no constant here is assigned 377 or 381.
	 */
	public static final int CNV_SWITCH = 378;
	public static final int CNV_PACKED_TV_COLOR = 379;

	/**
	 * CNV_BYTE_OCTAL and CNV_LONG_OCTAL resolve to the unsigned byte and long types, while
	 * CNV_BYTE_RADIX, CNV_SHORT_RADIX and CNV_LONG_RADIX resolve to the signed byte, short and
	 * long types.
	 */
	public static final int CNV_BYTE_OCTAL = 380;
	public static final int CNV_LONG_OCTAL = 382;
	public static final int CNV_BYTE_RADIX = 383;
	public static final int CNV_SHORT_RADIX = 384;
	public static final int CNV_LONG_RADIX = 385;

	/**
	 * CNV_LONG_LONG resolves to DATA_TYPE_LONG_LONG (4), while CNV_LONG_LONG_HEX,
	 * CNV_LONG_LONG_OCTAL and CNV_ULONG_LONG (425) resolve to DATA_TYPE_UNSIGNED_LONG_LONG (31).
	 */
	public static final int CNV_LONG_LONG = 386;
	public static final int CNV_LONG_LONG_HEX = 387;
	public static final int CNV_LONG_LONG_OCTAL = 388;
	public static final int CNV_LONG_LONG_RADIX = 389;
	public static final int CNV_BYTE_BINARY = 390;
	public static final int CNV_SHORT_BINARY = 391;
	public static final int CNV_LONG_BINARY = 392;
	public static final int CNV_LONG_LONG_BINARY = 393;

	public static final int CNV_TVBS_EVENT_LONG = 394;
	public static final int CNV_HCLK_EVENT = 395;
	public static final int CNV_HCLK_EVENT_LONG = 396;
	public static final int CNV_SIMPLE_HCLK_EVENT = 397;
	public static final int CNV_NCLK_EVENT = 398;
	public static final int CNV_NCLK_EVENT_LONG = 399;
	public static final int CNV_SIMPLE_NCLK_EVENT = 400;

	public static final int CNV_CONTROL_SYSTEM_TYPE = 401;
	/**
	 * The EPICS, APACS, LABVIEW, OPC and control-system type codes resolve to DATA_TYPE_LONG, but
	 * CNV_FOREIGN_DATA_TYPE resolves to DATA_TYPE_FOREIGN_DATA_TYPE (30).
	 */
	public static final int CNV_EPICS_DATA_TYPE = 402;

	public static final int CNV_COMMAND_RESET = 403;
	public static final int CNV_COMMAND_ON = 404;
	public static final int CNV_COMMAND_OFF = 405;
	public static final int CNV_COMMAND_POSITIVE = 406;
	public static final int CNV_COMMAND_NEGATIVE = 407;
	public static final int CNV_COMMAND_RAMP = 408;
	public static final int CNV_COMMAND_DC = 409;

	public static final int CNV_STATUS_MASK_ON_OFF = 410;
	public static final int CNV_STATUS_MASK_READY_TRIPPED = 411;
	public static final int CNV_STATUS_MASK_LOCAL_REMOTE = 412;
	public static final int CNV_STATUS_MASK_POLARITY = 413;
	public static final int CNV_STATUS_MASK_RAMP_DC = 414;

	public static final int CNV_FOREIGN_DEVICE_NAME = 415;
	public static final int CNV_FOREIGN_SYSTEM_TYPE = 416;
	public static final int CNV_FOREIGN_DATA_TYPE = 417;

	public static final int CNV_APACS_DATA_TYPE = 418;
	public static final int CNV_LABVIEW_DATA_TYPE = 419;
	public static final int CNV_OPC_DATA_TYPE = 420;
	public static final int CNV_LEX_PROG_OBJECT_TYPE = 421;
	public static final int CNV_LEX_DRAW_OBJECT_TYPE = 422;
	public static final int CNV_LEX_OBJECT_OBJECT_TYPE = 423;
	public static final int CNV_ACL_COMMAND_TYPE = 424;
	public static final int CNV_ULONG_LONG = 425;
	/**
	 * All three LABVIEW time codes resolve to DATA_TYPE_UNSIGNED_LONG.
	 */
	public static final int CNV_LABVIEW_TIME = 426;
	public static final int CNV_LABVIEW_TIME_FMT_CLINKS = 427;
	public static final int CNV_LABVIEW_TIME_FMT_CTIME = 428;
	public static final int CNV_ANALOG_ALARM_URL = 429;
	public static final int CNV_DIGITAL_ALARM_URL = 430;

	/**
	 * All nine date and time part codes, from CNV_DAY to CNV_SECOND, resolve to
	 * DATA_TYPE_UNSIGNED_LONG.
	 */
	public static final int CNV_DAY = 431;
	public static final int CNV_DAY_OF_WEEK = 432;
	public static final int CNV_MONTH = 433;
	public static final int CNV_FULL_MONTH = 434;
	public static final int CNV_MONTH_NUMBER = 435;
	public static final int CNV_YEAR = 436;

	public static final int CNV_HOUR = 437;
	public static final int CNV_MINUTE = 438;
	public static final int CNV_SECOND = 439;

	public static final int CNV_SNMP_DATA_TYPE = 440;

	public static final int CNV_CLINKS_SUPPRESS_SPECIAL_NOTATION = 441;
	public static final int CNV_CLINKS_AS_UTC = 442;

	public static final int CNV_SIMPLE_USER_ACKNOWLEDGE = 443;
	/**
	 * CNV_ERROR_FACILITY resolves to DATA_TYPE_LONG, but CNV_ERROR_CLASS resolves to
	 * DATA_TYPE_STRING.
	 */
	public static final int CNV_ERROR_FACILITY = 444;
	public static final int CNV_ERROR_CLASS = 445;
	public static final int CNV_DEVICE_STRUCTURE_NAME = 446;

	public static final int CNV_FTP_TIMING_TYPE = 447;
	/**
	 * CNV_DBPROP_ENGLISH resolves to signed short, the same as CNV_DBPROP.
	 */
	public static final int CNV_DBPROP_ENGLISH = 448;

/* Base values for enumerated and bit mask conversion types.
 */

	public static final int CNV_ENUMERATED_BASE = 1000;
	/**
	 * Both bases lie above every single conversion and menu code here, the largest of which is
	 * 715. Neither lookup has a case at or above 1000, so a code such as 1005 yields -12799 from
	 * numericFundamentalType and "UNKNOWN: 1005" from getDataTypeDescription.
	 */
	public static final int CNV_BIT_MASK_BASE = 1000000;

	/**
	 * Menu codes fill 101 to 200 and then 701 to 715. numericFundamentalType accepts only the menu
	 * codes it lists, and each listed one gets the same type as its plain code: CNV_COLOR_MENU
	 * (101) and CNV_COLOR (11) both give DATA_TYPE_LONG. getDataTypeDescription has no menu cases,
	 * so 101 becomes "UNKNOWN: 101".
	 */
	public static final int CNV_COLOR_MENU = 101;
	public static final int CNV_ENUMERATED_MENU = 102;
	public static final int CNV_FTD_MENU = 103;
	public static final int CNV_NODE_FRONTEND_ALL_MENU = 104;
	public static final int CNV_NODE_FRONTEND_MENU = 105;
	public static final int CNV_NODE_CENTRALVAX_MENU = 106;
	public static final int CNV_DBPROP_MENU = 107;
	public static final int CNV_WINDOW_MENU = 108;
	public static final int CNV_NODE_MENU = 109;
	public static final int CNV_NODE_CONSOLE_MENU = 110;
	public static final int CNV_SR_SYSTEM_MENU = 111;
	public static final int CNV_NODE_OPERATIONAL_MENU = 112;
	public static final int CNV_SDA_CASE_MENU = 113;
	public static final int CNV_SDA_DIR_MENU = 114;

	public static final int CNV_CONSOLE_SLOT_MENU = 115;
	public static final int CNV_CONSOLE_PA_SLOT_MENU = 116;
	public static final int CNV_CONSOLE_SA_SLOT_MENU = 117;

	public static final int CNV_TV_WINDOW_MENU = 118;
	public static final int CNV_GRAPHIC_WINDOW_MENU = 119;
	public static final int CNV_SHARED_LOG_FILE_MENU = 120;
	public static final int CNV_LEX_DRAW_FILE_MENU = 121;
	public static final int CNV_LEX_PROG_FILE_MENU = 122;

	public static final int CNV_LEX_OBJECT_MENU = 123;
	public static final int CNV_SAVE_LIST_MENU = 124;

	public static final int CNV_DEVICE_TYPE_MENU = 125;
	public static final int CNV_READING_FTD_MENU = 126;
	public static final int CNV_PA_GRAPHIC_WINDOW_MENU = 127;
	public static final int CNV_LJ_NODE_MENU = 128;
	public static final int CNV_LJ_NODE_ID_MENU = 129;
	public static final int CNV_DEVICE_CLASS_MENU = 130;
	public static final int CNV_CONSOLE_NUMBER_MENU = 131;
	public static final int CNV_MACHINE_MENU = 132;
	public static final int CNV_CNV_TYPE_MENU = 133;
	public static final int CNV_INP_TYPE_MENU = 134;
	public static final int CNV_CLOCK_EVENT_MENU = 135;
	public static final int CNV_NOTIFY_CATEGORY_MENU = 136;
	public static final int CNV_NOTIFY_PRIORITY_MENU = 137;
	public static final int CNV_NOTIFY_DATA_TYPE_MENU = 138;
	public static final int CNV_PRIMARY_TRANSFORM_MENU = 139;
	public static final int CNV_COMMON_TRANSFORM_MENU = 140;
	public static final int CNV_PRIMARY_TRANSFORM_LONG_MENU = 141;
	public static final int CNV_COMMON_TRANSFORM_LONG_MENU = 142;
	public static final int CNV_DEVICE_MENU = 143;
	public static final int CNV_MDAT_FRAME_MENU = 144;
	public static final int CNV_CLOCK_EVENT_LONG_MENU = 145;
	public static final int CNV_SIMPLE_CLOCK_EVENT_MENU = 146;
	public static final int CNV_MDAT_FRAME_LONG_MENU = 147;
	public static final int CNV_SIMPLE_MDAT_FRAME_MENU = 148;
	public static final int CNV_MACHINE_LONG_MENU = 149;
	public static final int CNV_STATE_DEVICE_MENU = 150;
	public static final int CNV_STATE_VALUE_MENU = 151;
	public static final int CNV_ERROR_MENU = 152;
	public static final int CNV_DATA_EVENT_MENU = 153;
	public static final int CNV_CONSOLE_SLOT_WILD_MENU = 154;
	public static final int CNV_BIT_MASK_MENU = 155;
	public static final int CNV_EXT_SDA_CASE_MENU = 156;
	public static final int CNV_SDA_USAGE_MENU = 157;
	public static final int CNV_EXT_SDA_SUBCASE_MENU = 158;
	public static final int CNV_SDA_FILE_MENU = 159;
	public static final int CNV_SR_FILE_MENU = 160;
	public static final int CNV_NODE_MOOC_MENU = 161;
	public static final int CNV_NODE_IRM_MENU = 162;
	public static final int CNV_NODE_DAE_FE_MENU = 163;
	public static final int CNV_NODE_LCS_MENU = 164;
	public static final int CNV_NODE_PSEUDO_MENU = 165;
	public static final int CNV_STATE_EVENT_MENU = 166;
	public static final int CNV_TCLK_EVENT_MENU = 167;
	public static final int CNV_FTP_CLASS_MENU = 168;
	public static final int CNV_SNP_CLASS_MENU = 169;
	public static final int CNV_LEX_DRAW_IMAGE_MENU = 170;
	public static final int CNV_COMPARATOR_MENU = 171;
	public static final int CNV_FERMI_NAME_MENU = 172;
	public static final int CNV_DATA_SOURCE_MENU = 173;
	public static final int CNV_DEVICE_DATA_TYPE_MENU = 174;
	public static final int CNV_ALARM_LIST_MENU = 175;
	public static final int CNV_GRAPHIC_COLOR_MENU = 176;
	public static final int CNV_NODE_SYSTEM_MENU = 177;
	public static final int CNV_NODE_HARDWARE_MENU = 178;
	public static final int CNV_NODE_SOFTWARE_MENU = 179;
	public static final int CNV_NODE_STATUS_MENU = 180;
	public static final int CNV_NODE_AREA_MENU = 181;
	public static final int CNV_NODE_OPSYS_MENU = 182;
	public static final int CNV_WIRE_CHAMBER_STATUS_MENU = 183;
	public static final int CNV_MIBS_EVENT_MENU = 184;
	public static final int CNV_RRBS_EVENT_MENU = 185;
	public static final int CNV_TVBS_EVENT_MENU = 186;
	public static final int CNV_STATE_FTD_INDEX_MENU = 187;
	public static final int CNV_ALARM_HANDLER_CODE_MENU = 188;
	public static final int CNV_MIBS_EVENT_LONG_MENU = 189;
	public static final int CNV_RRBS_EVENT_LONG_MENU = 190;
	public static final int CNV_CONSOLE_CLASS_MENU = 191;
	public static final int CNV_ERROR_CATEGORY_MENU = 192;
	public static final int CNV_DEVICE_FULL_NAME_MENU = 193;
	public static final int CNV_SWITCH_MENU = 194;
	public static final int CNV_TVBS_EVENT_LONG_MENU = 195;

	public static final int CNV_HCLK_EVENT_MENU = 196;
	public static final int CNV_HCLK_EVENT_LONG_MENU = 197;
	public static final int CNV_SIMPLE_HCLK_EVENT_MENU = 198;
	public static final int CNV_NCLK_EVENT_MENU = 199;
	public static final int CNV_NCLK_EVENT_LONG_MENU = 200;
	/**
	 * Menu numbering resumes at 701 here because 201 and up already belong to conversion codes.
	 */
	public static final int CNV_SIMPLE_NCLK_EVENT_MENU = 701;

	public static final int CNV_CONTROL_SYSTEM_TYPE_MENU = 702;
	public static final int CNV_EPICS_DATA_TYPE_MENU = 703;
	public static final int CNV_APACS_DATA_TYPE_MENU = 704;
	public static final int CNV_LABVIEW_DATA_TYPE_MENU = 705;
	public static final int CNV_FOREIGN_DATA_TYPE_MENU = 706;
	public static final int CNV_OPC_DATA_TYPE_MENU = 707;
	public static final int CNV_LEX_PROG_OBJECT_TYPE_MENU = 708;
	public static final int CNV_LEX_DRAW_OBJECT_TYPE_MENU = 709;
	public static final int CNV_LEX_OBJECT_OBJECT_TYPE_MENU = 710;
	public static final int CNV_ACL_COMMAND_TYPE_MENU = 711;
	public static final int CNV_SNMP_DATA_TYPE_MENU = 712;
	public static final int CNV_ERROR_FACILITY_MENU = 713;
	public static final int CNV_ERROR_CLASS_MENU = 714;
	public static final int CNV_FTP_TIMING_TYPE_MENU = 715;

	/* The following is a set of formatting and justification options.
	 */

	public static final int CNV_NO_JUSTIFY = 0;
	/**
	 * Justification values are plain codes, not bit flags: LEFT (1) OR RIGHT (2) gives 3, which is
	 * LEFT_JUSTIFY_NO_PSIGN. The no-plus-sign variants 3, 5 and 6 share no single bit, since
	 * CENTER_JUSTIFY takes 4.
	 */
	public static final int CNV_LEFT_JUSTIFY = 1;
	public static final int CNV_RIGHT_JUSTIFY = 2;
	public static final int CNV_LEFT_JUSTIFY_NO_PSIGN = 3;
	public static final int CNV_CENTER_JUSTIFY = 4;
	public static final int CNV_RIGHT_JUSTIFY_NO_PSIGN = 5;
	public static final int CNV_CENTER_JUSTIFY_NO_PSIGN = 6;

	/**
	 * Where a length has a _LONG twin the long form is larger: DBPROP 6 and 18, CONSOLE_NUMBER 3
	 * and 6, LJ_NAME 6 and 15.
	 */
	public static final int CNV_MAX_HEX_LEN = 80;
	public static final int CNV_COLOR_LEN = 7;
	public static final int CNV_GRAPHIC_COLOR_LEN = 11;
	public static final int CNV_FTD_LEN = 6;

	public static final int CNV_NODE_LEN = 6;

	public static final int CNV_DBPROP_LEN = 6;
	public static final int CNV_DBPROP_LEN_LONG = 18;
	public static final int CNV_SSDN_LEN = 19;
	public static final int CNV_EMC_LEN = 19;

	public static final int CNV_WINDOW_LEN = 7;
	public static final int CNV_PA_GRAPHIC_WINDOW_LEN = 6;
	public static final int CNV_SR_SYSTEM_LEN = 15;
	public static final int CNV_SAVE_LIST_LEN = 8;
	public static final int CNV_SDA_CASE_LEN = 32;
	public static final int CNV_EXT_SDA_CASE_LEN = 32;

	public static final int CNV_SDA_DIR_LEN = 13;
	public static final int CNV_CONSOLE_SLOT_LEN = 7;
	public static final int CNV_CONSOLE_SLOT_WILD_LEN = 9;

	public static final int CNV_CONSOLE_PA_SLOT_LEN = 2;
	public static final int CNV_CONSOLE_SA_SLOT_LEN = 2;
	public static final int CNV_CONSOLE_NUMBER_LEN = 3;
	public static final int CNV_CONSOLE_NUMBER_LEN_LONG = 6;

	public static final int CNV_CLINKS_DATEONLY_LEN = 11;
	public static final int CNV_CTIME_DATEONLY_LEN = 11;

	public static final int CNV_TIMEONLY_LEN = 8;
	public static final int CNV_TIMEONLY_NOSECONDS_LEN = 5;

	public static final int CNV_LEX_DRAW_FILE_LEN = 8;
	public static final int CNV_LEX_PROG_FILE_LEN = 8;
	public static final int CNV_LEX_OBJECT_LEN = 8;

	public static final int CNV_LJ_NAME_LEN = 6;
	public static final int CNV_LJ_NAME_LEN_LONG = 15;

	public static final int CNV_SWITCH_NAME_LEN = 6;

	public static final int CNV_SHORT_SCALING_TEXT_LEN = 2;
	public static final int CNV_SIMPLE_CLOCK_EVENT_LEN = 2;
	public static final int CNV_SIMPLE_MDAT_FRAME_LEN = 2;

	public static final int CNV_STATE_TEXT_LEN = 64;
	public static final int CNV_STATE_HEADER_LEN = 4;

	/**
	 * Both bounds are positive float literals; 1E-08f has no exact binary form, so the stored
	 * value is the nearest float, and no negative counterparts are defined.
	 */
	public static final float CNV_FLOAT_MIN = 1E-08f;
	public static final float CNV_FLOAT_MAX = 1E+09f;

	/**
	 * Short and long menu text are selected by 0 and 1.
	 */
	public static final int CNV_SHORT_MENU_TEXT = 0;
	public static final int CNV_LONG_MENU_TEXT = 1;

	/**
	 * Returns the fundamental data type for a conversion type, or -12799 if the conversion type
	 * is not supported.
	 *
	 * @param data_type the conversion type
	 */
	static int numericFundamentalType(int data_type) {
		// The method has no access modifier, so only classes in this package can call it, unlike
		// the public getDataTypeDescription. Stacked labels fall through to one return, and every
		// path returns, so no break is needed. Labels must be distinct constants, so an alias such
		// as CNV_INTEGER_2 cannot be added beside CNV_SHORT.
		switch (data_type) {
			// Decimal and the listed radix forms of a width share its signed type: CNV_SHORT (0)
			// and CNV_SHORT_RADIX (384) both give DATA_TYPE_SHORT (2).
			case NumericConversions.CNV_SHORT:
			case NumericConversions.CNV_SHORT_RADIX:
				return DATA_TYPE_SHORT;

			case NumericConversions.CNV_LONG:
			case NumericConversions.CNV_LONG_RADIX:
				return DATA_TYPE_LONG;

			// Hex, unsigned and octal forms of the 16-bit width give DATA_TYPE_UNSIGNED_SHORT (7),
			// and those of the 32-bit width below give DATA_TYPE_UNSIGNED_LONG (8).
			case NumericConversions.CNV_SHORT_HEX:
			case NumericConversions.CNV_USHORT:
			case NumericConversions.CNV_SHORT_OCTAL:
				return DATA_TYPE_UNSIGNED_SHORT;

			case NumericConversions.CNV_LONG_HEX:
			case NumericConversions.CNV_ULONG:
			case NumericConversions.CNV_LONG_OCTAL:
				return DATA_TYPE_UNSIGNED_LONG;

			// The width-less CNV_HEX gives the signed byte type, not the unsigned byte that
			// CNV_BYTE_HEX gives.
			case NumericConversions.CNV_HEX:
				return DATA_TYPE_BYTE;

			case NumericConversions.CNV_FLOAT:
			case NumericConversions.CNV_EXP:
			case NumericConversions.CNV_FLOAT_EXP:
				return DATA_TYPE_FLOAT;

			case NumericConversions.CNV_DOUBLE:
			case NumericConversions.CNV_DOUBLE_EXP:
			case NumericConversions.CNV_EXP_DOUBLE:
				return DATA_TYPE_DOUBLE;

			case NumericConversions.CNV_CHAR:
				return DATA_TYPE_STRING;

			case NumericConversions.CNV_XCHAR:
				return DATA_TYPE_XCHAR_STRING;

			case NumericConversions.CNV_LOGICAL:
				return DATA_TYPE_LONG;

			// Menu and plain color codes are mixed in one group, and all of them give
			// DATA_TYPE_LONG.
			case NumericConversions.CNV_COLOR:
			case NumericConversions.CNV_COLOR_MENU:
			case NumericConversions.CNV_GRAPHIC_COLOR_MENU:
			case NumericConversions.CNV_GRAPHIC_COLOR:
			case NumericConversions.CNV_PACKED_TV_COLOR:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_ENUMERATED:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_BYTE_HEX:
			case NumericConversions.CNV_BYTE_OCTAL:
				return DATA_TYPE_UNSIGNED_BYTE;

			case NumericConversions.CNV_FTD:
			case NumericConversions.CNV_READING_FTD:
				return DATA_TYPE_UNSIGNED_SHORT;

			case NumericConversions.CNV_NODE:
				return DATA_TYPE_UNSIGNED_SHORT;

			case NumericConversions.CNV_DBPROP:
			case NumericConversions.CNV_DBPROP_ENGLISH:
				return DATA_TYPE_SHORT;

			// Device name, description and units-text codes give DATA_TYPE_LONG here, not a string
			// type.
			case NumericConversions.CNV_DEVICE:
			case NumericConversions.CNV_DEVICE_DESCRIPTION:
			case NumericConversions.CNV_READING_UNITS_TEXT:
			case NumericConversions.CNV_SETTING_UNITS_TEXT:
			case NumericConversions.CNV_DEVICE_FULL_NAME:
			case NumericConversions.CNV_DEVICE_FULL_DESCRIPTION:
			case NumericConversions.CNV_DEVICE_PREV_NAME:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_PAGE:
				return DATA_TYPE_FIXED_LENGTH_STRING;

			// The largest group: every listed node code and node menu code gives
			// DATA_TYPE_UNSIGNED_SHORT (7).
			case NumericConversions.CNV_NODE_CONSOLE:
			case NumericConversions.CNV_NODE_FRONTEND_ALL:
			case NumericConversions.CNV_NODE_FRONTEND:
			case NumericConversions.CNV_NODE_CENTRALVAX:
			case NumericConversions.CNV_NODE_OPERATIONAL:
			case NumericConversions.CNV_NODE_FRONTEND_ALL_MENU:
			case NumericConversions.CNV_NODE_FRONTEND_MENU:
			case NumericConversions.CNV_NODE_CENTRALVAX_MENU:
			case NumericConversions.CNV_NODE_MENU:
			case NumericConversions.CNV_NODE_CONSOLE_MENU:
			case NumericConversions.CNV_NODE_OPERATIONAL_MENU:
			case NumericConversions.CNV_NODE_MOOC_MENU:
			case NumericConversions.CNV_NODE_IRM_MENU:
			case NumericConversions.CNV_NODE_DAE_FE_MENU:
			case NumericConversions.CNV_NODE_LCS_MENU:
			case NumericConversions.CNV_NODE_PSEUDO_MENU:
			case NumericConversions.CNV_NODE_MOOC:
			case NumericConversions.CNV_NODE_IRM:
			case NumericConversions.CNV_NODE_DAE_FE:
			case NumericConversions.CNV_NODE_LCS:
			case NumericConversions.CNV_NODE_PSEUDO:
			case NumericConversions.CNV_NODE_GPIB:
			case NumericConversions.CNV_NODE_BPM:
			case NumericConversions.CNV_NODE_FRIG:
			case NumericConversions.CNV_NODE_MOTION_CONTROL:
			case NumericConversions.CNV_NODE_QPM:
			case NumericConversions.CNV_NODE_SWIC:
			case NumericConversions.CNV_NODE_VACUUM:
			case NumericConversions.CNV_NODE_MADC:
			case NumericConversions.CNV_NODE_MADC_SUPPORT:
				return DATA_TYPE_UNSIGNED_SHORT;

			case NumericConversions.CNV_WINDOW:
			case NumericConversions.CNV_TV_WINDOW:
			case NumericConversions.CNV_GRAPHIC_WINDOW:
			case NumericConversions.CNV_PA_GRAPHIC_WINDOW:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_ERROR:
			case NumericConversions.CNV_SHORT_ERROR:
				return DATA_TYPE_SHORT;

			case NumericConversions.CNV_BYTE:
			case NumericConversions.CNV_BYTE_RADIX:
				return DATA_TYPE_BYTE;

			case NumericConversions.CNV_UBYTE:
				return DATA_TYPE_UNSIGNED_BYTE;

			// Hex string and big-endian hex give DATA_TYPE_BINARY_ARRAY (11), as CNV_SSDN and
			// CNV_EMC do further down.
			case NumericConversions.CNV_HEX_STRING:
			case NumericConversions.CNV_HEX_BIG_ENDIAN:
				return DATA_TYPE_BINARY_ARRAY;

			case NumericConversions.CNV_CLINKS:
			case NumericConversions.CNV_CLINKS_DATEONLY:
			case NumericConversions.CNV_CLINKS_TIMEONLY:
			case NumericConversions.CNV_CLINKS_FMT_CTIME:
			case NumericConversions.CNV_CLINKS_SUPPRESS_SPECIAL_NOTATION:
			case NumericConversions.CNV_CLINKS_AS_UTC:
				return DATA_TYPE_UNSIGNED_LONG;

			case NumericConversions.CNV_SYSTEM_ERROR:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_RAD50:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_CTIME:
			case NumericConversions.CNV_CTIME_DATEONLY:
			case NumericConversions.CNV_CTIME_TIMEONLY:
			case NumericConversions.CNV_CTIME_FMT_CLINKS:
				return DATA_TYPE_UNSIGNED_LONG;

			case NumericConversions.CNV_USERNAME:
				return DATA_TYPE_FIXED_LENGTH_STRING;

			case NumericConversions.CNV_SR_SYSTEM:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_SDA_CASE:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_SDA_DIR:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_CONSOLE_SLOT:
			case NumericConversions.CNV_CONSOLE_PA_SLOT:
			case NumericConversions.CNV_CONSOLE_SA_SLOT:
			case NumericConversions.CNV_CONSOLE_SLOT_WILD:
				return DATA_TYPE_LONG;

			// C-style full and previous device forms join CNV_LONG_DEVICE on
			// DATA_TYPE_ARRAY_DEVICE (14), while their _EXT forms are handled separately.
			case NumericConversions.CNV_LONG_DEVICE:
			case NumericConversions.CNV_C_STYLE_LONG_DEVICE:
			case NumericConversions.CNV_C_STYLE_DEVICE_FULL:
			case NumericConversions.CNV_C_STYLE_DEVICE_PREV:
				return DATA_TYPE_ARRAY_DEVICE;

			case NumericConversions.CNV_SHARED_LOG_FILE:
				return DATA_TYPE_FIXED_LENGTH_STRING;

			case NumericConversions.CNV_LEX_DRAW_FILE:
			case NumericConversions.CNV_LEX_PROG_FILE:
				return DATA_TYPE_STRING;

			case NumericConversions.CNV_LEX_OBJECT:
				return DATA_TYPE_STRING;

			case NumericConversions.CNV_SSDN:
				return DATA_TYPE_BINARY_ARRAY;

			case NumericConversions.CNV_SAVE_LIST:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_DEVICE_TYPE:
			case NumericConversions.CNV_DEVICE_TYPE_LONG:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_DEVICE_CLASS:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_EMC:
				return DATA_TYPE_BINARY_ARRAY;

			// These node codes and their menus give DATA_TYPE_LONG (3), unlike the earlier node
			// group, which gives unsigned short.
			case NumericConversions.CNV_NODE_SYSTEM_MENU:
			case NumericConversions.CNV_NODE_HARDWARE_MENU:
			case NumericConversions.CNV_NODE_SOFTWARE_MENU:
			case NumericConversions.CNV_NODE_STATUS_MENU:
			case NumericConversions.CNV_NODE_AREA_MENU:
			case NumericConversions.CNV_NODE_OPSYS_MENU:
			case NumericConversions.CNV_NODE_SYSTEM:
			case NumericConversions.CNV_NODE_HARDWARE:
			case NumericConversions.CNV_NODE_SOFTWARE:
			case NumericConversions.CNV_NODE_STATUS:
			case NumericConversions.CNV_NODE_AREA:
			case NumericConversions.CNV_NODE_OPSYS:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_WIRE_CHAMBER_STATUS_MENU:
			case NumericConversions.CNV_WIRE_CHAMBER_STATUS:
				return DATA_TYPE_BYTE;

			case NumericConversions.CNV_CONSOLE_CLASS_MENU:
			case NumericConversions.CNV_CONSOLE_CLASS:
				return DATA_TYPE_UNSIGNED_LONG;

			case NumericConversions.CNV_ERROR_CATEGORY_MENU:
			case NumericConversions.CNV_ERROR_CATEGORY:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_SWITCH_MENU:
			case NumericConversions.CNV_SWITCH:
				return DATA_TYPE_STRING;

			case NumericConversions.CNV_PRIMARY_TRANSFORM:
			case NumericConversions.CNV_COMMON_TRANSFORM:
			case NumericConversions.CNV_PRIMARY_TRANSFORM_LONG:
			case NumericConversions.CNV_COMMON_TRANSFORM_LONG:
				return DATA_TYPE_LONG;

			// An unqualified label names the same static field as the NumericConversions-qualified
			// ones, since the switch is inside this class.
			case CNV_TRIMMED_STRING:
				return DATA_TYPE_STRING;

			case NumericConversions.CNV_LJ_NODE:
				return DATA_TYPE_UNSIGNED_SHORT;

			case NumericConversions.CNV_LJ_NODE_ID:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_RTL_ERROR:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_HHMMSS:
				return DATA_TYPE_UNSIGNED_LONG;

			case NumericConversions.CNV_CONSOLE_NUMBER:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_MACHINE:
			case NumericConversions.CNV_MACHINE_LONG:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_CNV_TYPE:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_INP_TYPE:
				return DATA_TYPE_LONG;

			// Clock, MIBS, RRBS and TVBS event codes, short and long forms alike, give
			// DATA_TYPE_LONG.
			case NumericConversions.CNV_CLOCK_EVENT:
			case NumericConversions.CNV_CLOCK_EVENT_LONG:
			case NumericConversions.CNV_SIMPLE_CLOCK_EVENT:
			case CNV_MIBS_EVENT:
			case CNV_RRBS_EVENT:
			case CNV_TVBS_EVENT:
			case CNV_MIBS_EVENT_LONG:
			case CNV_RRBS_EVENT_LONG:
				return DATA_TYPE_LONG;

			case CNV_NOTIFY_CATEGORY:
			case NumericConversions.CNV_NOTIFY_PRIORITY:
			case NumericConversions.CNV_NOTIFY_DATA_TYPE:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_MDAT_FRAME:
			case CNV_MDAT_FRAME_LONG:
			case CNV_SIMPLE_MDAT_FRAME:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_STATE_DEVICE:
				return DATA_TYPE_LONG;

			// State value and data event codes map to their own structured data types rather than
			// to an integer width.
			case NumericConversions.CNV_STATE_VALUE:
				return DATA_TYPE_STATE_VALUE;

			case NumericConversions.CNV_DATA_EVENT:
				return DATA_TYPE_DATA_EVENT;

			case NumericConversions.CNV_BIT_MASK:
				return DATA_TYPE_UNSIGNED_LONG;

			// Both extended SDA case and subcase codes give DATA_TYPE_SDA_CASE_VALUE (17), while
			// CNV_SDA_FILE gives DATA_TYPE_SDA_FILE_VALUE (18).
			case NumericConversions.CNV_EXT_SDA_CASE:
				return DATA_TYPE_SDA_CASE_VALUE;

			case NumericConversions.CNV_SDA_USAGE:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_EXT_SDA_SUBCASE:
				return DATA_TYPE_SDA_CASE_VALUE;

			case NumericConversions.CNV_SDA_FILE:
				return DATA_TYPE_SDA_FILE_VALUE;

			case NumericConversions.CNV_SR_FILE:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_BINARY:
				return DATA_TYPE_BYTE;

			case NumericConversions.CNV_STATE_EVENT:
				return DATA_TYPE_DATA_EVENT;

			case NumericConversions.CNV_TCLK_EVENT:
				return DATA_TYPE_DATA_EVENT;

			case NumericConversions.CNV_FTP_CLASS:
			case NumericConversions.CNV_SNP_CLASS:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_COMPARATOR:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_FERMI_NAME:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_DATA_SOURCE:
				return DATA_TYPE_DATA_SOURCE;

			case NumericConversions.CNV_DEVICE_DATA_TYPE:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_GMT_TIME:
			case NumericConversions.CNV_GMT_TIME_FMT_CLINKS:
				return DATA_TYPE_UNSIGNED_LONG;

			case NumericConversions.CNV_ALARM_LIST:
				return DATA_TYPE_LONG;

			// The three _EXT device forms give DATA_TYPE_ARRAY_DEVICE_EXT (20).
			case NumericConversions.CNV_C_STYLE_DEVICE_EXT:
			case NumericConversions.CNV_C_STYLE_DEVICE_FULL_EXT:
			case NumericConversions.CNV_C_STYLE_DEVICE_PREV_EXT:
				return DATA_TYPE_ARRAY_DEVICE_EXT;

			case NumericConversions.CNV_BYTE_LOGICAL:
				return DATA_TYPE_BYTE;

			case NumericConversions.CNV_SHORT_LOGICAL:
				return DATA_TYPE_SHORT;

			case NumericConversions.CNV_DEVICE_NAME:
				return DATA_TYPE_FIXED_LENGTH_STRING;

			case NumericConversions.CNV_FIXED_LENGTH_STRING:
				return DATA_TYPE_FIXED_LENGTH_STRING;

			case NumericConversions.CNV_STATE_FTD_INDEX:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_ALARM_HANDLER_CODE:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_FILE_NAME:
				return DATA_TYPE_STRING;

			case NumericConversions.CNV_IP_ADDRESS:
				return DATA_TYPE_UNSIGNED_LONG;

			case NumericConversions.CNV_IP_NAME:
				return DATA_TYPE_UNSIGNED_LONG;

			case NumericConversions.CNV_USER_EMAIL_ADDRESS:
				return DATA_TYPE_STRING;

			case NumericConversions.CNV_LJ_USER_DIRECTORY:
				return DATA_TYPE_FIXED_LENGTH_STRING;

			case NumericConversions.CNV_LJ_USER_FILE:
				return DATA_TYPE_FIXED_LENGTH_STRING;

			case NumericConversions.CNV_DEVICE_VALUE:
				return DATA_TYPE_DEVICE_VALUE;

			case NumericConversions.CNV_LONG_LONG:
				return DATA_TYPE_LONG_LONG;

			// Hex, octal and unsigned 64-bit forms give DATA_TYPE_UNSIGNED_LONG_LONG (31),
			// paralleling the 16- and 32-bit groups above.
			case NumericConversions.CNV_LONG_LONG_HEX:
			case NumericConversions.CNV_LONG_LONG_OCTAL:
			case NumericConversions.CNV_ULONG_LONG:
				return DATA_TYPE_UNSIGNED_LONG_LONG;

			case NumericConversions.CNV_CONTROL_SYSTEM_TYPE:
			case NumericConversions.CNV_CONTROL_SYSTEM_TYPE_MENU:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_EPICS_DATA_TYPE:
			case NumericConversions.CNV_EPICS_DATA_TYPE_MENU:
				return DATA_TYPE_LONG;

			// The foreign data type codes keep a dedicated type (30), while the other
			// foreign-system type codes around them give DATA_TYPE_LONG.
			case NumericConversions.CNV_FOREIGN_DATA_TYPE:
			case NumericConversions.CNV_FOREIGN_DATA_TYPE_MENU:
				return DATA_TYPE_FOREIGN_DATA_TYPE;

			case NumericConversions.CNV_APACS_DATA_TYPE:
			case NumericConversions.CNV_APACS_DATA_TYPE_MENU:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_LABVIEW_DATA_TYPE:
			case NumericConversions.CNV_LABVIEW_DATA_TYPE_MENU:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_OPC_DATA_TYPE:
			case NumericConversions.CNV_OPC_DATA_TYPE_MENU:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_LEX_PROG_OBJECT_TYPE:
			case NumericConversions.CNV_LEX_PROG_OBJECT_TYPE_MENU:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_LEX_DRAW_OBJECT_TYPE:
			case NumericConversions.CNV_LEX_DRAW_OBJECT_TYPE_MENU:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_LEX_OBJECT_OBJECT_TYPE:
			case NumericConversions.CNV_LEX_OBJECT_OBJECT_TYPE_MENU:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_ACL_COMMAND_TYPE:
			case NumericConversions.CNV_ACL_COMMAND_TYPE_MENU:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_LABVIEW_TIME:
			case NumericConversions.CNV_LABVIEW_TIME_FMT_CLINKS:
			case NumericConversions.CNV_LABVIEW_TIME_FMT_CTIME:
				return DATA_TYPE_UNSIGNED_LONG;

			case NumericConversions.CNV_DAY:
			case NumericConversions.CNV_DAY_OF_WEEK:
			case NumericConversions.CNV_MONTH:
			case NumericConversions.CNV_FULL_MONTH:
			case NumericConversions.CNV_MONTH_NUMBER:
			case NumericConversions.CNV_YEAR:
			case NumericConversions.CNV_HOUR:
			case NumericConversions.CNV_MINUTE:
			case NumericConversions.CNV_SECOND:
				return DATA_TYPE_UNSIGNED_LONG;

			case NumericConversions.CNV_SNMP_DATA_TYPE:
			case NumericConversions.CNV_SNMP_DATA_TYPE_MENU:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_ERROR_FACILITY:
				return DATA_TYPE_LONG;

			case NumericConversions.CNV_ERROR_CLASS:
				return DATA_TYPE_STRING;

			// Any code without a label lands here, including most menu codes and anything at or
			// above the enumerated and bit mask bases.
			default:
				// The message goes to standard output on every unsupported call and nothing is
				// thrown, so a caller learns of the failure only from the return value.
				System.out.println("NumericConversions, unsupported data_type: " + data_type);
				// -12799 is negative and outside the 0 to 34 range of the DATA_TYPE constants, so
				// a result below zero marks failure. For example, numericFundamentalType(102)
				// prints "NumericConversions, unsupported data_type: 102" and returns -12799.
				return (-12799);
		}
	}

	/**
	 * Returns a symbolic string describing the input "numeric" data type index. A string of the
	 * form "UNKNOWN: index" is returned if the index is not one of the described data types.
	 *
	 * @param cnv_type the input index into the numeric conversion data list
	 */
	public static String getDataTypeDescription(final int cnv_type) {
		// Each case returns a literal equal to its constant's identifier, so renaming a constant
		// does not change its string. This switch never prints, and its case set is separate from
		// numericFundamentalType's, so a code can resolve there yet come back as "UNKNOWN" here.
		switch (cnv_type) {
			// Aliases share these values, so CNV_INTEGER_2, CNV_INTEGER_4, CNV_REAL_4 and the
			// other aliases come back under their primary names, e.g. "CNV_SHORT" and "CNV_LONG".
			case NumericConversions.CNV_SHORT:
				return ("CNV_SHORT");
			case NumericConversions.CNV_LONG:
				return ("CNV_LONG");
			case NumericConversions.CNV_SHORT_HEX:
				return ("CNV_SHORT_HEX");
			case NumericConversions.CNV_LONG_HEX:
				return ("CNV_LONG_HEX");
			case NumericConversions.CNV_HEX:
				return ("CNV_HEX");
			case NumericConversions.CNV_FLOAT:
				return ("CNV_FLOAT");
			case NumericConversions.CNV_EXP:
				return ("CNV_EXP");
			case NumericConversions.CNV_DOUBLE:
				return ("CNV_DOUBLE");
			case NumericConversions.CNV_CHAR:
				return ("CNV_CHAR");
			case NumericConversions.CNV_XCHAR:
				return ("CNV_XCHAR");
			case NumericConversions.CNV_LOGICAL:
				return ("CNV_LOGICAL");
			case NumericConversions.CNV_COLOR:
				return ("CNV_COLOR");
			case NumericConversions.CNV_ENUMERATED:
				return ("CNV_ENUMERATED");
			case NumericConversions.CNV_BYTE_HEX:
				return ("CNV_BYTE_HEX");
			case NumericConversions.CNV_FTD:
				return ("CNV_FTD");
			case NumericConversions.CNV_NODE:
				return ("CNV_NODE");
			case NumericConversions.CNV_DBPROP:
				return ("CNV_DBPROP");
			case NumericConversions.CNV_DEVICE:
				return ("CNV_DEVICE");
			case NumericConversions.CNV_PAGE:
				return ("CNV_PAGE");
			case NumericConversions.CNV_NODE_CONSOLE:
				return ("CNV_NODE_CONSOLE");
			case NumericConversions.CNV_WINDOW:
				return ("CNV_WINDOW");
			case NumericConversions.CNV_ERROR:
				return ("CNV_ERROR");
			case NumericConversions.CNV_SHORT_ERROR:
				return ("CNV_SHORT_ERROR");
			case NumericConversions.CNV_FLOAT_EXP:
				return ("CNV_FLOAT_EXP");
			case NumericConversions.CNV_BYTE:
				return ("CNV_BYTE");
			case NumericConversions.CNV_UBYTE:
				return ("CNV_UBYTE");
			case NumericConversions.CNV_USHORT:
				return ("CNV_USHORT");
			case NumericConversions.CNV_ULONG:
				return ("CNV_ULONG");
			case NumericConversions.CNV_HEX_STRING:
				return ("CNV_HEX_STRING");
			case NumericConversions.CNV_CLINKS:
				return ("CNV_CLINKS");
			case NumericConversions.CNV_SYSTEM_ERROR:
				return ("CNV_SYSTEM_ERROR");
			case NumericConversions.CNV_RAD50:
				return ("CNV_RAD50");
			case NumericConversions.CNV_CTIME:
				return ("CNV_CTIME");
			case NumericConversions.CNV_DOUBLE_EXP:
				return ("CNV_DOUBLE_EXP");
			case NumericConversions.CNV_USERNAME:
				return ("CNV_USERNAME");
			case NumericConversions.CNV_NODE_FRONTEND_ALL:
				return ("CNV_NODE_FRONTEND_ALL");
			case NumericConversions.CNV_NODE_FRONTEND:
				return ("CNV_NODE_FRONTEND");
			case NumericConversions.CNV_NODE_CENTRALVAX:
				return ("CNV_NODE_CENTRALVAX");
			case NumericConversions.CNV_SR_SYSTEM:
				return ("CNV_SR_SYSTEM");
			case NumericConversions.CNV_NODE_OPERATIONAL:
				return ("CNV_NODE_OPERATIONAL");
			case NumericConversions.CNV_SDA_CASE:
				return ("CNV_SDA_CASE");
			case NumericConversions.CNV_SDA_DIR:
				return ("CNV_SDA_DIR");
			case NumericConversions.CNV_CONSOLE_SLOT:
				return ("CNV_CONSOLE_SLOT");
			case NumericConversions.CNV_CONSOLE_PA_SLOT:
				return ("CNV_CONSOLE_PA_SLOT");
			case NumericConversions.CNV_CONSOLE_SA_SLOT:
				return ("CNV_CONSOLE_SA_SLOT");
			case NumericConversions.CNV_TV_WINDOW:
				return ("CNV_TV_WINDOW");
			case NumericConversions.CNV_GRAPHIC_WINDOW:
				return ("CNV_GRAPHIC_WINDOW");
			case NumericConversions.CNV_CLINKS_DATEONLY:
				return ("CNV_CLINKS_DATEONLY");
			case NumericConversions.CNV_CLINKS_TIMEONLY:
				return ("CNV_CLINKS_TIMEONLY");
			case NumericConversions.CNV_CTIME_DATEONLY:
				return ("CNV_CTIME_DATEONLY");
			case NumericConversions.CNV_CTIME_TIMEONLY:
				return ("CNV_CTIME_TIMEONLY");
			case NumericConversions.CNV_LONG_DEVICE:
				return ("CNV_LONG_DEVICE");
			case NumericConversions.CNV_SHARED_LOG_FILE:
				return ("CNV_SHARED_LOG_FILE");
			case NumericConversions.CNV_LEX_DRAW_FILE:
				return ("CNV_LEX_DRAW_FILE");
			case NumericConversions.CNV_LEX_PROG_FILE:
				return ("CNV_LEX_PROG_FILE");
			case NumericConversions.CNV_LEX_OBJECT:
				return ("CNV_LEX_OBJECT");
			case NumericConversions.CNV_SSDN:
				return ("CNV_SSDN");
			case NumericConversions.CNV_DEVICE_DESCRIPTION:
				return ("CNV_DEVICE_DESCRIPTION");
			case NumericConversions.CNV_SAVE_LIST:
				return ("CNV_SAVE_LIST");
			case NumericConversions.CNV_DEVICE_TYPE:
				return ("CNV_DEVICE_TYPE");
			case NumericConversions.CNV_DEVICE_CLASS:
				return ("CNV_DEVICE_CLASS");
			case NumericConversions.CNV_READING_FTD:
				return ("CNV_READING_FTD");
			case NumericConversions.CNV_READING_UNITS_TEXT:
				return ("CNV_READING_UNITS_TEXT");
			case NumericConversions.CNV_SETTING_UNITS_TEXT:
				return ("CNV_SETTING_UNITS_TEXT");
			case NumericConversions.CNV_DEVICE_TYPE_LONG:
				return ("CNV_DEVICE_TYPE_LONG");
			case NumericConversions.CNV_EMC:
				return ("CNV_EMC");
			case NumericConversions.CNV_PRIMARY_TRANSFORM:
				return ("CNV_PRIMARY_TRANSFORM");
			case NumericConversions.CNV_COMMON_TRANSFORM:
				return ("CNV_COMMON_TRANSFORM");
			case NumericConversions.CNV_HEX_BIG_ENDIAN:
				return ("CNV_HEX_BIG_ENDIAN");
			case NumericConversions.CNV_PA_GRAPHIC_WINDOW:
				return ("CNV_PA_GRAPHIC_WINDOW");
			// Unqualified and qualified labels refer to the same fields, since this switch is
			// inside the class.
			case CNV_TRIMMED_STRING:
				return ("CNV_TRIMMED_STRING");
			case NumericConversions.CNV_LJ_NODE:
				return ("CNV_LJ_NODE");
			case NumericConversions.CNV_LJ_NODE_ID:
				return ("CNV_LJ_NODE_ID");
			case NumericConversions.CNV_RTL_ERROR:
				return ("CNV_RTL_ERROR");
			case NumericConversions.CNV_HHMMSS:
				return ("CNV_HHMMSS");
			case NumericConversions.CNV_CONSOLE_NUMBER:
				return ("CNV_CONSOLE_NUMBER");
			case NumericConversions.CNV_MACHINE:
				return ("CNV_MACHINE");
			case NumericConversions.CNV_CNV_TYPE:
				return ("CNV_CNV_TYPE");
			case NumericConversions.CNV_INP_TYPE:
				return ("CNV_INP_TYPE");
			case NumericConversions.CNV_CLOCK_EVENT:
				return ("CNV_CLOCK_EVENT");
			case NumericConversions.CNV_NOTIFY_CATEGORY:
				return ("CNV_NOTIFY_CATEGORY");
			case NumericConversions.CNV_NOTIFY_PRIORITY:
				return ("CNV_NOTIFY_PRIORITY");
			case NumericConversions.CNV_NOTIFY_DATA_TYPE:
				return ("CNV_NOTIFY_DATA_TYPE");
			case NumericConversions.CNV_PRIMARY_TRANSFORM_LONG:
				return ("CNV_PRIMARY_TRANSFORM_LONG");
			case NumericConversions.CNV_COMMON_TRANSFORM_LONG:
				return ("CNV_COMMON_TRANSFORM_LONG");
			case NumericConversions.CNV_MDAT_FRAME:
				return ("CNV_MDAT_FRAME");
			case NumericConversions.CNV_MDAT_FRAME_LONG:
				return ("CNV_MDAT_FRAME_LONG");
			case NumericConversions.CNV_CLOCK_EVENT_LONG:
				return ("CNV_CLOCK_EVENT_LONG");
			case NumericConversions.CNV_MACHINE_LONG:
				return ("CNV_MACHINE_LONG");
			case NumericConversions.CNV_SIMPLE_CLOCK_EVENT:
				return ("CNV_SIMPLE_CLOCK_EVENT");
			case NumericConversions.CNV_SIMPLE_MDAT_FRAME:
				return ("CNV_SIMPLE_MDAT_FRAME");
			case NumericConversions.CNV_STATE_DEVICE:
				return ("CNV_STATE_DEVICE");
			case NumericConversions.CNV_STATE_VALUE:
				return ("CNV_STATE_VALUE");
			case NumericConversions.CNV_DATA_EVENT:
				return ("CNV_DATA_EVENT");
			case NumericConversions.CNV_CONSOLE_SLOT_WILD:
				return ("CNV_CONSOLE_SLOT_WILD");
			case NumericConversions.CNV_BIT_MASK:
				return ("CNV_BIT_MASK");
			case NumericConversions.CNV_EXT_SDA_CASE:
				return ("CNV_EXT_SDA_CASE");
			case NumericConversions.CNV_SDA_USAGE:
				return ("CNV_SDA_USAGE");
			case NumericConversions.CNV_EXT_SDA_SUBCASE:
				return ("CNV_EXT_SDA_SUBCASE");
			case NumericConversions.CNV_SDA_FILE:
				return ("CNV_SDA_FILE");
			case NumericConversions.CNV_SR_FILE:
				return ("CNV_SR_FILE");
			case NumericConversions.CNV_NODE_MOOC:
				return ("CNV_NODE_MOOC");
			case NumericConversions.CNV_NODE_IRM:
				return ("CNV_NODE_IRM");
			case NumericConversions.CNV_NODE_DAE_FE:
				return ("CNV_NODE_DAE_FE");
			case NumericConversions.CNV_NODE_LCS:
				return ("CNV_NODE_LCS");
			case NumericConversions.CNV_NODE_PSEUDO:
				return ("CNV_NODE_PSEUDO");
			case NumericConversions.CNV_SHORT_OCTAL:
				return ("CNV_SHORT_OCTAL");
			case NumericConversions.CNV_BINARY:
				return ("CNV_BINARY");
			case NumericConversions.CNV_STATE_EVENT:
				return ("CNV_STATE_EVENT");
			case NumericConversions.CNV_TCLK_EVENT:
				return ("CNV_TCLK_EVENT");
			case NumericConversions.CNV_CTIME_FMT_CLINKS:
				return ("CNV_CTIME_FMT_CLINKS");
			case NumericConversions.CNV_CLINKS_FMT_CTIME:
				return ("CNV_CLINKS_FMT_CTIME");
			case NumericConversions.CNV_FTP_CLASS:
				return ("CNV_FTP_CLASS");
			case NumericConversions.CNV_SNP_CLASS:
				return ("CNV_SNP_CLASS");
			case NumericConversions.CNV_COMPARATOR:
				return ("CNV_COMPARATOR");
			case NumericConversions.CNV_C_STYLE_LONG_DEVICE:
				return ("CNV_C_STYLE_LONG_DEVICE");
			case NumericConversions.CNV_FERMI_NAME:
				return ("CNV_FERMI_NAME");
			case NumericConversions.CNV_DATA_SOURCE:
				return ("CNV_DATA_SOURCE");
			case NumericConversions.CNV_DEVICE_DATA_TYPE:
				return ("CNV_DEVICE_DATA_TYPE");
			case NumericConversions.CNV_NODE_GPIB:
				return ("CNV_NODE_GPIB");
			case NumericConversions.CNV_NODE_BPM:
				return ("CNV_NODE_BPM");
			case NumericConversions.CNV_NODE_FRIG:
				return ("CNV_NODE_FRIG");
			case NumericConversions.CNV_NODE_MOTION_CONTROL:
				return ("CNV_NODE_MOTION_CONTROL");
			case NumericConversions.CNV_NODE_QPM:
				return ("CNV_NODE_QPM");
			case NumericConversions.CNV_NODE_SWIC:
				return ("CNV_NODE_SWIC");
			case NumericConversions.CNV_NODE_VACUUM:
				return ("CNV_NODE_VACUUM");
			case NumericConversions.CNV_GMT_TIME:
				return ("CNV_GMT_TIME");
			case NumericConversions.CNV_GMT_TIME_FMT_CLINKS:
				return ("CNV_GMT_TIME_FMT_CLINKS");
			case NumericConversions.CNV_ALARM_LIST:
				return ("CNV_ALARM_LIST");
			case NumericConversions.CNV_C_STYLE_DEVICE_EXT:
				return ("CNV_C_STYLE_DEVICE_EXT");
			case NumericConversions.CNV_BYTE_LOGICAL:
				return ("CNV_BYTE_LOGICAL");
			case NumericConversions.CNV_SHORT_LOGICAL:
				return ("CNV_SHORT_LOGICAL");
			case CNV_DEVICE_NAME:
				return ("CNV_DEVICE_NAME");
			case CNV_FIXED_LENGTH_STRING:
				return ("CNV_FIXED_LENGTH_STRING");
			case CNV_GRAPHIC_COLOR:
				return ("CNV_GRAPHIC_COLOR");
			case CNV_NODE_SYSTEM:
				return ("CNV_NODE_SYSTEM");
			case CNV_NODE_HARDWARE:
				return ("CNV_NODE_HARDWARE");
			case CNV_NODE_SOFTWARE:
				return ("CNV_NODE_SOFTWARE");
			case CNV_NODE_STATUS:
				return ("CNV_NODE_STATUS");
			case CNV_NODE_AREA:
				return ("CNV_NODE_AREA");
			case CNV_NODE_OPSYS:
				return ("CNV_NODE_OPSYS");
			case CNV_WIRE_CHAMBER_STATUS:
				return ("CNV_WIRE_CHAMBER_STATUS");
			case CNV_MIBS_EVENT:
				return ("CNV_MIBS_EVENT");
			case CNV_RRBS_EVENT:
				return ("CNV_RRBS_EVENT");
			case CNV_TVBS_EVENT:
				return ("CNV_TVBS_EVENT");
			case CNV_STATE_FTD_INDEX:
				return ("CNV_STATE_FTD_INDEX");
			case CNV_ALARM_HANDLER_CODE:
				return ("CNV_ALARM_HANDLER_CODE");
			case CNV_FILE_NAME:
				return ("CNV_FILE_NAME");
			case CNV_MIBS_EVENT_LONG:
				return ("CNV_MIBS_EVENT_LONG");
			case CNV_RRBS_EVENT_LONG:
				return ("CNV_RRBS_EVENT_LONG");
			case CNV_CONSOLE_CLASS:
				return ("CNV_CONSOLE_CLASS");
			case CNV_ERROR_CATEGORY:
				return ("CNV_ERROR_CATEGORY");

			case CNV_LJ_USER_DIRECTORY:
				return ("CNV_LJ_USER_DIRECTORY");
			case CNV_DEVICE_VALUE:
				return ("CNV_DEVICE_VALUE");
			case NumericConversions.CNV_EXP_DOUBLE:
				return ("CNV_EXP_DOUBLE");
			case CNV_NODE_MADC:
				return ("CNV_NODE_MADC");
			case CNV_NODE_MADC_SUPPORT:
				return ("CNV_NODE_MADC_SUPPORT");
			case CNV_DEVICE_FULL_NAME:
				return ("CNV_DEVICE_FULL_NAME");
			case CNV_DEVICE_FULL_DESCRIPTION:
				return ("CNV_DEVICE_FULL_DESCRIPTION");
			case CNV_C_STYLE_DEVICE_FULL:
				return ("CNV_C_STYLE_DEVICE_FULL");
			case CNV_C_STYLE_DEVICE_FULL_EXT:
				return ("CNV_C_STYLE_DEVICE_FULL_EXT");
			case CNV_DEVICE_PREV_NAME:
				return ("CNV_DEVICE_PREV_NAME");
			case CNV_C_STYLE_DEVICE_PREV:
				return ("CNV_C_STYLE_DEVICE_PREV");
			case CNV_C_STYLE_DEVICE_PREV_EXT:
				return ("CNV_C_STYLE_DEVICE_PREV_EXT");
			case CNV_SWITCH:
				return ("CNV_SWITCH");
			case CNV_PACKED_TV_COLOR:
				return ("CNV_PACKED_TV_COLOR");
			case CNV_BYTE_OCTAL:
				return ("CNV_BYTE_OCTAL");
			case CNV_LONG_OCTAL:
				return ("CNV_LONG_OCTAL");
			case CNV_BYTE_RADIX:
				return ("CNV_BYTE_RADIX");
			case CNV_SHORT_RADIX:
				return ("CNV_SHORT_RADIX");
			case CNV_LONG_RADIX:
				return ("CNV_LONG_RADIX");
			case CNV_LONG_LONG:
				return ("CNV_LONG_LONG");
			case CNV_LONG_LONG_HEX:
				return ("CNV_LONG_LONG_HEX");
			case CNV_LONG_LONG_OCTAL:
				return ("CNV_LONG_LONG_OCTAL");
			case CNV_CONTROL_SYSTEM_TYPE:
				return ("CNV_CONTROL_SYSTEM_TYPE");
			case CNV_EPICS_DATA_TYPE:
				return ("CNV_EPICS_DATA_TYPE");
			case CNV_FOREIGN_DATA_TYPE:
				return ("CNV_FOREIGN_DATA_TYPE");
			case CNV_APACS_DATA_TYPE:
				return ("CNV_APACS_DATA_TYPE");
			case CNV_LABVIEW_DATA_TYPE:
				return ("CNV_LABVIEW_DATA_TYPE");
			case CNV_OPC_DATA_TYPE:
				return ("CNV_OPC_DATA_TYPE");
			case CNV_LEX_PROG_OBJECT_TYPE:
				return ("CNV_LEX_PROG_OBJECT_TYPE");
			case CNV_LEX_DRAW_OBJECT_TYPE:
				return ("CNV_LEX_DRAW_OBJECT_TYPE");
			case CNV_LEX_OBJECT_OBJECT_TYPE:
				return ("CNV_LEX_OBJECT_OBJECT_TYPE");
			case CNV_ULONG_LONG:
				return ("CNV_ULONG_LONG");
			case CNV_LABVIEW_TIME:
				return ("CNV_LABVIEW_TIME");
			case CNV_LABVIEW_TIME_FMT_CLINKS:
				return ("CNV_LABVIEW_TIME_FMT_CLINKS");
			case CNV_LABVIEW_TIME_FMT_CTIME:
				return ("CNV_LABVIEW_TIME_FMT_CTIME");
			case CNV_SNMP_DATA_TYPE:
				return ("CNV_SNMP_DATA_TYPE");
			case CNV_CLINKS_SUPPRESS_SPECIAL_NOTATION:
				return ("CNV_CLINKS_SUPPRESS_SPECIAL_NOTATION");
			case CNV_CLINKS_AS_UTC:
				return ("CNV_CLINKS_AS_UTC");
			case CNV_ERROR_FACILITY:
				return ("CNV_ERROR_FACILITY");
			case CNV_ERROR_CLASS:
				return ("CNV_ERROR_CLASS");
			case CNV_DBPROP_ENGLISH:
				return ("CNV_DBPROP_ENGLISH");
			// The default only breaks out, so every unmatched value reaches the single return
			// after the switch.
			default:
				break;
		}

		// The int is appended in decimal, sign included: 101 gives "UNKNOWN: 101" and -12799 gives
		// "UNKNOWN: -12799".
		return ("UNKNOWN: " + cnv_type);
	}
}
