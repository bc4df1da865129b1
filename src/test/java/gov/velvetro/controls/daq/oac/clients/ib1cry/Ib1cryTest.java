package gov.velvetro.controls.daq.oac.clients.ib1cry;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;

import org.jinterop.dcom.core.JIVariant;
import org.junit.Test;

/**
 * Ib1cry's conversion of an OPC item's value for an int-typed device.
 */
public class Ib1cryTest {

	@Test
	public void shortTagReadsAsInt() throws Exception {
		// a 16-bit signed (VT_I2) tag, as the server returns it for a short process variable
		OPCClientItem item = new OPCClientItem("GRP.A.TAG.T1");
		item.setData(new JIVariant((short) -1234));
		assertEquals(2, item.getData().getType());
		assertEquals(-1234, Ib1cry.getIntFromOPCType(item));
	}
}
