/*
 * Relays plot data that arrives through RMI to a local PlotCallback, passing along the request
 * object given at construction. The constructor exports the object so remote callers can reach it,
 * and plotFinish unexports it. Export and unexport failures are only printed.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.PlotCallback;

import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

public class PlotEstablishCallback implements PlotReceiveInterface, Serializable {

	private static final long serialVersionUID = 1L;

	PlotCallback plotCallback;
	Object plotRequest;
	
	/**
	 * Stores the request and callback and exports this object for RMI.
	 */	
	public PlotEstablishCallback(Object plotRequest, PlotCallback plotCallback){
		this.plotRequest = plotRequest;
		this.plotCallback = plotCallback;
		
		try {
			// Port 0 lets RMI pick any free port.
			UnicastRemoteObject.exportObject(this,0);
		}
		catch (Exception e) {
			System.out.println("Cannot export PlotEstablishCallback " + e);
		};

	}

	public void plotReceive(Date timestamp, CollectionContext sourceContext, int elementNumber, int valueCount, long seqNumber[], short[] indexArray,
			                    double[] values)
	{
		try{
		 // Callback exceptions are printed and swallowed, so they never reach the remote caller.
		 plotCallback.plotData(plotRequest, timestamp, sourceContext, elementNumber, valueCount, seqNumber, indexArray, values);

		} catch (Exception e) {
			System.out.println("PlotEstablishCallback, plotData exception "+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * The empty body is enough, because a successful remote call is itself the timeout check.
	 */
	public void plotPing(){
		
	}
	
	/**
	 * Unexports this object from RMI.
	 */
	public void plotFinish() {
		try {
			// Passing true forces the unexport even while calls are in progress.
			UnicastRemoteObject.unexportObject(this,true);
		}
		catch (Exception e) {
			System.out.println("Cannot unexport PlotEstablishCallback " + e);
		}
	}

}
