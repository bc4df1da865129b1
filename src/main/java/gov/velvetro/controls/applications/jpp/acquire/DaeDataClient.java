/*
 * Drives reads and writes through the DAQ library while the framework's DAE connection is up.
 * Connection status callbacks call setReady, which starts or stops acquisition in the base class;
 * that in turn calls startJob or stopJob once per registered consumer. Each read job covers only
 * the consumer's tags whose property index is in DP. Writes build a one-shot setting job and run
 * it on a separate thread. The shared user and control objects are passed to every job, read or
 * write.
 */
package gov.velvetro.controls.applications.jpp.acquire;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.ModelSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.Setting;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Class implements DAE data client
 */

public class DaeDataClient extends AbstractDataClient implements DaeConnectionListener { 


	/**
	 * Holds 12, 13, 4 and 1, the same values as DataTag's PI_RDB, PI_SBK, PI_STAT and PI_ALARM;
	 * PI_CTRL (3) is left out, so control tags are never read, though setData can write them.
	 */
	private static final Set<Integer> DP = new HashSet();
	
	static {
				// Property indices read by the acquisition jobs; 1 is for an analog alarm
		
		DP.add(new Integer(12));
		DP.add(new Integer(13));
		
		DP.add(new Integer(4));
		
		DP.add(new Integer(1));
		
	}
	
	private AbstractDaeSupport	daeSupport = null;
	private DataEvent         event      = null;
	private DaqJobControl			control		= null;
	
	/**
	 * Only the most recently started read job; the per-consumer jobs are kept in the base class's
	 * jobList.
	 */
	private DaqJob         	job     	= null;
	private DaqUser        	user    	= null;

	public void init () {
		// super.init runs while daeSupport is still null; at that point its setReady(false) has
		// nothing to stop because acquisition has not started yet.
		super.init();
		
		daeSupport = ApplicationManager.getDaeSupport();
		// The listener is registered before connect(), so status changes raised while connecting
		// reach daeStatusChange.
		daeSupport.addDaeConnectionListener(this);
		daeSupport.setEnabled(true);
		event		  = new DefaultDataEvent();
		control = new DaqJobControl();
		
		try {
			daeSupport.connect();
		} catch (Exception ex) {
			// A failed connect is reported through setFailed, which marks this client not ready
			// and failed with the manager.
			daeException(ex);
		}
	}

	public void destroy () {
		// The base destroy stops acquisition first, while daeSupport is still available;
		// disconnect errors are then ignored so cleanup always finishes.
		super.destroy();
		
		if (daeSupport!=null) {
			daeSupport.removeDaeConnectionListener(this);
			daeSupport.setEnabled(false);
			try {
				daeSupport.disconnect();
			} catch (Exception e) {
			}
			daeSupport = null;
		}
		
		event = null;
		control = null;
	}
	
	public void daeException (Exception ex) {
		setFailed(ex);
	}
  	
	public void settingsLockChange (boolean islocked) {
		// A settings lock maps to the opposite writable state: locked means not writable.
		notifyIsWritable(!islocked);
	}
  	
	public void daeStatusChange (short oldStatus,short newStatus) {
		// Only crossings into or out of status 2 matter: 1→2 starts acquisition, 2→3 stops it, and
		// 1→3 does nothing.
		if (oldStatus==newStatus) return;
		
		if (newStatus==2) {
			setReady(true);
		} else {
			if (oldStatus==2) setReady(false);
		}
	}
	
	synchronized boolean startAcquisition () {
		// The working check comes first so the DAQ user is fetched only when the base class will
		// actually start jobs; user must be set before then because startJob passes it to each
		// DaqJob.
		if (super.isWorking()) return false;
		user = (DaqUser) daeSupport.getDaqUser();
		return super.startAcquisition();
	}
	
	synchronized boolean stopAcquisition () {
		// DaqUser.disconnectAll runs only after the base class has stopped every job, and only if
		// a user was obtained.
		if (super.stopAcquisition()) {
			if (user!=null) {
						// Disconnect now
				
				DaqUser.disconnectAll();
				user = null;
			}
			return true;
		} else {
			return false;
		}
	}
	
