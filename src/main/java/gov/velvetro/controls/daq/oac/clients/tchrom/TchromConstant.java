/*
 * Shared constants for the tchrom client: service codes, state and command codes, channel class
 * numbers, readback indexes, device numbers and per-group device tables, status codes, and table
 * and timing sizes. As interface fields they are all implicitly public, static and final, so an
 * implementing class reads them as plain names. Several groups reuse the same numbers, so a value
 * alone does not show which constant produced it.
 */
package gov.velvetro.controls.daq.oac.clients.tchrom;

/**
 * TchromConstant defines various constants for the
 * tchrom server program.
 *
 */
public interface TchromConstant {

    /*
     * MEC Service Type Codes
     */
    static final int        V_CLDRST = 146764;
    static final int        G_TCHROM = 147879;

    /*
     * Z: Device Alarm Name
     */
    static final String     ALARM_DEVICE = "Z:TCHROM";

    static final int MAX_TOLERENCE = 100;

    /**
     * States are consecutive from 0 to 6 in declaration order.
     */
    static final int STATE_UNDEFINED = 0;
    static final int STATE_NONE = 1;
    static final int STATE_FRONT_PORCH = 2;
    static final int STATE_RAMPING_UP = 3;
    static final int STATE_FLAT_TOP = 4;
    static final int STATE_RAMPING_DOWN = 5;
    static final int STATE_BACK_PORCH = 6;

    /**
     * -1 lies outside COMMAND_MIN..COMMAND_MAX, so a range check on those two bounds rejects it.
     */
    static final int COMMAND_UNDEFINED = -1;
    /**
     * Valid commands are the 18 consecutive values from COMMAND_MIN to COMMAND_MAX; a new command
     * must move COMMAND_MAX with it.
     */
    static final int COMMAND_MIN = 1;
    static final int COMMAND_LOAD_FP = 1;
    static final int COMMAND_LOAD_UNWIND = 2;
    static final int COMMAND_LOAD_BP_MATCH = 3;
    static final int COMMAND_LOAD_BP = 4;
    static final int COMMAND_CLEAR_LOAD_STATUS = 5;
    /**
     * Commands 6 to 10 and 11 to 15 repeat the order of 1 to 5. Subtracting 5 or 10 gives the
     * matching entry of the first block; for example, 12 minus 10 is 2, the unwind load.
     */
    static final int COMMAND_LOAD_TUNE_FP = 6;
    static final int COMMAND_LOAD_TUNE_UNWIND = 7;
    static final int COMMAND_LOAD_TUNE_BP_MATCH = 8;
    static final int COMMAND_LOAD_TUNE_BP = 9;
    static final int COMMAND_CLEAR_TUNE_LOAD_STATUS = 10;
    static final int COMMAND_LOAD_COUPLING_FP = 11;
    static final int COMMAND_LOAD_COUPLING_UNWIND = 12;
    static final int COMMAND_LOAD_COUPLING_BP_MATCH = 13;
    static final int COMMAND_LOAD_COUPLING_BP = 14;
    static final int COMMAND_CLEAR_COUPLING_LOAD_STATUS = 15;
    static final int COMMAND_READ_CALC_CONSTANTS = 16;
    static final int COMMAND_USE_ALT_UNWIND = 17;
    static final int COMMAND_NORMAL_ALT_UNWIND = 18;
    static final int COMMAND_MAX = 18;

    static final int NUM_TIMES = 10;
    static final int NUM_TIMES_AT = 3;

    //
    // Channel Type Numbers
    //
    static final int CLASS_CHROMATICITY = 1;
    /**
     * Class numbers are not contiguous: 1 to 7, then 13 to 16, then 26. They cannot serve directly
     * as indexes into a short array.
     */
    static final int CLASS_TIME_AT = 2;
    static final int CLASS_COMMAND = 3;
    static final int CLASS_TIME = 4;
    static final int CLASS_STATE = 5;
    static final int CLASS_LOAD_STATUS = 6;
    static final int CLASS_UPTIME = 7;
    static final int CLASS_CONSTANT_VERSION = 13;
    static final int CLASS_SETTING_CONTROL = 14;
    static final int CLASS_UNWIND_ALGORITHM = 15;
    static final int CLASS_TUNE_LOAD_STATUS = 16;
    static final int CLASS_COUPLING_LOAD_STATUS = 26;

    //
    // OACFC Readback Indexes
    //
    static final int INDEX_MEAS_HORZ_CHROM = 0;
    /**
     * Readback indexes 0 to 5 form horizontal and vertical pairs for measured, requested and error
     * values.
     */
    static final int INDEX_MEAS_VERT_CHROM = 1;
    static final int INDEX_REQ_HORZ_CHROM = 2;
    static final int INDEX_REQ_VERT_CHROM = 3;
    static final int INDEX_HORZ_CHROM_ERR = 4;
    static final int INDEX_VERT_CHROM_ERR = 5;

