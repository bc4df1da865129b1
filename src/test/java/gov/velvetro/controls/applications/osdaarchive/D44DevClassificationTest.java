package gov.velvetro.controls.applications.osdaarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class D44DevClassificationTest {

	/**
	 * The archive folder of a device, as the writer and reader choose it: by the name after
	 * "T:" or "C:" (any case), first matching prefix; other Tevatron devices go to TeVMisc, devices
	 * of other machines are not archived (null).
	 */
	@Test
	public void classifiesDevicesIntoArchiveFolders() {
		D44DevClassification c = new D44DevClassification();
		assertEquals("TeVIntensities", c.assignClassification("T:IBEAM"));
		assertEquals("TeVSyncLight", c.assignClassification("T:sleps"));
		assertEquals("TeVLuminosity", c.assignClassification("C:B0ILUM"));
		assertEquals("TeVLoss", c.assignClassification("C:B0RAT1"));
		assertEquals("TeVMisc", c.assignClassification("T:QXDA"));
		assertNull(c.assignClassification("M:OUTTMP"));
	}
}
