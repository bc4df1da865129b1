/*
 * Static settings shared by the receiver: the device list and period for the slow reading job, the
 * period for the fast read job, and a day length in milliseconds.
 */
package gov.velvetro.controls.daq.oac.clients.bccdb;

public class BSSCConstant {
	public static long BsscFTP = 10000;
	public static String[] BsscDevice = { "G:BCCT01", "G:BCCT02", "G:BCCT04",
			"G:BCCT06", "G:BCCT11", "G:BCCT19", "G:BCCT21", "G:BCCT50",
			"G:BCCT53", "G:BCCT60", "G:BCCT61", "G:BCCT70", "G:BCCT72", };
	public static String DEVICE_NUMI_60 = "E:TR101D";
	public static String DEVICE_SWYD_70 = "S:BEAM";
	public static String DEVICE_MB_11 = "E:TOR860";
	public static String DEVICE_G_BCYCLE = "G:BCYCLE";
	public static int fastFTP = 66;//15Hz
	public static int[] diset = new int[] { 3679,
			4442, 70806, 70817, 82678, 101928, 131214, 131235, 131232, 178212,
			178213, 180154, 180557, 207333, 207334, 259539, 259554, 259555,
			265624, 198969, 198925, 189168, 142565, 191362, 191364, 191363,
			191365 };
	
	/**
	 * 24*60*60*1000 = 86,400,000, which still fits in an int.
	 */
	public static int oneDayMilleSeconds = 24*60*60*1000;

}
