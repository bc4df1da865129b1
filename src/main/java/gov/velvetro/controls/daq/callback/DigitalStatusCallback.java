/*
 * Callback for digital status data; it takes the same arguments as the digital alarm callback,
 * with a status object last.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface DigitalStatusCallback extends DaqDataCallback {
    void digitalStatus(WhatDaq info, int status,
            int commandIndex, Date timeStamp, CollectionContext context, 
            Object statusObject);
}
