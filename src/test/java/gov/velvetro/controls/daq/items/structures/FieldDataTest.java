package gov.velvetro.controls.daq.items.structures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.acnet.AcnetMessage;

import org.junit.Test;

public class FieldDataTest {

	/** A 4-byte string field given "ABCDEFG" writes its 4 bytes, so the next field stays in place. */
	@Test
	public void longStringWritesOnlyTheFieldLength() throws Exception {
		FieldData fd = new FieldData(1, NumericConversions.CNV_CHAR, 1, 1, 4, 0, 0, "name", 0, 0, 0, 0, 0, 0,
				null, null, new StructStringValueData(0, 0, "ABCDEFG", "name"), 0.0, 0.0);
		AcnetMessage msg = new AcnetMessage(16);
		fd.setDataTypeData(0, msg, 0);
		assertEquals(4, msg.getPutIndex());
	}

	/** A field of three character and colour pairs reads all three. */
	@Test
	public void xcharStringReadsEveryPair() throws Exception {
		StructDbXCharStringValueData value = new StructDbXCharStringValueData(0, 0, "", "text", null);
		FieldData fd = new FieldData(1, NumericConversions.CNV_XCHAR, 2, 2, 3, 0, 0, "text", 0, 0, 0, 0, 0, 0,
				null, null, value, 0.0, 0.0);
		fd.putDataTypeData(1, new AcnetMessage(new byte[] { 'A', 1, 'B', 2, 'C', 3 }), 0);
		assertEquals("ABC", value.getValue());
		assertArrayEquals(new byte[] { 1, 2, 3 }, value.getColors());
	}
}
