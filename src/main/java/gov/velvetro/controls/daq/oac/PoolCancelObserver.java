/*
 * Callback, extending ClientDataObserver, handed a subscription pool together with the DataEvent
 * that cancels it.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.events.DataEvent;

import java.io.Serializable;
import java.util.List;

public interface PoolCancelObserver extends ClientDataObserver {

    int afterPoolCancel(List<Serializable> subscriptionPool, DataEvent cancelDataEvent);

}
