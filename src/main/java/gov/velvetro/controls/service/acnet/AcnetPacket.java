package gov.velvetro.controls.service.acnet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An ACNET packet as the daemon hands it over: the 18-byte little-endian header (flags, status,
 * server trunk and node bytes, client trunk and node bytes, server task name, client task id, message id, length)
 * followed by the payload, which data() holds.
 */
public abstract class AcnetPacket implements AcnetConstants {
    final AcnetConnection connection;
    final int flags;
    final int status;
    final int server;
    final int client;
    final int serverTask;
    final int clientTaskId;
    final int id;
    final int length;
    final ByteBuffer data;

    AcnetPacket(AcnetConnection connection, ByteBuffer buf) {
        this.connection = connection;
        buf.order(ByteOrder.LITTLE_ENDIAN);
        flags = buf.getShort() & 0xffff;
        status = buf.getShort();
        server = ((buf.get() & 0xff) << 8) | (buf.get() & 0xff);
        client = ((buf.get() & 0xff) << 8) | (buf.get() & 0xff);
        serverTask = buf.getInt();
        clientTaskId = buf.getShort() & 0xffff;
        id = buf.getShort() & 0xffff;
        length = buf.getShort() & 0xffff;
        data = buf.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    AcnetPacket(AcnetConnection connection, int flags, int clientTaskId, int status, int server, int client,
                int serverTask, int id, int length, ByteBuffer data) {
        this.connection = connection;
        this.flags = flags;
        this.clientTaskId = clientTaskId;
        this.status = status;
        this.server = server;
        this.client = client;
        this.serverTask = serverTask;
        this.id = id;
        this.length = length;
        this.data = data;
    }

    /**
     * Builds the packet that a buffer from the daemon holds, by the type bits of its flags.
     */
    static AcnetPacket create(AcnetConnection c, ByteBuffer buf) {
        int flags = buf.order(ByteOrder.LITTLE_ENDIAN).getShort(buf.position()) & 0xffff;
        if ((flags & ACNET_FLG_CAN) != 0)
            return new AcnetCancel(c, buf);
        switch (flags & ACNET_FLG_TYPE) {
        case ACNET_FLG_REQ:
            return new AcnetRequest(c, buf);
        case ACNET_FLG_RPY:
            return new AcnetReply(c, buf);
        default:
            return new AcnetMessage(c, buf);
        }
    }

    public int status() {
        return status;
    }

    /** Server trunk and node, trunk in the high byte. */
    public int server() {
        return server;
    }

    public int client() {
        return client;
    }

    public String serverTaskName() {
        return AcnetConnection.decode(serverTask);
    }

    public int clientTaskId() {
        return clientTaskId;
    }

    public int id() {
        return id;
    }

    /** The packet length, header included. */
    public int length() {
        return length;
    }

    public ByteBuffer data() {
        return data;
    }

    public AcnetConnection connection() {
        return connection;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " flags:0x" + Integer.toHexString(flags) + " sts:0x"
            + Integer.toHexString(status & 0xffff) + " srv:0x" + Integer.toHexString(server) + " clnt:0x"
            + Integer.toHexString(client) + " task:" + serverTaskName() + " id:0x" + Integer.toHexString(id)
            + " len:" + length;
    }
}
