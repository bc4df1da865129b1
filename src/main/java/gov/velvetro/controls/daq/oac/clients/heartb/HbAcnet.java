/*
 * Decodes one heartbeat request and answers it with a reply whose layout is fixed for each
 * typecode. run() reads a leading short typecode and switches on it. Each case reads any further
 * fields, updates the static counters or the shared HbClient registry, and fills a reply buffer
 * sized for that case. simpleReply then sends exactly that many bytes on the stored connection,
 * addressed by the request header. A truncated request and a NOOP return without replying, and the
 * static counters add up over every instance until ZERO STATS or reportStatistics reads them.
 */
package gov.velvetro.controls.daq.oac.clients.heartb;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.util.Date;
import java.util.Iterator;

/**
 * Handles a single heartbeat ACNET request and sends the reply.
 *
 */
public class HbAcnet implements Runnable {
	/**
	 * Static trace switch set by setClassBugs; when true, each typecode branch prints a line to
	 * standard output.
	 */
	static transient boolean classBugs = false;
	static int numTruncatedRequests = 0;
	static int numReportStatistics = 0;
	static int numHbRequests = 0;
	static int numHbJobs = 0;
	static int numCancels = 0;
	static int numReplies = 0;
	static int numInvalidTypecode = 0;
	static int numAlarmsMade = 0;
	
	static int numNetDump = 0;
	static int numNetStats = 0;
	static int numNetModify = 0;
	
	static int numDeleteClient = 0;
	static int numModifyClient = 0;

	static int numNetWhoSts = 0;
	static int numNetUsrInfo = 0;
	static int nunNetNoOp = 0;
	static int nunNetOStats = 0;
	static int numNetPing = 0;
	/**
	 * Add, delete and modify tallies written by MODIFY, reported by STATS and cleared by ZERO
	 * STATS.
	 */
	static int countAdded = 0;
	static int countDeleted = 0;
	static int countModified = 0;
	
	AcnetMessage reply;
	AcnetMessage msg;
	AcnetHeader acnetHeader;
	short replySize;
	Date firstTime;
	Date lastTime;
	/**
	 * Static, so each constructor call replaces the connection that simpleReply uses for all
	 * instances.
	 */
	static AcnetConnection hbConnection;
	Heartb client;
	
	/**
	 * Only stores its arguments; nothing is read from the message until run().
	 */
	public HbAcnet(AcnetHeader header, AcnetMessage m1, AcnetConnection conn, Heartb client) {
		hbConnection = conn;
		acnetHeader = header;
		msg = m1;
		this.client = client;
	}
	
