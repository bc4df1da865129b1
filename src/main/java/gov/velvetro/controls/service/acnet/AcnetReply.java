/*
 * Represents an ACNET reply, either parsed from a received buffer or built to send, and keyed by
 * its RequestId.
 */
package gov.velvetro.controls.service.acnet;

import java.nio.ByteBuffer;

public class AcnetReply extends AcnetPacket implements AcnetConstants {
	private final RequestId requestId;

	AcnetReply(final AcnetConnection c, final ByteBuffer b) {
		super(c, b);

		requestId = new RequestId(this.id);
	}

	/**
	 * For an outgoing reply only the reply flag, the caller's task id and the status are set, and
	 * the length starts at the header size.
	 */
	AcnetReply(final AcnetConnection c, final int taskId, final RequestId id, final int status) {
		super( //
				c, //
				ACNET_FLG_RPY, //
				taskId, //
				status, //
				0x00, //
				0x00, //
				0x0000, //
				0x0000, //
				ACNET_HEADER_SIZE, //
				BufferCache.alloc());

		requestId = id;
	}

	public boolean success() {
		return status == 0;
	}

	public final RequestId requestId() {
		return requestId;
	}

	/**
	 * A clear multiple-reply flag marks the final reply.
	 */
	public boolean last() {
		return (flags & ACNET_FLG_MLT) == 0;
	}

	@Override
	public int hashCode() {
		return requestId.hashCode();
	}
}
