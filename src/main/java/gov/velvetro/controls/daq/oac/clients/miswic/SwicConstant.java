package gov.velvetro.controls.daq.oac.clients.miswic;

/**
 * SWIC command words sent by SwicControler, as big-endian shorts. A command is five header words
 * and its data words; word 3 is the number of data words the SWIC replies with, and word 5 carries
 * the event of the event commands (SwicControler sets it before sending).
 * The SWIC command codes stand nowhere in the tree: only the layout the callers use is written
 * here, and the code words are left 0 until the SWIC protocol values are filled in.
 */
public class SwicConstant {

    /**
     * Default SWIC host; the address constructors of SwicControler name the real one.
     */
    public static String SWIC_1_NAME = "localhost";

    // commands to port 1234, answered with 10 bytes and word 3 data words

    /** TCLK trigger event, event in word 5 */
    public static short[] comSetTCLKTrigger = new short[6];
    /** start event, event in word 5 */
    public static short[] comSetStartEvent = new short[6];
    /** stop event, event in word 5 */
    public static short[] comSetStopEvent = new short[6];
    /** synchronize to TCLK (0x4401) */
    public static short[] comSetSyncTclk = new short[5];
    public static short[] comSetSoftStart = new short[5];
    public static short[] comSetSoftStop = new short[5];
    public static short[] comSetDuration0 = new short[5];
    public static short[] comSetDuration1 = new short[5];
    /** read push state: one data word, read back as reply word 5 (0 lets the push go on) */
    public static short[] comReadPush1234 = new short[] {0, 0, 0, 1, 0};

    // commands sent as their first 5 words
    public static short[] comReadSample = new short[5];
    public static short[] comReadDuration0 = new short[5];

    /** take the push on port 1235: the first 6 words are sent */
    public static short[] comSetPush1235 = new short[6];
}
