/*
 * Thread that starts two EatCpu threads, then wakes each second and prints a line until both have
 * set done; if a sleep is interrupted, it prints that and keeps polling.
 */
package gov.velvetro.controls.daq.bugs;

class Startup extends Thread {
    public void run() {
        EatCpu t1 = new EatCpu();
        EatCpu t2 = new EatCpu();

        t1.start();
        t2.start();

        while (!t1.done || !t2.done) {
            try {
                sleep(1000);
                System.out.println("TTest, wake from thread sleep");
            } catch (Exception e) {
                 System.out.println("TTest, Thread sleep interrupted: " + e);
            }
        }

    }
}
