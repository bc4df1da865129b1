/*
 * Checks that DmqSettingExampleCallback prints one line to standard output for an ordinary error
 * status and nothing for the pending status, by sending System.out into a byte buffer while both
 * calls run.
 */
package gov.velvetro.controls.examples;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.tools.timed.TimedError;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DmqSettingExampleCallbackTest {

	/** The pending status 72 1 is skipped; another error is printed. */
	@Test
	public void skipsThePendingStatusOnly() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush makes each printed line reach the buffer before the buffer is read.
		System.setOut(new PrintStream(out, true));
		try {
			new DmqSettingExampleCallback().dataChanged("Z:OACT01", new TimedError(72, 1, "Request Pending", 0L));
			new DmqSettingExampleCallback().dataChanged("Z:NOSUCH", new TimedError(16, -13, "DBM_NOPROP", 0L));
		} finally {
			// Restored in finally, so a call that throws does not leave later tests printing into
			// this buffer.
			System.setOut(old);
		}
		assertEquals("Z:NOSUCH error: " + new TimedError(16, -13, "DBM_NOPROP", 0L) + System.lineSeparator(), out.toString());
	}
}
