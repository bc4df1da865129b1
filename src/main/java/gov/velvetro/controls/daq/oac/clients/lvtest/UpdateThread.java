/*
 * Polls an OPC server on its own thread, reading each configured server handle straight from the
 * device and copying the value and timestamp into the matching OPCClientItem. Every handle that is
 * not read successfully has its item's data set to null. A failed cycle is retried every 5
 * seconds. If failures continue for more than 15 seconds after the first one, the thread gives up.
 * When it gives up, or when stopRun was called, it marks the client not alive.
 */
package gov.velvetro.controls.daq.oac.clients.lvtest;

import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openscada.opc.dcom.common.KeyedResult;
import org.openscada.opc.dcom.da.OPCDATASOURCE;
import org.openscada.opc.dcom.da.OPCITEMSTATE;
import org.openscada.opc.dcom.da.impl.OPCGroupStateMgt;
import org.openscada.opc.dcom.da.impl.OPCSyncIO;

public class UpdateThread extends Thread {
	static Logger log = Logger.getLogger("lvtest");

	private OPCSyncIO _syncIO = null;
	private boolean _stopRun = false;
	private Integer[] _serverHandles = null;
	private OPCClient opcclient = null;
	private OPCGroupStateMgt _group = null;
	
	/**
	 * When syncIo is null, the group's own sync IO is used, so grp must then be non-null.
	 */
	public UpdateThread(final OPCClient opcc, final OPCGroupStateMgt grp, final OPCSyncIO syncIo) {
		super();
		log.info("UpdateThread start");
		opcclient = opcc;
		_group = grp;
		if(null != syncIo) {
			_syncIO = syncIo;
		}else {
			_syncIO =	_group.getSyncIO();
		}
	}
	
	/**
	 * The array is read again on every loop pass, so a new array takes effect on the next cycle.
	 */
	public void setServerHandles(Integer[] svrHandles) {
		_serverHandles = svrHandles;
	}

	/**
	 * The flag is only checked at the top of each loop pass, so a read already in progress
	 * finishes first.
	 */
	public void stopRun() {
		_stopRun = true; 
	}

	public void run() {
		long nextRetry = -1;
		while(true) {
			log.fine(opcclient.getServerId()+": UpdateThread: looping");
			long t0 = System.currentTimeMillis();
			try {
				if(_stopRun) {
					log.warning(opcclient.getServerId()+": UpdateThread: stopRun requested, terminate");
					opcclient.setAlive(false);
					break;
				}
				// With no handles to read, the thread waits 2 seconds and leaves the failure state
				// in nextRetry untouched.
				if(null == _serverHandles || _serverHandles.length == 0) {
					log.fine(opcclient.getServerId()+": UpdateThread: no device to be read, skip");
					try {
						Thread.sleep(2000);
					}catch(Throwable t) {
						
					}
					continue;
				}

				Throwable thrown = null;
				ArrayList<Integer> handlesRead = new ArrayList<Integer>();
				try {
					int nRead = 0;
					
					// OPC_DS_DEVICE asks the server to read the device itself rather than return
					// its cached value.
					for(final KeyedResult<Integer, OPCITEMSTATE> value : _syncIO.read(OPCDATASOURCE.OPC_DS_DEVICE,_serverHandles)) {
						// Only entries with a positive key and no error code count as read. The
						// rest keep their handle out of handlesRead and get nulled below.
						if(value.getKey() > 0 && value.getErrorCode() == 0) {
							nRead++;
							OPCClientItem item = opcclient.getInstanceByServerHandle(value.getKey());
							log.fine(opcclient.getServerId()+": update:name="+item.getId()+":v="+value.getValue().getValue());

							item.setData(value.getValue().getValue());
							java.util.Calendar cal = value.getValue().getTimestamp().asCalendar();
							item.setLastUpdateTime(new Timestamp(cal.getTimeInMillis()));
							handlesRead.add(value.getKey());
						}
					}
					long t1 = System.currentTimeMillis();
					log.fine(opcclient.getServerId()+": Update:thread took(ms): "+(t1-t0)+" for nRead="+nRead);
				} catch (Throwable t) {
					thrown = t;
				}
				
				// This runs even when the read threw part way through, so items updated before the
				// failure keep their new values and all others are nulled.
				for(int ii =0; ii<_serverHandles.length; ii++) {
					if(!handlesRead.contains(_serverHandles[ii])) {
						OPCClientItem item = opcclient.getInstanceByServerHandle(_serverHandles[ii]);
						item.setData(null); // signal not read
					}
				}
				
				// The read failure is rethrown only after the stale items are cleared, so the
				// outer catch can apply the retry logic.
				if(null != thrown)
					throw thrown;
				
				Thread.sleep(8);
				// A full successful cycle clears the failure window, so a later failure gets a
				// fresh 15 seconds.
				nextRetry = -1;
			}catch(Throwable e) {
				long waitIfFailureMs = 15000;

				// For example, a first failure at t=0 sets nextRetry to 15000. Failures at about 5
				// s and 10 s only sleep again. The first failure after 15 s ends the thread.
				if(nextRetry < 0) {
					nextRetry = System.currentTimeMillis() + waitIfFailureMs;
					// The stack trace is logged only when FINE logging is on; otherwise only the
					// message is logged.
					if(log.isLoggable(Level.FINE)) {
						log.log(Level.SEVERE, opcclient.getServerId()+": First Throwble in UpdateThread", e);
					} else {
						log.log(Level.SEVERE, opcclient.getServerId()+": First Throwble in UpdateThread: "+e.getMessage());
					}
				} else {
					if(System.currentTimeMillis() > nextRetry) {
						log.log(Level.SEVERE, opcclient.getServerId()+": Throwble in UpdateThread after retry "+waitIfFailureMs/1000+" sec, give up", e);
						opcclient.setAlive(false);
						break;
					}
				}
				try{
					Thread.sleep(5000);
				}catch(Throwable t){}
			}
		}
	}

}
