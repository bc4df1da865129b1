/*
 * Process-wide singleton that owns the active data client and the set of registered tables, and
 * publishes their state as bean property events. Tables added or removed here make the client
 * recompute its jobs through considerTasks. The client reports back through package-private calls
 * (setDataClientReady, setWritable, setWaiting, setDataClientFailed). A timer turns a waiting
 * state that lasts long enough into a "Waiting" event, so short waits are never announced.
 */
package gov.velvetro.controls.applications.jpp.acquire;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * The class defines a data manager.
 */

public class DataManager implements DaeConnectionListener {
	
	/**
	 * Initial index before any client is chosen; isClientEnabled returns false for it.
	 */
	public final static int CLIENT_VOID    = -1;
	
	/** DAQ data provider is set off */
	
	public final static int CLIENT_OFF			= 0;
	/** Use http for data upload */
	
	public final static int CLIENT_SERVLET	= 1;
	/** Use direct method (only for local applications */
	
	public final static int CLIENT_DAE			= 2;


	/**
	 * Milliseconds that waiting must last before the "Waiting" event fires.
	 */
	private final static int WAIT_WAIT = 2000;

	private static final String KEY_CLIENT = "jpp.data.client";
	
	/**
	 * Position in this list equals the client constant: 0 OFF, 1 Servlet, 2 DAE.
	 */
	private final static String[] CLIENT_NAMES = { 	"OFF",
													"Servlet",
													"DAE"};
	
	public static List<String> getAvailableClients () {
		return  Arrays.asList(CLIENT_NAMES);
	}

	private static final DataManager	sharedInstance	= new DataManager();

	/**
	 * Return Data Manager shared instance
	 */

	public static DataManager getSharedInstance () {
		return sharedInstance;
	}

	// Data members

	private final Logger     			log         = Logger.getLogger("gov.velvetro.controls.applications.jpp.acquire");

	private int		clientIndex	= CLIENT_VOID;
	private DataClient	client     	= null;
	private PropertyChangeSupport 		pcs;

	/**
	 * Property DataClientReady
	 */

	private boolean dataClientReady = false;

	private HashSet<DataConsumer> 	tableList 		= new HashSet<DataConsumer>();

	private boolean writable 		= false;
	
	private boolean waiting			= false;
	private boolean waitingShown	= false;
	private Timer 	waitingChecker	= new Timer();
	private TimerTask waitingCheckerTask = null;
	
	private long  waitStart = 0;
	

	private DataManager () {
		
		waitingCheckerTask = new TimerTask () {
			public void run () {
				synchronized (DataManager.this) {
					// Runs every 500 ms and holds the same lock as setWaiting. If waiting begins
					// at t=0, the event fires at the first tick at or after 2000 ms; if waiting
					// ends at 1500 ms, no event fires at all.
					if (waiting && !waitingShown && (System.currentTimeMillis()-waitStart)>=WAIT_WAIT) {
						pcs.firePropertyChange("Waiting",false,true);
						waitingShown = true;
					}
				} // sync
			}
		};
		
		waitingChecker.schedule(waitingCheckerTask,500,500);
		
		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
		// The DAE connection starts disabled here; DaeDataClient.init enables it when that client
		// is chosen.
		ApplicationManager.getDaeSupport().setEnabled(false);
		
		pcs = new PropertyChangeSupport(this);

		int cc;

	try {
    // A missing property makes parseInt throw on null, and a non-numeric one throws too; both
    // cases fall back to CLIENT_DAE.
    cc = Integer.parseInt(ApplicationManager.getProperties().getProperty(KEY_CLIENT));
	} catch (Exception ignore) {
		cc = CLIENT_DAE;
		}

		setClientIndex(cc);
	}

/**
 * Set a new data client. If the requested client is not available and
 * neither is the current one, the servlet client (when DAE was requested)
 * or CLIENT_OFF is selected instead.
 */

public void setClientIndex (int index) {
	// Re-selecting the current client does nothing, so it is not rebuilt.
	if (clientIndex==index) return;
	
	if (isClientEnabled(index)) {
		if (client!=null) {
			client.destroy();
		}
		

		switch (index) {
			case CLIENT_OFF 		: 
								  client = new NullDataClient(); 
								  break;
			 
			case CLIENT_SERVLET 	:
								  client = new ServletDataClient();
								  break;
				
			case CLIENT_DAE		: 
								  client = new DaeDataClient();
								  break;

			default 	  		: throw new RuntimeException("Wrong client index");
		}

		int oldIndex = clientIndex;
		clientIndex = index;
		// The chosen index is saved in the application properties, so the next start reads it back
		// in the constructor.
		ApplicationManager.getProperties().setProperty(KEY_CLIENT,Integer.toString(clientIndex));
		
		pcs.firePropertyChange("ClientIndex",oldIndex,clientIndex);

		if (client!=null) {
			client.setOwner(this);
    			// init runs under the tableList lock, so tables cannot be added or removed while
    			// the new client builds its jobs.
    			synchronized (tableList) {
				client.init();
			}
		}
		
			// If the current client is unavailable too then fall back to another one
	
	} else {
		// The fallback applies only when the current client is unusable too. At startup the index
		// is CLIENT_VOID; if DAE status is 0, a request for 2 falls back to Servlet (1). Servlet
		// is always enabled, so the recursion stops there, and 1 is what gets saved.
		if (!isClientEnabled(this.clientIndex)) {
			if (index==CLIENT_DAE) setClientIndex(CLIENT_SERVLET);
			else setClientIndex(CLIENT_OFF);
		}
	}

}

public boolean isClientEnabled (int index) {
	switch (index) {
		case CLIENT_OFF 		: return true;
		case CLIENT_SERVLET 	: return true;
			
		// DAE counts as available when the connection status is anything but 0.
		case CLIENT_DAE		: return ApplicationManager.getDaeSupport().getDaeStatus()!=0;
	}

	return false;
}

