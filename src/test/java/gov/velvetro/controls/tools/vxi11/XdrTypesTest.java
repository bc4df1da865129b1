package gov.velvetro.controls.tools.vxi11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.tools.vxi11.stub.Create_LinkParms;
import gov.velvetro.controls.tools.vxi11.stub.Device_Flags;
import gov.velvetro.controls.tools.vxi11.stub.Device_Link;
import gov.velvetro.controls.tools.vxi11.stub.Device_WriteParms;

import org.acplt.oncrpc.XdrBufferDecodingStream;
import org.acplt.oncrpc.XdrBufferEncodingStream;
import org.junit.Test;

public class XdrTypesTest {

	/** Write arguments go out in VXI-11 order (lid, io_timeout, lock_timeout, flags, data) and read back. */
	@Test
	public void writeParmsRoundTrip() throws Exception {
		Device_WriteParms p = new Device_WriteParms();
		p.lid = new Device_Link();
		p.lid.value = 7;
		p.io_timeout = 500;
		p.lock_timeout = 0;
		p.flags = new Device_Flags();
		p.flags.value = 8;
		p.data = "*IDN?".getBytes("US-ASCII");
		XdrBufferEncodingStream out = new XdrBufferEncodingStream(256);
		out.beginEncoding(null, 0);
		p.xdrEncode(out);
		out.endEncoding();
		// five 4-byte words, then the 5 data bytes padded to 8
		assertEquals(4 * 5 + 8, out.getXdrLength());
		XdrBufferDecodingStream in = new XdrBufferDecodingStream(out.getXdrData(), out.getXdrLength());
		in.beginDecoding();
		Device_WriteParms q = new Device_WriteParms(in);
		assertEquals(7, q.lid.value);
		assertEquals(500, q.io_timeout);
		assertEquals(8, q.flags.value);
		assertArrayEquals(p.data, q.data);
	}

	/** A link request carries its device name. */
	@Test
	public void createLinkRoundTrip() throws Exception {
		Create_LinkParms p = new Create_LinkParms();
		p.clientId = 1;
		p.lockDevice = true;
		p.lock_timeout = 10;
		p.device = "gpib0,5";
		XdrBufferEncodingStream out = new XdrBufferEncodingStream(256);
		out.beginEncoding(null, 0);
		p.xdrEncode(out);
		out.endEncoding();
		XdrBufferDecodingStream in = new XdrBufferDecodingStream(out.getXdrData(), out.getXdrLength());
		in.beginDecoding();
		Create_LinkParms q = new Create_LinkParms(in);
		assertTrue(q.lockDevice);
		assertEquals("gpib0,5", q.device);
		assertEquals(10, q.lock_timeout);
	}

	/** Error codes read as their VXI-11 texts. */
	@Test
	public void errorTexts() {
		assertEquals("I/O timeout (15)", new VxiException(15).getMessage());
		assertEquals(15, new VxiException(15).getCode());
	}
}
