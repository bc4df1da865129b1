/*
 * Runs an unattended reading test against a DaqClient as soon as it is constructed: ten jobs of
 * ten devices each are read at a 67 ms period. Once per second a Sampler drains all callbacks,
 * prints one line of counts and judges that interval. isSuccessful is false until the first
 * sample, true after it, and false for good once any interval fails. dispose returns early when
 * isDisposed reports true; otherwise it stops the sampler, disposes the jobs and shuts the
 * executor down.
 */
package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class ReadingProbe extends AbstractProbe {
    public static final int JOB_COUNT = 10;
    public static final int DEVICE_PER_JOB = 10;
    public static final int READING_PERIOD = 67; // prime number

    private static final int SAMPLING_RATE = 1000;
    /**
     * An interval fails if its absolute skew exceeds 2000, or if its received count is more than
     * 30% away from the expected count.
     */
    private static final double MAX_TIME_SKEW = 2000.0;
    private static final double COUNT_DEVIATION = 0.3;

    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

    private final Set<ReadingJob> jobs = new HashSet<>();
    private final Set<ReadingProbeCallback> callbacks = new HashSet<>();
    private final Set<Future> futures = new HashSet<>();

    private boolean success;

    /**
     * The test starts inside the constructor, so jobs are already live when the caller gets the
     * object.
     */
    public ReadingProbe(DaqClient daq) throws Exception {
        super(daq);
        start();
    }

    private static String createRequest(int deviceIndex) {
        StringBuilder sb = new StringBuilder();
        sb.append("z:cornucopia");
        sb.append('[').append(deviceIndex).append(']');
        sb.append("@p,").append(READING_PERIOD);
        return sb.toString();
    }

    private static Set<String> createRequests() {
        Set<String> requests = new HashSet<>();
        for (int deviceIndex = 0; deviceIndex < DEVICE_PER_JOB; deviceIndex++) {
            requests.add(createRequest(deviceIndex));
        }
        return requests;
    }

    private void start() throws Exception {
        println("\n*** READING TEST BEGINS ***\n");
        println("          JOB COUNT: " + JOB_COUNT);
        println("     DEVICE PER JOB: " + DEVICE_PER_JOB);
        println("     READING PERIOD: " + READING_PERIOD);

        // Every job reads the same ten devices, each through its own callback.
        for (int jobIndex = 0; jobIndex < JOB_COUNT; jobIndex++) {
            Set<String> requests = createRequests();
            ReadingProbeCallback callback = new ReadingProbeCallback();
            callbacks.add(callback);
            ReadingJob job = daq.createReadingJob(requests);
            job.addDataCallback(callback);
            jobs.add(job);
        }

        // Only one future is ever added; the set lets stop cancel whatever is scheduled.
        futures.add(exec.scheduleAtFixedRate(new Sampler(),
                SAMPLING_RATE, SAMPLING_RATE, TimeUnit.MILLISECONDS));
    }

    private void stop() {
        for (Future future : futures) {
            future.cancel(true);
        }
        futures.clear();

        for (ReadingJob job : jobs) {
            job.dispose();
        }
        jobs.clear();

        callbacks.clear();

        println("\n*** READING TEST ENDS ***\n");
    }

    public boolean isSuccessful() {
        return success;
    }

    /**
     * super.dispose runs before stop, and the isDisposed check turns repeat calls into no-ops.
     */
    public void dispose() {
        if (isDisposed()) {
            return;
        }

        super.dispose();

        stop();

        exec.shutdownNow();
    }

    private class Sampler implements Runnable {
        /**
         * Expected replies per interval are 10*10*1000/67 in integer arithmetic, which is 1492, so
         * the bounds are minCount 1044 and maxCount 1939.
         */
        final int expCount = JOB_COUNT * DEVICE_PER_JOB * SAMPLING_RATE / READING_PERIOD;
        final int minCount = (int)(expCount - expCount  * COUNT_DEVIATION);
        final int maxCount = (int)(expCount + expCount  * COUNT_DEVIATION);

        boolean received;

        public void run() {
            ReadingStatistics statistics = new ReadingStatistics();

            for (ReadingProbeCallback callback : callbacks) {
                statistics.add(callback.collect());
            }

            // The first run sets success; later runs can only clear it, so one bad interval fails
            // the whole test.
            if (!received) {
                received = true;
                success = true;
            }

            double timeSkew = statistics.getTimeSkew();

            printf("received: %4d; missing: %4d; errors: %4d; timeSkew: %6.1f;",
                    statistics.received, statistics.missing, statistics.errors, timeSkew);

            // Missing or error replies, a count outside the bounds or excessive skew mark the
            // printed line with (!).
            if (statistics.missing != 0 || statistics.errors != 0
                    || statistics.received < minCount || statistics.received > maxCount
                    || Math.abs(timeSkew) > MAX_TIME_SKEW) {
                println(" (!)");
                success = false;
            } else {
                println();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Logs in before the client is created.
        KerberosLoginContext.getInstance().login();
        new ReadingProbe(new DaqClient());
    }
}
