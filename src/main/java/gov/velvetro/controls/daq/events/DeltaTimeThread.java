package gov.velvetro.controls.daq.events;

import java.util.Date;

/**
 * Runs one observer of a DeltaTimeEvent: waits for the event's start time, then updates the
 * observer once (one-shot event) or every period until the stop time (repetitive event). The
 * reply is a new DeltaTimeEvent stamped with the time of the update. Clearing observer or
 * interrupting the thread stops it; it then takes itself off the event's list.
 */
class DeltaTimeThread extends Thread {
    public static boolean doThreadMonitor = false;

    volatile DataEventObserver observer;
    final DeltaTimeEvent request;
    /** When the thread was made, in milliseconds. */
    final long start;
    private ThreadMonitor tm = null;

    DeltaTimeThread(DataEventObserver observer, DeltaTimeEvent request) {
        super("DeltaTimeThread");
        setDaemon(true);
        this.observer = observer;
        this.request = request;
        this.start = System.currentTimeMillis();
    }

    /** Sleeps until the time; false when interrupted or the observer is gone. */
    private boolean sleepUntil(long time) {
        long wait;
        while ((wait = time - System.currentTimeMillis()) > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                return false;
            }
            if (observer == null)
                return false;
        }
        return observer != null;
    }

    public void run() {
        if (doThreadMonitor)
            tm = new ThreadMonitor(getName());
        try {
            Date startTime = request.getStartTime();
            long next = startTime == null ? System.currentTimeMillis() : startTime.getTime();
            long period = request.getRepeatRate();
            Date stopTime = request.getStopTime();
            long stop = stopTime == null ? Long.MAX_VALUE : stopTime.getTime();
            while (!isInterrupted()) {
                if (!sleepUntil(next))
                    break;
                if (next > stop)
                    break;
                DataEventObserver obs;
                synchronized (this) {
                    obs = observer;
                }
                if (obs == null)
                    break;
                DeltaTimeEvent reply = new DeltaTimeEvent(period);
                reply.timestamp = new Date(next);
                if (tm != null)
                    tm.yieldCheck("DeltaTimeThread before update", obs, request);
                obs.update(request, reply);
                if (tm != null)
                    tm.yieldCheck("DeltaTimeThread after update", obs, request);
                if (!request.isRepetitive() || period <= 0)
                    break;
                next += period;
                // A late update skips the periods already past rather than running them all.
                long now = System.currentTimeMillis();
                if (next < now)
                    next += ((now - next) / period + 1) * period;
            }
        } finally {
            request.removeThread(this);
        }
    }
}
