/*
 * Volatile flag shared across threads, so a scan loop sees an abort that another thread sets.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control;

public class ScanAbort {
    private volatile boolean abortScan = false;

    public boolean isAborted() {
        return abortScan;
    }

    public void setScanAbort() {
        abortScan = true;
    }

    public void resetAbort() {
        abortScan = false;
    }
}
