/*
 * Builds an ACNET request header field by field and checks that its bytes parse back to the same
 * fields. It also checks that a reply made by editing the flag and status bytes of those bytes
 * routes back and matches the request, and that flag bytes 2 and 0 read as a cancelling USM. Every
 * test starts from request(); the tests that edit bytes clone toByte() first, so their edits stay
 * off the array it returns.
 */
package gov.velvetro.controls.acnet.impl.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JavaAcnetHeaderTest {

	/** A multiple-reply request to RETDAT on node 9:17 from 9:2, as the connection builds it. */
	private static JavaAcnetHeader request() {
		JavaAcnetHeader h = new JavaAcnetHeader();
		h.setRequestMessageType(false, true);
		h.setRequestUnused();
		h.setRequestDestinationTrunk((short) 9);
		h.setRequestDestinationNode((short) 17);
		h.setRequestSourceTrunk((short) 9);
		h.setRequestSourceNode((short) 2);
		h.setDestinationName("RETDAT");
		h.setTaskId((short) 200);
		h.setMessageId(0xABCD);
		h.setMessageLength(300);
		return h;
	}

	@Test
	public void requestFieldsReadBackFromTheWireBytes() {
		JavaAcnetHeader h = new JavaAcnetHeader(request().toByte());
		assertTrue(h.isRequest() && h.isMult());
		assertFalse(h.isReply() || h.isUsm() || h.isCancel() || h.isDestinationNull());
		// Trunk sits in the high byte and node in the low byte: trunk 9, node 17 (0x11) gives
		// 0x911.
		assertEquals(0x911, h.getDestinationTrunkNode());
		assertEquals(0x902, h.getSourceTrunkNode());
		assertEquals("RETDAT", h.getDestinationName().trim());
		assertEquals(200, h.getTaskId());
		assertEquals(0xABCD, h.getMessageId());
		assertEquals(300, h.getMessageLength());
		// Not local even though both ends share trunk 9, because the nodes differ.
		assertFalse(h.isLocal());
	}

	/** A reply keeps the request's routing bytes: source and destination swap, the status is signed. */
	@Test
	public void replyRoutesBackAndMatchesItsRequest() {
		JavaAcnetHeader req = request();
		byte[] b = req.toByte().clone();
		// Bytes 0 and 1 become reply flags with the multiple-reply bit kept; the routing bytes
		// after byte 3 stay as the request wrote them.
		b[0] = 0;
		b[1] = 4 | JavaAcnetHeader.MSG_MULT;
		// Bytes 2 and 3 hold the status, read as signed 16 bits: 0xFFFE is -2.
		b[2] = (byte) 0xFF;
		b[3] = (byte) 0xFE;
		JavaAcnetHeader reply = new JavaAcnetHeader(b);
		assertTrue(reply.isReply() && reply.isMult());
		assertEquals(-2, reply.getStatus());
		assertEquals(0x902, reply.getDestinationTrunkNode());
		assertEquals(0x911, reply.getSourceTrunkNode());
		assertTrue(reply.matchesRequestHeader(req));

		// Changing only byte 15 is enough to make matchesRequestHeader refuse the reply.
		b[15]++;
		assertFalse(new JavaAcnetHeader(b).matchesRequestHeader(req));
	}

	@Test
	public void cancelIsAUsmWithTheCancelBit() {
		byte[] b = request().toByte().clone();
		b[0] = 2;
		b[1] = 0;
		JavaAcnetHeader h = new JavaAcnetHeader(b);
		assertTrue(h.isUsm() && h.isCancel());
	}
}
