/*
 * Polls an OPC server in a loop. It copies each item's device value and timestamp into the
 * client's items and clears the data of items it did not read. Each pass reads every handle given
 * by setServerHandles in one synchronous device read and then sleeps 8 ms; with no handles it
 * waits 2 s instead. stopRun ends the loop at the next pass and marks the client not alive. A
 * failure is retried every 5 s, and a failure more than 15 s after the first of a run of failures
 * gives up and marks the client not alive; a successful pass resets that window.
 */
package gov.velvetro.controls.daq.oac.clients.nmlopc;

import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;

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

	static Logger log = Logger.getLogger("nmlopc");
	private OPCSyncIO _syncIO = null;

	private boolean _stopRun = false;
	private Integer[] _serverHandles = null;
	private OPCClient opcclient = null;
	private OPCGroupStateMgt _group = null;

	/**
	 * When no sync IO is passed, the group's own is used, so group must then be non-null.
	 */
	public UpdateThread(final OPCClient client, final OPCGroupStateMgt group, final OPCSyncIO _syncIO) {
		super();
		log.info("UpdateThread start");
		opcclient = client;
		_group = group;
		if (_syncIO != null) {
			this._syncIO = _syncIO;
		}
		else {
			this._syncIO = _group.getSyncIO();
		}
	}
	
	/**
	 * The array is stored as given and read at each pass, so a new array takes effect from the
	 * next read.
	 */
	public void setServerHandles(final Integer[] serverHandles) {
		_serverHandles = serverHandles;
	}
	
	public void stopRun() {
		_stopRun = true;
	}

	@SuppressWarnings("unused")
	@Override
	public void run() {
		// Example: a first failure at time t sets the deadline to t+15000 ms; failures at about
		// t+5 s and t+10 s only sleep, and one at t+20 s gives up.
		long throwbleRetryTime = 15 * 1000L;
		// Negative means no failure is pending; otherwise it holds the give-up deadline.
		long throwbleFirstTime = -1L;
		while (true) {
			log.fine(opcclient.getServerId() + ": UpdateThread: looping");
			long tstart = System.currentTimeMillis();
			try {

				if (_stopRun) {
					log.warning(opcclient.getServerId() + ": UpdateThread: stopRun requested, terminate");
					opcclient.setAlive(false);
					return;
				}
				if (_serverHandles == null || _serverHandles.length == 0) {
					log.fine(opcclient.getServerId() + ": UpdateThread: no device to be read, skip");
					try {Thread.sleep(2000L);} catch (final Throwable t) {}
					continue;
				}

	            List<KeyedResult<Integer, OPCITEMSTATE>> results = null;
	            Throwable throwable = null;
	            
				int nRead = 0;
				// Holds the keys of the results applied in this pass; the clearing step below uses
				// it.
				final ArrayList<Integer> deviceOKList = new ArrayList<Integer>();
	            try {
	                results = _syncIO.read( OPCDATASOURCE.OPC_DS_DEVICE, _serverHandles );
	                
	                for ( final KeyedResult<Integer, OPCITEMSTATE> result : results ) {
	                	// Only results with a positive key and no error code are applied. Any other
	                	// result counts as not read and is cleared below.
	                	if (result.getKey() > 0 && result.getErrorCode() == 0) {
	                		nRead++;
		                	final OPCClientItem cItem = opcclient.getInstanceByServerHandle(result.getKey());
		                	log.fine(opcclient.getServerId() + ": update:name="+cItem.getId()+":v="+result.getValue().getValue());
		                	cItem.setData(result.getValue().getValue());
		                	cItem.setLastUpdateTime(new java.sql.Timestamp(result.getValue().getTimestamp().asCalendar().getTimeInMillis()));
		                	deviceOKList.add(result.getKey());
	                	}
	                }
					final long tend = System.currentTimeMillis();
					log.fine(opcclient.getServerId() + ": Update:thread took(ms): "+ (tend - tstart) + " for nRead="+nRead);
	            } catch ( final Throwable t ) {
	            	throwable = t;
	            }
	            // items that were not read successfully get their data cleared
	            for (int i=0; i<_serverHandles.length; i++) {
	            	// This also runs when the read threw, so items are cleared before the error is
	            	// handled.
	            	if (!deviceOKList.contains(_serverHandles[i])) {
	            		opcclient.getInstanceByServerHandle(_serverHandles[i]).setData(null);
	            	}
	            }
	            if (throwable != null) {
	            	// Rethrown only after clearing, so the outer catch applies the retry window.
	            	throw throwable;
	            }
				Thread.sleep(8L);
				throwbleFirstTime = -1L;
			} catch(final Throwable t) {
				if (throwbleFirstTime < 0) {
					throwbleFirstTime = System.currentTimeMillis() + throwbleRetryTime;
					// The stack trace is logged only when FINE is enabled; otherwise just the
					// message.
					if (log.isLoggable(Level.FINE)) {
						log.log(Level.SEVERE, opcclient.getServerId() + ": First Throwble in UpdateThread", t);
					}
					else {
						log.log(Level.SEVERE, opcclient.getServerId() + ": First Throwble in UpdateThread: "+t.getMessage());
					}
				}
				else if (System.currentTimeMillis() > throwbleFirstTime) {
					log.log(Level.SEVERE, opcclient.getServerId() + ": Throwble in UpdateThread after retry "+(throwbleRetryTime/1000L)+" sec, give up", t);
					opcclient.setAlive(false);
					return;
				}
				try {Thread.sleep(5000L);} catch (final Throwable tt) {}
			}
		}

	}
}
