/*
 * A counting semaphore built on the object's monitor. signal records one event and wakes a waiting
 * thread; the untimed waitForSignal blocks until an event is recorded, then consumes it. The timed
 * variant gives up after the timeout, sets the flag that isTimedOut reports, and leaves the count
 * at zero. Static counters shared by all instances tally calls, waits and exceptions for
 * reportStatistics, and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.util;

import java.util.Date;

public class Signaler
{
    // Statistics 
    private static boolean classBugs = false;
    private static Date lastClearedStatistics = null;
    static int numSignaler = 0;
    static int numSignal = 0;
    static int numNotify = 0;
    static int numWait = 0;
    static int numWaitWake = 0;
    static int numWaitTimeout = 0;
    static int numWaitException = 0;
    static int numNotifyException = 0;
    static int numReportStatistics = 0;

    /**
     * Pending signals not yet consumed; signal adds one and each successful wait removes one.
     */
    protected int signalCount;
    protected boolean isWaiting;
    /**
     * Set by signal just before notify, so a waiter can tell a real notification from a spurious
     * wakeup or an interrupt.
     */
    protected boolean sentNotify;
    protected boolean timedOut;

    public Signaler()
    {
	numSignaler++;
        signalCount=0;
        isWaiting=false;
        timedOut=false;
    }

    public boolean isTimedOut()
    {
        return(timedOut);
    }

    public synchronized void signal()
        throws Exception
    {
        numSignal++;

        signalCount++;
        // notify is sent only while a waiter has set isWaiting; otherwise the signal stays in
        // signalCount for the next wait.
        if (isWaiting)
        {
            try
            {
                numNotify++;

                sentNotify = true;
                notify();
            }
            catch (Exception e)
            {
                numNotifyException++;
                throw new Exception("Error sending notification");
            }
        }
        return; 
    }

    public synchronized void waitForSignal()
    {
        timedOut=false;
        // A signal already pending lets the call return at once without waiting.
        while (signalCount == 0)
        {
            sentNotify=false;
            isWaiting=true;
            // Wakeups without sentNotify, including interrupts, which are counted and then
            // ignored, go back to waiting.
            while (!sentNotify)
            {
                try
                {
		    numWait++;

                    wait();
                }
                catch (Exception waitError)
                {
                    numWaitException++;
                }
		numWaitWake++;
            }
            isWaiting=false;
        }
        signalCount--;
        return;
    }

    public synchronized void waitForSignal(long timeout)
    {
        long        begin;
        long        dt;
        long        now;

        timedOut=false;
        // Counts calls to the timed wait, whether or not they time out.
        numWaitTimeout++;

        while (signalCount == 0 && ! timedOut)
        {
            begin=System.currentTimeMillis();
            dt=timeout;
            sentNotify=false;
            isWaiting=true;
            while (!sentNotify) 
            {
                if (dt <= 0L)
                {
                    timedOut=true;
                    break;
                }
                try 
                {
                    wait(dt);
                } catch (Exception e) {}
                now=System.currentTimeMillis();
                // The remaining time is recomputed from begin after each wakeup: with timeout 500
                // and a spurious wakeup after 200 ms, the next wait is 300 ms. A timeout of 0 or
                // less sets timedOut before any wait.
                dt = timeout - (now-begin);
            }
            isWaiting=false;
        }
        // After a timeout the count was zero, so this decrement leaves -1; the reset below brings
        // it back to 0.
        signalCount--;
        if(timedOut)
            signalCount=0;
        return;
    }

    public static void setClassBugs(boolean onOff)
    {
	classBugs = onOff;
    }

    public static boolean isClassBugs()
    {
	return(classBugs);
    }

    /**
     * Report diagnostic statistics.
     *
     * @return String with newline separated diagnostic information.
     */
    public static String reportStatistics()
    {
	// Incremented before the report is built, so its own line always appears; every other counter
	// appears only when nonzero.
	numReportStatistics++;
	StringBuffer returnBuffer = new StringBuffer();

	returnBuffer.append("\r\nAcnet Signaler:");

	// Object counts
	if (numSignaler != 0)
            returnBuffer.append("\r\n\tnumSignaler: " + numSignaler);
	if (numSignal != 0)
            returnBuffer.append("\r\n\tnumSignal: " + numSignal);
	if (numNotify != 0)
            returnBuffer.append("\r\n\tnumNotify: " + numNotify);
	if (numWait != 0)
            returnBuffer.append("\r\n\tnumWait: " + numWait);
	if (numWaitWake != 0)
            returnBuffer.append("\r\n\tnumWaitWake: " + numWaitWake);
	if (numWaitTimeout != 0)
            returnBuffer.append("\r\n\tnumWaitTimeout: " + numWaitTimeout);
	if (numWaitException != 0)
            returnBuffer.append("\r\n\tnumWaitException: " + numWaitException);
	if (numNotifyException != 0)
            returnBuffer.append("\r\n\tnumNotifyException: "
	                                                   + numNotifyException);
	if (lastClearedStatistics != null)
            returnBuffer.append("\r\n\tlastClearedStatistics: "
			                               + lastClearedStatistics);
	if (numReportStatistics != 0)
            returnBuffer.append("\r\n\tnumReportStatistics: "
	                                              + numReportStatistics);

	return(returnBuffer.toString());
    }

    /**
     * Clear diagnostic statistics.
     *
     */
    public static void clearStatistics()
    {
	// Record when this was done
	lastClearedStatistics = new Date();

	// Reset counters to zero
	numSignaler = 0;
	numSignal = 0;
	numNotify = 0;
	numWait = 0;
	numWaitWake = 0;
	numWaitTimeout = 0;
	numWaitException = 0;
	numNotifyException = 0;
    }
}
