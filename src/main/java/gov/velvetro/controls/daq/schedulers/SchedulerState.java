/*
 * Callbacks for a DataScheduler starting, ending or canceling, with status.
 */
package gov.velvetro.controls.daq.schedulers;

public interface SchedulerState {

    public void schedulerBegin(DataScheduler scheduler);

    public void schedulerEnd(int status);

    public void schedulerCanceling(boolean canceling, int status);
}
