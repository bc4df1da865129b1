/*
 * Checks how a CompoundDaqItem hands out consecutive FermiData indexes to the device items added
 * to it, in the order they were added.
 */
package gov.velvetro.controls.daq.items;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CompoundDaqItemTest {

	/**
	 * Builds an item of count devices with device indexes 100001, 100002 and so on, all on
	 * property 12.
	 */
	private static AcceleratorDevicesItem devices(int count) {
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < count; i++)
			item.addDevice(new AcceleratorDevice(100001 + i, 12, 4, 0));
		return item;
	}

	/** Two items of 2 and 3 devices from index 10 take 10-11 and 12-14, and 15 comes next. */
	@Test
	public void itemsTakeConsecutiveFermiDataIndexes() {
		CompoundDaqItem compound = new CompoundDaqItem();
		AcceleratorDevicesItem first = devices(2);
		AcceleratorDevicesItem second = devices(3);
		compound.addCompoundDaqItem(first);
		compound.addCompoundDaqItem(second);

		assertEquals(15, compound.pushFermiDataIndex(10));
		assertEquals(10, first.fermiDataIndex);
		assertEquals(12, second.fermiDataIndex);
	}
}
