package gov.velvetro.controls.daq.bugs;

/**
 * A thread that keeps a processor busy for a while (to test how the engine's threads share the
 * processors), then sets done.
 */
class EatCpu extends Thread {
    /** Rounds of work; each is a million additions. */
    static final int ROUNDS = 2000;

    volatile boolean done = false;
    private long sum = 0;

    public void run() {
        for (int round = 0; round < ROUNDS; round++) {
            for (int i = 0; i < 1000000; i++)
                sum += i ^ round;
        }
        System.out.println("EatCpu " + getName() + " done, " + sum);
        done = true;
    }
}
