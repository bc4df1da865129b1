package gov.velvetro.controls.daq.oac.clients.trrec;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openscada.opc.dcom.da.OPCDATASOURCE;
import org.openscada.opc.dcom.da.impl.OPCGroupStateMgt;
import org.openscada.opc.dcom.da.impl.OPCSyncIO;

/**
 * Reads one heartbeat item from the device about every 5 minutes. After a failure it retries every
 * 5 s, and once the failures have lasted past 1 minute it marks the client dead and ends.
 */
public class HeartBeatThread extends Thread {
    private static Logger log = Logger.getLogger("opc.client");
    private OPCSyncIO _syncIO = null;
    private boolean _stopRun = false;
    private Integer[] _serverHandles = new Integer[1];
    private OPCClient opcclient = null;
    private OPCGroupStateMgt _group = null;
    private long startTimeInMillis = 0;
    private int uptimeInMinute = 0;
    private int readUptimeInMinute = 0;
    
    public HeartBeatThread(OPCClient opcclient, OPCGroupStateMgt group, int handle) {
	this.opcclient = opcclient;
	log.setLevel(opcclient.getLogLevel());
	_group = group;
	_syncIO = _group.getSyncIO();
	_serverHandles[0] = handle;
	startTimeInMillis = System.currentTimeMillis();
    }

    public void stopRun() {
        _stopRun = true;
    }
    
    /**
     * stopRun() is seen only at the top of the loop, after the sleep. A stop can therefore take up
     * to about 5 minutes to end the thread.
     */
    public void run() {

	long handlingStartTimeInMills = -1;
	long lastUptimeCalculationInMillis = -1;
        while (true) {
	    log.fine("HeartBeatThread: looping");
	    
            // This local shadows the field of the same name. The field keeps the construction time
            // used for uptime.
            long startTimeInMillis = System.currentTimeMillis();

	    // cross check uptime only per 3 min
	    if (startTimeInMillis - lastUptimeCalculationInMillis > 3*60*1000) {
		try {
		    // Whole minutes since construction, so 7,500,000 ms gives 125. This is recomputed at
		    // most every 3 minutes.
		    uptimeInMinute = (int)((startTimeInMillis-this.startTimeInMillis)/(1*60*1000));
		} catch (Throwable t) {		
		    // nothing to catch
		}
		lastUptimeCalculationInMillis = startTimeInMillis;
	    }
	    
            try {
                if (!_stopRun) {
		    Throwable tt = null;
		    try {
			_syncIO.read(OPCDATASOURCE.OPC_DS_DEVICE,  _serverHandles);
		    } catch (Throwable t) {
			tt = t;
		    }
		    if (tt != null) {
			throw tt;
		    }
		    long spentTimeInMillis = System.currentTimeMillis() - startTimeInMillis;
		    // Pads read plus sleep to 5 minutes. A 2,000 ms read gives a 298,000 ms sleep. A read
		    // longer than 5 minutes leaves only 88 ms.
		    long intervalInMillis = (5*60*1000)-spentTimeInMillis;
		    Thread.sleep(intervalInMillis > 0 ? intervalInMillis : 88);  // sleep at least 88 msec
		    // A successful read clears the failure window, so the next failure starts a fresh
		    // 1-minute allowance.
		    handlingStartTimeInMills = -1;		    
		} else {
		    log.warning("HeartbeatUpdateThread: stopRun requested, terminate");
		    opcclient.setAlive(false);
		    return;
		}
	    } catch (Throwable t) {
		long handlingMaxDuration = 1*60*1000;

		// if occurs the first time, set start handling time and continue;
		// otherwise the first time handling time is set, then check if it is beyond
		// the maximum allowed handling duration by checking the current time
	    	
		if (handlingStartTimeInMills < 0) {
		    // Despite its name, this holds a deadline: first failure time plus 60 s. With 5 s
		    // pauses that allows roughly a dozen retries.
		    handlingStartTimeInMills = System.currentTimeMillis() + handlingMaxDuration;
		    log.log(Level.SEVERE, "First Throwble in heartBeatThread", t);
		} else {
		    long currentTimeInMillis =  System.currentTimeMillis();
		    if (currentTimeInMillis > handlingStartTimeInMills) {
			log.log(Level.SEVERE, "Throwble in heartBeatThread after retry "+(handlingMaxDuration/1000)+" sec, give up", t);
			opcclient.setAlive(false);
			return;
		    }
		}

		// give the network and / or the OPC Server some time to recover
		try {
		    Thread.sleep(5*1000);
		} catch (Throwable t2) {
		    // nothing to catch
		}
	    }
        }
    }
}
