/*
 * Acts as an OPC heartbeat. A loop writes the minutes elapsed since construction to one server
 * item about every three minutes, and reads the item back from the device about every 15 seconds.
 * The write and the read share one server handle and the group's synchronous I/O. The loop ends
 * when stopRun has been called or failures last past one minute, and both exits mark the client
 * not alive.
 */
package gov.velvetro.controls.daq.oac.clients.lvtest;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.dcom.common.KeyedResult;
import org.openscada.opc.dcom.da.OPCDATASOURCE;
import org.openscada.opc.dcom.da.OPCITEMSTATE;
import org.openscada.opc.dcom.da.WriteRequest;
import org.openscada.opc.dcom.da.impl.OPCGroupStateMgt;
import org.openscada.opc.dcom.da.impl.OPCSyncIO;

public class HeartBeatThread extends Thread {
	static Logger log = Logger.getLogger("lvtest");
	private OPCSyncIO _syncIO = null;
	private boolean _stopRun = false;
	private Integer _serverHandles[] = new Integer[1];
	private OPCClient opcclient = null;
	private OPCGroupStateMgt _group = null;
	private long startTimeInMillis =0;
	private int uptimeInMinute =0;
	private int readUptimeInMinute =0;
	
	public HeartBeatThread(OPCClient opcclient, OPCGroupStateMgt group, int serverHandle) {
		super();
		this.opcclient = opcclient;
		_group = group;
		_syncIO = _group.getSyncIO();
		_serverHandles[0] = serverHandle;
		// Uptime is counted from construction, not from when the thread starts.
		startTimeInMillis=System.currentTimeMillis();
	}
	
	public void stopRun() {
		_stopRun = true;
	}
	
	public void run() {
		// Negative means no failure streak is in progress; otherwise this holds the time after
		// which the loop gives up.
		long retryTill = -1;
		  // Starting at -1 makes the first pass always write, since the elapsed difference exceeds
		  // three minutes.
		  long lastWriteTimeInMillis=-1;
		  
		for (;;) {
			
			log.fine(opcclient.getServerId() + ": HeartBeatThread: looping");

			long currentTimeInMillis =  System.currentTimeMillis();

			long writeTime = currentTimeInMillis - lastWriteTimeInMillis;

			if (writeTime > 3 * 60 * 1000L) // write every 3 minutes
			{
				try {

					// Whole minutes, truncated: 7 minutes 50 seconds after construction gives 7.
					uptimeInMinute = (int) ( (currentTimeInMillis - startTimeInMillis) / (60 * 1000 ));
										
					WriteRequest writeRequests[] = new WriteRequest[1];	
					writeRequests[0]   = new WriteRequest(_serverHandles[0], new JIVariant(uptimeInMinute));				
					
					_syncIO.write(writeRequests);
				} catch (Throwable t) {
					// Keep going
				}
				// The time advances even when the write failed, so a failed write is retried only
				// three minutes later and never counts toward the retry deadline.
				lastWriteTimeInMillis = currentTimeInMillis;
			}
			
		
		       	 try {
				if (_stopRun)
				{
					    log.warning(opcclient.getServerId() + ": HeartbeatUpdateThread: stopRun requested, terminate");
					    opcclient.setAlive(false);
					    return;					
				}
				
				Throwable throwable = null;
				try {
							List<KeyedResult<Integer, OPCITEMSTATE>> listOfItemsAndState = _syncIO
									.read(OPCDATASOURCE.OPC_DS_DEVICE, _serverHandles);
							for (Iterator iterator = listOfItemsAndState.iterator(); iterator.hasNext() ;) {
								KeyedResult keyedResult = (KeyedResult) iterator.next();
								// Only results whose key is positive are decoded.
								if (((Integer) keyedResult.getKey()).intValue() > 0) {
									try {
										// Tries int, then float, then double, truncating any
										// fraction, so 12.9 is stored as 12.
										readUptimeInMinute = ((OPCITEMSTATE) keyedResult.getValue()).getValue().getObjectAsInt();
									} catch (IllegalStateException e) {
										try {
											readUptimeInMinute = (int) ((OPCITEMSTATE) keyedResult.getValue()).getValue().getObjectAsFloat();
								      } catch (IllegalStateException e2) {
								        try {
								          readUptimeInMinute = (int) ((OPCITEMSTATE) keyedResult.getValue()).getValue().getObjectAsDouble();
								        } catch (Throwable t) {
								    	  log.fine(opcclient.getServerId() + ": can not read uptimeInMinute. check the data type in OPC server:type="+((OPCITEMSTATE) keyedResult.getValue()).getValue().getType());
								        }
								      }
									}
									if (opcclient.debugUpdate()) {
										log.fine(opcclient.getServerId() + ": update:serverH:" + _serverHandles[0] + ": readUptimeInMinute=" + readUptimeInMinute);
									}
								}
							}

				} catch (Throwable t) {
							throwable = t;
				}
				// Rethrown so the outer handler applies its retry deadline.
				if (throwable != null) throw throwable;

				// Subtracts this pass's duration so passes start about 15 seconds apart; if the
				// pass took 15 seconds or more, it sleeps 88 ms.
				long sleepTime = 15 * 1000 - (System.currentTimeMillis() - currentTimeInMillis);
					if (sleepTime <= 0) sleepTime = 88;
				Thread.sleep(sleepTime);
				// A full successful pass clears the failure streak.
				retryTill = -1;
							       
			} catch (Throwable t) {
				long retryTime =  1 * 60 * 1000L; 				
				// The first failure sets a deadline one minute ahead; later failures retry every 5
				// seconds until one occurs after that deadline.
				if (retryTill < 0) {
					retryTill  =  System.currentTimeMillis() + retryTime;
					log.log(Level.SEVERE,opcclient.getServerId() + ": First Throwble in heartBeatThread", t);
				} else if (System.currentTimeMillis() > retryTill) {
					log.log(Level.SEVERE,opcclient.getServerId() + ": Throwble in heartBeatThread after retry " + retryTime / 1000 + " sec, give up", t);
					opcclient.setAlive(false);
					return;
				}
				
				try {
					Thread.sleep(5000);
				} catch (Throwable t2) {
					// Ignore
				}
			}
		}
	}
}
