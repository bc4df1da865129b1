/*
 * Receives logger plot points as time-sorted arrays whose entries pair by position.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;

import java.util.Date;
import java.util.EventListener;

public interface MIBLMSDaqJobDataLoggerListener extends EventListener {
    void handleDaqJobLoggerData(DataLoggerPlotRequest source,
                                Date[] times, Double[] values);
}