	public void run() {
		AcnetMessage msg1Msg = null;
		Thread.currentThread().setName("HbAcnet");

		numHbRequests += 1;

		// A request needs at least the 2-byte typecode; shorter ones are counted and dropped with
		// no reply, so the requester gets no answer.
		if(msg.getMessageSize() < 2) {
			numTruncatedRequests += 1;
			
			System.out.println("HbAcnet, truncated request");
			
			return;
		}

		int msg1Size = 0;
		
		short msgType = msg.getNextShort();
		short xretVal = 0;
		
		Date now;
		
		long nowSecs = 0;
			
		// Each replying case sets msg1Size to the byte count of its reply, because simpleReply
		// copies and sends exactly that many bytes from the buffer.
		switch(msgType) {
		case 2:		// PING
			if(classBugs) {
				System.out.println("HbAcnet, PING");
			}
			numNetPing += 1;
			msg1Size = 4;
			msg1Msg = new AcnetMessage(msg1Size);

			now = new Date();
			// Milliseconds are truncated to whole seconds and narrowed to int, e.g.
			// 1,700,000,000,123 ms gives 1,700,000,000.
			nowSecs = now.getTime()/1000L;
			msg1Msg.putNextInt((int)nowSecs);		

			break;
		case 3:		// DUMP
			if(classBugs) {
				System.out.println("HbAcnet, DUMP");
			}
			System.out.println("Dump everything to a log file, reopen log file");
			numNetDump += 1;
			msg1Size = 4;
			msg1Msg = new AcnetMessage(msg1Size);
			msg1Msg.putNextInt(0);
			
			break;
		case 4:		// STATS
			if(classBugs) {
				System.out.println("HbAcnet, STATS");
			}
			numNetStats += 1;
			// Fourteen 4-byte ints make 56 bytes: start time, now, four client counts, three
			// change tallies, then request, invalid-typecode, alarm, pulse and local-pulse totals.
			msg1Size = 56;
			msg1Msg = new AcnetMessage(msg1Size);
			
			// startTime
			msg1Msg.putNextInt((int) (Heartb.statStartTime.getTime()/1000L));
			
			// current time
			now = new Date();
			nowSecs = now.getTime()/1000L;
			msg1Msg.putNextInt((int)nowSecs);
			msg1Msg.putNextInt(HbClient.clientList.size());		// total clients
			msg1Msg.putNextInt(HbClient.numActiveClients());	// active clients
			msg1Msg.putNextInt(HbClient.numAliveClients());		// alive clients
			msg1Msg.putNextInt(HbClient.numDeadClients());		// dead clients
			msg1Msg.putNextInt(countAdded);						// number added
			msg1Msg.putNextInt(countDeleted);					// number deleted
			msg1Msg.putNextInt(countModified);					// number modified
			// These totals combine this class's counters with fields of HbAcnetReplier and
			// PacketReadThread, which is why ZERO STATS resets those same fields.
			msg1Msg.putNextInt(HbAcnetReplier.numHbAcnetRequests+HbAcnetReplier.numUSMPulsesReceived+PacketReadThread.numUDPPulsesReceived);	// numRequests
			msg1Msg.putNextInt(numInvalidTypecode+HbAcnetReplier.numUSMInvalidTypecode+PacketReadThread.numInvalidTypecode);			// numInvalidTypecodes
			msg1Msg.putNextInt(numAlarmsMade);					// numAlarms
			msg1Msg.putNextInt(HbAcnetReplier.numUSMPulsesReceived);	// numPulses
			msg1Msg.putNextInt(PacketReadThread.numUDPPulsesReceived);	// numLocPulses
			
			break;
		case 5:		// MODIFY
			if(classBugs) {
				System.out.println("HbAcnet, MODIFY");
			}			
			numNetModify += 1;
			msg1Size = 4;
			msg1Msg = new AcnetMessage(msg1Size);
			// The request first names the target client by node byte, trunk byte and 4-byte RAD50
			// name, then gives a short delete flag; the remaining fields are read only when not
			// deleting.
			byte acnetNode = msg.getNextByte();
			byte acnetTrunk = msg.getNextByte();
			byte[] r50byte = OpenAccessClientData.getRawBytes(msg.getNextInt(), 4);
			Rad50 r50Name = new Rad50(r50byte[0], r50byte[1], r50byte[2], r50byte[3]);
			short doDelete16 = msg.getNextShort();
			boolean doModify = false;
			boolean deleteSuccess = false;
			HbClient client1;
			
			// The lookup uses these leading key fields and not the values read later, so a modify
			// can change a client's node, trunk and name.
			client1 = HbClient.locateClient(r50Name, acnetTrunk, acnetNode);
			if(client1 != null) {
				if(doDelete16 != 0) {
					client1.deleteClient();
					deleteSuccess = true;
					countDeleted += 1;
					numDeleteClient += 1;
				}
				else {
					doModify = true;
					countModified += 1;
					numModifyClient += 1;
				}
			}
			
			// A delete reads nothing further and replies 0 if the client was found and deleted,
			// otherwise DIO_NO_SUCH widened to a 4-byte int.
			if(doDelete16 != 0) {
				if(deleteSuccess) {
					msg1Msg.putNextInt(0);
				}
				else {
					xretVal = AcnetErrors.DIO_NO_SUCH;
					msg1Msg.putNextInt(xretVal);
				}
				break;
			}
			
			// An unknown client with a zero delete flag becomes a new HbClient, registered by
			// addClient only after all of its fields are filled in.
			if(!doModify) {
				client1 = new HbClient(r50Name, acnetNode, acnetTrunk);
				countAdded += 1;
			}

			// Seconds are scaled to milliseconds; because 1000L is a long, the product is computed
			// as a long and large second counts do not wrap.
			client1.timeLastModified = new Date(msg.getNextInt()*1000L);
			client1.acnetNode = msg.getNextByte();
			client1.acnetTrunk = msg.getNextByte();
			// betterTrunk copies the trunk but maps 8 to 9, the same mapping newAcnetUSM applies
			// to trunks in incoming beats.
			client1.betterTrunk = client1.acnetTrunk;
			if(client1.betterTrunk == 8) {
				client1.betterTrunk = 9;
			}
			
			byte[] name = OpenAccessClientData.getRawBytes(msg.getNextInt(), 4);
			client1.rad50Name = new Rad50(name[0], name[1], name[2], name[3]);
			
			client1.pulseFlag = msg.getNextShort();
			client1.setPulseString();
			client1.pulsePeriod = msg.getNextShort();
			client1.triesNeeded = msg.getNextShort();
			client1.requestTypecode = msg.getNextShort();
			client1.deathNotice = msg.getNextShort();
			
			client1.doSendAlert = msg.getNextShort() == 0 ? false : true;
			client1.doPostAlarm = msg.getNextShort() == 0 ? false : true;
			
			// we set isActive using doSendAlert and doPostAlarm
			if(!client1.doSendAlert && !client1.doPostAlarm) {
				client1.isActive = false;
			}
			else {
				client1.isActive = true;
			}
						
			// Fixed 30-byte field: padding is trimmed and the text lowercased. If it holds a
			// colon, only the text after the last colon is kept and a fixed domain suffix is
			// appended, e.g. "ABC:XYZ" becomes "xyz" plus that suffix.
			byte[] eaddr = new byte[30];
			msg.getNextBytes(eaddr, 30);
			String emails = new String(eaddr).trim();
			emails = emails.toLowerCase();
			int idx = emails.lastIndexOf(':');
			if(idx != -1) {
				int len = emails.length();
				emails = emails.substring(idx+1, len);
				emails += "@lab.example";
			}
			client1.emailAddress = emails;
				
			// Fixed 32-byte name field, trimmed of surrounding whitespace and padding.
			byte[] meccaNm = new byte[32];
			msg.getNextBytes(meccaNm, 32);
			client1.meccaName = new String(meccaNm).trim();
				
			if(!doModify) {
				client1.addClient();
			}
			
			// Runs for both new and modified clients, after every field has been set.
			client1.makeAlive();

			System.out.println("Modify, doDelete: " + doDelete16 + ", doModify: " + doModify + ", result: " + client1);
		
			msg1Msg.putNextInt(0);
			
			break;
		case 6:		// WHOSTS
			if(classBugs) {
				System.out.println("HbAcnet, WHOSTS");
			}
			numNetWhoSts += 1;
			
			// Two bytes for the count plus 18 per client: node 1, trunk 1, name 4, four shorts 8,
			// missed-heartbeat int 4; three clients give 56 bytes.
			msg1Size = 2 + (HbClient.clientList.size() * 18);
			msg1Msg = new AcnetMessage(msg1Size);
		
			short clients = (short) HbClient.clientList.size();
			msg1Msg.putNextShort(clients);
			// Iterates while holding the list's monitor, which excludes any other code that
			// synchronizes on the same list.
			synchronized(HbClient.clientList) {
				Iterator<HbClient> iter1 = HbClient.clientList.iterator();
				while(iter1.hasNext()) {
					HbClient c1 = iter1.next();
					msg1Msg.putNextByte((byte) c1.acnetNode);
					msg1Msg.putNextByte((byte) c1.acnetTrunk);
					msg1Msg.putNextBytes(c1.rad50Name.toByteArray(), 4);
					msg1Msg.putNextShort(c1.isAlive ? (short) 1 : (short) 0);
					msg1Msg.putNextShort((short) c1.triesNow);
					msg1Msg.putNextShort((short) c1.triesNeeded);
					msg1Msg.putNextShort(c1.doPostAlarm ? (short) 1 : (short) 0);
					msg1Msg.putNextInt(c1.totalMissedHeartbeats);
				}
			}
			
			break;
		case 7:		// USRINFO
			if(classBugs) {
				System.out.println("HbAcnet, USRINFO");
			}			
			numNetUsrInfo += 1;
			msg1Size = 110;
			msg1Msg = new AcnetMessage(msg1Size);		
			byte node = msg.getNextByte();
			byte trunk = msg.getNextByte();
			byte[] r50Byte5 = OpenAccessClientData.getRawBytes(msg.getNextInt(), 4);
			Rad50 r50Name5 = new Rad50(r50Byte5[0], r50Byte5[1], r50Byte5[2], r50Byte5[3]);
			HbClient client5 = HbClient.locateClient(r50Name5, trunk, node);
			// A found client's stored settings are echoed in the order MODIFY reads them, starting
			// with the modification time in seconds.
			if(client5 != null) {
				msg1Msg.putNextInt((int)(client5.timeLastModified.getTime()/1000L));
				msg1Msg.putNextByte((byte) client5.acnetNode);
				msg1Msg.putNextByte((byte) client5.acnetTrunk);
				msg1Msg.putNextBytes(client5.rad50Name.toByteArray(), 4);
				msg1Msg.putNextShort((short) client5.pulseFlag);
				msg1Msg.putNextShort((short) client5.pulsePeriod);
				msg1Msg.putNextShort((short) client5.triesNeeded);
				msg1Msg.putNextShort((short) client5.requestTypecode);
				msg1Msg.putNextShort((short) client5.deathNotice);
				msg1Msg.putNextShort(client5.doSendAlert ? (short) 1 : (short) 0);
				msg1Msg.putNextShort(client5.doPostAlarm ? (short) 1 : (short) 0);
				msg1Msg.putNextBytes(client5.emailAddress.getBytes(), 30);
				msg1Msg.putNextBytes(client5.meccaName.getBytes(), 32);
			}
			else {
				// An unknown client gets DIO_NO_SUCH as a 4-byte int at the start of the reply.
				xretVal = AcnetErrors.DIO_NO_SUCH;
				msg1Msg.putNextInt(xretVal);
			}
			
			break;
		case 8:		// NOOP
			if(classBugs) {
				System.out.println("HbAcnet, NOOP, sending no reply");
			}
			nunNetNoOp += 1;
			
			// Returns before simpleReply, so no reply is sent for NOOP.
			return;			// don't send a reply
		case 9:		// ZERO STATS
			if(classBugs) {
				System.out.println("HbAcnet, ZERO STATS");
			}
			nunNetOStats += 1;
			msg1Size = 4;
			msg1Msg = new AcnetMessage(msg1Size);
			// Clears the change tallies and the counters summed by STATS, including those owned by
			// HbAcnetReplier and PacketReadThread; per-typecode counters and numReplies are left
			// as they are.
			countAdded = 0;
			countDeleted = 0;
			countModified = 0;

			HbAcnetReplier.numHbAcnetRequests = 0;
			HbAcnetReplier.numUSMPulsesReceived = 0;
			PacketReadThread.numUDPPulsesReceived = 0;
			numInvalidTypecode = 0;
			HbAcnetReplier.numUSMInvalidTypecode = 0;
			PacketReadThread.numInvalidTypecode = 0;
			numAlarmsMade = 0;
			HbAcnetReplier.numUSMPulsesReceived = 0;
			PacketReadThread.numUDPPulsesReceived = 0;
			
			break;
		default:
			numInvalidTypecode += 1;
			if(classBugs) {
				System.out.println("HbAcnet, typecode: " + msgType + " not implemented");
			}
			// Any other typecode is counted and answered with the 2-byte SAV_RST_ITYC status.
			xretVal = AcnetErrors.SAV_RST_ITYC;
			msg1Size = 2;
			msg1Msg = new AcnetMessage(msg1Size);
			msg1Msg.putNextShort(xretVal);
			
			break;
		}

		simpleReply(msg1Msg, msg1Size);
	}
	
