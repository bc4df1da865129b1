/*
 * Declares the ACNET operations a scheduler client exposes: sending a USM message, sending a
 * request with timeout, multi-reply and append options plus a client tag, and cancelling by mid;
 * each may throw AcnetException or RemoteException.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;

public interface AcnetClientInterface extends DataSchedulerInterface
{
	public void acnetSendUSM(String remoteNode, String remoteTask, AcnetMessage request) throws AcnetException,
	        RemoteException;

	public void acnetSendRequest(String remoteNode, String remoteTask, AcnetMessage request, int timeoutMillis,
            boolean sendMulti, boolean appendMid, boolean appendRn, int clientTag) throws AcnetException,
            RemoteException;
	
	void acnetCancelRequest(int mid) throws AcnetException, RemoteException;
}
