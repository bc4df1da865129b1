/*
 * Entry point that starts a Startup thread and returns at once.
 */
package gov.velvetro.controls.daq.bugs;

public class TTest {
    public static void main(String[] argv) {
        Startup s = new Startup();

        s.start();

    }
}
