/*
 * Checks that DPMv2 list requests and replies decode equal to the original along two paths. One
 * path decodes a stream of marshal(OutputStream) output, and the other decodes a flipped
 * ByteBuffer filled by marshal(ByteBuffer).
 */
package gov.velvetro.controls.service.proto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class DPMv2ProtocolTest {

	private static byte[] bytes(DPMv2 message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.marshal(out);
		return out.toByteArray();
	}

	/**
	 * flip sets the limit to the bytes written and the position to 0, so unmarshal reads only the
	 * encoded message.
	 */
	private static ByteBuffer buffer(DPMv2 message) throws Exception {
		ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
		message.marshal(buf).flip();
		return buf;
	}

	/** Opening a list with items and adding to it reach the DPM as sent. */
	@Test
	public void requestsRoundTrip() throws Exception {
		DPMv2.ItemRequest item = new DPMv2.ItemRequest();
		item.ref_id = 1;
		item.drf_request = "M:OUTTMP@p,1000";
		DPMv2.Request.OpenList open = new DPMv2.Request.OpenList();
		open.item = new DPMv2.ItemRequest[] { item };
		DPMv2.Request.AddToList add = new DPMv2.Request.AddToList();
		add.list_id = 7;
		// The same ItemRequest goes into both requests; the test never changes it after building
		// them.
		add.item = new DPMv2.ItemRequest[] { item };
		for (DPMv2.Request req : new DPMv2.Request[] { open, add }) {
			assertEquals(req, DPMv2.Request.unmarshal(new ByteArrayInputStream(bytes(req))));
			assertEquals(req, DPMv2.Request.unmarshal(buffer(req)));
		}
	}

	/** The list id, item info, item status and data replies come back the same. */
	@Test
	public void repliesRoundTrip() throws Exception {
		DPMv2.Reply.OpenList opened = new DPMv2.Reply.OpenList();
		opened.list_id = 7;
		DPMv2.ItemInfo info = new DPMv2.ItemInfo();
		info.ref_id = 1;
		info.di = 27235;
		info.name = "M:OUTTMP";
		info.description = "Outdoor temperature";
		info.units = "DegF";
		DPMv2.Reply.DeviceInfo infos = new DPMv2.Reply.DeviceInfo();
		infos.item = new DPMv2.ItemInfo[] { info };
		DPMv2.ItemStatus status = new DPMv2.ItemStatus();
		status.ref_id = 2;
		// A negative short status checks that the sign survives encoding.
		status.status = (short) -6;
		DPMv2.Reply.AddToList added = new DPMv2.Reply.AddToList();
		added.item = new DPMv2.ItemStatus[] { status };
		DPMv2.ItemData sample = new DPMv2.ItemData();
		sample.timestamp = 1700000000000L;
		sample.flt = 71.5;
		// One ItemData sets flt and the other flt_arr, so a single Data reply covers a scalar and
		// an array sample.
		DPMv2.ItemData array = new DPMv2.ItemData();
		array.timestamp = 1700000000001L;
		array.flt_arr = new double[] { 1, 2, 3 };
		DPMv2.Reply.Data data = new DPMv2.Reply.Data();
		data.ref_id = 1;
		data.item = new DPMv2.ItemData[] { sample, array };
		for (DPMv2.Reply reply : new DPMv2.Reply[] { opened, infos, added, data }) {
			assertEquals(reply, DPMv2.Reply.unmarshal(new ByteArrayInputStream(bytes(reply))));
			assertEquals(reply, DPMv2.Reply.unmarshal(buffer(reply)));
		}
	}
}
