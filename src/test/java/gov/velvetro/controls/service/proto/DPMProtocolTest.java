/*
 * Encodes DPM requests and replies with marshal and decodes them back, comparing with equals, and
 * checks that corrupted encodings are refused. Requests are decoded both from a stream and from a
 * ByteBuffer over the same bytes, while replies are decoded only from a ByteBuffer. The bytes
 * helper is the only encoder, so every decoder here sees the output of marshal(OutputStream).
 */
package gov.velvetro.controls.service.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

public class DPMProtocolTest {

	private static byte[] bytes(DPM message) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.marshal(out);
		return out.toByteArray();
	}

	/** The requests DPMList sends to add to a list, start it and apply settings come back the same. */
	@Test
	public void requestsRoundTrip() throws Exception {
		DPM.Request.AddToList add = new DPM.Request.AddToList();
		add.list_id = 17;
		// 123456789012 is above 2147483647, so the ref id only survives if it travels as a 64-bit
		// value.
		add.ref_id = 123456789012L;
		add.drf_request = "M:OUTTMP@p,1000";
		DPM.Request.StartList start = new DPM.Request.StartList();
		start.list_id = 17;
		start.model = "FILE:2024-01-01";

		DPM.RawSetting raw = new DPM.RawSetting();
		raw.ref_id = 1;
		raw.data = new byte[] { 1, 2, 3, 4 };
		DPM.ScaledSetting scaled = new DPM.ScaledSetting();
		scaled.ref_id = 2;
		scaled.data = new double[] { 1.5, -2.25 };
		DPM.TextSetting text = new DPM.TextSetting();
		text.ref_id = 3;
		text.data = new String[] { "on" };
		// Each of the three setting arrays holds one entry, so one ApplySettings message carries
		// every setting kind.
		DPM.Request.ApplySettings settings = new DPM.Request.ApplySettings();
		settings.user_name = "operator";
		settings.list_id = 17;
		settings.raw_array = new DPM.RawSetting[] { raw };
		settings.scaled_array = new DPM.ScaledSetting[] { scaled };
		settings.text_array = new DPM.TextSetting[] { text };

		for (DPM.Request req : new DPM.Request[] { add, start, settings }) {
			// bytes() runs once per decoder, so both decoders get freshly encoded copies of the
			// same message.
			assertEquals(req, DPM.Request.unmarshal(new ByteArrayInputStream(bytes(req))));
			assertEquals(req, DPM.Request.unmarshal(ByteBuffer.wrap(bytes(req))));
		}
	}

	/** The replies DPMDataHandler takes (device info, scalar, status, setting status) come back the same. */
	@Test
	public void repliesRoundTrip() throws Exception {
		DPM.Reply.DeviceInfo info = new DPM.Reply.DeviceInfo();
		info.ref_id = 5;
		info.di = 27235;
		info.name = "M:OUTTMP";
		info.description = "Outdoor temperature";
		info.units = "DegF";
		info.format_hint = 2;
		DPM.Reply.Scalar scalar = new DPM.Reply.Scalar();
		scalar.ref_id = 5;
		scalar.timestamp = 1700000000000L;
		scalar.cycle = 42;
		scalar.data = 71.5;
		DPM.Reply.Status status = new DPM.Reply.Status();
		status.ref_id = 6;
		status.timestamp = 1700000000001L;
		// A negative short checks that the status sign survives encoding.
		status.status = (short) -6;
		DPM.SettingStatus done = new DPM.SettingStatus();
		done.ref_id = 1;
		done.status = 0;
		DPM.Reply.ApplySettings applied = new DPM.Reply.ApplySettings();
		applied.status = new DPM.SettingStatus[] { done };

		for (DPM.Reply reply : new DPM.Reply[] { info, scalar, status, applied }) {
			assertEquals(reply, DPM.Reply.unmarshal(ByteBuffer.wrap(bytes(reply))));
		}
	}

	/** A message without the SDD header, of another version, or cut short is refused. */
	@Test
	public void refusesBadMessages() throws Exception {
		DPM.Request.AddToList req = new DPM.Request.AddToList();
		req.drf_request = "M:OUTTMP";
		// Only drf_request is set, and each bad case below is a copy of these bytes with one
		// change.
		byte[] good = bytes(req);

		byte[] noHeader = good.clone();
		// Overwrites the first byte, which the stream decoder must check as the SDD header.
		noHeader[0] = 'X';
		byte[] version = good.clone();
		// Setting byte 3 to 3 is the wrong-version case, which the decoder must refuse.
		version[3] = 3;
		// Dropping the last four bytes makes decoding run out of input before the message ends.
		byte[] cut = java.util.Arrays.copyOf(good, good.length - 4);
		for (byte[] bad : new byte[][] { noHeader, version, cut }) {
			try {
				DPM.Request.unmarshal(new ByteArrayInputStream(bad));
				// Only IOException is caught, so a normal return, or any other exception, fails
				// the test.
				fail();
			} catch (IOException e) {
			}
		}
	}
}
