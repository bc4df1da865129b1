/*
 * Builds device descriptions in memory with Lookup_v2.DeviceInfo and wraps them in a
 * DeviceProperty that holds a scaling object. An anonymous UnitDevice returns that property only
 * for its own property index. ReadSet_Bean and Control_Bean then read the displayed values through
 * it. A separate test checks the length limit of DigitalPlainDocument.
 */
package gov.velvetro.controls.applications.D80.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import gov.velvetro.controls.applications.D80.DeviceProperty;
import gov.velvetro.controls.applications.D80.DigitalPlainDocument;
import gov.velvetro.controls.applications.D80.UnitDevice;
import gov.velvetro.controls.daq.drf3.Property;
import gov.velvetro.controls.daq.items.WhatDb;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.service.proto.Lookup_v2;

public class ReadSet_BeanTest {

	/**
	 * A 2-byte reading with primary transform 0 (X/3200) and common transform 2 (c1*x/c2 + c3,
	 * constants 2, 1, 0.5): the bean shows both formulas and the engineering range of raw
	 * -32767..32767.
	 */
	@Test
	public void fillsTransformsAndRangeFromThePdb() throws Exception {
		Lookup_v2.DeviceInfo info = new Lookup_v2.DeviceInfo();
		info.name = "Z:TEST";
		info.reading = new Lookup_v2.Reading();
		info.reading.scaling = new Lookup_v2.ReadSetScaling();
		info.reading.scaling.primary.index = 0;
		info.reading.scaling.primary.inputLen = 2;
		info.reading.scaling.primary.units = "V";
		info.reading.scaling.common.index = 2;
		info.reading.scaling.common.units = "A";
		// The constants give c1 = 2, c2 = 1 and c3 = 0.5; the remaining three entries are zero.
		info.reading.scaling.common.constants = new double[] { 2, 1, 0.5, 0, 0, 0 };

		final DeviceProperty reading = new DeviceProperty();
		// The index 12 must match the check in getTheProperty below, which returns null for any
		// other index.
		reading.setPi(12);
		reading.setDefaultSize(2);
		reading.setSize(2);
		reading.setAtomicSize(2);
		reading.setFtd(0);
		reading.setWhatDb(new WhatDb());
		reading.setPdb(new ReadSetScaling(info, Property.READING));
		UnitDevice device = new UnitDevice() {
			private static final long serialVersionUID = 1L;
			@Override
			public DeviceProperty getTheProperty(int pi) {
				return pi == 12 ? reading : null;
			}
		};

		ReadSet_Bean bean = new ReadSet_Bean(device, true);

		assertEquals("0", bean.getPriIndex());
		assertEquals("2", bean.getComIndex());
		assertEquals("X/3200", bean.getPriTransform());
		assertEquals("c1*x/c2 + c3", bean.getComTransform());
		assertEquals(-32767, bean.getMinimum());
		assertEquals(32767, bean.getMaximum());
		// Worked example: -32767 / 3200 = -10.2396875; 2 * -10.2396875 / 1 + 0.5 = -19.979375.
		assertEquals(2 * (-32767 / 3200.0) / 1 + 0.5, Double.parseDouble(bean.getMinValue()), 1e-9);
		// 32767 / 3200 = 10.2396875, so the maximum is 2 * 10.2396875 / 1 + 0.5 = 20.979375.
		assertEquals(2 * (32767 / 3200.0) / 1 + 0.5, Double.parseDouble(bean.getMaxValue()), 1e-9);
	}

	/** A control PDB that defines only the ramp attribute shows the ramp value. */
	@Test
	public void showsRampWhenOnlyRampIsDefined() throws Exception {
		Lookup_v2.DeviceInfo info = new Lookup_v2.DeviceInfo();
		info.control = new Lookup_v2.Control();
		Lookup_v2.ControlAttribute ramp = new Lookup_v2.ControlAttribute();
		ramp.order = 5;
		// 0x20 is 32 in decimal, the string the bean is expected to return.
		ramp.value = 0x20;
		ramp.shortName = "RAMP";
		info.control.attributes = new Lookup_v2.ControlAttribute[] { ramp };

		final DeviceProperty control = new DeviceProperty();
		control.setPi(3);
		control.setWhatDb(new WhatDb());
		control.setPdb(new BasicControlScaling(info));
		UnitDevice device = new UnitDevice() {
			private static final long serialVersionUID = 1L;
			@Override
			public DeviceProperty getTheProperty(int pi) {
				// The device answers only index 3, the index set on the control property.
				return pi == 3 ? control : null;
			}
		};

		assertEquals("32", new Control_Bean(device).getRampAttr());
	}

	/** Pasting two characters into a full 4-character field keeps it at 4 characters. */
	@Test
	public void pasteIntoFullFieldKeepsTheLengthLimit() throws Exception {
		DigitalPlainDocument doc = new DigitalPlainDocument(16, 4);
		// The field already holds its four characters before the paste.
		doc.insertString(0, "0000", null);
		doc.insertString(0, "12", null);
		// Inserting "12" at offset 0 ahead of "0000" would make six characters; the document keeps
		// "1200", only four.
		assertEquals("1200", doc.getText(0, doc.getLength()));
	}
}
