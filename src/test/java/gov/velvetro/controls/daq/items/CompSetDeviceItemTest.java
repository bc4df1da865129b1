/*
 * Checks that a CompSetDeviceItem, given a setting of the device its expression reads, reports the
 * computed value through its ReceiveData.
 */
package gov.velvetro.controls.daq.items;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.pool.ReceiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class CompSetDeviceItemTest {

	/** The readback of Z:OACT01 feeds "Z:OACT01*2", and the item reports the result with status 0. */
	@Test
	public void readbackReportsTheComputedSetting() throws Exception {
		CompSetDeviceItem item = new CompSetDeviceItem("Z:CMPSET=Z:OACT01*2;V;test; ;Z:OACT01=this");
		final List<Integer> statuses = new ArrayList<Integer>();
		final List<byte[]> data = new ArrayList<byte[]>();
		// The item's hisReceiveData field is replaced directly, so statuses and data arrays are
		// recorded in the order they are reported.
		item.hisReceiveData = new ReceiveData() {
			public void receiveData(WhatDaq daq, int id, int status, int count, byte[] dataArray, Date dataTime,
					CollectionContext context, boolean finalReport) {
				statuses.add(status);
				data.add(dataArray);
			}
		};
		WhatDaq readback = new WhatDaq(100001, 13, "Z:OACT01", 9, 0x21, 0, 4, 0, 4, 64, 0,
				new byte[8], 0, 0, 1, null, null, null);

		// 2.5 arrives as the Z:OACT01 value and the expression doubles it. The item's own scaling
		// over the 8 reported bytes must therefore give 2.5 * 2 = 5.0.
		item.setting(readback, 0, 0, 0, new Date(), null, 2.5, null);

		assertEquals("[0]", statuses.toString());
		assertEquals(5.0, (Double) item.makeCompScaling().scale(data.get(0), 0, 8), 0.0);
	}
}
