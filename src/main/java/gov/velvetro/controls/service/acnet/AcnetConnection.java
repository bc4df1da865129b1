/*
 * Lets a task talk to an ACNET daemon by sending numbered commands over one UDP socket and taking
 * ACNET packets from another. The constructor opens both sockets, registers with a connect
 * command, then starts a keepalive timer and a reader thread. Every command goes through the
 * synchronized command(), which sends one datagram and blocks on its ack, so keepalives, request
 * sends, cancels and replies run one at a time. The reader thread sends replies to the context
 * that sendRequest stored in requests, and sends incoming requests, cancels and messages to the
 * registered handlers. Per-request timer tasks in timeouts end requests that go quiet.
 */
package gov.velvetro.controls.service.acnet;

import gov.velvetro.controls.acnet.Rad50;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task's connection to an ACNET daemon (acnetd). Commands go by UDP to the daemon's port 6802 and
 * are answered by an ack (16-bit ack id, 16-bit status, payload), both big-endian: a command is its
 * 16-bit number, the task name and the virtual node name (Rad50), then its arguments. The daemon
 * forwards the ACNET packets for the task to the data socket, whose port the connect command
 * names. A request that gets no reply within its timeout ends with a local ACNET_REQTMO reply.
 */
public class AcnetConnection implements AcnetConstants {
    private static final Logger log = Logger.getLogger(AcnetConnection.class.getName());

    /**
     * Command numbers, sent as the first 16-bit word of each command datagram.
     */
    static final int CMD_KEEPALIVE = 0, CMD_CONNECT = 1, CMD_SEND_USM = 4, CMD_SEND_REQUEST = 5,
        CMD_RECEIVE_REQUESTS = 6, CMD_SEND_REPLY = 7, CMD_CANCEL = 8, CMD_NAME_LOOKUP = 11,
        CMD_NODE_LOOKUP = 12, CMD_LOCAL_NODE = 13, CMD_DISCONNECT = 17;
    /**
     * Milliseconds command() waits for an ack before it throws AcnetUnavailableException.
     */
    static final int ACK_TIMEOUT = 5000;
    /**
     * A keepalive command is sent this many milliseconds after connecting, and then again at this
     * period.
     */
    static final int KEEPALIVE_TIME = 10000;

    final InetAddress daemon;
    final int vNode;
    /**
     * Replaced by the name the daemon returns in the connect ack, so connectedName() shows the
     * daemon's name rather than the one asked for.
     */
    int taskName;
    /**
     * Stays -1 until the connect ack arrives.
     */
    int taskId = -1;
    final DatagramSocket cmdSock;
    final DatagramSocket dataSock;
    /**
     * Shared by every command. command() returns a buffer over it, so an ack must be read before
     * the next command runs.
     */
    final byte[] ackBuf = new byte[65536];
    /**
     * Set when an ack wait times out, telling the next command to discard stale acks first.
     */
    boolean ackLate = false;
    volatile boolean connected = false;
    volatile boolean disposed = false;
    volatile AcnetRequestHandler requestHandler = null;
    volatile AcnetMessageHandler messageHandler = null;
    /**
     * Live requests by id. An entry is removed on the last reply, on cancel or on timeout.
     */
    final Map<RequestId, AcnetRequestContext> requests = new ConcurrentHashMap<RequestId, AcnetRequestContext>();
    /**
     * The pending timeout task of each request that has a positive timeout.
     */
    final Map<RequestId, TimerTask> timeouts = new ConcurrentHashMap<RequestId, TimerTask>();
    final Timer timer;
    final Thread reader;