    /**
     * This second index set starts at 1, not 0, and its values overlap the readback indexes above,
     * so the two sets must not be mixed.
     */
    static final int INDEX_FP_START = 1;
    static final int INDEX_FP_END = 2;
    static final int INDEX_FT_START = 3;
    static final int INDEX_FT_END = 4;
    static final int INDEX_BP_START = 5;
    static final int INDEX_BP_END = 6;

    //
    // Device Numbers/Vectors
    //
    static final int DEVICE_COMMAND = 147715;
    /**
     * Declaration order is not numeric order. DEVICE_COMMAND is 147715, and the three time-at
     * devices take 147716 to 147718 ahead of the measured pair at 147719 and 147720.
     */
    static final int DEVICE_MEAS_HORZ_CHROM = 147719;
    static final int DEVICE_MEAS_VERT_CHROM = 147720;
    static final int DEVICE_REQ_HORZ_CHROM = 147721;
    static final int DEVICE_REQ_VERT_CHROM = 147722;
    static final int DEVICE_HORZ_CHROM_ERR = 147723;
    static final int DEVICE_VERT_CHROM_ERR = 147724;
    static final int DEVICE_TIME_AT_FP = 147716;
    static final int DEVICE_TIME_AT_FT = 147717;
    static final int DEVICE_TIME_AT_BP = 147718;
    static final int DEVICE_FP_START = 147725;
    static final int DEVICE_FP_END = 147726;
    static final int DEVICE_FT_START = 147727;
    static final int DEVICE_FT_END = 147728;
    static final int DEVICE_BP_START = 147729;
    static final int DEVICE_BP_END = 147730;
    static final int DEVICE_STATE = 147741;
    static final int DEVICE_LOAD_STATUS = 147791;
    static final int DEVICE_UPTIME = 148004;
    static final int DEVICE_CONSTANT_VERSION = 193273;
    static final int DEVICE_SETTING_CONTROL = 188903;
    static final int DEVICE_UNWIND_ALGORITHM = 188895;
    static final int DEVICE_TUNE_LOAD_STATUS = 169805;
    static final int DEVICE_COUPLING_LOAD_STATUS = 169835;
    /**
     * Holds all 24 DEVICE_ constants above in declaration order. final fixes only the array
     * reference; any code can still assign its elements.
     */
    static final int [ ] oacDevices = {
        DEVICE_COMMAND,
        DEVICE_MEAS_HORZ_CHROM,
        DEVICE_MEAS_VERT_CHROM,
        DEVICE_REQ_HORZ_CHROM,
        DEVICE_REQ_VERT_CHROM,
        DEVICE_HORZ_CHROM_ERR,
        DEVICE_VERT_CHROM_ERR,
        DEVICE_TIME_AT_FP,
        DEVICE_TIME_AT_FT,
        DEVICE_TIME_AT_BP,
        DEVICE_FP_START,
        DEVICE_FP_END,
        DEVICE_FT_START,
        DEVICE_FT_END,
        DEVICE_BP_START,
        DEVICE_BP_END,
        DEVICE_STATE,
        DEVICE_LOAD_STATUS,
        DEVICE_UPTIME,
        DEVICE_CONSTANT_VERSION,
        DEVICE_SETTING_CONTROL,
        DEVICE_UNWIND_ALGORITHM,
        DEVICE_TUNE_LOAD_STATUS,
        DEVICE_COUPLING_LOAD_STATUS
    };

    static final int NUM_CORRECTION_TYPES = 3;

    /**
     * CHECK_ONLY and SET_READING share 0, so a 0 cannot tell them apart.
     */
    static final int CHECK_ONLY = 0;
    static final int SET_READING = 0;
    static final int SET_IT = 1;
    static final int INIT_VALUE = 2;

    static final int STATUS_UNKNOWN = -1;

    static final int COLLIDER_STATE_RESET = 22;
    static final int COLLIDER_STATE_ACCELERATION = 9;
    static final int COLLIDER_STATE_DECELERATION = 19;
    static final int COLLIDER_STATE_RECOVERY = 23;

    static final int LOAD_STALE_TIMEOUT = 300;

    static final int TCHROM_UTIL_DUMPLOG = 1;
    static final int TCHROM_UTIL_BUGSON = 2;
    static final int TCHROM_UTIL_BUGSOFF = 3;

    static final int EVENT_TEV_START_RAMP = 66;
    static final int EVENT_TEV_START_FP = 67;
    static final int EVENT_TEV_START_BP = 68;
    static final int EVENT_TEV_START_FT = 69;
    static final int EVENT_CLDR_DECEL_AFTER_LOWB = 109;

