/*
 * Shared constants: window title and minimum size, icon path, the number and date formats used to
 * draw and label values, a lock string and a limit value.
 */
package gov.velvetro.controls.applications.LinacSteer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public interface LSConstants
{
    public static final String PROGRAM_NAME = "Linac 400MeV Steer";
    public static final int PROGRAM_MIN_WIDTH = 700;
    public static final int PROGRAM_MIN_HEIGHT = 500;
    public static final String PROGRAM_ICON_FILE_PATH = "Graphics/" + "FermiIcon.gif";



    public static final DecimalFormat DOUBLE_FORMAT_FINE = new DecimalFormat("0.###");
    /**
     * Prints at most two decimals and drops trailing zeros, so 1.234 shows as "1.23" and 2.0 as
     * "2".
     */
    public static final DecimalFormat DOUBLE_FORMAT_NORMAL = new DecimalFormat("0.##");
    public static final DecimalFormat DOUBLE_FORMAT_LARGE = new DecimalFormat("0.#");
    public static final SimpleDateFormat DATE_FORMAT_NORMAL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT_LARGE = new SimpleDateFormat("yyyy-MM-dd");
    public static final String PROGRAM_LOCK_STRING = "LOCK";
    public static final Double LARGE_SETTING_OFFSET_LIMIT = 1.0;

} // end LinacSteer Constants interface
