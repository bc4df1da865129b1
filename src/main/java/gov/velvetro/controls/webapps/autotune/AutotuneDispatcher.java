package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.daq.util.AcnetException;

public class AutotuneDispatcher
{
    /** The interface used by the {@link AutotuneDispatcher} allowing it to dispatch validated data values */
    public interface Callback
    {
        /**
         * Allows arbitrating object to dispatch disposition data
         *
         * @param readings the array of validated data values
         * @param exceptions the list of {@link AcnetException}s associated with each data value (if any)
         * @param timestamps the list of timestamps associated with each data value (in mS)
         */
        void dispatch(double[] readings, AcnetException[] exceptions, long[] timestamps);
    }

    private final Callback callback;
    private double[] readings = null;
    private AcnetException[] exceptions = null;
    private long[] timestamps = null;
    private boolean stop = false;

    private Thread thread = new Thread(new Runnable()
    {
        public void run()
        {
            try
            {
                dispatchLoop();
            }
            catch (RuntimeException e)
            {
                System.out.println("AutotuneDispatcher loop terminating unexpectedly: " + e);
                e.printStackTrace();
            }
        }
    }, "AutotuneDisposition dispatch thread");

    /**
     * Creates a {@link AutotuneDispatcher} that arbitrates disposition data responses and calls the specified client upon
     * validation.
     *
     * @param callback - the {@link Callback} interface to the dispatcher
     */
    public AutotuneDispatcher(Callback callback)
    {
        this.callback = callback;
    }

    /**
     * Sets the response notification thread priority.
     *
     * @param priority new thread priority
     */
    public void setPriority(int priority)
    {
        thread.setPriority(priority);
    }

    /**
     * Starts the dispatcher thread.
     */
    public synchronized void start()
    {
        thread.start();
    }

    /**
     * Stops dispatching disposition responses and shuts down the dispatcher thread.
     */
    public void stop()
    {
        setStopped();
        if (Thread.currentThread() != thread)
        {
            do
            {
                try
                {
                    thread.join();
                }
                catch (InterruptedException expected)
                {
                }
            } while (thread.isAlive());
        }
    }

    /**
     * Allows the associated data source to dispatch readings as data is received.
     *
     * @param readings the array of validated data values
     * @param exceptions the list of {@link AcnetException}s associated with each data value (if any)
     * @param timestamps the list of timestamps associated with each data value (in mS)
     */
    public synchronized void dispatch(double[] readings, AcnetException[] exceptions, long[] timestamps)
    {
        this.readings = readings;
        this.exceptions = exceptions;
        this.timestamps = timestamps;
        notifyAll();
    }

    private static class Data
    {
        /** The array of validated data values */
        public final double[] readings;

        /** The list of {@link AcnetException}s associated with each data value (if any) */
        public final AcnetException[] exceptions;

        /** The list of timestamps associated with each data value (in mS) */
        public final long[] timestamps;

        public Data(double[] readings, AcnetException[] exceptions, long[] timestamps)
        {
            this.readings = readings;
            this.exceptions = exceptions;
            this.timestamps = timestamps;
        }
    }

    /**
     * Dispatch thread loop that notifies the callback whenever it detects a valid data set
     */
    private void dispatchLoop()
    {
        do
        {
            Data data = getData();
            if (data != null)
            {
                try
                {
                    callback.dispatch(data.readings, data.exceptions, data.timestamps);
                }
                catch (RuntimeException e)
                {
                    System.out.println("Unexpected exception in AutotuneDispatcher: " + e);
                    e.printStackTrace();
                }
            }
        } while (!isStopped());
    }

    /**
     * Waits for the next complete set of data
     *
     * @return the new data set or null if a stop has been requested
     */
    synchronized private Data getData()
    {
        try
        {
            while (!stop && readings == null)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException expected)
                {
                }
            }
            return stop ? null : new Data(readings, exceptions, timestamps);
        }
        finally
        {
            readings = null;
            exceptions = null;
            timestamps = null;
        }
    }

    /**
     * Sets the stop flag.
     */
    private synchronized void setStopped()
    {
        stop = true;
        notifyAll();
    }

    /**
     * Checks the stop flag.
     *
     * @return true if terminating the transfer thread.
     */
    private synchronized boolean isStopped()
    {
        return stop;
    }
}
