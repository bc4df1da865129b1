/*
 * Callback, extending ClientDataObserver, handed a subscription pool, a DataEvent and the array of
 * WhatDaq device requests; it returns an int.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.List;

public interface PoolUpdateObserver extends ClientDataObserver {

    int beforePoolUpdate(List<Serializable> subscriptionPool, DataEvent preDataEvent, WhatDaq[] deviceRequest);

}
