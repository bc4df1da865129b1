/*
 * Callback that prints each changed channel and its value to standard output on a fresh,
 * tab-indented line.
 */
package gov.velvetro.controls.service.dmq.example;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

class ConsoleDataCallback extends TimedNumberCallback {
	public void dataChanged(String channel, TimedNumber value) {
		System.out.println("\n\t>>> " + channel + "\t" + value);
	}
}
