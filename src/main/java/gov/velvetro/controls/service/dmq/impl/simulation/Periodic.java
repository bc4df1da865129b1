/*
 * A Runnable whose getPeriod gives the delay and rate, in milliseconds, at which
 * SimulatedReadingJob schedules it.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

public interface Periodic extends Runnable {
    
    int getPeriod();
}
