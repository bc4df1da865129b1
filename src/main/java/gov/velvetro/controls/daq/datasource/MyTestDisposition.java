/*
 * Test disposition that prints every element of each delivered reading array and then holds the
 * delivering thread for two seconds, while single readings are accepted and dropped.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

class MyTestDisposition extends MonitorChangeDisposition implements Serializable, ReadingCallback, ReadingArrayCallback {

	HashMap<String, Date> map = new HashMap<String, Date>();
	long count = 0;
	long gapCount = 0;
	Date start = new Date();
	Date lastReading = null;


	public MyTestDisposition() {
		super(false);
	}

	@Override
	public void reading(WhatDaq wd, int error, int appendAppId, Date timestamp, CollectionContext context, double reading) {
	}

	/**
	 * @see gov.velvetro.controls.daq.callback.ReadingArrayCallback#readings(WhatDaq, int, int, Date, CollectionContext, double[])
	 */
	public void readings(WhatDaq wd, int error, int appendAppId, Date timestamp, CollectionContext context, double[] readings) {
		// One line per element, formatted like "[0] = 1.5"; an empty array prints nothing but
		// still gets the pause below.
		for(int i=0; i<readings.length; i++) {
			System.out.println("[" + i + "] = " + readings[i]);
		}
		try {
			// The sleep runs on whichever thread called readings, so that caller is held for two
			// seconds per array; an interruption just ends the pause early.
			Thread.sleep(2000);
		}
		catch(Exception e) {
		}
	}
}
