package gov.velvetro.controls.daq.datasource;

import java.util.Date;

/** Receives a named job result together with its time stamp.
 */
public interface OutputDispositionInterface {
    /**
     * Receives the result's name, its data and the time stamp that goes with it.
     */
    public void OutputTriggerResult(String resultName, Object resultData, Date timestamp);
}
