/*
 * Numeric codes for ACL value types, where each code is also its index into typeName. For example,
 * BOOLEAN (5) maps to "logical" and DIGITAL_STATUS_RESERVED_WORD (18) maps to "digital status
 * word". A new code must be added at the next number, with its name appended at the same position
 * in typeName.
 */
package gov.velvetro.controls.tools.acl;

/**
 * Data type codes and names for ACL values.
 */
interface DataType {
    public static final int SHORT = 0;
    public static final int INTEGER = 1;
    public static final int ULONG = 2;
    public static final int FLOAT = 3;
    public static final int DOUBLE = 4;
    public static final int BOOLEAN = 5;
    public static final int STRING = 6;
    public static final int DEVICE_INDEX = 7;
    public static final int ACNET_ERROR = 8;
    public static final int READING = 9;
    public static final int SETTING = 10;
    public static final int ANALOG_ALARM = 11;
    public static final int DIGITAL_ALARM = 12;
    public static final int DIGITAL_STATUS = 13;
    public static final int RAW_DATA = 14;
    public static final int RESERVED_WORD = 15;
    public static final int DEVICE_REQUEST = 16;
    public static final int DATE = 17;
    public static final int DIGITAL_STATUS_RESERVED_WORD = 18;

    /**
     * Holds 19 names for the codes 0 to 18, in code order.
     */
    public static String typeName[] = { "short", "integer", "ulong", "float", "double",
            "logical", "string", "device index", "error", "reading", "setting", "analog alarm",
            "digital alarm", "digital status", "raw data", "reserved word", "device request", "date",
            "digital status word" };
}
