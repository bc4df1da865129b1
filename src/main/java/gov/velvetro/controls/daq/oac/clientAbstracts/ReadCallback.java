/*
 * Receives text read from a socket, or null when the channel has closed.
 */
package gov.velvetro.controls.daq.oac.clientAbstracts;

public interface ReadCallback {

	public abstract void dataReady(String rdbString);
	
}
