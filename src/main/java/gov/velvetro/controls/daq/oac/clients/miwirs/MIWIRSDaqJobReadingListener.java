/*
 * Receives status-0 readings from MIWIRSDaqJobCallback as a boxed Double with units, plus that
 * callback's stored event, index and size, all null when it was built without arguments.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.EventListener;

public interface MIWIRSDaqJobReadingListener extends EventListener {
    void handleDaqJobReading(final WhatDaq what,
            final Date bpmTime,
            final DataEvent context,
            final Double values,
            final String units,
            final Integer index,
            final Integer size);
}
