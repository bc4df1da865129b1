/*
 * Sends one ACL request over ACNET and blocks until its reply comes back as text. receive resets
 * the shared AclHandler, reuses or opens a connection for the requestor name, pads the request to
 * an even length, and sends it with this object as the reply callback, then polls the handler's
 * flag every 10 ms. replyReceive decodes a good reply into the handler. Error statuses, decode
 * failures and replyTimeout instead add an "ERROR" row and set the flag themselves, so each
 * outcome ends the wait. The one handler is shared by every call of receive.
 */
package gov.velvetro.controls.applications.fsmx.server;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.applications.fsmx.emulator.input.AclRequest;
import gov.velvetro.controls.service.proto.AcldProtocol;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AclManager implements Serializable, AcnetReply {

   /**
    * Maps a requestor name to its connection. A connection is opened on the first request for a
    * name and reused on later ones.
    */
   protected HashMap<String, AcnetConnection> connections = new HashMap<String, AcnetConnection>();
   private AclHandler      aclHandler = new AclHandler();

   public AclManager() {
       
   }
   
   /** Sends the ACL request and waits for its reply. */
   public MatrixData receive(final AclRequest request) throws Exception {
        try {
            aclHandler.reset();
            String      requestorName = request.header.requestorName;
            // A name not yet in the map gets a new connection, which the next statement stores.
            AcnetConnection conn = connections.containsKey(requestorName) ? connections.get(requestorName) : AcnetInterface.connect(requestorName);
            if(!connections.containsKey(requestorName)) {
                connections.put(requestorName, conn);
            }
            byte[]      aclRequest = request.toByteArray();
            AcnetConnection.AcnetSendRequest    sendRequest;
            // These values are fixed, so the acnetSendRequest branch is taken: not sync,
            // immediate, not urgent, with this manager as reply handler and a timeout argument of
            // 60000.
            boolean     isAsync = false, isSync = false, isImmediate = true, isUrgent = false;
            // For example, a 7-byte request becomes 8 bytes with a trailing zero. An even-length
            // request is sent as is.
            byte[]      msg = even(aclRequest);
            int         requestId = 0;
            boolean[]   flags = new boolean[]{isAsync, isSync, isImmediate, isUrgent};
            int         length = msg.length;
            if (isAsync) {
                sendRequest = conn.acnetSendUSM(request.destinationNode, request.destinationTask, msg, length, requestId);
            } else {
                sendRequest = conn.acnetSendRequest(request.destinationNode, request.destinationTask, msg, length, requestId, flags[1], this, flags[2], flags[3], 60000);
            }
            boolean sent = sendRequest.transmit();
            int     status = sendRequest.getSendRequestStatus();
            StringBuilder   sb = new StringBuilder();
            // Picks the message: a nonzero status gives its hex form (status 26 gives "1a"), an
            // unsent request gives "Request not sent", and otherwise the message is empty.
            String errorMsg = (status != 0) ? Integer.toHexString(status) : sent ? "" : "Request not sent";
            if (sent && status == 0) {
                // There is no timeout of its own. The loop ends when a callback sets the flag, or
                // on an interrupt. Thread.interrupted() clears the interrupt status when it ends
                // the loop, while an interrupted sleep restores it and breaks. In either case
                // whatever rows exist so far are returned.
                while (!aclHandler.isReplyReceived && !Thread.interrupted()) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception ee) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                List<String[]>  reply = aclHandler.getReply();
                // Each cell is followed by a space and each row by a newline, so {"Status", "0"}
                // becomes "Status 0 \n".
                for (String[] strs : reply ){
                    for(String  s : strs) {
                        sb.append(s);
                        sb.append(" ");
                    }
                    sb.append("\n");
                }
            }
            // The result code is the send status if nonzero, otherwise 0 when sent and -1 when
            // not.
            return new StringData(sb.toString(), status != 0 ? status : (sent ? 0 : -1), errorMsg);
        } catch(Exception e) {
            throw e;
        }
    }

   /** Pads the message with a trailing zero byte to an even length. */
   private byte[] even(byte[] padding) {
        // An even length, including 0, returns the same array without copying.
        if (padding.length % 2 == 0) {
            return padding;
        }
        byte[] result = new byte[padding.length + 1];
        System.arraycopy(padding, 0, result, 0, padding.length);
        result[padding.length] = 0;
        return result;
    }



    /**************************************/
    /***** Implement AcnetReply *****/
    /**************************************/

    public boolean replyReceive(final AcnetHeader header, final byte[] reply, int length, long requestId) {
        try {
            // A nonzero ACNET status becomes an error row with its verbose text. The flag is set
            // here because no handle overload runs.
            if(header.getStatus() != 0) {
                String msg = header.getStatus() == 0 ? "" : AcnetError.errorCodeToVerboseText(header.getStatus());
                String[]        err = new String[]{ "ERROR: replyReceive", msg};
                aclHandler.add(err);
                aclHandler.isReplyReceived = true;
            } else {
                // unmarshal reads the reply type from the bytes, and deliverTo calls the matching
                // handle overload, which adds the rows and sets the flag.
                AcldProtocol.Reply.unmarshal(new ByteArrayInputStream(reply)).deliverTo(aclHandler);
            }
        } catch (Exception cce) {
                // A decode failure is reported as a row holding the exception text, and the flag
                // is set so receive stops waiting.
                String msg = cce.toString();
                String[]        err = new String[]{ "ERROR: replyReceive", msg};
                aclHandler.add(err);
                aclHandler.isReplyReceived = true;
        }
        return true;
    }

    /**
     * On timeout the result holds a single error row with the request id, and setting the flag
     * ends the wait in receive.
     */
    public boolean replyTimeout(int count, long requestId, AcnetConnection.AcnetSendRequest sendRequest) {
        String  msg = sendRequest.getRequestId() + "";
        String[]        err = new String[]{ "ERROR: replyTimeout", msg};
        aclHandler.add(err);
        aclHandler.isReplyReceived = true;
        return true;
    }

    /**
     * Only logs the request and returns true.
     */
    public boolean isRequestValid(AcnetConnection.AcnetSendRequest sendRequest){
        pln("isRequestValid : " + sendRequest);
        return true;
    }

    public String requestDescription(){
        pln("requestDescription");
        return "";
    }

    public void pln(String msg){
        System.out.println(msg);
    }
}
