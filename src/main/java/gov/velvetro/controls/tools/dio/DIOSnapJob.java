package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Runs snap (plot) requests with one callback per request and collects each result as SimpleData,
 * in request order.
 */
class DIOSnapJob {
	private SimpleData[]		   fermiData = null;
	private DIOSnapCallback[]      snapCallbacks = null;
	private FermiDataListener      userCallback = null;
	private DaqJob                 job;
	private boolean				   reArm = false;
	
	
	/**
	 * This constructor is used when doing Plot(i.e. a snap) requests.
	 */

	DIOSnapJob
		(
		DaqUser user,  CompoundSnapItem item
		)
	{
		// No re-arm and no user callback, so construction blocks until the job completes.
		this(user, item, false, null);
	}
	/**
	 * This constructor is used when doing Plot(i.e. a snap) requests.
	 * @param user User object under which the job runs
	 * @param item the snap requests to perform
	 * @param rearm passed to each snap request as its re-arm flag
	 * @param callback user callback object to call when the data is 
	 * returned; if set, the job is not waited for
	 */
	
	DIOSnapJob (DaqUser user,  CompoundSnapItem item, boolean rearm, FermiDataListener callback ) {		
		super();
		
		userCallback = callback;
		reArm = rearm;
		
		List         requests     = item.getPlotRequests();
		
		CompoundSnapItem	csi = new CompoundSnapItem();
		// Build the set of snap requests so that each has a separate callback.
		
        GenericPlotDisposition disposition  = null;
        // Callbacks are indexed in request order, which is also the order of fermiData.
        snapCallbacks      = new DIOSnapCallback[requests.size()];
        
        int i = 0;
            for( Iterator it = requests.iterator(); 
		    it.hasNext();) {

            SnapRequest		origReq = (SnapRequest)it.next();
            SnapRequest		snapReq = null;
	
		    // A fresh disposition per request keeps each callback tied to its own request.
		    disposition = new GenericPlotDisposition();
		    
            snapCallbacks[i] = new DIOSnapCallback(origReq.getDevice().getDeviceName());
	        disposition.establishCallback(snapCallbacks[i]);
	        i++;
	        // Rebuilt from the device name, trigger and scope, with this job's re-arm flag instead
	        // of the original's.
	        snapReq = new SnapRequest
	        	(
	        	   origReq.getDevice().getDeviceName(),
	        	   null,
                   origReq.getTrigger(),
                   origReq.getScope(),
                   disposition,
                   new ReArm(reArm)
	        	);
	        csi.addCompoundSnapItem(snapReq);
		        
		    }
		
		// The job runs inside the constructor.
		executeJob(user, csi);	
	}

	/**
	 * Callback data is converted from the analysis callback into a SimpleData object
	 * which this method returns.
	 * @return SimpleData from the request
	 */
	protected SimpleData[] getData()
	{
		return fermiData;
	}
	/**
	 * Since the job is created internally, this method will return an 
	 * object so then the user can cancel it when needed.
	 * @return job
	 */
	
	public DaqJob getJob() {
	    return job;
	}
	
	private void executeJob
    (
    DaqUser             user,
    CompoundSnapItem    item
    )
{
    // The DaqJobControl lets a caller cancel the job obtained through getJob.
    job     = new DaqJob
            (
            new AcceleratorSource(), new MonitorChangeDisposition(),
            item,   new OnceImmediateEvent(),   user,   new DaqJobControl()
            );
    PlotPoint[]             pp = null;

    AcnetException	e = null;

    // Allocated before starting, so getData never returns null. With a user callback, the entries
    // stay null.
    fermiData = new SimpleData[snapCallbacks.length];
    
    try
        {
            job.start();
            if (userCallback != null) {
                // With a user callback the job is not waited for; results go to that callback from
                // plotData.
                return;
            }

            job.waitForCompletion();
            
            for(int i = 0; i < snapCallbacks.length; i++) {
                // A request whose callback never fired yields an error SimpleData here, not null.
                fermiData[i] = snapCallbacks[i].getData();

            }
        }
        catch(RemoteException re)
        {
            // ACNET status for a server communication error
            e = new AcnetException(-4594, re);
            System.out.println("Remote Exception starting SnapShot job: " + re.getMessage());
        }
        catch(AcnetException ane)
        {
            e = ane;
            System.out.println("Acnet Exception starting SnapShot job: " + ane.getMessage());
        }


    // Any start error replaces all results with one error entry per request.
    if ( e != null )
    {
    		
		// We had an exception (due to error starting the job),
		// build a SimpleData object with the error in it and place it
		// in the array.
		int	i = 0;
		// item was built in the same order as snapCallbacks, so indexes line up with fermiData.
		for( Iterator it = item.getPlotRequests().iterator();
			      it.hasNext();)
		{
			SnapRequest	pr       = (SnapRequest)it.next();
            AcceleratorDevice  device   = new AcceleratorDevice(pr.getDevice().getDeviceName()); 
            fermiData[i++]        = device.buildFermiDataObject(
							false, 
							pr.getDevice(),
							e,
							new Date(),
							null,
							true );
		
			}
    }
}

/**
 * A special callback class for the GenericPlot routine.
 */
private class DIOSnapCallback implements PlotCallback

  {
      
  	protected DIOSnapCallback(String name) {
	    super();
        deviceName = name;
     
		}

	String deviceName;
	SimpleData fermiData = null;
	int		error = 0;
	boolean	callbackReceived = false;
    Object          objData = null;
    
	protected SimpleData getData() {
        
        // A new error object is built on every call until data arrives.
        if (!callbackReceived) {
        	// No data arrived for this request: build an AcnetException
        	// and return it as the result.
        	objData = new AcnetException(-5873);
        	fermiData    = new AcceleratorDevice(deviceName).buildFermiDataObject(false, //order
    													   null,   //device
    													   objData,  //ret_data
    													   new Date(),  //timestamp
    													   null,  //context
    													   true );  //dplot
        }
		return fermiData;
	}
	
	
	protected int getError() {
		return error;
	}
	

	/**
	 * readings.length drives the loop, not length. microsecs and nanosecs must be at least as long
	 * as readings.
	 */
	public void plotData
		(
		Object    requestInfo,
		Date      timestamp,
		CollectionContext  context,
		int       error,
		int       length,
		long[]    microsecs,
		short[]   nanosecs,
		double[]  readings
		)
	{
		callbackReceived = true;
		this.error = error;		
		// requestInfo must be the SnapRequest built for this callback; only its device name is
		// used.
		WhatDaq  device = ((SnapRequest)requestInfo).getDevice();
		AcceleratorDevice  daq = new AcceleratorDevice(device.getDeviceName());
	
		if(error == 0)
		{
		    final PlotPoint[]       pointArray  = new PlotPoint[readings.length];
	
		    for(int i = 0; i < readings.length; i++) {
		        pointArray[i]   = new PlotPoint
		            (
		            readings[i], microsecs[i], nanosecs[i]
		            );
		    }
	
		    objData = pointArray;
		}
		else
		{
		    objData = new AcnetException(error);
		}
	
		fermiData    = daq.buildFermiDataObject(false, //order
												   device,   //device
												   objData,  //ret_data
												   timestamp,  //timestamp
												   context,  //context
												   true );  //dplot
		
		// In asynchronous mode each result is forwarded on the thread that delivered plotData.
		if (userCallback != null) {
			userCallback.receiveFermiData(requestInfo, fermiData);
		}
	}
  }
}
