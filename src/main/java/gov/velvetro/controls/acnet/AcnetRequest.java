/*
 * Holds the state of one request: its header and payload bytes, whether one reply is expected,
 * cancellation, arrival time in epoch milliseconds, and its replier.
 */
package gov.velvetro.controls.acnet;

import java.util.Date;

public class AcnetRequest {

	AcnetHeader aHdr;
	byte[] buffer;
	
	boolean isOneReply;
	boolean isRequestCancelling; // have received a cmd_cancel_request from Acnet	
	long timeOfRequest;
	AcnetReplier replier;

	public String toString() {
		return aHdr + "\r\n\tisOneReply: " + isOneReply + " isRequestCancelling: " + isRequestCancelling + " timeOfRequest: " + new Date(timeOfRequest) + " replier: " + replier; 
	}

}
