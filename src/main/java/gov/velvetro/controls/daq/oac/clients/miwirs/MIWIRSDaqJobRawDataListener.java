/*
 * Receives raw bytes that MIWIRSDaqJobCallback forwards for status 0, with the item, time and its
 * stored event, but no index or size.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.EventListener;

public interface MIWIRSDaqJobRawDataListener extends EventListener {
    void handleDaqJobRawData(final WhatDaq what,
            final Date bpmTime,
            final DataEvent context,
            final byte[] values);
}
