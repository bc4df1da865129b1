/*
 * Sends and receives KDC messages as single datagrams on a lazily opened, connected
 * DatagramChannel. There is no length prefix: write sends the buffer as one datagram, and read
 * takes one datagram into the caller's buffer. A daemon timer calls close() if no reply arrives
 * within SO_TIMEOUT. That aborts the blocked read and nulls the channel, so the next call reopens
 * it.
 */
package gov.velvetro.controls.kerberos.proto;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Timer;
import java.util.TimerTask;

public class UDPTransport extends KdcTransport
{
    private final SocketAddress  addr;
    private final Timer          timeoutTimer = new Timer(true);
    private DatagramChannel      channel = null;

    protected UDPTransport(SocketAddress addr)
    {
	    this.addr = addr;
	}

    private void checkOpen() throws IOException
    {
        if (this.channel == null)
        {
            this.channel = DatagramChannel.open();
            channel.socket().setReceiveBufferSize(RECV_SIZE);
            channel.socket().setSendBufferSize(SEND_SIZE);
            channel.socket().setSoTimeout(SO_TIMEOUT);
            // Connecting limits the channel to datagrams from addr and allows plain read and write
            // calls.
            channel.connect(addr);
        }
    }

    public void write(ByteBuffer buf) throws IOException
    {
        checkOpen();

        log.finer("Sending " + buf.remaining() + " bytes to " + addr);
        channel.write(buf);
    }

    public void read(ByteBuffer buf) throws IOException
    {
        checkOpen();

        // closing the channel on timeout aborts the blocking read
        TimerTask task = new TimerTask() {
            public void run()
            {
                // Goes through close(), so the field is cleared and the next write or read opens a
                // fresh channel.
                close();
            }
        };

        timeoutTimer.schedule(task, SO_TIMEOUT);
        // Takes exactly one datagram; bytes beyond the buffer's remaining space are discarded.
        int r = channel.read(buf);
        log.finer("Received " + r + " bytes from " + addr);
        // Reached only when a datagram arrived; cancelling keeps the timer from closing the
        // channel afterwards.
        task.cancel();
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
        return "UDP/" + addr.toString();
    }
}
