/*
 * Shared static settings for the SWIC classes: the dispatcher reads DataDevices, MaxCycle and
 * ServerPort, and the receiver connects to ServerPort on localhost and sends its results to
 * EmitServerIP at EmitServerPort.
 */
package gov.velvetro.controls.daq.oac.clients.miswic;

/**
 *  SWIC device list
 */
public class VmeConstant {

	public static String PROFILE_0_DEVICE = "I:M826DS";
    public static String PROFILE_1_DEVICE = "I:M836DS";
    public static String PROFILE_2_DEVICE = "I:M829DS";

    // define database table names used by loggers
    public static String DBTABLE_0 = "apvdb.swicowner.swic_test";
    public static String DBTABLE_1 = "apvdb.swicowner.swic_test_1";
    public static String DBTABLE_2 = "apvdb.swicowner.swic_test_2";

    public static int	FTP=66;

    public static String RAWDATATABLE = "apvdb.swicowner.swic_raw";
    public static String RawSP = "apvdb.swicowner.read_swic ";

    /**
     * The dispatcher sizes its per-frame arrays from this length and waits for slots 0 to 2, and
     * its frame holds exactly three profiles.
     */
    public static String[] DataDevices = new String[]{"I:M826DS","I:M836DS","I:M829DS"};

    /**
     * Capacity of the dispatcher's frame queue; offers beyond it are dropped.
     */
    public static int	 MaxCycle = 1000;
    public static String	ReadSwicSp = "apvdb.swicowner.read_swic";

    public static int	  ServerPort = 4020;
    public static int	  EmitServerPort = 4024;
    public static String	EmitServerIP = "203.0.113.10";

	public static String HEmit19 = "Z:SWHE19";
	public static String VEmit19 = "Z:SWVE19";

	public static String oacHEmit = "Z:8GHE19";
	public static String oacVEmit = "Z:8GVE19";

	public static String timeDn = "Z:SWICTM";
	public static String dpDn = "Z:8GDP19";

}
