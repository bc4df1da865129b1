package gov.velvetro.controls.daq.oac.clients.ljoac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;

import java.util.Date;

/**
 * Handles a single ACNET request received by the LJ OAC: parses the request,
 * reads or sets the logger node, accuracy and time, and replies to the client.
 * 
 * The ACNET request has been received but it has not been parsed.
 */
public class LjAcnet implements Runnable
{
    private static boolean classBugs = false;

    protected static int ljNode = 2977;
    protected static int ljAccuracy = 30 * 60;
    protected static int ljTime = 0;
    protected static long ljTimestamp = 0;

    /**
     * Acnet message starts with a short typecode.
     */
    public static final int LJ_TYPECODE_xxx = 0x65;
    public static final int LJ_SIZE_xxx = 6; // typecode + subTypeCode +
					     // requestLength + replyLength

    private static int numTruncatedRequests = 0;
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
    private static int numLjRequests = 0;
    private static int numCancels = 0;
    private static int numReplies = 0;

    private AcnetMessage msg;
    private AcnetHeader acnetHeader;
    private static AcnetConnection ljConnection;
    private Ljoac client;

    /**
     * Constructor. Create the handler for one request.
     * 
     * @param acnetHeader
     *            The header of the ACNET request.
     * @param msg
     *            The ACNET request. This has not been parsed.
     * @param ljConnection
     *            The ACNET ljConnection to use for sending data back to the client
     * @param client
     *            The Ljoac instance whose repository is decertified when
     *            parameters are set.
     */
    public LjAcnet(AcnetHeader acnetHeader, AcnetMessage msg, AcnetConnection ljConnection,
            Ljoac client)
    {
        LjAcnet.ljConnection = ljConnection;
        this.acnetHeader = acnetHeader;
        this.msg = msg;
        this.client = client;
        if (ljTime == 0)
	{
	    ljTimestamp = (System.currentTimeMillis() - 86400000L); // 1 day ago
	    ljTime = (int)(ljTimestamp/1000L);
	}
    }

    /**
     * Parse the request and send the reply back to the client.
     */
    @Override
    public void run()
    {
	Thread.currentThread().setName("LjAcnet");
	short typecode;
	AcnetMessage reply;
	int replyLength;

	numLjRequests++;

	if (msg.getMessageSize() < 2)
	{
	    numTruncatedRequests++;
	    System.out.println("LjAcnet, truncated request");
	    return;
	}
	typecode = msg.getNextShort();
	switch (typecode)
	{
        case 13:
	    short subTypeCode = msg.getNextShort();
	    short requestLength = msg.getNextShort();
	    replyLength = msg.getNextShort();
	    if ((replyLength % 2) != 0)
		++replyLength;
	    if (replyLength < 48)
		replyLength = 48;
	    reply = new AcnetMessage(replyLength);
	    reply.putNextShort(typecode);
	    reply.putNextShort(subTypeCode);
	    reply.putNextShort(requestLength);
	    reply.putNextShort((short) replyLength);
	    reply.putNextByte((byte) 0); // status value

	    // Subtype codes 0, 1, 2, 3 set parameters and reply with the
	    // current values; subtype code 4 only reads them.
	    if ((subTypeCode >= 0) && (subTypeCode <= 3))
	    {
		// skip data type
		byte dataType = msg.getNextByte(); // ignored

		// change whatever parameter to new value
		int node = msg.getNextInt();
		int accuracy = msg.getNextInt();
		int time = msg.getNextInt();

		if (classBugs)
		    System.out.println("LjAcnet, setting subTyteCode: " + subTypeCode + ", decimal; node: " + node +
			", accuracy: " + accuracy + ", time: " + time +
		    ", hex; node: " + Integer.toHexString(node) + ", accuracy: " +
			Integer.toHexString(accuracy) + ", time: " + Integer.toHexString(time));

		if (subTypeCode == 0)
		    ljNode = node;
		else if (subTypeCode == 1)
		    ljAccuracy = accuracy;
		else if (subTypeCode == 2)
		{
		    ljTime = time;
		    ljTimestamp = ljTime * 1000L;
		}
		else if (subTypeCode == 3)
		{
		    ljNode = node;
		    ljAccuracy = accuracy;
		    ljTime = time;
		    ljTimestamp = ljTime * 1000L;
		}
		client.decertifyRepository();

		// reply = node + accuracy + time
		reply.putNextInt(ljNode);
		reply.putNextInt(ljAccuracy);
		reply.putNextInt(ljTime);
	    }
	    else
	    {
		if (subTypeCode == 4)
		{

		    if (classBugs)
			System.out
				.println("LjAcnet, read logger time, accuracy, node, subTypeCode: " + subTypeCode +
					", requestLength: " +
					requestLength + ", replyLength: " + replyLength);

		    // reply = node + accuracy + time
		    reply.putNextInt(ljNode);
		    reply.putNextInt(ljAccuracy);
		    reply.putNextInt(ljTime);

		    if (classBugs)
			System.out.println("LjAcnet, decimal; node: " + ljNode +
			    ", accuracy: " + ljAccuracy +
			    ", time: " + ljTime +
			    ", hex; node: " + Integer.toHexString(ljNode) +
			    ", accuracy: " + Integer.toHexString(ljAccuracy) +
			    ", time: " + Integer.toHexString(ljTime)
			    
			    );
		}
	    }
	    break;
        default:
	    if (classBugs)
		System.out.println("LjAcnet, typecode: " + typecode + " not implemented");
	    replyLength = 2;
	    reply = new AcnetMessage(replyLength);
	    // error status for an unsupported typecode
	    reply.putNextShort((short) AcnetErrors.SAV_RST_ITYC);
	    break;
	}
	simpleReply(reply, replyLength);
    }

