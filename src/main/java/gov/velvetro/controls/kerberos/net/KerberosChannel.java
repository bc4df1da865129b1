package gov.velvetro.controls.kerberos.net;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/** Kerberos processor for I/O channels. */
public class KerberosChannel implements ScatteringByteChannel, GatheringByteChannel
{
    /**
     * Inheritable, so threads started after a session is set see it. It is set after a finished
     * handshake and after a failure, so callers can inspect the invalidated session.
     */
    private static final InheritableThreadLocal<SSLSession> sessions = new InheritableThreadLocal<>();

    /** Returns current Kerberos session
        @throws java.lang.IllegalStateException if current thread does not have an associated session
    */
    public static SSLSession getCurrentSession() throws IllegalStateException
    {
        SSLSession session = sessions.get();
        if(session == null) throw new IllegalStateException("Current thread doesn't have associated SSL sessions");
        return session;
    }

    private final Logger log = Logger.getLogger("gov.velvetro.controls.kerberos.net");
    private final KerberosEngine krb;
    private final ReadableByteChannel recvChan;
    private final WritableByteChannel sendChan;
    private final ByteBuffer recvBuf;
    private final ByteBuffer sendBuf;
    /**
     * Fair single-permit semaphores allow one reader and one writer at a time, while reads and
     * writes may overlap each other.
     */
    private final Semaphore recvSem = new Semaphore(1, true);
    private final Semaphore sendSem = new Semaphore(1, true);
    private boolean closed = false;

    public KerberosChannel(KerberosEngine krb, ByteChannel ch)
    {
        this(krb, ch, ch);
    }

    public KerberosChannel(KerberosEngine krb, ReadableByteChannel recvChan,
                           WritableByteChannel sendChan)
    {
        if(krb == null) throw new NullPointerException();
        this.krb = krb;
        this.recvChan = recvChan;
        this.sendChan = sendChan;
        // Both buffers hold one full protocol packet as sized by the session.
        recvBuf = ByteBuffer.allocate(krb.getSession().getPacketBufferSize());
        sendBuf = ByteBuffer.allocate(krb.getSession().getPacketBufferSize());
    }

    /** Returns Kerberos engine in control of data transfer
        @return Kerberos engine
    */
    public KerberosEngine getKerberosEngine()
    {
        return krb;
    }

    /** Reads a sequence of bytes from this channel into the given buffer
        @param dst buffer into which bytes are to be transferred
        @return The number of bytes read, possibly zero, or {@code -1} if the
                channel has reached end-of-stream
        @throws IOException - if some other I/O error occurs
    */
    @Override
    public int read(ByteBuffer dst) throws IOException
    {
        return (int)read(new ByteBuffer[]{dst});
    }

    @Override
    public long read(ByteBuffer[] dsts) throws IOException
    {
        return read(dsts, 0, dsts.length);
    }

    /** Reads a sequence of bytes from this channel into a subsequence of the given buffers
        @param dsts buffers into which bytes are to be transferred
        @param offset offset within the buffer array of the first buffer into which bytes are to be transferred;
                      must be non-negative and no larger than dsts.length
        @param length maximum number of buffers to be accessed; must be non-negative and no
                      larger than dsts.length - offset
        @return The number of bytes read, possibly zero, or -1 if the channel has reached end-of-stream
        @throws IOException if some other I/O error occurs
    */
    @Override
    public long read(ByteBuffer[] dsts, int offset, int length) throws IOException
    {
        if(closed) throw new ClosedChannelException();
        return read(dsts, offset, length, false);
    }

    /**
     * With unwrapOnly, this only advances a handshake that waits for input. It returns 0 at once
     * unless the engine needs an unwrap.
     */
    long read(ByteBuffer[] dsts, int offset, int length, boolean unwrapOnly) throws IOException
    {
        SSLEngineResult result = null;
        IOException error = null;

        recvSem.acquireUninterruptibly();
        try
        {
            if(unwrapOnly && krb.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NEED_UNWRAP) return 0;

            // The network is read only when recvBuf is empty; bytes left from a previous call are
            // unwrapped first.
            for(boolean first = recvBuf.position() == 0; true; )
            {
                if(first)
                {
                    int nBytes = recvChan.read(recvBuf);
                    // Passes 0 or -1 (end of stream) straight through without unwrapping.
                    if(nBytes <= 0) return nBytes;
                }
                first = true;
                recvBuf.flip();

                try
                {
                    result = krb.unwrap(recvBuf, dsts, offset, length);
                }
                catch(SSLException e)
                {
                    error = e;
                    break;
                }
                finally
                {
                    // Always runs, even on failure, so unconsumed bytes move to the front and the
                    // buffer is ready for filling again.
                    recvBuf.compact();
                }

                // Keeps reading while the engine needs more bytes and the buffer still has free
                // space. A full buffer that still underflows ends in BufferUnderflowException.
                if(result.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW || !recvBuf.hasRemaining()) break;
            }
        }
        finally
        {
            recvSem.release();
        }

        // Runs after recvSem is released, because a handshake step may call read again and the
        // semaphore is not reentrant.
        // A reader of a closed inbound side gets end-of-stream; a handshake step still fails.
        if(error == null && !unwrapOnly && result.getStatus() == SSLEngineResult.Status.CLOSED) return -1;
        if(error == null) processResult(result); else
        {
            // On failure the session is invalidated and pending input is dropped. Any outbound
            // alert the engine queued (NEED_WRAP) is sent before the error is rethrown.
            krb.getSession().invalidate();

            log.fine("Can't unwrap protocol data: " + error.getMessage());

            recvBuf.clear();

            if(krb.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) write(null, 0, 0, true);

            sessions.set(krb.getSession());

            throw error;
        }
        // Counts plaintext bytes delivered into dsts, not bytes read from the network.
        return result.bytesProduced();
    }

