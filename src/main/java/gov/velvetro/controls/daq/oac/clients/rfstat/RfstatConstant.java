/*
 * Holds static lookup tables of device name strings and two tables of bit patterns, all read
 * directly through the class name because the class has no methods. Six arrays each list stations
 * 01 to 22 in order, and the others have extra named entries or different numbering. mask and
 * defaultV each have 26 rows of four 32-bit words, the same count as the entries in deviceNames.
 * Every field is a static array, so a change to any element is seen by every reader.
 */
package gov.velvetro.controls.daq.oac.clients.rfstat;

public class RfstatConstant {

    /**
     * 26 entries: stations 01 to 22 followed by four named ones. This is the same count as the
     * rows of mask and defaultV. It is protected, so only this package and subclasses can reach
     * it, unlike the public arrays below.
     */
    protected static String deviceNames[] = { 	"B:RF01MW", "B:RF02MW", "B:RF03MW", "B:RF04MW", "B:RF05MW", "B:RF06MW",
        "B:RF07MW", "B:RF08MW", "B:RF09MW", "B:RF10MW", "B:RF11MW", "B:RF12MW", "B:RF13MW",
        "B:RF14MW", "B:RF15MW", "B:RF16MW", "B:RF17MW", "B:RF18MW", "B:RF19MW",
        "B:RF20MW", "B:RF21MW", "B:RF22MW", "B:RFREMW", "B:RFRWMW", "B:EAPSST", "B:WAPSST" };
    /**
     * 24 entries: numbered stations 01 to 20 only, then four named entries. From index 20 on, its
     * indexes no longer match the 22-station arrays, where index 20 is station 21.
     */
    public static String TLdev[] = {
        "I:RF01TL", "I:RF02TL", "I:RF03TL", "I:RF04TL", "I:RF05TL", "I:RF06TL", "I:RF07TL",
        "I:RF08TL", "I:RF09TL", "I:RF10TL", "I:RF11TL", "I:RF12TL", "I:RF13TL", "I:RF14TL",
        "I:RF15TL", "I:RF16TL", "I:RF17TL", "I:RF18TL", "I:RF19TL", "I:RF20TL", "I:RFWDTL",
        "I:RFASTL", "I:RFANTL", "I:RFACTL" };

