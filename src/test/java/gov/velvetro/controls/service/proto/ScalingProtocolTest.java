package gov.velvetro.controls.service.proto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class ScalingProtocolTest {

	private static byte[] bytes(Scaling message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.marshal(out);
		return out.toByteArray();
	}

	/** A scale request (raw to scaled) and its reply come back the same, by stream and by buffer. */
	@Test
	public void scaleRoundTrip() throws Exception {
		Scaling.Request.Scale req = new Scaling.Request.Scale();
		req.drf_request = "M:OUTTMP.READING";
		req.raw = new byte[] { 0x10, 0x27 };
		Scaling.Reply.Scale reply = new Scaling.Reply.Scale();
		reply.status = 0;
		reply.raw = new byte[] { 0x10, 0x27 };
		reply.scaled = new double[] { 71.5 };

		assertEquals(req, Scaling.Request.unmarshal(new ByteArrayInputStream(bytes(req))));
		assertEquals(req, Scaling.Request.unmarshal(ByteBuffer.wrap(bytes(req))));
		assertEquals(reply, Scaling.Reply.unmarshal(new ByteArrayInputStream(bytes(reply))));
		assertEquals(reply, Scaling.Reply.unmarshal(ByteBuffer.wrap(bytes(reply))));
	}

	/** A stream that hands out one byte a read, as a socket may. */
	private static InputStream trickle(byte[] b) {
		return new FilterInputStream(new ByteArrayInputStream(b)) {
			@Override
			public int read(byte[] buf, int off, int len) throws java.io.IOException {
				return super.read(buf, off, Math.min(len, 1));
			}
		};
	}

	/** A request whose header comes in over several reads is read whole. */
	@Test
	public void scaleReadInPieces() throws Exception {
		Scaling.Request.Scale req = new Scaling.Request.Scale();
		req.drf_request = "M:OUTTMP.READING";
		req.raw = new byte[] { 0x10, 0x27 };
		assertEquals(req, Scaling.Request.unmarshal(trickle(bytes(req))));
	}
}
