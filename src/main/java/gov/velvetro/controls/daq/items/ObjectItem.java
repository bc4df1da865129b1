package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;

import java.io.Serializable;

/**
 * this class allows a user to call a function on
 * the server to perform some operation.
 * The server called function takes in a client-coded
 * argument object and returns a client-coded
 * result object.
 * This is all done using RMI.
 * 
 */
public abstract class ObjectItem extends DataItem implements Serializable {
	/**
	 * Fixed so serialized items stay readable across builds while the fields are unchanged.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * @param protocolVersionRequired protocol version passed to DataItem
	 */
	public ObjectItem(int protocolVersionRequired) {
		// The required protocol version is kept by DataItem. This class adds no state of its own.
		super(protocolVersionRequired);
	}

	/**
	 * process the request object in the specific derived class implementation.
	 * 
	 * @param objectScheduler ObjectScheduler instance
	 * @param objectRMI ObjectRMI instance
	 */
	public abstract void processRequest(ObjectScheduler objectScheduler,
			ObjectRMI objectRMI);

	/**
	 * cancels the request if it can.
	 * @param doInterrupt whether to interrupt the request
	 * @param requestInfo information identifying the request
	 * @return true if the request was canceled
	 */
	public abstract boolean cancelRequest(boolean doInterrupt, int requestInfo);
}
