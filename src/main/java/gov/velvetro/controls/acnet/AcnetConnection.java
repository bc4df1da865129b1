package gov.velvetro.controls.acnet;

/**
 * A named task's connection to ACNET, got from AcnetInterface.connect. Requests and messages are
 * built by acnetSendRequest / acnetSendUSM and go out on transmit().
 */
public interface AcnetConnection
{
    /**
     * A request or message built on a connection. A failure to build shows in
     * getSendRequestStatus() and makes transmit() return false.
     */
    public interface AcnetSendRequest
    {
        public boolean transmit();

        public int getRequestId();

        public long getTimeOfRequest();

        public long getTimeLastReply();

        public int getSendRequestStatus();

        public int cancelAcnetRequest();

        public void setReplyHandler(AcnetReply handler);
    }

    public String getTaskName();

    public boolean isValid();

    public void newReplier(AcnetReplier replier);

    public AcnetSendRequest acnetSendUSM(String node, String task, byte[] buffer, int length, int offset);

    public AcnetSendRequest acnetSendUSM(short trunk, short node, String task, byte[] buffer, int length, int offset);

    public AcnetSendRequest acnetSendRequest(String node, String task, byte[] request, int length, int offset,
                                             boolean mult, AcnetReply handler, boolean notifyTimeout,
                                             boolean notifyLate, int timeout);

    public AcnetSendRequest acnetSendRequest(short trunk, short node, String task, byte[] request, int length,
                                             int offset, boolean mult, AcnetReply handler, boolean notifyTimeout,
                                             boolean notifyLate, int timeout);

    public int sendReply(AcnetHeader header, int status, byte[] data, int length, int offset, boolean last);

    public void disconnect();
}