    /**
     * Send the first replyLength bytes of the reply to the client.
     */
    public void simpleReply(AcnetMessage reply, int replyLength)
    {
	numReplies++;
	if (classBugs)
	    System.out.println("LjAcnet, simpleReply, length " + replyLength + ", reply: " + reply);
	AcnetMessage tmpMsg = new AcnetMessage(replyLength);
	System.arraycopy(reply.getMessage(), 0, tmpMsg.getMessage(), 0, replyLength);
	ljConnection.sendReply(acnetHeader, 0, tmpMsg.getMessage(), replyLength, 0, true);
    }

    /**
     * Count a cancelled request.
     */
    public void cancelRequest()
    {
	numCancels++;
	if (classBugs)
	    System.out.println("LjAcnet, cancelDataCollection() ");
    }

    @Override
    public String toString()
    {
	return "LjAcnet " + acnetHeader;
    }

    public static void setClassBugs(boolean classBugs)
    {
	LjAcnet.classBugs = classBugs;
    }

    public static boolean isClassBugs()
    {
	return (classBugs);
    }

    public static String reportStatistics()
    {
	++numReportStatistics;
	StringBuffer buffer = new StringBuffer();
	buffer.append("\r\nLjAcnet:");
	if (numTruncatedRequests != 0)
	    buffer.append("\r\n\tnumTruncatedRequests: " + numTruncatedRequests);
	if (numLjRequests != 0)
	    buffer.append("\r\n\tnumLjRequests: " + numLjRequests);
	if (numCancels != 0)
	    buffer.append("\r\n\tnumCancels: " + numCancels);
	if (numReplies != 0)
	    buffer.append("\r\n\tnumReplies: " + numReplies);
	if (lastClearedStatistics != null)
	    buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
	if (numReportStatistics != 0)
	    buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
	buffer.append("\r\n");
	return (buffer.toString());
    }

    public static void clearStatistics()
    {
	lastClearedStatistics = new Date();
	numTruncatedRequests = 0;
	numLjRequests = 0;
	numCancels = 0;
	numReplies = 0;
    }
}
