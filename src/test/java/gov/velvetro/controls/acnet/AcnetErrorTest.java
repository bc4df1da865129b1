package gov.velvetro.controls.acnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AcnetErrorTest {

	/** A status packs facility (low byte) and signed error number (high byte); names and texts map both ways. */
	@Test
	public void statusCodesSplitAndName() throws Exception {
		assertEquals(-1535, AcnetError.facilityErrorToErrorCode(1, -6));
		assertEquals(1, AcnetError.getFacilityCode(-1535));
		assertEquals(-6, AcnetError.getErrorNumber(-1535));
		assertEquals("ACNET_REQTMO", AcnetError.getText(-1535));
		assertEquals("0xfa01", AcnetError.acnetHexStatus(-1535));
		assertEquals("1 -6", AcnetError.errorCodeToNumericText(-1535));

		assertEquals(-1535, AcnetError.textToErrorCode("ACNET_REQTMO"));
		assertEquals(-1535, AcnetError.textToErrorCode("1 -6"));
		assertEquals(-8447, AcnetError.textToErrorCode("acnet_no_task"));
		// a 16-bit status read unsigned is the same code
		assertEquals(AcnetError.getInstance(-1535), AcnetError.getInstance(0xfa01));
		assertFalse(AcnetError.getInstance(0x7f7f).isValid());
	}
}
