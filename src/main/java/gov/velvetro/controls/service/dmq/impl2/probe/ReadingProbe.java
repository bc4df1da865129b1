/*
 * A self-running check. On construction it opens JOB_COUNT reading jobs of DEVICE_PER_JOB devices
 * each at READING_PERIOD ms, each with its own ReadingProbeCallback, and starts a once-a-second
 * Sampler. Each sample drains every callback, prints the interval's counts, and clears success if
 * anything is missing or erroneous, if the count falls outside the expected band, or if the time
 * skew is too large. dispose cancels the sampler, disposes the jobs and shuts down the scheduler,
 * and isSuccessful can be polled at any time.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("Duplicates")
class ReadingProbe extends AbstractProbe {

    public static final int JOB_COUNT = 10;
    public static final int DEVICE_PER_JOB = 10;
    public static final int READING_PERIOD = 67;

    private static final int SAMPLING_RATE = 1000;
    /**
     * Upper bound in ms on the absolute time skew of one interval.
     */
    private static final double MAX_TIME_SKEW = 2000;
    /**
     * Allowed relative deviation, 30 %, of the per-interval message count from its expected value.
     */
    private static final double COUNT_DEVIATION = 0.3;

    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

    private final Set<ReadingJob> jobs = new HashSet<>();
    private final Set<ReadingProbeCallback> callbacks = new HashSet<>();
    private final Set<Future> futures = new HashSet<>();

    /**
     * False until the first sample, which sets it true; any failed interval clears it, and after
     * that nothing sets it true again.
     */
    private boolean success;

    public ReadingProbe(DaqClient client) throws Exception {
        super(client);
        // Jobs start from the constructor, so a probe is live as soon as it exists.
        start();
    }

    private static String createRequest(int device) {
        return "z:cornucopia[" + device + "]@p," + READING_PERIOD;
    }

    /**
     * Every job gets the same DEVICE_PER_JOB requests, for devices 0 to 9.
     */
    private static Set<String> createRequests() {
        Set<String> requests = new HashSet<>();
        for (int i = 0; i < DEVICE_PER_JOB; i++)
            requests.add(createRequest(i));
        return requests;
    }

    private void start() throws Exception {
        println("\n*** READING TEST BEGINS ***\n");
        println("          JOB COUNT: " + JOB_COUNT);
        println("     DEVICE PER JOB: " + DEVICE_PER_JOB);
        println("     READING PERIOD: " + READING_PERIOD);
        for (int i = 0; i < JOB_COUNT; i++) {
            Set<String> requests = createRequests();

            ReadingProbeCallback callback = new ReadingProbeCallback();
            callbacks.add(callback);

            ReadingJob job = daq.createReadingJob(requests);
            job.addDataCallback(callback);

            jobs.add(job);
        }

        // The first sample comes one second after start, then one every second.
        futures.add(exec.scheduleAtFixedRate(new Sampler(), SAMPLING_RATE, SAMPLING_RATE, TimeUnit.MILLISECONDS));
    }

    private void stop() {
        for (Future future : futures)
            future.cancel(true);
        futures.clear();

        for(ReadingJob job : jobs)
            job.dispose();
        jobs.clear();

        callbacks.clear();

        println("\n*** READING TEST ENDS ***\n");
    }

    public boolean isSuccessful() {
        return success;
    }

    @Override
    public void dispose() {
        // The guard makes repeated dispose calls harmless; stop then cancels sampling before
        // disposing the jobs.
        if (isDisposed()) return;
        super.dispose();
        stop();
        exec.shutdownNow();
    }

    private class Sampler implements Runnable {

        /**
         * Expected messages per one-second interval across all jobs, in integer arithmetic:
         * 1000*10*10/67 = 1492. After truncation this gives a band of 1044 to 1939.
         */
        final int expCount = SAMPLING_RATE * DEVICE_PER_JOB * JOB_COUNT / READING_PERIOD;
        final int minCount = (int) (expCount * (1 - COUNT_DEVIATION));
        final int maxCount = (int) (expCount * (1 + COUNT_DEVIATION));

        boolean received;

        @Override
        public void run() {
            ReadingStatistics stat = new ReadingStatistics();
            for (ReadingProbeCallback callback : callbacks)
                stat.add(callback.collect());

            // received ensures success is set true only on the first run, so a later good interval
            // cannot undo an earlier failure.
            if (!received) {
                received = true;
                success = true;
            }

            double timeSkew = stat.getTimeSkew();

            printf("received: %4d; missing: %4d; errors: %4d; timeSkew: %6.1f;", stat.received, stat.missing, stat.errors, timeSkew);

            // Any one of these conditions marks the interval with (!) and fails the probe.
            if (stat.missing != 0 ||
                    stat.errors != 0 ||
                    stat.received < minCount ||
                    stat.received > maxCount ||
                    Math.abs(timeSkew) > MAX_TIME_SKEW) {
                println(" (!)");
                success = false;
            } else
                println();
        }
    }

    public static void main(String[] args) throws Exception {
        // Logs in before the client is built; the probe then runs until the process ends, since
        // nothing disposes it here.
        KerberosLoginContext.getInstance().login();
        new ReadingProbe(new DaqClient());
    }
}
