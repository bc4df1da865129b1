/*
 * Answers the auxiliary service requests and unsolicited messages sent to this node. Each request
 * is dispatched on its first byte, builds any payload in an AcnetMessage, and answers through the
 * receiving connection's sendReply. The handlers read static state held by AcnetConnection,
 * AcnetWrite, AcnetReadThread and AcnauxNodeTables, and some of them change it: debug flags,
 * statistics clearing and node table writes. Unsolicited messages are acted on only for the node
 * killer code, and cancels are ignored. A class-wide debug flag gates console tracing in all three
 * entry points.
 */
package gov.velvetro.controls.acnet;

/**
 * <code>AcnauxReplier</code> supports functionality like ACNET Front Ends. 
 */

public class AcnauxReplier extends AcnetReplier {

    /**
     * Shared by every instance. When true, each entry point prints a trace line to standard
     * output; it is changed only through setClassBugs.
     */
    private static boolean classBugs = false;
    
    /**
     * Package-private; newAcnetRequest creates a fresh instance bound to the connection on every
     * request.
     */
    AcnauxReplier(AcnetConnection aConn) {
        super(aConn);
    }

    /**
     * here we process the Acnet request
     * @param acnetConnection the <code>AcnetConnection</code> where the request went.
     * @param acnetHeader     the <code>AcnetHeader</code> of the request.
     * @param requestBuffer   the <code>byte[]</code> list of data from the request message
     * @param requestLength   the <code>int</code> length of the request data in the buffer
     * @param mult            the <code>boolean</code> multiple reply flag of the request
     * @return a new <code>AcnauxReplier</code> for the connection
     */
    public AcnetReplier newAcnetRequest(AcnetConnection acnetConnection, AcnetHeader acnetHeader,
                       byte[] requestBuffer, int requestLength, boolean mult) {
        
        // Reply payload; each case allocates it with the exact or worst-case size it can write.
        AcnetMessage amsg = null;

        // Lets request fields be read in order. The first byte is the request code and the second
        // is an argument whose meaning depends on the code.
        AcnetMessage msg = new AcnetMessage(requestBuffer, requestLength);
        if (classBugs) System.out.println("AcnauxReplier, newAcnetRequest, length: " + requestLength + ", hdr: " + acnetHeader + ", tc: " + requestBuffer[0]);
        // Requests shorter than two bytes get no reply at all, but a new replier is still returned
        // at the end.
        if (requestLength >= 2) {
            // These are reused between cases as sizes, counters and the last task id seen.
            int i, n, k;
            AcnetConnection acn;
            switch (requestBuffer[0]) {

                case 0:             // Node_Alive
                    // A zero status with no data is enough to show the node answers.
                    acnetConnection.sendReply(acnetHeader, (short)0, null, 0, (short)0, true);
                    break;
                    
                case 1:             // Get_Task_ID
                    try {
                        amsg = new AcnetMessage(2);
                        // skip the leading word
                        msg.getNextShort();
                        // The next four bytes hold a packed Rad50 name; its string form is used to
                        // find a registered connection.
                        AcnetConnection c = AcnetConnection.getAcnetConnection(new Rad50(msg.getNextInt()).toString());
                        if (c != null) {
                            amsg.putNextShort((short)c.getTaskId());
                            acnetConnection.sendReply(acnetHeader, (short)0, amsg.getMessage(), amsg.getMessageSize(), (short)0, true);
                        }
                        else {
                            // No connection has that name: a negative status and no payload.
                            acnetConnection.sendReply(acnetHeader, (short)-8447, null, 0, (short)0, true);
                        }
                    }
                    catch(Exception e) {
                        // Any exception from parsing, lookup or replying gets the same status that
                        // unknown request codes get.
                        acnetConnection.sendReply(acnetHeader, (short)-8959, null, 0, (short)0, true);
                    }
                    break;
                    
                case 2:             // Get_Task_Name
                    amsg = new AcnetMessage(4);
                    // The second request byte is taken as the task id to look up.
                    AcnetConnection c = AcnetConnection.getAcnetConnection((short)requestBuffer[1]);
                    if (c == null) {
                        acnetConnection.sendReply(acnetHeader, (short)-8447, null, 0, (short)0, true);
                        break;
                    }
                    // The reply is the connection's four-byte packed name.
                    amsg.putNextBytes(c.getRad50Name().toByteArray(), 4);
                    acnetConnection.sendReply(acnetHeader, (short)0, amsg.getMessage(), 4, (short)0, true);
                    break;
                    
                case 3:             // Get_Version_Info
                    amsg = new AcnetMessage(6);
                    // hardwired versions
                    amsg.putNextShort((short)0x0101);
                    amsg.putNextShort((short)0x0101);
                    amsg.putNextShort((short)0x0101);
                    // The reply is exactly the three words just written, six bytes.
                    acnetConnection.sendReply(acnetHeader, (short)0, amsg.getMessage(), 6, (short)0, true);
                    break;
                    
                case 4:             // List all Connections
                    // The size allows five more entries than the current connection count. Each
                    // entry costs at most five bytes (a four-byte name and a one-byte id), plus
                    // three bytes for the count word and a pad byte; e.g. 3 connections give n = 8
                    // and 43 bytes.
                    n = AcnetConnection.getNumberConnections() + 5;
                    i = n * 5 + 3;
                    amsg = new AcnetMessage(i);
                    // Placeholder word; once the walk ends, the entry count is written into its
                    // first byte.
                    amsg.putNextShort((short)0);
                    // buffer for task ids
                    byte[] aBuf = new byte[n];
                    n = 0;
                    // Passing -1 starts getNextConnection at the first connection; each later step
                    // passes the last task id seen.
                    i = -1;
                    while (true) {
                        acn = AcnetConnection.getNextConnection(i);
                        if (acn == null) {
                           break;
                        }
                        else {
                            int k1 = acn.getTaskId();
                            // Only connections with a non-negative task id are listed.
                            if (k1 >= 0) {
                                i = k1;
                                // Argument 1 limits the list to connections that are repliers.
                                if ((requestBuffer[1] == 1) && (!acn.isReplier())) {
                                    continue;
                                }
                                aBuf[n] = (byte)k1;
                                // Argument 2 sends a zero word in place of each name. Any other
                                // argument sends the packed name, and a connection without a name
                                // is left out of the count.
                                if (requestBuffer[1] != 2) {
                                    Rad50 r50 = acn.getRad50Name();
                                    if (r50 == null)
                                        continue;
                                    amsg.putNextBytes(r50.toByteArray(), 4);
                                }
                                else {
                                    amsg.putNextInt(0);
                                }
                                ++n;
                            }
                        }
                    }
                    amsg.putNextBytes(aBuf, n);
                    // Pads the message to an even length; the result is the reply size. For
                    // example, two named entries give 2 + 8 + 2 = 12 bytes.
                    k = amsg.makeEven();
                    amsg.setPutIndex(0);
                    // The count is known only after the walk, so it is patched into the first byte
                    // last.
                    amsg.putNextByte((byte)n);
                    acnetConnection.sendReply(acnetHeader, (short)0, amsg.getMessage(), k, (short)0, true);
                    break;
                    
                case 7:             // Request connection statistics
                    n = AcnetConnection.getNumberConnections() + 5;
                    // Each entry takes 18 bytes: a task id word, a four-byte name and six counter
                    // words. The 8 header bytes hold a six-byte time and two single bytes. Room
                    // for five spare entries is kept, as in the listing case.
                    i = n * 18 + 8;
                    amsg = new AcnetMessage(i);
                    // Sent as a six-byte value.
                    long l = AcnetConnection.getAllStatTime();
                    amsg.putNextLong(l, 6);
                    // Byte 6 is a placeholder that is later overwritten with the entry count; byte
                    // 7 is the constant 9.
                    amsg.putNextByte((byte)0);
                    amsg.putNextByte((byte)9);
                    n = 0;
                    i = -1;
                    while(true) {
                        acn = AcnetConnection.getNextConnection(i);
                        if (acn == null) {
                            // When the walk ends, the message is padded to an even length and the
                            // count is patched in just after the six time bytes.
                            int k1 = amsg.makeEven();
                            amsg.setPutIndex(6);
                            amsg.putNextByte((byte)n);
                            acnetConnection.sendReply(acnetHeader, (short)0, amsg.getMessage(), k1, (short)0, true);
                            // Bit 0 of the argument clears the statistics, but only after the
                            // reply holding them has gone out.
                            if ((requestBuffer[1] & 1) != 0) {
                                AcnetConnection.clearAcnetStatistics();
                            }
                            break;
                        }
                        else {
                            k = acn.getTaskId();
                            if (k >= 0) {
                                ++n;
                                i = k;
                                amsg.putNextShort((short)k);
                                Rad50 r50 = acn.getRad50Name();
                                // A connection without a name still gets an entry, with a zero
                                // name, unlike in the listing case.
                                if (r50 != null)
                                    amsg.putNextBytes(r50.toByteArray(), 4);
                                else amsg.putNextInt(0);
                                // Each counter is clamped so it fits a 16-bit word instead of
                                // wrapping; e.g. 70000 is sent as 65535.
                                int j = acn.numSentUsms;
                                if (j > 65535)  j = 65535;
                                amsg.putNextShort((short)j);
                                j = acn.numSentRequests;
                                if (j > 65535)  j = 65535;
                                amsg.putNextShort((short)j);
                                j = acn.numSentReplies;
                                if (j > 65535)  j = 65535;
                                amsg.putNextShort((short)j);
                                j = acn.numReceivedUsms;
                                if (j > 65535)  j = 65535;
                                amsg.putNextShort((short)j);
                                j = acn.numReceivedRequests;
                                if (j > 65535)  j = 65535;
                                amsg.putNextShort((short)j);
                                j = acn.numReceivedReplies;
                                if (j > 65535)  j = 65535;
                                amsg.putNextShort((short)j);
                            }
                        }
                    }
                    break;
                    
                case 9:             // Request the number of messages and the uptime
                    amsg = new AcnetMessage(10);

                    // total number of packets written and read
                    i = AcnetWrite.getTotalPacketsWritten() + AcnetReadThread.getTotalPacketsRead();

                    // The sum is sent as four bytes; with the six-byte time that follows, the
                    // reply is 10 bytes.
                    amsg.putNextInt(i);
                    
                    long lastResetMillis = AcnetConnection.getUptime();
                    // Only six bytes of the value from getUptime are sent.
                    amsg.putNextLong(lastResetMillis, 6);
                    acnetConnection.sendReply(acnetHeader, (short)0, amsg.getMessage(), 10, (short)0, true);
                    break;

                case (byte)0xff:             // Set bug bits
                    // Each of the low three argument bits sets or clears one class's debug flag:
                    // bit 0 for AcnetConnection, bit 1 for AcnetReadThread and bit 2 for
                    // AcnetWrite. For example, 0x05 turns the first and third on and the second
                    // off. This class's own flag is left unchanged.
                    i = requestBuffer[1];
                    if ((i & 0x01) != 0)
                        AcnetConnection.setClassBugs(true);
                    else AcnetConnection.setClassBugs(false);
                    if ((i & 0x02) != 0)
                        AcnetReadThread.setClassBugs(true);
                    else AcnetReadThread.setClassBugs(false);
                    if ((i & 0x04) != 0) {
                        AcnetWrite.setClassBugs(true);
                        // Both branches send the same empty success reply.
                        acnetConnection.sendReply(acnetHeader, (short)0, null, 0, (short)0, true);
                    }
                    else {
                        AcnetWrite.setClassBugs(false);
                        acnetConnection.sendReply(acnetHeader, (short)0, null, 0, (short)0, true);
                    }
                    break;
                    
                case 0x11:             // Read or write node table entries
                    // refused while the daemon is running
                    if (AcnetDaemonConnection.daemonIsRunning()) {
                        acnetConnection.sendReply(acnetHeader, (short)-8959, null, 0, (short)0, true);
                        break;
                    }
                    msg.getNextByte();
                    // The request code was skipped above. This byte packs the trunk offset in its
                    // low four bits, a write flag in bit 7 and a single-node flag in bit 6; e.g.
                    // 0xC3 means a write of one node at trunk offset 3.
                    byte b = msg.getNextByte();
                    int trunkOffset = b & 0x0f;
                    boolean isWrite = (b & 0x80) != 0;
                    boolean isSingleNode = (b & 0x40) != 0;
                    // Defaults: one entry, starting at offset zero.
                    int numEntries = 1;
                    int entryOffset = 0;
                    int sts = 0;
                    if (classBugs)
                        System.out.println("AcnauxReplier, 17, trunkOffset: " + trunkOffset + ", isWrite: " + isWrite + ", isSingleNode: " + isSingleNode);
                    if (!isWrite) {
                        // A read with a third word takes from it either the single entry offset or
                        // the entry count. A bare two-byte read asks for 256 entries.
                        if (requestLength >= 4) {
                            if (isSingleNode)
                                entryOffset = msg.getNextShort();
                            else numEntries = msg.getNextShort();
                        }
                        else numEntries = 256;
                        // Four bytes are reserved per entry, e.g. 1024 for 256 entries; the reply
                        // size is taken from what getEntries actually wrote.
                        amsg = new AcnetMessage(numEntries<<2);
                        // The status returned by the node tables becomes the reply status.
                        sts = AcnauxNodeTables.getEntries(trunkOffset, numEntries, entryOffset, amsg);
                        if (classBugs)
                            System.out.println("AcnauxReplier, 17, numEntries: " + numEntries + ", entryOffset: " + entryOffset + ", sts: " + sts);
                        acnetConnection.sendReply(acnetHeader, sts, 
                                      amsg.getMessage(), amsg.getMessageSize(), (short)0, true);
                        break;
                    }
                    else {
                        // A write reads the offset or count word the same way; the entry data left
                        // in msg after it is consumed by putEntries.
                        if (isSingleNode)
                            entryOffset = msg.getNextShort();
                        else numEntries = msg.getNextShort();
                        sts = AcnauxNodeTables.putEntries(trunkOffset, numEntries, entryOffset, msg);
                        if (classBugs)
                            System.out.println("AcnauxReplier, 17 write, numEntries: " + numEntries + ", entryOffset: " + entryOffset + ", sts: " + sts);
                        acnetConnection.sendReply(acnetHeader, sts, 
                                      null, 0, (short)0, true);
                        break;
                    }
                    
                default:                // Unknown request code
                    // Unsupported codes get the same status as a refused node table request.
                    acnetConnection.sendReply(acnetHeader, (short)-8959, null, 0, (short)0, true);
                    break;
            }
        }
        // A new replier is returned whether or not a reply was sent.
        return (new AcnauxReplier(acnetConnection));
    }


