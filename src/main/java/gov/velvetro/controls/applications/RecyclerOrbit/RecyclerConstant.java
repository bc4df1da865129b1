package gov.velvetro.controls.applications.RecyclerOrbit;

public interface RecyclerConstant{
	public static final double TIMEUP_B = 15.0,  TIMEUP_F = 50.0;
	public static final long updateTime = 400;
	public static final int SLEEP_1 = 3000;
	public static final String SCTIME_DN = "G:SCTIME";
	
	//clock events, one per ramp table
	public static final short CLOCK_EVENT[] = {32,33,35,41,42,43,46};

	// 5 devices for the h dipole correctors
	public static final String[] DEV_CARDS={"R:H518","R:H520","R:H522","R:H524","R:H526"};
	
	//scale correction per device
	public static final double[] CORRECTOR_SCALE_5BUMP = {1.0,0.9681,1.4278,1.1506,1.2833};
	
	/**
	 * Amps per device count. With MAX_TOP_VALUE the limit is 2.9296 A.
	 */
	public static final double UNIT_AMPS = 0.0003662;
	public static final double MAX_TOP_VALUE = 8000; 
	
	
	//clock interrupt sequence
	public static final int[] interrupts = {10,5,6,7,8,9,11};
	
	public static final int ARRAY_LENGTH = 64;
	public static final int numDevs = 5;
}//inteface
