package gov.velvetro.controls.service.acnet;

/**
 * A request we sent: its id, and the way to cancel it.
 */
public class AcnetRequestContext {
    final AcnetConnection connection;
    final RequestId requestId;
    volatile AcnetReplyHandler handler;
    final boolean multipleReply;
    volatile boolean cancelled = false;

    /**
     * A context that stands for no request yet (e.g. before the first one is sent): cancelling it
     * does nothing.
     */
    public AcnetRequestContext() {
        this(null, null, null, false);
    }

    AcnetRequestContext(AcnetConnection connection, RequestId requestId, AcnetReplyHandler handler,
                        boolean multipleReply) {
        this.connection = connection;
        this.requestId = requestId;
        this.handler = handler;
        this.multipleReply = multipleReply;
    }

    public RequestId requestId() {
        return requestId;
    }

    /**
     * Replies that arrive from now on go to this handler instead.
     */
    public void setReplyHandler(AcnetReplyHandler handler) {
        this.handler = handler;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() throws AcnetStatusException {
        if (!cancelled) {
            cancelled = true;
            if (connection != null)
                connection.cancel(this);
        }
    }

    @Override
    public String toString() {
        return "AcnetRequestContext" + requestId;
    }
}
