/*
 * Encodes and decodes the multicast messages that carry broadcast pool readings between processes.
 * The receiving constructor parses one datagram, checks the pool id and each entry, creates
 * missing shared requests on the fly and hands each entry's data to its SharedWhatDaq. A sending
 * instance holds a buffer that starts with the headers, pool id and entry count. It takes exactly
 * numReturns calls to append, then multiCast sends the datagram and rewrites the header so the
 * same instance serves the next batch. openMulticastPool must run first, since it sets the static
 * mode flags, the socket and the group address.
 */
package gov.velvetro.controls.daq.mcast;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.events.AcnetIPHeader;
import gov.velvetro.controls.daq.events.AcnetMCHeader;
import gov.velvetro.controls.daq.items.SharedWhatDaq;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.BroadcastDaqPool;
import gov.velvetro.controls.daq.pool.DaqPool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Date;

public class MCPoolMessage implements Serializable
{
private static final long serialVersionUID = -4959115620934904213L;

/**
 * Reception counters, raised by the receiving constructor and printed by reportStatistics; they
 * are plain statics with no locking.
 */
static int numMCPoolMessage     = 0;
static int numMCPoolMessageTest = 0;
static int numInvalidPoolId   = 0;
static int numPoolNotFound  = 0;
static int numUpdates       = 0;
static int numReceiveData   = 0;
static int numInvalidDeviceIndex   = 0;
static int numInvalidPropertyIndex = 0;
static int numInvalidDataLength    = 0;
static int numAddOnFly     = 0;
static int numInvalidWhatDaq = 0;
static int numUpdateWithError = 0;
static int lastUpdateError    = 0;
static int numDecodeError     = 0;
static int numInvalidTypecode = 0;
static int numReportStatistics = 0;

/**
 * Transmission counters, raised by the sending constructor, initPool, append, multiCast and
 * openMulticastPool.
 */
static int numMessages          = 0;
static int numMessagesTest      = 0;
static int numMessageAppend      = 0;
static int numMessageNoData      = 0;
static int numMessageAppendError = 0;
static int numMessageInitError   = 0;
static int numMessageSend        = 0;
static int numMessageSendSocketError = 0;
static int numMessageSendIOError    = 0;
static int numMessageOpenError   = 0;
static int numMessageSocketError  = 0;
static int numMessageIOError      = 0;
static int numAppendReturnMismatch = 0;
static long longestMultiCastSend   = 0;

static String errorAppend = null;
static String lastOnTheFlyAdd = null;
static String lastProblemSender = null;

private static boolean testConfiguration = false;      // send and accept test pool messages only
private static boolean oneMailComplaint = true;        // mail is sent only when this is false
private static String lastComplaint;
/**
 * Starts at class load, so a throttled complaint within 15 seconds of that moment is not printed.
 */
private static long   lastComplaintTime = System.currentTimeMillis();

private static boolean broadcastPools = false;      // accept incoming broadcast pool data

public static final int POOL_MULTICAST      = 0x0001;
public static final int POOL_MULTICAST_TEST = 0x0002;

        static boolean classBugs = false;
        boolean bugs = false;

        /**
         * Shared by every sending instance: openMulticastPool sets the socket and resolved group
         * address, and multiCast sends through them to ia on port.
         */
        static MulticastSocket ms;
        static int port = 50089;		
	static String mcastAddr = "239.128.1.1";
	static InetAddress ia;

        transient AcnetMCHeader mchdr;
        transient AcnetIPHeader iphdr;
        transient ByteArrayOutputStream bos;
        transient DataOutputStream dos;

// all fields are 'big endian'
        long timestamp;
        /**
         * poolId and numReturns are written into each message header by initPool; numAppends
         * counts the successful appends since the last multiCast.
         */
        int poolId;
        int numReturns;
        int numAppends;

