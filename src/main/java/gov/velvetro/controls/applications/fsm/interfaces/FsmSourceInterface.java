/*
 * Contract for a source asked to deliver a given number of readings.
 */
package gov.velvetro.controls.applications.fsm.interfaces;

public interface FsmSourceInterface
{
	public void receiveReadings(int numReadings) throws Exception;
}
