/*
 * Declares one method whose parameters match the public GenericRMITransfer constructor field for
 * field and in the same order, so an implementer can build a transfer directly from them.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface QueueRMI  {
    void queueRMI(int property, WhatDaq device, int whatDaqId, int callbackIndex,
            int element, int error, Date timestamp,
            CollectionContext collectionContext, GenericRMITransferValue post,
            Exception exception);
}
