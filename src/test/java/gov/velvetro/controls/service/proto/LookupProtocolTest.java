/*
 * Encodes Lookup and Lookup_v2 messages and decodes them back: name and index requests, a device
 * info reply, and a node lookup reply. Each protocol has its own bytes and buffer overloads,
 * chosen at compile time by the argument's declared type. The device replies nest property,
 * scaling, primary and common blocks, so each nested level must decode equal for the outer reply
 * to compare equal.
 */
package gov.velvetro.controls.service.proto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

/** Device lookups of both protocol versions: a name or index lookup and the device info reply. */
public class LookupProtocolTest {

	/**
	 * Stream encoding; the tests decode it from a ByteArrayInputStream.
	 */
	private static byte[] bytes(Lookup message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.marshal(out);
		return out.toByteArray();
	}

	private static byte[] bytes(Lookup_v2 message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.marshal(out);
		return out.toByteArray();
	}

	/**
	 * flip sets the limit to the bytes written and the position to 0, so unmarshal reads only the
	 * encoded message.
	 */
	private static ByteBuffer buffer(Lookup message) throws Exception {
		ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
		message.marshal(buf).flip();
		return buf;
	}

	private static ByteBuffer buffer(Lookup_v2 message) throws Exception {
		ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
		message.marshal(buf).flip();
		return buf;
	}

	@Test
	public void lookupRoundTrip() throws Exception {
		Lookup.Request.DeviceNameLookup byName = new Lookup.Request.DeviceNameLookup();
		byName.name = "M:OUTTMP";
		Lookup.Request.DeviceIndexLookup byIndex = new Lookup.Request.DeviceIndexLookup();
		byIndex.di = 27235;
		// Both requests go through both decoders, each from a fresh encoding.
		for (Lookup.Request req : new Lookup.Request[] { byName, byIndex }) {
			assertEquals(req, Lookup.Request.unmarshal(new ByteArrayInputStream(bytes(req))));
			assertEquals(req, Lookup.Request.unmarshal(buffer(req)));
		}

		Lookup.PropertyInfo prop = new Lookup.PropertyInfo();
		prop.pi = 12;
		prop.node = 0x0a06;
		prop.ftd = 0;
		// An eight-byte array, so the comparison covers array contents.
		prop.ssdn = new byte[] { 0, 0, 1, 2, 0, 0, 3, 4 };
		prop.size = 2;
		prop.defSize = 2;
		prop.atomicSize = 2;
		prop.defEvent = "p,1000";
		Lookup.Primary primary = new Lookup.Primary();
		primary.units = "Volts";
		primary.index = 2;
		primary.inputLen = 2;
		Lookup.Common common = new Lookup.Common();
		common.units = "DegF";
		common.index = 10;
		common.constants = new double[] { 1.0, 0.0 };
		// enumStrings here, and family below, are set to empty arrays instead of being left unset,
		// so both take part in the comparison with length 0.
		common.enumStrings = new Lookup.EnumString[0];
		Lookup.ReadSetScaling scaling = new Lookup.ReadSetScaling();
		scaling.displayFormat = Lookup.DisplayFormat.Normal;
		scaling.displayLength = Lookup.DisplayLength.Short;
		scaling.primary = primary;
		scaling.common = common;
		// The reading ties the property and scaling blocks together and is then attached to the
		// device info, so one reply carries every nested block.
		Lookup.Reading reading = new Lookup.Reading();
		reading.prop = prop;
		reading.scaling = scaling;
		Lookup.DeviceInfo info = new Lookup.DeviceInfo();
		info.di = 27235;
		info.name = "M:OUTTMP";
		info.description = "Outdoor temperature";
		info.reading = reading;
		info.family = new String[0];
		Lookup.Reply.DeviceLookup reply = new Lookup.Reply.DeviceLookup();
		reply.info = info;
		assertEquals(reply, Lookup.Reply.unmarshal(new ByteArrayInputStream(bytes(reply))));
		// The whole nested reply is checked from both decoders.
		assertEquals(reply, Lookup.Reply.unmarshal(buffer(reply)));
	}

