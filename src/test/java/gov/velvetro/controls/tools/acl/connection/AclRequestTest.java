/*
 * Checks AclRequest's encoding against AcldProtocol's decoder, and the daemon's reply messages
 * against their own round trip. One request is filled once and re-encoded under three operation
 * codes, each expected to decode to a different AcldProtocol request class. The last encoding is
 * decoded again to compare its fields. Further tests pass default requests through compress and
 * expand, and round-trip three reply kinds through Reply.unmarshal.
 */
package gov.velvetro.controls.tools.acl.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.service.proto.AcldProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** ACL daemon (AcldProtocol) requests as AclRequest builds them, and the daemon's replies. */
public class AclRequestTest {

	/**
	 * Marshals any AcldProtocol message, request or reply, into a fresh byte array.
	 */
	private static byte[] bytes(AcldProtocol message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.marshal(out);
		return out.toByteArray();
	}

	/** Flat file, database and execute requests reach the daemon with the request's header and script. */
	@Test
	public void requestsRoundTrip() throws Exception {
		// header and scriptInfo are written without being created here, so the AclRequest
		// constructor must create them.
		AclRequest acl = new AclRequest();
		acl.header.requestorName = "ACLDEV";
		acl.header.requestorNode = 0x0b52;
		acl.scriptInfo.ACLCode = "read M:OUTTMP";
		acl.scriptInfo.defaultDataEvent = "p,1000";
		acl.scriptInfo.handleArrayDevices = true;
		acl.scriptInfo.wantImmediateReply = true;
		acl.scriptInfo.substituteDevices = new String[] { "M:OUTTMP" };
		acl.scriptInfo.substituteStrings = new String[] { "temp" };
		acl.scriptInfo.returnSymbols = new String[] { "$_value" };

		// operations and kinds are parallel arrays: FLAT maps to ExecuteFlatFile, DATABASE to
		// ExecuteDBFile and EXECUTE to ExecuteCode.
		int[] operations = { AclRequest.FLAT, AclRequest.DATABASE, AclRequest.EXECUTE };
		Class<?>[] kinds = { AcldProtocol.Request.ExecuteFlatFile.class, AcldProtocol.Request.ExecuteDBFile.class,
				AcldProtocol.Request.ExecuteCode.class };
		for (int i = 0; i < operations.length; i++) {
			acl.operation = operations[i];
			// getClass is compared with equals, so the decoded message must be exactly that class,
			// not a subclass.
			assertEquals(kinds[i], AcldProtocol.Request.unmarshal(new ByteArrayInputStream(acl.toByteArray())).getClass());
		}

		// operation is still EXECUTE from the loop's last pass, which is why the cast to
		// ExecuteCode holds; reordering the arrays would break it.
		AcldProtocol.Request.ExecuteCode code = (AcldProtocol.Request.ExecuteCode) AcldProtocol.Request
				.unmarshal(new ByteArrayInputStream(acl.toByteArray()));
		assertEquals("ACLDEV", code.header.requestorName);
		assertEquals(0x0b52, code.header.requestorNode);
		assertEquals("read M:OUTTMP", code.scriptInfo.ACLCode);
		assertEquals("p,1000", code.scriptInfo.defaultDataEvent);
		assertEquals(true, code.scriptInfo.handleArrayDevices);
		assertEquals(true, code.scriptInfo.wantImmediateReply);
		// noSettings is never set in this test yet arrives true, so it comes from AclRequest's
		// default.
		assertEquals(true, code.scriptInfo.noSettings);
		assertArrayEquals(new String[] { "M:OUTTMP" }, code.scriptInfo.substituteDevices);
		assertArrayEquals(new String[] { "temp" }, code.scriptInfo.substituteStrings);
		assertArrayEquals(new String[] { "$_value" }, code.scriptInfo.returnSymbols);
	}

	/** expand reads back the flags of a default request in the order compress writes them. */
	@Test
	public void compressRoundTrip() throws Exception {
		AclRequest back = new AclRequest();
		// A default request is compressed and expanded into another new request.
		back.expand(new AclRequest().compress());
		// The defaults read back are noSettings true and handleArrayDevices false.
		assertEquals(true, back.scriptInfo.noSettings);
		assertEquals(false, back.scriptInfo.handleArrayDevices);
	}

	/** The daemon's script results, immediate replies and version reply read back as AclTask and FsmServer take them. */
	@Test
	public void repliesRoundTrip() throws Exception {
		AcldProtocol.ReturnValue value = new AcldProtocol.ReturnValue();
		value.name = "$_value";
		value.value = "71.5 DegF";
		AcldProtocol.Reply.ExecuteScript script = new AcldProtocol.Reply.ExecuteScript();
		script.status = 0;
		script.numSuppressedSettings = 1;
		script.returnValue = new AcldProtocol.ReturnValue[] { value };
		// immediate.header is used without being created here, so the reply's constructor supplies
		// it.
		AcldProtocol.Reply.ExecuteScriptImmediateReply immediate = new AcldProtocol.Reply.ExecuteScriptImmediateReply();
		immediate.header.requestorName = "ACLDEV";
		immediate.header.requestorNode = 0x0b52;
		// The cast shows that status in this reply is a short.
		immediate.status = (short) -22;
		AcldProtocol.Reply.GetAcldVersionReply version = new AcldProtocol.Reply.GetAcldVersionReply();
		version.version = "1.2";
		// Each reply is marshalled with the shared helper, unmarshalled as the base Reply type,
		// and compared to the original with equals.
		for (AcldProtocol.Reply reply : new AcldProtocol.Reply[] { script, immediate, version }) {
			assertEquals(reply, AcldProtocol.Reply.unmarshal(new ByteArrayInputStream(bytes(reply))));
		}
	}
}
