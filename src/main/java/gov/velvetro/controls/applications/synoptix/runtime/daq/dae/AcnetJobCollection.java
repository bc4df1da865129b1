/*
 * Base for groups of DaqJob objects. A subclass fills jobs and implements start and stop using the
 * startJobs and stopJobs helpers.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataItem;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

abstract class AcnetJobCollection {
	private static final Logger log = Logger.getLogger(AcnetJobCollection.class.getName());
	
	final Set<DaqJob> jobs = new HashSet<DaqJob>();
	
	public abstract void start() throws Exception;
	public abstract void stop();

	/**
	 * The first exception from a job propagates, so jobs started before it stay running until the
	 * caller runs stopJobs.
	 */
	int startJobs() throws Exception {
		int	cnt = 0;
		for(DaqJob j: jobs) {
			j.start();
			cnt++;
		}
		return cnt;
	}
	
	/**
	 * Every job is counted, even one whose stop threw, so the result equals jobs.size(). Errors
	 * are logged and the loop continues.
	 */
	int stopJobs() {
		int	cnt = 0;
		for(DaqJob j: jobs) {
			try {
				if(j.stillExists()) {
					j.stop();
				}
				clearJob(j);
				cnt++;
			} catch(Throwable x) {
				log.throwing(this.getClass().getName(), "stopJobs", x);
				cnt++;
			} 
		}
		return cnt;
	}

	private void clearJob(DaqJob j) {
		DataItem di = j.getItem();
		if(di instanceof AcceleratorDevicesItem) {
			((AcceleratorDevicesItem )di).clear();
		}
	}
}