	/** A node lookup reply read from a stream gives back its node. */
	@Test
	public void nodeLookupStreamRoundTrip() throws Exception {
		Lookup.NodeInfo node = new Lookup.NodeInfo();
		node.opsys = "VxWorks";
		Lookup.Reply.NodeLookupResponse reply = new Lookup.Reply.NodeLookupResponse();
		reply.nodeInfo = new Lookup.NodeInfo[] { node };
		// Only the stream decoder is checked for this reply, and the one NodeInfo has only opsys
		// set.
		assertEquals(reply, Lookup.Reply.unmarshal(new ByteArrayInputStream(bytes(reply))));
	}

	@Test
	public void lookupV2RoundTrip() throws Exception {
		Lookup_v2.Request.DeviceNameLookup byName = new Lookup_v2.Request.DeviceNameLookup();
		byName.name = "M:OUTTMP";
		Lookup_v2.Request.DeviceIndexLookup byIndex = new Lookup_v2.Request.DeviceIndexLookup();
		byIndex.di = 27235;
		for (Lookup_v2.Request req : new Lookup_v2.Request[] { byName, byIndex }) {
			assertEquals(req, Lookup_v2.Request.unmarshal(new ByteArrayInputStream(bytes(req))));
			assertEquals(req, Lookup_v2.Request.unmarshal(buffer(req)));
		}

		// Same property values as the first protocol, except that ftd is not set here.
		Lookup_v2.PropertyInfo prop = new Lookup_v2.PropertyInfo();
		prop.pi = 12;
		prop.node = 0x0a06;
		prop.ssdn = new byte[] { 0, 0, 1, 2, 0, 0, 3, 4 };
		prop.size = 2;
		prop.defSize = 2;
		prop.atomicSize = 2;
		prop.defEvent = "p,1000";
		Lookup_v2.Primary primary = new Lookup_v2.Primary();
		primary.units = "Volts";
		primary.index = 2;
		primary.inputLen = 2;
		Lookup_v2.Common common = new Lookup_v2.Common();
		common.units = "DegF";
		common.index = 10;
		common.constants = new double[] { 1.0, 0.0 };
		common.enumStrings = new Lookup_v2.EnumString[0];
		Lookup_v2.ReadSetScaling scaling = new Lookup_v2.ReadSetScaling();
		scaling.displayFormat = Lookup_v2.DisplayFormat.Normal;
		scaling.displayLength = Lookup_v2.DisplayLength.Short;
		scaling.primary = primary;
		scaling.common = common;
		Lookup_v2.Reading reading = new Lookup_v2.Reading();
		reading.prop = prop;
		reading.scaling = scaling;
		Lookup_v2.DeviceInfo info = new Lookup_v2.DeviceInfo();
		info.di = 27235;
		info.name = "M:OUTTMP";
		info.description = "Outdoor temperature";
		// longName, longDescription, state and type are set so the comparison covers the Lookup_v2
		// fields as well.
		info.longName = "M:OUTTMP";
		info.longDescription = "Outdoor temperature at the weather station";
		info.state = Lookup_v2.DeviceState.Active;
		info.type = Lookup_v2.ControlSystemType.Acnet;
		info.reading = reading;
		info.family = new String[0];
		Lookup_v2.Reply.DeviceLookup reply = new Lookup_v2.Reply.DeviceLookup();
		reply.info = info;
		assertEquals(reply, Lookup_v2.Reply.unmarshal(new ByteArrayInputStream(bytes(reply))));
		// As with the first protocol, the reply must decode equal from both the stream and the
		// buffer.
		assertEquals(reply, Lookup_v2.Reply.unmarshal(buffer(reply)));
	}
}
