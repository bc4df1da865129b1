package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;

import java.util.Date;

/**
 * This contains all the underlying info of an Acnet Header, it contains utility method regarding only the
 * header itself, such as setting routing, or checking for reply/cancel messages.
 */
public class JavaAcnetHeader implements AcnetHeader {
    private static final long serialVersionUID = 1L;
    static final int HEADER_SIZE = 18;
    private byte[] ahdr = null;
    private static final int MSG_USM = 0;
    private static final int MSG_REQ = 2;
    private static final int MSG_RPY = 4;
    private static final int MSG_CANCEL_0 = 2;
    private static final int MSG_CANCEL_1 = 0;
    public static final int MSG_MULT = 1;

    private JavaAcnetHeader replyHeader = null;        // Allocated on first reply
    protected boolean endMult = false;        // If this is a MULT Reply, the last message or not
    protected int replyId = 0;                // Status word copied from the request header
    private static boolean bugs = false;

    JavaAcnetHeader() {
        this.ahdr = new byte[JavaAcnetHeader.HEADER_SIZE];
        for (int i = 0; i < JavaAcnetHeader.HEADER_SIZE; i++) {
            this.ahdr[i] = 0;
        }
    }

    JavaAcnetHeader(byte[] nahdr) {
        this.ahdr = new byte[JavaAcnetHeader.HEADER_SIZE];
        // This needs at least 18 bytes; extra bytes are ignored. The copy keeps the caller's array
        // separate from this header.
        System.arraycopy(nahdr, 0, this.ahdr, 0, JavaAcnetHeader.HEADER_SIZE);
    }

    /**
     * Create a new header using an existing one, just copies the binary data
     **/
    JavaAcnetHeader(JavaAcnetHeader orig) {
        this.ahdr = new byte[JavaAcnetHeader.HEADER_SIZE];
        System.arraycopy(orig.toByte(), 0, this.ahdr, 0, JavaAcnetHeader.HEADER_SIZE);
    }

    /**
     * Normally the ACNET daemon sends the user its message already in byte swapped order, but without
     * the daemon the user must byte swap the acnet message.
     **/
    static void copyAcnetUserMessage(byte[] src, int src_off, byte[] dest, int dest_off, int length) {
        // An odd length is only reported; the copy still goes ahead.
        if ((length % 2) != 0) {
            System.out.println("Warning, odd sized message length found in JavaAcnetHeader.copyAcnetUserMessage(), " + length);
            Thread.dumpStack();
        }
        // The daemon has already swapped the bytes, so this is a plain copy.
        if (AcnetDaemonConnection.daemonIsRunning()) {
            System.arraycopy(src, src_off, dest, dest_off, length);
            return;
        }
        // No daemon, so we must copy the message to a byte swapped source message
        int s_offset = src_off;
        int d_offset = dest_off;
        // This swaps each byte pair: 0x12 0x34 becomes 0x34 0x12.
        for (int j1 = 0; j1 < length; j1 = j1 + 2) {
            dest[d_offset + j1 + 1] = src[s_offset + j1];
            dest[d_offset + j1] = src[s_offset + j1 + 1];
        }
    }

    /**
     * Extract the header as a single binary array
     **/
    byte[] toByte() {
        // This returns the backing array, not a copy, so writes to it change this header.
        return this.ahdr;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("AcnetHeader: ");
        if (isRequest()) {
            if (this.isCancel()) {
                buffer.append("CAN ");
            } else if (isUsm()) {
                buffer.append("USM ");
            }
            buffer.append("REQ ");
        } else if (isReply()) {
            // The status bytes are printed low byte first, as signed decimals.
            buffer.append("RPY Sts=" + ahdr[3] + " " + ahdr[2] + " ");
        } else {
            buffer.append("USM ");
        }

        if (isCancel()) {
            buffer.append("cancel ");
        }
        if (isMult()) {
            buffer.append("mult ");
        }
        // Copy the Dest and Source Node name rather than the trunk/node
        String destNode = null;
        String sourceNode = null;
        try {
            destNode = AcnetNodeInfo.nodeName(getDestinationTrunk(), getDestinationNode());
            sourceNode = AcnetNodeInfo.nodeName(getSourceTrunk(), getSourceNode());
        } catch (Exception e) {
            if (destNode == null)
                destNode = "T:" + getDestinationTrunk() + "N:" + getDestinationNode();
            if (sourceNode == null)
                sourceNode = "T:" + getSourceTrunk() + "N:" + getSourceNode();
        }
        // Load up the rest of the header info and return
        buffer.append("Dest: " + destNode + " Source: " + sourceNode
                + " Task: " + getDestinationName()
                + " Task Id: " + getTaskId()
                + " Message Id: " + getMessageId() + "(0x" + Integer.toHexString(getMessageId()) + ") Length: " + getMessageLength());
        return buffer.toString();
    }

