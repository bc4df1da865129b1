/*
 * Observer callback given a data event, client data, the requested item, an array offset and a
 * timestamp, returning an int result.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface BeforeReadObserver extends ClientDataObserver
{
    public int beforeReturningData( final DataEvent event, final OpenAccessClientData data,
                                    final WhatDaq requested, final int arrayOffset, final Date when );
}
