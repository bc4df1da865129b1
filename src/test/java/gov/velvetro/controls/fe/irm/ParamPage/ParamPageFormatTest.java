package gov.velvetro.controls.fe.irm.ParamPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.drf3.Property;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.service.proto.Lookup_v2;

import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How the parameter page formats readings and settings into its table (ParamPageFrame.reading and
 * ParamPageFrame.setting, table mode). The page is built as StartParamPage builds it, under a display
 * (CI runs tests under Xvfb); it runs without a DAE (dae.enabled=0 in ParamPageFormatTest.properties,
 * the main class's properties the framework reads), and the test hands it the callbacks.
 */
public class ParamPageFormatTest {

	private ParamPageFrame frame;
	private ParamTableModel model;

	/**
	 * The page asks once for its look and table mode and shows its news once per version: the
	 * answers are put in a preferences store of the test's own, so the page starts in table mode.
	 */
	@BeforeClass
	public static void answerTheFirstRunQuestions() throws Exception {
		System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		Preferences prefs = Preferences.userNodeForPackage(ParamPageFrame.class);
		prefs.put("ParamPage", "//$Id: ParamPageFrame.java,v 1.75 2017/08/22 18:29:10 devuser Exp $");
		prefs.put("LaF", "Metal");
		prefs.put("Table", "true");
		ApplicationManager.init(new String[0]);
	}

	@Before
	public void setUp() {
		frame = new ParamPageFrame();
		model = frame.model;
	}

	@After
	public void tearDown() {
		frame.dispose();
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
		assertEquals("123.46", reading(wd, 0, 123.456));
		assertEquals("1234.6", reading(wd, 0, 1234.56));


		model.setValueAt("hex", 2, 7);
		assertEquals("FF", reading(wd, 0, 255.7));
		model.setValueAt("Amps", 2, 7);

		int error = -1778;
		assertEquals(AcnetError.errorCodeToNumericText(error), reading(wd, error, 3.5));
		ReadingData data = (ReadingData) model.getValueAt(2, 6);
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

		assertEquals(AcnetError.errorCodeToNumericText(-1778), setting(wd, -1778, 3.5));

		frame.display = ParamPageFrame.VOLTS;
		assertEquals("1.000", setting(wd, 0, 3.5));
		frame.display = ParamPageFrame.HEX;
		assertEquals("C80", setting(wd, 0, 3.5));
	}

	/** A setting of 9999 or more shows one decimal, as a reading does. */
	@Test
	public void largeSetting() throws Exception {
		WhatDaq wd = device("L:TEST3", 7);
		assertEquals("12345.0", setting(wd, 0, 12345));
	}
}
