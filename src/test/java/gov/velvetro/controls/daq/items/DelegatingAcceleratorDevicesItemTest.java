/*
 * Checks that a DelegatingAcceleratorDevicesItem splits array readings and settings into single
 * calls when its callback implements only the single-value methods.
 */
package gov.velvetro.controls.daq.items;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class DelegatingAcceleratorDevicesItemTest {

	/** Takes single readings and settings only, as most user callbacks do. */
	private static class SingleCallback implements ReadingCallback, SettingCallback {
		/**
		 * Each call is logged as kind, item id and value, so the whole sequence can be compared as
		 * one string.
		 */
		final List<String> calls = new ArrayList<String>();

		public void reading(WhatDaq whatDaq, int itemId, int status, Date date, CollectionContext ctx, double value) {
			calls.add("reading " + itemId + " " + value);
		}

		public void setting(WhatDaq whatDaq, int itemId, int status, Date date, CollectionContext ctx, double value) {
			calls.add("setting " + itemId + " " + value);
		}
	}

	/** An array reading and an array setting reach a callback that has no array variant, element by element. */
	@Test
	public void arrayElementsReachTheSingleCallback() {
		SingleCallback callback = new SingleCallback();
		DelegatingAcceleratorDevicesItem item = new DelegatingAcceleratorDevicesItem(callback);
		WhatDaq whatDaq = new WhatDaq(100001, 12, "Z:OACT01", 9, 0x21, 0, 12, 0, 4, 64, 0,
				new byte[8], 0, 0, 1, null, null, null);

		// Each element goes out with the item id plus its index, so three readings from 10 become
		// ids 10, 11 and 12, in array order.
		item.readings(whatDaq, 10, 0, new Date(), null, new double[] { 1.0, 2.0, 3.0 });
		// Settings follow the same rule, giving 20 and 21 for two values, and appear after the
		// readings in the log.
		item.settings(whatDaq, 20, 0, new Date(), null, new double[] { 4.0, 5.0 });

		assertEquals("[reading 10 1.0, reading 11 2.0, reading 12 3.0, setting 20 4.0, setting 21 5.0]",
				callback.calls.toString());
	}
}
