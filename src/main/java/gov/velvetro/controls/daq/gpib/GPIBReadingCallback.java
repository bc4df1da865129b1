/*
 * Receives a completed GPIBInstrument read: error code, text, raw bytes and time.
 */
package gov.velvetro.controls.daq.gpib;

import java.util.Date;

public interface GPIBReadingCallback {
	
	public void reading(GPIBInstrument instrument,
						int error, 
						String readingString,
						byte[] rawReading,
						Date timestamp);

} // GPIBReadingCallback
