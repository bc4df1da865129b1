/*
 * Writes a small criteria XML file into a temporary folder and loads it with Criteria. It then
 * checks the parsed checks, devices and triggers field by field.
 */
package gov.velvetro.controls.applications.storechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CriteriaTest {

	/**
	 * TemporaryFolder creates a fresh directory before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A criteria file as the store checker reads it: notifications come first, then the device
	 * checks; set ranges, "last", array index ranges and limits of each device are read, and each
	 * trigger keeps its mailing list.
	 */
	@Test
	public void readsChecksDevicesAndTriggers() throws Exception {
		File f = tmp.newFile("criteria.xml");
		FileWriter w = new FileWriter(f);
		// The notification element is written after the device_check, yet the assertions expect it
		// as checks[0]. Criteria therefore orders checks by type, not by file position.
		w.write("<criteria><web_page/>"
				+ "<device_check type='device range' name='Lum'>"
				+ "<device owner='sda' case='HEP' name='C:B0ILUM' set='2:5' min='0.5' max='300'/>"
				+ "<device owner='sda' case='HEP' name='T:IBEAM' set='last' arrayIndex='3:7'/>"
				+ "<trigger owner='sda' type='end' case='HEP'><notify email='a@example'/><notify email='b@example'/></trigger>"
				+ "</device_check>"
				+ "<notification name='Summary'><device owner='sda' case='HEP' name='C:LOSTP' arrayIndex='all'/></notification>"
				+ "</criteria>");
		// The writer is closed before Criteria reads the path, so all the text is flushed to the
		// file.
		w.close();

		Criteria c = new Criteria(f.getPath());
		assertTrue(c.buildWebPage());
		// The web_page element only turns on buildWebPage and is not counted, which leaves two
		// checks.
		assertEquals(2, c.checks.length);
		assertEquals(Criteria.NOTIFICATION, c.checks[0].type);
		// arrayIndex='all' shows up as doAll.
		assertTrue(c.checks[0].devices[0].doAll);

		Check range = c.checks[1];
		assertEquals(Criteria.DEVICE_RANGE, range.type);
		Device lum = range.devices[0];
		// set='2:5' splits into startSet 2 and lastSet 5.
		assertEquals(2, lum.startSet);
		assertEquals(5, lum.lastSet);
		assertEquals(0.5, lum.min, 0);
		assertEquals(300, lum.max, 0);
		Device beam = range.devices[1];
		// set='last' yields Integer.MAX_VALUE as lastSet.
		assertEquals(Integer.MAX_VALUE, beam.lastSet);
		// arrayIndex='3:7' gives startIndex 3 and lastIndex 7.
		assertEquals(3, beam.startIndex);
		assertEquals(7, beam.lastIndex);
		// Both notify elements end up in the trigger's mailingList, in file order.
		assertEquals(2, range.triggers[0].mailingList.length);
		assertEquals("b@example", range.triggers[0].mailingList[1]);
	}
}
