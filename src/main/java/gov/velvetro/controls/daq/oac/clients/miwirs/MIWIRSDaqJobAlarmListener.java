/*
 * Receives analog and digital alarm results that MIWIRSDaqJobCallback forwards only for status 0,
 * each tagged with the event, index and size that callback was built with.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.Date;
import java.util.EventListener;

public interface MIWIRSDaqJobAlarmListener extends EventListener {
    void handleDaqJobAnalogAlarm(final WhatDaq what,
            final Date bpmTime,
            final DataEvent context,
            final AnalogAlarmScaling values,
            final Integer index,
            final Integer size);

    /**
     * Any value of another type fails the caller's cast before this method is reached.
     */
    void handleDaqJobDigitalAlarm(final WhatDaq what,
            final Date bpmTime,
            final DataEvent context,
            final DigitalAlarmScaling values,
            final Integer index,
            final Integer size);
}
