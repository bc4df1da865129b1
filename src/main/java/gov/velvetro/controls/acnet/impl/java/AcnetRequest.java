/*
 * Holds an ACNET request's header and payload bytes, its one-reply and cancelling flags, its
 * request time in epoch milliseconds and its replier, all printed by toString.
 */
package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class AcnetRequest {

	JavaAcnetHeader aHdr;
	byte[] buffer;
	boolean isOneReply,isRequestCancelling;
	long timeOfRequest;
	AcnetReplier replier;
	
	public String toString() {
		return aHdr+
		"\r\n\tisOneReply: "+isOneReply+" isRequestCancelling: "+isRequestCancelling+
		" timeOfRequest: "+new Date(timeOfRequest)+" replier: "+replier;
	}
}
