/*
 * Adapts a service-layer connection to the AcnetConnection API. Incoming messages, requests and
 * cancels arrive through the handle callbacks and are wrapped in header objects on requestQ. A
 * request dispatch thread, started by the first newReplier call, passes each one to the current
 * replier. Outgoing requests built by acnetSendRequest are sent by transmit. Their replies go on
 * the bounded replyQ and are run on a reply dispatch thread, started by the first transmit, which
 * counts timeouts before calling the caller's reply handler. activeRepliers ties the reply id of
 * each open incoming request to the replier that took it, so a later cancel reaches that replier.
 */
package gov.velvetro.controls.acnet.impl.daemon;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.service.acnet.AcnetCancel;
import gov.velvetro.controls.service.acnet.AcnetMessage;
import gov.velvetro.controls.service.acnet.AcnetMessageHandler;
import gov.velvetro.controls.service.acnet.AcnetPacket;
import gov.velvetro.controls.service.acnet.AcnetReplyHandler;
import gov.velvetro.controls.service.acnet.AcnetRequest;
import gov.velvetro.controls.service.acnet.AcnetRequestContext;
import gov.velvetro.controls.service.acnet.AcnetRequestHandler;
import gov.velvetro.controls.service.acnet.AcnetStatusException;
import gov.velvetro.controls.service.acnet.ReplyId;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DaemonAcnetConnection implements AcnetConnection, AcnetRequestHandler, AcnetMessageHandler, AcnetErrors
{
    private static final Logger log = Logger.getLogger(DaemonAcnetConnection.class.getName());
    
    /**
     * Captures a packet's status, addresses, task fields and payload when it is built, so handlers
     * see values as they were on arrival; subclasses set the kind flag and define handle().
     */
    abstract class DaemonAcnetHeader implements AcnetHeader
    {
        final AcnetConnection c;
        final long timestamp;
        final int status;
        final int destination;
        final String taskName;
        final int source;
        final int taskId;
        final int msgLen;
        final byte[] data;

        DaemonAcnetHeader(AcnetConnection c, AcnetPacket packet)
        {
            this.c = c;
            // Arrival time, not dispatch time; SendRequest uses it as the time a reply was
            // received.
            timestamp = System.currentTimeMillis();
            status = packet.status();
            destination = packet.server();
            taskName = packet.serverTaskName();
            source = packet.client();
            taskId = packet.clientTaskId();
            msgLen = packet.length();
            // Copies the remaining payload bytes into this header's own array, which is what
            // handlers receive.
            data = new byte[packet.data().remaining()];
            packet.data().get(data);
        }
        
        public boolean isReply()
        {
            return false;
        }

        public boolean isRequest()
        {
            return false;
        }

        public boolean isUsm()
        {
            return false;
        }

        public boolean isCancel()
        {
            return false;
        }

        public boolean isMult()
        {
            return false;
        }

        public int getStatus()
        {
            return status;
        }

        public short getDestinationNode()
        {
            // The trunk/node value packs the node in the low byte and the trunk in the next byte:
            // 0x0A2B gives trunk 0x0A and node 0x2B.
            return (short)(destination & 0xFF);
        }

        public short getDestinationTrunk()
        {
            return (short)((destination >> 8) & 0xFF);
        }

        public int getDestinationTrunkNode()
        {
            return destination;
        }

        public int getSourceTrunkNode()
        {
            return source;
        }

        public short getSourceNode()
        {
            return (short)(source & 0xFF);
        }

        public short getSourceTrunk()
        {
            return (short)((source >> 8) & 0xFF);
        }

        public short getTaskId()
        {
            // Narrowed to short, so only the low 16 bits of the client task id are kept.
            return (short)taskId;
        }

        public int getMessageLength()
        {
            return msgLen;
        }

        public String toString()
        {
            StringBuffer buffer = new StringBuffer("AcnetHeader: ");
            if (isReply()) {
                buffer.append("Reply");
            }
            else if (isRequest()) {
                buffer.append("Request");
            }
            else if (isUsm()) {
                buffer.append("Message");
            }
            else if (isCancel()) {
                buffer.append("Cancel");
            }
            buffer.append(" clnt: 0x");
            buffer.append(Integer.toHexString(source));
            buffer.append(" srv: 0x");
            buffer.append(Integer.toHexString(destination));
            buffer.append(" srvTask: ");
            buffer.append(taskName);
            buffer.append(" id: 0x");
            buffer.append(Integer.toHexString(getMessageId()));
            buffer.append(" len: ");
            buffer.append(msgLen);
            buffer.append(" sts: 0x");
            // Masked to 16 bits, so a status of -1 prints as ffff rather than ffffffff.
            buffer.append(Integer.toHexString(status & 0xFFFF));
            
            return buffer.toString();
        }

        /**
         * Called only on a dispatch thread, never on the thread that received the packet.
         */
        abstract void handle();
    }

    class RequestAcnetHeader extends DaemonAcnetHeader
    {
        final AcnetRequest r;

        RequestAcnetHeader(AcnetConnection c, AcnetRequest r)
        {
            super(c, r);
            this.r = r;
        }

        @Override
        public boolean isRequest()
        {
            return true;
        }

        @Override
        public boolean isMult()
        {
            return r.multipleReply();
        }

        public int getMessageId()
        {
            return r.replyId().value();
        }

        @Override
        void handle()
        {
            // The current replier is registered under the reply id before it runs, so a cancel
            // queued after this request finds it. The replier returned by newAcnetRequest then
            // takes every later request and message.
            activeRepliers.put(r.replyId(), replier);
            replier = replier.newAcnetRequest(c, this, data, data.length, r.multipleReply());
        }
    }

    class MessageAcnetHeader extends DaemonAcnetHeader
    {
        MessageAcnetHeader(AcnetConnection c, AcnetMessage message)
        {
            super(c, message);
        }

        @Override
        public boolean isUsm()
        {
            return true;
        }

        @Override
        public int getMessageId()
        {
            return 0;
        }

        @Override
        void handle()
        {
            // Messages get no reply, so nothing is registered in activeRepliers.
            replier.newAcnetUSM(c, this, data, data.length);
        }
    }
    
    class CancelAcnetHeader extends DaemonAcnetHeader
    {
        final AcnetCancel cancel;

        CancelAcnetHeader(AcnetConnection c, AcnetCancel cancel)
        {
            super(c, cancel);
            this.cancel = cancel;
        }

        @Override
        public boolean isCancel()
        {
            return true;
        }

        @Override
        public int getMessageId()
        {
            return cancel.replyId().value();
        }

        @Override
        void handle()
        {
            // Removing the entry makes a repeated cancel for the same id a no-op. A cancel after
            // the final reply, which sendReply has already removed, also does nothing.
            AcnetReplier replier = activeRepliers.remove(cancel.replyId());
            if (replier != null)
                replier.cancelAcnetRequest(c, this);
        }
    }

    class ReplyAcnetHeader extends DaemonAcnetHeader
    {
        final gov.velvetro.controls.service.acnet.AcnetReply r;
        final SendRequest req;

        ReplyAcnetHeader(AcnetConnection c, gov.velvetro.controls.service.acnet.AcnetReply r, SendRequest req)
        {
            // c is null for replies (see handle(AcnetReply)); reply handling does not use it.
            super(c, r);
            this.r = r;
            this.req = req;
        }

        @Override
        public boolean isReply()
        {
            return true;
        }

        @Override
        public boolean isMult()
        {
            // True while more replies are expected, false on the last one.
            return !r.last();
        }

        public int getMessageId()
        {
            return r.requestId().value();
        }

        @Override
        void handle()
        {
            req.handleReply(this);
        }
    }
    
    /**
     * The constructor starts the thread, so creating it is enough to begin draining requestQ. A
     * Throwable from one handle() is caught and the loop goes on with the next header. Only the
     * first stack trace is printed. Only an interrupt ends the thread.
     */
    class RequestDispatchThread extends Thread
    {
        boolean printStack = true;
        RequestDispatchThread()
        {
            super("Request Dispatch - "+connection.connectedName());
            start();
        }
        
        @Override
        public void run() 
        {
            DaemonAcnetHeader h = null;
            for (;;) {
                try {
                    for (;;) {
                        // take blocks while the queue is empty. An interrupt, whether it comes
                        // while waiting or during a handle() that leaves the flag set, makes take
                        // throw, and the thread returns.
                        h = requestQ.take();
                        h.handle();
                    }
                }
                catch (InterruptedException e) {
                    return;
                }
                catch (Throwable thr) {
                    if (printStack) {
                        System.out.println(getName());
                        thr.printStackTrace();
                        printStack = false;
                    }
                }
            }
        }
    }
    
    /**
     * Same loop as the request thread, but it drains replyQ; started lazily by
     * SendRequest.transmit.
     */
    class ReplyDispatchThread extends Thread
    {
        boolean printStack = true;
        ReplyDispatchThread()
        {
            super("Reply Dispatch - "+connection.connectedName());
            start();
        }
        
        @Override
        public void run() 
        {
            DaemonAcnetHeader h = null;
            for (;;) {
                try {
                    for (;;) {
                        h = replyQ.take();
                        h.handle();
                    }
                }
                catch (InterruptedException e) {
                    return;
                }
                catch (Throwable thr) {
                    if (printStack) {
                        System.out.println(getName());
                        thr.printStackTrace();
                        printStack = false;
                    }
                }
            }
        }
    }

    final gov.velvetro.controls.service.acnet.AcnetConnection connection;
    /**
     * Filled on the request thread and emptied by cancels or by sendReply on a final reply;
     * sendReply may run on any thread, hence a concurrent map.
     */
    final ConcurrentHashMap<ReplyId, AcnetReplier> activeRepliers = new ConcurrentHashMap<ReplyId, AcnetReplier>();
    /**
     * Unbounded, but admission is capped by the handle methods: 500 for messages, 1000 for
     * requests, none for cancels.
     */
    final LinkedBlockingQueue<DaemonAcnetHeader> requestQ = new LinkedBlockingQueue<DaemonAcnetHeader>();
    /**
     * Capacity 5000; offer returns false when full instead of blocking.
     */
    final LinkedBlockingQueue<DaemonAcnetHeader> replyQ = new LinkedBlockingQueue<DaemonAcnetHeader>(5000);
    /**
     * Read without a lock in disconnect, so it must be volatile to be seen after newReplier sets
     * it.
     */
    volatile RequestDispatchThread requestDispatchThread = null;
    volatile AcnetReplier replier = null;
    /**
     * Guarded by this object's monitor in transmit and disconnect rather than by volatile.
     */
    ReplyDispatchThread replyDispatchThread = null;
    
    public DaemonAcnetConnection(gov.velvetro.controls.service.acnet.AcnetConnection connection)
    {
        this.connection = connection;
    }
    
    public void handle(AcnetMessage message)
    {
        // Messages are refused at a lower depth than requests, so at a depth of, say, 600 new
        // messages are dropped while requests are still queued.
        if (requestQ.size() < 500)
            requestQ.offer(new MessageAcnetHeader(this, message));
        else
            log.severe(connection.connectedName()+" - request queue full, dropping message ...");
    }
    
    public void handle(AcnetRequest request)
    {
        if (requestQ.size() < 1000) {
            log.fine(connection.connectedName()+" - request:"+request.serverTaskName()+request.replyId());
            requestQ.offer(new RequestAcnetHeader(this, request));
        }
        else {
            log.severe(connection.connectedName()+" - request queue full, dropping request ...");
            // A rejected request is answered with final status ACNET_QUEFULL so the client is not
            // left waiting.
            try {
                request.sendLastStatus(ACNET_QUEFULL);
            }
            catch (AcnetStatusException e) {}
        }
    }
    
    public void handle(AcnetCancel cancel)
    {
        log.fine(connection.connectedName()+" - cancel "+cancel.replyId()+" status: "+cancel.status());
        // Cancels are never dropped. They queue behind the request they cancel, so that request's
        // replier is registered before the cancel is handled.
        requestQ.offer(new CancelAcnetHeader(this, cancel));
    }

    public String getTaskName()
    {
        // Also the key AcnetInterfaceImpl caches this connection under.
        return connection.connectedName();
    }
    
    void dispose()
    {
        disconnect();
    }
    
    boolean disposed()
    {
        return connection.disposed();
    }
    
    public boolean isValid()
    {
        return connection.connected();
    }

    public void newReplier(AcnetReplier replier)
    {
        log.fine(connection.connectedName()+" NEW REPLIER");
        this.replier = replier;
        // Only the first call starts the thread and registers for messages and requests; later
        // calls just swap the replier. The thread exists before registration, so anything queued
        // has a consumer.
        if (requestDispatchThread == null) {
            try {
                requestDispatchThread = new RequestDispatchThread();
                log.info(connection.connectedName()+" - starting request handler thread");
                connection.handleMessages(this);
                connection.handleRequests(this);
            }
            catch (AcnetStatusException e) {
                log.log(Level.SEVERE, "newReplier() exception", e);
            }
        }
    }

    /**
     * Fire-and-forget message. A nonzero status, from a failed node lookup or an earlier send
     * failure, makes transmit return false without sending; it never gets replies or an id.
     */
    class SendUSM implements AcnetSendRequest
    {
        int node;
        int status;
        String task;
        ByteBuffer buf;
        long sendTime;
        
        public boolean transmit()
        {
            if (status == 0)
                try {
                    connection.send(node, task, buf);
                    sendTime = System.currentTimeMillis();
                    return true;
                }
                catch (AcnetStatusException e) {
                    // The failure status is kept, so every later transmit refuses to send.
                    status = e.status;
                }
            return false;
        }

        public int getRequestId()
        {
            return 0;
        }

        public long getTimeOfRequest()
        {
            return sendTime;
        }

        public long getTimeLastReply()
        {
            return 0;
        }

        public int getSendRequestStatus()
        {
            return status;
        }

        public int cancelAcnetRequest()
        {
            return 0;
        }

        public void setReplyHandler(AcnetReply handler)
        {
        }
    }

    public AcnetSendRequest acnetSendUSM(String node, String task, byte[] buffer, int length, int offset)
    {
        SendUSM usm = new SendUSM();
        // The node name is resolved now; a lookup failure shows up only through status and a false
        // transmit.
        try { usm.node = connection.getNode(node); }
        catch (AcnetStatusException e) { usm.status = e.status; }
        usm.task = task;
        // wrap shares the caller's array, so changes made to it before transmit are what gets
        // sent.
        usm.buf = ByteBuffer.wrap(buffer, offset, length);
        return usm;
    }
    
    public AcnetSendRequest acnetSendUSM(short trunk, short node, String task, byte[] buffer, int length, int offset)
    {
        SendUSM usm = new SendUSM();
        // Packs trunk and node the same way the headers unpack them: trunk 0x0A and node 0x2B give
        // 0x0A2B.
        usm.node = (trunk << 8) | node;
        usm.task = task;
        usm.buf = ByteBuffer.wrap(buffer, offset, length);
        return usm;
    }
    
    /**
     * State of one outgoing request. It is also the reply handler given to sendRequest, so
     * service-layer replies arrive at handle(r) and are queued for the reply thread.
     */
    class SendRequest implements AcnetSendRequest, AcnetReplyHandler
    {
        int node;
        int status;
        String task;
        byte[] request;
        int length;
        int offset;
        long sendTime = System.currentTimeMillis();
        /**
         * Until the first real reply, elapsed time is measured from construction; transmit resets
         * sendTime but not this.
         */
        long lastReplyTime = System.currentTimeMillis();
        boolean multRpy;
        int timeout;
        int consecutiveTimeouts;
        boolean notifyTimeout;
        AcnetRequestContext ctxt = null;
        int reqid = 0;
        /**
         * Atomic so a handler swapped from another thread is seen by the reply thread.
         */
        AtomicReference<AcnetReply> handler = new AtomicReference<AcnetReply>();
        
        /**
         * Runs on the reply dispatch thread. ACNET_REQTMO is counted as a timeout and ACNET_PEND or
         * ACNET_REPLY_TIMEOUT as a retry. Any other status resets the count.
         */
        public void handleReply(ReplyAcnetHeader req)
        {
            // Example: replies PEND, REQTMO, then data leave consecutiveTimeouts at 1, 2, then 0.
            boolean timeout = (req.r.status() == ACNET_REQTMO);
            boolean retry = (req.r.status() == ACNET_PEND || req.r.status() == ACNET_REPLY_TIMEOUT);
            if (timeout || retry)
                ++consecutiveTimeouts;
            else 
                consecutiveTimeouts = 0;
            
            /*
             * record reply time, if real data present
             */
            if (req.data.length != 0 || (!timeout && !retry))
                lastReplyTime = req.timestamp;
            
            // Without notifyTimeout, ACNET_REQTMO replies are dropped, while ACNET_PEND and
            // ACNET_REPLY_TIMEOUT still go to replyReceive. replyTimeout returning true, or
            // replyReceive returning false, cancels the request.
            boolean cancelRequest = false;
            // Example: a second consecutive timeout 1500 ms after the last real reply calls
            // replyTimeout(2, about 1500, this).
            if (notifyTimeout && (timeout || retry))
                cancelRequest = handler.get().replyTimeout(consecutiveTimeouts, System.currentTimeMillis() - lastReplyTime, this);
            else if (!timeout)
                cancelRequest = !handler.get().replyReceive(req, req.data, req.data.length, req.timestamp);
            
            if (cancelRequest)
                cancelAcnetRequest();
        }
        
        public void handle(gov.velvetro.controls.service.acnet.AcnetReply r)
        {
            // offer does not block, so the thread delivering replies is never held up. A reply
            // dropped because the queue is full ends the request rather than letting it continue
            // with a gap.
            ReplyAcnetHeader h = new ReplyAcnetHeader(null, r, this);
            if (!replyQ.offer(h)) {
                log.severe(connection.connectedName()+" - reply queue full, dropping ["+h+"] and cancelling request");
                cancelAcnetRequest();
            }
        }

        public void setReplyHandler(AcnetReply handler)
        {
            this.handler.set(handler);
        }

        /**
         * Synchronized with the getters and cancelAcnetRequest. The reply thread is created under
         * the outer connection lock, so concurrent first transmits start only one.
         */
        public synchronized boolean transmit()
        {
            if (status == 0) {
                try {
                    synchronized (DaemonAcnetConnection.this) {
                        if (replyDispatchThread == null) {
                            replyDispatchThread = new ReplyDispatchThread();
                            log.info(connection.connectedName()+" - starting reply handler thread ");
                        }
                    }
                    AcnetRequestContext check = ctxt;
                    consecutiveTimeouts = 0;
                    // Each successful transmit sends a new request and replaces ctxt, so later
                    // cancels and getRequestId refer to the latest send.
                    ctxt = connection.sendRequest(node, task, multRpy, ByteBuffer.wrap(request, offset, length), timeout, this);
                    reqid = ctxt.requestId().value();
                    sendTime = System.currentTimeMillis();
                    log.finer("SendRequest.transmit() "+
                            connection.connectedName()+
                            " node:0x"+Integer.toHexString(node)+ctxt.requestId()+" timeout:"+timeout+" notifyTimeout:"+notifyTimeout+
                            (multRpy?" Mult":" OneShot"));
                    return true;
                }
                catch (AcnetStatusException e) {
                    // Recorded, so later transmits return false without sending.
                    status = e.status;
                }
            }
            return false;
        }

        public synchronized int getRequestId()
        {
            return reqid;
        }

        public synchronized long getTimeOfRequest()
        {
            return sendTime;
        }

        public synchronized long getTimeLastReply()
        {
            return lastReplyTime;
        }

        public synchronized int getSendRequestStatus()
        {
            return status;
        }

        public synchronized int cancelAcnetRequest()
        {
            // Returns 0 when the cancel goes through, else the status thrown by ctxt.cancel().
            if (ctxt != null) {
                try {
                    ctxt.cancel();
                    return 0;
                }
                catch (AcnetStatusException e) {
                    return e.status;
                }
            }
            // ACNET_NO_SUCH means the request was never transmitted.
            return ACNET_NO_SUCH;
        }
    }
    
    public AcnetSendRequest acnetSendRequest(String node, String task, byte[] request, int length, int offset, boolean multRpy, AcnetReply handler, boolean notifyTimeout, boolean notifyLate, int timeout)
    {
        SendRequest sr = new SendRequest();
        try { sr.node = connection.getNode(node); }
        catch (AcnetStatusException e) { sr.status = e.status; }
        sr.task = task;
        sr.request = request;
        sr.length = length;
        sr.offset = offset;
        sr.multRpy = multRpy;
        sr.timeout = timeout;
        sr.handler.set(handler);
        // Either flag turns on timeout notification; for example, notifyTimeout false with
        // notifyLate true still calls replyTimeout.
        sr.notifyTimeout = notifyTimeout || notifyLate;
        return sr;
    }

    public AcnetSendRequest acnetSendRequest(short trunk, short node, String task, byte[] request, int length, int offset, boolean multRpy, AcnetReply handler, boolean notifyTimeout, boolean notifyLate, int timeout)
    {
        SendRequest sr = new SendRequest();
        // Same trunk/node packing as acnetSendUSM.
        sr.node = (trunk << 8) | node; 
        sr.task = task;
        sr.request = request;
        sr.length = length;
        sr.offset = offset;
        sr.multRpy = multRpy;
        sr.timeout = timeout;
        sr.handler.set(handler);
        sr.notifyTimeout = notifyTimeout || notifyLate;
        return sr;
    }

    public int sendReply(AcnetHeader header, int status, byte[] data, int length, int offset, boolean last)
    {
        // 0 means the reply was sent; otherwise this holds the ACNET status.
        int sts = 0;
        try {
            // Non-request headers and negative length or offset are rejected with ACNET_IVM. Null
            // data sends a reply with no payload buffer.
            if (!header.isRequest() || length < 0 || offset < 0)
                sts = ACNET_IVM;
            else {
                RequestAcnetHeader requestHeader = (RequestAcnetHeader)header;
                log.finest(connection.connectedName()+" REPLY: "+requestHeader.r.replyId()+" "+last);
                // wrap shares the caller's array rather than copying it.
                ByteBuffer buf = (data == null) ? null : ByteBuffer.wrap(data, offset, length);
                requestHeader.r.sendReply(buf, status, last);
                // A final reply, or any reply to a single-reply request, ends it, so its replier
                // entry is dropped and a later cancel does nothing.
                if (last || !requestHeader.isMult())
                    activeRepliers.remove(requestHeader.r.replyId());
            }
        }
        catch (AcnetStatusException e) {
            sts = e.status;
            // Only the else branch throws, and there the header was already a RequestAcnetHeader,
            // so this cast holds.
            RequestAcnetHeader requestHeader = (RequestAcnetHeader)header;
            log.log(Level.FINER, connection.connectedName()+" REPLY FAIL: "+requestHeader.r.replyId()+" "+new Date(), e);
        }
        return sts;
    }

    public void disconnect()
    {
        // Disposes the service connection, then interrupts whichever dispatch threads exist.
        // Headers still queued when a thread exits are not handled.
        connection.dispose();
        // Read once, so the null check and the interrupt use the same thread.
        RequestDispatchThread rt = requestDispatchThread;
        if (rt != null)
            rt.interrupt();
        // The same lock transmit takes to create the reply thread, so one created concurrently is
        // either seen here or created after this block.
        synchronized (this) {
            if (replyDispatchThread != null)
                replyDispatchThread.interrupt();
        }
    }
}
