package gov.velvetro.controls.daq.oac.clients.mdbopc;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;

import org.jinterop.dcom.core.JIVariant;
import org.junit.Test;

public class MdbopcTest {

	/** An int device on a tag holding a double (VT_R8) gets the value truncated toward zero. */
	@Test
	public void intFromDoubleTag() {
		OPCClientItem item = new OPCClientItem("T:DOUBLE");
		item.setData(new JIVariant(2.9d));
		assertEquals(2, Mdbopc.getIntFromOPCType(item));
	}
}