    /** Writes a sequence of bytes to this channel from the given buffer
        @param src buffer from which bytes are to be retrieved
        @return The number of bytes written, possibly zero
        @throws IOException if some other I/O error occurs
    */
    @Override
    public int write(ByteBuffer src) throws IOException
    {
        return (int)write(new ByteBuffer[]{src}, 0, 1);
    }

    @Override
    public long write(ByteBuffer[] srcs) throws IOException
    {
        return write(srcs, 0, srcs.length);
    }

    /** Writes a sequence of bytes to this channel from a subsequence of the given buffers
        @param srcs buffers from which bytes are to be retrieved
        @param offset offset within the buffer array of the first buffer from which bytes are to be retrieved;
                      must be non-negative and no larger than srcs.length
        @param length maximum number of buffers to be accessed; must be non-negative and no
                      larger than srcs.length - offset
        @return The number of bytes written, possibly zero
        @throws IOException if some other I/O error occurs
    */
    @Override
    public long write(ByteBuffer[] srcs, int offset, int length) throws IOException
    {
        if(closed) throw new ClosedChannelException();
        return write(srcs, offset, length, false);
    }

    long write(ByteBuffer[] srcs, int offset, int length, boolean wrapOnly) throws IOException
    {
        SSLEngineResult result;
        long consumed;

        sendSem.acquireUninterruptibly();
        try
        {
            // With wrapOnly, this only sends handshake data the engine has queued. It returns 0
            // unless a wrap is needed.
            if(wrapOnly && krb.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NEED_WRAP) return 0;

            // One wrap per call, so at most one packet is sent and fewer bytes than offered may be
            // consumed.
            sendBuf.clear();
            try
            {
                result = krb.wrap(srcs, offset, length, sendBuf);
                consumed = result.bytesConsumed();
                sendBuf.flip();
            }
            catch(SSLException e)
            {
                krb.getSession().invalidate();

                log.fine("Can't wrap protocol data: " + e.getMessage());

                sessions.set(krb.getSession());
                throw e;
            }

            while(sendBuf.hasRemaining()) sendChan.write(sendBuf);
        }
        finally
        {
            sendSem.release();
        }
        // Runs after sendSem is released, so a NEED_WRAP step can take it again.
        processResult(result);
        return consumed;
    }

    private void processResult(SSLEngineResult result) throws IOException
    {
        switch(result.getStatus())
        {
            case OK:
                switch(result.getHandshakeStatus())
                {
                    case FINISHED:
                    case NOT_HANDSHAKING:
                        sessions.set(krb.getSession());
                        break;
                    // The handshake continues on the calling thread, alternating reads and writes
                    // until it finishes.
                    case NEED_UNWRAP:
                        read(null, 0, 0, true);
                        break;
                    case NEED_WRAP:
                        write(null, 0, 0, true);
                        break;
                    // All delegated tasks run on the calling thread, then the handshake resumes.
                    case NEED_TASK:
                    {
                        Runnable task;
                        while((task = krb.getDelegatedTask()) != null) task.run();
                        if(krb.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) write(null, 0, 0, true);
                        else read(null, 0, 0, true);
                        break;
                    }
                }
                break;
            case CLOSED:
                throw new AsynchronousCloseException();
            case BUFFER_OVERFLOW:
                throw new BufferOverflowException();
            case BUFFER_UNDERFLOW:
                throw new BufferUnderflowException();
        }
    }

    /** Tells whether or not this channel is open.
        @return true if, and only if, this channel is open
    */
    @Override
    public boolean isOpen()
    {
        return !closed;
    }

    /** Closes this channel.
        @throws IOException if some other I/O error occurs
    */
    @Override
    public void close() throws IOException
    {
        // closed is set first so new calls fail. When one channel serves both directions, it is
        // closed twice.
        closed = true;
        recvChan.close();
        sendChan.close();
    }
}
