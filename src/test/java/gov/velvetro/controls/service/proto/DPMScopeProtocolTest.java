/*
 * Checks that each DPMScope request and reply decodes equal to the original along two paths:
 * marshal into a ByteBuffer and unmarshal from it, and marshal into a stream and unmarshal from
 * that. Because every message goes through both encoder and decoder pairs, a field that either
 * pair drops or alters shows up as an inequality.
 */
package gov.velvetro.controls.service.proto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class DPMScopeProtocolTest {

	/**
	 * marshal returns the buffer, and flip makes it readable: the limit becomes the bytes written
	 * and the position 0. A message must fit in the 64 KB allocated.
	 */
	private static ByteBuffer buffer(DPMScope message) throws Exception {
		ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
		message.marshal(buf).flip();
		return buf;
	}

	private static byte[] bytes(DPMScope message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.marshal(out);
		return out.toByteArray();
	}

	/** The scope's requests (discovery, list, refresh, dispose) reach the DPM as sent. */
	@Test
	public void requestsRoundTrip() throws Exception {
		DPMScope.Request.List list = new DPMScope.Request.List();
		list.id = 12;
		DPMScope.Request.Refresh refresh = new DPMScope.Request.Refresh();
		refresh.name = "M:OUTTMP";
		DPMScope.Request.DisposeList dispose = new DPMScope.Request.DisposeList();
		dispose.id = 12;
		// A negative status checks that the sign survives encoding.
		dispose.status = -1;

		// The ServiceDiscovery request is sent with no fields set, so its default state must
		// round-trip too.
		for (DPMScope.Request req : new DPMScope.Request[] { new DPMScope.Request.ServiceDiscovery(), list, refresh, dispose }) {
			assertEquals(req, DPMScope.Request.unmarshal(buffer(req)));
			assertEquals(req, DPMScope.Request.unmarshal(new ByteArrayInputStream(bytes(req))));
		}
	}

	/** The DPM's replies the scope shows (discovery, list, requests) come back the same. */
	@Test
	public void repliesRoundTrip() throws Exception {
		DPMScope.Reply.ServiceDiscovery sd = new DPMScope.Reply.ServiceDiscovery();
		sd.nodeName = "DPM01";
		sd.hostName = "dpm01.example";
		sd.codeVersion = "1.0";
		sd.pid = 4242;
		sd.scopePort = 6802;
		sd.date = 1700000000000L;
		sd.loadPct = 12;
		sd.heapFreePct = 60;
		sd.activeListCount = 3;
		sd.totalListCount = 9;
		sd.requestCount = 120;
		sd.repliesPerSecond = 50;
		sd.repliesPerSecondMax = 80;
		sd.logLevel = "INFO";
		sd.activeRefresh = true;
		sd.restartScheduled = Boolean.FALSE;

		DPMScope.Reply.List list = new DPMScope.Reply.List();
		list.id = 12;
		list.date = 1700000000000L;
		list.hostName = "console.example";
		list.userName = "operator";
		list.properties = new String[] { "APP=parameter page" };
		list.requestCount = 2;
		list.disposedDate = 1700000001000L;
		list.disposedStatus = 0;

		DPMScope.DrfRequest drf = new DPMScope.DrfRequest();
		drf.refId = 1;
		drf.name = "M:OUTTMP";
		drf.property = "READING";
		drf.length = 2;
		drf.offset = 0;
		drf.event = "p,1000";
		drf.model = "LIVE";
		DPMScope.Reply.Requests requests = new DPMScope.Reply.Requests();
		requests.id = 12;
		requests.date = 1700000000000L;
		// The Requests reply nests an array of DrfRequest, so equality has to hold element by
		// element for nested objects.
		requests.requests = new DPMScope.DrfRequest[] { drf };

		for (DPMScope.Reply reply : new DPMScope.Reply[] { sd, list, requests }) {
			assertEquals(reply, DPMScope.Reply.unmarshal(buffer(reply)));
			assertEquals(reply, DPMScope.Reply.unmarshal(new ByteArrayInputStream(bytes(reply))));
		}
	}
}
