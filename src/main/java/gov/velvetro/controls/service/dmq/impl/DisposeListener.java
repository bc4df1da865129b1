package gov.velvetro.controls.service.dmq.impl;

/**
 * A notification callback interface reporting the start and the end of a
 * dispose operation.
 *
 */
public interface DisposeListener
{
    /**
     * This callback will be issued when the dispose operation starts
     */
    void disposeStarted();

    /**
     * This callback will be issued when the dispose operation has ended
     */
    void disposeEnded();
}
