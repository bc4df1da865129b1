/*
 * Declares what a MIEFFSDaqJobCallback reports outside normal data: errors with a nonzero status,
 * restarts, restart failures, connection loss and recovery, and job completion.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.EventListener;

public interface MIEFFSDaqJobControlListener extends EventListener {
	public void handleDaqJobError(WhatDaq daq, Integer errorCode);
	public void handleDaqJobRestarted();
	public void handleDaqJobRestartFailed(Throwable throwable);
	public void handleDaqJobConnectionLost();
	public void handleDaqJobConnectionReestablished();
	public void handleDaqJobCompleted();
}
