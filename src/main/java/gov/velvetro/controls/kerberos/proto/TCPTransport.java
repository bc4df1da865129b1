/*
 * Sends and receives KDC messages over one lazily opened TCP connection. write frames each message
 * with a four-byte big-endian length. read consumes that prefix and then that many bytes into the
 * caller's buffer. A timer closes the socket if a read stalls longer than SO_TIMEOUT. The
 * connection lasts across calls until close() drops it, and the next write or read reopens it.
 */
package gov.velvetro.controls.kerberos.proto;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

public class TCPTransport extends KdcTransport
{
    private final SocketAddress addr;
    /**
     * A daemon timer, so pending timeouts do not keep the JVM running.
     */
    private final Timer         timeoutTimer = new Timer(true);
    /**
     * Reused for every message and cleared at the start of each call, so they carry nothing
     * between messages, but two threads using one transport would share them.
     */
    private final ByteBuffer    sendLen = ByteBuffer.allocate(4);
    private final ByteBuffer    recvLen = ByteBuffer.allocate(4);
    private SocketChannel       channel = null;

    protected TCPTransport(SocketAddress addr)
    {
        this.addr = addr;
    }

    private void checkOpen() throws IOException
    {
        if (channel == null)
        {
            channel = SocketChannel.open();
            channel.socket().setReceiveBufferSize(RECV_SIZE);
            channel.socket().setSendBufferSize(SEND_SIZE);
            channel.socket().setSoTimeout(SO_TIMEOUT);
            channel.connect(addr);
        }
    }

    public void write(ByteBuffer buf) throws IOException
    {
        checkOpen();
        
        // messages over TCP are prefixed with a 4-byte length
        sendLen.clear();
        // For example, a 1200-byte message gets the prefix 00 00 04 B0, since ByteBuffer writes
        // ints big-endian by default.
        sendLen.putInt(buf.remaining());
        sendLen.flip();

        while (sendLen.hasRemaining()) channel.write(sendLen);

        log.finer("Sending " + buf.remaining() + " bytes to " + addr);
        channel.write(buf);
    }

    public void read(ByteBuffer buf) throws IOException
    {
        checkOpen();

        // Channel reads ignore the socket timeout, so a timer closes the channel if no reply comes.
        final SocketChannel ch = channel;
        TimerTask timeout = new TimerTask() {
            public void run() {
                try { ch.close(); }
                catch (IOException ignored) {}
            }
        };
        timeoutTimer.schedule(timeout, SO_TIMEOUT);

        recvLen.clear();

        while (recvLen.hasRemaining())
            if (channel.read(recvLen) < 0)
                throw new EOFException("Connection closed by " + addr);

        recvLen.flip();

        // The peer's prefix gives the exact body length, which bounds the loop below.
        int len = recvLen.getInt();
        int total = len;
        int nread;

    	while (len > 0)
    	{
    	    nread = channel.read(buf);
    	    if (nread < 0)
    	        throw new EOFException("Connection closed by " + addr);
    	    // Counts down by the bytes actually received, since one read may return only part of
    	    // the message.
    	    len -= nread;
    	}

        log.finer("Received " + total + " bytes from " + addr);

        // Reached only when the full message arrived; cancelling stops the timer from closing a
        // connection that answered in time.
        timeout.cancel();
        timeoutTimer.purge();
    }

    public void close()
    {
        if (channel != null)
        {
            try { channel.close(); }
            catch (IOException ignored) {}
            channel = null;
        }
    }

    public String toString()
    {
        return "TCP/" + addr.toString();
    }
}
