/*
 * Keeps an OPC heartbeat item in step with this thread's uptime. Each loop pass writes the minutes
 * since the start time to the item, at most once every three minutes, then reads the item back
 * from the device, pausing so passes are about 15 seconds apart. If the device reports more
 * minutes than were last written, the start time moves back to match. Errors are retried every
 * five seconds; a failure streak lasting past one minute, or a stopRun request, ends the thread
 * and marks the client not alive.
 */
package gov.velvetro.controls.daq.oac.clients.nmlopc;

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

// Heartbeat thread for an OPC server: periodically writes the uptime in minutes
// to a heartbeat item and polls that item back from the device.
//
public class HeartBeatThread extends Thread {
  static Logger log = Logger.getLogger( "nmlopc" );
  private OPCSyncIO _syncIO = null;
  private boolean _stopRun = false;
  /**
   * One-element array so the same handle can be passed straight to the synchronous read.
   */
  private Integer[] _serverHandles = new Integer[1];
  private OPCClient opcclient = null;
  private OPCGroupStateMgt _group = null;
  /**
   * Base for the written uptime; pulled earlier when the device reports a larger value.
   */
  private long startTimeInMillis = 0;
  private int uptimeInMinute = 0;
  private int readUptimeInMinute = 0;


  public HeartBeatThread(OPCClient aClient, OPCGroupStateMgt agroup, int aServerItemHandle) {
     opcclient = aClient;
     _group = agroup;
     _syncIO = _group.getSyncIO();
     _serverHandles[0] = aServerItemHandle;
     startTimeInMillis = System.currentTimeMillis();
  }
  
  public void stopRun() {
  	_stopRun = true;
  }

@Override
public void run() {
  	// -1 means no current failure streak; otherwise the time after which another failure makes the
  	// thread give up.
  	long giveUpTime = -1;
  	// Starting at -1 makes the first pass write at once.
  	long lastWriteTime = -1;
  	
  	/*
  	 * poll every 15 seconds
  	 * invokes write every 180 seconds (3 minutes)
  	 */
	while (true) {
		log.fine(opcclient.getServerId()+": HeartBeatThread: looping");
		long rightNow = System.currentTimeMillis();
		if (rightNow - lastWriteTime > (3 * 60 * 1000)) {
			try {
				// Whole minutes only, e.g. 450000 ms elapsed gives 7.
				uptimeInMinute = (int) ((rightNow - startTimeInMillis ) / (1000*60));
				WriteRequest[] requests = new WriteRequest[1];
				requests[0] = new WriteRequest(_serverHandles[0], new JIVariant(uptimeInMinute));
				_syncIO.write(requests);
			}
			catch (Throwable e1) {
			} 
			// Set even when the write failed, so a failed write is retried only after another
			// three minutes.
			lastWriteTime = rightNow;
		}
		
       	try {

       		if (_stopRun) break;

 			Throwable toThrow = null;
 			try {
 				List<KeyedResult<Integer,OPCITEMSTATE>> results = _syncIO.read(OPCDATASOURCE.OPC_DS_DEVICE, _serverHandles);
 				for(Iterator<KeyedResult<Integer,OPCITEMSTATE>>  i = results.iterator(); i.hasNext();) {
 					KeyedResult<Integer,OPCITEMSTATE> result = i.next();
 					int serverHandle = result.getKey().intValue();
 					if (serverHandle > 0) {
 	 					try {
 	 						// Tries int, then float, then double, truncating, e.g. 12.9 becomes
 	 						// 12; if all fail the previous value is kept.
 	 						readUptimeInMinute = result.getValue().getValue().getObjectAsInt();
 	 					}
 	 					catch (IllegalStateException ie) { 
 	 		 			    try {
	 	 						readUptimeInMinute = (int) result.getValue().getValue().getObjectAsFloat();
	 	 					}
 	 						catch (IllegalStateException ie2) { 
 	 			 			    try {
		 	 						readUptimeInMinute = (int) result.getValue().getValue().getObjectAsDouble();
		 	 					}
 	 						    catch (Throwable e2) {
 	 						    	log.fine(opcclient.getServerId()+": can not read uptimeInMinute. check the data type in OPC server:type="+result.getValue().getValue().getType());
 	 						    }
 	 						}
 	 					} 
 	 					if (opcclient.debugUpdate()) {
 	 						log.fine(opcclient.getServerId()+": update:serverH:"+_serverHandles+": readUptimeInMinute="+readUptimeInMinute);
 	 					}
 	 				} 					
 				}
 	 	     	toThrow = null;
 			} catch (Throwable e1) {
				toThrow = e1;
			}

			// Rethrown so the outer handler counts read failures toward the give-up time.
			if (toThrow != null) {
				throw toThrow;
			}

			// the server reports a longer uptime: move the start time back accordingly
			try {
				if (readUptimeInMinute - uptimeInMinute > 0) {
					// E.g. device reports 10 after 7 were written: start becomes now minus 600000
					// ms, so later writes continue from 10.
					startTimeInMillis = rightNow - (readUptimeInMinute * 60000L);
				}
			}
			catch (Throwable e) {

			}

			// Poll every 15 seconds.
			long waitTime = 15000 - (System.currentTimeMillis() - rightNow);
			// If the pass already took 15 seconds or more, only a short 88 ms pause is taken.
			Thread.sleep((waitTime > 0)?waitTime:(88));
			// Reaching this point ends any failure streak.
			giveUpTime = -1;
        } catch(Throwable t) {
           	long intervalInMilliSec = (60*1000);
           	if (giveUpTime < 0) {
           		giveUpTime = System.currentTimeMillis() + intervalInMilliSec;            		
           		log.log(Level.SEVERE,opcclient.getServerId()+": First Throwble in heartBeatThread",t);
           	}
           	else if (System.currentTimeMillis() > giveUpTime) {
           		log.log(Level.SEVERE,opcclient.getServerId()+": Throwble in heartBeatThread after retry "+(intervalInMilliSec/1000)+" sec, give up",t);
           		opcclient.setAlive(false);
           		return;
           	}
           	
			try {
				// The next pass may write again if three minutes have passed since the last write.
				Thread.sleep(5*1000);
			} catch (Throwable e1) {
			}
       }            		
	} // end-while      				

	// Reached only through the stopRun break.
	log.warning(opcclient.getServerId()+": HeartbeatUpdateThread: stopRun requested, terminate");
  	opcclient.setAlive(false);
	return;
  }

}