	/**
	 * Copies the first size bytes of the built buffer into a new message of exactly that length,
	 * then sends it as the reply on the static connection for the stored header.
	 */
	public void simpleReply(AcnetMessage msg, int size) {
		numReplies += 1;
		
		AcnetMessage r1 = new AcnetMessage(size);
		System.arraycopy(msg.getMessage(), 0, r1.getMessage(), 0, size);
		hbConnection.sendReply(acnetHeader, 0, r1.getMessage(), size, 0, true);
	}
	
	/**
	 * Cancel this job
	 *
	 */
	public void cancelRequest() {
		// Only counts and traces; HbAcnetReplier calls run() directly, so the request is finished
		// before any cancel could arrive.
		numCancels += 1;
		
		if(classBugs) {
			System.out.println("HbAcnet, cancelDataCollection() ");
		}
	}
	
	public String toString() {
		String s = ""; 
		s += "HbAcnet " + acnetHeader;

		return s;
	}

	static public void setClassBugs(boolean classBugs) {
		HbAcnet.classBugs = classBugs;
	}

	static public boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Builds a CRLF-separated report listing only nonzero counters; its own call count is
	 * incremented first, so that count always appears.
	 */
	static public String reportStatistics() {
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nHbAcnet:");
		if(numHbRequests != 0) {
			sb.append("\r\n\tnumHbRequests: " + numHbRequests);
		}
		if(numHbJobs != 0) {
			sb.append("\r\n\tnumHbJobs: " + numHbJobs);
		}
		if(numCancels != 0) {
			sb.append("\r\n\tnumCancels: " + numCancels);
		}
		if(numReplies != 0) {
			sb.append("\r\n\tnumReplies: " + numReplies);
		}
		if(numInvalidTypecode != 0) {
			sb.append("\r\n\tnumInvalidTypecode: " + numInvalidTypecode);
		}
		if(numAlarmsMade != 0) {
			sb.append("\r\n\tnumAlarmsMade: " + numAlarmsMade);
		}
		if(numNetDump != 0) {
			sb.append("\r\n\tnumNetDump: " + numNetDump);
		}
		if(numNetStats != 0) {
			sb.append("\r\n\tnumNetStats: " + numNetStats);
		}
		if(numNetModify != 0) {
			sb.append("\r\n\tnumNetModify: " + numNetModify);
		}
		if(numDeleteClient != 0) {
			sb.append("\r\n\tnumDeleteClient: " + numDeleteClient);
		}
		if(numModifyClient != 0) {
			sb.append("\r\n\tnumModifyClient: " + numModifyClient);
		}
		if(numNetWhoSts != 0) {
			sb.append("\r\n\tnumNetWhoSts: " + numNetWhoSts);
		}
		if(numNetUsrInfo != 0) {
			sb.append("\r\n\tnumNetUsrInfo: " + numNetUsrInfo);
		}
		if(nunNetNoOp != 0) {
			sb.append("\r\n\tnunNetNoOp: " + nunNetNoOp);
		}
		if(nunNetOStats != 0) {
			sb.append("\r\n\tnunNetOStats: " + nunNetOStats);
		}
		if(numNetPing != 0) {
			sb.append("\r\n\tnumNetPing: " + numNetPing);
		}
		if(numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		sb.append("\r\n");

		return sb.toString();		
	}
	
	
}
