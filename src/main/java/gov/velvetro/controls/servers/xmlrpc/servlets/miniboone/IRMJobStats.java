package gov.velvetro.controls.servers.xmlrpc.servlets.miniboone;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.Message;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

/**
 * Callback and pulse statistics for one job, with two newest-first lists capped at
 * MAX_CALLBACK_LIST_SIZE entries.
 */
class IRMJobStats implements Serializable, Message {
    private static final long serialVersionUID = 1L;

    public static final int MAX_CALLBACK_LIST_SIZE = 30;
    public static final int LONG_CALLBACK_DURATION = 3000;

    public long callbackCount = 0; // number of callbacks
    public int callbackExceptionCount = 0; // number of callbacks with exceptions
    public LinkedList<CallbackData> callbacks = new LinkedList<CallbackData>(); // list of most recent callbacks
    public LinkedList<CallbackData> longCallbacks = new LinkedList<CallbackData>(); // list of most recent callbacks lasting at least LONG_CALLBACK_DURATION ms
    public long missedPulses = 0; // detected number of missed pulses
    public long receivedPulseCount = 0; // total number of pulses received by IRM
    public long totalPulseCount = 0; // total number of pulses

    /**
     * Each list keeps only the newest 30 entries by dropping the oldest. A callback lasting 3000
     * ms or more goes into both lists as two separate objects.
     */
    public void addCallback(long timeStamp, int callbackDuration, Exception exception, int error) {
	callbacks.addFirst(new CallbackData(timeStamp, callbackDuration, exception, error));
	if (callbacks.size() > MAX_CALLBACK_LIST_SIZE) {
	    callbacks.removeLast();
	}
	if (callbackDuration >= LONG_CALLBACK_DURATION) {
	    longCallbacks.addFirst(new CallbackData(timeStamp, callbackDuration, exception, error));
	    if (longCallbacks.size() > MAX_CALLBACK_LIST_SIZE) {
		longCallbacks.removeLast();
	    }
	}
    }

    // This is a simple class to hold callback
    // data for the last MAX_CALLBACK_LIST_SIZE
    // callbacks ... or the last N long-duration callbacks
    class CallbackData implements Serializable {
        private static final long serialVersionUID = 1L;

	long timeStamp;
	int duration;
	Exception exception;
	int error;

	public CallbackData(long timeStamp, int duration, Exception exception, int error) {
	    this.timeStamp = timeStamp;
	    this.duration = duration;
	    this.exception = exception;
	    this.error = error;
	}

	public String toString() {
	    StringBuffer buf = new StringBuffer();
	    buf.append("Time: ");
	    // timeStamp is taken as milliseconds since the epoch.
	    buf.append(new Date(this.timeStamp).toString());
	    buf.append(" Duration: ");
	    buf.append(Integer.toString(this.duration));
	    if (this.exception != null) {
		buf.append(" Exception: ");
		buf.append(this.exception);
	    }
	    // An error of 0 means no error and is left out. If the text lookup throws, the numeric
	    // form is used instead.
	    if (this.error != 0) {
		buf.append(" Error: ");
		try {
		    buf.append(AcnetError.errorCodeToText(this.error));
		} catch (Exception e) {
		    buf.append(AcnetError.errorCodeToNumericText(this.error));
		}
	    }
	    return buf.toString();
	}
    }
}
