/*
 * Represents one remote XML-RPC client, identified by its URL, with a per-client ClientQueue that
 * batches outgoing request blocks. execute enqueues a block, and the queue later calls
 * dispatchMessage with the pending array. Only one message from that array is sent: the
 * highest-index one containing a readingData key, or else the last one. Each send calls the remote
 * receiveMessage method. Failures go to SCLClientManager.ExceptionHandler with a running count of
 * consecutive failures, and the next success resets the count and triggers recover. dispose stops
 * the queue.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.applications.autotune.Util;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

public class Client {

    private final SCLClientManager.ExceptionHandler exceptionHandler;

    private final String userName;
    private final String url;
    private final String hostName;
    /**
     * Serialized login timestamp. The four-argument constructor fills it from the current Date
     * through Util.serialize.
     */
    private final byte[] loginTime;
    /**
     * True only when built by the four-argument constructor. clearWaiting drops it, and nothing
     * here sets it again.
     */
    private boolean isWaiting;

    private final XmlRpcClient xmlRpcClient;

    private final ClientQueue queue;

    /**
     * toString is called here to name the queue, so userName, url and hostName must be assigned
     * before the queue is built. XmlRpcClient rejects a malformed url with MalformedURLException.
     */
    private Client(SCLClientManager.ExceptionHandler exceptionHandler, String userName, String url, String hostName, byte[] loginTime, boolean isWaiting)
        throws MalformedURLException {
        this.exceptionHandler = exceptionHandler;
        this.userName = userName;
        this.url = url;
        this.hostName = hostName;
        this.loginTime = loginTime;
        this.isWaiting = isWaiting;
        this.xmlRpcClient = new XmlRpcClient(url);
        this.queue = new ClientQueue(new ClientQueue.Callback() {
            @Override
            public void dispatch(Hashtable<String, Object>[] messages) {
                dispatchMessage(messages);
            }
        }, "Client queue: " + toString());
    }

    public Client(
        SCLClientManager.ExceptionHandler exceptionHandler, String userName, String url, String hostName, byte[] loginTime)
        throws MalformedURLException {
        this(exceptionHandler, userName, url, hostName, loginTime, false);
    }

    public Client(
            SCLClientManager.ExceptionHandler exceptionHandler, String userName, String url, String hostName)
        throws MalformedURLException {
        // Timestamps the login now and marks the client as waiting.
        this(exceptionHandler, userName, url, hostName, Util.serialize(new Date()), true);
    }

    /**
     * Equality uses the URL alone, so two clients with different users but the same URL are equal;
     * hashCode matches this.
     */
    public boolean equals(Object other) {
        if (!(other instanceof Client)) {
            return false;
        }
        return url.equals(((Client) other).url);
    }

    public int hashCode() {
        return url.hashCode();
    }

    public String toString() {
        return userName + "@" + url + " (" + hostName + ")";
    }

    public String getUserName() {
        return userName;
    }

    public String getUrl() {
        return url;
    }

    public String getHostName() {
        return hostName;
    }

    public byte[] getLoginTime() {
        return loginTime;
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    public void clearWaiting() {
        isWaiting = false;
    }

    public void dispose() {
        queue.stop();
    }

    /**
     * Counts consecutive dispatch failures. Both methods are synchronized so each read and write
     * of counter happens as one step. After three failures, reset returns 3 and leaves 0.
     */
    private static class Counter {
        private int counter = 0;

        public Counter() {
            super();
        }

        public synchronized int inc() {
            return ++counter;
        }

        public synchronized int reset() {
            int counter = this.counter;
            this.counter = 0;
            return counter;
        }
    }

    private final Counter dispatchExceptionCounter = new Counter();

    /**
     * Returns whatever ClientQueue.insertMessage returns. The remote send happens later, through
     * the queue's callback.
     */
    public int execute(Hashtable<String, Object> requestBlock) {
        return queue.insertMessage(requestBlock);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void dispatchMessage(Hashtable<String, Object>[] messages) {
        // Null or empty batches send nothing. Scanning from the end picks the highest-index
        // readingData message: for [a, r1, b, r2, c] it sends r2 and drops the rest, and with no
        // readingData in the batch it sends c.
        if (messages != null && messages.length != 0) {
            for (int i = messages.length - 1; i >= 0; i--) {
                if (messages[i].containsKey("readingData")) {
                    dispatchMessage(messages[i]);
                    return;
                }
            }
            dispatchMessage(messages[messages.length - 1]);
        }
    }

    /**
     * Wraps the message as the single parameter of the remote receiveMessage call.
     */
    private void dispatchMessage(Hashtable<String, Object> message) {
        Vector vector = new Vector();
        vector.add(message);
        try {
            Object result = xmlRpcClient.execute("receiveMessage", vector);
            // A success after one or more failures resets the count and calls recover once. A
            // String result is then reported through wrongClient.
            if (dispatchExceptionCounter.reset() > 0) {
                exceptionHandler.recover(this);
            }
            if (result instanceof String) {
                exceptionHandler.wrongClient(this, (String) result);
            }
        } catch (IOException e) {
            exceptionHandler.handleException(this, e, dispatchExceptionCounter.inc());
        } catch (XmlRpcException e) {
            exceptionHandler.handleException(this, e, dispatchExceptionCounter.inc());
        } catch (RuntimeException e) {
            exceptionHandler.handleException(this, e, dispatchExceptionCounter.inc());
        }
    }
}