	public MCPoolMessage(DataInputStream dis, DatagramPacket packet) throws IOException
	{
        timestamp = System.currentTimeMillis();
	AcnetMCHeader mchdr = new AcnetMCHeader(dis);
	int skip = 0;

        // The test typecode falls through into the normal case with skip set to 1, so test mode
        // accepts only test messages and normal mode only normal ones. For example, typecode 2
        // with testConfiguration false returns at the first check, and typecode 1 with it true
        // returns at the second.
        switch(mchdr.getFacilityTypecode())
        {
        case POOL_MULTICAST_TEST:
                numMCPoolMessageTest++;
                if(!testConfiguration)
                {
                if(classBugs)
                    System.out.println("POOL_MULTICAST_TEST, but not in testConfiguration; ignoring");
                return;
                }
                skip = 1;
        case POOL_MULTICAST:
                numMCPoolMessage++;
                if(testConfiguration && skip == 0)
                {
                if(classBugs)
                    System.out.println("POOL_MULTICAST, in testConfiguration, but not tester; ignoring");
                return;
                }

                // Messages of either kind are still dropped unless openMulticastPool enabled
                // broadcastPools.
                if(!broadcastPools)
                {
                if(classBugs)
                    System.out.println("POOL_MULTICAST, but not broadcastPools; ignoring");
                return;
                }

                try
                {
                int poolId    = dis.readInt();
                int numReturn = dis.readInt();
                if(classBugs)
                    System.out.println("MCPoolMessage, id: " + poolId + ", num: " + numReturn);

                // Only ids 1 through 8 are accepted as indexes into the broadcast pool array;
                // anything else is reported in hex with the sender's host name.
                if(poolId <= 0 || poolId > 8)
                {
                    numInvalidPoolId++;
                    complain("Chucking pool_multicast id: " + Integer.toHexString(poolId) + " from " +
                              packet.getAddress().getHostName(), true, true);
                    return;
                }

                BroadcastDaqPool bpool = DaqPool.getBroadcastPools()[poolId];
                if(bpool == null)
                {
                    numPoolNotFound++;
                    complain("Broadcast pool is null for id: " + 
                        Integer.toHexString(poolId) + " from " + packet.getAddress().getHostName(), true, true);
                    return;
                }

                numUpdates++;
                int numAdds = 0;
                // Each entry is 15 header bytes (int device index, byte property index, short
                // error, int length, int offset) followed by length data bytes, the same layout
                // append writes.
                for(int i =0; i < numReturn; i++)
		{
		int di      = dis.readInt();
		byte pi     = dis.readByte();
                short error = dis.readShort();
		int length= dis.readInt();
		int offset= dis.readInt();

                if(classBugs)
                    System.out.println("MCPoolMessage, di: " + Integer.toHexString(di) +
                        ", pi: " + Integer.toHexString(pi) +
                        ", err: " + Integer.toHexString(error & 0xffff) +
                        ", len: " + Integer.toHexString(length & 0xffff) +
                        ", off: " + Integer.toHexString(offset & 0xffff));

                // A rejected entry ends the loop, discarding it and every later entry in the
                // datagram. One entry can raise several counters, and a length of zero or less
                // counts as an invalid length just as one above 512 does.
                if(di <= 0 || length <= 0 || length > 512 || 
                   (pi != 12 && pi != 13 && pi != 4))
                {
		    if(di <= 0)
                        numInvalidDeviceIndex++;
                    if(pi != 12 && pi != 13 && pi != 4)
                        numInvalidPropertyIndex++;
                    if(length <= 0) 
                        numInvalidDataLength++;
                    if(length > 512)
                        numInvalidDataLength++;

                    lastProblemSender = packet.getAddress().getHostName();
                    complain("MCPoolMessage, di: " + di +
                        ", pi: " + pi +
                        ", err: " + Integer.toHexString(error & 0xffff) +
                        ", len: " + Integer.toHexString(length & 0xffff) +
                        ", off: " + Integer.toHexString(offset & 0xffff) +
                        "\r\n\tfrom " + packet.getAddress().getHostName() +
                        "\r\n\thdr: " + mchdr, true, true);
		break;
                }

                // A missing request is created on the fly as a WhatDaq marked for delete, inserted
                // into the pool and looked up again. More than 500 such adds in one datagram stop
                // the loop and drop the remaining entries.
                SharedWhatDaq swd = bpool.findBroadcastWhatDaq(di, pi, length, offset);
                if(swd == null)
                {
                    lastOnTheFlyAdd = packet.getAddress().getHostName()+", di: " + di + ", pi: " + pi + ", len: " + length + ", off: " + offset;
                    numAddOnFly++;
                    if(++numAdds > 500)
                    {
                    complain("MCPoolMessage, 500 adds, skipping remainder from " +
                        packet.getAddress().getHostName(), true, true);
        	    break;
                    }

                    if(classBugs)
                        System.out.println("MCPoolMessage, adding sharedWhatDaq, di " + di + " pi " + pi + " len " + length + " offset " + offset);
		    WhatDaq wd = new WhatDaq(di, pi, length, offset, 0, 0, 0, null, null, null);
                    wd.setMarkedForDelete();
                    wd.setMulticastName();
                    if(classBugs)
                        System.out.println("Added sharedWhatDaq, di " + di + " pi " + pi + " len " + length + " offset " + offset);
                    bpool.insertUserRequest(wd, 0); 
                    if(classBugs)
                        System.out.println("Inserted sharedWhatDaq");
                    swd = bpool.findBroadcastWhatDaq(di, pi, length, offset);
                    if(classBugs)
                        System.out.println("Finding sharedWhatDaq ");
                    if(swd == null)
                    {
                        numInvalidWhatDaq++;
                        complain("Cannot find broadcastWhatDaq, am breaking out of loop", true, true);
                        dis.skipBytes(length);
            		break;
                    }
		}

                // The data is read straight into the shared request's previous-data buffer, and
                // that same buffer is passed to receiveData; length is positive here because of
                // the check above.
                if(length != 0)
                    dis.read(swd.getPreviousData(), 0, length);
                if(classBugs)
                    System.out.println("broadcast pool delivering error " + error + " to " + swd);
                // Only the latest nonzero error is kept; reportStatistics shows it in ACNET hex
                // form.
                if(error != 0)
                {
                    numUpdateWithError++;
                    lastUpdateError = error;
                }
                numReceiveData++;
		swd.receiveData(swd, 0, error, 0, length != 0 ? swd.getPreviousData() : null, new Date(), null, true);
                }
                }
                catch(Exception e)
                {
                // Any exception, such as a datagram shorter than its entry count implies, abandons
                // the rest of that datagram after the entries already delivered.
                numDecodeError++;
		System.out.println("MCPool decode error: " + mchdr + e);
                e.printStackTrace();
                }

        break;

	default: 
                numInvalidTypecode++;
	        System.out.println("Unrecognised MCPoolMessage, typecode is " + 
                    mchdr.getFacilityTypecode());
        }
	}

/**
 * Every call records the message in lastComplaint. With mail true and oneMailComplaint false, the
 * message is mailed instead of printed and the flag is set, so at most one mail goes out until the
 * flag is cleared. Otherwise a throttled message prints only if more than 15000 ms passed since
 * the last print: with prints at 0 s and 20 s, one at 5 s is dropped. Unthrottled messages always
 * print and restart the window.
 */
public void complain(String message, boolean throttle, boolean mail)
{
lastComplaint = message;

if(mail && !oneMailComplaint)
    {
    oneMailComplaint = true;
    Monitor.alertEngineMail("MCPoolMessage, complain", lastComplaint);
    }
else
    {
    if(!throttle || System.currentTimeMillis() - lastComplaintTime > 15000)
        {
        lastComplaintTime = System.currentTimeMillis();
        System.out.println(lastComplaint);
        }
    }
}

/**
 * Builds a sending message: typecode 1 (POOL_MULTICAST), or POOL_MULTICAST_TEST in test mode, both
 * headers, and a byte buffer that already holds the header written by initPool.
 */
public MCPoolMessage(int facility, int poolId, int numReturns) throws IOException
{
numMessages++;
int typecode = 1;
if(testConfiguration)
    {
    typecode = MCPoolMessage.POOL_MULTICAST_TEST;
    numMessagesTest++;
    }

iphdr   = new AcnetIPHeader((short) 1, (short) 20, (short) 1, (short) 1, "POOL    ", (short) typecode, (short) 0);
mchdr   = new AcnetMCHeader(iphdr, (short) typecode, (short) 32, (short) 0, (short) 0, (short) 0);
bos     = new ByteArrayOutputStream();
dos     = new DataOutputStream(bos);

// all fields are 'big endian'
this.poolId     = poolId;
this.numReturns = numReturns;
initPool();
}

/**
 * Writes the IP header, multicast header, pool id and entry count into the buffer. It runs on
 * construction and after each multiCast, which resets the buffer first so the header is not
 * duplicated. A write failure is counted and leaves the header partial.
 */
public void initPool()
{
iphdr.push(dos);
mchdr.push(dos);

try
{
dos.writeInt(poolId);
dos.writeInt(numReturns);
}
catch(Exception e)
{
numMessageInitError++;
System.out.println(e);
}

}

/**
 * Sets the static flags that the receiving constructor reads and resolves the group address,
 * exiting the whole JVM if that fails. The socket comes from MulticastPool, which first registers
 * the receiver once, and gets a time-to-live of 7.
 */
public static void openMulticastPool(boolean testConfiguration, boolean broadcastPools)
{
MCPoolMessage.testConfiguration = testConfiguration;
MCPoolMessage.broadcastPools = broadcastPools;

try
{
	ia = InetAddress.getByName(mcastAddr); 
}
catch(Exception e)
{
numMessageOpenError++;
System.err.println(e);
System.err.println("Usage: java MulticastSender MulticastAddress port");
System.exit(1);
}

try 
{
ms = MulticastPool.getMulticastSocket(); 
ms.setTimeToLive(7);
System.out.println("MCPoolMessage ttl: " + ms.getTimeToLive());
}
catch (SocketException e)
{ 
numMessageSocketError++;
System.err.println(e); 
}
catch (IOException e) 
{ 
numMessageIOError++;
System.err.println(e); 
}
}

/**
 * Leaves the group and closes the socket that every sending instance shares.
 */
public static void closeMulticastPool()
{
try
{
ms.leaveGroup(ia); 
ms.close(); 
}
catch (SocketException e)  
{ 
System.err.println(e); 
}
catch (IOException e)    
{ 
System.err.println(e); 
}
}


/**
 * Writes one entry in the layout the receiver parses. Length and offset in the entry come from wd,
 * while the offset argument selects where to start copying in data. When error is nonzero or data
 * is null, length zero bytes are written, so each entry still carries length payload bytes. On an
 * exception the append count is rolled back, so after the expected number of calls numAppends
 * falls short of numReturns and multiCast drops the batch.
 */
public void append(WhatDaq wd, int error, int offset, byte[] data)
{
if(classBugs)
    System.out.println("MCPoolMessage append() " + wd);

numMessageAppend++;
numAppends++;

try
{
dos.writeInt(wd.getDeviceIndex());
dos.writeByte((byte) wd.getPropertyIndex());
dos.writeShort(error);

int length = wd.getLength();

dos.writeInt(length);
dos.writeInt(wd.getOffset());
if(error == 0 && data != null)
    dos.write(data, offset, length);
else
    {
    numMessageNoData++;
    dos.write(new byte[length], 0, length);
    }
}
catch(Exception e)
{
numMessageAppendError++;
numAppends--;
StringBuffer sb = new StringBuffer();
sb.append("MCPoolMessage: " + e);
sb.append("\r\n" + wd + ", error: " + Integer.toHexString(error & 0xff) + ", offset: " + offset);
if(data != null)
    sb.append(", dataLength: " + data.length);
errorAppend = sb.toString();
System.out.println(errorAppend);
}
}

/**
 * Sends the buffer only if exactly numReturns entries were appended; otherwise it counts a
 * mismatch and drops the buffer. Locking the shared address string serializes sends across
 * instances, and the longest send in milliseconds is kept. Whatever the outcome, the count and
 * buffer are reset and the header is rewritten for the next batch.
 */
public void multiCast()
{
byte[] b = bos.toByteArray();

try 
{
dos.flush(); 

if(numAppends == numReturns)
    {
    DatagramPacket messageOut = new DatagramPacket(b, b.length, ia, port);
    numMessageSend++;
    long start = System.currentTimeMillis();
    synchronized(mcastAddr)
    {
    ms.send(messageOut);
    }
    if(System.currentTimeMillis() - start > longestMultiCastSend)
            longestMultiCastSend = System.currentTimeMillis() - start;
    }
else
    numAppendReturnMismatch++;
}
catch (SocketException e) 
{
numMessageSendSocketError++; 
System.err.println(e); 
}
catch (IOException e)
{ 
numMessageSendIOError++;
System.err.println(e); 
}

numAppends = 0;
bos.reset();            // clear the buffer
initPool();
}


public String toString()
{
return "MCPoolMessage ";
}

public static void setClassBugs(boolean bugs)
{
classBugs = bugs;
}

public static boolean isClassBugs()
{
return classBugs;
}

public void setBugs(boolean bugs)
{
this.bugs = bugs;
}

public boolean isBugs()
{
return bugs;
}


/**
 * Lists only the counters that are nonzero or set, reception first and then transmission. Its own
 * call count is raised before the check, so that line appears in every report.
 */
public static String reportStatistics()
{
numReportStatistics++;
StringBuffer sb = new StringBuffer();
sb.append("\r\nMCPoolReception:");
                if(numMCPoolMessage     != 0) sb.append("\r\n\tnumMCPoolMessage: " + numMCPoolMessage);
                if(numMCPoolMessageTest != 0) sb.append("\r\n\tnumMCPoolMessageTest: " + numMCPoolMessageTest);
                if(numInvalidPoolId   != 0) sb.append("\r\n\tnumInvalidPoolId: " + numInvalidPoolId);
                if(numPoolNotFound  != 0) sb.append("\r\n\tnumPoolNotFound: " + numPoolNotFound);
                if(numUpdates       != 0) sb.append("\r\n\tnumUpdates: " + numUpdates);
                if(numReceiveData   != 0) sb.append("\r\n\tnumReceiveData: " + numReceiveData);
                if(numInvalidDeviceIndex   != 0) sb.append("\r\n\tnumInvalidDeviceIndex: " + numInvalidDeviceIndex);
                if(numInvalidPropertyIndex != 0) sb.append("\r\n\tnumInvalidPropertyIndex: " + numInvalidPropertyIndex); 
                if(numInvalidDataLength    != 0) sb.append("\r\n\tnumInvalidDataLength: " + numInvalidDataLength);
                if(numAddOnFly     != 0) sb.append("\r\n\tnumAddOnFly: " + numAddOnFly);
                if(numInvalidWhatDaq != 0) sb.append("\r\n\tnumInvalidWhatDaq: " + numInvalidWhatDaq);
                if(numUpdateWithError != 0) sb.append("\r\n\tnumUpdateWithError: " + numUpdateWithError);
                if(lastUpdateError    != 0) sb.append("\r\n\tlastUpdateError: " + AcnetError.acnetHexStatus(lastUpdateError));
                if(numDecodeError     != 0) sb.append("\r\n\tnumDecodeError: " + numDecodeError);
                if(numInvalidTypecode != 0) sb.append("\r\n\tnumInvalidTypecode: " + numInvalidTypecode);
                if(lastOnTheFlyAdd != null) sb.append("\r\n\tlastOnTheFlyAdd: " + lastOnTheFlyAdd);
                if(lastProblemSender != null) sb.append("\r\n\tlastProblemSender: " + lastProblemSender);

sb.append("\r\n");
sb.append("\r\nMCPoolTransmit:");
                if(errorAppend                   != null) sb.append("\r\n\terrorAppend: "                   + errorAppend);
                if(numMessages          != 0) sb.append("\r\n\tnumMessages: " + numMessages);
                if(numMessagesTest      != 0) sb.append("\r\n\tnumMessagesTest: " + numMessagesTest);
                if(numMessageAppend      != 0) sb.append("\r\n\tnumMessageAppend: " + numMessageAppend);
                if(numAppendReturnMismatch != 0) sb.append("\r\n\tnumAppendReturnMismatch: " + numAppendReturnMismatch);
                if(numMessageNoData      != 0) sb.append("\r\n\tnumMessageNoData: " + numMessageNoData);
                if(numMessageAppendError != 0) sb.append("\r\n\tnumMessageAppendError: " + numMessageAppendError);
                if(numMessageInitError   != 0) sb.append("\r\n\tnumMessageInitError: " + numMessageInitError);
                if(numMessageSend        != 0) sb.append("\r\n\tnumMessageSend: " + numMessageSend);
                if(numMessageSendSocketError != 0) sb.append("\r\n\tnumMessageSendSocketError: " + numMessageSendSocketError);
                if(numMessageSendIOError    != 0) sb.append("\r\n\tnumMessageSendIOError: " + numMessageSendIOError);
                if(numMessageOpenError   != 0) sb.append("\r\n\tnumMessageOpenError: " + numMessageOpenError);
                if(numMessageSocketError  != 0) sb.append("\r\n\tnumMessageSocketError: " + numMessageSocketError);
                if(numMessageIOError      != 0) sb.append("\r\n\tnumMessageIOError: " + numMessageIOError);
                if(longestMultiCastSend   != 0L) sb.append("\r\n\tlongestMultiCastSend: " + longestMultiCastSend);

                if(numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
sb.append("\r\n");

return sb.toString();
}
}
