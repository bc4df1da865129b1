/*
 * Checks that the two one-way multicast reports survive a marshal and unmarshal round trip. Each
 * test fills a report field by field and marshals it into one byte array. It then decodes that
 * array twice, once through an InputStream and once through a ByteBuffer, and compares each
 * decoded report to the original with equals.
 */
package gov.velvetro.controls.service.proto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

/** The multicast reports (database news, setting records): one-way messages, without replies. */
public class MulticastReportProtocolTest {

	/** A database news report as MulticastNews takes it comes back the same. */
	@Test
	public void dbnewsReportRoundTrip() throws Exception {
		Dbnews.Request.Report report = new Dbnews.Request.Report();
		report.hdr = new Dbnews.Header();
		report.hdr.version = 1;
		report.hdr.sequence = 42;
		report.shdr = new Dbnews.SessionHeader();
		report.shdr.console_user_id = 1234;
		report.shdr.display_name = "Operator";
		Dbnews.Info info = new Dbnews.Info();
		info.di = 27235;
		info.node = 0x0a06;
		info.propmask = 0x0c;
		info.editmask = 0x01;
		info.flags = 0;
		// The report carries an array of Info entries; here it holds a single entry.
		report.info = new Dbnews.Info[] { info };

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		report.marshal(out);
		// Both decoders below read this same array, so any difference between them comes from the
		// stream path versus the buffer path, not from the input.
		byte[] bytes = out.toByteArray();
		assertEquals(report, Dbnews.Request.unmarshal(new ByteArrayInputStream(bytes)));
		// ByteBuffer.wrap starts at position 0 and limits at the array's end, so the buffer
		// decoder sees exactly the marshalled bytes.
		assertEquals(report, Dbnews.Request.unmarshal(ByteBuffer.wrap(bytes)));
	}

	/** A setting record report as SvrSettings forwards it comes back the same. */
	@Test
	public void mcsetsReportRoundTrip() throws Exception {
		Mcsets.Request.Report report = new Mcsets.Request.Report();
		report.header = new Mcsets.Header();
		report.header.version = 1;
		report.header.node = 0x0b52;
		report.header.console = 7;
		report.header.acnet_name = "SETSDB";
		report.header.application_name = "PA0020";
		report.header.console_user_id = 1234;
		report.header.display_name = "Operator";
		report.info = new Mcsets.Info();
		report.info.di = 27235;
		report.info.pi = 13;
		report.info.seconds = 1700000000;
		report.info.nanoseconds = 500;
		// length is set to 2, the size of the data array below, with offset 0.
		report.info.length = 2;
		report.info.offset = 0;
		report.info.data = new byte[] { 0x10, 0x27 };

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		report.marshal(out);
		byte[] bytes = out.toByteArray();
		assertEquals(report, Mcsets.Request.unmarshal(new ByteArrayInputStream(bytes)));
		assertEquals(report, Mcsets.Request.unmarshal(ByteBuffer.wrap(bytes)));
	}
}
