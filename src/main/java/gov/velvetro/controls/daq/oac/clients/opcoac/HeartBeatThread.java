/*
 * Background thread that keeps an uptime counter in one OPC item and watches the connection
 * through it. About every 15 seconds it reads that item from the device, and at most every 3
 * minutes it writes the minutes elapsed since its start time. When the value read back is larger
 * than the local uptime, the start time is moved back so later writes continue from it. On
 * stopRun, or after failures that last past a 60-second window, it marks the owning OPCClient not
 * alive and ends.
 */
package gov.velvetro.controls.daq.oac.clients.opcoac;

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
    static Logger log = Logger.getLogger("opcoac");

    private OPCSyncIO _syncIO = null;
    private boolean   _stopRun = false;
    private Integer[] _serverHandles = new Integer[1]; 
    private OPCClient opcclient=null;
    private OPCGroupStateMgt _group = null;
    private long startTimeInMillis=0;
    private int uptimeInMinute=0;
    private int readUptimeInMinute=0;

    /**
     * startup is the server handle of the uptime item; a start time of zero or less means counting
     * from now.
     */
    public HeartBeatThread(OPCClient parent, OPCGroupStateMgt group, int startup,long startTimeInMs) {
	super();
	opcclient=parent;
	_group = group;
	_syncIO = _group.getSyncIO();
	_serverHandles[0]=startup;
	if (startTimeInMs>0) startTimeInMillis=startTimeInMs;
	else startTimeInMillis=System.currentTimeMillis();
    }

    public HeartBeatThread(OPCClient parent, OPCGroupStateMgt group, int startup) {
        super();
        opcclient=parent;
        _group = group;
        _syncIO = _group.getSyncIO();
        _serverHandles[0]=startup;
        startTimeInMillis=System.currentTimeMillis();
    }


    public void stopRun() {
	_stopRun = true;
    }

    public void run() {
        long firstExceptionTime=-1;
        long waitSeconds=15;
        long nexttm=-1;

	while ( true ) {
	    log.fine(opcclient.getServerId()+": HeartBeatThread: looping");
 
	    // nexttm starts at -1, so the first pass always writes the uptime.
	    long thisLoopTimeMillis=System.currentTimeMillis();

            //write the uptime in minutes at most every 3 minutes
	    if ((thisLoopTimeMillis-nexttm) > 180000) {
               try{
	       	uptimeInMinute=(int) ((thisLoopTimeMillis-startTimeInMillis)/(60*1000L));
		WriteRequest[] wrs = new WriteRequest[1];
		wrs[0]=new WriteRequest( _serverHandles[0], new JIVariant(uptimeInMinute));
		_syncIO.write(wrs);
               }catch(Throwable t){}
               // Set even when the write failed, so a failed write also waits the full 3 minutes
               // before the next try.
               nexttm=thisLoopTimeMillis;
	    }

	    try {
		if ( !_stopRun ) {
		    Throwable exc = null;
		    try {
			// synchronous I/O (read)
			List<KeyedResult<Integer,OPCITEMSTATE>> results = _syncIO.read ( OPCDATASOURCE.OPC_DS_DEVICE,_serverHandles );
			for ( KeyedResult<Integer,OPCITEMSTATE> result : results ) {
			    if (result.getKey() >0) {
				try{
		    		    // The item may be typed int, float or double on the server; each
		    		    // conversion is tried in turn, and if all fail the previous
		    		    // readUptimeInMinute is kept.
		    		    readUptimeInMinute = result.getValue().getValue().getObjectAsInt();
				}catch(java.lang.IllegalStateException e){
                                    try{
                                        readUptimeInMinute = (int) result.getValue().getValue().getObjectAsFloat();
                                    }catch(java.lang.IllegalStateException e0){
                                        try{
                                            readUptimeInMinute = (int) result.getValue().getValue().getObjectAsDouble();
                                        }catch(Throwable e2){
					    log.fine(opcclient.getServerId()+": can not read uptimeInMinute. check the data type in OPC server:type=" +result.getValue().getValue().getType());
                                        }
				    }
				}

                		if(opcclient.debugUpdate())log.fine(opcclient.getServerId()+": update:serverH:"+_serverHandles+": readUptimeInMinute="+readUptimeInMinute);
			    }
			}
		    }
		    catch (Throwable t) {
			exc = t;
		    }
		    //the start time is derived again from the uptime read back
		    //when that one is ahead of the local uptime
		    try{
			// Example: local uptime 5, read back 120 gives a start time 120 minutes before this
			// pass, so the next write sends at least 120.
			if( (readUptimeInMinute-uptimeInMinute)>0 ) startTimeInMillis=thisLoopTimeMillis-readUptimeInMinute*(60*1000L);
		    }catch(Throwable t){}

		    if ( exc != null ) {
			throw exc;
		    }
		    long thisLoopRuntimeMs=System.currentTimeMillis()-thisLoopTimeMillis;
		    // Keeps the loop near a 15-second period: a 400 ms pass sleeps 14600 ms, and a pass
		    // longer than 15 s still sleeps 88 ms.
		    long sleepAdjustMs=waitSeconds*1000-thisLoopRuntimeMs;
		    Thread.sleep( (sleepAdjustMs>0)?sleepAdjustMs:88);
		    // Reached only after a clean pass, which restarts the 60-second failure window.
		    firstExceptionTime=-1;
		} else {
		    log.warning(opcclient.getServerId()+": HeartbeatUpdateThread: stopRun requested, terminate");
                    opcclient.setAlive(false);
		    return;
		}

	    } catch ( Throwable t ) {
		long retrySeconds=60;
		// The first failure sets a deadline 60 s ahead; failures before it only wait 5 s and
		// retry, and the first one after it gives up.
		if ( firstExceptionTime < 0 ) {
		    firstExceptionTime=System.currentTimeMillis()+retrySeconds*1000L;
		    log.log( Level.SEVERE, opcclient.getServerId()+": First Throwble in heartBeatThread", t );
		} else if ( System.currentTimeMillis() > firstExceptionTime ) {
		    log.log( Level.SEVERE, opcclient.getServerId()+": Throwble in heartBeatThread after retry "+retrySeconds+" sec, give up", t );
                    opcclient.setAlive(false);
		    return;  // get out
		}
		try {
		    Thread.sleep( 1000 * 5 );
		} catch ( Throwable t1 ) { }
	    }
	}
    }

}