    static final int TYPE_CHROMATICITY = 0;
    static final int TYPE_TUNE = 1;
    static final int TYPE_COUPLING = 2;

    static final int OK = 0;
    static final int RESTORE_READ_TMO = -1;
    static final int TABLE_READ_TMO = 4;
    static final int REFERENCE_READ_TMO = 4;
    /**
     * READ_IT is 0, while LOAD_IT, FIX_IT and SCALE_IT all equal 1, so those three are
     * interchangeable as values.
     */
    static final int READ_IT = 0;
    static final int LOAD_IT = 1;
    static final int FIX_IT = 1;
    static final int SCALE_IT = 1;
    /**
     * TABLE_FRONT_PORCH and TABLE_BREAKPOINTS are both 1, so one switch statement cannot have a
     * case for each.
     */
    static final int TABLE_FRONT_PORCH = 1;
    static final int TABLE_UNWIND = 2;
    static final int TABLE_BACK_PORCH = 3;
    static final int TABLE_BP_MATCH = 4;
    static final int TABLE_BREAKPOINTS = 1;
    static final int MAX_SLOTS = 64;
    static final int NUM_CURVES = 2;
    static final int NUM_DEVICE_GROUPS = 5;
    static final int MAX_BREAKPOINTS = 64;
    /**
     * 32767 is Short.MAX_VALUE, the largest signed 16-bit value.
     */
    static final int END_OF_TABLE_VALUE = 32767;
    static final int RAW_MDAT_TO_SECONDS = 20;
    static final int BREAKPOINT_TOLERANCE = 5;
    static final int INIT_TIME = 1;
    static final int UNWIND_INIT_TIME = 1;
    static final int MAX_TIME_SLOT_LEN = 32000;

    static final int CALC_DEFAULT_UNWIND_LENGTH = 6;
    static final int CALC_DEFAULT_BP_MATCH_LENGTH = 5;
    static final int NUM_BP_MATCH_BREAKPOINTS = 10;
    static final int NUM_UNWIND_BREAKPOINTS = 10;
    static final int NUM_UNWIND_BREAKPOINTS_2 = 32;
    /**
     * These curve numbers run 1 to 3, while the TYPE_ codes above run 0 to 2.
     */
    static final int B2_CURVE = 1;
    static final int TUNE_CURVE = 2;
    static final int COUPLING_CURVE = 3;

    static final String debugRoot="S:465";

    //
    // Limit Keys
    //
    static final String rootSFB = "C:SFB2";
    static final String rootSDB = "C:SDB2";
    static final String rootQFB = "C:QFB2";
    static final String rootQDB = "C:QDB2";
    static final String rootSQB = "C:SQB2";
    static final String rootSQ0B = "C:SQ0B2";

    //
    // Various arrays for devices
    //
    static final int table_devices[] = {147887, 147899};
    /**
     * Each device table holds two entries, indexes 0 and 1.
     */
    static final int reference_devices[] = {147884, 147896};
    static final int unwind_devices[] = {147885, 147897};
    /**
     * In this group and in the tune and coupling groups below, the unwind and bp_match arrays hold
     * identical numbers, so both names reach the same devices.
     */
    static final int bp_match_devices[] = {147885, 147897};
    static final int breakpoint_devices[] = {147894, 147906};
    static final int table_types[] = {3, 3};
    static final int breakpoint_table_types[] = {10, 10};

    /**
     * The tune and coupling groups follow the same five-array layout as the group above, each with
     * its own device numbers.
     */
    static final int tune_table_devices[] = {169458, 169471};
    static final int tune_reference_devices[] = {169456, 169469};
    static final int tune_unwind_devices[] = {169461, 169474};
    static final int tune_bp_match_devices[] = {169461, 169474};
    static final int tune_breakpoint_devices[] = {169465, 169478};

    static final int coupling_table_devices[] = {169484, 169497};
    static final int coupling_reference_devices[] = {169482, 169495};
    static final int coupling_unwind_devices[] = {169487, 169500};
    static final int coupling_bp_match_devices[] = {169487, 169500};
    static final int coupling_breakpoint_devices[] = {169491, 169504};


    /*
     * OAC Status Codes
     */

    static final int OAFC_PEND = 305;
    /**
     * OAFC_PEND is the only positive status code here; the rest are negative.
     */
    static final int OAFC_NOTYET = -4559;
    static final int OAFC_INVOFF = -4303;
    static final int OAFC_INVPROP = -10703;
    static final int OAFC_CORRUPT = -4047;

    static final int SLOT_WHOLE = 1;
    static final int SLOT_DEPENDENT = 2;
    static final int SLOT_INDEPENDENT = 3;

    static final int CLEAR_UNWIND = 1;
    static final int CLEAR_TUNE = 2;
    static final int CLEAR_COUPLING = 3;
}
