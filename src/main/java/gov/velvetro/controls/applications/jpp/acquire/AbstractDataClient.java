package gov.velvetro.controls.applications.jpp.acquire;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * An abstract class provides data acquisition tools to any derived class.
 * It also initializes some internal variables and methods to simplify came
 * of derived classes or to provide the same semantics. Any derived class
 * should:
 * <ul>
 * <li>Call methods of Object interface defined by this class
 * <li>Call methods of DataClient interface defined by this class (if not overriden)
 * <br>&nbsp;
 * <li>Call methods of this class</li>
 * </ul>
 */

public abstract class AbstractDataClient implements DataClient {

	final Logger log = Logger.getLogger("gov.velvetro.controls.applications.jpp.acquire");

	/**
	 * Reference to owner (DataManager)
	 */

	private DataManager owner = null;

	/**
	 * true the acquisition is working
	 */

	private boolean working = false;
	
	/**
	 * The HashMap associated each data consumer with the corresponding job
	 */
	
	protected HashMap<DataConsumer,Object> jobList = new HashMap<DataConsumer,Object>();
	
	/**
	 * Collection of objects that are blocking the owner and both 
	 * change-writable and writable flag.
	 */
	
	private HashSet<Object> waitingList = new HashSet<Object> ();


  /**
   * Order matters: writable is dropped and readiness cleared first, which stops any running
   * acquisition. Then the job map is synced with the owner's tables and every blocker is cleared.
   */
  public void init () {
  	notifyIsWritable(false);
  	setReady(false);
		considerTasks();
		notifyIsWaiting(null,false);
	}
	
		
	public void setOwner (DataManager newOwner) {
		this.owner = newOwner;
	}
	/**
	 * Return owner
	 */

	public DataManager getOwner () {
		return owner;
	}
	
	/**
	 * Readiness is dropped while the owner is still set, so the manager is told and running jobs
	 * are stopped. Only then are the map and owner cleared.
	 */
	public void destroy () {
		notifyIsWaiting(null,false);
		notifyIsWritable(false);
		setReady(false);
		jobList.clear();
		owner = null;
	}
	
	/**
	 * Reconciles jobList with the owner's tables. New tables get a started job while working, or a
	 * null placeholder otherwise. Tables no longer listed are dropped, and their job is stopped if
	 * working.
	 */
	public synchronized void considerTasks () {
	 if (owner==null) return;
	 Collection tables = owner.getTables();
	 
	 for (Iterator iterator=tables.iterator();iterator.hasNext();) {
	 	DataConsumer c = (DataConsumer) iterator.next();
	 	
	 	if (!jobList.containsKey(c)) {
	 		if (working) {
	 			jobList.put(c,startJob(c));
	 		} else {
	 			jobList.put(c,null);
	 		}
	 	}
	 }
	 
	 // Iterates over a copy of the keys because entries are removed inside the loop.
	 for (Iterator  iterator = new HashSet<DataConsumer>(jobList.keySet()).iterator();iterator.hasNext();) {
	 	
	 	DataConsumer c = (DataConsumer) iterator.next();
	 	if (!tables.contains(c)) {
	 		if (working) stopJob(c,jobList.get(c));
	 		jobList.remove(c);
	 	}
	 }
	
	}

	/**
	 * The owner is told first. Acquisition then starts or stops only when the new value differs
	 * from the working state, so repeated calls do nothing here.
	 */
	void setReady(boolean data) {
		if (owner!=null) {
			owner.setDataClientReady(this,data);
		}
	
		boolean working = this.isWorking();
	
		if(data && !working) {
			startAcquisition();
		} else {
			if (!data && working) {
				stopAcquisition(); 
			}
		}
	}

	/**
	 * Notify the manager the a semi-fatal error occurred
	 */

	void setFailed (Exception e) {
		if (owner!=null) {
			owner.setDataClientReady(this,false);
			owner.setDataClientFailed(this,e);
		}
	}

	/**
	 * Notify wthe manager that the acquisition has been started.
	 * Any class that uses this method should use this method to
	 * maintain the internal state.
	 */

	void setWorking (boolean flag) {
		working = flag;
	}

	/**
	 * Return true if the acquisition has been started.
	 */

	public boolean isWorking () {
		return working;
	}

	/**
	 * Restarts every known table's job. A leftover job is stopped before it is replaced. Returns
	 * false if already working.
	 */
	synchronized boolean startAcquisition () {
		if (working) return false;
		log.fine("Starting " + toString());

		setWorking(true);
		
		for (Iterator iterator = new HashSet<DataConsumer>(jobList.keySet()).iterator();iterator.hasNext();) {
			
			DataConsumer dc =  (DataConsumer) iterator.next();
			
			Object job =  jobList.get (dc);
			if (job!=null) stopJob(dc,job);
			
			jobList.put (dc,startJob(dc));
		}
		return true;
	}

	/**
	 * Stops every job but keeps each table as a key with a null job, so the next start recreates
	 * them.
	 */
	synchronized boolean stopAcquisition () {
		
		if (!working) return false;
		log.fine("Stopping " + toString());

		setWorking(false);

		for (Iterator iterator = new HashSet<DataConsumer>(jobList.keySet()).iterator();iterator.hasNext();) {
			
			DataConsumer dc =  (DataConsumer) iterator.next();

			stopJob(dc,jobList.get(dc));
			jobList.put(dc,null);
		}
		
		return true;
	}

	/**
	 * May return null. stopJob later receives exactly this value, null included.
	 */
	abstract Object startJob(DataConsumer consumer);
	abstract void stopJob(DataConsumer consumer,Object job);

	void notifyIsWritable (boolean isit) {
		if (owner!=null) owner.setWritable(isit);
	}
	
	/**
	 * A null blocker with false clears all blockers, and a null blocker with true is ignored. The
	 * owner sees waiting while at least one blocker remains.
	 */
	synchronized void notifyIsWaiting  (Object blockingObject,boolean isit) {
		if (isit) {
			if (blockingObject!=null) waitingList.add(blockingObject);
		} else {
			if (blockingObject!=null) waitingList.remove(blockingObject);
			else waitingList.clear();
		}
		
		if (owner!=null) {
			owner.setWaiting(!waitingList.isEmpty());
		}
	}
	
	/**
	 * Restart jobs
	 */

	public synchronized void restartJobs () {
	 if (owner==null) return;
	 
	 for (Iterator  it = new HashSet<DataConsumer>(jobList.keySet()).iterator();it.hasNext();) {
	 	
	 	DataConsumer c = (DataConsumer) it.next();
	 	if (working) stopJob(c,jobList.get(c));
	 	jobList.remove(c);
	 }
	 
	 for (Iterator  it = owner.getTables().iterator();it.hasNext();) {
	 	
	 	DataConsumer c = (DataConsumer) it.next();
	 	
	 	if (!jobList.containsKey(c)) {
	 		if (working) {
	 			jobList.put(c,startJob(c));	 			
	 		} else {
	 			jobList.put(c,null);
	 		}
	 	}
	 }
	}

}
