/*
 * Pool scheduler for client requests that takes all acquisition behaviour from
 * AcceleratorPoolScheduler and adds only a short description and its own statistics report.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.pool.DaqPool;

import java.io.Serializable;

public class ClientPoolScheduler extends AcceleratorPoolScheduler implements Serializable, Runnable {

	private static final long serialVersionUID = 1L;

	private static transient int numReportStatistics = 0;
	
	public ClientPoolScheduler (DaqUserInterface dui, DataSource source, DataSource altSource, DaqDataItem daqDataItem, DataEvent dataEvent, DaqWho who) {
		super(dui, source, altSource, daqDataItem, dataEvent, who);
	}
	
	/**
	 * Describes only the first pool: with three pools the result is "ClientPoolSched: 3 pools,
	 * including " followed by that pool, with one pool just the prefix and that pool, and with
	 * none only the prefix.
	 */
	public String toString() {
		String stringReturn = "ClientPoolSched: ";
		int pools;
		DaqPool pool;
		if (daqPools != null) {
			pools = daqPools.size();
			if( pools > 0) {
				pool = daqPools.get(0);
				if (pools > 1) {
					stringReturn += pools + " pools, including ";
				}
				stringReturn += pool.toString();
			}
		}
		return stringReturn;
	}
	
	/**
	 * Counts the call and returns only the heading, because this class keeps no other counters.
	 */
	public static String reportStatistics() {
		
		numReportStatistics++;
		StringBuffer statisticsReturn = new StringBuffer();
		statisticsReturn.append("\r\nClientPoolScheduler statistics:");
		return statisticsReturn.toString();
	}

}
