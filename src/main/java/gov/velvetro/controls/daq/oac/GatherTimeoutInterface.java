package gov.velvetro.controls.daq.oac;

import java.util.List;

/**
 * Receives a GatherTimeout's result on the reader thread that was blocked in beforeReturningData.
 * It is never called for a cancelled gather.
 */
public interface GatherTimeoutInterface {
	
	/**
	 * 
	 * @param objects the gathered items
	 * @param timedOut whether the gather timed out
	 */
	public void gatherTimeoutComplete( List<OpenAccessClientData> objects, boolean timedOut );

}
