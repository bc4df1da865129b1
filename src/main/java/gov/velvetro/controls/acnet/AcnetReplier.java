package gov.velvetro.controls.acnet;

/**
 * Answers the requests, messages and cancels that reach a connection. newAcnetRequest returns the
 * replier for the next request (often a fresh one, so each request has its own).
 */
public abstract class AcnetReplier
{
    protected AcnetReplier()
    {
    }

    /**
     * Registers this replier on the connection, for its next request; without a connection (null)
     * nothing is registered.
     */
    protected AcnetReplier(AcnetConnection connection)
    {
        if (connection != null)
            connection.newReplier(this);
    }

    public abstract AcnetReplier newAcnetRequest(AcnetConnection connection, AcnetHeader header,
                                                 byte[] request, int requestLength, boolean mult);

    public abstract void newAcnetUSM(AcnetConnection connection, AcnetHeader header,
                                     byte[] message, int messageLength);

    public abstract void cancelAcnetRequest(AcnetConnection connection, AcnetHeader header);
}
