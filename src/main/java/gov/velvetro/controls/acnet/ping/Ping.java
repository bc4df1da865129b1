/*
 * Serializable record of one ping request's settings and counters. pingUpdate adds the per-object
 * size of 40 bytes to this Ping's total and to a static running total shared by every Ping in the
 * JVM, then copies that shared total into pingGrandTotalBytesSent.
 */
package gov.velvetro.controls.acnet.ping;

import java.io.Serializable;
import java.util.Date;

public class Ping implements Serializable {

    private static final long serialVersionUID = -8965058103888664837L;

    public int pingReturnType;

    public int pingNumObjects;

    public int pingNumReplies;

    public int pingReplyDelay;

    public int pingTabIndex;

    public int pingCounter;

    public int pingTotalBytesSent;

    public int pingGrandTotalBytesSent;

    public Date pingStartTime;

    /**
     * Transient, so a deserialized copy holds 0 here.
     */
    transient int pingObjectSize;

    static transient int pingGrandTotal = 0;

    public Ping(int pingReturnType, int pingNumObjects, int pingNumReplies, int pingReplyDelay, int pingTabIndex) {
        this.pingReturnType = pingReturnType;
        this.pingNumObjects = pingNumObjects;
        this.pingNumReplies = pingNumReplies;
        this.pingReplyDelay = pingReplyDelay;
        this.pingTabIndex = pingTabIndex;
        this.pingCounter = 0;
        this.pingTotalBytesSent = 0;
        this.pingStartTime = new Date();
        this.pingGrandTotalBytesSent = 0;
        this.pingObjectSize = 40;
    }

    /**
     * Example: three updates on a new Ping give counter 3 and 120 bytes; the grand total also
     * includes every other Ping's updates.
     */
    public void pingUpdate() {
        pingCounter++;
        pingTotalBytesSent += pingObjectSize;
        pingGrandTotal += pingObjectSize;
        pingGrandTotalBytesSent = pingGrandTotal;
    }
}
