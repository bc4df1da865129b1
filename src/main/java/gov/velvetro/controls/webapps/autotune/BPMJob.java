package gov.velvetro.controls.webapps.autotune;

public interface BPMJob
{

    /** Stops the data acquisition */
    void stopDaq();
}