    AcnetConnection(InetAddress daemon, String name, String vNode) throws AcnetStatusException {
        this.daemon = daemon;
        this.taskName = encode(name);
        // A null virtual node is encoded as the empty name.
        this.vNode = encode(vNode == null ? "" : vNode);
        try {
            // For a daemon on this host both sockets bind to loopback; otherwise they bind to
            // every interface. Port 0 lets the system pick a free port.
            boolean local = isLocalAddress(daemon);
            dataSock = local ? new DatagramSocket(0, InetAddress.getLoopbackAddress()) : new DatagramSocket(0);
            // A 2 MiB receive buffer lets bursts of packets queue while the reader thread is busy
            // in a handler.
            dataSock.setReceiveBufferSize(2 * 1024 * 1024);
            cmdSock = local ? new DatagramSocket(0, InetAddress.getLoopbackAddress()) : new DatagramSocket(0);
            // Connecting the command socket makes its receive accept only datagrams from the
            // daemon's address and port.
            cmdSock.connect(daemon, ACNET_TCP_PORT);
            cmdSock.setSoTimeout(ACK_TIMEOUT);
        } catch (IOException e) {
            throw new AcnetStatusException(ACNET_SYS, e);
        }
        // The runtime name is commonly "pid@host", so "1234@host" gives 1234. Any other form
        // leaves pid at 0.
        int pid = 0;
        try {
            pid = Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
        } catch (Exception e) {}
        // Connect arguments are a 4-byte pid, then the data socket port as 16 bits, 6 bytes in
        // all.
        ByteBuffer args = ByteBuffer.allocate(6);
        args.putInt(pid).putShort((short) dataSock.getLocalPort());
        ByteBuffer ack;
        try {
            // The ack must hold at least 5 bytes after its status: a 1-byte task id and a 4-byte
            // Rad50 task name.
            ack = command(CMD_CONNECT, args, 5);
        } catch (AcnetStatusException e) {
            // Both sockets are closed because the object is never returned on failure.
            dataSock.close();
            cmdSock.close();
            throw e;
        }
        // The id is read unsigned, so byte 0xff gives 255.
        taskId = ack.get() & 0xff;
        taskName = ack.getInt();
        connected = true;
        // A daemon timer thread, so it does not keep the JVM alive.
        timer = new Timer("ACNET timer - " + connectedName(), true);
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    command(CMD_KEEPALIVE, null, 0);
                } catch (AcnetStatusException e) {
                    // Keepalive failures are only logged, and the connection stays marked
                    // connected.
                    log.log(Level.FINE, connectedName() + " keepalive failed", e);
                }
            }
        }, KEEPALIVE_TIME, KEEPALIVE_TIME);
        reader = new Thread("ACNET read - " + connectedName()) {
            public void run() {
                readLoop();
            }
        };
        // Daemon thread, so a connection that is never disposed does not hold the JVM open.
        reader.setDaemon(true);
        reader.start();
    }

    public static AcnetConnection open() {
        return open("");
    }

    public static AcnetConnection open(String name) {
        return open(name, "");
    }

    public static AcnetConnection open(String name, String vNode) {
        return open(InetAddress.getLoopbackAddress(), name, vNode);
    }

    /**
     * Connects to the daemon at the address; an unreachable daemon is an IllegalStateException
     * whose cause is the ACNET status.
     */
    public static AcnetConnection open(InetAddress daemon, String name, String vNode) {
        try {
            return new AcnetConnection(daemon, name, vNode);
        } catch (AcnetStatusException e) {
            throw new IllegalStateException("cannot connect to the ACNET daemon at " + daemon.getHostAddress(), e);
        }
    }

    public static int encode(String name) {
        // Null is encoded as the empty string.
        return Rad50.encode(name == null ? "" : name);
    }

    public static String decode(int rad50) {
        // Trimmed, so a padded name like "MT1   " becomes "MT1".
        return Rad50.decode(rad50).trim();
    }

    public static boolean isLocalAddress(InetAddress a) {
        try {
            // Any exception from the interface lookup counts as not local.
            return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends one command and waits for its ack; a non-zero ack status is thrown.
     */
    synchronized ByteBuffer command(int cmd, ByteBuffer args, int ackSize) throws AcnetStatusException {
        // Once disposed, every command fails with ACNET_NOT_CONNECTED without touching the
        // sockets.
        if (disposed)
            throw new AcnetStatusException(ACNET_NOT_CONNECTED);
        // The header is a 2-byte command, a 4-byte task name and a 4-byte virtual node, 10 bytes
        // in all. Args are taken up to their position, so the 6-byte connect arguments make a
        // 16-byte datagram. flip() changes the caller's args buffer.
        ByteBuffer b = ByteBuffer.allocate(10 + (args == null ? 0 : args.position()));
        b.putShort((short) cmd).putInt(taskName).putInt(vNode);
        if (args != null) {
            args.flip();
            b.put(args);
        }
        try {
            DatagramPacket p = new DatagramPacket(ackBuf, ackBuf.length);
            if (ackLate) { // the ack of a timed-out command may still be queued: drop it
                // With a 1 ms timeout the loop reads until the socket is empty. The timeout
                // exception is the normal way out of the loop.
                cmdSock.setSoTimeout(1);
                try {
                    while (true)
                        cmdSock.receive(p);
                } catch (SocketTimeoutException e) {
                } finally {
                    cmdSock.setSoTimeout(ACK_TIMEOUT);
                }
                ackLate = false;
                // The drain loop shrank the packet length to the last datagram it read, so the
                // length is reset before the real ack is received.
                p.setLength(ackBuf.length);
            }
            cmdSock.send(new DatagramPacket(b.array(), b.position()));
            // Blocks for up to ACK_TIMEOUT. The first datagram to arrive is taken as this
            // command's ack, and its id word is not checked.
            cmdSock.receive(p);
            ByteBuffer ack = ByteBuffer.wrap(ackBuf, 0, p.getLength());
            if (p.getLength() < 4)
                throw new AcnetStatusException(ACNET_IVM, "short ack for command " + cmd);
            // The ack id word is skipped. The status is read signed, so a negative status stays
            // negative.
            ack.getShort();
            int status = ack.getShort();
            if (status != 0)
                throw new AcnetStatusException(status);
            // ackSize is the least payload the caller will read, e.g. 2 for a node lookup.
            if (ack.remaining() < ackSize)
                throw new AcnetStatusException(ACNET_IVM, "short ack for command " + cmd);
            return ack;
        } catch (SocketTimeoutException e) {
            // The ack may still arrive later and would otherwise be taken as the next command's
            // ack.
            ackLate = true;
            throw new AcnetUnavailableException();
        } catch (IOException e) {
            throw new AcnetStatusException(ACNET_SYS, e);
        }
    }

    static void putData(ByteBuffer to, ByteBuffer data) {
        // duplicate() lets the bytes from data's position to its limit be copied without moving
        // the caller's position, so the same buffer can be sent again.
        if (data != null)
            to.put(data.duplicate());
    }

    static int size(ByteBuffer data) {
        return data == null ? 0 : data.remaining();
    }

    void readLoop() {
        // One receive buffer is reused, so each packet is copied out before dispatch and packets
        // do not share bytes.
        byte[] buf = new byte[65536];
        while (!disposed) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                dataSock.receive(p);
                // A datagram too short for an ACNET header is dropped silently.
                if (p.getLength() < ACNET_HEADER_SIZE)
                    continue;
                byte[] copy = new byte[p.getLength()];
                System.arraycopy(buf, 0, copy, 0, copy.length);
                dispatch(AcnetPacket.create(this, ByteBuffer.wrap(copy)));
            } catch (IOException e) {
                if (!disposed)
                    log.log(Level.WARNING, connectedName() + " read failed", e);
            } catch (RuntimeException e) {
                // A failing handler is logged and reading continues, so one bad packet does not
                // stop the thread.
                log.log(Level.WARNING, connectedName() + " packet handler failed", e);
            }
        }
    }

    void dispatch(AcnetPacket p) {
        if (p instanceof AcnetReply) {
            AcnetReply r = (AcnetReply) p;
            AcnetRequestContext ctxt = requests.get(r.requestId());
            // Replies for unknown, finished or cancelled requests are dropped.
            if (ctxt == null || ctxt.cancelled)
                return;
            // The last reply ends the request before its handler runs. An earlier reply restarts
            // the timer, so the timeout limits the gap between replies, not the whole request.
            if (r.last())
                finished(r.requestId());
            else
                restartTimeout(ctxt);
            ctxt.handler.handle(r);
        } else if (p instanceof AcnetCancel) {
            AcnetRequestHandler h = requestHandler;
            if (h != null)
                h.handle((AcnetCancel) p);
        } else if (p instanceof AcnetRequest) {
            AcnetRequestHandler h = requestHandler;
            if (h != null)
                h.handle((AcnetRequest) p);
            else
                try {
                    ((AcnetRequest) p).sendLastStatus(ACNET_NO_TASK);
                } catch (AcnetStatusException e) {}
        } else if (p instanceof AcnetMessage) {
            AcnetMessageHandler h = messageHandler;
            if (h != null)
                h.handle((AcnetMessage) p);
        }
    }

    void finished(RequestId id) {
        requests.remove(id);
        TimerTask t = timeouts.remove(id);
        if (t != null)
            t.cancel();
    }

    /**
     * The timeout given to sendRequest, kept so restartTimeout can rearm it after each reply.
     */
    private final Map<RequestId, Integer> timeoutMillis = new ConcurrentHashMap<RequestId, Integer>();

    void restartTimeout(final AcnetRequestContext ctxt) {
        Integer ms = timeoutMillis.get(ctxt.requestId);
        TimerTask old = timeouts.remove(ctxt.requestId);
        if (old != null)
            old.cancel();
        // A null or non-positive timeout means no timer. The old task has already been cancelled
        // by this point.
        if (ms == null || ms <= 0 || disposed)
            return;
        TimerTask t = new TimerTask() {
            public void run() {
                // Only the side that removes the request acts, so a timeout that races a last
                // reply or a cancel does nothing once the request is gone.
                if (requests.remove(ctxt.requestId) != null) {
                    timeouts.remove(ctxt.requestId);
                    timeoutMillis.remove(ctxt.requestId);
                    try {
                        // The daemon is told to cancel before the handler sees the timeout reply.
                        // A failed cancel is ignored.
                        command(CMD_CANCEL, ByteBuffer.allocate(2).putShort((short) ctxt.requestId.value()), 0);
                    } catch (AcnetStatusException e) {}
                    ctxt.handler.handle(new AcnetReply(AcnetConnection.this, taskId, ctxt.requestId, -1535 /* ACNET_REQTMO */));
                }
            }
        };
        timeouts.put(ctxt.requestId, t);
        // ms is in milliseconds, so 1000 fires one second after the send or the latest reply.
        timer.schedule(t, ms);
    }

    public String connectedName() {
        return decode(taskName);
    }

    public int taskId() {
        return taskId;
    }

    public boolean connected() {
        // connected becomes true only after the connect ack. Both flags are volatile, so other
        // threads see changes to them.
        return connected && !disposed;
    }

    public boolean disposed() {
        return disposed;
    }

    public synchronized void dispose() {
        if (disposed)
            return;
        try {
            // The disconnect is sent before disposed is set, because command() refuses to run once
            // disposed. A failed disconnect does not stop the teardown.
            command(CMD_DISCONNECT, null, 0);
        } catch (AcnetStatusException e) {}
        disposed = true;
        connected = false;
        timer.cancel();
        // Closing the sockets makes a blocked receive in the reader thread throw. readLoop then
        // sees disposed and exits without logging.
        cmdSock.close();
        dataSock.close();
        requests.clear();
    }

    public int getNode(String name) throws AcnetStatusException {
        ByteBuffer args = ByteBuffer.allocate(4);
        args.putInt(encode(name));
        // The node number is read unsigned, so 0xffff gives 65535.
        return command(CMD_NAME_LOOKUP, args, 2).getShort() & 0xffff;
    }

    public String getName(int node) throws AcnetStatusException {
        ByteBuffer args = ByteBuffer.allocate(2);
        args.putShort((short) node);
        return decode(command(CMD_NODE_LOOKUP, args, 4).getInt());
    }

    public int getLocalNode() throws AcnetStatusException {
        return command(CMD_LOCAL_NODE, null, 2).getShort() & 0xffff;
    }

    public void handleRequests(AcnetRequestHandler handler) throws AcnetStatusException {
        // The handler is set only after the daemon accepts the command, so a failed command leaves
        // request delivery unchanged.
        command(CMD_RECEIVE_REQUESTS, null, 0);
        requestHandler = handler;
    }

    public void handleMessages(AcnetMessageHandler handler) throws AcnetStatusException {
        // No daemon command is sent here. Messages that arrive while this handler is null are
        // dropped.
        messageHandler = handler;
    }

    /** Sends an unsolicited message. */
    public void send(int node, String task, ByteBuffer data) throws AcnetStatusException {
        // Arguments are a 4-byte task name, a 16-bit node, then the data bytes.
        ByteBuffer args = ByteBuffer.allocate(6 + size(data));
        args.putInt(encode(task)).putShort((short) node);
        putData(args, data);
        command(CMD_SEND_USM, args, 0);
    }

    public void send(String node, String task, ByteBuffer data) throws AcnetStatusException {
        send(getNode(node), task, data);
    }

    public AcnetRequestContext sendRequest(int node, String task, boolean multipleReply, ByteBuffer data,
                                           int timeout, AcnetReplyHandler handler) throws AcnetStatusException {
        ByteBuffer args = ByteBuffer.allocate(8 + size(data));
        // Arguments are the task, the node and a flags word carrying ACNET_FLG_MLT for multiple
        // replies, 8 bytes, then the data.
        args.putInt(encode(task)).putShort((short) node).putShort((short) (multipleReply ? ACNET_FLG_MLT : 0));
        putData(args, data);
        // Holding the lock across the send and the registration keeps ackBuf from being
        // overwritten before the request id is read from it.
        synchronized (this) {
            RequestId id = new RequestId(command(CMD_SEND_REQUEST, args, 2).getShort());
            AcnetRequestContext ctxt = new AcnetRequestContext(this, id, handler, multipleReply);
            requests.put(id, ctxt);
            timeoutMillis.put(id, timeout);
            restartTimeout(ctxt);
            return ctxt;
        }
    }

    public AcnetRequestContext requestSingle(int node, String task, ByteBuffer data, int timeout,
                                             AcnetReplyHandler handler) throws AcnetStatusException {
        return sendRequest(node, task, false, data, timeout, handler);
    }

    public AcnetRequestContext requestSingle(String node, String task, ByteBuffer data, int timeout,
                                             AcnetReplyHandler handler) throws AcnetStatusException {
        return sendRequest(getNode(node), task, false, data, timeout, handler);
    }

    public AcnetRequestContext requestMultiple(int node, String task, ByteBuffer data, int timeout,
                                               AcnetReplyHandler handler) throws AcnetStatusException {
        return sendRequest(node, task, true, data, timeout, handler);
    }

    public AcnetRequestContext requestMultiple(String node, String task, ByteBuffer data, int timeout,
                                               AcnetReplyHandler handler) throws AcnetStatusException {
        return sendRequest(getNode(node), task, true, data, timeout, handler);
    }

    void cancel(AcnetRequestContext ctxt) throws AcnetStatusException {
        // The request is removed locally before the daemon is told, so replies still in flight are
        // dropped even if the cancel command fails.
        finished(ctxt.requestId);
        timeoutMillis.remove(ctxt.requestId);
        ByteBuffer args = ByteBuffer.allocate(2);
        args.putShort((short) ctxt.requestId.value());
        command(CMD_CANCEL, args, 0);
    }

    void sendReply(ReplyId id, ByteBuffer data, int status, boolean last) throws AcnetStatusException {
        ByteBuffer args = ByteBuffer.allocate(6 + size(data));
        // Arguments are the reply id, REPLY_ENDMULT for the last reply or REPLY_NORMAL otherwise,
        // and the status, each 16 bits, then the data.
        args.putShort((short) id.value()).putShort((short) (last ? REPLY_ENDMULT : REPLY_NORMAL)).putShort((short) status);
        putData(args, data);
        command(CMD_SEND_REPLY, args, 0);
    }

    @Override
    public String toString() {
        // Marked as disconnected once disposed.
        return "AcnetConnection " + connectedName() + " taskId:" + taskId + " daemon:" + daemon.getHostAddress()
            + (connected() ? "" : " (disconnected)");
    }
}
