/*
 * Holds per-job callback statistics: running totals of callbacks and exceptions plus a bounded,
 * newest-first history of individual calls. MultiwireJob updates it on each delivery and returns
 * it as a Message from messagePost for the status pages.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.miniboone;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.Message;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

class MultiwireJobStats
implements Serializable, Message
{
    private static final long serialVersionUID = 1L;

    /**
     * Incremented by MultiwireJob before each callback attempt, so it includes failed calls.
     */
    public long callbackCount = 0;

    public int callbackExceptionCount = 0;

    public LinkedList<CallbackData> callbacks = new LinkedList<CallbackData>();

    public void addCallback(
        long timeStamp, int callbackDuration,
        Exception exception, int stateValue, int error)
    {
        // The newest entry goes first; adding a 31st drops the oldest, so at most 30 remain.
        callbacks.addFirst(
            new CallbackData(timeStamp, callbackDuration, exception, stateValue, error));

        if (callbacks.size() > 30) {
            callbacks.removeLast();
        }
    }

    class CallbackData
    implements Serializable
    {
        private static final long serialVersionUID = 1L;
        long timeStamp;
        int duration;
        Exception exception;
        int stateValue;
        int error;

        public CallbackData(long timeStamp, int duration, Exception exception, int stateValue, int error) {
            this.timeStamp = timeStamp;
            this.duration = duration;
            this.exception = exception;
            this.stateValue = stateValue;
            this.error = error;
        }

        /**
         * Builds one status line; the exception and error parts appear only when present, and a
         * failed text lookup for the error code leaves empty braces after its numeric form.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("Time: ");
            buf.append(new Date(timeStamp).toString());
            buf.append(" Duration: ");
            buf.append(Integer.toString(duration));
            buf.append(" State: ");
            buf.append(Integer.toString(stateValue));
            if (exception != null) {
                buf.append(" Exception: ");
                buf.append(exception);
            }
            if (error != 0) {
                buf.append(" Error: ");
                buf.append(AcnetError.errorCodeToNumericText(error));
                buf.append(" {");
                try {
                    buf.append(AcnetError.errorCodeToText(error));
                } catch (Exception e) {
                }
                buf.append("}");
            }
            return buf.toString();
        }
    }
}
