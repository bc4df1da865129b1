/*
 * Receives each status-byte reply, or error, from a GPIBInstrument poll.
 */
package gov.velvetro.controls.daq.gpib;

import java.util.Date;

public interface GPIBPollCallback {

	public void poll(GPIBInstrument instrument,
					 int error, 
					 byte statusByte,
					 Date timestamp);

} // GPIBPollCallback
