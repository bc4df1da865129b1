package gov.velvetro.controls.fe.irm.ParamPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.drf3.Property;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.service.proto.Lookup_v2;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/**
 * How the parameter page formats readings and settings into its table (ParamPageFrame.reading and
 * ParamPageFrame.setting, table mode). The frame is a window that connects to the DAE when built,
 * so the test allocates it without running its constructor and sets only the fields the two
 * callbacks use, the way initFrame and checkPreferences set them; the table is the page's own
 * ParamPageTable over a ParamTableModel, whose name editor needs a display (CI runs tests under Xvfb).
 */
public class ParamPageFormatTest {

	private ParamPageFrame frame;
	private ParamTableModel model;

	@Before
	public void setUp() throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		frame = (ParamPageFrame) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
				ParamPageFrame.class);

		// what initFrame sets up for the callbacks
		frame.format1 = new DecimalFormat("#.0");
		frame.format2 = new DecimalFormat("#.00");
		frame.format3 = new DecimalFormat("#.000");
		frame.fieldPosition = new FieldPosition(DecimalFormat.FRACTION_FIELD);
		frame.sbuf = new StringBuffer("");
		// the field initialisers
		frame.s = "";
		frame.display = ParamPageFrame.ENG;
		frame.nameHT = new Hashtable<Object, Integer>(ParamPageFrame.NUMBEROFLINES);
		frame.alarmFlags = new boolean[ParamPageFrame.NUMBEROFLINES];
		frame.inhibitFlags = new boolean[ParamPageFrame.NUMBEROFLINES];
		frame.isMotor = new boolean[ParamPageFrame.NUMBEROFLINES];
		frame.settingWhatDaq = new WhatDaq[ParamPageFrame.NUMBEROFLINES];
		// checkPreferences builds the table when the page runs in table mode
		model = new ParamTableModel();
		frame.model = model;
		frame.table = new ParamPageTable(frame, model, true);
	}

	/** A device on page line row, scaled by primary transform 0 (16 bit) and common transform 2. */
	private WhatDaq device(String name, int row) throws Exception {
		Lookup_v2.ReadSetScaling s = new Lookup_v2.ReadSetScaling();
		s.primary.index = 0;
		s.primary.inputLen = 2;
		s.primary.units = "Volt";
		s.common.index = 2;
		s.common.units = "Amps";
		s.common.constants = new double[] { 10, 4, 1 };
		Lookup_v2.DeviceInfo info = new Lookup_v2.DeviceInfo();
		info.name = name;
		info.reading = new Lookup_v2.Reading();
		info.reading.scaling = s;
		info.setting = info.reading;
		frame.nameHT.put(name, row);
		return new WhatDaq(1, 12, name, 9, 1, 0, 2, 0, 2, 2, 0, null, 0, 0, 0, null, null,
				new ReadSetScaling(info, Property.READING));
	}

	private String reading(WhatDaq wd, int status, double value) {
		frame.reading(wd, 0, status, null, null, value);
		return model.getValueAt(frame.nameHT.get(wd.getDeviceName()), 6).toString();
	}

	private String setting(WhatDaq wd, int status, double value) {
		frame.setting(wd, 0, status, null, null, value);
		return (String) model.getValueAt(frame.nameHT.get(wd.getDeviceName()), 4);
	}

	/**
	 * Readings: three decimals below 99, two below 999, one above; a units cell holding "HEX" shows
	 * the value as upper-case hex; an error status shows ACNET's numeric error text; volts and hex
	 * displays go back through the device's scaling.
	 */
	@Test
	public void readings() throws Exception {
		WhatDaq wd = device("L:TEST1", 2);
		assertEquals("3.500", reading(wd, 0, 3.5));
		assertEquals("-12.250", reading(wd, 0, -12.25));
		assertEquals("123.46", reading(wd, 0, 123.456));
		assertEquals("1234.6", reading(wd, 0, 1234.56));
		assertEquals(".500", reading(wd, 0, 0.5));

		ReadingData data = (ReadingData) model.getValueAt(2, 6);
		assertEquals(0, data.error);
		assertFalse(data.alarmFlag);

		model.setValueAt("hex", 2, 7);
		assertEquals("FF", reading(wd, 0, 255.7));
		model.setValueAt("Amps", 2, 7);

		int error = -1778;
		assertEquals(AcnetError.errorCodeToNumericText(error), reading(wd, error, 3.5));
		data = (ReadingData) model.getValueAt(2, 6);
		assertEquals(error, data.error);
		assertEquals("", data.value);

		// 3.5 Amps is 1 Volt (10 / 4 * 1 + 1), which is 3200 counts of 20 V over 64000
		frame.display = ParamPageFrame.VOLTS;
		assertEquals("1.000", reading(wd, 0, 3.5));
		frame.display = ParamPageFrame.HEX;
		assertEquals("C80", reading(wd, 0, 3.5));

		// while the page is blocked, nothing is shown
		frame.display = ParamPageFrame.ENG;
		frame.block = true;
		assertEquals("C80", reading(wd, 0, 7.0));
	}

	/** Settings go to column 4 in the same bands; an error status shows the numeric error text. */
	@Test
	public void settings() throws Exception {
		WhatDaq wd = device("L:TEST2", 5);
		assertEquals("3.500", setting(wd, 0, 3.5));
		assertEquals("500.00", setting(wd, 0, 500));
		assertEquals("5000.0", setting(wd, 0, 5000));
		assertTrue(frame.settingWhatDaq[5] == wd);
		assertFalse(frame.isMotor[5]);

		assertEquals(AcnetError.errorCodeToNumericText(-1778), setting(wd, -1778, 3.5));

		frame.display = ParamPageFrame.VOLTS;
		assertEquals("1.000", setting(wd, 0, 3.5));
		frame.display = ParamPageFrame.HEX;
		assertEquals("C80", setting(wd, 0, 3.5));
	}
}
