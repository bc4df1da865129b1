/*
 * Callback for digital alarm data, delivered with request info, status, command index, timestamp
 * and collection context.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface DigitalAlarmCallback extends DaqDataCallback {
    void digitalAlarm(WhatDaq info, int status,
            int commandIndex, Date timeStamp, CollectionContext context, 
            Object alarmObject);

}
