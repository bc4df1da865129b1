/*
 * Prints each reading handed to a DMQ data callback: an error reading as its string form, any
 * other reading as its value, unit and time.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

/**
 * Data listener for the timed test.
 * 
 */

class DIODMQTestListener extends TimedNumberCallback {
	public void dataChanged(String device, TimedNumber number) {
		if (number instanceof TimedError) {
			System.out.println(number.toString());
		} else {
			// Every non-error reading is assumed to be a TimedDouble, so any other TimedNumber
			// subtype would make this cast throw ClassCastException.
			final TimedDouble td = (TimedDouble) number;
			System.out.println(td.stringValue() + " " + number.getUnit() + " "
					+ number.getTimeAsString());
		}
	}
}
