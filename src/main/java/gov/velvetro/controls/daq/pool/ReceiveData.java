package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

/** Receive data from a DaqPool
 * If status is -12543 --> timeout
 */
public interface ReceiveData {
/** Returned by a DaqPool to a requester 
 * @param daq  The request
 * @param id uniquely identifies the daq for the requester
 * @param status acnet status
 * @param count acnet count
 * @param dataArray byte array
 * @param dataTime reading time stamp
 * @param context collection context
 * @param finalReport is true if this is the final report for this request
 */

	public void receiveData(WhatDaq daq, int id, int status, int count, byte[] dataArray, Date dataTime, CollectionContext context, boolean finalReport);
}
