/*
 * Abstract Runnable base for worker tasks that carry a name, a heartbeat counter, a start date, a
 * throttle value and a list of listeners. Its run renames the executing thread, records the start
 * time and calls handleStarted on each listener in the order they were added. A subclass that
 * overrides run must call this one for that start handling to happen.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import java.util.ArrayList;
import java.util.Date;

public abstract class MITUNEThread implements Runnable
{
    protected String name;
    protected int heartBeat;
    protected Date startDate;
    protected long throttleTime = 66;
    /**
     * A plain ArrayList: adding or removing listeners while run is iterating it can throw
     * ConcurrentModificationException.
     */
    protected ArrayList<MITUNEThreadListener> threadListeners = new ArrayList<MITUNEThreadListener>();

    public MITUNEThread(final String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public int getHeartBeat()
    {
        return heartBeat;
    }

    public Date getStartDate()
    {
        return this.startDate;
    }

    protected long getThrottleTime()
    {
        return this.throttleTime;
    }

    protected Boolean addThreadListener(final MITUNEThreadListener threadListener)
    {
        return this.threadListeners.add(threadListener);
    }

    protected Boolean removeThreadListener(final MITUNEThreadListener threadListener)
    {
        return this.threadListeners.remove(threadListener);
    }

    protected void removeAllThreadListeners()
    {
        this.threadListeners.clear();
    }

    @Override
    public void run()
    {
        // Renames the worker thread that actually runs the task, and the name stays on that thread
        // after the task ends.
        Thread.currentThread().setName(this.name);
        this.startDate = new Date();

        for (MITUNEThreadListener threadListener : this.threadListeners)
            threadListener.handleStarted(this);
    }
}