    /**
     * Returns true if the AcnetHeader is a reply
     **/
    public boolean isReply() {
        int i = (ahdr[1] & 0x06);
        if (i == MSG_RPY)
            return true;
        return false;
    }

    /**
     * Return a true (1) if the trunk/node pair are 'local' to this header packet
     **/
    public boolean isLocalDestination(int trunk, int node) {
        // Exact match is trivial
        if ((this.getDestinationTrunk() == trunk) && (this.getDestinationNode() == node))
            return true;
        // if not exact, they still can be the same host
        if (AcnetNodeTables.areSameHost(trunk, node, this.getDestinationTrunk(), this.getDestinationNode()))
            return true;
        return false;
    }

    /**
     * Return a true (1) if the destination is a multicast address in the Acnet routing tables
     **/
    boolean isMulticastDestination() {
        return AcnetNodeTables.isMulticast(this.getDestinationTrunk(), this.getDestinationNode());
    }

    /**
     * Returns true if replyPacket is a valid reply to this request header; checks numerous items:
     * this is a request and replyPacket a reply with the same task id and message id, and, unless
     * this request went to a multicast address, replyPacket comes from the node and trunk this
     * request was sent to.
     **/
    boolean isValidReplyForRequest(JavaAcnetHeader replyPacket) {
        if (!isRequest() || !replyPacket.isReply()) {
            return false;
        }
        // A multicast destination cannot match the replier's own address, so routing is not
        // compared for it.
        if (!isMulticastDestination()) {
            if (this.getDestinationNode() != replyPacket.getSourceNode()) {
                return false;
            }
            if (this.getDestinationTrunk() != replyPacket.getSourceTrunk()) {
                return false;
            }
        }
        if (this.getTaskId() != replyPacket.getTaskId()) {
            return false;
        }
        if (this.getMessageId() != replyPacket.getMessageId()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if the AcnetHeader is a request
     **/
    public boolean isRequest() {
        int i = (ahdr[1] & 0x06);
        if (i == MSG_REQ)
            return true;
        return false;
    }

    /**
     * Returns true if the AcnetHeader is a Unsolicited Send Message
     **/
    public boolean isUsm() {
        int i = (ahdr[1] & 0x06);
        if (i == MSG_USM)
            return true;
        return false;
    }

    /**
     * Returns true if the destination task name is 0, aka ignore/null
     **/
    public boolean isDestinationNull() {
        if (ahdr[8] == 0 && ahdr[9] == 0 && ahdr[10] == 0 && ahdr[11] == 0)
            return true;
        return false;
    }

    /**
     * Returns true if the AcnetHeader is a Cancel
     **/
    public boolean isCancel() {
        if (!isUsm())
            return false;
        // A cancel has USM type bits (byte 1 is 0) with bit 1 of byte 0 set, as sendCancel writes
        // them.
        if ((ahdr[0] & 2) != 0)
            return true;
        return false;
    }

    public int getStatus() {
        // Byte 2 is sign-extended, so the result is a signed 16-bit value: 0xFF, 0xFE gives -2.
        int low = (ahdr[3] & 0xff);
        int hi_low = ((ahdr[2]) << 8);
        return hi_low | low;
    }

    int headerSize() {
        return HEADER_SIZE;
    }

    /**
     * Returns true if the AcnetHeader is a Multireply
     **/
    public boolean isMult() {
        int i = (ahdr[1] & 0x01);
        if (i == MSG_MULT)
            return true;
        return false;
    }

    /**
     * Sets the AcnetHeader Message type
     **/
    void setRequestMessageType(boolean make_usm, boolean make_mult) {
        // This clears byte 0, which drops any cancel flag. A USM never gets the mult bit.
        ahdr[1] = ahdr[0] = 0;
        if (make_usm) {
            ahdr[1] = MSG_USM;
        } else {
            ahdr[1] = MSG_REQ;
            if (make_mult) {
                ahdr[1] |= MSG_MULT;
            }
        }
    }

    /**
     * Clears the header fields not used by a request
     **/
    void setRequestUnused() {
        ahdr[2] = ahdr[3] = 0;
        // This keeps only the low two bits of byte 0 and the type and mult bits of byte 1, and
        // clears the status and byte 12.
        ahdr[0] &= 0x03;
        ahdr[1] &= 0x07;
        ahdr[12] = 0;
    }

    /**
     * Gets the destination node
     **/
    public short getDestinationNode() {
        short node;
        // Replies keep routing in the reverse order. A request has its destination in bytes 4-5
        // and its source in 6-7; a reply has them the other way round. The same bytes read as
        // source or destination depending on type.
        if (isReply()) {
            node = ahdr[6];
        } else {
            node = ahdr[4];
        }
        return (short) (node & 0xff);
    }

    /**
     * Sets the destination node, and leaves the trunk unchanged
     **/
    void setRequestDestinationNode(short node) {
        // This writes the request layout only. On a reply header, byte 4 is read back as the
        // source node.
        ahdr[4] = (byte) node;
    }

    /**
     * Gets the destination trunk
     **/
    public short getDestinationTrunk() {
        short trunk;
        if (isReply()) {
            trunk = ahdr[7];
        } else {
            trunk = ahdr[5];
        }
        return (short) (trunk & 0xff);
    }

    /**
     * Gets the destination trunk plus the node as a single value
     **/
    public int getDestinationTrunkNode() {
        // Trunk 0x09 and node 0x2A give 0x092A.
        return (getDestinationTrunk() << 8) | getDestinationNode();
    }

    /**
     * Gets the source trunk plus the node as a single value
     **/
    public int getSourceTrunkNode() {
        return (getSourceTrunk() << 8) | getSourceNode();
    }

    /**
     * Sets the destination trunk, and leaves the node unchanged
     **/
    void setRequestDestinationTrunk(short trunk) {
        ahdr[5] = (byte) trunk;
    }

    /**
     * Returns the Source node
     **/
    public short getSourceNode() {
        short node;
        if (isReply()) {
            node = ahdr[4];
        } else {
            node = ahdr[6];
        }
        return (short) (node & 0xff);
    }

    /**
     * Sets the source node, and leaves the trunk unchanged
     **/
    void setRequestSourceNode(short node) {
        ahdr[6] = (byte) node;
    }


    public short getSourceTrunk() {
        short nodeTrunk;
        if (isReply()) {
            nodeTrunk = ahdr[5];
        } else {
            nodeTrunk = ahdr[7];
        }
        return (short) (nodeTrunk & 0xff);
    }

    public boolean isLocal() {
        if ((getSourceNode() == getDestinationNode()) && (getSourceTrunk() == getDestinationTrunk())) {
            return true;
        }
        return false;
    }

    /**
     * Sets the source trunk, and leaves the node unchanged
     **/
    void setRequestSourceTrunk(short trunk) {
        ahdr[7] = (byte) trunk;
    }

    String getDestinationName() {
        // The name is stored in two byte-swapped pairs, and setDestinationName writes the same
        // order.
        Rad50 rad50 = new Rad50(ahdr[9], ahdr[8], ahdr[11], ahdr[10]);
        return new String(rad50.toString());
    }

    void setDestinationName(String name) {
        Rad50 rad50 = new Rad50(name);
        byte[] byteArray = rad50.toByteArray();
        ahdr[8] = byteArray[1];
        ahdr[9] = byteArray[0];
        ahdr[10] = byteArray[3];
        ahdr[11] = byteArray[2];
    }

    /**
     * Returns the TaskId
     **/
    public short getTaskId() {
        return (short) (ahdr[13] & 0xff);
    }

    /**
     * Sets the TaskId
     **/
    void setTaskId(short taskid) {
        ahdr[13] = (byte) taskid;
    }

    /**
     * Returns the Message Id
     **/
    public int getMessageId() {
        // The high byte is sign-extended, and the mask below undoes that: 0x80, 0x01 gives 0x8001
        // = 32769.
        int message_id = (ahdr[15] & 0xff) | ((ahdr[14]) << 8);
        message_id = message_id & 0xffff;
        return message_id;
    }

    /**
     * Sets the Message Id
     **/
    void setMessageId(int msgId) {
        ahdr[14] = (byte) (msgId >> 8);
        ahdr[15] = (byte) (msgId & 0xff);
    }

    /**
     * Returns the Message payload Length
     **/
    public int getMessageLength() {
        // The result is always within 0..65535.
        return ((ahdr[16] << 8) & 0xff00) | (ahdr[17] & 0xff);
    }

    /**
     * Sets the message payload length
     **/
    void setMessageLength(int size) {
        // Only the low 16 bits of size are stored; 65536 reads back as 0.
        ahdr[16] = (byte) (size >> 8);
        ahdr[17] = (byte) (size & 0xff);
    }

    /**
     * Sends a cancel packet to specified system
     *
     * @param requestId the task ID of the request to be cancelled
     **/
    void sendCancel(byte requestId) {
        // setTaskId keeps only the low 8 bits, so a negative requestId still stores its same byte.
        setTaskId((short) requestId);        // cancel the one being canceled
        sendCancel();
    }

    /**
     * Called to send a cancel packet to the system
     **/
    int sendCancel() {
        int status;
        long now = System.currentTimeMillis();
        // This overwrites this header's type, so it reads as a cancel (a USM) afterwards.
        ahdr[0] = MSG_CANCEL_0;
        ahdr[1] = MSG_CANCEL_1;

        status = AcnetWrite.acnetSendPacket(this);
        if (bugs)
            System.out.println(this + " cancelling, err " + status);

        // Keep the longest cancel request time
        if ((System.currentTimeMillis() - now) > JavaAcnetConnection.longestSendCancel) {
            JavaAcnetConnection.longestSendCancel = System.currentTimeMillis() - now;
            JavaAcnetConnection.longestSendCancelString = ", ms: " + JavaAcnetConnection.longestSendCancel + ", aHdr: " +
                    this + ", at: " + new Date(now);
        }
        return status;
    }

    /**
     * Called to zero out the acnet reply, and set the status
     **/
    private void setReplyAndStatus(int status) {
        ahdr[0] = 0;
        ahdr[1] = (byte) MSG_RPY;
        ahdr[2] = (byte) (status >> 8);
        ahdr[3] = (byte) (status & 0xff);
    }

    /**
     * Called to send a reply message to the acnet user tasks.
     *
     * @param rep_data   byte array containing the reply data.
     * @param rep_off    index into the 'data_buffer' where the reply data begins
     * @param rep_size   Size of the reply array
     * @param rep_status Status code to be put in the Acnet header
     * @param last_msg   Flag for MultiReply, true if this is the last message of a MultiReplies series
     **/
    protected synchronized int sendReply(int rep_status, byte[] rep_data, int rep_off, int rep_size, boolean last_msg) {
        // Copying the request and only flipping the type to reply routes the answer back to the
        // sender, because the getters swap bytes 4-5 and 6-7 on replies. This reply header is
        // reused, so this method is synchronized.
        if ((rep_off < 0) || (rep_off > 0 && rep_data == null) || (rep_size < 0) || ((rep_off - rep_size) < 0))
            return AcnetErrors.ACNET_IVM;
        if (replyHeader == null) {
            replyHeader = new JavaAcnetHeader();
        }
        byte[] replyAcnetHdr = replyHeader.toByte();

        System.arraycopy(this.ahdr, 0, replyAcnetHdr, 0, JavaAcnetHeader.HEADER_SIZE);
        // The reply keeps the request's status word from bytes 2-3 before the reply status
        // overwrites them.
        replyHeader.replyId = this.getStatus();
        replyHeader.endMult = last_msg;

        replyAcnetHdr[0] = 0;
        replyAcnetHdr[1] = (byte) MSG_RPY;

        if (this.isMult()) {
            replyAcnetHdr[1] |= MSG_MULT;
            // A successful last reply of a multiple reply series gets the end-of-series status
            if (last_msg && (rep_status == 0)) {
                // 513 is 0x0201, so byte 2 becomes 0x02 and byte 3 becomes 0x01.
                rep_status = 513;
            }
        }
        replyAcnetHdr[2] = (byte) (rep_status >> 8);
        replyAcnetHdr[3] = (byte) (rep_status & 0xff);
        return AcnetWrite.acnetSendPacket(replyHeader, rep_data, rep_off, rep_size);
    }

    /**
     * Called to check if this header matches a request header, the task ID is not compared if the request's
     * task ID is 0
     *
     * @return true if this header matches a request header, false otherwise
     **/
    boolean matchesRequestHeader(JavaAcnetHeader requestHeader) {
        byte[] request = requestHeader.toByte();
        int index;
        // Routing, destination name and byte 12 must match exactly. Type, status and length are
        // not compared.
        for (index = 4; index < 13; ++index)
            if (ahdr[index] != request[index]) {
                return false;
            }
        // The task id at byte 13 is skipped when the request's is 0, which acts as a wildcard.
        // Message id bytes 14-15 must match exactly.
        for (index = 13; index < 16; ++index) {
            if (ahdr[index] != request[index]) {
                if ((index - 13) == 0) {
                    if (request[13] == 0)
                        continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Special function to order the Bug Engine to do a Pool Dump to a file, if both the source and destination
     * are Acnet "engines".
     **/
    public boolean enginesPoolDumpsToFile(AcnetConnection conn) {
        System.out.println("AcnetHeader, enginesPoolDumpsToFile: " + this.toString() + " for " + conn);
        AcnetNodeInfo sourceNode = AcnetNodeInfo.get(this.getSourceTrunk(), this.getSourceNode());
        AcnetNodeInfo destNode = AcnetNodeInfo.get(this.getDestinationTrunk(), this.getDestinationNode());
        // The dump is sent only when both ends are engines; otherwise nothing is sent and the
        // result is false.
        if (sourceNode.isEngine() && destNode.isEngine()) {
            // Construct a message to send a Bug Pool Dump command
            int len = 4 * 2;
            AcnetMessage message = new AcnetMessage(len);
            message.putNextShort((short) 3);
            message.putNextShort((short) 1);
            // Send it to the source first
            AcnetConnection.AcnetSendRequest sendReq = conn.acnetSendUSM(sourceNode.toString(), "BUGS", message.getMessage(), len, 0);
            if (!sendReq.transmit()) {    // We don't care when the engine responds
                System.out.println("AcnetHeader, enginesPoolDumpsToFile, source: " + Integer.toHexString(sendReq.getSendRequestStatus()));
            }
            // Send it to the destination next
            sendReq = conn.acnetSendUSM(destNode.toString(), "BUGS", message.getMessage(), len, 0);
            if (!sendReq.transmit())    // We don't care when the engine responds
                System.out.println("AcnetHeader, enginesPoolDumpsToFile, destination: " + Integer.toHexString(sendReq.getSendRequestStatus()));
            sendReq.transmit();
            return true;
        }
        return false;
    }

    /**
     * Replies to a refused request with the given status; cancels and USMs get no reply
     **/
    void sendRefusedReplyStatus(int status) {
        // Cancels are USMs by type bits, so the first test also falls under the second.
        if (isCancel() || isUsm())
            return;        // Cancel, or USM's
        // The header is rewritten in place into a reply, so its unchanged routing bytes now
        // address the original sender.
        setReplyAndStatus(status);
        AcnetWrite.acnetSendPacket(this);
    }

    public static String acnetHexStatus(int status) {
        // The mask keeps 16 bits, so -2 prints as fffe.
        return "status: " + Integer.toHexString(status & 0xffff);
    }
}
