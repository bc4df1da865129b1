/*
 * Shared constants for the device pages: display titles, numeric page codes and error texts, plus
 * a lookup from a property name to its integer property index. The page codes and property indexes
 * are plain ints, so callers compare them by value.
 */
package gov.velvetro.controls.applications.D80.beans;

/**
 * Class storing some of the system page identifiers and error messages
 */
public class Util {
    /**
     * These titles are public static but not final, so any class can reassign them at run time,
     * unlike the codes and messages below.
     */
    public static String SETTING_PAGE = "Setting Property";
    public static String READING_PAGE = "Reading Property";
    public static String DIGITAL_PAGE = "Digital Alarm Property";
    public static String ANALOG_PAGE  = "Analog Alarm Property";
    public static String STATUS_PAGE  = "Status Property";
    public static String CONTROL_PAGE = "Control Property";
    public static String FAMILY_PAGE  = "Family Page";
    public static String SAVE_PAGE    = "Save-Restore Page";
    public static String DUMP_PAGE    = "Device Dump";
    public static String SUMMARY_PAGE = "Summary";
    public static String INFO_PRIMARY = "Primary Transform";
    public static String INFO_COMMEN  = "Commen Transform";
    public static String INFO_SAVE_LIST  = "Save List";
    public static String INFO_SR_CODE  = "Save/Restore Handler Code";

    /**
     * Each code's name ends with its own value, for example SUMMARY_PAGE_10 is 10. The codes cover
     * 1 to 10 with no repeats, and each pairs by name with one of the ten titles from SETTING_PAGE
     * to SUMMARY_PAGE.
     */
    public static final int SETTING_PAGE_2   = 2;
    public static final int READING_PAGE_1   = 1;
    public static final int DIGITAL_PAGE_4   = 4;
    public static final int ANALOG_PAGE_3    = 3;
    public static final int STATUS_PAGE_6    = 6;
    public static final int CONTROL_PAGE_5   = 5;
    public static final int FAMILY_PAGE_7    = 7;
    public static final int SAVE_PAGE_8      = 8;
    public static final int DUMP_PAGE_9      = 9;
    public static final int SUMMARY_PAGE_10  = 10;

    public static final String ERR_NO_DEVICE = "No device specified.";
    public static final String ERR_NO_PDB    = "No pdb information for this property.";

   /**
    * Maps a property name to its property index; returns 0 for unknown names.
    */
   public static final int getPiByName(String name) {
        // Matching is exact and case-sensitive after trimming outer whitespace: " PRSET " gives
        // 13, "prset" gives 0, and a null name throws NullPointerException at the first trim. The
        // indexes 1, 4, 12 and 13 used by Summary_Bean correspond to PRANAB, PRBSTS, PRREAD and
        // PRSET here.
        if(name.trim().equals("PRANAB")) return 1;
        if(name.trim().equals("PRAATX")) return 2;
        if(name.trim().equals("PRBCTL")) return 3;
        if(name.trim().equals("PRBSTS")) return 4;
        if(name.trim().equals("PRDABL")) return 5;
        if(name.trim().equals("PRDATX")) return 6;
        if(name.trim().equals("PRESTS")) return 7;
        if(name.trim().equals("PRETXT")) return 8;
        if(name.trim().equals("PRFMLY")) return 9;
        if(name.trim().equals("PRNAME")) return 10;
        if(name.trim().equals("PRNODE")) return 11;
        if(name.trim().equals("PRREAD")) return 12;
        if(name.trim().equals("PRSET")) return 13;
        if(name.trim().equals("PRSIBL")) return 14;
        if(name.trim().equals("PRTEXT")) return 15;
        if(name.trim().equals("PREMC")) return 16;
        if(name.trim().equals("PRSAVE")) return 17;
        if(name.trim().equals("PRVMDI")) return 18;
        if(name.trim().equals("PRPMSK")) return 19;
        if(name.trim().equals("PRBROK")) return 20;
        return 0;
   }
}