    /**
     * handle messages coming in to the ACNET node
     * @param acnetConnection the <code>AcnetConnection</code> where the message was received.
     * @param acnetHeader     the <code>AcnetHeader</code> from the message.
     * @param requestBuffer   the <code>byte[]</code> data from the message.
     * @param requestLength   the <code>int</code> length of the message data in the buffer.
     */
    public void newAcnetUSM(AcnetConnection acnetConnection, AcnetHeader acnetHeader,
                       byte[] requestBuffer, int requestLength) {
        
        if (classBugs)
            System.out.println("AcnauxReplier, newAcnetUSM, length: " + requestLength + ", hdr: " + acnetHeader + ", tc: " + requestBuffer[0]);
        if (requestLength >= 2) {
            switch(requestBuffer[0]) {
                // Code 0xb is acted on only when its second byte is 2; any other second byte is
                // dropped silently.
                case 0xb:                   // Node killer message
                    if (requestBuffer[1] != 0x2) {
                        break;
                    }
                    if (requestLength < 6)
                        break;
                    // The third byte is a count n of pairs. Pairs start at byte 4, two bytes each,
                    // so the message must hold at least 4 + 2n bytes; e.g. n = 3 needs 10. Byte 3
                    // is not read.
                    int n = requestBuffer[2];
                    if (n <= 0)
                        break;
                    if (requestLength < (4 + (2 * n)))
                        break;
                    for (int i = 0; i < n; ++i) {
                        int j = (i * 2) + 4;
                        // Each pair is a node byte followed by a trunk byte, both masked to read
                        // as unsigned.
                        short node = (short)(requestBuffer[j] & 0xff);
                        short trunk = (short)(requestBuffer[++j] & 0xff);
                        System.out.println("ACNAUX KILLER for " + trunk + ":" + node);
                        // Each pair is passed, in order, to the receiving connection's killer.
                        acnetConnection.killer(trunk, node);
                    }
                    break;
                    
                default:
                    // Other codes are only logged. No reply is sent for unsolicited messages, and
                    // ones shorter than two bytes are dropped silently.
                    System.out.println("AcnauxReplier, illegal Acnaux USM");
                    break;
            }
        }
    }

    /**
     * handle cancel messages for the ACNAUX node ... does nothing
     * @param acnetConnection the <code>AcnetConnection</code> where the request was received
     * @param acnetHeader     the <code>AcnetHeader</code> for the request
     */
    public void cancelAcnetRequest(AcnetConnection acnetConnection, AcnetHeader acnetHeader) {
            // Nothing besides this optional trace is done.
            if (classBugs)
                System.out.println("AcnauxReplier, new ACNAUX cancel ignored, hdr: " + acnetHeader);
    }

    /**
     * flag to set/unset classBugs
     * @param onOff <code>boolean</code> indicating if debug info is to be created
     */
    static public void setClassBugs(boolean onOff) {
        // The flag is static, so the change affects every instance.
        classBugs = onOff;
    }
	
    /**
     * used to return the value of classBugs
     * @return boolean value
     */
	static public boolean isClassBugs() {
		return classBugs;
	}

}
