package gov.velvetro.controls.service.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class DPMProtocolTest {

	private static byte[] bytes(DPM message) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.marshal(out);
		return out.toByteArray();
	}

	/** A client's AddToList request reaches the server as the same request. */
	@Test
	public void addToListRoundTrip() throws Exception {
		DPM.Request.AddToList req = new DPM.Request.AddToList();
		req.list_id = 17;
		req.ref_id = 123456789012L;
		req.drf_request = "M:OUTTMP@p,1000";
		DPM.Request got = DPM.Request.unmarshal(new ByteArrayInputStream(bytes(req)));
		assertEquals(req, got);
	}

	/** A message without the SDD header, of another version, or cut short is refused. */
	@Test
	public void refusesBadMessages() throws Exception {
		DPM.Request.AddToList req = new DPM.Request.AddToList();
		req.drf_request = "M:OUTTMP";
		byte[] good = bytes(req);

		byte[] noHeader = good.clone();
		noHeader[0] = 'X';
		byte[] version = good.clone();
		version[3] = 3;
		byte[] cut = java.util.Arrays.copyOf(good, good.length - 4);
		for (byte[] bad : new byte[][] { noHeader, version, cut }) {
			try {
				DPM.Request.unmarshal(new ByteArrayInputStream(bad));
				fail();
			} catch (IOException e) {
			}
		}
	}
}