    /**
     * 23 entries numbered 00 to 22, so index i holds Z:BRF followed by i as two digits. The
     * 22-station arrays start at station 01 instead.
     */
    public static String BRF[] = {

            "Z:BRF00", "Z:BRF01",
            "Z:BRF02", "Z:BRF03",
            "Z:BRF04",
            "Z:BRF05", "Z:BRF06",
            "Z:BRF07", "Z:BRF08",
            "Z:BRF09", "Z:BRF10",
            "Z:BRF11",
            "Z:BRF12", "Z:BRF13",
            "Z:BRF14", "Z:BRF15",
            "Z:BRF16", "Z:BRF17",
            "Z:BRF18", "Z:BRF19",
            "Z:BRF20",
            "Z:BRF21" , "Z:BRF22" };
    /**
     * This array and the next five each hold stations 01 to 22 at indexes 0 to 21, so one index
     * picks the same station number in all six.
     */
    public static String rfstDev[] = {
        "B:RFST01", "B:RFST02", "B:RFST03", "B:RFST04", "B:RFST05", "B:RFST06", "B:RFST07",
        "B:RFST08", "B:RFST09", "B:RFST10", "B:RFST11", "B:RFST12", "B:RFST13", "B:RFST14",
        "B:RFST15", "B:RFST16", "B:RFST17", "B:RFST18", "B:RFST19", "B:RFST20", "B:RFST21",
        "B:RFST22" };
    public static String geDev[] = {
        "B:RF01GE", "B:RF02GE", "B:RF03GE", "B:RF04GE", "B:RF05GE", "B:RF06GE", "B:RF07GE",
        "B:RF08GE", "B:RF09GE", "B:RF10GE", "B:RF11GE", "B:RF12GE", "B:RF13GE", "B:RF14GE",
        "B:RF15GE", "B:RF16GE", "B:RF17GE", "B:RF18GE", "B:RF19GE", "B:RF20GE", "B:RF21GE",
        "B:RF22GE"};
    public static String FBSdev[] = {
        "B:FBS01", "B:FBS02", "B:FBS03", "B:FBS04", "B:FBS05", "B:FBS06", "B:FBS07",
        "B:FBS08", "B:FBS09", "B:FBS10", "B:FBS11", "B:FBS12", "B:FBS13", "B:FBS14",
        "B:FBS15", "B:FBS16", "B:FBS17", "B:FBS18", "B:FBS19", "B:FBS20", "B:FBS21",
        "B:FBS22" };
    public static String MODdev[] = {
        "B:MOD01", "B:MOD02", "B:MOD03", "B:MOD04", "B:MOD05", "B:MOD06", "B:MOD07",
        "B:MOD08", "B:MOD09", "B:MOD10", "B:MOD11", "B:MOD12", "B:MOD13", "B:MOD14",
        "B:MOD15", "B:MOD16", "B:MOD17", "B:MOD18", "B:MOD19", "B:MOD20", "B:MOD21",
        "B:MOD22" };
    public static String SSDdev[] = {
        "B:SSD01", "B:SSD02", "B:SSD03", "B:SSD04", "B:SSD05", "B:SSD06", "B:SSD07",
        "B:SSD08", "B:SSD09", "B:SSD10", "B:SSD11", "B:SSD12", "B:SSD13", "B:SSD14",
        "B:SSD15", "B:SSD16", "B:SSD17", "B:SSD18", "B:SSD19", "B:SSD20", "B:SSD21",
        "B:SSD22" };
    public static String MEIdev[] = {
        "B:MEI01", "B:MEI02", "B:MEI03", "B:MEI04", "B:MEI05", "B:MEI06", "B:MEI07",
        "B:MEI08", "B:MEI09", "B:MEI10", "B:MEI11", "B:MEI12", "B:MEI13", "B:MEI14",
        "B:MEI15", "B:MEI16", "B:MEI17", "B:MEI18", "B:MEI19", "B:MEI20", "B:MEI21",
        "B:MEI22" };
    /**
     * Four names with no station number, outside the per-station indexing.
     */
    public static String MISCdev[] = {
        "B:RFWDG", "B:RFDECK", "B:RFSPRK", "B:RFMISC" };

    /**
     * Rows 0 to 21 are identical, rows 22 and 23 differ from them and from each other, and rows 24
     * and 25 set only the first word. Hex literals above 0x7fffffff are negative ints in Java
     * (0xffffffff is -1), so a numeric comparison sees them as negative, while bitwise operations
     * are unaffected.
     */
    public static int mask[][] = {
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },

        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0xdfff9c00, 0xfffffffe, 0xff83bfff },
        { 0x00000000, 0x00001fff, 0xffc00000, 0xffc80007 },

        { 0x00000000, 0x80001fff, 0xffc00000, 0xffc8ffc7 },
        { 0xffffffff, 0x00000000, 0x00000000, 0x00000000 },
        { 0xffffffff, 0x00000000, 0x00000000, 0x00000000 } };



    /**
     * Same shape as mask: 22 identical station rows, two distinct rows, then two rows with an
     * all-ones first word and zero elsewhere, matching the last two mask rows.
     */
    public static int defaultV[][] = {
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0xb2380000, 0x900023ff, 0x0000020f, 0x5ffdbfff },
        { 0x00000000, 0x00002001, 0x003f0000, 0xfff7003e },
        { 0x00000000, 0x0000e000, 0x003f0000, 0xff7700be },
        { 0xffffffff, 0x00000000, 0x00000000, 0x00000000 },
        { 0xffffffff, 0x00000000, 0x00000000, 0x00000000 } };

}
