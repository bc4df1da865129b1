/*
 * Contract for a sink that accepts statistics and client messages; either call may throw, so
 * callers must be ready to handle a failed send.
 */
package gov.velvetro.controls.applications.fsm.interfaces;

import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;

public interface FsmDestinationInterface
{
	public void send(FsmStatistics statistics) throws Exception;
	
	public void sendToClient(MessageData messageObject) throws Exception;
}
