/*
 * Serializable holder pairing a data scheduler with an array of job component strings, both in
 * public fields.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;

public class ActiveSchedulerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public DataSchedulerInterface scheduler;
	public String[] jobComponentStrings;
}
