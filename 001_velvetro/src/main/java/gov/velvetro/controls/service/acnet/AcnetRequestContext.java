package gov.velvetro.controls.service.acnet;

/**
 * A request we sent: its id, and the way to cancel it.
 */
public class AcnetRequestContext {
    final AcnetConnection connection;
    final RequestId requestId;
    final AcnetReplyHandler handler;
    final boolean multipleReply;
    volatile boolean cancelled = false;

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

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() throws AcnetStatusException {
        if (!cancelled) {
            cancelled = true;
            connection.cancel(this);
        }
    }

    @Override
    public String toString() {
        return "AcnetRequestContext" + requestId;
    }
}
