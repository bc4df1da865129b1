package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;

/**
 * Interface for objects that wish to listen for output triggers.
 */
public interface OutputTrigger{
    /**
     * Called with the job, its data source and the event that triggered output.
     */
    public void outputTrigger(DaqJob daqJob, DataSource dataSource, DataEvent dataEvent);
}
