package gov.velvetro.controls.examples;

import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

public class DmqPing {
	public static void main(String[] args) throws Exception {
		String readDeviceName = "Z:CACHE@I";
		String settingNameUs = "Z_CACHE";

		// The condition is constant true, so the setting is made on every run.
		if (true) {
			DIODMQ.enableSettings(true, 1);
			TimedError err = DIODMQ.setDevice(settingNameUs, 4.4);
			System.out.println(settingNameUs + " Setting status: " + err);
		}

		TimedNumber reading = DIODMQ.readDevice(readDeviceName);
		System.out.println(readDeviceName + ": " + reading);

		System.exit(0);
	}

}
