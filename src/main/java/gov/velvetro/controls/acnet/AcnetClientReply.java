package gov.velvetro.controls.acnet;

/**
 * Receives the replies to a request sent through a client connection, by the id the connection
 * gave the request.
 */
public interface AcnetClientReply
{
    public void clientReplyReceive(int id, AcnetHeader header, AcnetMessage message, long time);

    public void clientReplyTimeout(int id);
}
