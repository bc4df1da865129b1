/*
 * Receives objects sent over RMI for a DaqJob and passes them to a user callback, taken from the
 * job's item or, failing that, from its disposition. The constructor exports this object and
 * registers it as a job-completing observer. When jobCompleting fires, the object unexports itself
 * and drops the user callback, so any object that still arrives is only logged.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;

import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;

public class ObjectEstablishCallback implements ObjectRMI, DaqJobCompleting, 
CallbackFinish, Serializable 
{
	private static final long serialVersionUID = 1L;
	ObjectCallbackInterface userCallback=null;
			
	public ObjectEstablishCallback(DaqJob job)
	{
		// get the object callback interface object, if any, that contains the method objectCallback()
		
		if(job.getItem() instanceof ObjectCallbackInterface){
			userCallback=(ObjectCallbackInterface)job.getItem();
		}else if(job.getDisposition() instanceof ObjectCallbackInterface){
			userCallback=(ObjectCallbackInterface)job.getDisposition();
		}
		try
		{
			// Export and observer registration share one try block, so if export throws,
			// registration is skipped as well.
			UnicastRemoteObject.exportObject(this,0);
			job.addJobCompletingObserver( this);
		}
		catch(Exception e)
		{
			System.out.println("Cannot export ObjectEstablishCallback " + e);
		}
	} 
	
	public void jobComplete() 
	{
		// nothing to do here; cleanup happens in jobCompleting
	}
	
	public void ping() {}    // do nothing
	
	public void jobCompleting(DaqJob job, int daqJobStatus) 
	{
		callbackFinish();
		userCallback=null;
	}
	
      public void callbackFinish()
    {
    	try
    	{
    		UnicastRemoteObject.unexportObject(this,true);
    	}
        catch(Exception e)
        {
        	System.out.println("Cannot unexport ObjectEstablishCallback " + e);
        }
    }
	

	public void objectCallbackRMI(ObjectRMIObject objectArg) 
	{
		if(userCallback==null){
			System.out.println("Null userCallback in ObjectEstablishCallback");
			return;
		}
		// A holder is unwrapped so the user callback receives the plain String, Exception or
		// ClientReport array rather than the wrapper.
		if(objectArg instanceof ObjectRMIObjectHolder){
			ObjectRMIObjectHolder holder= (ObjectRMIObjectHolder)objectArg;
			userCallback.objectCallback(holder.getObjectRMIObject());
		}else{
			userCallback.objectCallback(objectArg);
		} 
	}
}
