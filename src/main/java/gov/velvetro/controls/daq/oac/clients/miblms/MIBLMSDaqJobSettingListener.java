/*
 * Package-private listener for successful settings, carrying units text and the callback's event,
 * index and size.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.EventListener;

interface MIBLMSDaqJobSettingListener extends EventListener {
    void handleDaqJobSetting(WhatDaq item, Date timestamp, DataEvent event,
                             Double value, String units,
                             Integer index, Integer size);
}