	/**
	 * Return current client index
	 */

	public int getClientIndex () {
		return clientIndex;
	}

	/**
	 * Set dataClient readiness  (true if taking data is possible)
	 */

void setDataClientReady (DataClient d, boolean ready) {
	// Calls from a client other than the current one, such as a late callback from a destroyed
	// client, are ignored, and so are calls that change nothing.
	if (ready==dataClientReady || client!=d) return;

	dataClientReady = ready;
	pcs.firePropertyChange("ClientReady",!ready,ready);
}

	/**
	 * Return true  if a data client is ready.
	 */

	public boolean isDataClientReady () {
		return dataClientReady;
	}

	/**
	 * Notify the manager the a semi-fatal error occurred
	 */

	void setDataClientFailed (DataClient d,Exception e) {
		if (client!=d) return;
		// Only the message of a failure from the current client is printed; no event is fired.
		System.out.println("failed: " + e.getMessage());
	}

	// Property listener proxying

	public void addPropertyChangeListener (PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}


	public void addPropertyChangeListener (String propertyName, PropertyChangeListener l) {
		pcs.addPropertyChangeListener(propertyName,l);
	}

	public void removePropertyChangeListener (PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	public void removePropertyChangeListener (String propertyName, PropertyChangeListener l) {
		pcs.removePropertyChangeListener(propertyName,l);
	}

	/** DaeConnectionListener  implementation */


	public void daeException (Exception ex) {
	}

  public void settingsLockChange (boolean islocked) {
  }

  public void daeStatusChange (short oldStatus,short newStatus) {
  }

	public void destroy () {
		if (client!=null) {
			client.destroy();
		}

		tableList.clear();
	}

	public void addDataTable (DataConsumer table) {
		synchronized (tableList) {

			// Registering the same table twice is logged and ignored.
			if (tableList.contains(table)) {
				log.severe("Table is already registered");
				return;
			}
			
			tableList.add(table);

			// The client recomputes its jobs while the lock is held, so its iteration of getTables
			// matches the set just changed.
			if (client!=null) client.considerTasks();
		}
	}

	public void removeDataTable (DataConsumer table) {
		synchronized (tableList) {
			if (!tableList.contains(table)) return;
			tableList.remove(table);

			if (client!=null) client.considerTasks();
		}
	}

	/** Internal use only */

	Collection<DataConsumer> getTables () {
		// Returns the live set, not a copy, which addDataTable and removeDataTable change under
		// its lock.
		return tableList;
	}
	
	void setWritable (boolean isit) {
		// Fires "Writable" only when the value actually changes.
		if (isit==writable) return;
		writable = isit;
		pcs.firePropertyChange("Writable",!isit,isit);
	}
	
	synchronized void setWaiting (boolean isit) {
		if (waiting==isit) return;
		waiting = isit;
		
		if (!waiting) {
			// "Waiting" false is sent only if true was announced, so a short wait produces no
			// events.
			if (waitingShown) {
				pcs.firePropertyChange("Waiting",true,false);
				waitingShown = false;
			}
		} else {
			// Records when waiting began, for the timer's WAIT_WAIT check.
			waitStart = System.currentTimeMillis();
		}
	}
	
	public boolean isWritable () {
		return writable;
	}
	
	/**
	 * Set the data in DAE
	 */
	
	public synchronized void setData (DataConsumer consumer,DataTag tag,Object newValue) {
		if (client==null) return;
		// A null client or a null value is silently ignored; errors thrown by the client are
		// reported through setDataClientFailed instead of reaching the caller.
		if (newValue==null) return;

		try {
			client.setData(consumer,tag,newValue);
		} catch (Exception ex) {
			setDataClientFailed(client,ex);
		}
	}

}
