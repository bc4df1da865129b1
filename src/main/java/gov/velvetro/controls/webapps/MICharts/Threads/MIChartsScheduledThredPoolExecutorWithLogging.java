/*
 * Scheduled thread pool whose two periodic scheduling methods wrap each task, so a failure is
 * printed to standard error with its stack trace before the task stops; one-shot schedule and
 * execute are inherited unwrapped.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MIChartsScheduledThredPoolExecutorWithLogging extends ScheduledThreadPoolExecutor {
    public MIChartsScheduledThredPoolExecutorWithLogging(int corePoolSize) {
        super(corePoolSize);
    }

    public ScheduledFuture scheduleAtFixedRate(final Runnable command, final long initialDelay, final long period, final TimeUnit unit) {
        return super.scheduleAtFixedRate(wrapRunnable(command), initialDelay, period, unit);
    }

    public ScheduledFuture scheduleWithFixedDelay(final Runnable command, final long initialDelay, final long delay, final TimeUnit unit) {
        return super.scheduleWithFixedDelay(wrapRunnable(command), initialDelay, delay, unit);
    }

    private Runnable wrapRunnable(final Runnable command) {
        return new LogOnExceptionRunnable(command);
    }

    private class LogOnExceptionRunnable implements Runnable {
        private Runnable theRunnable;

        public LogOnExceptionRunnable(Runnable theRunnable) {
            super();
            this.theRunnable = theRunnable;
        }

        public void run() {
            try {
                theRunnable.run();
            } catch (final Throwable e) {
                System.err.println("Error in executing: " + theRunnable + ". It will no longer be run!");
                e.printStackTrace();
                // Rethrowing is what ends the task, since the executor suppresses later runs of a
                // periodic task once a run throws; wrapping in RuntimeException lets Errors leave
                // a plain Runnable too.
                throw new RuntimeException(e);
            }
        }
    }
}
