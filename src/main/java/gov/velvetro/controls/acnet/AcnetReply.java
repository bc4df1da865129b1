package gov.velvetro.controls.acnet;

/**
 * Handler of the replies to a request sent with AcnetConnection.acnetSendRequest. Returning false
 * from replyReceive, or true from replyTimeout, cancels the request.
 */
public interface AcnetReply
{
    public boolean replyReceive(AcnetHeader header, byte[] reply, int replyLength, long replyTime);

    public boolean replyTimeout(int consecutiveTimeouts, long msTimeout, AcnetConnection.AcnetSendRequest request);

    public boolean isRequestValid(AcnetConnection.AcnetSendRequest request);

    public String requestDescription();
}
