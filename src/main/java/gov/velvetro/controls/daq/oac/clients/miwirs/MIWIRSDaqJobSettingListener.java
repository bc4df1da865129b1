/*
 * Receives status-0 settings from MIWIRSDaqJobCallback in the same shape as the reading listener.
 * The interface has package access, so only code in this package can name or implement it.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.EventListener;

interface MIWIRSDaqJobSettingListener extends EventListener {
    void handleDaqJobSetting(final WhatDaq what,
            final Date bpmTime,
            final DataEvent context,
            final Double values,
            final String units,
            final Integer index,
            final Integer size);
}
