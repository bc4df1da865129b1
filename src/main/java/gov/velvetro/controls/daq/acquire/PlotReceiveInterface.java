package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.context.CollectionContext;

import java.rmi.ConnectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 *  This Interface describes the callback made to the User
 *  interface on a continuous acquire that is Plotting.
 */
public interface PlotReceiveInterface extends Remote {

	/**
	 *  plotReceive - delivers plot data to the callback object.
	 */
	public void plotReceive(Date timestamp, CollectionContext sourceContext, int elementNumber, int valueCount, long seqNumber[], short[] indexArray,
			                    double[] values)
			throws ConnectException,RemoteException;

	/**
	 *  plotPing - send this to the callback object to check for timeout
	 */
	public void plotPing()
			throws ConnectException,RemoteException;

}
