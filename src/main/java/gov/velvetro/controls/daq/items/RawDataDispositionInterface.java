/*
 * Receiver that RawDataItem.objectCallback calls, when one is registered, with each reading
 * unpacked from the item's content vector.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.context.CollectionContext;

import java.util.Date;

public interface RawDataDispositionInterface 
{
	public void RawDataUpdate ( WhatDaq whatDaq, int refID, int error,
			                 	int offset, byte[] data, Date timeStamp,
			                 	CollectionContext context, boolean isChanged);
}
