/*
 * Defines the numeric codes for the seven kinds of emulator device and the name prefix of each,
 * plus the methods an implementer supplies to fetch device, event and user data as double arrays
 * and to send values, raw settings and scaled settings.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

public interface FsmDeviceInterface {
    
	static public final int FSM_DEVICE_ERROR_SETTING= 1;
	static public final int FSM_DEVICE_ERROR_STARTUP= 2;
    
	static public final int FSM_DEVICE_STATS_SETTING= 1;
	
	/**
	 * Type codes run from 1 to FSM_MAX_DEVICE_TYPES, and FSM_DEVICE_TYPE_HEADER[code-1] is that
	 * type's name prefix. FsmDefinitions builds names such as "TRANS" plus two-digit fields and
	 * parses them back by these prefixes, so the array order must match the codes.
	 */
	static public final int FSM_MAX_DEVICE_TYPES	= 7;
	static public final int FSM_DEVICE_TYPE_ENTER	= 1;
	static public final int FSM_DEVICE_TYPE_EXIT	= 2;
	static public final int FSM_DEVICE_TYPE_TRANS	= 3;
	static public final int FSM_DEVICE_TYPE_OUTPUT	= 4;
	static public final int FSM_DEVICE_TYPE_ERROR	= 5;
	static public final int FSM_DEVICE_TYPE_PRINT	= 6;
	static public final int FSM_DEVICE_TYPE_STATS	= 7;
	static public final String[] FSM_DEVICE_TYPE_HEADER = {
		"ENTER", "EXIT", "TRANS", "OUTPUT", "ERROR", "PRINT", "STATS"
	};
    
    public double[] retrieveDeviceData() throws Exception;
	public double[] retrieveEventData() throws Exception;
	public double[] retrieveUserData() throws Exception;
	public void transmitDeviceData(int[] oi_class, int index, double[] value) throws Exception;
	public void transmitUserData(int[] out,int facility,double[] value) throws Exception;
	public void transmitDeviceData(int[] oi_class, int facility, int ip, double data) throws Exception;
	public int[] transmitRawSettings(int[] facility, int[] timeIndex, int[] materialIndex, int[] deviceIndex, int[] setting, int[] nact, Object[] rawSettings) throws Exception;
	public int[] transmitScaledSettings(int[] facility, int[] timeIndex, int[] materialIndex, int[] deviceIndex, int[] setting, Object[] scaledsettings) throws Exception;

}
