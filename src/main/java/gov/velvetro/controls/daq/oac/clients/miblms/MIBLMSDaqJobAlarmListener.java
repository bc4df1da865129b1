/*
 * Receives analog and digital alarm results that MIBLMSDaqJobCallback forwards when the reported
 * error is zero.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.Date;
import java.util.EventListener;

public interface MIBLMSDaqJobAlarmListener extends EventListener {
    /**
     * The event, index and size come from the callback's constructor and are null if it used the
     * no-argument one.
     */
    void handleDaqJobAnalogAlarm(WhatDaq item, Date timestamp, DataEvent event,
                                 AnalogAlarmScaling scaling,
                                 Integer index, Integer size);

    /**
     * The scaling is the callback's alarm object, cast to DigitalAlarmScaling before this call.
     */
    void handleDaqJobDigitalAlarm(WhatDaq item, Date timestamp, DataEvent event,
                                  DigitalAlarmScaling scaling,
                                  Integer index, Integer size);
}
