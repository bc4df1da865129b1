/*
 * Receives successful readings, with units text and the callback's event, index and size.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.EventListener;

public interface MIBLMSDaqJobReadingListener extends EventListener {
    /**
     * The event, index and size are null when the callback was built without them.
     */
    void handleDaqJobReading(WhatDaq item, Date timestamp, DataEvent event,
                             Double value, String units,
                             Integer index, Integer size);
}
