/*
 * Background thread that polls a set of OPC items from the device in a tight loop and mirrors each
 * value and timestamp into the matching OPCClientItem of the owning OPCClient. Items not read
 * successfully in a pass have their data set to null. It idles until setServerHandles supplies
 * handles. It stops and marks the client not alive on stopRun, or when errors last past a
 * 15-second window.
 */
package gov.velvetro.controls.daq.oac.clients.opcoac;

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

    private OPCSyncIO _syncIO = null;
    private boolean   _stopRun = false;
    private Integer[] _serverHandles=null; 
    private OPCClient opcclient=null;
    private OPCGroupStateMgt _group = null;

    public UpdateThread(OPCClient parent, OPCGroupStateMgt group, OPCSyncIO syncIO){
	super();
	log.info(parent.getServerId()+": UpdateThread instantiating");
	opcclient=parent;
	_group = group;
	// A null syncIO falls back to the group's own sync I/O object.
	if(syncIO!=null) _syncIO=syncIO;
	else _syncIO = _group.getSyncIO();
	log.info(parent.getServerId()+": UpdateThread instantiated");
    }

    /**
     * The array is used as given; each handle needs a matching item in the client, because run
     * dereferences the lookup for every one.
     */
    public void setServerHandles(Integer[] handles) {
	_serverHandles = handles;
    }

    public void stopRun() {
	_stopRun = true;
    }

    public void run() {
	long firstExceptionTime=-1;

        log.info(opcclient.getServerId()+": UpdateThread: Enter run()");

	while ( true ) {
	    log.fine(opcclient.getServerId()+": UpdateThread: looping");
	    long thisLoopTimeMillis=System.currentTimeMillis();
	    try {
		if ( !_stopRun ) {
		    // With no handles set, waits 2 s and checks again; this path leaves the failure window
		    // untouched.
		    if(_serverHandles==null||_serverHandles.length==0){
			System.out.println(opcclient.getServerId()+": UpdateThread: looping no serverH");
		        log.fine(opcclient.getServerId()+": UpdateThread: no device to be read, skip");
			try {Thread.sleep( 1000*2 );} catch ( Throwable t1 ) {} 
			continue;
		    }
		    Throwable exc = null;
		    List<Integer> list_submittedserverH=new ArrayList();
		    try {
			int nRead=0;

			// synchronous I/O (read)
			List<KeyedResult<Integer,OPCITEMSTATE>> results = _syncIO.read( OPCDATASOURCE.OPC_DS_DEVICE,_serverHandles );

			//First pass. Update active serverH
			for ( KeyedResult<Integer,OPCITEMSTATE> result : results ) {

			    // A positive key and no error code mark a usable result; the item found for it is
			    // assumed to exist.
			    if( result.getKey() >0 && result.getErrorCode() == 0) {
				nRead++;
				OPCClientItem inst=opcclient.getInstanceByServerHandle(result.getKey());
			    	log.fine(opcclient.getServerId()+": update:name="+inst.getId()+":v="+result.getValue().getValue());					
				inst.setData(result.getValue().getValue());
				// The stored time is the server's item timestamp, not the local clock.
				inst.setLastUpdateTime(new Timestamp(result.getValue().getTimestamp().asCalendar().getTimeInMillis()));

				list_submittedserverH.add(result.getKey());
			    }
			}

			long nowMs=System.currentTimeMillis();
			log.fine(opcclient.getServerId()+": Update:thread took(ms): "+(nowMs-thisLoopTimeMillis)+" for nRead="+nRead);
		    }
		    catch ( Throwable t ) {
			exc = t;
		    }

		    //Now clear the data of serverH instances not in the list_submittedserverH
		    for(int i=0;i<_serverHandles.length;i++){
			// If the read threw, the list is still empty, so every item is cleared before the
			// error is rethrown.
			if(!list_submittedserverH.contains(_serverHandles[i])){
                            opcclient.getInstanceByServerHandle(_serverHandles[i]).setData(null);
			}
		    }
		    if ( exc != null ) {
			throw exc;
		    }
		    // Only an 8 ms pause between successful passes, so the read rate is set mostly by the
		    // read call itself.
		    Thread.sleep( 8 );
		    firstExceptionTime=-1;
		} else {
		    log.warning(opcclient.getServerId()+": UpdateThread: stopRun requested, terminate");
                    opcclient.setAlive(false);
		    return;
		}
	    } catch ( Throwable t ) {
		long retrySeconds=15;
		// The first failure starts a 15 s deadline and logs the stack trace only when FINE logging
		// is on; failures before the deadline wait 5 s and retry, and the first one after it gives
		// up.
		if ( firstExceptionTime < 0 ) {
		    firstExceptionTime=System.currentTimeMillis()+retrySeconds*1000L;
		    if (log.isLoggable( Level.FINE )) log.log( Level.SEVERE, opcclient.getServerId()+": First Throwble in UpdateThread", t );
		    else log.log( Level.SEVERE, opcclient.getServerId()+": First Throwble in UpdateThread: "+t.getMessage());
		} else if ( System.currentTimeMillis() > firstExceptionTime ) {
		    log.log( Level.SEVERE, opcclient.getServerId()+": Throwble in UpdateThread after retry "+retrySeconds+" sec, give up", t );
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
