package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.service.dmq.DaqClient;

/**
 * Base of the self-running probes: holds the DAQ client the probe drives, its disposed state, and
 * the console output the probes report each step with. The client stays open after dispose(): it
 * belongs to whoever created it.
 */
abstract class AbstractProbe implements Probe {

    protected final DaqClient daq;

    private volatile boolean disposed;

    protected AbstractProbe(DaqClient daq) {
        this.daq = daq;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Marks the probe disposed; subclasses stop their jobs after calling this.
     */
    public void dispose() {
        disposed = true;
    }

    protected void println() {
        System.out.println();
    }

    protected void println(String line) {
        System.out.println(line);
    }

    protected void printf(String format, Object... args) {
        System.out.printf(format, args);
    }
}