	Object startJob (DataConsumer c) {
		log.fine("Start reading job: " + c.getPageName());
		
		try {
			DataSource		src	= null;
			
			// A redirected consumer reads from a model source on its node; otherwise it reads from
			// the accelerator.
			if (!c.getRedirection().isRedirect()) { 
				src	= new AcceleratorSource();
			} else {
				src = new ModelSource(c.getRedirection().getNode());
			}
			
			JPPDisposition			disp	= new JPPDisposition(c);
			
			Vector devices= new Vector();
			
			for (Iterator it = c.getDevices().iterator();it.hasNext();) {
				DataTag t = (DataTag) it.next();
				
				if (!DP.contains(new Integer(t.getPi()))) continue;
				
				devices.add(new AcceleratorDevice(t.getDi(),t.getPi(),t.getAi()));
			}
			
			// If no tag passes the DP filter, null is returned and no job runs, so the consumer
			// keeps a null entry in jobList.
			if (devices.size()<=0) {
				return null;
			}
			
			job = new DaqJob(src,new DelegatingCallbackDisposition (disp,true),new AcceleratorDevicesItem(devices),event,user,control);
			job.start();
		} catch (Exception ex) {
			// On any failure the error is logged and reported through setFailed; returning null
			// leaves the consumer without a job.
			log.log(Level.WARNING,"Error starting job",ex);
			daeException(ex);
			return null;
		}
		
		return job;
	}
	
	void stopJob (DataConsumer c,Object o) {
		log.fine("Stop reading job: " + c.getPageName());
		
		try { 
			// A null job, from a consumer with no readable tags or a failed start, is skipped.
			if (o!=null) ((DaqJob)o).stop();
			o = null;
		} catch (Exception e) {
			log.log(Level.WARNING,"Error stopping job",e);
			daeException(e);
		}
	}
	
	public String toString () {
		return "DAE data client";
	}
	
		
	public synchronized void setData (DataConsumer consumer,DataTag tag,Object newValue) throws Exception {
	
	log.fine("Preparing setting job");
	
		AcceleratorDisposition disposition = null;
		
		if (!consumer.getRedirection().isRedirect()) {
			disposition =new AcceleratorDisposition();
		} else {
			disposition = new ModelDisposition(consumer.getRedirection().getNode());
		}
		
		Setting			 setting    = null;
		// The setting depends on the property index. For 1, a Boolean is inverted into the alarm's
		// active status, so true makes it inactive. For 3, the value must be an Integer. For 13,
		// the consumer's unit index picks the conversion: 0 passes the number as a double, 1
		// converts the double with pdpucu, and 2 converts the int with pdudcu. Any other index or
		// unit leaves setting null. A value of the wrong type throws ClassCastException to the
		// caller.
		switch (tag.getPi()) {
			case 1  :
				setting = new AnalogAlarmScaling ();
				((AnalogAlarmScaling)setting).setActiveStatus(!(Boolean)newValue);
				break;
				
			case 3  :
				setting = new SettingHolder ((Integer)newValue);
				break;
				
			case 13 :
				switch (consumer.getUnitIndex()) {
					case 0 : setting = new SettingHolder(new Double( ( (Number)newValue).doubleValue()));break;
					case 1 : 
						
						ReadSetScaling	scaling	= new ReadSetScaling(tag.getDi(),tag.getPi());
						setting = new SettingHolder(new Double(scaling.pdpucu( ((Number)newValue).doubleValue())));
						break;
					case 2 :
						scaling	= new ReadSetScaling(tag.getDi(),tag.getPi());
						setting = new SettingHolder(new Double(scaling.pdudcu(((Number)newValue).intValue())));
						break;
				}
				
				break;
		}
		
		if (setting!=null) {
			
			log.fine("Starting setting job");
			
			AcceleratorDevice ad = new AcceleratorDevice(tag.getDi(),tag.getPi(),0,0,setting);
			
			ad.setArrayElement(tag.getAi());
			
			AcceleratorDevicesItem data = new AcceleratorDevicesItem();
			
			data.addDevice(ad);
			
			DaqJob job = new DaqJob(new UserSettingSource(),disposition,data,new OnceImmediateEvent(),this.user,this.control);
			
			// The job runs on its own thread because waitForCompletion blocks; setData returns as
			// soon as the job is queued.
			new Thread (new SettingTask(job,consumer)).start();
		} else {
			
			log.fine("Setting job not created");
		}
	}
	
	
	class SettingTask implements Runnable {
		
		private DaqJob 			job 	= null;
		private DataConsumer cons	= null;
		
		SettingTask (DaqJob j,DataConsumer c) {
			job = j;
			cons = c;
		}
		
		public void run () {
			try {
				job.start();
				job.waitForCompletion();
				// updateStopped is called only after the write completes; a failure skips it and
				// is only logged, not reported to the manager.
				cons.updateStopped();
				log.finest("Setting job completed");
			} catch (Exception ex) {
				log.log(Level.WARNING,"Setting failed",ex);
			}
		}
	}
}
