/*
 * Polls an OPC group in a loop. Each pass reads every set server handle synchronously from the
 * device and copies each good value and its timestamp into the matching OPCClientItem. It then
 * clears the data of every item that was not read. The loop waits 500 ms after a good pass, 2 s
 * while no handles are set, and 5 s after a failure. A stopRun request, or failures that go on
 * past a 15 s window, end the loop and mark the client not alive; setServerHandles must be called
 * before any reads happen.
 */
package gov.velvetro.controls.daq.oac.clients.phidgt;

import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openscada.opc.dcom.common.KeyedResult;
import org.openscada.opc.dcom.da.OPCDATASOURCE;
import org.openscada.opc.dcom.da.OPCITEMSTATE;
import org.openscada.opc.dcom.da.impl.OPCGroupStateMgt;
import org.openscada.opc.dcom.da.impl.OPCSyncIO;

public class UpdateThread extends Thread {
	static Logger log = Logger.getLogger("opcoac");
	

	private OPCSyncIO _syncIO   = null;
	private boolean _stopRun = false;
	private Integer[] _serverHandles = null;

	private OPCClient opcclient = null;
	private OPCGroupStateMgt _group;	
	public UpdateThread(OPCClient opcclient, OPCGroupStateMgt group, OPCSyncIO syncIO) {
		log.info(opcclient.getServerId()+": UpdateThread instantiating");
		this.opcclient = opcclient;
		_group = group;
		if (syncIO != null) {
			_syncIO = syncIO;
		} else {
			// With no syncIO given, the group's own sync I/O interface is used instead.
			_syncIO = this._group.getSyncIO(); 
		}
		log.info(opcclient.getServerId()+": UpdateThread instantiated");
	}

	public void setServerHandles(Integer[] lst) {
		_serverHandles = lst;
	}

	public void stopRun() {
		_stopRun = true; 
	}
	
	@SuppressWarnings("rawtypes")
	public void run() {
		log.info(opcclient.getServerId()+": UpdateThread: Enter run()");
		// A value of -1 means no failure is pending; otherwise it holds the time after which a
		// further failure ends the thread.
		long retryDeadline = -1L;
		while (true) {
			log.fine(opcclient.getServerId()+": UpdateThread: looping");
			
			long startTimeMillis = System.currentTimeMillis();
			try {
				// The flag is checked only at the top of a pass, so a stop takes effect after the
				// current read and sleep finish.
				if (_stopRun) { 
					log.warning(opcclient.getServerId()+": UpdateThread: stopRun requested, terminate");
					opcclient.setAlive(false);
					break;
				}

				if (_serverHandles==null || _serverHandles.length==0) {
					System.out.println(opcclient.getServerId()+": UpdateThread: looping no serverH");
					log.fine(opcclient.getServerId()+": UpdateThread: no device to be read, skip");
					try { Thread.sleep(2000);} catch (Throwable e) { }
					continue;
				}

				// A read failure is held here rather than thrown at once, so the clearing step
				// below still runs and no item keeps a stale value.
				Throwable e = null;
				List<Integer> handleList = new ArrayList<Integer>();
				try {
					int nRead = 0;
					List<KeyedResult<Integer, OPCITEMSTATE>> resultList = _syncIO.read(OPCDATASOURCE.OPC_DS_DEVICE, _serverHandles);
				
					for (KeyedResult result : resultList) {
						int iKey = (Integer) result.getKey();
						// Only positive keys with no error code count as read. Their handles are
						// collected so the remaining items can be cleared below.
						if (iKey > 0 && result.getErrorCode() == 0) {
							nRead++;
							OPCClientItem item = opcclient.getInstanceByServerHandle((Integer) result.getKey());
							log.fine(opcclient.getServerId()+": update:name="+item.getId()+":v="+(((OPCITEMSTATE) result.getValue()).getValue()));
							// The item's timestamp comes from the server's item state, not from
							// the local clock.
							item.setData(((OPCITEMSTATE) result.getValue()).getValue());
							item.setLastUpdateTime(new Timestamp(((OPCITEMSTATE) result.getValue()).getTimestamp().asCalendar().getTimeInMillis()));
							handleList.add((Integer) result.getKey());
						}
					}
					long endTimeMillis = System.currentTimeMillis();
					log.fine(opcclient.getServerId()+": Update:thread took(ms): "+(endTimeMillis-startTimeMillis)+" for nRead="+nRead);
				} catch (Throwable ee) {
					e = ee;
				}
				// items that were not read successfully get their data cleared
				for (int i=0; i< _serverHandles.length; i++) {
					if (!handleList.contains(_serverHandles[i])) {
						opcclient.getInstanceByServerHandle(_serverHandles[i]).setData(null); 
					}
				}
				if (e!=null) {
					throw e;
				}
				Thread.sleep(500); 
				// A good pass resets the failure window, so the next failure starts a fresh 15 s
				// budget.
				retryDeadline=-1;
			} catch (Throwable e) {
				long timeoutWait = 15000L;
				// Failures are retried every 5 s until one comes later than 15 s after the first:
				// a first failure at t=0 sets the deadline to 15000 ms, and passes failing at
				// about 5 and 10 s keep retrying.
				if (retryDeadline < 0) {
					retryDeadline = System.currentTimeMillis() + timeoutWait;
					if (log.isLoggable(Level.FINE)) {
						log.log(Level.SEVERE, opcclient.getServerId()+": First Throwble in UpdateThread", e);
					} else {
						log.log(Level.SEVERE, opcclient.getServerId()+": First Throwble in UpdateThread: "+e.getMessage());						
					}
				} else if (System.currentTimeMillis() > retryDeadline) {
					log.log(Level.SEVERE, opcclient.getServerId()+": Throwble in UpdateThread after retry "+timeoutWait/1000L+" sec, give up", e);
					opcclient.setAlive(false);
					return;
				}
				try { Thread.sleep(5000); } catch (Throwable e2) {}
			}
		}
	}
}
